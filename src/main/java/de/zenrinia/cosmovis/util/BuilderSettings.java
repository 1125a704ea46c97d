/*
 * Program-wide builder and export settings kept as public static fields, so any code can read or
 * change them and every reader sees the same values. Most are plain mutable defaults. Only the
 * default export picture size is final, while the last-used size starts at those same numbers and
 * can change.
 */
package de.zenrinia.cosmovis.util;

import de.zenrinia.cosmobasics.constants.CbTextConstants;

public class BuilderSettings {

    public static String FRAGMENT_PATH = "../TmoleX/prefabs/";
    public static int FRAGMENT_PATH_DEPTH = 2;
    public static float GRID_SIZE_X = 20;
    public static float GRID_SIZE_Z = 20;
    public static boolean AXES_ENABLED = false;
    public static boolean GRID_ENABLED = false;
    public static boolean CENTER_OF_MASS_ENABLED = false;
    public static int GRID_RESOLUTION = 21;
    /**
     * RGBA values; because the array is shared, editing an element changes the grid color for all
     * readers.
     */
    public static float[] GRID_COLOR = new float[]{0.7f, 0.7f, 0.7f, 0.5f};
    /**
     * Bond choices hold text constants from CbTextConstants, not numbers.
     */
    public static String DEFAULT_BOND = CbTextConstants.SEL_SINGLE;
    public static String CALCULATION_BOND = CbTextConstants.SEL_BOND_CALCULATION_DISTANCE;
    public static int ANGLE_ACCURACY = 12;
    public static int ITERATIONS = 500;
    public static double MAX_ERROR = 0.0001;
    public static boolean MOLE_POSITION_TRANSLATION = true;
    public static boolean DIDYOUKNOW = true;
    public static String LAST_USED_EXPORT_PATH = "";
    public static String LAST_USED_EXPORT_EXTENSION = "";
    public final static int DEFAULT_EXPORT_PIC_WIDTH = 518;
    public final static int DEFAULT_EXPORT_PIC_HEIGHT = 482;
    /**
     * Starts equal to the final defaults above, which stay fixed when this changes.
     */
    public static int LAST_USED_EXPORT_PIC_WIDTH = 518;
    public static int LAST_USED_EXPORT_PIC_HEIGHT = 482;
    public static boolean LAST_USED_EXPORT_TRANSPARENCY = true;
    public static int INFO_PERIODIC = 1;
    public static int INFO_BUILDING_BLOCK_LIBRARY = 1;
    public static int INFO_COMBINATORIAL_TOOL = 1;
    public static int INFO_CONFORMERS_TOOL = 1;
    public static boolean IS_RETINA = false;

    //LAST_USED_DIFFERENT_EXPORT_SIZE = false -> Standard Size
    public static boolean LAST_USED_DIFFERENT_EXPORT_SIZE = false;
    public static int WAIT_SECONDS = 30;


}
