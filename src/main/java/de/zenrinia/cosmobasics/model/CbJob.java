/*
 * Keeps the state all jobs share and the means to watch a started process and tell listeners about
 * it. A launched process is read through setProcessReader, which fills sbOutput and sbError via
 * readProcess. The remote variants then scan the error text for connection failures and throw
 * PuttyException, and can turn the copy tool's percentages into copying progress events. Events
 * are made by fireProjectEvent, stamped with this job and delivered by fireProjectChanged.
 * projectChanged relays events from other sources without echoing them. Process, timers, output
 * task and listener list are transient, so a deserialized job has none of them, and the listener
 * methods recreate the list when needed.
 */
package de.zenrinia.cosmobasics.model;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * CbJob holds what every job of a project has in common: its id and project, its working
 * directory, the run state (start and stop time, errors, kill flag, CPUs), the running process with
 * the timers and the output reader that watch it, and its listeners.
 * <p>
 * A job started on this machine is a LocalRunnable, so the process handler can queue, start and
 * stop it. In the project tree a job is dragged as itself (JOB_FLAVOR), as its name or as its
 * working directory.
 * <p>
 * A job counts as started when startTime is not 0 and as ended when stopTime is not 0. A stop time
 * equal to the start time marks a killed run.
 */
public abstract class CbJob implements Serializable, Transferable, LocalRunnable {

    /**
     * getTransferData answers this flavor with the job object itself.
     */
    public static final transient DataFlavor JOB_FLAVOR = new DataFlavor(CbJob.class, "Job");

    /**
     * A fixed version number keeps serialized jobs readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 30L;

    /**
     * pscp and pssh report connection and login failures on stderr with these phrases.
     */
    private static final Pattern P_PUTTY_ERROR = Pattern.compile("FATAL ERROR|Access denied|Connection refused|Host key verification failed");

    /**
     * The last percentage on a pscp progress line, e.g. "mos | 12 kB | 12.0 kB/s | ETA: 00:00:00 | 100%".
     */
    private static final Pattern P_PERCENT = Pattern.compile("(\\d{1,3})%\\s*$");

    protected int jobID;
    protected String projectTitle;
    protected boolean isTemporarily;
    protected CbJob parentJob;

    protected File workingDirectory;
    protected String workingDirectoryPath;
    /**
     * The directory before it was renamed for an external run, so the rename can be undone.
     */
    protected File originalWorkingDirectory;

    /**
     * A new job runs on one CPU unless set otherwise.
     */
    protected int noOfCPU = 1;
    protected boolean startRun;
    protected long startTime;
    protected long stopTime;
    protected boolean runError;
    protected boolean killed;
    protected boolean copied;
    protected boolean isRead;
    protected boolean isWaiting;
    /**
     * -1 while nothing is copied, else the percentage of the copy back from a remote machine.
     */
    protected int copyingProgress = -1;

    /**
     * Being transient, this is null after deserialization. That is why the add, remove and fire
     * methods check it for null.
     */
    protected transient ArrayList<CbProjectListener> projectListener = new ArrayList<>();
    protected transient Process process;
    protected transient Timer timerthread;
    protected transient Timer timerthread1;
    protected transient TimerTask readOutputTask;

    /**
     * These buffers are not transient, so the last output and error text are kept with a
     * serialized job. readProcess replaces them with new builders instead of clearing them.
     */
    protected StringBuilder sbError = new StringBuilder();
    protected StringBuilder sbOutput = new StringBuilder();

    /**
     * Set while this job hands an event on, so an event coming back through a listener is not
     * handed on again.
     */
    private transient boolean handingOn;

    /**
     * All fields keep their defaults: one CPU, copying progress -1, empty buffers and an empty
     * listener list.
     */
    protected CbJob() {
    }

    // ----------------------------------------------------------------- identity and project

    public int getJobID() {
        return jobID;
    }

    public void setJobID(int jobID) {
        this.jobID = jobID;
    }

