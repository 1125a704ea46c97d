/*
 * Contract for objects that can be marked selected and report that state.
 */
package de.zenrinia.cosmovis.util;

public interface Selectable {
	public void setSelected(boolean fSelected);
	public boolean isSelected();
}
