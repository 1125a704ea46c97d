/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. The 3D coordinates of an ROMol's atoms (view on the CDK atoms' 3D points).
 */
package org.RDKit;

import javax.vecmath.Point3d;

import org.openscience.cdk.interfaces.IAtomContainer;

public class Conformer {

    private final IAtomContainer mol;

    Conformer(IAtomContainer mol) {
        this.mol = mol;
    }

    public int getNumAtoms() {
        return mol.getAtomCount();
    }

    public Point3D getAtomPos(int idx) {
        Point3d p = mol.getAtom(idx).getPoint3d();
        return new Point3D(p.x, p.y, p.z);
    }
}
