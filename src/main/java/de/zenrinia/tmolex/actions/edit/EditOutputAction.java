/*
 * Menu action that opens the same EditInput dialog as EditControlAction, but with the false flag
 * and without a running-job check, confirmation, icon or tooltip.
 */
package de.zenrinia.tmolex.actions.edit;

import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.dialogs.EditInput;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

public class EditOutputAction extends BasicAction {

    private final ProjectList projectListImpl;

    public EditOutputAction(ProjectList projectList) {
        super(projectList);
        putValue(NAME, resBTmoleX.getString("MI_EDIT_OUTPUT_FILE"));
        projectListImpl = projectList;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        EditInput Ed = new EditInput(projectListImpl, false);
        Ed.setVisible(true);
    }
}
