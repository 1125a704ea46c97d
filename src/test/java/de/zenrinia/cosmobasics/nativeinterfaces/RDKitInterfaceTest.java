/*
 * Runs SMILES through RDKitInterface.convertSMILES23D, which needs the RDKit Java wrapper and its
 * native library. A valid string yields a molecule with explicit hydrogens and a 3D conformer, and
 * a malformed one yields null rather than an exception.
 */
package de.zenrinia.cosmobasics.nativeinterfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.RDKit.Conformer;
import org.RDKit.Point3D;
import org.RDKit.ROMol;
import org.junit.jupiter.api.Test;

class RDKitInterfaceTest {

    @Test
    void smilesGets3DCoordinatesWithHydrogens() throws Exception {
        ROMol mol = RDKitInterface.convertSMILES23D("CCO");
        // Ethanol has 3 heavy atoms and 6 hydrogens, so 9 shows that the hydrogens were added.
        assertEquals(9, mol.getNumAtoms());
        Conformer conf = mol.getConformer();
        // Heavy atoms keep their SMILES order, so index 1 is the second C and index 2 is the O.
        Point3D c = conf.getAtomPos(1);
        Point3D o = conf.getAtomPos(2);
        double d = Math.sqrt(Math.pow(c.getX() - o.getX(), 2) + Math.pow(c.getY() - o.getY(), 2)
                + Math.pow(c.getZ() - o.getZ(), 2));
        // A C-O single bond is about 1.43 Å. The window checks for a plausible geometry, not an
        // exact one.
        assertTrue(d > 1.3 && d < 1.5, "C-O distance " + d);
    }

    @Test
    void invalidSmilesGivesNoMolecule() throws Exception {
        assertNull(RDKitInterface.convertSMILES23D("C1CC(("));
    }
}
