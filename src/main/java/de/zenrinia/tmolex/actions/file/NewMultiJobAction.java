/*
 * Action bound to Ctrl+B that adds a new batch job, a MultipleTemplateJob, to the active project.
 * The job is created only when the project has a directory; otherwise a message asks the user to
 * create a project first. After it is added, the job gets the project's name as its project title.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class NewMultiJobAction extends BasicAction {

    public NewMultiJobAction(ProjectList projectList) {
        super(projectList);
        putValue(NAME, resBTmoleX.getString("MI_NEW_BATCH_JOB"));
        putValue(SMALL_ICON, Resources.ICON_TWO_DOCS_16);
        putValue(LARGE_ICON_KEY, Resources.ICON_TWO_DOCS_24);
        putValue(SHORT_DESCRIPTION, resBTmoleX.getString("MI_NEW_BATCH_JOB"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (projectList.getActProject().getProjectDirectory() != null) {
            CbJob job = new MultipleTemplateJob();
            job = projectList.getActProject().addJob(job);
            // The title is set on the instance that addJob returned, not on the one constructed
            // above.
            job.setProjectTitle(projectList.getActProject().getProjectName());
        } else {
            JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX.getString("MESS_CREATE_PROJECT_FIRST"));
        }
    }
}
