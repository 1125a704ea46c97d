package de.zenrinia.cosmobasics.model;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.JHelper;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * A project list owns all opened projects of a running C.B.user instance.<br>
 * Each application need to extend this class with somme specific methods.
 */
public abstract class CbProjectList implements ProjectListInterface, CbProjectListener {


	protected final Map<String, CbProject> projectlist = new TreeMap<String, CbProject>();
	protected ArrayList projectsSortedByID;
	protected CbProject actProject;
	protected transient ArrayList<CbProjectListener> projectListener = new ArrayList<>();
	protected transient boolean multiJobSelected = false;

	protected static final String STR_COPY_EXT = "-copy";
	
	/**
	 * The buttons shown if you tried to copy to or move a job onto a directory
	 * where a C.B. job already exists
	 */
	private static final String[] BTN_TEXT = new String[] {
		CbConfiguration.resBCbasics.getString("BTN_REPLACE"), 
		CbConfiguration.resBCbasics.getString("BTN_AUTOMATIC_RENAME"),
		CbConfiguration.resBCbasics.getString("BTN_CANCEL") };
	
	/**
	 * NONE means the user is asked. 0 to 2 follow the button order of BTN_TEXT. The _FOR_ALL
	 * values apply to several calls in a row.
	 */
	public static final int NONE = -1;
	public static final int REPLACE = 0;
	public static final int AUTOMATIC_RENAME = 1;
	public static final int CANCEL = 2;
	public static final int REPLACE_FOR_ALL = 3;
	public static final int AUTOMATIC_RENAME_FOR_ALL = 4;
	public static final int CANCEL_FOR_ALL = 5;
		

	/**
	 * Initialize a new instance of the CbProjectList-class.
	 */
	protected CbProjectList()
	{
	}

	/**
	 * Returns the live map, so changes made through it bypass listeners and ID handling.
	 */
	public Map<String, CbProject> getProjectList() {
		return this.projectlist;
	}

	/**
	 * Add a project and make it the active project. Also add a projectlistener
	 * to get informed about all changes in the domaincomponents.
	 * 
	 * @param projectName
	 *            The projecttitle
	 * @param projectDir
	 *            The directory
	 */
	public void addProject(String projectName, File projectDir) {
		actProject = createApplicationProject(projectName, projectDir);
		this.actProject.addProjectListener(this);
		projectlist.put(projectName, this.actProject);
		// The ID is taken after the put, so the first project gets 1. If the name already existed,
		// put replaces that entry and the size does not grow.
		if (this.actProject.getProjectID() == -1) {
			actProject.setProjectID(this.projectlist.size());
		}
		fireProjectEvent(this.actProject, this.actProject, CbProjectEvent.NEW_PROJECT);
	}

	/**
	 * Add a project and make it the active project. Also add a projectlistener
	 * to get informed about all changes in the domaincomponents.
	 * 
	 * @param project
	 *            The project
	 * @param projectName
	 *            The projecttitle
	 */
	public void addProject(CbProject project, String projectName) {
		// A new ID is given when the project has none (-1) or its ID is already taken. Example:
		// with two projects listed it gets 3, before it is added to the map.
		if (project.getProjectID() == -1 || projectIDExists(project.getProjectID())) {
			project.setProjectID(this.projectlist.size() + 1);
		}
		projectlist.put(projectName, project);
		setActProject(project);
		this.actProject.addProjectListener(this);
		fireProjectEvent(this.actProject, this.actProject, CbProjectEvent.NEW_PROJECT);
	}

	/**
	 * Sets the active project
	 * 
	 * @param projectName
	 */
	public void setActProject(String projectName) {
		setActProject(getProject(projectName));
	}
	/**
	 * Sets the active project
	 * 
	 * @param project
	 */
	public void setActProject(CbProject project) {
		this.actProject = project;
		fireProjectEvent(this.actProject, this.actProject, CbProjectEvent.CHANGE_PROJECT);
	}
	/**
	 * Return the size of the project list
	 * 
	 * @return The size
	 */
	@Override
	public int getSize() {
		return this.projectlist.size();
	}

	/**
	 * Is called to initiate a new project. Each application can extend this
	 * method to initialize other parameters, etc.
	 * 
	 * @param projectName
	 * @param projectDir
	 * @return new instance of the application-CbProject
	 */
	public abstract CbProject createApplicationProject(String projectName, File projectDir);

