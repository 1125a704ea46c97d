/*
 * Holds one user's application preferences: general flags and paths, main window geometry, layout
 * style, CPU and memory limits, and paths to external programs. Most members only read or write a
 * field, but a few have side effects. Setting the external program directory, either directly,
 * through setPathToTxDir, or lazily in getTurbodir, runs a sysname script to fill sysName and then
 * scans that directory to set fineCavity. setMaxMemory also rewrites a JVM options file in the
 * user directory, and the file's name depends on APPLICATION. The static layout-style helpers
 * convert between the int constants and labels from the resource bundle.
 */
package de.zenrinia.cosmobasics.constants;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import static de.zenrinia.cosmobasics.constants.CbConfiguration.APPLICATION;
import static de.zenrinia.cosmobasics.constants.CbConfiguration.resBCbasics;

public class CbPreferences {

	public static SimpleDateFormat DATE_F = new SimpleDateFormat("yyyy-MM-dd");

	// General
	protected ArrayList<String> projectsFromSettingFile = new ArrayList<String>();
	protected String version = "";
	protected String installerDate = "";
	protected boolean bStartWithEmptyProject = false;
	protected boolean bCheckForUpdates = false;
	protected String checkForUpdatesInterval = "";
	protected String lastUpdate = "";
	protected boolean bSwitchOffJavaExceptionWarning = false;
	protected boolean bUseUserDir = false;
	protected boolean bUseDataDir = false;
	/**
	 * Directory defaults are read from CbConfiguration once, when each instance is constructed.
	 */
	protected String userDirPath = CbConfiguration.getApplDirectory();
	protected String dataDirPath = CbConfiguration.getUserHome();
	protected String adobePath = "";
	protected String browserPath = "";
	/**
	 * Built as program directory + separator + the LICENSE_DIR bundle value.
	 */
	protected String licenseDirPath = CbConfiguration.getProgDirectory() + File.separator + resBCbasics.getString("LICENSE_DIR");

	// Graphics settings
	protected int fontType = 0;
	protected int fontSize = 2;
	/**
	 * Referring to LAYOUT_STYLE_DEFAULT before its declaration compiles because it is a
	 * compile-time constant, so new instances start at 1.
	 */
	protected int layoutStyle = LAYOUT_STYLE_DEFAULT;
	// Possible layout styles
	public static final int LAYOUT_STYLE_DEFAULT = 1;
	public static final int LAYOUT_STYLE_CLASSIC = 0;
	public static final int LAYOUT_STYLE_LAPTOP = 2;
	/**
	 * Stays null until setLayoutStyleList is called, so getLayoutStyleList returns null before
	 * that.
	 */
	protected static ArrayList<String> layoutStyleList;// initialized according to the layout style values
	// mainframe settings
	protected int mainFrameHeight = 600;
	protected int mainFrameMaxSize = 0;
	protected int mainFrameMinSize = 0;
	protected int mainFrameWidth = 800;
	protected int mainFramePosX = 10;
	protected int mainFramePosY = 10;
	protected boolean bShowMemoryUsage = false;
	// Binary
	protected int numberOfCpuUsage = 1;
	protected int numberOfCpuUsagePerJob = 1;
	protected int maxMemory = 1024;
	protected String binaryPath = "";
	// TURBOMOLE
	protected String pathToTxDir = "";
	/**
	 * Filled only by setTurbodir from the sysname script output, or by setSysName.
	 */
	protected String sysName;
	protected String turbodir = "";
	// MOPAC
	protected String mopacPath = "";
	// fine cavity
	protected boolean fineCavity;
	// storing current paths
	protected String lastDataDir = "";
	protected String lastUserDir = "";
	// storing current projectDir
	protected String lastProject;
	// Initial heap initial size
	public static final int INITIAL_SIZE_OF_HEAP = 64;
	public static boolean KEEP_OLD_MOLECULE = false;
	public static boolean TRANSLATE_ADDED_MOLECULE = true;


	public static ArrayList<String> getLayoutStyleList() {
		return layoutStyleList;
	}

