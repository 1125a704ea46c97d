/*
 * Holds lowercase section keys and a helper that can lowercase a line and collapse its whitespace,
 * which puts text in the same form as those keys.
 */
package de.zenrinia.cosmobasics.constants;

public class CtOutputProperty {

	public static final String COMPOUNDS_JOB = "compounds job";

	public static final String CONCENTRATIONS = "concentrations";

	public static final String GENERAL_JOB = "general job";

	public static final String MOLECULAR_WEIGHTS = "molecular weights";

	public static final String PROPERTY_JOB = "property job";

	public static final String SETTINGS_JOB = "settings job";

	public static final String SURFACE_AREAS = "surface areas";

	public static final String UNITS_JOB = "units job";

	/**
	 * Eight keys, in an order different from their declaration.
	 */
	public static final String[] OUTPUT_KEYS = new String[]
		{ PROPERTY_JOB, COMPOUNDS_JOB, SETTINGS_JOB, UNITS_JOB, GENERAL_JOB, MOLECULAR_WEIGHTS, SURFACE_AREAS, CONCENTRATIONS };

	/**
	 * Null gives null. Otherwise, "Units\t\tJob" with lowerCase true becomes "units job". Leading
	 * and trailing whitespace is collapsed but not trimmed.
	 */
	public static String replaceAllNotPrintableChar(String strLine, boolean lowerCase) {
		if (strLine == null) {
			return null;
		}
		if (lowerCase) {
			strLine = strLine.toLowerCase();
		}
		// collapse every run of whitespace into a single space
		strLine = strLine.replaceAll("\\s+", "!SPACE!");
		// Any literal "!SPACE!" already in the input also turns into a space.
		strLine = strLine.replaceAll("!SPACE!", " ");
		return strLine;
	}
}
