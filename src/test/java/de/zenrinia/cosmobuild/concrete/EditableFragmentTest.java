/*
 * Builds a fragment from two carbons 3 units apart on x and checks that its bounding box is at
 * least that wide.
 */
package de.zenrinia.cosmobuild.concrete;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmovis.core.Renderable;

import org.junit.jupiter.api.Test;

class EditableFragmentTest {

    @Test
    void boundingBoxSpansTheAddedAtoms() {
        EditableFragment f = new EditableFragment(new Renderable[] {
                new EditableAtom("C", 0, 0, 0, 0f, 1), new EditableAtom("C", 3, 0, 0, 0f, 2) });
        float[] v = f.getBoundingBox().getVertices();
        // Indices 0 and 3 are the x values of the first two vertices. The lower bound allows for
        // padding around the atoms.
        assertTrue(v[3] - v[0] >= 3f);
    }
}
