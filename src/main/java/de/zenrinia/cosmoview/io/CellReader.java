/*
 * Reads a text cell file into a Cell built from 24 floats, which make up eight three-component
 * vectors. In rotate mode the first eight lines are skipped and all eight vectors come from the
 * file. Otherwise six vectors are read and the fourth and eighth are set to zero. Any read or
 * parse failure is logged and reported as a malformed cell file.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmoview.concrete.Cell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class CellReader extends Reader {

    /**
     * Set through the rotate property before read, and it selects which block of the file is read.
     */
    boolean m_fRotate;
    
    public CellReader(File file) {
        super(file);
    }

    public Reader read(ProgressListener listener) throws IOException {
        FileInputStream stream = new FileInputStream(m_file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        // Vector i fills indices 3i to 3i+2, so the fifth vector fills 12 to 14.
        float[] aflVectors = new float[24];

        try {
            if (m_fRotate) {
                
                // Ignore first 8 lines
                for (int i = 0; i < 8; i++) reader.readLine();
                
                // reconstruct vectors
                for (int i = 0; i < 8; i++) {
                  
                    // One line is skipped before the first vector and one before the fifth, which
                    // splits the vectors into two groups of four.
                    if (i == 0 || i == 4) reader.readLine();

                    String strLine = reader.readLine().trim();
                                        
                    // Only the first three whitespace-separated tokens are used; a line with fewer
                    // tokens throws and ends in the malformed-file error.
                    for (int j = 0; j < 3; j++)
                        aflVectors[i*3+j] = Float.parseFloat(strLine.split("\\s+")[j]);
                }
            } else {
            
                for (int i = 0; i < 8; i++) {
                  
                    if (i == 0 || i == 4) reader.readLine();

                    String strLine;
                    // Without rotation, the last vector of each group is not read from the file
                    // but set to the origin, so each group uses only three data lines.
                    if (i == 3 || i == 7) {
                        strLine = "0.000     0.000     0.000";
                    } else {
                        strLine = reader.readLine().trim();
                    }
                    for (int j = 0; j < 3; j++)
                        aflVectors[i*3+j] = Float.parseFloat(strLine.split("\\s+")[j]);
                }
            }
        } catch (Exception e) {
            
            // The stream is closed before a generic IOException replaces the original error, which
            // is only logged.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            stream.close();
            throw new IOException("Malformed cell file.");
        }

        stream.close();
        
        m_contents = new Cell(aflVectors);

        return this;
    }

    /**
     * Contents:
     * Boolean - rotate cell
     */
    public Reader set(String strProperty, Object value) {
        // Only a Boolean under the name rotate, in any case, is accepted; anything else is
        // ignored.
        if (strProperty.toLowerCase().equals("rotate") && (value instanceof Boolean))
            m_fRotate = (Boolean)value;
        
        return this;
    }
    
    public boolean canReadTo(Class objectClass) {
        // Matches .cell in any case, and only for the exact Cell class.
        return m_file.getName().toLowerCase().endsWith(".cell") && objectClass == Cell.class;
    }

    public String getExtensions(Class objectClass) {
        return objectClass == Cell.class ? "*.cell, " : "";
    }
}
