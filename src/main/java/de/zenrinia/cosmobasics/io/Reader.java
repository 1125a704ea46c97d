/*
 * Base of every file reader. A subclass is built on a File, reads it in read and stores the result
 * in m_contents, so a caller creates the reader, calls read, then fetches the result with
 * getContents. canReadTo and getExtensions let ReaderFactory pick a reader for a file and build
 * its file filters. set and get carry optional properties specific to one reader; here they do
 * nothing and know nothing. Subclasses also share the basic resource bundle, the button texts of a
 * charge choice dialog and a notice for files that hold several models.
 */
package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/** File readers must subclass this class and implement the
 * <code>read()</code> method as well as make sure that the
 * constructor <code>MyReader(File)</code> is available. This
 * constructor is used by {@link ReaderFactory} to create a reader
 * for the appropriate file format.
 */
public abstract class Reader {

    /** The file to read from */
    protected File m_file;
    /** The object read from the file, handed out by {@link #getContents()} */
    protected Object m_contents;
    /** The basic resource bundle (messages and file extensions) */
    protected static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    /** Buttons of the dialog that asks which of two charges in a file is used: the sum of the
     * atom charges (YES), the global charge (NO) or none (CANCEL). */
    protected static final Object[] BTN_CHARGES_TEXT = {"Atom charges",
            resBCbasics.getString("BTN_GLOBAL_CHARGE"), resBCbasics.getString("BTN_CANCEL")};

    /** Abstract class constructor */
    public Reader(File file) {
        // ReaderFactory.getExtensions calls this constructor with a null file, so subclass
        // constructors must accept null.
        m_file = file;
    }

    /** Set a special property.
     * @param strProperty name of the property
     * @param value object to set the property to
     * @return itself (so that multiple set ops can be linked)
     */
    public Reader set(String strProperty, Object value) {
        // The default ignores the property; subclasses that support properties override it.
        return this;
    }

    /** Get a special property.
     * @param strProperty name of the property */
    public Object get(String strProperty) {
        // The default knows no properties and returns null for every name.
        return null;
    }

    /** Returns the object read by {@link #read(ProgressListener)}, null before reading. */
    public Object getContents() {
        return m_contents;
    }

    /** Tells the user that only the first of several models in a file was read.
     * @param multiple true if the file holds more than one model (nothing happens otherwise) */
    protected void showMultipleModelsDialog(boolean multiple, String fileName) {
        // A false flag returns at once, so a caller can pass the result of its model check without
        // testing it first.
        if (!multiple) {
            return;
        }
        String message = "The file " + fileName + " contains more than one model; only the first one is read.";
        // The message is always logged, so a run without a display still records that models were
        // skipped.
        CbLog.getLogger().log(Level.INFO, message);
        // JOptionPane throws HeadlessException where no display exists, so the dialog is only
        // shown when a display is available.
        if (!GraphicsEnvironment.isHeadless()) {
            // ErrorInformationFrame.getInstance() is the parent, so the notice appears over that
            // frame.
            JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), message);
        }
    }

    /** Reads the file; the result is available through {@link #getContents()}.
     * @param listener (null allowed)
     * @return the reader holding the information the file contains
     * @throws IOException if some I/O errors occur during the reading process
     */
    public abstract Reader read(ProgressListener listener) throws IOException;

    /** Returns true if this reader can read the file into an object of the given type.
     * @param objectClass the type of object to read to */
    public abstract boolean canReadTo(Class objectClass);

    /** Return the filename extensions that are supported for this document, in a format suitable for Java's file filters */
    public abstract String getExtensions(Class objectClass);
}
