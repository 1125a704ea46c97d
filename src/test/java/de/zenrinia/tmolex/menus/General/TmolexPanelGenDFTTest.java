/*
 * Tests of TmolexPanelGenDFT against the control data of the active job in a fresh project. setUp
 * loads the functionals file into the shared FunctionalList and adds a project with an application
 * job to the shared ProjectList. box reads one of the panel's private combo boxes by reflection,
 * and offers searches its items. Each test changes either the control data or a combo box and
 * checks that the other side follows.
 */
package de.zenrinia.tmolex.menus.General;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.chemistry.Periodicity;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.ORio.FunctionalReader;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.FunctionalList;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TmolexPanelGenDFTTest {

    @TempDir
    File dir;

    @Test
    void savedFavouriteFunctionalIsOfferedAtOnce() throws Exception {
        ProjectList projectList = setUp();
        TmolexPanelGenDFT panel = new TmolexPanelGenDFT(projectList);
        String added = "M06-2X";
        // The favourites are copied first, so the finally block can put the shared list back as it
        // was.
        List<String> favourites = new ArrayList<>(FunctionalList.getInstance().getFavoriteFunctionalList());
        // The functional must not be offered before, so the later true shows that the change
        // reached the panel.
        assertFalse(offers(panel, added));

        // as the preferences dialog saves the favourites
        FunctionalList.getInstance().setFavorite(added);
        // Only dftSettingsChanged is called and no draw, so the panel must update its list from
        // this notice alone.
        projectList.getActJob().getControlData().dftSettingsChanged();

        try {
            assertTrue(offers(panel, added));
        } finally {
            // Clearing and then adding the copied favourites back restores the shared list, even
            // if other tests changed it.
            FunctionalList.getInstance().clearFavorites();
            favourites.forEach(FunctionalList.getInstance()::setFavorite);
        }
    }

    @Test
    void levelChangeKeepsTheShownSpinScaling() throws Exception {
        ProjectList projectList = setUp();
        TmolexPanelGenDFT panel = new TmolexPanelGenDFT(projectList);
        // MP2, then SCS spin scaling, then CC2. $ricc2 must end with "scs cc2". Whitespace is
        // collapsed, so only the words and their order count.
        box(panel, "cbLevel").setSelectedItem(TmolexPanelGenDFT.resBTmoleX.getString("DEF_LEVEL_MP2"));
        box(panel, "cbSpinScale").setSelectedItem(TmolexPanelGenDFT.resBTmoleX.getString("DEF_SPIN_SCS"));
        box(panel, "cbLevel").setSelectedItem(TmolexPanelGenDFT.resBTmoleX.getString("DEF_LEVEL_CC2"));

        assertEquals("scs cc2", projectList.getActJob().getControlData().getControlField("ricc2").getContent().trim().replaceAll("\\s+", " "));
    }

    @Test
    void kpointCountsFollowedByBandLinesKeepTheLastCount() throws Exception {
        ProjectList projectList = setUp();
        TmolexPanelGenDFT panel = new TmolexPanelGenDFT(projectList);
        ControlData controlData = projectList.getActJob().getControlData();
        Periodicity periodicity = new Periodicity();
        // The kpoints are given for a 3D periodic molecule.
        periodicity.setDimension(Periodicity.DIM_3D);
        controlData.getMolecule().setPeriodicity(periodicity);
        // as read from a control file whose $kpoints holds counts and band-structure lines
        controlData.getControlField("kpoints").setActive(true);
        controlData.getControlField("kpoints").setContent("nkpoints 4 4 2\n  kptlines 1\n  recipr  0.0 0.0 0.0  0.5 0.5 0.5  10");

        // The kpoints content mixes the count line "nkpoints 4 4 2" with kptlines and recipr band
        // lines. It must still start with the counts 4 4 2, and the whole content serves as the
        // failure message.
        panel.changePeriodicData(false);

        assertTrue(controlData.getControlField("kpoints").getContent().trim().startsWith("nkpoints 4 4 2"),
                controlData.getControlField("kpoints").getContent());
    }

    @Test
    void functionalWithoutLabelKeepsTheShownFunctional() throws Exception {
        ProjectList projectList = setUp();
        TmolexPanelGenDFT panel = new TmolexPanelGenDFT(projectList);
        Object shown = box(panel, "cobFunctionalList").getSelectedItem();
        // as read from a control file that names a functional the functional file does not list
        projectList.getActJob().getControlData().getControlField("dft").getSubOption("functional").setContent("my-func");

        // The redraw meets a functional with no label in the list, and the combo box must keep the
        // item it showed before.
        panel.draw();

        assertEquals(shown, box(panel, "cobFunctionalList").getSelectedItem());
    }

    @Test
    void redrawLeavesTheCosmoFileOff() throws Exception {
        ProjectList projectList = setUp();
        TmolexPanelGenDFT panel = new TmolexPanelGenDFT(projectList);

        // A plain redraw of a fresh job must leave $cosmo_out inactive.
        panel.draw();

        assertFalse(projectList.getActJob().getControlData().getControlField("cosmo_out").isActive());
    }

    private ProjectList setUp() throws Exception {
        // APPL_DATA_DIRECTORY is set by reflection only when it is still null, so the first
        // TempDir used stays in place for every later test in the same JVM.
        java.lang.reflect.Field appl = CbConfiguration.class.getDeclaredField("APPL_DATA_DIRECTORY");
        appl.setAccessible(true);
        if (appl.get(null) == null) appl.set(null, dir.toString());
        TxPreferencesHandler.getInstance();
        // The list is cleared before reading, so repeated setUp calls do not list each functional
        // more than once.
        FunctionalList.getInstance().clear();
        new FunctionalReader().readFunctionals(new File("stubs/turbomole/parameter/DFT-functionals.xml"), FunctionalList.getInstance());
        ProjectList projectList = ProjectList.getInstance();
        // Each call adds one more project to the shared ProjectList. addApplicationJob gives that
        // project the job that getActJob returns to the tests.
        projectList.addProject(new Project("dft", dir), "dft");
        projectList.getActProject().addApplicationJob();
        return projectList;
    }

    /**
     * Throws NoSuchFieldException if the field name is not declared on TmolexPanelGenDFT, and
     * ClassCastException if the field is not a JComboBox.
     */
    private static JComboBox<?> box(TmolexPanelGenDFT panel, String name) throws Exception {
        java.lang.reflect.Field field = TmolexPanelGenDFT.class.getDeclaredField(name);
        field.setAccessible(true);
        return (JComboBox<?>) field.get(panel);
    }

    private static boolean offers(TmolexPanelGenDFT panel, String functional) throws Exception {
        JComboBox<?> box = box(panel, "cobFunctionalList");
        for (int i = 0; i < box.getItemCount(); i++) {
            // Items are compared with String.equals, so only items equal to that string match.
            if (functional.equals(box.getItemAt(i))) {
                return true;
            }
        }
        return false;
    }
}
