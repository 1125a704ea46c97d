/*
 * Checks FrequencyReader on two sources. The first is the vibrational spectrum data group of a
 * job's control data. The second is a spectrum file in the job directory, whose unit comes from
 * the spectrum data group. Results arrive as a FrequencyList of pairs of frequency and value.
 */
package de.zenrinia.tmolex.ORio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.tmolex.menus.results.frequencies.FrequencyList;
import de.zenrinia.tmolex.projects.Job;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrequencyReaderTest {

    /**
     * JUnit injects a fresh directory per test; only the spectrum test uses it, as the job
     * directory.
     */
    @TempDir
    Path dir;

    @Test
    void vibspectrumRowsBecomeFrequencies() {
        Job job = new Job();
        String lb = System.getProperty("line.separator");
        // Neither the comment header nor mode 1 (wave number 0.00, "-" selection rules) yields an
        // entry; only modes 7 and 8 do.
        job.getControlData().getControlField("vibrational spectrum").setContent(String.join(lb,
                "#  mode     symmetry     wave number   IR intensity    selection rules",
                "     1                         0.00         0.00000         -       -",
                "     7        a1            1595.12        65.43210         YES     YES",
                "     8        a1            3657.05         4.20000         YES     YES"));

        FrequencyList list = new FrequencyReader().readFrequency(job, FrequencyReader.VIBSPECTRUM);

        assertEquals(2, list.size());
        assertEquals(1595.12, list.getFrequency(0).getFrequency());
        // The value is taken from the IR intensity column: 65.43210 reads as 65.4321.
        assertEquals(65.4321, list.getFrequency(0).getValue());
        assertEquals(3657.05, list.getFrequency(1).getFrequency());
        assertEquals(4.2, list.getFrequency(1).getValue());
    }

    @Test
    void spectrumFileIsSortedByFrequency() throws Exception {
        Job job = new Job(dir.toFile());
        // The content of the spectrum data group, "eV", becomes the list's unit.
        job.getControlData().getControlField("spectrum").setContent("eV");
        // The rows are descending, 6.5 then 4.25, and are expected back ascending; the comment row
        // yields nothing.
        Files.writeString(dir.resolve("spectrum"), String.join(System.getProperty("line.separator"),
                "# excitation energies (eV) and oscillator strengths", "  6.5  0.025", "  4.25  0.05"));

        FrequencyList list = new FrequencyReader().readFrequency(job, FrequencyReader.SPECTRUM);

        assertEquals(2, list.size());
        assertEquals(4.25, list.getFrequency(0).getFrequency());
        assertEquals(0.05, list.getFrequency(0).getValue());
        assertEquals(6.5, list.getFrequency(1).getFrequency());
        assertEquals("eV", list.getUnit());
    }
}
