/*
 * Cage critical point: sets its id, point and line colours, and calls initShader only after them.
 */
package de.zenrinia.cosmovis.concrete;

/**
 * A cage critical point of an {@link AIM}.
 */
public class CCP extends CriticalPoints {

	public CCP(int id) {
		setId(id);
		colorOfPoint = COLOR_CCP;
		colorOfSelectedPoint = COLOR_CCP_SELECTED;
		colorOfLine = COLOR_CCP_LINE;
		initShader();
	}
}
