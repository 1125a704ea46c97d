/*
 * Shows the molecule in its own 3D frame so the user can click the atom that a parent
 * MoleculeEditor should connect through. moleculeChanged fills the scene: atoms are drawn and
 * pickable, while bonds, a hint text and any H-bond checker are only drawn. A valid pick sends the
 * atom's index to the parent through setCustomConnectIndex, fires EVENT_ATOM_CHOSEN and hides the
 * frame. Closing the frame first sends -1 instead and fires the same event. The save actions write
 * nothing; only saveTempXYZ writes the molecule, to a given path.
 */
package de.zenrinia.cosmobuild.gui.editor;

import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.Viewer3D;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.core.Renderable2D;
import de.zenrinia.cosmovis.flat.Text2D;
import de.zenrinia.cosmovis.shader.SolidColor;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class AtomChooser extends Viewer3D implements InternalFrameListener {

    /**
     * Editor that receives the chosen index and gets focus back after a valid pick.
     */
    MoleculeEditor m_parent;
    EditableMolecule m_molecule;

    public AtomChooser(MoleculeEditor parent, EditableMolecule molecule) {
        super();

        m_parent = parent;
        m_molecule = molecule;

        // Registered before the frame is shown, so closing it at any point before a valid pick
        // reports -1.
        addInternalFrameListener(this);

        // Fills the scene at construction, so the chooser is usable as soon as it is shown.
        moleculeChanged();
    }

    public void gotPick(Renderable renderable) {
        if (renderable instanceof Atom) {
            // Only atoms with zero or one bond are accepted; for an atom with two bonds, the
            // status bar shows the hint and the frame stays open for another click.
            if (((Atom) renderable).getBondCount() > 1) {
                MainStatusbar.getStatusbar().setStatusText("Please select a singly bound atom.");
            } else {
                // The index is the atom's position in m_molecule, the same order moleculeChanged
                // used to add the pickables.
                m_parent.setCustomConnectIndex(m_molecule.indexOf((Atom) renderable));

                // Closing without a pick fires the same EVENT_ATOM_CHOSEN with index -1, so listeners handle
                // both outcomes in one place.
                InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_ATOM_CHOSEN);

                m_parent.requestFocus();
                // With the listener removed, a later close of this frame cannot overwrite the
                // chosen index with -1 or fire a second EVENT_ATOM_CHOSEN.
                removeInternalFrameListener(this);
                setVisible(false);
            }
        }

        // Reset for every pick, including non-atoms and rejected atoms.
        m_iCurrentPick = 0;
    }
    @Override
    public void fitCamera() {
        // Frames the whole molecule using the core's current field of view and aspect ratio.
        m_glCore.getCamera().fit(m_molecule, m_glCore.getFOV(), m_glCore.getAspectRatio());
    }

    /**
     * None of the three save actions writes anything from the chooser.
     */
    @Override
    public void save() {
    }

    @Override
    public void saveAs() {
    }

    @Override
    public void saveCopy(File file) {
    }

    @Override
    public EditableMolecule getMolecule() {
        return m_molecule;
    }

    public MoleculeEditor getEditorParent() {
        return m_parent;
    }

    public void moleculeChanged() {
        // Both lists are cleared first, so repeated calls rebuild the scene instead of adding
        // duplicates.
        m_glCore.clearRenderables();
        m_glCore.clearPickables();

        for (int i = 0; i < m_molecule.getAtomCount(); i++) {
            m_glCore.addRenderable((Atom) m_molecule.getAtom(i));
            m_glCore.addPickable((Atom) m_molecule.getAtom(i));
        }

        // Bonds are only rendered and never added as pickables, so clicking a bond cannot select
        // anything.
        for (int i = 0; i < m_molecule.getBondCount(); i++) {
            m_glCore.addRenderable((Bond) m_molecule.getBond(i));
        }

        // White hint text in small font, placed at screen coordinates (5, 5).
        m_glCore.addRenderable((Renderable2D) new Text2D(new SolidColor(1.0f, 1.0f, 1.0f), "Left-click the connecting atom", Text2D.TEXT2D_SMALL, 5.0f, 5.0f, 0));

        // The H-bond checker is drawn only when the molecule has one.
        if (m_molecule.getHbondChecker() != null) {
            m_glCore.addRenderable(m_molecule.getHbondChecker());
        }
    }

    public void internalFrameClosing(InternalFrameEvent e) {
        // The parent's index is set to -1 after the superclass has handled the closing event.
        super.internalFrameClosing(e);

        m_parent.setCustomConnectIndex(-1);
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_ATOM_CHOSEN);
    }

    @Override
    public void saveTempXYZ(String filename) {
        try {
            File m_fileSave = new File(filename);

            // WriterFactory chooses the writer for this file and the EditableMolecule class; no
            // extra options are passed.
            WriterFactory.getWriterFor(m_fileSave, EditableMolecule.class).write(m_molecule, null);

            m_fileSave = null;
        } catch (IOException ex) {
            // A write failure is shown in an error dialog and is not rethrown, so callers cannot
            // tell that it failed.
            JOptionPane.showMessageDialog(this, ex.getMessage(), COSMObuild.resBCbasics.getString("DT_SAVE_TEMPORARY_FILE"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
