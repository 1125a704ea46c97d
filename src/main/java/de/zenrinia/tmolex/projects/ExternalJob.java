/*
 * Runs a wrapped job on a remote machine through PuTTY's pssh and pscp, keeping the remote
 * directory paths, timers and chain flags in this wrapper while most accessors forward to the
 * wrapped job. startSingle first has saveStartJobFile write a Unix shell script named start-job.
 * On the first run it creates the remote directory and uploads the staging directory; on later
 * runs it re-uploads only start-job and, for some job types, control. RunHelper then launches the
 * script. setReadOutputThreads schedules the polling timers. fileChanged copies results back,
 * removes remote directories, unpacks and converts files, and reads control. It then either starts
 * the next executable of a chained run (two, three, four) or decides convergence and fires
 * JOB_FINISHED. killJob and killAndDeleteJob stop the timers and hand the kill to a KillHelper.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.util.CbTextEditor;
import de.zenrinia.cosmobasics.util.Dos2UnixHandler;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.Zip;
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

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;

/**
 * This class is the super class of calculations to be executed on an extern computer.
 * Important methods are startJob, startDouble, startSingle 
 */
public class ExternalJob extends Job implements ExternRunnable {
    /**
     * The machine the job runs on.
     */
    protected Machine 		machine;

    /**
     * The wrapped job.
     */
    protected Job 			job;
    /**
     * Directory where to place the output files on the external machine.
     */
    protected String 		externSaveDirectory;
    /**
     * Directory where to place the output files on the external machine. Blanks corrected.
     */
    protected String 		correctedExternSaveDirectory;
    /**
     * Path of the Linux files, with forward slashes.
     */
    protected String 		saveDirForLinux;

    /**
     * Directory where the Linux files are stored.
     */
    protected File 			linuxFiles;

    /**
     * Time between two readings in milliseconds.
     */
    protected long period;

    /**
     * if this is true, a network error occured
     */
    protected boolean networkError = false;

    private static final long serialVersionUID = 35L;

    /**
     * Remove all files except control etc. if the job is finished
     */
    protected transient boolean removeRestartFiles = false;
    /**
     * Remove all files except *.cosmo and *.ccf
     */
    protected transient boolean removeAllExceptCosmo = false;

    /**
     * Set to true if job killed and the scratch files are deleted.
     */
    protected transient boolean killedAndDeleted = false;

    /**
     * Transient like the flags above, so it is false again after deserialization; in this class
     * only its getter and setter touch it.
     */
    protected transient boolean onlyCopyForStatus = false;

    /**
     * Created lazily by killJob(boolean) and reused there, but killAndDeleteJob always replaces it
     * with a new instance.
     */
    protected transient KillHelper killHelper;

    /**
     * Class to run Turbomole and copy files back and forth.
     */
    protected transient RunHelper runHelper;

    /**
     * Constructor of an ExternalJob
     * @param j The job this ExternalJob wraps.
     */
    public ExternalJob(Job j) {
        // Nearly all state is read from and written to this wrapped job, so it must be non-null
        // before any forwarding accessor is called.
        job = j;

        // Copied once at construction, so later changes to the wrapped job's flags are not seen
        // here. firstRun decides in startSingle whether the remote directory is created and fully
        // uploaded. two marks a second executable that fileChanged must still start.
        firstRun = job.firstRun;
        two = job.two;
    }

    /**
     * Get the wrapped job. 
     * @return The job.
     */
    @Override
    public Job getJob() {
        return job;
    }

    /**
     * Delete the temporary files of the Job
     * from the file system 
     */
    @Override
	protected void deleteScratchFiles() {
        // Without a staging directory there is nothing to delete. listFiles returns null if
        // linuxFiles is not a readable directory, and that result goes to deleteScratchFilesArray
        // unchanged.
        if (linuxFiles != null) {
            File[] files = linuxFiles.listFiles();
            deleteScratchFilesArray(files);

        }
    }

    /**
    * Returns the control data for this job.
    * @return The control data.
    */
    @Override
    public ControlData getControlData() {
        // Control data, disc space, IDs, type, title and paths all live in the wrapped job, so
        // setting them through this wrapper changes the wrapped job directly.
        return job.getControlData();
    }

    /**
     * Gets the discSpace attribute of the Job object
     *
     * @return The discSpace value
     */
    @Override
    public double getDiscSpace() {
        return job.getDiscSpace();
    }

    /**
    * Gets the jobID attribute of the Job object
    *
    * @return The jobID value
    */
    @Override
    public int getJobID() {
        return job.getJobID();
    }

    /**
     * Gets the jobType attribute of the Job object
     *
     * @return The jobType value
     */
    @Override
    public JobType getJobType() {
        return job.getJobType();
    }

    /**
    * Returns the projectTitle.
    * @return String
    */
    @Override
    public String getProjectTitle() {
        return job.getProjectTitle();
    }

    /**
     * The working directory string.
     * @return The directory of the job.
     */
    @Override
    public String getWorkingDirectoryPath() {
        return job.getWorkingDirectoryPath();
    }

    /**
    * Returns the viewerPropertyList.
    * @return ViewerPropertyList
    */
    @Override
	public ViewerPropertyList getViewerPropertyList() {
        // Unlike most accessors here, this reads the field inherited by this object, not the
        // wrapped job's list; setViewerPropertyList below writes the same field.
        return super.getViewerPropertyList();
    }

    /**
     * The current working directory of the job.
     * @return The current working directory.
     */
    @Override
    public File getWorkingDirectory() {
    	// Builds the File lazily when the wrapped job has only a path. setWorkingDirectory
    	// forwards, so the new File is stored in the wrapped job and later calls skip this step.
    	if (job.getWorkingDirectory() == null && this.getWorkingDirectoryPath() != null)
    		this.setWorkingDirectory(new File(this.getWorkingDirectoryPath()));
        return job.getWorkingDirectory();
    }

    /**
     * Init thread for calculating new status and if the job was killed.
     * Should be called after an external Job was loaded.
     * @param readOutputThreads not used here.
     */
    @Override
	public void initAfterSave(boolean readOutputThreads) {
        // After loading, the listener list starts empty, so any listeners must be registered
        // again.
        projectListener = new ArrayList<>();
        // A job flagged to start is handed to the ProcessHandler. A job that has a start time but
        // no stop time, with no run, network or kill error and a reachable machine, is registered
        // as running and resumes polling.
        if (isStartRun()) {
            // Now start the job
            ProcessHandler.getInstance().startJob(this);
        } else if (startTime != 0 && stopTime == 0 && !isRunError() && !isNetworkError() && !isKilled() && !getMachine().isNoNetworkConnection()) {
            ProcessHandler.getInstance().addExternalRunningJob(this);
            // Both branches pass false, so a reloaded job restarts only the remote-status polling
            // timer, never the message.output writer thread.
            if (two) {
                setReadOutputThreads(false);
            } else {
                setReadOutputThreads(false);
            }

        }
    }

    /**
    * Indicates whether b-factor gradient is requested
    * @return boolean
    */
    @Override
    public boolean isBGradient() {
        return job.isBGradient();
    }

