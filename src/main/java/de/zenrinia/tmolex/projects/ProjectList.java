/*
 * Keeps one shared list of projects and opens project directories into it. openProject stops if
 * projectExists reports the file's parent directory name, then locks the directory and tries to
 * deserialize a .tmole or .backup file through a filtered stream that maps one class name to
 * another. When that yields no usable project, it reads the sibling XML file with ProjectReader
 * instead. It then fixes each job's working directory path for this platform and drops jobs that
 * are missing or already open. Finally it picks an active job and an ID, registers the project as
 * active and fires open events; the small event methods report against whatever project is active.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbProject;
import de.zenrinia.cosmobasics.model.CbProjectDirectoryLock;
import de.zenrinia.cosmobasics.model.CbProjectList;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.io.xml.ProjectReader;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.LocalRunnable;

/**
 * The new ProjectList extends the CbProjectList.
 */
public class ProjectList extends CbProjectList implements Serializable {

    /**
     * Set on the first getInstance call; openProject reads this field instead of this, so it
     * relies on getInstance having created the instance.
     */
    private static ProjectList projectListInstance; // Singleton

    /**
     * creates a new ProjectList.
     */
    protected ProjectList() {
    }

    /**
     * @return an instance of ProjectList (Singleton)
     */
    public static ProjectList getInstance() {
        // Creates the instance on the first call; every later call returns that same object.
        if (projectListInstance != null) {
            return projectListInstance;
        }
        projectListInstance = new ProjectList();
        return projectListInstance;
    }

    /**
     * some changes in the job, call the corresponding projectevent
     *
     * @param job the job
     */
    public void setReadyToRun(Job job) {
        // The job travels as the event's payload, reported against the current active project.
        this.fireProjectEvent(actProject, job, CbProjectEvent.READY_TO_RUN);
    }

    /**
     * informs the listeners that a control file was opened
     *
     * @param filePath the controlfile path
     */
    public void controlFileOpened(String filePath) {
        // The path string is the event payload, so listeners get the file location, not a parsed
        // object.
        this.fireProjectEvent(actProject, filePath, CbProjectEvent.CONTROLFILE_OPEN_SUCCESS);
    }

    /**
     * informs the listeners that a coord file was opened
     *
     * @param filePath the coord file path
     */
    public void coordFileOpened(String filePath) {
        this.fireProjectEvent(actProject, filePath, CbProjectEvent.COORDFILE_OPEN_SUCCESS);
    }

    /**
     * @return a new Project with the given name and directory
     */
    public CbProject createApplicationProject(String projectName, File projectDir) {
        // Only builds the Project subtype; the result is not put into the list or made active.
        return new Project(projectName, projectDir);
    }


    /**
     * @return this ProjectList's active project
     */
    public Project getActProject() {
        // When nothing is active yet, an empty Project is created and made active without being
        // added to the list, so this never returns null.
        if (actProject != null) {
            return (Project) actProject;
        } else {
            actProject = new Project();
            return (Project) actProject;
        }
    }

    /**
     * @return this active CbJob
     */
    public Job getActJob() {
        // Goes through getActProject, so it cannot fail for lack of an active project, though the
        // job list's own answer is passed through unchanged.
        return getActProject().getJobList().getActJob();
    }

    /**
     * opens an existing project and builds a new Project
     *
     * @param projectFile the file to read
     * @throws ClassNotFoundException exception during reading of Files
     * @throws EOFException           exception during reading of Files
     * @throws IOException            exception during reading of Files
     */
    public void openProject(File projectFile) throws IOException, ClassNotFoundException,
            EOFException, Exception {

        // The key is the parent directory's name, the same name that XML-built projects get from
        // that directory.
        if (projectListInstance.projectExists(projectFile.getParentFile().getName())) {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                    TmoleXRessources.resBCbasics.getString("MESS_PROJECT_FILE_OPENED"));
            return;
        }

        // If no lock can be had the method returns quietly and nothing is opened or changed.
        Optional<CbProjectDirectoryLock> cbProjectDirectoryLock = CbProjectDirectoryLock.getLock(projectFile.getParentFile());
        if (!cbProjectDirectoryLock.isPresent()) {
            return;
        }

