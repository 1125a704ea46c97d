/*
 * An Editor3D view for an internal-coordinates object that draws that object and makes the atoms
 * of its molecule pickable and selectable. The save operations do nothing here. Selection reports
 * the coordinates object itself when it implements Selectable, and null otherwise.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.InternalCoords;
import de.zenrinia.cosmobuild.gui.editor.Editor3D;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.util.Selectable;

import java.io.File;

public class IntCoordViewer extends Editor3D {

    InternalCoords m_intCoords;

    public IntCoordViewer(InternalCoords intCoords) {
        // The field must be set first because moleculeChanged and fitCamera both read it.
        m_intCoords = intCoords;
        m_glCore.addRenderable(intCoords);
        this.moleculeChanged();
        this.fitCamera();
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_INTERNAL_SELECTION_CHANGED);
    }
	
    /**
     * rereads the Molecule to be edited.
     */
    public final void moleculeChanged()
    {
        // Old pickables are dropped before every atom is added again, each one both to picking and
        // to the selection manager.
        m_glCore.clearPickables();
        
        for(int i = 0; i < m_intCoords.getMolecule().getAtomCount(); i++){
            m_glCore.addPickable((Atom) m_intCoords.getMolecule().getAtom(i));
            m_selectionManager.addSelectable((Atom) m_intCoords.getMolecule().getAtom(i));
        }
    }    
    
    /**
     * fits camera to the Molecule.
     */
    public final void fitCamera()
    {
        m_glCore.getCamera().fit(
        		m_intCoords.getMolecule(), 
                m_glCore.getFOV(), 
                m_glCore.getAspectRatio());         
    }

	public void save() {
	}


	public void saveAs() {
	}

	
	public void saveCopy(File file) {
	}


	public EditableMolecule getMolecule() {
		return m_intCoords.getMolecule();
	}
	
	
	/**
	 * Returns a one-element array holding the coordinates object when it implements Selectable,
	 * and otherwise null rather than an empty array.
	 */
	public Selectable[] getSelected() {
		Selectable[] selectable = null;
		if (m_intCoords instanceof Selectable){
			selectable = new Selectable[] {(Selectable) m_intCoords};
		}
		return selectable;
	}
	
    public void saveTempXYZ(String filename) {
    }

}
