/*
 * Declares a directory array field and a constructor taking directories.
 */
package de.zenrinia.tmolex.ORio;

import java.io.File;

public class BatchJobReader
{
  private File[] directories;
  public BatchJobReader(File[] directories)
  {
  }

}
