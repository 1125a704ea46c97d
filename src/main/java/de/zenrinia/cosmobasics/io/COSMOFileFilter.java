package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.JHelper;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * The COSMOFileFilter is used to filter files for the ExtentionFilterChooser.
 * 
 */
public class COSMOFileFilter extends FileFilter {

    /**
     * the configfile containing system wide settings from defaultproperties
     */
    public static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    /**
     * string holding the extension without "."
     */
    private String ext;
    /**
     * string holding a description about the extension of a file
     */
    private String description;
    /**
     * An array, containing the names of the files possible licenses
     */
    private String[] licenseFiles = {
        resBCbasics.getString("DEF_FILENAME_LICENSE_RLM"),
        resBCbasics.getString("DEF_FILENAME_LICENSE_CTD"),
        resBCbasics.getString("DEF_FILENAME_NODELOCK_CTD")
    };

    /**
     * standardconstructor
     * @param setext the extension of the element to be filtered
     * @param name the string which will be presented as the name of the element
     */
    public COSMOFileFilter(String setext, String name) {
        ext = setext;
        description = name;
    }

    /**
     * taking a string and check, if it's the name of a license- or nodelockfile, which includes an extension, that have to be recognized as an extension.
     */
    public COSMOFileFilter(String license) {
        // A name with the EXT_CTD extension starts with EXT_CTD as its filter extension. If the
        // name equals one of the known license file names, that whole name becomes the extension
        // instead. Any other name falls back to the RLM license file name.
        if (JHelper.getExtension(new File(license)).equals(resBCbasics.getString("EXT_CTD"))) {
            ext = resBCbasics.getString("EXT_CTD");
            for (int i = 0; i < licenseFiles.length; i++) {
                if (licenseFiles[i].equals(license)) {
                    ext = licenseFiles[i];
                }
            }
            description = resBCbasics.getString("EXT_CTD_DESC");
        } else {
            ext = resBCbasics.getString("DEF_FILENAME_LICENSE_RLM");
            description = resBCbasics.getString("EXT_TXT_LIC_DESC");
        }
    }

    /**
     * tests if a file conains the given extension
     * @param file a file to be tested
     * @return true, if the file should be shown into the dialog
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
        // test for predefined licensefilestyles
        for (int i = 0; i < licenseFiles.length; i++) {
            // A known license file is accepted by exact name, but only if it also ends with this
            // filter's ext.
            if (licenseFiles[i].equals(file.getName()) && (file.getName()).endsWith(ext)) {
                return true;
            }
        }
        String extension = JHelper.getExtension(file);
        if ((extension) != null) {
            // EXT_ALL_INP is a group filter that accepts five input extensions: INP, INPX, XML,
            // ILS and ESP.
            if (ext.equals(resBCbasics.getString("EXT_ALL_INP"))) {
                if ((!extension.equals(resBCbasics.getString("EXT_INP"))) && (!extension.equals(resBCbasics.getString("EXT_INPX"))) && (!extension.equals(resBCbasics.getString("EXT_XML"))) && (!extension.equals(resBCbasics.getString("EXT_ILS"))) && (!extension.equals(resBCbasics.getString("EXT_ESP")))) {
                    return false;
                }
                return true;
            } else if (ext.equals(resBCbasics.getString("EXT_XLSX"))) {
                if (extension.equals(resBCbasics.getString("EXT_XLSX"))) {
                    return true;
                }
                return false;
            } else if (ext.equals(resBCbasics.getString("EXT_XLSX_ALL"))) {
                if ((extension.equals(resBCbasics.getString("EXT_XLS"))) || (extension.equals(resBCbasics.getString("EXT_XLSX")))) {
                    return true;
                }
                return false;
            } else if (extension.equals(ext)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Other files without an extension are rejected.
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
