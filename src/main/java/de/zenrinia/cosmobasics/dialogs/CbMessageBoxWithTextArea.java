/*
 * Shows a modal dialog with a bold headline, a read-only text area with a white background inside
 * a scroll pane, and an OK button. Both constructors attach the dialog to an owner window and run
 * init, which builds the layout and ends by making it visible. Because the dialog is modal, the
 * constructor does not return until the user closes it. The OK button and the window close control
 * both lead to closeDialog.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class CbMessageBoxWithTextArea extends JDialog {

    public CbMessageBoxWithTextArea(final JDialog owner, String title, String headline, String message) {
        super(owner);
        setLocationRelativeTo(owner);
        init(title, headline, message);
    }

    public CbMessageBoxWithTextArea(final JFrame owner, String title, String headline, String message) {
        super(owner);
        setLocationRelativeTo(owner);
        init(title, headline, message);
    }

    /**
     * Init method. Called by constructor.
     */
    private void init(String title, String headline, String message) {
        setModal(true);
        setTitle(title);

        CbTextArea ta = new CbTextArea(message);
        ta.setBackground(Color.white);
        ta.setEditable(false);
        CbScrollPane sp = new CbScrollPane(ta);
        sp.setPreferredSize(new Dimension(500, 200));

        CbButton btnOK = new CbButton(CbConfiguration.resBCbasics.getString("BTN_OK"));
        btnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });

        //layout
        setLayout(new BorderLayout());
        add(new CbLabel(headline, CbLabel.BOLD_BLUE_BG_LEFT), BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);
        add(btnOK, BorderLayout.SOUTH);
        pack();

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent evt) {
                closeDialog();
            }
        });

        // This must stay the last step. The modal call blocks here, so any statement added after
        // it would run only once the dialog has been closed.
        setVisible(true);
    }

    /**
     * Hides and then disposes the dialog, which frees its window resources. The button and the
     * window-closing listener share this method, so both ways out behave the same.
     */
    private void closeDialog() {
        setVisible(false);
        dispose();
    }
}
