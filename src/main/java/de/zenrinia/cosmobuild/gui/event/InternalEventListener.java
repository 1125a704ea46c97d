package de.zenrinia.cosmobuild.gui.event;

/**
 * Receives dispatcher events only for the types it subscribed to.
 */
public interface InternalEventListener
{
  /**
   * @param source The Object on which the Event initially occurred.
   * @param iType Constant of the particular type of event.
   */
  public void internalEvent(Object source, int iType);
}
