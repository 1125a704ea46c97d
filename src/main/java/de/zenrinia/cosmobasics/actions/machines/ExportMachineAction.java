package de.zenrinia.cosmobasics.actions.machines;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.ExportMachineSettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <p>This <code>AbstractAction</code> is used for choosing and exporting machines.</p>
 */
public class ExportMachineAction extends AbstractAction {

    /**
     * Owner window for every export dialog, fixed at construction.
     */
    private final Window parent;

    /**
     * Creates a <code>AbstractAction</code> to be used for exporting machines.
     * @param parent parent component
     */
    public ExportMachineAction(Window parent) {
        this.parent = parent;
        putValue(AbstractAction.NAME, CbConfiguration.resBCbasics.getString("MI_EXPORT_SERVER"));
    }

    /**
    * Opens the <code>ExportMachineSettingsDialog</code>
    */
    public void actionPerformed(ActionEvent e) {
        // A new dialog is created on each action, so no dialog state carries over between exports.
        ExportMachineSettingsDialog emd = new ExportMachineSettingsDialog(this.parent);
        emd.setVisible(true);
    }
}
