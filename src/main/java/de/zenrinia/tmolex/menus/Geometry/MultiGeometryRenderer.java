/*
 * Renders cells of the multi-geometry table. Doubles and floats are shown with up to two decimals
 * and a '.' separator, and NaN doubles are shown as "--". Strings that match a periodicity label
 * get a border icon, and Image values appear as icons. Unselected column-2 floats are tinted by
 * sign. Rows grow to fit the renderer's minimum height when column 3 is rendered, and the tallest
 * height per row is kept until resetSizes.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.chemistry.Periodicity;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.TmoleX;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class MultiGeometryRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1124L;

    /**
     * Both subpatterns pad with two trailing spaces, and positives also get two leading spaces. So
     * 1.5 becomes "  1.5  " and -3.5 becomes "-3.5  ". The format is static, so all renderers
     * share it.
     */
    static final DecimalFormat decformat = new DecimalFormat("  ###.##  ;-###.##  ");

	/**
	 * Maps a row index to the largest minimum height seen for column 3 in that row.
	 */
	private final HashMap<Integer, Integer> minSizeprints = new HashMap<Integer, Integer>();

	private static final Color color_light_blue = new Color(150, 220, 220, 100);

	private final static String periodicies[] = { Periodicity.shortPeriodicList[0],Periodicity.shortPeriodicList[1],
	Periodicity.shortPeriodicList[2],Periodicity.shortPeriodicList[3],TmoleX.resBTmoleX.getString("LAB_OFF")};

	static {
		// The array must be sorted because setValue looks strings up with Arrays.binarySearch.
		Arrays.sort(periodicies);
	}

	@Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// DefaultTableCellRenderer returns itself, so the alignment set below applies to this
		// component. Columns above 3 keep the alignment left from the previous cell.
		JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (column == 1) setHorizontalAlignment(SwingConstants.LEFT);
		else if (column == 2) setHorizontalAlignment(SwingConstants.CENTER);
		else if (column == 0 || column == 3) setHorizontalAlignment(SwingConstants.CENTER);

		if (column == 3) {
			if (this.minSizeprints.get(row)==null) this.minSizeprints.put(row, 0);

			// Row height only grows. If the stored height is 32 and the minimum is now 40, both
			// become 40, and later smaller minimums are ignored.
			if (this.getMinimumSize() != null && minSizeprints != null && (int) this.getMinimumSize().getHeight() > this.minSizeprints.get(row)) {
				this.minSizeprints.put(row, (int) this.getMinimumSize().getHeight());
				table.setRowHeight(row, this.minSizeprints.get(row));
			}
		}

		// Selected cells keep the selection background from super. A NaN float fails all three
		// comparisons and falls through to white.
		if (column == 2 && value instanceof Float && !isSelected) {
			if ((Float)value == 0.0f) {
				component.setBackground(Color.white);
			}
			else if ((Float)value > 0.0f) {
				component.setBackground(color_light_blue);
			}
			else if ((Float)value < 0.0f) {
				component.setBackground(Color.lightGray);
			}
			else component.setBackground(Color.white);
		}
		else {
			if (!isSelected) component.setBackground(Color.white);
		}

		return component;
	}

	@Override
    public void setValue(Object value) {
		if (value instanceof Double) {
			DecimalFormatSymbols symbols = MultiGeometryRenderer.decformat.getDecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			MultiGeometryRenderer.decformat.setDecimalFormatSymbols(symbols);
			// Double.equals treats NaN as equal to NaN, unlike ==, so this test does detect NaN.
			if (!((Double) value).equals(Double.NaN)) {
				String strValue = MultiGeometryRenderer.decformat.format(value);
				this.setText(strValue);

			}
			else
				this.setText("--");
			this.setIcon(null);

		}
		else if (value instanceof Float) {
			DecimalFormatSymbols symbols = MultiGeometryRenderer.decformat.getDecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			MultiGeometryRenderer.decformat.setDecimalFormatSymbols(symbols);
			String strValue = MultiGeometryRenderer.decformat.format(value);
			this.setText(strValue);
			this.setIcon(null);

		}
		else if (value instanceof String) {
			this.setText((String) value);
			// Matching against the sorted labels, for example the localized "off" entry, adds the
			// periodic-border icon.
			if (Arrays.binarySearch(MultiGeometryRenderer.periodicies, value) >= 0)
				this.setIcon(Resources.ICON_PERIODIC_BORDER);
			else
				this.setIcon(null);

		}
		else if (value instanceof Integer) {
			this.setText(String.valueOf((Integer) value));
			this.setIcon(null);

		}
		else if (value instanceof Image) {
			this.setIcon(new ImageIcon((Image) value));
			this.setText(null);

		}
	}

	/**
	 * After clearing, the next column-3 render sets each row to its current minimum height, which
	 * may be smaller than before.
	 */
	public void resetSizes() {
		this.minSizeprints.clear();

	}
}
