/*
 * Builds MoleculeEditor on a hand-made C-C-O skeleton without hydrogens and checks three
 * behaviours. Select-all plus copy puts the whole molecule on the system clipboard. The ring
 * action sits in the multiple-selection popup. A mutation run leaves the file the editor saves to
 * unchanged. The clipboard case needs a display, since a headless JVM has no system clipboard.
 */
package de.zenrinia.cosmobuild.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.processing.BasicProcessBar;
import de.zenrinia.cosmobasics.util.MoleculeSelection;
import de.zenrinia.cosmobuild.concrete.EditableAtom;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.properties.LibraryBuilderToolPropertiesPanel;

import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoleculeEditorTest {

    /**
     * Three heavy atoms in a chain joined by two bonds; the copy check expects exactly these
     * counts.
     */
    private static EditableMolecule ethanolSkeleton() {
        EditableMolecule m = new EditableMolecule();
        EditableAtom c1 = new EditableAtom("C", 0, 0, 0, 0f, 1);
        EditableAtom c2 = new EditableAtom("C", 1.54, 0, 0, 0f, 2);
        EditableAtom o = new EditableAtom("O", 2.0, 1.3, 0, 0f, 3);
        m.addAtom(c1);
        m.addAtom(c2);
        m.addAtom(o);
        m.addBond(c1, c2);
        m.addBond(c2, o);
        return m;
    }

    @Test
    void copyAfterSelectAllCopiesTheWholeMolecule() throws Exception {
        MoleculeEditor editor = new MoleculeEditor(ethanolSkeleton());
        editor.selectAll();
        editor.copy();
        // The copy is read back from the real system clipboard in the molecule flavor, not as
        // text.
        BasicMolecule copied = (BasicMolecule) Toolkit.getDefaultToolkit().getSystemClipboard()
                .getContents(null).getTransferData(MoleculeSelection.MOLECULE_FLAVOR);
        assertEquals(3, copied.getAtomCount());
        assertEquals(2, copied.getBondCount());
    }

    @Test
    void createPlanarRingIsInTheMultipleSelectionPopup() {
        // Built with the no-argument constructor. Only the item's parent is checked, so the popup
        // is never shown.
        assertTrue(new MoleculeEditor().m_menuitemMultiple_makeRing.getParent() instanceof JPopupMenu);
    }

    @Test
    void mutationRunLeavesTheEditorsOwnSaveTarget(@TempDir Path dir) throws Exception {
        MoleculeEditor editor = new MoleculeEditor(ethanolSkeleton());
        File own = dir.resolve("own.sdf").toFile();
        editor.setFileSave(own);
        BasicProcessBar bar = new BasicProcessBar();
        // The bar's frame is built before the bar is handed to the run.
        bar.buildFrame();
        // The atom and panel lists are empty, so the run has nothing to substitute, and only the
        // save target is checked afterwards.
        editor.actionSubstituteWithMultipleMutation(dir.toString(), new ArrayList<EditableAtom>(),
                new ArrayList<LibraryBuilderToolPropertiesPanel.SelectedAtomPanel>(), false, "", 1, bar);
        // The editor's own file stays its save target, even though the run was given dir to work
        // in.
        assertEquals(own, editor.getFileSave());
    }
}
