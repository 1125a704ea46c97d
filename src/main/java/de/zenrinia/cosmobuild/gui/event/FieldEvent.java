package de.zenrinia.cosmobuild.gui.event;

import java.util.EventObject;

/**
 * FieldEvent is intended for reporting changes of a field.
 */
public class FieldEvent extends EventObject
{
  /**
   * Left at 0 by the one-argument constructor, so such an event reports the same type as RANGEMIN.
   */
  private int eventType;
  /**
   * Values for getType; neither constructor nor setType checks that a type is one of these.
   */
  public static final int RANGEMIN = 0;
  public static final int RANGEMAX = 1;
  public static final int FIELD_DELETED = 2;
  /**
   * Constructs a FieldEvent object.
   * @param source  The object on which the Event initially occurred.
   * @throws IllegalArgumentException  if source is null.
   */
  public FieldEvent(Object source)
  {
    super(source);
  }
  
  /**
   * Constructs a FieldEvent object of the given type.
   * @param source  The object on which the Event initially occurred.
   * @param type  The event type.
   * @throws IllegalArgumentException  if source is null.
   */
  public FieldEvent(Object source, int type)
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
