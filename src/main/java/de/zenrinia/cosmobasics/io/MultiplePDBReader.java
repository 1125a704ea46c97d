package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * The Class MultiplePDBReader reads a PDB file with more than one molecule
 * and returns a list of molecules.
 *
 * <p>It uses the original methods of {@link PDBReader} as much as possible.</p>
 */
public class MultiplePDBReader extends PDBReader {
  /** List of the molecules returned by this reader. */
  private ArrayList<Molecule> moleculeList;

  /**
   * Instantiates a new multiple PDB reader.
   *
   * @param file the file to be read from
   */
  public MultiplePDBReader(File file) {
    super(file);
  }

  @Override
  public Reader read(ProgressListener listener) throws IOException {
    moleculeList = new ArrayList<>();

    // Uses the platform default charset.
    buf = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
    iCurrentLine = 0;

    initVars();

    int moleculeLinesOpen = 0;
    try {
      // moleculeLinesOpen counts the lines since the last finished molecule.
      while ((strLine = buf.readLine()) != null) {
        moleculeLinesOpen++;

        if (parsePDBline(strLine)) {
          // Molecule finished
          createMolecule();
          moleculeList.add(molecule);

          // Reset the variables to collect values
          initVars();
          // Reset the number
          moleculeLinesOpen = 0;
        } else if (strLine.startsWith("MASTER") || strLine.startsWith("END") || strLine.startsWith("CONECT")) {
          // Trailing MASTER/END lines, and CONECT lines after ENDMDL, are not counted, so they do
          // not create an empty extra molecule.
          moleculeLinesOpen--;
        }
      } // EoWhile

      // Last molecule
      // If there are lines without a "MASTER" it's got to be one more molecule.
      if (moleculeLinesOpen > 0) {
        createMolecule();
        moleculeList.add(molecule);
      }

    } catch (Exception e) {
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      // The cause is only logged, not attached to the thrown exception.
      throw new IOException("The file is corrupted.\n"
              + "(Occured on line " + iCurrentLine + "Line: " + strLine + ")");
    } finally {
      buf.close();
    }

    if (listener != null)
      listener.progress("Done", 0);

    // The molecules are in file order.
    m_contents = moleculeList;

    return this;
  }

  /**
   * Can read to.
   *
   * @param objectClass the object class that is compared, accepted is
   * only ArrayList
   * @return true, if it is possible to create objects of this class
   */
  @Override
  public boolean canReadTo(Class objectClass) {
    return (m_file.getName().toLowerCase().endsWith(".pdb")
            && objectClass == ArrayList.class);
  }

  @Override
  public String getExtensions(Class objectClass) {
    // Only a Molecule target gets an extension string.
    return (objectClass == Molecule.class) ? "*.pdb, " : "";
  }

}
