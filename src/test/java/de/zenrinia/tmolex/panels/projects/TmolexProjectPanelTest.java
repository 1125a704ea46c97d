package de.zenrinia.tmolex.panels.projects;

import static org.junit.jupiter.api.Assertions.assertSame;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project tree's popup, opened with a right click on a job. */
class TmolexProjectPanelTest {

    @TempDir
    File dir;

    @Test
    void rightClickOnTheActiveJobOfAnotherProjectSelectsThatJob() throws Exception {
        CbConfiguration.getApplDirectory("TmoleX");
        TxPreferencesHandler.getInstance();
        ProcessHandler.getInstance();
        TmoleXRessources.setPathes(new File("stubs/turbomole").getAbsoluteFile());
        // joined to the project list as the main frame joins them
        ProjectList projectList = ProjectList.getInstance();
        ProjectTreeModel model = new ProjectTreeModel(projectList);
        projectList.addProjectListener(model);
        TmolexProjectPanel panel = new TmolexProjectPanel(projectList, model);
        projectList.addProjectListener(panel);
        // IDs of their own: the tree lists one project per ID, and other tests leave projects in
        // the shared list
        Project other = new Project("other", new File(dir, "other"));
        other.setProjectID(101);
        projectList.addProject(other, "other");
        Job job = (Job) other.addJob(new Job(new File(dir, "other/water")), false, false, false);
        other.getJobList().setActJob(job.getJobID());
        Project active = new Project("active", new File(dir, "active"));
        active.setProjectID(102);
        projectList.addProject(active, "active");

        java.lang.reflect.Field field = TmolexProjectPanel.class.getDeclaredField("projectTree");
        field.setAccessible(true);
        JTree tree = (JTree) field.get(panel);
        JFrame frame = new JFrame();
        TreePath path = new TreePath(new Object[]{projectList, other, job});
        SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
            tree.setSelectionPath(new TreePath(new Object[]{projectList, active}));
            tree.makeVisible(path);
            Rectangle row = tree.getPathBounds(path);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    0, row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        try {
            // what Move to and Copy to act on
            assertSame(job, tree.getSelectionPath().getLastPathComponent());
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
