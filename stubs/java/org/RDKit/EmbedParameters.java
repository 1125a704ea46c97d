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
    boolean useExpTorsionAnglePrefs = false;
    int maxIterations = 0;
    boolean ignoreSmoothingFailures = false;
    boolean enforceChirality = true;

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
        this.useExpTorsionAnglePrefs = prefs;
    }

    public void setMaxIterations(int maxIterations) {
        this.maxIterations = maxIterations;
    }

    public void setIgnoreSmoothingFailures(boolean ignore) {
        this.ignoreSmoothingFailures = ignore;
    }

    public void setEnforceChirality(boolean enforce) {
        this.enforceChirality = enforce;
    }
}
