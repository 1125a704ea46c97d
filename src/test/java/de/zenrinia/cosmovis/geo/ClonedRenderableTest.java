package de.zenrinia.cosmovis.geo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class ClonedRenderableTest {

    @Test
    void boxFollowsTheCloneWhenPitchedByNinetyDegrees() {
        // A unit cube at y 1..2; a quarter turn about x takes (x, y, z) to (x, -z, y).
        ClonedRenderable clone = new ClonedRenderable(new BoundingBox(0, 1, 0, 1, 2, 1));
        clone.rotate((float) Math.PI / 2, 0, 0);
        float[] m = clone.getTransformationMatrix();
        // The drawn corner (0, 1, 0) lands at (0, 0, 1) and (1, 2, 1) at (1, -1, 2).
        assertArrayEquals(new float[] {0, 0, 1}, new float[] {m[4] + m[12], m[5] + m[13], m[6] + m[14]}, 1e-5f);
        assertArrayEquals(new float[] {0, -1, 1, 1, 0, 2}, clone.getBoundingBox().getVertices(), 1e-5f);
    }
}
