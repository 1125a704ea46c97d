/*
 * Samples a function that always returns 1 on a fine grid near x = 1000, and requires every value
 * of the returned field to be 1. A cell that was skipped or filled twice would therefore show up
 * as a different value.
 */
package de.zenrinia.cosmovis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Sampling a fine grid far from the origin fills every cell once, whatever float rounding the
 * coordinates carry.
 */
class Function3to1Test {

    @Test
    void fineGridFarFromOriginFillsEveryCell() throws Exception {
        Function3to1 one = new Function3to1() {
            @Override
            public float function(float flX, float flY, float flZ) {
                return 1f;
            }
        };
        // Near 1000 a float step is about 6.1e-5, so coordinates spaced by a thousandth carry
        // rounding error.
        float[] field = one.getField(1000, 1, 1, 1000f, 0f, 0f, 1001f, 1f, 1f);
        for (float v : field)
            assertEquals(1f, v);
    }
}
