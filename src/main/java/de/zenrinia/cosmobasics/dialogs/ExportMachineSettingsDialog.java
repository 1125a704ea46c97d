/*
 * Modal dialog that exports machine settings from the working-copy machine list, either every
 * machine or only the checked ones, optionally with the user name, through SettingsHandler into an
 * XML file. init first calls getMachines to build one check box per machine, labelled with its
 * identification, and then lays them out. setSelectedMachines may pre-check boxes afterwards.
 * Checked boxes are turned back into machines by looking up their label text. On export a save
 * dialog asks for the file once; the result is kept in selectedFile and reused by later exports on
 * the same instance, while closing via the window frame resets it.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.SettingsHandler;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportMachineSettingsDialog extends JDialog implements
		java.awt.event.ActionListener {
	/**
	 * One constraints object is mutated step by step in init, so the order of setter calls decides
	 * each component's placement.
	 */
	private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	/**
	 * Replaced by getMachines; box i always labels machine i of exportMachineList.
	 */
	private ArrayList<CbCheckBox> cbSettMachines = new ArrayList<CbCheckBox>();

	/**
	 * Machines in working-copy order; Export All sends this whole list and ignores the check
	 * boxes.
	 */
	private ArrayList<Machine> exportMachineList;
	private final CbPanel pAll = new CbPanel(new GridBagLayout());
	private CbPanel pMachines;
	private final CbCheckBox cbExportUserName = new CbCheckBox(
			CbConfiguration.resBCbasics.getString("LAB_EXPORT_USER_NAME"));
	private final CbButton btnCancel = new CbButton(
			CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
	private final CbButton btnExportSelection = new CbButton(
			CbConfiguration.resBCbasics.getString("BTN_EXPORT_SELECTION"));
	private final CbButton btnExportAll = new CbButton(
			CbConfiguration.resBCbasics.getString("BTN_EXPORT_ALL"));
	/**
	 * Null until chooseFileForExport succeeds; only the window-closing handler clears it, Cancel
	 * does not.
	 */
	private File selectedFile = null;

	public ExportMachineSettingsDialog(final Window parent) {
		super(parent);
		init();
		pack();
		setLocationRelativeTo(parent);

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				selectedFile = null;
				close();
			}
		});

	}

	private void close() {
		dispose();
	}

	private void init() {
		// Because the dialog is modal, a caller's setVisible(true) blocks until it is disposed;
		// the exclusion type keeps it from being blocked by other application-modal dialogs.
		setModal(true);
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		toFront();
		setTitle(CbConfiguration.resBCbasics.getString("DT_EXPORT_MACHINE_FILE"));

		setLayout(new GridBagLayout());

		// Must run before the loop below, because it replaces cbSettMachines with freshly built
		// boxes.
		getMachines();
		pMachines = new CbPanel(new GridBagLayout(), CbConfiguration.resBCbasics.getString("PT_SELECT_MACHINES"));
		cbExportUserName.setSelected(true);
		btnCancel.addActionListener(this);
		btnExportSelection.addActionListener(this);
		btnExportAll.addActionListener(this);
		CbPanel pButtons = new CbPanel(new GridBagLayout());

		// Each machine box, the machine panel and the user-name box take a full row and stretch
		// horizontally.
		gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);

		for (CbCheckBox cb : cbSettMachines) {
			pMachines.add(cb, gbc);
		}
		pAll.add(pMachines, gbc);
		pAll.add(cbExportUserName, gbc);

		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pAll.add(pButtons, gbc);

		// Cancel and Export Selection take one cell each; Export All then ends the row with
		// REMAINDER.
		gbc.setNewRow(0.3, 1);
		pButtons.add(btnCancel, gbc);
		pButtons.add(btnExportSelection, gbc);
		gbc.gridwidth = CbGbConstraints.REMAINDER;
		pButtons.add(btnExportAll, gbc);
		gbc.setFull();
		add(pAll, gbc);

	}

	/**
	 * Collects all machines of the working copy and creates a check box for each.
	 */
	private void getMachines() {
		exportMachineList = new ArrayList<Machine>();
		cbSettMachines = new ArrayList<CbCheckBox>();
		// Machines and boxes are appended in step, so index i matches in both lists; an empty
		// working copy yields an empty machine panel.
		for (int i = 0; i < MachineList.getWorkingCopyMachineList(false).size(); i++) {
			exportMachineList.add(MachineList.getWorkingCopyMachineList(false)
					.getMachine(i));
			CbCheckBox cbMachine = new CbCheckBox(exportMachineList.get(i)
					.getIdentification());
			cbSettMachines.add(cbMachine);
		}

	}

	/**
	 * Only checks boxes, never unchecks; a machine with no matching label is ignored, and every
	 * box with the same label text is checked.
	 */
	public void setSelectedMachines(final ArrayList<Machine> selMachines) {
		for (Machine m : selMachines) {
			for (CbCheckBox cb : cbSettMachines) {
				if (cb.getText().equals(m.getIdentification())) {
					cb.setSelected(true);
				}
			}
		}
	}

	public void actionPerformed(final ActionEvent e) {
		if (e.getSource().equals(btnCancel)) {
			close();
		} else if (e.getSource().equals(btnExportAll)) {
			// The dialog closes even when the file chooser was cancelled and nothing was exported.
			exportMachines(exportMachineList);
			close();
		} else if (e.getSource().equals(btnExportSelection)) {
			ArrayList<Machine> selectedMachineList = new ArrayList<Machine>();
			for (CbCheckBox cb : cbSettMachines) {
				if (cb.isSelected()) {
					selectedMachineList.add(MachineList.getWorkingCopyMachineList(false).getMachineByIdentification(
							cb.getText()));
				}
			}
			// With zero boxes checked a message is shown and the dialog stays open for another
			// try.
			if (selectedMachineList.size() > 0) {
				exportMachines(selectedMachineList);
				close();
			} else {
				JOptionPane.showMessageDialog(this,
						CbConfiguration.resBCbasics.getString("MESS_NO_MACHINES_SELECTED"));
			}
		}

	}

	/**
	 * If selectedFile is already set, ok stays true and the export goes straight to that file; if
	 * the chooser is cancelled, ok is false and nothing is exported or shown.
	 */
	private void exportMachines(final ArrayList<Machine> exportList) {

		SettingsHandler settingsHandler = new SettingsHandler();
		try {
			boolean ok = true;
			if (null == selectedFile) {
				ok = chooseFileForExport();
			}
			if (null == selectedFile && ok) {
				JOptionPane.showMessageDialog(
						this,
						CbConfiguration.resBCbasics.getString("MESS_YOU_HAVE_TO_CHOOSE_A_FILE_TO_EXPORT_TO"));
			} else if (ok) {
				settingsHandler.exportMachines(selectedFile, exportList,
						cbExportUserName.isSelected());
			}
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}

	}

	/**
	 * @return true if a file was chosen
	 */
	private boolean chooseFileForExport() {
		boolean retvalue = false;
		JFileChooser fileChooser = new de.zenrinia.cosmobasics.compounds.CbFileChooser();
		fileChooser.setDialogTitle(CbConfiguration.resBCbasics.getString("DT_EXPORT_MACHINE_SETTINGS"));
		CbFileFilter xmlFilter = new CbFileFilter(
				CbConfiguration.resBCbasics.getString("EXT_XML_DESC"),
				CbConfiguration.resBCbasics.getString("EXT_XML"));
		fileChooser.setFileFilter(xmlFilter);
		// Proposes exportSettings.xml in the parent folder of the application directory.
		fileChooser.setSelectedFile(new File(
				new File(CbConfiguration.getApplDirectory()).getParent()
						+ File.separator + "exportSettings.xml"));
		// 0 is JFileChooser.APPROVE_OPTION; cancel or error leaves selectedFile untouched and
		// returns false.
		if (0 == fileChooser.showSaveDialog(this)) {
			selectedFile = fileChooser.getSelectedFile();
			// The check is case-sensitive: a name such as "machines" not ending with the EXT_XML
			// resource string gets that string appended to its path.
			if (!selectedFile
					.getName()
					.endsWith(
							CbConfiguration.resBCbasics.getString("EXT_XML"))) {
				selectedFile = new File(selectedFile.getPath()
						+ CbConfiguration.resBCbasics.getString("EXT_XML"));
			}
			retvalue = true;

		}
		return retvalue;
	}
}
