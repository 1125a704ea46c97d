/*
 * Builds the Extras menu of the main window, holding a viewer-settings item, a preferences action
 * and a remote-systems item, and handles clicks on the two plain items. The menu is the
 * ActionListener for its own JMenuItems. actionPerformed compares the event source by identity
 * with the item fields to decide between opening a new machine-management dialog owned by the
 * frame and showing the visual settings dialog.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.CbPreferencesDialog;
import de.zenrinia.cosmobasics.util.machineManagement.MachineManagementDialog;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;
import de.zenrinia.tmolex.actions.extras.OpenPreferences;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The Class TmoleXMainExtrasMenu.
 */
public class TmoleXMainExtrasMenu extends JMenu implements ActionListener {

    private static final ResourceBundle resBTmoleX = TmoleXRessources.resBTmoleX;
    private JMenuItem miRemoteSystems = new JMenuItem();
    private JMenuItem miViewerSettings = new JMenuItem();
    private JMenuItem miPreferences = new JMenuItem();
    /**
     * Frame that owns the dialogs opened from this menu.
     */
    private final TxMainFrame parent;
    /**
     * Replaced by a new dialog on every remote-systems click, so only the most recent one is
     * referenced.
     */
    private MachineManagementDialog machineManagementDlg;
    private final ProjectList projectList;

    /** Creates a new instance of TmoleXMainExtrasMenu. */
    public TmoleXMainExtrasMenu(TxMainFrame parent, ProjectList projectList) {
        this.parent = parent;
        this.projectList = projectList;
        setText(resBTmoleX.getString("MI_EXTRAS"));
        miRemoteSystems.setIcon(Resources.ICON_TOOLS_16);
        // The listener is attached to the instance assigned here, and this is the instance that
        // actionPerformed compares the event source against.
        miRemoteSystems = new JMenuItem(resBTmoleX.getString("MI_REMOTE_SYSTEMS"));
        miRemoteSystems.setIcon(Resources.ICON_SERVER_16);
        miRemoteSystems.addActionListener(this);
        miViewerSettings = new JMenuItem(resBTmoleX.getString("MI_VIEWER_SETTINGS"));
        miViewerSettings.addActionListener(this);
        miPreferences = new JMenuItem(TmoleXRessources.resBCbasics.getString("MI_PREFERENCES"));
        miPreferences.addActionListener(this);
        add(miViewerSettings);
        // The preferences entry is an action object that receives the project list, the general
        // card constant of the preferences dialog and this menu.
        add(new OpenPreferences(projectList, CbPreferencesDialog.CARD_GENERAL,this));
        add(miRemoteSystems);
    }

    @Override
    public void actionPerformed(ActionEvent e) {


        // Sources are compared by reference, so only the exact item instances added in the
        // constructor match.
        if (e.getSource() == miRemoteSystems) {

            machineManagementDlg= new MachineManagementDialog(parent, null,
                    false, ProcessHandler.getInstance(), false, false, true, true);
            machineManagementDlg.setVisible(true);
            // toFront is called after setVisible so that the new dialog is raised above the other
            // windows.
            machineManagementDlg.toFront();

        } else if (e.getSource() == miViewerSettings) {

            VisualSettingsDialog.show(parent);
        }
    }

}
