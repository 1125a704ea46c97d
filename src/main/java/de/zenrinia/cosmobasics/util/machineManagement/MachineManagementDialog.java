/*
 * Wraps a MachineManagementPanel in a modal dialog and passes questions about the chosen machine,
 * the close action and cancellation on to that panel. The shorter constructors chain down to the
 * eight-argument one. When omitted, mostophos, thermDir and setToolBarVisible default to false and
 * tmDir to true. Closing the window marks the job as canceled both here and in the panel, then
 * disposes the dialog. The constructor never makes the dialog visible, so the caller must call
 * setVisible. To reuse the same instance, call resetDialog before showing it again.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.ProcessControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class MachineManagementDialog extends JDialog {

	public static final String MACHINE_LIST = "machine_list";

	private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);

	private Window parent;
	private boolean hasConfDir = false;

	/**
	 * Set only when the window is closed and cleared by resetDialog, so one dialog can serve
	 * several jobs in turn.
	 */
	private boolean jobCanceled;

	private final MachineManagementPanel machineManagementPanel;
	

	public MachineManagementDialog(Window parent, ExternRunnable job, boolean confDir, ProcessControl processControl) {
		this(parent, job, confDir, processControl, false);
	}

	public MachineManagementDialog(Window parent, ExternRunnable job, boolean confDir, ProcessControl processControl, boolean mostophos) {
		this(parent, job, confDir, processControl, mostophos, false);
	}

	public MachineManagementDialog(Window parent, ExternRunnable job, boolean confDir, ProcessControl processControl, boolean mostophos, boolean thermDir) {
		this(parent, job, confDir, processControl, mostophos, thermDir, true);
	}
	
	public MachineManagementDialog(Window parent, ExternRunnable job, boolean confDir, ProcessControl processControl, boolean mostophos, boolean thermDir, boolean tmDir) {
		this(parent, job, confDir, processControl, mostophos, thermDir, tmDir, false);
	}

	/**
	 * The panel must exist before init adds it. pack inside init gives the dialog its size before
	 * setLocationRelativeTo centres it on the parent, since centring needs that size.
	 */
	public MachineManagementDialog(Window parent, ExternRunnable job, boolean confDir, ProcessControl processControl, boolean mostophos, boolean thermDir, boolean tmDir, boolean setToolBarVisible) {
		super(parent);
		setModal(true);
		this.parent = parent;
		setTitle(CbConfiguration.getResBString("DT_MACHINE_MANAGEMENT"));
		setLayout(new GridBagLayout());
		machineManagementPanel = new MachineManagementPanel(mostophos, this, job, confDir, thermDir, processControl, tmDir, setToolBarVisible);
		init();
		setLocationRelativeTo(parent);
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent evt) {
				jobCanceled = true;
				machineManagementPanel.setDialogClosed(true);
				closeDialog();
			}

		});
	}

	private void init() {
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(machineManagementPanel, gbc);
		pack();
	}

	public void resetDialog(ExternRunnable job) {
		jobCanceled = false;
		machineManagementPanel.resetDialog(job);
	}

	public void setDoSettingsForSingleJob(boolean setDoSettingsForSingleJob) {
		machineManagementPanel.setDoSettingsForSingleJob(setDoSettingsForSingleJob);
	}
	
	public Machine getActMachine() {
		return machineManagementPanel.getActMachine();
	}

	/**
	 * Reports canceled if either the panel says so or the window was closed. For example, it is
	 * true after closing the window even when the panel's own flag is false.
	 */
	public boolean isJobCanceled() {
		return machineManagementPanel.isJobCanceled() || jobCanceled;
	}

	public int getAction() {
		return machineManagementPanel.getCloseAction();
	}

	private void closeDialog() {
		dispose();
	}

}
