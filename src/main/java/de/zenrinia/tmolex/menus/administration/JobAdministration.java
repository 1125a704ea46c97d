/*
 * A panel that holds one JobTable and forwards draw to it, so redrawing the card refreshes the job
 * list. The panel's name is GuiParameter.JOB_ADMINISTRATION.
 */
package de.zenrinia.tmolex.menus.administration;

import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.BorderLayout;

/**
 * The card of File > Job administration: the job table of the active project with its popup menu
 * (stop, delete, status) and the status view.
 */
public class JobAdministration extends TmolexPanel {

	private final JobTable jobTable;

	public JobAdministration(ProjectList projectList) {
		super(projectList);
		setName(GuiParameter.JOB_ADMINISTRATION);
		// With the table in BorderLayout.CENTER, it takes all the space of the card.
		setLayout(new BorderLayout());
		jobTable = new JobTable(projectList);
		add(jobTable, BorderLayout.CENTER);
	}

	@Override
	public void draw() {
		jobTable.draw();
	}
}
