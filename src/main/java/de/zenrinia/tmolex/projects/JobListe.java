/*
 * Keeps the project's jobs, tracks which one is active and which is selected, and loads each job's
 * control data from its working directory when needed. When setActJob activates a job, it first
 * reads the control file if the job has no control data yet or if a started job shows an empty
 * molecule. If that read fails, it closes the job, and it then fires change events according to
 * where the job sits in the hierarchy. The list also listens to its own jobs: activation events
 * switch the active job, replacement events swap a multiple job for its first child, and all other
 * events are passed upward. readControl works through multiple and template jobs recursively, so
 * loading one entry also fills its sub jobs.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.CbJobList;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.control.ControlData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class JobListe extends CbJobList implements Serializable{
	
	/**
	 * Kept in step with actJob by setSelectedJobToActJob, and null whenever the active job has no
	 * working directory.
	 */
	private Job selectedJob;
	
	private static final long serialVersionUID = 20l;

	public static final String JOB = "job";
	public static final String SCAN_JOB = "scan-job";
	public static final String TEMPLATE_JOB = "template-job";
	public static final String MULTI_TEMPLATE_JOB = "multi-template-job";
	public static final String MULTIPLE_TEMPLATE_JOB = "multiple-template-job";
	
	public static final String EXTERNAL_JOB = "external-job";
	public static final String EXTERNAL_SCAN_JOB = "external-scan-job";
	public static final String EXTERNAL_TEMPLATE_JOB = "external-template-job";
	public static final String EXTERNAL_MULTI_TEMPLATE_JOB = "external-multip-template-job";
	public static final String EXTERNAL_MULTIPLE_TEMPLATE_JOB = "external-multiple-template-job";
	
	/**
	 * Empty constructor
	 *
	 */
	public JobListe() { }


	

	/**
	 * Never returns null; a job created here is stored only as the active job and is not put into
	 * the job map.
	 */
	public Job getActJob() {
		if(actJob == null) {
			actJob = new Job();
			return (Job)actJob;
		}else
			return (Job)actJob;
	}
	
	
	public Job getJob(int i) {
		// Indexes a copy of the map's values; returns null when the list is empty or i is at or
		// beyond its size, so i=3 with three jobs gives null.
		ArrayList myjobs = new ArrayList(jobs.values());
		CbJob job;
		if(myjobs.size()>0 && i < myjobs.size())
			job = (CbJob)myjobs.get(i);
		else
			job = null;
		return (Job)job;
	}
	
	
	/**
	 * Initialisation after deserialising of this class.
	 */
	public void initAfterSaveInScanJob() {
		// Only the listener list is rebuilt here; the jobs are neither re-initialised nor
		// re-registered, unlike initAfterSave.
		projectListener = new ArrayList();

	}
	
	
	/**
	 * Initialisation after deserialising of this class.
	 */
	public void initAfterSave() {
		// A fresh listener list is needed after deserialisation; each job then gets this list
		// added as a listener so that its events reach projectChanged.
		projectListener = new ArrayList();
		
		//init each job in the jobliste
		Iterator iter;
		Collection c = jobs.values();
		iter = c.iterator();
		while(iter.hasNext()) {
			Job ajob = (Job)iter.next();
			// re-read the control data of jobs that were started but have not finished
			if((ajob.getStartTime() != 0 && ajob.getStopTime() == 0) && (!ajob.isRunError())) {
				// The result of this read is ignored, so a missing control file does not remove
				// the job; jobs that ended with a run error are not read at all.
				readControl(new File (jobs.get(ajob.getJobID()).getWorkingDirectoryPath()), (Job)jobs.get(ajob.getJobID()));
			}
			ajob.initAfterSave(false);
			ajob.addProjectListener(this);
			}
	}
	
	
	public void setActJob(Integer number, boolean activated, boolean noEvents) {
		boolean ok = true;
		if(number == null)
			actJob = null;
		else {
			
			// A failed read closes the job, and the null check below then keeps the closed job
			// from becoming active.
			if(
					((Job)jobs.get(number))!=null && (((Job)jobs.get(number)).getControlData() ==null ||
					(((Job)jobs.get(number)).getControlData().getMolecule().getAtomCount()==0 && 
							jobs.get(number).getStartTime() != 0))) {
				ok = readControl(new File(jobs.get(number).getWorkingDirectoryPath()), (Job)jobs.get(number));
				if(!ok) {
					closeJob(jobs.get(number).getJobID());
					}		
				}
			
			if(ok && jobs.get(number) != null) {
			// lastJob keeps the previously active job only when the switch really happens.
			lastJob = actJob;
			actJob = jobs.get(number);
			// CHANGE_JOB fires only for top-level jobs or children of a MultiTemplateJob that is
			// not a MultipleTemplateJob, and only when this is not an activation call and events
			// are not suppressed; other sub jobs become active silently.
			if((
					((Job)actJob).getParentJob() == null
					|| ((((Job)actJob).getParentJob() instanceof MultiTemplateJob) &&
							!(((Job)actJob).getParentJob() instanceof MultipleTemplateJob ))
					)
					&& (!activated)){
			if(!noEvents)
				fireProjectEvent(actJob, CbProjectEvent.CHANGE_JOB);
			}
			}	
		}
		// Fires with the list itself as source, even when number was null or the job could not be
		// read.
		if(activated){
			if(!noEvents)
				fireProjectEvent(this, CbProjectEvent.ACTIVATED_CHANGED);
		}
		// Runs on every path, so selectedJob follows the resulting active job or becomes null.
		setSelectedJobToActJob();
	}
	/** Activates a child job of a parent job, reading its control data if it has none yet. */
	public void setActScanJobChild(Job childJob) {
		if (childJob != null) { 
			boolean ok = true;
			// lastJob is overwritten before the read, so it changes even when the read fails and
			// actJob stays the same; the event below ignores any event suppression and selectedJob
			// is not updated.
			lastJob = actJob;
			if(childJob.getControlData()==null){
				ok = readControl(childJob.getWorkingDirectory(), childJob);
			}
			if (ok) {
				actJob = childJob;
				fireProjectEvent(actJob, CbProjectEvent.CHANGE_JOB);
			}
		}
	}	
	
	

	public Job getSelectedJob() {
		return selectedJob;
	}

	
	public void setSelectedJobToActJob() {
		if(actJob != null && ((Job)actJob).getWorkingDirectory() != null) {
			selectedJob = (Job)actJob;
		} else
			selectedJob = null;
	}
	
	
	public void setActJobToSelectedJob() {				
		if(selectedJob != null) {
			// Reactivates the selected job by its ID; with no selection the active job is cleared
			// without an activation event.
			setActJob(new Integer(selectedJob.getJobID()));
		} else 
			setActJob(null, false);
	}
	
	
	public void setSelectedJob(Job selectedJob) {
		this.selectedJob = selectedJob;
	}
	/**
	 * The argument is cast to Job; the result is -1 when neither the job nor its parent is in the
	 * map.
	 */
	public int getIndexOf(CbJob job) {
		ArrayList myjobs = new ArrayList(jobs.values());
		// sub jobs are located through their parent job
		if(((Job)job).getParentJob() != null && !(((Job)job).getParentJob() instanceof MultiTemplateJob)){
			// Children of a MultiTemplateJob are looked up as themselves instead.
			return myjobs.indexOf(((Job)job).getParentJob());
		} else {
			return myjobs.indexOf(job);
		}
	}
	
	/**
	 * React on changes in single jobs and transmit the information to the level higher. 
	 * 
	 * @param je An event which contain a change of a job
	 */
	public void projectChanged(CbProjectEvent je) {
		if(je.getType() == CbProjectEvent.ACTIVATED_CHANGED){
			// getActJob creates a blank job when none is active, so the comparison then always
			// differs; activation events are consumed here and not forwarded.
			if(getActJob() != (Job)je.getSource())
				setActJob(new Integer(((Job)je.getSource()).getJobID()), true);
			return;
		}
		if(je.getType() == CbProjectEvent.REPLACE_MULTIPLE_JOB) {
			Job jobToReplace;
			// For an externally run job, the first child is wrapped in an ExternalJob and the
			// machine and run state (times, convergence flags, output, error flag) are copied;
			// otherwise the first child replaces the parent directly under the parent's ID.
			if(je.getSource() instanceof ExternRunnable) {
				jobToReplace = new ExternalJob(((MultipleJob)je.getSource()).getJobList().getJob(0));
				((ExternalJob)jobToReplace).setMachine(((ExternRunnable)je.getSource()).getMachine());
				jobToReplace.setStartTime(((MultipleJob)je.getSource()).getJobList().getJob(0).getStartTime());
				jobToReplace.setStopTime(((MultipleJob)je.getSource()).getJobList().getJob(0).getStopTime());
				jobToReplace.setConverged(((MultipleJob)je.getSource()).getJobList().getJob(0).getConverged());
				jobToReplace.setMosConverged(((MultipleJob)je.getSource()).getJobList().getJob(0).getMosConverged());
				jobToReplace.setStrOut(((MultipleJob)je.getSource()).getJobList().getJob(0).getStrOut());
				jobToReplace.setRunError(((MultipleJob)je.getSource()).getJobList().getJob(0).isRunError());
			} else				
				jobToReplace = ((MultipleJob)je.getSource()).getJobList().getJob(0);	
			replaceJob(((Job)je.getSource()).getJobID(), jobToReplace);
			return;
		}
		// All other event types pass unchanged to the listeners of this list.
		fireProjectChanged(je);
	}
	
	
	/**
	 * Read the control file in a working directory into the given job,
	 * including the control files of its sub jobs.
	 * 
	 * @param workDir The path to the working directory.
	 * @param job The job which information are to be read
	 * @return true or false if the file control is not found 
	 */
	public boolean readControl(File workDir, Job job){
		// Starts true and is lowered only by a missing control file or a failed nested read.
		boolean existsControl = true;
		
		ControlData controldata = new ControlData();
		File controlFile = new File(workDir + File.separator + "control");
		if(controlFile.exists()){
		try {
			// Any Throwable while parsing is logged and shown in a dialog, but processing
			// continues with whatever the ControlData holds, so the job still receives it and the
			// method can still return true.
			controldata.readControl(controlFile);
		}catch(Throwable te) {
			String text;
			text = "Error in reading the file \n" + controlFile.getAbsolutePath() + "\n";
			text = text + te.getMessage();
			CbLog.getErrorLogger().log(Level.WARNING, te.getMessage(), te);
			JOptionPane.showMessageDialog(null, text, "Warning!", JOptionPane.ERROR_MESSAGE);	
		}
		job.setControlData(controldata);
		job.getJobType().checkControldata();
		job.setWorkingDirectory(workDir);


		if(job instanceof MultipleJob) {	
			if(job instanceof ScanJob) {
				((ScanJob)job).checkForOld();
			}
			// Each sub job's working directory is refreshed; its control file is read only when
			// the directory exists and the parent runs directly or the sub job was started.
			// existsControl takes the result of the last such read, so if one sub job fails and a
			// later one succeeds, the method returns true.
			for(int i=0; i<((MultipleJob)job).countJobs() ; i++) {
				workDir = new File(((MultipleJob)job).getSingleJob(i).getWorkingDirectoryPath());
				((MultipleJob)job).getSingleJob(i).setWorkingDirectory(workDir);
				if(workDir.exists())						
					if ( (((MultipleJob)job).isDirectly()) || (((MultipleJob)job).getSingleJob(i).getStartTime() != 0)){
						existsControl = readControl(workDir, ((MultipleJob)job).getSingleJob(i));
					}
			}
			// Scan jobs load the "constraints" field into their molecule only after all sub jobs
			// have been read.
			if(job instanceof ScanJob)
				job.getControlData().getMolecule().readConstraints(job.getControlData().getControlField("constraints").getContent());
		}
		} else
			if(job instanceof MultipleTemplateJob) {
				// The static ALREADY_ASK flag limits the drawing question to one showing across
				// all jobs: it appears for more than 100 sub jobs (for example 101), or later for
				// a sub job molecule with more than 100 atoms.
				if(!MultipleTemplateJob.ALREADY_ASK && ((MultipleTemplateJob)job).countJobs() > 100){
					MultipleTemplateJob.DRAW_MOLECULES = JOptionPane.showConfirmDialog(
							ErrorInformationFrame.getMainAppWindow(), 
							TmoleXRessources.resBCbasics.getString("MESS_THERE_ARE_LARGE_OR_MANY_MOLECULES") +
							"(" + ((MultipleTemplateJob)job).countJobs()+")" +
							TmoleXRessources.resBCbasics.getString("MESS_DO_YOU_WANT_TO_VISUALIZE"),
							TmoleXRessources.resBCbasics.getString("DT_WARNING"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					MultipleTemplateJob.ALREADY_ASK = true;
				}
				for(int i=0; i<((MultipleTemplateJob)job).countJobs() ; i++) {
					File subWorkDir = new File(((MultipleJob)job).getSingleJob(i).getWorkingDirectoryPath());

					ControlData subcontroldata = new ControlData();
					File subcontrolFile = new File(subWorkDir + File.separator + "control");
					// Sub jobs without a control file are skipped entirely and keep their previous
					// control data and working directory.
					if(subcontrolFile.exists()){
						try {
							subcontroldata.readControl(subcontrolFile);
						}catch(Throwable te) {
							String text;
							text = "Error in reading the file \n" + subcontrolFile.getAbsolutePath() + "\n";
							text = text + te.getMessage();
							CbLog.getErrorLogger().log(Level.WARNING, te.getMessage(), te);

							JOptionPane.showMessageDialog(null, text, "Warning!", JOptionPane.ERROR_MESSAGE);	
						}
						((MultipleJob)job).getSingleJob(i).setControlData(subcontroldata);
						((MultipleJob)job).getSingleJob(i).getJobType().checkControldata();
					((MultipleJob)job).getSingleJob(i).setWorkingDirectory(subWorkDir);
					if(!MultipleTemplateJob.ALREADY_ASK && subcontroldata.getMolecule().getAtomCount()>100){
						MultipleTemplateJob.DRAW_MOLECULES = JOptionPane.showConfirmDialog(
								ErrorInformationFrame.getMainAppWindow(), 
								TmoleXRessources.resBCbasics.getString("MESS_THERE_ARE_LARGE_OR_MANY_MOLECULES") +
								"(" + ((MultipleTemplateJob)job).countJobs()+")" +
								TmoleXRessources.resBCbasics.getString("MESS_DO_YOU_WANT_TO_VISUALIZE"),
								TmoleXRessources.resBCbasics.getString("DT_WARNING"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
						MultipleTemplateJob.ALREADY_ASK = true;
					}
						
					// A preview image is rendered only after a yes answer; rendering failures are
					// logged and the loop goes on.
					if(MultipleTemplateJob.DRAW_MOLECULES == JOptionPane.YES_OPTION) {
						try {
							subcontroldata.getMolecule().setMolecule3DImage(de.zenrinia.cosmoview.COSMOmultiview.getImage(new Molecule(subcontroldata.getMolecule())));
							subcontroldata.getMolecule().resetToTmoleXMolecule();
						} catch(Exception e) {
							CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
						}
					}
					if(((MultipleTemplateJob)job).getSingleJob(i) instanceof MultipleJob) {
						// For a sub job that is itself a multiple job, each child with an existing
						// directory is read recursively; a failed read ends only this inner loop,
						// and the outer loop continues with the next template.
						for(int j=0; j<((MultipleJob)((MultipleTemplateJob)job).getSingleJob(i)).countJobs() ; j++) {
											subWorkDir = new File(((MultipleJob)((MultipleTemplateJob)job).getSingleJob(i)).getSingleJob(j).getWorkingDirectoryPath());
											((MultipleJob)((MultipleTemplateJob)job).getSingleJob(i)).getSingleJob(j).setWorkingDirectory(subWorkDir);
						
											if(subWorkDir.exists()){
												existsControl = readControl(subWorkDir, ((MultipleJob)((MultipleTemplateJob)job).getSingleJob(i)).getSingleJob(j));
												// in case of trouble in a template
												if(!existsControl)
													break;	
											}
						}
						// A TemplateJob sub job is marked startable when checkMos reports true.
						if((((MultipleJob)((MultipleTemplateJob)job).getSingleJob(i)) instanceof TemplateJob) &&
							((MultipleJob)((MultipleTemplateJob)job).getSingleJob(i)).checkMos())
							((TemplateJob)((MultipleTemplateJob)job).getSingleJob(i)).setStartable(true);
					}
				}
				// Runs inside the loop, giving the parent its own empty ControlData once per sub
				// job.
				job.setControlData(controldata);
			}
		} else	{
			job.setControlData(controldata);
			// Any other job without a control file gets an empty ControlData and a false result.
			existsControl = false;
		}
		
		// The read flag is set only on success; a false result leaves it as it was.
		if(existsControl)
			job.setIsRead(true);
		return existsControl;
	}
}
