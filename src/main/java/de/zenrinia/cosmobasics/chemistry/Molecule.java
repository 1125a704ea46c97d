package de.zenrinia.cosmobasics.chemistry;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface;
import de.zenrinia.cosmobasics.processing.RDKitjob;
import de.zenrinia.cosmobasics.util.Vector3D;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;

import org.RDKit.ROMol;

/**
 * Class representing a chemical structure of atoms and bonds.<br>
 * <br>
 * By default, a COSMObasics Molecule is very simple, it consists only of atoms, bonds, constraints and has a name and a charge for the whole molecule.<br>
 * There is also the possibility of a upper-structure for <code>Molecules</code> to enable further levels of abstraction.<br>
 * If using this upper-structure, the molecule is intended to be divided in the same manner as a protein is divided into its <code>BasicResidues</code>.<br>
 * Thus all {@link Atom}s are also part of {@link de.zenrinia.cosmobasics.mostophos.FragmentMolecule}s.<br>
 * Hence the <code>BasicMolecule</code> hold Fragment Information for further processing.<br>
 * This information is accessable by the <code>residues</code>-Map.<br>
 * Further Fragmentation can be defined, setting up new <code>BasicResidues</code> for each {@link Atom}.
 * 
 */
public class Molecule extends BasicMolecule {

	//our default bond attribution factor for visually showing bonds
	public static float BOND_DISTANCE_FACTOR = 1.1f;

	protected static double neighbourFactor = 4;
	
	/**
	 * Creates new Molecule with given name, Array of BasicAtoms and Array of BasicBond.
	 * @param name Name of Molecule
	 * @param atoms Array of BasicAtoms to be included in the Molecule. If a null-value is contained in this parameter, the created Molecule is empty.
	 * @param bonds Array of BasicBond to be included in the Molecule. If a null-value is contained in this parameter, the created Molecule is empty. <br/><b>Important:</b> If different bonds refer to the same BasicAtom of the same Molecule, there should be <b>only one</b> common BasicAtom-Object and not two (named "a1" and "a2" in respective bonds) or more BasicAtom-Objects with the same name.
	 */
	public Molecule(String name, ArrayList<BasicAtom> atoms, ArrayList<BasicBond> bonds) {
		// Null arguments become empty values. Non-null lists are stored as given, so later changes
		// by the caller show up in this molecule.
		this.name = (name == null ? "" : name);
		this.atoms = (atoms == null ? new ArrayList<BasicAtom>() : atoms);
		this.bonds = (bonds == null ? new ArrayList<BasicBond>() : bonds);
		constraints = new ArrayList<BasicConstraint>();
	}
	
	/**
	 * Creates new Molecule with given name, Array of BasicAtoms, Array of BasicBond und Map of BasicResidues.
	 * @param name Name of Molecule
	 * @param atoms Array of BasicAtoms to be included in the Molecule. If a null-value is contained in this parameter, the created Molecule is empty.
	 * @param bonds Array of BasicBond to be included in the Molecule. If a null-value is contained in this parameter, the created Molecule is empty. <br/><b>Important:</b> If different bonds refer to the same BasicAtom of the same Molecule, there should be <b>only one</b> common BasicAtom-Object and not two (named "a1" and "a2" in respective bonds) or more BasicAtom-Objects with the same name.
	 * @param residues Map of BasicMolecules that define the fragment splitting. If a null-value is contained in this parameter, the Molecule will be ready for usage, but <code>getResidues()</code> will return an empty Map.
	 */
	public Molecule(String name, ArrayList<BasicAtom> atoms, ArrayList<BasicBond> bonds, TreeMap<Integer, BasicMolecule> residues) {
		this.name = (name == null ? "" : name);
		this.atoms = (atoms == null ? new ArrayList<BasicAtom>() : atoms);
		this.bonds = (bonds == null ? new ArrayList<BasicBond>() : bonds);
		// residues may stay null here. getResidues and getResidueFor create the map on first use.
		this.residues = residues;
		constraints = new ArrayList<BasicConstraint>();
	}

