/*
 * Builds the builder's settings dialog on top of the inherited visual settings dialog by adding
 * four tabs: property coloring, fragment path, grid and miscellaneous builder options. Each tab's
 * widgets are filled from the static BuilderSettings fields when created, and defaultSettings
 * fills them again. setBuilderSettings writes them back only when Apply is pressed; Save first
 * presses Apply and then writes the settings XML. Color picks in the property panel raise the
 * colorChanged flag, which Apply consumes to push the chosen properties into PlotList before it
 * fires a settings-changed event. The inherited apply step is extended so that custom render and
 * label styles end up on the active panel's current selection only.
 */
package de.zenrinia.cosmobuild.util;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbTextConstants;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.PlotList;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.WorkingPanel;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.util.dialog.PropertyPanel;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.RGBAChooser;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The visual settings dialog of COSMObuild.
 *
 * It extends the {@link VisualSettingsDialog} with tabs for the property coloring,
 * the fragment path, the grid and miscellaneous {@link BuilderSettings BuilderSettings}.
 */
public class BuildVisualSettingsDialog extends VisualSettingsDialog {

    /**
     * The order matters because the bond-calculation combo box is built from this array and
     * getIndexOfCalculationBondSelection maps a stored setting to its position here.
     */
    private static String bondCalculation[] = {CbTextConstants.SEL_BOND_CALCULATION_DEFAULT,
        CbTextConstants.SEL_BOND_CALCULATION_DISTANCE};
    /**
     * The default-bond combo box is built from these entries, and getIndexOfBondSelection maps
     * BuilderSettings.DEFAULT_BOND to an index in this array; for example, the aromatic entry is
     * index 3.
     */
    private static String bondSelection[] = {CbTextConstants.SEL_SINGLE,
        CbTextConstants.SEL_DOUBLE,
        CbTextConstants.SEL_TRIPLE,
        CbTextConstants.SEL_AROMATIC,
        CbTextConstants.SEL_FORBIDDEN,
        CbTextConstants.SEL_FORCED
    };
    /**
     * Replaced by every call to show and by the no-argument constructor, so it refers to the most
     * recently created dialog.
     */
    private static BuildVisualSettingsDialog instance;
    private PropertyPanel propertyPanel; //the panel for the property coloring
    private ActionListener colorListener; //the action listener for the colors
    /**
     * Set by ColorListener and by Load Default, and cleared only after Apply has pushed the chosen
     * properties into PlotList.
     */
    private boolean colorChanged = false; // flag for colors where changed or not
    private CbLabel lbFragPath, lbScan;
    private CbTextField tfFragPath; 
    private CbButton btnBrowseFrag; 
    private JSpinner spinScan;
    private CbPanel pPath;
    private CbPanel pGrid;
    private CbLabel lblAxes, lbGrid, lbGridSizeX, lbGridSizeZ, lbGridResolution;
    private JSpinner spinGridSizeX, spinGridSizeZ, spinGridResolution;
    private CbButton btnGridColor;
    private CbCheckBox cbAxes, cbGrid;
    private CbPanel pMisc;
    private CbLabel lbBondCalculation, lbDefaultBond,
        lbDihedral, lbIteration, lbMaxArrange;
    private JSpinner spinAngleAccuracy, spinArrangeIterations;
    private CbComboBox cboxBondDefault, cboxCalculationBond;
    private CbCheckBox cbNextToMolecule;
    /**
     * A new chooser is created on each Browse click, so nothing from an earlier browse carries
     * over.
     */
    private JFileChooser fc;

    /**
     * this method creates an instance of this VisualSettingsDialog
     * and paints it afterwards.
     * @param parent the parent Frame
     */
    public static void show(JFrame parent) {
        // Each call builds a fresh dialog, so widgets are always filled from the current
        // BuilderSettings values rather than from an earlier dialog's unapplied edits.
        instance = new BuildVisualSettingsDialog(parent);
        instance.setVisible(true);
    }

    /**
     * creates the dialog without a parent Frame
     */
    public BuildVisualSettingsDialog() {
        // Delegates with a null parent, so the dialog is created without an owner frame.
        this(null);
        instance = this;
    }
    
