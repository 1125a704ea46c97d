/*
 * Extracts a short text summary of polarizability results from an output file, reading it line by
 * line. Frequency headers and specific-rotation lines are copied as they are. After each header,
 * the first '1/3*trace' line is labelled dipole polarizability and the next one rotatory
 * dispersion; two flags carry this order from one line to the next.
 */
package de.zenrinia.tmolex.ORio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolarizabilityReader {

    /*---------------------------------------------------------
    |  variables
    ---------------------------------------------------------*/
    // patterns and matcher
    private static final Pattern pFrequency = Pattern.compile ("Frequency:|Frequency \\/ eV:|Frequency \\/ nm:|Frequency \\/ cm\\^\\(-1\\):");
    private Matcher m;

    /*---------------------------------------------------------
    |  Methoden
    ---------------------------------------------------------*/
    // read polarizabilities
    public String readPolarizability (File file) throws IOException {
        String line;
        BufferedReader br = new BufferedReader (new FileReader (file));
        StringBuffer sbPolarizability = new StringBuffer();
        String lb = System.getProperty ("line.separator");
        boolean bDipole = false;
        boolean bRotation = false;
        try {
            while ((line = br.readLine()) != null) {
                m = pFrequency.matcher (line);
                // A frequency header re-arms the flags, so the next trace line counts as the
                // dipole value.
                if (m.find()) {
                    sbPolarizability.append (line + lb);
                    bDipole = true;
                } else if (line.indexOf ("specific rotation") != -1) {
                    sbPolarizability.append (" " + line.trim() + lb + lb);
                } else if (line.indexOf ("1/3*trace") != -1) {
                    if (bDipole) {
                        bDipole=false;
                        sbPolarizability.append (" " + line.substring (line.indexOf ("1/3*trace:")) + " (dipole polarizability)" + lb);
                        bRotation=true;
                    } else if (bRotation) {
                        sbPolarizability.append (" " + line.substring (line.indexOf ("1/3*trace:")) + " (rotatory dispersion)" + lb);
                        bRotation=false;
                    }
                }
            }
        } catch (IOException ioe) {throw ioe;}
        finally {br.close();}
        return sbPolarizability.toString();
    }

}
