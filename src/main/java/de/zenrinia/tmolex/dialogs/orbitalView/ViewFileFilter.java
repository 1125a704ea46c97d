/*
 * Selects orbital viewer files by extension for both JFileChooser and File.listFiles, which is why
 * it implements both FileFilter interfaces.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for the files of the orbital viewer by their extension, given without its dot (e.g.
 * "plt"). Directories are not accepted, as the filter lists the files of a job directory.
 */
public class ViewFileFilter extends FileFilter implements java.io.FileFilter {

    private final String extension;
    private final String description;

    public ViewFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        // Only the file name is lowercased, so with extension "plt" a file "MO1.PLT" is accepted,
        // while a directory named "a.plt" is rejected by isFile.
        return file.isFile() && file.getName().toLowerCase().endsWith("." + extension);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
