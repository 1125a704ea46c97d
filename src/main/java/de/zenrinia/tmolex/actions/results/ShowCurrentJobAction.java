/*
 * Menu action that makes the job selected in the active project's job list the active one. setText
 * puts the selected job's working directory name into the label, and falls back to a plain label
 * when nothing is selected.
 */
package de.zenrinia.tmolex.actions.results;

import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.JobListe;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ShowCurrentJobAction extends BasicAction {

	public ShowCurrentJobAction(ProjectList projectList) {
		super(projectList);
		putValue(Action.NAME, resBTmoleX.getString("MI_SHOW_THIS_JOB"));
		putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_CLOSE_ALL_PROJECTS"));
	}
	
	public void setText(){
		if (((JobListe) projectList.getActProject().getJobList()). getSelectedJob()!= null)
			putValue(Action.NAME, 
				resBTmoleX.getString("MI_SHOW_JOB")
				+ " "
				+ ((JobListe) projectList.getActProject().getJobList()).getSelectedJob().getWorkingDirectory().getName());
		else
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW_THIS_JOB"));
	}

	/**
	 * Both methods cast the active project's job list to JobListe, the type that offers the
	 * selection calls used here.
	 */
	public void actionPerformed(ActionEvent e) {
		((JobListe) projectList.getActProject().getJobList()).setActJobToSelectedJob();
	}

}
