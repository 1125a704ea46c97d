package de.zenrinia.cosmobasics.constants;

public class CbDatabaseConstants {

  /** Flag marking the database as version 10. */
  private static final boolean isDatabaseVersion10 = true;

  /**
   * Returns the status if the database is version 10.
   * 
   * @return true if it is Database Version 10
   */
  public static boolean isDATABASE_VERSION_10() {
    // Always true, so any caller branching on it takes the version 10 path.
    return isDatabaseVersion10;
  }

}
