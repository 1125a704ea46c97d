package de.zenrinia.cosmoview.gui;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmoview.ViewPanel;
import de.zenrinia.cosmoview.concrete.CosmoCavity;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ActivePanelTest {

    @Test
    void styleButtonOnACavityWithoutMolecule() throws Exception {
        // As at the viewer's start; the viewer reads its sigma gradient from the configuration
        // folder, as installed.
        CbConfiguration.getApplDirectory(COSMOmultiview.LOG_FILE_NAME);
        Path gradient = Path.of(CbConfiguration.getConfigPath(), CbConfiguration.resBCbasics.getString("FN_CT09_GRA"));
        Files.createDirectories(gradient.getParent());
        Files.copy(Path.of("src/main/install/configuration/ct_default.gra"), gradient, StandardCopyOption.REPLACE_EXISTING);
        SwingUtilities.invokeAndWait(() -> {
            COSMOmultiview viewer = new COSMOmultiview();
            ActivePanel panel = new ActivePanel((ViewPanel) viewer.getPanels().get(0));
            // A surface read from a VRML file alone has no molecule.
            panel.setObject(new CosmoCavity(null, null, null, new float[3]));
            // The components are the two labels, the glue and then the style button.
            panel.actionPerformed(new ActionEvent(panel.getComponent(3), ActionEvent.ACTION_PERFORMED, ""));
            viewer.dispose();
        });
    }
}
