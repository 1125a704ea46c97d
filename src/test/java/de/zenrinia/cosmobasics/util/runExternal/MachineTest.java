/*
 * Checks two Machine outputs. One is the queue header, whose job name placeholder is filled in on
 * each call. The other is the pssh login arguments, which pass the password through a file that
 * only its owner can read.
 */
package de.zenrinia.cosmobasics.util.runExternal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;

/**
 * The queue script header that every job on a queueing machine is given, and the login arguments
 * of pssh and pscp.
 */
class MachineTest {

    @Test
    void eachJobGetsItsOwnNamesInTheQueueHeader() {
        Machine machine = new Machine();
        machine.setQueueContentbefor("#$ -N <job_name>");
        assertEquals("#$ -N opt1", machine.getQueueContentbefor(true, "proj", "opt1"));
        // A second call with another name gives that name, so the first call did not overwrite the
        // placeholder in the stored template.
        assertEquals("#$ -N opt2", machine.getQueueContentbefor(true, "proj", "opt2"));
    }

    @Test
    void thePasswordGoesInAFileAndNotOnTheCommandLine() throws Exception {
        Machine machine = new Machine();
        machine.setUser("u");
        machine.setName("h");
        machine.setPassword("secret");
        String[] args = machine.getLoginWithPasswordssh().split(" ");
        assertEquals(3, args.length);
        assertEquals("-pwfile", args[0]);
        assertEquals("u@h", args[2]);
        Path file = Path.of(args[1]);
        assertEquals("secret", Files.readString(file));
        // Owner read and write only; getPosixFilePermissions throws UnsupportedOperationException
        // on a file system without POSIX attributes.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
        assertFalse(machine.getPasswordAndParameterscp().contains("secret"));
    }
}
