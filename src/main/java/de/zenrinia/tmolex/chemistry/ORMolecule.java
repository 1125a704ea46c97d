package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.chemistry.ExtendedAtom;
import de.zenrinia.cosmobasics.chemistry.ExtendedBond;
import de.zenrinia.cosmobasics.chemistry.ExtendedMolecule;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.chemistry.event.ChemistryEvent;
import de.zenrinia.cosmobasics.chemistry.event.ChemistryListener;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.MoleculeUtils;
import de.zenrinia.cosmobuild.concrete.BondAngleConstraint;
import de.zenrinia.cosmobuild.concrete.Constraint;
import de.zenrinia.cosmobuild.concrete.DistanceConstraint;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableBond;
import de.zenrinia.cosmobuild.concrete.TorsionConstraint;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.tmolex.ORMath.ORVector3D;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.control.event.MoleculeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

/**
 * Wraps a BasicMolecule and delegates atom, bond and constraint storage to it. Entries are
 * converted to ORAtom and ORBond, and a 1-based atom ID equals list position + 1 throughout. Also
 * keeps per-element COSMO radii and internal coordinates, and forwards changes as MoleculeEvents.
 */
public class ORMolecule extends ExtendedMolecule implements ChemistryListener {

	protected ORPointGroup pointGroup = new ORPointGroup();

	

	/**
	 * Maps each element present to its COSMO radius.
	 */
	protected HashMap<Element, Double> elements = new HashMap<Element, Double>();

	/** Interne Koordinaten als Liste */
	protected ArrayList<InternalCoord> intCoordList = new ArrayList<InternalCoord>();

	private ArrayList<MoleculeListener> moleculeListener;

	long lastTime = (long) 1000;

	long lastTime2 = (long) 1000;

	private boolean moleculeHasChanged = true;
	
	private boolean fireEvents = true;
	
	/** Ctor */
	public ORMolecule() {
		this(new Molecule());
	}
	
	
	public ORMolecule(BasicMolecule aMolecule) {
		super(aMolecule);
		this.molecule = aMolecule;
		
		// Only the first atom is checked, so atoms are assumed to be all ORAtom or none. Each
		// atom's ID must equal its list position + 1, because that is the slot it is written back
		// to. ArrayList.set is not a structural change, so replacing entries inside the for-each
		// loop does not throw.
		if (getAtoms() != null && getAtomCount() > 0 && !(getAtom(0) instanceof ORAtom)) {
			for (BasicAtom atom : getAtoms()) {
				ORAtom orAtom = new ORAtom(atom);
				getAtoms().set(atom.getID() - 1, orAtom);
				setSettingsForAtom(orAtom);
			}
		}
		
		if (getBonds() != null && getBondCount() > 0 && !(getBond(0) instanceof ORBond)) {
			int i = 0;
			for (BasicBond bond : getBonds()) {
				if (bond != null) {
					// Bond ends are looked up by atom ID, so the atoms above must already have
					// been replaced with ORAtoms.
					getBonds().set(i, new ORBond((ORAtom)getAtoms().get(bond.getAtom0().getID() - 1), (ORAtom)getAtoms().get(bond.getAtom1().getID() - 1), bond.getType()));
					i++;
				}
			}				
		}
		
		moleculeListener = new ArrayList<MoleculeListener>();
	}
	

	@Override
	public BasicMolecule getMolecule() {
		for (BasicAtom atom : molecule.getAtoms()) {
			if (atom instanceof ExtendedAtom) {
				atom = ((ExtendedAtom) atom).getAtom();
			}
		}
		
		for (BasicBond bond : molecule.getBonds()) {
			if (bond instanceof ExtendedBond) {
				bond = ((ExtendedBond) bond).getBond();
			}
		}
		return molecule;
	}
	
	
	@Override
	public float getCharge() {
		return molecule.getCharge();
	}

	/**
	 * @param chrg
	 *            float
	 */
	@Override
	public void setCharge(float chrg) {
		molecule.setCharge(chrg);
	}

	/**
	 * @param name
	 *            String
	 */
	@Override
	public void setName(String name) {
		 molecule.setName(name);
	}

	/**
	 * @return String
	 */
	@Override
	public String getName() {
		return molecule.getName();
	}

	@Override
	public final ArrayList<BasicAtom> getAtoms() {
		return molecule.getAtoms();
	}

	/**
	 * @param atoms
	 *            ArrayList
	 */
	@Override
	public void setAtoms(ArrayList<BasicAtom> atoms) {
		molecule.setAtoms(atoms);
	}

	/**
	 * @return Anzahl an Atomen
	 */
	@Override
	public int getAtomCount() {
		return molecule.getAtomCount();
	}

	/**
	 * @param iAtom
	 *            int
	 * @return BasicAtom
	 */
	@Override
	public BasicAtom getAtom(int iAtom) {
		return molecule.getAtom(iAtom);
	}

	/**
	 * @param iAtom
	 *            int
	 * @return ORAtom
	 */
	public ORAtom getORAtom(int iAtom) {
		// Unwraps ExtendedAtom layers until an ORAtom is found. If the chain holds no ORAtom, a
		// fresh wrapper is returned that is not stored in the atom list, so each such call yields
		// a different object.
		BasicAtom atom = getAtom(iAtom);
		while (!(atom instanceof ORAtom) && atom instanceof ExtendedAtom) {
			atom = ((ExtendedAtom) atom).getAtom();
		}
		
		if (!(atom instanceof ORAtom)) {
			return new ORAtom(atom);
		}
		
		return ((ORAtom) atom);	
	}

	public ArrayList<ORAtom> getORAtoms() {
		ArrayList<ORAtom> atoms = new ArrayList<ORAtom>();
		
		for (int i = 0; i < getAtomCount(); i++) {
			BasicAtom atom = molecule.getAtom(i);
			
			while (!(atom instanceof ORAtom) && atom instanceof ExtendedAtom) {
				atom = ((ExtendedAtom) atom).getAtom();
			}
			// Throws ClassCastException unless every atom is, or wraps, an ORAtom.
			atoms.add(((ORAtom) atom));			
		}
		return atoms;
	}

