package de.zenrinia.tmolex.projects.event;

import java.util.EventObject;

/**
 * Event passed to OutListener; the source is the object that fired it and the type is one of the
 * codes below.
 */
public class OutEvent extends EventObject
{

	/**
	 * Type codes returned by getType. The constructor accepts any int, so listeners should compare
	 * against these constants.
	 */
	public static final int                    OUT_CHANGED=1;
	public static final int                    ORBITALS_PROGRESS=2;
	public static final int                    DENSITY_PROGRESS=3;
	public static final int                    ESCF_PROGRESS=4;
	public static final int                    BIN_PROGRESS=5;
	public static final int                    MOPAC_FINISHED=6;
	public static final int                    STATUS_CHANGED=7;
	
	private int eventType;
	
	/**
	 * Create the EventObject.
	 * @param source Object that shot the event.
	 * @param eventID integer which defines the type of the event.
	 */
	public OutEvent(Object source,int eventID)
	{
		super(source);
		this.eventType=eventID;
	}
	
	/**
	 * Get the type of the event.
	 * @return int type of the Event
	 */
	public int getType()
	{
		return this.eventType;
	}

}
