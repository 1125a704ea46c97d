/*
 * Button labelled with an element's symbol looked up in PSE, which stores its atomic number;
 * setElement changes only the stored number, not the label.
 */
package de.zenrinia.cosmovis.gui;

import de.zenrinia.cosmobasics.chemistry.PSE;

import javax.swing.JButton;

/**
 * Button for a Element
 * 
 */
class ElementButton extends JButton
{
	int elementnumber; // AtomicNumber of the Element

	public ElementButton(int elementNumber) // Constructor
	{
		super(PSE.getElement(elementNumber).getSymbol());
		elementnumber = elementNumber;
	}

	public void setElement(int elementNumber)
	{
		elementnumber = elementNumber;
	}

	public int getElementNumber()
	{
		return elementnumber;
	}

}