	/**
	 * Creates new Molecule with given name, Array of BasicAtoms and Array of BasicBond.
	 * @param name Name of Molecule
	 * @param atoms Array of BasicAtoms to be included in the Molecule. If a null-value is contained in this parameter, the created Molecule is empty.
	 * @param bonds Array of BasicBond to be included in the Molecule. If a null-value is contained in this parameter, the created Molecule is empty. <br/><b>Important:</b> If different bonds refer to the same BasicAtom of the same Molecule, there should be <b>only one</b> common BasicAtom-Object and not two (named "a1" and "a2" in respective bonds) or more BasicAtom-Objects with the same name.
	 * @param smallViewer Is there only a very small viewer? If yes: visualize the molecule with line thickness set to 1.
	 */
	public Molecule(String name, ArrayList<BasicAtom> atoms, ArrayList<BasicBond> bonds, boolean smallViewer) {
		this(name, atoms, bonds);
		if (smallViewer) {
			// Called only for true, so the small-viewer setting keeps its default otherwise.
			setSmallViewer(smallViewer);
		}
	}
	
	/**
	 * Creates new Molecule with given name, Array of BasicAtoms, Array of BasicBond und Map of BasicResidues.
	 * @param name Name of Molecule
	 * @param atoms Array of BasicAtoms to be included in the Molecule. If a null-value is contained in this parameter, the created Molecule is empty.
	 * @param bonds Array of BasicBond to be included in the Molecule. If a null-value is contained in this parameter, the created Molecule is empty. <br/><b>Important:</b> If different bonds refer to the same BasicAtom of the same Molecule, there should be <b>only one</b> common BasicAtom-Object and not two (named "a1" and "a2" in respective bonds) or more BasicAtom-Objects with the same name.
	 * @param smallViewer Is there only a very small viewer? If yes: visualize the molecule with line thickness set to 1.
	 * @param fragments Map of BasicMolecules that define the fragment splitting. If a null-value is contained in this parameter, the Molecule will be ready for usage, but <code>getResidues()</code> will return an empty Map.
	 */
	public Molecule(String name, ArrayList<BasicAtom> atoms, ArrayList<BasicBond> bonds, boolean smallViewer, TreeMap<Integer, BasicMolecule> fragments) {
		this(name, atoms, bonds, fragments);
		if (smallViewer) {
			setSmallViewer(smallViewer);
		}
	}

	/**
	 * Creates new Molecule with empty name and empty Arrays.<br>
	 * This new <code>Molecule</code> object need to be filled afterwards.
	 */
	public Molecule() {
		this(null, null, null);
	}

	/**
	 * Returns the <code>Molecule</code>'s name as a Java-<code>String</code>.
	 * @return the <code>Molecule</code>'s name as Java-<code>String</code>.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets a Java-<code>String</code> as new <code>Molecule</code>'s name.
	 * @param name a new Java-<code>String</code> as successor of the old Name of the <code>Molecule</code>.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the <code>Molecule</code>'s residue name (the name of this <code>Molecule</code>, if the <code>Molecule</code> was the sub-<code>Molecule</code> of another (greater) <code>Molecule</code>).
	 * This is usually the residue name from the PDB file
	 * @return the <code>Molecule</code>'s residue name as Java-<code>String</code>.
	 */
	@Override
	public String getResidueName() {
		return residueName;
	}

	/**
	 * Sets a Java-<code>String</code> as new <code>Molecule</code>'s residue name (the name of this <code>Molecule</code>, if the <code>Molecule</code> was the sub-<code>Molecule</code> of another (greater) <code>Molecule</code>).
	 * @param residueName a new Java-<code>String</code> as successor of the old residue name of the <code>Molecule</code>.
	 */
	@Override
	public void setResidueName(String residueName) {
		this.residueName = residueName;
	}

	/**
	 * Get the residue number from a PDB file.
	 * @return the residue number from a PDB file.
	 */
	@Override
	public int getResidueNumber() {
		return residueNumber;
	}

	/**
	 * Set the residue number from a PDB file.
	 * @param residueNumber the residue number from a PDB file.
	 */
	@Override
	public void setResidueNumber(int residueNumber) {
		this.residueNumber = residueNumber;
	}

	/**
	 * Returns the <code>Molecule</code>'s charge. The charge is a floating point number!
	 * @return the <code>Molecule</code>'s charge.
	 */
	@Override
	public float getCharge() {
		return charge;
	}

