/*
 * Moves jobs and projects inside the project tree by drag and drop. createTransferable wraps the
 * selection: one job or project travels as itself, a multi-selection as a TransferableJobList of
 * only its jobs. The canImport methods accept those three flavors, and the importData methods look
 * up the tree node under the drop point and hand the move to the project list, with moveJob for
 * jobs and moveProject for a project dropped on a project. Only MOVE is offered, and exportDone
 * does nothing, so no removal happens on the export side.
 */
package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.compounds.project.CbProjectTree;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.CbProject;
import de.zenrinia.cosmobasics.model.CbProjectList;
import de.zenrinia.cosmobasics.model.TransferableJobList;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Handles and analyses D'n'D actions on the project tree. 
 * 
 */
public class ProjectTreeTransferHandler extends TransferHandler
{
	/**
	 * The tree supplies selection and drop-location lookups; the list carries out every move.
	 */
	private final CbProjectTree	projectTree;
	private final CbProjectList	projectList;

	
	public ProjectTreeTransferHandler(CbProjectTree projectTree, CbProjectList projectList)
	{
		this.projectTree = projectTree;
		this.projectList = projectList;
	}

		
	/**
	 * Nur CbJob, CbProject und TransferableJobList zulässig
	 * @see javax.swing.TransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)
	 */
	@Override
	public boolean canImport(TransferSupport supp)
	{
		// Only CbJob, CbProject and TransferableJobList flavors are accepted
		if (!supp.isDataFlavorSupported(CbJob.JOB_FLAVOR) && !supp.isDataFlavorSupported(CbProject.PROJECT_FLAVOR) && !supp.isDataFlavorSupported(TransferableJobList.joblistFlavor))
				return false;
		
		// additionally check for object type
		Object data = null;

		// Flavors are tried in the order job, project, job list; the first whose data has the
		// matching type returns true. Read errors are printed and the method falls through to
		// false.
		try
		{
			if (supp.isDataFlavorSupported(CbJob.JOB_FLAVOR))
			{
				data = supp.getTransferable().getTransferData(CbJob.JOB_FLAVOR);
				
				if (data instanceof CbJob)
				{
					return true;
				}
			} 
			if (supp.isDataFlavorSupported(CbProject.PROJECT_FLAVOR))
			{
				data = supp.getTransferable().getTransferData(CbProject.PROJECT_FLAVOR);
				
				if (data instanceof CbProject)
				{
					return true;
				}
			}			
			if (supp.isDataFlavorSupported(TransferableJobList.joblistFlavor))
			{
				data = supp.getTransferable().getTransferData(TransferableJobList.joblistFlavor);
				
				if (data instanceof TransferableJobList)
				{
					return true;
				}
			}			
		} 
		catch (UnsupportedFlavorException ufe)
		{
			ufe.printStackTrace();
		} 
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}

