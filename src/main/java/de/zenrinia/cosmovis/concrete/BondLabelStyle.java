/*
 * Bond label codes run 0 to 3 in sequence, so OR-ing them collides; for example, 1 | 2 equals
 * LABEL_STEREO.
 */
package de.zenrinia.cosmovis.concrete;

public class BondLabelStyle extends LabelStyle {
	public static final int LABEL_NONE = 0x0;
	public static final int LABEL_LENGTH = 0x1;
	public static final int LABEL_CUSTOM = 0x2;
	public static final int LABEL_STEREO = 0x3;
		
	@Override
	public BondLabelStyle clone() {
		return (BondLabelStyle)super.clone();
	}
}