    @Override
    public String getProjectTitle() {
        return projectTitle;
    }

    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public boolean isTemporarily() {
        return isTemporarily;
    }

    public void setIsTemporarily(boolean isTemporarily) {
        this.isTemporarily = isTemporarily;
    }

    public CbJob getParentJob() {
        return parentJob;
    }

    /**
     * Clears the run state so the job can be started again in its directory.
     */
    public abstract void resetForContinue();

    public abstract CbJob getSimpleCopy();

    /**
     * Copies the settings kept here into copiedJob: project, CPUs, the temporary flag and the
     * state of the last run. The id, directory and running process are not copied.
     */
    public void copySimpleSettingsTo(CbJob copiedJob) {
        // startRun, isWaiting, copyingProgress, parentJob and the output buffers are not copied
        // either. A copy of a killed or failed run reports the same status.
        copiedJob.projectTitle = projectTitle;
        copiedJob.noOfCPU = noOfCPU;
        copiedJob.isTemporarily = isTemporarily;
        copiedJob.startTime = startTime;
        copiedJob.stopTime = stopTime;
        copiedJob.runError = runError;
        copiedJob.killed = killed;
        copiedJob.copied = copied;
        copiedJob.isRead = isRead;
    }

    // ----------------------------------------------------------------- directories and files

    @Override
    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(File workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    @Override
    public String getWorkingDirectoryPath() {
        return workingDirectoryPath;
    }

    public void setWorkingDirectoryPath(String workingDirectoryPath) {
        this.workingDirectoryPath = workingDirectoryPath;
    }

    public File getOriginalWorkingDirectory() {
        return originalWorkingDirectory;
    }

    public void setOriginalWorkingDirectory(File originalWorkingDirectory) {
        this.originalWorkingDirectory = originalWorkingDirectory;
    }

    /**
     * @return 0 when the directory was renamed, another value when that failed
     */
    public abstract int renameJobDirectory(String newName);

    /**
     * Renames the files in the directory that carry the job's name. A return of 2 asks the caller
     * to read the settings again.
     */
    public abstract int renameJobFiles(String oldName, String newName);

    public abstract void readAllSettings(File newJobDirectory, boolean silently);

    public abstract void refreshJob();

    /**
     * A remote shell cannot take every character of a local directory name. Such a name is
     * replaced by a cleaned one with six random characters added, the directory is renamed, and
     * the old directory is kept as original working directory when the rename worked.
     */
    public void replaceForbiddenCharsExternalAndRename() {
        // Without a working directory, or with an acceptable name, nothing happens and no dialog
        // appears.
        if (getWorkingDirectory() != null && JHelper.hasForbiddenCharsExternal(getWorkingDirectory().getName())) {
            // The user is told before renaming, so the message also appears when the rename then
            // fails.
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                    CbConfiguration.resBCbasics.getString("MESS_FORBIDDEN_CHARS_EXTERNAL"));
            // The old path is taken before renameJobDirectory runs, so it stays correct whatever
            // that call does to the working directory.
            String oldDirectoryPath = getWorkingDirectory().getAbsolutePath();
            String correctedName = JHelper.replaceForbiddenCharsExternal(getWorkingDirectory().getName())
                    + JHelper.createPassword(6, false);
            // Only a result of 0 records the old directory. On any other result the original
            // working directory keeps its previous value.
            if (renameJobDirectory(correctedName) == 0) {
                setOriginalWorkingDirectory(new File(oldDirectoryPath));
            }
        }
    }

    public boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    // ----------------------------------------------------------------- run state

    @Override
    public int getNoOfCPU() {
        return noOfCPU;
    }

    @Override
    public void setNoOfCPU(int noOfCPU) {
        this.noOfCPU = noOfCPU;
    }

    @Override
    public boolean isStartRun() {
        return startRun;
    }

