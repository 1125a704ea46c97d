/*
 * Renders job-template table cells centred, formats doubles with a fixed pattern and a dot as
 * decimal separator, and shows Image values as icons. getTableCellRendererComponent lets the
 * default renderer fill the label through setValue, then raises the height of row 3 whenever the
 * label needs more than the largest height seen so far.
 */
package de.zenrinia.tmolex.menus.jobAttributes.jobTemplates;

import de.zenrinia.tmolex.projects.TemplateList;

import java.awt.Component;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for job template tables
 * 
 *
 */
public class JobTemplateRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 1124L;
	
	/**
	 * Up to six fraction digits, padded by two spaces on each side, with trailing zeros dropped:
	 * 3.0 gives "  3  ", 1.5 gives "  1.5  " and -2.125 gives "  -2.125  ".
	 */
	private static final DecimalFormat decformat=new DecimalFormat("  ###.######  ;-###.######  ");
	
	private TemplateList templateList;
	
	/**
	 * Largest height applied to row 3 so far; it starts at 0 and only grows.
	 */
	private int minSizeprints=0;
	
	/**
	 * Constructor
	 * @param templateList
	 */
	public JobTemplateRenderer(TemplateList templateList){
		this.templateList=templateList;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
		
		JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
				 column);
		
		component.setHorizontalAlignment(SwingConstants.CENTER);
		
		// show several lines
		if(row==3 &&((int)getMinimumSize().getHeight())>minSizeprints){
			// Row 3 is resized only when the label's minimum height for the text just set exceeds
			// the stored maximum, so the row never shrinks and setRowHeight is not called on every
			// render.
			minSizeprints=(int)getMinimumSize().getHeight();
			table.setRowHeight(row,minSizeprints);
		}
			
			
		return component;
	}
	
	@Override
	public void setValue(Object value) {
		if (value instanceof Double) {
			// getDecimalFormatSymbols() returns a copy, so it has to be set back
			DecimalFormatSymbols symbols=decformat.getDecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			decformat.setDecimalFormatSymbols(symbols);
			String strValue=decformat.format(value);	
			setText(strValue);
			setIcon(null);
		} else if (value instanceof String) {
			setText((String) value);
			setIcon(null);
		} else if (value instanceof Integer) {
			setText(String.valueOf((Integer) value));
			setIcon(null);
		} else if (value instanceof Boolean) {
			setIcon(null);
		} else if (value instanceof Float) {
			setText(String.valueOf((Float) value));
			setIcon(null);
		} else if(value instanceof Image){
			// The text is cleared so that only the icon shows.
			setIcon(new ImageIcon((Image) value));
			setText(null);
		}
	}

}
