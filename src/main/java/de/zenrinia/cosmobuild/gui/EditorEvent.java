/*
 * Wraps a change notification with an integer kind code, one of the six constants below, and can
 * turn that code back into its constant's name.
 */
package de.zenrinia.cosmobuild.gui;

import javax.swing.event.ChangeEvent;

public class EditorEvent extends ChangeEvent {
	public static final int GEOMETRY_CHANGED = 0,
							SELECTION_CHANGED = 1,
							OPTIMIZATION_REQUEST = 2,
							SAVE_AS = 3,
							CHARGE_CHANGED=4,
							MOPAC_OPTIMIZATION_REQUEST=5;
	private int m_iType;
	
	public EditorEvent(Object source, int iType) {
		super(source);
		m_iType = iType;
	}
	
	public int getType() {
		return m_iType;
	}
	public String getTypeAsString() {
		// The constructor accepts any int, so a code other than 0 to 5 falls through the switch
		// and returns this fallback text.
		String ret="unkown";
		switch (m_iType) {
		case GEOMETRY_CHANGED: ret= "GEOMETRY_CHANGED"; break;
		case SELECTION_CHANGED: ret ="SELECTION_CHANGED"; break;
		case OPTIMIZATION_REQUEST: ret = "OPTIMIZATION_REQUEST"; break;
		case SAVE_AS: ret = "SAVE_AS"; break;
		case CHARGE_CHANGED : ret = "CHARGE_CHANGED"; break;
		case MOPAC_OPTIMIZATION_REQUEST : ret = "MOPAC_OPTIMIZATION_REQUEST"; break;
		}
		return ret;
	}
}
