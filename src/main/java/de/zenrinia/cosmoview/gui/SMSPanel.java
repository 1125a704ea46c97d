package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmoview.concrete.CosmoCavity;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel controlls the transparency if selected ISMS
 */

public class SMSPanel extends JPanel implements ChangeListener, ActionListener {
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;  //the resources strings
	private JSlider m_sliderSMSMin;                                                //the slider that sets the minimum of the transparne range
	private JSlider m_sliderSMSMax;                                                //the slider that sets the minimum of the opaque range
	private JLabel m_labelSMSMin;                                                  //the label that displays the minimum
	private JLabel m_labelSMSMax;                                                  //the label that displays the maximum
	private JLabel m_labelSMSMinText;                                              //the big label that explains the minimum bar
	private JLabel m_labelSMSMaxText;                                              //the big label that explains the maximum bar
	private JCheckBox m_checkboxGlobalSMS;                                         //the checkbox to select if global ISMS is used
	private ArrayList<CosmoCavity> m_ccs;                                          //the CosmoCavity for wich the GUI is displayed
	private COSMOmultiview m_parent;                                               //the parent COSMOmultiview
	
	//Constructor of SMSPanel
	public SMSPanel(COSMOmultiview parent) {
		GridBagConstraints gc = new GridBagConstraints();
		JLabel labelSim0 = new JLabel(" similarity  ");
		JLabel labelSim1 = new JLabel(" similarity  ");
		m_labelSMSMinText = new JLabel("Transparent below ");
		m_labelSMSMaxText = new JLabel("Opaque above ");
		m_sliderSMSMin = new JSlider();
		m_sliderSMSMax = new JSlider();
		m_labelSMSMin = new JLabel("0%");
		m_labelSMSMax = new JLabel("50%");
		m_checkboxGlobalSMS = new JCheckBox("Use all.sms of containing folder (if present)");

		// These values match the "0%" and "50%" labels because a default JSlider runs from 0 to
		// 100.
		m_sliderSMSMin.setValue(0);
		m_sliderSMSMax.setValue(50);
		m_sliderSMSMin.addChangeListener(this);
		m_sliderSMSMax.addChangeListener(this);
		m_labelSMSMinText.setHorizontalAlignment(SwingConstants.RIGHT);
		m_labelSMSMaxText.setHorizontalAlignment(SwingConstants.RIGHT);
		m_labelSMSMin.setHorizontalAlignment(SwingConstants.RIGHT);
		m_labelSMSMax.setHorizontalAlignment(SwingConstants.RIGHT);
		
		m_checkboxGlobalSMS.setSelected(false);
		m_checkboxGlobalSMS.addActionListener(this);
		
		setLayout(new GridBagLayout());
		gc.fill = GridBagConstraints.HORIZONTAL;
		
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		add(m_labelSMSMinText,gc);
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 0.0;
		add(m_labelSMSMin,gc);
		gc.gridx = 2;
		gc.gridy = 0;
		gc.weightx = 0.0;
		add(labelSim0,gc);
		gc.gridx = 3;
		gc.gridy = 0;
		gc.weightx = 1.0;
		add(m_sliderSMSMin,gc);
		
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 0.0;
		add(m_labelSMSMaxText,gc);
		gc.gridx = 1;
		gc.gridy = 1;
		gc.weightx = 0.0;
		add(m_labelSMSMax,gc);
		gc.gridx = 2;
		gc.gridy = 1;
		gc.weightx = 0.0;
		add(labelSim1,gc);
		gc.gridx = 3;
		gc.gridy = 1;
		gc.weightx = 1.0;
		add(m_sliderSMSMax,gc);
		
		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = 1.0;
		gc.gridwidth = 4;
		add(m_checkboxGlobalSMS,gc);
		
		// Hidden until a cavity with transparency data is added.
		this.setVisible(false);
		
		this.m_ccs = new ArrayList<CosmoCavity>();
		this.m_parent = parent;
	}

