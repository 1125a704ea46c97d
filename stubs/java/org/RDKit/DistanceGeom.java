/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. 3D embedding: CDK's ModelBuilder3D (cdk-builder3d), or with useRandomCoords random coordinates refined against distance bounds (DistanceBounds).
 */
package org.RDKit;

import java.util.Random;

import javax.vecmath.Point3d;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.modeling.builder3d.TemplateHandler3D;

public class DistanceGeom {

    /** Gives the molecule 3D coordinates; returns the conformer id 0, or -1 on failure. */
    public static int EmbedMolecule(ROMol mol, EmbedParameters param) {
        if (!param.useRandomCoords) {
            try {
                ModelBuilder3D builder = ModelBuilder3D.getInstance(TemplateHandler3D.getInstance(), "mm2",
                        DefaultChemObjectBuilder.getInstance());
                builder.generate3DCoordinates(mol.mol, false);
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
}
