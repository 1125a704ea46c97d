/*
 * Writes and reads molecules through WriterFactory and ReaderFactory, and through several reader
 * and writer classes directly. Round trips check that each format keeps atoms, positions, bonds
 * and charges. Other tests feed hand written files to the readers: a coord file under an unclaimed
 * name, malformed coord, mol2 and xyz files, a car file, multi record sdf and pdb files, and a cml
 * file whose DOCTYPE points to a local DTD. Errors are checked by exception message and, for mol2,
 * also by the throwable sent to the error logger.
 */
package de.zenrinia.cosmobasics.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.chemistry.Bond;
import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The molecule formats of the file menus, through WriterFactory and ReaderFactory. */
class MoleculeFormatsTest {

    /**
     * Each row is a file name and whether that format keeps the two bonds; the coord and xyz rows
     * skip the bond count check.
     */
    @ParameterizedTest
    @CsvSource({"coord, false", "m.chem3d, true", "m.cml, true", "m.pdb, true", "m.xyz, false"})
    void writtenMoleculeReadsBack(String fileName, boolean keepsBonds, @TempDir Path dir) throws Exception {
        ArrayList<BasicAtom> atoms = new ArrayList<>();
        atoms.add(new Atom("C", 0.0, 0.0, 0.0, 1));
        atoms.add(new Atom("Cl", 1.766, 0.0, 0.0, 2));
        atoms.add(new Atom("H", -0.363, 1.028, -0.001, 3));
        ArrayList<BasicBond> bonds = new ArrayList<>();
        bonds.add(new Bond(atoms.get(0), atoms.get(1)));
        bonds.add(new Bond(atoms.get(0), atoms.get(2)));
        File file = dir.resolve(fileName).toFile();

        // The writer is looked up for BasicMolecule and the reader for Molecule, and the read
        // result is unwrapped with getContents.
        WriterFactory.getWriterFor(file, BasicMolecule.class).write(new Molecule("mol", atoms, bonds), null);
        Molecule read = (Molecule) ReaderFactory.getReaderFor(file, Molecule.class).read(null).getContents();

        assertEquals(3, read.getAtomCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(atoms.get(i).getElement(), read.getAtom(i).getElement());
            for (int k = 0; k < 3; k++) {
                // Each coordinate must come back within 0.001 of the written value, so 1.766 may
                // read anywhere from 1.765 to 1.767.
                assertEquals(atoms.get(i).getPosition()[k], read.getAtom(i).getPosition()[k], 1e-3);
            }
        }
        if (keepsBonds) {
            assertEquals(2, read.getBondCount());
        }
    }

    @Test
    void coordFileOfAnyNameIsFoundByItsContent(@TempDir Path dir) throws Exception {
        File file = dir.resolve("geometry").toFile();
        // The D exponent in 1.0D0 and the trailing f on the hydrogen line are part of the input
        // the coord reader must accept.
        Files.writeString(file.toPath(), "$coord\n 0.0 0.0 1.0D0 o\n 0.0 1.4 -0.5 h f\n$end\n");
        // The two argument lookup throws for the name geometry; with true as the third argument it
        // returns a coordReader for the same file.
        assertThrows(IOException.class, () -> ReaderFactory.getReaderFor(file, Molecule.class));
        Reader reader = ReaderFactory.getReaderFor(file, Molecule.class, true);
        assertInstanceOf(coordReader.class, reader);
        Molecule molecule = (Molecule) reader.read(null).getContents();
        assertEquals(2, molecule.getAtomCount());
        // The written third coordinate 1.0 is read back as 0.5291772083, so the reader scales
        // coord values by that factor.
        assertEquals(0.5291772083, molecule.getAtom(0).getPosition()[2], 1e-9);
    }

    @Test
    void malformedCoordFileGivesItsMessage(@TempDir Path dir) throws Exception {
        File file = dir.resolve("coord").toFile();
        // "zero" stands where a number is expected, which makes the file malformed; the message
        // ends with the file's name.
        Files.writeString(file.toPath(), "$coord\n 0.0 zero 1.0 o\n$end\n");
        IOException e = assertThrows(IOException.class, () -> ReaderFactory.getReaderFor(file, Molecule.class).read(null));
        assertEquals("Malformed coord file: coord", e.getMessage());
    }

