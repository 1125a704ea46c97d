/*
 * Keeps a named list of Machine objects for one group. addMachine skips a machine already in the
 * list, where Machine.equals matches by identification or, when neither has one, by name and user.
 * getMachineList hands out the live list, and setMachineList replaces it; neither goes through
 * that duplicate check.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import java.util.ArrayList;

public class MachineGroup {

    private String groupName = "";
    private ArrayList<Machine> machineList;

    public MachineGroup() {
        this.machineList = new ArrayList<Machine>();
    }

    public MachineGroup(String groupName) {
        this.groupName = groupName;
        this.machineList = new ArrayList<Machine>();
    }

    public String getName() {
        return this.groupName;
    }

    public final void setName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<Machine> getMachineList() {
        return machineList;
    }

    public void setMachineList(ArrayList<Machine> machineList) {
        this.machineList = machineList;
    }

    public int size() {
        return this.machineList.size();
    }

    public boolean addMachine(Machine machine) {
        if (this.machineList.contains(machine)) {
            return false;
        }
        this.machineList.add(machine);
        return true;
    }

    /**
     * ArrayList.remove drops the first entry equal to the argument, which need not be the same
     * instance.
     */
    public boolean removeMachine(Machine machine) {
        boolean removed = false;
        if (this.machineList.contains(machine)) {
            removed = this.machineList.remove(machine);
        }
        return removed;
    }

    @Override
    public String toString() {
        return groupName;
    }
}
