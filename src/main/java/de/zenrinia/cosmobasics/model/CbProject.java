package de.zenrinia.cosmobasics.model;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;
import de.zenrinia.cosmobasics.util.runExternal.PasswordChecker;
import de.zenrinia.cosmobasics.util.runExternal.PasswordDialog;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Optional;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * CbProject contains all basic information and behaviour for all projects
 * the basic idea is, that the projects can be opened, closed, saved, project relevant data can be stored
 * all projects needs at least one job, that can be inner job or extern job
 * CbProjects knows all its CbJobs knows the actual job and can execute single job operations like add, close, destroy,
 * stop, or project operations like save
 * it knows the Project directory
 * <p>
 * Every application has specific CbProjects as subclasses of this class
 *
 */
public abstract class CbProject implements Serializable, ProjectInterface, CbProjectListener, Transferable {
    protected String projectName;
    protected File projectDirectory;
    protected File fProject;
    protected CbJobList jobList;
    protected int projectID = -1;
    protected int jobnumber;
    protected int jobDirNr;
    private static final String PROJECTNAME = "PROJECT_WITOUT_DIR_AND_NAME";
    /**
     * Transient, so after deserialization it is null until setCbProject or
     * setProjectDirectory(..., true) assigns a new list. Adding or firing before that throws.
     */
    protected transient ArrayList<CbProjectListener> projectListener; // CbProject Listener list
    public static final transient DataFlavor PROJECT_FLAVOR =
            new DataFlavor(CbProject.class, "Project");
    public static String TEMPORARY_PROJECT_NAME = "Temp_Project";
    private static final long serialVersionUID = 10L;
    /**
     * Transient, so a deserialized project starts without a lock object.
     */
    private transient CbProjectDirectoryLock cbProjectDirectoryLock = null;

    /**
     * setter method for setting the CbProject variables to a tempory state
     */
    public void setCbProject() {
        // Job numbering starts at 1; name and directory are left as they are.
        jobnumber = 1;
        projectListener = new ArrayList<>();
    }

    /**
     * initiates the project parameters and creates the project directory if it does not exist
     *
     * @param projectName    the project name as String Identification
     * @param projectDirectory the project directory in the filesystem
     */
    public void setCbProject(String projectName, File projectDirectory) {
        this.projectDirectory = projectDirectory;
        this.projectName = projectName;
        // projectDirectory must not be null; missing parent directories are created too.
        if (!projectDirectory.exists()) {
            projectDirectory.mkdirs();
        }
        this.jobnumber = 1;
        this.projectListener = new ArrayList<CbProjectListener>();
}

    /**
     * returns the project name, falls back to the name of the project directory
     *
     * @return String
     */
    @Override
    public String getProjectName() {
        // A null or empty name falls back to the directory name and stores it, so later directory
        // changes no longer alter the returned name.
        if (this.projectName != null && this.projectName.length() != 0)
            return this.projectName;
        else if (this.projectDirectory != null)
            return (this.projectName = this.projectDirectory.getName());
        else
            return PROJECTNAME;
    }

    /**
     * method for setting the title of the project
     *
     * @param projectName (String)
     */
    public void setProjectName(String projectName) {
        if (this.projectName != null && getProjectDirectory() != null) {
            if (!getProjectDirectory().getName().equals(projectName)) {
                this.setProjectDirectory(this.projectDirectory, false);
            }
        }
        this.projectName = projectName;
    }

    /**
     * method for getting the project directory
     *
     * @return the project directory as File object
     */
    @Override
    public File getProjectDirectory() {
        return this.projectDirectory;
    }