    @Test
    void mol2FileWithoutAtomsNamesTheFile(@TempDir Path dir) throws Exception {
        File file = dir.resolve("empty.mol2").toFile();
        Files.writeString(file.toPath(), "@<TRIPOS>MOLECULE\nempty\n0 0\n");
        List<String> logged = new ArrayList<>();
        // Collects the message of each logged throwable and ignores records that carry none.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getThrown() != null) {
                    logged.add(record.getThrown().getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        CbLog.getErrorLogger().addHandler(handler);
        try {
            String message = CbConfiguration.resBCbasics.getString("MESS_MALFORMED_MOL2_FILE");
            IOException e = assertThrows(IOException.class, () -> ReaderFactory.getReaderFor(file, Molecule.class).read(null));
            assertEquals(message, e.getMessage());
            // The thrown exception carries the bare resource message, while the logged one has the
            // file name appended, such as the resource text followed by empty.mol2; exactly one
            // such record is expected.
            assertEquals(List.of(message + "empty.mol2"), logged);
        } finally {
            // Removed in finally because the error logger is shared and would otherwise keep
            // collecting in later tests.
            CbLog.getErrorLogger().removeHandler(handler);
        }
    }

    @Test
    void carFileKeepsAtomsWithDigitsInTheirType(@TempDir Path dir) throws Exception {
        File file = dir.resolve("meoh.car").toFile();
        // The atom types c3 and ho contain digits, yet all four atoms must be read and the first
        // must be carbon.
        Files.writeString(file.toPath(), "!BIOSYM archive 3\nPBC=OFF\n\n!DATE\n"
                + "C1      -0.0465   0.6629   0.0000 XXXX 1      c3      C   0.000\n"
                + "O1       0.0465  -0.7581   0.0000 XXXX 1      o       O   0.000\n"
                + "H1      -1.0863   0.9759   0.0000 XXXX 1      h       H   0.000\n"
                + "H2      -0.8625  -1.1173   0.0000 XXXX 1      ho      H   0.000\nend\nend\n");
        Molecule read = (Molecule) ReaderFactory.getReaderFor(file, Molecule.class).read(null).getContents();
        assertEquals(4, read.getAtomCount());
        assertEquals("C", read.getAtom(0).getElement().getSymbol());
    }

    @Test
    void oneLineXyzFileIsMalformed(@TempDir Path dir) throws Exception {
        File file = dir.resolve("short.xyz").toFile();
        // Only the atom count line is present, so the reader must throw its malformed xyz message
        // instead of reading three atoms.
        Files.writeString(file.toPath(), "3\n");
        IOException e = assertThrows(IOException.class, () -> ReaderFactory.getReaderFor(file, Molecule.class).read(null));
        assertEquals(CbConfiguration.resBCbasics.getString("MESS_MALFORMED_XYZ_FILE"), e.getMessage());
    }

    @Test
    void mol2FileKeepsTheMoleculeCharge(@TempDir Path dir) throws Exception {
        File file = dir.resolve("ion.mol2").toFile();
        Molecule molecule = new Molecule("ion", new ArrayList<>(List.of(new Atom("Na", 0.0, 0.0, 0.0, 1))), null);
        molecule.setCharge(1);
        new Mol2Writer(file).write(molecule, null);
        // The charge 1 set on the molecule is written by Mol2Writer and must come back as 1
        // through Mol2Reader.
        assertEquals(1f, ((Molecule) new Mol2Reader(file).read(null).getContents()).getCharge());
    }

    @ParameterizedTest
    @CsvSource({"m.mol2", "m.xyz"})
    void moleculeWrittenInAGermanLocaleReadsBack(String fileName, @TempDir Path dir) throws Exception {
        File file = dir.resolve(fileName).toFile();
        Locale locale = Locale.getDefault();
        // With the German default locale, String.format would write 1.5 as 1,5; reading back 1.5
        // shows that the writer and reader agree whatever the default locale is.
        Locale.setDefault(Locale.GERMANY);
        try {
            WriterFactory.getWriterFor(file, BasicMolecule.class).write(new Molecule("m", new ArrayList<>(List.of(new Atom("O", 1.5, 0.0, 0.0, 1))), null), null);
            Molecule read = (Molecule) ReaderFactory.getReaderFor(file, Molecule.class).read(null).getContents();
            assertEquals(1.5, read.getAtom(0).getPosition()[0], 1e-6);
        } finally {
            // The default locale is JVM wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    void sdfFileOfTwoWrittenRecordsReadsBoth(@TempDir Path dir) throws Exception {
        ArrayList<BasicAtom> atoms = new ArrayList<>();
        atoms.add(new Atom("O", 0.0, 0.0, 0.0, 1));
        atoms.add(new Atom("H", 0.96, 0.0, 0.0, 2));
        File one = dir.resolve("one.sdf").toFile();
        new SDFWriter(one).write(new Molecule("water", atoms, new ArrayList<>(List.of(new Bond(atoms.get(0), atoms.get(1))))), null);
        File two = dir.resolve("two.sdf").toFile();
        // The second file holds the first file's text twice, giving two records of the two atom
        // water molecule.
        Files.writeString(two.toPath(), Files.readString(one.toPath()) + Files.readString(one.toPath()));
        // set returns the reader, so TAKE_ALL is turned on in the same expression; the read then
        // yields a list holding both records.
        ArrayList<?> read = (ArrayList<?>) new MultipleSDFReader(two).set(MultipleSDFReader.TAKE_ALL, true).read(null).getContents();
        assertEquals(2, read.size());
        assertEquals(2, ((Molecule) read.get(1)).getAtomCount());
    }

    @Test
    void pdbFileWithConectAfterEndmdlKeepsItsBonds(@TempDir Path dir) throws Exception {
        File file = dir.resolve("water.pdb").toFile();
        // CONECT 1 2 3 comes after ENDMDL and bonds atom 1 to atoms 2 and 3, which gives the two
        // bonds expected below.
        Files.writeString(file.toPath(), "MODEL        1\n"
                + "ATOM      1  O   HOH     1       0.000   0.000   0.000  1.00  0.00           O\n"
                + "ATOM      2  H1  HOH     1       0.957   0.000   0.000  1.00  0.00           H\n"
                + "ATOM      3  H2  HOH     1      -0.240   0.927   0.000  1.00  0.00           H\n"
                + "ENDMDL\nCONECT    1    2    3\nEND\n");
        Molecule read = (Molecule) ReaderFactory.getReaderFor(file, Molecule.class).read(null).getContents();
        assertEquals(3, read.getAtomCount());
        assertEquals(2, read.getBondCount());
        // MultiplePDBReader must read the same file as exactly one model with all three atoms.
        ArrayList<?> models = (ArrayList<?>) new MultiplePDBReader(file).read(null).getContents();
        assertEquals(1, models.size());
        assertEquals(3, ((Molecule) models.get(0)).getAtomCount());
    }

    @Test
    void pdbFileWithStandardChargeFieldsKeepsTheCharges(@TempDir Path dir) throws Exception {
        File file = dir.resolve("mgcl.pdb").toFile();
        // The final columns hold the element and the charge, 2+ on magnesium and 1- on chlorine;
        // the expected molecule charge is 2 + (-1) = 1 for both readers.
        Files.writeString(file.toPath(),
                "HETATM    1 MG    MG     1       0.000   0.000   0.000  1.00  0.00          MG2+\n"
                + "HETATM    2 CL    CL     2       2.400   0.000   0.000  1.00  0.00          CL1-\n"
                + "END\n");
        Molecule read = (Molecule) ReaderFactory.getReaderFor(file, Molecule.class).read(null).getContents();
        assertEquals(2f, read.getAtom(0).getCharge());
        assertEquals(-1f, read.getAtom(1).getCharge());
        assertEquals(1f, read.getCharge());
        ArrayList<?> models = (ArrayList<?>) new MultiplePDBReader(file).read(null).getContents();
        assertEquals(1f, ((Molecule) models.get(0)).getCharge());
    }

    @Test
    void cmlFileReadsNoOtherFileThatItsDoctypeNames(@TempDir Path dir) throws Exception {
        File dtd = dir.resolve("names.dtd").toFile();
        // If it were loaded, this DTD would give every molecule element a default title attribute
        // of "from names.dtd".
        Files.writeString(dtd.toPath(), "<!ATTLIST molecule title CDATA \"from names.dtd\">\n");
        File file = dir.resolve("water.cml").toFile();
        // The DOCTYPE declares a parameter entity that points at that DTD by file URI and expands
        // it at once.
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE molecule [<!ENTITY % names SYSTEM \"" + dtd.toURI() + "\"> %names;]>\n"
                + "<molecule><atomArray><atom id=\"a1\" elementType=\"O\" x3=\"0.0\" y3=\"0.0\" z3=\"0.0\"/>"
                + "</atomArray></molecule>\n");
        Molecule read = (Molecule) new CmlReader(file).read(null).getContents();
        // The name stays water, the file's base name, and one atom is read, so the title from the
        // referenced DTD was not applied.
        assertEquals("water", read.getName());
        assertEquals(1, read.getAtomCount());
    }
}
