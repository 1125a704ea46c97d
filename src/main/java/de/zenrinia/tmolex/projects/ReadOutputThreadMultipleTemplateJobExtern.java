/*
 * Keeps the state of an external multiple-template job in step with its remote save directory. run
 * lists that directory recursively over pssh, reads the output through setProcessReader, and gives
 * up with a dialog if the command fails. The top-level entries decide allReady from start-script
 * numbers and their "Multi-Job-Ended-" markers. Each job directory's section sets start and stop
 * times, convergence and JOB_START on its sub-jobs and, through "<name>_Job_Started" and
 * "<name>_Job_Ended", on the job itself. Jobs seen ending are gathered in jobsReady, which
 * triggers BATCH_JOB_FINISHED, and an OutEvent then goes to the listeners, the job among them.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.CbJob;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;

public class ReadOutputThreadMultipleTemplateJobExtern extends ReadOutputTask {
    /**
     * The job whose remote save directory is listed; the constructor also registers it as an
     * OutListener, so the events fired here reach it.
     */
    private ExternalMultipleTemplateJob job;

    /**
     * OutListener registrations stored as class/listener pairs; fireFileChanged steps through them
     * two entries at a time.
     */
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Matches a run of digits: script numbers after each start-script name, and sub-job indices at
     * the start of "/job_" pieces.
     */
    private static final Pattern pNumber = Pattern.compile("\\d+");
    /**
     * The start-script file name compiled as a regular expression, so regex metacharacters in the
     * name are not matched literally.
     */
    private static final Pattern pStartJob = Pattern
            .compile(ExternalMultipleTemplateJob.getStartJobFileName());
    /**
     * Script numbers already counted as ended; the list persists across runs of run, so a number
     * raises oneReady only the first time it is seen.
     */
    private ArrayList<Integer> startJobScriptsReady;
    /**
     * Jobs whose "<name>_Job_Ended" marker was found in the latest run; run clears it before
     * scanning the directories.
     */
    private ArrayList<Job> jobsReady = new ArrayList<>();

    public ReadOutputThreadMultipleTemplateJobExtern(File workingDirectory,
                                                     ExternalMultipleTemplateJob job) {
        this.job = job;
        // The job is both the subject of the listing and one of its listeners.
        this.addOutListener(job);
        this.startJobScriptsReady = new ArrayList<>();
    }

    public void addOutListener(OutListener l) {
        listenerList.add(OutListener.class, l);
    }

    /**
     * Builds a single OutEvent for the job on the first OutListener entry and hands the same event
     * to each listener, walking the pair array from the end; with no listeners no event is
     * created.
     */
    public void fireFileChanged(final int outEventType) {
        Object[] listeners = listenerList.getListenerList();
        OutEvent e = null;
        for (int i = (listeners.length - 2); i >= 0; i -= 2) {
            if (listeners[i] == OutListener.class) {
                if (e == null) {
                    e = new OutEvent(job, outEventType);
                }
                ((OutListener) listeners[i + 1]).fileChanged(e);
            }
        }
    }

    /**
     * Counts ended start scripts collected over all runs so far.
     */
    public int countJobsReady() {
        return startJobScriptsReady.size();
    }

    /**
     * Returns the list object itself; the next run clears and refills it, so a caller holding it
     * sees that run's contents.
     */
    public ArrayList<Job> getJobsReady() {
        return this.jobsReady;
    }

    /**
     * After replacing it, run clears and fills the given list instead.
     */
    public void setJobsReady(final ArrayList<Job> jobsReady) {
        this.jobsReady = jobsReady;
    }

    @Override
    public void run() {
        boolean allReady = true, oneReady = false;
        Process plsDir;
        String tempExternSaveDirectory, execString;

        // With no external save directory, run does nothing and fires no event.
        if (this.job.getExternSaveDirectory() != null) {
            // The corrected directory is derived once and stored on the job; later runs reuse it.
            if (this.job.getCorrectedExternSaveDirectory() == null) {
                this.job
                        .setCorrectedExternSaveDirectory(RunHelper
                                .getCorrectedExternalDirectory(this.job
                                        .getExternSaveDirectory()));
            }
            // Wrapped in single quotes for the remote shell so spaces and quotes in the path do
            // not split it; a leading "~/" stays outside.
            tempExternSaveDirectory = quoteRemotePath(this.job
                    .getCorrectedExternSaveDirectory());

            // Machine.getPuttyCommand splits the command after the pssh path at whitespace and does
            // not interpret quotes itself.
            if (System.getProperty("file.separator").equals("/")) {
                execString = TmoleXRessources.getPuttyPath() + File.separator
                        + "pssh " + this.job.getMachine().getLoginWithPasswordssh()
                        + " " + "cd " + tempExternSaveDirectory
                        + "/;ls -R";
            } else {
                // Same command as above, with the remote part additionally enclosed in double
                // quotes.
                execString = TmoleXRessources.getPuttyPath() + File.separator
                        + "pssh " + this.job.getMachine().getLoginWithPasswordssh()
                        + " \"" + "cd " + tempExternSaveDirectory
                        + "/;ls -R\"";
            }

            try {
                plsDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
                // Output is read fully before waiting, so a long listing cannot block the child on
                // a full pipe while this thread sits in waitFor.
                this.setProcessReader(plsDir);
                plsDir.waitFor();
                // On a non-zero exit the stderr text is shown and run returns before touching the
                // job or firing events.
                if (plsDir.exitValue() != 0) {
                    // TODO: Fehlermeldung ausgeben auf eigenen Listener
                    JOptionPane.showMessageDialog(null, this.sbError
                            .toString());
                    return;
                }
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(null, e.getMessage());
                return;
            }
            String parts;
            // An empty listing, or one without any "./" subdirectory header, skips all evaluation
            // and fires nothing. Otherwise parts becomes the top-level listing, the text before
            // the first "./" header of ls -R.
            if (this.sbOutput.toString().length() > 0 && this.sbOutput.toString().trim().indexOf("./") != -1) {
                parts = this.sbOutput.toString().trim().substring(0,
                        this.sbOutput.toString().trim().indexOf("./"));

                // File.exists takes the name exactly, "*" included; when such a local file exists,
                // the start-script scan is skipped and allReady stays true.
                if (new File(this.job.getWorkingDirectoryPath()
                        + File.separator + "Multi-Job-Ended-*").exists()) {
                    allReady = true;
                } else {
                    // No "Multi-Job-Ended-" entry at all means no script has finished, so allReady
                    // becomes false.
                    if (parts.indexOf("Multi-Job-Ended-") != -1) {
                        Matcher mStart = pStartJob.matcher(parts);
                        Matcher mNumber = pNumber.matcher(parts);
                        allReady = true;
                        oneReady = false;
                        // Each start-script match is paired with the first digit run at or after
                        // its end. Example: the name followed by 7, plus an entry
                        // "Multi-Job-Ended-7", marks script 7 ended; if it is new, 7 is stored and
                        // oneReady is set. A missing end entry for any script makes allReady
                        // false, and a digit run too large for int makes parseInt throw
                        // NumberFormatException.
                        while (mStart.find()) {
                            if (mNumber.find(mStart.end())) {
                                if (parts.indexOf("Multi-Job-Ended-"
                                        + Integer.parseInt(parts.substring(
                                        mNumber.start(), mNumber.end()))) == -1) {
                                    allReady = false;
                                } else {
                                    if (!this.startJobScriptsReady
                                            .contains(Integer.parseInt(parts
                                                    .substring(mNumber.start(),
                                                            mNumber.end())))) {
                                        this.startJobScriptsReady
                                                .add(Integer.parseInt(parts
                                                        .substring(
                                                                mNumber.start(),
                                                                mNumber.end())));
                                        oneReady = true;
                                    }
                                }
                            }
                        }
                    }
                    else
                        allReady = false;
                }
                // Stored before the per-directory scan, so the job's ready flag is updated even
                // when no job directory is found.
                this.job.setAllReady(allReady);
                // check ob die einzelnen Jobdirectories ready sind

                String[] directories = parts.trim().split("\n");
                String[] names;
                // When jobs are being restarted, only their directories are of interest; otherwise
                // those of all jobs in the job list.
                if (this.job.getJobsToRestart() != null
                        && this.job.getJobsToRestart().size() > 0) {
                    names = new String[this.job.getJobsToRestart().size()];
                } else {
                    names = new String[this.job.getJobList().size()];
                }

                // array of names of the directories of interests
                int iNo = 0;
                // Collects, in the order they are listed, the names of job directories whose jobs
                // are not yet copied. Example: four jobs, three directories listed, one of them
                // copied, leaves iNo at 2, and names is cut to two entries.
                for (int iDir = 0; iDir < directories.length; iDir++) {
                    for (int iname = 0; iname < names.length; iname++) {
                        if (this.job.getJobsToRestart() != null
                                && this.job.getJobsToRestart().size() > 0) {
                            if (directories[iDir].equals(this.job.getJobsToRestart().get(iname).getWorkingDirectory().getName())) {
                                if (!this.job.getJobsToRestart().get(iname)
                                        .isCopied()) {
                                    names[iNo] = this.job.getJobsToRestart().get(iname).getWorkingDirectory()
                                            .getName();
                                    iNo++;
                                }
                            }
                        } else {
                            if (directories[iDir].equals(this.job.getSingleJob(iname)
                                    .getWorkingDirectory().getName())) {
                                if (!this.job.getSingleJob(iname).isCopied()) {
                                    names[iNo] = this.job.getSingleJob(iname)
                                            .getWorkingDirectory().getName();
                                    iNo++;
                                }
                            }
                        }
                    }
                }

                if (iNo < names.length) {
                    names = Arrays.copyOfRange(names, 0, iNo);
                }

                // actJob is the top-level job of the current directory section and keeps its last
                // value after the loop, which the BATCH_JOB_FINISHED check below relies on.
                Job actJob = null;
                this.jobsReady.clear();

                for (int i = 0; i < names.length; i++) {
                    // wenn es im OUTPUT ein Unterverzeichnis mit den Namen der
                    // Jobgibt
                    if (this.sbOutput.toString().trim().indexOf("./" + names[i]) != -1) {
                        // gibt es noch ein weiteres Verzeichnis?
                        if (i < names.length - 1) {
                            parts = this.sbOutput
                                    .toString()
                                    .trim()
                                    .substring(
                                            this.sbOutput.toString().trim()
                                                    .indexOf("./" + names[i]),
                                            this.sbOutput.toString().trim()
                                                    .indexOf("./" + names[i + 1]));
                        } else {
                            parts = this.sbOutput.toString().trim().substring(
                                    this.sbOutput.toString().trim().indexOf("./" + names[i]));
                        }
                        String[] filesData;
                        boolean noJob = false;
                        // The template count of the outer job decides, for every directory alike,
                        // whether sections are split at "/job_" into one piece per sub-job or kept
                        // whole with noJob set.
                        if (this.job.getTemplateList().getCountJobTemplates() > 1) {
                            filesData = parts.split("\\/job_");
                        } else {
                            filesData = new String[1];
                            filesData[0] = parts;
                            noJob = true;
                        }

                        // Linear search for the job whose working directory has this name; if none
                        // matches, actJob keeps its previous value.
                        for (int iJob = 0; iJob < this.job.getJobList().size(); iJob++) {
                            if (this.job.getSingleJob(iJob).getWorkingDirectory().getName().equals(names[i])) {
                                actJob = this.job.getSingleJob(iJob);
                                break;
                            }
                        }

                        // Captured before the sub-jobs are scanned, because the scan may set
                        // actJob's start time itself; the "_Job_Started" check below uses the
                        // state from before this section was read.
                        final boolean actJobWasStarted = actJob.getStartTime() != 0;
                        for (String files : filesData) {
                            // Pieces of three characters or fewer are skipped, which keeps
                            // substring(0, 4) within bounds.
                            if (files.trim().length() > 3) {
                                Matcher mNumber = pNumber.matcher(files.trim()
                                        .substring(0, 4));
                                Job scanJob;
                                // Only the first four characters are searched, and the digit run
                                // must end past index 1. Example: "15:\n..." gives 15, ending at
                                // 2, so sub-job 15 is used; otherwise a template job falls back to
                                // sub-job 0 and any other job is scanned itself.
                                if (!noJob && mNumber.find()
                                        && mNumber.end() > 1) {
                                    scanJob = ((TemplateJob) actJob)
                                            .getJobList().getJob(
                                                    Integer.parseInt(files.trim()
                                                            .substring(mNumber.start(),
                                                                    mNumber.end())));
                                } else if ((actJob instanceof TemplateJob)) {
                                    scanJob = ((TemplateJob) actJob)
                                            .getJobList().getJob(0);
                                } else {
                                    scanJob = actJob;
                                }
                                // A null scanJob leaves the piece unprocessed.
                                if (scanJob != null) {
                                    // Geometry jobs react to at most one of RUNNING, FAILED or
                                    // CONVERGED per piece, in that order. Zero start or stop times
                                    // mean not yet recorded, so a marker takes effect only once.
                                    if (scanJob.getJobType().isGeo()) {
                                        if (files.trim().indexOf(
                                                "GEO_OPT_RUNNING") != -1
                                                && scanJob.getStartTime() == 0) {
                                            if (actJob.getStartTime() == 0) {
                                                actJob.setStartTime(System
                                                        .currentTimeMillis());
                                            }
                                            if (scanJob.getStartTime() == 0) {
                                                scanJob.setStartTime(System
                                                        .currentTimeMillis());
                                            }
                                            scanJob.fireProjectEvent(scanJob,
                                                    CbProjectEvent.JOB_START);
                                        } else if (files.trim().indexOf(
                                                "GEO_OPT_FAILED") != -1
                                                && scanJob.getStopTime() == 0) {
                                            // Unlike the converged case, no JOB_START is fired
                                            // here, and the sub-job's start is set to the current
                                            // time while actJob's is back-dated by 100 ms.
                                            if (scanJob.getStartTime() == 0) {
                                                if (actJob.getStartTime() == 0) {
                                                    actJob.setStartTime(System
                                                            .currentTimeMillis() - 100);
                                                }
                                                scanJob.setStartTime(System
                                                        .currentTimeMillis());
                                            }
                                            scanJob.setConverged(false);
                                            scanJob.setStopTime(System
                                                    .currentTimeMillis());
                                        } else if (files.trim().indexOf(
                                                "GEO_OPT_CONVERGED") != -1
                                                && scanJob.getStopTime() == 0) {
                                            // A converged marker found without a recorded start
                                            // back-dates both starts by 100 ms, so start precedes
                                            // stop, and fires JOB_START before the stop time and
                                            // convergence are set.
                                            if (actJob.getStartTime() == 0) {
                                                actJob.setStartTime(System
                                                        .currentTimeMillis() - 100);
                                            }
                                            if (scanJob.getStartTime() == 0) {
                                                scanJob.setStartTime(System
                                                        .currentTimeMillis() - 100);
                                                scanJob.fireProjectEvent(
                                                        scanJob,
                                                        CbProjectEvent.JOB_START);
                                            }
                                            scanJob.setConverged(true);
                                            scanJob.setStopTime(System
                                                    .currentTimeMillis());
                                        }
                                    } else {
                                        // Non-geometry jobs check start and end independently, so
                                        // a piece holding both markers records start and stop in
                                        // one run.
                                        if (files.trim().indexOf(
                                                "SP_Job_Start") != -1) {
                                            if (scanJob.getStartTime() == 0) {
                                                if (actJob.getStartTime() == 0) {
                                                    actJob.setStartTime(System
                                                            .currentTimeMillis());
                                                }
                                                if (scanJob.getStartTime() == 0) {
                                                    scanJob.setStartTime(System
                                                            .currentTimeMillis());
                                                }
                                                scanJob.fireProjectEvent(scanJob,
                                                        CbProjectEvent.JOB_START);
                                            }
                                        }
                                        if (files.trim().indexOf("SP_Job_End") != -1) {
                                            if (scanJob.getStopTime() == 0) {
                                                // An end marker seen before any start back-dates the
                                                // missing start times by 100 ms and fires JOB_START
                                                // first, keeping the start-then-stop order of
                                                // events.
                                                if (actJob.getStartTime() == 0) {
                                                    actJob.setStartTime(System
                                                            .currentTimeMillis() - 100);
                                                }
                                                if (scanJob.getStartTime() == 0) {
                                                    scanJob.setStartTime(System
                                                            .currentTimeMillis() - 100);
                                                    scanJob.fireProjectEvent(scanJob,
                                                            CbProjectEvent.JOB_START);
                                                }
                                                scanJob.setStopTime(System
                                                        .currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // TODO: Wenn der Mutltijob selbst beendet wurde
                        if (!actJobWasStarted && parts.indexOf(actJob.getWorkingDirectory().getName() + "_Job_Started") != -1) {
                            actJob.setStartTime(System.currentTimeMillis());
                            actJob.fireProjectEvent(actJob, CbProjectEvent.JOB_START);
                        }
                        // Each run that still sees "<name>_Job_Ended" sets the stop time again and
                        // adds the job to jobsReady.
                        if (parts.indexOf(actJob.getWorkingDirectory().getName() + "_Job_Ended") != -1) {
                            if (actJob.getStartTime() == 0) {
                                actJob.setStartTime(System
                                        .currentTimeMillis() - 100);
                            }
                            actJob.setStopTime(System.currentTimeMillis());
                            jobsReady.add(actJob);
                        }

                    }
                }
                // TODO: hier die einzelnen Jobs
                if(this.jobsReady.size() > 0) {
                    actJob.fireProjectEvent(actJob,
                            CbProjectEvent.BATCH_JOB_FINISHED);
                }
                // OUT_CHANGED wins over STATUS_CHANGED; the latter fires only when a script number
                // was newly recorded in this run, and otherwise no OutEvent is sent.
                if (allReady) {
                    fireFileChanged(OutEvent.OUT_CHANGED);
                } else if (oneReady) {
                    fireFileChanged(OutEvent.STATUS_CHANGED);
                }
            }
        }
    }

    /**
     * Setzt einen Pfad fuer die entfernte Shell in einfache Anfuehrungszeichen,
     * ein fuehrendes "~" bleibt fuer die Expansion erhalten.
     */
    private static String quoteRemotePath(String path) {
        String prefix = "";
        // A bare "~" is returned as is so the remote shell can expand it.
        if (path.equals("~")) {
            return path;
        }
        if (path.startsWith("~/")) {
            prefix = "~/";
            path = path.substring(2);
        }
        // Example: "~/run 1" becomes ~/'run 1', and it's becomes 'it'\''s', which ends the quote,
        // adds an escaped quote and starts a new one.
        return prefix + "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * Liest die Ausgabestreams des Prozesses ein.
     *
     * @param subProcess
     *            Prozess
     * @throws IOException
     *             bei Lesefehlern
     */
    private void setProcessReader(Process subProcess) throws IOException {
        // Both buffers are replaced on each call, so run only sees this command's output; the "\n"
        // after every line is what the later split into directory names uses.
        this.sbOutput = new StringBuilder();
        String s;
        BufferedReader bin = new BufferedReader(new InputStreamReader(
                subProcess.getInputStream()));
        BufferedReader bine = new BufferedReader(new InputStreamReader(
                subProcess.getErrorStream()));

        try {
            // The stderr reader is set up before stdout is read; its lines are copied into sbError
            // only after stdout has ended.
            ErrorStreamReader errorReader = new ErrorStreamReader(bine);
            while ((s = bin.readLine()) != null) {
                this.sbOutput.append(s).append("\n");
            }

            this.sbError = new StringBuilder();
            for (String e : errorReader.getLines()) {
                this.sbError.append(e).append("\n");
            }
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            // Both readers are closed whether reading finished or threw.
            bin.close();
            bine.close();
        }
    }
}
