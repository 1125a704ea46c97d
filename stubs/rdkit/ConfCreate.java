// Stand-in for the external RDKit conformer program "confcreate" (see bin/confcreate); not the
// real program. Reads a SMILES file (SMILES, then an optional name, per line) and writes an SD file
// with one 3D structure per molecule, made by RDKitInterface.convertSMILES23D through the org.RDKit
// stand-in. The conformer options (-c -k -t -p -r -F -s -x) are read and not used: the stand-in
// builds a single conformer.
import de.zenrinia.cosmobasics.nativeinterfaces.RDKitInterface;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.RDKit.ROMol;

/**
 * Each dash-letter argument swallows the next as its value, leaving the two paths; each record's
 * title is the name column, else the SMILES, and exit status is 0 only when something was written.
 */
public class ConfCreate {
    public static void main(String[] args) throws Exception {
        List<String> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-") && args[i].length() == 2) {
                i++; // option value
            } else {
                files.add(args[i]);
            }
        }
        if (files.size() != 2) {
            System.err.println("usage: confcreate [options] in.smi out.sdf");
            System.exit(1);
        }
        int written = 0;
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Path.of(files.get(1))))) {
            for (String line : Files.readAllLines(Path.of(files.get(0)))) {
                String[] cols = line.trim().split("[ \t]+");
                if (cols[0].isEmpty()) {
                    continue;
                }
                ROMol mol = RDKitInterface.convertSMILES23D(cols[0]);
                if (mol == null) {
                    System.err.println("cannot parse SMILES " + cols[0]);
                    continue;
                }
                String block = mol.MolToMolBlock();
                int eol = block.indexOf('\n');
                out.print((cols.length > 1 ? cols[1] : cols[0]) + block.substring(eol < 0 ? 0 : eol));
                out.println("$$$$");
                written++;
            }
        }
        System.exit(written > 0 ? 0 : 1);
    }
}
