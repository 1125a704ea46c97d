/*
 * A Swing combo box that gets a white background in both constructors, so it matches the white
 * dialog areas.
 */
package de.zenrinia.tmolex.ORGui;

import java.awt.Color;

import javax.swing.JComboBox;

public class CComboBox extends JComboBox {
	//constructors
	public CComboBox()
		{
			super();
			init();
		}
	public CComboBox(Object[] items)
		{
			super(items);
			init();
		}
	//adjusting design of dialog area
	private void init()
		{
			setBackground(Color.white);
		}
}
