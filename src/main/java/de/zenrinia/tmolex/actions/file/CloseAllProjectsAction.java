/*
 * Menu action that closes every open project after a yes/no confirmation. Projects are closed from
 * the last index down, so when closing removes a project, the lower indexes still to be visited
 * stay valid. When the list becomes empty and the action belongs to the main file menu, that menu
 * fires a DISPLAY_NEW_DIALOG panel event.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.TmoleXMainFileMenu;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class CloseAllProjectsAction extends BasicAction {

    private Object parent;
    private ProjectList projectListImpl;

    public CloseAllProjectsAction(ProjectList projectList, Object parent) {
        super(projectList);
        this.parent = parent;
        putValue(NAME, resBTmoleX.getString("MI_CLOSE_ALL_PROJECTS"));
        putValue(SHORT_DESCRIPTION, resBTmoleX.getString("TT_CLOSE_ALL_PROJECTS"));
        projectListImpl = projectList;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (projectList.getSize() > 0) {
            if (JOptionPane.showConfirmDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_SURE_TO_CLOSE_ALL_PROJECTS"),
                    resBTmoleX.getString("DT_CLOSE_ALL_PROJECTS"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                int size = projectList.getSize();
                // With three projects, i takes the values 2, 1 and 0; size is read once, before
                // the loop.
                for (int i = size - 1; i >= 0; i--) {
                    projectListImpl.closeProject(projectListImpl.getProject(i), true, false);
                    // The check runs inside the loop, so the event fires at whichever close leaves
                    // the list empty.
                    if (projectList.getSize() == 0 && parent instanceof TmoleXMainFileMenu) {
                        ((TmoleXMainFileMenu) parent).firePanelChanged(this, PanelEvent.DISPLAY_NEW_DIALOG);
                    }
                }
            }
        }
    }
}
