package de.zenrinia.tmolex.ORGui;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for human readable number display in tables.
 */
public class NumericTableRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1124L;
    /**
     * Two spaces pad each side, and negatives get a leading "-". For example, 3.14159265 gives "
     * 3.141593  ", or "  3.14  " with the short format.
     */
    private static final DecimalFormat decformat = new DecimalFormat("  ###.######  ;-###.######  ");
    private static final DecimalFormat decformatE = new DecimalFormat("  ###.####E0  ;-###.####E0  ");
    private static final DecimalFormat shortdecformat = new DecimalFormat("  ###.##  ;-###.##  ");
    /**
     * This is the same pattern as decformatE, so small values show up to four fraction digits
     * whether or not rounding is on.
     */
    private static final DecimalFormat shortdecformatE = new DecimalFormat("  ###.####E0  ;-###.####E0  ");
    private boolean rounded = false;

    /**
     * Constructor with boolean value for rounding of displayed numbers.
     * @param rounded rounded decimal places (2 or 6)
     */
    public NumericTableRenderer(boolean rounded) {
        this.rounded = rounded;
    }

    /**
     * Set the renderer settings for the specific JTable.
     * <p>
     * Values are aligned to the right.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass applies selection and focus colours and calls setValue. Only the
        // alignment is changed here.
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
        component.setHorizontalAlignment(SwingConstants.RIGHT);
        return component;
    }

    /**
     * Values that are not Double, String or Integer, including null, are shown as the superclass
     * shows them.
     */
    @Override
    public void setValue(Object value) {
        String strValue;
        if (value instanceof Double) {
            if (rounded) {
                // Every value below 0.0001, including zero and all negatives, uses the exponent
                // format.
                if ((Double) value < 0.0001) {
                    // The formats are static and shared, so the '.' separator is forced on each
                    // use, whatever the default locale.
                    useDotSeparator(shortdecformatE);
                    strValue = shortdecformatE.format(value);
                } else {
                    useDotSeparator(shortdecformat);
                    strValue = shortdecformat.format(value);
                }
            } else {
                if ((Double) value < 0.0001) {
                    useDotSeparator(decformatE);
                    strValue = decformatE.format(value);
                } else {
                    useDotSeparator(decformat);
                    strValue = decformat.format(value);
                }
            }
            setText(strValue);
        } else if (value instanceof String) {
            setText((String) value);
        } else if (value instanceof Integer) {
            setText(String.valueOf((Integer) value));
        } else {
            super.setValue(value);
        }
    }

    // getDecimalFormatSymbols() returns a copy, so the changed symbols have to be set back
    private static void useDotSeparator(DecimalFormat format) {
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
    }

}
