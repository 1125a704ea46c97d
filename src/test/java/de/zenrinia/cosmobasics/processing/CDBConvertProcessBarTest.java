/*
 * Builds conversion dialogs without an owner window and drives their buttons directly. The first
 * test gives each of two dialogs its own unstarted thread and checks that Stop interrupts only
 * that dialog's thread. The other tests check that a wait dialog does not hide the buttons of a
 * dialog made later, and that stopping with no thread hides the dialog and sets the static
 * STOP_THREAD.
 */
package de.zenrinia.cosmobasics.processing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

/** The conversion dialog's Stop and background buttons. */
class CDBConvertProcessBarTest {

    @Test
    void stopReachesOnlyItsOwnDialogsThread() {
        Thread first = new Thread(() -> { });
        Thread second = new Thread(() -> { });
        CDBConvertProcessBar firstBar = new CDBConvertProcessBar((Window) null);
        firstBar.setaThread(first);
        CDBConvertProcessBar secondBar = new CDBConvertProcessBar((Window) null);
        secondBar.setaThread(second);
        secondBar.btnStop.doClick();
        assertTrue(second.isInterrupted());
        assertFalse(first.isInterrupted());
    }

    @Test
    void laterDialogKeepsItsButtonsAfterAWaitDialog() {
        new CDBConvertProcessBar((Window) null).setDefaultWaitDialog();
        CDBConvertProcessBar bar = new CDBConvertProcessBar((Window) null);
        assertTrue(bar.btnStop.isVisible());
        assertTrue(bar.btnRunToBackground.isVisible());
    }

    @Test
    void stopWithoutThreadHidesTheDialog() {
        CDBConvertProcessBar bar = new CDBConvertProcessBar((Window) null);
        bar.stopThread();
        assertFalse(bar.isVisible());
        // STOP_THREAD is static, so this value stays set for any later test in the same JVM.
        assertTrue(CDBConvertProcessBar.STOP_THREAD);
    }
}
