/*
 * Answers a confirm dialog with a Timer that clicks the No button, found by the look and feel's
 * own button text. The test then checks that the returned value is NO_OPTION.
 */
package de.zenrinia.cosmobasics.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** The confirm dialog with its "apply to all" checkbox. */
class CbOptionPaneTest {

    @Test
    void standardNoButtonIsAnsweredWithoutOptions() {
        // the user clicks "No"
        Timer clicker = new Timer(200, e -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing()).forEach(w -> clickNo((Container) w)));
        clicker.start();
        // Called off the event thread, so the test thread blocks here until the Timer, running on
        // the event thread, clicks No; the two trailing arguments are null.
        int answer = CbOptionPane.showConfirmDialog(null, "Replace?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null);
        clicker.stop();
        assertEquals(JOptionPane.NO_OPTION, answer);
    }

    /**
     * Walks the component tree depth first and clicks each button whose text equals
     * OptionPane.noButtonText, so the match does not depend on the locale's wording.
     */
    private static void clickNo(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && UIManager.getString("OptionPane.noButtonText").equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).doClick();
            } else if (c instanceof Container) {
                clickNo((Container) c);
            }
        }
    }
}
