/*
 * Draws each node of the project tree: the project list root, projects as open or closed folders,
 * and multiple and single jobs with an icon chosen from their run state. For every node it also
 * sets a tooltip, a font that is italic for jobs located outside their project, and the node's
 * toString text. Single-job icons come from setSymbolForJobStatus, while the other node kinds are
 * decided inline. Any exception is logged and the same component is still returned.
 */
package de.zenrinia.tmolex.panels.projects;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.TxMainFrame;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Component;
import java.awt.Font;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ProjectTreeCellRenderer extends DefaultTreeCellRenderer{
	
	private final ProjectList projectList;
	
	public ProjectTreeCellRenderer(ProjectList projectList){
		this.projectList = projectList;
	}

	/**
	 * Loaded once when the class initialises, from resources next to TxMainFrame; the two wait
	 * icons read the same image file.
	 */
	private static final ImageIcon jobNetworkError = new ImageIcon(TxMainFrame.class.getResource("pics/icon_connection_error.jpg"));
	private static final ImageIcon multipleExternWait = new ImageIcon(TxMainFrame.class.getResource("pics/wait4copy.png"));
	private static final ImageIcon jobExternWait = new ImageIcon(TxMainFrame.class.getResource("pics/wait4copy.png"));
	private static final ImageIcon jobNoConnection = new ImageIcon(TxMainFrame.class.getResource("pics/noConnection.png"));

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
	  // Lets the default renderer set text, selection colours and a default icon first; nodes of
	  // none of the tested types keep that default icon.
	  super.getTreeCellRendererComponent(tree, value, sel,expanded, leaf, row,hasFocus);

	  // An exception from a node's getters is logged as a warning, and the renderer is returned
	  // with whatever tooltip, icon and text had already been set.
	  try{
		  if (value instanceof ProjectList){
			  setToolTipText(((ProjectList) value).toString());
			  setIcon(Resources.ICON_BOOK_16);
		  }	else if (value instanceof Project){
			  setToolTipText(((Project) value).getProjectName());
			  if (expanded)	{
				  setIcon(Resources.ICON_OPEN_16);
		  		} else { 
		  			setIcon(Resources.ICON_FOLDER_16); 
				}			
		  }	else if (value instanceof MultipleJob){
			  	setToolTipText(((MultipleJob) value).getJobType().toString());
				// A top-level multiple job with status WAIT_FOR_COPY shows the wait icon ahead of
				// the run and error checks. A nested one with status WAIT_FOR_COPY only reaches the
				// later WAIT_FOR_COPY check.
				if (((MultipleJob)value).getParentJob()==null && ((MultipleJob)value).getStatus()==LocalRunnable.WAIT_FOR_COPY){
					setIcon(jobExternWait);
				} else if (((MultipleJob)value).isStartRun()){
					setIcon(Resources.ICON_RUN_ORANGE_16);					
				} else if (((MultipleJob)value).isRunError()) {
					setIcon(Resources.ICON_BOMB_16);
				} else if (((Job)value).getStartTime()!=0L && ((MultipleJob)value).getStartTime() == ((MultipleJob)value).getStopTime()) {
					if (((MultipleJob)value).getJobList().size() > 0){
						setIcon(Resources.ICON_STOP_16);	
					} else {
						setIcon(Resources.ICON_DOCUMENT_FILLED_16);
					}	
				} else if (((MultipleJob)value).getStatus()==LocalRunnable.RUN){			
					// Template multiple jobs get the two-document icons here and at CONVERGED;
					// other multiple jobs get the multiple-document ones.
					if ((MultipleJob)value instanceof MultipleTemplateJob) {
						setIcon(Resources.ICON_TWO_DOCS_RUNNING_16);
					} else {
						setIcon(Resources.ICON_MULTIPLE_DOC_RUN_16);
					}			
				} else if (((MultipleJob)value).getStatus()==LocalRunnable.WAIT_FOR_COPY){
					setIcon(jobExternWait);
				} else if (((MultipleJob)value).getStatus()==LocalRunnable.CONVERGED){
					if ((MultipleJob)value instanceof MultipleTemplateJob) {
						setIcon(Resources.ICON_TWO_DOCS_OK_16);
					} else {
						setIcon(Resources.ICON_MULTIPLE_DOC_OK_16);
					}
				} else if (((MultipleJob)value).getJobList().size() > 0){
					setIcon(Resources.ICON_MULTIPLE_DOC_16);				
				} else { 
		  			setIcon(Resources.ICON_DOCUMENT_FILLED_16);
				}						
			} else if (value instanceof Job){
				if (((Job)value).getJobType()!=null){
					setToolTipText(((Job)value).getJobType().toString());
				}

				setSymbolForJobStatus(value);	
				
			}
		  	
		  	// Runs for every node type, so projects and the root also have their font reset on
		  	// each call.
		  	updateFontSizeAndStyle(value);	

			String valText = value.toString();

			setText(valText);
			
		}catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

		}
	  	
	return this; 

	}
	
	/**
	 * Takes the look-and-feel font when one is set, else the component's current font, and derives
	 * italic or plain from it; because plain is derived explicitly, a renderer reused after an
	 * italic node does not stay italic.
	 */
	private void updateFontSizeAndStyle(Object value) {
		
		if (SyntheticaLookAndFeel.getFont()!=null){
		  	if (value instanceof Job && ((Job)value).isLocatedOutOfProject()){
		  		this.setFont(SyntheticaLookAndFeel.getFont().deriveFont(Font.ITALIC ));
		  	} else {
		  		this.setFont(SyntheticaLookAndFeel.getFont().deriveFont(Font.PLAIN ));
		  	}
		} else {
		  	if (value instanceof Job && ((Job)value).isLocatedOutOfProject()){
		  		this.setFont(getFont().deriveFont(Font.ITALIC ));
		  	} else {
		  		this.setFont(getFont().deriveFont(Font.PLAIN ));
		  	}
		}



	}

	/**
	 * Checks run in a fixed order: a start request, then started jobs split by whether stop time
	 * is still 0, then a network error for never-started jobs, else not started.
	 */
	private void setSymbolForJobStatus(Object value){
		Job job = (Job) value;
	
		//Check if JOB is started and has finished
		//must do this before other job status
		if (job.isStartRun()){
			setIcon(Resources.ICON_RUN_ORANGE_16);
		} else if (job.getStartTime()!=0L ) { //JOB STARTED SUCCESSFULLY?
			if (job.getStopTime() == 0L) { //IS JOB STILL RUNNING?

				// While the job is still running, a lost machine connection outranks a network
				// error, which outranks a run error.
				if (job instanceof ExternRunnable && ((ExternRunnable)job).getMachine().isNoNetworkConnection()){
					setIcon(jobNoConnection);
				} else if (job instanceof ExternRunnable && ((ExternRunnable)job).isNetworkError()){
					setIcon(jobNetworkError);
				} else if (job.isRunError()) {
					setIcon(Resources.ICON_BOMB_16);
				} else {
					setIcon(Resources.ICON_JOB_RUN_16);
				}
					
			} else if (job.getStatus()==LocalRunnable.WAIT_FOR_COPY) {
				setIcon(jobExternWait);
			} else {
				// Reached only with nonzero start and stop times; equal values, e.g. 1200 and
				// 1200, take the stop icon before any error or convergence check.
				if (((Job)value).getStartTime() == ((Job)value).getStopTime()){ //incase start and stop time are the same
					//JOB COULD NOT BE STARTED
					setIcon(Resources.ICON_STOP_16);
				} else if (((Job)value).isRunError()) {
					setIcon(Resources.ICON_BOMB_16);

				} else if (((Job)value).getJobType().getMethod() == JobType.PROPERTY_FUKUI){
					// for method PROPERTY_FUKUI only the overall convergence counts
					if (((Job)value).getConverged()) {
						setIcon( Resources.ICON_OK_16); //JOB FINISHED SUCCESSFULLY (NICE)
	
					} else {
						//JOB FINISHED NOT SUCCESSFULLY
						setIcon( Resources.ICON_WARNING_16); 
					}
	
				} else if (!((Job)value).getJobType().isGeo() && !((Job)value).getMosConverged()) {
					// Non-geometry jobs warn when MOS is not converged; geometry jobs, and CC2 or
					// ADC2 levels, warn below when the overall run is not converged (&& binds
					// before ||, so each level is paired with its own test).
					setIcon( Resources.ICON_WARNING_16);
				} else if (((Job)value).getJobType().isGeo() && !((Job)value).getConverged()) {
					setIcon( Resources.ICON_WARNING_16);
				} else if (((Job)value).getJobType().getLevel()==JobType.CC2 && !((Job)value).getConverged() || 
											((Job)value).getJobType().getLevel()==JobType.ADC2 && !((Job)value).getConverged()) {
					setIcon( Resources.ICON_WARNING_16);
				} else {
					//JOB FINISHED SUCCESSFULLY
					setIcon( Resources.ICON_OK_16);
				}
			}
		} else if (job instanceof ExternRunnable && ((ExternRunnable)job).isNetworkError()){
			// Never started, yet an extern job with a network error shows that error instead of
			// the not-started icon.
			setIcon(jobNetworkError);
		} else {
			//JOB IS NOT STARTED YET
			setIcon(Resources.ICON_DOCUMENT_FILLED_16);
		}
	}
	
	
	
}
