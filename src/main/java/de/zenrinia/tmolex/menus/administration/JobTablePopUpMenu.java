package de.zenrinia.tmolex.menus.administration;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.cosmobasics.util.runExternal.ErrorStreamReader;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.ShowWorkloadAction;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.actions.file.CloseCurrentJobAction;
import de.zenrinia.tmolex.actions.results.ShowCurrentJobAction;
import de.zenrinia.tmolex.dialogs.ResultsDialog;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * A pop up menu for the job table.
 */
public class JobTablePopUpMenu extends JPopupMenu implements ActionListener {

	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	/** the action which is assigned to "show current job". */
	private final ShowCurrentJobAction showJobAction;

	/** the menu item for close the actual job. */
	private final JMenuItem closeJob = new JMenuItem();

	/** the menu item for renaming the actual job. */
	private final JMenuItem miRenameJob = new JMenuItem(
			TmoleXRessources.resBCbasics.getString("MI_RENAME_THIS_JOB"));

	/** the menu item for stop the actual job. */
	private final JMenuItem stopJob = new JMenuItem(resBTmoleX
			.getString("MI_STOP_THIS_JOB"));

	/** the menu item for delete the actual job. */
	private final JMenuItem deleteJob = new JMenuItem(resBTmoleX
			.getString("MI_DELETE_THIS_JOB"));

	/** the menu item for opening the directory of the actual job. */
	private final JMenuItem viewDirectory = new JMenuItem(
			TmoleXRessources.resBCbasics.getString("MI_VIEW_JOB_DIR"));

	/** the menu item for opening the actual shell window for the job. */
	private final JMenuItem miOpenShell = new JMenuItem(
			TmoleXRessources.resBCbasics.getString("MI_OPEN_SHELL"));

	/** the menu for starting the workload checker in the pop up menu. */
	private final JMenuItem miCheckWorkLoad = new JMenuItem(
			CbConfiguration.resBCbasics.getString("BTN_CHECK_WORKLOAD"));

	/** menu item for refreshing the job. */
	private final JMenuItem miRefreshJob = new JMenuItem(
			TmoleXRessources.resBCbasics.getString("MI_REFRESH_JOB"));

	/** menu item for showing the jobs runviewer. */
	private final JMenuItem statusJob = new JMenuItem(
			TmoleXRessources.resBCbasics.getString("MI_VIEW_RUN_STATUS"));

	/** menu item for removing a job from the processhandlers queue. */
	private final JMenuItem removeJobFromQueue = new JMenuItem(
			TmoleXRessources.resBCbasics.getString("MI_REMOVE_JOB_FROM_QUEUE"));

	/** menu item to export the selected results at once. */
	private final JMenuItem miExportResults = new JMenuItem(
			resBTmoleX.getString("MI_EXPORT_RESULTS"));

	/** default version number. */
	private static final long serialVersionUID = 1126L;

	/** the table with jobs to use. */
	private final JTable tableJobs;

	/** the viewer which contains the table. */
	private final JobTable parent;

	/** the parental project list. */
	private final ProjectList projectList;

	/** point where the pop up menu was raised. */
	private Point point;

	/** the show workload action for this pop up menu. */
	private final ShowWorkloadAction showWorkloadAction;

