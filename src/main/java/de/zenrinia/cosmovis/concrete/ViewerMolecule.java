package de.zenrinia.cosmovis.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmovis.geo.BoundingBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The class ViewerMolecule is the chemical molecule representation for the viewer.
 * The atoms and bonds of the basis molecule are wrapped as ViewerAtoms and ViewerBonds;
 * if the basis molecule has no bonds, they are guessed from the atom distances.
 */
public class ViewerMolecule extends Molecule {

    /**
     * Constructs a ViewerMolecule from an arrayList of atoms and an arrayList of bonds.
     *
     * @param name  The name of this molecule.
     * @param atoms An arrayList of the atoms of this molecule.
     * @param bonds An arrayList of the bonds of this molecule.
     */
    public ViewerMolecule(String name, ArrayList<BasicAtom> atoms, ArrayList<BasicBond> bonds) {
        // Delegates to the single-argument constructor. The name is assigned only after init has
        // already run.
        this(new de.zenrinia.cosmobasics.chemistry.Molecule(name, atoms, bonds));
        this.name = name;
    }

    /**
     * Constructs a ViewerMolecule from a BasicMolecule instance.
     * The atoms and bonds of the original BasicMolecule are wrapped as
     * ViewerAtoms and ViewerBonds; if it has no bonds, the bonds are guessed.
     *
     * @param m         The basic molecule.
     * @param isGroFile Whether the molecule was read from a GRO file.
     */
    public ViewerMolecule(BasicMolecule m, boolean isGroFile) {
        super(m, -1);

        // Set before init, because atom wrapping and bond guessing both branch on isGroFile.
        this.isGroFile = isGroFile;
        init(m);
    }

    /**
     * This constructor leaves isGroFile unchanged.
     */
    public ViewerMolecule(BasicMolecule m) {
        super(m, -1);
        init(m);
    }

    private void init(BasicMolecule m) {
        molecule = m;
        m_fAutoCharge = true;
        m_boundingBox = new BoundingBox();
        m_hbondChecker = new HBondChecker(this);
        m_fDoHBondCheck = true;
        boolean changeAtomtype = false;
        // Only element 0 is checked, so the list is taken to be either all wrapped or all
        // unwrapped. Replacing elements with set() does not change the size, so the for-each loop
        // does not fail.
        if (getAtoms() != null && getAtomCount() > 0 && !(getAtom(0) instanceof ViewerAtom)) {
            for (BasicAtom atom : getAtoms()) {
                // indexOf returns the first equal element, so duplicates in the list resolve to
                // the first position.
                if (isGroFile) getAtoms().set(getAtoms().indexOf(atom), new ViewerAtom(atom, isGroFile));
                else getAtoms().set(getAtoms().indexOf(atom), new ViewerAtom(atom));
                changeAtomtype = true;
            }
        }
        // Atoms are wrapped first, so the new bonds point at ViewerAtoms. The lookup ID - 1
        // requires 1-based IDs that match list order: atom ID 1 is at index 0.
        if (getBonds() != null && getBondCount() > 0 && !(getBond(0) instanceof ViewerBond)) {
            for (BasicBond bond : getBonds())
                getBonds().set(getBonds().indexOf(bond), new ViewerBond(bond, (Atom) getAtoms().get(bond.getAtom0().getID() - 1), (Atom) getAtoms().get(bond.getAtom1().getID() - 1)));

        }
        // Residues keep their own atom lists, so they are remapped to the wrapped atoms by ID - 1,
        // and only when atoms were actually replaced.
        if (getResidues() != null && getResidues().size() > 0 && changeAtomtype) {
            BasicMolecule aMolecule;
            Iterator<Integer> iter = getResidues().keySet().iterator();

            // let the residues refer to the wrapped atoms
            while (iter.hasNext()) {
                aMolecule = getResidues().get(iter.next());
                for (int i = 0; i < aMolecule.getAtomCount(); i++) {
                    aMolecule.getAtoms().set(i, getAtoms().get(aMolecule.getAtoms().get(i).getID() - 1));
                }
            }
        }

        // Without atoms an empty list is installed, so later code can iterate without null checks.
        if (getAtoms() != null)
            calculateBB();
        else setAtoms(new ArrayList<BasicAtom>());

        // An empty list is installed first because guessBonds clears and refills getBonds().
        if (getBonds() == null || getBonds().size() == 0) {
            setBonds(new ArrayList<BasicBond>());
            guessBonds();
        } else {
            // NaN never equals any float, so a later guessBonds() call never returns early and
            // always replaces the given bonds.
            m_flBondingDistanceFactor = Float.NaN;
        }
        m_iRenderStyle = STYLE_GLOBAL;
    }

