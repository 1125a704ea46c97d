/*
 * Carries a change to a molecule or its related data as an int type code, one of the twenty
 * constants below, and maps that code to its constant's name. Listeners read the code with getType
 * and branch on it, and setType lets one event object be relabeled before it is passed on.
 */
package de.zenrinia.tmolex.control.event;

import java.util.EventObject;

public class MoleculeEvent extends EventObject {

	/**
	 * Codes start at 1, so an event built without a type holds 0, which matches no constant.
	 */
	private int eventType;
	
	// Liste der verschiedenen MoleculeEvent Typen
	public final static int MOLECULECHANGED 				= 1;
	public final static int SELECTION_CHANGED 				= 2;
	public final static int BASIS_CHANGED 					= 3;
	public final static int AUXBASIS_CHANGED 				= 4;
	public final static int CAUXBASIS_CHANGED 				= 5;
	public final static int MOLIST_CHANGED 					= 6;
	public final static int SYMMETRIE_CHANGED 				= 7;
	public final static int MOLECULE_FINISHED 				= 8;
	public final static int UNITS_CHANGED 					= 9;
	public final static int BONDS_CHANGED 					= 10;
	public final static int OCCUPATION_CHANGED 				= 11;
	public final static int CONSTRAINTS_CHANGED 			= 12;
	public final static int GRADIENTS_CHANGED 				= 13;
	public final static int VIBMODES_CHANGED 				= 14;
	public final static int INTERNALCOORDS_CHANGED 			= 15;
	public final static int INTERNALCOORDS_SELECTION_CHANGED= 16;
	public final static int GEO_AFTER_RUN 					= 17;
	public final static int COORDS_CHANGED 					= 18;
	public final static int MOPAC_COMPLETED 				= 19;
	public final static int XTB_UFF_COMPLETED 				= 20;

	/**
	 * The type stays 0 here until setType is called, and getTypeAsString then returns the fallback
	 * name.
	 */
	public MoleculeEvent(Object source) {
		super(source);				
	}		
	
	public MoleculeEvent(Object source, int type) {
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
	 * Unlike ControlEvent's version, this reads the event's own type and takes no argument, and
	 * its names carry no leading space. For example, an event of type 10 returns BONDS_CHANGED,
	 * while 0 or 21 leaves ret at its initial fallback.
	 */
	public String getTypeAsString() {
		String ret = "unkown";
		// Each case breaks, so exactly one assignment runs. A code with no case skips the whole
		// switch and keeps the initial value.
		switch (eventType) {
		case MOLECULECHANGED:					ret = "MOLECULECHANGED";					break;
		case SELECTION_CHANGED:					ret = "SELECTION_CHANGED";					break;
		case BASIS_CHANGED:						ret = "BASIS_CHANGED";						break;
		case AUXBASIS_CHANGED:					ret = "AUXBASIS_CHANGED";					break;
		case CAUXBASIS_CHANGED:					ret = "CAUXBASIS_CHANGED";					break;
		case MOLIST_CHANGED:					ret = "MOLIST_CHANGED";						break;
		case SYMMETRIE_CHANGED:					ret = "SYMMETRIE_CHANGED";					break;
		case MOLECULE_FINISHED:					ret = "MOLECULE_FINISHED";					break;
		case UNITS_CHANGED:						ret = "UNITS_CHANGED";						break;
		case BONDS_CHANGED:						ret = "BONDS_CHANGED";						break;
		case OCCUPATION_CHANGED:				ret = "OCCUPATION_CHANGED";					break;
		case CONSTRAINTS_CHANGED:				ret = "CONSTRAINTS_CHANGED";				break;
		case GRADIENTS_CHANGED:					ret = "GRADIENTS_CHANGED";					break;
		case VIBMODES_CHANGED:					ret = "VIBMODES_CHANGED";					break;
		case INTERNALCOORDS_CHANGED:			ret = "INTERNALCOORDS_CHANGED";				break;
		case INTERNALCOORDS_SELECTION_CHANGED:	ret = "INTERNALCOORDS_SELECTION_CHANGED";	break;
		case GEO_AFTER_RUN:						ret = "GEO_AFTER_RUN";						break;		
		case COORDS_CHANGED:					ret = "COORDS_CHANGED";						break;		
		case MOPAC_COMPLETED:					ret = "MOPAC_COMPLETED";					break;		
		case XTB_UFF_COMPLETED:					ret = "XTB_UFF_COMPLETED";					break;		
		}
		
		return ret;
	}

}
