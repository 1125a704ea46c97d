/*
 * Action that adds a job to the active project in one of two modes fixed at construction. With
 * fromOld false it creates a fresh Job and gets a label, icons, a tooltip and the Ctrl+N shortcut.
 * With fromOld true it asks the project to build a new job from the active one and sets only a
 * label. Both modes need a project directory; without one, the user is told to create a project
 * first.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class NewJobAction extends BasicAction {

    private ProjectList projectListImpl;
    private final boolean fromOld;

    public NewJobAction(ProjectList projectList, boolean fromOld) {
        super(projectList);
        this.fromOld = fromOld;
        projectListImpl = projectList;
        if (!fromOld) {
            putValue(NAME, resBTmoleX.getString("MI_NEW_JOB"));
        } else {
            putValue(NAME, resBTmoleX.getString("BTN_START_NEW_JOB_WITH_CURRENT_DATA"));
        }
        if (!fromOld) {
            putValue(SMALL_ICON, Resources.ICON_JOB_NEW_16);
            putValue(LARGE_ICON_KEY, Resources.ICON_JOB_NEW_24);
            putValue(SHORT_DESCRIPTION, resBTmoleX.getString("TT_NEW_JOB"));
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!fromOld && projectList.getActProject().getProjectDirectory() != null) {
            CbJob job = new Job(true, true);
            job = projectList.getActProject().addJob(job);
        } else if (fromOld && projectList.getActProject().getProjectDirectory() != null) {
            // The active job is cast to Job, so an active job of another CbJob subtype would throw
            // ClassCastException here.
            projectListImpl.getActProject().createNewJobFromOld((Job) projectList.getActJob());
        } else {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_CREATE_PROJECT_FIRST"));
        }
    }
}
