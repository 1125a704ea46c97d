/*
 * Drives the View > Style menu of MainMenubar against a viewer settings file in a temp directory
 * and checks that the Own entry loads only the style values from it. Atom and Bond keep their
 * style defaults in static state that all tests share, so the test saves them first and restores
 * them in finally. The application data directory is forced by reflection before each test.
 */
package de.zenrinia.cosmobuild.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.io.VisSettingsHandler;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.Component;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainMenubarTest {

    @BeforeEach
    void applicationDirectory(@TempDir Path dir) throws Exception {
        // set at start-up by the main classes; the settings handlers derive their paths from it
        Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        // It is set only while still null, so a directory set earlier in the same JVM is kept.
        if (appl.get(null) == null) appl.set(null, dir.toString());
    }

    /**
     * Searches only the direct children of the menu by their displayed text. It returns null when
     * nothing matches, which makes the following click throw.
     */
    private static JMenuItem item(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
        }
        return null;
    }

    @Test
    void styleOwnAppliesTheStyleSavedInTheVisualSettings(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("viewer_settings.xml");
        // The file asks for atom style 0, fixed size 0.3 and bond style 4, and also a window width
        // of 321 that must not be applied.
        Files.writeString(file, "<ViewerSettings><atomRenderStyle>0</atomRenderStyle><atomFixedSize>0.3</atomFixedSize>"
                + "<bondRenderStyle>4</bondRenderStyle><windowSizeX>321</windowSizeX></ViewerSettings>");
        VisualSettingsDialog.viewerSettingsHandler = new VisSettingsHandler(file.toString());
        // 500 differs from the file's 321, so an applied window width would show.
        VisualSettingsDialog.WINDOW_SIZE_X = 500;
        int atomStyle = Atom.getRenderStyleDefault(), bondStyle = Bond.getRenderStyleDefault();
        float atomSize = Atom.getFixedSizeDefault();
        try {
            MainMenubar menubar = MainMenubar.getMenubar(new JFrame());
            JMenu view = menubar.getMenu(1);
            // Labels come from COSMObuild's resource bundle, so the lookup follows the locale.
            // Menu index 1 is taken to be View.
            JMenu style = (JMenu) item(view, COSMObuild.resBCbasics.getString("MI_STYLE"));
            // Wireframe first changes the style, so the asserts below show what Own sets.
            item(style, COSMObuild.resBCbasics.getString("MI_WIREFRAME")).doClick();
            item(style, COSMObuild.resBCbasics.getString("MI_OWN")).doClick();
            assertEquals(0, Atom.getRenderStyleDefault());
            assertEquals(0.3f, Atom.getFixedSizeDefault());
            assertEquals(4, Bond.getRenderStyleDefault());
            // only the style is taken from the settings
            assertEquals(500, VisualSettingsDialog.WINDOW_SIZE_X);
        } finally {
            // Puts the shared static defaults back so later tests start from the usual style.
            Atom.setRenderStyleDefault(atomStyle);
            Atom.setFixedSizeDefault(atomSize);
            Bond.setRenderStyleDefault(bondStyle);
        }
    }
}
