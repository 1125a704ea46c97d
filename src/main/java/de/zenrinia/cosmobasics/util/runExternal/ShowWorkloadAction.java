package de.zenrinia.cosmobasics.util.runExternal;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.machineManagement.RemoteCheck;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * An action to show the remote workload in an information window.
 *
 */
public class ShowWorkloadAction extends AbstractAction {

    private Machine machine;
    private WorkLoadDialog workLoadDialog;
    private Window parentDialog;
    private final RemoteCheck tmRemoteCheck;
    private JComponent parentComponent;

    /**
     * Constructor
     *
     * @param machine the machine to get the workload
     * @param parent the parent window under which the remote check will be
     * shown
     */
    public ShowWorkloadAction(Machine machine, final Window parent) {
        this.machine = machine;
        parentDialog = parent;
        parentComponent = null;
        tmRemoteCheck = new RemoteCheck();
        putValue(Action.NAME, CbConfiguration.resBCbasics.getString("BTN_CHECK_WORKLOAD"));
    }

    /**
     * Constructor
     *
     * @param machine the machine to get the workload
     * @param parentComponent the component whose top level window will be the
     * parent of the remote check
     */
    public ShowWorkloadAction(Machine machine, final JComponent parentComponent) {
        this.machine = machine;
        parentDialog = null;
        this.parentComponent = parentComponent;
        tmRemoteCheck = new RemoteCheck();
        putValue(Action.NAME, CbConfiguration.resBCbasics.getString("BTN_CHECK_WORKLOAD"));
    }

    public Machine getMachine() {
        return machine;
    }

    public void setMachine(Machine machine) {
        this.machine = machine;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (machine != null
                && (machine.getPassword() == null
                || "".equals(machine.getPassword()))) {
            boolean hasPassword = false;
            // was no password in the fields, so ask for a password to run on the machine
            String retValue = null;
            // At most two rounds: the first checks silently, the second with messages. A null
            // result means ssh access is not set up and stops at once. A non-empty result, or a
            // machine without a password, counts as access. An empty result asks for a password,
            // stores it on the machine and tries again.
            for (int i = 0; i < 2; i++) {
                boolean messages;
                if (i == 0) {
                    // first try: without messages
                    messages = false;
                } else {
                    // second try: with messages
                    messages = true;
                }

                if (!machine.isNoPassword()) {
                    retValue = PasswordChecker.checkPassword(machine, messages);
                }

                if (retValue == null && !machine.isNoPassword()) {
                    // seems as ssh is not set up properly
                    break;
                } else if ((retValue != null && retValue.length() >= 1)
                        || machine.isNoPassword()) {
                    // password ok
                    hasPassword = true;
                    break;
                } else {
                    // no password stored, so ask for storing a password
                    PasswordDialog pwDialog =
                            new PasswordDialog(
                            ErrorInformationFrame.getMainAppWindow(),
                            machine);
                    machine.setPassword(String.valueOf(pwDialog.getPassword()));
                }
            }
            if (!hasPassword) {
                JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(),
                        CbConfiguration.resBCbasics.getString("MESS_NO_REMOTE_ACCESS_POSSIBLE"));
                return;
            }
        }

        String expertInformations = tmRemoteCheck.getWorkload(machine);
        // The dialog is shown only when the workload command ended with STATUS_OK; otherwise
        // nothing appears.
        if (tmRemoteCheck.getProcessStatus() == RemoteCheck.STATUS_OK) {
            String informations = tmRemoteCheck.getLoadInformations(expertInformations);

            // The parent is resolved at each click, so it follows the window holding the component
            // at that time.
            if (parentComponent != null) {
                parentDialog = (Window) parentComponent.getTopLevelAncestor();
            }

            // One dialog is created once and afterwards reused with fresh values.
            if (workLoadDialog == null) {
                workLoadDialog =
                        new WorkLoadDialog(parentDialog,
                        informations,
                        expertInformations,
                        machine.getNoOfTotalCPUs());
            } else {
                workLoadDialog.resetDialog(informations,
                        expertInformations,
                        machine.getNoOfTotalCPUs());
            }

            // Without a parent, setLocationRelativeTo(null) centers the dialog on the screen.
            // Otherwise it opens 50 pixels right of and 200 pixels below the parent's top-left
            // corner.
            if (parentDialog == null) {
                workLoadDialog.setLocationRelativeTo(parentDialog);
            } else {
                workLoadDialog.setLocation(parentDialog.getX() + 50,
                        parentDialog.getY() + 200);
            }
            workLoadDialog.setTitle(machine.getName());
            workLoadDialog.setVisible(true);
        }
    }
}