	/**
	 * Construct the pop up menu for a given job table.
	 * 
	 * @param parent
	 *            - the component the table is in.
	 * @param tableJobs
	 *            - the table that contains the job list.
	 * @param projectList
	 *            - the parental project list.
	 */
	public JobTablePopUpMenu(final JobTable parent, JTable tableJobs,
			ProjectList projectList) {
		this.parent = parent;
		this.tableJobs = tableJobs;
		this.projectList = projectList;
		// The machine starts as null and is set in setPoint for running ExternRunnable jobs. The
		// owner window is taken once, from whatever top-level ancestor the job table has now.
		this.showWorkloadAction = new ShowWorkloadAction(null,
				(Window) parent.getTopLevelAncestor());

		this.showJobAction = new ShowCurrentJobAction(projectList);
		closeJob.setAction(new CloseCurrentJobAction(projectList, true));

		stopJob.addActionListener(this);
		miRenameJob.addActionListener(this);
		deleteJob.addActionListener(this);
		statusJob.addActionListener(this);
		viewDirectory.addActionListener(this);
		miOpenShell.addActionListener(this);
		miRefreshJob.addActionListener(this);
		removeJobFromQueue.addActionListener(this);
		miExportResults.addActionListener(this);
		miCheckWorkLoad.setAction(showWorkloadAction);

		// The order of these add calls is the order of the menu entries.
		this.add(showJobAction);
		this.add(miRenameJob);
		this.add(closeJob);
		this.add(stopJob);
		this.add(viewDirectory);
		this.add(miOpenShell);
		this.add(miCheckWorkLoad);
		this.add(miRefreshJob);
		this.add(deleteJob);
		this.add(statusJob);
		this.add(removeJobFromQueue);
		this.add(miExportResults);
	}

	/**
	 * Delete, stop, rename, refresh or dequeue the actual selected job, open
	 * its directory or a shell, load its status, or export the results of
	 * several selected jobs.
	 */
	public void actionPerformed(ActionEvent e) {

		// With one selected row, the job is the row under the popup point, not the selection, so
		// setPoint must have run first. That row is reselected to match. The id is read through
		// the table with view indices, so the ID column has to stay at view position 0 for the
		// Integer cast to hold.
		if (tableJobs.getSelectedRowCount() == 1) {

			int selected = tableJobs.rowAtPoint(point);
			tableJobs.setRowSelectionInterval(selected, selected);
			Integer jobId = (Integer) tableJobs.getValueAt(selected,
					JobTableModel.INDEX_ID);
			if (e.getSource() == deleteJob) {
				int res = JOptionPane
						.showConfirmDialog(
								this,
								resBTmoleX
										.getString("MESS_DO_YOU_REALLY_WANT_TO_DELETE_JOB")
										+ " "
										+ projectList.getActProject()
												.getJobList().getJobByNumber(
														jobId)
												.getWorkingDirectoryPath(),
								TmoleXRessources.resBCbasics
										.getString("DT_WARNING"),
								JOptionPane.OK_CANCEL_OPTION);

				// The PROJECT_ACTIVATED event below is fired whether or not the job was destroyed,
				// and it makes JobTableModel reload the whole list.
				if (res == JOptionPane.OK_OPTION)
					parent.destroyJob(jobId);

				projectList.fireProjectEvent(projectList.getActProject(), this,
						CbProjectEvent.PROJECT_ACTIVATED);

			} else if (e.getSource() == stopJob) {
				parent.stopJob(jobId);
				projectList.getActProject().getJobList().setActJob(jobId);
			} else if (e.getSource() == statusJob) {
				parent.showStatus(jobId);
			} else if (e.getSource() == viewDirectory) {
				OpenHelper.showDirectory(projectList.getActProject()
						.getJobList().getJobByNumber(jobId)
						.getWorkingDirectory());
			} else if (e.getSource() == miOpenShell) {
				openShellWindow(projectList.getActProject().getJobList()
						.getJobByNumber(jobId).getWorkingDirectory());
			} else if (e.getSource() == miRefreshJob) {
				// The job becomes the active job before it is refreshed.
				projectList.getActProject().getJobList().setActJob(jobId);
				((Job) projectList.getActProject().getJobList()
						.getJobByNumber(jobId)).refreshJob();
			} else if (e.getSource() == removeJobFromQueue) {
				ProcessHandler.getInstance().removeJobToRun(
						projectList.getActProject().getJobList()
								.getJobByNumber(jobId));
			} else if (e.getSource() == miRenameJob) {
				// The RENAME_JOB event is fired only when renameJob returns 0.
				int ok = projectList.getActProject().renameJob(
						projectList.getActProject().getJobList()
								.getJobByNumber(jobId));
				// fires the project event if the job was renamed correctly
				if (ok == 0)
					projectList.fireProjectEvent(projectList.getActProject(),
							projectList.getActProject().getJobList()
									.getJobByNumber(jobId),
							CbProjectEvent.RENAME_JOB);

			}
		} else {

			// With zero or several selected rows only the export entry acts, and show hides the
			// others. Jobs are collected in selection order by view row.
			if (e.getSource() == miExportResults) {
				ArrayList<CbJob> jobList = new ArrayList<CbJob>();
				for (int i = 0; i < tableJobs.getSelectedRows().length; i++) {
					Integer jobId = (Integer) tableJobs.getValueAt(
							tableJobs.getSelectedRows()[i],
							JobTableModel.INDEX_ID);

					jobList.add(projectList.getActProject().getJobList()
							.getJobByNumber(jobId));
				}

				ResultsDialog resultsDialog = new ResultsDialog(
						ErrorInformationFrame.getInstance(), projectList,
						jobList);
				// The dialog is only constructed; nothing further is called on it here.
				resultsDialog = null;
			}

		}
	}

