package de.zenrinia.cosmobuild.gui.event;

/**
 * Callback that receives a FieldEvent whenever a field changes.
 */
public interface FieldListener
{
  /**
   * Invoked when a field has changed.
   * @param e The FieldEvent.
   */
  public void fieldChanged(FieldEvent e);
}
