/*
 * Checks that getValueCount counts both end points, for example 0 to 180 in steps of 10 gives
 * 180/10 + 1 = 19. It also checks that a quotient landing just below a whole number still gives
 * the expected count.
 */
package de.zenrinia.cosmobasics.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BasicConstraintTest {

    @Test
    void scanValueCountIncludesTheEndPoint() {
        BasicConstraint c = new BasicConstraint(0f, 180f);
        c.setScan(0f, 180f, 10f);
        assertEquals(19, c.getValueCount());
        // O-H 0.95 to 1.05 in steps of 0.05: the float quotient is 1.9999993.
        c = new BasicConstraint(0f, Float.POSITIVE_INFINITY);
        c.setScan(0.95f, 1.05f, 0.05f);
        assertEquals(3, c.getValueCount());
    }
}
