/*
 * Abstract base for the internal frames hosted by the working pane. Subclasses supply toolbar
 * handling, saving, change listeners, molecule access and the selection of renderable objects. The
 * base class stores a viewer type code and the list of viewer types the panel offers. Its dispose
 * wraps the frame's own disposal so that an exception is logged as a warning rather than thrown.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.util.Selectable;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JInternalFrame;
import javax.swing.event.ChangeListener;

/**
 * The Abstract class WorkingPanel.
 * 
 */
public abstract class WorkingPanel extends JInternalFrame {

    /**
     * Takes the toolbar button id; Animator3D chains to its superclass here before handling its
     * playback ids.
     */
    public abstract void toolbarButtonPressed(int id);
    
    public abstract void toolbarButtonToggled(int id, boolean toggle);

    public abstract void save();
    public abstract void saveAs();
    public abstract void saveTempXYZ(String path);
    public abstract void saveCopy(File f);

    public abstract void addChangeListener(ChangeListener cl);
    public abstract void removeChangeListener(ChangeListener cl);

    public abstract EditableMolecule getMolecule();

    public abstract void removeObject(Renderable r);

    public abstract void addObject(Renderable r);

    public abstract void select(Selectable changed);

    public abstract void setSelected(Selectable sel, boolean toggle);

    public abstract void selectAll();

    public abstract void deselect();
    // Get Selectables and Selected
    public abstract Selectable[] getSelectables();

    public abstract Selectable[] getSelected();

    public abstract Selectable[] getSelected(Class c);

    public abstract void moleculeChanged();

	// Pool for type handling
	private int type;

	// The possible viewer types
	public static final int BUILDER=0,
		GRADIENT_VIEW=1,
		VIBRATIONAL_MODES=2,
		INTERNAL_COORDS=3,
		MOLECULEAR_ORBITALS=4,
		SCAN_MOVIE=5,
		PERIODIC_VIEWER=6,
		AIM_MODES=7;
	
	// Viewer possibilities
	private ArrayList<Integer> viewerPossibilities = new ArrayList<Integer>();
	
	/**
	 * Returns the type.
	 */
	public int getType() { 
		return type; 
	}

	/**
	 * Sets the type.
	 */
	public void setType(int type) { 
		this.type = type; 
	}
	
	/**
	 * Checks if viewer has a type.
	 */
	public boolean hasPossibility(int viewerType) {
		// The int is boxed, so the check compares values; with the initially empty list every type
		// gives false, and a null list set earlier makes this throw.
		return viewerPossibilities.contains(viewerType);
	}
	/**
	 * Sets the viewer possibilities.
	 */
	public void setPossibilities(ArrayList<Integer> possibilities) {
		// Stores the caller's list itself, so later changes the caller makes to it are seen by
		// hasPossibility.
		viewerPossibilities = possibilities;
	}
	
	/**
	 * Destroy.
	 */
	public void dispose() {
		try {
			// Any exception from the frame's disposal is logged at WARNING and not rethrown, so
			// callers such as WorkingPane.closeActivePanel continue.
			super.dispose();
		}
		catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	Object getBasicMolecule() {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
