/*
 * Shows a small dialog with one HTML tip at a time, taken from a fixed static list. The
 * constructor picks the first tip, builds a two-column grid layout and centres the window, and the
 * same object then listens to all three controls. Next steps through the list and wraps around.
 * Close disposes the dialog. Toggling the checkbox stores the startup preference in the shared
 * builder settings and writes it to the settings file at once.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
* Quick tips.
* Please append new entries to the end of s_texts[].
*/

public class DidYouKnow extends JDialog implements ActionListener {		

	  /**
	   * Each entry is a complete HTML page whose body colour #ffffe6 equals the RGB 255,255,230
	   * used for the text panel, so the label blends into its panel. Index 0 is the tip a Mac
	   * always starts with, so its position matters. The trailing comma adds no element, which
	   * leaves nine tips.
	   */
	  private static String[] s_texts = {
		"<html><body bgcolor = \"#ffffe6\"><h3>MAC RETINA DISPLAY...</h3><p align = \"justify\">To avoid problems with selecting objects, please go to Tools/Settings, General-tab, and select the RETINA-checkbox!</p></body></html>",
			  
		"<html><body bgcolor = \"#ffffe6\"><h3>Ring creation...</h3><p align = \"justify\">...has never been easier! Just add several atoms, create an additional bond between the last and fist atom and let COSMObuild guess its length. Then, select all your ring atoms and choose <i>Ring conformation</i>/<i>planar</i> from the right-mouse menu.</p></body></html>",

		"<html><body bgcolor = \"#ffffe6\"><h3>Connecting atoms...</h3><p align = \"justify\">...for fragment substitution can now be chosen on a case-by-case basis. This might come in handy sometimes.</p></body></html>",
		
		"<html><body bgcolor = \"#ffffe6\"><h3>Full 360 degrees of torsion...</h3><p align = \"justify\">...are now available to appease even the most demanding scan job power user.</p></body></html>",
		
		"<html><body bgcolor = \"#ffffe6\"><h3>Copy & paste...</h3><p align = \"justify\">...can finally be used in the molecule editor. The conventionary keyboard shortcuts are of course also honoured.</p></body></html>",
		
		"<html><body bgcolor = \"#ffffe6\"><h3>Building molecules from scratch...</h3><p align = \"justify\">...has now reached the next level of joyfulness owing to the new paint tool. Choose elements or fragments and click on existing atoms to have them replaced. Saturation works automatically (though in a somewhat crude manner and without much chemical intelligence. This is intended.) The paint tool can be accessed by pressing 'd'.</p></body></html>",
		
		"<html><body bgcolor = \"#ffffe6\"><h3>Hydrogen bonds...</h3><p align = \"justify\">...are drawn between hydrogen and heavier atoms based on a distance and direction criterion. Unlike usual bonds, which are a basic ingredient of COSMObuild's construction scheme, they are only visual aids. If you feel offended by this, turn them off via the settings menu.</p></body></html>",
		
		"<html><body bgcolor = \"#ffffe6\"><h3>Angles and distances...</h3><p align = \"justify\">...can be measured in any mode of operation. E.g., they change instantaneously when playing animations.</p></body></html>",

		"<html><body bgcolor = \"#ffffe6\"><h3>Keep SMILEing...</h3><p align = \"justify\">...even if the new experimental SMILES support may give you some headache. Although parsing non-trivial (or anorganic) SMILES with COSMObuild has a tendency to produce useless results, it may significantly accelerate your workflow. SMILES can be entered in the corresponding field of the <i>Molecule</i> panel or simply by copy & paste.</p></body></html>",
		
	  };	
	  
	  private JButton m_btnClose,
	  				  m_btnNext;
	  private JCheckBox m_cbOnOpen;	
	  private JLabel m_lbText;
	  /**
	   * Index of the tip on screen, kept between 0 and s_texts.length - 1 by the constructor and
	   * by the wrap in actionPerformed.
	   */
	  private int m_iText;
	  
