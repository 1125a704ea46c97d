/*
 * Atom rendering options: renderStyle takes one of the four RENDER_ codes, numbered 0 to 3 in
 * sequence rather than as bits, next to two size fields.
 */
package de.zenrinia.cosmovis.concrete;

public class AtomRenderStyle extends RenderStyle {
	public static final int RENDER_FIXED_SIZE = 0x0;
	public static final int RENDER_RELATIVE_COVALENT_SIZE = 0x1;
	public static final int RENDER_RELATIVE_VDW_SIZE = 0x2;
	public static final int RENDER_INVISIBLE = 0x3;
	public int renderStyle;
	public float relativeSize;
	public float fixedSize;
	@Override
	public AtomRenderStyle clone() {
		return (AtomRenderStyle)super.clone();
	}
}
