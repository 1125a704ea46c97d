/*
 * Stand-in for the RDKit Java wrapper (org.RDKit, native GraphMolWrap), which no registry serves.
 * Written from its callers (de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface,
 * chemistry.Molecule); the chemistry is handed on to CDK. Reads the molecules of a SMILES file (one a line, columns split at any delimiter character).
 */
package org.RDKit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SmilesMolSupplier {

    private final List<String> lines = new ArrayList<>();
    private final String splitRegex;
    private final int smilesColumn;
    private final int nameColumn;
    private int next = 0;

    public SmilesMolSupplier(String path, String delimiter, int smilesColumn, int nameColumn,
            boolean titleLine, boolean sanitize) {
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new GenericRDKitException("File error: " + path);
        }
        if (titleLine && !lines.isEmpty()) {
            lines.remove(0);
        }
        this.splitRegex = "[" + Pattern.quote(delimiter) + "]+";
        this.smilesColumn = smilesColumn;
        this.nameColumn = nameColumn;
    }

    /** The molecule of the next line, or null when its SMILES is invalid or no line is left. */
    public ROMol next() {
        if (atEnd()) {
            return null;
        }
        String[] columns = lines.get(next++).split(splitRegex);
        ROMol mol = smilesColumn < columns.length ? RWMol.MolFromSmiles(columns[smilesColumn]) : null;
        if (mol != null && nameColumn >= 0 && nameColumn < columns.length) {
            mol.setProp("_Name", columns[nameColumn]);
        }
        return mol;
    }

    public boolean atEnd() {
        return next >= lines.size();
    }
}
