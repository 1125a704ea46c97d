/*
 * Sets an angle constraint whose first bond lies in a three-membered carbon ring and checks that
 * the H-C1-C2 angle moves to the requested value.
 */
package de.zenrinia.cosmobuild.concrete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class BondAngleConstraintTest {

    @Test
    void angleIsSetWhenOnlyTheFirstBondLiesInARing() {
        // three-membered carbon ring with a hydrogen on C1, H-C1-C2 at 120 degrees
        EditableMolecule m = new EditableMolecule();
        EditableAtom c1 = new EditableAtom("C", 0, 0, 0, 0f, 1);
        EditableAtom c2 = new EditableAtom("C", 1.5, 0, 0, 0f, 2);
        EditableAtom c3 = new EditableAtom("C", 0.75, 1.3, 0, 0f, 3);
        // H sits 1.09 from C1 at (-0.545, -0.944). Against C1-C2 along x, cos = -0.545 / 1.09 =
        // -0.5, which is 120 degrees.
        EditableAtom h = new EditableAtom("H", -0.545, -0.944, 0, 0f, 4);
        m.addAtom(c1);
        m.addAtom(c2);
        m.addAtom(c3);
        m.addAtom(h);
        EditableBond ring = m.addBond(c1, c2);
        m.addBond(c2, c3);
        m.addBond(c3, c1);
        // The ring bond C1-C2 comes first, and the C1-H bond, outside the ring, comes second.
        BondAngleConstraint c = new BondAngleConstraint(ring, m.addBond(c1, h));

        // A refused change opens a modal error dialog, hence the timeout.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> c.setfValue(110f)));
        // The true result from setfValue means the change was accepted, and the angle measured
        // afterwards lies within 0.1 degree of 110.
        assertEquals(110f, c.getCurrentValue(), 0.1f);
    }
}
