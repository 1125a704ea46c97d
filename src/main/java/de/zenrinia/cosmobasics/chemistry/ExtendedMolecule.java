package de.zenrinia.cosmobasics.chemistry;

import java.util.TreeMap;

/**
 * An implementation of this should be used, if you work on an {@link Molecule} from plugin. It has the same functionality of an {@link Molecule}, but use it as base
 */
public abstract class ExtendedMolecule extends BasicMolecule {

	protected BasicMolecule molecule;

	/**
	 * Leaves molecule null. Every forwarding method throws NullPointerException until a subclass
	 * assigns it.
	 */
	public ExtendedMolecule() {
		
	}

	public ExtendedMolecule(BasicMolecule molecule) {
		this.molecule = molecule;
	}

	public abstract BasicMolecule getMolecule();


	@Override
	public String getResidueName() {
		return molecule.getResidueName();
	}

	@Override
	public void setResidueName(String residueName) {
		molecule.setResidueName(residueName);
	}

	@Override
	public int getResidueNumber() {
		return molecule.getResidueNumber();
	}

	@Override
	public void setResidueNumber(int residueNumber) {
		molecule.setResidueNumber(residueNumber);
	}

	@Override
	public TreeMap<Integer, BasicMolecule> getResidues() {
		// Creates the map on the wrapped molecule on first use, so callers never receive null from
		// here.
		if (molecule.getResidues() == null) {
			molecule.setResidues(new TreeMap<Integer, BasicMolecule>());
		}
		return molecule.getResidues();
	}

	@Override
	public BasicMolecule getResidueFor(BasicAtom atom) {
		// Looked up by the atom's residue sequence number. The result is null when no residue is
		// stored under that key.
		return getResidues().get(atom.getResidueSequenceNumber());
	}

	@Override
	public void setResidues(TreeMap<Integer, BasicMolecule> fragments) {
		molecule.setResidues(fragments);
	}

	@Override
	public void setPeriodicity(Periodicity periodicity) {
		molecule.setPeriodicity(periodicity);
	}

	@Override
	public Periodicity getPeriodicity() {
		return molecule.getPeriodicity();
	}

	
}
