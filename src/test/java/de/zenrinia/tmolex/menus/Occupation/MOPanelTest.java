package de.zenrinia.tmolex.menus.Occupation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.io.File;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MOPanelTest {

    @TempDir
    File dir;

    @Test
    void quintetListShowsItsMultiplicity() throws Exception {
        java.lang.reflect.Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        if (appl.get(null) == null) appl.set(null, dir.toString());
        TxPreferencesHandler.getInstance();
        ProjectList projectList = ProjectList.getInstance();
        projectList.addProject(new Project("mo", dir), "mo");
        projectList.getActProject().addApplicationJob();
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
        assertEquals("5.0", combo.getSelectedItem());
        assertFalse(combo.isEditable());
    }
}
