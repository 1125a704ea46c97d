/*
 * Runs a modal, two-stage import of machine settings from other installed applications. On
 * construction, getSettingsFiles scans the sibling directories of the application directory for at
 * most one settings file per matching installation. refreshFileList then offers each file as a
 * checkbox in a button group that it shares with a browse option. Choosing a file moves
 * importMachinesStep from 1 to 2, and Import then calls readSettingsFile, which parses the file
 * with SettingsHandler and replaces the file panel with machine checkboxes (step 3). A second
 * Import, or Import All, closes the dialog and runs addSelectedMachines, which adds the matching
 * Machine objects to the global MachineList. The single gbc object is reused for every layout add,
 * so each setNewRow call shapes the components added after it.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.SettingsHandler;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class manages dialogs ang action-event to import machine-settings
 * (settings.xml) from another application.
 */
public class LoadMaschineSettings extends JDialog implements ActionListener {

    private static final String APP_TMOLEX = CbConfiguration.resBCbasics.getString("TMOLEX_DIR").toLowerCase();
    private static final String APP_CONF = CbConfiguration.resBCbasics.getString("COSMOCONF_DIR").toLowerCase();
    private static final String APP_CTX = CbConfiguration.resBCbasics.getString("COSMOthermX_DIR").toLowerCase();
    /**
     * This constraints object is shared by init, refreshFileList and readSettingsFile, so the
     * order of setNewRow calls and add calls decides the grid layout.
     */
    private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    private final CbPanel pAll = new CbPanel(new GridBagLayout());
    private final CbPanel pBtn = new CbPanel(new GridBagLayout());
    private final CbPanel pSelectFiles = new CbPanel(new GridBagLayout(), CbConfiguration.resBCbasics.getString("PT_SELECT_FILE"));
    private final CbPanel pFileList = new CbPanel(new GridBagLayout());
    private final CbPanel pSelectMachines = new CbPanel(new GridBagLayout(), CbConfiguration.resBCbasics.getString("PT_SELECT_MACHINES"));
    private final CbLabel lbInfo = new CbLabel();
    private final CbLabel lbNotFound = new CbLabel();
    private final CbButton btnCancel = new CbButton(CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
    private final CbButton btnImportSelection = new CbButton(CbConfiguration.resBCbasics.getString("BTN_IMPORT_SELECTION_A"));
    private final CbButton btnImportAll = new CbButton(CbConfiguration.resBCbasics.getString("BTN_IMPORT_ALL"));
    private final CbCheckBox cbBrowse = new CbCheckBox();
    private final CbTextField tfBrowse = new CbTextField(" ");
    private final CbButton btnBrowse = new CbButton(Resources.ICON_OPEN_16);
    private ArrayList<File> settFiles;
    private final ArrayList<CbCheckBox> cbSettFiles;
    /**
     * Machine checkboxes, whose text is the machine identification; addSelectedMachines matches on
     * that text to find the Machine object.
     */
    private final ArrayList<CbCheckBox> cbSettMachines = new ArrayList<>();
    /**
     * The application-directory prefix, the preferred settings-file prefix and a fallback prefix;
     * an empty oldSet turns the fallback off.
     */
    private String currentApp = " ";
    private String currentSet = " ";
    private String oldSet = "";
    private File selectedFile = null;
    private ButtonGroup btnGrp;
    private ArrayList<Machine> importMachineList;
    /**
     * Takes the values 1 (no file chosen), 2 (file chosen) and 3 (machines listed), and drives
     * setButtonsPropertiesForActuallyStep.
     */
    private int importMachinesStep = 1;
    /**
     * Once this is true, Import in step 3 only closes the dialog without importing again.
     */
    private boolean isMachineSelected = false;

    /**
     * init must run before the button setup because refreshFileList may click cbBrowse, which
     * changes the step; pack comes before setLocationRelativeTo so that centering uses the final
     * size.
     */
    public LoadMaschineSettings(Window parent) {
        super(parent);
        cbSettFiles = new ArrayList<>();
        init();
        setButtonsPropertiesForActuallyStep();
        pack();
        setLocationRelativeTo(parent);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window counts as cancelling, so getSelectedFile returns null
                // afterwards.
                selectedFile = null;
                close();
            }
        });
    }

    private void close() {
        dispose();
    }

    private void init() {
        setModal(true);
        // With this setting, other application-modal dialogs do not block this dialog.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        toFront();
        setTitle(CbConfiguration.resBCbasics.getString("DT_SELECT_IMPORT_FILE"));
        setLayout(new GridBagLayout());
        // This call fills settFiles, which refreshFileList below reads, so it must come first.
        getSettingsFiles();
        gbc.setNewRow(1D, GridBagConstraints.REMAINDER);
        lbInfo.setText(CbConfiguration.resBCbasics.getString("LAB_INFO_LOAD_MASCHINE_SETTINGS"));
        lbNotFound.setText(CbConfiguration.resBCbasics.getString("MESS_NO_SETTINGS_FILE_FOUND"));
        lbNotFound.setForeground(Color.red);
        btnCancel.addActionListener(this);
        btnImportSelection.addActionListener(this);
        btnImportAll.addActionListener(this);
        // The listener is registered before refreshFileList, so its doClick on an empty list runs
        // actionPerformed and enables the browse field and button.
        cbBrowse.addActionListener(this);
        btnBrowse.addActionListener(this);
        tfBrowse.setEnabled(false);
        btnBrowse.setEnabled(false);
        // The visibility of this panel is what actionPerformed uses to tell step 3 from steps 1
        // and 2.
        pSelectMachines.setVisible(false);
        pAll.add(lbInfo, gbc);
        refreshFileList();
        pSelectFiles.add(pFileList, gbc);
        gbc.setNewRow(0D, 1);
        pSelectFiles.add(cbBrowse, gbc);
        gbc.setNewRow(1D, 1);
        pSelectFiles.add(tfBrowse, gbc);
        gbc.setNewRow(0D, GridBagConstraints.REMAINDER);
        pSelectFiles.add(btnBrowse, gbc);
        pAll.add(pSelectFiles, gbc);

        gbc.setNewRow(1D, GridBagConstraints.REMAINDER);
        pAll.add(pSelectMachines, gbc);
        gbc.setNewRow(0.3D, 1);
        pBtn.add(btnCancel, gbc);
        pBtn.add(btnImportSelection, gbc);
        gbc.setNewRow(0.3D, GridBagConstraints.REMAINDER);
        pBtn.add(btnImportAll, gbc);
        gbc.setNewRow(1D, GridBagConstraints.REMAINDER);
        pAll.add(pBtn, gbc);
        add(pAll, gbc);
    }

    /**
     * Step 1 disables Import; step 2 enables it; step 3 renames it and shows Import All. Any other
     * value leaves the buttons unchanged.
     */
    private void setButtonsPropertiesForActuallyStep() {
        switch (importMachinesStep) {
            case 1:
                btnImportSelection.setText(CbConfiguration.resBCbasics.getString("BTN_IMPORT_SELECTION_A"));
                btnImportSelection.setEnabled(false);
                btnImportAll.setVisible(false);
                break;
            case 2:
                btnImportSelection.setText(CbConfiguration.resBCbasics.getString("BTN_IMPORT_SELECTION_A"));
                btnImportSelection.setEnabled(true);
                btnImportAll.setVisible(false);
                break;
            case 3:
                btnImportSelection.setText(CbConfiguration.resBCbasics.getString("BTN_IMPORT_SELECTION"));
                btnImportSelection.setEnabled(true);
                btnImportAll.setVisible(true);
                break;
        }
    }

    private void refreshFileList() {
        // A fresh group is built on each rebuild and cbBrowse is added again, so the browse option
        // and the file checkboxes stay mutually exclusive.
        btnGrp = new ButtonGroup();
        btnGrp.add(cbBrowse);
        pFileList.removeAll();
        gbc.setNewRow(1D, GridBagConstraints.REMAINDER);
        if (settFiles.isEmpty()) {
            pFileList.add(lbNotFound, gbc);
            // doClick selects cbBrowse and fires actionPerformed, which enables manual browsing
            // when no file was found.
            cbBrowse.doClick();
        } else {
            for (int i = 0; i < settFiles.size(); i++) {
                // The label shows the grandparent directory, the parent directory and the name;
                // for example, a file at .../appX/conf/settingsm.xml shows as
                // appX/conf/settingsm.xml, while the tooltip holds the full path.
                CbCheckBox cb = new CbCheckBox(settFiles.get(i).getParentFile().getParentFile().getName() + File.separator
                        + settFiles.get(i).getParentFile().getName() + File.separator + settFiles.get(i).getName());
                cb.setToolTipText(settFiles.get(i).getPath());
                // The index stored here lets actionPerformed map the clicked box back to
                // settFiles.
                cb.setActionCommand(Integer.toString(i));
                cb.addActionListener(this);
                cbSettFiles.add(cb);
                btnGrp.add(cb);
                pFileList.add(cb, gbc);
            }
        }
    }

    /**
     * Chooses the name prefixes from CbConfiguration.APPLICATION, then collects one file per
     * sibling directory whose lowercased name starts with currentApp. If no branch matches,
     * currentApp stays " ", so only names that begin with a space would qualify.
     */
    private void getSettingsFiles() {
        settFiles = new ArrayList<>();
        File cosmoAppData = new File(CbConfiguration.getApplDirectory());

        if (CbConfiguration.APPLICATION.equals("TmoleX")) {
            currentApp = APP_TMOLEX;
            oldSet = "settingst";
            currentSet = "settingsm";
        } else if (CbConfiguration.APPLICATION.equals("COSMOthermX")) {
            currentApp = APP_CTX;
            currentSet = "settingsm";
        } else if (CbConfiguration.APPLICATION.equals("COSMOconfX")) {
            currentApp = APP_CONF;
            currentSet = "setting";
        } else if (cosmoAppData.getName().startsWith("Netbeans")) {
           currentApp = "netbeans";
           currentSet = "setting";
        }

        File[] appDirs = cosmoAppData.getParentFile().listFiles();
        for (File appDir : appDirs) {
            if (appDir.getName().toLowerCase().startsWith(currentApp)) {
                File config = new File(appDir.getPath() + File.separator + CbConfiguration.CONFIG_PATH);
                // This skips the running application's own config directory, so its current
                // settings are never offered for import.
                if (config.exists() && !config.getPath().equals(CbConfiguration.getConfigPath())) {
                    File[] settings = config.listFiles();
                    File preferredFile = null;
                    // The first name that starts with currentSet and has the XML extension wins
                    // and ends the loop; otherwise the last name matching oldSet is kept. For
                    // example, if settingst.xml is listed before settingsm.xml, it is replaced
                    // once settingsm.xml is seen.
                    for (File setting : settings) {
                        if (setting.getName().toLowerCase().startsWith(currentSet)) {
                            if (setting.getName().endsWith(CbConfiguration.resBCbasics.getString("EXT_XML"))) {
                                preferredFile = setting;
                                break;
                            }
                        } // Hint: only for COSMO-folder with 'settingst.xml' !
                        else if (!oldSet.isEmpty() && setting.getName().toLowerCase().startsWith(oldSet)) {
                            preferredFile = setting;
                        }
                    }
                    if (preferredFile != null) {
                        settFiles.add(preferredFile);
                    }
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel clears the chosen file and resets the flags, so the caller reads null from
        // getSelectedFile.
        if (e.getSource().equals(btnCancel)) {
            selectedFile = null;
            importMachinesStep = 1;
            isMachineSelected = true;
            close();
        } else if (e.getSource().equals(btnImportSelection)) {
            // A visible machine panel means step 3, where the machines have already been listed.
            if (pSelectMachines.isVisible()) {
                if (!isMachineSelected) {
                    boolean hasSelected = false;
                    for (CbCheckBox cb : cbSettMachines) {
                        if (cb.isSelected()) {
                            hasSelected = true;
                            break;
                        }
                    } if (hasSelected) {
                        close();
                        addSelectedMachines(true);
                    } else {
                        JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_IMPORT_MASHINES_PLEASE_CHOOSE"));
                    }
                } else {
                    close();
                }
            } else {
                // In step 2, Import only reads the file and lists its machines; the dialog stays
                // open.
                readSettingsFile(true);
            }
        } else if (e.getSource().equals(btnImportAll)) {
            if (pSelectMachines.isVisible()) {
                close();
                addSelectedMachines(false);
            } else {
                // In non-selection mode, readSettingsFile leaves importMachineList empty and shows
                // no machine list, and the dialog closes right away.
                readSettingsFile(false);
                close();
            }
        } else if (e.getSource() instanceof CbCheckBox) {
            tfBrowse.setEnabled(cbBrowse.isSelected());
            btnBrowse.setEnabled(cbBrowse.isSelected());
            if (cbBrowse.isSelected()) {
                if (cbBrowse.getText().trim().isEmpty()) {
                    selectedFile = null;
                    importMachinesStep = 1;
                } else {
                    // With browsing selected, the text of cbBrowse itself is taken as the file
                    // path.
                    selectedFile = new File(cbBrowse.getText().trim());
                }
            } else {
                // A file checkbox was clicked; its action command indexes settFiles.
                selectedFile = settFiles.get(Integer.parseInt(((CbCheckBox) e.getSource()).getActionCommand()));
                importMachinesStep = 2;
            }
            setButtonsPropertiesForActuallyStep();
        } else if (e.getSource().equals(btnBrowse)) {
            // The chooser starts in the parent of the application directory, the same directory
            // that getSettingsFiles scans.
            JFileChooser fileChooser = new JFileChooser(new File(CbConfiguration.getApplDirectory()).getParentFile());
            fileChooser.setDialogTitle(CbConfiguration.resBCbasics.getString("DT_OPEN_A_TURBOMOLE_SETTINGS_FILE"));
            CbFileFilter xmlFilter = new CbFileFilter(CbConfiguration.resBCbasics.getString("EXT_XML_DESC"), CbConfiguration.resBCbasics.getString("EXT_XML"));
            fileChooser.setFileFilter(xmlFilter);
            int result = fileChooser.showOpenDialog(this);
            // A result of 0 is JFileChooser.APPROVE_OPTION; cancelling the chooser leaves every
            // state unchanged.
            if (0 == result) {
                selectedFile = fileChooser.getSelectedFile();
                tfBrowse.setText(selectedFile.getPath());
                // The browsed file is appended and the list is rebuilt, so it appears as a new
                // checkbox with the next index while cbBrowse stays selected.
                settFiles.add(selectedFile);
                refreshFileList();
                repaint();
                importMachinesStep = 2;
                setButtonsPropertiesForActuallyStep();
                pack();
            }
        }
    }

    /**
     * Returns the file chosen in the dialog.
     *
     * @return The selected file of the dialog, or null if none is chosen or the
     * dialog was cancelled
     */
    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Reads the selected settings file; for a selection the contained machines
     * are listed for choosing.
     */
    private void readSettingsFile(boolean forSelection) {
        // The list is reset on each call and filled only in selection mode, where it feeds
        // addSelectedMachines.
        importMachineList = new ArrayList<>();
        if (getSelectedFile() != null) {
            SettingsHandler settingsHandler = new SettingsHandler();
            try {
                // A parse exception only shows a message; flow continues to the emptiness check,
                // so a second message can follow.
                settingsHandler.importMachines(getSelectedFile(), forSelection, this);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_IMPORT_MASHINES_WRONG_FORMAT"));
            }
            if (settingsHandler.getImportMachineList() == null || settingsHandler.getImportMachineList().isEmpty()) {
                JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_IMPORT_MASHINES_WRONG_FORMAT_2"));
            } else {
                pSelectMachines.removeAll();
                cbSettMachines.clear();
                if (forSelection) {
                    // The file panel is hidden and the machine panel shown; from then on
                    // actionPerformed treats the dialog as being in step 3.
                    pSelectFiles.setVisible(!forSelection);
                    pSelectMachines.setVisible(forSelection);
                    gbc.setNewRow(1D, GridBagConstraints.REMAINDER);
                    for (Machine machine : settingsHandler.getImportMachineList()) {
                        CbCheckBox cb = new CbCheckBox(machine.getIdentification());
                        cbSettMachines.add(cb);
                        pSelectMachines.add(cb, gbc);
                        importMachineList.add(machine);
                    }
                    pack();
                    importMachinesStep = 3;
                    setButtonsPropertiesForActuallyStep();
                }
            }
        }
    }

    /**
     * For each machine checkbox (only the ticked ones when onlySelection is true), every Machine
     * with the same identification is added to MachineList, with prompts about overwriting and
     * about the COSMOtherm path.
     */
    private void addSelectedMachines(boolean onlySelection) {
        // The "for all" flags start false on each call and then persist across loop iterations, so
        // a yes-to-all or no-to-all answer suppresses the later prompts.
        boolean isDeleteDefMachine = false;
        boolean deleteCOSMOthermForAll = false;
        boolean importCOSMOthermForAll = false;
        boolean overwriteForAll = false;
        boolean dontOverwriteForAll = false;
        // dialog results: 0 = yes, 2 = yes to all, 3 = no to all
        if (onlySelection) {
            for (CbCheckBox cb : cbSettMachines) {
                if (cb.isSelected()) {
                    isMachineSelected = true;
                    for (Machine machine : importMachineList) {
                        if (machine.getIdentification().equals(cb.getText())) {
                            // A false result is treated as "already present" and leads to the
                            // overwrite prompt.
                            boolean isMachineImported = MachineList.getMachineList().addMachine(machine, false, false);
                            // This is set for any matched machine, whether or not it was added, so
                            // the default entry is removed after any match.
                            isDeleteDefMachine = true;
                            if (!dontOverwriteForAll && !overwriteForAll && !isMachineImported) {
                                int result = CbOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(),
                                        "Machine " + machine.getIdentification() + " is already imported.\n" + CbConfiguration.getResBString("MESS_IMPORT_MASHINES_OVERWRITE"),
                                        "MASHINE OVERWRITE?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                        MachineList.OVERWRITE_OPTIONS, CbConfiguration.resBCbasics.getString("BTN_REPLACE"));
                                if (result == 0 || result == 2) {
                                    MachineList.getMachineList().overwriteMachine(machine);
                                    isMachineImported = true;
                                    if (result == 2) {
                                        overwriteForAll = true;
                                    }
                                } else if (result == 3) {
                                    dontOverwriteForAll = true;
                                }
                            } else if (overwriteForAll && !isMachineImported) {
                                MachineList.getMachineList().overwriteMachine(machine);
                                isMachineImported = true;
                            }
                            // The path prompt appears only for machines that ended up imported and
                            // have a non-empty COSMOtherm directory; answer 3 keeps the paths of
                            // all remaining machines.
                            if (!importCOSMOthermForAll && !deleteCOSMOthermForAll && isMachineImported && machine.getCosmothermdir() != null && machine.getCosmothermdir().length() > 0) {
                                int result = CbOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_REMOVE_IMPORTED_COSMOTHERM_PATH"),
                                        CbConfiguration.resBCbasics.getString("PT_DELETE_COSMOTHERM_PATH"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                        MachineList.REMOVE_OPTIONS, CbConfiguration.resBCbasics.getString("BTN_REMOVE"));
                                if (result == 0 || result == 2) {
                                    machine.setCosmothermdir(null);
                                    if (result == 2) {
                                        deleteCOSMOthermForAll = true;
                                    }
                                } else if (result == 3) {
                                    importCOSMOthermForAll = true;
                                }
                            } else if (deleteCOSMOthermForAll && isMachineImported && machine.getCosmothermdir() != null && machine.getCosmothermdir().length() > 0) {
                                machine.setCosmothermdir(null);
                            }
                        }
                    }
                }
            }
        } else {
            // Same logic as the selection branch, applied to every listed machine checkbox.
            for (CbCheckBox cb : cbSettMachines) {
                for (Machine machine : importMachineList) {
                    if (machine.getIdentification().equals(cb.getText())) {
                        boolean isMachineImported = MachineList.getMachineList().addMachine(machine, false, false);
                        isDeleteDefMachine = true;
                        if (!dontOverwriteForAll && !overwriteForAll && !isMachineImported) {
                            int result = CbOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(),
                                    "Machine " + machine.getIdentification() + " is already imported.\n" + CbConfiguration.getResBString("MESS_IMPORT_MASHINES_OVERWRITE"),
                                    "MASHINE OVERWRITE?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                    MachineList.OVERWRITE_OPTIONS, CbConfiguration.resBCbasics.getString("BTN_REPLACE"));
                            if (result == 0 || result == 2) {
                                MachineList.getMachineList().overwriteMachine(machine);
                                isMachineImported = true;
                                if (result == 2) {
                                    overwriteForAll = true;
                                }
                            } else if (result == 3) {
                                dontOverwriteForAll = true;
                            }
                        } else if (overwriteForAll && !isMachineImported) {
                            MachineList.getMachineList().overwriteMachine(machine);
                            isMachineImported = true;
                        }
                        if (!importCOSMOthermForAll && !deleteCOSMOthermForAll && isMachineImported && machine.getCosmothermdir() != null && machine.getCosmothermdir().length() > 0) {
                            int result = CbOptionPane.showConfirmDialog(ErrorInformationFrame.getInstance(), CbConfiguration.resBCbasics.getString("MESS_REMOVE_IMPORTED_COSMOTHERM_PATH"),
                                    CbConfiguration.resBCbasics.getString("PT_DELETE_COSMOTHERM_PATH"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                                    MachineList.REMOVE_OPTIONS, CbConfiguration.resBCbasics.getString("BTN_REMOVE"));
                            if (result == 0 || result == 2) {
                                machine.setCosmothermdir(null);
                                if (result == 2) {
                                    deleteCOSMOthermForAll = true;
                                }
                            } else if (result == 3) {
                                importCOSMOthermForAll = true;
                            }
                        } else if (deleteCOSMOthermForAll && isMachineImported && machine.getCosmothermdir() != null && machine.getCosmothermdir().length() > 0) {
                            machine.setCosmothermdir(null);
                        }
                    }
                }
            }
        }
        if (isDeleteDefMachine) {
            deleteDefaultMachine();
        }
        // The result of this first call is discarded, so it runs only for its effect before the
        // group list is updated.
        MachineList.getWorkingCopyMachineList(true);
        MachineList.getWorkingCopyMachineList(false).updateMachineGroupList();
    }

    /**
     * This method delete the default user@machine.
     */
    private void deleteDefaultMachine() {
        // Removes every MachineList entry whose identification equals this exact string.
        String defMachineIdentification = "user@machine";
        for (int i = 0; i < MachineList.getMachineList().size(); i++) {
            Machine machine = MachineList.getMachineList().getMachine(i);
            if (machine.getIdentification().equals(defMachineIdentification)) {
                MachineList.getMachineList().removeMachine(machine);
            }
        }
    }
}
