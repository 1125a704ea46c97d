/*
 * Gathers the display strings shared by the applications: application names, contact and credit
 * texts, selection labels, unit labels, dialog messages, button captions, placeholder tokens and
 * point-group symbols. Literal values are fixed in the code, while the others are fetched by key
 * from CbConfiguration.resBCbasics once, during class initialization and in declaration order.
 * That object therefore has to be usable before any such field is first read, and the fetched
 * values do not change afterwards. The single method only formats a unit for display.
 */
package de.zenrinia.cosmobasics.constants;

public class CbTextConstants {

	/**
	 * String-literal constants like this one are inlined by the compiler where they are used, so
	 * reading them does not initialize the class, and a changed value reaches other classes only
	 * when those are recompiled.
	 */
	public static final String APPL_COSMOBASEEDITOR = "COSMObaseEditor";

	public static final String APPL_COSMOBASICS = "COSMObasics";

	public static final String APPL_COSMOBUILD = "COSMObuild";

	public static final String APPL_COSMOTHERMX = "COSMOthermX";

	public static final String APPL_COSMOVIEW = "COSMOview";

	public static final String APPL_TMOLEX = "TmoleX";

	public static final String APPL_COSMOCONF = "COSMOconfX";

	public static final String APPL_MOSTOPHOS = "Mostophos";

	public static final String APPL_TMATEX = "TmateX";

	public static final String APPL_COSMODB = "COSMOdb";

	public static final String APPL_COSMOQUICK = "COSMOquick";

	/**
	 * From here on, a value that comes from a lookup is not a compile-time constant: the first
	 * read of any such field runs every static initializer of this class, including every lookup.
	 */
	public static final String CONTACT = CbConfiguration.resBCbasics.getString("ZENRINIA_ADDRESS_HTML");

	public static final String CONTRIBUTORS = CbConfiguration.resBCbasics.getString("CONTRIBUTORS_ZENRINIA");

	public static final String CONTRIBUTORS_ADD = CbConfiguration.resBCbasics.getString("CONTRIBUTORS_ADDITIONAL");

	public static final String EMAIL_COSMOTHERM = CbConfiguration.resBCbasics.getString("EMAIL_COSMOTHERM");

	public static final String EMAIL_TURBOMOLE = CbConfiguration.resBCbasics.getString("EMAIL_TURBOMOLE");

	public static final String EMAIL_COSMOCONF = CbConfiguration.resBCbasics.getString("EMAIL_COSMOCONF");

	public static final String AUTH_ALEX = CbConfiguration.resBCbasics.getString("AUTH_ALEX");

	public static final String AUTH_CLAUDIA = CbConfiguration.resBCbasics.getString("AUTH_CLAUDIA");

	public static final String AUTH_OLIVER = CbConfiguration.resBCbasics.getString("AUTH_OLIVER_HTML");

	public static final String AUTH_THOMMY = CbConfiguration.resBCbasics.getString("AUTH_THOMMY");

	public static final String AUTH_CHRISTOPH = CbConfiguration.resBCbasics.getString("AUTH_CHRISTOPH");

	public static final String SEL_AROMATIC = CbConfiguration.resBCbasics.getString("KEY_SEL_AROMATIC");

	public static final String SEL_DOUBLE = CbConfiguration.resBCbasics.getString("KEY_SEL_DOUBLE");

	public static final String SEL_FORBIDDEN = CbConfiguration.resBCbasics.getString("KEY_SEL_FORBIDDEN");

	public static final String SEL_FORCED = CbConfiguration.resBCbasics.getString("KEY_SEL_FORCED");

	public static final String SEL_MOLE_VIEW = CbConfiguration.resBCbasics.getString("KEY_SEL_MOLE_VIEW");

	public static final String SEL_NOT_CONNECTED = CbConfiguration.resBCbasics.getString("KEY_SEL_NOT_CONNECTED");

	public static final String SEL_SINGLE = CbConfiguration.resBCbasics.getString("KEY_SEL_SINGLE");

	public static final String SEL_TRIPLE = CbConfiguration.resBCbasics.getString("KEY_SEL_TRIPLE");

	public static final String SEL_UNKOWN = CbConfiguration.resBCbasics.getString("KEY_SEL_UNKOWN");

	public static final String SEL_VRML = CbConfiguration.resBCbasics.getString("KEY_SEL_VRML");

