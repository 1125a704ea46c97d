package de.zenrinia.cosmovis.y;

import de.zenrinia.cosmovis.core.Renderable2D;

/** Root container that can be rendered in 2D
 */
public class YCanvas extends YContainer implements Renderable2D
{
	/** toString method for debugging purposes
	 */
	@Override
	public String toString()
	{
		// The hash code tells canvases apart, since they carry no text.
		return "YCanvas (" + hashCode() + ")";
	}
}
