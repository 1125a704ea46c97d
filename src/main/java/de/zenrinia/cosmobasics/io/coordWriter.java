/*
 * Turns a BasicMolecule into coord file text. write checks the type and builds the whole file in
 * memory: "$coord", one coordLine per atom, then "$end". It opens the file only when that is done.
 * coordLine converts each Angstrom position to Bohr by dividing by bohr, the reverse of
 * coordReader.parseCoordLine. canWriteFrom and getExtensions tell the export code which file names
 * and object types this writer takes.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.JHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a molecule as a coord file: a $coord section, "x y z element" in Bohr, then $end.
 */
public class coordWriter extends Writer {

    public coordWriter(File file) {
        super(file);
    }

    @Override
    public void write(Object obj, ProgressListener listener) throws IOException {
        // instanceof is false for null, so a null object gets the same error as any other object
        // of the wrong type.
        if (!(obj instanceof BasicMolecule)) {
            throw new IOException(CbConfiguration.resBCbasics.getString("MESS_NOT_A_MOLECULE"));
        }
        BasicMolecule molecule = (BasicMolecule) obj;
        // Building the text first means an exception while reading the atoms leaves the target
        // file unopened.
        StringBuilder content = new StringBuilder("$coord\n");
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            content.append(coordLine(molecule.getAtom(i).getPosition(), molecule.getAtom(i).getElement())).append('\n');
        }
        content.append("$end\n");
        FileWriter writer = new FileWriter(m_file);
        try {
            writer.write(content.toString());
        } finally {
            writer.close();
        }
    }

    /** One $coord line without its end: the position in Angstrom written in Bohr, then the lowercase symbol. */
    public static String coordLine(double[] position, Element element) {
        // Example: a coordinate of 0.0 prints as "0.0". Double.toString can give exponent forms
        // like "1.0E-4", which parseNumber reads back unchanged.
        return position[0] / bohr + " " + position[1] / bohr + " " + position[2] / bohr + " "
                + element.getSymbol().toLowerCase();
    }

    /** Writes to files named coord and, as the coord filter of the export dialog, to names without an extension. */
    @Override
    public boolean canWriteFrom(Class objectClass) {
        // Example: "coord", "COORD" and "mymol" qualify, "mymol.xyz" does not. The type must be
        // exactly BasicMolecule, since it is compared with ==.
        return (m_file.getName().equalsIgnoreCase(CbConfiguration.resBCbasics.getString("FN_COORD"))
                || JHelper.getExtension(m_file) == null) && objectClass == BasicMolecule.class;
    }

    @Override
    public String getExtensions(Class objectClass) {
        // Same format as the reader: the coord name plus ", " for joining, and nothing for other
        // types.
        return objectClass == BasicMolecule.class ? CbConfiguration.resBCbasics.getString("FN_COORD") + ", " : "";
    }
}
