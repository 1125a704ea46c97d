/*
 * Builds the start-calculation tab, which offers a vertical job-type menu, one option panel per
 * job type, a method panel, resource fields and the run and save buttons. Each draw() reads the
 * active job and its control data again. It enables only the menu items allowed for that job's
 * level, functional and control fields, picks the label that matches the stored job, and shows
 * just the panels that label needs. Pressing run or save goes through MyRunListener into
 * readSettingsAndSaveJob, which may build a new job and working directory, copies the panel values
 * into the JobType and control data, and writes the control file. startOrSaveJob then runs the job
 * locally, hands it to the machine dialog for a network run, or only saves it. lblChosenJobType is
 * the shared state that nearly every step reads, and startDraw is switched off while setNewJob
 * rebuilds a job so that draws in that window skip their work.
 */
package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.machineManagement.MachineManagementDialog;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.cosmobuild.gui.CGridbagConstraints;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.ORGui.CFont;
import de.zenrinia.tmolex.ORGui.CMenu;
import de.zenrinia.tmolex.ORGui.CMenuItem;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.ORio.TemplateReader;
import de.zenrinia.tmolex.ORio.WoelflingReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.handler.TemplateHandler;
import de.zenrinia.tmolex.io.xml.ProjectReader;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.jobAttributes.jobTemplates.JobTemplatesPanel;
import de.zenrinia.tmolex.menus.jobAttributes.pes.PesTable;
import de.zenrinia.tmolex.panels.properties.PlotOrbitalsPropertiesPanel;
import de.zenrinia.tmolex.projects.ExternalJob;
import de.zenrinia.tmolex.projects.ExternalMultipleTemplateJob;
import de.zenrinia.tmolex.projects.ExternalScanJob;
import de.zenrinia.tmolex.projects.ExternalTemplateJob;
import de.zenrinia.tmolex.projects.FunctionalList;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateJob;
import de.zenrinia.tmolex.projects.TemplateList;
import de.zenrinia.tmolex.scripthandling.WoelflingTest;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Tab for choosing the job type, editing the options of that type and starting the job. Most
 * options are read from controldata on each draw(), so the job type menu and sub panels reflect
 * the active job.
 * <p>
 * Panel that offers job types as menu items, each keyed by its resource string, and shows the
 * chosen type in lblChosenJobType.
 * This is the class to set up the component to select TK-jobs.
 * Holds the option panels for the different job types. Each createPanel method builds one panel
 * through the shared gbc.
 * Builds the option panels for starting a job and handles the events of their buttons, fields and
 * job-type menu items itself.
 */
@SuppressWarnings("serial")
public class StartJobPanel extends TmolexPanel implements ActionListener {

    /**
     * Default frequency text put into taFrequencies when the optical-rotation item is chosen and
     * the area is still empty.
     */
    public static String NATRIUM_D_LINE = "589";
    /**
     * Default frequency text put into taFrequencies when the dynamic hyperpolarizability item is
     * chosen and the area is empty.
     */
    public static String FREQUENCIES = "1064 946";
    // GUI elements
    private CbPanel pAll;
    /**
     * Titled panel that holds the vertical menu bar mBar on the left and lblChosenJobType on the
     * right.
     */
    private CbPanel pJobType;
    // first choice of the menu: including the corresponding menuItems
    private JMenuBar mBar;
    // LABEL FOR GEO INFO - JobType
    private LabelJobType lblChosenJobType;
    // insets for the JLabel in JobTypeMenu
    private Insets lblInsets;
    /**
     * Titled wrapper around pMethod, placed at the top of the right-hand column.
     */
    private CbPanel pOutMethod;
    private MethodPanel pMethod;
    private ContinuePanel cpContinue;
    private CbPanel pLeftPanel;
    private CbPanel pRightPanel;
    /**
     * One constraints object shared by init and every createPanel method. Each builder starts from
     * whatever weights, fill, anchor and insets the previous builder left behind, so reordering
     * the builders changes the layout.
     */
    private CGridbagConstraints gbc;
    //===================== NMR Panel ===============================================
    CbPanel pNmr;
    /**
     * Text of the disk-space field for the shielding job. nmrSelected parses it into the job's
     * disc space at level MP2 only.
     */
    private CbTextField tfADiskSpace;
    /**
     * Minimum number of integral passes. nmrSelected stores it as the job's traloop at level MP2.
     */
    private CbTextField tfNrOfIntegrals;
    //================= frequency Panel=============================================
    CbPanel pFrequency;
    /**
     * Together with rbLowestEigenvalues this forms a button group. Selecting it disables the
     * eigenvalue count and the Hessian checkbox.
     */
    private CbRadioButton rbAllFrequencies;
    private CbRadioButton rbLowestEigenvalues;
    /**
     * When ticked together with lowest eigenvalues, freqSelected activates the h0hessian and nomw
     * control fields.
     */
    private CbCheckBox cbGenerateHessianForTrans;
    /**
     * Its text becomes the content of the "les all" control field when lowest eigenvalues is
     * chosen.
     */
    private CbTextField tfNrOfFrequencies;
    /**
     * Toggles FREQ_NUMERICALLY. Its action listener enables or disables the four
     * numerical-differentiation controls below.
     */
    private CbCheckBox cbNumerically;
    private CbCheckBox cbGradientCheck;
    private CbCheckBox cbUseEconomicNotCentral;
    private CbCheckBox cbRecognizeFrozenCartesian;
    private CbLabel lblDiffIncrement;
    /**
     * Differentiation increment, parsed as a float into the numforce parameter. A parse failure
     * shows a message and keeps the previous parameter.
     */
    private CbTextField tfDiffIncrement;
    //===================================Spectra (Excitation Energies) =========================================
    private CbPanel pSpectrum;
    /**
     * Row that holds the singlet and triplet radio buttons and the RPA/TDA combo inside pSpectrum.
     */
    private final CbPanel pSingleTrip = new CbPanel(new GridBagLayout());
    /**
     * Group for singlet and triplet. draw clears it when uhf is active, so that neither button
     * stays selected.
     */
    private final ButtonGroup bgSinTrip = new ButtonGroup();
    private CbRadioButton rbSinglet;
    private CbRadioButton rbTriplet;
    /**
     * The selected entry is compared by equality with RPA_COMBO, so index 0 counts as RPA and
     * index 1 as TDA wherever the excitation codes are built.
     */
    private CbComboBox comboRpaTda;
    private CbCheckBox cbUnrestricted;
    private IrrepPanel pIrrep;
    /**
     * Localized RPA and TDA labels. They also act as the keys against which comboRpaTda's
     * selection is compared.
     */
    private static final String[] RPA_COMBO = new String[]{StartJobPanel.resBTmoleX.getString("LAB_RPA"), StartJobPanel.resBTmoleX.getString("LAB_TDA")};
    //===================================Polarizability============================
    private CbPanel pPolarizability;
    /**
     * Shown only for the Raman item. The optical and hyperpolarizability items show lblOpticalR or
     * neither.
     */
    private CbLabel lblRaman;
    private CbLabel lblOpticalR;
    private static final String strRaman = StartJobPanel.resBTmoleX.getString("HTML_RAMAN_SCATTERINGCROSS_SECTIONS");
    private static final String strOpticalR = StartJobPanel.resBTmoleX.getString("MESS_PLEASE_ENTER_THE_LIST_OF_FREQUENCIES");
    private CbRadioButton rbStatic;
    private CbRadioButton rbDynamic;
    /**
     * For dynamic runs polarizabilitySelected writes the unit, a line break and this text into
     * "scfinstab dynpol" or "scfinstab hyperpol". setExStateJobValues splits that content back at
     * its first whitespace.
     */
    private CbTextArea taFrequencies;
    private JScrollPane spFrequencies;
    /**
     * Filled from JobType.UNITS and enabled only while rbDynamic is selected.
     */
    private CbComboBox comboUnitsFreq;
    //===================================Transition states/Woelfling =========================================
    private CbPanel pTransition;
    /**
     * Reaction-path panel. Its fields feed the "woelfling" control field through
     * woelflingSelected.
     */
    private CbPanel pWoelfling;
    /**
     * Opens a second geometry. Its end color turns orange while no second molecule is set and
     * white once one is.
     */
    private TxButton btnAdd2Geometry;
    /**
     * Copied as raw text into the woelfling "ninter" sub-option.
     */
    private CbTextField tfNinter;
    /**
     * Copied as raw text into the woelfling "maxit" sub-option.
     */
    private CbTextField tfMaxNumberOfIterations;
    /**
     * Written as method "q" when selected, while rbGrowingStringMethod writes "qg".
     */
    private CbRadioButton rbNudgeElasticBand;
    private CbRadioButton rbGrowingStringMethod;
    /**
     * Enabled only when the job has not started, a second molecule is set and Job.binariesDetected
     * is true.
     */
    private CbButton btnCheckStartGeometries;
    /**
     * Raw text for the statpt "itrvec" sub-option. It is shown as 1 when that sub-option is blank.
     */
    private CbTextField tfHessian;
    /**
     * Raw text for the statpt "hssfreq" sub-option. It is shown as 0 when that sub-option is
     * blank.
     */
    private CbTextField tfRedoHessianEachStep;
    //================= Fukui =============================================
    private CbPanel pFukui;
    /**
     * Shown from JobType.getCharge1Fukui, or from a resource default when that is null.
     * fukuiSelected parses it back.
     */
    private CbTextField tfChargeFukui1;
    private CbTextField tfMultiplicityFukui1;
    private CbTextField tfChargeFukui2;
    private CbTextField tfMultiplicityFukui2;
    //================= Potential energy scan =============================================
    private CbPanel pPotEnergyScan;
    /**
     * Table of the fixed constraints. draw refreshes it and colours btnCreateConstraints by its
     * row count.
     */
    private PesTable pesTable;
    /**
     * Opens the molecule editor so that constraints can be defined. It is coloured red while the
     * table is empty and green otherwise.
     */
    private CbButton btnCreateConstraints;
    /**
     * Selecting it forces the current structure, disables the previous-structure choice and hides
     * pOptions, because no geometry optimization runs at each point.
     */
    private CbRadioButton rbUnrelaxedScan;
    private CbRadioButton rbRelaxedScan;
    /**
     * Passed to ScanJob or ExternalScanJob as the current-structure flag in setNewJob.
     */
    private CbRadioButton rbCurrentStructure;
    private CbRadioButton rbPreviousStructure;
    /**
     * Created in createPanelFrequency before any frequency control registers it.
     */
    private ActionListener frequencyListener;
    /**
     * Created in createPanelSpectrum. createPanelPolarizability also registers it, so the spectrum
     * panel must be built first.
     */
    private ActionListener excitedListener;
    //================= Density of states =============================================
    private CbPanel pDensityOfStates;
    /**
     * Density-of-states width. The literal text "default" means no value is sent, and dosSelected
     * relies on that same sentinel.
     */
    private CbTextField tfWidth;
    private CbTextField tfEmin;
    private CbTextField tfEmax;
    private CbTextField tfPoints;
    public final int SAVEFILE = 13;
    /**
     * Template panel. It is hidden on every draw and shown again for the template labels or by the
     * template-job loaders.
     */
    private JobTemplatesPanel pTemplates;
    //============================= CbPanel Options ==========================================
    private CbPanel pOptions;
    /**
     * Energy convergence exponent as an integer string. It is checked against scfconv on Enter and
     * passed to createParameter for geometry jobs.
     */
    private CbTextField tfEnergy;
    private CbTextField tfGradient;
    /**
     * Maximum geometry cycles. It is parsed with trim into createParameter, and Enter here moves
     * focus to the run-local button.
     */
    private CbTextField tfNoCycles;
    /**
     * Mirrors the redundant control field. Changing it through actionPerformed calls
     * actionCbInternal, which rewrites the optimize sub-options.
     */
    private CbCheckBox cbInternal;
    /**
     * Visible only for the DFT, DFT_DISP and DFT_PERIODIC levels on geometry jobs. It is read into
     * setIncludeWeightDerivatives.
     */
    private CbCheckBox cbWeightDerivatives;
    /**
     * Visible only for DFT_PERIODIC geometry jobs. It is read into setOptimizeCell.
     */
    private CbCheckBox cbOptimizeCellParameters;
    private CbPanel pRessources;
    /**
     * Memory in MB. Both setCoreData methods parse it as a double and fall back to 500.0 when
     * parsing fails. For example, "1500" gives 1500.0 and "abc" gives 500.0.
     */
    private CbTextField tfCore;
    /**
     * Disk size used in the scfintunit content by hartreeFockSelected and nmrSelected.
     * closeAllPanels resets it to the DEF_VALUE_0 text.
     */
    private CbTextField tfDisk;
    private CbLabel lblCore;
    /**
     * Selected by default. readSettingsAndSaveJob copies its state into Job.setDeleteFiles.
     */
    private CbCheckBox cbDeleteFiles;
    /**
     * CPU count. enableTfNoOfCpuToEdit resets it to the DEF_VALUE_1 text on every draw, and a
     * local run refuses values above the available processors.
     */
    private CbTextField tfNoOfCpu;
    //==============Buttons===============
    private CbPanel pRunButtons;
    private CbButton btnRunLocal;
    private CbButton btnSave;
    private CbButton btnRunNetwork;
    /**
     * Each of the three run buttons receives its own MyRunListener instance. The field keeps the
     * last one created.
     */
    private ActionListener runListener;
    /**
     * Active job. It is refreshed in draw, in projectChanged and in readSettingsAndSaveJob, and
     * startOrSaveJob may replace it with an external wrapper.
     */
    private Job job;
    private final ProjectHandler projectHandler;
    /**
     * Created on the first network run and reused afterwards through resetDialog.
     */
    private MachineManagementDialog runExternalDialog;
    /**
     * False while setNewJob builds a job, which makes draw skip everything after super.draw().
     */
    private boolean startDraw = true;
    /**
     * Stays null until init finishes. While it is null, LabelJobType sets only the text and leaves
     * the insets alone.
     */
    private Dimension menuBarDimension;
    private Dimension menuDimension;
    private GridBagLayout gridbagJobType;
    /**
     * Maps each item text from JobTypeItemValue.ALL to its menu item. Every enable call and label
     * lookup goes through this map, and if two headers share an item text the later put replaces
     * the earlier item.
     */
    private final TreeMap<String, CMenuItem> menuitems;
    /**
     * Finds a signed decimal number with an optional exponent part. In "unit=30 size=2000
     * file=twoint", searching from the index of "size=" finds "2000".
     */
    private static final Pattern pNumber = Pattern.compile("-?\\d+\\.?\\d*E?\\+?-?\\d*");
    // flags etc
    // to store the last displayed error message
    private int last_err_message = 0;
    /**
     * When false, the next project event of type CHANGE_JOB, CHANGE_PROJECT or READY_TO_RUN leaves
     * the cycle, energy and gradient fields as they are; the flag is set back to true right after.
     */
    private transient boolean changeRunProperties = true;
    /**
     * Reset to false at the start of readSettingsAndSaveJob, possibly set by setNewJob, and read
     * at the end of that method to close the old job id.
     */
    private transient boolean removeOldJobIdFromList = false; //previous job (id) in a temporarily state has a new job (created with a new id), 
    //so we have to remove the old from the list
    private static final int NUC_NOT_RUN_UHF = 7;
    /**
     * Same value as the literal used for last_err_message when shielding is refused for the chosen
     * functional.
     */
    private static final int NUC_NOT_RUN_FUNC = 8;
    /**
     * Same value as the literal used for last_err_message when Raman is refused for the chosen
     * functional.
     */
    private static final int SPEC3_NOT_RUN_FUNC = 10;
    /**
     * Lower-case functional names. hasFunctionalNoExicted matches them case-insensitively against
     * both the job type functional and the dft "functional" sub-option.
     */
    private static final String[] functionalsNoExcited = {"tpss", "tpssh", "m06", "m062x", "pw6b95"};
    private static final String DEFAULT = "default";
    /**
     * Built at field initialization, before the constructor body runs, so it exists when init adds
     * it to pLeftPanel.
     */
    private PlotOrbitalsPropertiesPanel pPlotOrbitals = new PlotOrbitalsPropertiesPanel();
    /**
     * The constructor must fill job, projectHandler and menuitems before init, because init builds
     * the menu into menuitems and ends with draw(), which reads job.
     */
    public StartJobPanel(ProjectList projectList) {
        super(projectList);
        this.setName(resBTmoleX.getString("LAB_TAB_START_CALCULATION"));
        // The job is taken from the active project here, so the draw at the end of init has a job
        // to read.
        job = projectList.getActProject().getJobList().getActJob();
        projectHandler = new ProjectHandler(projectList, this);
        // menuitems has to exist before init, since createMenuJobType puts every item into it.
        menuitems = new TreeMap<>();
        init();
    }

