/*
 * Holds TmoleX's process-wide static settings: save flags and file names, open, save and project
 * directories, the length unit, job defaults and the symmetry threshold. It also holds the
 * installation, template, basis and temp paths that readRessources resolves. Those path fields
 * start as empty strings and are filled only by readRessources or setPathes, so readRessources
 * must run before their getters return usable values. readRessources creates the temp directory,
 * finds the executable directory, resolves the template folder and TURBODIR, derives the basis and
 * job-template paths, and sets the binary-detection flags on Job. All of this state is static and
 * shared by every caller.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.chemistry.SymmetryGroupList;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.CbPathList;
import de.zenrinia.tmolex.projects.Job;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 *	Static resources and settings of TmoleX
 *  
 * - getting correct directory for TmoleX-Installation
 * - save-settings for control-file and job-settings
 * - open/save directories
 * - initinalize Tmole
 * - all default settings for a job (scripts, energy-convergence, gradient-norm, AND so on)
 * - settings for symmetry detection (thrsym)
 * - temporary working-dir for tmolex works
 *
 */

public class TmoleXRessources extends CbPathList {
	

	//---------------------------------------------------------------------------------------
	//SOME INITIALIZATION
	//---------------------------------------------------------------------------------------
	public static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	/**
	 * Static initializers run in text order, so this bundle must be set before the fields below
	 * that read keys from it. A missing key makes getString throw MissingResourceException while
	 * the class loads.
	 */
	public static final ResourceBundle resBTmoleX = CbConfiguration.getResourceFor("TmoleX");
	
	/**
	 * An empty value means the executable directory is not known yet, and readRessources then
	 * detects it. A value set earlier through setTmoleXExecutableDirectory makes readRessources
	 * skip detection and use its COSMOthermX error handling instead.
	 */
	private static String jadeDirectory				= "";
	private static String stdBasis                  = "";
	private static String jBasis                    = "";
	private static String cBasis                    = "";
	private static String templatePath              = "";
	private static String strDefJobtemplatesDir     = "";
	private static String strDefCOSMOthermJobtemplatesDir = "";
	private static String strUserJobtemplatesDir    = "";
	private static String tmpDir					= "";
	/**
	 * Only the name comes from the shared bundle; no path is built from it here.
	 */
	private static String tmoleXTmpWorkingDirName	= resBCbasics.getString("WD_TMOLEX");
	
	
	/**
	 * Stays true until setIsDemo changes it.
	 */
	private static boolean isDemo					= true;
	
	/**
	 * The order here is the index order used by getLevelAtIndex, so valid indices are 0 to 9.
	 * Reordering the array changes what every stored index means.
	 */
	private static String[] LEVELS = {
		resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"),
		resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"),
		resBTmoleX.getString("DEF_LEVEL_DFT"),
		resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"),
		resBTmoleX.getString("DEF_LEVEL_RI_RPA"),
		resBTmoleX.getString("DEF_LEVEL_MP2"),
		resBTmoleX.getString("DEF_LEVEL_CC2"),
		resBTmoleX.getString("DEF_LEVEL_ADC2"),
		resBTmoleX.getString("DEF_LEVEL_CCSD"),
		resBTmoleX.getString("DEF_LEVEL_CCSD_T")
	};
	/**
	 * Records whether the previous readRessources call failed in COSMOthermX mode. A second
	 * failure in a row then ends the program instead of asking the user again.
	 */
	private static boolean errorOnReadingTryAgain 	= false;
	private static boolean initError				= false;
	
	private static SymmetryGroupList SYM_GROUP_LIST = new SymmetryGroupList();
		
	
	//---------------------------------------------------------------------------------------
	//SAVE OPTIONS IN SETTINGS
	//---------------------------------------------------------------------------------------
	private static boolean saveControl  = false;
	private static boolean saveCoord    = false;
	private static boolean saveBasis    = false;
	private static boolean saveGradient = false;

	private static boolean saveAuxBasis = false;
	private static boolean saveMOS      = false;
	private static boolean warnBeforeSave = true;	
	private static boolean saveEnergy     = false;

	private static String controlFileName = "control";
	private final static String controlDefaultFileName = "control";
	private static String coordFileName   = "coord";
	private final static String coordDefaultFileName = "coord";
	private static String coordsFileName  = "coords";
	