    /**
    * Returns the value of the temporarily field of the wrapped job.
    * @return <code>boolean</code>
    */
    @Override
    public boolean isTemporarily() {
        return job.isTemporarily();
    }

    /**
     * If this is true, TmoleX could not write the header for the calculation.
     * @return true if a write error occurred.
     */
    @Override
    public boolean isWriteError() {
        return job.isWriteError();
    }

    /**
     * The project of the job.
     * @return The project of the job.
     */
    @Override
    public MultipleJob getParentJob() {
        return job.getParentJob();
    }

    /**
     * Was the job restarted?
     * @return true if this job was restarted.
     */
    @Override
    public boolean isRestarted() {
        return job.isRestarted();
    }

    /**
     * Loads all Data needed for running the job.
     */
    @Override
    public void load() {
        job.load();
    }

    /**
    * Read the control data of the job.
    * @param fireEvents If false, the method is silent.
    */
    @Override
    public void readOwnControlData(boolean fireEvents) {
        job.readOwnControlData(fireEvents);
    }

    /**
     * Reset the wrapped job and this job.
     */
    @Override
    public void reset() {
        // The wrapped job is reset first, then the state this wrapper inherits.
        job.reset();
        super.reset();
    }

    /**
    * Sets the bGradient attribute of the Job object
    *
    * @param  bgradient1 The new bGradient value
    */
    @Override
    public void setBGradient(boolean bgradient1) {
        job.setBGradient(bgradient1);
    }

    /**
    * Sets the controlData attribute of the Job object
    *
    * @param  controldata1 The new controlData value
    */
    @Override
    public void setControlData(ControlData controldata1) {
        job.setControlData(controldata1);
    }

    /**
     * Set if the scratch files should be deleted when the job is finished.
     * @param deleteFiles1
     */
    @Override
    public void setDeleteFiles(boolean deleteFiles1) {
        job.setDeleteFiles(deleteFiles1);
    }

    /**
     * True if the scratch files should be deleted.
     * @return
     */
    @Override
    public boolean isDeleteFiles() {
        return job.isDeleteFiles();
    }

    /**
     * Sets the discSpace attribute of the Job object
     *
     * @param  discSpace2 The new discSpace value
     */
    @Override
    public void setDiscSpace(double discSpace2) {
        job.setDiscSpace(discSpace2);
    }

    /**
    * Sets isTemporarily field of the wrapped job.
    * @param temporarily1 The new value.
    */
    @Override
    public void setIsTemporarily(boolean temporarily1) {
        job.setIsTemporarily(temporarily1);
    }

    /**
     * Set a new JobID.
     * @param id The new Job ID.
     */
    @Override
    public void setJobID(int id) {
        job.setJobID(id);
    }

    /**
     * Reset the type of the job.
     * @param jobType1 The new type of the job.
     */
    @Override
    public void setJobType(JobType jobType1) {
        job.setJobType(jobType1);
    }

    /**
     * The stored parameter string is appended to the jobex command line that saveStartJobFile
     * writes.
     */
    @Override
    public void setParameter(String parameter1) {
        job.setParameter(parameter1);
    }
    
    @Override
    public String getParameter() {
    	return job.getParameter();
    }
    
    /**
     * Used by saveStartJobFile as the argument list of the NumForce command line.
     */
    @Override
    public String getNumforceParameter() {
    	return job.getNumforceParameter();
    }
    
    @Override
    public void setNumforceParameter(String parameter) {
    	job.setNumforceParameter(parameter);
    }

    /**
     * Set the projectTitle of this job.
     * @param text The name of the project.
     */
    @Override
    public void setProjectTitle(String text) {
        job.setProjectTitle(text);
    }

    /**
    * Set working directory path.
    * @param dir The working directory
    */
    @Override
    public void setWorkingDirectoryPath(String dir) {
        job.setWorkingDirectoryPath(dir);
    }

    /**
     * The project of this job.
     * @param parentJob1 The new project.
     */
    @Override
    public void setParentJob(MultipleJob parentJob1) {
        super.setParentJob(parentJob1);
    }

    /**
     * The number of the current run.
     * @param traloop1
     */
    @Override
    public void setTraloop(int traloop1) {
        job.setTraloop(traloop1);
    }

    /**
     * Set the viewerPropertyList.
     * @param viewerPropertyList1 The new list.
     */
    @Override
    public void setViewerPropertyList(ViewerPropertyList viewerPropertyList1) {
        super.setViewerPropertyList(viewerPropertyList1);
    }

    /**
     * Working directory of the job.
     * @param workingDirectory1 The new working directory.
     */
    @Override
    public void setWorkingDirectory(File workingDirectory1) {
        job.setWorkingDirectory(workingDirectory1);
    }

    /**
     * If true TmoleX could not write into the job directory.
     * @param writeError1 true if TmoleX could not write into the job directory.
     */
    @Override
    public void setWriteError(boolean writeError1) {
        job.setWriteError(writeError1);
    }

    /**
     * @return StringBuilder messages
     */
    @Override
    public StringBuilder getErrorMessages() {
        // Returns this object's own buffer. startSingle and fileChanged append its text to their
        // error dialogs after a PuTTY command exits with a nonzero value.
        return sbError;
    }

    /**
     * When true, the cleanup part of start-job keeps only names matching the *.cosmo or *.ccf
     * patterns instead of the longer keep list.
     */
    public void setRemoveAllExceptCosmo(boolean removeAllExceptCosmo1) {
        removeAllExceptCosmo = removeAllExceptCosmo1;
    }

    /**
     * When true, saveStartJobFile emits the remote cleanup block; saveStartJobFile also forces it
     * on for huge jobs.
     */
    public void setRemoveRestartFiles(boolean removeRestartFiles1) {
        removeRestartFiles = removeRestartFiles1;
    }

    /**
     * The string of the wrapped job.
     */
    @Override
    public String toString() {
        return job.toString();
    }

    /**
     * @return Returns the machine.
     */
    @Override
    public Machine getMachine() {
        return machine;
    }

    /**
     * @param machine1
     *            The machine to set.
     */
    @Override
    public void setMachine(Machine machine1) {
        machine = machine1;
    }

    /**
     * @return Returns the externSaveDirectory.
     */
    @Override
    public String getExternSaveDirectory() {
        return externSaveDirectory;
    }

    /**
     * @param externSaveDirectory1
     *            The externSaveDirectory to set.
     */
    @Override
    public void setExternSaveDirectory(String externSaveDirectory1) {
        externSaveDirectory = externSaveDirectory1;
    }

    /**
     * if this is true, a network error occured
     */
    @Override
    public boolean isNetworkError() {
        return networkError;
    }

    public void setNetworkError(boolean networkError1) {
        networkError = networkError1;
    }

    /**
     * @return Returns the period, one minute if not set.
     */
    @Override
    public long getPeriod() {
        // Zero means unset and yields 60 000 ms. For example, setPeriod(30000) makes the reader
        // poll every 30 s.
        if (period != 0)
            return period;
        else {
            return 60 * 1000;
        }
    }

