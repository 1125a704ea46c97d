/*
 * Single-method callback that passes implementers a boolean named bNewTable.
 */
package de.zenrinia.cosmobuild.gui.interfaces;

public interface PeriodicBoundaryInterface
{
  public void changePeriodicData(boolean bNewTable);
}
