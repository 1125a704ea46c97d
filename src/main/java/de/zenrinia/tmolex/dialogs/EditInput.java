/*
 * Shows the active job's control file or its output file in an editable text area. For control,
 * the text comes from writing the job's control data to a scratch file and reading it back. For
 * output, the file named by the job is read from its working directory. Save writes the edited
 * text to the job's control file, reloads the control data from it and rechecks it, first copying
 * the job when it is not temporary or has already been started; saving output only shows a
 * message. Every read goes through projectList's active project and active job at the moment of
 * the call.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Represents a Dialog for editing the control or output file directly 
 * 
 * @category Dialog
 */

public class EditInput extends JDialog {

    private final static ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

    private CbPanel pAll;
    protected CbTextArea InputPane;
    private CbButton btnSave;
    private CbButton btnCancel;
    private JScrollPane jScrollPane;

    /**
     * Read at each step rather than held as a job, because saving can switch the active job to a
     * copy.
     */
    private final ProjectList projectList;
    /**
     * True edits the control file; false shows the output file, which cannot be saved.
     */
    private final boolean input;

    public EditInput(final ProjectList projectList, final boolean input) {

        this.input = input;
        this.projectList = projectList;
        initComponents();
        setResizable(true);
    }

    private void initComponents() {
        pAll = new CbPanel(new GridBagLayout());
        // Line wrap off keeps each line of the file on one screen line, scrolling sideways
        // instead.
        InputPane = new CbTextArea();
        InputPane.setLineWrap(false);
        btnSave = new CbButton();
        btnCancel = new CbButton();
		
		if(input) {
			setTitle(resBTmoleX.getString("DT_EDIT_CONTROL_FILE"));
		} else {
			setTitle(resBTmoleX.getString("DT_EDIT_OUTPUT_FILE"));
		}
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
       
        pAll.setPreferredSize(new Dimension(600, 450));

        if(input) {
	        InputPane.setText(getControlText());
        } else {
			// If the output file cannot be read, the error is logged, the file name is shown in a
			// message, and the area stays empty while the dialog still opens.
			try {
				final ORFileString ofileString = new ORFileString(new File(projectList.getActProject().getJobList().getActJob().getWorkingDirectory()+File.separator+projectList.getActProject().getJobList().getActJob().getStrOut()));
				InputPane.setText(ofileString.getFileString());
			} catch (IOException ioe) {
				CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
				JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_CANNOT_OPEN_X") +"\n" +
					projectList.getActProject().getJobList().getActJob().getStrOut());
			}
		}
        
        jScrollPane = new JScrollPane(InputPane);
        
        gbc.setGBCweightxy(1, 1);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pAll.add(jScrollPane, gbc);

