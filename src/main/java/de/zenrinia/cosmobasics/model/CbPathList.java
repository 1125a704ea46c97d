/*
 * Holds installation paths, working directories, main-frame sizes and a few solver settings in
 * static fields that are read and written through static accessors, with no instance state. Most
 * accessors simply store and return. A few supply fallbacks: the license directory is built lazily
 * under the program directory, the last data directory falls back to the user home, and the
 * default data directory reads as an empty string when unset. The turbodir group is tied to the
 * user preferences from CbPreferencesHandler: getTurbodir refreshes several cached fields from
 * them, and setTmolexInstallDirAndPathToTxDir writes through to them.
 */
package de.zenrinia.cosmobasics.model;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.io.xml.CbPreferencesHandler;

import java.io.File;

public class CbPathList {
	
	protected static String installerDate;
	protected static String versionNumber;
	protected static String licenseDirectory;
	protected static String Acrobat_path;
	protected static String Browser_path;
	protected static String defUserDirectory;
	protected static String defDataDirectory;
	protected static String lastDataDirectory;
	protected static String WKdirectory;
	protected static boolean useDefUserDirectoryOnStart;
	protected static boolean useDefDataDirectoryOnStart;
	protected static String lastOpenDataDirectory;
	protected static String binary_path;
	protected static String mopacPath;
	protected static String tmolexInstallDir;
	protected static String turbodir;
	protected static String turbowindir;
	protected static String sysName;
	/**
	 * Cached copy with no setter; only getTurbodir refreshes it from the preferences.
	 */
	protected static boolean fineCavity;	
	protected static int mainFrameMaxSize;
	protected static int mainFrameMinSize;
  	protected static int mainFrameWidth;
	protected static int mainFrameHeight;
	public static final int USE_FOR_USER = 0;
	public static final int USE_FOR_DATA = 1;
	public static final int USE_FOR_WORK = 2;

	public static String getAcrobat_path() {
		return Acrobat_path;
	}

	public static String getBrowser_path() {
		return Browser_path;
	}

	public static void setAcrobat_path(String Acrobat_path) {
		CbPathList.Acrobat_path = Acrobat_path;
	}

	public static void setBrowser_path(String Browser_path) {
		CbPathList.Browser_path = Browser_path;
	}

	public static String getInstallerDate() {
		return installerDate;
	}

	public static void setInstallerDate(String installerDate) {
		CbPathList.installerDate = installerDate;
	}

	
	
	public static String getVersionNumber() {
		return versionNumber;
	}

	public static void setVersionNumber(String versionNumber) {
		CbPathList.versionNumber = versionNumber;
	}
	
	public static void setLicenseDirectory(String license){
		licenseDirectory = license;
	}
	
	public static String getLicenseDirectory() {
		// Once built, the path is cached, so later changes to the program directory have no effect
		// unless setLicenseDirectory is called.
		if (licenseDirectory != null) {
			return licenseDirectory;
		} else {
	    	licenseDirectory = CbConfiguration.getProgDirectory()
			+ File.separator + CbConfiguration.resBCbasics.getString("LICENSE_DIR");
			return licenseDirectory;
		}
	}

	public static String getDefUserDirectory() {
		return defUserDirectory;
	}

	public static void setDefUserDirectory(String defUserDirectory) {
		CbPathList.defUserDirectory = defUserDirectory;
	}

	public static boolean isUseDefUserDirectoryOnStart() {
		return useDefUserDirectoryOnStart;
	}

	public static void setUseDefUserDirectoryOnStart(boolean useDefUserDirectoryOnStart) {
		CbPathList.useDefUserDirectoryOnStart = useDefUserDirectoryOnStart;
	}

	public static String getLastDataDirectory() {
		// A stored path that no longer exists or is not a directory is replaced by the user home.
		// That replacement is stored too, so the earlier value is gone.
		if (lastDataDirectory != null && new File(lastDataDirectory).isDirectory()) {
	    	return lastDataDirectory;
		} else {
			lastDataDirectory = CbConfiguration.getUserHome();
			return lastDataDirectory;
		}
	}

	/**
	 * Writes lastDataDirectory; the separate static field lastOpenDataDirectory is not changed.
	 */
	public static void setLastDataDirectory(String lastOpenDataDirectory) {
		CbPathList.lastDataDirectory = lastOpenDataDirectory;
	}
	
