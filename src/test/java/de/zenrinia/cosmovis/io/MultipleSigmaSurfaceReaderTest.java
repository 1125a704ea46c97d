/*
 * Writes two identical COSMO blocks that have no molecule name into one multi-file and checks that
 * the reader keys the resulting surfaces as molecule1 and molecule2.
 */
package de.zenrinia.cosmovis.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultipleSigmaSurfaceReaderTest {

    /**
     * One oxygen atom with four surface segments and no name line, so the reader has to number
     * each copy itself.
     */
    private static final String COSMO = "$coord_car\n!BIOSYM archive 3\nPBC=OFF\n"
            + "O1  0.0 0.0 0.0 COSM 1 o O 0.000\nend\nend\n$segment_information\n"
            + "1 1  3.0 0.0 0.0  0.001 0.8 0.00125 0.0\n"
            + "2 1 -3.0 0.0 0.0 -0.001 0.8 -0.00125 0.0\n"
            + "3 1  0.0 3.0 0.0  0.001 0.8 0.00125 0.0\n"
            + "4 1  0.0 0.0 3.0 -0.001 0.8 -0.00125 0.0\n";

    @Test
    void moleculesWithoutNamesAreNumberedFromOne(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("set.mcos");
        Files.writeString(file, "$cosmofile\n" + COSMO + "$cosmofile end\n$cosmofile\n" + COSMO + "$cosmofile end\n");
        // An empty weightstrings map is set before reading, and the contents are cast to a map of
        // surfaces by key.
        HashMap<?, ?> surfaces = (HashMap<?, ?>) new MultipleSigmaSurfaceReader(file.toFile())
                .set("weightstrings", new TreeMap<String, String>()).read(null).getContents();
        // Copying into a TreeMap sorts the keys, so the string comparison does not depend on hash
        // order.
        assertEquals("[molecule1, molecule2]", new TreeMap<>(surfaces).keySet().toString());
    }
}
