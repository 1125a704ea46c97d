/*
 * Shows an error text in a modal dialog, with an icon on the left, the read-only text in the
 * middle and an Ok button below. Both constructors store the text, build the layout in init and
 * then pack. The first constructor also places the dialog relative to a given component. Closing
 * the window and pressing Ok both end in cancel, which disposes the dialog.
 */
package de.zenrinia.tmolex.ORGui;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextPane;

/**
 * Error message box.
 */
public class ORErrorBox extends JDialog implements ActionListener {

    CPanel panel1 = new CPanel();
    JButton button1 = new JButton();
    JLabel imageLabel = new JLabel();
    JTextPane textPane = new JTextPane();
    String errorText = new String();
    BorderLayout borderLayout1 = new BorderLayout();

    public ORErrorBox(Frame parent, String errorString, Component component) {
        super(parent);

        this.setLocationRelativeTo(component);

        // Window events are enabled so that processWindowEvent receives the closing event even
        // though no WindowListener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        errorText = errorString;
        // A failure while building the layout is only logged at WARNING, and the dialog is still
        // packed and handed back to the caller.
        try {
            init();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        pack();
    }

    public ORErrorBox(Frame parent, String errorString) {
        super(parent);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        errorText = errorString;
        try {
            init();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
        pack();
    }

    private void init() throws Exception {
        this.setTitle("Error Message");
        // Because the dialog is modal, showing it blocks the caller until the dialog is disposed.
        this.setModal(true);
        panel1.setLayout(borderLayout1);
        button1.setText("Ok");
        button1.addActionListener(this);
        textPane.setText(errorText);
        textPane.setEditable(false);
        // Giving the text pane the panel's background makes the non-editable text read like a
        // label.
        textPane.setBackground(panel1.getBackground());
        imageLabel.setAlignmentX((float) 0.5);
        imageLabel.setMaximumSize(new Dimension(100, 100));
        imageLabel.setMinimumSize(new Dimension(50, 50));
        imageLabel.setPreferredSize(new Dimension(75, 75));
        // The icon is looked up on the classpath relative to this class's package.
        imageLabel.setIcon(new ImageIcon(ORErrorBox.class.getResource("pics/Ex.gif")));

        panel1.add(imageLabel, BorderLayout.WEST);
        panel1.add(textPane, BorderLayout.CENTER);
        panel1.add(button1, BorderLayout.SOUTH);
        this.getContentPane().add(panel1, null);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // cancel runs before the superclass handling, so the dialog is disposed on close whatever
        // default close operation is set.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

    void cancel() {
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == button1) {
            cancel();
        }
    }
}
