/*
 * Finds where three applications are installed by querying the Install4J application registry with
 * a fixed, per-platform list of application IDs. Each path getter reads the os.name system
 * property and picks the ID array for Windows, Mac or a Unix-like system. It then walks those IDs
 * in array order, and for each ID every registered installation, returning the absolute path of
 * the first installation directory that exists on disk. The getters share only the read-only ID
 * arrays. A separate check reports whether the registry knows any application at a given
 * directory.
 */
package de.zenrinia.cosmobasics.constants;

import com.install4j.api.ApplicationRegistry;

import java.io.File;

/**
 * This class contains Install4J specific IDs for locating installed applications.
 */
public class ApplicationPathes {

    /**
     * Array order is lookup priority: the getter returns the first existing installation it meets,
     * so an earlier ID wins over a later one when several are installed.
     */
    private static final String[] TMOLEX_IDS_WINDOWS = {
        "0897-3083-7226-3968", "9840-4663-1427-7200", "5843-0677-3112-9649", "9193-8819-5142-7555", "3503-4503-6727-6992", "8886-5141-1916-8220",
        "3293-6275-0125-7798", "7366-4914-9018-9034", "4945-7124-8673-3758", "7154-3734-1854-5867", "7213-9094-5992-2849", "6114-8807-3601-5939",
        "5296-0480-5965-4176" };

    /**
     * The first three IDs are the same as the first three Windows IDs, so those registrations are
     * searched first on every platform.
     */
    private static final String[] TMOLEX_IDS_MAC = {
        "0897-3083-7226-3968",
        "9840-4663-1427-7200",
        "5843-0677-3112-9649",
        "4174-3878-9915-7107", "5908-6901-7673-2742", "0925-8698-7902-1071", "1059-7187-3693-1125", "9783-3923-2734-9124" };

    /**
     * Used for any os.name containing linux, freebsd, unix or aix, not only Linux.
     */
    private static final String[] TMOLEX_IDS_LINUX = {
        "0897-3083-7226-3968",
        "9840-4663-1427-7200",
        "5843-0677-3112-9649",
        "4822-2257-8010-1879", 
        "6092-5015-0152-8059",
        "4403-2106-2141-4290",
        "4174-3878-9915-7107", "5908-6901-7673-2742", "0925-8698-7902-1071", "7154-3734-1854-5867",
        "2163-1394-2027-6924", "7944-9084-5159-6488", "6830-6142-2548-7472", "4907-9653-8259-3465" }; 

    /**
     * As with the other arrays, earlier IDs take priority in the lookup.
     */
    private static final String[] COSMOCONFX_IDS_WINDOWS = {
        "6168-4948-3710-7889", "6319-3322-2169-7586", "1001-1659-4764-1646", "0638-1025-7889-5993", "2575-2214-8676-5432", "1043-5179-7757-2185" };

    private static final String[] COSMOCONFX_IDS_MAC = {
        "6168-4948-3710-7889",
        "6319-3322-2169-7586",
        "1001-1659-4764-1646",
        "8833-3781-9905-1995", "6967-6332-8590-4076", "1483-6704-8156-2075"
    };

    private static final String[] COSMOCONFX_IDS_LINUX = {
        "6168-4948-3710-7889",
        "6319-3322-2169-7586",
        "1001-1659-4764-1646",
        "8324-6909-4218-8554", "8833-3781-9905-1995", "1922-9293-6200-6257",
        "1043-5179-7757-2185" };
    
    
    /**
     * The three cosmoquick arrays hold the same five IDs in the same order, so the detected
     * platform does not change this application's lookup.
     */
    private static final String[] COSMOQUICK_IDS_WINDOWS = { "6260-1761-8271-7503",

        "4560-0872-3810-9313",
        "7064-8430-0938-0565", 
        "6304-1000-1666-7339", 
        "4428-0830-0958-4927"};

    private static final String[] COSMOQUICK_IDS_MAC = { "6260-1761-8271-7503",
        "4560-0872-3810-9313", 
        "7064-8430-0938-0565", 
        "6304-1000-1666-7339", 
        "4428-0830-0958-4927"};

    private static final String[] COSMOQUICK_IDS_LINUX = { "6260-1761-8271-7503",
        "4560-0872-3810-9313", 
        "7064-8430-0938-0565", 
        "6304-1000-1666-7339", 
        "4428-0830-0958-4927"};

        /**
         * Checking if the application is installed or not. This checks if an ApplicationInfo exist for
         * this directory.
         * 
         * @param applicationDirectory The file pointing to the directory where the application was installed
         * @return true application is installed
         *         false application is not installed
         */
        public static boolean applicationInstalled(final File applicationDirectory) {
            // Only the registry entry is consulted; unlike the path getters, this does not test
            // whether the directory exists on disk.
            return ApplicationRegistry.getApplicationInfoByDir(applicationDirectory) != null;
        }

