/*
 * Atom critical point: sets its id and point colours, no line colour, then calls initShader.
 */
package de.zenrinia.cosmovis.concrete;

/**
 * An atom critical point of an {@link AIM}.
 */
public class ACP extends CriticalPoints {

	public ACP(int id) {
		setId(id);
		colorOfPoint = COLOR_ACP;
		colorOfSelectedPoint = COLOR_ACP_SELECTED;
		initShader();
	}
}
