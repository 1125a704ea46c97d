/*
 * Judges a finished job by marker files in its working directory and, failing those, by its
 * process's error stream and exit code. It records converged, killed or run-error state on the job
 * and notifies listeners. The constructors pick the marker file names from the job type's method,
 * and run tries three cases in order: final markers, error output, then exit code.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.compounds.BigErrorDialog;
import de.zenrinia.cosmobasics.model.ReadOutputTask;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * 
 *         class ReadOutputThreadAll
 * <p>
 *         Object of this class checks the status files after job completion
 */
public class ReadOutputThreadAll extends ReadOutputTask {

	/**
	 * Marker files named by prefix plus _RUNNING, _CONVERGED or _FAILED; a final marker counts
	 * only while the running marker is absent.
	 */
	private File jobRunning;
	private File converged;
	private File notConverged;
	private Job job;

	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * oneChar holds the first byte read from the process error stream.
	 */
	int retVal, oneChar;
	/**
	 * True when built for a MultipleJob; it suppresses dialogs and, in the exit-code path, the
	 * recording of the killed flag.
	 */
	private boolean hasScanJob = false;

	public ReadOutputThreadAll(File workingDirectory, Job job) {

		this.job = job;
		this.addOutListener(job);
		// PROPERTY_FUKUI and WOELFLING use their own marker file prefixes; everything else uses GEO_OPT
		// markers.
		if (job.getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
			// For example, workingDirectory /w/a and a PROPERTY_FUKUI job give
			// /w/a/FUKUI_CONVERGED, /w/a/FUKUI_FAILED and /w/a/FUKUI_RUNNING.
			converged = new File(workingDirectory.getPath() + File.separator
					+ "FUKUI_CONVERGED");
			notConverged = new File(workingDirectory.getPath() + File.separator
					+ "FUKUI_FAILED");
			jobRunning = new File(workingDirectory.getPath() + File.separator
					+ "FUKUI_RUNNING");
		} else if (job.getJobType().getMethod() == JobType.WOELFLING) {
			converged = new File(workingDirectory.getPath() + File.separator
					+ "WOELFLING_CONVERGED");
			notConverged = new File(workingDirectory.getPath() + File.separator
					+ "WOELFLING_FAILED");
			jobRunning = new File(workingDirectory.getPath() + File.separator
					+ "WOELFLING_RUNNING");
		} else {
			converged = new File(workingDirectory.getPath() + File.separator
					+ "GEO_OPT_CONVERGED");
			notConverged = new File(workingDirectory.getPath() + File.separator
					+ "GEO_OPT_FAILED");
			jobRunning = new File(workingDirectory.getPath() + File.separator
					+ "GEO_OPT_RUNNING");
		}
	}