    /**
     * returns the installation path of tmolex
     * 
     * @return
     *         the installation path or null if tmolex is not installed. 
     */
    public static String getTmoleXAppPath() {
        String[] ids = null;
        // Lower-casing makes the substring tests case-insensitive: for example "Mac OS X" becomes
        // "mac os x" and matches the mac branch. Windows is tested first, then mac, then the
        // Unix-like names.
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.indexOf("windows") != -1) {
            ids = TMOLEX_IDS_WINDOWS;
        } else if (osName.indexOf("mac") != -1) {
            ids = TMOLEX_IDS_MAC;
        } else if (osName.indexOf("linux") != -1
                   || osName.indexOf("freebsd") != -1
                   || osName.indexOf("unix") != -1
                   || osName.indexOf("aix") != -1) {
            ids = TMOLEX_IDS_LINUX;
        }
        // Stays null when os.name matched no branch; in that case ids is null, the registry is
        // never queried and the method returns null.
        String installDir = null;
        if (ids != null) {
            ApplicationRegistry.ApplicationInfo applicationInfos[] = null;
            for (int i = 0; i < ids.length; i++) {
                // An ID with no registration yields null or an empty array, and the loop simply
                // moves on to the next ID.
                applicationInfos = ApplicationRegistry.getApplicationInfoById(ids[i]);
                if (applicationInfos != null && applicationInfos.length > 0) {
                    for (int iInfo = 0; iInfo < applicationInfos.length; iInfo++) {
                        // A registered installation whose directory is null or has been removed is
                        // skipped, so the search continues with later entries and later IDs
                        // instead of returning a stale path.
                        if (applicationInfos[iInfo].getInstallationDirectory() != null &&
                            applicationInfos[iInfo].getInstallationDirectory().exists()) {
                            installDir = applicationInfos[iInfo].getInstallationDirectory().getAbsolutePath();
                            // Returns at the first match, so reaching the final return means
                            // nothing matched and installDir is still null.
                            return installDir;
                        }
                    }
                }
            }
        }
        return installDir;
    }

    /**
     * returns the installation path of COSMOconfX
     * 
     * @return
     *         the installation path or
     *         null if COSMOconfX is not installed
     */
    public static String getCOSMOconfXAppPath() {
        // Same lookup as the tmolex getter, but over the COSMOconfX arrays; a null result means no
        // listed ID has an existing installation directory, or the platform was not recognised.
        String[] ids = null;
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.indexOf("windows") != -1) {
            ids = COSMOCONFX_IDS_WINDOWS;
        } else if (osName.indexOf("mac") != -1) {
            ids = COSMOCONFX_IDS_MAC;
        } else if (osName.indexOf("linux") != -1
                   || osName.indexOf("freebsd") != -1
                   || osName.indexOf("unix") != -1
                   || osName.indexOf("aix") != -1) {
            ids = COSMOCONFX_IDS_LINUX;
        }
        String installDir = null;
        if (ids != null) {
            ApplicationRegistry.ApplicationInfo applicationInfos[] = null;
            for (int i = 0; i < ids.length; i++) {
                applicationInfos = ApplicationRegistry.getApplicationInfoById(ids[i]);
                if (applicationInfos != null && applicationInfos.length > 0) {
                    for (int iInfo = 0; iInfo < applicationInfos.length; iInfo++) {
                        // As above, only an installation whose directory exists on disk is
                        // accepted.
                        if (applicationInfos[iInfo].getInstallationDirectory() != null &&
                            applicationInfos[iInfo].getInstallationDirectory().exists()) {
                            installDir = applicationInfos[iInfo].getInstallationDirectory().getAbsolutePath();
                            return installDir;
                        }
                    }
                }
            }
        }
        return installDir;
    }
    
    /**
     * returns the installation path of cosmoquick
     * 
     * @return
     *         the installation path or null if cosmoquick is not installed. 
     */
    public static String getCOSMOquickAppPath() {
        // Same lookup again, over the cosmoquick arrays; because those arrays are identical, any
        // recognised platform searches the same five IDs.
        String[] ids = null;
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.indexOf("windows") != -1) {
            ids = COSMOQUICK_IDS_WINDOWS;
        } else if (osName.indexOf("mac") != -1) {
            ids = COSMOQUICK_IDS_MAC;
        } else if (osName.indexOf("linux") != -1
                   || osName.indexOf("freebsd") != -1
                   || osName.indexOf("unix") != -1
                   || osName.indexOf("aix") != -1) {
            ids = COSMOQUICK_IDS_LINUX;
        }
        String installDir = null;
        if (ids != null) {
            ApplicationRegistry.ApplicationInfo applicationInfos[] = null;
            for (int i = 0; i < ids.length; i++) {
                applicationInfos = ApplicationRegistry.getApplicationInfoById(ids[i]);
                if (applicationInfos != null && applicationInfos.length > 0) {
                    for (int iInfo = 0; iInfo < applicationInfos.length; iInfo++) {
                        // An existing directory is required here too, so a registry entry left
                        // behind after its files were removed does not produce a path.
                        if (applicationInfos[iInfo].getInstallationDirectory() != null &&
                            applicationInfos[iInfo].getInstallationDirectory().exists()) {
                            installDir = applicationInfos[iInfo].getInstallationDirectory().getAbsolutePath();
                            return installDir;
                        }
                    }
                }
            }
        }
        return installDir;
    }
}
