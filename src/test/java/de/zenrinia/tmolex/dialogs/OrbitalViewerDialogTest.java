/*
 * Tests of orbital viewing for a small H2 job built by h2: the viewer dialog's orbital list after
 * the job was copied, and a plot run whose excited-state density step cannot start. The first test
 * goes through COSMObuildBridge and reads the dialog's private panel by reflection. The second
 * drives a ViewerJob and waits on its out events for the end of the run. It swaps the shared
 * TURBODIR preference and restores it in finally, so later tests see the old value.
 */
package de.zenrinia.tmolex.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.dialogs.orbitalView.OrbitalPropertySelectionPanel;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ViewerJob;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrbitalViewerDialogTest {

    @TempDir
    File dir;

    @Test
    void dialogShownAgainAfterTheJobWasCopiedListsTheJobsOrbitals() throws Exception {
        TmoleXRessources.setPathes(new File("stubs/turbomole"));
        // set by the program's start
        if (CbConfiguration.APPLICATION == null) CbConfiguration.APPLICATION = "TmoleX";
        // Orbital 2, with eigenvalue 0.2, brings the mos file to two orbitals, and that is the
        // count the dialog must list at the end.
        File d = h2("     2  a      eigenvalue=0.20000000000000D+00   nsaos=2",
                "0.00000000000000D+000.10000000000000D+01");
        Job job = new Job(d);
        job.getControlData().readControl(new File(d, "control"), false);
        job.setStartTime(1);
        // Opening and disposing a dialog once makes the later call the case of a dialog that is
        // shown again.
        COSMObuildBridge.getOrbitalViewerDialog(job, null).dispose();
        File newDir = new File(dir, "job_new");
        newDir.mkdirs();
        // the copy reads the old job's control back, which gives its molecule a new orbital list
        Job.createNewControlData(job, new Job(newDir), false, true, false, false);

        // This second dialog must take its orbitals from the molecule's new list, which the copy
        // made.
        OrbitalViewerDialog ovd = COSMObuildBridge.getOrbitalViewerDialog(job, null);

        // The panel field is private, so it is read by reflection. The expected 2 counts orbital 1
        // from h2 plus the added orbital 2.
        Field panel = OrbitalViewerDialog.class.getDeclaredField("orbitalPropertySelectionPanel");
        panel.setAccessible(true);
        assertEquals(2, ((OrbitalPropertySelectionPanel) panel.get(ovd)).countCalculatedOrbitals());
        ovd.dispose();
    }

    @Test
    void orbitalCalculatedWithAnExcitedStateDensityNoProgramMakesEndsTheRun() throws Exception {
        CbPreferences preferences = TxPreferencesHandler.getInstance().getUserPreferences();
        String turbodir = preferences.getTurbodir();
        // the stand-ins' directory as TURBODIR, as set at the program's start
        preferences.setTurbodir(new File("stubs/turbomole").getAbsolutePath());
        try {
            // No further orbitals, so the job has only orbital 1 of irrep a.
            File d = h2();
            Job job = new Job(d);
            job.getControlData().readControl(new File(d, "control"), false);
            // a single-point excited-state spectrum with DFT, which leaves $soes off
            job.getJobType().setLevel(JobType.DFT);
            job.getJobType().setGeo(false, false);
            job.getJobType().setMethod(JobType.EX_STATE, false, 21);
            ViewerJob viewerJob = new ViewerJob(job);
            // PLV format, so the plot of orbital 1 of irrep a is expected as 1a.plv in the job
            // directory.
            viewerJob.setFormat(ViewerJob.FORMAT_PLV);
            CountDownLatch ended = new CountDownLatch(1);
            // Only out events of type 1 count down the latch, and the test treats that type as the
            // end of the run.
            viewerJob.addOutListener(e -> {
                if (e.getType() == 1) ended.countDown();
            });

            // without $soes no program makes the excited-state density, so nothing starts
            assertFalse(viewerJob.calculateSpecBin(" dens"));
            // " mo 1" asks for orbital 1. The run must still start, end within 20 seconds and
            // leave its plot file.
            assertTrue(viewerJob.calculate(" mo 1"));
            assertTrue(ended.await(20, TimeUnit.SECONDS));
            assertTrue(new File(d, "1a.plv").exists());
        } finally {
            // Restored even when an assertion fails, since the preferences object is shared with
            // every later test.
            preferences.setTurbodir(turbodir);
        }
    }

    /** a closed-shell H2 job with one occupied orbital, then the given further orbitals */
    private File h2(String... moreOrbitals) throws Exception {
        // The name is fixed, so each test gets exactly one job directory in its own TempDir.
        File d = new File(dir, "job_SP_1");
        d.mkdirs();
        Files.writeString(new File(d, "control").toPath(), String.join("\n", "$title", "$symmetry c1",
                "$coord    file=coord", "$closed shells", " a       1                                      ( 2 )",
                "$scfmo    file=mos", "$end", ""));
        Files.writeString(new File(d, "coord").toPath(), "$coord\n  0.0  0.0  0.0  h\n  0.0  0.0  1.4  h\n$end\n");
        // With format(4d20.14) every coefficient takes 20 characters, for example
        // 0.10000000000000D+01. So two coefficients are written without a space between them,
        // matching nsaos=2.
        List<String> mos = new ArrayList<>(List.of("$scfmo    scfconv=7   format(4d20.14)",
                "     1  a      eigenvalue=-.50000000000000D+00   nsaos=2", "0.10000000000000D+010.00000000000000D+00"));
        mos.addAll(List.of(moreOrbitals));
        mos.addAll(List.of("$end", ""));
        Files.writeString(new File(d, "mos").toPath(), String.join("\n", mos));
        return d;
    }
}
