/*
 * Builds the Edit menu of the main window with three items. Edit control and edit output act on
 * the shared project list, and the third item opens the 3D molecule builder with the project list
 * and this menu. The items are added in that order, which is the order the user sees.
 */
package de.zenrinia.tmolex;

import de.zenrinia.tmolex.actions.edit.EditControlAction;
import de.zenrinia.tmolex.actions.edit.EditOutputAction;
import de.zenrinia.tmolex.actions.edit.Open3DmoleculeBuilderAction;
import de.zenrinia.tmolex.projects.ProjectList;

import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class TmoleXMainEditMenu extends JMenu {

    /**
     * A fixed version number keeps serialized forms of the menu compatible across builds as long
     * as the class stays compatible.
     */
    private static final long serialVersionUID = 444L;
    // ruft Ressourcenbundel auf
    private final static ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    // Menue Items
    private JMenuItem editControl = new JMenuItem();
    private JMenuItem editOutput = new JMenuItem();
    private JMenuItem open3Dbuilder = new JMenuItem();
    // Globale Handler
    private ProjectList projectList;
    // statuswerte
    static final int POFILE_OPEN_SUCCESS = 1;
    static final int NEW = 2;
    static final int COFILE_OPEN_SUCCESS = 3;
    static final int SAVE_FILE_SUCCESS = 4;

    public TmoleXMainEditMenu(ProjectList projectList) {

        this.projectList = projectList;

        // The menu title comes from the shared bundle, so changing the MI_EDIT key changes the
        // text.
        this.setText(resBTmoleX.getString("MI_EDIT"));

        // neu definieren controlEdit
        editControl.setAction(new EditControlAction(projectList));

        // neu definieren outputEdit
        editOutput.setAction(new EditOutputAction(projectList));

        // neu definieren 3Dbuilding Dialog
        open3Dbuilder.setAction(new Open3DmoleculeBuilderAction(projectList, this));

        add(editControl);
        add(editOutput);
        add(open3Dbuilder);

    }
}