	/**
	 * Rebuilds the list on every call, ordered default, then classic (only when application equals
	 * the APPLICATION_NAME_COSMOTHERMX bundle value), then laptop. List positions therefore differ
	 * from the int constants: classic is 0 as a constant but sits at index 1.
	 */
	public static void setLayoutStyleList(String application) {
		layoutStyleList = new ArrayList<String>();
		layoutStyleList.add(resBCbasics.getString("DEF_VALUE_LAYOUT_STYLE_DEFAULT"));
		if (resBCbasics.getString("APPLICATION_NAME_COSMOTHERMX").equals(application)) {
			layoutStyleList.add(resBCbasics.getString("DEF_VALUE_LAYOUT_STYLE_CLASSIC"));
		}
		layoutStyleList.add(resBCbasics.getString("DEF_VALUE_LAYOUT_STYLE_LAPTOP"));
	}

	/**
	 * Any int other than LAYOUT_STYLE_LAPTOP or LAYOUT_STYLE_CLASSIC, for example 7, falls through
	 * to the default label.
	 */
	public static String getLayoutStyleFromInt(int style) {
		switch (style) {
			case LAYOUT_STYLE_LAPTOP:
				return resBCbasics.getString("DEF_VALUE_LAYOUT_STYLE_LAPTOP");
			case LAYOUT_STYLE_CLASSIC:
				return resBCbasics.getString("DEF_VALUE_LAYOUT_STYLE_CLASSIC");
			case LAYOUT_STYLE_DEFAULT:
			default:
				return resBCbasics.getString("DEF_VALUE_LAYOUT_STYLE_DEFAULT");
		}
	}