	/**
	 * The field name and its lookup key are spelled differently; only the key string has to match
	 * the resource entry.
	 */
	public static final String SEL_BOND_CALCULATION_DISTANCE = CbConfiguration.resBCbasics.getString("KEY_SEL_BOND_CALCULACTION_DISTANCE");

	public static final String SEL_BOND_CALCULATION_DEFAULT = CbConfiguration.resBCbasics.getString("KEY_SEL_BOND_CALCULACTION_DEFAULT");

	public static final String UNIT_TEMP_CELSIUS = CbConfiguration.resBCbasics.getString("UNIT_TEMP_CELSIUS");

	public static final String UNIT_TEMP_KELVIN = CbConfiguration.resBCbasics.getString("UNIT_TEMP_KELVIN");

	public static final String UNIT_TEMP_FAHRENHEIT = CbConfiguration.resBCbasics.getString("UNIT_TEMP_FAHRENHEIT");

	/**
	 * Energy unit labels are plain literals and are not looked up, unlike the temperature labels
	 * above.
	 */
	public static final String UNIT_KCAL_PRO_MOL = "kcal/mol";

	public static final String UNIT_KJ_PRO_MOL = "kJ/mol";

	public static final String MESS_CHOOSE_PROP = "Please choose properties";

	public static final String MESS_FILE_SAVED = "File saved";

	/**
	 * The parts are joined at compile time into one constant, with a line break after the second
	 * sentence.
	 */
	public static final String MESS_START_CALC = "Start property calculation." + "This may take some time.\n"
			+ " How do you want to start the calculation ";

	public static final String BTN_UNDO = "Undo";

	public static final String BTN_OK = "Ok";

	public static final String BTN_CANCEL = "Cancel";

	public static final String BTN_MERGE = "Merge";

	public static final String BTN_IGNORE = "Ignore";

	public static final String BTN_CHANGE_COLOR_TOOLTIP_TEXT = "Choose Color";

	public static final String LBL_COLOR_TEXT = "Press button to change color:";

	public static final String WIN_CHANGE_COLOR_TITLE = "Color of the Element";

	/**
	 * Wraps the unit in square brackets with a leading space so it can be appended to a label; for
	 * example "kJ/mol" gives " [kJ/mol]". A null unit yields " [null]" through string
	 * concatenation.
	 */
	public static String getUnitInBrackets(String unit) {
		return " [" + unit + "]";
	}

	public static final String  REPLACE_CORES_PER_NODE = "<cores_per_node>";

	public static final String  REPLACE_HOSTNAME = "<hostname>";

	public static final String  REPLACE_JOB_NAME = "<job_name>";

	public static final String  REPLACE_NO_OF_CPU = "<number_of_cpus>";

	public static final String  REPLACE_NO_OF_NODES = "<number_of_nodes>";

	public static final String  REPLACE_PROJECT_NAME = "<project_name>";

	public static final String  REPLACE_TURBODIR = "<turbodir>";

	public static final String  REPLACE_USER_NAME = "<user_name>";

	public static final String  REPLACE_WORK_DIR = "<work_dir>";

	/**
	 * Lists seven of the nine placeholders, in an order different from their declaration; the
	 * cores-per-node and number-of-nodes tokens are not included. The array reference is final,
	 * but its elements can still be reassigned.
	 */
	public static final String[] REPLACE_VALUES_QUEUE = new String[] { REPLACE_HOSTNAME,
			REPLACE_USER_NAME,
			REPLACE_WORK_DIR,
			REPLACE_TURBODIR,
			REPLACE_NO_OF_CPU,
			REPLACE_PROJECT_NAME,
			REPLACE_JOB_NAME };

	/**
	 * Holds 43 point-group symbols, with index 0 a single space ahead of the real symbols. Case is
	 * mixed (lowercase c, uppercase D, S, T, O, I), so exact comparisons must keep it. Because the
	 * field is not final, the whole array can be replaced at runtime.
	 */
	public static String[] SYM_POINT_GROUPS = new String[] { " ", "c1", "cs", "ci", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "D2", "D3", "D4", "D5", "D6", "c2v", "c3v", "c4v", "c5v", "c6v", "c2h", "c3h",
			"c4h", "c5h", "c6h", "D2h", "D3h", "D4h", "D5h", "D6h", "D2d", "D3d", "D4d", "D5d", "D6d", "S4", "S6", "S8", "Td", "Oh", "Ih", "cv", "Dh" };
}