    /**
     * Creates the job type menu and all sub panels and lays them out.
     */
    private void init() {
        // Creates every sub-panel, lays out the left scroll column and the right column, sizes the
        // menu bar, and finally runs draw() to load the active job.
        this.setLayout(new GridBagLayout());
        gbc = new CGridbagConstraints(CGridbagConstraints.STANDARD);
        pMethod = new MethodPanel(projectList);
        // The ContinuePanel spans the full width below both columns and is added with zero
        // vertical weight.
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
        // Runs before createMenuJobType, which builds the menus from JobTypeItemValue.HEADER and
        // ALL.
        JobTypeItemValue.getItemValues();
        createMenuJobType();
        // The builders below all share gbc. createPanelSpectrum must precede
        // createPanelPolarizability because it creates excitedListener, and
        // createPanelTransitionStates reads pAll's background, so pAll is created first.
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
        // An empty vertical box with weight 0.2 takes up the spare height, so the visible panels
        // stay at the top.
        pLeftPanel.add(Box.createVerticalBox(), gbc);
        // Only the left column scrolls. The method, resources and run panels on the right stay
        // fixed.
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
        pAll.add(spLeftPanel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // A right column weight of 0.05 against the left column's 0.5 gives most of the extra
        // width to the option panels.
        gbc.weightx = 0.05;
        pAll.add(pRightPanel, gbc);
        gbc.weightx = 0.5d;
        gbc.setGBCweightxyf(1.0d, 0.00d, GridBagConstraints.HORIZONTAL);
        pAll.add(cpContinue, gbc);
        gbc.setGBCweightxyf(1.0d, 1.0d, GridBagConstraints.BOTH);
        this.add(pAll, gbc);
        // Fixes the job-type panel at its preferred size, so it does not stretch when option
        // panels appear or disappear.
        pJobType.setMinimumSize(pJobType.getPreferredSize());
        pJobType.setMaximumSize(pJobType.getPreferredSize());
        // Takes the width of the first menu and opens every menu that many pixels plus 2 to the
        // right at height 0, so the submenus of the vertical bar open sideways.
        menuDimension = mBar.getMenu(0).getPreferredSize();
        for (int i = 0; i < mBar.getMenuCount(); i++) {
            mBar.getMenu(i).setMenuLocation((int) menuDimension.getWidth() + 2, 0);
        }
        // From here on menuBarDimension is non-null, so the label set by the following draw also
        // gets its row insets.
        menuBarDimension = mBar.getPreferredSize();
        // Sets the initial CPU field state. draw replaces it right away through
        // enableTfNoOfCpuToEdit.
        if (Job.mpiBinariesDetected) {
            tfNoOfCpu.setEnabled(true);
        } else {
            tfNoOfCpu.setEnabled(false);
        }
        draw();
    }

    /**
     * Refreshes job, redraws the method panel and constraint table, recomputes which menu items
     * are enabled, chooses the label and panel values from the stored job, fills the memory,
     * internal-coordinate and spectrum controls from the control data, and then shows the matching
     * panels.
     */
    @Override
    public void draw() {
        super.draw();
        // Read on every draw, even while startDraw is false, so job always points at the active
        // job.
        job = projectList.getActJob();
        if ((startDraw) && (controldata != null)) {
            pMethod.draw();
            pesTable.draw();
            // A scan needs constraints, so the create button is coloured red while the table has
            // no rows and green once it has any.
            if (pesTable.getRowCount() == 0) {
                btnCreateConstraints.setBackground(new Color(255, 0, 0));
                btnCreateConstraints.setForeground(new Color(255, 0, 0));
            } else {
                btnCreateConstraints.setBackground(Color.GREEN);
                btnCreateConstraints.setForeground(null);
            }
            // Hidden first. The template loaders or setVisibleByJobTypeItemValue show it again
            // when the job or label needs it.
            pTemplates.setVisible(false);
            // Everything is enabled before enableMenuItemsForJob runs, because that method mostly
            // only disables items. Without this reset, items disabled for an earlier job would
            // stay disabled.
            enableMenuItemsAll(true);
            enableMenuItemsForJob();
            enableTfNoOfCpuToEdit();
            setSelectedJobTypeAndPanelValues();
            // A MultipleJob keeps its own memory value, while any other job shows the used memory
            // from its control data.
            if (job instanceof MultipleJob) {
                tfCore.setText(Double.toString(((MultipleJob) job).getCore()));
            } else {
                tfCore.setText(Double.toString(controldata.getUsedMemory()));
            }
            cbInternal.setSelected(controldata.getControlField("redundant").isActive());
            cbInternal.setEnabled(true);
            // ricc2 is active but the job type is not the excited state one: remove the state suboption
            if (controldata.getControlField("ricc2").isActive() && !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(lblChosenJobType.getJobTypeItemValue().getText())) {
                // This removes the ricc2 "state" sub-option from the control data itself, not only
                // from the display.
                controldata.getControlField("ricc2").deleteSubOption("state");
                if (TmoleX.getResBString("MI_JOB_ITEM_NMR").equals(lblChosenJobType.getJobTypeItemValue().getText()) && (controldata.getControlField("ricc2").getContent().indexOf("cc2") != -1)) {
                    // A shielding label whose ricc2 content contains "cc2", or a UV-vis label
                    // whose ricc2 content contains "mp2", falls back to the ground-state item.
                    lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).getJobTypeItemValue());
                } else if (TmoleX.getResBString("MI_JOB_ITEM_UV_VIS").equals(lblChosenJobType.getJobTypeItemValue().getText()) && (controldata.getControlField("ricc2").getContent().indexOf("mp2") != -1)) {
                    lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).getJobTypeItemValue());
                }
            }
            // In the closed-shell case, singlet and RPA become the defaults before scfinstab is
            // inspected.
            if (!controldata.getControlField("uhf").isActive()) {
                // initialize spectrum
                rbSinglet.setSelected(true);
                comboRpaTda.setSelectedItem(RPA_COMBO[0]);
                rbSinglet.setEnabled(true);
                rbTriplet.setEnabled(true);
                // The RPA/TDA choice is locked for job type levels of 3 and above, except DFT_DISP
                // and DFT_PERIODIC. For example, level DFT or DFT_DISP leaves the combo enabled,
                // while level MP2 or CC2 disables it.
                if (job.getJobType().getLevel() >= 3 && job.getJobType().getLevel() != JobType.DFT_DISP && job.getJobType().getLevel() != JobType.DFT_PERIODIC) {
                    // For example, a job at level MP2 has its RPA/TDA combo disabled here.
                    comboRpaTda.setEnabled(false);
                } else {
                    comboRpaTda.setEnabled(true);
                }
                cbUnrestricted.setSelected(false);
                // The tokens are checked in order "rpas", "rpat", "ciss", "cist": rpas gives
                // singlet RPA, rpat triplet RPA, ciss singlet TDA and cist triplet TDA. Content
                // without any of them keeps the singlet RPA defaults.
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
                // In the unrestricted case "urpa" selects RPA and "ucis" selects TDA. Otherwise
                // the combo keeps its previous entry.
                if (controldata.getControlField("scfinstab").getContent().indexOf("urpa") != -1) {
                    comboRpaTda.setSelectedItem(RPA_COMBO[0]);
                } else if (controldata.getControlField("scfinstab").getContent().indexOf("ucis") != -1) {
                    comboRpaTda.setSelectedItem(RPA_COMBO[1]);
                }
                // Swing does not deselect a radio button in a ButtonGroup through
                // setSelected(false), so the group is cleared first. Both buttons are then
                // disabled because spin is not selectable here.
                bgSinTrip.clearSelection();
                rbSinglet.setSelected(false);
                rbSinglet.setEnabled(false);
                rbTriplet.setSelected(false);
                rbTriplet.setEnabled(false);
                cbUnrestricted.setSelected(true);
            }
            // Runs after the label has been chosen, so the visible panels follow the label that
            // was just set.
            setVisibleByJobTypeItemValue();
            // The irrep panel reads its values straight from the control data on every draw.
            pIrrep.setIrrepItemsFromControlData(controldata);
        }
    }

    /**
     * Sets the enabled state of every item listed in JobTypeItemValue.ALL, going through each
     * header row in turn.
     */
    private void enableMenuItemsAll(boolean enable) {
        for (int i = 0; i < JobTypeItemValue.HEADER.length; i++) {
            for (int j = 0; j < JobTypeItemValue.ALL[i].length; j++) {
                menuitems.get((JobTypeItemValue.ALL[i][j])).setEnabled(enable);
            }
        }
    }

    /**
     * Template jobs get only the items of their own header. Any other job is handled by level in
     * enableMenuItemsForJobType, and finally the three template items are switched off for jobs of
     * the wrong class.
     */
    private void enableMenuItemsForJob() {
        // A MultipleTemplateJob keeps every item under the batch header enabled and every other
        // item disabled.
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
                        // In a TemplateJob with more than one template, only TEMPLATE_MULTIPLE
                        // stays enabled, and SINGLE otherwise. For example, three templates enable
                        // MULTIPLE, while one template or a null list enables SINGLE.
                        if (((TemplateJob) job).getTemplateList() != null && ((TemplateJob) job).getTemplateList().size() > 1) {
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
            // Runs after every branch above, so the batch item is enabled only while the job is a
            // MultipleTemplateJob.
            menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH")).setEnabled(false);
        }
        if (!(job instanceof TemplateJob)) {
            menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE")).setEnabled(false);
            menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE")).setEnabled(false);
        }
    }

	
	/**
	 * enable or disable the menu items according to the given job type
	 */
	private void enableMenuItemsForJobType()
	{
		// The level block here sets a base state. The cosmo, symmetry, soghf and
		// functional-feature blocks that follow run for every level, in this order, so a later
		// block can undo an earlier choice. For example, cosmo turns VCD back on, but the symmetry
		// test right after may turn it off again.
		if(job.getJobType().getLevel() == JobType.CCSD || job.getJobType().getLevel() == JobType.CCSDT
				|| (job.getJobType().getLevel() == JobType.MP2 && job.getControlData().getControlField("pnoccsd").isActive()))
		{
			// For levels CCSD and CCSDT, or level MP2 with pnoccsd active, only the single-point
			// ground-state energy item and the ground-state PES item stay enabled. Every other
			// item under every header is disabled.
			for(int i = 0; i < JobTypeItemValue.HEADER.length; i++)
			{
				// The ground-state PES item is enabled only when the level is not SEMI_EMP, which
				// is tested together with the item index.
				for(int j = 0; j < JobTypeItemValue.ALL[i].length; j++)
				{
					if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX.getResBString("MI_JOB_TYPE_SINGLE_POINT"))
							|| i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX
									.getResBString("MI_JOB_TYPE_PES")))
					{
						if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX
								.getResBString("MI_JOB_TYPE_SINGLE_POINT"))
								&& j == JobTypeItemValue.getIndexOfMenuItem(TmoleX
										.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE")))
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
						}
						else if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX.getResBString("MI_JOB_TYPE_PES"))
								&& j == JobTypeItemValue.getIndexOfMenuItem(TmoleX
										.getResBString("MI_JOB_ITEM_GROUND_STATE_PES"))
								&& job.getJobType().getLevel() != JobType.SEMI_EMP)
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
						}
						else
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
						}
					}
					else
					{
						menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
					}
				}
			}
		}
		else if(job.getJobType().getLevel() != JobType.CC2
				&& job.getJobType().getLevel() != JobType.ADC2
				&& job.getJobType().getLevel() != JobType.MP2)
		{
			// Reached for every level except CCSD, CCSDT, CC2, ADC2 and MP2.
			if(job.getJobType().getLevel() != JobType.DFT_DISP && job.getJobType().getLevel() != JobType.DFT)
			{
				if(job.getJobType().getLevel() == JobType.DFT_PERIODIC || job.getJobType().getLevel() == JobType.RI_RPA
						|| job.getJobType().getLevel() == JobType.SEMI_EMP)
				{
					// Everything is disabled first, so levels DFT_PERIODIC, RI_RPA and SEMI_EMP
					// offer only the items enabled below.
					enableMenuItemsAll(false);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE"))
							.setEnabled(true);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE"))
							.setEnabled(true);
					
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES"))
							.setEnabled(true);
					// Level SEMI_EMP gets no energy gradient, IR or density of states. Of the
					// extras it gets only the reaction path item.
					if(job.getJobType().getLevel() != JobType.SEMI_EMP)
					{
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT"))
								.setEnabled(true);
					}
					// DFT_PERIODIC adds density of states, RI_RPA adds the reaction path and IR
					// items instead, and SEMI_EMP adds only the reaction path.
					if(job.getJobType().getLevel() == JobType.DFT_PERIODIC)
					{
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES"))
								.setEnabled(true);
					}
					else if(job.getJobType().getLevel() != JobType.SEMI_EMP)
					{
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS"))
								.setEnabled(true);
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_IR"))
								.setEnabled(true);
					}
					else
					{
						menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS"))
								.setEnabled(true);
					}
				}
				
				else if(job.getJobType().getLevel() == JobType.HF)
				{
					// For HF only the moments item is disabled. Levels that reach no branch in
					// this block keep everything draw enabled.
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_MOMENTS"))
							.setEnabled(false);
				}
			}
			else
			{
				// Only levels DFT_DISP and DFT reach this branch.
				if(hasFunctionalNoExicted(job))
				{
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE"))
							.setEnabled(false);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES"))
							.setEnabled(false);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD"))
							.setEnabled(false);
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD"))
							.setEnabled(false);
				}
				if(job.getJobType().getLevel() == JobType.DFT_DISP)
				{
					menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_NMR")).setEnabled(false);
				}
				// Every DFT or DFT_DISP job loses the moments item, whatever its functional.
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_MOMENTS")).setEnabled(false);
			}
		}
		else
		{
			// Levels CC2, ADC2 and MP2 reach this branch. These items are disabled, and all others
			// keep their earlier state.
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_RAMAN")).setEnabled(false);
			// These are disabled for CC2, ADC2 and MP2 alike, and the items not named here keep
			// the state set in draw.
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_OPTICAL")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_WIBERG")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_FUKUI")).setEnabled(false);
			// MP2 also loses every excited-state item, while CC2 and ADC2 keep them.
			if(job.getJobType().getLevel() == JobType.MP2)
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")).setEnabled(false);
			}
			// && binds tighter than ||, so the spin test applies only to level MP2. Levels CC2 and
			// ADC2 always lose NMR.
			if(job.getJobType().getLevel() == JobType.CC2 || job.getJobType().getLevel() == JobType.ADC2
					|| job.getJobType().getLevel() == JobType.MP2 && job.getJobType().getSpin() != JobType.NONE)
			{
				// For example, an MP2 job with spin NONE keeps NMR, while any CC2 job loses it.
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_NMR")).setEnabled(false);
			}
		}
		// Runs after the level block, so with cosmo active NMR and VCD are enabled even for levels
		// that disabled them above, such as CC2. Excited states, Raman and the excited gradient
		// are turned off.
		if(controldata.getControlField("cosmo").isActive())
		{
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(true);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_NMR")).setEnabled(true);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_RAMAN")).setEnabled(false);
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")).setEnabled(false);
		}
		// VCD remains possible only for a C1 symmetry, no uhf, and a functional outside
		// functionalsNoExcited. This test runs after the cosmo block and can disable the VCD item
		// it enabled.
		if(!controldata.getControlField("symmetry").getContent().equalsIgnoreCase("C1")
				|| controldata.getControlField("uhf").isActive() || hasFunctionalNoExicted(job))
		{
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
		}
		// With soghf active, every item is set again. The ground state and the single-point items
		// are on, under the spectra header only UV-vis is on and only while uhf is off, and
		// everything else, including the VE and gradient excited items, is off.
		if(controldata.getControlField("soghf").isActive())
		{
			for(int i = 0; i < JobTypeItemValue.HEADER.length; i++)
			{
				for(int j = 0; j < JobTypeItemValue.ALL[i].length; j++)
				{
					if(JobTypeItemValue.ALL[i][j].equals(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")))
					{
						menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
					}
					else if(!JobTypeItemValue.ALL[i][j].equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE"))
							&& !JobTypeItemValue.ALL[i][j].equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")))
					{
						if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX.getResBString("MI_JOB_TYPE_SINGLE_POINT")))
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
						}
						else if(i == JobTypeItemValue.getHeaderIndexOfItem(TmoleX
								.getResBString("MI_JOB_TYPE_SPECTRA_EXCITED_STATES")))
						{
							if(JobTypeItemValue.ALL[i][j].equals(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS"))
									&& !controldata.getControlField("uhf").isActive())
							{
								menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(true);
							}
							else
							{
								menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
							}
						}
						else
						{
							menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
						}
					}
					else
					{
						menuitems.get(JobTypeItemValue.ALL[i][j]).setEnabled(false);
					}
				}
			}
		}
		// Only DFT and DFT_DISP jobs with a functional known to FunctionalList reach these tests.
		// A null or unknown functional skips them, and each missing feature only disables items.
		if(job.getJobType() != null && (job.getJobType().getLevel() == JobType.DFT || job.getJobType().getLevel() == JobType.DFT_DISP)
				&& job.getJobType().getFunctional() != null
				&& FunctionalList.getInstance().get(job.getJobType().getFunctional()) != null)
		{
			// Without the "GEO" feature both geometry optimizations are disabled, for the ground
			// and the excited state.
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("GEO"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")).setEnabled(false);
			}
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("FREQ"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_RAMAN")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT")).setEnabled(false);
			}
			// Without the "UVVIS" feature every response item is disabled, from UV-vis and the
			// polarizabilities to the vertical excitations.
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("UVVIS"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_OPTICAL")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE")).setEnabled(false);
			}
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("EXGRAD"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES")).setEnabled(false);
			}
			if(!FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("NMR"))
			{
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_NMR")).setEnabled(false);
				menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD")).setEnabled(false);
			}
		}
	}
	
	/**
	 * check if no excited jobs are possible with the given job
	 * 
	 * @param job
	 *            the job to be checked
	 * @return true if there is no excited job possible
	 */
	private boolean hasFunctionalNoExicted(Job job)
	{
		// Returns true as soon as one listed name matches either the job type functional or the
		// dft "functional" sub-option, ignoring case. For example, "TPSS" in either place gives
		// true. String.equalsIgnoreCase returns false for a null argument, so a null functional
		// simply does not match.
		boolean noExcited = false;
		for(int i = 0; i < functionalsNoExcited.length; i++)
		{
			if(functionalsNoExcited[i].equalsIgnoreCase(job.getJobType().getFunctional()) ||
					functionalsNoExcited[i].equalsIgnoreCase(job.getControlData().getControlField("dft")
							.getSubOption("functional").getContent()))
			{
				noExcited = true;
				break;
			}
		}
		return noExcited;
	}
	
	/**
	 * Show the type of job as string and set the values in the panel according to the actual job
	 */
	private void setSelectedJobTypeAndPanelValues()
	{
		// The order of these tests decides the label. Defaults come first. MultipleTemplateJob is
		// tested before TemplateJob, so a job that is both is handled as multiple. Methods NMR and
		// FREQ/FREQ_NUMERICALLY are tested before ScanJob. The constrained-scan test at the end
		// only runs once no method code has matched.
		if(job.isDefaults())
		{
			// A defaults job skips the method tests entirely and gets the ground-state, CCSD
			// energy or scan label from setDefaultJobValues.
			setDefaultJobValues();
		}
		else if(job instanceof MultipleTemplateJob)
		{
			setMultipleTemplateJobValues();
		}
		else if(job instanceof TemplateJob)
		{
			setTemplateJobValues();
		}
		else if(job.getJobType().getMethod() == JobType.NMR)
		{
			setNmrJobValues();
		}
		else if(job.getJobType().getMethod() == JobType.FREQ || job.getJobType().getMethod() == JobType.FREQ_NUMERICALLY)
		{
			setFreqJobValues();
		}
		else if(job instanceof ScanJob)
		{
			setScanJobValues();
		}
		else if(job.getJobType().getMethod() == JobType.EX_STATE || job.getJobType().getMethod() == JobType.EX_STATE_VE
				|| job.getJobType().getMethod() == JobType.EX_STATE_GD)
		{
			setExStateJobValues();
		}
		else if(job.getJobType().getMethod() == JobType.TRANS)
		{
			setTransJobValues();
		}
		else if(job.getJobType().getMethod() == JobType.WOELFLING)
		{
			setWoelflingJobValues();
		}
		else if(job.getJobType().isGeo())
		{
			// isScan is evaluated last, after both constraint tests have passed. It is not a pure
			// test: when the molecule has a scan it clicks the PES menu item and a scan radio
			// button, which already sets the label and shows panels.
			if(job.getControlData().getMolecule()
					.getConstraints() != null
					&& job.getControlData().getMolecule().getConstraintCount() != 0
					&& isScan())
			{
				lblChosenJobType		.setJobTypeItemValue(menuitems.get(TmoleX
						.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")).getJobTypeItemValue());
			}
			else
			{
				lblChosenJobType.setJobTypeItemValue(menuitems
						.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).getJobTypeItemValue());
			}
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_FUKUI)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_FUKUI")).getJobTypeItemValue());
			setFukuiValues();
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_MULLIKEN)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_MULLIKEN"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_PABOON)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_PABOON"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_WIBERG)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_WIBERG")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_LOEWDIN)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems
					.get(TmoleX.getResBString("MI_JOB_ITEM_LOEWDIN")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_NBO)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems
					.get(TmoleX.getResBString("MI_JOB_ITEM_NBO")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_MOMENTS)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_MOMENTS"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_ESP_FIT)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_ESP_FIT_KOLLMAN)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems
					.get(TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT_KOLLMAN")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_EPN)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems
					.get(TmoleX.getResBString("MI_JOB_ITEM_EPN")).getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.VCD)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_VCD"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS"))
					.getJobTypeItemValue());
		}
		else if(job.getJobType().getMethod() == JobType.PROPERTY_DOS)
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES")).getJobTypeItemValue());
			setDOSValues();
		}
		else if(job.getControlData().getMolecule().getConstraints() != null
				&& job.getControlData().getMolecule().getConstraintCount() != 0
				&& isScan())
		{
			// Reached only by jobs that matched none of the method codes above and are not
			// geometry jobs.
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")).getJobTypeItemValue());
		}
		else if(projectList.getActJob().isBGradient())
		{
			// projectList.getActJob() is the job that draw has just stored in job, so this reads
			// the active job's gradient flag.
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT")).getJobTypeItemValue());
		}
		else
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(TmoleX
					.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE")).getJobTypeItemValue());
		}
	}
	
	/**
	 * start the job type panel with the values of a default job
	 */
	private void setDefaultJobValues()
	{
		// Uses the same constraint and isScan sequence as setSelectedJobTypeAndPanelValues. Here
		// the PES label comes from JobTypeItemValue.getItem rather than from menuitems.
		if(job.getControlData().getMolecule().getConstraints() != null
				&& job.getControlData().getMolecule().getConstraintCount() != 0
				&& isScan())
		{
			lblChosenJobType.setJobTypeItemValue(JobTypeItemValue.getItem(TmoleX
					.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")));
			// doClick goes through actionPerformed, which enables the previous-structure choice
			// and shows pOptions, rather than just selecting the button.
			rbRelaxedScan.doClick();
		}
		else if(job.getJobType().getLevel() == JobType.CCSD || job.getJobType().getLevel() == JobType.CCSDT
				|| (job.getJobType().getLevel() == JobType.MP2 && job.getControlData().getControlField("pnoccsd").isActive()))
		{
			// CCSD, CCSDT and MP2 with pnoccsd get the single-point energy label, matching the
			// only items enableMenuItemsForJobType leaves enabled for them.
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE")).getJobTypeItemValue());
		}
		else
		{
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")).getJobTypeItemValue());
			// This is a real click, so actionPerformed shows pOptions. Even the ground-state
			// default therefore starts with a relaxed scan choice.
			rbRelaxedScan.doClick();
		}
	}

	/**
	 * Loads the batch label, the extra info text and the template list into pTemplates, then sets
	 * its visibility and redraws it.
	 */
	private void setMultipleTemplateJobValues() {
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH")
		).getJobTypeItemValue());
		// An empty info string is passed as null rather than as an empty string.
		if (((MultipleTemplateJob) job).getMopacJobInfos().length() > 0) {
			pTemplates.setAddInfos(((MultipleTemplateJob) job).getMopacJobInfos());
		} else {
			pTemplates.setAddInfos(null);
		}
		// The job's own template list is used first. Without it, the list is read from the
		// template file into a new TemplateList.
		if ((((MultipleTemplateJob) job).getTemplateList() != null) &&
				(((MultipleTemplateJob) job).getTemplateList().size() > 0)) {
			pTemplates.setTemplateList(((MultipleTemplateJob) job).getTemplateList(),
					((MultipleTemplateJob) job).getTemplateFileName());
		} else if (((MultipleTemplateJob) job).getTemplateFile() != null) {
			TemplateList templateList = new TemplateList();
			try {
				new TemplateReader().readTemplate(templateList,
						new File(((MultipleTemplateJob) job).getTemplateFile()));
			} catch (Exception e) {
				// A failed read is only logged, and whatever the list holds by then is still
				// handed to pTemplates.
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
			pTemplates.setTemplateList(templateList,
					((MultipleTemplateJob) job).getTemplateFileName());
		} else {
			pTemplates.setTemplateList(null, null);
		}
		// The visibility test looks at the job's own list, not at a list just read from file, so a
		// job that only has a template file and no info text keeps the panel hidden here.
		if ((((MultipleTemplateJob) job).getMopacJobInfos().length() > 0) ||
				((((MultipleTemplateJob) job).getTemplateList() != null) &&
				(((MultipleTemplateJob) job).getTemplateList().size() > 0))) {
			pTemplates.setVisible(true);
		} else {
			pTemplates.setVisible(false);
		}
		// draw then calls setVisibleByJobTypeItemValue, which hides pTemplates and shows it again
		// for the template labels.
		pTemplates.draw();
	}

	/**
	 * Same loading steps as setMultipleTemplateJobValues, but for a single TemplateJob, whose
	 * label depends on the number of templates.
	 */
	private void setTemplateJobValues() {
		// More than one template selects the multiple-template label. One template, none or a null
		// list selects the single-template label.
		if (((TemplateJob) job).getTemplateList() != null && ((TemplateJob) job).getTemplateList().size() > 1) {
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE")
			).getJobTypeItemValue());
		} else {
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE")
			).getJobTypeItemValue());
		}
		if (((TemplateJob) job).getMopacJobInfos().length() > 0) {
			pTemplates.setAddInfos(((TemplateJob) job).getMopacJobInfos());
		} else {
			pTemplates.setAddInfos(null);
		}
		if ((((TemplateJob) job).getTemplateList() != null) &&
				(((TemplateJob) job).getTemplateList().size() > 0)) {
			pTemplates.setTemplateList(((TemplateJob) job).getTemplateList(),
					((TemplateJob) job).getTemplateFileName());
		} else if (((TemplateJob) job).getTemplateFile() != null) {
			// The fallback list is read into a new TemplateList. The job's own list stays
			// unchanged.
			TemplateList templateList = new TemplateList();
			try {
				new TemplateReader().readTemplate(templateList,
						new File(((TemplateJob) job).getTemplateFile()));
			} catch (Exception e) {
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			}
			pTemplates.setTemplateList(templateList,
					((TemplateJob) job).getTemplateFileName());
		} else {
			pTemplates.setTemplateList(null, null);
		}

		if ((((TemplateJob) job).getMopacJobInfos().length() > 0) ||
				((((TemplateJob) job).getTemplateList() != null) &&
				(((TemplateJob) job).getTemplateList().size() > 0))) {
			pTemplates.setVisible(true);
		} else {
			pTemplates.setVisible(false);
		}
		pTemplates.draw();
	}

	/**
	 * Shows the shielding label, fills the disk-space and integral-pass fields from the job, and
	 * reads the disk size from scfintunit.
	 */
	private void setNmrJobValues() {
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_NMR")
		).getJobTypeItemValue());
		// Zero disc space or traloop counts as unset and shows the resource defaults instead.
		if (job.getDiscSpace() != 0) {
			tfADiskSpace.setText(String.valueOf(job.getDiscSpace()));
		} else {
			tfADiskSpace.setText(resBTmoleX.getString("DEF_VALUE_1000"));
		}
		if (job.getTraloop() != 0) {
			tfNrOfIntegrals.setText(String.valueOf(job.getTraloop()));
		} else {
			tfNrOfIntegrals.setText(resBCbasics.getString("DEF_VALUE_1"));
		}


		// Disk size
		if (controldata.getControlField("scfintunit").isActive() &&
				(controldata.getControlField("scfintunit").getContent().indexOf("size=") != -1)) {
			// The matcher runs over the whole content but starts searching at the index of
			// "size=". For example, "unit=30 size=2000 file=twoint" puts "2000" into tfDisk.
			Matcher mNumber = pNumber.matcher(this.controldata.getControlField(
							"scfintunit").getContent()
			);
			// draw next calls setVisibleByJobTypeItemValue, whose shielding branch writes tfDisk
			// again after closeAllPanels has reset it.
			if (mNumber.find(controldata.getControlField(
							"scfintunit").getContent().indexOf("size="))) {
				tfDisk.setText(controldata.getControlField(
						"scfintunit").getContent().substring(mNumber.start(),
						mNumber.end()));
			}
		}

	}

	/**
	 * Sets the IR label and restores the eigenvalue and numerical-differentiation choices from the
	 * control data and the job type.
	 */
	private void setFreqJobValues() {
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_IR")
		).getJobTypeItemValue());
		if (controldata.getControlField("les all").isActive()) {
			// doClick, guarded by isSelected, goes through MyFrequencyListener, so the dependent
			// fields are enabled or disabled exactly as if the user had clicked.
			if (!rbLowestEigenvalues.isSelected()) {
				rbLowestEigenvalues.doClick();
			}
			// The content of "les all" is the number of eigenvalues. An inactive field shows the
			// default count of 1.
			tfNrOfFrequencies.setText(controldata.getControlField("les all").getContent());
			cbGenerateHessianForTrans.setSelected(controldata.getControlField("h0hessian").isActive());
		} else {
			if (!rbAllFrequencies.isSelected()) {
				rbAllFrequencies.doClick();
			}
			tfNrOfFrequencies.setText(resBCbasics.getString("DEF_VALUE_1"));
		}
		// The numerical-differentiation controls are filled only for method code FREQ_NUMERICALLY.
		// For any other code they keep their previous values.
		if (job.getJobType().getMethod() == JobType.FREQ_NUMERICALLY) {
			// cbNumerically is a checkbox, so clicking it while it is already ticked would untick
			// it, hence the guard.
			if (!cbNumerically.isSelected()) {
				cbNumerically.doClick();
			}
			// These values come from the job type's stored numforce settings, and the increment is
			// shown with String.valueOf, so 0.2 appears as "0.2".
			cbGradientCheck.setSelected(job.getJobType().ispN_gradientCheck());
			cbUseEconomicNotCentral.setSelected(job.getJobType().ispN_setEconomic());
			cbRecognizeFrozenCartesian.setSelected(job.getJobType().ispN_RegognizeFrozen());
			tfDiffIncrement.setText(String.valueOf(job.getJobType().getpN_diffIncrement()));
		}
	}

	/**
	 * The label depends on the scan's method code, and the relaxed and structure radio buttons are
	 * clicked to match the stored ScanJob flags.
	 */
	private void setScanJobValues() {
		// EX_STATE and EX_STATE_VE have their own labels; every other code falls back to the
		// ground-state PES label.
		switch (job.getJobType().getMethod()) {
			// An excited-state scan and a vertical-excitation scan have their own labels, so they
			// are tested before the default.
			case JobType.EX_STATE:
				lblChosenJobType.setJobTypeItemValue(menuitems.get(
						TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES")
				).getJobTypeItemValue());
				break;
			case JobType.EX_STATE_VE:
				lblChosenJobType.setJobTypeItemValue(menuitems.get(
						TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE")
				).getJobTypeItemValue());
				break;
			default:
				lblChosenJobType.setJobTypeItemValue(menuitems.get(
						TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")
				).getJobTypeItemValue());
				break;
		}
		// Clicks only when the choice differs, so actionPerformed sets pOptions and the
		// previous-structure button just as a user click would.
		if (((ScanJob) job).isUnrelaxed()) {
			if (!rbUnrelaxedScan.isSelected()) {
				rbUnrelaxedScan.doClick();
			}
		} else {
			if (!rbRelaxedScan.isSelected()) {
				rbRelaxedScan.doClick();
			}
		}
		if (((ScanJob) job).isDirectly()) {
			if (!rbCurrentStructure.isSelected()) {
				rbCurrentStructure.doClick();
			}
		} else {
			if (!rbPreviousStructure.isSelected()) {
				rbPreviousStructure.doClick();
			}
		}
	}

	private void setExStateJobValues() {
		// The label follows the control data rather than the method code: geometry first, then
		// hyperpolarizability, then plain spectra, Raman, static polarizability and finally the
		// dynamic optical rotation.
		if (job.getJobType().isGeo()) {
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE")
			).getJobTypeItemValue());
		} else if (!(this.controldata.getControlField("scfinstab").getContent().indexOf("polly") != -1) &&
				!(this.controldata.getControlField("scfinstab dynpol").isActive())) {
			// Tested only when scfinstab holds no "polly" and "scfinstab dynpol" is inactive.
			if (this.controldata.getControlField("scfinstab hyperpol").isActive()) {
				// Text before the first whitespace selects the unit, and the rest becomes the
				// frequency list. Content without any whitespace counts as static.
				Pattern p = Pattern.compile("\\s");
				String scfinstabContent = this.controldata.getControlField("scfinstab hyperpol").getContent();
				Matcher m = p.matcher(scfinstabContent);
				if (m.find()) {
					lblChosenJobType.setJobTypeItemValue(menuitems.get(
							TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY")
					).getJobTypeItemValue());
					rbDynamic.doClick();
					comboUnitsFreq.setSelectedItem(scfinstabContent.substring(0, m.start()));
					taFrequencies.setText(scfinstabContent.substring(m.end(), scfinstabContent.length()));
				} else {
					lblChosenJobType.setJobTypeItemValue(menuitems.get(
							TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY")
					).getJobTypeItemValue());
				}
			} else {
				// With no polarizability fields active, the method code picks the excited-state
				// gradient, vertical excitations or UV-vis label.
				switch (job.getJobType().getMethod()) {
					case JobType.EX_STATE_GD:
						lblChosenJobType.setJobTypeItemValue(menuitems.get(
								TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD")
						).getJobTypeItemValue());
						break;
					case JobType.EX_STATE_VE:
						lblChosenJobType.setJobTypeItemValue(menuitems.get(
								TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE")
						).getJobTypeItemValue());
						break;
					default:  // all other cases
						lblChosenJobType.setJobTypeItemValue(menuitems.get(
								TmoleX.getResBString("MI_JOB_ITEM_UV_VIS")
						).getJobTypeItemValue());
				}
			}
		} else if (job.getJobType().isRaman()) {
			// isRaman is consulted only when scfinstab contains "polly" or dynpol is active, so a
			// Raman job is recognized by these fields plus its flag.
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_RAMAN")
			).getJobTypeItemValue());
		} else if (this.controldata.getControlField("scfinstab").getContent().indexOf("polly") != -1) {
			// Static polarizability clicks rbStatic, which disables the frequency inputs, and
			// clears the frequency text.
			lblChosenJobType.setJobTypeItemValue(menuitems.get(
					TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR")
			).getJobTypeItemValue());
			rbStatic.doClick();
			taFrequencies.setText("");
		} else {
			// Dynamic polarizability clicks rbDynamic, so MyExcitedListener enables the frequency
			// area and unit combo before they are filled.
			if (this.controldata.getControlField("scfinstab dynpol").isActive()) {
				lblChosenJobType.setJobTypeItemValue(menuitems.get(
						TmoleX.getResBString("MI_JOB_ITEM_OPTICAL")
				).getJobTypeItemValue());
				rbDynamic.doClick();
				Pattern p = Pattern.compile("\\s");
				String scfinstabContent = this.controldata.getControlField("scfinstab dynpol").getContent();
				Matcher m = p.matcher(scfinstabContent);
				if (m.find()) {
					comboUnitsFreq.setSelectedItem(scfinstabContent.substring(0, m.start()));
					taFrequencies.setText(scfinstabContent.substring(m.end(), scfinstabContent.length()));
				}
			}
		}
		// Only makes the field visible. Nothing here hides it again.
		if (this.controldata.getControlField("soes").isActive()) {
			tfGradient.setVisible(true);
		}
	}

	private void setTransJobValues() {
		// The Hessian fields are filled only while statpt is active. Otherwise they keep their
		// previous text.
		if (this.controldata.getControlField("statpt").isActive()) {
			if (this.controldata.getControlField("statpt").getSubOption(
					"itrvec").getContent().trim().length() > 0) {
				tfHessian.setText(this.controldata.getControlField("statpt").getSubOption(
						"itrvec").getContent());
			} else {
				// A blank itrvec shows 1 and a blank hssfreq shows 0, the same values the panel is
				// built with.
				tfHessian.setText("1");
			}
			if (this.controldata.getControlField("statpt").getSubOption(
					"hssfreq").getContent().trim().length() > 0) {
				tfRedoHessianEachStep.setText(this.controldata.getControlField("statpt").getSubOption(
						"hssfreq").getContent());
			} else {
				tfRedoHessianEachStep.setText("0");
			}
		}
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT")
		).getJobTypeItemValue());
	}

	private void setWoelflingJobValues() {
		// Each sub-option is copied only when non-blank, so blank ones leave the field at its
		// previous or built-in value.
		if (this.controldata.getControlField("woelfling").isActive()) {
			if (this.controldata.getControlField("woelfling").getSubOption(
					"maxit").getContent().trim().length() > 0) {
				tfMaxNumberOfIterations.setText(this.controldata.getControlField("woelfling").getSubOption(
						"maxit").getContent());
			}
			if (this.controldata.getControlField("woelfling").getSubOption(
					"ninter").getContent().trim().length() > 0) {
				tfNinter.setText(this.controldata.getControlField("woelfling").getSubOption(
						"ninter").getContent());
			}
			if (this.controldata.getControlField("woelfling").getSubOption(
					"method").getContent().trim().length() > 0) {
				// Content containing "qg" selects the growing string method. Any other non-blank
				// content selects the nudged elastic band.
				if (this.controldata.getControlField("woelfling").getSubOption(
						"method").getContent().indexOf("qg") != -1) {
					rbGrowingStringMethod.setSelected(true);
				} else {
					rbNudgeElasticBand.setSelected(true);
				}
			}
			// The orange end color marks the button while no second geometry has been loaded.
			if (this.controldata.getSecondMolecule() == null) {
				btnAdd2Geometry.setEndColor(TmoleXColor.orange);
			} else {
				btnAdd2Geometry.setEndColor(Color.white);
			}
			// Checking the start geometries needs an unstarted job, a second molecule and detected
			// binaries.
			if ((job.getStartTime() == 0) && (this.controldata.getSecondMolecule()
					!= null) && Job.binariesDetected) {
				btnCheckStartGeometries.setEnabled(true);
			} else {
				btnCheckStartGeometries.setEnabled(false);
			}
		}
		lblChosenJobType.setJobTypeItemValue(menuitems.get(
				TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS")
		).getJobTypeItemValue());
	}

	/**
	 * Each null value in the job type falls back to a resource default, so a new Fukui job starts
	 * with the default charge and multiplicity pairs.
	 */
	public void setFukuiValues() {
		if (job.getJobType().getCharge1Fukui() != null) {
			tfChargeFukui1.setText(String.valueOf(job.getJobType().getCharge1Fukui()));
		} else {
			tfChargeFukui1.setText(resBTmoleX.getString("DEF_VALUE_M1"));
		}
		if (job.getJobType().getMultiplicity1Fukui() != null) {
			tfMultiplicityFukui1.setText(String.valueOf(job.getJobType().getMultiplicity1Fukui()));
		} else {
			tfMultiplicityFukui1.setText(resBTmoleX.getString("DEF_VALUE_2"));
		}
		if (job.getJobType().getCharge2Fukui() != null) {
			tfChargeFukui2.setText(String.valueOf(job.getJobType().getCharge2Fukui()));
		} else {
			tfChargeFukui2.setText(resBTmoleX.getString("DEF_VALUE_1"));
		}
		if (job.getJobType().getMultiplicity2Fukui() != null) {
			tfMultiplicityFukui2.setText(String.valueOf(job.getJobType().getMultiplicity2Fukui()));
		} else {
			tfMultiplicityFukui2.setText(resBTmoleX.getString("DEF_VALUE_2"));
		}
	}

	/**
	 * Each field tries three sources in order: the job type value when it is non-zero, then the
	 * matching dosper sub-option when it is present and non-empty, and finally "default". For
	 * example, width 0 with a dosper width of "0.01" shows "0.01".
	 */
	public void setDOSValues() {
		if (job.getJobType().getDos_points() != 0) {
			tfPoints.setText(String.valueOf(job.getJobType().getDos_points()));
		} else {
			// A stored value of exactly zero cannot be shown from the job type, because zero means
			// unset and falls through to dosper.
			if ((this.controldata.getControlField("dosper").hasSubOption("npt")) && 
					(this.controldata.getControlField("dosper").getSubOption("npt").getContent() != null) &&
					(!this.controldata.getControlField("dosper").getSubOption("npt").getContent().isEmpty())) {
				tfPoints.setText(this.controldata.getControlField("dosper").getSubOption("npt").getContent());
			} else {
				tfPoints.setText("default");
			}
		}
		if (job.getJobType().getDos_width() != 0) {
			tfWidth.setText(String.valueOf(job.getJobType().getDos_width()));
		} else {
			if ((this.controldata.getControlField("dosper").hasSubOption("width")) && 
					(this.controldata.getControlField("dosper").getSubOption("width").getContent() != null) &&
					(!this.controldata.getControlField("dosper").getSubOption("width").getContent().isEmpty())) {
				tfWidth.setText(this.controldata.getControlField("dosper").getSubOption("width").getContent());
			} else {
				tfWidth.setText("default");
			}
		}
		if (job.getJobType().getDos_emax() != 0) {
			tfEmax.setText(String.valueOf(job.getJobType().getDos_emax()));
		} else {
			if ((this.controldata.getControlField("dosper").hasSubOption("emax")) && 
					(this.controldata.getControlField("dosper").getSubOption("emax").getContent() != null) &&
					(!this.controldata.getControlField("dosper").getSubOption("emax").getContent().isEmpty())) {
				tfEmax.setText(this.controldata.getControlField("dosper").getSubOption("emax").getContent());
			} else {
				tfEmax.setText("default");
			}
		}
		if (job.getJobType().getDos_emin() != 0) {
			tfEmin.setText(String.valueOf(job.getJobType().getDos_emin()));
		} else {
			if ((this.controldata.getControlField("dosper").hasSubOption("emin")) && 
					(this.controldata.getControlField("dosper").getSubOption("emin").getContent() != null) &&
					(!this.controldata.getControlField("dosper").getSubOption("emin").getContent().isEmpty())) {
				tfEmin.setText(this.controldata.getControlField("dosper").getSubOption("emin").getContent());
			} else {
				tfEmin.setText("default");
			}
		}
	}

	/**
	 * Returns the menu key equal to the label text. If no key matches, for example while the label
	 * is still empty, it falls back to the ground-state item.
	 */
	private String getSelectedMenuItem() {
		for (Map.Entry<String, CMenuItem> mi : menuitems.entrySet()) {
			if (mi.getKey().equals(lblChosenJobType.getText())) {
				return mi.getKey();
			}
		}
		return TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE");
	}

	 /**
	  * Replaces the horizontal default layout of JMenuBar with a GridBagLayout, so menus added
	  * with gridwidth REMAINDER stack into one column.
	  */
	 class VerticalMenuBar extends JMenuBar {
		private final LayoutManager	grid;

		public VerticalMenuBar() {
			grid = new GridBagLayout();
			setLayout(grid);
		}
	}

	// shows the property panels that belong to the selected job type
	private void setVisibleByJobTypeItemValue() {
		// Resolved from the label text, so every branch below compares the same key.
		String selectedMenuItem = getSelectedMenuItem();
		// Everything is hidden first, and each branch shows only the panels its item needs.
		closeAllPanels();
		// The functional checks read the active job's JobType, the same object as job after draw.
		JobType jobtype = projectList.getActJob().getJobType();
		// Raman is refused for "b97-d", ignoring case, and for functionals starting with "tp" or
		// "m0", which is case-sensitive. The label is switched to the ground state and the rest of
		// the method continues as the ground state.
		if (TmoleX.getResBString("MI_JOB_ITEM_RAMAN").equals(selectedMenuItem) && jobtype.getFunctional() != null
				&& (jobtype.getFunctional().equalsIgnoreCase("b97-d") || jobtype.getFunctional().startsWith("tp")
				|| jobtype.getFunctional().startsWith("m0"))) {
			// The dialog appears only when the previous message differed, so repeated draws do not
			// show it again. last_err_message keeps the code.
			if (last_err_message != 10) {
				JOptionPane.showMessageDialog(this,
						resBTmoleX.getString("MESS_FREQUENCY_ANALYSIS_DONOT_RUN_WITH_CHOOSEN_FUNCTIONAL"));
			}
			last_err_message = 10;
			lblChosenJobType.setJobTypeItemValue(JobTypeItemValue.getItem(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")));
			selectedMenuItem = TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE");
		}
		// The excited-state geometry shows the spectrum and options panels, with both excitation
		// counts reset to 1.
		if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(selectedMenuItem)) {
			checkGeoOptions(true);
			pIrrep.setNoOfExcitedStateToFollow(resBCbasics.getString("DEF_VALUE_1"));
			pIrrep.setNoOfExcitation(resBCbasics.getString("DEF_VALUE_1"));
			pIrrep.setVisibleByJobTypeItemValue(selectedMenuItem);
			pSpectrum.setVisible(true);
			pOptions.setVisible(true);
		} else if (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE").equals(selectedMenuItem)) {
			// The ground-state geometry forces the internal-coordinate and DFT options through
			// checkGeoOptions and shows pOptions.
			checkGeoOptions(true);
			pOptions.setVisible(true);
		} else if (!TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(selectedMenuItem)
				&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(selectedMenuItem)) {
			// Every branch below handles a non-scan item. The IR item resets tfDisk and enables
			// both frequency choices.
			if (TmoleX.getResBString("MI_JOB_ITEM_IR").equals(selectedMenuItem)) {
				tfDisk.setText(resBTmoleX.getString("DEF_VALUE_0"));
				pFrequency.setVisible(true);
				rbAllFrequencies.setEnabled(true);
				rbLowestEigenvalues.setEnabled(true);
				// Numeric frequencies are forced for levels MP2, CC2, ADC2 and RI_RPA, and when
				// both cosmo and cosmo_isorad are active. They are also forced for a functional
				// that FunctionalList knows without the FREQ feature. A null or unknown functional
				// allows the analytic choice.
				if (job.getJobType().getLevel() != JobType.CC2 && job.getJobType().getLevel() != JobType.ADC2
						&& job.getJobType().getLevel() != JobType.MP2 && job.getJobType().getLevel() != JobType.RI_RPA
						&& (!job.getControlData().getControlField("cosmo").isActive()
						|| !controldata.getControlField("cosmo_isorad").isActive()) && (job.getJobType().getFunctional()
						== null || FunctionalList.getInstance().get(job.getJobType().getFunctional()) == null
						|| FunctionalList.getInstance().get(job.getJobType().getFunctional()).isFeaturePossible("FREQ"))) {
					// When analytic frequencies are possible, a ticked numeric box is clicked off,
					// so the listener disables the numeric fields. Otherwise it is clicked on and
					// locked.
					cbNumerically.setEnabled(true);
					if (cbNumerically.isSelected()) {
						cbNumerically.doClick();
					}
				} else {
					if (!cbNumerically.isSelected()) {
						cbNumerically.doClick();
					}
					cbNumerically.setEnabled(false);
				}
				// Every IR display resets the numeric options and increment, which overwrites what
				// setFreqJobValues loaded earlier in the same draw.
				cbGradientCheck.setSelected(false);
				cbUseEconomicNotCentral.setSelected(false);
				cbRecognizeFrozenCartesian.setSelected(false);
				tfDiffIncrement.setText(resBTmoleX.getString("DEF_VALUE_0.2"));
			} else if (!TmoleX.getResBString("MI_JOB_ITEM_UV_VIS").equals(selectedMenuItem)
					&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE").equals(selectedMenuItem)
					&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(selectedMenuItem)) {
				// The shielding item is refused for uhf jobs and for functionals whose "NMR"
				// feature is missing. Each refusal switches the label back to the ground state and
				// returns with every panel still hidden.
				if (TmoleX.getResBString("MI_JOB_ITEM_NMR").equals(selectedMenuItem)) {
					if (controldata.getControlField("uhf").isActive()) {
						// Code 7 keeps the uhf message from being shown again on later draws.
						if (last_err_message != 7) {
							JOptionPane.showMessageDialog(this,
									resBTmoleX.getString("MESS_NUCLEAR_MAGNETIC_SHIELDING_DONOT_RUN_WITH_UHF"));
						}
						last_err_message = 7;
						lblChosenJobType.setJobTypeItemValue(JobTypeItemValue.getItem(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")));
						return;
					}
					// This test uses ControlFieldDFT's functional list, while
					// enableMenuItemsForJobType uses FunctionalList.getInstance(). A null or
					// unknown functional passes.
					if (jobtype.getFunctional() != null
							&& ControlFieldDFT.getFunctionalList().get(jobtype.getFunctional()) != null
							&& !ControlFieldDFT.getFunctionalList().get(jobtype.getFunctional())
							.isFeaturePossible("NMR")) {
						// Code 8 keeps the functional message from being shown again on later
						// draws.
						if (last_err_message != 8) {
							JOptionPane.showMessageDialog(this,
									resBTmoleX.getString("MESS_NUCLEAR_MAGNETIC_SHIELDING_DONOT_RUN_WITH_CHOOSEN_FUNCTIONAL"));
						}
						last_err_message = 8;
						lblChosenJobType.setJobTypeItemValue(JobTypeItemValue.getItem(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE")));
						return;
					}
					// The shielding item sets tfDisk to the DEF_VALUE_1 text, after closeAllPanels
					// has set it to DEF_VALUE_0.
					tfDisk.setText(resBCbasics.getString("DEF_VALUE_1"));
					// The disk-space and integral fields are editable only at level MP2.
					if (jobtype.getLevel() == JobType.DFT) {
						// DFT and every level other than MP2 lock both fields.
						tfADiskSpace.setEnabled(false);
						tfNrOfIntegrals.setEnabled(false);
					} else if (jobtype.getLevel() == JobType.MP2) {
						tfADiskSpace.setEnabled(true);
						tfNrOfIntegrals.setEnabled(true);
					} else {
						tfADiskSpace.setEnabled(false);
						tfNrOfIntegrals.setEnabled(false);
					}
					pNmr.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_RAMAN").equals(selectedMenuItem)) {
					// Raman shows its own label and leaves the static or dynamic choice as it was.
					lblRaman.setVisible(true);
					lblOpticalR.setVisible(false);
					taFrequencies.setToolTipText(resBTmoleX.getString("DEF_VALUE_300"));
					pPolarizability.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_OPTICAL").equals(selectedMenuItem)) {
					// Optical rotation forces the dynamic choice, disables static, and retitles
					// the frequency border and the panel.
					lblRaman.setVisible(false);
					lblOpticalR.setVisible(true);
					taFrequencies.setToolTipText(resBTmoleX.getString("TT_HTML_300_400"));
					// doClick goes through MyExcitedListener, so the frequency area and unit combo
					// become enabled.
					rbDynamic.doClick();
					rbStatic.setEnabled(false);
					((TitledBorder) spFrequencies.getBorder()).setTitle(resBTmoleX.getString("PT_AT_FREQUENCY"));
					pPolarizability.setBorderWithTitle(resBTmoleX.getString("PT_POLARIZABILITY"));
					pPolarizability.setVisible(true);
					// The default is filled in only when the area is empty, so frequencies the
					// user typed survive later draws.
					if (taFrequencies.getText().isEmpty()) {
						taFrequencies.setText(NATRIUM_D_LINE);
					}
				} else if (TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR").equals(selectedMenuItem)) {
					// Static polarizability forces rbStatic, which disables the frequency inputs,
					// and disables dynamic.
					lblRaman.setVisible(false);
					rbStatic.doClick();
					rbDynamic.setEnabled(false);
					lblOpticalR.setVisible(false);
					((TitledBorder) spFrequencies.getBorder()).setTitle(resBTmoleX.getString("PT_AT_FREQUENCY"));
					pPolarizability.setBorderWithTitle(resBTmoleX.getString("PT_POLARIZABILITY"));
					pPolarizability.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY").equals(selectedMenuItem)) {
					// Static hyperpolarizability uses the frequency-pair title and the
					// first-hyperpolarizability panel title instead of the polarizability ones.
					lblRaman.setVisible(false);
					rbStatic.doClick();
					rbDynamic.setEnabled(false);
					lblOpticalR.setVisible(false);
					((TitledBorder) spFrequencies.getBorder()).setTitle(resBTmoleX.getString("PT_AT_FREQUENCY_PAIR"));
					pPolarizability.setBorderWithTitle(resBTmoleX.getString("PT_FIRST_HYPERPOLARIZABILITY"));
					pPolarizability.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY").equals(selectedMenuItem)) {
					// Dynamic hyperpolarizability shows the optical label, forces dynamic input
					// and fills FREQUENCIES when the area is empty.
					lblRaman.setVisible(false);
					lblOpticalR.setVisible(true);
					taFrequencies.setToolTipText(resBTmoleX.getString("TT_HTML_1096_946"));
					rbDynamic.doClick();
					rbStatic.setEnabled(false);
					((TitledBorder) spFrequencies.getBorder()).setTitle(resBTmoleX.getString("PT_AT_FREQUENCY_PAIR"));
					pPolarizability.setBorderWithTitle(resBTmoleX.getString("PT_FIRST_HYPERPOLARIZABILITY"));
					pPolarizability.setVisible(true);
					if (taFrequencies.getText().isEmpty()) {
						taFrequencies.setText(FREQUENCIES);
					}
				} else if (TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT").equals(selectedMenuItem)) {
					// Local optimization shows the transition-state fields and the convergence
					// options.
					pTransition.setVisible(true);
					pOptions.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS").equals(selectedMenuItem)) {
					pPlotOrbitals.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES").equals(selectedMenuItem)) {
					// Refreshes the four DOS fields from the job or from dosper before showing
					// them.
					setDOSValues();
					pDensityOfStates.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_FUKUI").equals(selectedMenuItem)) {
					// Refreshes the Fukui fields from the job type before showing them.
					setFukuiValues();
					pFukui.setVisible(true);
				} else if (TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS").equals(selectedMenuItem)) {
					// Recolours the second-geometry button according to whether a second molecule
					// is set, then shows the panel.
					if (controldata.getSecondMolecule() == null) {
						btnAdd2Geometry.setEndColor(TmoleXColor.orange);
					} else {
						btnAdd2Geometry.setEndColor(Color.white);
					}
					pWoelfling.setVisible(true);
				} else if (!TmoleX.getResBString("MI_JOB_ITEM_VCD").equals(selectedMenuItem)
						&& (TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH").equals(selectedMenuItem)
						|| TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE").equals(selectedMenuItem)
						|| TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE").equals(selectedMenuItem))) {
					// VCD matches none of the item tests and shows no option panel. The three
					// template items show pTemplates.
					pTemplates.setVisible(true);
				}
			} else {
				// The excited-state gradient sets the state to follow, the number of excitations
				// and the gradient density count to 1.
				if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(selectedMenuItem)) {
					pIrrep.setNoOfExcitedStateToFollow(resBCbasics.getString("DEF_VALUE_1"));
					pIrrep.setNoOfExcitation(resBCbasics.getString("DEF_VALUE_1"));
					pIrrep.setNoGradientExStateDensity(resBCbasics.getString("DEF_VALUE_1"));
				} else if (projectList.getActJob().getControlData().getMolecule().getAtoms().size() < 5) {
					// Plain spectra use 1 excitation for molecules with fewer than 5 atoms and 5
					// otherwise. For example, 3 atoms give 1 and 12 atoms give 5.
					pIrrep.setNoOfExcitedStateToFollow(resBCbasics.getString("DEF_VALUE_1"));
					pIrrep.setNoOfExcitation(resBCbasics.getString("DEF_VALUE_1"));
				} else {
					pIrrep.setNoOfExcitedStateToFollow(resBTmoleX.getString("DEF_VALUE_5"));
					pIrrep.setNoOfExcitation(resBTmoleX.getString("DEF_VALUE_5"));
				}
				// The irrep unit switches to nm only while the spectrum field is inactive or
				// empty. An existing spectrum setting keeps its unit.
				if (!controldata.getControlField("spectrum").isActive()
						|| controldata.getControlField("spectrum").getContent().length() <= 0) {
					pIrrep.getUnit().setSelectedItem(CbConfiguration.getResBString("UNIT_NM"));
				}
				// For UV-vis, the ricc2 "state" and "geoopt" parts are removed from the control
				// keywords during this display step.
				if (TmoleX.getResBString("MI_JOB_ITEM_UV_VIS").equals(selectedMenuItem)
						&& controldata.getControlField("ricc2").isActive()) {
					controldata.getControlKeywords().removeStateFromRicc2();
					controldata.getControlKeywords().removeGeooptFromRicc2();
				}
				pIrrep.setVisibleByJobTypeItemValue(selectedMenuItem);
				pSpectrum.setVisible(true);
			}
		} else {
			// Scan items. The excited-state scan enables both modes and selects relaxed.
			if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(selectedMenuItem)) {
				rbRelaxedScan.setEnabled(true);
				rbRelaxedScan.doClick();
				rbUnrelaxedScan.setEnabled(true);
			} else if (job.getJobType().getLevel() != JobType.CCSD && job.getJobType().getLevel() != JobType.CCSDT) {
				// Ground-state scans at any level other than CCSD or CCSDT are also set to relaxed
				// on every display, even when a loaded ScanJob was unrelaxed.
				rbUnrelaxedScan.setEnabled(true);
				rbRelaxedScan.setEnabled(true);
				rbRelaxedScan.doClick();
			} else {
				// CCSD and CCSDT allow only unrelaxed scans, so the relaxed button is locked off.
				rbUnrelaxedScan.setEnabled(true);
				rbUnrelaxedScan.doClick();
				rbRelaxedScan.setEnabled(false);
			}
			// An unrelaxed scan hides pOptions. A relaxed excited-state scan also shows the
			// spectrum panel with one state to follow.
			if (rbUnrelaxedScan.isSelected()) {
				pOptions.setVisible(false);
			} else {
				pOptions.setVisible(true);
				if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(selectedMenuItem)) {
					pIrrep.setNoOfExcitedStateToFollow(resBCbasics.getString("DEF_VALUE_1"));
					checkGeoOptions(true);
					pIrrep.setVisibleByJobTypeItemValue(selectedMenuItem);
					pSpectrum.setVisible(true);
					pOptions.setVisible(true);
				}
			}
			// Scans always run in internal coordinates, so the box is ticked and locked. Cell
			// optimization is hidden and weight derivatives are unticked.
			cbInternal.setSelected(true);
			cbInternal.setEnabled(false);
			cbOptimizeCellParameters.setVisible(false);
			cbOptimizeCellParameters.setSelected(false);
			cbWeightDerivatives.setSelected(false);
			pPotEnergyScan.setVisible(true);
		}
	}

	private void enableTfNoOfCpuToEdit() {
		// The field stays disabled only if no MPI binaries are detected and neither exception
		// applies: a MultipleTemplateJob, or a direct ScanJob, on a machine with more than 1
		// processor. For example, a MultipleTemplateJob on 8 processors is enabled without MPI.
		if (!Job.mpiBinariesDetected
				&& (!(job instanceof MultipleTemplateJob) || ProcessHandler.getAvailableProcessors() <= 1)
				&& (!(job instanceof ScanJob) || !((ScanJob) job).isDirectly()
				|| ProcessHandler.getAvailableProcessors() <= 1)) {
			// Both branches write the DEF_VALUE_1 text, so every draw resets the CPU count.
			tfNoOfCpu.setText(resBCbasics.getString("DEF_VALUE_1"));
			tfNoOfCpu.setEnabled(false);
		} else {
			tfNoOfCpu.setEnabled(true);
			tfNoOfCpu.setText(resBCbasics.getString("DEF_VALUE_1"));
		}
	}

	private boolean isScan() {
		// Asks the molecule whether it has a scan. A true result also clicks the PES menu item,
		// which sets the label and panels, and then sets the scan mode.
		boolean isScan = job.getControlData().getMolecule().hasScan();
		if (isScan) {
			menuitems.get(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES")).doClick();
			// Relaxed scans are allowed except for CCSD and CCSDT, which are forced to unrelaxed
			// with the relaxed button disabled.
			if (job.getJobType().getLevel() != JobType.CCSD && job.getJobType().getLevel() != JobType.CCSDT) {
				rbRelaxedScan.doClick();
				rbRelaxedScan.setEnabled(true);
			} else {
				rbUnrelaxedScan.doClick();
				rbRelaxedScan.setEnabled(false);
			}
		}
		return isScan;
	}

	private void createMenuJobType() {
		// Builds one CMenu per header and one CMenuItem per item, registers this panel as listener
		// for every item, and places the vertical bar beside the chosen-type label.
		gridbagJobType = new GridBagLayout();
		pJobType = new CbPanel(gridbagJobType, resBTmoleX.getString("PT_JOB_TYPE"));
		gbc.gridwidth = 1;
		mBar = new VerticalMenuBar();
		CMenu menuJobType = new CMenu();
		gbc.weightx = 0.5;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		for (int i = 0; i < JobTypeItemValue.HEADER.length; i++) {
			menuJobType = new CMenu(JobTypeItemValue.HEADER[i]);
			menuJobType.setName(JobTypeItemValue.HEADER[i]);
			mBar.add(menuJobType, gbc);
			for (int j = 0; j < JobTypeItemValue.ALL[i].length; j++) {
				// Each item carries a JobTypeItemValue with its header and text. actionPerformed
				// copies that value into lblChosenJobType.
				CMenuItem mItemJobType = new CMenuItem(JobTypeItemValue.ALL[i][j],
						new JobTypeItemValue(JobTypeItemValue.HEADER[i], JobTypeItemValue.ALL[i][j]));
				mItemJobType.addActionListener(this);
				menuJobType.add(mItemJobType);
				// The key is the item text, the same resource string that every enable and label
				// lookup uses.
				menuitems.put(JobTypeItemValue.ALL[i][j], mItemJobType);
			}
		}
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		// The bar takes one grid column with no extra width, and the label takes the rest of the
		// row.
		pJobType.add(mBar, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Starts empty. The first draw sets the label and, once the bar size is known, its insets.
		lblChosenJobType = new LabelJobType("");
		pJobType.add(lblChosenJobType, gbc);
	}

  // enables the frequency input only for dynamic polarizabilities
  class MyExcitedListener implements ActionListener {
    /**
     * Only rbDynamic and rbStatic change anything: dynamic enables the frequency area, its scroll
     * pane and the unit combo, and static disables them. Events from the other sources registered
     * with this listener fall through.
     */
    @Override
    public void actionPerformed(final java.awt.event.ActionEvent ae) {
      if (ae.getSource() == rbDynamic) {
        taFrequencies.setEnabled(true);
        spFrequencies.setEnabled(true);
        comboUnitsFreq.setEnabled(true);
      }
      else if (ae.getSource() == rbStatic) {
        taFrequencies.setEnabled(false);
        spFrequencies.setEnabled(false);
        comboUnitsFreq.setEnabled(false);
      }
    }
  }

  private void createPanelNmr() {
    // Builds the shielding panel with the disk-space and integral fields, both disabled until the
    // shielding branch enables them at level MP2.
    pNmr = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_NUCLEAR_MAGNETIC_SHIELDING"));
    gbc.setNewRow(0, 1);

    CbLabel lblDiskSpace = new CbLabel(resBTmoleX.getString("LAB_AVAILABLE_DISK_SPACE"));
    pNmr.add(lblDiskSpace, gbc);

    tfADiskSpace = new CbTextField(resBTmoleX.getString("DEF_VALUE_1000"), 10);
    tfADiskSpace.setHorizontalAlignment(JTextField.RIGHT);
    // actionPerformed has no branch for this field, so pressing Enter in it changes nothing.
    tfADiskSpace.addActionListener(this);
    tfADiskSpace.setEnabled(false);
    gbc.setNewRow(0.1, 1);
    pNmr.add(tfADiskSpace, gbc);
    gbc.setNewRow(0, 1);
    pNmr.add(new CbLabel("MB"), gbc);
    gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
    pNmr.add(Box.createHorizontalGlue(), gbc);

    gbc.setNewRow(0, 1);
    pNmr.add(new CbLabel(resBTmoleX.getString("LAB_MIN_NO_OF_INTGRALS_PASSES")), gbc);
    tfNrOfIntegrals = new CbTextField(resBCbasics.getString("DEF_VALUE_1"), 10);
    tfNrOfIntegrals.setHorizontalAlignment(JTextField.RIGHT);
    tfNrOfIntegrals.addActionListener(this);
    tfNrOfIntegrals.setEnabled(false);
    gbc.setNewRow(0.1, 1);
    pNmr.add(tfNrOfIntegrals, gbc);
    gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
    pNmr.add(Box.createHorizontalGlue(), gbc);

    // Hidden at start, and only setVisibleByJobTypeItemValue shows it.
    pNmr.setVisible(false);
  }

  private void createPanelFrequency() {
    // The listener is created first because the radio buttons, the count field and cbNumerically
    // all register it below.
    frequencyListener = new MyFrequencyListener();
    pFrequency = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_FREQUENCY_ANALYSIS"));

    cbGenerateHessianForTrans = new CbCheckBox(resBTmoleX.getString("RB_GENERATE_HESSIAN_TRANSITION_STATE_SEARCH"));
    cbGenerateHessianForTrans.setEnabled(false);

    final ButtonGroup bgFrequencies = new ButtonGroup();

    rbAllFrequencies = new CbRadioButton(resBTmoleX.getString("RB_ALL_FREQUENCIES"));
    bgFrequencies.add(rbAllFrequencies);
    // All frequencies starts selected, which matches the disabled state of the count field and the
    // Hessian box.
    rbAllFrequencies.setSelected(true);
    rbAllFrequencies.addActionListener(frequencyListener);
    gbc.setNewRow(0, 1);
    pFrequency.add(rbAllFrequencies, gbc);

    rbLowestEigenvalues = new CbRadioButton(resBTmoleX.getString("RB_LOWES_EIGENVALUES"));
    rbLowestEigenvalues.addActionListener(frequencyListener);
    bgFrequencies.add(rbLowestEigenvalues);
    gbc.gridwidth = 2;
    pFrequency.add(rbLowestEigenvalues, gbc);
    gbc.setNewRow(1, GridBagConstraints.REMAINDER);
    pFrequency.add(Box.createHorizontalGlue(), gbc);

    gbc.setNewRow(0, 1);

    gbc.gridwidth = 1;
    pFrequency.add(Box.createHorizontalGlue(), gbc);
    // Left-indented insets for the count label, then the standard insets are restored for the next
    // component.
    gbc.insets = CbGbConstraints.INSETS_LEFT_SPACE;
    pFrequency.add(new CbLabel(resBTmoleX.getString("LAB_NO_OF_FREQUENCIES")), gbc);
    gbc.insets = CbGbConstraints.GBC_INSETS;
    tfNrOfFrequencies = new CbTextField(resBCbasics.getString("DEF_VALUE_1"), 5);
    tfNrOfFrequencies.setHorizontalAlignment(JTextField.RIGHT);
    tfNrOfFrequencies.setEnabled(false);
    tfNrOfFrequencies.addActionListener(frequencyListener);
    pFrequency.add(tfNrOfFrequencies, gbc);
    gbc.setNewRow(1, GridBagConstraints.REMAINDER);
    pFrequency.add(Box.createHorizontalGlue(), gbc);

    pFrequency.add(cbGenerateHessianForTrans, gbc);
    final JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
    separator.setPreferredSize(new Dimension(100, 5));
    pFrequency.add(separator, gbc);

    gbc.setNewRow(0, GridBagConstraints.REMAINDER);
    // cbNumerically starts enabled. The IR branch of setVisibleByJobTypeItemValue may lock it.
    cbNumerically = new CbCheckBox(resBTmoleX.getString("RB_NUMERICALLY"));
    cbNumerically.addActionListener(frequencyListener);
    cbNumerically.setEnabled(true);
    pFrequency.add(cbNumerically, gbc);
    gbc.insets = new Insets(2, 20, 2, 2);
    pFrequency.add(new CbLabel(resBTmoleX.getString("LAB_CURRENTLY_NOT_SUPPORTED_BY_TMOLEX"), GridBagConstraints.WEST), gbc);
    gbc.insets = CGridbagConstraints.GBC_INSETS;
    cbGradientCheck = new CbCheckBox(resBTmoleX.getString("RB_GRADIENT_CHECK"));
    // The numeric sub-options start disabled until MyFrequencyListener sees cbNumerically ticked.
    cbGradientCheck.setEnabled(false);
    pFrequency.add(cbGradientCheck, gbc);
    cbUseEconomicNotCentral = new CbCheckBox(resBTmoleX.getString("RB_USE_ECONOMIC_TYPE"));
    cbUseEconomicNotCentral.setEnabled(false);
    pFrequency.add(cbUseEconomicNotCentral, gbc);
    cbRecognizeFrozenCartesian = new CbCheckBox(resBTmoleX.getString("RB_RECOGNIZE_FROZEN_CARTESIAN_COORDINATES"));
    cbRecognizeFrozenCartesian.setEnabled(false);
    pFrequency.add(cbRecognizeFrozenCartesian, gbc);

    gbc.setNewRow(0, 1);
    lblDiffIncrement = new CbLabel(resBTmoleX.getString("LAB_DIFFERENTIATION_INCREMENT_IN_AU"));
    lblDiffIncrement.setEnabled(false);
    pFrequency.add(lblDiffIncrement, gbc);
    // The default increment text matches the one the IR branch restores on every display.
    tfDiffIncrement = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.2"), 10);
    tfDiffIncrement.setEnabled(false);
    pFrequency.add(tfDiffIncrement, gbc);

    gbc.setNewRow(1, GridBagConstraints.REMAINDER);
    pFrequency.add(Box.createHorizontalGlue(), gbc);

    pFrequency.setVisible(false);
  }

  private void createPanelSpectrum() {
    // Builds the excited-state panel, which holds the spin row, the unrestricted box and the irrep
    // panel.
    pSpectrum = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_EXCITED_STATES"));
    excitedListener = new MyExcitedListener();

    rbSinglet = new CbRadioButton(resBTmoleX.getString("RB_SINGLET"));
    bgSinTrip.add(rbSinglet);
    rbSinglet.setEnabled(false);
    rbSinglet.addActionListener(excitedListener);
    rbTriplet = new CbRadioButton(resBTmoleX.getString("RB_TRIPLET"));
    rbTriplet.setEnabled(false);
    bgSinTrip.add(rbTriplet);
    rbTriplet.addActionListener(excitedListener);
    // The combo starts disabled. draw enables it for levels below 3 and for DFT_DISP and
    // DFT_PERIODIC.
    comboRpaTda = new CbComboBox(StartJobPanel.RPA_COMBO);
    comboRpaTda.setEnabled(false);

    cbUnrestricted = new CbCheckBox(resBTmoleX.getString("RB_UNRESTRICTED"));
    cbUnrestricted.addActionListener(excitedListener);
    cbUnrestricted.setEnabled(false);

    pIrrep = new IrrepPanel();

    gbc.anchor = GridBagConstraints.WEST;
    gbc.setNewRow(0, 1);
    pSingleTrip.add(rbSinglet, gbc);
    // A 60-pixel left inset spaces the triplet button and the combo apart from the singlet button.
    gbc.insets = new Insets(2, 60, 2, 2);
    pSingleTrip.add(rbTriplet, gbc);
    pSingleTrip.add(comboRpaTda, gbc);
    gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
    pSingleTrip.add(Box.createHorizontalGlue(), gbc);

    // No insets while the spin row is nested, so it lines up with the panel border, then the
    // standard insets return.
    gbc.insets = CbGbConstraints.GBC_NULL;
    pSpectrum.add(pSingleTrip, gbc);
    gbc.insets = CbGbConstraints.GBC_INSETS;

    gbc.setNewRow(0, GridBagConstraints.REMAINDER);
    pSpectrum.add(cbUnrestricted, gbc);

    pSpectrum.setVisible(false);
    pSpectrum.add(pIrrep, gbc);
    // The anchor is set back to NORTHWEST because the later builders share gbc.
    gbc.anchor = GridBagConstraints.NORTHWEST;
  }

  private void createPanelPolarizability() {
    final ButtonGroup bgStatDyn = new ButtonGroup();
    pPolarizability = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_POLARIZABILITY"));
    // Each component added with gridwidth REMAINDER ends its row.
    gbc.gridwidth = GridBagConstraints.REMAINDER;

    // Both labels are added. setVisibleByJobTypeItemValue shows at most one of them for each item.
    lblOpticalR = new CbLabel(strOpticalR);
    lblRaman = new CbLabel(strRaman);
    gbc.weightx = 0.005;
    pPolarizability.add(lblRaman, gbc);
    pPolarizability.add(lblOpticalR, gbc);

    // ButtonGroup with Radiobuttons
    gbc.gridwidth = 1;
    rbStatic = new CbRadioButton(resBTmoleX.getString("RB_STATIC"));
    bgStatDyn.add(rbStatic);
    rbStatic.addActionListener(excitedListener);
    // Static starts selected, which matches the disabled frequency area and unit combo.
    rbStatic.setSelected(true);
    pPolarizability.add(rbStatic, gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    rbDynamic = new CbRadioButton(resBTmoleX.getString("RB_DYNAMIC"));
    rbDynamic.addActionListener(excitedListener);
    bgStatDyn.add(rbDynamic);
    pPolarizability.add(rbDynamic, gbc);

    gbc.gridwidth = 1;
    pPolarizability.add(Box.createHorizontalGlue(), gbc);

    taFrequencies = new CbTextArea(5, 2);
    taFrequencies.setEnabled(false);
    spFrequencies = new JScrollPane(taFrequencies);
    // setVisibleByJobTypeItemValue casts this border to TitledBorder to retitle it, so it has to
    // stay a titled border.
    spFrequencies.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_AT_FREQUENCY"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CFont.BORDER_BOLD));
    spFrequencies.setEnabled(false);
    gbc.weightx = 0.1;
    gbc.gridwidth = 2;
    pPolarizability.add(spFrequencies, gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    pPolarizability.add(Box.createHorizontalGlue(), gbc);

    gbc.gridwidth = 1;
    pPolarizability.add(Box.createHorizontalGlue(), gbc);
    gbc.weightx = 0.005;
    pPolarizability.add(new CbLabel(resBTmoleX.getString("LAB_UNIT")), gbc);
    comboUnitsFreq = new CbComboBox(JobType.UNITS);
    comboUnitsFreq.setSelectedItem(CbConfiguration.getResBString("UNIT_NM"));
    comboUnitsFreq.addActionListener(excitedListener);
    comboUnitsFreq.setEnabled(false);
    // The unit combo keeps its preferred size, without fill.
    gbc.fill = GridBagConstraints.NONE;
    pPolarizability.add(comboUnitsFreq, gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.1;
    pPolarizability.add(Box.createHorizontalGlue(), gbc);

    pPolarizability.setVisible(false);
    // Weight and fill are reset for the builders that follow.
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
  }

  private void createPanelTransitionStates() {
    pTransition = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_TRANSITION_STATE_SEARCH"));

    gbc.setNewRow(0.2, 1);
    // Text areas are used as multi-line labels and take pAll's background, so pAll must already
    // exist.
    final CbTextArea lblTransition = new CbTextArea(resBTmoleX.getString("DEF_VALUE_INDEX_OF_HESSIAN_EIGENVECTOR_TO_FOLLOW"));
    lblTransition.setBackground(pAll.getBackground());
    lblTransition.setFont(lblTransition.getFont().deriveFont(Font.BOLD));
    pTransition.add(lblTransition, gbc);
    gbc.weightx = 0;
    tfHessian = new CbTextField(resBCbasics.getString("DEF_VALUE_1"), 10);
    tfHessian.setHorizontalAlignment(JTextField.RIGHT);
    pTransition.add(tfHessian, gbc);

    gbc.setNewRow(8, GridBagConstraints.REMAINDER);
    pTransition.add(Box.createHorizontalGlue(), gbc);

    gbc.setNewRow(0.2, 1);
    pTransition.add(new CbLabel(resBTmoleX.getString("LAB_REDO_HESSIAN_EACH")), gbc);
    tfRedoHessianEachStep = new CbTextField("0");
    pTransition.add(tfRedoHessianEachStep, gbc);
    pTransition.add(new CbLabel(resBTmoleX.getString("LAB_STEP")), gbc);

    gbc.setNewRow(8, GridBagConstraints.REMAINDER);
    pTransition.add(Box.createHorizontalGlue(), gbc);

    gbc.setNewRow(0.2, 1);
    final CbTextArea lblText = new CbTextArea(resBTmoleX.getString("DEF_VALUE_NOTE_FOR_EIGENPAIRS"));
    lblText.setBackground(pAll.getBackground());
    lblText.setFont(lblText.getFont().deriveFont(Font.PLAIN));

    pTransition.add(lblText, gbc);

    pTransition.setVisible(false);

    gbc.setNewRow(8, GridBagConstraints.REMAINDER);
    pTransition.add(Box.createHorizontalGlue(), gbc);
  }

  private void createPanelWoelfling() {
    pWoelfling = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_WOELFLING"));

    gbc.setNewRow(0.2, 1);
    pWoelfling.add(new CbLabel(resBTmoleX.getString("LAB_NINTER")), gbc);
    gbc.setNewRow(1, GridBagConstraints.REMAINDER);
    // Default text for ninter. setWoelflingJobValues replaces it with a non-blank sub-option
    // value.
    tfNinter = new CbTextField("14");
    pWoelfling.add(tfNinter, gbc);
    gbc.setNewRow(0.2, 1);
    pWoelfling.add(new CbLabel(resBTmoleX.getString("LAB_MAX_NUMBER_OF_ITERATIONS")), gbc);
    gbc.setNewRow(1, GridBagConstraints.REMAINDER);
    // Default text for maxit, replaced the same way from the woelfling control field.
    tfMaxNumberOfIterations = new CbTextField("40");
    pWoelfling.add(tfMaxNumberOfIterations, gbc);

    gbc.setNewRow(0.2, 1);
    final ButtonGroup bgWoelfling = new ButtonGroup();
    rbNudgeElasticBand = new CbRadioButton(resBTmoleX.getString("RB_NUDGE_ELASTIC_BAND"));
    bgWoelfling.add(rbNudgeElasticBand);
    pWoelfling.add(rbNudgeElasticBand, gbc);
    rbGrowingStringMethod = new CbRadioButton(resBTmoleX.getString("RB_GROWING_STRING_METHOD"));
    gbc.setNewRow(1, GridBagConstraints.REMAINDER);
    bgWoelfling.add(rbGrowingStringMethod);
    // Nudged elastic band is the default, written as method "q".
    rbNudgeElasticBand.setSelected(true);
    pWoelfling.add(rbGrowingStringMethod, gbc);

    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    // Both colors start white. The reaction-path code later turns the end color orange while no
    // second geometry exists.
    btnAdd2Geometry = new TxButton(resBTmoleX.getString("BTN_ADD_SECOND_GEOMETRY"), Color.white, Color.white, 0, 0);
    btnAdd2Geometry.addActionListener(this);
    pWoelfling.add(btnAdd2Geometry, gbc);

    btnCheckStartGeometries = new CbButton(resBTmoleX.getString("BTN_CHECK_START_GEOMETRIES"));
    btnCheckStartGeometries.addActionListener(this);
    // Starts disabled, and only the second-geometry logic enables it.
    btnCheckStartGeometries.setEnabled(false);
    pWoelfling.add(btnCheckStartGeometries, gbc);
  }

    /**
     * Erstellt das Panel fuer den Potential Energy Scan
     */
    private void createPanelPes(){
        // Sets gbc explicitly here instead of relying on the previous builder's settings.
        this.gbc.weightx = 0.5;this.gbc.weighty = 0.;
        this.gbc.fill = GridBagConstraints.HORIZONTAL;this.gbc.anchor = GridBagConstraints.NORTHWEST;
        this.pPotEnergyScan = new CbPanel(new GridBagLayout(), this.resBTmoleX.getString("PT_POTENTIAL_ENERGY_SCAN_PES_OPTIONS"));
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.pPotEnergyScan.add(new CbLabel(this.resBTmoleX.getString("LAB_LIST_OF_ALL_FIXED_CONSTRAINTS")),this.gbc);
        // The constraint table gets vertical weight so it can grow in height.
        this.pesTable = new PesTable(projectList);
        this.gbc.weighty = 0.2;this.gbc.fill = GridBagConstraints.BOTH;
        this.pPotEnergyScan.add(this.pesTable, this.gbc);
        this.gbc.weighty = 0.;this.gbc.fill = GridBagConstraints.HORIZONTAL;this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.btnCreateConstraints = new CbButton(this.resBTmoleX.getString("BTN_CREATE_CONSTRAINTS_BY_SELECTING_BOND"));
        this.btnCreateConstraints.setHorizontalAlignment(SwingConstants.CENTER);
        this.btnCreateConstraints.addActionListener(this);
        this.pPotEnergyScan.add(this.btnCreateConstraints, this.gbc);
        this.gbc.gridwidth = 1;
        this.rbUnrelaxedScan = new CbRadioButton(this.resBTmoleX.getString("RB_UNRELAXED_SCAN_NO_GEOMETRY_OPTIMIZATION"));
        ButtonGroup bgKindOfScan = new ButtonGroup();
        bgKindOfScan.add(this.rbUnrelaxedScan);
        this.rbUnrelaxedScan.addActionListener(this);
        this.pPotEnergyScan.add(this.rbUnrelaxedScan, this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.rbRelaxedScan = new CbRadioButton(this.resBTmoleX.getString("RB_RELAXED_SCAN_GEOMETRY_OPTIMIZATION_AT_EACH_POINT"));
        // Relaxed scan and current structure are the defaults. rbPreviousStructure is not disabled
        // at start.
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
        this.pPotEnergyScan.setVisible(false);
        // Standard 2-pixel insets are restored for the builders that follow.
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
        // All four fields start with the "default" text that dosSelected treats as no value.
        this.tfWidth = new CbTextField("default",5);
        this.tfEmin = new CbTextField("default",5);
        this.tfEmax = new CbTextField("default",5);
        this.tfPoints = new CbTextField("default",5);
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
        // The four defaults here come from resource strings. setFukuiValues replaces them with the
        // job type values or its own defaults.
        this.tfChargeFukui1 = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_M1"),5);
        this.tfMultiplicityFukui1 = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_2"),5);
        this.tfChargeFukui2 = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_1"),5);
        this.tfMultiplicityFukui2 = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_1"),5);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.01;
        this.pFukui.add(new CbLabel(this.resBTmoleX.getString("LAB_CHARGE_FOR_FUKUI1")),this.gbc);
        this.pFukui.add(this.tfChargeFukui1,this.gbc);this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.gbc.weightx = 0.99;this.pFukui.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.01;this.pFukui.add(new CbLabel(this.resBTmoleX.getString("LAB_MULTIPLICITY_FOR_FUKUI1")),this.gbc);
        this.pFukui.add(this.tfMultiplicityFukui1,this.gbc);this.gbc.weightx = 0.99;this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.pFukui.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.01;this.pFukui.add(new CbLabel(this.resBTmoleX.getString("LAB_CHARGE_FOR_FUKUI2")),this.gbc);
        this.pFukui.add(this.tfChargeFukui2,this.gbc);this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.gbc.weightx = 0.99;this.pFukui.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.01;this.pFukui.add(new CbLabel(this.resBTmoleX.getString("LAB_MULTIPLICITY_FOR_FUKUI2")),this.gbc);
        this.pFukui.add(this.tfMultiplicityFukui2,this.gbc);this.gbc.gridwidth = GridBagConstraints.REMAINDER;this.gbc.weightx = 0.99;this.pFukui.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.weightx = 0.01;
    }

    /**
     * Erstellt das Panel zur Ausbahl von Templates bzw Initialisierung deren Panels
     *
     */
    private void createPanelTemplates(){
        // Built empty, and the template loaders fill it with a list and an info text.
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
        // One CbButton per action, each with its own MyRunListener. The listener branches on which
        // button fired.
        this.btnRunLocal = new CbButton("<html><b>" + this.resBTmoleX.getString("BTN_RUN_LOCAL") + "</b></html>");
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
        // The default memory text corresponds to the 500.0 fallback that setCoreData uses on a
        // parse failure.
        this.tfCore = new CbTextField(this.resBTmoleX.getString("DEF_VALUE_500"),5);
        this.tfCore.setMinimumSize(new Dimension(20,20));
        this.tfCore.addActionListener(this);
        this.gbc.gridwidth = 1;this.gbc.weightx = 0.05;
        this.pRessources.add(this.tfCore,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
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
        // actionPerformed has no branch for this field, so Enter in it changes nothing.
        this.tfNoOfCpu = new CbTextField(this.resBCbasics.getString("DEF_VALUE_1"),3);
        this.tfNoOfCpu.addActionListener(this);
        this.gbc.weightx = 0.05;
        this.pRessources.add(this.tfNoOfCpu,this.gbc);
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.pRessources.add(Box.createHorizontalGlue(),this.gbc);
        this.cbDeleteFiles = new CbCheckBox(this.resBTmoleX.getString("RB_DELETE_SCRATCH_FILES_AFTER_RUN"));
        // Scratch deletion is on by default, and readSettingsAndSaveJob copies it into the job.
        this.cbDeleteFiles.setSelected(true);
        this.gbc.weightx = 0.;this.gbc.gridwidth = 3;this.pRessources.add(this.cbDeleteFiles,this.gbc);
        this.gbc.gridwidth = 1;
    }

    /**
     * Erstellt die Optionen-Panels
     *
     */
    private void createPanelOptions(){
        this.pOptions = new CbPanel(new GridBagLayout(),this.resBTmoleX.getString("PT_OPTIONS"));
        this.gbc.setNewRow(0.,GridBagConstraints.REMAINDER);
        this.pOptions.add(new CbLabel(this.resBTmoleX.getString("LAB_CONVERGENCE_CRITERIA")),this.gbc);
        CbPanel pOptInt = new CbPanel(new GridBagLayout());
        //Energy
        this.gbc.setNewRow(0.,1);
        pOptInt.add(new CbLabel(this.resBCbasics.getString("LAB_ENERGY")),this.gbc);
        // The three convergence fields start from the TmoleXRessources defaults. projectChanged
        // refreshes them on job and project changes.
        this.tfEnergy = new CbTextField(String.valueOf(TmoleXRessources.getEnergyConvergence()),10);
        this.tfEnergy.setHorizontalAlignment(SwingConstants.RIGHT);
        // Enter runs the energy check and moves focus on to the gradient field.
        this.tfEnergy.addActionListener(this);
        pOptInt.add(this.tfEnergy,this.gbc);
        pOptInt.add(new CbLabel(this.resBTmoleX.getString("LAB_HTML_10_HARTREE")),this.gbc);
        this.gbc.setNewRow(1.,GridBagConstraints.REMAINDER);
        pOptInt.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.setNewRow(0.,1);
        //Gradient
        pOptInt.add(new CbLabel(this.resBTmoleX.getString("LAB_GRADIENT_NORM")),this.gbc);
        this.tfGradient = new CbTextField(String.valueOf(TmoleXRessources.getGradientNorm()),10);
        this.tfGradient.setHorizontalAlignment(SwingConstants.RIGHT);
        this.tfGradient.addActionListener(this);
        pOptInt.add(this.tfGradient,this.gbc);
        pOptInt.add(new CbLabel(this.resBTmoleX.getString("LAB_HTML_DE_DXYZ_10_HARTREE_BOHR")),this.gbc);
        this.gbc.setNewRow(1.,GridBagConstraints.REMAINDER);
        pOptInt.add(Box.createHorizontalGlue(),this.gbc);
        //number of Cycles
        this.gbc.setNewRow(0.,1);
        pOptInt.add(new CbLabel(this.resBTmoleX.getString("LAB_MAX_NO_OF_CYCLES")),this.gbc);
        this.tfNoCycles = new CbTextField(String.valueOf(TmoleXRessources.getNoOfCycles()),10);
        this.tfNoCycles.setHorizontalAlignment(SwingConstants.RIGHT);
        this.tfNoCycles.addActionListener(this);
        pOptInt.add(this.tfNoCycles,this.gbc);
        this.gbc.setNewRow(1.,GridBagConstraints.REMAINDER);
        pOptInt.add(Box.createHorizontalGlue(),this.gbc);
        this.pOptions.add(pOptInt,this.gbc);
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
        // Both geometry-dependent boxes start hidden, and checkGeoOptions decides when they
        // appear.
        this.cbWeightDerivatives.setVisible(false);
        this.cbOptimizeCellParameters = new CbCheckBox(this.resBTmoleX.getString("RB_OPTIMIZE_CELL_PARAMETERS"));
        this.cbOptimizeCellParameters.addActionListener(this);
        this.pOptions.add(this.cbOptimizeCellParameters,this.gbc);
        this.cbOptimizeCellParameters.setVisible(false);
        this.pOptions.setVisible(false);
        //filler
        this.gbc.setNewRow(1.,GridBagConstraints.REMAINDER);
        this.pOptions.add(Box.createHorizontalGlue(),this.gbc);
        this.gbc.weighty = 0.05;
        this.gbc.fill = GridBagConstraints.BOTH;
        this.pOptions.add(Box.createVerticalGlue(),this.gbc);
    }

    /**
     * Dispatches by source through one else-if chain, so each event runs exactly one branch. Menu
     * items go last, matched by type rather than by field.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        //Berechnung des Internal-redundant-Flags
        if (ae.getSource() == this.cbInternal) {
            // Writes the redundant and optimize settings to match the new tick state.
            this.actionCbInternal(this.cbInternal.isSelected());
        }else
        //wenn zweite Geometrie bestimmt wurde
        if (ae.getSource() == this.btnAdd2Geometry) {
            // A null result skips the whole branch with no message.
            ORMolecule secondMolecule = this.projectHandler.openSecondCoords();
            if (secondMolecule != null) {
                // A second molecule that fails the similarity check is not stored, and a message
                // asks for a similar molecule.
                if (controldata.getMolecule().checkSecondMolecule(secondMolecule)) {
                    this.controldata.setSecondMolecule(secondMolecule);
                    // Same rule as in setWoelflingJobValues: the geometry check is enabled only
                    // for an unstarted job with detected binaries.
                    if (((this.projectList.getActProject()).getJobList().getActJob()).getStartTime() == 0 &&
                            Job.binariesDetected == true) {
                        this.btnCheckStartGeometries.setEnabled(true);
                    } else {
                        this.btnCheckStartGeometries.setEnabled(false);
                    }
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
            // Writes the control file and runs the Woelfling path test on the current geometries.
            this.checkStartGeometries();
        }else
        if (ae.getSource() == this.btnCreateConstraints) {
            // Opens the molecule editor for the active job, where the constraints for a scan are
            // chosen.
            COSMObuildBridge.getTmoleXEditor((this.projectList.getActProject().getJobList().getActJob()), this.getTopLevelAncestor()).showEditor();
        }else
        if (ae.getSource() == this.tfEnergy) {
            // Enter in the energy field validates it against scfconv and moves to the gradient
            // field. Enter in the gradient field runs the grid check.
            this.checkEnergyConvCriteria();
            this.tfGradient.requestFocus();
        }else
        if (ae.getSource() == this.tfGradient) {
            this.checkGradientNorm();
            this.tfNoCycles.requestFocus();
        }else
        if (ae.getSource() == this.tfNoCycles) {
            this.btnRunLocal.requestFocus();
        }else
        //PES
        if (ae.getSource() == this.rbUnrelaxedScan) {
            // An unrelaxed scan has no per-point optimization, so it uses the current structure
            // for all points and hides the convergence options.
            this.rbCurrentStructure.setSelected(true);
            this.rbPreviousStructure.setEnabled(false);
            this.pOptions.setVisible(false);
        }else
        if (ae.getSource() == this.rbRelaxedScan) {
            // A relaxed scan allows starting from the previous step and shows the convergence
            // options again.
            this.rbPreviousStructure.setEnabled(true);
            this.pOptions.setVisible(true);
        }else
        //wenn JobTypeItem gesetzt wird
        if(ae.getSource() instanceof CMenuItem){
            CMenuItem item = (CMenuItem)ae.getSource();
            // The label changes and panels are re-shown, but draw is not called, so the menu
            // enabling stays as it was.
            this.lblChosenJobType.setJobTypeItemValue(item.getJobTypeItemValue());
            this.setVisibleByJobTypeItemValue();
        }
    }

    private void checkEnergyConvCriteria(){
        try{
            // The warning appears when the energy exponent exceeds scfconv. For example, 7 against
            // 6 warns. A non-numeric value in either field shows the request for an energy number.
            if(Integer.parseInt(this.tfEnergy.getText()) > Integer.parseInt(this.controldata.getControlField("scfconv").getContent())){
                JOptionPane.showMessageDialog(this,this.resBTmoleX.getString("MESS_YOUR_CONVERGENCE_CRITERIA_GEOMETRY_TIGHTER"),this.resBCbasics.getString("DT_WARNING"),JOptionPane.WARNING_MESSAGE);
            }
        }catch(NumberFormatException nfe){
            JOptionPane.showMessageDialog(this,this.resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_ENERY"));
        }
    }

    /*
       * check if it is necessary to increase the dft grid size due to small
       * gradient
       */
    private void checkGradientNorm() {
        // Runs only when Enter is pressed in the gradient field.
        try {
            // A non-numeric gradient falls into the empty catch and skips the warning. The warning
            // needs a gradient value above 3, job level DFT, DFT_DISP or DFT_PERIODIC, and the
            // default DFT grid.
            if (Integer.parseInt(tfGradient.getText()) > 3
                    && (job.getJobType().getLevel() == JobType.DFT || job.getJobType().getLevel() == JobType.DFT_DISP || job
                        .getJobType().getLevel() == JobType.DFT_PERIODIC)
                    && controldata.getControlField("dft").getSubOption("gridsize").getContent().trim()
                        .equals(ControlFieldDFT.getDefaultGrid())) {
                JOptionPane.showMessageDialog(this,
                    resBTmoleX.getString("MESS_INCREASE_DFT_GRIDSIZE_TO_M4"),
                        resBCbasics.getString("DT_WARNING"), JOptionPane.WARNING_MESSAGE);
            }
        } catch (NumberFormatException nfe) {
        }
    }

    private void closeAllPanels() {
        // Every option panel, including pOptions and pTemplates, is hidden, so the caller only
        // needs to show what its item uses.
        pSpectrum.setVisible(false);
        pFrequency.setVisible(false);
        pNmr.setVisible(false);
        pPolarizability.setVisible(false);
        pTransition.setVisible(false);
        pWoelfling.setVisible(false);
        pPotEnergyScan.setVisible(false);
        pFukui.setVisible(false);

        pOptions.setVisible(false);
        // Disk size goes back to the DEF_VALUE_0 text. The IR and shielding branches set it again
        // afterwards.
        tfDisk.setText(resBTmoleX.getString("DEF_VALUE_0"));

        // The polarizability branches disable one of the two buttons, so both are enabled again
        // before each display.
        rbStatic.setEnabled(true);
        rbDynamic.setEnabled(true);

        pIrrep.resetVisible();
        pTemplates.setVisible(false);
        pPlotOrbitals.setVisible(false);

        pDensityOfStates.setVisible(false);
    }

    /**
     * Handles the three run buttons: it validates the chosen job type and resources, saves the
     * settings and control file, then starts, submits or saves the job.
     */
    class MyRunListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Replaced by the directory that readSettingsAndSaveJob returns.
            String workDirectory = null;
            // Cleared first. readSettingsAndSaveJob sets it again for the gradient,
            // excited-gradient, numeric-IR and some property jobs.
            job.setBGradient(false);

            // Keeps the next job or project change event from overwriting the convergence fields.
            // The early returns below leave it false.
            changeRunProperties = false;
            // A start time without a stop time means the job is still running, so nothing is done.
            if (projectList.getActJob().getStartTime() != 0
                    && projectList.getActJob().getStopTime() == 0) {
                JOptionPane.showMessageDialog(StartJobPanel.this,
                    resBTmoleX.getString("MESS_JOB_IS_CURRENTLY_RUNNING"));
            } else if (ae.getSource() == btnRunLocal || ae.getSource() == btnSave
                    || ae.getSource() == btnRunNetwork) {
                // Leaving defaults mode means later draws read the job's own settings instead of
                // the default labels.
                if (projectList.getActProject().getJobList().getActJob().isDefaults()) {
                    projectList.getActProject().getJobList().getActJob().setDefaults(false);
                }
                // Vertical excitations and UV-vis need valid irrep values unless "all" irreps is
                // selected.
                if ((TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE").equals(
                    lblChosenJobType.getJobTypeItemValue().getText()) || TmoleX
                    .getResBString("MI_JOB_ITEM_UV_VIS").equals(
                        lblChosenJobType.getJobTypeItemValue().getText()))
                        && !pIrrep.isIrrepAllSelected() && !pIrrep.checkIrrepValues()) {
                    return;
                }

                if (ae.getSource() == btnRunNetwork) {
                    // Network runs refuse MP2 shielding jobs and ground-state scans that start
                    // from the previous structure.
                    if (TmoleX.getResBString("MI_JOB_ITEM_NMR").equals(
                        lblChosenJobType.getJobTypeItemValue().getText())
                            && projectList.getActJob().getJobType().getLevel() == JobType.MP2) {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            resBTmoleX.getString("MESS_NOT_SUPPORTED_JOB"));
                        return;
                    } else if (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(
                        lblChosenJobType.getJobTypeItemValue().getText())
                            && rbPreviousStructure.isSelected()) {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            resBTmoleX.getString("MESS_NOT_SUPPORTED_PES_JOB"));
                        return;
                    }

                } else if (ae.getSource() == btnRunLocal) {
                    try {
                        // A local run refuses more CPUs than the machine reports. For example, 16
                        // requested on 8 processors shows a message, writes 8 into the field and
                        // returns.
                        if (ProcessHandler.getAvailableProcessors() < Integer.parseInt(tfNoOfCpu
                            .getText())) {
                            JOptionPane.showMessageDialog(StartJobPanel.this,
                                resBTmoleX.getString("MESS_NOT_ENOUGH_CPUS"));
                            tfNoOfCpu.setText(String.valueOf(ProcessHandler
                                .getAvailableProcessors()));
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_CPUS"));
                        return;
                    }
                }
                // Cosmo together with ricc2 is refused before anything is written.
                if (controldata == null
                        || (controldata.getControlField("cosmo").isActive() && controldata
                            .getControlField("ricc2").isActive())) {
                    JOptionPane.showMessageDialog(StartJobPanel.this,
                        resBTmoleX.getString("MESS_COSMO_NOT_SUPPORTED_MP2_CC2"));
                    return;
                } else if (TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS").equals(lblChosenJobType.getJobTypeItemValue().getText())
                        && (controldata == null || controldata.getSecondMolecule() == null)) {
                    JOptionPane.showMessageDialog(StartJobPanel.this,
                        resBTmoleX.getString("MESS_YOU_HAVE_TO_CHOOSE_A_SIMILAR_MOLECULE"));
                    return;
                }

                // The network flag tells setNewJob to build external job classes.
                workDirectory = readSettingsAndSaveJob(workDirectory,
                    ae.getSource() == btnRunNetwork);
                // An empty string means the directory choice was aborted, so nothing is started or
                // saved.
                if (!"".equals(workDirectory)) {
                    startOrSaveJob(ae, workDirectory);
                }
            }

        }

        private void startOrSaveJob(final ActionEvent ae, String workDirectory) {
            // Local runs go straight to ProcessHandler. A failure to start is only logged.
            if (ae.getSource() == btnRunLocal) {
                try {
                    ProcessHandler.getInstance().startJob(job);
                } catch (Exception ioe) {
                    CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                }
            } else if (ae.getSource() == btnRunNetwork) {
                // A scan job was already built as an ExternalScanJob by setNewJob, so only
                // non-scan jobs are wrapped here.
                if (!TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(
                    lblChosenJobType.getJobTypeItemValue().getText())
                        && !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(
                            lblChosenJobType.getJobTypeItemValue().getText())) {
                    // A job that is already external is reused, so pressing network twice does not
                    // wrap it twice.
                    if (!(job instanceof ExternRunnable)) { // create an
                                                            // extern job
                        if (TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_BATCH").equals(
                            lblChosenJobType.getJobTypeItemValue().getText())) {
                            job = new ExternalMultipleTemplateJob((MultipleTemplateJob) job);
                        } else if (TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE").equals(
                            lblChosenJobType.getJobTypeItemValue().getText())
                                || TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE").equals(
                                    lblChosenJobType.getJobTypeItemValue().getText())) {
                            job = new ExternalTemplateJob((TemplateJob) job);
                        } else {
                            job = new ExternalJob(job);
                        }

                    }
                    // The CPU count is taken from the field again for the external job.
                    job.setNoOfCPU(Integer.parseInt(tfNoOfCpu.getText()));
                    job.setIsTemporarily(false);
                    job.setDefaults(false);
                } else {
                    job.setDefaults(false);
                }
                // The project's job list now holds the external wrapper under the same id.
                projectList.getActProject().getJobList()
                        .replaceJob(job.getJobID(), job);
                // The machine dialog is created once and reset with the new job on later network
                // runs.
                if (runExternalDialog == null) {
                    runExternalDialog = new MachineManagementDialog(null,
                        (ExternRunnable) job, false, ProcessHandler.getInstance());
                } else {
                    runExternalDialog.resetDialog((ExternRunnable) job);
                }
                runExternalDialog.setLocationRelativeTo(StartJobPanel.this);
                runExternalDialog.toFront();
                if (!runExternalDialog.isVisible()) {
                    runExternalDialog.setVisible(true);
                }

                ((ExternRunnable) job).setMachine(runExternalDialog
                        .getActMachine());

                // With a machine chosen, the job is started under a wait cursor on the main
                // window's glass pane.
                if (runExternalDialog.getActMachine() != null) {
                    try {
                        // Adds an empty MouseAdapter when the main window has no mouse listeners,
                        // before the glass pane is shown.
                        if (getMainWindow() != null
                                && getMainWindow().getMouseListeners().length == 0) {
                            getMainWindow().addMouseListener(new MouseAdapter() {
                            });
                        }
                        getMainWindow().getGlassPane().setCursor(Cursor
                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        getMainWindow().getGlassPane().setVisible(true);
                        ProcessHandler.getInstance().startJob(job);
                    } catch (Exception ioe) {
                        CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                    } finally {
                        // The cursor and glass pane are restored whether or not starting the job
                        // threw.
                        if (getMainWindow() != null) {
                            getMainWindow().getGlassPane().setCursor(Cursor
                                .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            getMainWindow().getGlassPane().setVisible(false);
                        }
                    }
                } else {
                    // A cancelled dialog skips the message. In both cases the external wrapper is
                    // swapped back for its inner job in the list.
                    if (!runExternalDialog.isJobCanceled()) {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            resBTmoleX.getString("MESS_PLEASE_CHOOSE_A_MACHINE"));
                    }
                    if (!(job instanceof MultipleJob)) {
                        projectList.getActProject().getJobList()
                                .replaceJob(job.getJobID(),
                                    ((ExternalJob) job).getJob());
                    } else if (job instanceof ExternalTemplateJob) {
                        projectList.getActProject().getJobList()
                                .replaceJob(
                                    job.getJobID(),
                                    ((ExternalTemplateJob) job).getJob());
                    } else if (job instanceof ExternalMultipleTemplateJob) {
                        projectList.getActProject().getJobList()
                                .replaceJob(
                                    job.getJobID(),
                                    ((ExternalMultipleTemplateJob) job).getJob());
                    }
                    // The wrapper gets the working directory from readSettingsAndSaveJob back
                    // again.
                    job.setWorkingDirectoryPath(workDirectory);
                    job.setWorkingDirectory(new File(workDirectory));
                }
            } else {
                // The save button only writes files: a MultipleJob saves directly, and other
                // non-external jobs write their start file.
                try {
                    // start job file is only saved, not run
                    if (job instanceof MultipleJob) {
                        ((MultipleJob) job).saveDirectly();
                    } else if (!(job instanceof ExternRunnable)) {
                        job.saveStartJobFile(job.getExe());
                    }
                } catch (Exception e) {

                    // The missing-internal-coordinates error is reported and saving continues to
                    // the event. Any other error prints its stack trace, shows a message and
                    // returns.
                    if (e.getMessage() == null
                            || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(StartJobPanel.this, "haha:"+e.getMessage());
                        return;
                    } else {
                        JOptionPane.showMessageDialog(StartJobPanel.this,
                            TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
                    }
                }
                // CHANGE_JOB lets the other panels pick up the saved job. changeRunProperties
                // keeps the convergence fields unchanged this time.
                projectList.getActProject().fireProjectEvent(job, CbProjectEvent.CHANGE_JOB);
            }
        }

    }

    /*
           * set a new job with the same specification as the given job
           */
    private Job setNewJob(Job job, boolean scan, String jobDirectory, boolean network) {
        // Builds the job that replaces the active one: its class is chosen by scan flag, template
        // class and network flag, it gets the working directory and control data, it is added to
        // the project, and templates are applied. The result is the job the project stored.
        Job newJob;

        // Marks the old id for removal when the old job is either temporary and started, or
        // unstarted with no parent. For example, an unstarted job without a parent is removed,
        // while a started, non-temporary job stays.
        if ((job.isTemporarily() || job.getStartTime() == 0)
                && (job.getStartTime() != 0 || job.getParentJob() == null)) {
            removeOldJobIdFromList = true;
        }

        // The external wrapper is unwrapped, so the copies below start from the inner job.
        if (job instanceof ExternRunnable) {
            job = (Job) ((ExternRunnable) job).getJob();
        }
        // Scans use the unrelaxed and current-structure radio buttons as constructor flags, and
        // the external class for network runs.
        if (scan) {
            if (network) {
                newJob = new ExternalScanJob(rbUnrelaxedScan.isSelected(),
                    rbCurrentStructure.isSelected(), job);
            } else {
                newJob = new ScanJob(rbUnrelaxedScan.isSelected(),
                    rbCurrentStructure.isSelected(), job);
            }
        } else if (job instanceof MultipleTemplateJob) {
            // Batch jobs are copied with the MultipleTemplateJob copy constructor and the flag
            // true, and wrapped for network runs.
            if (network) {
                newJob = new ExternalMultipleTemplateJob(new MultipleTemplateJob(
                    (MultipleTemplateJob) job, true));
            } else {
                newJob = new MultipleTemplateJob((MultipleTemplateJob) job, true);
            }
        } else if (job instanceof TemplateJob) {
            // Single template jobs get a clone of the template list and the same template file.
            if (network) {
                newJob = new ExternalTemplateJob(new TemplateJob(
                    ((TemplateJob) job).getTemplateList().clone(),
                    ((TemplateJob) job).getTemplateFile()));
            } else {

                newJob = new TemplateJob(((TemplateJob) job).getTemplateList()
                        .clone(), ((TemplateJob) job).getTemplateFile());
            }

            // When the first template has no control data and the template file exists, the
            // templates are read from the file into the new list again. A read failure is only
            // logged.
            if (((TemplateJob) newJob).getTemplateList().getJobTemplate(0) != null
                    && ((Template) ((TemplateJob) newJob).getTemplateList().getJobTemplate(0))
                        .getControlData() == null
                    && ((TemplateJob) job).getTemplateFile() != null
                    && new File(((TemplateJob) job).getTemplateFile()).exists()) {
                try {
                    TemplateReader templateReader = new TemplateReader();
                    templateReader.readTemplate(((TemplateJob) newJob).getTemplateList(),
                        new File(((TemplateJob) job).getTemplateFile()));
                    for (int i = 0; i < ((TemplateJob) newJob).getTemplateList().size(); i++) {
                        if (((TemplateJob) newJob).getTemplateList().get(i) instanceof Template) {
                        }

                    }
                } catch (Exception e) {
                    // there is something wrong with the template
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }

        } else {
            // Any other job becomes a new Job(false), which carries over the molecule's charge.
            newJob = new Job(false);
            newJob.getControlData().getMolecule()
                    .setCharge(job.getControlData().getMolecule().getCharge());
        }
        // The project title and working directory are set before the job is added to the project.
        newJob.setProjectTitle(projectList.getActProject().getProjectName());
        newJob.setWorkingDirectoryPath(jobDirectory);
        newJob.setWorkingDirectory(new File(jobDirectory));
        // Draws are suspended in this panel and in pMethod until the new job is complete, so
        // half-built jobs are never displayed.
        startDraw = false;
        pMethod.setStartDraw(startDraw);
        // A temporary job hands its ControlData to the new job through setControlData. Other jobs
        // get control data from Job.createNewControlData.
        if (job.isTemporarily()) {
            newJob.setControlData(job.getControlData());
        } else if (!(job instanceof MultipleTemplateJob)) {
            // The reaction-path method passes true as the last flag to createNewControlData. Every
            // other method passes false.
            if (job.getJobType().getMethod() == JobType.WOELFLING) {
                Job.createNewControlData(job, newJob, false, false,
                    true, true);
            } else {
                Job.createNewControlData(job, newJob, false, false,
                    true, false);

                // take over the constraints of the previous scan
                if (job instanceof ScanJob && scan) {
                    // A new scan built from a ScanJob reads the "constraints" field of the old
                    // control data into its molecule.
                    newJob.getControlData().getMolecule()
                            .readConstraints(
                                job.getControlData().getControlField("constraints")
                                        .getContent());
                }
            }
        }
        // Scans keep the old internal coordinate list, so the scanned coordinates stay defined.
        if (scan) {
            newJob.getControlData().getMolecule()
                    .setIntCoordList(job.getControlData().getMolecule().getIntCoordList());
        }

        // The stored job is whatever addJob returns, and the rest of the method uses it.
        newJob = (Job) projectList.getActProject().addJob(newJob);

        // Batch templates are applied with the memory from tfCore, or 500.0 if it does not parse.
        if (newJob instanceof MultipleTemplateJob) {
            try {
                TemplateHandler templateHandler = new TemplateHandler(projectList);
                String path = ((MultipleTemplateJob) newJob).getTemplateFile();

                // Without a template file in the job, the template file found in the old working
                // directory is used, if there is one.
                if (path == null) {
                    File templateFile = ProjectReader
                            .getTemplateFileByName(job.getWorkingDirectoryPath());
                    if (templateFile != null) {
                        path = templateFile.toString();
                    }
                }
                try {
                    templateHandler.applyTemplate(((MultipleTemplateJob) newJob).getTemplateList(),
                        path, Double.parseDouble(tfCore.getText()));
                } catch (NumberFormatException nfe) {
                    templateHandler.applyTemplate(((MultipleTemplateJob) newJob).getTemplateList(),
                        path, 500.0);
                }

                // join waits for the template creation thread, so this method returns only after
                // the templates are in place.
                templateHandler.getCreateThread().join();
            } catch (Exception e) {
                // there is something wrong with the template
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Draws are allowed again only after the job has been registered.
        pMethod.setStartDraw(true);
        startDraw = true;
        return newJob;
    }

    /**
     * Applies the chosen label to the active job and returns the working directory. It returns ""
     * only when the directory choice is aborted, and otherwise returns the directory even after
     * showing an error.
     */
    public String readSettingsAndSaveJob(String workDirectory, boolean network) {
        /**
         * creating and setting job informations which are depending on
         * job-type
         *
         * - if geo-opt get energy- and gradient-criteria.
         *
         * - if new job is running, create new working-directory
         *
         * - "delete-files"-option in job is set; control file is written
         *
         */
        this.job = projectList.getActProject().getJobList().getActJob();
        // Kept for closeJob at the end, because setNewJob may replace job with a new id.
        Integer oldJobId = this.job.getJobID();
        JobType jobtype = this.job.getJobType();
        boolean fromOld = false;
        String dirToDelete = "";
        // A temporary job's directory is deleted at the end, after files have been copied out of
        // it.
        if (this.job.isTemporarily()) {
            dirToDelete = this.job.getWorkingDirectoryPath(); //later, after the copying is done, we'll delete
        }
        // setNewJob may set it to true again further down.
        removeOldJobIdFromList = false;
        workDirectory = this.job.getWorkingDirectoryPath();
        boolean geo = false;
        // Geometry optimization, transition states and relaxed scans count as geometry jobs. Only
        // these run the energy check, which can show a warning.
        if (TmoleX.getResBString("MI_JOB_TYPE_GEOMETRY_OPTIMIZATION").equals(this.lblChosenJobType.getJobTypeItemValue().getHeader())
                || TmoleX.getResBString("MI_JOB_TYPE_TRANS").equals(this.lblChosenJobType.getJobTypeItemValue().getHeader())
                || (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) && rbRelaxedScan.isSelected())
                || (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) && rbRelaxedScan.isSelected())) { //(if geo-opt or trans or relaxed scan)
            geo = true;
            checkEnergyConvCriteria(); //set energie-, gradient- and internal-criteria
        }
        // A template job counts as geometry when its job type is already a geometry job.
        if (TmoleX.getResBString("MI_JOB_TYPE_TEMPLATE").equals(this.lblChosenJobType.getJobTypeItemValue().getHeader()) && this.job.getJobType().isGeo()) {
            geo = true;
        }
        // A new directory is needed when the job has started, is temporary, has an empty path or
        // has a parent job.
        if ((this.job.getStartTime() != 0) || (this.job.isTemporarily()) || "".equals(workDirectory) || (this.job.getParentJob() != null)) { //creating working directory and setting working directory path
            // The flags tell the project handler whether this is a geometry job, a scan or a
            // template job.
            workDirectory = this.projectHandler.getNewJobDirectory(this.job, true, geo, TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) || TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()),
                    TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_SINGLE").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) || TmoleX.getResBString("MI_JOB_ITEM_TEMPLATE_MULTIPLE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())); //we get "" if we abort it here
            // The empty string ends the method at once and tells the caller the user aborted.
            if ("".equals(workDirectory)) {
                return workDirectory;
            } else if (this.job.isTemporarily() && this.job.getWorkingDirectoryPath().equals(workDirectory) && this.job.getWorkingDirectoryPath().substring(this.job.getWorkingDirectoryPath().lastIndexOf(File.separator) + 1).equals("job_notRun")) { //checks whether it's still the old directory
                JOptionPane.showMessageDialog(StartJobPanel.this, resBTmoleX.getString("MESS_YOU_SHOULDNOT_CHOOSE_OLD_DIRECTORY_TO_RUN"));
                return workDirectory;
            } else if (this.job.isTemporarily() && this.job.getWorkingDirectoryPath().equals(workDirectory)) { //same job, working directory is not changed
                dirToDelete = ""; //delete nothing later...
            }
        }
        // For the excited-state gradient and the excited-state geometry, the irrep panel checks
        // the number of excitations against the state to follow.
        if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(this.lblChosenJobType.getJobTypeItemValue().getText())
                || TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            this.pIrrep.checkNoOfExitationsAgainstToFollow(this.lblChosenJobType.getJobTypeItemValue().getText());
        }
        TmoleXRessources.setSaveOptionsForRun(); //maybe the options were changed!
        // An unstarted batch job copies its whole directory when the target differs.
        if ((this.job instanceof MultipleTemplateJob) && this.job.getStartTime() == 0) {
            try {
                if (!this.job.getWorkingDirectory().getAbsolutePath().equals(new File(workDirectory).getAbsolutePath())) {
                    JHelper.copyDir(this.job.getWorkingDirectory(), new File(workDirectory));
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(StartJobPanel.this, resBTmoleX.getString("MESS_ERROR_ON_COPYING_FILE") + e.getMessage());
            }
        } else if (!this.job.getWorkingDirectoryPath().equals(workDirectory)) { //copies mos into the new working directory
            // Other jobs copy only the MO files when the directory changes.
            Job.copyMosFiles(this.job, workDirectory);
        }
        // Scans need internal coordinates. The click fires actionCbInternal, then the box is
        // locked and a scan job replaces the active one.
        if (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) || TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            if (!this.cbInternal.isSelected()) {
                this.cbInternal.doClick();
                this.cbInternal.setEnabled(false); //should always be internal coordinates!
            }
            this.job = setNewJob(this.job, true, workDirectory, network);
        } else if (this.job.getParentJob() != null) {
            // A job with a parent is replaced by a new one, but the old keywords are not reused.
            this.job = setNewJob(this.job, false, workDirectory, network);
            fromOld = false;
        } else if (this.job.getStartTime() != 0) { //started
            // A started job is replaced. fromOld makes the keywords and control file reuse the
            // last selected job's directory.
            this.job = setNewJob(this.job, false, workDirectory, network); //create a new job
            fromOld = true;
        } else if ((this.job instanceof ExternRunnable) && !network) {
            // For a local run the list gets the inner job of the external wrapper back, and the
            // working directory is set on the wrapper.
            projectList.getActProject().getJobList().replaceJob(this.job.getJobID(), ((ExternRunnable) this.job).getJob());
            this.job.setWorkingDirectoryPath(workDirectory);
            this.job.setWorkingDirectory(new File(workDirectory));
        } else {
            this.job.setWorkingDirectoryPath(workDirectory);
            this.job.setWorkingDirectory(new File(workDirectory));
        }
        // The job type is read again because job may have been replaced above.
        jobtype = this.job.getJobType();
        this.job.setDefaults(false);
        // From here on every control-data write goes to the job that is actually saved.
        this.controldata = this.job.getControlData();
        // The geo flag decided above is stored in the job type.
        if (geo) { //geo-opt is yes
            this.job.getJobType().setGeo(true, true);
        } else {
            this.job.getJobType().setGeo(false, true);
        }
        if (this.job.getProjectTitle() == null) {
            this.job.setProjectTitle(projectList.getActProject().getProjectName());
        }
        // The title becomes the last directory name. For example, a path ending in "run_7" gives
        // the title "run_7".
        if (this.job.getWorkingDirectory() != null) {
            this.controldata.getControlField("title").setContent(this.job.getWorkingDirectory().getName());
        } else if (this.job.getWorkingDirectoryPath() != null) {
            this.controldata.getControlField("title").setContent(this.job.getWorkingDirectoryPath().substring(this.job.getWorkingDirectoryPath().lastIndexOf(File.separator) + 1));
        }
        // An unparsable CPU count shows a message and leaves the job's previous CPU count.
        try {
            this.job.setNoOfCPU(Integer.parseInt(this.tfNoOfCpu.getText()));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_CPUS"));
        }
        // The job is reset before its method and flags are set below.
        this.job.reset();
        // Only the Raman item below sets the Raman flag; a job made from a Raman job loses it.
        this.job.getJobType().setRaman(false);

        if (geo) { //geo-opt is yes
            /*
             Optimizing the cell is only possible for a periodic system (level = 11)
             with the checkbox selected; weight derivatives are only included for
             levels 11, 2 and 5 with the checkbox selected
             */
            if (this.job.getJobType().getLevel() == JobType.DFT_PERIODIC && cbOptimizeCellParameters.isSelected()) {
                // The cell is optimized only for DFT_PERIODIC with the box ticked, and weight
                // derivatives only for DFT, DFT_DISP or DFT_PERIODIC with their box ticked.
                this.job.getJobType().setOptimizeCell(true);
            } else {
                this.job.getJobType().setOptimizeCell(false);
            }
            if (((this.job.getJobType().getLevel() == JobType.DFT_PERIODIC) || (this.job.getJobType().getLevel() == JobType.DFT) || (this.job.getJobType().getLevel() == JobType.DFT_DISP))
                    && cbWeightDerivatives.isSelected()) {
                this.job.getJobType().setIncludeWeightDerivatives(true);
            } else {
                this.job.getJobType().setIncludeWeightDerivatives(false);
            }
        } else {
            this.job.getJobType().setOptimizeCell(false);
            this.job.getJobType().setIncludeWeightDerivatives(false);
        }
        // The label text picks exactly one branch. The first match wins, and geometry, transition,
        // reaction-path and energy labels fall to the final else.
        if (TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //energy+gradient
            // Energy plus gradient is method NONE with the gradient flag set.
            this.job.setBGradient(true);
            this.job.getJobType().setMethod(JobType.NONE, false, 0);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //excitations (VE)
            // excitedSelected builds the excitation code from spin, RPA or TDA, and uhf.
            this.job.getJobType().setMethod(JobType.EX_STATE_VE, false, excitedSelected());
            if (this.pIrrep.isIrrepAllSelected()) {
                // With all irreps selected, the irrep text is the "all" resource string. Otherwise
                // it is null and the per-irrep list carries the states.
                jobtype.setExcitedSettings(rbTriplet.isSelected(), TmoleX.getResBString("DEF_VALUE_ALL"), null, null, pIrrep.getSelectedUnit(), pIrrep.getIrrepAllValue(), this.pIrrep.getIrrepExStateList()); //set irrep exstate all excitated and irrep list
            } else {
                jobtype.setExcitedSettings(rbTriplet.isSelected(), null, null, null, pIrrep.getSelectedUnit(), pIrrep.getIrrepAllValue(), this.pIrrep.getIrrepExStateList());
            }
            setCoreData(jobtype.isRi()); //core-option
        } else if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //gradient due to excitation
            // The excited-state gradient also sets the gradient flag, and it passes the irrep,
            // state to follow and gradient density instead of a list.
            this.job.getJobType().setMethod(JobType.EX_STATE_GD, false, excitedSelected());
            this.job.setBGradient(true);
            jobtype.setExcitedSettings(rbTriplet.isSelected(), pIrrep.getSelectedIrrepFromCombo(), pIrrep.getNoOfExStateToFollow(), pIrrep.getNoGradientExStateDensity(), pIrrep.getSelectedUnit(), pIrrep.getNoOfExcitation(), null); //set irrep exstate all excitated and irrep list
            setCoreData(jobtype.isRi()); //core option
        } else if (TmoleX.getResBString("MI_JOB_ITEM_NMR").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //NMR
            // nmrSelected writes scfintunit and, at level MP2, the disc space and integral passes.
            this.job.getJobType().setMethod(JobType.NMR, false, 0);
            nmrSelected();
        } else if (TmoleX.getResBString("MI_JOB_ITEM_IR").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //IR, (method with numforce or without)
            if (this.cbNumerically.isSelected()) {
                // The method and gradient flag are set before the increment is parsed, so an
                // invalid increment still leaves FREQ_NUMERICALLY with the old numforce parameter.
                try {
                    this.job.getJobType().setMethod(JobType.FREQ_NUMERICALLY, false, 0);
                    this.job.setBGradient(true);
                    this.job.setNumforceParameter(this.job.getJobType().createNumforceParameter(this.cbGradientCheck.isSelected(), this.cbUseEconomicNotCentral.isSelected(), this.cbRecognizeFrozenCartesian.isSelected(), Float.parseFloat(this.tfDiffIncrement.getText())));
                } catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(StartJobPanel.this, resBTmoleX.getString("MESS_PLEASE_SET_A_NUMBER_FOR_DIFFERENTIATION_INCREMENT"));
                }
            } else {
                // Analytic frequencies use method FREQ, and freqSelected runs for both cases.
                this.job.getJobType().setMethod(JobType.FREQ, false, 0);
            }
            freqSelected();
        } else if (TmoleX.getResBString("MI_JOB_ITEM_VCD").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //VCD
            this.job.getJobType().setMethod(JobType.VCD, false, 0);
            setCoreData(jobtype.isRi());
        } else if (TmoleX.getResBString("MI_JOB_ITEM_UV_VIS").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { // uv-vis
            // UV-vis switches the gradient off in the job type before setting EX_STATE.
            this.job.getJobType().setGradient(false);
            this.job.getJobType().setMethod(JobType.EX_STATE, false, excitedSelected()); //uv-vis spectrum
            if (this.pIrrep.isIrrepAllSelected()) {
                jobtype.setExcitedSettings(rbTriplet.isSelected(), TmoleX.getResBString("DEF_VALUE_ALL"), null, null, pIrrep.getSelectedUnit(), pIrrep.getIrrepAllValue(), this.pIrrep.getIrrepExStateList()); //set irrep exstate all excitated and irrep list
            } else {
                jobtype.setExcitedSettings(rbTriplet.isSelected(), null, null, null, pIrrep.getSelectedUnit(), pIrrep.getIrrepAllValue(), this.pIrrep.getIrrepExStateList());
            }
            setCoreData(jobtype.isRi()); //core option
        } else if (TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //static Polar
            // polarizabilitySelected returns 30 plus 1 for static, so static polarizability gives
            // 31.
            this.job.getJobType().setMethod(JobType.EX_STATE, false, polarizabilitySelected(false));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(false);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //static Hyperpolar
            // Hyperpolarizability starts at 60, so static hyperpolarizability gives 61.
            this.job.getJobType().setMethod(JobType.EX_STATE, false, polarizabilitySelected(true));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(false);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_OPTICAL").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //Optical
            // Optical rotation is dynamic, so it writes the frequencies into "scfinstab dynpol"
            // and returns the base code 30.
            this.job.getJobType().setMethod(JobType.EX_STATE, false, polarizabilitySelected(false));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(false);
            // An empty frequency list shows a message and returns before the keywords and the
            // control file are written.
            if (taFrequencies.getText().isEmpty()) {
                JOptionPane.showMessageDialog(this.pRightPanel, resBTmoleX.getString("MESS_SET_FREQUENCIES"));
                return workDirectory;
            }
        } else if (TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //Dynamic Hyperpolar
            this.job.getJobType().setMethod(JobType.EX_STATE, false, polarizabilitySelected(true));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(false);
            if (taFrequencies.getText().isEmpty()) {
                JOptionPane.showMessageDialog(this.pRightPanel, resBTmoleX.getString("MESS_SET_FREQUENCIES"));
                return workDirectory;
            }
        } else if (TmoleX.getResBString("MI_JOB_ITEM_RAMAN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //Raman
            // Raman uses the polarizability code and is the only branch that sets the Raman flag.
            this.job.getJobType().setMethod(JobType.EX_STATE, false, polarizabilitySelected(false));
            setCoreData(jobtype.isRi());
            this.job.getJobType().setRaman(true);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_MULLIKEN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Mulliken analysis
            // Each property label passes its own fixed code to propertiesSelected as the method.
            propertiesSelected(11);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_PABOON").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type PABOON analysis
            propertiesSelected(12);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_WIBERG").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Wiberg bond-index
            propertiesSelected(13);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_LOEWDIN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Loewdin population
            propertiesSelected(14);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_NBO").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type NBO
            propertiesSelected(15);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_MOMENTS").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Moments
            propertiesSelected(16);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type ESP
            propertiesSelected(21);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT_KOLLMAN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Kollman ESP
            propertiesSelected(22);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_EPN").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type EPN
            propertiesSelected(23);
        } else if (TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //job-type Plot Orbitals
            // Invalid orbital ranges are replaced by 0 for both bounds before the range is stored.
            if (!this.pPlotOrbitals.checkValues()) {
                this.pPlotOrbitals.setPlotHomoFrom("0");
                this.pPlotOrbitals.setPlotLumoTo("0");
            }
            propertiesSelected(26);
            this.job.getJobType().setSelectedOrbitalHomo(this.pPlotOrbitals.getPlotHomoFrom());
            this.job.getJobType().setSelectedOrbitalLumo(this.pPlotOrbitals.getplotLumoTo());
        } else if (TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            // dosSelected stores the DOS values when any field is not "default".
            dosSelected();
        } else if (TmoleX.getResBString("MI_JOB_ITEM_FUKUI").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            fukuiSelected();
        } else {
            // Geometry-type labels: excited-state geometry and relaxed excited scans get EX_STATE
            // with the geometry code, and everything else gets ONLY_GEO_OPT.
            if (TmoleX.getResBString("MI_JOB_TYPE_GEOMETRY_OPTIMIZATION").equals(this.lblChosenJobType.getJobTypeItemValue().getHeader())
                    || (TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) && rbRelaxedScan.isSelected())
                    || (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText()) && rbRelaxedScan.isSelected())) {
                // excitedGeoSelected may also set the ricc2 "geoopt model" for CC2 or ADC2.
                if (TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())
                        || TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) { //geo-opt for excited states
                    this.job.getJobType().setMethod(JobType.EX_STATE, false, excitedGeoSelected());
                    this.job.getJobType().setExcitedSettings(rbTriplet.isSelected(), pIrrep.getSelectedIrrepFromCombo(), pIrrep.getNoOfExStateToFollow(), null, (String) pIrrep.getUnit().getSelectedItem(), pIrrep.getNoOfExcitation(), null); //set irrep exstate all excitated and irrep list
                } else {
                    this.job.getJobType().setMethod(JobType.ONLY_GEO_OPT, false, geooptSelected()); //just geo-opt for ground-state
                }
                setCoreData();
            } else if (TmoleX.getResBString("MI_JOB_ITEM_LOCAL_OPT").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
                // Local optimization copies the Hessian fields into statpt.
                this.job.getJobType().setMethod(JobType.TRANS, false, 0); //local optimization
                transStateSelected();
                setCoreData();
            } else if (TmoleX.getResBString("MI_JOB_ITEM_REACTION_PS").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
                // The reaction path copies ninter, maxit and the method into the woelfling field.
                this.job.getJobType().setMethod(JobType.WOELFLING, false, 0); // reaction path scan
                woelflingSelected();
                setCoreData();
            } else if (TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
                // A periodic single point turns on riper with lenonly. Otherwise lenonly is
                // removed, and riper is switched off when nothing else is left in it.
                if (this.job.getJobType().getLevel() == JobType.DFT_PERIODIC && this.controldata.getControlField("periodic").isActive()) { //periodic: riper with lenonly
                    this.controldata.getControlField("riper").setActive(true);
                    this.controldata.getControlField("riper").setSubOption("lenonly", "on");
                } else {
                    this.controldata.getControlField("riper").deleteSubOption("lenonly");
                    if (!this.controldata.getControlField("riper").hasSuboptions() //removing only if we don't need it!
                            && this.controldata.getControlField("riper").getContent().isEmpty()) {
                        this.controldata.getControlField("riper").setActive(false);
                    }
                }
                setCoreData();
                this.job.getJobType().setMethod(JobType.NONE, false, 0); //energy (ground-state)
            } else {
                // Unrelaxed scans and any other unmatched label become method NONE.
                this.job.getJobType().setMethod(JobType.NONE, false, 0); //energy (ground-state)
                setCoreData();
            }
        }
        // Runs for every geo job type. The cycle, energy and gradient fields should hold integers;
        // surrounding whitespace is trimmed. Otherwise a message is shown and the previous
        // parameter is kept.
        if (this.job.getJobType().isGeo()) {
            try {
                // For example, cycles " 30 " is trimmed to 30 before parsing. Any field that fails
                // to parse keeps the old parameter.
                String parameter = this.job.getJobType().createParameter(Integer.parseInt(this.tfNoCycles.getText().trim()), Integer.parseInt(this.tfEnergy.getText().trim()), Integer.parseInt(this.tfGradient.getText().trim()));
                this.job.setParameter(parameter);
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(StartJobPanel.this, nfe.getMessage());
            }
        }

        // Non-periodic jobs always have periodic, riper, cell and kpoints switched off.
        if (this.job.getJobType().getLevel() != JobType.DFT_PERIODIC) { //non-periodic
            this.controldata.getControlField("periodic").setActive(false);
            this.controldata.getControlField("riper").setActive(false);
            this.controldata.getControlField("cell").setActive(false);
            this.controldata.getControlField("kpoints").setActive(false);
        } else {
            this.controldata.getControlKeywords().cleanSubOptionsForRiper();
        }
        try {
            // A job made from a started one resets its keywords using the last selected job's
            // directory, or the stored path when that directory object is null. Otherwise null is
            // passed.
            if ((fromOld) && (projectList.getActProject().getJobList().getLastSelectedJob() != null) && (!(projectList.getActProject().getJobList().getLastSelectedJob() instanceof MultipleTemplateJob))) { //from old job
                if (projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectory() != null) { //from old ...
                    this.job.getJobType().resetKeywords(geo, projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectory());
                } else if (new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()).exists()) {
                    this.job.getJobType().resetKeywords(geo, new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()));
                } else {
                    this.job.getJobType().resetKeywords(geo, null);
                }
            } else {
                this.job.getJobType().resetKeywords(geo, null);
            }
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(StartJobPanel.this, resBTmoleX.getString("MESS_SOMETHING_WENT_WRONG_WHILE_READING_MOS"));
        }
        // Level HF gets extra settings after the keywords were reset.
        if (jobtype.getLevel() == JobType.HF) {
            // Hartree-Fock writes scfintunit from tfDisk after the keywords have been reset, so
            // the reset cannot overwrite it.
            hartreeFockSelected();
        }
        // Every label except the single-point energy drops riper's lenonly and may switch riper
        // off.
        if (!TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GROUND_STATE").equals(this.lblChosenJobType.getJobTypeItemValue().getText())) {
            this.controldata.getControlField("riper").deleteSubOption("lenonly");
            if (!this.controldata.getControlField("riper").hasSuboptions() //removing only if we don't need it!
                    && this.controldata.getControlField("riper").getContent().isEmpty()) {
                this.controldata.getControlField("riper").setActive(false);
            }
        }
        // Point group, basis and charge come from the panel's molecule field.
        this.job.getJobType().setSymmetrie(this.molecule.getPointGroup().getSfSymbol()); //set pointgroup in jobtype
        this.job.getJobType().setBasis(this.molecule.getOneBasis()); //set basis-name in jobtype
        this.job.getJobType().setCharge(this.molecule.getCharge()); //set charge in jobtype

        // DFT levels copy the functional from the dft sub-option into the job type.
        if (this.job.getJobType().getLevel() == JobType.DFT || this.job.getJobType().getLevel() == JobType.DFT_DISP || this.job.getJobType().getLevel() == JobType.DFT_PERIODIC) {
            this.job.getJobType().setFunctional(this.controldata.getControlField("dft").getSubOption("functional").getContent());
        }
        // The subtitle is the job type's text form, written after every setting above.
        this.controldata.getControlField("subtitle").setContent(this.job.getJobType().toString());
        if (this.cbDeleteFiles.isSelected()) {
            this.job.setDeleteFiles(true);
        } else {
            this.job.setDeleteFiles(false);
        }
        //name the COSMO output file after the job directory
        if (this.controldata.getControlField("cosmo").isActive() && this.controldata.getControlField("cosmo_atoms").isActive() && this.job.getWorkingDirectory() != null) {
            // A cosmo output name whose base equals the old default or contains "job_notRun" is
            // renamed after the directory. For example, "job_notRun.cosmo" becomes "run_7.cosmo".
            String fn = this.controldata.getControlField("cosmo_out").getFileName();
            if (fn.substring(0, fn.lastIndexOf(".")).equals(Template.FN_OLD_COSMO_DEFAULT)) {
                this.controldata.getControlField("cosmo_out").setFileName(this.job.getWorkingDirectory().getName() + fn.substring(fn.lastIndexOf(".")));
            } else if (fn.substring(0, fn.lastIndexOf(".")).indexOf("job_notRun") != -1) {
                this.controldata.getControlField("cosmo_out").setFileName(this.job.getWorkingDirectory().getName() + fn.substring(fn.lastIndexOf(".")));
            }
        }
        // The control file is written into the working directory under the configured file name.
        File file = new File(workDirectory + File.separator + TmoleXRessources.getControlFileName());
        try {
            // Batch jobs write no control file here, because their templates already carry control
            // data.
            if (!(this.job instanceof MultipleTemplateJob)) {
                // A job made from a started one writes relative to the last selected job's
                // directory. Only geometry jobs that are not scans pass true as the last argument.
                if ((fromOld) && (projectList.getActProject().getJobList().getLastSelectedJob() != null)) {
                    if (geo && this.cbInternal.isSelected() && (this.job instanceof ScanJob)) {
                        this.controldata.writeControl(file, false, new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()), "", false);
                    } else if (geo && this.cbInternal.isSelected()) {
                        this.controldata.writeControl(file, false, new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()), "", true);
                    } else { //we either have Cartesian coordinates or this is not a geo-opt
                        // Non-geometry jobs and Cartesian runs untick internal coordinates by a
                        // click, which also calls actionCbInternal(false).
                        if (this.cbInternal.isSelected()) {
                            this.cbInternal.doClick();
                        }
                        this.controldata.writeControl(file, false, new File(projectList.getActProject().getJobList().getLastSelectedJob().getWorkingDirectoryPath()), "", false);
                    }
                } else {
                    // A new job writes without an old directory. Geometry jobs with internal
                    // coordinates, scans included, pass true as the last argument.
                    if (geo && this.cbInternal.isSelected() && (this.job instanceof ScanJob)) {
                        this.controldata.writeControl(file, true, null, "", true);
                    } else if (geo && this.cbInternal.isSelected()) {
                        this.controldata.writeControl(file, true, null, "", true);
                    } else { //we either have Cartesian coordinates or this is not a geo-opt
                        if (this.cbInternal.isSelected()) {
                            this.cbInternal.doClick();
                        }
                        this.controldata.writeControl(file, true, null, "", false);
                    }
                }
            }
        } catch (Exception e) {
            // Other write errors show the message and return, leaving the job temporary. The
            // internal-coordinate error is shown only for jobs that are neither scans nor
            // external.
            if ((e.getMessage() == null) || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))) {
                JOptionPane.showMessageDialog(StartJobPanel.this, e.getMessage());
                return workDirectory; //a new job, which is not saved
            } else if (!(this.job instanceof ScanJob) && !(this.job instanceof ExternRunnable)) {
                JOptionPane.showMessageDialog(StartJobPanel.this, TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
            }
        }
        // Only a successful write reaches this point, where the job stops being temporary.
        this.job.setIsTemporarily(false);
        // The old job is closed by the id saved at the start, since setNewJob replaced it.
        if (removeOldJobIdFromList) {
            projectList.getActProject().getJobList().closeJob(oldJobId);
        }
        // The old temporary directory is deleted only now, after MOs and directories have been
        // copied.
        if (!"".equals(dirToDelete)) {
            this.projectHandler.deleteDirRecursive(new File(dirToDelete), false);
        }
        // Method WOELFLING is the reaction path scan set above. Any previous scan movie of the
        // active job is cleared.
        if (this.job.getJobType().getMethod() == JobType.WOELFLING) { //reaction path scan
            // The scan movie of the active job is cleared, so the next check reads a fresh path.
            projectList.getActJob().setScanMovie(null);
        }
        // The next job or project change event may refresh the convergence fields again.
        this.changeRunProperties = true;
        return workDirectory;
    }
	
	private void propertiesSelected(int propType){
		// Levels CC2, MP2 and ADC2 need the gradient switched on before the property method is set.
		if(job.getJobType().getLevel() == JobType.CC2 || job.getJobType().getLevel() == JobType.MP2 || job.getJobType().getLevel() == JobType.ADC2)
			job.setBGradient(true);
		// propType becomes the job type's method, and core data is then taken from tfCore and the
		// job's CPU count.
		job.getJobType().setMethod(propType, false, 0);
		setCoreData();
	}
	
	/**
	 * Empty fields keep the job's previous value. The first unparsable field aborts the remaining
	 * ones, which is only logged, and method PROPERTY_FUKUI is still applied.
	 */
	private void fukuiSelected(){
		// For example, charge "-1" and multiplicity "2" give -1 and 2. A field holding "x" stops
		// the remaining fields from being set.
		try {
			if(!tfChargeFukui1.getText().isEmpty())
				job.getJobType().setCharge1Fukui(Integer.parseInt(tfChargeFukui1.getText()));
			if(!tfMultiplicityFukui1.getText().isEmpty())
				job.getJobType().setMultiplicity1Fukui(Integer.parseInt(tfMultiplicityFukui1.getText()));
			if(!tfChargeFukui2.getText().isEmpty())
				job.getJobType().setCharge2Fukui(Integer.parseInt(tfChargeFukui2.getText()));
			if(!tfMultiplicityFukui2.getText().isEmpty())
				job.getJobType().setMultiplicity2Fukui(Integer.parseInt(tfMultiplicityFukui2.getText()));
		} catch (NumberFormatException nfe) {
			CbLog.getErrorLogger().log(Level.INFO, nfe.getMessage(), nfe);
		}
		propertiesSelected(28);
	}
	
	/**
	 * If any of the four fields differs from "default", all four must parse. One "default" among
	 * numbers throws before any setter runs, so the job keeps its old DOS values and the error is
	 * dropped silently; method PROPERTY_DOS is applied either way.
	 */
	private void dosSelected(){
		// For example, width "0.05", emin "-20", emax "5" and points "1000" are all stored. If all
		// four are "default", nothing is set.
		try {
			if(!"default".equals(tfWidth.getText().trim())
					|| !"default".equals(tfEmin.getText().trim())
					|| !"default".equals(tfEmax.getText().trim())
					|| !"default".equals(tfPoints.getText().trim())){
				double width = Double.parseDouble(tfWidth.getText().trim());
				double emin = Double.parseDouble(tfEmin.getText().trim()); 
				double emax = Double.parseDouble(tfEmax.getText().trim()); 
				int points = Integer.parseInt(tfPoints.getText().trim()); 
				job.getJobType().setDos_width(width);
				job.getJobType().setDos_points(points);
				job.getJobType().setDos_emax(emax);
				job.getJobType().setDos_emin(emin);
			}
		} catch (NumberFormatException e) {
		}
		propertiesSelected(27);
	}
	
	private void hartreeFockSelected(){
		// scfintunit is activated before its content is set.
		controldata.getControlField("scfintunit").setActive(true);
		// "2000" gives "unit=30 size=2000 file=twoint"; text that is not a number falls back to
		// size=0.
		try {
			// The size is the integer in tfDisk, taken as is even when zero or negative.
			controldata.getControlField("scfintunit").setContent("unit=30 size="+String.valueOf(Integer.parseInt(tfDisk.getText()) + " file=twoint")); 
		} catch (NumberFormatException nfe) {
			controldata.getControlField("scfintunit").setContent("unit=30 size=0 file=twoint"); 
		}
	}
	
	private void nmrSelected(){
		JobType jobtype = projectList.getActJob().getJobType();
		// A size of zero or less, or text that is not a number, falls back to size=1.
		try {
			// For example, "500" gives "unit=30 size=500 file=twoint", while "0" or "-3" gives
			// size=1.
			if(Integer.parseInt(tfDisk.getText()) > 0){
				controldata.getControlField("scfintunit").setContent("unit=30 size="+String.valueOf(Integer.parseInt(tfDisk.getText()) + " file=twoint")); 
			}else{
				controldata.getControlField("scfintunit").setContent("unit=30 size=1 file=twoint"); 
			}
		} catch (NumberFormatException nfe) {
			controldata.getControlField("scfintunit").setContent("unit=30 size=1 file=twoint"); 
		}
		controldata.getControlField("scfintunit").setActive(true);
		setCoreData(jobtype.isRi());
		// Only MP2 stores the disc space and integral passes. A bad number is logged and the
		// remaining value is skipped.
		if(jobtype.getLevel() == JobType.MP2){
			try {
				job.setDiscSpace(Double.parseDouble(tfADiskSpace.getText()));
				job.setTraloop(Integer.parseInt(tfNrOfIntegrals.getText()));
			} catch (NumberFormatException nfe) {
				CbLog.getErrorLogger().log(Level.INFO, nfe.getMessage(), nfe);
			}
		}
	}
	
	/**
	 * h0hessian and nomw are reset first, so they are active only when both lowest eigenvalues and
	 * hessian-for-transition-state are selected. Levels CC2, ADC2 and MP2 leave all these fields
	 * unchanged.
	 */
	private void freqSelected(){
		// The job type is read from the active job so that the level test matches the job being
		// saved.
		JobType jobtype = projectList.getActJob().getJobType();
		controldata.getControlField("h0hessian").setActive(false);
		controldata.getControlField("nomw").setActive(false);
		if(jobtype.getLevel() != JobType.CC2 && jobtype.getLevel() != JobType.ADC2 && jobtype.getLevel() != JobType.MP2){
			setCoreData(jobtype.isRi());
			// For example, lowest eigenvalues with "6" sets "les all" to 6. With all frequencies
			// chosen, "les all" is switched off.
			if (rbLowestEigenvalues.isSelected()) {
				controldata.getControlField("les all").setContent(tfNrOfFrequencies.getText());
				controldata.getControlField("les all").setActive(true);
				if(cbGenerateHessianForTrans.isSelected()){
					controldata.getControlField("h0hessian").setActive(true);
					controldata.getControlField("nomw").setActive(true);
				}
			}else{
				controldata.getControlField("les all").setActive(false);
			}
		}
	}
	
	private void setCoreData(boolean ri){
		try {
			// Memory is parsed from tfCore, and the CPU count has to be set on the job first.
			// readSettingsAndSaveJob does that before any method branch.
			job.getJobType().setCoreData(ri, Double.parseDouble(tfCore.getText()), job.getNoOfCPU());
			if(job instanceof MultipleJob)
				((MultipleJob)job).setCore(Double.parseDouble(tfCore.getText()));
		} catch (NumberFormatException nfe) {
			// The 500.0 fallback is used for both the job type and a MultipleJob's own core value.
			job.getJobType().setCoreData(ri, 500.0, job.getNoOfCPU());
			if(job instanceof MultipleJob)
				((MultipleJob)job).setCore(500.0);
		}
	}
	
	/**
	 * Same as setCoreData(boolean), but without the ri flag.
	 */
	private void setCoreData(){
		try {
			job.getJobType().setCoreData(Double.parseDouble(tfCore.getText()), job.getNoOfCPU());
			if(job instanceof MultipleJob)
				((MultipleJob)job).setCore(Double.parseDouble(tfCore.getText()));
		} catch (NumberFormatException nfe) {
			job.getJobType().setCoreData(500.0, job.getNoOfCPU());
			if(job instanceof MultipleJob)
				((MultipleJob)job).setCore(500.0);
		}
	}
	
	/**
	 * Builds the excited-state code: base 20, plus 100 when the second combo entry (TDA) is
	 * chosen, plus 1 for singlet or 3 for triplet when uhf is inactive. Closed-shell singlet with
	 * TDA gives 121, uhf with TDA gives 120, and levels CC2 and ADC2 always give 20.
	 */
	private int excitedSelected() {
		// For example, a closed-shell triplet with RPA gives 20 + 3 = 23.
		int excited = 0;
		JobType jobtype = projectList.getActJob().getJobType();
		excited = 20;
		if (jobtype.getLevel() != JobType.CC2 && jobtype.getLevel() != JobType.ADC2) {
			// Under uhf the spin buttons are cleared and disabled, so only TDA can change the
			// code.
			if (controldata.getControlField("uhf").isActive()) {
				if (comboRpaTda.getSelectedItem().equals(RPA_COMBO[1])) {
					excited = excited + 100;
				}
			} else {
				if (rbSinglet.isSelected()) {
					// Singlet
					excited = excited + 1;
				} else if (rbTriplet.isSelected()) {
					// Triplet
					excited = excited + 3;
				}
				if (comboRpaTda.getSelectedItem().equals(RPA_COMBO[1])) {
					excited = excited + 100;
				}
			}
		}
		return excited;
	}
	
	/**
	 * For levels CC2 and ADC2 this only sets the ricc2 "geoopt model" sub-option (cc2 or adc(2))
	 * and returns 0. Otherwise it returns 1 or 3 plus 100 for TDA, so triplet TDA gives 103; unlike
	 * excitedSelected, uhf is not consulted here.
	 */
	private int excitedGeoSelected(){
		// Unlike excitedSelected, the base is 0 rather than 20.
		JobType jobtype = projectList.getActJob().getJobType();
		int excited = 0;
		if (jobtype.getLevel() == JobType.CC2 || jobtype.getLevel() == JobType.ADC2) {
			if (jobtype.getLevel() == JobType.CC2) {
				// The "geoopt model" sub-option is created with "=" as separator when missing, and
				// only its content is replaced when it exists.
				if(controldata.getControlField("ricc2").getSubOption("geoopt model") == null){
					String option = "=";
					controldata.getControlField("ricc2").setSubOption("geoopt model", "cc2" , "cc2" , option);
				}else {
					controldata.getControlField("ricc2").getSubOption("geoopt model").setContent("cc2");
				}
			} else if (jobtype.getLevel() == JobType.ADC2) {
				if(controldata.getControlField("ricc2").getSubOption("geoopt model") == null){
					String option = "=";
					controldata.getControlField("ricc2").setSubOption("geoopt model", "adc(2)" , "adc(2)" , option);
				}else {
					controldata.getControlField("ricc2").getSubOption("geoopt model").setContent("adc(2)");
				}
			}
		} else {
			// For example, a singlet with RPA gives 1.
			if (rbSinglet.isSelected()) {
				// Singlet
				excited = 1;
			} else if (rbTriplet.isSelected()) {
				// Triplet
				excited = 3;
			}
			if (comboRpaTda.getSelectedItem().equals(RPA_COMBO[1])) {
				excited = excited + 100;
			}
		}
		return excited;
	}
	
	/**
	 * Returns 50 only for level CC2 or ADC2 when the chosen job type label is neither excited state
	 * nor excited state PES; every other case gives 0.
	 */
	private int geooptSelected(){
		// Only CC2 and ADC2 can return 50, and only for labels other than the excited-state ones.
		JobType jobtype = projectList.getActJob().getJobType();
		int options = 0;
		if ((jobtype.getLevel() == JobType.CC2 || jobtype.getLevel() == JobType.ADC2)
				&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE").equals(
				lblChosenJobType.getJobTypeItemValue().getText())
				&& !TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_PES").equals(
				lblChosenJobType.getJobTypeItemValue().getText())) {
			options = 50;
		} 
		return options;
	}
	
	/**
	 * Decides the internal-coordinate, cell and weight-derivative boxes. An unstarted geometry job
	 * always uses internal coordinates, a finished one only if redundant is active, and a
	 * non-geometry job only when geoOptSelected is true, as every call in this class passes.
	 */
	private void checkGeoOptions(boolean geoOptSelected){
		if (job.getJobType().isGeo() && job.getStopTime() == 0) {
			cbInternal.setSelected(true);
			actionCbInternal(true);
		} else if (job.getJobType().isGeo() && job.getStopTime() != 0) {
			if (job.getControlData().getControlField("redundant").isActive()) {
				cbInternal.setSelected(true);
				actionCbInternal(true);
			}
		} else if (geoOptSelected) {
			cbInternal.setSelected(true);
			actionCbInternal(true);
		}
		// Internal coordinates are locked on while the molecule has any constraints.
		if (cbInternal.isSelected()) {
			if (job.getControlData().getMolecule().getConstraintCount() != 0) {
				cbInternal.setEnabled(false);
			}
		}
		// Cell optimization appears only for DFT_PERIODIC geometry and is ticked from the optcell
		// field.
		if (job.getJobType().getLevel() == JobType.DFT_PERIODIC
				&& (job.getJobType().isGeo() || geoOptSelected)) {
			cbOptimizeCellParameters.setVisible(true);
			if (job.getControlData().getControlField("optcell").isActive()) {
				cbOptimizeCellParameters.setSelected(true);
			} else {
				cbOptimizeCellParameters.setSelected(false);
			}
		}else{
			cbOptimizeCellParameters.setSelected(false);
			cbOptimizeCellParameters.setVisible(false);
		}
		// For example, an unstarted DFT_PERIODIC geometry job gets the box ticked and "weight
		// derivatives" added to dft, while an unstarted DFT job has the sub-option removed.
		if ((job.getJobType().getLevel() == JobType.DFT_PERIODIC
				|| job.getJobType().getLevel() == JobType.DFT || job
				.getJobType().getLevel() == JobType.DFT_DISP)
				&& (job.getJobType().isGeo() || geoOptSelected)) {
			cbWeightDerivatives.setVisible(true);
			// An unstarted DFT_PERIODIC job gets weight derivatives switched on and added to dft.
			// Unstarted level DFT or DFT_DISP jobs have the sub-option removed. For run jobs, the
			// checkbox just mirrors whether dft already has "weight".
			if (job.getStopTime() == 0
					|| !job.getControlData().getControlField("dft")
							.hasSubOption("weight")) {
				if (job.getStopTime() == 0
						&& job.getJobType().getLevel() == JobType.DFT_PERIODIC) {
					cbWeightDerivatives.setSelected(true);
					if (!job.getControlData().getControlField("dft")
							.hasSubOption("weight")) {
						job.getControlData().getControlField("dft")
								.setSubOption("weight", "derivatives");
					}
				} else {
					cbWeightDerivatives.setSelected(false);
					if (job.getControlData().getControlField("dft")
							.hasSubOption("weight")) {
						job.getControlData().getControlField("dft")
								.deleteSubOption("weight");
					}
				}
			} else if (job.getStopTime() != 0
					&& job.getControlData().getControlField("dft")
							.hasSubOption("weight")) {
				cbWeightDerivatives.setSelected(true);
			}
		} else {
			// Non-DFT or non-geometry jobs hide the box and remove any "weight" sub-option from
			// dft.
			cbWeightDerivatives.setSelected(false);
			if (job.getControlData().getControlField("dft")
					.hasSubOption("weight")) {
				job.getControlData().getControlField("dft").deleteSubOption(
						"weight");
			}
			cbWeightDerivatives.setVisible(false);
		}
	}
	
	/**
	 * Switches the redundant control field and the optimize sub-options together, so the control
	 * data matches the checkbox.
	 */
	private void actionCbInternal(boolean selected){
		// The selected branch assumes "optimize" exists, while the unselected branch checks for
		// null first.
		controldata.getControlField("redundant").setActive(selected);
		if (selected) {
			controldata.getControlField("optimize").getSubOption("internal")
			.setContent("on");
			controldata.getControlField("optimize").getSubOption("redundant")
			.setContent("on");
			controldata.getControlField("optimize").getSubOption("cartesian")
			.setContent("off");
			controldata.getControlField("optimize").getSubOption("global")
			.setContent("off");
		} else {
			// Unticking switches to Cartesian: internal and redundant off, cartesian on. global is
			// off in both cases.
			if (controldata.getControlField("optimize") != null) {
				controldata.getControlField("optimize").getSubOption("internal")
				.setContent("off");
				controldata.getControlField("optimize").getSubOption(
				"redundant").setContent("off");
				controldata.getControlField("optimize")
				.getSubOption("cartesian")
				.setContent("on");
				controldata.getControlField("optimize").getSubOption("global")
				.setContent("off");
			}
		}
	}
	
	/**
	 * Returns 30 for polarizability or 60 for hyperpolarizability, plus 1 when static. Dynamic
	 * runs write the unit, a line break and the frequencies into the matching scfinstab field.
	 */
	private int polarizabilitySelected(boolean hyper){
		int excited = 0;
		if(hyper){
			excited = 60;
		}else{
			excited = 30;
		}
		projectList.getActJob().getJobType();
		// For example, dynamic hyperpolarizability writes "scfinstab hyperpol" and returns 60.
		if(hyper){
			if (rbStatic.isSelected()) {
				// static
				excited ++;
			} else {
				// dynamic
				controldata.getControlField("scfinstab hyperpol").setContent(comboUnitsFreq.getSelectedItem() + ControlData.lineBreak + taFrequencies.getText());
			}
		}else{
			if (rbStatic.isSelected()) {
				// static
				excited ++;
			} else {
				// dynamic
				controldata.getControlField("scfinstab dynpol").setContent(comboUnitsFreq.getSelectedItem() + ControlData.lineBreak + taFrequencies.getText()); 
			}
		}
		return excited;
	}
	
	/**
	 * Copies the field texts unchecked, so empty text becomes empty sub-option content.
	 */
	private void woelflingSelected(){
		controldata.getControlField("woelfling").getSubOption("ninter")
				.setContent(tfNinter.getText());
		controldata.getControlField("woelfling").getSubOption("maxit")
				.setContent(tfMaxNumberOfIterations.getText());
		// Nudged elastic band writes "q" and the growing string method writes "qg", which is what
		// setWoelflingJobValues reads back.
		if (rbNudgeElasticBand.isSelected()) {
			controldata.getControlField("woelfling").getSubOption("method")
					.setContent("q");
		} else if (rbGrowingStringMethod.isSelected()) {
			controldata.getControlField("woelfling").getSubOption("method")
					.setContent("qg");
		}
	}
	
	/**
	 * The Hessian fields are copied as raw text into itrvec and hssfreq.
	 */
	private void transStateSelected(){
		controldata.getControlField("statpt").getSubOption("itrvec").setContent(
		tfHessian.getText());
		controldata.getControlField("statpt").getSubOption("hssfreq").setContent(
		tfRedoHessianEachStep.getText());
	}
	
	/**
	 * Writes the control file into the active job's directory, runs the Woelfling test there, and
	 * loads the resulting path file as a scan movie.
	 */
	private void checkStartGeometries(){
		// The method and woelfling fields are set first, so the subtitle and control file describe
		// a reaction path.
		job.getJobType().setMethod(JobType.WOELFLING, false, 0);
		woelflingSelected();
		
		// Nothing happens without a second molecule, and every failure in the outer block is
		// dropped silently.
		if (controldata.getSecondMolecule() != null) {
			try {
				File file = new File(projectList.getActJob()
						.getWorkingDirectoryPath()
						+ File.separator + TmoleXRessources.getControlFileName());
				// The options are saved, and the subtitle is set from the job type before writing.
				TmoleXRessources.setSaveOptionsForRun();
				controldata.getControlField("subtitle").setContent(job.getJobType().toString());
				controldata.writeControl(file, true, null , "" , true);
				
				job.setDefaults(false);
				// The test runs in the active job's working directory and produces path.xyz there.
				WoelflingTest.runWoelfling(projectList.getActJob()
						.getWorkingDirectory(), false);
				// read the resulting path as a scan movie
				File resultsFile = new File(projectList.getActJob()
						.getWorkingDirectoryPath()
						+ File.separator + "path.xyz");
				try{
					// An unreadable path file shows a message with its full path, and the editor
					// is still asked to show the movie.
					ScanMovie scanMovie = (ScanMovie) new WoelflingReader(resultsFile).read(null).getContents();
					projectList.getActProject().getJobList().getActJob().setScanMovie(scanMovie);
				}catch(IOException ioe){
					JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_CANNOT_FIND_READ") + resultsFile.getAbsolutePath());
				}
				// Errors while showing the scan movie are only logged.
				try{
					// show the scan movie in the molecule editor
					COSMObuildBridge.getTmoleXEditor(projectList.getActProject().getJobList().getActJob() , getTopLevelAncestor()).showScanMovie();
				}catch(Exception e){
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage() , e);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void projectChanged(CbProjectEvent pe) {
		// RENAME_JOB skips the inherited handling, but the job reference below is refreshed on
		// every event.
		if(pe.getType() != CbProjectEvent.RENAME_JOB){
			super.projectChanged(pe);
		}
		// Events other than CHANGE_JOB, CHANGE_PROJECT and READY_TO_RUN are ignored, except
		// SAVE_JOB.
		job = projectList.getActJob();

		if(pe.getType() != CbProjectEvent.CHANGE_JOB && pe.getType() != CbProjectEvent.CHANGE_PROJECT && pe.getType() != CbProjectEvent.READY_TO_RUN){
			if(pe.getType() == CbProjectEvent.SAVE_JOB){
				String workDirectory = null;
				// A save request redraws, writes the settings as a local job, and saves the start
				// file or the batch.
				draw();
				readSettingsAndSaveJob(workDirectory, false);
				try {
					if (job instanceof MultipleJob) {
						((MultipleJob) job).saveDirectly();
					} else if (!(job instanceof ExternRunnable)) {
						job.saveStartJobFile(job.getExe());
					}
				} catch (Exception e) {
					// Any other save error shows its message and returns without firing CHANGE_JOB.
					// The missing-internal-coordinates error is reported and the event still
					// fires.
					if(e.getMessage() == null || !e.getMessage().equals(TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"))){
						JOptionPane.showMessageDialog(this, e.getMessage());
						return;
					}else{
						JOptionPane.showMessageDialog(this, TmoleX.resBTmoleX.getString("MESS_ERROR_NO_INTERNAL_COORDS"));
					}
				}
				// CHANGE_JOB is fired after the save, so other panels refresh.
				projectList.getActProject().fireProjectEvent(job, CbProjectEvent.CHANGE_JOB);
			}
		} else {
			// For geometry jobs other than the reaction path, the convergence fields are filled
			// from the job type parameters, the defaults, or the parameter string.
			if (job.getJobType().isGeo() && job.getJobType().getMethod() != JobType.WOELFLING) {
				// All three parameters set on a non-temporary job are shown as they are.
				if (job.getJobType().getParamGeoCycles() != 0
						&& job.getJobType().getParamGeoEnergy() != 0 
						&& job.getJobType().getParamGeoGradient() != 0
						&& !job.isTemporarily()) {
					tfEnergy.setText(String.valueOf(job.getJobType().getParamGeoEnergy()));
					tfGradient.setText(String.valueOf(job.getJobType().getParamGeoGradient()));
					tfNoCycles.setText(String.valueOf(job.getJobType().getParamGeoCycles()));
				} else if (job.getJobType().getParamGeoCycles() != 0
						&& job.getJobType().getParamGeoEnergy() != 0 
						&& job.getJobType().getParamGeoGradient() != 0
						&& job.isTemporarily()
						&& changeRunProperties) {
					// A temporary job with all three parameters set gets the resource defaults
					// written into both the fields and its job type.
					tfNoCycles.setText(String.valueOf(TmoleXRessources.getNoOfCycles()));
					tfEnergy.setText(String.valueOf(TmoleXRessources.getEnergyConvergence()));
					tfGradient.setText(String.valueOf(TmoleXRessources.getGradientNorm()));
					job.getJobType().setParamGeoCycles(
							Integer.parseInt(tfNoCycles.getText().trim()));
					job.getJobType().setParamGeoGradient(
							Integer.parseInt(tfGradient.getText().trim()));
					job.getJobType().setParamGeoEnergy(
							Integer.parseInt(tfEnergy.getText().trim()));
				} else if (job.getStartTime() != 0 && job.getParameter() != null) {
					// A started job's parameter string is split on runs of spaces. For example,
					// "-c 100 -energy 7 -gcart 4" fills cycles 100, energy 7 and gradient 4.
					String[] params = job.getParameter().split(" +");
					for (int i = 0; i < params.length; i++) {
						if (params[i].equals("-c")) {
							tfNoCycles.setText(params[i + 1]);
						} else if (params[i].equals("-energy")) {
							tfEnergy.setText(params[i + 1]);
						} else if (params[i].equals("-gcart")) {
							tfGradient.setText(params[i + 1]);
						}
					}
				} else {
					// In the remaining case the defaults are written only while
					// changeRunProperties is true, and the flag is then set back to true.
					if(changeRunProperties){
						tfNoCycles.setText(String.valueOf(TmoleXRessources.getNoOfCycles()));
						tfEnergy.setText(String.valueOf(TmoleXRessources.getEnergyConvergence()));
						tfGradient.setText(String.valueOf(TmoleXRessources.getGradientNorm()));
					}
					changeRunProperties = true;
				}
			}else{
				// Non-geometry jobs get the resource defaults unless a run has just cleared
				// changeRunProperties.
				if(changeRunProperties){
					tfNoCycles.setText(String.valueOf(TmoleXRessources.getNoOfCycles()));
					tfEnergy.setText(String.valueOf(TmoleXRessources.getEnergyConvergence()));
					tfGradient.setText(String.valueOf(TmoleXRessources.getGradientNorm()));
				}
				changeRunProperties = true;
			}
		}
	}


	@Override
	public void moleculeChanged(MoleculeEvent me) {
		// Only basis, symmetry, internal-coordinate and constraint changes redraw. When the panel
		// is hidden, eventPending records that a redraw is owed.
		super.moleculeChanged(me);
		if (me.getType() == MoleculeEvent.BASIS_CHANGED
				|| me.getType() == MoleculeEvent.SYMMETRIE_CHANGED
				|| me.getType() == MoleculeEvent.INTERNALCOORDS_SELECTION_CHANGED
				|| me.getType() == MoleculeEvent.INTERNALCOORDS_CHANGED
				|| me.getType() == MoleculeEvent.CONSTRAINTS_CHANGED) {
			if (isShowing()) {
				draw();
			} else {
				eventPending = true;
			}
		}
	}

  public void controlChanged(ControlEvent ce) {
    super.controlChanged(ce);
    // Every control event redraws a visible panel, or marks a pending redraw when the panel is
    // hidden.
    if (isShowing()) {
      draw();
    }
    else {
      eventPending = true;
    }
  }

 // The menuItem-object of a menuItem with a JobType
  class JobTypeMenuItem
      extends JMenuItem {

    // value for corresponding JobType
    private JobTypeItemValue jobTypeItemValue;

    // constructs a new JobTypeMenuItem with a given JobType
    public JobTypeMenuItem(JobTypeItemValue jobTypeItemValue) {
      // The menu item's text is taken from the value's text when it is built.
      super();
      this.jobTypeItemValue = jobTypeItemValue;
      setText(jobTypeItemValue.getText());
    }

    public JobTypeItemValue getJobTypeItemValue() {
      return jobTypeItemValue;
    }

    /**
     * Replaces the value only. The displayed text stays as it was.
     */
    public void setJobTypeItemValue(JobTypeItemValue jobTypeItemValue) {
      this.jobTypeItemValue = jobTypeItemValue;
    }

  }


  // MyFrequencyListener monitors the frequency choice (all frequencies or lowest eigenvalues) and the numerical-differentiation options
  class MyFrequencyListener
      implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
            // Lowest eigenvalues enables the count and the Hessian box. All frequencies disables
            // both and unticks the Hessian box, so freqSelected cannot activate h0hessian.
            if (ae.getSource() == rbLowestEigenvalues) {
              tfNrOfFrequencies.setEnabled(true);
              cbGenerateHessianForTrans.setEnabled(true);
            }
            else if (ae.getSource() == rbAllFrequencies) {
              tfNrOfFrequencies.setEnabled(false);
              cbGenerateHessianForTrans.setEnabled(false);
              cbGenerateHessianForTrans.setSelected(false);
            }
            else if (ae.getSource() == cbNumerically) {
              if (cbNumerically.isSelected()) {
                cbGradientCheck.setEnabled(true);
                cbUseEconomicNotCentral.setEnabled(true);
                cbRecognizeFrozenCartesian.setEnabled(true);
                lblDiffIncrement.setEnabled(true);
                tfDiffIncrement.setEnabled(true);
              }
              else {
                cbGradientCheck.setEnabled(false);
                cbUseEconomicNotCentral.setEnabled(false);
                cbRecognizeFrozenCartesian.setEnabled(false);
                lblDiffIncrement.setEnabled(false);
                tfDiffIncrement.setEnabled(false);
              }
            }
    }
  }

  // A Label for Job Types
  class LabelJobType
      extends CbLabel {

    /**
     * The value of the chosen item. Its header and text are read by the run and save logic.
     */
    private JobTypeItemValue jobTypeItemValue;

    public LabelJobType(String text) {
      super(text);
    }

    public JobTypeItemValue getJobTypeItemValue() {
      return jobTypeItemValue;
    }

    /**
     * Sets the text, then moves the label vertically next to the menu of the chosen header, once
     * init has recorded the bar sizes.
     */
    public void setJobTypeItemValue(JobTypeItemValue jobTypeItemValue) {
      this.jobTypeItemValue = jobTypeItemValue;
      setText(jobTypeItemValue.getText());
      if (menuBarDimension != null && menuDimension != null) {
      // The first call creates the insets with a left inset of 25, and later calls reuse the same
      // object with a left inset of 3.
      if (lblInsets == null) {
      // The row height is the bar height divided by the menu count. Top is row height times the
      // header index, and bottom is row height times the remaining headers. For example, height
      // 200 with 5 headers and index 2 gives 40, top 80 and bottom 80.
      lblInsets = new Insets( (int) ( (mBar.getPreferredSize().getHeight() /
                                   mBar.getMenuCount()) *
                              JobTypeItemValue.getHeaderIndexOfItem(jobTypeItemValue.getHeader()))
                        , 25,
                        (int) ( (mBar.getPreferredSize().getHeight() /
                                 mBar.getMenuCount()) * ( (JobTypeItemValue.HEADER.length) - 1 -
            JobTypeItemValue.getHeaderIndexOfItem(jobTypeItemValue.getHeader())))
                        , 3);
      // gbc.insets then points to lblInsets, so the later set calls also change the shared gbc.
      // setConstraints stores a copy each time it is called.
      gbc.insets = lblInsets;
      gridbagJobType.setConstraints(this, gbc);
      } else {
        lblInsets.set( (int) ( (mBar.getPreferredSize().getHeight() /
                                     mBar.getMenuCount()) *
                                JobTypeItemValue.getHeaderIndexOfItem(jobTypeItemValue.getHeader()))
                          , 3,
                          (int) ( (mBar.getPreferredSize().getHeight() /
                                   mBar.getMenuCount()) * ( (JobTypeItemValue.HEADER.length) - 1 -
              JobTypeItemValue.getHeaderIndexOfItem(jobTypeItemValue.getHeader())))
                          , 3);
        gridbagJobType.setConstraints(this, gbc);
      }
      }
    }
  }

}