	/**
	 * Sets a new charge for the <code>Molecule</code>. The charge is a floating point number!
	 * @param charge a new charge for the <code>Molecule</code>.
	 */
	@Override
	public void setCharge(float charge) {
		this.charge = charge;
	}

	/**
	 * Returns the number of atoms in the molecule.
	 * @return the number of atoms in the molecule.
	 */
	@Override
	public int getAtomCount() {
		return atoms.size();
	}

	/**
	 * Return the desired atom of the molecule.
	 * @param iAtom the desired index of the atom. be aware: the first atom corresponds to index 0.
	 * @return the desired atom, or null if the index is out of range.
	 */
	@Override
	public BasicAtom getAtom(int iAtom) {
		// Out-of-range indices return null instead of throwing. getBond(int, int) then matches
		// nothing, because equals(null) is false.
		if (iAtom < 0 || iAtom >= atoms.size()) {
			return null;
		}
		return atoms.get(iAtom);
	}

	/**
	 * Return the index of an atom
	 * @param atom the atom to search for
	 * @return the index of the atom. be aware: the first atom corresponds to index 0.
	 */
	@Override
	public int indexOf(BasicAtom atom) {
		return atoms.indexOf(atom);
	}

	/**
	 * Add an atom at the end of the molecule. 
	 * @param atom the atom to be added at the end of the molecule
	 */
	@Override
	public void addAtom(BasicAtom atom) {
		atoms.add(atom);
	}

	/**
	 * Remove an atom from the molecule. Be aware that all bonds of this atom are also removed!
	 * @param atom the atom to be removed from the molecule.
	 */
	@Override
	public void removeAtom(BasicAtom atom) {
		// Also renumbers the remaining atom IDs to 1..n.
		removeAtom(atom, true);
	}

	/**
	 * Returns the <code>Molecule</code>'s Atoms as ArrayList of {@link BasicAtom}.
	 * @return the <code>Molecule</code>'s Atoms as ArrayList of {@link BasicAtom}.
	 */
	@Override
	public ArrayList<BasicAtom> getAtoms() {
		return atoms;
	}

	/**
	 * Sets the <code>Molecule</code>'s Atoms as ArrayList of {@link BasicAtom}.
	 * @param atoms a new <code>Molecule</code>'s Atoms as ArrayList of {@link BasicAtom}.
	 */
	@Override
	public void setAtoms(ArrayList<BasicAtom> atoms) {
		this.atoms = atoms;
	}

	/**
	 * Returns the number of bonds in the molecule.
	 * @return the number of bonds in the molecule.
	 */
	@Override
	public int getBondCount() {
		return bonds.size();
	}

	/**
	 * Return the desired bond of the molecule.
	 * @param iBond the desired index of the bond. be aware: the first bond corresponds to index 0.
	 * @return the desired bond, or null if the index is out of range.
	 */
	@Override
	public BasicBond getBond(int iBond) {
		if (iBond < 0 || iBond >= bonds.size()) {
			return null;
		}
		return bonds.get(iBond);
	}

	/**
	 * Add a bond at the end of the molecule. 
	 * @param bond the bond to be added at the end of the molecule
	 */
	@Override
	public void addBond(BasicBond bond) {
		bonds.add(bond);
	}

	/**
	 * Remove a bond from the molecule. Be aware that this does not delete any atom.
	 * @param bond the bond to be removed from the molecule.
	 */
	@Override
	public void removeBond(BasicBond bond) {
		bonds.remove(bond);
	}

	/**
	 * Return the index of a bond
	 * @param bond the bond to search for
	 * @return the index of the bond. be aware: the first bond corresponds to index 0.
	 */
	@Override
	public int indexOf(BasicBond bond) {
		return bonds.indexOf(bond);
	}

	/**
	 * Returns the <code>Molecule</code>'s Bonds as ArrayList of {@link BasicBond}.
	 * @return the <code>Molecule</code>'s Bonds as ArrayList of {@link BasicBond}.
	 */
	@Override
	public ArrayList<BasicBond> getBonds() {
		return bonds;
	}

	/**
	 * Sets the <code>Molecule</code>'s Bonds as ArrayList of {@link BasicBond}.
	 * @param bonds a new <code>Molecule</code>'s Bonds as ArrayList of {@link BasicBond}.
	 */
	@Override
	public void setBonds(ArrayList<BasicBond> bonds) {
		this.bonds = bonds;
	}

