/*
 * Action that saves the current job through the project handler passed at construction.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This action class saves the current job file via the project handler.
 */
@SuppressWarnings("serial")
public class SaveJobAction extends BasicAction {
	private final ProjectHandler projectHandler;

	public SaveJobAction(final ProjectList projectListImpl, final ProjectHandler projectHandler) {
		super(projectListImpl);
		this.projectHandler = projectHandler;
		putValue(Action.NAME, resBTmoleX.getString("MI_SAVE_JOB_TO"));
		putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_SAVE_JOB_TO"));
		putValue(Action.SMALL_ICON, Resources.ICON_SAVE_16);
		putValue(Action.LARGE_ICON_KEY, Resources.ICON_SAVE_24);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// A null handler turns the action into a no-op instead of throwing, so the action may be
		// built before a handler exists. Because the field is final, such an action never gains
		// one later.
		if (projectHandler != null) {
			projectHandler.saveFile();
		}
	}

}
