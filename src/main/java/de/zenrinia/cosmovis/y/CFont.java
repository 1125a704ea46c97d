/*
 * Holds shared Dialog fonts at sizes 11, 12 and 14 and a title size value. The two-argument
 * constructor fills in the Dialog family when only style and size are given.
 */
package de.zenrinia.cosmovis.y;

import java.awt.Font;

/**CFont contains some predefined fonts used in the program.
  */
public class CFont extends Font
{
	public static Font DIALOG_PLAIN               = new Font("Dialog", Font.PLAIN, 11);
	public static Font DIALOG_BOLD                = new Font("Dialog", Font.BOLD, 11);
	public static Font DIALOG_BOLD_BIGGER         = new Font("Dialog", Font.BOLD, 14);
        public static Font BORDER_BOLD                = new Font("Dialog", Font.BOLD, 12);

	public static int PANEL_TITLE_BIGGER = 14;
	
	public CFont(String name, int style, int size)
	{
		super(name, style, size);
	}
	
	public CFont(int style, int size)
	{
		super("Dialog", style, size);
	}
}
