/*
 * Shows a set of jobs side by side in a table backed by JobResultsTableModel, with every cell
 * drawn by one shared JobRenderer. The job list handed to the constructor is kept and also given
 * to the model. setJobList pushes a list to the model, clears the renderer's stored row height and
 * reattaches the renderer to each column. Panel events add or remove a job from the kept list,
 * refresh the table, and then tell registered tree model listeners that the job's node under its
 * project changed. Below the table sit an optional labelled text output and a continue-job panel,
 * each shown or hidden on demand.
 */
package de.zenrinia.tmolex.menus.results.diffJobs;

import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.results.ContinueJobPanel;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.RowFilter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreePath;

public class JobComparisonPanel extends TmolexPanel implements PanelListener {
	private List<CbJob> jobList;
	private JTable tableJobs;
	private JScrollPane spJobs;
	private JobResultsTableModel tablemodel;
	private TableRowSorter<JobResultsTableModel> sorter;
	private static final long serialVersionUID = 1127L;
	private final boolean DISABLE_EVENTS = false;
	private CbLabel lblAddOutput;
	private JScrollPane spAddOutput;
	private JTextArea taAddOutput;
	/**
	 * A single renderer serves every cell, so the image-row height it tracks carries over from
	 * cell to cell until it is reset.
	 */
	final JobRenderer jobRenderer = new JobRenderer();
	/**
	 * Receivers of fireTreeNodesChanged; addTreeModelListener keeps entries non-null and free of
	 * duplicates.
	 */
	private final ArrayList<TreeModelListener> CbProjectListener = new ArrayList<TreeModelListener>();
	protected Object source;
	private ContinueJobPanel pContinueJob;
	

	/**
	 * The given list object itself is kept, so the adds and removes made in panelChanged act on
	 * the caller's list.
	 */
	public JobComparisonPanel(ProjectList projectList, List<CbJob> jobList) {
		super(projectList);
		this.jobList = jobList;
		setName(GuiParameter.TAB_JOB_COMPARISON);
		init();
	}
	
