/*
 * Shows and edits a RotateTool: four rotation angles entered in degrees, a pivot point given by
 * three coordinates, and buttons that pick the active handle, call setPivotCOG, or rotate around
 * the view. setSelectables copies the tool's state into the spinners while the tool reference is
 * cleared, so the listeners ignore those updates, and then stores the tool. Later spinner changes
 * go through stateChanged, which converts angles to radians and sends the pivot as a whole. Button
 * clicks go through actionPerformed, which re-runs setSelectables after the actions that change
 * the tool, so the spinners show its new state.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.gui.AxesButtonPanel;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.Editor3D;
import de.zenrinia.cosmobuild.gui.editor.RotateTool;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RotateToolPropertiesPanel extends PropertiesPanel implements ChangeListener, ActionListener {
	
	/**
	 * Angles in degrees for tool values 0 to 3; m_spinnerV holds value 3 and is labelled with
	 * LAB_VIEW.
	 */
	private JSpinner m_spinnerX, m_spinnerY, m_spinnerZ, m_spinnerV;
	
	private JSpinner m_spinnerPivotX, m_spinnerPivotY, m_spinnerPivotZ;
	private CbButton m_buttonCOG, m_buttonView;
	
	private AxesButtonPanel axesButtonPanel;
	
	private RotateTool m_tool;

	public RotateToolPropertiesPanel() {
		super(RotateTool.class);
		setLayout(new GridBagLayout());

		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
		
		CbPanel pRotate = new CbPanel(new GridBagLayout(),resBCbasics.getString("PT_ROTATE_TOOL"));


		CbLabel labelX = new CbLabel(resBCbasics.getString("LAB_X"));
		labelX.setHorizontalAlignment(CbLabel.CENTER);
		CbLabel labelY = new CbLabel(resBCbasics.getString("LAB_Y"));
		labelY.setHorizontalAlignment(CbLabel.CENTER);
		CbLabel labelZ = new CbLabel(resBCbasics.getString("LAB_Z"));
		labelZ.setHorizontalAlignment(CbLabel.CENTER);
		CbLabel labelV = new CbLabel(resBCbasics.getString("LAB_VIEW"));
		labelV.setHorizontalAlignment(CbLabel.CENTER);
		
		CbLabel labelPivotX = new CbLabel(resBCbasics.getString("LAB_PIVOT_X"));
		labelPivotX.setHorizontalAlignment(CbLabel.CENTER);
		CbLabel labelPivotY = new CbLabel(resBCbasics.getString("LAB_PIVOT_Y"));
		labelPivotY.setHorizontalAlignment(CbLabel.CENTER);
		CbLabel labelPivotZ = new CbLabel(resBCbasics.getString("LAB_PIVOT_Z"));
		labelPivotZ.setHorizontalAlignment(CbLabel.CENTER);
		
		// rotate axis buttons
		axesButtonPanel = new AxesButtonPanel(true, false, this);
		
		// Angle spinners step by whole degrees while the pivot spinners below step by 0.1; all
		// start at 0 within -5000..5000.
		m_spinnerX = new JSpinner(new SpinnerNumberModel(0d, -5000, 5000, 1));
		m_spinnerY = new JSpinner(new SpinnerNumberModel(0d, -5000, 5000, 1));
		m_spinnerZ = new JSpinner(new SpinnerNumberModel(0d, -5000, 5000, 1));
		m_spinnerV = new JSpinner(new SpinnerNumberModel(0d, -5000, 5000, 1));

		m_spinnerPivotX = new JSpinner(new SpinnerNumberModel(0d, -5000, 5000, 0.1));
		m_spinnerPivotY = new JSpinner(new SpinnerNumberModel(0d, -5000, 5000, 0.1));
		m_spinnerPivotZ = new JSpinner(new SpinnerNumberModel(0d, -5000, 5000, 0.1));

		m_buttonCOG = new CbButton(resBCbasics.getString("BTN_PIVOT_AT_COM"));
		m_buttonView = new CbButton(resBCbasics.getString("BTN_AROUND_VIEW"));

		m_spinnerX.addChangeListener(this);
		m_spinnerX.setPreferredSize(new Dimension(100, 18));
		m_spinnerY.addChangeListener(this);
		m_spinnerY.setPreferredSize(new Dimension(100, 18));
		m_spinnerZ.addChangeListener(this);
		m_spinnerZ.setPreferredSize(new Dimension(100, 18));
		m_spinnerV.addChangeListener(this);
		m_spinnerV.setPreferredSize(new Dimension(100, 18));

		m_spinnerPivotX.addChangeListener(this);
		m_spinnerPivotX.setPreferredSize(new Dimension(100, 18));
		m_spinnerPivotY.addChangeListener(this);
		m_spinnerPivotY.setPreferredSize(new Dimension(100, 18));
		m_spinnerPivotZ.addChangeListener(this);
		m_spinnerPivotZ.setPreferredSize(new Dimension(100, 18));

		m_buttonCOG.addActionListener(this);
		m_buttonCOG.setPreferredSize(new Dimension(150, 18));
		m_buttonView.addActionListener(this);
		m_buttonView.setPreferredSize(new Dimension(150, 18));
		
		// The uniform button is relabelled with LAB_VIEW; actionPerformed maps it to handle 3, the
		// same index as m_spinnerV.
		axesButtonPanel.getBtnUniform().setText(resBCbasics.getString("LAB_VIEW"));
		
		// Each row is label, angle spinner, pivot label and pivot spinner. Setting gridwidth to
		// REMAINDER ends a row, and resetting it to 1 is needed before the next row, or every
		// later component would take a whole row.
		c.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);
		pRotate.add(labelX, c);
		pRotate.add(m_spinnerX, c);
		pRotate.add(labelPivotX, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pRotate.add(m_spinnerPivotX, c);
		c.gridwidth = 1;
		pRotate.add(labelY, c);
		pRotate.add(m_spinnerY, c);
		pRotate.add(labelPivotY, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pRotate.add(m_spinnerPivotY, c);
		c.gridwidth = 1;
		pRotate.add(labelZ, c);
		pRotate.add(m_spinnerZ, c);
		pRotate.add(labelPivotZ, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pRotate.add(m_spinnerPivotZ, c);
		c.gridwidth = 1;
		pRotate.add(labelV, c);
		pRotate.add(m_spinnerV, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pRotate.add(Box.createHorizontalGlue(), c);
		
		// m_buttonView spans two cells and m_buttonCOG ends that row; the axes panel then gets a
		// row of its own because gridwidth is still REMAINDER.
		c.gridwidth = 2;
		pRotate.add(m_buttonView, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		pRotate.add(m_buttonCOG, c);
		pRotate.add(axesButtonPanel, c);
		
		c.setGBCweightxyf(1,1,GridBagConstraints.BOTH);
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
		m_spinnerX.setValue(((RotateTool) selectables[0]).getValue(0) * 180 / 3.1415927f);
		// Like the X value above, each tool angle is in radians and shown in degrees, e.g.
		// 1.5707964 becomes 90; unlike the custom axis panel, no wrapping is applied.
		m_spinnerY.setValue(((RotateTool) selectables[0]).getValue(1) * 180 / 3.1415927f);
		m_spinnerZ.setValue(((RotateTool) selectables[0]).getValue(2) * 180 / 3.1415927f);
		m_spinnerV.setValue(((RotateTool) selectables[0]).getValue(3) * 180 / 3.1415927f);
		
		// getPivot is called once per coordinate and must return at least three entries.
		m_spinnerPivotX.setValue(((RotateTool) selectables[0]).getPivot()[0]);
		m_spinnerPivotY.setValue(((RotateTool) selectables[0]).getPivot()[1]);
		m_spinnerPivotZ.setValue(((RotateTool) selectables[0]).getPivot()[2]);
		
		// register rotate tool
		m_tool = (RotateTool) selectables[0];
	}

	/**
	 * handles events from buttons
	 */
	public void actionPerformed(ActionEvent e) {
		if (m_tool == null) { return; };
		if(e.getSource() == m_buttonCOG){
			m_tool.setPivotCOG();
			// Reloading from the tool refreshes the pivot spinners; setSelectables clears m_tool
			// meanwhile, so the spinner events this causes do not call setPivot back.
			setSelectables(new Selectable[]{m_tool});
		} else if(e.getSource() == m_buttonView){
			// The view rotation is handed to the editor only when the active panel is an Editor3D;
			// the refresh below runs either way.
			if (WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D) {
				((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).actionRotateAroundView();
			}
			setSelectables(new Selectable[]{m_tool});
		} else if(e.getSource() == axesButtonPanel.getBtnX()){
			// Axis buttons only select the tool's active handle: 0, 1 and 2 for X, Y and Z, and 3
			// for the uniform button.
			m_tool.setActiveHandle(0);
		} else if(e.getSource() == axesButtonPanel.getBtnY()){
			m_tool.setActiveHandle(1);
		} else if(e.getSource() == axesButtonPanel.getBtnZ()){
			m_tool.setActiveHandle(2);
		} else if(e.getSource() == axesButtonPanel.getBtnUniform()){
			m_tool.setActiveHandle(3);
		} 
	}

	/**
	 * handles events from the various spinners
	 */
	public void stateChanged(ChangeEvent e) {
		// m_tool is null before any tool is set and while setSelectables loads values, so those
		// events are dropped.
		if (m_tool == null) { return; }

		if (e.getSource() == m_spinnerX) {
			// Degrees back to radians, e.g. 90 / 180 * 3.1415927 ≈ 1.5708; each angle spinner
			// writes only its own index.
			m_tool.setValue(0, ((Number) m_spinnerX.getValue()).floatValue() / 180 * 3.1415927f);
		} else if (e.getSource() == m_spinnerY) {
			m_tool.setValue(1, ((Number) m_spinnerY.getValue()).floatValue() / 180 * 3.1415927f);
		} else if (e.getSource() == m_spinnerZ) {
			m_tool.setValue(2, ((Number) m_spinnerZ.getValue()).floatValue() / 180 * 3.1415927f);
		} else if (e.getSource() == m_spinnerV) {
			m_tool.setValue(3, ((Number) m_spinnerV.getValue()).floatValue() / 180 * 3.1415927f);
		} else if ((e.getSource() == m_spinnerPivotX) || (e.getSource() == m_spinnerPivotY)
				|| (e.getSource() == m_spinnerPivotZ)) {
			// A change in any pivot spinner sends all three coordinates together, reading the
			// other two from their spinners as they stand.
			m_tool.setPivot(((Number) m_spinnerPivotX.getValue()).floatValue(), ((Number) m_spinnerPivotY.getValue())
					.floatValue(), ((Number) m_spinnerPivotZ.getValue()).floatValue());
		}
	}
}
