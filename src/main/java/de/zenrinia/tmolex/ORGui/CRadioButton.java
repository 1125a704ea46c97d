/*
 * A Swing radio button that gets a white background in both constructors, so it blends into white
 * dialog areas.
 */
package de.zenrinia.tmolex.ORGui;

import java.awt.Color;

import javax.swing.JRadioButton;

public class CRadioButton extends JRadioButton {
	//constructors
	public CRadioButton()
		{
			super();
			init();
		}
	public CRadioButton(String text)
		{
			super(text);
			init();
		}
	//adjusting design of dialog area
	private void init()
		{
			setBackground(Color.white);
		}
}