	//---------------------------------------------------------------------------------------
	//CHOOSE DIRECTORY OF THE BELONGING PART (OPEN/SAVE)
	//---------------------------------------------------------------------------------------
	private static String saveDirectory     = CbConfiguration.getUserHome();
	private static String openDirectory     = CbConfiguration.getUserHome();
	private static String defProjectDirectory = CbConfiguration.getUserHome();
	private static String actProjectDirectory = CbConfiguration.getUserHome();

	/**
	 * Stays -1 until setUsedFileFormat stores a format.
	 */
	private static int    usedFileFormat	= -1;
	private final static String newProjectDefault = "TmoleXProject";
	private final static String newProjectDirDefault = "TmoleXProjectsDirectory";

	//---------------------------------------------------------------------------------------
	//SELECT UNIT FOR JOBS
	//---------------------------------------------------------------------------------------
	private final static double unitAU         = 0.5291772083;
	/**
	 * These factors are lengths expressed in Angstrom: one bohr is 0.5291772083 Angstrom and one
	 * picometre is 0.01 Angstrom. currentUnit is expected to hold one of them.
	 */
	private final static double unitAngstroem  = 1.0;
	private final static double unitPM         = 0.01;
	
	/**
	 * Starts at 1.0, which is Angstrom.
	 */
	private static double currentUnit          = 1.0;

	//---------------------------------------------------------------------------------------
	//"DEFAULT-SETTINGS" FOR JOBS, JOB-COMPONENTS AND MORE
	//---------------------------------------------------------------------------------------
	private static double thrsym						= 0.001;
	/**
	 * These defaults are parsed from bundle text while the class loads. A value that is not a
	 * whole number throws NumberFormatException at that point.
	 */
	private static int energyConvergence				= Integer.parseInt(resBTmoleX.getString("DEF_VALUE_6"));
	private static int gradientNorm						= Integer.parseInt(resBTmoleX.getString("DEF_VALUE_3"));
	private static int noOfCycles						= Integer.parseInt(resBTmoleX.getString("DEF_VALUE_50"));
	private static int maxMemory						= Integer.parseInt(resBTmoleX.getString("DEF_VALUE_1024"));
	/**
	 * The pattern keeps one decimal place, so formatting 1234.56 gives "1234.6".
	 */
	private final static double MEMORY_SCALE 			= 1E6;
	private final static DecimalFormat dfMemory 		= new DecimalFormat("###0.0");


	public static double getThrsym() {
		return thrsym;
	}

	public static void setThrsym(double aThrsym) {
		thrsym = aThrsym;
	}

	public static int getUsedFileFormat() {
		return usedFileFormat;
	}

	public static void setUsedFileFormat(int aUsedFileFormat) {
		usedFileFormat = aUsedFileFormat;
	}

	public static String getNewProjectDefault() {
		return newProjectDefault;
	}

	public static String getControlDefaultFileName() {
		return controlDefaultFileName;
	}

	public static String getCoordDefaultFileName() {
		return coordDefaultFileName;
	}

	public static double getUnitAU() {
		return unitAU;
	}

	public static double getUnitAngstroem() {
		return unitAngstroem;
	}

	public static double getUnitPM() {
		return unitPM;
	}

	public static double getCurrentUnit() {
		return currentUnit;
	}

	public static void setCurrentUnit(double aCurrentUnit) {
		currentUnit = aCurrentUnit;
	}

	public static double getMEMORY_SCALE() {
		return MEMORY_SCALE;
	}

	public static DecimalFormat getDfMemory() {
		return dfMemory;
	}

	public static boolean isSaveControl() {
		return saveControl;
	}

	public static void setSaveControl(boolean aSaveControl) {
		saveControl = aSaveControl;
	}

	public static boolean isSaveCoord() {
		return saveCoord;
	}

	public static void setSaveCoord(boolean aSaveCoord) {
		saveCoord = aSaveCoord;
	}

	public static boolean isSaveBasis() {
		return saveBasis;
	}

	public static void setSaveBasis(boolean aSaveBasis) {
		saveBasis = aSaveBasis;
	}

