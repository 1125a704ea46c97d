/*
 * Exposes the project data as a Swing tree: the project list is the root, its projects come next,
 * then each project's jobs, then the single jobs inside multiple jobs. It also listens for project
 * events and turns each one into a structure-changed, inserted, removed or changed notification
 * through the inherited firing methods. Each notification carries the path from the root down to
 * the affected job's parent and the job's index there. The tree methods keep no state between
 * calls; the aProject, aMultipleJob and aTemplateJob fields only hold the node last inspected.
 */
package de.zenrinia.tmolex.panels.projects;

import de.zenrinia.cosmobasics.compounds.TreeModelSupport;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.TemplateJob;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * 
 * The ProjectTreeModel will control the data stored in
 * the window that shows the directories and jobs existing
 * in the currently managed projects
 */
public class ProjectTreeModel extends TreeModelSupport implements TreeModel, CbProjectListener{

	/**
	 * Root of the tree; getChild and getChildCount read projects from this field rather than from
	 * the parent argument.
	 */
	private ProjectList projectList = null;
	
	private Project aProject = null;
	private MultipleJob aMultipleJob = null;
	private TemplateJob aTemplateJob = null;

	public ProjectTreeModel(ProjectList projectList){
		this.projectList = projectList;
	}
		
	/**
	 * An index with no child returns a String placeholder instead of null; the methods below treat
	 * that placeholder as a leaf with no children.
	 */
	public Object getChild(Object parent, int index){

		if(parent instanceof ProjectList){
			if ( projectList.getProject(index) != null ){
				return projectList.getProject(index);
			} else {
				return "";
			}
		}else if (parent instanceof Project){
			aProject = (Project) parent;
			if ( aProject.getJobList().getJob(index) != null ){
				return aProject.getJobList().getJob(index);
			} else {
				return "";
			}
		} else if (parent instanceof MultipleJob){
			aMultipleJob = (MultipleJob) parent;
			if ( aMultipleJob.getSingleJob(index) != null ){
				return aMultipleJob.getSingleJob(index);
			} else {
				return "";
			}
		}else{
	        return "";
		}
	}
	
	/**
	 * Counts match getChild: projects in the list, jobs in a project, countJobs of a multiple job,
	 * and 0 for anything else.
	 */
	public int getChildCount(Object parent){
		int intChildCount =0;
        if (parent instanceof ProjectList){
        	intChildCount = projectList.getProjectList().size();
        } else if (parent instanceof Project){
        	aProject = (Project) parent;
        	intChildCount = aProject.getJobList().size();
        } else if (parent instanceof MultipleJob){
        	aMultipleJob = (MultipleJob) parent;
        	intChildCount = aMultipleJob.countJobs();
        } else {
        	intChildCount = 0;
        }

        return intChildCount;
	}

	/**
	 * The child is cast to Project or Job, so a child of another type throws ClassCastException; a
	 * parent of any other type gives -1.
	 */
	public int getIndexOfChild(Object parent, Object child){
        if (parent instanceof ProjectList){
    		return projectList.getProjectIndex((Project) child);
        	}else if (parent instanceof Project){
        		aProject = (Project) parent;
        		return aProject.getJobList().getIndexOf((Job) child);	
        	}else if (parent instanceof MultipleJob){
               	aMultipleJob = (MultipleJob) parent;
               	return aMultipleJob.getIndexOf((Job)child);
        	} else{
        	return -1;
        }
	}

	public Object getRoot(){
		return projectList;
	}

	/**
	 * TemplateJob is tested before MultipleJob: a template job is a leaf only when countJobs is 0,
	 * while every other multiple job shows as expandable even with no sub-jobs.
	 */
	public boolean isLeaf(Object node){
		if (node instanceof ProjectList){
        	return false;
        } else if (node instanceof Project){
        	return false;
        } else if (node instanceof TemplateJob){
        	aTemplateJob = (TemplateJob) node;
        	
        	int intCountJobs = aTemplateJob.countJobs();
        	if (intCountJobs>0){
        		return false;
        	} else {
        		return true;
        	}

        } else if (node instanceof MultipleJob){
		
        	return false;
        } else {
			return true;
		}
	}
	
	/** Messaged when the user has altered the value for the item identified
     *  by path to newValue.  Not used by this model. */
    public void valueForPathChanged(TreePath path, Object newValue){	
	}

