/*
 * Callback through which code receives each ControlEvent.
 */
package de.zenrinia.tmolex.control.event;

public interface ControlListener {
	public void controlChanged(ControlEvent e);
}
