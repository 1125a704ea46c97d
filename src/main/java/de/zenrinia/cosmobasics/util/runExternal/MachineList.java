/*
 * Keeps the program's ordered list of machines and a group index derived from it, and tells
 * registered listeners about additions, removals, new groups and full rebuilds. Two instances are
 * created lazily and held statically. One is the main list. The other is a working copy filled
 * with getCopyForNew(-1) copies of the main list's machines. addMachineList merges imported
 * machines into the main list, asking the user about duplicates and COSMOtherm paths. It then
 * rebuilds the groups and refreshes the working copy from the main list. Group membership follows
 * each machine's group name, and a blank name goes to "Default".
 */
package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.util.runExternal.event.MachineListEvent;
import de.zenrinia.cosmobasics.util.runExternal.event.MachineListListener;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MachineList
{
	/**
	 * Ordered storage; lookups, ordering and the group index all derive from this list.
	 */
	private final ArrayList<Machine> machineList = new ArrayList<Machine>();
	/**
	 * Main list, created on first call to getMachineList and shared by every caller afterwards.
	 */
	private static MachineList aMachineList;
	/**
	 * Working copy that holds copies of the main list's machines rather than the main list's own
	 * objects.
	 */
	private static MachineList workingCopyMachineList;
	private static final long serialVersionUID = 34L;
	/**
	 * Groups built from machineList by addToGroup; rebuilt from scratch by updateMachineGroupList.
	 */
	private final MachineGroupList machineGroupList = new MachineGroupList();

	private MachineList()
	{
	}

	public static MachineList getMachineList()
	{
		if(aMachineList == null)
		{
			aMachineList = new MachineList();
		}
		return aMachineList;
	}

	/**
	 * Returns the working copy, firing ADD_MACHINE events for each copy when it is rebuilt.
	 */
	public static MachineList getWorkingCopyMachineList(boolean changes)
	{
		return getWorkingCopyMachineList(changes, true);
	}

	/**
	 * On first use the copy is built without events. Later calls with changes=true clear it and
	 * rebuild it from the main list, while changes=false returns it unchanged. Clearing runs
	 * updateMachineGroupList, so a rebuild always fires CHANGE_ALL before any per-machine events.
	 */
	public static MachineList getWorkingCopyMachineList(boolean changes,
			boolean fireEvent)
	{
		{
			if(workingCopyMachineList == null)
			{
				workingCopyMachineList = new MachineList();
				for(int i = 0; i < MachineList.getMachineList().size(); i++)
				{
					workingCopyMachineList.addMachine(MachineList.getMachineList()
							.getMachine(i).getCopyForNew(-1), false);
				}
			}
			else if(changes)
			{
				workingCopyMachineList.clear();
				for(int i = 0; i < MachineList.getMachineList().size(); i++)
				{
					if(fireEvent)
					{
						workingCopyMachineList.addMachine(MachineList.getMachineList()
								.getMachine(i).getCopyForNew(-1), true);
					}
					else
					{
						workingCopyMachineList.addMachine(MachineList.getMachineList()
								.getMachine(i).getCopyForNew(-1), false);
					}
				}
			}
			return workingCopyMachineList;
		}
	}

	/**
	 * JOptionPane returns the index of the chosen option, so index 0 ("remove") arrives as
	 * YES_OPTION.
	 */
	public static final String[] REMOVE_OPTIONS = {
			CbConfiguration.resBCbasics.getString("BTN_REMOVE"),
			CbConfiguration.resBCbasics.getString("BTN_IMPORT") };

	/**
	 * Index 0 ("replace") arrives as YES_OPTION when used as dialog options.
	 */
	public static final String[] OVERWRITE_OPTIONS = {
			CbConfiguration.resBCbasics.getString("BTN_REPLACE"),
			CbConfiguration.resBCbasics.getString("BTN_NO") };

	/**
	 * Adds the given machines. If showMessages is set, asks whether already
	 * contained machines should be overwritten and whether their COSMOtherm
	 * path should be removed.
	 *
	 * @param newMachineList
	 * @param showMessages
	 * @param parentDialog
	 */
	public void addMachineList(ArrayList<Machine> newMachineList,
			boolean showMessages, JDialog parentDialog)
	{
		// The "ForAll" flags record a blanket answer so that later machines in the same import are
		// handled without asking again.
		boolean deleteCOSMOthermForAll = false;
		boolean importCOSMOthermForAll = false;
		boolean overwriteForAll = false;
		boolean dontOverwriteForAll = false;
		for(Machine machine:newMachineList)
		{
			boolean isMachineImported;
			// Returns false when an equal machine is already in this list, which is what triggers
			// the overwrite question.
			isMachineImported = addMachine(machine, false, false);
			int n = 0;
			if(showMessages && !overwriteForAll && !dontOverwriteForAll
					&& !isMachineImported)
			{
				n = CbOptionPane.showConfirmDialog(
						parentDialog,
						"Machine "
								+ machine.getIdentification()
								+ " is already imported.\n"
								+ CbConfiguration.getResBString("MESS_IMPORT_MASHINES_OVERWRITE"),
						"MASHINE OVERWRITE?", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, OVERWRITE_OPTIONS,
						CbConfiguration.resBCbasics.getString("BTN_REPLACE"));

				// 2 = the chosen answer applies to all following machines
				if((n == JOptionPane.YES_OPTION)
						|| (n == 2))
				{
					// Overwrites in the main list returned by getMachineList(), which is this
					// object only when called on it.
					getMachineList().overwriteMachine(machine);
					isMachineImported = true;
					if(n == 2)
					{
						overwriteForAll = true;
					}
				}
				else if(n == 3)
				{
					dontOverwriteForAll = true;
				}
			}
			else if((overwriteForAll) && !isMachineImported)
			{
				getMachineList().overwriteMachine(machine);
				isMachineImported = true;
			}
			// Asks about the path only for machines that were actually added or replaced, and only
			// if no blanket path answer exists yet. Any answer other than remove, including
			// closing the dialog, keeps this path and all later ones without asking again.
			if(showMessages
					&& (overwriteForAll || isMachineImported)
					&& !deleteCOSMOthermForAll
					&& !importCOSMOthermForAll
					&& ((machine.getCosmothermdir() != null) && (machine.getCosmothermdir().length() > 0)))
			{
				n = CbOptionPane.showConfirmDialog(
						parentDialog,
						CbConfiguration.resBCbasics.getString("MESS_REMOVE_IMPORTED_COSMOTHERM_PATH"),
						CbConfiguration.resBCbasics.getString("PT_DELETE_COSMOTHERM_PATH"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
						null, REMOVE_OPTIONS,
						CbConfiguration.resBCbasics.getString("BTN_REMOVE"));
				if((n == JOptionPane.YES_OPTION) || (n == 2))
				{
					machine.setCosmothermdir(null);
					if(n == 2)
					{
						deleteCOSMOthermForAll = true;
					}
				}
				else
				{
					importCOSMOthermForAll = true;
				}
			}
			else if(((n == JOptionPane.YES_OPTION)
					|| (n == 2) || overwriteForAll || (isMachineImported))
					&& deleteCOSMOthermForAll
					&& ((machine.getCosmothermdir() != null) && (machine.getCosmothermdir()
							.length() > 0)))
			{
				machine.setCosmothermdir(null);
			}
		}
		// overwriteMachine does not touch groups, so groups are rebuilt once after the loop. The
		// working copy is then rebuilt with events, and its groups are refreshed.
		updateMachineGroupList();
		getWorkingCopyMachineList(true);
		getWorkingCopyMachineList(false).updateMachineGroupList();
	}

	public void addMachine(Machine machine, boolean event)
	{
		addMachine(-1, machine, event);
	}

	/**
	 * index -1 appends. If an equal machine is already present, the given instance takes its place
	 * at the same position and no event fires.
	 */
	public void addMachine(int index, Machine machine, boolean event)
	{
		if(!machineList.contains(machine))
		{
			if(index == -1)
			{
				machineList.add(machine);
			}
			else
			{
				machineList.add(index, machine);
			}
			addToGroup(machine);
			if(event)
			{
				fireMachineEvent(machine, MachineListEvent.ADD_MACHINE);
			}
		}
		else if(machineList.contains(machine))
		{
			int i = machineList.indexOf(machine);
			machineList.remove(machine);
			machineList.add(i, machine);
		}
	}

	/**
	 * replace is not read. Returns true only when the machine was appended.
	 */
	public boolean addMachine(Machine machine, boolean replace, boolean event)
	{
		if(!machineList.contains(machine))
		{
			machineList.add(machine);
			addToGroup(machine);
			if(event)
			{
				fireMachineEvent(machine, MachineListEvent.ADD_MACHINE);
			}
			return true;
		}
		return false;
	}

	/**
	 * Replaces an equal entry with the given instance and moves it to the end of the list.
	 */
	public void overwriteMachine(Machine machine)
	{
		machineList.remove(machine);
		machineList.add(machine);
	}

	public void removeMachine(Machine machine)
	{
		// Listeners are told before removal, so they still find the machine in the list and its
		// group.
		fireMachineEvent(machine, MachineListEvent.REMOVE_MACHINE);
		machineList.remove(machine);
		removeFromGroup(machine);
	}

	public int size()
	{
		return machineList.size();
	}

	public void clear()
	{
		machineList.clear();
		updateMachineGroupList();
	}

	/**
	 * Returns the live list; edits made through it bypass the group index and listeners.
	 */
	public ArrayList<Machine> getArrayList()
	{
		return machineList;
	}

	public Machine getMachine(int index)
	{
		return machineList.get(index);
	}

	public int indexOfMachine(Machine machine)
	{
		return machineList.indexOf(machine);
	}

	public String getMachineName(int index)
	{
		return machineList.get(index).getName();
	}

	public boolean contains(Machine machine)
	{
		return machineList.contains(machine);
	}

	/**
	 * Compares each machine's toString() with the argument; if several match, the last one wins,
	 * and null is returned when none match.
	 */
	public Machine getMachineByIdentificationOrLogin(String login)
	{
		Machine machine = null;
		for(int i = 0; i < machineList.size(); i++)
		{
			if(machineList.get(i).toString().equals(login))
			{
				machine = machineList.get(i);
			}
		}
		return machine;
	}

	public Machine getMachineByIdentification(String identification)
	{
		Machine machine = null;
		for(int i = 0; i < machineList.size(); i++)
		{
			if((machineList.get(i).getIdentification()).equals(identification))
			{
				machine = machineList.get(i);
			}
		}
		return machine;
	}

	/**
	 * Only computes a free name and does not store it. Example with user "bob", machine "host" and
	 * 5 entries: "bob@host", then "bob@host(5)", then "bob_5@host". The last fallback, "bob_" plus
	 * a random number from 0 to 10000, is returned without another check.
	 */
	public String setNewUniqueMachineName(String user, String machine)
	{
		String newIdent = user + "@" + machine;

		if(getMachineByIdentification(newIdent) != null)
		{
			newIdent = user + "@" + machine + "(" + machineList.size() + ")";

			if(getMachineByIdentification(newIdent) != null)
			{
				newIdent = user + "_" + machineList.size() + "@" + machine;

				if(getMachineByIdentification(newIdent) != null)
				{
					newIdent = user + "_" + Math.round(Math.random() * 10000)
							+ "@" + machine;
				}
			}
		}
		return newIdent;
	}

	public MachineGroupList getMachineGroupList()
	{
		return this.machineGroupList;
	}

	/**
	 * Eventlistener
	 */
	private ArrayList<MachineListListener> machineListener = new ArrayList<MachineListListener>();

	/**
	 * Duplicate registrations are ignored.
	 */
	public void addMachineListListener(MachineListListener listener)
	{
		if(machineListener == null)
		{
			machineListener = new ArrayList<MachineListListener>();
		}
		if(machineListener != null && !machineListener.contains(listener))
		{
			machineListener.add(listener);
		}
	}

	public void removeJobListener(MachineListListener listener)
	{
		if(listener != null && machineListener != null
				&& machineListener.contains(listener))
		{
			machineListener.remove(listener);
		}
	}

	public void fireMachineListChanged(MachineListEvent evt)
	{
		// Iterates backwards, so a listener may remove itself during the callback without skipping
		// others; the newest listener is notified first.
		for(int i = machineListener.size() - 1; i >= 0; i--)
		{
			machineListener.get(i).machineListChanged(evt);
		}
	}

	public synchronized void fireMachineEvent(Object source, int type,
			MachineGroup machineGroup)
	{
		MachineListEvent e = new MachineListEvent(source, type, machineGroup);
		fireMachineListChanged(e);
	}

	public synchronized void fireMachineEvent(Object source, int type)
	{
		MachineListEvent e = new MachineListEvent(source, type);
		fireMachineListChanged(e);
	}

	/**
	 * Re-adding each machine fires Add_GROUP once for every group created, and CHANGE_ALL follows
	 * at the end.
	 */
	public void updateMachineGroupList()
	{
		machineGroupList.clear();
		Machine m;
		for(int i = 0; i < machineList.size(); i++)
		{
			m = machineList.get(i);
			addToGroup(m);
		}
		fireMachineEvent(this, MachineListEvent.CHANGE_ALL);

	}

	/**
	 * Groups are created on demand, and each creation fires Add_GROUP carrying the new group.
	 */
	private void addToGroup(Machine m)
	{
		if(m.getGroupName().trim().equals(""))
		{
			MachineGroup mgDefault = machineGroupList.getByGroupName("Default");
			if(mgDefault == null)
			{
				mgDefault = new MachineGroup("Default");
				machineGroupList.addMachineGroup(mgDefault);
				fireMachineEvent(m, MachineListEvent.Add_GROUP, mgDefault);
			}
			mgDefault.addMachine(m);
		}
		else if(machineGroupList.getByGroupName(m.getGroupName()) != null)
		{
			machineGroupList.getByGroupName(m.getGroupName()).addMachine(m);
		}
		else
		{
			MachineGroup mg = new MachineGroup(m.getGroupName());
			mg.addMachine(m);
			machineGroupList.addMachineGroup(mg);
			fireMachineEvent(m, MachineListEvent.Add_GROUP, mg);
		}
	}

	/**
	 * Returns whether any group held the machine.
	 */
	private boolean removeFromGroup(Machine m)
	{
		boolean removed = false;
		if(machineGroupList.getByGroupName(m.getGroupName()) != null)
		{
			removed = machineGroupList.getByGroupName(m.getGroupName())
					.removeMachine(m);
		}
		// addToGroup puts a blank group name into the Default group.
		if(!removed && m.getGroupName().trim().equals("")
				&& machineGroupList.getByGroupName("Default") != null)
		{
			removed = machineGroupList.getByGroupName("Default")
					.removeMachine(m);
		}
		return removed;
	}
}
