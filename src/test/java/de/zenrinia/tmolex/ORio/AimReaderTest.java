/*
 * Writes small molgraph files and reads them with AimReader. The reader takes the directory,
 * parses on read() and hands back an AIM through getAim. The first test checks the atom critical
 * points, the ordered list of other critical points with their types, coordinates converted from
 * bohr to ångström, density, eigenvalues and the bond path. The second test requires an
 * IOException when a path lists fewer points than its stated length.
 */
package de.zenrinia.tmolex.ORio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmovis.concrete.AIM;
import de.zenrinia.cosmovis.concrete.BCP;
import de.zenrinia.cosmovis.concrete.CriticalPoints;
import de.zenrinia.cosmovis.concrete.RCP;
import de.zenrinia.cosmovis.geo.PathLine;
import de.zenrinia.cosmovis.geo.Point3Df;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An AIM result ('proper -aim' writes molgraph) becomes the critical points and bond paths that
 * the viewer draws.
 */
class AimReaderTest {

    /**
     * Ångström per bohr. The assertions expect file coordinates multiplied by it, so an x of 1.0
     * comes back as about 0.529.
     */
    private static final double BOHR = 0.5291772083;

    @Test
    void molgraphGivesCriticalPointsWithPaths(@TempDir Path dir) throws Exception {
        // The file holds two atom critical points numbered 1 and 2, a bond critical point between
        // them, and a ring critical point. Only the bcp has eigenvalues, a density and a path:
        // length 1, one listed point and an end point.
        Files.writeString(dir.resolve("molgraph"), String.join("\n",
                "$molgraph",
                "acp 1",
                "  coords:   0.0 0.0 0.0",
                "  density:  0.5",
                "acp 2",
                "  coords:   2.0 0.0 0.0",
                "bcp",
                "  coords:   1.0 0.0 0.0",
                "  eigvals: -0.1 -0.1 0.3",
                "  density:  0.25",
                "  path: 1 len: 1",
                "  1.5 0.0 0.0",
                "  pathend: 2.0 0.0 0.0",
                "rcp",
                "  coords:   1.0 1.0 0.0",
                "$end", ""));
        AimReader reader = new AimReader(dir.toFile());
        reader.read();
        AIM aim = reader.getAim();

        assertEquals(2, aim.getArrlACP().size());
        // Index 1 is the second acp, and its id 2 is the number from its "acp 2" line.
        assertEquals(2, aim.getArrlACP().get(1).getId());
        assertEquals(2, aim.getArrlCriticalPoints().size());
        // The bcp line carries no number, yet the point gets id 1; the rcp follows it in file
        // order.
        CriticalPoints bcp = aim.getArrlCriticalPoints().get(0);
        assertTrue(bcp instanceof BCP);
        assertTrue(aim.getArrlCriticalPoints().get(1) instanceof RCP);
        assertEquals(1, bcp.getId());
        // 1.0 bohr becomes 0.5291772 once converted to float, matched within 1e-6.
        assertEquals((float) BOHR, bcp.getCoordinate().getX(), 1e-6f);
        assertEquals(0.25f, bcp.getDensity());
        // getEv3 is the third listed eigenvalue, 0.3.
        assertEquals(0.3f, bcp.getEigvals().getEv3());

        // the bond path runs from the critical point over the grid point to its end
        PathLine path = bcp.getPathLine(0);
        // A path of len 1 is stored as three points: the start, the one listed point and the
        // pathend point.
        assertEquals(3, path.getArrlPoints().size());
        Point3Df end = path.getArrlPoints().get(2);
        // A pathend of 2.0 bohr is expected as 2 × 0.529 ≈ 1.058.
        assertEquals((float) (2 * BOHR), end.getX(), 1e-6f);
        // every point whose paths the renderer draws has a line colour
        for (CriticalPoints cp : aim.getArrlCriticalPoints()) {
            assertNotNull(cp.getColorOfLine());
        }
    }

    @Test
    void pathShorterThanItsLengthIsAnError(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("molgraph"), String.join("\n",
                "$molgraph", "bcp", "coords: 1 0 0", "path: 1 len: 2", "1.5 0 0", "pathend: 2 0 0", "$end", ""));
        // The shortfall must surface as an IOException, not as an exception of another type.
        assertThrows(IOException.class, () -> new AimReader(dir.toFile()).read());
    }
}
