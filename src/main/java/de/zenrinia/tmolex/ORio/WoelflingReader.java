/*
 * Reads a multi-frame XYZ file into a ScanMovie. Each frame starts with a line holding the atom
 * count, may carry an energy line, and lists one coordinate line per atom. The atoms of the first
 * frame become the molecule, and every frame's coordinates and energy become one Step. Any parse
 * error is logged and rethrown as an IOException with a localized malformed-file message.
 */
package de.zenrinia.tmolex.ORio;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.cosmobuild.concrete.Step;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.tmolex.TxMainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WoelflingReader extends Reader
{

    public WoelflingReader(File file)
    {
        super(file);
    }

    /* (non-Javadoc)
    * @see de.zenrinia.cosmobasics.io.Reader#read(de.zenrinia.cosmobasics.io.ProgressListener)
    */
    @Override
    public Reader read(ProgressListener listener) throws IOException
    {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(
                        new FileInputStream(m_file)));

        // Variablen für das Auslesen und die Konstruktion von Elementen und Molekulen
        ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
        // pNumber detects atom-count lines, and pDouble takes the first number of an energy line.
        // A coordinate line contains letters followed by three space-separated signed decimals,
        // e.g. C 0.0000 1.2500 -0.7500, and find allows further text after them.
        Pattern pNumber = Pattern.compile("\\d+"), pDouble = Pattern.compile("-?\\d+.?\\d*");
        // Pattern für Koordinatenzeilen
        Pattern lineFloat = Pattern.compile("[a-z|A-Z]+( +-?\\d+\\.\\d+){3}");

        String s = "";
        // Counts the frames completed so far; atoms are collected and the molecule is created only
        // while it is 0.
        int noScan = 0;
        // movie konstruktion
        ArrayList<Step> steps = new ArrayList<Step>();
        BasicMolecule molecule = null;
        Step actStep = new Step();
        // Each count line resizes this array. A coordinate line before any count line indexes the
        // empty array and ends as a malformed-file error.
        float[][] coords = new float[0][0];

        int iLine = 0;
        try {
            s = reader.readLine();
            String strAtom;
            float dblX, dblY, dblZ;
            // read line - parse line - analyse line - assign value to corresponding atomarray - repeat until end of line
            while (s != null) {
                s = s.trim();
                // The tests run in this order because an energy line also contains digits and
                // would otherwise be taken as a count line.
                if (s.length() == 0) {   // empty line
                    // do nothing, skip line
                } else if (s.indexOf("Energy") != -1) { // energy
                    Matcher ma = pDouble.matcher(s);
                    if (ma.find()) {
                        // Takes the first number in the line, e.g. Energy = -76.42 gives -76.42.
                        actStep.setEnergy(Float.parseFloat(s.substring(ma.start(), ma.end())));
                    }
                } else if (lineFloat.matcher(s).find()) { // Koordinate
                    if (s.split("\\s+").length > 3) {
                        strAtom = s.split("\\s+")[0];
                        dblX = Float.parseFloat(s.split("\\s+")[1]);
                        dblY = Float.parseFloat(s.split("\\s+")[2]);
                        dblZ = Float.parseFloat(s.split("\\s+")[3]);
                        coords[iLine][0] = dblX;
                        coords[iLine][1] = dblY;
                        coords[iLine][2] = dblZ;
                        // Atoms are built from the first frame only; later frames just fill
                        // coords.
                        if (noScan == 0) {
                            Atom atom = new Atom(strAtom, dblX, dblY, dblZ, atoms.size() + 1, 0);
                            atoms.add(atom);
                        }
                    }
                    // für nur die ersten anzahl atome zeilen noetig
                    if (iLine == (coords.length - 1)) {
                        // Filling the last row of a frame marks that frame as complete.
                        noScan++;
                    }
                    // arrayposition erhöhen
                    iLine++;
                } else if (pNumber.matcher(s).find()) { // anzahl atome einer struktur
                    if (noScan == 0) {
                        // The name is the file name up to its last dot, e.g. path.xyz gives path;
                        // a name without a dot makes substring throw.
                        molecule = new Molecule(m_file.getName().substring(0, m_file.getName().lastIndexOf(".")), atoms, null);
                    } // nur die ersten anzahl atome zeilen noetig
                    else {
                        // vorherige struktur als schritt speichern
                        actStep.setCoords(coords);
                        // Count lines after the first frame close the previous frame by storing
                        // its coords and energy as a Step.
                        steps.add(actStep);
                    }
                    // arrayposition für koordinaten auf anfang setzen
                    iLine = 0;
                    // A fresh Step and array start the new frame; e.g. a count line of 3 gives a 3
                    // by 3 array, one x, y, z row per atom.
                    actStep = new Step();
                    // coords array mit der anzahl atome neu initialisieren
                    coords = new float[Integer.parseInt(s.trim())][3];
                }
                s = reader.readLine();
            }
            // The last frame has no following count line, so it is stored here after the end of
            // input.
            actStep.setCoords(coords);
            steps.add(actStep);
        }
        catch (Exception e) {
            if (TxMainFrame.istesting) {
                System.err.println("malformed xyz file: " + s);
            }
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            // The original exception is only logged; the caller sees just the localized message.
            throw new IOException(resBCbasics.getString("MESS_MALFORMED_XYZ_FILE"));
        }
        finally {
            reader.close();
        }
        m_contents = new ScanMovie(new Molecule(molecule), steps.toArray(new Step[0]));
        if (listener != null) {
            listener.progress("Done", 0x0);
        }
        return this;
    }

    /* (non-Javadoc)
     * @see de.zenrinia.cosmobasics.io.Reader#canReadTo(java.lang.Class)
     */
    @Override
    public boolean canReadTo(@SuppressWarnings("rawtypes") Class objectClass)
    {
        // Only a file named path.xyz, in any letter case, is accepted, and only for ScanMovie.
        return m_file.getName().toLowerCase().equals("path.xyz")
                && objectClass == ScanMovie.class;
    }

    /* (non-Javadoc)
     * @see de.zenrinia.cosmobasics.io.Reader#getExtensions(java.lang.Class)
     */
    @Override
    public String getExtensions(@SuppressWarnings("rawtypes") Class objectClass)
    {
        return objectClass == ScanMovie.class ? "path.xyz, " : "";
    }
}
