/*
 * Checks the text link between description and extension for CbFileFilter's three scan export
 * filters.
 */
package de.zenrinia.cosmobasics.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CbFileFilterTest {

    /** MoleculeEditor.actionSaveScanStructures takes the extension from "*.sdf", "*.ml2" or "*.pdb" in the filter's description. */
    @Test
    void scanExportFiltersNameTheirExtensionAsTheExportLooksForIt() {
        for (CbFileFilter f : new CbFileFilter[] {CbFileFilter.SDFFILTER, CbFileFilter.ML2FILTER, CbFileFilter.PDBFILTER}) {
            // With an extension such as ".sdf", including its dot, the pattern is "*.sdf". The
            // description is shown on failure.
            assertTrue(f.getDescription().contains("*" + f.getExtension()), f.getDescription());
        }
    }
}
