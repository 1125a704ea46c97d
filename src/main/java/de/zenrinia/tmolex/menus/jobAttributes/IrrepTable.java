/*
 * Shows a list of IrrepExState objects as a Swing table with one fixed-width column per entry;
 * IrrepTableModel holds the data and handles edits, and a new model is built whenever a new list
 * arrives.
 */
package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.tmolex.chemistry.IrrepExState;

import java.util.ArrayList;

import javax.swing.JTable;

@SuppressWarnings("serial") public class IrrepTable extends JTable {
    private IrrepTableModel tbmIrrep;

    //~ Constructors -----------------------------------------------------------

    public IrrepTable(final ArrayList<IrrepExState> irrepExList) {
	tbmIrrep = new IrrepTableModel(irrepExList);
	this.setModel(tbmIrrep);
	tbmIrrep.setColumnWidth(this);
	this.setRowSelectionAllowed(false);
	// Commits an open cell edit when focus leaves the table, so a typed value is not dropped.
	this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    //~ Methods ----------------------------------------------------------------

    public void updateTable(final ArrayList<IrrepExState> irrepExList) {
	tbmIrrep = new IrrepTableModel(irrepExList);
	setModel(tbmIrrep);
	// setModel rebuilds the columns, so the renderers and widths have to be applied again.
	tbmIrrep.setColumnWidth(this);
    }
}
