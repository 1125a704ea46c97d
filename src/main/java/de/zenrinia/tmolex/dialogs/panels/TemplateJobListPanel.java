/*
 * Shows the templates of a TemplateList as the columns of a two-row JTable and passes column
 * clicks to a TemplateJobListInterface listener. The inner table model reads the panel's current
 * templateList on every call, so updateTemplates only swaps the list and tells the table to
 * rebuild its columns. The toolbar is empty after construction until setActions fills it.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.projects.TemplateList;
import de.zenrinia.tmolex.projects.TemplateType;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The job list of the template dialog: one column per template, the MOPAC pre-optimization in
 * column 0 and job template n in column n. Clicking a column shows that template; the add, remove
 * and edit actions sit in a toolbar above the table.
 */
public class TemplateJobListPanel extends CbPanel {

	private TemplateList templateList;
	private final TemplateJobListInterface listener;
	private final JTable tableTemplates;
	private final JToolBar toolBar = new JToolBar();

	public TemplateJobListPanel(TemplateList templateList, TemplateJobListInterface listener) {
		super(new BorderLayout());
		this.templateList = templateList;
		this.listener = listener;
		tableTemplates = new JTable(new TemplateTableModel());
		// Selection is by single whole columns and header dragging is off, so a column index on
		// screen always equals the index the listener receives.
		tableTemplates.setRowSelectionAllowed(false);
		tableTemplates.setColumnSelectionAllowed(true);
		tableTemplates.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableTemplates.getTableHeader().setReorderingAllowed(false);
		tableTemplates.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = tableTemplates.columnAtPoint(e.getPoint());
				// column 0 without a MOPAC template is empty
				if (column > 0 || (column == 0 && TemplateJobListPanel.this.templateList.getMopacTemplate() != null)) {
					// columnAtPoint gives -1 outside any column, which the check above rejects. A
					// double click asks for "showAndEdit", a single click for "show", both on the
					// job type tab.
					TemplateJobListPanel.this.listener.actionTemplateJobSelection(column, TemplateSettingsPanel.TAB_JOB_TYPE,
							e.getClickCount() > 1 ? "showAndEdit" : "show");
				}
			}
		});
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(tableTemplates), BorderLayout.CENTER);
	}

	public JTable getTableTemplates() {
		return tableTemplates;
	}

	/**
	 * Puts the edit, remove and add actions into the toolbar.
	 */
	public void setActions(Action edit, Action remove, Action add) {
		// Clearing first keeps repeated calls from stacking duplicate buttons; the buttons then
		// read add, remove, edit from left to right.
		toolBar.removeAll();
		toolBar.add(add);
		toolBar.add(remove);
		toolBar.add(edit);
	}

	public void updateTemplates(TemplateList templateList) {
		// The column count depends on the list, so a structure change is fired rather than a data
		// change.
		this.templateList = templateList;
		((AbstractTableModel) tableTemplates.getModel()).fireTableStructureChanged();
	}

	/**
	 * Selects the column of the template at index i of the template list.
	 */
	public void setSelectedJobIndex(int i) {
		if (i >= 0 && i < tableTemplates.getColumnCount()) {
			tableTemplates.setColumnSelectionInterval(i, i);
		}
	}

	private class TemplateTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return 2;
		}

		@Override
		public int getColumnCount() {
			// One column more than there are job templates: with three job templates the headers
			// read MOPAC, Job 1, Job 2, Job 3.
			return templateList.getCountJobTemplates() + 1;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "MOPAC" : "Job " + column;
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Row 0 shows the template's name and row 1 its toString; a missing MOPAC template
			// shows "-" in both rows.
			TemplateType template = column == 0 ? templateList.getMopacTemplate() : templateList.getJobTemplate(column - 1);
			if (template == null) {
				return "-";
			}
			return row == 0 ? template.getName() : template.toString();
		}
	}
}
