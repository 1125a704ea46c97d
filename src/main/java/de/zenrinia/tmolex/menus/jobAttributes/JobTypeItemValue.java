/*
 * Builds the entries of a two-level job menu from strings fetched through TmoleX.getResBString:
 * nine header strings in HEADER and, in ALL, one item-string array per header in the same order.
 * getItemValues flattens all groups into a shared static array of JobTypeItemValue objects, and
 * each object pairs a header with an item text and a job type key. The static index lookups walk
 * the same nested header-then-item order, so their results line up with positions in that array.
 * getItem reads from that array, so getItemValues must run before it. Two if-else chains translate
 * an item text into a job type key and back by comparing against freshly fetched resource strings.
 */
package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.tmolex.TmoleX;

/**
 * JobTypeItemValue class which groups all the jobtypes which apper in the
 * "Select a Job Item"-Menu. Every JobItem is generated via a constructor with
 * a task header string, and a property header.
 * Every object carries a job type identifier string derived from its item
 * text. A static counter holds the total amount of item values.
 * Several static string arrays group the different types of calculations and
 * set the menuItem with property header and task header.
 * The JobTypeItemValue class includes index, object and string getters.
 */
public class JobTypeItemValue {

    /**
     * header of the task type this item belongs to
     */
    private String header;

    /**
     * Item text as shown in the menu; when built by getItemValues it is one of the strings in the
     * ALL groups.
     */
    private String text;

    /**
     * Job type key derived from the text given to the constructor; setText does not recompute it,
     * so after a text change getJobType still reports the key of the original text.
     */
    private String jobType;

    /**
     * Shared result of the latest getItemValues call; it stays null until that call, and each call
     * replaces it with a new array of new objects, so getItem returns objects from the most recent
     * build only.
     */
    private static JobTypeItemValue[] jobTypeItemValues;

    /**
     * Size of the flat array; it must equal the sum of the group lengths, 2 + 9 + 4 + 5 + 7 + 2 +
     * 2 + 2 + 1 = 34. Adding an item to a group without raising this count makes getItemValues
     * write past the end and throw ArrayIndexOutOfBoundsException, while fewer items leave
     * trailing null slots.
     */
    private static int cntAllItems = 34;

    /**
     * names of the headers
     */
    public static final String[] HEADER = {
            TmoleX.getResBString("MI_JOB_TYPE_GEOMETRY_OPTIMIZATION"),
            TmoleX.getResBString("MI_JOB_TYPE_SPECTRA_EXCITED_STATES"),
            TmoleX.getResBString("MI_JOB_TYPE_SINGLE_POINT"),
            TmoleX.getResBString("MI_JOB_TYPE_SINGLE_POINT_PROPERTIES"),
            TmoleX.getResBString("MI_JOB_TYPE_POPULATION_ANALYSES"),
            TmoleX.getResBString("MI_JOB_TYPE_PES"),
            TmoleX.getResBString("MI_JOB_TYPE_TRANS"),
            TmoleX.getResBString("MI_JOB_TYPE_TEMPLATE"),
            TmoleX.getResBString("MI_JOB_TYPE_BATCH")};