	/**
	 * Set the actual point for the job list.
	 * 
	 * @param point
	 */
	public void setPoint(Point point) {
		this.point = point;

		// The job of the clicked row is found by the ID in its first column, whatever the row order.
		int selected = this.tableJobs.rowAtPoint(point);
		Job job = (Job) projectList.getActProject().getJobList().getJobByNumber(
				(Integer) this.tableJobs.getValueAt(selected, JobTableModel.INDEX_ID));

		// jump to the actual job only when one is selected
		if (this.tableJobs.getSelectedRowCount() <= 1) {
			// This counts selected rows. With at most one, the clicked row becomes
			// the only selection and the selected job; otherwise the selected job is cleared.
			this.tableJobs.getSelectionModel().setSelectionInterval(selected,
					selected);
			projectList
					.getActProject()
					.getJobList()
					.setSelectedJob(job);
		} else {
			projectList.getActProject().getJobList().setSelectedJob(null);
		}

		// enable or disable the menu items depending on the job state
		this.closeJob.setEnabled(true);
		this.miRenameJob.setEnabled(true);
		this.stopJob.setEnabled(true);
		this.statusJob.setEnabled(true);
		this.miRefreshJob.setEnabled(true);

		// A job counts as running while its start time is set and its stop time is 0. Without a
		// run error it cannot be closed or renamed; with one, stop is disabled.
		if (job.getStartTime() != 0 && job.getStopTime() == 0) {

			if (!job.isRunError()) {
				this.closeJob.setEnabled(false);
				this.miRenameJob.setEnabled(false);
			} else {
				this.stopJob.setEnabled(false);
			}
			// The workload entry is enabled only for running ExternRunnable jobs, and the action
			// receives that job's machine first.
			if (job instanceof ExternRunnable) {
				this.showWorkloadAction
						.setMachine(((ExternRunnable) job).getMachine());
				this.miCheckWorkLoad.setEnabled(true);

			} else {
				this.miCheckWorkLoad.setEnabled(false);
			}
		}

		else { // the job is not running

			this.stopJob.setEnabled(false);
			this.miCheckWorkLoad.setEnabled(false);

		}

		// These two settings override the earlier ones, so status and stop depend only on the stop
		// cell reading "Running". That text must stay equal to JobTableModel.RUNNING.
		this.statusJob.setEnabled(this.tableJobs.getValueAt(selected,
				JobTableModel.INDEX_STOP).equals("Running"));

		this.stopJob
				.setEnabled(this.tableJobs.getValueAt(selected,
						JobTableModel.INDEX_STOP).equals("Running"));

		// Dequeuing is offered only for jobs whose start-run flag is set.
		this.removeJobFromQueue.setEnabled(job.isStartRun());

	}

