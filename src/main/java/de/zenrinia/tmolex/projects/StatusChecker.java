/*
 * Watches a job's working directory for new output, tells OutListeners when it grows, and builds a
 * status text from the job's output files on request. A daemon Timer runs CheckStatusThread, which
 * calls checkStatusChanged; that method picks the files to watch by job kind and keeps their last
 * seen lengths, so listeners hear only about growth. showStatus gathers the text by one of three
 * routes: it runs a queue status command for remote queue machines, copies files back with
 * copyFile for other remote running jobs, or reads local files directly. The file handles, size
 * counters and text builders are shared between these paths. setJob stops the timer and waits
 * briefly while inReadStatus is set, then clears that state; startCheckStatus must be called again
 * afterwards.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.RunHelper;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.LocalRunnable;

/**
 * Class that checks the status of jobs
 */
public class StatusChecker {

    /**
     * Job being watched. setJob replaces it, and showStatus reads it once into a local so one call
     * keeps to one job.
     */
    private Job job;
    /**
     * Handles for the energy, gradient and gradlatt files. They are built lazily from the job's
     * working directory, and setJob nulls them so they are rebuilt for a new job.
     */
    private File energyFile;
    private File gradientFile;
    private File gradlattFile;
    /**
     * Output file last used. checkStatusChanged compares its name with the job's current out name
     * to decide whether to rebuild it.
     */
    private File outFile;
    /**
     * Woelfling files: the current-status file read by showStatus and the optimisation output
     * polled by checkStatusChanged. Both are built lazily.
     */
    private File fileStatusWoelfling;
    private File fileWoelflingOpt;
    /**
     * Filled by setProcessReader for each external command. sbError is assigned only after stdout
     * has been fully read.
     */
    private StringBuffer sbOutput;
    private StringBuffer sbError;
    /**
     * Last seen file lengths. A poll reports a change only when a file is strictly longer than
     * this, so equal or shrinking files stay silent. setJob resets them to zero.
     */
    private long energyFileSize = 0;
    private long gradientFileSize = 0;
    private long outFileSize = 0;
    private long woelflingFileSize = 0;
    /**
     * A cancelled Timer cannot be rescheduled, so startCheckStatus creates a new task and timer on
     * every call.
     */
    protected transient TimerTask checkStatusTask;
    protected transient Timer timerthread;
    protected EventListenerList listenerList;
    /**
     * Lines containing "cycle =" from the main gradient file. showStatus recreates it on each call
     * and getGradient exposes it.
     */
    private StringBuilder strGradients;
    /**
     * Mean-of-rms values under a header line. showStatus appends to it and does not recreate it;
     * only resetWoelfling starts it anew.
     */
    private StringBuilder strWoelfling_MeanOfRms;
    /**
     * Energy column taken from Woelfling structure lines. It is recreated on each Woelfling pass
     * of showStatus.
     */
    private StringBuilder strWoelfling_Energy;
    /**
     * True while showStatus runs. Every return path of showStatus clears it, and setJob polls it
     * before swapping the job.
     */
    private transient boolean inReadStatus = false;
    private static final Pattern pNumber = Pattern.compile("");
    /**
     * Marker text searched for in the Woelfling status file; the value follows just after it on
     * the same line.
     */
    private static final String MEAN_OF_RMS = "mean of rms(g^S) over structures";
    private static final String STRUCTURE = "structure";
    /**
     * Section headings that readGradientFile writes above the cycle lines it keeps.
     */
    private static final String GRADIENT = "GRADIENT";
    private static final String GRADIENTS_OF_CELL_PARAMETER = "GRADIENT OF CELL PARAMETER";

    /**
     * Builds the listener list before addOutListener, because that method writes into it. Polling
     * does not start until startCheckStatus is called.
     */
    public StatusChecker(Job job, OutListener outListener) {
        this.job = job;
        resetWoelfling();
        listenerList = new EventListenerList();
        addOutListener(outListener);
    }