    /**
     * this constructor calls its super class' constructor as well
     * @param parent the parent Frame
     */
    public BuildVisualSettingsDialog(JFrame parent) {
        super(parent, COSMObuild.resBCbasics.getString("INSTANCE_OF_CLASS_BUILDER"));
        // The inherited constraints object ca is shared by all panels, so it is adjusted here and
        // then reset again at the start of each init method before use.
        ca.setGBCwgf(0, 1, GridBagConstraints.HORIZONTAL);
        pAtoms.revalidate();
        // init the property panel
        colorListener = new ColorListener();
        propertyPanel = new PropertyPanel(colorListener);
        // The new tabs are appended after the tabs added by the superclass, in the order
        // properties, path, grid, misc.
        tabbedpane.addTab(COSMObuild.resBCbasics.getString("PT_PROPERTIES"), propertyPanel);
        initPathPanel();
        tabbedpane.addTab(COSMObuild.resBCbasics.getString("PT_PATH"), pPath);
        initGridPanel();
        tabbedpane.addTab(COSMObuild.resBCbasics.getString("LAB_GRID"), pGrid);
        initMiscPanel();
        tabbedpane.addTab(COSMObuild.resBCbasics.getString("PT_MISC"), pMisc);
        // Packing after all tabs have been added sizes the dialog so that every tab's content
        // fits.
        pack();
        repaint();
    }

    /**
    * this method generates the path panel of the internal frame
    */
    private void initPathPanel() {
        pPath = new CbPanel(new GridBagLayout(),
            COSMObuild.resBCbasics.getString("PT_FRAGMENTS"));
        lbFragPath = new CbLabel(COSMObuild.resBCbasics.getString("LAB_DATABASE"));
        lbScan = new CbLabel(COSMObuild.resBCbasics.getString("LAB_SCAN_DEPTH"));
        tfFragPath = new CbTextField(BuilderSettings.FRAGMENT_PATH);
        btnBrowseFrag = new CbButton(COSMObuild.resBCbasics.getString("BTN_BROWSE"), WIDTH);
        btnBrowseFrag.addActionListener(this);
        // SpinnerNumberModel throws IllegalArgumentException if the initial value lies outside its
        // bounds, so FRAGMENT_PATH_DEPTH must be within 0 to 255 when the dialog is built.
        spinScan = new JSpinner(new SpinnerNumberModel(BuilderSettings.FRAGMENT_PATH_DEPTH, 0, 255, 1));
        ca.setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
        ca.gridwidth = 1;
        pPath.add(lbFragPath, ca);
        ca.weightx = 0.8;
        pPath.add(tfFragPath, ca);
        // The browse button ends the first row; the text field's weight of 0.8 against the
        // button's 0.2 gives the field most of the extra width.
        ca.setNewRow(0.2, GridBagConstraints.REMAINDER);
        pPath.add(btnBrowseFrag, ca);
        ca.setNewRow(0, 1);
        pPath.add(lbScan, ca);
        ca.weightx = 0.8;
        pPath.add(spinScan, ca);
        ca.setNewRow(0.2, GridBagConstraints.REMAINDER);
        pPath.add(Box.createHorizontalGlue(), ca);
        // The final vertical glue takes the remaining height, which keeps the two rows at the top
        // of the tab.
        ca.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
        pPath.add(Box.createVerticalGlue(), ca);
    }

