/*
 * Stand-in for the native library cf_jwrapper that de.zenrinia.cosmobasics.nativeinterfaces.CFInterface
 * binds; no registry serves it. Its C part (stubs/cfwrapper/cf_jwrapper.c) hands each native method
 * the code calls to the static method of the same name here, and CDK does the chemistry: CIP
 * labels (cdk-cip), SMILES parsing and canonical SMILES (cdk-smiles). Written from the callers of
 * CFInterface and from the answers its own methods parse.
 */
package cfjwrapper;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.stereo.StereoElementFactory;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

public class CfJwrapper {

    /** the build reported; CFInterface requires at least its BUILD_BASICPROPERTIES (5222) */
    private static final int BUILD = 5222;

    /** a bond where the distance is at most this factor times the sum of the covalent radii */
    private static final double BOND_DISTANCE_FACTOR = 1.1;

    /** usual valences, for the bond orders of an xyz file */
    private static final Map<String, Integer> VALENCE = Map.ofEntries(Map.entry("H", 1), Map.entry("B", 3),
            Map.entry("C", 4), Map.entry("N", 3), Map.entry("O", 2), Map.entry("F", 1), Map.entry("Si", 4),
            Map.entry("P", 3), Map.entry("S", 2), Map.entry("Cl", 1), Map.entry("Br", 1), Map.entry("I", 1));

    public static String getBuildInfo() {
        return "build-version: " + BUILD;
    }

    /**
     * CIP labels of the molecule in the file: the labels ("RE"), the elements joined by commas,
     * then one field per stereo element, a lower-case label and the 1-based atom number ("r2") or
     * the two atoms of a double bond ("e3-4"): "RE;r2,e3-4;r2;e3-4". Without stereo elements ";;".
     */
    public static String mol2Strezchir(String filename) {
        try {
            IAtomContainer mol = read(filename);
            CIPTool.label(mol);
            StringBuilder labels = new StringBuilder();
            List<String> fields = new ArrayList<>();
            for (IAtom atom : mol.atoms()) {
                String cip = atom.getProperty(CDKConstants.CIP_DESCRIPTOR);
                if ("R".equals(cip) || "S".equals(cip)) {
                    labels.append(cip);
                    fields.add(cip.toLowerCase(Locale.ROOT) + (atom.getIndex() + 1));
                }
            }
            for (IBond bond : mol.bonds()) {
                String cip = bond.getProperty(CDKConstants.CIP_DESCRIPTOR);
                if ("E".equals(cip) || "Z".equals(cip)) {
                    labels.append(cip);
                    fields.add(cip.toLowerCase(Locale.ROOT) + (bond.getBegin().getIndex() + 1) + "-"
                            + (bond.getEnd().getIndex() + 1));
                }
            }
            return labels + ";" + String.join(",", fields) + ";" + String.join(";", fields);
        } catch (IOException | CDKException | RuntimeException e) {
            return "ERROR: " + e.getMessage();
        }
    }

    /**
     * Canonical SMILES with stereo of the molecule in the file: the atoms and bonds are put in
     * CDK's canonical order (Canon), then written in that order with their stereo (CDK's own
     * canonical flavour with stereo needs the InChI module).
     */
    public static String mol2Usmiles(String filename) {
        try {
            IAtomContainer mol = AtomContainerManipulator.suppressHydrogens(read(filename));
            long[] labels = Canon.label(mol, GraphUtil.toAdjList(mol));
            IAtom[] atoms = new IAtom[mol.getAtomCount()];
            for (IAtom atom : mol.atoms()) {
                atoms[(int) labels[atom.getIndex()] - 1] = atom;
            }
            IBond[] bonds = new IBond[mol.getBondCount()];
            for (IBond bond : mol.bonds()) {
                bonds[bond.getIndex()] = bond;
            }
            Arrays.sort(bonds, Comparator.comparingLong((IBond b) -> Math.min(labels[b.getBegin().getIndex()], labels[b.getEnd().getIndex()]))
                    .thenComparingLong(b -> Math.max(labels[b.getBegin().getIndex()], labels[b.getEnd().getIndex()])));
            mol.setAtoms(atoms);
            mol.setBonds(bonds);
            return new SmilesGenerator(SmiFlavor.Stereo).create(mol);
        } catch (IOException | CDKException | RuntimeException e) {
            return "ERROR: " + e.getMessage();
        }
    }

    /** "ok" when the SMILES parses, else the parser's message */
    public static String smiles2Check(String smiles) {
        try {
            new SmilesParser(DefaultChemObjectBuilder.getInstance()).parseSmiles(smiles);
            return "ok";
        } catch (CDKException e) {
            return "ERROR: " + e.getMessage();
        }
    }

