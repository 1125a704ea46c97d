/*
 * Loads a BondAngleConstraint on a right-angled H-O-H into ConstraintPropertiesPanel and reads the
 * panel's private widgets by reflection. The value label must show the current angle even while a
 * scan is set, and switching scan on must leave the max spinner with a usable step.
 */
package de.zenrinia.cosmobuild.gui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

class ConstraintPropertiesPanelTest {

    @Test
    void angleConstraintShowsTheCurrentAngleNotTheScanEnd() throws Exception {
        // H-O-H at a right angle, scanned up to 120 degrees
        BondAngleConstraint c = rightAngleConstraint();
        // 120 is the scan end, which the label must not show.
        c.setScan(90f, 120f, 5f);

        ConstraintPropertiesPanel panel = new ConstraintPropertiesPanel();
        panel.setSelectables(new Selectable[] { c });

        // The field name is used as it stands, although the label here shows an angle.
        java.lang.reflect.Field field = ConstraintPropertiesPanel.class.getDeclaredField("labelLengthValue");
        field.setAccessible(true);
        assertEquals(90f, Float.parseFloat(((JLabel) field.get(panel)).getText()), 0.01f);
    }

    @Test
    void scanBoxOnAnAngleLeavesTheSpinnerArrowsWorking() throws Exception {
        BondAngleConstraint c = rightAngleConstraint();

        ConstraintPropertiesPanel panel = new ConstraintPropertiesPanel();
        panel.setSelectables(new Selectable[] { c });
        java.lang.reflect.Field box = ConstraintPropertiesPanel.class.getDeclaredField("m_checkboxScan");
        box.setAccessible(true);
        JCheckBox scan = (JCheckBox) box.get(panel);
        scan.setSelected(true);
        // setSelected fires no ActionEvent in Swing, so the panel's handler is called by hand, as
        // a click would call it.
        panel.actionPerformed(new ActionEvent(scan, ActionEvent.ACTION_PERFORMED, ""));

        java.lang.reflect.Field max = ConstraintPropertiesPanel.class.getDeclaredField("m_spinnerMax");
        max.setAccessible(true);
        // The scan runs from 80 to 100 degrees; one arrow step up gives 100.1.
        assertEquals(100.1, ((Number) ((JSpinner) max.get(panel)).getModel().getNextValue()).doubleValue(), 1e-3);
    }

    /** H-O-H with the two bonds at a right angle. */
    private static BondAngleConstraint rightAngleConstraint() {
        EditableMolecule m = new EditableMolecule();
        EditableAtom o = new EditableAtom("O", 0, 0, 0, 0f, 1);
        EditableAtom h1 = new EditableAtom("H", 0.96, 0, 0, 0f, 2);
        EditableAtom h2 = new EditableAtom("H", 0, 0.96, 0, 0f, 3);
        m.addAtom(o);
        m.addAtom(h1);
        m.addAtom(h2);
        // The H atoms lie 0.96 out on x and on y, so the dot product is 0 and the angle is 90
        // degrees.
        return new BondAngleConstraint(m.addBond(o, h1), m.addBond(o, h2));
    }
}