	public void resetToTmoleXMolecule() {
		for (int i = 0; i < getAtomCount(); i++) {
			if (getAtom(i) instanceof de.zenrinia.cosmovis.concrete.Atom) {
				// Visualization atoms and bonds are dropped from their static registries before
				// the list entry is replaced by the unwrapped ORAtom or ORBond.
				de.zenrinia.cosmovis.concrete.Atom.s_atoms.remove(getAtom(i));
			}
			
			getAtoms().set(i, getORAtom(i));
		}
		
		for (int i = 0; i < getBondCount(); i++) {
			if (getBond(i) instanceof de.zenrinia.cosmovis.concrete.Bond) {
				de.zenrinia.cosmovis.concrete.Bond.s_bonds.remove(getBond(i));
			}
			getBonds().set(i, getORBond(i));
		}

		for (int i = 0; i < getConstraintCount(); i++) {		
			getConstraints().set(i, getBasicConstraint(i));
		}
		
		Iterator<Integer> iter = getResidues().keySet().iterator();
		
		while (iter.hasNext()) {
			BasicMolecule fm = getResidues().get(iter.next());
			
			for (int i = 0; i < fm.getAtomCount(); i++) {
				
				// Residue atoms are re-pointed to the main list's atoms by ID, so fragments and
				// molecule share the same objects again.
				fm.getAtoms().set(i, getORAtom(fm.getAtom(i).getID() - 1));
			}
		}
	}
	
	/**
	 * @param atom
	 *            BasicAtom
	 * @return int
	 */
	@Override
	public int indexOf(BasicAtom atom) {
		return molecule.indexOf(atom);
	}

	/**
	 * @param atom
	 *            BasicAtom
	 */
	@Override
	public void addAtom(BasicAtom atom) {
		
		BasicAtom basicAtom = atom;
		boolean alreadyORAtom = false;
		
		if (!(atom instanceof ORAtom)) {
			if (atom instanceof ExtendedAtom) {
				ExtendedAtom extendedAtom = (ExtendedAtom) atom;
				
				// Walks the wrapper chain down to the innermost plain atom and notes whether any
				// layer is already an ORAtom.
				while (basicAtom instanceof ExtendedAtom) {
					extendedAtom = (ExtendedAtom) basicAtom;
					
					if (extendedAtom instanceof ORAtom) {
						alreadyORAtom = true;
					}
				
					basicAtom = extendedAtom.getAtom();
				}
				// The ORAtom is slipped in under the last wrapper, so the object stored in the
				// list is still the caller's wrapper.
				if (!alreadyORAtom) {
					basicAtom = new ORAtom(basicAtom);
					extendedAtom.setAtom(basicAtom);
				}	
			} else {
				atom = new ORAtom(atom);
			}
		}
		// The atom has to be in the list before setSettingsForAtom runs, because that call sets
		// the ID from indexOf.
		molecule.addAtom(atom);
		setSettingsForAtom(atom);
	}

	/**
	 * Entfernt Atom aus Molekül und entfernt evtl vorhandene Bindungen zu
	 * diesem Atom.
	 * 
	 * @param atom
	 *            BasicAtom
	 * @see removeAtom(BasicAtom atom, boolean resetMolecule)
	 */
	public void removeAtom(BasicAtom atom) {
		removeAtom(atom, true);
	}

	/**
	 * Entfernt Atom aus Molekül und entfernt evtl vorhandene Bindungen zu
	 * diesem Atom. Mit der Bedingung 'resetMolecule' kann man das
	 * resetMolecule(false) unterdrücken. Dies muss allerdings in der
	 * aufrufenden Methode dann selbst erledigt werden.
	 * 
	 * @param atom
	 *            BasicAtom
	 * @param resetMolecule
	 *            boolean
	 */
	@Override
	public void removeAtom(BasicAtom atom, boolean resetMolecule) {

		if (atom == null) {
			return;
		}
		
		molecule.removeAtom(atom, resetMolecule);
		
		// Runs after removal so the element's radius entry is dropped once its last atom is gone.
		checkElement(atom.getElement());
		if (resetMolecule) {
			// false is passed because the inner molecule was already reset through
			// molecule.removeAtom when resetMolecule is true.
			resetMolecule(false);
		}
	}

	/**
	 * @param doInternalMolecule
	 *            boolean - true ruft auch molecule.resetMolecule() auf
	 */
	@Override
	public void resetMolecule(boolean doInternalMolecule) {
		
		if (doInternalMolecule) {
			molecule.resetMolecule(doInternalMolecule);
		}

		// Dinge rücksetzen
		clearIntCoordList();
		if (!"C1".equalsIgnoreCase(getPointGroup().getSfSymbol())) {
			setPointGroup("C1");
		}
	}

	@Override
	public final ArrayList<BasicBond> getBonds() {
		return molecule.getBonds();
	}

	/**
	 * Entfernt alle Atome und deren Bindungen aus dem Molekul.
	 */
	public void clearAtoms() {
		molecule.getAtoms().clear();
		molecule.getBonds().clear();
		molecule.getConstraints().clear();
		// Assigned directly, so unlike setPointGroup no event is fired. The element radius map is
		// left as is.
		pointGroup = ORSym.getPointGroup("C1");
		clearIntCoordList();
	}

	/**
	 * Setzt alle Atome selektiert bzw. deselektiert, je nach Bedingung.
	 * 
	 * @param selected
	 *            boolean
	 */
	public void setAllSelected(boolean selected) {
		for (int i = 0; i < getAtomCount(); i++) {
			getAtoms().get(i).setSelected(selected);
		}

		selectionChanged(this);
	}

	/**
	 * Prüft, ob es im Molekül irgendein Atom gibt, das selektiert ist und
	 * liefert dann true zurück.
	 * 
	 * @return boolean
	 */
	public boolean hasSelectedAtoms() {
		boolean selected = false;

		for (int i = 0; i < getAtomCount(); i++) {
			if (getAtoms().get(i).isSelected()) {
				selected = true;
			}
		}

		return selected;
	}

