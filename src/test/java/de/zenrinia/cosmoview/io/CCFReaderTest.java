/*
 * Checks that both CCF readers, the viewer's own one and the basics one, report a file whose
 * content is not a cavity as an IOException rather than returning a result or failing with another
 * exception type. The application directory is resolved first, so both reads run under the
 * configuration the viewer sets up.
 */
package de.zenrinia.cosmoview.io;

import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmoview.COSMOmultiview;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CCFReaderTest {

    @Test
    void failedConversionIsAnIOException(@TempDir Path dir) throws Exception {
        // As at the viewer's start; the test's install directory holds no COSMOtherm.
        CbConfiguration.getApplDirectory(COSMOmultiview.LOG_FILE_NAME);
        // The file is placed in a JUnit temporary directory, so nothing is left behind, and its
        // single line cannot be parsed as a cavity.
        File ccf = dir.resolve("broken.ccf").toFile();
        Files.writeString(ccf.toPath(), "not a cavity\n");
        // The viewer's reader has printSurface switched on before reading. Both reads pass null to
        // read.
        assertThrows(IOException.class, () -> new CCFReader(ccf).set("printSurface", true).read(null));
        assertThrows(IOException.class, () -> new de.zenrinia.cosmobasics.io.CCFReader(ccf).read(null));
    }
}
