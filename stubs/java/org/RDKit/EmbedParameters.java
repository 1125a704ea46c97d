/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. Settings of a 3D embedding (see DistanceGeom).
 */
package org.RDKit;

public class EmbedParameters {

    int randomSeed = -1;
    boolean useRandomCoords = false;
    double boxSizeMult = 2.0;
    int maxIterations = 0;

    public void setRandomSeed(int seed) {
        this.randomSeed = seed;
    }

    public void setUseRandomCoords(boolean useRandomCoords) {
        this.useRandomCoords = useRandomCoords;
    }

    public void setBoxSizeMult(double boxSizeMult) {
        this.boxSizeMult = boxSizeMult;
    }

    public void setUseExpTorsionAnglePrefs(boolean prefs) {
        // accepted; the stand-in embedding has no torsion preferences, smoothing or chirality step
    }

    public void setMaxIterations(int maxIterations) {
        this.maxIterations = maxIterations;
    }

    public void setIgnoreSmoothingFailures(boolean ignore) {
        // accepted; the stand-in embedding has no torsion preferences, smoothing or chirality step
    }

    public void setEnforceChirality(boolean enforce) {
        // accepted; the stand-in embedding has no torsion preferences, smoothing or chirality step
    }
}
