/*
 * Checks the "<job_name>" placeholder in Machine's queue header template.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The queue script header that every job on a queueing machine is given.
 */
class MachineTest {

    @Test
    void eachJobGetsItsOwnNamesInTheQueueHeader() {
        Machine machine = new Machine();
        machine.setQueueContentbefor("#$ -N <job_name>");
        // The placeholder is replaced by the job name, here the third argument.
        assertEquals("#$ -N opt1", machine.getQueueContentbefor(true, "proj", "opt1"));
        // A second job gets its own name, so the first call must not overwrite the stored
        // template.
        assertEquals("#$ -N opt2", machine.getQueueContentbefor(true, "proj", "opt2"));
    }
}