    /**
     * Item names of the Geometry_Optimization.
     */
    public static final String[] GEOMETRY_OPTIMIZATION = {
            TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE"),
            TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")};

    /**
     * Item names of the Spectra_Excited_States.
     */
    public static final String[] SPECTRA_EXCITED_STATES = {
            TmoleX.getResBString("MI_JOB_ITEM_IR"),
            TmoleX.getResBString("MI_JOB_ITEM_VCD"),
            TmoleX.getResBString("MI_JOB_ITEM_UV_VIS"),
            TmoleX.getResBString("MI_JOB_ITEM_NMR"),
            TmoleX.getResBString("MI_JOB_ITEM_RAMAN"),
            TmoleX.getResBString("MI_JOB_ITEM_OPTICAL"),
            TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR"),
            TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY"),
            TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY") };

    /**
     * Item names of the Single_Point.
     */
    public static final String[] SINGLE_POINT = {
            TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE"),
            TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT"),
            TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE"),
            TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD") };

    /**
     * Item names of the Single_Point_Properties.
     */
    public static final String[] SINGLE_POINT_PROPERTIES = {
            TmoleX.getResBString("MI_JOB_ITEM_MOMENTS"),
            TmoleX.getResBString("MI_JOB_ITEM_EPN"),
            TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS"),
            TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES"),
            TmoleX.getResBString("MI_JOB_ITEM_FUKUI") };

    /**
     * Item names of the Population_Analysis.
     */
    public static final String[] POPULATION_ANALYSIS = {
            TmoleX.getResBString("MI_JOB_ITEM_MULLIKEN"),
            TmoleX.getResBString("MI_JOB_ITEM_PABOON"),
            TmoleX.getResBString("MI_JOB_ITEM_WIBERG"),
            TmoleX.getResBString("MI_JOB_ITEM_LOEWDIN"),
            TmoleX.getResBString("MI_JOB_ITEM_NBO"),
            TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT"),
            TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT_KOLLMAN") };

    /**
     * Item names of the Pes.
     */
    public static final String[] PES = {
            TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES"),
            TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES") };

    /**
     * Item names of the Trans.
     */
    public static final String[] TRANS = {
            TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT"),
            TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS") };

    /**
     * Item names of the Template.
     */
    public static final String[] TEMPLATE = {
            TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE"),
            TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE") };

    /**
     * Item names of the Batch.
     */
    public static final String[] BATCH = {
            TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH") };

    /**
     * All menu items, grouped by top level menu.
     */
    public static final String[][] ALL = {
            GEOMETRY_OPTIMIZATION, SPECTRA_EXCITED_STATES, SINGLE_POINT,
            SINGLE_POINT_PROPERTIES, POPULATION_ANALYSIS, PES, TRANS,
            TEMPLATE, BATCH };

    /**
     * Constructor of the JobTypeItemValue.
     * @param headerIn header item of the task type (Geometry Optimization...)
     * @param value property type of the given task header (Ground state...)
     */
    public JobTypeItemValue(String headerIn, String value) {
        header = headerIn;
        text = value;
        // The key is taken from the text once, here, through the if-else chain of
        // getJobTypeFromItemValue; an unknown text or a template or batch text yields the geometry
        // key.
        jobType = getJobTypeFromItemValue(value);
    }

    /**
     * Get header item String.
     * @return geometry optimization
     */
    public String getHeader() {
        return header;
    }

    /**
     * Set header item.
     * @param headerIn new header item String
     */
    public void setHeader(String headerIn) {
        // No check is made that the new header is one of HEADER, and jobType is unaffected.
        header = headerIn;
    }

    /**
     * Get text item.
     * @return ground state
     */
    public String getText() {
        return text;
    }

    /**
     * Set text item.
     * @param newText new text item string
     */
    public void setText(String newText) {
        // getIndexOfItem and getItem find objects by the ALL strings, not by this field, so after
        // a change the object is still found under its original text.
        text = newText;
    }

    /**
     * Get the job type of an object.
     * @return job type identifier
     */
    public String getJobType() {
        // Returns the key set at construction or by getItemValues, not a value recomputed from the
        // current text.
        return jobType;
    }

    /**
     * Getter for all properties.
     * @return all job type item values
     */
    public static JobTypeItemValue[] getItemValues() {
        // A fresh array is allocated on every call and stored in the shared field, replacing the
        // one an earlier call filled for getItem.
        jobTypeItemValues = new JobTypeItemValue[cntAllItems];
        int counter = 0;

        // Walks HEADER and ALL in parallel by index, so both arrays need the same length and
        // order. The counter runs 0 to 33 across the groups and gives the same flat index that
        // getIndexOfItem computes; for example, the first Spectra item lands at slot 2, after the
        // two geometry items.
        for (int i = 0; i < HEADER.length; i++) {
            for (int j = 0; j < ALL[i].length; j++) {
                // Each object gets its group's header and the item text, and the constructor
                // already computes jobType from that text.
                jobTypeItemValues[counter] = new JobTypeItemValue(HEADER[i],
                        ALL[i][j]);
                jobTypeItemValues[counter].jobType = getJobTypeFromItemValue(ALL[i][j]);
                counter++;
            }
        }

        // Callers get the same array object that getItem later reads, so writing into the returned
        // array also changes what getItem returns.
        return jobTypeItemValues;
    }

    /**
     * getter for n. th Item, returns global index.
     * @param value item text
     * @return index
     */
    public static int getIndexOfItem(String value) {
        // Counts every item passed before the match, which gives the position in the flat order of
        // getItemValues; for the NMR text the count is 2 geometry items plus 3 earlier Spectra
        // items, so 5.
        int counter = 0;

        for (int i = 0; i < HEADER.length; i++) {
            for (int j = 0; j < ALL[i].length; j++) {
                // Matching is exact and case-sensitive via String.equals. A null value throws
                // NullPointerException here, and if the same text sits in two groups the earlier
                // group wins.
                if (value.equals(ALL[i][j])) {
                    return counter;
                } else {
                    counter++;
                }
            }
        }
        // Reached only when nothing matched, after every item was counted, so the result is 34,
        // one past the last valid index of the array from getItemValues.
        return counter;
    }

    /**
     * getter for n. th Item, returns the index of the item within its header
     * menu.
     * @param value item text
     * @return index
     */
    public static int getIndexOfMenuItem(String value) {

        // Searches the groups in header order and returns the position inside whichever group
        // contains the text, without saying which group that is; for the NMR text this gives 3.
        for (int iHead = 0; iHead < HEADER.length; iHead++) {
            for (int iItem = 0; iItem < ALL[iHead].length; iItem++) {
                if (value.equals(ALL[iHead][iItem])) {
                    return iItem;
                }
            }
        }
        // Unknown text also returns 0, the same as the first item of any group, so callers cannot
        // tell a miss from a first-item match.
        return 0;
    }

    /**
     * getter for header Item.
     * @param value header item text
     * @return index
     */
    public static int getHeaderIndexOfItem(String value) {
        // Linear search over HEADER with the same exact String.equals match as the item lookups; a
        // null value throws NullPointerException.
        int counter = 0;

        for (int i = 0; i < HEADER.length; i++) {
            if (value.equals(HEADER[i])) {
                break;
            } else {
                counter++;
            }
        }
        // A match at position i returns i, because counter grows only on misses; with no match the
        // loop counts all nine headers and returns 9, one past the last header index.
        return counter;
    }

    /**
     * getter for n. th Item.
     * @param value returns item of a given item string value
     * @return items
     */
    public static JobTypeItemValue getItem(String value) {
        // Precondition: getItemValues must have run, because the result is read from the shared
        // array it fills; before that the field is null and the final lookup throws
        // NullPointerException.
        int counter = 0;
        // The label lets a match leave both loops at once; a plain break would end only the inner
        // loop, and the outer loop would go on counting the items of the following groups.
        outerloop: for (int i = 0; i < HEADER.length; i++) {
            for (int j = 0; j < ALL[i].length; j++) {
                if (value.equals(ALL[i][j])) {
                    break outerloop;
                } else {
                    counter++;
                }
            }
        }
        // counter equals the flat index that getIndexOfItem computes; for text found nowhere it
        // ends at 34 and the access throws ArrayIndexOutOfBoundsException. The object returned is
        // the one stored by the latest getItemValues call.
        return jobTypeItemValues[counter];
    }

    /**
     * getter for the jobType of the input item value.
     * @param itemValue single JobTypeItem value
     * @return
     *        corresponding job type
     */
    public static String getJobTypeFromItemValue(String itemValue) {
        // Default key for texts that match no branch, the same key as for the ground-state
        // geometry item; the three template and batch items of ALL have no branch and therefore
        // map to this key too.
        String jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO");

        // Each branch fetches its resource string again and compares with String.equals, and the
        // first matching branch wins, so the mapping stays one-to-one only while the item strings
        // are distinct. A null itemValue throws NullPointerException here.
        if (itemValue.equals(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_EXCITED_STATE"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_GEO_EX");
        } else if (itemValue.equals(TmoleX.getResBString("MI_JOB_ITEM_IR"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_FREQ");
        } else if (itemValue.equals(TmoleX.getResBString("MI_JOB_ITEM_VCD"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_VCD");
        } else if (itemValue.equals(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_UV_VIS");
        } else if (itemValue.equals(TmoleX.getResBString("MI_JOB_ITEM_NMR"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_NMR");
        } else if (itemValue.equals(TmoleX.getResBString("MI_JOB_ITEM_RAMAN"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_RAMAN");
        } else if (itemValue
                .equals(TmoleX.getResBString("MI_JOB_ITEM_OPTICAL"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_OR_DYN");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_STATIC_POLAR"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_POL");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_DYN_HYP_POL");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_STATIC_HYP_POL");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_SP");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_ENERGY_GRADIENT"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_SP_GRAD");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_EXCITED_STATE_VE"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_SP_EX");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_EXCITED_STATE_GD"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_SP_EX_GRAD");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_MULLIKEN"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_MULLIKEN");
        } else if (itemValue
                .equals(TmoleX.getResBString("MI_JOB_ITEM_PABOON"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_PABOON");
        } else if (itemValue
                .equals(TmoleX.getResBString("MI_JOB_ITEM_WIBERG"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_WIBERG");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_LOEWDIN"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_LOEWDIN");
        } else if (itemValue.equals(TmoleX.getResBString("MI_JOB_ITEM_NBO"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_NBO");
        } else if (itemValue
                .equals(TmoleX.getResBString("MI_JOB_ITEM_MOMENTS"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_MOM");
        } else if (itemValue
                .equals(TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_ESP");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_ESP_FIT_KOLLMAN"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_ESP_MK");
        } else if (itemValue.equals(TmoleX.getResBString("MI_JOB_ITEM_EPN"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_EPN");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_PLOT_ORBITALS"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_MO_PLOT");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_DENSITY_OF_STATES"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_DOS");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_GROUND_STATE_PES"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_PES");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_EXCITED_STATE_PES"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_PES_EX");
        } else if (itemValue
                .equals(TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_TS");
        } else if (itemValue.equals(TmoleX
                .getResBString("MI_JOB_ITEM_REACTION_PS"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_REACT");
        } else if (itemValue
                .equals(TmoleX.getResBString("MI_JOB_ITEM_FUKUI"))) {
            jobTypeIdentifier = TmoleX.getResBString("KEY_JOB_TYPE_FUKUI");
        }
        // Example: the IR item text fails the ground-state and excited-state checks, matches the
        // third branch and returns the KEY_JOB_TYPE_FREQ string, which
        // getItemValueFromJobTypeIdentifier maps back to the IR text.
        return jobTypeIdentifier;
    }

    /**
     * Get the item value of a given job type.
     * @param jobTypeIdentifier job type of a panel
     * @return
     *         corresponding item value
     */
    public static String getItemValueFromJobTypeIdentifier(
            String jobTypeIdentifier) {
        // Reverses the 31 branches of getJobTypeFromItemValue; any key that matches no branch
        // falls back to this ground-state item text.
        String itemValue = TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE");
        // A null jobTypeIdentifier throws NullPointerException here. Template and batch items map
        // forward to the geometry key, so a round trip turns them into the ground-state item text
        // rather than their own.
        if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_GEO"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_GEO_EX"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_FREQ"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_IR");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_VCD"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_VCD");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_UV_VIS"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_UV_VIS");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_NMR"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_NMR");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_RAMAN"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_RAMAN");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_OR_DYN"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_OPTICAL");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_POL"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_DYN_HYP_POL"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_STATIC_HYP_POL"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_SP"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE");
        } else if (jobTypeIdentifier
                .equals(TmoleX.getResBString("KEY_JOB_TYPE_SP_GRAD"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_SP_EX"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE");
        } else if (jobTypeIdentifier
                .equals(TmoleX.getResBString("KEY_JOB_TYPE_SP_EX_GRAD"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD");
        } else if (jobTypeIdentifier
                .equals(TmoleX.getResBString("KEY_JOB_TYPE_MULLIKEN"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_MULLIKEN");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_PABOON"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_PABOON");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_WIBERG"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_WIBERG");
        } else if (jobTypeIdentifier
                .equals(TmoleX.getResBString("KEY_JOB_TYPE_LOEWDIN"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_LOEWDIN");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_NBO"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_NBO");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_MOM"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_MOMENTS");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_ESP"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT");
        } else if (jobTypeIdentifier.equals(TmoleX
                .getResBString("KEY_JOB_TYPE_ESP_MK"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT_KOLLMAN");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_EPN"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_EPN");
        } else if (jobTypeIdentifier
                .equals(TmoleX.getResBString("KEY_JOB_TYPE_MO_PLOT"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_DOS"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_PES"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES");
        } else if (jobTypeIdentifier
                .equals(TmoleX.getResBString("KEY_JOB_TYPE_PES_EX"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_TS"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT");
        } else if (jobTypeIdentifier.equals(TmoleX
                .getResBString("KEY_JOB_TYPE_REACT"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS");
        } else if (jobTypeIdentifier.equals(TmoleX.getResBString("KEY_JOB_TYPE_FUKUI"))) {
            itemValue = TmoleX.getResBString("MI_JOB_ITEM_FUKUI");
        }

        // For the 31 items that have their own key, converting an item to a key and back returns
        // the original text, as long as the resource strings for the keys are distinct.
        return itemValue;
    }

}
