/*
 * Plain container whose children are positioned by the layout given at construction.
 */
package de.zenrinia.cosmovis.y;

public class YPanel extends YContainer {
	public YPanel(YLayout layout) {
		setLayout(layout);
	}

	public String toString() {
		return "YPanel (" + hashCode() + ")";
	}
}
