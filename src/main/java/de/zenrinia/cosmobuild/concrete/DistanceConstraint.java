/*
 * Represents a bond-length ("stre") constraint tied to one editable bond. Both constructors build
 * a distance helper from the bond's two atoms, record the atoms' IDs and element symbols, and seed
 * the value from the atoms' current separation. forceValue moves the bond to a requested length
 * and undoes the change when the measured distance misses the target. getCurrentValue measures the
 * distance directly from the atom positions.
 */
package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.gui.editor.DistanceHelper;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.awt.Window;

import javax.swing.JOptionPane;

public class DistanceConstraint extends Constraint {
	private EditableBond m_bond;

	public DistanceConstraint(EditableBond b) {
		super(new DistanceHelper((Atom) b.getAtom0(), (Atom) b.getAtom1()), 0f,
				Float.POSITIVE_INFINITY);
		super.setAtomIds(new int[]{b.getAtom0().getID(), b.getAtom1().getID()});
		String[] symbols= {b.getAtom0().getElement().getSymbol(), b.getAtom1().getElement().getSymbol()};
		super.setAtomSymbols(symbols);
		this.m_bond = b;
		// Must come after m_bond is assigned, because getCurrentValue reads the bond's atoms.
		super.setfValue(this.getCurrentValue());
		super.setKind("stre");

		// The scan range collapses to the current length with step 0. For example, atoms at
		// (0,0,0) and (1.5,0,0) give a range of 1.5 to 1.5.
		super.setScan(getCurrentValue(), getCurrentValue(), 0f);
	}

	public DistanceConstraint(EditableBond b, BasicConstraint c) {
		this(b, c, true);
	}

	/**
	 * The two-argument constructor passes true for fFireEvent. The scan range and step come from c
	 * instead of the current length.
	 */
	public DistanceConstraint(EditableBond b, BasicConstraint c, boolean fFireEvent) {
		super(new DistanceHelper((Atom) b.getAtom0(), (Atom) b.getAtom1()), 0f,
				Float.POSITIVE_INFINITY, c);
		super.setAtomIds(new int[]{b.getAtom0().getID(), b.getAtom1().getID()});
		String[] symbols= {b.getAtom0().getElement().getSymbol(), b.getAtom1().getElement().getSymbol()};
		super.setAtomSymbols(symbols);
		this.m_bond = b;
		super.setfValue(this.getCurrentValue());
		super.setKind("stre");
		super.setScan(c.getScanMin(), c.getScanMax(), c.getScanStepSize(), fFireEvent);
	}

	public Bond getBond() {
		return this.m_bond;
	}

	public Atom[] getAtoms() {
		return new Atom[]{(Atom) this.m_bond.getAtom0(), (Atom) this.m_bond.getAtom1()};
	}

	@Override
	public void setScan(boolean fScan) {
		super.setScan(fScan);
	}

	@Override
	protected boolean forceValue(float fl) {
		// Out-of-range values are rejected before the bond is touched. For example, -0.5 fails
		// against the minimum of 0 passed at construction.
		if(fl<getMin()||fl>getMax()){
			return false;
		}
		
		// bond type 5: disconnected bond
		if(m_bond.getType()==BasicBond.TYPE_FORBIDDEN){
			JOptionPane.showMessageDialog(Window.getWindows()[0], COSMObuild.resBCbasics.getString("MESS_YOU_CANNOT_SCAN_ALONG_DISCONNECTED_BONDS"), COSMObuild.resBCbasics.getString("DT_SCAN_DISTANCE"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Keeps the previous length so the bond can be restored if the adjustment does not land on
		// the target.
		float flOld= this.m_bond.getLength();
		this.m_bond.setLength(fl);
		// Tolerance is 0.01. For example, asking for 1.20 and measuring 1.215 gives a difference
		// of 0.015, so the old length is restored and false is returned.
		if(Math.abs(Molecule.getDistance((Atom) this.m_bond.getAtom0(), (Atom) this.m_bond.getAtom1())-fl)>0.01d){
			JOptionPane.showMessageDialog(Window.getWindows()[0], COSMObuild.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_ADJUSTING")+this+".\n"+COSMObuild.resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_ADJUSTING_LENGTH"), COSMObuild.resBCbasics.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE);
			this.m_bond.setLength(flOld);
			
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Constraint [stre] "
				+ this.m_bond.getAtom0().getElement().getSymbol()
				+ this.m_bond.getAtom0().getID()
				+ "-"
				+ this.m_bond.getAtom1().getElement().getSymbol()
				+ this.m_bond.getAtom1().getID();
	}
	
	@Override
	public String toShortString() {
		return "stre " + this.m_bond.getAtom0().getElement().getSymbol()
				+ this.m_bond.getAtom0().getID()
				+ " "
				+ this.m_bond.getAtom1().getElement().getSymbol()
				+ this.m_bond.getAtom1().getID();
	}

    @Override
    public final float getCurrentValue() {
        // Euclidean distance, the square root of dx²+dy²+dz² over the two atom positions. For
        // example, (0,0,0) and (3,4,0) give 5.
        return (float) Math.sqrt(((this.m_bond.getAtom1().getPosition()[0] - this.m_bond.getAtom0().getPosition()[0]) *
				(this.m_bond.getAtom1().getPosition()[0] - this.m_bond.getAtom0().getPosition()[0]))+
                ((this.m_bond.getAtom1().getPosition()[1] - this.m_bond.getAtom0().getPosition()[1]) *
				(this.m_bond.getAtom1().getPosition()[1] - this.m_bond.getAtom0().getPosition()[1])) +
                (this.m_bond.getAtom1().getPosition()[2] - this.m_bond.getAtom0().getPosition()[2]) *
                (this.m_bond.getAtom1().getPosition()[2] - this.m_bond.getAtom0().getPosition()[2])); 

    }
}
