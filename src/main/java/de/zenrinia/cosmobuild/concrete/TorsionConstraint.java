package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobuild.gui.editor.TorsionHelper;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JOptionPane;

/**
 * The Class TorsionConstraint.
 */
public class TorsionConstraint extends Constraint {
	
	/** The three contiguous bonds defining the torsion. */
	private Bond[] m_bonds;
	
	/**
	 * Instantiates a new torsion constraint.
	 *
	 * @param bond0 the first bond
	 * @param bond1 the middle bond
	 * @param bond2 the last bond
	 */
	public TorsionConstraint(Bond bond0, Bond bond1, Bond bond2) {
		// The range bounds 0 to 360 are in degrees; forceValue rejects any target outside them
		// without moving atoms.
		super(new TorsionHelper(bond0, bond1, bond2), 0.0f, 360.0f);
		m_bonds = new Bond[]{bond0, bond1, bond2};
		// getAtoms expects bond 0 and bond 1 to share an atom, and bond 1 and bond 2 to share one.
		// So the sort must come before any call to getAtoms.
		Molecule.sortBondsContiguously(m_bonds);
		
		// Ids and symbols are stored in chain order: end atom, the two middle atoms, then the
		// other end atom.
		setAtomIds(new int[]{getAtoms()[0].getID(), getAtoms()[1].getID(), getAtoms()[2].getID(), getAtoms()[3].getID()});
		setAtomSymbols(new String[]{getAtoms()[0].getElement().getSymbol(), getAtoms()[1].getElement().getSymbol(), getAtoms()[2].getElement().getSymbol(), getAtoms()[3].getElement().getSymbol()});
		setKind("tors");
		setfValue(getCurrentValue());
		// The scan starts and ends at the current angle with step 0, so enabling it alone does not
		// move anything.
		setScan(getCurrentValue(), getCurrentValue(), 0.0f);
	}
	
	/**
	 * Instantiates a new torsion constraint.
	 *
	 * @param bond0 the first bond
	 * @param bond1 the middle bond
	 * @param bond2 the last bond
	 * @param constraint the basic constraint to take over
	 */
	public TorsionConstraint(Bond bond0, Bond bond1, Bond bond2, BasicConstraint constraint) {
		super(new TorsionHelper(bond0, bond1, bond2), 0.0f, 360.0f, constraint);
		m_bonds = new Bond[]{bond0, bond1, bond2};
		Molecule.sortBondsContiguously(m_bonds);
		// The other fields come from the given constraint, but the value is re-read from the
		// current geometry.
		setfValue(getCurrentValue());
	}
	
	/**
	 * Gets the bond0.
	 *
	 * @return the bond0
	 */
	public Bond getBond0() {
		return m_bonds[0];
	}
	
	/**
	 * Gets the bond1.
	 *
	 * @return the bond1
	 */
	public Bond getBond1() {
		return m_bonds[1];
	}
	
	/**
	 * Gets the bond2.
	 *
	 * @return the bond2
	 */
	public Bond getBond2() {
		return m_bonds[2];
	}
	
	/**
	 * Checks for bond.
	 *
	 * @param bond the bond to look for
	 * @return true, if the bond is part of this constraint
	 */
	public boolean hasBond(Bond bond) {
		boolean fResult = false;
		if (m_bonds[0].equals(bond)) {
			fResult = true;
		} else if (m_bonds[1].equals(bond)) {
			fResult = true;
		} else if (m_bonds[2].equals(bond)) {
			fResult = true;
		}
		return fResult;
	}
	
	/**
	 * Gets the four atoms of the torsion in order.
	 *
	 * @return the atoms
	 */
	public BasicAtom[] getAtoms() {
		// The middle atoms are the atoms the neighbouring bonds share. Each end atom is the
		// partner of its middle atom in the outer bond.
		BasicAtom middle0 = Molecule.getSharedAtom(m_bonds[0], m_bonds[1]);
		BasicAtom middle1 = Molecule.getSharedAtom(m_bonds[1], m_bonds[2]);
		// Atoms are compared by reference here, not with equals.
		BasicAtom first = (m_bonds[0].getAtom0() == middle0) ? m_bonds[0].getAtom1() : m_bonds[0].getAtom0();
		BasicAtom last = (m_bonds[2].getAtom0() == middle1) ? m_bonds[2].getAtom1() : m_bonds[2].getAtom0();
		return new BasicAtom[]{first, middle0, middle1, last};
	}
	
