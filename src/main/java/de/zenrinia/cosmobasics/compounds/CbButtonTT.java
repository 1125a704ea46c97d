/*
 * Button whose tooltip sits at a fixed spot and whose active state is shown as a lowered or raised
 * bevel with 2-pixel insets.
 */
package de.zenrinia.cosmobasics.compounds;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.border.BevelBorder;

/**
 * The class provides a button with a different tooltip position.
 */
public class CbButtonTT extends JButton {
	/**
	 * Static, so the flag is shared by all instances: setActive on one changes isActive for every
	 * one.
	 */
	private static boolean active = false;
	
	//	move the tool tip a little bit
	public Point getToolTipLocation(MouseEvent event) {
    	// Offset from the button's top-left corner, 4 pixels right and 12 above, whatever the
    	// mouse position.
    	return new Point(4, -12);
	}

	public void setActive(boolean status) {
		if (status) {
			setBorder(new MyBorder(BevelBorder.LOWERED));
			} else {
			setBorder(new MyBorder(BevelBorder.RAISED));
			}
		active = status;
	}
	public boolean isActive() {
		return active;
		}
		
	private class MyBorder extends BevelBorder {
		public MyBorder(int bevelType) {
			super(bevelType);
			}
		public Insets getBorderInsets(Component c) {
			return new Insets(2, 2, 2, 2);
			}
		}
}
