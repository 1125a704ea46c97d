package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.StringChooser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Reads an SD file with one or more records in two passes. The first pass finds each record's
 * start line and names. Then the user picks records unless takeAll is set. The second pass parses
 * only the picked records.
 */
public class MultipleSDFReader extends Reader {

    /**
     * Stores the formal charge of the actual compound, that is the sum of the charges of the
     * atoms.
     */
    private float charge;
    /**
     * Stores the global charge of the compound retrieved from the corresponding tag.
     */
    private float totalCharge;
    /**
     * <CODE>true</CODE>, if always all molecules should be read, otherwise <CODE>false</CODE>.
     */
    private boolean takeAll;

    private String fileName;

    private ArrayList<Molecule> molecules = new ArrayList<Molecule>();
    private ArrayList<String> moleculeNameList = new ArrayList<String>();

    protected final static String MOLECULE = "sdf_molecule";

    /**
     * Contains the names of all included molecules, either obtained from the names in the
     * sdf-file or the sdf-file's name.
     */
    private ArrayList<String> compoundNames;

    /**
     * Contains the names of all included molecules obtained from the relative name tag.
     */
    private ArrayList<String> compoundNamesFromNameTag;

    /**
     * Property key for reading all compounds without letting the user choose.
     */
    public static final String TAKE_ALL = "takeAll";
    /**
     * Get the names of all compounds included in the used sdf file, taken from the first line
     * of each record or, if that is empty, from the file name.
     */
    public static final String COMPOUND_NAMES = "compoundNames";
    /**
     * Get a list of all included compound names obtained from the name tag, or, if not
     * available, from the first line of the record.
     */
    public static final String COMPOUND_NAMES_FROM_TAG = "compoundNamesFromTag";

    /** Creates a new instance of MultipleSDFReader */
    public MultipleSDFReader(File file) {
        super(file);
        // This stays null until setMolecules is called. The final name check in read depends on
        // that.
        molecules = null;
        if (null != file) {
            // Everything from the first dot on is cut, so "a.b.sdf" gives "a".
            if (file.getName().indexOf('.') != -1) {
                fileName = file.getName().substring(0, file.getName().indexOf('.'));
            } else {
                fileName = file.getName();
            }
        } else {
            fileName = "";
        }
    }

