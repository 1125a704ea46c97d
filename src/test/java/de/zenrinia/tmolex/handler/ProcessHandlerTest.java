/*
 * Tests the shared ProcessHandler singleton: its queue of jobs that wait for memory, and a control
 * pass over a job whose directory is missing. Both tests first make sure the application directory
 * and the preferences exist, since the handler is used right after. The memory check is a static
 * switch, so the first test turns it off again in finally.
 */
package de.zenrinia.tmolex.handler;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.model.BasicProcessHandler;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local job queue: a job that does not fit into memory waits there until it is started or
 * taken out.
 */
class ProcessHandlerTest {

    @Test
    void waitingJobIsQueuedOnceAndTakenOutAgain(@TempDir File dir) throws Exception {
        CbConfiguration.getApplDirectory("TmoleX");
        TxPreferencesHandler.getInstance();
        Job job = new Job(dir);
        // the memory of the start panel, more than any machine has
        job.getJobType().setCoreData(99999999, 1);
        BasicProcessHandler handler = ProcessHandler.getInstance();
        // The memory check is static and shared, so it must be switched off again for later tests.
        BasicProcessHandler.setCheckMemory(true);
        try {
            // the retry timer starts the waiting job again every second
            handler.startJob(job);
            // A second start of the same waiting job must not queue it twice, as the one-element
            // list shows.
            handler.startJob(job);
            assertEquals(List.of(job), handler.getJobsToRun());
            assertTrue(job.isStartRun());

            // Taking the job out must clear both the queue and its start-run flag.
            handler.removeJobToRun(job);
            assertTrue(handler.getJobsToRun().isEmpty());
            assertFalse(job.isStartRun());
        } finally {
            BasicProcessHandler.setCheckMemory(false);
        }
    }

    @Test
    void controlPassGoesOnWhenTheJobDirectoryIsGone(@TempDir File dir) {
        CbConfiguration.getApplDirectory("TmoleX");
        TxPreferencesHandler.getInstance();
        // the job's directory was deleted while the job ran
        Job job = new Job(new File(dir, "job_deleted"));

        // Controller is an inner class, so it is built on the handler instance, and its run is
        // called directly on the test thread.
        assertDoesNotThrow(((ProcessHandler) ProcessHandler.getInstance()).new Controller(job)::run);
    }
}
