/*
 * Shows the current project's jobs in a table above a status area with a text pane, a plot and
 * Follow and Refresh buttons. Rows come from a JobTableModel whose ColumnListener receives header
 * clicks. Row clicks and a right-click popup act on jobs. showStatus fills the text and plot for
 * one job from a shared StatusChecker; Follow starts and stops that checker, and fileChanged
 * refreshes the display for its job. Project events arrive through projectChanged, and draw resets
 * the selection to the active job unless changeHere shows the change began in this panel.
 */
package de.zenrinia.tmolex.menus.administration;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.results.plots.PlotPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.StatusChecker;
import de.zenrinia.tmolex.projects.event.OutEvent;
import de.zenrinia.tmolex.projects.event.OutListener;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * TablePane to display Jobs. Buttons beneath can be used to follow jobs
 * real-time and to refresh current status.
 */
public class JobTable extends
	TmolexPanel implements ListSelectionListener, ActionListener,
		OutListener {

	// ====================================================================
	// Attributes:
	// ====================================================================

	private final JSplitPane spHorizontal;
	/**
	 * Column 0 holds the job ID as an Integer; every lookup by selected row reads that cell and
	 * resolves the job through the active project's job list.
	 */
	private final JTable tableJobs;
	private final JScrollPane spJobs;
	private final JobTableModel tablemodel;
	private final CbButton btnFollow;
	private final CbButton btnRefresh;
	private final CbPanel pStatus;
	private final PlotPanel plotPanel;
	
	private final JobTablePopUpMenu popup;
	private static final long serialVersionUID = 1127L;
	
	/**
	 * True while a selection or active-job change comes from this panel; draw then keeps the
	 * current selection once and clears the flag.
	 */
	private boolean changeHere = false;

	private final JTextArea taStatus;
	private final JScrollPane spStatus;
	
	/**
	 * Created for the first job whose status is shown and retargeted with setJob afterwards, so it
	 * may be null until then.
	 */
	private StatusChecker statusChecker;
	// ====================================================================
	// Constructors:
	// ====================================================================

	public JobTable(ProjectList projectList) {
		super(projectList);

		spJobs = new JScrollPane();
		
		// Die Tabelle mit dem Model (plus selbstgebautem Header) erweitern
		tablemodel = new JobTableModel(projectList);
		tableJobs = new JTable(tablemodel);
		tablemodel.addTableModelListener(tableJobs);
		// Only the first five columns get a JobRenderer and a preferred width: 20 for the ID
		// column, then 200, 300 and 120 for each other column.
		TableColumn[] columns = new TableColumn[5];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = tableJobs.getColumnModel().getColumn(i);
			columns[i].setCellRenderer(new JobRenderer());
			if (i == 0) columns[i].setPreferredWidth(20);
			else if (i == 1) columns[i].setPreferredWidth(200);
			else if (i == 2) columns[i].setPreferredWidth(300);
			else columns[i].setPreferredWidth(120);
			}
				
		JTableHeader tbHeader = tableJobs.getTableHeader();
		tbHeader.setUpdateTableInRealTime(true);
		tbHeader.addMouseListener(tablemodel.new ColumnListener(tableJobs));
		// Column order is fixed, so the view column index the renderer receives matches the model
		// column index.
		tbHeader.setReorderingAllowed(false);

		this.setLayout(new java.awt.GridBagLayout());
		GridBagConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	

		// Several rows may be selected, but Follow, Refresh and the click handling act only when
		// exactly one row is selected.
		tableJobs.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tableJobs.getSelectionModel().addListSelectionListener(this);
		popup = new JobTablePopUpMenu(this, tableJobs, projectList);
		PopupListener popupListener = new PopupListener();
		tableJobs.addMouseListener(popupListener);
		spJobs.setViewportView(tableJobs);

		taStatus = new JTextArea();
		// Monospaced text at the font size from the preferences dialog.
		taStatus.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, TxPreferencesDialog.getFontSizeAsInt()));
		spStatus = new JScrollPane(taStatus);
		spStatus.setVisible(true);
		// Status panel with the status text, the plot and the buttons
		pStatus = new CbPanel(new java.awt.GridBagLayout());
		// The status text spans both rows at horizontal weight 0.7 and the plot at 0.3, leaving
		// the buttons column at 0.001 so it stays narrow.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.7;
		gbc.weighty = 1;
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.BOTH;
		pStatus.add(spStatus, gbc);

		plotPanel = new PlotPanel();
		gbc.gridx = 1;
		gbc.weightx = 0.3;
		gbc.weighty = 1;
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.BOTH;
		pStatus.add(plotPanel, gbc);
		
		
		gbc.gridx = 2;
		gbc.gridheight = 1;
		gbc.weightx = 0.001;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		btnFollow = new CbButton(resBTmoleX.getString("BTN_FOLLOW"));
		btnFollow.addActionListener(this);
		pStatus.add(btnFollow, gbc);

		// Refresh sits below Follow; its vertical weight of 1 takes the spare height, and the
		// NORTHEAST anchor keeps both buttons at the top right.
		gbc.gridy = 1;
		gbc.weighty = 1;
		btnRefresh = new CbButton(resBTmoleX.getString("BTN_REFRESH"));
		btnRefresh.addActionListener(this);
		pStatus.add(btnRefresh, gbc);

		// The split is vertical despite the field name: table on top, status below, starting at
		// half each and sharing extra height equally.
		spHorizontal = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, spJobs,
				pStatus);
		spHorizontal.setResizeWeight(0.5);
		spHorizontal.setDividerLocation(0.5);
		spHorizontal.setDividerSize(8);
		// The constraints are reused from the status panel, so gridheight 1 and the NORTHEAST
		// anchor carry over; fill BOTH lets the split pane fill the panel.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		this.add(spHorizontal, gbc);
		
	}

	
	
	// ====================================================================
	// Methods:
	// ====================================================================

	public void draw() {

		// Unless the change came from this panel, the selection is reset to the active job and the
		// status area is cleared.
		if (changeHere == false) {
			// The listener is detached while the selection is changed in code and attached again
			// afterwards.
			tableJobs.getSelectionModel().removeListSelectionListener(this);
			Job actJob = projectList.getActProject().getJobList()
					.getActJob();
			tableJobs.clearSelection();
			// The active job is selected only when the job list is non-empty and contains it;
			// otherwise the table is left with no selection.
			if (projectList.getActProject().getJobList().size() > 0 &&  projectList.getActProject().getJobList().getIndexOf(actJob) != -1) {
				if (tablemodel.getRowCount() > 0) { tableJobs.addRowSelectionInterval(tablemodel.getRowOfJob(actJob.getJobID()),tablemodel.getRowOfJob(actJob.getJobID()));
				}
				//Position des Viewports ändern um die aktive Zeile zu zeigen

				int x, y;
				// Scrolls so the cell at the job's job-list index sits at the top left of the
				// viewport; if the table's parent is not a JViewport, the cast fails and no
				// scrolling happens.
				try {
					x = (int) tableJobs.getCellRect(
							projectList.getActProject().getJobList()
									.getIndexOf(actJob), 0, true).getX();
					y = (int) tableJobs.getCellRect(
							projectList.getActProject().getJobList()
									.getIndexOf(actJob), 0, true).getY();
					((javax.swing.JViewport) tableJobs.getParent())
							.setViewPosition(new java.awt.Point(x, y));
				} catch (ClassCastException e) {
					;
				}
			}
			tableJobs.getSelectionModel().addListSelectionListener(this);
			plotPanel.clear();
			taStatus.setText("");
		} else {
			// A change from this panel uses up the flag here and leaves the selection alone.
			changeHere = false;
		}
		
		tableJobs.revalidate();
		tableJobs.repaint();
		
	
		revalidate();
		repaint();

	}

	/**
	 * Follow looks for a job with status RUN in this order: the single selected row, the active job
	 * if it has no parent, then the checker's current job. If none is found, follow is switched
	 * off and Refresh is enabled.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == btnFollow) {

			boolean hasRunningjobToShow = false;
			
			// Reads the ID in column 0 of the only selected row; that job must exist with status
			// RUN before the checker is pointed at it.
			if (tableJobs != null && tableJobs.getSelectedRowCount() == 1 && tableJobs.getSelectedRow() != -1 && projectList.getActProject() != null && projectList.getActProject().getJobList().getJobByNumber((Integer) tableJobs.getValueAt(tableJobs.getSelectedRow(), 0)) != null && projectList.getActProject().getJobList().getJobByNumber((Integer) tableJobs.getValueAt(tableJobs.getSelectedRow(), 0)).getStatus() == LocalRunnable.RUN ) {
		
				
				if (statusChecker != null) {
					statusChecker.setJob((Job) projectList.getActProject().getJobList().getJobByNumber((Integer) tableJobs.getValueAt(tableJobs.getSelectedRow(), 0)));
				} else {
					statusChecker = new StatusChecker((Job) projectList.getActProject().getJobList().getJobByNumber((Integer) tableJobs.getValueAt(tableJobs.getSelectedRow(), 0)), this);
				}
				hasRunningjobToShow = true;
			} else if (projectList.getActJob() != null && projectList.getActJob().getParentJob() == null &&  projectList.getActJob().getStatus() == LocalRunnable.RUN) {
			
				if (statusChecker != null) {
						statusChecker.setJob(projectList.getActJob());
				} else {
					statusChecker = new StatusChecker(projectList.getActJob(), this);
				}				
				hasRunningjobToShow = true;
			} else if (statusChecker != null && statusChecker.getJob() != null && statusChecker.getJob().getStatus() == LocalRunnable.RUN) {
				hasRunningjobToShow = true;
			}
		// The second isActive check comes after the border toggle. Turning Follow on disables
		// Refresh and starts the checker; turning it off stops the checker and enables Refresh.
		if (hasRunningjobToShow) {
				if (btnFollow.isActive()) {
					btnFollow.setBorderActive(false);
				} else {
					btnFollow.setBorderActive(true);
				}

				if (btnFollow.isActive()) {
					btnRefresh.setEnabled(false);
					if (statusChecker != null)
						statusChecker.startCheckStatus();
				} else {
					if (statusChecker != null)
						statusChecker.stopCheckStatus();
					btnRefresh.setEnabled(true);
				}
			} else {
				btnRefresh.setEnabled(true);
				btnFollow.setBorderActive(false);
			}

		} else if (ae.getSource() == btnRefresh) {
			// Tries the same candidates in the same order as Follow but shows the status once;
			// with no running candidate the status area is emptied.
			if (tableJobs.getSelectedRowCount() == 1 && projectList.getActProject().getJobList().getJobByNumber((Integer) tableJobs.getValueAt(tableJobs.getSelectedRow(), 0)).getStatus() == LocalRunnable.RUN) {
			showStatus((Integer) tableJobs.getValueAt(tableJobs.getSelectedRow(), 0));
			} else if (projectList.getActJob() != null && projectList.getActJob().getParentJob() == null && projectList.getActJob().getStatus() == LocalRunnable.RUN) {
				showStatus(projectList.getActJob().getJobID());
			} else if (statusChecker != null && statusChecker.getJob() != null && statusChecker.getJob().getStatus() == LocalRunnable.RUN) {
				showStatus(statusChecker.getJob().getJobID());
			} else {
			taStatus.setText("");
			plotPanel.clear();
			}

		}
	
	}

	

	public void projectChanged(CbProjectEvent pe) {
		super.projectChanged(pe);

		// A finished job ends following only if it is the checker's job; for a job that is both an
		// ExternRunnable and a MultipleJob, the shown status is also cleared.
		if (pe.getType() == CbProjectEvent.JOB_FINISHED) {
			if (btnFollow.isActive()) {
				if (pe.getSource().equals(statusChecker.getJob())) {
				statusChecker.stopCheckStatus();
				btnFollow.setBorderActive(false);
				btnRefresh.setEnabled(true);
				if (statusChecker.getJob() instanceof de.zenrinia.cosmobasics.util.runExternal.ExternRunnable && statusChecker.getJob() instanceof de.zenrinia.tmolex.projects.MultipleJob) {
					taStatus.setText("");
					plotPanel.clear();
				}
			}
			
			}
		} else if (pe.getType() == CbProjectEvent.SHOW_JOB_STATUS) {
			// Held true for the rest of this branch, so a draw run while the selection changes
			// below keeps it; cleared at the end.
			changeHere = true;
			// The event's job is selected unless its row is already the selected one.
			if (tableJobs.getSelectedRow() != -1) {
				if (((Job) pe.getSource()).getJobID() != ((Integer) tableJobs.getValueAt(tableJobs.getSelectedRow(), 0)).intValue()) {
					tableJobs.clearSelection();
					selectRowForJob(((Job) pe.getSource()));
				}
			} else {
				selectRowForJob(((Job) pe.getSource()));
			}
			// Uses the event job's own ID when no table row matched it.
			Integer jobId;
			if (tableJobs.getSelectedRow() != -1) {	
			 jobId = (Integer)tableJobs.getValueAt(tableJobs.getSelectedRow(),0);
			} else {
			 jobId = ((Job) pe.getSource()).getJobID();
			}
			
			// Following with one running job retargets and starts the checker. Not following, a
			// running job that is not an ExternRunnable turns Follow on through doClick, while a
			// running ExternRunnable gets a one-time showStatus. Anything else clears the status.
			if (btnFollow.isActive() && tableJobs.getSelectedRowCount() == 1 && projectList.getActProject().getJobList().getJobByNumber(jobId).getStatus() == LocalRunnable.RUN) {
				if (statusChecker != null && projectList.getActProject().getJobList().getJobByNumber(jobId) != null) {
					statusChecker.setJob((Job) projectList.getActProject().getJobList().getJobByNumber(jobId));
				} else if (projectList.getActProject().getJobList().getJobByNumber(jobId) != null) {
					statusChecker = new StatusChecker((Job) projectList.getActProject().getJobList().getJobByNumber(jobId), this);
				}
				if (statusChecker!=null) { 
					statusChecker.startCheckStatus();
				}
			} else if (!btnFollow.isActive() && !(pe.getSource() instanceof de.zenrinia.cosmobasics.util.runExternal.ExternRunnable) && tableJobs.getSelectedRowCount() == 1 && projectList.getActProject().getJobList().getJobByNumber(jobId).getStatus() == LocalRunnable.RUN) {
				btnFollow.doClick();
			} else if (!btnFollow.isActive() && tableJobs.getSelectedRowCount() == 1 && projectList.getActProject().getJobList().getJobByNumber(jobId).getStatus() == LocalRunnable.RUN) {
				 showStatus(jobId);
			} else {
				taStatus.setText("");
				plotPanel.clear();
			}
			changeHere = false;
		} else if (pe.getType() == CbProjectEvent.CHANGE_PROJECT || pe.getType() == CbProjectEvent.NEW_PROJECT) {
			// On a new or changed project the selection is dropped, and doClick turns an active
			// Follow off so the checker stops, before the status is cleared.
			tableJobs.clearSelection();
			if (btnFollow.isActive()) { btnFollow.doClick(); }
							taStatus.setText("");
							plotPanel.clear();
		}

	    // The table is not repainted for CHILD_JOB_START, COPYING_JOB and BATCH_JOB_FINISHED, nor
	    // for JOB_START sent by a job that has a parent job.
	    if (pe.getType() != CbProjectEvent.CHILD_JOB_START && pe.getType() != CbProjectEvent.COPYING_JOB && pe.getType() != CbProjectEvent.BATCH_JOB_FINISHED  && 
				(!(pe.getSource() instanceof Job) || (((Job)pe.getSource()).getParentJob() == null || pe.getType() != CbProjectEvent.JOB_START))) {
			tableJobs.revalidate();
			tableJobs.repaint();
		}
	}
	
	/**
	 * Scans the view rows for the first whose column 0 equals the job's ID and selects only that
	 * row; with no match the selection is unchanged.
	 */
	private void selectRowForJob(Job job) {
		for (int i=0;i<tableJobs.getRowCount();i++) {
			if (((Integer) tableJobs.getValueAt(i, 0)).intValue() == job.getJobID()) {
				tableJobs.setRowSelectionInterval(i, i);
				break;
			}
		} 
		
	}

	/**
	 * Handles clicks on table rows and opens the popup menu on a right-button release.
	 */
	class PopupListener extends MouseAdapter {

		private Point p;
		private int selected;
		private Integer jobId;

		public PopupListener() {
			super();
		}

		/**
		 * A double click makes the clicked job active and sets changeHere so the next draw keeps
		 * the selection. A single click on a running job retargets and starts the checker while
		 * following, refreshes the status if some status is already shown, and otherwise clears
		 * the status area.
		 */
		public void mouseClicked(MouseEvent me) {
			super.mouseClicked(me);
			p = me.getPoint();
			selected = tableJobs.rowAtPoint(p);
			jobId = (Integer) (tableJobs.getValueAt(selected, 0));
			if (me.getClickCount() > 1) {
				projectList.getActProject().getJobList().setActJob(jobId);
				changeHere = true;
			} else if (btnFollow.isActive() && tableJobs.getSelectedRowCount() == 1 && projectList.getActProject().getJobList().getJobByNumber(jobId).getStatus() == LocalRunnable.RUN) {
				
					if (statusChecker != null && projectList.getActProject().getJobList().getJobByNumber(jobId) != null) {
						statusChecker.setJob((Job) projectList.getActProject().getJobList().getJobByNumber(jobId));
					} else if (projectList.getActProject().getJobList().getJobByNumber(jobId) != null) {
						statusChecker = new StatusChecker((Job) projectList.getActProject().getJobList().getJobByNumber(jobId), JobTable.this);
					}
					statusChecker.startCheckStatus();

			} else if (!btnFollow.isActive() && !taStatus.getText().isEmpty() && tableJobs.getSelectedRowCount() == 1 && projectList.getActProject().getJobList().getJobByNumber(jobId).getStatus() == LocalRunnable.RUN) {
				 showStatus(jobId);
			} else {
				taStatus.setText("");
				plotPanel.clear();
			}
		}

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			// Force redraw at mouse press.
			revalidate();
		}

		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			
			// isPopupTrigger depends on the platform, so a BUTTON3 release also opens the menu;
			// the click point is passed to the popup before it appears at the cursor.
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				popup.setPoint(e.getPoint());
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	/**
	 * Re-reads the status of the checker's job. If its ID is no longer in the job list, the job
	 * with the same working directory name is shown instead; without a working directory nothing
	 * is shown.
	 */
	public void fileChanged(OutEvent oe) {
		if (statusChecker.getJob() != null ) { 
		if (statusChecker.getJob() != null && projectList.getActProject().getJobList().getJobByNumber(statusChecker.getJob().getJobID()) == null) {
			if (statusChecker.getJob().getWorkingDirectory() != null) showStatus(projectList.getActProject().getJobList().getJobByWorkingDirectoryName(statusChecker.getJob().getWorkingDirectory().getName()).getJobID());
		} else if (statusChecker.getJob() != null) showStatus(statusChecker.getJob().getJobID());
		
	}
	
	}

	/**
	 * Selection changes are not handled here; status updates come from PopupListener clicks and
	 * SHOW_JOB_STATUS events.
	 */
	public void valueChanged(ListSelectionEvent e) {

	}

	
	public void stateChanged(ChangeEvent e) {

	}
	

	/**
	 * The kill-and-delete flag is set only around destroyJob and reset afterwards; the project is
	 * then saved, and a failed save shows a message dialog instead of throwing.
	 */
	public void destroyJob(Integer jobNumber) {
		Job jobToKill = (Job) projectList.getActProject().getJobList().getJobByNumber(jobNumber);
		jobToKill.setKillAndDelete(true);
		projectList.getActProject().destroyJob(jobToKill);
		jobToKill.setKillAndDelete(false);
		try {
			projectList.getActProject().save();
		} catch (java.io.IOException ioe) {
			JOptionPane.showMessageDialog(this,
							"Unable to save changes");
		}
	}
	
	/**
	 * Passes the job found by number to the active project's stopJob.
	 */
	public void stopJob(Integer jobNumber) {
		
		projectList.getActProject().stopJob(projectList.getActProject().getJobList().getJobByNumber(jobNumber));
				
	}

	/**
	 * Clears the status area, then fills it for the given job. The checker is created, or pointed
	 * at this job if it watches another one or none. An unknown job number leaves the area empty.
	 */
	public void showStatus(Integer jobNumber) {
		taStatus.setText("");
		plotPanel.clear();
		
		final Job statusJob = (Job) projectList.getActProject().getJobList().getJobByNumber(jobNumber);
		
		if (statusJob != null) {
			if (statusChecker == null) {
				statusChecker = new StatusChecker(statusJob, this);
			} else if (statusChecker.getJob() == null) { 
				statusChecker.setJob(statusJob);
			} else if (!statusChecker.getJob().equals(statusJob)) {
				statusChecker.setJob(statusJob);
			}
			
			// A MultipleJob shows status and plot only while its stop time is 0 and it has a
			// running child. The plot shows that child with 1 and the gradient when the child's
			// type isGeo, otherwise with 0 and null.
			if (statusJob instanceof MultipleJob ) {
				if (statusJob.getStopTime() == 0 &&  ((MultipleJob)statusJob).getRunningJob() != null) {
				taStatus.setText(statusChecker.showStatus());
				if (((MultipleJob)statusJob).getRunningJob() != null && ((MultipleJob)statusJob).getRunningJob().getJobType().isGeo()) {
					plotPanel.setJob(((MultipleJob)statusJob).getRunningJob(), 1, statusChecker.getGradient());
				} else 
					plotPanel.setJob(((MultipleJob)statusJob).getRunningJob(), 0, null);
				}
			} else {
				// Text appears when the job has a process, or when its stop time is 0 and one of
				// its timer threads exists. The plot is always set: 2 with the Woelfling energy, 1
				// with the gradient for an isGeo type, else 0.
				if (statusJob.getProcess() != null) {
					taStatus.setText(statusChecker.showStatus());
				} else if (statusJob.getStopTime() == 0 && (statusJob.getTimerthread() != null || statusJob.getTimerthread1() != null)) {
					taStatus.setText(statusChecker.showStatus());
				}
				if (statusJob.getJobType().getMethod() == JobType.WOELFLING) {
					plotPanel.setJob(statusJob, 2, statusChecker.getWoelflingEnergy());
				}
				else if (statusJob.getJobType().isGeo()) {
				plotPanel.setJob(statusJob, 1, statusChecker.getGradient());
			} else {
				plotPanel.setJob(statusJob, 0, null);
			}
		}

		 // With more than 50 characters the caret goes 20 before the end, e.g. 120 characters give
		 // position 100; shorter text puts it at the end.
		 if (taStatus.getText().length() > 50)
		 taStatus.setCaretPosition(taStatus.getText().length() - 20);
		 else 
		 taStatus.setCaretPosition(taStatus.getText().length());
		 pStatus.setVisible(true);
		} else {
			taStatus.setText("");
			plotPanel.clear();
		}
		 revalidate();
		 revalidate();
		 repaint();
	}

	
}
