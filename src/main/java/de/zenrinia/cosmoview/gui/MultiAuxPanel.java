package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmoview.concrete.CosmoCavity;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * GUI for controlling the similarity below which a molecule is transparent
 *
 */

public class MultiAuxPanel extends JPanel {
	private SMSPanel m_smspanel;
	
	public MultiAuxPanel(COSMOmultiview parent) {
		GridBagConstraints gc = new GridBagConstraints();

		// Holds only one SMSPanel, stretched across the full width.
		m_smspanel = new SMSPanel(parent);

		gc.gridx = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;
				
		setLayout(new GridBagLayout());
		add(m_smspanel,gc);
	}
	
	//Passes the CosmoCavity on to the SMSPanel
	public void addObject(CosmoCavity cc) {
		// No filtering here; SMSPanel decides which cavities it accepts.
		m_smspanel.addObject(cc);		
		
	}

	//Removes the CosmoCavity from the SMSPanel
	public void removeObject(CosmoCavity cc) {
		m_smspanel.removeObject(cc);
		
	}

	
}
