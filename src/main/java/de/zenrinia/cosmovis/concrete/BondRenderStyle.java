/*
 * Bond rendering options: renderStyle takes one of seven RENDER_ codes numbered 0 to 6, next to a
 * solid size, an integer line size and a color.
 */
package de.zenrinia.cosmovis.concrete;

public class BondRenderStyle extends RenderStyle {
	public static final int RENDER_LINE = 0x0;
	public static final int RENDER_LINE_ATOMCOLOR = 0x1;
	public static final int RENDER_LINE_ATOMCOLOR_RELATIVE = 0x2;
	public static final int RENDER_SOLID = 0x3;
	public static final int RENDER_SOLID_ATOMCOLOR = 0x4;
	public static final int RENDER_SOLID_ATOMCOLOR_RELATIVE = 0x5;
	public static final int RENDER_INVISIBLE = 0x6;
	public int renderStyle;
	public float solidSize;
	public int lineSize;
	/**
	 * The color has four components, and each starts at 1.0.
	 */
	public float[] color = new float[]{1.0f,1.0f,1.0f,1.0f}; 
	@Override
	public BondRenderStyle clone() {
		return (BondRenderStyle)super.clone();
	}
}