	/**
	 * Returns <code>true</code> if the projecttitle already exists
	 * 
	 * @param projectName
	 *            the projecttitle
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean projectExists(String projectName) {
		boolean returnValue = false;

		if (this.projectlist.containsKey(projectName)) {
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Checks if the project with the corresponding ID exists
	 * 
	 * @param ID
	 *            the ID of the project
	 * @return true if a project with the corresponding ID already exists in the
	 *         projectlist
	 */
	public boolean projectIDExists(int ID) {
		boolean returnValue = false;
		CbProject project;

		for (final Iterator iter = this.projectlist.values().iterator(); iter.hasNext();) {
			project = (CbProject) iter.next();
			if (project.getProjectID() == ID) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Gets the project at the given position in the list sorted by project ID
	 * @param i
	 * @return project
	 */
	@Override
	public CbProject getProject(int i) {
		CbProject project;
		// The set sorts by project ID only, so projects with the same ID count once here. The
		// index is a position counted from 0, not an ID, and an index out of range returns null.
		final TreeSet<CbProject> set = new TreeSet<CbProject>(new MyProjectComparator());
		set.addAll(this.projectlist.values());
		final Iterator iter = set.iterator();
		int j = 0;
		while (iter.hasNext()) {
			project = (CbProject) iter.next();
			if (i == j) {
				return project;
			}
			j = j + 1;
		}
		return null;
	}

	/**
	 * Returns the order number of the given project
	 * @param p the project we want the index of
	 * @return index
	 */
	public int getProjectIndex(CbProject p) {
		CbProject project;
		
		final TreeSet<CbProject> set = new TreeSet<CbProject>(new MyProjectComparator());
		set.addAll(this.projectlist.values());
		Iterator iter = set.iterator();
		int j = 0;
		while(iter.hasNext()) {
			project = (CbProject) iter.next();
			if(p.equals(project))
				return j;
			j++;
		}
		// -1 when the project is not in the list. Matching uses equals, not the project ID.
		return -1;
	}
	/**
	 * Returns the actual app.job
	 * 
	 * @return the job
	 */
	@Override
	public abstract CbJob getActJob();

	/**
	 * Gets the project with the corresponding projectname
	 * @param projectName
	 * @return project
	 */
	public CbProject getProject(String projectName) {
		return this.projectlist.get(projectName);
	}

	/**
	 * Returns the project to which the job belongs
	 * @param job the job for which project we need
	 * @return the project
	 */
	public CbProject getProject(CbJob job) {
		CbProject retvalue = null;
		CbProject project;
		for (final Iterator iter = this.projectlist.values().iterator(); iter.hasNext();) {
			project = (CbProject) iter.next();
			if (project.getJobList().containsJob(job)) {
				retvalue = project;
				break;
			}
		}
		return retvalue;
	}

	/**
	 * Moves the project to another place in the projectlist
	 * @param indexMoveTo
	 * @param projectToMove
	 */
	public void moveProject(int indexMoveTo, CbProject projectToMove) {
		if (indexMoveTo != -1) {
			CbProject project = null;
			boolean addOne = false;
			// Projects are walked in ID order. From the project whose ID equals indexMoveTo
			// onward, every other project moves up by one and projectToMove takes indexMoveTo.
			// Example: A=1, B=2, C=3, moving C to 1 gives C=1, A=2, B=3, and reorganizeIDs then
			// closes any gaps.
			final TreeSet<CbProject> set = new TreeSet<CbProject>(new MyProjectComparator());
			set.addAll(this.projectlist.values());
			for (final Iterator<CbProject> iter = set.iterator(); iter.hasNext();) {
				project = iter.next();
				if (project.getProjectID() == indexMoveTo) {
					addOne = true;
					projectToMove.setProjectID(indexMoveTo);
				}
				if (addOne && !project.getProjectName().equals(projectToMove.getProjectName())) {
					project.setProjectID(project.getProjectID() + 1);
				} else {
					if (addOne) {
						project.setProjectID(indexMoveTo);
					} else {
						if (!addOne && project.getProjectName().equals(projectToMove.getProjectName())) {
							project.setProjectID(indexMoveTo);
						}
					}
				}
			}
			reorganizeIDs();
			fireProjectEvent(project, this, CbProjectEvent.ALL_PROJECT_POSITIONS_CHANGED);
		}
	}

	/**
	 * Reorder the projectID after a project has been moved
	 */
	public void reorganizeIDs() {
		// Gives the projects the IDs 1..n in their current ID order. Projects that share an ID
		// count only once in the sorted set and so receive only one new ID.
		int id = 1;
		CbProject project = null;
		final TreeSet<CbProject> set = new TreeSet<CbProject>(new MyProjectComparator());
		set.addAll(this.projectlist.values());
		for (final Iterator<CbProject> iter = set.iterator(); iter.hasNext();) {
			project = iter.next();
			project.setProjectID(id);
			id++;
		}
	}

	/**
	 * Removes the project from the list - without stopping the jobs, removing the
	 * tepjobs and so on. This has to be done on beforehand...
	 * @param project the project to remove
	 */
	public void removeProject(CbProject project) {
		// Only removes the map entry: no event is fired and the active project is not changed,
		// even if it was this one.
		this.projectlist.remove(project.getProjectName());
	}

	/**
	 * Opens a project by (un)serialization
	 * 
	 * @param projectFile
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws EOFException
	 * @throws Exception
	 */
	public abstract void openProject(File projectFile) throws IOException, ClassNotFoundException, EOFException, Exception;

	/**
	 * Returns the name of this class
	 * 
	 * @return the name of the class
	 */
	@Override
	public String toString() {
		return "ProjectList"; //$NON-NLS-1$
	}


	/**
	 * Returns <code>true</code> if the job is already opened in one of the
	 * projects
	 * 
	 * @param job
	 * @return if the job is already opened
	 */
	public boolean isJobOpened(CbJob job) {
		boolean opened = false;
		
		for(CbProject project : this.projectlist.values()) {
			if(project.getJobList().containsJob(job)) {
				opened = true;
				break;
			}
		}
		return opened;
	}

	/**
	 * Returns <code>true</code> if the job-directory already exists in one of
	 * the projects
	 * 
	 * @param directory
	 * @return if the directory already exists
	 */
	public boolean isJobDirectoryExisting(File directory) {
		boolean opened = false;
				
		for(CbProject project : this.projectlist.values()) {
			if(project.getJobList().jobDirectoryExistsInJoblist(directory.getPath())) {
				opened = true;
				break;
			}
		}
		return opened;
	}

	
	
	
	/**
	 * Returns which operation should be done if the job-dir already exists
	 * @return which operation if job-dir exists
	 */
	public static int getOPERATION_IF_EXISTS() {
		return OPERATION_IF_EXISTS;
	}

	/**
	 * Sets which operation should be done if the job-dir already exists
	 * @param operation_if_exists which operation if job-dir exists
	 */
	public static void setOPERATION_IF_EXISTS(int operation_if_exists) {
		OPERATION_IF_EXISTS = operation_if_exists;
	}


	/**
	 * Which operation should be done if the job-dir already exists (because otherwise only
	 * the first job would be copied...)
	 */
	private static int OPERATION_IF_EXISTS = NONE;

	/**
	 * Copies this job into another project. If the job-directory is already
	 * existing in the new project an automatic increment takes place
	 * 
	 * @param projectFrom
	 * @param projectTo
	 * @param job
	 * @param copyJob
	 * @return if copying worked
	 * @throws Exception
	 */
	public boolean copyJob(CbProject projectFrom, CbProject projectTo, CbJob job, boolean copyJob) throws Exception {
		return copyJob(projectFrom, projectTo, job, null, copyJob);
	}

	
	/**
	 * Copies this job into another project under the new name. If this
	 * project-directory is already existing in the new project an automatic
	 * increment takes place
	 * 
	 * @param projectFrom
	 * @param projectTo
	 * @param job
	 * @param newJobDirectoryName
	 * @param copyJob
	 * @return if copying worked
	 * @throws Exception
	 */
	public boolean copyJob(CbProject projectFrom, CbProject projectTo, CbJob job, String newJobDirectoryName, boolean copyJob) throws Exception {
		return copyJob(projectFrom, projectTo, job, newJobDirectoryName, copyJob, false);
	}
	
	/**
	 * Copies this job into another project under the new name. If this
	 * project-directory is already existing in the new project an automatic
	 * increment takes place
	 * 
	 * @param projectFrom
	 * @param projectTo
	 * @param job
	 * @param newJobDirectoryName
	 * @param copyJob
	 * @param setToActualJob
	 * @return if copying worked
	 * @throws Exception
	 */
	public boolean copyJob(CbProject projectFrom, CbProject projectTo, CbJob job, String newJobDirectoryName, boolean copyJob, boolean setToActualJob) throws Exception {
		return copyJob(projectFrom, projectTo, job, newJobDirectoryName, copyJob, setToActualJob, false);
	}
	
	/**
	 * Copies this job into another project under the new name. If this project-directory is already
	 * existing in the new project an automatic increment takes place
	 * @param projectFrom
	 * @param projectTo
	 * @param job
	 * @param newJobDirectoryName
	 * @param copyJob
	 * @param setToActualJob
	 * @param setToActualProject whether this new project should set the actual project
	 * @return if copying worked
	 * @throws Exception
	 */
	public boolean copyJob(CbProject projectFrom, CbProject projectTo, CbJob job, String newJobDirectoryName, boolean copyJob, boolean setToActualJob, boolean setToActualProject) throws Exception {
		boolean ok = true;
		File newJobDirectory = null;
		
		//IMPORTANT: NEVER STOP THIS!
		if(job.getStatus() == LocalRunnable.RUN) {
			ok = false;
		} else {
			//create the new job-directory-name if a new one will be created (automatic correction)
			if(projectTo.containsJob(job) || (newJobDirectoryName == null && projectTo.hasJobWithSameDirectory(job)) ||
					(newJobDirectoryName != null && projectTo.hasJobWithDirectory(newJobDirectoryName))) {
				// Any clash gets the "-copy" suffix on the job's own directory name, even when
				// newJobDirectoryName was given. Example: "opt" becomes "opt-copy", and if that is
				// taken too, getNewNameWithNo numbers it.
				newJobDirectory = new File(projectTo.getProjectDirectory() + File.separator + job.getWorkingDirectory().getName() + STR_COPY_EXT);
				String jobDirectoryName = newJobDirectory.getName();
				if(projectTo.hasJobWithDirectory(jobDirectoryName)) {
					jobDirectoryName = projectTo.getNewNameWithNo(jobDirectoryName);
					newJobDirectory = new File(projectTo.getProjectDirectory() + File.separator + jobDirectoryName);								
				}
			} else {
				if(newJobDirectoryName != null)
					newJobDirectory = new File(projectTo.getProjectDirectory() + File.separator + newJobDirectoryName);
				else
					newJobDirectory = new File(projectTo.getProjectDirectory() + File.separator + job.getWorkingDirectory().getName());
			}			

			if(ok) {
				try {
					if(!newJobDirectory.exists())
						newJobDirectory.mkdirs();
					JHelper.copyDir(job.getWorkingDirectory(), newJobDirectory);
					//if the workingdirectory already existed in the new project I use the renamed not the old name in the new directory...
					if(new File(newJobDirectory + File.separator + job.getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_XML")).exists())
						new File(newJobDirectory + File.separator + job.getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_XML")).renameTo(new File(newJobDirectory + File.separator + newJobDirectory.getName() + CbConfiguration.resBCbasics.getString("EXT_XML")));
					CbJob copiedJob;
					// With copyJob false the caller's own job object is pointed at the new
					// directory and project, so it no longer refers to the source.
					if(copyJob)
						copiedJob = job.getSimpleCopy();
					else
						copiedJob = job;
					
					// Taken before setWorkingDirectory below, because afterwards the job only
					// knows the new path.
					String oldPath = job.getWorkingDirectory().getAbsolutePath();
					copiedJob.setWorkingDirectory(newJobDirectory);
					copiedJob.setWorkingDirectoryPath(newJobDirectory.getAbsolutePath());
					copiedJob.setProjectTitle(projectTo.getProjectName());
					
					int filesRenamed = 0;
	
					if(!oldPath.equals(newJobDirectory.getAbsolutePath()))
						filesRenamed = copiedJob.renameJobFiles(new File(oldPath).getName(), newJobDirectory.getName());
	
					// Settings are read again from the new directory only when renameJobFiles
					// returned 2 or when no rename was needed because the path is unchanged.
					if(filesRenamed == 2 || oldPath.equals(newJobDirectory.getAbsolutePath())) {
						copiedJob.readAllSettings(newJobDirectory, true);
					}
					if(setToActualProject)
						setActProject(projectTo);
					projectTo.addJob(copiedJob, setToActualJob, false);
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
					throw e;
				} 
			}
		}
		return ok;
	}

	/**
	 * Moves this job into another project. If the job-directory is already existing
	 * in the new project an automatic increment takes place
	 * 
	 * @param projectFrom
	 * @param projectTo
	 * @param job
	 * @return if copying worked
	 * @throws Exception
	 */
	public boolean moveJob(CbProject projectFrom, CbProject projectTo, CbJob job) throws Exception {
		return moveJob(projectFrom, projectTo, job, null);
	}
	
	/**
	 * Moves this job into another project under a new project-directory-name (eventually
	 * rename the files also)
	 * 
	 * @param projectFrom
	 * @param projectTo
	 * @param job
	 * @param newJobDirectoryName
	 * @return if copying worked
	 * @throws Exception
	 */
	public boolean moveJob(CbProject projectFrom, CbProject projectTo, CbJob job, String newJobDirectoryName) throws Exception {
		return moveJob(projectFrom, projectTo, job, newJobDirectoryName, -1);
	}
	

	/**
	 * Moves this job into another project under a new project-directory-name (eventually
	 * rename the files also) and move the job to a new position directly.
	 * 
	 * @param projectFrom
	 * @param projectTo
	 * @param job
	 * @param newJobDirectoryName
	 * @param positionJobID
	 * @return if copying worked
	 * @throws Exception
	 */
	public boolean moveJob(CbProject projectFrom, CbProject projectTo, CbJob job, String newJobDirectoryName, int positionJobID) throws Exception {
		boolean ok = true;
		File newJobDirectory;
		boolean fromEqualsTo = true; //otherwise we would save and delete the job 
	
		int retvalue = -1;  //answer of the "job already exists" dialog, -1 if it was not shown
		
		//IMPORTANT: NEVER STOP THIS!
		if(job.getStatus() == LocalRunnable.RUN) {
			ok = false;
		} else {
			
			// A job with status RUN is never moved: the method returns false at once and leaves
			// files and lists untouched.
			if(projectFrom.equals(projectTo) && CbConfiguration.APPLICATION != "TmoleX") {
				JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_YOU_CANNOT_MOVE_A_JOB"));
			} else {
				//create the new job-directory-name if a new one will be created (automatic correction)
				if(newJobDirectoryName != null)
					newJobDirectory = new File(projectTo.getProjectDirectory() + File.separator + newJobDirectoryName);
				else {
					if(job.getWorkingDirectory() != null)
						newJobDirectory = new File(projectTo.getProjectDirectory() + File.separator + job.getWorkingDirectory().getName());
					else
						newJobDirectory = new File(projectTo.getProjectDirectory() + File.separator + job.getName());
				}			
				
				// Inside one project nothing is copied and only the files are renamed, so an
				// existing directory is always treated as a replace and no dialog appears.
				int previousOperation = OPERATION_IF_EXISTS;
				if(projectFrom.equals(projectTo))
					OPERATION_IF_EXISTS = REPLACE;
				
				// The dialog is shown only while no choice is stored. Its answer becomes the
				// shared static choice, so the button order of BTN_TEXT must match REPLACE,
				// AUTOMATIC_RENAME and CANCEL.
				if((projectTo.containsJob(job) || projectTo.hasJobWithDirectory(newJobDirectory)) && OPERATION_IF_EXISTS == NONE) {
					retvalue = CbOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(), MessageFormat.format(CbConfiguration.resBCbasics.getString("MESS_JOB_ALREADY_EXISTS"), new Object[] { newJobDirectory.getName() } ),
							CbConfiguration.resBCbasics.getString("DT_QUESTION"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, BTN_TEXT); //$NON-NLS-1$
					setOPERATION_IF_EXISTS(retvalue);
				}
				
				if(OPERATION_IF_EXISTS == CANCEL || OPERATION_IF_EXISTS == CANCEL_FOR_ALL)
					ok = false;
				else {
					if(projectFrom.equals(projectTo)) {
						//Do nothing, we just rename the files then in the new directory, and keep the old state
					} else {				
						//if the dir already exists in the new project an automatic increment takes place
						if((projectTo.containsJob(job) || projectTo.hasJobWithDirectory(newJobDirectory)) && (OPERATION_IF_EXISTS == AUTOMATIC_RENAME || OPERATION_IF_EXISTS == AUTOMATIC_RENAME_FOR_ALL)) {
							// Example: a clash on "opt" first tries "opt-copy". If that is taken
							// too, getNewNameWithNo derives a numbered name from "opt-copy".
							newJobDirectory = new File(newJobDirectory.getAbsolutePath() + STR_COPY_EXT);
							if(projectTo.hasJobWithDirectory(newJobDirectory)) {
								String jobDirectorNameNumber = projectTo.getNewNameWithNo(newJobDirectory.getName());
								newJobDirectory = new File(newJobDirectory.getParent() + File.separator + jobDirectorNameNumber);								
							}
						} else {
							if((projectTo.containsJob(job) || projectTo.hasJobWithDirectory(newJobDirectory)) && (OPERATION_IF_EXISTS == REPLACE || OPERATION_IF_EXISTS == REPLACE_FOR_ALL)) {
								//first delete the old job, then rename the job and move it to the previous place...
								CbJob oldJobToDelete = projectTo.getJobByWorkingDirectory(newJobDirectory);
								if(oldJobToDelete != null) {
									projectTo.destroyJob(oldJobToDelete);
								}
							}
						}
						
						// Rebuilds the File from the stored path, so the settings read and the
						// physical move below have a directory to work on.
						if(job.getWorkingDirectory() == null && job.getWorkingDirectoryPath() != null)
							job.setWorkingDirectory(new File(job.getWorkingDirectoryPath()));
					}
					
					//be sure, that the job is read completely before we move it to another project
					if(!job.isIsRead())
						job.readAllSettings(job.getWorkingDirectory(), true);
								
					//if we rename we rename it anyway in the new directory
					String oldName = null;
					File oldDirectory = null;
					if(job.getWorkingDirectory() != null) {
						oldName = job.getWorkingDirectory().getName();
						oldDirectory = job.getWorkingDirectory();
					}

					// Only a move between two projects copies and deletes files. Within one
					// project the job stays where it is and is only renamed below.
					if(!projectFrom.equals(projectTo)) {
						fromEqualsTo = false;
						moveJobPhysically(projectFrom, projectTo, newJobDirectory, job, positionJobID);
					}
					
					//if the old directory-name was different to the new name
					if(!newJobDirectory.getName().equals(oldName) && oldName != null) {
						job.renameJobFiles(oldName, newJobDirectory.getName());
					} else {
						//If I replace a job with the same name I still rename it...
						if(!newJobDirectory.equals(oldDirectory))
							job.renameJobFiles(oldName, newJobDirectory.getName());
					}		
					
					// Renumbers the target project's jobs so the moved job takes ID positionJobID
					// and every job from that position on moves up by one. For a list X, Y, Z with
					// IDs 1, 2, 3 that does not hold the job, and positionJobID 2, the map becomes
					// 1:X, 2:job, 3:Y, 4:Z, and refillJobList then rebuilds the list in that
					// order.
					if(positionJobID != -1) {
						boolean addOne = false;
						int rememberID = -1;
						TreeMap<Integer, CbJob> correctedMap = new TreeMap<Integer, CbJob>();
						//sort the jobs as they would have been loaded from the project file
						for(int i = 0; i < projectTo.getJobList().size(); i++) {
							if(projectTo.getJobList().getJob(i).getJobID() == positionJobID) {
								addOne = true;
								// Within one project the job is already in the list. If its old
								// entry was put into the map before this position, it is dropped
								// here. Otherwise its old ID is remembered so the later entry is
								// skipped. Because the IDs at and after this position were just
								// raised by one, ID minus one is the ID before the increment.
								if(fromEqualsTo) {
									if(correctedMap.containsKey(job.getJobID())) {
										correctedMap.remove(job.getJobID());
									} else
										rememberID = job.getJobID();
								}
								job.setJobID(positionJobID);
								correctedMap.put(job.getJobID(), job);
							}
							if(addOne) {
								projectTo.getJobList().getJob(i).setJobID(projectTo.getJobList().getJob(i).getJobID() + 1);
							} 
							if((addOne || !projectTo.getJobList().getJob(i).equals(job))
									&& (rememberID == -1 || rememberID != (projectTo.getJobList().getJob(i).getJobID() - 1))) {
								correctedMap.put(projectTo.getJobList().getJob(i).getJobID(), projectTo.getJobList().getJob(i));
							}
						}
						projectTo.refillJobList(correctedMap);
					}
				}
				// Only a one-time answer (REPLACE, AUTOMATIC_RENAME or CANCEL) is reset to NONE,
				// so the next conflict asks again. The _FOR_ALL values stay in effect for later
				// calls until they are set back through setOPERATION_IF_EXISTS.
				if(retvalue != -1 && retvalue < REPLACE_FOR_ALL) {
					setOPERATION_IF_EXISTS(NONE);
				}
				if(projectFrom.equals(projectTo))
					setOPERATION_IF_EXISTS(previousOperation);
			}
		}
		return ok;
	}
	
	

	/**
	 * Control the actual moving from project to project
	 * @param projectFrom
	 * @param projectTo
	 * @param newJobDirectory
	 * @param job
	 * @param positionJobID
	 * @throws Exception when copying failed
	 */
	private void moveJobPhysically(CbProject projectFrom, CbProject projectTo, File newJobDirectory, CbJob job, int positionJobID) throws Exception {
		boolean ok = true;
		File directoryToDelete = null;
		
		if(job.getWorkingDirectory() != null)
			directoryToDelete = job.getWorkingDirectory();
		else
			if(job.getWorkingDirectoryPath() != null)
				directoryToDelete = new File(job.getWorkingDirectoryPath());
		
		// The same object is reused, not copied, so every change below also applies to the job the
		// caller holds.
		CbJob copiedJob = job;
		//these are internal informations for this session!
		copiedJob.setIsTemporarily(false);

		//close job for good (the job-appearance in the old project...)
		projectFrom.closeJob(copiedJob);
		if(ok) {	
			try {						
				if(!newJobDirectory.exists())
					newJobDirectory.mkdirs();
				if(copiedJob.getWorkingDirectory() == null && copiedJob.getWorkingDirectoryPath() != null)
					copiedJob.setWorkingDirectory(new File(copiedJob.getWorkingDirectoryPath()));
				if(copiedJob.getWorkingDirectory() != null && copiedJob.getWorkingDirectory().exists())
				    JHelper.copyDir(copiedJob.getWorkingDirectory(), newJobDirectory);
				//if the workingdirectory already existed in the new project I use the renamed not the old name in the new directory...
				if(copiedJob.getWorkingDirectory() != null && new File(newJobDirectory + File.separator + copiedJob.getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_XML")).exists())
				    new File(newJobDirectory + File.separator + copiedJob.getWorkingDirectory().getName() + CbConfiguration.resBCbasics.getString("EXT_XML")).renameTo(new File(newJobDirectory + File.separator + newJobDirectory.getName() + CbConfiguration.resBCbasics.getString("EXT_XML")));
				copiedJob.setWorkingDirectory(newJobDirectory);
				copiedJob.setWorkingDirectoryPath(newJobDirectory.getAbsolutePath());
				// Without a target position the job is simply appended. With one, the job is only
				// registered with the target here, and moveJob puts it into the list later through
				// refillJobList.
				if(positionJobID == -1) {
					projectTo.addJob(copiedJob, false, false);
				} else {
					copiedJob.setProjectTitle(projectTo.getProjectName());
					projectTo.jobnumber++;
					fireProjectEvent(copiedJob, CbProjectEvent.NEW_JOB);
					copiedJob.addProjectListener(projectTo.getJobList());
				}
			} catch (IOException e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				ok = false;
				throw e;
			}
		}
		//delete all files in the old directory
		if(ok && directoryToDelete != null)
			JHelper.deleteDirRecursive(directoryToDelete, true);
	}



	
	
	
	/**
	 * Renames this project. This includes the directory-name and the entry
	 * in the project-list of the application
	 * 
	 * @param project the project to rename
	 * @param name the new projectname
	 * @return info if valid (0), jobs of the project are running (1), or renaming the directory failed (2)
	 */
	public int renameProject(CbProject project, String name) {
		int ok = 0;
		// Returns 1 without any change while local or external jobs of the project are running.
		if (BasicProcessHandler.getInstance().isProjectRunning(project.getProjectName()) || BasicProcessHandler.getInstance().isProjectExternalRunning(project.getProjectName())) {
			ok = 1;
		} else {
		    File newDirectory = new File(project.getProjectDirectory().getParent() + File.separator + name);
		    String oldName = project.getProjectDirectory().getName();
		    // Only when the directory rename succeeds are the name and map key changed. The entry
		    // is removed under the old directory name, so the project must be keyed by its
		    // directory name.
		    // The lock file would move with the directory, away from the path its lock knows, so
		    // the lock is released first and taken again in the (new) directory.
		    boolean locked = project.unLock();
		    if (project.getProjectDirectory().renameTo(newDirectory)) {
			project.setProjectDirectory(newDirectory, false);
			project.setProjectName(name);
			this.projectlist.remove(oldName);
			this.projectlist.put(name, project);
		    } else
			ok = 2;
		    if (locked)
			project.lock();
		}
		return ok;
	}

	
	/**
	 * Closes a project. Why already now a method in this CbProjectList-class?
	 * Because there we have all the knowledge to close a project... 
	 * @param project the project to close
	 * @param save whether the project shall be saved
	 * @param hasWarning whether a warning shall be shown.
	 */
	public void closeProject(CbProject project, boolean save, boolean hasWarning) {
		if (project.getProjectDirectory() != null) {
			String warning = ""; //$NON-NLS-1$
			//test if there are jobs running - and inform user if there are now ...
			if (BasicProcessHandler.getInstance().isProjectExternalRunning(project.getProjectName()))
				warning = warning + CbConfiguration.resBCbasics.getString("MESS_EXTERNAL_JOBS_RUNNING");
			if (BasicProcessHandler.getInstance().isProjectRunning(project.getProjectName()))
				warning = warning + CbConfiguration.resBCbasics.getString("MESS_LOCAL_JOBS_RUNNING");
			if (warning.length() > 0) {
				warning = warning + CbConfiguration.resBCbasics.getString("MESS_CLOSE_PROJECT");
				warning = warning + CbConfiguration.resBCbasics.getString("MESS_ALL_RUNNING_STOPPED");
			} else {
				warning = CbConfiguration.resBCbasics.getString("MESS_CLOSE_PROJECT");
			}
			if (!hasWarning || (JOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(), warning, "Close Project "
			+ project.getProjectName(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION))
				try {
					// Order matters: temporary jobs are removed and all jobs stopped before
					// saving, so the saved state holds no running jobs.
					project.removeTempJobForProject(); // important if we delete
					// a project the temporary
					// jobs of this project need
					// to be removed
					BasicProcessHandler.getInstance().stopAllExternalJobsForProject(project.getProjectName());
					BasicProcessHandler.getInstance().stopAllNotExternalJobsForProject(project.getProjectName());
					if (save)
						project.save();
					// PROJECT_DELETED is fired while the project is still in the map, so listeners can
					// still look it up.
					fireProjectEvent(project, project, CbProjectEvent.PROJECT_DELETED);
					this.projectlist.remove(project.getProjectName());
					// The project with the lowest ID becomes active. If none is left, the user is
					// told and ALL_PROJECTS_REMOVED is fired with this list as the source.
					if (getSize() > 0)
						setActProject(getProject(0));
					else {
						JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_MISSING_PROJECT_NEW"));
						fireProjectEvent(project, this, CbProjectEvent.ALL_PROJECTS_REMOVED);
					}
					project.unLock();
				} catch (Exception ioe) {
					CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
					JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), "Cannot write the project-file");
				}
		}
	}
	

	
	
	
	
	/**
	 * Add a projectlistener
	 * 
	 * @param listener
	 */
	public void addProjectListener(CbProjectListener listener) {

		// Null and duplicate listeners are ignored, so each listener is notified at most once per
		// event.
		if (listener != null)
			if (!projectListener.contains(listener))
				projectListener.add(listener);
	}

	/**
	 * remove the projectlistener
	 * 
	 * @param listener
	 */
	public void removeProjectListener(CbProjectListener listener) {
		if (listener != null)
			projectListener.remove(listener);
	}

	/**
	 * Passes the event on to all registered project listeners
	 * 
	 * @param evt
	 */
	public void fireProjectChanged(CbProjectEvent evt) {
		// The size is read again on each pass, so a listener added during dispatch also receives
		// this event.
		for (int i = 0; i < projectListener.size(); i++) {
			projectListener.get(i).projectChanged(evt);
			if (evt.getType() == CbProjectEvent.CHANGE_JOB) {
			}
		}
	}
	
	public synchronized void fireProjectEvent(Object source, int type) {
		// Uses the active project at the moment of the call, which may be null if none is set.
		fireProjectEvent(getActProject(), source, type);
	}

	/**
	 * This method creates a new ProjectEvent of the specified type and then
	 * laucnhes it to all ProjectListeners registered with this object.
	 */
	public synchronized void fireProjectEvent(CbProject project, Object source, int type) {
		CbProjectEvent e = new CbProjectEvent(project, source, type);
		fireProjectChanged(e);
	}

	/**
	 * If the project has changed
	 * 
	 * @see de.zenrinia.cosmobasics.model.event.CbProjectListener#projectChanged(de.zenrinia.cosmobasics.model.event.CbProjectEvent)
	 */
	@Override
	public void projectChanged(CbProjectEvent pee) {
		// Events this list fired itself are ignored, so they do not loop back through it. A CHANGE_PROJECT
		// event from elsewhere becomes setActProject, and its source must then be a CbProject.
		if (pee.getSource() != this) {
			if (pee.getType() == CbProjectEvent.CHANGE_PROJECT)
				setActProject((CbProject) pee.getSource());
			else
				fireProjectChanged(pee);
		}
	}

	/**
	 * returns whether more than one jobs are shown 
	 */
	public boolean isMultiJobSelected() {
		return multiJobSelected;
	}

	/**
	 * if more than one jobs are shown at once 
	 * @param multiJobSelected
	 */
	public void setMultiJobSelected(boolean multiJobSelected) {
		this.multiJobSelected = multiJobSelected;
	}



	/**
	 * print projectlistener to system.out
	 */
	public void printListenerArray() {
		for (int i = 0; i < projectListener.size(); i++)
			System.out.println("(" + i + ") " + projectListener.get(i).getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}



	//Orders projects by their project ID
	@SuppressWarnings("unchecked")
	class MyProjectComparator implements Comparator
	{
		/**
		 * Compares two Objects (must both be projects)
		 * @param o1
		 * @param o2
		 * @return -1 means first project is smaller than second
		 */ 
		@Override
		public int compare(Object o1, Object o2)
		{

			// Nulls sort before every project. Otherwise only the project ID is compared.
			if(o1 == null && o2 == null)
				return 0;
				
			if(o1 == null)
				return -1;

			if(o2 == null)
				return 1;

			return Integer.compare(((CbProject)o1).getProjectID(), ((CbProject)o2).getProjectID());


		}

	}

}
