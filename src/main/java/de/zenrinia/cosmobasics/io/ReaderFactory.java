package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Factory that creates a reader to read the desired object from a file
 *
 */
public class ReaderFactory {

  /**
   * Reader classes tried by getReaderFor; each needs a public constructor taking a File, and the
   * first whose canReadTo accepts the object class wins.
   */
  private static List<Class> m_readers;
  
  static {
    m_readers = new ArrayList<Class>();
    
    // readers are tested in the order they were added
    addReader(V3000Reader.class);
    addReader(GROReader.class);
    addReader(COSMOReader.class);
    addReader(Mol2Reader.class);
    
    addReader(PDBReader.class);
    addReader(SDFReader.class);
    addReader(XYZReader.class);
    addReader(coordReader.class);
    addReader(Chem3dReader.class);
    addReader(CCFReader.class);
    addReader(CarReader.class);
    addReader(ArcReader.class);
    addReader(HinReader.class);
    addReader(CmlReader.class);
    
    // Registered last, so it is tried only after every single-format reader has declined.
    addReader(MultiCOSMOFileReader.class);
  }
  
  /**
   * Returns a reader for the selected file
   * 
   * @param file the file to read from
   * @param objectClass the desired object that should be extracted
   * @return a reader for the selected file, null if (file == null)
   * @throws IOException if no reader could be found for the type of file
   * @see #getReaderFor(File, Class, boolean)
   */
  public static Reader getReaderFor(File file, Class objectClass) throws IOException {
    return getReaderFor(file, objectClass, false);
  }
  
  /**
   * Returns a reader for the selected file
   * 
   * @param file the file to read from
   * @param objectClass the desired object that should be extracted
   * @param findAllCoordFiles allow to show coordinate files as valid file
   * @return a reader for the selected file
   * @throws IOException if no reader could be found for the type of file
   */
  public static Reader getReaderFor(File file, Class objectClass, boolean findAllCoordFiles) throws IOException {
    // A null file gives null instead of an exception.
    if (file == null) return null;
    if (!file.exists()) throw new IOException("File not found: " + file.getAbsolutePath());
    Reader reader = null;
    
    for (int i = 0; i < m_readers.size(); i++) {
      try {
        // Any failure to construct a reader, such as a missing File constructor, aborts the whole
        // search with an IOException rather than skipping to the next reader.
        reader = (Reader)m_readers.get(i).getConstructor(new Class[] {File.class}).newInstance(new Object[] {file});
        if (reader.canReadTo(objectClass)) return reader;
      }
      catch (Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, ReaderFactory.class.getName() + ": " + e.getMessage(), e);
        throw new IOException("Unable to initialize file reader");
      }
    }
    
    // Fallback used only when no registered reader accepted the file, and only for Molecule with
    // findAllCoordFiles set.
    if (file.exists() && file.canRead() && findAllCoordFiles && objectClass == Molecule.class) {
      try {
        // Both checks must pass before a coordReader is returned.
        if (coordReader.fileIsPossibleCoordFile(file)) {
          if (coordReader.fileIsCoordFile(file)) return (Reader)coordReader.class.getConstructor(new Class[] {File.class}).newInstance(new Object[] {file});
        }
      }
      catch (Exception e) {
        CbLog.getErrorLogger().log(Level.WARNING, ReaderFactory.class.getName() + ": " + e.getMessage(), e);
        throw new IOException("Unable to initialize file reader");
      }
    }
    
    throw new IOException("Unknown file format or damaged: " + file.getPath());
  }
  
  public static void addReader(Class reader) {
    // Null, non-Reader and already registered classes are ignored, so re-adding a class keeps its
    // original position.
    if (reader != null && Reader.class.isAssignableFrom(reader) && !m_readers.contains(reader)) {
      m_readers.add(reader);
    }
  }
  
  public static void removeReader(Class reader) {
    m_readers.remove(reader);
  }
  
  public static String getExtensions(Class objectClass) {
    String strExt = "";
    for (int i = 0; i < m_readers.size(); i++) {
      try {
        // Readers are built with a null file here, so every registered reader's constructor must
        // tolerate null; failures are logged and skipped, unlike in getReaderFor.
        Reader r = (Reader)m_readers.get(i).getConstructor(new Class[] {File.class}).newInstance(new Object[] {null});
        strExt += r.getExtensions(objectClass);
      }
      catch (Exception e) {CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);}
    }
    // Drops a trailing ", " left by the last contribution.
    if (strExt.endsWith(", ")) strExt = strExt.substring(0, strExt.lastIndexOf(", "));
    return strExt;
  }

  /**
   * Static use only.
   */
  private ReaderFactory() {
  }
  
}
