/*
 * Reads a one-line VRML 2.0 file whose only node is a Shape named with DEF, and checks that it
 * yields exactly one renderable. A DEF name on a top-level node must therefore not keep the shape
 * from being shown.
 */
package de.zenrinia.cosmovis.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmovis.geo.RenderableSet;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VRMLReaderTest {

    @Test
    void namedTopLevelShapeIsShown(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("ball.wrl");
        Files.writeString(file, "#VRML V2.0 utf8\nDEF Ball Shape { geometry Sphere { radius 1 } }\n");
        RenderableSet set = (RenderableSet) new VRMLReader(file.toFile()).read(null).getContents();
        assertEquals(1, set.size());
    }
}
