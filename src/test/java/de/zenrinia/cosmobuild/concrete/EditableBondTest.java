/*
 * Looks up tabulated bond lengths by two atomic numbers and a bond order.
 */
package de.zenrinia.cosmobuild.concrete;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EditableBondTest {

    @Test
    void bondLengthsComeFromTheTableInEitherAtomOrder() {
        // C=O is 1.21 in bondlengths.tab; the radius-sum fallback would give a longer bond.
        assertEquals(1.21f, EditableBond.getBondLength(8, 6, 2), 1e-4f);
        // Hydrogen (1) comes before carbon (6) here, as a single bond: 1.09.
        assertEquals(1.09f, EditableBond.getBondLength(1, 6, 1), 1e-4f);
    }
}
