/*
 * Shows a fixed-size Swing progress window that holds no thread reference. Its stop button only
 * raises the shared STOP_THREAD flag for other code to read. Message, bounds and visibility are
 * public static fields shared by every instance, and updateProgressBar copies them into the
 * widgets. buildFrame must run first because it creates the frame, bar and labels that every other
 * method uses.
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
public class BasicProcessBar implements ActionListener {

    protected final static ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    public static String MY_MSG = "Store process in progress !";
    public static boolean STOP_THREAD = false;
    public static boolean ALLWAYS_ON_TOP = true;
    public static boolean FRAME_VISIBLE = false;
    public static int PROCESS_BAR_MINIMUM = 0;
    public static int PROCESS_BAR_MAXIMUM = 100;
    /**
     * Starts at 1, so the first update shows 2. There is no restart through a minimum of -1 here.
     */
    public int iProgressState = 1;
    JFrame frame;
    JProgressBar pbar;
    JLabel labelProgressName;
    JLabel labelProgressAmount;
    /**
     * Both button texts are fixed from the bundle when the instance is created and are never
     * refreshed.
     */
    CbButton btnStop = new CbButton(resBCbasics.getString("BTN_RUN_THREAD_STOP"));
    CbButton btnRunToBackground = new CbButton(resBCbasics.getString("BTN_RUN_TO_BACKGROUND"));
    JLabel labelLoadingGIF = new JLabel(Resources.ICON_LOADING_SMALL_GREEN);

    /**
     * Does not reset STOP_THREAD, so a flag left set by an earlier stop stays true until a caller
     * clears it.
     */
    public BasicProcessBar() {
    }

    /**
     * Increments the counter and shows it on the label and the bar, then brings the window forward
     * and syncs it to FRAME_VISIBLE. Past the maximum the label keeps counting, while JProgressBar
     * holds the bar at its end.
     */
    public void updateProgressBar() {
        iProgressState++;
        labelProgressName.setText(MY_MSG);
        labelProgressAmount.setText(iProgressState + " of " + PROCESS_BAR_MAXIMUM);
        pbar.setValue(iProgressState);
        frame.toFront();
        if (frame.isVisible() != FRAME_VISIBLE) {
            frame.setVisible(FRAME_VISIBLE);
        }
    }

    /**
     * Sets no flag and touches no thread; it only hides the window and records that in
     * FRAME_VISIBLE.
     */
    public void stopThread() {
        FRAME_VISIBLE = false;
        frame.setVisible(FRAME_VISIBLE);
    }

    public void buildFrame() {
        frame = new JFrame("Molecule Generator");
        // The close box hides the window rather than disposing of it. The listener clears
        // FRAME_VISIBLE so later updates keep the window hidden.
        frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                FRAME_VISIBLE = false;
            }
        });
        frame.setPreferredSize(new Dimension(350, 150));
        frame.setSize(new Dimension(350, 150));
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
        c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        // Every component takes a whole row and stretches both ways, stacking the components in
        // one column.
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(labelProgressName, c);
        panel.add(pbar, c);
        panel.add(labelProgressAmount, c);
        panel.add(btnStop, c);

        // The icon starts hidden and only setDefaultWaitDialog shows it.
        labelLoadingGIF.setVisible(false);
        panel.add(labelLoadingGIF, c);
        c.setFull();
        frame.add(panel, c);
        frame.pack();
        frame.setVisible(FRAME_VISIBLE);
    }

    /**
     * Reduces the window to the message label and the icon and shows it even when FRAME_VISIBLE is
     * false. The next updateProgressBar then hides it again unless the flag is set.
     */
    public void setDefaultWaitDialog() {
        frame.setTitle("Processing...");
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
     * Call this after changing PROCESS_BAR_MINIMUM or PROCESS_BAR_MAXIMUM, because the bar
     * otherwise keeps the bounds read in buildFrame.
     */
    public void revalidateProcessBarBorder() {
        pbar.setMinimum(PROCESS_BAR_MINIMUM);
        pbar.setMaximum(PROCESS_BAR_MAXIMUM);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The background button only hides the window. The stop button only sets STOP_THREAD and
        // leaves the window open.
        if (e.getSource() == btnRunToBackground) {
            FRAME_VISIBLE = false;
            frame.setVisible(FRAME_VISIBLE);
        } else if (e.getSource() == btnStop) {
            STOP_THREAD = true;
        }
    }
}
