/*
 * Shows job templates side by side in a table inside a scroll pane, with one row per setting and
 * one column per template after a label column. The cells come from a TemplateTableModel built
 * here. setTemplateList must be called to show a list, because it also installs the renderers and
 * column widths. setAddAction can add a button to the right of the table.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.actions.AddTemplateJobAction;
import de.zenrinia.tmolex.projects.TemplateList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TemplateTable extends CbPanel {
	private final JTable tableTemplates;
	private final JScrollPane spElements;

	private final TemplateTableModel tablemodel;

	private TemplateList templateList;

	public TemplateTable(final TemplateList templateList) {
		this.templateList = templateList;
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		this.tablemodel = new TemplateTableModel(templateList);
		this.tableTemplates = new JTable(tablemodel);
		// With column selection on and row selection off, a click selects a whole template column
		// rather than a row of settings.
		this.tableTemplates.setColumnSelectionAllowed(true);
		this.tableTemplates.setRowSelectionAllowed(false);
		this.spElements = new JScrollPane(this.tableTemplates);
		this.tablemodel.addTableModelListener(this.tableTemplates);
		// BOTH fill with nonzero weights lets the scroll pane take all the space the panel is
		// given.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.5;
		gbc.weighty = 0.5;
		add(this.spElements, gbc);
	}

	public TemplateList getTemplateList() {
		return templateList;
	}

	public void setTemplateList(TemplateList templateList) {
		this.templateList = templateList;
		// The model fires a structure change here, and a JTable that builds its columns from the
		// model recreates them, dropping any renderer or width set before. So the loop below has
		// to run after this call, for every new list.
		tablemodel.setTemplatelist(templateList);
		TableColumn[] columns = new TableColumn[tablemodel.getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = tableTemplates.getColumnModel().getColumn(i);
			columns[i].setCellRenderer(new TemplateTableRenderer());
			// Only the label column is sized: it starts at 200 pixels and cannot grow past 300,
			// while the job columns share the rest.
			if (i == 0) {
				columns[i].setPreferredWidth(200);
				columns[i].setMaxWidth(300);
			}
		}
	}

	public void setAddAction(AddTemplateJobAction addTemplateJobAction) {
		// With the default relative gridx, the button lands to the right of the scroll pane in the
		// same row. Zero weightx keeps it at its own width, while VERTICAL fill stretches it to
		// the row height.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0;
		gbc.weighty = 1;
		CbButton button = new CbButton(addTemplateJobAction);
		// Clears the text the button takes from the action, so only the action's icon, if it has
		// one, is shown.
		button.setText(null);
		add(button, gbc);

	}

	public JTable getTableTemplates() {
		return tableTemplates;
	}
}