	/**
	 * Selektiert alle kartesisch fixierten Atome.
	 */
	public void setAllFixedCartesianSelected() {
		for (int i = 0; i < getAtomCount(); i++) {
			if (getORAtoms().get(i).isFixCartesian()) {
				getORAtoms().get(i).setSelected(true);
			}
		}

		selectionChanged(this);
	}

	/**
	 * Perceives the bonds for the molecule.
	 */
	public void setBonds() {
		new ORBondEvaluator(this).setBonds();
	}
	
	/**
	 * Returns an ArrayList of all bonds to connected to atom.
	 * 
	 * @param atom Atom, of which bonds are requested.
	 * @return ArrayList<Bond>
	 */
	public ArrayList getBondList(ORAtom atom){
		ArrayList list = new ArrayList();
		for (int i = 0; i < getBonds().size(); i++) {
			ORBond bond = getORBond(i);
			if (bond.contains(atom)) {
				list.add(bond);
			}
		}
		return list;
	}

	/**
	 * Removes all bonds from a specific atom
	 * 
	 * @param atom
	 *            Atom which has the bonds that should be removed
	 */
	public void removeBonds(ORAtom atom) {
		// Iterates backwards so removing an entry does not shift bonds that are still to be
		// visited.
		for (int i = getBonds().size() - 1; i >= 0; i--) {
			ORBond bond = (ORBond) getBonds().get(i);

			if (bond.contains(atom)) {
				getBonds().remove(i);
			}
		}
	}

	/**
	 * Removes all bonds from the molecule
	 */
	public void removeBonds() {
		getBonds().clear();
	}

	/**
	 * Set a bond between atoms
	 * 
	 * @param atom1
	 * @param atom2
	 * @param status
	 */
	public void setBond(int atom1, int atom2, int status) {
		setBond(atom1, atom2, status, true);
	}

	/**
	 * Setzt eine Bindung zwischen zwei Atomen
	 * 
	 * @param atom1 int
	 * @param atom2 int
	 * @param status int
	 */
	public void setBond(int atom1, int atom2, int status, boolean overwrite) {
		if (getBond(atom1, atom2) != null) {
			BasicBond bond = getBond(atom1, atom2);

			// Without overwrite, the status is replaced only when its magnitude is 1. The bond
			// type is recomputed from distance in every case.
			if (overwrite) {
				bond.setStatus(status);
			} else if (Math.abs(bond.getStatus()) == 1) {
				bond.setStatus(status);
			}

			int bondType = MoleculeUtils.getBondTypeFromDistance(bond.getAtom0(), bond.getAtom1());
			bond.setType(bondType);
		} else {
			ORBond bond = new ORBond();

			// New bonds always store the lower atom index as atom 0.
			int a1 = atom1 < atom2 ? atom1 : atom2;
			int a2 = atom1 < atom2 ? atom2 : atom1;

			bond.setAtom0(getORAtom(a1));
			bond.setAtom1(getORAtom(a2));

			bond.setStatus(status);
			
			int bondType = MoleculeUtils.getBondTypeFromDistance(bond.getAtom0(), bond.getAtom1());
			bond.setType(bondType);
			 getBonds().add(bond);
		}
	}

	/**
	 * Gibt das Bindungsobjekt der beiden Atome atom1 und atom2 zurück; wenn es
	 * denn in der Bindungsliste existiert.
	 * 
	 * @param atom1 int
	 * @param atom2 int
	 * @return Bond
	 */
	public BasicBond getBond(int atom1, int atom2) {
		for (int i = 0; i < getBonds().size(); i++) {
			ORBond bond = getORBond(i);

			if ((bond.contains(getORAtom(atom1))) && (bond.contains(getORAtom(atom2)))) {
				return getBonds().get(i);
			}
		}

		return null;
	}

	/**
	 * Gibt die i-te Bindung des Moleküls zurück.
	 * 
	 * @param iBond int
	 * @return BasicBond
	 */
	@Override
	public final BasicBond getBond(int iBond) {
		return molecule.getBond(iBond);
	}

	/**
	 * Liefert die Anzahl an Bindungen in diesem Molekül zurück.
	 * 
	 * @return int
	 */
	@Override
	public final int getBondCount() {
		return molecule.getBondCount();
	}

	/**
	 * @param bond BasicBond
	 * @return int
	 */
	@Override
	public int indexOf(BasicBond bond) {
		return molecule.indexOf(bond);
	}

	/**
	 * @param bond BasicBond
	 */
	@Override
	public void addBond(BasicBond bond) {
		BasicBond basicBond = bond;
		boolean alreadyORBond = false;
		
		if (!(bond instanceof ORBond)) {
			if (bond instanceof ExtendedBond) {
				ExtendedBond extendedBond = (ExtendedBond) bond;
				
				while (basicBond instanceof ExtendedBond) {
					extendedBond = (ExtendedBond) basicBond;
					
					if (extendedBond instanceof ORBond) {
						alreadyORBond = true;
					}
				
					basicBond = extendedBond.getBond();
				}
				// Same wrapping rule as addAtom: the ORBond goes under the last wrapper and the
				// caller's object is the one stored.
				if (!alreadyORBond) {
					basicBond = new ORBond(basicBond, false);
					extendedBond.setBond(basicBond);
				}	
			} else {
				bond = new ORBond(bond);
			}
		}
		
		molecule.addBond(bond);
	}

	/**
	 * @param bond BasicBond
	 */
	@Override
	public void removeBond(BasicBond bond) {

		if (bond == null) {
			return;
		}

		molecule.removeBond(bond);
	}

	@Override
	public void setBonds(ArrayList<BasicBond> bonds) {
		molecule.setBonds(bonds);
	}

