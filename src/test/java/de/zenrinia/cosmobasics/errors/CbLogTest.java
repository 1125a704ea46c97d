/*
 * Points CbLog at a temporary folder, logs one warning with an exception through the error logger,
 * and reads the error log file back. closeAll runs before setup to drop files that earlier tests
 * opened. It runs again before reading so the handlers have flushed and released the file.
 */
package de.zenrinia.cosmobasics.errors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CbLogTest {

    @Test
    void loggedErrorEndsUpInTheErrorLogFile(@TempDir Path dir) throws Exception {
        CbLog.closeAll(); // log files that other tests' program classes opened
        CbLog.getCbLogger(dir.toString(), "test", "test_err");
        CbLog.getErrorLogger().log(Level.WARNING, "reader failed", new IllegalStateException("boom"));
        CbLog.closeAll();
        String errLog = Files.readString(dir.resolve("test_err.log"));
        assertTrue(errLog.contains("reader failed"));
        assertTrue(errLog.contains("IllegalStateException: boom"));
        assertTrue(Files.exists(dir.resolve("test.log")));
    }
}