	@Override
	public void setScan(boolean fScan) {
		// A middle bond that lies in a ring cannot split the molecule into a rotatable part. In
		// that case the scan is switched off and the user is told.
		if (fScan && m_bonds[1].isRing(false, true)) {
			// torsion ring : no move

			JOptionPane.showMessageDialog(null, "Please remove or disconnect bonds to define "
			+ "which parts of the molecule shall be moved.", "Scan distance", JOptionPane.ERROR_MESSAGE);
			super.setScan(false);
		} else {
			super.setScan(fScan);
		}
	}
	
	/**
	 * Force value.
	 *
	 * @param flValue the torsion angle in degrees
	 * @return true, if successful
	 */
	@Override
	protected boolean forceValue(float flValue) {
		if (flValue < getMin() || flValue > getMax()) {
			return false;
		}
		else if (m_bonds[1].isRing(false, true)) {
			// torsion ring : no move

			JOptionPane.showMessageDialog(null, "Please remove or disconnect bonds to define "
			+ "which parts of the molecule shall be moved.", "Scan distance", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else {
			
			// The change needed, in radians. For example, current 30° and target 90° give 60°,
			// about 1.047 rad.
			float flAngle = ((flValue - getCurrentValue()) * (float) Math.PI / 180.0f);
			float direction[] = Molecule.getTorsionWithDirection(m_bonds);
			// The pivot is atom0 of the middle bond. Translating to the origin, rotating, then
			// translating back makes the axis pass through that atom.
			float flOldX = (float) m_bonds[1].getAtom0().getPosition()[0];
			float flOldY = (float) m_bonds[1].getAtom0().getPosition()[1];
			float flOldZ = (float) m_bonds[1].getAtom0().getPosition()[2];

			// move and rotate!
			HashSet<BasicAtom> atoms = new HashSet<BasicAtom>();
			HashSet<BasicBond> bonds = new HashSet<BasicBond>();
			// The middle bond is put into the bond set before the walk collects the atoms reached
			// from atom0.
			bonds.add(m_bonds[1]);
			Molecule.traverse((Atom) m_bonds[1].getAtom0(), atoms, bonds, false, true);
			Molecule m = new Molecule("temp", new ArrayList<BasicAtom>(atoms), new ArrayList<BasicBond>(bonds));
			m.translate(-flOldX, -flOldY, -flOldZ);
			m.rotate(direction[0], direction[1], direction[2], flAngle);
			m.translate(flOldX, flOldY, flOldZ);
			
			// Tolerance is 0.001 rad. A difference of exactly 2π is also accepted, so a target of
			// 360° (2π) matches a measured 0.
			if (Math.abs(Molecule.getTorsion(m_bonds) - flValue * (float) Math.PI / 180.0f) > 0.001
			 && Math.abs(Math.abs(Molecule.getTorsion(m_bonds) - flValue * (float) Math.PI / 180.0f) - 2.0f * Math.PI) > 0.001) {
				JOptionPane.showMessageDialog(null, "Something went wrong adjusting " + this + ".", "Error", JOptionPane.ERROR_MESSAGE);
				// rollback
				m.translate(-flOldX, -flOldY, -flOldZ);
				m.rotate(direction[0], direction[1], direction[2], -flAngle);
				m.translate(flOldX, flOldY, flOldZ);
				return false;
			} else {
				return true;
			}

		}
	}
	
	@Override
	public String toString() {
		BasicAtom[] atoms = getAtoms();
		return "Constraint [tors] " + atoms[0].getElement().getSymbol() + atoms[0].getID() + "-" + atoms[1].getElement().getSymbol()  + atoms[1].getID() + "-" + atoms[2].getElement().getSymbol()  + atoms[2].getID() + "-" + atoms[3].getElement().getSymbol() + atoms[3].getID();
	}
	
	/**
	 * To short string.
	 *
	 * @return the string
	 */
	@Override
	public String toShortString() {
		BasicAtom[] atoms = getAtoms();
		return "tors " + atoms[0].getElement().getSymbol() + atoms[0].getID() + " " + atoms[1].getElement().getSymbol()  + atoms[1].getID() + " " + atoms[2].getElement().getSymbol()  + atoms[2].getID() + " " + atoms[3].getElement().getSymbol() + atoms[3].getID();
	}
	
	/**
	 * Gets the current value.
	 *
	 * @return the current value in degrees
	 */
	@Override
	public float getCurrentValue() {
		// getTorsion gives radians, and callers expect degrees. For example, π/2 gives 90.
		return 180.0f * Molecule.getTorsion(m_bonds) / (float) Math.PI;
	}
	
}
