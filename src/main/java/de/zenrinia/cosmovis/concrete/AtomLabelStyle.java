/*
 * Atom label codes are distinct single bits, so they can be combined with OR; for example,
 * LABEL_SYMBOL | LABEL_CHARGE gives 0x5.
 */
package de.zenrinia.cosmovis.concrete;

public class AtomLabelStyle extends LabelStyle {
	public static final int LABEL_NONE = 0x0;
	public static final int LABEL_SYMBOL = 0x1;
	public static final int LABEL_NUMBER = 0x2;
	public static final int LABEL_CHARGE = 0x4;	
	public static final int LABEL_CUSTOM = 0x8;
	public static final int LABEL_STEREO = 0x10;
	@Override
	public AtomLabelStyle clone() {
		return (AtomLabelStyle)super.clone();
	}
}
