/*
 * Represents one TmoleX project as a base project that owns a JobListe and listens to it, so job
 * events reach projectChanged, which saves, copies jobs or passes the events on to the project's
 * own listeners. save writes the whole object graph with Java serialization to <name>.tmole and
 * then an XML copy through ProjectWriter. The copyOldJob overloads all end in the six-argument
 * version, which registers the new job before copying MOS files and control data into it. saveTemp
 * switches the global TmoleXRessources save flags on for one control write and then puts them
 * back.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.CbProject;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.io.xml.ProjectWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * The new Project class extends the CbProject.
 */
public class Project extends CbProject implements Serializable {

    /**
     * For deserializing projects, which have been serialized with an
     * older version of this class, you have to increase the Version
     * everytime you change an existing method or variable in this class
     */
    private static final long serialVersionUID = 10;

    /**
     * Creates a new Project.
     */
    public Project() {
        // The base project is set up first; then the inherited jobList field gets a JobListe,
        // which the cast in getJobList relies on, and this project is registered so the list's
        // events arrive in projectChanged.
        setCbProject();
        jobList = new JobListe();
        ((JobListe) jobList).addProjectListener(this);
    }

    /**
     * Creates a new Project.
     *
     * @param projectName
     *            the name of the project
     * @param projectDir
     *            the project directory
     */
    public Project(String projectName, File projectDir) {
        // Same setup as the no-argument constructor, but the base project is given its name and
        // directory.
        setCbProject(projectName, projectDir);
        jobList = new JobListe();
        ((JobListe) jobList).addProjectListener(this);
    }

    /**
     * Adds a new (empty) job.
     */
    public void addApplicationJob() {
        // The job starts in its default state, and addJob registers it with this project's job
        // list.
        CbJob job = new Job();
        addJob(job);

    }

    /**
     * @return this Project's job list
     */
    public JobListe getJobList() {
        // Both constructors store a JobListe in jobList, so this cast holds for projects built
        // here.
        return (JobListe) jobList;
    }

    /**
     * stops current calculation
     *
     * @param job
     *            job that is stopped
     */
    public void stopJob(CbJob job) {
        // The job must be a Job, or the casts throw ClassCastException. If it runs under a parent
        // that is neither a MultipleTemplateJob nor an ExternRunnable, the whole parent is killed
        // instead of the child. Otherwise the job itself is killed only if it is a MultipleJob,
        // has a live process, or has no stop time recorded while one of its timer threads exists.
        // In every other case nothing happens.
        if ((((Job) job).getParentJob() != null)
                && !(((Job) job).getParentJob() instanceof MultipleTemplateJob)
                && !(((Job) job).getParentJob() instanceof ExternRunnable)) {
            ((Job) job).getParentJob().killJob();
        } else {
            if (job instanceof MultipleJob) {
                job.killJob();
            } else if (job.getProcess() != null) {
                job.killJob();
            } else if ((job.getStopTime() == 0)
                    && ((((Job) job).getTimerthread() != null) || (((Job) job).getTimerthread1() != null))) {
                job.killJob();
            }
        }
    }

    /**
     * Creates a new working directory for the active job of this project
     *
     * @return the new working directory
     *
     */
    public String createNewJobDir() {
        // The name is built as <projectDir>/job_notRun_<jobnumber>. If that exists, jobDirNr is
        // appended with no separator and then incremented: with jobnumber 3 and jobDirNr 1 the
        // directory becomes job_notRun_31.
        String jobDirectory = getProjectDirectory().getPath() + File.separator + "job_" + "notRun" + "_" + jobnumber;
        File jobDir = new File(jobDirectory);
        if (jobDir.exists()) {
            jobDirectory = jobDirectory + jobDirNr;
            jobDirNr++;
            jobDir = new File(jobDirectory);
        }
        // mkdirs also creates any missing parent directories.
        jobDir.mkdirs();
        return jobDirectory;
    }

    /**
     * saves this project to its file
     *
     * @throws java.io.IOException
     *             if evil things happens
     */
    @Override
    public void save() throws IOException {
        if (!(new File(projectDirectory.getPath() + File.separator + projectName + ".tmole").exists())) {
            new File(projectDirectory.getPath() + File.separator + projectName + ".tmole").createNewFile();
        }
        // Serialization stores every object reachable from this project, so every field in that
        // graph must be Serializable, and serialVersionUID must match when the file is read back.
        FileOutputStream fos = new FileOutputStream(
                projectDirectory.getPath() + File.separator + projectName + ".tmole");
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(this);
        oos.close();
        // The XML copy is written after the binary file. Failures here are only logged, so save
        // throws only when the .tmole write fails.
        ProjectWriter projectWriter = new ProjectWriter();
        try {
            projectWriter.writeFile(this, new File(
                    projectDirectory + File.separator + getProjectName() + CbConfiguration.resBCbasics.getString("EXT_XML")));
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

        }

    }

