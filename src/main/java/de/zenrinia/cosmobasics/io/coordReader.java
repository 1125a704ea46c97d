/*
 * Turns a coord file into a Molecule. read scans the file line by line and switches into the first
 * $coord section. It turns each data line into an atom through parseCoordLine and parseNumber, and
 * stops at the next $ keyword. Any failure while scanning ends in one IOException, and the
 * molecule is named after the folder that holds the file. fileIsPossibleCoordFile only looks at
 * the first meaningful line, while fileIsCoordFile runs a full read. canReadTo accepts only files
 * whose name equals the FN_COORD resource.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Reads the $coord section of a coord file: one atom a line, "x y z element [f]", in Bohr. The
 * atoms are handed out in Angstrom.
 */
public class coordReader extends Reader {

    public coordReader(File file) {
        super(file);
    }

    @Override
    public Reader read(ProgressListener listener) throws IOException {
        // parseCoordLine returns Atom, which is added here as a BasicAtom.
        ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
        // Declared outside the try so the catch can log the line that failed. After a loop that
        // ran to the end it is null, as in the empty result case.
        String line = null;
        // Opened before the try, so a file that cannot be opened raises its own exception instead
        // of the "Malformed" one.
        BufferedReader reader = new BufferedReader(new FileReader(m_file));
        try {
            boolean inCoord = false;
            while ((line = reader.readLine()) != null) {
                // Trimming lets indented keyword and comment lines be recognised as well.
                line = line.trim();
                // Any $ line is a keyword. Example: "$title", "$coord", three atom lines, "$end"
                // gives three atoms and stops at "$end". Sections before $coord are skipped.
                if (line.startsWith("$")) {
                    // Only the first $coord section is read.
                    if (inCoord) {
                        break;
                    }
                    // The match ignores case and is a prefix test, so a keyword line with options
                    // after it, like "$coord natoms=3", still starts the section.
                    inCoord = line.toLowerCase().startsWith("$coord");
                } else if (inCoord && line.length() > 0 && !line.startsWith("#")) {
                    // IDs are 1 based and follow the file order: the first atom gets 1, the second
                    // 2.
                    atoms.add(parseCoordLine(line, atoms.size() + 1));
                }
            }
            if (atoms.isEmpty()) {
                // This also fires when the file has no $coord section at all.
                throw new IOException("No atoms found.");
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, "malformed coord file: " + line, e);
            throw new IOException("Malformed coord file: " + m_file.getName());
        } finally {
            // Closing in finally releases the file whether the loop ended normally, hit a break or
            // threw.
            reader.close();
        }
        // A coord file is named after its job, that is its folder.
        File parent = m_file.getAbsoluteFile().getParentFile();
        // The file name is used only when the file sits at the root of the file system.
        m_contents = new Molecule(parent != null ? parent.getName() : m_file.getName(), atoms, null);
        if (listener != null) {
            // The listener is told only once, after the molecule is built.
            listener.progress("Done", 0);
        }
        return this;
    }

    /**
     * Parses one $coord line, "x y z element [f]", in Bohr, into an atom in Angstrom. A
     * hybridisation written after the symbol ("c_3", "cl3") is dropped.
     * @param id the ID of the new atom
     * @throws IllegalArgumentException if the line holds no coordinates or no known element
     */
    public static Atom parseCoordLine(String line, int id) {
        // Runs of spaces and tabs count as one separator. Surrounding blanks are removed first, so
        // fields[0] is always x.
        String[] fields = line.trim().split("\\s+");
        // Example: "0.0 0.0 1.5D+00 c_3 f" has five fields. fields[3] loses its non-letters and
        // becomes "c", and the trailing "f" is ignored. Fewer than four fields or an unknown
        // symbol throws before any number is parsed.
        if (fields.length < 4 || PSE.getElement(fields[3].replaceAll("[^A-Za-z]", "")) == null) {
            throw new IllegalArgumentException("Not a coord line: " + line);
        }
        // Each coordinate is multiplied by Writer.bohr. coordWriter.coordLine divides by the same
        // value when writing.
        return new Atom(fields[3].replaceAll("[^A-Za-z]", ""), parseNumber(fields[0]) * Writer.bohr,
                parseNumber(fields[1]) * Writer.bohr, parseNumber(fields[2]) * Writer.bohr, id, 0.0f);
    }

    /** Parses a number that may carry a Fortran exponent: "1.5D-02" gives 0.015. */
    public static double parseNumber(String token) {
        // Only an uppercase D is turned into E. Anything else Double.parseDouble cannot read
        // throws NumberFormatException, which read turns into its IOException.
        return Double.parseDouble(token.replace('D', 'E'));
    }

    /**
     * Cheap test for a file of any name: the first line that is neither blank nor a comment
     * opens a $coord section.
     */
    public static boolean fileIsPossibleCoordFile(File file) throws IOException {
        // Stops at the first line that is neither blank nor a comment. An empty or comment only
        // file gives false.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    return line.toLowerCase().startsWith("$coord");
                }
            }
            return false;
        } finally {
            reader.close();
        }
    }

    /** Full test: the file's $coord section reads into at least one atom. */
    public static boolean fileIsCoordFile(File file) {
        try {
            // The full read also logs a warning for each malformed file it rejects.
            new coordReader(file).read(null);
            return true;
        } catch (IOException e) {
            // A file that cannot be opened gives false here as well, the same as a malformed one.
            return false;
        }
    }

    @Override
    public boolean canReadTo(Class objectClass) {
        // Only the name is checked, ignoring case, and never the contents. The target type must be
        // exactly Molecule.
        return m_file.getName().equalsIgnoreCase(resBCbasics.getString("FN_COORD")) && objectClass == Molecule.class;
    }

    @Override
    public String getExtensions(Class objectClass) {
        // The trailing ", " lets the lists of several readers be joined. Other types add nothing.
        return objectClass == Molecule.class ? resBCbasics.getString("FN_COORD") + ", " : "";
    }
}
