package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This dialog enables to assign a new machine identification and group. The
 * dialog is modal, so the user cannot return to other dialogs without leaving
 * this one.
 */
public class MachineIdentificationDialog extends JDialog implements ActionListener {

	private CbTextField tfMachineGroupName = new CbTextField();
	private CbTextField tfMachineIdentification = new CbTextField();

	private CbButton btnOk = new CbButton(CbConfiguration.getResBString("BTN_OK"));
	
	private CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

	/**
	 * Creates a new machine identification dialog while owner is the parent
	 * dialog.
	 * 
	 * @param owner
	 *            The dialog's parent
	 * @param oldIdent
	 *            the previous identification, shown in the title
	 * @param groupName
	 *            the initial group name
	 * @param identification
	 *            the initial identification
	 */
	public MachineIdentificationDialog(Window owner, String oldIdent, String groupName, String identification) {
		super(owner);
		setModal(true);
		setTitle(CbConfiguration.getResBString("DT_NEW_IDENTIFICATION") + oldIdent);
		setLayout(new GridBagLayout());
		tfMachineGroupName.setText(groupName);
		tfMachineIdentification.setText(identification);
		init();
		tfMachineIdentification.requestFocus();
		setLocationRelativeTo(owner);
		// Set before pack so that pack sizes the dialog to 350 by 150.
		setPreferredSize(new Dimension(350, 150));
		pack();
		addWindowListener(new WindowAdapter() {

			// Closing through the window clears both fields, so the getters then return empty
			// strings and callers can tell this apart from OK.
			public void windowClosing(WindowEvent evt) {
				tfMachineGroupName.setText("");
				tfMachineIdentification.setText("");
				dispose();
			}

		});
		toFront();
		// A modal dialog blocks in setVisible until it is disposed, so the constructor returns
		// only after OK or a window close, and callers read the getters afterwards.
		setVisible(true);
	}

	private void init() {

		gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
		add(new CbLabel(CbConfiguration.getResBString("LAB_SERVER_GROUP")), gbc);
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		add(tfMachineGroupName, gbc);
		gbc.setNewRow(0.0, 1);
		add(new CbLabel(CbConfiguration.getResBString("LAB_IDENTIFICATION")), gbc);
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		add(tfMachineIdentification, gbc);
		add(btnOk, gbc);
		btnOk.addActionListener(this);
	}

	public String getServerGroup() {
		// Trimmed, so surrounding blanks typed by the user never reach the caller.
		return tfMachineGroupName.getText().trim();
	}

	public String getIdentification() {
		return tfMachineIdentification.getText().trim();
	}

	public void actionPerformed(ActionEvent e) {
		// OK is refused while any machine in the working copy already has the trimmed
		// identification, so the dialog only closes this way with an unused identification.
		if (MachineList.getWorkingCopyMachineList(false).getMachineByIdentification(getIdentification()) != null) {
			JOptionPane.showMessageDialog(this, CbConfiguration.getResBString("MESS_PLEASE_CHANGE_IDENTIFICATION"), CbConfiguration
					.getResBString("DT_WARNING"), JOptionPane.ERROR_MESSAGE);
		} else
			dispose();
	}
}