	public static boolean isSaveGradient() {
		return saveGradient;
	}

	public static void setSaveGradient(boolean aSaveGradient) {
		saveGradient = aSaveGradient;
	}

	public static boolean isSaveAuxBasis() {
		return saveAuxBasis;
	}

	public static void setSaveAuxBasis(boolean aSaveAuxBasis) {
		saveAuxBasis = aSaveAuxBasis;
	}

	public static boolean isSaveMOS() {
		return saveMOS;
	}

	public static void setSaveMOS(boolean aSaveMOS) {
		saveMOS = aSaveMOS;
	}

	public static boolean isWarnBeforeSave() {
		return warnBeforeSave;
	}

	public static void setWarnBeforeSave(boolean aWarnBeforeSave) {
		warnBeforeSave = aWarnBeforeSave;
	}

	public static boolean isSaveEnergy() {
		return saveEnergy;
	}

	public static void setSaveEnergy(boolean aSaveEnergy) {
		saveEnergy = aSaveEnergy;
	}

	public static String getControlFileName() {
		return controlFileName;
	}

	public static void setControlFileName(String aControlFileName) {
		controlFileName = aControlFileName;
	}

	public static String getCoordFileName() {
		return coordFileName;
	}

	public static void setCoordFileName(String aCoordFileName) {
		coordFileName = aCoordFileName;
	}

	public static String getCoordsFileName() {
		return coordsFileName;
	}

	

	/**
	 * Returns the single shared list, so changes made by a caller are seen everywhere.
	 */
	public static SymmetryGroupList getSYM_GROUP_LIST() {
		return SYM_GROUP_LIST;
	}
	
	
	public static boolean isErrorOnReadingTryAgain() {
		return errorOnReadingTryAgain;
	}

	/**
	 * Private, because only readRessources records the failure state, and it does so at its very
	 * end.
	 */
	private static void setErrorOnReadingTryAgain(boolean aErrorOnReadingTryAgain) {
		errorOnReadingTryAgain = aErrorOnReadingTryAgain;
	}

	
	
	public static String getStdBasis() {
		return stdBasis;
	}

	private static void setStdBasis(String aStdBasis) {
		stdBasis = aStdBasis;
	}

	public static String getjBasis() {
		return jBasis;
	}

	private static void setjBasis(String ajBasis) {
		jBasis = ajBasis;
	}

	public static String getcBasis() {
		return cBasis;
	}

	private static void setcBasis(String acBasis) {
		cBasis = acBasis;
	}

	public static String getTemplatePath() {
		return templatePath;
	}

	private static void setTemplatePath(String aTemplatePath) {
		templatePath = aTemplatePath;
	}

	public static String getStrDefJobtemplatesDir() {
		return strDefJobtemplatesDir;
	}

	private static void setStrDefJobtemplatesDir(
			String aStrDefJobtemplatesDir) {
		strDefJobtemplatesDir = aStrDefJobtemplatesDir;
	}

	public static String getStrDefCOSMOthermJobtemplatesDir() {
		return strDefCOSMOthermJobtemplatesDir;
	}

	private static void setStrDefCOSMOthermJobtemplatesDir(
			String aStrDefCOSMOthermJobtemplatesDir) {
		strDefCOSMOthermJobtemplatesDir = aStrDefCOSMOthermJobtemplatesDir;
	}
	
	public static String getStrUserJobtemplatesDir() {
		return strUserJobtemplatesDir;
	}

	private static void setStrUserJobtemplatesDir(String aStrUserJobtemplatesDir) {
		strUserJobtemplatesDir = aStrUserJobtemplatesDir;
	}

	public static String getTmpDir() {
		return tmpDir;
	}
	
	private static void setTmpDir(String aTmpDir) {
		tmpDir = aTmpDir;
	}
	
	public static String getTmoleXTmpWorkingDirName() {
		return tmoleXTmpWorkingDirName;
	}
	
	/**
	 * use {@link CbConfiguration#getPuttyDirectory()} instead
	 */
	@Deprecated
	public static String getPuttyPath(){
		return CbConfiguration.getPuttyDirectory();
	}

	
	public static boolean isIsDemo() {
		return isDemo;
	}

