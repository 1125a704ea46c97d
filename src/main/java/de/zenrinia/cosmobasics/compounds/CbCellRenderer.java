/*
 * Renders CbListItem entries for a list or combo box, taking text and colors from the item and
 * marking the selection either with a colored border or with colored text, as chosen by
 * setSelectionBehavior.
 */
package de.zenrinia.cosmobasics.compounds;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * The class creates a special combobox renderer.
 */
public class CbCellRenderer extends DefaultListCellRenderer {

	public static final int BORDER = 0;
	public static final int COLOR = 1;

	private int behavior = COLOR;

	private Color selectedColor = Color.blue;

	public CbCellRenderer() {
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object object, int index, boolean iss,
			boolean chf) {

		if (object != null) {
			// Every non-null value must be a CbListItem; anything else fails with a
			// ClassCastException.
			CbListItem item = (CbListItem) object;

			if (item.getContent() == null) {
				setText("");
				setForeground(Color.black);
				setBackground(Color.white);

			} else {
				setText(item.getContent());

				setForeground(item.getColor());
				setBackground(item.getBackground());
			}

			// Rendering a selected item that is not selectable removes it from the list selection,
			// so such items cannot stay selected.
			if (iss && !item.isSelectable()) {
				//	The interval cannot be selected
				list.removeSelectionInterval(index, index);
			}

			if (iss && item.isSelectable()) {
				if (behavior == BORDER)
					setBorder(BorderFactory.createLineBorder(selectedColor, 2));
				if (behavior == COLOR) {
					// COLOR mode still draws a 2-pixel border in the list background so the cell
					// keeps the same size as in BORDER mode.
					setBorder(BorderFactory
							.createLineBorder(list.getBackground(), 2));
					setForeground(selectedColor);
				}

			} else {
				if (behavior == BORDER)
					setBorder(BorderFactory
							.createLineBorder(list.getBackground(), 2));
				if (behavior == COLOR) {
					setBorder(BorderFactory
							.createLineBorder(list.getBackground(), 2));
					setForeground(((CbListItem) object).getColor());
				}

			}

		}
		return this;
	}

	public void setSelectionBehavior(int sel, Color col) {
		behavior = sel;
		selectedColor = col;
	}

}
