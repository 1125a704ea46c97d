/*
 * Checks whether a job on a remote machine has ended by listing its remote save directory over
 * pssh and looking for a Job_Ended entry, either there or in the local working directory. run
 * builds and runs the command, and setProcessReader captures its standard output and error text
 * into the two buffers. Listeners are notified only when the marker is found.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.ReadOutputTask;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.RunHelper;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * 
 *         class ReadOutputThreadExtern
 * <p>
 *         Object of this class checks the external job directory after job
 *         completion
 */
public class ReadOutputThreadExtern extends ReadOutputTask {

	private ExternalJob job;

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Refilled by setProcessReader on each listing; run searches sbOutput for the marker and shows
	 * sbError when the listing fails.
	 */
	private StringBuffer sbError, sbOutput;

	public ReadOutputThreadExtern(File workingDirectory, ExternalJob job) {

		this.job = job;
		this.addOutListener(job);
	}

	/**
	 * Both the external job and the ScanJob are notified when the job ends.
	 */
	public ReadOutputThreadExtern(File workingDirectory, ExternalJob job,
			ScanJob scanJob) {

		this.job = job;
		this.addOutListener(job);
		this.addOutListener(scanJob);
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
		// Walks listener pairs from the end, so the latest registration is notified first; one
		// event, with the job as source, is shared.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == OutListener.class) {
				if (e == null) {
					e = new OutEvent(job, OutEvent.OUT_CHANGED);
				}
				((OutListener) listeners[i + 1]).fileChanged(e);
			}
		}
	}

	public void run() {

		try {
			/*
			 * lists the remote save directory via pssh
			 */
			if (job.getCorrectedExternSaveDirectory() == null) {
				// The corrected directory is computed once and cached on the job, and later runs
				// reuse it.
				job.setCorrectedExternSaveDirectory(RunHelper
						.getCorrectedExternalDirectory(job
								.getExternSaveDirectory()));
			}
			String tempExternSaveDirectory = job
					.getCorrectedExternSaveDirectory();
			String execString;
			// Where the separator is /, the remote part is passed unquoted, e.g. cd /data/j1/;ls;
			// elsewhere cd and ls are wrapped in double quotes.
			if (System.getProperty("file.separator").equals("/")) {
				execString = new File(TmoleXRessources.getPuttyPath())
						.getAbsolutePath()
						+ File.separator
						+ "pssh "
						+ job.getMachine().getLoginWithPasswordssh()
						+ " cd "
						+ tempExternSaveDirectory + "/;ls";
			} else {
				execString = new File(TmoleXRessources.getPuttyPath())
						.getAbsolutePath()
						+ File.separator
						+ "pssh "
						+ job.getMachine().getLoginWithPasswordssh()
						+ " \"cd "
						+ tempExternSaveDirectory + "/;ls\"";
			}
			try {
				// Machine.getPuttyCommand splits the command after the pssh path at whitespace.
				Process plsDir = Runtime.getRuntime().exec(Machine.getPuttyCommand(execString));
				// The streams are read before waitFor, which keeps the process from blocking on a
				// full output pipe, a common Process pitfall.
				setProcessReader(plsDir);
				plsDir.waitFor();
				// A failed listing shows the captured error text and ends the check without
				// notifying.
				if (plsDir.exitValue() != 0) {
					JOptionPane.showMessageDialog(null, sbError.toString());
					return;
				}
			} catch (Exception e) {
				// Any failure in launching or reading the command is logged, shown to the user,
				// and ends this check.
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				JOptionPane.showMessageDialog(null, e.getMessage());
				return;
			}
			// A local Job_Ended file is checked first and is enough on its own.
			if (new File(job.getWorkingDirectoryPath() + File.separator
					+ "Job_Ended").exists()) {
				fireFileChanged();
				return;
			}

			// Otherwise the remote listing must contain Job_Ended as a substring; without a match
			// nothing happens until the next run.
			if (sbOutput.indexOf("Job_Ended") != -1) {
				fireFileChanged();
			}
		} catch (Exception e) {
			// Any other error, for example while resolving the directory, is only logged.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Sets the string buffers output and error from the ssh connection
	 * @param subProcess
	 * @throws IOException
	 */
	private void setProcessReader(Process subProcess) throws IOException {

		// A new output buffer on each call; sbError is replaced only after standard output reaches
		// end of stream.
		sbOutput = new StringBuffer();
		BufferedReader bin = new BufferedReader(new InputStreamReader(
				subProcess.getInputStream()));
		BufferedReader bine = new BufferedReader(new InputStreamReader(
				subProcess.getErrorStream()));
		try {
			String s;
			// The error reader is created before standard output is read, and its lines are copied
			// out only afterwards.
			ErrorStreamReader errorReader = new ErrorStreamReader(bine);
			while ((s = bin.readLine()) != null) {
				sbOutput.append(s + "\n");
			}
			sbError = new StringBuffer();
			for (String e : errorReader.getLines()) {
				sbError.append(e + "\n");
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Both readers are closed in finally, including when a read fails and the exception is
			// rethrown.
			bin.close();
			bine.close();
		}
	}
}
