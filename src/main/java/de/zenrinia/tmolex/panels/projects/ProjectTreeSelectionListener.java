package de.zenrinia.tmolex.panels.projects;

import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.projects.ExternalJob;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Used to update the proper selection af an project, a scan job, a multiple job or of an single job.
 * 
 */
public class ProjectTreeSelectionListener implements TreeSelectionListener
{
	/** the Projectlist to change */
	private final ProjectList projectlist;
	/** countes the number of selected Nodes*/
	private int selected = 0;
	private final boolean doChanges = true;
	
	/**
	 * The Constructor
	 * 
	 * @param projectList De ProjectList, synchronized with the visual representation
	 * of the projects.
	 */
	public ProjectTreeSelectionListener(ProjectList projectList)
	{
		this.projectlist=projectList;
	}
	
	/**
	 * valueChanged handels the change event in the ProjectTree.
	 * 
	 * Depending on the current selection, path and/or event, the ProjectList and
	 *  the ProjectList->AcualProject->JobList is either updated or an new project event is fired.	 
	 * 
	 *  @param te The Object handling an changed selection
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent te)
	{
		// keep track of the number of selected nodes
		for(int i=0; i<te.getPaths().length;++i)
		{			
			// The event lists every path whose selection changed. Added paths raise the count and
			// removed ones lower it, so the count matches the tree only if this listener receives
			// every selection event.
			if(te.isAddedPath(i))
				++selected;
			else
				--selected;
		}		
		// More than one selected node turns on multi-job mode in the project list; one or zero
		// nodes turns it off.
		if(selected > 1)
			projectlist.setMultiJobSelected(true);
		else
			projectlist.setMultiJobSelected(false);
		// update the actual project and the selected job for a single selection
		if(te.isAddedPath() && selected == 1)
		{
			// Reached only when this event added a path and exactly one node is now selected. A
			// selection of several nodes changes neither the actual project nor the actual job.
			if(te.getPath().getLastPathComponent() instanceof Project)
			{				
				// switching to another project
				if( projectlist.getActProject() != (Project) te.getPath().getLastPathComponent())
				{
					// A different project becomes the actual one. Reselecting the current project
					// instead fires PROJECT_ACTIVATED for it.
					projectlist.setActProject((Project)te.getNewLeadSelectionPath().getLastPathComponent());
				}
				else
					projectlist.fireProjectEvent((Project)te.getPath().getLastPathComponent(),te.getPath().getLastPathComponent(),CbProjectEvent.PROJECT_ACTIVATED);
				
			}
			else if(te.getPath().getLastPathComponent() instanceof MultipleJob)
			{
				// A null new lead means the selection was emptied. An unchanged lead path means
				// there is nothing to switch.
				if( te.getNewLeadSelectionPath() != null && te.getNewLeadSelectionPath() != te.getOldLeadSelectionPath())
				{
					if(projectlist.getActProject().getJobList().getActJob() !=(Job)te.getNewLeadSelectionPath().getLastPathComponent())
					{
						// The path depth tells where the job sits. A project at index count-2
						// means the job is directly below it; a project at count-3 means a child
						// one level deeper, e.g. project / scan job / child.
						if( te.getPath().getPathComponent(te.getNewLeadSelectionPath().getPathCount()-2)instanceof  Project)
						{
							if(projectlist.getActProject() != (Project)te.getNewLeadSelectionPath().getPathComponent(te.getPath().getPathCount()-2))
							{
								 projectlist.setActProject(((Project)te.getPath().getPathComponent(te.getNewLeadSelectionPath().getPathCount()-2)));
							}
							// The project is switched first so that the job ID is looked up in
							// that project's job list.
							projectlist.getActProject().getJobList().setActJob(((Job)(te.getNewLeadSelectionPath().getLastPathComponent())).getJobID());
						}
						else if( te.getPath().getPathComponent(te.getNewLeadSelectionPath().getPathCount()-3) instanceof Project)
						{
							if(projectlist.getActProject() != (Project)te.getNewLeadSelectionPath().getPathComponent(te.getPath().getPathCount()-3))
							{
								 projectlist.setActProject(((Project)te.getPath().getPathComponent(te.getNewLeadSelectionPath().getPathCount()-3)));
							}
							// Nested jobs are set as scan-job children, not by job ID.
							projectlist.getActProject().getJobList().setActScanJobChild((Job)te.getNewLeadSelectionPath().getLastPathComponent());
						}
					}
					// switching between an normal job and an multiple job, they belongs to the same Project-Job
					
					else if( te.getOldLeadSelectionPath() != null && te.getOldLeadSelectionPath().getLastPathComponent() instanceof Project && projectlist.getActJob().equals((Job)te.getNewLeadSelectionPath().getLastPathComponent()))
					{ 
						// The same job was reached from its project node, so CHANGE_JOB is fired
						// instead of changing the job.
						projectlist.fireProjectEvent(projectlist.getActProject(), 
								projectlist.getActProject().getJobList().getActJob(), 
								CbProjectEvent.CHANGE_JOB);
							
					}
				}
				
			}
			else if( (te.getPath().getLastPathComponent() instanceof Job) || te.getPath().getLastPathComponent() instanceof ExternalJob)
			{
				if( te.getNewLeadSelectionPath() != null && te.getNewLeadSelectionPath() != te.getOldLeadSelectionPath())
				{
					// After a project switch, doIt forces the job to be set even when it is the
					// same object as the list's actual job.
					boolean doIt = false;
					// job directly below the project
					if( te.getPath().getPathComponent(te.getNewLeadSelectionPath().getPathCount()-2)instanceof  Project)
					{
						if(projectlist.getActProject() != (Project)te.getNewLeadSelectionPath().getPathComponent(te.getPath().getPathCount()-2))
						{
							projectlist.setActProject(((Project)te.getNewLeadSelectionPath().getPathComponent(te.getPath().getPathCount()-2)));
							doIt = true;
						}
						
						if(projectlist.getActJob() != (Job)te.getNewLeadSelectionPath().getLastPathComponent() || doIt)
						{
				
							projectlist.getActProject().getJobList().setActJob(((Job)(te.getNewLeadSelectionPath().getLastPathComponent())).getJobID());
						}
					}
					// child job two levels below the project
					else if( te.getPath().getPathComponent(te.getNewLeadSelectionPath().getPathCount()-3) instanceof Project)
					{
						if(projectlist.getActProject() != (Project)te.getNewLeadSelectionPath().getPathComponent(te.getPath().getPathCount()-3))
						{
							projectlist.setActProject(((Project)te.getNewLeadSelectionPath().getPathComponent(te.getPath().getPathCount()-3)));
							doIt = true;
						}
						if(projectlist.getActJob() != (Job)te.getNewLeadSelectionPath().getLastPathComponent() || doIt)
						{
							projectlist.getActProject().getJobList().setActScanJobChild((Job)te.getPath().getLastPathComponent());
						}
					}
					// child job three levels below the project
					else if( te.getPath().getPathComponent(te.getNewLeadSelectionPath().getPathCount()-4) instanceof Project)
					{
						// The job is three levels below its project.
						if(projectlist.getActProject() != (Project)te.getNewLeadSelectionPath().getPathComponent(te.getPath().getPathCount()-4))
						{
							projectlist.setActProject(((Project)te.getNewLeadSelectionPath().getPathComponent(te.getPath().getPathCount()-4)));
							doIt = true;
						}
						if(projectlist.getActJob() != (Job)te.getNewLeadSelectionPath().getLastPathComponent() || doIt)
						{
							projectlist.getActProject().getJobList().setActScanJobChild((Job)te.getPath().getLastPathComponent());
						}
					}
				}
			}
		}
	}		
}
