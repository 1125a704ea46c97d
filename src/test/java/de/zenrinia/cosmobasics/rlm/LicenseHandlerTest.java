/*
 * Builds a LicenseHandler on a one-line license file in a temp directory and expects it to grant
 * nothing: the handler reports not okay, the application check fails, and no license is recorded
 * as last checked.
 */
package de.zenrinia.cosmobasics.rlm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseHandlerTest {

    @Test
    void everyCheckoutIsRefused(@TempDir Path dir) throws Exception {
        File licFile = Files.writeString(dir.resolve("license.lic"), "LICENSE turbomole 7.3 permanent uncounted\n").toFile();
        LicenseHandler handler = new LicenseHandler(licFile.getAbsolutePath());
        assertFalse(handler.isHandlerOkay());
        assertFalse(handler.isLicenseOkayForApp(LicenseHandler.APP_TURBOMOLE, true));
        assertNull(handler.getLastCheckedLicense());
    }
}
