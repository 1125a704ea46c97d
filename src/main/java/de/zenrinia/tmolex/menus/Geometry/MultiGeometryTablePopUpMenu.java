/*
 * Offers delete, show and edit actions for molecules in the geometry table of the active
 * MultipleTemplateJob. Before the menu is shown, show chooses which items are visible based on the
 * selection count and the job status. Clicking an item triggers actionPerformed, which branches on
 * one or several selected rows. It deletes through the job, or delegates show and edit to the
 * owning MultiGeometryTable.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class MultiGeometryTablePopUpMenu extends JPopupMenu implements ActionListener {

	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	private JMenuItem deleteMolecule;
	private JMenuItem showMolecule;
	private JMenuItem editMolecule;
	private JTable tableMolecules;
	private MultiGeometryTable parent;
	private ProjectList projectList;
	/**
	 * Set by the table's mouse listener before show, and read by actionPerformed to find the
	 * clicked row.
	 */
	private Point point;
	
	private static final long serialVersionUID = 1126L;
	
	public MultiGeometryTablePopUpMenu(MultiGeometryTable parent, JTable table, ProjectList projectList) {
		super();
		deleteMolecule = new JMenuItem(resBCbasics.getString("MI_DELETE"));
		showMolecule = new JMenuItem(resBCbasics.getString("MI_SHOW_MOLECULE"));
		editMolecule = new JMenuItem(resBCbasics.getString("MI_EDIT_MOLECULE"));
		this.parent = parent;
		tableMolecules = table;
		this.projectList = projectList;
		deleteMolecule.addActionListener(this);
		showMolecule.addActionListener(this);
		editMolecule.addActionListener(this);
		
		add(deleteMolecule);
		add(showMolecule);
		add(editMolecule);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (tableMolecules.getSelectedRowCount() == 1) {
			// The row under the stored click point takes priority; if the point lies outside all
			// rows (-1), the current selection is used instead.
			int selected = (tableMolecules.rowAtPoint(point));
			if (selected < 0) {
				selected = tableMolecules.getSelectedRow();
			}
			int index = 0;
			if (selected >= 0) {
				tableMolecules.setRowSelectionInterval(selected, selected);
				// The value in column 0 of that view row is used as the job number for deletion,
				// not a row position.
				index = (Integer)tableMolecules.getValueAt(selected, 0);
			}
			
			Job actJob = projectList.getActJob();
			if (e.getSource() == deleteMolecule) {
				((MultipleTemplateJob)projectList.getActJob()).deleteMolecule((Job)((MultipleTemplateJob)projectList.getActJob()).getJobList().getJobByNumber(index));
				// After deleting, the job that was active before is selected again by its ID.
				projectList.getActProject().getJobList().setActJob(Integer.valueOf(actJob.getJobID()));
			}
			else if (e.getSource() == showMolecule) {
				int[] rows = getSelectedModelRows();
				this.parent.showMolecules(rows);
			}
			else if (e.getSource() == editMolecule) {
				// Edit uses the selected row converted to a model index rather than the column 0
				// value.
				this.parent.editMolecule(tableMolecules.convertRowIndexToModel(tableMolecules.getSelectedRow()), false);
			}
		}
		else if (tableMolecules.getSelectedRowCount() > 1) {
			if (e.getSource() == deleteMolecule) {
				int[] selectedRows = getSelectedModelRows();
				// Sorting ascending and walking from the end deletes the highest model index
				// first. For example, rows {5,2,7} become {2,5,7} and are deleted in the order 7,
				// 5, 2, so lower positions are not shifted by earlier deletions. Edit has no
				// branch for several rows.
				Arrays.sort(selectedRows);
				int start = selectedRows.length - 1;
				Job actJob = projectList.getActJob();
				for (int i = start; i >= 0; i--) {
					((MultipleTemplateJob)projectList.getActJob()).deleteMolecule(((MultipleTemplateJob)projectList.getActJob()).getJobList().getJob(selectedRows[i]));
					projectList.getActProject().getJobList().setActJob(Integer.valueOf(actJob.getJobID()));
				}
			}
			else if (e.getSource() == showMolecule) {
				int[] rows = getSelectedModelRows();
				this.parent.showMolecules(rows);
			}
		}
		
	}
	
	/**
	 * Converts the selected view rows to model rows in place, because the sorter may order the
	 * view differently.
	 */
	private int[] getSelectedModelRows() {
		int[] rows = tableMolecules.getSelectedRows();
		for (int i = 0; i < rows.length; i++) rows[i] = tableMolecules.convertRowIndexToModel(rows[i]);
		return rows;
	}
	
	public void setPoint(Point point) {
		this.point = point;
	}
	
	/**
	 * One selected row shows all items, but for RUN, CONVERGED or NOTCONVERGED it hides edit and
	 * delete. With zero or several rows, edit is hidden, show stays visible, and delete follows
	 * the same status rule.
	 */
	@Override
	public void show(Component invoker, int x, int y) {
		if (tableMolecules.getSelectedRowCount() == 1) {
			showMolecule.setVisible(true);
			// For RUN, NOTCONVERGED and CONVERGED the job is shown read-only: edit and delete are
			// hidden, and show stays available.
			if (projectList.getActJob().getStatus() == LocalRunnable.RUN || projectList.getActJob().getStatus() == LocalRunnable.CONVERGED || projectList.getActJob().getStatus() == LocalRunnable.NOTCONVERGED) {
				editMolecule.setVisible(false);
				deleteMolecule.setVisible(false);
			}
			else {
				deleteMolecule.setVisible(true);
				editMolecule.setVisible(true);
			}
		}
		else {
			if (projectList.getActJob().getStatus() == LocalRunnable.RUN || projectList.getActJob().getStatus() == LocalRunnable.CONVERGED || projectList.getActJob().getStatus() == LocalRunnable.NOTCONVERGED) {
				deleteMolecule.setVisible(false);
			}
			else {
				deleteMolecule.setVisible(true);
			}
			showMolecule.setVisible(true);
			editMolecule.setVisible(false);
		}
		super.show(invoker, x, y);
	}
}
