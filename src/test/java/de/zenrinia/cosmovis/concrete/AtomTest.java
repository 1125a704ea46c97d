/*
 * Builds a two-atom, one-bond molecule and keeps only a weak reference to its first atom. It then
 * drops every local strong reference and asks for garbage collection until the atom is gone or the
 * tries run out. Finally it asserts that the atom was collected.
 */
package de.zenrinia.cosmovis.concrete;

import static org.junit.jupiter.api.Assertions.assertNull;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class AtomTest {

    @Test
    void theAtomsOfAMoleculeNoLongerUsedAreReleased() throws Exception {
        ArrayList<BasicAtom> atoms = new ArrayList<>();
        ArrayList<BasicBond> bonds = new ArrayList<>();
        atoms.add(new de.zenrinia.cosmobasics.chemistry.Atom("O", 0, 0, 0.12, 1));
        atoms.add(new de.zenrinia.cosmobasics.chemistry.Atom("H", 0, 0.78, -0.47, 2));
        bonds.add(new de.zenrinia.cosmobasics.chemistry.Bond(atoms.get(0), atoms.get(1), 1));
        Molecule molecule = new Molecule("water", atoms, bonds);
        // The cast to Atom works because getAtom returns the molecule's own atom, not the
        // chemistry Atom passed in.
        WeakReference<Atom> atom = new WeakReference<>((Atom) molecule.getAtom(0));
        // The molecule keeps these lists, with its atoms put in place of the given ones.
        molecule = null;
        atoms = null;
        bonds = null;
        // System.gc is only a request, so it is repeated up to 50 times with 20 ms pauses, about
        // one second at most, stopping early once the reference is cleared.
        for (int i = 0; i < 50 && atom.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(atom.get());
    }
}
