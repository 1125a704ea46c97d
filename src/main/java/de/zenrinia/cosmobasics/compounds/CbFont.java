/*
 * Holds shared font presets as public static fields and a shorthand constructor that defaults the
 * family to Dialog.
 */
package de.zenrinia.cosmobasics.compounds;

import java.awt.Font;

// A static variants can be used like this Font.
public class CbFont extends Font {
 
	/**
	 * Fields are not final, so reassigning one changes the font for every later reader.
	 */
	public static Font COURIER_14  = new Font("Monospaced", Font.PLAIN, 14);
	public static Font DIALOG_PLAIN11  = new Font("Dialog", Font.PLAIN, 11);
	
	public static Font DIALOG_PLAIN  = new Font("Dialog", Font.PLAIN, 12);
	public static Font DIALOG_BOLD  = new Font("Dialog", Font.BOLD, 12);
	public static Font DIALOG_BOLD_BIGGER = new Font("Dialog", Font.BOLD, 14);

	public static Font BORDER_BOLD  = new Font("Dialog", Font.BOLD, 12);

	
	public static Font BUTTON_PLAIN  = new Font("Dialog", Font.PLAIN, 12);
	public static Font BUTTON_BOLD  = new Font("Dialog", Font.BOLD, 12);
	public static Font BUTTON_BOLDER  = new Font("Dialog", Font.BOLD, 14);

	
	public static Font HEADLINE  = new Font("SansSerif", Font.BOLD, 48);
	public static Font SUBHEADLINE  = new Font("SansSerif", Font.BOLD, 28);


	/**
	 * A point size of 14, not a Font object.
	 */
	public static int PANEL_TITLE_BIGGER = 14;
	
	public CbFont(String name, int style, int size) {
		super(name, style, size);
	}

	/**
	 * Family is fixed to "Dialog"; style takes Font constants such as Font.BOLD.
	 */
	public CbFont(int style, int size) {
		super("Dialog", style, size);
	}

}
