/*
 * Shows the text of a log file in a scrollable text area with Close, Clear and Save buttons, all
 * handled by actionPerformed. readFile must be called first to remember the file; until then Clear
 * only empties the text area and Save does nothing. Clear truncates the file on disk and turns an
 * optional status button, set through setBtnErrorStatus, to a green point icon. Save copies the
 * file to a place picked in a save dialog. I/O failures are logged as warnings and not rethrown.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.JHelper;

import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;

public class ErrorLogDialog extends javax.swing.JDialog implements
		java.awt.event.ActionListener {

	protected CbTextArea taFile;
	private CbButton btnClear;
	private CbButton btnSave;
	private CbButton btnClose;
	private JScrollPane jScrollPane;
	/**
	 * Set by readFile; while null, Clear and Save skip all disk work.
	 */
	private java.io.File errorLogFile;
	/**
	 * Optional external indicator; only Clear touches it, and only after the file was truncated
	 * without error.
	 */
	private CbButton btnErrorStatus = null;

	/**
	 * Creates a new instance of ErrorLogDialog
	 */
	public ErrorLogDialog() {
		init();
	}

	/**
	 * Hides first, then disposes so the window's native resources are released.
	 */
	public void closeWindow() {
		setVisible(false);
		dispose();
	}

	private void init() {
		final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		getContentPane().setLayout(new java.awt.GridBagLayout());

		taFile = new CbTextArea();
		jScrollPane = new javax.swing.JScrollPane(taFile);
		btnClose = new CbButton(CbConfiguration.resBCbasics.getString("BTN_CLOSE"));
		btnClear = new CbButton(CbConfiguration.resBCbasics.getString("BTN_CLEAR"));
		btnSave = new CbButton(CbConfiguration.resBCbasics.getString("BTN_SAVE"));
		btnClose.addActionListener(this);
		btnClear.addActionListener(this);
		btnSave.addActionListener(this);

		// The scroll pane takes the whole first row and all extra space in both directions.
		gbc.setGBCweightxyf(1.0D, 1.0D, GridBagConstraints.BOTH);
		gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		getContentPane().add(jScrollPane, gbc);
		// Buttons get no vertical weight, so added height goes to the text area; the third button
		// ends the row with REMAINDER.
		gbc.setGBCweightxyf(0.3D, 0.0D, GridBagConstraints.HORIZONTAL);
		gbc.gridwidth = 1;
		getContentPane().add(btnClose, gbc);
		getContentPane().add(btnClear, gbc);
		gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		getContentPane().add(btnSave, gbc);
	}

	public void readFile(java.io.File errorLogFile) {
		try {
			// Stored before opening, so Clear and Save target this file even if reading then
			// fails.
			this.errorLogFile = errorLogFile;
			try (BufferedReader br = new BufferedReader(new FileReader(errorLogFile))) {
				StringBuilder sb = new StringBuilder();
				String strLine;
				// readLine strips terminators and each line is re-ended with "\n", so "a\r\nb"
				// displays as "a\nb\n".
				while ((strLine = br.readLine()) != null) {
					sb.append(strLine);
					sb.append("\n");
				}
				taFile.setText(sb.toString());
			}
		} catch (java.io.IOException e) {
			// On failure the text area keeps whatever it showed before.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource().equals(btnClose)) {
			closeWindow();
		} else if (e.getSource().equals(btnClear)) {
			// The view is emptied first, even when there is no file or truncation fails.
			taFile.setText("");
			try {
				if (null != errorLogFile && errorLogFile.exists()) {
					// Opening a FileWriter without the append flag truncates the file to zero
					// length; the empty write adds nothing.
					try (BufferedWriter bw = new BufferedWriter(
							new FileWriter(errorLogFile))) {
						bw.write("");
						bw.flush();
					}
				}
				if (null != btnErrorStatus) {
					btnErrorStatus.setIcon(Resources.ICON_GREEN_POINT_LIGHT_16);
				}

			} catch (java.io.IOException ex) {
				CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
			}
		} else if (e.getSource().equals(btnSave)) {
			try {
				// With no file set or a missing file, the click opens no chooser at all.
				if (null != errorLogFile && errorLogFile.exists()) {
					final JFileChooser fc = new JFileChooser(new File(
							CbConfiguration.getUserHome()));
					final int retFc = fc.showSaveDialog(this);
					if (javax.swing.JFileChooser.APPROVE_OPTION == retFc) {
						File dest = fc.getSelectedFile();
						JHelper.copyFile(errorLogFile, dest);
					}
				}

			} catch (HeadlessException | java.io.IOException ex) {
				CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}

	public void setBtnErrorStatus(final CbButton btnErrorStatus) {
		this.btnErrorStatus = btnErrorStatus;
	}
}