	/**
	 * In order to display a molecule, we need to know which atoms are actually bonded.
	 * This is normally done by the distance of two atoms, but can be overwritten.
	 * This routine loop over all atoms and compares the covalent radii of the two atoms.
	 * If the euclidean distance of two atoms is smaller than the product of BOND_DISTANCE_FACTOR and the sum of the two covalent radii,
	 * the program treats these two atoms as bonded (thus making the corresponding entry in the bond list).
	 */
	public void setBonds() {
		// All existing bonds are dropped first, including bond orders set by hand, and then every
		// atom pair is tested once (j > i). With the element default radius 0.529 on both atoms
		// the threshold is 1.1 × 1.058 ≈ 1.164.
		bonds.clear();
		for (int i = 0; i < getAtoms().size() - 1; i++) {
			BasicAtom atom1 = getAtom(i);
			double radius1 = atom1.getElement().getRadius();
			Vector3D vector1 = new Vector3D(atom1.getPosition());
			for (int j = i + 1; j < getAtoms().size(); j++) {
				BasicAtom atom2 = getAtom(j);
				double radius2 = atom2.getElement().getRadius();
				Vector3D vector2 = new Vector3D(atom2.getPosition());
				double dist = vector1.distance(vector2).length();
				if (dist <= Molecule.BOND_DISTANCE_FACTOR * (radius1 + radius2)) {
					setBond(i, j, BasicBond.BOND, false);
				} else if (dist <= neighbourFactor*(radius1+radius2)) {
				}
			}
		}
	}

	/**
	 * Define a bond between to atoms or changes the bond status of the bond between two atoms.
	 * @param atom1 the first atom of the bond
	 * @param atom2 the second atom of the bond
	 * @param status the bond status to be set (1, 2, 3...x)
	 * @param overwrite true: in any case the bond status is overwritten false: do not overwrite single bond status
	 */
	public void setBond(int atom1, int atom2, int status, boolean overwrite) {
		// getBond(int, int) scans the whole bond list and runs twice here, so setBonds costs about
		// O(atoms² × bonds).
		if (getBond(atom1, atom2) != null) {//if a bond exists, overwrite it
			BasicBond bond = getBond(atom1, atom2);
			if (overwrite) {//if the bond should be overwriten, set the new bond status
				bond.setStatus(status);
			} else {//do not overwrite user settings, only change unset bonds (status 1 is created by definition)
				// Without overwrite, only bonds with status 1 or -1 are changed; any other status
				// is kept.
				if (Math.abs(bond.getStatus()) == 1) {
					bond.setStatus(status);
				}
			}
		} else {//if a bond does not exist, set one automatically
			// The new bond is ordered so that atom0 has the lower index, whichever order the
			// caller used.
			BasicBond bond = new Bond(getAtom(atom1), getAtom(atom2), BasicBond.TYPE_SINGLE);
			//just in case, switch atoms if necessary
			int a1 = (atom1 < atom2 ? atom1 : atom2);
			int a2 = (atom1 < atom2 ? atom2 : atom1);
			bond.setAtom0(getAtom(a1));
			bond.setAtom1(getAtom(a2));

			bond.setStatus(status);

			getBonds().add(bond);
		}
	}

	/**
	 * Return the bond between two atoms, or null, if no bond is between these two atoms
	 * @param atom1 the index of the first atom
	 * @param atom2 th index of the second atom
	 * @return the bond with the two atoms or null, if there is no bond between these two atoms
	 */
	public BasicBond getBond(int atom1, int atom2) {
		BasicBond bond;
		for (int i = 0; i < getBonds().size(); i++) {
			bond = getBonds().get(i);
			// Matches either orientation by equals. When atom1 equals atom2, the first bond
			// touching that atom is returned.
			if ((bond.getAtom0().equals(getAtom(atom1)) || bond.getAtom1().equals(getAtom(atom1))) && (bond.getAtom0().equals(getAtom(atom2)) || bond.getAtom1().equals(getAtom(atom2)))) {
				return bond;
			}
		}
		return null;
	}

