/*
 * Evaluates two expressions in the form typed by a user and compares the float results within
 * 1e-6: "2 * -3" gives -6, and "tan(0)+1" gives 1 because tan(0) is 0.
 */
package de.zenrinia.cosmovis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Function strings as typed into the function plot: spaces, a negative operand after an operator
 * and the tangent must evaluate instead of ending in a ParseException.
 */
class EvaluatorTest {

    @Test
    void spacesAndNegativeOperandAfterOperator() throws Exception {
        assertEquals(-6f, new Evaluator("2 * -3").getValue(), 1e-6f);
    }

    @Test
    void tangent() throws Exception {
        assertEquals(1f, new Evaluator("tan(0)+1").getValue(), 1e-6f);
    }
}
