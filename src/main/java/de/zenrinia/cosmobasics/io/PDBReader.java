/*
 * Reads one molecule from PDB text, either from the file or from a string. Atoms come from
 * ATOM/HETATM records, bonds from CONECT records, the name from TITLE and a global charge from
 * REMARK TOTAL_CHARGE. Each line passes through parseAndCountModels into parsePDBline, which fills
 * shared protected fields: atoms by renumbered ID, residue fragments, bonds and the summed atom
 * charges. Reading stops once a second MODEL line is counted. The molecule is built by
 * createMolecule at the first ENDMDL or else after the last line, and createMolecule reconciles
 * the summed and global charges, asking the user when they disagree.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.mostophos.FragmentMolecule;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;

/**
 * Reads a .pdb file from a file. The reader only evaluates ATOM, HETATM, CONECT,
 * TITLE, REMARK TOTAL_CHARGE, MODEL and ENDMDL lines and ignores all spaces at the
 * beginning and the end of a line - therefore lines can be centered.
 */
public class PDBReader extends Reader {

    //Variables for reading.
    private float charge;

    /**
     * Charge from a REMARK TOTAL_CHARGE line, compared in createMolecule with charge, the sum of
     * the per-atom charges.
     */
    private float totalCharge;
    protected BufferedReader buf;
    protected String strLine;
    /**
     * strLine is the current line trimmed and uppercased by parsePDBline; strLineOriginal is the
     * same line before that, and the element-symbol columns are read from it.
     */
    protected String strLineOriginal;
    protected int iCurrentLine;
    protected float flCharge;
    /**
     * atomNumber is the running ID for the next atom; atomSerialNumberShift is the first atom's
     * serial number minus one and is subtracted from CONECT numbers.
     */
    protected int atomID,
            atomNumber,
            atomSerialNumberShift;
    protected String residueSequenceName;
    protected int residueSequenceNumber;
    protected String moleculeShortcutLeft;
    protected int colorChangerForFragments;
    protected String atomSymbol,
            strTemp,
            strAtomName,
            strName;
    protected boolean firstConnection, hasOtherBonds, hasConnect;
    protected Atom pdbAtom;
    protected Double coordX, coordY, coordZ;
    /**
     * Atoms keyed by their renumbered ID; as a TreeMap its values come out in ID order, which the
     * CONECT indexing relies on.
     */
    protected TreeMap allAtomsByNumber;
    /**
     * One FragmentMolecule per residue sequence number.
     */
    protected TreeMap<Integer, BasicMolecule> fragments;
    protected FragmentMolecule fragmentMolecule;
    protected ArrayList<BasicAtom> atoms;
    protected ArrayList<BasicBond> bonds;
    //Related to bonds.
    protected ArrayList<Integer> bondsFor;
    protected Map<Integer, ArrayList> bondPartners;
    protected Molecule molecule;
    /**
     * Set once the molecule has been built at ENDMDL, so it is not built again after reading.
     */
    private boolean moleculeCreated;
    /**
     * True until the first atom line fixes atomSerialNumberShift.
     */
    protected boolean searchingFirstAtom;

    public PDBReader(File file) {
        super(file);

    }

    @Override
    public Reader read(ProgressListener listener) throws IOException {
        buf = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        iCurrentLine = 0;

        initVars();

        moleculeCreated = false;
        int modelCount = 0;

        try {
            // readLine runs before the model check, so the line after the second MODEL is read but
            // not parsed, and reading ends there.
            while (((strLine = buf.readLine()) != null) && (modelCount <= 1)) {
                modelCount = parseAndCountModels(modelCount);
            }
            showMultipleModelsDialog(modelCount > 1, m_file.getName());
        } catch (Exception e) {
            // Every failure, including the no-atoms IOException from createMolecule and parse
            // errors in fixed columns, is replaced by one corrupted-file message with the line
            // counter and text.
            CbLog.getErrorLogger().log(Level.WARNING, "The file is corrupted.\n(Occured on line " + iCurrentLine + "Line: " + strLine + ")", e);
            throw new IOException("The file is corrupted.\n"
                    + "(Occured on line " + iCurrentLine + "Line: " + strLine + ")");

        } finally {
            buf.close();
        }
        // Input without ENDMDL gets its molecule here, after all lines were read.
        if (!moleculeCreated) {
            createMolecule();
        }

        if (listener != null) {
            listener.progress("Done", 0);
        }

        m_contents = molecule;
        return this;
    }

