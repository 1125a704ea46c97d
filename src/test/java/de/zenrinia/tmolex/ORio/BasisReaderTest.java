/*
 * Reads the def2-SVP basis for oxygen from the basis library file, using the getBasis overload
 * that takes a File. It wraps the basis comment and content in a job file's $basis layout and
 * reads that text back through the overload that takes a String. The content read back must equal
 * the original.
 */
package de.zenrinia.tmolex.ORio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.zenrinia.tmolex.chemistry.TmolexBasis;

import java.io.File;

import org.junit.jupiter.api.Test;

class BasisReaderTest {

    /** A basis taken from the library and written into a job's basis file, as ControlWriter does, reads back. */
    @Test
    void basisWrittenWithItsCommentReadsBack() throws Exception {
        BasisReader reader = new BasisReader();
        TmolexBasis basis = reader.getBasis(new File("stubs/turbomole/basen/o"), "o", "def2-SVP");
        // Layout: "$basis", "*", element and basis name, the comment as stored, "*", the content,
        // "*", then "$end".
        String jobBasis = "$basis\n*\no def2-SVP\n" + basis.getComment() + "*\n" + basis.getContent() + "\n*\n$end";
        TmolexBasis again = reader.getBasis(jobBasis, "o", "def2-SVP");
        assertNotNull(again);
        assertEquals(basis.getContent(), again.getContent());
    }
}
