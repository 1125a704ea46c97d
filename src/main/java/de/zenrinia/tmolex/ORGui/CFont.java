/*
 * A Font subclass that mainly serves as a holder for shared dialog fonts. These are static and
 * non-final, so reassigning one changes it for every later user.
 */
package de.zenrinia.tmolex.ORGui;

import java.awt.Font;

public class CFont extends Font {

	public static Font DIALOG_PLAIN = new Font("Dialog", Font.PLAIN, 11);
	public static Font DIALOG_BOLD = new Font("Dialog", Font.BOLD, 11);
	public static Font BORDER_BOLD = new Font("Dialog", Font.BOLD, 12);



	public CFont(String name, int style, int size)
		{
			super(name, style, size);
		}
}
