/*
 * Renders the cells of the multiple-job results table. getTableCellRendererComponent lets the
 * default renderer set colours and call setValue, then aligns the label by column index. setValue
 * shows a Double as fixed decimal text with a dot separator, or blank for NaN. It shows Strings,
 * Integers, Booleans and Floats as plain text and an Image as an icon, and each of these branches
 * clears whichever of text or icon it does not use.
 */
package de.zenrinia.tmolex.menus.results.multiple;

import java.awt.Component;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MultipleJobRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1124L;
    /**
     * The positive pattern puts two spaces on both sides and the negative pattern puts two spaces
     * after the number, with up to six fraction digits, so 1.5 becomes "  1.5  " and -1.5 becomes
     * "-1.5  ". The instance is static, so every renderer shares it.
     */
    private static final DecimalFormat decformat = new DecimalFormat("  ###.######  ;-###.######  ");

    public MultipleJobRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object label, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, label, isSelected,
                hasFocus, row, column);

        // Column 0 is left-aligned, columns 4 and 5 are right-aligned, and every other column is
        // centred.
        if (column == 0) {
            component.setHorizontalAlignment(JLabel.LEFT);
        } else if (column == 4 || column == 5) {
            component.setHorizontalAlignment(JLabel.RIGHT);
        } else {
            component.setHorizontalAlignment(JLabel.CENTER);
        }

        return component;
    }

    @Override
    public void setValue(Object value) {
        String strValue;
        if (value instanceof Double) {
            if (((Double) value).isNaN()) {
                setText("");
            } else {
                // getDecimalFormatSymbols returns a copy, so it has to be set back
                DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
                // Forcing '.' keeps the output the same whatever the default locale's separator
                // is.
                symbols.setDecimalSeparator('.');
                decformat.setDecimalFormatSymbols(symbols);
                strValue = decformat.format(value);

                setText(strValue);
            }
            // One label is reused for every cell, so the icon has to be cleared here or an icon
            // from an Image cell would stay on later text cells.
            setIcon(null);
        } else if (value instanceof String) {
            setText((String) value);
            setIcon(null);
        } else if (value instanceof Integer) {
            setText(String.valueOf((Integer) value));
            setIcon(null);
        } else if (value instanceof Boolean) {
            setText(String.valueOf((Boolean) value));
            setIcon(null);
        } else if (value instanceof Float) {
            setText(String.valueOf((Float) value));
            setIcon(null);
        } else if (value instanceof Image) {
            setIcon(new ImageIcon((Image) value));
            setText(null);
        }

    }
}
