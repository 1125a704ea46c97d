package de.zenrinia.tmolex.handler;

import com.sun.management.OperatingSystemMXBean;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.BasicProcessHandler;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;
import de.zenrinia.cosmobasics.util.runExternal.PasswordChecker;
import de.zenrinia.cosmobasics.util.runExternal.PasswordDialog;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.ExternalMultipleTemplateJob;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.VersionChecker;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * The Class ProcessHandler.
 */
public class ProcessHandler extends BasicProcessHandler
	implements CbProjectListener {

	/** The timer thread. */
	private Timer timerthread;
	
	/** All control timer. */
	private final HashMap<Job, Timer> allControlTimer = new HashMap<Job, Timer>();
		
	/**
	 * Instantiates a new process handler.
	 */
	private ProcessHandler() {
		// singleton class
	}
	
	/**
	 * Gets the single instance of ProcessHandler.
	 * 
	 * @return single instance of ProcessHandler
	 */
	public static BasicProcessHandler getInstance() {
		// The handler is created on the first call and stored in the base class field.
		if (processHandler == null)
			processHandler = new ProcessHandler(); 
		return processHandler;
	}
	
	/**
	 * Control after save.
	 * 
	 * @param job the job
	 */
	public void controlAfterSave(final Job job) {
	
		final Timer controltimer = new Timer(true);
		// The first check runs after 1 s and then every minute. checkControl runs on the 15th
		// counted run, about 14 minutes after the first.
		controltimer.scheduleAtFixedRate(new Controller(job), 1000, 1000 * 60);
		allControlTimer.put(job, controltimer);
	}
	
	

	/**
	 * Check control.
	 * 
	 * @param job the job
	 * @param cc the control class
	 */
	private void checkControl(final Job job, final Controller cc) {
		// The flag is read before the timer is cancelled. The cancel also keeps the count from
		// passing 15 again.
		final boolean isRunning = cc.somethingRuns;
		allControlTimer.get(job).cancel();
		
		// the job wasn't started, start it now
		if (!isRunning && job.getStatus() == LocalRunnable.RUN)
			startJob(job);
		
		// the job was started add it to the list of running jobs
		else if (isRunning && job.getStatus() == LocalRunnable.RUN)
			addRunningJob(job);
	
	}
	
	/**
	 * Start a job.
	 * 
	 * @param job the job
	 */
	public synchronized void startJob(final Job job) {
		try {
			boolean setToRun = false; 
				
			// job should run on an extern machine
			if (job instanceof ExternRunnable) {
				
				boolean hasPassword = false;
							
				// look up the machine in the working copy of the machine list
				Machine aMachine = null;
				// An unlisted machine is added to the working copy, so password and connection
				// state are kept on a listed machine.
				aMachine = MachineList.getWorkingCopyMachineList(false).getMachineByIdentification(((ExternRunnable)job).getMachine().getIdentification());
				if (aMachine == null) {
					aMachine = ((ExternRunnable)job).getMachine();
					MachineList.getWorkingCopyMachineList(false).addMachine(aMachine, false);
				}
				
				// test for correct version
				final boolean canRun = VersionChecker.canRunWithMachine(job, ((ExternRunnable)job).getMachine());
				if (!canRun) {
					JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
							TmoleX.resBTmoleX.getString("MESS_TURBOMOLE_VERSION_TOO_OLD"));
				
					// The job is neither started nor queued.
					return;
					
				}
				
				// ask for a password if none is stored and one is needed
				else if (((ExternRunnable)job).getMachine().getPassword() == null && !((ExternRunnable)job).getMachine().isNoPassword()) {
					
					// check the password up to two times, the second time with messages
					boolean messages = false;
					// The first pass checks silently. If it is rejected, a dialog asks for the
					// password and the second pass checks again with messages.
					for (int i = 0; i < 2; i++) {
						if (i == 0)
							messages = false;
						else 
							messages = true;
						
						// A null result stops asking, a non-empty result means access, and an
						// empty result means rejected.
						String retValue = PasswordChecker.checkPassword(aMachine, messages);
						
						// nothing returned, stop asking
						if (retValue == null)
							break;
						
						// access granted, go on
						else if (retValue.length() > 0) {
							hasPassword = true;
							break;
						}
						
						// the second rejected check ends asking
						if (i > 0)
							break;
						
						PasswordDialog pwDialog = new PasswordDialog(ErrorInformationFrame.getMainAppWindow(),aMachine);
						// The entered password is stored on the machine so that the next pass
						// checks it.
						aMachine.setPassword(String.valueOf(pwDialog.getPassword()));
						
					}
					
					// no password given
					if (!hasPassword) {
						JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
								TmoleX.getResBString("MESS_PASSWORD_ISNOT_CORRECT"));
					}
					
					else
						aMachine.setIsNoNetworkConnection(false);
					
				} else {
					hasPassword = true;
					aMachine.setIsNoNetworkConnection(false);
				}
								
				// count the CPUs in use on the selected machine including this job
				int noOfJobsOnSelectedMachine = this.getRunningProcessesForMachine(((ExternRunnable)job).getMachine().getLoginString());
			
				// check if multiple template job
				if (job instanceof ExternalMultipleTemplateJob)
					noOfJobsOnSelectedMachine++;
				else
					noOfJobsOnSelectedMachine+=job.getNoOfCPU();
				
				// the machine is fully used, retry the start later
				if (!((ExternRunnable)job).getMachine().isQueue() && ((ExternRunnable)job).getMachine().getMaxAvailCPU() != -1 && 
						(((ExternRunnable)job).getMachine().getMaxAvailCPU() == -1 || noOfJobsOnSelectedMachine > ((ExternRunnable)job).getMachine().getMaxAvailCPU())) {
					// There is one retry timer per login. It first runs after 3 s and then every
					// second.
					if (timerThreadsExtern.get(((ExternRunnable)job).getMachine().getLoginString()) == null) {
						timerThreadsExtern.put(((ExternRunnable)job).getMachine().getLoginString(), new Timer(true));
						timerThreadsExtern.get(((ExternRunnable)job).getMachine().getLoginString()).scheduleAtFixedRate(new StarterExternal(((ExternRunnable)job).getMachine()), 3000, 1000);
					}
				} else if (hasPassword) {
					setToRun = true;
				} else {
					// Without a password the machine is marked as not connected and the password
					// is cleared, so the next start asks again.
					aMachine.setIsNoNetworkConnection(true);
					aMachine.setPassword(null);
				}
			} 
			
			// the job should run on the local machine check if enough processors are available
			else if (job.getNoOfCPU() + this.getNoOfCPUOfRunningJobs() > BasicProcessHandler.availableProcessors) {
			
				// reschedule timer thread
				if ((timerthread == null)) {
					// One shared timer retries local jobs every second.
					timerthread = new Timer(true);
					timerthread.scheduleAtFixedRate(new Starter(), 1000, 1000);
				}
			}
			
			// check if local job fits into memory
			else if ((!checkMemory(job)) && isCheckMemory()) {
					
				// reschedule timer thread
				if (timerthread == null) {
					timerthread = new Timer(true);
					timerthread.scheduleAtFixedRate(new Starter(), 1000, 1000);
				}
			
			} else
			
				setToRun = true;
			 
			 // start the job
			if (setToRun) {
				
				// Clearing the flag means a later requeue fires the waiting event again.
				job.setStartRun(false);
				// remove job from jobstostart
				if (job instanceof ExternRunnable) {
					
					if (jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()) == null) {
						jobsToRunExternal.put(((ExternRunnable)job).getMachine().getLoginString(), new ArrayList<ExternRunnable>());
					}
					
					if (jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()).contains((ExternRunnable)job)) 
						jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()).remove((ExternRunnable)job);
					
					// The retry timer is cancelled only once this login has no waiting jobs. The
					// entry is then set to null so that a later wait creates a new Timer, because
					// a cancelled Timer cannot schedule again.
					if (timerThreadsExtern.get(((ExternRunnable)job).getMachine().getLoginString()) != null && jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()).size() == 0) {
						timerThreadsExtern.get(((ExternRunnable)job).getMachine().getLoginString()).cancel();
						timerThreadsExtern.put(((ExternRunnable)job).getMachine().getLoginString(), null);
					}	
				}
				else {	
					if (jobsToRun.contains(job)) 
						jobsToRun.remove(job);
					
					// there is no thread waiting to start another job
					if (timerthread != null && jobsToRun.size() == 0) {
						timerthread.cancel();
						// Reset to null for the same reason: a cancelled Timer cannot be
						// rescheduled, and the null check before scheduling creates a fresh one.
						timerthread = null;
					}
				}
			
				// start the job
				job.addProjectListener(this);
				
				try {
					boolean ok = job.startJob();
					
					if (ok) {
						// A local job counts as running only if its status is 2 after the start.
						if (job instanceof ExternRunnable)
							externalRunningJobs.add(((ExternRunnable)job));
						else if (job.getStatus() == LocalRunnable.RUN)
							runningJobs.add(job);
					} else {
						if (job.getErrorMessages() != null)
							JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
									TmoleX.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_STARTING_THE_JOB") + "\n" + job.getErrorMessages());
						else
							JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
									TmoleX.resBTmoleX.getString("MESS_THE_JOB_WASNT_STARTED"));
	
					}
					
				} catch (Exception e ) {
									
					CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);
					JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
							TmoleX.resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_STARTING_THE_JOB") + "\n" + e.getMessage());
					
				}
				
			} else {
				// add to jobsToRun if not already in the array list
				if (job instanceof ExternRunnable) {
					if (jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()) == null) {
						jobsToRunExternal.put(((ExternRunnable)job).getMachine().getLoginString(), new ArrayList<ExternRunnable>());
					}
					if (!jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()).contains((ExternRunnable)job)) {
						jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()).add(((ExternRunnable)job));
					}
				}
				else if (!jobsToRun.contains(job)) {
					jobsToRun.add(job);
				}
	
				// mark the job as waiting and fire a project event
				if (!job.isStartRun()) {
					job.setStartRun(true);
					job.fireProjectEvent(job, CbProjectEvent.JOB_START);
				}
			}
		} catch (Exception e) {
			
			CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);
		}
	}
	
	/**
	 * Remove a job.
	 * 
	 * @param job the job
	 */
	public void removeJob(final Job job) {
		
		// job to remove was in the running processes
		// start a job that waits for processors
		if (job instanceof ExternRunnable) {
			if (externalRunningJobs.contains((ExternRunnable)job)) 
				externalRunningJobs.remove((ExternRunnable)job); 
			
			if (jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()) != null && jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()).contains((ExternRunnable)job)) 
				jobsToRunExternal.get(((ExternRunnable)job).getMachine().getLoginString()).remove((ExternRunnable)job);
		}
		else {
			// Removing a running local job frees CPUs, so the head of the local queue is tried.
			// External queues are not restarted here.
			if (runningJobs.contains(job)) {
				runningJobs.remove(job);
				if (jobsToRun.size() > 0)
					startJob(jobsToRun.get(0));
			} 
			
			if (jobsToRun.contains(job))
				jobsToRun.remove(job);
		}
	}
	
	// (non-Javadoc)
	/**
	 * @see de.zenrinia.cosmobasics.model.BasicProcessHandler#addRunningJob(de.zenrinia.cosmobasics.model.LocalRunnable)
	 */
	@Override
	public void addRunningJob(LocalRunnable localRunnable) {
		 runningJobs.add(localRunnable);
		 ((Job)localRunnable).addProjectListener(this);
	}
	
	// (non-Javadoc)
	/**
	 * @see de.zenrinia.cosmobasics.model.BasicProcessHandler#addExternalRunningJob(de.zenrinia.cosmobasics.util.runExternal.ExternRunnable)
	 */
	@Override
	public void addExternalRunningJob(ExternRunnable externRunnable) {
		externalRunningJobs.add(externRunnable);
		((Job)externRunnable).addProjectListener(this);
	}
	

	/**
	 * Stop all not external jobs.
	 */
	public void stopAllNotExternalJobs() {
		
		final int maxJobs = runningJobs.size() -1;
		
		// Iterating backwards keeps the unvisited indices valid if entries are removed during the
		// loop.
		for (int i = maxJobs ; i >= 0; i--) {
			
			if (runningJobs.get(i).getStatus() == LocalRunnable.RUN)
				(runningJobs.get(i)).killJob(false); 
				
		}
		
	} 
	
	/**
	 * Stop all external jobs.
	 */
	public void stopAllExternalJobs() {
		final int maxJobs = externalRunningJobs.size() -1;
		
		// Iterating backwards for the same reason as for local jobs.
		for (int i = maxJobs ; i >= 0; i--) {
			
			if (externalRunningJobs.get(i).getStatus() == LocalRunnable.RUN) {
				externalRunningJobs.get(i).killJob(false); 
			} 
			
		}
		
	}
	
	/**
	 * Checks if the memory of the job is available.
	 * 
	 * @param job the job
	 * @return true, if the job fits into memory
	 */
	private boolean checkMemory(final Job job) {
		boolean retvalue = false;
		
		try {
			
			//check first for max available free memory on the computer
			if (job.getControlData().getUsedMemory() * Math.pow(10, 6) < ((OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getFreePhysicalMemorySize()) 
				retvalue = true;
			
			//check for the maximum memory available depending on already running jobs
			else if ((getMemoryOfRunningJobs() + job.getControlData().getUsedMemory()) < (totalPhysicalMemorySize * Math.pow(10, -6))) 
				retvalue = true;
				
		} catch (Exception e) {
			
			CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);
		}
		
		// Any exception leaves the result false, so the job waits when memory checking is on.
		return retvalue;
		
	}
	
	/* Get all memory of all running jobs 
 	 */
	/**
	 * Gets the memory of running jobs.
	 * 
	 * @return the memory of running jobs
	 */
	public double getMemoryOfRunningJobs() {
		// Only local running jobs are summed.
		double memory = 0;
		for (int i = 0;i < runningJobs.size();i++)
			memory += ((Job)runningJobs.get(i)).getControlData().getUsedMemory();
		
		return memory;
	}
	
	// (non-Javadoc)
	/**
	 * @see de.zenrinia.cosmobasics.model.BasicProcessHandler#getRunningProcessesForMachine(java.lang.String)
	 */
	@Override
	public int getRunningProcessesForMachine(final String login) {
		// A multiple template job counts its running sub-jobs, and other jobs count their CPU
		// number.
		int noCpuInUse = 0;
		
		for (int i = 0; i < externalRunningJobs.size(); i++) {
			if (externalRunningJobs.get(i).getMachine().getLoginString().equals(login)) {
				if (externalRunningJobs.get(i) instanceof ExternalMultipleTemplateJob)
					noCpuInUse += ((ExternalMultipleTemplateJob)externalRunningJobs.get(i)).getNoOfExternalRunningJobs();
				else
					noCpuInUse += externalRunningJobs.get(i).getNoOfCPU();

			}
		}
		return noCpuInUse;
	}
	
	/**
	 * Checks for running processes for machine by ident.
	 * 
	 * @param identification the identification
	 * @return true, if successful
	 */
	public boolean hasRunningProcessesForMachineByIdent(final String identification) {
		boolean hasRunningJobs = false;
		
		for (int i = 0; i < externalRunningJobs.size(); i++) {
			if (externalRunningJobs.get(i).getMachine().getIdentification().equals(identification)) {
				hasRunningJobs = true;
				break;
			}
		}
		return hasRunningJobs;
	}

	
	/**
	 * Every LocalRunnable passed here must also be a Job.
	 */
	@Override
	public void startJob(final LocalRunnable runnable) {
		this.startJob((Job)runnable);
		
	}
	
	// (non-Javadoc)
	/**
	 * @see de.zenrinia.cosmobasics.model.BasicProcessHandler#startExternalJob(de.zenrinia.cosmobasics.util.runExternal.ExternRunnable)
	 */
	public void startExternalJob(final ExternRunnable runnable) {
		this.startJob((Job)runnable);
	} 
	
	/**
	 * The flag is ignored.
	 */
	@Override
	public void stopAllNotExternalJobs(boolean showMessageDialog) {
		stopAllNotExternalJobs();
	}
	
	/**
	 * Stop all external jobs.
	 * 
	 * @param showMessageDialog the show message dialog
	 */
	public void stopAllExternalJobs(boolean showMessageDialog) {
		stopAllExternalJobs();
	}
	
	// (non-Javadoc)
	/**
	 * @see de.zenrinia.cosmobasics.model.event.CbProjectListener#projectChanged(de.zenrinia.cosmobasics.model.event.CbProjectEvent)
	 */
	@Override
	public void projectChanged(CbProjectEvent pe) {		
			
		try {
			
			 /* ready or death of a job */
			if (pe.getType() == CbProjectEvent.JOB_FINISHED || pe.getType() == CbProjectEvent.JOB_KILLED || 
					(pe.getType() == CbProjectEvent.REPLACE_MULTIPLE_JOB && pe.getSource() instanceof ExternRunnable)) {
				
				// check if a new not external job can be run
				if (!(pe.getSource() instanceof ExternRunnable)) {
					// The finished job is removed before the queue head starts, so its CPUs count
					// as free.
					runningJobs.remove((Job)pe.getSource());
					if (!jobsToRun.isEmpty()) {
							this.startJob(jobsToRun.get(0));
					}
				} else {
					
					externalRunningJobs.remove((Job)pe.getSource());
					if (jobsToRunExternal.get(((ExternRunnable)pe.getSource()).getMachine().getLoginString()) != null &&
							!jobsToRunExternal.get(((ExternRunnable)pe.getSource()).getMachine().getLoginString()).isEmpty()) {
						
						// This goes through startJob(LocalRunnable), so the head entry must also
						// be a LocalRunnable and a Job. Otherwise the catch below logs the error.
						this.startJob((LocalRunnable)jobsToRunExternal.get(((ExternRunnable)pe.getSource()).getMachine().getLoginString()).get(0));
						}
				}
			}
			
		}catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING,e.getMessage(), e);
		}
	}
	
	/**
	 * The Class Controller.
	 */
	class Controller extends TimerTask {

		/** The last modified. */
		private long lastModified = 0;
		
		/** The first time. */
		private boolean firstTime = true;
		
		/** The something runs. */
		private boolean somethingRuns = false;
		
		/** The job. */
		private final Job job;
		
		/** The no run. */
		private int noRun = 0;
		
		/**
		 * Instantiates a new controller.
		 * 
		 * @param job the job
		 */
		public Controller(final Job job) {
			this.job = job;
		}
		
		/**
		 * Checks if something is running.
		 * 
		 * @return true, if something is running
		 */
		public boolean isSomethingRunning() {
			return somethingRuns;
		}
		
		// (non-Javadoc)
		/**
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			
			// The first run only records the newest file time. Later runs flag activity if any
			// file is newer.
			if (job != null && job.getWorkingDirectory() != null) {
				final File[] files = job.getWorkingDirectory().listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					
					final long modified = files[i].lastModified();
					if (!firstTime && modified > lastModified)
						somethingRuns = true;
						
					if (modified > lastModified)
						lastModified = modified;
					
				}
				
				firstTime = false;
				
				// Only runs with an existing working directory are counted.
				noRun++;
			}
			
			// end timer and call check control method
			if (noRun == 15)
				checkControl(job, this);
			
				
			
		}
			
	}
	
	/**
	 * The Class Starter.
	 */
	class Starter extends TimerTask {
		
		/**
		 * Instantiates a new starter.
		 */
		public Starter() {
		}
		
		// (non-Javadoc)
		/**
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			// Only the head of the queue is retried. Later entries start as slots free up. A queue
			// emptied by Remove job from queue leaves nothing to retry, and the timer lives on.
			if (!jobsToRun.isEmpty())
				startJob(jobsToRun.get(0));
		}
	}

}