	/**
	 * Overwritten show method to define when which menu items become visible.
	 * 
	 * @param invoker
	 *            - the component which called the pop up menu.
	 * @param x
	 *            - coordinate X where pop up menu was called.
	 * @param y
	 *            - coordinate Y where pop up menu was called.
	 */
	public void show(Component invoker, int x, int y) {
		// Visibility is set here and enabling in setPoint. The show-job action is disabled rather
		// than hidden.
		if (tableJobs.getSelectedRowCount() == 1) {
			this.showJobAction.setEnabled(true);

			this.closeJob.setVisible(true);
			this.miRenameJob.setVisible(true);
			this.stopJob.setVisible(true);
			this.deleteJob.setVisible(true);
			this.statusJob.setVisible(true);
			this.viewDirectory.setVisible(true);
			this.miOpenShell.setVisible(true);
			this.miCheckWorkLoad.setVisible(true);
			this.miRefreshJob.setVisible(true);
			this.removeJobFromQueue.setVisible(true);
			this.miExportResults.setVisible(false);

		} else {
			this.showJobAction.setEnabled(false);
			this.closeJob.setVisible(false);
			this.miRenameJob.setVisible(false);
			this.stopJob.setVisible(false);
			this.deleteJob.setVisible(false);
			this.statusJob.setVisible(false);
			this.viewDirectory.setVisible(false);
			this.miOpenShell.setVisible(false);
			this.miRefreshJob.setVisible(false);
			this.removeJobFromQueue.setVisible(false);
			this.miCheckWorkLoad.setVisible(false);
			this.miExportResults.setVisible(true);
		}

		super.show(invoker, x, y);
	}

	/**
	 * Open a new shell window.
	 * 
	 * @param file
	 *            the actual directory of the job.
	 */
	public static void openShellWindow(File file) {
		try {
			List<String> myParams = new ArrayList<String>();

			// check if this is windows or ~nix
			if (!System.getProperty("file.separator").equals("/")) {
				// Any separator other than "/" is taken as Windows. "cmd /C start cmd" opens a new
				// console window, and the outer cmd ends once that window is started.
				myParams.add("cmd");
				myParams.add("/C"); // close
				myParams.add("start");
				myParams.add("cmd");
			} else {
				// check for OSX
				if (System.getProperty("os.name").startsWith("Mac OS")) {
					// opened with open -a Terminal <jobpath>
					myParams.add("open");
					// On macOS, open -a Terminal opens the job directory in Terminal.
					myParams.add("-a");
					myParams.add("Terminal");
					myParams.add(file.getAbsolutePath());
				} else {
					myParams.add("xterm");
				}

			}

			ProcessBuilder pb = new ProcessBuilder(myParams);

			// The shell starts in the job directory.
			pb.directory(file);

			Map<String, String> envspec = pb.environment();
			envspec.put("TURBODIR", TmoleXRessources.getTurbodir());

			// check if this is windows or ~nix
			if (!System.getProperty("file.separator").equals("/")) {

				String envPath = System.getenv().get("Path");
				envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
				// The directories go in front of the existing Path, so their programs win over
				// others of the same name. With directory T the value is "T\scripts;T\bin\winnt;"
				// followed by the old Path.
				envspec.put("Path", TmoleXRessources.getTurbodir()
						+ File.separator + "scripts"
						+ System.getProperty("path.separator")
						+ TmoleXRessources.getTurbodir() + File.separator
						+ "bin" + File.separator + "winnt"
						+ System.getProperty("path.separator") + envPath);
			} else {
				String envPath = System.getenv().get("PATH");
				// With directory T and system name S the value is "T/scripts:T/bin/S:" followed by
				// the old PATH.
				envspec.put("PATH", TmoleXRessources.getTurbodir()
						+ File.separator + "scripts"
						+ System.getProperty("path.separator")
						+ TmoleXRessources.getTurbodir() + File.separator
						+ "bin" + File.separator + TmoleXRessources.getSysName()
						+ System.getProperty("path.separator") + envPath);
			}

			Process process;

			// start the process
			process = pb.start();

			// on OSX change into the job directory and print the error stream
			if (System.getProperty("os.name").startsWith("Mac OS")) {
				// The cd line goes to the process's standard input, which is then closed. Standard
				// output is read to its end and dropped while standard error is read on its own
				// thread; then standard error is copied to System.err. Both reads block the caller
				// until the process closes the stream.
				OutputStreamWriter osw = new OutputStreamWriter(process
						.getOutputStream());
				osw.write("cd " + file.getAbsolutePath() + "/");
				osw.flush();
				osw.close();

				BufferedReader inputError = new BufferedReader(
						new InputStreamReader(process.getErrorStream()));
				ErrorStreamReader errorReader = new ErrorStreamReader(inputError);
				BufferedReader input = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					// discard the standard output
				}
				for (String errorLine : errorReader.getLines()) {
					System.err.println(errorLine);
				}
				input.close();
				inputError.close();
			}

		} catch (IOException e) {
			// An IOException from starting or talking to the process is only logged and never
			// reaches the caller.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}

	}

