/*
 * Builds a panel of check boxes for choosing which calculation files get saved, plus controls for
 * renaming the control and coord files. The constructor lays out the boxes and selects them, and
 * the all button selects them again. Nothing reaches the shared settings in TmoleXRessources until
 * setTmoleXOptions copies the box states there. A rename works in three steps: showNameDialog
 * stores the entered name in a field, actionPerformed falls back to the default name when that
 * field is empty, and the result is written to TmoleXRessources, the button label and, for coord,
 * the ControlField.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.dialogs.NameDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class SaveFileChooserPanel
        extends CbPanel
        implements ActionListener {

    /**
     * Points to the same bundle as TmoleX.resBTmoleX, so every label and tooltip key is looked up
     * in the application's one bundle.
     */
    private final static ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    private CbPanel mainPanel = new CbPanel();
    private CbCheckBox controlBox = new CbCheckBox(resBTmoleX.getString("RB_CONTROL"));
    private CbCheckBox coordBox = new CbCheckBox(resBTmoleX.getString("RB_COORD"));
    private CbCheckBox basisBox = new CbCheckBox(resBTmoleX.getString("RB_BASIS"));
    private CbCheckBox auxBasisBox = new CbCheckBox(resBTmoleX.getString("RB_AUXBASIS"));
    private CbCheckBox mosBox = new CbCheckBox(resBTmoleX.getString("RB_MOS"));
    private CbButton controlNameButton = new CbButton(resBTmoleX.getString("BTN_NAME"));
    private CbButton coordNameButton = new CbButton(resBTmoleX.getString("BTN_NAME"));
    private CbCheckBox warnBox = new CbCheckBox(resBTmoleX.getString("RB_WARN_BEFORE_OVERWRITE"));
    private CbButton allButton = new CbButton(resBTmoleX.getString("BTN_SAVE_ALL"));
    /**
     * Holds the last name confirmed in the dialog during this panel's life and starts empty. An
     * empty value makes actionPerformed apply the default control file name.
     */
    private String controlFileName = "";
    /**
     * Same role as controlFileName, but for the coord file.
     */
    private String coordFileName = "";
    /**
     * Receives every new coord file name, so the control data refers to the renamed file.
     */
    private ControlField cfCoord;

    /**
     * The three flags only decide whether the auxiliary basis box is added. Any one being true is
     * enough to show and select it.
     */
    public SaveFileChooserPanel(boolean ridft,
            boolean ricc2,
            boolean rij,
            ControlField cfCoord) {
        this.cfCoord = cfCoord;

        CbGbConstraints gbc = new CbGbConstraints();
        mainPanel.setLayout(new GridBagLayout());
        setLayout(new GridBagLayout());

        // configure Checkboxes
        controlBox.setToolTipText(resBTmoleX.getString("TT_TURBOMOLE_CONTROL_FILE"));
        coordBox.setToolTipText(resBTmoleX.getString("TT_FILE_CONTAINING_COOORDINATES_ETC"));
        basisBox.setToolTipText(resBTmoleX.getString("TT_FILE_CONTAINING_BASIS_SETS_FOR_ALL_ATOMS"));
        auxBasisBox.setToolTipText(resBTmoleX.getString("TT_FILE_CONTAINING_AUXBASIS_SETS_FOR_RI_CALCULATIONS"));
        mosBox.setToolTipText(resBTmoleX.getString("TT_FILE_CONTAINING_X"));

        //------------------add content-----------------------------------------
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridwidth = 1;
        mainPanel.add(controlBox, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // Dateiname-Buttons konfigurieren (werden nicht ins Panel eingefügt)
        controlNameButton.setText(TmoleXRessources.getControlFileName());
        controlNameButton.setToolTipText(resBTmoleX.getString("TT_CLICK_HERE_TO_CHANGE_FILENAME"));
        controlNameButton.setMargin(new Insets(0, 5, 0, 5));
        controlNameButton.addActionListener(this);
        controlBox.setSelected(true);

        gbc.gridwidth = 1;
        mainPanel.add(coordBox, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        coordNameButton.setText(TmoleXRessources.getCoordFileName());
        coordNameButton.setToolTipText(resBTmoleX.getString("TT_CLICK_HERE_TO_CHANGE_FILENAME"));
        coordNameButton.setMargin(new Insets(0, 5, 0, 5));
        coordNameButton.addActionListener(this);
        coordBox.setSelected(true);

        mainPanel.add(basisBox, gbc);
        basisBox.setSelected(true);

        // The aux basis box is added and selected only when ridft, ricc2 or rij is set. Without
        // any of them it is not on screen, and its selection is left as the component created it.
        if (ridft || ricc2 || rij) {
            mainPanel.add(auxBasisBox, gbc);
            auxBasisBox.setSelected(true);
        }

        mainPanel.add(mosBox, gbc);
        mosBox.setSelected(true);

        // The remaining adds go to the outer panel with gridwidth still REMAINDER from above, so
        // each label, the box panel, the all button and the warn box takes its own row. The "  "
        // labels serve as vertical spacers.
        gbc.anchor = GridBagConstraints.CENTER;

        add(new CbLabel("  "), gbc);

        add(new CbLabel(resBTmoleX.getString("LAB_FILES_TO_BE_SAVED")), gbc);
        add(new CbLabel("  "), gbc);
        add(mainPanel, gbc);

        add(allButton, gbc);
        allButton.addActionListener(this);

        add(new CbLabel("  "), gbc);
        add(warnBox, gbc);
        warnBox.setSelected(true);
        add(new CbLabel("  "), gbc);
        // This spacer is added without the constraints object, so it uses the layout's default
        // constraints.
        add(new CbLabel("  "));
    }

    /**
     * Commits the six check box states to the shared TmoleXRessources settings and must be called
     * to make the user's choice take effect. The aux basis flag is copied even when its box was
     * never added, using whatever selection that box holds.
     */
    public void setTmoleXOptions() {

        TmoleXRessources.setSaveControl(controlBox.isSelected());
        TmoleXRessources.setSaveCoord(coordBox.isSelected());
        TmoleXRessources.setSaveBasis(basisBox.isSelected());
        TmoleXRessources.setSaveAuxBasis(auxBasisBox.isSelected());
        TmoleXRessources.setSaveMOS(mosBox.isSelected());

        TmoleXRessources.setWarnBeforeSave(warnBox.isSelected());

        if (!TmoleXRessources.isSaveControl()
                && !TmoleXRessources.isSaveCoord()
                && !TmoleXRessources.isSaveBasis()
                && TmoleXRessources.isSaveAuxBasis()) {
        }
    }

    /**
     * Opens a modal NameDialog pre-filled with name, and stores the entered filename in the field
     * that file selects, which is "control" or "coord". If the dialog was exited, or file matches
     * neither value, no field changes.
     */
    private void showNameDialog(String name, String file) {
        final NameDialog nameDialog = new NameDialog(name);

        nameDialog.setTitle(file + resBTmoleX.getString("DT_FILE_X"));
        nameDialog.setLocationRelativeTo(this);
        nameDialog.setModal(true);
        // For a modal dialog, setVisible blocks until the dialog is hidden, so the result checks
        // below run after the user has finished.
        nameDialog.setVisible(true);
        while (nameDialog.isShowing()) {
        }

        if (!nameDialog.exited() && file.equals("control")) {
            controlFileName = nameDialog.getFilename();
        } else if (!nameDialog.exited() && file.equals("coord")) {
            coordFileName = nameDialog.getFilename();
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Selects all five boxes, the aux basis box included even when it is not on screen.
        // Because of that, the next setTmoleXOptions call reports aux basis saving as on.
        if (e.getSource() == allButton) {
            controlBox.setSelected(true);
            coordBox.setSelected(true);
            basisBox.setSelected(true);
            auxBasisBox.setSelected(true);
            mosBox.setSelected(true);
        }

        // The dialog is pre-filled with the stored name, but a cancelled dialog leaves
        // controlFileName unchanged. On a first click that is cancelled, the field is still "", so
        // the default name is applied and written back.
        if (e.getSource() == controlNameButton) {
            showNameDialog(TmoleXRessources.getControlFileName(), "control");
            if (controlFileName.equals("")) {
                controlFileName = TmoleXRessources.getControlDefaultFileName();
            }
            TmoleXRessources.setControlFileName(controlFileName);
            controlNameButton.setText(controlFileName);
        }

        if (e.getSource() == coordNameButton) {
            showNameDialog(TmoleXRessources.getCoordFileName(), "coord");
            if (coordFileName.equals("")) {
                coordFileName = TmoleXRessources.getCoordDefaultFileName();
            }
            TmoleXRessources.setCoordFileName(coordFileName);
            // Only the coord name is also pushed into cfCoord, so the ControlField refers to the
            // new coord file.
            cfCoord.setFileName(coordFileName);
            coordNameButton.setText(coordFileName);
        }

    }
}
