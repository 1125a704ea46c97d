/*
 * Walks EditableMolecule's undo stack two steps back and one forward, then checks atoms, bonds and
 * one atom's own bond list.
 */
package de.zenrinia.cosmobuild.concrete;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EditableMoleculeTest {

    @Test
    void redoReturnsTheStateThatUndoLeft() {
        // Built as the paint tool does it: a state is saved before each change.
        EditableMolecule m = new EditableMolecule();
        m.addRestoreState();
        EditableAtom c1 = new EditableAtom("C", 0, 0, 0, 0f, 1);
        m.addAtom(c1);
        m.addRestoreState();
        EditableAtom c2 = new EditableAtom("C", 1.54, 0, 0, 0f, 2);
        m.addAtom(c2);
        m.addBond(c1, c2);
        m.addRestoreState();
        EditableAtom o = new EditableAtom("O", 2.0, 1.3, 0, 0f, 3);
        m.addAtom(o);
        m.addBond(c2, o);

        // The saved states are: empty, C1 alone, and C1-C2. The O and its bond were added after
        // the last save.
        m.restore();
        m.restore();
        // Two steps back reach C1 alone, and one step forward gives C1-C2 again, where C2 holds
        // one bond, not the two it had with O.
        m.unRestore();
        // C-C again: the second carbon, absent from the state in between, has its own bonds back.
        assertEquals(2, m.getAtomCount());
        assertEquals(1, m.getBondCount());
        assertEquals(1, c2.getBondCount());
    }
}
