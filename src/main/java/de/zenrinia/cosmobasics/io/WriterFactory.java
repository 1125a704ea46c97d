package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/** WriterFactory to get a writer for a given file. */
public class WriterFactory {

    /** List of all known writers */
    private static List<Class> m_writers;

    /** Returns a writer capable of writing to the given file.
     * @param file the file which shall be written
     * @param objectClass the object class to write the data from
     * @return a writer capable of writing the data to the given file
     * @throws IOException if an appropriate writer can't be found */
    public static Writer getWriterFor(File file, Class objectClass) throws IOException {
        // A null file gives null instead of an exception.
        if (file == null) {
            return null;
        }
        Writer writer;

        // go through all writers ...
        for (int i = 0; i < m_writers.size(); i++) {
            // ... and look for an appropriate one
            try {
                // A new writer is built for each candidate through its (File) constructor; the
                // first in registration order that accepts objectClass wins.
                writer = (Writer) m_writers.get(i).getConstructor(new Class[]{File.class}).newInstance(new Object[]{file});
                if (writer.canWriteFrom(objectClass)) {
                    return writer;
                }// end if
            } catch (final Exception e) {
                // One writer that fails to build stops the whole search; later writers are not
                // tried.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                throw new IOException(CbConfiguration.resBCbasics.getString("MESS_UNABLE_TO_INIT_FILE_WRITER"));
            } // end if
        } // end for i
        // if none can write from the object
        throw new IOException(CbConfiguration.resBCbasics.getString("MESS_UNSUPPORTED_FILE_OR_DATA_TYPE") + file.getName());
    } // end getWriterFor

    /** Add a class to the list of registered data writers.
     * @param writer the class to add
     */
    public static void addWriter(Class writer) {
        // is this class valid?
        if (writer != null && Writer.class.isAssignableFrom(writer)) {
            // Null classes, classes not extending Writer, and duplicates are ignored silently.
            if (!m_writers.contains(writer)) // add it if it is
            {
                m_writers.add(writer);
            }
        }
    }

    /** Remove a class from the list of known writers.
     * @param writer the class to be removed. */
    public static void removeWriter(Class writer) {
        m_writers.remove(writer);
    }

    /** Returns the supported file extensions. Needs an initialized writer for
     * this job
     * @return the supported extensions
     */
    public static String getExtensions(Class objectClass) {
        String strExtensions = "";
        Writer writer;

        for (int i = 0; i < m_writers.size(); i++) {
            try {
                // Built with a null file; a writer that fails is logged and left out of the
                // result.
                writer = (Writer) m_writers.get(i).getConstructor(new Class[]{File.class}).newInstance(new Object[]{(File) null});
                strExtensions += writer.getExtensions(objectClass);
            } catch (final Exception e) {
                final CbLog m_ErrorLogger = CbLog.getErrorLogger();
                m_ErrorLogger.log(Level.WARNING, e.getMessage(), e);
            } // end if
        } // end for i

        if (strExtensions.endsWith(", ")) {
            // Drops the single trailing separator: "*.sdf, *.pdb, " becomes "*.sdf, *.pdb".
            strExtensions = strExtensions.substring(0, strExtensions.lastIndexOf(", "));
        }
        return strExtensions;
    } // end getExtensions

    // initialise writer list and initial writers
    static {
        // The list must exist before addWriter runs; the order below sets the priority in
        // getWriterFor.
        m_writers = new ArrayList<Class>();

        addWriter(Mol2Writer.class);
        addWriter(PDBWriter.class);
        addWriter(SDFWriter.class);
        addWriter(XYZWriter.class);
        addWriter(coordWriter.class);
        addWriter(Chem3dWriter.class);
        addWriter(CmlWriter.class);
    }

    /**
     * Every member is static; the constructor is only protected.
     */
    protected WriterFactory() {
    }
}
