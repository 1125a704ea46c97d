package de.zenrinia.cosmobasics.chemistry;

import java.awt.Color;

/**
 * Base class for atoms. It holds all fields; accessors are abstract except for fragment colour and
 * the library-tool fields.
 */
public abstract class BasicAtom implements Cloneable {

    /**
     * Hybridisation: User defined
     */
    public static final int HYB_CUSTOM = 1;
    /**
     * Hybridisation: SP
     */
    public static final int HYB_SP = 2;
    /**
     * Hybridisation: SP2
     */
    public static final int HYB_SP2 = 3;
    /**
     * Hybridisation: SP3
     */
    public static final int HYB_SP3 = 4;
    /**
     * Hybridisation: SP3D
     */
    public static final int HYB_SP3D = 5;
    /**
     * Hybridisation: SP3D2
     */
    public static final int HYB_SP3D2 = 6;
    /**
     * Hybridisation: SP3D3
     */
    public static final int HYB_SP3D3 = 7;
    /**
     * Hybridisation: SP3D4
     */
    public static final int HYB_SP3D4 = 8;

    /**
     * Absolute configuration: R
     */
    public static final String STEREO_R = "R";
    /**
     * Absolute configuration: S
     */
    public static final String STEREO_S = "S";
    /**
     * Relative configuration: A
     */
    public static final String RINGCHIR_A = "A";
    /**
     * Relative configuration: B
     */
    public static final String RINGCHIR_B = "B";

    //set the atom's position
    public abstract void setPosition(double dblX, double dblY, double dblZ);

    //get the atom's position
    public abstract double[] getPosition();

    //get the atom's charge
    public abstract float getCharge();

    //set the atom's charge
    public abstract void setCharge(float flCharge);

    //set the atom's ID
    public abstract void setID(int iID);

    //get the atom's ID
    public abstract int getID();

    //getStereoInfo
    public abstract String getStereoInfo();

    //setStereoInfo -
    public abstract void setStereoInfo(String sStereoInfo);

    //set the atom's element
    public abstract void setElement(Element element);

    //get the atom's element
    public abstract Element getElement();

    //set the atom's isSelected
    public abstract void setSelected(boolean selected);

    //get the atom's isSelected
    public abstract boolean isSelected();

    /**
     * Takes one of the HYB_ constants, 1 to 8.
     */
    public abstract void setHybridisation(int iHybridisation);

    public abstract int getHybridisation();

    //getName -
    public abstract String getName();

    //setName -
    public abstract void setName(String name);

    //getResidueSeqenceNumber -
    public abstract int getResidueSequenceNumber();

    //setResidueSeqenceNumber -
    public abstract void setResidueSequenceNumber(int rSequenceNumber);

    //getResidueSequenceName -
    public abstract String getResidueSequenceName();

    //setResidueSequenceName -
    public abstract void setResidueSequenceName(String rSequenceName);

    public boolean isUseCustomerColorForFragments() {
        return useCustomerColorForFragments;
    }

    public void setUseCustomerColorForFragments(boolean useCustomerColorForFragments) {
        this.useCustomerColorForFragments = useCustomerColorForFragments;
    }

    public Color getColorForFragments() {
        return colorForFragments;
    }

    public void setColorForFragments(Color colorForFragments) {
        this.colorForFragments = colorForFragments;
    }

    /**
     * Colour as RGBA fractions of 255, e.g. a red value of 51 gives 0.2 and 255 gives 1.0. The
     * same array is overwritten and returned on every call, so a result held from an earlier call
     * changes too.
     */
    public float[] getColorComponents() {
        if (colorForFragments != null) {
            colorComponents[0] = (float) colorForFragments.getRed() / (float) 255;
            colorComponents[1] = (float) colorForFragments.getGreen() / (float) 255;
            colorComponents[2] = (float) colorForFragments.getBlue() / (float) 255;
            colorComponents[3] = (float) colorForFragments.getAlpha() / (float) 255;
        } else {
            colorComponents[0] = (float) 125 / (float) 255;
            colorComponents[1] = (float) 125 / (float) 255;
            colorComponents[2] = (float) 125 / (float) 255;
            colorComponents[3] = (float) 1;
        }
        return colorComponents;
    }

    public boolean isConnectedAtomForLibraryTool() {
        return connectedAtomForLibraryTool;
    }

    public void setConnectedAtomForLibraryTool(boolean connectedAtomForLibraryTool) {
        this.connectedAtomForLibraryTool = connectedAtomForLibraryTool;
    }

    public int getConnectedAtomIndex() {
        return this.connectedAtomIndex;
    }

    public void setConnectedAtomIndex(int connectedAtomIndex) {
        this.connectedAtomIndex = connectedAtomIndex;
    }

    /**
     * Copies only stereo, residue and colour data. Position, charge, element, ID, name, selection,
     * hybridisation and the library-tool fields of the target are left unchanged.
     */
    public void copyPropertiesToAtom(BasicAtom atom) {
        // Assigned directly to the field, so the target's setStereoInfo is not called.
        atom.stereoInfo = String.valueOf(this.stereoInfo);
        atom.setResidueSequenceName(String.valueOf(this.residueSequenceName));
        atom.setResidueSequenceNumber(this.residueSequenceNumber);
        atom.setUseCustomerColorForFragments(this.useCustomerColorForFragments);
        // A new Color instance, so the two atoms do not share one; null stays null.
        atom.setColorForFragments(this.colorForFragments == null ? null : new Color(this.colorForFragments.getRed(),
                this.colorForFragments.getGreen(),
                this.colorForFragments.getBlue(),
                this.colorForFragments.getAlpha()));
        // Cloned because getColorComponents returns this atom's reused array.
        atom.colorComponents = this.getColorComponents().clone();
    }
    
    //=========================================================================
    //position (x, y, z)
    protected double[] position;
    //charge (real)
    protected float charge;
    //ID
    protected int iID;
    //configuration: R/S or A/B
    protected String stereoInfo = "";
    //element the atom represents
    protected Element element;
    //Selection Status
    protected boolean selected;
    //HybridisationType
    protected int hybridisation;
    //name
    protected String name = null;
    //the residue sequence number
    protected int residueSequenceNumber = -1;
    //the residue sequence name
    protected String residueSequenceName = "";
    //whether the custom user defined color is used for this
    //object
    protected boolean useCustomerColorForFragments = false;
    //the color of the atom, the user has selected
    protected Color colorForFragments;
    //the rgba color components (see colorForFragments)
    protected float[] colorComponents = new float[4];
    /**
     * Library-tool marker and index; the index stays -1 until set.
     */
    protected boolean connectedAtomForLibraryTool = false;
    protected int connectedAtomIndex = -1;
}
