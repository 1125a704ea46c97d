/*
 * Callback for receiving OutEvent notifications, whose getType tells which change occurred.
 */
package de.zenrinia.tmolex.projects.event;

import java.util.EventListener;

public interface OutListener extends EventListener
{
	public void fileChanged(OutEvent oe);
}
