/*
 * Callback through which code receives each AtomEvent.
 */
package de.zenrinia.tmolex.control.event;

public interface AtomListener {
	public void atomChanged(AtomEvent e);
}
