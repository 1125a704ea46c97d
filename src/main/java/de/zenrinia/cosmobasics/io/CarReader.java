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
 * An CarReader is used to read atom coordinates from a
 * *.car file.
 * 
 * @see de.zenrinia.cosmobasics.io.Reader
 * @see de.zenrinia.cosmobasics.io.COSMOReader
 * @see de.zenrinia.cosmobasics.chemistry.BasicAtom
 */
public class CarReader extends Reader {

    /**
     * The constructor takes the car-file to be read
     * @param file the input file
     */
    public CarReader(File file) {
        super(file);
    }

    /**
     * @see de.zenrinia.cosmobasics.io.Reader#read(ProgressListener)
     */
    @Override
    public Reader read(ProgressListener listener) throws IOException {
        BufferedReader rawdata = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        // Group 1 holds three numbers, then come a word, an integer and the force-field type (which
        // may hold digits, e.g. c3), and group 3 is the final word, taken as the element symbol.
        Pattern line = Pattern.compile("(( +-?\\d*\\.?\\d+){3}) +[a-z|A-Z]+ +\\d+ +\\S+ +([a-z|A-Z]+)");
        Pattern white = Pattern.compile(" +");

        String[] values = new String[4];

        String s = "";
        ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
        
        try {
            s = rawdata.readLine();
            while (s != null) {
                if (s.length() != 0) {
                    Matcher ma = line.matcher(s);
                    if (ma.find()) {
                        // The symbol is moved to the front. " 1.0 2.0 3.0 ab 1 cd C" becomes "C
                        // 1.0 2.0 3.0", which splits into C, 1.0, 2.0, 3.0.
                        String oneLine = ma.group(3) + " " + ma.group(1);
                        values = white.split(oneLine);
                        double dblX = Double.parseDouble(values[1]);
                        double dblY = Double.parseDouble(values[2]);
                        double dblZ = Double.parseDouble(values[3]);
                        // Atom numbers are 1-based in file order, and the charge always starts at
                        // zero.
                        Atom atom = new Atom(values[0], dblX, dblY, dblZ, atoms.size() + 1, 0.0f);
                        atoms.add(atom);
                    }

                }
                s = rawdata.readLine();
            }
        } catch (Exception e) {
            // s still holds the failing line for the log. Any parse error becomes an IOException.
            CbLog.getErrorLogger().log(Level.WARNING, "malformed car file: " + s +e.getMessage(), e);
            throw new IOException(resBCbasics.getString("MESS_MALFORMED_CAR_FILE"));
        } finally {
            rawdata.close();
        }
        // The molecule name is the file name up to its last dot. A file without matching lines
        // gives an empty molecule.
        m_contents = new Molecule(m_file.getName().substring(0, m_file.getName().lastIndexOf(".")), atoms, null);
        if (listener != null) {
            listener.progress("Done", 0);
        }
        return this;
    }

    /** @see de.zenrinia.cosmobasics.io.Reader#canReadTo(Class) */
    @Override
    public boolean canReadTo(Class objectClass) {
        // The extension is tested case-insensitively, and only Molecule is supported.
        return (m_file.getName().toLowerCase().endsWith(".car") && objectClass == Molecule.class);
    }

    /* @see de.zenrinia.cosmobasics.io.Reader#getExtensions(Class) */
    @Override
    public String getExtensions(Class objectClass) {
        return (objectClass == Molecule.class ? "*.car, " : "");
    }
}
