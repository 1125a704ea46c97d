/*
 * Runs a chain of calculations described by an ordered template list. Each Template entry becomes
 * a child Job in the job list with its own control file, and each MopacTemplate starts a MopacJob
 * before any child runs. startJob builds the children and starts at most the first one.
 * fileChanged is the callback for each finished child or Mopac run: it copies coordinates and
 * selected keywords into the next child, writes that child's control through setJobSettings and
 * starts it, and after the last child it reads the project control back and fires JOB_FINISHED.
 * saveDirectly lays out the same children and writes a shell script to run them outside the
 * program. The shared cursor actJobId marks the active child, and onlySave stops fileChanged from
 * starting the children it prepares.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.handler.TemplateHandler;
import de.zenrinia.tmolex.projects.event.OutEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

/**
 * Run type Job. Class to define a job with more than one calculation
 *
 */
public class TemplateJob extends MultipleJob {

    /**
     * Ordered mix of Template and MopacTemplate entries. getCountMopacTemplates is used to tell
     * whether children share the project directory and to shift list positions into Template-only
     * indices for getJobTemplate.
     */
    protected TemplateList templateList;
    /**
     * Mopac runs in the order they were started. fileChanged takes coordinates from the last
     * entry, and getMopacError and the run-error check look at the first.
     */
    protected ArrayList<MopacJob> mopacJobs;
    /**
     * Path of the template file. setJobSettings reads it when the list is null or the selected
     * Template has no control data, so it must name a readable file in those cases.
     */
    protected String templateFile;
    private static final long serialVersionUID = 31L;
    /**
     * Rebuilt at the start of each startJob. Because it is transient, it is null before the first
     * start and after deserialization.
     */
    private transient StringBuilder errorMessages;
    /**
     * Set in saveDirectly once a Mopac entry is handled. Every Template entry processed after that
     * skips setJobSettings. Nothing in this class sets it back to false.
     */
    private transient boolean doMopac = false;
    /**
     * True while saving without running. fileChanged then still writes the next child's control
     * but does not start it. startJob sets it back to false.
     */
    private transient boolean onlySave = false;

    /**
     * Constructor
     */
    public TemplateJob() {
        // The template list stays null until setTemplateList or setTemplateFile supplies one.
        this(null);
    }

    /**
     * Constructor
     *
     * @param templateList templates
     */
    public TemplateJob(TemplateList templateList) {
        this(templateList, null);
    }

    /**
     * Constructor
     *
     * @param templateList templates
     * @param templateFile tmpl file
     */
    public TemplateJob(TemplateList templateList, String templateFile) {
        this.templateList = templateList;
        this.mopacJobs = new ArrayList();
        this.templateFile = templateFile;
    }

    /**
     * Create a simple copy of this job
     *
     * @return copy of this job
     */
    @Override
    public TemplateJob getSimpleCopy() {
        TemplateList copiedTemplateList = new TemplateList();
        for (int i = 0; i < getTemplateList().size(); i++) {
            // Each template is cloned into a new TemplateList, so the copy gets its own list
            // object and does not share the original's list.
            copiedTemplateList.addTemplate(getTemplateList().get(i).clone());
        }
        TemplateJob copiedJob = new TemplateJob(copiedTemplateList, this.templateFile);
        copySimpleSettingsTo(copiedJob);
        this.readControl();
        copiedJob.startable = this.startable;
        // The copy gets its own empty MopacJob list, while the templates are cloned one by
        // one. This requires a non-null template list.
        copiedJob.mopacJobs = new ArrayList();
        copyJobListTo(copiedJob);
        return copiedJob;
    }

