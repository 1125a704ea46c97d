package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.TmoleXMainFileMenu;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This action class opens a control file via the project handler.<br>
 * It can also be triggered as an import action.
 * 
 */
@SuppressWarnings("serial")
public class OpenControlFileAction extends BasicAction {
	private ProjectHandler projectHandler;
	private boolean isImport;
	private boolean isMenuAction;

	public OpenControlFileAction(final ProjectList projectListImpl,
	        final ProjectHandler projectHandler, final boolean isMenuAction, final boolean isImport) {
		super(projectListImpl);
		this.projectHandler = projectHandler;
		this.isMenuAction = isMenuAction;
		this.isImport = isImport;

		// The import variant uses the import texts and gets no icons; only the open variant sets
		// the folder icons.
		if (isImport) {
			putValue(Action.NAME, resBTmoleX.getString("MI_IMPORT_CONTROL_FILE"));
			putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_IMPORT_COORDINATES_FILE"));
		} else {
			putValue(Action.NAME, resBTmoleX.getString("MI_OPEN_CONTROL_FILE"));
			putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_OPEN_JOB_CONTROL_FILE"));
			putValue(Action.SMALL_ICON, Resources.ICON_FOLDER_16);
			putValue(Action.LARGE_ICON_KEY, Resources.ICON_FOLDER_24);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// the information that the action was called by the menu is passed
		// to the project handler via static flags, which are reset afterwards
		if (isMenuAction) {
			// The static flags are set only when the action comes from the menu; an import sets
			// the open flag as well.
			TmoleXMainFileMenu.openControlFileUsed = true;
			if (isImport) {
				TmoleXMainFileMenu.importControlFileUsed = true;
			}
		}
		projectHandler.openControlFile();
		// Both flags are cleared once the handler returns, whatever this call set, so the next
		// call starts with both false.
		TmoleXMainFileMenu.openControlFileUsed = false;
		TmoleXMainFileMenu.importControlFileUsed = false;
	}
}
