/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. Force field clean-up. No UFF: CDK serves no minimiser, so the 3D coordinates are refined against bond, angle and contact distance bounds (DistanceBounds) that remove strained bonds and atom clashes.
 */
package org.RDKit;

import java.util.Random;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.interfaces.IAtom;

public class ForceField {

    /** True when every atom's element has the covalent radius the distance bounds are built from. */
    public static boolean UFFHasAllMoleculeParams(ROMol mol) {
        for (IAtom atom : mol.mol.atoms()) {
            Elements element = Elements.ofString(atom.getSymbol());
            if (element.number() == 0 || element.covalentRadius() == null) {
                return false;
            }
        }
        return true;
    }

    /** Cleans up the conformer; returns 0 when it converged, 1 when more iterations are needed. */
    public static int UFFOptimizeMolecule(ROMol mol) {
        if (mol.getNumConformers() == 0 || !UFFHasAllMoleculeParams(mol)) {
            throw new ConformerException("Bad Conformer Id");
        }
        return new DistanceBounds(mol.mol).refine(500, new Random(42)) < DistanceBounds.TOLERANCE ? 0 : 1;
    }
}
