/*
 * A label whose font is one point larger and bold compared with the label's inherited default. For
 * example, a 12-point default becomes 13-point bold; the size is derived first, then the style on
 * the resized font.
 */
package de.zenrinia.tmolex.ORGui;

import java.awt.Font;

import javax.swing.JLabel;

public class LabelMain extends JLabel {
	

	private Font mainFont;

	public LabelMain()
		{
			super();
			init();
		}
	public LabelMain(String text)
	{
		super(text);
		init();
	}
	private void init(){
		mainFont = this.getFont();
		float size = mainFont.getSize2D();
		mainFont = mainFont.deriveFont(size + 1.0f);
		mainFont = mainFont.deriveFont(Font.BOLD);
		this.setFont(mainFont);
	}
	
}
