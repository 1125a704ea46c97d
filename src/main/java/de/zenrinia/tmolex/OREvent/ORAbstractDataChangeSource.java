/*
 * Lets objects register ORDataChangeListener callbacks and broadcast ORDataChangedEvents to them.
 * Each fire overload builds an event and passes it to the event overload, which calls each
 * listener in registration order on the calling thread.
 */
package de.zenrinia.tmolex.OREvent;

import java.util.ArrayList;
import java.util.ListIterator;

public class ORAbstractDataChangeSource
{
    /**
     * Raw list of ORDataChangeListener. A listener added twice is called twice, and remove drops
     * only its first entry.
     */
    protected ArrayList listeners = new ArrayList();
    protected Object source;
    
    public ORAbstractDataChangeSource(Object object) 
    {
        source = object;
    }
    
    public void addORDataChangeListener(ORDataChangeListener l) 
    {
        listeners.add(l);
    }    
    public void removeORDataChangeListener(ORDataChangeListener l) 
    {
        listeners.remove(l);
    }    
    
    public synchronized void fireORDataChangedEvent()
    {
      // The event is built with this dispatcher as its source, then setSource replaces it with the
      // object given to the constructor, so listeners see the owner.
      ORDataChangedEvent e = new ORDataChangedEvent(this);
      e.setSource(source);
      fireORDataChangedEvent(e);
    }
    
    public synchronized void fireORDataChangedEvent(int event)
    {
      ORDataChangedEvent e = new ORDataChangedEvent(this);
      e.setEvent(event);      
      e.setSource(source);
      fireORDataChangedEvent(e);
    }

    public synchronized void fireORDataChangedEvent(int event, Object object)
    {
      ORDataChangedEvent e = new ORDataChangedEvent(this);
      e.setEvent(event);    
      e.setObject(object);
      e.setSource(source);
      fireORDataChangedEvent(e);
    }
    
    /**
     * A listener that adds or removes listeners inside dataChanged can make the list iterator
     * throw ConcurrentModificationException.
     */
    public synchronized void fireORDataChangedEvent(ORDataChangedEvent e)
    {
      ListIterator i = listeners.listIterator();
      while (i.hasNext())
      {
         ORDataChangeListener l = (ORDataChangeListener)i.next();
         l.dataChanged(e);
      }
    }    
    
}
