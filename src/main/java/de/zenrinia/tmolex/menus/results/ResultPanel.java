/*
 * Shows the results of the active job. draw reads the active job from the project list and decides
 * whether it has results. If it does, draw fills the labels and text areas and sets which buttons
 * are enabled, using files in the working directory and the control data. If it does not, draw
 * clears them through resetValues. All plain buttons share one OpenButtonListener, which picks a
 * viewer or dialog by event source and reads the job and file paths left by the last draw. AIM
 * runs start a ProperScript thread recorded per working directory; when proper is done,
 * showResultsOfProper reads the result and opens it in the viewer or in the builder, as chosen by
 * the static OPEN_AIM.
 */
package de.zenrinia.tmolex.menus.results;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbFont;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.util.CbTextEditor;
import de.zenrinia.cosmobasics.util.OutputView;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmovis.NavigatableFrame;
import de.zenrinia.cosmovis.concrete.AIM;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORio.AimReader;
import de.zenrinia.tmolex.ORio.EnergyReader;
import de.zenrinia.tmolex.ORio.FukuiReader;
import de.zenrinia.tmolex.ORio.ORFileString;
import de.zenrinia.tmolex.ORio.PolarizabilityReader;
import de.zenrinia.tmolex.ORio.PopulationReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.actions.EditTemplateAction;
import de.zenrinia.tmolex.actions.file.NewJobAction;
import de.zenrinia.tmolex.actions.results.ExportCosmoEnergyFileAction;
import de.zenrinia.tmolex.actions.results.ShowCdSpectrumAction;
import de.zenrinia.tmolex.actions.results.ShowDOSPlotsAction;
import de.zenrinia.tmolex.actions.results.ShowIrSpectrumAction;
import de.zenrinia.tmolex.actions.results.ShowPeriodicBandStructureAction;
import de.zenrinia.tmolex.actions.results.ShowRamanSpectrumAction;
import de.zenrinia.tmolex.actions.results.ShowUvVisSpectrumAction;
import de.zenrinia.tmolex.actions.results.ShowVcdSpectrumAction;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.dialogs.PopulationPropertyDialog;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.results.frequencies.FrequencyDialog;
import de.zenrinia.tmolex.menus.results.plots.PlotDialog;
import de.zenrinia.tmolex.menus.results.thermoChemProp.ThermoChemPropDialog;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobListe;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;
import de.zenrinia.tmolex.projects.TemplateJob;
import de.zenrinia.tmolex.scripthandling.ProperScript;
import de.zenrinia.tmolex.scripthandling.ProperScriptInterface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * ResultPanel loads the resultpanel of the gui.
 */
public class ResultPanel extends TmolexPanel implements ProperScriptInterface {

    /**
     * Root content panel; it is wrapped in spAll so the whole result view scrolls.
     */
    private CbPanel pAll;

    /**
     * Top rows of the left column: calculation type, SCF status, HOMO-LUMO gap and geometry
     * status.
     */
    private CbPanel pLeftTop;

    /**
     * Left column holding pLeftTop and every result text area, stacked one per row.
     */
    private CbPanel pLeftText;

    /**
     * Right column holding the button groups, with glue at the bottom that keeps them at the top.
     */
    private CbPanel pRightText;

    /**
     * Holds the COSMO and energy export buttons; it is created hidden.
     */
    private CbPanel pExportFiles;

    private CbPanel pOpenViewer;

    /**
     * Holds the buttons that open the output file and the energy file.
     */
    private CbPanel pOpenFiles;

    private CbPanel pShowPlots;

    /**
     * ContinueJobPanel; draw shows or hides it depending on the job state and redraws it at the
     * end of each draw that returns normally.
     */
    private CbPanel pContinueJob;

    /**
     * Shown only when the job status is CONVERGED; resetValues does not touch it.
     */
    private CbPanel pWhatNext;

    /**
     * Shows whether the job counts as a geometry optimization or a single point calculation.
     */
    private CbLabel lblType;

    private CbLabel lblTypeOfCalc;

    /**
     * SCF status text: running, converged, not checked, or red not converged.
     */
    private CbLabel lblStatus;

    private CbLabel lblSPKindOfStatus;

    /**
     * Geometry status: running, not performed, converged or not converged.
     */
    private CbLabel lblStatusGeom;

    /**
     * Holds the filtered lines of the converged or not.converged file, followed by the
     * GEO_OPT_FAILED text if that file is read.
     */
    private CbTextArea taConvergence;

    private JScrollPane spConvergence;

    /**
     * Made visible at the start of every draw for a non-multiple job; only the Fukui branch hides
     * it, when both Fukui areas were filled.
     */
    private JScrollPane spEnergy;

    private JScrollPane spGradients;

    private JScrollPane spVibrational;

    private JScrollPane spSpectren;

    private JScrollPane spSpectrum;

    private JScrollPane spCdSpectrum;

    private JScrollPane spRadiativeLifetime;

    private JScrollPane spPolarizability;

    private JScrollPane spHyperPolarizability;

    private JScrollPane spNmrShielding;

    private JScrollPane spSsquare;

    /**
     * Scroll pane around pAll, placed in this panel with full weight.
     */
    private JScrollPane spAll;

    private JScrollPane spFukuiValues;

    private JScrollPane spFukuiTables;

    /**
     * Holds the energy summary from EnergyReader, the GEO_OPT_FAILED text, or a status message for
     * scan jobs, failed runs and copying jobs.
     */
    private CbTextArea taEnergy;

    /**
     * Holds the cycle lines of the gradient file, or those lines joined with lattice gradients for
     * periodic cell optimizations.
     */
    private CbTextArea taGradients;

    /**
     * Holds the vibrational spectrum from the control data, preceded by a header chosen in
     * getHeaderAndContentForVibration.
     */
    private CbTextArea taVibrational;

    /**
     * Holds the Raman spectrum text (its border title is the Raman one), not the UV/Vis spectrum.
     */
    private CbTextArea taSpectren;

    /**
     * Holds the spectrum file text; it is filled only while the UV/Vis action is enabled.
     */
    private CbTextArea taSpectrum;

    /**
     * Holds the cdspectrum file text; it is filled only while the CD action is enabled.
     */
    private CbTextArea taCdSpectrum;

    /**
     * Holds the speclifetime file text; its visibility follows the UV/Vis action, not an action of
     * its own.
     */
    private CbTextArea taRadiativeLifetime;

    /**
     * Filled either from the control field electronic polarizability or from escf.out through
     * PolarizabilityReader.
     */
    private CbTextArea taPolarizability;

    /**
     * Holds the hyperpols file text when scfinstab hyperpol is active.
     */
    private CbTextArea taHyperPolarizability;

    private CbTextArea taNmrShielding;

    /**
     * Holds only the text before the first " (" of the ssquare control field.
     */
    private CbTextArea taSsquare;

    private CbTextArea taFukuiValues;

    private CbTextArea taFukuiTables;

    /**
     * Opens a PlotDialog in mode 0 with no extra strings.
     */
    private CbButton btnScfConvergence;

    /**
     * Opens a PlotDialog in mode 1 with the gradient cycle lines gathered by the last draw; it is
     * enabled only when a gradient file exists.
     */
    private CbButton btnGeoConvergence;

    /**
     * Enabled by draw only when the working directory holds a gradient file.
     */
    private CbButton btnGradView;

    private CbButton btnVibView;

    /**
     * Enabled only while the IR spectrum action is enabled; the second vibration branch keeps it
     * off.
     */
    private CbButton btnThermoChemProp;

    /**
     * Needs control data, a run without error and differing start and stop times; it is off with
     * soghf active or at level SEMI_EMP.
     */
    private CbButton btnOrbView;

    private CbButton btnPopView;

    /**
     * Off at levels DFT_PERIODIC and SEMI_EMP; because the SEMI_EMP test runs last, only SEMI_EMP
     * ends up disabling it.
     */
    private CbButton btnAIM;

    private CbButton btnNmrView;

    /**
     * Enabled when the COSMO output named in control data exists or, without a cosmo setting of
     * that kind, when out.cos exists.
     */
    private CbButton btnCosmoView;

    /**
     * Enabled for every job that reaches the results branch of draw.
     */
    private CbButton btnOutputFile;

    /**
     * Opens strEnergy, which draw leaves pointing at the energy file in the working directory.
     */
    private CbButton btnEnergyFile;

    /**
     * Enabled when the output text contains "electrostatic moments" or "Analysis of relaxed
     * properties".
     */
    private CbButton btnMoments;

    /**
     * Wraps showSpectrumAction; the enabled state of that action also decides whether the spectrum
     * and lifetime areas are filled.
     */
    private CbButton btnSpectrum;

    private CbButton btnRadiativeLifetime;

    private CbButton btnPeriodic;

    private CbButton btnDos;

    /** Action to show the Uv/Vis spectrum */
    private ShowUvVisSpectrumAction showSpectrumAction;

    /** Action to show the CD spectrum */
    private ShowCdSpectrumAction showCdSpectrumAction;

    /** Action to show the Raman spectrum */
    private ShowRamanSpectrumAction showRamanSpectrumAction;

    /** Action to show the IR spectrum */
    private ShowIrSpectrumAction showIrSpectrumAction;

    /** Action to show the VCD spectrum */
    private ShowVcdSpectrumAction showVcdSpectrumAction;

    /** Action to show the periodic band structure */
    private ShowPeriodicBandStructureAction showPeriodicBandsAction;

    /** Action to show the density of states */
    private ShowDOSPlotsAction showDOSPlotsAction;

    private CbButton btnCdSpectrum;

    private CbButton btnRamanSpectrum;

    /**
     * Wraps showIrSpectrumAction; when that action is enabled, the first vibration branch of draw
     * is taken.
     */
    private CbButton btnIRSpectrum;

    private CbButton btnVcdSpectrum;

    private CbButton btnExportCosmo;

    private CbButton btnExportEnergy;

    /**
     * Runs a NewJobAction; it sits in pWhatNext, so it is offered only for converged jobs.
     */
    private CbButton btnStartNewJobWithCurrentData;

    /**
     * EditTemplateAction built with lblStatus as one of its arguments.
     */
    private CbButton btnSaveAsJobTemplate;

    /**
     * Most recent OutputView opened by the listener; the output branch positions it after opening.
     */
    private OutputView outputview;

    private FrequencyDialog frequencyDialog;

    /**
     * Path of the converged or not.converged file, chosen by the job's geometry convergence.
     */
    private String strConverged;

    /**
     * Output file that draw checks for moment markers; the moments button computes it again before
     * opening.
     */
    private String strOutput;

    /**
     * First holds the energy output path of the job; later in draw it is replaced by the path of
     * the energy file, which btnEnergyFile opens.
     */
    private String strEnergy;

    private String strGradient;

    private String strShielding;

    private String strSpectrum;

    private String strRadiativeLifetime;

    /**
     * Cycle lines gathered by readGradient. readGradient appends to this field, so draw clears it
     * before each read, and btnGeoConvergence passes it to the plot.
     */
    private String strGradientContent;

    /** text field which displays the Homo-Lumo gap */
    private CbTextField tfHomoLumo;

    /**
     * Unit label after the gap; for a negative gap it turns red and gains a hint about the
     * occupations.
     */
    private CbLabel lbUnitEV;

    private ActionListener buttonListener;

