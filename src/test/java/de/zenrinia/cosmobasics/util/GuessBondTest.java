/*
 * Gives GuessBond a molecule whose bonds are all single and checks the orders it returns: one per
 * bond, in the order the bonds were added.
 */
package de.zenrinia.cosmobasics.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;

class GuessBondTest {

    @Test
    void acetonitrileGetsATripleAndFormaldehydeADoubleBond() {
        ArrayList<BasicAtom> atoms = new ArrayList<>();
        ArrayList<BasicBond> bonds = new ArrayList<>();
        // H3C-C#N and H2C=O, all connected by single bonds before guessing
        atoms.add(new Atom("C", 0, 0, 0, 1));
        atoms.add(new Atom("C", 1.46, 0, 0, 2));
        atoms.add(new Atom("N", 2.62, 0, 0, 3));
        atoms.add(new Atom("C", 0, 5, 0, 4));
        atoms.add(new Atom("O", 1.21, 5, 0, 5));
        bonds.add(new Bond(atoms.get(0), atoms.get(1), 1));
        bonds.add(new Bond(atoms.get(1), atoms.get(2), 1));
        bonds.add(new Bond(atoms.get(3), atoms.get(4), 1));
        for (int h = 0; h < 5; h++) {
            // Hydrogens 0-2 go to the methyl carbon (atom 0) and 3-4 to the formaldehyde carbon
            // (atom 3), each a unit apart in y.
            atoms.add(new Atom("H", h < 3 ? -0.4 : -0.6, h, 0, 6 + h));
            bonds.add(new Bond(atoms.get(h < 3 ? 0 : 3), atoms.get(5 + h), 1));
        }
        // The bonds are C-C, C-N and C-O, then five C-H.
        int[] orders = new GuessBond().guessOrders(new Molecule("m", atoms, bonds));
        // The expected orders fill the usual valences: N gets 3 from its single bond, the nitrile
        // carbon has 1+3, oxygen has 2, and the formaldehyde carbon has 2+1+1.
        assertArrayEquals(new int[] {1, 3, 2, 1, 1, 1, 1, 1}, orders);
    }
}
