/*
 * Swing action that opens the input-file editor for the active job, but first warns when that job
 * looks like it is still running. A job counts as running when it has a nonzero start time and a
 * zero stop time, is not an ExternalJob reporting a network error, and reports no run error. Only
 * in that case is an OK/Cancel confirmation shown before EditInput opens.
 */
package de.zenrinia.tmolex.actions.edit;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.dialogs.EditInput;
import de.zenrinia.tmolex.projects.ExternalJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class EditControlAction extends BasicAction {

    /**
     * Holds the constructor argument with its ProjectList type so it can be handed to EditInput.
     */
    private ProjectList projectListImpl;

    public EditControlAction(ProjectList projectList) {
        super(projectList);
        putValue(NAME, resBTmoleX.getString("MI_EDIT_CONTROL_FILE"));
        putValue(SHORT_DESCRIPTION, resBTmoleX.getString("TT_EDIT_CONTROL_FILE"));
        putValue(SMALL_ICON, Resources.ICON_JOB_EDIT_16);
        putValue(LARGE_ICON_KEY, Resources.ICON_JOB_EDIT_24);
        projectListImpl = projectList;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean ok = true;
        if (projectList.getActJob().getStartTime() != 0 && projectList.getActJob().getStopTime() == 0
                && !(projectList.getActJob() instanceof ExternalJob && ((ExternalJob) projectList.getActJob()).isNetworkError()) && projectList.getActJob().isRunError() == false) {
            int ret = JOptionPane.showConfirmDialog(ErrorInformationFrame.getMainAppWindow(),
                    resBTmoleX.getString("MESS_JOB_IS_RUNNING_MODIFYING_CONTROL_FILE_CAUSE_ERRORS"),
                    resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION);

            // Only an explicit Cancel keeps the editor closed. Any other return value, including
            // closing the dialog, leaves ok true.
            if (ret == JOptionPane.CANCEL_OPTION) {
                ok = false;
            }
        }
        if (ok) {
            // The true flag selects the control-file variant; EditOutputAction opens the same
            // dialog with false.
            EditInput Ed = new EditInput(projectListImpl, true);
            Ed.setVisible(true);
        }
    }
}
