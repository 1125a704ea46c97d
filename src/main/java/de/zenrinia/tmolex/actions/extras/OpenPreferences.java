/*
 * Menu action that opens the preferences dialog on a chosen card (general, favorites or jobs). The
 * parent component and the dialog are static, so all instances share the first parent ever passed
 * and a single dialog. The first invocation builds that dialog; later invocations reuse it by
 * switching the card, calling setAll and showing it again. Before opening, a user preferences file
 * is written if none exists yet.
 */
package de.zenrinia.tmolex.actions.extras;

import de.zenrinia.cosmobasics.dialogs.CbPreferencesDialog;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class OpenPreferences extends BasicAction {

    /**
     * Set only by the first instance constructed; parentComponent arguments passed to later
     * constructors are ignored.
     */
    private static JComponent component;
    private String selection;
    private static TxPreferencesDialog pdlog;

    public OpenPreferences(ProjectList projectList, String selection, JComponent parentComponent) {
        super(projectList);
        this.selection = selection;
        if (component == null) {
            component = parentComponent;
        }
        if (selection.equals(CbPreferencesDialog.CARD_GENERAL)) {
            putValue(NAME, resBCbasics.getString("MI_GENERAL_SETTINGS"));
            putValue(SHORT_DESCRIPTION, resBCbasics.getString("TT_SET_PATH_FOR_APPLICATIONS_AND_USER_DEFAULTS"));
        } else if (selection.equals(CbPreferencesDialog.CARD_FAVORITES)) {
            putValue(NAME, resBCbasics.getString("MI_CHANGE_FAVORITES"));
            putValue(SHORT_DESCRIPTION, resBCbasics.getString("TT_CHANGE_FAVORITES"));
        } else if (selection.equals(CbPreferencesDialog.CARD_JOBS)) {
            putValue(NAME, resBCbasics.getString("MI_CHANGE_JOBS"));
            putValue(SHORT_DESCRIPTION, resBCbasics.getString("TT_CHANGE_FAVORITES"));
        }
    }

    /**
     * Job-oriented variant: only a favorites selection gets a name and tooltip here, labelled as
     * configuring functionals.
     */
    public OpenPreferences(Job job, ProjectList projectList, String selection, JComponent parentComponent) {
        super(projectList);
        this.selection = selection;
        if (component == null) {
            component = parentComponent;
        }
        if (selection.equals(CbPreferencesDialog.CARD_FAVORITES)) {
            putValue(NAME, resBTmoleX.getString("BTN_CONFIGURE_FUNCTIONALS"));
            putValue(SHORT_DESCRIPTION, resBCbasics.getString("TT_CHANGE_FAVORITES"));
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Settings are written first so that a preferences file exists. Any exception from writing
        // is swallowed, and the dialog still opens.
        if (!TxPreferencesHandler.getInstance().getUserPreferencesFile().exists()) {
            try {
                TxPreferencesHandler.getInstance().writeSettings();
            } catch (Exception e) {
            }
        }
        if (pdlog == null) {
            pdlog = new TxPreferencesDialog((Window) component.getTopLevelAncestor(), selection, (ProjectList) projectList);
        } else {
            // On reuse, showCard and setAll run before setVisible, so the dialog is updated before
            // it appears.
            pdlog.showCard(selection);
            pdlog.setAll();
            pdlog.setVisible(true);
        }
    }
}
