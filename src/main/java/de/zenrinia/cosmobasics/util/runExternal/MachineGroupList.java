/*
 * Holds machine groups in insertion order under a display name from the resource bundle, which
 * toString returns. isUpdated is a flag that callers set and read; clear leaves it unchanged.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.util.ArrayList;

public class MachineGroupList {

    private String groupListName = CbConfiguration.getResBString("DEF_NAME_MACHINE_GROUP_LIST");

    public static final String DEFAULT_MACHINE_ALL = "All";
    public static final String DEFAULT_MACHINE_GROUP = "Default";

    private ArrayList<MachineGroup> machineGroupList;

    private boolean isUpdated = false;

    MachineGroupList() {
        this.machineGroupList = new ArrayList<MachineGroup>();
    }

    public void clear() {
        this.machineGroupList.clear();
    }

    public ArrayList<MachineGroup> getMachineGroupList() {
        return machineGroupList;
    }

    /**
     * MachineGroup does not override equals, so contains rejects only the same instance; a second
     * group with an equal name is still added.
     */
    public boolean addMachineGroup(MachineGroup machineGroup) {
        if (this.machineGroupList.contains(machineGroup)) {
            return false;
        }
        this.machineGroupList.add(machineGroup);
        return true;
    }

    /**
     * Returns the first match in insertion order, or null; searchName must not be null.
     */
    public MachineGroup getByGroupName(String searchName) {
        for (MachineGroup mg : this.machineGroupList) {
            if (searchName.equals(mg.getName())) {
                return mg;
            }
        }
        return null;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    @Override
    public String toString() {
        return this.groupListName;
    }
}
