package de.zenrinia.cosmobuild.gui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmovis.util.Selectable;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class ConstraintPropertiesPanelTest {

    @Test
    void angleConstraintShowsTheCurrentAngleNotTheScanEnd() throws Exception {
        // H-O-H at a right angle, scanned up to 120 degrees
        EditableMolecule m = new EditableMolecule();
        EditableAtom o = new EditableAtom("O", 0, 0, 0, 0f, 1);
        EditableAtom h1 = new EditableAtom("H", 0.96, 0, 0, 0f, 2);
        EditableAtom h2 = new EditableAtom("H", 0, 0.96, 0, 0f, 3);
        m.addAtom(o);
        m.addAtom(h1);
        m.addAtom(h2);
        EditableBond b0 = m.addBond(o, h1);
        EditableBond b1 = m.addBond(o, h2);
        BondAngleConstraint c = new BondAngleConstraint(b0, b1);
        c.setScan(90f, 120f, 5f);

        ConstraintPropertiesPanel panel = new ConstraintPropertiesPanel();
        panel.setSelectables(new Selectable[] { c });

        java.lang.reflect.Field field = ConstraintPropertiesPanel.class.getDeclaredField("labelLengthValue");
        field.setAccessible(true);
        assertEquals(90f, Float.parseFloat(((JLabel) field.get(panel)).getText()), 0.01f);
    }
}
