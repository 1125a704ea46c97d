/*
 * Popup menu laid out as a grid of iY rows by iX columns of blank buttons for choosing a panel
 * layout. Buttons are stored row by row, so the cell in row y and column x sits at index y*iX+x.
 * Hovering shades the rectangle from the top-left corner to the hovered cell, and clicking passes
 * its 1-based column and row counts to the parent's setPanels.
 */
package de.zenrinia.cosmovis.util;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbMenuItem;
import de.zenrinia.cosmovis.MultiFrame;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

public class RangePopup extends JPopupMenu implements ActionListener,
		MouseListener {
	private int m_iRangeX;
	private int m_iRangeY;
	private ArrayList<CbButton> m_items = new ArrayList<CbButton>();
	private MultiFrame m_parent;

	public RangePopup(int iX, int iY, MultiFrame parent) {
		super();
		m_iRangeX = iX;
		m_iRangeY = iY;
		m_parent = parent;

		// GridLayout takes rows first, then columns.
		setLayout(new GridLayout(iY, iX));

		for (int y = 0; y < iY; y++) {
			for (int x = 0; x < iX; x++) {
				m_items.add(new CbButton(" "));
				m_items.get(y * iX + x).addActionListener(this);
				m_items.get(y * iX + x).addMouseListener(this);
				m_items.get(y * iX + x).putClientProperty("Synthetica.background", Color.lightGray);
				m_items.get(y * iX + x).putClientProperty("Synthetica.background.alpha", 0.8f);
				add(m_items.get(y * iX + x));
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Turns the index into a 1-based column and row; for example, with 4 columns, index 6
		// gives x=3 and y=2. An unknown source gives index -1, so x becomes 0 and the guard skips
		// it.
		int x = m_items.indexOf(e.getSource()) % m_iRangeX + 1;
		int y = m_items.indexOf(e.getSource()) / m_iRangeX + 1;
		if (x >= 1 && y >= 1) {
			m_parent.setPanels(x, y);
		}

	}

	public void mouseEntered(MouseEvent e) {
		int x = m_items.indexOf(e.getSource()) % m_iRangeX + 1;
		int y = m_items.indexOf(e.getSource()) / m_iRangeX + 1;
		if (x >= 1 && y >= 1) {
			// Cells inside the hovered rectangle turn dark grey and every other cell resets to
			// light grey, so the shading shrinks again when moving back.
			for (int a = 0; a < m_iRangeY; a++) {
				for (int b = 0; b < m_iRangeX; b++) {
					m_items.get(a * m_iRangeX + b).putClientProperty(
							"Synthetica.background",
							(a < y && b < x) ? Color.GRAY : Color.lightGray);
				}
			}
			repaint();
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	class ColoredMenuItem extends CbMenuItem {
		public ColoredMenuItem() {
		}

		public ColoredMenuItem(String text) {
			super(text);
		}
	}
}