    /**
     * @param period1
     *            The period to set.
     */
    public void setPeriod(long period1) {
        period = period1;
    }

    /**
     * Always returns true in this class.
     */
    public boolean copyandReadStatusFile() {
        return true;
    }

    /**
     * @return the onlyCopyForStatus flag.
     */
    public boolean isOnlyCopyForStatus() {
        return onlyCopyForStatus;
    }

    /**
     * @param onlyCopyForStatus1 The new onlyCopyForStatus to set.
     */
    public void setOnlyCopyForStatus(boolean onlyCopyForStatus1) {
        onlyCopyForStatus = onlyCopyForStatus1;
    }

    /**
     * If the job was killed and the scratch files were deleted.
     * @param killedAndDeleted1 The killedAndDeleted to set.
     */
    public void setKilledAndDeleted(boolean killedAndDeleted1) {
        killedAndDeleted = killedAndDeleted1;
    }

    /**
     * If the job was killed and the scratch files were deleted.
     * @return killedAndDeleted True if the job was killed and the scratch files were deleted.
     */
    public boolean isKilledAndDeleted() {
        return killedAndDeleted;
    }

    /**
     * Local staging directory: files with Unix line endings are copied into it before upload, and
     * the results are copied back into it by fileChanged.
     */
    public File getLinuxFiles() {
        return linuxFiles;
    }

    @Override
    public void setLinuxFiles(File file) {
        linuxFiles = file;
    }

    /**
     * @return Returns the correctedExternSaveDirectory.
     */
    @Override
    public String getCorrectedExternSaveDirectory() {
        return correctedExternSaveDirectory;
    }

    /**
     * @param correctedExternSaveDirectory1
     *            The correctedExternSaveDirectory to set.
     */
    @Override
    public void setCorrectedExternSaveDirectory(String correctedExternSaveDirectory1) {
        correctedExternSaveDirectory = correctedExternSaveDirectory1;
    }

    /**
     * Shows messages, so the inherited finish path in fileChanged also runs after the kill.
     */
    @Override
    public void killJob() {
        killJob(true);
    }

    /**
     * Send a kill command if the job is still running and delete the scratch directory.
     * @param showMessages whether messages are shown
     * @return the result of the kill helper
     */
    @Override
    public boolean killAndDeleteJob(boolean showMessages) {
        // Sets the flag and stops both polling timers before the kill, so no read task fires
        // against a directory that is about to be deleted.
        killedAndDeleted = true;

        if (killedAndDeleted) {
            if (timerthread1 != null) {
                timerthread1.cancel();
                timerthread1.purge();
                timerthread1 = null;
            }
            if (timerthread != null) {
                timerthread.cancel();
                timerthread.purge();
                timerthread = null;
            }
        }

        // A fresh helper is used for every kill-and-delete, replacing any helper stored by an
        // earlier killJob.
        killHelper = new KillHelper();
        return killHelper.killAndDeleteJob(showMessages, this);
    }

    /**
     * Send a kill command if the job is still running.
     * @param showMessages whether messages are shown
     * @return the result of the kill helper
     */
    @Override
    public boolean killJob(boolean showMessages) {
        // cancel stops future executions and purge drops the canceled tasks. Nulling the fields
        // lets later checks see that polling is off.
        if (timerthread1 != null) {
            timerthread1.cancel();
            timerthread1.purge();
            timerthread1 = null;
        }
        if (timerthread != null) {
            timerthread.cancel();
            timerthread.purge();
            timerthread = null;
        }

        // Clearing the chain flags keeps fileChanged from starting the next executable of a
        // multi-step run after a kill.
        if (two) {
            two = false;
        }
        if (three) {
            three = false;
        }
        if (four) {
            four = false;
        }

        // Reuses the helper of an earlier kill if one exists.
        if (killHelper == null)
            killHelper = new KillHelper();
        boolean ok = killHelper.killJob(showMessages, this);
        
        // With messages on, the normal finish path runs at once, copying files back and firing the
        // finish or kill event; without messages the caller must do that.
        if (showMessages)
           	fileChanged(new OutEvent(this, OutEvent.OUT_CHANGED));

        return ok;
    }

    /**
    *  Start the the job for this project.
     * @throws Exception
    */
    @Override
     public synchronized boolean startJob()
        throws Exception {
        // Only adds synchronization around the inherited start logic, which in turn calls
        // startSingle or startDouble.
        return super.startJob();
    }

