package de.zenrinia.cosmobasics.constants;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.SettingsHandler;
import de.zenrinia.cosmobasics.io.XMLUpdater;
import de.zenrinia.cosmobasics.io.xml.InstallationData;
import de.zenrinia.cosmobasics.io.xml.InstallationsIndex;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.machineManagement.TurbomoleVersion;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * this class organises the installing of subprogram files and its writing
 * private Folder locations for temporal files, configuration files and the real
 * files of any ZenriNia program.
 */
public class CbConfiguration
{

	/**
	 * fetch string values from resource bundles called COSMOxxx.properties
	 *
	 * @param key the access key
	 * @return the value
	 */
	public static String getResBString(String key)
	{
		String result = null;
		// getString throws MissingResourceException for an unknown key rather than returning null.
		result = resBCbasics.getString(key);
		return result;
	}

	public static final ResourceBundle resBCbasics;

	public static final Pattern pConfCosmoCcf;
	public static final Pattern pNum;
	public static final Pattern pDoubleE;

	static
	{
		// Loaded during class initialisation; a missing bundle makes the whole class fail to
		// initialise.
		resBCbasics = getResourceFor("COSMObasics");
		// No anchors: used with find(), it matches a digit followed by ".cosmo" or ".ccf" inside a
		// name, e.g. "0.cosmo" in "h2o_c0.cosmo".
		pConfCosmoCcf = Pattern.compile("(\\d\\.cosmo)|(\\d\\.ccf)");
		pNum = Pattern.compile("\\d");
		// Accepts e.g. "7", "-1.23E+05" and "-1.23e-4". Every part after the leading digits is
		// optional.
		pDoubleE = Pattern.compile("-?\\d+\\.?\\d*[Ee]?\\+?-?\\d*");
	}

	/**
	 * This initialiser must stay below the static block that assigns resBCbasics. Static
	 * initialisers run in source order, so resBCbasics would still be null here if the block came
	 * after it.
	 */
	public static final String CONFIG_PATH = resBCbasics
			.getString("CONFIGURATION_DIR");

	/**
	 * Null until getApplDirectory(String) runs; every path below the application data directory
	 * depends on it.
	 */
	private static String APPL_DATA_DIRECTORY;

	/**
	 * Set by copyDefaultDirectories.
	 */
	public static String APPLICATION;
	/**
	 * Set by the first getApplDirectory(String) call and used as part of the installation index
	 * key.
	 */
	public static String APPLICATION_FOR_XML;

	public static boolean isTesting = false;
	public static boolean IS_VBO_AVAILABLE = false;
	public static int INFO_DIALOG_PERIODIC = 1;
	public static int INFO_DIALOG_BUILDING_TOOL = 2;
	public static int INFO_DIALOG_COMBINATORIAL_TOOL = 3;
	public static int INFO_DIALOG_CONFORMERS_TOOL = 4;
	public static boolean isFragmentModi = false;
	public static boolean ISMAC = false;
	public static boolean isAIMModi = false;
	public static boolean isSPACEPressed = false;
	private static ArrayList<TurbomoleVersion> turbomoleVersions;
	private static HashMap<Integer, Color> defaultFragmentColors = new HashMap<>();
	private static String ADOBE_PATH;
	private static String FFMPEG_PATH;

	private static final boolean OSisNotWindows;
	private static final String USERDIR;
	private static final String USERHOME;
	private static final String COSMOLOGICAPPDATA;
	private static final String INSTALLATIONS_XML;
	private static final String PROG_DIRECTORY;

	static
	{
		// non changeable Installation Data Files need to be in the default place
		OSisNotWindows = System.getProperty("file.separator").equals("/");
		USERDIR = System.getProperty("user.dir");
		USERHOME = System.getProperty("user.home");
		COSMOLOGICAPPDATA = USERHOME + File.separator + resBCbasics.getString("APPL_DIRECTORY");
		INSTALLATIONS_XML = COSMOLOGICAPPDATA + File.separator + resBCbasics.getString("FN_INSTALLATIONS");
		// All installation paths resolve against the parent of the working directory, so the
		// program must be started from a subfolder of the installation. getParent() is null when
		// the working directory is a filesystem root.
		PROG_DIRECTORY = new File(USERDIR).getParent();
		APPL_DATA_DIRECTORY = null;
		String osName = System.getProperty("os.name").toLowerCase();
		ISMAC = osName.startsWith("mac os x");
		// A file named "forTestingOn" in the working directory switches on testing mode.
		isTesting = new File(USERDIR + File.separator + "forTestingOn").exists();
		// This must run after OSisNotWindows and PROG_DIRECTORY are assigned above, because
		// initFFMPEG_PATH reads both. Moved earlier, it would see false and null.
		FFMPEG_PATH = initFFMPEG_PATH();
	}

	/**
	 * gets the absolute path to the application data directory, initialising it
	 * on the first call
	 *
	 * @param application the current application to get the right specialties for
	 * @return the appl. dir.
	 */
	public static synchronized String getApplDirectory(String application)
	{
		// Only the first call records the application name; later calls with a different name get
		// the same directory.
		if (null == APPL_DATA_DIRECTORY)
		{
			APPLICATION_FOR_XML = application;
			APPL_DATA_DIRECTORY = initApplDataDirectory();
		}
		return getApplDirectory();
	}

	/**
	 * gets the absolute path to the application data directory
	 * @return the appl. dir.
	 */
	public static String getApplDirectory()
	{
		// Throws NullPointerException until getApplDirectory(String) has run once.
		Objects.requireNonNull(APPL_DATA_DIRECTORY, "APPL_DATA_DIRECTORY is not set");
		return APPL_DATA_DIRECTORY;
	}

	/**
	 * builds the absolute path to the program file directory
	 *
	 * @return the program directory path (install folder)
	 */
	public static String getProgDirectory()
	{
		return PROG_DIRECTORY;
	}

	/**
	 * builds the absolute path to the program COSMObuild binary
	 *
	 * @return the absolute path to COSMObuild
	 */
	public static String getProgCosmoBuildExec()
	{
		// APPL_VERSION is appended to the file name without a separator.
		return getProgDirectory() + File.separator + "COSMObuild"
				+ File.separator + "COSMObuild"
				+ resBCbasics.getString("APPL_VERSION");
	}

