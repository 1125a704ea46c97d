package de.zenrinia.cosmobasics.model.event;

import java.util.EventListener;

/**
 * Listener to get information about new jobs and finished jobs
 */
public interface CbProjectListener extends EventListener {
    
    /**
     * Every event type arrives through this one method, so implementations must check
     * event.getType() to pick out the events they handle.
     */
    public void projectChanged(CbProjectEvent event);
    
}
