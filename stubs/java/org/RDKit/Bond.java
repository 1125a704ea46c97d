/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. A bond of an ROMol: view on the CDK bond.
 */
package org.RDKit;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

public class Bond {

    private final IAtomContainer mol;
    private final IBond bond;

    Bond(IAtomContainer mol, IBond bond) {
        this.mol = mol;
        this.bond = bond;
    }

    public long getBeginAtomIdx() {
        return mol.indexOf(bond.getBegin());
    }

    public long getEndAtomIdx() {
        return mol.indexOf(bond.getEnd());
    }

    /** 1, 2, 3, 4 for single to quadruple bonds and 1.5 for aromatic ones. */
    public double getBondTypeAsDouble() {
        if (bond.isAromatic()) {
            return 1.5;
        }
        return bond.getOrder() == null || bond.getOrder() == IBond.Order.UNSET ? 0 : bond.getOrder().numeric();
    }
}
