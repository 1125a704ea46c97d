/*
 * A Swing file-chooser filter that accepts a file in one of five cases: it is a directory, the
 * filter's extension is "*", its lowercased extension (including the dot) equals the filter's
 * extension, it is an SD file under the SDF filter, or it has no extension and its name equals the
 * optional filename.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class TmoleXFileFilter extends FileFilter {

    private String ext;
    private String description;
    private String filename;

    public TmoleXFileFilter(String setExt, String name) {
        this.ext = setExt;
        this.description = name;
    }

    public TmoleXFileFilter(String setExt, String name, String filename) {
        this.ext = setExt;
        this.description = name;
        this.filename = filename;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }

        if (ext.equals("*")) {
            return true;
        }

        // The result is null when the name has no dot or its only dot is the first character, as
        // in "control" or ".hidden". Only those files reach the filename check.
        String extension = getExtension(file);

        if (extension != null) {
            // ext is compared exactly, so it must be given lowercase with its leading dot to match
            // anything.
            if (extension.equals(ext)) {
                return true;
            } // An SDF filter also accepts SD files
            else if (ext.equals(CbConfiguration.resBCbasics.getString("EXT_SDF"))
                    && extension.equals(CbConfiguration.resBCbasics.getString("EXT_SD"))) {
                return true;
            } else {
                return false;
            }
        } else if (filename != null) {
            if (file.getName().equals(filename)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }

    private String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // i > 0 rejects a name that starts with its only dot. For "Mol.XYZ", i is 3 and the result
        // is ".xyz"; for "file." it is ".".
        if (i > 0 && i < s.length()) {
            ext = s.substring(i).toLowerCase();
        }
        return ext;
    }
}