	/**
	 * Returns all Bonds of an Atom
	 * @param atom atom to search all bonds from
	 * @return an ArrayList with all Bonds of the Atom in the molecule
	 */
	public ArrayList<BasicBond> getBonds(BasicAtom atom) {
		ArrayList<BasicBond> bondsForAtom = new ArrayList<BasicBond>();
		BasicBond bond;
		for (int i = 0; i < getBonds().size(); i++) {
			bond = getBonds().get(i);
			// Matches with equals, while removeAtom matches bond ends by identity (==).
			if (bond.getAtom0().equals(atom) || bond.getAtom1().equals(atom)) {
				bondsForAtom.add(bond);
			}
		}
		return bondsForAtom;
	}

	/**
	 * Add a constraint to the molecule.
	 * @param c constraint to be added to the molecule.
	 */
	@Override
	public void addConstraint(BasicConstraint c) {
		constraints.add(c);
	}

	/**
	 * Remove a constraint from the molecule.
	 * @param c constraint to be removed from the molecule.
	 */
	@Override
	public void removeConstraint(BasicConstraint c) {
		constraints.remove(c);
	}

	/**
	 * Return the desired constraint of the molecule.
	 * @param iConstraint the desired index of the constraint of the molecule.
	 * @return the desired constraint of the molecule.
	 */
	@Override
	public BasicConstraint getConstraint(int iConstraint) {
		// Unlike getAtom and getBond, an invalid index throws IndexOutOfBoundsException instead of
		// returning null.
		return constraints.get(iConstraint);
	}

	/**
	 * Returns the number of all constraints in the <code>Molecule</code>.
	 * @return the number of all constraints in the <code>Molecule</code>.
	 */
	@Override
	public int getConstraintCount() {
		return constraints.size();
	}

	/**
	 * Returns the <code>Molecule</code>'s constraints as ArrayList of {@link BasicConstraint}.
	 * @return the <code>Molecule</code>'s constraints as ArrayList of {@link BasicConstraint}.
	 */
	@Override
	public ArrayList<BasicConstraint> getConstraints() {
		return constraints;
	}

	/**
	 * Sets the <code>Molecule</code>'s constraints as ArrayList of {@link BasicConstraint}.
	 * @param constraints a new <code>Molecule</code>'s constraints as ArrayList of {@link BasicConstraint}.
	 */
	@Override
	public void setConstraints(ArrayList<BasicConstraint> constraints) {
		this.constraints = constraints;
	}

	/**
	 * Does the molecule have a scan?
	 * @return does the molecule have a scan?
	 */
	@Override
	public boolean hasScan() {
		boolean hasScan = false;
		for (int i = 0; i < getConstraintCount(); i++) {
			if (getConstraint(i).isScan()) {
				hasScan = true;
			}
		}
		return hasScan;
	}

	/**
	 * Return a Java-<code>TreeMap</code> including all fragments (if defined and {@link de.zenrinia.cosmobasics.mostophos.FragmentMolecule}s).<br>
	 * If no fragment is defined, this Map is empty (not <code>null</code>).
	 * @return a Java-<code>TreeMap</code> including all fragments, if existing.
	 */
	@Override
	public TreeMap<Integer, BasicMolecule> getResidues() {
		if (residues == null) {
			residues = new TreeMap<Integer, BasicMolecule>();
		}
		return residues;
	}

	/**
	 * Sets a new Java-<code>TreeMap</code> as the Fragment-Splitting.<br>
	 * Note, that for the overall accuracy of calculations, this Map has to include all {@link de.zenrinia.cosmobasics.mostophos.FragmentMolecule}s, hence no <code>BasicAtom</code> may be excluded !!
	 * @param residues a new Java-<code>TreeMap</code> for the fragments.
	 * @see de.zenrinia.cosmobasics.chemistry.BasicMolecule
	 */
	@Override
	public void setResidues(TreeMap<Integer, BasicMolecule> residues) {
		this.residues = residues;
	}

	/**
	 * Return the residue for one atom.
	 * @param atom an atom within the molecule
	 * @return the residue the atom belongs to
	 */
	@Override
	public BasicMolecule getResidueFor(BasicAtom atom) {
		if (residues == null) {//create the map only if needed
			residues = new TreeMap<Integer, BasicMolecule>();
		}
		// Returns null when no residue is stored under the atom's sequence number.
		return residues.get(atom.getResidueSequenceNumber());
	}

