/*
 * Builds and shows a modal-free loading dialog in its constructor: a gray panel with the green
 * loading icon between two spacer labels, stacked vertically, centered on screen. main only
 * constructs it.
 */
package de.zenrinia.cosmobasics.concrete;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class Test03 extends JDialog {

	public Test03() {
		setPreferredSize(new Dimension(300, 150));
		setIconImage(Resources.ICON_LOADING_16.getImage());
		setTitle("Loading molecule");
		setLocationRelativeTo(null);
		// Closing the dialog disposes it, so its resources are released.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);

		JPanel pLoad = new JPanel(new GridBagLayout());
		pLoad.setBackground(new Color(228, 228, 228));

		JLabel label = new JLabel(Resources.ICON_LOADING_SMALL_GREEN);
		Color FRAGMENT_COLOR = new Color(228, 228, 228);

		JLabel lbColorShow = new CbLabel("   ");
		lbColorShow.setPreferredSize(new Dimension(100, 25));
		lbColorShow.setOpaque(true);
		lbColorShow.setBackground(FRAGMENT_COLOR);
		lbColorShow.setBorder(new EtchedBorder(EtchedBorder.RAISED));

		c.setGBCwgf(0.9, 1, GridBagConstraints.HORIZONTAL);
		// Each component takes the rest of its row, so the three added labels stack top to bottom.
		c.gridwidth = GridBagConstraints.REMAINDER;

		pLoad.add(new JLabel(" "), c);
		pLoad.add(label, c);
		pLoad.add(new JLabel(" "), c);

		getContentPane().add(pLoad);
		pack();
		setVisible(true);

	}

	public static void main(String[] args) {
		// The constructor already calls setVisible(true), so creating the object is enough to show
		// it.
		new Test03();
	}

}
