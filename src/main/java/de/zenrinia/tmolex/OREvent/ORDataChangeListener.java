/*
 * Callback that ORAbstractDataChangeSource invokes once for each fired event.
 */
package de.zenrinia.tmolex.OREvent;

import java.util.EventListener;

public interface ORDataChangeListener extends EventListener
{
    public void dataChanged(ORDataChangedEvent event);
}// ORDataChangeListener interface
