package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.util.machineManagement.MachineManagementDialog;
import de.zenrinia.cosmobuild.gui.CGridbagConstraints;
import de.zenrinia.tmolex.ORGui.CMenuItem;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.jobAttributes.jobTemplates.JobTemplatesPanel;
import de.zenrinia.tmolex.menus.jobAttributes.pes.PesTable;
import de.zenrinia.tmolex.panels.properties.PlotOrbitalsPropertiesPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.TreeMap;
import java.util.regex.Pattern;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

/**
 * Tab for choosing the job type, editing the options of that type and starting the job. Most
 * options are read from controldata on each draw(), so the job type menu and sub panels reflect
 * the active job.
 */
public class StartJobPanel extends TmolexPanel implements ActionListener {

    public static String NATRIUM_D_LINE = "589";
    public static String FREQUENCIES = "1064 946";
    // GUI elements
    private CbPanel pAll;
    private CbPanel pJobType;
    private JMenuBar mBar;
    private LabelJobType lblChosenJobType;
    private Insets lblInsets;
    private CbPanel pOutMethod;
    private MethodPanel pMethod;
    private ContinuePanel cpContinue;
    private CbPanel pLeftPanel;
    private CbPanel pRightPanel;
    private CGridbagConstraints gbc;
    //===================== NMR Panel ===============================================
    CbPanel pNmr;
    private CbTextField tfADiskSpace;
    private CbTextField tfNrOfIntegrals;
    //================= frequency Panel=============================================
    CbPanel pFrequency;
    private CbRadioButton rbAllFrequencies;
    private CbRadioButton rbLowestEigenvalues;
    private CbCheckBox cbGenerateHessianForTrans;
    private CbTextField tfNrOfFrequencies;
    private CbCheckBox cbNumerically;
    private CbCheckBox cbGradientCheck;
    private CbCheckBox cbUseEconomicNotCentral;
    private CbCheckBox cbRecognizeFrozenCartesian;
    private CbLabel lblDiffIncrement;
    private CbTextField tfDiffIncrement;
    //===================================Spectra (Excitation Energies) =========================================
    private CbPanel pSpectrum;
    private final CbPanel pSingleTrip = new CbPanel(new GridBagLayout());
    private final ButtonGroup bgSinTrip = new ButtonGroup();
    private CbRadioButton rbSinglet;
    private CbRadioButton rbTriplet;
    private CbComboBox comboRpaTda;
    private CbCheckBox cbUnrestricted;
    private IrrepPanel pIrrep;
    /**
     * Index 0 is RPA and index 1 is TDA. draw() selects by these indices when it maps the
     * scfinstab content.
     */
    private static final String[] RPA_COMBO = new String[]{StartJobPanel.resBTmoleX.getString("LAB_RPA"), StartJobPanel.resBTmoleX.getString("LAB_TDA")};
    //===================================Polarizability============================
    private CbPanel pPolarizability;
    private CbLabel lblRaman;
    private CbLabel lblOpticalR;
    private static final String strRaman = StartJobPanel.resBTmoleX.getString("HTML_RAMAN_SCATTERINGCROSS_SECTIONS");
    private static final String strOpticalR = StartJobPanel.resBTmoleX.getString("MESS_PLEASE_ENTER_THE_LIST_OF_FREQUENCIES");
    private CbRadioButton rbStatic;
    private CbRadioButton rbDynamic;
    private CbTextArea taFrequencies;
    private JScrollPane spFrequencies;
    private CbComboBox comboUnitsFreq;
    //===================================Transition states/Woelfling =========================================
    private CbPanel pTransition;
    private CbPanel pWoelfling;
    private TxButton btnAdd2Geometry;
    private CbTextField tfNinter;
    private CbTextField tfMaxNumberOfIterations;
    private CbRadioButton rbNudgeElasticBand;
    private CbRadioButton rbGrowingStringMethod;
    private CbButton btnCheckStartGeometries;
    private CbTextField tfHessian;
    private CbTextField tfRedoHessianEachStep;
    //================= Fukui =============================================
    private CbPanel pFukui;
    private CbTextField tfChargeFukui1;
    private CbTextField tfMultiplicityFukui1;
    private CbTextField tfChargeFukui2;
    private CbTextField tfMultiplicityFukui2;
    //================= Potential energy scan =============================================
    private CbPanel pPotEnergyScan;
    private PesTable pesTable;
    private CbButton btnCreateConstraints;
    private CbRadioButton rbUnrelaxedScan;
    private CbRadioButton rbRelaxedScan;
    private CbRadioButton rbCurrentStructure;
    private CbRadioButton rbPreviousStructure;
    private ActionListener frequencyListener;
    private ActionListener excitedListener;
    //================= Density of states =============================================
    private CbPanel pDensityOfStates;
    private CbTextField tfWidth;
    private CbTextField tfEmin;
    private CbTextField tfEmax;
    private CbTextField tfPoints;
    public final int SAVEFILE = 13;
    private JobTemplatesPanel pTemplates;
    //============================= CbPanel Options ==========================================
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
    //==============Buttons===============
    private CbPanel pRunButtons;
    private CbButton btnRunLocal;
    private CbButton btnSave;
    private CbButton btnRunNetwork;
    private ActionListener runListener;
    private Job job;
    private final ProjectHandler projectHandler;
    private MachineManagementDialog runExternalDialog;
    private boolean startDraw = true;
    private Dimension menuBarDimension;
    private Dimension menuDimension;
    private GridBagLayout gridbagJobType;
    private final TreeMap<String, CMenuItem> menuitems;
    /**
     * Accepts an optional minus, at least one digit, then an optional fraction and exponent. For
     * example, "-12", "3.5", "1.0E-5" and "2E+3" all match, while ".5" does not match from its
     * first character.
     */
    private static final Pattern pNumber = Pattern.compile("-?\\d+\\.?\\d*E?\\+?-?\\d*");
    // flags etc
    private int last_err_message = 0;
    private transient boolean changeRunProperties = true;
    private transient boolean removeOldJobIdFromList = false;
    private static final int NUC_NOT_RUN_UHF = 7;
    private static final int NUC_NOT_RUN_FUNC = 8;
    private static final int SPEC3_NOT_RUN_FUNC = 10;
    private static final String[] functionalsNoExcited = {"tpss", "tpssh", "m06", "m062x", "pw6b95"};
    private static final String DEFAULT = "default";
    private PlotOrbitalsPropertiesPanel pPlotOrbitals = new PlotOrbitalsPropertiesPanel();
    public StartJobPanel(ProjectList projectList) {
        super(projectList);
        this.setName(resBTmoleX.getString("LAB_TAB_START_CALCULATION"));
        job = projectList.getActProject().getJobList().getActJob();
        projectHandler = new ProjectHandler(projectList, this);
        // Must exist before init(), because init() ends with draw(), and draw() looks up menu
        // items here.
        menuitems = new TreeMap<>();
        init();
    }

