package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Reads a Chem3D Cartesian file: a header line (the atom count), then one atom a line, "symbol
 * serial x y z type [serials of the bonded atoms]", in Angstrom.
 */
public class Chem3dReader extends Reader {

    /** The bundle keys of the extensions of Chem3D Cartesian files, shared with {@link Chem3dWriter}. */
    static final String[] EXTENSION_KEYS = {"EXT_CHEM3D", "EXT_C3D", "EXT_C3D1", "EXT_C3D2", "EXT_CC1"};

    public Chem3dReader(File file) {
        super(file);
    }

    @Override
    public Reader read(ProgressListener listener) throws IOException {
        ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
        ArrayList<BasicBond> bonds = new ArrayList<BasicBond>();
        HashMap<Integer, BasicAtom> bySerial = new HashMap<Integer, BasicAtom>();
        ArrayList<int[]> links = new ArrayList<int[]>();
        String line = null;
        BufferedReader reader = new BufferedReader(new FileReader(m_file));
        try {
            // the header
            line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields[0].length() == 0) {
                    continue;
                }
                String symbol = fields[0].replaceAll("[^A-Za-z]", "");
                if (PSE.getElement(symbol) == null) {
                    throw new IOException("Unknown element: " + fields[0]);
                }
                int serial = Integer.parseInt(fields[1]);
                Atom atom = new Atom(symbol, Double.parseDouble(fields[2]), Double.parseDouble(fields[3]),
                        Double.parseDouble(fields[4]), atoms.size() + 1, 0.0f);
                atoms.add(atom);
                bySerial.put(serial, atom);
                // each bond is listed at both atoms and is kept once
                for (int i = 6; i < fields.length; i++) {
                    int partner = Integer.parseInt(fields[i]);
                    if (partner > serial) {
                        links.add(new int[]{serial, partner});
                    }
                }
            }
            if (atoms.isEmpty()) {
                throw new IOException("No atoms found.");
            }
            for (int[] link : links) {
                if (bySerial.get(link[1]) == null) {
                    throw new IOException("Bond to a missing atom: " + link[1]);
                }
                bonds.add(new Bond(bySerial.get(link[0]), bySerial.get(link[1])));
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, "malformed Chem3D file: " + line, e);
            throw new IOException("Malformed Chem3D file: " + m_file.getName());
        } finally {
            reader.close();
        }
        // Without a bond list the bonds are left to the molecule, as for xyz files.
        m_contents = new Molecule(m_file.getName().substring(0, m_file.getName().lastIndexOf(".")), atoms,
                bonds.isEmpty() ? null : bonds);
        if (listener != null) {
            listener.progress("Done", 0);
        }
        return this;
    }

    /** True if the file name ends with one of the Chem3D extensions, in any case. */
    static boolean isChem3dFile(File file) {
        for (String key : EXTENSION_KEYS) {
            if (file.getName().toLowerCase().endsWith(resBCbasics.getString(key))) {
                return true;
            }
        }
        return false;
    }

    /** The Chem3D extensions as "*.chem3d, *.c3d, ... , ". */
    static String extensionList() {
        StringBuilder list = new StringBuilder();
        for (String key : EXTENSION_KEYS) {
            list.append('*').append(resBCbasics.getString(key)).append(", ");
        }
        return list.toString();
    }

    @Override
    public boolean canReadTo(Class objectClass) {
        return isChem3dFile(m_file) && objectClass == Molecule.class;
    }

    @Override
    public String getExtensions(Class objectClass) {
        return objectClass == Molecule.class ? extensionList() : "";
    }
}
