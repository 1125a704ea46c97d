package de.zenrinia.cosmovis.concrete;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.ref.WeakReference;

import org.junit.jupiter.api.Test;

class AtomTest {

    @Test
    void anAtomNoLongerUsedIsReleased() throws Exception {
        WeakReference<Atom> atom = new WeakReference<>(new Atom("O", 0.0, 0.0, 0.0));
        for (int i = 0; i < 50 && atom.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(atom.get());
    }
}