        // Marks a failed deserialization so that the XML path below takes over.
        boolean error = false;

        Project newProject = null;
        // Counts jobs removed in the loop; because removal shifts later jobs down, the loop reads
        // index i - deleted.
        int deleted = 0;
        // Compared in lower case, so "P.TMOLE" is accepted as well.
        if (projectFile.getName().toLowerCase().endsWith(".tmole") ||
                projectFile.getName().toLowerCase().endsWith(".backup")) {

            try // reading serialized project
            {
                FileInputStream fis = new FileInputStream(projectFile);
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    Set<ClassLoader> lhs = new LinkedHashSet<>();

                    {
                        lhs.add(getClass().getClassLoader());
                    }

                    @Override
                    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
                        // When the stream names the old Machine class, the descriptor of the
                        // cosmobasics class is returned, so old files load into it; if that class
                        // cannot be found, Class.forName throws and the catch below falls back to
                        // XML.
                        ObjectStreamClass osc = super.readClassDescriptor();
                        // the Machine class of older project files now lives in cosmobasics
                        if ("de.zenrinia.tmolex.projects.Machine".equals(osc.getName())) {
                            Class<?> clazz = Class.forName("de.zenrinia.cosmobasics.util.runExternal.Machine");
                            return ObjectStreamClass.lookup(clazz);
                        } else {
                            return osc;
                        }
                    }
                };
                // only the project's own classes and the JDK classes that their serialized fields hold
                // (Object for the array of an ArrayList, DefaultMutableTreeNode as Machine's superclass)
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("de.zenrinia.**;java.io.File;java.lang.Integer;"
                        + "java.lang.Number;java.lang.Object;java.lang.StringBuilder;java.lang.StringBuffer;java.util.ArrayList;"
                        + "java.util.TreeMap;javax.swing.tree.DefaultMutableTreeNode;!*"));
                // Any class outside the filter makes readObject throw, and a root object that is
                // not a Project makes the cast throw; both end in the catch.
                newProject = (Project) ois.readObject();
                ois.close();

                newProject.setCbProjectDirectoryLock(cbProjectDirectoryLock);
            } catch (Exception ioe) { // if an error occur at reading serialized objekts _> read xml file
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                error = true;
            }
        }
        // XML is also used when the file is not .tmole, so a .backup file that deserialized fine
        // is still replaced by a fresh Project read from XML.
        if ((newProject == null) || (newProject.getJobList() == null) || error
                || (!(projectFile.getName().toLowerCase().endsWith(".tmole")))) {
            // Reset so that the job processing below runs on the XML result.
            error = false;
            if (!(projectFile.getName().toLowerCase().endsWith(CbConfiguration.resBCbasics.getString("EXT_XML")))) {
                // Same directory and base name with the XML extension, e.g. "proj.tmole" becomes
                // "proj" followed by EXT_XML; if no such file exists the original file goes to the
                // reader.
                File projectFilexml = new File(projectFile.getParent() + File.separator
                        + projectFile.getName().substring(0, projectFile.getName().lastIndexOf(".")) + CbConfiguration.resBCbasics.getString("EXT_XML"));
                if (projectFilexml.exists()) {
                    projectFile = projectFilexml;
                }
            }
            // The project is named after its directory, matching the key that the duplicate check
            // uses.
            newProject = new Project(projectFile.getParentFile().getName(), projectFile.getParentFile());
            newProject.setCbProjectDirectoryLock(cbProjectDirectoryLock);

            ProjectReader projectReader = new ProjectReader(newProject); // reading XML
            try {
                projectReader.readFile(projectFile);
            } catch (IOException | ParserConfigurationException | SAXException ioe) {
                // the caller tells the user and offers the backup
                cbProjectDirectoryLock.get().unLock();
                throw ioe;
            }

        }

        Job job = null;
        if (!error && (newProject != null) && (newProject.getJobList() != null)) {
            try {
                // A failure here is only logged, and the jobs are processed with whatever IDs they
                // have.
                newProject.getJobList().reorganizeIDs();
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
            // Size is taken once, so the loop visits each original job even as jobs are closed or
            // deleted.
            int size = newProject.getJobList().size();
            File workDir = null;
            // If the stored project directory is gone but the opened file exists, the file's
            // parent is used as the project directory.
            if (!(newProject.getProjectDirectory().exists()) && (new File(projectFile.getAbsolutePath()).exists())) {
                newProject.setProjectDirectory(projectFile.getParentFile(), false);
            }
            for (int i = 0; i < size; i++) { // deletes jobs without existing working directory and closes double loaded jobs
                // The variable keeps the last visited job after the loop, where it becomes the
                // preferred active job.
                job = newProject.getJobList().getJob(i - deleted);
                // A job that isJobOpened reports as already open elsewhere is closed in this
                // project and counted as removed.
                if (isJobOpened(job)) {
                    JOptionPane.showMessageDialog(null, "One job (directory:"
                            + job.getWorkingDirectoryPath()
                            + ")is already opened in your projectlist. It will be closed in this project.");
                    newProject.getJobList().closeJob(job.getJobID());
                    deleted++;
                } else if (job.getWorkingDirectoryPath() != null) {
                    workDir = new File(job.getWorkingDirectoryPath());
                    if (!workDir.exists()) {
                        // Converts separators to this platform's form: replaceAll takes a regex,
                        // so "\\\\" matches one backslash, and as a replacement it writes one
                        // backslash. On Unix "C:\runs\job1" becomes "C:/runs/job1".
                        if (job.getWorkingDirectoryPath().indexOf("/") != -1) {
                            if (!(File.separator).equals("/")) {
                                job.setWorkingDirectoryPath(job
                                        .getWorkingDirectoryPath().replaceAll(
                                                "/", "\\\\"));
                            }
                        } else if (job.getWorkingDirectoryPath().indexOf("\\") != -1) {
                            if (!(File.separator).equals("\\")) {
                                job.setWorkingDirectoryPath(job
                                        .getWorkingDirectoryPath().replaceAll(
                                                "\\\\", "/"));
                            }

                        }
                        // Falls back to the last path segment under the project directory: with
                        // project "/home/u/proj" and path "C:/runs/job1", the segment is "/job1"
                        // and the result is "/home/u/proj/job1".
                        workDir = new File(newProject.getProjectDirectory()
                                + job.getWorkingDirectoryPath().substring(
                                job.getWorkingDirectoryPath()
                                        .lastIndexOf(File.separator)));
                    }

                    // Once resolved, the absolute path is stored so the next open starts from the
                    // location that was found.
                    if (workDir.exists()) {
                        job.setWorkingDirectory(workDir);
                        job.setWorkingDirectoryPath(workDir.getAbsolutePath());
                        if (job instanceof MultipleJob) {
                            // A multiple job with no job list gets an empty one, so the loop below
                            // runs zero times.
                            if (((MultipleJob) job).getJobList() == null) {
                                ((MultipleJob) job).setJobList(new JobListe());
                            }
                            for (int u = 0; u < ((MultipleJob) job).getJobList()
                                    .size(); u++) {
                                Job singleJob = ((MultipleJob) job).getJobList()
                                        .getJob(u);
                                if (singleJob.getWorkingDirectoryPath() != null) {
                                    // Each sub-job path gets the same separator conversion as its
                                    // parent job.
                                    if (singleJob
                                            .getWorkingDirectoryPath()
                                            .indexOf("/") != -1) {
                                        if (!(File.separator).equals("/")) {
                                            singleJob.setWorkingDirectoryPath(singleJob
                                                    .getWorkingDirectoryPath()
                                                    .replaceAll(
                                                            "/",
                                                            "\\\\"));
                                        }
                                    } else if (singleJob
                                            .getWorkingDirectoryPath()
                                            .indexOf("\\") != -1) {
                                        if (!(File.separator).equals("\\")) {
                                            singleJob.setWorkingDirectoryPath(singleJob
                                                    .getWorkingDirectoryPath()
                                                    .replaceAll(
                                                            "\\\\",
                                                            "/"));
                                        }

                                    }
                                    File jobDir = new File(
                                            singleJob
                                                    .getWorkingDirectoryPath());
                                    if (!jobDir.exists()) {
                                        // Sub-jobs fall back to project/jobdir/segment, e.g.
                                        // "/home/u/proj" + "/" + "job1" + "//sub2"; java.io.File
                                        // collapses the double separator.
                                        jobDir = new File(
                                                newProject
                                                        .getProjectDirectory()
                                                        + File.separator
                                                        + workDir.getName()
                                                        + File.separator
                                                        + singleJob
                                                        .getWorkingDirectoryPath()
                                                        .substring(
                                                                singleJob
                                                                        .getWorkingDirectoryPath()
                                                                        .lastIndexOf(
                                                                                File.separator)));
                                    }
                                    // Set even if the fallback directory is also missing; unlike
                                    // top-level jobs, sub-jobs are not removed.
                                    singleJob.setWorkingDirectory(jobDir);
                                    singleJob
                                            .setWorkingDirectoryPath(jobDir
                                                    .getAbsolutePath());
                                }
                            }
                        }
                        // A second duplicate check, now by the resolved directory, catches jobs
                        // whose path only matched after the repair.
                        if (isJobDirectoryExisting(workDir)) {
                            JOptionPane.showMessageDialog(null, "One job (directory:"
                                    + workDir.getPath()
                                    + ")is already opened in your projectlist. It will be closed in this project.");
                            newProject.getJobList().closeJob(job.getJobID());
                            deleted++;
                        } else {
                            // Marks the job as a kept part of the project.
                            job.setIsTemporarily(false);
                            // Only jobs that were running or set to start get their control data
                            // read again from the working directory.
                            if ((job.getStatus() == LocalRunnable.RUN)
                                    || job.isStartRun()) {

                                newProject.getJobList().readControl(workDir, job);
                            }

                        }
                    } else {
                        // A job whose directory cannot be found in either place is deleted from
                        // the list.
                        newProject.getJobList().deleteJob(job.getJobID());
                        deleted++;
                    }
                } else {
                    // A job with no stored path is deleted as well.
                    newProject.getJobList().deleteJob(job.getJobID());
                    deleted++;
                }
            }
            // The project directory is set to the opened file's parent, whatever the stored one
            // was.
            newProject.setProjectDirectory(new File(projectFile.getParent()), true);
            newProject.initAfterSave();

            // Active job choice: the last visited job if it survived, otherwise the last job in
            // the list, otherwise a new empty Job titled with the file name.
            if ((job != null) && newProject.getJobList().containsJob(job)) {
                newProject.getJobList().setActJob(Integer.valueOf(job.getJobID()));
            } else if (newProject.getJobList().size() > 0) {
                newProject.getJobList()
                        .setActJob(Integer.valueOf(
                                newProject.getJobList()
                                        .getJob(
                                                newProject
                                                        .getJobList()
                                                        .size() - 1).getJobID()));
            } else {
                newProject.addJob(new Job());
                newProject.getJobList().getActJob().setProjectTitle(
                        projectFile.getName());
            }

            // An unset ID (-1) or one already used gets list size plus one, e.g. 2 projects
            // already listed gives ID 3.
            if (newProject.getProjectID() == -1
                    || projectIDExists(newProject.getProjectID())) {
                newProject.setProjectID(projectlist.size() + 1);
            }
            // Keyed by project name; the new project then becomes the active one.
            projectlist.put(newProject.getProjectName(), newProject);
            setActProject(newProject);
            // The list subscribes to the new project's events.
            actProject.addProjectListener(this);
            // workDir holds the last working directory the loop built for a job with a stored
            // path, and listeners get its control file path.
            if (workDir != null) {
                this.fireProjectEvent(actProject, (workDir.getPath() + File.separator + "control"),
                        CbProjectEvent.CONTROLFILE_OPEN_SUCCESS);
            }
            // The project itself is both the source and the payload of the final success event.
            this.fireProjectEvent(actProject, actProject, CbProjectEvent.PROJECTFILE_OPEN_SUCCESS);
        } else {
            // Reached when the project has no job list; the lock is released so the directory
            // stays usable.
            if (cbProjectDirectoryLock.isPresent()) {
                cbProjectDirectoryLock.get().unLock();
            }
        }
    }
}