    /**
     * Active job as of the last draw; the listener and both AIM actions act on this job, not on a
     * freshly fetched one.
     */
    private Job job;

    private JobListe joblist;

    /**
     * Created after init, so listeners can be registered only once the constructor is done.
     */
    private ArrayList<PanelListener> panelChangeListener;

    /**
     * ContinuePanel at the bottom of this panel, outside the scroll pane.
     */
    private ContinuePanel cpContinue;

    /**
     * Formats the gap with a leading space, at least one integer digit and one to three decimals.
     */
    private DecimalFormat df;

    public static final ImageIcon graph = Resources.ICON_OPEN_PLOT_24;

    public static final ImageIcon graph_16 = Resources.ICON_OPEN_PLOT_16;

    /**
     * Created on first use and then reused; later clicks give it the current active job through
     * setJob.
     */
    private ThermoChemPropDialog dlgThermoChemProp;

    /** population dialog */
    private PopulationPropertyDialog popDialog;

    /** lattice energy in the gradient file **/
    private static final String LATT_ENERGY = "|dE/dlatt|";

    /**
     * Value of OPEN_AIM for showing AIM results in a COSMOmultiview window.
     */
    public static int AIM_IN_VIEWER = 1;

    /**
     * Value of OPEN_AIM for showing AIM results in the builder editor.
     */
    public static int AIM_IN_BUILDER = 2;

    /**
     * Static, so all instances share it. An AIM action sets it before proper runs, and
     * showResultsOfProper reads it when proper is done.
     */
    public static int OPEN_AIM = AIM_IN_BUILDER;

    /**
     * ProperScript threads keyed by working directory path, so a second AIM click on the same job
     * can find the running script.
     */
    private HashMap<String, Thread> hashMapThreads = new HashMap<String, Thread>();

    /**
     * Constructor ResultPanel.
     */
    public ResultPanel(ProjectList projectList) {
        // The superclass stores projectList, which init uses to build the actions.
        super(projectList);
        super.setName(GuiParameter.TAB_JOB_RESULTS);
        // init builds and lays out every component; it does not touch panelChangeListener, which
        // is still null at this point.
        init();
        panelChangeListener = new ArrayList<PanelListener>();

    }

