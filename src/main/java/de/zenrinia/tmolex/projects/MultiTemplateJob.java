/*
 * Runs a batch of TemplateJobs, each holding a list of templates that become TURBOMOLE single jobs
 * or MOPAC calculations. saveDirectly is the setup step: it turns every Template into a single job
 * inside its TemplateJob, starts MOPAC calculations at once, keeps only TemplateJobs whose MOs
 * check out, and writes the start-job shell script and the job list file. startJob then launches
 * up to the assigned number of CPUs of startable TemplateJobs, and projectChanged starts the next
 * one whenever one finishes, until none is left to run. The inherited actJobId is shared state:
 * during saving it numbers single jobs inside one TemplateJob, and during a run it is the index of
 * the last TemplateJob tried. initAfterSave rebuilds the listener chain after loading and either
 * resumes an interrupted run or starts a pending one.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.compounds.BigErrorDialog;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.BatchJobable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.handler.ProcessHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.LocalRunnable;

/**
 * A MultiTemplateJob runs several TemplateJobs in parallel and consists of such TemplateJob-items.
 * At most as many TemplateJob-items are started at once as CPUs are assigned to the job.
 *
 */
public class MultiTemplateJob extends MultipleJob implements BatchJobable {

    /**
     * Job number returned by getNewJobNumber().
     *
     */
    protected int jobnumber = 1;
    /** serialization id */
    private static final long serialVersionUID = 34L;

    /**
     * Empty constructor; getSimpleCopy uses it and then fills the instance through
     * copySimpleSettingsTo.
     */
    public MultiTemplateJob() {
    }

    /**
     * Copies the simple properties to a new MultiTemplateJob
     *
     * @return A MultiTemplateJob with the same simple settings as the original MultiTemplateJob
     */
    @Override
    public MultiTemplateJob getSimpleCopy() {
        // Creating a MultiTemplateJob here, rather than the parent type, keeps the copy's runtime
        // type for callers that cast or check it.
        MultiTemplateJob ret = new MultiTemplateJob();
        copySimpleSettingsTo(ret);
        return ret;
    }

    /**
     * Adds a new TemplateJob-item to the job list
     *
     * @param j TemplateJob-item to add.
     */
    public void addTemplateJob(TemplateJob j) {
        // The TemplateJob is stored in the inherited job list under its own job ID.
        getJobList().addJob(j.getJobID(), j);
    }