    /**
     * Start a calculation with only one executable. 
     * This method is called by startJob
     * @param executable The name of the executable, e.g. ridft.
     */
     @Override
	public void startSingle(String executable) {
        // For orbital-plot and DOS jobs, the previous step's output name is kept in strEnergyOut
        // before strOut is overwritten near the end of this method.
        if ((this.jobType.getMethod() == JobType.PROPERTY_PLOT_ORBITALS
                || jobType.getMethod() == JobType.PROPERTY_DOS) && strOut != null) {
            strEnergyOut = strOut;
        }
        // The script is written into the local working directory first; if that fails the user
        // sees the message and nothing is started.
        try {
            saveStartJobFile(executable);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), e.getMessage());
            return;
        }
        // An existing RunHelper is kept but given the current machine, so a changed machine
        // assignment takes effect on restart.
        if (runHelper == null)
            runHelper = new RunHelper(this, getMachine());
        else
            runHelper.setMachine(machine);
        String correctedExternParentSaveDirectory = "";

        // Removes a local Job_Ended left by an earlier step. fileChanged skips the whole copy-back
        // when that file exists locally.
        if (new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
            new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").delete();
        }
        // Example: working path /scratch, project "My Proj" and job directory "job 1" give
        // /scratch/My_Proj/job_1. Without blanks both branches build the same path.
        if (firstRun) {
            /*
             * The directory on the external computer is <machine>.getWorkingPath() + /project/job,
             * where blanks in the project and job names are replaced with underscores.
             */
            if (getProjectTitle().contains(" ") || getWorkingDirectory().getName().indexOf(" ") != -1) {
                externSaveDirectory = machine.getWorkingPath() + "/" + getProjectTitle().replaceAll(" ", "_") + "/" + getWorkingDirectory().getName().replaceAll(" ", "_") ;
            } else {
                externSaveDirectory = machine.getWorkingPath() + "/" + getProjectTitle() + "/" + getWorkingDirectory().getName();
            }

            // The corrected form is the one used inside the remote shell commands later in this
            // method and in fileChanged.
            correctedExternSaveDirectory = RunHelper.getCorrectedExternalDirectory(externSaveDirectory);

            // Returns the staging directory path with forward slashes. That path is uploaded below
            // and is the destination of the copy-back in fileChanged.
            saveDirForLinux = runHelper.createLinuxFiles(this, ErrorInformationFrame.getMainAppWindow());
        } else {
            // On later runs, only when the local separator is not '/' is the new start-job copied
            // into the staging directory; on '/' systems nothing is copied here.
            try {
                if (!System.getProperty("file.separator").equals("/")) {
                    JHelper.copyFile(new File(getWorkingDirectory() + File.separator + "start-job"), new File(
                            linuxFiles + File.separator + "start-job"));
                    // For ISOCAVITY runs and the write_plv step of an orbital plot, control is
                    // also rewritten into the staging directory with Unix line endings.
                    if (this.getJobType().getMethod() == JobType.ISOCAVITY
                            || (this.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS && executable
                                    .equals("write_plv"))) {
                        Dos2UnixHandler.writeUnixFile(new File(getWorkingDirectory() + File.separator + "control"),
                                new File(linuxFiles + File.separator + "control"));
                    }
                }
            } catch (IOException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX
                        .getString("MESS_CANNOT_COPY_START_JOB_FILE"));
                return;
            }
        }
        // NumForce frequency jobs get the multi-job kill template; all others get the plain one. A
        // copy failure is logged and shown but does not stop the start.
        try {
            if (this.getJobType().getMethod() == JobType.FREQ_NUMERICALLY && executable.equals("NumForce")) {
                JHelper.copyFile(new File(TmoleXRessources.getTemplatePath() + File.separator
                        + "kill-multi-template-job"), new File(linuxFiles + File.separator + "kill-job"));                
            } else {
                JHelper.copyFile(new File(TmoleXRessources.getTemplatePath() + File.separator + "kill-job"), new File(
                        linuxFiles + File.separator + "kill-job"));
            }
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX
                    .getString("MESS_ERROR_WHILE_COPYING_KILL_JOB"));
        }

        // Computed on every run but used only by the first-run upload below.
        correctedExternParentSaveDirectory = RunHelper.getCorrectedExternalDirectory(RunHelper.getExternParentSaveDirectory(this, machine));

        if (firstRun) {

            // The first run creates the remote project directory, then uploads the whole staging
            // directory. Either failure ends the method without starting the script.
            if (!runHelper.createExternalProjectDirectory())
                return;

            if (!runHelper.copyDirectoryToRemoteMachine(saveDirForLinux, externSaveDirectory,
                    correctedExternParentSaveDirectory))
                return;
        } else {
            // Remove the file Job_Ended on the remote machine
            String execStringDel;
            // Example on a '/' system: "<putty path>/pssh <login> /bin/sh -c 'rm -rf
            // <dir>/Job_Ended'". Otherwise the remote command is additionally wrapped in double
            // quotes.
            if (System.getProperty("file.separator").equals("/")) {
                execStringDel = TmoleXRessources.getPuttyPath() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh() + " /bin/sh -c 'rm -rf " + correctedExternSaveDirectory
                        + "/Job_Ended'";
            } else {
                execStringDel = TmoleXRessources.getPuttyPath() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'rm -rf " + correctedExternSaveDirectory
                        + "/Job_Ended'\"";
            }
            // A nonzero exit only produces a dialog and the start goes on. An exception marks
            // network and run errors, fires JOB_FINISHED and aborts.
            try {
                Process pDelDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execStringDel));
                setProcessReader(pDelDir, false);
                pDelDir.waitFor();
                if (pDelDir.exitValue() != 0) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX
                            .getString("MESS_TRY_TO_DEL_JOB_END")
                            + sbError.toString());
                }
            } catch (CbJob.PuttyException | HeadlessException | IOException | InterruptedException e) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX
                        .getString("MESS_TRY_TO_DEL_JOB_END")
                        + e.getMessage());
                networkError = true;
                runError = true;

                fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);

                return;
            }
            // Uploads only the new start-job over the copy in the existing remote directory. If
            // the local separator is not '/', the local path is quoted.
            String execString;
            // The first parameter is the start-job file, the second the
            // destination of the file on the remote machine
            if (System.getProperty("file.separator").equals("/")) {
                execString = TmoleXRessources.getPuttyPath() + File.separator
                        + "pscp " + machine.getPasswordAndParameterscp() + " " + saveDirForLinux
                        + "/start-job " + machine.getLoginString() + ":" + correctedExternSaveDirectory
                        + "/start-job";
            } else {
                execString = TmoleXRessources.getPuttyPath() + File.separator
                        + "pscp " + machine.getPasswordAndParameterscp() + " \"" + saveDirForLinux
                        + "/start-job\" " + machine.getLoginString() + ":" + correctedExternSaveDirectory
                        + "/start-job";
            }
            try {
                Process pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
                pcpDir.waitFor();
                setProcessReader(pcpDir, true);
                if (pcpDir.exitValue() != 0) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX.getString(
                            "MESS_TRY_TO_COPY_START_JOB_FILE_TO_MACHINE") + sbError.toString());
                }
            } catch (CbJob.PuttyException | HeadlessException | IOException | InterruptedException e) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX.getString(
                        "MESS_TRY_TO_COPY_START_JOB_FILE_TO_MACHINE")
                        + e.getMessage());
                fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);

                return;
            }
            // True for ISOCAVITY, or for the last DOS step: exe3 set with three already cleared,
            // or no exe3 but exe2 set with two cleared, or neither set. Example: exe2 set, exe3
            // null, two false gives true, so control is uploaded again.
            if (this.getJobType().getMethod() == JobType.ISOCAVITY
                    || (this.getJobType().getMethod() == JobType.PROPERTY_DOS 
                    		&& (this.getExe3() != null && !three || this.getExe3() == null && this.getExe2() !=null && !two
                    		|| this.getExe2() == null && this.getExe3() == null))) {
                if (System.getProperty("file.separator").equals("/")) {
                    execString = TmoleXRessources.getPuttyPath() + File.separator + "pscp "
                            + machine.getPasswordAndParameterscp() + " " + saveDirForLinux + "/control "
                            + machine.getLoginString() + ":" + externSaveDirectory + "/control";
                } else {
                    execString = TmoleXRessources.getPuttyPath() + File.separator + "pscp "
                            + machine.getPasswordAndParameterscp() + " \"" + saveDirForLinux + "/control\" "
                            + machine.getLoginString() + ":" + externSaveDirectory + "/control";
                }
                try {
                    Process pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
                    pcpDir.waitFor();
                    setProcessReader(pcpDir, true);
                    if (pcpDir.exitValue() != 0) {
                        JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX
                                .getString("MESS_TRY_TO_COPY_START_JOB_FILE_TO_MACHINE")
                                + sbError.toString());
                    }
                } catch (CbJob.PuttyException | HeadlessException | IOException | InterruptedException e) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.resBTmoleX
                            .getString("MESS_TRY_TO_COPY_START_JOB_FILE_TO_MACHINE")
                            + e.getMessage());
                    fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);

                    return;
                }
            }
        }
        // Geometry jobs report through job.last; others through <executable>.out, e.g. ridft gives
        // ridft.out. Both objects get the name so convergence checks read the same file.
        if (getJobType().isGeo()) {
            strOut = "job.last";
            job.strOut = "job.last";
        } else {
            strOut = executable + ".out";
            job.strOut = executable + ".out";
        }

        // Launches the uploaded script remotely; this method returns without waiting for the
        // calculation.
        runHelper.startExternalScript(ErrorInformationFrame.getMainAppWindow());
    }

    /**
     * Finish handler. It runs when output events arrive and after killJob(true). It either chains
     * the next executable or closes the job.
     */
    @Override
    public void fileChanged(OutEvent oe) {
        // Stays true unless a further executable is launched below. Only then is the job finished
        // and JOB_FINISHED fired.
        boolean ready = true;
        // Both timers are canceled but the fields are not nulled here, unlike in killJob.
        if (timerthread1 != null) {
            timerthread1.cancel();
            timerthread1.purge();
        }
        if (timerthread != null) {
            timerthread.cancel();
            timerthread.purge();
        }

        // exitValue throws IllegalThreadStateException while the process still runs; such a
        // process is destroyed so it cannot outlive the finished job.
        if (process != null) {
            try {
                // Throws IllegalThreadStateException if the process is still running
                process.exitValue();
            } catch (IllegalThreadStateException e) {
                process.destroy();
            }
        }
        boolean allOk = true;

        // The remote path is recomputed on each call. The corrected path and staging path are
        // derived only if still null, e.g. for a wrapper that never ran the first-run branch of
        // startSingle.
        externSaveDirectory = RunHelper.getExternSaveDirectory(this, machine);
        if (correctedExternSaveDirectory == null) {
            correctedExternSaveDirectory = RunHelper.getCorrectedExternalDirectory(externSaveDirectory);
        }
        if (saveDirForLinux == null) {
            // Backslashes become slashes, e.g. C:\jobs\a becomes C:/jobs/a, the same form
            // startSingle passes to pscp.
            if (System.getProperty("file.separator").equals("/")) {
                saveDirForLinux = getLinuxFiles().getPath();
            } else {
                saveDirForLinux = getLinuxFiles().getPath().replace('\\', '/');
            }
        }
        // Check if the file Job_Ended exists locally
        if (!new File(getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {

            // Now write back the required files
            String execStringDel;
            String execString;
            String execStringDel2;
            // If Job_Ended already exists locally, everything down to the unzip is skipped.
            // Otherwise three commands are built: one removes MPI-TEMPDIR* remotely, one copies
            // the remote directory's contents back recursively, and one removes the whole remote
            // directory.
            if (System.getProperty("file.separator").equals("/")) {
                execStringDel = TmoleXRessources.getPuttyPath() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh() + " /bin/sh -c 'rm -rf " + correctedExternSaveDirectory
                        + "/MPI-TEMPDIR*'";
                execString = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
                        + machine.getLoginWithPasswordscp() + ":" + correctedExternSaveDirectory + "/*  " + saveDirForLinux
                        + "/";
                execStringDel2 = TmoleXRessources.getPuttyPath() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh() + " /bin/sh -c 'rm -rf " + correctedExternSaveDirectory + "'";
            } else {
                execStringDel = TmoleXRessources.getPuttyPath() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'rm -rf " + correctedExternSaveDirectory
                        + "/MPI-TEMPDIR*'\"";

                execString = TmoleXRessources.getPuttyPath() + File.separator + "pscp -r "
                        + machine.getLoginWithPasswordscp() + ":" + correctedExternSaveDirectory + "/*  \"" + saveDirForLinux
                        + "/\"";
                execStringDel2 = TmoleXRessources.getPuttyPath() + File.separator + "pssh "
                        + machine.getLoginWithPasswordssh() + " \"/bin/sh -c 'rm -rf " + correctedExternSaveDirectory + "'\"";

            }
            // Be careful not to delete a directory with
            // a running TM5 job
            try {
              try {
            	// MPI temporary directories are removed only for runs with more than one CPU, and
            	// only if the job is geometric or no further step is pending. A failure here shows
            	// a dialog and the copy-back still runs.
            	if (getNoOfCPU() > 1
            			&& (this.getJobType().isGeo() 
   					 		|| (!two && !three && !four)))
                {
                    Process pDelDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execStringDel));
                    setProcessReader(pDelDir, false);
                    pDelDir.waitFor();
                    if (pDelDir.exitValue() != 0) {
                        JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.getResBString(
                                "MESS_TRY_TO_DEL_SCR_DIR")
                                + "\n" + machine.getIdentification() + "\n" + sbError.toString());
                    }
                }
            } catch (HeadlessException | IOException | CbJob.PuttyException | InterruptedException e) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.getResBString(
                "MESS_TRY_TO_DEL_SCR_DIR")
                + "\n" + machine.getIdentification() + "\n" + sbError.toString());
            }
                // In kill-and-delete mode nothing is copied back. A nonzero copy exit sets the
                // network error and clears allOk, which later leads to JOB_KILLED instead of the
                // finish path.
                if (!isKillAndDelete()) {
                	// Copy the files back from the remote machine
	                    Process pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
	                    setProcessReader(pcpDir, false);
	                    pcpDir.waitFor();
	                if (pcpDir.exitValue() != 0) {
	                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX
	                            .getResBString("MESS_ERROR_ON_COPY_BACK")
	                            + "\n" + sbError.toString() + "\n" + TmoleX.getResBString("MESS_PLEASE_COPY_FILE_FROM_MACHINE")
	                            + machine.getIdentification() + "\n" + TmoleX.getResBString("MESS_WITH_LOGIN")
	                            + machine.getLoginString() + "\n" + TmoleX.getResBString("MESS_IN_DIR")
	                            + externSaveDirectory + "\n" + TmoleX.getResBString("MESS_MANUALLY") + ".");
	                    setNetworkError(true);
	                    allOk = false;
	                }
                }
                // Be careful not to delete a directory with
                // a running TM5 job
                if (this.getJobType().isGeo()
           			 || (!two && !three && !four)) {
                    // Same guard as the MPI cleanup: the remote directory is removed only when no
                    // later step of a chained run still needs it. Failure clears allOk.
                    Process pDelDir2 = Runtime.getRuntime().exec(Machine.getPuttyCommand(execStringDel2));
                    setProcessReader(pDelDir2, false);

                    pDelDir2.waitFor();
                    if (pDelDir2.exitValue() != 0) {
                        JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX
                                .getResBString("MESS_ERROR_WHILE_DELETING_FILE_EXT")
                                + "\n" + sbError.toString() + "\n" + TmoleX.getResBString("MESS_PLEASE_DELETE_FILE_FROM_MACHINE")
                                + machine.getIdentification() + "\n" + TmoleX.getResBString("MESS_WITH_LOGIN")
                                + machine.getLoginString() + "\n" + TmoleX.getResBString("MESS_IN_DIR")
                                + externSaveDirectory + "\n" + TmoleX.getResBString("MESS_MANUALLY") + ".");
                        allOk = false;
                    }
                }

            } catch (CbJob.PuttyException | HeadlessException | IOException | InterruptedException e) {
                // Any exception while running the copy or the deletes counts as a network error
                // and sends the job to the kill path below.
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX
                        .getResBString("MESS_ERROR_WHILE_DELETING_FILE_EXT")
                        + "\n" + e.getMessage() + "\n"
                        + TmoleX.getResBString("MESS_PLEASE_COPY_DELETE_FILE_FROM_MACHINE")
                        + machine.getIdentification() + "\n" + TmoleX.getResBString("MESS_WITH_LOGIN")
                        + machine.getLoginString() + "\n" + TmoleX.getResBString("MESS_IN_DIR")
                        + externSaveDirectory + "\n" + TmoleX.getResBString("MESS_MANUALLY") + ".");
                setNetworkError(true);
                allOk = false;
            }
            if (deleteFiles)
                deleteScratchFiles();
            if (allOk && !isKillAndDelete())
            {
	                // The script compressed every file remotely, so the copied-back .gz files are
	                // unpacked in the staging directory. When the local separator is not '/', they
	                // are then written with DOS line endings into the working directory.
	                Zip zip = new Zip();
	                // Now unzip the output of TM5
	                zip.unzip(linuxFiles);
	                zip = null;
	                // Now convert all files to dos format
	                if (!System.getProperty("file.separator").equals("/")) {
	                    try {
	                        Dos2UnixHandler.writeDos(linuxFiles, getWorkingDirectory());
	                    } catch (Exception e) {
	                        JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), TmoleX.getResBString("MESS_ERROR_WHILE_CONVERTING_FILE"));
	                    }
	                }
            }
        }

        // Read in the control file
        if (allOk) {
            // Parse errors are ignored, so a missing or unreadable control file leaves the
            // existing or empty ControlData in place.
            if (getControlData() == null) {
                setControlData(new ControlData());
            }
            try {
                getControlData().readControl(new File(getWorkingDirectory() + File.separator + "control"), true, true);
            } catch (Exception e) {
            }

            // only for SP jobs or single run jobs
            if (!getJobType().isGeo() && !killed) {
                    // Each chain flag is cleared before its step starts, so the next call moves
                    // on. Example: two and three set; the first call runs startDouble, the next
                    // runs exe3 and, if exe4 exists, sets four for a third call.
                    setMosConverged(checkSPConvergence());
                if (two) {
                    ready = false;
                    two = false;
                    startDouble(getExe(), getExe2());
                } else if (three) {
                    ready = false;
                    three = false;
                    startSingle(getExe3());
                    if (exe4 != null) {
                        four = true;
                    }
                } else if (four) {
                    ready = false;
                    four = false;
                    startSingle(getExe4());
                }
            } else {
                // Geometry jobs other than WOELFLING also get their MO convergence recorded.
                if (getJobType().getMethod() != JobType.WOELFLING) {
                    setMosConverged(checkSPConvergence());
                }
            }
            // Finish the job if no further executable has been started
            if (ready) {
                // A job renamed for the run is renamed back; a nonzero return only produces a
                // dialog.
                if (this.getOriginalWorkingDirectory() != null
                        && renameJobDirectory(this.getOriginalWorkingDirectory().getName()) != 0) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics
                            .getString("MESS_CANNOT_RENAME_JOB_TO_ORIGINAL_NAME"));
                }
                // Geometry, WOELFLING and Fukui results are judged by marker files. Single-point
                // results are judged by scanning the output, and start-job.out is checked for an
                // abnormal end only if that scan found convergence.
                if (getJobType().isGeo()) {
                    if (getJobType().getMethod() == JobType.WOELFLING) {
                        checkWoelflingConverged();
                    } else {
                        checkGeoJobConverged();
                    }
                } else {
                    if (getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
                        checkFukuiConverged();
                    } else {

                        checkSPConverged();
                        if (getConverged()) {
                            checkSPError();
                        }
                    }
                }
                // A nonzero stopTime keeps initAfterSave from resuming polling for this job after
                // a reload.
                stopTime = System.currentTimeMillis();
                if (this.getJobType().isWriteGasphaseGeometry()) {
                    super.writeGasphaseGeometry();
                }
                fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);

                // Coordinates are updated after JOB_FINISHED has been fired.
                getControlData().getMolecule().coordsAfterRun(this);

                // When the local separator is not '/' and scratch deletion is requested, the whole
                // staging directory is removed; errors are only logged.
                if (!System.getProperty("file.separator").equals("/") && isDeleteFiles() && linuxFiles != null)
                {
                    try {
                        JHelper.deleteDirRecursive(linuxFiles, false);
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, "While deleting linuxFiles: " + e.getMessage(), e);
                    }
                }
            }
        } else {
            // Setting stopTime equal to startTime marks the job as ended, so with a nonzero start
            // time it is not resumed after reload; listeners get JOB_KILLED.
            stopTime = startTime;
            fireProjectEvent(this, CbProjectEvent.JOB_KILLED);

        }
    }

    /**
     * Here we make the Unix start file.
     * @param executable The name of the programm to run, e.g. jobex.
     */
    @Override
    public void saveStartJobFile(String executable) throws IOException {
        // Huge jobs always get the remote cleanup block, whatever the caller set.
        if (isHuge()) {
            removeRestartFiles = true;
        }
        StringBuilder buf = new StringBuilder();
        // A literal "\n" is used instead of the local line separator because the script is run by
        // a remote /bin/sh.
        String line = "\n";
        buf.append("#!/bin/sh" + line);
        // Queue machines get their submission header, built from the project (parent) directory
        // name and the job directory name.
        if (machine.isQueue()) 
        {
        	buf.append(machine.getQueueContentbefor(true, this.getWorkingDirectory().getParentFile().getName(), getWorkingDirectory().getName()));
        }
        
        buf.append(line);
        // Marker lifecycle: Job_Ended is removed and Job_Started created now, and the reverse
        // happens at the end of the script.
        buf.append("rm -f Job_Ended").append(line);
        buf.append("touch Job_Started").append(line);
        buf.append("rm -f start-job.gz").append(line);
        buf.append("rm -f start-job.out.gz").append(line);
        // Same final-DOS-step condition as in startSingle, where an uncompressed control is
        // uploaded. Removing control.gz keeps the gunzip below from overwriting it with the old
        // compressed copy.
        if (this.getJobType().getMethod() == JobType.PROPERTY_DOS 
                && (getExe3() != null && !three || getExe3() == null && getExe2() !=null && !two
                || getExe2() == null && getExe3() == null)) {        	
            buf.append("rm -f control.gz").append(line);
        }
        // Unpacks the files that the previous run's final gzip compressed.
        buf.append("gunzip -q -f *.gz").append(line);
        buf.append("export TURBODIR=" + this.machine.getTurbodir()).append(line);
        buf.append("export PATH=$TURBODIR/scripts:$PATH" + line);
        if (this.getJobType().getMethod() == JobType.WOELFLING) {
            buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
        }
        buf.append("export PERL_BADLANG=0").append(line);

        // Tries an unlimited stack first, then 1048576, and prints a warning with the current
        // limit if both fail.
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
        
        // Example: 4 CPUs without a queue gives PARA_ARCH=SMP and PARNODES=4. With a queue,
        // PARA_ARCH=MPI and PARNODES are written only if the machine's auto flags allow it.
        if (this.getNoOfCPU() > 1 && machine.isQueue()) 
        {
        	if (machine.isAddParaArchAuto())
        		buf.append("export PARA_ARCH=MPI").append(line);
        	if (machine.isAddParnodesAuto())
        		buf.append("export PARNODES=" + this.getNoOfCPU()).append(line);
        }
        else if (this.getNoOfCPU() > 1) 
        {
            buf.append("export PARA_ARCH=SMP").append(line);
            buf.append("export PARNODES=" + this.getNoOfCPU()).append(line);
        }

        // Added after PARA_ARCH has been exported, so the sysname call sees the parallel setting.
        buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);        
        // With a version of 7.2 or lower (e.g. "7.1") or no version known, a parallel run with
        // active cosmo and cosmo_isorad fields gets PARA_ARCH unset and the binary path prepended
        // again.
        if (this.getNoOfCPU() > 1
        		&& (machine.getTurbomoleVersion() == null || 
        			machine.getTurbomoleVersion() != null && JHelper.getDoubleFromString(machine.getTurbomoleVersion()) <= 7.2)
        			&& getControlData().getControlField("cosmo") != null 
        			&& getControlData().getControlField("cosmo").isActive()
        			&& getControlData().getControlField("cosmo_isorad").isActive())
        {
            buf.append("unset PARA_ARCH").append(line);
            buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);        	
        }

        // jobex gets the stored parameters, NumForce its own parameters with output redirected to
        // NumForce.out, and Fukui its generated parameters with output in fukui.out. Any other
        // executable writes <executable>.out unless a plot or DOS case below applies.
        if ("jobex".equals(executable)) {
            buf.append(executable + " " + this.getParameter() ).append(line);
        } else if ("NumForce".equals(executable)) {
            buf.append(executable + " " + this.getNumforceParameter() + " >" + executable + ".out").append(line);
        } else if ("woelfling-job".equals(executable)) {
            buf.append(executable + " >" + executable + ".out" + line);
        } else if ("Fukui".equals(executable)) {
            buf.append(executable + " " + this.getJobType().createParamsForFukui() + " >fukui.out" + line);
        } else {
            // write_plv for orbital plots first runs holumo_plot with the selected HOMO and LUMO.
            // CC2, ADC2 and MP2 levels add -fanal to the -proper call.
            if (this.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS && executable.equals("write_plv")) {
                if (jobType.getLevel() != JobType.CC2
                        && jobType.getLevel() != JobType.ADC2
                        && jobType.getLevel() != JobType.MP2) {
                    buf.append("holumo_plot " + 
                            this.getJobType().getSelectedOrbitalHomo() + " " + 
                            this.getJobType().getSelectedOrbitalLumo() + 
                            " >holumo_plot.out").append(line);
                    buf.append(executable + " -proper >" + executable + "-proper.out").append(line);

                } else {
                    buf.append("holumo_plot " + 
                            this.getJobType().getSelectedOrbitalHomo() + " " + 
                            this.getJobType().getSelectedOrbitalLumo() + 
                            " >holumo_plot.out").append(line);
                    buf.append(executable + " -proper -fanal >" + executable + "-proper.out" + line);
                }
            } else if (this.getJobType().getMethod() == JobType.PROPERTY_DOS
                    && (getExe3() != null && !three
                           || getExe3() == null && getExe2() !=null && !two
                           || getExe2() == null && getExe3() == null)) {
                if (this.getJobType().getLevel() != JobType.DFT_PERIODIC) {
                    
                }
                // The final DOS step runs holumo_plot dos with the energy window, then the
                // executable with -proper, or without it for CC2, ADC2 and MP2.
                buf.append("holumo_plot dos " + this.getJobType().getDos_emin() + " " + this.getJobType().getDos_emax()
                        + " >holumo_plot.out" + line);
                if (jobType.getLevel() != JobType.CC2
                        && jobType.getLevel() != JobType.ADC2
                        && jobType.getLevel() != JobType.MP2) {

                    buf.append(executable + " -proper >" + executable + "-proper.out").append(line);
                } else {
                    buf.append(executable + " >" + executable + "-proper.out").append(line);
                }

            } else {
                buf.append(executable + " >" + executable + ".out").append(line);
            }
        }

        // The cleanup block is emitted for restart-file removal or scratch deletion. WOELFLING
        // jobs also clean and compress each rechnung-* subdirectory before cleaning the job
        // directory itself.
        if (removeRestartFiles || this.isDeleteFiles())
        {
        	if (this.getJobType().getMethod() == JobType.WOELFLING)
        	{
                buf.append("for j in rechnung-*").append(line);
                buf.append("do").append(line);
        		buf.append("cd $j").append(line);
                if (removeRestartFiles || this.deleteFiles)
                {
                    // Deletion is refused when the working directory equals $HOME and runs only
                    // where a control file exists, i.e. inside a job directory.
                    buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
                    buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").append(line);
                    buf.append("else").append(line);
                    buf.append(" if [ -e control ]; then").append(line);

                    // The directory listing is filtered with grep -E -v. Names matched by the keep
                    // pattern survive and every other listed name is deleted.
                    buf.append("ls * > tmp1").append(line);
                    if (removeAllExceptCosmo) {
                    	buf.append("for i in `grep -E -v \"*.cosmo|*.ccf\" tmp1`").append(line);
                    }
                    else {
                    	buf.append("for i in `grep -E -v \"")
                    	.append("control|basis|coord|GEO|WOELFLING|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta")
                    	.append("|vib*|dipgrad|hessian|job|energy|gradient|gradlatt|*.out|")
                    	.append("cosmo_transfer*|spectrum|shielding|Job_Started|start-job|*.cosmo|")
                    	.append("*.cos|*.ccf|")
                    	.append("converged|master|SP_Job_End|*.cao|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*|*.dtx|path-*|path.xyz")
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
                buf.append("gzip -f *").append(line);
                buf.append("cd -").append(line);
                buf.append("done").append(line);
        	}
        	
            // Same home-directory and control-file guard as above, applied to the job directory
            // itself.
            buf.append("if [ \"$PWD\" = \"$HOME\" ]; then").append(line);
            buf.append("echo \"I'm sorry, Dave. I'm afraid I can't do that. (not in this directory)\"").append(line);
            buf.append("else").append(line);
            buf.append(" if [ -e control ]; then").append(line);
        	
            buf.append("ls * > tmp1").append(line);
            // In cosmo-only mode only the *.cosmo and *.ccf patterns are kept; otherwise the long
            // keep list preserves inputs, results and plot files.
            if (removeAllExceptCosmo) {
            	buf.append("for i in `grep -E -v \"*.cosmo|*.ccf\" tmp1`").append(line);
            }
            else {
            	buf.append("for i in `grep -E -v \"")
            	.append("control|basis|coord|GEO|WOELFLING|mos|dos|dos_alpha|dos_beta|dos_a-b|dos_a+b|alpha|beta")
            	.append("|vib*|dipgrad|hessian|job|energy|gradient|gradlatt|*.out|")
            	.append("cosmo_transfer*|spectrum|shielding|Job_Started|start-job|*.cosmo|")
            	.append("*.cos|*.ccf|")
            	.append("converged|master|SP_Job_End|*.cao|RIPER.*|EIGS|*.plt|*.cub|master|*.plv|bands.xyz|umunu|spinor.|SpinAna*|*.dtx|path-*|path.xyz")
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
        
        // Everything is compressed for transfer; fileChanged unpacks it after copying it back.
        buf.append("gzip -f *").append(line);
        // gzip -f * has just run, so Job_Started normally exists only as Job_Started.gz by now,
        // which the next line removes.
        buf.append("rm -f Job_Started").append(line);
        // just in case it still exists
        buf.append("rm -f Job_Started.gz").append(line);
        // Queue machines get their trailer after the cleanup and before the final marker.
        if (machine.isQueue()) 
        {
        	buf.append(machine.getQueueContentafter(true, this.getWorkingDirectory().getParentFile().getName(), getWorkingDirectory().getName()));
        }
        
        buf.append(line);
        // Created after gzip, so Job_Ended stays uncompressed as the last sign that the script has
        // finished.
        buf.append("touch Job_Ended").append(line);
        // Written into the local working directory. startSingle copies or uploads it from there
        // depending on the run.
        FileWriter bw = new FileWriter(new File(this.getWorkingDirectory().getPath() + File.separator + "start-job"));
        bw.write(buf.toString());
        bw.close();
        // In test mode the generated script and the machine identification are shown in an editor.
        if (TmoleX.TEST) {
            CbTextEditor cb = new CbTextEditor();
            cb.setTpText(buf.toString() + "\n" + machine.getIdentification());
            cb.setVisible(true);
        }
    }

    /**
     * Starts both the message.output writer and the status reader.
     */
    public void setReadOutputThreads() {
        setReadOutputThreads(true);
    }

    /**
     * Set the thread for reading the message.output file. This thread updates running
     * geo opt jobs.
     * @param alsoWriter if true, a writer thread for message.output is started as well
     */
    public void setReadOutputThreads(boolean alsoWriter) {
        // The writer task runs every 100 ms after a 100 ms delay on a daemon timer, so it cannot
        // keep the JVM alive.
        if (alsoWriter) {

            WriterThread writerthread = new WriterThread(getWorkingDirectory() + File.separator + "message.output",
                    process);
            timerthread1 = new Timer(true);
            timerthread1.scheduleAtFixedRate(writerthread, 100, 100);
        }

        // Polling starts only if the machine needs no password or the checker returns a non-empty
        // one. Example with the default period: first read after 1 s, then every 60 s.
        String retValue = null;
        if (!getMachine().isNoPassword()) {
            retValue = PasswordChecker.checkPassword(getMachine(), false);
        }
        if ((retValue != null && retValue.length() >= 1) || getMachine().isNoPassword()) {
            readOutputTask = new ReadOutputThreadExtern(getWorkingDirectory(), this);
            timerthread = new Timer(true);
            timerthread.scheduleAtFixedRate(readOutputTask, 1000, getPeriod());
        }
    }

    /**
     * A verdict is reached only when GEO_OPT_RUNNING is absent and CONVERGED or FAILED exists;
     * CONVERGED wins if both exist. Otherwise the converged flag stays as it was.
     */
    private void checkGeoJobConverged() {
        File jobRunning = new File(getWorkingDirectory().getPath() + File.separator + "GEO_OPT_RUNNING");
        File converged = new File(getWorkingDirectory().getPath() + File.separator + "GEO_OPT_CONVERGED");
        File notConverged = new File(getWorkingDirectory().getPath() + File.separator + "GEO_OPT_FAILED");
        if (!jobRunning.exists() && converged.exists() || !jobRunning.exists() && notConverged.exists()) {
            if (converged.exists()) {
                setConverged(true);
            } else if (notConverged.exists()) {
                setConverged(false);
            }
        }
    }

    /**
     * Same marker-file rule as for geometry jobs, using the FUKUI_ markers.
     */
    private void checkFukuiConverged() {
        File jobRunning = new File(getWorkingDirectory().getPath() + File.separator + "FUKUI_RUNNING");
        File converged = new File(getWorkingDirectory().getPath() + File.separator + "FUKUI_CONVERGED");
        File notConverged = new File(getWorkingDirectory().getPath() + File.separator + "FUKUI_FAILED");
        if (!jobRunning.exists() && converged.exists() || !jobRunning.exists() && notConverged.exists()) {
            if (converged.exists()) {
                setConverged(true);
            } else if (notConverged.exists()) {
                setConverged(false);
            }
        }
    }

    /**
     * Check if the woelfling-job is converged.
     */
    private void checkWoelflingConverged() {
        // Same marker-file rule using the WOELFLING_ markers; the verdict is applied to both the
        // overall and the MO convergence flags.
        File jobRunning = new File(getWorkingDirectory().getPath() + File.separator + "WOELFLING_RUNNING");
        File converged = new File(getWorkingDirectory().getPath() + File.separator + "WOELFLING_CONVERGED");
        File notConverged = new File(getWorkingDirectory().getPath() + File.separator + "WOELFLING_FAILED");
        if (!jobRunning.exists() && converged.exists() || !jobRunning.exists() && notConverged.exists()) {
            if (converged.exists()) {
                setConverged(true);
                setMosConverged(true);
            } else if (notConverged.exists()) {
                setConverged(false);
                setMosConverged(false);
            }
        }
    }

  /**
   * The job is converged if the output file exists and contains no "did not converge" line.
   */
    private void checkSPConverged() 
    {    	
    	// A missing output file leaves the flag unchanged. A read error after the first line
    	// leaves it true, and scanning stops at the first "did not converge".
    	if (new File(getWorkingDirectory() + File.separator + strOut).exists()) 
        {
        	this.setConverged(true);
        	try 
        	{
	            BufferedReader br = new BufferedReader(new FileReader(new File(getWorkingDirectory() + File.separator + strOut)));
	            String line;
	            
	            while((line = br.readLine())!=null)
	            {
	            	if (line.indexOf("did not converge") != -1)
	            	{
	            		this.setConverged(false);
	            		break;
	            	}
	            }
	            br.close();
		} catch (IOException e) {
		}
    	}
    }

    /**
     * Only ever sets the run error, never clears it; a missing start-job.out leaves the flag as it
     * was.
     */
    private void checkSPError() {
        if (new File(getWorkingDirectory() + File.separator + "start-job.out").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(getWorkingDirectory() + File.separator
                        + "start-job.out")));
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.indexOf("ended abnormally") != -1) {
                        setRunError(true);
                        break;
                    }
                }
                br.close();
            } catch (IOException e) {
                
            }
        }
    }

    
	/**
	 * Accepts any name ending in "gz", e.g. control.gz, but also a name such as "bigz" without a
	 * dot.
	 */
	class ZipFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {

			return pathname.getName().endsWith("gz");
		}

	}
}
