/*
 * Builds the right-click menu of the machine management panel. Its workload-check item is driven
 * by a given action, and its add, copy and delete items report to one shared listener. The export
 * and import items get their own actions. Items appear in the menu in the order they are added.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.actions.machines.ExportMachineAction;
import de.zenrinia.cosmobasics.actions.machines.ImportMachineAction;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.runExternal.ShowWorkloadAction;

import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This is the popup menu of the machine management.
 */

public class MachinesPopupMenu extends JPopupMenu {

	private final JMenuItem miCheckWorkLoad = new JMenuItem(CbConfiguration.resBCbasics.getString("BTN_CHECK_WORKLOAD"));
	private final JMenuItem miDeleteMachine;
	private final JMenuItem miAddMachine;
	private final JMenuItem miCopyMachine;
	private final JMenuItem miServerExport;
	private final JMenuItem miServerImport;

	public MachinesPopupMenu(ActionListener popupMenuListener, MachineManagementPanel parentDialog, ShowWorkloadAction showWorkloadAction) {
		super();
		// setAction takes the item's text from the action, so the label given in the field
		// initializer is replaced.
		miCheckWorkLoad.setAction(showWorkloadAction);
		miDeleteMachine = new JMenuItem(CbConfiguration.resBCbasics.getString("BTN_DELETE_MACHINE"));
		// Delete, add and copy share one listener, which has to tell them apart by event source or
		// action command.
		miDeleteMachine.addActionListener(popupMenuListener);
		miAddMachine = new JMenuItem(CbConfiguration.resBCbasics.getString("MI_ADD_MACHINE"));
		miAddMachine.addActionListener(popupMenuListener);
		miCopyMachine = new JMenuItem(CbConfiguration.resBCbasics.getString("BTN_CLONE_MACHINE"));
		miCopyMachine.addActionListener(popupMenuListener);

		// The panel's top-level ancestor is cast to Window, so the panel must already sit inside a
		// window when the menu is built.
		miServerExport = new JMenuItem(new ExportMachineAction((Window)parentDialog.getTopLevelAncestor()));
		miServerImport = new JMenuItem(new ImportMachineAction(parentDialog));
		
		add(miCheckWorkLoad);
		add(miAddMachine);
		add(miCopyMachine);
		add(miDeleteMachine);
		add(miServerExport);
		add(miServerImport);
		
	}
}
