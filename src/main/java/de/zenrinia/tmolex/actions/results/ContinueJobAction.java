/*
 * Continues the active job, either locally through ProcessHandler or externally through
 * ExternalHandler, depending on the network flag fixed at construction. projectChanged sets
 * enablement from the active job's kind, and actionPerformed picks a restart path by job subtype.
 * Both read the job from the project list on each call.
 */
package de.zenrinia.tmolex.actions.results;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.handler.ExternalHandler;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.ExternalMultipleTemplateJob;
import de.zenrinia.tmolex.projects.ExternalTemplateJob;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

public class ContinueJobAction extends BasicAction implements CbProjectListener {
	
	private ProjectList projectListImpl;	
	/**
	 * True for the network variant; it selects both the button label and which jobs the action
	 * accepts.
	 */
	private boolean network;
	
	public ContinueJobAction(ProjectList projectList, boolean network) {
		super(projectList);
		this.network = network;
		this.projectListImpl = projectList;
		if (network) {
			putValue(NAME, resBTmoleX.getString("BTN_CONTINUE_NETWORK"));
		} else {
			putValue(NAME, resBTmoleX.getString("BTN_CONTINUE_LOCAL"));
		}
	}
	
	@Override
	public void projectChanged(CbProjectEvent je) {
		Job job = projectListImpl.getActJob();
		// ExternRunnable jobs can only be continued by the network variant, and not when they are
		// ScanJobs that were not run directly; the local variant is disabled for them.
		if ((job != null) && (job instanceof ExternRunnable)) {
			if (network) {
				if (job instanceof ScanJob && (!((ScanJob)job).isDirectly())) {
					this.setEnabled(false);
				} else {
					this.setEnabled(true);
				}
			} else {
				this.setEnabled(false);
			}
		} else if (job != null) {
			if (!network) {
				this.setEnabled(true);
			} else if (job instanceof MultipleJob) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		} else {
			this.setEnabled(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		Job job = projectListImpl.getActJob();
    	// MultipleJobs restart as a whole: locally with the restart flag set, and externally only
    	// when the subtype's restartJob() returns true. The subtype checks run in this order, and
    	// a network MultipleJob that matches none of them does nothing.
    	if (job instanceof MultipleJob) {
    		if (!network) {
    			job.resetForContinue();
    			job.setIsRestart(true);
    			ProcessHandler.getInstance().startJob(job);
    		} else if (job instanceof ExternalMultipleTemplateJob) {
    			job.resetForContinue();
    			if (((ExternalMultipleTemplateJob) job).restartJob()) {
    				ExternalHandler.runExternal(job, projectList);
    			}
    		} else if (job instanceof ScanJob) {
    			job.resetForContinue();
    			if (((MultipleJob) job).restartJob()) {
    				ExternalHandler.runExternal(job, projectList);
    			}				
    		} else if (job instanceof ExternalTemplateJob) {
    			job.resetForContinue();
    			if (((ExternalTemplateJob) job).restartJob()) {
    				ExternalHandler.runExternal(job, projectList);
    			}	
    		}
    	} else {
    		job.resetForContinue();
			if (!network) {
				try {
					// The parent is reset too, with false, before the child starts; any exception
					// is only logged as a warning.
					if (job.getParentJob() != null) {
						job.getParentJob().resetForContinue(false);
					}
					ProcessHandler.getInstance().startJob(job);
				} catch (Exception ioe) {
					CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
				}
    		} else {
    			ExternalHandler.runExternal(job, projectList);
    		}
    	}		
	}

}
