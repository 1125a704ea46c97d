/*
 * Shows a small Swing window with a message label, a progress bar, a counter label, a stop button
 * and a loading icon that starts hidden, and tracks a worker thread passed to the constructor.
 * Almost all settings are public static fields, so every instance and caller share one title,
 * message, bounds, visibility and stop flags. Callers change those fields and then call
 * updateProgressBar or revalidateProcessBarBorder to push them into the widgets. buildFrame must
 * run before any other method because it creates the frame, bar and labels the rest use. The stop
 * button sets both flags, hides the window and interrupts the thread.
 */
package de.zenrinia.cosmobasics.processing;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A simple progressBar with option "Gently stopping the thread and allways on top".
 */
public class AdvancedProcessBar implements ActionListener {

    protected final static ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    public static String FRAME_TITLE = "Advanced Process Bar";
    public static String MY_MSG = "Process in progress !";
    /**
     * Shared by all instances. The constructor clears both flags, stopThread sets STOP_THREAD, and
     * breakThread sets both.
     */
    public static boolean STOP_THREAD = false;
    public static boolean BREAK_THREAD = false;
    public static boolean ALLWAYS_ON_TOP = true;
    /**
     * This is the desired visibility. updateProgressBar brings the frame into line with it on
     * every call, so hiding through the close box or the background button lasts until a caller
     * sets it true again.
     */
    public static boolean FRAME_VISIBLE = false;
    public static boolean ANIMATED_GIF_VISIBLE = false;
    /**
     * These texts are read from the bundle once, at class load. updateProgressBar rewrites the
     * button texts from these fields, so reassigning a field changes the button label on the next
     * update.
     */
    public static String BTN_STOP_DESC = resBCbasics.getString("BTN_RUN_THREAD_STOP");
    public static String BTN_BACKGROUND_DESC = resBCbasics.getString("BTN_RUN_TO_BACKGROUND");
    public static int PROCESS_BAR_MINIMUM = 0;
    public static int PROCESS_BAR_MAXIMUM = 100;
    /**
     * Starts at 0, so the first update shows 1.
     */
    public int iProgressState = 0;
    public static int FRAME_WIDTH = 350;
    public static int FRAME_HEIGHT = 150;
    Thread aThis;
    JFrame frame;
    JProgressBar pbar;
    JLabel labelProgressName;
    JLabel labelProgressAmount;
    CbButton btnStop = new CbButton(BTN_STOP_DESC);
    CbButton btnRunToBackground = new CbButton(BTN_BACKGROUND_DESC);
    JLabel labelLoadingGIF = new JLabel(Resources.ICON_LOADING_SMALL_GREEN);

    /**
     * Clears the shared stop flags, so a new bar does not inherit a stop left by an earlier one.
     */
    public AdvancedProcessBar(Thread aThis) {
        this.aThis = aThis;
        STOP_THREAD = false;
        BREAK_THREAD = false;
    }

    /**
     * Advances the counter by one and redraws every widget from the static fields. Example: with
     * PROCESS_BAR_MINIMUM set to -1 and the counter at 40, the counter drops to 0 and the minimum
     * goes back to 0, then the increment shows "1 of 100".
     */
    public void updateProgressBar() {
        // A minimum of -1 requests a restart of the counter
        if (PROCESS_BAR_MINIMUM == -1) {
            iProgressState = 0;
            PROCESS_BAR_MINIMUM = 0;
        }
        iProgressState++;
        labelProgressName.setText(MY_MSG);
        labelProgressAmount.setText(iProgressState + " of " + PROCESS_BAR_MAXIMUM);
        pbar.setValue(iProgressState);
        btnStop.setText(BTN_STOP_DESC);
        btnRunToBackground.setText(BTN_BACKGROUND_DESC);
        labelLoadingGIF.setVisible(ANIMATED_GIF_VISIBLE);

        // Runs on every update so the window keeps coming forward. Visibility changes only when it
        // differs from FRAME_VISIBLE, which avoids repeated setVisible calls.
        frame.toFront();
        if (frame.isVisible() != FRAME_VISIBLE) {
            frame.setVisible(FRAME_VISIBLE);
        }
    }

    public void buildFrame() {
        frame = new JFrame(FRAME_TITLE);
        // Closing only hides the frame. The listener records the close in FRAME_VISIBLE so the
        // next update does not reopen the window.
        frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                FRAME_VISIBLE = false;
            }
        });
        frame.setPreferredSize(new Dimension(FRAME_WIDTH, FRAME_HEIGHT));
        frame.setSize(new Dimension(FRAME_WIDTH, FRAME_HEIGHT));
        frame.setLocationRelativeTo(null);
        frame.toFront();
        frame.setLayout(new java.awt.GridBagLayout());
        btnRunToBackground.addActionListener(this);
        btnStop.addActionListener(this);
        pbar = new JProgressBar();
        pbar.setMinimum(PROCESS_BAR_MINIMUM);
        pbar.setMaximum(PROCESS_BAR_MAXIMUM);
        CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
        CbPanel panel = new CbPanel(new java.awt.GridBagLayout(), "Please wait!");
        labelProgressName = new JLabel(MY_MSG);
        labelProgressAmount = new JLabel(" ");
        // Each component takes a whole row (REMAINDER) and stretches both ways, so the components
        // stack in one column.
        c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(labelProgressName, c);
        panel.add(pbar, c);
        panel.add(labelProgressAmount, c);
        panel.add(btnStop, c);

        labelLoadingGIF.setVisible(ANIMATED_GIF_VISIBLE);
        panel.add(labelLoadingGIF, c);
        c.setFull();
        frame.add(panel, c);
        frame.pack();
        // The frame appears only if FRAME_VISIBLE is already true, and it is false by default.
        frame.setVisible(FRAME_VISIBLE);
    }

    /**
     * Leaves only the message label and the loading icon visible, then shows the frame whatever
     * FRAME_VISIBLE holds. That flag is not changed, so a later updateProgressBar hides the frame
     * again while the flag is false.
     */
    public void setDefaultWaitDialog() {
        frame.setTitle(FRAME_TITLE);
        labelLoadingGIF.setVisible(true);
        btnRunToBackground.setVisible(false);
        btnStop.setVisible(false);
        pbar.setVisible(false);
        labelProgressAmount.setVisible(false);
        frame.setVisible(true);
        frame.revalidate();
        frame.repaint();
    }

    /**
     * The bar reads the shared bounds only in buildFrame, so call this after changing either
     * bound.
     */
    public void revalidateProcessBarBorder() {
        pbar.setMinimum(PROCESS_BAR_MINIMUM);
        pbar.setMaximum(PROCESS_BAR_MAXIMUM);
    }

    /**
     * Sets STOP_THREAD, hides the window and interrupts the thread given to the constructor, so
     * that thread must not be null.
     */
    public void stopThread() {
        STOP_THREAD = true;
        FRAME_VISIBLE = false;
        frame.setVisible(FRAME_VISIBLE);
        aThis.interrupt();
    }

    /**
     * Adds BREAK_THREAD on top of a normal stop, so readers can tell a stop from the button apart
     * from a stop made in code.
     */
    public void breakThread() {
        BREAK_THREAD = true;
        this.stopThread();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The background button only hides the window and leaves the thread running. The stop
        // button goes through breakThread.
        if (e.getSource() == btnRunToBackground) {
            FRAME_VISIBLE = false;
            frame.setVisible(FRAME_VISIBLE);
        } else if (e.getSource() == btnStop) {
            breakThread();
        }
    }
}
