/*
 * Polls the remote save directory of a template job over pssh with "ls -R" and updates its step
 * jobs from marker names in the listing. run builds the command, setProcessReader fills the
 * inherited sbOutput and sbError, and the output is split into "/job_" sections whose leading
 * number picks a step job. Each step's own type chooses between GEO_OPT and SP_Job markers, and
 * the first step start also becomes the template job's start time. For a single-step job, the
 * whole listing also sets its converged flag and a Job_Started marker sets its start time.
 * Job_Ended notifies the registered listeners, and a job without a save directory calls cancel().
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.ReadOutputTask;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.RunHelper;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.EventListenerList;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;

public class ReadOutputThreadTemplateJobExtern extends ReadOutputTask {

    private ExternalTemplateJob job;
    protected EventListenerList listenerList = new javax.swing.event.EventListenerList();
    /**
     * Finds the first digit run; it is only applied to the first four characters of a section.
     */
    private Pattern pNumber = Pattern.compile("\\d+");

    /**
     * Registers the template job as an OutListener so it gets the OUT_CHANGED events.
     */
    public ReadOutputThreadTemplateJobExtern(File workingDirectory, ExternalTemplateJob job) {
        this.job = job;
        addOutListener(job);
    }

    public void addOutListener(OutListener l) {
        listenerList.add(de.zenrinia.tmolex.projects.event.OutListener.class, l);
    }

    /**
     * Walks the flat (class, listener) pair array backwards two entries at a time and creates one
     * shared event lazily.
     */
    public void fireFileChanged() {
        Object[] listeners = listenerList.getListenerList();
        OutEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == de.zenrinia.tmolex.projects.event.OutListener.class) {
                if (e == null) {
                    e = new OutEvent(job, OutEvent.OUT_CHANGED);
                }
                ((OutListener) listeners[i + 1]).fileChanged(e);
            }
        }
    }

    @Override
    public void run() {

        // Without an external save directory there is nothing to list, so the else branch calls
        // the inherited cancel() instead of polling.
        if (job.getExternSaveDirectory() != null) {
            String execString;
            // The corrected directory is computed once and cached on the job for later polls.
            if (job.getCorrectedExternSaveDirectory() == null) {
                job.setCorrectedExternSaveDirectory(
                        RunHelper.getCorrectedExternalDirectory(job.getExternSaveDirectory()));
            }
            // Single-quoted so that spaces and quotes in the path survive the remote shell.
            String tempExternSaveDirectory = quoteRemotePath(job.getCorrectedExternSaveDirectory());

            // A "/" separator means a Unix-like local host and bare remote commands; otherwise the
            // remote part is wrapped in double quotes.
            if (System.getProperty("file.separator").equals("/")) { // Unix-like systems
                execString = TmoleXRessources.getPuttyPath() + File.separator
                        + "pssh " + job.getMachine().getLoginWithPasswordssh()
                        + " cd " + tempExternSaveDirectory + "/;ls -R";
            } else {
                execString = TmoleXRessources.getPuttyPath() + File.separator
                        + "pssh " + job.getMachine().getLoginWithPasswordssh()
                        + " \"cd " + tempExternSaveDirectory + "/;ls -R\"";
            }
            try {
                // Stdout is read to its end inside setProcessReader before waitFor, so a full pipe
                // cannot block the child.
                Process plsDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
                setProcessReader(plsDir);
                plsDir.waitFor();
                // A non-zero exit ends this poll silently; unlike the scan reader, no dialog shows
                // sbError.
                if (plsDir.exitValue() != 0) {
                    return;
                }
            } catch (IOException | InterruptedException e) {
                // Only I/O and interrupt failures are caught here; they are logged and the poll
                // ends without parsing.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

                return;
            }

            // Example: "./job_3:\nSP_Job_Start" splits to "3:\nSP_Job_Start", and the first four
            // characters "3:\nS" yield step number 3.
            String[] filesData = sbOutput.toString().trim().split("\\/job_");
            for (String files : filesData) {

                // Sections of three characters or fewer are skipped, keeping substring(0, 4) in
                // range.
                if (files.trim().length() > 3) {
                    Matcher mNumber = pNumber.matcher(files.trim().substring(0, 4));
                    if (mNumber.find()) {
                        Job scanJob = job.getJobList().getJob(Integer.parseInt(files.trim().substring(mNumber.start(), mNumber.end())));
                        // Unlike the scan reader, the step's own type decides its markers, and
                        // steps that are null or have a null type are skipped entirely.
                        if (scanJob != null && scanJob.getJobType() != null && scanJob.getJobType().isGeo()) {
                            // Start and stop each happen once, guarded by a zero start or stop
                            // time. If RUNNING is present but the step has started, the chain
                            // falls through to FAILED, then CONVERGED.
                            if (files.trim().indexOf("GEO_OPT_RUNNING") != -1
                                    && scanJob.getStartTime() == 0) {
                                scanJob.setStartTime(System.currentTimeMillis());
                                // The template job takes the start time of the first step seen
                                // starting, and only while its own start time is still 0.
                                if (job.getStartTime() == 0) {
                                    job.setStartTime(scanJob.getStartTime());
                                }
                                scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                            } else if (files.trim().indexOf("GEO_OPT_FAILED") != -1
                                    && scanJob.getStopTime() == 0) {
                                // A finish marker seen before any start makes up a start 100 ms
                                // earlier and fires JOB_START, so the start precedes the stop.
                                if (scanJob.getStartTime() == 0) {
                                    scanJob.setStartTime(System.currentTimeMillis() - 100); //check was not started.
                                    if (job.getStartTime() == 0) {
                                        job.setStartTime(scanJob.getStartTime());
                                    }
                                    scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                                }
                                scanJob.setConverged(false);
                                scanJob.setStopTime(System.currentTimeMillis());
                            } else if (files.trim().indexOf("GEO_OPT_CONVERGED") != -1
                                    && scanJob.getStopTime() == 0) {
                                if (scanJob.getStartTime() == 0) {
                                    scanJob.setStartTime(System.currentTimeMillis() - 100); //check was not started.
                                    if (job.getStartTime() == 0) {
                                        job.setStartTime(scanJob.getStartTime());
                                    }
                                    scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                                }
                                scanJob.setConverged(true);
                                scanJob.setStopTime(System.currentTimeMillis());
                            }
                        } else if (scanJob != null && scanJob.getJobType() != null) {
                            // Start and end are separate ifs, so both can apply in the same poll.
                            if (files.trim().indexOf("SP_Job_Start") != -1
                                    && scanJob.getStartTime() == 0) {
                                scanJob.setStartTime(System.currentTimeMillis());
                                if (job.getStartTime() == 0) {
                                    job.setStartTime(scanJob.getStartTime());
                                }
                                scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                            }
                            if (files.trim().indexOf("SP_Job_End") != -1
                                    && scanJob.getStopTime() == 0) {
                                if (scanJob.getStartTime() == 0) {
                                    scanJob.setStartTime(System.currentTimeMillis() - 100); //check was not started.
                                    if (job.getStartTime() == 0) {
                                        job.setStartTime(scanJob.getStartTime());
                                    }
                                    scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                                }
                                scanJob.setStopTime(System.currentTimeMillis());
                            }
                        }
                    }
                }
            }
            // For a single geometry step the converged flag is reset from the whole listing on
            // every poll, even after its stop time is set. FAILED wins over CONVERGED, so a
            // listing holding both gives false.
            if (job.getJobList().size() == 1 && job.getJobList().getJob(0).getJobType() != null
                    && job.getJobList().getJob(0).getJobType().isGeo()) {
                if (sbOutput.indexOf("GEO_OPT_FAILED") != -1) {
                    job.getJobList().getJob(0).setConverged(false);
                } else if (sbOutput.indexOf("GEO_OPT_CONVERGED") != -1) {
                    job.getJobList().getJob(0).setConverged(true);
                }
            }
            // A local Job_Ended file is checked before the remote listing, and either one fires
            // one notification per run.
            if (new File(job.getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
                fireFileChanged();
            } else if (sbOutput.indexOf("Job_Ended") != -1) {
                fireFileChanged();
            } else if (job.getJobList().size() == 1 && sbOutput.indexOf("Job_Started") != -1
                    && job.getJobList().getJob(0).getStartTime() == 0) {
                // Job_Started is only considered when no Job_Ended marker was found. It sets the
                // single step's start time and, if still 0, the template job's, but fires no
                // JOB_START event.
                job.getJobList().getJob(0).setStartTime(System.currentTimeMillis());
                if (job.getStartTime() == 0) {
                    job.setStartTime(job.getJobList().getJob(0).getStartTime());
                }
            }
        } else {
            cancel();
        }
    }

    /**
     * Wraps the path in single quotes with each ' turned into '\'' and keeps a leading "~/"
     * unquoted for shell expansion. Example: ~/x'y becomes ~/'x'\''y'. Null returns null.
     */
    private static String quoteRemotePath(String path) {
        if (path == null) {
            return null;
        }
        String prefix = "";
        if (path.startsWith("~/")) {
            prefix = "~/";
            path = path.substring(2);
        }
        return prefix + "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * Replaces sbOutput and creates the stderr reader before draining stdout. Stderr lines fill a
     * new sbError only after stdout ends, and both readers are closed in finally.
     */
    private void setProcessReader(Process subProcess) throws IOException {
        sbOutput = new StringBuilder();
        BufferedReader bin = new BufferedReader(
                new InputStreamReader(subProcess.getInputStream()));
        BufferedReader bine = new BufferedReader(
                new InputStreamReader(subProcess.getErrorStream()));

        try {
            String s;
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            while ((s = bin.readLine()) != null) {
                sbOutput.append(s).append("\n");
            }
            sbError = new StringBuilder();
            for (String e : errorReader.getLines()) {
                sbError.append(e).append("\n");
            }

        } catch (IOException ioe) {
            throw ioe;
        } finally {
            bin.close();
            bine.close();
        }
    }
}
