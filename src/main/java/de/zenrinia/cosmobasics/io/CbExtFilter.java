package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.JHelper;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The CbExtFilter is used to filter file extensions for the filesChooser Dialog
 * 
 */
public class CbExtFilter extends FileFilter {

    /**
     * string holding the extension without the preceding dot
     */
    private String ext;
    /**
     * string holding a description about the extension of a file
     */
    private String description;

    /**
     * standardconstructor
     * @param setext the extension of the element to be filtered
     * @param name the string which will be presented as the name of the element
     */
    public CbExtFilter(String setext, String name) {
        ext = setext;
        description = name;
    }

    /**
     * tests if a file conains the given extension
     * @param file a file to be tested
     * @return true, if the file should be shown into the dialog
     * @see javax.swing.filechooser.FileFilter#accept(File)
     */
    @Override
    public boolean accept(File file) {
        // Directories are always accepted, so the chooser can still navigate into them.
        if (file.isDirectory()) {
            return true;
        }
        // "*" accepts every file, and getExtension reports it as null.
        if (ext.equals("*")) {
            return true;
        }
        String extension = JHelper.getExtension(file);
        if ((extension) != null) {
            // A filter whose ext is exactly the CCF, COSMO, MCOS and MIC extensions joined by ", "
            // accepts any one of those four.
            if (ext.equals(CbConfiguration.resBCbasics.getString("EXT_CCF") + ", "
                        + CbConfiguration.resBCbasics.getString("EXT_COSMO") + ", "
                        + CbConfiguration.resBCbasics.getString("EXT_MCOS") + ", "
                        + CbConfiguration.resBCbasics.getString("EXT_MIC"))) {
                if (extension.equals(CbConfiguration.resBCbasics.getString("EXT_CCF"))) {
                    return true;
                } else if (extension.equals(CbConfiguration.resBCbasics.getString("EXT_COSMO"))) {
                    return true;
                } else if (extension.equals(CbConfiguration.resBCbasics.getString("EXT_MCOS"))) {
                    return true;
                } else if (extension.equals(CbConfiguration.resBCbasics.getString("EXT_MIC"))) {
                    return true;
                }
                return false;
            } else if (ext.equals(CbConfiguration.resBCbasics.getString("EXT_XLSX_ODS_ALL"))) {
                if ((extension.equals(CbConfiguration.resBCbasics.getString("EXT_XLS"))) ||
                        (extension.equals(CbConfiguration.resBCbasics.getString("EXT_XLSX"))) ||
                        (extension.equals(CbConfiguration.resBCbasics.getString("EXT_ODS")))) {
                    return true;
                }
                return false;
            } else if (extension.equals(ext)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Files without an extension are rejected unless ext is "*".
            return false;
        }
    }

    /** returns the description for this type of file to be shown in a dialog for example
     * @return description the description for this type of file to be shown in a dialog for example
     */
    @Override
    public String getDescription() {
        return description;
    }

    /** returns the extension (without a dot to be filtered) of this fileFilter
     * @return extension the extension (without a dot to be filtered) of this fileFilter
     */
    public String getExtension() {
        if (ext.equals("*")) {
            return null;
        }
        return ext;
    }
}
