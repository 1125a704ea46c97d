/*
 * Centers every table and header cell, frames row 0 with an etched border and paints header cells
 * in the shared header color. One instance serves data cells and another serves headers, chosen by
 * the constructor flag.
 */
package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial") class IrrepTableRenderer extends
	DefaultTableCellRenderer {

    private boolean isHeader = false;

    public IrrepTableRenderer(final boolean isHeader) {
	this.isHeader = isHeader;
    }

    @Override public Component getTableCellRendererComponent(
	    final JTable table, final Object label, final boolean isSelected,
	    final boolean hasFocus, final int row, final int column) {

	// The superclass sets text, colors and a border for this call and returns itself, which is a
	// JLabel, so the cast holds.
	final JLabel cell = (JLabel) super.getTableCellRendererComponent(table,
		label, isSelected, hasFocus, row, column);

	if (row == 0) {
	    cell.setBorder(new EtchedBorder());
	}
	cell.setHorizontalAlignment(SwingConstants.CENTER);
	if (isHeader) {
	    cell.setBackground(Resources.COLOR_TABLE_HEADER);
	}
	return cell;
    }
}