	public static void setIsDemo(boolean aIsDemo) {
		isDemo = aIsDemo;
	}

	
	public static String getFunctionalFilePath(){
		// Built on the inherited TURBODIR, so the result follows whatever readRessources resolved.
		// For example, "/opt/tm" gives "/opt/tm/parameter/DFT-functionals.xml" when the separator
		// is "/".
		return getTurbodir() + File.separator + "parameter" + File.separator + "DFT-functionals.xml";
	}



	/**
	 * Depending on what fails, this either shows a dialog and exits the JVM, throws, or leaves
	 * initError set for the caller to retry. Which one happens depends on whether the executable
	 * directory was preset.
	 */
	public static void readRessources() throws Exception {
		// Reset so that a retry after the user changes the directory starts without the old error.
		initError = false;
		setTmpDir(CbConfiguration.getWorkDirTmolex() + File.separator + "tmp");
		File file = new File(getTmpDir());
		// The result of mkdirs is not checked. The exists test below covers both a new directory
		// and one that already existed.
		file.mkdirs();
		
		boolean openCOSMOthermX = false;
		if (file.exists())                {
			// An empty directory means a standalone start with auto-detection. Otherwise
			// openCOSMOthermX is set, which makes errors throw or ask for a retry instead of
			// exiting.
			if (jadeDirectory.length() < 1)   {
				jadeDirectory = CbConfiguration.getUserDir();
				// If the user directory has no tmoleX.jar and its path contains "cosmotherm" in
				// any case, the sibling TmoleX folder is used. For example, "/apps/COSMOtherm"
				// becomes "/apps/TmoleX".
				if (!(new File(jadeDirectory+File.separator+"tmoleX.jar").exists())){
					if(jadeDirectory.toLowerCase().indexOf("cosmotherm") != -1){
						jadeDirectory = new File(jadeDirectory).getParent()+File.separator+"TmoleX";
					}else if (TxMainFrame.class.getResource("pics/"+"H"+".gif").getPath().indexOf("jar") != -1) {
						if (TxMainFrame.class.getResource("pics/"+"H"+".gif").getPath().startsWith("file:/"))
							jadeDirectory = TxMainFrame.class.getResource("pics/"+"H"+".gif").getPath().substring(6,TxMainFrame.class.getResource("pics/"+"H"+".gif").getPath().lastIndexOf("!"));
						else if (TxMainFrame.class.getResource("pics/"+"H"+".gif").getPath().startsWith("jar:/"))
							jadeDirectory = TxMainFrame.class.getResource("pics/"+"H"+".gif").getPath().substring(5,TxMainFrame.class.getResource("pics/"+"H"+".gif").getPath().lastIndexOf("!"));
						jadeDirectory = new File(jadeDirectory).getParent();
					}
				}
				// The installation directory is the parent of the executable directory.
				setTmolexInstallDirAndPathToTxDir(new File(jadeDirectory).getParent());
			} else  {
				openCOSMOthermX = true;
			}
			try       {
				setTemplatePath(CbConfiguration.getWorkDirTmolex() + File.separator + "templates");
				// Templates under the work directory are used only if they contain kill-job.
				// Otherwise the program directory's TmoleX/templates folder is used.
				if (!(new File(templatePath+File.separator+"kill-job").exists())){
					setTemplatePath(CbConfiguration.getProgDirectory() + File.separator + "TmoleX" + File.separator + "templates");
				}
				// If the configured TURBODIR path is missing, the TURBODIR environment variable
				// replaces it. If that variable is unset too, the user is warned, and then the
				// method throws in COSMOthermX mode or the program exits otherwise.
				if (!(new File(getTurbodir())).exists())                      {
					if (System.getenv("TURBODIR") == null) {
						String text = new File(getTurbodir()).getPath()+
						" doesn't exist and $TURBODIR isn't set.\n Please set the $TURBODIR variable!\n";
						if(openCOSMOthermX){
							text+=" Or, please specify your TmoleX-Installation-directory in the Settings-Dialog!";
						}
						JOptionPane.showMessageDialog(null, text, "Warning!",JOptionPane.ERROR_MESSAGE);
						if(openCOSMOthermX){
							throw new Exception(text);
						} else {
							System.exit(0);
						}
					} else  {
						setTurbodir(System.getenv("TURBODIR"));
					}
				}
				// The Windows TURBOMOLE directory is simply made equal to TURBODIR.
				setTurbowindir(getTurbodir());
				// These three paths depend on the template path chosen above, so they must be set
				// after it.
				setStrDefJobtemplatesDir(getTemplatePath() + File.separator + resBCbasics.getString("FN_DEF_JOB_TEMPLATES_DIR"));
				setStrDefCOSMOthermJobtemplatesDir(getTemplatePath() + File.separator + resBCbasics.getString("FN_DEF_JOB_TEMPLATES_COSMOTHERM_DIR"));
				setStrUserJobtemplatesDir(getTemplatePath() + File.separator + resBTmoleX.getString("FN_USER_JOB_TEMPLATES_DIR"));
				setPathes(new File(getTurbodir()));

				//Detect operating-system and check for the respective binaries
				Job.binariesDetected = true;
				// Binaries count as present only if ridft exists under bin/<sysName>. It is looked
				// for without an extension when the separator is "/", and with ".exe" otherwise.
				if(System.getProperty("file.separator").equals("/")){
					if (!(new File(getTurbodir()+File.separator+"bin"+File.separator+getSysName()+File.separator+"ridft").exists())){
						Job.binariesDetected = false;
					}
				} else {
					if (!(new File(getTurbodir()+File.separator+"bin"+File.separator+getSysName()+File.separator+"ridft.exe").exists())){
						Job.binariesDetected = false;
					}
				}
				// Parallel binaries are assumed present when a bin/<sysName>_smp directory exists;
				// a plain file of that name does not count.
				if ((new File(getTurbodir()+File.separator+"bin"+File.separator+getSysName()+"_smp").isDirectory()))	Job.mpiBinariesDetected = true;
				else Job.mpiBinariesDetected = false;
			}//end of try
			catch(IOException e) {
				// An IOException from the block above is handled by mode. In COSMOthermX mode the
				// first failure asks the user to change the directory and sets initError, while a
				// repeated failure exits. In standalone mode the error is logged and the program
				// exits.
				if(openCOSMOthermX){
					if(isErrorOnReadingTryAgain()){
						String text = "Error loading TmoleX directory!\nPlease connect your support team!";
						JOptionPane.showMessageDialog(null, text, "Warning!",JOptionPane.ERROR_MESSAGE);
						System.exit(0);
					}
					String text = "Error loading TmoleX directory!\nPlease modify TmoleX-Installation-Directory in General Settings Menu.";
					JOptionPane.showMessageDialog(null, text, "Warning!",JOptionPane.ERROR_MESSAGE);
					initError = true;
				} else {
					String text = "Error in TmoleXRessources (TURBOMOLE/TmoleXPath)!\nAsk your local TmoleX service.";
					JOptionPane.showMessageDialog(null, text, "Warning!",JOptionPane.ERROR_MESSAGE);
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
					System.exit(0);
				}
			}
		}
		else {   	String text = "Error in creating " + getTmpDir() + " !";
		// Reached when the temp directory neither existed nor could be created; the program exits.
		JOptionPane.showMessageDialog(null, text, "Error!",JOptionPane.ERROR_MESSAGE);
		System.exit(0);
		}
		// Stores this call's outcome so that the next call can tell a repeated failure from a
		// first one.
		setErrorOnReadingTryAgain(initError);
	}

	