	/**
	 * @param iConstraint int
	 * @return BasicConstraint
	 */
	public BasicConstraint getBasicConstraint(int iConstraint) {
		BasicConstraint constraint = molecule.getConstraint(iConstraint);
		
		while (!(constraint instanceof BasicConstraint)) {
			constraint = ((Constraint) constraint).getConstraint();
		}
		
		return constraint;
	}
	/**
	 * @param iBond int
	 * @return ORBond
	 */
	public ORBond getORBond(int iBond) {
		BasicBond bond = molecule.getBond(iBond);

		while (!(bond instanceof ORBond) && bond instanceof ExtendedBond) {
			bond = ((ExtendedBond) bond).getBond();
		}
		
		if (!(bond instanceof ORBond)) {
			return new ORBond(bond);
		}
		
		// Bond ends that are not ORAtoms are swapped in place for the molecule's ORAtom with the
		// same ID. Calling this method therefore changes the stored bond.
		if (!(bond.getAtom0() instanceof ORAtom)) {
			bond.setAtom0(getORAtom(bond.getAtom0().getID() -1));
		}
		
		if (!(bond.getAtom1() instanceof ORAtom)) {
			bond.setAtom1(getORAtom(bond.getAtom1().getID() -1));
		}
		
		return ((ORBond) bond);	
	}
	
	
	/**
	 * @param c
	 *            BasicConstraint
	 */
	@Override
	public void addConstraint(BasicConstraint c) {
		addConstraint(c, true);
	}

	/**
	 * @param c
	 *            BasicConstraint
	 */
	public void addConstraint(BasicConstraint c, boolean doCheck) {
		molecule.addConstraint(c);
		// The molecule listens to the constraint, so later edits to it arrive in chemistryChanged
		// as event 12.
		c.addChemistryChangeListener(this);
		
		// Pass false to add several constraints and rebuild the internal coordinates once at the
		// end.
		if (doCheck) {
			checkConstraints();
		}
	}

	/**
	 * @param c
	 *            BasicConstraint
	 */
	@Override
	public void removeConstraint(BasicConstraint c) {
		molecule.removeConstraint(c);
		checkConstraints();
	}

	/**
	 * @param iConstraint
	 *            int
	 * @return BasicConstraint
	 */
	@Override
	public BasicConstraint getConstraint(int iConstraint) {
		return molecule.getConstraint(iConstraint);
	}

	/**
	 * @return int
	 */
	@Override
	public int getConstraintCount() {
		return molecule.getConstraintCount();
	}

	/**
	 * @return ArrayList<BasicConstraint>
	 */
	@Override
	public ArrayList<BasicConstraint> getConstraints() {
		return molecule.getConstraints();
	}

	/**
	 * @return the scan
	 */
	@Override
	public boolean hasScan() {
		return molecule.hasScan();
	}

	/**
	 * @param constraints
	 *            ArrayList
	 */
	@Override
	public void setConstraints(ArrayList<BasicConstraint> constraints) {
		molecule.setConstraints(constraints);
	}

