/*
 * Presents a machine list as a three-level Swing tree: the machine group list is the root, each
 * MachineGroup is a child of it and each Machine is a leaf under its group. The constructor
 * registers the model as a listener on the list. machineListChanged turns each list event into the
 * matching tree-model notification, fired through TreeModelSupport, so a bound tree follows
 * resets, additions, removals and identification changes. Children and indices are read straight
 * from the live group and machine lists. The indices sent in fired events are therefore computed
 * against those same lists.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.compounds.TreeModelSupport;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineGroup;
import de.zenrinia.cosmobasics.util.runExternal.MachineGroupList;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;
import de.zenrinia.cosmobasics.util.runExternal.event.MachineListEvent;
import de.zenrinia.cosmobasics.util.runExternal.event.MachineListListener;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model with the machine group list as root, the machine groups below it
 * and the machines as leaves.
 */

public class MachineTreeModel extends TreeModelSupport implements TreeModel, MachineListListener {

	private MachineList machineList;
	/**
	 * Captured once at construction and returned as the root. The event handlers read
	 * machineList.getMachineGroupList() again each time they build a path.
	 */
	private MachineGroupList machineGroupList;

	public MachineTreeModel(MachineList machineList) {
		super();
		this.machineList = machineList;
		machineGroupList = machineList.getMachineGroupList();
		// Registration happens once per model and this class never unregisters, so each new model
		// adds another listener to the same list.
		this.machineList.addMachineListListener(this);
	}

	public Object getRoot() {
		return machineGroupList;
	}

	/**
	 * The index goes straight to List.get, so an index outside 0 to getChildCount minus one throws
	 * IndexOutOfBoundsException.
	 */
	public Object getChild(Object parent, int index) {
		if (parent instanceof MachineGroupList)
			return machineGroupList.getMachineGroupList().get(index);
		else if (parent instanceof MachineGroup)
			return ((MachineGroup) parent).getMachineList().get(index);
		else
			return "";
	}

	public int getChildCount(Object parent) {
		if (parent instanceof MachineGroupList)
			return machineGroupList.getMachineGroupList().size();
		else if (parent instanceof MachineGroup)
			return ((MachineGroup) parent).getMachineList().size();
		else
			return 1;
	}

