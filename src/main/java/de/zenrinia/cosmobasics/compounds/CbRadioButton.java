/*
 * Extends JRadioButton with one optional style, chosen at construction and applied once by init.
 * The style is a single value, not a combination: BG_WHITE gives a white background, PLAIN swaps
 * in CbFont.DIALOG_PLAIN, and any other value leaves the look unchanged.
 */
package de.zenrinia.cosmobasics.compounds;

import java.awt.Color;

import javax.swing.JRadioButton;

/**
 * Radiobutton compound with some layout definitions.
 *
 */
public class CbRadioButton extends JRadioButton
{
	public static final int BG_WHITE 		= 1;	// White background 
	public static final int PLAIN			= 2;	// Font without bold
	
	/**
	 * The default 0 matches no case in init, so the first three constructors keep the standard
	 * look.
	 */
	private int style						= 0;
	
	
	public CbRadioButton()
	{
		super();
		init(style);
	}
	
	
	public CbRadioButton(String label)
	{
		super(label);
		init(style);		
	}
	
	
	public CbRadioButton(String label, boolean selected)
	{
		super(label, selected);
		init(style);
	}


	public CbRadioButton(String label, int style)
	{
		super(label);
		this.style = style;
		init(style);
	}


	/**
	 * Method init.
	 * @param style
	 */
	private void init(int style)
	{
		// Only exact matches count, so 3 (BG_WHITE plus PLAIN) matches neither case and changes
		// nothing.
		switch(style)
		{
			case BG_WHITE: 
				this.setBackground(Color.white); 
				break;
				
			case PLAIN:
				this.setFont(CbFont.DIALOG_PLAIN);
				break;
		}
	}
	
}
