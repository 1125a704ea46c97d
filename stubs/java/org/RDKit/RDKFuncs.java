/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. Static functions: version, formal charge, mol block parsing; no InChI (cdk-inchi is not used).
 */
package org.RDKit;

import java.io.StringReader;

import org.openscience.cdk.CDK;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class RDKFuncs {

    /** Major version of the chemistry library doing the work (CDK). */
    public static int getVersionMajor() {
        return versionPart(0);
    }

    public static int getVersionMinor() {
        return versionPart(1);
    }

    private static int versionPart(int i) {
        String[] parts = String.valueOf(CDK.getVersion()).split("[^0-9]+");
        return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
    }

    public static int getFormalCharge(ROMol mol) {
        return AtomContainerManipulator.getTotalFormalCharge(mol.mol);
    }

    /** The molecule of an MDL mol block, or null when the block can not be read. */
    public static RWMol MolBlockToMol(String molBlock, boolean sanitize, boolean removeHs, boolean strictParsing) {
        try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(molBlock))) {
            IAtomContainer mol = reader.read(DefaultChemObjectBuilder.getInstance().newAtomContainer());
            if (sanitize) {
                AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
            }
            return new RWMol(removeHs ? AtomContainerManipulator.suppressHydrogens(mol) : mol);
        } catch (CDKException | java.io.IOException | RuntimeException e) {
            return null;
        }
    }

    public static String MolToInchi(ROMol mol, ExtraInchiReturnValues extra) {
        extra.setMessagePtr("InChI is not available in this stand-in");
        throw new GenericRDKitException(extra.getMessagePtr());
    }

    public static String InchiToInchiKey(String inchi) {
        throw new GenericRDKitException("InChI is not available in this stand-in");
    }
}
