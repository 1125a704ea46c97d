package de.zenrinia.cosmobasics.chemistry;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.JHelper;

/**
 * Describes a cell for 0D to 3D periodic boundaries. Lengths are held in angstroems after any unit
 * conversion, angles are in degrees, and replication settings are created lazily.
 */
public class Periodicity implements Cloneable{
    // Dimension constants
    public static final int DIM_0D = 0;
    public static final int DIM_1D = 1;
    public static final int DIM_2D = 2;
    public static final int DIM_3D = 3;

    // Periodicity angles
    public static Double MIN_ANGLE = 0.000001;
    public static Double MAX_ANGLE = 179.999999;
    public static Double DEFAULT_ANGLE = 90.0;

    // defines the dimension of a periodic boundary
    private int dimension = DIM_0D;

    // Default unit for lengths
    public static String DEFAULT_UNIT = CbConfiguration.getResBString("UNIT_ANGSTROEM");

    // length of vector a in angstroems
    private Double a;
    // length of vector b in angstroems
    private Double b;
    // length of vector c in angstroems
    private Double c;

    // angle alpha in degree
    private double alpha = DEFAULT_ANGLE;
    // angle beta in degree
    private double beta = DEFAULT_ANGLE;
    // angle gamma in degree
    private double gamma = DEFAULT_ANGLE;

    private Replication replication;

    // Some default K-point lines in crystal coordinates
    public static final double[] DEF_KPTLINE1 = {0.75, 0.5, 0.25, 0.5, 0.5, 0.5};
    public static final double[] DEF_KPTLINE2 = {0.5, 0.5, 0.5, 0.0, 0.0, 0.0};
    public static final double[] DEF_KPTLINE3 = {0.0, 0.0, 0.0, 0.5, 0.5, 0.0};
    public static final double[] DEF_KPTLINE4 = {0.5, 0.5, 0.0, 0.75, 0.5, 0.25};
    public static final double[] DEF_KPTLINE5 = {0.75, 0.5, 0.25, 0.75, 0.375, 0.375};

    /**
     * Indexed directly by the DIM_* constants, so entries must stay in 0D, 1D, 2D, 3D order.
     */
    public static final String[] periodicList = {CbConfiguration.resBCbasics.getString("LAB_LIST_0D"),
                                                 CbConfiguration.resBCbasics.getString("LAB_LIST_1D"),
                                                 CbConfiguration.resBCbasics.getString("LAB_LIST_2D"),
                                                 CbConfiguration.resBCbasics.getString("LAB_LIST_3D")};

    /**
     * Same index order as periodicList; the two arrays must stay aligned.
     */
    public static final String[] shortPeriodicList = {CbConfiguration.resBCbasics.getString("LAB_LIST_0D_SHORT"),
            CbConfiguration.resBCbasics.getString("LAB_LIST_1D_SHORT"),
            CbConfiguration.resBCbasics.getString("LAB_LIST_2D_SHORT"),
            CbConfiguration.resBCbasics.getString("LAB_LIST_3D_SHORT")};

