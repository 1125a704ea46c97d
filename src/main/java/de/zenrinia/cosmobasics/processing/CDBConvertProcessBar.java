/*
 * A modal dialog that shows conversion progress for an optional worker thread, with a stop button
 * and a run-in-background button. Message, border title, bounds and flags are public static fields
 * shared across instances. updateProgressBar copies them into the widgets, and resetProgressState
 * restarts the count for a new maximum. Only the Window constructor builds and packs the widgets
 * itself; with the other constructors, buildFrame must be called before any update. Because the
 * dialog is modal, making it visible blocks the calling thread until the dialog is hidden.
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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A simple progressBar with option "Gently stopping the thread and allways on top".
 */
public class CDBConvertProcessBar extends JDialog implements ActionListener {

    protected final static ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    public static String MY_MSG = "Conversion process in progress !";
    public static String PANEL_TITLE = "Please wait! Conversion in progress...";
    /**
     * STOP_THREAD is set by every stop path, and STOP_THREAD_FROM_USER only by the stop button,
     * which lets readers tell a user stop apart. Nothing in this class clears either flag.
     */
    public static boolean STOP_THREAD = false;
    public static boolean STOP_THREAD_FROM_USER = false;
    public static boolean ALLWAYS_ON_TOP = true;
    /**
     * Only written here, set false on stop or background. Unlike in the frame-based bars, the
     * dialog's visibility is never driven from this flag.
     */
    public static boolean FRAME_VISIBLE = false;
    public static int PROCESS_BAR_MINIMUM = 0;
    public static int PROCESS_BAR_MAXIMUM = 100;
    /**
     * Starts at 1, so the first update shows 2. After resetProgressState the next update shows 1.
     */
    public int iProgressState = 1;
    Thread aThread;
    CbPanel panel;
    JProgressBar pbar;
    JLabel labelProgressName;
    JLabel labelProgressAmount;
    /**
     * Each dialog has its own buttons, and buildFrame adds this dialog as their listener.
     */
    public CbButton btnStop = new CbButton(resBCbasics.getString("BTN_RUN_THREAD_CONVERTER_STOP"));
    public CbButton btnRunToBackground = new CbButton(resBCbasics.getString("BTN_RUN_TO_BACKGROUND"));
    JLabel labelLoadingGIF = new JLabel(Resources.ICON_LOADING_SMALL_GREEN);

    /**
     * Builds no widgets, so buildFrame must be called before updateProgressBar or the other widget
     * methods.
     */
    public CDBConvertProcessBar() {
        super();
        this.setModal(true);
    }

    /**
     * The only constructor that builds the widgets and packs the dialog. It holds no thread, so
     * the stop paths only hide the dialog.
     */
    public CDBConvertProcessBar(Window dParent) {
        super(dParent);
        this.setModal(true);
        buildFrame();
        pack();
    }

    public CDBConvertProcessBar(Thread aThis) {
        // stopThread and breakOffThread interrupt aThread; a dialog without a thread only hides.
        this.aThread = aThis;
        this.setModal(true);
    }

    /**
     * Like the thread constructor but owned by dParent. buildFrame and pack are still left to the
     * caller.
     */
    public CDBConvertProcessBar(Thread aThis, Window dParent) {
        super(dParent);
        this.setModal(true);
        this.aThread = aThis;
    }

    /**
     * This method updates the progressBar information and the default border title.
     */
    public void updateProgressBar() {
        // The count has no upper limit. Past PROCESS_BAR_MAXIMUM the label keeps counting while
        // the bar stays at its end.
        iProgressState++;
        labelProgressName.setText(MY_MSG);
        labelProgressAmount.setText(iProgressState + " of " + PROCESS_BAR_MAXIMUM);
        pbar.setValue(iProgressState);
        // Reapplies the border title and the always-on-top setting on every update, so changes to
        // PANEL_TITLE or ALLWAYS_ON_TOP take effect on the next call.
        panel.setBorderWithTitle(PANEL_TITLE);
        this.setAlwaysOnTop(ALLWAYS_ON_TOP);

    }

