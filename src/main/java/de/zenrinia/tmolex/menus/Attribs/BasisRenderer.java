package de.zenrinia.tmolex.menus.Attribs;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders, represents the data
 */
public class BasisRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1124L;
    /**
     * Positive numbers get two leading spaces where negatives get the minus sign, so columns line
     * up. For example, 1.5 gives "  1.5000  " and -1.5 gives "-1.5000  ".
     */
    private static final DecimalFormat decformat = new DecimalFormat("  ##0.0000  ;-##0.0000  ");

    /**
     * Handles single cells in the table.
     *
     * @param table    the table where the cell belongs to
     * @param label  the data
     * @param isSelected    indicates if cell is selected
     * @param hasFocus indicates if cell has focus
     * @param row    the index of the row
     * @param col    the index of the column
     * @return the cell
     */
    public Component getTableCellRendererComponent(JTable table, Object label,
                                                   boolean isSelected, boolean hasFocus, int row, int col)
    {
        JLabel comp = (JLabel) super.getTableCellRendererComponent(table, label, isSelected,
                hasFocus, row, col);

        // Column 4 is right-aligned and the listed columns are centred. Any other column keeps the
        // label's current alignment.
        if (col == 0 || col == 1 || col == 2 || col == 3 || col == 5 || col == 6)
        {
            comp.setHorizontalAlignment(SwingConstants.CENTER);
        }
        else if (col == 4)
        {
            comp.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return comp;
    }

    /**
     * Convert value to string and set it as text of the cell
     * justified
     *
     * @param val    value to insert
     */
    public void setValue(Object val)
    {
        if (val instanceof Double)
        {
            // getDecimalFormatSymbols returns a copy, so the change only takes effect once it is
            // set back. This forces '.' whatever the default locale.
            DecimalFormatSymbols symbols = decformat.getDecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            decformat.setDecimalFormatSymbols(symbols);
            String value = decformat.format(val);
            setText(value);
        }
        else if (val instanceof String)
        {
            setText((String) val);
        }
        else if (val instanceof Integer)
        {
            setText(String.valueOf((Integer) val));
        }

    }
}
