/*
 * Guesses bond orders. Every bond starts at order 1, and each atom gets the number of orders it
 * can still take. One bond is then raised at a time until no bond has free capacity at both ends.
 * The result is an array indexed like the molecule's bonds. actionGuessBondsOrder puts these
 * orders into the bonds only while an SDF file is written, and restores the old types afterwards.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.io.SDFWriter;

import java.io.File;
import java.util.Map;

/**
 * Guesses the bond orders of a molecule from its connectivity: every atom gets as many bonds as
 * its usual valence (corrected by its charge) allows. Bonds are raised first where an atom has
 * only one partner left that can take more, then the shortest bond relative to the covalent radii.
 */
public class GuessBond {

    /**
     * Keys are upper-case symbols. Elements not listed get their degree as valence, so their bonds
     * are never raised.
     */
    private static final Map<String, Integer> VALENCE = Map.ofEntries(Map.entry("H", 1), Map.entry("B", 3),
            Map.entry("C", 4), Map.entry("N", 3), Map.entry("O", 2), Map.entry("F", 1), Map.entry("SI", 4),
            Map.entry("P", 3), Map.entry("S", 2), Map.entry("CL", 1), Map.entry("GE", 4), Map.entry("AS", 3),
            Map.entry("SE", 2), Map.entry("BR", 1), Map.entry("TE", 2), Map.entry("I", 1));

    /**
     * Writes the molecule with the guessed bond orders to a temporary SDF file; the molecule
     * itself keeps its bond types.
     * @return the SDF file
     * @throws Exception if the file cannot be written
     */
    public File actionGuessBondsOrder(BasicMolecule molecule) throws Exception {
        int[] orders = guessOrders(molecule);
        File tempDir = new File(CbConfiguration.getTempDir());
        // With a null directory, createTempFile uses the system temp directory, so a missing
        // configured directory still works.
        File sdf = File.createTempFile("guessbond", ".sdf", tempDir.isDirectory() ? tempDir : null);
        sdf.deleteOnExit();
        int[] oldTypes = new int[orders.length];
        try {
            for (int i = 0; i < orders.length; i++) {
                oldTypes[i] = molecule.getBond(i).getType();
                molecule.getBond(i).setType(orders[i]);
            }
            new SDFWriter(sdf).write(molecule, null);
        } finally {
            // Restoring runs even when writing fails, so the caller's molecule keeps its own
            // types.
            for (int i = 0; i < orders.length; i++) {
                molecule.getBond(i).setType(oldTypes[i]);
            }
        }
        return sdf;
    }

    /** @return the guessed order (1, 2 or 3) of each bond of the molecule */
    public int[] guessOrders(BasicMolecule molecule) {
        int nBonds = molecule.getBondCount();
        int[][] ends = new int[nBonds][2];
        int[] orders = new int[nBonds];
        int[] free = new int[molecule.getAtomCount()];
        for (int b = 0; b < nBonds; b++) {
            ends[b][0] = molecule.indexOf(molecule.getBond(b).getAtom0());
            ends[b][1] = molecule.indexOf(molecule.getBond(b).getAtom1());
            orders[b] = 1;
            // Each bond end subtracts one, so free[a] ends up as minus the degree of atom a.
            free[ends[b][0]]--;
            free[ends[b][1]]--;
        }
        // Turns minus the degree into the orders left: valence minus degree, at least 0. For
        // example, carbon with 3 bonds has 4 - 3 = 1 free.
        for (int a = 0; a < free.length; a++) {
            // free holds minus the degree here
            free[a] = Math.max(0, valence(molecule.getAtom(a), -free[a]) + free[a]);
        }
        // Each pass raises one bond and lowers free at both of its ends, so the sum of free falls
        // and the loop ends.
        while (true) {
            int pick = -1;
            // an atom with a single partner that can take more bonds forces that bond
            for (int a = 0; a < free.length && pick < 0; a++) {
                int only = -1;
                int count = 0;
                // free[a] > 0 skips atoms that have nothing left, leaving their count at 0.
                for (int b = 0; b < nBonds && free[a] > 0; b++) {
                    if (isCandidate(ends[b], orders[b], free) && (ends[b][0] == a || ends[b][1] == a)) {
                        only = b;
                        count++;
                    }
                }
                // When an atom has exactly one candidate bond, its extra order can go nowhere
                // else. For example, O with one bond to a C that has a free order gets a double
                // bond.
                if (count == 1) {
                    pick = only;
                }
            }
            // otherwise the bond that is shortest compared with its covalent radii
            double best = Double.MAX_VALUE;
            // A forced pick leaves best at MAX_VALUE, so this loop does not run. Otherwise, once a
            // candidate sets best, the loop scans all bonds for the smallest excess.
            for (int b = 0; b < nBonds && (pick < 0 || best < Double.MAX_VALUE); b++) {
                if (isCandidate(ends[b], orders[b], free)) {
                    double excess = excessLength(molecule.getBond(b));
                    if (excess < best) {
                        best = excess;
                        pick = b;
                    }
                }
            }
            // No candidate is left: every bond has order 3 or an end with no free order.
            if (pick < 0) {
                return orders;
            }
            orders[pick]++;
            free[ends[pick][0]]--;
            free[ends[pick][1]]--;
        }
    }

    private static boolean isCandidate(int[] ends, int order, int[] free) {
        return order < 3 && free[ends[0]] > 0 && free[ends[1]] > 0;
    }

    /** distance of the atoms less the sum of their covalent radii */
    private static double excessLength(BasicBond bond) {
        double[] p0 = bond.getAtom0().getPosition();
        double[] p1 = bond.getAtom1().getPosition();
        double d = Math.sqrt((p0[0] - p1[0]) * (p0[0] - p1[0]) + (p0[1] - p1[1]) * (p0[1] - p1[1])
                + (p0[2] - p1[2]) * (p0[2] - p1[2]));
        // The value is negative when the atoms are closer than their radii, and the smallest value
        // wins as the likeliest multiple bond.
        return d - bond.getAtom0().getElement().getRadius() - bond.getAtom1().getElement().getRadius();
    }

    /** the number of bond orders the atom takes, given its number of bonds */
    private static int valence(BasicAtom atom, int degree) {
        String symbol = atom.getElement().getSymbol().toUpperCase();
        Integer v = VALENCE.get(symbol);
        if (v == null) {
            // The degree as valence leaves no free order.
            return degree;
        }
        int charge = Math.round(atom.getCharge());
        switch (symbol) {
            case "S":
            case "SE":
            case "TE":
                // S, Se and Te take 2, 4 or 6, whichever is the smallest that fits the degree,
                // plus the charge; for example, S with 3 bonds takes 4, or 5 at charge +1.
                v = degree <= 2 ? 2 : degree <= 4 ? 4 : 6;
                return v + charge;
            case "P":
            case "AS":
                // P and As take 3 or 5 by degree, plus the charge.
                return (degree <= 3 ? 3 : 5) + charge;
            case "N":
            case "O":
                // A positive charge adds one order for N and O, so N+ takes 4.
                return v + charge;
            case "B":
                // For boron the sign is reversed, so B- takes 4.
                return v - charge;
            case "C":
            case "SI":
            case "GE":
                // C, Si and Ge lose one order per unit of charge of either sign, so C+ and C- take
                // 3.
                return v - Math.abs(charge);
            default:
                // H and the halogens keep their listed valence whatever their charge.
                return v;
        }
    }
}