	private void init() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		spJobs = new JScrollPane();
		// set up model and table and sorter
		tablemodel = new JobResultsTableModel(jobList);
		// Overriding getCellRenderer makes every cell use jobRenderer whatever the column's class.
		tableJobs = new JTable(tablemodel) {
			public TableCellRenderer getCellRenderer(int row, int column) {
				return jobRenderer;
			}
		};
		tablemodel.addTableModelListener(tableJobs);
		tableJobs.setRowSelectionAllowed(true);
		TableRowSorter<JobResultsTableModel> sorter = new TableRowSorter<JobResultsTableModel>(tablemodel);
		RowFilter hidefilter = getRowFilter();
		sorter.setRowFilter(hidefilter);
		tableJobs.setRowSorter(null);
		// assemble everything
		spJobs.setViewportView(tableJobs);
		// Rows from top to bottom are the table (row 0, which takes all spare height), the label
		// (row 1), the output text (row 2) and the continue panel (row 3); gridy places them even
		// though they are added out of order.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(spJobs, gbc);
		gbc.gridy = 2;
		gbc.weighty = 0;
		// The output area and its label start hidden until setAdditionalOutput is given non-null
		// text.
		taAddOutput = new JTextArea();
		spAddOutput = new JScrollPane(taAddOutput);
		spAddOutput.setVisible(false);
		add(spAddOutput, gbc);
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		lblAddOutput = new CbLabel();
		lblAddOutput.setVisible(false);
		add(lblAddOutput, gbc);
		gbc.gridy = 3;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		pContinueJob = new ContinueJobPanel(projectList, false);
		pContinueJob.setVisible(false);
		add(pContinueJob, gbc);
	}
	
	public JTable getJobTable() {
		return this.tableJobs;
	}
	
	/**
	 * Assumes the active project and its active job exist. The continue panel appears when the job
	 * has a nonzero start time and is STOPPED, or when it is NOTCONVERGED; a STOPPED job with
	 * start time 0 keeps it hidden.
	 */
	@Override
	public void draw() {
		// show the continue button only for jobs in a state that can be continued
		if(projectList.getActProject().getJobList().getActJob().getStartTime() != 0 
				&& projectList.getActProject().getJobList().getActJob().getStatus() == LocalRunnable.STOPPED) {
			pContinueJob.setVisible(true);
		} else if(projectList.getActProject().getJobList().getActJob().getStatus() == LocalRunnable.NOTCONVERGED) {
			pContinueJob.setVisible(true);
		} else {
			pContinueJob.setVisible(false);
		}
		((TmolexPanel) pContinueJob).draw();
		tableJobs.revalidate();
		tableJobs.repaint();
	}
	
	public void valueChanged(ListSelectionEvent e) {
	}
	
	public void stateChanged(ChangeEvent e) {
	}
	
	/**
	 * The model takes the new list, the renderer's stored height is reset so row 7 is resized from
	 * scratch, and jobRenderer is set on each column of the column model.
	 */
	public void setJobList(List<CbJob> jobList) {
		this.jobList = jobList;
		tablemodel.setJobList(jobList);
		jobRenderer.resetMinSizeprints();
		TableColumn[] columns = new TableColumn[tablemodel.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = tableJobs.getColumnModel().getColumn(i);
			columns[i].setCellRenderer(jobRenderer);
		}
		this.revalidate();
		this.repaint();
	}

	public List<CbJob> getjobList() {
		return jobList;
	}
	
	/**
	 * Membership follows the list's equals-based contains.
	 */
	public boolean containsJob(Job job) {
		return jobList.contains(job);
	}
	
	/**
	 * Null text clears and hides both the label and the area, while any non-null text, even empty,
	 * shows them; moving the caret to the end scrolls to the last lines.
	 */
	public void setAdditionalOutput(String label, String text) {
		if(text != null) {
			taAddOutput.setText(text);
			spAddOutput.setVisible(true);
			taAddOutput.setCaretPosition(taAddOutput.getText().length());
			lblAddOutput.setText(label);
			lblAddOutput.setVisible(true);
		} else {
			taAddOutput.setText("");
			spAddOutput.setVisible(false);
			lblAddOutput.setText("");
			lblAddOutput.setVisible(false);
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * On an add event the job is appended only if absent, so it is never listed twice, and
	 * setJobList refreshes the table either way; removal works the same.
	 */
	@Override
	public void panelChanged(PanelEvent pe) {
		if (!DISABLE_EVENTS) {
			// 20: job shown in comparison, 21: job removed
			if (pe.getEventType() == PanelEvent.DISPLAY_RESULTS_ADD) {
				if (!(jobList.contains(pe.getSource()))) {
					if (((Job) pe.getSource()).getControlData() != null
							&& ((Job) pe.getSource()).getControlData().getMolecule() != null
							|| projectList.getProject(((Job) pe.getSource()).getProjectTitle()) == null)
						;
					else
						projectList.getProject(((Job) pe.getSource()).getProjectTitle()).getJobList();
					jobList.add(((Job) pe.getSource()));
				}
				setJobList(jobList);
			} else if (pe.getEventType() == PanelEvent.DISPLAY_RESULTS_REMOVE) {
				if (jobList.contains(pe.getSource()))
					jobList.remove(((Job) pe.getSource()));
				setJobList(jobList);
			}
			// Runs for every event type and casts the source to Job. It notifies only for jobs
			// with no parent job whose project title resolves; the event path is projectList then
			// the project, with the job's index in that project's job list.
			if(((Job) pe.getSource()).getParentJob()==null
					&& projectList.getProject(((Job) pe.getSource()).getProjectTitle()) != null){
			int[] indices = new int[] { projectList.getProject(((Job) pe.getSource()).getProjectTitle()).getJobList()
					.getIndexOf(((Job) pe.getSource())) };
			fireTreeNodesChanged(new TreeModelEvent(pe.getSource(), new TreePath(new Object[] { projectList,
					projectList.getProject(((Job) pe.getSource()).getProjectTitle()) }), indices,
					new Object[] { ((Job) pe.getSource()) }));
			}
		}
	}
	
	public void addTreeModelListener(TreeModelListener listener) {
		if (listener != null && !CbProjectListener.contains(listener)) {
			CbProjectListener.add(listener);
		}
	}
	
	public void removeTreeModelListener(TreeModelListener listener) {
		if (listener != null)
			CbProjectListener.remove(listener);
	}
	
	/**
	 * Listeners are called in the order they were registered.
	 */
	public void fireTreeNodesChanged(TreeModelEvent evt) {
		for (TreeModelListener l : CbProjectListener)
			l.treeNodesChanged(evt);
	}

	/**
	 * Both branches reset the stored height so the image row is measured again under the new
	 * setting.
	 */
	public void set2DStructuresVisible(boolean visible) {
		if(visible) {
			jobRenderer.resetMinSizeprints();
			tablemodel.setDraw2DStructures(true);
		} else {
			jobRenderer.resetMinSizeprints();
			tablemodel.setDraw2DStructures(false);
		}
	}

	  /**
	   * The filter accepts every row.
	   */
	  private RowFilter getRowFilter() { 
			RowFilter<JobResultsTableModel, Integer> filter = new RowFilter<JobResultsTableModel, Integer>() {
			@Override 
			public boolean include(Entry<? extends JobResultsTableModel, ? extends Integer> entry) {
			entry.getIdentifier().intValue(); 
			return true; } }; return filter; 
			}
	 
}
