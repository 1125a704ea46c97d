/*
 * Drives the editor's File menu and its Runnable reload loop. The first test cancels Save As
 * through a Timer and checks that the editor window is not disposed. The second replaces the open
 * file with a directory so that every reload fails, counts the error log records for 700 ms, and
 * checks that an interrupt ends the reload thread.
 */
package de.zenrinia.cosmobasics.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    @Test
    void failedReloadWaitsAndInterruptEndsTheReloading(@TempDir Path dir) throws Exception {
        File file = dir.resolve("job.out").toFile();
        Files.writeString(file.toPath(), "energy\n");
        CbTextEditor editor = new CbTextEditor(file, null, null);
        SwingUtilities.invokeAndWait(() -> editor.setVisible(true));
        // the file can no longer be read
        file.delete();
        // A directory cannot be read as the text file, so each reload attempt fails and logs an
        // error record.
        file.mkdir();
        AtomicInteger records = new AtomicInteger();
        Handler counter = new Handler() {
            @Override public void publish(LogRecord r) { records.incrementAndGet(); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        CbLog.getErrorLogger().addHandler(counter);
        Thread reloader = new Thread(editor);
        reloader.start();
        // Three records or fewer in 700 ms shows that failed reloads are spaced out; a loop
        // retrying without a pause would log far more.
        Thread.sleep(700);
        reloader.interrupt();
        reloader.join(2000);
        CbLog.getErrorLogger().removeHandler(counter);
        // Read before dispose, so disposing the window cannot decide whether the thread ended
        // after the interrupt.
        boolean alive = reloader.isAlive();
        editor.dispose();
        assertTrue(records.get() <= 3, records + " reload errors logged");
        assertFalse(alive);
    }
}