    /**
     * Create a new job out of the ExternalTemplateJob
     *
     * @param molecule
     * @param template
     * @return the job created
     * @throws Exception
     */
    public Job createJob(TmoleXMolecule molecule, Template template) throws Exception {
        // The cursor is reset, so the created job always sits at index 0 and, when a subdirectory
        // is used, that directory is job_ followed by the formatted index 0.
        actJobId = 0;
        File workDir;
        // A lone Template, or one Template with exactly one Mopac entry, runs in the project
        // directory itself. For example, [Mopac, Template] uses the project directory, while
        // [Template, Template] gets a job_ subdirectory.
        if ((templateList.size() == 1) || (templateList.size() == 2 && templateList.getCountMopacTemplates() == 1)) {
            workDir = this.getWorkingDirectory();
        } else {
            workDir = new File(this.getWorkingDirectoryPath() + File.separator + "job_" + decimalFormat.format(actJobId));
            workDir.mkdir();
        }
        Job actJob = new Job(workDir);
        actJob.getControlData().setMolecule(molecule.clone());
        actJob.setProjectTitle(this.getProjectTitle());
        actJob.setIsTemporarily(false);
        actJob.setParentJob(this);
        actJob.getJobType().setGeo(template.getJobType().isGeo(), true);
        // The job returned by addJob replaces the local reference, so the rest of the setup works
        // on the instance the list actually holds.
        actJob = (Job) aJobList.addJob(actJobId, actJob);

        File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
        Exception exception = null;
        try {
            // The list position is shifted by the Mopac count to get a Template index. For [Mopac,
            // TemplateA], indexOf(TemplateA) is 1, and 1 − 1 = 0 is passed on to getJobTemplate.
            setJobSettings(actJob, templateList.indexOf(template) - templateList.getCountMopacTemplates(), file, true);
        } catch (Exception e) {
            exception = e;
            // A missing-internal-coordinates failure is rewrapped with the job appended for
            // context. Other exceptions are kept as they are. Both are held back so that the copy
            // step below still runs.
            if (e.getMessage() != null && e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                exception = new Exception(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS") + ":" + actJob + "\n");
            }
        }

        try {
            // When the job ran in a subdirectory, its contents are copied into the project
            // directory. Any failure of this copy is ignored.
            if (!workDir.getAbsolutePath().equals(this.getWorkingDirectory().getAbsolutePath())) {
                JHelper.copyDir(workDir, this.getWorkingDirectory());
            }
        } catch (Exception e) {
        }
        // The held-back settings error surfaces only after the copy, and in that case the cursor
        // is not advanced and the control file is not re-read.
        if (exception != null) {
            throw exception;
        }

        actJobId++;
        // Re-reads the control file that setJobSettings just wrote, so the returned job reflects
        // what is on disk.
        actJob.readControl(true);
        return actJob;
    }

    /**
     * Set working directory
     *
     * @param workingDirectory the working directory
     */
    @Override
    public void setWorkingDirectory(File workingDirectory) {
        super.setWorkingDirectory(workingDirectory);
        // Children are moved only when they share the project directory, meaning fewer than two
        // templates or exactly one Template beside the Mopac entries. The condition does not
        // depend on i, so either every child is moved or none is.
        for (int i = 0; i < aJobList.size(); i++) {
            if (templateList != null && (templateList.size() < 2 || (templateList.size() == templateList.getCountMopacTemplates() + 1))) {
                aJobList.getJob(i).setWorkingDirectory(workingDirectory);
            }
        }
    }

    /**
     * Set working directory
     *
     * @param saveDirectory the working directory
     */
    @Override
    public void setWorkingDirectoryPath(String saveDirectory) {
        super.setWorkingDirectoryPath(saveDirectory);
        for (int i = 0; i < aJobList.size(); i++) {
            if (templateList != null && (templateList.size() < 2 || (templateList.size() == templateList.getCountMopacTemplates() + 1))) {
                aJobList.getJob(i).setWorkingDirectoryPath(saveDirectory);
            } else {
                // Children in their own subdirectories keep the last segment of their old path and
                // are rebased under the new directory. Children without a path are left as they
                // are.
                if (aJobList.getJob(i).getWorkingDirectoryPath() != null) {
                    aJobList.getJob(i).setWorkingDirectoryPath(saveDirectory + File.separator + aJobList.getJob(i).getWorkingDirectoryPath().substring(aJobList.getJob(i).getWorkingDirectoryPath().lastIndexOf(File.separator)));
                }
            }
        }
    }

    /**
     * Start the job
     *
     * @return boolean ok
     * @throws java.lang.Exception
     */
    @Override
    public boolean startJob() throws Exception {
        //check demo version
        boolean ok = true;
        // Cleared so that fileChanged starts each child it prepares during this run.
        onlySave = false;
        // Callers read this buffer through getErrorMessages after a false return. Each start
        // discards the messages from earlier starts.
        errorMessages = new StringBuilder();
        // In demo mode only atom counts of up to 12, 50–60 and 110–120 pass. For example, 30 atoms
        // are rejected and 55 are accepted. A molecule with zero atoms also passes this check.
        if (TmoleXRessources.isIsDemo()) {
            int countAtoms = controldata.getMolecule().getAtoms().size();
            //Demo version
            if (((countAtoms > 12) && (countAtoms < 50))
                    || ((countAtoms > 60) && (countAtoms < 110))
                    || ((countAtoms > 120))) {
                errorMessages.append("This is a TURBOMOLE-Demo Version. \n Only structures with 1-12, 50-60, and 110-120 atoms \n can be calculated with the DEMO version!");
                return false;
            }
        }

        // Without local binaries, only ExternRunnable subclasses may go on to run.
        if (!binariesDetected && !(this instanceof ExternRunnable)) {
            errorMessages.append("The client version of TmoleX does not contain the full TURBOMOLE version \n for your local machine! \n Please run jobs on remote systems only or upgrade TmoleX client to the \n full TmoleX version.");
            return false;
        }

        // A restart delegates entirely to restartJob and reports true whatever restartJob returns.
        if (isIsRestart()) {
            restartJob();
            return true;
        }

        actJobId = 0;
        setStartTime(System.currentTimeMillis());
        saveTemplateFile();
        for (int i = 0; i < templateList.size(); i++) {
            if (templateList.get(i) instanceof Template) {
                // Reuses an existing child 0 when children already exist and this is the first
                // Template, either at position 0 or at position 1 after a single Mopac entry. Its
                // control is rewritten from this job's own settings (useTemplate false) instead of
                // from the template.
                if ((i == 0 && aJobList.size() != 0)
                        || (i == 1 && templateList.getCountMopacTemplates() == 1 && aJobList.size() != 0)) {
                    Job actJob = aJobList.getJob(0);
                    File workDir = actJob.getWorkingDirectory();
                    File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                    try {
                        setJobSettings(actJob, 0, file, false);
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        // A missing-internal-coordinates error is only recorded and the start goes
                        // on. Any other error, including one with a null message, aborts with
                        // false.
                        if (e.getMessage() == null || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                            errorMessages.append(e.getMessage());
                            return false;
                        } else {
                            errorMessages.append(e.getMessage());
                        }
                    }
                } else {
                    File workDir;
                    // Here only a single-entry list uses the project directory. Unlike createJob,
                    // a Template plus one Mopac entry still gets a job_ subdirectory.
                    if (templateList.size() == 1) {
                        workDir = this.getWorkingDirectory();
                    } else {
                        workDir = new File(this.getWorkingDirectoryPath() + File.separator + "job_" + decimalFormat.format(actJobId));
                        workDir.mkdir();
                    }
                    Job actJob = new Job(workDir);
                    actJob.setProjectTitle(this.getProjectTitle());
                    actJob.setIsTemporarily(false);
                    actJob.setParentJob(this);
                    actJob.getJobType().setGeo(((Template) templateList.get(i)).getJobType().isGeo(), true);
                    actJob = (Job) aJobList.addJob(actJobId, actJob);
                    // Only the first child, and only when no Mopac job exists yet, gets its
                    // control file built now, on top of the project control. Later children are
                    // configured in fileChanged once their predecessor has produced coordinates.
                    if (actJobId == 0 && mopacJobs.size() == 0) {
                        actJob.getControlData().readControl(new File(this.getWorkingDirectory() + File.separator + "control"));
                        File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                        try {
                            setJobSettings(actJob, i, file, true);
                        } catch (Exception e) {
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                            if (e.getMessage() == null || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                                errorMessages.append(e.getMessage());
                                return false;
                            } else {
                                errorMessages.append(e.getMessage());
                            }
                        }

                    }

                }
                // Advanced once per Template entry, so the next child gets the next list index and
                // directory number. Mopac entries do not consume an index.
                actJobId++;
            } else if (templateList.get(i) instanceof MopacTemplate) {
                MopacTemplate mTemplate = (MopacTemplate) templateList.get(i);
                //For Mopac calculations start another job
                MopacJob mopacJob;
                // An active uhf field in this job's control forces an unrestricted Mopac run.
                // Otherwise the template's own uhf flag is used.
                if (this.getControlData().getControlField("uhf").isActive()) {
                    // A NaN charge in the template means the molecule's charge is used instead.
                    if (Float.isNaN(mTemplate.getCharge())) {
                        mopacJob = new MopacJob(mTemplate.getMethod(), this.getControlData().getMolecule().getCharge(), this.getWorkingDirectory().getName(), mTemplate.isCosmo(), this.getControlData().getMolecule(), mTemplate.isTransitionState(), true, this.getWorkingDirectory().getParent(), false);
                    } else {
                        mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), this.getWorkingDirectory().getName(), mTemplate.isCosmo(), this.getControlData().getMolecule(), mTemplate.isTransitionState(), true, this.getWorkingDirectory().getParent(), false);
                    }
                } else {
                    if (Float.isNaN(mTemplate.getCharge())) {
                        mopacJob = new MopacJob(mTemplate.getMethod(), this.getControlData().getMolecule().getCharge(), this.getWorkingDirectory().getName(), mTemplate.isCosmo(), this.getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(), this.getWorkingDirectory().getParent(), false);
                    } else {
                        mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), this.getWorkingDirectory().getName(), mTemplate.isCosmo(), this.getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(), this.getWorkingDirectory().getParent(), false);
                    }
                }
                // The Mopac run starts immediately. Its completion arrives in fileChanged as
                // MOPAC_FINISHED, which then configures and starts child 0.
                mopacJob.startCalculation(this, TmoleXRessources.getMopacPath());
                mopacJobs.add(mopacJob);
            }

        }
        this.fireProjectEvent(this, CbProjectEvent.JOB_START);
        actJobId = 0;
        // The first child is started here only when no Mopac job was launched. Otherwise
        // fileChanged starts it after Mopac finishes. A null second executable selects a single
        // run; otherwise a two-step run is started with firstRun set.
        if (aJobList.size() != 0 && mopacJobs.size() == 0) {
            if (aJobList.getJob(actJobId).getExe2() == null) {
                aJobList.getJob(actJobId).startSingle(aJobList.getJob(actJobId).getExe());
            } else {
                aJobList.getJob(actJobId).firstRun = true;
                aJobList.getJob(actJobId).startDouble(aJobList.getJob(actJobId).getExe(), aJobList.getJob(actJobId).getExe2());
            }
        }

        // True is returned even when no child was created.
        return true;
    }

    public boolean isOnlySave() {
        return onlySave;
    }

    public void setOnlySave(boolean onlySave) {
        this.onlySave = onlySave;
    }

    /**
     * Save this job directly
     *
     * @return true if ready. false not ready when running Mopac jobs
     * @throws Exception
     */
    @Override
    public boolean saveDirectly() throws Exception {
        // Becomes false as soon as a Mopac entry is met, because the Mopac run is launched and its
        // results are not yet available when this method returns.
        boolean allok = true;
        StringBuilder errorMessage = new StringBuilder();
        actJobId = 0;
        // Makes the fileChanged call that follows a Mopac run prepare the next child without
        // starting it.
        onlySave = true;
        for (int i = 0; i < templateList.size(); i++) {
            if (templateList.get(i) instanceof Template) {
                File workDir;
                // Only a single-entry list uses the project directory. Every other child gets job_
                // plus the formatted Template index.
                if (templateList.size() == 1) {
                    workDir = this.getWorkingDirectory();
                } else {
                    workDir = new File(this.getWorkingDirectoryPath() + File.separator + "job_" + decimalFormat.format(actJobId));
                    workDir.mkdir();
                }
                Job actJob = new Job(workDir);
                actJob.setIsTemporarily(false);
                actJob.setParentJob(this);
                actJob = (Job) aJobList.addJob(actJobId, actJob);
                // The child first loads the project control as its base, and the template settings
                // are then applied on top of it.
                actJob.controldata.readControl(new File(this.getWorkingDirectory() + File.separator + "control"));
                File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                actJob.setProjectTitle(this.getProjectTitle());
                try {
                    // After a Mopac entry has been met, control files for the Templates that
                    // follow are not written here. Writing them is left to fileChanged, which
                    // calls setJobSettings when the Mopac run finishes.
                    if (!doMopac) {
                        setJobSettings(actJob, i, file, true);
                    }
                } catch (Exception e) {
                    // A missing-internal-coordinates error is noted with the job name and the save
                    // continues. Other errors with a message are rethrown, and errors with a null
                    // message are dropped.
                    if (e.getMessage() != null && e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                        errorMessage.append(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS")).append(":").append(actJob).append("\n");
                    } else if (e.getMessage() != null) {
                        throw e;
                    }
                }
                actJobId++;
            } else if (templateList.get(i) instanceof MopacTemplate) {
                allok = false;
                MopacTemplate mTemplate = (MopacTemplate) templateList.get(i);
                MopacJob mopacJob;
                if (this.getControlData().getControlField("uhf").isActive()) {
                    if (Float.isNaN(mTemplate.getCharge())) {
                        mopacJob = new MopacJob(mTemplate.getMethod(), this.getControlData().getMolecule().getCharge(), this.getWorkingDirectory().getName(), mTemplate.isCosmo(), this.getControlData().getMolecule(), mTemplate.isTransitionState(), true, this.getWorkingDirectory().getParent(), false);
                    } else {
                        mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), this.getWorkingDirectory().getName(), mTemplate.isCosmo(), this.getControlData().getMolecule(), mTemplate.isTransitionState(), true, this.getWorkingDirectory().getParent(), false);
                    }
                } else {
                    if (Float.isNaN(mTemplate.getCharge())) {
                        mopacJob = new MopacJob(mTemplate.getMethod(), this.getControlData().getMolecule().getCharge(), this.getWorkingDirectory().getName(), mTemplate.isCosmo(), this.getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(), this.getWorkingDirectory().getParent(), false);
                    } else {
                        mopacJob = new MopacJob(mTemplate.getMethod(), mTemplate.getCharge(), this.getWorkingDirectory().getName(), mTemplate.isCosmo(), this.getControlData().getMolecule(), mTemplate.isTransitionState(), mTemplate.isUhf(), this.getWorkingDirectory().getParent(), false);
                    }
                }
                doMopac = true;
                mopacJob.startCalculation(this, TmoleXRessources.getMopacPath());
                mopacJobs.add(mopacJob);
            }
        }
        // Resetting the cursor makes the Mopac completion in fileChanged target child 0.
        actJobId = 0;
        // The start script is written on every save. The job-list file is written only for a
        // top-level job that has no parent.
        saveStartJobFile();
        if (getParentJob() == null) {
            saveJobListFile();

        }

        return allok;
    }

    /**
     * Create the start-run file to run all jobs in the project
     *
     * @throws IOException
     */
    public void saveStartJobFile() throws IOException {
        // Builds a POSIX sh script. It first tries an unlimited stack size, then falls back to
        // 1048576 (kilobytes for ulimit -s, that is 1 GiB), and only prints a warning if both
        // attempts fail.
        StringBuilder buf = new StringBuilder();
        String line = "\n";
        buf.append("#!/bin/sh").append(line);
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
        // With more than one CPU, the SMP parallel variables are exported and
        // $TURBODIR/bin/`sysname` is put first in PATH. In that case TURBODIR must be set in the
        // environment that runs the script.
        if (this.getNoOfCPU() > 1) {
            buf.append("export PARA_ARCH=SMP" + line);
            buf.append("export PARNODES=" + this.getNoOfCPU() + line);
            buf.append("export PATH=$TURBODIR/bin/`sysname`:$PATH").append(line);
        }
        buf.append("export PERL_BADLANG=0").append(line);
        // Children run in list order. Each child after the first receives the previous child's
        // coord file, which chains the geometry. Only directory names are used, so the script must
        // be run from the project directory.
        for (int i = 0; i < aJobList.size(); i++) {
            Job actJob = aJobList.getJob(i);
            if (i != 0) {
                buf.append("cp -f").append(" ").append(aJobList.getJob(i - 1).getWorkingDirectory().getName()).append("/").append("coord").append(" ").append(actJob.getWorkingDirectory().getName()).append(line);
            }
            buf.append("cd ").append(actJob.getWorkingDirectory().getName()).append(line);
            // A geometry child runs jobex with its parameter string. Any other child runs up to
            // four executables in order, each written as a line "E >E.out" for an executable name
            // E.
            if (actJob.getJobType().isGeo()) {
                buf.append("jobex").append(" ").append(actJob.getParameter()).append(line);
            } else {
                buf.append(actJob.getExe()).append(" ").append(">").append(actJob.getExe()).append(".out").append(line);
                if (actJob.getExe2() != null) {
                    buf.append(actJob.getExe2()).append(" ").append(">").append(actJob.getExe2()).append(".out").append(line);
                }
                if (actJob.getExe3() != null) {
                    buf.append(actJob.getExe3()).append(" ").append(">").append(actJob.getExe3()).append(".out").append(line);
                }
                if (actJob.getExe4() != null) {
                    buf.append(actJob.getExe4()).append(" ").append(">").append(actJob.getExe4()).append(".out").append(line);
                }
            }
            buf.append("cd -").append(line);
        }

        // The script is saved as start-job in the project directory and marked executable.
        // FileWriter uses the platform default charset.
        File startJobFile = new File(this.getWorkingDirectory().getPath() + File.separator + "start-job");
        FileWriter bw = new FileWriter(startJobFile);
        bw.write(buf.toString());
        bw.close();
        startJobFile.setExecutable(true);
    }

    /**
     * Save settings from Template to the Control file
     *
     * @param actJob the Job to save
     * @param i Template index
     * @param file Control file
     * @param useTemplate true use template file else use settings from this job
     */
    public void setJobSettings(Job actJob, int i, File file, boolean useTemplate) throws Exception {
        // Errors are collected instead of thrown at once, so title, CPU count and executables are
        // still set after a template failure. Only the most recent error is thrown at the end.
        Exception exception = null;
        if (useTemplate) {
            try {
                // The template file is read lazily. This happens when there is no list at all, or
                // when the selected Template lacks control data.
                if (templateList == null) {
                    templateList = new TemplateList();
                    new TemplateReader().readTemplate(templateList, new File(templateFile));
                } else if (((Template) templateList.getJobTemplate(i)).getControlData() == null) {
                    new TemplateReader().readTemplate(templateList, new File(templateFile));
                }
                // The index i selects among Template entries through getJobTemplate. The job's
                // settings are taken from that template, using this job's core data.
                new TemplateHandler().useTemplate((Template) templateList.getJobTemplate(i), actJob, this.getCore());
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                exception = e;
            }
        } else {
            // Without the template, only core data is updated, and only when this job has a
            // parent. Geometry children use this job's CPU count. Method codes strictly between 10
            // and 100, other than FREQ_NUMERICALLY, use the child's CPU count. All remaining
            // methods also pass the RI flag.
            if (this.getParentJob() != null) {
                //set core data from this job
                if (actJob.getJobType().isGeo()) {
                    actJob.getJobType().setCoreData(this.getCore(), this.getNoOfCPU());
                } else if (actJob.getJobType().getMethod() > 10 && actJob.getJobType().getMethod() < 100 && actJob.getJobType().getMethod() != JobType.FREQ_NUMERICALLY) {
                    actJob.getJobType().setCoreData(this.getCore(), actJob.getNoOfCPU());
                } else {
                    actJob.getJobType().setCoreData(actJob.getJobType().isRi(), this.getCore(), actJob.getNoOfCPU());
                }
            }
        }
        TmoleXRessources.setSaveOptionsForRun();
        if (actJob.getProjectTitle() == null) {
            actJob.setProjectTitle(this.getProjectTitle());
        }
        boolean hasControl = true;
        // Control data is read only when it is missing. If that read fails, everything below is
        // skipped and a MESS_CANNOT_FIND_READ error naming the file is thrown.
        if (actJob.getControlData() == null) {
            hasControl = actJob.readControl();
        }
        if (hasControl) {
            // The title comes from the project directory name, or, without a directory object,
            // from the path text starting at its last separator.
            if (this.getWorkingDirectory() != null) {
                actJob.getControlData().getControlField("title").setContent(this.getWorkingDirectory().getName());
            } else if (this.getWorkingDirectoryPath() != null) {
                actJob.getControlData().getControlField("title").setContent(this.getWorkingDirectoryPath().substring(this.getWorkingDirectoryPath().lastIndexOf(File.separator)));
            }

            actJob.getControlData().getControlField("subtitle").setContent(actJob.getJobType().toString());
            actJob.setNoOfCPU(this.getNoOfCPU());
            if (actJob.getJobType().isGeo()) {
                // Stored geometry limits are used only if all three are non-zero. Otherwise the
                // defaults 200, 6 and 3 are passed in the same order, so a cycles value of 0 alone
                // is enough to select the defaults.
                if (actJob.getJobType().getParamGeoCycles() != 0 && actJob.getJobType().getParamGeoEnergy() != 0 && actJob.getJobType().getParamGeoGradient() != 0) {
                    actJob.setParameter(actJob.getJobType().createParameter(actJob.getJobType().getParamGeoCycles(), actJob.getJobType().getParamGeoEnergy(), actJob.getJobType().getParamGeoGradient()));
                } else {
                    actJob.setParameter(actJob.getJobType().createParameter(200, 6, 3));
                }
            }
            actJob.setDeleteFiles(true);
            TmoleXRessources.setSaveOptionsForRun();
            try {
                // External template jobs take the template's internal-coordinate flag for every
                // child. Local jobs take it only for geometry children; local single points always
                // write without internal coordinates.
                if (this instanceof ExternalTemplateJob || (getParentJob() != null && getParentJob() instanceof ExternalMultipleTemplateJob)) {
                    actJob.getControlData().writeControl(file, true, null, "", ((Template) templateList.getJobTemplate(i)).isCreateInternalCoords(), false);
                } else {
                    if (actJob.getJobType().isGeo()) {
                        actJob.getControlData().writeControl(file, true, null, "", ((Template) templateList.getJobTemplate(i)).isCreateInternalCoords(), false);
                    } else {
                        actJob.getControlData().writeControl(file, true, null, "", false, false);
                    }
                }
            } catch (Exception ex) {
                CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
                exception = ex;
            }
            // Executables are set after the control file is written. For external runs, strOut
            // then names the output file to watch: job.last for geometry runs, otherwise the
            // output of the last non-null executable. For example, with exe and exe2 set, strOut
            // becomes exe2 + ".out".
            actJob.setExecutables();
            if (this instanceof ExternRunnable || (getParentJob() != null && getParentJob() instanceof ExternRunnable)) {
                if (actJob.getJobType().isGeo()) {
                    actJob.setStrOut("job.last");
                } else {
                    if (actJob.getExe4() != null) {
                        actJob.setStrOut(actJob.getExe4() + ".out");
                    } else if (actJob.getExe3() != null) {
                        actJob.setStrOut(actJob.getExe3() + ".out");
                    } else if (actJob.getExe2() != null) {
                        actJob.setStrOut(actJob.getExe2() + ".out");
                    } else {
                        actJob.setStrOut(actJob.getExe() + ".out");
                    }
                }
            }
        } else {
            exception = new Exception(TmoleX.resBTmoleX.getString("MESS_CANNOT_FIND_READ") + file);
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Start after loading a project file
     *
     * @param onlyListener
     */
    @Override
    public void initAfterSave(boolean onlyListener) {
        // After loading, the transient listener list is rebuilt. Each child is re-initialised and
        // listened to by the job list, which in turn reports to this job.
        projectListener = new ArrayList();
        aJobList.initAfterSaveInScanJob();
        aJobList.addProjectListener(this);
        for (int i = 0; i < aJobList.size(); i++) {
            Job actJob = aJobList.getJob(i);
            actJob.initAfterSave(true);
            actJob.addProjectListener(aJobList);
        }
        // Skipped when the parent is an external runner. A local job that was started but never
        // stopped counts as interrupted: it is reset and handed to ProcessHandler with the restart
        // flag set, so startJob goes through restartJob. A job flagged to start runs fresh.
        if ((getParentJob() == null || !(getParentJob() instanceof ExternRunnable))) {
            if (!(this instanceof ExternRunnable) && getStartTime() != 0 && getStopTime() == 0) {
                resetForContinue();
                if (getControlData() == null) {
                    readControl();
                }
                setIsRestart(true);
                ((ProcessHandler) ProcessHandler.getInstance()).startJob(this);
            } else if (!(this instanceof ExternRunnable) && isStartRun()) {
                ProcessHandler.getInstance().startJob(this);
            }
        }
    }

    /**
     * Restart/Continue all jobs that wasn't finished
     */
    @Override
    public boolean restartJob() {
        // External runners get false without any action. Locally, the first child in state RUN,
        // NOTSTARTED, STOPPED or NOTCONVERGED is resumed and the loop breaks, so at most one child
        // is started here. Later children follow through fileChanged.
        boolean first = true;
        if (!(this instanceof ExternRunnable)) {
            for (int i = 0; i < aJobList.size(); i++) {

                Job actJob = aJobList.getJob(i);
                File workDir = null;
                if (actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.NOTSTARTED || actJob.getStatus() == LocalRunnable.STOPPED || actJob.getStatus() == LocalRunnable.NOTCONVERGED) {
                    try {
                        if (actJob.getStatus() == LocalRunnable.NOTSTARTED) {
                            //begin the last geo or single job again with actual coords
                            actJobId = aJobList.indexOf(actJob);
                            workDir = aJobList.getJob(actJobId).getWorkingDirectory();
                            File file = null;
                            if (aJobList.getJob(i).getControlData() == null) {
                                aJobList.getJob(i).setControlData(new ControlData());
                            }
                            try {
                                // A not-started child takes the previous child's coordinates, the
                                // intdef keyword and, after a FREQ predecessor, the vibrational
                                // data. If reading the predecessor fails for any reason, the
                                // parent's coordinates are used instead.
                                aJobList.getJob(i).getControlData().setCoords((aJobList.getJob(actJobId - 1).getControlData()).getControlField("coord").getContent());
                                this.copyKeywords(new String[]{"intdef"});
                                //Copy TmoleX specific settings for SP to GEO
                                if (aJobList.getJob(actJobId - 1).getJobType().getMethod() == JobType.FREQ) {
                                    this.copyKeywords(new String[]{"hessian (projected)", "vibrational normal modes", "vibrational reduced masses", "nvibro", "vibrational spectrum"});
                                }
                            } catch (Exception e) {
                                aJobList.getJob(i).getControlData().setCoords(getControlData().getControlField("coord").getContent());
                            }
                            aJobList.getJob(actJobId).controldata.getControlField("optinfo").setActive(false);
                            actJob.setParentJob(this);
                            file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                            // The child's control is rewritten from its template, so the resumed
                            // run uses the current template settings along with the copied
                            // coordinates.
                            setJobSettings(actJob, i, file, true);
                        } else {
                            // Children that were already running or stopped are reset and resumed
                            // from their own state, without rewriting their control.
                            actJob.resetForContinue();
                            actJob.setRestarted(false);
                            actJobId = aJobList.indexOf(actJob);
                        }
                        if (aJobList.getJob(actJobId).getExe2() == null) {
                            aJobList.getJob(actJobId).startSingle(aJobList.getJob(actJobId).getExe());
                        } else {
                            aJobList.getJob(actJobId).firstRun = true;
                            aJobList.getJob(actJobId).startDouble(aJobList.getJob(actJobId).getExe(), aJobList.getJob(actJobId).getExe2());
                        }
                        // Registers this job as running with ProcessHandler. Because the loop
                        // breaks right after, this happens at most once.
                        if (first) {
                            ProcessHandler.getInstance().addRunningJob(this);
                            first = false;
                        }
                        break;
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        // Any failure shows a dialog and returns false. The directory shown is
                        // null when the failing child was not a NOTSTARTED one.
                        JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_CANNOT_RESTART") + workDir);
                        return false;
                    }
                }
            }
            // Also true when no child needed restarting.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Continue all jobs that wasn't run through before
     *
     * @return jobs found to restart
     */
    public boolean restartInExternalJob() {
        File workDir = null;
        // Prepares an external rerun without starting anything. actJobId starts at −1 as a
        // sentinel and is set to the index of the first unfinished child.
        firstRun = true;
        actJobId = -1;
        boolean hasJobsToRestart = false;
        try {
            // Unlike restartJob, every unfinished child is processed. A NOTSTARTED child is
            // rewritten only if the child before it CONVERGED. For example, with states CONVERGED,
            // NOTSTARTED, NOTSTARTED, child 1 becomes the cursor and gets child 0's coordinates,
            // while child 2 is only counted.
            for (int i = 0; i < aJobList.size(); i++) {
                Job actJob = aJobList.getJob(i);
                if (actJob.getStatus() == LocalRunnable.RUN || actJob.getStatus() == LocalRunnable.NOTSTARTED || actJob.getStatus() == LocalRunnable.STOPPED || actJob.getStatus() == LocalRunnable.NOTCONVERGED) {
                    if (actJob.getStatus() == LocalRunnable.NOTSTARTED) {
                        //begin the last geo or single job again with coords of last error-free job
                        if (actJobId == -1) {
                            actJobId = aJobList.indexOf(actJob);
                        }
                        File file = null;
                        if (aJobList.getJob(actJobId).getControlData() == null) {
                            aJobList.getJob(actJobId).setControlData(new ControlData());
                        }
                        if (i > 0 && aJobList.getJob(i - 1).getStatus() == LocalRunnable.CONVERGED) {
                            workDir = aJobList.getJob(actJobId).getWorkingDirectory();
                            try {
                                // Coordinates are taken from the child just before the cursor,
                                // that is, before the first unfinished child. If that fails, the
                                // parent's coordinates are used.
                                aJobList.getJob(i).getControlData().setCoords((aJobList.getJob(actJobId - 1).getControlData()).getControlField("coord").getContent());
                                this.copyKeywords(new String[]{"intdef"});
                                //Copy TmoleX specific settings for SP to GEO
                                if (aJobList.getJob(actJobId - 1).getJobType().getMethod() == JobType.FREQ) {
                                    this.copyKeywords(new String[]{"hessian (projected)", "vibrational normal modes", "vibrational reduced masses", "nvibro", "vibrational spectrum"});
                                }
                            } catch (Exception e) {
                                aJobList.getJob(i).getControlData().setCoords(getControlData().getControlField("coord").getContent());
                            }
                            aJobList.getJob(actJobId).controldata.getControlField("optinfo").setActive(false);
                            actJob.setParentJob(this);
                            file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                            setJobSettings(actJob, i, file, true);
                        }
                        hasJobsToRestart = true;
                    } else {
                        actJob.resetForContinue();
                        actJob.setRestarted(false);
                        if (actJobId == -1) {
                            actJobId = aJobList.indexOf(actJob);
                        }
                        hasJobsToRestart = true;
                    }
                }
            }
            return hasJobsToRestart;
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            // Any failure is logged, reported with the current child's path and turned into false.
            JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_CANNOT_RESTART") + aJobList.getJob(actJobId).getWorkingDirectoryPath());
            return false;

        }

    }

    /**
     * Information about a file change
     *
     * @param oe
     */
    @Override
    public void fileChanged(OutEvent oe) {
        try {
            boolean mopacJob = false;
            float charge = 0;
            // The charge is taken from this job's molecule and later pushed into the child,
            // because re-reading a child's control does not carry it over.
            if (aJobList.getJob(actJobId) != null && aJobList.getJob(actJobId).getControlData().getMolecule() != null) {
                charge = this.getControlData().getMolecule().getCharge();
            }
            // A Mopac completion does not touch child timers. A run error is raised only when the
            // current child is not a geometry run and the first Mopac job failed; a geometry child
            // can still fall back to the original coordinates.
            if (oe.getType() == OutEvent.MOPAC_FINISHED) {
                //Mopac timer fired
                mopacJob = true;
                //Run failed
                if ((actJobId < aJobList.size()) && !aJobList.getJob(actJobId).getJobType().isGeo() && mopacJobs.get(0).isRunError()) {
                    this.setRunError(true);
                }
            } else {
                //stop the timers of the finished job
                if (aJobList.getJob(actJobId).getTimerthread() != null) {
                    aJobList.getJob(actJobId).getTimerthread().cancel();
                    aJobList.getJob(actJobId).getTimerthread().purge();
                }
                if (aJobList.getJob(actJobId).getTimerthread1() != null) {
                    aJobList.getJob(actJobId).getTimerthread1().cancel();
                    aJobList.getJob(actJobId).getTimerthread1().purge();
                }
                if (aJobList.getJob(actJobId).timerthread2 != null) {
                    aJobList.getJob(actJobId).timerthread2.cancel();
                    aJobList.getJob(actJobId).timerthread2.purge();
                }
                if (aJobList.getJob(actJobId).isKilled()) {
                    aJobList.getJob(actJobId).setStopTime(aJobList.getJob(actJobId).getStartTime());
                } else {
                    aJobList.getJob(actJobId).setStopTime(System.currentTimeMillis());
                }
                //Run failed
                if ((aJobList.getJob(actJobId).isKilled() || this.isRunError())) {
                    //Do not read control and check energy convergence
                } else {
                    // After a successful run, the child's control is re-read, its charge restored
                    // and its SCF convergence stored in mosConverged. Gas-phase geometry is
                    // written if requested, and scratch files are deleted when deleteFiles is set.
                    aJobList.getJob(actJobId).getControlData().readControl(new File(aJobList.getJob(actJobId).getWorkingDirectory() + File.separator + "control"), true, true);
                    aJobList.getJob(actJobId).getControlData().getMolecule().setCharge(charge);
                    aJobList.getJob(actJobId).mosConverged = aJobList.getJob(actJobId).checkSPConvergence();
                    if (aJobList.getJob(actJobId).getJobType().isWriteGasphaseGeometry()) {
                        aJobList.getJob(actJobId).writeGasphaseGeometry();
                    }

                    //Delete tmp files
                    if (deleteFiles) {
                        aJobList.getJob(actJobId).deleteScratchFiles();
                    }
                }
            }

            // A missing, killed or failed child ends the chain: this job gets a zero duration and
            // JOB_KILLED is fired.
            if (aJobList.getJob(actJobId) == null || aJobList.getJob(actJobId).isKilled() || isRunError()) {
                this.setStopTime(this.getStartTime());
                this.fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
            } else if (((actJobId < (aJobList.size() - 1)) || (mopacJob && actJobId < aJobList.size())) && !aJobList.getJob(actJobId).isRestarted()) {
                File workDir;
                if (!mopacJob) {
                    // The next child inherits the predecessor's coordinates and the intdef
                    // keyword, plus the vibrational keywords when the predecessor was a FREQ run.
                    // It also gets the captured charge.
                    actJobId++;
                    if (aJobList.getJob(actJobId).getControlData() == null) {
                        aJobList.getJob(actJobId).setControlData(new ControlData());
                    }
                    aJobList.getJob(actJobId).getControlData().setCoords((aJobList.getJob(actJobId - 1).getControlData()).getControlField("coord").getContent());
                    this.copyKeywords(new String[]{"intdef"});
                    //Copy TmoleX specific settings for SP to GEO
                    if (aJobList.getJob(actJobId - 1).getJobType().getMethod() == JobType.FREQ) {
                        this.copyKeywords(new String[]{"hessian (projected)", "vibrational normal modes", "vibrational reduced masses", "nvibro", "vibrational spectrum"});
                    }
                    aJobList.getJob(actJobId).controldata.getControlField("optinfo").setActive(false);
                    if (aJobList.getJob(actJobId) != null && aJobList.getJob(actJobId).getControlData().getMolecule() != null) {
                        aJobList.getJob(actJobId).getControlData().getMolecule().setCharge(charge);
                    }
                    workDir = aJobList.getJob(actJobId).getWorkingDirectory();
                } else {
                    //use coordinates from mopac job if available otherwise RI_SP or RI_GEO
                    if (!mopacJobs.get(mopacJobs.size() - 1).isRunError()) {
                        aJobList.getJob(actJobId).getControlData().setCoords(mopacJobs.get(mopacJobs.size() - 1).getCoordString());
                        workDir = aJobList.getJob(actJobId).getWorkingDirectory();
                    } else if (mopacJobs.get(mopacJobs.size() - 1).isRunError() && aJobList.getJob(actJobId).getJobType().isGeo()) {
                        aJobList.getJob(actJobId).getControlData().setCoords(getControlData().getControlField("coord").getContent());
                        workDir = aJobList.getJob(actJobId).getWorkingDirectory();
                    } else {
                        workDir = aJobList.getJob(actJobId).getWorkingDirectory();
                    }
                    if (aJobList.getJob(actJobId) != null && aJobList.getJob(actJobId).getControlData().getMolecule() != null) {
                        aJobList.getJob(actJobId).getControlData().getMolecule().setCharge(charge);
                    }
                }
                File file = new File(workDir + File.separator + TmoleXRessources.getControlFileName());
                try {
                    // The cursor is passed as the template index. A missing-internal-coordinates
                    // error, or one with a null message, is swallowed. Any other error propagates
                    // to the handler below and stops the chain.
                    setJobSettings(aJobList.getJob(actJobId), actJobId, file, true);
                } catch (Exception ioe) {
                    if (ioe.getMessage() != null && (ioe.getMessage() == null || !ioe.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS")))) {
                        throw ioe;
                    }
                }
                aJobList.getJob(actJobId).setParentJob(this);
                // In save-only mode the child is prepared but not run. Otherwise it starts as a
                // single or a two-step run, depending on whether a second executable exists.
                if (!onlySave) {
                    if (aJobList.getJob(actJobId).getExe2() == null) {
                        aJobList.getJob(actJobId).startSingle(aJobList.getJob(actJobId).getExe());
                    } else {
                        aJobList.getJob(actJobId).firstRun = true;
                        aJobList.getJob(actJobId).startDouble(aJobList.getJob(actJobId).getExe(), aJobList.getJob(actJobId).getExe2());

                    }
                }
            } else {

                //Import and save molecule
                this.stopTime = System.currentTimeMillis();
                // At the end, the project directory's control is read back, the molecule is
                // updated from the run, and JOB_FINISHED is fired.
                this.getControlData().readControl(new File(this.getWorkingDirectoryPath() + File.separator + "control"), true, true);
                this.controldata.getMolecule().coordsAfterRun(this);
                this.fireProjectEvent(this, CbProjectEvent.JOB_FINISHED);
                // With a single non-Mopac template, the sole child is detached from this job,
                // re-parented to this job's own parent if there is one, and REPLACE_MULTIPLE_JOB
                // is fired.
                if (templateList.size() == 1 && !(templateList.get(0) instanceof MopacTemplate)) {
                    if (aJobList.size() == 1) {
                        aJobList.getJob(0).setParentJob(null);
                        if (this.getParentJob() != null) {
                            aJobList.getJob(0).setParentJob(this.getParentJob());
                        }
                    }
                    this.fireProjectEvent(this, CbProjectEvent.REPLACE_MULTIPLE_JOB);
                }
            }

        } catch (Exception e) {
            // Any failure is logged and shown in a dialog. No further child is started.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), e.getMessage());
        }
    }

    /**
     * Kill the actually running process
     */
    @Override
    public void killJob() {
        // Kills with notifications enabled.
        this.killJob(true);
    }

    /**
     * Kill the actually running process
     */
    @Override
    public boolean killJob(boolean messages) {
        // Walks the children from last to first. The first parent found is marked killed once,
        // with stop time set to its start time. Then the last child with a live process is killed
        // and the walk stops. The return value tells whether a parent was marked, not whether a
        // process was killed.
        boolean templateJobKilled = false;
        boolean actProcesskilled = false;
        //start with the last job
        for (int ix = aJobList.size() - 1; ix >= 0; ix--) {
            if (aJobList.getJob(ix).getParentJob() != null && !templateJobKilled) {
                aJobList.getJob(ix).getParentJob().setKilled(true);
                aJobList.getJob(ix).getParentJob().setStopTime(aJobList.getJob(ix).getParentJob().getStartTime());
                templateJobKilled = true;
            }
            if (aJobList.getJob(ix).getProcess() != null && !actProcesskilled) {
                aJobList.getJob(ix).setKilled(true);
                aJobList.getJob(ix).setStopTime(aJobList.getJob(ix).getStartTime());
                aJobList.getJob(ix).killJob();
                actProcesskilled = true;
            }
            if (actProcesskilled) {
                break;
            }
        }
        // ProcessHandler is told directly, and then this job's own listeners receive JOB_KILLED.
        if (messages) {
            if (ProcessHandler.getInstance() instanceof ProcessHandler) {
                ((CbProjectListener) ProcessHandler.getInstance()).projectChanged(new CbProjectEvent(this, CbProjectEvent.JOB_KILLED));
            }
            this.fireProjectEvent(this, CbProjectEvent.JOB_KILLED);
        }
        return templateJobKilled;
    }

    /**
     * Read the control file and create a new ControlData object
     *
     * @return true if the control file was read
     */
    @Override
    public boolean readControl() {
        // Delegates with the flag false.
        return this.readControl(false);
    }

    /**
     * Get the name of the Template File. If no templateFile available show
     * names of actual templates in the TemplateList
     *
     * @return
     */
    public String getTemplateFileName() {
        // Returns the file name when a path is set. Otherwise it lists the method names of the
        // Template entries, skipping Mopac entries, each followed by a space, for example
        // "template: A B ". With no Template entries it returns the prompt text.
        if (templateFile != null) {
            return new File(templateFile).getName();
        } else {
            StringBuilder template = new StringBuilder();
            if (templateList != null) {
                for (int i = 0; i < templateList.size(); i++) {
                    if (templateList.get(i) instanceof Template) {
                        template.append(((Template) templateList.get(i)).getJobType().getMethodAsString()).append(" ");
                    }
                }
            }
            if (template.toString().trim().isEmpty()) {
                return "Choose Job Template";
            } else {
                return "template: " + template.toString();
            }
        }
    }

    /**
     * Get the Template File
     *
     * @return the Template File
     */
    public String getTemplateFile() {
        // Null when no path is set or the file no longer exists. The field itself keeps the stale
        // path.
        if (templateFile == null || !new File(templateFile).exists()) {
            return null;
        } else {
            return templateFile;
        }
    }

    /**
     * Get the Errormessages
     *
     * @return
     */
    @Override
    public StringBuilder getErrorMessages() {
        // Null before the first startJob and after deserialization.
        return errorMessages;
    }

    /**
     * Get all MopacJobs
     *
     * @return
     */
    public ArrayList<MopacJob> getMopacJobs() {
        // Returns the live list, so changes made by callers affect what fileChanged reads.
        return mopacJobs;
    }

    /**
     * Set all MopacJobs
     *
     * @param mopacJobs
     */
    public void setMopacJobs(ArrayList<MopacJob> mopacJobs) {
        this.mopacJobs = mopacJobs;
    }

    /**
     * Set the templateFile with filename as String
     *
     * @param templateFile
     */
    public void setTemplateFile(String templateFile) {
        // Reads the templates as well as storing the path.
        this.setTemplateFile(templateFile, false);
    }

    /**
     * Set the templateFile with filename as String
     *
     * @param templateFile
     */
    public void setTemplateFile(String templateFile, boolean onlyFilePath) {
        // When loading, the file is read only if no list exists yet and the file exists. On
        // success the path is stored; on failure the list goes back to null and the path is left
        // unchanged. When an existing list is present, nothing happens.
        if (!onlyFilePath && templateList == null && templateFile != null && new File(templateFile).exists()) {
            templateList = new TemplateList();
            try {
                new TemplateReader().readTemplate(templateList, new File(templateFile));
                this.templateFile = templateFile;
            } catch (Exception ioe) {
                templateList = null;
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            }
        } else if (onlyFilePath && templateFile != null && new File(templateFile).exists()) {
            this.templateFile = templateFile;
        }
    }

    /**
     * Get the TemplateList
     *
     * @return the templateList
     */
    public TemplateList getTemplateList() {
        return templateList;
    }

    /**
     * Set the TemplateList
     *
     * @param templateList the templateList to set
     */
    public void setTemplateList(TemplateList templateList) {
        this.templateList = templateList;
    }

    /**
     * Get the Mopac Infos like methods for all Templates
     *
     * @return infos
     */
    public String getMopacJobInfos() {
        StringBuilder infos = new StringBuilder();
        // Produces one line per Mopac entry, ended with the platform line separator. The result is
        // empty when there are none.
        if (templateList != null && templateList.getCountMopacTemplates() > 0) {
            for (int i = 0; i < templateList.size(); i++) {
                if (templateList.get(i) instanceof MopacTemplate) {
                    infos.append(((MopacTemplate) templateList.get(i)).getMopacJobInfos()).append(System.getProperty("line.separator"));
                }
            }
        }
        return infos.toString();
    }

    /**
     * Get the Mopac error strings of first Mopac job that had a run error
     *
     * @return Mopac error message
     */
    public String getMopacError() {
        // Only the first Mopac job is inspected. Its error buffer is preferred; otherwise the
        // details output file in the same directory as its output file is read. Null is returned
        // when that file is missing, empty or unreadable.
        if (mopacJobs.size() > 0 && mopacJobs.get(0).isRunError()) {
            if (mopacJobs.get(0).getSbError() != null && mopacJobs.get(0).getSbError().length() > 0) {
                return mopacJobs.get(0).getSbError().toString();
            } else {
                String strMopacOut = mopacJobs.get(0).getOutputFile().getParent() + File.separator + mopacJobs.get(0).getFileDetailsOut();
                if (new File(strMopacOut).exists()) {
                    try {
                        ORFileString fileString = new ORFileString(new File(strMopacOut));
                        String outputString = fileString.getFileString();
                        if (outputString.length() > 0) {
                            return outputString;
                        }
                    } catch (Exception e) {
                        return null;
                    }
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Get the reorg energie of a discharge reaction
     *
     * @param eV true eV false Ha
     * @return the reorg energie
     */
    public double getReorgDischarge(boolean eV) {
        // Needs at least four children and returns child 3's energy minus child 0's in Hartree.
        // For example, −100.00 minus −100.10 gives 0.10 Ha, or about 2.72 eV when converted. With
        // fewer children the result is NaN.
        double retVal = Double.NaN;
        if (this.getJobList().size() > 3) {
            if (this.getJobList().size() > 3) {
                retVal = getJobList().getJob(3).getEnergyValue() - getJobList().getJob(0).getEnergyValue();
                if (eV) {
                    retVal = retVal * CbPhysicalConstants.HARTREE_TO_EV;
                }

            }
        }
        return retVal;
    }

    /**
     * Get the reorg energie of a charge reaction
     *
     * @param eV true eV false Ha
     * @return the reorg energie
     */
    public double getReorgCharge(boolean eV) {
        // Needs at least four children and returns child 1's energy minus child 2's in Hartree,
        // converted to eV on request. With fewer children the result is NaN.
        double retVal = Double.NaN;
        if (this.getJobList().size() > 3) {
            retVal = getJobList().getJob(1).getEnergyValue() - getJobList().getJob(2).getEnergyValue();
            if (eV) {
                retVal = retVal * CbPhysicalConstants.HARTREE_TO_EV;
            }
        }
        return retVal;
    }

}
