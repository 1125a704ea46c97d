/*
 * A Viewer3D showing an optimization object together with the atoms and bonds of its molecule. The
 * molecule is captured once at construction. Saving and change notifications do nothing, and
 * saveTempXYZ throws UnsupportedOperationException.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Optimization;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.util.Selectable;

import java.io.File;

public class OptimizationViewer extends Viewer3D {

	private final EditableMolecule m_molecule;
	private final Optimization mopacOptimization;

	public OptimizationViewer(final Optimization mopacOptimization) {
		super();

		this.mopacOptimization = mopacOptimization;
		// Stored before fitCamera runs at the end of the constructor, since that method reads it.
		m_molecule = mopacOptimization.getMolecule();
		addObject(mopacOptimization);
		for (int i = 0; i < mopacOptimization.getMolecule().getAtomCount(); i++) {
			addObject((Atom) mopacOptimization.getMolecule().getAtom(i));
            // Each atom, and below it each bond, goes through addObject and is then taken out of
            // the core's renderables, so it stays added to the viewer without being rendered
            // individually by the core.
            m_glCore.removeRenderable((Atom) mopacOptimization.getMolecule().getAtom(i));

		}
		for (int i = 0; i < mopacOptimization.getMolecule().getBondCount(); i++) {
			addObject((Bond) mopacOptimization.getMolecule().getBond(i));
            m_glCore.removeRenderable((Bond) mopacOptimization.getMolecule().getBond(i));
			
		}
		fitCamera();
	}

	public EditableMolecule getMolecule() {
		return m_molecule;
	}

	public void moleculeChanged() {
	}

	/**
	 * fits camera to the Molecule.
	 */
	public final void fitCamera() {
		// An empty molecule is skipped, so the camera keeps its current position when there are no
		// atoms and no bonds.
		if (m_molecule.getAtomCount() > 0 || m_molecule.getBondCount() > 0) {
			m_glCore.getCamera().fit(m_molecule, m_glCore.getFOV(),
					m_glCore.getAspectRatio());
		}
	}

	public void saveCopy(File file) {
	}


    public void saveAs() {
    }

    public void save() {
    }

    public Selectable[] getSelected() {
        Selectable[] selectable = null;
        if (mopacOptimization instanceof Selectable){
            selectable = new Selectable[] {(Selectable) mopacOptimization};
        }
        return selectable;
    }

    public void saveTempXYZ(String filename) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
