/*
 * Picks a bond type from the distance between two atoms, comparing that distance with four lengths
 * derived from their covalent radii.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;

/**
 * Helpers working on atoms and bonds of any molecule type.
 */
public class MoleculeUtils {

    /**
     * Bond types and how much shorter than the sum of the covalent radii each is, the same
     * shortening the builder uses for bond lengths (single 0, aromatic 0.1, double 0.2, triple 0.3).
     */
    private static final int[] TYPES = {BasicBond.TYPE_SINGLE, BasicBond.TYPE_AROMATIC, BasicBond.TYPE_DOUBLE, BasicBond.TYPE_TRIPLE};
    /**
     * Indexed in parallel with TYPES.
     */
    private static final double[] SHORTENING = {0.0, 0.1, 0.2, 0.3};

    /**
     * Static use only.
     */
    private MoleculeUtils() {
    }

    /**
     * Guesses the type of a bond from the distance of its atoms: the type whose length (sum of
     * the covalent radii less the type's shortening) comes nearest to the distance.
     * @return one of BasicBond.TYPE_SINGLE, TYPE_AROMATIC, TYPE_DOUBLE, TYPE_TRIPLE
     */
    public static int getBondTypeFromDistance(BasicAtom atom1, BasicAtom atom2) {
        double[] p1 = atom1.getPosition();
        double[] p2 = atom2.getPosition();
        double distance = Math.sqrt((p1[0] - p2[0]) * (p1[0] - p2[0]) + (p1[1] - p2[1]) * (p1[1] - p2[1])
                + (p1[2] - p2[2]) * (p1[2] - p2[2]));
        double radii = atom1.getElement().getRadius() + atom2.getElement().getRadius();
        // The result starts at single and changes only for a strictly nearer type, so on a tie the
        // lower index wins. For example, with radii 1.5 and distance 1.34, the offsets are 0.16,
        // 0.06, 0.04 and 0.14, so the result is double.
        int best = 0;
        for (int i = 1; i < TYPES.length; i++) {
            if (Math.abs(radii - SHORTENING[i] - distance) < Math.abs(radii - SHORTENING[best] - distance)) {
                best = i;
            }
        }
        return TYPES[best];
    }
}