	/**
	 * Add ab additional CosmoCavity to the list of controlled CosmoCavitys
	 * 
	 * @param cc
	 */
	public void addObject(CosmoCavity cc) {

		// if there is a SMS file loaded store it in SMS list
		if (cc!=null && !m_ccs.contains(cc) && cc.hasTransparency()) {
			
			// Slider ranges only ever widen to cover each new cavity. Bounds are floored and
			// ceiled, e.g. -5.5..120.2 gives -6..121. The maximum therefore never drops below the
			// default 100.
			m_sliderSMSMin.setMinimum(Math.min((int)Math.floor(cc.getTransparencyMin()), m_sliderSMSMin.getMinimum()));
			m_sliderSMSMin.setMaximum(Math.max((int)Math.ceil(cc.getTransparencyMax()), m_sliderSMSMin.getMaximum()));
			m_sliderSMSMax.setMinimum(Math.min((int)Math.floor(cc.getTransparencyMin()), m_sliderSMSMax.getMinimum()));
			m_sliderSMSMax.setMaximum(Math.max((int)Math.ceil(cc.getTransparencyMax()), m_sliderSMSMax.getMaximum()));
			// Only the first cavity resets the thumbs: min to its minimum, max to half the maximum
			// (integer division, 121 gives 60).
			if (m_ccs.isEmpty()) {
				m_sliderSMSMin.setValue(m_sliderSMSMin.getMinimum());
				m_sliderSMSMax.setValue(m_sliderSMSMax.getMaximum() / 2);
			}
			// 1 selects the folder-wide all.sms, 0 the cavity's own data. The new cavity gets the
			// current thresholds.
			cc.setTransparency((m_checkboxGlobalSMS.isSelected()?1:0), m_sliderSMSMin.getValue(), m_sliderSMSMax.getValue());
			m_ccs.add(cc);
			this.setVisible(true);
		}
	}
	
	//Removes a CosmoCavity from the ISMS-Controlling list
	public void removeObject(CosmoCavity cc) {
		// Removal does not shrink the slider ranges; the panel hides once the list is empty.
		if (cc!=null && m_ccs.contains(cc)) {
			m_ccs.remove(cc);
			this.setVisible(!m_ccs.isEmpty());
		}
	}
	
	//Implement the ChangeListener
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == m_sliderSMSMin || e.getSource() == m_sliderSMSMax) {
			// If the min slider is not below the max slider, the label wording flips to describe
			// the inverted range.
			if (m_sliderSMSMin.getValue() < m_sliderSMSMax.getValue()) {
				m_labelSMSMinText.setText("Transparent below ");
				m_labelSMSMaxText.setText("Opaque above ");
			} else {
				m_labelSMSMinText.setText("Transparent above ");
				m_labelSMSMaxText.setText("Opaque below ");
			}
			// Cavities are updated only after neither slider is being dragged; labels and display
			// still refresh while dragging.
			if (!m_sliderSMSMin.getValueIsAdjusting() && !m_sliderSMSMax.getValueIsAdjusting()) {
				for (int i=0;i<m_ccs.size();i++) {
					m_ccs.get(i).setTransparency((m_checkboxGlobalSMS.isSelected()?1:0), m_sliderSMSMin.getValue(), m_sliderSMSMax.getValue());
				}
			}
			// Percent of the slider maximum, integer arithmetic: 30 of 121 gives 24%. The maximum
			// is at least 100, so there is no division by zero. A negative minimum gives negative
			// percentages.
			m_labelSMSMin.setText(String.valueOf(m_sliderSMSMin.getValue() * 100 / m_sliderSMSMin.getMaximum()) + "%");
			m_labelSMSMax.setText(String.valueOf(m_sliderSMSMax.getValue() * 100 / m_sliderSMSMax.getMaximum()) + "%");
			m_parent.display();
		}
	}
	//Implement the Actionlistener
	public void actionPerformed(ActionEvent e) {
		// Re-applies the current thresholds to all cavities with the new global flag.
		if (e.getSource() == m_checkboxGlobalSMS) {
			for (int i=0;i<m_ccs.size();i++) {
				m_ccs.get(i).setTransparency((m_checkboxGlobalSMS.isSelected()?1:0), m_sliderSMSMin.getValue(), m_sliderSMSMax.getValue());
			}
			m_parent.display();
		}
	}
}
