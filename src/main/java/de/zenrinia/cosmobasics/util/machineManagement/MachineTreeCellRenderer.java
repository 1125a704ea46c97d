/*
 * Customises the default tree renderer by node type. The superclass first sets the text, colours
 * and selection look; then the icon is replaced and, for busy machines, the text too. A machine
 * counts as busy when the ProcessControl given at construction reports running processes for its
 * identification, and its label then gets the running count appended.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineGroup;
import de.zenrinia.cosmobasics.util.runExternal.MachineGroupList;
import de.zenrinia.cosmobasics.util.runExternal.ProcessControl;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the machine tree: the group list, the groups as folders and the machines, marked as
 * running while the process control reports running jobs on them.
 */
public class MachineTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * May be null, in which case every machine gets the plain server icon.
     */
    private final ProcessControl processControl;

    public MachineTreeCellRenderer(ProcessControl processControl) {
        this.processControl = processControl;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // Runs first so that the text and the selection colours are set before the icon is
        // replaced; node types not matched below keep the default icon.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof MachineGroupList) {
            setIcon(Resources.ICON_BOOK_16);
        } else if (value instanceof MachineGroup) {
            setIcon(expanded ? Resources.ICON_OPEN_16 : Resources.ICON_FOLDER_16);
        } else if (value instanceof Machine) {
            String ident = ((Machine) value).getIdentification();
            if (processControl != null && processControl.hasRunningProcessesForMachineByIdent(ident)) {
                setIcon(Resources.ICON_RUN_EXT_16);
                // Example: a machine shown as 'node1' for which getRunningProcessesForMachine
                // returns 2 reads 'node1 (2)'.
                setText(value + " (" + processControl.getRunningProcessesForMachine(ident) + ")");
            } else {
                setIcon(Resources.ICON_SERVER_16);
            }
        }
        // The renderer itself is the component returned for every cell and is reconfigured on each
        // call.
        return this;
    }
}
