/*
 * Renders job table cells: it sets each column's horizontal alignment and writes Double values
 * through a fixed pattern with a dot separator.
 */
package de.zenrinia.tmolex.menus.administration;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class JobRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 1124L;
	/**
	 * One formatter is shared by all instances: at most four decimals and two spaces on each side,
	 * e.g. 1.23456 shows as "  1.2346  " and -2.5 as "-2.5  ".
	 */
	private static final DecimalFormat decformat = new DecimalFormat("  ###.####  ;-###.####  ");
	
	public Component getTableCellRendererComponent(JTable table, Object label, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass returns this renderer after calling setValue, so the alignment set below
		// applies to the returned label.
		JLabel component = (JLabel) super.getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);
			if (column == 1 || column == 2) {
				this.setHorizontalAlignment(JLabel.LEFT);
			} else if (column == 0 || column == 5) {
				this.setHorizontalAlignment(JLabel.CENTER);
			} else if (column == 3 | column == 4) {
				this.setHorizontalAlignment(JLabel.LEFT);
		}
		return component;
	}
	
	public void setValue(Object value) {

		if (value instanceof Double) {
			// getDecimalFormatSymbols returns a copy, so the changed symbols must be set back; the
			// dot is used whatever the default locale is.
			DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			decformat.setDecimalFormatSymbols(symbols);
			String strValue = decformat.format(value);
			this.setText(strValue);
		}
		else if (value instanceof String) {
			this.setText((String)value);
		}
		else if (value instanceof Integer) {
		    this.setText(String.valueOf((Integer)value));
		}
	}

	
}
