/*
 * Swing slider with a switch for its change events: while the flag is true, fireStateChanged drops
 * them, and they are not replayed once it turns false.
 */
package de.zenrinia.cosmobuild.y;

import javax.swing.JSlider;

/**
 * Slider of the field panels. While the model is being moved from the field itself
 * (setModelChanged(true) ... setModelChanged(false)), no change events reach the listeners, so
 * the value is not written back into the field.
 */
public class YSlider extends JSlider {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false, so a new slider notifies its listeners normally.
	 */
	private boolean modelChanged = false;

	public void setModelChanged(boolean modelChanged) {
		this.modelChanged = modelChanged;
	}

	@Override
	protected void fireStateChanged() {
		if (!modelChanged) {
			super.fireStateChanged();
		}
	}
}
