/*
 * Provides shared molecule logic that works only through the abstract accessors for atoms, bonds,
 * constraints and residues, so each subclass decides how these are stored. On top of them it
 * derives per-atom formal charges, copies coordinates and residues into another molecule by atom
 * index, and generates digit-and-letter atom names. It also counts elements into a map that both
 * the formula and the molecular-weight methods read, and compares molecules and bonds. The naming
 * methods share one scheme: an atom's name depends only on its index, so names stay unique only
 * while the atom order is unchanged.
 */
package de.zenrinia.cosmobasics.chemistry;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobasics.nativeinterfaces.CFInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * BasicMolecule to do generic manipulation on molecules.
 *
 */
public abstract class BasicMolecule implements Cloneable {

	/**
	 * The state fields are kept for subclasses; the methods here reach them only through the
	 * abstract getters below.
	 */
	protected ArrayList<BasicAtom> atoms;
	protected ArrayList<BasicBond> bonds;
	protected HashSet<String> moleculeShortcut;
	protected ArrayList<BasicConstraint> constraints;
	/**
	 * Residues are keyed by an integer; copyResiduesToMolecule expects each value to be a
	 * FragmentMolecule whose atom IDs are 1-based positions in the whole molecule.
	 */
	protected TreeMap<Integer, BasicMolecule> residues;
	protected float charge;
	protected String name;
	protected String residueName;
	protected int residueNumber;
	private boolean smallViewer = false;
	private Periodicity periodicity;

	public static final String DEFAULT_NAME = "Untitled molecule";

	public abstract String getName();
	public abstract void setName(String name);
	public abstract String getResidueName();
	public abstract void setResidueName(String residueName);
	public abstract int getResidueNumber();
	public abstract void setResidueNumber(int residueNumber);
	public abstract float getCharge();
	public abstract void setCharge(float charge);
	public abstract int getAtomCount();
	public abstract BasicAtom getAtom(int i);
	public abstract int indexOf(BasicAtom atom0);
	public abstract void addAtom(BasicAtom atom);
	public abstract void removeAtom(BasicAtom atom);
	public abstract void removeAtom(BasicAtom atom,boolean flIgnoreConstraints);
	public abstract void resetMolecule(boolean free);
	public abstract ArrayList<BasicAtom> getAtoms();
	public abstract void setAtoms(ArrayList<BasicAtom> atoms);
	public abstract int getBondCount();
	public abstract BasicBond getBond(int i);
	public abstract int indexOf(BasicBond bond);
	public abstract void addBond(BasicBond bond);
	public abstract void removeBond(BasicBond bond);
	public abstract ArrayList<BasicBond> getBonds();
	public abstract void setBonds(ArrayList<BasicBond> bonds);
	public abstract void addConstraint(BasicConstraint constraint);
	public abstract void removeConstraint(BasicConstraint constraint);
	public abstract BasicConstraint getConstraint(int index);
	public abstract int getConstraintCount();
	public abstract ArrayList<BasicConstraint> getConstraints();
	public abstract void setConstraints(ArrayList<BasicConstraint> constraints);
	public abstract boolean hasScan();
	public abstract TreeMap<Integer, BasicMolecule> getResidues();
	public abstract void setResidues(TreeMap<Integer, BasicMolecule> residues);
	public abstract BasicMolecule getResidueFor(BasicAtom atom);

	/**
	 * Puts the rounded total charge on the atom with the highest (positive
	 * total) or lowest (negative total) charge; empty if no atom is charged.
	 */
	public int[] getChargedAtoms() {
		// Both indexes start at 0, and the comparisons use >= and <=, so among equal charges the
		// last atom wins. Example: charges 0, +1, +1, -1 give a total of +1 and maxAtom 2, so the
		// result is 0, 0, 1, 0.
		int maxAtom = 0;
		int minAtom = 0;
		float totalCharge = 0.0f;
		boolean hasCharges = false;
		for (int i = 0; i < getAtomCount(); i++) {
			if (getAtom(i).getCharge() != 0) {
				hasCharges = true;
				totalCharge += getAtom(i).getCharge();
				if (getAtom(i).getCharge() >= getAtom(maxAtom).getCharge()) {
					maxAtom = i;
				}
				if (getAtom(i).getCharge() <= getAtom(minAtom).getCharge()) {
					minAtom = i;
				}
			}
		}
		int[] chargedAtoms;
		if (hasCharges) {
			chargedAtoms = new int[getAtomCount()];
			for (int i = 0; i < getAtomCount(); i++) {
				// A total of exactly zero puts no charge anywhere but still returns an all-zero
				// array with one entry per atom. Math.round rounds half up, so a total of -0.5
				// becomes 0 and +0.5 becomes 1.
				if (totalCharge > 0.0f && i == maxAtom) {
					chargedAtoms[i] = Math.round(totalCharge);
				} else {
					if (totalCharge < 0.0f && i == minAtom) {
						chargedAtoms[i] = Math.round(totalCharge);
					} else {
						chargedAtoms[i] = 0;
					}
				}
			}
		} else {
			chargedAtoms = new int[0];
		}
		return chargedAtoms;
	}

