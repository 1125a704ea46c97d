/*
 * Adjusts the default label renderer for each column. The directory columns are left-aligned and
 * show the full path as a tooltip, and the numeric columns are right-aligned. The queue column
 * replaces its text with a selected or not-selected icon.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class RemoteTableRenderer extends DefaultTableCellRenderer {

    public RemoteTableRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (column == RemoteTableModel.INDEX_TURBOMOLE_DIR) {
            cell.setHorizontalAlignment(SwingConstants.LEFT);
            // The tooltip repeats the path, so entries cut off by the narrow column can still be
            // read.
            cell.setToolTipText((String) table.getValueAt(row, column));
        } else if (column == RemoteTableModel.INDEX_WORK_DIRECTORY) {
            cell.setHorizontalAlignment(SwingConstants.LEFT);
            cell.setToolTipText((String) table.getValueAt(row, column));
        } else if (column == RemoteTableModel.INDEX_USE_MAX_CPU
                || column == RemoteTableModel.INDEX_TOTAL_AVAILABLE_RAM
                || column == RemoteTableModel.INDEX_UTILIZED_CPU) {
            cell.setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (column == RemoteTableModel.INDEX_QUEUE_USED) {
            // Reads the value back from the table, then clears the label text so only the icon
            // shows.
            boolean used = (Boolean) table.getValueAt(row, column);
            cell.setHorizontalAlignment(SwingConstants.CENTER);
            cell.setText("");
            if (used) {
                cell.setIcon(Resources.ICON_SELECTED_16);
            } else {
                cell.setIcon(Resources.ICON_NOT_SELECTED_16);
            }
        }
        return cell;

    }
}