	/**
	 * Center the atom array of one molecule to its center of mass (in xyz coordinate-space, atom mass is not counted in)
	 * @return the three offsets
	 */
	public float[] center() {
		// Plain average of positions with no mass weighting. E.g. atoms at x = 0 and x = 2 give an
		// offset of 1 and end at -1 and 1. With no atoms the division is 0/0, so the returned
		// offsets are NaN and nothing is moved.
		float x = 0;
		float y = 0;
		float z = 0;
		for (int i = 0; i < getAtomCount(); i++) {
			x += getAtom(i).getPosition()[0];
			y += getAtom(i).getPosition()[1];
			z += getAtom(i).getPosition()[2];
		}
		x = x / getAtomCount();
		y = y / getAtomCount();
		z = z / getAtomCount();
		for (int i = 0; i < getAtomCount(); i++) {
			float xa = (float) getAtom(i).getPosition()[0];
			float ya = (float) getAtom(i).getPosition()[1];
			float za = (float) getAtom(i).getPosition()[2];
			getAtom(i).setPosition(xa - x, ya - y, za - z);
		}
		return new float[]{x, y, z};
	}

	/**
	 * Create a <code>BasicMolecule</code> from SMILES-<code>String</code> and nameOfMolecule.
	 * @param smiles SMILES representation of molecule (can consist of more than one molecule)
	 * @param nameOfMolecule the name of the molecule.
	 * @return ArrayList with generated <code>BasicMolecules</code>
	 * @throws Exception exception with an error message, if something went wrong
	 */
	public static ArrayList<Molecule> getBasicMolecules(String smiles, String nameOfMolecule) throws Exception {
		ArrayList<Molecule> molecules = new ArrayList<Molecule>();

		StringBuilder errorMessage = new StringBuilder();
		
		if (nameOfMolecule == null || nameOfMolecule.isEmpty()) {
			nameOfMolecule = "molecule";
		}

		ROMol rdkitMolecule = null;
		// The regex dot is escaped, so the split is on a literal '.'. Each disconnected part
		// becomes its own Molecule. A null smiles throws NullPointerException.
		String fragments[] = smiles.split("\\.");
		// Counted for failed fragments as well, so the suffix matches the fragment position: if
		// "CCO.O" fails on the first part, the second is still named molecule_2.
		int no = 1;
		for (String fragment : fragments) {
			// When the native RDKit link is unavailable, an external RDKit job is run for the
			// fragment and its output file is read back. A true result from startJob is treated as
			// failure.
			if (RDKitInterface.linkError) {
				RDKitjob rdkitjob = new RDKitjob(nameOfMolecule, CbConfiguration.getTempDir(), CbConfiguration.getRDKitBinary(), true, new String[]{fragment});
				if (rdkitjob.startJob()) {
					errorMessage.append(rdkitjob.getErrorMessage());
				} else {
					Molecule basicMolecule = (Molecule) ReaderFactory.getReaderFor(new File(rdkitjob.getOutFileString()), Molecule.class).read(null).getContents();
					basicMolecule.setName(nameOfMolecule + "_" + no);
					molecules.add(basicMolecule);
				}
			} else {
				rdkitMolecule = RDKitInterface.convertSMILES23D(fragment);
				if (rdkitMolecule != null) {
					Molecule basicMolecule = RDKitInterface.convertRDKitMol2CosmoBasicsMol(rdkitMolecule);
					if (basicMolecule != null) {
						basicMolecule.setName(nameOfMolecule + "_" + no);
						molecules.add(basicMolecule);
					} else {
						errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_CANNOT_CREATE_3D_FROM_SMILES"));
					}
				} else {
					errorMessage.append(CbConfiguration.resBCbasics.getString("MESS_CANNOT_CREATE_3D_FROM_SMILES"));
				}
			}
			no++;
		}
		// Errors are collected across all fragments and thrown together. Fragments that converted
		// are then discarded with the rest.
		if (errorMessage.length() > 1) {
			throw new Exception(errorMessage.toString());
		}
		return molecules;
	}

	
	/**
	 * Return a deep copy of the molecule.<br>
	 * All {@link Atom}s are newly created, all {@link Bond}s and {@link BasicConstraint}s are related to the new <code>Atom</code>s.<br>
	 * The created Object is totally independent of the source object (besides static fields)
	 * @return a copy of this instance
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Molecule clone() throws CloneNotSupportedException {
		try {
			// super.clone is shallow. The collections are replaced right after, so the copy shares
			// no list or map with this molecule.
			Molecule molecule = (Molecule) super.clone();
			molecule.atoms = new ArrayList<BasicAtom>();
			molecule.bonds = new ArrayList<BasicBond>();
			molecule.constraints = new ArrayList<BasicConstraint>();
			molecule.residues = new TreeMap<Integer, BasicMolecule>();

			// Atoms are copied only if the first atom is an Atom. Entries of any other type are
			// skipped, which shifts later positions.
			if (atoms != null && getAtomCount() > 0 && getAtom(0) instanceof Atom) {
				for (BasicAtom atom : getAtoms()) {
					if (atom instanceof Atom) {
						molecule.getAtoms().add(((Atom) atom).clone());
					}
				}
			}
			if (getBonds() != null && getBondCount() > 0 && getBond(0) instanceof Bond) {
				for (BasicBond bond : getBonds()) {
					// End atoms are found by ID − 1, so atom IDs must be consecutive from 1 and
					// match list positions, as resetMolecule sets them. Only the two atoms and
					// getType() carry over to the new bond.
					molecule.getBonds().add(new Bond(molecule.getAtoms().get(bond.getAtom0().getID() - 1), molecule.getAtoms().get(bond.getAtom1().getID() - 1), bond.getType()));
				}
			}
			if (getConstraints() != null && getConstraintCount() > 0 && getConstraint(0) instanceof BasicConstraint) {
				for (BasicConstraint constraint : getConstraints()) {
					molecule.getConstraints().add(constraint.clone());
				}
			}
			//the object in the residues shall be a clone and the atoms need to be related to the ones from the new created Molecule 
			Iterator<Integer> iter = getResidues().keySet().iterator();
			while(iter.hasNext()) {
				Integer iInt = iter.next();
				// Every residue must be a FragmentMolecule, otherwise this cast throws
				// ClassCastException.
				FragmentMolecule fm = (FragmentMolecule) getResidues().get(iInt);
				FragmentMolecule newFragmentMolecule = fm.clone();
				for (int i = 0; i<fm.getAtomCount(); i++) {
					// Each fragment atom is swapped for the copy's atom with the same ID. An atom
					// whose ID lies outside the copy keeps the reference produced by fm.clone().
					if (molecule.getAtomCount() > fm.getAtom(i).getID() - 1) {
						newFragmentMolecule.getAtoms().set(i, molecule.getAtom(fm.getAtom(i).getID() - 1));
					}
				}
				molecule.getResidues().put(iInt, newFragmentMolecule);
			}
			
			// String.valueOf maps a null name to the text "null".
			molecule.name = String.valueOf(getName());
			return molecule;
		} catch (CloneNotSupportedException ce) {
			CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
			// A CloneNotSupportedException is logged and turned into InternalError, so the
			// declared checked exception never leaves this method.
			throw new InternalError();
		}
	}

	/**
	 * Returns the name of the molecule.
	 * @return the name of the molecule
	 */
	@Override
	public String toString() {
		return getName();
	}
	
	
	@Override
	public void removeAtom(BasicAtom atom, boolean resetMolecule) {
		if (atom == null) {
			return;
		}
		//at first delete all bonds of this atom, so that the bonds of other atoms remain (at least they have to stay, if the atom at the end of the bond still exist)
		for (int i = 0; i < getBondCount(); i++) {
			// Bond ends are compared by identity. The decrement keeps i on the bond that shifted
			// into the removed slot, so no bond is skipped.
			if (getBond(i).getAtom0() == atom || getBond(i).getAtom1() == atom) {
				removeBond(getBond(i));
				i--;
			}
		}
		atoms.remove(atom);
		if (resetMolecule) {
			// With resetMolecule false, the remaining atoms keep their old IDs and no longer match
			// list positions, which clone relies on.
			resetMolecule(false);
		}
	}

	/**
	 * Resets the molecule: sets a new numeration to the atoms, so that it is consecutive and sets new atomIDs 
	 */
	@Override
	public void resetMolecule(boolean doInternalMolecule) {
		// An ID is the 1-based list position: the atom at index 0 gets ID 1.
		for (int i = 0; i < atoms.size(); i++) {
			atoms.get(i).setID(i + 1);
		}
	}
	
	
	

}
