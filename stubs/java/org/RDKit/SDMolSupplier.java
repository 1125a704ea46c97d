/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. Reads the molecules of an SD file one after the other.
 */
package org.RDKit;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;

public class SDMolSupplier {

    private final List<String> records = new ArrayList<>();
    private int next = 0;

    public SDMolSupplier(String path) {
        this(path, true);
    }

    public SDMolSupplier(String path, boolean sanitize) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new GenericRDKitException("File error: " + path);
        }
        StringBuilder record = new StringBuilder();
        for (String line : text.split("\r?\n", -1)) {
            if (line.startsWith("$$$$")) {
                records.add(record.toString());
                record.setLength(0);
            } else {
                record.append(line).append('\n');
            }
        }
        if (!record.toString().trim().isEmpty()) {
            records.add(record.toString());
        }
    }

    /** The next molecule, or null when its record can not be read or no record is left. */
    public ROMol next() {
        if (atEnd()) {
            return null;
        }
        return RDKFuncs.MolBlockToMol(records.get(next++), true, false, false);
    }

    public boolean atEnd() {
        return next >= records.size();
    }

    public int length() {
        return records.size();
    }

    public void moveTo(int idx) {
        next = idx;
    }

    public void delete() {
        records.clear();
    }
}
