/*
 * Swing file-chooser filter that lists directories, files with one of the given extensions and the
 * file with the exact given name, under a fixed description.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.util.JHelper;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

/**
 * File-chooser filter for all coordinate files: directories, files with one of the given
 * extensions (lowercase with their dot, e.g. ".xyz") and files named like the coord file.
 */
public class CoordFileFilter extends FileFilter {

    private final String[] extensions;
    private final String description;
    private final String fileName;

    public CoordFileFilter(String[] extensions, String description, String fileName) {
        this.extensions = extensions;
        this.description = description;
        this.fileName = fileName;
    }

    @Override
    public boolean accept(File file) {
        // Directories always pass, so the user can navigate into them. The name test also admits a
        // file of that name that has no extension.
        if (file.isDirectory() || file.getName().equals(fileName)) {
            return true;
        }
        String extension = JHelper.getExtension(file);
        // The extension must equal an array entry exactly; a null extension is rejected.
        return extension != null && Arrays.asList(extensions).contains(extension);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
