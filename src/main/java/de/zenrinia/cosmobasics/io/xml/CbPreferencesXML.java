/*
 * Holds the XML element and attribute names used in application preferences files, and works out
 * where the default and the user-specific preferences file for an application should be. Both
 * methods start from a configuration directory plus a separator. They then compare the given name
 * against application names read through CbConfiguration.getResBString and append the file name
 * configured for the first match. The strings are looked up again on every call, so the result
 * follows whatever CbConfiguration returns at that moment.
 */
package de.zenrinia.cosmobasics.io.xml;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.io.File;

public class CbPreferencesXML
{

    // -------------- Nodes ---------------------
    public static final String NODE_APP = "Application";
    /**
     * NODE_BASICS and the NODE_BASICS_* constants below hold the literal element names; changing a
     * value rather than a constant name changes the XML text that is written or expected.
     */
    public static final String NODE_BASICS = "Basics";
    public static final String NODE_BASICS_APPEARANCE = "SetAppearance";
    public static final String NODE_BASICS_COMPOUNDS = "SetCompounds";
    public static final String NODE_BASICS_GENERAL = "SetGeneral";
    public static final String NODE_BASICS_FAVORITES = "SetFavorites";
    public static final String NODE_BASICS_JOB_SETTINGS = "SetJobSettings";
    public static final String NODE_BASICS_PROCESSING = "SetProcessing";
    public static final String NODE_BASICS_RESULTS = "SetResultSettings";
    public static final String NODE_ROOT = "appSettings";
    public static final String NODE_VERSION = "VersionNumber";
    public static final String NODE_INSTALLER_DATE = "InstallerDate";
    /**
     * Constants prefixed ATT_ name XML attributes, while those prefixed NODE_ name elements.
     */
    public static final String ATT_INTERVAL = "interval";
    public static final String ATT_LAST_UPDATE = "lastUpdate";

    public static final String NODE_ADOBE_PATH = "adobePath";
    public static final String NODE_BROWSER_PATH = "browserPath";
    public static final String NODE_CHECK_FOR_UPDATES = "CheckForUpdates";
    public static final String NODE_DEFAULT_DATA_DIR = "DefaultDataDirectory";
    public static final String NODE_DEFAULT_DATA_DIR_ON_START = "UseDefaultDataDirectoryOnStart";
    public static final String NODE_DEFAULT_USER_DIR = "DefaultUserDirectory";
    public static final String NODE_DEFAULT_USER_DIR_ON_START = "UseDefaultUserDirectoryOnStart";
    public static final String NODE_LAST_USED_DATA_DIR = "LastUsedDataDirectory";
    public static final String NODE_WORK_DIR = "WorkingDirectory";
    public static final String NODE_START_WITH_EMPTY_PROJECT = "StartOnEmptyProject";
    public static final String NODE_SWITCH_OFF_JAVA_EXCEPTION_WARNING = "SwitchOffJavaException";
    public static final String NODE_LICENCE_DIR = "LicenseDirectory";
    public static final String NODE_PROJECT_LIST_LAST = "LastSelectedProject";
    public static final String NODE_LAYOUT_STYLE_ON_STARTUP = "LayoutStyleOnStartup";
    public static final String NODE_FONT_SIZE_ON_STARTUP = "FontSizeOnStartup";
    public static final String NODE_FONT_TYPE_ON_STARTUP = "FontTypeOnStartup";
    public static final String NODE_MAIN_FRAME_HEIGHT = "MainFrameHeight";
    public static final String NODE_MAIN_FRAME_MAX_SIZE = "MainFrameMaxSize";
    public static final String NODE_MAIN_FRAME_MIN_SIZE = "MainFrameMinSize";
    public static final String NODE_MAIN_FRAME_POS_X = "MainFramePosX";
    public static final String NODE_MAIN_FRAME_POS_Y = "MainFramePosY";
    public static final String NODE_MAIN_FRAME_WIDTH = "MainFrameWidth";
    public static final String NODE_CPU_TO_USE = "CpusToUse";
    public static final String NODE_CPU_TO_USE_PER_JOB = "CpusToUsePerJob";
    public static final String NODE_MAX_MEMORY = "MaxMemoryVre";
    public static final String NODE_SHOW_MEMORY_USAGE = "ShowMemoryUsage";
    public static final String NODE_BIN_PATH = "execuablePath";
    public static final String NODE_MOPAC_PATH = "mopacPath";
    public static final String NODE_TMOLEX = "Tmolex";
    public static final String NODE_TMOLEX_PATH = "TmoleXPath";

