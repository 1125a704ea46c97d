/*
 * Shows and edits a ScaleTool's three per-axis scale values and its pivot point through six number
 * spinners, a pivot button and an axis button panel. setSelectables loads the first selected tool
 * into the spinners. The panel itself listens to every control: stateChanged pushes spinner edits
 * into the tool, and actionPerformed turns button clicks into pivot or handle changes. The field
 * m_tool links them, and while it is null both listeners return at once, so loading values never
 * writes them back into the tool.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.gui.AxesButtonPanel;
import de.zenrinia.cosmobuild.gui.editor.ScaleTool;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This PropertiesPanel is used for {@link ScaleTool}s
 */
public class ScaleToolPropertiesPanel extends PropertiesPanel implements ChangeListener, ActionListener{

    private JSpinner m_spinnerX;
    private JSpinner m_spinnerY;
    private JSpinner m_spinnerZ;
    private JSpinner m_spinnerPivotX;
    private JSpinner m_spinnerPivotY;
    private JSpinner m_spinnerPivotZ;
    private CbButton m_buttonCOG;
    private AxesButtonPanel axesButtonPanel;

    /**
     * Tool currently being edited; null until the first setSelectables call and briefly during
     * each reload.
     */
    private ScaleTool m_tool;

    /**
     * Basic constructor.
     */
	public ScaleToolPropertiesPanel() {
		super(ScaleTool.class);
		setLayout(new GridBagLayout());
        init();
    }

    /**
     * Set up the panel.
     */
    private void init() {
		// A single constraints object is reused and changed between adds, so each add takes
		// whatever gridwidth, weights and fill are set at that moment.
		CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);