	/**
	 * Only Machine objects are leaves, so an empty group still shows as an expandable folder
	 * rather than a leaf.
	 */
	public boolean isLeaf(Object node) {
		if (node instanceof Machine)
			return true;
		else
			return false;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	/**
	 * For the two known parent types, List.indexOf returns -1 when the child is absent. The event
	 * handlers below check for -1 before firing.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		int childIndex = 0;
		if (parent instanceof MachineGroupList)
			return machineGroupList.getMachineGroupList().indexOf(child);
		else if (parent instanceof MachineGroup)
			return ((MachineGroup) parent).getMachineList().indexOf(child);
		return childIndex;
	}

	public MachineList getMachineList() {
		return machineList;
	}

	/**
	 * This method handles the machineListEvent events and notifies all
	 * registered listeners on this machineListEvent.
	 * 
	 * @param machineListEvent -
	 *            to handle
	 */
	public void machineListChanged(MachineListEvent machineListEvent) {

		// event types: 3 reset, 2 machine removed, 1 machine added, 6 group added, 5 machine changed
		if (machineListEvent.getEventType() == MachineListEvent.CHANGE_ALL) {
			// A full reset reports the whole structure as changed from the root, so the tree
			// reloads every group and machine. The event keeps the list event's source.
			fireTreeStructureChanged(new TreeModelEvent(machineListEvent.getSource(), new TreePath(getRoot())));
		} else if (machineListEvent.getEventType() == MachineListEvent.REMOVE_MACHINE) {
			if (machineListEvent.getMachine() != null) {
				// The group comes from the event, else from the machine's group name, else the
				// "Default" group that holds machines with a blank group name, else a new empty
				// group, for which no removal is fired.
				MachineGroup machineGroup = null;
				if (machineListEvent.getMachineGroup() != null)
					machineGroup = machineListEvent.getMachineGroup();
				else
					machineGroup = machineList.getMachineGroupList().getByGroupName(machineListEvent.getMachine().getGroupName());
				if (machineGroup == null)
					machineGroup = machineList.getMachineGroupList().getByGroupName("Default");
				if (machineGroup == null)
					machineGroup = new MachineGroup("Default");
				// An empty group gives an empty index array, which the check below treats as
				// nothing to remove. Otherwise it holds one index, the machine's position in the
				// group: for example 2 for the third machine, or -1 if the machine is no longer
				// found there.
				int[] indices;
				if (machineGroup.size() == 0)
					indices = new int[0];
				else {
					indices = new int[1];
					indices[0] = getIndexOfChild(machineGroup, machineListEvent.getMachine());
				}
				if (indices.length > 0 && indices[0] != -1) {
					// The path is root then group, and the index and child array describe the
					// single removed machine.
					fireTreeNodesRemoved(
						new TreeModelEvent(machineListEvent.getMachine(), new TreePath(new Object[] {machineList.getMachineGroupList(), machineGroup }),
							indices, new Object[] { machineListEvent.getMachine() }));
				}
			}
		} else if (machineListEvent.getEventType() == MachineListEvent.ADD_MACHINE) {
			if (machineListEvent.getMachine() != null && machineList != null) {
				// The added machine is taken to sit last in its group, so its index is the group
				// size minus one. For example, a group now holding four machines gives index 3.
				int[] indices = { machineList.getMachineGroupList().getByGroupName(machineListEvent.getMachine().getGroupName()).size() - 1 };
				if (indices.length > 0 && indices[0] != -1)
					fireTreeNodesInserted(new TreeModelEvent(machineListEvent.getMachine(),
						new TreePath(new Object[] {
							machineList.getMachineGroupList(),
							machineList.getMachineGroupList().getByGroupName(machineListEvent.getMachine().getGroupName()) }), indices,
						new Object[] { machineListEvent.getMachine() }));
			}
		} else if (machineListEvent.getEventType() == MachineListEvent.Add_GROUP) {
			if (machineListEvent.getMachineGroup() != null && machineList != null) {
				// The new group's position in the root's list is found by looking the group up by
				// name. It is -1 if no group of that name is present, and then nothing is fired.
				int[] indices = { machineList.getMachineGroupList().getMachineGroupList().indexOf(
					machineList.getMachineGroupList().getByGroupName(machineListEvent.getMachineGroup().getName())) };
				if (indices.length > 0 && indices[0] != -1)
					fireTreeNodesInserted(new TreeModelEvent(machineListEvent.getMachineGroup(), new TreePath(new Object[] { machineList
							.getMachineGroupList() }), indices, new Object[] { machineListEvent.getMachineGroup() }));
			}
		} else if (machineListEvent.getEventType() == MachineListEvent.IDENTIFICATION_CHANGED && machineListEvent.getMachine() != null) {
			// A machine without a group name is given "Default" on the machine object itself
			// before its group is looked up.
			if (machineListEvent.getMachine().getGroupName() == null)
				machineListEvent.getMachine().setGroupName("Default");
			if (machineList.getMachineGroupList().getByGroupName(machineListEvent.getMachine().getGroupName()) != null) {
				// Only a machine that is found inside its group produces a change event, which
				// makes the tree redraw that one node.
				int[] indices = { getIndexOfChild(machineList.getMachineGroupList().getByGroupName(machineListEvent.getMachine().getGroupName()),
					machineListEvent.getMachine()) };
				if (indices.length > 0 && indices[0] != -1)
					fireTreeNodesChanged(new TreeModelEvent(machineListEvent.getMachine(), new TreePath(new Object[] {
						machineList.getMachineGroupList(), machineList.getMachineGroupList().getByGroupName(machineListEvent.getMachine().getGroupName()) }),
						indices, new Object[] { machineListEvent.getMachine() }));
			}
		}
	}
}
