package de.zenrinia.cosmobuild.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Vibration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a Vibration object from a TURBOMOLE coord and two cosmo control files.
 */
public class VibrationReader extends Reader {
  // Name of the tm control file containing the normal modes
  public static final String FILE_VIBRATION_MODE = "vib_normal_modes";

  // Name of the tm control file containing the spectrum
  public static final String FILE_VIBRATION_SPECTRUM = "vibspectrum";

  // Name of the control file entry denoting the number of vibrational modes
  public static final String CONTROL_KEY_NVIBRO = "nvibro";

  // Files which have to be loaded
  private File vibMode, vibSpec;

  // File content
  private String contentVibMode = "";
  private String contentVibSpec = "";

  // Number of read lines
  private int dataLinesRead = 0;

  // Line break character
  private final String lineBreak = System.getProperty("line.separator");

  // Control file key indicator
  private final String keyString = "$";

  // Comment character
  private final String commentString = "#";

  // EditableMolecule object which is included in the Vibration object
  private EditableMolecule molecule;

  public VibrationReader(File file) {
    super(file);
  }

  @Override
  public Reader read(ProgressListener listener) throws IOException {
    int nMode = 0;

    File coord = new File(m_file.getParentFile().getAbsolutePath() + File.separator + "coord");
    // Either file may be opened; its sibling and coord are looked up in the same directory.
    if (m_file.getName().toLowerCase().equals(FILE_VIBRATION_MODE)) {
      vibSpec = new File(m_file.getParentFile().getAbsolutePath() + File.separator + FILE_VIBRATION_SPECTRUM);
      vibMode = m_file;
    } else {
      vibSpec = m_file;
      vibMode = new File(m_file.getParentFile().getAbsolutePath() + File.separator + FILE_VIBRATION_MODE);
    }

    if (coord.exists()) {
      molecule = (EditableMolecule)ReaderFactory.getReaderFor(coord, EditableMolecule.class).read(listener).getContents();
    } else {
      throw new IOException(CbConfiguration.getResBString("MESS_MISSING_FILE") + coord.getPath());
    }

    if (vibSpec.exists()) {
      contentVibSpec = getFileContent(vibSpec);
      // Must be taken right after reading vibspectrum, because each getFileContent call resets the
      // counter; every data line there counts as one mode.
      nMode = dataLinesRead;
    } else {
      throw new IOException(CbConfiguration.getResBString("MESS_MISSING_FILE") + FILE_VIBRATION_SPECTRUM);
    }

    if (vibMode.exists()) {
      contentVibMode = getFileContent(vibMode);
    } else {
      throw new IOException(CbConfiguration.getResBString("MESS_MISSING_FILE") + FILE_VIBRATION_MODE);
    }

    // Parse data
    Vibration.VibMode[] vibmodes = parseVibrationMode(contentVibMode, molecule.getAtomCount(), nMode);
    parseSpectrum(vibmodes, contentVibSpec);

    m_contents = new Vibration(molecule, vibmodes);

    return this;
  }

  /**
   * Reads the file content into a String and drops key and comment lines
   * @param file The file to parse
   * @return The file content as String
   * @throws IOException If the file could not be read
   */
  public String getFileContent(File file) throws IOException {
    StringBuilder sb = new StringBuilder();
    // Read from file
    BufferedReader br = new BufferedReader(new FileReader(file));
    try {
      // The counter is per call, not cumulative.
      dataLinesRead = 0;
      String line;
      while ((line = br.readLine()) != null) {
        // Drop comment and key lines
        if (!(line.trim().startsWith(keyString) || line.trim().startsWith(commentString))) {
          sb.append(line);
          sb.append(lineBreak);
          dataLinesRead++;
        }
      }
    } catch (IOException e) {
      CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
      throw e;
    } finally {
      br.close();
    }

    return sb.toString();
  }

