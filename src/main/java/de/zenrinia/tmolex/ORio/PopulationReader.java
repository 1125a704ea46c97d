/*
 * Parses per-atom and per-bond population results from a calculation output file into maps keyed
 * by atom or bond index, and reads NMR shielding tables. Both readers scan forward until the
 * caller's search string appears. A header line chosen by that string then switches a small state
 * machine into one section mode, and following data lines are read in that mode until a line
 * without a decimal number ends it. The search string also picks the result key, which is looked
 * up in the resource bundle. Bond sections need the molecule set by setMolecule first.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.menus.TmolexPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PopulationReader {

    /*---------------------------------------------------------
    |  variables
    ---------------------------------------------------------*/
    // files
    private File file;
    // molecule
    private TmoleXMolecule molecule;
    // patterns and matcher
    private static final Pattern pCharge = Pattern.compile ("atom +charge +n\\(s\\)");
    private static final Pattern pChargePaboon = Pattern.compile ("atom +\\| +charge");
    private static final Pattern pChargeESP = Pattern.compile ("atom +radius\\/au +charge");
    /**
     * Either 'atom total' or 'sum n(s)' starts the per-atom property section.
     */
    private static final Pattern pProperty = Pattern.compile ("atom +total|sum +n\\(s\\)");
    private static final Pattern pPropertyPaboon = Pattern.compile ("TWO center shared electron numbers ge 0.1000E-01 :");
    private static final Pattern pPropertyWiberg = Pattern.compile ("Number of electrons:");
    private static final Pattern pPropertyESP = Pattern.compile ("charges resulting from fit:");
    private static final Pattern pShielding = Pattern.compile (" +NO\\. TYPE +MULT\\. +ISOTROPIC +ANISOTROPIC +");
    /**
     * A decimal number with an optional exponent. The required dot keeps plain integers such as
     * atom numbers from matching.
     */
    private static final Pattern pNumber = Pattern.compile ("-?\\d+\\.\\d*E?\\+?-?\\d*");
    private static final Pattern pNumberWiberg = Pattern.compile ("-?\\d+\\.\\d*E?\\+?-?\\d*");
    /**
     * Four such numbers in a row mark an atom line of the coordinate table.
     */
    private static final Pattern pNumberEPN = Pattern.compile ("(-?\\d+\\.\\d*E?\\+?-?\\d* *){4}");
    /**
     * First run of digits on a line, taken as a 1-based atom number.
     */
    private static final Pattern pAtomNumber = Pattern.compile ("\\d+");
    private static final Pattern pAtomNumberWiberg = Pattern.compile ("\\d+");
    /**
     * Section modes of the line state machine; only one is active at a time.
     */
    private static final int READ_UNKNOWN = 0;
    private static final int READ_CHARGE = 1;
    private static final int READ_PROPERTY = 2;
    private static final int READ_SHIELDING = 3;
    private static final int READ_BONDS = 4;
    private static final int READ_PROPERTRY_EPN = 5;
    private static final int READ_BONDS_WIBERG = 6;
    /**
     * Set once an ESP search string is seen; the charge is then the second number on a line, after
     * the radius.
     */
    private boolean esp = false;
    /**
     * When true, read also returns a copy of the charges adjusted so that their sum is an integer.
     */
    private boolean correctedCharges;
    // formats
    private static final DecimalFormat decformat = new DecimalFormat ("  ###.##  ;-###.##  ");
    /**
     * Keeps up to six decimals; used to test whether a charge sum is already an integer.
     */
    static final DecimalFormat stdDecformat = new DecimalFormat (" ##0.0##### ;-##0.0##### ", DecimalFormatSymbols.getInstance (Locale.ROOT));
    /**
     * Keeps up to three decimals; used to round individual charges.
     */
    static final DecimalFormat smallDecformat = new DecimalFormat (" ##0.0## ;-##0.0## ", DecimalFormatSymbols.getInstance (Locale.ROOT));

    /*---------------------------------------------------------
    |  Konstruktoren
    ---------------------------------------------------------*/
    public PopulationReader (File file) {
        this.file = file;
        correctedCharges = false;
    }
    public PopulationReader (File file, boolean correctedCharges) {
        this.file = file;
        this.correctedCharges=correctedCharges;
    }

    /*---------------------------------------------------------
    |  Methoden
    ---------------------------------------------------------*/
    // read populations
    public Map<String,Map> read (String searchString) throws IOException {
        // Maps a result key to its data map; it stays empty if no section was found.
        Map resultList = new HashMap();
        String line;
        Map charges = null;
        Map properties = null;
        Map propertiesPaboonAtoms = null;
        BufferedReader br = new BufferedReader (new FileReader (file));
        boolean hasSearchString = false;
        int iReadSection = READ_UNKNOWN;
        int atomNumber = 0;
        int atomNumber2 = 0;
        int counter = 0;
        boolean read = true;
        // Format
        decformat.setDecimalFormatSymbols (DecimalFormatSymbols.getInstance (Locale.ROOT));
        decformat.setRoundingMode (RoundingMode.HALF_UP);
        try {
            while ((line = br.readLine()) != null) {
                counter++; read = true;
                // Once found, the search string stays active for the rest of the file, so a later
                // matching header starts a new section and replaces the earlier map.
                if (line.indexOf (searchString) != -1) {   // search string found
                    hasSearchString = true;
                }
                if (hasSearchString) {
                    Matcher m;
                    // The header to look for depends on the analysis named in the search string.
                    // ESP variants also switch charge reading to the second number on a line.
                    if (searchString.indexOf ("PABOON") != -1) {m = pChargePaboon.matcher (line);}
                    else if (searchString.indexOf ("resulting from fit") != -1) {m = pChargeESP.matcher (line); esp=true;}
                    else if (searchString.indexOf ("esp_fit") != -1) {m = pChargeESP.matcher (line); esp=true;}
                    else {m = pCharge.matcher (line);}
                    // Coordinate tables have no separate header: the line holding the search
                    // string starts the section itself. The flag is cleared so this happens only
                    // once.
                    if (searchString.indexOf ("coordinates x,y,z") != -1) {
                        atomNumber = 0;
                        iReadSection = READ_PROPERTRY_EPN;
                        properties = new TreeMap();
                        hasSearchString = false;
                        continue;
                    } else if (m.find()) {                           // charge found
                        iReadSection = READ_CHARGE;
                        atomNumber = 0;
                        charges = new TreeMap();
                        // The PABOON charge table has one extra line under its header, which is
                        // consumed here without being parsed.
                        if (searchString.indexOf ("PABOON") != -1) {
                            br.readLine();
                        }
                        continue;
                    } else if (searchString.indexOf ("PABOON") != -1) {
                        m = pPropertyPaboon.matcher (line);
                        if (m.find()) {                          // property found
                            atomNumber = 0;
                            atomNumber2 = 0;
                            iReadSection = READ_BONDS;
                            properties = new TreeMap();
                            // Likewise, one line under the shared-electron header is consumed
                            // without being parsed.
                            br.readLine();
                            continue;
                        }
                    } else if (searchString.indexOf ("WIBERG") != -1) {
                        m = pPropertyWiberg.matcher (line);
                        if (m.find()) {                          // property found
                            atomNumber = 0;
                            atomNumber2 = 0;
                            iReadSection = READ_BONDS_WIBERG;
                            properties = new TreeMap();
                            continue;
                        }
                    } else {
                        m = pProperty.matcher (line);
                        if (m.find()) {                          // property found
                            atomNumber = 0;
                            iReadSection = READ_PROPERTY;
                            properties = new TreeMap();
                            continue;
                        }
                    }
                }
                // Charges are keyed by their order in the table (0, 1, 2, ...), not by a printed
                // atom number. The first line with no decimal number ends the section.
                if (iReadSection == READ_CHARGE) {      // read charge
                    Matcher m = pNumber.matcher (line);
                    if (m.find()) {
                        try {
                            // An ESP line such as '1 2.10 -0.35' has the radius first, so the
                            // second match, -0.35, is the charge. A line with only one number is
                            // skipped without ending the section.
                            if (esp) {
                                if (!m.find()) read = false;
                            }
                            if (read) {
                                float charge = Float.parseFloat (line.substring (m.start(), m.end()));
                                charges.put (atomNumber, charge);
                                atomNumber++;
                            }
                        } catch (NumberFormatException nfe) {
                            CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage(), nfe);
                        }
                    } else {iReadSection = READ_UNKNOWN;}
                } else if (iReadSection == READ_PROPERTRY_EPN) {
                    try {
                        // Only lines with four numbers belong to the table. The fourth
                        // whitespace-separated field is stored under the running index, and any
                        // other line ends the section.
                        Matcher m = pNumberEPN.matcher (line);        // read coordinate line
                        if (m.find()) {
                            String[] parts = line.trim().split (" +");
                            try {
                                String property = decformat.format(Double.parseDouble (parts[3]));
                                properties.put (atomNumber, property);
                            } catch (NumberFormatException nfe) {
                                CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage());
                            }
                            atomNumber++;
                        } else {iReadSection = READ_UNKNOWN;}
                    } catch (Exception e) {}
                } else if (iReadSection == READ_PROPERTY) {   // read property
                    try {
                        Matcher m = pAtomNumber.matcher (line);        // read line with atom number an property
                        if (m.find()) {
                            // The printed atom number is 1-based and the key is 0-based, so atom 3
                            // goes to key 2. Lines without digits are skipped without ending the
                            // section.
                            atomNumber = Integer.parseInt (line.substring (m.start(), m.end()))-1;
                            m = pNumber.matcher (line);
                            if (m.find()) {
                                try {
                                    // The first decimal number on the line is the property value.
                                    String property = decformat.format(Double.parseDouble (line.substring (m.start(), m.end())));
                                    properties.put (atomNumber, property);
                                } catch (NumberFormatException nfe) {  // if geht die Property kaputt
                                    CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage());
                                }
                            } else {iReadSection = READ_UNKNOWN;}
                        }
                    } catch (Exception e) {}
                } else if (iReadSection == READ_BONDS) {      // read property
                    try {
                        Matcher m = pAtomNumber.matcher (line);        // read line with atom numbers
                        // The first two digit runs are the two atom numbers, so '1 2 0.95' gives
                        // atoms 0 and 1. The molecule then maps that pair to the bond's index,
                        // which becomes the key. If any step throws, the key keeps whatever
                        // atomNumber already held.
                        if (m.find()) {
                            atomNumber = Integer.parseInt (line.substring (m.start(), m.end()))-1;
                        }
                        if (m.find()) {
                            atomNumber2 = Integer.parseInt (line.substring (m.start(), m.end()))-1;
                        }
                        atomNumber = molecule.indexOf (molecule.getBond (atomNumber, atomNumber2));
                    } catch (Exception e) {}
                    Matcher m = pNumber.matcher (line);               // read paboon
                    if (m.find()) {
                        try {
                            String property = decformat.format(Double.parseDouble (line.substring (m.start(), m.end())));
                            properties.put (atomNumber, property);
                        } catch (NumberFormatException nfe) {
                            CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage());
                        }
                        // Each PABOON data line is followed by one more line, consumed here so
                        // that it is never parsed.
                        br.readLine();
                    } else {iReadSection = READ_UNKNOWN;}
                } else if (iReadSection == READ_BONDS_WIBERG) {      // read property
                    // Same pairing as for PABOON, but Wiberg data lines follow one another with no
                    // line in between.
                    try {
                        Matcher m = pAtomNumberWiberg.matcher (line);        // read line with atom numbers
                        if (m.find()) {
                            atomNumber = Integer.parseInt (line.substring (m.start(), m.end()))-1;
                        }
                        if (m.find()) {
                            atomNumber2 = Integer.parseInt (line.substring (m.start(), m.end()))-1;
                        }
                        atomNumber = molecule.indexOf (molecule.getBond (atomNumber, atomNumber2));
                    } catch (Exception e) {}
                    Matcher m = pNumberWiberg.matcher (line);               // read wiberg
                    if (m.find()) {
                        try {
                            String property = decformat.format(Double.parseDouble (line.substring (m.start(), m.end())));
                            properties.put (atomNumber, property);
                        } catch (NumberFormatException nfe) {
                            CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage());
                        }
                    } else {iReadSection = READ_UNKNOWN;}
                }
            }
            // Any exception ends the scan; the maps filled up to that point are still returned.
            br.close();
        } catch (Exception e) {br.close();}
        // The corrected copy starts with round false and no target atom, which is the entry point
        // of getCorrectedCharges.
        if (charges != null) {
            resultList.put (TmolexPanel.resBTmoleX.getString ("DEF_CHARGE"), charges);
            if (correctedCharges) {
                resultList.put (TmolexPanel.resBTmoleX.getString ("DEF_CORRECTED_CHARGES"), getCorrectedCharges ((TreeMap)charges, false, -1, 0));
            }
        }
        // Only one property map is stored, under the first key whose marker the search string
        // contains. The coordinate table is stored only when the string contains the longer
        // 'cartesian coordinates x,y,z'.
        if (searchString.indexOf ("MULLIKEN") != -1 && properties != null) {
            resultList.put (TmolexPanel.resBTmoleX.getString ("DT_MULLIKEN_UNRESTRICTED"), properties);
        } else if (searchString.indexOf ("NATURAL POPULATION") != -1 && properties != null) {
            resultList.put (TmolexPanel.resBTmoleX.getString ("DT_NBO_UNRESTRICTED"), properties);
        } else if (searchString.indexOf ("PABOON") != -1 && properties != null) {
            resultList.put (TmolexPanel.resBTmoleX.getString ("DT_PABOON_SHARED"), properties);
        } else if (searchString.indexOf ("WIBERG") != -1 && properties != null) {
            resultList.put (TmolexPanel.resBTmoleX.getString ("DT_WIBERG"), properties);
        } else if (searchString.indexOf ("cartesian coordinates x,y,z") != -1 && properties != null) {
            resultList.put (TmolexPanel.resBTmoleX.getString ("DT_EPN"), properties);
        }

        return resultList;
    }

    // set molecule
    public void setMolecule (TmoleXMolecule molecule) {
        this.molecule = molecule;
    }

    // returns corrected charges
    public TreeMap<Integer,Float> getCorrectedCharges (TreeMap<Integer,Float> chargesMap, boolean round, int iMax, float difChargeSum) {
        TreeMap<Integer,Float> correctedCharges = new TreeMap();
        float charge = 0;
        float chargeSum = 0;
        int iMaxAtom = -1;
        float maxAtomValue = 0;
        for (int i=0; i < chargesMap.size(); i++) {
            charge = chargesMap.get (i);
            // In the first pass the raw sum is built and the map holds the unrounded values.
            if (!round) {
                chargeSum += charge;
            }
            if (round && iMax != i) {
                charge = Float.valueOf (smallDecformat.format (charge));
                correctedCharges.put (i, charge);
                chargeSum += charge;
            } else if (round && iMax == i) {
                charge = Float.valueOf (smallDecformat.format (charge - difChargeSum));
                correctedCharges.put (i, charge);
                chargeSum += charge;
            } else {
                correctedCharges.put (i, charge);
            }
            // Tracks the largest absolute charge; on ties the lowest index wins, because the
            // comparison is strict.
            if (Math.abs (charge) > maxAtomValue) {iMaxAtom = i; maxAtomValue = Math.abs (charge);}
        }
        int roundedChargeSum = Math.round (chargeSum);
        // Comparing the six-decimal form with the nearest integer tolerates float noise; for
        // example, 0.9999999 formats as 1.0.
        if (!round && Float.parseFloat (stdDecformat.format (chargeSum)) != roundedChargeSum) {
            return getCorrectedCharges (chargesMap, true, -1, 0);
        } else if (round && iMaxAtom != -1 && Float.parseFloat (stdDecformat.format (chargeSum)) != roundedChargeSum) {
            return getCorrectedCharges (chargesMap, true, iMaxAtom, chargeSum - roundedChargeSum);
        } else {
            return correctedCharges;
        }
    }

    // read shielding
    public Map<String,Map> readShielding (String searchString) throws IOException {
        // Linked, so the isotropic entry comes before the anisotropy entry.
        Map resultList = new LinkedHashMap();
        String line;
        Map properties1 = null;
        Map properties2 = null;
        BufferedReader br = new BufferedReader (new FileReader (file));
        boolean hasSearchString = false;
        int iReadSection = READ_UNKNOWN;
        int atomNumber = 0;
        // Format
        decformat.setDecimalFormatSymbols (DecimalFormatSymbols.getInstance (Locale.ROOT));
        decformat.setRoundingMode (RoundingMode.HALF_UP);
        try {
            while ((line = br.readLine()) != null) {
                if (line.indexOf (searchString) != -1) {   // search string found
                    hasSearchString = true;
                }
                if (hasSearchString) {
                    Matcher m = pShielding.matcher (line);
                    if (m.find()) {                          // property found
                        iReadSection = READ_SHIELDING;
                        atomNumber = 0;
                        properties1 = new TreeMap();
                        properties2 = new TreeMap();
                        continue;
                    }
                }
                if (iReadSection == READ_SHIELDING) {   // read property
                    // '$end' closes the table and stops reading the file altogether.
                    if (line.indexOf ("$end") != -1) {break;}
                    Matcher m = pAtomNumber.matcher (line);
                    if (m.find()) {
                        atomNumber = Integer.parseInt (line.substring (m.start(), m.end()))-1;
                    }
                    // The first decimal number is the isotropic shielding and the next one is the
                    // anisotropy; a missing value ends the section.
                    m = pNumber.matcher (line);
                    if (m.find()) {
                        try {
                            String property = decformat.format(Double.parseDouble (line.substring (m.start(), m.end())));
                            properties1.put (atomNumber, property);
                        } catch (NumberFormatException nfe) {};
                    } else {iReadSection = READ_UNKNOWN;}
                    if (m.find()) {
                        try {
                            String property = decformat.format(Double.parseDouble (line.substring (m.start(), m.end())));
                            properties2.put (atomNumber, property);
                            // The running index advances only after both values are stored, though
                            // the next line's own atom number overrides it.
                            atomNumber++;
                        } catch (NumberFormatException nfe) {}
                    } else {iReadSection = READ_UNKNOWN;}
                }
            }
            br.close();
        } catch (Exception e) {br.close();}
        // Nothing is returned unless the search string contains 'nmr' and a table was found.
        if (searchString.indexOf ("nmr") != -1 && properties1 != null && properties2 != null) {
            resultList.put (TmolexPanel.resBTmoleX.getString ("DT_NMR_ISOTOPIC_SHIELDING"), properties1);
            resultList.put (TmolexPanel.resBTmoleX.getString ("DT_NMR_ANISOTROPY_SHIELDING"), properties2);
        }

        return resultList;
    }

}
