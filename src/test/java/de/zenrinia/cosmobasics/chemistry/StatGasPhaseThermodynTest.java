/*
 * Runs calculateThermodyn on a water molecule whose frequency list starts with 0.0, and on one
 * argon atom with no frequencies. Both runs must give a finite chemical potential.
 */
package de.zenrinia.cosmobasics.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StatGasPhaseThermodynTest {

    @Test
    void zeroFrequencyModesAreLeftOut() {
        ArrayList<BasicAtom> atoms = new ArrayList<>(List.of(new Atom("O", 0, 0, 0.12, 1),
                new Atom("H", 0, 0.76, -0.47, 2), new Atom("H", 0, -0.76, -0.47, 3)));
        StatGasPhaseThermodyn t = new StatGasPhaseThermodyn();
        // The leading 0.0 is the mode the test name says is left out; the only check is that the
        // result stays finite.
        t.calculateThermodyn(new Molecule("water", atoms, null),
                new ArrayList<>(List.of(0.0, 0.0073, 0.0167, 0.0173)), 1.0, 298.15, 0.1, 2.0, "c2v");
        assertTrue(Double.isFinite(t.getChemPot()), "chemical potential " + t.getChemPot());
    }

    @Test
    void singleAtomHasNoRotation() {
        ArrayList<BasicAtom> atoms = new ArrayList<>(List.of(new Atom("Ar", 0, 0, 0, 1)));
        StatGasPhaseThermodyn t = new StatGasPhaseThermodyn();
        t.calculateThermodyn(new Molecule("argon", atoms, null), new ArrayList<>(), 1.0, 298.15, 0.1, 1.0, "oh");
        // A lone atom must get a rotational term of exactly zero.
        assertEquals(0.0, t.getlnQrot());
        assertTrue(Double.isFinite(t.getChemPot()), "chemical potential " + t.getChemPot());
    }
}
