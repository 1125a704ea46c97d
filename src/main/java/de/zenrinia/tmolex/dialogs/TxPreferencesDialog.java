/*
 * A preferences dialog built on the base preferences dialog that adds these settings:
 * geometry-optimization convergence fields, a memory-check box, hydrogen-visibility radio buttons,
 * and a favorites tab with a functionals table, a favorites list, and grid and dispersion choices.
 * Each section follows the same pattern. An init method builds the widgets, a set method fills
 * them from userPreferences, and a setDefault method fills them from defaultPreferences. A save
 * method writes them back into userPreferences and returns false when input is rejected. The
 * constructor loads the handler and both preference objects before setAll runs, because every set
 * method reads them. Favorites are also pushed into FunctionalList and ControlFieldDFT when saved.
 */
package de.zenrinia.tmolex.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.CbPreferencesDialog;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.actions.help.OpenUsedLicencesAction;
import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.dialogs.preferences.FunctionalTableModel;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.io.xml.TxPreferences;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.menus.General.TmolexPanelGenDFT;
import de.zenrinia.tmolex.panels.projects.TmolexProjectPanel;
import de.zenrinia.tmolex.projects.FunctionalList;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TxPreferencesDialog extends CbPreferencesDialog {

    // optimization jobs
    private CbPanel pOptimization;
    /**
     * Convergence and cycle-limit fields; saveJobSettings accepts them only as integers.
     */
    private CbTextField tfEnergy;
    private CbTextField tfGradientNorm;
    private CbTextField tfMaxNoOfCycles;
    // processing
    private CbCheckBox cbCheckMemory;
    /**
     * The three hydrogen buttons share one ButtonGroup, so at most one of them is selected.
     */
    private CbRadioButton rbDefaultHydrogens;

    private CbRadioButton rbWithHydrogens;

    private CbRadioButton rbWithoutHydrogens;
    /**
     * Holds the code of the selected hydrogen button: 0 default, 1 with hydrogens, 2 without.
     * saveResultSettings stores this code.
     */
    private int withHydrogen = 0;
    //Functionals
    private JTable tblAllFunctionals;
    private FunctionalTableModel functionalTableModel;
    /**
     * Sorts the functionals table; it is bound to the table's model in initFavoritesSettings.
     */
    private TableRowSorter<TableModel> sorter;
    //Favorites
    private JList listFavFunctionals;
    private CbButton btnFavMove, btnFavRemove;
    private ActionListener favoritesListener;
    /**
     * Upper bound on favorites entries, enforced only when the move button is pressed.
     */
    public static final int MAX_CNT_FAVORITES = 20;

    private CbComboBox cobGridList;
    private CbLabel lblDispersion;
    private CbComboBox cobDispersion;
    /**
     * Used when saving favorites to notify the active job.
     */
    private ProjectList projectList;

    //Constructor
    public TxPreferencesDialog(Window owner, String preset, ProjectList projectList) {
        super(owner, preset, ProcessHandler.getInstance());
        lbMaxMemorySizeToUse.setText(TmoleX.resBTmoleX.getString("LAB_MAX_MEMORY"));
        // The handler and defaults must be in place before setAll, since the set methods cast and
        // read userPreferences and defaultPreferences.
        preferencesHandler = TxPreferencesHandler.getInstance();
        preferencesHandler.setPreferencesFromAppl();
        defaultPreferences = preferencesHandler.getDefaultPreferences();
        this.projectList = projectList;
        fillAllPanelsToMoveUp();
        // Fills every section from the stored values. Text fields are then made non-editable and
        // the compounds card is hidden.
        setAll();
        setTfNonEditable();
        switchVisibilityIconPanel(CARD_COMPOUNDS, false);
        // The dialog is shown from inside the constructor, so callers do not make the dialog
        // visible themselves.
        setVisible(true);
    }

    @Override
    public final void setAll() {
        // Runs the base setAll first, then re-reads userPreferences from the handler and refills
        // the favorites from it.
        super.setAll();
        userPreferences = preferencesHandler.getUserPreferences();
        setFavoritesSettings();
    }

    @Override
    protected void initGeneral() {
        super.initGeneral();
    }

    @Override
    protected void initAppearance() {
        super.initAppearance();
    }

    @Override
    protected void setAppearanceSettings() {
        super.setAppearanceSettings();
    }

    @Override
    protected void initJobSettings() {
        super.initJobSettings();
        // optimization settings
        pOptimization = new CbPanel(gbl, TmoleX.resBTmoleX.getString("PT_GEOMETRY_OPTIMIZATION_CONVERGENCE_SETTINGS"));
        tfEnergy = new CbTextField(" ", 20);
        tfGradientNorm = new CbTextField(" ", 20);
        tfMaxNoOfCycles = new CbTextField(" ", 20);
        // compose
        gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
        pOptimization.add(new CbLabel(TmoleX.resBTmoleX.getString("LAB_ENERGY_CONVERGENCE")), gbc);
        gbc.weightx = 0.5;
        pOptimization.add(tfEnergy, gbc);
        gbc.setNewRow(0.5, GridBagConstraints.REMAINDER);
        pOptimization.add(Box.createHorizontalGlue(), gbc);
        gbc.gridwidth = 1;
        pOptimization.add(new CbLabel(TmoleX.resBTmoleX.getString("LAB_GRADIENT_NORM")), gbc);
        gbc.weightx = 0.5;
        pOptimization.add(tfGradientNorm, gbc);
        gbc.setNewRow(0.5, GridBagConstraints.REMAINDER);
        pOptimization.add(Box.createHorizontalGlue(), gbc);
        gbc.gridwidth = 1;
        pOptimization.add(new CbLabel(TmoleX.resBTmoleX.getString("LAB_MAX_NO_OF_CYCLES")), gbc);
        gbc.weightx = 0.5;
        pOptimization.add(tfMaxNoOfCycles, gbc);
        gbc.setNewRow(0.5, GridBagConstraints.REMAINDER);
        pOptimization.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.NONE);
        // The finished panel is appended to the base job panel in its own row.
        pJobs.add(pOptimization, gbc);
    }

    @Override
    protected void initProcessingSettings() {
        super.initProcessingSettings();
        cbCheckMemory = new CbCheckBox(TmoleX.resBTmoleX.getString("RB_CHECK_MEMORY"));
        gbc.setGBCweightxywf(1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL);
        // The box is added after whatever the base class placed in pProcessing.
        pProcessing.add(cbCheckMemory, gbc);
    }

    @Override
    protected void initResultSettings() {
        super.initResultSettings();
        CbPanel pVisHydro = new CbPanel(gbl, TmoleX.resBTmoleX.getString("LAB_VISIBILITY_OF_HYDROGENS"));
        rbDefaultHydrogens = new CbRadioButton(TmoleX.resBTmoleX.getString("RB_DEFAULT"));
        rbWithHydrogens = new CbRadioButton(TmoleX.resBTmoleX.getString("RB_WITH_HYDROGENS"));
        rbWithoutHydrogens = new CbRadioButton(TmoleX.resBTmoleX.getString("RB_WITHOUT_HYDROGENS"));
        ButtonGroup bgHydrogens = new ButtonGroup();
        bgHydrogens.add(rbDefaultHydrogens);
        bgHydrogens.add(rbWithHydrogens);
        bgHydrogens.add(rbWithoutHydrogens);
        // Preselects the button matching withHydrogen before the listeners are attached.
        setOneHydrogenRadioButtonAsSelected(this.withHydrogen);
        // The dialog itself listens, and actionPerformed maps the source button to a code.
        rbDefaultHydrogens.addActionListener(this);
        rbWithHydrogens.addActionListener(this);
        rbWithoutHydrogens.addActionListener(this);
        gbc.setGBCweightxywf(1.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
        pVisHydro.add(rbDefaultHydrogens, gbc);
        pVisHydro.add(rbWithHydrogens, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pVisHydro.add(rbWithoutHydrogens, gbc);
        pResults.add(pVisHydro, gbc);
    }

    /**
     * Any value other than 1 or 2 selects the default button and resets the field to 0. For
     * example, a stored 5 shows "default" and saves back as 0.
     */
    private void setOneHydrogenRadioButtonAsSelected(int withHydrogen) {
        switch (withHydrogen) {
            case 1:
                rbWithHydrogens.setSelected(true);
                this.withHydrogen = 1;
                break;
            case 2:
                rbWithoutHydrogens.setSelected(true);
                this.withHydrogen = 2;
                break;
            default:
                rbDefaultHydrogens.setSelected(true);
                this.withHydrogen = 0;
                break;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The base handler runs first for its own controls. Only the hydrogen buttons are handled
        // here; other sources, such as cobDispersion, change nothing in this method.
        super.actionPerformed(e);
        if (e.getSource().equals(rbDefaultHydrogens)) {
            withHydrogen = 0;
        } else if (e.getSource().equals(rbWithHydrogens)) {
            withHydrogen = 1;
        } else if (e.getSource().equals(rbWithoutHydrogens)) {
            withHydrogen = 2;
        }
    }

    @Override
    protected void setDefaultGeneralSettings() {
        super.setDefaultGeneralSettings();
    }

    @Override
    protected void setGeneralSettings() {
        super.setGeneralSettings();
    }

    @Override
    public boolean saveGeneralSettings() {
        return super.saveGeneralSettings();
    }

    @Override
    public boolean saveAppearanceSettings() {
        return super.saveAppearanceSettings();
    }

    @Override
    public void setDefaultAppearanceSettings() {
        super.setDefaultAppearanceSettings();
    }

    /**
     * Each field is checked on its own by JHelper.checkIntValueWithParam with its label. Valid
     * values are parsed and stored at once. A rejected field sets allOk to false, but the later
     * fields are still checked and stored. For example, "abc" in the gradient field leaves the
     * energy and cycle values saved and returns false.
     */
    @Override
    public boolean saveJobSettings() {
        boolean allOk = super.saveJobSettings();
        if (JHelper.checkIntValueWithParam(tfEnergy.getText(), TmoleX.resBTmoleX.getString("LAB_ENERGY_CONVERGENCE"), "", tfEnergy)) {
            ((TxPreferences) userPreferences).setEnergyConvergence(Integer.parseInt(tfEnergy.getText()));
        } else {
            allOk = false;
        }
        if (JHelper.checkIntValueWithParam(tfGradientNorm.getText(), TmoleX.resBTmoleX.getString("LAB_GRADIENT_NORM"), "", tfGradientNorm)) {
            ((TxPreferences) userPreferences).setGradientNorm(Integer.parseInt(tfGradientNorm.getText()));
        } else {
            allOk = false;
        }
        if (JHelper.checkIntValueWithParam(tfMaxNoOfCycles.getText(), TmoleX.resBTmoleX.getString("LAB_MAX_NO_OF_CYCLES"), "", tfMaxNoOfCycles)) {
            ((TxPreferences) userPreferences).setNoOfCycles(Integer.parseInt(tfMaxNoOfCycles.getText()));
        } else {
            allOk = false;
        }
        return allOk;
    }

    @Override
    protected void setJobSettings() {
        super.setJobSettings();
        // The stored integers are shown as plain strings. The default variant below does the same
        // from defaultPreferences.
        tfEnergy.setText(String.valueOf(((TxPreferences) userPreferences).getEnergyConvergence()));
        tfGradientNorm.setText(String.valueOf(((TxPreferences) userPreferences).getGradientNorm()));
        tfMaxNoOfCycles.setText(String.valueOf(((TxPreferences) userPreferences).getNoOfCycles()));
    }

    @Override
    protected void setDefaultJobSettings() {
        super.setDefaultJobSettings();
        tfEnergy.setText(String.valueOf(((TxPreferences) defaultPreferences).getEnergyConvergence()));
        tfGradientNorm.setText(String.valueOf(((TxPreferences) defaultPreferences).getGradientNorm()));
        tfMaxNoOfCycles.setText(String.valueOf(((TxPreferences) defaultPreferences).getNoOfCycles()));
    }

    @Override
    public boolean saveProcessingSettings() {
        // The check-box state is saved unconditionally, so the return value reflects only the base
        // checks.
        boolean allOk = super.saveProcessingSettings();
        ((TxPreferences) userPreferences).setbCheckMemory(cbCheckMemory.isSelected());
        return allOk;
    }

    @Override
    protected void setProcessingSettings() {
        super.setProcessingSettings();
        // Overwrites whatever the base class put in the memory field with the TxPreferences value.
        tfMaxMemorySizeToUse.setText(String.valueOf(((TxPreferences) userPreferences).getMaxMemory()));
        cbCheckMemory.setSelected(((TxPreferences) userPreferences).isbCheckMemory());
    }

    @Override
    protected void setDefaultProcessingSettings() {
        super.setDefaultProcessingSettings();
        tfMaxMemorySizeToUse.setText(String.valueOf(((TxPreferences) defaultPreferences).getMaxMemory()));
        cbCheckMemory.setSelected(((TxPreferences) defaultPreferences).isbCheckMemory());
    }

    @Override
    public boolean saveResultSettings() {
        boolean allOK = super.saveResultSettings();
        ((TxPreferences) userPreferences).setExportWithHydrogens(withHydrogen);
        return allOK;
    }

    @Override
    protected void setResultSettings() {
        super.setResultSettings();
        // Goes through the mapping method so that unknown stored codes fall back to the default
        // button.
        setOneHydrogenRadioButtonAsSelected(((TxPreferences) userPreferences).getExportWithHydrogens());
    }

    @Override
    protected void setDefaultResultSettings() {
        super.setDefaultResultSettings();
        setOneHydrogenRadioButtonAsSelected(((TxPreferences) defaultPreferences).getExportWithHydrogens());
    }

    @Override
    protected void initFavoritesSettings() {
        super.initFavoritesSettings();
        // Both panels are created here; the move and remove buttons share one FavoritesListener.
        pFavorites = new CbPanel(gbl);
        pButtons = new CbPanel(gbl);
        btnFavMove = new CbButton(Resources.ICON_ARROW_RIGHT_16);
        btnFavRemove = new CbButton(Resources.ICON_ARROW_LEFT_16);
        favoritesListener = new FavoritesListener();
        btnFavMove.addActionListener(favoritesListener);
        btnFavRemove.addActionListener(favoritesListener);

        cobGridList = new CbComboBox();
        // Grid choices appear in the order ControlFieldDFT.getGrids returns them.
        String[] grids = ControlFieldDFT.getGrids();
        for (int i = 0; i < grids.length; i++) {
            cobGridList.addItem(grids[i]);
        }
        lblDispersion = new CbLabel(TmoleX.resBTmoleX.getString("LAB_DISPERSION"));
        cobDispersion = new CbComboBox(TmolexPanelGenDFT.COMBO_DISPERSION);
        cobDispersion.addActionListener(this);
        // This initial selection is replaced when setFavoritesSettings runs.
        cobDispersion.setSelectedItem(JobType.STR_NONE);

        // FavoritesListener casts the list model to DefaultListModel, so any model installed later
        // must be of that type; both set methods install one.
        DefaultListModel listModelFavorites = new DefaultListModel();
        listFavFunctionals = new JList(listModelFavorites);
        functionalTableModel = new FunctionalTableModel();
        tblAllFunctionals = new JTable(functionalTableModel);
        // The sorter is created without a model and bound afterwards. With sortsOnUpdates, rows
        // are re-sorted whenever the model reports changes.
        sorter = new TableRowSorter<TableModel>();
        tblAllFunctionals.setRowSorter(sorter);
        sorter.setModel(tblAllFunctionals.getModel());
        sorter.setSortsOnUpdates(true);
        CbScrollPane spFav = new CbScrollPane(listFavFunctionals);
        CbScrollPane spProp = new CbScrollPane(tblAllFunctionals);
        // Make favorite panel

        gbc.setGBCwgf(0.9, GridBagConstraints.BOTH, GridBagConstraints.HORIZONTAL);
        gbc.weighty = 0.0;
        gbc.gridwidth = 2;
        pFavorites.add(new CbLabel(TmoleX.resBTmoleX.getString("LAB_FUNCTIONALS")), gbc);
        gbc.gridwidth = 1;
        gbc.weightx = 0.01;

        pFavorites.add(javax.swing.Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.1, GridBagConstraints.NONE);
        gbc.weightx = 0.0;
        pFavorites.add(new CbLabel(TmoleX.resBTmoleX.getString("LAB_YOUR_FAVORITE_FUNCTIONALS")), gbc);
        gbc.setGBCweightxyf(0.9, 0.9, GridBagConstraints.BOTH);
        gbc.gridwidth = 2;
        pFavorites.add(spProp, gbc);
        gbc.gridwidth = 1;
        gbc.setNewRow(0.0, GridBagConstraints.NONE);
        pButtons.add(btnFavMove, gbc);
        pButtons.add(btnFavRemove, gbc);
        gbc.setNewRow(0.01, GridBagConstraints.BOTH);
        pFavorites.add(pButtons, gbc);
        gbc.setNewRow(0.01, GridBagConstraints.NONE);
        pFavorites.add(spFav, gbc);
        gbc.setGBCweightxyf(0.0, 0.0, GridBagConstraints.NONE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.setNewRow(0.0, GridBagConstraints.BOTH);
        pFavorites.add(new CbLabel(TmoleX.resBTmoleX.getString("LAB_GRIDSIZE")), gbc);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        pFavorites.add(cobGridList, gbc);

        gbc.setNewRow(0.0, GridBagConstraints.BOTH);
        pFavorites.add(lblDispersion, gbc);
        gbc.setNewRow(0.9, GridBagConstraints.NONE);
        pFavorites.add(cobDispersion, gbc);

    }

    @Override
    protected void setDefaultFavoritesSettings() {
        super.setDefaultFavoritesSettings();
        // The list entries are replaced by installing a fresh model that holds the built-in
        // default functionals.
        DefaultListModel listModelFavorites = new DefaultListModel();
        listFavFunctionals.removeAll();
        for (String favorite : ControlFieldDFT.getDEFAULT_FUNCTIONALS()) {
            listModelFavorites.addElement(favorite);
        }
        // Reinstalls the same table model instance.
        tblAllFunctionals.setModel(functionalTableModel);
        listFavFunctionals.setModel(listModelFavorites);
        // Dispersion and grid are taken from defaultPreferences.
        cobDispersion.setSelectedItem(((TxPreferences) defaultPreferences).getFavDispersion());
        cobGridList.setSelectedItem(((TxPreferences) defaultPreferences).getFavGridsize());
    }

    @Override
    protected void setFavoritesSettings() {
        super.setFavoritesSettings();
        // The user's favorites are copied into a new model, so list edits do not touch the
        // preference list until saved.
        DefaultListModel listModelFavorites = new DefaultListModel();
        listFavFunctionals.removeAll();
        for (String favorite : ((TxPreferences) userPreferences).getFavFunctionalList()) {
            listModelFavorites.addElement(favorite);
        }
        listFavFunctionals.setModel(listModelFavorites);
        // Dispersion and grid come from the ControlFieldDFT current values, which
        // saveFavoritesSettings keeps equal to the saved preferences.
        cobDispersion.setSelectedItem(ControlFieldDFT.getDefaultDispersion());
        cobGridList.setSelectedItem(ControlFieldDFT.getDefaultGrid());
    }

    @Override
    public boolean saveFavoritesSettings() {
        boolean allOK = super.saveFavoritesSettings();
        // Both FunctionalList and the preference list are cleared first. Every list entry is then
        // re-added to both in list order, so removed favorites disappear from each.
        FunctionalList.getInstance().clearFavorites();
        ((TxPreferences) userPreferences).getFavFunctionalList().clear();
        for (int fx = 0; fx < listFavFunctionals.getModel().getSize(); fx++) {
            FunctionalList.getInstance().setFavorite((String) listFavFunctionals.getModel().getElementAt(fx));
            ((TxPreferences) userPreferences).getFavFunctionalList().add((String) listFavFunctionals.getModel().getElementAt(fx));
        }
        ((TxPreferences) userPreferences).setFavDispersion((String) cobDispersion.getSelectedItem());
        // Dispersion and grid are written both to userPreferences and to the ControlFieldDFT
        // statics.
        ControlFieldDFT.setDefaultDispersion((String) cobDispersion.getSelectedItem());
        ((TxPreferences) userPreferences).setFavGridsize((String) cobGridList.getSelectedItem());
        ControlFieldDFT.setDefaultGrid((String) cobGridList.getSelectedItem());
        // Called after the new defaults are set, so the active job's control data sees the updated
        // values.
        projectList.getActJob().getControlData().dftSettingsChanged();
        return allOK;
    }

    public void updateInvisibleComponents() {
        // Resets the FONT_CHANGED flag to false on four classes.
        TmolexProjectPanel.setFONT_CHANGED(false);
        COSMObuild.setFONT_CHANGED(false);
        TemplateDialog.setFONT_CHANGED(false);
        OpenUsedLicencesAction.setFONT_CHANGED(false);
    }

    /**
     * Handles the move (table to favorites) and remove buttons.
     */
    class FavoritesListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == btnFavMove) {
                // The cap counts all selected rows, including ones already in the list. For
                // example, with 18 favorites and 3 selected rows, 21 > 20 shows the message with
                // {0} replaced by 20, and nothing is added.
                if (listFavFunctionals.getModel().getSize() + tblAllFunctionals.getSelectedRowCount() > MAX_CNT_FAVORITES) {
                    JOptionPane.showMessageDialog(TxPreferencesDialog.this,
                            TmoleX.resBTmoleX.getString("MESS_MAX_CNT_OF_FAVORITES").replace("{0}", Integer.toString(MAX_CNT_FAVORITES)));
                } else if (tblAllFunctionals.getSelectedRowCount() > 0 && listFavFunctionals.getModel().getSize() + tblAllFunctionals.getSelectedRowCount() <= MAX_CNT_FAVORITES) {
                    // Selected indices and JTable.getValueAt both use view coordinates, so names
                    // are read correctly after sorting. Column 0 holds the functional name.
                    int[] selectedRows = tblAllFunctionals.getSelectedRows();
                    Object[] values = new String[selectedRows.length];
                    int i = 0;
                    for (int iRow : selectedRows) {
                        values[i] = (String) tblAllFunctionals.getValueAt(iRow, 0);
                        i++;
                    }
                    for (Object value : values) {
                        // Entries already in the list are skipped, so no duplicates are added.
                        if (!((DefaultListModel) listFavFunctionals.getModel()).contains(value)) {
                            ((DefaultListModel) listFavFunctionals.getModel()).addElement(value);
                        }
                    }
                }
            } else if (ae.getSource() == btnFavRemove && listFavFunctionals.getSelectedIndices().length > 0) {
                // Each selected value is removed with removeElement, which deletes its first
                // matching entry.
                Object[] values = listFavFunctionals.getSelectedValues();
                for (Object value : values) {
                    ((DefaultListModel) listFavFunctionals.getModel()).removeElement(value);
                }
            }
            // Both components are revalidated after every click, including clicks that changed
            // nothing.
            tblAllFunctionals.revalidate();
            listFavFunctionals.revalidate();
        }
    }
}
