/*
 * Reads a file holding one or more molecules in xyz layout into a list of Molecule objects. Each
 * block starts with a line beginning with the atom count, then an info line, then that many atom
 * lines. read walks the file line by line, and a new count line closes the previous block through
 * createMolecule. Atom lines outside a counted block, a lone '$' and '$'-keyword blocks all feed
 * the block still open. The per-molecule fields are reset by initVarsForMolecule after each
 * molecule is stored, so get reports the last molecule's values, plus the info lines of all of
 * them.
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

/** Reads multiple xyz or other molecules in xyz style.
 *  This reader can handle xyz like formats, i.e. xyz or energy files. Zenrinia extended files can be read, too.
 *  @see XYZReader */
public class MultipleXYZReader extends Reader {

    /**
     * Property key for get; it is already lower case, which matters because get compares it
     * against the lowercased request.
     */
    public static String INFO_STRINGS = "infostrings";
    //Variables for reading.
    private BufferedReader br;
    /**
     * Result of read, one entry per block in file order; it becomes m_contents.
     */
    private ArrayList<Molecule> moleculeList;

    /**
     * Info line of each stored molecule, kept at the same index as moleculeList because
     * createMolecule adds to both together.
     */
    private ArrayList<String> infoStrings;

    private Molecule molecule;
    private int iCurrentLine;
    /**
     * strFirstLine is the count line of the current block and m_strInfo the line after it;
     * createMolecule searches both for a charge.
     */
    private String strLine, strFirstLine, m_strInfo;
    private int iNoOfAtoms;
    private String[] strXYZ;
    private Atom atom;
    private ArrayList<BasicAtom> atoms;
    private double dblX, dblY, dblZ;
    private float actCharge;
    private StringBuilder addValues;
    /**
     * True until the first count line or atom line is seen, so the first count line does not store
     * an empty molecule before it.
     */
    private boolean bFirstMolecule;

    /**
     * patFirstLine takes the leading digits of a count line and is also used by PDBReader.
     * patAtomLine needs letters followed by three numbers that each contain a decimal point, so a
     * line like 'C 0 0 0' is not taken as an atom line. pNumber finds a signed integer or decimal
     * for the charge.
     */
    static final Pattern patFirstLine = Pattern.compile("^\\d+"),
                         patAtomLine = Pattern.compile("[a-z|A-Z]+( +-?\\d*\\.\\d+){3}"),
                         pNumber = Pattern.compile("-?\\d+\\.?\\d*");
    private Matcher matcher;
    private String[] content;
    private float extCharge; //extCharge is a helper var for storing additional information in $charge
    private double extS2;
    private double extZPE;
    /**
     * Values from a $vibrations block, each already multiplied by the factor applied in
     * parseZenriniaExtended.
     */
    private ArrayList<Double> frequencies;

    public MultipleXYZReader(File file) {
        super(file);
    }

