/*
 * Menu action that opens a results dialog for the currently active job alone, wrapped in a
 * one-element list.
 */
package de.zenrinia.tmolex.actions.results;

import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.dialogs.ResultsDialog;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class CombineResultsAction extends BasicAction {

	private ProjectList projectListImpl;
	
	public CombineResultsAction(ProjectList projectList) {
		super(projectList);
		this.projectListImpl = projectList;
		putValue(NAME, resBTmoleX.getString("MI_COMBINE_RESULTS"));
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// A new list is built on each click and holds only the job that is active at that moment.
		ArrayList<CbJob> jobList = new ArrayList<CbJob>();
		jobList.add(projectList.getActJob());
		// The dialog is created and left to run on its own; this action keeps no reference to it.
		new ResultsDialog(projectListImpl, jobList);
	}

}