	/**
	 * Inverse of getLayoutStyleFromInt: the default label and any unmatched text both yield
	 * LAYOUT_STYLE_DEFAULT, and a null style throws NullPointerException at equals.
	 */
	public static int getLayoutStyleFromString(String style) {
		if (style.equals(resBCbasics.getString("DEF_VALUE_LAYOUT_STYLE_CLASSIC")))
			return LAYOUT_STYLE_CLASSIC;
		if (style.equals(resBCbasics.getString("DEF_VALUE_LAYOUT_STYLE_LAPTOP")))
			return LAYOUT_STYLE_LAPTOP;
		return LAYOUT_STYLE_DEFAULT;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLicenseDirPath() {
		return licenseDirPath;
	}

	public void setLicenseDirPath(String licenseDirPath) {
		this.licenseDirPath = licenseDirPath;
	}

	public boolean isbStartWithEmptyProject() {
		return bStartWithEmptyProject;
	}

	public void setbStartWithEmptyProject(boolean bStartWithEmptyProject) {
		this.bStartWithEmptyProject = bStartWithEmptyProject;
	}

	public boolean isbCheckForUpdates() {
		return bCheckForUpdates;
	}

	public void setbCheckForUpdates(boolean bCheckForUpdates) {
		this.bCheckForUpdates = bCheckForUpdates;
	}

	public String getCheckForUpdatesInterval() {
		return checkForUpdatesInterval;
	}

	public void setCheckForUpdatesInterval(String checkForUpdatesInterval) {
		this.checkForUpdatesInterval = checkForUpdatesInterval;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public boolean isSwitchOffJavaExceptionWarning() {
		return bSwitchOffJavaExceptionWarning;
	}

	public void setSwitchOffJavaExceptionWarning(boolean bSwitchOffJavaExceptionWarning) {
		this.bSwitchOffJavaExceptionWarning = bSwitchOffJavaExceptionWarning;
	}

	public boolean isbUseUserDir() {
		return bUseUserDir;
	}

	public void setbUseUserDir(boolean bUseUserDir) {
		this.bUseUserDir = bUseUserDir;
	}

	public boolean isbUseDataDir() {
		return bUseDataDir;
	}

	public void setbUseDataDir(boolean bUseDataDir) {
		this.bUseDataDir = bUseDataDir;
	}

	public String getUserDirPath() {
		return userDirPath;
	}

	public void setUserDirPath(String userDirPath) {
		this.userDirPath = userDirPath;
	}

	public String getDataDirPath() {
		return dataDirPath;
	}

	public void setDataDirPath(String dataDirPath) {
		this.dataDirPath = dataDirPath;
	}

	public String getBrowserPath() {
		return browserPath;
	}

	public void setBrowserPath(String browserPath) {
		this.browserPath = browserPath;
	}

	public String getAdobePath() {
		return adobePath;
	}

	public void setAdobePath(String adobePath) {
		this.adobePath = adobePath;
	}

	public String getInstallerDate() {
		return installerDate;
	}

	public void setInstallerDate(String installerDate) {
		this.installerDate = installerDate;
	}

	/**
	 * Returns the stored list itself, so callers' changes alter these preferences directly.
	 */
	public ArrayList<String> getProjectsFromSettingFile() {
		return projectsFromSettingFile;
	}

	public void setProjectsFromSettingFile(ArrayList<String> projectsFromSettingFile) {
		this.projectsFromSettingFile = projectsFromSettingFile;
	}

	public int getFontType() {
		return fontType;
	}

	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getLayoutStyle() {
		return layoutStyle;
	}

	public void setLayoutStyle(int layoutStyle) {
		this.layoutStyle = layoutStyle;
	}

	public int getMainFrameHeight() {
		return mainFrameHeight;
	}

	public void setMainFrameHeight(int mainFrameHeight) {
		this.mainFrameHeight = mainFrameHeight;
	}

	public int getMainFrameMaxSize() {
		return mainFrameMaxSize;
	}

	public void setMainFrameMaxSize(int mainFrameMaxSize) {
		this.mainFrameMaxSize = mainFrameMaxSize;
	}

	public int getMainFrameMinSize() {
		return mainFrameMinSize;
	}

	public void setMainFrameMinSize(int mainFrameMinSize) {
		this.mainFrameMinSize = mainFrameMinSize;
	}

	public int getMainFrameWidth() {
		return mainFrameWidth;
	}

	public void setMainFrameWidth(int mainFrameWidth) {
		this.mainFrameWidth = mainFrameWidth;
	}

	public int getMainFramePosX() {
		return mainFramePosX;
	}

	public void setMainFramePosX(int mainFramePosX) {
		this.mainFramePosX = mainFramePosX;
	}

	public int getMainFramePosY() {
		return mainFramePosY;
	}

	public void setMainFramePosY(int mainFramePosY) {
		this.mainFramePosY = mainFramePosY;
	}

	public String getPathToTxDir() {
		return pathToTxDir;
	}

	/**
	 * When checkTM is true, the external program directory is derived by appending a fixed
	 * subdirectory name, and setTurbodir then runs the sysname script and the cavity check.
	 */
	public void setPathToTxDir(String pathToTxDir, boolean checkTM) {
		this.pathToTxDir = pathToTxDir;
		if (checkTM)
			setTurbodir(pathToTxDir + File.separator + "TURBOMOLE");
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getMopacPath() {
		return mopacPath;
	}

	/**
	 * Where the separator is not '/', ".exe" is appended if missing, then the path is made
	 * canonical. For example "C:\tools\m" becomes the canonical form of "C:\tools\m.exe". If
	 * canonicalisation fails, the raw argument is stored without the suffix, and null is stored
	 * unchanged.
	 */
	public void setMopacPath(String mopacPath) {
		String mopacBinaryPath = mopacPath;
		if (mopacBinaryPath != null) {
			if (!System.getProperty("file.separator").equals("/")) {
				if (!mopacBinaryPath.endsWith(".exe")) {
					mopacBinaryPath += ".exe";
				}
			}
			try {
				this.mopacPath = new File(mopacBinaryPath).getCanonicalPath();
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				this.mopacPath = mopacPath;
			}
		} else {
			this.mopacPath = mopacPath;
		}
	}

	public String getBinaryPath() {
		return binaryPath;
	}

	public void setBinaryPath(String binaryPath) {
		this.binaryPath = binaryPath;
	}

	public boolean isbShowMemoryUsage() {
		return bShowMemoryUsage;
	}

	public void setbShowMemoryUsage(boolean bShowMemoryUsage) {
		this.bShowMemoryUsage = bShowMemoryUsage;
	}

	public int getNumberOfCpuUsage() {
		return numberOfCpuUsage;
	}

	public void setNumberOfCpuUsage(int numberOfCpuUsage) {
		this.numberOfCpuUsage = numberOfCpuUsage;
	}

	public int getNumberOfCpuUsagePerJob() {
		return numberOfCpuUsagePerJob;
	}

	public void setNumberOfCpuUsagePerJob(int numberOfCpuUsagePerJob) {
		this.numberOfCpuUsagePerJob = numberOfCpuUsagePerJob;
	}

	public String getLastDataDir() {
		return lastDataDir;
	}

	public void setLastDataDir(String lastDataDir) {
		this.lastDataDir = lastDataDir;
	}

	/**
	 * Falls back to the user home when the stored directory is null or no longer exists, without
	 * changing the stored value.
	 */
	public String getLastUserDir() {
		if (lastUserDir != null && new File(lastUserDir).exists()) {
			return lastUserDir;
		}
		return CbConfiguration.getUserHome();
	}

	public void setLastUserDir(String lastUserDir) {
		this.lastUserDir = lastUserDir;
	}

	/**
	 * Seeds lastUserDir from userDirPath if that directory exists, otherwise from the user home.
	 */
	public void setDefaultLastUserDir() {
		if (getUserDirPath() != null && new File(getUserDirPath()).exists()) {
			setLastUserDir(getUserDirPath());
		} else {
			setLastUserDir(CbConfiguration.getUserHome());
		}
	}

	/**
	 * Lazy derivation: if turbodir is empty and pathToTxDir is set, this getter calls setTurbodir,
	 * which starts an external process before returning.
	 */
	public String getTurbodir() {
		if ((turbodir == null || turbodir.length() == 0) &&
				(pathToTxDir != null && pathToTxDir.length() != 0)) {
			setTurbodir(pathToTxDir + File.separator + "TURBOMOLE");
		}
		return turbodir;
	}

	public void resetProjectList(){
		projectsFromSettingFile = new ArrayList<>();
	}

	/**
	 * turbodir must be assigned before checkFineCavity runs. That check calls getTurbodir, which
	 * would otherwise see an empty value and derive and set it again.
	 */
	public void setTurbodir(String turbodir) {
		this.turbodir = turbodir;
		// init sysname
		String execString;
		// The script name depends on the platform separator: "sysname" under '/', "sysname.bat"
		// otherwise.
		if (System.getProperty("file.separator").equals("/")) {
			execString = new String(turbodir + "/scripts/sysname");
		} else {
			execString = new String(turbodir + "/scripts/sysname.bat");
		}
		ProcessBuilder pb = new ProcessBuilder(execString);
		// The child process gets TURBODIR (plus TURBOWINDIR on non-'/' systems), and PARA_ARCH and
		// PARNODES are removed so it does not inherit them from this JVM's environment.
		Map<String, String> envspec = pb.environment();
		envspec.put("TURBODIR", turbodir);
		if (!System.getProperty("file.separator").equals("/")) {
			envspec.put("TURBOWINDIR", turbodir);
		}
		if (envspec.containsKey("PARA_ARCH")) envspec.remove("PARA_ARCH");
		if (envspec.containsKey("PARNODES")) envspec.remove("PARNODES");
		try {
			Process proc = pb.start();
			try {
				// Waits for the script to exit before reading its output; an interrupt is ignored
				// and reading proceeds.
				proc.waitFor();
			} catch (InterruptedException ex) {
			}
			String s;
			// Reset only after the process starts, so if start fails the previous sysName is kept.
			sysName = "";
			BufferedReader in = new BufferedReader(
					new InputStreamReader(proc.getInputStream()));
			while ((s = in.readLine()) != null) {
				sysName += s;
			}
			// Output lines are joined with no separator, and only the text after the last space is
			// kept. For example "name is abc-def" becomes "abc-def"; with no space, lastIndexOf
			// gives -1 and the whole string is kept.
			sysName = sysName.substring(sysName.lastIndexOf(" ") + 1);
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		// check for fine cavity
		checkFineCavity();
	}

	/**
	 * Calls getTurbodir only for its side effect, which may derive turbodir and so recompute
	 * fineCavity before the field is read.
	 */
	public boolean isFineCavity() {
		getTurbodir();
		return fineCavity;
	}

	public void setFineCavity(boolean fineCavity) {
		this.fineCavity = fineCavity;
	}

	/**
	 * Looks for entries whose names start with the fixed prefix and contain two underscores, and
	 * takes the text between them. Dots are stripped, the first two digits are kept and the result
	 * is parsed. For example "_6.4_" gives 64 (true), "_7.0_" gives 70 (true) and "_6.3.1_" gives
	 * 63 (false). If the path is not a directory, list() returns null and the resulting exception
	 * leaves fineCavity false. A parse error stops the scan but keeps any true found earlier.
	 */
	public void checkFineCavity() {
		File fileTurboDir = new File(getTurbodir());
		fineCavity = false;
		try {
			for (int iFile = 0; iFile < fileTurboDir.list().length; iFile++) {
				String versionString = fileTurboDir.list()[iFile];
				if (versionString.startsWith("TURBOMOLE") &&
						versionString.indexOf("_") != -1 &&
						versionString.indexOf("_", versionString.indexOf("_") + 1) != -1) {
					versionString = versionString.substring(versionString.indexOf("_") + 1,
							versionString.indexOf("_", versionString.indexOf("_") + 1));
					versionString = versionString.replaceAll("\\.", "");
					if (versionString.length() > 2) versionString = versionString.substring(0, 2);
					if (Integer.parseInt(versionString) >= 64) {
						fineCavity = true;
					}
				}
			}
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public int getMaxMemory() {
		return maxMemory;
	}

	/**
	 * Sets the field without touching the VM options file, unlike setMaxMemory.
	 */
	public void setMaxMemoryInitial(int maxMemory){
		this.maxMemory = maxMemory;
	}

	/**
	 * The field changes only when APPLICATION maps to a file name and either the value differs or
	 * the file is missing. With an unrecognised APPLICATION the new value is dropped.
	 */
	public void setMaxMemory(int maxMemory) {
		String vmOptionsFileName = initVmOptionsFileName();
		if (vmOptionsFileName != null && vmOptionsFileNeedsToBeWritten(maxMemory, vmOptionsFileName)) {
			this.maxMemory = maxMemory;
			try {
				writeVmOptions(vmOptionsFileName);
			} catch (IOException ex) {
				CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Existing lines beyond the first two are preserved. If the file has fewer than two lines, or
	 * reading it fails, it is replaced with the two heap lines plus a UTF-8 encoding line.
	 */
	private void writeVmOptions(String vmOptionsFileName) throws IOException {
		try {
				/*
				Format is
				-Xms<initialsize>m
				-Xmx<maxsize>m
				 */
			if (vmOptionsFileName != null) {
				// Resolved under CbConfiguration.getUserDir(), the same directory
				// vmOptionsFileNeedsToBeWritten checks.
				Path vmOptions = Paths.get(CbConfiguration.getUserDir(), vmOptionsFileName);
				List<String> lines = new ArrayList<>(4);
				try {
					if (vmOptions.toFile().exists()) {
						lines = Files.readAllLines(vmOptions);
					}
				} catch (IOException ex) {
					CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
				}
				String comment = "";
				String maxHeap = String.valueOf(maxMemory);
				// At or below 64 MB both heap lines are prefixed with "#" and the max falls back
				// to the DEF_VALUE_1024 bundle value. For example 32 gives "#-Xms64m" and a
				// commented -Xmx line, while 2048 gives "-Xms64m" and "-Xmx2048m".
				if (maxMemory <= INITIAL_SIZE_OF_HEAP) {
					comment = "#";
					maxHeap = resBCbasics.getString("DEF_VALUE_1024");
				}
				if (lines.size() >= 2) {
					lines.set(0, comment + "-Xms" + INITIAL_SIZE_OF_HEAP + "m");
					lines.set(1, comment + "-Xmx" + maxHeap + "m");
				} else {
					lines = new ArrayList<String>();
					lines.add(comment + "-Xms" + INITIAL_SIZE_OF_HEAP + "m");
					lines.add(comment + "-Xmx" + maxHeap + "m");
					lines.add("-Dfile.encoding=UTF-8");
				}
				Files.write(vmOptions, lines);
			}
		} catch (IOException | InvalidPathException ex) {
			CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
		}
	}

	/**
	 * Must run before this.maxMemory is updated, because it compares the stored value with the new
	 * argument.
	 */
	private boolean vmOptionsFileNeedsToBeWritten(int maxMemory, String vmOptionsFileName) {
		return this.maxMemory != maxMemory ||
				(vmOptionsFileName != null && !new File(CbConfiguration.getUserDir() + File.separator + vmOptionsFileName).exists());
	}

	/**
	 * Maps four recognised APPLICATION values to bundle keys for the options file name; null, or
	 * anything else, returns null, which turns off writing in setMaxMemory.
	 */
	private String initVmOptionsFileName() {
		if (APPLICATION != null && APPLICATION.equals("TmoleX")) {
			return resBCbasics.getString("FN_VMOPTIONS_TMOLEX");
		} else if (APPLICATION != null && APPLICATION.equals("COSMOthermX")) {
			return resBCbasics.getString("FN_VMOPTIONS_COSMOTHERMX");
		} else if (APPLICATION != null && APPLICATION.equals("COSMOquick")) {
			return resBCbasics.getString("FN_VMOPTIONS_COSMOQUICK");
		} else if (APPLICATION != null && APPLICATION.equals("COSMOconfX")) {
			return resBCbasics.getString("FN_VMOPTIONS_COSMOCONF");
		}
		return null;
	}

	public String getLastProject() {
		return lastProject;
	}

	public void setLastProject(String lastProject) {
		this.lastProject = lastProject;
	}
}