    @Override
    public Reader read(ProgressListener listener) throws IOException {
        br = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        initVars();
        // Prepares the per-molecule fields for atom lines that appear before any count line.
        initVarsForMolecule();

        try {
            while ((strLine = br.readLine()) != null) {
                iCurrentLine++;
                strLine = strLine.trim();

                if (strLine.length() == 0) {
                    continue;
                }
                // A digit in the first column always marks a count line; this test runs before the
                // atom-line test, so such a line is never read as an atom.
                if (strLine.substring(0, 1).matches("\\d")) { //New molecule
                    if (!bFirstMolecule) {
                        // Stores the molecule built so far before its fields are reset below.
                        createMolecule();
                    } else {
                        bFirstMolecule = false;
                    }
                    initVarsForMolecule();

                    strFirstLine = strLine;
                    //Read no of atoms
                    matcher = patFirstLine.matcher(strLine);
                    // Example: '12 charge=1' gives 12 atoms, while the rest of the line stays in
                    // strFirstLine for the charge search.
                    if (matcher.find()) {
                        iNoOfAtoms = Integer.parseInt(strLine.substring(0, matcher.end()));
                    }

                    // The line right after the count is taken as the info line even when it is
                    // empty.
                    m_strInfo = br.readLine();
                    iCurrentLine++;
                    // Exactly iNoOfAtoms lines are consumed here; if the input runs out first, the
                    // count-mismatch error is raised.
                    for (int i = 0; i < iNoOfAtoms; i++) {
                        iCurrentLine++;
                        strLine = br.readLine();
                        if (strLine == null) {
                            throw new IOException(resBCbasics.getString("MESS_DIFFERENCE_BETWEEN_NO_OF_ATOMS_AND_NO_OF_ROWS_FOUND"));
                        }
                        strLine = strLine.trim();
                        parseXYZatomLine(strLine);
                    }
                } else {
                    if (patAtomLine.matcher(strLine).find()) {//New atom
                        // Marks that atoms are pending, so the next count line stores them as a
                        // molecule first.
                        bFirstMolecule = false;
                        parseXYZatomLine(strLine);
                    } else //zenrinia extended information?
                        if (strLine.startsWith("$")) {
                            if ("$".equals(strLine.trim())) {
                                // A lone '$' rescales every atom read so far for the current
                                // molecule.
                                convertToAu();
                            } else if ("$end".equals(strLine.trim())) {
                                //The end marker needs no handling.
                            } else {
                                parseZenriniaExtended();
                            }
                        }
                }

            }
            // Stores the block still open at the end of input; this also runs when no atom line
            // was read at all.
            createMolecule();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            // IOExceptions such as the atom-count mismatch pass through unchanged; any other
            // failure, such as a NumberFormatException from a coordinate, is reported with the
            // current line counter and text.
            if (e instanceof IOException) {
                throw (IOException)e;
            } else {
                throw new IOException("The file is corrupted.\n"
                        + "(Occured on line " + iCurrentLine + "Line: " + strLine + ")");
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }

        if (listener != null) {
            listener.progress("Done", 0);
        }
        m_contents = moleculeList;
        return this;
    }

    private void initVars() {
        moleculeList = new ArrayList<>();
        infoStrings = new ArrayList<>();
        bFirstMolecule = true;
        iCurrentLine = 0;
    }

    private void initVarsForMolecule() {
        iNoOfAtoms = 0;
        atoms = new ArrayList<>();
        strFirstLine = "";
        extCharge = 0.0f;
        addValues = new StringBuilder();
        extCharge = 0.0f;
        extS2 = 0.0d;
        extZPE = 0.0d;
        frequencies = new ArrayList<>();
    }

    private void parseXYZatomLine(final String strLine) throws IOException {
        // Splits on whitespace; lines with fewer than four fields are skipped without error, and
        // fields after z are ignored. Example: 'C 0.0 1.2 -0.5' becomes atom number atoms.size()+1
        // with charge 0, whereas '12 0.0 0.0 0.0' raises the no-element error.
        strXYZ = strLine.split("\\s+");
        if (strXYZ.length > 3) {
            dblX = Double.parseDouble(strXYZ[1]);
            dblY = Double.parseDouble(strXYZ[2]);
            dblZ = Double.parseDouble(strXYZ[3]);
            if (strXYZ[0].matches("[a-z|A-Z]+")) {
                atom = new Atom(strXYZ[0], dblX, dblY, dblZ, atoms.size() + 1, 0.0f);
                atoms.add(atom);
            } else {
                throw new IOException(resBCbasics.getString("MESS_NO_ELEMENT_FOUND") + strXYZ[0]);
            }
        }
    }

    /**
     * Converts position values in a atom-positions array from bohr
     * to angstrom. This is called when a '$' is found while parsing and therefor
     * indicates the xyz coordinates are in Bohr.
     */
    private void convertToAu() {
        // Each coordinate is multiplied by the same factor, so for example 2.0 becomes
        // 1.0583544166.
        for (int i = 0; i < atoms.size(); i++) {
            atoms.get(i).getPosition()[0] *= 0.5291772083;
            atoms.get(i).getPosition()[1] *= 0.5291772083;
            atoms.get(i).getPosition()[2] *= 0.5291772083;
        }
    }

    /**
     * Works on the field strLine, which holds the keyword line, and reads the value lines from br,
     * keeping iCurrentLine in step. $charge, $s2 and $dipole each take the next line and copy it
     * into addValues. $zpe parses its value without copying it, and other keywords are ignored.
     */
    private void parseZenriniaExtended() throws IOException {

        if (strLine.startsWith("$charge")) {
            iCurrentLine++;
            strLine = br.readLine();
            if (strLine != null) {
                // The whole value line must be one number, so for example '-1' gives extCharge
                // -1.0.
                extCharge = Float.parseFloat(strLine);
            }
            addValues.append(strLine);
            addValues.append("\n");

        } else if (strLine.startsWith("$s2")) {
            iCurrentLine++;
            strLine = br.readLine();
            if (strLine != null) {
                extS2 = Double.parseDouble(strLine);
            }
            addValues.append(strLine);
            addValues.append("\n");


        } else if (strLine.startsWith("$dipole")) {
            iCurrentLine++;
            strLine = br.readLine();
            if (strLine != null) {
                strXYZ = strLine.split("\\s+");
            }
            addValues.append(strLine);
            addValues.append("\n");

        } else if (strLine.startsWith("$zpe")) {
            iCurrentLine++;
            strLine = br.readLine();
            if (strLine != null) {
                extZPE = Double.parseDouble(strLine);
            }

        } else if (strLine.startsWith("$vibrations")) {
            // Consumes lines until one contains '$'; that line is swallowed here, so read never
            // handles it, for example a following '$end' or keyword line.
            while ((strLine = br.readLine()) != null) {
                iCurrentLine++;
                if (strLine.indexOf("$") != -1) {
                    break;
                }
                content = strLine.split("\\s+");
                for (int i = 0; i < content.length; i++) {
                    if (content[i].isEmpty()) {
                        continue;
                    }
                    // Each whitespace-separated value is scaled, so for example 1000 is stored as
                    // 0.00455638.
                    frequencies.add(Double.parseDouble(content[i]) * 4.55638e-06);
                }
                addValues.append(strLine);
                addValues.append("\n");
            }
        }


    }

    protected void createMolecule() throws IOException {
        // Names the molecule after the file name without its last extension, so every molecule
        // from one file gets the same name.
        molecule = new Molecule(m_file.getName().substring(0, m_file.getName().lastIndexOf(".")), atoms, null);
        int posCharge = -1;
        Matcher mNum = null;
        boolean firstLine = false;
        // Looks for 'charge' case-insensitively in the count line first and only then in the info
        // line; the number is then searched for from that position on.
        if (strFirstLine != null && (posCharge = strFirstLine.toLowerCase().indexOf("charge")) != -1) {
            mNum = pNumber.matcher(strFirstLine);
            firstLine = true;
        } else if (m_strInfo != null && (posCharge = m_strInfo.toLowerCase().indexOf("charge")) != -1) {
            mNum = pNumber.matcher(m_strInfo);
        }


        if (mNum != null) {
            try {
                // Example: the info line 'E=-40.2 charge -1' starts the search at 'charge' and
                // yields -1.0, skipping the energy before it. When no number follows, start()
                // throws, the exception is logged and the charge stays unset.
                mNum.find(posCharge);
                if (firstLine) {
                    actCharge = Float.parseFloat(strFirstLine.substring(mNum.start(), mNum.end()).trim());
                } else {
                    actCharge = Float.parseFloat(m_strInfo.substring(mNum.start(), mNum.end()).trim());
                }
                molecule.setCharge(actCharge);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        } else if (extCharge != 0.0f) {
            // The $charge value is used only when neither header line mentions a charge, and a
            // value of 0 leaves the charge unset.
            molecule.setCharge(extCharge);
        }

        // Both lists grow together, keeping each molecule and its info line at the same index.
        moleculeList.add(molecule);
        infoStrings.add(m_strInfo);
    }


    /**
     * For the property INFO_STRING the first line of the last read molecule is returned.
     * For INFO_STRINGS the info lines of all molecules are returned.
     */
    @Override
    public Object get(String strProperty) {
        // Values other than infoStrings come from the last molecule read, because the per-molecule
        // fields are reset only when a following count line begins.
        if (strProperty.toLowerCase().equals(XYZReader.INFO_STRING)) {
            return strFirstLine;
        }
        if (strProperty.toLowerCase().equals(INFO_STRINGS)) {
            return infoStrings;
        }
        if (strProperty.toLowerCase().equals(XYZReader.ADD_VALUES)) {
            if (addValues != null) {
                return addValues.toString();
            } else {
                return null;
            }
        }
        if (strProperty.toLowerCase().equals(XYZReader.FREQUENCIES)) {
            return frequencies;
        }
        if (strProperty.toLowerCase().equals(XYZReader.CHARGE)) {
            return extCharge;
        }
        if (strProperty.toLowerCase().equals(XYZReader.S2_VALUE)) {
            return extS2;
        }
        if (strProperty.toLowerCase().equals(XYZReader.ZPE)) {
            return extZPE;
        }
        return null;
    }

    @Override
    public boolean canReadTo(final Class objectClass) {
        // Accepts only .xyz and .energy files, and only when the caller wants the ArrayList of
        // molecules that read produces.
        return (m_file.getName().toLowerCase().endsWith(".xyz") || m_file.getName().toLowerCase().endsWith(".energy")) && objectClass == ArrayList.class;
    }

    @Override
    public String getExtensions(final Class objectClass) {
        return objectClass == Molecule.class ? "*.xyz, *.energy, " : "";
    }
}
