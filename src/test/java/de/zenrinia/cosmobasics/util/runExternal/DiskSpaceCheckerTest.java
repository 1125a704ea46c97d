package de.zenrinia.cosmobasics.util.runExternal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The disk space check of a remote directory, which runs the install's pssh. CbConfiguration reads
 * user.dir once, so the check runs in its own JVM (the main method below) started in an install
 * whose pssh is a script.
 */
class DiskSpaceCheckerTest {

    /** Child JVM: checks the space for /r on u@localhost and prints whether there is enough. */
    public static void main(String[] args) {
        Machine machine = new Machine();
        machine.setUser("u");
        machine.setName("localhost");
        machine.setPassword("pw");
        System.out.print(DiskSpaceChecker.checkDiskSpace(machine, "/r", "."));
    }

    @Test
    void theCheckRunsPsshFromAnInstallPathWithASpace(@TempDir Path tmp) throws Exception {
        Path putty = Files.createDirectories(tmp.resolve("my install/extapps/putty"));
        // Reports far more than any local disk holds, so a check that ran says "not enough".
        Files.writeString(putty.resolve("pssh"), "#!/bin/sh\n[ \"$3\" = u@localhost ]"
                + " && [ \"$*\" = \"$1 $2 u@localhost /bin/sh -c \\\"cd /r/; du -s\\\"\" ] && echo '999999999999 .'\n");
        putty.resolve("pssh").toFile().setExecutable(true);
        Path cwd = Files.createDirectories(tmp.resolve("my install/TmoleX"));
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Duser.home=" + tmp, "-cp", System.getProperty("java.class.path"),
                DiskSpaceCheckerTest.class.getName())
                .directory(cwd.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals("false", new String(p.getInputStream().readAllBytes()).trim());
        assertEquals(0, p.waitFor());
    }
}
