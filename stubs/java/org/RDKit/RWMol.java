/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. An editable molecule and the readers of SMILES, SMARTS and PDB files.
 */
package org.RDKit;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Point3d;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class RWMol extends ROMol {

    RWMol(IAtomContainer mol) {
        super(mol);
    }

    /** The molecule of a SMILES string with its atom types configured, or null when it is invalid. */
    public static RWMol MolFromSmiles(String smiles) {
        try {
            IAtomContainer mol = new SmilesParser(DefaultChemObjectBuilder.getInstance()).parseSmiles(smiles);
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(mol);
            return new RWMol(mol);
        } catch (InvalidSmilesException e) {
            return null;
        } catch (CDKException e) {
            throw new GenericRDKitException(e.getMessage());
        }
    }

    /** A query molecule, or null when the SMARTS is invalid. */
    public static ROMol MolFromSmarts(String smarts) {
        try {
            return new ROMol(DefaultChemObjectBuilder.getInstance().newAtomContainer(),
                    SmartsPattern.create(smarts));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Atoms (ATOM/HETATM records, with coordinates) and bonds (CONECT records) of a PDB file. */
    public static RWMol MolFromPDBFile(String path) {
        IAtomContainer mol = DefaultChemObjectBuilder.getInstance().newAtomContainer();
        Map<Integer, IAtom> bySerial = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                if ((line.startsWith("ATOM") || line.startsWith("HETATM")) && line.length() >= 54) {
                    String element = line.length() >= 78 ? line.substring(76, 78).trim() : "";
                    if (element.isEmpty()) {
                        element = line.substring(12, 16).trim().replaceAll("[^A-Za-z]", "").substring(0, 1);
                    }
                    element = element.charAt(0) + element.substring(1).toLowerCase();
                    IAtom atom = mol.getBuilder().newInstance(IAtom.class, element);
                    atom.setPoint3d(new Point3d(Double.parseDouble(line.substring(30, 38).trim()),
                            Double.parseDouble(line.substring(38, 46).trim()),
                            Double.parseDouble(line.substring(46, 54).trim())));
                    mol.addAtom(atom);
                    bySerial.put(Integer.parseInt(line.substring(6, 11).trim()), mol.getAtom(mol.getAtomCount() - 1));
                } else if (line.startsWith("CONECT")) {
                    IAtom from = bySerial.get(Integer.parseInt(line.substring(6, 11).trim()));
                    for (int col = 11; col + 5 <= line.length(); col += 5) {
                        String field = line.substring(col, col + 5).trim();
                        IAtom to = field.isEmpty() ? null : bySerial.get(Integer.parseInt(field));
                        if (from != null && to != null && mol.getBond(from, to) == null) {
                            mol.addBond(mol.indexOf(from), mol.indexOf(to), IBond.Order.SINGLE);
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new GenericRDKitException(path + ": " + e.getMessage());
        }
        return new RWMol(mol);
    }
}
