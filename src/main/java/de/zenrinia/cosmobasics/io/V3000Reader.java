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
import de.zenrinia.cosmobasics.util.V3000Parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * The reader for the V3000-Format.
 *
 */
public class V3000Reader extends Reader {

    /** Charge of the molecule */
    private float charge;
    /** File to read from */
    File m_file;
    /**
     * Set by canReadTo, which must run before read. With ArrayList, m_contents collects every
     * selected molecule; with any other class it keeps only the last one.
     */
    private Object objClass;

    public V3000Reader(File file) {
        super(file);
        m_file = file;
    }

    /**  Read a V3000-file. */
    public Reader read(ProgressListener listener) throws IOException {
        int iLine = 0, iLineNext = 0;
        int iCurrentLine = 0;
        // number of atoms of a distinct molecule
        int iAtoms = 0;
        // number of bonds in a distinct molecule
        int iBonds = 0;
        /*Atom as arrayList for more than one compound*/
        ArrayList<BasicAtom> atoms = null;
        /*Bond as arrayList for more than one compound*/
        ArrayList<BasicBond> bonds = null;
        /*Molecule name as arrayList for more than one compound*/
        ArrayList<String> compoundNames = new ArrayList<String>();
        /*Line number of molecule name as arrayList for more than one compound*/
        ArrayList<Integer> compoundLines = new ArrayList<Integer>();
        // name of the molecule (arraylist)
        String strName = "";
        // Selected compound-Numbers by the user
        int iLines[];
        /* Molecule parser */
        V3000Parser v3000Parser = new V3000Parser(m_file);
        final int moleculeNumber = v3000Parser.getMoleculeList().size();
        /*Inside the atom block*/
        boolean bBeginAtomArea = false;
        /*Inside the bond block*/
        boolean bBeginBondArea = false;
        boolean breakParser = false;
        
        for (int p = 0; p < moleculeNumber; p++) {
            /*get molecule names and line numbers from molecule-file*/
            compoundNames.add(v3000Parser.getMoleculeNames(p));
            compoundLines.add(iLine);
        }

        StringChooser strChooser = new StringChooser(ErrorInformationFrame.getInstance());
        // A file without compounds fails before the chooser is shown.
        if (compoundNames.size() == 0) {
            CbLog.getErrorLogger().log(Level.WARNING, V3000Reader.class.getName() + ": No compounds contained.");
            throw new IOException("No compounds contained.");
        }
        // The chooser appears only for two or more compounds; a single compound is taken as index
        // 0 without asking.
        if (compoundNames.size() > 1) {
            iLines = strChooser.show(ErrorInformationFrame.getInstance(), compoundNames.toArray(new String[compoundNames.size()]), true);
            // null means the user cancelled; the Cancel button text becomes the exception message.
            if (iLines == null) {
                CbLog.getErrorLogger().log(Level.WARNING, V3000Reader.class.getName() + ": " + CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
                throw new IOException(CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
            }
            // An empty selection, or a single negative index, counts as none chosen.
            if (iLines.length < 1 || (iLines.length == 1 && iLines[0] < 0)) {
                CbLog.getErrorLogger().log(Level.WARNING, V3000Reader.class.getName() + ": No compound selected.");
                throw new IOException("No compound selected.");
            }
        } else {
            iLines = new int[]{0};
        }
        if (objClass == ArrayList.class) {
            m_contents = new ArrayList();
        }
        // Sorting makes molecules come out in file order, whatever order they were picked in.
        // compoundLines, compoundNames and the parser's lists share this index.
        Arrays.sort(iLines);

        iCurrentLine = 0;
        atoms = null;
        bonds = null;
        iCurrentLine = 0;
        iAtoms = 0;
        iBonds = 0;
        strName = "";
        // read molecules
        for (int iMolecule = 0; iMolecule < iLines.length; iMolecule++) {
            iAtoms = 0;
            iBonds = 0;
            atoms = new ArrayList<BasicAtom>();
            bonds = new ArrayList<BasicBond>();
            strName = "";
            charge=0.0f;
            iLine = compoundLines.get(iLines[iMolecule]);
            if (iMolecule < iLines.length - 1) {
                iLineNext = compoundLines.get(iLines[iMolecule + 1]);
            } else {
                // Integer.MAX_VALUE marks that no later selected compound follows.
                iLineNext = Integer.MAX_VALUE;
            }
            // Line numbering runs on across selected molecules: the next molecule's first line
            // gets the number after the previous molecule's last line.
            if (iCurrentLine != 0) {
                iCurrentLine++;
            }
            iLine += iCurrentLine;
            int z = 0;
            final int chooseMolArr = iLines[iMolecule];
            final List<String> sArr = v3000Parser.getMoleculeList(chooseMolArr);

            while (z < sArr.size()) {
                String strLine = sArr.get(z);
                // Checked before the line is counted or skipped. The flag carries over between
                // lines and between molecules, because it is declared outside both loops; while it
                // is true, lines are counted but not parsed.
                breakParser = v3000Parser.checkBreakParser(strLine, breakParser);
                if (z > 0) {
                    iCurrentLine++;
                }
                z++;
                if (breakParser) {
                    continue;
                }
                if (iCurrentLine < iLine) {
                    continue;
                }
                // The line at iLine holds the name; the four after it, up to iLine + 4, are
                // neither name nor body and are skipped.
                if (iCurrentLine == iLine) {
                    strName = strLine.trim();
                } else if (iCurrentLine >= iLine + 5) {
                    
                    // Counts and BEGIN/END markers are matched before the block flags are tested,
                    // so marker lines are never parsed as atoms or bonds.
                    if (strLine.indexOf("COUNTS") != -1) {
                        // Counts line
                        v3000Parser.parseCounterLine(strLine);
                        /*get number of atoms*/
                        iAtoms = v3000Parser.getNumberOfAtoms();
                        /*get number of bonds*/
                        iBonds = v3000Parser.getNumberOfBonds();
                    } else if (strLine.indexOf("BEGIN ATOM") != -1) {
                        bBeginAtomArea = true;
                    } else if (strLine.indexOf("END ATOM") != -1) {
                        bBeginAtomArea = false;
                    } else if (strLine.indexOf("BEGIN BOND") != -1) {
                        bBeginBondArea = true;
                    } else if (strLine.indexOf("END BOND") != -1) {
                        bBeginBondArea = false;
                    } else if (bBeginAtomArea) {
                        // Atomzeilen
                        v3000Parser.parseAtomLine(strLine);
                        // The charge is cut to an integer before use: 1.0 stays 1, 0.5 becomes 0.
                        final float flCharge = v3000Parser.getAtomCharge().intValue();
                        if (flCharge != 0) {
                            charge += flCharge;
                        }// end if
                        // Atom numbers are 1-based (list size plus one), matching the atom
                        // references in bond lines.
                        atoms.add(new Atom(v3000Parser.getAtomType(), v3000Parser.getAtomCoord_X(), v3000Parser.getAtomCoord_Y(), v3000Parser.getAtomCoord_Z(), atoms.size() + 1, flCharge));
                    } else if (bBeginBondArea) {
                        // Bondzeilen
                        v3000Parser.parseBondLine(strLine);
                        final int a_1 = v3000Parser.getBondAtom_1();
                        final int a_2 = v3000Parser.getBondAtom_2();
                        final int bond_type = v3000Parser.getBondType();
                        // Bond ends are 1-based atom numbers, hence minus one. A reference to an
                        // atom not yet read throws IndexOutOfBoundsException, not IOException.
                        bonds.add(new Bond(atoms.get(a_1 - 1), atoms.get(a_2 - 1), bondTypeSDF2COSMO(bond_type)));
                    } // end if
                } // end if
            } // end while
            
            // --- Check validity ---------------------------------------------------
            // only molecules with atoms are stored
            if (atoms.size() > 0) {
                // Reached only with at least one atom, so a lone atom without bonds is kept; a
                // compound without atoms is skipped without error. A mismatch with the COUNTS line
                // aborts the whole read, including molecules already collected.
                if (iAtoms != atoms.size() || iBonds != (bonds.size())) {
                    CbLog.getErrorLogger().log(Level.WARNING, V3000Reader.class.getName() + ":" + " Wrong number of atoms or bonds.");
                    throw new IOException("Wrong number of atoms or bonds.");
                } // end if
                // atom list is empty
                if (atoms.size() == 0) {
                    CbLog.getErrorLogger().log(Level.WARNING, V3000Reader.class.getName() + ":" + " The compound is empty.");
                    throw new IOException("The compound is empty.");
                } // end if
                // check name
                if (strName.length() < 1) {
                    // Assumes the file name contains a dot, as the extension check in canReadTo
                    // ensures; for example, benzene.sdf gives benzene.
                    strName = m_file.getName().substring(0, m_file.getName().lastIndexOf("."));
                } else if (strName.endsWith(".sdf")) {
                    strName = m_file.getName().substring(0, m_file.getName().lastIndexOf("."));
                } else if (strName.endsWith(".mol")) {
                    strName = m_file.getName().substring(0, m_file.getName().lastIndexOf("."));
                } // end if

                if (objClass == ArrayList.class) {
                    Molecule actMolecule;
                    // For list output, a non-empty name from the parser takes precedence over the
                    // name read from the first line.
                    if (!v3000Parser.getMoleculeNames().get(chooseMolArr).equals("")) {
                        actMolecule = new Molecule(v3000Parser.getMoleculeNames().get(chooseMolArr), atoms, bonds);
                    } else {
                        actMolecule = new Molecule(strName, atoms, bonds);
                    }
                    // The charge is set only when the summed atom charges are non-zero.
                    if (charge != 0) {
                        actMolecule.setCharge(charge);
                    }
                    ((ArrayList) m_contents).add(actMolecule);
                } else {
                    // Each selected molecule overwrites m_contents, so with several selected only
                    // the last one is returned.
                    m_contents = new Molecule(strName, atoms, bonds);
                    if (charge != 0) {
                        ((Molecule) m_contents).setCharge(charge);
                    }
                }

            } // end if
        } // end for iMolecule
        if (listener != null) {
            listener.progress("Done", 0);
        }

        return this;
    }// end read

    /** Returns the COSMOlog bond type corresponding to the given SDF bond type.
     * @param iSDFType the type of the bond in SDF terms
     * @return the bond type in COSMOlog */
    public static int bondTypeSDF2COSMO(int iSDFType) {
        // Types 1 to 4 map to themselves; any other value, such as 0 or 8, becomes 1.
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

    /** Returns true if this reader can read the supplied type of object. */
    public boolean canReadTo(Class objectClass) {
        boolean isV3000Format = false;//check if molecule is V2000 or V3000

        // Stored even when false is returned, and read relies on it.
        objClass = objectClass;
        // The extension test runs first, so files with other names are never opened.
        if (!m_file.getName().endsWith(".mol") && !m_file.getName().endsWith(".sdf") && !m_file.getName().endsWith(".sd")) {
            return false;
        }
        try {
            /*Check molecule format*/
            isV3000Format = isV3000();
        } catch (IOException ex) {
            CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
            return false;
        }
        return isV3000Format && (objectClass == Molecule.class || objectClass == ArrayList.class);
    }

    /**
     * check if molecules are V3000 format
     * @return boolean : if it is true = v3000 format else = V2000 format
     */
    private boolean isV3000() throws FileNotFoundException, IOException {
        /*temp line*/
        String strLine;
        /*Set molecule format V2000*/
        boolean isFileV3000 = false;
        /*Line counter*/
        int iLine = 0;
        /*Buffer for V3000 molecule file*/
        BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        try {
            /* Look for the version string */
            strLine = buf.readLine();
            while (strLine != null) {
                // Only the fourth line (index 3) is tested for V3000. When it lacks the string,
                // the rest of the file is still read to the end before false is returned.
                if (iLine == 3) {
                    /*4th line of V3000 molecule file contains Version-String*/
                    if (strLine.trim().indexOf("V3000") != -1) {
                        isFileV3000 = true;
                        break;
                    } // end if
                } 
                strLine = buf.readLine();
                iLine++;
            } // end
        } catch (final IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            // Rethrown with the message only; the original exception is logged but not attached as
            // cause.
            throw new IOException(e.getMessage());
        } finally {
            buf.close();
        }
        return isFileV3000;
    }

    public String getExtensions(Class objectClass) {
        // Non-empty only for Molecule, although canReadTo also accepts ArrayList.
        return objectClass == Molecule.class ? "*.sdf, *.sd, *.mol, " : "";
    }
}
