package de.zenrinia.cosmobasics.chemistry;

/**
 * Base class for a bond between atom0 and atom1. For status, positive values (BOND,
 * BOND_USER_ADDED) mean a bond exists and negative values mean none does. 0 is undefined, and user
 * edits use plus or minus 2.
 */
public abstract class BasicBond implements Cloneable {

    /**
     * Bond Type: Single Bond
     */
    public static final int TYPE_SINGLE = 1;
    /**
     * Bond Type: Double Bond
     */
    public static final int TYPE_DOUBLE = 2;
    /**
     * Bond Type: Triple Bond
     */
    public static final int TYPE_TRIPLE = 3;
    /**
     * Bond Type: Aromatic Bond
     */
    public static final int TYPE_AROMATIC = 4;
    /**
     * Bond Type: Forbidden Bond
     */
    public static final int TYPE_FORBIDDEN = 5;
    /**
     * Bond Type: Forced Bond
     */
    public static final int TYPE_FORCED = 6;
    /**
     * Bond Status: undefined
     */
    public static final int BOND_UNDEFINED = 0;
    /**
     * Bond Status: Bond exists
     */
    public static final int BOND = 1;
    /**
     * Bond Status: No Bond exists
     */
    public static final int NOBOND = -1;
    /**
     * Bond Status: Bond added by the user
     */
    public static final int BOND_USER_ADDED = 2;
    /**
     * Bond Status: Bond deleted by the user
     */
    public static final int BOND_USER_DELETED = -2;
    /**
     * Bond configuration: E
     */
    public static final String STEREO_E = "E";
    /**
     * Bond configuration: Z
     */
    public static final String STEREO_Z = "Z";

    // get the bond's first atom
    public abstract BasicAtom getAtom0();

    // get the bond's second atom
    public abstract BasicAtom getAtom1();

    // set the bond's first atom
    public abstract void setAtom0(BasicAtom atom0);

    // set the bond's second atom
    public abstract void setAtom1(BasicAtom atom1);

    // get the bond's type (single, double, triple, etc.)
    public abstract int getType();

    // set the bond's type (single, double, triple, etc.)
    public abstract void setType(int iType);

    // set the bond's status (exists, doesn't exist, user added/deleted, etc.)
    public abstract void setStatus(int status);

    // get the bond's status (exists, doesn't exist, user added/deleted, etc.)
    public abstract int getStatus();

    // whether the bond comes from a *.gro file
    public abstract boolean isGroFile();

    public abstract void setGroFile(boolean groFile);

    /**
     * An empty string means undefined; otherwise it holds STEREO_E, STEREO_Z or other information.
     */
    public abstract String getStereoInfo();

    public abstract void setStereoInfo(String stereoInfo);

    //=========================================================================
    //pointers to atoms
    protected BasicAtom atom0;
    /**
     * Both atoms are plain references to atom objects held elsewhere; the bond does not copy them.
     */
    protected BasicAtom atom1;
    //type of bond (single, double, triple, etc.)
    protected int iType;
    //is the bond broken or connected, user added/deleted
    protected int status = BasicBond.BOND_UNDEFINED;
    //Bond length
    protected float flLength;
    //from *.gro file
    protected boolean groFile = false;
    //stereo information ("" = undefined, otherwise additional information)
    protected String stereoInfo = "";
}
