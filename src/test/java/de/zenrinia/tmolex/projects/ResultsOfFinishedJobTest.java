/*
 * JUnit tests check what a finished job hands on to the next step. One test checks the control
 * data copied into a new job, one checks the .energy file written by writeGasphaseGeometry, and
 * one checks the program names set for the next run. jobDir writes the same control file into a
 * named directory, together with a coord file of two hydrogen atoms on the z axis. The tests then
 * change files or settings in order, re-read where needed, and compare the results.
 */
package de.zenrinia.tmolex.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleXRessources;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What a finished job hands on: to a new job made from it, to its .energy export, and to the
 * programs of its next run.
 */
class ResultsOfFinishedJobTest {

    @TempDir
    File dir;

    /**
     * Besides the coordinates, the control file points to the spectrum and normal-mode files used
     * by the export test, and gives $nvibro 6. The last empty string adds a newline after $end.
     */
    private static final String CONTROL = String.join("\n", "$title", "$symmetry c1", "$coord    file=coord",
            "$vibrational spectrum    file=vibspectrum", "$vibrational normal modes    file=vib_normal_modes",
            "$nvibro 6", "$end", "");

    private File jobDir(String name, String z) throws Exception {
        // This path is relative, unlike the absolute one in ProjectMoveCopyTest, so it resolves
        // against the current working directory.
        TmoleXRessources.setPathes(new File("stubs/turbomole"));
        File d = new File(dir, name);
        d.mkdirs();
        Files.writeString(new File(d, "control").toPath(), CONTROL);
        // The second hydrogen sits at z on the axis. With z = 1.4 the two atoms are 1.4 apart in
        // the coord file's units.
        Files.writeString(new File(d, "coord").toPath(), "$coord\n  0.0  0.0  0.0  h\n  0.0  0.0  " + z + "  h\n$end\n");
        return d;
    }

    @Test
    void newJobFromAFinishedOptimisationGetsTheOptimisedCoordinatesAndWhatWasSetSince() throws Exception {
        File oldDir = jobDir("job_GEO_1", "1.4");
        Job oldJob = new Job(oldDir);
        oldJob.getControlData().readControl(new File(oldDir, "control"), false);
        oldJob.setStartTime(1);
        // the optimisation has written the optimised geometry, read back as the end of the run does
        Files.writeString(new File(oldDir, "coord").toPath(), "$coord\n  0.0  0.0  0.0  h\n  0.0  0.0  1.2  h\n$end\n");
        // The second read passes true as an extra flag. It picks up the rewritten coordinates (z =
        // 1.2) while the job stays the same object with its start time of 1.
        oldJob.getControlData().readControl(new File(oldDir, "control"), false, true);
        // then a point group is applied on the finished job's page
        oldJob.getControlData().getMolecule().setPointGroup("d2h");
        File newDir = new File(dir, "job_new");
        newDir.mkdirs();
        Job newJob = new Job(newDir);

        Job.createNewControlData(oldJob, newJob, false, true, false, false);

        // The coord file is in bohr and the new molecule is compared in ångström: 1.2 ×
        // 0.5291772083 ≈ 0.63501, within a tolerance of 1e-4.
        assertEquals(1.2 * 0.5291772083, newJob.getControlData().getMolecule().getAtom(1).getPosition()[2], 1e-4);
        assertEquals("d2h", newJob.getControlData().getControlField("symmetry").getContent());
    }

    @Test
    void energyExportOfAFrequencyJobHoldsWavenumbersAndZeroPointEnergy() throws Exception {
        File d = jobDir("job_SP_1", "1.4");
        Files.writeString(new File(d, "vibspectrum").toPath(), String.join("\n", "$vibrational spectrum",
                "#  mode     symmetry     wave number   IR intensity    selection rules",
                "#                         cm**(-1)        km/mol         IR     RAMAN",
                "     1                        0.00         0.00000         -       -",
                "     2                        0.00         0.00000         -       -",
                "     3                        0.00         0.00000         -       -",
                "     4                        0.00         0.00000         -       -",
                "     5                        0.00         0.00000         -       -",
                "     6        a            4389.50         0.00000         YES     YES", "$end", ""));
        StringBuilder modes = new StringBuilder("$vibrational normal modes\n");
        // Two atoms give 6 coordinates per mode. Each mode r therefore takes two lines: "r 1" with
        // five values, then "r 2" with the sixth, which is 0.7 only for mode 6. Every value is a
        // 15-character fixed-point field.
        for (int r = 1; r <= 6; r++) {
            modes.append(String.format("%3d%3d", r, 1));
            for (int c = 0; c < 5; c++) modes.append(String.format("%15.10f", 0.0));
            modes.append(String.format("\n%3d%3d%15.10f\n", r, 2, r == 6 ? 0.7 : 0.0));
        }
        Files.writeString(new File(d, "vib_normal_modes").toPath(), modes + "$end\n");
        Job job = new Job(d);
        job.getControlData().readControl(new File(d, "control"), false);
        // set by the program's start
        if (CbConfiguration.APPLICATION == null) CbConfiguration.APPLICATION = "TmoleX";

        job.writeGasphaseGeometry();

        String energy = Files.readString(new File(d, "job_SP_1.energy").toPath());
        // Only mode 6 has a nonzero wavenumber, so 4389.5 is the only vibration written. Half of
        // 4389.5 cm⁻¹ is 2194.75 cm⁻¹, about 0.0100 hartree, hence the "0.01" the assertion looks
        // for.
        assertTrue(energy.contains("$vibrations\n4389.5\n$zpe\n0.01"), energy);
    }

    @Test
    void programsOfAnEarlierRunAreNotKeptForTheNextOne() {
        Job job = new Job(dir);
        job.getJobType().setGeo(false, false);
        job.getJobType().setMethod(7, false, 0);
        job.getJobType().setRaman(true);
        job.setExecutables();
        // The Raman setting makes setExecutables fill exe4 with "intense". This is the leftover
        // that the second half of the test must see dropped.
        assertEquals("intense", job.getExe4());
        job.getJobType().setRaman(false);
        job.getJobType().setMethod(5, false, 0);

        // reset() between the two setExecutables calls is what is under test. After it, exe2 is
        // "mpshift" and both exe3 and exe4 are null, instead of keeping values from the earlier
        // Raman setup.
        job.reset();
        job.setExecutables();

        assertEquals("mpshift", job.getExe2());
        assertNull(job.getExe3());
        assertNull(job.getExe4());
    }
}
