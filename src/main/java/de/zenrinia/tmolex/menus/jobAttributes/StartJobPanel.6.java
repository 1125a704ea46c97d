package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobuild.gui.CGridbagConstraints;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.ORGui.CMenuItem;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.jobAttributes.jobTemplates.JobTemplatesPanel;
import de.zenrinia.tmolex.menus.jobAttributes.pes.PesTable;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Builds the option panels for starting a job and handles the events of their buttons, fields and
 * job-type menu items itself.
 */
public class StartJobPanel extends TmolexPanel implements ActionListener {
    private LabelJobType lblChosenJobType;
    private CGridbagConstraints gbc;
    private TxButton btnAdd2Geometry;
    private CbButton btnCheckStartGeometries;
    private CbPanel pFukui;
    private CbTextField tfChargeFukui1;
    private CbTextField tfMultiplicityFukui1;
    private CbTextField tfChargeFukui2;
    private CbTextField tfMultiplicityFukui2;
    private CbPanel pPotEnergyScan;
    private PesTable pesTable;
    private CbButton btnCreateConstraints;
    private CbRadioButton rbUnrelaxedScan;
    private CbRadioButton rbRelaxedScan;
    private CbRadioButton rbCurrentStructure;
    private CbRadioButton rbPreviousStructure;
    private CbPanel pDensityOfStates;
    private CbTextField tfWidth;
    private CbTextField tfEmin;
    private CbTextField tfEmax;
    private CbTextField tfPoints;
    private JobTemplatesPanel pTemplates;
    private CbPanel pOptions;
    private CbTextField tfEnergy;
    private CbTextField tfGradient;
    private CbTextField tfNoCycles;
    private CbCheckBox cbInternal;
    private CbCheckBox cbWeightDerivatives;
    private CbCheckBox cbOptimizeCellParameters;
    private CbPanel pRessources;
    private CbTextField tfCore;
    private CbTextField tfDisk;
    private CbLabel lblCore;
    private CbCheckBox cbDeleteFiles;
    private CbTextField tfNoOfCpu;
    private CbPanel pRunButtons;
    private CbButton btnRunLocal;
    private CbButton btnSave;
    private CbButton btnRunNetwork;
    private ActionListener runListener;
    private final ProjectHandler projectHandler;

