/*
 * Writes an NMR shielding file and checks that readShielding, called with "nmr", returns a map
 * from a column label to per-atom values. The first key must be the isotropic shielding and the
 * second the anisotropy, with values held as padded strings of two decimals.
 */
package de.zenrinia.tmolex.ORio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.tmolex.TmoleX;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PopulationReaderTest {

    @TempDir
    Path dir;

    @Test
    void shieldingMapsComeIsotropicFirst() throws Exception {
        File file = dir.resolve("shielding").toFile();
        Files.writeString(file.toPath(), "$nmr shielding constants\n"
                + "   NO. TYPE  MULT.  ISOTROPIC  ANISOTROPIC   dia        para\n"
                + "     1  o      1    373.5680     11.9040    393.5680    -20.0000\n"
                + "     2  h      1     22.0720      5.9520     42.0720    -20.0000\n$end\n");
        // The inner maps are raw and are looked up with keys 0 and 1, the atom positions counted
        // from zero; their values are strings.
        Map<String, Map> results = new PopulationReader(file).readShielding("nmr");
        // The view labels the atoms with the first key, so the isotropic shielding must lead.
        List<String> keys = new ArrayList<>(results.keySet());
        assertEquals(List.of(TmoleX.getResBString("DT_NMR_ISOTOPIC_SHIELDING"),
                TmoleX.getResBString("DT_NMR_ANISOTROPY_SHIELDING")), keys);
        // 373.5680 comes back as "373.57" once trimmed.
        assertEquals("373.57", ((String) results.get(keys.get(0)).get(0)).trim());
        // Key 1 is the second atom, h, whose anisotropy 5.9520 gives "5.95".
        assertEquals("5.95", ((String) results.get(keys.get(1)).get(1)).trim());
    }
}
