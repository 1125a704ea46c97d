/*
 * A single-selection save dialog without the accept-all filter. Its filter shows directories and
 * any file for which WriterFactory returns a writer for the given class.
 */
package de.zenrinia.cosmobasics.io;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class SaveFileChooser extends JFileChooser {

  public SaveFileChooser() {
    setAcceptAllFileFilterUsed(false);
    setMultiSelectionEnabled(false);
  }
  
  public SaveFileChooser(final Class objectClass, final String strDescription) {
    setAcceptAllFileFilterUsed(false);
    setMultiSelectionEnabled(false);
    addFileFilter(objectClass, strDescription);
  }

  /**
   * Each call installs a new filter and makes it the current one. A file counts as unwritable when
   * getWriterFor throws, and the description adds the writer extensions.
   */
  public void addFileFilter(final Class objectClass, final String strDescription) {
    setFileFilter(new FileFilter() {
      public boolean accept(File file) {
        if (file.isDirectory()) return true;
        try {
          WriterFactory.getWriterFor(file, objectClass);
          return true;
        } catch (Exception e) {return false;}
      }
      
      public String getDescription() {
        return strDescription + " (" + WriterFactory.getExtensions(objectClass) + ")";
      }
    });
  }
}