	/**
	 * builds the absolute path to the program Putty dir.
	 *
	 * @return the absolute path to Putty
	 */
	public static String getPuttyDirectory()
	{
		return new File(getProgDirectory() + File.separator
				+ resBCbasics.getString("EXTAPPS") + File.separator
				+ "putty").getAbsolutePath();
	}

	/**
	 * builds the absolute path to the program RDKit binary
	 *
	 * @return the absolute path to RDKit
	 */
	public static String getRDKitBinary()
	{
		// On Windows the binary gets the ".exe" suffix.
		if (CbConfiguration.OSisNotWindows)
		{
			return new File(getProgDirectory() + File.separator
					+ resBCbasics.getString("EXTAPPS")
					+ File.separator + "RDKit" + File.separator + "bin"
					+ File.separator + "confcreate").getAbsolutePath();
		} else
		{
			return new File(getProgDirectory() + File.separator
					+ resBCbasics.getString("EXTAPPS")
					+ File.separator + "RDKit" + File.separator + "bin"
					+ File.separator + "confcreate.exe").getAbsolutePath();
		}
	}

	/**
	 * gets the path to Jmol
	 *
	 * @return the full path incl. JAR name
	 */
	public static String getJMolPath()
	{
		if (CbConfiguration.OSisNotWindows)
		{
			return new File(getProgDirectory() + File.separator
					+ resBCbasics.getString("EXTAPPS")
					+ File.separator + "Jmol" + File.separator + "Jmol.jar").getAbsolutePath();
		} else
		{
			return new File(getProgDirectory()
					+ File.separator + resBCbasics.getString("EXTAPPS")
					+ File.separator + "Jmol" + File.separator + "Jmol.jar").getAbsolutePath();
		}
	}

	/**
	 * gets the absolute path to the Java binary of the runtime stored under the installation dir.
	 *
	 * @return the path to the Java binary
	 */
	public static String getJavaPath()
	{
		if (CbConfiguration.OSisNotWindows)
		{
			return new File(getProgDirectory() + File.separator
					+ resBCbasics.getString("JRE") + File.separator
					+ "bin" + File.separator + "java").getAbsolutePath();
		} else
		{
			return new File(getProgDirectory()
					+ File.separator + resBCbasics.getString("JRE")
					+ File.separator + "bin" + File.separator + "java").getAbsolutePath();
		}
	}

	/**
	 * builds the absolute path to the program's working directory for storing
	 * settings
	 *
	 * @return the absolute path to the program's working directory for storing
	 *         settings
	 */
	public static String getConfigPath()
	{
		return getApplDirectory()
				+ File.separator + CONFIG_PATH;
	}

	/**
	 * builds the absolute path to the configuration directory inside the
	 * installation folder
	 *
	 * @return the absolute path to the installation's configuration directory
	 */
	public static String getProgConfigPath()
	{
		return getProgDirectory() + File.separator + CONFIG_PATH;
	}

	/**
	 * builds the absolute path to the program documentation directory
	 *
	 * @return the absolute path to the program's documentation directory
	 */
	public static String getDocumenationPath()
	{
		return new File(getProgDirectory() + File.separator
				+ resBCbasics.getString("DOCU_DIR")).getAbsolutePath();

	}

	/**
	 * builds the absolute path to the program's license directory
	 *
	 * @return the absolute path to the license directory inside the installation folder
	 */
	public static String getLicensePath()
	{
		return new File(getProgDirectory() + File.separator
				+ resBCbasics.getString("LICENSE_DIR")).getAbsolutePath();
	}

	/**
	 * get the file path of the user's license file
	 *
	 * @return the file path
	 */
	public static String getRlmLicenseFilePath()
	{
		return new File(getLicensePath() + File.separator
				+ resBCbasics.getString("DEF_FILENAME_LICENSE_RLM")).getAbsolutePath();
	}

	/**
	 * get the file path of the user's license file for Turbomole
	 *
	 * @return the file path
	 */
	public static String getRlmLicenseFilePathTurbomole()
	{
		return new File(getProgDirectory() + File.separator
				+ resBCbasics.getString("TURBOMOLE_DIR") + File.separator
				+ resBCbasics.getString("TURBOMOLE_LICENSE_DIR") + File.separator
				+ resBCbasics.getString("DEF_FILENAME_LICENSE_RLM")).getAbsolutePath();
	}

	/**
	 * Builds the absolute path to the applications's working
	 * directory for storing temporary files
	 *
	 * @return The absolute path to the directory
	 */
	public static String getTempDir()
	{
		// Depends on the application data directory, so getApplDirectory(String) must have run
		// first.
		return getApplDirectory() + File.separator
				+ resBCbasics.getString("WD_TEMP");
	}

	public static String getTempDirCtx()
	{
		return getApplDirectory() + File.separator
				+ resBCbasics.getString("WD_COSMOTHERMX_TEMP");
	}

	/**
	 * builds the absolute path to the COSMObasics binary for CIF file generating
	 *
	 * @return the absolute path to the Utilities binary for CIF
	 */
	public static String getUtilCifBinaryPath()
	{
		return getProgDirectory() + File.separator
				+ resBCbasics.getString("EXTAPPS")
				+ File.separator + resBCbasics.getString("UTILITIES_DIR")
				+ File.separator + resBCbasics.getString("BIN_CIF_UTIL");
	}

	/**
	 * builds the absolute path to the COSMObasics binary for RLM License file generating
	 *
	 * @return the absolute path to the Utilities binary for RLM
	 */
	public static String getRlmUtilBinaryPath()
	{
		return getProgDirectory() + File.separator
				+ resBCbasics.getString("EXTAPPS") + File.separator
				+ resBCbasics.getString("UTILITIES_DIR") + File.separator
				+ resBCbasics.getString("RLM_DIR") + File.separator
				+ resBCbasics.getString("BIN_RLM_UTIL");
	}

	/**
	 * Builds the absolute path to the TmoleX working directory inside the
	 * application data directory
	 *
	 * @return The absolute path to the directory
	 */
	public static String getWorkDirTmolex()
	{
		return getApplDirectory() + File.separator
				+ resBCbasics.getString("WD_TMOLEX");
	}

