/*
 * Tests the project tree's popup in TmolexProjectPanel, using the shared ProjectList singleton.
 * Setup runs once per class, before any panel is built. project adds a project with job folders
 * and an active job, and panel wires a new tree model and panel to the list. click selects jobs
 * and presses a popup item, and answer closes the questions that the item opens. Project IDs
 * differ between tests because projects stay in the shared list.
 */
package de.zenrinia.tmolex.panels.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project tree's popup, opened with a right click on a job. */
class TmolexProjectPanelTest {

    @TempDir
    File dir;

    @BeforeAll
    static void basisSetsOfTheStandIn() {
        // The application directory, preferences, ProcessHandler singleton and resource paths are
        // set up once, before any panel is built.
        CbConfiguration.getApplDirectory("TmoleX");
        // as TmoleX's start sets it: a job moved inside its project is then left alone silently
        CbConfiguration.APPLICATION = "TmoleX";
        TxPreferencesHandler.getInstance();
        ProcessHandler.getInstance();
        TmoleXRessources.setPathes(new File("stubs/turbomole").getAbsoluteFile());
    }

    @Test
    void rightClickOnTheActiveJobOfAnotherProjectSelectsThatJob() throws Exception {
        // joined to the project list as the main frame joins them
        ProjectList projectList = ProjectList.getInstance();
        ProjectTreeModel model = new ProjectTreeModel(projectList);
        // The model and the panel both listen to the list, the model first.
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
        // All Swing work runs on the event thread. The active project is selected first, then a
        // right-button release with the popup-trigger flag set arrives two pixels inside the job's
        // row.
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
            // The frame is disposed on the event thread even when the assertion fails.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** a project of the shared list (made active) with a job in each named directory */
    private Project project(String name, int id, String... jobs) {
        Project project = new Project(name, new File(dir, name));
        project.setProjectID(id);
        for (String job : jobs) {
            // The job folder is created before the job is added, and the first job is made active.
            new File(dir, name + "/" + job).mkdirs();
            project.addJob(new Job(new File(dir, name + "/" + job)), false, false, false);
        }
        project.getJobList().setActJob(project.getJobList().getJob(0).getJobID());
        ProjectList.getInstance().addProject(project, name);
        return project;
    }

    /** a panel joined to the project list as the main frame joins it */
    private static TmolexProjectPanel panel() {
        ProjectList projectList = ProjectList.getInstance();
        ProjectTreeModel model = new ProjectTreeModel(projectList);
        projectList.addProjectListener(model);
        TmolexProjectPanel panel = new TmolexProjectPanel(projectList, model);
        projectList.addProjectListener(panel);
        return panel;
    }

    /**
     * Looks only at the runtime class of owner, so it finds no field declared on a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** the popup's item of that field, or its Move to item of that project, clicked with the jobs selected */
    private static void click(TmolexProjectPanel panel, String item, Job... jobs) throws Exception {
        ProjectList projectList = ProjectList.getInstance();
        ((JTree) field(panel, "projectTree")).setSelectionPaths(Arrays.stream(jobs).map(job -> new TreePath(
                new Object[]{projectList, projectList.getProject(job.getProjectTitle()), job})).toArray(TreePath[]::new));
        Object popup = field(panel, "popup");
        // A name starting with "mi" is a popup field. Any other name is matched against the text
        // of the Move to buttons, and get throws if none has that text.
        Object button = item.startsWith("mi") ? field(popup, item) : ((List<?>) field(popup, "arrlMoveToProjects"))
                .stream().filter(b -> ((AbstractButton) b).getText().equals(item)).findFirst().get();
        ((AbstractButton) button).doClick();
    }

    /** answers each question with its last option: OK for OK/Cancel, Cancel for Replace/Rename/Cancel */
    private static Timer answer() {
        // As a Swing Timer it fires on the event thread every 200 ms, so it can answer modal
        // dialogs that doClick opened. It assumes the first component of each dialog is a
        // JOptionPane, and the caller must stop it.
        Timer timer = new Timer(200, e -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing())
                .map(w -> (JOptionPane) ((JDialog) w).getContentPane().getComponent(0))
                .forEach(p -> p.setValue(p.getOptions() == null ? (Object) JOptionPane.OK_OPTION
                        : p.getOptions()[p.getOptions().length - 1])));
        timer.start();
        return timer;
    }

    @Test
    void deleteAllSelectedJobsDeletesTheJobsOfBothProjects() throws Exception {
        Project b = project("delB", 103, "b1", "b2");
        Project a = project("delA", 104, "a1", "a2");
        Timer timer = answer();
        // Jobs a1 and b2 are selected across two projects, so only a2 and b1 may remain. The names
        // are sorted, so folder order does not matter.
        click(panel(), "miDeleteAllSelectedJobs", a.getJobList().getJob(0), b.getJobList().getJob(1));
        timer.stop();
        // the job folders left on disk
        assertEquals(Arrays.asList("a2", "b1"), Arrays.asList(a, b).stream()
                .flatMap(p -> Arrays.stream(p.getProjectDirectory().listFiles(File::isDirectory)))
                .map(File::getName).sorted().toList());
    }

    @Test
    void deleteAllSelectedJobsWithTheirProjectSelectedToo() throws Exception {
        Project p = project("delC", 107, "c1", "c2");
        TmolexProjectPanel panel = panel();
        ProjectList projectList = ProjectList.getInstance();
        ((JTree) field(panel, "projectTree")).setSelectionPaths(new TreePath[]{new TreePath(new Object[]{projectList, p}),
                new TreePath(new Object[]{projectList, p, p.getJobList().getJob(0)})});
        Timer timer = answer();
        ((AbstractButton) field(field(panel, "popup"), "miDeleteAllSelectedJobs")).doClick();
        timer.stop();
        assertEquals(Arrays.asList("c2"), Arrays.stream(p.getProjectDirectory().listFiles(File::isDirectory))
                .map(File::getName).toList());
    }

    @Test
    void moveToAskedAgainAfterAMoveIntoTheSameProject() throws Exception {
        project("moveB", 105, "sp");
        assertTrue(new File(dir, "moveB/sp/marker").createNewFile());
        Project from = project("moveA", 106, "sp");
        Job job = from.getJobList().getJob(0);
        TmolexProjectPanel panel = panel();
        // A move into its own project, which opens no question, so no timer runs here.
        click(panel, "moveA", job);
        Timer timer = answer();
        // moveB already has a job folder sp, so the question must be asked again. The timer picks
        // Cancel, and the marker must survive.
        click(panel, "moveB", job);
        timer.stop();
        assertTrue(new File(dir, "moveB/sp/marker").exists());
    }
}
