/*
 * Renders atom table cells. Doubles show up to four decimals with a '.' separator, strings and
 * integers appear as plain text, column 1 is centred and columns 2 to 4 are right aligned.
 */
package de.zenrinia.tmolex.menus.Geometry;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ATCORenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1124L;
	/**
	 * Positive numbers get two leading and two trailing spaces, negative ones a minus sign and two
	 * trailing spaces; for example 1.23456 shows as "  1.2346  ".
	 */
	private static final DecimalFormat decformat =  new DecimalFormat("  ###.####  ;-###.####  ");
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

	    Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    if (column == 1)
	    {
			((JLabel) component).setHorizontalAlignment(SwingConstants.CENTER);
	    }
	    else if (column == 2 | column == 3 |  column == 4)
	    {
			((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);	    	
	    }
	    return component;
	}
	
	@Override
	public void setValue(Object value) {
	
		if(value instanceof Double){
			// Forcing '.' makes the separator independent of the default locale; the shared static
			// format is updated on every call.
			DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			decformat.setDecimalFormatSymbols(symbols);
			String strValue = decformat.format(value);
			setText(strValue);
		}else if(value instanceof String){
			setText((String)value);
		}else if(value instanceof Integer){
			setText(String.valueOf(((Integer)value).intValue()));
		}else
		{
			super.setValue(value);
		}
	}
}
