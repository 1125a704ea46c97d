/*
 * Keeps a project's jobs in a map keyed by job number, tracks the active and last-selected job,
 * and passes project events on to registered listeners. Adding, replacing and closing jobs update
 * the map and fire NEW_JOB, JOB_REPLACED or DELETE_JOB. They also choose the next active job
 * through the abstract setActJob, which subclasses supply along with getActJob and initAfterSave.
 * The list registers itself as a listener on every job it adds or replaces. Positional accessors
 * follow ascending key order. The listener list is not serialized and must be recreated with
 * resetListener after loading.
 */
package de.zenrinia.cosmobasics.model;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.JHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public abstract class CbJobList implements Serializable, CbProjectListener {


	/**
	 * The TreeMap keeps keys in ascending order, and getJob, getIndexOf and getLastJob all rely on
	 * that order for their positions.
	 */
	protected TreeMap<Integer,CbJob> jobs = new TreeMap<Integer,CbJob>();
	protected CbJob actJob;
	protected CbJob lastJob;
	/**
	 * Next number to hand out: addJob leaves it one past the number it was given, so adding job 5
	 * leaves 6.
	 */
	protected int jobCounter = 0;
    protected String saveDirectory;
	/**
	 * Transient, so it is null after deserialization until resetListener recreates it; while it is
	 * null, addProjectListener adds nothing.
	 */
	protected transient ArrayList<CbProjectListener> projectListener = new ArrayList<CbProjectListener>();

	private static final long serialVersionUID = 20L;
	
	protected CbJobList() {}

	public CbJob addJob(int jobnumber, CbJob job) {
		return addJob(jobnumber, job, true);
	}

	public CbJob addJob(int jobnumber, CbJob job, boolean fireEvent) {
		return addJob(jobnumber, job, fireEvent, true);
	}


	/**
	 * Any job already stored under jobnumber is overwritten. With fireEvent the job is activated
	 * through the two-argument path (refillCombo false), without it refillCombo is true. The list
	 * then registers itself on the job, and the counter moves one past jobnumber.
	 */
	public CbJob addJob(int jobnumber, CbJob job, boolean fireEvent, boolean setToActualJob) {
		jobCounter = jobnumber;
		jobs.put(jobCounter, job);
		job.setJobID(jobCounter);
		if (fireEvent){
			fireProjectEvent(job, CbProjectEvent.NEW_JOB);
		}
		if (setToActualJob){
			if (fireEvent){
				setActJob(jobCounter);
			}
			else {
				setActJob(jobCounter, false, true);
			}
		}
		job.addProjectListener(this);
		jobCounter++;
		return job;
	}


    public int getJobCounter() {
    	// A zero counter with stored jobs is repaired to size plus one, e.g. three jobs give 4,
    	// regardless of gaps in the stored numbers.
    	if (jobCounter == 0 && jobs.size() > 0){
    		jobCounter = jobs.size() + 1;
    	}
        return jobCounter;
    }

	public void setJobCounter(int jobCounter) {
    	this.jobCounter = jobCounter;
    }

	public int size() {
		// A missing map is recreated so the count is 0 instead of failing.
		if (jobs == null){
		    jobs = new TreeMap<Integer,CbJob>();
		}
		return jobs.size();
	}

	public List<CbJob> getListOfJobs() {
		return new ArrayList<CbJob>(jobs.values());
	}

	public void clearJobs() {
		jobs.clear();
	}

	public ArrayList<CbJob> getListOfJobsAsArray() {
		return new ArrayList<CbJob>(jobs.values());
	}

	/**
	 * i is a position in ascending key order, not a job number: with keys 2, 5, 9, getJob(1)
	 * returns job 5, and any i from size upward returns null.
	 */
	public CbJob getJob(int i){
		CbJob job;
		ArrayList<CbJob> myjobs = new ArrayList<CbJob>(jobs.values());
		if (myjobs.size() > 0 && i < myjobs.size()){
			job = myjobs.get(i);
		} else {
			job = null;
		}
		return job;
	}

	public void replaceJob(int id, CbJob job) {
		try {
			boolean changeJob = true;
			// Decided before the put, because afterwards the old job is no longer in the map to
			// compare with the active job.
			if (getActJob() == null || !getActJob().equals(getJobByNumber(id))){
				changeJob = false;
			}
			jobs.put(id, job);
			job.setJobID(id);
			// If the replaced job was active, its replacement becomes active; otherwise the
			// current active job is set again so setActJob runs against the updated map.
			if (changeJob){
				setActJob(job.getJobID());
			} else {
				if (getActJob() != null){
					setActJob(getActJob().getJobID());
				}			
			}
			fireProjectEvent(job, CbProjectEvent.JOB_REPLACED);
			job.addProjectListener(this);
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Renumbers jobs from 1 in current key order and rewrites each job's ID: keys 3, 7, 8 become
	 * 1, 2, 3 and jobCounter becomes 4. The same map instance is refilled rather than replaced.
	 */
	public void reorganizeIDs() {
		Iterator<Integer> iter = jobs.keySet().iterator();
		int id = 1;
		int iNext;
		CbJob aJob;
		TreeMap<Integer,CbJob> correctedJobs = new TreeMap<Integer,CbJob>();
		while (iter.hasNext()){
			iNext = iter.next();
			aJob = jobs.get(iNext);
			aJob.setJobID(id);
			correctedJobs.put(id, aJob);
			id++;
		}
		jobs.clear();
		jobs.putAll(correctedJobs);
		jobCounter = id;
	}

	/**
	 * Only the map contents change; job IDs, jobCounter and the active job are left as they are.
	 */
	public void refillJobList(TreeMap<Integer,CbJob> correctedJobs) {
			jobs.clear();
			jobs.putAll(correctedJobs);
	}

	public abstract CbJob getActJob();

	public CbJob getLastSelectedJob() {
		if (lastJob == null){
			return null;
		}
		return lastJob;
	}

	/**
	 * The job with the highest number, reached by position size minus one.
	 */
	public CbJob getLastJob() {
		if (jobs.size() > 0){
			return getJob(jobs.size()-1);
		} else {
			return null;
		}
	}

	public abstract void initAfterSave() ;

	public void setActJob(Integer number) {
		setActJob(number, false);
	}

	public void setActJob(Integer number, boolean activated) {
		setActJob(number, false, false);
	}

	public abstract void setActJob(Integer number, boolean activated, boolean refillCombo);

    /**
     * Position in key order found via equals, -1 when absent; indexOf returns the same result.
     */
    public int getIndexOf(CbJob job) {
		ArrayList<CbJob> myjobs = new ArrayList<CbJob>(jobs.values());
		return myjobs.indexOf(job);
    }

    public int indexOf(CbJob job) {
		ArrayList<CbJob> myjobs = new ArrayList<CbJob>(jobs.values());
		return myjobs.indexOf(job);
	}

	public CbJob getJobByNumber(Integer i){
		return jobs.get(i);
	}

    /**
     * First job in key order whose name equals name; a null name or no match gives null.
     */
    public CbJob getJobByName(String name){
		ArrayList<CbJob> myjobs = new ArrayList<CbJob>(jobs.values());    	
        Iterator iter = myjobs.iterator();
        CbJob retValue = null;
        if (name != null){
        	CbJob iJob;
        	while (iter.hasNext()) {
        		iJob = (CbJob)iter.next();
        		if (name.equals(iJob.getName())) {
        			retValue = iJob;
        			break;
        		}
        	}
        }
        return retValue;
    }

    /**
     * Matches only the last element of each working directory's path, not the full path.
     */
    public CbJob getJobByWorkingDirectoryName(String name){
		ArrayList<CbJob> myjobs = new ArrayList<CbJob>(jobs.values());    	
        Iterator iter = myjobs.iterator();
        CbJob retValue = null;
        if (name != null){
        	CbJob iJob;
        	while (iter.hasNext()) {
        		iJob = (CbJob)iter.next();
        		if (name.equals(iJob.getWorkingDirectory().getName())) {
        			retValue = iJob;
        			break;
        		}
        	}
        }
        return retValue;
    }

	public boolean containsJob(CbJob job){
		return jobs.containsValue(job);
	}

	public void deleteJob(Integer i) {
		deleteJob(i, true);
	}

	public void deleteJob(Integer i, boolean fireEvent) {
		// Fetched before closeJob, which removes it from the map.
		CbJob job = getJobByNumber(i);
		closeJob(i, fireEvent);

		if (job == null) {
			return;
		}

		if ((job.getWorkingDirectory() != null) && job.getWorkingDirectory().exists()) {
			// If the directory cannot be removed, only a message dialog is shown; the job stays
			// out of the list.
			if (!JHelper.deleteDirRecursive(job.getWorkingDirectory(), true)) {
				JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                    CbConfiguration.resBCbasics.getString("MESS_CANNOT_DELETE_CHOSEN_JOB"));
			}
		}
		// Activates the first job in key order, overriding whatever closeJob chose.
		if (jobs.size() > 0) {
			setActJob(getJob(0).getJobID());
		} else {
			actJob = null;
			// the last child is gone, so a stopped parent job can be continued
			if (job.getParentJob() != null && job.getParentJob().getStopTime() != 0){
				job.getParentJob().resetForContinue();
				job.getParentJob().fireProjectEvent(job.getParentJob(), CbProjectEvent.JOB_START);
			} 
		}
	}

	public CbJob closeJob(Integer jobId){
		return closeJob(jobId, true);
	}	
		/**
		 * DELETE_JOB is fired while the job is still in the map. If the closed job was active, the
		 * new active job is the last selected job if it is still present, else the job numbered
		 * one below, else the first. Example: closing job 4 with jobs 1, 2, 3 left and no last
		 * selection: 3 >= 3 and job 3 exists, so job 3 becomes active. Returns the removed job, or
		 * null if no job had that number.
		 */
		public CbJob closeJob(Integer jobId, boolean fireEvent){
		CbJob retJob = null;
		CbJob job = getJobByNumber(jobId);
		if (job != null) {
			if (fireEvent){
				fireProjectEvent(job, CbProjectEvent.DELETE_JOB);
			}
			job.removeProjectListener(this);
			retJob = jobs.remove(jobId);
			if (jobs.size() > 0){
				// pick a new active job if the closed one was active
				if (retJob == getActJob()){
					if (getLastSelectedJob() != null){
						if (jobs.get(getLastSelectedJob().getJobID())  != null){
							setActJob(getLastSelectedJob().getJobID());	
						} else {
							// The lower neighbour is tried only while size is at least jobId minus
							// one: with keys 10 and 11, closing 11 gives 1 >= 10, which fails, so
							// the first job is chosen.
							if (size() >= (jobId.intValue() - 1) && getJobByNumber(jobId.intValue() - 1)  != null){
								setActJob(jobId.intValue() - 1);
							} else {
								setActJob(getJob(0).getJobID());
							}
						}
					} else {
						if (size() >= (jobId.intValue() - 1) && getJobByNumber(jobId.intValue() - 1)  != null){
							setActJob(jobId.intValue() - 1);
						} else {
							if (size() > 0){
								setActJob((getJob(0)).getJobID());
							}
						}
					}
				}
			} else {
				// Once the list is empty, the active job is cleared only if it was the closed one.
				if (retJob == getActJob()){
					actJob = null;	
				}
			}
		}
		return retJob;
	}

	/**
	 * Exact string comparison with each job's working directory path, so paths that differ only in
	 * separators or a trailing separator do not match.
	 */
	public boolean jobDirectoryExistsInJoblist(String saveDirectory) {
		boolean exists = false;
		ArrayList<CbJob> myjobs = new ArrayList<CbJob>(jobs.values());    			
		Iterator iter = myjobs.iterator();
		CbJob iJob;
		while (iter.hasNext()) {
			iJob = (CbJob)iter.next();
			if (iJob.getWorkingDirectoryPath().equals(saveDirectory)){
				exists = true;
				break;
			}
		}
		return exists;
	}

	public boolean hasJobWithSameName(String name) {
		boolean retValue = false;
		ArrayList<CbJob> myjobs = new ArrayList<CbJob>(jobs.values());    	
        Iterator iter = myjobs.iterator();
        CbJob iJob;
        if (name != null){
			while (iter.hasNext()) {
				iJob = (CbJob)iter.next();
				if (name.equals(iJob.getName())) {
					retValue = true;
					break;
				}
			}
        }
		return retValue;
	}


	/**
	 * True as soon as any job reports status LocalRunnable.RUN.
	 */
	public boolean hasRunningJobs() {
		boolean running = false;
		ArrayList<CbJob> myjobs = new ArrayList<CbJob>(jobs.values());
		Iterator iter = myjobs.iterator();
		CbJob iJob;
		while (iter.hasNext()) {
			iJob = (CbJob)iter.next();
			if (iJob.getStatus() == LocalRunnable.RUN){
				running = true;
				break;
			}
		}
		return running;
	}

	/**
	 * Must run after deserialization and before listeners are added.
	 */
	public void resetListener() {
		if (projectListener == null) {
			projectListener = new ArrayList<CbProjectListener>();
		}
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addProjectListener(CbProjectListener listener ) {
		if (listener != null){
			if ( projectListener != null && !projectListener.contains(listener) ){
				projectListener.add( listener );
			}
		}
	}

	public void printProjectListener() {
		if (projectListener != null){
			for (Iterator iter = projectListener.iterator();iter.hasNext();){
				CbProjectListener l = (CbProjectListener)iter.next();
				System.out.println("Listener: " + l);
			}
		}
	}

	/**
	 * Needs the listener list to exist, so after deserialization resetListener has to run first.
	 */
	public void removeProjectListener( CbProjectListener listener ) {
		if (listener != null){
			projectListener.remove( listener );
		}
	}

	/**
	 * Listeners are called in registration order on the calling thread.
	 */
	public void fireProjectChanged( CbProjectEvent evt ) {
		if (projectListener != null){
			for ( Iterator iter = projectListener.iterator(); iter.hasNext(); ) {
				CbProjectListener l = (CbProjectListener)iter.next();
				l.projectChanged( evt );
			}
		}
	}

	/**
	 * Synchronized on the list, so events fired from several threads are delivered one at a time.
	 */
	public synchronized void fireProjectEvent(Object source, int type) {
		CbProjectEvent e = new CbProjectEvent(source, type);
		fireProjectChanged(e);
	}


        

}
