/*
 * Checks that the licence file name from the TmoleX resource bundle ends in the EXT_TXT extension.
 * It also checks that CbConfiguration's RLM licence path is that name inside a LICENSE folder of
 * the TURBOMOLE directory under the program directory.
 */
package de.zenrinia.tmolex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.JHelper;

import java.io.File;

import org.junit.jupiter.api.Test;

class LicenceFolderTest {

    @Test
    void importedLicenceIsTheFileTheChecksRead() throws Exception {
        // Import license copies a chosen license.lic to TURBODIR/LICENSE/<FI_NODELOCK_LICENSE_RLM>
        // when its extension is EXT_TXT; that must be the file the licence checks read
        String rlmName = TmoleX.resBTmoleX.getString("FI_NODELOCK_LICENSE_RLM");
        // Both strings come from resource bundles, so editing either bundle entry can break this
        // equality.
        assertEquals(CbConfiguration.resBCbasics.getString("EXT_TXT"), JHelper.getExtension(new File(rlmName)));
        // The expected path is built with File.separator and made absolute, so it depends on the
        // platform in the same way as the configured path.
        assertEquals(new File(CbConfiguration.getProgDirectory(), CbConfiguration.resBCbasics.getString("TURBOMOLE_DIR")
                + File.separator + "LICENSE" + File.separator + rlmName).getAbsolutePath(),
                CbConfiguration.getRlmLicenseFilePathTurbomole());
    }
}
