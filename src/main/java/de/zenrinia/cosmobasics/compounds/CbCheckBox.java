package de.zenrinia.cosmobasics.compounds;

import javax.swing.JCheckBox;

/**
 * Check box compound of the project.
 */
public class CbCheckBox extends JCheckBox
{
	public CbCheckBox()
	{
		super();
		this.setFocusPainted(false);
	}


	public CbCheckBox(String label)
	{
		super(label);
		this.setFocusPainted(false);
	}
}