  /**
   * Parses a vib_normal_modes file
   * @param fileContent The file content
   * @param nAtoms The number of atoms
   * @param nMode Number of vibrational modes
   * @return An array of VibMode objects
   * @throws IOException In case of malformed input
   */
  public Vibration.VibMode[] parseVibrationMode(String fileContent, int nAtoms, int nMode) throws IOException {
    Vibration.VibMode[] vibmodes = new Vibration.VibMode[nMode];
    String[] lines = fileContent.split("\r?\n");

    int iAtom = 0;
    int iMode = 0;
    int iXYZ = 0;
    boolean bComplete = false;

    // Modes start with zero displacements, so any that the file does not cover stay zero.
    for (int i = 0; i < nMode; i++) {
      vibmodes[i] = new Vibration.VibMode();
      vibmodes[i].displacements = new double[nAtoms][3];
    }

    for (String line : lines) {
      if (bComplete) {
        throw new IOException("MESS_MALFORMED_FILE_CONTENT" + FILE_VIBRATION_MODE);
      }

      // Dismiss the first 6 characters (contains row number)
      String lineString = line.substring(6);

      StringTokenizer coordFields = new StringTokenizer(lineString, " ");

      // Store lines in displacements matrix
      while (coordFields.hasMoreTokens()) {
        String xyzCoord = coordFields.nextToken();
        // Convert from Bohr to Angstroem
        vibmodes[iMode].displacements[iAtom][iXYZ] = Double.parseDouble(xyzCoord) * CbPhysicalConstants.BOHR;

        // Step through modes
        if (++iMode >= nMode) {
          iMode = 0;
          iXYZ++;
        }

        // Step through coordinates
        if (iXYZ >= 3) {
          iXYZ = 0;
          iAtom++;
        }

        // Check for completeness
        if (iAtom >= nAtoms) {
          iAtom = 0;
          bComplete = true;
        }
      }
    }

    return vibmodes;
  }

  /**
   * Parses a vibspectrum file.
   * @param vibModes The VibMode-Array to fill
   * @param fileContent The file content
   * @throws IOException In case of malformed input
   */
  public void parseSpectrum(Vibration.VibMode[] vibModes, String fileContent) throws IOException {
    String[] lines = fileContent.split("\r?\n");
    Pattern letter = Pattern.compile("[a-zA-Z]");

    int iMode = -1;
    for (String line : lines) {
      StringTokenizer field = new StringTokenizer(line, " ");
      // Dismiss first token (contains index)
      field.nextToken();
      // The second token is either the wavenumber or a label containing letters, in which case the
      // wavenumber is the third token.
      String token = field.nextToken();
      Matcher m = letter.matcher(token);
      double wavenumber = 0;

      try {
        if(!m.find()) {
          // Normal case
          wavenumber = Double.parseDouble(token);
        } else {
          // Special case (token contains letters, value follows)
          wavenumber = Double.parseDouble(field.nextToken());
        }
      } catch (Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        throw new IOException("MESS_MALFORMED_FILE_CONTENT" + FILE_VIBRATION_SPECTRUM);
      }

      // Lines map to modes in order; the count matches because nMode came from the data lines of
      // this same file.
      vibModes[++iMode].strComment = ((iMode == 0) ? "     " : "") + line;
      vibModes[iMode].waveno = wavenumber;
    }
  }

  // Returns the number of lines which contain any data
  public int getDataLinesRead() {
    return dataLinesRead;
  }

  /**
   * Indicates whether a Vibration object can be read from a file
   * @param objectClass The class of the object to read
   * @return True if a file contains data for an object of the given class
   */
  public boolean canReadTo(Class objectClass) {
    // Only these exact file names are accepted, regardless of case.
    return (m_file.getName().toLowerCase().equals(FILE_VIBRATION_SPECTRUM) || m_file.getName().toLowerCase().equals(FILE_VIBRATION_MODE)) && objectClass == Vibration.class;
  }

  /**
   * File name extension for certain object classes.
   * @param objectClass Object class.
   * @return File name extensions.
   */
  public String getExtensions(Class objectClass) {
    return (objectClass == Vibration.class) ? FILE_VIBRATION_MODE + ", " + FILE_VIBRATION_SPECTRUM + ", " : "";
  }
}
