package de.zenrinia.cosmobasics.actions.projects;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > New project, with the directory chooser answered as the user would. */
class CbNewProjectActionTest {

    @TempDir
    File dir;

    @Test
    void newDirectoryBecomesAProjectOfTheList() throws Exception {
        CbConfiguration.getApplDirectory("TmoleX");
        // the preferences as the main frame hands them in
        Field field = ErrorInformationFrame.class.getDeclaredField("preferencesHandler");
        field.setAccessible(true);
        Object handler = field.get(null);
        field.set(null, TxPreferencesHandler.getInstance());
        ErrorInformationFrame.getPreferencesHandler().getUserPreferences().setLastUserDir(dir.getPath());
        ProjectList projectList = ProjectList.getInstance();
        File projectDir = new File(dir, "benzene");

        Timer chooser = new Timer(200, e -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
                .forEach(w -> {
                    JFileChooser fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                    fc.setSelectedFile(projectDir);
                    fc.approveSelection();
                }));
        chooser.start();
        try {
            SwingUtilities.invokeAndWait(() -> new CbNewProjectAction(null, projectList).actionPerformed(null));
        } finally {
            chooser.stop();
            field.set(null, handler);
        }

        assertTrue(projectList.projectExists("benzene"));
        assertTrue(new File(projectDir, "benzene.xml").exists());
    }
}
