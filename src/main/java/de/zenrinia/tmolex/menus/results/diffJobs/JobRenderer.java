/*
 * Draws each table cell as a centred label: images become icons, doubles become fixed-format
 * decimal text, and strings, integers, booleans and floats become plain text. It also grows row
 * 7's height to the largest minimum label height seen since the last reset.
 */
package de.zenrinia.tmolex.menus.results.diffJobs;

import java.awt.Component;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class JobRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1124L;
	/**
	 * Positive numbers get two spaces on each side and negatives a leading minus with two trailing
	 * spaces, with up to six fraction digits; for example 1.5 gives "  1.5  " and -12.125 gives
	 * "-12.125  ".
	 */
	private static final DecimalFormat decformat = new DecimalFormat("  ###.######  ;-###.######  ");
	/**
	 * The tallest height applied to row 7 so far; it only rises until resetMinSizeprints sets it
	 * back to 0.
	 */
	private int minSizeprints = 0;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component component = null;
		component = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		((JLabel)component).setHorizontalAlignment(JLabel.CENTER);
		// row 7 holds the structure images; grow its height to fit them
		if(row == 7 && (int)getMinimumSize().getHeight() > minSizeprints) {
			minSizeprints = (int)getMinimumSize().getHeight();
			table.setRowHeight(row, minSizeprints);
		}
		return component;
	}
	
	@Override
	public void setValue(Object value) {
		if(value instanceof Image) {
			setIcon(new ImageIcon((Image)value));
			setText(null);
		} else if( value instanceof Double) {
			// NaN is shown as an empty cell.
			if(((Double)value).isNaN())
				setText("");
			else {
				// Forces '.' as the decimal separator whatever the default locale, on the
				// formatter shared by all renderers.
				DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
				symbols.setDecimalSeparator('.');
				decformat.setDecimalFormatSymbols(symbols);
				String strValue = decformat.format(value);
				setText(strValue);
			}
			setIcon(null);
		} else if(value instanceof String) {
			setText((String)value);
			setIcon(null);
		} else if(value instanceof Integer) {
			setText(String.valueOf(((Integer)value)));
			setIcon(null);
		}else if(value instanceof Boolean) {
			setText(String.valueOf(((Boolean)value)));
			setIcon(null);
		}else if(value instanceof Float) {
			setText(String.valueOf(((Float)value)));
			setIcon(null);
		}
	}
	
	/**
	 * Lets the panel start height tracking over when the table's content changes.
	 */
	public void resetMinSizeprints() {
		minSizeprints = 0;
	}
	
}
