package de.zenrinia.tmolex.util;

import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmovis.MultiFrame;
import de.zenrinia.tmolex.TmoleXRessources;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Notifies the <i>TmoleXRessources</i> class about the last used directories
 * and file format when a <i>MultiFrame</i> or <i>COSMObuild</i> window is
 * closing.
 */
public class WorkingDirectoryListener extends WindowAdapter {

	@Override
	public void windowClosing(WindowEvent we) {
		// Closing any other kind of window changes nothing.
		if (we.getWindow() instanceof MultiFrame) {
			TmoleXRessources
					.setOpenDirectory(((MultiFrame) we.getWindow())
							.getWorkingDirectory().getAbsolutePath());
		} else if (we.getWindow() instanceof COSMObuild) {
			// These values come from static getters, so they are the last ones of any COSMObuild
			// window, not only of the closing one.
			TmoleXRessources
			.setOpenDirectory(COSMObuild
					.getLastOpenedFile().getAbsolutePath());
			TmoleXRessources
			.setWorkingDirectoryPath(COSMObuild
					.getLastSavedFile().getAbsolutePath());
			TmoleXRessources
			.setUsedFileFormat(COSMObuild
					.getLastExtension());
		}
	}

}
