/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. An atom of an ROMol: view on the CDK atom.
 */
package org.RDKit;

import org.openscience.cdk.interfaces.IAtom;

public class Atom {

    private final IAtom atom;

    Atom(IAtom atom) {
        this.atom = atom;
    }

    public String getSymbol() {
        return atom.getSymbol();
    }

    public int getFormalCharge() {
        Integer charge = atom.getFormalCharge();
        return charge == null ? 0 : charge;
    }
}
