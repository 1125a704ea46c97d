/*
 * Reads an .arc file line by line and turns each line that matches the atom pattern into an Atom,
 * numbered in reading order. The atoms are wrapped in a Molecule named after the file, which is
 * stored in m_contents. read returns the reader itself, so the contents can be fetched in the same
 * expression. canReadTo and getExtensions accept only the Molecule class, and only the .arc
 * extension.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ArcReader is used to read atom coordinates from a
 * *.arc file.
 * Each matching line contains the atom's symbol
 * followed by its x, y and z coordinates.
 * @see de.zenrinia.cosmobasics.io.Reader
 * @see de.zenrinia.cosmobasics.io.COSMOReader
 * @see de.zenrinia.cosmobasics.chemistry.BasicAtom
 */
public class ArcReader extends Reader {

    /**
     * The constructor takes the arc-file to be read
     * @param file the input file
     */
    public ArcReader(File file) {
        super(file);
    }

    /**
     * @see de.zenrinia.cosmobasics.io.Reader#read(ProgressListener)
     */
    @Override
    public Reader read(ProgressListener listener) throws IOException {
        BufferedReader rawdata = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        // Matches an element word followed by three groups, each made of spaces, a signed decimal
        // and spaces plus one digit; e.g. "C  1.0 1  2.0 1  -0.5 1".
        Pattern line = Pattern.compile("[a-z|A-Z]+( +-?\\d*\\.?\\d+ +\\d){3} *");
        Pattern white = Pattern.compile(" +");

        // Seven slots fit the split of a match such as [C, 1.0, 1, 2.0, 1, -0.5, 1].
        String[] values = new String[7];

        String s = "";
        ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();

        try {
            s = rawdata.readLine();
            while (s != null) {
                if (s.length() != 0) {
                    Matcher ma = line.matcher(s);
                    if (ma.find()) {
                        // find may match inside a longer line, so only the matched region is kept,
                        // and trim drops the trailing spaces the pattern allows.
                        String oneLine = s.substring(ma.start(), ma.end()).trim();
                        values = white.split(oneLine);
                        // Coordinates sit at the odd indexes 1, 3 and 5, between the single-digit
                        // fields.
                        double dblX = Double.parseDouble(values[1]);
                        double dblY = Double.parseDouble(values[3]);
                        double dblZ = Double.parseDouble(values[5]);
                        // Serial numbers are 1-based in file order, and every atom starts with
                        // charge 0.
                        Atom atom = new Atom(values[0], dblX, dblY, dblZ, atoms.size() + 1, 0.0f);
                        atoms.add(atom);
                    }

                }
                s = rawdata.readLine();
            }
        } catch (Exception e) {
            // s still holds the line being parsed, so the log shows which line failed; any
            // exception, including NumberFormatException, becomes an IOException.
            CbLog.getErrorLogger().log(Level.WARNING, "malformed arc file: " + s +e.getMessage(), e);
            throw new IOException(resBCbasics.getString("MESS_MALFORMED_ARC_FILE"));
        } finally {
            rawdata.close();
        }
        // Reached even when no line matched, giving a Molecule with no atoms; the name is the file
        // name up to its last dot, e.g. "water.arc" gives "water".
        m_contents = new Molecule(m_file.getName().substring(0, m_file.getName().lastIndexOf(".")), atoms, null);
        if (listener != null) {
            listener.progress("Done", 0);
        }
        return this;
    }

    /** @see de.zenrinia.cosmobasics.io.Reader#canReadTo(Class) */
    @Override
    public boolean canReadTo(Class objectClass) {
        // The extension test ignores case, and the class must be Molecule itself.
        return (m_file.getName().toLowerCase().endsWith(".arc") && objectClass == Molecule.class);
    }

    /* @see de.zenrinia.cosmobasics.io.Reader#getExtensions(Class) */
    @Override
    public String getExtensions(Class objectClass) {
        return (objectClass == Molecule.class ? "*.arc, " : "");
    }
}