    /**
     * Erstellt das Panel fuer den Potential Energy Scan
     */
    private void createPanelPes(){
        // Every create method edits the one shared gbc, so whatever settings one leaves behind
        // carry into the next panel built. Calling these methods in a different order changes the
        // layout.
        this.gbc.weightx = 0.5;this.gbc.weighty = 0.;
        this.gbc.fill = GridBagConstraints.HORIZONTAL;this.gbc.anchor = GridBagConstraints.NORTHWEST;
        this.pPotEnergyScan = new CbPanel(new GridBagLayout(), this.resBTmoleX.getString("PT_POTENTIAL_ENERGY_SCAN_PES_OPTIONS"));
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.pPotEnergyScan.add(new CbLabel(this.resBTmoleX.getString("LAB_LIST_OF_ALL_FIXED_CONSTRAINTS")),this.gbc);
        this.pesTable = new PesTable(projectList);
        // The constraint table is the only row in this panel with vertical weight and fill BOTH,
        // so it takes the extra height. The next line restores the row defaults.
        this.gbc.weighty = 0.2;this.gbc.fill = GridBagConstraints.BOTH;
        this.pPotEnergyScan.add(this.pesTable, this.gbc);
        this.gbc.weighty = 0.;this.gbc.fill = GridBagConstraints.HORIZONTAL;this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.btnCreateConstraints = new CbButton(this.resBTmoleX.getString("BTN_CREATE_CONSTRAINTS_BY_SELECTING_BOND"));
        this.btnCreateConstraints.setHorizontalAlignment(SwingConstants.CENTER);
        this.btnCreateConstraints.addActionListener(this);
        this.pPotEnergyScan.add(this.btnCreateConstraints, this.gbc);
        this.gbc.gridwidth = 1;
        this.rbUnrelaxedScan = new CbRadioButton(this.resBTmoleX.getString("RB_UNRELAXED_SCAN_NO_GEOMETRY_OPTIMIZATION"));
        // Two separate groups: one picks the kind of scan, the other picks the start structure. A
        // choice in one group does not change the other.
        ButtonGroup bgKindOfScan = new ButtonGroup();
        bgKindOfScan.add(this.rbUnrelaxedScan);
        this.rbUnrelaxedScan.addActionListener(this);
        this.pPotEnergyScan.add(this.rbUnrelaxedScan, this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.rbRelaxedScan = new CbRadioButton(this.resBTmoleX.getString("RB_RELAXED_SCAN_GEOMETRY_OPTIMIZATION_AT_EACH_POINT"));
        // Relaxed scan and current structure are the default selections.
        this.rbRelaxedScan.setSelected(true);
        this.rbRelaxedScan.addActionListener(this);
        bgKindOfScan.add(this.rbRelaxedScan);
        this.pPotEnergyScan.add(this.rbRelaxedScan, this.gbc);
        this.gbc.gridwidth = 1;
        ButtonGroup bgStructures = new ButtonGroup();
        this.rbCurrentStructure = new CbRadioButton(this.resBTmoleX.getString("RB_HTML_USE_CURRENT_STRUCTURE_FOR_ALL"));
        this.rbCurrentStructure.setSelected(true);
        bgStructures.add(this.rbCurrentStructure);
        this.pPotEnergyScan.add(this.rbCurrentStructure, this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.rbPreviousStructure = new CbRadioButton(this.resBTmoleX.getString("RB_HTML_GENERATE_EACH_START_STRUCTURE_FROM_PREVIOUS_STEP"));
        bgStructures.add(this.rbPreviousStructure);
        this.gbc.insets =  CGridbagConstraints.GBC_INSETS;
        this.pPotEnergyScan.add(this.rbPreviousStructure, this.gbc);
        this.gbc.insets =  CGridbagConstraints.GBC_INSETS;
        // The PES panel starts hidden.
        this.pPotEnergyScan.setVisible(false);
        // This leaves gbc with 2-pixel insets on all sides for the next panel, overriding the
        // GBC_INSETS set just above.
        this.gbc.insets = new Insets(2,2,2,2);
    }

    /**
     * Erstellt die Optionen fuer die Erstellung der Density of States
     *
     */
    private void createPanelDensityOfStates(){
        this.pDensityOfStates = new CbPanel(new GridBagLayout(), this.resBTmoleX.getString("PT_DENSITY_OF_STATES"));
        this.gbc.weightx = 0.5;this.gbc.weighty = 0.;
        this.gbc.fill = GridBagConstraints.HORIZONTAL;this.gbc.anchor = GridBagConstraints.NORTHWEST;
        // The DOS fields start with the literal text "default", not with a resource string.
        this.tfWidth = new CbTextField("default",5);
        this.tfEmin = new CbTextField("default",5);
        this.tfEmax = new CbTextField("default",5);
        this.tfPoints = new CbTextField("default",5);
        // Each row holds a name label, an input field and a description label; REMAINDER on the
        // description ends the row.
        this.gbc.gridwidth = 1;this.pDensityOfStates.add(new CbLabel(this.resBTmoleX.getString("LAB_WIDTH")),this.gbc);
        this.pDensityOfStates.add(this.tfWidth,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.pDensityOfStates.add(new CbLabel(this.resBTmoleX.getString("LAB_WIDTH_DESC")),this.gbc);
        this.gbc.gridwidth = 1;this.pDensityOfStates.add(new CbLabel(this.resBTmoleX.getString("LAB_EMIN")),this.gbc);
        this.pDensityOfStates.add(this.tfEmin,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.pDensityOfStates.add(new CbLabel(this.resBTmoleX.getString("LAB_EMIN_DESC")),this.gbc);
        this.gbc.gridwidth = 1;this.pDensityOfStates.add(new CbLabel(this.resBTmoleX.getString("LAB_EMAX")),this.gbc);
        this.pDensityOfStates.add(this.tfEmax,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.pDensityOfStates.add(new CbLabel(this.resBTmoleX.getString("LAB_EMAX_DESC")),this.gbc);
        this.gbc.gridwidth = 1;this.pDensityOfStates.add(new CbLabel(this.resBTmoleX.getString("LAB_POINTS")),this.gbc);
        this.pDensityOfStates.add(this.tfPoints,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.pDensityOfStates.add(new CbLabel(this.resBTmoleX.getString("LAB_POINTS_DESC")),this.gbc);
    }

    /**
     * Erstellt das Panel zur eingabe der Parameter von Fukui.
     *
     */
    private void createPanelFukui(){
        this.pFukui = new CbPanel(new GridBagLayout(), this.resBTmoleX.getString("PT_FUKUI_INDICES_AND_FUNCTION"));
        this.tfChargeFukui1 = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_M1"),5);
        this.tfMultiplicityFukui1 = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_2"),5);
        this.tfChargeFukui2 = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_1"),5);
        this.tfMultiplicityFukui2 = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_1"),5);
        // Label and field get weightx 0.01 and the trailing glue 0.99, so nearly all spare width
        // goes to the glue and the inputs stay at their preferred width.
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.01;
        this.pFukui.add(new CbLabel(this.resBTmoleX.getString("LAB_CHARGE_FOR_FUKUI1")),this.gbc);
        this.pFukui.add(this.tfChargeFukui1,this.gbc);this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.gbc.weightx = 0.99;this.pFukui.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.01;this.pFukui.add(new CbLabel(this.resBTmoleX.getString("LAB_MULTIPLICITY_FOR_FUKUI1")),this.gbc);
        this.pFukui.add(this.tfMultiplicityFukui1,this.gbc);this.gbc.weightx = 0.99;this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.pFukui.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.01;this.pFukui.add(new CbLabel(this.resBTmoleX.getString("LAB_CHARGE_FOR_FUKUI2")),this.gbc);
        this.pFukui.add(this.tfChargeFukui2,this.gbc);this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.gbc.weightx = 0.99;this.pFukui.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.01;this.pFukui.add(new CbLabel(this.resBTmoleX.getString("LAB_MULTIPLICITY_FOR_FUKUI2")),this.gbc);
        this.pFukui.add(this.tfMultiplicityFukui2,this.gbc);this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.gbc.weightx = 0.99;this.pFukui.add(Box.createHorizontalGlue(),this.gbc);
        // The next panel built starts with weightx 0.01.
        this.gbc.weightx = 0.01;
    }

    /**
     * Erstellt das Panel zur Ausbahl von Templates bzw Initialisierung deren Panels
     *
     */
    private void createPanelTemplates(){
        // The templates panel is created with null arguments and starts hidden.
        this.pTemplates = new JobTemplatesPanel(null,null);
        this.pTemplates.setVisible(false);
    }

    /**
     * Erstellt das Panel zum Abspeichern und Starten des Jobs
     *
     */
    private void createPanelRunButtons(){
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.pRunButtons = new CbPanel(new GridBagLayout(),this.resBTmoleX.getString("PT_SAVE_AND_RUN"));
        // The HTML wrapper renders the button text in bold.
        this.btnRunLocal = new CbButton("<html><b>" + this.resBTmoleX.getString("BTN_RUN_LOCAL") + "</b></html>");
        // Each run button gets its own MyRunListener instance. The runListener field ends up
        // holding only the one attached to btnRunNetwork.
        this.runListener = new MyRunListener();
        this.btnRunLocal.addActionListener(this.runListener);
        this.pRunButtons.add(this.btnRunLocal,this.gbc);
        this.btnSave = new CbButton("<html><b>" + this.resBTmoleX.getString("BTN_SAVE") + "</b></html>");
        this.runListener = new MyRunListener();
        this.btnSave.addActionListener(this.runListener);
        this.pRunButtons.add(this.btnSave,this.gbc);
        this.btnRunNetwork = new CbButton("<html><b>" + this.resBTmoleX.getString("BTN_RUN_NETWORK") + "</b></html>");
        this.runListener = new MyRunListener();
        this.btnRunNetwork.addActionListener(this.runListener);
        this.pRunButtons.add(this.btnRunNetwork,this.gbc);
    }

    /**
     * Erstellt das Panel, um die Optionen fuer die Verfuegbaren Ressourcen einzustellen
     *
     */
    private void createPanelRessources(){
        this.pRessources = new CbPanel(new GridBagLayout(),this.resBTmoleX.getString("PT_USE_RESOURCES"));
        this.gbc.fill = GridBagConstraints.HORIZONTAL;
        this.gbc.gridwidth = 1;
        this.pRessources.add(new CbLabel(this.resBTmoleX.getString("LAB_MEMORY")),this.gbc);
        this.tfCore = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_500"),5);
        // The minimum size keeps the field from collapsing when GridBagLayout has less than its
        // preferred width.
        this.tfCore.setMinimumSize(new Dimension(20,20));
        this.tfCore.addActionListener(this);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.05;
        this.pRessources.add(this.tfCore,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The unit label sits in the last column and ends the memory row.
        this.lblCore = new CbLabel("MB");
        this.gbc.weightx = 0.;
        this.pRessources.add(this.lblCore,this.gbc);
        this.gbc.gridwidth = 1;
        //Disk
        this.pRessources.add(new CbLabel(this.resBTmoleX.getString("LAB_DISK")),this.gbc);
        this.tfDisk = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_0"),5);
        this.tfDisk.setMinimumSize(new Dimension(20,20));
        this.tfDisk.addActionListener(this);
        this.gbc.weightx = 0.05;
        this.pRessources.add(this.tfDisk,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 0.;this.pRessources.add(new CbLabel(this.resBTmoleX.getString("LAB_MB_FOR_HF")),this.gbc);
        this.gbc.gridwidth = 1;
        //Number of CPUs
        this.pRessources.add(new CbLabel(this.resBCbasics.getString("LAB_NUMBER_OF_CPUS")),this.gbc);
        // The label and default for the CPU count come from resBCbasics, not from resBTmoleX.
        this.tfNoOfCpu = new CbTextField(this.resBCbasics.getString("DEF_VALUE_1"),3);
        this.tfNoOfCpu.addActionListener(this);
        this.gbc.weightx = 0.05;
        this.pRessources.add(this.tfNoOfCpu,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.pRessources.add(Box.createHorizontalGlue(),this.gbc);
        this.cbDeleteFiles = new CbCheckBox(this.resBTmoleX.getString("RB_DELETE_SCRATCH_FILES_AFTER_RUN"));
        // Deleting scratch files after a run is on by default.
        this.cbDeleteFiles.setSelected(true);
        // gridwidth 3 lets the checkbox span the label, field and unit columns above it.
        this.gbc.weightx = 0.;this.gbc.gridwidth = 3;this.pRessources.add(this.cbDeleteFiles,this.gbc);
        this.gbc.gridwidth = 1;
    }

    /**
     * Erstellt die Optionen-Panels
     *
     */
    private void createPanelOptions(){
        this.pOptions = new CbPanel(new GridBagLayout(),this.resBTmoleX.getString("PT_OPTIONS"));
        this.gbc.setNewRow(0.,0);
        this.pOptions.add(new CbLabel(this.resBTmoleX.getString("LAB_CONVERGENCE_CRITERIA")),this.gbc);
        CbPanel pOptInt = new CbPanel(new GridBagLayout());
        //Energy
        this.gbc.setNewRow(0.,1);
        pOptInt.add(new CbLabel(this.resBCbasics.getString("LAB_ENERGY")),this.gbc);
        // Starting values for the convergence fields come from TmoleXRessources, turned into text
        // with String.valueOf.
        this.tfEnergy = new CbTextField(String.valueOf(TmoleXRessources.getEnergyConvergence()),10);
        this.tfEnergy.setHorizontalAlignment(SwingConstants.RIGHT);
        this.tfEnergy.addActionListener(this);
        pOptInt.add(this.tfEnergy,this.gbc);
        pOptInt.add(new CbLabel(this.resBTmoleX.getString("LAB_HTML_10_HARTREE")),this.gbc);
        this.gbc.setNewRow(1.,0);
        pOptInt.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.setNewRow(0.,1);
        //Gradient
        pOptInt.add(new CbLabel(this.resBTmoleX.getString("LAB_GRADIENT_NORM")),this.gbc);
        this.tfGradient = new CbTextField(String.valueOf(TmoleXRessources.getGradientNorm()),10);
        this.tfGradient.setHorizontalAlignment(SwingConstants.RIGHT);
        this.tfGradient.addActionListener(this);
        pOptInt.add(this.tfGradient,this.gbc);
        pOptInt.add(new CbLabel(this.resBTmoleX.getString("LAB_HTML_DE_DXYZ_10_HARTREE_BOHR")),this.gbc);
        this.gbc.setNewRow(1.,0);
        pOptInt.add(Box.createHorizontalGlue(),this.gbc);
        //number of Cycles
        this.gbc.setNewRow(0.,1);
        pOptInt.add(new CbLabel(this.resBTmoleX.getString("LAB_MAX_NO_OF_CYCLES")),this.gbc);
        this.tfNoCycles = new CbTextField(String.valueOf(TmoleXRessources.getNoOfCycles()),10);
        this.tfNoCycles.setHorizontalAlignment(SwingConstants.RIGHT);
        this.tfNoCycles.addActionListener(this);
        pOptInt.add(this.tfNoCycles,this.gbc);
        this.gbc.setNewRow(1.,0);
        pOptInt.add(Box.createHorizontalGlue(),this.gbc);
        this.pOptions.add(pOptInt,this.gbc);
        // The separator sets the convergence block apart from the coordinate options below it.
        JSeparator separator2 = new JSeparator(SwingConstants.HORIZONTAL);
        this.pOptions.add(separator2,this.gbc);
        //internal-Redundant-Checkbox
        this.gbc.setNewRow(0.,2);
        this.cbInternal = new CbCheckBox(this.resBTmoleX.getString("RB_USE_INTERNAL_REDUNDANT_COORDINATES"));
        this.cbInternal.addActionListener(this);
        this.pOptions.add(this.cbInternal,this.gbc);
        //Weight Derivatives
        this.cbWeightDerivatives = new CbCheckBox(this.resBTmoleX.getString("RB_INCLUDE_WEIGHT_DERIVATIVES"));
        this.cbWeightDerivatives.addActionListener(this);
        this.pOptions.add(this.cbWeightDerivatives,this.gbc);
        // Weight derivatives and cell-parameter optimization start hidden, and so does the whole
        // options panel.
        this.cbWeightDerivatives.setVisible(false);
        this.cbOptimizeCellParameters = new CbCheckBox(this.resBTmoleX.getString("RB_OPTIMIZE_CELL_PARAMETERS"));
        this.cbOptimizeCellParameters.addActionListener(this);
        this.pOptions.add(this.cbOptimizeCellParameters,this.gbc);
        this.cbOptimizeCellParameters.setVisible(false);
        this.pOptions.setVisible(false);
        //filler
        this.gbc.setNewRow(1.,0);
        this.pOptions.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.weighty = 0.05;
        this.gbc.fill = GridBagConstraints.BOTH;
        // The vertical glue with weighty 0.05 and fill BOTH takes the spare height, so the options
        // stay at the top. gbc keeps fill BOTH and weighty 0.05 after this method returns.
        this.pOptions.add(Box.createVerticalGlue(),this.gbc);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {

        //Berechnung des Internal-redundant-Flags
        if (ae.getSource() == this.cbInternal) {
            this.actionCbInternal(this.cbInternal.isSelected());
        }else
        //wenn zweite Geometrie bestimmt wurde
        if (ae.getSource() == this.btnAdd2Geometry) {
            // A null result leaves the second geometry and both buttons unchanged.
            ORMolecule secondMolecule = this.projectHandler.openSecondCoords();
            if (secondMolecule != null) {
                // The second molecule is stored only if the current molecule accepts it; otherwise
                // the user only sees a message.
                if (controldata.getMolecule().checkSecondMolecule(secondMolecule)) {
                    this.controldata.setSecondMolecule(secondMolecule);
                    // Checking start geometries is enabled only for a job whose start time is
                    // still 0, and only when binaries were detected.
                    if (((this.projectList.getActProject()).getJobList().getActJob()).getStartTime() == 0 &&
                            Job.binariesDetected == true) {
                        this.btnCheckStartGeometries.setEnabled(true);
                    } else {
                        this.btnCheckStartGeometries.setEnabled(false);
                    }
                    // The button end colour tracks the stored second molecule: orange while none
                    // is set, white once one is.
                    if(this.controldata.getSecondMolecule() == null){
                        this.btnAdd2Geometry.setEndColor(TmoleXColor.orange);
                    }else{
                        this.btnAdd2Geometry.setEndColor(Color.white);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, this.resBTmoleX.getString("MESS_YOU_HAVE_TO_CHOOSE_A_SIMILAR_MOLECULE"));
                }
            }
        }else
        if (ae.getSource() == this.btnCheckStartGeometries) {
            this.checkStartGeometries();
        }else
        if (ae.getSource() == this.btnCreateConstraints) {
            // Opens the structure editor for the active job, using this panel's top-level window
            // as its parent.
            COSMObuildBridge.getTmoleXEditor((this.projectList.getActProject().getJobList().getActJob()), this.getTopLevelAncestor()).showEditor();
        }else
        if (ae.getSource() == this.tfEnergy) {
            // Pressing Enter in the energy field validates it, then moves focus on through
            // gradient, cycles and the local run button.
            this.checkEnergyConvCriteria();
            this.tfGradient.requestFocus();
        }else
        if (ae.getSource() == this.tfGradient) {
            this.checkGradientNorm();
            this.tfNoCycles.requestFocus();
        }else
        if (ae.getSource() == this.tfNoCycles) {
            // The cycle count is not validated here; Enter only moves focus on.
            this.btnRunLocal.requestFocus();
        }else
        //PES
        if (ae.getSource() == this.rbUnrelaxedScan) {
            // An unrelaxed scan runs no geometry optimization. It therefore always starts from the
            // current structure, and the optimization options are hidden.
            this.rbCurrentStructure.setSelected(true);
            this.rbPreviousStructure.setEnabled(false);
            this.pOptions.setVisible(false);
        }else
        if (ae.getSource() == this.rbRelaxedScan) {
            // This re-enables the previous-structure choice but does not select it; the
            // current-structure choice stays selected until the user changes it.
            this.rbPreviousStructure.setEnabled(true);
            this.pOptions.setVisible(true);
        }else
        //wenn JobTypeItem gesetzt wird
        if(ae.getSource() instanceof CMenuItem){
            CMenuItem item = (CMenuItem)ae.getSource();
            this.lblChosenJobType.setJobTypeItemValue(item.getJobTypeItemValue());
            this.setVisibleByJobTypeItemValue();
        }
    }

    private void checkEnergyConvCriteria(){
        try{
            // The entered energy and the content of the "scfconv" control field are both parsed as
            // integers. A larger entered value only shows a warning, and the value is kept.
            if(Integer.parseInt(this.tfEnergy.getText()) > Integer.parseInt(this.controldata.getControlField("scfconv").getContent())){
                JOptionPane.showMessageDialog(this,this.resBTmoleX.getString("MESS_YOUR_CONVERGENCE_CRITERIA_GEOMETRY_TIGHTER"),this.resBCbasics.getString("DT_WARNING"),JOptionPane.WARNING_MESSAGE);
            }
        }catch(NumberFormatException nfe){
            JOptionPane.showMessageDialog(this,this.resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_ENERY"));
        }
    }

}