	/**
	 * Rebuilds the internal coordinate list from scratch out of the current constraints. Every
	 * entry gets status 102, and each atom index is the constraint atom's ID - 1.
	 */
	private void checkConstraints() {
		clearIntCoordList();
		
		for (int i = 0; i < molecule.getConstraintCount(); i++) {

		if (molecule.getConstraint(i) instanceof DistanceConstraint) {
				DistanceConstraint c = (DistanceConstraint) molecule.getConstraint(i);
				InternalCoord intCoord = new InternalCoord();
				PrimitiveInternalCoord primIntCoord = new PrimitiveInternalCoord();
				// The vector pair is added twice with the same two positions.
				primIntCoord.setType("stre");
				primIntCoord.setMixtureCoeff(Double.parseDouble("1.0"));
				StringBuffer comment = new StringBuffer("stre");

				primIntCoord.addAtom(getORAtom(c.getBond().getAtom0().getID() -1));
				comment.append("  " + c.getBond().getAtom0().getElement().getSymbol() + c.getBond().getAtom0().getID());

				primIntCoord.addAtom(getORAtom(c.getBond().getAtom1().getID() -1));
				comment.append("  " + c.getBond().getAtom1().getElement().getSymbol() + c.getBond().getAtom1().getID());

				primIntCoord.setComment(comment.toString());

				ORVector3D[] vec1 = new ORVector3D[2];
				vec1[0] = getORAtom(c.getBond().getAtom0().getID() - 1).getPositionVector();
				vec1[1] = getORAtom(c.getBond().getAtom1().getID() - 1).getPositionVector();
				primIntCoord.addVectors(vec1);

				ORVector3D[] vec2 = new ORVector3D[2];
				vec2[0] = getORAtom(c.getBond().getAtom0().getID() - 1).getPositionVector();
				vec2[1] = getORAtom(c.getBond().getAtom1().getID() - 1).getPositionVector();
				primIntCoord.addVectors(vec2);

				intCoord.addPrimitive(primIntCoord);
				// 102 = frozen coordinate
				intCoord.setStatus(102);

				// Distance divided by the Bohr radius in Angstrom
				intCoord.setValue(Float
						.parseFloat(JHelper.getDoubleFormated(
								ORVector3D.distance(vec1[0], vec1[1]).length() / CbPhysicalConstants.BOHR,
										4)));
				
				getIntCoordList().add(intCoord);
			} else if (molecule.getConstraint(i) instanceof BondAngleConstraint) {
				BondAngleConstraint c = (BondAngleConstraint) molecule.getConstraint(i);
				InternalCoord intCoord = new InternalCoord();
				PrimitiveInternalCoord primIntCoord = new PrimitiveInternalCoord();
				primIntCoord.setType("bend");
				primIntCoord.setMixtureCoeff(Double.parseDouble("1.0"));
				StringBuffer comment = new StringBuffer("bend");

				primIntCoord.addAtom(getORAtom(c.getAtoms()[0].getID() - 1));
				// The order is atom 0, atom 2, then the apex atom 1 last. The comment text follows
				// the same order.
				primIntCoord.addAtom(getORAtom(c.getAtoms()[2].getID() - 1));
				primIntCoord.addAtom(getORAtom(c.getAtoms()[1].getID() - 1));

				comment.append("  " + c.getAtoms()[0].getElement().getSymbol() + c.getAtoms()[0].getID());
				comment.append("  " + c.getAtoms()[2].getElement().getSymbol() + c.getAtoms()[2].getID());
				comment.append("  " + c.getAtoms()[1].getElement().getSymbol() + c.getAtoms()[1].getID());
				primIntCoord.setComment(comment.toString());

				// Both vectors start at the apex atom 1 and point toward atom 0 and atom 2. The
				// stored value is the angle between them.
				ORVector3D[] vec1 = new ORVector3D[2];
				vec1[0] = getORAtom(c.getAtoms()[1].getID() - 1).getPositionVector();
				vec1[1] = getORAtom(c.getAtoms()[0].getID() - 1).getPositionVector();
				primIntCoord.addVectors(vec1);

				ORVector3D[] vec2 = new ORVector3D[2];
				vec2[0] = getORAtom(c.getAtoms()[1].getID() - 1).getPositionVector();
				vec2[1] = getORAtom(c.getAtoms()[2].getID() - 1).getPositionVector();
				primIntCoord.addVectors(vec2);

				intCoord.addPrimitive(primIntCoord);
				intCoord.setStatus(102);
				intCoord.setValue((float) ORVector3D.angle(ORVector3D.distance(
						vec1[0], vec1[1]), ORVector3D.distance(vec2[0], vec2[1])));

				getIntCoordList().add(intCoord);
			} else if (molecule.getConstraint(i) instanceof TorsionConstraint) {
				TorsionConstraint c = (TorsionConstraint) molecule.getConstraint(i);

				InternalCoord intCoord = new InternalCoord();
				PrimitiveInternalCoord primIntCoord = new PrimitiveInternalCoord();

				primIntCoord.setType("tors");
				primIntCoord.setMixtureCoeff(Double.parseDouble("1.0"));

				StringBuffer comment = new StringBuffer("tors");

				primIntCoord.addAtom(getORAtom(c.getAtoms()[0].getID() - 1));
				comment.append("  " + c.getAtoms()[0].getElement().getSymbol() + c.getAtoms()[0].getID());
				primIntCoord.addAtom(getORAtom(c.getAtoms()[1].getID() - 1));
				comment.append("  " + c.getAtoms()[1].getElement().getSymbol() + c.getAtoms()[1].getID());
				primIntCoord.addAtom(getORAtom(c.getAtoms()[2].getID() - 1));
				comment.append("  " + c.getAtoms()[2].getElement().getSymbol() + c.getAtoms()[2].getID());
				primIntCoord.addAtom(getORAtom(c.getAtoms()[3].getID() - 1));
				comment.append("  " + c.getAtoms()[3].getElement().getSymbol() + c.getAtoms()[3].getID());

				primIntCoord.setComment(comment.toString());

				ORVector3D[] vec1 = new ORVector3D[2];
				ORVector3D a = getORAtom(c.getAtoms()[0].getID() - 1).getPositionVector();
				vec1[0] = a;
				ORVector3D ac = a.distance(getORAtom(c.getAtoms()[2].getID() - 1).getPositionVector());
				ORVector3D bc = getORAtom(c.getAtoms()[1].getID() - 1).getPositionVector().distance(getORAtom(c.getAtoms()[0].getID() - 1).getPositionVector());

				// The second point lies 2 units from atom 0 along the normalized cross product of
				// the two difference vectors.
				ORVector3D vecres = ac.outerProduct(bc);
				vecres.normalize();
				vecres.mult(2.0);
				vec1[1] = a.add_new(vecres);

				primIntCoord.addVectors(vec1);

				intCoord.addPrimitive(primIntCoord);
				intCoord.setStatus(102);
				intCoord.setValue((float) ORVector3D.torsion(
						getORAtom(c.getAtoms()[0].getID() - 1).getPositionVector(),
						getORAtom(c.getAtoms()[1].getID() - 1).getPositionVector(),
						getORAtom(c.getAtoms()[2].getID() - 1).getPositionVector(),
						getORAtom(c.getAtoms()[3].getID() - 1).getPositionVector()));

				getIntCoordList().add(intCoord);
			}
		}

		// Clearing comes before marking, so atoms whose constraint was removed lose the fixed
		// flag.
		resetFixedAtoms();
		setAtomsAsFixed();
		// Event type 15 is fired after every rebuild, including when no constraints remain.
		fireMoleculeChangedEvent(MoleculeEvent.INTERNALCOORDS_CHANGED);
	}

	/**
	 * Setzt die Element-Radien Settings für dieses Atom.
	 * 
	 * @param atom BasicAtom
	 */
	public final void setSettingsForAtom(BasicAtom atom) {
		// Aktualisiert die ID des Atoms entsprechend der Nummer in der
		// Mol-Liste.
		atom.setID(indexOf(atom) + 1);

		// Aktualisiert die Elemente-Radien.
		boolean alreadyThere = false;
		// A radius is recorded only for the first atom of an element. A radius set via
		// setCOSMORadi therefore survives adding more atoms of that element.
		if (elements.keySet().contains(atom.getElement())) {
			alreadyThere = true;
		}

		if (!alreadyThere) {
			elements.put(atom.getElement(), atom.getElement().getCosmoRadius());
		}

		// Dinge rücksetzen
		clearIntCoordList();
		// The point group is reset only when it differs from C1, because setPointGroup always
		// fires event 7.
		if (!"C1".equals(getPointGroup().getSfSymbol())) {
			setPointGroup("C1");
		}
	}

	/**
	 * Berechnet die Anzahl an Elektronen in diesem Molekül und liefert
	 * die Summe als int-Wert zurück.
	 * 
	 * @return int
	 */
	public int getNumberOfElectrons() {

		// Sums element numbers only. The charge from getCharge is not taken into account.
		int nrEl = 0;

		for (int i = 0; i < getAtoms().size(); i++) {
			nrEl += getAtoms().get(i).getElement().getNumber();
		}

		return nrEl;
	}

