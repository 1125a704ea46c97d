package de.zenrinia.cosmobasics.chemistry;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.logging.Level;

/**
 * Concrete atom; all of its state lives in the protected fields of BasicAtom.
 */
public class Atom extends BasicAtom {

    /* initializes the atom's element, position, charge,
     * hybridisation and ID
     */
    public Atom(String symbol, double dblX, double dblY, double dblZ, int iID, float flCharge, int hyb) {
        element = PSE.getElement(symbol);
        // Each atom gets its own array, and setPosition writes into it in place.
        position = new double[3];
        position[0] = dblX;
        position[1] = dblY;
        position[2] = dblZ;
        charge = flCharge;
        this.hybridisation = hyb;
        this.iID = iID;

    } //end of <init>

    //without hybridisation
    public Atom(String symbol, double dblX, double dblY, double dblZ, int iID, float flCharge) {
        // Hybridisation defaults to HYB_CUSTOM.
        this(symbol, dblX, dblY, dblZ, iID, flCharge, HYB_CUSTOM);
    } //end of <init>

    //without charge
    public Atom(String symbol, double dblX, double dblY, double dblZ, int iID) {
        // Charge defaults to 0.
        this(symbol, dblX, dblY, dblZ, iID, 0);
    } //end of <init>

    //getPosition -
    public double[] getPosition() {
        // Returns the internal array, not a copy, so writing into it moves the atom.
        return this.position;
    }

    //setPosition
    public void setPosition(double dblX, double dblY, double dblZ) {
        this.position[0] = dblX;
        this.position[1] = dblY;
        this.position[2] = dblZ;
    } //end of setPosition -

    //getCharge -
    public float getCharge() {
        return this.charge;
    }

    //setCharge -
    public void setCharge(float flCharge) {
        this.charge = flCharge;
    } //end of setCharge -

    //isSelected -
    public boolean isSelected() {
        return selected;
    }

    //setSelected -
    public void setSelected(boolean selected) {
        this.selected = selected;
    } //end of setSelected -

    //setID -
    public void setID(int iID) {
        this.iID = iID;
    } //end of setID -

    //getID -
    public int getID() {
        return this.iID;
    } //end of getID -

    //setElement -
    public void setElement(Element element) {
        this.element = element;
    }

    //getElement -
    public Element getElement() {
        return this.element;
    } //end of getElement -

    //setHybridisation
    public void setHybridisation(int iHybridisation) {
        this.hybridisation = iHybridisation;
    } //end of setHybridisation -

    //getHybridisation -
    public int getHybridisation() {
        return this.hybridisation;
    } //end of getHybridisation -

    //toString
    public String toString() {
        // Throws NullPointerException if no element is set.
        return "Atom " + this.getElement().getSymbol() + " (" + this.getID() + ")";
    } //end of toString

    //clone method
    public Atom clone() {
        try {
            // super.clone is shallow. position is copied so the clone moves independently;
            // element, colorForFragments and colorComponents remain shared.
            Atom atom = (Atom) super.clone();
            atom.position = this.position.clone();
            // String.valueOf turns a null value into the text "null".
            atom.residueSequenceName = String.valueOf(this.residueSequenceName);
            atom.stereoInfo = String.valueOf(this.stereoInfo);
            atom.residueSequenceNumber = this.residueSequenceNumber;

            return atom;
        } catch (CloneNotSupportedException ce) {
            CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(), ce);
            // Not reached while BasicAtom implements Cloneable.
            throw new InternalError();
        }
    } //end of clone -

    //getName -
    public String getName() {
        return name;
    } //end of getName -

    //setName -
    public void setName(String name) {
        this.name = name;
    } //end of setName -

    //getResidueSeqenceNumber -
    public int getResidueSequenceNumber() {
        return residueSequenceNumber;
    } //end of getResidueSeqenceNumber -

    //setResidueSeqenceNumber -
    public void setResidueSequenceNumber(int rSequenceNumber) {
        residueSequenceNumber = rSequenceNumber;
    } //end of setResidueSeqenceNumber -

    //getResidueSequenceName -
    public String getResidueSequenceName() {
        return residueSequenceName;
    } //end of getResidueSequenceName -

    //setResidueSequenceName -
    public void setResidueSequenceName(String rSequenceName) {
        residueSequenceName = rSequenceName;
    } //end of setResidueSequenceName -

    //getStereoInfo -
    public String getStereoInfo() {
        return stereoInfo;
    }

    //setStereoInfo -
    public void setStereoInfo(String sStereoInfo) {
        stereoInfo = sStereoInfo;
    }
} // end of Atom
