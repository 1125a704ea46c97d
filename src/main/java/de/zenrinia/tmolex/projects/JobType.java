/*
 * Holds the settings of one calculation job: energy level, RI flag, geometry optimisation or
 * single point, method code, spin scaling, dispersion, semi-empirical functional and numeric
 * options. It keeps those settings in step with an attached ControlData by switching its keyword
 * fields on or off and rewriting their content. Setters such as setRi, setLevel, setMethod and
 * setSemiEmpFunctional write through to controldata. checkControldata works the other way: it
 * rebuilds the fields from the subtitle that toString writes or, when there is none, from which
 * keywords are active. Other methods turn the settings into display labels and command-line
 * parameter strings. controldata is transient, so setControlData must be called before any method
 * that dereferences it.
 */
package de.zenrinia.tmolex.projects;

import de.zenrinia.cosmobasics.chemistry.Irrep;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.IrrepExState;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.menus.jobAttributes.IrrepPanel;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

/**
 * This class stores the information about the calculation method
 * The informations are the same like the properties for a geometry optimization.
 * Here for is a new class created, because you can do a single point calculation
 * with the same parameters like a geometry optimization.
 * The variable <code>geo</code> tells you, if it is a geometry optimization or only a single point calculation.
 */
public class JobType implements Serializable, Cloneable {

    /**
     * Global field of the ressource bundle for the {@link TmoleX} GUI
     */
    public static final transient ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

    /* levels */
    public static final int HF = 1;
    /**
     * Energy level codes run from 1 to 14 and are stored in level. The method codes below reuse
     * many of the same numbers (NMR is 5 like DFT_DISP, ONLY_GEO_OPT is 10 like MOPAC), so a value
     * only means something together with the field it is stored in.
     */
    public static final int DFT = 2;
    public static final int MP2 = 3;
    public static final int CC2 = 4;
    public static final int DFT_DISP = 5;
    public static final int SCS_RI_MP2 = 6;
    public static final int SOS_MP2 = 7;
    public static final int CCSD = 8;
    public static final int CCSDT = 9;
    public static final int MOPAC = 10;
    public static final int DFT_PERIODIC = 11;
    public static final int ADC2 = 12;
    public static final int RI_RPA = 13;
    public static final int SEMI_EMP = 14;
    /* methods */
    public static final int NMR = 5;
    /**
     * Method codes, stored in method. setMethod and canUseMoreCPUs treat every code above
     * ONLY_GEO_OPT (10) as a property-type job. Any new code therefore has to respect where it
     * sits relative to 10.
     */
    public static final int FREQ = 6;
    public static final int EX_STATE = 7;
    public static final int TRANS = 8;
    public static final int ISOCAVITY = 9;
    public static final int ONLY_GEO_OPT = 10;

    /**
     * Codes 11 to 15 are population analyses. setPropertySettings switches the pop keyword on for
     * them, and setMethod clears pop for every code above SPECTRUM (20). So after setMethod the
     * ESP, EPN, plotting, DOS and Fukui codes (21 to 28) never keep pop.
     */
    public static final int PROPERTY_MULLIKEN = 11;
    public static final int PROPERTY_PABOON = 12;
    public static final int PROPERTY_WIBERG = 13;
    public static final int PROPERTY_LOEWDIN = 14;
    public static final int PROPERTY_NBO = 15;
    public static final int PROPERTY_MOMENTS = 16;
    public static final int PROPERTY_ESP_FIT = 21;
    public static final int PROPERTY_ESP_FIT_KOLLMAN = 22;
    public static final int PROPERTY_EPN = 23;
    public static final int PROPERTY_PLOT_ORBITALS = 26;
    public static final int PROPERTY_DOS = 27;
    public static final int PROPERTY_FUKUI = 28;
    public static final int FREQ_NUMERICALLY = 24;

    public static final int VCD = 25;
    public static final int WOELFLING = 30;

    /**
     * Excited-state variants with gradient density and with vertical excitation. Their values 60
     * and 61 lie above both ONLY_GEO_OPT and SPECTRUM, so range tests on method list them
     * explicitly, as setMethod, resetKeywords and canUseMoreCPUs do.
     */
    public static final int EX_STATE_GD = 60;
    public static final int EX_STATE_VE = 61;

    /**
     * Used as a boundary rather than as a user choice: setMethod clears the ESP keywords for codes
     * below 20 and the pop keyword for codes above 20.
     */
    public static final int SPECTRUM = 20;

    public static final int SINGLET = 1;
    public static final int TRIPLET = 3;
    public static final int GRADIENT = 4;

    public static final int TDA = 100;

    /**
     * Offsets for parameterForMethod of excited-state jobs, read by defineIdentifier. Values below
     * 30 or from TDA (100) up count as UV/Vis, 30 to 59 as polarizability, and 60 to 99 as
     * hyperpolarizability. Within that last range, 61 (HYPER_POLARIZABILITY + STATIC) marks the
     * static case.
     */
    public static final int POLARIZABILITY = 30;
    public static final int HYPER_POLARIZABILITY = 60;

    public static final int STATIC = 1;
    public static final int GROUND_STATE = 50;

    /**
     * Zero stands for no method (a plain single point) in method, for no scaling in spin and for
     * no dispersion in disp.
     */
    public static final int NONE = 0;

    /**
     * Spin-component scaling codes for spin. getSpinAsString maps them to the localised labels
     * below, and any other value reads as STR_NONE.
     */
    public static final int SCS = 1;
    public static final int SOS = 2;
    public static final String STR_NONE = resBTmoleX.getString("RB_DFT_NONE");
    public static final String STR_SCS = resBTmoleX.getString("DEF_SPIN_SCS");
    public static final String STR_SOS = resBTmoleX.getString("DEF_SPIN_SOS");

    /**
     * Dispersion codes for disp. Each has a long label (STR_DISP*) used by the string setters and
     * a short label (STR_D*) used in getLevelInfos. The static helpers convert between the three
     * forms and fall back to NONE or STR_NONE for anything unknown.
     */
    public static final int DISP2 = 1;
    public static final int DISP3 = 2;
    public static final int DISP3_BJ = 3;
    public static final int DISP4 = 4;

    public static final int DISP3_FUNC_HF = 5;

    public static final String STR_DISP2 = resBTmoleX.getString("RB_DFT_D2");
    public static final String STR_DISP3 = resBTmoleX.getString("RB_DFT_D3");
    public static final String STR_DISP3_BJ = resBTmoleX.getString("RB_DFT_D3_BJ");
    public static final String STR_DISP4 = resBTmoleX.getString("RB_DFT_D4");
    public static final String STR_D2 = resBTmoleX.getString("DEF_DFT_D2");
    public static final String STR_D3 = resBTmoleX.getString("DEF_DFT_D3");
    public static final String STR_D3_BJ = resBTmoleX.getString("DEF_DFT_D3_BJ");
    public static final String STR_D4 = resBTmoleX.getString("DEF_DFT_D4");

    /**
     * Method tokens that getMethodFromInt writes into the subtitle and that getMethodFromString
     * parses back. Changing a token means subtitles already written with the old text no longer
     * parse to the same method.
     */
    public static final String METHOD_TRANS = "TRANS";
    public static final String METHOD_ISOCAVITY = "ISOCAVITY";
    public static final String METHOD_EXCITED_STATE = "EX-STATE";
    /**
     * Alternative spelling that getMethodFromString still accepts for EX_STATE; getMethodFromInt
     * writes the hyphenated form instead.
     */
    public static final String METHOD_EXCITED_STATE_OLD = "EX_STATE";
    public static final String METHOD_EXCITED_STATE_ENERGY_GD = "EX_STATE_GRADIENT_DENSITY";
    public static final String METHOD_EXCITED_STATE_ENERGY_VE = "EX_STATE_VERTICAL_EXCITATION";
    public static final String METHOD_FREQ = "FREQ";
    public static final String METHOD_FREQ_NUMERICALLY = "FREQ_NUMERICALLY";
    /**
     * getMethodFromInt writes this token for method 10, because MOPAC and ONLY_GEO_OPT share that
     * value; getMethodFromString maps it back to ONLY_GEO_OPT.
     */
    public static final String METHOD_MOPAC = "GEO_OPT";
    public static final String METHOD_GEO = "GEO";
    public static final String METHOD_NMR = "NMR";
    public static final String METHOD_PROPERTY_EPN = "PROPERTY_EPN";
    public static final String METHOD_PROPERTY_ESP_FIT = "PROPERTY_ESP";
    public static final String METHOD_PROPERTY_ESP_FIT_KOLLMAN = "PROPERTY_ESP_KOLLMAN";
    public static final String METHOD_PROPERTY_LOEWDIN = "PROPERTY_LOEWDIN";
    public static final String METHOD_PROPERTY_MOMENTS = "PROPERTY_MOMENTS";
    public static final String METHOD_PROPERTY_MULLIKEN = "PROPERTY_MULLIKEN";
    public static final String METHOD_PROPERTY_NBO = "PROPERTY_NBO";
    public static final String METHOD_PROPERTY_PABOON = "PROPERTY_PABOON";
    public static final String METHOD_PROPERTY_PLOT_ORBITALS = "PROPERTY_PLOT_ORBITALS";
    public static final String METHOD_PROPERTY_WIBERG = "PROPERTY_WIBERG";
    public static final String METHOD_PROPERTY_DOS = "PROPERTY_DOS";
    public static final String METHOD_PROPERTY_FUKUI = "PROPERTY_FUKUI";

    public static final String METHOD_VCD = "VIBRATIONAL_CIRCULAR";

    public static final String METHOD_WOELFLING = "WOELFLING";

    /**
     * Label shown in the tree. getIdentifier restores the geometry label whenever this is null,
     * for example after setIdentifier(null).
     */
    private String identifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO");
    /**
     * Mirrors whether the RI keywords are set in controldata. setRi changes the flag and the
     * keywords together. checkControldata, when it has no subtitle, writes this field directly and
     * leaves the keywords alone.
     */
    private boolean ri = true; // if true the ri approximation will be use for
    // the energy calculation
    private int level = DFT;
    /**
     * True for a geometry optimisation and false for a single point. setLevel forces it to false
     * for CCSD and CCSD(T).
     */
    private boolean geo = true; // geometry optimisation aktiv
    private boolean raman;
    private String functional = ""; // the calculated functional
    /**
     * Compared by value with the DEF_FUNCTIONAL_* labels in setSemiEmpFunctional and
     * createParameter. It needs to hold one of SEMI_EMP_FUNCTIONALS for tb or turpac to get a
     * matching method.
     */
    private String semiEmpFunctional = resBTmoleX.getString("DEF_FUNCTIONAL_GFN2");
    private boolean semiEmpiricCosmo;
    /**
     * Scratch holder for the soes content that setExcitedSettings builds from an irrep list;
     * nothing else in this class reads it.
     */
    private String tempContent = "";
    private int charge; // charge of the molecule
    /**
     * setCharge writes only this float. getCharge prefers the int field when that is non-zero, and
     * toString prints this float cast to int.
     */
    private float flCharge; // charge of the molecule
    private String symmetry; // symmetry of the molecule
    private String basis; // choosen basis
    /**
     * 0 (NONE) is a plain single point; other values are the method codes above.
     */
    private int method = 0; // method of calculation
    private int spin = 0; // spin-state
    private int disp = 0; // dispersion
    private boolean dispHF3c = false; // dispersion
    /**
     * The default -999999999 is what getFreezingPoint returns until setFreezingPoint is called;
     * this class only stores and returns the value.
     */
    private double freezingPoint = -999999999; // the freezing point
    private boolean gradient;
    private boolean writeGasphaseGeometry;
    /**
     * The optimisation defaults come from TmoleXRessources when the object is built;
     * createParameter overwrites all three with the values it is given.
     */
    private int paramGeoCycles = TmoleXRessources.getNoOfCycles();
    private int paramGeoEnergy = TmoleXRessources.getEnergyConvergence();
    private int paramGeoGradient = TmoleXRessources.getGradientNorm();
    /**
     * Extra numeric option for the method, written by setMethod. For excited states it carries the
     * polarizability and TDA offsets that defineIdentifier tests.
     */
    private int parameterForMethod;
    private boolean optimizeCell = false;
    private boolean includeWeightDerivatives = false;
    /**
     * Numerical-force options. createNumforceParameter stores its arguments here before it builds
     * the flags from them.
     */
    private boolean pN_gradientCheck;
    private boolean pN_setEconomic;
    private boolean pN_RegognizeFrozen;
    private float pN_diffIncrement;
    /**
     * Settings for the periodic density of states. setPropertySettings deletes each dosper
     * sub-option whose value here is 0 and writes the others.
     */
    private double dos_width;
    private int dos_points;
    private double dos_emin;
    private double dos_emax;
    /**
     * A null value means the option is left out of both forms of createParamsForFukui.
     */
    private Integer charge1Fukui;
    private Integer charge2Fukui;
    private Integer multiplicity1Fukui;
    private Integer multiplicity2Fukui;
    private int selectedOrbitalHomo = 0;
    private int selectedOrbitalLumo = 0;

    /**
     * Transient, so an object that is freshly built or deserialised has no ControlData until
     * setControlData is called. clone copies the reference, so a clone and its source edit the
     * same ControlData.
     */
    private transient ControlData controldata;

    // standard serial version id
    private static final long serialVersionUID = 40L;

    /**
     * Offered semi-empirical functionals. The first two (GFN2, GFN1) run through the tb keyword
     * and the rest through turpac, as setSemiEmpFunctional decides.
     */
    public static final String[] SEMI_EMP_FUNCTIONALS = {
            resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"), resBTmoleX.getString("DEF_FUNCTIONAL_GFN1"),
            resBTmoleX.getString("DEF_FUNCTIONAL_AM1"), resBTmoleX.getString("DEF_FUNCTIONAL_PM3"),
            resBTmoleX.getString("DEF_FUNCTIONAL_MNDO"), resBTmoleX.getString("DEF_FUNCTIONAL_MINDO_3")};

    /**
     * Spectrum units. setExcitedSettings turns the UNIT_1_CM entry into rcm and copies any other
     * unit unchanged.
     */
    public static final String[] UNITS = {CbConfiguration.getResBString("UNIT_1_CM"),
            CbConfiguration.getResBString("UNIT_AU"), CbConfiguration.getResBString("UNIT_EV"),
            CbConfiguration.getResBString("UNIT_NM")};

