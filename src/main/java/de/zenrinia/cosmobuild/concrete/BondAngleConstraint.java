package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicConstraint;
import de.zenrinia.cosmobuild.gui.editor.BondAngleHelper;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JOptionPane;

/**
 * Controls a bond Angle.
 */
public class BondAngleConstraint extends Constraint
{
    private Bond m_bond0; //first bond of the angle
    private Bond m_bond1; //second bond of the angle

    /**
     * Constructs a constraint using two adjacent bonds. The atom ids,
     * symbols and kind are set from the bonds.
     *
     * @param bond0 the first bond defining an angle
     * @param bond1 the second bond defining an angle
     */
    public BondAngleConstraint(Bond bond0, Bond bond1)
    {
        // Angles are handled in degrees and limited to 0 to 180.
        super(new BondAngleHelper(bond0, bond1), 0f, 180.0f);

        m_bond0 = bond0;
        m_bond1 = bond1;

        setAtomIds(new int[] { getAtoms()[0].getID(),
                getAtoms()[1].getID(), getAtoms()[2].getID() });

        setAtomSymbols(new String[] { getAtoms()[0].getElement().getSymbol(),
                getAtoms()[1].getElement().getSymbol(),
                getAtoms()[2].getElement().getSymbol() });

        setKind("bend");
        // Forcing the measured angle onto itself rotates by zero, but it still runs the ring
        // check, which may show its dialog.
        setfValue(getCurrentValue());
        // The scan starts and ends at the current angle with a 5 degree step, and the change event
        // fires.
        setScan(getCurrentValue(), getCurrentValue(), 5.0f);
    }

    /**
     * Constructs a constraint using two adjacent bonds and an existing
     * basic constraint.
     *
     * @param bond0 the first bond defining an angle
     * @param bond1 the second bond defining an angle
     * @param constraint basic constraint used for this bond angle constraint.
     */
    public BondAngleConstraint(Bond bond0, Bond bond1,
                               BasicConstraint constraint)
    {
        // The limits of the passed basic constraint are overwritten with 0 to 180. Its atom ids,
        // kind and scan settings are kept.
        super(new BondAngleHelper(bond0, bond1), 0, 180.0f, constraint);

        m_bond0 = bond0;
        m_bond1 = bond1;

        setfValue(getCurrentValue());
    }

    /**
     * First bond describing angle
     *
     * @return first bond
     */
    public Bond getBond0()
    {
        return m_bond0;
    }

    /**
     * Second bond describing angle
     *
     * @return second bond
     */
    public Bond getBond1()
    {
        return m_bond1;
    }
    
    /**
     * Returns the atoms connecting two bonds. The middle atom is returns
     * at index 1.
     *
     * @return the outer atom of bond0, the ,,middle'' atom shared by both
     *         bonds and the outer atom of bond1.
     */
    public BasicAtom[] getAtoms()
    {
        // Callers rely on this order: index 1 is always the atom shared by both bonds.
        BasicAtom middle = Molecule.getSharedAtom(m_bond0, m_bond1);
        BasicAtom first = m_bond0.getAtom0() == middle ? m_bond0.getAtom1() :
                m_bond0.getAtom0();
        BasicAtom last = m_bond1.getAtom0() == middle ? m_bond1.getAtom1() :
                m_bond1.getAtom0();
        return new BasicAtom[] { first, middle, last };
    }

    @Override
    public void setScan(boolean fScan)
    {
        // When both bonds lie in rings, neither side can be moved on its own, so scanning is
        // refused and switched off.
        if (fScan && m_bond0.isRing(false, true) &&
                m_bond1.isRing(false, true))
        {
            JOptionPane.showMessageDialog(null, "Please remove or " +
                    "disconnect bonds to define which parts of the molecule " +
                    "shall be moved.", "Scan distance", JOptionPane.ERROR_MESSAGE);
            super.setScan(false);
        } else {
            super.setScan(fScan);
        }
    }

