package de.zenrinia.tmolex.OREvent;

import java.util.EventObject;

public class ORDataChangedEvent extends EventObject
{
    private int changeEvent;
    private Object eventObject;
    
    /**
     * The event code defaults to 0 when this constructor is used. No TmolexEvents constant has
     * that value.
     */
    public ORDataChangedEvent(Object source)
    {
      super(source);
    }
    
    public ORDataChangedEvent(Object source, int event)
    {
      super(source);
      changeEvent = event;
    }

    /**
    * sets the type of event that has occured
    */    
    public void setEvent(int event)
    {
      changeEvent = event;
    }
    
    /**
    * returns the event type which has occured
    */
    public int getEvent()
    {
      return changeEvent;
    }

    
   /**
    * sets an optional object, that has been changed
    */    
    public void setObject(Object object)
    {
      eventObject = object;
    }
    
    /**
    * returns the optional object, that has been changed
    */
    public Object getObject()
    {
      return eventObject;
    }     
    
    /**
     * Overwrites the protected source field of EventObject, so getSource returns the new value
     * from then on.
     */
    public void setSource(Object newSource)
    {
        source = newSource;
    }
}
