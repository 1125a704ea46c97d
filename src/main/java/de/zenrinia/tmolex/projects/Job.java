/*
 * Models one quantum-chemistry calculation that runs in its own working directory. From the job
 * type it picks a chain of up to four programs, starts each one as a child process, and moves the
 * chain forward each time an output event reaches fileChanged. The control data is read from and
 * written to the control file in that directory, and the job type holds a reference to the same
 * object. Progress is kept in the two, three and four flags, which startDouble and fileChanged set
 * and clear, and in the start and stop times, from which getStatus works out the state. After a
 * run the job can rebuild its state from the files alone, read energies and dipoles, write a
 * gas-phase geometry file and delete scratch files, and static helpers copy orbital files and
 * control data into a new job directory.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.XYZReader;
import de.zenrinia.cosmobasics.io.XYZWriter;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.Vector3D;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.cosmobuild.concrete.Vibration;
import de.zenrinia.cosmobuild.io.VibrationReader;
import de.zenrinia.tmolex.ORio.ControlWriter;
import de.zenrinia.tmolex.ORio.DipoleMomentReader;
import de.zenrinia.tmolex.ORio.EnergyReader;
import de.zenrinia.tmolex.ORio.IndexList;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.LocalRunnable;

/**
 * Serializable, with many transient fields. After deserialization those fields hold Java defaults
 * (null, false, 0) rather than their initializers, so lists such as panelVisit are created on
 * demand and initAfterSave rebuilds the run watchers.
 */
public class Job extends CbJob implements OutListener, Serializable {

    /**
     * Method, level and run options; it holds a reference to the same ControlData as controldata,
     * and setControlData keeps the two in step.
     */
    protected JobType jobType;
    
    /**
     * two means the first program of a chain has started and exe2 is still to come; fileChanged
     * clears it and calls startDouble. reset sets firstRun and firstTime to true, and startDouble
     * clears them on the first launch and on the first traloop pass.
     */
    protected boolean two, firstRun, firstTime, bGradient;

    protected boolean writeError = false;

    /**
     * Set by startDouble on the first launch when exe3 exists. fileChanged then clears it and
     * starts exe3.
     */
    protected boolean three = false;

    /**
     * Set by fileChanged at the moment exe3 starts, if exe4 exists. The next callback clears it
     * and starts exe4.
     */
    protected boolean four = false;

    protected boolean locatedOutOfProject = false;

    /**
     * Space available for the traloop loop in startDouble. It is compared with the storage
     * requirement read from the output, and the message shown when it is too small gives that
     * requirement in MB.
     */
    protected double discSpace;

    /**
     * Starting traloop value. setExecutables copies it into intTraloop for NMR at level MP2, and
     * startDouble raises intTraloop from there until the requirement fits or traloop + 10 is
     * passed.
     */
    protected int traloop = 0;

    protected int intTraloop = 0;

    /**
     * Argument string for the geometry driver, split on spaces in startSingle. When it is null,
     * startSingle builds it from the job type's cycle, energy and gradient settings, and reset
     * clears it again.
     */
    protected String parameter;

    /**
     * Argument string for NumForce. startSingle splits and trims it the same way as parameter, so
     * it must not be null when a NumForce step starts.
     */
    protected String numforceParameter;

    /**
     * Name, relative to the working directory, of the output file of the step that is running.
     * Output watching, convergence checks and energy reading all use it, and startSingle resets it
     * at each launch.
     */
    protected String strOut;

    /**
     * Programs of the chain in run order. exe2 to exe4 stay null when the chain is shorter;
     * setExecutables fills them and reset clears them.
     */
    protected String exe, exe2, exe3, exe4;

    protected boolean mosConverged, geometryConverged;

    /**
     * When true, fileChanged deletes scratch files after the last step and before JOB_FINISHED.
     */
    protected boolean deleteFiles = true;

    /**
     * initAfterSave reattaches or restarts the job only while this is null.
     */
    protected MultipleJob scanjob;

    protected boolean isRestart = false;

    private transient ViewerPropertyList viewerPropertyList;
    
    /**
     * Names of UI panels the user has opened. It is transient, so it is null after deserialization
     * and addPanelWasVisited creates it again.
     */
    private transient ArrayList<String> panelVisit;

    private transient String actualPanel;

    private transient String actualTab;

    private transient boolean defaults = false;
    
    /**
     * Holds the last value computed by getStatus, which recomputes it from scratch on every call.
     */
    private transient int jobStatus;

    private transient ScanMovie scanMovie;

    /**
     * Parsed control file, shared with jobType. It is transient and rebuilt from the directory by
     * the read methods.
     */
    protected transient ControlData controldata;

    /**
     * Before a PROPERTY_PLOT_ORBITALS or PROPERTY_DOS step replaces strOut, startSingle copies the
     * previous output name here.
     */
    protected String strEnergyOut;

    /**
     * Cached energy text and value. An empty string, 0 or NaN counts as not read yet, so the
     * getters read again.
     */
    protected transient String strEnergy;

    protected transient double energy;

    /**
     * Cached dipole data. A moment of 0 or NaN, or null coordinates, makes the getters read the
     * files again.
     */
    protected transient double dipoleMoment;

    protected transient Vector3D dipoleVectorCoords;

    /**
     * Control writer that setExecutables creates for NMR at level MP2 and for ISOCAVITY.
     * startDouble uses it to rewrite the control file between the two steps of those chains.
     */
    protected transient ControlWriter cw;

    /**
     * Timer for the error-check task of non-geometry runs. fileChanged cancels it together with
     * the other two timers.
     */
    protected transient Timer timerthread2;

    /**
     * When set, setExecutables appends _huge to exe and exe2 once all other choices are made.
     */
    protected transient boolean huge;

    /**
     * Set by resetForContinue, so a continued run can be told apart from a first run.
     */
    protected transient boolean restarted = false;

    protected transient boolean killAndDelete = false;

    protected transient boolean inFireJobChangeAction = false;

    protected transient boolean startable = true;

    /**
     * Matches an optionally signed number with optional decimals and exponent, such as -76.0267,
     * 12 or 1.5E-03. Bare integers match too, which getEnergyValue has to step over.
     */
    private static final transient Pattern pNumber = Pattern.compile("-?\\d+\\.?\\d*E?\\+?-?\\d*");

    private static final long serialVersionUID = 31L;

    private static boolean hasPerl = false;

    /**
     * File names of the orbital files, taken from the resource bundle. checkMos looks for either
     * one in the working directory.
     */
    private static final String MOS = TmoleX.resBTmoleX.getString("FN_MOS");

    private static final String ALPHA = TmoleX.resBTmoleX.getString("FN_ALPHA");

    /**
     * Used with find, so it matches job. followed by digits anywhere in a name. job.3 matches and
     * job.last doesn't.
     */
    private static final Pattern pJobNumber = Pattern.compile("job\\.\\d+");

    /**
     * startJob refuses local runs while binariesDetected is false, unless the job is an
     * ExternalJob.
     */
    public static transient boolean binariesDetected, mpiBinariesDetected;

    public static final double DEFAULT_CORE = 500;

    /**
     * Temporary job with an empty job type and default control data.
     */
    public Job() {
        this(true);
    }

    public Job(boolean isTemporarily) {
        this(isTemporarily, false);
    }

    /**
     * isEmptyDefaultJob is passed to ControlData. The job type gets the same ControlData object,
     * so both see later edits to it.
     */
    public Job(boolean isTemporarily, boolean isEmptyDefaultJob) {
        jobType = new JobType();
        this.isTemporarily = isTemporarily;
        panelVisit = new ArrayList<String>();
        actualPanel = "";
        actualTab = "";
        controldata = new ControlData(isEmptyDefaultJob);
        jobType.setControlData(controldata);
        projectListener = new ArrayList<>();
    }

    @Override
	public Job getSimpleCopy() {
        Job copiedJob = new Job();
        copySimpleSettingsTo(copiedJob);
        copiedJob.getControlData().copyToMolecule(controldata.getMolecule().clone());
        return copiedJob;
    }
    

    @Override
    public void copySimpleSettingsTo(CbJob copiedJob){
        super.copySimpleSettingsTo(copiedJob);
        // Throws ClassCastException when the target isn't a Job.
        Job acopiedJob = (Job)copiedJob;
        copiedJob.setJobID(getJobID());
        acopiedJob.two = two;
        acopiedJob.bGradient = bGradient;
        acopiedJob.writeError = writeError;
        acopiedJob.three = three;
        acopiedJob.four = four;
        acopiedJob.locatedOutOfProject = locatedOutOfProject;
        acopiedJob.discSpace = discSpace;
        acopiedJob.traloop = traloop;
        acopiedJob.intTraloop = intTraloop;
        // The strings are shared as they are immutable; a null field stays null in the copy.
        acopiedJob.parameter = parameter;
        acopiedJob.numforceParameter = numforceParameter;
        acopiedJob.strOut = strOut;
        acopiedJob.exe = exe;
        acopiedJob.exe2 = exe2;
        acopiedJob.exe3 = exe3;
        acopiedJob.exe4 = exe4;
        acopiedJob.mosConverged = mosConverged;
        acopiedJob.geometryConverged = geometryConverged;
        acopiedJob.deleteFiles = deleteFiles;
    }
    
    /**
     * Both overloads reread through refreshJob, which always works on the job's own working
     * directory.
     */
    public void readAllSettings(File newJobDirectory) {
        readAllSettings(newJobDirectory, false);
    }
    public void readAllSettings(File newJobDirectory, boolean silently) {
        refreshJob();
    }

    /**
     * Sets both the File and its path string, because other methods read one or the other.
     */
    public Job(File workingDirectory) {
        this();
        setWorkingDirectory(workingDirectory);
        setWorkingDirectoryPath(workingDirectory.getPath());
    }

    public boolean isStartable() {
        return startable;
    }

    public void setStartable(boolean startable) {
        this.startable = startable;
    }

