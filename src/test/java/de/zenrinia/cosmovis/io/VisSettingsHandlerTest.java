/*
 * Drives VisSettingsHandler with the shipped viewer_settings.xml and with a hand-written file.
 * Reading fills static fields of VisualSettingsDialog, Atom and SigmaSurface, and writing stores
 * them back into the file. Because these fields are static and shared across the whole test run,
 * each test sets or asserts them in a fixed order: read, change, write, overwrite the field, read
 * again. The @BeforeEach hook makes sure CbConfiguration has an application data directory before
 * any handler is built.
 */
package de.zenrinia.cosmovis.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer settings survive a restart: the shipped defaults are applied, a colour changed in the
 * settings dialog is written and read back by a new handler.
 */
class VisSettingsHandlerTest {

    /**
     * The private static field is set only while it is still null, so a directory set earlier in
     * the same JVM is kept for every later test.
     */
    @BeforeEach
    void applicationDirectory(@TempDir Path dir) throws Exception {
        // set at start-up by the main classes; the base handler derives its own path from it
        Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        if (appl.get(null) == null) appl.set(null, dir.toString());
    }

    @Test
    void changedColourIsKeptAfterRestart(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("viewer_settings.xml");
        // The source path is relative to the working directory, so the test must run from the
        // project root. Copying keeps the shipped file unchanged when the test writes to it.
        Files.copy(Path.of("src/main/install/configuration/viewer_settings.xml"), file);
        new VisSettingsHandler(file.toString()).readSettingsXML(false);
        // These expected values are the ones in the shipped file, so changing a shipped default
        // breaks these assertions.
        assertEquals(new Color(128, 128, 128), VisualSettingsDialog.WINDOW_BACKGROUND);
        assertEquals(0.2f, Atom.getRelativeSizeDefault());
        assertEquals(0.6f, SigmaSurface.getAlpha());

        // Save in the settings dialog
        VisualSettingsDialog.WINDOW_BACKGROUND = new Color(10, 20, 30);
        // getRGBComponents fills the float array it is given with red, green, blue and alpha:
        // 200/255, 100/255, 50/255 and 1.
        new Color(200, 100, 50, 255).getRGBComponents(Atom.getLabelColorFGDefault());
        new VisSettingsHandler(file.toString()).writeSettingsXML();

        // restart
        VisualSettingsDialog.WINDOW_BACKGROUND = Color.gray;
        Atom.getLabelColorFGDefault()[0] = 0f;
        new VisSettingsHandler(file.toString()).readSettingsXML(false);
        assertEquals(new Color(10, 20, 30), VisualSettingsDialog.WINDOW_BACKGROUND);
        // Components are compared within 1e-6; for example, red is 200/255 ≈ 0.784.
        assertArrayEquals(new float[] {200 / 255f, 100 / 255f, 50 / 255f, 1f}, Atom.getLabelColorFGDefault(), 1e-6f);
        assertEquals(0.2f, Atom.getRelativeSizeDefault());
    }

    @Test
    void badValueSkipsOnlyThatSetting(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("viewer_settings.xml");
        Files.writeString(file, "<ViewerSettings><windowSizeX>wide</windowSizeX><windowSizeY>321</windowSizeY>"
                + "<unknownTag>1</unknownTag></ViewerSettings>");
        // X is preset to 500 so the assertion can show that the bad value left the field alone.
        VisualSettingsDialog.WINDOW_SIZE_X = 500;
        new VisSettingsHandler(file.toString()).readSettingsXML(false);
        assertEquals(500, VisualSettingsDialog.WINDOW_SIZE_X);
        assertEquals(321, VisualSettingsDialog.WINDOW_SIZE_Y);
    }
}
