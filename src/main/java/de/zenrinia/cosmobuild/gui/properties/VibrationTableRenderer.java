/*
 * Reuses the default label rendering for the vibration table and only sets per-column alignment,
 * plus a tinted background when drawing a header. The model creates one header instance and one
 * cell instance per column, and the isHeader flag fixed at construction decides which role an
 * instance plays.
 */
package de.zenrinia.cosmobuild.gui.properties;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class VibrationTableRenderer extends DefaultTableCellRenderer {

    private final boolean isHeader;

    /*
     * Default constructor
     */
    public VibrationTableRenderer(boolean isHeader) {
        this.isHeader = isHeader;
    }

    /*
     * @see DefaultTableCellRenderer #getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // The default renderer returns itself, which is a JLabel, so the cast holds and the
        // alignment set below applies to this cell.
        JLabel cellLabel = (JLabel)super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);

        //Number of Mode column
        if (column == 0) {
            cellLabel.setHorizontalAlignment(SwingConstants.CENTER);
            //Symmetry species column
        } else if (column == 1) {
            cellLabel.setHorizontalAlignment(SwingConstants.CENTER);
            //Frequency wavenumbers column
        } else if (column == 2) {
            cellLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            //Intensities column
        } else if (column == 3) {
            cellLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            //IR column
        } else if (column == 4) {
            cellLabel.setHorizontalAlignment(SwingConstants.CENTER);
            //RAMAN column
        } else if (column == 5) {
            cellLabel.setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            // Any column past the sixth is left-aligned.
            cellLabel.setHorizontalAlignment(SwingConstants.LEFT);
        }

        if (isHeader) {
            // The header background has an alpha of 100 out of 255, so it is partly transparent.
            cellLabel.setBackground(new Color(0xa6, 0xd8, 0xdc, 100));
        }
        return cellLabel;
    }
}
