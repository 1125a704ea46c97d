/*
 * A menu that shows an arrow icon after its text, with a right margin and a fixed preferred size
 * of 300 by 25. It can carry an arbitrary associated object for callers to read back.
 */
package de.zenrinia.tmolex.ORGui;

import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JMenu;
import javax.swing.SwingConstants;

public class CMenu extends JMenu{
	
	private Object associatedObject;
	/**
	 * One static Insets shared by all menus; the 30-pixel right margin leaves room for the
	 * trailing icon.
	 */
	private static Insets myInsets = new Insets(0,0,0,30);
	
	public CMenu(){
		super();
		init();
	}
	public CMenu(String s){
		super(s);
		init();
	}
	private void init(){
		setIcon(Resources.ICON_MENU_ARROW_16);
		setHorizontalTextPosition(SwingConstants.LEADING);
		setHorizontalAlignment(SwingConstants.TRAILING);
		setMargin(myInsets);
		setPreferredSize(new Dimension(300,25));
	}
	
	/**
	 * This constructor skips init, so such menus get neither the arrow icon, the margin nor the
	 * fixed size.
	 */
	public CMenu(String s, Object associatedObject){
		super(s);
		this.associatedObject = associatedObject;
	}
	
	public Object getAssociatedObject() {
		return associatedObject;
	}
	public void setAssociatedObject(Object associatedObject) {
		this.associatedObject = associatedObject;
	}
	
	
}
