package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmoview.ViewPanel;
import de.zenrinia.cosmoview.concrete.CosmoCavity;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Consists of GradPanel, VibPanel, CellPanel, ActivePanel and MoviePanel;
 * @see GradPanel
 * @see VibPanel
 * @see CellPanel
 * @see ActivePanel
 * @see MoviePanel
 * */


public class AuxPanel extends JPanel {
	private final GradPanel m_gradpanel;
	private final VibPanel m_vibpanel;
	private final CellPanel m_cellpanel;
	private MoviePanel m_moviePanel;
	private final ActivePanel m_activepanel;

	/**
	 * @param parent The parent ViewPanel which is to control all;
	 * @see ViewPanel 
	 * */
	public AuxPanel(ViewPanel parent) {
		GridBagConstraints gc = new GridBagConstraints();

		m_gradpanel = new GradPanel(parent);
		m_vibpanel = new VibPanel(parent);
		m_cellpanel = new CellPanel(parent);
		m_activepanel = new ActivePanel(parent);
		m_moviePanel = new MoviePanel(parent);

		// gridx 0 puts each added panel in a new row below the previous one, in add order.
		// Horizontal fill with weight 1 stretches each panel to the full width.
		gc.gridx = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;

		setLayout(new GridBagLayout());
		add(m_gradpanel, gc);
		add(m_vibpanel, gc);
		add(m_cellpanel, gc);
		add(m_activepanel, gc);
		add(m_moviePanel, gc);
	}

	/**
	 * Sets a new Object to display
	 * @param cc The new CosmoCavity 
	 * @see CosmoCavity
	 * */
	public void setObject(CosmoCavity cc) {
		// Every subpanel gets the same cavity and decides its own visibility from it.
		m_gradpanel.setObject(cc);
		m_vibpanel.setObject(cc);
		m_cellpanel.setObject(cc);
		m_activepanel.setObject(cc);
		m_moviePanel.setObject(cc);
	}

}
