/*
 * Lets the user toggle the unit cell, surface cell and translation display of the active cavity's
 * crystal cell, and drop the cell entirely. The toggle states live in the buttons and are pushed
 * into the cell each time setObject is given a cavity, so a newly shown cavity takes over the
 * current settings. Each click writes one flag into the cell and then asks the parent ViewPanel to
 * redisplay.
 */
package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmoview.ViewPanel;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmovis.NavigatableFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * CellPanel is used for enabling and disabling the display of the unit cell,
 * surface cell and translation of a crystal structure 
 * 
 */

public class CellPanel extends JPanel implements ActionListener {
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	// components
	private JToggleButton m_togglebuttonUnitCell;
	private JToggleButton m_togglebuttonSurfaceCell;
	private JToggleButton m_togglebuttonTranslation;
	private JButton m_buttonRemove;
	/**
	 * Cavity last passed to setObject, possibly null; the handlers work on its cell.
	 */
	private CosmoCavity m_cc;
	private ViewPanel m_parent;

	/**
	 * @param parent The parent ViewPanel which is to control all;
	 * @see ViewPanel
	 * */
	public CellPanel(ViewPanel parent) {
		GridBagConstraints gc = new GridBagConstraints();

		// components
		m_togglebuttonUnitCell = new JToggleButton();
		m_togglebuttonSurfaceCell = new JToggleButton();
		m_togglebuttonTranslation = new JToggleButton();
		m_buttonRemove = new JButton();

		// The icons are looked up relative to the package of NavigatableFrame, not of this class.
		m_togglebuttonUnitCell.setIcon(new ImageIcon(NavigatableFrame.class
				.getResource("resources/box.jpg")));
		m_togglebuttonUnitCell.setPreferredSize(new Dimension(32, 32));
		m_togglebuttonUnitCell.setMargin(new Insets(0, 0, 1, 1));
		// Initial display state: unit cell and translation on, surface cell off.
		m_togglebuttonUnitCell.setSelected(true);
		m_togglebuttonUnitCell.addActionListener(this);
		m_togglebuttonUnitCell.setToolTipText(resBCbasics.getString("TT_DISPLAY_UNIT_CELL"));

		m_togglebuttonSurfaceCell.setIcon(new ImageIcon(NavigatableFrame.class
				.getResource("resources/patch.jpg")));
		m_togglebuttonSurfaceCell.setPreferredSize(new Dimension(32, 32));
		m_togglebuttonSurfaceCell.setMargin(new Insets(0, 0, 1, 1));
		m_togglebuttonSurfaceCell.setSelected(false);
		m_togglebuttonSurfaceCell.addActionListener(this);
		m_togglebuttonSurfaceCell.setToolTipText(resBCbasics.getString("TT_DISPLAY_SURFACE_CELL"));

		m_togglebuttonTranslation.setIcon(new ImageIcon(NavigatableFrame.class
				.getResource("resources/axes.jpg")));
		m_togglebuttonTranslation.setPreferredSize(new Dimension(32, 32));
		m_togglebuttonTranslation.setMargin(new Insets(0, 0, 1, 1));
		m_togglebuttonTranslation.setSelected(true);
		m_togglebuttonTranslation.addActionListener(this);
		m_togglebuttonTranslation.setToolTipText(resBCbasics.getString("TT_DISPLAY_TRANSLATION"));

		m_buttonRemove.setIcon(new ImageIcon(NavigatableFrame.class
				.getResource("resources/close.jpg")));
		m_buttonRemove.setPreferredSize(new Dimension(32, 32));
		m_buttonRemove.setMargin(new Insets(0, 0, 1, 1));
		m_buttonRemove.addActionListener(this);
		m_buttonRemove.setToolTipText(resBCbasics.getString("TT_REMOVE_CELL"));

		setLayout(new GridBagLayout());
		add(m_togglebuttonUnitCell, gc);
		add(m_togglebuttonSurfaceCell, gc);
		add(m_togglebuttonTranslation, gc);

		// The glue absorbs the spare width so the remove button is pushed to the right edge.
		gc.weightx = 1;
		add(Box.createHorizontalGlue(), gc);
		gc.weightx = 0;
		add(m_buttonRemove, gc);

		// Stays hidden until setObject gets a cavity that has a cell.
		setVisible(false);

		m_parent = parent;
	}

	/**
	 * Sets a new Object to display
	 * @param cc The new CosmoCavity 
	 * @see CosmoCavity 
	 * */
	public void setObject(CosmoCavity cc) {
		m_cc = cc;
		// A null cavity and a cavity without a cell both hide the panel; otherwise the three
		// toggle states overwrite whatever the cell held before.
		if (cc != null && cc.hasCell()) {
			m_cc.getCell().setUnitCell(m_togglebuttonUnitCell.isSelected());
			m_cc.getCell().setSurfaceCell(m_togglebuttonSurfaceCell.isSelected());
			m_cc.getCell().setTranslation(m_togglebuttonTranslation.isSelected());
			setVisible(true);
		} else
			setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Clicks while no cell is shown change nothing and trigger no redisplay.
		if (m_cc == null || !m_cc.hasCell())
			return;
		if (e.getSource() == m_togglebuttonUnitCell) {
			m_cc.getCell().setUnitCell(m_togglebuttonUnitCell.isSelected());
		} else if (e.getSource() == m_togglebuttonSurfaceCell) {
			m_cc.getCell().setSurfaceCell(m_togglebuttonSurfaceCell.isSelected());
		} else if (e.getSource() == m_togglebuttonTranslation) {
			m_cc.getCell().setTranslation(m_togglebuttonTranslation.isSelected());
		} else if (e.getSource() == m_buttonRemove) {
			// After the cell is cleared, setObject re-checks hasCell and sets the panel's
			// visibility to match.
			m_cc.setCell(null);
			setObject(m_cc);
		}
		// Reached for each click on the four controls once a cell exists, so the view reflects the
		// new flag.
		m_parent.display();
	}

}
