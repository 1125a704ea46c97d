/*
 * Carries a panel event: the EventObject source plus an int type code that listeners read through
 * getEventType to decide which display or action the event asks for.
 */
package de.zenrinia.tmolex.panels.event;

import java.util.EventObject;

/**
 * This class stores the events, which are thrown by on one of the listed panels.
 */
public class PanelEvent extends EventObject {
	public final static int DISPLAY_NEW_DIALOG = 3;
	public final static int DISPLAY_HELP_MENU = 4;
	public final static int DISPLAY_MOLVIEW = 5;
	public final static int DISPLAY_EDIT = 6;
	public final static int DISPLAY_GEO_PANEL = 7;
	public final static int TEMPLATE_ADDED = 8;
	public final static int DISPLAY_SCAN_MOVIE = 9;
	public final static int EXIT = 10;
	public final static int DISPLAY_POPUATION = 11;
	public final static int DISPLAY_NMR = 12;
	
	public final static int DISPLAY_RESULTS_ADD = 20;
	public final static int DISPLAY_RESULTS_REMOVE = 21;
	
	/**
	 * Stays 0 when the one-argument constructor is used, a value that matches none of the type
	 * constants above.
	 */
	private int eventType;
	
	public PanelEvent(Object source) {
		super(source);
	}
	
	public PanelEvent(Object source, int type) {
		super(source);
		eventType = type;
	}
	
	public int getEventType(){
		return eventType;
	}
}
