/*
 * Splits a Fukui output file into two text blocks kept for the getters. read must run first, or
 * the getters return empty strings. A small state variable, set at each header line, decides which
 * block each later line goes to. Lines before the first header are dropped.
 */
package de.zenrinia.tmolex.ORio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the results of a Fukui job from its output file fukui.out. The file is read in this
 * layout; all other lines are ignored:
 * <pre>
 *  Fukui indices
 *    ionization potential      0.40512
 *    ...                               (shown as the Fukui values)
 *  Fukui functions
 *    atom      f(+)       f(-)       f(0)
 *      1 c     0.12345    0.23456    0.17901
 *    ...                               (shown as the Fukui tables)
 * </pre>
 * A block starts at a line whose trimmed text begins with "Fukui indices" or "Fukui functions"
 * (any case) and runs up to the next such line or the end of the file. The header line itself is
 * not part of the block, blank lines at its start and end are dropped. A missing block gives an
 * empty text.
 */
public class FukuiReader {

    /**
     * State while reading: NONE before any header; INDICES or FUNCTIONS after the header of that
     * name.
     */
    private static final int NONE = 0;
    private static final int INDICES = 1;
    private static final int FUNCTIONS = 2;

    private final File file;
    private String fukuiIndices = "";
    private String fukuiFunctions = "";

    public FukuiReader(File file) {
        this.file = file;
    }

    public void read() throws IOException {
        StringBuilder sbIndices = new StringBuilder();
        StringBuilder sbFunctions = new StringBuilder();
        // Lines are joined with the platform separator, not the file's own line ends.
        String lb = System.getProperty("line.separator");
        int block = NONE;
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // Headers are tested on the trimmed, lowercased line, so indentation and case
                // don't matter. The stored block keeps the original line.
                String head = line.trim().toLowerCase();
                // A repeated header of the same kind appends to the block already collected.
                if (head.startsWith("fukui indices")) {
                    block = INDICES;
                } else if (head.startsWith("fukui functions")) {
                    block = FUNCTIONS;
                } else if (block == INDICES) {
                    sbIndices.append(line).append(lb);
                } else if (block == FUNCTIONS) {
                    sbFunctions.append(line).append(lb);
                }
            }
        } finally {
            br.close();
        }
        fukuiIndices = trimBlankLines(sbIndices.toString());
        fukuiFunctions = trimBlankLines(sbFunctions.toString());
    }

    /**
     * Drops leading and trailing blank lines but keeps the indentation of the first line, so the
     * columns of a table stay aligned.
     */
    private static String trimBlankLines(String text) {
        // For example, "\n   \n  1 c  0.1\n\n" becomes "  1 c  0.1". The first pattern only
        // removes whitespace that ends in a line break, so the leading spaces of the first content
        // line survive.
        return text.replaceAll("^(\\s*\\R)+", "").replaceAll("(\\R\\s*)+$", "");
    }

    public String getFukuiIndices() {
        return fukuiIndices;
    }

    public String getFukuiFunctions() {
        return fukuiFunctions;
    }
}
