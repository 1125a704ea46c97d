/*
 * Shows a program output read-only on top of CbTextEditor. init makes the text pane read-only,
 * then either puts a given text in or reads a whole file with the platform charset. On a read
 * error, the file's path and the error message are shown instead of the contents. The two
 * constructors differ only in the owner passed to the editor and in whether the string is the text
 * itself or a file name.
 */
package de.zenrinia.cosmobasics.util;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.logging.Level;

import javax.swing.text.JTextComponent;

/**
 * Read-only view of a program output, either a file or a text, with the find bar and the
 * positioning of the text editor it extends.
 */
public class OutputView extends CbTextEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Shows the output file fileName, placed beside the owner.
     */
    public OutputView(Frame owner, String fileName) {
        super(owner);
        init(fileName, false);
    }

    /**
     * Shows the given text when isText is true, else the file of that name.
     */
    public OutputView(String textOrFileName, boolean isText) {
        super(null);
        init(textOrFileName, isText);
    }

    private void init(String textOrFileName, boolean isText) {
        // The pane is read-only in both cases; the text branch returns before a title is set, so
        // only file views get the TextViewer title.
        getTpText().setEditable(false);
        if (isText) {
            setTpText(textOrFileName);
            return;
        }
        File file = new File(textOrFileName);
        setTitle("TextViewer: " + file.getName());
        try {
            // The platform charset, as the text editor reads its files.
            setTpText(new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()));
            // Puts the caret back at the start so that the view opens on the first line of the
            // file.
            getTpText().setCaretPosition(0);
        } catch (IOException e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            // The message replaces the contents, so the window still opens and names the file that
            // failed and why.
            setTpText(file.getAbsolutePath() + ": " + e.getMessage());
        }
    }

    /**
     * Clears the text read from the file, so another text can be shown.
     */
    public void resetFile() {
        setTpText("");
    }

    public JTextComponent getTextBox() {
        return getTpText();
    }

    /**
     * Centres the view on the usable screen, leaving one part in <code>parts</code> of the screen
     * width and height free on each side: 5 gives a view of three fifths of the screen.
     */
    public void setPositionAndSize(int parts) {
        Rectangle screen = GraphicsHelper.getMaximumBounds();
        // Integer division: on a 1920 x 1080 screen with parts 5, dx is 384 and dy 216, giving a
        // 1152 x 648 view at (x+384, y+216); parts 0 throws ArithmeticException.
        int dx = screen.width / parts;
        int dy = screen.height / parts;
        setBounds(screen.x + dx, screen.y + dy, screen.width - 2 * dx, screen.height - 2 * dy);
    }
}
