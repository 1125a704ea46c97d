package de.zenrinia.cosmobasics.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The text editor's File menu. */
class CbTextEditorTest {

    @Test
    void cancelledSaveAsKeepsTheEditorOpen() throws Exception {
        CbTextEditor editor = new CbTextEditor();
        SwingUtilities.invokeAndWait(() -> {
            editor.setTpText("unsaved notes");
            editor.setVisible(true);
        });
        // the file chooser is cancelled as the user would
        Timer canceller = new Timer(200, e -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
                .forEach(w -> ((JFileChooser) ((JDialog) w).getContentPane().getComponent(0)).cancelSelection()));
        canceller.start();
        // File > Save As
        SwingUtilities.invokeAndWait(() -> editor.getJMenuBar().getMenu(0).getItem(1).doClick());
        canceller.stop();
        assertTrue(editor.isDisplayable());
        editor.dispose();
    }
}
