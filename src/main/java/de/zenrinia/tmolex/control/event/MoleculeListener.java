/*
 * Callback through which code receives each MoleculeEvent.
 */
package de.zenrinia.tmolex.control.event;

public interface MoleculeListener {
	public void moleculeChanged(MoleculeEvent e);
}