    /**
     * Restarts the count and applies the current PROCESS_BAR_MAXIMUM. Example: after the maximum
     * is set to 20, the bar is empty and the next update shows "1 of 20". The counter label keeps
     * its old text until that update.
     */
    public void resetProgressState() {
        iProgressState = 0;
        pbar.setValue(iProgressState);
        pbar.setMaximum(PROCESS_BAR_MAXIMUM);
    }

    /**
     * This method stop the thead, set the frame invisible and interrupt the thread!
     */
    public void stopThread() {
        // Differs from breakOffThread only by calling Thread.stop right after the interrupt,
        // instead of leaving the thread to react to its interrupt status.
        STOP_THREAD = true;
        FRAME_VISIBLE = false;
        this.setVisible(false);
        if (aThread != null) {
            aThread.interrupt();
            aThread.stop();
        }
    }

    /**
     * This method just interrupt the Thread and sets the frame invisible.
     */
    public void breakOffThread() {
        // Also sets STOP_THREAD. The thread is left to end through its interrupt status.
        STOP_THREAD = true;
        FRAME_VISIBLE = false;
        this.setVisible(false);
        if (aThread != null) {
            aThread.interrupt();
        }
    }

    /**
     * Adds the label, bar and counter with full-row constraints, then the two buttons with weightx
     * 0.5, then the icon, which stays hidden. It neither packs nor shows the dialog.
     */
    public void buildFrame() {
        this.setTitle("Convert Tool");
        this.setPreferredSize(new Dimension(450, 150));
        this.setSize(new Dimension(450, 150));
        this.setLocationRelativeTo(null);
        this.toFront();
        this.setLayout(new java.awt.GridBagLayout());
        btnRunToBackground.addActionListener(this);
        btnStop.addActionListener(this);


        pbar = new JProgressBar();
        pbar.setMinimum(PROCESS_BAR_MINIMUM);
        pbar.setMaximum(PROCESS_BAR_MAXIMUM);
        CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);
        panel = new CbPanel(new java.awt.GridBagLayout(), PANEL_TITLE);
        labelProgressName = new JLabel(MY_MSG);
        labelProgressAmount = new JLabel(" ");
        c.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        c.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(labelProgressName, c);
        panel.add(pbar, c);
        panel.add(labelProgressAmount, c);
        c.setNewRow(0.5, 1);
        panel.add(btnStop, c);
        c.weightx = 0.5;
        panel.add(btnRunToBackground, c);

        // The icon stays hidden until setDefaultWaitDialog runs.
        labelLoadingGIF.setVisible(false);
        panel.add(labelLoadingGIF, c);
        c.setFull();
        this.add(panel, c);

    }

    /**
     * Does not call setVisible, so the caller decides when to show the modal dialog.
     */
    public void setDefaultWaitDialog() {
        this.setTitle("Processing...");
        labelLoadingGIF.setVisible(true);
        btnRunToBackground.setVisible(false);
        btnStop.setVisible(false);
        pbar.setVisible(false);
        labelProgressAmount.setVisible(false);
        this.revalidate();
        this.repaint();
    }

    /**
     * Applies both shared bounds to the bar without touching the counter. resetProgressState is
     * the call that also restarts the count.
     */
    public void revalidateProcessBarBorder() {
        pbar.setMinimum(PROCESS_BAR_MINIMUM);
        pbar.setMaximum(PROCESS_BAR_MAXIMUM);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The background button hides the dialog without touching the thread or STOP_THREAD. The
        // stop button marks a user stop, then goes through breakOffThread rather than stopThread.
        if (e.getSource() == btnRunToBackground) {
            FRAME_VISIBLE = false;
            this.setVisible(FRAME_VISIBLE);
        } else if (e.getSource() == btnStop) {
            STOP_THREAD = true;
            STOP_THREAD_FROM_USER = true;
            breakOffThread();
        }
    }

    /**
     * @return the aThread
     */
    public Thread getaThread() {
        return aThread;
    }

    /**
     * @param aThread the aThread to set
     */
    public void setaThread(Thread aThread) {
        // Replacing the thread redirects the interrupt sent by a later stop, and null makes the
        // stop paths only hide the dialog.
        this.aThread = aThread;
    }
}