	public static String getDefDataDirectory() {
		// An unset directory reads as an empty string rather than null.
		if (defDataDirectory == null) {
			return "";
		} else {
			return defDataDirectory;
		}
	}

	public static void setDefDataDirectory(String defDataDirectory) {
		CbPathList.defDataDirectory = defDataDirectory;
	}

	public static boolean isUseDefDataDirectoryOnStart() {
		return useDefDataDirectoryOnStart;
	}

	public static void setUseDefDataDirectoryOnStart(boolean useDefDataDirectoryOnStart) {
		CbPathList.useDefDataDirectoryOnStart = useDefDataDirectoryOnStart;
	}

	public static int getMainFrameMaxSize() {
		return mainFrameMaxSize;
	}

	public static void setMainFrameMaxSize(int mainFrameMaxSize) {
		CbPathList.mainFrameMaxSize = mainFrameMaxSize;
	}

	public static int getMainFrameMinSize() {
		return mainFrameMinSize;
	}

	public static void setMainFrameMinSize(int mainFrameMinSize) {
		CbPathList.mainFrameMinSize = mainFrameMinSize;
	}
	
	public static int getMainFrameWidth() {
		return mainFrameWidth;
	}

	public static void setMainFrameWidth(int width) {
		CbPathList.mainFrameWidth = width;
	}		
	
	public static int getMainFrameHeight() {
		return mainFrameHeight;
	}
	
	public static void setMainFrameHeight(int height) {
		CbPathList.mainFrameHeight = height;
	}

	public static String getBinary_path() {
		return binary_path;
	}

	public static void setBinary_path(String binary_path) {
		CbPathList.binary_path = binary_path;
	}
	
	public static String getMopacPath() {
		return mopacPath;
	}

	public static void setMopacPath(String mopacPath) {
		CbPathList.mopacPath = mopacPath;
	}
	
	public static String getTmolexInstallDir() {
		return tmolexInstallDir;
	}
	public static void setTmolexInstallDir(String tmolexInstallDir) {
		CbPathList.tmolexInstallDir = tmolexInstallDir;
	}
	
	/**
	 * Besides the cached field, the path is written into the user preferences as the tx directory,
	 * with true passed as the second argument.
	 */
	public static void setTmolexInstallDirAndPathToTxDir(String tmolexInstallDir) {
		CbPathList.tmolexInstallDir = tmolexInstallDir;
		CbPreferencesHandler.getInstance().getUserPreferences().setPathToTxDir(tmolexInstallDir, true);
	}

	// also refreshes the cached turbowindir, sysName and fineCavity from the user preferences
	public static String getTurbodir() {
		// The preferences are read on every call, so a value from setTurbodir lasts only until the
		// next getTurbodir.
		turbodir = CbPreferencesHandler.getInstance().getUserPreferences().getTurbodir();
		// Overwrites any value given through setTurbowindir with the same path as turbodir.
		turbowindir = turbodir;
		sysName = CbPreferencesHandler.getInstance().getUserPreferences().getSysName();
		fineCavity = CbPreferencesHandler.getInstance().getUserPreferences().isFineCavity();
		return turbodir;
	}
	public static void setTurbodir(String aturbodir) {
		turbodir = aturbodir;
	}

	public static String getSysName() {
		// Only a null cache consults the preferences. If they hold no system name either, the
		// cached turbodir is first written into them via setTurbodir and the name is then read
		// back. A non-null cache is refreshed only by getTurbodir.
		if (sysName == null) {
			if (CbPreferencesHandler.getInstance().getUserPreferences().getSysName() == null) {
				CbPreferencesHandler.getInstance().getUserPreferences().setTurbodir(turbodir);
			}
			sysName = CbPreferencesHandler.getInstance().getUserPreferences().getSysName();
		}
		return sysName;
	}
	public static void setSysName(String asysName) {
		sysName = asysName;
	}

	public static String getTurbowindir() {
		// Returns the cached value, which changes only through setTurbowindir or getTurbodir.
		return turbowindir;
	}
	public static void setTurbowindir(String aturbowindir ) {
		turbowindir = aturbowindir;
	}
	
	public static boolean isFineCavity(){
		return fineCavity;
	}


}
