/*
 * Tests of the geometry panels ATCOInputPanel and ATCOTable on a two-atom NH molecule read by nh
 * into the active job. Modal questions are closed by a background thread from closeDialogs, which
 * must be interrupted in finally so it stops. Private widgets are reached through the two field
 * helpers, which read a field declared on a given class.
 */
package de.zenrinia.tmolex.menus.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ATCOInputPanelTest {

    @TempDir
    File dir;

    @Test
    void declinedAtomsOfANewPointGroupLeaveAMoleculeThatCanBeCopied() throws Exception {
        // NH with c1 symmetry, two atoms: n first, then h.
        ProjectList projectList = nh("c1");
        ATCOInputPanel panel = new ATCOInputPanel(projectList);
        TmoleXMolecule molecule = projectList.getActJob().getControlData().getMolecule();
        // Setting c3v before Generate makes the panel ask whether to add symmetry-generated atoms.
        field(panel, "tfPointGroup", javax.swing.JTextField.class).setText("c3v");

        // the question whether to add the generated atoms is closed, i.e. declined
        Thread decline = closeDialogs();
        try {
            // The Generate button's action runs directly with the button as its source. The closer
            // thread works alongside it, because the question dialog blocks this call.
            panel.actionPerformed(new ActionEvent(field(panel, "btnGenerateSym", Object.class), 0, ""));
        } finally {
            // The interrupt sits in finally, so the closer stops even when the action throws.
            decline.interrupt();
        }

        // The molecule keeps its two atoms, and the clone must agree with it.
        assertEquals(2, molecule.getAtomCount());
        // as "Start new job with current data" copies it
        assertEquals(2, molecule.clone().getAtomCount());
    }

    @Test
    void failedSymmetryDetectionKeepsThePointGroup() throws Exception {
        ProjectList projectList = nh("c3v");
        // the job directory is gone, so the symmetry script fails
        projectList.getActJob().setWorkingDirectoryPath(new File(dir, "gone").getPath());
        ATCOInputPanel panel = new ATCOInputPanel(projectList);
        // Drawn first so the panel holds the current c3v before the check runs.
        panel.draw();
        Thread close = closeDialogs();
        try {
            // The check fails and its dialog is closed, and $symmetry must still read c3v.
            panel.checkSymmetry();
        } finally {
            close.interrupt();
        }
        assertEquals("c3v", projectList.getActJob().getControlData().getControlField("symmetry").getContent().trim());
    }

    @Test
    void freezingInASortedAtomTableFreezesTheHighlightedAtom() throws Exception {
        ProjectList projectList = nh("c1");
        ATCOTable table = new ATCOTable(projectList);
        JTable atoms = field(table, ATCOTable.class, "tableAtoms", JTable.class);
        atoms.getRowSorter().toggleSortOrder(1); // by element: the h row comes before the n row
        // View row 0 is the h atom, which is atom 1 in the molecule. Freezing must reach atom 1
        // and not atom 0 (n), which row 0 would name in model order.
        atoms.setRowSelectionInterval(0, 0);
        Object popup = field(table, ATCOTable.class, "popup", Object.class);
        // The item is declared on the popup's runtime class, so that class is passed as the owner.
        field(popup, popup.getClass(), "freezeCartesianAllSelectedAtoms", JMenuItem.class).doClick();
        TmoleXMolecule molecule = projectList.getActJob().getControlData().getMolecule();
        assertTrue(molecule.getORAtom(1).isFixCartesian());
        assertFalse(molecule.getORAtom(0).isFixCartesian());
    }

    /**
     * The files are written to the TempDir root, which is also the project directory, and read
     * into the active job. N sits at the origin and H at (0, 1.8, 0.7).
     */
    private ProjectList nh(String symmetry) throws Exception {
        Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        if (appl.get(null) == null) appl.set(null, dir.toString());
        TxPreferencesHandler.getInstance();
        TmoleXRessources.setPathes(new File("stubs/turbomole"));
        ProjectList projectList = ProjectList.getInstance();
        projectList.addProject(new Project("nh", dir), "nh");
        projectList.getActProject().addApplicationJob();
        Files.writeString(new File(dir, "control").toPath(), "$title\n$symmetry " + symmetry + "\n$coord    file=coord\n$end\n");
        Files.writeString(new File(dir, "coord").toPath(), "$coord\n  0.0  0.0  0.0  n\n  0.0  1.8  0.7  h\n$end\n");
        projectList.getActJob().getControlData().readControl(new File(dir, "control"), false);
        return projectList;
    }

    /**
     * Every 50 ms it disposes any JDialog that is showing, so a modal question returns as if it
     * had been closed. It ends on interrupt, whether the interrupt is seen at the loop check or
     * during sleep.
     */
    private static Thread closeDialogs() {
        Thread close = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) w.dispose();
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        close.start();
        return close;
    }

    /**
     * The owner is passed apart from o, because getDeclaredField finds only fields declared on
     * that exact class.
     */
    private static <T> T field(Object o, Class<?> owner, String name, Class<T> type) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(o));
    }

    /**
     * A shortcut for fields declared on ATCOInputPanel.
     */
    private static <T> T field(Object o, String name, Class<T> type) throws Exception {
        return field(o, ATCOInputPanel.class, name, type);
    }
}