	/**
	 * Sets the basis set directories below the given TURBOMOLE directory.
	 * @param tempTurboDir
	 */
	public static void setPathes(File tempTurboDir) {
		// Each path ends with a separator, so callers can append a file name directly. For
		// example, "/opt/tm" gives "/opt/tm/basen/".
		setStdBasis(      tempTurboDir + File.separator + "basen" + File.separator);
		setjBasis(        tempTurboDir + File.separator + "jbasen" + File.separator);
		setcBasis(        tempTurboDir + File.separator + "cbasen" + File.separator);		
	}


	/**
	 * A directory is stored as its absolute path and a file as its parent. A path that does not
	 * exist leaves the old value unchanged. A null argument makes File throw NullPointerException,
	 * which is caught and only logged.
	 */
	public static void setProjectDirectory(String workingDirectory) {
		try {
			File file = new File(workingDirectory);
			if (file.exists()) {
				if (file.isDirectory()) {
					defProjectDirectory = file.getAbsolutePath();
				} else if (file.isFile()) {
					defProjectDirectory = file.getParent();
				}
			}
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public static String getOpenDirectory() {
		return openDirectory;
	}

	public static int getEnergyConvergence() {
		return energyConvergence;
	}       

	public static int getGradientNorm() {
		return gradientNorm;
	}       

	public static int getNoOfCycles() {
		return noOfCycles;
	}      

	public static void setGradientNorm(int gradientNorm) { 
		TmoleXRessources.gradientNorm = gradientNorm;
	}

	public static void setEnergyConvergence(int energyConvergence) {           
		TmoleXRessources.energyConvergence = energyConvergence;
	}  

	public static void setNoOfCycles(int noOfCycles) {          
		TmoleXRessources.noOfCycles = noOfCycles;
	}  

	public static int getMaxMemory() {
		return maxMemory;
	}

	public static String getProjectDirectory() { 
		return defProjectDirectory;
	}

	/**
	 * Same rules as setProjectDirectory, but the value stored is the save directory returned by
	 * getWorkingDirectoryPath.
	 */
	public static void setWorkingDirectoryPath(String workingDirectory){
		try{
			File file = new File(workingDirectory);
			if (file.exists()){
				if (file.isDirectory())  saveDirectory = file.getAbsolutePath();
				else if (file.isFile()) saveDirectory = file.getParent();}
		}
		catch(Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public static String getWorkingDirectoryPath()        { return saveDirectory;     }

	/**
	 * Switches off the warning and turns on five of the save flags. The gradient and energy flags
	 * keep their current values.
	 */
	public static void setSaveOptionsForRun(){
		setWarnBeforeSave(false);
		setSaveControl(true);
		setSaveCoord(true);
		setSaveBasis(true);
		setSaveMOS(true);
		setSaveAuxBasis(true);
	}

	/**
	 * Same rules as setProjectDirectory: a file is stored as its parent, and a nonexistent path
	 * changes nothing.
	 */
	public static void setOpenDirectory   (String workingDirectory){
		try{File file = new File(workingDirectory);
		if (file.exists()){
			if (file.isDirectory()) openDirectory = file.getAbsolutePath();
			else if (file.isFile()) openDirectory = file.getParent();
		}
		}
		catch(Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public static void setMaxMemory(int maxMemory) {                 
		TmoleXRessources.maxMemory = maxMemory;
	}

	public static String getActProjectDirectory() {        
		return actProjectDirectory;    
	}

	/**
	 * The same directory-or-parent rule, applied to the active project directory, which is kept
	 * separate from the default one.
	 */
	public static void setActProjectDirectory(String workingDirectory){
		try{
			File file = new File(workingDirectory);
			if (file.exists()){
				if (file.isDirectory()) actProjectDirectory = file.getAbsolutePath();
				else if (file.isFile()) actProjectDirectory = file.getParent();}
		}
		catch(Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}


	public static String getTmoleXExecutableDirectory() {
		return jadeDirectory;
	}


	/**
	 * Only the installation directory is updated here, not the TmoleX path that readRessources
	 * also sets. A non-empty value makes the next readRessources call skip detection and use
	 * COSMOthermX error handling.
	 */
	public static void setTmoleXExecutableDirectory(String directoryOfTmoleXExecutable) {	
		jadeDirectory = directoryOfTmoleXExecutable;
		setTmolexInstallDir(new File(jadeDirectory).getParent());
	}


	public static String getLevelAtIndex(int index) {
		// An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
		return LEVELS[index];
	}

	/**
	 * Returns the shared array itself, so writing into it changes the labels for every caller.
	 */
	public static String[] getLEVELS() {
		return LEVELS;
	}

	public static String[] getStrJobtemplatesDirs() {
		// The order is default, COSMOtherm, then user templates. Before readRessources has run,
		// all three are empty strings.
		return new String[] {getStrDefJobtemplatesDir(), getStrDefCOSMOthermJobtemplatesDir(), getStrUserJobtemplatesDir()};
	}

}
