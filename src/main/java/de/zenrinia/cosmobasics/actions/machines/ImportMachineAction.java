/*
 * Opens the machine-settings loading dialog, owned by the window that holds the import target,
 * then tells the target its machine list has changed and, when the target is a
 * MachineManagementPanel, switches it to its "machine_list" card.
 */
package de.zenrinia.cosmobasics.actions.machines;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.LoadMaschineSettings;
import de.zenrinia.cosmobasics.util.machineManagement.MachineManagementPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

/**
 * <p>This <code>AbstractAction</code> is used for importing machines into
 * the machine list of an <code>ImportMachineInterface</code>.</p>
 */
public class ImportMachineAction extends AbstractAction {

    private final ImportMachineInterface importMachineInterface;

    /**
     * Creates a <code>AbstractAction</code> to be used for importing machines.
     */
    public ImportMachineAction(ImportMachineInterface importMachineInterface) {
        this.importMachineInterface = importMachineInterface;
        putValue(AbstractAction.NAME, CbConfiguration.resBCbasics.getString("MI_IMPORT_SERVER"));
    }

    /**
    * Opens the <code>LoadMaschineSettings</code>
    */
    public void actionPerformed(ActionEvent e) {
        // The import target must also be a JComponent, or this cast throws ClassCastException;
        // getTopLevelAncestor returns null while the component is not inside a window.
        LoadMaschineSettings lmd = new LoadMaschineSettings((Window)((JComponent)this.importMachineInterface).getTopLevelAncestor());
        lmd.setVisible(true);
        // Runs as soon as setVisible returns, whether or not anything was imported.
        this.importMachineInterface.machineListHasChanged();
        if(this.importMachineInterface instanceof MachineManagementPanel) {
            ((MachineManagementPanel)this.importMachineInterface).switchCardLayout("machine_list");
        }
    }
}
