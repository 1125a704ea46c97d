/*
 * Feeds FukuiReader a text file and checks that it cuts out two blocks. One is the lines after the
 * "Fukui indices" heading, the other the lines after the "FUKUI FUNCTIONS" heading, each block
 * ending at the next blank line. The lines of each block are joined with the platform line
 * separator. Output without these headings gives two empty strings.
 */
package de.zenrinia.tmolex.ORio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FukuiReaderTest {

    @TempDir
    Path dir;

    /**
     * Writes the text to fukui.out in the per-test directory and calls read before returning, so
     * tests only query the results.
     */
    private FukuiReader read(String text) throws Exception {
        File file = dir.resolve("fukui.out").toFile();
        Files.writeString(file.toPath(), text);
        FukuiReader reader = new FukuiReader(file);
        reader.read();
        return reader;
    }

    @Test
    void indicesAndFunctionsAreTheTwoBlocks() throws Exception {
        String lb = System.lineSeparator();
        // The input uses "\n" but the expectations use System.lineSeparator(), so the reader must
        // split lines and join them again.
        FukuiReader reader = read(" Fukui script, charges 0 and 1\n\n Fukui indices\n"
                + "   electrophilicity    1.23\n   hardness            4.56\n\n"
                + " FUKUI FUNCTIONS (condensed)\n   atom   f(+)   f(-)\n     1 o  0.40  0.20\n\n");
        assertEquals("   electrophilicity    1.23" + lb + "   hardness            4.56", reader.getFukuiIndices());
        // The heading line itself is dropped, but the column header under it belongs to the block.
        assertEquals("   atom   f(+)   f(-)" + lb + "     1 o  0.40  0.20", reader.getFukuiFunctions());
    }

    @Test
    void missingBlocksGiveEmptyTexts() throws Exception {
        FukuiReader reader = read(" Fukui script ended abnormally\n");
        assertEquals("", reader.getFukuiIndices());
        assertEquals("", reader.getFukuiFunctions());
    }
}
