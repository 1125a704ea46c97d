/*
 * Three JUnit tests build Job objects on a temporary directory and check what a job works out from
 * its job type and its control data. The first checks the geometry-cycle parameter a job is given
 * when it starts. The second checks the method a job recovers from the subtitle after being opened
 * again. The third checks the type and output file recognised from the files of a finished Fukui
 * run.
 */
package de.zenrinia.tmolex.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs opened from a control file: continuing a geometry optimisation, a dispersion DFT job, and a
 * finished Fukui run.
 */
class JobRestartAndFukuiTest {

    /**
     * JUnit makes a fresh empty directory for each test and deletes it afterwards, so the Job
     * objects of one test never see the files of another.
     */
    @TempDir
    File dir;

    @Test
    void geometryJobWithoutParameterGetsOneWhenStarted() {
        // The return value is thrown away; the call is made only so that getInstance has run
        // before any Job is built.
        TxPreferencesHandler.getInstance();
        Job job = new Job(dir);
        job.getJobType().setGeo(true, false);
        // No parameter was set before the start. The assertion then needs the parameter to contain
        // " -c " followed by whatever getParamGeoCycles returns.
        job.startSingle("jobex");
        assertNotNull(job.getParameter());
        assertTrue(job.getParameter().contains(" -c " + job.getJobType().getParamGeoCycles()));
    }

    @Test
    void dispersionDftJobOpenedAgainKeepsItsMethod() {
        TxPreferencesHandler.getInstance();
        Job job = new Job(dir);
        job.getJobType().setLevel(JobType.DFT_DISP, false);
        job.getJobType().setMethod(JobType.FREQ, false, 0);
        // A second Job on the same directory shares no object with the first. The settings made
        // above reach it only through the subtitle text set below, which is the first job type's
        // toString().
        Job opened = new Job(dir);
        opened.getControlData().getControlField("subtitle").setContent(job.getJobType().toString());
        opened.getControlData().getControlField("subtitle").setActive(true);
        // checkControldata has to run after the subtitle has both its content and its active flag,
        // because the method asserted next is taken from that field.
        opened.getJobType().checkControldata();
        assertEquals(JobType.FREQ, opened.getJobType().getMethod());
    }

    @Test
    void finishedFukuiRunIsASinglePointFukuiJob() throws Exception {
        // The control file records ridft as the last step. Together with fukui.out and the
        // FUKUI_CONVERGED marker file, these are the traces of a finished Fukui run.
        Files.writeString(new File(dir, "control").toPath(), "$title\n$last step     ridft\n$end\n");
        Files.writeString(new File(dir, "fukui.out").toPath(), " Fukui indices\n");
        new File(dir, "FUKUI_CONVERGED").createNewFile();
        Job job = new Job(dir);
        job.getControlData().getControlField("last step").setActive(true);
        // The geometry flag is set true on purpose, so that assertFalse below shows
        // readAndCheckJobContents clears it for a single-point Fukui job.
        job.getJobType().setGeo(true, false);
        assertTrue(job.readAndCheckJobContents(new File(dir, "control")));
        assertFalse(job.getJobType().isGeo());
        assertEquals(JobType.PROPERTY_FUKUI, job.getJobType().getMethod());
        assertEquals("fukui.out", job.getStrOut());
    }
}