	/**
	 * Calculate the mass center of the molecule. It can also return the mass
	 * center for all selected atoms, if the parameter check is true.
	 * 
	 * @param check
	 *            Prüfe selektierte Atome.
	 * @return double[] - ein Vektor, der dem Massenschwerpunkt
	 *         entspricht.
	 */
	public double[] getCenterOfMass(boolean check) {
		double mass = 0.0;

		double[] cmVect = new double[3];
		for (int i = 0; i < 3; i++) {
			cmVect[i] = 0.0;
		}

		// If check is true but no atom is selected, the mass center of all atoms is returned.
		if (check) {
			check = false;

			for (int i = 0; i < getAtoms().size(); i++) {
				ORAtom atom = (ORAtom) getAtoms().get(i);
				if (atom.isSelected()) {
					check = true;
					break;
				}
			}
		}

		for (int i = 0; i < getAtoms().size(); i++) {
			ORAtom atom = (ORAtom) getAtoms().get(i);
			
			if (!check || (atom.isSelected())) {
				mass += atom.getElement().getMass();
				for (int j = 0; j < 3; j++) {
					cmVect[j] += atom.getCoord()[j] * atom.getElement().getMass();
				}
			}
		}

		// Worked number: masses 1 at x = 0 and 3 at x = 4 give (0·1 + 4·3) / 4 = 3.0. With no
		// atoms counted, mass is 0 and each component becomes NaN (0.0 / 0.0).
		for (int i = 0; i < 3; i++) {
			cmVect[i] /= mass;
		}

		return cmVect;
	}

	/**
	 * Sets the point group of the molecule.
	 * 
	 * @param sfSymbol
	 *            Name of the point group
	 */
	public void setPointGroup(String sfSymbol) {
		pointGroup = ORSym.getPointGroup(sfSymbol);
		fireMoleculeChangedEvent(MoleculeEvent.SYMMETRIE_CHANGED);
	}

	/**
	 * Gets the point group of the molecule.
	 * 
	 * @return Point group of the molecule
	 */
	public ORPointGroup getPointGroup() {
		return pointGroup;
	}

	/**
	 * Liefert die Liste der internen Koordinaten.
	 * 
	 * @return ArrayList
	 */
	public ArrayList<InternalCoord> getIntCoordList() {
		return intCoordList;
	}

	/**
	 * Setzt die interne Koordinatenliste neu.
	 * 
	 * @param list ArrayList
	 */
	public void setIntCoordList(ArrayList list) {
		this.intCoordList = list;
	}

	/**
	 * Löscht alle internen Koordinaten aus der Liste.
	 */
	public void clearIntCoordList() {
		if (intCoordList != null) {
			intCoordList.clear();
		}
	}

	/**
	 * Hebt die Fixierung der internen Koordinaten aller Atome auf.
	 */
	public void resetFixedAtoms() {
		for (int i = 0; i < getAtoms().size(); i++) {
			getORAtom(i).setFixInternalCoord(false);
		}
	}

	/**
	 * Markiert alle Atome fixierter interner Koordinaten als fixiert.
	 */
	public void setAtomsAsFixed() {
		for (int i = 0; i < getIntCoordList().size(); i++) {
			// Status 102 marks a frozen coordinate. Every atom in its list must be an ORAtom.
			if (getIntCoordList().get(i).getStatus() == 102) {
				for (int u = 0; u < getIntCoordList().get(i).getAtomList().size(); u++) {
					((ORAtom) getIntCoordList().get(i).getAtomList().get(u)).setFixInternalCoord(true);
				}
			}
		}
	}

