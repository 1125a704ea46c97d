/*
 * Builds the Templates menu, whose single entry is an EditTemplateAction created with the project
 * list, this menu and the flag false.
 */
package de.zenrinia.tmolex;

import de.zenrinia.tmolex.actions.EditTemplateAction;
import de.zenrinia.tmolex.projects.ProjectList;

import java.util.ResourceBundle;

import javax.swing.JMenu;

public class TmoleXMainTemplatesMenu extends JMenu {

	private static final long serialVersionUID = 444L;

	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	
	private ProjectList projectList;
	private EditTemplateAction editTemplateAction;
	
	public TmoleXMainTemplatesMenu(ProjectList projectList) {
		this.projectList = projectList;
		setText(resBTmoleX.getString("MI_TEMPLATES"));
		
		editTemplateAction = new EditTemplateAction(projectList, this, false);
		add(editTemplateAction);
		
	}
}
