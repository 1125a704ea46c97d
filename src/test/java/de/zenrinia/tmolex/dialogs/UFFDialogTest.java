/*
 * Runs a UFF optimization of water end to end against the stubs/turbomole tree. Static
 * configuration fields are filled only where they are still null, and TURBODIR and the temp
 * directory are pointed elsewhere. A job directory with control and coord files is built and read,
 * and the dialog's start button is clicked by reflection. The test then polls for a ready
 * optimization with coordinates. The finally block puts the temp directory and TURBODIR back even
 * if an assertion fails.
 */
package de.zenrinia.tmolex.dialogs;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UFFDialogTest {

    @TempDir
    File dir;

    @Test
    void finishedRunCarriesTheOptimizedCoordinates() throws Exception {
        Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        // The value is set only when it is null, so a directory already filled in by an earlier
        // test in the same JVM is kept.
        if (appl.get(null) == null) appl.set(null, dir.toString());
        // set by the program's start
        if (CbConfiguration.APPLICATION == null) CbConfiguration.APPLICATION = "TmoleX";
        CbPreferences preferences = TxPreferencesHandler.getInstance().getUserPreferences();
        String turbodir = preferences.getTurbodir();
        // the stand-ins' directory as TURBODIR, and a temp dir, as set at the program's start
        preferences.setTurbodir(new File("stubs/turbomole").getAbsolutePath());
        // The old tmpDir value is read before it is replaced, so the finally block can restore it.
        Field tmp = TmoleXRessources.class.getDeclaredField("tmpDir");
        tmp.setAccessible(true);
        Object tmpDir = tmp.get(null);
        tmp.set(null, dir.getPath());
        try {
            File d = new File(dir, "job_water");
            d.mkdirs();
            Files.writeString(new File(d, "control").toPath(), "$title\n$symmetry c1\n$coord    file=coord\n$end\n");
            Files.writeString(new File(d, "coord").toPath(),
                    "$coord\n  0.0  0.0  0.23  o\n  0.0  1.47  -0.89  h\n  0.0  -1.47  -0.89  h\n$end\n");
            Job job = new Job(d);
            job.getControlData().readControl(new File(d, "control"), false);
            // The editor and the job are attached after construction, before the start button is
            // clicked.
            UFFDialog dialog = new UFFDialog(job.getControlData().getMolecule(), d.getName(), COSMObuild.getCOSMOBuild(false));
            dialog.setM_editor(new MoleculeEditor(new EditableMolecule(job.getControlData().getMolecule())));
            dialog.setM_job(job);
            // The start button is reached through reflection and clicked directly, without showing
            // the dialog.
            Field start = UFFDialog.class.getDeclaredField("btnStartCalculation");
            start.setAccessible(true);

            ((CbButton) start.get(dialog)).doClick();
            // 300 polls of 100 ms allow about 30 seconds. getOptimization is checked for null
            // first, because it may still be null before the run has begun.
            for (int i = 0; i < 300 && (dialog.getOptimization() == null || !dialog.getOptimization().isReady()); i++) {
                Thread.sleep(100);
            }

            assertTrue(dialog.getOptimization().isReady());
            // A ready optimization must also carry coordinates, not just report that it is done.
            assertNotNull(dialog.getOptimization().getCoords());
        } finally {
            tmp.set(null, tmpDir);
            preferences.setTurbodir(turbodir);
        }
    }
}
