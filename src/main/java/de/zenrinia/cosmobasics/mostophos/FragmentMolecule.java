/*
 * Molecule subclass that adds a display color to the name, atom and bond lists. Every constructor
 * turns a null name into an empty string and sets a new empty constraints list. Only the default
 * and three-argument constructors fall back to the default color.
 */
package de.zenrinia.cosmobasics.mostophos;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * the "point" where fragment molecules is implemented
 * 
 * @see Molecule
 * @see BasicAtom
 * @see BasicBond
 */
public class FragmentMolecule extends Molecule{
    /**
     * Default RGB parts, each within the 0 to 255 range that Color requires. Only the
     * three-argument constructor uses them.
     */
    public final static int DEFAULT_FRAGMENT_COLOR_RED = 100;
    public final static int DEFAULT_FRAGMENT_COLOR_GREEN = 255;
    public final static int DEFAULT_FRAGMENT_COLOR_BLUE = 50;
    protected Color fragmentColor;

    public FragmentMolecule() {
        // All nulls here give an empty name, empty atom and bond lists, and the default color.
        this(null, null, null);
    }

    public FragmentMolecule(String name, ArrayList<BasicAtom> atoms, ArrayList<BasicBond> bonds) {
        super();
        this.name = name==null? "" : name;
        // A non-null list is stored as given, so later changes the caller makes to it also show up
        // here.
        this.atoms = atoms == null? new ArrayList<>() : atoms;
        this.bonds = bonds == null? new ArrayList<>() : bonds;
        this.constraints = new ArrayList();
        this.fragmentColor = new Color(DEFAULT_FRAGMENT_COLOR_RED, DEFAULT_FRAGMENT_COLOR_GREEN, DEFAULT_FRAGMENT_COLOR_BLUE);
    }

    public FragmentMolecule(String name, ArrayList<BasicAtom> atoms, ArrayList<BasicBond> bonds, Color col) {
        super();
        this.name = name == null? "" : name;
        this.atoms = atoms == null? new ArrayList<>() : atoms;
        this.bonds = bonds == null? new ArrayList<>() : bonds;
        this.constraints = new ArrayList();
        // col is stored as given, so a null color stays null here.
        this.fragmentColor = col;
    }

    public FragmentMolecule(String name, Color col) {
        super();
        this.name = name==null? "" : name;
        this.atoms = new ArrayList<>();
        this.bonds = new ArrayList<>();
        this.constraints = new ArrayList();
        this.fragmentColor = col;
    }

    public Color getFragmentColor() {
        return fragmentColor;
    }

    public void setFragmentColor(Color fragmentColor) {
        this.fragmentColor = fragmentColor;
    }

    public void setFragmentColor(int r, int g, int b) {
        // Color throws IllegalArgumentException if any part is outside 0 to 255.
        this.fragmentColor = new Color(r, g, b);
    }

    @Override
    public FragmentMolecule clone() throws CloneNotSupportedException {
        try {
            FragmentMolecule fragMolecule = (FragmentMolecule) super.clone();
            // The clone's name is replaced by a String built from getName(). All other fields are
            // left as super.clone() set them.
            fragMolecule.name = String.valueOf(getName());
            return fragMolecule;
        } catch (CloneNotSupportedException ce) {
            CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
            // A clone failure is logged and thrown as InternalError, so callers never get
            // CloneNotSupportedException.
            throw new java.lang.InternalError();
        }
    }

    @Override
    public String toString() {
        // Only the name is returned, so a fragment built with a null name prints as an empty
        // string.
        return this.getName();
    }
 }
