/*
 * Builds the settings dialog on a new JFrame and calls its Apply action directly, checking what
 * Apply keeps. With unchanged transparency, 0.6 must survive without a reload notice. After
 * relative-size bonds are selected and defaults are loaded, the stored bond style 4 must come
 * back. Both Apply calls run under assertTimeoutPreemptively, so a modal dialog that blocks Apply
 * fails the test after 20 seconds instead of hanging the run.
 */
package de.zenrinia.cosmovis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.io.VisSettingsHandler;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VisualSettingsDialogTest {

    @BeforeEach
    void applicationDirectory(@TempDir Path dir) throws Exception {
        // set at start-up by the main classes; the settings handlers derive their paths from it
        Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        // The field is set only while still null, so the first directory set in this JVM is kept
        // for all later tests.
        if (appl.get(null) == null) appl.set(null, dir.toString());
    }

    @Test
    void applyWithUnchangedTransparencyKeepsItWithoutNotice(@TempDir Path dir) throws Exception {
        // the shipped settings, as at start: transparency 0.6
        Path file = dir.resolve("viewer_settings.xml");
        // The source path is relative to the working directory, and the copy keeps the shipped
        // file unchanged.
        Files.copy(Path.of("src/main/install/configuration/viewer_settings.xml"), file);
        new VisSettingsHandler(file.toString()).readSettingsXML(false);
        // Creating a JFrame fails in a headless AWT environment, so these tests need a display.
        VisualSettingsDialog dialog = new VisualSettingsDialog(new JFrame());
        // The reload notice is modal: shown, it would hold Apply until the time runs out.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> dialog.applyAction());
        // SigmaSurface keeps its alpha in a static field, so this reads the value Apply left
        // behind.
        assertEquals(0.6f, SigmaSurface.getAlpha());
    }

    @Test
    void loadDefaultsAfterRelativeSizeRestoresEqualSize() throws Exception {
        // stored style 4: cylinders in atom colors of equal size
        Bond.setRenderStyleDefault(4);
        VisualSettingsDialog dialog = new VisualSettingsDialog(new JFrame());
        // rbBond_relativeSize is private, so reflection is used to select it as a user's click
        // would.
        Field relative = VisualSettingsDialog.class.getDeclaredField("rbBond_relativeSize");
        relative.setAccessible(true);
        ((JRadioButton) relative.get(dialog)).setSelected(true);
        // defaultSettings runs after the relative-size selection and before Apply, so the applied
        // state is what the defaults leave in the controls.
        dialog.defaultSettings();
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> dialog.applyAction());
        // The bond style is stored statically in Bond, so 4 here means neither the defaults nor
        // Apply replaced the style set before the dialog was built.
        assertEquals(4, Bond.getRenderStyleDefault());
    }
}
