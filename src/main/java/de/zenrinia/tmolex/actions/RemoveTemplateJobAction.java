/*
 * Removes the current template from the template list, refreshes the template table, and selects
 * the last job-template column in the owning TemplateDialog. The template to remove must be set
 * through setActTemplate beforehand, and the parent dialog must be a TemplateDialog.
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
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class RemoveTemplateJobAction extends AbstractAction {
	protected static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

	private Template actTemplate;
	private TemplateList templateList;
	private JDialog parentDialog;
        private JTable templateTable;

	/**
	 * Erzeugt eine neue RemoveTemplateJobAction
	 * @param parentDialog
	 * @param templateList
	 * @param templateTable
	 */
	public RemoveTemplateJobAction(final JDialog parentDialog, final TemplateList templateList, final JTable templateTable) {
		putValue(Action.NAME, resBTmoleX.getString("MI_REMOVE"));
		putValue(Action.LARGE_ICON_KEY, Resources.ICON_DELETE_CROSS_24);
		putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("BTN_REMOVE_JOB"));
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

	public void actionPerformed(final ActionEvent evt) {
		// Only runs with more than one job template, so the last remaining one can never be
		// removed; with 0 or 1, nothing happens.
		if (templateList.getCountJobTemplates() > 1)
		{
                    // Structure change is fired after removal, since each template occupies a
                    // table column.
                    templateList.removeTemplate(actTemplate);
                    ((AbstractTableModel) templateTable.getModel()).fireTableStructureChanged();
                    templateTable.revalidate();
                    templateTable.repaint();
                    ((TemplateDialog) parentDialog).actionTemplateJobSelection(templateList.getCountJobTemplates(), TemplateSettingsPanel.TAB_JOB_TYPE, "showAndEdit");
                    // The count is read after removal, so going from 3 templates to 2 makes both
                    // the dialog call and the selection use 2. The selection is added to any
                    // existing column selection.
                    templateTable.addColumnSelectionInterval(templateList.getCountJobTemplates(), templateList.getCountJobTemplates());
		}
	}

	public void setActTemplateList(final TemplateList templateList) {
		this.templateList = templateList;
	}

}
