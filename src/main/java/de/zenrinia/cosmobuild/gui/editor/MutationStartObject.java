/*
 * Holds the settings for one mutation: a short name, the path of a substitute fragment file, a
 * torsion value and the ID of the selected atom to connect to. The three-argument constructor
 * reads the fragment file at once. If reading fails, the IOException is only logged, so the
 * fragment stays null and mutationName stays empty. Whenever a fragment is set or read,
 * mutationName is derived from it: the fragment name with surrounding spaces and all hyphens
 * removed, or the molecule name when that result is empty. getNewFragment reads a further copy
 * from the same path without changing any state.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.MainStatusbar;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MutationStartObject {

    private String mutationShortName = "";
    private String mutationName = "";
    private String substitutePath = "";
    private double torsion = 0.0;
    private EditableMolecule substituteFragment = null;
    /**
     * Package-private and 0 until it is set.
     */
    int connectedSelectedAtomID = 0;

    public MutationStartObject() {
    }

    public MutationStartObject(String mutationShortName, String substitutePath, double torsion) {
        this.mutationShortName = mutationShortName;
        this.substitutePath = substitutePath;
        this.torsion = torsion;

        try {
            readFragment();
        } catch (IOException ex) {
            Logger.getLogger(MutationStartObject.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @return the mutationShortName
     */
    public String getMutationShortName() {
        return mutationShortName;
    }

    /**
     * @param mutationShortName the mutationShortName to set
     */
    public void setMutationShortName(String mutationShortName) {
        this.mutationShortName = mutationShortName;
    }

    /**
     * @return the substitutePath
     */
    public String getSubstitutePath() {
        return substitutePath;
    }

    /**
     * @param substitutePath the substitutePath to set
     */
    public void setSubstitutePath(String substitutePath) {
        // Changing the path does not read the file again; call readFragment to load the new
        // fragment and name.
        this.substitutePath = substitutePath;
    }

    /**
     * @return the torsion
     */
    public double getTorsion() {
        return torsion;
    }

    /**
     * @param torsion the torsion to set
     */
    public void setTorsion(double torsion) {
        this.torsion = torsion;
    }

    public String getMutationName() {
        return mutationName;
    }

    public EditableMolecule getSubstituteFragment() {
        return substituteFragment;
    }

    public void setSubstituteFragment(EditableMolecule substituteFragment) {
        this.substituteFragment = substituteFragment;
        // The fragment must not be null, because getFragmentName reads its name fields right away.
        mutationName = getFragmentName();
    }

    public int getConnectedSelectedAtomID() {
        return connectedSelectedAtomID;
    }

    public void setConnectedSelectedAtomID(int connectedSelectedAtomID) {
        this.connectedSelectedAtomID = connectedSelectedAtomID;
    }

    public void readFragment() throws IOException {
        // The main status bar is passed to the reader, and the contents are cast to
        // EditableMolecule.
        substituteFragment = (EditableMolecule) ReaderFactory.getReaderFor(new File(substitutePath), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
        mutationName = getFragmentName();
    }

    public EditableMolecule getNewFragment() throws IOException {
        // Reads the file again on each call and leaves substituteFragment and mutationName
        // unchanged.
        return (EditableMolecule) ReaderFactory.getReaderFor(new File(substitutePath), EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents();
    }

    private String getFragmentName() {
        String res = substituteFragment.getName();

        // A fragment name of " Ala-Gly " becomes "AlaGly"; a name of " - " becomes empty, so the
        // molecule name is used instead.
        String frag = substituteFragment.getFragmentName().trim().replaceAll("-", "");

        if (!"".equals(frag)) {
            res = frag;
        }

        return res;
    }
}
