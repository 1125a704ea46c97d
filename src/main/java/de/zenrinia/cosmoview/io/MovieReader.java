/*
 * Reads a PDB file that holds several structures in a row and turns it into an animation. The
 * first structure becomes the displayed molecule, and each later one is reduced to a Step of
 * centred atom coordinates. The result is a CosmoCavity that holds the molecule, its centring
 * offset and an MDMovie built from the steps, with no sigma surface. Parsing relies on the buffer,
 * line and molecule state inherited from PDBReader: initVars() resets it before each structure.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.PDBReader;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.MDMovie;
import de.zenrinia.cosmoview.concrete.Step;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

public class MovieReader extends PDBReader {

    private MDMovie mdMovie;
    private Molecule firstMolecule;
    private ArrayList<Step> steps;

    public MovieReader(File file) {
        super(file);
    }

    @Override
    public Reader read(ProgressListener listener) throws IOException {
        buf = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        boolean isFirstMolecule = true;
        steps = new ArrayList<Step>();

        iCurrentLine = 0;
        initVars();

        // Counts the lines read since the last completed structure, so that lines left over at the
        // end of the file still produce a final molecule.
        int moleculeLinesOpen = 0;

        try {
            while ((strLine = buf.readLine()) != null) {
                moleculeLinesOpen++;

                // A true result from parsePDBline closes the current structure. It is turned into
                // a molecule, stored either as the base molecule or as a step, and the parser
                // state is reset for the next structure.
                if (parsePDBline(strLine)) {
                    createMolecule();
                    if (isFirstMolecule) {
                        firstMolecule = molecule;
                        isFirstMolecule = false;
                    } else {
                        if (molecule != null) {
                            steps.add(createStepFromMolecule(molecule));
                            molecule = null;
                        }
                    }
                    initVars();
                    moleculeLinesOpen = 0;
                }
            }

            if (moleculeLinesOpen > 0) {
                createMolecule();
                if (isFirstMolecule) {
                    firstMolecule = molecule;
                    isFirstMolecule = false;
                } else {
                    if (molecule != null) {
                        steps.add(createStepFromMolecule(molecule));
                        molecule = null;
                    }
                }
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw new IOException("The file is corrupted.\n(Occured on line " + iCurrentLine + "Line: " + strLine + ")");
        } finally {
            buf.close();
        }

        if (listener != null)
            listener.progress("Done", 0);

        // The base molecule is wrapped for the viewer, and center() returns the offset that is
        // stored with the cavity.
        de.zenrinia.cosmovis.concrete.Molecule viewerMolecule = new de.zenrinia.cosmovis.concrete.Molecule(firstMolecule);
        mdMovie = new MDMovie(viewerMolecule, steps.toArray(new Step[0]));
        float[] offset = viewerMolecule.center();
        m_contents = new CosmoCavity(viewerMolecule, null, null, offset, mdMovie);
        return this;
    }

    /**
     * Centres the molecule in place, then copies each atom's x, y and z into an atomCount-by-3
     * array; for example, two atoms give a 2×3 array.
     */
    private Step createStepFromMolecule(Molecule molecule) {
        Step step = new Step();
        molecule.center();
        double[][] coords = new double[molecule.getAtomCount()][3];

        for (int i = 0; i < molecule.getAtomCount(); i++) {
            coords[i][0] = molecule.getAtom(i).getPosition()[0];
            coords[i][1] = molecule.getAtom(i).getPosition()[1];
            coords[i][2] = molecule.getAtom(i).getPosition()[2];
        }
        step.setCoords(coords);
        molecule = null;
        return step;
    }

    @Override
    public boolean canReadTo(Class objectClass) {
        return m_file.getName().toLowerCase().endsWith(".pdb") && objectClass == CosmoCavity.class;
    }


    @Override
    public String getExtensions(Class objectClass) {
        return objectClass == CosmoCavity.class ? "*.pdb, " : "";
    }

}
