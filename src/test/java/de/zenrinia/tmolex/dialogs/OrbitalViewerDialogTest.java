package de.zenrinia.tmolex.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.dialogs.orbitalView.OrbitalPropertySelectionPanel;
import de.zenrinia.tmolex.projects.Job;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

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
        File d = new File(dir, "job_SP_1");
        d.mkdirs();
        Files.writeString(new File(d, "control").toPath(), String.join("\n", "$title", "$symmetry c1",
                "$coord    file=coord", "$closed shells", " a       1                                      ( 2 )",
                "$scfmo    file=mos", "$end", ""));
        Files.writeString(new File(d, "coord").toPath(), "$coord\n  0.0  0.0  0.0  h\n  0.0  0.0  1.4  h\n$end\n");
        Files.writeString(new File(d, "mos").toPath(), String.join("\n", "$scfmo    scfconv=7   format(4d20.14)",
                "     1  a      eigenvalue=-.50000000000000D+00   nsaos=2",
                "0.10000000000000D+010.00000000000000D+00",
                "     2  a      eigenvalue=0.20000000000000D+00   nsaos=2",
                "0.00000000000000D+000.10000000000000D+01", "$end", ""));
        Job job = new Job(d);
        job.getControlData().readControl(new File(d, "control"), false);
        job.setStartTime(1);
        COSMObuildBridge.getOrbitalViewerDialog(job, null).dispose();
        File newDir = new File(dir, "job_new");
        newDir.mkdirs();
        // the copy reads the old job's control back, which gives its molecule a new orbital list
        Job.createNewControlData(job, new Job(newDir), false, true, false, false);

        OrbitalViewerDialog ovd = COSMObuildBridge.getOrbitalViewerDialog(job, null);

        Field panel = OrbitalViewerDialog.class.getDeclaredField("orbitalPropertySelectionPanel");
        panel.setAccessible(true);
        assertEquals(2, ((OrbitalPropertySelectionPanel) panel.get(ovd)).countCalculatedOrbitals());
        ovd.dispose();
    }
}
