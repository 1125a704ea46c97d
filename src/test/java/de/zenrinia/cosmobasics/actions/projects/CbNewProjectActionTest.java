/*
 * Runs File > New project from start to finish on the Swing event thread. A Timer acts as the
 * user: it picks a directory in the file chooser and closes any other dialog. Before each test,
 * reflection replaces the static preferences handler of ErrorInformationFrame and points its last
 * user directory at the temporary directory. After each test the previous handler is put back. The
 * tests then check the shared ProjectList singleton and the project file on disk.
 */
package de.zenrinia.cosmobasics.actions.projects;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbProject;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > New project, with the directory chooser answered as the user would. */
class CbNewProjectActionTest {

    @TempDir
    File dir;

    /**
     * Reflective handle on the private static preferencesHandler, kept so that restorePreferences
     * can write the saved value back.
     */
    private Field field;
    private Object handler;
    /**
     * Singleton, so a project added by one test stays in the list for later tests in the same JVM.
     */
    private final ProjectList projectList = ProjectList.getInstance();

    @BeforeEach
    void preferencesAsTheMainFrameHandsThemIn() throws Exception {
        CbConfiguration.getApplDirectory("TmoleX");
        field = ErrorInformationFrame.class.getDeclaredField("preferencesHandler");
        field.setAccessible(true);
        handler = field.get(null);
        // The field is static, so the receiver is null; without the restore in restorePreferences,
        // later tests would see this handler.
        field.set(null, TxPreferencesHandler.getInstance());
        ErrorInformationFrame.getPreferencesHandler().getUserPreferences().setLastUserDir(dir.getPath());
    }

    @AfterEach
    void restorePreferences() throws Exception {
        field.set(null, handler);
    }

    @Test
    void newDirectoryBecomesAProjectOfTheList() throws Exception {
        chooseNewProject(new File(dir, "benzene"));
        assertTrue(projectList.projectExists("benzene"));
        assertTrue(new File(dir, "benzene/benzene.xml").exists());
    }

    @Test
    void directoryNamedLikeAnOpenProjectLeavesThatProject() throws Exception {
        projectList.addProject("toluene", new File(dir, "old/toluene"));
        CbProject open = projectList.getProjectList().get("toluene");
        // The chosen directory has the name of a project already in the list, so the action must
        // keep the listed object and write no toluene.xml.
        chooseNewProject(new File(dir, "toluene"));
        assertSame(open, projectList.getProjectList().get("toluene"));
        assertFalse(new File(dir, "toluene/toluene.xml").exists());
    }

    /** Picks the directory in the chooser and closes any message that follows. */
    private void chooseNewProject(File projectDir) throws Exception {
        // Fires every 200 ms on the event thread; the modal chooser runs its own event loop, so
        // the Timer still fires while actionPerformed is blocked inside invokeAndWait.
        Timer user = new Timer(200, e -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing())
                .forEach(w -> {
                    if (((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser fc) {
                        fc.setSelectedFile(projectDir);
                        fc.approveSelection();
                    } else {
                        // Any other showing dialog, such as a message after the choice, is
                        // disposed so that actionPerformed can return.
                        w.dispose();
                    }
                }));
        user.start();
        try {
            SwingUtilities.invokeAndWait(() -> new CbNewProjectAction(null, projectList).actionPerformed(null));
        } finally {
            // Stopped in finally so that a failing action leaves no Timer clicking the dialogs of
            // later tests.
            user.stop();
        }
    }
}
