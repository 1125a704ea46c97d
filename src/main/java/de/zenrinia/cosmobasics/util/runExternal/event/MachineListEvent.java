package de.zenrinia.cosmobasics.util.runExternal.event;

import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineGroup;

import java.util.EventObject;

/**
 *
 * Class <code>MachineListEvent</code> can be used to descripe a change in the MachineGroup list.
 *
 *
 */
public class MachineListEvent extends EventObject {

    /**
     * Holds one of the constants below; the one-argument constructor leaves it 0, which matches
     * none of them.
     */
    protected int eventType;
    protected Machine machine;
    protected MachineGroup machineGroup;
    public static final int ADD_MACHINE = 1;
    public static final int REMOVE_MACHINE = 2;
    public static final int CHANGE_ALL = 3;
    public static final int GROUP_CHANGED = 4;
    public static final int IDENTIFICATION_CHANGED = 5;
    public static final int Add_GROUP = 6;

    public MachineListEvent(Object source) {
        super(source);
    }

    /**Constructor with parameter source(the registered models), type (the change)**/
    public MachineListEvent(Object source, int type) {
        super(source);
        // A machine is taken only when the source itself is a Machine; otherwise it stays null
        // until setMachine.
        if (source instanceof Machine) {
            this.machine = (Machine) source;
        }

        eventType = type;
    }

    /**Constructor with parameter, source (the registered model), type(the change) 
     * and machineGroup (the changed machine group)**/
    public MachineListEvent(Object source, int type, MachineGroup machineGroup) {
        // Delegates so that the Machine detection on the source also applies here.
        this(source, type);
        this.machineGroup = machineGroup;
    }

    /**Returns the change as define in the "Constants"-part of MachineListEvent**/
    public int getEventType() {
        return eventType;
    }

    /**Sets the eventtype to change**/
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**Gets the machinegroup changed**/
    public MachineGroup getMachineGroup() {
        return machineGroup;
    }

    /**Sets the machinegroup changed**/
    public void setMachineGroup(MachineGroup machineGroup) {
        this.machineGroup = machineGroup;
    }

    /**Gets the changed Machine**/
    public Machine getMachine() {
        return machine;
    }

    /**Sets the machine changed**/
    public void setMachine(Machine machine) {
        this.machine = machine;
    }
}