    /**
     * Creates the jobs of all TemplateJob-items from their templates, starts the MOPAC calculations of MOPAC templates
     * and writes the start-job file and the job list file.
     * @throws Exception Problems in saving the job.
     * @return always <code>true</code>.
     */
    @Override
    public boolean saveDirectly() throws Exception {
        // Single-job numbering starts at 0 for the first TemplateJob and is reset at the end of
        // each outer pass, so every TemplateJob numbers its own single jobs from 0.
        actJobId = 0;

        // allok is only ever set to false when a MOPAC template is met.
        boolean allok = true;

        // Collects one message per template that failed; the message length later decides which
        // dialog shows it.
        StringBuilder errorBuilder = new StringBuilder();

        // Only TemplateJobs that pass the MO check are collected here, and only these are written
        // into the start-job script.
        ArrayList<TemplateJob> actJobs = new ArrayList<>();
        // Outer loop over TemplateJobs, inner loop over each TemplateJob's templates; Template
        // entries become TURBOMOLE single jobs, MopacTemplate entries start MOPAC runs.
        for (int j = 0; j < getJobList().size(); j++) {
            for (int i = 0; i < ((TemplateJob) getJobList().getJob(j)).getTemplateList().size(); i++) {

                if (((TemplateJob) getJobList().getJob(j)).getTemplateList().get(i) instanceof Template) {
                    ((TemplateJob) getJobList().getJob(j)).setParentJob(this);
                    try {
                        // Reuses the existing first single job instead of creating one when the
                        // TemplateJob already has jobs and the template is the first one, or the
                        // second one directly after exactly one MOPAC template; e.g. templates
                        // [MOPAC, Template] with a non-empty job list give i=1 and take this
                        // branch.
                        if ((i == 0 && ((TemplateJob) getJobList().getJob(j)).getJobList().size() != 0) || (i == 1 && ((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates() == 1 && ((TemplateJob) getJobList().getJob(j)).getJobList().size() != 0)) {
                            // The reused job is updated in place at index 0; the final false
                            // argument differs from the true passed for newly created jobs below.
                            Job actJob = ((TemplateJob) getJobList().getJob(j)).getJobList().getJob(0);
                            File workDir = actJob.getWorkingDirectory();
                            File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());

                            ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, 0, file, false);
                        } else {
                            File workDir;
                            // A single job (optionally after one MOPAC template) runs in the TemplateJob directory itself
                            if (((TemplateJob) getJobList().getJob(j)).getTemplateList().size() == 1 || (((TemplateJob) getJobList().getJob(j)).getTemplateList().size() == 2 && ((((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates() == 1) != false))) {
                                workDir = getJobList().getJob(j).getWorkingDirectory();

                            } else {
                                // With several TURBOMOLE templates each single job gets its own
                                // subdirectory named job_ plus the formatted actJobId, e.g. the
                                // second Template of a TemplateJob goes to the directory formatted
                                // from 1.
                                workDir = new File(getJobList().getJob(j).getWorkingDirectoryPath() + File.separator + "job_" + decimalFormat.format(actJobId));
                                workDir.mkdir();
                            }

                            // A fresh Job for this template, set as non-temporary and parented to
                            // its TemplateJob so its events reach that TemplateJob.
                            Job actJob = new Job(workDir);

                            actJob.setIsTemporarily(false);


                            actJob.setParentJob(((TemplateJob) getJobList().getJob(j)));

                            // The job actually kept is the one returned by addJob, so later calls
                            // work on the list's instance.
                            actJob = (Job) ((MultipleJob) getJobList().getJob(j)).getJobList().addJob(actJobId, actJob);

                            // The new job starts from the TemplateJob's own control file, while
                            // its settings are then written to the control file name inside
                            // workDir.
                            actJob.controldata.readControl(new File(((MultipleJob) getJobList().getJob(j)).getWorkingDirectory() + File.separator + "control"));

                            File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());

                            actJob.setProjectTitle(getProjectTitle());


                            // When MOPAC templates are present the template index is shifted by
                            // their count; with one MOPAC template, i=2 becomes 1.
                            if (((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates() > 0) {
                                ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, i - ((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates(), file, true);
                            } else {
                                ((TemplateJob) getJobList().getJob(j)).setJobSettings(actJob, i, file, true);
                            }
                        }

                    } catch (Exception e) {
                        // A failing template is logged and reported, but the loop continues with
                        // the MO check and the remaining templates.
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage());
                        errorBuilder.append(TmoleX.resBTmoleX.getString("MESS_PROBLEMS_WHILE_USING_TEMPLATE_IN_JOB")).append((TemplateJob) getJobList().getJob(j)).append("\n").append(e.getMessage()).append("\n");
                    }
                    // Looks up the single job by the same shifted index used above; if its MOs
                    // fail the check, the whole TemplateJob becomes non-startable and stays out of
                    // actJobs.
                    if (!((TemplateJob) getJobList().getJob(j)).getJobList().getJob(i - ((TemplateJob) getJobList().getJob(j)).getTemplateList().getCountMopacTemplates()).checkMos()) {
                        ((TemplateJob) getJobList().getJob(j)).setStartable(false);
                    } else {
                        // The contains check keeps a TemplateJob with several templates from being
                        // added once per template.
                        if (!actJobs.contains(((TemplateJob) getJobList().getJob(j)))) {
                            actJobs.add(((TemplateJob) getJobList().getJob(j)));
                        }

                    }

                    // Only TURBOMOLE templates advance the single-job number; MOPAC templates do
                    // not use one.
                    actJobId++;

                } else if (((TemplateJob) getJobList().getJob(j)).getTemplateList().get(i) instanceof MopacTemplate) {

                    allok = false;

                    // The jcpu loop body runs once, creating and starting one MopacJob for this
                    // template.
                    MopacJob mopacJob;
                    for (int jcpu = 0; jcpu < 1; jcpu++) {
                        MopacTemplate mTemplate = (MopacTemplate) ((TemplateJob) getJobList().getJob(j)).getTemplateList().get(i);

                        // An active uhf field in the TemplateJob's control data forces the MOPAC
                        // run to be unrestricted; otherwise the template's own uhf flag decides.
                        if (getJobList().getJob(j).getControlData().getControlField("uhf").isActive()) {
                            // A NaN charge in the template means no charge was set there, so the
                            // molecule's charge is used instead.
                            if (Float.isNaN(mTemplate.getCharge())) {
                                mopacJob = new MopacJob(mTemplate.getMethod(), getJobList().getJob(j).getControlData().getMolecule().getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(),
                                        mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), true, getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                            } else {
                                mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(),
                                        mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), true, getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                            }
                        } else {
                            if (Float.isNaN(mTemplate.getCharge())) {
                                mopacJob = new MopacJob(mTemplate.getMethod(), getJobList().getJob(j).getControlData().getMolecule().getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(),
                                        mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(), getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                            } else {
                                mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), getJobList().getJob(j).getWorkingDirectory().getName(),
                                        mTemplate.isCosmo(), getJobList().getJob(j).getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(), getJobList().getJob(j).getWorkingDirectory().getParent(), false);
                            }
                        }
                        // The MOPAC calculation starts right away during saving, and the job is
                        // recorded in the TemplateJob's MOPAC job list.
                        mopacJob.startCalculation(this, TmoleXRessources.getMopacPath());
                        ((TemplateJob) getJobList().getJob(j)).getMopacJobs().add(mopacJob);
                    }
                }
            }
            actJobId = 0;
        }


        // Short messages (3 to 299 characters) go to a warning pane, longer ones to a
        // BigErrorDialog; e.g. a 150-character message shows in the pane, a 400-character one in
        // the big dialog.
        if (errorBuilder.toString().length() > 2 && errorBuilder.toString().length() < 300) {
            JOptionPane.showMessageDialog(null, "MultiTemplateJob save directly: " + errorBuilder.toString(), CbConfiguration.resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
        } else if (errorBuilder.toString().length() > 299) {
            new BigErrorDialog(errorBuilder);
        }

        // Reset so the run started later begins counting TemplateJobs from the first entry.
        actJobId = 0;
        saveStartJobFile(actJobs);

        // The job list file is written after the start-job script, and the method returns true
        // even when templates failed.
        saveJobListFile();
        return true;

    }

    /**
     * Saves the start-job shell script in the working directory, which runs the single jobs of the given TemplateJobs.
     * @param templateJobs List of TemplateJobs, which are included in the start-job file.
     * @throws IOException Problems in writing the start-job file.
     */
    public void saveStartJobFile(ArrayList<TemplateJob> templateJobs) throws IOException {
        // Builds the script in memory and writes it in one pass at the end.
        StringBuilder buf = new StringBuilder();
        String line = "\n";

        buf.append("#!/bin/sh").append(line);
        // Try to set an unlimited stack size, falling back to 1048576 kB
        buf.append("ulimit -s unlimited > /dev/null 2>&1").append(line);
        // If an unlimited stack size is refused, the script tries 1048576 kB and, failing that
        // too, prints a warning with the current limit.
        buf.append("if [ $? -ne 0 ]; then").append(line);
        buf.append("ulimit -s 1048576 > /dev/null 2>&1").append(line);
        buf.append("if [ $? -ne 0 ]; then").append(line);
        buf.append("echo \"WARNING: Could not set stack size!\"").append(line);
        buf.append("echo \"         Some jobs might fail to run, please check size limit.\"").append(line);
        buf.append("echo \"         Output of ulimit -s is:\"").append(line).append("ulimit -s").append(line);
        buf.append("fi").append(line);
        buf.append("fi").append(line);
        // Parallel SMP settings are exported only for more than one CPU; with one CPU the programs
        // run serially.
        if (getNoOfCPU() > 1) {
            buf.append("export PARA_ARCH=SMP").append(line);
            buf.append("export PARNODES=").append(getNoOfCPU()).append(line);
            buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
        }
        buf.append("export PERL_BADLANG=0").append(line);

        String workingDirectoryName;
        // The script is run from this job's working directory, so each TemplateJob directory is
        // entered by its name only.
        for (int j = 0; j < templateJobs.size(); j++) {
            workingDirectoryName = templateJobs.get(j).getWorkingDirectory().getName();
            buf.append("cd \"").append(workingDirectoryName).append("\"").append(line);
            // The if guard skips a TemplateJob's commands when its directory cannot be entered;
            // the matching fi closes it after cd ..
            buf.append("if [ $? -eq 0 ]; then").append(line);

            Job actJob;
            for (int i = 0; i < templateJobs.get(j).getJobList().size(); i++) {
                actJob = templateJobs.get(j).getSingleJob(i);

                // From the second single job on, the previous job's coord file is copied into the
                // current job's directory, so each step starts from the structure of the one
                // before.
                if (i != 0) {
                    buf.append("cp -f").append(" ").append(templateJobs.get(j).getSingleJob(i - 1).getWorkingDirectory().getName()).append("/").append("coord").append(" ").append(actJob.getWorkingDirectory().getName()).append(line);
                }

                // A TemplateJob with one single job runs in its own directory, matching how
                // saveDirectly placed it; with several, the script enters and leaves each job
                // subdirectory.
                if (templateJobs.get(j).getJobList().size() != 1) {
                    buf.append("cd ").append(actJob.getWorkingDirectory().getName()).append(line);
                }

                // Geometry jobs run through jobex with the job's parameters; other jobs run their
                // main program plus up to three more, each writing to a file named after the
                // program with .out appended.
                if (actJob.getJobType().isGeo()) {
                    buf.append("jobex").append(" ").append(actJob.getParameter()).append(line);
                } else {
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
                }

                if (templateJobs.get(j).getJobList().size() != 1) {
                    // cd - returns to the TemplateJob directory so the next single job's relative
                    // paths still work.
                    buf.append("cd -").append(line);
                }

            }
            buf.append("cd ..").append(line);
            buf.append("fi").append(line);
        }


        // The script is written as start-job in this job's working directory and marked
        // executable.
        File startJobFile = new File(getWorkingDirectory().getPath() + File.separator + "start-job");
        FileWriter bw = new FileWriter(startJobFile);
        bw.write(buf.toString());
        bw.close();
        startJobFile.setExecutable(true);
    }

    /**
     * Starts the MultiTemplateJob. The MultiTemplateJob is only started, if binariesDetected is true, or the Job runs
     * externally. A restart is done if requested; otherwise up to the number of assigned CPUs of startable
     * TemplateJobs are started.
     *
     * @return <code>true</code>, if the MultiTemplateJob has been started.
     */
    @Override
    public synchronized boolean startJob() throws Exception {
        try {
            // In the demo version only 1-12, 50-60 and 110-120 atoms are allowed; e.g. 30 atoms is
            // refused with a message, 55 atoms passes.
            if (TmoleXRessources.isIsDemo()) {
                int countAtoms = controldata.getMolecule().getAtoms().size();
                if ((countAtoms > 12 && countAtoms < 50) || (countAtoms > 60 && countAtoms < 110) || countAtoms > 120) {
                    JOptionPane.showMessageDialog(null, "This is a TURBOMOLE-Demo Version. \n Only structures with 1-12, 50-60, and 110-120 atoms \n can be calculated with the DEMO version!");
                    return false;
                }
            }

            // Local runs need the detected binaries; external runs skip this check.
            if (!binariesDetected && !(this instanceof ExternRunnable)) {
                JOptionPane.showMessageDialog(null, "The client version of TmoleX does not contain the full TURBOMOLE version \n for your local machine! \n Please run jobs on remote systems only or upgrade TmoleX client to the \n full TmoleX version.");
                return false;
            }

            // A restart hands over to restartJob instead of starting the TemplateJobs from the
            // beginning.
            if (isIsRestart()) {
                restartJob();
                return true;

            } else {
                saveTemplateFile();

                if (hasOneStartable()) {
                    actJobId = 0;
                    setStartTime(System.currentTimeMillis());
                    // noOfCpu is raised for each TemplateJob that is skipped or fails to start, so
                    // the loop keeps going until that many have started or the list ends.
                    int noOfCpu = getNoOfCPU();

                    StringBuilder errorMessage = new StringBuilder();

                    // e.g. 2 CPUs and jobs [non-startable, A, B, C]: i=0 skips and raises the
                    // limit to 3, A and B start, and actJobId ends at 2, from where projectChanged
                    // starts C.
                    for (int i = 0; i < noOfCpu; i++) {
                        if (i != 0) {
                            // actJobId is advanced before the size check, so with more CPUs than
                            // TemplateJobs it can reach the list size; projectChanged then starts
                            // nothing further.
                            actJobId++;
                        }
                        if (i >= aJobList.size()) {
                            break;
                        }
                        if (((TemplateJob) aJobList.getJob(i)).isStartable()) {
                            ((TemplateJob) aJobList.getJob(i)).setParentJob(this);
                            ((TemplateJob) aJobList.getJob(i)).setCore(getCore());

                            // A TemplateJob that refuses to start frees its slot for the next one,
                            // and its error messages are collected for one dialog.
                            if (!((TemplateJob) aJobList.getJob(i)).startJob()) {
                                errorMessage.append(aJobList.getJob(i)).append("\n").append(((TemplateJob) aJobList.getJob(i)).getErrorMessages().toString()).append("\n");
                                noOfCpu++;
                            }
                        } else {
                            noOfCpu++;
                        }
                    }

                    if (errorMessage.toString().length() > 2) {
                        JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), errorMessage.toString());
                    }

                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            // Any exception is logged with its stack trace and reported to the caller as not
            // started.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        }
    }

    /**
     * the MultiTemplateJob must have at least one startable TemplateJob
     *
     * @return <code>true</code>, if any TemplateJob is startable.
     */
    @Override
    protected boolean hasOneStartable() {
        // Stops at the first startable TemplateJob; an empty list gives false.
        boolean ok = false;
        for (int i = 0; i < getJobList().size(); i++) {
            if (((TemplateJob) getJobList().getJob(i)).isStartable()) {
                ok = true;
                break;
            }
        }
        return ok;
    }

    /**
     * Initialize the MultiTemplateJob after a file was loaded. If applicable, the MultiTemplateJob is reset and restarted,
     * or started if required. Also the project listeners are added, which are not saved in the file.
     *
     * @param onlyListener Defines, whether only the listener should be added
     */
    @Override
    public void initAfterSave(boolean onlyListener) {
        // Resets copying progress and rebuilds the project listeners, which are not stored in the
        // file.
        setCopyingProgress(-1);

        projectListener = new ArrayList<>();
        // Builds the event chain: each TemplateJob reports to the job list, and the job list
        // reports to this job.
        getJobList().initAfterSaveInScanJob();
        getJobList().addProjectListener(this);


        for (int i = 0; i < getJobList().size(); i++) {
            getJobList().getJob(i).initAfterSave(true);
            getJobList().getJob(i).addProjectListener(getJobList());
        }

        // A local job that had started, never stopped and had no run error was interrupted, so it
        // is reset and resumed; otherwise a job flagged to start is passed to the ProcessHandler.
        if (!(this instanceof ExternRunnable) && getStartTime() != 0 && getStopTime() == 0 && !isRunError()) {
            resetForContinue();
            restartJob();
        } else if (isStartRun()) {
            ProcessHandler.getInstance().startJob(this);
        }

    }

    /**
     * gets the running Job
     *
     * @return The running Job, if only one CPU is used, otherwise <code>null</code>.
     */
    @Override
    public Job getRunningJob() {
        // With several CPUs more than one job can run at once, so no single running job is
        // returned.
        if (getNoOfCPU() > 1) {
            return null;
        } else {
            // Goes two levels down: the TemplateJob at actJobId, then its single job at its own
            // actJobId, and returns that job only if both are in RUN status.
            if ((TemplateJob) getJobList().getJob(actJobId) != null && ((TemplateJob) getJobList().getJob(actJobId)).getStatus() == LocalRunnable.RUN) {
                if (((TemplateJob) getJobList().getJob(actJobId)).getJobList().getJob(((TemplateJob) getJobList().getJob(actJobId)).getActJobId()) != null && ((TemplateJob) getJobList().getJob(actJobId)).getJobList().getJob(((TemplateJob) getJobList().getJob(actJobId)).getActJobId()).getStatus() == LocalRunnable.RUN) {
                    return ((TemplateJob) getJobList().getJob(actJobId)).getJobList().getJob(((TemplateJob) getJobList().getJob(actJobId)).getActJobId());
                } else {
                    return null;
                }

            } else {
                return null;
            }
        }
    }

    /**
     * Restart the MultiTemplateJob. If the job does not run externally, the TemplateJobs in a restartable status are
     * restarted, at most as many as CPUs are assigned.
     *
     * @return <code>true</code>, if the MultiTemplateJob was tried to be restarted, <code>false</code> for external jobs.
     */
    @Override
    public boolean restartJob() {

        int usedCPUs = 0;

        if (!(this instanceof ExternRunnable)) {
            // Each TemplateJob that is running, not started, stopped or not converged is reset and
            // restarted, until as many as the CPU count have been restarted.
            for (int i = 0; i < getJobList().size(); i++) {
                Job actJob = getJobList().getJob(i);
                // actJobId follows the loop and ends at the last TemplateJob visited, which is
                // where projectChanged continues starting further ones.
                actJobId = i;
                File workDir = null;

                if (actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.NOTSTARTED || actJob.getStatus() == LocalRunnable.STOPPED || actJob.getStatus() == LocalRunnable.NOTCONVERGED) {
                    ((TemplateJob) actJob).resetForContinue(false);
                    ((TemplateJob) actJob).restartJob();
                    usedCPUs++;
                }
                if (usedCPUs == getNoOfCPU()) {
                    break;
                }

            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Listens to project changes: When a TemplateJob finishes, the next TemplateJob is started. When no TemplateJob
     * is left to run, the MultiTemplateJob is finished. Other project changes are forwarded, if they are sent by the
     * MultiTemplateJob itself.
     * @param je Project changes from the project listeners.
     */
    @Override
    public synchronized void projectChanged(CbProjectEvent je) {
        if (je.getType() == CbProjectEvent.JOB_FINISHED || je.getType() == CbProjectEvent.JOB_KILLED) {

            // A killed job gets a stop time equal to its start time; a finished one gets the
            // current time.
            if (((Job) je.getSource()).isKilled()) {
                ((Job) je.getSource()).setStopTime(((Job) je.getSource()).getStartTime());
                // The finished job is detached from its parent unless this object is a
                // MultipleTemplateJob.
                if (!(this instanceof MultipleTemplateJob)) {
                    ((Job) je.getSource()).setParentJob(null);
                }
            } else {
                ((Job) je.getSource()).setStopTime(System.currentTimeMillis());
                if (!(this instanceof MultipleTemplateJob)) {
                    ((Job) je.getSource()).setParentJob(null);
                }

            }

            // The next TemplateJob is started only if this job is neither killed nor in run error
            // and the event comes from one of its own TemplateJobs; otherwise the whole job is
            // marked killed.
            if (!(isKilled() || isRunError() || !(getJobList().containsJob((Job) je.getSource())))) {

                StringBuilder errorMessage = new StringBuilder();

                boolean startRun = false;
                // Advances actJobId to the next TemplateJob, skips converged ones, and stops after
                // the first successful start; a failed start marks that TemplateJob as run error
                // and moves on.
                while (actJobId < getJobList().size() - 1 && !(getJobList().getJob(actJobId)).isRestarted()) {
                    if (startRun) {
                        break;
                    }
                    actJobId++;
                    if (((TemplateJob) getJobList().getJob(actJobId)).getStatus() == LocalRunnable.CONVERGED) {
                        continue;
                    }
                    try {
                        ((TemplateJob) getJobList().getJob(actJobId)).setParentJob(this);
                        ((TemplateJob) getJobList().getJob(actJobId)).setCore(getCore());
                        if (!((TemplateJob) getJobList().getJob(actJobId)).startJob()) {
                            errorMessage.append(getJobList().getJob(actJobId)).append("\n").append(((TemplateJob) getJobList().getJob(actJobId)).getErrorMessages()).append("\n");
                            ((TemplateJob) getJobList().getJob(actJobId)).setRunError(true);

                        } else {
                            startRun = true;
                        }
                    } catch (Exception e) {
                        errorMessage.append(e.getMessage());
                        ((TemplateJob) getJobList().getJob(actJobId)).setRunError(true);
                    }
                }

                // Collected start errors are shown only when more than 5 characters of text were
                // gathered.
                if (errorMessage.toString().length() > 5) {
                    JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), errorMessage.toString());
                }

                // The batch is finished when no TemplateJob is running and none is still waiting
                // as not started and startable.
                boolean ready = true;
                for (int i = 0; i < getJobList().size(); i++) {
                    if (getJobList().getJob(i).getStatus() == LocalRunnable.NOTSTARTED && ((TemplateJob) getJobList().getJob(i)).isStartable()) {
                        ready = false;
                        break;
                    } else if (getJobList().getJob(i).getStatus() == LocalRunnable.RUN) {
                        ready = false;
                        break;

                    }
                }
                if (ready) {
                    setStopTime(System.currentTimeMillis());
                    fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
                    // With one TemplateJob left, it is detached and a REPLACE_MULTIPLE_JOB event
                    // is fired after JOB_FINISHED.
                    if (getJobList().size() == 1) {
                        if (getJobList().size() == 1) {
                            getJobList().getJob(0).setParentJob(null);
                        }
                        fireProjectEvent(this, CbProjectEvent.REPLACE_MULTIPLE_JOB);

                    }
                }
            } else {
                // Stop time equal to start time is how a killed job is recorded, as for the killed
                // single jobs above.
                setStopTime(getStartTime());

                fireProjectEvent(this, CbProjectEvent.JOB_KILLED);

            }

        } else if (this.equals(je.getSource())) {

            // Other event types are passed on only when this job itself is their source.
            fireProjectEvent(je.getSource(), je.getType());

        }
    }

    /**
     * Kills the MultiTemplateJob.
     */
    @Override
    public void killJob() {
        killJob(true);
    }

    /**
     * Kills the MultiTemplateJob. It is tried to kill every running job.
     *
     * @param showMessages Defines, whether a kill event is fired.
     * @return <code>true</code>, if a parent job was marked as killed.
     */
    @Override
    public boolean killJob(boolean showMessages) {
        boolean batchJobKilled = false;
        boolean actProcesskilled = false;
        // Walks the list from the end; only the first parent found is marked killed, with its stop
        // time set to its start time.
        for (int ix = (getJobList().size() - 1); ix >= 0; ix--) {

            if (getJobList().getJob(ix).getParentJob() != null && batchJobKilled == false) {
                getJobList().getJob(ix).getParentJob().setKilled(true);
                getJobList().getJob(ix).getParentJob().setStopTime(getJobList().getJob(ix).getParentJob().getStartTime());
                batchJobKilled = true;
            }

            // Jobs that have started but not stopped are killed.
            if (getJobList().getJob(ix).getStartTime() != 0 && getJobList().getJob(ix).getStopTime() == 0 && actProcesskilled == false) {
                getJobList().getJob(ix).killJob();
            }
        }

        if (showMessages) {
            fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
        }

        // Tells the caller whether a parent job was marked as killed.
        return batchJobKilled;
    }

    /**
     * Reads the control files of all TemplateJobs.
     *
     * @return The result of reading the last TemplateJob, <code>true</code> if there is none.
     */
    @Override
    public boolean readControl() {
        boolean ok = true;

        for (int i = 0; i < getJobList().size(); i++) {
            // Each TemplateJob reads its control file with false passed, and each result
            // overwrites the previous one.
            ok = getJobList().getJob(i).readControl(false);

        }
        return ok;
    }

    public boolean hasJobWithDirectory(File jobDirectory) {

        // Only the name of the given directory is used: true if a directory of that name exists
        // under this job's working directory; null gives false.
        if (jobDirectory != null && new File(getWorkingDirectory() + File.separator + jobDirectory.getName()).exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No method of this class assigns jobnumber, so here this returns its initial value 1.
     */
    public int getNewJobNumber() {
        return jobnumber;
    }
}