	/**
	 * Matches atoms by index. Atoms present in both molecules get the source coordinates, extra
	 * source atoms are passed to addAtom, and atoms beyond the source count stay as they are.
	 */
	public void copyCoord(BasicMolecule molecule) {

		ArrayList<BasicAtom> listAtoms = molecule.getAtoms();

		for (int i = 0; i < listAtoms.size(); i++) {

			BasicAtom atom = listAtoms.get(i);

			if (getAtoms().size() - 1 < i) {
				addAtom(atom);
			} else {
				getAtoms().get(i).setPosition(atom.getPosition()[0],
						atom.getPosition()[1], atom.getPosition()[2]);
			}
		}

	}

	public void copyResiduesToMolecule(BasicMolecule molecule) {
		// Runs only when both molecules have the same atom count; otherwise nothing changes. Atom
		// properties are copied index by index, then each residue is cloned and its atoms are
		// replaced by the target's atoms.
		if (getAtomCount() == molecule.getAtomCount()) {

			for (int i = 0; i < molecule.getAtomCount(); i++) {
				getAtom(i).copyPropertiesToAtom(molecule.getAtom(i));
			}

			Iterator<Integer> iter = getResidues().keySet().iterator();
			while (iter.hasNext()) {
				Integer iInt = iter.next();
				// The cast sits outside the try, so a residue that is not a FragmentMolecule
				// throws ClassCastException out of this method.
				FragmentMolecule fm = (FragmentMolecule) getResidues().get(iInt);
				try {
					FragmentMolecule newFragmentMolecule = fm.clone();
					for (int i = 0; i < newFragmentMolecule.getAtomCount(); i++) {
						// Uses the atom ID minus one as the target index, so IDs must be 1-based
						// and follow atom order; an atom with ID 5 maps to target atom 4.
						newFragmentMolecule.getAtoms().set(i,
								molecule.getAtom(newFragmentMolecule.getAtom(i)
										.getID() - 1));
					}
					// The clone is stored under the same key in the target. Any exception while
					// cloning or mapping skips that residue without logging.
					molecule.getResidues().put(iInt, newFragmentMolecule);
				} catch (Exception e) {
				}
			}
		}
	}

	public boolean isSmallViewer() {
		return smallViewer;
	}

	public void setSmallViewer(boolean smallViewer) {
		this.smallViewer = smallViewer;
	}

	public Periodicity getPeriodicity() {
		return periodicity;
	}

	public void setPeriodicity(Periodicity periodicity) {
		this.periodicity = periodicity;
	}

	/**
	 * Nine digits times 26 letters give 234 distinct suffixes, the most atoms the naming methods
	 * accept.
	 */
	private static final String LETTER[] = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
	private static final String NUMBER[] = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9" };

	/**
	 * Names every atom by element symbol, digit and letter.
	 *
	 * @throws Exception if there are too many atoms for unique names
	 */
	public void setAtomNames() throws Exception {
		int atomNumber = 0;
		if (getAtomCount() <= NUMBER.length * LETTER.length) {
			// Digits run in the outer loop and letters in the inner one, so the suffixes go 1A to
			// 1Z, then 2A; a carbon at index 27 becomes C2B. The method returns as soon as every
			// atom has a name.
			for (int iN = 0; iN < NUMBER.length; iN++) {
				for (int iL = 0; iL < LETTER.length; iL++) {
					getAtom(atomNumber)
							.setName(
									getAtom(atomNumber).getElement().getSymbol()
											+ NUMBER[iN] + LETTER[iL]);
					atomNumber++;
					if (atomNumber == getAtomCount()) {
						return;
					}
				}
			}
		} else {
			throw new Exception(CbConfiguration.resBCbasics
					.getString("MESS_CANNOT_FIND_ENOUGH_UNIQUE_ATOMNAMES"));
		}
	}

	/**
	 * Only names longer than two characters after trimming count, so a name such as "CA" is
	 * treated as unnamed and addAtomNames will overwrite it.
	 */
	public boolean hasAlreadyAtomWithName() {
		boolean hasName = false;
		for (int i = 0; i <getAtomCount(); i++) {
			if (getAtom(i).getName() != null
					&& getAtom(i).getName().trim().length() > 2) {
				hasName = true;
				break;
			}
		}
		return hasName;
	}

	/**
	 * Case-sensitive exact match; a null name gives false.
	 */
	public boolean hasAlreadyAtomWithSameName(String name) {
		boolean hasName = false;
		if (name == null) {
			return hasName;
		}
		for (int i = 0; i < getAtomCount(); i++) {
			if (name.equals(getAtom(i).getName())) {
				hasName = true;
				break;
			}
		}
		return hasName;
	}

