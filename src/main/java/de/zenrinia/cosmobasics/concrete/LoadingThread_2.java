/*
 * Shows a small loading window from a separate thread. start sets the active flag and launches
 * run, which builds and shows the frame, then loops until stop clears the flag or the window is
 * closed, and finally hides the frame.
 */
package de.zenrinia.cosmobasics.concrete;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class LoadingThread_2 extends JFrame implements Runnable {

    private String loadingMsg = "Loading object";
    /**
     * It is volatile because stop() writes the flag on one thread while run() reads it in a loop
     * on another; without it the loop might never see the change.
     */
    private volatile boolean loaderAktiv = false;

    public LoadingThread_2() {
    }

    public LoadingThread_2(String msg) {
        loadingMsg = msg;

    }

    private void init() {
        System.out.println("INIT LoadingDialog_2");
        // The frame has a fixed preferred size of 300 by 150, centered on screen, with the message
        // as its title.
        setPreferredSize(new Dimension(300, 150));
        setIconImage(Resources.ICON_LOADING_16.getImage());
        setTitle(loadingMsg);
        setLocationRelativeTo(null);
        CbGbConstraints c = new CbGbConstraints(CbGbConstraints.STANDARD);

        JPanel pLoad = new JPanel(new GridBagLayout());
        pLoad.setBackground(new Color(228, 228, 228));

        JLabel label = new JLabel(Resources.ICON_LOADING_SMALL_GREEN);
        Color FRAGMENT_COLOR = new Color(228, 228, 228);

        JLabel lbColorShow = new CbLabel("   ");
        lbColorShow.setPreferredSize(new Dimension(100, 25));
        lbColorShow.setOpaque(true);
        lbColorShow.setBackground(FRAGMENT_COLOR);
        lbColorShow.setBorder(new EtchedBorder(EtchedBorder.RAISED));

        c.setGBCwgf(0.9, 1, GridBagConstraints.HORIZONTAL);
        // REMAINDER puts each added component on its own row, so the spacer, icon and spacer stack
        // vertically.
        c.gridwidth = GridBagConstraints.REMAINDER;

        pLoad.add(new JLabel(" "), c);

        pLoad.add(label, c);
        
        pLoad.add(new JLabel(" "), c);

        getContentPane().add(pLoad);

        pack();
        // Closing the window calls stop, which ends the wait loop in run.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                stop();
            }
        });
        setVisible(true);
        System.out.println("### INIT LoadingDialog_2 END");
    }

    public void start() {
        System.out.println("### start()");
        // The flag is set before the thread starts, so the loop in run cannot see false and exit
        // at once.
        loaderAktiv = true;
        Thread th = new Thread(this);
        // This raises the priority of the thread calling start, not of the new thread th.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        th.start();

    }

    public void stop() {
        System.out.println("### stop()");
        loaderAktiv = false;

    }

    @Override
    public void run() {
        init();
        System.out.println("run(): loaderAktiv = true");

        // busy wait until stop() is called
        while (loaderAktiv) {
        }

        // The frame is hidden, not disposed.
        setVisible(false);
    }
}