    /**
     * sets the project directory
     * sets the jobs under the project working directorys new
     * if this for example must concern the jobs, that they must be saved in the new project directory
     *
     * @param projectDirectory new project directory as File object
     * @param events           if it is true, the project listener list is reset
     */
    public void setProjectDirectory(File projectDirectory, boolean events) {
        // The old name must be read before projectDirectory is overwritten, because the project
        // file rename below looks for it.
        String oldName = null;
        if (getProjectDirectory() != null) {
            oldName = getProjectDirectory().getName();
        }
        // Passing the current directory again relocates and renames nothing; only the listener
        // reset below can still happen.
        if (this.projectDirectory == null || !this.projectDirectory.equals(projectDirectory)) {
            this.projectDirectory = projectDirectory;
            for (int i = 0; i < getJobList().size(); i++) {
                if (getJobList().getJob(i).getWorkingDirectoryPath().indexOf("/") != -1) {
                    if (!File.separator.equals("/")) {
                        this.getJobList().getJob(i).setWorkingDirectoryPath(
                                getJobList().getJob(i).getWorkingDirectoryPath().replace("/", "\\"));
                        this.getJobList().getJob(i).setWorkingDirectory(
                                new File(getJobList().getJob(i).getWorkingDirectoryPath()));
                    }
                } else if (getJobList().getJob(i).getWorkingDirectoryPath().indexOf("\\") != -1) {
                    // On a platform using "/", a backslash path is a single name to
                    // File.getName(). Backslashes therefore become slashes before the last
                    // component is taken below.
                    if (!File.separator.equals("\\")) {
                        this.getJobList().getJob(i).setWorkingDirectoryPath(
                                getJobList().getJob(i).getWorkingDirectoryPath().replaceAll("\\\\", "/"));
                        this.getJobList().getJob(i).setWorkingDirectory(
                                new File(getJobList().getJob(i).getWorkingDirectoryPath()));
                    }
                }
                // Only the last component of the old working directory is kept, so a job in
                // <old>/job3 moves to <new>/job3. Only the job fields change; nothing on disk is
                // moved here.
                this.getJobList().getJob(i).setWorkingDirectory(new File(projectDirectory + File.separator +
                        this.getJobList().getJob(i).getWorkingDirectory().getName()));
                this.getJobList().getJob(i)
                        .setWorkingDirectoryPath((new File(projectDirectory + File.separator +
                                                                   this.getJobList().getJob(i).getWorkingDirectory()
                                                                           .getName())).getAbsolutePath());
                // Jobs get the directory name as project title, not projectName.
                this.getJobList().getJob(i).setProjectTitle(projectDirectory.getName());
            }
            // The project file follows the directory name. If <new>/<oldName> plus EXT_XML exists
            // in the new directory, it is renamed to <new>/<new directory name> plus EXT_XML.
            if (new File(projectDirectory.getPath() + File.separator + oldName +
                                 CbConfiguration.resBCbasics.getString("EXT_XML")).exists()) {
                new File(projectDirectory.getPath() + File.separator + oldName +
                                 CbConfiguration.resBCbasics.getString("EXT_XML"))
                        .renameTo(new File(
                                projectDirectory.getPath() + File.separator + projectDirectory.getName() +
                                        CbConfiguration.resBCbasics.getString("EXT_XML")));
            }
            // fProject is always the directory plus the directory's own name plus the EXT_XML
            // resource, whatever projectName holds.
            fProject = new File(
                    projectDirectory + File.separator + this.projectDirectory.getName() +
                            CbConfiguration.resBCbasics.getString("EXT_XML"));
        }
        // With events true, every listener registered so far is dropped, even when the directory
        // did not change.
        if (events) {
            this.projectListener = new ArrayList<>();
        }
    }

