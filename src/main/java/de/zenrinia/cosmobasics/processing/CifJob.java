/*
 * Reads a CIF file and writes its periodic structure into the control file of a target directory.
 * process reads the whole file as text, and readCif maps each lowercased tag to its list of
 * values. The cell and the atom columns are then taken from that map, and every symmetry operation
 * is parsed into a 3x4 matrix. Every atom of the asymmetric unit goes through every matrix into
 * the unit cell, and positions that are already there are dropped. writeControl turns the result
 * into Cartesian bohr and merges it with the groups of an existing control file. errorMessage
 * holds the reason of the last failed call.
 */
package de.zenrinia.cosmobasics.processing;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a crystal structure file (CIF) into a periodic structure in the control file of a
 * directory: the cell from _cell_length_a/b/c and _cell_angle_alpha/beta/gamma, the atoms of the
 * asymmetric unit (_atom_site_fract_x/y/z) spread by the symmetry operations
 * (_symmetry_equiv_pos_as_xyz or _space_group_symop_operation_xyz) into the whole cell. The control
 * file gets $coord in bohr, $periodic 3 and $cell (a b c in bohr, alpha beta gamma in degrees);
 * the other groups of an existing control file stay.
 */
public class CifJob {

    /**
     * Ångström per bohr; CIF lengths in Ångström are divided by it.
     */
    private static final double BOHR = 0.52917721;
    /** fractional distance below which two atoms of the cell are the same */
    private static final double SAME_POSITION = 1e-3;
    /**
     * One term of an operation component: an optional sign, an optional number or fraction, an
     * optional '*' and an optional axis letter. For example, "-x" gives sign "-", no number and
     * axis x, while "+1/2" gives sign "+", number "1/2" and no axis. Every part is optional, so
     * the pattern also matches an empty string.
     */
    private static final Pattern P_OP_TERM = Pattern.compile("([+-]?)(\\d+(?:\\.\\d+)?(?:/\\d+)?)?\\*?([xyz])?");

    private final File cifFile;
    private final File targetDirectory;
    /**
     * Set only when process fails; a later success does not clear it.
     */
    private String errorMessage = "";

    public CifJob(File cifFile, File targetDirectory) {
        this.cifFile = cifFile;
        this.targetDirectory = targetDirectory;
    }

