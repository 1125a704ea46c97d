/*
 * Tests element lookup by number and by symbol, and the round trip of a changed colour through the
 * file written by PSESettingsHandler. The second test points the handler's static working
 * directory at a temporary folder. It puts that directory and oxygen's colour back in finally,
 * because both are static state shared with other tests.
 */
package de.zenrinia.cosmobasics.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zenrinia.cosmobasics.io.PSESettingsHandler;

class PSETest {

    @Test
    void elementsAreFoundByNumberAndByCaseInsensitiveSymbol() {
        assertEquals(119, PSE.getNumberOfElements());
        for (int i = 0; i < PSE.getNumberOfElements(); i++) {
            // Every element's number equals its index, index 0 included, which is why the table
            // holds 119 entries.
            assertEquals(i, PSE.getElement(i).getNumber());
        }
        assertEquals("Cl", PSE.getElement(17).getSymbol());
        assertSame(PSE.getElement(17), PSE.getElement("cL"));
        assertEquals(12.011, PSE.getElement("c").getMass(), 1e-9);
        assertEquals(0.76f, PSE.getElement("C").getRadius(), 1e-6);
        // The symbol "q" finds the same element as index 0.
        assertSame(PSE.getElement(0), PSE.getElement("q"));
        assertNull(PSE.getElement("Xx"));
        // Unknown and null symbols both give null rather than an exception.
        assertNull(PSE.getElement((String) null));
    }

    @Test
    void changedColourIsWrittenToTheSettingsAndReadBack(@TempDir Path dir) throws Exception {
        String old = PSESettingsHandler.WORKING_DIRECTORY;
        Element oxygen = PSE.getElement("O");
        try {
            PSESettingsHandler.WORKING_DIRECTORY = dir.toString();
            PSESettingsHandler handler = new PSESettingsHandler();
            oxygen.setColor(new Color(1, 2, 3));
            handler.writeSettingsXML();
            // The settings are written as exactly one file in the working directory.
            assertEquals(1, Files.list(dir).count());

            // Resetting to the default before reading proves that the colour comes from the file.
            // Nitrogen was never changed, so it must read back as its default.
            oxygen.setColor(oxygen.getDefaultColor());
            new PSESettingsHandler().readSettingsXML(false);
            assertEquals(new Color(1, 2, 3), oxygen.getColor());
            assertEquals(PSE.getElement("N").getDefaultColor(), PSE.getElement("N").getColor());
        } finally {
            oxygen.setColor(oxygen.getDefaultColor());
            PSESettingsHandler.WORKING_DIRECTORY = old;
        }
    }
}
