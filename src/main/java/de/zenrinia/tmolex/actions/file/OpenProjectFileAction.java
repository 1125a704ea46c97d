/*
 * Action that opens a project file by delegating to the project handler it was given, with Ctrl+P
 * as its keyboard accelerator.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Opens a project file by calling the project handler.
 */

@SuppressWarnings("serial")
public class OpenProjectFileAction extends BasicAction {
	private ProjectHandler projectHandler;

	public OpenProjectFileAction(final ProjectList projectListImpl, final ProjectHandler ph) {
		super(projectListImpl);
		projectHandler = ph;
		putValue(Action.NAME, resBCbasics.getString("MI_OPEN_PROJECT"));
		// The accelerator only takes effect when the action backs a menu item, and the two icons
		// serve small and large component sizes.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
		putValue(Action.SMALL_ICON, Resources.ICON_OPEN_PROJECT_16);
		putValue(Action.LARGE_ICON_KEY, Resources.ICON_OPEN_PROJECT_24);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The handler is not null-checked, so the constructor must receive a non-null one.
		projectHandler.openProjectFile();
	}
}