    @Override
    protected boolean forceValue(float flValue)
    {
        // The range check comes first, so out-of-range values fail without a dialog.
        if (flValue < getMin() || flValue > getMax())
        {
            return false;
        }

        if (m_bond0.isRing(false, true) && m_bond1.isRing(false, true))
        {
            JOptionPane.showMessageDialog(null, "Please remove or " +
                    "disconnect bonds to define which parts of the molecule " +
                    "shall be moved.", "Scan distance", JOptionPane.ERROR_MESSAGE);
            return false;                                                               
        }

        // This is the rotation needed, in radians. Going from 100 to 110 degrees gives 10 * pi /
        // 180, about 0.1745.
        float flAngle = (flValue - this.getCurrentValue()) * (float) Math.PI / 180f;
        float[] direction = Molecule.getBondAngleWithDirection(m_bond0, m_bond1);
        float flOldX = (float)Molecule.getSharedAtom(m_bond0, m_bond1).
                getPosition()[0];
        float flOldY = (float)Molecule.getSharedAtom(m_bond0, m_bond1).
                getPosition()[1];
        float flOldZ = (float)Molecule.getSharedAtom(m_bond0, m_bond1).
                getPosition()[2];

        // bond0 is put into the bond set before traversing from the shared atom, or bond1 with
        // the rotation reversed when bond0 lies in a ring. The atoms
        // collected become the fragment that is rotated, and only they move.
        Bond fixedBond = m_bond0.isRing(false, true) ? m_bond1 : m_bond0;
        if (fixedBond == m_bond1)
        {
            flAngle = -flAngle;
        }
        HashSet<BasicAtom> atoms = new HashSet<BasicAtom>();
        HashSet<BasicBond> bonds = new HashSet<BasicBond>();
        bonds.add(fixedBond);
        Molecule.traverse((Atom)Molecule.getSharedAtom(m_bond0, m_bond1), atoms,
                bonds, false, true);

        Molecule m = new Molecule("temp", new ArrayList(atoms),
                                  new ArrayList(bonds));

        // Moving the shared atom to the origin first makes the rotation pivot on it.
        m.translate(-flOldX, -flOldY, -flOldZ);
        m.rotate(direction[0], direction[1], direction[2], flAngle);
        m.translate(flOldX, flOldY, flOldZ);

        // The tolerance is 0.001 rad, about 0.057 degrees. On a mismatch, the inverse rotation is
        // applied around the same pivot to restore the previous geometry.
        if (Math.abs(Molecule.getBondAngle(m_bond0, m_bond1) -
                (flValue * (float) Math.PI / 180f)) > 0.001)
        {
            JOptionPane.showMessageDialog(null, "Something went wrong "  +
                    "adjusting " + this + ".", "Error", JOptionPane.ERROR_MESSAGE);

            m.translate(-flOldX, -flOldY, -flOldZ);
            m.rotate(direction[0], direction[1], direction[2], -flAngle);
            m.translate(flOldX, flOldY, flOldZ);
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        BasicAtom[] atoms = getAtoms();
        return "Constraint [bend] " + atoms[0].getElement().getSymbol() +
                atoms[0].getID() + '-' +
                atoms[1].getElement().getSymbol() + atoms[1].getID() + '-' +
                atoms[2].getElement().getSymbol() + atoms[2].getID();
    }

    @Override
    public String toShortString()
    {
        BasicAtom[] atoms = getAtoms();
        return "bend " +
                atoms[0].getElement().getSymbol() + atoms[0].getID() + ' ' +
                atoms[1].getElement().getSymbol() + atoms[1].getID() + ' ' +
                atoms[2].getElement().getSymbol() + atoms[2].getID();
    }
    
    @Override
    public float getCurrentValue() {
        // Molecule returns the bond angle in radians.
        return ((float)180 * Molecule.getBondAngle(m_bond0, m_bond1) / (float) Math.PI);
    }
}
