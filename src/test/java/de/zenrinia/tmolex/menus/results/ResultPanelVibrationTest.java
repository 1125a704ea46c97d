/*
 * Tests of ResultPanel's vibration output. The first calls the private
 * getHeaderAndContentForVibration by reflection and checks that header units line up over the
 * value columns of the rows. The second builds a project with a finished job whose control file
 * holds $vibrational spectrum. It then switches to a job that was never started and checks the
 * vibration button through draw.
 */
package de.zenrinia.tmolex.menus.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultPanelVibrationTest {

    @TempDir
    File dir;

    @Test
    void vibrationalModesStandUnderTheirColumnHeads() throws Exception {
        Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        if (appl.get(null) == null) appl.set(null, dir.toString());
        TxPreferencesHandler.getInstance();
        // The method is private and is reached by reflection with the single String argument.
        Method m = ResultPanel.class.getDeclaredMethod("getHeaderAndContentForVibration", String.class);
        m.setAccessible(true);
        String row1 = "     1                        0.00         0.00000         -       -";
        String row7 = "     7        a           1104.68        28.48388         YES     YES";
        // $vibrational spectrum as the control data hands it on: without its # lines, trimmed
        String content = String.join(System.getProperty("line.separator"), row1, row7).trim();

        // The result is split at "\n" whatever line separator the content used.
        String[] lines = ((String) m.invoke(new ResultPanel(ProjectList.getInstance()), content)).split("\n");

        // The rows come last and are unchanged, and row1 is the second line from the end.
        assertEquals(row1, lines[lines.length - 2]);
        assertEquals(row7.indexOf("1104.68") + 7, lines[1].indexOf("cm**(-1)") + 8);
        assertEquals(row7.indexOf("28.48388") + 8, lines[1].indexOf("km/mol") + 6);
    }

    @Test
    void aJobNotStartedYetOffersNoVibrationsOfTheJobShownBefore() throws Exception {
        Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        if (appl.get(null) == null) appl.set(null, dir.toString());
        TxPreferencesHandler.getInstance();
        TmoleXRessources.setPathes(new File("stubs/turbomole").getAbsoluteFile());
        File done = new File(dir, "proj/ir");
        done.mkdirs();
        Files.writeString(new File(done, "control").toPath(), String.join("\n", "$title", "$symmetry c1",
                "$coord    file=coord", "$vibrational spectrum", "     7        a           1104.68        28.48388         YES     YES",
                "$end", ""));
        Files.writeString(new File(done, "coord").toPath(), "$coord\n  0.0  0.0  0.0  h\n  0.0  0.0  1.4  h\n$end\n");
        Project project = new Project("vib", new File(dir, "proj"));
        // An ID of its own, since other tests leave projects in the shared list.
        project.setProjectID(201);
        ProjectList projectList = ProjectList.getInstance();
        projectList.addProject(project, "vib");
        projectList.setActProject(project);
        Job ir = (Job) project.addJob(new Job(done), false, false, false);
        ir.getControlData().readControl(new File(done, "control"), false);
        // The job gets both a start and a stop time, and with its read spectrum the button must be
        // enabled.
        ir.setStartTime(1);
        ir.setStopTime(2);
        project.getJobList().setActJob(ir.getJobID());
        ResultPanel panel = new ResultPanel(projectList);
        panel.draw();
        Field vib = ResultPanel.class.getDeclaredField("btnVibView");
        vib.setAccessible(true);
        assertTrue(((JButton) vib.get(panel)).isEnabled());

        new File(dir, "proj/new").mkdirs();
        Job fresh = (Job) project.addJob(new Job(new File(dir, "proj/new")), false, false, false);
        // A fresh job in a new directory becomes active. After a redraw the button must be off, so
        // the earlier job's vibrations are not offered.
        project.getJobList().setActJob(fresh.getJobID());
        panel.draw();

        assertFalse(((JButton) vib.get(panel)).isEnabled());
    }
}
