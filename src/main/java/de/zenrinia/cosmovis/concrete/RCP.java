/*
 * Ring critical point: sets its id, point and line colours, and calls initShader only after them.
 */
package de.zenrinia.cosmovis.concrete;

/**
 * A ring critical point of an {@link AIM}.
 */
public class RCP extends CriticalPoints {

	public RCP(int id) {
		setId(id);
		colorOfPoint = COLOR_RCP;
		colorOfSelectedPoint = COLOR_RCP_SELECTED;
		colorOfLine = COLOR_RCP_LINE;
		initShader();
	}
}
