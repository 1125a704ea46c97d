/*
 * Checks that ReaderFactory picks a reader from a file and a target class: an XYZ file written to
 * a temp directory comes back as a Molecule with its atoms in file order, and a path that does not
 * exist already fails when the reader is asked for.
 */
package de.zenrinia.cosmobasics.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zenrinia.cosmobasics.chemistry.Molecule;

class ReaderFactoryTest {

    @Test
    void xyzFileIsReadToAMolecule(@TempDir Path dir) throws Exception {
        File file = dir.resolve("water.xyz").toFile();
        // XYZ layout: the atom count, a comment line, then one "symbol x y z" line per atom.
        Files.writeString(file.toPath(), "3\nwater\nO 0.0 0.0 0.117\nH 0.0 0.757 -0.467\nH 0.0 -0.757 -0.467\n");
        Reader reader = ReaderFactory.getReaderFor(file, Molecule.class);
        // The argument to read is null here, and the contents need a cast because getContents does
        // not return a Molecule type.
        Molecule water = (Molecule) reader.read(null).getContents();
        assertEquals(3, water.getAtomCount());
        assertEquals("O", water.getAtom(0).getElement().getSymbol());
        // Index 2 is the last H, and index 2 of its position is z.
        assertEquals(-0.467, water.getAtom(2).getPosition()[2], 1e-9);
    }

    @Test
    void missingFileIsRejected(@TempDir Path dir) {
        // The IOException comes from getReaderFor itself, before any read.
        assertThrows(IOException.class, () -> ReaderFactory.getReaderFor(dir.resolve("none.xyz").toFile(), Molecule.class));
    }
}