		return false;
	}


	/**
	 * Older entry point that checks flavors only, not object types; any one of the three flavors
	 * in the array is enough.
	 */
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
	{
		boolean retValue = false;
		
		for (DataFlavor actFlavor : transferFlavors)
		{
			if (actFlavor.equals(CbJob.JOB_FLAVOR))
			{
				retValue = true;
				break;
			}
		
			if (actFlavor.equals(CbProject.PROJECT_FLAVOR))
			{
				retValue = true;
				break;
			}		
			
			if (actFlavor.equals(TransferableJobList.joblistFlavor))
			{
				retValue = true;
				break;
			}					
		}
				
	
		return retValue;
	}

	
	@Override
	public boolean importData(JComponent comp, Transferable t)
	{
		// Older import path: the drop point comes from the component's current mouse position, and
		// each flavor branch resolves the tree node under it.
		try
		{
			if (t.isDataFlavorSupported(CbJob.JOB_FLAVOR))
			{
				// - Werte aus Transferable extrahieren
				CbJob data = (CbJob) t.getTransferData(CbJob.JOB_FLAVOR);

				// Getroppten Bereich ermitteln
				TreePath pathToDrop = projectTree.getPathForLocation((int) comp.getMousePosition().getX(), (int) comp.getMousePosition().getY());

				// Dropping a job on a job moves it into that job's project, using the target job's
				// ID as the position; both projects are looked up by title.
				if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbJob)
				{
					projectList.moveJob(
											projectList.getProject(data.getProjectTitle()),
											projectList.getProject(((CbJob) pathToDrop.getLastPathComponent()).getProjectTitle()),
											data, null, ((CbJob) pathToDrop.getLastPathComponent()).getJobID());
					return true;
				} 
				else if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbProject)
				{
					// Dropping on a project node passes position -1 instead of a job ID.
					projectList.moveJob(
											projectList.getProject(data.getProjectTitle()),
											(CbProject) pathToDrop.getLastPathComponent(),
											data, null, -1);
					return true;
				}
				else
					return false;
			}
			else if (t.isDataFlavorSupported(CbProject.PROJECT_FLAVOR))
			{
				// - Werte aus Transferable extrahieren
				CbProject data = (CbProject) t.getTransferData(CbProject.PROJECT_FLAVOR);

				// Getroppten Bereich ermitteln
				TreePath pathToDrop = projectTree.getPathForLocation((int) comp.getMousePosition().getX(), (int) comp.getMousePosition().getY());

				// A project only moves when dropped on another project, identified by that
				// project's ID.
				if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbProject)
				{
					projectList.moveProject(((CbProject) pathToDrop.getLastPathComponent()).getProjectID(), data);
					return true;
				} 
				else
					return false;
			}
			else if (t.isDataFlavorSupported(TransferableJobList.joblistFlavor))
			{
				// - Werte aus Transferable extrahieren
				TransferableJobList data = (TransferableJobList) t.getTransferData(TransferableJobList.joblistFlavor);

				// Getroppten Bereich ermitteln
				TreePath pathToDrop = projectTree.getPathForLocation((int) comp.getMousePosition().getX(), (int) comp.getMousePosition().getY());
				
				// temporary operation criterion for job handling  
				CbProjectList.setOPERATION_IF_EXISTS(CbProjectList.NONE);
				
				
				// Here the path is used without a null check; a drop outside any row throws, and
				// the final catch returns false.
				if (pathToDrop.getLastPathComponent() instanceof CbJob)
				{
					// The position to drop on
					int positionToDrop = ((CbJob) pathToDrop.getLastPathComponent()).getJobID();

					// Jobs get consecutive positions from the target job's ID, so three jobs
					// dropped on job 5 go to 5, 6 and 7 in list order.
					for (int i = 0; i < data.size(); i++)
					{
						CbJob aJob = (CbJob) data.get(i);

						projectList.moveJob(
												projectList.getProject(aJob.getProjectTitle()),
												projectList.getProject(((CbJob) pathToDrop.getLastPathComponent()).getProjectTitle()),
												aJob, null, positionToDrop + i);
					}
				}
				else if (pathToDrop.getLastPathComponent() instanceof CbProject)
				{
					for (int i = 0; i < data.size(); i++)
					{
						CbJob aJob = (CbJob) data.get(i);

						projectList.moveJob(
												projectList.getProject(aJob.getProjectTitle()),
												(CbProject) pathToDrop.getLastPathComponent(),
												aJob, null, -1);
					}
				}
				else
					return false;

				// The operation mode is set to NONE again after the moves; this line is skipped if
				// a move throws.
				CbProjectList.setOPERATION_IF_EXISTS(CbProjectList.NONE);

				return true;
			}
			else
				return false;
		} 
		catch(UnsupportedFlavorException ufe)
		{
			// Every failure is logged as a warning and reported as a failed import.
			CbLog.getErrorLogger().log(Level.WARNING, ufe.getMessage(), ufe);
			return false;
		} 
		catch(IOException ioe)
		{
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
			return false;
		}
		catch(Exception e)
		{
			// This also catches runtime errors, such as a null mouse position or path, so they end
			// as false rather than propagating.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			return false;
		}
	}	

	@Override
	public boolean importData(TransferHandler.TransferSupport info)
	{
		// canImport has already read the data and checked its type, so the casts below match the
		// flavor.
		if (!canImport(info))
		{
			return false;
		}

		try
		{
			if (info.getTransferable().isDataFlavorSupported(CbJob.JOB_FLAVOR))
			{	
				// - Werte aus Transferable extrahieren
				CbJob data = (CbJob) info.getTransferable().getTransferData(CbJob.JOB_FLAVOR);
				
				// Job and project flavors are only imported by a real drop; a paste is refused.
				if (info.isDrop())
				{
					// Getroppten Bereich ermitteln
					TreePath pathToDrop = projectTree.getPathForLocation((int) info.getDropLocation().getDropPoint().getX(), (int) info.getDropLocation().getDropPoint().getY());

					if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbJob)
					{
						projectList.moveJob(
												projectList.getProject(data.getProjectTitle()),
												projectList.getProject(((CbJob) pathToDrop.getLastPathComponent()).getProjectTitle()),
												data, null, ((CbJob) pathToDrop.getLastPathComponent()).getJobID());
						return true;
					} 
					else if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbProject)
					{
						projectList.moveJob(
													projectList.getProject(data.getProjectTitle()),
													(CbProject) pathToDrop.getLastPathComponent(),
													data, null, -1);
						return true;
					}
					else
						return false;
				}
				else
					return false;
			}
			else if (info.getTransferable().isDataFlavorSupported(CbProject.PROJECT_FLAVOR))
			{
				// - Werte aus Transferable extrahieren
				CbProject data = (CbProject) info.getTransferable().getTransferData(CbProject.PROJECT_FLAVOR);
				
				if (info.isDrop())
				{				
					// Getroppten Bereich ermitteln
					TreePath pathToDrop = projectTree.getPathForLocation((int) info.getDropLocation().getDropPoint().getX(), (int) info.getDropLocation().getDropPoint().getY());
	
					// A project dropped on a job is refused, since projects only go onto projects.
					if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbJob)
					{
						// Do nothing - projects may only moved to projects
						return false;
					} 
					else if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbProject)
					{
						projectList.moveProject(
													((CbProject) pathToDrop.getLastPathComponent()).getProjectID(),
													data);
						return true;
					} 
					else
						return false;
				}
				else
					return false;
			}			
			else if (info.getTransferable().isDataFlavorSupported(TransferableJobList.joblistFlavor))
			{
				// - Werte aus Transferable extrahieren
				TransferableJobList data = (TransferableJobList) info.getTransferable().getTransferData(TransferableJobList.joblistFlavor);
				
				// Getroppten Bereich ermitteln
				TreePath pathToDrop = projectTree.getPathForLocation((int) info.getDropLocation().getDropPoint().getX(), (int) info.getDropLocation().getDropPoint().getY());
				
				
				// temporary operation criterion for job handling  
				CbProjectList.setOPERATION_IF_EXISTS(CbProjectList.NONE);
				
				// This branch, unlike the older one, checks the path for null before using it.
				if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbJob)
				{
					// The position to drop on
					int positionToDrop = ((CbJob) pathToDrop.getLastPathComponent()).getJobID();
					
					// Same consecutive positions as the older path: target job ID plus the index
					// in the list.
					for (int i=0; i<data.size(); i++)
					{
						CbJob aJob = (CbJob) data.get(i);
						
						projectList.moveJob(
													projectList.getProject(aJob.getProjectTitle()),
													projectList.getProject(((CbJob) pathToDrop.getLastPathComponent()).getProjectTitle()),
													aJob, null, (positionToDrop+i));
					}
				} 
				else if (pathToDrop != null && pathToDrop.getLastPathComponent() instanceof CbProject)
				{	
					for (int i=0; i<data.size(); i++)
					{					
						CbJob aJob = (CbJob) data.get(i);
						
						projectList.moveJob(
												projectList.getProject(aJob.getProjectTitle()),
												(CbProject) pathToDrop.getLastPathComponent(),
												aJob, null, -1);
					}
				}
				else
					return false;
				
				CbProjectList.setOPERATION_IF_EXISTS(CbProjectList.NONE);
	
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(UnsupportedFlavorException ufe)
		{
			CbLog.getErrorLogger().log(Level.WARNING, ufe.getMessage(), ufe);
			return false;
		}
		catch(IOException ioe)
		{
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
			return false;
		}
		catch(Exception e)
		{
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			return false;
		}
	}




	/**
	 * Offering only MOVE means copy or link gestures never start a drag from the tree.
	 */
	@Override
	public int getSourceActions(JComponent c)
	{
		return MOVE;
	}
	

	
	@Override
	public Transferable createTransferable(JComponent c)
	{
		// With more than one node selected, only job nodes are collected and selected projects are
		// left out; if no job is selected, the list is empty.
		if (projectTree.getSelectionCount() > 1)
		{
			TreePath[] selectedPathes = projectTree.getSelectionPaths();
			
			TransferableJobList selectedJobs = new TransferableJobList();
			for (int i=0; i<selectedPathes.length; i++)
			{
				if (selectedPathes[i].getLastPathComponent() instanceof CbJob)
				{
					selectedJobs.add((CbJob) selectedPathes[i].getLastPathComponent());
				}
			}
			
			return selectedJobs;
		} 
		else if (projectTree.getSelectionPath().getLastPathComponent() instanceof CbJob)
		{
			// A single job or project is returned directly, so these model classes serve as their
			// own Transferable.
			return (CbJob) projectTree.getSelectionPath().getLastPathComponent();
		}
		else if (projectTree.getSelectionPath().getLastPathComponent() instanceof CbProject)
		{
			return (CbProject) projectTree.getSelectionPath().getLastPathComponent();
		}
		else
			return null;
	}


	/**
	 * Left empty: the moves are completed in importData through the project list, so nothing is
	 * removed here after a MOVE.
	 */
	@Override
	public void exportDone(JComponent c, Transferable t, int action)
	{
	}

}