    /**
     * saves the control data of the active job to a new "job_notRun_" directory
     */
    public void saveTemp() {
        // Without a project directory the method does nothing.
        if (getProjectDirectory() != null) {
            String workDirectory = getProjectDirectory().getPath();
            // The directory is named the same way as in createNewJobDir. mkdir does not create
            // parents, so the project directory must already exist.
            String jobDirectory = workDirectory + File.separator + "job_" + "notRun" + "_" + jobnumber;
            File jobDir = new File(jobDirectory);
            if (jobDir.exists()) {
                jobDirectory = jobDirectory + jobDirNr;
                jobDirNr++;
                jobDir = new File(jobDirectory);
            }
            jobDir.mkdir();

            File saveFile = new File(TmoleXRessources.getControlFileName());
            // jobDirectory is joined with the File's string form, which is the configured control
            // file name.
            File file = new File(jobDirectory + File.separator + saveFile);
            // The user's save flags are captured so that all parts can be forced on for this write
            // and the previous values restored afterwards. writeControl's exceptions are caught
            // inside, so the restore at the end always runs, even when no active job exists.
            boolean warn_s = TmoleXRessources.isWarnBeforeSave();
            boolean control_s = TmoleXRessources.isSaveControl();
            boolean coord_s = TmoleXRessources.isSaveCoord();
            boolean basis_s = TmoleXRessources.isSaveBasis();
            boolean mos_s = TmoleXRessources.isSaveMOS();
            boolean aux_s = TmoleXRessources.isSaveAuxBasis();
            TmoleXRessources.setSaveControl(true);
            TmoleXRessources.setSaveCoord(true);
            TmoleXRessources.setSaveBasis(true);
            TmoleXRessources.setSaveAuxBasis(true);
            TmoleXRessources.setSaveMOS(true);
            TmoleXRessources.setWarnBeforeSave(true);
            if (getJobList().getActJob() != null) {
                try {
                    getJobList().getActJob().getControlData().writeControl(file, true,
                            getJobList().getActJob().getWorkingDirectory(), "", false);
                } catch (Exception e) {
                    // A null message shows nothing. The no-internal-coords message gets a plain
                    // dialog. A message containing "cbas" is shown only when the job type level is
                    // above 2, so at level 2 it is silently dropped. Any other message gets a
                    // confirm dialog.
                    if (e.getMessage() != null) {
                        if ((e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS")))) {
                            JOptionPane.showMessageDialog(null, TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
                        } else if (((e.getMessage().indexOf("cbas") != -1)
                                && (getJobList().getActJob().getJobType().getLevel() > 2))
                                || (e.getMessage().indexOf("cbas") == -1)) {
                            JOptionPane.showConfirmDialog(ErrorInformationFrame.getMainAppWindow(), e.getMessage());
                        }
                    }

                }
                // The new directory becomes the job's working directory only if it has none yet.
                // Otherwise the directory just holds this control copy.
                if (getJobList().getActJob().getWorkingDirectoryPath() == null) {
                    getJobList().getActJob().setWorkingDirectoryPath(jobDirectory);
                }
            }

            TmoleXRessources.setWarnBeforeSave(warn_s);
            TmoleXRessources.setSaveControl(control_s);
            TmoleXRessources.setSaveCoord(coord_s);
            TmoleXRessources.setSaveBasis(basis_s);
            TmoleXRessources.setSaveMOS(mos_s);
            TmoleXRessources.setSaveAuxBasis(aux_s);
        }
    }

    /**
     * Sets the directory of the project.
     *
     * @param projectDirectory
     *            the new project directory
     * @param events
     *            whether or not set events to listeners
     */
    @Override
    public void setProjectDirectory(File projectDirectory, boolean events) {
        // The old directory name has to be read before the base class replaces the directory.
        String oldName = null;
        if (getProjectDirectory() != null) {
            oldName = getProjectDirectory().getName();
        }
        super.setProjectDirectory(projectDirectory, events);
        // A .tmole file still named after the old directory is renamed to match the new one. For
        // example, moving from "water" to "water2" turns water2/water.tmole into
        // water2/water2.tmole. This needs a non-null new directory whenever an old one existed.
        if ((oldName) != null && !oldName.equals(projectDirectory.getName())
                && (new File(projectDirectory.getPath() + File.separator + oldName + ".tmole")).exists()) {
            new File(projectDirectory.getPath() + File.separator + oldName + ".tmole")
                    .renameTo(new File(projectDirectory.getPath() + File.separator + projectDirectory.getName() + ".tmole"));
        }
    }

    /**
     * looks for an existing temporarily directory and open the control file
     *
     * @return whether or not the control file was opened
     */
    public boolean openTemp() {
        // Only entries whose names start with "temp" count. An entry named exactly "temp" wins at
        // once through the break. Otherwise the numeric suffix is parsed and the largest wins, so
        // temp2 and temp10 give temp10. A non-numeric suffix makes Integer.parseInt throw
        // NumberFormatException out of this method. If there are no temp entries, maxDir stays
        // empty, and File collapses the doubled separator, so the check falls back to a control
        // file directly in the project directory.
        boolean ok = false;
        String dirnames[] = projectDirectory.list();
        String maxDir = "";
        int oldMax = 0;
        int newNo = 0;
        for (int i = 0; i < dirnames.length; i++) {
            if (dirnames[i].startsWith("temp")) {
                if ("".equals(dirnames[i].substring(4))) {
                    maxDir = dirnames[i];
                    break;
                } else {
                    newNo = Integer.parseInt(dirnames[i].substring(4));
                }
            }
            if (newNo > oldMax) {
                oldMax = newNo;
                maxDir = dirnames[i];
            }
        }
        // The control file is read into the active job's control data. Any failure is swallowed
        // and the method returns false.
        if (new File(projectDirectory.getPath() + File.separator + maxDir + File.separator + "control").exists()) {
            try {
                getJobList().getActJob().getControlData()
                        .readControl(new File(projectDirectory.getPath() + File.separator + maxDir + File.separator + "control"));
                ok = true;
            } catch (Exception e) {
// no Action
            }
        }
        return ok;
    }

    /**
     * creates a new job from the definite old job if the old job has been
     * started and makes it the active job
     *
     * @param oldJob
     *            the old Job
     */
    public void createNewJobFromOld(Job oldJob) {
        // Only a job with a non-zero start time is copied; a job that has not started stays active
        // and is edited in place. The job type is cloned before copying, because from the next
        // line on oldJob refers to the new copy. The clone is then bound to the copy's control
        // data.
        if (oldJob.getStartTime() != 0) {
            JobType type = oldJob.getJobType().clone();
            oldJob = copyOldJob(oldJob, "", true, false);
            type.setControlData(oldJob.getControlData());
            oldJob.setJobType(type);
            oldJob.setDefaults(false);
            // Activate the new Job instead of the old
            getJobList().setActJob(Integer.valueOf(oldJob.getJobID()));
        }
    }

    /**
     * copy contents (files in working directory and basic settings) of an
     * existing job and add new job to this proect.
     *
     * @param oldJob
     *            old jobs
     * @param newJobDirectory
     *            directory for new job
     * @param fireEvents
     *            whether or not set events to listeners
     * @param computeIRed
     *            whether or not redundant internal coordinates are computed
     * @return the new Job
     */
    public Job copyOldJob(Job oldJob, String newJobDirectory, boolean fireEvents, boolean computeIRed) {
        // keepFiles defaults to false, so existing files in the new working directory may be
        // deleted.
        return copyOldJob(oldJob, newJobDirectory, fireEvents, computeIRed, false);
    }

    /**
     * copy contents (files in working directory and basic settings) of an
     * existing job and add new job to this proect.
     *
     * @param oldJob
     *            old jobs
     * @param newJobDirectory
     *            directory for new job
     * @param fireEvents
     *            whether or not set events to listeners
     * @param computeIRed
     *            whether or not redundant internal coordinates are computed
     * @param keepFiles
     *            whether or not existing files in new working directory
     *            should be kept or deleted
     * @return the new Job
     */
    public Job copyOldJob(Job oldJob, String newJobDirectory, boolean fireEvents, boolean computeIRed, boolean keepFiles) {
        // A fresh Job is created as the copy target.
        return copyOldJob(oldJob, new Job(), newJobDirectory, fireEvents, computeIRed, keepFiles);
    }

    /**
     * copy contents (files in working directory and basic settings) of an
     * existing job and add new job to this project.
     *
     * @param oldJob
     *            old jobs
     * @param newJob
     *            the new Job
     * @param newJobDirectory
     *            directory for new job
     * @param fireEvents
     *            whether or not set events to listeners
     * @param computeIRed
     *            whether or not redundant internal coordinates are computed
     * @param keepFiles
     *            whether or not existing files in new working directory
     *            should be kept or deleted
     * @return the new Job
     */
    public Job copyOldJob(Job oldJob, Job newJob, String newJobDirectory, boolean fireEvents, boolean computeIRed, boolean keepFiles) {
        // Defaults are switched off so the settings taken from oldJob are not overwritten by
        // default values.
        newJob.setDefaults(false);
        // Taken now: a finished oldJob is read back from its files in createNewControlData.
        float charge = oldJob.getControlData().getMolecule().getCharge();
        newJob.getControlData().getMolecule().setCharge(charge);
        // An explicit directory is applied before addJob. When the directory is empty, it is read
        // back from the new job after addJob has registered it.
        if (!("".equals(newJobDirectory))) {
            newJob.setWorkingDirectoryPath(newJobDirectory);
            newJob.setWorkingDirectory(new File(newJobDirectory));
        }
        addJob(newJob);
        if ("".equals(newJobDirectory)) {
            newJobDirectory = newJob.getWorkingDirectoryPath();
            newJob.setWorkingDirectory(new File(newJob.getWorkingDirectoryPath()));
        }

        // MOS files are copied only when the two jobs use different working directories, so a job
        // never copies files onto itself.
        if (!(oldJob.getWorkingDirectoryPath().equals(newJob.getWorkingDirectoryPath()))) {
            Job.copyMosFiles(oldJob, newJobDirectory);
        }
        // A numerically computed frequency job passes true as the last flag to
        // createNewControlData; every other method passes false.
        if (oldJob.getJobType().getMethod() == JobType.FREQ_NUMERICALLY) {
            Job.createNewControlData(oldJob, newJob, computeIRed, keepFiles, false, true);
        } else {
            Job.createNewControlData(oldJob, newJob, computeIRed, keepFiles, false, false);
        }
        // The charge captured at the start is applied again, so the copy ends with the old job's
        // charge whatever createNewControlData wrote.
        newJob.getControlData().getMolecule().setCharge(charge);
        return newJob;

    }

    /**
     * This method handles the project events triggered by a job. (For
     * example when a job has started, stopped, the editor has to be
     * opened, ...)
     *
     * @param je
     *            the project event
     */
    @Override
    public void projectChanged(CbProjectEvent je) {
        // Events from the job list are relayed to this project's listeners, sometimes under a
        // different type. An activation change becomes CHANGE_PROJECT followed by CHANGE_JOB. A
        // JOB_START from a child job is relayed as CHILD_JOB_START without saving. A top-level
        // start saves the project first, logging any failure, and then relays JOB_START.
        if (je.getType() == CbProjectEvent.ACTIVATED_CHANGED) {
            fireProjectEvent(this, CbProjectEvent.CHANGE_PROJECT);
            fireProjectEvent(this, CbProjectEvent.CHANGE_JOB);
        } else if (je.getType() == CbProjectEvent.JOB_START) {
            if (((Job) je.getSource()).getParentJob() != null) {
                fireProjectEvent(je.getSource(), CbProjectEvent.CHILD_JOB_START);
            } else {
                try {
                    save();
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
                fireProjectEvent(je.getSource(), CbProjectEvent.JOB_START);
            }
        } else if (je.getType() == CbProjectEvent.CREATE_NEW_TEMP_JOB) {
            // The copy is added to the project before the editor opens. If the editor or the
            // molecule transfer fails, the failure is logged and the copy stays in the list, but
            // it is not made active.
            Job newjob = copyOldJob((Job) je.getSource(), "", true, false);

            try {
                COSMObuildBridge.getTmoleXEditor(newjob, null).showEditor();
                COSMObuildBridge.changeMolecules((Job) je.getSource(), newjob);
                getJobList().setActJob(Integer.valueOf(newjob.getJobID()));

            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        } else if (je.getType() == CbProjectEvent.JOB_KILLED) {
            // A killed job is relayed as JOB_START, not JOB_KILLED.
            fireProjectEvent(je.getSource(), CbProjectEvent.JOB_START);
        } else if ((je.getType() == CbProjectEvent.CHANGE_JOB) || (je.getType() == CbProjectEvent.DELETE_JOB)
                || (je.getType() == CbProjectEvent.NEW_JOB) || (je.getType() == CbProjectEvent.JOB_FINISHED)
                || (je.getType() == CbProjectEvent.SAVE_JOB) || (je.getType() == CbProjectEvent.JOB_REPLACED)
                || (je.getType() == CbProjectEvent.COPYING_JOB)
                || (je.getType() == CbProjectEvent.RENAME_JOB)) {
            // The listed types are relayed unchanged with their original source; any other type is
            // dropped here.
            fireProjectEvent(je.getSource(), je.getType());
        }
    }
}
