/*
 * Wraps a BasicBond and forwards type, status, ends, stereo information and the gro flag to it. On
 * construction, each non-null end that is not an ORAtom is wrapped or repaired so code working
 * with ORAtoms can use it. getBond does the reverse: it strips one ExtendedAtom layer from each
 * end before handing the wrapped bond out.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.ExtendedAtom;
import de.zenrinia.cosmobasics.chemistry.ExtendedBond;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.util.logging.Level;

public class ORBond extends ExtendedBond implements Comparable, Cloneable {

    public ORBond() {
        // Creates a bond with no ends and type 1.
        this(new Bond(null, null, 1));
    }

    public ORBond(BasicAtom atom0, BasicAtom atom1, int type) {
        this(new Bond(atom0, atom1, type));
    }

    public ORBond(BasicBond bond, boolean changeAtoms) {
        super(bond);
        this.bond = bond;
        if (getAtom0() != null) {
            if (!(getAtom0() instanceof ORAtom)) {
                // With changeAtoms true, a non-ORAtom end is replaced by a new ORAtom wrapping it.
                // With false, it goes through generateCompatibleAtom.
                if (changeAtoms) {
                    setAtom0(new ORAtom(getAtom0()));
                } else {
                    setAtom0(generateCompatibleAtom(getAtom0()));
                }
            }
        }
        if (getAtom1() != null) {
            if (!(getAtom1() instanceof ORAtom)) {
                if (changeAtoms) {
                    setAtom1(new ORAtom(getAtom1()));
                } else {
                    setAtom1(generateCompatibleAtom(getAtom1()));
                }
            }
        }
    }

    public ORBond(BasicBond bond) {
        this(bond, true);
    }

    @Override
    public BasicBond getBond() {
        if (getAtom0() instanceof ExtendedAtom) {
            // Rewrites the ends of the wrapped bond itself. Since getAtom0 and getAtom1 read the
            // same bond, they return the inner atoms from then on, not the ORAtom wrappers.
            this.bond.setAtom0(((ExtendedAtom) getAtom0()).getAtom());
        }
        if (getAtom1() instanceof ExtendedAtom) {
            this.bond.setAtom1(((ExtendedAtom) getAtom1()).getAtom());
        }
        return this.bond;
    }

    @Override
    public BasicAtom getAtom0() {
        return this.bond.getAtom0();
    }

    @Override
    public BasicAtom getAtom1() {
        return this.bond.getAtom1();
    }

    @Override
    public void setAtom0(BasicAtom atom0) {
        this.bond.setAtom0(atom0);
    }

    @Override
    public void setAtom1(BasicAtom atom1) {
        this.bond.setAtom1(atom1);
    }

    @Override
    public void setStatus(int status) {
        this.bond.setStatus(status);
    }

    @Override
    public int getStatus() {
        return this.bond.getStatus();
    }

    public ORVector3D getBondVector() {
        return new ORVector3D(this.bond.getAtom1().getPosition()).distance(new ORVector3D(this.bond.getAtom0().getPosition()));
    }

    public boolean contains(ORAtom atom) {
        if (this.getAtom0().equals(atom)) {
            return true;
        } else if (this.getAtom1().equals(atom)) {
            return true;
        } else {
            return false;
        }
    }

    public ORAtom getBondPartner(ORAtom atom) {
        // Identifies the end through equals on each side. It returns the other end cast to ORAtom,
        // or null when the atom is on neither end.
        if (this.getAtom0().equals(atom)) {
            return (ORAtom) getAtom1();
        } else if (this.getAtom1().equals(atom)) {
            return (ORAtom) getAtom0();
        } else {
            return null;
        }
    }

    @Override
    public int compareTo(Object object) {
        return compareTo((ORBond) object);
    }

    public ORVector3D getPosition() {
        // The bond's position is taken to be its atom0 end.
        return new ORVector3D(this.bond.getAtom0().getPosition());
    }

    @Override
    public int getType() {
        return this.bond.getType();
    }

    @Override
    public void setType(int type) {
        this.bond.setType(type);
    }

    /**
     * The copy is made from the wrapped bond directly, leaving this bond's ends as they are. The
     * wrapped bond must be a Bond for the cast.
     */
    @Override
    public ORBond clone() {
        try {
            ORBond clonedBond = (ORBond) super.clone();
            // Only the wrapped bond is copied; the end atoms it refers to come from Bond's own
            // clone.
            clonedBond.bond = ((Bond) this.bond).clone();
            return clonedBond;
        } catch (CloneNotSupportedException ce) {
            CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
            throw new InternalError();
        }
    }

    /**
     * For a plain atom, returns a new ORAtom that wraps it. For an ExtendedAtom that is not an
     * ORAtom, walks its chain of wrapped atoms down to the innermost non-extended atom. If no
     * ORAtom was found on the way, the innermost atom is wrapped in a new ORAtom and set into the
     * last wrapper. The original ExtendedAtom is then returned. For example, an ExtendedAtom
     * around a plain Atom ends up wrapping an ORAtom around that Atom.
     */
    private BasicAtom generateCompatibleAtom(BasicAtom atom) {
        BasicAtom basicAtom = atom;
        ExtendedAtom extendedAtom;
        boolean alreadyORAtom = false;
        if (!(atom instanceof ORAtom)) {
            if (atom instanceof ExtendedAtom) {
                extendedAtom = (ExtendedAtom) atom;
                while (basicAtom instanceof ExtendedAtom) {
                    extendedAtom = (ExtendedAtom) basicAtom;
                    if (extendedAtom instanceof ORAtom) {
                        alreadyORAtom = true;
                    }
                    basicAtom = extendedAtom.getAtom();
                }
                if (!alreadyORAtom) {
                    basicAtom = new ORAtom(basicAtom);
                    extendedAtom.setAtom(basicAtom);
                }
            } else {
                atom = new ORAtom(atom);
            }
        }
        return atom;
    }

    @Override
    public boolean isGroFile() {
        return this.bond.isGroFile();
    }

    @Override
    public void setGroFile(boolean gFile) {
        this.bond.setGroFile(gFile);
    }

    /**
     * Returns the stereo information of the wrapped bond.
     *
     * @return stereo information of the bond
     */
    @Override
    public String getStereoInfo() {
        return this.bond.getStereoInfo();
    }

    /**
     * Sets stereo info of the bond
     *
     * @param sStereoInfo the stero info String
     */
    @Override
    public void setStereoInfo(String sStereoInfo) {
        this.bond.setStereoInfo(sStereoInfo);
    }
}
