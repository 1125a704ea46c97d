/*
 * Drives the MO occupation panel over a project list that holds one application job in a temp
 * project, reading private widgets through reflection. One test checks the unpaired-electron combo
 * for an unrestricted list with four alpha MOs. Another checks that picking singlet after triplet
 * leaves zero unpaired electrons. The third checks that a negative start temperature typed into
 * its field is not written to the fermi group when focus is lost.
 */
package de.zenrinia.tmolex.menus.Occupation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MOPanelTest {

    @TempDir
    File dir;

    @Test
    void quintetListShowsItsMultiplicity() throws Exception {
        ProjectList projectList = projectList();
        MOPanel panel = new MOPanel(projectList);
        // an unrestricted list with four singly occupied alpha MOs: four unpaired electrons
        SCFMOList moList = new SCFMOList();
        moList.setOccupation(1);
        for (int i = 0; i < 4; i++) {
            SCFMO mo = new SCFMO();
            mo.setSpin(1);
            mo.setOccupation(1);
            moList.addSCFMO(mo);
        }
        projectList.getActJob().getControlData().getMolecule().setMOList(moList, false);

        panel.redraw();

        java.lang.reflect.Field field = MOPanel.class.getDeclaredField("comboNumberUnpaired");
        field.setAccessible(true);
        JComboBox<?> combo = (JComboBox<?>) field.get(panel);
        // Four unpaired electrons give multiplicity 4 + 1 = 5, shown as the string 5.0, and for
        // such a list the combo must not be editable.
        assertEquals("5.0", combo.getSelectedItem());
        assertFalse(combo.isEditable());
    }

    @Test
    void singletChosenAfterTripletOnAnEmptyListIsKept() throws Exception {
        ProjectList projectList = projectList();
        MOPanel panel = new MOPanel(projectList);
        panel.redraw();
        JComboBox<?> combo = (JComboBox<?>) field(panel, "comboNumberUnpaired");

        combo.setSelectedIndex(3); // triplet
        combo.setSelectedIndex(1); // singlet

        // A singlet means zero unpaired electrons on the molecule's MO list, even though triplet
        // was chosen just before.
        assertEquals(0.0, projectList.getActJob().getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons());
    }

    @Test
    void negativeInitialTemperatureIsNotWrittenWhenTheFieldLosesFocus() throws Exception {
        ProjectList projectList = projectList();
        MOPanel panel = new MOPanel(projectList);
        panel.redraw();
        // The current tmstrt content is taken before editing, so the assertion compares against
        // the untouched value.
        String before = projectList.getActJob().getControlData().getControlField("fermi").getSubOption("tmstrt").getContent();
        JTextField initTemp = (JTextField) field(panel, "tfInitTemp");
        initTemp.setText("-300");

        // Only listeners whose class is nested in MOPanel are fired, so listeners added by Swing
        // itself are not given the synthetic event.
        for (FocusListener listener : initTemp.getFocusListeners()) {
            if (listener.getClass().getEnclosingClass() == MOPanel.class) {
                listener.focusLost(new FocusEvent(initTemp, FocusEvent.FOCUS_LOST));
            }
        }

        assertEquals(before, projectList.getActJob().getControlData().getControlField("fermi").getSubOption("tmstrt").getContent());
    }

    /**
     * Fills the application data directory only if it is unset and loads the preferences. It then
     * adds a project named mo on the temp directory and gives it an application job, which redraw
     * and the assertions reach through getActJob.
     */
    private ProjectList projectList() throws Exception {
        java.lang.reflect.Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        if (appl.get(null) == null) appl.set(null, dir.toString());
        TxPreferencesHandler.getInstance();
        ProjectList projectList = ProjectList.getInstance();
        projectList.addProject(new Project("mo", dir), "mo");
        projectList.getActProject().addApplicationJob();
        return projectList;
    }

    /**
     * Reads a field declared on MOPanel by name, whatever its access, and returns it as an Object
     * for the caller to cast.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field field = MOPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }
}