    /**
     * this method execute after the save of the CbProject object
     *
     */
    public void initAfterSave() {
        // retvalue is shared by all jobs and attempts. For a machine marked as needing no password
        // it is never reassigned, which is why the checks below also test isNoPassword.
        String retvalue = null;
        for (int indexCalc = 0; indexCalc < this.countJobs(); indexCalc++) {
            CbJob aJob = this.getJobList().getJob(indexCalc);
            if (aJob instanceof ExternRunnable) {
                // Only external jobs that have started but not stopped, or are marked to start,
                // are handled.
                if (((aJob.getStartTime() != 0) && (aJob.getStopTime() == 0)) || aJob.isStartRun()) {
                    // Jobs whose machine already has a password or needs none are skipped. Once
                    // "cancel for all" is set, nobody is prompted and the machine is flagged
                    // without network connection.
                    if (((ExternRunnable) aJob).getMachine().getPassword() == null && !((ExternRunnable) aJob).getMachine().isNoPassword() && !Machine.isCancelForAll()) {
                        try {
                            // The job's own machine object stays in use. The working-copy list
                            // only supplies a stored password, or receives the job's machine when
                            // no entry matches its login.
                            Machine machineListObj =
                                    MachineList.getWorkingCopyMachineList(false).getMachineByIdentificationOrLogin(((ExternRunnable) aJob).getMachine().getLoginString());
                            Machine aMachine;
                            if (machineListObj == null) {
                                aMachine = ((ExternRunnable) aJob).getMachine();
                                MachineList.getWorkingCopyMachineList(false).addMachine(aMachine, false);
                            } else {
                                aMachine = ((ExternRunnable) aJob).getMachine();
                                if (machineListObj.getPassword() != null) {
                                    aMachine.setPassword(machineListObj.getPassword());
                                }
                            }
                            // The global password is only a fallback when neither the job nor the
                            // list had one.
                            if (aMachine.getPassword() == null && Machine.getPasswordForAll() != null) {
                                aMachine.setPassword(Machine.getPasswordForAll());
                            }

                            if (!aMachine.isNoNetworkConnection()) {
                                boolean hasPassword = false;
                                boolean messages = false;
                                // At most three rounds; the first check is silent and later ones
                                // may show messages.
                                for (int i = 0; i < 3; i++) { // dreimal 
                                    if (i == 0)
                                        messages = false;
                                    else
                                        messages = true;
                                    if (!aMachine.isNoPassword()) {
                                        retvalue = PasswordChecker.checkPassword(aMachine, messages, false, false,
                                                                                 true);
                                    }
                                    // As used here, null from the checker ends the attempts
                                    // without a password. A non-empty string counts as success,
                                    // and an empty string leads to the password dialog.
                                    if (retvalue == null && !aMachine.isNoPassword()) {
                                        break;
                                    } else if ((retvalue != null && retvalue.length() >= 1) ||
                                            aMachine.isNoPassword()) {
                                        hasPassword = true;
                                        aMachine.setIsNoNetworkConnection(false);
                                        // Success clears the flag on both the job's machine and
                                        // the list entry, which can be two separate objects.
                                        if (machineListObj != null) machineListObj.setIsNoNetworkConnection(false);
                                        break;
                                    } else {
                                        PasswordDialog pwDialog = new PasswordDialog(
                                                ErrorInformationFrame.getMainAppWindow(), aMachine, true);
                                        // Cancelling the dialog ends the attempts at once.
                                        if (pwDialog.getPassword() == null) {
                                            i = 3;
                                            break;
                                        } else {
                                            // An entered password is stored on both machine
                                            // objects and checked in the next round. One entered
                                            // in the third round is never checked, so the machine
                                            // is then flagged without network connection.
                                            aMachine.setPassword(String.valueOf(pwDialog.getPassword()));
                                            if (machineListObj != null) {
                                                machineListObj.setPassword(String.valueOf(pwDialog.getPassword()));
                                            }
                                        }
                                    }
                                }
                                // Every exit without success, except for machines needing no
                                // password, sets the no-network flag.
                                if (!hasPassword && !aMachine.isNoPassword()) {
                                    aMachine.setIsNoNetworkConnection(true);
                                }
                            } else
                                ((ExternRunnable) aJob).getMachine().setIsNoNetworkConnection(true);
                        } catch (Exception e) {
                            // A failure for one job is logged and the remaining jobs are still
                            // processed.
                            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                    } else if (Machine.isCancelForAll()) {
                        ((ExternRunnable) aJob).getMachine().setIsNoNetworkConnection(true);
                    }
                }
            }
        }

        this.getJobList().initAfterSave();
        // The job list's own initialisation runs first; then this project is registered so job
        // list events reach it.
        this.getJobList().addProjectListener(this);
    }

    /**
     * returns File Object for save the CbProject
     *
     * @return File Project file object
     */
    public File getfProject() {
        return fProject;
    }

    /**
     * sets the job count
     *
     * @param jobnumber the jobnumber
     */
    public void setJobnumber(int jobnumber) {
        this.jobnumber = jobnumber;
        // Both counters get the same value, so a lower number is accepted here.
        getJobList().jobCounter = jobnumber;
    }

    /**
     * returns the job count
     *
     * @return int job count
     */
    //  Wird zum directory anlegen verwendet
    public int getJobnumber() {
        // Takes the larger of the project's counter and the job list's counter, so the number
        // never goes back. Calling this getter can change jobnumber.
        if (this.getJobList().getJobCounter() > this.jobnumber) {
            this.jobnumber = this.getJobList().getJobCounter();
        }
        return this.jobnumber;
    }

    /**
     * returns Project identification
     *
     * @return int projectID
     */
    public int getProjectID() {
        return projectID;
    }

    /**
     * sets Project identification
     *
     * @param projectID
     */
    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    /**
     * get CbJobList
     *
     * @return CbJobList
     */
    @Override
    public abstract CbJobList getJobList();

    /**
     * counts the jobs in the project
     *
     * @return int jobCount
     */
    public int countJobs() {
        // Reads the field directly rather than through getJobList.
        return this.jobList.size();
    }

    /**
     * sets the job to the actual job
     *
     * @param job the job
     */
    public void setActJob(CbJob job) {
        this.jobList.setActJob(job.getJobID());
    }

    public boolean containsJob(CbJob job) {
        return this.jobList.containsJob(job);
    }

    public int getJobDirNr() {
        return jobDirNr;
    }

    public void setJobDirNr(int jobDirNr) {
        this.jobDirNr = jobDirNr;
    }

    @Override
    public CbJob addJob(CbJob job) {
        return this.addJob(job, true);
    }

    /**
     * adds a job to the CbProject
     *
     * @param job            the job
     * @param setToActualJob if true, actualValue is the added job, else not
     * @return added job with new id and new name
     */
    public CbJob addJob(CbJob job, boolean setToActualJob) {
        return this.addJob(job, setToActualJob, true);
    }

    /**
     * adds a job to the CbProject
     *
     * @param job            the job
     * @param setToActualJob if true, actualValue is the added job, else not
     * @param createJobDir   if true, create a working directory
     * @return added job with new id and new name
     */
    public CbJob addJob(CbJob job, boolean setToActualJob, boolean createJobDir) {
        return this.addJob(job, setToActualJob, createJobDir, true);
    }

    /**
     * adds a job to the CbProject
     *
     * @param job            the job
     * @param setToActualJob if true, actualValue is the added job, else not
     * @param createJobDir   if true, create a working directory
     * @param fireEvent      if true, the JobListEvent will fired in JobList
     * @return added job with new id and new name
     */
    public CbJob addJob(CbJob job, boolean setToActualJob, boolean createJobDir, boolean fireEvent) {
        // A directory is created only when the job has no working directory path and createJobDir
        // is true. Such a job is marked temporary, so closeJob asks before deleting it and
        // removeTempJobForProject drops it.
        if ((job.getWorkingDirectoryPath() == null || "".equals(job.getWorkingDirectoryPath())) && createJobDir) {
            String jobDir = this.createNewJobDir();
            job.setWorkingDirectoryPath(jobDir);
            job.setWorkingDirectory(new File(jobDir));
            job.setIsTemporarily(true);
        }
        // The number is read before jobnumber is increased. The job returned by the list is the
        // one used from here on.
        job = this.getJobList().addJob(this.getJobnumber(), job, fireEvent, setToActualJob);
        this.jobnumber++;

        // Uses the projectName field as is, which may be null; getProjectName's fallback is not
        // applied.
        job.setProjectTitle(this.projectName);
        return job;
    }

    public void refillJobList(TreeMap<Integer, CbJob> correctedJobs) {
        this.jobList.refillJobList(correctedJobs);
        this.fireProjectEvent(this, CbProjectEvent.ALL_JOB_POSITIONS_CHANGED);
    }

    public void reorganizeIDs() {
        this.jobList.reorganizeIDs();
        this.fireProjectEvent(this, CbProjectEvent.ALL_JOB_POSITIONS_CHANGED);
    }

    /**
     * Check if job with this workdir is in this CbProject
     *
     * @param jobDirectory the job directory
     * @return true if the directory exists or a job uses it
     */
    public boolean hasJobWithDirectory(File jobDirectory) {
        if (jobDirectory != null) {
            //zuerst im directory nachsehen
            File aFile = new File(projectDirectory + File.separator + jobDirectory.getName());
            if (aFile.exists()) {
                return true;
            }
        }
        //nun in der joblist nachsehen
        if (jobDirectory != null && jobList != null) {
            boolean hasJob = false;
            for (int i = 0; i < jobList.size(); i++) {
                if (jobDirectory.equals(jobList.getJob(i).getWorkingDirectory()) ||
                        (jobList.getJob(i).getWorkingDirectoryPath() != null &&
                                jobDirectory.equals(new File(jobList.getJob(i).getWorkingDirectoryPath())))) {
                    hasJob = true;
                    break;
                } else if(jobDirectory.getName().equals(jobList.getJob(i).getName())){
                    hasJob = true;
                    break;
                }
            }
            return hasJob;
        } else
            return false;
    }

    /**
     * Check if job with this workdir is in this CbProject
     *
     * @param jobDirectoryName the job directory name
     * @return true if the directory exists or a job uses it
     */
    public boolean hasJobWithDirectory(String jobDirectoryName) {
        if (jobDirectoryName != null) {
            //zuerst im directory nachsehen
            File aFile = new File(projectDirectory + File.separator + jobDirectoryName);
            if (aFile.exists()) {
                return true;
            }
        }
        //nun in der joblist nachsehen
        if (jobDirectoryName != null && jobList != null) {
            boolean hasJob = false;
            for (int i = 0; i < jobList.size(); i++) {
                if ((jobList.getJob(i).getWorkingDirectory() != null &&
                        jobDirectoryName.equals(jobList.getJob(i).getWorkingDirectory().getName())) ||
                        (jobList.getJob(i).getWorkingDirectoryPath() != null &&
                        jobDirectoryName.equals(new File(jobList.getJob(i).getWorkingDirectoryPath()).getName()))) {
                    hasJob = true;
                    break;
                }else if(jobDirectoryName.equals(jobList.getJob(i).getName())){
                    hasJob = true;
                    break;
                }
            }
            return hasJob;
        } else
            return false;
    }

    /**
     * check if this job contains a directory in the file system,
     * if true, a new job with the same name will fail or cannot be added to the project
     *
     * @param job the job
     * @return if true the directory exists
     */
    public boolean hasJobWithSameDirectory(CbJob job) {
        if (job.getWorkingDirectory() != null) {
            File aFile = new File(projectDirectory + File.separator + job.getWorkingDirectory().getName());
            if (aFile.exists()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getNewNameWithNo(String calculationName) {
        return getNewNameWithNo(calculationName, false);
    }

    /*
     * get a new jobname with number after suffix
     * example calculationName="testjob" ret "testjob" or "testjob_<n>", starting with the current job number
     */
    public String getNewNameWithNo(String calculationName, boolean addNumber) {
        String basicCalculationName = calculationName;
        // Example with jobnumber 4 and "testjob": if testjob is taken, testjob_4 is tried, then
        // testjob_5, and so on. With addNumber true, testjob_4 is the first candidate and is
        // checked twice when taken. Each check touches the filesystem, and the loop ends only on a
        // free name.
        int number = this.getJobnumber();
        if (addNumber)
            calculationName = basicCalculationName + "_" + number;
        while (this.hasJobWithDirectory(calculationName)) {
            calculationName = basicCalculationName + "_" + number;
            number++;
        }
        return calculationName;
    }

    /**
     * check if this job contains a directory in the file system, if true return true
     *
     * @param job the new job
     * @return if true, the selected job exists
     */
    public boolean hasOpenedJobWithSameDirectory(CbJob job) {
        if (job.getWorkingDirectory() != null) {
            File aFile = new File(projectDirectory + File.separator + job.getWorkingDirectory().getName());

            if (aFile.exists()) {
                boolean hasJob = false;
                for (int i = 0; i < jobList.size(); i++) {
                    if (job.getWorkingDirectory().equals(jobList.getJob(i).getWorkingDirectory()) ||
                            job.getWorkingDirectoryPath().equals(jobList.getJob(i).getWorkingDirectoryPath())) {
                        hasJob = true;
                        break;
                    }
                }
                return hasJob;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * check if this job contains a directory in the file system, if true return true
     *
     * @param directoryName the job name
     * @return if true, the selected job exists
     */
    public boolean hasOpenedJobWithSameDirectory(String directoryName) {
        if (directoryName != null) {
            File aFile = new File(projectDirectory + File.separator + directoryName);

            if (aFile.exists()) {
                boolean hasJob = false;
                for (int i = 0; i < jobList.size(); i++) {
                    if (jobList.getJob(i).getWorkingDirectory() != null &&
                            directoryName.equals(jobList.getJob(i).getWorkingDirectory().getName())) {
                        hasJob = true;
                        break;
                    }
                }
                return hasJob;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public int renameJob(CbJob job) {
        return this.renameJob(job, null);
    }

    /*
     * rename a job, asks for the new name if none is given
     * returns the result of the job directory rename, 0 = ok
     */
    public int renameJob(CbJob job, String name) {
        String actName = job.getName();
        int ok = 0;
        String strNewName = name;
        // A null name asks the user. If no name results, nothing changes and 0 is returned.
        if (name == null)
            strNewName = JOptionPane.showInputDialog(ErrorInformationFrame.getMainAppWindow(), CbConfiguration.resBCbasics.getString("MESS_PLEASE_ENTER_A_NEW_NAME"), actName);
        strNewName = JHelper.checkForForbiddenChars(strNewName, ErrorInformationFrame.getMainAppWindow());
        if (strNewName != null) {
            if (job.getParentJob() == null &&
                    !strNewName.equals(job.getWorkingDirectoryPath()
                                               .substring(job.getWorkingDirectoryPath().lastIndexOf(File.separator) + 1))) {
                // A job with status RUN is never renamed; only the message is shown.
                if (job.getStatus() == LocalRunnable.RUN) {
                    JOptionPane
                            .showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                                               CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB"));
                } else {
                    // A name that is already taken is replaced by a numbered variant from
                    // getNewNameWithNo.
                    if (this.hasJobWithDirectory(new File(this.getProjectDirectory() + File.separator + strNewName))) {
                        strNewName = this.getNewNameWithNo(strNewName);
                    }
                    ok = job.renameJobDirectory(strNewName);
                    if (ok != 0) {
                        JOptionPane
                                .showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                                                   CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB"));
                    }
                }
            } else {
                if (job.getStatus() == LocalRunnable.RUN) {
                    JOptionPane
                            .showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                                               CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB"));
                } else {
                    if (job.getParentJob() != null) {
                        if (((BatchJobable) job.getParentJob())
                                .hasJobWithDirectory(new File(job.getParentJob().getWorkingDirectory() +
                                                                      File.separator + strNewName))) {
                            // For a child job, a clash is resolved with the parent's next job
                            // number instead, e.g. "opt" becomes "opt_7" when the parent returns
                            // 7.
                            strNewName = strNewName + "_" +
                                    ((BatchJobable) job.getParentJob()).getNewJobNumber();
                        }
                        // The directory is renamed only if it exists, except in TmoleX and
                        // COSMOconfX where it is always tried. Otherwise ok stays 0.
                        if ((job.getWorkingDirectory() != null && job.getWorkingDirectory().exists()) ||
                                CbConfiguration.APPLICATION.equals("TmoleX") || CbConfiguration.APPLICATION.equals("COSMOconfX")) {
                            ok = job.renameJobDirectory(strNewName);
                        }
                        if (ok != 0) {
                            JOptionPane
                                    .showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                                                       CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB"));
                        }
                    } else {
                        JOptionPane
                                .showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                                                   CbConfiguration.resBCbasics.getString("MESS_CANNOT_RENAME_JOB"));
                    }
                }
            }
        }
        // 0 means the rename succeeded or was not attempted; any other value comes from
        // renameJobDirectory.
        return ok;
    }

    /**
     * returns the new JobDir in the project
     *
     * @return String new JobDirectory
     */
    public abstract String createNewJobDir();

    /**
     * deletes all not saved jobs for the project
     *
     * @return the number of remaining jobs
     */
    public int removeTempJobForProject() {
        //only temporary
        for (int j = jobList.size() - 1; j > -1; j--) {
            // Walking backwards keeps the indices of jobs not yet visited valid while deleting.
            if (jobList.getJob(j).isTemporarily()) {
                jobList.deleteJob(jobList.getJob(j).getJobID());
            }
        }
        return jobList.size();
    }


    /**
     * sets the given job as active job and closes it
     */
    public void closeJob(CbJob job) {
        setActJob(job);
        closeJob();
    }

    /**
     * method for closing the active job
     */
    @Override
    public void closeJob() {
        if (this.getJobList().getActJob().getWorkingDirectory() != null) {
            CbJob jobToClose = this.getJobList().getActJob();
            // Outside COSMOthermX, a temporary job is deleted from the list after confirmation
            // rather than closed. Cancelling leaves it open.
            if (jobToClose.isTemporarily() && !CbConfiguration.APPLICATION.equals("COSMOthermX")) {
                if (JOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(),
                                                  CbConfiguration.resBCbasics.getString("MESS_CLOSE_JOB_NOT_SAVED"),
                                                  CbConfiguration.resBCbasics.getString("DT_CLOSE_JOB") +
                                                          jobToClose.getWorkingDirectory().getName(),
                                                  JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    this.getJobList().deleteJob(jobToClose.getJobID());
                }
            } else if (jobToClose instanceof ExternRunnable) {
                // An external job with status RUN is closed only after the user confirms. The
                // message names the machine identification or, without one,
                // login:externSaveDirectory.
                if (jobToClose.getStatus() == LocalRunnable.RUN) {
                    String strMachine = "";
                    if (((ExternRunnable) jobToClose).getMachine() != null) {
                        if (((ExternRunnable) jobToClose).getMachine().getIdentification() != null) {
                            strMachine = ((ExternRunnable) jobToClose).getMachine().getIdentification();
                        } else {
                            strMachine =
                                    ((ExternRunnable) jobToClose).getMachine().getLoginString() + ":" +
                                            ((ExternRunnable) jobToClose).getExternSaveDirectory();
                        }
                    }
                    if (JOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(),
                                                      CbConfiguration.resBCbasics.getString("MESS_CLOSE_JOB_EXTERNAL") +
                                                              strMachine,
                                                      CbConfiguration.resBCbasics.getString("DT_CLOSE_JOB") +
                                                              jobToClose.getWorkingDirectory().getName(),
                                                      JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                        getJobList().closeJob(jobToClose.getJobID());
                        BasicProcessHandler.getInstance().removeJob(jobToClose);
                    }
                } else { // not running
                    // An external job with any other status is closed but not removed from the
                    // process handler, unlike the branch below.
                    getJobList().closeJob(jobToClose.getJobID());
                }
            } else {
                getJobList().closeJob(jobToClose.getJobID());
                BasicProcessHandler.getInstance().removeJob(jobToClose);
            }
            // After the last job is closed, a new application job is added, so outside COSMOconfX
            // the project never stays empty here.
            if (this.getJobList().size() == 0 && !"COSMOconfX".equals(CbConfiguration.APPLICATION)) {
                if ("COSMOthermX".equals(CbConfiguration.APPLICATION)) {
                    this.addApplicationJob();

                } else if (!"COSMOthermX".equals(CbConfiguration.APPLICATION)) {
                    this.addApplicationJob();
                }
            }
        } else {
            // A job without a working directory is closed with no dialog, no process-handler call
            // and no replacement job.
            CbJob jobToClose = this.getJobList().getActJob();
            this.getJobList().closeJob(jobToClose.getJobID());
        }
    }

    /**
     * method for adding a new job in application specific cases
     */
    public abstract void addApplicationJob();


    /**
     * stops the actual Job
     *
     * @param job the actual job
     */
    public abstract void stopJob(CbJob job);

    /**
     * get CbJob by workingDirectory
     *
     * @param workingDirectory the job working directory
     * @return null, if job is not in CbProject
     */
    public CbJob getJobByWorkingDirectory(File workingDirectory) {
        CbJob retJob = null;
        for (int i = 0; i < jobList.size(); i++) {
            // Matches by File equality only and returns the first hit; the argument must not be
            // null.
            if (workingDirectory.equals(jobList.getJob(i).getWorkingDirectory())) {
                retJob = jobList.getJob(i);
                break;
            }
        }
        return retJob;
    }

    /**
     * destroy job, stop and close it
     *
     * @param job the job
     */
    public void destroyJob(CbJob job) {
        CbJob jobToClose = job;
        try {
            // RUN status jobs are killed, external ones through the process handler. Jobs only
            // marked to start are unmarked and taken out of the run queue.
            if (jobToClose.getStatus() == LocalRunnable.RUN) {
                if (jobToClose instanceof ExternRunnable) {
                    BasicProcessHandler.getInstance()
                            .killAndDelete(jobToClose,
                                           false);
                } else {
                    jobToClose.killJob();
                }
            } else if (jobToClose.isStartRun()) {
                jobToClose.setStartRun(false);
                BasicProcessHandler.getInstance().removeJobToRun(jobToClose);
            }
        } catch (Exception e) {
            // A failed kill is logged and the job is still deleted.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        getJobList().deleteJob(jobToClose.getJobID());
        try {
            if (getJobList().size() < 1 && !"COSMOconfX".equals(CbConfiguration.APPLICATION)) {
                if ("COSMOthermX".equals(CbConfiguration.APPLICATION)) {
                    this.addApplicationJob();

                } else if (!"COSMOthermX".equals(CbConfiguration.APPLICATION)) {
                    this.addApplicationJob();
                }
            }
            // The deletion and any replacement job are saved at once. A failed save only shows a
            // message, and the in-memory deletion stays.
            this.save();
        } catch (IOException ioe) {
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
            JOptionPane
                    .showMessageDialog(ErrorInformationFrame.getInstance(), "Unable to save changes");
        }
    }

    public abstract void save() throws IOException;

    @Override
    public String toString() {
        return this.projectName;
}

    /**
     * intialisation of the transferable DataFlavor
     *
     * @return DataFlavor[]
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {PROJECT_FLAVOR, DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor};
    }

    /**
     * compare the DataFlavor with the actual DataFlavor
     *
     * @param flavor DataFlavor
     * @return boolean
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return (flavor.equals(PROJECT_FLAVOR) || flavor.equals(DataFlavor.stringFlavor) ||
                flavor.equals(DataFlavor.javaFileListFlavor));
    }

    /**
     * return the transferData, based on the DataFlavor
     *
     * @param flavor DataFlavor
     * @return Object
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Text is the projectName field, which can be null. The file list holds only the project
        // directory, and PROJECT_FLAVOR hands out this very object.
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return this.toString();
        } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
            ArrayList<File> files = new ArrayList<File>();
            files.add(this.projectDirectory);
            return files;
        } else if (flavor.equals(PROJECT_FLAVOR)) {
            return this;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
    //-----------------------------CbProject listener

    /**
     * adds listener to the project
     *
     * @param listener CbProjectListener
     */
    public void addProjectListener(CbProjectListener listener) {
        if (listener != null) {
            // null and duplicate listeners are ignored.
            if (!projectListener.contains(listener)) {
                projectListener.add(listener);
            }
        }
    }

    /**
     * removes listener from the project
     *
     * @param listener CbProjectListener
     */
    public void removeProjectListener(CbProjectListener listener) {
        if (listener != null) {
            projectListener.remove(listener);
        }
    }

    /**
     * calls the projectChanged method for every listener
     *
     * @param evt CbProjectEvent
     */
    public void fireProjectChanged(CbProjectEvent evt) {
        // Listeners must not add or remove listeners while being notified, because the ArrayList
        // throws on such a change. An exception from one listener stops the rest.
        projectListener.forEach(l -> l.projectChanged(evt));
    }

    /**
     * execute the project changed
     *
     * @param origin the object which causes the project event
     * @param type   the Project event Type
     */
    public synchronized void fireProjectEvent(Object origin, int type) {
        CbProjectEvent e = new CbProjectEvent(this, origin, type);
        this.fireProjectChanged(e);
    }


    //------------------------------lockable
    public boolean lock(){
        if(this.getCbProjectDirectoryLock() != null){
            return this.getCbProjectDirectoryLock().lock();
        } else {
            return false;
        }
    }

    public boolean unLock(){
        // The lock object is dropped only after a successful unlock, so hasLock stays true if
        // unlocking fails.
        if(cbProjectDirectoryLock != null && cbProjectDirectoryLock.unLock()) {
            cbProjectDirectoryLock = null;
            return true;
        } else {
            return false;
        }
    }

    private CbProjectDirectoryLock getCbProjectDirectoryLock(){
        // The lock is built once from the directory path and project name at that moment; later
        // changes to either do not alter it. Without a directory, lock() returns false.
        if(cbProjectDirectoryLock==null && this.getProjectDirectory() != null) {
            cbProjectDirectoryLock = new CbProjectDirectoryLock(this.getProjectDirectory().getAbsolutePath(),
                    this.getProjectName());
        }
        return cbProjectDirectoryLock;
    }

    public void setCbProjectDirectoryLock(Optional<CbProjectDirectoryLock> cbProjectDirectoryLock) {
        // An empty Optional clears the lock object without unlocking it.
        this.cbProjectDirectoryLock = cbProjectDirectoryLock.orElse(null);
    }

    public boolean hasLock(){
        // True as soon as a lock object exists, even if lock() returned false.
        return cbProjectDirectoryLock != null;
    }
}
