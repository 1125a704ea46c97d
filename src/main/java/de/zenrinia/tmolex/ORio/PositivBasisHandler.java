/*
 * Loads the list of accepted basis set names from a text file in the application's folder under
 * the program directory. Constructing a handler triggers the read, which replaces the shared
 * static list, so every user of the list sees the most recently loaded content. Read failures are
 * logged and reported through the inherited error message instead of being thrown.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbErrorMessage;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.TmoleX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.logging.Level;

public class PositivBasisHandler extends CbErrorMessage {
    /*---------------------------------------------------------
    |  Variablen
    ---------------------------------------------------------*/
    // PositivBasisListe
    public static ArrayList<String> positivBasisList = new ArrayList<String>(); // positive basis set names
    private final String positivBasisFileName = "basis_set_names.txt"; // positive basis set import file
    private File positivBasisFile = new File (CbConfiguration.getProgDirectory() + File.separator + CbConfiguration.APPLICATION + File.separator + positivBasisFileName); // Pfad zur Positiv Basisliste

    /*---------------------------------------------------------
    |  Konstruktor
    ---------------------------------------------------------*/
    public PositivBasisHandler() {
        read();
    }

    /*---------------------------------------------------------
    |  Methoden
    ---------------------------------------------------------*/
    // Positive Basen-Liste einlesen
    private void read() {
        positivBasisList = new ArrayList<String>();
        String line = null;
        try {
            BufferedReader br = new BufferedReader (new FileReader (positivBasisFile));
            while ((line = br.readLine()) != null) {
                // Blank lines and lines starting with '#' are treated as comments; names are
                // stored trimmed.
                if (line.trim().isEmpty() || line.trim().startsWith ("#")) {continue;}
                positivBasisList.add (line.trim());
            }
            br.close();
        } catch (Exception e) {
            CbLog.getErrorLogger().log (Level.WARNING, e.getMessage(), e);
            setErrorMessage (TmoleX.getResBString ("MESS_ERROR_IN_READING_FILE") + positivBasisFile.getPath());
        }
    }
}
