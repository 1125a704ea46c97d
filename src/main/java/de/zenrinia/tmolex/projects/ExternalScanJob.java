package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.KillHelper;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.PasswordChecker;
import de.zenrinia.cosmobasics.util.runExternal.RunHelper;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.event.OutEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.LocalRunnable;

/**
 * Class representing a scan project to run on a extern machine.
 * The calculations of the single points of the scan run on extern (e.g. Linux) machines, the output files
 * are copied back and evaluated locally.
 */
public class ExternalScanJob extends ScanJob
        implements ExternRunnable {

    private Machine machine;
    /** the extern save directory i.e. were the files of this project will be stored on a network drive **/
    private String externSaveDirectory;
    /** like externSaveDirectory, but adjusted that it possible to store on an extern Linux machine **/
    private String saveDirForLinux;
    private File linuxFiles;
    /** Period to read the output of a job in ms*/
    private long period;
    /**
     * Flag indicating, that the solver cannot connect to the network.
     * This can happen at startup or during the run
     */
    private boolean networkError = false;
    /**
     * ArrayList of {@link de.zenrinia.cosmobasics.model.CbJob}s which should be restarted
     */
    private ArrayList<CbJob> jobsToRestart;
    /** like externSaveDirectory, but with the path corrected for the extern machine **/
    protected String correctedExternSaveDirectory;
    /**Flag indicating, whether the restart file should be removed after the calculation, default=false**/
    private transient boolean removeRestartFiles = false;
    /**Flag indicating, whether all files, except xxx.cosmo, xxx.ccf, should be removed after the calculation, default=false**/
    private transient boolean removeAllExceptCosmo = false;
    /**TimerTask to read the outputs after a stop**/
    private transient TimerTask stoptask;
    /**Flag indicating, whether the job has been killed and deleted**/
    private transient boolean killedAndDeleted = false;
    /**For very large files it is not best to copy all the files back. With copy for status the data transfer is greatly reduced and only the status is done**/
    private final transient boolean onlyCopyForStatus = false;
    /**Necessary to kill a job**/
    protected transient KillHelper killHelper;
    /**Necessary to (re)run a job**/
    protected transient RunHelper runHelper;

    private static final long serialVersionUID = 33L;

    /**
     * Constructor
     *
     * @param unrelaxed Definition if scan of unrelaxed or relaxed PES should be done
     * @param directly whether every scan step is prepared at start, not only the first one
     * @param job the {@link Job} containing e.g. the read control parameters
     */
    public ExternalScanJob(boolean unrelaxed, boolean directly, Job job) {
        super(unrelaxed, directly, job);
        this.job = job;
        firstRun = job.firstRun;
        two = job.two;
        jobType = job.getJobType().clone();
        // Registering here lets projectChanged forward the events of the scan steps as events of
        // this project.
        aJobList.addProjectListener(this);
    }

    /**
     * Creates a micro copy of this project
     *
     * @return a micro copy of this project
     */
    public ExternalScanJob getSimpleCopy() {
        Job ajob = null;


        // Without a second job, a new Job pointing at the same working directory is used; its
        // control file is read next.
        if (getJob_2() != null) {
            ajob = getJob_2().getSimpleCopy();
        } else {
            ajob = new Job();
            ajob.setWorkingDirectory(getWorkingDirectory());
            ajob.setWorkingDirectoryPath(getWorkingDirectoryPath());
        }

        ajob.readControl();
        ExternalScanJob copiedJob = new ExternalScanJob(unrelaxed, directly, ajob);
        copySimpleSettingsTo(copiedJob);
        copyJobListTo(copiedJob);
        copiedJob.setNoConstraints(getNoConstraints());
        // The copy gets its own array of scan values, so later changes in either project do not
        // affect the other.
        copiedJob.values = values != null ? values.clone() : null;
        copiedJob.strInterne = strInterne;
        copiedJob.setScanstructures(getScanstructures());
        // A fresh copy of the machine is used; the strings, the File and the flags are shared or
        // copied as values. Restart list and helpers are not copied, so the copy starts without
        // them.
        copiedJob.machine = getMachine().getCopyForNew(-1);
        copiedJob.externSaveDirectory = externSaveDirectory;
        copiedJob.saveDirForLinux = saveDirForLinux;
        copiedJob.linuxFiles = linuxFiles;
        copiedJob.period = period;
        copiedJob.networkError = networkError;
        return copiedJob;
    }

    /**
     * Creates the jobs of the scan steps and starts them on the extern machine
     *
     * @return true, if start was successfull
     */
    public synchronized boolean startJob()
            throws Exception {
        try {
            replaceForbiddenCharsExternalAndRename();
            StringBuilder errorMessage = new StringBuilder();
            setStartTime(System.currentTimeMillis());

            int startJob = 0;
            boolean oneStartable = false;

            // On a restart, the steps are not rebuilt; the jobs collected by restartJob are passed
            // on to startSingle.
            if ((jobsToRestart != null) && (jobsToRestart.size() != 0)) {
                oneStartable = true;
            } else {
                actJobId = 0;

                if (unrelaxed == false) {
                    exe = "jobex";
                } else {
                    setExecutables();
                }

                try {
                    // If the scan structures cannot be built from the editor, the start is aborted
                    // and false is returned.
                    scanstructures = COSMObuildBridge.getTmoleXEditor(job, null).createScanStructures();

                    COSMObuildBridge.getTmoleXEditor(job, null).getMoleculeFromEditor().clean();

                    job.getControlData().getMolecule().resetToTmoleXMolecule();
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e); //TODO error to the user?
                    return false;
                }

                int steps = scanstructures.length;

                values = new double[steps];

                for (int i = 0; i < steps; i++) {
                    // The directory name must keep the scan_ prefix, because the generated
                    // start-job script loops over scan_* on the remote side.
                    File workDir = new File(getWorkingDirectoryPath() + File.separator + "scan_" + decimalFormat.format(i));

                    workDir.mkdir();
                    Job actJob = new Job(workDir);
                    actJob.setIsTemporarily(false);
                    actJob.setParentJob(this);
                    actJob.setProjectTitle(getProjectTitle());
                    actJob = (Job) aJobList.addJob(actJobId, actJob);

                    if (getJobType().isGeo()) {
                        actJob.setStrOut("job.last");
                    } else {
                        actJob.setStrOut(getExe() + ".out");
                    }

                    // Without directly, only step 0 gets its control file, coordinates and
                    // orbitals here; the other steps get only a directory and a job entry.
                    if ((actJobId == 0) || directly) {
                        actJob.controldata.readControl(new File(getWorkingDirectory() + File.separator + "control"));
                        actJob.setJobType(getJobType());
                        if (!unrelaxed) {
                            actJob.setParameter(getParameter());
                        }

                        // Only prepared steps get their scan value; the others keep the 0.0 the
                        // new array starts with.
                        values[i] = scanstructures[i].fixedValues[scanstructures[i].idConstraints];
                        // keepAtoms is on only while the coordinates are set for an unrelaxed scan
                        // and is switched off right after.
                        if (unrelaxed) {
                            actJob.getControlData().setKeepAtoms(true);
                        }
                        actJob.getControlData().setCoords(scanstructures[i].strCoord);

                        if (unrelaxed) {
                            actJob.getControlData().setKeepAtoms(false);
                        }
                        actJob.getControlData().getControlField("intdef").setContent(scanstructures[i].strIntDef);
                        actJob.getControlData().getControlField("intdef").setActive(true);
                        aJobList.getJob(actJobId).getControlData().getControlField("redundant").setActive(true);

                        strInterne = scanstructures[i].strIntDef;

                        try {
                            // An occupation of 2 copies the single mos file; any other value
                            // copies alpha and beta.
                            if (actJob.getControlData().getMolecule().getMOList().getOccupation() == 2) {
                                JHelper.copyFile(new File(getWorkingDirectoryPath() + File.separator + "mos"), new File(workDir + File.separator + "mos"));
                            } else {
                                JHelper.copyFile(new File(getWorkingDirectoryPath() + File.separator + "alpha"), new File(workDir + File.separator + "alpha"));
                                JHelper.copyFile(new File(getWorkingDirectoryPath() + File.separator + "beta"), new File(workDir + File.separator + "beta"));
                            }
                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING,"Error in copying mos files \nfrom: " + getWorkingDirectoryPath() + "\nto:   " + workDir, e); // TODO error to the user?
                            JOptionPane.showMessageDialog(null,"Error in copying mos files \nfrom: " + getWorkingDirectoryPath() + "\nto:   " + workDir);
                            return false;
                        }

                        actJob.setWorkingDirectory(workDir);
                        actJob.setWorkingDirectoryPath(workDir.getPath());

                        File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());

                        try {
                            actJob.getControlData().writeControl(file, true, new File(getWorkingDirectoryPath()), "", true, true, scanstructures[i].strIntDef);
                            oneStartable = true;
                        } catch (Exception e) {
                            // A missing-internal-coordinates error only marks this step as not
                            // startable and failed, with its stop time 1 ms after its start time,
                            // and the loop continues. Any other write error aborts the whole
                            // start.
                            if ((e.getMessage() != null) && (e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS")))) {
                                aJobList.getJob(actJobId).setStartable(false);
                                aJobList.getJob(actJobId).setStartTime(System.currentTimeMillis());
                                aJobList.getJob(actJobId).setStopTime(System.currentTimeMillis() + 1l);
                                aJobList.getJob(actJobId).setRunError(true);
                                errorMessage.append(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS")).append(":").append(actJob).append("\n");
                            } else {
                                return false;
                            }
                        }

                        actJob.setDefaults(false);
                    }

                    actJobId++;
                }

                // This is the last step's constraint index plus one; for example, an idConstraints
                // of 2 gives noConstraints 3. The array must be non-empty here, or the index steps
                // - 1 is out of range.
                noConstraints = scanstructures[steps - 1].idConstraints + 1;
                // actJobId is reset so the run starts at the first step.
                actJobId = 0;
            }

            fireProjectEvent(this, CbProjectEvent.JOB_START); //startTime already set

            // The dialog appears only when at least one step failed to write. Its result is 0 only
            // for the yes choice; any other answer skips the run and resets the start time.
            if (errorMessage.toString().length() > 1) {
                startJob = JOptionPane.showConfirmDialog(null, TmoleX.resBTmoleX.getString("MESS_SEVERAL_ERRORS_DETECTED_WHILE_WRITING_THE_INPUT") + errorMessage.toString());
            }

            // If no step could be written, oneStartable stays false and the project is marked
            // copied and not started.
            if ((startJob == 0) && oneStartable) {
                startSingle(exe);
                // The start reports true only when startSingle left neither a run error nor a
                // network error.
                if (!(isRunError() || isNetworkError())) {
                    return true;
                }
            } else {
                setCopied(true);
                setStartTime(0);
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);  // TODO info to user?
        }
        return false;
    }

    /**kills the actual job
     * @see de.zenrinia.tmolex.projects.ScanJob#killJob(boolean)*/
    public void killJob() {
        killJob(true);
    }

    /**
     * Stops the output reading timers and kills the job on the extern machine.
     *
     * @param showMessages indicating, whether messages shold be shown or not
     * @return Flag indicating whether killing was successfull
     */
    public boolean killJob(boolean showMessages) {
        // The reader timers are stopped and dropped before the kill, so no periodic read runs
        // against the job while it is being killed.
        if (!(timerthread1 == null)) {
            timerthread1.cancel();
            timerthread1.purge();
            timerthread1 = null;
        }

        if (!(timerthread2 == null)) {
            timerthread2.cancel();
            timerthread2.purge();
            timerthread2 = null;
        }

        if (!(timerthread == null)) {
            timerthread.cancel();
            timerthread.purge();
            timerthread = null;
        }

        // The KillHelper is created lazily and kept for later kills, while killAndDeleteJob always
        // uses a new one.
        if (killHelper == null) {
            killHelper = new KillHelper();
        }

        boolean ok = killHelper.killJob(showMessages, this);

        // The project counts as killed even when the kill itself reported failure.
        killed = true;

        if (showMessages) {
            // With killed set, fileChanged performs the one-off read after the stop and records
            // the killed state.
            fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));
        }

        return ok;
    }

    /**
     * Kills the project and deletes the files
     *
     * @param showMessages Wheter to show messages to the user
     * @return Flag indicating whether killing and deleting was successfull
     */
    public boolean killAndDeleteJob(boolean showMessages) {
        boolean res;
        // The flag is set before the timers stop and the kill starts.
        killedAndDeleted = true;

        if (!(timerthread1 == null)) {
            timerthread1.cancel();
            timerthread1.purge();
            timerthread1 = null;
        }

        if (!(timerthread2 == null)) {
            timerthread2.cancel();
            timerthread2.purge();
            timerthread2 = null;
        }

        if (!(timerthread == null)) {
            timerthread.cancel();
            timerthread.purge();
            timerthread = null;
        }

        killHelper = new KillHelper();
        res = killHelper.killAndDeleteJob(showMessages, this);
        killed = true;

        if (showMessages) {
            fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));
        }

        return res;
    }

    /**@see de.zenrinia.tmolex.projects.ScanJob#restartJob
     * @return true, if restart was successfull
     */
    public boolean restartJob() {
        firstRun = true;
        jobsToRestart = new ArrayList<>();

        // This is always true here, because this class implements ExternRunnable.
        if (this instanceof ExternRunnable) {
            try {
                for (int i = 0; i < aJobList.size(); i++) {
                    Job actJob = aJobList.getJob(i);

                    if ((actJob.getStatus() == LocalRunnable.RUN) ||
                            (actJob.getStatus() == LocalRunnable.NOTSTARTED) ||
                            (actJob.getStatus() == LocalRunnable.STOPPED) ||
                            (actJob.getStatus() == LocalRunnable.NOTCONVERGED)) {
                        // Steps with status 2, 4 or 6 are reset for continuation. Steps with
                        // status 1 are taken as they are, with an empty ControlData if none
                        // exists. Other statuses are not restarted.
                        if ((actJob.getStatus() == LocalRunnable.RUN) ||
                                (actJob.getStatus() == LocalRunnable.STOPPED) ||
                                (actJob.getStatus() == LocalRunnable.NOTCONVERGED)) {
                            actJob.resetForContinue();
                            actJob.setRestarted(false);
                            // actJobId ends up at the index of the last step collected.
                            actJobId = aJobList.indexOf(actJob);
                            jobsToRestart.add(actJob);
                        } else {
                            if (actJob.getStatus() == LocalRunnable.NOTSTARTED) {
                                actJobId = aJobList.indexOf(actJob);

                                if (aJobList.getJob(actJobId).getControlData() == null) {
                                    aJobList.getJob(actJobId).setControlData(new ControlData());
                                }

                                jobsToRestart.add(actJob);
                            }
                        }
                    }
                }

                // The restart succeeds only if at least one step was collected; startJob then
                // takes its restart branch.
                return (jobsToRestart.size() > 0);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING,TmoleX.resBTmoleX.getString("MESS_CANNOT_RESTART") + aJobList.getJob(actJobId).getWorkingDirectoryPath() + e.getMessage(), e);
                JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_CANNOT_RESTART") + aJobList.getJob(actJobId).getWorkingDirectoryPath());
            }
        }

        return false;
    }

    /**
     * Method to start a single point
     *
     * @param executable the executable
     */
    public void startSingle(String executable) {
        try {
            // The start script is written first; if that fails, nothing is copied or started.
            saveStartJobFile(executable);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
            return;
        }

        // remove the end marker of a previous run
        if (new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
            (new File(getWorkingDirectoryPath() + File.separator + "Job_Ended")).delete();
        }

        // The helper is created once and reused; each later start only hands it the current
        // machine.
        if (runHelper == null) {
            runHelper = new RunHelper(this, getMachine());
        } else {
            runHelper.setMachine(machine);
        }

        // The save directories are recomputed on every start, so values set through the setters
        // are replaced here.
        externSaveDirectory = RunHelper.getExternSaveDirectory(this, machine);
        correctedExternSaveDirectory = RunHelper.getCorrectedExternalDirectory(externSaveDirectory);

        String correctedExternParentSaveDirectory = RunHelper.getCorrectedExternalDirectory(RunHelper.getExternParentSaveDirectory(this, machine));
        // jobsToRestart is null on a first run and filled after restartJob. A null result ends the
        // start without a message.
        saveDirForLinux = runHelper.createLinuxFilesMultipleJob(jobsToRestart);

        if (saveDirForLinux == null) {
            return;
        }

        try {
            // A failure to copy the kill script only warns; the start still continues.
            JHelper.copyFile(new File(TmoleXRessources.getTemplatePath() + File.separator + "kill-multi-job"), new File(linuxFiles + File.separator + "kill-job"));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_ERROR_WHILE_COPYING_KILL_JOB"));
        }

        if (!runHelper.createExternalProjectDirectory()) {
            return;
        }

        if (!runHelper.copyMultipleJobToRemoteMachine(jobsToRestart, saveDirForLinux, externSaveDirectory, correctedExternParentSaveDirectory, 0)) {
            return;
        }

        // strOut must match the output name the start script produces: job.last for geometry runs,
        // executable.out otherwise.
        if (getJobType().isGeo()) {
            strOut = "job.last";

            if (job != null) {
                job.strOut = "job.last";
            }
        } else {
            strOut = (executable + ".out");

            if (job != null) {
                job.strOut = (executable + ".out");
            }
        }

        runHelper.startExternalScript(ErrorInformationFrame.getMainAppWindow());
    }

    /**
     * This methode has to be called if a output file was changed. It copies the results back and updates the state of the scan steps.
     *
     * @param oe Event
     */
    public void fileChanged(OutEvent oe) {

        // These timers are only cancelled here, not set to null.
        if (timerthread1 != null) {
            timerthread1.cancel();
            timerthread1.purge();
        }

        if (timerthread2 != null) {
            timerthread2.cancel();
            timerthread2.purge();
        }

        if (timerthread != null) {
            timerthread.cancel();
            timerthread.purge();
        }

        // The first call after a kill runs one output read synchronously and keeps the task; the
        // next call while still killed cancels and clears it, so these two branches alternate.
        if (killed && (stoptask == null)) {
            stoptask = (TimerTask) new ReadOutputThreadScanExtern(getWorkingDirectory(), this);
            stoptask.run();
        } else if (killed && (stoptask != null)) {
            stoptask.cancel();
            stoptask = null;
        }

        boolean allOk = true;

        // destroy the local process if it is still running
        if (process != null) {
            try {
                // throws if the process has not terminated yet
                process.exitValue();
            } catch (IllegalThreadStateException e) {
                process.destroy();
            }
        }


        // Results are copied back and evaluated only while no Job_Ended marker exists in the local
        // working directory; startSingle deletes that marker before each run.
        if (!(new File(getWorkingDirectoryPath() + File.separator + "Job_Ended")).exists()) {
            try {
                // allOk is passed by value, so this call cannot change it; it stays true for the
                // loop below, and only the returned flag updates networkError.
                networkError = copyMultipleJobs(externSaveDirectory, machine, saveDirForLinux, linuxFiles, allOk, null);
            } catch (Exception e) {
CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);
            }
            finally {
                // The progress is reset to -1 even when copying fails.
                copyingProgress = -1;
            }

            // A project renamed at start for the remote side is renamed back to its original
            // directory name.
            if (getOriginalWorkingDirectory() != null) { // restore the original directory name if the job was renamed
                if (renameJobDirectory(getOriginalWorkingDirectory().getName()) != 0) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB_TO_ORIGINAL_NAME"));
                }
            }

            for (int i = 0; i < aJobList.size(); i++) {
                if (aJobList.getJob(i).getControlData() == null) {
                    aJobList.getJob(i).setControlData(new ControlData());
                }

                // Control data and SCF convergence are reread only when the project is not being
                // killed and deleted.
                if (allOk && !isKillAndDelete()) {
                    aJobList.getJob(i).readControl(true);

                    try {
                        if (aJobList.getJob(i).getWorkingDirectory().exists()) {
                            aJobList.getJob(i).setMosConverged(aJobList.getJob(i).checkSPConvergence());
                        }
                    } catch (Exception e) {
CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);
                    }
                }

                // After a kill, steps without a start or stop time get no convergence check. A
                // started step still lacking a stop time gets its start time as stop time and is
                // flagged as killed.
                if (killed && ((aJobList.getJob(i).getStartTime() == 0) || (aJobList.getJob(i).getStopTime() == 0))) {
                    if ((killed && (aJobList.getJob(i).getStartTime() != 0)) && (aJobList.getJob(i).getStopTime() == 0)) {
                        aJobList.getJob(i).setStopTime(aJobList.getJob(i).getStartTime());
                        aJobList.getJob(i).setKilled(true);
                    }
                } else if (aJobList.getJob(i).getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
                    checkFukuiConverged(aJobList.getJob(i));
                } else if (aJobList.getJob(i).getJobType().isGeo()) {
                    checkGeoJobConverged(aJobList.getJob(i));
                } else if ((aJobList.getJob(i).getJobType().getLevel() == JobType.CC2) ||
                        (aJobList.getJob(i).getJobType().getLevel() == JobType.ADC2)) {
                    checkSPConverged(aJobList.getJob(i));
                } else {
                    aJobList.getJob(i).setConverged(true);
                }
            }
        }

        // A normal end stamps the current time and fires event 15. After a kill, the stop time
        // equals the start time and event 14 is fired.
        if (!killed) {
            if (getControlData() == null) {
                setControlData(new ControlData());
                readControl();
            }

            stopTime = System.currentTimeMillis();
            fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);

            controldata.getMolecule().coordsAfterRun(this);
        } else {
            stopTime = startTime;
            fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
        }
    }

    /**
     * @return the machine to run this project at
     */
    public Machine getMachine() {
        return machine;
    }

    /**
     * @param machine the machine to run the project at
     */
    public void setMachine(Machine machine) {
        this.machine = machine;
    }

    /**
     * @return the extern save directory i.e. were the files of this project will be stored on a network drive
     */
    public String getExternSaveDirectory() {
        return externSaveDirectory;
    }

    /**
     * This method sets the extern directory to safe the files of this project
     *
     * @param externSaveDirectory i.e. were the files of this project will be stored on a network drive
     */
    public void setExternSaveDirectory(String externSaveDirectory) {
        this.externSaveDirectory = externSaveDirectory;
    }

    /**
     * @return indicating, that the solver cannot connect to the extern machine
     */
    public boolean isNetworkError() {
        return networkError;
    }

    /**
     * Set this to true, if network connection could not be established
     *
     * @param networkError true, if there is a network error
     */
    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }

    /**
     * This methods returns the occurred errors as a string build
     *
     * @return string build with errors
     */
    public StringBuilder getErrorMessages() {
        // Errors from the output files are appended to sbError, which persists across calls. The
        // result is null when no error was ever recorded.
        StringBuilder errorFromFile = super.getErrorMessages();

        if ((errorFromFile != null) && (errorFromFile.length() > 0)) {
            if (sbError == null) {
                sbError = new StringBuilder();
            }

            sbError.append(errorFromFile);
        }

        return sbError;
    }

    /**
     * Sets whether all files except xxx.cosmo and xxx.ccf are removed after the calculation
     *
     * @param removeAllExceptCosmo true, if all other file should be removed
     */
    public void setRemoveAllExceptCosmo(boolean removeAllExceptCosmo) {
        this.removeAllExceptCosmo = removeAllExceptCosmo;
    }

    /**
     * Sets whether the files not needed for the evaluation are removed after the calculation
     *
     * @param removeRestartFiles true, if remove restart files
     */
    public void setRemoveRestartFiles(boolean removeRestartFiles) {
        this.removeRestartFiles = removeRestartFiles;
    }

    /**
     * @return possible jobs to restart
     */
    public ArrayList<CbJob> getJobsToRestart() {
        return jobsToRestart;
    }

    /**
     * Saves start file
     */
    public void saveStartJobFile(String executable)
            throws java.io.IOException {
        FileWriter bw;
        StringBuilder buf;
        String line;
        buf = new StringBuilder();
        line = "\n";

        buf.append("#!/bin/sh").append(line);

        if (machine.isQueue()) {
            buf.append(machine.getQueueContentbefor(true, getWorkingDirectory().getParentFile().getName(), getWorkingDirectory().getName()));
        }

        buf.append(line);
        buf.append("rm -f Job_Ended").append(line);
        buf.append("touch Job_Started").append(line);
        buf.append("export TURBODIR=").append(machine.getTurbodir()).append(line);
        buf.append("export PATH=$TURBODIR/scripts:$PATH").append(line);
        // The script first asks for an unlimited stack, then falls back to 1048576, and only warns
        // if both fail.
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

        // On a queue with several CPUs, PARA_ARCH=MPI and PARNODES are added only if the machine
        // requests it. Without a queue, several CPUs always mean SMP.
        if ((getNoOfCPU() > 1) && machine.isQueue()) {
            if (machine.isAddParaArchAuto()) {
                buf.append("export PARA_ARCH=MPI" + line);
            }

            if (machine.isAddParnodesAuto()) {
                buf.append("export PARNODES=" + getNoOfCPU() + line);
            }
        } else if (getNoOfCPU() > 1) {
            buf.append("export PARA_ARCH=SMP" + line);
            buf.append("export PARNODES=" + getNoOfCPU() + line);
        }

        buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
        buf.append("export PERL_BADLANG=0").append(line);

        // Steps that are not startable get marker files so they look finished: STOP and
        // GEO_OPT_FAILED for jobex, SP_Job_End otherwise. The main loop below then lists only the
        // startable steps; if every step is startable, it loops over all scan_* directories.
        if (hasOneNotStartable()) {
            buf.append("for i in ");

            for (int i = 0; i < getJobList().size(); i++) {
                if (!getJobList().getJob(i).isStartable()) {
                    buf.append(getJobList().getJob(i).getWorkingDirectory().getName()).append(" ");
                }
            }

            buf.append(line);
            buf.append("do").append(line);
            buf.append("cd $i").append(line);

            if ("jobex".equals(executable)) {
                buf.append("touch STOP").append(line);
                buf.append("touch GEO_OPT_FAILED").append(line);
            } else {
                buf.append("touch SP_Job_End").append(line);
            }

            buf.append("cd -").append(line);
            buf.append("done").append(line);
        }

        if (hasOneNotStartable()) {
            buf.append("for i in ");

            for (int i = 0; i < getJobList().size(); i++) {
                if (getJobList().getJob(i).isStartable()) {
                    buf.append(getJobList().getJob(i).getWorkingDirectory().getName()).append(" ");
                }
            }

            buf.append(line);
        } else {
            buf.append("for i in scan_* ").append(line);
        }

        buf.append("do").append(line);
        buf.append("cd $i").append(line);
        // A step whose directory already holds GEO_OPT_CONVERGED is skipped, so rerunning the
        // script does not repeat converged steps.
        buf.append("ls GEO_OPT_CONVERGED 2>/dev/null").append(line);
        buf.append("if [ `echo $?` -ne 0 ]; then").append(line);

        // jobex gets the project parameters. Other executables run in sequence, each writing its
        // own .out file, between the SP_Job_Start and SP_Job_End markers.
        if ("jobex".equals(executable)) {
            buf.append(executable).append(" ").append(getParameter()).append(line);
        } else {
            buf.append("touch SP_Job_Start").append(line);
            buf.append(executable).append(" >").append(executable).append(".out").append(line);


            if (exe2 != null) {
                buf.append(exe2).append(" >").append(exe2).append(".out").append(line);

            }

            if (exe3 != null) {
                buf.append(exe3).append(" >").append(exe3).append(".out").append(line);
            }

            if (exe4 != null) {
                buf.append(exe4).append(" >").append(exe4).append(".out").append(line);
            }


            buf.append("rm -f SP_Job_Start").append(line);
            buf.append("touch SP_Job_End").append(line);
        }

        buf.append("fi").append(line);
        buf.append("cd -").append(line);
        buf.append("done").append(line);

        buf.append("for j in scan_*").append(line);
        buf.append("do").append(line);
        buf.append("cd $j").append(line);

        if (removeRestartFiles || deleteFiles) {
            // Cleanup never runs in $HOME, and only runs in directories that contain a control
            // file.
            buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
            buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").append(line);
            buf.append("else").append(line);
            buf.append(" if [ -e control ]; then").append(line);
            buf.append("ls * > tmp1").append(line);

            if (removeAllExceptCosmo) {
                // Every file whose name does not match the grep -v pattern is deleted, so the
                // pattern lists the files to keep.
                buf.append("for i in `grep -E -v \"*.cosmo|*.ccf\" tmp1`").append(line);
            } else {
                buf.append("for i in `grep -E -v \"").append("control|basis|coord|GEO|WOELFLING|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta|vib*|dipgrad|hessian|job|energy|gradient|gradlatt|*.out|cosmo_transfer*|spectrum|shielding|Job_Started|start-job|*.cosmo|*.cos|*.ccf|converged|master|SP_Job_End|*.cao|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*|*.dtx|path-*|path.xyz").append("\" tmp1`").append(line);
            }

            buf.append("do").append(line);
            buf.append(" rm -f $i").append(line);
            buf.append("done").append(line);
            buf.append("rm -f tmp1").append(line);
            buf.append("fi").append(line);
            buf.append("fi").append(line);
        }

        buf.append("cd -").append(line);
        buf.append("done").append(line);

        buf.append("rm -f Job_Started.gz").append(line);
        buf.append("rm -f Job_Started").append(line);

        if (machine.isQueue()) {
            buf.append(machine.getQueueContentafter(true, getWorkingDirectory().getParentFile().getName(), getWorkingDirectory().getName()));
        }

        buf.append(line);
        // Job_Ended is written last, after cleanup and the queue epilogue, so its presence means
        // the whole script ran to the end.
        buf.append("touch Job_Ended").append(line);
        // The script is written to start-job in the working directory and replaces any earlier
        // one.
        bw = new FileWriter(new File(getWorkingDirectory().getPath() + File.separator + "start-job"));
        bw.write(buf.toString());
        bw.close();
    }

    /**
     * Returns the read period in milliseconds
     *
     * @return read period
     */
    public long getPeriod() {
        // A period of 0 means unset and falls back to 60000 ms, that is, one read per minute.
        if (period != 0) {
            return period;
        } else {
            return 60000;
        }
    }

    /**
     * Sets the read period in milliseconds
     *
     * @param period read period
     */
    public void setPeriod(long period) {
        this.period = period;
    }

    // Read-Output - Threads, which will read the output after programm restart again

    /**
     * @see de.zenrinia.tmolex.projects.AbstractCbMolecularProject#initAfterSave(boolean)
     */
    public void initAfterSave(boolean onlyListener) {
        super.initAfterSave(true);

        // After a program restart, a running job is reattached only if it started, has not
        // stopped, was not killed, shows no run or network error and the machine has network
        // access. Otherwise a job flagged for a start run is started anew.
        if ((getStartTime() != 0) && (getStopTime() == 0) && !isKilled() && !isRunError() && !isNetworkError() && !getMachine().isNoNetworkConnection()) {

            ProcessHandler.getInstance().addExternalRunningJob(this);

            // No writer timers are started here, because after a program restart there is no local
            // process whose output could be written.
            setReadOutputThreads(false);
        } else if (isStartRun()) {
            ProcessHandler.getInstance().startJob(this);
        }
    }

    /**start the reading of the output of the job*/
    public void setReadOutputThreads() {
        setReadOutputThreads(true);
    }

    /**start the reading of the output of the job
     * @param alsoWriter indicating whether the message and error output should be written to files
     * */
    public void setReadOutputThreads(boolean alsoWriter) {
        if (alsoWriter) {
            WriterThread writerthread = new WriterThread(getWorkingDirectory() + File.separator + "message.output", process);
            timerthread1 = new Timer(true);
            // These are daemon timers that poll the process output every 100 ms after a 100 ms
            // delay, so they do not keep the JVM alive.
            timerthread1.scheduleAtFixedRate(writerthread, 100, 100);

            WriterThread errorthread = new WriterThread(getWorkingDirectory() + File.separator + "error.output", process, true);
            timerthread2 = new Timer(true);
            timerthread2.scheduleAtFixedRate(errorthread, 100, 100);
        }

        String retValue = null;

        if (!getMachine().isNoPassword()) {
            retValue = PasswordChecker.checkPassword(getMachine(), false);
        }

        // The remote output is polled only after a non-empty password check result, or when the
        // machine needs no password.
        if (((retValue != null) && (retValue.length() >= 1)) || getMachine().isNoPassword()) {
            readOutputTask = (TimerTask) new ReadOutputThreadScanExtern(getWorkingDirectory(), this);
            timerthread = new Timer(true);
            // The first remote read runs after 1 s, then once every getPeriod() ms.
            timerthread.scheduleAtFixedRate(readOutputTask, 1000, getPeriod());
        }
    }

    /**
     * Copying only the status file is not done here
     * @return always true
     */
    public boolean copyandReadStatusFile() {
        return true;
    }

    /**
     * Indicates, whether only the status has to be copied, to avoid long copies and data transfer
     * @return indicating whether only status should be copied
     */
    public boolean isOnlyCopyForStatus() {
        // The field is final and false, so this always returns false.
        return onlyCopyForStatus;
    }


    /**
     * Sets, whether job has been killed and deleted?
     * @param killedAndDeleted indicating whether job has been killed and deleted
     */
    public void setKilledAndDeleted(boolean killedAndDeleted) {
        this.killedAndDeleted = killedAndDeleted;
    }

    /**
     * Checks whether job has been killed and deleted?
     * @return true, if job has been killed and deleted
     */
    public boolean isKilledAndDeleted() {
        return killedAndDeleted;
    }

    /**
     * Returns the extern save directory with the path corrected for the extern machine
     * @return corrected directory which could be used to create files on extern machine
     */
    public String getCorrectedExternSaveDirectory() {
        return correctedExternSaveDirectory;
    }

    /**
     * Sets the extern save directory with the path corrected for the extern machine
     * @param correctedExternSaveDirectory corrected directory which could be used to create files on extern machine
     */
    public void setCorrectedExternSaveDirectory(String correctedExternSaveDirectory) {
        this.correctedExternSaveDirectory = correctedExternSaveDirectory;
    }

    /**Local directory which contains all files necessary to run this job
     * @return  a file which indicate the local save directory for extern project files
     */
    public File getLinuxFiles() {
        return linuxFiles;
    }

    /**
     * Local directory which contains all files necessary to run this job
     * @param file the file which indicate the local save directory for extern project files
     */
    public void setLinuxFiles(File file) {
        linuxFiles = file;
    }

    /**
     * Realize a project listener to catch changes of the jobs and fire events according to that
     * @param je {@link CbProjectEvent}
     */
    public void projectChanged(CbProjectEvent je) {
        fireProjectEvent(je.getSource(), je.getType());
    }

    /**
     * Returns the job of this project
     * @return current job
     */
    public CbJob getJob() {
        return super.getJob_2();
    }

    /***
     * Input stream that always reports one available byte
     */
    class BufferedInputStream1 extends FilterInputStream {

        public BufferedInputStream1(InputStream istream) {
            super(istream);
        }

        public int available() {
            return 1;
        }
    }
}
