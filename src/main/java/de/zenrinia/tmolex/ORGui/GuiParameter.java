/*
 * Holds shared GUI identifiers: integer codes for the application's tabs and localized captions
 * for menu items and tab labels. All captions are loaded from the application's resource bundle
 * when the class is first used. A missing key makes getString throw, which fails class
 * initialization, so every referenced key must exist in the bundle.
 */
package de.zenrinia.tmolex.ORGui;

import de.zenrinia.tmolex.TmoleX;

import java.util.ResourceBundle;

public class GuiParameter {
	/**
	 * Taken from TmoleX during class initialization, so that bundle must already be loaded before
	 * any constant here is touched.
	 */
	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	/**
	 * Tab codes run from 1 to 11 and must stay unique, since code elsewhere can tell tabs apart
	 * only by these values.
	 */
	public static final int COORD_AND_SYMMETRIE_TAB = 1;
	public static final int BASIS_SETS              = 2;
	public static final int MOLECULAR_ORBITALS      = 3;
	public static final int LEVEL_OF_THEORY         = 4;
	public static final int SCF_CONVERGENCE         = 5;
	public static final int SOLVATION               = 6;
	public static final int START_CALCULATION       = 7;
	public static final int JOB_RESULTS             = 8;
	public static final int JOB_COMPARISON          = 9;
	public static final int MULTI_GEOMETRY_TAB      = 10;
	public static final int COMPARISON_MOVIE        = 11;
	
	/**
	 * Captions are resolved once and cached, so switching the bundle's locale later does not
	 * change them.
	 */
	public final static String GEOMETRY = resBTmoleX.getString("MI_GEOMETRY");
	public final static String ATOMIC_ATTRIBUTES = resBTmoleX.getString("MI_ATOMIC_ATTRIBUTES");
	public final static String MOLECULAR_ATTRIBUTES = resBTmoleX.getString("MI_START_VECTORS");
	public final static String METHOD = resBTmoleX.getString("MI_GENERAL");
	public final static String  START_JOB = resBTmoleX.getString("MI_START_JOB");
	public final static String RESULTS = resBTmoleX.getString("MI_RESULTS");
	public final static String JOB_ADMINISTRATION = resBTmoleX.getString("MI_JOB_ADMINISTRATION");
	
	/**
	 * Tab captions follow the same one-time lookup. Several have no matching integer code above,
	 * such as the scan result, jobs and multiple job comparison tabs.
	 */
	public static final String TAB_COORDINATES_AND_SYMMETRY = resBTmoleX.getString("LAB_TAB_COORDS_SYM");
	public static final String TAB_MULTIPLE_COORDINATES = resBTmoleX.getString("LAB_TAB_MULTIPLE_COORDINATES");
	public static final String TAB_BASIS_SETS = resBTmoleX.getString("LAB_TAB_BASIS_SETS");
	public static final String TAB_MOLECULAR_ORBITALS = resBTmoleX.getString("LAB_TAB_MOLECULAR_ORBITALS");
	public static final String TAB_LEVEL_OF_THEORY = resBTmoleX.getString("LAB_TAB_LEVEL_OF_THEORY");
	public static final String TAB_SCF_CONVERGENCE = resBTmoleX.getString("LAB_TAB_SCF_CONVERGENCE");
	public static final String TAB_SOLVATION = resBTmoleX.getString("LAB_TAB_SOLVATION");
	public static final String TAB_START_CALCULATION = resBTmoleX.getString("LAB_TAB_START_CALCULATION");
	public static final String TAB_JOB_RESULTS = resBTmoleX.getString("LAB_TAB_JOB_RESULTS");
	public static final String TAB_JOB_COMPARISON = resBTmoleX.getString("LAB_TAB_JOB_COMPARISON");
	public static final String TAB_JOB_COMPARISON_MOVIE = resBTmoleX.getString("LAB_TAB_JOB_COMPARISON_MOVIE");
	public static final String TAB_SCAN_JOB_RESULT = resBTmoleX.getString("LAB_TAB_SCAN_JOB_RESULT");
	public static final String TAB_JOBS = resBTmoleX.getString("LAB_TAB_JOBS");
	public static final String TAB_MULTIPLE_JOB_COMPARISON = resBTmoleX.getString("LAB_TAB_MULTIPLE_JOB_COMPARISON");
}
