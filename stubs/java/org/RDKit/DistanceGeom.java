/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. 3D embedding: CDK's ModelBuilder3D (cdk-builder3d), set to the stereo of the molecule's stereo elements, or with useRandomCoords random coordinates refined against distance bounds (DistanceBounds).
 */
package org.RDKit;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.modeling.builder3d.TemplateHandler3D;

public class DistanceGeom {

    /** Gives the molecule 3D coordinates; returns the conformer id 0, or -1 on failure. */
    public static int EmbedMolecule(ROMol mol, EmbedParameters param) {
        // Without useRandomCoords this stub does not run distance geometry at all but builds
        // coordinates with CDK's ModelBuilder3D, ignoring randomSeed, maxIterations and
        // boxSizeMult. RDKit instead embeds by distance geometry either way, and useRandomCoords
        // only makes it start from random coordinates.
        if (!param.useRandomCoords) {
            try {
                ModelBuilder3D builder = ModelBuilder3D.getInstance(TemplateHandler3D.getInstance(), "mm2",
                        DefaultChemObjectBuilder.getInstance());
                builder.generate3DCoordinates(mol.mol, false);
                applyStereo(mol.mol);
                return mol.getNumConformers() == 1 ? 0 : -1;
            } catch (CDKException | CloneNotSupportedException | java.io.IOException | RuntimeException e) {
                return -1;
            }
        }
        int n = mol.getNumAtoms();
        if (n == 0) {
            return -1;
        }
        Random random = param.randomSeed >= 0 ? new Random(param.randomSeed) : new Random();
        double box = param.boxSizeMult * (1.0 + 1.5 * Math.cbrt(n));
        for (int i = 0; i < n; i++) {
            mol.mol.getAtom(i).setPoint3d(new Point3d(box * random.nextDouble(), box * random.nextDouble(),
                    box * random.nextDouble()));
        }
        int iterations = param.maxIterations > 0 ? param.maxIterations : 10 * n + 200;
        return new DistanceBounds(mol.mol).refine(iterations, random) < DistanceBounds.TOLERANCE_EMBED ? 0 : -1;
    }

    /**
     * Gives the molecule's double bonds and tetrahedral centres the configuration of its stereo
     * elements (from the SMILES), which ModelBuilder3D does not follow: a wrong double bond has
     * the side of its end atom turned 180 degrees about the bond; a wrong centre is inverted like
     * an umbrella, it and a terminal ligand (mostly H) mirrored through the plane of the others.
     */
    private static void applyStereo(IAtomContainer mol) {
        for (IStereoElement<?, ?> element : mol.stereoElements()) {
            if (element instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry db = (IDoubleBondStereochemistry) element;
                IAtom a = db.getStereoBond().getBegin();
                IAtom b = db.getStereoBond().getEnd();
                IBond[] ligands = db.getBonds();
                int i = ligands[0].contains(a) ? 0 : 1;
                Vector3d axis = new Vector3d(b.getPoint3d());
                axis.sub(a.getPoint3d());
                axis.normalize();
                Vector3d x = across(ligands[i].getOther(a).getPoint3d(), a.getPoint3d(), axis);
                Vector3d y = across(ligands[1 - i].getOther(b).getPoint3d(), b.getPoint3d(), axis);
                boolean together = x.dot(y) > 0;
                Set<IAtom> side = side(mol, b, a);
                if (together != (db.getStereo() == IDoubleBondStereochemistry.Conformation.TOGETHER) && side != null) {
                    for (IAtom atom : side) {
                        Vector3d r = across(atom.getPoint3d(), a.getPoint3d(), axis);
                        atom.getPoint3d().sub(r);
                        atom.getPoint3d().sub(r);
                    }
                }
            } else if (element instanceof ITetrahedralChirality) {
                ITetrahedralChirality tc = (ITetrahedralChirality) element;
                IAtom[] ligands = tc.getLigands();
                Point3d[] p = new Point3d[4];
                IAtom terminal = null;
                for (int i = 0; i < 4; i++) {
                    p[i] = ligands[i].getPoint3d();
                    if (terminal == null && ligands[i] != tc.getChiralAtom() && mol.getConnectedBondsCount(ligands[i]) == 1) {
                        terminal = ligands[i];
                    }
                }
                Vector3d d1 = new Vector3d(p[1]);
                d1.sub(p[0]);
                Vector3d d2 = new Vector3d(p[2]);
                d2.sub(p[0]);
                Vector3d d3 = new Vector3d(p[3]);
                d3.sub(p[0]);
                Vector3d cross = new Vector3d();
                cross.cross(d2, d3);
                // looking from the first ligand, the others clockwise give a positive volume
                boolean clockwise = d1.dot(cross) > 0;
                if (clockwise != (tc.getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE) && terminal != null) {
                    Point3d[] plane = new Point3d[3];
                    int n = 0;
                    for (IAtom ligand : ligands) {
                        if (ligand != terminal) {
                            plane[n++] = ligand.getPoint3d();
                        }
                    }
                    Vector3d normal = new Vector3d();
                    Vector3d u = new Vector3d(plane[1]);
                    u.sub(plane[0]);
                    Vector3d v = new Vector3d(plane[2]);
                    v.sub(plane[0]);
                    normal.cross(u, v);
                    normal.normalize();
                    for (IAtom atom : new IAtom[] {tc.getChiralAtom(), terminal}) {
                        Vector3d r = new Vector3d(atom.getPoint3d());
                        r.sub(plane[0]);
                        normal.scale(2 * r.dot(normal));
                        atom.getPoint3d().sub(normal);
                        normal.normalize();
                    }
                }
            }
        }
    }

    /** the part of p - origin at right angles to the unit vector axis */
    private static Vector3d across(Point3d p, Point3d origin, Vector3d axis) {
        Vector3d r = new Vector3d(p);
        r.sub(origin);
        Vector3d along = new Vector3d(axis);
        along.scale(r.dot(axis));
        r.sub(along);
        return r;
    }

    /** the atoms reached from start without passing over, or null when over is reached (a ring) */
    private static Set<IAtom> side(IAtomContainer mol, IAtom start, IAtom over) {
        Set<IAtom> seen = new HashSet<>();
        Deque<IAtom> todo = new ArrayDeque<>();
        seen.add(start);
        todo.add(start);
        while (!todo.isEmpty()) {
            IAtom atom = todo.poll();
            for (IAtom next : mol.getConnectedAtomsList(atom)) {
                if (next == over && atom != start) {
                    return null;
                }
                if (next != over && seen.add(next)) {
                    todo.add(next);
                }
            }
        }
        return seen;
    }
}