    /**
     * Reads the CIF file and writes the control file.
     *
     * @return false when the file cannot be read or lacks cell or atoms; getErrorMessage tells why
     */
    public boolean process() {
        try {
            // ISO-8859-1 maps every byte to one char, so decoding cannot fail on byte sequences.
            Map<String, List<String>> data = readCif(new String(Files.readAllBytes(cifFile.toPath()), StandardCharsets.ISO_8859_1));
            double[] cell = new double[6];
            String[] cellTags = {"_cell_length_a", "_cell_length_b", "_cell_length_c", "_cell_angle_alpha", "_cell_angle_beta", "_cell_angle_gamma"};
            for (int i = 0; i < 6; i++) {
                if (!data.containsKey(cellTags[i])) {
                    errorMessage = "The file " + cifFile.getName() + " has no " + cellTags[i] + ".";
                    return false;
                }
                // Only the first value counts, and its uncertainty is cut off: "5.431(2)" gives
                // 5.431.
                cell[i] = number(data.get(cellTags[i]).get(0));
            }
            List<String> xs = data.get("_atom_site_fract_x");
            List<String> ys = data.get("_atom_site_fract_y");
            List<String> zs = data.get("_atom_site_fract_z");
            // Type symbols are preferred, and labels such as "Si1" serve when there are none;
            // element() reduces either to the element.
            List<String> elements = data.containsKey("_atom_site_type_symbol") ? data.get("_atom_site_type_symbol") : data.get("_atom_site_label");
            // The other columns are indexed by the length of the x column below, so a shorter y, z
            // or element column ends in an IndexOutOfBoundsException, which the catch below turns
            // into an error message.
            if (xs == null || ys == null || zs == null || elements == null || xs.isEmpty()) {
                errorMessage = "The file " + cifFile.getName() + " has no atoms with fractional coordinates.";
                return false;
            }
            List<String> ops = data.containsKey("_space_group_symop_operation_xyz") ? data.get("_space_group_symop_operation_xyz") : data.get("_symmetry_equiv_pos_as_xyz");
            if (ops == null || ops.isEmpty()) {
                // Without operations only the identity applies, so the atoms are written as
                // listed.
                ops = List.of("x,y,z");
            }
            List<double[][]> matrices = new ArrayList<>();
            for (String op : ops) {
                matrices.add(parseOperation(op));
            }
            List<double[]> positions = new ArrayList<>();
            List<String> symbols = new ArrayList<>();
            for (int a = 0; a < xs.size(); a++) {
                double[] f = {number(xs.get(a)), number(ys.get(a)), number(zs.get(a))};
                for (double[][] m : matrices) {
                    double[] p = new double[3];
                    for (int r = 0; r < 3; r++) {
                        // Row r of the matrix times (f, 1); for example, "-x+1/2" applied to x =
                        // 0.1 gives 0.4.
                        p[r] = m[r][0] * f[0] + m[r][1] * f[1] + m[r][2] * f[2] + m[r][3];
                        // Brings the coordinate into [0, 1): -0.25 becomes 0.75 and 1.0 becomes 0.
                        p[r] -= Math.floor(p[r]);
                    }
                    // A position reached by several operations is kept once. The first operation
                    // that reaches it decides its element, and the output order is asymmetric atom
                    // first, then operation.
                    if (!contains(positions, p)) {
                        positions.add(p);
                        symbols.add(element(elements.get(a)));
                    }
                }
            }
            writeControl(cell, positions, symbols);
            return true;
        } catch (IOException | RuntimeException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            errorMessage = "Error in reading the file " + cifFile.getName() + ": " + e.getMessage();
            return false;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The values of each tag: one for a single data item, one a row for a loop column.
     */
    static Map<String, List<String>> readCif(String text) {
        // Tag names are lowercased, so lookups ignore case. All data blocks fill the same map, and
        // a later tag replaces an earlier one of the same name.
        Map<String, List<String>> data = new HashMap<>();
        List<String> tokens = tokenize(text);
        int i = 0;
        while (i < tokens.size()) {
            String token = tokens.get(i);
            // loop_ is followed by its tag names, then by values that fill those tags in turn, row
            // by row.
            if (token.equalsIgnoreCase("loop_")) {
                List<String> tags = new ArrayList<>();
                i++;
                while (i < tokens.size() && tokens.get(i).startsWith("_")) {
                    tags.add(tokens.get(i).toLowerCase(Locale.ROOT));
                    // Each tag starts with an empty list, so a loop without values still leaves
                    // its tags in the map.
                    data.put(tags.get(tags.size() - 1), new ArrayList<>());
                    i++;
                }
                int column = 0;
                // Values end at the next tag, the next loop_ or the next data_ block.
                while (i < tokens.size() && !tokens.get(i).startsWith("_") && !tokens.get(i).equalsIgnoreCase("loop_")
                        && !tokens.get(i).toLowerCase(Locale.ROOT).startsWith("data_")) {
                    data.get(tags.get(column)).add(tokens.get(i));
                    // For example, tags x, y, z with values 1 2 3 4 5 6 give x [1, 4], y [2, 5]
                    // and z [3, 6]; an incomplete last row leaves the later columns shorter.
                    column = (column + 1) % tags.size();
                    i++;
                }
            } else if (token.startsWith("_") && i + 1 < tokens.size()) {
                List<String> value = new ArrayList<>();
                value.add(tokens.get(i + 1));
                data.put(token.toLowerCase(Locale.ROOT), value);
                i += 2;
            } else {
                // Tokens that are neither tags nor loop_, such as data_ block names or stray
                // values, are skipped.
                i++;
            }
        }
        return data;
    }

    /**
     * Splits into words; '...' and "..." and ;-delimited text blocks are one word, # starts a
     * comment.
     */
    private static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<>();
        String[] lines = text.split("\r?\n");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            // A line starting with ';' opens a text field that runs up to the next line starting
            // with ';'. The closing line, including anything after its ';', is skipped by the for
            // loop's l++ after continue.
            if (line.startsWith(";")) {
                StringBuilder block = new StringBuilder(line.substring(1));
                while (++l < lines.length && !lines[l].startsWith(";")) {
                    block.append("\n").append(lines[l]);
                }
                tokens.add(block.toString().trim());
                continue;
            }
            int c = 0;
            while (c < line.length()) {
                char ch = line.charAt(c);
                if (Character.isWhitespace(ch)) {
                    c++;
                } else if (ch == '#') {
                    break;
                } else if (ch == '\'' || ch == '"') {
                    int end = c + 1;
                    // A quote closes only when it is followed by whitespace or the line end, so
                    // 'it's' gives it's. An unclosed quote runs to the end of the line.
                    while (end < line.length() && !(line.charAt(end) == ch && (end + 1 == line.length() || Character.isWhitespace(line.charAt(end + 1))))) {
                        end++;
                    }
                    tokens.add(line.substring(c + 1, Math.min(end, line.length())));
                    // end + 1 steps over the closing quote.
                    c = end + 1;
                } else {
                    int end = c;
                    while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                        end++;
                    }
                    tokens.add(line.substring(c, end));
                    c = end;
                }
            }
        }
        return tokens;
    }

    /**
     * "-x+1/2, y, z" as rows of a 3x4 matrix acting on (x, y, z, 1).
     */
    static double[][] parseOperation(String operation) {
        // Spaces are removed and letters lowercased, so " -X+1/2 , y, z" and "-x+1/2,y,z" parse
        // alike.
        String[] parts = operation.replace(" ", "").toLowerCase(Locale.ROOT).split(",");
        if (parts.length != 3) {
            throw new IllegalArgumentException("symmetry operation " + operation);
        }
        double[][] m = new double[3][4];
        for (int r = 0; r < 3; r++) {
            Matcher t = P_OP_TERM.matcher(parts[r]);
            int pos = 0;
            // Terms are matched back to back from pos. The loop stops at a gap or at an empty
            // match, which the pattern allows, so it cannot spin in place.
            while (pos < parts[r].length() && t.find(pos) && t.start() == pos && t.end() > pos) {
                double sign = "-".equals(t.group(1)) ? -1 : 1;
                // A letter without a number has coefficient 1.
                double value = t.group(2) == null ? 1 : fraction(t.group(2));
                if (t.group(3) == null) {
                    // Terms without an axis add to the translation column; for example, "-x+1/2"
                    // gives the row (-1, 0, 0, 0.5).
                    m[r][3] += sign * value;
                } else {
                    m[r]["xyz".indexOf(t.group(3))] += sign * value;
                }
                pos = t.end();
            }
            // Text that the terms did not cover, such as a letter other than x, y or z, makes the
            // whole operation invalid.
            if (pos != parts[r].length()) {
                throw new IllegalArgumentException("symmetry operation " + operation);
            }
        }
        return m;
    }

    private static double fraction(String s) {
        int slash = s.indexOf('/');
        // "1/2" gives 0.5 and "0.25" gives 0.25.
        return slash == -1 ? Double.parseDouble(s) : Double.parseDouble(s.substring(0, slash)) / Double.parseDouble(s.substring(slash + 1));
    }

    /** a CIF number without its standard uncertainty: "5.431(2)" gives 5.431 */
    private static double number(String s) {
        int bracket = s.indexOf('(');
        return Double.parseDouble(bracket == -1 ? s : s.substring(0, bracket));
    }

    /** "Si1" or "O2-" gives "si" or "o" */
    private static String element(String typeOrLabel) {
        // One letter plus an optional lowercase letter: "Si1" gives "si", but "CL1" gives "c".
        Matcher m = Pattern.compile("^([A-Za-z][a-z]?)").matcher(typeOrLabel);
        return m.find() ? m.group(1).toLowerCase(Locale.ROOT) : typeOrLabel.toLowerCase(Locale.ROOT);
    }

    private static boolean contains(List<double[]> positions, double[] p) {
        for (double[] q : positions) {
            boolean same = true;
            // The loop stops at the first axis that differs.
            for (int k = 0; k < 3 && same; k++) {
                double d = Math.abs(p[k] - q[k]);
                // Distances wrap around the cell: 0.9995 and 0.0003 differ by 0.9992, which wraps
                // to 0.0008 and so counts as the same position.
                same = Math.min(d, 1 - d) < SAME_POSITION;
            }
            if (same) {
                return true;
            }
        }
        return false;
    }

    /**
     * The a axis along x, b in the xy plane; lengths in bohr.
     */
    private void writeControl(double[] cell, List<double[]> positions, List<String> symbols) throws IOException {
        // Lengths in bohr.
        double a = cell[0] / BOHR, b = cell[1] / BOHR, c = cell[2] / BOHR;
        double al = Math.toRadians(cell[3]), be = Math.toRadians(cell[4]), ga = Math.toRadians(cell[5]);
        // Cell vectors: a = (a, 0, 0), and b lies in the xy plane at angle gamma from a.
        double bx = b * Math.cos(ga), by = b * Math.sin(ga);
        // cx and cy follow from the angle beta between c and a and the angle alpha between c and
        // b.
        double cx = c * Math.cos(be), cy = c * (Math.cos(al) - Math.cos(be) * Math.cos(ga)) / Math.sin(ga);
        // cz makes the length of c equal to c; the max with 0 keeps rounding from giving NaN for
        // an almost flat cell.
        double cz = Math.sqrt(Math.max(0, c * c - cx * cx - cy * cy));

        StringBuilder sb = new StringBuilder("$coord\n");
        for (int i = 0; i < positions.size(); i++) {
            double[] f = positions.get(i);
            // The Cartesian position is f0·a + f1·b + f2·c with the vectors above.
            sb.append(String.format(Locale.ROOT, "%20.14f  %20.14f  %20.14f      %s%n",
                    a * f[0] + bx * f[1] + cx * f[2], by * f[1] + cy * f[2], cz * f[2], symbols.get(i)));
        }
        sb.append("$periodic 3\n$cell\n");
        // $cell takes the lengths in bohr but the angles unchanged in degrees.
        sb.append(String.format(Locale.ROOT, "  %.8f  %.8f  %.8f  %.6f  %.6f  %.6f%n", a, b, c, cell[3], cell[4], cell[5]));

        File control = new File(targetDirectory, "control");
        if (control.exists()) {
            String old = new String(Files.readAllBytes(control.toPath()), StandardCharsets.ISO_8859_1);
            boolean keepGroup = false;
            // Each $ line decides whether the lines after it are copied: a kept group is copied
            // together with its data lines, and a replaced one is dropped together with them.
            // Lines before the first $ are dropped. "$coord file=coord" also counts as a structure
            // group.
            for (String line : old.split("\r?\n")) {
                // The old structure groups are replaced; everything else stays.
                if (line.startsWith("$") && !line.matches("\\$(coord|periodic|cell|lattice|end)(\\s.*)?")) {
                    sb.append(line).append("\n");
                    keepGroup = true;
                } else if (line.startsWith("$")) {
                    keepGroup = false;
                } else if (keepGroup) {
                    sb.append(line).append("\n");
                }
            }
        }
        // One $end closes the file, since the old $end was dropped above.
        sb.append("$end\n");
        // The directory is created only now, so a missing directory just means there was no old
        // control file to merge.
        targetDirectory.mkdirs();
        // Read and written as ISO-8859-1, so the bytes of kept lines come back unchanged.
        Files.write(control.toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
