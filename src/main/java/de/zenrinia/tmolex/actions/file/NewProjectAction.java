/*
 * Menu action that, when its parent is the main file menu, asks that menu's project handler to
 * create a new project and then fires the DISPLAY_GEO_PANEL panel event on the menu. Any exception
 * from either step is shown to the user in a dialog and logged as a warning with the same message.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.TmoleXMainFileMenu;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class NewProjectAction extends BasicAction {
	private Object parent;

	public NewProjectAction(final ProjectList projectListImpl, final Object parent) {
		super(projectListImpl);
		this.parent = parent;
		putValue(Action.NAME, resBCbasics.getString("MI_NEW_PROJECT"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			// Any other parent makes the action do nothing, and the panel event is fired only
			// after project creation returns without throwing.
			if (parent instanceof TmoleXMainFileMenu) {
				((TmoleXMainFileMenu) parent).getProjectHandler().createNewProject();
				((TmoleXMainFileMenu) parent).firePanelChanged(this, PanelEvent.DISPLAY_GEO_PANEL);
			}

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), resBTmoleX
			        .getString("MESS_SOMETHING_WENT_WRONG_WHILE_CREATING_PROJECT_FILE"));
			CbLog.getErrorLogger().log(
			        Level.WARNING,
			        resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_CREATING_PROJECT_FILE"),
			        ex);
		}

	}
}