    @Override
    public Reader read(ProgressListener listener) throws IOException {
        BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));

        //determine the molecules contained in the sd file
        compoundNames = new ArrayList<String>();
        compoundNamesFromNameTag = new ArrayList<String>();
        ArrayList<Integer> compoundLines = new ArrayList<Integer>();
        boolean fNewMolfile = true;
        int iLine = 0;
        boolean isValueOfNameTag = false;
        boolean isStoredValueOfName = false;
        // check if the filecontents have a information as <NAME> or not
        // store them respectivly accessable in the right properties
        boolean isNameTagAvailable = false;
        try {
            String strLine = buf.readLine();

            while (strLine != null) {
                // "$$$$" ends a record; the next line read is the header (name line) of the next
                // record.
                if (strLine.trim().equals("$$$$")) {
                    fNewMolfile = true;
                    // A record without a <NAME> value gets its first-line name here. This keeps
                    // compoundNamesFromNameTag index-aligned with compoundNames.
                    if (!isStoredValueOfName) // if no names attached, than use the firstline
                    {
                        compoundNamesFromNameTag.add(compoundNames.get(compoundNames.size() - 1)); // so that names and namesfromtag have the same length, if name-tag-mode is on
                    }
                    isStoredValueOfName = false;
                    isValueOfNameTag = false;
                } else if (fNewMolfile) {
                    if (strLine.trim().length() < 1) {
                        compoundNames.add(fileName);
                    } else {
                        compoundNames.add(strLine.trim());
                    }
                    // Zero-based index of the record's header line.
                    compoundLines.add(iLine);
                    fNewMolfile = false;
                }
                //look for the <NAME>Tag
                if (isValueOfNameTag && !strLine.trim().equals("$$$$")) { // is used, if the <NAME> Tag is true at last linebreak
                    isValueOfNameTag = false;
                    compoundNamesFromNameTag.add(strLine.trim()); // store the value of the name
                    isStoredValueOfName = true;
                }
                // This is a case-insensitive substring match, so any line containing "<name>"
                // starts a tag.
                if (strLine.toLowerCase().trim().indexOf("<name>") != -1)
                {
                    isValueOfNameTag = true;
                }
                strLine = buf.readLine();
                iLine++;
            }

            // drop a trailing record too short to contain a counts line
            if (compoundLines.size() > 0 && iLine < compoundLines.get(compoundLines.size() - 1) + 4) {
                // A record needs its header plus three lines before the counts line at header+3.
                // For example, a record starting at line 40 in a file of 42 lines is dropped.
                compoundLines.remove(compoundLines.size() - 1);
                compoundNames.remove(compoundNames.size() - 1);
                // A tag name is removed only if one was added for the dropped record.
                if (compoundNamesFromNameTag.size() > compoundLines.size()) {
                    compoundNamesFromNameTag.remove(compoundNamesFromNameTag.size() - 1);
                }
            }

        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw new IOException(e.getMessage());
        } finally {
            buf.close();
        }
        // if name-tag available and includes only some names, than fill it up with complete name-sequence
        if (compoundNames.size() - 1 == compoundNamesFromNameTag.size() && !isStoredValueOfName) {
            compoundNamesFromNameTag.add(compoundNames.get(compoundNames.size() - 1));
        }

        // the next if-statement is used, if the number of compounds are equal and if at least one name is different
        if (compoundNames.size() == compoundNamesFromNameTag.size()) {
            for (int c = 0; c < compoundNames.size(); c++) {
                if (!compoundNames.get(c).equals(compoundNamesFromNameTag.get(c))) {
                    isNameTagAvailable = true;
                    break;
                }
            }
        }

        //Show the string chooser for the names of the several compounds.
        StringChooser strChooser = new StringChooser(ErrorInformationFrame.getInstance());
        int[] iLines;

        if (compoundNames.size() == 0) {
            CbLog.getErrorLogger().log(Level.WARNING, MultipleSDFReader.class.getName() + ": No compounds contained.");
            throw new IOException("No compounds contained.");
        }

        if (compoundNames.size() > 1) {
            if (!takeAll && isNameTagAvailable) {
                iLines = strChooser.show(ErrorInformationFrame.getInstance(), compoundNames.toArray(new String[compoundNames.size()]), compoundNamesFromNameTag.toArray(new String[compoundNamesFromNameTag.size()]), true);
            } else if (!takeAll) {
                iLines = strChooser.show(ErrorInformationFrame.getInstance(), compoundNames.toArray(new String[compoundNames.size()]), true);
            } else {
                iLines = new int[compoundNames.size()];
                for (int i = 0; i < iLines.length; i++) {
                    iLines[i] = i;
                }
            }
            // A null selection means the chooser was cancelled. An empty selection or {-1} means
            // nothing was picked.
            if (iLines == null) {
                CbLog.getErrorLogger().log(Level.WARNING, MultipleSDFReader.class.getName() + ": " + CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
                throw new IOException(CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
            }
            if (iLines.length < 1 || (iLines.length == 1 && iLines[0] < 0)) {
                CbLog.getErrorLogger().log(Level.WARNING, MultipleSDFReader.class.getName() + ": No compound selected.");
                throw new IOException("No compound selected.");
            }
        } else {
            // A single record is read without showing the chooser.
            iLines = new int[]{0};
        }

        // The second pass reads the file forward only once, so the selected record indices must be
        // ascending. Each record's start line must come after the previous one.
        Arrays.sort(iLines);

        m_contents = new ArrayList<Molecule>();
        Molecule actMolecule = null;
        ArrayList<BasicAtom> atoms = null;
        ArrayList<BasicBond> bonds = null;
        int iCurrentLine = 0;
        int iAtoms = 0, iBonds = 0;
        int iLineNext;
        String strLine;
        String strName = "";

        try {
            //Open the input stream
            buf = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));

            //Read the general information
            iCurrentLine = 0;
            // This advances together with iMolecule, so iLines[cntLines] is the current record's
            // index.
            int cntLines = 0; // stores the number of selected compounds
            for (int iMolecule = 0; iMolecule < iLines.length; iMolecule++) {
                iAtoms = 0;
                iBonds = 0;
                boolean fCHGBlock = false;
                atoms = new ArrayList<BasicAtom>();
                bonds = new ArrayList<BasicBond>();
                strName = "";
                charge = 0.0f;
                totalCharge = 0.0f;

                // Reading of this record stops at the start line of the next selected record. The
                // last selected record reads to end of file.
                iLine = compoundLines.get(iLines[iMolecule]);
                if (iMolecule < iLines.length - 1) {
                    iLineNext = compoundLines.get(iLines[iMolecule + 1]);
                } else {
                    iLineNext = Integer.MAX_VALUE;
                }

                // After an earlier record, iCurrentLine is the index of the last line already
                // read. Advancing it before the next read keeps it equal to the index of strLine.
                if (iCurrentLine != 0) { //necessary for the first compound, to make clear that there was no compound read yet
                    iCurrentLine++;
                }
                strLine = buf.readLine();

                while (strLine != null && iCurrentLine < iLineNext) {
                    if (iCurrentLine >= iLine) {
                        if (iCurrentLine == iLine) {
                            // A single selected record takes its own nonempty header line.
                            // Otherwise the chooser's string for that index is used, and if there
                            // is none, the header line.
                            if (iLines.length == 1 && strLine.trim().length() > 0) //The compound names were read from the sd-file, not from the list of names.
                            {
                                strName = strLine.trim();
                            } else if (strChooser.getStringsOfMolecules() != null && iLines[cntLines] < strChooser.getStringsOfMolecules().length) {
                                strName = strChooser.getStringsOfMolecules()[iLines[cntLines]];
                            } else if (strLine.trim().length() > 0) {
                                strName = strLine.trim();
                            }
                        } else if (iCurrentLine >= iLine + 3) {
                            // The counts line is the fourth line of a record, with fixed columns:
                            // atoms 0-3, bonds 3-6.
                            if (iCurrentLine == iLine + 3) //Get the number of atoms and bonds.
                            {
                                iAtoms = Integer.parseInt(strLine.substring(0, 3).trim());
                                iBonds = Integer.parseInt(strLine.substring(3, 6).trim());
                            } else if (iCurrentLine < iLine + 4 + iAtoms) { //Read the data of the atoms
                                // Atom lines use fixed columns: x 0-10, y 10-20, z 20-30, symbol
                                // 31-34, charge code 36-39.
                                if (strLine.substring(31, 34).toLowerCase().trim().equals("l") || strLine.substring(31, 34).toLowerCase().trim().equals("r#")) {
                                    CbLog.getErrorLogger().log(Level.WARNING, MultipleSDFReader.class.getName() + ": Atom lists and rest groups are not supported.");
                                    throw new IOException("Atom lists and rest groups are not supported.");
                                } else if (strLine.substring(31, 34).toLowerCase().trim().equals("lp")) //Lone pairs get an additional placeholder entry
                                {
                                    // The null entry keeps the atom numbering of the bond block.
                                    atoms.add(null);
                                } else {
                                // The charge column holds a code, not a charge. Code 0 stays 0,
                                // and any other code c gives 4 - c, so 3 gives +1, 5 gives -1, 1
                                // gives +3 and 7 gives -3.
                                float flCharge = Integer.parseInt(strLine.substring(36, 39).trim()) == 0
                                        ? Integer.parseInt(strLine.substring(36, 39).trim())
                                        : (4 - Integer.parseInt(strLine.substring(36, 39).trim()));
                                if (flCharge != 0) {
                                    charge += flCharge;
                                }
                                atoms.add(new Atom(strLine.substring(31, 34).trim(),
                                        Double.parseDouble(strLine.substring(0, 10).trim()),
                                        Double.parseDouble(strLine.substring(10, 20).trim()),
                                        Double.parseDouble(strLine.substring(20, 30).trim()),
                                        atoms.size() + 1, flCharge)); //+1 since the first position of the positions is 1 and not 0
                                }
                            } else if (iCurrentLine < iLine + 4 + iAtoms + iBonds) {
                                // Bond lines give one-based atom numbers in columns 0-3 and 3-6
                                // and the type in 6-9, hence the -1.
                                bonds.add(new Bond(atoms.get(Integer.parseInt(strLine.substring(0, 3).trim()) - 1),
                                        atoms.get(Integer.parseInt(strLine.substring(3, 6).trim()) - 1),
                                        bondTypeSDF2COSMO(Integer.parseInt(strLine.substring(6, 9).trim()))));
                            } else if (strLine.trim().equals("$$$$")) {
                                break;
                            } else if (strLine.trim().toLowerCase().startsWith("m  chg")) {
                                // The first "M  CHG" line of a record overrides the atom-block
                                // charges: all atom charges and the sum are reset once. Further
                                // CHG lines in the same record add to them.
                                if (!fCHGBlock) {
                                    for (BasicAtom a : atoms) {
                                        if (a != null) a.setCharge(0);
                                    }
                                    charge = 0;
                                    fCHGBlock = true;
                                }
                                strLine = strLine.trim();
                                // After trimming, the entry count is in columns 6-9, followed by
                                // 8-wide entries: atom at 10+8i..13+8i, charge at 14+8i..17+8i. "M
                                // CHG  2   1  -1   3   1" sets atom 1 to -1 and atom 3 to +1.
                                int iCharged = Integer.parseInt(strLine.substring(6, 9).trim());
                                for (int i = 0; i < iCharged; i++) {
                                    atoms.get(Integer.parseInt(strLine.substring(10 + 8 * i, 13 + 8 * i).trim()) - 1).setCharge(
                                            Integer.parseInt(strLine.substring(14 + 8 * i, 17 + 8 * i).trim()));
                                    charge += Integer.parseInt(strLine.substring(14 + 8 * i, 17 + 8 * i).trim());
                                }
                            } else if (strLine.trim().toUpperCase().startsWith("> <ATOM.HYBRIDIZATION>")) {
                                // The values follow the tag one per line, in atom order, one for
                                // each counted atom.
                                strLine = buf.readLine();
                                iCurrentLine++;
                                for (int i = 0; strLine != null && i < iAtoms; i++) {
                                    atoms.get(i).setHybridisation(Integer.parseInt(strLine.trim()));
                                    strLine = buf.readLine();
                                    iCurrentLine++;
                                }
                            } else if (strLine.trim().toUpperCase().startsWith("> <TOTAL_CHARGE>")) {
                                // the global charge is given in the line following the tag
                                totalCharge = Float.parseFloat(buf.readLine());
                                iCurrentLine++;
                            }
                        }
                    }
                    strLine = buf.readLine();
                    iCurrentLine++;
                }
                // only if the compound not empty
                if ((strLine != null) || (atoms.size() > 0)) {
                    //Check whether the number of atoms and bonds is correct.
                    if (iAtoms != atoms.size() || iBonds != bonds.size()) {
                        throw new IOException("Wrong number of atoms or bonds.");
                    }
                    // lone-pair placeholders are left out together with their bonds; the atoms
                    // are renumbered
                    bonds.removeIf(b -> b.getAtom0() == null || b.getAtom1() == null);
                    atoms.removeIf(a -> a == null);
                    for (int i = 0; i < atoms.size(); i++) atoms.get(i).setID(i + 1);
                    if (atoms.size() == 0) {
                        throw new IOException("The compound is empty.");
                    }

                    //Create a new compound.
                    if (iLines[iMolecule] != ((ArrayList<Molecule>) m_contents).size() - 1
                            && compoundNames.size() > iLines[iMolecule] && compoundNames.get(iLines[iMolecule]) != null) {
                        strName = compoundNames.get(iLines[iMolecule]);

                    } else if (strName.length() < 1) {
                        strName = m_file.getName().substring(0, m_file.getName().lastIndexOf(".")).trim();
                    } else if (strName.endsWith(".sdf")) {
                        strName = m_file.getName().substring(0, m_file.getName().lastIndexOf(".")).trim();
                    } else if (strName.endsWith(".mol")) {
                        strName = m_file.getName().substring(0, m_file.getName().lastIndexOf(".")).trim();
                    }

                    actMolecule = new Molecule(strName, atoms, bonds);
                    ((ArrayList<Molecule>) m_contents).add(actMolecule);

                    //The following part compares the formal charge with that obtained from
                    //the total charge tag and asks the user, which value to use, if
                    //both can be determined and are different.
                    if ((totalCharge != charge) && (totalCharge != 0.0f) && (charge != 0.0f)) {
                        int bOk = JOptionPane.showOptionDialog(ErrorInformationFrame.getInstance(),
                                resBCbasics.getString("MESS_THE_FILE_CONTAINS_TWO_DIFFERENT_CHARGES_WHICH_CHARGE")
                                + String.valueOf(charge) + "\nGlobal charge" + String.valueOf(totalCharge),
                                resBCbasics.getString("DT_DIFFERENT_CHARGES"), JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, BTN_CHARGES_TEXT,
                                resBCbasics.getString("BTN_GLOBAL_CHARGE"));

                        // Closing or cancelling clears both values, so the molecule charge is left
                        // unset. NO takes the global charge and YES the formal one.
                        if (bOk != JOptionPane.NO_OPTION && bOk != JOptionPane.YES_OPTION) {
                            charge = 0.0f;
                            totalCharge = 0.0f;
                        } else if (bOk == JOptionPane.NO_OPTION) {
                            charge = totalCharge;
                        } else {
                            totalCharge = charge;
                        }
                    }
                    // The tag charge takes precedence. If both are zero, setCharge is not called.
                    if (totalCharge != 0.0f) {
                        actMolecule.setCharge(totalCharge);
                    } else if (charge != 0.0f) {
                        actMolecule.setCharge(charge);
                    }
                }
                cntLines++;

            }
        } catch (NumberFormatException e) {
            CbLog.getErrorLogger().log(Level.WARNING, "The file is corrupted.\n(Occured on line " + iCurrentLine + ")", e);
            throw new IOException("The file is corrupted.\n(Occured on line " + iCurrentLine + ")");
        } finally {
            buf.close();
        }
        if (listener != null) {
            listener.progress("Done", 0);
        }
        // Renaming against known names happens only after setMolecules has been called and exactly
        // one molecule was read.
        if (null != molecules) {
            if (!((ArrayList<Molecule>) m_contents).isEmpty()) {
                if (((ArrayList<Molecule>) m_contents).size() == 1) {
                    checkMoleculeName(actMolecule, compoundNamesFromNameTag.get(iLines[0]), compoundNames.get(iLines[0]));
                }

            }
        }
        return this;
    }

    /**
     * Converts the bond types used in the sdf syntax to those used by Cosmobasics.
     * @param iSDFType Bondtype in the sdf syntax.
     * @return Bondtype for Cosmobasics.
     */
    public static int bondTypeSDF2COSMO(int iSDFType) {
        // Types 1 to 4 pass through unchanged; any other code becomes 1.
        switch (iSDFType) {
            case 1:
                return BasicBond.TYPE_SINGLE;
            case 2:
                return BasicBond.TYPE_DOUBLE;
            case 3:
                return BasicBond.TYPE_TRIPLE;
            case 4:
                return BasicBond.TYPE_AROMATIC;
            default:
                return BasicBond.TYPE_SINGLE;
        }
    }

    @Override
    public boolean canReadTo(Class objectClass) {
        // Matching is case-insensitive on .sdf, .sd and .mol, and only for an ArrayList target.
        return ((m_file.getName().toLowerCase().endsWith(".sdf")
                || m_file.getName().toLowerCase().endsWith(".sd")
                || m_file.getName().toLowerCase().endsWith(".mol"))
                && (objectClass == ArrayList.class));
    }

    @Override
    public String getExtensions(Class objectClass) {
        return objectClass == Molecule.class ? "*.sdf, *.sd, *.mol, " : "";
    }

    @Override
    public ArrayList<String> get(String strProperty) {
        // Returns the lists built by read, which are null before read runs. Unknown keys give
        // null.
        if (strProperty.equals(COMPOUND_NAMES)) {
            return compoundNames;
        } else if (strProperty.equals(COMPOUND_NAMES_FROM_TAG)) {
            return compoundNamesFromNameTag;
        } else {
            return null;
        }
    }

    @Override
    public MultipleSDFReader set(String strProperty, Object value) {
        // Unknown keys and non-Boolean values are ignored.
        if (strProperty.equals(TAKE_ALL) && value instanceof Boolean) {
            takeAll = ((Boolean) value).booleanValue();
        }

        return this;
    }

    /**
     * @return the molecules
     */
    public ArrayList<Molecule> getMolecules() {
        return molecules;
    }

    /**
     * @param molecules the molecules to set
     */
    public void setMolecules(ArrayList<Molecule> molecules) {
        // molecules must not be null. The names are appended, so repeated calls accumulate them.
        this.molecules = molecules;
        for (Molecule m : molecules) {
            moleculeNameList.add(m.getName());
        }
    }

    /**
     * The tag name is used if it is nonempty and unused. Otherwise the first-line name is used if
     * nonempty and unused, otherwise fileName if unused. If all are taken, the tag name is kept
     * even though it repeats. The chosen name is recorded so later calls avoid it.
     */
    private void checkMoleculeName(Molecule m, String nameTag, String nameFirstLine) {
        String newName = nameTag;
        Set<String> set = new HashSet<String>(moleculeNameList);
        if (set.contains(nameTag) || nameTag.equals("")) {
            if (!set.contains(nameFirstLine) && !nameFirstLine.equals("")) {
                newName = nameFirstLine;
            } else if (!set.contains(fileName)) {
                newName = fileName;
            }
        }
        m.setName(newName);
        moleculeNameList.add(newName);
    }
}
