package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.rlm.LicenseHandler;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JDialog;

/**
 * Shows the licences in use, as the licence handler reports them for the licence file of the
 * installation. The dialog shows itself when it is created.
 */
public class LicenceDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public LicenceDialog() {
        setTitle(CbConfiguration.getResBString("MI_USED_LICENSES"));
        setLayout(new GridBagLayout());
        CbTextArea taInfo = new CbTextArea(20, 60);
        taInfo.setEditable(false);
        taInfo.setFont(new Font("Monospaced", Font.PLAIN, 12));
        String path = CbConfiguration.getRlmLicenseFilePathTurbomole();
        LicenseHandler handler = new File(path).exists() ? new LicenseHandler(path) : null;
        if (handler != null && handler.isHandlerOkay()) {
            taInfo.setText(handler.getLicenseInfoFormated());
        } else {
            taInfo.setText(CbConfiguration.getResBString("MESS_ERROR_ON_INSTANTIATE_RLM_HANDLER") + path);
        }
        taInfo.setCaretPosition(0);
        CbButton btnClose = new CbButton(CbConfiguration.resBCbasics.getString("BTN_CLOSE"));
        btnClose.addActionListener(e -> setVisible(false));
        CbGbConstraints gbc = new CbGbConstraints(1);
        gbc.setFull();
        add(new CbScrollPane(taInfo), gbc);
        gbc.setNewRow(0.0, GridBagConstraints.NONE);
        add(btnClose, gbc);
        setPreferredSize(new Dimension(650, 450));
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
