/*
 * Renders the header of the machine table. It takes the component from the table header's own
 * default renderer, so headers keep their usual look, then sets text alignment and a tooltip from
 * resource strings for columns 0 to 9. Columns past 9 are returned as the default renderer
 * produced them.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This renderer shows the column names in the table of machines, also for every
 * column a tooltip will be shown.
 */
class RemoteHeaderRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object label, boolean isSelected, boolean hasFocus, int row, int column) {
		// The cast relies on the header's default renderer returning a JLabel, as the standard
		// Swing header renderer does.
		JLabel headerLabel = (JLabel) table.getTableHeader().getDefaultRenderer()
				.getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);
		// column is the view index passed in by the table, so each tooltip and alignment follows
		// the position where a column is displayed.
		if (column == 0) {
			headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_ID"));
		} else if (column == 1) {
			headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_IP"));
		} else if (column == 2) {
			headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_GROUP"));
		} else if (column == 3) {
			headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_USER"));
		}
		else if (column == 4) {
			headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_WD"));
		}
		else if (column == 5) {
			headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_TM"));
		}
		else if (column == 6) {
			// Columns 6 to 8, the CPU and RAM ones judging by their tooltip keys, are
			// right-aligned. Columns 1 and 9 are centred and the rest are left-aligned.
			headerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_CPU_USED"));
		}
		else if (column == 7) {
			headerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_CPU_BUSY"));
		}
		else if (column == 8) {
			headerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_RAM"));
		}
		else if (column == 9) {
			headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
			headerLabel.setToolTipText(CbConfiguration.getResBString("TT_MACHINE_QUEUE_USED"));
		}
		// The same label is handed back, so the header's own styling and text stay as the default
		// renderer set them.
		return headerLabel;
	}
}
