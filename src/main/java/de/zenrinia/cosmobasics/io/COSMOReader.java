/*
 * Parses a COSMO file in one pass, using a section state. Header lines switch it from SEC_UNKNOWN
 * into one of three coordinate formats (BIOSYM archive, xyz in atomic units, MOPAC atomic data) or
 * into the segment block. Atom sections add atoms, and the segment block sums screening charges
 * per atom. Outside the sections, the total charge and an energy line are picked up. Afterwards,
 * per-atom charges are applied only when their count matches the atom count. The info line is
 * available through get with INFO_STRING.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * The COSMOReader reads a cosmo file and creates a Molecule.
 *
 *
 */
public class COSMOReader extends Reader {

    /**
     * Section codes; headers are only recognised while the state is SEC_UNKNOWN.
     */
    private final int SEC_UNKNOWN = -1;
    private final int SEC_ATOMS = 1;
    private final int SEC_DMOL_ATOMS = 2;
    private final int SEC_MOPAC_ATOMS = 3;
    private final int SEC_SEGMENTS = 4;
    /**
     * First energy line found, later extended with the charge; stays null if no such line appears.
     */
    protected String m_strInfo;
    /**
     * Property key for the info string
     *
     */
    public static String INFO_STRING = "infostring";
    /**
     * Charge
     */
    private float charge = 0.0f;

    /**
     * The constructor takes the name of the COSMO-file to be read.
     * @param file The COSMO-file to be opened
     */
    public COSMOReader(File file) {
        super(file);
    }

