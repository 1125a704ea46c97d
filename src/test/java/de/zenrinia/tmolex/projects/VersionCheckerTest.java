/*
 * Tests VersionChecker.canRunWithMachine with a periodic job and a second machine whose Turbomole
 * version is higher than that of the job's own machine.
 */
package de.zenrinia.tmolex.projects;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.util.runExternal.Machine;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Turbomole version check of a job against a machine it may run on.
 */
class VersionCheckerTest {

    @Test
    void periodicJobCanRunOnANewerMachineThanItsOwn(@TempDir File dir) {
        ExternalJob job = new ExternalJob(new Job(dir));
        // The two machines differ only in their Turbomole version strings, 7.0 for the job's own
        // and 7.5 for the candidate.
        job.getJobType().setLevel(JobType.DFT_PERIODIC);
        Machine own = new Machine();
        own.setTurbomoleVersion("7.0");
        job.setMachine(own);
        Machine newer = new Machine();
        newer.setTurbomoleVersion("7.5");

        assertTrue(VersionChecker.canRunWithMachine(job, newer));
    }
}
