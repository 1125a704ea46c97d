/*
 * Menu action labelled with the option string it was built with; when triggered it constructs a
 * WavefunctionExport from the project list and that same option.
 */
package de.zenrinia.tmolex.actions.results;

import de.zenrinia.tmolex.ORio.WavefunctionExport;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

public class ExportWaveFunctionAction extends BasicAction {

	private String option;
	
	public ExportWaveFunctionAction(ProjectList projectList, String option) {
		super(projectList);
		this.option = option;
		putValue(NAME, option);
	}

	public void actionPerformed(ActionEvent e) {
		new WavefunctionExport(projectList, option);
	}

}