    /**
     * @see de.zenrinia.cosmobasics.io.Reader#read(ProgressListener)
     */
    @Override
    public Reader read(ProgressListener listener) throws IOException {
        BufferedReader wholedata = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();

        String strLine = wholedata.readLine();
        int iSection = SEC_UNKNOWN;
        String[] strTokens;

        // Starts with length 1 and is resized to the atom count when an atom block closes; with no
        // closed block, it fails the size check below unless exactly one atom was read.
        float[] charges = new float[1];

        try {
            while (strLine != null) {
                // Lines are trimmed, and empty lines (except inside a MOPAC atom block, which they
                // close) or lines starting with '#' are skipped before any section test.
                strLine = strLine.trim();
                if ((strLine.length() != 0 || iSection == SEC_MOPAC_ATOMS) && (strLine.length() == 0 || strLine.charAt(0) != '#')) {
                    // Because of the SEC_UNKNOWN test, header text inside a block is treated as
                    // data.
                    if ((strLine.indexOf("!BIOSYM archive 3") != -1) && (iSection == SEC_UNKNOWN)) {
                        // biosym header
                        iSection = SEC_ATOMS;
                    } else if ((strLine.indexOf("$coordinates xyz [au]") != -1) && (iSection == SEC_UNKNOWN)) {
                        iSection = SEC_DMOL_ATOMS;
                    } else if ((strLine.indexOf("ATOMIC DATA") != -1) && (iSection == SEC_UNKNOWN)) {
                        iSection = SEC_MOPAC_ATOMS;
                    } else if (iSection == SEC_ATOMS) {
                        strTokens = strLine.split("\\s+");
                        // indexOf is a substring test, so any line containing "end" closes the
                        // block.
                        if (strLine.indexOf("end") != -1) {
                            iSection = SEC_UNKNOWN;
                            charges = new float[atoms.size()];
                        } else {
                            // Only nine-token lines are atoms: coordinates are tokens 1 to 3 and
                            // the element is token 6.
                            if (strTokens.length == 9) {
                                atoms.add(new Atom(strTokens[6], Double.parseDouble(strTokens[1]), Double.parseDouble(strTokens[2]), Double.parseDouble(strTokens[3]), atoms.size() + 1, 0.0f));
                            }
                        }
                    } else if (iSection == SEC_DMOL_ATOMS) {
                        strTokens = strLine.split("\\s+");
                        if (strLine.indexOf("$end") != -1) {
                            charges = new float[atoms.size()];
                            iSection = SEC_UNKNOWN;
                        } else {
                            // Element is token 0 and the coordinates are in bohr; e.g. 2.0 times
                            // 0.5291772083 gives 1.0583544166.
                            if (strTokens.length == 9) {
                                // atomic units to Angstroem
                                atoms.add(new Atom(strTokens[0], Double.parseDouble(strTokens[1]) * 0.5291772083, Double.parseDouble(strTokens[2]) * 0.5291772083, Double.parseDouble(strTokens[3]) * 0.5291772083, atoms.size() + 1, 0.0f));
                            }
                        }
                    } else if (iSection == SEC_MOPAC_ATOMS) {
                        strTokens = strLine.split("\\s+");
                        // Empty lines reach this branch only in this section, so a blank line
                        // closes the MOPAC table.
                        if (strLine.trim().length() == 0) {
                            iSection = SEC_UNKNOWN;
                            charges = new float[atoms.size()];
                        } else {
                            if (strTokens.length == 9) {
                                // Token 1 is the atomic number, turned into a symbol through PSE;
                                // the coordinates are tokens 2 to 4.
                                atoms.add(new Atom(PSE.getElement(Integer.parseInt(strTokens[1])).getSymbol(), Double.parseDouble(strTokens[2]), Double.parseDouble(strTokens[3]), Double.parseDouble(strTokens[4]), atoms.size() + 1, 0.0f));
                            }
                        }
                    } else if (iSection == SEC_SEGMENTS) {
                        strTokens = strLine.split("\\s+");
                        // Token 1 is the 1-based atom index and token 5 the segment charge, summed
                        // per atom. No branch leaves this section, so every later line is read as
                        // a segment.
                        charges[Integer.parseInt(strTokens[1]) - 1] = charges[Integer.parseInt(strTokens[1]) - 1] + Float.parseFloat(strTokens[5]);
                    } else if ((strLine.indexOf("total      =") != -1) && (iSection == SEC_UNKNOWN)) {
                        // The value after "=" is negated and rounded; e.g. -0.99 becomes 0.99,
                        // then 1.
                        charge = Float.parseFloat(strLine.substring(strLine.indexOf("=") + 1)) * -1.0f;
                        charge = Math.round(charge);
                    } else if ((strLine.indexOf("Total energy + OC corr.") != -1) && (iSection == SEC_UNKNOWN)) {
                        // This line always overwrites the info, while "Total energy corrected" is
                        // used only if nothing was stored yet.
                        m_strInfo = strLine;
                        iSection = SEC_UNKNOWN;
                    } else if ((strLine.indexOf("Total energy corrected") != -1) && (iSection == SEC_UNKNOWN)) {
                        if (m_strInfo == null || m_strInfo.length() == 0) {
                            m_strInfo = strLine;
                        }
                        iSection = SEC_UNKNOWN;
                    } else if ((strLine.indexOf("$segment_information") != -1) && (iSection == SEC_UNKNOWN)) {
                        iSection = SEC_SEGMENTS;
                    } else if (strLine.indexOf("$screening_charge") != -1) {
                        // Not limited to SEC_UNKNOWN: the header's next line is skipped, and the
                        // second line after it may carry the corrected total.
                        strLine = wholedata.readLine();
                        strLine = wholedata.readLine();
                        if (strLine.indexOf("corrected total =") != -1) {
                            charge = Float.parseFloat(strLine.substring(strLine.indexOf("=") + 1)) * -1.0f;
                            charge = Math.round(charge);
                        }
                    }
                }
                strLine = wholedata.readLine();
            }
        } catch (Exception e) {
            // Every parse failure, including a null line read at the screening-charge header, is
            // turned into one IOException, and the finally block closes the stream.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw new IOException("Malformed cosmo file.");
        } finally {
            wholedata.close();
        }
        float chargeFromAtoms = 0.0f;
        if (atoms.size() == charges.length) {
            for (int i = 0; i < atoms.size(); i++) {
                // Summed segment charges are negated like the total; e.g. a sum of 0.05 becomes an
                // atom charge of -0.05.
                atoms.get(i).setCharge(charges[i] * -1.0f);
                chargeFromAtoms += atoms.get(i).getCharge();
            }
        }

        // The name is the file name up to its last dot, so the file name needs a dot.
        m_contents = new Molecule(m_file.getName().substring(0, m_file.getName().lastIndexOf(".")), atoms, null);

        if (charge != 0.0f) {
            ((Molecule) m_contents).setCharge(charge);
            // If no energy line was found, m_strInfo is null and the text starts with "null"; the
            // float prints as in "Charge=1.0".
            m_strInfo += "\nCharge=" + String.valueOf(charge);
        }

        if (listener != null) {
            listener.progress("Done", 0);
        }
        return this;
    }

    /**
     * @see de.zenrinia.cosmobasics.io.Reader#get(String)
     */
    @Override
    public Object get(String strProperty) {
        // The key is lowercased first, so "InfoString" also matches.
        if (strProperty.toLowerCase().equals(INFO_STRING)) {
            return m_strInfo;
        }
        return null;
    }

    /** @see de.zenrinia.cosmobasics.io.Reader#canReadTo(Class) */
    @Override
    public boolean canReadTo(Class objectClass) {
        // Any of three extensions, ignoring case, and only for the Molecule class.
        return (m_file.getName().toLowerCase().endsWith(".cosmo") || m_file.getName().toLowerCase().endsWith(".fcos")
                || m_file.getName().toLowerCase().endsWith(".cos")) && objectClass == Molecule.class;
    }

    /* @see de.zenrinia.cosmobasics.io.Reader#getExtensions(Class) */
    @Override
    public String getExtensions(Class objectClass) {
        return (objectClass == Molecule.class ? "*.cosmo, *.fcos, *.cos, "
                : "");
    }
}
