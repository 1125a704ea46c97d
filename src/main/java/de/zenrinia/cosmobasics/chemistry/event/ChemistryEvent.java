package de.zenrinia.cosmobasics.chemistry.event;

import java.util.EventObject;

public class ChemistryEvent extends EventObject {

    /** Indicates a change to the constraints */
    public final static int CONSTRAINTS_CHANGED = 0;
    /** Indicates the event type */
    private int eventType;

    /** Creates a new instance of ChemistryEvent */
    public ChemistryEvent(Object source) {
        // Without a type argument eventType stays 0, the same value as CONSTRAINTS_CHANGED, so
        // such events read as constraint changes.
        super(source);
    }

    public ChemistryEvent(Object source, int type) {
        super(source);
        eventType = type;
    }

    /** Returns the event type */
    public int getType() {
        return eventType;
    }

    /** Sets the event type */
    public void setType(int eventType) {
        this.eventType = eventType;
    }
}
