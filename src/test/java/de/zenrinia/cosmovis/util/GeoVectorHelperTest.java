/*
 * Builds a GeoVectorHelper from six coordinates, the last three being (0, 0.761619, -0.584411)
 * with x = 0. It checks that the second entry of getAnglesForReflectedToMovedVector is 0 within
 * 1e-3 rather than NaN.
 */
package de.zenrinia.cosmovis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A bond in the y-z plane (a water with all x = 0) is its own reflection: the angle between
 * them is 0, not NaN from an acos argument rounded just above 1, so the bond is drawn.
 */
class GeoVectorHelperTest {

    @Test
    void vectorInYzPlaneHasZeroAngleToItsReflection() {
        GeoVectorHelper helper = new GeoVectorHelper(0.0f, 0.0f, 0.0f, 0.0f, 0.761619f, -0.584411f);
        assertEquals(0.0f, helper.getAnglesForReflectedToMovedVector().get(1), 1e-3f);
    }
}
