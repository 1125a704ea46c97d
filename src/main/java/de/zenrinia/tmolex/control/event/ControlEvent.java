/*
 * Carries a change to calculation settings as an int type code, one of the seven constants below,
 * and can turn a code into its name for logs or display.
 */
package de.zenrinia.tmolex.control.event;

import java.util.EventObject;

public class ControlEvent extends EventObject {

	private int eventType;
	
	// Liste der verschiedenen ControlEvent Typen
	public final static int METHOD_CHANGED = 0;
	public final static int RI_CHANGED = 1;
	public final static int SCF_CHANGED = 2;
	public final static int CONTROLDATA_CHANGED = 3;
	public final static int ACTIVATE_COSMO_CHANGED = 4;
	public final static int DFT_SETTINGS_CHANGED = 5;
	public final static int PERIODIC_CHANGED = 6;

	/**
	 * Leaves eventType at 0, which is the value of METHOD_CHANGED.
	 */
	public ControlEvent(Object source) {
		super(source);				
	}		
	
	public ControlEvent(Object source, int type) {
		super(source);		
		eventType = type;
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
	 * Names the code passed in, not this event's own type. Each name begins with a space, and any
	 * code outside 0 to 6 gives the fallback name.
	 */
	public String getTypeAsString(int type) {
		switch (type) {
		case ControlEvent.ACTIVATE_COSMO_CHANGED:return " ACTIVATE_COSMO_CHANGED";			
		case ControlEvent.CONTROLDATA_CHANGED:return " CONTROLDATA_CHANGED";			
		case ControlEvent.DFT_SETTINGS_CHANGED:return " DFT_SETTINGS_CHANGED";
		case ControlEvent.METHOD_CHANGED:return " METHOD_CHANGED";
		case ControlEvent.PERIODIC_CHANGED:return " PERIODIC_CHANGED";
		case ControlEvent.RI_CHANGED:return " RI_CHANGED";
		case ControlEvent.SCF_CHANGED:return " SCF_CHANGED";
		default:return " unkown";
		}
	
	}

}
