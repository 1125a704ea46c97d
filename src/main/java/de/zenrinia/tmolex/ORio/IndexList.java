/*
 * Converts between integer lists and the comma-separated range notation, in both directions, with
 * static helpers only.
 */
package de.zenrinia.tmolex.ORio;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Index lists as control files write them, e.g. for orbitals "1-5,7,9-10": numbers and ranges
 * separated by commas.
 */
public class IndexList {

    private IndexList() {
    }

    /**
     * The indices sorted and without repeats, runs of consecutive numbers as ranges: 11, 10, 9, 8
     * and 3 give "3,8-11". An empty list gives "".
     */
    public static String getIndexString(List<Integer> indices) {
        StringBuilder sb = new StringBuilder();
        Integer start = null;
        Integer last = null;
        // The TreeSet sorts the indices and drops repeats. A run grows while each index is one
        // more than the last; a gap writes the run and starts a new one. For 3, 8, 9, 10, 11, the
        // loop writes "3" at 8, extends the run to 11, and the call after the loop adds "8-11".
        for (Integer index : new TreeSet<>(indices)) {
            if (last != null && index == last + 1) {
                last = index;
                continue;
            }
            appendRange(sb, start, last);
            start = index;
            last = index;
        }
        appendRange(sb, start, last);
        return sb.toString();
    }

    private static void appendRange(StringBuilder sb, Integer start, Integer last) {
        // start is null only when no index was seen, so an empty list writes nothing.
        if (start == null) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append(start);
        if (!last.equals(start)) {
            sb.append("-").append(last);
        }
    }

    /**
     * The indices of a list such as "1-3,7" in their order: 1, 2, 3, 7.
     *
     * @throws NumberFormatException when a part is no number or range
     */
    public static ArrayList<Integer> getListOfIndices(String indexString) {
        ArrayList<Integer> indices = new ArrayList<>();
        // Empty parts are skipped, so "" gives an empty list and "1,,2" gives 1, 2. Repeats and
        // order are kept.
        for (String part : indexString.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            // The search for a dash begins after the first character, so a leading minus is a
            // sign. "-3" is one number, and "-3-2" runs from -3 to 2.
            int dash = part.indexOf('-', 1);
            if (dash == -1) {
                indices.add(Integer.valueOf(part));
            } else {
                int from = Integer.parseInt(part.substring(0, dash).trim());
                int to = Integer.parseInt(part.substring(dash + 1).trim());
                // A range whose start is greater than its end adds nothing.
                for (int i = from; i <= to; i++) {
                    indices.add(i);
                }
            }
        }
        return indices;
    }
}
