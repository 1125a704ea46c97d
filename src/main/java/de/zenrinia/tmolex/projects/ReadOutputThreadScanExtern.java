/*
 * Polls a remote directory over the bundled pssh helper, lists it recursively with "ls -R", and
 * updates the start and stop times of the scan's step jobs from marker names in that listing. run
 * builds and runs the command, and setProcessReader fills the inherited sbOutput and sbError. The
 * output is then split into "/scan_" sections, and the leading number of each section picks a step
 * job from the job list. Geometry scans read GEO_OPT markers and other scans read SP_Job markers.
 * A Job_Ended marker, found locally or in the listing, notifies listeners through fireFileChanged;
 * the constructor registers the scan job itself as a listener.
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

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;

public class ReadOutputThreadScanExtern extends ReadOutputTask {

    private ExternalScanJob job;
    protected EventListenerList listenerList = new javax.swing.event.EventListenerList();
    /**
     * Finds the first run of digits; it is only ever applied to the first four characters of a
     * section, so at most four digits are read.
     */
    private Pattern pNumber = Pattern.compile("\\d+");

    /**
     * Registers the scan job as an OutListener so that it receives the OUT_CHANGED events sent by
     * fireFileChanged.
     */
    public ReadOutputThreadScanExtern(File workingDirectory, ExternalScanJob job) {
        this.job = job;
        addOutListener(job);
    }

    public void addOutListener(OutListener l) {
        listenerList.add(de.zenrinia.tmolex.projects.event.OutListener.class, l);
    }

    /**
     * The listener list is a flat array of (class, listener) pairs, so it is walked backwards two
     * entries at a time. The one event is created lazily and is shared by every matching listener.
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
        String execString;
        // The corrected remote directory is computed once and cached on the job, so later polls
        // reuse it.
        if (job.getCorrectedExternSaveDirectory() == null) {
            job.setCorrectedExternSaveDirectory(
                    RunHelper.getCorrectedExternalDirectory(job.getExternSaveDirectory()));
        }
        // Quoted so that spaces and quotes in the path survive the remote shell.
        String tempExternSaveDirectory = quoteRemotePath(job.getCorrectedExternSaveDirectory());

        // A "/" separator marks a Unix-like local host, where the remote commands are passed bare;
        // on other hosts the "cd ...;ls -R" part is wrapped in double quotes.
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
            // setProcessReader reads stdout to its end before waitFor, so the child cannot stall
            // on a full output pipe.
            Process plsDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
            setProcessReader(plsDir);
            plsDir.waitFor();
            // A non-zero exit shows the collected stderr in a dialog and skips all parsing for
            // this poll.
            if (plsDir.exitValue() != 0) {
                JOptionPane.showMessageDialog(null, sbError.toString());
                return;
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(null, e.getMessage());
            return;
        }

        // Example: a section beginning "./scan_12:" leaves "12:\nGEO_OPT_RUNNING..." after the
        // split; trimmed, its first four characters "12:\n" yield the digits 12.
        String[] filesData = sbOutput.toString().trim().split("\\/scan_");
        for (String files : filesData) {

            // Sections of three characters or fewer are skipped, which keeps substring(0, 4) in
            // range.
            if (files.trim().length() > 3) {
                Matcher mNumber = pNumber.matcher(files.trim().substring(0, 4));
                if (mNumber.find()) {
                    Job scanJob = job.getJobList().getJob(Integer.parseInt(files.trim().substring(mNumber.start(), mNumber.end())));
                    
                    // The outer scan job's type, not the step's, decides which markers every step
                    // is checked for.
                    if (job.getJobType().isGeo()) {
                        // Each transition happens once, because start is only set while startTime
                        // is 0 and stop only while stopTime is 0. If RUNNING is present but the
                        // step has already started, the chain falls through to the FAILED and
                        // CONVERGED checks.
                        if (files.trim().indexOf("GEO_OPT_RUNNING") != -1
                                && scanJob.getStartTime() == 0) {
                            scanJob.setStartTime(System.currentTimeMillis());
                            scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                        } else if (files.trim().indexOf("GEO_OPT_FAILED") != -1
                                && scanJob.getStopTime() == 0) {
                            // When a finish marker is seen before any start, a start 100 ms
                            // earlier is made up and JOB_START is fired, so the start always
                            // precedes the stop.
                            if (scanJob.getStartTime() == 0) {
                                scanJob.setStartTime(System.currentTimeMillis() - 100); //check was not started.
                                scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                            }
                            scanJob.setConverged(false);
                            scanJob.setStopTime(System.currentTimeMillis());
                        } else if (files.trim().indexOf("GEO_OPT_CONVERGED") != -1
                                && scanJob.getStopTime() == 0) {
                            if (scanJob.getStartTime() == 0) {
                                scanJob.setStartTime(System.currentTimeMillis() - 100); //check was not started.
                                scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                            }
                            scanJob.setConverged(true);
                            scanJob.setStopTime(System.currentTimeMillis());
                        }
                    } else {
                        // Start and end are separate ifs, so a step that both began and ended
                        // between two polls gets both in one pass.
                        if (files.trim().indexOf("SP_Job_Start") != -1
                                && scanJob.getStartTime() == 0) {
                            scanJob.setStartTime(System.currentTimeMillis());
                            scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                        }
                        if (files.trim().indexOf("SP_Job_End") != -1
                                && scanJob.getStopTime() == 0) {
                            if (scanJob.getStartTime() == 0) {
                                scanJob.setStartTime(System.currentTimeMillis() - 100); //check was not started.
                                scanJob.fireProjectEvent(scanJob, CbProjectEvent.JOB_START);
                            }
                            scanJob.setStopTime(System.currentTimeMillis());
                        }
                    }
                }
            }
        }
        // The local working directory is checked first, then the remote listing; either one fires
        // a single notification per run.
        if (new File(job.getWorkingDirectoryPath() + File.separator + "Job_Ended").exists()) {
            fireFileChanged();
        } else if (sbOutput.indexOf("Job_Ended") != -1) {
            fireFileChanged();
        }
    }

    /**
     * Wraps the path in single quotes and replaces each embedded ' with '\''. A leading "~/" stays
     * outside the quotes so that the shell still expands it. Example: ~/a b's becomes ~/'a
     * b'\''s'. A null path returns null.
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
     * Replaces sbOutput on every call and creates the stderr reader before stdout is drained.
     * Stderr lines are copied into a new sbError only after stdout ends, and both readers are
     * closed in finally.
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