    /**
     * This method resets the initial periodicity values
     */
    public void setInitalValuesForVectors(){
        // initial value for length of a, b, c is NULL
        this.a = null;
        this.b = null;
        this.c = null;
        // default value for the alpha, beta gamma angles is 90 degree
        this.alpha = DEFAULT_ANGLE;
        this.beta = DEFAULT_ANGLE;
        this.gamma = DEFAULT_ANGLE;
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    /**
     * Any dimension outside 1..3, including negative values or values set unchecked through the
     * setters, falls back to the 0D label, so the array index never goes out of range.
     */
    public String getDimensionAsString(){
        switch (this.dimension){
            case DIM_1D:
                return this.periodicList[DIM_1D];
            case DIM_2D:
                return this.periodicList[DIM_2D];
            case DIM_3D:
                return this.periodicList[DIM_3D];
            default:
                return this.periodicList[DIM_0D];
        }
    }

    public String getDimensionAsShortString(){
        switch (this.dimension){
            case DIM_1D:
                return this.shortPeriodicList[DIM_1D];
            case DIM_2D:
                return this.shortPeriodicList[DIM_2D];
            case DIM_3D:
                return this.shortPeriodicList[DIM_3D];
            default:
                return this.shortPeriodicList[DIM_0D];
        }
    }

    /**
     * This method tries to parse the given integer value.
     * If no valid integer value can be determined, the method sets the dimension to 0
     * @param value
     */
    public void setDimension(String value){
        // Reset first so that a failed parse yields 0 rather than the previous dimension. A null
        // value throws inside the try and also yields 0. Parsed numbers outside 0..3 are stored as
        // given.
        dimension = 0;
        try{
            dimension = Integer.parseInt(value.trim());
        }
        catch (Exception ex){

        }
    }

    /**
     *
     * @return the length of vector a in angstroems, if no value is set the return value will be 0.0
     */
    public Double getLengthOfA() {
        // Unset (null) and zero length both read as 0.0, so callers cannot tell them apart through
        // this getter.
        if (a != null) {
            return a;
        }
        else{
            return 0.0;
        }
    }

    /**
     * set the length of vector a in angstroems
     *
     * @param a
     */
    public void setLengthOfA(Double a){
        this.a = a;
    }

    /**
     * set the length of vector a
     * @param a the value for the length
     * @param unit the length unit
     */
    public void setLengthOfA(Double a, String unit){
        // An unrecognised unit makes the length null, which clears any earlier value.
        this.a = getValueInDefaultUnit(a, unit);
    }

    /**
     * @return the length of vector b
     */
    public Double getLengthOfB() {
        if (b != null) {
            return b;
        }
        else{
            return 0.0;
        }
    }

    /**
     * set the length of vector b in angstroems
     *
     * @param b
     */
    public void setLengthOfB(Double b) {
        this.b = b;
    }

    /**
     * set the length of vector b
     * @param b the value for the length
     * @param unit the length unit
     */
    public void setLengthOfB(Double b, String unit) {
        this.b = getValueInDefaultUnit(b, unit);
    }

    /**
     * @return the length of vector c in angstroems, if no value is set the return value will be 0.0
     */
    public Double getLengthOfC() {
        if (c != null) {
            return c;
        }
        else{
            return 0.0;
        }
    }

    /**
     * set the length of vector c in angstroems
     *
     * @param c
     */
    public void setLengthOfC(Double c) {
        this.c = c;
    }

    /**
     * set the length of vector c
     * @param c the value for the length
     * @param unit the length unit
     */
    public void setLengthOfC(Double c, String unit) {
        this.c = getValueInDefaultUnit(c, unit);
    }

    /**
     * @return the value of angle alpha in degree
     */
    public double getAngleAlpha() {
        return alpha;
    }

    /**
     * set the value for angle alpha in degree value has to be between min and max angle
     *
     * @param alpha
     */
    public void setAngleAlpha(double alpha) {
        this.alpha = alpha;
    }

    /**
     * @return the value of angle beta in degree
     */
    public double getAngleBeta() {
        return beta;
    }

    /**
     * set the value for angle beta in degree
     * value has to be between min and max angle
     *
     * @param beta
     */
    public void setAngleBeta(double beta) {
        this.beta = beta;
    }

    /**
     * @return the value of angle gamma in degree
     */
    public double getAngleGamma() {
        return gamma;
    }

    /**
     * set the value for angle gamma in degree
     * value has to be between min and max angle
     *
     * @param gamma
     */
    public void setAngleGamma(double gamma) {
        this.gamma = gamma;
    }

    /**
     * Created on first access, so this never returns null; after setReplication(null) the next
     * call creates a fresh default.
     */
    public Replication getReplication(){
        if(this.replication == null){
            this.replication = new Replication();
        }
        return replication;
    }

    public void setReplication(Replication replication){
        this.replication = replication;
    }

    /**
     * Units are matched against the localised resource labels, so callers must pass exactly those
     * strings. A null value returns null without reading unit; a non-null value with a null unit
     * throws.
     */
    private Double getValueInDefaultUnit(Double inValue, String unit){
        Double retValue = null;
        if(inValue != null) {
            if( unit.equals(CbConfiguration.getResBString("UNIT_ANGSTROEM")) ){
                retValue = inValue;
            }
            else if( unit.equals(CbConfiguration.getResBString("UNIT_AU")) ){
                retValue = JHelper.convertAuToAngstroem(inValue);
            }
            else if( unit.equals(CbConfiguration.getResBString("UNIT_PM")) ){
                retValue = JHelper.convertPmToAngstroem(inValue);
            }
        }
        return retValue;
    }

    @Override
    public String toString(){
        return CbConfiguration.getResBString("LAB_PERIODIC_BOUNDARY");
    }

    @Override
    public Periodicity clone() throws CloneNotSupportedException{
        // The result of super.clone() is not used; the copy is built through the setters. A null
        // length stays null in the copy.
        super.clone();
        Periodicity clonedPeriodicity = new Periodicity();
        clonedPeriodicity.setAngleAlpha(this.alpha);
        clonedPeriodicity.setAngleBeta(this.beta);
        clonedPeriodicity.setAngleGamma(this.gamma);
        clonedPeriodicity.setDimension(this.dimension);
        // Plain setters are used so stored lengths are copied without a second unit conversion.
        clonedPeriodicity.setLengthOfA(this.a);
        clonedPeriodicity.setLengthOfB(this.b);
        clonedPeriodicity.setLengthOfC(this.c);
        // Replication is not copied; the clone gets a new default one on its first
        // getReplication() call.
        return clonedPeriodicity;
    }
}
