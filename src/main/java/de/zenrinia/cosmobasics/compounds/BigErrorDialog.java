/*
 * Shows an error text in a scrollable text area with an OK button below it, inside a dialog. Each
 * constructor stores the message in one of three fields, then init builds the window from
 * whichever is set, pack sizes it, it is placed over an owner window and shown. The OK button and
 * the window's close box both lead to close, which hides and disposes the dialog.
 */
package de.zenrinia.cosmobasics.compounds;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The class generates a big dialog for error messages and larger text areas.
 */
public class BigErrorDialog extends JDialog implements ActionListener {
    /**
     * Message holders: init reads the StringBuffer first, then the StringBuilder, then this
     * String, so one of them is expected to be set per dialog.
     */
    String sErrorMessage;
    StringBuffer errorMessage;
    StringBuilder errorMessageNew;

    
    public BigErrorDialog(String sErrorMessage) {
    	this(ErrorInformationFrame.getInstance(), sErrorMessage);	
    }

    public BigErrorDialog(java.awt.Window parent, String sErrorMessage) {
        super(parent);
        setTitle(CbConfiguration.resBCbasics.getString("DT_ERROR_MESSAGE"));
        this.sErrorMessage = sErrorMessage;
        // init must run after the message field is assigned, because it reads the fields to decide
        // which text to show.
        init();
        pack();
        // Unlike the buffer and builder variants, a null parent here leaves the dialog at its
        // default location instead of falling back to the error frame.
        if (parent != null) {
            setLocationRelativeTo(parent);
        }
        setVisible(true);
    }
    
    public BigErrorDialog(StringBuffer errorMessage) {
    	this(ErrorInformationFrame.getInstance(), errorMessage);	
    }

public BigErrorDialog(java.awt.Window parent, StringBuffer errorMessage) {
    this(parent, errorMessage, false);
}
    public BigErrorDialog(java.awt.Window parent, StringBuffer errorMessage, boolean setModal) {
        super(parent);
        // When setModal is true, setVisible at the end blocks until the dialog is closed, so the
        // constructor returns only then.
        setModal(setModal);
        setTitle(CbConfiguration.resBCbasics.getString("DT_ERROR_MESSAGE"));
        this.errorMessage = errorMessage;
        init();
        pack();
        if (parent != null) {
            setLocationRelativeTo(parent);
        } else {
        	if (ErrorInformationFrame.getInstance() != null)
        		setLocationRelativeTo(ErrorInformationFrame.getInstance());
        }
        setVisible(true);
    }

    public BigErrorDialog(StringBuilder errorMessage) {
    	this(ErrorInformationFrame.getInstance(), errorMessage);
    } 
    
    public BigErrorDialog(java.awt.Window parent, StringBuilder errorMessage) {
        super(parent);
        setTitle(CbConfiguration.resBCbasics.getString("DT_ERROR_MESSAGE"));
        errorMessageNew = errorMessage;
        init();
        pack();
        if (parent != null) {
            setLocationRelativeTo(parent);
        } else {
        	if (ErrorInformationFrame.getInstance() != null)
        		setLocationRelativeTo(ErrorInformationFrame.getInstance());
        }
        setVisible(true);
    }


    private void close() {
        setVisible(false);
        dispose();
    }

    private void init() {
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent we) {
                close();
            }
        });
        this.setLayout(new BorderLayout());

        JTextArea messageArea = null;
        if (errorMessage != null) {
            messageArea = new JTextArea(errorMessage.toString());
        } else if (errorMessageNew != null) {
        	messageArea = new JTextArea(errorMessageNew.toString());
        } else {
            messageArea = new JTextArea(sErrorMessage);
        }
        JScrollPane messagePane = new JScrollPane(messageArea);
        // Fixing the scroll area at 500 by 400 pixels makes pack give the dialog that size
        // regardless of text length.
        messagePane.setPreferredSize(new Dimension(500, 400));
        this.add(messagePane, BorderLayout.CENTER);
        CbButton btnOk = new CbButton(CbConfiguration.resBCbasics.getString("BTN_OK"));
        btnOk.addActionListener(this);
        this.add(btnOk, BorderLayout.SOUTH);
   }

    public void actionPerformed(ActionEvent ae) {
        close();
    }
}
