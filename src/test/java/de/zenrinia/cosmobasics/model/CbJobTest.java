/*
 * Exercises Job, built on a bare temp directory, in three areas: how it offers itself to drag and
 * drop, how getStatus follows the start time, stop time, crash flag and convergence flags, and how
 * setProcessReader drains a helper process's standard output and error. The process cases start
 * real "sh -c" commands, so they need a POSIX shell.
 */
package de.zenrinia.cosmobasics.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.projects.Job;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The job model: a job dragged in the project tree, its status as the run goes on, and the output
 * of the helper processes it reads.
 */
class CbJobTest {

    @Test
    void jobIsTransferredAsItselfOrAsItsDirectory(@TempDir File dir) throws Exception {
        Job job = new Job(dir);
        assertTrue(job.isDataFlavorSupported(CbJob.JOB_FLAVOR));
        // The flavor constant is declared in CbJob, and a Job answers it with the very same
        // object, not a copy.
        assertSame(job, job.getTransferData(CbJob.JOB_FLAVOR));
        // The file-list flavor gives the job directory as a one-element list, and the string
        // flavor gives its bare name.
        assertEquals(List.of(dir), job.getTransferData(DataFlavor.javaFileListFlavor));
        assertEquals(dir.getName(), job.getTransferData(DataFlavor.stringFlavor));
        assertThrows(UnsupportedFlavorException.class, () -> job.getTransferData(DataFlavor.imageFlavor));
    }

    @Test
    void statusFollowsStartStopAndKill(@TempDir File dir) {
        Job job = new Job(dir);
        List<Integer> events = new ArrayList<>();
        // Only the event type is recorded, which shows which calls fire events.
        job.addProjectListener(e -> events.add(e.getType()));
        assertEquals(LocalRunnable.NOTSTARTED, job.getStatus());

        job.setStartTime(1000);
        job.fireProjectEvent(job, CbProjectEvent.JOB_START);
        assertEquals(LocalRunnable.RUN, job.getStatus());

        job.setRunError(true);
        // A run error outranks the running state. It is reset here so that it does not mask the
        // states that follow.
        assertEquals(LocalRunnable.RUNCRASH, job.getStatus());
        job.setRunError(false);

        // a killed run gets its start time as stop time
        job.setStopTime(job.getStartTime());
        assertEquals(LocalRunnable.STOPPED, job.getStatus());

        job.setStopTime(2000);
        job.setMosConverged(true);
        job.setConverged(true);
        assertEquals(LocalRunnable.CONVERGED, job.getStatus());
        // The setters fire nothing: the only event seen is the one fired by hand.
        assertEquals(List.of(CbProjectEvent.JOB_START), events);
    }

    @Test
    void helperProcessOutputIsReadAndLoginFailuresAreRaised(@TempDir File dir) throws Exception {
        Job job = new Job(dir);
        Process ok = new ProcessBuilder("sh", "-c", "echo listing").start();
        // With empty standard error the (boolean, Process) form returns true, and the stdout line
        // does not go into the error buffer.
        assertTrue(job.setProcessReader(false, ok));
        assertEquals("", job.getSbError().toString());

        Process failing = new ProcessBuilder("sh", "-c", "echo partial; echo 'FATAL ERROR: Network error: Connection refused' 1>&2").start();
        // The (Process, boolean) form raises on a "FATAL ERROR" line on standard error and puts
        // the error text in the message.
        CbJob.PuttyException e = assertThrows(CbJob.PuttyException.class, () -> job.setProcessReader(failing, false));
        assertTrue(e.getMessage().contains("Connection refused"));
        // The error buffer is filled before the exception leaves.
        assertTrue(job.getSbError().toString().startsWith("FATAL ERROR"));

        Process warning = new ProcessBuilder("sh", "-c", "echo 'rm: cannot remove' 1>&2").start();
        // Error output without "FATAL ERROR" is not raised; it only makes the result false.
        assertFalse(job.setProcessReader(false, warning));
    }

    @Test
    void longErrorOutputDoesNotBlockTheReader(@TempDir File dir) throws Exception {
        Job job = new Job(dir);
        // 200000 bytes go to standard error before a single line reaches standard output, so a
        // reader that waited on stdout alone would stall against the blocked shell.
        Process noisy = new ProcessBuilder("sh", "-c", "head -c 200000 /dev/zero | tr '\\0' x 1>&2; echo done").start();
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> job.setProcessReader(false, noisy)));
        // One 200000-character line without a newline, plus one more character that the reader
        // adds.
        assertEquals(200001, job.getSbError().length());
    }
}
