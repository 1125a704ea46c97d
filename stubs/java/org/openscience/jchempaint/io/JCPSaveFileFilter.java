/*
 * Stand-in for the JChemPaint structure editor (org.openscience.jchempaint), which no registry
 * serves; the drawing editor itself is a whole program and is not rebuilt. Written from its only
 * caller, de.zenrinia.tmolex.dialogs.EditorFrame. File filter of the save dialog for one file type (extension).
 */
package org.openscience.jchempaint.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JCPSaveFileFilter extends FileFilter {

    private final String type;

    public JCPSaveFileFilter(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + type);
    }

    @Override
    public String getDescription() {
        return type.toUpperCase() + " files";
    }
}