    /**
     * Prepares the panel.
     */
    private void init() {
        // Rounds to at most three decimals, for example 3.14159 becomes " 3.142" and 2.5 becomes "
        // 2.5".
        df = new DecimalFormat(" ##0.0##");
        // A single listener is shared by every non-action button and tells them apart by event
        // source.
        buttonListener = new OpenButtonListener();

        lblTypeOfCalc = new CbLabel(resBTmoleX.getString("LAB_TYPE_OF_CALCULATION"));
        lblType = new CbLabel("", 7);
        lblStatus = new CbLabel("", 7);
        lblSPKindOfStatus = new CbLabel(resBTmoleX.getString("LAB_STATUS_SCF"));
        lblStatusGeom = new CbLabel("", 7);
        lbUnitEV = new CbLabel(resBCbasics.getString("UNIT_EV"));


        // Starts enabled; draw enables it for geometry jobs or when an SCF output file exists.
        btnScfConvergence = new CbButton(resBTmoleX.getString("BTN_SCFCONVERGENCE"));// Plot
        btnScfConvergence.addActionListener(buttonListener);

        btnGeoConvergence = new CbButton(resBTmoleX.getString("BTN_GEO_CONVERGENCE"));
        btnGeoConvergence.addActionListener(buttonListener);

        btnExportCosmo = new CbButton(new ExportCosmoEnergyFileAction(projectList, ExportCosmoEnergyFileAction.EXPORT_COSMO,
                this, true));
        btnExportEnergy = new CbButton(new ExportCosmoEnergyFileAction(projectList, ExportCosmoEnergyFileAction.EXPORT_ENERGY,
                this, true));

        // Eight columns wide, right aligned and read-only, with a white background kept while not
        // editable.
        tfHomoLumo = new CbTextField(8);
        tfHomoLumo.setHorizontalAlignment(SwingConstants.RIGHT);
        tfHomoLumo.setEditable(false);
        tfHomoLumo.setBackground(Color.white);

        btnOrbView = new CbButton(resBTmoleX.getString("BTN_3D_SURFACES"));
        btnOrbView.addActionListener(buttonListener);
        btnOrbView.setIcon(Resources.ICON_OPEN_PLOTTER_16);

        // Stays disabled until draw finds a gradient file.
        btnGradView = new CbButton(resBTmoleX.getString("BTN_GRADIENTS"));
        btnGradView.setIcon(Resources.ICON_GRADIENTS_16);
        btnGradView.addActionListener(buttonListener);
        btnGradView.setEnabled(false);

        btnVibView = new CbButton(resBTmoleX.getString("BTN_VIBRATIONS"));
        btnVibView.setIcon(Resources.ICON_VIBRATIONAL_MODES_16);
        btnVibView.addActionListener(buttonListener);
        btnVibView.setEnabled(false);

        btnThermoChemProp = new CbButton(resBTmoleX.getString("BTN_THERMOCHEMICAL_PROPERTIES"));
        btnThermoChemProp.addActionListener(buttonListener);
        btnThermoChemProp.setEnabled(false);

        btnPopView = new CbButton(resBTmoleX.getString("BTN_POPULATION"));
        btnPopView.addActionListener(buttonListener);

        btnAIM = new CbButton(resBTmoleX.getString("BTN_AIM"));
        btnAIM.setIcon(Resources.ICON_ATOMS_IN_MOLECULES_16);
        btnAIM.addActionListener(buttonListener);

        btnNmrView = new CbButton(resBTmoleX.getString("BTN_NMR_SHIELDINGS"));
        btnNmrView.addActionListener(buttonListener);
        btnNmrView.setEnabled(false);

        btnCosmoView = new CbButton(resBTmoleX.getString("BTN_COSMO_VIEW"));
        btnCosmoView.setIcon(Resources.ICON_COSMO_16);
        btnCosmoView.addActionListener(buttonListener);
        btnCosmoView.setEnabled(false);

        btnOutputFile = new CbButton(resBTmoleX.getString("BTN_OUTPUT"));
        btnOutputFile.addActionListener(buttonListener);

        btnEnergyFile = new CbButton(resBTmoleX.getString("BTN_ENERGY"));
        btnEnergyFile.addActionListener(buttonListener);

        btnMoments = new CbButton(resBTmoleX.getString("BTN_MOMENTS"));
        btnMoments.addActionListener(buttonListener);
        btnMoments.setEnabled(false);

        // The spectrum actions start disabled; enableAction in draw decides their state for each
        // job.
        showSpectrumAction = new ShowUvVisSpectrumAction(this, projectList);
        showSpectrumAction.setEnabled(false);
        btnSpectrum = new CbButton(showSpectrumAction);

        showCdSpectrumAction = new ShowCdSpectrumAction(this, projectList);
        showCdSpectrumAction.setEnabled(false);
        btnCdSpectrum = new CbButton(showCdSpectrumAction);

        btnRadiativeLifetime = new CbButton(resBTmoleX.getString("BTN_OUTPUT"));
        btnRadiativeLifetime.addActionListener(buttonListener);

        showRamanSpectrumAction = new ShowRamanSpectrumAction(this, projectList);
        showRamanSpectrumAction.setEnabled(false);
        btnRamanSpectrum = new CbButton(showRamanSpectrumAction);

        showIrSpectrumAction = new ShowIrSpectrumAction(this, projectList);
        showIrSpectrumAction.setEnabled(false);
        btnIRSpectrum = new CbButton(showIrSpectrumAction);

        showVcdSpectrumAction = new ShowVcdSpectrumAction(this, projectList);
        showVcdSpectrumAction.setEnabled(false);
        btnVcdSpectrum = new CbButton(showVcdSpectrumAction);

        btnStartNewJobWithCurrentData = new CbButton(new NewJobAction(projectList, true));

        showPeriodicBandsAction = new ShowPeriodicBandStructureAction(this, projectList);
        showPeriodicBandsAction.setEnabled(false);
        btnPeriodic = new CbButton(showPeriodicBandsAction);

        showDOSPlotsAction = new ShowDOSPlotsAction(this, projectList);
        showDOSPlotsAction.setEnabled(false);
        btnDos = new CbButton(showDOSPlotsAction);
        // Gets lblStatus as an argument along with the project list.
        btnSaveAsJobTemplate = new CbButton(new EditTemplateAction(projectList, lblStatus, true));

        /*
         * TextAreas etc.
         */
        int fontSize = TxPreferencesDialog.getFontSizeAsInt();
        // The monospaced font keeps the tabular results aligned; the size comes from the
        // preferences when the panel is built.
        Font font = new Font("Monospaced", Font.PLAIN, fontSize);
        // Each area is created with rows and columns and then wrapped in a scroll pane with a bold
        // titled border.
        taConvergence = new CbTextArea(4, 35);
        taConvergence.setFont(font);
        spConvergence = new JScrollPane(taConvergence);
        spConvergence.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX
                .getString("PT_GEOMETRY_CONVERGENCE_CRITERIA"), TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));


        taEnergy = new CbTextArea(7, 35);
        taEnergy.setFont(font);
        spEnergy = new JScrollPane(taEnergy);
        spEnergy.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_ENERGY"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taFukuiValues = new CbTextArea(6, 35);
        taFukuiValues.setFont(font);
        spFukuiValues = new JScrollPane(taFukuiValues);
        spFukuiValues.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_FUKUI_VALUES"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));


        taGradients = new CbTextArea(10, 35);
        taGradients.setFont(font);
        spGradients = new JScrollPane(taGradients);
        spGradients.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_GRADIENTS"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taVibrational = new CbTextArea(10, 35);
        taVibrational.setFont(font);
        spVibrational = new JScrollPane(taVibrational);
        spVibrational.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_VIBRATIONAL_MODES"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taSpectren = new CbTextArea(10, 35);
        taSpectren.setFont(font);
        spSpectren = new JScrollPane(taSpectren);
        spSpectren.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_RAMAN_SPECTRUM"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taSpectrum = new CbTextArea(10, 35);
        taSpectrum.setFont(font);
        spSpectrum = new JScrollPane(taSpectrum);
        spSpectrum.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_SPECTRUM"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taCdSpectrum = new CbTextArea(10, 35);
        taCdSpectrum.setFont(font);
        spCdSpectrum = new JScrollPane(taCdSpectrum);
        spCdSpectrum.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_CD_SPECTRUM"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taRadiativeLifetime = new CbTextArea(10, 35);
        taRadiativeLifetime.setFont(font);
        spRadiativeLifetime = new JScrollPane(taRadiativeLifetime);
        spRadiativeLifetime.setBorder(BorderFactory.createTitledBorder(null,
                resBTmoleX.getString("PT_RADIATIVE_LIFETIME"), TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taFukuiTables = new CbTextArea(6, 35);
        taFukuiTables.setFont(font);
        spFukuiTables = new JScrollPane(taFukuiTables);
        spFukuiTables.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_FUKUI_TABLES"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taPolarizability = new CbTextArea(10, 35);
        taPolarizability.setFont(font);
        spPolarizability = new JScrollPane(taPolarizability);
        spPolarizability.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_POLARIZABILITY"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taHyperPolarizability = new CbTextArea(10, 35);
        taHyperPolarizability.setFont(font);
        spHyperPolarizability = new JScrollPane(taHyperPolarizability);
        spHyperPolarizability.setBorder(BorderFactory.createTitledBorder(null,
                resBTmoleX.getString("PT_HYPERPOLARIZABILITY"), TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        taNmrShielding = new CbTextArea(10, 35);
        taNmrShielding.setFont(font);
        spNmrShielding = new JScrollPane(taNmrShielding);
        spNmrShielding.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_NMR_SHIELDING"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        // Only one row, since draw puts a single value in it.
        taSsquare = new CbTextArea(1, 35);
        taSsquare.setFont(font);
        spSsquare = new JScrollPane(taSsquare);
        spSsquare.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX.getString("PT_SSQUARE"),
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CbFont.BORDER_BOLD));

        pAll = new CbPanel(new GridBagLayout(), "");

        pLeftTop = new CbPanel(new GridBagLayout());
        pLeftText = new CbPanel(new GridBagLayout());
        pRightText = new CbPanel(new GridBagLayout());

        // The export group starts hidden.
        pExportFiles = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_EXPORT_FILES"));
        pExportFiles.setVisible(false);
        pOpenViewer = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_OPEN_VIEWER"));
        pOpenFiles = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_OPEN_FILES"));
        pShowPlots = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_SHOW_PLOTS"));
        // Hidden until draw decides that the job can be continued.
        pContinueJob = new ContinueJobPanel(projectList, true);
        pContinueJob.setVisible(false);

        pWhatNext = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_WHAT_NEXT"));
        pWhatNext.setVisible(false);

        // Bottom panel with continue controls, built with projectList and 8.
        cpContinue = new ContinuePanel(projectList, 8);

        // One constraints object is changed and reused for every add, so the order of changes
        // below sets each component's cell.
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        pLeftTop.add(lblTypeOfCalc, gbc);
        gbc.weightx = 0.8;
        pLeftTop.add(lblType, gbc);
        gbc.weightx = 0;
        pLeftTop.add(lblSPKindOfStatus, gbc);
        gbc.weightx = 0.1;
        pLeftTop.add(lblStatus, gbc);
        // REMAINDER closes the first row after the SCF convergence button.
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        pLeftTop.add(btnScfConvergence, gbc);

        // Glue across two columns moves the gap row under the status columns.
        gbc.setNewRow(0.0, 2);
        pLeftTop.add(Box.createHorizontalGlue(), gbc);

        gbc.gridwidth = 1;
        pLeftTop.add(new CbLabel(resBTmoleX.getString("LAB_HOMO_LUMO_GAP")), gbc);

        // The gap field takes weight 0.2 in its row.
        gbc.setNewRow(0.2, 1);
        pLeftTop.add(tfHomoLumo, gbc);

        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        pLeftTop.add(lbUnitEV, gbc);

        // Same two-column glue for the geometry status row.
        gbc.setNewRow(0.0, 2);
        pLeftTop.add(Box.createHorizontalGlue(), gbc);

        gbc.gridwidth = 1;
        pLeftTop.add(new CbLabel(resBTmoleX.getString("LAB_STATUS_GEOMETRY")), gbc);

        gbc.setNewRow(0.2, 1);
        pLeftTop.add(lblStatusGeom, gbc);

        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        pLeftTop.add(btnGeoConvergence, gbc);

        // pLeftTop takes a full row at the top of the left column.
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pLeftText.add(pLeftTop, gbc);

        // Small vertical weight for the convergence criteria, since the file holds only a few
        // lines.
        gbc.setGBCweightxyf(1.0, 0.01, GridBagConstraints.BOTH);
        pLeftText.add(spConvergence, gbc);// Convergence


        gbc.setGBCweightxyf(1.0, 0.1, GridBagConstraints.BOTH);
        pLeftText.add(spEnergy, gbc);// Energy


        // Weight 0.6 applies to every area added below; hidden areas take no space.
        gbc.setGBCweightxyf(1.0, 0.6, GridBagConstraints.BOTH);
        pLeftText.add(spFukuiValues, gbc);

        pLeftText.add(spGradients, gbc);

        pLeftText.add(spVibrational, gbc);

        pLeftText.add(spSpectren, gbc);

        pLeftText.add(spSpectrum, gbc);

        pLeftText.add(spCdSpectrum, gbc);

        pLeftText.add(spRadiativeLifetime, gbc);

        pLeftText.add(spFukuiTables, gbc);

        pLeftText.add(spPolarizability, gbc);

        pLeftText.add(spHyperPolarizability, gbc);

        pLeftText.add(spNmrShielding, gbc);

        pLeftText.add(spSsquare, gbc);

        // REMAINDER puts each button of the groups below on its own row.
        gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
        gbc.gridwidth = GridBagConstraints.REMAINDER;// end of line
        pExportFiles.add(btnExportCosmo, gbc);
        pExportFiles.add(btnExportEnergy, gbc);

        pOpenFiles.add(btnOutputFile, gbc);
        pOpenFiles.add(btnEnergyFile, gbc);

        pOpenViewer.add(btnOrbView, gbc);
        pOpenViewer.add(btnGradView, gbc);
        pOpenViewer.add(btnVibView, gbc);
        pOpenViewer.add(btnThermoChemProp, gbc);
        pOpenViewer.add(btnPopView, gbc);
        pOpenViewer.add(btnMoments, gbc);
        pOpenViewer.add(btnAIM, gbc);
        pOpenViewer.add(btnNmrView, gbc);
        pOpenViewer.add(btnCosmoView, gbc);
        pOpenViewer.add(btnDos, gbc);

        pShowPlots.add(btnSpectrum, gbc);
        pShowPlots.add(btnCdSpectrum, gbc);
        pShowPlots.add(btnRamanSpectrum, gbc);
        pShowPlots.add(btnIRSpectrum, gbc);
        pShowPlots.add(btnVcdSpectrum, gbc);
        pShowPlots.add(btnPeriodic, gbc);

        pWhatNext.add(btnStartNewJobWithCurrentData, gbc);
        pWhatNext.add(btnSaveAsJobTemplate, gbc);

        // Groups in the right column use zero insets.
        gbc.insets = CbGbConstraints.GBC_NULL;
        pRightText.add(pOpenFiles, gbc);

        pRightText.add(pOpenViewer, gbc);

        pRightText.add(pShowPlots, gbc);

        pRightText.add(pExportFiles, gbc);

        pRightText.add(pContinueJob, gbc);

        pRightText.add(pWhatNext, gbc);

        // Glue with vertical weight takes the free space, so the groups stay at the top.
        gbc.setGBCweightxyf(1.0, 0.2, GridBagConstraints.BOTH);
        pRightText.add(Box.createHorizontalGlue(), gbc);

        // Left and right columns share one row, weighted 0.9 to 0.1.
        gbc.setGBCweightxyf(.9, 1.0, GridBagConstraints.BOTH);
        gbc.gridwidth = 1;// no end of line
        pAll.add(pLeftText, gbc);
        gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
        pAll.add(pRightText, gbc);

        // -------
        super.setLayout(new GridBagLayout());

        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        gbc.gridwidth = GridBagConstraints.REMAINDER; // end of line
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = CbGbConstraints.GBC_NULL;
        // The whole content scrolls; cpContinue below stays outside the scroll pane.
        spAll = new JScrollPane(pAll);
        super.add(spAll, gbc);

        gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
        gbc.insets = CbGbConstraints.GBC_INSETS;
        // No vertical weight, so the continue panel keeps its preferred height.
        super.add(cpContinue, gbc);

    }

    @Override
    public void draw() {
        // Runs before this method reads the superclass fields controldata and molecule.
        super.draw();

        // The active job of the active project decides every part of the display.
        joblist = projectList.getActProject().getJobList();
        job = joblist.getActJob();

        // A multiple job returns at once and leaves every component as the last draw set it,
        // skipping the redraw of pContinueJob and the revalidate.
        if (job instanceof MultipleJob)
        {
            return;
        }
        // Each action works out its own enabled state; later steps read isEnabled of the spectrum,
        // CD, Raman and IR actions, so these calls must come first.
        showSpectrumAction.enableAction();
        showCdSpectrumAction.enableAction();
        showRamanSpectrumAction.enableAction();
        showIrSpectrumAction.enableAction();
        showVcdSpectrumAction.enableAction();
        showPeriodicBandsAction.enableAction();
        showDOSPlotsAction.enableAction();

        // The energy area is shown on every draw, and only the Fukui branch hides it again.
        // Results are filled only for a job with a non-zero start time and a status other than
        // WAIT_FOR_COPY that is neither a scan nor a template job and whose method is not
        // WOELFLING. Every other job goes to resetValues at the end.
        spEnergy.setVisible(true);

        //Write values into the gui
        if (job.getStartTime() != 0 && job.getStatus() != LocalRunnable.WAIT_FOR_COPY && !(job instanceof ScanJob)
                && !(job instanceof TemplateJob) && job.getJobType().getMethod() != JobType.WOELFLING)
        {
            // set the text in the status label

            if (job.getStopTime() == 0 && job.getJobType().isGeo())
            {// job running
                // A running geometry job shows running in the geometry status; other running jobs
                // show it in the SCF status.
                lblStatusGeom.setText(resBTmoleX.getString("LAB_RUNNING"));
            }
            else if (job.getStopTime() == 0 && !job.getJobType().isGeo())
            {// job running
                lblStatus.setText(resBTmoleX.getString("LAB_RUNNING"));
            }
            else
            {


                // Once stopped, the SCF status comes from getMosConverged, and killed, failed or
                // zero-length runs change the text and offer continuing.
                if (job.getMosConverged())
                {

                    // A converged run that was killed, failed, or has equal start and stop times
                    // is still labelled converged but gets the continue panel.
                    if ( !(job.isKilled()||job.isRunError()) && (job.getStartTime() != job.getStopTime()))
                    {// NORMAL
                        lblStatus.setText(resBTmoleX.getString("LAB_CONVERGED"));
                        pContinueJob.setVisible(false);
                    }
                    else
                    {
                        lblStatus.setText(resBTmoleX.getString("LAB_CONVERGED"));
                        pContinueJob.setVisible(true);
                    }
                }
                else if (!job.getMosConverged())
                {
                    // Unconverged MOs from a killed or failed run read "not checked"; otherwise a
                    // red "not converged" is shown through HTML.
                    if ( (job.isKilled()||job.isRunError()))
                    {
                            lblStatus.setText(resBTmoleX.getString("LAB_NOT_CHECKED"));
                    }
                    else
                    {
                    lblStatus.setText("<html><font color='red'>"
                            + resBTmoleX.getString("LAB_NOT_CONVERGED")
                            + "</font></html>");
                    }
                    pContinueJob.setVisible(true);
                }

                else
                {
                    lblStatus.setText(resBTmoleX.getString("LAB_UNKNOWN"));
                    pContinueJob.setVisible(true);
                }

                // For geometry jobs the panel visibility set here overrides the SCF decision
                // above, because this step runs last.
                if (!job.getJobType().isGeo())
                    lblStatusGeom.setText(resBTmoleX.getString("LAB_NOT_PERFORMED"));
                else
                {
                    if (job.getConverged()){
                        lblStatusGeom.setText(resBTmoleX.getString("LAB_CONVERGED"));
                        pContinueJob.setVisible(false);
                    }
                    else if (!job.getConverged()){
                        lblStatusGeom.setText(resBTmoleX.getString("LAB_NOT_CONVERGED"));
                        pContinueJob.setVisible(true);
                    }
                    else{
                        lblStatusGeom.setText(resBTmoleX.getString("LAB_UNKNOWN"));
                        pContinueJob.setVisible(true);
                    }
                }
            }

            // The orbital viewer needs control data, a run without error, and differing start and
            // stop times. It stays off when soghf is active or the job level is SEMI_EMP.
            if (super.controldata==null || job.isRunError() || !(job.getStartTime() != job.getStopTime())
                    || super.controldata.getControlField("soghf").isActive()
                    || job.getJobType().getLevel() == JobType.SEMI_EMP)
            {
                btnOrbView.setEnabled(false);
            }
            else
            {
                btnOrbView.setEnabled(true);
            }

            // Next-step actions are offered only for status CONVERGED.
            if(job.getStatus()==LocalRunnable.CONVERGED)
                pWhatNext.setVisible(true);
            else
                pWhatNext.setVisible(false);

            btnOutputFile.setEnabled(true);

            // One reader variable is reused for each file below and set to null before each read,
            // so a finally block never closes an old reader.
            BufferedReader br = null;
            // check whether the calculation was a geoopt and search for the
            // right file and write it into the textarea
            if (job.getJobType().isGeo() && !job.isRunError() && job.getStartTime() != job.getStopTime())
            {
                lblType.setText(resBTmoleX.getString("LAB_GEOMETRY_OPTIMIZATION"));
                // While a geometry job is still running, the convergence area keeps its text and
                // visibility from before.
                if (job.getStopTime() != 0)
                {
                    if (job.getConverged()){
                        strConverged = job.getWorkingDirectoryPath() + File.separator + "converged";}
                    else if (!job.getConverged()){
                        strConverged = job.getWorkingDirectoryPath() + File.separator + "not.converged";}

                    String strConvergedContent = "";
                    try
                    {
                        // A missing file leaves the content empty and shows no message.
                        if (new File(strConverged).exists())
                        {
                            br = new BufferedReader(new FileReader(new File(strConverged)));
                            String line = null;
                            while ( (line = br.readLine()) != null)
                            {
                                // Only lines containing $convinfo, energy change or geom. gradient
                                // are kept.
                                if (line.indexOf("$convinfo")!=-1 || line.indexOf("energy change")!=-1 || line.indexOf("geom. gradient")!=-1)
                                {
                                    strConvergedContent += line + ControlData.lineBreak;
                                }
                            }
                        }
                    }
                    catch (FileNotFoundException fioe)
                    {
                        CbLog.getErrorLogger().log(Level.WARNING, resBTmoleX.getString("MESS_FILE_NOT_FOUND") + strConverged
                                + " not found!", fioe);
                    }
                    catch (IOException ioe)
                    {
                        JOptionPane.showMessageDialog(this, resBTmoleX
                                .getString("MESS_PROBLEMS_WHILE_READING_CONVERGED_FILE"));
                    }
                    finally
                    {
                        try
                        {
                            if (br != null)
                                br.close();
                        }
                        catch (IOException e)
                        {
                            JOptionPane.showMessageDialog(this, resBTmoleX
                                    .getString("MESS_PROBLEMS_WHILE_READING_CONVERGED_FILE"));
                        }
                    }
                    br = null;
                    // GEO_OPT_FAILED is appended only when the geometry did not converge and that
                    // file exists.
                    if(job.getConverged() || !new File(job.getWorkingDirectoryPath() + File.separator + "GEO_OPT_FAILED").exists()){
                    	//done nothing
                    }
                    else
                    {
                        try
                        {
                            br = new BufferedReader(new FileReader(new File(job.getWorkingDirectoryPath() + File.separator + "GEO_OPT_FAILED")));
                            String line = null;
                            while ( (line = br.readLine()) != null)
                            {
                                strConvergedContent += line + ControlData.lineBreak;
                            }
                        }
                        catch (FileNotFoundException fioe)
                        {
                            CbLog.getErrorLogger().log(Level.WARNING, resBTmoleX.getString("MESS_FILE_NOT_FOUND") + job.getWorkingDirectoryPath()+ File.separator + "GEO_OPT_FAILED"
                                    + " not found!", fioe);
                        }
                        catch (IOException ioe)
                        {
                            JOptionPane.showMessageDialog(this, resBTmoleX
                                    .getString("MESS_PROBLEMS_WHILE_READING_CONVERGED_FILE"));
                        }
                        finally
                        {
                            try
                            {
                                if (br != null)
                                    br.close();
                            }
                            catch (IOException e)
                            {
                                JOptionPane.showMessageDialog(this, resBTmoleX
                                        .getString("MESS_PROBLEMS_WHILE_READING_CONVERGED_FILE"));
                            }
                        }
                    }
                    // The area is shown even when no lines were collected.
                    taConvergence.setText(strConvergedContent);
                    spConvergence.setVisible(true);
                }
            }
            else
            {
                // Single point results have no convergence criteria, so the area is cleared and
                // hidden.
                lblType.setText(resBTmoleX.getString("LAB_SINGLE_POINT_CALCULATION"));
                taConvergence.setText("");
                spConvergence.setVisible(false);
            }
            // Methods PROPERTY_PLOT_ORBITALS and PROPERTY_DOS take their energy from a separate
            // output. A name already stored on the job is used directly.
            if ( (job.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS || job.getJobType().getMethod() == JobType.PROPERTY_DOS)
                    && job.getStrEnergyOut() != null)
            {
                strEnergy = job.getWorkingDirectory() + File.separator + job.getStrEnergyOut();
            }
            else if ( (job.getJobType().getMethod() == JobType.PROPERTY_PLOT_ORBITALS || job.getJobType().getMethod() == JobType.PROPERTY_DOS)
                    && job.getStrOut() != null)
            {
                // Inserts -proper before the last dot, so ridft.out becomes ridft-proper.out; the
                // name is stored so the next draw takes the first branch.
                strEnergy = job.getWorkingDirectory() + File.separator + job.getStrOut().substring(0, job.getStrOut().lastIndexOf(".")) + "-proper"
                + job.getStrOut().substring(job.getStrOut().lastIndexOf("."));
                job.setStrEnergyOut(strEnergy);

            }
            else
            {
                // Other methods use the job's own output name.
                strEnergy = job.getWorkingDirectory() + File.separator + job.getStrOut();
            }
            String strEnergyContent = "";
            // The reader gets the job itself; strEnergy is only tested for null before reading.
            EnergyReader eReader = new EnergyReader(job);
            br = null;
            // True when the run had no error and its start and stop times differ.
            boolean isNotFree = (!job.isRunError() && (job.getStartTime() != job.getStopTime()))?true:false;
            if (isNotFree)
            {
                // Energies are read only with control data and converged MOs; the cosmo and uhf
                // settings tell the reader which parts to expect.
                if(controldata!=null && strEnergy!=null && job.getMosConverged())
                {
                strEnergyContent = eReader.readEnergy(controldata.getControlField("cosmo").isActive(),controldata.getControlField("uhf").isActive());
                taEnergy.setText(strEnergyContent);

                btnEnergyFile.setEnabled(true);
                }
                else
                {
                    // Without control data or converged MOs the energy area is blanked and the
                    // energy-file button disabled.
                    taEnergy.setText("");
                    btnEnergyFile.setEnabled(false);
                }
            }
            else
            {
            	// After an error or a zero-length run, a geometry job shows the GEO_OPT_FAILED
            	// text; any other job shows a generic message.
            	String strErrorMessage = "";
            	if(job.getJobType().isGeo() && (new File(job.getWorkingDirectory() + File.separator + "GEO_OPT_FAILED").exists()))
            	{
	                try
	                {
	                        br = new BufferedReader(new FileReader(new File(job.getWorkingDirectoryPath()+ File.separator + "GEO_OPT_FAILED")));
	                        String line = null;
	                        while ( (line = br.readLine()) != null)
	                        {
	                            strErrorMessage += line + ControlData.lineBreak;
	                        }
	                }
	                catch (FileNotFoundException fioe)
	                {
	                    CbLog.getErrorLogger().log(Level.WARNING, resBTmoleX.getString("MESS_FILE_NOT_FOUND") + job.getWorkingDirectoryPath()+ File.separator + "GEO_OPT_FAILED"
	                            + " not found!", fioe);
	                }
	                catch (IOException ioe)
	                {
	                    JOptionPane.showMessageDialog(this, resBTmoleX
	                            .getString("MESS_PROBLEMS_WHILE_READING_CONVERGED_FILE"));
	                }
	                finally
	                {
	                    try
	                    {
	                        if (br != null)
	                            br.close();
	                    }
	                    catch (IOException e)
	                    {
	                        JOptionPane.showMessageDialog(this, resBTmoleX
	                                .getString("MESS_PROBLEMS_WHILE_READING_CONVERGED_FILE"));
	                    }
	                }
	                taEnergy.setText(strErrorMessage);
            	}
            	else
	                taEnergy.setText(resBTmoleX.getString("MESS_JOB_WITH_RUN_ERROR_OR_STOPPED"));
            }

            // save all other filenames of interest

            strEnergy = job.getWorkingDirectory() + File.separator + "energy";

            strOutput = job.getWorkingDirectory() + File.separator + job.getStrOut();
            // Non-geometry gradient jobs at level below 3 or DFT_DISP write to the executable's
            // own output, named from getExe and EXT_OUT.
            if(job.isBGradient() && !job.getJobType().isGeo())
            {
                if ((job.getJobType().getLevel()<3)||(job.getJobType().getLevel()==JobType.DFT_DISP))
                    strOutput = job.getWorkingDirectory().getPath() +  File.separator + job.getExe()+resBCbasics.getString("EXT_OUT");

            }

            if (strOutput != null)
            {
                try
                {
                    if (new File(strOutput).exists())
                    {
                        ORFileString fileString = new ORFileString(new File(strOutput));
                        String outputString = fileString.getFileString();
                        // Either marker is enough to enable the moments button.
                        if (outputString.indexOf("electrostatic moments")==-1 &&
                        		outputString.indexOf("Analysis of relaxed properties")==-1)
                        {
                            btnMoments.setEnabled(false);
                        }
                        else
                        {
                            btnMoments.setEnabled(true);
                        }
                    }
                    else
                    {
                        // Without an output file the moments button is disabled.
                        btnMoments.setEnabled(false);
                    }
                }
                catch (IOException ioe)
                {
                    // On a read error the moments button keeps its previous state.
                    JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_ERROR_WHILE_READING_FILE") + strOutput + " file");
                }
            }

            strGradient = job.getWorkingDirectory() + File.separator + "gradient";
            // Cleared here because readGradient appends cycle lines to this field rather than to a
            // local string.
            strGradientContent = "";
            br = null;

            if (new File(strGradient).exists())// if the gradient file exists
            // for viewing
            {
                // For level DFT_PERIODIC with optcell active, the text shows cycle lines joined
                // with lattice gradients. If gradlatt is missing, taGradients keeps its previous
                // text while the panel is still shown below.
                if (job.getJobType().getLevel() == JobType.DFT_PERIODIC
                        && job.getControlData().getControlField("optcell").isActive())
                {
                    // Lattice gradients live in gradlatt beside the gradient file.
                    File fGradlatt = new File(job.getWorkingDirectory() + File.separator + "gradlatt");

                    if (fGradlatt.exists())
                    {
                        try
                        {
                            // readGradient still adds the cycle lines to strGradientContent, so
                            // the geometry plot gets them in this branch too.
                            taGradients.setText(readGradient(new File(strGradient), fGradlatt));
                        }
                        catch (IOException ioe)
                        {
                            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                        }
                    }
                }
                else
                {
                    try
                    {
                        // With no lattice file, readGradient returns strGradientContent itself, so
                        // this assignment keeps the same text.
                        strGradientContent = readGradient(new File(strGradient), null);
                    }
                    catch (IOException io)
                    {
                        CbLog.getErrorLogger().log(Level.WARNING, io.getMessage(), io);
                    }

                    taGradients.setText(strGradientContent);
                }
                // Whenever a gradient file exists, the area is shown and the gradient and
                // geometry-convergence buttons are enabled.
                spGradients.setVisible(true);
                btnGradView.setEnabled(true);
                btnGeoConvergence.setEnabled(true);
            }
            else
            {
                taGradients.setText("");
                spGradients.setVisible(false);
                btnGradView.setEnabled(false);
                btnGeoConvergence.setEnabled(false);
            }

            // The SEMI_EMP test below sets btnAIM again in both branches, so the final state of
            // btnAIM comes from there.
            if (job.getJobType().getLevel() == JobType.DFT_PERIODIC)
                btnAIM.setEnabled(false);
            else
                btnAIM.setEnabled(true);

            // SEMI_EMP jobs get neither AIM nor population analysis.
            if (job.getJobType().getLevel() == JobType.SEMI_EMP)
            {
                btnAIM.setEnabled(false);
                btnPopView.setEnabled(false);

            }
            else
            {
                btnAIM.setEnabled(true);
                btnPopView.setEnabled(true);
            }

            // The gap is shown only when the level is not SEMI_EMP and the job ran and stopped. df
            // turns 3.14159 into " 3.142". A negative gap turns the field and the unit red and adds
            // a hint to check the occupations.
            if (job.getJobType().getLevel() != JobType.SEMI_EMP && job.getStopTime() != 0 && job.getStartTime() != job.getStopTime())
            {
                // The gap comes from the MO list of the superclass molecule and is read twice,
                // once for the text and once for the sign test.
                tfHomoLumo.setText(df.format(super.molecule.getMOList().getHomoLumogap()));
                if(super.molecule.getMOList().getHomoLumogap()<0.0)
                {
                    tfHomoLumo.setForeground(Color.RED);
                    lbUnitEV.setText(resBCbasics.getString("UNIT_EV") + "  "+resBTmoleX.getString("LAB_CHECK_OCCUPATION_FOR_HOLES"));
                    lbUnitEV.setForeground(Color.RED);

                }
                else
                {
                    tfHomoLumo.setForeground(Color.BLACK);
                    lbUnitEV.setText(resBCbasics.getString("UNIT_EV"));
                    lbUnitEV.setForeground(Color.BLACK);
                }
            }
            else
            {
                // Without a gap the unit label goes back to plain black text.
                tfHomoLumo.setText("");
                lbUnitEV.setText(resBCbasics.getString("UNIT_EV"));
                lbUnitEV.setForeground(Color.BLACK);
            }

            strShielding = job.getWorkingDirectory() + File.separator + "shielding";
            if (new File(strShielding).exists())
            {
                try
                {
                    ORFileString fileString = new ORFileString(new File(strShielding));
                    String outputString = fileString.getFileString();
                    // An empty shielding file leaves the area's text and visibility as before,
                    // while the NMR button is still enabled.
                    if (outputString.length() > 0)
                    {
                        taNmrShielding.setText(outputString);
                        spNmrShielding.setVisible(true);
                    }
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PROBLEMS_WHILE_READING_THE_SHIELDING_FILE"));
                }
                // The NMR button follows only whether the file exists.
                btnNmrView.setEnabled(true);
            }
            else
            {
                spNmrShielding.setVisible(false);
                btnNmrView.setEnabled(false);
            }

            // With cosmo active and a cosmo_out name ending in the COSMO extension, only that file
            // counts; out.cos is checked only when this condition fails.
            if (super.controldata!=null && super.controldata.getControlField("cosmo").isActive() && super.controldata.getControlField("cosmo_out").getFileName().endsWith(resBCbasics.getString("EXT_COSMO")))
            { // COSMO-out calculated

                File cosmoFile = new File(job.getWorkingDirectory().getAbsolutePath() + File.separator + super.controldata.getControlField("cosmo_out").getFileName());
                if (cosmoFile.exists())
                {
                    btnCosmoView.setEnabled(true);
                }
                else
                {
                    btnCosmoView.setEnabled(false);
                }
            }
            else if (new File(job.getWorkingDirectory().getAbsolutePath() + File.separator + "out.cos").exists()){
                    btnCosmoView.setEnabled(true);
            }
            else
            {
                btnCosmoView.setEnabled(false);
            }

            // The SCF convergence plot is always available for geometry jobs. Other jobs need
            // ridft.out, dscf.out or riper.out in the working directory. It is never available at
            // level SEMI_EMP.
            if (job.getJobType().getLevel() != JobType.SEMI_EMP
            		&& ((job.getJobType().isGeo())
            			|| (new File(job.getWorkingDirectory().getAbsolutePath() + File.separator + "ridft.out").exists())
            			|| (new File(job.getWorkingDirectory().getAbsolutePath() + File.separator + "dscf.out").exists())
            			|| (new File(job.getWorkingDirectory().getAbsolutePath() + File.separator + "riper.out").exists())))
            {
                btnScfConvergence.setEnabled(true);
            }
            else
            {
                btnScfConvergence.setEnabled(false);
            }

            // With the IR action enabled, the job gets vibrations and thermochemistry. Otherwise
            // vibrations alone are shown when the spectrum and "les all" are active and the active
            // job's method is not TRANS.
            if (super.controldata!=null && showIrSpectrumAction.isEnabled())
            {
                // IR results also allow thermochemistry, so the thermochemistry button is enabled
                // only here.
                taVibrational.setText(getHeaderAndContentForVibration(super.controldata.getControlField("vibrational spectrum").getContent()));
                spVibrational.setVisible(true);
                btnVibView.setEnabled(true);
                btnThermoChemProp.setEnabled(true);
            }
            else if(super.controldata!=null && super.controldata.getControlField("vibrational spectrum").isActive()&&
                    projectList.getActProject().getJobList().getActJob().getJobType().getMethod()!=JobType.TRANS &&
                    super.controldata.getControlField("les all").isActive())
            {
                taVibrational.setText(getHeaderAndContentForVibration(super.controldata.getControlField("vibrational spectrum").getContent()));
                spVibrational.setVisible(true);
                btnVibView.setEnabled(true);
                btnThermoChemProp.setEnabled(false);
            }
            else
            {
                taVibrational.setText("");
                spVibrational.setVisible(false);
                btnVibView.setEnabled(false);
                btnThermoChemProp.setEnabled(false);
            }

            if (super.controldata!=null && showRamanSpectrumAction.isEnabled())
            {
                // A fixed message and three spaces come before the content of the raman spectrum
                // control field.
                taSpectren.setText(resBTmoleX.getString("MESS_RAMAN_SPECTRUM_OUT") + "   "
                        + super.controldata.getControlField("raman spectrum").getContent());
                spSpectren.setVisible(true);
            }
            else
            {
                taSpectren.setText("");
                spSpectren.setVisible(false);
            }
            // With polly in scfinstab, the polarizability comes straight from the control field.
            if (super.controldata!=null &&  super.controldata.getControlField("electronic polarizability").isActive()
                    && super.controldata.getControlField("scfinstab").getContent().indexOf("polly")!= -1)
            {// if the calculation was a scfinstab= polly
                taPolarizability.setText(super.controldata.getControlField("electronic polarizability").getContent());
                spPolarizability.setVisible(true);
            }
            else if (super.controldata!=null && !job.getJobType().isRaman() && super.controldata.getControlField("scfinstab dynpol").isActive()
                    && super.controldata.getControlField("scfinstab").getContent().indexOf("polly")== -1)
            {// if the calculation was a scfinstab dynpol
                // Dynamic polarizabilities are read from escf.out; if that file is missing, the
                // area keeps its state from before.
                if (new File(job.getWorkingDirectoryPath() + File.separator + "escf.out").exists())
                {
                    try
                    {
                        taPolarizability.setText(new PolarizabilityReader().readPolarizability(new File(job.getWorkingDirectoryPath() + File.separator + "escf.out")));
                    }
                    catch (IOException e)
                    {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PROBLEMS_WHILE_READING_THE_ESCF_FILE"));
                    }
                    // The area is shown even after a read error, together with the error dialog.
                    spPolarizability.setVisible(true);
                }
            }
            else
            {
                taPolarizability.setText("");
                spPolarizability.setVisible(false);
            }

            // Hyperpolarizabilities need both the active control field and the hyperpols file.
            if (super.controldata != null && super.controldata.getControlField("scfinstab hyperpol").isActive()
                    && new File(job.getWorkingDirectory().getAbsolutePath() + File.separator + "hyperpols").exists())
            {
                try
                {
                    ORFileString fileString = new ORFileString(new File(job.getWorkingDirectory().getAbsolutePath() + File.separator + "hyperpols"));
                    String outputString = fileString.getFileString();
                    if (outputString.length() > 0)
                    {
                        taHyperPolarizability.setText(outputString);
                        spHyperPolarizability.setVisible(true);
                    }
                }
                catch (IOException e)
                {
                    JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PROBLEMS_WHILE_READING_THE_SHIELDING_FILE"));
                }
            }
            else
            {
                // Only hidden here; the previous text stays in the area until it is overwritten.
                spHyperPolarizability.setVisible(false);
            }

            if (super.controldata!=null && super.controldata.getControlField("ssquare").isActive())
                // if the calculation was a ssquare
            {
                // Keeps the text before the first " (", so "0.7534 (0.75)" shows as "0.7534".
                String[] content = super.controldata.getControlField("ssquare").getContent().split(" \\(");
                taSsquare.setText(content[0]);
                spSsquare.setVisible(true);
            }
            else
            {
                taSsquare.setText("");
                spSsquare.setVisible(false);

            }

            // These flags record which Fukui areas were filled, so the code below can clear the
            // others.
            boolean fukuiValuesVisibility = false;
            boolean fukuiTablesVisibility = false;

            // Fukui results for method PROPERTY_FUKUI. Each area is filled only with non-empty
            // text. The flags below clear and hide whatever was not filled, including after a read
            // error.
            if (job.getJobType().getMethod() == JobType.PROPERTY_FUKUI)// if the calculation was a fukui
            {

                File fFukuiout = new File(job.getWorkingDirectory().getAbsolutePath() + File.separator + "fukui.out");
                if (fFukuiout.exists())
                {
                    FukuiReader fukuiReader = new FukuiReader(fFukuiout);
                    try
                    {
                        fukuiReader.read();
                        // Each Fukui area is filled only when the reader returns non-empty text
                        // for it.
                        if (fukuiReader.getFukuiIndices() != null && fukuiReader.getFukuiIndices().length() > 0)
                        {
                            taFukuiValues.setText(fukuiReader.getFukuiIndices());
                            spFukuiValues.setVisible(true);
                            fukuiValuesVisibility = true;
                        }
                        if (fukuiReader.getFukuiFunctions() != null && fukuiReader.getFukuiFunctions().length() > 0)
                        {
                            taFukuiTables.setText(fukuiReader.getFukuiFunctions());
                            spFukuiTables.setVisible(true);
                            fukuiTablesVisibility = true;
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure while reading fukui.out shows a dialog; the flags stay
                        // false, so both areas are cleared below.
                        JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PROBLEMS_WHILE_READING_THE_SPECTRUM_FILE"));
                    }

                }
            }
            if (!fukuiValuesVisibility)
            {
                taFukuiValues.setText("");
                spFukuiValues.setVisible(false);
            }
            if (!fukuiTablesVisibility)
            {
                taFukuiTables.setText("");
                spFukuiTables.setVisible(false);
            }
            // When both Fukui areas are shown, the energy area is hidden to make room.
            if (fukuiTablesVisibility && fukuiValuesVisibility)
            {
                spEnergy.setVisible(false);
            }

            // The UV/Vis spectrum is read only while its action is enabled and the spectrum file
            // exists.
            if (btnSpectrum.getAction().isEnabled())
            {
                strSpectrum = job.getWorkingDirectory().getPath() + File.separator + "spectrum";
                if (new File(strSpectrum).exists())
                {
                    try
                    {
                        String outputString = this.readFile(new File(strSpectrum));
                        // An empty file leaves the area's text and visibility from before.
                        if (outputString.length() > 0) {
                            taSpectrum.setText(outputString);
                            spSpectrum.setVisible(true);
                        }
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PROBLEMS_WHILE_READING_THE_SPECTRUM_FILE"));
                    }
                }
                else
                {
                    taSpectrum.setText("");
                    spSpectrum.setVisible(false);
                }
            }
            else
            {
                taSpectrum.setText("");
                spSpectrum.setVisible(false);
            }

            // The same rules apply to the CD spectrum and its own action.
            if (btnCdSpectrum.getAction().isEnabled())
            {
                String strCdSpectrum = job.getWorkingDirectory().getPath() + File.separator + "cdspectrum";
                if (new File(strCdSpectrum).exists())
                {
                    try
                    {
                        String outputString = this.readFile(new File(strCdSpectrum));
                        if (outputString.length() > 0) {
                            taCdSpectrum.setText(outputString);
                            spCdSpectrum.setVisible(true);
                        }
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PROBLEMS_WHILE_READING_THE_SPECTRUM_FILE"));
                    }
                }
                else
                {
                    taCdSpectrum.setText("");
                    spCdSpectrum.setVisible(false);
                }
            }
            else
            {
                taCdSpectrum.setText("");
                spCdSpectrum.setVisible(false);
            }

            // The radiative lifetime follows the UV/Vis action, since speclifetime is read only
            // when that action is enabled.
            if (btnSpectrum.getAction().isEnabled())
            {
                strRadiativeLifetime = job.getWorkingDirectory().getPath() + File.separator + "speclifetime";
                if (new File(strRadiativeLifetime).exists())
                {
                    try
                    {
                        String outputString = this.readFile(new File(strRadiativeLifetime));
                        if (outputString.length() > 0) {
                            taRadiativeLifetime.setText(outputString);
                            spRadiativeLifetime.setVisible(true);
                        }
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_PROBLEMS_WHILE_READING_THE_RADIATIVE_LIFETIME_FILE"));
                    }
                }
                else
                {
                    taRadiativeLifetime.setText("");
                    spRadiativeLifetime.setVisible(false);
                }
            }
            else
            {
                taRadiativeLifetime.setText("");
                spRadiativeLifetime.setVisible(false);
            }
        }
        else
        {
            // resetValues clears the areas and buttons it lists. Panels it does not list, such as
            // what-next, keep their state from the previous draw.
            this.resetValues();

            // Continuing is offered only for status RUNCRASH or STOPPED, and never for external
            // runnables.
            if (!(job instanceof ExternRunnable)
                    && (job.getStatus() == LocalRunnable.RUNCRASH || job.getStatus() == LocalRunnable.STOPPED))
            {
                pContinueJob.setVisible(true);
            }
            else
            {
                pContinueJob.setVisible(false);
            }

            // Scan jobs point the user to their sub-jobs in the energy area.
            if (job instanceof ScanJob)
                taEnergy.setText(resBTmoleX.getString("MESS_SEE_SCAN_JOBS"));
            else if(job.getStatus() == LocalRunnable.WAIT_FOR_COPY){
                // Per the message shown, WAIT_FOR_COPY covers a job whose files are still being
                // copied back.
                taEnergy.setText(resBTmoleX.getString("MESS_PLEASE_WAIT_UNTIL_THE_COMPLETE_JOB_IS_COPIED_BACK"));
            }

        }

        ((TmolexPanel) pContinueJob).draw();
        // Visibility changes above alter the layout, so both containers must be revalidated.
        pAll.revalidate();
        revalidate();

    }

    /**
     * Performs the action of the AIMDialog for the BUILDER.
     */
    private void actionAIMForBuilder()
    {

        // Set before proper starts, so that showResultsOfProper later opens the results in the
        // builder.
        OPEN_AIM = AIM_IN_BUILDER;
        // The molgraph file marks a finished AIM run; if it exists, the results are shown without
        // running proper again.
        File molgraphFile = new File(job.getWorkingDirectory() + File.separator + "molgraph");

        // The script gets this panel, which is called back through showResultsOfProper.
        ProperScript properScript = new ProperScript(job, this);

        if (!molgraphFile.exists())
        {
            try
            {
                // The -aim option must be set before getOutString, which gives the output file
                // path.
                properScript.setExecOptions(" -aim");

                File tmpFile = new File(properScript.getOutString());

                // If output exists but molgraph does not, a run is either in progress or ended
                // without a result.
                if (tmpFile.exists())
                {
                    // A recorded ProperScript thread for this directory means a run in progress,
                    // and its editor is brought forward.
                    Thread thread = getThread(job.getWorkingDirectoryPath());
                    if (thread != null && thread instanceof ProperScript)
                    {
                        ((ProperScript) thread).setTextEditorVisible();
                    }
                    else
                    {
                        // With no recorded thread, the leftover output opens with a note asking
                        // the user to remove it and press the AIM button again.
                        CbTextEditor textEditor = new CbTextEditor(tmpFile, null, ErrorInformationFrame.getMainAppWindow());
                        textEditor.setTpText(textEditor.getTpText().getText() + "\n" + "########################################################################" + "\n" + "# No result file "
                                + "molgraph" + " found\n" + "# Remove +" + tmpFile.getPath() + " \n# and press \"" + TmoleX.resBTmoleX.getString("BTN_AIM") + "\" agein." + "\n"
                                + "########################################################################");
                        textEditor.setVisible(true);
                    }
                }
                else
                {
                    // addThread ignores existing keys, so the stale entry must be removed for the
                    // new thread to be recorded.
                    removeThread(job.getWorkingDirectoryPath());
                    // Output is shown while the new proper run works.
                    properScript.setShowOutput(true);
                    properScript.start();
                    addThread(job.getWorkingDirectoryPath(), properScript);

                }
            }
            catch (IOException e)
            {
                // An IOException while preparing or starting proper is shown with its message.
                JOptionPane.showMessageDialog(this, TmoleX.resBTmoleX.getString("MESS_ERROR_ON_RUNING_PROPER") + e.getMessage());
            }
        }
        else
        {

            try
            {
                // Reading or displaying the existing results can fail; such failures are logged
                // and reported with the molgraph path.
                this.showResultsOfProper(job);
            }
            catch (Exception e1)
            {
                CbLog.getErrorLogger().log(Level.WARNING, e1.getMessage(), e1);
                JOptionPane.showMessageDialog(this, TmoleX.resBTmoleX.getString("MESS_ERROR_IN_READING_FILE") + molgraphFile.getPath());
            }

        }
    }

    /**
     * Performs the action of the AIMDialog
     */
    private void actionAIM()
    {
        // Same flow as actionAIMForBuilder, but with the viewer as the target, and it catches any
        // Exception while starting proper.
        OPEN_AIM = AIM_IN_VIEWER;
        File molgraphFile = new File(job.getWorkingDirectory() + File.separator + "molgraph");
        ProperScript properScript = new ProperScript(job, this);

        if (!molgraphFile.exists())
        {
            try
            {
                properScript.setExecOptions(" -aim");

                File tmpFile = new File(properScript.getOutString());

                if (tmpFile.exists())
                {
                    Thread thread = getThread(job.getWorkingDirectoryPath());
                    if (thread != null && thread instanceof ProperScript)
                    {
                        ((ProperScript) thread).setTextEditorVisible();
                    }
                    else
                    {
                        CbTextEditor textEditor = new CbTextEditor(tmpFile, null, ErrorInformationFrame.getMainAppWindow());
                        textEditor.setTpText(textEditor.getTpText().getText() + "\n" + "########################################################################" + "\n" + "# No result file "
                                + "molgraph" + " found\n" + "# Remove +" + tmpFile.getPath() + " \n# and press \"" + TmoleX.resBTmoleX.getString("BTN_AIM") + "\" agein." + "\n"
                                + "########################################################################");
                        textEditor.setVisible(true);
                    }
                }
                else
                {
                    // As in actionAIMForBuilder, the old entry is removed so the new thread can be
                    // recorded.
                    removeThread(job.getWorkingDirectoryPath());
                    properScript.setShowOutput(true);
                    properScript.start();
                    addThread(job.getWorkingDirectoryPath(), properScript);

                }
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this, TmoleX.resBTmoleX.getString("MESS_ERROR_ON_RUNING_PROPER") + e.getMessage());
            }
        }
        else
        {
            try
            {
                this.showResultsOfProper(job);
            }
            catch (Exception e1)
            {
                CbLog.getErrorLogger().log(Level.WARNING, e1.getMessage(), e1);
                JOptionPane.showMessageDialog(this, TmoleX.resBTmoleX.getString("MESS_ERROR_IN_READING_FILE") + molgraphFile.getPath());
            }

        }
    }

    /**
     * Puts a header row, chosen by the line width, in front of the vibrational content.
     */
    private String getHeaderAndContentForVibration(String content)
    {
        // The header is chosen by the length of the second line: above 100 characters gives
        // variant B, above 80 gives variant A, otherwise the plain header.
        String header = "";
        if (content != null && !content.isEmpty())
        {
            // Lines are split with the system line separator; content using another separator
            // stays one line and gets the plain header.
            String[] viblines = content.trim().split(System.getProperty("line.separator"));

            // For example, a second line of 90 characters fails this test, passes the one below,
            // and selects variant A.
            if (viblines.length > 1 && viblines[1].length() > 100)
            {
                header = resBTmoleX.getString("MESS_VIBRATIONAL_SPECTRUM_OUT_B");
            }
            else
            {
                if (viblines.length > 1 && viblines[1].length() > 80)
                {
                    header = resBTmoleX.getString("MESS_VIBRATIONAL_SPECTRUM_OUT_A");
                }
                else
                {
                    header = resBTmoleX.getString("MESS_VIBRATIONAL_SPECTRUM_OUT");
                }
            }

        }
        // Empty or null content gets no header; a null content is turned into the text null by the
        // concatenation.
        return header + "     " + content;
    }

    /**
     * Clears the text and disables components
     */
    public void resetValues()
    {
        // Areas are cleared and hidden, except the energy area, which is cleared but keeps its
        // visibility.
        lblType.setText("");
        lblStatus.setText("");
        lblStatusGeom.setText("");

        taConvergence.setText("");
        spConvergence.setVisible(false);

        taEnergy.setText("");

        taGradients.setText("");
        spGradients.setVisible(false);

        taVibrational.setText("");
        spVibrational.setVisible(false);

        taNmrShielding.setText("");
        spNmrShielding.setVisible(false);

        taSpectren.setText("");
        spSpectren.setVisible(false);

        taSpectrum.setText("");
        spSpectrum.setVisible(false);

        taCdSpectrum.setText("");
        spCdSpectrum.setVisible(false);

        taPolarizability.setText("");
        spPolarizability.setVisible(false);

        taHyperPolarizability.setText("");
        spHyperPolarizability.setVisible(false);

        taFukuiValues.setText("");
        spFukuiValues.setVisible(false);

        taFukuiTables.setText("");
        spFukuiTables.setVisible(false);

        taSsquare.setText("");
        spSsquare.setVisible(false);

        taRadiativeLifetime.setText("");
        spRadiativeLifetime.setVisible(false);

        tfHomoLumo.setText("");
        lbUnitEV.setText(resBCbasics.getString("UNIT_EV"));
        lbUnitEV.setForeground(Color.BLACK);

        // Viewer and file buttons are disabled; btnAIM, btnPopView and the export and next-step
        // buttons are not touched here.
        btnOrbView.setEnabled(false);
        btnGradView.setEnabled(false);
        btnVibView.setEnabled(false);
        btnThermoChemProp.setEnabled(false);
        btnGeoConvergence.setEnabled(false);
        btnScfConvergence.setEnabled(false);
        btnNmrView.setEnabled(false);
        btnCosmoView.setEnabled(false);
        btnOutputFile.setEnabled(false);
        btnEnergyFile.setEnabled(false);
        btnMoments.setEnabled(false);
        btnRadiativeLifetime.setEnabled(false);

        // Only these three actions are disabled; the IR, VCD, band-structure and DOS actions keep
        // the state that enableAction gave them.
        this.showSpectrumAction.setEnabled(false);
        this.showCdSpectrumAction.setEnabled(false);
        this.showRamanSpectrumAction.setEnabled(false);


    }

    /**
     * Keeps the first thread for a key; later calls with the same key have no effect until
     * removeThread is called.
     */
    public void addThread(String key, Thread thread)
    {
        if (!hashMapThreads.containsKey(key))
        {
            hashMapThreads.put(key, thread);

        }
    }


    /**
     * Inner listener that reads ResultPanel's fields, so it works on the job and paths from the
     * last draw.
     */
    class OpenButtonListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae) {

            // Clears the shared isSPACEPressed flag on every click.
            CbConfiguration.isSPACEPressed = false;

            /*
             * reset the aim object from the molecule
             */
            ResultPanel.super.projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().setAim(null);
            ResultPanel.super.projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().setIsAim(false);

            // For geometry jobs a job.<n> file in the working directory is opened in place of the
            // normal output.
            if ( ae.getSource() == btnOutputFile )
            {
                String fileName = "";
                if(job.getJobType().isGeo()){
                    fileName = geoOptCrashed(job);
                }
                // An empty name means no such file was found, and the job output is used instead.
                if(!fileName.equals(""))
                {
                    outputview = new OutputView((Frame) getTopLevelAncestor(), job.getWorkingDirectory() + File.separator + fileName);
                    outputview.toFront();
                    outputview.setVisible(true);
                }
                else if ( job.getStrOut() != null )// if the job given a output
                {

                    // Method PROPERTY_EPN shows tp.xyz in the working directory instead of the job
                    // output.
                    if(job.getJobType().getMethod()==JobType.PROPERTY_EPN){// view xyz file for conversion
                        outputview = new OutputView((Frame) getTopLevelAncestor(), job.getWorkingDirectory()
                                + File.separator + "tp.xyz");
                        outputview.toFront();
                        outputview.setVisible(true);
                    }else {
                    outputview = new OutputView((Frame) getTopLevelAncestor(), job.getWorkingDirectory()
                            + File.separator + job.getStrOut());
                    outputview.toFront();
                    outputview.setVisible(true);
                    }
                }


                // After opening, the view jumps to the section matching the job method.
                // PROPERTY_ESP_FIT and PROPERTY_ESP_FIT_KOLLMAN share the fitted-charges heading.
                if ( job.getJobType().getMethod() == JobType.PROPERTY_MULLIKEN )// Mulliken population
                {
                    outputview.setPosition( "MULLIKEN POPULATION ANALYSIS (CAO-BASIS)" );
                }
                else if ( job.getJobType().getMethod() == JobType.PROPERTY_PABOON )// PABOON
                {
                    outputview.setPosition( "Population Analysis Based On Occupation Numbers (PABOON)" );
                }
                else if ( job.getJobType().getMethod() == JobType.PROPERTY_WIBERG )// Wiberg bond indices
                {
                    outputview.setPosition( "WIBERG BOND INDICES (CAO-BASIS)" );
                }
                else if ( job.getJobType().getMethod() == JobType.PROPERTY_LOEWDIN )// Loewdin population
                {
                    outputview.setPosition( "LOEWDIN POPULATION ANALYSIS (CAO-BASIS)" );
                }
                else if ( job.getJobType().getMethod() == JobType.PROPERTY_NBO )// NBO
                {
                    outputview.setPosition( "nbo" );
                }
                else if ( job.getJobType().getMethod() == JobType.PROPERTY_ESP_FIT )// fitted charges
                {
                    outputview.setPosition( "charges resulting from fit" );
                }
                else if ( job.getJobType().getMethod() == JobType.PROPERTY_ESP_FIT_KOLLMAN )// fitted charges
                {
                    outputview.setPosition( "charges resulting from fit" );
                }
                else if ( job.getJobType().getMethod() == JobType.PROPERTY_EPN )// conversion
                {
                    outputview.setPosition( "cartesian coordinates x,y,z" );
                }
            }
            else if ( ae.getSource() == btnEnergyFile )// the energyfile , i.e.
            // a file that contains
            // all the energies
            {
                // Opens the energy file path that the last draw left in strEnergy.
                outputview = new OutputView((Frame) getTopLevelAncestor(), strEnergy);

                outputview.setVisible(true);
            }
            else if ( ae.getSource() == btnMoments )// electrostatic moments
            {
                // strOutput is worked out again as in draw, but here geometry jobs are not
                // excluded from the executable-output rule.
                if ( job.getStrOut() != null )// if the job given a output
                {
                    if(job.isBGradient() && ((job.getJobType().getLevel()<3)
        				    || (job.getJobType().getLevel()==JobType.DFT_DISP)))
        			    strOutput = job.getWorkingDirectory().getPath() + File.separator + job.getExe()+resBCbasics.getString("EXT_OUT");
        		    else
        		    	strOutput = job.getWorkingDirectory().getPath() + File.separator + job.getStrOut();

                    outputview = new OutputView((Frame) getTopLevelAncestor(), strOutput);
                    // Levels CC2 and ADC2 jump to the relaxed properties. Otherwise "dipole moment"
                    // is tried first, and "electrostatic moments" only if setPosition reports no
                    // match.
                    if(job.getJobType().getLevel()==JobType.CC2 || job.getJobType().getLevel()==JobType.ADC2)
                    {
                        outputview.setPosition("Analysis of relaxed properties");
                    }
                    else
                    {
                        if(!outputview.setPosition("dipole moment")){
                            outputview.setPosition("electrostatic moments"); }
                    }
                    // The text loaded from the output is then replaced by the dipole moments from
                    // the control file, shown in a 700 by 200 window.
                    String dipoleStrFromControlFile = job.getAllFromDipoleMoment();

                    outputview.resetFile();
                    outputview.getTextBox().setText(dipoleStrFromControlFile);
                    outputview.setTitle("TextViewer: "+"Dipole Moments value from control file");
                    outputview.setSize(700, 200);
                        outputview.toFront();
                        outputview.setVisible(true);

                          try {
						      // The builder editor also shows the dipole moments and centres the
						      // molecule; failures there are only logged.
						      COSMObuildBridge.getTmoleXEditor(
								projectList.getActProject().getJobList().getActJob(),
								getTopLevelAncestor()
							  ).showDipoleMoments();

						      BuildToolbar.getToolbar().m_centerMolecule.doClick();
					  }
                        catch(Exception e){
                        	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                        }

                }
            }
            else if ( ae.getSource() == btnGradView )// view structure and
            // gradient
            {
                try {
                // The builder editor for the active job shows the gradients; failures are only
                // logged.
                COSMObuildBridge.getTmoleXEditor(
						projectList.getActProject().getJobList().getActJob(),
						getTopLevelAncestor()
					  ).showGradient();
                }
                catch(Exception e){
                	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
            else if ( ae.getSource() == btnVibView )// view structure and
            // vibrations
            {
				try {
					// The builder editor for the active job shows the vibrations; failures are
					// only logged.
					COSMObuildBridge.getTmoleXEditor(
							projectList.getActProject().getJobList().getActJob(),
							getTopLevelAncestor()
						  ).showVibration();
				}
				catch(Exception e){
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}

            }
            else if ( ae.getSource() == btnThermoChemProp )// thermochemical properties
            {
                // An existing dialog is switched to the active job; otherwise a new dialog is
                // created with it.
                if(dlgThermoChemProp!=null){
                    dlgThermoChemProp.setJob(projectList.getActProject().getJobList().getActJob());
                    dlgThermoChemProp.toFront();
                }else
                    dlgThermoChemProp = new ThermoChemPropDialog((Frame) getTopLevelAncestor(),projectList.getActProject().getJobList().getActJob());

                dlgThermoChemProp.toFront();
                dlgThermoChemProp.setVisible(true);

            }
            else if ( ae.getSource() == btnOrbView )// molecular orbitals
            {

            	try{
            		// The orbital viewer dialog is obtained for the job from
            		// projectList.getActJob; failures are only logged.
            		COSMObuildBridge.getOrbitalViewerDialog(
						projectList.getActJob(), getMainWindow()
            		);
            	}
            	catch(Exception e){
            		CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            	}
            }
            else if ( ae.getSource() == btnPopView)// view population analysis
            {
            	// The dialog is fetched twice from the bridge, once to show it and once to bring
            	// it to the front.
            	COSMObuildBridge.getPopulationPropertyDialog(
					projectList.getActJob(), getMainWindow()
            	).setVisible(true);
            	COSMObuildBridge.getPopulationPropertyDialog(
						projectList.getActJob(), getMainWindow()
            	).toFront();
            }
            else if ( ae.getSource() == btnAIM)// view AIM analysis
            {
            	// The AIM button always opens results in the builder.
            	actionAIMForBuilder();
            }
            else if ( ae.getSource() == btnNmrView )// view nmr shieldings
            {

                strShielding = job.getWorkingDirectory() + File.separator + "shielding";

                PopulationReader pReader;
                try
                {
                    pReader = new PopulationReader(new File(strShielding));

                    // The results map comes from the shielding file read with the key nmr and is
                    // shown as labels in the builder; an IOException here is ignored.
                    Map results = pReader.readShielding("nmr");

                    String title = job.getWorkingDirectory().getName() + " ; " + resBTmoleX.getString("DT_NMR_ISOTOPIC_SHIELDING") + " and " + resBTmoleX.getString("DT_NMR_ANISOTROPY_SHIELDING");
                    try
                    {
                    	COSMObuildBridge.getTmoleXEditor(
    						projectList.getActProject().getJobList().getActJob(),
							getTopLevelAncestor()
        				).showResultsOnLabel(results, title);
                    }
                    catch(Exception e){
                    	CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }

                }
                catch (IOException e)
                {
                    // nothing to do
                }

            }
            else if ( ae.getSource() == btnCosmoView )// view COSMO viewer
            {
                // Prefers the COSMO output named in the control data and falls back to out.cos.
                File cosmoFile = null;

                if ( new File(job.getWorkingDirectory().getAbsolutePath()
                        + File.separator + controldata.getControlField("cosmo_out").getFileName()).exists()) {
                    cosmoFile = new File(job.getWorkingDirectory().getAbsolutePath()
                            + File.separator + controldata.getControlField("cosmo_out").getFileName());
                }
                else if(new File(job.getWorkingDirectory().getAbsolutePath()
                        + File.separator + "out.cos").exists()){
                                cosmoFile =new File(job.getWorkingDirectory().getAbsolutePath()
                                        + File.separator + "out.cos");
                }
                try
                {
                	// open the COSMOmultiview on the COSMO file
                	COSMOmultiview viewer = COSMOmultiview.getInstance(cosmoFile, null, true);
                	// The viewer is placed by NavigatableFrame.getPositionForScreen and raised
                	// before it is shown.
                	viewer.setLocation(NavigatableFrame.getPositionForScreen());
                	viewer.setToFront();
                	viewer.setVisible(true);

                }
                catch (Exception e) {
                    JOptionPane.showMessageDialog(
                            ResultPanel.this,
                            resBTmoleX.getString("MESS_ERROR_IN_READING_FILE")
                            + cosmoFile.getPath());
                }

            }
            else if (ae.getSource() == btnScfConvergence) {

                String contStrings = null;
                PlotDialog plotdialog = new PlotDialog(
                        (Frame) getTopLevelAncestor());
                // Mode 0 plots the SCF convergence without gradient strings.
                plotdialog.setJob(job, 0, contStrings);
                plotdialog.setLocationRelativeTo(ResultPanel.this);
                plotdialog.toFront();
                plotdialog.setVisible(true);
            }
            else if (ae.getSource() == btnGeoConvergence) {
                String contStrings = null;
                // Passes the cycle lines collected by the last draw.
                contStrings = strGradientContent;

                PlotDialog plotdialog = new PlotDialog(
                        (Frame) getTopLevelAncestor());
                plotdialog.setJob(job, 1, contStrings);
                plotdialog.setLocationRelativeTo(ResultPanel.this);
                plotdialog.toFront();
                plotdialog.setVisible(true);
            }


        }
    }

    /**
     * Reads the file line by line and joins the lines with the system line separator.
     */
    private String readFile(File fOutFile) throws IOException
    {
        BufferedReader br = null;
        StringBuilder strOut = new StringBuilder();

        try
        {
            br = new BufferedReader(new FileReader(fOutFile));

            String line = null;
            while ( ( line = br.readLine() ) != null )
            {
                strOut.append(line).append(System.getProperty("line.separator"));
            }
        }
        catch ( IOException ioe )
        {
            // A read error, including a missing file, is logged, and the text read so far is
            // returned, which may be empty.
            CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
        }
        finally
        {
            // An error while closing is passed to the caller.
            if ( br != null )
                br.close();
        }

        return strOut.toString();
    }

    /**
     * Appends every line containing cycle to strGradientContent. With a lattice file it also
     * builds joined lines and returns them; otherwise it returns strGradientContent.
     */
    private String readGradient(File fGradient, File fGradlatt)
    throws IOException {
        BufferedReader br = null;
        BufferedReader brLatt = null;

        String gradient = "";
        try
        {
            br = new BufferedReader(new FileReader(fGradient));
            if (fGradlatt != null && fGradlatt.exists())
            {
                brLatt = new BufferedReader(new FileReader(fGradlatt));
            }
            String line = null;
            while ( ( line = br.readLine() ) != null )
            {

                if( line.indexOf("cycle")!=-1 )
                {
                    // Added to the field for every cycle line, whether or not a lattice file is
                    // used.
                    strGradientContent += line + ControlData.lineBreak;
                    if (brLatt != null)
                    {
                        String lattLine = null;
                        // The lattice reader is never rewound, so the n-th gradient cycle pairs
                        // with the n-th lattice line containing both cycle and the lattice marker.
                        while ( ( lattLine = brLatt.readLine() ) != null )
                        {
                            if (lattLine.indexOf("cycle")!=-1 &&
                                    lattLine.indexOf(LATT_ENERGY)!= -1)
                            {
                                // Adds the gradient line, a space and the lattice line from
                                // |dE/dlatt| on, for example "|dE/dlatt| = 0.002".
                                gradient += line + " "
                                + lattLine.substring(
                                        lattLine
                                        .indexOf(LATT_ENERGY))
                                        + ControlData.lineBreak;
                                break;// end while loop of lattice file
                            }
                        }
                    }
                }
            }
        }
        catch (FileNotFoundException fioe)
        {
            // The message names strGradient, which draw sets to this same gradient file.
            JOptionPane.showMessageDialog(this, resBTmoleX
                    .getString("MESS_CANNOT_FIND_READ")
                    + " "
                    + new File(strGradient).getAbsolutePath());
        }
        catch (IOException ioe)
        {
            JOptionPane
            .showMessageDialog(
                    this,
                    resBTmoleX
                    .getString("MESS_PROBLEMS_WHILE_READING_THE_GRADIENT_FILE")

            );
        }
        finally
        {
            try
            {
                if (br != null)
                    br.close();
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this, resBTmoleX
                        .getString("MESS_PROBLEMS_WHILE_READING_CONVERGED_FILE"));
            }
        }

        // Without a lattice reader the cycle lines are returned; with one, only the joined lines.
        return ((brLatt == null) ? strGradientContent : gradient);

    }

    public Thread getThread(String key)
    {
        // Returns null when no thread is recorded for the key.
        return hashMapThreads.get(key);
    }

    public void removeThread(String key)
    {
        if (hashMapThreads.containsKey(key))
        {
            hashMapThreads.remove(key);
        }
    }

    public void addPanelChangeListener(PanelListener listener)
    {
        // Null and duplicate listeners are ignored.
        if ((listener != null) && (!panelChangeListener.contains(listener)))
        {
            panelChangeListener.add(listener);
        }
    }

    public void removePanelChangeListener(PanelListener listener)
    {
        if (listener != null)
        {
            panelChangeListener.remove(listener);
        }
    }

    public void firePanelChanged(PanelEvent evt)
    {
        // Listeners are notified in the order they were registered.
        for (PanelListener l : panelChangeListener)
        {
            l.panelChanged(evt);
        }
    }

    public synchronized void firePanelChanged(Object source, int eventType)
    {
        // Wraps source and type in a PanelEvent and passes it to every listener.
        PanelEvent e = new PanelEvent(source, eventType);
        firePanelChanged(e);
    }

    /**
     * Shows the result of proper in a separate frame.
     *
     * @param job
     */
    @Override
    public void showResultsOfProper(Job job) {
        // Does nothing unless molgraph exists, so a proper run that writes no AIM result opens
        // nothing.
        File molgraphFile = new File(job.getWorkingDirectory() + File.separator + "molgraph");
        // aim was calculated
        if (molgraphFile.exists()) {
            try {
                // The thread entry is removed, so the next AIM click can start a new run for this
                // directory.
                removeThread(job.getWorkingDirectoryPath());
                // AimReader loads the AIM data from the working directory before either target is
                // opened.
                AimReader aimReader = new AimReader(job.getWorkingDirectory());
                aimReader.read();
                AIM aimObj = aimReader.getAim();

                // The static OPEN_AIM, set by whichever AIM action ran last, selects the target.
                if (OPEN_AIM == AIM_IN_VIEWER)// open the aim in the viewer
                {
                    // A new visual molecule is built from the job's molecule, named after the job
                    // and given the AIM data.
                    Molecule visMolecule = new Molecule(job.getControlData().getMolecule());
                    visMolecule.setName(job.getName());
                    visMolecule.setAim(aimObj);
                    visMolecule.setIsAim(true);

                    // open the multiview of TmoleX on the AIM view
                    COSMOmultiview cmv = new COSMOmultiview(visMolecule);

                    //set location on center of main app window
                    cmv.setLocationRelativeTo(ErrorInformationFrame.getMainAppWindow());

                    cmv.setVisible(true);

                    // The proper output opens beside the viewer, highlighted and scrolled to the
                    // list of new critical points.
                    CbTextEditor textEditorOut = new CbTextEditor(new File(job.getWorkingDirectory() + File.separator + "proper_aim.out"), null, cmv);
                    textEditorOut.highlight("Found the following new critical points:");
                    textEditorOut.setPosition("Found the following new critical points:", 1000);
                    // Placed 200 pixels to the right of the viewer window.
                    textEditorOut.setLocation(cmv.getLocation().x + 200, cmv.getLocation().y);
                    textEditorOut.setVisible(true);
                }else // show aim in the builder
                {
					try {
						// The builder editor for the active job shows the AIM result; an
						// IOException here is only logged.
						COSMObuildBridge.getTmoleXEditor(
								projectList.getActProject().getJobList()
										.getActJob(), getTopLevelAncestor(),
								null).showAIM();

						// open the proper output
						CbTextEditor textEditorOut = new CbTextEditor(
								new File(job.getWorkingDirectory() + File.separator
										+ "proper_aim.out"), null, null);
						textEditorOut.highlight("Found the following new critical points:");
						textEditorOut.setPosition("Found the following new critical points:", 1000);
						// Placed relative to this panel's location, since there is no viewer
						// window in this case.
						textEditorOut.setLocation(getLocation().x + 200,
								getLocation().y);
						textEditorOut.setVisible(true);
					} catch (IOException e) {
						CbLog.getErrorLogger().log(Level.WARNING,
								e.getMessage(), e);
					}
				}

            } catch (IOException e) {
                // A failure to read the AIM data is logged and reported with the molgraph path.
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(this, TmoleX.resBTmoleX.getString("MESS_ERROR_IN_READING_FILE") + molgraphFile.getPath());
            }

        }
    }



    /**
     * Returns the name of a file starting with job. whose text after the last dot is a positive
     * integer, or an empty string when there is none.
     */
    private String geoOptCrashed(Job job)
    {
        String fileName = "";
        File[] jobDirFiles = job.getWorkingDirectory().listFiles();
        for(int i = 0; i<jobDirFiles.length; i++){
            String tempFileName = jobDirFiles[i].getName();
            int jobLfd = 0;
            try{
                // The text after the last dot must parse; job.3 gives 3 and matches, while
                // job.last fails to parse, keeps 0 and is skipped.
                jobLfd = Integer.parseInt(tempFileName.substring(tempFileName.lastIndexOf(".") + 1));
                }catch(Exception e){
                /* nothing to do */
                }

            if(tempFileName.startsWith("job.")&& jobLfd > 0){
                // A later match replaces an earlier one, so the result is the last match in
                // listFiles order.
                fileName = tempFileName;
            }
        }
        return fileName;
    }
}
