/*
 * Strategy that YContainer.arrange calls to set its children's centre positions.
 */
package de.zenrinia.cosmovis.y;

import java.util.List;

public interface YLayout {
	public void arrange(YContainer parent, List children);
}
