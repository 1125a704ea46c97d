/*
 * Runs a template-based chain of calculation jobs on a remote machine by wrapping an existing
 * TemplateJob, to which most project properties are delegated. startJob creates one Job per
 * Template entry. If the list holds any Mopac template, it starts that Mopac job locally and
 * leaves the remote start to fileChanged; otherwise it goes straight to startSingle, which writes
 * a shell start-job script, prepares and copies the files through a RunHelper and launches the
 * script. While the job runs, timers poll its output. fileChanged is the shared end point: on any
 * event other than a finished Mopac job it stops the timers, copies results back, marks each
 * sub-job's convergence and fires a finished or killed event. The directory fields filled in by
 * startSingle are the ones the copy-back in fileChanged reads, so startSingle has to run before
 * that path.
 */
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
 * This class offers a wrapper for an external TemplateJob that will be
 * executed on a linux machine as extern job. It contains a simple Job.
 */
public class ExternalTemplateJob extends TemplateJob implements
        ExternRunnable {
    //---------------------------------------------------------------------

    /**
     * The machine this job runs on
     */
    private Machine machine;

    /**
     * The directory into which the data is collected after a successfull run
     */
    private String externSaveDirectory;

    /**
     * The directory from which the data is put into the extern save
     * directory
     */
    private String saveDirForLinux;

    /**
     * The local linux directory
     */
    private File linuxFiles;

    /**
     * The period of time between 2 ReadOutputThreads - Actions
     */
    private long period;

    /**
     * Indicates whether a Netork Error was encountered while copying the results
     * back to localhost. A NetworkError is not a RunError. If a NetworkError
     * occured, the user has o opportunity to copy the results back to localhost
     * manually
     */
    private boolean networkError = false;

    /**
     * The corrected name of the save directory (maybe the directory already
     * exists or it had not unwanted chars.)
     */
    protected String correctedExternSaveDirectory;

    /**
     * The Job that will be run on the external\server
     */
    private final Job job;

    /**
     * The jobs of this multiple job that will be restarted.
     */
    private ArrayList<CbJob> jobsToRestart;

    /**
     * If this property is set to true the linux start-job file has at the end
     * lines that remove the files not needed for a restart
     */
    private transient boolean removeRestartFiles = false;

    /**
     * If this property is set to true the linux start-job file has at the end
     * lines that remove all files except of cosmo files.
     */
    private transient boolean removeAllExceptCosmo = false;

    /**
     * The TimerTask that stops the Job. This TimerTask racts on the setKilled
     * property
     */
    private transient TimerTask stoptask;

    /**
     * Indicates whether the job was killed and deleted on the remote host
     */
    private transient boolean killedAndDeleted = false;

    /**
     * Indicates whether the ExtenalTemplateJob is only copied to get the status
     * of the calculation
     */
    private transient boolean onlyCopyForStatus = false;

    /**
     * A KillHelper for killing and deleting the job from the remote Host.
     */
    protected transient KillHelper killHelper;

    /**
     * A RunHelper for copying the data to the remote host and starting the job.
     */
    protected transient RunHelper runHelper;

    /**
     * For Serialion.
     */
    private static final long serialVersionUID = 33L;

    //---------------------------------------------------------------------

    /**
     * Creates a new ExternalTemplateJob
     *
     * @param job The Job that will be run on the external host
     */
    public ExternalTemplateJob(TemplateJob job) {
        // The wrapper is built on the wrapped job's own template list and template file, so
        // templateList here and in the wrapped job describe the same chain.
        super(job.getTemplateList(), job.getTemplateFile());
        this.job = job;
        // firstRun marks a fresh run, and the job id is copied so the wrapper and the wrapped job
        // report the same id.
        firstRun = true;
        setJobID(job.getJobID());
        // Registering as a listener on the sub-job list routes sub-job events into projectChanged,
        // which re-fires them from this job.
        aJobList.addProjectListener(this);
    }

    //---------------------------------------------------------------------

    /**
     * Gets a simple copy of this job
     *
     * @return A Simple copy of this Job
     */
    @Override
    public ExternalTemplateJob getSimpleCopy() {
        // The wrapped job is copied first and a new wrapper is built around it. Simple settings
        // and the job list are then copied across. Transient state such as killed, stoptask and
        // jobsToRestart is not carried over, so the copy's jobsToRestart starts out null and its
        // startJob rebuilds every sub-job.
        TemplateJob templateJob = (TemplateJob) job.getSimpleCopy();
        ExternalTemplateJob copiedJob = new ExternalTemplateJob(templateJob);
        copySimpleSettingsTo(copiedJob);
        copyJobListTo(copiedJob);
        // getMachine() must not return null here. The copy gets a machine from getCopyForNew(-1)
        // instead of sharing this job's machine object.
        copiedJob.machine = getMachine().getCopyForNew(-1);
        copiedJob.externSaveDirectory = externSaveDirectory;
        copiedJob.saveDirForLinux = saveDirForLinux;
        // The String and File values are assigned as they are; both types are immutable, so
        // sharing them does not tie later changes of one job to the other.
        copiedJob.linuxFiles = linuxFiles;
        copiedJob.period = period;
        copiedJob.networkError = networkError;
        return copiedJob;
    }

    /** {@inheritDoc} */
    @Override
    public void setIsTemporarily(boolean isTemporarily) {
        // These properties are kept in the wrapped job, so the wrapper only forwards reads and
        // writes to it.
        job.setIsTemporarily(isTemporarily);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isTemporarily() {
        return job.isTemporarily();
    }

    /** {@inheritDoc} */
    @Override
    public String getProjectTitle() {
        return job.getProjectTitle();
    }

    /** {@inheritDoc} */
    @Override
    public void setProjectTitle(String projectTtitle) {
        job.setProjectTitle(projectTtitle);
    }

    /** {@inheritDoc} */
    @Override
    public File getWorkingDirectory() {
        // When the wrapped job has only a path string, a File is built from it and stored in the
        // wrapped job before that File is returned. The result is null only when both the File and
        // the path are null.
        if (job.getWorkingDirectory() == null && getWorkingDirectoryPath() != null) {
            setWorkingDirectory(new File(getWorkingDirectoryPath()));
        }
        return job.getWorkingDirectory();
    }

    /** {@inheritDoc} */
    @Override
    public void setWorkingDirectory(File workingDirectory) {
        job.setWorkingDirectory(workingDirectory);
    }

    /** {@inheritDoc} */
    @Override
    public void setWorkingDirectoryPath(String saveDirectory) {
        job.setWorkingDirectoryPath(saveDirectory);
    }

    /** {@inheritDoc} */
    @Override
    public String getWorkingDirectoryPath() {
        return job.getWorkingDirectoryPath();
    }

    /** {@inheritDoc} */
    @Override
    public double getCore() {
        // Precondition: the wrapped job must be a MultipleJob, or this cast throws a
        // ClassCastException.
        return ((MultipleJob) job).getCore();
    }

    /** {@inheritDoc} */
    @Override
    public void setCore(double core) {
        ((MultipleJob) job).setCore(core);
    }

    //----------------------------------------------------------------------

    /**
     * Gets the Job this multiple job is based on
     *
     * @return the Job this multiple job is based on
     */
    @Override
    public Job getJob() {
        return job;
    }

    //----------------------------------------------------------------------

    /**
     * This method starts calculation of the job in the normal way (job-List,
     * projectdir etc.)
     *
     * @return <code>true</code> if the start was successful<br/><code>false</code>
     *         otherwise
     * @throws Exception An Exception that could be thrown during the start
     */
    @Override
    public synchronized boolean startJob() throws Exception {
        // allok stays true unless a Mopac template is found. In that case the remote start is left
        // to fileChanged, which starts it when the Mopac job reports MOPAC_FINISHED. After
        // restartJob has filled jobsToRestart, the sub-job building is skipped and only the remote
        // start runs.
        boolean allok = true;
        // Names and remote directories are normalised before anything is written, because the
        // start time, the template file and the sub-job directories all depend on the final
        // working directory.
        replaceForbiddenCharsExternalAndRename();
        StringBuilder errorMessage = new StringBuilder();
        setStartTime(System.currentTimeMillis());
        saveTemplateFile();
        File workDir;
        // A null or empty jobsToRestart means a first start, so every sub-job is created from the
        // templates.
        if (jobsToRestart == null || jobsToRestart.size() == 0) {
            // actJobId counts only Template entries, while i also counts Mopac entries. For the
            // list [Mopac, Template, Template], i=1 gives actJobId 0 and i=2 gives actJobId 1.
            actJobId = 0;
            for (int i = 0; i < templateList.size(); i++) {
                if (templateList.get(i) instanceof Template) {
                    // With a single template, the sub-job runs directly in the project directory;
                    // otherwise each sub-job gets its own directory job_ followed by the formatted
                    // actJobId.
                    if (templateList.size() == 1) {
                        workDir = getWorkingDirectory();
                    } else {
                        workDir = new File(getWorkingDirectoryPath() + File.separator + "job_"
                                + decimalFormat.format(actJobId));
                        workDir.mkdir();
                        // Only the next template is checked. Because the loop runs forward, a flag
                        // that template i+1 receives later from template i+2 does not reach
                        // template i.
                        if (templateList.size() > i + 1) {
                            if (((Template) templateList.get(i + 1)).isCreateInternalCoords()) {
                                ((Template) templateList.get(i)).setCreateInternalCoords(true);
                            }
                        }
                    }
                    // The sub-job is created as a permanent job whose parent is this wrapper. The
                    // object returned by addJob is the one used from here on.
                    Job actJob = new Job(workDir);
                    actJob.setIsTemporarily(false);
                    actJob.setParentJob(this);
                    actJob = (Job) aJobList.addJob(actJobId, actJob);

                    // Each sub-job starts from the control file in the project's working
                    // directory. file, built on the next line, is the control file inside the
                    // sub-job's own directory, and setJobSettings uses it.
                    actJob.controldata.readControl(new File(getWorkingDirectory() + File.separator + "control"));
                    File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());

                    actJob.setProjectTitle(getProjectTitle());
                    try {
                        // The index given to setJobSettings is i minus the number of Mopac
                        // templates. For [Mopac, Template, Template] with i=2, that is 2-1=1,
                        // which equals actJobId whenever all Mopac templates come before the
                        // Templates.
                        if (getTemplateList().getCountMopacTemplates() > 0) {
                            setJobSettings(actJob, i - getTemplateList().getCountMopacTemplates(), file, true);
                        } else {
                            setJobSettings(actJob, i - 0, file, true);
                        }
                    } catch (Exception e) {
                        // A missing-internal-coordinates error is collected and shown in one
                        // dialog after the loop, so the remaining sub-jobs are still created.
                        // Other exceptions with a message are rethrown, and exceptions without a
                        // message are swallowed.
                        if (e.getMessage() != null
                                && e.getMessage().equals(
                                TmoleX.resBTmoleX
                                        .getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                            errorMessage.append(
                                    TmoleX.resBTmoleX
                                            .getString("MESS_ERROR_NO_INTERNAL_COORDS"))
                                    .append(":").append(actJob).append("\n");
                        } else {
                            if (e.getMessage() != null) {
                                throw e;
                            }
                        }
                    }
                    // The counter advances only for Template entries, which keeps the job_
                    // directory numbers free of gaps.
                    actJobId++;
                } else {
                    // A Mopac template turns allok off, so the remote start is deferred until
                    // fileChanged sees MOPAC_FINISHED.
                    if (templateList.get(i) instanceof MopacTemplate) {
                        allok = false;
                        MopacTemplate mTemplate = (MopacTemplate) templateList.get(i);
                        // An empty molecule in the wrapper's control data means it was never
                        // filled, so the wrapped job's control data is used instead.
                        if (getControlData().getMolecule().getAtomCount() == 0) {
                            setControlData(job.getControlData());
                        }
                        MopacJob mopacJob;
                        // An active uhf field in the control data forces an unrestricted Mopac run
                        // (true is passed); otherwise the template's own uhf setting is used. In
                        // both cases a NaN template charge means the molecule's charge is used.
                        if (getControlData().getControlField("uhf").isActive()) {
                            if (Float.isNaN(mTemplate.getCharge())) {
                                mopacJob = new MopacJob(mTemplate.getMethod(), getControlData().getMolecule().getCharge(),
                                        getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                        getControlData().getMolecule(), mTemplate.isTransitionState(), true,
                                        getWorkingDirectory().getParent(), false);
                            } else {
                                mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(),
                                        getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                        getControlData().getMolecule(), mTemplate.isTransitionState(), true,
                                        getWorkingDirectory().getParent(), false);
                            }

                        } else {
                            if (Float.isNaN(mTemplate.getCharge())) {
                                mopacJob = new MopacJob(mTemplate.getMethod(), getControlData().getMolecule().getCharge(),
                                        getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                        getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(),
                                        getWorkingDirectory().getParent(), false);
                            } else {
                                mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(),
                                        getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                        getControlData().getMolecule(), mTemplate.isTransitionState(),
                                        mTemplate.isUhf(),
                                        getWorkingDirectory().getParent(), false);
                            }
                        }

                        // The Mopac job runs locally with this job as its listener. It is added to
                        // mopacJobs, and fileChanged reads the last entry of that list for the
                        // starting coordinates.
                        mopacJob.startCalculation(this, TmoleXRessources.getMopacPath());
                        mopacJobs.add(mopacJob);
                    }
                }
            }
            // actJobId is reset so that the setJobSettings call in fileChanged, after Mopac,
            // targets the first sub-job.
            actJobId = 0;
        }
        fireProjectEvent(this, CbProjectEvent.JOB_START);
        // The remote run starts here only when no Mopac template was found.
        if (allok) {
            startSingle(exe);
        }

        // The trimmed text must be longer than one character before the collected errors are
        // shown.
        if (errorMessage.toString().trim().length() > 1) {
            JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX
                    .getString("MESS_SOMETHING_WENT_WRONG_WHILE_STARTING_THE_JOB")
                    + "\n" + errorMessage.toString());
        }
        // runError and networkError can be set during startSingle. A start deferred to Mopac
        // returns true unless either flag was already set.
        if (!runError && !networkError) {
            return true;
        }
        return false;
    }
 
    //----------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public boolean restartJob() {
        // This method collects, in order, every sub-job whose status is RUN, NOTSTARTED, STOPPED
        // or NOTCONVERGED, and skips all others, such as CONVERGED. actJobId becomes the index of
        // the first job collected. It returns true when at least one job was collected; startJob
        // then skips rebuilding because jobsToRestart is non-empty.
        firstRun = true;
        jobsToRestart = new ArrayList<>();
        actJobId = -1;
        if (this instanceof ExternRunnable) {
            try {
                for (int i = 0; i < aJobList.size(); i++) {
                    Job actJob = aJobList.getJob(i);
                    if (actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.NOTSTARTED
                            || actJob.getStatus() == LocalRunnable.STOPPED || actJob.getStatus() == LocalRunnable.NOTCONVERGED) {
                        if ((actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.STOPPED
                                || actJob.getStatus() == LocalRunnable.NOTCONVERGED)) {
                            // Interrupted sub-jobs are reset so they continue from their last
                            // state, and their restarted flag is cleared.
                            actJob.resetForContinue();
                            actJob.setRestarted(false);
                            if (actJobId == -1) {
                                actJobId = aJobList.indexOf(actJob);
                            }
                            jobsToRestart.add(actJob);
                        } else {
                            // Not-started sub-jobs get control data if they have none. If the
                            // previous sub-job converged, its final coordinates are copied in.
                            if (actJob.getStatus() == LocalRunnable.NOTSTARTED) {
                                if (actJobId == -1) {
                                    actJobId = aJobList.indexOf(actJob);
                                }
                                if (aJobList.getJob(actJobId).getControlData() == null) {
                                    aJobList.getJob(actJobId).setControlData(new ControlData());
                                }
                                // The coordinates are read from index actJobId-1 and written to
                                // index i. For [CONVERGED, NOTSTARTED, NOTSTARTED], i=1 sets
                                // actJobId=1 and copies from job 0. At i=2 the previous job is
                                // NOTSTARTED, so nothing is copied.
                                if (i > 0) {
                                    if (aJobList.getJob(i - 1).getStatus() == LocalRunnable.CONVERGED) {
                                        File workDir = aJobList.getJob(actJobId).getWorkingDirectory();
                                        try {
                                            aJobList.getJob(i).getControlData().setCoords(
                                                    aJobList.getJob(actJobId - 1).getControlData().getControlField("coord")
                                                            .getContent());
                                            copyKeywords(new String[]{"intdef"});
                                            // After a frequency job, the Hessian and vibrational
                                            // keywords are carried over as well as intdef.
                                            if (aJobList.getJob(actJobId - 1).getJobType().getMethod() == JobType.FREQ) {
                                                copyKeywords(new String[]{"hessian (projected)",
                                                        "vibrational normal modes", "vibrational reduced masses", "nvibro", "vibrational spectrum"});
                                            }
                                        } catch (Exception e) {
                                            // If anything fails while copying, the sub-job falls
                                            // back to the project's own coordinates.
                                            aJobList.getJob(i).getControlData().setCoords(
                                                    getControlData().getControlField("coord").getContent());
                                        }
                                        // optinfo is switched off for the job at actJobId before
                                        // setJobSettings rewrites that sub-job's control file.
                                        aJobList.getJob(actJobId).controldata.getControlField("optinfo").setActive(
                                                false);
                                        actJob.setParentJob(this);
                                        File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                                        setJobSettings(actJob, i, file, true);
                                    }
                                }
                                jobsToRestart.add(actJob);
                            }
                        }
                    }
                }
                if (jobsToRestart.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // On failure the error is logged and the dialog names the working directory of the
                // sub-job at actJobId. The method then returns false.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane
                        .showMessageDialog(
                                null,
                                TmoleX.resBTmoleX
                                        .getString("MESS_CANNOT_RESTART")
                                        + aJobList.getJob(actJobId)
                                        .getWorkingDirectoryPath());
                return false;
            }
        } else {
            return false;
        }

    }

    //----------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public void killJob() {
        // This overload shows messages, so it also triggers the copy-back through fileChanged.
        killJob(true);
    }

    //----------------------------------------------------------------------

    /**
     * This method kills the job and also copies it back to localhost
     *
     * @param showMessages Indicates whether error messages during the stop of
     *                     the job should be shown to the user
     * @return <code>true</code> if the job was killed successfully<br/><code>false</code>
     *         otherwise
     */
    @Override
    public boolean killJob(boolean showMessages) {
        // All three timers are cancelled and cleared: the message.output writer, the error.output
        // writer and the output reader. No polling then runs during the kill, and the null checks
        // elsewhere skip them.
        if (timerthread1 != null) {
            timerthread1.cancel();
            timerthread1.purge();
            timerthread1 = null;
        }
        if (timerthread2 != null) {
            timerthread2.cancel();
            timerthread2.purge();
            timerthread2 = null;
        }
        if (timerthread != null) {
            timerthread.cancel();
            timerthread.purge();
            timerthread = null;
        }
        // An existing KillHelper is reused; one is created only on first use.
        if (killHelper == null) {
            killHelper = new KillHelper();
        }
        // killed is set whatever the helper returns. fileChanged with OUT_CHANGED then runs the
        // finish path, which sees killed and fires JOB_KILLED.
        boolean ok = killHelper.killJob(showMessages, this);
        killed = true;
        // With showMessages false, fileChanged is not called, so this call does not copy results
        // back or fire an event.
        if (showMessages) {
            fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));
        }

        return ok;
    }

    //----------------------------------------------------------------------

    /**
     * This method kills the job and also delets it on the remote machine
     *
     * @param showMessages Indicates whether error messages during the stop of
     *                     the job should be shown to the user
     * @return <code>true</code> if the job was killed successfully<br/><code>false</code>
     *         otherwise
     */
    @Override
    public boolean killAndDeleteJob(boolean showMessages) {
        // The flag is set before the timers are stopped. Unlike killJob, a new KillHelper is
        // created on every call.
        killedAndDeleted = true;

        if (timerthread1 != null) {
            timerthread1.cancel();
            timerthread1.purge();
            timerthread1 = null;
        }
        if (timerthread2 != null) {
            timerthread2.cancel();
            timerthread2.purge();
            timerthread2 = null;
        }
        if (timerthread != null) {
            timerthread.cancel();
            timerthread.purge();
            timerthread = null;
        }
        killHelper = new KillHelper();
        boolean ok = killHelper.killAndDeleteJob(showMessages, this);
        killed = true;
        if (showMessages) {
            fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));
        }

        return ok;
    }

    //----------------------------------------------------------------------

    /**
     * This methods starts a single job with an external process
     *
     * @param executable The name of the externalProcess
     */
    @Override
    public void startSingle(String executable) {

        // The steps run in a fixed order: write the script, clear the local end marker, set up the
        // RunHelper, compute the remote directories, build the local files, copy the kill script,
        // create the remote directory, copy the files and start the script. Each failing step
        // returns early without starting anything.
        try {
            saveStartJobFile();
        } catch (IOException e) {
            JOptionPane
                    .showMessageDialog(null, TmoleX.resBTmoleX
                            .getString("MESS_SOMETHING_WENT_WRONG_WHILE_SAVING_THE_START_JOB_FILE")
                            + "\n" + e.getMessage());
            return;
        }
        // fileChanged skips the copy-back when Job_Ended exists in the local working directory, so
        // a file left from an earlier run is removed here.
        if (new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
            new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").delete();
        }
        // The RunHelper is created once for this job; later starts only give it the current
        // machine.
        if (runHelper == null) {
            runHelper = new RunHelper(this, getMachine());
        } else {
            runHelper.setMachine(machine);
        }

        // The TmateX application uses the variant of these lookups that takes true.
        if (CbConfiguration.APPLICATION.equals("TmateX")) {
            externSaveDirectory = RunHelper.getExternSaveDirectory(this, machine, true);
        } else {
            externSaveDirectory = RunHelper.getExternSaveDirectory(this, machine);
        }

        // The corrected remote directory is kept in a field so callers can read it through
        // getCorrectedExternSaveDirectory.
        correctedExternSaveDirectory = RunHelper.getCorrectedExternalDirectory(externSaveDirectory);

        String correctedExternParentSaveDirectory;
        if (CbConfiguration.APPLICATION.equals("TmateX")) {
            correctedExternParentSaveDirectory = RunHelper.getCorrectedExternalDirectory(RunHelper.getExternParentSaveDirectory(this, machine, true));
        } else {
            correctedExternParentSaveDirectory = RunHelper.getCorrectedExternalDirectory(RunHelper.getExternParentSaveDirectory(this, machine, false));
        }
        // jobsToRestart is null or empty on a first start and holds the chosen sub-jobs after
        // restartJob. A null result stops the start, and a non-null one is kept for the copy-back
        // in fileChanged.
        saveDirForLinux = runHelper.createLinuxFilesMultipleJob(jobsToRestart);
        if (saveDirForLinux == null) {
            return;
        }
        //Copy kill-multi-job into linuxFiles
        try {
            // The kill-multi-job template is copied as kill-job into linuxFiles, which is set
            // through setLinuxFiles. A failure here only shows a dialog, and the start continues.
            JHelper.copyFile(new File(TmoleXRessources.getTemplatePath()
                    + File.separator + "kill-multi-job"), new File(linuxFiles + File.separator + "kill-job"));
        } catch (Exception e) {
            JOptionPane
                    .showMessageDialog(
                            null,
                            TmoleX.resBTmoleX
                                    .getString("MESS_ERROR_WHILE_COPYING_KILL_JOB"));
        }
        if (!runHelper.createExternalProjectDirectory()) {
            return;
        }
        // The restart list, the local source directory and both remote directories go to the copy
        // step. A false result ends the start before the script is launched.
        if (!runHelper.copyMultipleJobToRemoteMachine(jobsToRestart, saveDirForLinux,
                externSaveDirectory, correctedExternParentSaveDirectory, 0)) {
            return;
        }
        // The remote script is started with the main window as the parent for any dialogs.
        runHelper.startExternalScript(ErrorInformationFrame.getMainAppWindow());
    }

    //----------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public JobListe getJobList() {
        return super.getJobList();
    }

    //----------------------------------------------------------------------

    /**
     * This method is called when a file has been changed
     *
     * @param oe The associated OutputEvent with this method-call
     */
    @Override
    public void fileChanged(OutEvent oe) {
        // There are two paths. MOPAC_FINISHED hands the Mopac geometry to the first sub-job and
        // starts the remote run. Any other event is treated as the end of the remote run: it stops
        // polling, copies results back, evaluates each sub-job and fires JOB_FINISHED,
        // REPLACE_MULTIPLE_JOB or JOB_KILLED.
        boolean mopacJob = false;
        if (oe.getType() == OutEvent.MOPAC_FINISHED) {
            File workDir = null;
            mopacJob = true;
            // A failed first Mopac job ends the run when the first sub-job is not a geometry job;
            // nothing is started and the job is reported as stopped.
            if (aJobList.size() > 0 && !aJobList.getJob(0).getJobType().isGeo()
                    && mopacJobs.get(0).isRunError()) {
                setRunError(true);
                setStopTime(getStartTime());
                fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
                return;
            } else {
                if (aJobList.size() > 0) {
                    try {
                        // If the last Mopac job succeeded, its coordinates become the first
                        // sub-job's starting geometry. If it failed, a geometry job falls back to
                        // the project's coordinates and any other job keeps the coordinates it
                        // has. Every branch, including the exception path, uses the first
                        // sub-job's directory.
                        if (!mopacJobs.get(mopacJobs.size() - 1).isRunError()) {
                            aJobList
                                    .getJob(0)
                                    .getControlData()
                                    .setCoords(
                                            mopacJobs.get(mopacJobs.size() - 1)
                                                    .getCoordString());

                            workDir = aJobList.getJob(0).getWorkingDirectory();
                        } else if (mopacJobs.get(mopacJobs.size() - 1).isRunError()) {
                            if (aJobList.getJob(0).getJobType().isGeo()) {
                                aJobList.getJob(0).getControlData().setCoords(
                                        getControlData().getControlField("coord").getContent());
                            }
                            workDir = aJobList.getJob(0).getWorkingDirectory();
                        } else {
                            workDir = aJobList.getJob(0).getWorkingDirectory();
                        }
                    } catch (Exception e) {
                        workDir = aJobList.getJob(0).getWorkingDirectory();
                    }
                }
            }
            if (aJobList.size() > 0) {
                try {
                    File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                    try {
                        // setJobSettings uses actJobId, which startJob left at 0. If an exception
                        // here has no message, the equals call throws a NullPointerException,
                        // which the outer catch turns into runError.
                        setJobSettings(aJobList.getJob(actJobId), actJobId, file, true);
                    } catch (Exception ex) {
                        if (!ex.getMessage().equals(
                                TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                            throw ex;
                        }
                    }
                    // The parent link is set again before startSingle performs the remote start
                    // that startJob deferred.
                    aJobList.getJob(actJobId).setParentJob(this);
                    startSingle(exe);
                } catch (Exception e) {
                    // Any failure in the deferred start marks a run error and shows a dialog; no
                    // project event is fired on this path.
                    setRunError(true);
                    JOptionPane
                            .showMessageDialog(
                                    ErrorInformationFrame.getMainAppWindow(),
                                    TmoleX.resBTmoleX
                                            .getString("MESS_SOMETHING_WENT_WRONG_WHILE_STARTING_THE_JOB")
                                            + e.getMessage());
                }
            }
        } else {
            // The timers are cancelled but, unlike in killJob, not set to null.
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
            // After a kill, the first such event runs one final output read on this thread and
            // keeps the task. A later event cancels that task and clears it.
            if (killed && stoptask == null) {
                stoptask = new ReadOutputThreadTemplateJobExtern(getWorkingDirectory(), this);
                stoptask.run();
            } else {
                if (killed && stoptask != null) {
                    stoptask.cancel();
                    stoptask = null;
                }
            }
            // exitValue throws IllegalThreadStateException while the process is still running, so
            // the local process is destroyed only in that case.
            if (process != null) {
                try {
                    process.exitValue();
                } catch (IllegalThreadStateException e) {
                    process.destroy();
                }
            }

            boolean allOk = true;
            // Results are copied back only when no local Job_Ended file exists. The copy's result
            // becomes networkError, and copyingProgress is reset to -1 even if the copy throws.
            if (!new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
                try {
                    networkError = copyMultipleJobs(this.externSaveDirectory, this.machine,
                            this.saveDirForLinux, this.linuxFiles, allOk, null);
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                } finally {
                    this.copyingProgress = -1;
                }
                // When the job was renamed for the run, it is renamed back to its original
                // directory name. A non-zero result shows a dialog but does not stop the finish.
                if (this.getOriginalWorkingDirectory() != null) {
                    if (this.renameJobDirectory(this.getOriginalWorkingDirectory().getName()) != 0) {
                        JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                                CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB_TO_ORIGINAL_NAME"));
                    }
                }
                for (int i = 0; i < aJobList.size(); i++) {
                    if (aJobList.getJob(i).getControlData() == null) {
                        aJobList.getJob(i).setControlData(new ControlData());
                    }
                    // Unless the job was killed and deleted, each sub-job rereads its control file
                    // and, when its directory exists, its SCF convergence is checked.
                    if (allOk && !this.isKillAndDelete()) {
                        aJobList.getJob(i).readControl(true);
                        try {
                            if (aJobList.getJob(i).getWorkingDirectory() == null) {
                                aJobList.getJob(i).setWorkingDirectory(new File(aJobList.getJob(i).getWorkingDirectoryPath()));
                            }
                            if (aJobList.getJob(i).getWorkingDirectory().exists()) {
                                aJobList.getJob(i).setMosConverged(aJobList.getJob(i).checkSPConvergence());
                            }
                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                    // For a killed run, a sub-job missing a start or stop time is not checked for
                    // convergence. One that started but never stopped, for example start 5000 and
                    // stop 0, gets stop 5000 and is marked killed, so it no longer shows as
                    // running. One that never started is left as it is.
                    if (killed && (aJobList.getJob(i).getStartTime() == 0 || aJobList.getJob(i).getStopTime() == 0)) {
                        if (killed && aJobList.getJob(i).getStartTime() != 0 && aJobList.getJob(i).getStopTime() == 0) {
                            // so the job isnt shown as still running
                            aJobList.getJob(i).setStopTime(aJobList.getJob(i).getStartTime());
                            aJobList.getJob(i).setKilled(true);
                        }

                    } else {
                        // Fukui, geometry, and CC2 or ADC2 jobs get their own convergence checks.
                        // All other job types are simply marked converged.
                        if (aJobList.getJob(i).getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
                            checkFukuiConverged(aJobList.getJob(i));
                        } else {
                            if (aJobList.getJob(i).getJobType().isGeo()) {
                                checkGeoJobConverged(aJobList.getJob(i));
                            } else {
                                if (aJobList.getJob(i).getJobType().getLevel() == JobType.CC2
                                        || aJobList.getJob(i).getJobType().getLevel() == JobType.ADC2) {
                                    checkSPConverged(aJobList.getJob(i));
                                } else {
                                    aJobList.getJob(i).setConverged(true);
                                }
                            }
                        }
                    }
                    if (!killed) {
                        // The gas-phase geometry is written only for runs that were not killed.
                        if (aJobList.getJob(i).getJobType().isWriteGasphaseGeometry()) {
                            aJobList.getJob(i).writeGasphaseGeometry();
                        }
                    }
                }
            }
            // A run that was neither killed nor failed finishes here. Missing control data is
            // created and read first.
            if (!killed && !isRunError()) {
                try {
                    if (getControlData() == null) {
                        setControlData(new ControlData());
                        readControl();
                    }
                    // For a single non-Mopac template, missing times on the only sub-job are
                    // filled in: the start is set one second before now and the stop to now.
                    if (templateList.size() == 1 && !(templateList.get(0) instanceof MopacTemplate)) {
                        if (getJobList().getJob(0).getStartTime() == 0) {
                            getJobList().getJob(0).setStartTime(System.currentTimeMillis() - 1000);
                        }
                        if (getJobList().getJob(0).getStopTime() == 0) {
                            getJobList().getJob(0).setStopTime(System.currentTimeMillis());
                        }
                    }

                    stopTime = System.currentTimeMillis();
                    // The molecule takes over the geometry produced by the run before the finish
                    // event is fired.
                    controldata.getMolecule().coordsAfterRun(this);

                    // With one non-Mopac template, the sub-job's parent link is cleared and
                    // REPLACE_MULTIPLE_JOB is fired; every other chain fires JOB_FINISHED.
                    if (templateList.size() == 1 && !(templateList.get(0) instanceof MopacTemplate)) {
                        if (aJobList.size() == 1) {
                            aJobList.getJob(0).setParentJob(null);
                        }
                        fireProjectEvent(this, CbProjectEvent.REPLACE_MULTIPLE_JOB);
                    } else {
                        fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
                    }
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } else {
                // A killed or failed run gets its stop time set equal to its start time and is
                // reported as killed.
                setStopTime(getStartTime());
                fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public Machine getMachine() {
        return machine;
    }

    /** {@inheritDoc} */
    @Override
    public void setMachine(Machine machine) {
        this.machine = machine;
    }

    @Override
    public String getExternSaveDirectory() {
        return externSaveDirectory;
    }

    @Override
    public void setExternSaveDirectory(String externSaveDirectory) {
        this.externSaveDirectory = externSaveDirectory;
    }

    @Override
    public boolean isNetworkError() {
        // The copy-back in fileChanged sets this value, and both startJob and initAfterSave read
        // it.
        return networkError;
    }

    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }

    /**
     * Gets the Error Stringbuilder of this job with the errors from super
     * appended.
     */
    @Override
    public StringBuilder getErrorMessages() {
        // Each call appends the superclass's current error text to sbError again, so two calls
        // that find the same non-empty text leave it in sbError twice. The result is null when
        // sbError was never created and the superclass text is empty.
        StringBuilder errorFromFile = super.getErrorMessages();
        if (errorFromFile != null && errorFromFile.length() > 0) {
            if (sbError == null) {
                sbError = new StringBuilder();
            }
            sbError.append(errorFromFile);
        }
        return sbError;
    }

    /**
     * If this property is set to <code>true</code> the linux start-job file
     * has at the end lines that remainingly remove all files except of *.cosmo
     * and *.ccf.
     *
     * @param removeAllExceptCosmo should we finally remove all except cosmo and
     *                             ccf
     */
    public void setRemoveAllExceptCosmo(boolean removeAllExceptCosmo) {
        // This flag is transient and read only by saveStartJobFile. It replaces the list of kept
        // files with the cosmo and ccf patterns.
        this.removeAllExceptCosmo = removeAllExceptCosmo;
    }

    /**
     * If this property is set to <code>true</code> the linux start-job file
     * has at the end lines that remove the files not needed for a restart.
     *
     * @param removeRestartFiles should the restart files be removed
     */
    public void setRemoveRestartFiles(boolean removeRestartFiles) {
        // This transient flag, together with deleteFiles, decides whether a multi-template script
        // gets the cleanup block. A single-template script always gets it.
        this.removeRestartFiles = removeRestartFiles;
    }

    /**
     * The jobs of this multiple job that will be restarted.
     *
     * @return The jobs of this multiple job that will be restarted.
     */
    public ArrayList<CbJob> getJobsToRestart() {
        // The list is null until restartJob builds it.
        return jobsToRestart;
    }

    /**
     * This method is called after the Project has been loaded from an saved
     * file. If the Project is still running, the observation of its output is
     * resumed, otherwise it is started if it is marked to be started.
     *
     * @param onlyListener If <code>true</code> only the member variables listener,
     *                     aJobList and the listener of the aJobList will be set if
     *                     <code>false</code> more settings will be made
     */
    @Override
    public void initAfterSave(boolean onlyListener) {
        // The superclass is always initialised in listener-only mode. A job that started, has not
        // stopped, has no error, kill or network failure, and whose machine is reachable is
        // registered as running. Only the output reader is restarted for it, not the writer
        // timers; any other job is started again only if it is marked to start. getMachine() must
        // not be null here.
        super.initAfterSave(true);
        if (getStartTime() != 0 && getStopTime() == 0 && !isRunError() && !isKilled() && !isNetworkError()
                && !getMachine().isNoNetworkConnection()) {
            ProcessHandler.getInstance().addExternalRunningJob(this);
            setReadOutputThreads(false);
        } else {
            if (isStartRun()) {
                ProcessHandler.getInstance().startJob(this);
            }
        }
    }

    /**
     * This method saves the job-start file to the current working directory
     *
     * @throws java.io.IOException An IOException during the writing of the
     *                             job-start file
     */
    @Override
    public void saveStartJobFile() throws IOException {
        // The script is built in this order: queue header, start marker, environment, stack limit,
        // parallel settings, the commands for each sub-job, cleanup, marker removal, queue footer
        // and, last, Job_Ended. Job_Ended therefore exists only once the script has reached its
        // end.
        StringBuilder buf = new StringBuilder();
        String line = "\n";
        buf.append("#!/bin/sh").append(line);
        // For queued machines, the queue header uses the names of the project's parent directory
        // and of the project directory itself.
        if (machine.isQueue()) {
            buf.append(machine.getQueueContentbefor(true, getWorkingDirectory().getParentFile().getName(),
                    getWorkingDirectory().getName()));
        }
        buf.append(line);
        // Markers from a previous run are removed and Job_Started is created before any work
        // starts.
        buf.append("rm -f Job_Ended").append(line);
        buf.append("touch Job_Started").append(line);
        buf.append("export TURBODIR=").append(machine.getTurbodir()).append(
                line);
        buf.append("export PATH=$TURBODIR/scripts:$PATH").append(line);
        // The script first tries an unlimited stack. If that fails, it tries 1048576 KiB (ulimit
        // -s counts in kilobytes). If that also fails, it only prints a warning and the current
        // limit.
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
        // With a queue and more than one CPU, PARA_ARCH and PARNODES are exported only when the
        // machine's matching flags allow it. Without a queue, more than one CPU exports
        // PARA_ARCH=SMP and PARNODES. With one CPU, neither variable is set.
        if (getNoOfCPU() > 1 && machine.isQueue()) {
            if (machine.isAddParaArchAuto()) {
                buf.append("export PARA_ARCH=MPI").append(line);
            }
            if (machine.isAddParnodesAuto()) {
                buf.append("export PARNODES=" + getNoOfCPU()).append(line);
            }
        } else {
            if (getNoOfCPU() > 1) {
                buf.append("export PARA_ARCH=SMP").append(line);
                buf.append("export PARNODES=" + getNoOfCPU()).append(line);
            }
        }

        // The bin path is added after the parallel exports and is added again later after
        // PARA_ARCH is unset, so the sysname lookup runs under the current environment.
        buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
        buf.append("export PERL_BADLANG=0").append(line);

        for (int i = 0; i < aJobList.size(); i++) {
            Job actJob = aJobList.getJob(i);
            // Each sub-job after the first gets the previous sub-job's coord file. The paths are
            // relative to the project directory, which is why each sub-job's commands are wrapped
            // in cd and cd -.
            if (i != 0) {
                buf.append("cp -f").append(" ").append(aJobList.getJob(i - 1).getWorkingDirectory().getName()).append(
                        "/").append("coord").append(" ").append(
                        actJob.getWorkingDirectory().getName()).append(line);
            }
            if (templateList.size() != 1) {
                buf.append("cd ").append(actJob.getWorkingDirectory().getName()).append(line);
            }
            // For a machine whose version is missing or is 7.2 or lower, more than one CPU plus
            // active cosmo with cosmo_isorad unsets PARA_ARCH. For example, version 7.3 skips
            // this. The unset stays in effect for every later sub-job in the same script.
            if (getNoOfCPU() > 1 && (machine.getTurbomoleVersion() == null
                    || (machine.getTurbomoleVersion() != null
                    && JHelper.getDoubleFromString(machine.getTurbomoleVersion()) <= 7.2))) {
                if (actJob.getControlData().getControlField("cosmo") != null
                        && actJob.getControlData().getControlField("cosmo").isActive()) {
                    if (actJob.getControlData().getControlField("cosmo_isorad").isActive()) {
                        buf.append("unset PARA_ARCH").append(line);
                        buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
                    }
                }
            }
            // Geometry jobs run jobex with their parameters and write no SP markers. Every other
            // branch wraps its commands in SP_Job_Start and SP_Job_End.
            if (actJob.getJobType().isGeo()) {
                buf.append("jobex").append(" ").append(actJob.getParameter()).append(line);
            } else {
                if (actJob.getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
                    buf.append("touch SP_Job_Start").append(line);
                    buf.append("Fukui").append(" ").append(actJob.getJobType().createParamsForFukui()).append(line);
                    buf.append("rm -f SP_Job_Start").append(line);
                    buf.append("touch SP_Job_End").append(line);
                } else {
                    // For orbital plots with exe A and exe2 B, the script runs A >A.out, then
                    // holumo_plot, then B -proper >B-proper.out. Without exe2, A itself takes the
                    // -proper step. The level test and the selected orbitals are read from the
                    // wrapper's jobType and getJobType(), not from actJob.
                    if (actJob.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS) {
                        buf.append("touch SP_Job_Start").append(line);
                        String executable;
                        if (actJob.getExe2() != null) {
                            buf.append(actJob.getExe()).append(" >").append(actJob.getExe())
                                    .append(".out").append(line);
                            executable = actJob.getExe2();
                        } else {
                            executable = actJob.getExe();
                        }
                        // For CC2, ADC2 or MP2, -fanal is added to the -proper call.
                        if (jobType.getLevel() == JobType.CC2 || jobType.getLevel() == JobType.ADC2
                                || jobType.getLevel() == JobType.MP2) {
                            buf.append("holumo_plot " + getJobType().getSelectedOrbitalHomo() + " "
                                    + getJobType().getSelectedOrbitalLumo() + " >holumo_plot.out").append(line);
                            buf.append(executable + " -proper -fanal >" + executable + "-proper.out" + line);
                        } else {
                            buf.append("holumo_plot " + getJobType().getSelectedOrbitalHomo() + " "
                                    + getJobType().getSelectedOrbitalLumo() + " >holumo_plot.out").append(line);
                            buf.append(executable + " -proper >" + executable + "-proper.out").append(line);
                        }

                        buf.append("rm -f SP_Job_Start").append(line);
                        buf.append("touch SP_Job_End").append(line);
                    } else {
                        // DOS jobs run up to two preparation programs before the last available
                        // executable. holumo_plot dos is skipped for periodic DFT. CC2, ADC2 and
                        // MP2 levels run that last executable without -proper.
                        if (actJob.getJobType().getMethod() == JobType.PROPERTY_DOS) {
                            buf.append("touch SP_Job_Start").append(line);
                            String executable;
                            if (actJob.getExe3() != null) {
                                buf.append(actJob.getExe()).append(" >").append(actJob.getExe())
                                        .append(".out").append(line);
                                buf.append(actJob.getExe2()).append(" >").append(actJob.getExe2())
                                        .append(".out").append(line);
                                executable = actJob.getExe3();
                            } else {
                                if (actJob.getExe2() != null) {
                                    buf.append(actJob.getExe()).append(" >").append(actJob.getExe())
                                            .append(".out").append(line);
                                    executable = actJob.getExe2();
                                } else {
                                    executable = actJob.getExe();
                                }
                            }
                            if (actJob.getJobType().getLevel() != JobType.DFT_PERIODIC) {
                                buf.append("holumo_plot dos  >holumo_plot.out" + line);
                            }
                            if (actJob.getJobType().getLevel() == JobType.CC2 || actJob.getJobType().getLevel() == JobType.ADC2
                                    || actJob.getJobType().getLevel() == JobType.MP2) {
                                buf.append(executable + " >" + executable + "-proper.out").append(line);
                            } else {
                                buf.append(executable + " -proper >" + executable + "-proper.out").append(line);
                            }
                            buf.append("rm -f SP_Job_Start").append(line);
                            buf.append("touch SP_Job_End").append(line);
                        } else {
                            // Every other job runs exe and then exe2, exe3 and exe4 when they are
                            // set, each writing to its own .out file.
                            buf.append("touch SP_Job_Start").append(line);
                            buf.append(actJob.getExe()).append(" >").append(actJob.getExe())
                                    .append(".out").append(line);
                            if (actJob.getExe2() != null) {
                                buf.append(actJob.getExe2()).append(" >").append(actJob.getExe2())
                                        .append(".out").append(line);
                            }
                            if (actJob.getExe3() != null) {
                                buf.append(actJob.getExe3()).append(" >").append(actJob.getExe3())
                                        .append(".out").append(line);
                            }
                            if (actJob.getExe4() != null) {
                                buf.append(actJob.getExe4()).append(" >").append(actJob.getExe4())
                                        .append(".out").append(line);
                            }
                            buf.append("rm -f SP_Job_Start").append(line);
                            buf.append("touch SP_Job_End").append(line);
                        }
                    }
                }
            }
            if (templateList.size() != 1) {
                buf.append("cd -").append(line);
            }
        }
        // With several templates, the cleanup runs in every job_* directory, but only when
        // removeRestartFiles or deleteFiles is set. It refuses to run when the current directory
        // is the home directory and runs only where a control file exists.
        if (templateList.size() != 1) {
            buf.append("for j in job_*").append(line);
            buf.append("do").append(line);
            buf.append("cd $j").append(line);
            if (removeRestartFiles || deleteFiles) {
                buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
                buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").append(line);
                buf.append("else").append(line);
                buf.append(" if [ -e control ]; then").append(line);
                // grep -E -v keeps the names that do not match the pattern list, and those names
                // are deleted. The patterns are extended regular expressions matched anywhere in a
                // name, so a file such as mos_old is kept because it contains mos.
                buf.append("ls * > tmp1").append(line);
                if (removeAllExceptCosmo) {
                    buf.append("for i in `grep -E -v \"*.cosmo|*.ccf\" tmp1`").append(line);
                } else {
                    buf.append("for i in `grep -E -v \"")
                            .append("control|basis|coord|GEO|WOELFLING|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta|vib*|dipgrad|hessian" +
                                    "|job|energy|gradient|gradlatt|*.out|cosmo_transfer*|spectrum|shielding|Job_Started|start-job|*.cosmo|*.cos|*.ccf|converged|master|SP_Job_End" +
                                    "|*.cao|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*|*.dtx|path-*|path.xyz")
                            .append("\" tmp1`").append(line);
                }
                buf.append("do").append(line);
                buf.append(" rm -f $i").append(line);
                buf.append("done").append(line);
                buf.append("rm -f tmp1").append(line);
                buf.append("rm -rf MPI-TEMPDIR*").append(line);
                buf.append("fi").append(line);
                buf.append("fi").append(line);
            }
            buf.append("cd -").append(line);
            buf.append("done").append(line);
        } else {
            // With a single template, the same guarded cleanup is written unconditionally in the
            // project directory.
            buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
            buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").append(line);
            buf.append("else").append(line);
            buf.append(" if [ -e control ]; then").append(line);
            buf.append("ls * > tmp1").append(line);
            if (removeAllExceptCosmo) {
                buf.append("for i in `grep -E -v \"*.cosmo|*.ccf\" tmp1`").append(line);
            } else {
                buf.append("for i in `grep -E -v \"")
                        .append("control|basis|coord|GEO|WOELFLING|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta|vib*|dipgrad|hessian" +
                                "|job|energy|gradient|gradlatt|*.out|cosmo_transfer*|spectrum|shielding|Job_Started|start-job|*.cosmo|*.cos|*.ccf|converged|master|SP_Job_End" +
                                "|*.cao|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*|*.dtx|path-*|path.xyz")
                        .append("\" tmp1`").append(line);
            }
            buf.append("do").append(line);
            buf.append("rm -f $i").append(line);
            buf.append("done").append(line);
            buf.append("rm -f tmp1").append(line);
            buf.append("rm -rf MPI-TEMPDIR*").append(line);
            buf.append("fi").append(line);
            buf.append("fi").append(line);
        }
        // Job_Started and its compressed form are removed before the queue footer and the final
        // Job_Ended.
        buf.append("rm -f Job_Started.gz").append(line);
        buf.append("rm -f Job_Started").append(line);
        if (machine.isQueue()) {
            buf.append(machine.getQueueContentafter(true, getWorkingDirectory().getParentFile().getName(),
                    getWorkingDirectory().getName()));
        }
        buf.append(line);
        buf.append("touch Job_Ended").append(line);

        // FileWriter creates or overwrites start-job in the working directory.
        FileWriter bw = new FileWriter(new File(getWorkingDirectory().getPath() + File.separator + "start-job"));
        bw.write(buf.toString());
        bw.close();
    }

    @Override
    public long getPeriod() {
        // A period of 0 means none was set, and the default is 60000 ms, so output is read once a
        // minute.
        if (this.period != 0) {
            return period;
        } else {
            return 60000;
        }
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    /**
     * This form also starts the two writer timers.
     */
    public void setReadOutputThreads() {
        setReadOutputThreads(true);
    }

    /**
     * This method starts the task for scanning the output -files.
     *
     * @param alsoWriter <code>true</code> if also the Writer should be started,<br/><code>false</code>
     *                   if the Write should be stopped
     */
    protected void setReadOutputThreads(boolean alsoWriter) {
        // The message.output and error.output writers each run every 100 ms after a 100 ms delay.
        // The timers are daemon timers, so they do not keep the application alive.
        if (alsoWriter) {
            WriterThread writerthread = new WriterThread(getWorkingDirectory()
                    + File.separator + "message.output", process);
            timerthread1 = new Timer(true);
            timerthread1.scheduleAtFixedRate(writerthread, 100, 100);
            WriterThread errorthread = new WriterThread(getWorkingDirectory()
                    + File.separator + "error.output", process, true);
            timerthread2 = new Timer(true);
            timerthread2.scheduleAtFixedRate(errorthread, 100, 100);
        }
        String retValue = null;
        // Because && binds tighter than ||, the reader starts when the password check returns a
        // non-empty value or when the machine needs no password. It first runs after 1000 ms and
        // then every getPeriod() ms.
        if (!getMachine().isNoPassword()) {
            retValue = PasswordChecker.checkPassword(getMachine(), false);
        }
        if (retValue != null && retValue.length() >= 1 || getMachine().isNoPassword()) {
            readOutputTask = new ReadOutputThreadTemplateJobExtern(getWorkingDirectory(), this);
            timerthread = new Timer(true);
            timerthread.scheduleAtFixedRate(readOutputTask, 1000, getPeriod());
        }
    }

    public boolean copyandReadStatusFile() {
        // If it is a multiple job it is not necessary to copy and read a
        // status file.
        return true;
    }

    public boolean isOnlyCopyForStatus() {
        return onlyCopyForStatus;
    }

    public void setKilledAndDeleted(boolean killedAndDeleted) {
        this.killedAndDeleted = killedAndDeleted;
    }

    public boolean isKilledAndDeleted() {
        return killedAndDeleted;
    }

    @Override
    public String getCorrectedExternSaveDirectory() {
        return correctedExternSaveDirectory;
    }

    @Override
    public void setCorrectedExternSaveDirectory(
            String correctedExternSaveDirectory) {
        this.correctedExternSaveDirectory = correctedExternSaveDirectory;
    }

    public File getLinuxFiles() {
        return linuxFiles;
    }

    @Override
    public void setLinuxFiles(File file) {
        this.linuxFiles = file;
    }

    /**
     * This stream wrapper forwards everything to the wrapped stream except available().
     */
    class BufferedInputStream1 extends FilterInputStream {

        public BufferedInputStream1(InputStream istream) {
            super(istream);
        }

        @Override
        public int available() {
            // available() reports 1 regardless of the wrapped stream, so a caller that waits for
            // available() > 0 goes straight to read.
            return 1;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void projectChanged(CbProjectEvent je) {
        // Events from the sub-job list, registered in the constructor, are re-fired from this job
        // with their original source and type.
        fireProjectEvent(je.getSource(), je.getType());
    }

}