    /**
     * The molecule of an .sdf (bonds as written) or .xyz file (bonds guessed from the distances),
     * bond orders missing for the valences guessed, with its stereo elements taken from the
     * coordinates.
     */
    private static IAtomContainer read(String filename) throws IOException, CDKException {
        IAtomContainer mol;
        if (filename.toLowerCase(Locale.ROOT).endsWith(".xyz")) {
            mol = readXyz(filename);
        } else {
            try (Reader in = new FileReader(filename); MDLV2000Reader reader = new MDLV2000Reader(in)) {
                mol = reader.read(DefaultChemObjectBuilder.getInstance().newAtomContainer());
            }
            // CDK fills the valences with implicit hydrogens; a hydrogen count field of 1 (H0, as
            // the code writes it) means none, and the missing bond orders are guessed as for xyz
            List<String> lines = Files.readAllLines(Paths.get(filename));
            for (IAtom atom : mol.atoms()) {
                String line = lines.get(4 + atom.getIndex());
                if (line.length() >= 45 && line.substring(42, 45).trim().equals("1")) {
                    atom.setImplicitHydrogenCount(0);
                }
            }
            guessOrders(mol);
        }
        boolean flat = true;
        for (IAtom atom : mol.atoms()) {
            flat &= atom.getPoint3d() == null || atom.getPoint3d().z == 0;
        }
        if (flat) {
            for (IAtom atom : mol.atoms()) {
                if (atom.getPoint2d() == null && atom.getPoint3d() != null) {
                    atom.setPoint2d(new Point2d(atom.getPoint3d().x, atom.getPoint3d().y));
                }
            }
        }
        mol.setStereoElements((flat ? StereoElementFactory.using2DCoordinates(mol)
                : StereoElementFactory.using3DCoordinates(mol)).createAll());
        return mol;
    }

    /** atoms of an xyz file (count line, comment line, "symbol x y z" lines) with guessed bonds */
    private static IAtomContainer readXyz(String filename) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(filename));
        IAtomContainer mol = DefaultChemObjectBuilder.getInstance().newAtomContainer();
        int count = Integer.parseInt(lines.get(0).trim());
        for (int i = 2; i < 2 + count; i++) {
            String[] f = lines.get(i).trim().split("\\s+");
            String symbol = f[0].substring(0, 1).toUpperCase(Locale.ROOT) + f[0].substring(1).toLowerCase(Locale.ROOT);
            IAtom atom = mol.getBuilder().newInstance(IAtom.class, symbol);
            atom.setPoint3d(new Point3d(Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])));
            atom.setImplicitHydrogenCount(0);
            mol.addAtom(atom);
        }
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                IAtom a = mol.getAtom(i);
                IAtom b = mol.getAtom(j);
                if (a.getPoint3d().distance(b.getPoint3d()) <= (radius(a) + radius(b)) * BOND_DISTANCE_FACTOR) {
                    mol.addBond(i, j, IBond.Order.SINGLE);
                }
            }
        }
        guessOrders(mol);
        return mol;
    }

    private static double radius(IAtom atom) {
        Double r = Elements.ofString(atom.getSymbol()).covalentRadius();
        return r == null ? 0 : r;
    }

    /**
     * Raises bond orders until the atoms reach their usual valence (counting their bond orders
     * and implicit hydrogens): first the bond of an atom
     * that has only one partner left to take more, else the bond shortest against its radii.
     */
    private static void guessOrders(IAtomContainer mol) {
        int[] free = new int[mol.getAtomCount()];
        for (IAtom atom : mol.atoms()) {
            Integer v = VALENCE.get(atom.getSymbol());
            int used = (int) mol.getBondOrderSum(atom) + atom.getImplicitHydrogenCount();
            free[atom.getIndex()] = v == null || used > v ? 0 : v - used;
        }
        while (true) {
            IBond pick = null;
            for (IAtom atom : mol.atoms()) {
                if (pick != null) {
                    break;
                }
                IBond only = null;
                int n = 0;
                for (IBond bond : mol.getConnectedBondsList(atom)) {
                    if (raisable(bond, free)) {
                        only = bond;
                        n++;
                    }
                }
                if (n == 1) {
                    pick = only;
                }
            }
            boolean forced = pick != null;
            double best = Double.MAX_VALUE;
            for (IBond bond : mol.bonds()) {
                if (!forced && raisable(bond, free)) {
                    double excess = bond.getBegin().getPoint3d().distance(bond.getEnd().getPoint3d())
                            - radius(bond.getBegin()) - radius(bond.getEnd());
                    if (excess < best) {
                        best = excess;
                        pick = bond;
                    }
                }
            }
            if (pick == null) {
                return;
            }
            pick.setOrder(pick.getOrder() == IBond.Order.SINGLE ? IBond.Order.DOUBLE : IBond.Order.TRIPLE);
            free[pick.getBegin().getIndex()]--;
            free[pick.getEnd().getIndex()]--;
        }
    }

    private static boolean raisable(IBond bond, int[] free) {
        return bond.getOrder() != IBond.Order.TRIPLE && free[bond.getBegin().getIndex()] > 0
                && free[bond.getEnd().getIndex()] > 0;
    }
}
