/*
 * Builds a scrollable project tree whose cells are drawn by a results renderer and edited by a
 * results editor, both tied to a JobComparisonPanel, so edits in the tree are reported to that
 * panel. Changes to the ProjectList reach the tree model, and the model's events reach the tree;
 * the comparison panel also forwards tree-model events to the tree. The panel's size is fixed at
 * 150 by 400 pixels.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.project.CbProjectTree;
import de.zenrinia.tmolex.menus.results.diffJobs.JobComparisonPanel;
import de.zenrinia.tmolex.panels.projects.ProjectTreeModel;
import de.zenrinia.tmolex.panels.projects.ProjectTreeSelectionListener;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeSelectionModel;

/**
 * The panel to show projects, jobs and results and allow selecting jobs to combine.
 */
public class CombineResultsTreePanel extends CbPanel {

	// panel elements
	private CbProjectTree projectTree;

	private ProjectTreeModel projectTreeModel;

	private JScrollPane spProjectTree;

	private ProjectList projectList;

	/**
	 * Instantiates a new combine results tree panel.
	 * 
	 * @param projectList
	 *            the project list
	 * @param jobComparisonPanel
	 *            the job comparison panel
	 */
	public CombineResultsTreePanel(final ProjectList projectList, final JobComparisonPanel jobComparisonPanel) {
		// Must be assigned before init(), because init passes it to the tree model, the tree and
		// the selection listener.
		this.projectList = projectList;
		init(jobComparisonPanel);

		// Minimum, maximum and preferred sizes are all equal, so a layout that honours them keeps
		// the panel at exactly 150x400.
		setMinimumSize(new Dimension(150, 400));
		setMaximumSize(new Dimension(150, 400));
		setPreferredSize(new Dimension(150, 400));
	}

	/**
	 * Initialize the panel
	 * 
	 * @param jobComparisonPanel
	 *            the job comparison panel
	 */
	private void init(final JobComparisonPanel jobComparisonPanel) {
		spProjectTree = new JScrollPane();

		projectTreeModel = new ProjectTreeModel(projectList);
		projectTree = new CbProjectTree(projectTreeModel, projectList);
		// A JTree shows cell tooltips only after it is registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(projectTree);

		// The same renderer instance is handed to the editor below, so a cell being edited is
		// drawn with the same setup as the rendered cells.
		ResultsTreeCellRenderer resultsTreeCellRenderer = new ResultsTreeCellRenderer(jobComparisonPanel);

		projectTree.setCellRenderer(resultsTreeCellRenderer);

		projectTree.addTreeSelectionListener(new ProjectTreeSelectionListener(projectList));

		ResultsCheckBoxTreeCellEditor resultsTreeCellEditor = new ResultsCheckBoxTreeCellEditor(projectTree,
				resultsTreeCellRenderer);
		// Editor changes go to the comparison panel, which in turn sends tree-model events back to
		// the tree.
		resultsTreeCellEditor.addPanelChangeListener(jobComparisonPanel);
		jobComparisonPanel.addTreeModelListener(projectTree);

		projectTree.setCellEditor(resultsTreeCellEditor);
		// Without this the cell editor set above is never invoked.
		projectTree.setEditable(true);

		// Lets the user select several nodes that need not be adjacent.
		projectTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		// Project list changes update the model, which then notifies the tree registered on the
		// next line.
		projectList.addProjectListener(projectTreeModel);
		projectTreeModel.addTreeModelListener(projectTree);

		spProjectTree.setViewportView(projectTree);

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// A single grid cell with full weights and BOTH fill lets the scroll pane take all of the
		// panel's space.
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(spProjectTree, gbc);
	}

}
