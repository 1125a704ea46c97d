/*
 * Renders template table cells as left-aligned labels and formats Double values to at most four
 * decimals with a dot as separator, whatever the locale. getTableCellRendererComponent lets the
 * default renderer fill the label through setValue, then sets the alignment. TemplateTable
 * installs a new instance on every column each time its list changes.
 */
package de.zenrinia.tmolex.dialogs.panels;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TemplateTableRenderer extends DefaultTableCellRenderer {

	/**
	 * The positive pattern pads two spaces on each side; the negative one adds a minus and two
	 * trailing spaces. So 3.14159 becomes "  3.1416  " and -2.5 becomes "-2.5  ".
	 */
	private static final DecimalFormat decformat = new DecimalFormat("  ###.####  ;-###.####  ");
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		// The default renderer returns itself as a JLabel, after calling setValue below to set its
		// text.
		JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,  hasFocus, row, column);
		// These are the same five rows whose labels the model indents with spaces.
		if (column == 0 && (row == TemplateTableModel.ROW_COSMO | row == TemplateTableModel.ROW_PERIODIC | row == TemplateTableModel.ROW_MULTIPLICITY | 
				row == TemplateTableModel.ROW_FREEZE_ORBITALS | row == TemplateTableModel.ROW_FERMI_SMEARING )) {
			component.setHorizontalAlignment(SwingConstants.LEFT);
			component.setAlignmentX(5);
		} else {
			component.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return component;

	}
	
    public void setValue(Object value) {
    	if (value instanceof Double) {
            // getDecimalFormatSymbols returns a copy, so it has to be set back
            DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            decformat.setDecimalFormatSymbols(symbols);
			String strValue = decformat.format(value);
			setText(strValue);
        }else if (value instanceof String) {
            setText((String)value);
        }else if(value instanceof Integer) {
            setText(String.valueOf(((Integer)value).intValue()));
        }else {
            // Any other type falls back to the default renderer, which shows toString, or empty
            // text for null.
            super.setValue(value);
        }
    }

}