		CbPanel pScale = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_SCALE_TOOL"));
		CbLabel labelX = new CbLabel(resBCbasics.getString("LAB_X"));
		labelX.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelY = new CbLabel(resBCbasics.getString("LAB_Y"));
		labelY.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelZ = new CbLabel(resBCbasics.getString("LAB_Z"));
		labelZ.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelPivotX = new CbLabel(resBCbasics.getString("LAB_PIVOT_X"));
		labelPivotX.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelPivotY = new CbLabel(resBCbasics.getString("LAB_PIVOT_Y"));
		labelPivotY.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelPivotZ = new CbLabel(resBCbasics.getString("LAB_PIVOT_Z"));
		labelPivotZ.setHorizontalAlignment(SwingConstants.CENTER);
		// This panel is passed in, and actionPerformed compares event sources against the panel's
		// X, Y, Z and uniform buttons.
		axesButtonPanel = new AxesButtonPanel(true, false, this);
        // Every spinner starts at 0.0, ranges from -5000 to 5000 and steps by 0.1.
        m_spinnerX = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
        m_spinnerY = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
        m_spinnerZ = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
		m_spinnerPivotX = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
		m_spinnerPivotY = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
		m_spinnerPivotZ = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
		m_buttonCOG=new CbButton(resBCbasics.getString("BTN_PIVOT_AT_COM"));
        m_spinnerX.addChangeListener(this);
		m_spinnerX.setPreferredSize(new Dimension(100, 18));
		m_spinnerY.addChangeListener(this);
		m_spinnerY.setPreferredSize(new Dimension(100, 18));
		m_spinnerZ.addChangeListener(this);
		m_spinnerZ.setPreferredSize(new Dimension(100, 18));
		m_spinnerPivotX.addChangeListener(this);
		m_spinnerPivotX.setPreferredSize(new Dimension(100, 18));
		m_spinnerPivotY.addChangeListener(this);
		m_spinnerPivotY.setPreferredSize(new Dimension(100, 18));
		m_spinnerPivotZ.addChangeListener(this);
		m_spinnerPivotZ.setPreferredSize(new Dimension(100, 18));
		m_buttonCOG.addActionListener(this);
		m_buttonCOG.setPreferredSize(new Dimension(100, 18));
		// Each row holds four cells: axis label, scale spinner, pivot label, pivot spinner;
		// REMAINDER on the pivot spinner ends the row.
		c.setGBCwgf(0.1, 1, GridBagConstraints.HORIZONTAL);
		pScale.add(labelX, c);
		pScale.add(m_spinnerX, c);
		pScale.add(labelPivotX, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pScale.add(m_spinnerPivotX, c);
		c.gridwidth = 1;
		pScale.add(labelY, c);
		pScale.add(m_spinnerY, c);
		pScale.add(labelPivotY, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pScale.add(m_spinnerPivotY, c);
		c.gridwidth = 1;
		pScale.add(labelZ, c);
		pScale.add(m_spinnerZ, c);
		pScale.add(labelPivotZ, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pScale.add(m_spinnerPivotZ, c);
		// Glue spanning the first two columns pushes the pivot button to the right half of its
		// row.
		c.gridwidth = 2;
		pScale.add(Box.createHorizontalGlue(),c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		pScale.add(m_buttonCOG, c);

		pScale.add(axesButtonPanel, c);
		// Weight 1.0 in both directions lets the trailing vertical glue take all spare height,
		// keeping the controls packed at the top; the outer add below reuses these constraints.
		c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		pScale.add(Box.createVerticalGlue(), c);

		add(pScale, c);
	}

    /**
     *
     * @see de.zenrinia.cosmobuild.gui.properties.PropertiesPanel#setSelectables(de.zenrinia.cosmovis.util.Selectable[])
     */
    @Override
    public void setSelectables(Selectable[] selectables) throws IllegalArgumentException {
        // Clearing m_tool first makes the stateChanged events fired by the setValue calls below
        // return early instead of feeding the loaded values back into the tool. Only
        // selectables[0] is read: an empty array fails with an index exception, and a
        // non-ScaleTool element fails the cast.
        m_tool=null;
        m_spinnerX.setValue(((ScaleTool)selectables[0]).getValue(0));
        m_spinnerY.setValue(((ScaleTool)selectables[0]).getValue(1));
        m_spinnerZ.setValue(((ScaleTool)selectables[0]).getValue(2));
        m_spinnerPivotX.setValue(((ScaleTool)selectables[0]).getPivot()[0]);
        m_spinnerPivotY.setValue(((ScaleTool)selectables[0]).getPivot()[1]);
        m_spinnerPivotZ.setValue(((ScaleTool)selectables[0]).getPivot()[2]);
        // Assigned last so that from now on spinner changes reach this tool.
        m_tool = (ScaleTool)selectables[0];
    }

    /**
     * Detects clicks on buttons and performs corresponding ScaleTool actions.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(m_tool == null)
            return;
		if (e.getSource() == m_buttonCOG) {
			// After the tool moves its pivot, reloading through setSelectables copies the new
			// pivot into the spinners without echoing it back.
			m_tool.setPivotCOG();
			setSelectables(new Selectable[] { m_tool });
		}
		// Handle indices 0, 1 and 2 stand for the X, Y and Z axes and 3 for uniform scaling; the
		// pivot button matches none of these checks, so a pivot click never changes the handle.
		if (e.getSource()==axesButtonPanel.getBtnX()) {
			m_tool.setActiveHandle(0);
        } else if(e.getSource()==axesButtonPanel.getBtnY()) {
            m_tool.setActiveHandle(1);
		} else if (e.getSource()==axesButtonPanel.getBtnZ()) {
			m_tool.setActiveHandle(2);
		} else if (e.getSource()==axesButtonPanel.getBtnUniform()) {
			m_tool.setActiveHandle(3);
        }
    }

    /**
     * Detects movements of the spinners and performs corresponding ScaleTool actions.
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if(m_tool == null)
            return;
        // Scale spinners each set one axis value, converted from the model's Number to float.
        if(e.getSource() == m_spinnerX)
            m_tool.setValue(0, ((Number)m_spinnerX.getValue()).floatValue());
        else if(e.getSource() == m_spinnerY)
            m_tool.setValue(1, ((Number)m_spinnerY.getValue()).floatValue());
        else if(e.getSource() == m_spinnerZ)
            m_tool.setValue(2, ((Number)m_spinnerZ.getValue()).floatValue());
        else if(e.getSource() == m_spinnerPivotX || e.getSource() == m_spinnerPivotY || e.getSource() == m_spinnerPivotZ)
            m_tool.setPivot(((Number)m_spinnerPivotX.getValue()).floatValue(),
                            ((Number)m_spinnerPivotY.getValue()).floatValue(),
                            ((Number)m_spinnerPivotZ.getValue()).floatValue());
    }
}
