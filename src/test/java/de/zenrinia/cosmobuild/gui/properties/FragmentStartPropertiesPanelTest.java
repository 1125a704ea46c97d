/*
 * Checks that rebuilding the fragment start list does not throw after the panel has been
 * constructed and a Plotter built with null has been added to the working pane.
 */
package de.zenrinia.cosmobuild.gui.properties;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.plot.Plotter;

import org.junit.jupiter.api.Test;

class FragmentStartPropertiesPanelTest {

    @Test
    void listIsRebuiltWhileAPlotterIsTheActivePanel() {
        new FragmentStartPropertiesPanel();
        WorkingPane.getWorkingPane().addPanel(new Plotter(null));
        assertDoesNotThrow(FragmentStartPropertiesPanel::initPanelForFragmentModi);
    }
}