    /**
     * Stops polling, then waits for an active showStatus to finish. It checks once a second for up
     * to about five seconds, after which it goes ahead anyway.
     */
    public void setJob(Job job) {
        if (timerthread != null) {
            timerthread.cancel();
            timerthread.purge();
        }
        if (inReadStatus) {
            long time = System.currentTimeMillis();
            while (inReadStatus && System.currentTimeMillis() - time < 5000) {
                try {
                    // An interrupt is swallowed, so the loop keeps waiting until the flag clears
                    // or the five seconds pass.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
        this.job = job;
        // All cached handles, buffers and size counters are cleared so the next poll rebuilds them
        // from the new job. Because each counter starts at zero, any existing non-empty file
        // counts as a change on the first tick.
        resetWoelfling();
        fileStatusWoelfling = null;
        fileWoelflingOpt = null;
        energyFile = null;
        gradientFile = null;
        gradlattFile = null;
        outFile = null;
        sbOutput = null;
        sbError = null;
        energyFileSize = 0;
        gradientFileSize = 0;
        outFileSize = 0;
        woelflingFileSize = 0;
    }

    public Job getJob() {
        return job;
    }

    /**
     * Schedules the first tick after one second, then repeats at the ExternRunnable's period, or
     * every 1000 ms for other jobs. The daemon timer does not keep the JVM alive. Listeners are
     * notified at once so they refresh without waiting for the first tick.
     */
    public void startCheckStatus() {
        checkStatusTask = new CheckStatusThread();
        timerthread = new Timer(true);
        if (job instanceof ExternRunnable) {
            timerthread.scheduleAtFixedRate(checkStatusTask, 1000, ((ExternRunnable) job).getPeriod());
        } else {
            timerthread.scheduleAtFixedRate(checkStatusTask, 1000, 1000);
        }
        fireFileChanged();
    }

    /**
     * Does nothing if polling never started. Cancel stops future ticks and purge drops the
     * cancelled task from the timer's queue.
     */
    public void stopCheckStatus() {
        if (timerthread != null) {
            timerthread.cancel();
            timerthread.purge();
        }
    }

    /**
     * Returns whether the watched files grew since the last call and records the new lengths. A
     * running ExternRunnable and any MultipleJob return true at once, so listeners are fired on
     * every tick. Example: energy was 800 bytes and is now 1200, so 1200 is stored and true is
     * returned; the next tick still sees 1200 and returns false unless the gradient grew.
     */
    public boolean checkStatusChanged() {
        if (job instanceof ExternRunnable && job.getStatus() == LocalRunnable.RUN) {
            return true;
        }
        if (job instanceof MultipleJob) {
            return true;
        }
        boolean retValue = false;
        if (job.getJobType().getMethod() == JobType.WOELFLING) {
            if (fileWoelflingOpt == null) {
                // This path comes from getWorkingDirectoryPath, whereas the other files here use
                // getWorkingDirectory.
                fileWoelflingOpt = new File(job.getWorkingDirectoryPath() + File.separator + "woelfling_opt.out");
            }
            if (fileWoelflingOpt.exists() && fileWoelflingOpt.length() > woelflingFileSize) {
                woelflingFileSize = fileWoelflingOpt.length();
                retValue = true;
            }
        } else if (job.getJobType().isGeo()) {
            // Geometry jobs count a change when either the energy file or the gradient file grew.
            if (energyFile == null) {
                energyFile = new File(job.getWorkingDirectory() + File.separator + "energy");
            }
            if (gradientFile == null) {
                gradientFile = new File(job.getWorkingDirectory() + File.separator + "gradient");
            }
            if (energyFile.exists() && energyFile.length() > energyFileSize) {
                energyFileSize = energyFile.length();
                retValue = true;
            }
            if (gradientFile.exists() && gradientFile.length() > gradientFileSize) {
                gradientFileSize = gradientFile.length();
                retValue = true;
            }
        } else {
            if (outFile == null) {
                outFileSize = 0;
                outFile = new File(job.getWorkingDirectory() + File.separator + job.getStrOut());
            } else if (!outFile.getName().equals(job.getStrOut())) {
                outFileSize = 0;
                outFile = new File(job.getWorkingDirectory() + File.separator + job.getStrOut());
            }
            if (outFile.exists() && outFile.length() > outFileSize) {
                outFileSize = outFile.length();
                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * Returns an empty string until showStatus has run and created the builder.
     */
    public String getGradient() {
        if (strGradients == null) {
            return "";
        }
        return strGradients.toString();
    }

    public String getWoelflingEnergy() {
        if (strWoelfling_Energy != null) {
            return strWoelfling_Energy.toString();
        }
        return "";
    }

    /**
     * Declared final because the constructor calls it. It restarts the mean-of-rms text with its
     * header and leaves the Woelfling energy text untouched.
     */
    public final void resetWoelfling() {
        strWoelfling_MeanOfRms = new StringBuilder();
        strWoelfling_MeanOfRms.append("Mean of rms (g^s): ").append(System.getProperty("line.separator"));
    }

    /**
     * Synchronized, so concurrent callers run one at a time; inReadStatus lets setJob see that a
     * read is in progress. The branches are, in order: remote queue machine, other remote jobs,
     * local MultipleJob, local Woelfling, local geometry, and any other local job.
     */
    public synchronized String showStatus() {
        inReadStatus = true;
        String status = "";
        StringBuilder buf = new StringBuilder();
        // Recreated first, so getGradient never mixes cycle lines from an earlier call.
        strGradients = new StringBuilder();
        Job actJob = job;
        if (actJob instanceof ExternRunnable) {
            // Queue machines are asked about the job through their status command run remotely.
            // The command's stdout is returned as the status, and no files are read.
            if (((ExternRunnable) actJob).getMachine().isQueue()) {
                if (((ExternRunnable) actJob).getMachine().getQueueComStatus() != null && ((ExternRunnable) actJob).getMachine().getQueueComStatus().length() > 1) {
                    String execString;
                    if (System.getProperty("file.separator").equals("/")) {
                        execString = new File(TmoleXRessources.getPuttyPath()).getAbsolutePath() + File.separator + "pssh " + ((ExternRunnable) actJob).getMachine().getLoginWithPasswordssh() + " " + ((ExternRunnable) actJob).getMachine().getQueueComStatus();
                    } else {
                        execString = new File(TmoleXRessources.getPuttyPath()).getAbsolutePath() + File.separator + "pssh " + ((ExternRunnable) actJob).getMachine().getLoginWithPasswordssh() + " " + ((ExternRunnable) actJob).getMachine().getQueueComStatus();
                    }
                    try {
                        // setProcessReader drains stdout before waitFor, so a large status output
                        // cannot stall the child on a full pipe. Any stderr text becomes an
                        // IOException and takes the catch path below.
                        Process pMkDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
                        setProcessReader(pMkDir, true);
                        pMkDir.waitFor();
                        // Taken before the exit code is checked, so whatever stdout arrived is
                        // still returned on failure.
                        status = sbOutput.toString();
                        if (pMkDir.exitValue() != 0) {
                            JOptionPane.showMessageDialog(null, "Try to get job status\n" + sbError.toString());
                            ((ExternalJob) actJob).fireProjectEvent(actJob, CbProjectEvent.JOB_FINISHED);
                            inReadStatus = false;
                            return status;
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(null, e.getMessage());
                        ((ExternalJob) actJob).fireProjectEvent(actJob, CbProjectEvent.JOB_FINISHED);
                        inReadStatus = false;
                        return status;
                    }
                } else {
                    // Without a usable status command, only the message is shown and the empty
                    // status is returned.
                    JOptionPane.showMessageDialog(null, CbConfiguration.resBCbasics.getString("MESS_QSTAT_NOT_GIVEN"));
                }
                inReadStatus = false;
                return status;
            } else {
                // A remote single job that is running: each file is first copied back into the
                // local working directory, then read like a local job.
                if (!(actJob instanceof MultipleJob) && actJob.getStatus() == LocalRunnable.RUN) {
                    boolean copied = false;
                    if (actJob.getJobType().isGeo()) {
                        if (energyFile == null) {
                            energyFile = new File(actJob.getWorkingDirectory() + File.separator + "energy");
                        }
                        if (gradientFile == null) {
                            gradientFile = new File(actJob.getWorkingDirectory() + File.separator + "gradient");
                        }
                        // A gradlatt file applies only to periodic DFT jobs whose control data has
                        // optcell active.
                        if (actJob.getJobType().getLevel() == JobType.DFT_PERIODIC && actJob.getControlData().getControlField("optcell").isActive()) {
                            if (gradlattFile == null) {
                                gradlattFile = new File(actJob.getWorkingDirectory() + File.separator + "gradlatt");
                            }
                        }

                        // A file is read only when its copy succeeded, so an older local copy is
                        // not shown after a failed transfer.
                        copied = copyFile("energy");
                        if (copied && energyFile != null && energyFile.exists() && energyFile.canRead()) {
                            try {
                                BufferedReader br = new BufferedReader(new FileReader(energyFile));
                                try {
                                    buf.append("ENERGY: ").append(System.getProperty("line.separator"));
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        buf.append(line).append(System.getProperty("line.separator"));
                                    }
                                } catch (IOException ioe) {
                                    throw ioe;
                                } finally {
                                    br.close();
                                }
                            } catch (IOException e) {
                                inReadStatus = false;
                                return "";
                            }
                        }
                        copied = copyFile("gradient");
                        buf.append(System.getProperty("line.separator"));
                        if (copied && gradientFile != null && gradientFile.exists() && gradientFile.canRead()) {
                            readGradientFile(gradientFile, buf, GRADIENT, true);
                        }
                        if (actJob.getJobType().getLevel() == JobType.DFT_PERIODIC && actJob.getControlData().getControlField("optcell").isActive()) {
                            if (gradlattFile != null) {
                                copied = copyFile("gradlatt");
                                buf.append(System.getProperty("line.separator"));
                                if (copied && gradlattFile != null && gradlattFile.exists() && gradlattFile.canRead()) {
                                    readGradientFile(gradlattFile, buf, GRADIENTS_OF_CELL_PARAMETER, false);
                                }
                            }
                        }
                        // Under 11 characters means nothing useful was gathered. For example, if
                        // no copy succeeded, buf holds only the one or two separator lines, a few
                        // characters, so the resource message is shown instead.
                        if (buf.toString().length() < 11) {
                            status = TmoleX.resBTmoleX.getString("MESS_STATUS");
                        } else {
                            status = buf.toString();
                        }
                    } else {
                        // Rebuilt on each call from the strOut field. It overwrites the shared
                        // handle that checkStatusChanged compares by name.
                        outFile = new File(actJob.getWorkingDirectory() + File.separator + actJob.strOut);
                        copied = copyFile(actJob.strOut);
                        if (copied && outFile.exists() && outFile.canRead()) {
                            try {
                                BufferedReader br = new BufferedReader(new FileReader(outFile));
                                try {
                                    buf.append("OUTPUT: ").append(System.getProperty("line.separator"));
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        buf.append(line).append(System.getProperty("line.separator"));
                                    }
                                } catch (IOException e) {
                                    throw e;
                                } finally {
                                    br.close();
                                }
                            } catch (IOException e) {
                                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                                inReadStatus = false;
                                return "";
                            }
                        }
                        status = buf.toString();
                    }
                } else if (actJob instanceof TemplateJob) {
                    status = TmoleX.resBTmoleX.getString("MESS_VIEW_RUN_STATUS_DOES_NOT_WORK_FOR_REMOTE_TEMPLATE_JOBS");
                } else if (actJob instanceof ScanJob) {
                    status = TmoleX.resBTmoleX.getString("MESS_VIEW_RUN_STATUS_DOES_NOT_WORK_FOR_REMOTE_SCAN_JOBS");
                } else if (actJob instanceof MultipleTemplateJob) {
                    status = TmoleX.resBTmoleX.getString("MESS_VIEW_RUN_STATUS_DOES_NOT_WORK_FOR_REMOTE_BATCH_JOBS");
                } else {
                    status = TmoleX.resBTmoleX.getString("MESS_VIEW_RUN_STATUS_DOES_NOT_WORK_FOR_MULTIPLE_REMOTE_JOBS");
                }
            }
        } else {
            // A local batch reads files from the currently running sub-job's directory. If there
            // is no running sub-job, status stays empty even though buf already holds the header.
            if (actJob instanceof MultipleJob) {
                buf.append("job no ").append(((MultipleJob) actJob).getActJobId()).append(" is currently running.").append(System.getProperty("line.separator"));
                if (((MultipleJob) actJob).getRunningJob() != null) {
                    if (((MultipleJob) actJob).getRunningJob().getJobType().isGeo()) {
                        // These handles are replaced on every call with the sub-job's paths.
                        // checkStatusChanged returns early for a MultipleJob, so it does not rely
                        // on them.
                        energyFile = new File(((MultipleJob) actJob).getRunningJob().getWorkingDirectory() + File.separator + "energy");
                        gradientFile = new File(((MultipleJob) actJob).getRunningJob().getWorkingDirectory() + File.separator + "gradient");
                        if (energyFile.exists() && energyFile.canRead()) {
                            try {
                                BufferedReader br = new BufferedReader(new FileReader(energyFile));
                                try {
                                    buf.append("ENERGY: ");
                                    buf.append(System.getProperty("line.separator"));
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        buf.append(line).append(System.getProperty("line.separator"));
                                    }
                                } catch (IOException ioe) {
                                    throw ioe;
                                } finally {
                                    br.close();
                                }
                            } catch (IOException e) {
                                inReadStatus = false;
                                return "";
                            }
                        }
                        buf.append(System.getProperty("line.separator"));
                        if (gradientFile.exists() && gradientFile.canRead()) {
                            readGradientFile(gradientFile, buf, GRADIENT, true);
                        }
                        // The optcell test uses the batch job's own type and control data, not the
                        // running sub-job's.
                        if (actJob.getJobType().getLevel() == JobType.DFT_PERIODIC && actJob.getControlData().getControlField("optcell").isActive()) {
                            gradlattFile = new File(((MultipleJob) actJob).getRunningJob().getWorkingDirectory() + File.separator + "gradlatt");
                            if (gradlattFile != null && gradlattFile.canRead()) {
                                readGradientFile(gradlattFile, buf, GRADIENTS_OF_CELL_PARAMETER, false);
                            }
                        }
                        status = buf.toString();
                    } else {
                        // This local variable shadows the outFile field, so the field's cached
                        // name is left as it was.
                        File outFile = new File(((MultipleJob) actJob).getRunningJob().getWorkingDirectory() + File.separator + ((MultipleJob) actJob).getRunningJob().getStrOut());
                        if (outFile.exists() && outFile.canRead()) {
                            try {
                                BufferedReader br = new BufferedReader(new FileReader(outFile));
                                try {
                                    buf.append("OUTPUT: ").append(System.getProperty("line.separator"));
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        buf.append(line).append(System.getProperty("line.separator"));
                                    }
                                } catch (IOException e) {
                                    throw e;
                                } finally {
                                    br.close();
                                }
                            } catch (IOException e) {
                                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                                inReadStatus = false;
                                return "";
                            }
                        }
                        status = buf.toString();
                    }
                }
            } else if (actJob.getJobType().getMethod() == JobType.WOELFLING) {
                // Energy values start fresh on each call, while mean-of-rms values are appended to
                // the builder kept across calls.
                strWoelfling_Energy = new StringBuilder();
                if (fileStatusWoelfling == null) {
                    fileStatusWoelfling = new File(actJob.getWorkingDirectoryPath() + File.separator + "woelfling_current.out");
                }
                if (strWoelfling_MeanOfRms == null) {
                    strWoelfling_MeanOfRms = new StringBuilder();
                }
                if (fileStatusWoelfling.exists() && fileStatusWoelfling.canRead()) {
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(fileStatusWoelfling));
                        try {
                            String line;
                            while ((line = br.readLine()) != null) {
                                if (line.indexOf(MEAN_OF_RMS) != -1) {
                                    // Skips the one character right after the marker and trims the
                                    // rest. Example: a line ending with the marker followed by ":
                                    // 0.5" gives "0.5".
                                    strWoelfling_MeanOfRms.append(line.substring(line.indexOf(MEAN_OF_RMS) + MEAN_OF_RMS.length() + 1).trim()).append(System.getProperty("line.separator"));
                                } else if (line.indexOf(STRUCTURE) != -1 && line.trim().split(" +").length > 5) {
                                    strWoelfling_Energy.append(line.trim().split(" +")[5]).append(System.getProperty("line.separator"));
                                }
                            }
                        } catch (IOException ioe) {
                            throw ioe;
                        } finally {
                            br.close();
                        }
                    } catch (IOException e) {
                        inReadStatus = false;
                        return "";
                    }
                }
                // Status carries only the mean-of-rms text; the energies are reached through
                // getWoelflingEnergy.
                status = strWoelfling_MeanOfRms.toString();
            } else if (actJob.getJobType().isGeo()) {
                // Local geometry job: the files are read in place with no copying. The gradlatt
                // handle below is rebuilt on every call.
                if (energyFile == null) {
                    energyFile = new File(actJob.getWorkingDirectory() + File.separator + "energy");
                }
                if (gradientFile == null) {
                    gradientFile = new File(actJob.getWorkingDirectory() + File.separator + "gradient");
                }
                if (energyFile.exists() && energyFile.canRead()) {
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(energyFile));
                        try {
                            buf.append("ENERGY: ").append(System.getProperty("line.separator"));
                            String line;
                            while ((line = br.readLine()) != null) {
                                buf.append(line).append(System.getProperty("line.separator"));
                            }
                        } catch (IOException ioe) {
                            throw ioe;
                        } finally {
                            br.close();
                        }
                    } catch (IOException e) {
                        inReadStatus = false;
                        return "";
                    }
                }
                buf.append(System.getProperty("line.separator"));
                if (gradientFile.exists() && gradientFile.canRead()) {
                    readGradientFile(gradientFile, buf, GRADIENT, true);
                }
                if (actJob.getJobType().getLevel() == JobType.DFT_PERIODIC && actJob.getControlData().getControlField("optcell").isActive()) {
                    gradlattFile = new File(actJob.getWorkingDirectory() + File.separator + "gradlatt");
                    if (gradlattFile != null && gradlattFile.canRead()) {
                        readGradientFile(gradlattFile, buf, GRADIENTS_OF_CELL_PARAMETER, false);
                    }
                }
                // The same 11-character test as the remote branch: a status holding only the
                // separator line falls back to the resource message.
                if (buf.toString().length() < 11) {
                    status = TmoleX.resBTmoleX.getString("MESS_STATUS");
                } else {
                    status = buf.toString();
                }
            } else {
                // Any other local job shows its full output file under an OUTPUT heading. The
                // shared handle is rebuilt from strOut on each call.
                outFile = new File(actJob.getWorkingDirectory() + File.separator + actJob.strOut);
                if (outFile.exists() && outFile.canRead()) {
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(outFile));
                        try {
                            buf.append("OUTPUT: ").append(System.getProperty("line.separator"));
                            String line;
                            while ((line = br.readLine()) != null) {
                                buf.append(line).append(System.getProperty("line.separator"));
                            }
                        } catch (IOException e) {
                            throw e;
                        } finally {
                            br.close();
                        }
                    } catch (IOException e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        inReadStatus = false;
                        return "";
                    }
                }
                status = buf.toString();
            }
        }
        inReadStatus = false;
        return status;
    }

    /**
     * Appends a heading, then only the lines containing "cycle =" from the file. When plotValues
     * is true they are also added to strGradients, so getGradient holds the main gradient's cycles
     * but not the cell-parameter ones. On a read error it logs, clears inReadStatus and returns,
     * and showStatus carries on with what buf already holds.
     */
    private void readGradientFile(File file, StringBuilder buf, String kind, boolean plotValues) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            try {
                buf.append(kind + ": " + System.getProperty("line.separator"));
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.indexOf("cycle =") != -1) {
                        buf.append(line).append(System.getProperty("line.separator"));
                        if (plotValues) {
                            strGradients.append(line).append(System.getProperty("line.separator"));
                        }
                    }
                }
            } catch (IOException e) {
                throw e;
            } finally {
                br.close();
            }
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            inReadStatus = false;
        }
    }

    /**
     * Reads all of stdout while stderr is read on its own thread. Any text on stderr is turned
     * into an IOException, even when the process exits with 0. sbOutput is replaced before
     * reading, so callers see only this run's output.
     */
    private void setProcessReader(Process subProcess, boolean beforeFileChanged) throws IOException {
        sbOutput = new StringBuffer();
        BufferedReader bin = new BufferedReader(new InputStreamReader(subProcess.getInputStream()));
        BufferedReader bine = new BufferedReader(new InputStreamReader(subProcess.getErrorStream()));
        try {
            String s;
            // Stderr is collected by this reader while the loop below drains stdout, so neither
            // stream can stall the child.
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            while ((s = bin.readLine()) != null) {
                sbOutput.append(s).append("\n");
            }
            // Assigned only after stdout is done; if reading stdout throws, sbError keeps its
            // value from an earlier command.
            sbError = new StringBuffer();
            for (String s1 : errorReader.getLines()) {
                sbError.append(s1).append("\n");
            }
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            bin.close();
            bine.close();
        }
        if (sbError.toString().length() > 0) {
            throw new IOException(sbError.toString());
        }
    }

    /**
     * Casts job to ExternRunnable, so it may only be called for such jobs. The corrected remote
     * save directory is computed once and cached on the job. It copies the remote file into the
     * local working directory under the same name; for example, "energy" goes from the save
     * directory's energy to the working directory's energy.
     */
    private boolean copyFile(String file) {
        if (((ExternRunnable) job).getCorrectedExternSaveDirectory() == null) {
            ((ExternRunnable) job).setCorrectedExternSaveDirectory(RunHelper.getCorrectedExternalDirectory(((ExternRunnable) job).getExternSaveDirectory()));
        }
        String tempExternSaveDirectory = ((ExternRunnable) job).getCorrectedExternSaveDirectory();
        String execString;
        if (System.getProperty("file.separator").equals("/")) {
            execString = new File(TmoleXRessources.getPuttyPath()).getAbsolutePath() + File.separator + "pscp " + ((ExternRunnable) job).getMachine().getLoginWithPasswordscp() + ":" + tempExternSaveDirectory + "/" + file + " " + ((ExternRunnable) job).getWorkingDirectory() + "/" + file;
        } else {
            // When the file separator is not "/", the local target path is quoted so that spaces
            // in it survive the command line.
            execString = new File(TmoleXRessources.getPuttyPath()).getAbsolutePath() + File.separator + "pscp " + ((ExternRunnable) job).getMachine().getLoginWithPasswordscp() + ":" + tempExternSaveDirectory + "/" + file + " \"" + ((ExternRunnable) job).getWorkingDirectory() + "/" + file + "\"";
        }
        try {
            Process pcpDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            setProcessReader(pcpDir, false);
            pcpDir.waitFor();
            // True only on exit code 0. Stderr output makes setProcessReader throw and therefore
            // gives false, as does an interrupt during waitFor.
            if (pcpDir.exitValue() == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Adds a outfile listener
     *
     * @param listener the Listener
     */
    public final void addOutListener(OutListener listener) {
        // Declared final because the constructor calls it.
        listenerList.add(OutListener.class, listener);
    }

    /**
     * Fires that all outfile listeners have to be informed
     */
    public void fireFileChanged() {
        // EventListenerList stores class and listener in pairs, so the loop steps back two at a
        // time and notifies the newest listener first. One event is created lazily and shared by
        // all of them. Listeners run on the calling thread, which is the timer thread when the
        // call comes from CheckStatusThread.
        Object[] listeners = listenerList.getListenerList();
        OutEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == OutListener.class) {
                if (e == null) {
                    e = new OutEvent(this, OutEvent.STATUS_CHANGED);
                }
                ((OutListener) listeners[i + 1]).fileChanged(e);
            }
        }
    }

    /**
     * The TimerTask run by the timer. As an inner class it reads the outer checker's current job
     * and counters on every tick.
     */
    class CheckStatusThread extends TimerTask {

        public CheckStatusThread() {
        }

        @Override
        public void run() {
            // Listeners are notified only when checkStatusChanged reports growth, or on every tick
            // for a running ExternRunnable or a MultipleJob.
            if (checkStatusChanged()) {
                fireFileChanged();
            }
        }
    }
}
