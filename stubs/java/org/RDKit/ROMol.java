/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. A molecule: wraps a CDK IAtomContainer (or a CDK SMARTS pattern for a query molecule).
 */
package org.RDKit;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class ROMol {

    final IAtomContainer mol;
    /** Set for a molecule made from SMARTS. */
    final Pattern query;

    ROMol(IAtomContainer mol) {
        this(mol, null);
    }

    ROMol(IAtomContainer mol, SmartsPattern query) {
        this.mol = mol;
        this.query = query;
    }

    /** A copy of this molecule with its implicit hydrogens made explicit atoms (without coordinates). */
    public ROMol addHs(boolean explicitOnly) {
        try {
            IAtomContainer copy = mol.clone();
            if (!explicitOnly) {
                AtomContainerManipulator.convertImplicitToExplicitHydrogens(copy);
            }
            return new ROMol(copy);
        } catch (CloneNotSupportedException e) {
            throw new GenericRDKitException(e.getMessage());
        }
    }

    /** The property key; "_Name" is the molecule's title. Throws KeyErrorException when unset. */
    public String getProp(String key) {
        Object value = mol.getProperty(propKey(key));
        if (value == null) {
            throw new KeyErrorException(key);
        }
        return value.toString();
    }

    public void setProp(String key, String value) {
        mol.setProperty(propKey(key), value);
    }

    private static String propKey(String key) {
        return "_Name".equals(key) ? CDKConstants.TITLE : key;
    }

    public String MolToSmiles() {
        try {
            return new SmilesGenerator(SmiFlavor.Stereo).create(mol);
        } catch (CDKException e) {
            throw new GenericRDKitException(e.getMessage());
        }
    }

    /** The molecule as an MDL V2000 mol block (3D coordinates when it has a conformer). */
    public String MolToMolBlock() {
        StringWriter out = new StringWriter();
        try (MDLV2000Writer writer = new MDLV2000Writer(out)) {
            writer.write(mol);
        } catch (CDKException | IOException e) {
            throw new GenericRDKitException(e.getMessage());
        }
        return out.toString();
    }

    /** 1 when every atom has 3D coordinates, else 0. */
    public int getNumConformers() {
        if (mol.isEmpty()) {
            return 0;
        }
        for (IAtom atom : mol.atoms()) {
            if (atom.getPoint3d() == null) {
                return 0;
            }
        }
        return 1;
    }

    public Conformer getConformer() {
        if (getNumConformers() == 0) {
            throw new ConformerException("Bad Conformer Id");
        }
        return new Conformer(mol);
    }

    public int getNumAtoms() {
        return mol.getAtomCount();
    }

    public Atom getAtomWithIdx(int idx) {
        return new Atom(mol.getAtom(idx));
    }

    public int getNumBonds() {
        return mol.getBondCount();
    }

    public Bond getBondWithIdx(int idx) {
        return new Bond(mol, mol.getBond(idx));
    }

    /** The distinct atom sets of this molecule matched by the query molecule, as atom indices. */
    public List<int[]> getSubstructMatches(ROMol query) {
        if (query.query == null) {
            throw new GenericRDKitException("Not a query molecule");
        }
        return Arrays.asList(query.query.matchAll(mol).uniqueAtoms().toArray());
    }
}
