/*
 * Holds render flags and a six-value selection color mask; clone copies the mask array so the
 * clones never share it.
 */
package de.zenrinia.cosmovis.concrete;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.logging.Level;

public class RenderStyle implements Cloneable {

	public boolean specular;
	public float[] selectionColorMask = new float[]{1f, 1f, 1f, 1f, 1f, 1f};

	@Override
	public RenderStyle clone() {
		try {
			RenderStyle r = (RenderStyle) super.clone();
			if (selectionColorMask != null)
				r.selectionColorMask = selectionColorMask.clone();
			return r;
		} catch (CloneNotSupportedException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			throw new InternalError(e.getMessage());
		}
	}
}
