/*
 * Builds a periodic-table picker with one button per element from PSE, placed on a grid in one of
 * three tabs (s/p, d, f blocks) according to its zero-based index. A click, or a call to
 * setSelectedElement, runs actionPerformed, which marks only that button active and passes its
 * symbol to the single registered ElementListener. Without a listener, clicks neither notify nor
 * change the active marking.
 */
package de.zenrinia.cosmovis.util;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbgPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JTabbedPane;

/**
 * Shows the periodic table as element symbol buttons, split into tabs for the
 * s/p, d and f blocks
 */
public class PSEPanel extends CbPanel implements ActionListener {

	public interface ElementListener {
		public void elementClicked(String element);
	};

	/**
	 * Indexed by the same zero-based i passed to PSE.getElement(i); buttons for i of 104 or more
	 * are created but put on no tab.
	 */
	private CbButton[] m_buttonElement;
	private ElementListener m_listener;

	public PSEPanel() {
		super(new GridBagLayout());

		// One constraints object is reused for every add; GridBagLayout copies constraints on each
		// add, so later changes to c do not move earlier buttons.
		CbGbConstraints c = new CbGbConstraints();
		JTabbedPane tabbedPane = new JTabbedPane();

		CbgPanel panelSP = new CbgPanel();
		panelSP.setLayout(new GridBagLayout());
		CbgPanel panelD = new CbgPanel();
		panelD.setLayout(new GridBagLayout());
		CbgPanel panelF = new CbgPanel();
		panelF.setLayout(new GridBagLayout());

		m_buttonElement = new CbButton[PSE.getNumberOfElements()];

		tabbedPane.addTab(resBCbasics.getString("LAB_TAB_SP"), panelSP);
		tabbedPane.addTab(resBCbasics.getString("LAB_TAB_D"), panelD);
		tabbedPane.addTab(resBCbasics.getString("LAB_TAB_F"), panelF);

		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.05;
		c.weighty = 0.1;

		for (int i = 0; i < PSE.getNumberOfElements(); i++) {
			m_buttonElement[i] = new CbButton(PSE.getElement(i).getSymbol(),
					1);
			m_buttonElement[i].addActionListener(this);

			m_buttonElement[i].setMinimumSize(new Dimension(30, 22));
			m_buttonElement[i].setMaximumSize(new Dimension(30, 22));
			m_buttonElement[i].setPreferredSize(new Dimension(25, 20));

			m_buttonElement[i].setMargin(new Insets(1, 1, 1, 1));
			m_buttonElement[i].setFont(m_buttonElement[i].getFont()
					.deriveFont(9.0f));
			m_buttonElement[i].setToolTipText(i + " - "
					+ PSE.getElement(i).getName());

			m_buttonElement[i].setEndColor(new Color(PSE.getElement(i)
					.getColor().getRed(), PSE.getElement(i).getColor()
					.getGreen(), PSE.getElement(i).getColor().getBlue(), 40));

			// f block: indices 58-71 and 90-103 fill four rows of seven, each second row shifted
			// one column right, e.g. i=60 lands at column 3 of row 1 and i=66 at column 3 of row
			// 2.
			if (((i > 57) && (i < 72)) || ((i > 89) && (i < 104))) {

				if (i < 65) {
					c.gridx = i - 57;
					c.gridy = 1;
				} else if (i < 72) {
					c.gridx = i - 63;
					c.gridy = 2;
				} else if (i < 97) {
					c.gridx = i - 89;
					c.gridy = 3;
				} else {
					c.gridx = i - 95;
					c.gridy = 4;
				}
				panelF.add(m_buttonElement[i], c);
			} else if (((i > 20) && (i < 31)) || ((i > 38) && (i < 49))
					|| ((i > 56) && (i < 81)) || ((i > 88) && (i < 104))) {

				// Only indices the f test left over reach here: 21-30, 39-48, 57, 72-80 and 89; 57
				// and 89 take column 0, and 72-80 take columns 1-9 of row 3, e.g. i=75 at column
				// 4.
				if (i < 31) {
					c.gridx = i - 21;
					c.gridy = 1;
				} else if (i < 49) {
					c.gridx = i - 39;
					c.gridy = 2;
				} else if (i == 57) {
					c.gridx = 0;
					c.gridy = 3;
				} else if (i < 81) {
					c.gridx = i - 71;
					c.gridy = 3;
				} else if (i == 89) {
					c.gridx = 0;
					c.gridy = 4;
				} else if (i < 104) {
					c.gridx = i - 103;
					c.gridy = 4;
				}
				panelD.add(m_buttonElement[i], c);
			} else if (i < 104) {
				// The rest below 104 form the s/p block, with s columns on the left and p columns
				// 13-18 on the right, e.g. i=5 goes to column 13 of row 1 and i=2 to column 18 of
				// row 0.
				if (i == 0) {
					c.gridx = 0;
					c.gridy = 0;
				} else if (i == 1) {
					c.gridx = 1;
					c.gridy = 0;
				} else if (i == 2) {
					c.gridx = 18;
					c.gridy = 0;
				} else if (i < 5) {
					c.gridx = i - 2;
					c.gridy = 1;
				} else if (i < 11) {
					c.gridx = i + 8;
					c.gridy = 1;
				} else if (i < 13) {
					c.gridx = i - 10;
					c.gridy = 2;
				} else if (i < 19) {
					c.gridx = i;
					c.gridy = 2;
				} else if (i < 37) {
					c.gridx = i - 18;
					c.gridy = 3;
				} else if (i < 55) {
					c.gridx = i - 36;
					c.gridy = 4;
				} else if (i < 57) {
					c.gridx = i - 54;
					c.gridy = 5;
				} else if (i < 87) {
					c.gridx = i - 68;
					c.gridy = 5;
				} else if (i < 89) {
					c.gridx = i - 86;
					c.gridy = 6;
				} else {
					c.gridx = i - 99;
					c.gridy = 6;
				}
				panelSP.add(m_buttonElement[i], c);
			}
		}

		// Labels carrying the d-tab title fill column 3 of rows 1-5, the gap between the s and p
		// columns.
		c.gridx = 3;
		for (int i = 1; i < 6; i++) {
			c.gridy = i;
			panelSP.add(new CbLabel(" " + resBCbasics.getString("LAB_TAB_D")
					+ " ", 4), c);
		}

		// Ten-column glue above and below the button rows takes the spare vertical space so the
		// buttons stay grouped.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.4;
		c.weighty = 0.4;
		c.gridwidth = 10;
		c.fill = GridBagConstraints.BOTH;
		panelD.add(Box.createVerticalGlue(), c);
		panelF.add(Box.createVerticalGlue(), c);
		c.gridy = 5;
		panelD.add(Box.createVerticalGlue(), c);
		c.gridy = 6;
		panelF.add(Box.createVerticalGlue(), c);

		c.insets = CbGbConstraints.GBC_NULL;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(tabbedPane, c);
	}

	public void setElementListener(ElementListener listener) {
		m_listener = listener;
	}

	/**
	 * @param element
	 *            symbol of a selected element in the system of elements
	 */
	public void setSelectedElement(String element) {
		// Relies on getNumber() matching the constructor's index i; doClick then runs
		// actionPerformed like a real click.
		m_buttonElement[PSE.getElement(element).getNumber()].doClick();
	}

	public void actionPerformed(ActionEvent e) {
		if (m_listener != null) {
			// Every button is cleared and only the source set active, so at most one is marked.
			for (int i = 0; i < m_buttonElement.length; i++) {
				m_buttonElement[i].setActiveElement(false);
				if (e.getSource() == m_buttonElement[i]) {
					m_listener.elementClicked(m_buttonElement[i].getText());
					m_buttonElement[i].setActiveElement(true);
				}
			}
		}
	}

}
