/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. Lower and upper distance bounds of the atom pairs of a molecule (bonds from covalent radii and bond order, 1-3 pairs from the ideal angle of the middle atom, other pairs kept apart) and their refinement by moving atom pairs into their bounds.
 */
package org.RDKit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

class DistanceBounds {

    static final double TOLERANCE = 0.01;
    static final double TOLERANCE_EMBED = 0.1;

    private final IAtomContainer mol;
    private final List<double[]> bounds = new ArrayList<>(); // {i, j, lower, upper}

    DistanceBounds(IAtomContainer mol) {
        this.mol = mol;
        int n = mol.getAtomCount();
        double[][] bondLength = new double[n][n];
        for (IBond bond : mol.bonds()) {
            int i = mol.indexOf(bond.getBegin());
            int j = mol.indexOf(bond.getEnd());
            double factor = bond.isAromatic() ? 0.91 : bond.getOrder() == IBond.Order.DOUBLE ? 0.87
                    : bond.getOrder() == IBond.Order.TRIPLE ? 0.79 : 1.0;
            bondLength[i][j] = bondLength[j][i] = factor * (radius(i) + radius(j));
            bounds.add(new double[] {i, j, 0.95 * bondLength[i][j], 1.05 * bondLength[i][j]});
        }
        for (int c = 0; c < n; c++) {
            List<IAtom> nbs = mol.getConnectedAtomsList(mol.getAtom(c));
            double angle = Math.toRadians(idealAngle(mol.getAtom(c), nbs.size()));
            for (int a = 0; a < nbs.size(); a++) {
                for (int b = a + 1; b < nbs.size(); b++) {
                    int i = mol.indexOf(nbs.get(a));
                    int j = mol.indexOf(nbs.get(b));
                    double d1 = bondLength[i][c];
                    double d2 = bondLength[j][c];
                    double d = Math.sqrt(d1 * d1 + d2 * d2 - 2 * d1 * d2 * Math.cos(angle));
                    if (nbs.size() > 4) {
                        // more than four neighbours: any angle from 90 to 180 degrees
                        bounds.add(new double[] {i, j, 0.92 * Math.sqrt(d1 * d1 + d2 * d2), 1.05 * (d1 + d2)});
                    } else {
                        bounds.add(new double[] {i, j, 0.92 * d, 1.05 * d});
                    }
                }
            }
        }
        for (int i = 0; i < n; i++) {
            int[] topo = topologicalDistances(i);
            for (int j = i + 1; j < n; j++) {
                if (topo[j] >= 3 || topo[j] < 0) {
                    bounds.add(new double[] {i, j, radius(i) + radius(j) + 1.0, Double.MAX_VALUE});
                }
            }
        }
    }

    private double radius(int i) {
        Double r = Elements.ofString(mol.getAtom(i).getSymbol()).covalentRadius();
        return r != null ? r : 1.5;
    }

    /** 180 degrees at sp atoms, 120 at sp2 atoms (aromatic or double bond), else tetrahedral. */
    private double idealAngle(IAtom atom, int neighbours) {
        int doubles = 0;
        boolean triple = false;
        boolean aromatic = atom.isAromatic();
        for (IBond bond : mol.getConnectedBondsList(atom)) {
            doubles += bond.getOrder() == IBond.Order.DOUBLE ? 1 : 0;
            triple |= bond.getOrder() == IBond.Order.TRIPLE;
            aromatic |= bond.isAromatic();
        }
        if (neighbours == 2 && (triple || doubles == 2)) {
            return 180.0;
        }
        return aromatic || doubles > 0 ? 120.0 : 109.47;
    }

    /** Bond counts from atom start to every atom, -1 for atoms of other fragments. */
    private int[] topologicalDistances(int start) {
        int[] dist = new int[mol.getAtomCount()];
        Arrays.fill(dist, -1);
        dist[start] = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            int i = queue.poll();
            for (IAtom nb : mol.getConnectedAtomsList(mol.getAtom(i))) {
                int j = mol.indexOf(nb);
                if (dist[j] < 0) {
                    dist[j] = dist[i] + 1;
                    queue.add(j);
                }
            }
        }
        return dist;
    }

    /**
     * Moves both atoms of every pair out of bounds halfway to its nearest bound, sweep after sweep,
     * until no pair is off by more than TOLERANCE or the sweeps are used up. Returns the largest
     * deviation left (Angstrom).
     */
    double refine(int sweeps, Random random) {
        double worst = Double.MAX_VALUE;
        for (int sweep = 0; sweep < sweeps && worst > TOLERANCE; sweep++) {
            worst = 0;
            for (double[] bound : bounds) {
                Point3d pi = mol.getAtom((int) bound[0]).getPoint3d();
                Point3d pj = mol.getAtom((int) bound[1]).getPoint3d();
                Vector3d v = new Vector3d();
                v.sub(pi, pj);
                double d = v.length();
                if (d < 1e-6) {
                    v.set(random.nextDouble() - 0.5, random.nextDouble() - 0.5, random.nextDouble() - 0.5);
                    d = 1e-6;
                    v.scale(d / v.length());
                }
                double target = d < bound[2] ? bound[2] : d > bound[3] ? bound[3] : d;
                if (target != d) {
                    worst = Math.max(worst, Math.abs(target - d));
                    v.scale(0.5 * (target - d) / d);
                    pi.add(v);
                    pj.sub(v);
                }
            }
        }
        return worst;
    }
}