	/**
	 * setNameFor sets a PDB name for a new added or unnamed atom.
	 *
	 * @param atom
	 *            BasicAtom to set the name for
	 * @throws Exception
	 */
	public void setNameFor(BasicAtom atom) throws Exception {
		int atomNumber = 0;
		if (getAtomCount() <= NUMBER.length * LETTER.length) {
			// Scans all 234 slots even after the match, calling indexOf each time. Only the atom
			// at that index is renamed, with the name setAtomNames would give it, whether or not
			// another atom already holds that name.
			for (int iN = 0; iN < NUMBER.length; iN++) {
				for (int iL = 0; iL < LETTER.length; iL++) {
					// The counter is raised after the comparison, so the atom at index 0 gets
					// "1A" and the atom at index 26 gets "2A".
					if (atomNumber == indexOf(atom)) {
						getAtom(atomNumber).setName(
								getAtom(atomNumber).getElement().getSymbol()
										+ NUMBER[iN] + LETTER[iL]);
					}
					atomNumber++;
				}
			}
		} else {
			throw new Exception(CbConfiguration.resBCbasics
					.getString("MESS_CANNOT_FIND_ENOUGH_UNIQUE_ATOMNAMES"));

		}
	}

	/**
	 * if no atom name is set, loop around all atoms and give it a name which
	 * follows the PDB rules and tries to keep the names as short as possible.
	 */
	public void addAtomNames() {
		try {
			// If no atom has a name longer than two characters, every atom is renamed; otherwise
			// only atoms with a null name get one. Too many atoms throws before any renaming, and
			// the exception is only logged.
			if (!hasAlreadyAtomWithName()) {
				setAtomNames();
			} else {
				for (int ia = 0; ia < getAtomCount(); ia++) {
					if (getAtom(ia).getName() == null) {
						setNameFor(getAtom(ia));
					}
				}
			}
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING,  e.getMessage(),e);
		}
	}

	/**
	 * Map with different Atoms and their Appearances
	 */
	public TreeMap<String, Integer> createAtomMap() {
		// Counts atoms per element symbol exactly as spelled, so "C" and "c" are separate keys.
		// The TreeMap keeps keys in String order, uppercase before lowercase, and this fixes the
		// order of the other elements in the formula.
		TreeMap<String, Integer> atommap = new TreeMap<String, Integer>();

		for (int i = 0; i < getAtoms().size(); i++) {

			if (atommap.get(getAtom(i).getElement().getSymbol()) == null) {
				atommap.put(getAtom(i).getElement().getSymbol(), 1);
			} else {
				atommap.put(getAtom(i).getElement().getSymbol(),
						atommap.get(getAtom(i).getElement().getSymbol()) + 1);
			}
		}
		return atommap;
	}

	/**
	 * Creates a chemical formula from the element symbols of the atoms.
	 */
	public String createFormula() {
		return createFormula(null);
	}

	/**
	 * Writes carbon, then hydrogen, then all other symbols in map order, leaving out counts of 1.
	 * Example: C 2, H 6, O 1 gives C2H6O. A symbol unknown to PSE is written as stored, and a
	 * known one is written in the Element's spelling.
	 */
	public String createFormula(TreeMap<String, Integer> atommap) {
		if(atommap == null)
			atommap = createAtomMap();
		String formula = "";
		Element actElement = null;
		// generate Formula according to Hill System
		Iterator iter = atommap.keySet().iterator();

		if(atommap.containsKey("c") || atommap.containsKey("C")){
			actElement = PSE.getElement("c");
			formula = "C";
			if (atommap.containsKey("c")) {
				if (atommap.get("c") > 1)
					formula = "C" + atommap.get("c");
			} else {
				if (atommap.get("C") > 1)
					formula = "C" + atommap.get("C");
			}
		}
		if(atommap.containsKey("h") || atommap.containsKey("H")){
			actElement = PSE.getElement("h");
			formula = formula + "H";
			if (atommap.containsKey("h")) {
				if (atommap.get("h") > 1)
					formula = formula + atommap.get("h");
			} else {
				if (atommap.get("H") > 1)
					formula = formula + atommap.get("H");
			}
		}
		while (iter.hasNext()) {			
			String symbol = (String) iter.next();
			if("c".equals(symbol) || "C".equals(symbol) || "h".equals(symbol) || "H".equals(symbol))
				continue;
			actElement = PSE.getElement(symbol);
			if(actElement == null){
				formula = formula + symbol;
				if (atommap.get(symbol) > 1)
					formula = formula + atommap.get(symbol);
			}else{
				formula = formula + actElement.getSymbol();
				if (atommap.get(symbol) > 1)
					formula = formula + atommap.get(symbol);
			}
		}
		return formula;
	}

	/**
	 * Creates a unique smiles string from a temporary SDF file.
	 */
	public String createSmiles() {
		String smiles = "";
		// Without a name no temporary file is written and "" is returned. An IOException, or the
		// native library missing, is logged and also gives "".
		if(getName() != null){
			try {
				// The SDF goes to the temp directory under a file name built from the molecule
				// name, and the native call reads it back by its absolute path.
				File tempMolecule = new File(CbConfiguration.getTempDir()
						+ File.separator + "tempMolecule_" + getName()
						+ CbConfiguration.resBCbasics.getString("EXT_SDF"));
				WriterFactory.getWriterFor(tempMolecule,
						BasicMolecule.class).write(this, null);
				smiles = CFInterface.mol2Usmiles(tempMolecule
						.getAbsolutePath());
			} catch (IOException | UnsatisfiedLinkError ioe) {
				CbLog.getErrorLogger().log(Level.WARNING,  ioe.getMessage(),ioe);
			}
		}
		return smiles;
	}

	/**
	 * Reads out the atom map and calculates the molecular weight; an unknown
	 * element resets the weight summed so far.
	 */

	public Double createMolweight(TreeMap<String, Integer> atommap) {
		// The weight is the sum of count times Element mass: carbon and hydrogen first, then the
		// other keys in map order. An unknown symbol resets the sum, so only elements after the
		// last unknown key count. Example: C 1, H 4 gives m(C) + 4 m(H), while C 1, O 1, X 1 with
		// X unknown to PSE gives 0.0.
		if(atommap == null)
			atommap = createAtomMap();
		String formula = "";
		Element actElement = null;
		double molWeight = 0.0;
		Iterator iter = atommap.keySet().iterator();

		if(atommap.containsKey("c") || atommap.containsKey("C")){
			actElement = PSE.getElement("c");
			formula = "C";
			if (atommap.containsKey("c")) {
				if (atommap.get("c") > 1) {
					formula = "C" + atommap.get("c");
				}
				molWeight = molWeight + (atommap.get("c") * actElement.getMass());
			} else {
				if (atommap.get("C") > 1) {
					formula = "C" + atommap.get("C");
				}
				molWeight = molWeight + (atommap.get("C") * actElement.getMass());
			}
		}
		if(atommap.containsKey("h") || atommap.containsKey("H")){
			actElement = PSE.getElement("h");
			formula = formula + "H";
			if (atommap.containsKey("h")) {
				if (atommap.get("h") > 1) {
					formula = formula + atommap.get("h");
				}
				molWeight = molWeight + (atommap.get("h") * actElement.getMass());
			} else {
				if (atommap.get("H") > 1) {
					formula = formula + atommap.get("H");
				}
				molWeight = molWeight + (atommap.get("H") * actElement.getMass());
			}
		}
		while (iter.hasNext()) {
			String symbol = (String) iter.next();
			if("c".equals(symbol) || "C".equals(symbol) || "h".equals(symbol) || "H".equals(symbol))
				continue;
			actElement = PSE.getElement(symbol);
			if(actElement == null){
				molWeight = 0.0;
				formula = formula + symbol;
				if (atommap.get(symbol) > 1)
					formula = formula + atommap.get(symbol);
			}else{
				molWeight = molWeight
						+ (atommap.get(symbol) * actElement.getMass());
				formula = formula + actElement.getSymbol();
				if (atommap.get(symbol) > 1)
					formula = formula + atommap.get(symbol);
			}
		}
		return molWeight;
	}
	
	public boolean parityCheckWithMolecule(BasicMolecule molecule){
		// Returns true only when both the atom counts and the formulas match; it compares
		// composition, not connectivity or coordinates.
		boolean diff = true;
		if(molecule.getAtomCount() != this.getAtomCount())
			diff = false;
		if(!createFormula(createAtomMap()).equals(molecule.createFormula(molecule.createAtomMap())))
			diff = false;
		return diff;
	}
	/**
	 * Returns the bond joining the same atoms as the given bond, or null.
	 */
	public BasicBond hasBond(BasicBond bond){
		// Matches on atom IDs in either direction, so a bond 1-2 finds a stored bond 2-1; the
		// first match in bond order is returned.
		BasicBond hasBond = null;
		for(int i=0;i<getBondCount();i++){
			if((getBond(i).getAtom0().getID() == bond.getAtom0().getID() && 
					getBond(i).getAtom1().getID() == bond.getAtom1().getID()) ||
					(getBond(i).getAtom1().getID() == bond.getAtom0().getID() && 
					getBond(i).getAtom0().getID() == bond.getAtom1().getID())){
				//TODO compair Bond type?
				hasBond = getBond(i);
				break;
			}
		}
		return hasBond;
	}
	

}
