package de.zenrinia.cosmobuild.gui.event;

import java.util.EventObject;

public class ViewerEvent extends EventObject
{
  /**
   * Left at 0 by the one-argument constructor, so such an event reads as EDITOR.
   */
  private int eventType;

  /**
   * Type values run from 0 to 9; neither the constructor nor setType checks the range.
   */
  public static final int EDITOR = 0;

  public static final int GRADIENTS = 1;

  public static final int VIBRATIONS = 2;

  public static final int INTERCOORDS = 3;

  public static final int MOLECULAR_ORBITALS = 4;

  public static final int SCAN_MOVIE = 5;

  public static final int FILE_SAVED = 6;

  public static final int PERIODIC = 7;

  public static final int AIM = 8;

  public static final int DIPOLE_MOMENTS = 9;

  /**
   * Constructs a ViewerEvent object.
   * 
   * @param source The object on which the Event initially occurred.
   * @throws IllegalArgumentException if source is null.
   */
  public ViewerEvent(Object source)
  {
    super(source);
  }

  /**
   * Constructs a ViewerEvent object of the given type.
   * 
   * @param source The object on which the Event initially occurred.
   * @param type The event type.
   * @throws IllegalArgumentException if source is null.
   */
  public ViewerEvent(Object source, int type)
  {
    super(source);
    eventType = type;
  }

  /**
   * Returns the event type.
   * 
   * @return The event type.
   */
  public int getType()
  {
    return eventType;
  }

  /**
   * Sets the event type.
   * 
   * @param eventType The event type.
   */
  public void setType(int eventType)
  {
    this.eventType = eventType;
  }
}