    /**
     * Parses the current line and increments the modelcount, when a MODEL line is contained.
     * <p>Calls parsePDBline(line).
     * @param modelCount the number of models found so far.
     * @return the incremented modelCount, if line starts with MODEL.
     * @throws IOException if no atoms were found when the molecule is created.
     */
    private int parseAndCountModels(int modelCount) throws IOException {
        // ENDMDL builds the molecule once; later ENDMDL lines are ignored.
        if (parsePDBline(strLine)) {
            if (!moleculeCreated) {
                createMolecule();
                moleculeCreated = true;
            }
        } else {
            if (strLine.startsWith("MODEL")) {
                modelCount++;
            } else if (moleculeCreated && hasConnect) {
                // CONECT records after ENDMDL, the usual layout, give their bonds to the molecule
                // already built there.
                molecule.setBonds(bonds);
            }
        }
        return modelCount;
    }

    /**
     * Parses PDB text held in memory. The first line is a header whose part after the first ';'
     * becomes the name, so 'mol;Water' names the molecule Water. Lines are split by the platform
     * line separator.
     */
    public Reader read(String content, ProgressListener listener) throws IOException {
        iCurrentLine = 0;
        initVars();
        String[] lines = content.split(System.getProperty("line.separator"));
        String[] name = lines[0].trim().split(";");
        if (name.length > 1) {
            strName = name[1];
        }
        moleculeCreated = false;
        int modelCount = 0;
        try {
            // Starts at 1 to skip the header line and stops before the last line, which is not
            // parsed.
            for (int i = 1; i < lines.length - 1; i++) {
                strLine = lines[i];
                modelCount = parseAndCountModels(modelCount);
                if (modelCount > 1) {
                    break;
                }

            }
            showMultipleModelsDialog(modelCount > 1, "");
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, "The file is corrupted.\n(Occured on line " + iCurrentLine + "Line: " + strLine + ")", e);
            throw new IOException("The file is corrupted.\n"
                    + "(Occured on line " + iCurrentLine + "Line: " + strLine + ")");

        }

        if (!moleculeCreated) {
            createMolecule();
        }

        if (listener != null) {
            listener.progress("Done", 0);
        }

