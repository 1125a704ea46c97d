/*
 * Edits the scan settings of one constraint. It shows the constraint's current value, which is a
 * length for distance constraints and an angle for bond-angle and torsion constraints. It also
 * offers a scan checkbox and spinners for scan start, end and step size. setSelectables loads the
 * first selected constraint into the widgets and only then stores it in m_constraint. Both
 * listeners return early while m_constraint is null; otherwise they write each edit straight back
 * through setScan. Ticking the box seeds a default scan around the current value, and the spinner
 * listener keeps the step's sign pointing from start toward end.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.DistanceConstraint;
import de.zenrinia.cosmobuild.concrete.TorsionConstraint;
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

public class ConstraintPropertiesPanel extends PropertiesPanel implements ActionListener, ChangeListener {
    /**
     * This is the constraint being edited. It is null until setSelectables finishes a load and is
     * reset to null at the start of each load, and both listeners use that as their guard.
     */
    private Constraint m_constraint;
    private CbLabel labelLength;
    private CbLabel labelLengthValue;
    private CbCheckBox m_checkboxScan;
    private JSpinner m_spinnerMin;
    private JSpinner m_spinnerMax;
    private JSpinner m_spinnerStepSize;
    private CbButton m_buttonUseMin;
    private CbButton m_buttonUseMax;
    private CbPanel pConstraint;

    public ConstraintPropertiesPanel() {
        super(Constraint.class);
        setLayout(new GridBagLayout());
        init();
    }

    private void init() {
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

        pConstraint = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_CONSTRAINT"));

        labelLength = new CbLabel(resBCbasics.getString("LAB_LENGTH_A"));
        // Holds the current value as text; the blank placeholder is replaced by setSelectables.
        labelLengthValue = new CbLabel(" ", 22);
        labelLengthValue.setHorizontalAlignment(SwingConstants.RIGHT);

        CbLabel labelMin = new CbLabel(resBCbasics.getString("LAB_START"));
        CbLabel labelMax = new CbLabel(resBCbasics.getString("LAB_END_STEPS"));
        CbLabel labelStepSize = new CbLabel(resBCbasics.getString("LAB_STEP_SIZE"));

        m_checkboxScan = new CbCheckBox(resBCbasics.getString("LAB_MARK_FOR_SCAN"));
        m_spinnerMin = new JSpinner();
        m_spinnerMax = new JSpinner();
        m_spinnerStepSize = new JSpinner();
        // The two buttons carry the same label, and actionPerformed tells them apart only by
        // comparing the event source.
        m_buttonUseMin = new CbButton(resBCbasics.getString("BTN_CURRENT"));
        m_buttonUseMax = new CbButton(resBCbasics.getString("BTN_CURRENT"));

        // One listener object serves every control and dispatches on e.getSource(): the checkbox
        // and buttons fire action events, and the spinners fire change events.
        m_checkboxScan.addActionListener(this);
        m_spinnerMin.addChangeListener(this);
        m_spinnerMax.addChangeListener(this);
        m_spinnerStepSize.addChangeListener(this);
        m_buttonUseMin.addActionListener(this);
        m_buttonUseMax.addActionListener(this);

        gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);

        // Rows built below: the current value with its label, the scan checkbox alone on the next
        // row, then start, end and step size. Each of those three is a label and spinner followed
        // by its current-value button, or filler glue for the step.
        gbc.weightx=0;
        gbc.gridwidth=1;
        pConstraint.add(labelLength, gbc);
        gbc.weightx=1.0;
        pConstraint.add(labelLengthValue, gbc);

        gbc.gridwidth=CbGbConstraints.REMAINDER;
        pConstraint.add(Box.createHorizontalGlue(), gbc);
        pConstraint.add(m_checkboxScan, gbc);

        gbc.setNewRow(0, 1);
        pConstraint.add(labelMin, gbc);
        gbc.weightx=1.0;
        pConstraint.add(m_spinnerMin, gbc);
        gbc.setNewRow(0, GridBagConstraints.NONE);
        pConstraint.add(m_buttonUseMin, gbc);

        gbc.gridwidth=1;
        pConstraint.add(labelMax, gbc);
        gbc.weightx=1.0;
        pConstraint.add(m_spinnerMax, gbc);
        gbc.setNewRow(0, GridBagConstraints.NONE);
        pConstraint.add(m_buttonUseMax, gbc);

        gbc.gridwidth=1;
        pConstraint.add(labelStepSize, gbc);
        gbc.weightx=1.0;
        pConstraint.add(m_spinnerStepSize, gbc);
        gbc.setNewRow(0, GridBagConstraints.NONE);
        pConstraint.add(Box.createHorizontalGlue(), gbc);

        gbc.setGBCweightxyf(1.0, 0.1, GridBagConstraints.BOTH);
        pConstraint.add(Box.createVerticalGlue(), gbc);

        add(pConstraint, gbc);
    }

    /**
     * Only selectables[0] is used. An empty array fails with ArrayIndexOutOfBoundsException, and a
     * non-Constraint element fails with ClassCastException. A constraint of another subtype skips
     * the label update and keeps the previous text.
     */
    public void setSelectables(Selectable[] selectables) throws IllegalArgumentException {
        // This is cleared first so that any listener callback triggered by the widget updates
        // below returns early instead of writing half-loaded values into the previously shown
        // constraint.
        m_constraint = null;

        Constraint c = (Constraint) selectables[0];
        if (c instanceof DistanceConstraint) {
            labelLength.setText(resBCbasics.getString("LAB_LENGTH_A"));
            labelLengthValue.setText(Float.toString(
                    ((DistanceConstraint) selectables[0]).getBond().getLength()));
        }
        else if (c instanceof BondAngleConstraint) {
            labelLength.setText(resBCbasics.getString("LAB_ANGLE"));
            labelLengthValue.setText(Float.toString(
                    ((BondAngleConstraint) selectables[0]).getCurrentValue()));
        }
        else if (c instanceof TorsionConstraint) {
            labelLength.setText(resBCbasics.getString("LAB_ANGLE"));
            labelLengthValue.setText(Float.toString(
                    ((TorsionConstraint)selectables[0]).getCurrentValue()));
        }

        m_checkboxScan.setSelected(c.isScan());

        m_spinnerMin.setEnabled(c.isScan());
        // Start and end are bounded by the constraint's getMin()..getMax() with a 0.1 increment.
        // SpinnerNumberModel throws IllegalArgumentException when the stored scan value lies
        // outside that range.
        m_spinnerMin.setModel(new SpinnerNumberModel(c.getScanMin(), c.getMin(), c.getMax(), 0.1f));
        m_spinnerMax.setEnabled(c.isScan());
        m_spinnerMax.setModel(new SpinnerNumberModel(c.getScanMax(), c.getMin(), c.getMax(), 0.1f));
        m_spinnerStepSize.setEnabled(c.isScan());
        // The step spinner is unbounded in both directions, so a negative step can be entered;
        // stateChanged then corrects its sign.
        m_spinnerStepSize.setModel(new SpinnerNumberModel(c.getScanStepSize(), 
                Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.1f));

        m_buttonUseMin.setEnabled(c.isScan());
        m_buttonUseMax.setEnabled(c.isScan());

        // It is assigned only after every widget holds this constraint's values, which re-arms
        // both listeners.
        m_constraint = c;
    }

    public void actionPerformed(ActionEvent e) {
        if (m_constraint == null) return;

        // Ticking seeds a default scan, and unticking collapses it to the current value with step
        // 0. The enabled state below then follows isScan() as the constraint reports it, not the
        // checkbox itself.
        if (e.getSource() == m_checkboxScan) {
            m_constraint.setScan(m_checkboxScan.isSelected());

            if (m_checkboxScan.isSelected()) {
                if (m_constraint instanceof TorsionConstraint || m_constraint instanceof BondAngleConstraint) {
                    // Angles scan ±10 around the rounded current value in steps of 5. For example,
                    // 117.6 rounds to 118 and gives 108 to 128.
                    m_constraint.setScan(Math.round(m_constraint.getCurrentValue()) - 10,
                                          Math.round(m_constraint.getCurrentValue()) + 10,
                                          5.0f);
                    // Each setValue fires stateChanged, which rewrites the scan from all three
                    // spinners. Constraint and spinners agree again only after the last of the
                    // three calls. The spinner values are always read as Number.
                    m_spinnerMin.setValue((double) (Math.round(m_constraint.getCurrentValue()) - 10));
                    m_spinnerMax.setValue((double) (Math.round(m_constraint.getCurrentValue()) + 10));
                    m_spinnerStepSize.setValue(5.0);
                }
                else if (m_constraint instanceof DistanceConstraint) {
                    // Distances scan upward from the exact current value by 2.0 in steps of 0.5;
                    // for example, 1.4 gives 1.4 to 3.4.
                    m_constraint.setScan(m_constraint.getCurrentValue(), 
                                         m_constraint.getCurrentValue() + 2.0f,
                                         0.5f);
                    m_spinnerMin.setValue((double) m_constraint.getCurrentValue());
                    m_spinnerMax.setValue((double) (m_constraint.getCurrentValue() + 2.0f));
                    m_spinnerStepSize.setValue(0.5);
                }
            }
            else {
                m_constraint.setScan(m_constraint.getCurrentValue(), m_constraint.getCurrentValue(), 0.0f);
                m_spinnerMin.setValue((double) m_constraint.getCurrentValue());
                m_spinnerMax.setValue((double) m_constraint.getCurrentValue());
                m_spinnerStepSize.setValue(0.0);
            }

            m_spinnerMin.setEnabled(m_constraint.isScan());
            m_spinnerMax.setEnabled(m_constraint.isScan());
            m_spinnerStepSize.setEnabled(m_constraint.isScan());
            m_buttonUseMin.setEnabled(m_constraint.isScan());
            m_buttonUseMax.setEnabled(m_constraint.isScan());
        }
        else if (e.getSource() == m_buttonUseMin) {
            // The start becomes the current value, and end and step are kept. Setting the start
            // spinner fires stateChanged, which negates the stored step when the new start lies
            // past the end. The step spinner is not touched.
            m_constraint.setScan(m_constraint.getCurrentValue(),
                                 m_constraint.getScanMax(),
                                 m_constraint.getScanStepSize());
            m_spinnerMin.setValue((double) m_constraint.getScanMin());
            m_spinnerMax.setValue((double) m_constraint.getScanMax());
        }
        else if (e.getSource() == m_buttonUseMax) {
            // This mirrors the start button for the end: start and step are kept.
            m_constraint.setScan(m_constraint.getScanMin(),
                                 m_constraint.getCurrentValue(),
                                 m_constraint.getScanStepSize());
            m_spinnerMin.setValue((double) m_constraint.getScanMin());
            m_spinnerMax.setValue((double) m_constraint.getScanMax());
        }
    }

    /**
     * Rebuilds the scan from all three spinners and makes the step's sign follow the direction
     * from start to end. Start 120, end 100, step 5 is stored with step -5, and start 100, end
     * 120, step -5 is stored with step 5. Equal start and end, or a sign that already matches,
     * keeps the step as entered. Only the constraint receives the flipped sign; the step spinner
     * keeps the typed value.
     */
    public void stateChanged(ChangeEvent e) {
        if (m_constraint == null) return;

        if (e.getSource() == m_spinnerMin || e.getSource() == m_spinnerMax || e.getSource() == m_spinnerStepSize) {
            if (((Number) m_spinnerMin.getValue()).floatValue() >
                    ((Number) m_spinnerMax.getValue()).floatValue() && 
                    ((Number) m_spinnerStepSize.getValue()).floatValue() >= 0) {
                m_constraint.setScan(((Number) m_spinnerMin.getValue()).floatValue(),
                                      ((Number) m_spinnerMax.getValue()).floatValue(),
                                      -1 * ((Number) m_spinnerStepSize.getValue()).floatValue());
            }
            else if (((Number) m_spinnerMin.getValue()).floatValue() <
                    ((Number) m_spinnerMax.getValue()).floatValue() && 
                    ((Number) m_spinnerStepSize.getValue()).floatValue() < 0) {
                m_constraint.setScan(((Number) m_spinnerMin.getValue()).floatValue(),
                                      ((Number) m_spinnerMax.getValue()).floatValue(),
                                      -1 * ((Number) m_spinnerStepSize.getValue()).floatValue());
            }
            else {
                m_constraint.setScan(((Number) m_spinnerMin.getValue()).floatValue(),
                                      ((Number) m_spinnerMax.getValue()).floatValue(),
                                      ((Number) m_spinnerStepSize.getValue()).floatValue());
            }
        }
    }
}
