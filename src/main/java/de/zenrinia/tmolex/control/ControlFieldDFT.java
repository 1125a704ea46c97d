/*
 * Holds the DFT section of a control file as two indented lines, one with the functional and one
 * with the grid size. It also keeps class-wide defaults and a shared FunctionalList used to
 * translate between functional keywords, display labels and tooltips. Each setter rebuilds the
 * whole content from the new value and the current value of the other key, so any other text in
 * the content is dropped. The getters scan the content line by line and fall back to the static
 * defaults when a key is missing.
 */
package de.zenrinia.tmolex.control;

import de.zenrinia.tmolex.projects.FunctionalList;
import de.zenrinia.tmolex.projects.JobType;

import java.util.List;
import java.util.StringTokenizer;

public class ControlFieldDFT extends ControlField {
    public static final String KEY_FUNCTIONAL = "functional";
    public static final String KEY_GRIDSIZE = "gridsize";
    private static String[] grids = {"1", "2", "3", "4", "5", "6", "m3", "m4", "m5"};
    /**
     * Static and mutable: setDefaultFunctional and the other static setters change the value for
     * every instance, both for new fields and for getters that find no key.
     */
    private static String defaultFunctional = "b-p";
    private static String defaultGrid = "m3";
    private static String defaultDispersion = JobType.STR_NONE;
    /**
     * This keyword is looked up under the label key "b97-3c" instead of itself.
     */
    private static final String B973C_SHORT = "b973c";
    private static FunctionalList functionalList = FunctionalList.getInstance();
    private static String[] DEFAULT_FUNCTIONALS = {"BP86", "B3-LYP", "PBE", "PBE0", "TPSS", "PBEh-3c", "CAM-B3LYP", "wB97"};


    public ControlFieldDFT() {
        // Content starts from the defaults, e.g. "\n   functional b-p\n   gridsize m3".
        setDFTContent(defaultFunctional, defaultGrid);
    }

    private void setDFTContent(String functional, String grid) {
        // Goes through ControlField.setContent, which also marks the field active because this
        // text is never empty.
        setContent(new StringBuilder().append("\n").append("   ").
                append(KEY_FUNCTIONAL).append(" ").append(functional).append("\n").append("   ").append(KEY_GRIDSIZE).
                append(" ").append(grid).toString());
    }

    public static String getFunctionalLabel(String keyword) {
        if (B973C_SHORT.equals(keyword)) {
            return functionalList.getLabel("b97-3c");
        } else {
            return functionalList.getLabel(keyword);
        }
    }

    public static String getFunctionalKeyword(String label) {
        return functionalList.getFunctionalKeyword(label);
    }

    /**
     * The tooltip for the given functional keyword.
     *
     * @param key for the curren functional.
     * @return the tooltip
     */
    public static String getFuntionalTooltipForKeyword(final String key) {
        return functionalList.getFuntionalTooltipForKeyword(key);
    }

    public static String getFuntionalTooltipForLabel(final String label) {
        // Labels are first turned into keywords, since tooltips are looked up by keyword.
        return functionalList.getFuntionalTooltipForKeyword(getFunctionalKeyword(label));
    }

    public void setFunctional(String functional) {
        // The grid is read back first, so only the functional changes.
        setDFTContent(functional, getGrid());
    }

    public String getFunctional() {
        // The tokenizer starts with whitespace delimiters, but nextToken("\n") switches them to
        // newline, so each token is a whole line.
        StringTokenizer st = new StringTokenizer(getContent());
        while (st.hasMoreTokens()) {
            String line = st.nextToken("\n").trim();
            if (line.startsWith(KEY_FUNCTIONAL)) {
                // Returns the rest of the line after the key, trimmed: "functional b-p" yields
                // "b-p".
                return line.substring(KEY_FUNCTIONAL.length()).trim();
            }
        }
        return defaultFunctional;
    }

    public static String getDefaultFunctional() {
        return defaultFunctional;
    }

    public List getFunctionals(boolean periodic, String dispersion, String feature) {
        return functionalList.getFunctionalLabelList(periodic, dispersion,feature);
    }

    public void setGrid(String grid) {
        setDFTContent(getFunctional(), grid);
    }

    public String getGrid() {
        StringTokenizer st = new StringTokenizer(getContent());
        while (st.hasMoreTokens()) {
            String line = st.nextToken("\n").trim();
            if (line.startsWith(KEY_GRIDSIZE)) {
                return line.substring(KEY_GRIDSIZE.length()).trim();
            }
        }
        return defaultGrid;
    }

    public static String getDefaultGrid() {
        return defaultGrid;
    }

    /**
     * Set the default functional.
     *
     * @param defaultFunctional the new default functional
     */
    public static void setDefaultFunctional(String defaultFunctional) {
        ControlFieldDFT.defaultFunctional = defaultFunctional;
    }

    /**
     * Set the default grid.
     *
     * @param defaultGrid the new default grid
     */
    public static void setDefaultGrid(String defaultGrid) {
        ControlFieldDFT.defaultGrid = defaultGrid;
    }


    /**
     * Returns the default dispersion.
     *
     * @return the default dispersion
     */
    public static String getDefaultDispersion() {
        return defaultDispersion;
    }

    /**
     * Set the default dispersion.
     *
     * @param defaultDispersion the new default dispersion
     */
    public static void setDefaultDispersion(String defaultDispersion) {
        ControlFieldDFT.defaultDispersion = defaultDispersion;
    }

    /**
     * The list of default functional labels.
     *
     * @return default functional labels.
     */
    public static String[] getDEFAULT_FUNCTIONALS() {
        // The array itself is returned, so changes a caller makes to it affect all later readers.
        return DEFAULT_FUNCTIONALS;
    }

    public static String[] getGrids() {
        return grids;
    }

    /**
     * Returns the shared functional list.
     *
     * @return the functional list
     */
    public static FunctionalList getFunctionalList() {
        return functionalList;
    }


}
