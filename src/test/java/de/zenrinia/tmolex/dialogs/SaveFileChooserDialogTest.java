/*
 * Saves the global save-control and save-MOS flags, then clicks the dialog's all and OK buttons.
 * It checks that the dialog did not report an exit and that both flags are now set. The finally
 * block restores the old flag values for later tests.
 */
package de.zenrinia.tmolex.dialogs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.tmolex.TmoleXRessources;

import org.junit.jupiter.api.Test;

class SaveFileChooserDialogTest {

    @Test
    void saveAllAndOkChooseEveryFile() {
        boolean control = TmoleXRessources.isSaveControl(), mos = TmoleXRessources.isSaveMOS();
        try {
            SaveFileChooserDialog dialog = new SaveFileChooserDialog(false, true, null);

            dialog.allButton.doClick();
            dialog.okButton.doClick();

            assertFalse(dialog.exited());
            assertTrue(TmoleXRessources.isSaveControl() && TmoleXRessources.isSaveMOS());
        } finally {
            TmoleXRessources.setSaveControl(control);
            TmoleXRessources.setSaveMOS(mos);
        }
    }
}
