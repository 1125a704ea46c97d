/*
 * Builds the combo box list for choosing a job template from two directories, user and default,
 * filtered to XML template files. Positions are recomputed on every query. setListLengths re-reads
 * both directories, and getElementAt maps an index onto a fixed layout: title, user header, user
 * files or an "empty" placeholder, default header, then default files. getSelectedItem redirects a
 * selected header or placeholder to the first real template.
 */
package de.zenrinia.tmolex.ORGui;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleXRessources;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class TemplateListModel extends AbstractListModel implements ComboBoxModel {

// Directory of the default templates of the app
    private final File defTemplateDirectory;
// Directory of the user templates
    private final File userTemplateDirectory;

    /**
     * Single shared instance, created lazily by getInstance; addItem fires its events through it.
     */
    private static TemplateListModel templateListModel;
    private String actItem;

// Only lists templates as items
    private final TemplateFileNameFilter templateFilter = new TemplateFileNameFilter();
    /**
     * lenUser and lenDef hold the file counts from the last setListLengths call, and
     * getSelectedItem reads them as they were left.
     */
    private int emptyUserCorrection = 0; //1 when user template list is empty
    private int lenUser = 0;
    private int lenDef = 0;

    private TemplateListModel() {
        defTemplateDirectory = new File(TmoleXRessources.getStrDefJobtemplatesDir());
        userTemplateDirectory = new File(TmoleXRessources.getStrUserJobtemplatesDir());
    }

    @Deprecated
    public static TemplateListModel getInstance() {
        if (templateListModel == null) {
            templateListModel = new TemplateListModel();
        }
        return templateListModel;
    }

    @Override
    public int getSize() {
        // Example: two user and three default templates give 3 + 2 + 0 + 3 = 8 rows, while no user
        // templates and three default templates give 3 + 0 + 1 + 3 = 7.
        setListLengths();

        // one for title choose template, one for user template folder, 
        // one for default template folder
        return 3 + lenUser + emptyUserCorrection + lenDef;
    }

    @Override
    public Object getElementAt(int i) {
        setListLengths();
        String returnVal = "";
        //if templatelist is empty only empty is an entry
        if (i == 0) {
            returnVal = "Choose Job Template";
        } else if (i == 1) { //entry folder user templates
            returnVal = "User Job Templates";
        } else if (i == 2 && lenUser == 0) {
            returnVal = "empty";
            // cells for user templates
        } else if (i < 2 + lenUser) {
            // This branch is reached only when lenUser > 0, so i runs from 2 to 1 + lenUser. The
            // directory is listed again here, and File.list gives no guaranteed order.
            returnVal = userTemplateDirectory.list(templateFilter)[i - 2];
            // Title default template folder
        } else if (i == 2 + lenUser + emptyUserCorrection) {
            returnVal = "Default Job Templates";
            // Cells for default templates
        } else if (i < 3 + lenUser + emptyUserCorrection + lenDef) {
            // With lenUser 0 and lenDef 3, the header sits at index 3 and indices 4 to 6 map to
            // list positions 0 to 2.
            returnVal = defTemplateDirectory.list(templateFilter)[i - (3 + lenUser + emptyUserCorrection)];
        } else {
            returnVal = "";
        }
        return returnVal;
    }

    private void setListLengths() {
        emptyUserCorrection = 0;
        lenUser = userTemplateDirectory.list(templateFilter).length;
        lenDef = defTemplateDirectory.list(templateFilter).length;
        if (lenUser == 0) {
            //if templatelist is empty the "empty" entry has to be added
            emptyUserCorrection = 1;
        } else {
            emptyUserCorrection = 0;
        }
    }

    public void addItem() {
        setListLengths();
        // Uses the static instance, so getInstance must have been called before this.
        templateListModel.fireIntervalAdded(templateListModel, lenUser, lenUser + 2);
    }

    @Override
    public void setSelectedItem(Object o) {
        // Any argument that is not a String throws ClassCastException here.
        actItem = (String) o;
    }

    @Override
    public Object getSelectedItem() {
        if (actItem != null) {
            if (actItem.equals("User Job Templates") || actItem.equals("empty")) {
                if (lenUser > 0) {
                    setSelectedItem(getElementAt(2));
                } else {
                    // With no user templates this is index 2 + 1 + 0 + 1 = 4, the first default
                    // template. If there are also no default templates, index 4 falls past the
                    // last row and getElementAt returns an empty string.
                    setSelectedItem(getElementAt(2 + 1 + lenUser + emptyUserCorrection));
                }
            } else if (actItem.equals("Default Job Templates")) {
                setSelectedItem(getElementAt(2 + 1 + lenUser + emptyUserCorrection));
            }
        }
        return actItem;
    }

    class TemplateFileNameFilter implements FilenameFilter {

        @Override
        public boolean accept(java.io.File file, String string) {
            // Rejects hidden files, the file named jobTemplate.xml, and any name not ending in the
            // XML extension taken from the resource bundle.
            if (new File(file.getAbsolutePath() + File.separator + string).isHidden()) {
                return false;
            } else if (string.equals("jobTemplate.xml")) {
                return false;
            } else if (!string.endsWith(CbConfiguration.resBCbasics.getString("EXT_XML"))) {
                return false;
            } else {
                return true;
            }

        }
    }
}
