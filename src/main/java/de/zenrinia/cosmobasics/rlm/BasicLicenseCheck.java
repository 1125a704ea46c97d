/*
 * Checks a license file through LicenseHandler and shows the result in a dialog. The dialog lists
 * application name, version, revision and installer date from the supplied interface, plus the
 * formatted license text when the handler reports it is usable. initLicenseHandler is the entry
 * point: it creates the handler, stores its status in handlerOkay, and then opens the dialog,
 * whose content initDialog builds from that flag. The dialog is shown on every call whatever the
 * result, and the caller gets the status as the return value.
 */
package de.zenrinia.cosmobasics.rlm;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;

public class BasicLicenseCheck {

    private Window owner;
    private RlmLicenseCheckInterface licCheckInterface;
    private LicenseHandler licHandler;
    private JDialog licenseInfo;
    private boolean handlerOkay;
    private CbGbConstraints gbc;
    private CbLabel labApplication;
    private CbLabel labApplicationVersion;
    private CbLabel labApplicationRevision;
    private CbLabel labInstallerDate;
    private CbTextArea taLicensee;
    private CbScrollPane spLicensee;
    private CbPanel pAll;

    /**
     * Only prepares layout objects; no handler exists and handlerOkay stays false until
     * initLicenseHandler runs.
     */
    public BasicLicenseCheck(Window owner, RlmLicenseCheckInterface licCheckInterface) {
        this.handlerOkay = false;
        this.gbc = new CbGbConstraints(1);
        this.pAll = new CbPanel(new GridBagLayout());
        this.owner = owner;
        this.licCheckInterface = licCheckInterface;
    }

    /**
     * Opens the dialog whether or not the handler is okay, so a failed check still shows
     * application data, without the license text. The JDialog is modeless, so this returns without
     * waiting for the user to close it.
     */
    public boolean initLicenseHandler(String absolutePathToLicenseFile) {
        this.licHandler = new LicenseHandler(absolutePathToLicenseFile);
        handlerOkay = this.licHandler.isHandlerOkay();
        if (handlerOkay) {
        }
        showLicenseInfo();
        return handlerOkay;
    }

    private void showLicenseInfo() {
        // A new dialog without an owner is made on each call; owner is used only to place it.
        licenseInfo = new JDialog();
        licenseInfo.setLayout(new GridBagLayout());
        licenseInfo.setTitle(CbConfiguration.resBCbasics.getString("DT_RLM_CHECK"));
        licenseInfo.setBackground(Resources.COSMO_GREY_BACKGROUND);
        licenseInfo.setResizable(false);
        initDialog();
        // The preferred size makes pack produce 600 by 600 pixels, and because resizing is off,
        // that is the size shown.
        licenseInfo.setMinimumSize(new Dimension(600, 600));
        licenseInfo.setPreferredSize(new Dimension(600, 600));
        licenseInfo.setLocationRelativeTo(this.owner);
        licenseInfo.pack();
        licenseInfo.setVisible(true);
        // A JDialog only hides on close by default; this listener disposes it so its native window
        // resources are released.
        licenseInfo.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                licenseInfo.dispose();
            }
        });
    }

    /**
     * Reads handlerOkay and licHandler, so it must run after initLicenseHandler has set them. The
     * text area and scroll pane are created only when the handler is okay, and the same check
     * below keeps spLicensee from being added when it was never made.
     */
    private void initDialog() {

        labApplication = new CbLabel(licCheckInterface.getApplication(), 12);
        labApplicationVersion = new CbLabel(licCheckInterface.getApplicationVersion());
        labApplicationRevision = new CbLabel(licCheckInterface.getApplicationRevision());
        labInstallerDate = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_INSTALLER_DATE") + licCheckInterface.getInstallerDate());
        if (handlerOkay) {
            taLicensee = new CbTextArea(10, 8);
            taLicensee.setEditable(false);
            taLicensee.setFont(new Font("Monospaced", Font.BOLD, 12));
            taLicensee.setForeground(Resources.COSMO_BLUE_DARK);
            spLicensee = new CbScrollPane(taLicensee);
            // Moving the caret back to position 0 after setText makes the scroll pane open at the
            // top of the license text.
            taLicensee.setText(licHandler.getLicenseInfoFormated());
            taLicensee.setCaretPosition(0);
        }
        pAll.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        pAll.setOpaque(false);
        gbc.setNewRow(1d, 0);
        pAll.add(labApplication, gbc);
        pAll.add(labApplicationVersion, gbc);
        pAll.add(labApplicationRevision, gbc);
        pAll.add(labInstallerDate, gbc);


        if (handlerOkay) {
            gbc.setFull();
            pAll.add(spLicensee, gbc);
        }

        // The one gbc instance is reused both for the rows inside pAll and for placing pAll in the
        // dialog.
        gbc.setFull();
        licenseInfo.add(pAll, gbc);

    }

}
