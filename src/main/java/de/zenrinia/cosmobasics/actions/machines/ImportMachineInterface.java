package de.zenrinia.cosmobasics.actions.machines;

import de.zenrinia.cosmobasics.util.runExternal.Machine;

import java.util.ArrayList;

/**
 * <p>Interface containing some Methods that need to be implemented to
 * use the ImportAction.</p>
 */
public interface ImportMachineInterface {
    /**
     * Called after the machine list has changed.
     */
    public void machineListHasChanged();
    /**
     * returns the selected <tt>Machine</tt> list
     * @return AL of selected machines
     */
    public ArrayList<Machine> getSelectedMachinesForInterface();
    /**
     * Get the utilized cpus for a machine.
     * @param m <tt>Machine</tt>
     * @return number of cpus
     */
    public int getUtilizedCpusForMachine(Machine m);
}
