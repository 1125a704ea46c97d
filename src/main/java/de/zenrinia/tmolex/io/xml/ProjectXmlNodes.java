/*
 * Holds the element names used in the settings XML, as public string constants. Because it extends
 * the cosmobasics class of the same simple name, inherited node names can also be reached through
 * this class. Each value is the literal tag name written to the files, so changing a value changes
 * the file format, and files written before the change would no longer match.
 */
package de.zenrinia.tmolex.io.xml;

/**
 * This class contains all node names of the TmoLex Settings XML Document.
 * 
 */
public class ProjectXmlNodes extends de.zenrinia.cosmobasics.io.xml.ProjectXmlNodes	{
	/**
	 * The node names
	 */
	public static final String NODE_TWO = "two";
	/**
	 * The names are grouped loosely: job-level fields first, then job-type fields.
	 */
	public static final String NODE_FIRST_RUN = "firstRun";
	/**
	 * The name "isGradient" is used both at job level and inside the jobtype element.
	 */
	public static final String NODE_B_GRADIENT = "isGradient";
	public static final String NODE_THREE = "three";
	public static final String NODE_FOUR = "four";
	public static final String NODE_DISC_SPACE = "discSpace";
	public static final String NODE_TRALOOP = "traloop";
	public static final String NODE_ACT_TRALOOP = "act-traloop";
	public static final String NODE_PARAMETER = "parameter";
	public static final String NODE_NUMFORCE_PARAMETER = "numforceParameter";
	public static final String NODE_STR_OUT = "strOut";
	public static final String NODE_EXE = "exe";
	public static final String NODE_EXE2 = "exe2";
	public static final String NODE_EXE3 = "exe3";
	public static final String NODE_EXE4 = "exe4";
	public static final String NODE_MOS_CONVERGED = "mosConverged";
	public static final String NODE_GEOMETRY_CONVERGED = "geometryConverged";
	/**
	 * This is the container element that createJobType fills with the job-type fields.
	 */
	public static final String NODE_JOBTYPE = "jobtype";
	public static final String NODE_CORE = "core";
	/**
	 * Both template job kinds use this element for their template file name.
	 */
	public static final String NODE_TEMPLATEFILE = "templatefile";
	public static final String NODE_UNRELAXED = "unrelaxed";
	public static final String NODE_NOCONSTRAINTS = "noConstraints";
	public static final String NODE_RI = "ri";
	public static final String NODE_LEVEL = "level";
	public static final String NODE_GEO = "geo";
	public static final String NODE_RAMAN = "raman";
	public static final String NODE_FUNCTIONAL = "functional";
	public static final String NODE_TEMP_CONTENT = "tempContent";
	public static final String NODE_CHARGE = "charge";
	public static final String NODE_FLCHARGE = "flCharge";
	public static final String NODE_SYMMETRY = "symmetry";
	public static final String NODE_BASIS = "basis";
	public static final String NODE_METHOD = "method";
	public static final String NODE_SPIN = "spin";
	public static final String NODE_DISP = "disp";
	public static final String NODE_FREEZINGPOINT = "freezingPoint";
	public static final String NODE_WRITE_GASPHASE_GEOMETRY = "writeGasphaseGeometry";
	public static final String NODE_PARAM_GEO_CYCLES = "paramGeoCycles";
	public static final String NODE_PARAM_GEO_ENERGY = "paramGeoEnergy";
	public static final String NODE_PARAM_GEO_GRADIENT = "paramGeoGradient";
	public static final String NODE_PARAM_FOR_METHOD = "parameterForMethod";
	/**
	 * These four names appear only for numerical frequency methods.
	 */
	public static final String NODE_GRADIENT_CHECK = "pN_gradientCheck";
	public static final String NODE_SET_ECONOMIC = "pN_setEconomic";
	public static final String NODE_RECOGNIZE_FROZEN = "pN_RegognizeFrozen";
	public static final String NODE_DIFF_INCREMENT = "pN_diffIncrement";
	/**
	 * The four DOS names appear only for DOS property jobs, and only for values that are nonzero.
	 */
	public static final String NODE_DOS_WIDTH = "dos_width";
	public static final String NODE_DOS_POINTS = "dos_points";
	public static final String NODE_DOS_EMIN = "dos_emin";
	public static final String NODE_DOS_EMAX = "dos_emax";


}