    /**
     * Starts one program of the chain as a child process in the working directory. It picks the
     * install subdirectory and output file name from the job type, adds the platform suffix and
     * deletes old output. It then builds the arguments and environment, starts the process and
     * starts the timers that watch it. A killed job starts nothing, and start errors are only
     * logged, so process keeps its previous value.
     */
    public void startSingle(String executable) {
        // Only the first launch sets the start time. Later steps of the chain keep it, so the
        // recorded run covers the whole chain.
        if (getStartTime() == 0)
            setStartTime(System.currentTimeMillis());
        if (!killed) {
            String execString;
            // Geometry runs, Fukui and semi-empirical turpac run from the scripts directory.
            // NumForce also runs from there, and every other program from the binary directory.
            if (!jobType.isGeo() && jobType.getMethod() != JobType.PROPERTY_FUKUI && !(jobType.getLevel() == JobType.SEMI_EMP && executable.equals("turpac"))) {
                if (jobType.getMethod() == JobType.FREQ_NUMERICALLY && executable.equals("NumForce")) {
                    execString = TmoleXRessources.getTurbodir() + File.separator + "scripts" + File.separator;
                    strOut = executable + ".out";
                } else {
                    // An earlier output name survives in strEnergyOut before the plot or DOS step
                    // overwrites strOut.
                    if ((jobType.getMethod() == JobType.PROPERTY_PLOT_ORBITALS || jobType.getMethod() == JobType.PROPERTY_DOS) && strOut != null) {
                        strEnergyOut = strOut;
                    }
                    // Uses the _smp binary directory when more than one CPU is set, unless both
                    // cosmo and cosmo_isorad are active; a missing cosmo field counts as inactive.
                    // Example: 4 CPUs with cosmo off gives bin/<sysname>_smp. The same test
                    // chooses .bat below and sets PARA_ARCH and PARNODES.
                    if (getNoOfCPU() > 1 && (getControlData().getControlField("cosmo") == null || !getControlData().getControlField("cosmo").isActive() || !getControlData().getControlField("cosmo_isorad").isActive())) {
                        execString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + TmoleXRessources.getSysName() + "_smp" + File.separator;
                    } else {
                        execString = TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + TmoleXRessources.getSysName() + File.separator;
                    }
                    // True when the program being started is the last of the chain. That is the
                    // case when exe3 is set and three is already cleared, when only exe2 is set
                    // and two is already cleared, or when neither exists. Only that final DOS step
                    // writes <program>-proper.out; earlier steps write <program>.out.
                    if (jobType.getMethod() == JobType.PROPERTY_DOS && (((exe3 != null && !three) || (exe3 == null && exe2 != null && !two) || (exe2 == null && exe3 == null)))) {
                        strOut = executable + "-proper.out";
                    } else {
                        strOut = executable + ".out";
                    }
                }
            } else {
                execString = TmoleXRessources.getTurbodir() + File.separator + "scripts" + File.separator;
                // Semi-empirical turpac writes turpac.out and Fukui writes fukui.out. Any other
                // run reaching this branch, such as a geometry run, writes job.last.
                if (!jobType.isGeo() && jobType.getLevel() == JobType.SEMI_EMP && executable.equals("turpac"))
                	strOut = "turpac.out";
                else if (jobType.getMethod() == JobType.PROPERTY_FUKUI) 
                    strOut = "fukui.out";                
                else 
                	strOut = "job.last";
            }
            // Example with / as separator: <TURBODIR>/bin/<sysname>/ridft, run without a suffix.
            execString += executable; 

            // Where the file separator isn't /, programs get .exe, or .bat for parallel
            // non-geometry runs under the cosmo test above, and the whole path is put in quotes.
            // On every platform a Woelfling run first drops its scan movie.
            if (!System.getProperty("file.separator").equals("/")) {
                if (jobType.getMethod() == JobType.WOELFLING) {
                    execString = "\"" + execString + ".exe" + "\"";
                    setScanMovie(null);
                } else {
                    if (!jobType.isGeo()) {
                        if (getNoOfCPU() > 1 && (getControlData().getControlField("cosmo") == null || !getControlData().getControlField("cosmo").isActive() || !getControlData().getControlField("cosmo_isorad").isActive()))
                            execString = "\"" + execString + ".bat" + "\"";
                        else execString = "\"" + execString + ".exe" + "\"";
                    } else {
                        execString = "\"" + execString + ".exe" + "\"";
                    }
                }
            } else {
                if (jobType.getMethod() == JobType.WOELFLING) setScanMovie(null);
            }
            try {
                // The old output file is deleted before the start, so the watchers and convergence
                // checks read only text from this run.
                File outFile = new File(workingDirectoryPath + File.separator + strOut);
                if (outFile.exists()) outFile.delete();
                outFile = new File(workingDirectoryPath + File.separator + strOut);
                // By operator precedence this reads (not exe2, exe3 or exe4) or two. JOB_START
                // therefore fires for the first program and for any launch made while two is set.
                // Example: for the chain dscf then ricc2 it fires on dscf only, because
                // fileChanged clears two before startDouble starts ricc2.
                if (!executable.equals(exe2) && !executable.equals(exe3) && !executable.equals(exe4) || two) {
                    try {
                        fireProjectEvent(this, CbProjectEvent.JOB_START);
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
                ProcessBuilder pb;

                if (jobType.isGeo()) {                    
                    // Parameters are split on runs of spaces, and empty pieces such as the one a
                    // leading space produces are dropped. " -c 20" becomes [execString, -c, 20].
                    // Method 30 gets no arguments. A job opened from a control file has no
                    // parameter yet; it gets one from its job type's geometry settings.
                    if (parameter == null) parameter = jobType.createParameter(jobType.getParamGeoCycles(), jobType.getParamGeoEnergy(), jobType.getParamGeoGradient());
                    String[] params = parameter.split(" +");
                    List<String> myParams = new ArrayList<String>();
                    myParams.add(execString);
                    if (jobType.getMethod() != JobType.WOELFLING) {
                        for (int i = 0; i < params.length; i++) {
                            if (!"".equals(params[i].trim())) {
                                params[i] = params[i].trim();
                                myParams.add(params[i]);
                            }
                        }
                    }
                    pb = new ProcessBuilder(myParams);
                } else if (jobType.getMethod() == JobType.FREQ_NUMERICALLY && executable.equals("NumForce")) {
                    // NumForce gets its own argument string, split on spaces with empty pieces
                    // dropped, after the script path.
                    String[] params = numforceParameter.split(" +");
                    List<String> myParams = new ArrayList<String>();
                    myParams.add(execString);
                    if (jobType.getMethod() != JobType.WOELFLING) {
                        for (int i = 0; i < params.length; i++) {
                            if (!"".equals(params[i].trim())) {
                                params[i] = params[i].trim();
                                myParams.add(params[i]);
                            }
                        }
                    }
                    pb = new ProcessBuilder(myParams);
                } else {
                    // write_plv first writes the orbital list into the control file, then runs
                    // with -proper, adding -fanal at level CC2, ADC2 or MP2.
                    if (jobType.getMethod() == JobType.PROPERTY_PLOT_ORBITALS && executable.equals("write_plv")) {
                        writePlotOrbitals();
                        List<String> myParams = new ArrayList<String>();
                        myParams.add(execString);
                        myParams.add("-proper");
                        if (jobType.getLevel() == JobType.CC2 || jobType.getLevel() == JobType.ADC2 || jobType.getLevel() == JobType.MP2)
                            myParams.add("-fanal");
                        pb = new ProcessBuilder(myParams);
                    } else if ((jobType.getMethod() == JobType.PROPERTY_DOS) && (((exe3 != null && !three) || (exe3 == null && exe2 != null && !two) || (exe2 == null && exe3 == null)))) {
                        if (!executable.equals("riper")) writeDosPlotOrbitals();
                        List<String> myParams = new ArrayList<String>();
                        myParams.add(execString);
                        if (!(jobType.getLevel() == JobType.CC2 || jobType.getLevel() == JobType.ADC2 || jobType.getLevel() == JobType.MP2))
                        	myParams.add("-proper");
                        pb = new ProcessBuilder(myParams);
                    } else if (jobType.getMethod() == JobType.PROPERTY_FUKUI) {                    	
                    	List<String> myParams = new ArrayList<String>();
                    	myParams.add(execString);
                    	jobType.createParamsForFukui(myParams);
                        pb = new ProcessBuilder(myParams);
                    }else
                        pb = new ProcessBuilder(execString);
                }

                // The child inherits this JVM's environment, changed only by the entries below.
                Map<String, String> envspec = pb.environment();
                envspec.put("TURBODIR", TmoleXRessources.getTurbodir());

                if (!System.getProperty("file.separator").equals("/")) {
                    envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
                    // For Woelfling, numerical frequencies, Fukui and semi-empirical runs, the
                    // winnt binary directory goes in front of the inherited Path and the scripts
                    // directory after it. The Linux branch below does the same with PATH and ':'
                    // separators.
                    if ((jobType.getMethod() == JobType.WOELFLING) || (jobType.getMethod() == JobType.FREQ_NUMERICALLY) || (jobType.getMethod() == JobType.PROPERTY_FUKUI) || (jobType.getLevel() == JobType.SEMI_EMP)) {
                        envspec.put("Path", TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + "winnt;"+envspec.get("Path") + ";" + TmoleXRessources.getTurbodir()+ File.separator + "scripts" + ";");
                    }
                } else {
                    if (jobType.getMethod() == JobType.WOELFLING || jobType.getMethod() == JobType.FREQ_NUMERICALLY || jobType.getMethod() == JobType.PROPERTY_FUKUI || (jobType.getLevel() == JobType.SEMI_EMP))
                        envspec.put("PATH", TmoleXRessources.getTurbodir() + File.separator + "bin" + File.separator + TmoleXRessources.getSysName() + ":" + envspec.get("PATH") + ":" + TmoleXRessources.getTurbodir() +File.separator+ "scripts" + ":");
                }

                envspec.put("PERL_BADLANG", "0");

                // Parallel runs get PARA_ARCH=SMP and PARNODES set to the CPU count, under the
                // same cosmo test that chose the _smp directory.
                if (getNoOfCPU() > 1 && (getControlData().getControlField("cosmo") == null || !getControlData().getControlField("cosmo").isActive() || !getControlData().getControlField("cosmo_isorad").isActive())) {
                    envspec.put("PARA_ARCH", "SMP");
                    envspec.put("PARNODES", String.valueOf(getNoOfCPU()));
                }

                Iterator<String> iter = envspec.keySet().iterator();
                StringBuilder builder = new StringBuilder();
                while (iter.hasNext()) {
                    String key = iter.next();
                    builder.append("Key: " + key + " value: " + envspec.get(key) + System.getProperty("line.separator"));
                }
                
                // The process runs in the working directory, so output files such as strOut are
                // written there.
                pb.directory(workingDirectory);
                process = pb.start();
                // alsoWriter is true here because a live process exists whose output or errors can
                // be copied. initAfterSave passes false when it only reattaches watchers to a run
                // started earlier.
                setReadOutputThreads(executable, true);
                  
            } catch (IOException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Runs a chain whose second program is exe2. On the first call it starts exe1 and sets two, so
     * fileChanged calls back here. Later calls prepare the control file when needed and start
     * exe2. It can also skip exe1 when its results already exist.
     */
    protected void startDouble(String exe1, String exe2) {
        boolean ok = false;
        if (firstRun) {
            if (getJobType().getMethod() == JobType.ISOCAVITY) {
                two = true;
                startSingle(exe1);
                firstRun = false;
            } else {
                if (exe3 != null)
                    three = true;
                try {
                    // Checks whether converged orbitals already exist in the working directory,
                    // using the scfconv criterion. An IOException leaves ok false, so exe1 runs.
                    ok = getControlData().getMolecule().getMOList().checkConvMos(true, getWorkingDirectory(), getControlData().getControlField("uhf").isActive(), getControlData().getControlField("scfconv").getContent().trim(), getControlData().getControlField("soghf").isActive());
                } catch (IOException e) {

                }
                // The test holds only when the orbitals are converged and the job is NMR at level
                // MP2. In that case firstRun is cleared and the recursive call goes straight to
                // starting exe2. In every other case exe1 runs first, and two brings fileChanged
                // back here afterwards.
                if (ok && (!ok || getJobType().getMethod() == JobType.NMR && getJobType().getLevel() == JobType.MP2) && getJobType().getMethod() != JobType.FREQ && getJobType().getMethod() != JobType.FREQ_NUMERICALLY) {
                    firstRun = false;
                    startDouble(exe, exe2);
                } else {
                    two = true;
                    startSingle(exe1);
                    firstRun = false;
                }
            }
        } else {
            // intTraloop is above 0 only for NMR at level MP2 or when set from outside. On the
            // first pass two is just set, so the output of the exe2 run started below is examined
            // on the next call.
            if (intTraloop > 0) {
                if (!firstTime) {
                    // Raise traloop and rerun while the reported disk requirement exceeds the available space
                    try {
                        // Reads the output of the run that just ended and takes the first number
                        // after the storage-requirement phrase as the requirement.
                        ORFileString orf = new ORFileString(new File(getWorkingDirectory() + File.separator + strOut));
                        int i0 = orf.getFileString().indexOf("resulting maximum disk storage requirement");
                        if (i0 != -1) {
                            Pattern p = Pattern.compile("\\d+.?\\d*");
                            Matcher m = p.matcher(orf.getFileString());
                            if (m.find(i0)) {
                                double actSize = Double.parseDouble(orf.getFileString().substring(m.start(), m.end()));
                                // With enough space, statistics is deactivated in the control data
                                // and exe2 starts with two still false, so the chain moves on.
                                // Otherwise traloop goes up by one, statistics is set to mpshift,
                                // the file is rewritten and two is set to repeat this check. Once
                                // intTraloop passes traloop + 10, a message appears and nothing
                                // starts, and no finish event is fired. Example: traloop 1, 500
                                // available and 800 required tries 2, 3 and onward up to 12.
                                if (discSpace >= actSize) {
                                    getControlData().getControlField("statistics").setActive(false);
                                } else if (intTraloop > traloop + 10) {
                                    JOptionPane.showMessageDialog(null, "Available disk space too small, at least " + actSize + " MB are needed");
                                    return;
                                } else {
                                    intTraloop++;
                                    getControlData().getControlField("traloop").setContent(String.valueOf(intTraloop));
                                    getControlData().getControlField("statistics").setContent("mpshift");
                                    getControlData().getControlField("statistics").setActive(true);
                                    // Warnings are switched off so the rewrite doesn't prompt the
                                    // user.
                                    TmoleXRessources.setWarnBeforeSave(false);
                                    cw.writeControl(new File(getWorkingDirectory() + File.separator + TmoleXRessources.getControlFileName()), "", controldata);
                                    TmoleXRessources.setWarnBeforeSave(true);
                                    two = true;
                                }
                            }
                        }
                    } catch (HeadlessException | IOException | NumberFormatException e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage());
                    }

                } else {
                    two = true;
                    firstTime = false;
                }
            } else if (getJobType().getMethod() == JobType.ISOCAVITY) {
                getControlData().getControlField("cosmo_isodens").setActive(true);
                getControlData().getControlField("cosmo").setSubOption("no_oc", "");
                getControlData().getControlField("cosmo").setActive(true);
                TmoleXRessources.setWarnBeforeSave(false);
                cw.writeControl(new File(getWorkingDirectory() + File.separator + TmoleXRessources.getControlFileName()), "", getControlData());
                TmoleXRessources.setWarnBeforeSave(true);
                if (new File(getWorkingDirectory() + File.separator + getControlData().getControlField("cosmo_out").getFileName()).exists())
                    new File(getWorkingDirectory() + File.separator + getControlData().getControlField("cosmo_out").getFileName()).delete();
            }
            // Reached on every later call except when the disk check gives up.
            startSingle(exe2);
        }
    }

    @Override
    public void fileChanged(OutEvent oe) {
        if (timerthread != null) {
            timerthread.cancel();
            timerthread.purge();
        }
        if (timerthread1 != null) {
            timerthread1.cancel();
            timerthread1.purge();
        }
        if (timerthread2 != null) {
            timerthread2.cancel();
            timerthread2.purge();
        }

        boolean ready = true;

        if (!killed) {
            if (controldata == null) {
                controldata = new ControlData();
            }
            try {
                // The molecule's charge is taken before the reread and set back afterwards, so the
                // value held in memory is kept rather than the one in the file.
                float charge = controldata.getMolecule().getCharge();
                controldata.readControl(new File(getWorkingDirectory() + File.separator + "control"), false, true);
                controldata.getMolecule().setCharge(charge);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
            // Woelfling runs skip both the chain logic and the convergence check here. For other
            // non-geometry runs, orbital convergence is recorded after each step. The first
            // pending flag among two, three and four then chooses the next program, and ready
            // stays true only when none is pending.
            if (jobType.getMethod() != JobType.WOELFLING) {
                if (!jobType.isGeo()) {
                    mosConverged = checkSPConvergence();
                    if (two) {
                        ready = false;
                        two = false;
                        startDouble(exe, exe2);
                    } else if (three) {
                        ready = false;
                        three = false;
                        // exe4 is armed only when exe3 starts. A four-step chain such as a Raman
                        // run therefore goes exe, aoforce, egrad, intense over successive
                        // callbacks.
                        startSingle(exe3);
                        if (exe4 != null) {
                            four = true;
                        }
                    } else if (four) {
                        ready = false;
                        four = false;
                        startSingle(exe4);
                    }
                } else {
                    setMosConverged(checkSPConvergence());
                }
            }

            if (ready) {
                setStopTime(System.currentTimeMillis());
                // The finishing steps run in this order: gas-phase file, NumForce result copy,
                // ground-state density rename, scratch deletion, JOB_FINISHED, then the coordinate
                // update.
                if (getJobType().isWriteGasphaseGeometry()) {
                    writeGasphaseGeometry();
                }

                // NumForce leaves aoforce.out in its numforce subdirectory. Unless the run
                // crashed, the file is copied up so readers of the working directory find it.
                if (getJobType().getMethod() == JobType.FREQ_NUMERICALLY && getStatus() != LocalRunnable.RUNCRASH) {
                    if (new File(getWorkingDirectoryPath() + File.separator + "numforce" + File.separator + "aoforce.out").exists()) {
                        try {
                            JHelper.copyFile(new File(getWorkingDirectoryPath() + File.separator + "numforce" + File.separator + "aoforce.out"), new File(getWorkingDirectoryPath() + File.separator + "aoforce.out"));
                        } catch (IOException ioe) {
                            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                        }
                    }
                }
                // For CC2 or ADC2 excited-state gradients and geometry runs, the first file whose
                // name contains gsdn and ends in -total.cao is renamed to gsdens, or copied if the
                // rename fails. This has to happen before deleteScratchFiles, which deletes .cao
                // files but keeps names containing gsdens.
                if ((getJobType().getMethod() == JobType.EX_STATE_GD || getJobType().isGeo()) && (getJobType().getLevel() == JobType.CC2 || getJobType().getLevel() == JobType.ADC2)) {
                    String fileName = null;
                    if (getWorkingDirectory() != null) {
                        String[] filenames = getWorkingDirectory().list();
                        for (int i = 0; i < filenames.length; i++) {
                            if (filenames[i].indexOf("gsdn") != -1) {
                                if (filenames[i].endsWith("-total.cao")) {
                                    fileName = filenames[i];
                                    break;
                                }
                            }
                        }
                    }

                    if (fileName != null) {
                        boolean ok;
                        try {
                            ok = (new File(getWorkingDirectory().getAbsolutePath() + File.separator + fileName).renameTo(new File(getWorkingDirectory().getAbsolutePath() + File.separator + "gsdens")));
                        } catch (SecurityException ioe) {
                            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                            ok = false;
                        }
                        if (!ok) {
                            try {
                                JHelper.copyFile(new File(getWorkingDirectory().getAbsolutePath() + File.separator + fileName), new File(getWorkingDirectory().getAbsolutePath() + File.separator + "gsdens"));
                            } catch (IOException ioe) {
                                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                            }
                        }
                    }
                }

                // Scratch deletion comes before JOB_FINISHED, so listeners see the cleaned
                // directory.
                if (deleteFiles)
                    deleteScratchFiles();
                fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
                // XTBJob instances skip the coordinate update from the rerun.
                if (!(this instanceof XTBJob))
                    controldata.getMolecule().coordsAfterRun(this);
            }
        } else {
            // Kill path: the control file is reread with the same charge handling, and the stop
            // time is set equal to the start time.
            if (controldata == null) {
                setControlData(new ControlData());
            }
            try {
                float charge = controldata.getMolecule().getCharge();
                controldata.readControl(new File(workingDirectory + File.separator + "control"), false, true);
                controldata.getMolecule().setCharge(charge);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
            setStopTime(getStartTime());
            fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
        }
    }

    /**
     * Semi-empirical runs are judged by text in the current output file: GFN1 or GFN2 functionals
     * need "convergence criteria satisfied", all others "SCF FIELD WAS ACHIEVED". Other levels let
     * the orbital list check the orbital files in the working directory. A null output name or a
     * read error gives false.
     */
    public boolean checkSPConvergence() {
        boolean spConvergence = false;
        if (getJobType().getLevel() != JobType.SEMI_EMP) {
            try {
                spConvergence = getControlData().getMolecule().getMOList().checkConvMos(true, getWorkingDirectory(), getControlData().getControlField("uhf").isActive(), getControlData().getControlField("soghf").isActive());
            } catch (IOException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            }
        } else {
            if (getStrOut() != null) {
                try {
                    ORFileString fileString = new ORFileString(new File(getWorkingDirectory() + File.separator + getStrOut()));
                    if (getJobType().getSemiEmpFunctional().equals(TmoleX.resBTmoleX.getString("DEF_FUNCTIONAL_GFN2")) || getJobType().getSemiEmpFunctional().equals(TmoleX.resBTmoleX.getString("DEF_FUNCTIONAL_GFN1"))) {
                        if (fileString.getFileString().contains("convergence criteria satisfied")){
                            spConvergence = true;
                        }
                    } else {
                        if (fileString.getFileString().contains("SCF FIELD WAS ACHIEVED")){
                            spConvergence = true;
                        }
                    }
                } catch (IOException ioe) {
                    CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                }
            }
        }
        return spConvergence;
    }

    /**
     * Writes the orbitals to plot into the pointval field and saves the control file. With no HOMO
     * or LUMO selection it takes the HOMO count and the orbital after it. Otherwise it takes the
     * selected number of orbitals above and below, kept between 1 and the MO count. Example: HOMO
     * count 5, 10 MOs, LUMO selection 1 and HOMO selection 2 give 6, 7, 5, 4, 3.
     */
    public void writePlotOrbitals() {
        getControlData().getMolecule().getMOList().getCntHOMOentries();
        ArrayList myNo = new ArrayList();
        if (getJobType().getSelectedOrbitalHomo() == 0 && getJobType().getSelectedOrbitalLumo() == 0) {
            myNo.add(Integer.valueOf(getControlData().getMolecule().getMOList().getCntHOMOentries()));
            myNo.add(Integer.valueOf(getControlData().getMolecule().getMOList().getCntHOMOentries() + 1));
        } else {
            for (int i = 0; i < getJobType().getSelectedOrbitalLumo() + 1; i++)
                if (getControlData().getMolecule().getMOList().getCntHOMOentries() + i + 1 < getControlData().getMolecule().getMOList().getNrOfMOs() + 1)
                    myNo.add(Integer.valueOf(getControlData().getMolecule().getMOList().getCntHOMOentries() + i + 1));
            for (int i = 0; i < getJobType().getSelectedOrbitalHomo() + 1; i++)
                if (getControlData().getMolecule().getMOList().getCntHOMOentries() - i > 0)
                    myNo.add(Integer.valueOf(getControlData().getMolecule().getMOList().getCntHOMOentries() - i));
        }

        // An empty selection leaves just " fmt=plv" in the field.
        String strOrbitals = "";
        if (IndexList.getIndexString(myNo).length() > 0)
            strOrbitals = " mo " + IndexList.getIndexString(myNo);

        getControlData().getControlField("pointval").setContent(strOrbitals + " fmt=plv");
        getControlData().getControlField("pointval").setActive(true);
        // The previous warning setting is saved and put back after the silent write.
        boolean bTempWarn = TmoleXRessources.isWarnBeforeSave();
        TmoleXRessources.setWarnBeforeSave(false);
        ControlWriter controlWriter = new ControlWriter(new File(getWorkingDirectoryPath() + File.separator + "control"), false);
        controlWriter.writeControl(new File(getWorkingDirectoryPath() + File.separator + "control"), "", getControlData());
        TmoleXRessources.setWarnBeforeSave(bTempWarn);
    }

    /**
     * Chooses orbitals for a density-of-states run and writes them, with the DOS options, into the
     * pop field of the control file. The lower energy bound is the job type's emin when both
     * points and emin are non-zero. Otherwise it is the eigenvalue at the index from
     * getHomoLumoIndex minus 3. Only orbitals below that index with occupation above 1e-4 and
     * eigenvalue above the bound are listed, as 1-based numbers.
     */
    public void writeDosPlotOrbitals() {
        int ihomo = getControlData().getMolecule().getMOList().getHomoLumoIndex();
        ArrayList myNo = new ArrayList();
        double emin;
        if (getJobType().getDos_points() != 0 && getJobType().getDos_emin() != 0) {
            try {
                emin = getJobType().getDos_emin();
            } catch (NumberFormatException e) {
                emin = getControlData().getMolecule().getMOList().getMo(ihomo).getEigenVal() - 3.;
            }
        } else
            emin = getControlData().getMolecule().getMOList().getMo(ihomo).getEigenVal() - 3.;
        for (int i = 0; i < ihomo; i++) {
            SCFMO scfmo = getControlData().getMolecule().getMOList().getMo(i);
            if (Math.abs(scfmo.getOccupation()) > Math.pow(10.0, -4.0))
                if (scfmo.getEigenVal() > emin)
                    myNo.add(Integer.valueOf(i + 1));
        }
        String strOrbitals = "";
        if (IndexList.getIndexString(myNo).length() > 0)
            strOrbitals = " mo " + IndexList.getIndexString(myNo);

        // Zero means unset for points and width. Both unset gives " dos", both set gives " dos
        // width=w points=p", and one set gives only that one. Example: points 200 and width 0 give
        // "<orbitals> dos points=200".
        if (getJobType().getDos_points() == 0 && getJobType().getDos_width() == 0)
            getControlData().getControlField("pop").setContent(strOrbitals + " dos");
        else if (getJobType().getDos_points() != 0 && getJobType().getDos_width() != 0)
            getControlData().getControlField("pop").setContent(strOrbitals + " dos width=" + getJobType().getDos_width() + " points=" + getJobType().getDos_points());
        else if (getJobType().getDos_points() != 0)
            getControlData().getControlField("pop").setContent(strOrbitals + " dos points=" + getJobType().getDos_points());
        else
            getControlData().getControlField("pop").setContent(strOrbitals + " dos width=" + getJobType().getDos_width());

        boolean bTempWarn = TmoleXRessources.isWarnBeforeSave();
        TmoleXRessources.setWarnBeforeSave(false);
        ControlWriter controlWriter = new ControlWriter(new File(getWorkingDirectoryPath() + File.separator + "control"), false);
        controlWriter.writeControl(new File(getWorkingDirectoryPath() + File.separator + "control"), "", getControlData());
        TmoleXRessources.setWarnBeforeSave(bTempWarn);
    }

    /**
     * Writes the molecule, with energy, method, basis and dispersion in its info string, to an XYZ
     * file ending in .energy in the working directory, creating the file first if needed. I/O
     * errors are only logged.
     */
    public void writeGasphaseGeometry() {
        try {
            File energyFile;
            // The name comes from the title field, or gasphaseGeo when the title is inactive or
            // null. That applies when there is no working directory or CbConfiguration.APPLICATION
            // equals the name tested here; otherwise the file is named after the directory.
            // Example: directory water gives water/water.energy.
            if (getWorkingDirectory() == null || CbConfiguration.APPLICATION.equals("COSMOthermX")) {
                if (getControlData().getControlField("title").isActive() && getControlData().getControlField("title").getContent() != null)
                    energyFile = new File(getWorkingDirectory() + File.separator + getControlData().getControlField("title").getContent() + ".energy");
                else
                    energyFile = new File(getWorkingDirectory() + File.separator + "gasphaseGeo" + ".energy");
            } else
                energyFile = new File(getWorkingDirectory() + File.separator + getWorkingDirectory().getName() + ".energy");
            if (!energyFile.exists())
                energyFile.createNewFile();
            XYZWriter xyzWriter = new XYZWriter(energyFile);
            // Example: ENERGY=<e>;METHOD=<functional>;BASIS=<basis>;Disp=disp3 bj. Only the first
            // active field among disp, disp3 and disp4 is reported, and disp3 gets "bj" when its
            // content contains it.
            String infoString = "ENERGY=" + new EnergyReader(this).getEnergy();
            infoString += ";METHOD=" + jobType.getFunctional();
            infoString += ";BASIS=" + jobType.getBasis();
            if (getControlData().getControlField("disp").isActive())
                infoString += ";Disp=disp";
            else if (getControlData().getControlField("disp3").isActive()){
            	if (getControlData().getControlField("disp3").getContent().contains("bj"))
            		infoString += ";Disp=disp3 bj";
            	else
            		infoString += ";Disp=disp3";
            }else if (getControlData().getControlField("disp4").isActive())
                infoString += ";Disp=disp4";
            xyzWriter.set("infostring", infoString);
            // The extra block is attached only when its trimmed text is longer than one character,
            // which every section from createAddValues is.
            if (createAddValues().trim().length() > 1)
                xyzWriter.set(XYZReader.ADD_VALUES, createAddValues());
            xyzWriter.write(getControlData().getMolecule(), new ProgressListenerDummy());
        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }
    }

    /**
     * Builds $keyword sections from control fields for the XYZ file: $charge, $dipole, $s2, and
     * $vibrations with $zpe, then $end. Charge and s2 take the first number pNumber finds in their
     * field, and fields that are inactive add nothing.
     */
    private String createAddValues() {
        String addValues = "";
        if (getControlData().getControlField("charge").isActive()) {
            addValues += "$charge" + System.getProperty("line.separator");
            Matcher m = pNumber.matcher(getControlData().getControlField("charge").getContent());
            if (m.find())
                addValues += getControlData().getControlField("charge").getContent().substring(m.start(), m.end()) + System.getProperty("line.separator");
        }

        if (getControlData().getControlField("dipole from ridft").isActive() || getControlData().getControlField("dipole from dscf").isActive() || getControlData().getControlField("dipole from ricc2").isActive() || getControlData().getControlField("dipole from egrad").isActive() || getControlData().getControlField("dipole from force").isActive() || getControlData().getControlField("dipole from rirpa").isActive()) {
            String strDipole = "";
            String content = "";

            // Only the first active dipole source is used, in the order ridft, dscf, ricc2, egrad,
            // force, rirpa.
            if (getControlData().getControlField("dipole from ridft").isActive()) {
                content = getControlData().getControlField("dipole from ridft").getContent();
            } else if (getControlData().getControlField("dipole from dscf").isActive()) {
                content = getControlData().getControlField("dipole from dscf").getContent();
            } else if (getControlData().getControlField("dipole from ricc2").isActive()) {
                content = getControlData().getControlField("dipole from ricc2").getContent();
            } else if (getControlData().getControlField("dipole from egrad").isActive()) {
                content = getControlData().getControlField("dipole from egrad").getContent();
            } else if (getControlData().getControlField("dipole from force").isActive()) {
                content = getControlData().getControlField("dipole from force").getContent();
            } else if (getControlData().getControlField("dipole from rirpa").isActive()) {
                content = getControlData().getControlField("dipole from rirpa").getContent();
            }

            // The first three numbers are the vector components, the fourth the total moment in Debye
            Matcher m = pNumber.matcher(content);
            int i = 0;
            // Example: content "0.1 0.2 0.3 2.54176568" yields "$dipole" and then "1.0 0.1 0.2 0.3
            // ". The converted total comes first, followed by the three components.
            while (m.find()) {
                if (i < 3)
                    strDipole += content.substring(m.start(), m.end()) + " ";
                else {
                    try {
                        double debeyeValue = Double.parseDouble(content.substring(m.start(), m.end()));
                        String auString = String.valueOf(debeyeValue / 2.54176568);
                        strDipole = "$dipole" + System.getProperty("line.separator") + auString + " " + strDipole + System.getProperty("line.separator");
                    } catch (NumberFormatException nfe) {
                        CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage());
                    }
                }
                i++;
            }

            addValues += strDipole;
        }

        // s2 is taken from "ssquare from ridft" when that field is active, otherwise from ssquare.
        if (getControlData().getControlField("ssquare from ridft").isActive()) {
            addValues += "$s2" + System.getProperty("line.separator");
            Matcher m = pNumber.matcher(getControlData().getControlField("ssquare from ridft").getContent());
            if (m.find())
                addValues += getControlData().getControlField("ssquare from ridft").getContent().substring(m.start(), m.end()) + System.getProperty("line.separator");
        }

        else if (getControlData().getControlField("ssquare").isActive()) {
            addValues += "$s2" + System.getProperty("line.separator");
            Matcher m = pNumber.matcher(getControlData().getControlField("ssquare").getContent());
            if (m.find())
                addValues += getControlData().getControlField("ssquare").getContent().substring(m.start(), m.end()) + System.getProperty("line.separator");
        }

        // Needs both spectrum and normal modes. If nvibro isn't an integer, or parsing fails, the
        // section ends after its $vibrations header and the error is logged.
        if (getControlData().getControlField("vibrational spectrum").isActive() && getControlData().getControlField("vibrational normal modes").isActive()) {
            addValues += "$vibrations" + System.getProperty("line.separator");

            try {
                VibrationReader vr = new VibrationReader(null);
                Vibration.VibMode[] vibmodes = vr.parseVibrationMode(getControlData().getControlField("vibrational normal modes").getContent(), getControlData().getMolecule().getAtomCount(), Integer.parseInt(getControlData().getControlField("nvibro").getContent()));
                vr.parseSpectrum(vibmodes, getControlData().getControlField("vibrational spectrum").getContent());

                int lineCounter = 0;
                double waves = 0d;
                for (Vibration.VibMode vibmode : vibmodes) {
                    // Zero wave numbers are skipped. Ten values go on each line, separated by
                    // single spaces, and the eleventh starts a new line.
                    if (vibmode.waveno != 0.) {
                        if (lineCounter > 9) {
                            lineCounter = 0;
                            addValues += System.getProperty("line.separator");
                        } else if (lineCounter != 0)
                            addValues += " ";
                        addValues += vibmode.waveno;
                        waves += vibmode.waveno;
                        lineCounter++;
                    }
                }

                addValues += System.getProperty("line.separator");
                addValues += "$zpe" + System.getProperty("line.separator");
                // $zpe is half the sum of the listed wave numbers divided by 219475. Example: 1000
                // and 3000 give 0.5 × 4000 / 219475 ≈ 0.009113.
                addValues += 0.5 * waves / 219475.;
                addValues += System.getProperty("line.separator");
            } catch (IOException | NumberFormatException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        // Every non-empty section adds more than two characters, so $end is appended exactly when
        // something was written.
        if (addValues.length() > 2)
            addValues += "$end";

        return addValues;
    }

    /**
     * Fills exe to exe4 from the job type. It only assigns, so fields a branch doesn't touch keep
     * earlier values until reset clears them. The first block sets the later steps.
     * The second block, for non-geometry jobs other than method 28 and level 14, picks the first
     * program and may replace exe2.
     */
    protected void setExecutables() {

        // Semi-empirical single points run tb for the GFN1 and GFN2 functionals and turpac for all
        // others.
        if (getJobType().getLevel() == JobType.SEMI_EMP && !getJobType().isGeo()) {
            if (getJobType().getSemiEmpFunctional().equals(TmoleX.resBTmoleX.getString("DEF_FUNCTIONAL_GFN2")) 
            		|| getJobType().getSemiEmpFunctional().equals(TmoleX.resBTmoleX.getString("DEF_FUNCTIONAL_GFN1"))) {
                exe = "tb";
            }
            else {
                exe = "turpac";
            }
        }
        else if (getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
            exe = "Fukui";
        }
        else if (getJobType().getMethod() == JobType.FREQ_NUMERICALLY) {
            // Numerical frequencies: exe2 is the gradient program for the level, meaning rdgrad or
            // grad below level 3 and for DFT_DISP, otherwise ricc2 or rirpa. NumForce runs third,
            // and the block below picks the first program.
            if (getJobType().isRi() && (getJobType().getLevel() < 3 || getJobType().getLevel() == JobType.DFT_DISP))
                exe2 = "rdgrad";
            else if (!getJobType().isRi() && (getJobType().getLevel() < 3 || getJobType().getLevel() == JobType.DFT_DISP))
                exe2 = "grad";
            else if (getJobType().getLevel() == JobType.CC2 || getJobType().getLevel() == JobType.MP2 || getJobType().getLevel() == JobType.ADC2)
                exe2 = "ricc2";
            else if (getJobType().getLevel() == JobType.RI_RPA)
                exe2 = "rirpa";

            exe3 = "NumForce";

        }
        else if (getJobType().getMethod() == JobType.WOELFLING) {
            exe = "woelfling-job";
        } else if (getJobType().isGeo()) {
            exe = "jobex";
        }
        else if (getJobType().getLevel() == JobType.RI_RPA) {
            exe2 = "rirpa";
        } else if (getJobType().isRaman()) {
            exe2 = "aoforce";
            exe3 = "egrad";
            exe4 = "intense";
        }
        else if (getJobType().getMethod() == JobType.NMR && getJobType().getLevel() == JobType.MP2) {
            // NMR at level MP2 runs dscf and then mpshift. It also gets the control writer, and an
            // intTraloop that switches on the disk-space loop in startDouble.
            exe = "dscf";
            exe2 = "mpshift";
            cw = new ControlWriter(controldata);
            intTraloop = traloop;
        } else if (getJobType().getMethod() == JobType.NMR && getJobType().getLevel() < 3) {
            exe2 = "mpshift";
        } else if (getJobType().getMethod() == JobType.FREQ && (getJobType().getLevel() < 3 || getJobType().getLevel() == JobType.DFT_DISP)) {
            exe2 = "aoforce";
        } else if (getJobType().getMethod() == JobType.VCD) {
            exe2 = "mpshift";
            exe3 = "aoforce";
        } else if (getJobType().getMethod() == JobType.EX_STATE || getJobType().getMethod() == JobType.EX_STATE_VE || getJobType().getMethod() == JobType.EX_STATE_GD) {
            if (getJobType().getLevel() == JobType.CC2 || getJobType().getLevel() == JobType.MP2 || getJobType().getLevel() == JobType.ADC2) {
                exe2 = "ricc2";
            } else if (!isBGradient())
                exe2 = "escf";
            else {
                exe2 = "egrad";
            }
        } else if (isBGradient()) {
            if (getJobType().isRi() && (getJobType().getLevel() < 3 || getJobType().getLevel() == JobType.DFT_DISP))
                exe2 = "rdgrad";
            else if (!getJobType().isRi() && (getJobType().getLevel() < 3 || getJobType().getLevel() == JobType.DFT_DISP))
                exe2 = "grad";
        }

        // Picks the first program for ordinary runs. Without RI, levels below 3 and DFT_DISP get
        // dscf; with RI those levels and RI_RPA get ridft, and ISOCAVITY repeats the same program
        // as exe2. All other cases start with dscf. With pnoccsd active, CCSD, CCSDT and MP2 add
        // pnoccsd. CCSD and CCSDT otherwise add ccsdf12, or ricc2 on a remote machine whose
        // version string lacks "7.". Levels 3, 4 and above 5 outside NMR add ricc2 (not for
        // Raman), and DFT_PERIODIC uses riper.
        if (!getJobType().isGeo() && getJobType().getMethod() != JobType.PROPERTY_FUKUI && getJobType().getLevel() != JobType.SEMI_EMP) {
        	if (getJobType().getLevel() >= 3 && getJobType().getLevel() != JobType.DFT_DISP || getJobType().isRi()) {
        		if (getJobType().getLevel() >= 3 && getJobType().getLevel() != JobType.DFT_DISP && getJobType().getLevel() != JobType.RI_RPA || !getJobType().isRi()) {
        			if (getJobType().getLevel() != JobType.CCSD && getJobType().getLevel() != JobType.CCSDT && getJobType().getLevel() != JobType.MP2 || !getControlData().getControlField("pnoccsd").isActive()) {
        				if (getJobType().getLevel() != JobType.CCSD && getJobType().getLevel() != JobType.CCSDT) {
        					if (getJobType().getMethod() != JobType.NMR && (getJobType().getLevel() > 2 && getJobType().getLevel() < 5 || getJobType().getLevel() > 5) && getJobType().getLevel() != JobType.DFT_PERIODIC) {
        						exe = "dscf";
        						if (!getJobType().isRaman()) {
        							exe2 = "ricc2";
        						}
        					} else if (getJobType().getLevel() == JobType.DFT_PERIODIC) {
        						exe = "riper";
        					}
        				} else if (this instanceof ExternRunnable && ((ExternRunnable)this).getMachine().getTurbomoleVersion().indexOf("7.")== -1 
        						&& ((ExternRunnable)this).getMachine().getTurbomoleVersion().indexOf("0.0")== -1 || 
        						getParentJob() != null && getParentJob() instanceof ExternRunnable && ((ExternRunnable)getParentJob()).getMachine().getTurbomoleVersion().indexOf("7.")== -1) {
        					exe = "dscf";
        					exe2 = "ricc2";
        				} else {
        					exe = "dscf";
        					exe2 = "ccsdf12";
        				}
        			} else {
        				exe = "dscf";
        				exe2 = "pnoccsd";
        			}
        		} else {
        			exe = "ridft";
        			if (getJobType().getMethod() == JobType.ISOCAVITY) {
        				exe2 = "ridft";
        				cw = new ControlWriter(controldata);
        			}
        		}
        	} else {
        		exe = "dscf";
        		if (getJobType().getMethod() == JobType.ISOCAVITY) {
        			exe2 = "dscf";
        			cw = new ControlWriter(controldata);
        		}
        	}
        	
        	// Orbital plots and DOS: when converged orbitals already exist, only the property
        	// program runs. Otherwise it is appended as exe2 or exe3, and a DOS run repeats the
        	// chain's last program. Example: ridft with unconverged orbitals and a plot gives
        	// ridft then write_plv.
        	if (getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS || getJobType().getMethod() == JobType.PROPERTY_DOS) {
                boolean ok = false;
                try {
                    ok = controldata.getMolecule().getMOList().checkConvMos(true, workingDirectory, controldata.getControlField("uhf").isActive(), getControlData().getControlField("soghf").isActive());
                } catch (Exception e) {
                }
                String propertyExecutable="";
                if (getJobType().getMethod()==JobType.PROPERTY_PLOT_ORBITALS)
                	propertyExecutable = "write_plv";
                else if (getJobType().getMethod()==JobType.PROPERTY_DOS)
                	if (exe2==null) {
                		propertyExecutable=exe;
                	} else
                		propertyExecutable=exe2;
                
                if (ok) {
                	exe = propertyExecutable;
                    exe2 = null;
                    exe3 = null;
                } else {
                    if (exe2 != null)
                        exe3 = propertyExecutable;
                    else
                        exe2 = propertyExecutable;
                }
            }
            // _huge is added to exe and exe2 only, after every other choice; exe3 and exe4 keep
            // their names.
            if (isHuge()) {
                if (exe2 != null)
                    exe2 += "_huge";
                exe += "_huge";
            }
        }
    }

    public void setParameter(String strParameter) {
        parameter = strParameter;
    }

    public String getParameter() {
        return parameter;
    }

    public String getNumforceParameter() {
        return numforceParameter;
    }

    public void setNumforceParameter(String numforceParameter) {
        this.numforceParameter = numforceParameter;
    }

    public boolean isKillAndDelete() {
        return killAndDelete;
    }

    public void setKillAndDelete(boolean killAndDelete) {
        this.killAndDelete = killAndDelete;
    }

    /**
     * Returns the text of error.output with the line breaks removed. It returns an empty builder
     * when the file is missing or can't be read, and read errors are logged.
     */
    public StringBuilder getErrorMessages() {
        StringBuilder errorBuffer = new StringBuilder();
        if (new File(workingDirectory + File.separator + "error.output").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(workingDirectory + File.separator + "error.output")));
                String line;
                while ((line = br.readLine()) != null) {
                    errorBuffer.append(line);
                }
            } catch (IOException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            }
        }
        return errorBuffer;
    }

    public boolean isBGradient() {
        return bGradient;
    }

    public boolean isHuge() {
        return huge;
    }

    public void setHuge(boolean huge) {
        this.huge = huge;
    }

    public boolean isRestarted() {
        return restarted;
    }

    public void setRestarted(boolean restarted) {
        this.restarted = restarted;
    }

    /**
     * Clears state for a new run. three, four and the error flags are left as they are.
     */
    public void reset() {
        // With parameter back to null, startSingle rebuilds it from the job type on the next
        // geometry run.
        parameter = null;
        strOut = null;
        exe = null;
        exe2 = null;
        exe3 = null;
        exe4 = null;
        startTime = 0;
        stopTime = 0;
        firstRun = true;
        firstTime = true;
        two = false;
        killed = false;
    }

    /**
     * Prepares a finished or failed job to run again in the same directory. It clears run state
     * and error flags, marks the job restarted, switches off the step markers in the control data,
     * sets the Woelfling iteration counter to 1, writes the control file and deletes status marker
     * files. Write errors are shown in a dialog rather than thrown.
     */
    public void resetForContinue() {
        startTime = 0;
        stopTime = 0;
        firstRun = true;
        firstTime = true;
        two = false;
        runError = false;
        writeError = false;
        killed = false;
        restarted = true;

        // Drops the reference to the old child process so later code doesn't reach it.
        process = null;
        getControlData().getControlField("actual step").setActive(false);
        getControlData().getControlField("last step").setActive(false);

        if (getJobType().getMethod() == JobType.WOELFLING)
            getControlData().getControlField("woelfling").getSubOption("riter").setContent("1");

        TmoleXRessources.setWarnBeforeSave(false);
        try {
            new ControlWriter(getControlData()).writeControl(new File(getWorkingDirectory() + File.separator + TmoleXRessources.getControlFileName()), "", getControlData());
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS")))
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
            else
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), e.getMessage());
        }
        TmoleXRessources.setWarnBeforeSave(true);

        Matcher mJobNumber = null;
        if (getWorkingDirectory() != null && getWorkingDirectory().exists()) {
            // Walks the listing from the end and deletes each file whose name is one of the status
            // markers. In geometry runs it also deletes any name containing job. followed by
            // digits: job.1 goes, job.last stays.
            int size = getWorkingDirectory().listFiles().length;
            for (int i = size - 1; i >= 0; i--) {
                if (getJobType().isGeo())
                    mJobNumber = pJobNumber.matcher(getWorkingDirectory().listFiles()[i].getName());
                if (getWorkingDirectory().listFiles()[i].getName().equals("GEO_OPT_CONVERGED"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("GEO_OPT_FAILED"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("GEO_OPT_RUNNING"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("nextstep"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("hessapprox"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("not.converged"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("WOELFLING_CONVERGED"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("WOELFLING_FAILED"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("WOELFLING_RUNNING"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("FUKUI_CONVERGED"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("FUKUI_FAILED"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("FUKUI_RUNNING"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getWorkingDirectory().listFiles()[i].getName().equals("STOP"))
                    getWorkingDirectory().listFiles()[i].delete();
                else if (getJobType().isGeo() && mJobNumber != null && mJobNumber.find())
                    getWorkingDirectory().listFiles()[i].delete();
            }
        }

        // The parent's current job index is set to this job's position in the parent's list.
        if (getParentJob() != null) {
            getParentJob().setActJobId(getParentJob().getJobList().indexOf(this));
        }
    }

    /**
     * Sets the geometry flag, which readAndCheckJobContents also uses for Fukui and single-point
     * runs.
     */
    public void setConverged(boolean converged) {
        geometryConverged = converged;
    }

    public boolean getConverged() {
        return geometryConverged;
    }

    public boolean getMosConverged() {
        return mosConverged;
    }

    public void setMosConverged(boolean mosConverged) {
        this.mosConverged = mosConverged;
    }

    public double getDiscSpace() {
        return discSpace;
    }

    public void setDiscSpace(double discSpace) {
        this.discSpace = discSpace;
    }

    public void setTraloop(int traloop) {
        this.traloop = traloop;
    }

    public int getTraloop() {
        return traloop;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public void setBGradient(boolean gradient) {
        // The job type is updated only when the value changes.
        if (bGradient != gradient) {
            bGradient = gradient;
            getJobType().setGradient(gradient);
        }
    }

    public void setDeleteFiles(boolean deleteFiles) {
        this.deleteFiles = deleteFiles;
    }

    public boolean isDeleteFiles() {
        return deleteFiles;
    }

    public void setStrOut(String strOut) {
        this.strOut = strOut;
    }

    public String getStrOut() {
        return strOut;
    }

    public String getStrEnergyOut() {
        return strEnergyOut;
    }

    public void setStrEnergyOut(String strEnergyOut) {
        this.strEnergyOut = strEnergyOut;
    }

    public JobType getJobType() {
        return jobType;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public ViewerPropertyList getViewerPropertyList() {
        return viewerPropertyList;
    }

    public void setViewerPropertyList(ViewerPropertyList viewerPropertyList) {
        this.viewerPropertyList = viewerPropertyList;
    }

    /**
     * Needs an existing working directory. Otherwise listFiles returns null and the array walk
     * throws.
     */
    protected void deleteScratchFiles() {
        File[] files = getWorkingDirectory().listFiles();
        deleteScratchFilesArray(files);
    }

    // Recursively removes intermediate files left behind by the calculation programs
    protected void deleteScratchFilesArray(File[] files) {
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteScratchFilesArray(files[i].listFiles());
            } else if ((!files[i].getName().startsWith("CC") && !files[i].getName().startsWith("CP")) || files[i].getName().endsWith(".cosmo") || files[i].getName().endsWith(".ccf")) {
                // Each test below means "not this name, so go on", with the delete in its else
                // branch. The names removed are therefore alles.cc, restart.cc, statistics*,
                // tmp.*, syminfo, *.cao, ddens, fock, errvec, oldfock, diff*, diis*, dS, dH and
                // dF, most of them also in .gz form.
                if (!files[i].getName().equals("alles.cc") && !files[i].getName().equals("alles.cc.gz")) {
                    if (!files[i].getName().equals("restart.cc") && !files[i].getName().equals("restart.cc.gz")) {
                        if (!files[i].getName().startsWith("statistics") && !files[i].getName().equals("statistics.gz")) {
                            if (files[i].getName().startsWith("tmp.")) {
                                files[i].delete();
                            } else if (!files[i].getName().equals("syminfo") && !files[i].getName().equals("syminfo.gz")) {
                                if (!files[i].getName().endsWith(".cao") && !files[i].getName().endsWith(".cao.gz")) {
                                    // Density files are matched by substring. A name containing
                                    // xsden or gsden is deleted unless it also contains xsdens or
                                    // gsdens, while dens and dens.gz themselves are kept. This
                                    // preserves the gsdens file that fileChanged makes from a .cao
                                    // file.
                                    if (files[i].getName().indexOf("xsden") == -1 && files[i].getName().indexOf("xsden.gz") == -1) {
                                        if (files[i].getName().indexOf("gsden") == -1 && files[i].getName().indexOf("gsden.gz") == -1) {
                                            if (!files[i].getName().equals("dens") && !files[i].getName().equals("dens.gz")) {
                                                if (!files[i].getName().equals("ddens") && !files[i].getName().equals("ddens.gz")) {
                                                    if (!files[i].getName().equals("fock") && !files[i].getName().equals("fock.gz")) {
                                                        if (!files[i].getName().equals("errvec") && !files[i].getName().equals("errvec.gz")) {
                                                            if (!files[i].getName().equals("oldfock") && !files[i].getName().equals("oldfock.gz")) {
                                                                if (files[i].getName().startsWith("diff") && !files[i].getName().endsWith(".cosmo") && !files[i].getName().endsWith(".ccf")) {
                                                                    files[i].delete();
                                                                } else if (files[i].getName().startsWith("diis") && !files[i].getName().endsWith(".cosmo") && !files[i].getName().endsWith(".ccf")) {
                                                                    files[i].delete();
                                                                } else if (!files[i].getName().equals("dS") && !files[i].getName().equals("dS.gz")) {
                                                                    if (!files[i].getName().equals("dH") && !files[i].getName().equals("dH.gz")) {
                                                                        if (files[i].getName().equals("dF") || files[i].getName().equals("dF.gz")) {
                                                                            files[i].delete();
                                                                        }
                                                                    } else {
                                                                        files[i].delete();
                                                                    }
                                                                } else {
                                                                    files[i].delete();
                                                                }
                                                            } else {
                                                                files[i].delete();
                                                            }
                                                        } else {
                                                            files[i].delete();
                                                        }
                                                    } else {
                                                        files[i].delete();
                                                    }
                                                } else {
                                                    files[i].delete();
                                                }
                                            } else if (files[i].getName().indexOf("dens") == -1) {
                                                files[i].delete();
                                            }
                                        } else if (files[i].getName().indexOf("gsdens") == -1) {
                                            files[i].delete();
                                        }
                                    } else if (files[i].getName().indexOf("xsdens") == -1) {
                                        files[i].delete();
                                    }
                                } else {
                                    files[i].delete();
                                }
                            } else {
                                files[i].delete();
                            }
                        } else {
                            files[i].delete();
                        }
                    } else {
                        files[i].delete();
                    }
                } else {
                    files[i].delete();
                }
            } else {
                files[i].delete();
            }
        }
    }

    public void setWriteError(boolean writeError) {
        this.writeError = writeError;
    }

    public boolean isWriteError() {
        return writeError;
    }

    public String getExe() {
        return exe;
    }

    public void setExe(String exe) {
        this.exe = exe;
    }

    public String getExe2() {
        return exe2;
    }

    public void setExe2(String exe2) {
        this.exe2 = exe2;
    }

    public String getExe3() {
        return exe3;
    }

    public void setExe3(String exe3) {
        this.exe3 = exe3;
    }

    public String getExe4() {
        return exe4;
    }

    public void setExe4(String exe4) {
        this.exe4 = exe4;
    }

    public boolean isTwo() {
        return two;
    }

    public void setTwo(boolean two) {
        this.two = two;
    }

    public boolean isThree() {
        return three;
    }

    public void setThree(boolean three) {
        this.three = three;
    }

    public boolean isFour() {
        return four;
    }

    public void setFour(boolean four) {
        this.four = four;
    }

    public int getIntTraloop() {
        return intTraloop;
    }

    public void setIntTraloop(int intTraloop) {
        this.intTraloop = intTraloop;
    }

    public boolean isLocatedOutOfProject() {
        return locatedOutOfProject;
    }

    public void setLocatedOutOfProject(boolean locatedOutOfProject) {
        this.locatedOutOfProject = locatedOutOfProject;
    }

    /**
     * Reads the control file into the existing control data when both directory and file exist.
     * Read errors appear in a dialog.
     */
    public void load() {
        if (workingDirectory != null) {
            File controlFile = new File(workingDirectory.getPath() + File.separator + "control");
            if (controlFile.exists())
                try {
                    controldata.readControl(controlFile);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, ex.getMessage());
                }
        }
    }

    public ControlData getControlData() {
        return controldata;
    }

    /**
     * Keeps the job type pointing at the same object. Assigning the field directly, as
     * readOwnControlData does, leaves the job type on the old one.
     */
    public void setControlData(ControlData controldata) {
        this.controldata = controldata;
        getJobType().setControlData(controldata);
    }

    /**
     * Replaces the control data with a new read of the control file. Errors appear in a dialog,
     * leaving an empty or partly read object.
     */
    public void readOwnControlData(boolean fireEvents) {
        controldata = new ControlData();
        try {
            controldata.readControl(new File(getWorkingDirectory() + File.separator + "control"), fireEvents);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }
    }

    /**
     * Restores runtime state after loading: listener list, at least one CPU, and no copy progress.
     * For plain local jobs outside a scan it either reattaches to a run still going or starts a
     * requested one, then lets the job type check the control data. onlyListener limits it to the
     * first part.
     */
    public void initAfterSave(boolean onlyListener) {
        if (projectListener == null)
            projectListener = new ArrayList<>();
        if (getNoOfCPU() == 0)
            setNoOfCPU(1);
        setCopyingProgress(-1);
        if (!(this instanceof MultipleJob) && !(this instanceof ExternRunnable) && !onlyListener) {
            if (scanjob == null) {
                // Started but not stopped and not crashed means the run was live when saved.
                // Watchers are reattached without writer threads for the program that should be
                // running: none for geometry, exe while two is set, otherwise exe2. ProcessHandler
                // then takes over.
                if (startTime != 0 && stopTime == 0 && !isRunError()) {
                    if (jobType.isGeo())
                        setReadOutputThreads(null, false);
                    else if (two)
                        setReadOutputThreads(exe, false);
                    else
                        setReadOutputThreads(exe2, false);
                    if ((ProcessHandler.getInstance() instanceof ProcessHandler)) {
                        ((ProcessHandler)ProcessHandler.getInstance()).controlAfterSave(this);
                    }
                } else if (isStartRun()) {
                    ProcessHandler.getInstance().startJob(this);
                }
            }
            getJobType().checkControldata();
        }
    }

    public void setParentJob(MultipleJob multipleJob) {
        parentJob = multipleJob;
    }

    @Override
	public MultipleJob getParentJob() {
        return (MultipleJob) parentJob;
    }

    /**
     * Reads once through EnergyReader, using the cosmo and uhf flags, and caches the text. An
     * empty result is read again on the next call.
     */
    public String getEnergy() {
        if (strEnergy == null || strEnergy.length() == 0) {
            EnergyReader eReader = new EnergyReader(this);
            strEnergy = eReader.readEnergy(getControlData().getControlField("cosmo").isActive(), getControlData().getControlField("uhf").isActive());
        }
        return strEnergy;
    }

    /**
     * Any exception from the reader gives an empty string.
     */
    public String getAllFromDipoleMoment() {
        DipoleMomentReader momReader = new DipoleMomentReader(this);
        String allFromDipoleMoment = "";
        try {
        	allFromDipoleMoment = momReader.readAllFromDipoleMoment();
		} catch (Exception e) {}
        return allFromDipoleMoment;
    }

    /**
     * First line of the full dipole text. A NumberFormatException gives an empty string; other
     * exceptions propagate.
     */
    public String getShortFromDipoleMoment() {
        DipoleMomentReader momReader = new DipoleMomentReader(this);
        String shortFromDipoleMoment = "";
        try {
            String all = momReader.readAllFromDipoleMoment();
            if (all.indexOf(System.getProperty("line.separator")) != -1)
                shortFromDipoleMoment = all.substring(0, all.indexOf(System.getProperty("line.separator")));
            else
                shortFromDipoleMoment = all;
        } catch (NumberFormatException e) {
        }
        return shortFromDipoleMoment;
    }

    /**
     * 0 or NaN means not read, so a value that fails to parse becomes NaN and is retried on every
     * call.
     */
    public Double getDipoleMoment() {
        if (Double.isNaN(dipoleMoment) || dipoleMoment == 0d) {
            DipoleMomentReader momReader = new DipoleMomentReader(this);
            try {
                dipoleMoment = Double.parseDouble(momReader.readDipoleMoment());
            } catch (NumberFormatException e) {
                dipoleMoment = Double.NaN;
            }
        }
        return dipoleMoment;
    }

    /**
     * A failed read leaves null, so the next call tries again.
     */
    public Vector3D getDipoleVectorCoords() {
        if (dipoleVectorCoords == null) {
            DipoleMomentReader momReader = new DipoleMomentReader(this);
            try {
                dipoleVectorCoords = momReader.readDipoleMomentVectorCoords();
            } catch (Exception e) {
                dipoleVectorCoords = null;
            }
        }
        return dipoleVectorCoords;
    }

    /**
     * Returns the final energy, cached in energy, where 0 or NaN counts as not read. The result is
     * NaN when there is no control data, the job has no stop time, or no number is found.
     */
    public double getEnergyValue() {
        if (getControlData() != null) {
            if (energy == 0. || Double.isNaN(energy)) {
                if (getStopTime() != 0) {
                    if (getJobType().isGeo()) {
                        // Geometry runs use the first number after the last occurrence of "energy"
                        // in the grad field. Example: "... energy = -76.40 ... energy = -76.43
                        // |dE/dxyz| = 0.01" gives -76.43.
                        String energyString = getControlData().getControlField("grad").getContent();
                        energy = Double.NaN;
                        String[] lines = energyString.split("energy");
                        Matcher mNumber = pNumber.matcher(lines[lines.length - 1]);
                        if (mNumber.find())
                            energy = Double.parseDouble(lines[lines.length - 1].substring(mNumber.start(), mNumber.end()));
                    } else {
                        Matcher m = pNumber.matcher(getEnergy());
                        // The search starts just after the level's marker text. A missing marker
                        // makes indexOf return -1, so the search starts near the beginning, at
                        // offset 2, 3 or 6.
                        int positionEnergy = 0;
                        if (getEnergy() != null && getEnergy().length() > 0) {
                            if (getJobType().getLevel() == JobType.MP2 ||
                                    getJobType().getLevel() == JobType.SCS_RI_MP2 || 
                                    getJobType().getLevel() == JobType.SOS_MP2) {
                                if (getEnergy().indexOf("Final MP2") != -1){
                                    positionEnergy = getEnergy().indexOf("Final MP2") + 3;
                                } else {
                                    positionEnergy = getEnergy().indexOf("MP2") + 3;
                                }
                            }
                            else if (getJobType().getLevel() == JobType.ADC2) {
                                positionEnergy = getEnergy().indexOf("CC2") + 3;
                            } else if (getJobType().getLevel() == JobType.CC2) {
                                positionEnergy = getEnergy().indexOf("CC2") + 3;
                            } else if (getJobType().getLevel() == JobType.CCSD) {
                                positionEnergy = getEnergy().indexOf("CCSD") + 4;
                            } else if (getJobType().getLevel() == JobType.CCSDT) {
                                positionEnergy = getEnergy().indexOf("CCSD(T)") + 7;
                            }
                        }
                        // A match without a decimal point is passed over for the next number.
                        // Example: "CC2 2 -76.3105" read from after the marker gives -76.3105.
                        if (m.find(positionEnergy)) {
                            if (getEnergy().substring(m.start(), m.end()).indexOf(".") == -1) {
                                if (m.find())
                                    energy = Double.parseDouble(getEnergy().substring(m.start(), m.end()));
                                else
                                    energy = Double.NaN;
                            } else
                                energy = Double.parseDouble(getEnergy().substring(m.start(), m.end()));
                        } else
                            energy = Double.NaN;
                        // FREQ runs take the number after the one just used, replacing it, or NaN
                        // if there is none.
                        if (getJobType().getMethod() == JobType.FREQ) {
                            if (m.find())
                                energy = Double.parseDouble(getEnergy().substring(m.start(), m.end()));
                            else
                                energy = Double.NaN;
                        }
                    }
                } else
                    energy = Double.NaN;
            }
        } else
            energy = Double.NaN;
        return energy;
    }

    public ScanMovie getScanMovie() {
        return scanMovie;
    }

    public void setScanMovie(ScanMovie scanMovie) {
        this.scanMovie = scanMovie;
    }

    /**
     * Returns false only when there is no control file. Read errors are logged and shown, but the
     * method still returns true. keepOldAtoms chooses the three-argument read.
     */
    public boolean readControl(boolean keepOldAtoms) {
        boolean existsControl = true;
        File controlFile = new File(getWorkingDirectory() + File.separator + "control");
        if (controldata == null)
            controldata = new ControlData();
        if (controlFile.exists()) {
            try {
                if (keepOldAtoms)
                    controldata.readControl(controlFile, true, true);
                else
                    controldata.readControl(controlFile);
            } catch (Throwable te) {
                String text = "Error in reading the file \n" + controlFile.getAbsolutePath() + "\n";
                text += te.getMessage();
                CbLog.getErrorLogger().log(Level.WARNING, te.getMessage(), te);
                JOptionPane.showMessageDialog(null, text, "Warning!", JOptionPane.ERROR_MESSAGE);
            }
        } else
            existsControl = false;
        return existsControl;
    }

    public boolean readControl() {
        return readControl(false);
    }

    /**
     * Rebuilds the state from the directory: it rereads the control file, works out the kind of
     * run from its files, checks convergence and fires JOB_FINISHED. runError and killed are
     * cleared for the checks and put back only when the run isn't converged. The viewer property
     * list is rebuilt only if one already existed.
     */
    public void refreshJob() {
        boolean tempRunError = runError;
        boolean tempKilled = killed;
        boolean tempIsWaiting = isWaiting();
        boolean tempIsCopied = isCopied();
        int tempCopyProgress = getCopyingProgress();
        runError = false;
        killed = false;
        // a job never saved keeps what it holds, its directory has no control file to read
        if (new File(getWorkingDirectory() + File.separator + "control").exists())
            controldata = new ControlData();
        setIsWaiting(false);
        setCopied(true);
        setCopyingProgress(-1);
        if (readControl())
            getJobType().setControlData(controldata);
        boolean ready = readAndCheckJobContents(new File(getWorkingDirectoryPath() + File.separator + TmoleXRessources.getControlDefaultFileName()));

        boolean isConverged = ckeckForConvergence();

        // If the run isn't converged, the earlier flags return, and so do waiting, copied and
        // progress when no finished run was found. If it is converged with start equal to stop,
        // the start moves back one second so getStatus doesn't report STOPPED.
        if (!isConverged) {
            runError = tempRunError;
            killed = tempKilled;
            if (!ready) {
                setIsWaiting(tempIsWaiting);
                setCopied(tempIsCopied);
                setCopyingProgress(tempCopyProgress);
            }
        } else if (getStartTime() == getStopTime())
            setStartTime(getStopTime() - 1000);
        
        if (getViewerPropertyList() != null) {
            setViewerPropertyList(new ViewerPropertyList(getJobType(), new File(getWorkingDirectoryPath())));
            getViewerPropertyList().fillViewerPropertyList();
            getViewerPropertyList().readViewerProperties();
        }

        fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
    }

    /**
     * Treats the run as finished only when the "last step" field is active. Unset times are filled
     * from file dates, and the kind of run comes from its files. fukui.out means Fukui. No
     * job.last means a single point, whose output is the .out file named after the last step.
     * job.last means a geometry run, judged by its marker files.
     */
    public boolean readAndCheckJobContents(File controlFile) {
        boolean ready = false;
        getJobType().checkControldata();

        if (controldata.getControlField("last step").isActive()) {
            // The start time is the creation time of the control file. When that equals the file's
            // modification time, the directory's creation time is used instead, and on any error
            // the time one second before modification. A start equal to the modification time
            // moves back a second so it can't equal the stop time set next.
            if (getStartTime() == 0) {
                try {
                    Path file = Paths.get(controlFile.getAbsolutePath());
                    BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);
                    if (attr.creationTime().toMillis() != controlFile.lastModified())
                        setStartTime(attr.creationTime().toMillis());
                    else {
                        BasicFileAttributes attr2 = Files.readAttributes(Paths.get(getWorkingDirectory().getAbsolutePath()), BasicFileAttributes.class);
                        setStartTime(attr2.creationTime().toMillis());
                    }
                } catch (Exception e) {
                    setStartTime(controlFile.lastModified() - 1000);
                }
                if (getStartTime() == controlFile.lastModified())
                    setStartTime(getStartTime() - 1000);
            }
            if (getStopTime() == 0)
                setStopTime(controlFile.lastModified());
            ready = true;
            if (new File(controlFile.getParent() + File.separator + "fukui.out").exists()) {
                setStrOut("fukui.out");                
                getJobType().setGeo(false, false);
                getJobType().setMethodFromString(JobType.METHOD_PROPERTY_FUKUI);
                File converged = new File(getWorkingDirectory().getPath() + File.separator + "FUKUI_CONVERGED"); 
                File notConverged = new File(getWorkingDirectory().getPath() + File.separator + "FUKUI_FAILED");
                if (converged.exists())
                    setConverged(true);
                else if (notConverged.exists())
                    setConverged(false);
            } else if (!new File(controlFile.getParent() + File.separator + "job.last").exists()) {
                // Example: last step ridft matches ridft.out, and a non-empty energy read from it
                // marks the run converged. The first matching name in listing order wins.
                String executable = controldata.getControlField("last step").getContent();
                File[] files = controlFile.getParentFile().listFiles();
                for (File file : files) {
                    if (file.getName().indexOf(executable) != -1)
                        if (file.getName().endsWith(".out")) {
                            setStrOut(file.getName());
                            String strEnergy = getEnergy();
                            if (strEnergy != null && strEnergy.length() > 0) {
                                setConverged(true);
                            }
                            break;
                        }
                }
                getJobType().setGeo(false, false);
            } else {
                getJobType().setGeo(true, false);
                setStrOut("job.last");
                File converged = new File(getWorkingDirectory().getPath() + File.separator + "GEO_OPT_CONVERGED");
                File notConverged = new File(getWorkingDirectory().getPath() + File.separator + "GEO_OPT_FAILED");
                if (converged.exists())
                    setConverged(true);
                else if (notConverged.exists())
                    setConverged(false);
            }
            setMosConverged(checkSPConvergence());
        }
        return ready;
    }

    /**
     * Geometry runs need both geometry and orbital convergence; all others need orbital
     * convergence only.
     */
    public boolean ckeckForConvergence() {
        boolean isConverged = true;
        if (getJobType().isGeo()) {
            if (!getConverged())
                isConverged = false;
            else if (!getMosConverged())
                isConverged = false;
        } else if (!getMosConverged()) {
            isConverged = false;
        }
        return isConverged;
    }

    /**
     * Starts daemon timers that watch the run. Geometry, Woelfling and Fukui runs get a directory
     * reader every second and, with alsoWriter, a writer every 0.1 s that copies process output to
     * message.output, or to strOut for Fukui. Other runs get an error check every second on strOut
     * and error.output, plus a reader on strOut.
     */
    protected void setReadOutputThreads(String executable, boolean alsoWriter) {
        if (workingDirectory == null)
            workingDirectory = new File(workingDirectoryPath);
        if (jobType.isGeo() || jobType.getMethod() == JobType.WOELFLING || jobType.getMethod() == JobType.PROPERTY_FUKUI) {
            if (alsoWriter) {
                WriterThread writerthread;
                if (jobType.getMethod() == JobType.PROPERTY_FUKUI)
                    writerthread = new WriterThread(workingDirectory + File.separator + strOut, process);
                else
                    writerthread = new WriterThread(workingDirectory + File.separator + "message.output", process);
                
                timerthread1 = new Timer(true);
                timerthread1.scheduleAtFixedRate(writerthread, 100, 100);
            }
            if (getParentJob() != null)
                readOutputTask = new ReadOutputThreadAll(workingDirectory, this, getParentJob());
            else
                readOutputTask = new ReadOutputThreadAll(workingDirectory, this);
            timerthread = new Timer(true);
            timerthread.scheduleAtFixedRate(readOutputTask, 1000, 1000);
        } else {
            if (alsoWriter) {
                ErrorCheckThread errorThread = new ErrorCheckThread(workingDirectory + File.separator + strOut, workingDirectory + File.separator + "error.output", process, this);
                timerthread2 = new Timer(true);
                timerthread2.scheduleAtFixedRate(errorThread, 1000, 1000);
            }

            File outFile = new File(workingDirectoryPath + File.separator + strOut);
            // The parent job goes to the reader only for the chain's last program: exe4, exe3 once
            // three is cleared, exe2 once two is cleared, or a single program. Earlier steps get a
            // reader without it.
            if (getParentJob() != null && exe4 != null && executable.equals(exe4)) {
                readOutputTask = new ReadOutputThread(outFile, this, getParentJob());
            } else if (getParentJob() != null && exe4 != null && !executable.equals(exe4)) {
                readOutputTask = new ReadOutputThread(outFile, this);
            } else if (exe3 != null) {
                if (getParentJob() != null && executable.equals(exe3) && !three)
                    readOutputTask = new ReadOutputThread(outFile, this, getParentJob());
                else
                    readOutputTask = new ReadOutputThread(outFile, this);
            } else if (exe2 != null) {
                if (getParentJob() != null && executable.equals(exe2) && !two)
                    readOutputTask = new ReadOutputThread(outFile, this, getParentJob());
                else
                    readOutputTask = new ReadOutputThread(outFile, this);
            } else if (getParentJob() != null)
                readOutputTask = new ReadOutputThread(outFile, this, getParentJob());
            else
                readOutputTask = new ReadOutputThread(outFile, this);

            timerthread = new Timer(true);
            try {
                // Blocks the caller for 1.5 s before scheduling, and the first read follows one
                // second after that.
                Thread.sleep(1500);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
            timerthread.scheduleAtFixedRate(readOutputTask, 1000, 1000);
        }
    }

    public void initScanJob(double startValue, double endValue, double stepsize, int indexIntCoord, boolean directly, TmoleXMolecule molecule) {
    }

    private void testPerl() {
        try {
            Process p = Runtime.getRuntime().exec("perl");
            p.destroy();
            hasPerl = true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Perl is not installed. You will need it for Geometry Optimizations");
            openPerl();
        }
    }

    private void openPerl() {
        String url = "http://www.activestate.com /Products/ActivePerl";
        try {
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, url);
        }
    }


    /**
     * Duplicates are ignored. The list is created here because, being transient, it is null after
     * deserialization.
     */
    public void addPanelWasVisited(String panel) {
        if (panelVisit == null)
            panelVisit = new ArrayList<String>();

        if (!panelVisit.contains(panel))
            panelVisit.add(panel);
    }


    public void removePanelWasVisited(String panel) {
        if (panelVisit != null) {
            if (panelVisit.contains(panel))
                panelVisit.remove(panel);
        }
    }


    public boolean wasPanelVisited(String panel) {
        boolean visited = false;
        if (panelVisit != null) {
            if (panelVisit.contains(panel)) {
                visited = true;
            }
        }

        return visited;
    }

    public String getActualPanel() {
        return actualPanel;
    }

    public void setActualPanel(String actualPanel) {
        this.actualPanel = actualPanel;
    }

    public String getActualTab() {
        return actualTab;
    }

    public void setActualTab(String actualTab) {
        this.actualTab = actualTab;
    }

    public boolean isDefaults() {
        return defaults;
    }

    public void setDefaults(boolean defaults) {
        this.defaults = defaults;
    }

    /**
     * Extensions that getOrbitalFiles checks, in this order. endlq goes before them for the
     * low-resolution files.
     */
    private static final String[] endhq = { ".plv", ".plt", ".dtx" };

    private static final String endlq = "_q";

    /**
     * Splits the orbital text on whitespace and uses fields 0, 1 and 3. Field 1 is the file base
     * name, field 3 is parsed as the count deg, and field 0 follows an underscore when uhf is
     * active. For each extension only existing files are added; coord.xyz comes first when asked
     * for, without an existence check.
     */
    public File[] getOrbitalFiles(String orbital, boolean withXyzFile, boolean highRes) {
        String[] res = orbital.trim().split("\\s+");
        if (!System.getProperty("file.separator").equals("/")) {
            if (res != null && res.length > 1) {
                // Where the separator isn't /, double quotes in the base name become q.
                res[1] = res[1].replaceAll("\"", "q");
            }
        }
        List<File> resultFiles = new ArrayList<File>();
        int deg = Integer.parseInt(res[3]);

        if (withXyzFile)
            resultFiles.add(new File(getWorkingDirectoryPath() + File.separator + "coord.xyz"));

        File fileToAdd = null;
        for (String endhq1 : endhq) {
            fileToAdd = null;
            // Example: fields "a 2e x 2", no uhf and highRes false give 2e1_q.plv and 2e2_q.plv,
            // then the same names for .plt and .dtx. With deg 1, uhf and highRes the name is
            // 2e_a.plv.
            if (deg > 1) {
                for (int u = 1; u <= deg; u++) {
                    if (fileToAdd != null && fileToAdd.exists())
                        resultFiles.add(fileToAdd);
                    if (getControlData().getControlField("uhf").isActive()) {
                        if (highRes)
                            fileToAdd = new File(getWorkingDirectoryPath() + File.separator + res[1] + u + "_" + res[0] + endhq1);
                        else
                            fileToAdd = new File(getWorkingDirectoryPath() + File.separator + res[1] + u + "_" + res[0] + endlq + endhq1);
                    } else {
                        if (highRes)
                            fileToAdd = new File(getWorkingDirectoryPath() + File.separator + res[1] + u + endhq1);
                        else
                            fileToAdd = new File(getWorkingDirectoryPath() + File.separator + res[1] + u + endlq + endhq1);
                    }
                }
            } else {
                if (getControlData().getControlField("uhf").isActive()) {
                    if (highRes)
                        fileToAdd = new File(getWorkingDirectoryPath() + File.separator + res[1] + "_" + res[0] + endhq1);
                    else
                        fileToAdd = new File(getWorkingDirectoryPath() + File.separator + res[1] + "_" + res[0] + endlq + endhq1);
                } else {
                    if (highRes)
                        fileToAdd = new File(getWorkingDirectoryPath() + File.separator + res[1] + endhq1);
                    else
                        fileToAdd = new File(getWorkingDirectoryPath() + File.separator + res[1] + endlq + endhq1);
                }
            }
            if (fileToAdd != null && fileToAdd.exists())
            	resultFiles.add(fileToAdd);            
        }
        return resultFiles.toArray(new File[0]);
    }
    
    @Override
	public File getWorkingDirectory() {
        // Builds the File from the stored path on first use when only the path is set.
        if (super.getWorkingDirectory() == null && getWorkingDirectoryPath() != null) {
            setWorkingDirectory(new File(getWorkingDirectoryPath()));
        }
        return super.getWorkingDirectory();
    }

    /**
     * True when the directory contains a file named MOS or ALPHA. Expects the directory to exist,
     * because listFiles is iterated directly.
     */
    public boolean checkMos() {
        boolean exists = false;
        if (getWorkingDirectory() != null) {
            for (File file : getWorkingDirectory().listFiles()) {
                if (file.getName().equals(MOS)) {
                    exists = true;
                    break;
                }
                if (file.getName().equals(ALPHA)) {
                    exists = true;
                    break;
                }

            }
        }
        return exists;
    }

    /**
     * Copies orbital files from oldJob's directory to newDirectory: mos when the orbital list
     * reports occupation 2, otherwise alpha and beta. spinor.r and spinor.i follow when soghf is
     * active, and h0hessian when that field is active. Missing sources are skipped, and copy
     * errors are logged and shown. This method and createNewControlData share the class lock, so
     * they never run at the same time.
     */
    public static synchronized void copyMosFiles(Job oldJob, String newDirectory) {
        if (oldJob.getControlData().getMolecule().getMOList().getOccupation() == 2) {
            // The keyword change is made on oldJob's control data, not the new job's.
            oldJob.getControlData().getControlKeywords().setControlFieldsForMosFile();
            File mosInFile = new File(oldJob.getWorkingDirectoryPath() + File.separator + "mos");
            File mosOutFile = new File(newDirectory + File.separator + "mos");
            try {
                if (mosInFile.exists())
                    JHelper.copyFile(mosInFile, mosOutFile);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(null, "Something went wrong on copying mos file\nfrom: " + mosInFile.getPath() + "\nto:   " + mosOutFile.getPath());
            }
        } else {
            oldJob.getControlData().getControlKeywords().setControlFieldsForAlphaBetaFiles();
            File mosInFile = new File(oldJob.getWorkingDirectoryPath() + File.separator + "alpha");
            File mosOutFile = new File(newDirectory + File.separator + "alpha");
            try {
                if (mosInFile.exists())
                    JHelper.copyFile(mosInFile, mosOutFile);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(null, "Something went wrong on copying alpha file\nfrom: " + mosInFile.getPath() + "\nto:   " + mosOutFile.getPath());
            }
            mosInFile = new File(oldJob.getWorkingDirectoryPath() + File.separator + "beta");
            mosOutFile = new File(newDirectory + File.separator + "beta");
            try {
                if (mosInFile.exists())
                    JHelper.copyFile(mosInFile, mosOutFile);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(null, "Something went wrong on copying alpha file\nfrom: " + mosInFile.getPath() + "\nto:   " + mosOutFile.getPath());
            }
        }
        if (oldJob.getControlData().getControlField("soghf").isActive()) {
            File mosInFile = new File(oldJob.getWorkingDirectoryPath() + File.separator + "spinor.r");
            File mosOutFile = new File(newDirectory + File.separator + "spinor.r");
            try {
                if (mosInFile.exists())
                    JHelper.copyFile(mosInFile, mosOutFile);
                mosInFile = new File(oldJob.getWorkingDirectoryPath() + File.separator + "spinor.i");
                mosOutFile = new File(newDirectory + File.separator + "spinor.i");
                if (mosInFile.exists())
                    JHelper.copyFile(mosInFile, mosOutFile);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Something went wrong on copying soghf file\nfrom: " + mosInFile.getPath() + "\nto:   " + mosOutFile.getPath());
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        if (oldJob.getControlData().getControlField("h0hessian").isActive()) {
            File mosInFile = new File(oldJob.getWorkingDirectoryPath() + File.separator + "h0hessian");
            File mosOutFile = new File(newDirectory + File.separator + "h0hessian");
            try {
                if (mosInFile.exists())
                    JHelper.copyFile(mosInFile, mosOutFile);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Something went wrong on copying h0hessian file\nfrom: " + mosInFile.getPath() + "\nto:   " + mosOutFile.getPath());
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Writes oldJob's control data into newJob's directory and reads it back into newJob. The
     * global save switches are saved, then forced for this write: control, coordinates, basis and
     * auxiliary basis on, orbitals and gradient as asked, no warning. They are restored at the
     * end, which runs after any Exception because the body's exceptions are swallowed.
     */
    public static synchronized void createNewControlData(Job oldJob, Job newJob, boolean computeIRed, boolean keepFiles, boolean writeMos, boolean writeGradient) {
        boolean warn_s = TmoleXRessources.isWarnBeforeSave();
        boolean control_s = TmoleXRessources.isSaveControl();
        boolean coord_s = TmoleXRessources.isSaveCoord();
        boolean basis_aux_s = TmoleXRessources.isSaveAuxBasis();
        boolean basis_s = TmoleXRessources.isSaveBasis();
        boolean mos_s = TmoleXRessources.isSaveMOS();
        boolean gradient_s = TmoleXRessources.isSaveGradient();
        TmoleXRessources.setSaveControl(true);
        TmoleXRessources.setSaveCoord(true);
        TmoleXRessources.setSaveBasis(true);
        TmoleXRessources.setSaveAuxBasis(true);
        if (writeMos)
            TmoleXRessources.setSaveMOS(true);
        else
            TmoleXRessources.setSaveMOS(false);
        if (writeGradient)
            TmoleXRessources.setSaveGradient(true);
        else
            TmoleXRessources.setSaveGradient(false);
        TmoleXRessources.setWarnBeforeSave(false);
        File file = new File(newJob.getWorkingDirectoryPath() + File.separator + TmoleXRessources.getControlFileName());
        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            }
        try {
            // For jobs that are saved or have started, the subtitle is left out of the written
            // file and switched back on afterwards.
            if (!oldJob.isTemporarily() || oldJob.getStartTime() != 0)
                oldJob.getControlData().getControlField("subtitle").setActive(false);
            try {
                oldJob.getControlData().writeControl(file, false, oldJob.getWorkingDirectory(), "", computeIRed);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                if (e.getMessage() != null && !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS")))
                    JOptionPane.showMessageDialog(null, e.getMessage());
            }
            if (!oldJob.isTemporarily() || oldJob.getStartTime() != 0)
                oldJob.getControlData().getControlField("subtitle").setActive(true);
            
            // The molecule is cloned before oldJob rereads its own control file. Selection,
            // residue and stereo data per atom can then be copied to newJob, but only when both
            // have the same atom count.
            BasicMolecule selectedMolecule = oldJob.getControlData().getMolecule().clone();

            if (!oldJob.isTemporarily() || oldJob.getStartTime() != 0) {
                oldJob.getControlData().readControl(new File(oldJob.getWorkingDirectoryPath() + File.separator + TmoleXRessources.getControlFileName()), false);
                oldJob.getJobType().checkControldata();
            }
            newJob.getControlData().readControl(file, false);
            newJob.getJobType().checkControldata();
            // Without keepFiles, the new directory is emptied except for mos, alpha, beta,
            // spinor.r, spinor.i, h0hessian and gradient. This happens after its control file has
            // been read.
            if (!keepFiles) {
                File[] tempFiles = newJob.getWorkingDirectory().listFiles();
                for (int i = tempFiles.length - 1; i > -1; i--) {
                    if (!"mos".equals(tempFiles[i].getName()) && !"alpha".equals(tempFiles[i].getName()) && !"beta".equals(tempFiles[i].getName()) && !"spinor.r".equals(tempFiles[i].getName()) && !"spinor.i".equals(tempFiles[i].getName()) && !"h0hessian".equals(tempFiles[i].getName()) && !"gradient".equals(tempFiles[i].getName())) {
                        tempFiles[i].delete();
                    }
                }
            }
            // The new job starts with the Hessian approximation and the optimization info switched
            // off.
            newJob.getControlData().getControlField("hessapprox").setActive(false);
            newJob.getControlData().getControlField("optinfo").setActive(false);
            if (selectedMolecule.getAtomCount() == newJob.getControlData().getMolecule().getAtomCount()) {
                for (int i = 0; i < selectedMolecule.getAtomCount(); i++) {
                    newJob.getControlData().getMolecule().getAtom(i).setSelected(selectedMolecule.getAtom(i).isSelected());
                    newJob.getControlData().getMolecule().getAtom(i).setResidueSequenceName(selectedMolecule.getAtom(i).getResidueSequenceName());
                    newJob.getControlData().getMolecule().getAtom(i).setResidueSequenceNumber(selectedMolecule.getAtom(i).getResidueSequenceNumber());
                    newJob.getControlData().getMolecule().getAtom(i).setStereoInfo(selectedMolecule.getAtom(i).getStereoInfo());
                }
            }
        } catch (Exception e) {
        }
        TmoleXRessources.setWarnBeforeSave(warn_s);
        TmoleXRessources.setSaveControl(control_s);
        TmoleXRessources.setSaveCoord(coord_s);
        TmoleXRessources.setSaveBasis(basis_s);
        TmoleXRessources.setSaveAuxBasis(basis_aux_s);
        TmoleXRessources.setSaveMOS(mos_s);
        TmoleXRessources.setSaveGradient(gradient_s);
    }

    @Override
    public String toString() {
        // Last path segment, e.g. /data/project/water gives water.
        if (getWorkingDirectoryPath() != null)
            return getWorkingDirectoryPath().substring(getWorkingDirectoryPath().lastIndexOf(File.separator) + 1);
        else if (getWorkingDirectory() != null)
            return getWorkingDirectory().getName();
        else
            return "";
    }

    /**
     * Writes an executable sh script named start-job to the working directory that runs the job's
     * programs. A null executable makes setExecutables choose, and exe is used. The script asks
     * for an unlimited stack, then 1048576, and only prints a warning when both fail.
     */
    public void saveStartJobFile(String executable) throws IOException {
        if (executable == null) {
            setExecutables();
            executable = exe;
        }
        StringBuffer buf = new StringBuffer();
        String line = "\n";
        buf.append("#!/bin/sh" + line);
        buf.append(line);
        buf.append("ulimit -s unlimited > /dev/null 2>&1").append(line);
        buf.append("if [ $? -ne 0 ]; then").append(line);
        buf.append("ulimit -s 1048576 > /dev/null 2>&1").append(line);
        buf.append("if [ $? -ne 0 ]; then").append(line);
        buf.append("echo \"WARNING: Could not set stack size!\"").append(line);
        buf.append("echo \"         Some jobs might fail to run, please check size limit.\"").append(line);
        buf.append("echo \"         Output of ulimit -s is:\"").append(line);
        buf.append("ulimit -s").append(line);
        buf.append("fi").append(line);
        buf.append("fi").append(line);
        // Example with 4 CPUs: PARA_ARCH=SMP, PARNODES=4, and the system binary directory put at
        // the front of PATH.
        if (getNoOfCPU() > 1) {
            buf.append("export PARA_ARCH=SMP" + line);
            buf.append("export PARNODES=" + getNoOfCPU() + line);
            buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
        }
        buf.append("export PERL_BADLANG=0").append(line);
        if ("jobex".equals(executable)) {
            buf.append(executable + " " + getParameter() + line);
        } else if ("NumForce".equals(executable)) {
            buf.append(executable + " " + getNumforceParameter() + " >" + executable + ".out" + line);
        } else if ("woelfling-job".equals(executable)) {
            buf.append(executable + " >" + executable + ".out" + line);
        } else {
            // Other programs run in chain order, each redirected to <name>.out. Example: ridft and
            // ricc2 give "ridft >ridft.out" and then "ricc2 >ricc2.out". The geometry driver gets
            // its parameters and no redirect.
            buf.append(executable + " >" + executable + ".out" + line);
            if (getExe2() != null) {
                buf.append(getExe2()).append(" >").append(getExe2()).append(".out").append(line);
            }

            if (getExe3() != null) {
                buf.append(getExe3()).append(" >").append(getExe3()).append(".out").append(line);
            }
            if (getExe4() != null) {
                buf.append(getExe4()).append(" >").append(getExe4()).append(".out").append(line);
            }
        }

        File startJobFile = new File(getWorkingDirectory().getPath() + File.separator + "start-job");
        // Lines end in \n on every platform, and FileWriter uses the platform default encoding.
        FileWriter bw = new FileWriter(startJobFile);
        bw.write(buf.toString());
        bw.close();
        startJobFile.setExecutable(true);
    }

    /**
     * Prefers the File, then the stored path, otherwise an empty string.
     */
    public String getName() {
        if (workingDirectory != null)
            return workingDirectory.getName();
        else if (getWorkingDirectoryPath() != null)
            return new File(getWorkingDirectoryPath()).getName();
        else
            return "";
    }

    /**
     * Returns 0 on success and 2 when an existing directory can't be renamed, in which case
     * nothing changes. A directory not yet on disk, or an unset one under a parent that has a
     * directory, just gets a new path. With no directory at all only the molecule name changes.
     * RENAME_JOB fires only on 0.
     */
    public int renameJobDirectory(String newName) {
        int ok = 0;
        if (getWorkingDirectory() != null && getWorkingDirectory().exists()) {
            File newDirectory = new File(getWorkingDirectory().getParent() + File.separator + newName);
            if (getWorkingDirectory().renameTo(newDirectory)) {
                getControlData().getMolecule().setName(newName);
                setWorkingDirectory(newDirectory);
                setWorkingDirectoryPath(newDirectory.getPath());
                // The cosmo output name follows the new name only for top-level jobs and children
                // of a MultipleTemplateJob.
                if (getParentJob() == null || getParentJob() instanceof MultipleTemplateJob) {
                    setCosmoFileName(newName);
                }
            } else {
                ok = 2;
            }
        } else if (getWorkingDirectory() != null || (getWorkingDirectory() == null && getParentJob() != null && getParentJob().getWorkingDirectory() != null)) {
            File newDirectory = null;
            if (getWorkingDirectory() != null)
                newDirectory = new File(getWorkingDirectory().getParent() + File.separator + newName);
            else
                newDirectory = new File(getParentJob().getWorkingDirectory() + File.separator + newName);
            getControlData().getMolecule().setName(newName);
            setWorkingDirectory(newDirectory);
            setWorkingDirectoryPath(newDirectory.getPath());
            if (getParentJob() == null || getParentJob() instanceof MultipleTemplateJob) {
                setCosmoFileName(newName);
            }
        } else {
            getControlData().getMolecule().setName(newName);
            if (getParentJob() == null || getParentJob() instanceof MultipleTemplateJob) {
                setCosmoFileName(newName);
            }
        }
        if (ok == 0) {
            fireProjectEvent(this, CbProjectEvent.RENAME_JOB);
        }
        return ok;

    }

    /**
     * Keeps the extension: old.cosmo becomes <newName>.cosmo, and a name without a dot becomes
     * just newName. It acts only when cosmo_out is active and names a file.
     */
    private void setCosmoFileName(String newName) {
        if (getControlData() != null && getControlData().getControlField("cosmo_out").isActive() && getControlData().getControlField("cosmo_out").getFileName() != null) {
            String strEnd = "";
            String baseName = getControlData().getControlField("cosmo_out").getFileName();
            if (baseName.indexOf(".") != -1) {
                baseName = baseName.substring(0, baseName.lastIndexOf("."));
                strEnd = getControlData().getControlField("cosmo_out").getFileName().substring(getControlData().getControlField("cosmo_out").getFileName().lastIndexOf("."));
            }

            getControlData().getControlField("cosmo_out").setFileName(newName + strEnd);
        }
    }

    /**
     * The control file in the directory names the job in its $title; a title equal to oldName
     * becomes newName. Returns 2, so that the caller reads the settings again, when there is a
     * control file, otherwise 0.
     */
    public int renameJobFiles(String oldName, String newName) {
        File controlFile = new File(getWorkingDirectory() + File.separator + "control");
        if (!controlFile.exists())
            return 0;
        try {
            String control = Files.readString(controlFile.toPath());
            // Matches the first line made of $title, whitespace and exactly oldName, with only
            // trailing blanks after it. Pattern.quote makes dots or brackets in oldName match
            // literally. Example: "$title   water" with water renamed to ice becomes "$title
            // ice", while "$title water2" is left alone.
            String renamed = control.replaceFirst("(?m)^(\\$title\\s+)" + Pattern.quote(oldName) + "(?=\\s*$)",
                    "$1" + Matcher.quoteReplacement(newName));
            if (!renamed.equals(control))
                Files.writeString(controlFile.toPath(), renamed);
        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }
        return 2;
    }

    /**
     * Checks whether a local job may start, then chooses the chain and starts it. Returns false
     * when a check fails or when the start reports a run or network error.
     */
    public synchronized boolean startJob() throws Exception {
        boolean callStartJob = false;
        if (!(this instanceof ExternRunnable)) {
            // Demo mode allows at most 12 atoms, or 50 to 60, or 110 to 120. Any other count shows
            // a message instead of starting.
            if (TmoleXRessources.isIsDemo()) {
                int countAtoms = controldata.getMolecule().getAtoms().size();
                if ((countAtoms > 12 && countAtoms < 50) || (countAtoms > 60 && countAtoms < 110) ||
                        (countAtoms > 120))
                    JOptionPane.showMessageDialog(null,TmoleX.resBTmoleX.getString("MESS_THIS_IS_A_TURBOMOLE_DEMO_VERSION"));
                else
                    callStartJob = true;
            } else
                callStartJob = true;

            if (callStartJob) {
                if (!binariesDetected && !(this instanceof ExternalJob)) {
                    JOptionPane.showMessageDialog(null,TmoleX.resBTmoleX.getString("MESS_THE_CLIENT_VERSION_OF_TMOLEX_DOES_NOT_CONTAIN_THE_FULL_TURBOMOLE_VERSION"));
                    callStartJob = false;
                } else if (getJobType().getMethod() == JobType.FREQ_NUMERICALLY && !(this instanceof ExternRunnable) && !System.getProperty("file.separator").equals("/")) {
                    JOptionPane.showMessageDialog(null,TmoleX.resBTmoleX.getString("MESS_NUMERICALLY_2ND_DERIVATIVES_ONLY_POSSIBLE_ON_LINUX_SYSTEMS"));
                    callStartJob = false;
                }

            }
        } else {
            // Remote runs skip the local checks. Forbidden characters in names are replaced and
            // the job renamed before the start.
            callStartJob = true;
            replaceForbiddenCharsExternalAndRename();
        }
        if (callStartJob) {
            // setExecutables must run first, because startSingle and startDouble read exe to exe4
            // and the pending flags.
            setExecutables();
            setStartTime(System.currentTimeMillis());
            if (exe2 == null)
                startSingle(exe);
            else
                startDouble(exe, exe2);
            // The process runs on after this returns, so true only means the start raised no
            // error.
            return !(isRunError() || (this instanceof ExternRunnable && ((ExternRunnable) this).isNetworkError()));
        }
        return false;
    }

    @Override
	public int getStatus(){
        jobStatus = 0;
        if (getParentJob() != null && getParentJob().getParentJob() != null && getParentJob().getParentJob() instanceof ExternRunnable && getParentJob().getParentJob().getStartTime() > 0 && getParentJob().getParentJob().getStopTime() == 0 && !isCopied()){
            if (getStartTime() != 0 && getStopTime() == getStartTime()){
                jobStatus = LocalRunnable.STOPPED;
            }else if (getStartTime() != 0 && getStopTime() == 0){
                jobStatus = LocalRunnable.RUN;
            }else if (getStartTime() != 0 && getStopTime() != 0){
                jobStatus = LocalRunnable.WAIT_FOR_COPY;
            } else if (getStartTime() == 0 && getStopTime() == 0){
                jobStatus = LocalRunnable.NOTSTARTED;
            }
        }else if (getParentJob() != null && getParentJob() instanceof ExternRunnable && getParentJob().getStartTime() > 0 && getParentJob().getStopTime() == 0 && !isCopied()){
            if (getStartTime() != 0 && getStopTime() == getStartTime()){
                jobStatus = LocalRunnable.STOPPED;
            }else if (getStartTime() != 0 && getStopTime() == 0){
                jobStatus = LocalRunnable.RUN;
            }else if (getStartTime() != 0 && getStopTime() != 0){
                jobStatus = LocalRunnable.WAIT_FOR_COPY;
            } else if (getStartTime() == 0 && getStopTime() == 0){
                jobStatus = LocalRunnable.NOTSTARTED;
            }
        }else if (getStartTime() != 0){
            if (getStopTime() == 0){
                if (this instanceof ExternRunnable && ((ExternRunnable)this).isNetworkError()){
                    jobStatus = LocalRunnable.NETWORKERROR;
                }else if (this instanceof ExternRunnable && ((ExternRunnable)this).getMachine() != null && ((ExternRunnable)this).getMachine().isNoNetworkConnection()){
                    jobStatus = LocalRunnable.UNKNOWN_REMOTE_STATUS;
                } else if (isRunError()){
                    jobStatus = LocalRunnable.RUNCRASH;
                }else{
                    jobStatus = LocalRunnable.RUN;
                }
            } else if (getStartTime() == getStopTime()) {
                jobStatus = LocalRunnable.STOPPED;
            }else if (isRunError()){
                jobStatus = LocalRunnable.RUNCRASH;
            }else if (getJobType().getMethod() == JobType.PROPERTY_FUKUI && !getConverged()){
                // Fukui first fails on its converged flag, then like any non-geometry run on
                // orbital convergence. Geometry runs are judged by the geometry flag.
                jobStatus = LocalRunnable.NOTCONVERGED;
            }else if (!getJobType().isGeo() && !getMosConverged()){
                jobStatus = LocalRunnable.NOTCONVERGED;
            } else if (getJobType().isGeo() && !getConverged()){
                jobStatus = LocalRunnable.NOTCONVERGED;
            }else {
                jobStatus = LocalRunnable.CONVERGED;
            }
        }else{
            if (this instanceof ExternRunnable && ((ExternRunnable)this).isNetworkError()){
                jobStatus = LocalRunnable.NETWORKERROR;
            }else{
                jobStatus = LocalRunnable.NOTSTARTED;
            }
        }
        return jobStatus;
    }
    
    @Override
    public void setStartRun(boolean startRun){
    	super.setStartRun(startRun);
    }

    public boolean killAndDeleteJob(boolean showMessages) {
        // Passes true, so fileChanged runs right after the kill.
        return killJob(true);
    }
    @Override
	public boolean killJob(boolean showMessages) {
        boolean ok = false;
        if (getJobType() != null && getJobType().isGeo()) {
            if (getWorkingDirectory() == null)
                setWorkingDirectory(new File(getWorkingDirectoryPath()));
            if (getWorkingDirectory() != null && getWorkingDirectory().exists()) {
                try {
                    ok = new File(getWorkingDirectory().getAbsolutePath() + File.separator + "STOP").createNewFile();
                    setKilled(true);
                } catch (IOException e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        if (!ok) {
            if (this.process != null) {
                try {
                    this.process.destroyForcibly().waitFor();
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the caller still sees the interruption.
                    Thread.currentThread().interrupt();
                }
                if (!this.process.isAlive()) {
                    setKilled(true);
                }
            }
        }
        if (showMessages) {
            fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));
        }
        return true;
    }

    /**
     * Listener that does nothing, passed to XYZWriter.write, which takes one.
     */
    class ProgressListenerDummy implements ProgressListener {
        @Override
        public void progress(String strStatus, int iPercent) {
        }
    }

    public boolean isIsRestart() {
        return isRestart;
    }

    public void setIsRestart(boolean isRestart) {
        this.isRestart = isRestart;
    }
    
	public double getUsedMemory(){
		// Memory figure from the control data, or 0 when there is none.
		if (getControlData() != null){
			return getControlData().getUsedMemory();
		}else{
			return 0;
		}
	}
}