	/**
	 * Prüft, ob das Molekül überhaupt eine interne Koordinate hat, die fixiert
	 * ist.
	 * 
	 * @return boolean
	 */
	public boolean hasFixedIntCoord() {
		if (getIntCoordList() != null) {
			for (int u = 0; u < getIntCoordList().size(); u++) {
				if (getIntCoordList().get(u).getStatus() == 102) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Ordnet alle Atome des Moleküls nach ihrem Element in Listen ein.
	 * 
	 * @return HashMap - Hashmap der Elemente des Moleküls, wobei der Schlüssel
	 *         das Elementsymbol ist und der Value die Liste der Atome von
	 *         diesem Element.
	 */
	public HashMap getElementList() {
		HashMap elementList = new HashMap();
		
		int newElement;
		int oldElement = -1;
		ORAtom atom;
		String oldSymbol = "";
		ArrayList atomList = new ArrayList();

		if (getAtoms().isEmpty()) {
			return elementList;
		}

		for (int i = 0; i < getAtomCount(); i++) {
			atom = getORAtom(i);
			newElement = atom.getElement().getNumber();
			oldSymbol = atom.getElement().getSymbol();
			
			// The current list is reused while consecutive atoms share an element number. On a
			// change it is looked up again by symbol, so non-adjacent atoms still share a list.
			// Example: C, C, H, C gives "C" → [atoms 0, 1, 3] and "H" → [atom 2].
			if (newElement != oldElement) {
				if (elementList.containsKey(atom.getElement().getSymbol())) {
					atomList = (ArrayList) elementList.get(atom.getElement().getSymbol());
				} else {
					atomList = new ArrayList();
					elementList.put(oldSymbol, atomList);
				}
				
				oldElement = newElement;
			}
			atomList.add(atom);
		}
		return elementList;
	}

	public HashMap getElements() {
		return elements;
	}

	/**
	 * Returniert das erste Element in dem HashMap, das dem übergebenen Symbol
	 * entspricht. Falls es nicht im Molekül vorkommt, so wird das zuletzt
	 * durchlaufene Element bzw. bei leerer Liste ein neues Element
	 * zurückgegeben.
	 * 
	 * @param symbol
	 *            String
	 * @return Element - siehe Beschreibung oben.
	 */
	public Element getElement(String symbol) {
		// Returns the matching key. Otherwise it returns the last key iterated, in HashMap order,
		// or a new Element when the map is empty.
		Element retValue = new Element();
		Iterator<Element> iter = elements.keySet().iterator();

		while (iter.hasNext()) {
			retValue = iter.next();
			if (retValue.getSymbol().equals(symbol)) {
				break;
			}
		}

		return retValue;
	}

	public boolean checkElement(Element element) {
		if (element == null) {
			return false;
		}

		String sElement = element.getSymbol();
		boolean inside = false;

		// Prüfe, ob das Element noch vorkommt.
		for (int u = 0; u < getAtoms().size(); u++) {
			// Symbols are compared case-insensitively. The method returns true only when an entry
			// was actually removed.
			if (sElement.equalsIgnoreCase(getAtoms().get(u).getElement().getSymbol())) {
				inside = true;
				break;
			}
		}

		// Remove the element if it is not available anymore.
		boolean removed = false;
		
		if (!inside) {
			if (elements.remove(element) != null) {
				removed = true;
			}
		}

		return removed;
	}

	/**
	 * Compares two molecules regarding their number of atoms and
	 * their elements and their corresponding atoms.
	 * 
	 * @param molecule
	 * 
	 * @return boolean - returns true if the two molecules have the same
	 *         order of elements and the same number of atoms; false otherwise
	 */
	public boolean checkSecondMolecule(ORMolecule molecule) {
		boolean diff = true;

		// Returns true only when both molecules have the same atom count and equal elements at
		// every index.
		if (molecule.getAtomCount() == getAtomCount()) {
			// Nun prüfe, ob die zwei Moleküle die gleichen Atome in der
			// gleichen
			// Reihenfolge haben.
			for (int i = 0; i < molecule.getAtomCount(); i++) {
				if (!molecule.getAtom(i).getElement().equals(getAtom(i).getElement())) {
					diff = false;
				}
			}

		} else {
			diff = false;
		}

		return diff;
	}

	/**
	 * Kopiert dieses Molekül
	 * 
	 * @param molecule ORMolecule
	 */
	public void copy(ORMolecule molecule) {
		// Atoms and bonds are replaced, but constraints are kept. Source atoms must be ORAtom
		// instances.
		getAtoms().clear();
		getBonds().clear();

		// Nun einfach alle Atome mit dieser Associativen Liste im Molekül
		// speichern und allozieren.

		ArrayList<BasicAtom> atomList = molecule.getAtoms();
		for (int i = 0; i < atomList.size(); i++) {
			BasicAtom atom = atomList.get(i);
			getAtoms().add(new ORAtom((ORAtom) atom));
		}
		ArrayList molbonds = molecule.getBonds();

		// Hole nun alle Bindungen von diesem Molekül und füge die Bindungen
		// ein.
		for (int i = 0; i < molbonds.size(); i++) {
			ORBond bond = (ORBond) molbonds.get(i);

			// Hole die Indices der Atome
			int a1 = atomList.indexOf(bond.getAtom0());
			int a2 = atomList.indexOf(bond.getAtom1());
			// Bond ends are passed as positions in the source list. These match here because atoms
			// were copied in order. Bond types are recomputed from distance, not copied.
			setBond(a1, a2, bond.getStatus());
		}

		// Fires event 7 through setPointGroup.
		setPointGroup(molecule.getPointGroup().getSfSymbol());
	}

	/**
	 * Klont dieses Objekt
	 * 
	 * @return ORMolecule
	 */
	@Override
	public ORMolecule clone() {
		try {
			// super.clone() is shallow. Every field that must not be shared is replaced below.
			ORMolecule clonedMolecule = (ORMolecule) super.clone();

			if (clonedMolecule.molecule instanceof Molecule) {
				clonedMolecule.molecule = ((Molecule) molecule).clone();
			}
			
			// Clone BasicAtoms
			if (getAtoms() != null && getAtomCount() > 0 && getAtom(0) instanceof ORAtom) {
				for (BasicAtom atom : getAtoms()) {
					clonedMolecule.molecule.getAtoms().add(((ORAtom) atom).clone());
				}
			} else if (getAtoms() != null && getAtomCount() > 0 && (getAtom(0) instanceof EditableAtom || getAtom(0) instanceof Atom)) {
				for (int i = 0; i < getAtoms().size(); i++) {
					ORAtom atom = getORAtom(i);
					clonedMolecule.molecule.getAtoms().add(atom.clone());
				}
			}
			
			if (getBonds() != null && getBondCount() > 0 && (getBond(0) instanceof ORBond)) {
				int i = 0;
				for (BasicBond bond : getBonds()) {
					// Each cloned bond is rebuilt to point at the clone's own atoms, found by ID -
					// 1. So the source atom IDs must match their list positions, and the clone
					// never shares atom objects with this molecule.
					clonedMolecule.molecule.getBonds().add(new ORBond(clonedMolecule.molecule.getAtoms().get(bond.getAtom0().getID() - 1), clonedMolecule.molecule.getAtoms().get(bond.getAtom1().getID() - 1), bond.getType()));
					i++;
				}				
			} else if (getBonds() != null && getBondCount() > 0 && (getBond(0) instanceof EditableBond)) {

				for (int i = 0; i < getBonds().size(); i++) {
					de.zenrinia.cosmovis.concrete.Bond bond = (de.zenrinia.cosmovis.concrete.Bond) getBonds().get(i);
					clonedMolecule.molecule.getBonds().add(new ORBond(clonedMolecule.molecule.getAtoms().get(bond.getAtom0().getID() - 1), clonedMolecule.molecule.getAtoms().get(bond.getAtom1().getID() - 1), bond.getType()));
				}
			}

			Iterator<Integer> iter = getResidues().keySet().iterator();

			while (iter.hasNext()) {
				Integer iInt = iter.next();
				FragmentMolecule fm = (FragmentMolecule) getResidues().get(iInt);
				FragmentMolecule newFragmentMolecule = (FragmentMolecule) clonedMolecule.getResidues().get(iInt);

				for (int i = 0; i < fm.getAtomCount(); i++) {
					// The bounds check skips residue atoms whose ID lies past the end of the
					// cloned atom list, so such a fragment stays shorter than its source.
					if (clonedMolecule.molecule.getAtomCount() > fm.getAtom(i).getID() - 1) {
						newFragmentMolecule.getAtoms().add(i,clonedMolecule.molecule.getAtom(fm.getAtom(i).getID() - 1));
					}
				}
			}

			clonedMolecule.pointGroup = pointGroup.clone();
			clonedMolecule.elements = (HashMap) elements.clone();
			// The listener list is copied, not emptied, so a clone notifies the same listeners as
			// the original.
			clonedMolecule.moleculeListener = (ArrayList) moleculeListener.clone();

			if (intCoordList != null) {
				// TODO Coords don't get cloned yet
				clonedMolecule.intCoordList = (ArrayList) intCoordList.clone();
			}
			
			if (getPeriodicity() != null) {
				clonedMolecule.setPeriodicity(getPeriodicity().clone());
			}
			
			return clonedMolecule;
		} catch (CloneNotSupportedException ce) {
			CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
			throw new InternalError();
		}
	}

	/**
	 * Gibt die internen Koordinaten auf System.err aus.
	 */
	public void printInternalCoords() {
		System.err.println("size: " + (intCoordList != null ? intCoordList.size() : 0));
		if (intCoordList != null && intCoordList.size() > 0) {
			for (int i = 0; i < intCoordList.size(); i++) {
				System.err.println(i + ".");
				intCoordList.get(i).print();
			}
		}
	}

	/**
	 * Setzt die Element-Radi entsprechend des Elements.
	 * 
	 * @param element Element
	 * @param radi double
	 */
	public void setCOSMORadi(Element element, double radi) {
		if (elements == null) {
			elements = new HashMap<Element, Double>();
		}

		elements.put(element, radi);
	}

	/**
	 * Gibt den Radi entsprechend des Elements zurück.
	 * 
	 * @param element Element
	 * @return double - Radi
	 */
	public double getCOSMORadi(Element element) {
		// Returns 0 for elements with no recorded radius.
		if (elements != null && elements.get(element) != null) {
			return elements.get(element);
		}

		return 0;
	}

	/**
	 * @return boolean
	 */
	public boolean isFireEvents() {
		return fireEvents;
	}

	/**
	 * @param fireEvents boolean
	 */
	public void setFireEvents(boolean fireEvents) {
		this.fireEvents = fireEvents;
	}

	/**
	 * @param l MoleculeListener
	 */
	public void addMoleculeChangeListener(MoleculeListener l) {
		// null and duplicate listeners are ignored.
		if (l != null && moleculeListener != null && !moleculeListener.contains(l)) {
			moleculeListener.add(l);
		}
	}

	/**
	 * @param l MoleculeListener
	 */
	public void removeMoleculeChangeListener(MoleculeListener l) {
		if (l != null && moleculeListener != null && moleculeListener.contains(l)) {
			moleculeListener.remove(l);
		}
	}

	public synchronized void fireMoleculeChangedEvent() {
		MoleculeEvent e = new MoleculeEvent(this);
		fireMoleculeChangedEvent(e);
	}

	public synchronized void fireMoleculeChangedEvent(int event) {
		MoleculeEvent e = new MoleculeEvent(this);

		e.setType(event);

		fireMoleculeChangedEvent(e);
	}

	public synchronized void fireMoleculeChangedEvent(Object source, int event) {
		MoleculeEvent e = new MoleculeEvent(source);

		e.setType(event);

		fireMoleculeChangedEvent(e);
	}

	/**
	 * @param e MoleculeEvent
	 */
	public synchronized void fireMoleculeChangedEvent(MoleculeEvent e) {

		// When fireEvents is false, every event is dropped rather than queued. Listeners run on
		// the caller's thread while this object's lock is held.
		if (fireEvents) {
			for (int i = 0; i < moleculeListener.size(); i++) {
				moleculeListener.get(i).moleculeChanged(e);
			}
		}
	}

	/**
	 * These handlers map notifications to event type codes: 1 coordinates or settings, 2
	 * selection, 7 symmetry, 8 finished, 9 units, 10 bonds, 12 chemistry, 17 after run.
	 */
	public void coordsChanged(Object source) {
		fireMoleculeChangedEvent(source, MoleculeEvent.MOLECULECHANGED);
	}

	public void coordsAfterRun(Object source) {
		fireMoleculeChangedEvent(source, MoleculeEvent.GEO_AFTER_RUN);
	}

	public void symChanged(Object source) {
		fireMoleculeChangedEvent(source, MoleculeEvent.SYMMETRIE_CHANGED);
	}

	public void unitsChanged(Object source) {
		fireMoleculeChangedEvent(source, MoleculeEvent.UNITS_CHANGED);
	}

	public void bondsChanged(Object source) {
		fireMoleculeChangedEvent(source, MoleculeEvent.BONDS_CHANGED);
	}

	public void molistSettingsChanged(Object source) {
		fireMoleculeChangedEvent(source, MoleculeEvent.MOLECULECHANGED);
	}

	public void selectionChanged(Object source) {
		fireMoleculeChangedEvent(source, MoleculeEvent.SELECTION_CHANGED);
	}

	public void moleculeFinished(Object source) {
		fireMoleculeChangedEvent(source, MoleculeEvent.MOLECULE_FINISHED);
	}

	public boolean hasMoleculeChanged() {
		return moleculeHasChanged;
	}

	public void setMoleculeChanged(boolean moleculeHasChanged) {
		this.moleculeHasChanged = moleculeHasChanged;
	}

	public void chemistryChanged(ChemistryEvent ce) {
		fireMoleculeChangedEvent(this, MoleculeEvent.CONSTRAINTS_CHANGED);
	}
	
	@Override
	public String toString() {
		if (molecule != null && molecule.getName() != null) {			
			return molecule.getName();
		}
		
		return "";
	}
}