    /**
     * Marks the job as waiting in the process handler's queue.
     */
    @Override
    public void setStartRun(boolean startRun) {
        this.startRun = startRun;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getStopTime() {
        return stopTime;
    }

    @Override
    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    @Override
    public boolean isRunError() {
        return runError;
    }

    @Override
    public void setRunError(boolean runError) {
        this.runError = runError;
    }

    @Override
    public boolean isKilled() {
        return killed;
    }

    @Override
    public void setKilled(boolean killed) {
        this.killed = killed;
    }

    @Override
    public Process getProcess() {
        return process;
    }

    @Override
    public void setProcess(Process process) {
        this.process = process;
    }

    public Timer getTimerthread() {
        return timerthread;
    }

    public Timer getTimerthread1() {
        return timerthread1;
    }

    @Override
    public int getCopyingProgress() {
        return copyingProgress;
    }

    public void setCopyingProgress(int copyingProgress) {
        this.copyingProgress = copyingProgress;
    }

    public boolean isCopied() {
        return copied;
    }

    public void setCopied(boolean copied) {
        this.copied = copied;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setIsWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    @Override
    public StringBuilder getSbError() {
        return sbError;
    }

    /**
     * Stops the running calculation and tells the listeners.
     */
    public void killJob() {
        killJob(true);
    }

    /**
     * The output reader calls this after each pass: with false when it could not read the job's
     * output. Its error text is taken over, and on a failure the listeners are told to show the
     * status again.
     */
    @Override
    public void reactOnErrorInReadOutputThread(boolean called) {
        // The instanceof test also covers a missing task. The job keeps its own error text when
        // the task has none.
        if (readOutputTask instanceof ReadOutputTask && ((ReadOutputTask) readOutputTask).getSbError() != null
                && ((ReadOutputTask) readOutputTask).getSbError().length() > 0) {
            // A new builder gets a copy of the task's text, so later writes by the task do not
            // change the job's error text.
            sbError = new StringBuilder(((ReadOutputTask) readOutputTask).getSbError());
        }
        // With true no event is sent.
        if (!called) {
            fireProjectEvent(this, CbProjectEvent.STATUS_CHANGED);
        }
    }

    /**
     * Reads the whole standard output of process into sbOutput, while its error output is read
     * alongside into sbError. From a thread that polls again and again the text is added to what is there;
     * otherwise both start empty.
     *
     * @return true when the process wrote nothing to its error output
     */
    @Override
    public boolean setProcessReader(boolean calledFromThread, Process process) throws IOException {
        // This variant never throws PuttyException. It only reports whether the error output
        // stayed empty.
        return readProcess(process, calledFromThread, false, null);
    }

    /**
     * As setProcessReader(boolean, Process), for the copy and shell tools of a remote run.
     *
     * @throws PuttyException when the tool could not reach or log in to the machine
     */
    public void setProcessReader(Process process, boolean calledFromThread) throws PuttyException, IOException {
        setProcessReader(process, calledFromThread, false, null);
    }

    /**
     * As setProcessReader(Process, boolean). With showProgress, each percentage the copy tool
     * prints moves the copying progress of progressJob (this job when null) from 20 to 80.
     */
    public void setProcessReader(Process process, boolean calledFromThread, boolean showProgress, CbJob progressJob)
            throws PuttyException, IOException {
        // Progress goes to this job unless another one is given, as when one job copies files for
        // another.
        readProcess(process, calledFromThread, showProgress, progressJob == null ? this : progressJob);
        // The whole of sbError is searched, so when appending, error text from an earlier pass can
        // also cause the exception.
        if (P_PUTTY_ERROR.matcher(sbError).find()) {
            throw new PuttyException(sbError.toString());
        }
    }

    private boolean readProcess(Process process, boolean append, boolean showProgress, CbJob progressJob)
            throws IOException {
        // Starts fresh when not appending, and also when either buffer is missing.
        if (!append || sbOutput == null || sbError == null) {
            sbOutput = new StringBuilder();
            sbError = new StringBuilder();
        }
        // try-with-resources closes both streams even when reading throws.
        try (BufferedReader bin = new BufferedReader(new InputStreamReader(process.getInputStream()));
             BufferedReader bine = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            String s;
            while ((s = bin.readLine()) != null) {
                sbOutput.append(s).append("\n");
                if (showProgress) {
                    Matcher m = P_PERCENT.matcher(s);
                    if (m.find()) {
                        // The percentage is capped at 100 and mapped onto 20..80 with integer
                        // arithmetic. Example: "100%" gives 80, "50%" gives 50, "12%" gives 20 +
                        // 720 / 100 = 27, and "150%" is capped to 80.
                        progressJob.setCopyingProgress(20 + Math.min(100, Integer.parseInt(m.group(1))) * 60 / 100);
                        // The event goes to progressJob's listeners with this job as its source.
                        progressJob.fireProjectEvent(this, CbProjectEvent.COPYING_JOB);
                    }
                }
            }
            // Error lines are collected only after standard output has ended, so they come after
            // any appended earlier text.
            int errorStart = sbError.length();
            for (String e : errorReader.getLines()) {
                sbError.append(e).append("\n");
            }
            // True only if this pass added no error lines. Error text from earlier appended passes
            // does not count.
            return sbError.length() == errorStart;
        }
    }

    // ----------------------------------------------------------------- listeners

    public void addProjectListener(CbProjectListener listener) {
        // null is ignored, and a listener already in the list, by equals, is not added twice.
        if (listener != null) {
            // The list is recreated here after deserialization left it null.
            if (projectListener == null) {
                projectListener = new ArrayList<>();
            }
            if (!projectListener.contains(listener)) {
                projectListener.add(listener);
            }
        }
    }

    public void removeProjectListener(CbProjectListener listener) {
        if (listener != null && projectListener != null) {
            projectListener.remove(listener);
        }
    }

    /**
     * Listeners are called in the order they were added, on a copy of the list, so a listener may
     * add or remove listeners.
     */
    public void fireProjectChanged(CbProjectEvent evt) {
        if (projectListener != null) {
            // Iterating a copy means listeners added or removed during delivery only count for the
            // next event.
            for (CbProjectListener l : new ArrayList<>(projectListener)) {
                l.projectChanged(evt);
            }
        }
    }

    @Override
    public synchronized void fireProjectEvent(Object source, int type) {
        CbProjectEvent e = new CbProjectEvent(source, type);
        // The event always names this job, even when source is another object, as in readProcess
        // where progressJob fires with the reading job as source.
        e.setJob(this);
        fireProjectChanged(e);
    }

    /**
     * A job that listens to other jobs or lists hands their events on to its own listeners.
     * Events this job fired itself, or that come back while it hands one on, are not repeated.
     */
    @Override
    public void projectChanged(CbProjectEvent event) {
        // Example: job A relays events from list L to job B, and B relays them back to A. A's
        // handingOn flag is still set, so the event stops there. An event whose source is this job
        // is never relayed.
        if (event.getSource() != this && !handingOn) {
            handingOn = true;
            try {
                fireProjectChanged(event);
            } finally {
                handingOn = false;
            }
        }
    }

    // ----------------------------------------------------------------- Transferable

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // JOB_FLAVOR comes first as the most specific of the three flavors.
        return new DataFlavor[] {JOB_FLAVOR, DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(JOB_FLAVOR) || flavor.equals(DataFlavor.stringFlavor)
                || flavor.equals(DataFlavor.javaFileListFlavor);
    }

    /**
     * The job itself, its name as text, or its working directory as file list.
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(JOB_FLAVOR)) {
            return this;
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            // The text is whatever this job's toString gives.
            return this.toString();
        } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
            ArrayList<File> files = new ArrayList<>();
            // The list always has exactly one entry, which is null when no working directory is
            // set.
            files.add(getWorkingDirectory());
            return files;
        }
        // Any flavor other than the three offered ends here.
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * A pscp or pssh call could not reach or log in to the remote machine; the message holds the
     * tool's error output.
     */
    public static class PuttyException extends Exception {
        private static final long serialVersionUID = 1L;

        public PuttyException(String message) {
            super(message);
        }
    }
}
