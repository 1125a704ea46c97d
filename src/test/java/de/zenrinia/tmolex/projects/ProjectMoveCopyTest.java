/*
 * Sets up the configuration directory, the preferences, the process handler and the
 * stubs/turbomole paths once for the class. Each test then builds projects and water jobs under
 * its own temp directory and drives them through the shared project list and the projects
 * themselves. savedJob writes the job files, and addJob reads them into a Job before it joins a
 * project. Assertions check files on disk as well as the job and project objects, so both the
 * directory layout and the in-memory state are covered.
 */
package de.zenrinia.tmolex.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;

import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

/**
 * Jobs moved and copied between projects from the project tree's popups, the copy of a finished
 * job that is edited, a renamed job and a renamed project, a file opened as a project that is
 * none, and a project opened from its serialized file.
 */
class ProjectMoveCopyTest {

    @TempDir
    File dir;

    /**
     * Moves, copies, project renames and project opens go through this list, while the projects
     * passed to it are created inside each test.
     */
    private final ProjectList projectList = ProjectList.getInstance();

    @BeforeAll
    static void basisSetsOfTheStandIn() {
        CbConfiguration.getApplDirectory("TmoleX");
        TxPreferencesHandler.getInstance();
        ProcessHandler.getInstance();
        TmoleXRessources.setPathes(new File("stubs/turbomole").getAbsoluteFile());
    }

    /** a saved water job: its control file and coord in the directory */
    private File savedJob(File jobDir) throws Exception {
        // mkdirs also creates missing parents, so for example dir/from and dir/from/a are made in
        // one call.
        jobDir.mkdirs();
        // The title is the directory name followed by a space, which is the form
        // copyHasItsAtomsAndTitle looks for in the copy's control file.
        Files.writeString(new File(jobDir, "control").toPath(),
                "$title    " + jobDir.getName() + " \n$coord    file=coord\n$end\n");
        Files.writeString(new File(jobDir, "coord").toPath(),
                "$coord\n 0.0 0.0 0.22 o\n 0.0 1.43 -0.88 h\n 0.0 -1.43 -0.88 h\n$end\n");
        return jobDir;
    }

    /**
     * readControl runs before the job joins the project, so its molecule is already loaded; the
     * job that addJob returns is cast back to Job.
     */
    private Job addJob(Project project, File jobDir) {
        Job job = new Job(jobDir);
        job.readControl();
        return (Job) project.addJob(job, false, false, false);
    }

    @Test
    void firstJobOfAProjectIsMovedToAnother() throws Exception {
        Project from = new Project("from", new File(dir, "from"));
        Project to = new Project("to", new File(dir, "to"));
        Job first = addJob(from, savedJob(new File(dir, "from/a")));
        Job second = addJob(from, savedJob(new File(dir, "from/b")));
        // The first job is made active, so moving it forces the project to pick another active
        // job, here the remaining second one.
        from.getJobList().setActJob(first.getJobID());

        assertTrue(projectList.moveJob(from, to, first));
        // The moved Job object itself, not a copy, becomes the first job of the target project.
        assertSame(first, to.getJobList().getJob(0));
        assertSame(second, from.getJobList().getActJob());
        // The directory is moved on disk: the control file exists under to/a, and from/a is gone.
        assertTrue(new File(dir, "to/a/control").exists());
        assertFalse(new File(dir, "from/a").exists());
    }

    @Test
    void copyHasItsAtomsAndTitle() throws Exception {
        Project project = new Project("p", new File(dir, "p"));
        Job job = addJob(project, savedJob(new File(dir, "p/opt")));

        assertTrue(projectList.copyJob(project, project, job, true));
        // The copy is added after the original, at index 1.
        Job copy = project.getJobList().getJob(1);
        // The copy's directory takes the old name plus -copy, for example opt becomes opt-copy,
        // and the title line in its control file is renamed the same way.
        assertEquals("opt-copy", copy.getWorkingDirectory().getName());
        assertEquals(3, copy.getControlData().getMolecule().getAtomCount());
        assertTrue(Files.readString(new File(dir, "p/opt-copy/control").toPath()).contains("$title    opt-copy "));
    }

    @Test
    void copyChainsNoProgramNamedNull() throws Exception {
        Project project = new Project("p", new File(dir, "p"));
        Job job = addJob(project, savedJob(new File(dir, "p/sp")));

        assertTrue(projectList.copyJob(project, project, job, true));
        Job copy = project.getJobList().getJob(1);
        copy.saveStartJobFile("dscf");
        String script = Files.readString(new File(dir, "p/sp-copy/start-job").toPath());
        // The script must end with the dscf call and its output redirect and nothing after it;
        // passing the script as the message prints it if the check fails.
        assertTrue(script.endsWith("\ndscf >dscf.out\n"), script);
    }

    @Test
    void copyOfAFinishedJobGetsTheChargeSetOnIt() throws Exception {
        Project project = new Project("p", new File(dir, "p"));
        Job job = addJob(project, savedJob(new File(dir, "p/sp")));
        job.setStartTime(1);
        // typed on the finished job's page before Generate MOS
        job.getControlData().getMolecule().setCharge(1);

        // The saved control file sets no charge, so a charge of 1 on the copy can only come from
        // the molecule held in memory.
        assertEquals(1, project.copyOldJob(job, "", false, false).getControlData().getMolecule().getCharge());
    }