	  public DidYouKnow(Window parent) {
		super(parent);
	    GridBagConstraints c = new GridBagConstraints();	  

	    JPanel pText = new JPanel();
	    m_btnClose = new JButton("Close");
	    m_btnNext = new JButton("Next");
	    m_cbOnOpen = new JCheckBox("show on startup");
	    
	    // start  with text #0, if on a Mac
	    if(CbConfiguration.ISMAC){
	    	m_iText=0;
	    }
	    else{
	   	 // randomly pick start message
	    	m_iText = (int) (Math.random() * s_texts.length);
	    }	

	    // Off the Mac, Math.random() returns a value in [0, 1), so the cast yields 0 to 8 for nine
	    // tips; for example 0.99 * 9 = 8.91 becomes 8.
	    m_lbText = new JLabel(s_texts[m_iText]);
	    // The checkbox starts from the stored preference, so it shows the current setting rather
	    // than a fixed default.
	    m_cbOnOpen.setSelected(BuilderSettings.DIDYOUKNOW);
	    
	    pText.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	    pText.setBackground(new Color(255,255,230));
	    pText.setLayout(new GridBagLayout());
	    c.weightx = 1;
	    c.weighty = 1;
	    c.fill = GridBagConstraints.BOTH;
	    c.insets = new Insets(10,10,10,10);
	    pText.add(m_lbText, c);
	    
	    m_btnClose.addActionListener(this);
	    m_btnNext.addActionListener(this);
	    m_cbOnOpen.addActionListener(this);
	    
	    this.setLayout(new GridBagLayout());
	    c.insets = new Insets(2,2,2,2);
	    c.anchor = GridBagConstraints.WEST;
	    c.fill = GridBagConstraints.BOTH;
	    c.weightx = 1;
	    c.weighty = 1;
	    // The text panel spans all four rows of the button column and takes all spare width and
	    // height.
	    c.gridheight = 4;
	    c.gridx = 0;
	    c.gridy = 0;
	    this.add(pText,c);
	    
	    // The button column gets no spare width, and only the filler below gets spare height.
	    c.weightx = 0;
	    c.weighty = 0;
	    
	    c.gridheight = 1;
	    c.gridx = 1;
	    c.insets = new Insets(5,5,5,5);
	    this.add(m_btnNext,c);
	    c.weighty = 1;
	    c.gridy = 1;
	    // This empty panel, with weighty 1, absorbs the vertical slack, so Next stays at the top
	    // while the checkbox and Close sit at the bottom; gridx stays 1 for all four.
	    this.add(new JPanel(),c);
	    
	    c.weighty = 0;
	    c.gridy = 2;
	    this.add(m_cbOnOpen,c);
	    c.gridy = 3;
	    this.add(m_btnClose,c);
	    
	    this.setTitle("Did you know...?");
	    this.setSize(400,260);			
		// Centres the window on the usable screen area from a width of 400 and a height of 250;
		// for example, a 1920 by 1040 area gives x 760 and y 395.
		this.setLocation((GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width-400)/2,(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height-250)/2);	    
	    }
	  
	    public void actionPerformed(ActionEvent e) {
	    	if (e.getSource()==m_btnClose)
	    		this.dispose();
	    	else if (e.getSource()==m_btnNext) {
	    		// On the last tip, index 8 of nine, the increment reaches 9, which equals the
	    		// length and resets to 0, so Next cycles endlessly.
	    		m_iText++;
	    		if (m_iText==s_texts.length)
	    			m_iText=0;
	    		m_lbText.setText(s_texts[m_iText]);
	    	}
	    	else if (e.getSource()==m_cbOnOpen) {
	    		// The preference is stored and written to the settings file on every toggle, no
	    		// matter how the dialog is later closed.
	    		BuilderSettings.DIDYOUKNOW = m_cbOnOpen.isSelected();
	    		VisualSettingsDialog.viewerSettingsHandler.writeSettingsXML();
	    	}
	    }
	  }
