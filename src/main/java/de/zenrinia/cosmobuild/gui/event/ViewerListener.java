/*
 * Callback interface that receives ViewerEvent notifications through viewerChanged.
 */
package de.zenrinia.cosmobuild.gui.event;

public interface ViewerListener
{
  public void viewerChanged(ViewerEvent e);
}
