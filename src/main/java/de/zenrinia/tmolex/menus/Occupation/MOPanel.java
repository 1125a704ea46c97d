/*
 * Builds the Swing tab for molecular orbital settings of the active job: molecular charge,
 * multiplicity, generating or deleting MOs with an extended Hückel script, Fermi smearing options
 * and frozen orbitals, next to a table and a diagram of the MOs. redraw pulls the molecule from
 * the active job and copies its MO list and the "fermi" and "ecp" control fields into the widgets.
 * User input comes in through actionPerformed, FermiListener and MyDocumentListener, which write
 * into the molecule, its MO list or the control data and then redraw and notify the molecule.
 * Three shared flags, repaintCharge, redrawNow and noMessage, stop redraw and the charge handler
 * from feeding back into each other while the code itself changes widgets or switches jobs. init
 * must build all widgets before the first draw, because redraw writes into every one of them.
 */
package de.zenrinia.tmolex.menus.Occupation;

import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORGui.CGridbagConstraints;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.ORio.BasisReader;
import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.handler.MOHandler;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.scripthandling.EHTScript;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to the charge field, the multiplicity combo, both check boxes, the frozen-count and
 * freezing-point fields and both buttons; actionPerformed tells them apart by event source.
 */
public class MOPanel extends TmolexPanel implements ActionListener {

    private CbPanel moPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_MOLECULAR_ORBITALS"));
    private CbPanel expertPanel = new CbPanel(new GridBagLayout());
    /**
     * cpExpert stacks the Fermi panel above the frozen-orbital panel and is shown inside spExpert,
     * so the advanced settings can scroll.
     */
    private CbPanel cpExpert = new CbPanel(new GridBagLayout());//sub-panel
    private JScrollPane spExpert = new JScrollPane(cpExpert);//Houses cpExpert
    private CbPanel fermiPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_FERMI_SETTINGS"));
    private CbPanel fermiSubPanel = new CbPanel(new GridBagLayout());
    private CbPanel corrPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_FROZEN_ORBITALS_FOR_MP2_CC2"));
    private CbPanel buttonPanel = new CbPanel(new GridBagLayout());
    private ContinuePanel cpContinue;
    private MOTable tblMO;
    private MOGraphPanel graphPanel;
    private JTabbedPane moTabbedPane = new JTabbedPane();
    private CbTextField tfMolCharge = new CbTextField(resBTmoleX.getString("DEF_VALUE_0"), 5);
    private CbLabel lblUhf = new CbLabel("", 7); //Zeigt an ob Uhf oder Rhf Rechnung falls Anzahl ungepaart LEs > 0
    /**
     * True only when the MO list holds MOs; only then does redraw put the restricted or
     * unrestricted text into lblUhf.
     */
    private boolean displayLblUhf = false;
    /**
     * Item layout the panel relies on: index 0 is automatic, indexes 1 to 4 are multiplicities 1
     * to 4, and index 5 switches the combo into typed input. Items past index 5 are typed
     * multiplicities that are added at run time, as text such as "5.0".
     */
    public static final String[] COMBO_MULTIPLICITY = new String[]{
                resBTmoleX.getString("DEF_MULTIPLICITY_AUTOMATIC"),
                resBTmoleX.getString("DEF_MULTIPLICITY_SINGLET"),
                resBTmoleX.getString("DEF_MULTIPLICITY_DOUBLET"),
                resBTmoleX.getString("DEF_MULTIPLICITY_TRIPLET"),
                resBTmoleX.getString("DEF_MULTIPLICITY_QUADRUPLET"),
                "Enter other"};
    private CbComboBox comboNumberUnpaired = new CbComboBox(COMBO_MULTIPLICITY);
    private CbTextField occField = new CbTextField(resBTmoleX.getString("DEF_VALUE_0"), 5);
    private CbTextField partOccField = new CbTextField(resBTmoleX.getString("DEF_VALUE_0"), 5);
    private TxButton ehtButton = new TxButton(resBTmoleX.getString("BTN_GENERATE_MOS"), Color.white, Color.white, 0, 0);
    private CbButton btnDelete = new CbButton(resBTmoleX.getString("BTN_DELETE_MOS"), Color.white, TmoleXColor.blue_light, 0);
    private CbCheckBox cbFermi = new CbCheckBox(resBTmoleX.getString("RB_FERMI"));
    private CbTextField tfInitTemp = new CbTextField(resBTmoleX.getString("DEF_VALUE_300.0"), 5);
    private CbTextField tfFinalTemp = new CbTextField(resBTmoleX.getString("DEF_VALUE_150.0"), 5);
    private CbTextField tfAnnFactor = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.98"), 5);
    private CbTextField tfGapCrit = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.1"), 5);
    private CbTextField tfStopCrit = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.001"), 5);
    private CbCheckBox cbFreeze = new CbCheckBox(resBTmoleX.getString("RB_FREEZING_POINT_HARTREE"));
    private CbPanel cpSubFreeze = new CbPanel(new GridBagLayout());
    private CbTextField frozenField = new CbTextField(resBTmoleX.getString("DEF_VALUE_0"), 5);
    private CbTextField freezePointField = new CbTextField(resBTmoleX.getString("DEF_VALUE_NONE"), 5);
    private CbLabel lbFill = new CbLabel(" ");

    /**
     * Cached handle on the molecule's MO list; redraw and actionPerformed fetch it again from the
     * molecule before using it, and deleteMoList and changeCharge replace it.
     */
    private SCFMOList moList;
    private JScrollPane scrollPane;

    /**
     * Filled by redraw with one AO-name entry per element whose basis file can be read, and one
     * zero index per element; both lists are handed to the EHT script.
     */
    private ArrayList ehtAONames = new ArrayList(), ehtAOIndices = new ArrayList();
    /**
     * Prints at most three decimals, for example -3.14159 becomes "-3.142".
     */
    private static final DecimalFormat format = new DecimalFormat("#######.###");

