package de.zenrinia.cosmobasics.actions;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.ErrorLogDialog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * <p>This <code>AbstractAction</code> adds an actionPerformed() to open a
 * status report file in a special <code>JDialog</code>.</p>
 */
public class ErrorStatusDialogAction extends AbstractAction {

    /**
     * Path of the log file. It is read again on every action, so the dialog shows the file's
     * current content each time.
     */
    private String errorFile = "";

    private ErrorLogDialog eldlg;

    private CbButton btnErrorStatus = null;

    /**
     * Creates the action for the given error file.
     *
     * @param errorFile Logfile which is shown in the dialog
     */
    public ErrorStatusDialogAction(String errorFile) {
        this.errorFile = errorFile;
    }

    /**
     * Creates the action for the given error file and status button.
     *
     * @param errorFile Logfile which is shown in the dialog
     * @param btnError status button passed on to the dialog
     */
    public ErrorStatusDialogAction(String errorFile, CbButton btnError) {
        this.errorFile = errorFile;
        this.btnErrorStatus = btnError;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // The dialog is built once and reused by later actions. Title, close listener and initial
        // position are set only here.
        if (eldlg == null) {
            eldlg = new ErrorLogDialog();
            eldlg.setTitle(CbConfiguration.resBCbasics.getString("DT_ERROR_LOG"));
            eldlg.setLocationRelativeTo(ErrorInformationFrame.getInstance());
            eldlg.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    // Closing from the window frame goes through closeWindow, so the dialog's own
                    // close handling runs.
                    eldlg.closeWindow();
                }
            });
        }
        if (btnErrorStatus != null) {
            eldlg.setBtnErrorStatus(btnErrorStatus);
        }
        // If the file does not exist, nothing is shown and the action does nothing.
        if (new File(errorFile).exists()) {
            eldlg.readFile(new File(errorFile));
            // Modal, so setVisible below blocks until the user closes the dialog.
            eldlg.setModal(true);
            eldlg.setSize(new Dimension(700, 500));
            // Positioned again after the resize, because the position set at creation was based on
            // the old size.
            eldlg.setLocationRelativeTo(ErrorInformationFrame.getInstance());
            eldlg.setVisible(true);
        }
    }
}