    @Test
    void unsavedJobKeepsItsGeometryWhenCopiedAndMoved() throws Exception {
        Project from = new Project("from", new File(dir, "from"));
        Project to = new Project("to", new File(dir, "to"));
        File jobDir = new File(dir, "from/new");
        jobDir.mkdirs();
        Job job = new Job(jobDir);
        // geometry imported from elsewhere, nothing written to the job's directory
        job.getControlData().readControl(new File(savedJob(new File(dir, "import")), "control"));
        // The import directory's control file was read into this job, so jobDir holds no files and
        // both the copy and the move must carry the molecule in memory.
        from.addJob(job, false, false, false);
        from.getJobList().setActJob(job.getJobID());

        // The target project starts empty, so the copy becomes its job 0.
        assertTrue(projectList.copyJob(from, to, job, true));
        assertEquals(3, ((Job) to.getJobList().getJob(0)).getControlData().getMolecule().getAtomCount());
        // The four-argument move also gives the job the new directory name moved.
        assertTrue(projectList.moveJob(from, to, job, "moved"));
        assertEquals(new File(dir, "to/moved"), job.getWorkingDirectory());
        assertEquals(3, job.getControlData().getMolecule().getAtomCount());
    }

    @Test
    void scanJobNotYetRunIsCopied() throws Exception {
        Project project = new Project("p", new File(dir, "p"));
        Job base = addJob(project, savedJob(new File(dir, "p/scan")));
        // A scan job built on the base job and sharing its directory is copied before any run, and
        // the last entry in the list must still be a ScanJob.
        ScanJob scan = new ScanJob(false, false, base);
        scan.setWorkingDirectory(base.getWorkingDirectory());

        assertTrue(projectList.copyJob(project, project, scan, true));
        assertTrue(project.getJobList().getJob(project.getJobList().size() - 1) instanceof ScanJob);
    }

    @Test
    void jobRenamedToItsOwnNameKeepsItsDirectory() throws Exception {
        Project project = new Project("p", new File(dir, "p"));
        Job job = addJob(project, savedJob(new File(dir, "p/water")));
        // the unchanged name is answered with a message over the main window, closed here as the
        // user would
        JFrame main = new JFrame();
        // Every 200 ms the Swing timer disposes any visible dialog, closing the message that
        // renameJob shows for the unchanged name.
        Timer closer = new Timer(200, e -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing()).forEach(Window::dispose));
        closer.start();
        project.renameJob(job, "water");
        closer.stop();
        main.dispose();
        assertEquals(new File(dir, "p/water"), job.getWorkingDirectory());
        // Only one entry beginning with water may exist in the project directory, so renaming to
        // the same name created no second directory.
        assertEquals(Arrays.asList("water"), Arrays.stream(new File(dir, "p").list()).filter(n -> n.startsWith("water")).toList());

        // The rename returns 0, and both the working directory and its control file are then under
        // ice.
        assertEquals(0, project.renameJob(job, "ice"));
        assertEquals(new File(dir, "p/ice"), job.getWorkingDirectory());
        assertTrue(new File(dir, "p/ice/control").exists());
    }

    @Test
    void renamedProjectLeavesNoLockAndNoOldProjectFile() throws Exception {
        Project project = new Project("old", new File(dir, "old"));
        // The project is locked and saved first, so a lock and a project file exist under the old
        // name before the rename.
        assertTrue(project.lock());
        project.save();

        assertEquals(0, projectList.renameProject(project, "new"));
        project.save();
        project.unLock();
        File renamed = new File(dir, "new");
        // Among the plain files only new.tmole and new.xml, sorted by name, may remain; any
        // leftover lock or file under the old name would make the lists differ.
        assertEquals(Arrays.asList("new.tmole", "new.xml"),
                Arrays.stream(renamed.list()).filter(n -> !new File(renamed, n).isDirectory()).sorted().toList());
    }

    @Test
    void fileThatIsNoProjectRaisesTheReadError() throws Exception {
        File xyz = new File(dir, "water.xyz");
        Files.writeString(xyz.toPath(), "3\nwater\nO 0 0 0.117\nH 0 0.757 -0.467\nH 0 -0.757 -0.467\n");

        // Opening an xyz file as a project must throw the XML parser's SAXException, and
        // afterwards the directory must still hold only the xyz file.
        assertThrows(SAXException.class, () -> projectList.openProject(xyz));
        assertEquals(Arrays.asList("water.xyz"), Arrays.asList(dir.list()));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void serializedProjectFileIsReadButNotOneHoldingAnotherClass() throws Exception {
        Project saved = new Project("serialized", new File(dir, "serialized"));
        addJob(saved, savedJob(new File(dir, "serialized/water")));
        saved.save();
        Project foreign = new Project("foreign", new File(dir, "foreign"));
        // The second project holds a template job whose Mopac job list gets a Point through a raw
        // cast, so its serialized file contains a class that list does not normally hold.
        TemplateJob templateJob = new TemplateJob(new TemplateList());
        ((ArrayList) templateJob.getMopacJobs()).add(new Point(1, 2));
        foreign.addJob(templateJob, false, false, false);
        foreign.save();
        // without the XML file only the serialized form can be read
        new File(dir, "serialized/serialized.xml").delete();
        new File(dir, "foreign/foreign.xml").delete();

        // The project is opened from its .tmole file alone, and its job's directory must come back
        // as the absolute path of serialized/water.
        projectList.openProject(new File(dir, "serialized/serialized.tmole"));
        Project opened = (Project) projectList.getProject("serialized");
        assertEquals(new File(dir, "serialized/water").getAbsolutePath(), opened.getJobList().getJob(0).getWorkingDirectoryPath());
        // The opened project is removed from the list and unlocked, so it neither stays in the
        // list nor keeps its lock.
        projectList.removeProject(opened);
        opened.unLock();
        // The file holding a Point must be refused with the same SAXException that a file which is
        // no project raises.
        assertThrows(SAXException.class, () -> projectList.openProject(new File(dir, "foreign/foreign.tmole")));
    }
}