	/**
	 * Fetches the resources for a application out of the resources bundle
	 *
	 * @param appl
	 * @return the bundle of the application or null if unknown
	 */
	public static java.util.ResourceBundle getResourceFor(String appl)
	{
		// This is a prefix match, so any name starting with a known prefix maps to that bundle.
		// Callers must handle null for an unknown prefix.
		if (appl.startsWith("COSMObasics"))
		{
			return ResourceBundle.getBundle("de/zenrinia/cosmobasics/COSMObasics");
		} else if (appl.startsWith("COSMOthermX"))
		{
			return ResourceBundle.getBundle("de/zenrinia/cosmothermx/COSMOthermX");
		} else if (appl.startsWith("TmoleX"))
		{
			return ResourceBundle.getBundle("de/zenrinia/tmolex/TmoleX");
		} else if (appl.startsWith("COSMOconfX"))
		{
			return ResourceBundle.getBundle("de/zenrinia/cosmoconf/COSMOconf");
		} else if (appl.startsWith("TmateX"))
		{
			return ResourceBundle.getBundle("de/zenrinia/mostophos/Mostophos");
		} else if (appl.startsWith("COSMOdb"))
		{
			return ResourceBundle.getBundle("de/zenrinia/cosmodb/COSMOdb");
		} else
		{
			return null;
		}
	}

	/**
	 * gets the cached Turbomole versions as own class model object
	 *
	 * @return the static list of the pre-defined list
	 */
	public static ArrayList<TurbomoleVersion> getTurbomoleVersions()
	{
		// Built once and cached. Callers get the shared list, newest version first, with "0.0" as
		// the last entry.
		if (turbomoleVersions == null)
		{
			turbomoleVersions = new ArrayList<>();
			turbomoleVersions.add(new TurbomoleVersion("7.4", "V7.4 and newer"));
			turbomoleVersions.add(new TurbomoleVersion("7.3", "V7.3"));
			turbomoleVersions.add(new TurbomoleVersion("7.2", "V7.2"));
			turbomoleVersions.add(new TurbomoleVersion("7.1", "V7.1"));
			turbomoleVersions.add(new TurbomoleVersion("7.0", "V7.0"));
			turbomoleVersions.add(new TurbomoleVersion("6.6", "V6.6"));
			turbomoleVersions.add(new TurbomoleVersion("6.5", "V6.5"));
			turbomoleVersions.add(new TurbomoleVersion("6.4", "V6.4"));
			turbomoleVersions.add(new TurbomoleVersion("6.3", "V6.3"));
			turbomoleVersions.add(new TurbomoleVersion("1.0", "older"));
			turbomoleVersions.add(new TurbomoleVersion("0.0", "unkown"));
		}
		return turbomoleVersions;
	}

	/**
	 * returns one specific TurbomoleVersion Object by searching for its value
	 *
	 * @param value
	 * @return
	 */
	public static TurbomoleVersion getTurbomoleVersionByValue(String value)
	{
		for (TurbomoleVersion tmV : CbConfiguration.getTurbomoleVersions())
		{
			if (tmV.getValue().equals(value))
			{
				return tmV;
			}
		}
		// Returns null when no entry has exactly this value, e.g. "7.5".
		return null;
	}

	/**
	 * returns one specific TurbomoleVersion Object by searching for its value
	 *
	 * @param value
	 * @return
	 */
	public static TurbomoleVersion getTurbomoleVersionByValue(int value)
	{
		for (TurbomoleVersion tmV : CbConfiguration.getTurbomoleVersions())
		{
			if (tmV.getIntValue() == value)
			{
				return tmV;
			}
		}
		// Returns null when no entry's int value equals the argument.
		return null;
	}

	/**
	 * gets the path to a local installation of Adobe Reader
	 *
	 * @return
	 */
	public static String getADOBE_PATH()
	{
		return ADOBE_PATH;
	}

	/**
	 * sets the path to a local installation of Adobe Reader
	 */
	public static void setADOBE_PATH(String ADOBE_PATH)
	{
		CbConfiguration.ADOBE_PATH = ADOBE_PATH;
	}

	/**
	 * gets the path to a local installation of FFMPEG, default environment is
	 * COSMObasics itself in extern folder
	 *
	 * @return
	 */
	public static String getFFMPEG_PATH()
	{
		return FFMPEG_PATH;
	}

	/**
	 * Init method to set default dir leading to FFMPEG program binary in
	 * COSMObasics package
	 *
	 * @return
	 */
	private static String initFFMPEG_PATH()
	{
		String result;
		if (CbConfiguration.OSisNotWindows)
		{
			result = new File(getProgDirectory() + File.separator
					+ resBCbasics.getString("EXTAPPS") + File.separator
					+ "ffmpeg" + File.separator + "bin" + File.separator
					+ "ffmpeg").getAbsolutePath();
		} else
		{
			result = new File(getProgDirectory() + File.separator
					+ resBCbasics.getString("EXTAPPS") + File.separator
					+ "ffmpeg" + File.separator + "bin" + File.separator
					+ "ffmpeg.exe").getAbsolutePath();
		}
		return result;
	}

	/**
	 * sets the path to a local installation of FFMPEG
	 */
	public static void setFFMPEG_PATH(String pathToBinary)
	{
		FFMPEG_PATH = pathToBinary;
	}

	/**
	 * These must be set by the caller before copyDefaultDirectories for the COSMOthermX settings
	 * step, and before the COSMOthermX import methods.
	 */
	public static String userSettingsFile = "";
	public static String defaultSettingsFile = "";