    //--------------------------------------------------------------------------
    /**
     * Returns the default preferences file located in the program configuration path.
     * 
     * @param applicationName
     * @return Default preferences file for the specified application.
     */
    //--------------------------------------------------------------------------
    public static final  File getDefaultPrefFileForApp(String applicationName)
    {
        // Starting with the directory and a trailing separator means each branch only has to
        // append a file name; if no branch matches, including when applicationName is null
        // (equals(null) is false), the returned File is just this directory path.
        String path = CbConfiguration.getProgConfigPath() + File.separator;
        // TODO: Add constants for the following files!
        if (CbConfiguration.getResBString("APPLICATION_NAME_TMOLEX").equals(applicationName))
        {
            // Each branch appends the file name stored under its own key, so which file an
            // application gets is decided by configuration, not by this class.
            path += CbConfiguration.getResBString("FN_DEFAULT_TMOLEX_SETTINGS");
        }
        else if (CbConfiguration.getResBString("APPLICATION_NAME_COSMOTHERMX").equals(applicationName))
        {
            // Chooses between two default settings files by platform: a "/" separator selects the
            // Linux name, and any other separator, for example "\" on Windows, selects the Windows
            // name.
            if(System.getProperty("file.separator").equals("/"))
                path += CbConfiguration.getResBString("FN_DEFAULT_SET_LINUX");
            else
                path += CbConfiguration.getResBString("FN_DEFAULT_SET_WIN");
        }
        else if (CbConfiguration.getResBString("APPLICATION_NAME_COSMOCONFX").equals(applicationName))
        {
            // The last three applications use the same file name keys here as in
            // getUserPrefFileForApp, so for them the default and user files differ only in
            // directory.
            path += CbConfiguration.getResBString("FN_COSMOCONFX_SETTINGS_XML");
        }
        else if (CbConfiguration.getResBString("APPLICATION_NAME_MOSTOPHOS").equals(applicationName))
        {
            path += CbConfiguration.getResBString("FN_TMATEX_SETTINGS_XML");
        }
        else if (CbConfiguration.getResBString("APPLICATION_NAME_COSMOQUICK").equals(applicationName))
        {
            path += CbConfiguration.getResBString("FN_COSMOQUICK_SETTINGS_XML");
        }
        // Constructing a File does not touch the file system, so the returned path may not exist
        // and callers must check before reading.
        return new File(path);
    }
    //--------------------------------------------------------------------------
    /**
     * Returns the user specific preferences file located in the user configuration path.
     * 
     * @param applicationName
     * @return Default user specific preferences file for the specified application.
     */
    //--------------------------------------------------------------------------
    public static final  File getUserPrefFileForApp(String applicationName)
    {
        // Uses getConfigPath, the user configuration directory, instead of the program
        // configuration directory used by getDefaultPrefFileForApp; the same rule of falling back
        // to the bare directory applies.
        String path = CbConfiguration.getConfigPath() + File.separator;
        // TODO: Add constants for the following files!
        if (CbConfiguration.getResBString("APPLICATION_NAME_TMOLEX").equals(applicationName))
        {
            path += CbConfiguration.getResBString("FI_TMOLEX_SETTINGS_XML");
        }
        else if (CbConfiguration.getResBString("APPLICATION_NAME_COSMOTHERMX").equals(applicationName))
        {
            // Unlike the default lookup, the user settings file for this application has one name
            // on every platform.
            path += CbConfiguration.getResBString("FN_USER_SETTINGS");
        }
        else if (CbConfiguration.getResBString("APPLICATION_NAME_COSMOCONFX").equals(applicationName))
        {
            path += CbConfiguration.getResBString("FN_COSMOCONFX_SETTINGS_XML");
        }
        else if (CbConfiguration.getResBString("APPLICATION_NAME_MOSTOPHOS").equals(applicationName))
        {
            path += CbConfiguration.getResBString("FN_TMATEX_SETTINGS_XML");
        }
        else if (CbConfiguration.getResBString("APPLICATION_NAME_COSMOQUICK").equals(applicationName))
        {
            path += CbConfiguration.getResBString("FN_COSMOQUICK_SETTINGS_XML");
        }
        return new File(path);
    }
}
