/*
 * Table cell renderer that shows the values of columns 1 and 2 in an 11-point monospaced font,
 * right aligned, and leaves other columns and null values as the default renderer drew them.
 */
package de.zenrinia.cosmobasics.render;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CTRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object label,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel cell = (JLabel) super.getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);

        if (label == null) return cell;

        // JTable passes view column indexes, so if the user moves columns, the style follows the
        // position, not the model column.
        if (column == 1) {
            cell.setText(label.toString());
            cell.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
            cell.setHorizontalAlignment(SwingConstants.RIGHT);
            return cell;
        } else if (column == 2) {
            cell.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
            cell.setHorizontalAlignment(SwingConstants.RIGHT);
            return cell;
        }
        return cell;
    }
}
