/*
 * Carries one atom change to listeners: the source is the object that raised it, the type is one
 * of the four constants below, and an element change can also carry the atom's previous element.
 */
package de.zenrinia.tmolex.control.event;

import de.zenrinia.cosmobasics.chemistry.Element;

import java.util.EventObject;

public class AtomEvent extends EventObject {

	private Element oldElement;
	private int eventType;
	
	public static final int DESELECTED = 0;
	public static final int SELECTED = 1;
	public static final int ELEMENT_CHANGED = 2;
	public static final int COORDS_CHANGED = 3;
	
	/**
	 * With no type given, eventType stays 0, which matches DESELECTED, and oldElement stays null.
	 */
	public AtomEvent(Object source) {
		super(source);				
	}		
	
	public AtomEvent(Object source, int type) {
		super(source);		
		eventType = type;
	}
	
	public AtomEvent(Object source, int type, Element oldElement) {
		super(source);		
		eventType = type;
		this.oldElement = oldElement;
	}

	/**
	 * @return the eventType
	 */
	public int getType() {
		return eventType;
	}

	/**
	 * @param eventType the eventType to set
	 */
	public void setType(int eventType) {
		this.eventType = eventType;
	}
	
	/**
	 * @return the old Element
	 */
	public Element getOldElement() {
		return oldElement;
	}

}
