/*
 * Edits the rotation angle and fragment choice of a RotateCustomAxisTool through one spinner and a
 * pair of radio buttons. setSelectables loads the tool's values into the widgets while the tool
 * reference is cleared, and only then stores the tool. The listener methods return early on a null
 * tool, so those loads are not written back. After that, stateChanged sends the degree spinner
 * value to the tool's value 0 in radians, and actionPerformed passes the radio choice to
 * setSwapped.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobuild.gui.CGridbagConstraints;
import de.zenrinia.cosmobuild.gui.editor.RotateCustomAxisTool;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RotateCustomAxisToolPropertiesPanel extends PropertiesPanel implements ChangeListener, ActionListener {
	
	private JSpinner m_spinnerAngle;
	private CbRadioButton m_radiobuttonFragmentSmall;
	private CbRadioButton m_radiobuttonFragmentBig;
	
	private RotateCustomAxisTool m_tool;
	
	/**
	 * Bounds in degrees of the range the shown angle is wrapped into by setSpinnerAngleValue;
	 * their difference, 360, is the amount added or removed.
	 */
	private float minAngle = 0;
	private float maxAngle = 360;

	public RotateCustomAxisToolPropertiesPanel() {
		super(RotateCustomAxisTool.class);
		setLayout(new GridBagLayout());
		init();
	}

	private void init() {
		CGridbagConstraints c = new CGridbagConstraints(CGridbagConstraints.STANDARD);

		CbPanel pRotate = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_CHANGE_BOND_ANGLE"));
		CbLabel labelAngle = new CbLabel(resBCbasics.getString("LAB_ANGLE"));
		
		ButtonGroup buttonGroup = new ButtonGroup();

		// Degrees with step 1; values outside 0..360 are brought back by setSpinnerAngleValue.
		m_spinnerAngle = new JSpinner(new SpinnerNumberModel(0.0d, -5000, 5000, 1));
		m_radiobuttonFragmentSmall = new CbRadioButton(resBCbasics.getString("RB_SMALL_FRAGMENT"));
		m_radiobuttonFragmentBig = new CbRadioButton(resBCbasics.getString("RB_BIG_FRAGMENT"));

		m_spinnerAngle.addChangeListener(this);
		m_spinnerAngle.setPreferredSize(new Dimension(100, 18));
		m_radiobuttonFragmentSmall.addActionListener(this);
		m_radiobuttonFragmentBig.addActionListener(this);
		
		// The group keeps the two fragment choices exclusive, so actionPerformed can read the big
		// button alone.
		buttonGroup.add(m_radiobuttonFragmentSmall);
		buttonGroup.add(m_radiobuttonFragmentBig);

		c.setGBCwgf(0, 1, GridBagConstraints.HORIZONTAL);
		pRotate.add(labelAngle, c);
		c.setNewRow(1, GridBagConstraints.REMAINDER);
		pRotate.add(m_spinnerAngle, c);
		c.setNewRow(0.5, 1);
		pRotate.add(m_radiobuttonFragmentSmall, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pRotate.add(m_radiobuttonFragmentBig, c);

		c.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		pRotate.add(Box.createVerticalGlue(), c);

		add(pRotate, c);
	}

	// **************************************************************************************
	// overwrite PropertiesPanel
	// **************************************************************************************

	/**
	 * sets new selectables; the first one is taken as the tool to edit
	 * 
	 * @throws IllegalArgumentException
	 */
	public void setSelectables(Selectable[] selectables) throws IllegalArgumentException {
		// detach the tool so that the gui updates below are not passed back to it
		m_tool = null;

		// update gui from tool properties
		setSpinnerAngleValue( ((RotateCustomAxisTool) selectables[0]).getValue(0) * 180 / 3.1415927f);
		
		m_radiobuttonFragmentSmall.setVisible( ((RotateCustomAxisTool) selectables[0]).canSwap());
		m_radiobuttonFragmentBig.setVisible( ((RotateCustomAxisTool) selectables[0]).canSwap());
		
		// The small button is selected exactly when the tool is not swapped, mirroring the big
		// one.
		m_radiobuttonFragmentSmall.setSelected( !((RotateCustomAxisTool) selectables[0]).isSwapped());
		m_radiobuttonFragmentBig.setSelected( ((RotateCustomAxisTool) selectables[0]).isSwapped());

		// register rotate tool
		m_tool = (RotateCustomAxisTool) selectables[0];
	}

	/**
	 * handles events from the various spinners
	 */
	public void stateChanged(ChangeEvent e) {
		if (m_tool == null) { return; }

		if (e.getSource() == m_spinnerAngle) {
			// The value is narrowed to float first, and a NaN is replaced by 0 before wrapping.
			double dValue =  ((Number) m_spinnerAngle.getValue()).floatValue();
			
			if(Double.isNaN(dValue)){
				dValue = 0;
			}
			
			// Wrapping writes back to the spinner, which fires a nested stateChanged when the
			// value changed. The spinner is read again after that, so the tool gets the wrapped
			// angle, e.g. 370 degrees becomes 10 and is sent as 10 / 180 * 3.1415927 ≈ 0.1745
			// radians.
			setSpinnerAngleValue(dValue);
			m_tool.setValue(0, ((Number) m_spinnerAngle.getValue()).floatValue() / 180 * 3.1415927f);
		}
	}
	
	/**
	 * Wraps by a single period only: 370 becomes 10 and -30 becomes 330, but 800 becomes 440, and
	 * 0 and 360 are left as they are.
	 */
	private void setSpinnerAngleValue(double dValue){

		if(dValue > maxAngle){
			dValue -= maxAngle - minAngle;
		} else if(dValue < minAngle){
			dValue += maxAngle - minAngle;
		}
		
		m_spinnerAngle.setValue(dValue);
	}

	/**
	 * handles events from buttons
	 */
	public void actionPerformed(ActionEvent e) {
		if (m_tool == null) { return; }
		
		if (e.getSource() == m_radiobuttonFragmentSmall || e.getSource() == m_radiobuttonFragmentBig) {
			// Swapped means the big fragment is chosen; both buttons report here, and the result
			// depends only on which one is now selected.
			m_tool.setSwapped( m_radiobuttonFragmentBig.isSelected());
		}
	}

}
