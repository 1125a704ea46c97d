/*
 * Action that closes the job selected in the active project. When showProjectList is set, it then
 * fires a PROJECT_ACTIVATED event for the project that is active afterwards. Its label names the
 * active job's working directory when there is one.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.JobListe;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

public class CloseCurrentJobAction extends BasicAction {

    private ProjectList projectlistImpl;
    private final boolean showProjectList;

    public CloseCurrentJobAction(ProjectList projectList, boolean showProjectList) {
        super(projectList);
        this.showProjectList = showProjectList;
        projectlistImpl = projectList;
        setText();
        putValue(SHORT_DESCRIPTION, resBTmoleX.getString("TT_CLOSE_JOB"));
    }

    /**
     * Final because the constructor calls it; it can also be called later to refresh the label.
     * Example: a working directory named opt1 gives the MI_CLOSE text followed by " opt1".
     */
    public final void setText() {
        if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null) {
            putValue(NAME, resBTmoleX.getString("MI_CLOSE") + " " + projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
        } else {
            putValue(NAME, resBTmoleX.getString("MI_CLOSE_JOB"));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ((JobListe) projectList.getActProject().getJobList()).setActJobToSelectedJob();
        projectList.getActProject().closeJob();
        if(showProjectList){
            projectlistImpl.fireProjectEvent(projectlistImpl.getActProject(), this, CbProjectEvent.PROJECT_ACTIVATED);
        }
    }
}