	/**
	 * Open a new shell window.
	 * 
	 * @param file
	 *            the actual directory of the job.
	 */
	public static void openSpecialShellWindow(File file) {
		try {
			List<String> myParams = new ArrayList<String>();

			// check if this is windows or ~nix
			if (!System.getProperty("file.separator").equals("/")) {
				myParams.add("cmd");
				myParams.add("/C"); // close
				myParams.add("start");
				myParams.add("cmd");
			} else {
				// check for OSX
				if (System.getProperty("os.name").startsWith("Mac OS")) {
					// /bin/bash is run directly here, so the cd line written below goes to that
					// shell.
					myParams.add("/bin/bash");
				} else {
					myParams.add("xterm");
				}

			}

			ProcessBuilder pb = new ProcessBuilder(myParams);

			pb.directory(file);

			Map<String, String> envspec = pb.environment();
			envspec.put("TURBODIR", TmoleXRessources.getTurbodir());

			// check if this is windows or ~nix
			if (!System.getProperty("file.separator").equals("/")) {

				String envPath = System.getenv().get("Path");
				envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
				// Unlike openShellWindow, the directories are appended after the existing Path, so
				// programs already on the path take precedence.
				envspec.put("Path", envPath
						+ System.getProperty("path.separator")
						+ TmoleXRessources.getTurbodir() + File.separator
						+ "scripts" + System.getProperty("path.separator")
						+ TmoleXRessources.getTurbodir() + File.separator
						+ "bin" + File.separator + "winnt");
			} else {

				String envPath = System.getenv().get("PATH");
				// As on Windows, the existing PATH comes first and the added directories last.
				envspec.put("PATH", envPath
						+ System.getProperty("path.separator")
						+ TmoleXRessources.getTurbodir() + File.separator
						+ "scripts" + System.getProperty("path.separator")
						+ TmoleXRessources.getTurbodir() + File.separator
						+ "bin" + File.separator + TmoleXRessources.getSysName());
			}

			Process process;

			// start the process
			process = pb.start();

			// on OSX change into the job directory and print the error stream
			if (System.getProperty("os.name").startsWith("Mac OS")) {
				OutputStreamWriter osw = new OutputStreamWriter(process
						.getOutputStream());
				osw.write("cd " + file.getAbsolutePath() + "/");
				osw.flush();
				osw.close();
				BufferedReader inputError = new BufferedReader(
						new InputStreamReader(process.getErrorStream()));
				ErrorStreamReader errorReader = new ErrorStreamReader(inputError);
				BufferedReader input = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					// discard the standard output
				}

				errorReader.join();
				for (String errorLine : errorReader.getLines()) {
					System.err.println(errorLine);
				}
				input.close();
				inputError.close();
			}

		} catch (Exception e) {
			// Any Exception is caught and logged, not only IOException.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}

	}

}
