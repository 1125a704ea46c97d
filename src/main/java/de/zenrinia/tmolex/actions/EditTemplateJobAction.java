/*
 * Lets the user rename the current template through an input dialog, then refreshes the template
 * table and reselects the template's column in the owning TemplateDialog. actTemplate must be set
 * through setActTemplate before the action does anything, and the parent dialog must be a
 * TemplateDialog.
 */
package de.zenrinia.tmolex.actions;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.dialogs.TemplateDialog;
import de.zenrinia.tmolex.dialogs.panels.TemplateSettingsPanel;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateList;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class EditTemplateJobAction extends AbstractAction {

	private JDialog parentDialog;
	protected static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	
	private Template actTemplate;
	private TemplateList templateList;
	private JTable templateTable;
        

	/**
	 * Erzeugt eine neue EditTemplateJobAction
	 * @param parentDialog
	 * @param templateList
	 * @param templateTable
	 */
	public EditTemplateJobAction(final JDialog parentDialog, final TemplateList templateList, final JTable templateTable) {
		putValue(Action.NAME, resBTmoleX.getString("MI_EDIT_TEMPLATE_NAME"));
		putValue(Action.LARGE_ICON_KEY, Resources.ICON_JOB_EDIT_24);
		putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("BTN_EDIT_TEMPLATE_NAME"));
                this.templateList = templateList;
                this.parentDialog = parentDialog;
		this.templateTable = templateTable;
	}

	public Template getActTemplate() {
		return actTemplate;
	}

	public void setActTemplate(final Template actTemplate) {
		this.actTemplate = actTemplate;
	}

	public void actionPerformed(final ActionEvent e) {
		// With no current template, the action does nothing.
		if (actTemplate != null) {
			// Column index is the job template index plus 1, since column 0 holds the Mopac
			// template. A template not among the job templates gives 0.
			int jobPos = 0;
			for (int i = 0; i < templateList.getCountJobTemplates(); i++) {
				// Matches by identity, not equals, so only the very template object in the list
				// counts. For example, a match at job index 1 gives column 2.
				if (templateList.getJobTemplate(i) == actTemplate) {
					jobPos = i + 1;
				}
			}
			final int pos = jobPos;
			// The input field starts with the template's current name.
			String retValue = JOptionPane.showInputDialog(parentDialog, resBTmoleX.getString("MESS_PLEASE_ENTER_A_NAME_FOR_YOUR_TEMPLATE_JOB"), actTemplate.getName());
			// Cancel returns null and leaves the name unchanged; an empty string is accepted as a
			// name.
			if (retValue != null){
				actTemplate.setName(retValue);
                                ((AbstractTableModel) templateTable.getModel()).fireTableDataChanged();
                                // Only data changes here, since renaming leaves the number of
                                // columns unchanged; the dialog and the table selection then both
                                // use the computed column.
                                templateTable.revalidate();
                                templateTable.repaint();
                                ((TemplateDialog) parentDialog).actionTemplateJobSelection(pos, TemplateSettingsPanel.TAB_JOB_TYPE, "showAndEdit");
                                // addColumnSelectionInterval extends any existing column selection
                                // rather than replacing it.
                                templateTable.addColumnSelectionInterval(pos, pos);
			}
		}
	}

	public void setActTemplateList(final TemplateList templateList) {
		this.templateList = templateList;
	}
}
