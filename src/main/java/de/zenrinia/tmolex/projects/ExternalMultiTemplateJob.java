/*
 * Runs the template jobs held by a wrapped MultiTemplateJob on a remote machine and brings their
 * results back. saveDirectly builds one Job per Template inside each template job and starts local
 * MopacJob calculations for MopacTemplate entries. startExternalRun then splits the startable
 * template jobs into up to getNoOfCPU() groups, writes one start-job shell script per non-empty
 * group, copies everything to the remote side and launches the scripts over pssh. fileChanged
 * handles the later events: Starter ticks launch scripts held back by the machine's CPU limit,
 * MOPAC_FINISHED events chain further MopacJobs and finally call startExternalRun, and any other
 * event type ends the run by copying results back and checking convergence. startJobCounter,
 * countStartJobFiles, jobsToRestart and the inherited copyingProgress flag are the state these
 * paths share.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.compounds.BigErrorDialog;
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
import de.zenrinia.tmolex.ORio.ControlWriter;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.event.OutEvent;

import java.io.BufferedWriter;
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

public class ExternalMultiTemplateJob extends MultiTemplateJob implements ExternRunnable {

    /**
     * The wrapped job. Job list, title, temporary flag and working directory path are delegated to
     * it, so the template jobs in its list are the ones this class distributes and runs.
     */
    private final MultiTemplateJob job;

    /**
     * Polling interval in milliseconds for the output reader scheduled in setReadOutputThreads; 0
     * makes getPeriod fall back to one minute.
     */
    private long period;
    private Machine machine;
    private String externSaveDirectory;
    private String saveDirForLinux;
    private File linuxFiles;
    /**
     * Set when a launch over pssh fails, and overwritten by the result of copyMultipleJobs when
     * results are copied back; startJob reports false while it is set.
     */
    private boolean networkError = false;
    /**
     * Number of start-job scripts launched successfully so far. It doubles as the index of the
     * next script fileChanged launches, and it grows only after exec succeeds.
     */
    private int startJobCounter = 0;
    /**
     * Number of start-job files written by startExternalRun; launching goes on until
     * startJobCounter reaches it.
     */
    private int countStartJobFiles = 0;
    /**
     * Latched once every MopacJob is ready, so later MOPAC_FINISHED events return at once and that
     * branch does not call startExternalRun again.
     */
    private boolean mopacReady = false;
    /**
     * Remote project directory as converted by RunHelper.getCorrectedExternalDirectory; every
     * launch command changes into it before running a script.
     */
    protected String correctedExternSaveDirectory; 
    /**
     * Filled by restartJob. When non-empty, startExternalRun splits these jobs across the scripts
     * instead of the whole job list, and the same list goes to RunHelper for creating and copying
     * files.
     */
    private ArrayList<CbJob> jobsToRestart;
    /**
     * Timer that fires Starter every 20 seconds while the machine's CPU limit holds back scripts;
     * fileChanged cancels it on each tick before deciding whether to arm a new one.
     */
    protected transient Timer starterthread;
    /**
     * Read-output task created and run once when the ending branch of fileChanged finds the job
     * killed; a later ending event with killed set cancels and clears it.
     */
    private transient TimerTask stoptask;
    /**
     * These two flags decide whether the generated scripts delete files after each template job,
     * and whether only cosmo and ccf files survive that deletion.
     */
    private transient boolean removeRestartFiles = false;
    private transient boolean removeAllExceptCosmo = false;
    private transient boolean allReady = false;
    /**
     * Set first thing in killAndDeleteJob, before any timer is cancelled.
     */
    private transient boolean killedAndDeleted = false;
    /**
     * Final and false, so isOnlyCopyForStatus returns false for every instance.
     */
    private final transient boolean onlyCopyForStatus = false;
    /**
     * Created lazily in killJob and replaced on each killAndDeleteJob call.
     */
    protected transient KillHelper killHelper;    
    protected transient RunHelper runHelper;    

    /**
     * Scripts are named start-job-0, start-job-1 and so on, and each writes its console output to
     * the same name with .out appended.
     */
    private static final String startJobFileName = "start-job-"; 
    private static final long serialVersionUID = 33L;

    /**
     * Takes over the wrapped job's ID and registers this object on the wrapped job list, so events
     * of the contained jobs reach projectChanged.
     */
    public ExternalMultiTemplateJob(MultiTemplateJob job) {
        this.job = job;
        firstRun = true;
        setJobID(job.getJobID());
        getJobList().addProjectListener(this);
    }

    /**
     * Builds a fresh wrapper around a simple copy of the wrapped job. On top of
     * copySimpleSettingsTo it carries over the machine (copied with getCopyForNew(-1)), both
     * directories, the Linux file directory, the period and the network error flag.
     */
    @Override
    public ExternalMultiTemplateJob getSimpleCopy() {
        MultiTemplateJob templateJob =  job.getSimpleCopy();
        ExternalMultiTemplateJob copiedJob = new ExternalMultiTemplateJob(templateJob);
        copySimpleSettingsTo(copiedJob);
        copiedJob.machine = getMachine().getCopyForNew(-1);
        copiedJob.externSaveDirectory = externSaveDirectory;
        copiedJob.saveDirForLinux = saveDirForLinux;
        copiedJob.linuxFiles = linuxFiles;
        copiedJob.period = period;
        copiedJob.networkError = networkError;
        return copiedJob;

    }

    @Override
    public void setIsTemporarily(boolean isTemporarily) {
        job.setIsTemporarily(isTemporarily);
    }

    @Override
    public boolean isTemporarily() {
        return job.isTemporarily();
    }

    @Override
    public String getProjectTitle() {
        return job.getProjectTitle();
    }

    @Override
    public void setProjectTitle(String projectTtitle) {
        job.setProjectTitle(projectTtitle);
    }

    /**
     * When the wrapped job has no File yet but a path is known, the File is rebuilt from the path
     * and stored on both objects through setWorkingDirectory before the wrapped job's value is
     * returned.
     */
    @Override
    public File getWorkingDirectory() {
        if (job.getWorkingDirectory() == null && getWorkingDirectoryPath() != null) {
            setWorkingDirectory(new File(getWorkingDirectoryPath()));
        }
        
        return job.getWorkingDirectory();    
    }

    @Override
    public void setWorkingDirectory(File workingDirectory) {
        // Both this object and the wrapped job keep the directory, so getters on either side
        // agree.
        super.setWorkingDirectory(workingDirectory);
        job.setWorkingDirectory(workingDirectory);
    }

    @Override
    public String getWorkingDirectoryPath() {
        return job.getWorkingDirectoryPath();
    }

    @Override
    public void setWorkingDirectoryPath(String saveDirectory) {
        job.setWorkingDirectoryPath(saveDirectory);

    }

    /**
     * The wrapped job is cast to MultipleJob for the core count; a wrapped job of another type
     * throws ClassCastException here and in setCore.
     */
    @Override
    public double getCore() {
        return ((MultipleJob) job).getCore();
    }

    @Override
    public void setCore(double core) {
        ((MultipleJob) job).setCore(core);

    }

    @Override
    public MultiTemplateJob getJob() {
        return job;

    }

    /**
     * Prepares a restart: resets the launch counters and collects into jobsToRestart every
     * template job with status RUN, STOPPED or NOTCONVERGED, plus every NOTSTARTED one. actJobId
     * ends as the index of the first job collected. Example: statuses FINISHED, RUN, NOTSTARTED
     * yield the second and third job, actJobId 1 and a result of true; a list with nothing to
     * restart yields false.
     */
    @Override
    public boolean restartJob() {
        firstRun = true;
        actJobId = -1;
        startJobCounter = 0;
        countStartJobFiles = 0;
        if (this instanceof ExternRunnable) {
            if (jobsToRestart == null) {
                jobsToRestart = new ArrayList<>();
            }
            // The list is cleared rather than replaced once it exists, so a reference obtained
            // from getJobsToRestart sees the new contents.
            jobsToRestart.clear();
            TemplateJob actJob = null;
            try {
                for (int i = 0; i < getJobList().size(); i++) {
                    actJob = (TemplateJob) getJobList().getJob(i);
                    if (actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.NOTSTARTED
                            || actJob.getStatus() == LocalRunnable.STOPPED
                            || actJob.getStatus() == LocalRunnable.NOTCONVERGED) {

                        if (actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.STOPPED || actJob.getStatus() == LocalRunnable.NOTCONVERGED) {
                            // Jobs that had already begun are reset for continuing and flagged for
                            // a restart inside the external job; NOTSTARTED jobs are only queued.
                            actJob.resetForContinue();
                            actJob.restartInExternalJob();

                            // actJobId keeps the first collected index; later matches leave it
                            // alone.
                            if (actJobId == -1) {
                                actJobId = aJobList.indexOf(actJob);
                            }
                            jobsToRestart.add(actJob);
                        }
                        else if (actJob.getStatus() == LocalRunnable.NOTSTARTED) {
                            if (actJobId == -1) {
                                actJobId = aJobList.indexOf(actJob);
                            }
                            jobsToRestart.add(actJob);
                        }
                    }
                }
                if (jobsToRestart.size() <= 0) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                // Any failure is logged and shown with the working directory of the job at
                // actJobId, and the restart reports false.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX.getString("MESS_CANNOT_RESTART")
                        + aJobList.getJob(actJobId).getWorkingDirectoryPath());
                return false;
            }
        }
        return false;
    }
    
        /**
         * Walks every template job and every entry of its template list. Each Template gets a Job
         * whose settings come from that template, each MopacTemplate starts a local MopacJob, and
         * template jobs whose Job passes checkMos are collected for the start file. Problems while
         * applying a template are gathered into one message instead of stopping the walk. Returns
         * true unless an exception escapes the inner handling.
         */
        @Override
        public boolean saveDirectly() throws Exception {
      
            // actJobId counts the Template entries handled inside the current template job and is
            // reset to 0 after each template job, so Job positions start at 0 in every one.
            actJobId=0;
            boolean allok = true;
            StringBuilder errorBuilder = new StringBuilder();
            // Template jobs that passed checkMos, each added once even when several of its
            // templates pass.
            ArrayList<TemplateJob> actJobs=new ArrayList<>();

                for (int j = 0; j < getJobList().size(); j++) {

                for (int i = 0; i < ((TemplateJob) getJobList().getJob(j)).getTemplateList().size(); i++) {
                    if (((TemplateJob) getJobList().getJob(j)).getTemplateList().get(i) instanceof Template) {

                        ((TemplateJob) getJobList().getJob(j)).setParentJob(this);
                        try {
                            // The first existing Job is reused when this is the first template, or
                            // the second one behind exactly one MopacTemplate; its settings are
                            // applied to its existing control file with the last argument false.
                            // Example: a list MopacTemplate, Template with one Job already present
                            // handles i=1 by reusing that Job.
                            if ((i == 0 && ((TemplateJob) getJobList().getJob(j)).getJobList().size() != 0) || i == 1 && ((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates() == 1 && ((TemplateJob) getJobList().getJob(j)).getJobList().size() != 0) {
                                Job actJob = ((TemplateJob) getJobList().getJob(j)).getJobList().getJob(0);
                                File workDir = actJob.getWorkingDirectory();
                                File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                                ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, 0, file, false);
                            } else {
                                File workDir;
                                // A separate job_ subdirectory, numbered from actJobId through
                                // decimalFormat, is made unless the list holds a single template
                                // or exactly two with one MopacTemplate; in those two cases the
                                // Job runs in the template job's own directory.
                                if (((TemplateJob) getJobList().getJob(j)).getTemplateList().size() != 1
                                        && (((TemplateJob) getJobList().getJob(j)).getTemplateList().size() != 2
                                        || ((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates() != 1)) {
                                    workDir = new File(getJobList().getJob(j).getWorkingDirectoryPath() + File.separator + "job_" + decimalFormat.format(actJobId));
                                    workDir.mkdir();
                                } else {
                                    workDir = getJobList().getJob(j).getWorkingDirectory();

                                }

                                // The new Job is registered at position actJobId in the template
                                // job's list and reads the template job's own control file before
                                // the template settings are applied and written to the Job's
                                // control file.
                                Job actJob = new Job(workDir);
                                actJob.setIsTemporarily(false);
                                actJob.setParentJob(((TemplateJob) getJobList().getJob(j)));
                                actJob = (Job) ((MultipleJob) getJobList().getJob(j)).getJobList().addJob(actJobId, actJob);

                                actJob.controldata.readControl(new File(((MultipleJob) getJobList().getJob(j)).getWorkingDirectory() + File.separator + "control"));
                                File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());

                                actJob.setProjectTitle(getProjectTitle());
                                // Template indices are shifted down by the number of
                                // MopacTemplates, so with one MopacTemplate in front the Template
                                // at i=1 is applied as template 0.
                                if (((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates() > 0) {
                                    ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, i - ((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates(), file, true);
                                } else {
                                    ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, i, file, true);
                                }
                            }

                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage());

                            errorBuilder.append( TmoleX.resBTmoleX.getString("MESS_PROBLEMS_WHILE_USING_TEMPLATE_IN_JOB")).append((TemplateJob) getJobList().getJob(j)).append(
                                    "\n").append(e.getMessage()).append("\n");
                        }

                        // The same shifted index picks the Job to check; a failed checkMos makes
                        // the whole template job unstartable, so startExternalRun leaves it out.
                        if (!((TemplateJob) getJobList().getJob(j)).getJobList().getJob(i - ((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates()).checkMos()) {
                            ((TemplateJob) getJobList().getJob(j)).setStartable(false);
                        } else if (!actJobs.contains((TemplateJob) getJobList().getJob(j))){
                            actJobs.add((TemplateJob) getJobList().getJob(j));
                        }
                        actJobId++;
                    } else if (((TemplateJob) getJobList().getJob(j)).getTemplateList().get(i) instanceof MopacTemplate) {
                        allok = false;

                        for (int jcpu = 0; jcpu < 1; jcpu++) {
                            // The charge comes from the template unless it is NaN, in which case
                            // the molecule's charge is used; the unpaired-electron argument is
                            // forced to true when the job's uhf control field is active and is
                            // otherwise taken from the template.
                            MopacTemplate mTemplate = (MopacTemplate) ((TemplateJob) getJobList().getJob(j)).getTemplateList().get(i);
                            MopacJob mopacJob;
                            if (getJobList().getJob(j).getControlData().getControlField("uhf").isActive()) {
                                if (Float.isNaN(mTemplate.getCharge())) {
                                    mopacJob = new MopacJob(mTemplate.getMethod(), getJobList().getJob(j).getControlData().getMolecule().getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                            getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), true,
                                            getJobList().getJob(j).getWorkingDirectory().getParent(), false);   //Unpaired electrons have to be set to true for muliplicity other than 1
                                } else {
                                    mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), true,
                                            getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                                }
                            } else {
                                if (Float.isNaN(mTemplate.getCharge())) {
                                    mopacJob = new MopacJob(mTemplate.getMethod(), getJobList().getJob(j).getControlData().getMolecule().getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                            getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(),            //Unpaired electrons
                                            getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                                } else {
                                    mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(),
                                            getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                                }

                            }
                            // The calculation is started with this job passed in, and the MopacJob
                            // is recorded in the template job's list, whose size the
                            // MOPAC_FINISHED branch of fileChanged compares with the number of
                            // MopacTemplates.
                            mopacJob.startCalculation(this,TmoleXRessources.getMopacPath());

                            ((TemplateJob) getJobList().getJob(j)).getMopacJobs().add(mopacJob);
                        }
                    }
                }
                // Reset so the next template job numbers its Jobs from 0 again.
                actJobId = 0;
            }

            // Collected problems appear as a warning dialog when the text has 3 to 299 characters
            // and in a BigErrorDialog from 300 characters on; an empty builder shows nothing.
            if (errorBuilder.toString().length() > 2 && errorBuilder.toString().length() < 300) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), errorBuilder.toString(), CbConfiguration.resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
            } else if (errorBuilder.toString().length() > 299) {
                new BigErrorDialog(errorBuilder);
            }

            actJobId = 0;
            // The start file for the collected jobs is written through the one-argument overload,
            // then the job list file is saved.
            saveStartJobFile(actJobs);

            saveJobListFile();

            return true;
    }

    /**
     * Records the start time, prepares everything with saveDirectly and, when that returns true,
     * sends the jobs off with startExternalRun. The result is true only when neither runError nor
     * networkError was set along the way; exceptions from saveDirectly reach the caller.
     */
    @Override
    public synchronized boolean startJob() throws Exception {
      
        actJobId=0;
        setStartTime(System.currentTimeMillis());
        boolean allok = true;
        
        if (saveDirectly()) {
            actJobId=0;
            startExternalRun();
        }
        if (!isRunError() && !isNetworkError()) {
            return true;
        }
        return false;
    }

    /**
     * Example: a period of 0 yields 1000 * 60 * 1 = 60000 ms; any other value is returned as set.
     */
    @Override
    public long getPeriod() {
        if (period != 0) {
            return period;
        }
        else {
            return 1000 * 60 * 1;
        }
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    @Override
    public Machine getMachine() {
        return machine;
    }

    @Override
    public void setMachine(Machine machine) {
        this.machine = machine;
    }

    @Override
    public String getExternSaveDirectory() {
        return externSaveDirectory;
    }

    @Override
    public boolean isNetworkError() {
        return networkError;
    }

    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }

    /**
     * Merges the superclass messages into sbError, creating it when needed. The result is null
     * when sbError was never created and the superclass has nothing; each call appends the
     * superclass text once more.
     */
    @Override
    public StringBuilder getErrorMessages() {
        StringBuilder errorFromFile = super.getErrorMessages();
        if (errorFromFile != null && errorFromFile.length() > 0) {
            if (sbError == null) {
                sbError = new StringBuilder();
            }

            sbError.append(errorFromFile);
        }

        return sbError;
    }

    @Override
    public JobListe getJobList() {
        return job.getJobList();
    }

    @Override
    public Job getSingleJob(int index) {
        return getJobList().getJob(index);
    }

    @Override
    public void setExternSaveDirectory(String externSaveDirectory) {
        this.externSaveDirectory = externSaveDirectory;
    }

    /**
     * Scripts launched minus jobs the output reader counts as ready, with the reader task cast to
     * ReadOutputThreadMultipleTemplateJobExtern; 0 before any reader task exists. Example: 3
     * scripts started and 2 jobs ready give 1.
     */
    public int getNoOfExternalRunningJobs() {
        if (readOutputTask != null) {
            return startJobCounter - ((ReadOutputThreadMultipleTemplateJobExtern) readOutputTask).countJobsReady();
        }

        return 0;
    }

    public ArrayList<CbJob>  getJobsToRestart() {
        return jobsToRestart;
    }

    @Override
    public void killJob() {
        killJob(true);
    }

    /**
     * Stops the writer, error-writer and output-reader timers so no polling runs during the kill,
     * then delegates the remote kill to a lazily created KillHelper. killed is set whatever the
     * helper returns, which sends the next ending event in fileChanged down the kill path;
     * OUT_CHANGED is posted only when messages are shown.
     */
    @Override
    public boolean killJob(boolean showMessages) {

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
        if (killHelper == null) {
            killHelper = new KillHelper();
        }

        boolean ok = killHelper.killJob(showMessages, this);

        killed = true;
        if (showMessages) {
            fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));
        }
        return ok;
    }

    /**
     * Same timer shutdown as killJob, but the job is marked killed and deleted before anything
     * else and a new KillHelper handles the kill-and-delete; the helper's result is returned.
     */
    @Override
    public boolean killAndDeleteJob(boolean showMessages) {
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

    

    /**
     * Splits the jobs across getNoOfCPU() start-job scripts, prepares and copies the remote
     * directory, and launches as many scripts as the machine's CPU limit allows. It returns
     * without launching when writing a script fails, when RunHelper yields no Linux directory, or
     * when creating or copying the remote directory fails.
     */
    public void startExternalRun() {
        // A leftover Job_Ended marker is removed because the ending branch of fileChanged copies
        // results back only while that marker is absent.
        if (new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
            new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").delete();
        }
        // An existing RunHelper is kept but pointed at the current machine.
        if (runHelper == null) {
            runHelper = new RunHelper(this, getMachine());
        }
        else {
            runHelper.setMachine(machine);
        }
        
        try {
            int inNoOfFiles = 0;
            
            int countJobsInFiles; 
            
            // With n jobs (jobsToRestart when non-empty, otherwise the job list) and c CPUs,
            // countJobsInFiles starts as n / c and grows by one when there is a remainder, which
            // becomes inNoOfFiles, the number of groups that take the larger size.
            if (jobsToRestart != null && jobsToRestart.size() > 0) {
                countJobsInFiles = jobsToRestart.size() / getNoOfCPU();
            }
            else {
                countJobsInFiles = getJobList().size() / getNoOfCPU();
            }
            if (jobsToRestart != null && jobsToRestart.size() > 0) {
                if (jobsToRestart.size() % getNoOfCPU() != 0) {
                    countJobsInFiles = countJobsInFiles + 1;
                    inNoOfFiles = jobsToRestart.size() % getNoOfCPU();
                }
            }
            else {
                if (getJobList().size() % getNoOfCPU() != 0) {
                    countJobsInFiles = countJobsInFiles + 1;
                    inNoOfFiles = getJobList().size() % getNoOfCPU();
                }
            }
            int start = 0;
            int end = 0;
            ArrayList<TemplateJob> actJobs=new ArrayList<TemplateJob>();
            
            // Groups below inNoOfFiles get countJobsInFiles jobs; from index inNoOfFiles on the
            // size drops by one and starts are shifted by inNoOfFiles, and the last group runs to
            // n. Example n=7, c=3: [0,3), [3,5), [5,7). With n=2, c=3 the groups are [0,1), [1,2)
            // and an empty one.
            for (int i=0; i < getNoOfCPU(); i++) {
            
                if (inNoOfFiles != 0 && i >= inNoOfFiles) {
                    if (i == inNoOfFiles) {
                        countJobsInFiles = countJobsInFiles - 1;
                    }
                    start = (i*countJobsInFiles) + inNoOfFiles;
                    if (i < getNoOfCPU() - 1) {
                        end = start + countJobsInFiles;
                    }
                    else {
                        if (jobsToRestart != null && jobsToRestart.size() > 0) {
                            end = jobsToRestart.size() ;
                        }
                        else {
                            end = getJobList().size();
                        }
                    }
                }
                else {
                    start = i*countJobsInFiles;
                    if (i < getNoOfCPU() - 1) {
                        end = (i+1) * countJobsInFiles;

                    }
                    else {
                        if (jobsToRestart != null && jobsToRestart.size() > 0) {
                            end = jobsToRestart.size();
                        }
                        else {
                            end = getJobList().size();
                        }
                    }
                }
                // Only startable jobs enter a group, so a group can end up empty.
                for (int j=start; j < end; j++) {
                    if (jobsToRestart != null && jobsToRestart.size() > 0) {
                        if (((TemplateJob)jobsToRestart.get(j)).isStartable()) {
                            actJobs.add((TemplateJob) jobsToRestart.get(j));
                        }
                    }
                    else {
                        if (((TemplateJob)getJobList().getJob(j)).isStartable()) {
                            actJobs.add((TemplateJob) getJobList().getJob(j));
                        }
                    }
                }
                // Empty groups write no file, so the start files written in one call are numbered
                // without gaps through countStartJobFiles.
                if (actJobs.size() > 0) {
                    saveStartJobFile(actJobs, countStartJobFiles);
                    actJobs.clear();
                    countStartJobFiles++;
                  }
            }
            
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), e.getMessage());
            return;
        }

        // The remote project directory and its parent are resolved for the machine and converted
        // for remote use; launch commands change into the converted project path.
        externSaveDirectory = RunHelper.getExternSaveDirectory(this, machine);
        correctedExternSaveDirectory = RunHelper.getCorrectedExternalDirectory(externSaveDirectory);
        String correctedExternParentSaveDirectory = RunHelper.getCorrectedExternalDirectory(RunHelper.getExternParentSaveDirectory(this, machine));

        saveDirForLinux = runHelper.createLinuxFilesMultipleJob(jobsToRestart);
		try {
			// Copies the kill-multi-template-job template into the linuxFiles directory as
			// kill-job; a failure only shows a message and the run goes on.
			JHelper.copyFile(new File(TmoleXRessources
					.getTemplatePath()
					+ File.separator
					+ "kill-multi-template-job"), new File(linuxFiles
					+ File.separator + "kill-job"));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,	TmoleX.resBTmoleX.getString("MESS_ERROR_WHILE_COPYING_KILL_JOB"));
		}
        if (saveDirForLinux == null) {
            return;
        }

        if (!runHelper.createExternalProjectDirectory()) {
            return;
        }

        // The copy receives countStartJobFiles, the number of scripts just written.
        if (!runHelper.copyMultipleJobToRemoteMachine(jobsToRestart, saveDirForLinux, correctedExternSaveDirectory, correctedExternParentSaveDirectory, countStartJobFiles)) {
            return;
        }

        // Scripts start in index order. On a machine without a queue whose CPU maximum is set (not
        // -1), a script is held back when running processes for that login plus scripts started
        // exceed the maximum; Starter is then armed (first tick after 1 s, then every 20 s).
        // Example: maximum 4 and 3 running processes: script 0 starts (4 < 3 fails), script 1
        // starts (4 < 4 fails), script 2 waits (4 < 5).
        for (int i = 0; i < getNoOfCPU(); i++) {
            if (i < countStartJobFiles) {
				if (!getMachine().isQueue()
						&& getMachine().getMaxAvailCPU() != -1
						&& getMachine().getMaxAvailCPU() < ProcessHandler
								.getInstance()
								.getRunningProcessesForMachine(
										getMachine().getLoginString())
								+ startJobCounter) {
                    starterthread = new Timer(true);
                    starterthread.scheduleAtFixedRate(new Starter(), 1000, 1000 * 20);
                    break;
                } else {
                    startExternalProcess(i);
                }
            }
        }
                 
        // Output polling is started only when no reader timer exists yet, and without writer
        // threads.
        if (timerthread == null) {
            setReadOutputThreads(false);
        }
    }

    /**
     * Builds and runs the remote command for script i. Without a queue the script is made
     * owner-executable with chmod 700 and run detached under nohup; with a queue it gets chmod 777
     * and is handed to the machine's queue command. Both redirect stdout and stderr to
     * start-job-i.out and put the command in the background. Example without queue, i=2: cd <dir>/
     * ;chmod 700 start-job-2;nohup ./start-job-2 > start-job-2.out 2>&1 &.
     */
    private void startExternalProcess(int i) {
        final String execString;
        if (!machine.isQueue()) {
            // Quoting depends on the local file separator: with "/" the /bin/sh -c argument is
            // double-quoted, otherwise the whole remote command is double-quoted around a
            // single-quoted script.
            if (System.getProperty("file.separator").equals("/")) {
				execString = TmoleXRessources.getPuttyPath() + File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " /bin/sh -c \"cd "
						+ correctedExternSaveDirectory + "/ ;chmod 700 "
						+ startJobFileName + i + ";nohup ./" + startJobFileName
						+ i + " > " + startJobFileName + i
						+ ".out 2>&1 &\" ";
			} else {
				execString = TmoleXRessources.getPuttyPath() + File.separator
						+ "pssh " + machine.getLoginWithPasswordssh()
						+ " \"/bin/sh -c 'cd " + correctedExternSaveDirectory
						+ "/ ;chmod 700 " + startJobFileName + i
						+ ";nohup ./" + startJobFileName + i + " > "
						+ startJobFileName + i + ".out 2>&1 &' \"";
            }

        } else {
            if (System.getProperty("file.separator").equals("/")) {
				execString = TmoleXRessources.getPuttyPath() + File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " /bin/sh -c \"cd " + correctedExternSaveDirectory
						+ "/ ;chmod 777 " + startJobFileName + i + " ;"
						+ machine.getQueueCommand() + " ./" + startJobFileName
						+ i + " > " + startJobFileName + i + ".out 2>&1 &\"";
			} else {
				execString = TmoleXRessources.getPuttyPath() + File.separator
						+ "pssh "
						+ machine.getLoginWithPasswordssh()
						+ " \"/bin/sh -c 'cd "
						+ correctedExternSaveDirectory + "/ ;chmod 777 "
						+ startJobFileName + i + " ;"
						+ machine.getQueueCommand() + " ./" + startJobFileName
						+ i + " > " + startJobFileName + i + ".out 2>&1 &'\"";
			}
        }
        try {
            // startTime is overwritten on each launch, so it holds the time of the latest script
            // start.
            startTime = System.currentTimeMillis();

            // The command is wrapped by Machine.getPuttyCommand before Runtime.exec, and readers
            // are attached to the process; the counter advances only after exec succeeds, so a
            // failed launch leaves its index as the next one fileChanged tries.
            process = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));

			setProcessReader(process, false);
			startJobCounter++;
		} catch (CbJob.PuttyException pe) {
			pe.printStackTrace();
			BufferedWriter bw;
			try {
				bw = new BufferedWriter(new FileWriter(new File(getWorkingDirectory() + File.separator + "errormessage_" + i + ".output")));
				bw.write(pe.getMessage());
				bw.close();
			} catch (IOException e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
			networkError = true;
			runError = true;
		} catch (IOException ioe) {
			networkError = true;
			runError = true;
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
			JOptionPane.showMessageDialog(ErrorInformationFrame
					.getMainAppWindow(), TmoleX.resBTmoleX
					.getString("MESS_TRY_TO_RUN_JOB_ON_MACHINE")
					+ ioe.getMessage());
			fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
		} catch (Exception e) {
			networkError = true;
			runError = true;
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			JOptionPane.showMessageDialog(ErrorInformationFrame
					.getMainAppWindow(), TmoleX.resBTmoleX
					.getString("MESS_TRY_TO_RUN_JOB_ON_MACHINE")
					+ e.getMessage());
			fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
		}
	}

    /**
     * Dispatches on the event type: STATUS_CHANGED launches held-back scripts, MOPAC_FINISHED
     * advances the local MopacJob stage, and every other type is handled as the end of the run,
     * including copying results back. The ending branch can block its calling thread while another
     * copy is in progress.
     */
    @Override
    public void fileChanged(OutEvent oe) {
        // Type 7 is posted by Starter. The timer is cancelled first, so each tick leaves at most
        // one fresh timer armed while start files remain.
        if(oe.getType() == OutEvent.STATUS_CHANGED) {
            // When scripts remain, the next one is launched if capacity allows, here testing
            // running processes plus 1. Example: with 3 files and startJobCounter 1, a tick with
            // free capacity starts start-job-1 and rearms; the next tick starts start-job-2 and
            // leaves no timer armed.
            if (starterthread != null) {
                starterthread.cancel();
                starterthread.purge();
            }
            if (startJobCounter < countStartJobFiles) {
				if (!getMachine().isQueue()
						&& getMachine().getMaxAvailCPU() != -1
						&& getMachine().getMaxAvailCPU() < ProcessHandler.getInstance().getRunningProcessesForMachine(getMachine().getLoginString()) + 1) {
                    starterthread = new Timer(true);
                    starterthread.scheduleAtFixedRate(new Starter(), 1000, 1000 * 20);
                } else {
                    startExternalProcess(startJobCounter);
                    if (startJobCounter < countStartJobFiles) {
                        starterthread = new Timer(true);
                        starterthread.scheduleAtFixedRate(new Starter(), 1000, 1000 * 20);
                    }
                }
            }

        }
        else if (oe.getType() == OutEvent.MOPAC_FINISHED) {
            // Once every MopacJob has been seen ready, further MOPAC_FINISHED events change
            // nothing.
            if (mopacReady) {
                return;
            }
            boolean allReady = true;
            int countMopacJobs = 0;
            MopacJob mopacJob = null;
            // For each template job the MopacTemplates are counted; when fewer MopacJobs exist,
            // the entry at position getMopacJobs().size() is cast to MopacTemplate and started, so
            // MopacTemplates must lead the template list. The break after a successful start ends
            // the scan, so one event starts at most one new MopacJob and leaves allReady false.
            for (int i = 0; i < getJobList().size(); i++) {
                countMopacJobs = 0;
                for (int it = 0; it < ((TemplateJob)getJobList().getJob(i)).getTemplateList().size(); it ++) {
                    if ((((TemplateJob) getJobList().getJob(i)).getTemplateList().get(it) instanceof MopacTemplate)) {
                        countMopacJobs++;
                    }
                }

                if (((TemplateJob) getJobList().getJob(i)).getMopacJobs().size() < countMopacJobs) {
                    allReady = false;
                    MopacTemplate mTemplate = (MopacTemplate) ((TemplateJob) getJobList().getJob(i)).getTemplateList().get(((TemplateJob) getJobList().getJob(i)).getMopacJobs().size());
                    try {
                        // A NaN template charge falls back to the molecule's charge; unpaired
                        // electrons are set when the uhf control field is active or the template
                        // asks for it.
                        if (Float.isNaN(mTemplate.getCharge())) {
                            mopacJob = new MopacJob(mTemplate.getMethod(), getJobList().getJob(i).getControlData().getMolecule().getCharge(), getJobList().getJob(i).getWorkingDirectory().getName(), mTemplate.isCosmo(),
                                    getJobList().getJob(i).getControlData().getMolecule(), mTemplate.isTransitionState(), getJobList().getJob(i).getControlData().getControlField("uhf").isActive() || mTemplate.isUhf(),           //Unpaired
                                    getJobList().getJob(i).getWorkingDirectory().getParent(), false);
                        } else {
                            mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), getJobList().getJob(i).getWorkingDirectory().getName(), mTemplate.isCosmo(), getJobList().getJob(i).getControlData().getMolecule(), mTemplate.isTransitionState(), getJobList().getJob(i).getControlData().getControlField("uhf").isActive() || mTemplate.isUhf(),
                                    getJobList().getJob(i).getWorkingDirectory().getParent(), false);
                        }
                        mopacJob.startCalculation(this,TmoleXRessources.getMopacPath());
                        ((TemplateJob) getJobList().getJob(i)).getMopacJobs().add(mopacJob);
                        break;
                    } catch (Exception e) {
                        // A failed start marks only that template job as failed and unstartable;
                        // the scan continues with the next one.
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        ((TemplateJob) getJobList().getJob(i)).setRunError(true);
                        ((TemplateJob) getJobList().getJob(i)).setStartable(false);
                    }
                }
                // A failed MopacJob fails its template job only when that template job has Jobs
                // and its first Job is not a geometry job; an unfinished MopacJob without an error
                // keeps allReady false.
                for (int j = 0; j < ((TemplateJob) getJobList().getJob(i)).getMopacJobs().size(); j++) {
                    if (((TemplateJob) getJobList().getJob(i)).getMopacJobs().get(j).isRunError()) {
                        if ( ((TemplateJob) getJobList().getJob(i)).getJobList().size() > 0 && !((TemplateJob) getJobList().getJob(i)).getJobList().getJob(0).getJobType().isGeo() && ((TemplateJob) getJobList().getJob(i)).getMopacJobs().get(j).isRunError()) {
                            ((TemplateJob) getJobList().getJob(i)).setRunError(true);
                            ((TemplateJob) getJobList().getJob(i)).setStartable(false);

                        }
                    } 
                    else {
                        if (!((TemplateJob) getJobList().getJob(i)).getMopacJobs().get(j).isReady()) {
                            allReady = false;
                        }
                    }
                }
            }
            if (allReady) {
                mopacReady = true;
            }
            StringBuilder errorMessage = new StringBuilder();
            // With everything ready, the coordinates of each template job's last MopacJob go into
            // its first Job's control data and coord file, provided the template job has job
            // templates and Jobs. A coordinate string of 2 characters or fewer counts as a failed
            // MopacJob and takes the template job out of the run.
            if (allReady) {
                for (int i = 0; i < getJobList().size(); i++) {
                    if (!((TemplateJob) getJobList().getJob(i)).getMopacJobs().get(((TemplateJob) getJobList().getJob(i)).getMopacJobs().size() - 1).isRunError()) {
                        try {
                            if (((TemplateJob) getJobList().getJob(i)).getTemplateList().getCountJobTemplates() != 0 && ((TemplateJob) getJobList().getJob(i)) != null && ((TemplateJob) getJobList().getJob(i)).getJobList().size() != 0) {
                                if (((TemplateJob) getJobList().getJob(i)).getMopacJobs().get(((TemplateJob) getJobList().getJob(i)).getMopacJobs().size() - 1).getCoordString().length() > 2) {
                                    ((TemplateJob) getJobList().getJob(i)).getSingleJob(0).getControlData().setCoords(((TemplateJob) getJobList().getJob(i)).getMopacJobs().get(((TemplateJob) getJobList().getJob(i)).getMopacJobs().size() - 1).getCoordString());
                                    ControlWriter writer = new ControlWriter(((TemplateJob) getJobList().getJob(i)).getSingleJob(0).getControlData());
                                    writer.setFile(new File(((TemplateJob) getJobList().getJob(i)).getSingleJob(0).getWorkingDirectoryPath() + File.separator + TmoleXRessources.getControlFileName()));
                                    // Coordinates are written without the save warning.
                                    TmoleXRessources.setWarnBeforeSave(false);
                                    writer.writeCoord();
                                } else {
                                    errorMessage.append(TmoleX.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_X")).append((TemplateJob) getJobList().getJob(i)).append("\n");
                                    ((TemplateJob) getJobList().getJob(i)).setRunError(true);
                                    ((TemplateJob) getJobList().getJob(i)).setStartable(false);

                                }

                            }
                        } catch (Exception e) {
                            errorMessage.append(TmoleX.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_RUNNING_MOPAC_X")).append((TemplateJob) getJobList().getJob(i)).append("\n").append(e.getMessage()).append("\n");
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                            ((TemplateJob) getJobList().getJob(i)).setRunError(true);
                            ((TemplateJob) getJobList().getJob(i)).setStartable(false);
                        }
                    }
                }
                // A non-empty report gets a closing note that those jobs will not be started
                // remotely, and its length chooses between dialog and BigErrorDialog as in
                // saveDirectly.
                if (errorMessage.toString().length() > 2) {
                     errorMessage.append("\n").append(TmoleX.resBTmoleX.getString("MESS_JOBS_WHERE_MOPAC_FAILED_WONT_BE_STARTED_EXTERNALLY")); 
                }
                if (errorMessage.toString().length() > 2 && errorMessage.toString().length() < 300) {
                     JOptionPane.showMessageDialog(null, errorMessage.toString(), CbConfiguration.resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
                    } else if (errorMessage.toString().length() > 299) {
                        new BigErrorDialog(errorMessage);
                    }

                 // The remote scripts start here, after every MopacJob is ready; template jobs
                 // marked unstartable above are left out of the start files.
                 startExternalRun();
            }
            return;
        } else {

            // Any other event type ends the run. The polling timers are cancelled, but their
            // fields keep the cancelled timers.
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
            // When killed, the first ending event runs a read-output task once on this thread; a
            // later one cancels and clears it.
            if (killed && stoptask == null) {
                stoptask = new ReadOutputThreadMultiTemplateJobExtern(getWorkingDirectory(), this);
                stoptask.run();
            }
            else if (killed && stoptask != null) {
                stoptask.cancel();
                stoptask = null;
            }
            
            // exitValue throws IllegalThreadStateException while the local process still runs,
            // which is the cue to destroy it.
            if (process != null) {
                try {
                    process.exitValue();
                } catch (IllegalThreadStateException e) {
                    process.destroy();
                }
            }

            // Waits in one-second steps until no other copy runs (copyingProgress -1), then claims
            // the flag and posts COPYING_JOB; the finally block releases the flag even when
            // something fails.
            while (copyingProgress != -1) {

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            try {
                if (copyingProgress == -1) {
                    copyingProgress = 1;
                    fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
                    boolean allOk = true;

                    // Results are copied back only while no local Job_Ended marker exists, and the
                    // copy's return value becomes networkError. allOk stays true here, so each
                    // sub-job's control file is re-read in checkSingleJob unless isKillAndDelete()
                    // reports true.
                    if (!new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
                        networkError = copyMultipleJobs(externSaveDirectory, machine, saveDirForLinux, linuxFiles, allOk, null);
                    }
                    for (int i = 0; i < getJobList().size(); i++) {
                        for (int j = 0; j < ((TemplateJob) getSingleJob(i)).getJobList().size(); j++) {
                                Job actJob = ((TemplateJob) getSingleJob(i)).getSingleJob(j);
                                checkSingleJob(actJob, allOk);                            
                            }
                    }
                  
                    if (!killed) {
                        try {
                            if (getControlData() == null) {
                                setControlData(new ControlData());
                                readControl();
                            }
                            // For a first template job holding a single non-Mopac template,
                            // missing start or stop times of its first Job are filled in, the
                            // start one second before now.
                            if (((TemplateJob) getJobList().getJob(0)).getTemplateList().size() == 1 && !(((TemplateJob) getJobList().getJob(0)).getTemplateList().get(0) instanceof MopacTemplate)) {
                                if (getJobList().getJob(0).getStartTime() == 0) {
                                    getJobList().getJob(0).setStartTime(System.currentTimeMillis() - 1000);
                                }
                                if (getJobList().getJob(0).getStopTime() == 0) {
                                    getJobList().getJob(0).setStopTime(System.currentTimeMillis());
                                }
                            }
                            stopTime = System.currentTimeMillis();

                            controldata.getMolecule().coordsAfterRun(this);
                            // Template jobs with a single non-Mopac template are replaced in the
                            // list by their first Job, whose parent is cleared when it is the only
                            // one; afterwards every entry loses its parent before JOB_FINISHED is
                            // posted.
                            for (int i = 0; i < getJobList().size(); i++) {
                                    if ((((TemplateJob) getJobList().getJob(i)).getTemplateList().size() == 1 && !(((TemplateJob) getJobList().getJob(i)).getTemplateList().get(0) instanceof MopacTemplate))) {
									if (((TemplateJob) getJobList().getJob(i))
											.getJobList().size() == 1) {
										((TemplateJob) getJobList().getJob(i))
												.getJobList().getJob(0)
												.setParentJob(null);
									}
                                     getJobList().replaceJob(((TemplateJob) getJobList().getJob(i)).getJobID(),((TemplateJob) getJobList().getJob(i)).getJobList().getJob(0));
                                }
                            }
                            for (int i=0; i < getJobList().size(); i++) {
                                getJobList().getJob(i).setParentJob(null);
                            }
                            fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

                        }
                    } else {
                        // A killed run gets a zero duration and posts JOB_KILLED instead of
                        // JOB_FINISHED.
                        stopTime = startTime;
                        fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
                    }
                    copyingProgress = -1;
                }
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            } finally {
                copyingProgress = -1;
            }

        }

    }
    
    /**
     * Refreshes one sub-job after copying. With allOk and no kill-and-delete, its control file is
     * re-read and MO convergence stored. A killed sub-job lacking a start or stop time is only
     * closed off: if it had started, stop is set to start and it and its parent are marked killed,
     * with no convergence test. Otherwise the test follows the job type: Fukui property, geometry,
     * CC2 or ADC2 level; all other types count as converged.
     */
    protected void checkSingleJob(Job actJob, boolean allOk) {

        if (actJob.getControlData() == null) {
            actJob.setControlData(new ControlData());
        }
        if (allOk && !isKillAndDelete()) {
            actJob.readControl(true);
            try {
                actJob.setMosConverged(actJob.checkSPConvergence());
            } catch (Exception e) {
            	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
           
        }
        if ((killed) && (actJob.getStartTime() == 0 || actJob.getStopTime() == 0)) {
            if (killed && actJob.getStartTime() != 0 && actJob.getStopTime() == 0) {
                actJob.setStopTime(actJob.getStartTime());
                actJob.setKilled(true);
                if (actJob.getParentJob() != null) {
                    if (actJob.getParentJob().getStartTime() == 0) {
                        actJob.getParentJob().setStartTime(actJob.getStartTime());
                    }
                    if (actJob.getParentJob().getStopTime() == 0)  {
                        actJob.getParentJob().setStopTime(actJob.getParentJob().getStartTime());

                    }
                    actJob.getParentJob().setKilled(true);
                }
            }
        } else if (actJob.getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
            checkFukuiConverged(actJob);
        } else if (actJob.getJobType().isGeo()) {
            checkGeoJobConverged(actJob);
        } else if (actJob.getJobType().getLevel() == JobType.CC2 || actJob.getJobType().getLevel() == JobType.ADC2) {
            checkSPConverged(actJob);
        } else {
            actJob.setConverged(true);
        }

        // Gas-phase geometry is written only for runs that were not killed.
        if (!killed && actJob.getJobType().isWriteGasphaseGeometry()) {
            actJob.writeGasphaseGeometry();

        }
    }

    /**
     * Runs the superclass setup with onlyListener forced to true. A job that started but never
     * stopped, with no error, not killed and with a reachable machine, is treated as still running
     * remotely: it is registered with ProcessHandler and output polling resumes without writer
     * threads. Otherwise a job flagged to start is handed to ProcessHandler.startJob.
     */
    @Override
    public void initAfterSave(boolean onlyListener) {
        super.initAfterSave(true);
        if (getStartTime() != 0 && getStopTime() == 0 && !isRunError() && !isNetworkError() && !isKilled() && !getMachine().isNoNetworkConnection()) {

            ProcessHandler.getInstance().addExternalRunningJob(this);
            setReadOutputThreads(false);
        } else if (isStartRun()) {

            ProcessHandler.getInstance().startJob(this);

        }
    }

    /**
     * Writes the shell script start-job-index into the local working directory; an IOException
     * reaches the caller. The script runs from the remote project directory, enters each template
     * job's directory by name, runs every sub-job, optionally deletes files and leaves marker
     * files that show progress. The end marker Multi-Job-Ended-index is per script, removed at the
     * start and created at the end, while Multi-Job-Started is shared by all scripts.
     */
    public void saveStartJobFile(ArrayList<TemplateJob> templateJobs, int index) throws IOException{
        StringBuilder buf = new StringBuilder();
        String line = "\n";
        buf.append("#!/bin/sh").append(line);

        // Queue header built from the parent and working directory names; the matching footer is
        // appended before the end markers.
        if (machine.isQueue()) {
            buf.append(machine.getQueueContentbefor(true, getWorkingDirectory().getParentFile().getName(), getWorkingDirectory().getName()));
        }
        buf.append(line);
        buf.append("rm -f Multi-Job-Ended-").append(String.valueOf(index)).append(line);
        buf.append("touch Multi-Job-Started").append(line);
        buf.append("export TURBODIR=").append(machine.getTurbodir()).append(line);
        buf.append("export PATH=$TURBODIR/scripts:$PATH").append(line);
        // The stack limit is raised to unlimited with 1048576 as fallback; when both fail the
        // script only prints a warning with the current limit and carries on.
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
        buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
        buf.append("export PERL_BADLANG=0").append(line);
        for (int j = 0; j < templateJobs.size(); j++) {
            String workingDirectoryName = templateJobs.get(j).getWorkingDirectory().getName();
            // The cd is checked, so a template job whose directory is missing is skipped and
            // nothing runs in the wrong place.
            buf.append("cd \"").append(workingDirectoryName).append("\"").append(line);
            buf.append("if [ $? -eq 0 ]; then").append(line);
            buf.append("touch Job_Started").append(line);

            for (int i = 0; i < templateJobs.get(j).getJobList().size(); i++) {
                Job actJob = templateJobs.get(j).getSingleJob(i);
                // Each sub-job after the first receives the previous one's coord file, so steps
                // chain on the latest geometry. Example: sub-jobs in directories d0 and d1 give cp
                // -f d0/coord d1 before d1 runs.
                if (i != 0) {
                    buf.append("cp -f").append(" ").append(templateJobs.get(j).getSingleJob(i - 1).getWorkingDirectory().getName())
                            .append("/").append("coord").append(" ").append(actJob.getWorkingDirectory().getName()).append(line);

                }

                // A single sub-job runs in the template job directory itself; several each run in
                // their own subdirectory and return with cd -.
                if (templateJobs.get(j).getJobList().size() != 1) {
                    buf.append("cd ").append(actJob.getWorkingDirectory().getName()).append(line);
                }
                // Geometry jobs run jobex with their parameters; others run up to four
                // executables, each writing <exe>.out, between SP_Job_Start and SP_Job_End
                // markers.
                if (actJob.getJobType().isGeo()) {
                    buf.append("jobex").append(" ").append(actJob.getParameter()).append(line);
                } else {
                    buf.append("touch SP_Job_Start").append(line);
                    buf.append(actJob.getExe()).append(" >").append(actJob.getExe()).append(".out").append(line);
                    if (actJob.getExe2() != null) {
                        buf.append(actJob.getExe2()).append(" >").append(actJob.getExe2()).append(".out").append(line);
                    }
                    if (actJob.getExe3() != null) {
                        buf.append(actJob.getExe3()).append(" >").append(actJob.getExe3()).append(".out").append(line);
                    }
                    if (actJob.getExe4() != null) {
                        buf.append(actJob.getExe4()).append(" >").append(actJob.getExe4()).append(".out").append(line);
                   }
                    buf.append("rm -f SP_Job_Start").append(line);
                    buf.append("touch SP_Job_End").append(line);
                }

                if (templateJobs.get(j).getJobList().size() != 1) {
                    buf.append("cd -").append(line);
                } else if (removeRestartFiles || deleteFiles){
                    buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
                    buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").append(line);
                    buf.append("else").append(line);
                    buf.append(" if [ -e control ]; then").append(line);
                    buf.append("ls * > tmp1").append(line);
                    if (removeAllExceptCosmo) {
                        buf.append("for i in `grep -E -v \"*.cosmo|*.ccf\" tmp1`").append(line);
                    }
                    else {
                        buf.append("for i in `grep -E -v \"").append("control|basis|coord|GEO|WOELFLING"+
                "|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta|vib*|dipgrad|hessian"+
                "|job|energy|gradient|gradlatt|*.out|cosmo_transfer*|spectrum|shielding"+
                "|Job_Started|start-job|*.cosmo|*.cos|*.ccf|converged|master|SP_Job_End|*.cao" + 
                "|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*" + 
                "|*.dtx|path-*|path.xyz").append("\" tmp1`").append(line);

                    }
                    buf.append("do").append(line);
                    buf.append(" rm -f $i").append(line);
                    buf.append("done").append(line);
                    buf.append("rm -f tmp1").append(line);    
                    buf.append("rm -rf MPI-TEMPDIR*").append(line);
                    buf.append("fi").append(line);
                    buf.append("fi").append(line);
                }

            }
            // With several sub-jobs the same cleanup runs once in every job_* subdirectory after
            // all steps have finished.
            if (templateJobs.get(j).getJobList().size() != 1) {
                buf.append("for j in job_*").append(line);
                buf.append("do").append(line);
                buf.append("cd $j").append(line);
                if (removeRestartFiles || deleteFiles){
                    buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
                    buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").append(line);
                    buf.append("else").append(line);
                    buf.append(" if [ -e control ]; then").append(line);
                    buf.append("ls * > tmp1").append(line);
                    if (removeAllExceptCosmo) {
                        buf.append("for i in `grep -E -v \"*.cosmo|*.ccf\" tmp1`").append(line);
                    }
                    else {
                        buf.append("for i in `grep -E -v \"").append("control|basis|coord|GEO|WOELFLING"+
                "|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta|vib*|dipgrad|hessian"+
                "|job|energy|gradient|gradlatt|*.out|cosmo_transfer*|spectrum|shielding"+
                "|Job_Started|start-job|*.cosmo|*.cos|*.ccf|converged|master|SP_Job_End|*.cao" + 
                "|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*" + 
                "|*.dtx|path-*|path.xyz").append("\" tmp1`").append(line);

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
            }
            // Job_Started and its gzipped form are removed and Job_Ended created before returning
            // to the project directory.
            buf.append("rm -f Job_Started.gz").append(line);
            buf.append("rm -f Job_Started").append(line);
            buf.append("touch Job_Ended").append(line);
            buf.append("cd ..").append(line);
            buf.append("fi").append(line);
        }

            if (machine.isQueue()) {
                buf.append(machine.getQueueContentafter(true, getWorkingDirectory().getParentFile().getName(), getWorkingDirectory().getName())).append(line);
            }
        buf.append(line);
        buf.append("rm -f Multi-Job-Started.gz").append(line);
        buf.append("rm -f Multi-Job-Started").append(line);
        buf.append("touch Multi-Job-Ended-").append(String.valueOf(index)).append(line);
        FileWriter bw;
        // FileWriter encodes the script with the platform default charset.
        bw = new FileWriter(new File(getWorkingDirectory().getPath() + File.separator + startJobFileName + index));
        bw.write(buf.toString());
        bw.close();
    }

    /**
     * Starts output polling together with the writer threads.
     */
    public void setReadOutputThreads() {
       
            setReadOutputThreads(true);
        
    }

    /**
     * With alsoWriter and a live process, two WriterThread tasks on daemon timers run every 100 ms
     * for message.output and error.output. The read-output task is scheduled only when the
     * password check returns a non-empty value or the machine needs no password; it first runs
     * after one second and then every getPeriod() ms. Without a password result no polling starts.
     */
    public void setReadOutputThreads(boolean alsoWriter) {

        if (alsoWriter && process != null) {
            WriterThread writerthread = new WriterThread(getWorkingDirectory() + File.separator + "message.output", process);
            timerthread1 = new Timer(true);
            timerthread1.scheduleAtFixedRate(writerthread, 100, 100);
       
            WriterThread errorthread = new WriterThread(getWorkingDirectory() + File.separator + "error.output", process, true);
            timerthread2 = new Timer(true);
            timerthread2.scheduleAtFixedRate(errorthread, 100, 100);
     
        }
       
        String retValue = null;
        
        if (!getMachine().isNoPassword()) {
            retValue = PasswordChecker.checkPassword(getMachine(), false);
            }

        if ((retValue != null && retValue.length() >= 1) || getMachine().isNoPassword()) {

            readOutputTask = new ReadOutputThreadMultiTemplateJobExtern(getWorkingDirectory(), this);
            timerthread = new Timer(true);

            timerthread.scheduleAtFixedRate(readOutputTask, 1000, getPeriod());
        }
    }
    
    public void setRemoveAllExceptCosmo(boolean removeAllExceptCosmo) {
        this.removeAllExceptCosmo = removeAllExceptCosmo;
    }

    public void setRemoveRestartFiles(boolean removeRestartFiles) {
        this.removeRestartFiles = removeRestartFiles;
    }

    /**
     * The flag projectChanged tests; it is set only through setAllReady and is separate from the
     * local of the same name in fileChanged.
     */
    public boolean isAllReady() {
        return allReady;
    }

    public void setAllReady(boolean allReady) {
        this.allReady = allReady;
    }

    /**
     * Until setAllReady(true), JOB_START events are forwarded and BATCH_JOB_FINISHED triggers
     * copySingleJob for each entry waiting for copy whose local Job_Ended marker is missing;
     * afterwards only JOB_REPLACED is forwarded.
     */
    @Override
    public void projectChanged(CbProjectEvent e) {
        if (!isAllReady()){
            if (e.getType() == CbProjectEvent.JOB_START) {
                fireProjectEvent(e.getSource(), e.getType());
            }
            else if (e.getType() == CbProjectEvent.BATCH_JOB_FINISHED) {
                for (int i=0; i < getJobList().size(); i++) {
                    if (getJobList().getJob(i).getStatus() == LocalRunnable.WAIT_FOR_COPY && getJobList().getJob(i).getWorkingDirectoryPath() != null && !(new File(getJobList().getJob(i).getWorkingDirectoryPath() + File.separator + "Job_Ended")).exists()) {
                        copySingleJob(getJobList().getJob(i));
                    }
                }
            }
        }
        else if (e.getType() == CbProjectEvent.JOB_REPLACED) {
            fireProjectChanged(e);
        }
    }

    /**
     * Returns true without copying or reading anything.
     */
    public boolean copyandReadStatusFile() {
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
    public void setCorrectedExternSaveDirectory(String correctedExternSaveDirectory) {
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
         * Stream wrapper whose available() reports 1 whatever the wrapped stream holds; other
         * calls pass through FilterInputStream.
         */
        class SingleAvailableInputStream extends FilterInputStream {

    	public SingleAvailableInputStream(InputStream istream) {
			super(istream);
		}
    	
		@Override
		public int available() {
			return 1;
		}

    }

    
   /**
    * Copies back one template job's results from its subdirectory of the remote and local roots
    * and checks each of its sub-jobs. It acts only when no copy is in progress and otherwise
    * returns true without copying. The job is cast to MultipleJob. Only an exception counts as
    * failure: it sets networkError, shows a dialog and yields false; copyingProgress is released
    * in every case.
    */
   public synchronized boolean copySingleJob(Job job) {
        boolean allOk = true;
        if (copyingProgress == -1) {
            copyingProgress = 1;
            try {
                String tempExternSaveDirectory = externSaveDirectory + "/" + job.getWorkingDirectory().getName();
                String tempSaveForLinux = saveDirForLinux;
                File tempLinuxFiles = new File(linuxFiles + "/" + job.getWorkingDirectory().getName());
                copyMultipleJobs(tempExternSaveDirectory, machine, tempSaveForLinux, tempLinuxFiles, allOk, job);
                job.setCopied(true);
                for (int i = 0; i < ((MultipleJob) job).getJobList().size(); i++) {
                    ((MultipleJob) job).getJobList().getJob(i).setCopied(true);
                    
                    checkSingleJob(((MultipleJob) job).getJobList().getJob(i), allOk);
                }
            } catch (Exception e) {
                allOk = false;
                setNetworkError(true);
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX.getString("MESS_ERROR_WHILE_DELETING_COPYING_FILE_EXT") + "\n" + e.getMessage());
            } finally {
                setCopyingProgress(-1);
            }
        }
        return allOk;
    }

     

    /**
     * Timer task that posts STATUS_CHANGED to fileChanged on each tick, so held-back scripts are
     * launched from the timer's daemon thread.
     */
    class Starter extends TimerTask {

		public Starter() {
		}

		@Override
		public void run() {
			fileChanged(new OutEvent(this, OutEvent.STATUS_CHANGED));

		}
	}

}
