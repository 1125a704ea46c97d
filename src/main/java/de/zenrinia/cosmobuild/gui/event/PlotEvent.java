package de.zenrinia.cosmobuild.gui.event;

import java.util.EventObject;

/**
 * PlotEvent is intended for telling that something has changed in a plot.
 */
public class PlotEvent extends EventObject
{
  /**
   * Left at 0 by the one-argument constructor, which equals COLORCHANGED.
   */
  private int eventType;
  /**
   * The color has been changed.
   */
  public static final int COLORCHANGED = 0;

  
  /**
   * Constructs a PlotEvent object.
   * 
   * @param source The object on which the Event initially occurred.
   * @throws IllegalArgumentException if source is null.
   */
  public PlotEvent(Object source)
  {
    super(source);
  }
  
  /**
   * Constructs a PlotEvent object of the given type.
   * 
   * @param source The object on which the Event initially occurred.
   * @param type The event type.
   * @throws IllegalArgumentException if source is null.
   */
  public PlotEvent(Object source, int type)
  {
    super(source);
    eventType = type;
  }
  
  /**
   * Returns the event type.
   * @return The event type.
   */
  public int getType()
  {
    return eventType;
  }

  /**
   * Sets the event type.
   * @param eventType The event type.
   */
  public void setType(int eventType)
  {
    this.eventType = eventType;
  }
}