        m_contents = molecule;
        return this;
    }

    protected
    void initVars() {
        strLine = "";
        // IDs start at 1 and the serial shift at 0 until the first atom line sets it.
        atomNumber = 1;
        atomSerialNumberShift = 0;
        residueSequenceName = "";
        residueSequenceNumber = -1;
        moleculeShortcutLeft = "";
        colorChangerForFragments = 1;
        strName = "";
        firstConnection = true;
        hasConnect = false;
        searchingFirstAtom = true;

        // Fresh collections for each read, so a reused reader starts with no atoms, bonds or
        // fragments.
        allAtomsByNumber = new TreeMap();
        fragments = new TreeMap();
        atoms = new ArrayList<BasicAtom>();
        bonds = new ArrayList<BasicBond>();
        bondPartners = new HashMap<Integer, ArrayList>();
    }

    /**
     * Parses the given line and fills members with data parsed.
     * In case that there's a MODEL keyword and therefore other keywords are ignored,
     * the end of reading must be recognized and the newly "parsed" datas must be interpreted.
     * This is realized by returning <code>true</code> from this method, when the end of the first model
     * is recognized in order to force new molecule creation.
     * @param line a pdb line, that is either a MODEL keyword, or an ATOM(HETATM) or CONECT line. 
     * @return <code>true</code> if an ENDMDL line was found.
     */
    protected
    boolean parsePDBline(String line) {
        // Works on the field strLine, which both callers set before calling; the line is trimmed
        // before any column is taken, so columns count from its first non-blank character.
        strLineOriginal = strLine;
        strLine = strLine.trim().toUpperCase();
        iCurrentLine++;
        String strNumber;
        // 'HETATM ' and 'HETA ' need a following space, while 'ATOM' matches any line starting
        // with it.
        if (strLine.startsWith("ATOM") || strLine.startsWith("HETATM ") || strLine.startsWith("HETA ")) {

            //Atom
            //Check for charge
            if (strLine.length() < 80) {
                flCharge = 0.0f;
            } else if (strLine.substring(78, 79).startsWith("+")) {
                // Charge columns 79-80: '+1' gives 1 here, '2-' becomes '-2' in the next branch,
                // and any other pair is parsed as an integer as it stands.
                flCharge = Integer.parseInt(strLine.substring(79, 80).trim());
            } else if (strLine.substring(79, 80).equals("+") || strLine.substring(79, 80).equals("-")) {
                // The standard form gives the digit before the sign, e.g. "1+" or "2-".
                flCharge = Integer.parseInt(strLine.substring(79, 80) + strLine.substring(78, 79).trim());
            } else {
                flCharge = Integer.parseInt(strLine.substring(78, 80).trim());
            }
            if (flCharge != 0.0f) {
                // Atom charges are summed over the whole input so createMolecule can compare them
                // with TOTAL_CHARGE.
                charge += flCharge;
            }

            // Every atom after the first takes its ID from the running counter, not from its own
            // serial field.
            atomID = atomNumber;
            //Necessary for correct handling, when atomNUmber start with a number different from 1.
            if (searchingFirstAtom) {
                try {
                    if (strLine.substring(7, 12).trim().length() > 0) {
                        atomID = Integer.parseInt(strLine.substring(7, 12).trim());
                    } else {
                        atomID = 1;
                    }
                } catch (NumberFormatException nfe) {
                    atomID = 1;
                }

                // Example: a first serial of 101 gives shift 100 and ID 1, and CONECT 105 is then
                // read as atom 5. A blank or unreadable serial gives shift 0.
                atomSerialNumberShift = atomID - 1;
                atomID -= atomSerialNumberShift;
                searchingFirstAtom = false;

            }

            try {
                if (strLine.substring(17, 20).trim().length() > 0) {
                    residueSequenceName = strLine.substring(17, 20).trim();
                }
            } catch (NumberFormatException nfe) {
                residueSequenceName = "";
            }
            try {
                if (strLine.substring(22, 26).trim().length() > 0) {
                    // A blank residue-number field keeps the previous atom's number; only an
                    // unreadable one resets it to -1.
                    residueSequenceNumber = Integer.parseInt(strLine.substring(22, 26).trim());
                }
            } catch (NumberFormatException nfe) {
                residueSequenceNumber = -1;
            }

            moleculeShortcutLeft = strLine.substring(17, 21).trim();
            if (residueSequenceNumber != -1) {
                // The first atom of each residue number creates its fragment, named after that
                // atom's residue name.
                if (fragments.get(residueSequenceNumber) == null) {
                    //Create new fragment
                    fragmentMolecule = new FragmentMolecule();
                    fragmentMolecule.setName(residueSequenceName);
                    fragmentMolecule.setResidueName(residueSequenceName);
                    fragmentMolecule.setResidueNumber(residueSequenceNumber);
                    // Color keys cycle through 1 to 9, so the tenth new residue gets key 1 again.
                    fragmentMolecule.setFragmentColor(CbConfiguration.getDefaultFragmentColors().get(Integer.valueOf(colorChangerForFragments)));
                    colorChangerForFragments++;
                    //The following lines is used to keep the colors added to any
                    //Fragment rotating.
                    if (colorChangerForFragments == 10) {
                        colorChangerForFragments = 1;
                    }
                    //Add fragment to list.
                    fragments.put(residueSequenceNumber, fragmentMolecule);
                }
            }
            atomSymbol = null;
            // The element columns 77-78 are taken from the untrimmed line and reduced to letters;
            // an empty result falls back to the atom name below.
            if (strLineOriginal.length() >= 78) {
                strTemp = strLineOriginal.substring(76, 78).trim();
                if (strTemp.trim().length() > 0) {
                    atomSymbol = strTemp.trim();
                    atomSymbol = filterAtomSymbol(atomSymbol);
                    if ("".equals(atomSymbol.trim())) {
                        atomSymbol = null;
                    }

                }
            }

            // Atom name field, columns 13-16 of the trimmed line, which is also stored as the
            // atom's name.
            strTemp = strLine.substring(12, 16).trim();
            // Without an element field the symbol is the atom name with non-letters removed, so
            // for example 'O1' gives 'O'.
            if (atomSymbol == null) {

                Matcher m = MultipleXYZReader.patFirstLine.matcher(strTemp);
                if (m.find()) {
                    atomSymbol = strTemp.substring(0, m.start());
                } else {
                    atomSymbol = String.valueOf(strTemp);
                }
                atomSymbol = filterAtomSymbol(atomSymbol);
            }

            strAtomName = strTemp;

            // The counter advances after use, so the next atom gets the following ID.
            atomNumber++;

            // Coordinates come from the fixed columns 31-38, 39-46 and 47-54; a malformed value
            // throws and ends the read.
            coordX = Double.parseDouble(strLine.substring(30, 38).trim());
            coordY = Double.parseDouble(strLine.substring(38, 46).trim());
            coordZ = Double.parseDouble(strLine.substring(46, 54).trim());

            pdbAtom = new Atom(atomSymbol, coordX.doubleValue(), coordY.doubleValue(), coordZ.doubleValue(), atomID, flCharge);
            pdbAtom.setResidueSequenceName(residueSequenceName);
            pdbAtom.setResidueSequenceNumber(residueSequenceNumber);
            pdbAtom.setName(strAtomName);



            // Atoms stay in this map until the first CONECT line or createMolecule turns its
            // values into the atoms list.
            allAtomsByNumber.put(atomID, pdbAtom);
            //If the atom belongs to a fragment then add it into that fragment.
            if (residueSequenceNumber != -1) {
                if (fragments.get(residueSequenceNumber) != null) {

                    // Atoms of a fragment are drawn in that fragment's color.
                    pdbAtom.setUseCustomerColorForFragments(true);
                    pdbAtom.setColorForFragments(((FragmentMolecule) fragments.get(residueSequenceNumber)).getFragmentColor());
                    fragments.get(residueSequenceNumber).addAtom(pdbAtom);
                }
            }


        } else if (strLine.startsWith("CONECT")) {
            //Bond (Conect)
            if (firstConnection) {
                // The atom list is taken once, at the first CONECT line, so CONECT numbers index
                // atoms read before it; with IDs 1..n, ID k is atoms.get(k-1).
                atoms = new ArrayList<BasicAtom>(allAtomsByNumber.values());

                firstConnection = false;
            }

            // Columns 7-11 hold the atom whose bonds follow; partner fields are the five-character
            // columns ending at 16, 21, 26 and so on, read while they lie within the line.
            strNumber = strLine.substring(6, 11).trim();
            int iatom0 = Integer.parseInt(strNumber);
            iatom0 -= atomSerialNumberShift;
            int iatom1 = 0;
            int strlen = strLine.trim().length();
            int pos = 16;
            while (pos <= strlen) {
                strNumber = strLine.substring(pos - 5, pos).trim();

                if (strNumber.length() > 0) {
                    try {

                        iatom1 = Integer.parseInt(strNumber);
                        iatom1 -= atomSerialNumberShift;
                        pos += 5;
                        // Only pairs whose partner number is above the first are added, so a bond
                        // listed under both atoms, as in 'CONECT 1 2' and 'CONECT 2 1', is stored
                        // once; numbers outside 1..atoms.size() are dropped.
                        if (iatom1 > iatom0 && iatom0 > 0 && iatom1 > 0 && iatom0 <= atoms.size() && iatom1 <= atoms.size()) {
                            Bond b = new Bond(atoms.get(iatom0 - 1), atoms.get(iatom1 - 1));
                            bonds.add(b);
                        }
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        hasOtherBonds = false;
                        //Skip the unreadable field.
                        pos += 5;
                        continue;
                    }
                } else {
                    hasOtherBonds = false;
                    //Skip the empty field.
                    pos += 5;
                }
            }
            // Makes createMolecule pass the bond list, and lets parseAndCountModels hand bonds to
            // a molecule built at ENDMDL.
            hasConnect = true;
        } else {
            if (strLine.startsWith("TITLE")) {
                //Name
                if (strLine.length() < 11) {
                    strName = "";
                } else {
                    // Each TITLE line replaces the name with the text from column 11 on, so the
                    // last TITLE line wins.
                    strName = strLine.substring(10).trim();
                }
            } else {
                if (strLine.startsWith("REMARK    TOTAL_CHARGE=")) {
                    //Total charge
                    if (strLine.length() < 23) {
                        totalCharge = 0.0f;
                    } else {
                        // The value follows the 23-character prefix 'REMARK    TOTAL_CHARGE=', so
                        // for example '-1' gives -1.0.
                        totalCharge = Float.parseFloat(strLine.substring(23).trim());
                    }

                } else {
                    if (strLine.startsWith("ENDMDL")) {
                        // ENDMDL tells the caller to build the molecule from the first model.
                        return true;
                    }

                }
            }


        }
        return false;
    }

    protected
    void createMolecule() throws IOException {
        // Without CONECT lines the atom list is still empty here and is filled from the map in ID
        // order.
        if (atoms.size() == 0) {
            if (allAtomsByNumber.size() > 0) {
                atoms = new ArrayList<BasicAtom>(allAtomsByNumber.values());
            } else {
                CbLog.getErrorLogger().log(Level.WARNING, PDBReader.class.getName() + ": No atoms found.");
                throw new IOException("No atoms found.");
            }
        }

        if (strName.length() < 1) {
            if (m_file != null) {
                // When no TITLE or header name was read, the file name without its extension is
                // used, if there is a file.
                strName = m_file.getName().substring(0, m_file.getName().lastIndexOf("."));
            }
        }

        // Bonds are passed only when a CONECT line was seen, and fragments only when a residue
        // number was read.
        if (hasConnect) {
            if (fragments.size() > 0) {
                molecule = new Molecule(strName, atoms, bonds, fragments);
            } else {

                molecule = new Molecule(strName, atoms, bonds);
            }
        } else {
            if (fragments.size() > 0) {
                molecule = new Molecule(strName, atoms, null, fragments);
            } else {
                molecule = new Molecule(strName, atoms, null);
            }
        }

        if (totalCharge != charge) {

            // A difference where either side is zero is accepted without asking; for example,
            // atoms summing to +1 with no TOTAL_CHARGE remark keep +1.
            if (totalCharge == 0.0f || charge == 0.0f) {
                //If no charges are given, that's the normal case.
            } else {

                int bOk = JOptionPane.showOptionDialog(ErrorInformationFrame.getInstance(),
                        resBCbasics.getString("MESS_THE_FILE_CONTAINS_TWO_DIFFERENT_CHARGES_WHICH_CHARGE") + 
                                String.valueOf(charge) + "\nGlobal charge" + String.valueOf(totalCharge),
                        resBCbasics.getString("DT_DIFFERENT_CHARGES"),
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, BTN_CHARGES_TEXT, resBCbasics.getString("BTN_GLOBAL_CHARGE"));

                // Yes keeps the summed atom charges and No takes the global charge. Any other
                // answer, such as closing the dialog, sets both to zero and so leaves the molecule
                // charge unset.
                if (bOk == JOptionPane.YES_OPTION || bOk == JOptionPane.NO_OPTION) {
                    if (bOk == JOptionPane.NO_OPTION) {
                        charge = totalCharge;
                    } else {
                        totalCharge = charge;
                    }
                } else {
                    charge = 0.0f;
                    totalCharge = charge;
                }
            }
        }

        // The global charge wins when it is nonzero; otherwise the summed atom charge is used, and
        // a molecule with both at zero gets no charge set.
        if (totalCharge != 0.0f) {
            molecule.setCharge(totalCharge);
        } else {
            if (charge != 0.0f) {
                molecule.setCharge(charge);
            }
        }

    }

    @Override
    public boolean canReadTo(Class objectClass) {
        // Accepts only .pdb files, read into a single Molecule.
        return m_file.getName().toLowerCase().endsWith(".pdb") && objectClass == Molecule.class;
    }

    @Override
    public String getExtensions(Class objectClass) {
        return objectClass == Molecule.class ? "*.pdb, " : "";
    }

    /**
     * Filter the atom symbol.
     * Removes all characters other than letters, which may be added
     * to the atom symbol to tag the atom belonging to different residues
     * (or anything else).
     *
     * @param aSymbol the String representing the atom name in the PDB file.
     * @return return the atom symbol without extra code
     */
    protected
    String filterAtomSymbol(String aSymbol) {
        // Keeps only ASCII letters, so for example H1* becomes H.
        aSymbol = aSymbol.replaceAll("[^A-Za-z]", "");

        return aSymbol;
    }
}