    /**
     * Renders the ViewerMolecule using OpenGL.
     *
     * @param gl The OpenGL context.
     */
    public void render(GL2 gl) {

        // In non-GRO mode, hydrogens are shown when renderHAtomsCustomer is true and the
        // molecule's renderHAtoms is true. Otherwise the global RENDER_HIDROGENS decides. The
        // symbol match is case-insensitive. GRO mode draws every atom and no hydrogen bonds.
        if (!isGroFile) {

            for (int i = 0; i < getAtomCount(); i++)
                if (renderHAtomsCustomer) {
                    if (renderHAtoms || !((ViewerAtom) getAtom(i)).getElement().getSymbol().equalsIgnoreCase("h")) {
                        ((ViewerAtom) getAtom(i)).render(gl);
                    }
                } else {
                    if (Molecule.RENDER_HIDROGENS || !((ViewerAtom) getAtom(i)).getElement().getSymbol().equalsIgnoreCase("h")) {
                        ((ViewerAtom) getAtom(i)).render(gl);
                    }
                }

        } else {
            for (int i = 0; i < getAtomCount(); i++) {
                ((ViewerAtom) getAtom(i)).render(gl);
            }
        }

        if (!isGroFile) {
            for (int i = 0; i < getBondCount(); i++) {
                ((ViewerBond) getBond(i)).render(gl);
            }
            if (m_hbondChecker != null) {
                m_hbondChecker.render(gl);
            }
        } else {
            for (int i = 0; i < getBondCount(); i++) {
                ((ViewerBond) getBond(i)).render(gl);
            }
        }
    }

    /**
     * Updates the status of this molecule.
     * Called by GLCore event loop.
     *
     * @param gl         The OpenGL context.
     * @param lIntervall The time interval since last update.
     */
    public void update(GL2 gl, long lIntervall) {
        for (int i = 0; i < getBondCount(); i++) ((ViewerBond) getBond(i)).update(gl, lIntervall);
        // The hydrogen-bond check runs only once after the flag is set, not on every frame.
        if (m_fDoHBondCheck) {
            m_hbondChecker.update(gl, 2000);
            m_fDoHBondCheck = false;
        }
    }

    /**
     * Replaces the bonds of this molecule with bonds guessed from the atom distances.
     * If the bonds were already guessed with the current bond distance factor,
     * nothing is done and calling this method is cheap.
     *
     * @see #BOND_DISTANCE_FACTOR
     */
    public void guessBonds() {
        // This is exact float equality, so any change to BOND_DISTANCE_FACTOR forces a re-guess.
        if (m_flBondingDistanceFactor == BOND_DISTANCE_FACTOR) return;
        // bonds already guessed
        m_flBondingDistanceFactor = BOND_DISTANCE_FACTOR;
        // Old bonds are detached before the list is cleared. The cast requires every stored bond
        // to be a ViewerBond.
        for (int i = 0; i < getBondCount(); i++) {
            ((ViewerBond) getBond(i)).remove();
        }
        getBonds().clear();
        getBonds().addAll(guessBonds(getAtoms(), getResidues()));
        m_fDoHBondCheck = true;        // recheck hbonds on next update
    }

