/*
 * Toggle button with a fixed tooltip offset and a setActive switch that swaps between two bevel
 * borders, each with a thin 2-pixel inset.
 */
package de.zenrinia.cosmobasics.compounds;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

/**
* Expansion of toggle button
* 
*/
public class CbToggleButton extends JToggleButton {
	
	
	
	public CbToggleButton()
	{
		super();
	}
		
	/**
	 * Places the tooltip 4 pixels right of the button's left edge and 12 pixels above its top,
	 * wherever the mouse is.
	 */
	public Point getToolTipLocation(MouseEvent event) {
		return new Point(4, -12);
	}	
	
	
	/**
	 * 1 and 0 are BevelBorder.LOWERED and RAISED, so active shows a pressed-in border.
	 */
	public void setActive(boolean active) {
		if(active)
			this.setBorder(new MyBorder(1));
		else
			this.setBorder(new MyBorder(0));
	}
	
	
	class MyBorder extends BevelBorder {

		public MyBorder(int bevelType) {
			super(bevelType);
		}
		
		public Insets getBorderInsets(Component c) {
		    return new Insets(2, 2, 2, 2);
		  }
		
	}

	
}
