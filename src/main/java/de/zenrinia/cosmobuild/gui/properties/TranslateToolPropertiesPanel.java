/*
 * Shows and edits a TranslateTool's three axis values in spinners and picks its active handle
 * through an axis button panel, plus a button that translates along the view direction.
 * setSelectables copies the first selected tool's values into the spinners. stateChanged and
 * actionPerformed, both served by this panel, then pass edits and clicks on to the tool. The field
 * m_tool is null while values are being loaded, which makes both listeners return early so loading
 * does not write values back into the tool.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.gui.AxesButtonPanel;
import de.zenrinia.cosmobuild.gui.CGridbagConstraints;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.editor.Editor3D;
import de.zenrinia.cosmobuild.gui.editor.TranslateTool;
import de.zenrinia.cosmovis.util.Selectable;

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
 * This PropertiesPanel is used for {@link TranslateTool}s
 */
public class TranslateToolPropertiesPanel extends PropertiesPanel implements ChangeListener, ActionListener {

    private JSpinner m_spinnerX;
    private JSpinner m_spinnerY;
    private JSpinner m_spinnerZ;
    private CbButton m_buttonView;

    private TranslateTool m_tool;

	private AxesButtonPanel axesButtonPanel;

	/**
	 * Kept as a field but only used while init builds the layout.
	 */
	private CbGbConstraints c;

    /**
     * Basic constructor.
     */
    public TranslateToolPropertiesPanel() {
		super(TranslateTool.class);
		setLayout(new GridBagLayout());
		init();
    }

    /**
     * Set up the panel.
     */
	private void init() {
		c = new CbGbConstraints(CbGbConstraints.STANDARD);
		CbPanel pTranslate = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_TRANSLATE_TOOL"));
		CbLabel labelX = new CbLabel(resBCbasics.getString("LAB_X"));
		labelX.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelY = new CbLabel(resBCbasics.getString("LAB_Y"));
		labelY.setHorizontalAlignment(SwingConstants.CENTER);
		CbLabel labelZ = new CbLabel(resBCbasics.getString("LAB_Z"));
		labelZ.setHorizontalAlignment(SwingConstants.CENTER);

		// Unlike the scale panel, the second flag is true here, and this panel gets a button from
		// getBtnAdditional that it relabels and handles as index 4.
		axesButtonPanel = new AxesButtonPanel(true, true, this);

		m_spinnerX = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
		m_spinnerY = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
		m_spinnerZ = new JSpinner(new SpinnerNumberModel(0.0, -5e3, 5e3, 0.1));
		m_buttonView = new CbButton(resBCbasics.getString("BTN_ALONG_VIEW"));

		m_spinnerX.addChangeListener(this);
		m_spinnerY.addChangeListener(this);
		m_spinnerZ.addChangeListener(this);
		m_buttonView.addActionListener(this);

		// The uniform and additional buttons are relabelled "right" and "up"; they still map to
		// handle indices 3 and 4 in actionPerformed.
		axesButtonPanel.getBtnUniform().setText(resBCbasics.getString("BTN_RIGHT"));
		axesButtonPanel.getBtnAdditional().setText(resBCbasics.getString("BTN_UP"));


		// Each row is a label followed by a spinner that ends the row; spinners get right-hand
		// spacing, and the default insets are restored before the next label.
		c.setGBCwgf(0.5, 1, GridBagConstraints.HORIZONTAL);
		c.gridwidth = 1;
		pTranslate.add(labelX, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = CGridbagConstraints.GBC_RIGHT_SPACE;
		pTranslate.add(m_spinnerX, c);
		c.gridwidth = 1;
		c.insets = CGridbagConstraints.GBC_INSETS;
		pTranslate.add(labelY, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = CGridbagConstraints.GBC_RIGHT_SPACE;
		pTranslate.add(m_spinnerY, c);
		c.gridwidth = 1;
		c.insets = CGridbagConstraints.GBC_INSETS;
		pTranslate.add(labelZ, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = CGridbagConstraints.GBC_RIGHT_SPACE;
		pTranslate.add(m_spinnerZ, c);
		c.insets = CGridbagConstraints.GBC_INSETS;
		pTranslate.add(m_buttonView, c);
		pTranslate.add(axesButtonPanel, c);
		// Weight 1.0 in both directions makes the empty box fill all spare space so the controls
		// stay at the top; the outer add reuses these constraints.
		c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		pTranslate.add(Box.createVerticalBox(), c);
		add(pTranslate, c);

    }

    /**
     *
     * @see de.zenrinia.cosmobuild.gui.properties.PropertiesPanel#setSelectables(de.zenrinia.cosmovis.util.Selectable[])
     */
    @Override
    public void setSelectables(Selectable[] selectables) throws IllegalArgumentException {
        // Nulling m_tool makes the change events fired by the setValue calls below return early in
        // stateChanged. Only selectables[0] is used; an empty array or a non-TranslateTool element
        // throws.
        m_tool=null;
        m_spinnerX.setValue(((TranslateTool)selectables[0]).getValue(0));
        m_spinnerY.setValue(((TranslateTool)selectables[0]).getValue(1));
        m_spinnerZ.setValue(((TranslateTool)selectables[0]).getValue(2));
        m_tool = (TranslateTool)selectables[0];
    }

    /**
     * Detects movements of the spinners and performs corresponding TranslateTool actions.
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if(m_tool == null)
            return;
        // Each spinner sets one axis value, converted from the model's Number to float.
        if(e.getSource() == m_spinnerX)
            m_tool.setValue(0, ((Number)m_spinnerX.getValue()).floatValue());
        else if(e.getSource() == m_spinnerY)
            m_tool.setValue(1, ((Number)m_spinnerY.getValue()).floatValue());
        else if(e.getSource() == m_spinnerZ)
            m_tool.setValue(2, ((Number)m_spinnerZ.getValue()).floatValue());
    }

	@Override
	public void actionPerformed(ActionEvent e) {
        if(m_tool == null)
            return;

        // Handle indices 0 to 2 select the X, Y and Z axes, 3 the button labelled "right" and 4
        // the one labelled "up".
        if(e.getSource()==axesButtonPanel.getBtnX()) {
            m_tool.setActiveHandle(0);
		} else if (e.getSource() == axesButtonPanel.getBtnY()) {
			m_tool.setActiveHandle(1);
		} else if (e.getSource() == axesButtonPanel.getBtnZ()) {
			m_tool.setActiveHandle(2);
		} else if (e.getSource() == axesButtonPanel.getBtnUniform()) {
			m_tool.setActiveHandle(3);
		} else if (e.getSource() == axesButtonPanel.getBtnAdditional()) {
            m_tool.setActiveHandle(4);
        } else if (e.getSource() == m_buttonView) {
            // Translating along the view only happens when the working pane's active panel is an
            // Editor3D; otherwise nothing moves.
            if(WorkingPane.getWorkingPane().getActivePanel() instanceof Editor3D) {
                ((Editor3D) WorkingPane.getWorkingPane().getActivePanel()).actionTranslateAlongView();
            }
            // Spinners are reloaded either way, so they show the tool's values after any move
            // along the view, with m_tool cleared meanwhile so the reload is not echoed back.
            setSelectables(new Selectable[] { m_tool });
        }
	}
}
