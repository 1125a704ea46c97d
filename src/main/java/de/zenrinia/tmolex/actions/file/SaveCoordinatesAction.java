/*
 * Action that saves the current coordinates into the working directory through the project
 * handler, choosing the file format from the extension it was built with. The extension doubles as
 * the action's name unless the four-argument constructor supplies a non-empty name, which also
 * adds a small icon. An empty extension falls back to format code 2, and an IOException from
 * saving is logged as a warning and shown in a dialog.
 */
package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.Writer;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class SaveCoordinatesAction extends BasicAction {

	private final ProjectHandler projectHandler;
	private final String extension;

	/**
	 * Constructor using the extension as the action name.
	 * 
	 */
	public SaveCoordinatesAction(final ProjectList projectListImpl,
	        final ProjectHandler projectHandler, final String extension) {
		super(projectListImpl);
		this.projectHandler = projectHandler;
		this.extension = extension;

		putValue(Action.NAME, extension);
		putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_SAVE_EXPORT_COORDINATES"));
		putValue(Action.LARGE_ICON_KEY, Resources.ICON_SAVE_COORDINATES_24);
	}

	/**
	 * Constructor with an explicit action name; a non-empty name also sets the small icon.
	 * 
	 */
	public SaveCoordinatesAction(final ProjectList projectListImpl,
	        final ProjectHandler projectHandler, final String extension, final String name) {
		this(projectListImpl, projectHandler, extension);

		// Only a non-empty name gets the small icon, so actions named by their extension show just
		// the large icon.
		if (!"".equals(name)) {
			putValue(Action.NAME, name);
			putValue(Action.SMALL_ICON, Resources.ICON_SAVE_COORDINATES_16);
		}
	}

	/**
	 * saves the coordinates into the working directory.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			if (!"".equals(extension)) {
				// Writer.getFileFormat turns the extension string into the numeric format code
				// that saveCoordinates takes, the same kind of value as the literal 2 below.
				projectHandler.saveCoordinates(Writer.getFileFormat(extension), TmoleXRessources.getWorkingDirectoryPath());

			} else {
				// without an extension the default format is used
				projectHandler.saveCoordinates(2, TmoleXRessources.getWorkingDirectoryPath());
			}
		} catch (final IOException ioe) {
			CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
			JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), ioe.getMessage());
		}
	}

}