    /**
     * Takes a list of atoms and guesses the bonds. For each bond the viewerbond in used.
     *
     * @param atoms     The list of atoms.
     * @param fragments The residues of the molecule; with more than one, only atoms of the same residue are bonded.
     * @return A list containing the viewerbonds.
     */
    public static ArrayList<Bond> guessBonds(ArrayList<BasicAtom> atoms, TreeMap<Integer, BasicMolecule> fragments) {

        float bondDistanceFactor;

        // GRO input uses a fixed factor with GRO radii. Radii 0.07 and 0.08 give a bond when the
        // distance is at most (0.07 + 0.08) * 1.2 = 0.18.
        if (isGroFile) bondDistanceFactor = 1.2f;
        else bondDistanceFactor = BOND_DISTANCE_FACTOR;

        float[] flPos0 = new float[3];
        float[] flPos1 = new float[3];
        BasicMolecule fragment;

        ArrayList<Bond> bonds;
        bonds = new ArrayList<Bond>();

        // With more than one residue, only atoms of the same residue are paired. An atom whose
        // residue number is not in the map gets no bonds.
        if (fragments != null && fragments.size() > 1){
            for (int i = 0; i < atoms.size(); i++) {
                fragment = fragments.get(atoms.get(i).getResidueSequenceNumber());
                if (fragment != null) {
                    for (int j = 0; j < fragment.getAtomCount(); j++) {
                        flPos0[0] = (float) atoms.get(i).getPosition()[0];
                        flPos0[1] = (float) atoms.get(i).getPosition()[1];
                        flPos0[2] = (float) atoms.get(i).getPosition()[2];
                        // Skips pairing an atom with itself.
                        if (atoms.get(i).equals(fragment.getAtom(j)))
                            continue;
                        flPos1[0] = (float) fragment.getAtom(j).getPosition()[0];
                        flPos1[1] = (float) fragment.getAtom(j).getPosition()[1];
                        flPos1[2] = (float) fragment.getAtom(j).getPosition()[2];

                        if (isGroFile) {

                            // In GRO mode, any pair involving hydrogen never gets a bond.
                            if (!atoms.get(i).getElement().getSymbol().toLowerCase().equals("h")
                                    && !fragment.getAtom(j).getElement().getSymbol().toLowerCase().equals("h")
                                    && Math.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0]) + (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1]) + (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <=
                                            (atoms.get(i).getElement().getRadiusGRO() + fragment.getAtom(j).getElement().getRadiusGRO()) * bondDistanceFactor) {
                                // Each pair is visited from both atoms, so only the direction with
                                // the lower ID is kept. That keeps one bond per pair.
                                if (atoms.get(i).getID() < fragment.getAtom(j).getID()) {
                                    // Uses ID - 1 as an index into atoms, so IDs must be 1-based
                                    // and follow list order.
                                    ViewerBond bond = new ViewerBond(atoms.get(i), atoms.get(fragment.getAtom(j).getID() - 1), true);
                                    bond.getUsedRenderStyle().solidSize = 0.005f;
                                    bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR);
                                    bonds.add(bond);
                                }
                            }
                        } else {
                            if (Math.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0]) + (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1]) + (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <=
                                    (atoms.get(i).getElement().getRadius() + fragment.getAtom(j).getElement().getRadius()) * bondDistanceFactor) {
                                ViewerBond bond = new ViewerBond(atoms.get(i), atoms.get(fragment.getAtom(j).getID() - 1));
                                // A bond carrying the thin GRO solid size of 0.005 is widened to
                                // 0.1.
                                if (bond.getUsedRenderStyle().solidSize == 0.005f)
                                    bond.getUsedRenderStyle().solidSize = 0.1f;
                                if (atoms.get(i).getID() < fragment.getAtom(j).getID()) {
                                    bonds.add(bond);
                                }

                            }

                        }

                    }
                }

            }
        }
        else
        for (int i = 0; i < atoms.size(); i++)
            for (int j = i + 1; j < atoms.size(); j++) {
                // With zero or one residue, every pair is tested exactly once because j > i. For
                // example, 1000 atoms give 499500 distance tests.
                flPos0[0] = (float) atoms.get(i).getPosition()[0];
                flPos0[1] = (float) atoms.get(i).getPosition()[1];
                flPos0[2] = (float) atoms.get(i).getPosition()[2];
                flPos1[0] = (float) atoms.get(j).getPosition()[0];
                flPos1[1] = (float) atoms.get(j).getPosition()[1];
                flPos1[2] = (float) atoms.get(j).getPosition()[2];


                if (isGroFile) {

                    if (!atoms.get(i).getElement().getSymbol().toLowerCase().equals("h")
                            && !atoms.get(j).getElement().getSymbol().toLowerCase().equals("h")
                            && Math.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0]) + (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1]) + (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <=
                                    (atoms.get(i).getElement().getRadiusGRO() + atoms.get(j).getElement().getRadiusGRO()) * bondDistanceFactor) {
                        ViewerBond bond = new ViewerBond(atoms.get(i), atoms.get(j), true);
                        bond.getUsedRenderStyle().solidSize = 0.005f;
                        bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR);
                        bonds.add(bond);
                    }
                } else {
                    if (Math.sqrt((flPos0[0] - flPos1[0]) * (flPos0[0] - flPos1[0]) + (flPos0[1] - flPos1[1]) * (flPos0[1] - flPos1[1]) + (flPos0[2] - flPos1[2]) * (flPos0[2] - flPos1[2])) <=
                            (atoms.get(i).getElement().getRadius() + atoms.get(j).getElement().getRadius()) * bondDistanceFactor) {
                        ViewerBond bond = new ViewerBond(atoms.get(i), atoms.get(j));
                        if (bond.getUsedRenderStyle().solidSize == 0.005f)
                            bond.getUsedRenderStyle().solidSize = 0.1f;
                        bonds.add(bond);

                    }

                }

            }
        return bonds;
    }
}
