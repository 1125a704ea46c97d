package de.zenrinia.cosmobasics.chemistry;

/**
 * Class holds information about one irrep.
 *
 */
public class Irrep {
    
    private String name = "";
    private boolean uv = false;
    private boolean cd = false;

    /**
     * Display strings returned by getNeededFor. "-" means neither flag is set.
     */
    private static final String VALUE_NOT = "-";
    private static final String VALUE_UV_VIS = "UV/Vis";
    private static final String VALUE_CD = "CD";
    private static final String VALUE_UV_CD = "UV + CD";

    /**
     * Empty constructor
     */
    public Irrep() {
    }

    /**
     * Constructor
     * @param name name of the irrep
     * @param uv tells, if uv is needed for this irrep
     * @param cd tells, if CD is needed for this irrep.
     */
    public Irrep(String name, boolean uv, boolean cd) {
        this.name = name;
        this.uv = uv;
        this.cd = cd;
    }

    @Override
    public String toString() {
        // Lists and combo boxes show the irrep name. A name set to null makes this return null.
        return name;
    }

    /**
     * Returns a string, which indicates, if UV or CD or both is needed for this irrep.
     * @return UV or CD or both is needed for this irrep.
     */
    public String getNeededFor() {
        // Later checks override earlier ones: uv only gives "UV/Vis", cd only gives "CD", both
        // give "UV + CD", neither gives "-".
        String needFor = VALUE_NOT;
        if (isUv()) {
            needFor = VALUE_UV_VIS;
        }
        if (isCd()) {
            needFor = VALUE_CD;
        }
        if (isUv() && isCd()) {
            needFor = VALUE_UV_CD;
        }
        return needFor;
    }

    /**
     * Returns name of irrep.
     * @return name of irrep
     */
    public String getName() {
        return name;
    }

    /**
     * Set name of irrep.
     * @param name name of irrep
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns true, if UV is needed for this irrep.
     * @return true, if UV is needed for this irrep.
     */
    public boolean isUv() {
        return uv;
    }

    /**
     * Set, if UV is needed or not.
     * @param uv true, if UV is needed for this irrep.
     */
    public void setUv(boolean uv) {
        this.uv = uv;
    }

    /**
     * Returns true, if CD is needed.
     * @return true, if CD is needed.
     */
    public boolean isCd() {
        return cd;
    }

    /**
     * Set, if CD is needed.
     * @param cd true, if CD is needed.
     */
    public void setCd(boolean cd) {
        this.cd = cd;
    }
    
}