	/**
	 * The MultipleJob is always a listener; the job itself is added only when it was restarted and
	 * the MultipleJob was not.
	 */
	public ReadOutputThreadAll(File workingDirectory, Job job,
			MultipleJob scanjob) {

		this.job = job;
		if (job.isRestarted() && !scanjob.isRestarted()) {
			this.addOutListener(job);
		}
		this.addOutListener(scanjob);
		hasScanJob = true;
		// PROPERTY_FUKUI and WOELFLING use their own marker file prefixes; everything else uses
		// GEO_OPT markers.
		if (job.getJobType().getMethod() == JobType.PROPERTY_FUKUI) {
			converged = new File(workingDirectory.getPath() + File.separator
					+ "FUKUI_CONVERGED");
			notConverged = new File(workingDirectory.getPath() + File.separator
					+ "FUKUI_FAILED");
			jobRunning = new File(workingDirectory.getPath() + File.separator
					+ "FUKUI_RUNNING");
		} else if (job.getJobType().getMethod() == JobType.WOELFLING) {
			converged = new File(workingDirectory.getPath() + File.separator
					+ "WOELFLING_CONVERGED");
			notConverged = new File(workingDirectory.getPath() + File.separator
					+ "WOELFLING_FAILED");
			jobRunning = new File(workingDirectory.getPath() + File.separator
					+ "WOELFLING_RUNNING");
		} else {
			converged = new File(workingDirectory.getPath() + File.separator
					+ "GEO_OPT_CONVERGED");
			notConverged = new File(workingDirectory.getPath() + File.separator
					+ "GEO_OPT_FAILED");
			jobRunning = new File(workingDirectory.getPath() + File.separator
					+ "GEO_OPT_RUNNING");
		}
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
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == OutListener.class) {
				if (e == null) {
					e = new OutEvent(job, OutEvent.OUT_CHANGED);
				}
				// Skips a null listener entry; otherwise the walk is the usual reverse pairwise
				// one with a single shared event.
				if ((OutListener) listeners[i + 1] != null) {
					((OutListener) listeners[i + 1]).fileChanged(e);
				}
			}
		}
	}

	public void run() {

		try {
			// Amounts to no running marker plus at least one final marker; CONVERGED wins when
			// both exist.
			if ((!jobRunning.exists() && converged.exists())
					|| (!jobRunning.exists() && notConverged.exists())) {
				if (converged.exists()) {
					job.setConverged(true);
				} else if (notConverged.exists()) {
					job.setConverged(false);
				}
				fireFileChanged();
			} else if (job.getProcess() != null
					&& (oneChar = job.getProcess().getErrorStream().read()) != -1) {
				// Any byte on the error stream counts as failure; the byte already taken by read()
				// is placed first before the remaining lines are appended.
				StringBuffer sb = new StringBuffer();
				sb.append(Character.toChars(oneChar));
				// Reads to end of stream, so this waits until the process closes its error output;
				// the reader is closed in finally even when a read fails.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						job.getProcess().getErrorStream()));
				try {
					String s;
					while ((s = in.readLine()) != null)
						sb.append(s + ControlData.lineBreak);
				} catch (IOException ioe) {
					throw ioe;
				} finally {
					in.close();
				}
				String errorString = sb.toString();
				// No dialog for MultipleJob members or for jobs already marked killed; text over
				// 500 characters goes to BigErrorDialog instead of a message box.
				if (!hasScanJob && !job.isKilled()) {
					if (sb.length() > 500) {
						new BigErrorDialog(sb);
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										errorString
												+ "\n See job.x-file for further information!");
					}
				}
				// Error output flags a run error whatever the exit code.
				job.setRunError(true);
				fireFileChanged();
			} else {

				// -- test if job is running
				try {
					if (job.getProcess() != null) {
						boolean ok = false;
						// Checks the markers again, since they may have appeared after the first
						// test; ok means a final marker now settles the outcome.
						if ((!jobRunning.exists() && converged.exists())
								|| (!jobRunning.exists() && notConverged
										.exists())) {
							if (converged.exists()) {
								job.setConverged(true);
							} else if (notConverged.exists()) {
								job.setConverged(false);
							}
							ok = true;
						}
						// Throws IllegalThreadStateException while the process still runs; the
						// empty catch leaves all state untouched, so a later check can try again.
						int i = job.getProcess().exitValue();
						if (i != 0) {
							if (!hasScanJob) {
								// Exit 1 with no final marker is treated as an external stop: a
								// dialog, the killed flag, and the stop time reset to the start
								// time.
								if (i == 1) {
									if (!ok) {
										JOptionPane
												.showMessageDialog(
														null,
														"Something/Somebody stopped the job. \n See job.x for further information!");
										job.setKilled(true);
										job.setStopTime(job.getStartTime());
									}
								} else {
									if (!job.isKilled()
											&& !ok) {
										JOptionPane
												.showMessageDialog(
														null,
														"Error "
																+ i
																+ " occured. \n See job.x for further information!");
									}
								}
							}
							// With a final marker present, a nonzero exit adds nothing: converged
							// was set above and no notification is sent here.
							if (!ok) {
								job.setRunError(true);
								fireFileChanged();
							}
						} else {
							// On a clean exit the markers, if any, set converged; with neither
							// marker the flag keeps its value, and listeners are notified either
							// way.
							if (converged.exists()) {
								job.setConverged(true);
							} else if (notConverged.exists()) {
								job.setConverged(false);
							}
							fireFileChanged();
						}
					}
				} catch (IllegalThreadStateException e) {

				}
			}
		} catch (IOException e) {

		}
	}
}
