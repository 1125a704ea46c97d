/*
 * Builds a minimal two-atom job directory with coord, vibspectrum and vib_normal_modes files. It
 * then checks that the reader the factory returns for vib_normal_modes, asked for a
 * CosmoCavityAnimation, yields a CosmoCavity whose animation is a Vibration. The viewer class must
 * be loaded first, or the factory has no matching reader to hand back.
 */
package de.zenrinia.cosmoview.io;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.CosmoCavityAnimation;
import de.zenrinia.cosmoview.concrete.Vibration;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VibReaderTest {

    @Test
    void viewerReadsVibNormalModesAsAVibration(@TempDir Path dir) throws Exception {
        // The viewer's static block registers its readers; the viewer falls back to this type.
        Class.forName(COSMOmultiview.class.getName());
        // Two hydrogen atoms 1.4 apart on the z axis, written as a $coord block closed by $end.
        Files.writeString(dir.resolve("coord"), "$coord\n 0.0 0.0 0.0 h\n 0.0 0.0 1.4 h\n$end\n");
        StringBuilder spectrum = new StringBuilder("$vibrational spectrum\n#\n#\n");
        StringBuilder modes = new StringBuilder("$vibrational normal modes\n");
        // Six modes match the 3 × 2 Cartesian coordinates of two atoms; only mode 6 gets a nonzero
        // wave number, 4400.00.
        for (int k = 1; k <= 6; k++) {
            spectrum.append(String.format("%6d        a  %16.2f%15.5f%n", k, k == 6 ? 4400.0 : 0.0, 0.0));
            // Each mode takes two rows. Row 1 holds five components and row 2 holds one, so every
            // mode lists six values. All are zero except the last one of mode 3 (-0.7) and of mode
            // 6 (0.7).
            modes.append(String.format("%3d%3d%15.10f%15.10f%15.10f%15.10f%15.10f%n%3d%3d%15.10f%n",
                    k, 1, 0.0, 0.0, 0.0, 0.0, 0.0, k, 2, k == 3 ? -0.7 : k == 6 ? 0.7 : 0.0));
        }
        Files.writeString(dir.resolve("vibspectrum"), spectrum + "$end\n");
        Files.writeString(dir.resolve("vib_normal_modes"), modes + "$end\n");
        // The cast holds only if the content is a CosmoCavity; any other type ends the test with a
        // ClassCastException rather than an assertion failure.
        CosmoCavity cavity = (CosmoCavity) ReaderFactory.getReaderFor(dir.resolve("vib_normal_modes").toFile(),
                CosmoCavityAnimation.class).read(null).getContents();
        assertTrue(cavity.getAnimation() instanceof Vibration);
    }
}
