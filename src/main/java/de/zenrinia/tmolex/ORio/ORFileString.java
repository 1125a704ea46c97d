/*
 * Holds a file's text as lines and serves data groups out of it. extractControl marks the header
 * line of each group it returns, and getRemainder later returns only unmarked groups, so
 * extraction has to come before the remainder is taken. readFile replaces the lines and clears all
 * marks. Group names that contain a space are collected once from ControlKeywords and shared by
 * all instances; they stop a short name from matching the header of a longer one.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.control.ControlKeywords;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The text of a control, coord, basis or output file. A control file is a list of data groups: a
 * line starting with "$" opens a group, e.g. "$symmetry c1" or "$coord" followed by its lines, and
 * the group runs up to the next line starting with "$". "$end" closes the file.
 * <p>
 * extractControl hands out the content of one group; getRemainder gives the groups nobody asked
 * for, so they can be written back unchanged.
 */
public class ORFileString {

    private final File file;
    private String fileString = "";
    private String[] lines = new String[0];
    /** true for each line that opens a group extractControl has handed out */
    private boolean[] extracted = new boolean[0];

    /** Identifiers with a space, such as "ssquare from ridft": a group of that name is not also one of "ssquare". */
    private static List<String> longIdentifiers;

    public ORFileString(File file) throws IOException {
        this.file = file;
        readFile();
    }

    /**
     * Reads the file (again); what was extracted before is forgotten.
     */
    public void readFile() throws IOException {
        // ISO-8859-1 maps every byte to one char, so any file decodes without error.
        fileString = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // The pattern also drops the "\r" of Windows line ends. The -1 limit keeps trailing empty
        // strings, so there is one array entry per line of the file.
        lines = fileString.split("\r?\n", -1);
        extracted = new boolean[lines.length];
    }

    public File getFile() {
        return file;
    }

    public String getFileString() {
        return fileString;
    }

    /**
     * The content of the data group $identifier: the rest of its first line and the lines up to the
     * next group, trimmed, without the group's comment lines (those starting with "#"). "$symmetry
     * c1" gives "c1".
     *
     * @throws FieldNotFoundException when the file has no such group
     */
    public String extractControl(String identifier) throws FieldNotFoundException {
        for (int i = 0; i < lines.length; i++) {
            // The first matching header wins; a later group of the same name is not extracted and
            // stays in the remainder.
            String rest = headerRest(lines[i], identifier);
            if (rest != null && !isLongerIdentifier(lines[i], identifier)) {
                extracted[i] = true;
                StringBuilder content = new StringBuilder(rest);
                for (int j = i + 1; j < lines.length && !lines[j].startsWith("$"); j++) {
                    // Only lines whose first non-blank character is "#" are dropped; a "#" later
                    // in a line is kept.
                    if (!lines[j].trim().startsWith("#")) {
                        content.append("\n").append(lines[j]);
                    }
                }
                return content.toString().trim();
            }
        }
        throw new FieldNotFoundException("The field $" + identifier + " was not found in " + file.getName());
    }

    /**
     * All groups that extractControl has not handed out, $end included, as they stand in the
     * file, each line ending with a line break. ControlData cuts the remainder at its "$end".
     */
    public String getRemainder() {
        StringBuilder remainder = new StringBuilder();
        boolean inRemainder = false;
        for (int i = 0; i < lines.length; i++) {
            // The in-remainder flag changes only at "$" lines. Lines before the first group are
            // never part of the remainder.
            if (lines[i].startsWith("$")) {
                inRemainder = !extracted[i];
            }
            if (inRemainder) {
                remainder.append(lines[i]).append("\n");
            }
        }
        return remainder.toString();
    }

    /**
     * The text after "$identifier" when line opens that group, else null. The name must be followed
     * by a blank or the line end, so "$disp3" is no "$disp" group.
     */
    private static String headerRest(String line, String identifier) {
        if (!line.startsWith("$" + identifier)) {
            return null;
        }
        // The rest is taken after the "$" and the name. It is "" for a bare header, " c1" for
        // "$symmetry c1".
        String rest = line.substring(identifier.length() + 1);
        if (rest.length() > 0 && !Character.isWhitespace(rest.charAt(0))) {
            return null;
        }
        return rest;
    }

    private static boolean isLongerIdentifier(String line, String identifier) {
        // For "ssquare" on the line "$ssquare from ridft", headerRest finds " from ridft". The
        // longer name "ssquare from ridft" also matches the line, so it is reported as a longer
        // identifier and the line is skipped.
        for (String longer : getLongIdentifiers()) {
            if (longer.length() > identifier.length() && longer.startsWith(identifier + " ")
                    && headerRest(line, longer) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built lazily on first use and kept for the life of the class. Synchronized so concurrent
     * first calls don't race on the shared field.
     */
    private static synchronized List<String> getLongIdentifiers() {
        if (longIdentifiers == null) {
            List<String> found = new ArrayList<>();
            for (Object field : new ControlKeywords().getControlFields()) {
                String identifier = ((ControlField) field).getIdentifier();
                if (identifier.indexOf(' ') != -1) {
                    found.add(identifier);
                }
            }
            longIdentifiers = found;
        }
        return longIdentifiers;
    }
}
