/*
 * Checks that ThreeD.reset after init leaves a model with two vertices, once for a panel built
 * from a file and once for one built from the same text.
 */
package jp.co.cyroro.cosmo.mDGViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThreeDTest {

    @TempDir
    File dir;

    @Test
    void resetLoadsTheModelAgain() throws Exception {
        File file = new File(dir, "diagram.txt");
        Files.writeString(file.toPath(), "v 0 0 0\nv 1 2 3\nl 1 2\n");
        ThreeD panel = new ThreeD(file);
        panel.init();

        panel.reset();

        // The panel's message is the failure text, so a load that leaves md null reports why.
        assertNotNull(panel.md, panel.message);
        assertEquals(2, panel.md.nvert);
    }

    @Test
    void resetLoadsTheModelDataAgain() {
        ThreeD panel = new ThreeD("v 0 0 0\nv 1 2 3\nl 1 2\n");
        panel.init();

        panel.reset();

        assertEquals(2, panel.md.nvert);
    }
}