	/**
	 * restores the given application files and folders if the installation data is
	 * still existent
	 *
	 * @param application the name of the application to copy files for
	 * @return whether the process was successful or not
	 */
	public static boolean copyDefaultDirectories(String application)
	{
		// The application name selects the branches below by prefix, so any name starting with
		// e.g. "COSMOthermX" gets the COSMOthermX files.
		APPLICATION = application;
		boolean applDirInst = true;
		File sourceDir;
		File destDir;
		File sourceFile;
		File destFile;
		boolean copyAll = false;
		boolean update = false;
		File progApplDir = new File(getProgDirectory());
		// getApplDirectory() throws NullPointerException unless getApplDirectory(String) has run
		// first. This call is outside the try, so that failure propagates to the caller instead of
		// returning false.
		File userApplDir = new File(getApplDirectory());
		try
		{
			// copyAll is set only when the application directory did not exist, so every
			// destination below it is missing anyway. Existing user files are never overwritten by
			// the plain copy steps; they only reach XMLUpdater when update is set.
			if (!userApplDir.exists())
			{
				userApplDir.mkdirs();
				copyAll = true;
			}
			// A file named "update" in the installation directory requests the XML merges below
			// and a fresh copy of the TmoleX templates. It is deleted at the end of a run that
			// finished without exception.
			if (new File(progApplDir.getAbsolutePath() + File.separator + "update").exists())
			{
				update = true;
			}
			File tempDir = new File(getTempDir());
			if (!tempDir.exists())
			{
				tempDir.mkdirs();
			}

			sourceDir = new File(progApplDir.getPath() + File.separator + CONFIG_PATH);
			destDir = new File(getConfigPath());
			// original program folder into .folder
			if (copyAll || !destDir.exists())
			{
				destDir.mkdirs();
			}
			// transfering included files
			sourceFile = null;
			destFile = null;
			// COSMO-RS parameter file
			sourceFile = new File(sourceDir.getPath()
					+ File.separator
					+ resBCbasics.getString("FN_CT09_GRA"));
			destFile = new File(destDir.getPath()
					+ File.separator
					+ resBCbasics.getString("FN_CT09_GRA"));
			// Copied only when the shipped file exists and the user has no copy yet, or the
			// application directory is new.
			if ((sourceFile.exists()) && (copyAll || !destFile.exists()))
			{
				JHelper.copyFile(sourceFile, destFile);
			}
			// plot settings
			sourceFile = new File(sourceDir.getPath()
					+ File.separator
					+ resBCbasics.getString("FN_PLOT_SETTINGS_XML"));
			destFile = new File(destDir.getPath()
					+ File.separator
					+ resBCbasics.getString("FN_PLOT_SETTINGS_XML"));
			if ((sourceFile.exists()) && (copyAll || !destFile.exists()))
			{
				JHelper.copyFile(sourceFile, destFile);
			}
			// viewer settings
			sourceFile = new File(sourceDir.getPath()
					+ File.separator
					+ resBCbasics.getString("FN_VIEWER_SETTINGS_XML"));
			destFile = new File(destDir.getPath()
					+ File.separator
					+ resBCbasics.getString("FN_VIEWER_SETTINGS_XML"));
			// When the update marker is present, an existing user file is handed to XMLUpdater
			// together with the tag names from VIEWER_SETTINGS_UPDATES instead of being
			// overwritten.
			if ((sourceFile.exists()) && (copyAll || !destFile.exists()))
			{
				JHelper.copyFile(sourceFile, destFile);
			} else if (update)
			{
				XMLUpdater xmlUpdater = new XMLUpdater(sourceFile, destFile);
				// split(" ") after trim needs single spaces between tag names; two spaces in a row
				// yield an empty name.
				xmlUpdater.updateElementsByTagNames(resBCbasics
						.getString("VIEWER_SETTINGS_UPDATES").trim()
						.split(" "));
			}
			// pse settings
			sourceFile = new File(sourceDir.getPath()
					+ File.separator
					+ resBCbasics.getString("FN_PSE_SETTINGS_XML"));
			destFile = new File(destDir.getPath()
					+ File.separator
					+ resBCbasics.getString("FN_PSE_SETTINGS_XML"));
			if (copyAll || !destFile.exists())
			{
				JHelper.copyFile(sourceFile, destFile);
			} else if (update)
			{
				XMLUpdater xmlUpdater = new XMLUpdater(sourceFile, destFile);
				xmlUpdater.updateElementsByTagNames(resBCbasics
						.getString("PSE_SETTINGS_UPDATES").trim()
						.split(" "));
			}
			// some things just for COSMOthermX programs
			if (application.startsWith("COSMOthermX"))
			{
				// Both settings paths must be set by the caller before this call; while either is
				// still the empty default, this step is skipped.
				if (defaultSettingsFile.length() > 0 && userSettingsFile.length() > 0)
				{
					sourceFile = new File(defaultSettingsFile);
					destFile = new File(userSettingsFile);
					if (!destFile.exists())
					{
						JHelper.copyFile(sourceFile, destFile);
					} else if (destFile.exists() && update)
					{
						XMLUpdater xmlUpdater = new XMLUpdater(sourceFile, destFile);
						xmlUpdater.updateElementsByTagNames(resBCbasics
								.getString("COSMOTHERMX_SETTINGS_UPDATES")
								.trim()
								.split(" "));
					}
				}
				// default CML XML file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_CML_XML"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_CML_XML"));
				if ((sourceFile.exists()) && (copyAll || !destFile.exists()))
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				// default CTX-INP XML file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_CTX_INPX_XML"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_CTX_INPX_XML"));
				if ((sourceFile.exists()) && (copyAll || !destFile.exists()))
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				// default dom a IFT DB XML file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEF_FILENAME_DOM_IFT"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEF_FILENAME_DOM_IFT"));
				if ((sourceFile.exists()) && (copyAll || !destFile.exists()))
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				// default screening file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEF_SCREENING"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEF_SCREENING"));
				if ((sourceFile.exists()) && (copyAll || !destFile.exists()))
				{
					JHelper.copyFile(sourceFile, destFile);
				}

				// DBU settings XML file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_CTX_DBU_XML"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_CTX_DBU_XML"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}

				// environment settings XML file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_CTX_ENV_XML"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_CTX_ENV_XML"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				// Machines file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_SETTINGS_MACHINES"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_SETTINGS_MACHINES"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}

				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_KILL_JOB_COSMOTHERM"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_KILL_JOB_COSMOTHERM"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_METHODS"));
				destFile = new File(getConfigPath() + File.separator
						+ resBCbasics.getString("FN_METHODS"));
				if (copyAll || !destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				// copying the kill job scripts into the user templates directory
				destDir = new File(userApplDir.getPath()
						+ File.separator
						+ resBCbasics.getString("DN_USER_TEMPLATES"));
				if (!destDir.exists())
				{
					destDir.mkdirs();
				}
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_KILL_JOB"));
				destFile = new File(destDir + File.separator
						+ resBCbasics.getString("FN_KILL_JOB"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_KILL_JOB_NO_GROUP"));
				destFile = new File(destDir + File.separator
						+ resBCbasics.getString("FN_KILL_JOB_NO_GROUP"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}

				// copying examples from COSMOthermX to the application data directory
				boolean copyExamples = false;
				boolean copyAnew = true;

				String ctxVersion = getResourceFor("COSMOthermX").getString("COSMOthermX_VERSION");
				// here the version look up
				File examplesVersionFile = new File(getApplDirectory() + File.separator
						+ resBCbasics.getString("EXAMPLES_USER_DIR") + File.separator
						+ resBCbasics.getString("FN_EXAMPLES_VERSION"));
				Path examplesVersionFilePath = examplesVersionFile.toPath();
				if (new File(getProgDirectory()
						+ File.separator
						+ resBCbasics.getString("COSMOTHERM_DIR")
						+ File.separator
						+ resBCbasics.getString("EXAMPLES_DIR"))
						.exists())
				{
					sourceFile = new File(getProgDirectory()
							+ File.separator
							+ resBCbasics.getString("COSMOTHERM_DIR")
							+ File.separator
							+ resBCbasics.getString("EXAMPLES_DIR"));
					copyExamples = true;
					// looking up the examples version file and comparing with the current version
					if (examplesVersionFile.exists())
					{
						List<String> readAllLines = Files.readAllLines(examplesVersionFilePath);
						if (readAllLines != null && readAllLines.size() > 0)
						{
							// The user's examples are kept only if the first line of the version
							// file equals COSMOthermX_VERSION exactly. An empty file or a
							// different line leads to a fresh copy that replaces anything the user
							// changed in that directory.
							copyAnew = !("" + ctxVersion).equals(readAllLines.get(0));
						}
					}

				}
				if (copyExamples)
				{
					destFile = new File(getApplDirectory() + File.separator
							+ resBCbasics.getString("EXAMPLES_USER_DIR"));
					if (destFile.exists() && copyAnew)
					{
						// The version file sits inside the examples directory, so deleting the
						// directory also removes it.
						JHelper.deleteDirRecursive(destFile, true);
					}
					if (!destFile.exists())
					{
						destFile.mkdirs();
						JHelper.copyDir(sourceFile, destFile);
						// write version file also
						ArrayList<String> lines = new ArrayList<>(1);
						lines.add(ctxVersion);
						// The version file is written only after the copy has finished. A copy
						// that fails midway leaves no version file, so the next start deletes and
						// copies the examples again.
						Files.write(examplesVersionFilePath, lines);
					}
				}
				// creating the user databases directory
				destFile = new File(getZenriNiaAppData() + File.separator
						+ resBCbasics.getString("USER_DTATBASES_DIR"));
				if (!destFile.exists())
				{
					destFile.mkdirs();
				}

			}

			// copying all files for TmoleX and its settings
			if (application.startsWith("TmoleX"))
			{
				// copying the default TmoleX settings
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_DEFAULT_TMOLEX_SETTINGS"));
				// The shipped default is stored under a different file name in the user's
				// configuration directory.
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FI_TMOLEX_SETTINGS_XML"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				// COSMO-RS parameter file for Turbomole
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_CTTM_GRA"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_CTTM_GRA"));
				if ((sourceFile.exists()) && (copyAll || !destFile.exists()))
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				// Machines file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_SETTINGS_MACHINES"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_SETTINGS_MACHINES"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
			}
			if (application.startsWith("COSMOconfX"))
			{
				// copying the check remote system script
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_CHECK_REMOTE_SYSTEM_SCRIPT"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_CHECK_REMOTE_SYSTEM_SCRIPT"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
			}
			if (application.startsWith("TmateX"))
			{
				// Machines file
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_SETTINGS_MACHINES"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_SETTINGS_MACHINES"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
			}
			if (application.startsWith("TmateX"))
			{
				// copying the default TmateX settings
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_TMATEX_SETTINGS_XML"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_TMATEX_SETTINGS_XML"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_MOSTOPHOS_OPTIONS"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_MOSTOPHOS_OPTIONS"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_KILL_VOTCA_JOB"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_KILL_VOTCA_JOB"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_KILL_GROMACS_JOB"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_KILL_GROMACS_JOB"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_KILL_ACPYPE_JOB"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_KILL_ACPYPE_JOB"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}

				// Turbomole Options files
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_TM_OPTIONS_EDFT"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_TM_OPTIONS_EDFT"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_TM_OPTIONS_IDFT"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_TM_OPTIONS_IDFT"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}

				// GROMACS Options Files
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_OPT"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_OPT"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_EQ"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_EQ"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_MD"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_MD"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_BAROSTAT"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_BAROSTAT"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(sourceDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_THERMOSTAT"));
				destFile = new File(destDir.getPath()
						+ File.separator
						+ resBCbasics.getString("FN_GROM_OPTIONS_THERMOSTAT"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
			}
			// all the other check remote system script ;-)
			if (application.startsWith("COSMOthermX")
					|| application.startsWith("TmoleX")
					|| application.startsWith("TmateX"))
			{
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_CHECK_REMOTE_SYSTEM_SCRIPT"));
				destFile = new File(getConfigPath() + File.separator
						+ resBCbasics.getString("FN_CHECK_REMOTE_SYSTEM_SCRIPT"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				// copying default settings from COSMObuild to applications own directory
				sourceDir = new File(progApplDir.getPath() + File.separator
						+ resBCbasics.getString("COSMOBUILD_DIR") + File.separator
						+ resBCbasics.getString("TMOLEX_PREFABS_DIR"));
				destDir = new File(userApplDir.getPath() + File.separator
						+ resBCbasics.getString("TMOLEX_PREFABS_DIR"));
				if (copyAll || !destDir.exists())
				{
					destDir.mkdirs();
					JHelper.copyDir(sourceDir, destDir);
				}
				// copying the TmoleX templates into the TmoleX working directory
				sourceDir = new File(progApplDir.getPath() + File.separator
						+ resBCbasics.getString("TMOLEX_DIR") + File.separator
						+ resBCbasics.getString("TMOLEX_TEMPLATE_DIR"));
				destDir = new File(getWorkDirTmolex());
				if (!destDir.exists())
				{
					destDir.mkdirs();
				}
				destDir = new File(getWorkDirTmolex() + File.separator
						+ resBCbasics.getString("TMOLEX_TEMPLATE_DIR"));
				// Unlike the prefabs, the templates are copied again whenever the update marker is
				// present.
				if (copyAll || !destDir.exists() || update)
				{
					destDir.mkdirs();
					JHelper.copyDir(sourceDir, destDir);
				}
			}
			if (application.startsWith("COSMObuild")
					|| application.startsWith("COSMOconfX"))
			{
				// copying default settings from COSMObuild to applications own directory
				sourceDir = new File(progApplDir.getPath() + File.separator
						+ resBCbasics.getString("COSMOBUILD_DIR") + File.separator
						+ resBCbasics.getString("TMOLEX_PREFABS_DIR"));
				destDir = new File(userApplDir.getPath() + File.separator
						+ resBCbasics.getString("TMOLEX_PREFABS_DIR"));
				if (copyAll || !destDir.exists())
				{
					destDir.mkdirs();
					JHelper.copyDir(sourceDir, destDir);
				}
			}

			// specific to COSMOconfX ONLY
			if (application.startsWith("COSMOconfX"))
			{
				// copying the kill job scripts into the user templates directory
				destDir = new File(userApplDir.getPath() + File.separator
						+ resBCbasics.getString("DN_USER_TEMPLATES"));
				if (!destDir.exists())
				{
					destDir.mkdirs();
				}
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_KILL_JOB"));
				destFile = new File(destDir + File.separator
						+ resBCbasics.getString("FN_KILL_JOB"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_KILL_JOB_NO_GROUP"));
				destFile = new File(destDir + File.separator
						+ resBCbasics.getString("FN_KILL_JOB_NO_GROUP"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_SETTINGS_MACHINES"));
				destFile = new File(getConfigPath() + File.separator
						+ resBCbasics.getString("FN_SETTINGS_MACHINES"));
				if (!destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_COSMOCONFX_SETTINGS_XML"));
				destFile = new File(getConfigPath() + File.separator
						+ resBCbasics.getString("FN_COSMOCONFX_SETTINGS_XML"));
				if ((copyAll || !destFile.exists()))
				{
					JHelper.copyFile(sourceFile, destFile);
				} else if (update)
				{
					XMLUpdater xmlUpdater = new XMLUpdater(sourceFile, destFile);
					xmlUpdater.updateElementsByTagNames(resBCbasics
							.getString("COSMOCONFX_SETTINGS_UPDATES").trim()
							.split(" "));
				}
				sourceFile = new File(progApplDir.getPath() + File.separator
						+ CONFIG_PATH + File.separator
						+ resBCbasics.getString("FN_METHODS"));
				destFile = new File(getConfigPath() + File.separator
						+ resBCbasics.getString("FN_METHODS"));
				if (copyAll || !destFile.exists())
				{
					JHelper.copyFile(sourceFile, destFile);
				}
			}

			// The marker lives in the installation directory, so the first user to start after an
			// update deletes it, and other users' application directories skip the merges. If an
			// exception occurs earlier, the marker stays and the merges run again on the next
			// start. File.delete only returns false when it cannot delete, so an unwritable
			// installation directory also keeps the marker.
			if (update)
			{
				new File(progApplDir.getAbsolutePath() + File.separator + "update").delete();
				update = false;
			}
			// copy the detected installations locally to the hidden user
			// directory
			sourceFile = new File(INSTALLATIONS_XML);
			// One backup per application name is written once; an existing backup is never
			// refreshed.
			destFile = new File(userApplDir + File.separator
					+ application + "_InstXML.bak");
			if (sourceFile.exists() && !destFile.exists())
			{
				JHelper.copyFile(sourceFile, destFile);
			}

		} catch (Exception e)
		{
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			applDirInst = false;
		}
		return applDirInst;
	}

	/**
	 * imports settings from a user XML settings file to the current user
	 * settings by replacing out of file values in defined Tags with the
	 * corresponding values from user XML to the user's current XML
	 *
	 * @param oldSettingsFile
	 * @return
	 * @throws Exception
	 */
	public static String importCOSMOthermXSettings(File oldSettingsFile)
			throws Exception
	{
		// The import targets the current user settings file, so userSettingsFile must be set
		// first.
		File sourceDir = new File(userSettingsFile);
		XMLUpdater xmlUpdater = new XMLUpdater(oldSettingsFile, sourceDir);
		return xmlUpdater.updateElementsByTagNames(resBCbasics
				.getString("COSMOTHERMX_SETTINGS_IMPORTS").trim()
				.split(" "));
	}

	/**
	 * imports settings from a user XML settings file to the current user
	 * settings by replacing out of file values in defined Tags with the
	 * corresponding values from user XML to the user's current XML
	 *
	 * @param oldSettingsFile
	 * @return
	 * @throws Exception
	 */
	public static String importCOSMOthermXDatabases(File oldSettingsFile)
			throws Exception
	{
		File sourceDir = new File(userSettingsFile);
		XMLUpdater xmlUpdater = new XMLUpdater(oldSettingsFile, sourceDir);
		// Lists are handled through updateListByTagNames, unlike the element import above. The tag
		// names come space separated from COSMOTHERMX_SETTINGS_IMPORT_LISTS.
		return xmlUpdater.updateListByTagNames(resBCbasics
				.getString("COSMOTHERMX_SETTINGS_IMPORT_LISTS").trim()
				.split(" "));
	}

	/**
	 * imports settings from a user XML settings file to the current user
	 * settings by replacing out of file values in defined Tags with the
	 * corresponding values from user XML to the user's current XML
	 *
	 * @param oldSettingsFile
	 * @return
	 * @throws Exception
	 */
	public static String importViewerSettings(File oldSettingsFile)
			throws Exception
	{
		File sourceDir = new File(getConfigPath()
				+ File.separator
				+ resBCbasics
				.getString("FN_VIEWER_SETTINGS_XML"));
		XMLUpdater xmlUpdater = new XMLUpdater(oldSettingsFile, sourceDir);
		return xmlUpdater.updateElementsByTagNames(resBCbasics
				.getString("VIEWER_SETTINGS_IMPORTS").trim()
				.split(" "));
	}

	/**
	 * imports the machine settings from the given file into the current
	 * machine settings
	 *
	 * @param oldSettingsFile
	 * @return
	 * @throws Exception
	 */
	public static String importExternRunnableSettings(File oldSettingsFile)
			throws Exception
	{
		File machinesFile = new File(getConfigPath()
				+ File.separator
				+ resBCbasics
				.getString("FN_SETTINGS_MACHINES"));
		SettingsHandler settingsHandler = new SettingsHandler();
		try
		{
			// Failures are logged only; the returned message is the same whether or not the import
			// succeeded.
			settingsHandler.importMachines(oldSettingsFile, false, null);
		} catch (Exception e)
		{
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}

		return resBCbasics
				.getString("MESS_UPDATED_VALUES") + " Remote settings: "
				+ oldSettingsFile.getName();
	}

	/**
	 * the 21 default colors of fragments in Hex codes
	 *
	 * @return
	 */
	public static HashMap<Integer, Color> getDefaultFragmentColors()
	{
		// Filled on first use with keys 1 to 21. Callers receive the shared map, so their changes
		// are seen everywhere, and an emptied map is refilled on the next call.
		if (defaultFragmentColors == null || defaultFragmentColors.isEmpty())
		{
			defaultFragmentColors.put(1, new Color(0xFF, 0xCC, 0xCC));
			defaultFragmentColors.put(2, new Color(0x99, 0xCC, 0xFF));
			defaultFragmentColors.put(3, new Color(0x00, 0xFF, 0x80));
			defaultFragmentColors.put(4, new Color(0xFF, 0xFF, 0x99));
			defaultFragmentColors.put(5, new Color(0xFF, 0xB2, 0x66));
			defaultFragmentColors.put(6, new Color(0xFF, 0x99, 0xFF));
			defaultFragmentColors.put(7, new Color(0x00, 0xCC, 0xCC));
			defaultFragmentColors.put(8, new Color(0xE0, 0xE0, 0xE0));
			defaultFragmentColors.put(9, new Color(0x99, 0xFF, 0x99));

			defaultFragmentColors.put(10, new Color(0xFF, 0x00, 0x00));
			defaultFragmentColors.put(11, new Color(0xFF, 0x80, 0x00));
			defaultFragmentColors.put(12, new Color(0xFF, 0xFF, 0x00));
			defaultFragmentColors.put(13, new Color(0x80, 0xFF, 0x00));
			defaultFragmentColors.put(14, new Color(0x00, 0xFF, 0xFF));
			defaultFragmentColors.put(15, new Color(0x00, 0x80, 0xFF));
			defaultFragmentColors.put(16, new Color(0xFF, 0x00, 0xFF));
			defaultFragmentColors.put(17, new Color(0x80, 0x80, 0x80));

			defaultFragmentColors.put(18, new Color(0xCC, 0x66, 0x00));
			defaultFragmentColors.put(19, new Color(0xCC, 0xCC, 0x00));
			defaultFragmentColors.put(20, new Color(0x66, 0xCC, 0x00));
			defaultFragmentColors.put(21, new Color(0x00, 0xCC, 0x66));
		}
		return defaultFragmentColors;
	}

	/**
	 * builds a short suffix for an application directory out of the MD5 hash
	 * of the given path
	 *
	 * @param absolutePath the path to build the suffix for
	 * @return the suffix with a leading underscore
	 */
	public static String suffixForApplDirectory(String absolutePath)
	{
		// The result is always five characters: an underscore plus four hex digits.
		return "_" + makeSuffix(absolutePath);
	}

	private static String makeSuffix(String absolutePath)
	{
		// md5Hex returns 32 lowercase hex characters.
		String md5Hex = DigestUtils.md5Hex(absolutePath);
		int suffixLength = 4;
		String suffix = "";
		// Example: a hash starting "00a3f9…" becomes "a3f9…" after trimming, then "a3f9", giving
		// the suffix "_a3f9".
		suffix = JHelper.trimLeadingZeros(md5Hex);
		if (suffixLength <= suffix.length())
		{
			suffix = suffix.substring(0, suffixLength);
		}
		// Pads only when trimming left fewer than four characters, e.g. "3f" becomes "003f".
		return fillUpwithLeadingZeros(suffixLength, suffix);
	}

	/**
	 * fill the String with leading zeros so that it fits into suffix lengths
	 *
	 * @param suffixLength
	 * @param suffix
	 * @return
	 */
	private static String fillUpwithLeadingZeros(int suffixLength, String suffix)
	{
		// A null suffix is padded like an empty one. Strings at or above suffixLength are returned
		// unchanged, never shortened.
		String localString = suffix;
		if (null == localString)
		{
			localString = "";
		}
		int length = localString.length();
		if (suffixLength > length)
		{
			int missing = suffixLength - length;
			for (int i = 0; i < missing; i++)
			{
				localString = "0" + localString;
			}
		}
		return localString;
	}

	public static String getUserDir()
	{
		return USERDIR;
	}

	public static String getUserHome()
	{
		return USERHOME;
	}

	public static String getZenriNiaAppData()
	{
		return COSMOLOGICAPPDATA;
	}

	/**
	 * looks for an existing mapped application data folder and fetches this if available.<br>
	 * This is the result, if not existing, maps a folder for COSMObasics programs for usage.
	 *
	 * @return the resulting folder to be used, mapped during Java VM runtime
	 */
	private static String initApplDataDirectory()
	{
		String localApplDirectory = null;
		// This is the name of the installation folder, the parent of the working directory.
		// getParentFile() is null when the working directory is a root.
		String installationDir = new File(USERDIR).getParentFile().getName();
		String applDirDefaultName = getZenriNiaAppData() + File.separator + installationDir;
		InstallationsIndex instIndex = new InstallationsIndex();
		File indexFile = new File(INSTALLATIONS_XML);
		ensureIndexFileExists(indexFile);
		// A freshly created index file is empty and is not parsed. An unreadable file is replaced
		// by an empty index, so its old entries are gone once the index is written back below.
		if (indexFile.length() > 0)
		{
			try
			{
				instIndex = unMarshalInstallationsIndex(indexFile);
			} catch (JAXBException e)
			{
				instIndex = new InstallationsIndex();
			}
		}
		HashMap<String, InstallationData> installations = instIndex.getInstallations();
		//check for already mapped installation
		InstallationData myInstallation = installations.get(getProgDirectory() + File.separator
				+ APPLICATION_FOR_XML);
		//if not, create a new mapping for application data
		if (null == myInstallation)
		{
			// Another application of the same installation may already have a folder. Reusing it
			// makes all applications of one installation share one application data directory.
			localApplDirectory = findExistingLocalApplDirectory(installations,
					localApplDirectory);
			//if again not found, find a nice name for a new local Application data folder
			if (null == localApplDirectory)
			{
				localApplDirectory = findNewLocalApplDirectory(applDirDefaultName);
			}
			putNewInstallationToInstallationIndex(localApplDirectory, instIndex, indexFile);
		} //...else get the mapped application data from map
		else
		{
			localApplDirectory = myInstallation.getAppDataSubDirectory();
		}
		//if anything goes wrong use the default
		if (localApplDirectory == null)
		{
			localApplDirectory = applDirDefaultName;
			putNewInstallationToInstallationIndex(localApplDirectory, instIndex, indexFile);
		}
		// The directory is only named here; copyDefaultDirectories creates it.
		return localApplDirectory;
	}

	/**
	 * finds an existing mapping for local installation
	 *
	 * @param installations       the local installations HashMap
	 * @param localApplDirectory
	 * @return the application data directory if found else the given localApplDirectory
	 */
	private static String findExistingLocalApplDirectory(HashMap<String, InstallationData> installations, String localApplDirectory)
	{
		// With several matching entries, HashMap iteration order decides which folder is taken.
		for (Map.Entry<String, InstallationData> entry : installations.entrySet())
		{
			InstallationData value = entry.getValue();
			if (getProgDirectory().equals(value.getInstallationDirectory()))
			{
				localApplDirectory = value.getAppDataSubDirectory();
				break;
			}
		}
		return localApplDirectory;
	}

	/**
	 * creates a name for a new application data directory with a numbered extension.<br>
	 * It returns the first no existing name for a subfolder in the ZenriNiaAppData folder.
	 *
	 * @param applDirDefaultName
	 * @return
	 */
	private static String findNewLocalApplDirectory(String applDirDefaultName)
	{
		// Worked example: with "<name>_1" and "<name>_2" present, the checks go _1, _1 again
		// (post-increment), _2, then _3, and "<name>_3" is returned.
		int counter = 1;
		String name = applDirDefaultName + "_" + counter;
		File file = new File(name);
		while (file.exists() && counter < Integer.MAX_VALUE)
		{
			name = applDirDefaultName + "_" + counter++;
			file = new File(name);
		}
		String localApplDirectory;
		if (counter < Integer.MAX_VALUE)
		{
			localApplDirectory = name;
		} else
		{
			// Only reached after Integer.MAX_VALUE candidate names were taken.
			localApplDirectory = applDirDefaultName + "_MAXIMUM_REACHED";
		}
		return localApplDirectory;
	}

	/**
	 * puts the new Application data object to the Installation Index, but does not assure that a data folder is existing
	 *
	 * @param localApplDirectory
	 * @param instIndex
	 * @param indexFile
	 */
	private static void putNewInstallationToInstallationIndex(String localApplDirectory, InstallationsIndex instIndex, File indexFile)
	{
		//put it to the index
		InstallationData myInstallation = new InstallationData();
		myInstallation.setAppDataSubDirectory(localApplDirectory);
		myInstallation.setApplication(APPLICATION_FOR_XML);
		// Instant.toString gives an ISO-8601 timestamp in UTC.
		myInstallation.setDateOfCreation("" + Clock.systemUTC().instant());
		myInstallation.setInstallationDirectory(getProgDirectory());
		myInstallation.setVersion(resBCbasics.getString("APPL_VERSION"));
		HashMap<String, InstallationData> installations = instIndex.getInstallations();
		// Replaces any earlier entry with the same key; the whole index file is then rewritten.
		installations.put(getProgDirectory() + File.separator + APPLICATION_FOR_XML, myInstallation);
		instIndex.setInstallations(installations);

		try
		{
			// A failed write is ignored. The directory is still returned for this run but is then
			// absent from the index file.
			marshalInstallationsIndex(instIndex, indexFile);
		} catch (JAXBException e)
		{
		}
	}

	/**
	 * creates the directories and the index file to be existent
	 * @param indexFile
	 */
	private static void ensureIndexFileExists(File indexFile)
	{
		File cosmoAppData = new File(getZenriNiaAppData());
		if (!cosmoAppData.exists())
		{
			cosmoAppData.mkdirs();
		}
		try
		{
			// createNewFile leaves an existing file untouched. If it cannot create the file,
			// length() reads 0 later and an empty index is used.
			indexFile.createNewFile();
		} catch (IOException e)
		{
		}
	}

	/**
	 * serializing the Installations Index object to a XML representation easy to be managed manually too
	 *
	 * @param instMap the installation map to be converted to a XML
	 * @param file    the destination file
	 *
	 * @throws JAXBException
	 * @throws PropertyException
	 */
	private static void marshalInstallationsIndex(InstallationsIndex instMap, File file)
			throws JAXBException, PropertyException
	{
		JAXBContext jaxbContext = JAXBContext.newInstance(InstallationsIndex.class);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		// Formatted output keeps the index readable for manual editing.
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		jaxbMarshaller.marshal(instMap, file);
	}

	/**
	 * deserializing the Installations Index object from a XML representation
	 *
	 * @param file the source file
	 * @throws JAXBException
	 */
	private static InstallationsIndex unMarshalInstallationsIndex(File file) throws JAXBException
	{
		JAXBContext jaxbContext = JAXBContext.newInstance(InstallationsIndex.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		InstallationsIndex instIndex = (InstallationsIndex) jaxbUnmarshaller.unmarshal(file);
		// Ensures callers always receive an index object.
		if (instIndex == null)
		{
			instIndex = new InstallationsIndex();
		}
		return instIndex;
	}

}
