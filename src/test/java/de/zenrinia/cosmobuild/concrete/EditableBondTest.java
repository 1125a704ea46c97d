/*
 * Tests of EditableBond: tabulated bond lengths are returned whichever atom comes first, and both
 * dihedral-guess methods throw on a molecule whose overlap no rotation can remove. After the
 * throw, the bond's two carbons are still at their starting coordinates. Each failure test builds
 * a fresh molecule from crowded(), so neither depends on the other.
 */
package de.zenrinia.cosmobuild.concrete;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EditableBondTest {

    @Test
    void bondLengthsComeFromTheTableInEitherAtomOrder() {
        // C=O is 1.21 in bondlengths.tab; the radius-sum fallback would give a longer bond.
        assertEquals(1.21f, EditableBond.getBondLength(8, 6, 2), 1e-4f);
        // Here the smaller atomic number comes first, while the C=O check above has the larger
        // first, so both argument orders are exercised.
        assertEquals(1.09f, EditableBond.getBondLength(1, 6, 1), 1e-4f);
    }

    // c1-c2 along x, with an oxygen on each side placed on the bond axis at the same point, so no
    // rotation about the bond removes their overlap.
    private static EditableMolecule crowded() {
        EditableMolecule m = new EditableMolecule();
        EditableAtom c1 = new EditableAtom("C", 1, 1, 1, 0f, 1);
        EditableAtom c2 = new EditableAtom("C", 2.5, 1, 1, 0f, 2);
        EditableAtom o1 = new EditableAtom("O", 3, 1, 1, 0f, 3);
        EditableAtom o2 = new EditableAtom("O", 3, 1, 1, 0f, 4);
        m.addAtom(c1);
        m.addAtom(c2);
        m.addAtom(o1);
        m.addAtom(o2);
        m.addBond(c1, c2);
        m.addBond(c1, o1);
        m.addBond(c2, o2);
        return m;
    }

    @Test
    void failedDihedralGuessLeavesTheMoleculeInPlace() {
        EditableMolecule m = crowded();
        assertThrows(Exception.class, () -> ((EditableBond) m.getBond(0)).guessDihedralAngle());
        // Indices 0 and 1 are the carbons added first in crowded(); each is compared within 1e-4
        // to the coordinates set there.
        assertArrayEquals(new double[] {1, 1, 1}, m.getAtom(0).getPosition(), 1e-4);
        assertArrayEquals(new double[] {2.5, 1, 1}, m.getAtom(1).getPosition(), 1e-4);
    }

    @Test
    void failedCustomerDihedralGuessLeavesTheMoleculeInPlace() {
        EditableMolecule m = crowded();
        EditableAtom c1 = (EditableAtom) m.getAtom(0);
        EditableAtom c2 = (EditableAtom) m.getAtom(1);
        // The customer variant is handed the bond's atoms directly and must likewise throw without
        // moving them.
        assertThrows(Exception.class,
                () -> ((EditableBond) m.getBond(0)).guessDihedralAngle_Customer(c1, c2, 0f));
        assertArrayEquals(new double[] {1, 1, 1}, c1.getPosition(), 1e-4);
        assertArrayEquals(new double[] {2.5, 1, 1}, c2.getPosition(), 1e-4);
    }
}
