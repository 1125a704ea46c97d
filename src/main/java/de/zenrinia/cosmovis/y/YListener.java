/*
 * Callbacks a component sends to its listeners on resize and action.
 */
package de.zenrinia.cosmovis.y;

public interface YListener {
	public void resized(YComponent source, int iWidth, int iHeight);
	public void action(YComponent source);
}