	/**
	 * Each event type has its own path and index rules; a type not listed here fires nothing.
	 */
	@Override
	public void projectChanged(CbProjectEvent pe) {
		
		// NEW_PROJECT, ALL_PROJECT_POSITIONS_CHANGED and PROJECTFILE_OPEN_SUCCESS rebuild the whole
		// tree from the root. ALL_JOB_POSITIONS_CHANGED rebuilds only the event's project.
		if (pe.getType() == CbProjectEvent.NEW_PROJECT || pe.getType() == CbProjectEvent.ALL_PROJECT_POSITIONS_CHANGED){ // rebuild the whole tree
			// A path holding only the root tells listeners to reload everything below the project
			// list.
			this.fireTreeStructureChanged(new TreeModelEvent(pe.getSource(),new TreePath(getRoot())));
		} else if (pe.getType() == CbProjectEvent.ALL_JOB_POSITIONS_CHANGED){
			this.fireTreeStructureChanged(new TreeModelEvent(pe.getSource(), new Object[] {projectList,pe.getProject()}));
		} else if (pe.getType() == CbProjectEvent.PROJECTFILE_OPEN_SUCCESS) {
			this.fireTreeStructureChanged(new TreeModelEvent(pe.getSource(),new TreePath(getRoot())));
		} else if (pe.getType() == CbProjectEvent.JOB_REPLACED){
			//it could be a job without template
			if (((Job) pe.getSource()).getParentJob() != null && (((Job) pe.getSource()).getParentJob() instanceof MultipleTemplateJob)){
				// A replaced job under a template multiple job rebuilds that parent, a top-level
				// one rebuilds its project, and a job under any other parent fires nothing.
				this.fireTreeStructureChanged(new TreeModelEvent(pe.getSource(), new Object[] {projectList,pe.getProject(),((Job) pe.getSource()).getParentJob()}));
			} else if (((Job) pe.getSource()).getParentJob() == null){
				this.fireTreeStructureChanged(new TreeModelEvent(pe.getSource(), new Object[] {projectList,pe.getProject()}));
			}
		// ADD A SINGLE JOB
		} else if (pe.getType() == CbProjectEvent.NEW_JOB){
			// Paths list the root, the project, then ancestors down to the direct parent; the
			// index is read from the parent's list, so the job must already be in that list when
			// the event arrives.
			if (((Job) pe.getSource()).getParentJob() != null && ((Job) pe.getSource()).getParentJob().getParentJob() != null){ //job nested two levels below the project
				
				int indexes[] = { ((Job) pe.getSource()).getParentJob().getIndexOf((Job) pe.getSource())};
				this.fireTreeNodesInserted(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject(), ((Job) pe.getSource()).getParentJob().getParentJob(), ((Job) pe.getSource()).getParentJob()}), indexes, new Object[]{pe.getSource()}));
			} else if (((Job) pe.getSource()).getParentJob() != null){
				int indexes[] = { ((Job) pe.getSource()).getParentJob().getIndexOf((Job) pe.getSource())};
				this.fireTreeNodesInserted(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject(), ((Job) pe.getSource()).getParentJob()}), indexes, new Object[]{pe.getSource()}));
			} else {
				// top level job: it is the last one in the project
				int indexes[] = { pe.getProject().getJobList().size() - 1};
				// The index is the last position, e.g. 4 for a project now holding five jobs,
				// which fits only a job appended at the end.
				this.fireTreeNodesInserted(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject()}), indexes, new Object[]{pe.getSource()}));
			}
		} else if (pe.getType() == CbProjectEvent.SAVE_JOB || pe.getType() == CbProjectEvent.JOB_FINISHED) {
			// The index is looked up in the project's own job list and the path ends at the
			// project, whatever the job's nesting.
			int indexes[] = { getIndexOfChild(pe.getProject(), pe.getSource())};
			this.fireTreeNodesChanged(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject()}), indexes, new Object[]{pe.getSource()}));
		} else if (pe.getType() == CbProjectEvent.PROJECT_DELETED){
			int indexes[];
			// With no projects left, the removal carries no indices; otherwise it uses the
			// project's index in the list.
			if (projectList.getSize() == 0){
				indexes = new int[0];
			} else {
				indexes = new int[] { getIndexOfChild(projectList, pe.getSource())};
			}
			// The event's source is the project list itself, and the removed child is the deleted
			// project.
			this.fireTreeNodesRemoved(new TreeModelEvent(projectList, new TreePath(new Object[]{projectList}), indexes, new Object[]{pe.getSource()}));
		} else if (pe.getType() == CbProjectEvent.DELETE_JOB) {
			// DELETE_JOB removes a job. Apart from the top-level case, paths are built from
			// getActProject() rather than from the event's project.
			if (((Job) pe.getSource()).getParentJob() != null && ((Job) pe.getSource()).getParentJob().getParentJob() != null){ //job nested two levels below the project
				
				int indexes[];
				// The index is looked up only while the parent still holds jobs; an empty list
				// sends no indices.
				if (((Job) pe.getSource()).getParentJob().getJobList().size() == 0  ) {
					indexes = new int[0];
				} else {
					indexes = new int[] { getIndexOfChild(((Job) pe.getSource()).getParentJob(), pe.getSource())};
				}
				this.fireTreeNodesRemoved(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList,projectList.getActProject(), ((Job) pe.getSource()).getParentJob().getParentJob(), ((Job) pe.getSource()).getParentJob()}), indexes, new Object[]{pe.getSource()}));
			} else if (((Job) pe.getSource()).getParentJob() != null){
				int indexes[];
				if (((Job) pe.getSource()).getParentJob().getJobList().size() == 0 ) {
					indexes = new int[0];
				} else {
					indexes = new int[] { getIndexOfChild(((Job) pe.getSource()).getParentJob(), pe.getSource())};
				}
				this.fireTreeNodesRemoved(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList,projectList.getActProject(), ((Job) pe.getSource()).getParentJob()}), indexes, new Object[]{pe.getSource()}));
			} else {
				int indexes[];
				// Emptiness is tested on the active project's list, while the index and path use
				// the event's project.
				if (projectList.getActProject().getJobList().size() == 0 ) {
					indexes = new int[0];
				} else {
					indexes = new int[] { getIndexOfChild(pe.getProject(), pe.getSource())};
				}
				this.fireTreeNodesRemoved(new TreeModelEvent(pe.getProject(), new TreePath(new Object[]{projectList, pe.getProject()}), indexes, new Object[]{pe.getSource()}));
			}
		} else if (pe.getType() == CbProjectEvent.CHILD_JOB_START) {
			// CHILD_JOB_START only fires when the job has a parent and is found there. Top-level
			// jobs fire nothing.
			if (((Job) pe.getSource()).getParentJob() != null && ((Job) pe.getSource()).getParentJob().getParentJob() != null){ //job nested two levels below the project
				int indexes[] = { getIndexOfChild(((Job) pe.getSource()).getParentJob(), pe.getSource())};
				if ( indexes.length > 0 && indexes[0] != -1 ){
					this.fireTreeNodesChanged(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject(), ((Job) pe.getSource()).getParentJob().getParentJob(), ((Job) pe.getSource()).getParentJob()}), indexes, new Object[]{pe.getSource()}));
				}
			} else if (((Job) pe.getSource()).getParentJob() != null){
				int indexes[] = { getIndexOfChild(((Job) pe.getSource()).getParentJob(), pe.getSource())};
				if ( indexes.length > 0 && indexes[0] != -1 ){
					this.fireTreeNodesChanged(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject(), ((Job) pe.getSource()).getParentJob()}), indexes, new Object[]{pe.getSource()}));
				}
			}
		} else if (pe.getType() == CbProjectEvent.JOB_COPYING) {
			// JOB_COPYING updates top-level jobs and jobs one level down. Deeper jobs fire nothing.
			if (((Job) pe.getSource()).getParentJob() == null){
				// Top-level jobs are indexed in the project; a job one level down is indexed in
				// its parent under a three-element path.
				int indexes[] = { getIndexOfChild(pe.getProject(), pe.getSource())};
				this.fireTreeNodesChanged(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject()}), indexes, new Object[]{pe.getSource()}));
			} else if (((Job) pe.getSource()).getParentJob() != null && ((Job) pe.getSource()).getParentJob().getParentJob() == null ){
				int indexes[] = { getIndexOfChild(((Job) pe.getSource()).getParentJob(), pe.getSource())};
				this.fireTreeNodesChanged(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject(), ((Job) pe.getSource()).getParentJob()}), indexes, new Object[]{pe.getSource()}));
			}
		} else if (pe.getType() == CbProjectEvent.JOB_START || pe.getType() == CbProjectEvent.RENAME_JOB) {
			// JOB_START updates only top-level jobs. RENAME_JOB also updates jobs one level down.
			if (((Job) pe.getSource()).getParentJob() == null){
				// Same index and path rules as JOB_COPYING, except that a JOB_START event never
				// reaches the second branch.
				int indexes[] = { getIndexOfChild(pe.getProject(), pe.getSource())};
				this.fireTreeNodesChanged(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject()}), indexes, new Object[]{pe.getSource()}));
			} else if (pe.getType() == CbProjectEvent.RENAME_JOB && ((Job) pe.getSource()).getParentJob() != null && ((Job) pe.getSource()).getParentJob().getParentJob() == null ){
				int indexes[] = { getIndexOfChild(((Job) pe.getSource()).getParentJob(), pe.getSource())};
				this.fireTreeNodesChanged(new TreeModelEvent(pe.getSource(), new TreePath(new Object[]{projectList, pe.getProject(), ((Job) pe.getSource()).getParentJob()}), indexes, new Object[]{pe.getSource()}));
			}
		}
	}
	
	/**
	 * Writes to standard output, for each project, every top-level job's position, working
	 * directory path and job ID; sub-jobs are not listed.
	 */
	public void printProjectTree(){
		
		for (int i = 0; i < projectList.getSize(); i++){
			Project p = (Project) projectList.getProject(i);
			for (int j = 0; j < p.getJobList().size(); j++)
				System.out.println("- Job: (" + j + ")" +  p.getJobList().getJob(j).getWorkingDirectoryPath() + " JobId: " + p.getJobList().getJob(j).getJobID());
		}
	}
}