    private void initGridPanel() {
        pGrid = new CbPanel(new GridBagLayout(),
            COSMObuild.resBCbasics.getString("PT_DEFINITION"));
        lblAxes = new CbLabel(COSMObuild.resBCbasics.getString("LAB_AXES"));
        lbGrid = new CbLabel(COSMObuild.resBCbasics.getString("LAB_GRID"));
        lbGridSizeX = new CbLabel(COSMObuild.resBCbasics.getString("LAB_GRID_SIZE_X"));
        lbGridSizeZ = new CbLabel(COSMObuild.resBCbasics.getString("LAB_GRID_SIZE_Z"));
        lbGridResolution = new CbLabel(COSMObuild.resBCbasics.getString("LAB_GRID_RESOLUTION"));
        // The float arguments widen to doubles, so this model holds Double values; a size of 2.5f
        // is stored as 2.5 and read back through Number.floatValue in setBuilderSettings. The
        // stored size must lie between 0.01 and 255, or construction throws.
        spinGridSizeX = new JSpinner(new SpinnerNumberModel(Float.valueOf(BuilderSettings.GRID_SIZE_X).floatValue(), 0.01f, 255.0f, 0.1f));
        spinGridSizeZ = new JSpinner(new SpinnerNumberModel(Float.valueOf(BuilderSettings.GRID_SIZE_Z).floatValue(), 0.01f, 255.0f, 0.1f));
        // An integer model, so getValue returns an Integer, which setBuilderSettings relies on for
        // its cast; the resolution must be between 1 and 1024.
        spinGridResolution = new JSpinner(new SpinnerNumberModel(BuilderSettings.GRID_RESOLUTION, 1, 1024, 1));
        btnGridColor = new CbButton(COSMObuild.resBCbasics.getString("BTN_GRIT_COLOR"), WIDTH);
        btnGridColor.addActionListener(this);
        cbGrid = new CbCheckBox();
        cbAxes = new CbCheckBox();
        cbGrid.setSelected(BuilderSettings.GRID_ENABLED);
        cbAxes.setSelected(BuilderSettings.AXES_ENABLED);
        ca.setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
        ca.gridwidth = 1;
        pGrid.add(lblAxes, ca);
        // A label with gridwidth 1 followed by a component with REMAINDER forms one row, and the
        // same pattern repeats for each setting.
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pGrid.add(cbAxes, ca);
        ca.gridwidth = 1;
        pGrid.add(lbGrid, ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pGrid.add(cbGrid, ca);
        ca.gridwidth = 1;
        pGrid.add(lbGridSizeX, ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pGrid.add(spinGridSizeX, ca);
        ca.gridwidth = 1;
        pGrid.add(lbGridSizeZ, ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pGrid.add(spinGridSizeZ, ca);
        ca.gridwidth = 1;
        pGrid.add(lbGridResolution, ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pGrid.add(spinGridResolution, ca);
        // It is still added with REMAINDER, so the color button sits alone on its own row.
        pGrid.add(btnGridColor, ca);
        ca.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
        pGrid.add(Box.createVerticalGlue(), ca);
    }

    private void initMiscPanel() {
        pMisc = new CbPanel(new GridBagLayout(), "");
        lbBondCalculation = new CbLabel(COSMObuild.resBCbasics.getString("LAB_BOND_CALCULATION"));
        lbDefaultBond = new CbLabel(COSMObuild.resBCbasics.getString("LAB_DEFAULD_BOND"));
        lbDihedral = new CbLabel(COSMObuild.resBCbasics.getString("LAB_DIHEDRAL_ANGLE_ACCURACY"));
        lbIteration = new CbLabel(COSMObuild.resBCbasics.getString("LAB_ARRANGEMENT_ITERATIONS"));
        lbMaxArrange = new CbLabel(COSMObuild.resBCbasics.getString("LAB_MAX_ARRANGEMENT_ERROR"));
        cboxCalculationBond = new CbComboBox(bondCalculation);
        // An unrecognised stored value falls back to index 0, the first calculation choice.
        cboxCalculationBond.setSelectedIndex(getIndexOfCalculationBondSelection(BuilderSettings.CALCULATION_BOND));
        cboxBondDefault = new CbComboBox(bondSelection);
        cboxBondDefault.setSelectedIndex(getIndexOfBondSelection(BuilderSettings.DEFAULT_BOND));
        // Both spinners use integer models, so their stored settings must lie in 0 to 128 and 1 to
        // 1024 respectively, or the constructor throws.
        spinAngleAccuracy = new JSpinner(new SpinnerNumberModel(BuilderSettings.ANGLE_ACCURACY, 0, 128, 1));
        spinArrangeIterations = new JSpinner(new SpinnerNumberModel(BuilderSettings.ITERATIONS, 1, 1024, 1));
        cbNextToMolecule = new CbCheckBox(COSMObuild.resBCbasics.getString("LAB_NEXT_TO_MOLECULE"));
        cbNextToMolecule.setSelected(BuilderSettings.MOLE_POSITION_TRANSLATION);
        ca.setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
        ca.gridwidth = 1;
        pMisc.add(lbBondCalculation, ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pMisc.add(cboxCalculationBond, ca);
        ca.gridwidth = 1;
        pMisc.add(lbDefaultBond, ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pMisc.add(cboxBondDefault, ca);
        ca.gridwidth = 1;
        pMisc.add(lbDihedral, ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pMisc.add(spinAngleAccuracy, ca);
        ca.gridwidth = 1;
        pMisc.add(lbIteration, ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pMisc.add(spinArrangeIterations, ca);
        ca.gridwidth = 1;
        // The glue takes the label column, so the next-to-molecule checkbox lines up with the
        // other controls.
        pMisc.add(Box.createHorizontalGlue(), ca);
        ca.gridwidth = GridBagConstraints.REMAINDER;
        pMisc.add(cbNextToMolecule, ca);
        ca.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
        pMisc.add(Box.createVerticalGlue(), ca);
    }

    /**
     * Scans the whole array without stopping early, so if an entry appeared twice the last match
     * would win; a value with no match, including null, yields 0.
     */
    private int getIndexOfBondSelection(String value) {
        int retValue = 0;
        for (int i = 0; i < bondSelection.length; i++) {
            if (bondSelection[i].equals(value)) {
                retValue = i;
            }
        }
        return retValue;
    }

    /**
     * Works like getIndexOfBondSelection but over the calculation choices, returning 0 when
     * nothing matches.
     */
    private int getIndexOfCalculationBondSelection(String value) {
        int retValue = 0;
        for (int i = 0; i < bondCalculation.length; i++) {
            if (bondCalculation[i].equals(value)) {
                retValue = i;
            }
        }
        return retValue;
    }

    public static String[] getBondSelection() {
        return BuildVisualSettingsDialog.bondSelection;
    }

    /**
     * this is called when one of the dialog's buttons was pressed
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The superclass handles its own buttons first, so the inherited apply and default
        // handling runs before the builder-specific steps below.
        super.actionPerformed(e);
        if (e.getSource() == btnApply) {
            setBuilderSettings();
            if (colorChanged) {
                // Property colors reach PlotList only when ColorListener or Load Default has
                // flagged a change; afterwards the panel's choices are cleared and the flag is
                // reset, so the next Apply does not push them again.
                PlotList.setPlots(propertyPanel.getChosenProperties());
                propertyPanel.clearChosenProperties();
                colorChanged = false;
            }
            // Other parts of the program learn about the new BuilderSettings through this event,
            // which is fired on every Apply whether or not colors changed.
            InternalEventDispatcher.getInternalEventDispatcher().fireEvent(
                this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);

        } else if (e.getSource() == btnLoadDefault) {
            // Restores the plot defaults immediately and sets the flag, so the next Apply also
            // passes the panel's chosen properties to PlotList.
            PlotList.setDefaults();
            colorChanged = true;
            propertyPanel.repaint();
        } else if (e.getSource() == btnSave) {
            // Clicking Apply programmatically stores all widget values and fires the change event
            // before the settings XML is written, so the file reflects the current dialog.
            btnApply.doClick();
            COSMObuild.getPlotSettingsHandler().writeSettingsXML();
        } else if (e.getSource() == btnGridColor) {
            // The current RGBA grid color is shown in the chooser, and the chosen Color is
            // converted back into four float components in the 0 to 1 range. The existing alpha
            // component is passed in as well.
            BuilderSettings.GRID_COLOR = RGBAChooser.showDialog(null,
                new Color(BuilderSettings.GRID_COLOR[0],
                    BuilderSettings.GRID_COLOR[1],
                    BuilderSettings.GRID_COLOR[2],
                    BuilderSettings.GRID_COLOR[3]),
                true, BuilderSettings.GRID_COLOR[3]).getRGBComponents(new float[4]);
        } else if (e.getSource() == btnBrowseFrag) {
            fc = new JFileChooser();
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // The chooser starts at the path currently typed in the text field; only a directory
            // can be selected, and the field is updated only on approval.
            fc.setSelectedFile(new File(tfFragPath.getText()));
            fc.setCurrentDirectory(fc.getSelectedFile());
            if (fc.showOpenDialog(this.parent) == JFileChooser.APPROVE_OPTION) {
                tfFragPath.setText(fc.getSelectedFile().getAbsolutePath());
            }
        }
    }

    /**
     * deals with the apply action: resets the custom render and label styles of the
     * active panel's molecule and enables them for the selected atoms and bonds
     */
    @Override
    protected boolean applyAction() {
        // The result of the superclass apply is returned unchanged; the steps below only move the
        // custom style flags.
        boolean allOk = super.applyAction();
        WorkingPanel wp = WorkingPane.getWorkingPane().getActivePanel();
        // With no active working panel there is no molecule or selection to update.
        if (wp == null) {
            return allOk;
        }
        Molecule molecule = wp.getMolecule();
        if (molecule != null) {
            // Custom render and label styles are first turned off for every atom and bond, so
            // styles from an earlier selection do not persist.
            for (BasicAtom atom : molecule.getAtoms()) {
                ((Atom) atom).setUseCustomRenderStyle(false);
                ((Atom) atom).setUseCustomLabelStyle(false);
            }
            for (BasicBond bond : molecule.getBonds()) {
                ((Bond) bond).setUseCustomRenderStyle(false);
                ((Bond) bond).setUseCustomLabelStyle(false);
            }
        }
        // Turning the styles back on for the selected atoms and bonds only means the newly applied
        // styles show on the current selection. This runs even when the panel has no molecule.
        for (Selectable selectable : wp.getSelected()) {
            if (selectable instanceof Atom) {
                ((Atom) selectable).setUseCustomRenderStyle(true);
                ((Atom) selectable).setUseCustomLabelStyle(true);
            }
            if (selectable instanceof Bond) {
                ((Bond) selectable).setUseCustomRenderStyle(true);
                ((Bond) selectable).setUseCustomLabelStyle(true);
            }
        }
        return allOk;
    }

    private void setBuilderSettings() {
        BuilderSettings.FRAGMENT_PATH = tfFragPath.getText();
        // The integer spinners hold Integer values because their models were built from ints,
        // which makes these casts valid.
        BuilderSettings.FRAGMENT_PATH_DEPTH = (Integer) spinScan.getValue();
        BuilderSettings.AXES_ENABLED = cbAxes.isSelected();
        BuilderSettings.GRID_ENABLED = cbGrid.isSelected();
        // The grid size spinners hold Double values, so they are read through Number rather than
        // cast to Float.
        BuilderSettings.GRID_SIZE_X = ((Number) spinGridSizeX.getValue()).floatValue();
        BuilderSettings.GRID_SIZE_Z = ((Number) spinGridSizeZ.getValue()).floatValue();
        BuilderSettings.GRID_RESOLUTION = (Integer) spinGridResolution.getValue();
        // Stores the selected display string itself, which is what getIndexOfBondSelection matches
        // against when the dialog is next opened.
        BuilderSettings.DEFAULT_BOND = (String) cboxBondDefault.getSelectedItem();
        BuilderSettings.CALCULATION_BOND = (String) cboxCalculationBond.getSelectedItem();
        BuilderSettings.ANGLE_ACCURACY = (Integer) spinAngleAccuracy.getValue();
        BuilderSettings.ITERATIONS = (Integer) spinArrangeIterations.getValue();
        BuilderSettings.MOLE_POSITION_TRANSLATION = cbNextToMolecule.isSelected();
    }

    /**
     * this inner class is the listener for the color chooser buttons
     */
    class ColorListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The property panel handles the color choice first; the flag is raised only if the
            // panel then reports at least one chosen property, and a later empty result does not
            // lower it.
            propertyPanel.action(ae);
            if (propertyPanel.getChosenProperties().size() > 0) {
                colorChanged = true;
            }
        }
    }

    /**
     * resets all fields to the current builder settings.
     */
    @Override
    protected void defaultSettings() {
        // Refills every builder widget from the stored settings, which discards edits that have
        // not been applied.
        super.defaultSettings();
        tfFragPath.setText(BuilderSettings.FRAGMENT_PATH);
        spinScan.setValue(BuilderSettings.FRAGMENT_PATH_DEPTH);
        cbAxes.setSelected(BuilderSettings.AXES_ENABLED);
        cbGrid.setSelected(BuilderSettings.GRID_ENABLED);
        spinGridSizeX.setValue(BuilderSettings.GRID_SIZE_X);
        spinGridSizeZ.setValue(BuilderSettings.GRID_SIZE_Z);
        spinGridResolution.setValue(BuilderSettings.GRID_RESOLUTION);
        cboxBondDefault.setSelectedItem(BuilderSettings.DEFAULT_BOND);
        cboxCalculationBond.setSelectedItem(BuilderSettings.CALCULATION_BOND);
        spinAngleAccuracy.setValue(BuilderSettings.ANGLE_ACCURACY);
        spinArrangeIterations.setValue(BuilderSettings.ITERATIONS);
        cbNextToMolecule.setSelected(BuilderSettings.MOLE_POSITION_TRANSLATION);
    }

    /**
     * Sets the tab with the given title as the selected one.
     * @param startTabTitle the title of the starting Tab
     */
    public void setTabWithThisTitleAsSelected(String startTabTitle) {
        // The first tab whose title equals the argument is selected. A null title or a title that
        // matches no tab leaves the current selection unchanged.
        if (startTabTitle != null) {
            for (int i = 0; i < tabbedpane.getTabCount(); i++) {
                if (startTabTitle.equals(tabbedpane.getTitleAt(i))) {
                    tabbedpane.setSelectedIndex(i);
                    return;
                }
            }
        } else {
            return;
        }
    }
}
