/*
 * Tests Calc's work with external programs: reading a process whose error output fills a pipe
 * before standard output ends, and passing an input path containing a space. Each test subclasses
 * Calc with readTab overridden to do nothing.
 */
package jp.co.cyroro.cosmo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalcTest {

    @Test
    void muchErrorOutputIsReadWithoutHanging() throws Exception {
        Calc calc = new Calc(null, null, null, null, 298.15, new double[0]) {
            @Override
            protected void readTab() {
            }
        };
        // The reader is reached by reflection with access checks off, so its exceptions arrive
        // wrapped in InvocationTargetException.
        Method reader = Calc.class.getDeclaredMethod("setProcessReader", Process.class);
        reader.setAccessible(true);
        // more error output than a pipe holds, written before standard output ends
        Process process = new ProcessBuilder("sh", "-c", "i=0; while [ $i -lt 3000 ]; do echo 'warning: line of error output' >&2; i=$((i+1)); done; echo done").start();
        try {
            // The preemptive ten-second limit turns a deadlock on a full error pipe into a failure
            // rather than a hung test run.
            InvocationTargetException e = assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> assertThrows(InvocationTargetException.class, () -> reader.invoke(calc, process)));
            // The error text must be raised as an IOException whose message starts with the first
            // error line.
            assertTrue(e.getCause() instanceof IOException && e.getCause().getMessage().startsWith("warning: line of error output\n"));
        } finally {
            process.destroyForcibly();
        }
    }

    @Test
    void anInputFileInADirectoryWithASpaceIsOneArgument(@TempDir Path tmp) throws Exception {
        Calc calc = new Calc(null, null, null, null, 298.15, new double[0]) {
            @Override
            protected void readTab() {
            }
        };
        Path program = tmp.resolve("cosmo");
        Files.writeString(program, "#!/bin/sh\necho \"$1\" > \"$(dirname \"$0\")/arg\"\n");
        program.toFile().setExecutable(true);
        String inName = Files.createDirectories(tmp.resolve("my run")).resolve("calc.inp").toString();
        calc.runCOSMO(program.toString(), inName);
        // Matching the whole path shows it arrived as one argument, not split at the space in "my
        // run".
        assertEquals(inName, Files.readString(tmp.resolve("arg")).trim());
    }
}
