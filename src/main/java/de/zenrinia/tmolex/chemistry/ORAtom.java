/*
 * Wraps a BasicAtom, held in the inherited atom field, and forwards most properties to it. It adds
 * a basis, two fix flags and a list of change listeners. Changes made through setPosition,
 * setSelected and the one-argument setElement fire AtomEvents synchronously to the listeners in
 * the order they registered. The setCoord variants that take an array or a single component write
 * into the position array and fire nothing. Ordering is by ID, highest first.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.chemistry.ExtendedAtom;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORMath.ORVector3D;
import de.zenrinia.tmolex.control.event.AtomEvent;
import de.zenrinia.tmolex.control.event.AtomListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.logging.Level;

public class ORAtom extends ExtendedAtom implements Comparable {

    private TmolexBasis basis;
    private boolean fixCartesian;
    private boolean fixInternalCoord;
    private ArrayList<AtomListener> atomListener;

    public ORAtom() {
        // Builds an atom of element number 1 at the origin, with ID and charge 0.
        this(new Atom((PSE.getElement(1)).getSymbol(), 0.0, 0.0, 0.0, 0, 0));
        atomListener = new ArrayList<>();
    }

    public ORAtom(Element element) {
        this(new Atom((PSE.getElement(element.getNumber())).getSymbol(), 0.0, 0.0, 0.0, 0, 0));
    }

    public ORAtom(String symbol, double dblX, double dblY, double dblZ, float flCharge, int iID) {
        // This constructor takes the charge before the ID, while Atom takes the ID before the
        // charge.
        this(new Atom(symbol, dblX, dblY, dblZ, iID, flCharge));
    }

    public ORAtom(ORAtom atom) {
        // Builds a new wrapped Atom from the source's position, ID and charge, then copies its
        // selection and fix flags. The basis and listeners are not carried over.
        this(new Atom(atom.getElement().getSymbol(), atom.getPosition()[0], atom.getPosition()[1], atom.getPosition()[2], atom.getID(), atom.getCharge()));
        setSelected(atom.isSelected());
        setFixCartesian(atom.isFixCartesian());
        setFixInternalCoord(atom.isFixInternalCoord());
    }

    public ORAtom(BasicAtom atom) {
        super(atom);
        this.atom = atom;
        // Since this.atom is already the given atom, setSelected finds the value unchanged and
        // returns before firing. That matters because the listener list is created only on the
        // next line.
        setSelected(atom.isSelected());
        atomListener = new ArrayList<>();
    }

    public void setCoord(Double x, Double y, Double z) {
        setPosition(x, y, z);
    }

    @Override
    public void setPosition(double x, double y, double z) {
        this.atom.setPosition(x, y, z);
        // Fires COORDS_CHANGED on every call, even if the position is unchanged.
        fireAtomChangedEvent(AtomEvent.COORDS_CHANGED);
    }

    @Override
    public double[] getPosition() {
        return this.atom.getPosition();
    }

    @Override
    public void setID(int iID) {
        this.atom.setID(iID);
    }

    @Override
    public int getID() {
        return this.atom.getID();
    }

    @Override
    public void setCharge(float charge) {
        this.atom.setCharge(charge);
    }

    @Override
    public float getCharge() {
        return this.atom.getCharge();
    }

    @Override
    public int getHybridisation() {
        return this.atom.getHybridisation();
    }

    @Override
    public void setHybridisation(int hybridisation) {
        this.atom.setHybridisation(hybridisation);
    }

    @Override
    public void setSelected(boolean selected) {
        // Returning early on an unchanged value keeps listeners from receiving repeated SELECTED
        // or DESELECTED events.
        if (this.atom.isSelected() == selected) {
            return;
        }
        this.atom.setSelected(selected);
        if (this.atom.isSelected() == true) {
            fireAtomChangedEvent(this, AtomEvent.SELECTED);
        } else {
            fireAtomChangedEvent(this, AtomEvent.DESELECTED);
        }
    }

    @Override
    public boolean isSelected() {
        return this.atom.isSelected();
    }

    /**
     * Writes the first three entries into the array returned by getPosition and fires no event.
     * generateSymAtoms relies on this to snap atoms onto symmetry images.
     */
    public void setCoord(double[] newCoord) {
        for (int i = 0; i < 3; i++) {
            this.atom.getPosition()[i] = newCoord[i];
        }
    }

    public double[] getCoord() {
        // Returns a fresh array, so callers may transform it without moving the atom.
        double[] retcoord = new double[3];
        for (int i = 0; i < 3; i++) {
            retcoord[i] = this.getPosition()[i];
        }
        return retcoord;
    }

    public void setCoordX(double coordx) {
        this.atom.getPosition()[0] = coordx;
    }

    public void setCoordY(double coordy) {
        this.atom.getPosition()[1] = coordy;
    }

    public void setCoordZ(double coordz) {
        this.atom.getPosition()[2] = coordz;
    }

    @Override
    public void setElement(Element newElement) {
        if (this.atom.getElement().equals(newElement)) {
            return;
        }
        Element oldElement = this.atom.getElement();
        this.atom.setElement(newElement);
        // The event carries the previous element, so listeners can see what was replaced.
        fireAtomChangedEvent(AtomEvent.ELEMENT_CHANGED, oldElement);
    }

    public void setElement(Element newElement, boolean elementChange) {
        // Sets the element without the equality check and without firing any event.
        this.atom.setElement(newElement);
    }

    @Override
    public Element getElement() {
        return this.atom.getElement();
    }

    public boolean isAt(double[] newCoord, double radius) {
        double distance = 0;
        for (int i = 0; i < 3; i++) {
            // Compares the squared distance with the squared radius, which avoids a square root.
            // The boundary counts as a hit: a point at (3,4,0) against an atom at the origin with
            // radius 5 gives 25, which is not greater than 25, so the result is true.
            distance = distance + ((newCoord[i] - this.atom.getPosition()[i]) * (newCoord[i] - this.atom.getPosition()[i]));
        }
        boolean result = true;
        if (distance > (radius * radius)) {
            result = false;
        }
        return result;
    }

    public int compareTo(ORAtom atom2) {
        // Subtracts this ID from the other's, so higher IDs sort first. For example, ID 2 compared
        // with ID 5 gives 3, which places 2 after 5.
        return atom2.getID() - this.getID();
    }

    @Override
    public int compareTo(Object object) {
        return compareTo((ORAtom) object);
    }

    public ORVector3D getPositionVector() {
        return new ORVector3D(getCoord());
    }

    public TmolexBasis getBasis() {
        return basis;
    }

    public void setBasis(TmolexBasis basis) {
        this.basis = basis;
    }

    public final void setFixCartesian(boolean fixCartesian) {
        this.fixCartesian = fixCartesian;
    }

    public boolean isFixCartesian() {
        return fixCartesian;
    }

    public void setFixInternalCoord(boolean fixInternalCoord) {
        this.fixInternalCoord = fixInternalCoord;
    }

    public boolean isFixInternalCoord() {
        return fixInternalCoord;
    }

    @Override
    public ORAtom clone() {
        try {
            ORAtom clonedAtom = (ORAtom) super.clone();
            // The wrapped atom must be an Atom for this cast to succeed.
            clonedAtom.atom = ((Atom) this.atom).clone();
            //clone listener list
            clonedAtom.atomListener = (ArrayList<AtomListener>) atomListener.clone();
            //... but don't remember any listeners!
            clonedAtom.atomListener.clear();
            // The basis is cloned when present, so the copy does not share it with this atom.
            clonedAtom.basis = getBasis() == null ? null : getBasis().clone();
            return clonedAtom;
        } catch (CloneNotSupportedException ce) {
            CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
            // Thrown because the class is expected to support cloning.
            throw new InternalError();
        }
    }

    public void print() {
        // Prints each coordinate with 14 decimals, padded so positive and negative values line up.
        DecimalFormat format = new DecimalFormat("  ##0.00000000000000  ;-##0.00000000000000  ");
        String content = " " + format.format(this.atom.getPosition()[0]) + " " + format.format(this.atom.getPosition()[1]) + " " + format.format(this.atom.getPosition()[2]) + " " + this.getElement().getSymbol();
        System.out.println(content);
    }

    public void addAtomChangeListener(AtomListener l) {
        // Ignores null and already registered listeners, so each listener is notified at most once
        // per event.
        if ((l == null) || this.atomListener.contains(l)) {
            return;
        }
        this.atomListener.add(l);
    }

    public void removeAtomChangeListener(AtomListener l) {
        if (l == null) {
            return;
        }
        this.atomListener.remove(l);
    }

    public synchronized void fireAtomChangedEvent() {
        AtomEvent e = new AtomEvent(this);
        fireAtomChangedEvent(e);
    }

    public synchronized void fireAtomChangedEvent(int event) {
        AtomEvent e = new AtomEvent(this);
        e.setType(event);
        fireAtomChangedEvent(e);
    }

    public synchronized void fireAtomChangedEvent(int event, Element oldElement) {
        AtomEvent e = new AtomEvent(this, event, oldElement);
        fireAtomChangedEvent(e);
    }

    public synchronized void fireAtomChangedEvent(Object source, int event) {
        // Here the event source is the given object, which may differ from this atom.
        AtomEvent e = new AtomEvent(source);
        e.setType(event);
        fireAtomChangedEvent(e);
    }

    public synchronized void fireAtomChangedEvent(AtomEvent e) {
        // Listeners are called on the caller's thread while this atom's lock is held.
        ListIterator<AtomListener> i = this.atomListener.listIterator();
        while (i.hasNext()) {
            AtomListener l = i.next();
            l.atomChanged(e);
        }
    }

    @Override
    public String toString() {
        return this.atom.toString();
    }
    
    /**
     * Returns the residue sequence number (ResSeq) of the wrapped atom.
     * @return residue sequence number
     */
    @Override
    public int getResidueSequenceNumber() {
        return this.atom.getResidueSequenceNumber();
    }

    /**
     * Sets the residue sequence number (ResSeq) of the atom
     * @param rSequenceNumber residue sequence number
     */
    @Override
    public void setResidueSequenceNumber(int rSequenceNumber) {
        this.atom.setResidueSequenceNumber(rSequenceNumber);
    }

    /**
     * Returns the residue sequence name (AA name) of the wrapped atom.
     * @return residue sequence name
     */
    @Override
    public String getResidueSequenceName() {
        return this.atom.getResidueSequenceName();
    }

    /**
     * Sets the residue sequence name (AA Name) of the atom
     * @param rSequenceName residue sequence name
     */
    @Override
    public void setResidueSequenceName(String rSequenceName) {
        this.atom.setResidueSequenceName(rSequenceName);
    }

    /**
     * Returns the stereo information of the wrapped atom.
     * @return stereo information of the atom
     */
    @Override
    public String getStereoInfo() {
        return this.atom.getStereoInfo();
    }

    /**
     * Sets stereo info of the atom
     * @param sStereoInfo the stero info String
     */
    @Override
    public void setStereoInfo(String sStereoInfo) {
        this.atom.setStereoInfo(sStereoInfo);
    }
}
