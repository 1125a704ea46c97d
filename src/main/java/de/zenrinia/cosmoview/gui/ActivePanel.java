/*
 * Shows which cavity of the session is active, with its molecule name and render style, and offers
 * buttons to change the style and to step to or remove a cavity. setObject must be called with the
 * current cavity before any button is pressed, since actionPerformed works on the stored cavity.
 * Navigation and removal are handed to the parent ViewPanel, and every button press ends with a
 * call to its display method.
 */
package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmoview.ViewPanel;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ActivePanel is used to selecting the active cavity from the session 
 * 
 * @see CosmoCavity
 * 
 */

public class ActivePanel extends JPanel implements ActionListener {
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	private JLabel m_labelMolecule;
	private JButton m_buttonStyle;
	private JButton m_buttonNext;
	private JButton m_buttonPrevious;
	private JButton m_buttonRemove;
	/**
	 * Cavity last passed to setObject; the style button acts on its molecule.
	 */
	private CosmoCavity m_cc;
	private ViewPanel m_parent;

	/**
	 * @param parent The parent ViewPanel which is to control all;
	 * @see ViewPanel
	 * */
	public ActivePanel(ViewPanel parent) {
		JLabel labelActive = new JLabel("Active: ");
		GridBagConstraints gc = new GridBagConstraints();

		m_labelMolecule = new JLabel();
		m_buttonStyle = new JButton();
		m_buttonNext = new JButton();
		m_buttonPrevious = new JButton();
		m_buttonRemove = new JButton();
				
		m_buttonNext.setIcon(Resources.ICON_BUTTON_NEXT_24);
		m_buttonNext.setPreferredSize(new Dimension(32, 32));
		m_buttonNext.setMargin(new Insets(0, 0, 1, 1));
		m_buttonNext.addActionListener(this);
		m_buttonNext.setToolTipText(resBCbasics.getString("TT_NEXT"));

		m_buttonStyle.setIcon(Resources.ICON_BUTTON_ARROW_CIRCULAR_DOUBLE_24);
		m_buttonStyle.setPreferredSize(new Dimension(32, 32));
		m_buttonStyle.setMargin(new Insets(0, 0, 1, 1));
		m_buttonStyle.addActionListener(this);
		m_buttonStyle.setToolTipText(resBCbasics.getString("TT_BTN_CHANGE_STYLE"));

		m_buttonPrevious.setIcon(Resources.ICON_BUTTON_PREVIOUS_24);
		m_buttonPrevious.setPreferredSize(new Dimension(32, 32));
		m_buttonPrevious.setMargin(new Insets(0, 0, 1, 1));
		m_buttonPrevious.addActionListener(this);
		m_buttonPrevious.setToolTipText(resBCbasics.getString("TT_PREVIOUS"));

		m_buttonRemove.setIcon(Resources.ICON_DELETE_CROSS_24);
		m_buttonRemove.setPreferredSize(new Dimension(32, 32));
		m_buttonRemove.setMargin(new Insets(0, 0, 1, 1));
		m_buttonRemove.addActionListener(this);
		m_buttonRemove.setToolTipText(resBCbasics.getString("TT_REMOVE"));

		setLayout(new GridBagLayout());
		add(labelActive, gc);
		add(m_labelMolecule, gc);

		// The glue takes all spare width (weightx 1), so the buttons added after it sit at the
		// right edge; weightx goes back to 0 so they keep their 32 by 32 size.
		gc.weightx = 1;
		add(Box.createHorizontalGlue(), gc);
		gc.weightx = 0;

		add(m_buttonStyle, gc);
		add(m_buttonPrevious, gc);
		add(m_buttonNext, gc);
		add(m_buttonRemove, gc);

		// Hidden until setObject finds more than one cavity in the parent.
		setVisible(false);

		m_parent = parent;
	}

	/**
	 * Sets a new Object to display
	 * @param cc The new CosmoCavity 
	 * @see CosmoCavity
	 * */
	public void setObject(CosmoCavity cc) {
		// Expects a non-null cavity; when the cavity has no molecule the label keeps its previous
		// text.
		m_cc = cc;
		// molecule
		if (cc.getMolecule() != null) {
			// Builds text such as "benzene (Style: liquorice)"; a style code matching none of the
			// four constants gives "benzene (Style: )".
			m_labelMolecule
					.setText(cc.getMolecule().getName()
							+ " (Style: "
							+ ((m_cc.getMolecule().getRenderStyle() == Molecule.STYLE_GLOBAL) ? "global"
									: (m_cc.getMolecule().getRenderStyle() == Molecule.STYLE_BALLSNSTICKS) ? "balls & sticks"
											: (m_cc.getMolecule().getRenderStyle() == Molecule.STYLE_LIQUORICE) ? "liquorice"
													: (m_cc.getMolecule().getRenderStyle() == Molecule.STYLE_WIREFRAME) ? "wireframe"
															: "") + ")");
		}
		// With only one cavity there is nothing to pick between, so the whole row is hidden.
		setVisible(m_parent.getCavityCount() > 1);
	}

	// action
	@Override
	public void actionPerformed(ActionEvent e) {
		// The style cycles 0 → 1 → 2 → 3 → 0, and a code outside 0..3 is left unchanged. A cavity
		// without a molecule has no style to change.
		if (e.getSource() == m_buttonStyle && m_cc.getMolecule() != null) {
			// cycle through the render styles
			if (m_cc.getMolecule().getRenderStyle() == Molecule.STYLE_GLOBAL) 
				m_cc.getMolecule().setRenderStyle(Molecule.STYLE_BALLSNSTICKS);
			else if (m_cc.getMolecule().getRenderStyle() == Molecule.STYLE_BALLSNSTICKS) 
				m_cc.getMolecule().setRenderStyle(Molecule.STYLE_LIQUORICE);
			else if (m_cc.getMolecule().getRenderStyle() == Molecule.STYLE_LIQUORICE) 
				m_cc.getMolecule().setRenderStyle(Molecule.STYLE_WIREFRAME);
			else if (m_cc.getMolecule().getRenderStyle() == Molecule.STYLE_WIREFRAME) 
				m_cc.getMolecule().setRenderStyle(Molecule.STYLE_GLOBAL);

			// Re-running setObject rewrites the label with the new style name.
			setObject(m_cc);
		} else if (e.getSource() == m_buttonNext)
			m_parent.nextCavity();
		else if (e.getSource() == m_buttonPrevious)
			m_parent.previousCavity();
		else if (e.getSource() == m_buttonRemove)
			m_parent.removeCavity();
		// Runs after every event, even a style press on a cavity without a molecule, so the view
		// is redrawn after navigation or removal.
		m_parent.display();
	}

}
