/*
 * Bond critical point: sets its id, point and line colours, and calls initShader only after them.
 */
package de.zenrinia.cosmovis.concrete;

/**
 * A bond critical point of an {@link AIM}.
 */
public class BCP extends CriticalPoints {

	public BCP(int id) {
		setId(id);
		colorOfPoint = COLOR_BCP;
		colorOfSelectedPoint = COLOR_BCP_SELECTED;
		colorOfLine = COLOR_BCP_LINE;
		initShader();
	}
}
