/*
 * Tests a round trip of a project through its XML form. A project with one saved job and one
 * temporary job is written by ProjectWriter, then read by ProjectReader into a fresh Project with
 * the same name and directory. The assertions compare each job field that was set before writing,
 * and check that only the saved job comes back.
 */
package de.zenrinia.tmolex.io.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.Project;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A project saved in its XML form and opened again from it, as ProjectList does when the .tmole
 * file cannot be read.
 */
class ProjectReaderTest {

    @Test
    void projectIsReadBackFromItsXmlForm(@TempDir File dir) throws Exception {
        File projectDir = new File(dir, "proj");
        Project project = new Project("proj", projectDir);
        project.setProjectID(3);
        File jobDir = new File(projectDir, "opt");
        jobDir.mkdirs();
        Job job = new Job(jobDir);
        // Only this job is marked not temporary. The second job keeps its default and is left out
        // of the XML, which is why exactly one job is read back.
        job.setIsTemporarily(false);
        job.setStartTime(1000);
        job.setStopTime(5000);
        // Both converged flags set here come back as the status CONVERGED.
        job.setMosConverged(true);
        job.setConverged(true);
        job.setNoOfCPU(4);
        job.setExe("ridft");
        job.setExe2("escf");
        job.setTwo(true);
        project.addJob(job, false, false, false);
        Job temporary = new Job(new File(projectDir, "notSaved"));
        project.addJob(temporary, false, false, false);

        File xml = new File(projectDir, "proj.xml");
        new ProjectWriter().writeFile(project, xml);

        Project opened = new Project("proj", projectDir);
        new ProjectReader(opened).readFile(xml);

        assertEquals(3, opened.getProjectID());
        assertEquals(1, opened.getJobList().size());
        Job read = opened.getJobList().getJob(0);
        // The job directory is stored so that it reads back as the same absolute path.
        assertEquals(jobDir.getAbsolutePath(), read.getWorkingDirectoryPath());
        assertEquals(1000, read.getStartTime());
        assertEquals(5000, read.getStopTime());
        assertEquals(4, read.getNoOfCPU());
        assertEquals("ridft", read.getExe());
        assertEquals("escf", read.getExe2());
        assertTrue(read.isTwo());
        // exe3 was never set, so it must read back as null and not as an empty value.
        assertNull(read.getExe3());
        assertFalse(read.isTemporarily());
        assertEquals(LocalRunnable.CONVERGED, read.getStatus());
    }
}
