/*
 * Action that closes the active project. Its label carries the project's name when the project has
 * a directory, and a generic text otherwise.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

public class CloseCurrentProjectAction extends BasicAction {

    ProjectList projectlistImpl;

    public CloseCurrentProjectAction(ProjectList projectList) {
        super(projectList);
        setText();
        putValue(SHORT_DESCRIPTION, resBTmoleX.getString("TT_CLOSE_PROJECT"));
        projectlistImpl = projectList;
    }

    /**
     * Final because the constructor calls it; it can be called again to refresh the label when the
     * active project changes.
     */
    public final void setText() {
        if (projectList.getActProject().getProjectDirectory() != null) {
            putValue(NAME, resBTmoleX.getString("MI_CLOSE") + " " + projectList.getActProject().getProjectName());
        } else {
            putValue(NAME, resBTmoleX.getString("MI_CLOSE_PROJECT"));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every exception from closing is caught here, so none reaches the Swing event thread.
        try {
            projectlistImpl.closeProject(projectlistImpl.getActProject(), true, true);
        } catch (Exception ex) {
        }
    }
}
