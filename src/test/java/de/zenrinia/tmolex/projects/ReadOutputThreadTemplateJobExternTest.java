package de.zenrinia.tmolex.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobasics.util.runExternal.Machine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The poll of a template job on a remote machine, which lists the remote job directory with the
 * install's pssh. CbConfiguration reads user.dir once, so the poll runs in its own JVM (the main
 * method below) started in an install whose pssh is a script.
 */
class ReadOutputThreadTemplateJobExternTest {

    /**
     * Child JVM: polls a template job with one sub-job, without a job type unless a second
     * argument is given, and prints whether the sub-job was seen starting.
     */
    public static void main(String[] args) {
        ExternalTemplateJob job = new ExternalTemplateJob(new TemplateJob());
        Machine machine = new Machine();
        machine.setUser("u");
        machine.setName("localhost");
        machine.setNoPassword(true);
        job.setMachine(machine);
        job.setExternSaveDirectory(args[0]);
        job.setCorrectedExternSaveDirectory(args[0]);
        Job sub = new Job();
        if (args.length == 1) {
            sub.setJobType(null);
        }
        job.getJobList().addJob(1, sub, false, false);
        new ReadOutputThreadTemplateJobExtern(new File(args[0]), job).run();
        System.out.print(sub.getStartTime() != 0);
    }

    private static String poll(Path install, String... args) throws Exception {
        Path putty = Files.createDirectories(install.resolve("extapps/putty"));
        Files.writeString(putty.resolve("pssh"), "#!/bin/sh\necho '.:'\necho Job_Started\n");
        putty.resolve("pssh").toFile().setExecutable(true);
        Path cwd = Files.createDirectories(install.resolve("TmoleX"));
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Duser.home=" + install, "-cp", System.getProperty("java.class.path"),
                ReadOutputThreadTemplateJobExternTest.class.getName()));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).directory(cwd.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    @Test
    void aSingleSubJobWithoutTypeIsSeenStarting(@TempDir Path tmp) throws Exception {
        assertEquals("true", poll(tmp.resolve("install"), tmp.resolve("remote").toString()));
    }

    @Test
    void theListingRunsPsshFromAnInstallPathWithASpace(@TempDir Path tmp) throws Exception {
        assertEquals("true", poll(tmp.resolve("my install"), tmp.resolve("remote").toString(), "typed"));
    }
}
