/*
 * A Swing check box that gets a white background in both constructors, to blend into white dialog
 * panels.
 */
package de.zenrinia.tmolex.ORGui;

import java.awt.Color;

import javax.swing.JCheckBox;

public class CCheckBox extends JCheckBox {
	//constructors
	public CCheckBox()
		{
			super();
			init();
		}
	public CCheckBox(String text)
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
