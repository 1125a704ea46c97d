/*
 * Provides a file chooser that lists directories plus the files that ReaderFactory can open for
 * the given class, with the all-files filter removed. When andSmi is set, files ending in .smi are
 * also accepted and named in the filter description.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.io.ReaderFactory;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Ein selektiver filechooser. Zeigt nur Verzeichnisse und Dateien mit passender
 * Endung an.
 */
public class OpenFileChooser extends JFileChooser {

	/**
	 * Read by the filter on each accept and getDescription call, so .smi handling follows the
	 * value set in the constructor.
	 */
	private boolean andSmi;

	public OpenFileChooser(Class objectClass, String strDescription) {
		this(objectClass, strDescription, false, false);
	}

	public OpenFileChooser(Class objectClass, String strDescription, boolean multiSelect) {
		this(objectClass, strDescription, multiSelect, false);
	}

	public OpenFileChooser(Class objectClass, String strDescription, boolean multiSelect, boolean andSmi) {		
		// Turning off the all-files filter leaves the filter from addFileFilter as the only
		// choice.
		setAcceptAllFileFilterUsed(false);
		setMultiSelectionEnabled(multiSelect);
		this.andSmi = andSmi;
		addFileFilter(objectClass, strDescription);
	}

	/**
	 * Each call adds one filter for objectClass; the filter tests a file by asking ReaderFactory
	 * for a reader and treats an IOException as a file it cannot read.
	 */
	public final void addFileFilter(final Class objectClass, final String strDescription) {
		addChoosableFileFilter(new FileFilter() {

			@Override
			public boolean accept(File file) {
				// Directories are always accepted so the user can navigate into them.
				if (file.isDirectory()) {
					return true;
				}				
				if (file.getAbsolutePath().toLowerCase().endsWith(".smi") && andSmi) {
					return true;
				}
				try {
					ReaderFactory.getReaderFor(file, objectClass);
				} catch (IOException e) {
					return false;
				}
				return true;
			}
			
			@Override
			public String getDescription() {
				// For example, a description of "Molecules" becomes "Molecules (" + the
				// ReaderFactory extensions + " ,*.smi)".
				if (andSmi) {
					return strDescription + " (" + ReaderFactory.getExtensions(objectClass) +" ,*.smi)";
				} else {
					return strDescription + " (" + ReaderFactory.getExtensions(objectClass) +")";
				}
			}
		});
	}
}