    /**
     * Creates the job type menu and all sub panels and lays them out.
     */
    private void init() {
        this.setLayout(new GridBagLayout());
        gbc = new CGridbagConstraints(1);
        pMethod = new MethodPanel(projectList);
        cpContinue = new ContinuePanel(projectList, 7);
        pLeftPanel = new CbPanel(new GridBagLayout());
        pRightPanel = new CbPanel(new GridBagLayout());
        pOutMethod = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_METHOD"));
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.weightx = 0.5d;
        gbc.weighty = 0.5d;
        gbc.fill = GridBagConstraints.BOTH;
        pOutMethod.add(pMethod, gbc);
        gbc.weightx = 0.5d;
        gbc.weighty = 0.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pAll = new CbPanel(new GridBagLayout());
        JobTypeItemValue.getItemValues();
        createMenuJobType();
        createPanelNmr();
        createPanelFrequency();
        createPanelSpectrum();
        createPanelPolarizability();
        createPanelTransitionStates();
        createPanelWoelfling();
        createPanelPes();
        createPanelDensityOfStates();
        createPanelFukui();
        createPanelTemplates();
        // left primary panel
        createPanelOptions();
        createPanelRunButtons();
        // right primary panel
        createPanelRessources();
        // gbc is shared and mutated; every add uses the values set at that moment. REMAINDER puts
        // each sub panel on its own row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // left primary panel,
        pLeftPanel.add(pJobType, gbc);
        gbc.weighty = 0.2;
        gbc.weightx = 0.5;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pLeftPanel.add(pNmr, gbc);
        pLeftPanel.add(pFrequency, gbc);
        pLeftPanel.add(pSpectrum, gbc);
        pLeftPanel.add(pPolarizability, gbc);
        pLeftPanel.add(pTransition, gbc);
        pLeftPanel.add(pWoelfling, gbc);
        pLeftPanel.add(pPotEnergyScan, gbc);
        pLeftPanel.add(pDensityOfStates, gbc);
        pLeftPanel.add(pFukui, gbc);
        pLeftPanel.add(pTemplates, gbc);
        pLeftPanel.add(pOptions, gbc);
        pLeftPanel.add(pPlotOrbitals, gbc);
        // make a little bit of space at the bottom
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0.2;
        pLeftPanel.add(Box.createVerticalBox(), gbc);
        // The stacked sub panels can exceed the window height, so the left side scrolls.
        JScrollPane spLeftPanel = new JScrollPane(pLeftPanel);
        gbc.weightx = 0.5d;
        gbc.weighty = 0.5d;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pRightPanel.add(pOutMethod, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        pRightPanel.add(pRessources, gbc);
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        pRightPanel.add(pRunButtons, gbc);
        // all panel
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        // gridwidth 1 followed by REMAINDER puts the scroll pane and the right panel on the same
        // row. With weightx 0.5 against 0.05, the left side gets about ten times more of any extra
        // width.
        pAll.add(spLeftPanel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0.05;
        pAll.add(pRightPanel, gbc);
        gbc.weightx = 0.5d;
        // Still REMAINDER, so the continue panel takes a full row. weighty 0 keeps it from growing
        // vertically.
        gbc.setGBCweightxyf(1.0d, 0.00d, GridBagConstraints.HORIZONTAL);
        pAll.add(cpContinue, gbc);
        gbc.setGBCweightxyf(1.0d, 1.0d, GridBagConstraints.BOTH);
        this.add(pAll, gbc);
        // Pinning minimum and maximum to the preferred size keeps the job type bar from being
        // stretched or squeezed by the GridBagLayout.
        pJobType.setMinimumSize(pJobType.getPreferredSize());
        pJobType.setMaximumSize(pJobType.getPreferredSize());
        // Every menu pops up beside the bar, offset by the width of the first menu plus 2 px. A
        // first menu 120 px wide, for example, opens all menus at x = 122.
        menuDimension = mBar.getMenu(0).getPreferredSize();
        for (int i = 0; i < mBar.getMenuCount(); i++) {
            mBar.getMenu(i).setMenuLocation((int) menuDimension.getWidth() + 2, 0);
        }
        menuBarDimension = mBar.getPreferredSize();
        // CPU count is editable only when MPI binaries were found. draw() calls
        // enableTfNoOfCpuToEdit() afterwards, which may change this again.
        if (Job.mpiBinariesDetected) {
            tfNoOfCpu.setEnabled(true);
        } else {
            tfNoOfCpu.setEnabled(false);
        }
        // Must come last, because draw() uses the PES table, the method panel and the spectrum
        // widgets created above.
        draw();
    }

    @Override
    public void draw() {
        super.draw();
        job = projectList.getActJob();
        // Without controldata, or while startDraw is false, only the active job is refreshed and
        // no widget is touched.
        if ((startDraw) && (controldata != null)) {
            pMethod.draw();
            pesTable.draw();
            // The constraints button is marked red while the scan table has no rows and green once
            // it has some. setForeground(null) makes the text colour inherit again.
            if (pesTable.getRowCount() == 0) {
                btnCreateConstraints.setBackground(new Color(255, 0, 0));
                btnCreateConstraints.setForeground(new Color(255, 0, 0));
            } else {
                btnCreateConstraints.setBackground(Color.GREEN);
                btnCreateConstraints.setForeground(null);
            }
            // Hidden on every draw; only setVisibleByJobTypeItemValue() below can show it again.
            pTemplates.setVisible(false);
            // Enable everything first so that no disabled state left over from the previous job
            // survives. enableMenuItemsForJob() then disables what the current job cannot use.
            enableMenuItemsAll(true);
            enableMenuItemsForJob();
            enableTfNoOfCpuToEdit();
            setSelectedJobTypeAndPanelValues();
            // A MultipleJob carries its own memory value; all other jobs take it from the control
            // data.
            if (job instanceof MultipleJob) {
                tfCore.setText(Double.toString(((MultipleJob) job).getCore()));
            } else {
                tfCore.setText(Double.toString(controldata.getUsedMemory()));
            }
            cbInternal.setSelected(controldata.getControlField("redundant").isActive());
            cbInternal.setEnabled(true);
            // ricc2 is active but the job type is not the excited state one: remove the state suboption
            if (controldata.getControlField("ricc2").isActive() && !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(lblChosenJobType.getJobTypeItemValue().getText())) {
                controldata.getControlField("ricc2").deleteSubOption("state");
                // After the state suboption is removed, an NMR job whose ricc2 content contains
                // "cc2", or a UV-Vis job whose content contains "mp2", falls back to the ground
                // state item. indexOf is a substring test, so any occurrence inside a longer word
                // also counts.
                if (TmoleX.getResBString("MI_JOB_ITEM_NMR").equals(lblChosenJobType.getJobTypeItemValue().getText()) && (controldata.getControlField("ricc2").getContent().indexOf("cc2") != -1)) {
                    lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).getJobTypeItemValue());
                } else if (TmoleX.getResBString("MI_JOB_ITEM_UV_VIS").equals(lblChosenJobType.getJobTypeItemValue().getText()) && (controldata.getControlField("ricc2").getContent().indexOf("mp2") != -1)) {
                    lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).getJobTypeItemValue());
                }
            }
            if (!controldata.getControlField("uhf").isActive()) {
                // initialize spectrum
                rbSinglet.setSelected(true);
                comboRpaTda.setSelectedItem(RPA_COMBO[0]);
                rbSinglet.setEnabled(true);
                rbTriplet.setEnabled(true);
                // The RPA/TDA choice is locked for job type levels of 3 and above, except 5 and
                // 11. For example, level 2 or 5 leaves the combo enabled, while level 3 or 4
                // disables it.
                if (job.getJobType().getLevel() >= 3 && job.getJobType().getLevel() != 5 && job.getJobType().getLevel() != 11) {
                    comboRpaTda.setEnabled(false);
                } else {
                    comboRpaTda.setEnabled(true);
                }
                cbUnrestricted.setSelected(false);
                // Checked in this order, and the first substring found wins. If none is present,
                // the singlet/RPA defaults set above remain.
                if (controldata.getControlField("scfinstab").isActive()) {
                    if (controldata.getControlField("scfinstab").getContent().indexOf("rpas") != -1) {
                        rbSinglet.setSelected(true);
                        comboRpaTda.setSelectedItem(RPA_COMBO[0]);
                    } else if (controldata.getControlField("scfinstab").getContent().indexOf("rpat") != -1) {
                        rbTriplet.setSelected(true);
                        comboRpaTda.setSelectedItem(RPA_COMBO[0]);
                    } else if (controldata.getControlField("scfinstab").getContent().indexOf("ciss") != -1) {
                        rbSinglet.setSelected(true);
                        comboRpaTda.setSelectedItem(RPA_COMBO[1]);
                    } else if (controldata.getControlField("scfinstab").getContent().indexOf("cist") != -1) {
                        rbTriplet.setSelected(true);
                        comboRpaTda.setSelectedItem(RPA_COMBO[1]);
                    }
                }
            } else {
                // Open shell: "urpa" selects RPA and "ucis" selects TDA. If neither is present,
                // the combo keeps its current selection.
                if (controldata.getControlField("scfinstab").getContent().indexOf("urpa") != -1) {
                    comboRpaTda.setSelectedItem(RPA_COMBO[0]);
                } else if (controldata.getControlField("scfinstab").getContent().indexOf("ucis") != -1) {
                    comboRpaTda.setSelectedItem(RPA_COMBO[1]);
                }
                // Inside a ButtonGroup, setSelected(false) alone does not deselect a button, so
                // the group selection is cleared first.
                bgSinTrip.clearSelection();
                rbSinglet.setSelected(false);
                rbSinglet.setEnabled(false);
                rbTriplet.setSelected(false);
                rbTriplet.setEnabled(false);
                cbUnrestricted.setSelected(true);
            }
            // Runs after all values are loaded. This can show panels again, including pTemplates,
            // which was hidden unconditionally above.
            setVisibleByJobTypeItemValue();
            pIrrep.setIrrepItemsFromControlData(controldata);
        }
    }

    /**
     * Walks the first HEADER.length rows of ALL. Every item name there must be a key of menuitems,
     * or get() returns null and setEnabled throws.
     */
    private void enableMenuItemsAll(boolean enable) {
        for (int i = 0; i < JobTypeItemValue.HEADER.length; i++) {
            for (int j = 0; j < JobTypeItemValue.ALL[i].length; j++) {
                menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(enable);
            }
        }
    }

    /**
     * Narrows the menu after enableMenuItemsAll(true). A MultipleTemplateJob gets only the
     * batch-header items. A TemplateJob gets only the template-header item that fits its template
     * count. Any other job is handled by job type. The template items are then switched off for
     * jobs that do not match them.
     */
    private void enableMenuItemsForJob() {
        if (job instanceof MultipleTemplateJob) {
            for (int i = 0; i < JobTypeItemValue.HEADER.length; i++) {
                for (int j = 0; j < JobTypeItemValue.ALL[i].length; j++) {
                    if (i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX.getResBString("MI_JOB_TYPE_BATCH"))) {
                        menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(true);
                    } else {
                        menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(false);
                    }
                }
            }
        } else if (job instanceof TemplateJob) {
            for (int i = 0; i < JobTypeItemValue.HEADER.length; i++) {
                for (int j = 0; j < JobTypeItemValue.ALL[i].length; j++) {
                    if (i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX.getResBString("MI_JOB_TYPE_TEMPLATE"))) {
                        // More than one template allows only the multiple-template item; zero or
                        // one allows only the single-template item.
                        if (((TemplateJob) job).getTemplateList().size() > 1) {
                            if (j == JobTypeItemValue.getIndexOfMenuItem(TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE"))) {
                                menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(true);
                            } else {
                                menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(false);
                            }
                        } else {
                            if (j == JobTypeItemValue.getIndexOfMenuItem(TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE"))) {
                                menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(true);
                            } else {
                                menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(false);
                            }
                        }
                    } else {
                        menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(false);
                    }
                }
            }
        } else { // enable by job type
            enableMenuItemsForJobType();
        }
        // template items stay enabled only for the matching template jobs
        if (!(job instanceof MultipleTemplateJob)) {
            menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH")).setEnabled(false);
        }
        if (!(job instanceof TemplateJob)) {
            menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE")).setEnabled(false);
            menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE")).setEnabled(false);
        }
    }

}