    /**
     * This Method returns the identifier String for the Tree-Visualisation.
     */
    public String getIdentifier() {
        // Falls back to the geometry label instead of returning null, so callers always get text.
        if (identifier == null) {
            identifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO");
        }
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * This method defines a short identifier to see, what are the the target, of the calculation -> Geometry
     * Optimisation, Frequencies or Excited States.
     *
     * @param jobtype
     *                    JobType object, which contains the information for the
     *                    calculation
     */
    public void defineIdentifier(JobType jobtype) {
        // The label is chosen from the argument's method and flags, not from this object's own
        // fields, and stored in this object's identifier. It starts as the geometry label, and
        // every case below overwrites it.
        identifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO");

        switch (jobtype.getMethod()) {
            case NMR:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_NMR");
                break;
            case FREQ:
            // Analytic and numerical frequencies share one label.
            case FREQ_NUMERICALLY:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_FREQ");
                break;
            case EX_STATE:
                // Within EX_STATE the geometry flag is tested first, then Raman, and then
                // parameterForMethod chooses between the UV/Vis, polarizability and
                // hyperpolarizability labels.
                if (jobtype.isGeo()) {
                    identifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO_EX");
                } else if (jobtype.getMethod() == EX_STATE_VE) {
                    identifier = TmoleX.getResBString("KEY_JOB_TYPE_SP_EX");
                } else if (jobtype.getMethod() == EX_STATE_GD) {
                    identifier = TmoleX.getResBString("KEY_JOB_TYPE_SP_EX_GRAD");
                } else if (jobtype.isRaman()) {
                    identifier = TmoleX.getResBString("KEY_JOB_TYPE_RAMAN");
                } else {
                    // Example: parameter 0, 5 or 100 gives UV/Vis; 30 gives polarizability; 61
                    // gives static hyperpolarizability and 62 dynamic hyperpolarizability.
                    if ((jobtype.getParameterForMethod() == 0) || (jobtype.getParameterForMethod() < POLARIZABILITY)
                            || (jobtype.getParameterForMethod() >= TDA)) {
                        identifier = TmoleX.getResBString("KEY_JOB_TYPE_UV_VIS");
                    } else {
                        if ((jobtype.getParameterForMethod() >= HYPER_POLARIZABILITY) && (jobtype.getParameterForMethod() < TDA)) {
                            if (jobtype.getParameterForMethod() == HYPER_POLARIZABILITY + STATIC) {
                                identifier = TmoleX.getResBString("KEY_JOB_TYPE_STATIC_HYP_POL");
                            } else {
                                // calculation for the \alpha_Frq, \beta_Frq,
                                // \gamma_Frq
                                identifier = TmoleX.getResBString("KEY_JOB_TYPE_DYN_HYP_POL");
                            }
                        } else if ((jobtype.getParameterForMethod() >= POLARIZABILITY) && (jobtype.getParameterForMethod() < HYPER_POLARIZABILITY)) {
                            // calculation for the polarizability: \alpha_Frq
                            identifier = TmoleX.getResBString("KEY_JOB_TYPE_POL");
                        } else {
                            identifier = TmoleX.getResBString("KEY_JOB_TYPE_SP");
                        }
                    }
                }
                break;
            // A pure optimisation job is labelled by geo: a geometry optimisation or a single
            // point.
            case ONLY_GEO_OPT:
                if (jobtype.isGeo()) {
                    identifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO");
                } else {
                    identifier = TmoleX.getResBString("KEY_JOB_TYPE_SP");
                }
                break;
            case VCD:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_VCD");
                break;
            case PROPERTY_MULLIKEN:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_MULLIKEN");
                break;
            case PROPERTY_PABOON:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_PABOON");
                break;
            case PROPERTY_WIBERG:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_WIBERG");
                break;
            case PROPERTY_LOEWDIN:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_LOEWDIN");
                break;
            case PROPERTY_NBO:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_NBO");
                break;
            case PROPERTY_MOMENTS:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_MOM");
                break;
            case PROPERTY_ESP_FIT:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_ESP");
                break;
            case PROPERTY_ESP_FIT_KOLLMAN:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_ESP_MK");
                break;
            case PROPERTY_EPN:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_EPN");
                break;
            case PROPERTY_PLOT_ORBITALS:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_MO_PLOT");
                break;
            case PROPERTY_DOS:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_DOS");
                break;
            case PROPERTY_FUKUI:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_FUKUI");
                break;
            // The two high excited-state codes have their own cases, because their values differ
            // from EX_STATE.
            case EX_STATE_VE:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_SP_EX");
                break;
            case EX_STATE_GD:
                identifier = TmoleX.getResBString("KEY_JOB_TYPE_SP_EX_GRAD");
                break;
            // Codes without a case, including NONE, TRANS, ISOCAVITY and WOELFLING, get the
            // geometry or single-point label according to geo.
            default:
                if (jobtype.isGeo()) {
                    identifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO");
                } else {
                    identifier = TmoleX.getResBString("KEY_JOB_TYPE_SP");
                }
        }
    }

    /**
     * This method returns the value of the ri variable Only if it's true, the RI-CC2 screening equation to the energy
     * calculation is used, else not.
     */
    public boolean isRi() {
        return ri;
    }

    /**
     * Clone the object
     *
     * @return JobType for the shalloClone.
     */
    @Override
    public JobType clone() {
        JobType jobtype = null;
        try {
            // Shallow copy through Object.clone: primitives and string references are copied,
            // while the Integer Fukui values and the controldata reference are shared with the
            // source.
            jobtype = (JobType) super.clone();
        } catch (CloneNotSupportedException e) {
            // JobType implements Cloneable, so this branch is not expected to run; if it does, it
            // surfaces as an InternalError rather than a checked exception.
            throw new InternalError(); // should not happen
        }
        return jobtype;
    }

    /**
     * This method sets the value of the ri variable. Only if it's true, the RI-CC2 screening equation to the energy
     * calculation is used, else not.
     */
    public void setRi(boolean inRi) {
        // Acts when the flag changes or when rij is inactive, so calling setRi with the current
        // value still rebuilds the RI keywords once rij has been switched off. controldata is
        // dereferenced before anything else, so it must be attached.
        if ((ri != inRi) || !controldata.getControlKeywords().getControlField("rij").isActive()) {
            /* set controldata */
            if (inRi) {
                // ricore is switched on for every RI job. The DFT-family levels and the
                // semi-empirical level get the RI-DFT keyword set; all other levels (HF, MP2, CC2
                // and so on) get the RICC2 set.
                controldata.getControlField("ricore").setActive(true);
                if ((level == JobType.DFT) || (level == JobType.DFT_DISP) || (level == JobType.DFT_PERIODIC)
                        || (level == JobType.RI_RPA) || (level == JobType.SEMI_EMP)) {
                    controldata.getControlKeywords().setRiDftControls();
                } else {
                    controldata.getControlKeywords().setRicc2Controls();
                }
            } else {
                /* disable and clear all keywords */
                controldata.getControlKeywords().setNoRiControls();
            }
            // The field is stored after the keyword calls and before riChanged, so riChanged runs
            // with both already updated.
            this.ri = inRi;
            controldata.riChanged();
        }
    }

    /**
     * This method returns the level of energy calculation: DFT, MFF-RPA, RIDFT, CC2, ...
     *
     */
    public int getLevel() {
        return level;
    }

    /**
     * This method returns the level of energy calculation as a String: DFT, CC2, ...
     */
    public String getLevelAsString() {
        return getLevelAsString(level);
    }

    /**
     * This method returns the level of energy calculation as a String: DFT, CC2, ...
     *
     * @param iLevel level value
     */
    public static String getLevelAsString(int iLevel) {

        String strLevel;
        // MP2 and its SCS and SOS level codes share the MP2 label. MOPAC and any unknown value
        // fall back to the DFT label.
        switch (iLevel) {
            case HF:
                strLevel = resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK");
                break;
            case DFT:
                strLevel = resBTmoleX.getString("DEF_LEVEL_DFT");
                break;
            case MP2:
            case SCS_RI_MP2:
            case SOS_MP2:
                strLevel = resBTmoleX.getString("DEF_LEVEL_MP2");
                break;
            case CC2:
                strLevel = resBTmoleX.getString("DEF_LEVEL_CC2");
                break;
            case DFT_DISP:
                strLevel = resBTmoleX.getString("DEF_LEVEL_DFT_DISP");
                break;
            case CCSD:
                strLevel = resBTmoleX.getString("DEF_LEVEL_CCSD");
                break;
            case CCSDT:
                strLevel = resBTmoleX.getString("DEF_LEVEL_CCSD_T");
                break;
            case DFT_PERIODIC:
                strLevel = resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC");
                break;
            case ADC2:
                strLevel = resBTmoleX.getString("DEF_LEVEL_ADC2");
                break;
            case RI_RPA:
                strLevel = resBTmoleX.getString("DEF_LEVEL_RI_RPA");
                break;
            case SEMI_EMP:
                strLevel = resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL");
                break;
            default:
                strLevel = resBTmoleX.getString("DEF_LEVEL_DFT");
                break;
        }

        return strLevel;
    }

    /**
     * This method sets the level of energy calculation: DFT, MFF-RPA, RIDFT, CC2, ...
     *
     */
    public void setLevel(int inLevel) {
        // The plain form always asks for keyword defaults; setLevel(int, boolean) still skips them
        // when the level does not change.
        setLevel(inLevel, true);
    }

    public void setLevelFromString(String str_level) {
        setLevel(getLevelFromString(str_level));
    }

    public int getLevelFromString(String str_level) {
        // Compares against the localised labels by exact equality. The SCS and SOS MP2 labels both
        // map to plain MP2 and leave spin alone, and an unknown or null string yields DFT.
        if (resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK").equals(str_level)) {
            return JobType.HF;
        } else if (resBTmoleX.getString("DEF_LEVEL_DFT").equals(str_level)) {
            return JobType.DFT;
        } else if (resBTmoleX.getString("DEF_LEVEL_DFT_DISP").equals(str_level)) {
            return JobType.DFT_DISP;
        } else if (resBTmoleX.getString("DEF_LEVEL_RI_RPA").equals(str_level)) {
            return JobType.RI_RPA;
        } else if (resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC").equals(str_level)) {
            return JobType.DFT_PERIODIC;
        } else if (resBTmoleX.getString("DEF_LEVEL_MP2").equals(str_level)) {
            return JobType.MP2;
        } else if (resBTmoleX.getString("DEF_LEVEL_SCS_MP2").equals(str_level)) {
            return JobType.MP2;
        } else if (resBTmoleX.getString("DEF_LEVEL_SOS_MP2").equals(str_level)) {
            return JobType.MP2;
        } else if (resBTmoleX.getString("DEF_LEVEL_CC2").equals(str_level)) {
            return JobType.CC2;
        } else if (resBTmoleX.getString("DEF_LEVEL_ADC2").equals(str_level)) {
            return JobType.ADC2;
        } else if (resBTmoleX.getString("DEF_LEVEL_CCSD").equals(str_level)) {
            return JobType.CCSD;
        } else if (resBTmoleX.getString("DEF_LEVEL_CCSD_T").equals(str_level)) {
            return JobType.CCSDT;
        } else if (resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL").equals(str_level)) {
            return JobType.SEMI_EMP;
        }
        return JobType.DFT;
    }

    public int getSpin() {
        return spin;
    }

    public String getSpinAsString() {
        String strSpin;
        switch (spin) {
            case NONE:
                strSpin = STR_NONE;
                break;
            case SCS:
                strSpin = STR_SCS;
                break;
            case SOS:
                strSpin = STR_SOS;
                break;
            default:
                strSpin = STR_NONE;
                break;
        }

        return strSpin;
    }

    /**
     * This method sets the spin feature for the energy calculation: SCS-RI-MP2, SOS-RI-MP2, ...
     */
    public void setSpin(int spin, boolean setForRun) {
        // The code is stored first. Keywords are updated only when controldata exists and
        // setForRun is true, and they use the current level, so call setLevel before setSpin when
        // both change.
        this.spin = spin;
        if ((controldata != null) && setForRun) {
            controldata.getControlKeywords().setControlFieldsForSpin(spin, level);
        }
    }

    public int getDisp() {
        return disp;
    }

    public static String getDispAsLongString(String shortVersion) {

        String dispAsLongString;

        // Translates a short label into the matching long one. For example, STR_D3 gives
        // STR_DISP3, and anything else, including null, gives STR_NONE.
        if (STR_D2.equals(shortVersion)) {
            dispAsLongString = STR_DISP2;
        } else if (STR_D3.equals(shortVersion)) {
            dispAsLongString = STR_DISP3;
        } else if (STR_D3_BJ.equals(shortVersion)) {
            dispAsLongString = STR_DISP3_BJ;
        } else if (STR_D4.equals(shortVersion)) {
            dispAsLongString = STR_DISP4;
        } else {
            dispAsLongString = STR_NONE;
        }

        return dispAsLongString;
    }

    /**
     * This method returns the dispersion feature.
     */
    public String getDispAsString() {
        return getDispAsString(disp);
    }

    /**
     * This method returns the dispersion.
     *
     * @param iDisp the disp as int
     */
    public static String getDispAsString(int iDisp) {

        String dispAsString;

        // Unknown codes, including NONE and DISP3_FUNC_HF, read as STR_NONE.
        switch (iDisp) {
            case DISP2:
                dispAsString = STR_DISP2;
                break;
            case DISP3:
                dispAsString = STR_DISP3;
                break;
            case DISP3_BJ:
                dispAsString = STR_DISP3_BJ;
                break;
            case DISP4:
                dispAsString = STR_DISP4;
                break;
            default:
                dispAsString = STR_NONE;
                break;
        }

        return dispAsString;
    }

    /**
     * This method returns the given dispersion as short String.
     */
    public String getDispAsShortString() {
        return getDispAsShortString(disp);
    }

    /**
     * This method returns the given dispersion as short String.
     *
     * @param iDisp disp value
     * @return the disp as short string
     */
    public static String getDispAsShortString(int iDisp) {

        String dispAsShortString;
        // Same mapping as getDispAsString, but to the short labels; unknown codes again give
        // STR_NONE.
        switch (iDisp) {
            case DISP2:
                dispAsShortString = STR_D2;
                break;
            case DISP3:
                dispAsShortString = STR_D3;
                break;
            case DISP3_BJ:
                dispAsShortString = STR_D3_BJ;
                break;
            case DISP4:
                dispAsShortString = STR_D4;
                break;
            default:
                dispAsShortString = STR_NONE;
                break;
        }

        return dispAsShortString;
    }

    public void setDispFromString(String str_disp) {

        // Expects long labels; a short label or null sets dispersion to NONE.
        if (STR_DISP2.equals(str_disp)) {
            setDisp(DISP2);
        } else if (STR_DISP3.equals(str_disp)) {
            setDisp(DISP3);
        } else if (STR_DISP3_BJ.equals(str_disp)) {
            setDisp(DISP3_BJ);
        } else if (STR_DISP4.equals(str_disp)) {
            setDisp(DISP4);
        } else {
            setDisp(NONE);
        }
    }

    public static int getDispFromString(String strDisp) {

        int dispValue;
        if (STR_DISP2.equals(strDisp)) {
            dispValue = DISP2;
        } else if (STR_DISP3.equals(strDisp)) {
            dispValue = DISP3;
        } else if (STR_DISP3_BJ.equals(strDisp)) {
            dispValue = DISP3_BJ;
        } else if (STR_DISP4.equals(strDisp)) {
            dispValue = DISP4;
        } else {
            dispValue = NONE;
        }
        return dispValue;
    }

    /**
     * Same mapping as getDispFromString, but for the short labels.
     */
    public static int getDispFromShortString(String strDisp) {

        int dispValue;
        if (STR_D2.equals(strDisp)) {
            dispValue = DISP2;
        } else if (STR_D3.equals(strDisp)) {
            dispValue = DISP3;
        } else if (STR_D3_BJ.equals(strDisp)) {
            dispValue = DISP3_BJ;
        } else if (STR_D4.equals(strDisp)) {
            dispValue = DISP4;
        } else {
            dispValue = NONE;
        }
        return dispValue;
    }

    public void setDisp(int disp) {
        // Only the field changes; no keyword in controldata is touched here.
        this.disp = disp;
    }

    public boolean isDispHF3c() {
        return dispHF3c;
    }

    /**
     * This method sets the dispersion feature for the energy calculation.
     */
    public void setDispHF3c(boolean dispHF3c) {
        this.dispHF3c = dispHF3c;
    }

    /**
     * This method sets the spin feature for the energy calculation: SCS-RI-MP2, SOS-RI-MP2, ...
     */
    public void setSpin(String spin, boolean setForRun) {
        /* transform if it is on this ways */
        if (resBTmoleX.getString("DEF_SPIN_SCS").equals(spin)) {
            // Only the SCS and SOS labels change spin. Any other text, including the none label,
            // keeps the previous value, which differs from setSpin(int).
            this.spin = JobType.SCS;
        } else if (resBTmoleX.getString("DEF_SPIN_SOS").equals(spin)) {
            this.spin = JobType.SOS;
        }
        if ((controldata != null) && setForRun) {
            controldata.getControlKeywords().setControlFieldsForSpin(this.spin, level);
        }
    }

    /**
     * This method sets the level of energy calculation: DFT, MFF-RPA, RIDFT, CC2, ... The values of the control
     * fields/subfields for defaults will set, if param deafaults is true
     */
    public void setLevel(int inLevel, boolean defaults) {
        // the default values will only set, if the level has changed
        if (defaults && (this.level == inLevel)) {
            // Example: with level DFT, setLevel(DFT, true) behaves like defaults false, while
            // setLevel(HF, true) turns RI off and reloads the HF keyword defaults.
            defaults = false;
        }
        // The level is stored before setRi runs, so setRi picks the RI-DFT or RICC2 keyword set
        // for the new level. setRi dereferences controldata, so a changed level with defaults
        // needs controldata attached.
        this.level = inLevel;
        if (defaults && (inLevel == JobType.HF)) {
            /* HF is set -> ri is always set to false */
            setRi(false);
        } else if (defaults) {
            /* level > HF */
            setRi(true);
        }

        /* if the level is CCSD or CCSD(T) always set the energy calculation */
        if ((inLevel == JobType.CCSD) || (inLevel == JobType.CCSDT)) {
            /* get the energy only */
            setGeo(false, true);
        }

        /* set the default values of the keywords only if the level has changed */
        if (controldata != null && defaults) {
            // Keyword defaults for the level are loaded last, after RI and geo have been adjusted,
            // and only when the level actually changed.
            controldata.getControlKeywords().setControlFieldsForJobType(inLevel);
        }
    }

    public boolean isRaman() {
        return raman;
    }

    public void setRaman(boolean inRaman) {
        raman = inRaman;
    }

    public boolean isSemiEmpiricCosmo() {
        return semiEmpiricCosmo;
    }

    public void setSemiEmpiricCosmo(boolean semiEmpiricCosmo) {
        this.semiEmpiricCosmo = semiEmpiricCosmo;
        // The flag is always stored. The turpac content changes only when controldata exists and
        // turpac is active, so tb-based GFN jobs are not touched.
        if ((controldata != null) && controldata.getControlField("turpac").isActive()) {
            if (semiEmpiricCosmo) {
                if (controldata.getControlField("turpac").getContent() != null) {
                    // Adds coswrt on its own line only once. For example, content AM1 becomes AM1,
                    // a line separator and " coswrt".
                    if (!controldata.getControlField("turpac").getContent().contains("coswrt")) {
                        controldata.getControlField("turpac")
                                .setContent(controldata.getControlField("turpac").getContent()
                                        + System.getProperty("line.separator") + " coswrt");
                    }
                } else {
                    // Empty turpac content becomes just coswrt.
                    controldata.getControlField("turpac").setContent("coswrt");
                }
            } else if (controldata.getControlField("turpac").getContent() != null) {
                // Removes coswrt in either form. Example: AM1 plus a separator plus " coswrt" has
                // no separator directly followed by coswrt, so the second branch strips coswrt,
                // and trim drops the leftover separator and space, giving AM1.
                if (controldata.getControlField("turpac").getContent()
                        .contains(System.getProperty("line.separator") + "coswrt")) {
                    controldata.getControlField("turpac")
                            .setContent(controldata.getControlField("turpac").getContent()
                                    .replace(System.getProperty("line.separator") + "coswrt", "").trim());
                } else if (controldata.getControlField("turpac").getContent().contains("coswrt")) {
                    controldata.getControlField("turpac")
                            .setContent(controldata.getControlField("turpac").getContent().replace("coswrt", "").trim());
                }
            }
        }
    }

    /**
     * Sets the JobType parameters described by the content in the controldata.
     */
    public void checkControldata() {

        // Without controldata nothing changes. With a subtitle of more than one character the
        // settings are parsed from it; otherwise they are inferred from which keywords are active.
        if (controldata != null) {

            // The subtitle is the text toString writes, for example
            // "GEO,<level>/RI,<functional>,charge 0,<symmetry>,<basis>,FREQ" for DFT. It is split
            // at commas into GEO or SP, the level with its RI marker, the functional where the
            // level has one, the charge, symmetry, basis and method.
            if ((controldata.getControlField("subtitle") != null)
                    && controldata.getControlField("subtitle").isActive()
                    && (controldata.getControlField("subtitle").getContent().length() > 1)) {
                /* analyse the subtitle */
                String[] subtitle = controldata.getControlField("subtitle").getContent().split(",");

                /* first part is the geo(true/false) */
                if (subtitle.length > 0) {
                    // Uses substring tests, so a first token containing neither GEO nor SP leaves
                    // geo unchanged. setDefaults is false, so last step is left as it is.
                    if (subtitle[0].indexOf("GEO") != -1) {
                        setGeo(true, false);
                    } else if (subtitle[0].indexOf("SP") != -1) {
                        setGeo(false, false);
                    }
                }

                /* second is the level -> HF, DFT, CC2, -RI */
                if (subtitle.length > 1) {
                    // Matching is by substring in this order, so when one level label occurs
                    // inside another the earlier test decides. With defaults false, setLevel only
                    // stores the level, although CCSD and CCSD(T) still force a single point.
                    if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK")) != -1) {
                        setLevel(HF, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC_KEY")) != -1) {
                        setLevel(DFT_PERIODIC, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_DFT_DISP")) != -1) {
                        setLevel(DFT_DISP, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_DFT")) != -1) {
                        setLevel(DFT, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_SCS_MP2")) != -1) {
                        setLevel(MP2, false);
                        // The SCS and SOS variants become MP2 plus a spin code, without updating
                        // any keywords.
                        setSpin(SCS, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_SOS_MP2")) != -1) {
                        setLevel(MP2, false);
                        setSpin(SOS, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_MP2")) != -1) {
                        setLevel(MP2, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_CC2")) != -1) {
                        setLevel(CC2, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_ADC2")) != -1) {
                        setLevel(ADC2, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_CCSD_T")) != -1) {
                        setLevel(CCSDT, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_CCSD")) != -1) {
                        setLevel(CCSD, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_RI_RPA")) != -1) {
                        setLevel(RI_RPA, false);
                    } else if (subtitle[1].indexOf(resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL")) != -1) {
                        setLevel(SEMI_EMP, false);
                    }
                    // RI comes from a /RI marker, and /no-RI does not contain that substring.
                    // Going through setRi also rewrites the RI keywords whenever the value changes
                    // or rij is inactive.
                    if (subtitle[1].indexOf("/RI") != -1) {
                        setRi(true);
                    } else {
                        setRi(false);
                    }
                }

                // For semi-empirical jobs position 2 holds the functional name, so the subtitle
                // needs at least three tokens here. setSemiEmpFunctional then switches tb or
                // turpac to match.
                if (getLevel() == SEMI_EMP) {
                    setSemiEmpFunctional(subtitle[2]);
                }

                /*
                 * third(one cycle later for DFT, RIDFT-RPA and semi-empirical
                 * jobs) is the functional
                 */

                int index = 5;
                /*
                 * set the index one forward for DFT, RIDFT-RPA and semi-empirical jobs
                 */
                if ((level == DFT) || (level == RI_RPA) || (level == SEMI_EMP)) {
                    // Example: a DFT subtitle with seven tokens has its method at index 6, and an
                    // MP2 subtitle with six tokens at index 5. Shorter subtitles leave method
                    // unchanged.
                    index++;
                }

                /* if all informations are set only. e.g. method */
                if (((index == 6) && (subtitle.length >= 7)) || ((index == 5) && (subtitle.length >= 6))) {
                    setMethodFromString(subtitle[index]);
                }
            } else {
                // estimate the level
                if ((controldata.getControlField("ricc2") != null) && controldata.getControlField("ricc2").isActive()) {
                    // Without a usable subtitle, level and spin are read from the ricc2 content by
                    // substring and written straight into the fields, bypassing setLevel and its
                    // keyword defaults. For example, content with cc2 and scs gives CC2 with SCS.
                    if (controldata.getControlField("ricc2").getContent().indexOf("cc2") != -1) {
                        if ((controldata.getControlField("ricc2").getContent().indexOf("cc2") != -1)
                                && (controldata.getControlField("ricc2").getContent().indexOf("scs") != -1)) {
                            level = CC2;
                            spin = SCS;
                        } else if ((controldata.getControlField("ricc2").getContent().indexOf("cc2") != -1)
                                && (controldata.getControlField("ricc2").getContent().indexOf("sos") != -1)) {
                            level = CC2;
                            spin = SOS;
                        } else {
                            level = CC2;
                        }
                    } else if (controldata.getControlField("ricc2").getContent().indexOf("adc(2)") != -1) {
                        if ((controldata.getControlField("ricc2").getContent().indexOf("adc(2)") != -1)
                                && (controldata.getControlField("ricc2").getContent().indexOf("scs") != -1)) {
                            level = ADC2;
                            spin = SCS;
                        } else if ((controldata.getControlField("ricc2").getContent().indexOf("adc(2)") != -1)
                                && (controldata.getControlField("ricc2").getContent().indexOf("sos") != -1)) {
                            level = ADC2;
                            spin = SOS;
                        } else {
                            level = ADC2;
                        }
                    } else if (controldata.getControlField("ricc2").getContent().indexOf("ccsd(t)") != -1) {
                        // ccsd(t) is tested before ccsd because the longer token also contains the
                        // shorter one.
                        level = CCSDT;
                    } else if (controldata.getControlField("ricc2").getContent().indexOf("ccsd") != -1) {
                        level = CCSD;
                    } else if ((controldata.getControlField("ricc2").getContent().indexOf("mp2") != -1)
                            && (controldata.getControlField("ricc2").getContent().indexOf("scs") != -1)) {
                        // mp2 together with scs or sos sets the spin as well. ricc2 content that
                        // matches none of these tokens leaves level as it was.
                        level = MP2;
                        spin = SCS;
                    } else if ((controldata.getControlField("ricc2").getContent().indexOf("mp2") != -1)
                            && (controldata.getControlField("ricc2").getContent().indexOf("sos") != -1)) {
                        level = MP2;
                        spin = SOS;
                    } else if (controldata.getControlField("ricc2").getContent().indexOf("mp2") != -1) {
                        level = MP2;
                    }
                } else if ((controldata.getControlField("rirpa") != null) && controldata.getControlField("rirpa").isActive()) {
                    level = RI_RPA;
                } else if ((controldata.getControlField("turpac") != null)
                        && controldata.getControlField("turpac").isActive()) {
                    // The semi-empirical case goes through setLevel with defaults, which resets RI
                    // and the keyword defaults when the level changes. The functional is then
                    // taken from the first BTN_* label, in this order, that the turpac content
                    // contains.
                    setLevel(SEMI_EMP);
                    if (controldata.getControlField("turpac").getContent() != null) {
                        if (controldata.getControlField("turpac").getContent().contains("coswrt")) {
                            setSemiEmpiricCosmo(true);
                        } else {
                            setSemiEmpiricCosmo(false);
                        }
                        if (controldata.getControlField("turpac").getContent().contains(resBTmoleX.getString("BTN_AM1"))) {
                            setSemiEmpFunctional(resBTmoleX.getString("BTN_AM1"));
                        } else if (controldata.getControlField("turpac").getContent()
                                .contains(resBTmoleX.getString("BTN_PM3"))) {
                            setSemiEmpFunctional(resBTmoleX.getString("BTN_PM3"));
                        } else if (controldata.getControlField("turpac").getContent()
                                .contains(resBTmoleX.getString("BTN_MNDO"))) {
                            setSemiEmpFunctional(resBTmoleX.getString("BTN_MNDO"));
                        } else if (controldata.getControlField("turpac").getContent()
                                .contains(resBTmoleX.getString("BTN_MINDO_3"))) {
                            setSemiEmpFunctional(resBTmoleX.getString("BTN_MINDO_3"));
                        }
                    }
                } else if ((controldata.getControlField("tb") != null) && controldata.getControlField("tb").isActive()) {
                    // For tb, a gfn sub-option of 1 or 2 picks the GFN functional; any other value
                    // keeps the previous functional.
                    setLevel(SEMI_EMP);
                    if (controldata.getControlField("tb").getSubOption("gfn") != null) {
                        if (controldata.getControlField("tb").getSubOption("gfn").getContent().trim().equals("1")) {
                            setSemiEmpFunctional(resBTmoleX.getString("DEF_FUNCTIONAL_GFN1"));
                        } else if (controldata.getControlField("tb").getSubOption("gfn").getContent().trim().equals("2")) {
                            setSemiEmpFunctional(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"));
                        }
                    }
                } else if ((controldata.getControlField("dft") != null) && controldata.getControlField("dft").isActive()) {
                    // For DFT the periodic keyword wins over the disp, disp3 and disp4 keywords;
                    // when there is no active dft keyword at all, the level is HF.
                    if (controldata.getControlField("periodic").isActive()) {
                        level = DFT_PERIODIC;
                    } else if (controldata.getControlField("disp").isActive()
                            || controldata.getControlField("disp3").isActive()
                            || controldata.getControlField("disp4").isActive()) {

                        level = DFT_DISP;
                    } else {
                        level = DFT;
                    }
                } else {
                    level = HF;
                }

                // RI is off only when ridft, ricc2 and rij all exist and are all inactive. The
                // field is set directly, without rewriting keywords. If any of the three fields is
                // missing, ri keeps its value.
                if (((controldata.getControlField("ricc2") != null)) && (controldata.getControlField("ridft") != null)
                        && (controldata.getControlField("rij") != null)) {
                    if (!controldata.getControlField("ridft").isActive()
                            && !controldata.getControlField("ricc2").isActive()
                            && !controldata.getControlField("rij").isActive()) {
                        ri = false;
                    } else {
                        ri = true;
                    }
                }

                // Method is inferred in this order: woelfling first, then a pop keyword naming an
                // analysis overrides it. If pop is active with content, the ESP and vcd tests are
                // skipped even when that content names no analysis.
                if ((controldata.getControlField("woelfling") != null)
                        && controldata.getControlField("woelfling").isActive()) {
                    method = WOELFLING;
                }

                if (controldata.getControlField("pop").isActive()
                        && (controldata.getControlField("pop").getContent() != null)
                        && (controldata.getControlField("pop").getContent().length() > 0)) {

                    // The content is lower-cased before searching, so "Wiberg" gives
                    // PROPERTY_WIBERG. Plain Mulliken content matches none and leaves method
                    // unchanged.
                    if (controldata.getControlField("pop").getContent().toLowerCase().indexOf("paboon") != -1) {
                        method = PROPERTY_PABOON;
                    } else if (controldata.getControlField("pop").getContent().toLowerCase().indexOf("wiberg") != -1) {
                        method = PROPERTY_WIBERG;
                    } else if (controldata.getControlField("pop").getContent().toLowerCase().indexOf("loewdin") != -1) {
                        method = PROPERTY_LOEWDIN;
                    } else if (controldata.getControlField("pop").getContent().toLowerCase().indexOf("nbo") != -1) {
                        method = PROPERTY_NBO;
                    }

                } else if (controldata.getControlField("esp_fit").isActive()
                        && !controldata.getControlField("esp_fit kollman").isActive()) {
                    // An ESP method is picked only when exactly one of the two ESP keywords is
                    // active. Both active or both inactive falls through to the vcd test.
                    method = PROPERTY_ESP_FIT;
                } else if (!controldata.getControlField("esp_fit").isActive()
                        && controldata.getControlField("esp_fit kollman").isActive()) {
                    method = PROPERTY_ESP_FIT_KOLLMAN;
                } else if (controldata.getControlField("vcd").isActive()) {
                    method = VCD;
                }
            }

            // Runs after either branch. Basis and point-group symbol come from the molecule. For
            // DFT-type levels and RI_RPA the functional is read from the dft functional sub-option
            // and passed to setFunctional, which writes it back there. That sub-option must exist
            // even when dft is inactive.
            if (controldata.getMolecule().getOneBasis() != null) {
                setBasis(controldata.getMolecule().getOneBasis());
            }

            setSymmetrie(controldata.getMolecule().getPointGroup().getSfSymbol());

            if ((level == DFT) || (level == DFT_DISP) || (level == DFT_PERIODIC) || (level == RI_RPA)) {
                setFunctional(controldata.getControlField("dft").getSubOption("functional").getContent());
            }
        }

    }

    /**
     * This method tells you, if it is a geometry optimization or only a single point calculation
     */
    public boolean isGeo() {
        return geo;
    }

    /**
     * This method sets the var geo for doing a geometry optimization or only a single point calculation
     */
    public void setGeo(boolean inGeo, boolean setDefaults) {
        // With setDefaults true, last step is switched off. controldata is read before the field
        // itself is null-checked, so it must be attached in that case.
        geo = inGeo;
        if (setDefaults && (controldata.getControlField("last step") != null)) {
            controldata.getControlField("last step").setActive(false);
        }
    }

    /**
     * reset the keywords or activate the default values
     */
    public void resetKeywords(boolean geo, File path) throws IOException {

        // Prepares controldata for a new run. It stores geo, then switches off a series of
        // keywords, keeping only those the current method needs: pointval for EPN and EX_STATE_GD,
        // vcd for VCD, and statpt for TRANS.
        this.geo = geo;
        if (controldata.getControlField("last step") != null) {
            controldata.getControlField("last step").setActive(false);
        }
        if ((method != PROPERTY_EPN) && (method != EX_STATE_GD)) {
            controldata.getControlField("pointval").setActive(false);
        }
        if (method != VCD) {
            controldata.getControlField("vcd").setActive(false);
        }
        controldata.getControlField("anadens").setActive(false);
        if (controldata.getControlField("2e-ints_shell_statistics") != null) {
            controldata.getControlField("2e-ints_shell_statistics").setActive(false);
        }
        // restart is switched off only when its content names dscf.
        if ((controldata.getControlField("restart") != null)
                && (controldata.getControlField("restart").getContent().indexOf("dscf") != -1)) {
            controldata.getControlField("restart").setActive(false);
        }
        if (controldata.getControlField("hessian (projected)").isActive()) {
            controldata.getControlField("hessian (projected)").setActive(false);
        }
        if (controldata.getControlField("vibrational reduced masses").isActive()) {
            controldata.getControlField("vibrational reduced masses").setActive(false);
        }
        if (controldata.getControlField("dipgrad").isActive()) {
            controldata.getControlField("dipgrad").setActive(false);
        }
        if (controldata.getControlField("statpt").isActive() && (method != TRANS)) {
            controldata.getControlField("statpt").setActive(false);
        }
        // A geometry optimisation does not keep the energy, and the NMR, spectrum, les all and
        // nvibro keywords are cleared. excitations survives only for an excited-state method at
        // CC2 or ADC2.
        if (geo) {
            /*
             * new calculation will be started -> saving of the energy not needed
             */
            TmoleXRessources.setSaveEnergy(false);

            controldata.getControlField("les all").setContent("");
            controldata.getControlField("les all").setActive(false);
            controldata.getControlField("nvibro").setContent("");
            controldata.getControlField("nvibro").setActive(false);
            this.deleteNmrKw();
            this.deleteExKw();
            if (((method != EX_STATE) && (method != EX_STATE_VE) && (method != EX_STATE_GD))
                    || ((level != CC2) && (level != ADC2))) {
                controldata.getControlField("excitations").setActive(false);
            }
        } else {
            /*
             * set the flag for saving the energy if possible
             */
            if (path == null) {
                // With no path the energy is not kept. Otherwise it is kept only when the MOs
                // under path pass checkConvMos with the current uhf and soghf flags.
                TmoleXRessources.setSaveEnergy(false);
            } else if (!controldata.getMolecule().getMOList().checkConvMos(false, path,
                    controldata.getControlField("uhf").isActive(), controldata.getControlField("soghf").isActive())) {
                TmoleXRessources.setSaveEnergy(false);
            } else {
                TmoleXRessources.setSaveEnergy(true);
            }

            /* remove only if this method isn't the singlepoint method */
            if (method != NONE) {
                /* remove excited state and freq keywords etc. */
                if (((method != EX_STATE) && (method != EX_STATE_VE) && (method != EX_STATE_GD))) {
                    // Method NONE keeps all method keywords. Other non-excited methods drop the
                    // spectrum, soes and response keywords. EX_STATE and EX_STATE_VE drop only
                    // response, and EX_STATE_GD keeps it.
                    this.deleteExKw();
                    this.deleteExKwSp();
                    controldata.getControlField("response").setActive(false);
                } else if ((method == EX_STATE) || (method == EX_STATE_VE)) {
                    controldata.getControlField("response").setActive(false);
                }
                // les all is kept only for FREQ.
                if (method != FREQ) {
                    controldata.getControlField("les all").setContent("");
                    controldata.getControlField("les all").setActive(false);
                }
                if (((method != EX_STATE) && (method != EX_STATE_VE) && (method != EX_STATE_GD))
                        || ((level != CC2) && (level != ADC2))) {
                    controldata.getControlField("excitations").setActive(false);
                }
            }
        }

        /* no celloptimization */
        if (!geo || (level != DFT_PERIODIC)) {
            // Cell optimisation keywords survive only for a periodic DFT geometry optimisation;
            // setMethod later decides from optimizeCell whether to switch them on.
            controldata.getControlField("optcell").setActive(false);
            controldata.getControlField("gradlatt").setActive(false);
        }

        // dosper survives only for a density-of-states job at periodic DFT.
        if (!((method == PROPERTY_DOS) && (level == DFT_PERIODIC))) {
            controldata.getControlField("dosper").setActive(false);
        }

        // grad is always reactivated with its default file name, and the frequency keywords are
        // always removed, whatever geo and method are.
        controldata.getControlField("grad").setActive(true);
        controldata.getControlField("grad").setFileName(controldata.getControlField("grad").getDefaultFileName());

        /* remove freq keywords */
        this.deleteFreqKw();
    }

    /**
     * This method returns the to the DFT calculations used functional.
     */
    public String getFunctional() {
        return functional;
    }

    /**
     * This method sets the to the DFT calculations used functional.
     */
    public void setFunctional(String inFunctional) {
        // Writes through to the dft functional sub-option, so controldata with that sub-option
        // must be attached.
        this.functional = inFunctional;
        controldata.getControlField("dft").getSubOption("functional").setContent(inFunctional);
    }

    public String getSemiEmpFunctional() {
        return semiEmpFunctional;
    }

    public void setSemiEmpFunctional(String semiEmpFunctional) {
        // The name is stored first. null switches both tb and turpac off. GFN2 and GFN1 switch tb
        // on with gfn 2 or 1 and the molecule charge. Every other name switches turpac on instead.
        this.semiEmpFunctional = semiEmpFunctional;
        if (semiEmpFunctional == null) {
            controldata.getControlField("tb").setActive(false);
            controldata.getControlField("turpac").setActive(false);
        } else if (semiEmpFunctional.equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"))
                || semiEmpFunctional.equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN1"))) {
            controldata.getControlField("tb").setActive(true);
            controldata.getControlField("turpac").setActive(false);
            if (semiEmpFunctional.equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"))) {
                controldata.getControlField("tb").getSubOption("gfn").setContent("2");
            } else {
                controldata.getControlField("tb").getSubOption("gfn").setContent("1");
            }
            controldata.getControlField("tb").getSubOption("chrg")
                    .setContent(String.valueOf(controldata.getMolecule().getCharge()));
        } else {
            controldata.getControlField("tb").setActive(false);
            controldata.getControlField("turpac").setActive(true);
            // Known turpac names are written as the turpac content, and an unknown name keeps the
            // previous content. The multiplicity is unpaired electrons plus 1.0, so two unpaired
            // electrons give "3.0".
            if (semiEmpFunctional.equals(resBTmoleX.getString("DEF_FUNCTIONAL_AM1"))) {
                controldata.getControlField("turpac").setContent("AM1");
            } else if (semiEmpFunctional.equals(resBTmoleX.getString("DEF_FUNCTIONAL_PM3"))) {
                controldata.getControlField("turpac").setContent("PM3");
            } else if (semiEmpFunctional.equals(resBTmoleX.getString("DEF_FUNCTIONAL_MNDO"))) {
                controldata.getControlField("turpac").setContent("MNDO");
            } else if (semiEmpFunctional.equals(resBTmoleX.getString("DEF_FUNCTIONAL_MINDO_3"))) {
                controldata.getControlField("turpac").setContent("MINDO/3");
            }
            controldata.getControlField("turpac").getSubOption("charge")
                    .setContent(String.valueOf(controldata.getMolecule().getCharge()));
            controldata.getControlField("turpac").getSubOption("mult")
                    .setContent(String.valueOf(controldata.getMolecule().getMOList().getNrOfUnpairedElectrons() + 1.0));
        }
    }

    public float getCharge() {
        // The int field wins when it is non-zero; otherwise the float from setCharge is returned.
        // Example: int charge 0 and flCharge -1 return -1.0.
        if (charge != 0) {
            return charge;
        }
        return flCharge;
    }

    /**
     * This method sets the charge of the molecule
     */
    public void setCharge(float inCharge) {
        this.flCharge = inCharge;
    }

    public String getSymmetrie() {
        return symmetry;
    }

    /**
     * This method sets the symmetrie of the molecule
     */
    public void setSymmetrie(String inSymmetrie) {
        symmetry = inSymmetrie;
    }

    public String getBasis() {
        return basis;
    }

    /**
     * This method sets the basis for the calculation
     */
    public void setBasis(String inBasis) {
        basis = inBasis;
    }

    public double getFreezingPoint() {
        return freezingPoint;
    }

    public void setFreezingPoint(double freezingPoint) {
        this.freezingPoint = freezingPoint;
    }

    public boolean isGradient() {
        return gradient;
    }

    /**
     * This method sets the gradient key, if a excited state geometry optimization is needed.
     */
    public void setGradient(boolean inGradient) {
        // Stores the flag and rewrites the gradient keywords for the current level, also passing
        // spin when enabling. controldata must be attached.
        gradient = inGradient;

        if (inGradient) {
            controldata.getControlKeywords().setGradient(getLevel(), spin);
        } else {
            controldata.getControlKeywords().setNoGradient(getLevel());
        }
    }

    /**
     * This method returns the additional parameter for the chosen method.
     */
    public int getParameterForMethod() {
        return parameterForMethod;
    }

    /**
     * This method sets the additional parameter for the chosen method.
     */
    public void setParameterForMethod(int inParamGradient) {
        parameterForMethod = inParamGradient;
    }

    public int getParamGeoCycles() {
        return paramGeoCycles;
    }

    /**
     * Set the number of Cycles for a Geometry optimization.
     */
    public void setParamGeoCycles(int cycles) {
        paramGeoCycles = cycles;
    }

    public int getParamGeoEnergy() {
        return paramGeoEnergy;
    }

    /**
     * Set the convergence of the energy for a geometry optimization
     */
    public void setParamGeoEnergy(int paramGeoEnergy) {
        this.paramGeoEnergy = paramGeoEnergy;
    }

    public int getParamGeoGradient() {
        return paramGeoGradient;
    }

    /**
     * Set the convergence of the gradient for a geometry optimization
     */
    public void setParamGeoGradient(int paramGeoGradient) {
        this.paramGeoGradient = paramGeoGradient;
    }

    public boolean ispN_gradientCheck() {
        return pN_gradientCheck;
    }

    /**
     * These methods sets additional parameters for the Numforce -> -d and -central see createNumforceParameter
     */
    public void setpN_gradientCheck(boolean pNGradientCheck) {
        pN_gradientCheck = pNGradientCheck;
    }

    public boolean ispN_setEconomic() {
        return pN_setEconomic;
    }

    public void setpN_setEconomic(boolean pNSetEconomic) {
        pN_setEconomic = pNSetEconomic;
    }

    public boolean ispN_RegognizeFrozen() {
        return pN_RegognizeFrozen;
    }

    public void setpN_RegognizeFrozen(boolean pNRegognizeFrozen) {
        pN_RegognizeFrozen = pNRegognizeFrozen;
    }

    public float getpN_diffIncrement() {
        return pN_diffIncrement;
    }

    public void setpN_diffIncrement(float pNDiffIncrement) {
        pN_diffIncrement = pNDiffIncrement;
    }

    public Integer getCharge1Fukui() {
        return charge1Fukui;
    }

    public void setCharge1Fukui(Integer charge1Fukui) {
        this.charge1Fukui = charge1Fukui;
    }

    public Integer getCharge2Fukui() {
        return charge2Fukui;
    }

    public void setCharge2Fukui(Integer charge2Fukui) {
        this.charge2Fukui = charge2Fukui;
    }

    public Integer getMultiplicity1Fukui() {
        return multiplicity1Fukui;
    }

    public void setMultiplicity1Fukui(Integer multiplicity1Fukui) {
        this.multiplicity1Fukui = multiplicity1Fukui;
    }

    public Integer getMultiplicity2Fukui() {
        return multiplicity2Fukui;
    }

    public void setMultiplicity2Fukui(Integer multiplicity2Fukui) {
        this.multiplicity2Fukui = multiplicity2Fukui;
    }

    public double getDos_width() {
        return dos_width;
    }

    public void setDos_width(double dos_width) {
        this.dos_width = dos_width;
    }

    public int getDos_points() {
        return dos_points;
    }

    public void setDos_points(int dos_points) {
        this.dos_points = dos_points;
    }

    public double getDos_emin() {
        return dos_emin;
    }

    public void setDos_emin(double dos_emin) {
        this.dos_emin = dos_emin;
    }

    public double getDos_emax() {
        return dos_emax;
    }

    public void setDos_emax(double dos_emax) {
        this.dos_emax = dos_emax;
    }

    public void createParamsForFukui(List<String> params) {

        // Appends each flag and its value as separate list entries in the order c1, m1, c2, m2,
        // skipping nulls. For example, charge1 1 and multiplicity1 2 add "-c1", "1", "-m1", "2".
        if (getCharge1Fukui() != null) {
            params.add("-c1");
            params.add(String.valueOf(getCharge1Fukui()));
        }
        if (getMultiplicity1Fukui() != null) {
            params.add("-m1");
            params.add(String.valueOf(getMultiplicity1Fukui()));
        }
        if (getCharge2Fukui() != null) {
            params.add("-c2");
            params.add(String.valueOf(getCharge2Fukui()));
        }
        if (getMultiplicity2Fukui() != null) {
            params.add("-m2");
            params.add(String.valueOf(getMultiplicity2Fukui()));
        }
    }

    public String createParamsForFukui() {

        // Same order, as one string. Only -c1 has no leading space, so with charge1 null the
        // result starts with a space, e.g. " -m1 2".
        String params = "";
        if (getCharge1Fukui() != null) {
            params += "-c1 ";
            params += String.valueOf(getCharge1Fukui());
        }
        if (getMultiplicity1Fukui() != null) {
            params += " -m1 ";
            params += String.valueOf(getMultiplicity1Fukui());
        }
        if (getCharge2Fukui() != null) {
            params += " -c2 ";
            params += String.valueOf(getCharge2Fukui());
        }
        if (getMultiplicity2Fukui() != null) {
            params += " -m2 ";
            params += String.valueOf(getMultiplicity2Fukui());
        }

        return params;
    }

    public boolean isOptimizeCell() {
        return optimizeCell;
    }

    public void setOptimizeCell(boolean optimizeCell) {
        this.optimizeCell = optimizeCell;
    }

    public boolean isIncludeWeightDerivatives() {
        return includeWeightDerivatives;
    }

    public void setIncludeWeightDerivatives(boolean includeWeightDerivatives) {
        this.includeWeightDerivatives = includeWeightDerivatives;
        // Keeps the dft weight sub-option in step with the flag: it is removed when the flag is
        // false and added as derivatives when the flag is true and the sub-option is absent. An
        // existing weight sub-option is left as it is.
        if (!includeWeightDerivatives) {
            if (controldata.getControlField("dft").hasSubOption("weight")) {
                controldata.getControlField("dft").deleteSubOption("weight");
            }
        } else if (!controldata.getControlField("dft").hasSubOption("weight")) {
            controldata.getControlField("dft").setSubOption("weight", "derivatives", "derivatives");
        }
    }

    /**
     * This method creates the descriptive String of the job, also used as subtitle
     */
    @Override
    public String toString() {
        // Builds the subtitle that checkControldata parses. A functional appears only for DFT and
        // RI_RPA, and the semi-empirical name only for SEMI_EMP; this matches the parser, which
        // shifts the method index for those three levels.
        StringBuilder out = new StringBuilder();

        /* GEO or single point */
        if (geo) {
            out.append("GEO,");
        } else {
            out.append("SP,");
        }

        /* level with or without ri */
        switch (level) {
            case HF: {
                out.append(resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"));
            }
            break;
            case MP2:
            case ADC2:
            case CC2: {
                /*
                 * spin and scs for MP2, ADC2 and CC2 ...
                 */
                if (spin == JobType.SOS) {
                    // The SOS or SCS prefix is written only for MP2, ADC2 and CC2, e.g. "<SCS
                    // label>-<CC2 label>".
                    out.append(resBTmoleX.getString("DEF_SPIN_SOS")).append("-");
                } else if (spin == JobType.SCS) {
                    out.append(resBTmoleX.getString("DEF_SPIN_SCS")).append("-");
                }
                if ((level == CC2) || (level == ADC2)) {
                    if (level == CC2) {
                        out.append(resBTmoleX.getString("DEF_LEVEL_CC2"));
                    } else {
                        out.append(resBTmoleX.getString("DEF_LEVEL_ADC2"));
                    }
                } else {
                    out.append(resBTmoleX.getString("DEF_LEVEL_MP2"));
                }
            }
            break;
            // The SCS and SOS MP2 level codes print plain MP2 without any prefix.
            case SCS_RI_MP2:
            case SOS_MP2: {
                out.append(resBTmoleX.getString("DEF_LEVEL_MP2"));
            }
            break;
            case DFT: {
                out.append(resBTmoleX.getString("DEF_LEVEL_DFT"));
            }
            break;
            case RI_RPA: {
                out.append(resBTmoleX.getString("DEF_LEVEL_RI_RPA"));
            }
            break;
            case CCSD: {
                out.append(resBTmoleX.getString("DEF_LEVEL_CCSD"));
            }
            break;
            case CCSDT: {
                out.append(resBTmoleX.getString("DEF_LEVEL_CCSD_T"));
            }
            break;
            case DFT_DISP: {
                out.append(resBTmoleX.getString("DEF_LEVEL_DFT_DISP"));
            }
            break;
            case DFT_PERIODIC: {
                // Periodic DFT uses the _KEY label, which checkControldata tests before the
                // DFT_DISP and DFT labels.
                out.append(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC_KEY"));
            }
            break;
            case SEMI_EMP: {
                out.append(resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"));
            }
            break;
            // Unknown levels, such as MOPAC, add nothing, so the second token holds only the RI
            // marker.
            default: {
                out.append("");
            }
        }

        // CCSD with PNO approximation
        if (((level == CCSD) || (level == CCSDT) || (level == MP2)) && (controldata != null) && controldata.getControlField("pnoccsd").isActive()) {
            out.append(resBTmoleX.getString("DEF_LEVEL_ADD_ON_PNO"));
        }

        // /no-RI does not contain the /RI substring that checkControldata looks for, so the RI
        // flag survives a round trip.
        if (ri) {
            out.append("/RI,");
        } else {
            out.append("/no-RI,");
        }

        if (((level == DFT) || (level == RI_RPA)) && (functional != null)) {
            out.append(functional.toUpperCase()).append(",");
        } else if (((level == SEMI_EMP)) && (semiEmpFunctional != null)) {
            out.append(semiEmpFunctional).append(",");
        }

        // The charge is the float field cast to int, so -1.0 prints as "charge -1"; the int field
        // used by getCharge is not read here.
        out.append("charge ").append((int) this.flCharge).append(",");
        out.append(symmetry).append(",");
        out.append(basis).append(",");
        // For NONE the method token is empty, so the string ends with the basis followed by a
        // comma.
        out.append(getMethodFromInt(method));

        if ((controldata != null) && controldata.getControlField("cosmo").isActive()) {
            out.append(" cosmo");
        }

        return out.toString();
    }

    /**
     * This method creates a short descriptive String of the job
     */
    public String toShortString() {

        StringBuilder out = new StringBuilder();
        /* GEO or single point */
        if (geo) {
            out.append("GEO,");
        } else {
            out.append("SP,");
        }

        // Uses getCharge, so the charge prints as a float such as "charge 0.0". The phase suffix
        // is added only when controldata is attached.
        out.append("charge ").append(getCharge()).append(",");
        out.append(basis).append(",");
        if (controldata != null) {
            if ((controldata.getControlField("cosmo") != null) && controldata.getControlField("cosmo").isActive()) {
                out.append("cosmo");
            } else {
                out.append("gasphase");
            }
        }

        return out.toString();
    }

    /**
     * This method returns the Settings for the calculation: NMR, Frequnces, exited states,
     */
    public int getMethod() {
        return method;
    }

    public String getMethodFromInt(int iMethod) {
        String strMethod;
        // ONLY_GEO_OPT has no case of its own; the MOPAC case catches it, because both are 10.
        // NONE and unknown codes give an empty string, which getMethodFromString maps back to
        // NONE.
        switch (iMethod) {
            case NMR:
                strMethod = JobType.METHOD_NMR;
                break;
            case EX_STATE:
                strMethod = JobType.METHOD_EXCITED_STATE;
                break;
            case EX_STATE_GD:
                strMethod = JobType.METHOD_EXCITED_STATE_ENERGY_GD;
                break;
            case EX_STATE_VE:
                strMethod = JobType.METHOD_EXCITED_STATE_ENERGY_VE;
                break;
            case TRANS:
                strMethod = METHOD_TRANS;
                break;
            case ISOCAVITY:
                strMethod = METHOD_ISOCAVITY;
                break;
            case FREQ:
                strMethod = JobType.METHOD_FREQ;
                break;
            case FREQ_NUMERICALLY:
                strMethod = JobType.METHOD_FREQ_NUMERICALLY;
                break;
            case MOPAC:
                strMethod = JobType.METHOD_MOPAC;
                break;
            case PROPERTY_MULLIKEN:
                strMethod = METHOD_PROPERTY_MULLIKEN;
                break;
            case PROPERTY_PABOON:
                strMethod = METHOD_PROPERTY_PABOON;
                break;
            case PROPERTY_WIBERG:
                strMethod = METHOD_PROPERTY_WIBERG;
                break;
            case PROPERTY_LOEWDIN:
                strMethod = METHOD_PROPERTY_LOEWDIN;
                break;
            case PROPERTY_NBO:
                strMethod = METHOD_PROPERTY_NBO;
                break;
            case PROPERTY_MOMENTS:
                strMethod = METHOD_PROPERTY_MOMENTS;
                break;
            case PROPERTY_ESP_FIT:
                strMethod = METHOD_PROPERTY_ESP_FIT;
                break;
            case PROPERTY_ESP_FIT_KOLLMAN:
                strMethod = METHOD_PROPERTY_ESP_FIT_KOLLMAN;
                break;
            case PROPERTY_EPN:
                strMethod = METHOD_PROPERTY_EPN;
                break;
            case PROPERTY_PLOT_ORBITALS:
                strMethod = METHOD_PROPERTY_PLOT_ORBITALS;
                break;
            case PROPERTY_DOS:
                strMethod = METHOD_PROPERTY_DOS;
                break;
            case VCD:
                strMethod = JobType.METHOD_VCD;
                break;
            case WOELFLING:
                strMethod = JobType.METHOD_WOELFLING;
                break;
            case PROPERTY_FUKUI:
                strMethod = METHOD_PROPERTY_FUKUI;
                break;
            default:
                strMethod = "";
        }
        return strMethod;
    }

    /**
     * This method sets the Settings for the calculation: NMR, Frequnces, exited states, ...
     */
    public void setMethodFromString(String sMethod) {
        this.method = getMethodFromString(sMethod);
    }

    /**
     * This method returns the method value for the given method String: NMR, Frequnces, exited states, ...
     */
    public int getMethodFromString(String sMethod) {
        // sMethod must not be null, because equals is called on it. It also accepts the
        // alternative spellings EX_STATE, PROPERTY_ESP_KOLLMANN and GEO, and any text containing
        // ONLY_GEO_OPT. Unknown text, including the empty token, gives NONE.
        int iMethod = NONE;
        if (sMethod.equals(METHOD_NMR)) {
            iMethod = NMR;
        } else if (sMethod.equals(METHOD_FREQ)) {
            iMethod = FREQ;
        } else if (sMethod.equals(METHOD_FREQ_NUMERICALLY)) {
            iMethod = FREQ_NUMERICALLY;
        } else if (sMethod.equals(METHOD_EXCITED_STATE) || sMethod.equals(METHOD_EXCITED_STATE_OLD)) {
            iMethod = EX_STATE;
        } else if (sMethod.equals(METHOD_TRANS)) {
            iMethod = TRANS;
        } else if (sMethod.equals(METHOD_VCD)) {
            iMethod = VCD;
        } else if (sMethod.equals(METHOD_ISOCAVITY)) {
            iMethod = ISOCAVITY;
        } else if (sMethod.equals(METHOD_MOPAC) || (sMethod.indexOf("ONLY_GEO_OPT") != -1)) {
            iMethod = ONLY_GEO_OPT;
        } else if (sMethod.equals(METHOD_PROPERTY_MULLIKEN)) {
            iMethod = PROPERTY_MULLIKEN;
        } else if (sMethod.equals(METHOD_PROPERTY_PABOON)) {
            iMethod = PROPERTY_PABOON;
        } else if (sMethod.equals(METHOD_PROPERTY_WIBERG)) {
            iMethod = PROPERTY_WIBERG;
        } else if (sMethod.equals(METHOD_PROPERTY_LOEWDIN)) {
            iMethod = PROPERTY_LOEWDIN;
        } else if (sMethod.equals(METHOD_PROPERTY_NBO)) {
            iMethod = PROPERTY_NBO;
        } else if (sMethod.equals(METHOD_PROPERTY_MOMENTS)) {
            iMethod = PROPERTY_MOMENTS;
        } else if (sMethod.equals(METHOD_PROPERTY_ESP_FIT)) {
            iMethod = PROPERTY_ESP_FIT;
        } else if (sMethod.equals(METHOD_PROPERTY_ESP_FIT_KOLLMAN) || sMethod.equals("PROPERTY_ESP_KOLLMANN")) {
            iMethod = PROPERTY_ESP_FIT_KOLLMAN;
        } else if (sMethod.equals(METHOD_PROPERTY_EPN)) {
            iMethod = PROPERTY_EPN;
        } else if (sMethod.equals(METHOD_PROPERTY_PLOT_ORBITALS)) {
            iMethod = PROPERTY_PLOT_ORBITALS;
        } else if (sMethod.equals(METHOD_PROPERTY_DOS)) {
            iMethod = PROPERTY_DOS;
        } else if (sMethod.equals(METHOD_PROPERTY_FUKUI)) {
            iMethod = PROPERTY_FUKUI;
        } else if (sMethod.equals(METHOD_WOELFLING)) {
            iMethod = WOELFLING;
        } else if (sMethod.equals(METHOD_EXCITED_STATE_ENERGY_GD)) {
            iMethod = EX_STATE_GD;
        } else if (sMethod.equals(METHOD_EXCITED_STATE_ENERGY_VE)) {
            iMethod = EX_STATE_VE;
        } else if (sMethod.equals(METHOD_EXCITED_STATE_ENERGY_VE)) {
            iMethod = EX_STATE_VE;
        } else if (sMethod.equals(METHOD_GEO)) {
            iMethod = ONLY_GEO_OPT;
        }

        return iMethod;
    }

    /**
     * This method returns the Settings for the calculation: NMR, Frequnces, exited states, ... As a string
     */
    public String getMethodAsString() {
        String strMethod;
        // Display label. NONE and codes without a branch here, such as ISOCAVITY, show the
        // single-point label.
        if (method == NMR) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_NMR");
        } else if (method == TRANS) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_TRANS");
        } else if (method == FREQ) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_FREQ");
        } else if (method == EX_STATE) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_EX_STATE");
        } else if (method == VCD) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_VCD");
        } else if (method == ONLY_GEO_OPT) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_GEOMETRY_OPTIMIZATION");
        } else if (method == PROPERTY_MULLIKEN) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_MULLIKEN");
        } else if (method == PROPERTY_PABOON) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_PABOON");
        } else if (method == PROPERTY_WIBERG) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_WIBERG");
        } else if (method == PROPERTY_LOEWDIN) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_LOEWDIN");
        } else if (method == PROPERTY_NBO) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_NBO");
        } else if (method == PROPERTY_MOMENTS) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_MOMENTS");
        } else if (method == PROPERTY_ESP_FIT) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_ESP_FIT");
        } else if (method == PROPERTY_ESP_FIT_KOLLMAN) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_ESP_FIT_KOLLMAN");
        } else if (method == PROPERTY_EPN) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_EPN");
        } else if (method == PROPERTY_PLOT_ORBITALS) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_PLOT_ORBITALS");
        } else if (method == PROPERTY_DOS) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_DENSITY_OF_STATES");
        } else if (method == FREQ_NUMERICALLY) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_FREQ_NUMERICALLY");
        } else if (method == WOELFLING) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_WOELFLING");
        } else if (method == EX_STATE_GD) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_EX_STATE_GD");
        } else if (method == EX_STATE_VE) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_EX_STATE_VE");
        } else if (method == PROPERTY_FUKUI) {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_PROPERTY_FUKUI");
        } else {
            strMethod = TmoleX.resBTmoleX.getString("DEF_METHOD_SINGLE_POINT_CALCULATION");
        }
        return strMethod;
    }

    public String getLevelInfos() {
        return getLevelInfos(true);
    }

    public String getLevelInfos(boolean withDisp) {

        // Display form of the level, without an RI marker. DFT, RI_RPA and SEMI_EMP always append
        // their functional. DFT_DISP and DFT_PERIODIC append theirs only when controldata is
        // attached, plus the short dispersion label when withDisp is true and a dispersion is set.
        StringBuilder levelinfos = new StringBuilder();

        /* level with or without ri */
        switch (level) {
            case HF:
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"));
                break;
            case MP2:
            case SCS_RI_MP2:
            case SOS_MP2:
                /*
                 * spin and scs for MP2 and CC2 ...
                 */
                if (spin == JobType.SOS) {
                    levelinfos.append(resBTmoleX.getString("DEF_SPIN_SOS")).append("-");
                } else if (spin == JobType.SCS) {
                    levelinfos.append(resBTmoleX.getString("DEF_SPIN_SCS")).append("-");
                }
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_MP2"));
                break;
            case CC2:
                /*
                 * spin and scs for MP2 and CC2 ...
                 */
                if (spin == JobType.SOS) {
                    levelinfos.append(resBTmoleX.getString("DEF_SPIN_SOS")).append("-");
                } else if (spin == JobType.SCS) {
                    levelinfos.append(resBTmoleX.getString("DEF_SPIN_SCS")).append("-");
                }
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_CC2"));
                break;
            case ADC2:
                if (spin == JobType.SOS) {
                    levelinfos.append(resBTmoleX.getString("DEF_SPIN_SOS")).append("-");
                } else if (spin == JobType.SCS) {
                    levelinfos.append(resBTmoleX.getString("DEF_SPIN_SCS")).append("-");
                }
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_ADC2"));
                break;
            case DFT_DISP:
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_DFT_DISP"));
                if ((controldata != null)) {
                    levelinfos.append(" ").append(getFunctional());
                    // Example: DFT_DISP with functional pbe and disp DISP3 gives the level label,
                    // " pbe", a space and STR_D3.
                    if (withDisp && !STR_NONE.equals(this.getDispAsString())) {
                        levelinfos.append(" ").append(this.getDispAsShortString());
                    }
                }
                break;
            case RI_RPA:
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_RI_RPA"));
                levelinfos.append(" ").append(getFunctional());
                break;
            case DFT:
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_DFT"));
                levelinfos.append(" ").append(getFunctional());
                break;
            case DFT_PERIODIC:
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC_KEY"));
                if ((controldata != null)) {
                    levelinfos.append(" ").append(getFunctional());
                    if (withDisp && !STR_NONE.equals(this.getDispAsString())) {
                        levelinfos.append(" ").append(this.getDispAsShortString());
                    }
                }
                break;
            case CCSD:
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_CCSD"));
                break;
            case CCSDT:
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_CCSD_T"));
                break;
            case SEMI_EMP:
                levelinfos.append(resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"));
                levelinfos.append(" ").append(getSemiEmpFunctional());
                break;
            default:
                levelinfos.append("");
        }

        return levelinfos.toString();
    }

    /**
     * This method sets the Settings for the calculation: NMR, Frequnces, exited states, ...
     */
    public void setMethod(int method, boolean setForRun, int param) {

        // parameterForMethod is stored first. The keyword helpers receive the level, setForRun and
        // param, and controldata must be attached.
        this.parameterForMethod = param;

        if (method == NMR) {
            controldata.getControlKeywords().setNmrControls(level, setForRun);
        } else if ((method == EX_STATE) || (method == EX_STATE_VE) || (method == EX_STATE_GD)) {
            // The excited-state keyword set depends on geo: geometry runs get the geometry
            // keywords and single points the SP set. A non-zero param passes setForRun false to
            // the SP call.
            if (geo) {
                /* GEO optimization incl. energy gradient */
                controldata.getControlKeywords().setExcitedKeywordsGeo(level, setForRun, param);
            } else {
                if (param != 0) {
                    controldata.getControlKeywords().setExcitedKeywordsSP(level, false, param);
                } else {
                    controldata.getControlKeywords().setExcitedKeywordsSP(level, setForRun, param);
                }
            }
            /*
             * gradient needed by means of gradient density functional for
             * example
             */
            if (method == EX_STATE_GD) {
                // EX_STATE_GD adds the gradient-density keywords, which also take the spin code.
                controldata.getControlKeywords().setExStateEnergyGradientDensityKeyords(level, setForRun, param,
                        spin);
            }
            if (setForRun) {
                // With setForRun, default excited settings are applied: singlet, no irrep, state 1
                // followed and gradient state 1. For a non-CC2 single point without gradient this
                // leaves soes off and soes all set to 1. this.method still holds the previous code
                // here, because the field is assigned further down.
                this.setExcitedSettings(false, null, "1", "1");
            }
        } else if (method == VCD) {
            // VCD reuses the NMR keyword set and also switches the vcd keyword on.
            controldata.getControlField("vcd").setActive(true);
            controldata.getControlKeywords().setNmrControls(level, setForRun);
        } else if (method == TRANS) {
            controldata.getControlKeywords().setTransStateKeywords(level, setForRun);
        } else if (method == WOELFLING) {
            controldata.getControlKeywords().setWoelflingKeywords(level, setForRun);
        } else if (method == ONLY_GEO_OPT) {
            // A pure optimisation sets the optimisation keywords with the spin code and then
            // enables gradients through setGradient, which rewrites the gradient keywords as well.
            controldata.getControlKeywords().setGeoOptKeywords(level, setForRun, param, this.spin);
            setGradient(true);
        } else if (method > ONLY_GEO_OPT) {
            // Codes above ONLY_GEO_OPT that none of the earlier branches matched, such as the
            // property codes and FREQ_NUMERICALLY, go to setPropertySettings. FREQ, ISOCAVITY and
            // NONE get no method-specific keywords in this chain.
            this.setPropertySettings(method);
        }

        // pop survives only for codes 10 to 20. For example, PROPERTY_WIBERG (13) keeps the pop
        // keyword just set by setPropertySettings, while PROPERTY_DOS (27) has it cleared.
        if ((method < ONLY_GEO_OPT) || (method > SPECTRUM)) {
            controldata.getControlField("pop").setContent("");
            controldata.getControlField("pop").setActive(false);
        }

        // Cell optimisation keywords are on only for a periodic DFT geometry optimisation with
        // optimizeCell set, and off otherwise.
        if (geo && (level == DFT_PERIODIC) && optimizeCell) {
            controldata.getControlField("optcell").setActive(true);
            controldata.getControlField("gradlatt").setActive(true);
        } else {
            controldata.getControlField("optcell").setActive(false);
            controldata.getControlField("gradlatt").setActive(false);
        }

        /* esp default settings */
        if ((method < SPECTRUM) || (method == EX_STATE_VE) || (method == EX_STATE_GD)) {
            // The ESP keywords are cleared for codes below SPECTRUM and for the two high
            // excited-state codes. Codes from 21 upward keep whatever setPropertySettings set.
            controldata.getControlField("esp_fit").setContent("");
            controldata.getControlField("esp_fit").setActive(false);
            controldata.getControlField("esp_fit kollman").setContent("");
            controldata.getControlField("esp_fit kollman").setActive(false);
        }

        if ((method == NMR) || (method == FREQ) || (method == EX_STATE) || (method == EX_STATE_GD)
                || (method == EX_STATE_VE) || (method == FREQ_NUMERICALLY)) {
            // Core defaults are reapplied with the current RI flag for NMR, frequency and
            // excited-state jobs.
            controldata.getControlKeywords().setCoreDefaults(this.ri);
        }

        // The field is assigned only here, after the helpers, so the semi-empirical refresh and
        // checkDftSettings below see the new method.
        this.method = method;

        if (this.level == JobType.SEMI_EMP) {
            // Re-applying the stored semi-empirical functional and COSMO flag rewrites tb or
            // turpac and the coswrt entry from the stored values, whatever the helpers above left
            // there.
            this.setSemiEmpFunctional(this.getSemiEmpFunctional());
            this.setSemiEmpiricCosmo(this.isSemiEmpiricCosmo());
        }

        checkDftSettings();
    }

    public void checkDftSettings() {
        // Acts only while dft is active.
        if ((controldata.getControlField("dft").isActive())) {
            // b97-3c is written in one of two spellings. "b97-3c" is used for an optimisation with
            // ONLY_GEO_OPT or for a plain single point without gradient. Every other job gets "
            // b973c" with a leading space.
            if ((controldata.getControlField("dft").getSubOption("functional") != null) && ((controldata.getControlField("dft").getSubOption("functional").getContent().equalsIgnoreCase("b97-3c")) || (controldata.getControlField("dft").getSubOption("functional").getContent().equalsIgnoreCase("b973c")))) {
                if ((isGeo() && getMethod() == JobType.ONLY_GEO_OPT) || (getMethod() == JobType.NONE && !isGradient())) {
                    controldata.getControlField("dft").getSubOption("functional").setContent("b97-3c");
                } else {
                    controldata.getControlField("dft").getSubOption("functional").setContent(" b973c");
                }
            }

            // Empty radsize and diffuse sub-options are deleted rather than kept blank.
            if ((controldata.getControlField("dft").getSubOption("radsize") != null)
                    && (controldata.getControlField("dft").getSubOption("radsize").getContent().trim().length() < 1)) {
                controldata.getControlField("dft").deleteSubOption("radsize");
            }

            if ((controldata.getControlField("dft").getSubOption("diffuse") != null)
                    && (controldata.getControlField("dft").getSubOption("diffuse").getContent().trim().length() < 1)) {
                controldata.getControlField("dft").deleteSubOption("diffuse");
            }
        }

    }

    /**
     * set the ricore settings and core data. Take the #cores into account.
     *
     * @param ri      flag if this is a RI calcuation
     * @param core    amount of core on the hardware
     * @param noOfCpu number of CPUs
     */
    public void setCoreData(boolean ri, double core, int noOfCpu) {

        // With RI, 20% of core goes to ricore and 80% to maxcor. ricore is divided by the CPU
        // count only for a parallel job that canUseMoreCPUs allows and that does not take the MPI
        // binaries. Example: core 1000 on 4 CPUs gives ricore round(200/4) = 50 and maxcor 800.
        // Without RI, maxcor is 1000 and ricore is untouched.
        controldata.getControlField("maxcor").setActive(true);
        if (ri) {
            if (noOfCpu > 1 && canUseMoreCPUs() && !takeMpiBinaries()) {
                controldata.getControlField("ricore").setContent(Long.toString(Math.round((core * 0.2) / noOfCpu)));
            } else {
                controldata.getControlField("ricore").setContent(Long.toString(Math.round(core * 0.2)));
            }
            controldata.getControlField("ricore").setActive(true);
            controldata.getControlField("maxcor").setContent(Long.toString(Math.round(core * 0.8)));
        } else {
            controldata.getControlField("maxcor").setContent(Long.toString(Math.round(core * 1)));
        }
        // rpacor gets 80% of core for excited-state methods at levels other than CC2 and ADC2; for
        // example, core 1000 gives 800.
        if (getLevel() != JobType.CC2 && getLevel() != JobType.ADC2
                && (getMethod() == JobType.EX_STATE || getMethod() == JobType.EX_STATE_VE || getMethod() == JobType.EX_STATE_GD)) {
            controldata.getControlField("rpacor").setContent(Long.toString(Math.round(core * .8)));
        }
    }

    /**
     * set the controldata core settings and core data. Take the #cores into account.
     *
     * @param core    amount of core on the hardware
     * @param noOfCpu number of CPUs
     */
    public void setCoreData(double core, int noOfCpu) {

        // The whole amount goes to one keyword. DFT-type levels and RI_RPA get it in ricore
        // (divided by CPUs under the same rule, so 500 on 2 CPUs gives 250) with maxcor off. All
        // other levels get it in maxcor with ricore off. The RI flag is not consulted.
        if ((getLevel() == JobType.DFT) || (getLevel() == JobType.DFT_DISP) || (getLevel() == JobType.DFT_PERIODIC)
                || (getLevel() == JobType.RI_RPA)) {
            if (noOfCpu > 1 && canUseMoreCPUs() && !takeMpiBinaries()) {
                controldata.getControlField("ricore").setContent(Long.toString(Math.round(core / noOfCpu)));
            } else {
                controldata.getControlField("ricore").setContent(Long.toString(Math.round(core)));
            }
            controldata.getControlField("ricore").setActive(true);
            controldata.getControlField("maxcor").setActive(false);
        } else {
            controldata.getControlField("maxcor").setContent(Long.toString(Math.round(core)));
            controldata.getControlField("maxcor").setActive(true);
            controldata.getControlField("ricore").setActive(false);
        }
        if (getLevel() != JobType.CC2 && getLevel() != JobType.ADC2
                && (getMethod() == JobType.EX_STATE || getMethod() == JobType.EX_STATE_VE || getMethod() == JobType.EX_STATE_GD)) {
            controldata.getControlField("rpacor").setContent(Long.toString(Math.round(core * .8)));
        }
    }

    /**
     * This method delete all NMR-Keywords
     */
    private void deleteNmrKw() {
        // Only deactivates the keywords; their contents stay, whereas deleteFreqKw and deleteExKw
        // also blank them.
        controldata.getControlField("nmr rhf shielding constants").setActive(false);
        controldata.getControlField("nmr dft shielding constants").setActive(false);
        controldata.getControlField("nmr mp2 shielding constants").setActive(false);
    }

    /**
     * This method delete all freq-Keywords
     */
    private void deleteFreqKw() {
        controldata.getControlField("vibrational normal modes").setActive(false);
        controldata.getControlField("vibrational normal modes").setContent("");
        controldata.getControlField("vibrational spectrum").setActive(false);
        controldata.getControlField("vibrational spectrum").setContent("");
        controldata.getControlField("raman spectrum").setActive(false);
        controldata.getControlField("raman spectrum").setContent("");
        controldata.getControlField("nprvibrational spectrum").setActive(false);
        controldata.getControlField("nprvibrational spectrum").setContent("");
        controldata.getControlField("nprvibrational normal modes").setActive(false);
        controldata.getControlField("nprvibrational normal modes").setContent("");
    }

    /**
     * This method delete the excited state spectrum keywords
     */
    private void deleteExKw() {
        controldata.getControlField("spectrum").setActive(false);
        controldata.getControlField("spectrum").setContent("");
        controldata.getControlField("cdspectrum").setActive(false);
        controldata.getControlField("cdspectrum").setContent("");
        controldata.getControlField("scfinstab dynpol").setActive(false);
        controldata.getControlField("scfinstab dynpol").setContent("");
    }

    /**
     * This method delete all excited state keywords for single point
     */
    private void deleteExKwSp() {
        controldata.getControlField("soes").setContent("");
        controldata.getControlField("soes").setActive(false);
        controldata.getControlField("soes all").setContent("");
        controldata.getControlField("soes all").setActive(false);
    }

    /**
     * @return controldata
     */
    public ControlData getControlData() {
        return controldata;
    }

    /**
     * This method sets the controldata for a calculation
     */
    public void setControlData(ControlData inControlData) {
        // Must be called before any method that reads controldata; the reference is not serialised
        // with the object.
        this.controldata = inControlData;
    }

    /**
     * @return the writeGasphaseGeometry
     */
    public boolean isWriteGasphaseGeometry() {
        return writeGasphaseGeometry;
    }

    /**
     * @param writeGasphaseGeometry the writeGasphaseGeometry to set
     */
    public void setWriteGasphaseGeometry(boolean writeGasphaseGeometry) {
        this.writeGasphaseGeometry = writeGasphaseGeometry;
    }

    /**
     * @return String with the additional parameter for the numforce
     */
    public String createNumforceParameter(boolean pN_gradientCheck, boolean pN_setEconomic, boolean pN_RegognizeFrozen,
                                          float pN_diffIncrement) {

        // The arguments are stored in the pN_ fields first, so the getters reflect the last
        // command built.
        this.pN_gradientCheck = pN_gradientCheck;
        this.pN_setEconomic = pN_setEconomic;
        this.pN_RegognizeFrozen = pN_RegognizeFrozen;
        this.pN_diffIncrement = pN_diffIncrement;
        String numforceParameter = "";

        // Level flags: DFT-type levels add -ri only when RI is on; MP2, CC2 and ADC2 always add
        // "-ri -level cc2"; RI_RPA adds "-ri -level rirpa"; other levels add nothing.
        if (this.getLevel() == JobType.DFT || this.getLevel() == JobType.DFT_DISP || this.getLevel() == JobType.DFT_PERIODIC) {
            if (isRi()) {
                numforceParameter += " -ri";
            }
        } else if (this.getLevel() == JobType.MP2 || this.getLevel() == JobType.CC2 || this.getLevel() == JobType.ADC2) {
            numforceParameter += " -ri -level cc2";
        } else if (this.getLevel() == JobType.RI_RPA) {
            numforceParameter += " -ri -level rirpa";
        }

        // Example: DFT with RI, gradientCheck false, economic false, frozen true and increment
        // 0.05f gives " -ri -c -central -frznuclei -d 0.05".
        if (!pN_gradientCheck) {
            numforceParameter += " -c";
        }

        if (!pN_setEconomic) {
            numforceParameter += " -central";
        }

        if (pN_RegognizeFrozen) {
            numforceParameter += " -frznuclei";
        }

        // The float increment is widened and compared with the double literal 0.02; when they
        // differ, -d and the float's text are appended.
        if (pN_diffIncrement != 0.02) {
            numforceParameter += " -d " + pN_diffIncrement;
        }

        return numforceParameter;
    }

    /**
     * @return String with the additional parameter for the geoopt2
     */
    public String createParameter(int cycles, int energy, int gradient) {

        // Like createNumforceParameter, this stores its arguments into the fields before building
        // the string.
        paramGeoCycles = cycles;
        paramGeoEnergy = energy;
        paramGeoGradient = gradient;
        // Example: DFT with RI, method NONE, cycles 100, energy 6 and gradient 3 gives " -level
        // scf  -ri  -c 100 -energy 6 -gcart 3".
        String parameter = " -level";

        /* special for CC2 calculations */
        if ((level == JobType.CC2) || (level == JobType.ADC2) || (level == JobType.MP2) || (level == JobType.SCS_RI_MP2) || (level == JobType.SOS_MP2)
                || (level == JobType.CCSD) || (level == JobType.CCSDT)) {

            // The MP2-family, CC2, ADC2 and coupled-cluster levels all run at level cc2. The
            // string then contains " cc2", so the RI flag below is skipped for them, as it is for
            // semi-empirical jobs.
            parameter += " cc2 ";
        } else if (level == JobType.RI_RPA) {
            parameter += " rirpa ";
        } else if (level == JobType.SEMI_EMP) {
            // GFN functionals run through xtb and the other semi-empirical functionals through
            // turpac; semiEmpFunctional must be non-null here.
            if (this.getSemiEmpFunctional().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"))
                    || this.getSemiEmpFunctional().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN1"))) {
                parameter += " xtb ";
            } else {
                parameter += " turpac ";
            }
        } else {
            parameter += " scf ";
        }

        // Only EX_STATE outside CC2 and ADC2 adds -ex; EX_STATE_VE and EX_STATE_GD do not.
        if ((method == EX_STATE) && (level != CC2) && (level != ADC2)) {
            parameter += " -ex ";
        }

        if (!parameter.contains(" cc2") && (level != SEMI_EMP)) {
            if (ri) {
                parameter += " -ri ";
            }
        }
        parameter += " -c " + cycles + " -energy " + energy + " -gcart " + gradient;

        // A transition-state search adds the statpt and trans flags, and -inihs when the projected
        // hessian content is empty. That content must be non-null.
        if (method == TRANS) {
            parameter += " -statpt -trans";
            /* inihs only if no projected hessian is given */
            if (controldata.getControlField("hessian (projected)").getContent().length() < 1) {
                parameter += " -inihs";
            }
        }

        // A periodic DFT geometry optimisation adds -riper.
        if (isGeo() && (level == DFT_PERIODIC)) {
            parameter += " -riper";
        }

        return parameter;
    }

    /**
     * This method sets the excited state settings
     *
     * @deprecated please use setExcitedSettings(triplet, irrep, excitedStateFollow, strGradient, unit);
     */
    @Deprecated
    public void setExcitedSettings(boolean triplet, String irrep, String excitedStateFollow, String strGradient) {
        // Delegates with no unit, so the spectrum units are left unchanged.
        setExcitedSettings(triplet, irrep, excitedStateFollow, strGradient, null);
    }

    /**
     * This method sets the excited state settings
     */
    public void setExcitedSettings(boolean triplet, String irrep, String excitedStateFollow, String strGradient,
                                   String unit) {
        // Delegates without a per-irrep count or an irrep list.
        setExcitedSettings(triplet, irrep, excitedStateFollow, strGradient, unit, null, null);
    }

    /**
     * This method sets the excited state settings
     */
    public void setExcitedSettings(boolean triplet, String irrep, String excitedStateFollow, String strGradient,
                                   String unit, String noOfExitation, ArrayList<IrrepExState> irrepExList) {

        // The UNIT_1_CM label becomes rcm for both spectrum keywords, any other non-null unit is
        // copied, and null leaves both unchanged.
        if ((unit != null) && (unit.equals(CbConfiguration.getResBString("UNIT_1_CM")))) {
            controldata.getControlField("spectrum").setContent("rcm");
            controldata.getControlField("cdspectrum").setContent("rcm");
        } else if (unit != null) {
            controldata.getControlField("spectrum").setContent(unit);
            controldata.getControlField("cdspectrum").setContent(unit);
        }
        // CC2 and ADC2 use the ricc2 excitations section. soes, soes all and exopt are therefore
        // switched off, and any previous state sub-option is removed first.
        if ((level == JobType.CC2) || (level == JobType.ADC2)) {
            controldata.getControlField("soes").setActive(false);
            controldata.getControlField("soes all").setActive(false);
            controldata.getControlField("exopt").setActive(false);

            controldata.getControlKeywords().removeStateFromRicc2();

            /* geometry for TM => if irreps are set => only for coord only one state */
            if (geo) {
                // For a geometry run with a specific irrep, the followed state becomes the ricc2
                // state, with {3} after the irrep for triplets. For example, irrep a1, follow 1
                // and triplet give "(a1{3} 1)". With no irrep, or the all label, this branch sets
                // nothing.
                if ((irrep != null) && !TmoleX.getResBString("DEF_VALUE_ALL").equals(irrep)) {
                    /* special for triplet states */
                    if (triplet) {
                        controldata.getControlField("ricc2").setSubOption("state",
                                "(" + irrep + "{3} " + excitedStateFollow + ")", "(" + irrep + " " + excitedStateFollow + ")",
                                "=");
                    } else {
                        controldata.getControlField("ricc2").setSubOption("state",
                                "(" + irrep + " " + excitedStateFollow + ")", "(" + irrep + " " + excitedStateFollow + ")", "=");
                    }

                    /* set the state from excitations */
                    controldata.getControlField("excitations")
                            .setContent(this.createExcitations(triplet, irrep, noOfExitation, strGradient, irrepExList));
                }
            } else {
                /* with given number of states */
                if (((method == EX_STATE_GD) || (method == EX_STATE) || (method == EX_STATE_VE)) && (irrep != null)
                        && !TmoleX.getResBString("DEF_VALUE_ALL").equals(irrep)) {

                    // For a single point with a specific irrep, only EX_STATE_GD sets a state. For
                    // singlets it prefers strGradient over excitedStateFollow when strGradient is
                    // given.
                    if (method == EX_STATE_GD) {
                        /* set the state from excitations */
                        if (triplet) {
                            controldata.getControlField("ricc2").setSubOption("state",
                                    "(" + irrep + "{3} " + excitedStateFollow + ")",
                                    "(" + irrep + " " + excitedStateFollow + ")", "=");
                        } else if (strGradient != null) {
                            controldata.getControlField("ricc2").setSubOption("state",
                                    "(" + irrep + " " + strGradient + ")", "(" + irrep + " " + strGradient + ")", "=");

                        } else {
                            controldata.getControlField("ricc2").setSubOption("state",
                                    "(" + irrep + " " + excitedStateFollow + ")",
                                    "(" + irrep + " " + excitedStateFollow + ")", "=");
                        }
                    }
                    controldata.getControlField("excitations")
                            .setContent(this.createExcitations(triplet, irrep, noOfExitation, strGradient, irrepExList));
                }
            }

            /* for the irreps with individually numbers of excited states */
            /* or the same number of states */
            if (!(irrep != null && !TmoleX.getResBString("DEF_VALUE_ALL").equals(irrep)) && !(geo == false && method != EX_STATE_GD && method != EX_STATE && method != EX_STATE_VE)) {
                /* state=existation without number of states -> STandarD */
                controldata.getControlField("excitations")
                        .setContent(this.createExcitations(triplet, irrep, noOfExitation, strGradient, irrepExList));
            } else {
                /*
                 * only for grad or nmr jobs -> the irrap and soeexc must be the
                 * same
                 */
                if (!(method == EX_STATE_GD || method == EX_STATE || method == EX_STATE_VE)) {
                    // Reached when the irrep is specific or the job is a single point of a
                    // non-excited method. For non-excited methods the count is excitedStateFollow,
                    // and the result replaces any excitations content written above.
                    controldata.getControlField("excitations")
                            .setContent(this.createExcitations(triplet, irrep, excitedStateFollow, strGradient, irrepExList));
                }
            }
        } else {
            // Other levels use soes (per irrep), soes all (one count for all irreps) and exopt
            // (the followed state). Geometry example: irrep a1, noOfExitation 5 and follow 1 give
            // soes "a1 5" and exopt "1"; without noOfExitation soes is "a1 1".
            if (geo) {
                controldata.getControlField("soes all").setActive(false);

                // findIrrep supplies the first MO irrep only when both irrep and list are null.
                irrep = findIrrep(irrep, irrepExList);

                /* set the state from excitations */
                if (noOfExitation != null) {
                    controldata.getControlField("soes").setContent(irrep + " " + noOfExitation);
                } else {
                    controldata.getControlField("soes").setContent(irrep + " " + excitedStateFollow);
                }
                controldata.getControlField("exopt").setContent(excitedStateFollow);
            } else if ((geo == false) && (gradient == true)) {
                /* for EX_STATE gradient case */

                irrep = findIrrep(irrep, irrepExList);
                // A single point with gradient takes the count from noOfExitation and the followed
                // state from strGradient.
                controldata.getControlField("soes all").setActive(false);
                controldata.getControlField("soes").setContent(irrep + " " + noOfExitation);
                controldata.getControlField("exopt").setContent(strGradient);
            } else {
                /* don't use a selection => use all states => so no ending */
                if ((irrepExList != null) && !irrepExList.isEmpty()) {
                    // With a list, the all label puts noOfExitation into soes all. Otherwise soes
                    // gets one line for each listed irrep whose count passes
                    // IrrepPanel.checkIrrepValue.
                    if (TmoleX.getResBString("DEF_VALUE_ALL").equals(irrep)) {
                        controldata.getControlField("soes").setActive(false);
                        controldata.getControlField("soes all").setActive(true);
                        controldata.getControlField("soes all").setContent(noOfExitation);
                    } else {
                        controldata.getControlField("soes all").setActive(false);
                        tempContent = getContentFromIrrepListFor("soes", irrepExList, false);
                        controldata.getControlField("soes").setContent(tempContent);
                    }
                } else if ((noOfExitation != null) && !TmoleX.getResBString("DEF_VALUE_ALL").equals(irrep)) {
                    // Without a list but with a count and a specific irrep, soes becomes "irrep
                    // count" and exopt the followed state. Otherwise, as for the defaults from
                    // setMethod, soes is off and soes all gets excitedStateFollow.
                    irrep = findIrrep(irrep, irrepExList);
                    controldata.getControlField("soes all").setActive(false);
                    controldata.getControlField("soes").setContent(irrep + " " + noOfExitation);
                    controldata.getControlField("exopt").setContent(excitedStateFollow);
                } else {
                    controldata.getControlField("soes").setActive(false);
                    controldata.getControlField("soes all").setActive(true);
                    controldata.getControlField("soes all").setContent(excitedStateFollow);
                }
            }
        }
    }

    /**
     * returns the given irrep, or the first irrep of the MOs when none is given
     */
    private String findIrrep(String irrep, ArrayList<IrrepExState> irrepExList) {
        // Fills in an irrep only when both irrep and list are null and MOs exist: the first key of
        // getMOsByRep(1) when uhf is active, otherwise of getMOsByRep(0). In every other case the
        // argument is returned unchanged, even when it is null.
        if ((irrep == null) && (irrepExList == null) && (controldata.getMolecule().getMOList().getNrOfMOs() != 0)) {
            if (controldata.getControlField("uhf").isActive()) {
                return (String) controldata.getMolecule().getMOList().getMOsByRep(1).keys().nextElement();
            }
            return (String) controldata.getMolecule().getMOList().getMOsByRep(0).keys().nextElement();
        }
        return irrep;
    }

    /**
     * This method gets the content from the given irrepExList and creates for it soesections
     */
    private String getContentFromIrrepListFor(String key, ArrayList<IrrepExState> irrepExList, boolean triplet) {
        // "0" tells the overload to use each irrep's own count.
        return getContentFromIrrepListFor(key, irrepExList, triplet, "0");
    }

    /**
     * This method gets the content from the given irrepExList and creates for it soesections
     */
    private String getContentFromIrrepListFor(String key, ArrayList<IrrepExState> irrepExList, boolean triplet,
                                              String noOfExcitedStates) {

        StringBuilder content = new StringBuilder();

        // For soes, each accepted irrep gives a lower-case "name count" line, and the list must be
        // non-null. For the key "exitations", spelled as the callers pass it, each accepted irrep
        // gives an irrep= line. Any other key yields an empty string.
        if ("soes".equals(key)) {
            for (IrrepExState irrep : irrepExList) {
                if (IrrepPanel.checkIrrepValue(irrep.getNoOfExState())) {
                    content.append(irrep.getName().toLowerCase());
                    content.append(" ");
                    content.append(irrep.getNoOfExState().toLowerCase());
                    content.append(ControlData.lineBreak);
                }
            }
        } else {
            if ("exitations".equals(key) && (irrepExList != null)) {
                for (IrrepExState irrep : irrepExList) {
                    if (IrrepPanel.checkIrrepValue(irrep.getNoOfExState())) {
                        // Example: irreps A1 with count 3 and B2 with count 2 and the value "0"
                        // give "irrep=a1 nexc=3" and "irrep=b2 nexc=2" lines; with "5", both lines
                        // say nexc=5.
                        if (!("0".equals(noOfExcitedStates))) {
                            content.append(this.getIrrepLineForExcitation(triplet, irrep.getName().toLowerCase(),
                                    noOfExcitedStates));
                        } else {
                            content.append(this.getIrrepLineForExcitation(triplet, irrep.getName().toLowerCase(),
                                    irrep.getNoOfExState().toLowerCase()));
                        }
                    }
                }
            }
        }

        return content.toString();
    }

    /**
     * The Method tells you whether it is possible to use more than one CPU for this calculation.
     */
    public boolean canUseMoreCPUs() {
        // Starts from true and applies the rules in order. The last rule can restore true, so it
        // has to stay after the others.
        boolean canUse = true;
        // Every code above ONLY_GEO_OPT is not parallelised: properties, VCD, FREQ_NUMERICALLY,
        // WOELFLING, EX_STATE_GD and EX_STATE_VE.
        if (method > JobType.ONLY_GEO_OPT) {
            canUse = false;
        }
        // An excited-state geometry optimisation at DFT or HF runs on one CPU.
        if (((isGeo() == true) && (method == JobType.EX_STATE)) && ((level == JobType.DFT) || (level == JobType.HF))) {
            canUse = false;
        }

        /* Hybrid functionals can't use more than one CPU */
        if (((level == JobType.DFT) || (level == JobType.DFT_DISP) || (level == JobType.DFT_PERIODIC))
                && ((functional.equalsIgnoreCase("b3-lyp")) || (functional.equalsIgnoreCase("bh-lyp"))
                || (functional.equalsIgnoreCase("tpssh")) || (functional.equalsIgnoreCase("pbe0")))) {
            canUse = false;
        }

        /*
         * no freqs and excited states calculations to be parallelized
         */
        if (isGeo() == false && (method == JobType.EX_STATE || method == JobType.EX_STATE_VE || method == JobType.EX_STATE_GD
                || method == JobType.FREQ || method == JobType.FREQ_NUMERICALLY)) {
            canUse = false;
        }

        /* possible to use more than one CPU crosscheck for excited state calculations */
        if ((isGeo() == false) && ((method == JobType.EX_STATE) || (method == JobType.EX_STATE_VE) || (method == JobType.EX_STATE_GD))
                && ((level == JobType.CC2) || (level == JobType.ADC2))) {
            // Single-point excited states at CC2 or ADC2 are allowed again when soes or soes all
            // is active. This overrides every earlier rule, including the above-10 rule for
            // EX_STATE_VE and EX_STATE_GD.
            if (controldata.getControlField("soes").isActive() || controldata.getControlField("soes all").isActive()) {
                canUse = true;
            }
        }

        return canUse;
    }

    /**
     * returns True if the assumption is that this job runs with the mpi binaries
     */
    public boolean takeMpiBinaries() {
        // MPI is assumed by default. Only the MP2-family, CC2 and ADC2 levels with a method other
        // than the excited-state codes and NMR are assumed to run without it. Example: CC2 with
        // NONE gives false, CC2 with EX_STATE gives true, and DFT always gives true.
        boolean takeIt = true;
        if (
                      (((level == JobType.CC2) || (level == JobType.ADC2) || (level == JobType.MP2) || (level == JobType.SCS_RI_MP2)
                || (level == JobType.SOS_MP2))
                && ((method != JobType.EX_STATE) && (method != JobType.EX_STATE_VE) && (method != JobType.EX_STATE_GD) && (method != JobType.NMR)))
        ) {
            takeIt = false;
        }
        return takeIt;
    }

    private void setPropertySettings(int method) {

        // pop is switched on with empty content (Mulliken) for codes 11 to 15, and the branches
        // below name the analysis. PROPERTY_MOMENTS and codes from 20 up leave pop alone here.
        if ((method != PROPERTY_MOMENTS) && (method < SPECTRUM)) {
            controldata.getControlField("pop").setContent("");
            controldata.getControlField("pop").setActive(true);
        }

        if (method == PROPERTY_MULLIKEN) {
            // do nothing
        } else if (method == PROPERTY_PABOON) {
            controldata.getControlField("pop").setContent("paboon");
        } else if (method == PROPERTY_WIBERG) {
            controldata.getControlField("pop").setContent("wiberg");
        } else if (method == PROPERTY_LOEWDIN) {
            controldata.getControlField("pop").setContent("loewdin");
        } else if (method == PROPERTY_NBO) {
            controldata.getControlField("pop").setContent("nbo");
        } else if (method == PROPERTY_ESP_FIT) {
            controldata.getControlField("esp_fit").setActive(true);
            controldata.getControlField("esp_fit kollman").setActive(false);
        } else if (method == PROPERTY_ESP_FIT_KOLLMAN) {
            controldata.getControlField("esp_fit").setActive(false);
            controldata.getControlField("esp_fit kollman").setActive(true);
        } else if (method == PROPERTY_EPN) {
            // EPN switches both ESP keywords off and pointval on. Its content is a "pot geo=point"
            // header and then one line per atom, each coordinate divided by
            // CbPhysicalConstants.BOHR.
            controldata.getControlField("esp_fit kollman").setActive(false);
            controldata.getControlField("esp_fit").setActive(false);
            controldata.getControlField("pointval").setActive(true);

            StringBuilder content = new StringBuilder();
            content.append("pot geo=point \n");
            // coordinates converted from Angstrom to Bohr
            for (int i = 0; i < controldata.getMolecule().getAtomCount(); i++) {
                ORAtom atom = controldata.getMolecule().getORAtom(i);
                content.append(((atom.getCoord()[0] / CbPhysicalConstants.BOHR)
                        + " "
                        + (atom.getCoord()[1] / CbPhysicalConstants.BOHR)
                        + " "
                        + (atom.getCoord()[2] / CbPhysicalConstants.BOHR) + "\n"));
            }
            controldata.getControlField("pointval").setContent(content.toString());
        } else if (method == PROPERTY_MOMENTS) {
            // do nothing
        } else if (method == PROPERTY_PLOT_ORBITALS) {
            // do nothing
        } else if (method == PROPERTY_DOS) {
            // Only periodic DFT uses dosper. A value of 0 deletes its sub-option and any other
            // value is written as text; for example, dos_points 500 gives npt 500, while width 0
            // drops width. Other levels switch dosper off.
            if (this.level == DFT_PERIODIC) {
                controldata.getControlField("dosper").setActive(true);
                if (getDos_points() == 0) {
                    controldata.getControlField("dosper").deleteSubOption("npt");
                } else {
                    controldata.getControlField("dosper").getSubOption("npt")
                            .setContent(String.valueOf(getDos_points()));
                }

                if (getDos_width() == 0) {
                    controldata.getControlField("dosper").deleteSubOption("width");
                } else {
                    controldata.getControlField("dosper").getSubOption("width")
                            .setContent(String.valueOf(getDos_width()));
                }

                if (getDos_emax() == 0) {
                    controldata.getControlField("dosper").deleteSubOption("emax");
                } else {
                    controldata.getControlField("dosper").getSubOption("emax")
                            .setContent(String.valueOf(getDos_emax()));
                }

                if (getDos_emin() == 0) {
                    controldata.getControlField("dosper").deleteSubOption("emin");
                } else {
                    controldata.getControlField("dosper").getSubOption("emin")
                            .setContent(String.valueOf(getDos_emin()));
                }

            } else {
                controldata.getControlField("dosper").setActive(false);
            }
        }

    }

    /**
     * This method creates the settings for the section excitations
     */
    public String createExcitations(boolean triplet, String irrep, String excitedStateFollow, String strGradient,
                                    ArrayList<IrrepExState> irrepExList) {

        StringBuilder bufContent = new StringBuilder();
        // A geometry run gets one irrep line for the followed state plus an exprop line. A single
        // point with a lone irrep and no list also gets one line; otherwise the list is used, and
        // it is built here when missing and irrep is null or the all label.
        if (geo) {
            bufContent.append(this.getIrrepLineForExcitation(triplet, irrep, excitedStateFollow));
            bufContent.append("exprop states=all operators=diplen,qudlen" + ControlData.lineBreak);
        } else {

            if (!((irrepExList == null) && (irrep != null) && !TmoleX.getResBString("DEF_VALUE_ALL").equals(irrep))) {
                if (((irrepExList == null) && ((irrep == null) || (TmoleX.getResBString("DEF_VALUE_ALL").equals(irrep))))) {
                    ArrayList<Irrep> irrepList;

                    irrepList = TmoleXRessources.getSYM_GROUP_LIST()
                            .getIrrepsForSymmetry(controldata.getControlField("symmetry").getContent());
                    // When the symmetry yields no irreps, the MO representation keys are used
                    // instead: getMOsByRep(-1) with uhf, getMOsByRep(0) otherwise.
                    irrepExList = new ArrayList<>();
                    if (irrepList.isEmpty()) {
                        Enumeration enume;
                        if (controldata.getControlField("uhf").isActive()) {
                            enume = controldata.getMolecule().getMOList().getMOsByRep(-1).keys();
                        } else {
                            enume = controldata.getMolecule().getMOList().getMOsByRep(0).keys();
                        }

                        while (enume.hasMoreElements()) {
                            irrepExList.add(new IrrepExState((String) enume.nextElement(), false, false));
                        }
                    } else {
                        for (Irrep anIrrep : irrepList) {
                            irrepExList.add(new IrrepExState(anIrrep));
                        }
                    }
                }

                // The all label applies excitedStateFollow as the count for every irrep; otherwise
                // each irrep's own count is used.
                if (TmoleX.getResBString("DEF_VALUE_ALL").equals(irrep)) {
                    bufContent.append(
                            this.getContentFromIrrepListFor("exitations", irrepExList, triplet, excitedStateFollow));
                } else {
                    bufContent.append(this.getContentFromIrrepListFor("exitations", irrepExList, triplet));
                }
            } else {
                bufContent.append(this.getIrrepLineForExcitation(triplet, irrep, excitedStateFollow));
            }
            // The spectrum line is left out only for triplets at CC2 or ADC2.
            if (!((triplet == true) && ((level == CC2) || (level == ADC2)))) {
                bufContent.append(
                        "spectrum states=all operators=diplen,qudlen,angmom,dipvel " + ControlData.lineBreak);
            }
            // Gradient jobs other than EX_STATE_GD get an xgrad line. For example, irrep a1 and
            // strGradient 2 give "xgrad states=(a1 2)", with no line break after it.
            if ((gradient == true) && (method != EX_STATE_GD)) {
                bufContent.append("xgrad states=(" + irrep + " " + strGradient + ")");
            }
        }
        return bufContent.toString();
    }

    /**
     * This method creates the string to get the number of excitations for the irrep
     */
    private String getIrrepLineForExcitation(boolean triplet, String irrep, String noOfExitation) {
        // Example: triplet, a1 and 3 give "irrep=a1 multiplicity=3  nexc=3" with two spaces before
        // nexc, then ControlData.lineBreak; a singlet omits the multiplicity part.
        if (triplet) {
            return "irrep=" + irrep + " multiplicity=3  nexc=" + noOfExitation + ControlData.lineBreak;
        } else {
            return "irrep=" + irrep + " nexc=" + noOfExitation + ControlData.lineBreak;
        }
    }

    /**
     * @return the selectedOrbitalHomo
     */
    public int getSelectedOrbitalHomo() {
        return selectedOrbitalHomo;
    }

    /**
     * @param selectedOrbitalHomo the selectedOrbitalHomo to set
     */
    public void setSelectedOrbitalHomo(int selectedOrbitalHomo) {
        this.selectedOrbitalHomo = selectedOrbitalHomo;
    }

    /**
     * @return the selectedOrbitalLumo
     */
    public int getSelectedOrbitalLumo() {
        return selectedOrbitalLumo;
    }

    /**
     * @param selectedOrbitalLumo the selectedOrbitalLumo to set
     */
    public void setSelectedOrbitalLumo(int selectedOrbitalLumo) {
        this.selectedOrbitalLumo = selectedOrbitalLumo;
    }

}
