/*
 * Controls the Vibration animation of one CosmoCavity with play and stop buttons, an arrows
 * checkbox, an amplitude slider and a mode combobox. setObject fills the combobox with the
 * vibration's modes and pushes the current mode, amplitude and arrow choice into the animation
 * before showing the panel; for any other animation the panel hides. The three listener methods
 * pass later user changes on, each first checking that m_cc holds a Vibration animation.
 */
package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmoview.ViewPanel;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.Vibration;
import de.zenrinia.cosmovis.NavigatableFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The GUI for controlling CosmoCavities, that are in vibration mode
 *
 */

public class VibPanel extends JPanel implements ActionListener, ItemListener, ChangeListener {
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;       //the resource strings
	private JButton m_buttonPlay;														//Start Animation button
	private JButton m_buttonStop;														//Stop Animation button		
	private JComboBox m_comboboxMode;													//Combobox to select the mode
	private JSlider m_sliderAmplitude;													//Slider to select the amplituede
	private JCheckBox m_checkboxArrows;													//Checkbox to toggle arrows
	/**
	 * Unlike the other fields this has package access. It holds null while setObject runs and is
	 * kept even when the animation is not a Vibration, so every listener rechecks the type.
	 */
	CosmoCavity m_cc;																	//The CosmoCavity for which the GUI is used
	
	//Constructor of VibPanel
	public VibPanel(ViewPanel parent) {
		GridBagConstraints gc = new GridBagConstraints();

		m_buttonPlay = new JButton();
		m_buttonStop = new JButton();
		m_sliderAmplitude = new JSlider();
		m_comboboxMode = new JComboBox();
		m_checkboxArrows = new JCheckBox("arrows");	
		
		m_buttonPlay.setIcon(Resources.ICON_RUN_24);
		m_buttonPlay.setPreferredSize(new Dimension(32, 32));
		m_buttonPlay.setMargin(new Insets(0, 0, 1, 1));
		m_buttonPlay.addActionListener(this);
		m_buttonPlay.setToolTipText(resBCbasics.getString("TT_PLAY"));

		// The relative path is resolved against the package of NavigatableFrame, not this class.
		m_buttonStop.setIcon(new ImageIcon(NavigatableFrame.class.getResource("resources/stop.jpg")));
		m_buttonStop.setPreferredSize(new Dimension(32, 32));
		m_buttonStop.setMargin(new Insets(0, 0, 1, 1));
		m_buttonStop.addActionListener(this);
		m_buttonStop.setToolTipText(resBCbasics.getString("TT_STOP"));
		
		// The listener is added before setValue(25), but that first change event is ignored
		// because m_cc is still null.
		m_sliderAmplitude.addChangeListener(this);
		m_sliderAmplitude.setValue(25);
		m_comboboxMode.addItemListener(this);
		m_comboboxMode.setFont(m_comboboxMode.getFont().deriveFont(6));
		
		m_checkboxArrows.addActionListener(this);
		m_checkboxArrows.setSelected(true);
		
		// The slider takes all extra width. Play ends the first row (REMAINDER), so the combobox
		// goes on a second row, spanning the full width and filling it.
		setLayout(new GridBagLayout());
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1.0;
		add(m_sliderAmplitude ,gc);
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0.0;
		add(m_checkboxArrows,gc);
		add(m_buttonStop,gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		add(m_buttonPlay,gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(m_comboboxMode,gc);
		this.setVisible(false);
		
	}

	
	//Set the molecule wich to controll
	public void setObject(CosmoCavity cc){
		// Clearing m_cc first makes the item events fired by removeAllItems, addItem and
		// setSelectedIndex below do nothing, both for the old cavity and for the new one.
		m_cc = null;
		if (cc!=null && cc.getAnimation() instanceof Vibration) {
			m_comboboxMode.removeAllItems();
			String[] modes = ((Vibration)(cc.getAnimation())).getModeList();
			for (int i=0;i<modes.length;i++)
				m_comboboxMode.addItem(modes[i]);
			// Assumes the vibration's mode number is a valid index into the list just added.
			m_comboboxMode.setSelectedIndex(((Vibration)cc.getAnimation()).getMode());
			// Item events are ignored while m_cc is null, so the mode (and its arrows) is set here.
			((Vibration)cc.getAnimation()).setMode(m_comboboxMode.getSelectedIndex());
			((Vibration)cc.getAnimation()).setAmplitude(m_sliderAmplitude.getValue() / 100f);
			// The slider value becomes a fraction: with the default 0–100 range, 25 gives an
			// amplitude of 0.25.
			cc.getAnimation().setArrows(m_checkboxArrows.isSelected());
			this.setVisible(true);
		} else
			this.setVisible(false);
		// Assigned only after all the setup, so later user actions reach this cavity.
		m_cc = cc;
	}
	
	//Implement Actionlistener
	public void actionPerformed(ActionEvent e) {
		if (m_cc != null && m_cc.getAnimation() instanceof Vibration) {
			if(e.getSource() == m_buttonPlay){
				m_cc.getAnimation().setPlaying(true);
			} else if(e.getSource() == m_buttonStop){
				m_cc.getAnimation().setPlaying(false);
			} else if (e.getSource() == m_checkboxArrows) {
				m_cc.getAnimation().setArrows(m_checkboxArrows.isSelected());
			}
		}
	}
	
	//Implement ItemListener
	public void itemStateChanged(ItemEvent e) {
		// A combobox selection change fires a DESELECTED and a SELECTED event; both pass here, so
		// setMode receives the new index twice.
		if (m_cc != null && m_cc.getAnimation() instanceof Vibration) {
			if (e.getSource() == m_comboboxMode) {
				((Vibration)m_cc.getAnimation()).setMode(m_comboboxMode.getSelectedIndex());
			}
		}
		
	}

	//Implement ChangeListener
	public void stateChanged(ChangeEvent e) {
		// getValueIsAdjusting is not checked, so the amplitude is updated on every move while the
		// slider is dragged.
		if (m_cc != null && m_cc.getAnimation() instanceof Vibration) {
			if (e.getSource() == m_sliderAmplitude) {
				((Vibration)m_cc.getAnimation()).setAmplitude(m_sliderAmplitude.getValue() / 100f);
			}
		}
	}
}