    /**
     * repaintCharge lets redraw overwrite the charge field, redrawNow lets redraw run at all, and
     * noMessage makes changeCharge return at once and keeps the Fermi confirmation dialog from
     * showing while the code changes widgets itself.
     */
    private boolean repaintCharge = true, redrawNow = true, noMessage = false;

    /**
     * Constructor MOPanel
     */
    public MOPanel(ProjectList projectList) {
        super(projectList);
        setName(GuiParameter.TAB_MOLECULAR_ORBITALS);
        // Table and diagram must exist before init, because initGraphPanel puts them into the
        // tabbed pane.
        tblMO = new MOTable(projectList);
        graphPanel = new MOGraphPanel(projectList);
        addMouseListener(new MouseAdapter() {});
        // If building fails, the error is only logged and the panel stays partly built.
        try {
            init();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    private void init() throws Exception {
        // gbc places the four left-hand blocks and the tabbed pane on this panel; gbcEx is reused
        // for both expertPanel and cpExpert, so each setter below overrides what the previous add
        // used.
        CGridbagConstraints gbc = new CGridbagConstraints(CGridbagConstraints.STANDARD);
        CGridbagConstraints gbcEx = new CGridbagConstraints(CGridbagConstraints.STANDARD);
        setLayout(new GridBagLayout());
        graphPanel.setLayout(new GridBagLayout());

        /*Upper Panel (moPanel)
         * First line:
         * Textfield to insert charge of molecule
         * Second line:
         * Combobox to choose the multiplicity
         * Third line:
         * Textfield to display number of fully occupied MOs
         * Fourth LIne:
         * Textfield to display number of partly occupied MOs
         * To the left of each field there is a label
         */
        initMoPanel();
        gbc.setGBCxy(0, 0);
        add(moPanel, gbc);
        //Middle Panel (upper)
        initButtonPanel();
        gbc.setGBCxy(0, 1);
        // The bottom inset of 20 keeps space between the button row and the advanced settings.
        gbc.insets = new Insets(0, 2, 20, 2);
        add(buttonPanel, gbc);
        //Middle Panel (lower)
        //Expert settings
        gbcEx.weightx = 0.1;
        gbcEx.insets = new Insets(4, 4, 4, 4);
        expertPanel.add(new CbLabel(resBTmoleX.getString("LAB_ADVANCED_SETTINGS"), 4), gbcEx);
        gbcEx.setGBCxy(0, 1);
        gbcEx.anchor = GridBagConstraints.NORTHEAST;
        gbcEx.setGBCweightxyf(0.1, 0.9, GridBagConstraints.BOTH);
        spExpert.setBorder(null);
        expertPanel.add(spExpert, gbcEx);
        //The first Panel within expertPanel is the fermy settings one
        initFermiPanel();//see below
        gbcEx.setGBCxy(0, 0);
        gbcEx.setGBCweightxyf(0.1, 0.05, GridBagConstraints.HORIZONTAL);
        cpExpert.add(fermiPanel, gbcEx);
        initCoorPanel();//see below
        gbcEx.setGBCxy(0, 1);
        gbcEx.weighty = 0.95;
        cpExpert.add(corrPanel, gbcEx);
        gbc.setGBCxy(0, 2);
        gbc.setGBCweightxyf(0.1, 0.95, GridBagConstraints.BOTH);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Insets are reset to the shared default so the 20-pixel gap applies to the button row
        // alone.
        gbc.insets = CGridbagConstraints.GBC_INSETS;
        add(expertPanel, gbc);
        // another "glue":
        gbc.setGBCxy(0, 3);
        gbc.setGBCweightxyf(0.1, 0.05, GridBagConstraints.BOTH);
        // lbFill takes the spare height while the Fermi sub-panel is hidden; actionPerformed hides
        // it when that sub-panel is shown and shows it again when Fermi is turned off.
        add(lbFill, gbc);

        cpContinue = new ContinuePanel(projectList, 3);
        // The continue row sits below everything and spans both the settings column and the MO
        // view column.
        gbc.setGBCxyw(0, 4, 2);
        gbc.setGBCweightxy(0.0, 0.0);
        add(cpContinue, gbc);
        //MO Diagram or table
        initGraphPanel();
        // The table/diagram tabs fill column 1 next to the four left rows 0 to 3 and take most of
        // the width.
        gbc.setGBCxywh(1, 0, 1, 4);
        gbc.setGBCweightxyf(0.8, 1.0, GridBagConstraints.BOTH);
        add(moTabbedPane, gbc);
        // Fills every widget from the active job as soon as the layout is built.
        draw();
    }

    private void initMoPanel() {
        CGridbagConstraints gbc = new CGridbagConstraints(CGridbagConstraints.STANDARD);
        moPanel.add(new CbLabel(resBTmoleX.getString("LAB_MOLECULAR_CHARGE")), gbc);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        moPanel.add(tfMolCharge, gbc);
        tfMolCharge.addActionListener(this);
        // Besides Enter, each inserted character goes through MyDocumentListener, so a charge is
        // applied while it is typed.
        tfMolCharge.getDocument().addDocumentListener(new MyDocumentListener());
        gbc.setNewRow(0.0, 1);
        moPanel.add(new CbLabel(resBTmoleX.getString("LAB_MULTIPLICITY")), gbc);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        comboNumberUnpaired.addActionListener(this);
        moPanel.add(comboNumberUnpaired, gbc);
        // Stays disabled until redraw finds an empty MO list; multiplicity can only be chosen
        // before MOs exist.
        comboNumberUnpaired.setEnabled(false);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        moPanel.add(lblUhf, gbc);
        gbc.setNewRow(0.0, 1);
        moPanel.add(new CbLabel(resBTmoleX.getString("LAB_FULLY_OCCUPIED")), gbc);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        moPanel.add(occField, gbc);
        // Read-only output fields; redraw writes the occupied and partly occupied counts into
        // them.
        occField.setEnabled(false);
        //dark grey theme
        occField.setDisabledTextColor(Color.black);
        occField.setBackground(occField.getBackground().darker());
        gbc.setNewRow(0.0, 1);
        moPanel.add(new CbLabel(resBTmoleX.getString("LAB_PARTLY_OCCUPIED")), gbc);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        moPanel.add(partOccField, gbc);
        partOccField.setEnabled(false);
        //darkgrey theme
        partOccField.setDisabledTextColor(Color.black);
        partOccField.setBackground(partOccField.getBackground().darker());
    }

    private void initFermiPanel() {
        FermiListener fermiListener = new FermiListener();
        CGridbagConstraints gbc = new CGridbagConstraints(CGridbagConstraints.STANDARD);
        // The check box goes to actionPerformed of the panel, while the five value fields below go
        // to FermiListener.
        cbFermi.addActionListener(this);
        //Default is off
        cbFermi.setSelected(false);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.1;
        fermiPanel.add(cbFermi, gbc);

        gbc.setNewRow(0.0, 1);
        fermiSubPanel.add(new CbLabel(resBTmoleX.getString("LAB_INITIAL_TEMP")), gbc);
        tfInitTemp.addActionListener(fermiListener);
        gbc.weightx = 0.1;
        fermiSubPanel.add(tfInitTemp, gbc);
        tfInitTemp.addActionListener(fermiListener);
        tfInitTemp.addFocusListener(fermiListener);
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        fermiSubPanel.add(new CbLabel(resBCbasics.getString("UNIT_KELVIN")), gbc);
        //-Second line:  final temperature
        gbc.setNewRow(0.0, 1);
        fermiSubPanel.add(new CbLabel(resBTmoleX.getString("LAB_FINAL_TEMP")), gbc);
        tfFinalTemp.addActionListener(fermiListener);
        tfFinalTemp.addFocusListener(fermiListener);
        gbc.weightx = 0.1;
        fermiSubPanel.add(tfFinalTemp, gbc);
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        fermiSubPanel.add(new CbLabel(resBCbasics.getString("UNIT_KELVIN")), gbc);
        //-Third Line: Anealing factor
        gbc.setNewRow(0.0, 1);
        fermiSubPanel.add(new CbLabel(resBTmoleX.getString("LAB_ANNEALING_FACTOR")), gbc);
        tfAnnFactor.addActionListener(fermiListener);
        tfAnnFactor.addFocusListener(fermiListener);
        gbc.weightx = 0.1;
        fermiSubPanel.add(tfAnnFactor, gbc);
        tfAnnFactor.setToolTipText(resBTmoleX.getString("LAB_ANNEALING_FACTOR"));
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        fermiSubPanel.add(Box.createHorizontalGlue(), gbc);
        //-Fourth line: HOMO-LUMO gap criterion
        gbc.setNewRow(0.0, 1);
        fermiSubPanel.add(new CbLabel(resBTmoleX.getString("LAB_GAP_CRIT")), gbc);
        tfGapCrit.addActionListener(fermiListener);
        tfGapCrit.addFocusListener(fermiListener);
        gbc.weightx = 0.1;
        fermiSubPanel.add(tfGapCrit, gbc);
        tfGapCrit.setToolTipText(resBTmoleX.getString("TT_CRITERION_FOR_HOMO_LUMO_GAP"));
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        fermiSubPanel.add(new CbLabel(resBCbasics.getString("UNIT_EV")), gbc);
        //-Fifth line: stop criterion
        gbc.setNewRow(0.0, 1);
        fermiSubPanel.add(new CbLabel(resBTmoleX.getString("LAB_STOP_CRIT")), gbc);
        tfStopCrit.addActionListener(fermiListener);
        tfStopCrit.addFocusListener(fermiListener);
        fermiSubPanel.add(tfStopCrit, gbc);
        tfStopCrit.setToolTipText(resBTmoleX.getString("TT_CRITERION_FOR_STOP"));
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        fermiSubPanel.add(new CbLabel(resBCbasics.getString("UNIT_HARTREE")), gbc);
        gbc.setGBCweightxyf(0.1, 0.1, GridBagConstraints.BOTH);
        fermiPanel.add(fermiSubPanel, gbc);
        // Hidden until Fermi is turned on in actionPerformed.
        fermiSubPanel.setVisible(false);
        gbc.weighty = 0.5;
        fermiPanel.add(Box.createGlue(), gbc);
    }

    private void initCoorPanel() {
        CGridbagConstraints gbc = new CGridbagConstraints(CGridbagConstraints.STANDARD);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        corrPanel.add(cbFreeze, gbc);
        cbFreeze.setSelected(false);
        // Checking or unchecking runs the cbFreeze branch of actionPerformed, which shows or hides
        // cpSubFreeze and sets or clears the freezing point.
        cbFreeze.addActionListener(this);
        //-First sub-line: name of sub-panel
        gbc.setNewRow(0.0, 1);
        cpSubFreeze.add(new CbLabel(resBTmoleX.getString("LAB_FROZEN")), gbc);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        frozenField.setHorizontalAlignment(CbTextField.RIGHT);
        cpSubFreeze.add(frozenField, gbc);
        // Enter in this field freezes that many of the lowest-listed MOs; see the frozenField
        // branch of actionPerformed.
        frozenField.addActionListener(this);
        gbc.gridwidth = 1;
        cpSubFreeze.add(new CbLabel(resBTmoleX.getString("LAB_FREEZING_POINT")), gbc);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        freezePointField.setHorizontalAlignment(CbTextField.RIGHT);
        cpSubFreeze.add(freezePointField, gbc);
        freezePointField.setToolTipText(resBTmoleX.getString("TT_ENTER_NONE_FOR_NO_FREEZING_POINT"));
        // Enter here runs changeFreezePoint; "none" clears the freezing point.
        freezePointField.addActionListener(this);
        freezePointField.getDocument().putProperty("name", "freezePoint");
        cpSubFreeze.add(new CbLabel(resBTmoleX.getString("LAB_ALL_ORBITALS_BELOW_THIS_POINT_WILL_BE_FROZEN"),
                17), gbc);
        gbc.setGBCweightxyf(0.1, 0.1, GridBagConstraints.BOTH);
        corrPanel.add(cpSubFreeze, gbc);
        // Shown only while cbFreeze is checked.
        cpSubFreeze.setVisible(false);
        gbc.weighty = 0.5;
        corrPanel.add(Box.createGlue(), gbc);
    }

    //Two buttons side by side: generate MOs and delete MOs
    private void initButtonPanel() {
        CGridbagConstraints gbc = new CGridbagConstraints(CGridbagConstraints.STANDARD);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.setGBCweightxy(0.5, 0.1);
        gbc.ipady = 5;
        ehtButton.setToolTipText(resBTmoleX.getString("TT_PERFORM_EXTENDED_HUECKEL_CALCULATION"));
        ehtButton.addActionListener(this);
        buttonPanel.add(ehtButton, gbc);
        // REMAINDER makes the delete button close the row, so the two buttons share one row with
        // equal weight.
        gbc.gridwidth = gbc.REMAINDER;
        btnDelete.addActionListener(this);
        buttonPanel.add(btnDelete, gbc);
    }

    private void initGraphPanel() {
        tblMO.setName(resBTmoleX.getString("LAB_TAB_TABLE"));
        moTabbedPane.add(tblMO);
        scrollPane = new JScrollPane(graphPanel);
        scrollPane.setPreferredSize(tblMO.getSize());
        scrollPane.setName(resBTmoleX.getString("LAB_TAB_DIAGRAM"));
        moTabbedPane.add(scrollPane);
    }

    /**
     * Draw the MOPanel
     */
    @Override
    public void draw() {
        // The superclass draw runs first, then redraw refreshes this panel's own widgets.
        super.draw();
        redraw();
    }

    /**
     * Redraw the MOPanel
     */
    public void redraw() {
        // redrawNow is false only while the EHT button copies and switches to a new job, so
        // nothing is read from a job that is half set up.
        if (redrawNow) {
            ehtAONames.clear();
            ehtAOIndices.clear();
            // The molecule is fetched again from the active job on each redraw, so switching jobs
            // shows the new job's data.
            molecule = projectList.getActProject().getJobList().getActJob().getControlData().getMolecule();
            //Collect eht-AOs
            Iterator iter = molecule.getElements().keySet().iterator();
            while (iter.hasNext()) {
                String elementSymbol = ((Element) iter.next()).getSymbol();
                // The basis file path is the standard basis directory with the lower-case symbol
                // appended directly, for example element "C" reads file "c" there.
                File basFile = new File(TmoleXRessources.getStdBasis() + elementSymbol.toLowerCase());
                BasisReader reader = new BasisReader();
                try {
                    // An element with symbol "q" in any case gets no AO names; read failures for
                    // other elements are logged and also leave that element without a names entry.
                    if (!"q".equalsIgnoreCase(elementSymbol)) {
                        ehtAONames.add(reader.getEHTAOnames(basFile));
                    }
                } catch (Exception e) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
                // A zero index is added for every element, whether or not its names were read.
                ehtAOIndices.add(new Integer(0));
            }
            moList = molecule.getMOList();
            // An empty MO list turns the generate button's end color orange; once MOs exist it
            // goes back to white.
            if (moList.getListOfMOs().isEmpty()) {
                ehtButton.setEndColor(TmoleXColor.orange);
            } else {
                ehtButton.setEndColor(Color.white);
            }
            occField.setText("" + moList.getNrOfOccupiedMOs());
            partOccField.setText("" + moList.getNrOfPartlyOccupiedMOs());
            // The frozen check box follows the MO list: checked with its count shown when any MO
            // is frozen, unchecked otherwise.
            if (moList.getNrOfFrozenMOs() > 0) {
                cbFreeze.setSelected(true);
                frozenField.setText("" + moList.getNrOfFrozenMOs());
            } else {
                cbFreeze.setSelected(false);
            }
            // Setting the charge text fires MyDocumentListener, which would call changeCharge;
            // noMessage makes that call return so the computed charge is not applied again.
            if (repaintCharge) {
                noMessage = true;
                try {
                    // Compares the typed integer with the computed charge cast to int. Text that
                    // is not an integer throws and lands in the catch, which also overwrites it
                    // with the computed value.
                    if (Integer.parseInt(tfMolCharge.getText()) != (int) molecule.computeCharge(controldata.getControlField("ecp").isActive())) {
                        tfMolCharge.setText("" + (int) molecule.computeCharge(controldata.getControlField("ecp").isActive()));
                    }
                } catch (Exception e) {
                    tfMolCharge.setText("" + (int) molecule.computeCharge(controldata.getControlField("ecp").isActive()));
                }
                noMessage = false;
            }

            // Cleared first; it stays blank when there are no MOs, because displayLblUhf is then
            // false.
            lblUhf.setText("           ");
            // With MOs present the multiplicity is fixed by the list and the combo is locked;
            // without MOs it can be chosen.
            if (molecule.getMOList().getNrOfMOs() != 0) {
                comboNumberUnpaired.setEnabled(false);
                displayLblUhf = true;
            } else {
                comboNumberUnpaired.setEnabled(true);
                displayLblUhf = false;
            }
            // doClick runs the cbFermi branch of actionPerformed as if the user clicked, so the
            // sub-panel visibility and the control field are synced; noMessage suppresses the
            // confirmation dialog during that click.
            if (cbFermi.isSelected() != controldata.getControlField("fermi").isActive()) {
                noMessage = true;
                cbFermi.doClick();
                noMessage = false;
            }
            // The five Fermi fields are refilled from the sub-options of the "fermi" control field
            // on each redraw, which overwrites anything not yet committed.
            tfInitTemp.setText(controldata.getControlField("fermi").getSubOption("tmstrt").getContent());
            tfFinalTemp.setText(controldata.getControlField("fermi").getSubOption("tmend").getContent());
            tfAnnFactor.setText(controldata.getControlField("fermi").getSubOption("tmfac").getContent());
            tfGapCrit.setText(controldata.getControlField("fermi").getSubOption("hlcrt").getContent());
            tfStopCrit.setText(controldata.getControlField("fermi").getSubOption("stop").getContent());
            boolean uhf = false;
            // An occupation of 1 per MO is treated as unrestricted, any other value as restricted.
            if (moList.getOccupation() == 1) {
                uhf = true;
            }
            if (uhf) {
                if (displayLblUhf) {
                    lblUhf.setText(resBTmoleX.getString("LAB_UNRESTRICTED"));
                }
                // Only the text of item 1 changes: plain singlet for unrestricted, the
                // restricted-only singlet text otherwise. Other items and their indexes stay the
                // same.
                comboNumberUnpaired.removeItemAt(1);
                comboNumberUnpaired.insertItemAt(resBTmoleX.getString("DEF_MULTIPLICITY_SINGLET"), 1);
                comboNumberUnpaired.repaint();
            } else {
                if (displayLblUhf) {
                    lblUhf.setText(resBTmoleX.getString("LAB_RESTRICTED"));
                }
                comboNumberUnpaired.removeItemAt(1);
                // Multiplicity of one can only mean singlet (spin quantum number = 0) for a restricted
                //calculation with an even number of electrons
                comboNumberUnpaired.insertItemAt(resBTmoleX.getString("DEF_MULTIPLICITY_ONLY_SINGLET"), 1);
                comboNumberUnpaired.repaint();
            }
            if (moList.getNrOfMOs() > 0) {
                // For the fixed entries the combo index is the number of unpaired electrons plus
                // one. For example, 0 unpaired selects index 1 (singlet) and 2 unpaired selects
                // index 3 (triplet). Index 5 is "Enter other", so from 4 unpaired (quintet) on the
                // count is looked up by text among the items from index 4 on.
                if ((int) moList.getNrOfUnpairedElectrons() + 1 >= COMBO_MULTIPLICITY.length - 1) {
                    boolean found = false;
                    int i = 0;
                    // Starts at index 4, the quadruplet entry, and compares with the count plus
                    // one, which prints as a double; for 4 unpaired electrons the text sought is
                    // "5.0", matching items added at run time.
                    for (i = COMBO_MULTIPLICITY.length - 2; i < comboNumberUnpaired.getItemCount(); i++) {
                        // Items that are not strings are skipped through the empty catch.
                        try {
                            if (((String) comboNumberUnpaired.getItemAt(i)).trim().equals(String.valueOf(moList.getNrOfUnpairedElectrons() + 1))) {
                                found = true;
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A missing multiplicity is appended and selected, so the next redraw finds it
                    // by text.
                    if (found) {
                        comboNumberUnpaired.setSelectedIndex(i);
                    } else {
                        comboNumberUnpaired.addItem("" + (moList.getNrOfUnpairedElectrons() + 1));
                        comboNumberUnpaired.setSelectedIndex(comboNumberUnpaired.getItemCount() - 1);
                    }
                } else {
                    // Selecting also runs the combo branch of actionPerformed; since it maps back
                    // to the stored count, nothing is written.
                    comboNumberUnpaired.setSelectedIndex((int) moList.getNrOfUnpairedElectrons() + 1);
                }
            } else {
                // Without MOs, item 1 goes back to the plain singlet text and automatic is
                // selected, which writes no count in actionPerformed.
                comboNumberUnpaired.removeItemAt(1);
                comboNumberUnpaired.insertItemAt(resBTmoleX.getString("DEF_MULTIPLICITY_SINGLET"), 1);
                comboNumberUnpaired.repaint();
                comboNumberUnpaired.setSelectedIndex(0);
            }
            double fp = moList.getFreezingPoint();
            // -9.99999999E08 marks "no freezing point"
            if (fp > -9.99999999E08) {
                // A set freezing point is shown with up to three decimals.
                freezePointField.setText(format.format(fp));

            } else {
                freezePointField.setText(resBTmoleX.getString("DEF_VALUE_NONE"));
            }

            // The table is redrawn last, after the MO list has been read into all fields.
            tblMO.draw();
        }
    }

    public CbButton getEhtButton() {
        return ehtButton;
    }

    @Override
    public void moleculeChanged(MoleculeEvent me) {
        // The superclass handles the event first; eventPending is a field not declared in this
        // class.
        super.moleculeChanged(me);
        // MOLIST_CHANGED events trigger a full draw when the panel is showing and are otherwise
        // deferred through eventPending. All other events only redraw.
        if (me.getType() == MoleculeEvent.MOLIST_CHANGED) {
            if (isShowing()) {
                draw();
            } else {
                eventPending = true;
            }
        } else {
            redraw();
        }
    }

    /**
     * Called when the user presses a button n the MOPanel
     *
     * @param e an action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The list is fetched again, because any handler below may act on it after other code
            // replaced it.
            moList = molecule.getMOList();
            if (e.getSource() == tfMolCharge) {
                changeCharge();
                return;
            }
            if (e.getSource() == frozenField) {
                ArrayList mos = moList.getListOfMOs();
                for (int i = 0; i < mos.size(); i++) {
                    SCFMO mo = (SCFMO) mos.get(i);
                    // The text is parsed again for each MO; for "3" and ten MOs, MOs 0 to 2 are
                    // frozen and 3 to 9 unfrozen. Non-integer text throws and is only logged by
                    // the outer catch.
                    if (i < Integer.parseInt(frozenField.getText())) {
                        mo.setFrozen(true);
                    } else {
                        mo.setFrozen(false);
                    }
                }
                draw();
                graphPanel.repaint();
                tblMO.requestFocus();
                // Tells the molecule that MO list settings changed, with this panel as source.
                molecule.molistSettingsChanged(this);
                return;
            }
            if (e.getSource() == freezePointField) {
                changeFreezePoint();
                return;
            }
            if (e.getSource() == cbFermi) {
                // Turning Fermi off clears the control field and hides its sub-panel; the filler
                // label takes back the space.
                if (!cbFermi.isSelected()) {
                    controldata.getControlField("fermi").setActive(false);
                    fermiSubPanel.setVisible(false);
                    lbFill.setVisible(true);
                    draw();
                } else {
                    fermiSubPanel.setVisible(true);
                    lbFill.setVisible(false);
                    // Only when a freezing point is set does turning Fermi on ask for
                    // confirmation; cancelling unchecks the box and leaves the control field
                    // untouched.
                    if (moList.getFreezingPoint() > -9.99999999E08) {
                        if (!noMessage) {
                            if (JOptionPane.showConfirmDialog(this,
                                    resBTmoleX.getString("MESS_CHOICE_OF_FERMI_WILL_UNDO_ALL_FORMER_SETTINGS"),
                                    resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                                cbFermi.setSelected(false);
                                return;
                            }
                        }
                    }
                    // The control field is set active only after confirmation or when no dialog
                    // was needed.
                    controldata.getControlField("fermi").setActive(true);
                    draw();
                    graphPanel.repaint();
                }
                return;
            }
            if (e.getSource() == ehtButton) {
                // Without atoms the button does nothing.
                if (molecule.getAtoms().isEmpty()) {
                    return;
                }
                // Old MOs are dropped first; repaintCharge is off so the redraw inside
                // deleteMoList does not overwrite the charge the user typed, which is read just
                // below.
                if (molecule.getMOList().getNrOfMOs() > 0) {
                    repaintCharge = false;
                    deleteMoList();
                    repaintCharge = true;
                }
                try {
                    // Only the text after the first "+" is parsed, so "+2" gives 2. A parse
                    // failure is caught below and shows the integer-charge message.
                    if (tfMolCharge.getText().indexOf("+") != -1) {
                        if (Float.parseFloat(tfMolCharge.getText().substring(tfMolCharge.getText().indexOf("+") + 1)) != molecule.getCharge()) {
                            molecule.setCharge(Float.parseFloat(tfMolCharge.getText().substring(tfMolCharge.getText().indexOf("+") + 1)));
                        }
                    } else if (Float.parseFloat(tfMolCharge.getText()) != molecule.getCharge()) {
                        molecule.setCharge(Float.parseFloat(tfMolCharge.getText()));
                    }
                    // The glass pane shows a wait cursor while the script runs; the finally block
                    // restores it on every exit, including the early returns in the catches.
                    if (getMainWindow() != null) {
                        if (getMainWindow().getMouseListeners().length == 0) {
                            getMainWindow().addMouseListener(new MouseAdapter() {});
                        }
                        getMainWindow().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        getMainWindow().getGlassPane().setVisible(true);
                    }
                    Job actJob = projectList.getActProject().getJobList().getActJob();
                    // A nonzero start time means the job has already been started, so the work
                    // goes into a copy that becomes the active job; redrawNow is off while the
                    // switch happens.
                    if (actJob.getStartTime() != 0) {
                        //create new job if the actual one has already been started
                        redrawNow = false;
                        actJob = projectList.getActProject().copyOldJob(actJob, "", true, false);
                        projectList.getActProject().getJobList().setActJob(Integer.valueOf(actJob.getJobID()));
                        redrawNow = true;
                    }
                    //run EHT-Script
                    EHTScript script = new EHTScript(controldata);
                    // The third argument is true when the combo is on automatic, index 0.
                    script.runEHTScript(ehtAONames, ehtAOIndices, comboNumberUnpaired.getSelectedIndex() == 0,
                            actJob.getWorkingDirectoryPath());
                    //convert EHT-Output to moList and set it as new moList
                    SCFMOList molist = MOHandler.processMOS(controldata);
                    if (molist.getNrOfMOs() != 0) {
                        projectList.getActProject().getJobList().getActJob().addPanelWasVisited(GuiParameter.MOLECULAR_ATTRIBUTES);
                    }
                    molecule.setMOList(molist, controldata.getControlField("ecp").isActive());
                    //reset Combo-Multiplicity
                    comboNumberUnpaired.setSelectedIndex(0);
                    comboNumberUnpaired.setEnabled(false);
                    draw();
                } catch (NumberFormatException nef) {
                    CbLog.getErrorLogger().log(Level.WARNING, nef.getMessage(), nef);
                    JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PLEASE_ENTER_AN_INTEGER_VALUE_FOR_CHARGE"));
                    return;
                } catch (Exception emu) {
                    CbLog.getErrorLogger().log(Level.WARNING,
                            resBTmoleX.getString("MESS_CANNOT_CREATE_MOLECULAR_ORBITALS") + "\n " + emu.getMessage(), emu);
                    JOptionPane.showMessageDialog(this, emu.getMessage());
                    return;
                } finally {
                    if (getMainWindow() != null) {
                        getMainWindow().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        getMainWindow().getGlassPane().setVisible(false);
                    }
                }
                return;
            }
            if (e.getSource() == comboNumberUnpaired) {
                double numUnpaired = -1;
                if (comboNumberUnpaired.getSelectedIndex() < 5 && comboNumberUnpaired.getSelectedIndex() > 0) {//index 0 = automatic
                    comboNumberUnpaired.setEditable(false);
                    numUnpaired = (double) (comboNumberUnpaired.getSelectedIndex() - 1);
                } else if (comboNumberUnpaired.getSelectedIndex() == -1) {//editable input
                    numUnpaired = Double.parseDouble((String) comboNumberUnpaired.getSelectedItem()) - 1.0;
                    if (!(comboNumberUnpaired.getSelectedItem() + ".0").equals(comboNumberUnpaired.getItemAt(comboNumberUnpaired.getItemCount() - 1))
                            && !comboNumberUnpaired.getSelectedItem().equals(comboNumberUnpaired.getItemAt(comboNumberUnpaired.getItemCount() - 1))) {
                        comboNumberUnpaired.addItem("" + (numUnpaired + 1));
                    }
                } else if (comboNumberUnpaired.getSelectedIndex() == 5) {//set editable
                    comboNumberUnpaired.setEditable(true);
                    comboNumberUnpaired.setSelectedItem("");
                    comboNumberUnpaired.repaint();
                } else if (comboNumberUnpaired.getSelectedIndex() > 5) {
                    numUnpaired = Double.parseDouble((String) comboNumberUnpaired.getSelectedItem()) - 1.0;
                }
                // Only a count that differs from the stored one is written. Automatic (-1) leaves
                // the list unchanged.
                if (moList.getNrOfUnpairedElectrons() != numUnpaired && numUnpaired >= 0) {
                    moList.setNrOfUnpairedElectrons(numUnpaired);
                }
                // Returning to automatic ends typed input.
                if (comboNumberUnpaired.getSelectedIndex() == 0) {
                    comboNumberUnpaired.setEditable(false);
                }

                return;
            }
            if (e.getSource() == btnDelete) {
                deleteMoList();
                graphPanel.repaint();
                tblMO.requestFocus();
                // After deleting, the molecule is told that symmetry changed, with this panel as
                // source.
                molecule.symChanged(this);
                return;
            }
            if (e.getSource() == cbFreeze) {
                if (cbFreeze.isSelected()) {
                    cpSubFreeze.setVisible(true);
                    // Only the exact "no freezing point" value triggers the default text, which is
                    // then applied through changeFreezePoint.
                    if (moList.getFreezingPoint() == -9.99999999E08) {
                        freezePointField.setText(resBTmoleX.getString("DEF_VALUE_MINUS_3"));
                        changeFreezePoint();
                    }
                } else {
                    cpSubFreeze.setVisible(false);
                    // Unchecking clears the field, resets the freezing point to the no-point value
                    // and notifies the molecule.
                    freezePointField.setText("");
                    moList.setFreezingPoint(-9.99999999E08, true);
                    molecule.molistSettingsChanged(this);
                }
                draw();
            }
        } catch (Exception eee) {
            CbLog.getErrorLogger().log(Level.WARNING, eee.getMessage(), eee);
        }
    }

    private void changeCharge() {
        try {
            // True while redraw writes the charge field itself, so the document listener call does
            // nothing then.
            if (noMessage) {
                return;
            }
            String charge;
            // All "+" signs are removed before parsing, so "+1" and "1" give the same charge.
            if (tfMolCharge.getText().indexOf("+") != -1) {
                charge = tfMolCharge.getText().replace("+", "");
            } else {
                charge = tfMolCharge.getText();
            }
            float chrg = Float.parseFloat(charge);
            //Check if the charge switches between closed and open shell for the current MO list
            if (moList.getNrOfMOs() > 0) {
                // An odd charge with a doubly occupied list, or an even charge with a singly
                // occupied list, asks for confirmation. For example, charge 1 with occupation 2
                // gives 1 % 2 = 1, which prompts. Cancel restores the molecule's charge in the
                // field and unchecks Fermi.
                if (((chrg % 2) != 0 && moList.getOccupation() == 2) ||
                        ((chrg % 2) != 1 && moList.getOccupation() == 1)) {
                    if (JOptionPane.showConfirmDialog(this,
                            resBTmoleX.getString("MESS_SWITCH_FROM_CLOSE_TO_OPEN_DEL_MOS_FIRST"),
                            resBCbasics.getString("DT_WARNING"),
                            JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                        cbFermi.setSelected(false);
                        tfMolCharge.setText("" + (int) molecule.getCharge());
                        return;
                    }
                }
            }
            // The old charge is kept so it can be restored if the user cancels below.
            float oldChrg = molecule.getCharge();
            molecule.setCharge(chrg, false);
            // A nonzero return from setOccupiedMOs is taken to mean the list cannot hold the new
            // occupation. The list is then replaced by an empty one whether or not the user
            // confirms; cancel only restores the old charge.
            if (moList.setOccupiedMOs(chrg) != 0) {
                if (JOptionPane.showConfirmDialog(this,
                        resBTmoleX.getString("MESS_NOT_ENOUGH_MOLECULAR_ORBITALS_REDO_EHT") + chrg,
                        resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                    molecule.setCharge(oldChrg);
                    cbFermi.setSelected(false);
                }
                //fill an empty molist into the molecule
                molecule.setMOList(new SCFMOList(), controldata.getControlField("ecp").isActive());
                moList = molecule.getMOList();
            }
            // The diagram is repainted and the molecule is told that MO settings changed,
            // including after the list was emptied.
            graphPanel.repaint();
            tblMO.requestFocus();
            molecule.molistSettingsChanged(this);
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PLEASE_ENTER_AN_INTEGER_VALUE_FOR_CHARGE"));
            return;
        }
    }

    //Writes the Fermi text fields into the control data on enter and on focus loss
    class FermiListener implements ActionListener, FocusListener {

        /**
         * On Enter the value is written into its "fermi" sub-option and focus moves to the next
         * field, in the order initial temperature, final temperature, annealing factor, gap
         * criterion, stop criterion.
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == tfInitTemp) {
                //can be 0
                if (tfInitTemp.getText().indexOf("-") == -1) {
                    controldata.getControlField("fermi").setSubOption("tmstrt", tfInitTemp.getText());
                    tfFinalTemp.requestFocus();
                } else {
                    JOptionPane.showMessageDialog(MOPanel.this,
                            resBTmoleX.getString("MESS_INITIAL_TEMPERATURE_MUST_BE_POSITIV"));
                }
            } else if (ae.getSource() == tfFinalTemp) {
                // Same rule as the initial temperature: any "-" refuses the value.
                if (tfFinalTemp.getText().indexOf("-") == -1) {
                    controldata.getControlField("fermi").setSubOption("tmend", tfFinalTemp.getText());
                    tfAnnFactor.requestFocus();
                } else {
                    JOptionPane.showMessageDialog(MOPanel.this,
                            resBTmoleX.getString("MESS_FINAL_TEMPERATURE_MUST_BE_POSITIV"));
                }
            } else if (ae.getSource() == tfAnnFactor) {
                // Annealing factor, gap and stop criteria are written as typed, without any check.
                controldata.getControlField("fermi").setSubOption("tmfac", tfAnnFactor.getText());
                tfGapCrit.requestFocus();
            } else if (ae.getSource() == tfGapCrit) {
                controldata.getControlField("fermi").setSubOption("hlcrt", tfGapCrit.getText());
                tfStopCrit.requestFocus();
            } else if (ae.getSource() == tfStopCrit) {
                controldata.getControlField("fermi").setSubOption("stop", tfStopCrit.getText());
            }
        }

        /**
         * Nothing is done on focus gain; values are committed only on focus loss or Enter.
         */
        @Override
        public void focusGained(FocusEvent fe) {
        }

        @Override
        public void focusLost(FocusEvent fe) {
            // Focus loss writes the same sub-options as Enter, but silently skips temperatures
            // containing "-" and does not move focus.
            if (fe.getSource() == tfInitTemp) {
                if (tfInitTemp.getText().indexOf("-") == -1) {
                    controldata.getControlField("fermi").setSubOption("tmstrt", tfInitTemp.getText());
                }
            } else if (fe.getSource() == tfFinalTemp) {
                if (tfFinalTemp.getText().indexOf("-") == -1) {
                    controldata.getControlField("fermi").setSubOption("tmend", tfFinalTemp.getText());
                }
            } else if (fe.getSource() == tfAnnFactor) {
                controldata.getControlField("fermi").setSubOption("tmfac", tfAnnFactor.getText());
            } else if (fe.getSource() == tfGapCrit) {
                controldata.getControlField("fermi").setSubOption("hlcrt", tfGapCrit.getText());
            } else if (fe.getSource() == tfStopCrit) {
                controldata.getControlField("fermi").setSubOption("stop", tfStopCrit.getText());
            }
        }
    }

    //Delete all MOs but keep the number of unpaired electrons
    private void deleteMoList() {
        // A fresh empty list keeps the old count of unpaired electrons, so the chosen multiplicity
        // survives the deletion.
        double dblReset = moList.getNrOfUnpairedElectrons();
        moList = new SCFMOList();
        moList.setNrOfUnpairedElectrons(dblReset);
        molecule.setMOList(moList, controldata.getControlField("ecp").isActive());
        // An empty list can take a new multiplicity again, so the combo is re-enabled before the
        // redraw.
        comboNumberUnpaired.setEnabled(true);
        draw();
    }

    /**
     * Reads freezePointField and stores its value on the MO list, then pushes the list back to the
     * molecule, redraws and notifies.
     */
    public void changeFreezePoint() {
        String fp = freezePointField.getText();
        // Empty text changes nothing.
        if (fp.length() > 0) {
            // "none" in any case stores the no-freezing-point value.
            if (fp.equalsIgnoreCase("none")) {
                moList.setFreezingPoint(-9.99999999E08, true);
            } else {
                try {
                    moList.setFreezingPoint(Double.parseDouble(fp), true);
                } catch (NumberFormatException nfe) {
                    // Text that is neither a number nor "none" is ignored, without a message or a
                    // redraw.
                    return;
                }
            }
            // The list is set back on the molecule so the new freezing point is applied before the
            // redraw reads it.
            molecule.setMOList(moList, controldata.getControlField("ecp").isActive());
            draw();
            graphPanel.repaint();
            tblMO.requestFocus();
            molecule.molistSettingsChanged(this);
        }
    }

    /**
     * Applies the charge while it is typed: each insertion that leaves a parseable number calls
     * changeCharge.
     */
    class MyDocumentListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            try {
                // Empty text and partial input such as "-" fail the parse here and are dropped
                // silently, so changeCharge only sees numbers.
                if (tfMolCharge.getText().length() > 0) {
                    Float.parseFloat(tfMolCharge.getText());
                    changeCharge();
                }
            } catch (Exception e1) {
            }
        }

        /**
         * Deleting characters applies nothing; the shorter value takes effect only with the next
         * insertion or on Enter.
         */
        @Override
        public void removeUpdate(DocumentEvent e) {
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            //Plain text components do not fire these events
        }
    }
}
