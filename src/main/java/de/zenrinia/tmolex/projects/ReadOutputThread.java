/*
 * Decides whether a job has finished by reading the control file in its output file's directory
 * and, when that text does not settle the question, by the exit code of the job's process. run
 * reads the file and looks at what follows the "last step" marker. It then either notifies
 * listeners at once through fireFileChanged or hands over to checkProcess, which notifies only
 * after the process has ended.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.ReadOutputTask;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * 
 *         class ReadOutputThread
 * <p>
 *         Object of this class reads the control file after job completion
 */
public class ReadOutputThread extends ReadOutputTask {

	/**
	 * The job's output file: its name, trimmed at both ends, is searched for in the control file,
	 * and its path is quoted in error dialogs.
	 */
	private final File outFile;
	// -- controlFile File-object
	private final File controlFile;
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Whole text of the control file as read by the latest run; empty until then.
	 */
	private String fileString = "";

	// -- job the ReadOutputThread is attached to
	private final Job job;
	// -- set true if ReadOutputThread is called by a MultipleJob
	private boolean hasScanJob = false;

	public ReadOutputThread(File dlgFile, Job job) {

		super();
		this.job = job;
		this.outFile = dlgFile;
		// Keeps everything up to and including the last separator and appends control, so
		// /w/job/x.out gives /w/job/control; with no separator lastIndexOf returns -1 and the
		// result is the relative name control.
		String controlFileString = dlgFile.getPath()
				.substring(
						0,
						dlgFile.getPath().lastIndexOf(File.separator) + 1)
				+ "control";
		this.controlFile = new File(controlFileString);
		this.addOutListener(job);
	}

	/**
	 * Used for a job inside a MultipleJob: dialogs are suppressed and the MultipleJob, not the
	 * job, is the only listener registered.
	 */
	public ReadOutputThread(File dlgFile, Job job, MultipleJob scanjob) {

		super();
		this.job = job;
		this.outFile = dlgFile;
		this.hasScanJob = true;
		String controlFileString = dlgFile.getPath()
				.substring(
						0,
						dlgFile.getPath().lastIndexOf(File.separator) + 1)
				+ "control";
		this.controlFile = new File(controlFileString);
		this.addOutListener(scanjob);
	}

	/**
	 * Adds an OutListener.
	 * 
	 * @param l
	 *            the OutListener
	 */
	public void addOutListener(final OutListener l) {
		listenerList.add(OutListener.class, l);
	}

	/**
	 * Notify all listeners that have registered interest for notification on
	 * this event type.
	 * 
	 */
	public void fireFileChanged() {

		Object[] listeners = listenerList.getListenerList();
		OutEvent e = null;
		// EventListenerList keeps class/listener pairs in one flat array, so the loop steps by two
		// from the last pair and notifies listeners in reverse order of registration.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == OutListener.class) {
				if (e == null) {
					// One event, with the job as source, is built lazily and shared by every
					// listener.
					e = new OutEvent(job, OutEvent.OUT_CHANGED);
				}
				((OutListener) listeners[i + 1]).fileChanged(e);
			}
		}
	}

	public void run() {

		try {
			ORFileString orfileString = new ORFileString(controlFile);
			fileString = orfileString.getFileString();
			orfileString = null;

			// -- no "last step" entry, or an "actualstep" entry is present
			if ((fileString.toLowerCase().indexOf("actualstep") != -1)
					|| (fileString.toLowerCase().indexOf("last step") == -1)) {
				// Without a finished last step the control file cannot settle the outcome, so the
				// exit code decides.
				checkProcess();
				return;
			}

			// is there a def-step?
			if (fileString.toLowerCase().indexOf("define",
					fileString.toLowerCase().indexOf("last step")) != -1) {
				// A define step after last step ends the check silently for every level except
				// SEMI_EMP, which goes on to the exit-code check.
				if (job.getJobType().getLevel() != JobType.SEMI_EMP) {
					return;
				} else {
					checkProcess();
					return;
				}
			}

			// -- does the last step name the program of the output file?
			if (fileString.toLowerCase().indexOf(
					outFile.getName().substring(2, outFile.getName().length() - 4),
					fileString.toLowerCase().indexOf("last step")) != -1) {
				// The enclosing test looks after last step for the output file name cut by
				// substring(2, length - 4); a 10-character name keeps indexes 2 to 5. If a
				// statistics run for dscf also follows, the exit code still decides.
				if (fileString.toLowerCase().indexOf("statistics run for dscf",
						fileString.toLowerCase().indexOf("last step")) != -1) {
					checkProcess();
					return;
				} else {
					// The last step names this output's program, so the job counts as finished and
					// listeners are told directly.
					fireFileChanged();
					return;
				}
			} else {
				// The last step belongs to some other program, so the exit code decides.
				checkProcess();
			}
		} catch (IOException ioe) {
			// A read failure is only logged and listeners are not notified.
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
		}
	}

	/**
	 * Notifies listeners once the job's process has ended; with no process it does nothing.
	 */
	private void checkProcess() {

		// -- test if job is running
		try {
			if (job.getProcess() != null) {
				// exitValue throws IllegalThreadStateException while the process still runs; the
				// empty catch swallows it, so nothing is reported on this call.
				int i = job.getProcess().exitValue();
				if (i != 0) {
					if (!hasScanJob) {
						// Exit code 1 is reported as an external stop and any other nonzero code
						// as an error number, but only outside a MultipleJob.
						if (i == 1) {
							JOptionPane
									.showMessageDialog(
											null,
											"\n Something/Somebody stopped the job. \n See "
													+ outFile.getPath()
													+ " for further information!");
						} else {
							JOptionPane
									.showMessageDialog(
											null,
											"\n Error " + i
													+ " occured. \n See "
													+ outFile.getPath()
													+ " for further information!");
						}
					}
					// Exit 1 marks the job killed and makes its stop time equal to its start time;
					// any other nonzero code flags a run error.
					if (i == 1) {
						job.setKilled(true);
						job.setStopTime(job.getStartTime());
					} else {
						job.setRunError(true);
					}
					// Every ended process, successful or not, leads to a notification.
					fireFileChanged();
				} else {
					fireFileChanged();
				}
			}
		} catch (IllegalThreadStateException e) {

		}
	}
}
