/*
 * Static factory that turns a Schönflies symbol into a new ORPointGroup; the private constructor
 * blocks instantiation.
 */
package de.zenrinia.tmolex.chemistry;

/**
 * Gives the point group for a Schönflies symbol.
 */
public class ORSym {

    private ORSym() {
    }

    /**
     * @param sfSymbol the point group's Schönflies symbol, "" for no symmetry
     * @return a new point group with its symmetry operations
     */
    public static ORPointGroup getPointGroup(String sfSymbol) {
        return new ORPointGroup(sfSymbol);
    }
}
