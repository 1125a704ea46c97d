package de.zenrinia.cosmobasics.processing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A COSMOtherm run from the program's binary folder. */
class COSMOthermJobTest {

    @Test
    void missingExecutableIsReportedAsFailure(@TempDir Path dir) {
        // the binary folder exists, but holds no executable
        COSMOthermJob job = new COSMOthermJob(dir.toString(), dir.toString(), dir.toString());
        assertFalse(job.callForCOSMOFile(new String[] {"f=a.ccf fdir=\"" + dir + "\""}, "AWPS ACCC"));
        assertTrue(job.hasErrorMessage());
    }
}
