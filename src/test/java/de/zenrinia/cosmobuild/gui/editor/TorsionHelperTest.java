/*
 * Builds an H-C-C-H chain from cosmovis atoms and bonds and checks that TorsionHelper gives the
 * same torsion whatever order the three bonds are passed in.
 */
package de.zenrinia.cosmobuild.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;

import org.junit.jupiter.api.Test;

class TorsionHelperTest {

    @Test
    void torsionShownAtOnceDoesNotDependOnTheOrderTheBondsWerePicked() {
        // H-C-C-H chain with the end bonds at right angles: the torsion is 90 (or 270) degrees.
        Atom a = new Atom("H", 1, 0, 0);
        Atom b = new Atom("C", 0, 0, 0);
        Atom c = new Atom("C", 0, 0, 1.5);
        Atom d = new Atom("H", 0, 1, 1.5);
        Bond ab = new Bond(a, b, 1);
        Bond bc = new Bond(b, c, 1);
        // Looking down C-C along z, a-b points along x and c-d along y, so the projected bonds are
        // 90 degrees apart.
        Bond cd = new Bond(c, d, 1);
        float inChain = new TorsionHelper(ab, bc, cd).getValue();
        // Taking the smaller of the value and 360 minus the value accepts either sign convention.
        assertEquals(90f, Math.min(inChain, 360f - inChain), 0.01f);
        // The middle bond picked first gives the same value.
        assertEquals(inChain, new TorsionHelper(bc, ab, cd).getValue(), 0.01f);
        // The end bond first, then the other two, still gives the same value.
        assertEquals(inChain, new TorsionHelper(cd, ab, bc).getValue(), 0.01f);
    }
}
