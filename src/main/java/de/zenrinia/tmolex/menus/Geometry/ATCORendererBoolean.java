/*
 * Draws Boolean cells as centred checkboxes that take their background from a neighbouring cell's
 * renderer, so they match the row's normal and selection colours.
 */
package de.zenrinia.tmolex.menus.Geometry;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ATCORendererBoolean extends JCheckBox implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Boolean newSelectedValue=(Boolean)value;

		this.setSelected(newSelectedValue);
		setHorizontalAlignment(SwingConstants.CENTER);

		// Column 0 copies its background from column 1, and every other column copies from column
		// 0.
		if (column!=0)
			setBackground(table.getCellRenderer(row, 0).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, 0).getBackground());
		else
			setBackground(table.getCellRenderer(row, 1).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, 1).getBackground());

		// The enabled flag is set on every call, because this one checkbox renders every cell;
		// only column 6 is drawn disabled.
		if(column==6)
			setEnabled(false);
		else
			setEnabled(true);

		return this;
	}
}
