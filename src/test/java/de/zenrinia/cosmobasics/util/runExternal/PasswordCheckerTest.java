package de.zenrinia.cosmobasics.util.runExternal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The password check of a remote machine, which runs the install's pssh. CbConfiguration reads
 * user.dir once, so the check runs in its own JVM (the main method below) started in an install
 * whose pssh is a script.
 */
class PasswordCheckerTest {

    /** Child JVM: checks the password of u@localhost and prints the home directory found. */
    public static void main(String[] args) {
        Machine machine = new Machine();
        machine.setUser("u");
        machine.setName("localhost");
        machine.setPassword("pw");
        System.out.print(PasswordChecker.checkPassword(machine, true));
    }

    @Test
    void theCheckRunsPsshFromAnInstallPathWithASpace(@TempDir Path tmp) throws Exception {
        Path putty = Files.createDirectories(tmp.resolve("my install/extapps/putty"));
        Files.writeString(putty.resolve("pssh"), "#!/bin/sh\n[ \"$1\" = -pwfile ] && [ \"$(cat \"$2\")\" = pw ]"
                + " && [ \"$3\" = u@localhost ] && [ \"$4\" = pwd ] && echo /home/u\n");
        putty.resolve("pssh").toFile().setExecutable(true);
        Path cwd = Files.createDirectories(tmp.resolve("my install/TmoleX"));
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Duser.home=" + tmp, "-cp", System.getProperty("java.class.path"),
                PasswordCheckerTest.class.getName())
                .directory(cwd.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals("/home/u", new String(p.getInputStream().readAllBytes()).trim());
        assertEquals(0, p.waitFor());
    }
}