        btnSave.setFont(new Font("SansSerif", Font.BOLD, TxPreferencesDialog.getFontSizeAsInt()));
        btnSave.setText(resBTmoleX.getString("BTN_SAVE"));
        btnSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
            	// The dialog closes only after a successful save. A false result leaves it open
            	// with the text intact.
            	if(SaveActionPerformed(evt)) {
            		setVisible(false);
                    dispose();
            	}
            }
        });

        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.setNewRow(0.5, 1);
        pAll.add(btnSave, gbc);

        btnCancel.setFont(new Font("SansSerif", Font.BOLD, TxPreferencesDialog.getFontSizeAsInt()));
        btnCancel.setText(resBTmoleX.getString("BTN_CANCEL"));
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                Cancel_butActionPerformed(evt);
            }
        });

        pAll.add(btnCancel, gbc);

        setLayout(new GridBagLayout());

        gbc.setGBCweightxy(1, 1);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(pAll, gbc);

        pack();
    }

	/**
	 * Returns true only after the control file is written, reloaded and checked. Empty text, any
	 * exception, or output mode returns false.
	 */
	private boolean SaveActionPerformed(final ActionEvent evt) {
		boolean saveOkay = false;
		if (input) { // dump control-file
			if (InputPane.getText().length() == 0) {
				return saveOkay;
			}
			Job job = projectList.getActProject().getJobList().getActJob();

			try {

				// if the settings between job in queue and dump where changed,
				// copy the old job to a new and set it as actual job

				if (!job.isTemporarily() || job.getStartTime() > 0) {

					// Reached when the job is not temporary or has a start time above 0. The job
					// is copied and the copy made active, so the edited control goes into the
					// copy's working directory rather than over the original's.
					job = projectList.getActProject().copyOldJob(job,
							"", true, false, true);

					projectList.getActProject().getJobList().setActJob(Integer.valueOf(job.getJobID()));
				}

				// write to control-file
				final File newControl = new File(job.getWorkingDirectoryPath()
						+ File.separator + "control");
				// FileWriter replaces any existing control file and uses the platform's default
				// charset.
				final FileWriter fileWriter = new FileWriter(newControl);
				fileWriter.write(InputPane.getText());

				fileWriter.flush();
				fileWriter.close();

				// getActJob here is the copy when one was made above, so the reload and check
				// apply to the job just written.
				projectList.getActProject().getJobList().getActJob()
						.getControlData().readControl(newControl); 
				projectList.getActProject().getJobList().getActJob()
						.getJobType().checkControldata();
				saveOkay = true;
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				JOptionPane
						.showMessageDialog(this, e.getMessage());
			}
		} else { // dump output_file
			// Output mode never saves, so pressing Save there only shows this message and the
			// dialog stays open.
			JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_DO_NOT_CHANGE_OUTPUT"));
		}
		return saveOkay;
	}

    private void Cancel_butActionPerformed(final ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /** Closes the dialog */
    private void closeDialog(final WindowEvent evt) {
        setVisible(false);
        dispose();
    }

	public CbTextArea getInputPane() {
		return InputPane;
	}

	public JScrollPane getScrollPane() {
		return jScrollPane;
	}
    
	/**
	 * Produces the control text by writing it to control_for_edit with only the control save flag
	 * on and the warning off, reading that file back, and then restoring the five global save
	 * flags it changed. Both steps catch Exception, so the flags are restored after either one
	 * fails, and the result stays empty if the read fails.
	 */
	private String getControlText() {

		String result = "";

		final boolean warn_s = TmoleXRessources.isWarnBeforeSave();
		final boolean control_s = TmoleXRessources.isSaveControl();
		final boolean coord_s = TmoleXRessources.isSaveCoord();
		final boolean basis_s = TmoleXRessources.isSaveBasis();
		final boolean mos_s = TmoleXRessources.isSaveMOS();

		TmoleXRessources.setWarnBeforeSave(false);
		TmoleXRessources.setSaveControl(true);
		TmoleXRessources.setSaveCoord(false);
		TmoleXRessources.setSaveBasis(false);
		TmoleXRessources.setSaveMOS(false);
		final File controlFile = new File(projectList.getActProject()
				.getJobList().getActJob().getWorkingDirectoryPath()
				+ File.separator + "control_for_edit");

		try {
			projectList.getActProject().getJobList().getActJob()
					.getControlData()
					.writeControl(controlFile, true, null, "", false);
		} catch (Exception e) {

			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			// The message is compared with the localized no-internal-coordinates text so that this
			// case shows the bundle string. Any other error shows its own message.
			if (e.getMessage() != null
					&& e.getMessage().equals(
							TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
				JOptionPane
						.showMessageDialog(this,
								TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
			} else {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}

		}

		try {
			final ORFileString fileString = new ORFileString(controlFile);
			result = fileString.getFileString();
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}

		TmoleXRessources.setWarnBeforeSave(warn_s);
		TmoleXRessources.setSaveControl(control_s);
		TmoleXRessources.setSaveCoord(coord_s);
		TmoleXRessources.setSaveBasis(basis_s);
		TmoleXRessources.setSaveMOS(mos_s);

		return result;
	}

}
