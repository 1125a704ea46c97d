/*
 * Shows the calculation settings of one Template in five tabs (job type, method, geometry, basis
 * set, charge and orbitals) and writes edits straight back into that template. setSettings loads a
 * template: it stores it in actTemplate and fills every widget through the set...FromTemplate
 * methods, with enableModify false so the listeners it triggers write nothing back. After that,
 * most widgets share ModifyListener and this class's focus handling, which run modifyTemplate; it
 * runs the check methods and then copies each tab into the template through the set...ToTemplate
 * methods, and the owner is told through TemplateSettingsInterface.actTemplateChanged. The level
 * combo drives enableMethodByLevel, which enables or sets defaults for the method, COSMO,
 * periodic, HF-3c and semi-empirical controls. Job selections in JobMenu drive setJobTypeMethod
 * and decide which option panels are shown. Methods that read actTemplate assume setSettings has
 * run once.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.ORGui.CFont;
import de.zenrinia.tmolex.ORGui.CGridbagConstraints;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.menus.General.FunctionalListRenderer;
import de.zenrinia.tmolex.menus.General.TmolexPanelCosmo;
import de.zenrinia.tmolex.menus.General.TmolexPanelGenDFT;
import de.zenrinia.tmolex.menus.Occupation.MOPanel;
import de.zenrinia.tmolex.menus.jobAttributes.JobMenu;
import de.zenrinia.tmolex.menus.jobAttributes.JobMenuInterface;
import de.zenrinia.tmolex.menus.jobAttributes.JobTypeItemValue;
import de.zenrinia.tmolex.menus.jobAttributes.StartJobPanel;
import de.zenrinia.tmolex.panels.properties.PlotOrbitalsPropertiesPanel;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.Template;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The panel is its own ActionListener for widget side effects such as focus moves and enabling,
 * its own FocusListener for text fields, and the JobMenuInterface callback for job selection;
 * template writes go through the inner ModifyListener instead.
 */
public class TemplateSettingsPanel extends CbPanel implements ActionListener, FocusListener, JobMenuInterface {

	/**
	 * Every label, default value and combo entry compared in this class comes from this bundle or
	 * resBCbasics, so comparisons such as cobLevel.getSelectedItem().equals(...) only match when
	 * the widget and the check use the same key.
	 */
	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	// Panel in tab size and symmetry
	private final CbPanel pGeometry = new CbPanel(new GridBagLayout(), resBTmoleX
			.getString("PT_GEOMETRY"));
	private CbCheckBox cbSymmetry;
	private CbTextField tfDeviationInSymCheck;

	// Atomic attributes
	private final CbPanel pAtomicAttributes = new CbPanel(new GridBagLayout(), resBTmoleX
			.getString("PT_ATOMIC_ATTRIBUTES"));
	private CbComboBox cobBasis;

	// Panel in tab charge and MO
	private static final String PREFIX_CHARGE = resBCbasics.getString("LAB_CHARGE");
	private static final String USE_FROM_INPUT = resBCbasics.getString("LAB_USE_FROM_INPUT");
	/**
	 * Separator between the charge prefix and the number in every charge entry. getSelectedCharge
	 * strips prefix and separator again, so building and parsing must use the same strings.
	 * Example: PREFIX_CHARGE + PREFIX_CHARGE_POINT + "-2" parses back to "-2".
	 */
	private static final String PREFIX_CHARGE_POINT = ":  ";

	/**
	 * Label of the last initial charge entry, index 8; selecting it makes cobCharge editable so a
	 * free value can be typed.
	 */
	private static final String OTHER = resBCbasics.getString("LAB_OTHER");

	// Molecular orbitals
	private JComboBox cobCharge = new JComboBox();
	/**
	 * Its selected index is what setMolecularOrbitalsFromTemplate restores from
	 * Template.getMultiplicity(), while the text of the selected item is what gets written back.
	 * enableRbSingletTriplet reacts to every change.
	 */
	private CbComboBox cbMultiplicity;

	// Freezing point
	private CbTextField tfFreezingPoint;

	private final CbPanel pMethod = new CbPanel(new GridBagLayout(), resBTmoleX
			.getString("PT_METHOD"));
	
	/**
	 * Drives most of the method tab: each user change goes through actionPerformed to
	 * enableMethodByLevel(true) and setMethodToTemplate, and through modifyListener to
	 * modifyTemplate.
	 */
	private CbComboBox cobLevel;
	private CbCheckBox cbRi;

	// DFT settings
	private CbLabel lblFunctional;
	private CbComboBox cobFunctional;
	private CbLabel lblGridsize;
	private CbComboBox cobGridsize;
	private CbLabel lblDispersion;
	private CbComboBox cobDispersion;

	// MP2 settings
	private CbLabel lblSpinScale;
	private CbComboBox cobSpinScale;

	// Panel for SCF convergence
	private final CbPanel pConvergence = new CbPanel(new GridBagLayout(), resBTmoleX
			.getString("PT_SCF_CONVERGENCE"));
	private CbTextField tfMaxIterations;
	private CbTextField tfScfEnergy;
	private CbTextField tfScfDensity;

	// modus cosmo
	private final CbPanel pCosmo = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_COSMO_SETTINGS"));
	private CbCheckBox cbCosmo;
	private CbLabel lbFileName;
	private CbTextField tfFileName;
	private CbComboBox cobFileTypes;
	private CbLabel lblCavity;
	private CbComboBox cobCavity;
	private CbCheckBox cbRemoveInnerCavity;
	private CbRadioButton rbInfinity;

	// epsilon
	private CbRadioButton rbUserEpsilon;
	private final CbLabel lbUserEpsilon = new CbLabel(resBTmoleX.getString("LAB_EPSILON"));
	private CbTextField tfUserEpsilon;
	
	// Panels for Job Type
	private final CbPanel pJobType = new CbPanel(new GridBagLayout());

	// Panel geometry options
	private final CbPanel pJobGeoOptOptions = new CbPanel(new GridBagLayout(), resBTmoleX
			.getString("PT_GEOMETRY_OPTIMIZATION_OPTIONS"));
	
	// geometry optimization options
	private CbLabel lblMaxNoCycles;
	private CbTextField tfMaxNoCycles;
	private CbTextField tfEnergy;
	private CbTextField tfGradient;
	private CbCheckBox cbInternalCoordinates;
	/**
	 * Created at field level rather than in initGeoOptOptionsPanel; cbOptimizeCellParameters is
	 * made visible only for level DFT_PERIODIC, which setJobTypeOptionsVisibleAndDefault decides
	 * when it applies defaults.
	 */
	private final CbCheckBox cbWeightDerivatives = new CbCheckBox(resBTmoleX.getString("RB_INCLUDE_WEIGHT_DERIVATIVES"));
	private final CbCheckBox cbOptimizeCellParameters = new CbCheckBox(resBTmoleX.getString("RB_OPTIMIZE_CELL_PARAMETERS"));

	// Panel excited states/ uv-vis spectrum
	private CbPanel pSpectrum;
	/**
	 * Kept as a field, not a local, because enableRbSingletTriplet clears its selection when the
	 * multiplicity is not automatic.
	 */
	private final ButtonGroup bgSinTrip = new ButtonGroup();
	private CbRadioButton rbSinglet;
	private CbRadioButton rbTriplet;
	private CbComboBox comboRpaTda;
	private CbCheckBox cbUnrestricted;
	private CbLabel lblNoExcitations;
	private CbTextField tfNo;
	private CbLabel lblExcitedStateFollow;
	private CbLabel lblUnit;
	private CbComboBox comboUnits;

	// Panel polarizability
	private CbPanel pPolarizability;
	private CbLabel lblRaman;
	private CbLabel lblOpticalR;
	private static final String strRaman = resBTmoleX.getString("HTML_RAMAN_SCATTERINGCROSS_SECTIONS");
	private static final String strOpticalR = resBTmoleX
			.getString("MESS_PLEASE_ENTER_THE_LIST_OF_FREQUENCIES");
	private CbRadioButton rbStatic;
	private CbRadioButton rbDynamic;
	private CbTextArea taFrequencies;
	private JScrollPane spFrequencies;
	private CbLabel lblFreqUnit;
	private CbComboBox comboUnitsFreq;

	// Panel FUKUI function
	private CbPanel pFukui;
	private CbTextField tfChargeFukui1;
	private CbTextField tfMultiplicityFukui1;
	private CbTextField tfChargeFukui2;
	private CbTextField tfMultiplicityFukui2;
	
	/**
	 * Extension entries of the COSMO output combo; setCosmoToTemplate appends the chosen one to
	 * the base name and setCosmofromTemplate splits it off again at the last '.'.
	 */
	private static final String[] FILETYPES = { resBCbasics.getString("EXT_COSMO"),
			resBCbasics.getString("EXT_CCF") };

	/**
	 * Scratch DFT control field not tied to any template: it supplies the functional and grid
	 * lists for the combos and, in the RI_RPA defaults, carries pbe and m4 before they are copied
	 * to the widgets and the template.
	 */
	private final ControlFieldDFT dftField = new ControlFieldDFT();

	// rpa or tda
	private static final String RPA_COMBO[] = new String[] { resBTmoleX.getString("LAB_RPA"),
			resBTmoleX.getString("LAB_TDA"), };

	/**
	 * Built in initMolecularOrbitals, which runs during init before the charge tab is laid out.
	 */
	private CbPanel pMolecularOrbitals;
	private final CbPanel pFrozenOrbitals = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_FROZEN_ORBITALS_FOR_MP2_CC2"));
	private final CbPanel pFermi = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_FERMI_SETTINGS"));
	private final CbPanel pFermiSub = new CbPanel(new GridBagLayout());
	private final CbCheckBox cbFermi = new CbCheckBox(resBTmoleX.getString("RB_FERMI"));
	/**
	 * Initial Fermi values come from resource keys; setFermiSettings uses the same keys again when
	 * the template has no active "fermi" field.
	 */
	private final CbTextField tfInitTemp = new CbTextField(resBTmoleX.getString("DEF_VALUE_300.0"), 5);
	private final CbTextField tfFinalTemp = new CbTextField(resBTmoleX.getString("DEF_VALUE_150.0"), 5);
	private final CbTextField tfAnnFactor = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.98"), 5);
	private final CbTextField tfGapCrit = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.1"), 5);
	private final CbTextField tfStopCrit = new CbTextField(resBTmoleX.getString("DEF_VALUE_0.001"), 5);

	// DIIS damping
	private CbPanel pScfdamp;
	/**
	 * DIIS damping fields start empty and are filled from the "scfdamp" suboptions start, min and
	 * step on every load.
	 */
	private final CbTextField tfScfdampstart = new CbTextField("", 7);
	private final CbTextField tfScfdampmin = new CbTextField("", 7);
	private final CbTextField tfScfdampstep = new CbTextField("", 7);

	// periodic settings:
	private final CbPanel pPeriodicPanels = new CbPanel(new GridBagLayout());
	private final CbPanel pKpoint = new CbPanel(new GridBagLayout(), resBTmoleX
			.getString("PT_KPOINT"));
	private CbPanel pkInput = new CbPanel(new GridBagLayout());
	private final CbCheckBox cbKpointEnable = new CbCheckBox(resBTmoleX
			.getString("RB_KPOINT_ENABLE"));
	private final CbLabel labKpointHeader = new CbLabel(resBTmoleX
			.getString("LAB_KPOINT_HEADER"));
	private final CbLabel labKpoint1 = new CbLabel(resBTmoleX.getString("LAB_KPOINT_1"));
	private final CbLabel labKpoint2 = new CbLabel(resBTmoleX.getString("LAB_KPOINT_2"));
	private final CbLabel labKpoint3 = new CbLabel(resBTmoleX.getString("LAB_KPOINT_3"));
	/**
	 * The three k-point counts; enabled only while cbKpointEnable is checked, see enableKpoints,
	 * and written as one "nkpoints" line by setPeriodicSettingsToTemplate.
	 */
	private final CbTextField tfKpoint1 = new CbTextField("", 6);
	private final CbTextField tfKpoint2 = new CbTextField("", 6);
	private final CbTextField tfKpoint3 = new CbTextField("", 6);

	private CbPanel pHF3C;
	private CbCheckBox cbHf3c;

	// periodic metals:
	private CbPanel pMetals = new CbPanel(new GridBagLayout(), resBTmoleX
			.getString("PT_PERIODIC_METALS"));
	private final CbLabel labMetalInfo = new CbLabel(resBTmoleX
			.getString("LAB_PERIODIC_METAL_INFO"));
	private final CbLabel labMetalGaussianSmearing = new CbLabel(resBTmoleX
			.getString("LAB_METAL_GAUSSIAN_SMEARING"));
	private final CbLabel labMetalSigma = new CbLabel(resBTmoleX
			.getString("LAB_METAL_SIGMA"));
	/**
	 * Smearing sigma in the unit chosen in cobMetalSigmaUnit; the "riper" field holds it in a.u.,
	 * so eV input is converted on save and back on load.
	 */
	private final CbTextField tfMetalSigma = new CbTextField("", 10);
	private final CbLabel labMetalSigmaUnit = new CbLabel(resBTmoleX.getString("LAB_UNIT"));
	private final CbLabel labMetalSigmaUnitHint = new CbLabel(resBTmoleX
			.getString("LAB_METAL_SIGMA_UNIT_HINT"));
	private CbComboBox cobMetalSigmaUnit;
	private final String[] arrMetalSigmaUnit = new String[] { resBCbasics.getString("UNIT_EV"),
			resBCbasics.getString("UNIT_AU") };
	private final CbLabel labMetalMultiple = new CbLabel(resBTmoleX
			.getString("LAB_METAL_MULTIPLE"));
	private final CbTextField tfMetalMultiple = new CbTextField("", 10);
	private final CbLabel labMetalMultipleHint = new CbLabel(resBTmoleX
			.getString("LAB_METAL_MULTIPLE_HINT"));

	// settings for semi-empiric calculations
	private CbPanel pSemiempiricSettings;
	/**
	 * Semi-empirical functional choice, separate from cobFunctional of the DFT method panel; the
	 * GFN1 and GFN2 entries switch the electronic temperature widgets on in setVisibilities.
	 */
	private CbComboBox cobFunctionals;
	private CbTextField tfElecTemperature;
	private CbLabel lblElecTemperature;
	private CbLabel lblK;
	private CbCheckBox cbSemiEmpCosmo;

	// properties of plot orbitals
	private final PlotOrbitalsPropertiesPanel pPlotOrbitals = new PlotOrbitalsPropertiesPanel();

	// layout
	private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
	
	// tabs of the definitions window
	private final JTabbedPane tpDefinitions = new JTabbedPane();

	// tabnames of the definitions window
	public static final String TAB_JOB_TYPE = TmoleX.resBTmoleX.getString("LAB_TH_JOBTYPE");
	/**
	 * The tab titles double as the keys setSelectedTab compares against, so callers of setSettings
	 * pass one of these constants.
	 */
	public static final String TAB_METHOD = TmoleX.resBTmoleX.getString("LAB_TH_METHOD");
	public static final String TAB_GEOMETRY = TmoleX.resBTmoleX.getString("LAB_TH_GEOMETRY");
	public static final String TAB_BASIS = TmoleX.resBTmoleX.getString("LAB_TH_BASIS_SET");
	public static final String TAB_CHARGE = TmoleX.resBTmoleX.getString("LAB_TH_CHARGE_MO");

	/**
	 * Scroll panes are kept as fields because setSelectedTab selects them directly; the geometry
	 * and basis tabs are added without a scroll pane and are selected through their panels.
	 */
	private CbScrollPane spJobType;
	private CbScrollPane spMethod;
	private CbScrollPane spChargeMo;
	
	/**
	 * Created in initJobTypePanel with this panel as its callback; its current job identifier and
	 * name decide the shown option panels and the method written by setJobTypeMethod.
	 */
	private JobMenu jobMenu;

	// panel for tabs
	private final CbPanel pTabMethod = new CbPanel(new GridBagLayout());
	private final CbPanel pTabGeometry = new CbPanel(new GridBagLayout());
	private final CbPanel pTabBasisSet = new CbPanel(new GridBagLayout());
	private final CbPanel pTabChargeMo = new CbPanel(new GridBagLayout());

	// currently shown template
	private Template actTemplate;

	// interface to settings panel
	private final TemplateSettingsInterface templateSettingsInterface;

	// actionlistener which synchronizes data in templates
	private final ModifyListener modifyListener = new ModifyListener();
	/**
	 * False while the constructor builds widgets and while setSettings fills them, so
	 * ModifyListener and the cobLevel branch of actionPerformed skip their writes. Without it,
	 * setting widget values would copy half-loaded state into actTemplate, or reach a null
	 * actTemplate during construction.
	 */
	private boolean enableModify = false;

	// temp values to set
	private Double valueCheckDouble;
	private Integer valueCheckInt;

	/**
	 * Builds every widget once; the panel holds no template until setSettings is called, and
	 * enableModify is switched on only after init so that selections made while building, such as
	 * the GFN2 default, do not reach modifyTemplate.
	 */
	public TemplateSettingsPanel(final TemplateSettingsInterface templateSettingsInterface) {
		super(new GridBagLayout(), resBTmoleX.getString("PT_TEMPLATE_SETTINGS") + " - "
				+ resBTmoleX.getString("PT_TURBOMOLE"));
		this.templateSettingsInterface = templateSettingsInterface;
		init();
		enableModify = true;
	}

	/**
	 * Each init method adds its widgets with the shared gbc, which keeps whatever gridwidth,
	 * weights, fill, anchor and insets the previous call left behind. Each block therefore sets
	 * the constraints it relies on, and reordering these calls can change the layout. Only the job
	 * type, method and charge tabs get scroll panes.
	 */
	private void init() {
		initJobTypePanel();
		initTabMethodPanel();
		initTabGeometryPanel();
		initTabBasisSetPanel();
		initTabChargeMo();
		
		spJobType = new CbScrollPane(pJobType);
		spMethod = new CbScrollPane(pTabMethod);
		spChargeMo = new CbScrollPane(pTabChargeMo);
		
		tpDefinitions.add(TAB_JOB_TYPE, spJobType);
		tpDefinitions.add(TAB_METHOD, spMethod);
		tpDefinitions.add(TAB_GEOMETRY, pTabGeometry);
		tpDefinitions.add(TAB_BASIS, pTabBasisSet);
		tpDefinitions.add(TAB_CHARGE, spChargeMo);

		gbc.setFull();
		add(tpDefinitions, gbc);
	}

	// Tab Geometrie
	private void initTabGeometryPanel() {

		initGeometryPanel();

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pTabGeometry.add(pGeometry, gbc);

		// Two glue components: the first fills the rest of the row with weightx 1.0, the second,
		// given weighty 1.0, takes the spare height so pGeometry stays at the top.
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pTabGeometry.add(Box.createHorizontalGlue(), gbc);

		gbc.weighty = 1.0;
		pTabGeometry.add(Box.createHorizontalGlue(), gbc);
	}

	private void initGeometryPanel() {

		cbSymmetry = new CbCheckBox(resBTmoleX.getString("LAB_CHECK"));
		cbSymmetry.addActionListener(modifyListener);

		// Starts at 0.001 and is overwritten with the template's threshold on load; the focus
		// listener makes leaving the field write the whole panel to the template.
		tfDeviationInSymCheck = new CbTextField("0.001", 7);
		tfDeviationInSymCheck.addActionListener(modifyListener);
		tfDeviationInSymCheck.addFocusListener(this);

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pGeometry.add(new CbLabel(resBTmoleX.getString("LAB_SYMMETRY")), gbc);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pGeometry.add(cbSymmetry, gbc);

		gbc.setNewRow(0.0, 1);
		pGeometry.add(new CbLabel(resBTmoleX.getString("LAB_MAX_ALLOWED_DEVIATION")), gbc);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pGeometry.add(tfDeviationInSymCheck, gbc);
	}

	/**
	 * Shows the threshold via String.valueOf, so it appears in Java's default double text and is
	 * parsed back by setGeometryToTemplate.
	 */
	private void setGeometryFromTemplate() {
		cbSymmetry.setSelected(actTemplate.isCheckSymmetry());
		tfDeviationInSymCheck.setText(String.valueOf(actTemplate.getThrsym()));
	}

	/**
	 * modifyTemplate calls this without using the returned flag; setGeometryToTemplate copes with
	 * unparsable text on its own.
	 */
	private boolean checkGeometryPanel() {
		return JHelper.checkDoubleValueShowWarning(tfDeviationInSymCheck.getText(), resBTmoleX
				.getString("LAB_MAX_ALLOWED_DEVIATION"), true, tfDeviationInSymCheck);
	}

	private void setGeometryToTemplate() {
		actTemplate.setCheckSymmetry(cbSymmetry.isSelected());
		// valueCheckDouble is scratch shared with setMolecularOrbitalsToTemplate; a null result
		// means the text did not parse, and then the stored threshold is kept unchanged.
		valueCheckDouble = JHelper.getDoubleFromString(tfDeviationInSymCheck.getText());
		if (valueCheckDouble != null) {
			actTemplate.setThrsym(valueCheckDouble);
		}
	}

	// Tab atomic and basis
	private void initTabBasisSetPanel() {

		initAtomicAttrPanel();

		gbc.setGBCweightxywf(0.1, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pTabBasisSet.add(pAtomicAttributes, gbc);

		gbc.setNewRow(0.9, GridBagConstraints.REMAINDER);
		pTabBasisSet.add(Box.createHorizontalGlue(), gbc);

		gbc.weighty = 1.0;
		pTabBasisSet.add(Box.createHorizontalGlue(), gbc);
	}

	private void initAtomicAttrPanel() {

		// The list is the full basis list minus "Mixed". A template basis outside the list leaves
		// the previous selection, as JComboBox does for a non-editable box given an unknown item.
		cobBasis = new CbComboBox(TmolexBasis.ALLDEFBASIS);
		cobBasis.removeItem("Mixed");
		cobBasis.addActionListener(modifyListener);

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pAtomicAttributes.add(new CbLabel(resBTmoleX.getString("LAB_BASIS_SET")), gbc);

		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pAtomicAttributes.add(cobBasis, gbc);
	}

	private void setAtomicAttrFromTemplate() {
		if (actTemplate.getJobType().getBasis() != null) {
			cobBasis.setSelectedItem(actTemplate.getJobType().getBasis());
		}
		// default basis if the template has none
		else {
			cobBasis.setSelectedItem("def-SV(P)");
		}
	}

	/**
	 * Writes the combo text unchanged, so a template loaded with a basis outside the list is saved
	 * with whatever entry the combo still shows.
	 */
	private void setAtomicAttrToTemplate() {
		actTemplate.getJobType().setBasis((String) cobBasis.getSelectedItem());
	}

	// tab method
	private void initTabMethodPanel() {
		initMethodPanel();
		initDIISdampingPanel();
		initSCFConvergencePanel();
		initCosmoPanel();
		initHF3CPanel();
		initPeriodicPanels();
		initSemiEmpiricPanel();

		// Two columns: part1 holds the method and DIIS damping panels, part2 holds HF-3c,
		// semi-empirical, SCF convergence and COSMO; the periodic panels get a row of their own
		// below both.
		final CbPanel part1 = new CbPanel(new GridBagLayout());
		final CbPanel part2 = new CbPanel(new GridBagLayout());

		gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		gbc.anchor = GridBagConstraints.NORTHWEST;

		part1.add(pMethod, gbc);
		part1.add(pScfdamp, gbc);

		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		part1.add(Box.createVerticalGlue(), gbc);

		gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);

		// HF-3c and semi-empirical panels start hidden; enableMethodByLevel shows them for the
		// DEF_LEVEL_HARTREE_FOCK and DEF_LEVEL_SEMI_EMPIRICAL entries.
		pSemiempiricSettings.setVisible(false);
		pHF3C.setVisible(false);

		part2.add(pHF3C, gbc);
		part2.add(pSemiempiricSettings, gbc);
		part2.add(pConvergence, gbc);
		part2.add(pCosmo, gbc);
		gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
		
		gbc.setNewRow(0.1, 1);
		pTabMethod.add(part1, gbc);
		
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pTabMethod.add(part2, gbc);
		
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		gbc.anchor = GridBagConstraints.WEST;
		pTabMethod.add(pPeriodicPanels, gbc);
	}

	// method panel
	private void initMethodPanel() {

		cobLevel = new CbComboBox(TmoleXRessources.getLEVELS());
		cbRi = new CbCheckBox(resBTmoleX.getString("RB_RI"));
		lblFunctional = new CbLabel(resBTmoleX.getString("LAB_FUNCTIONAL"));
		cobFunctional = new CbComboBox();
		cobGridsize = new CbComboBox();

		// cobFunctional and cobGridsize must exist before this fills them; the functional list is
		// rebuilt later by resetFuncionals whenever the level or dispersion changes which
		// functionals are offered.
		setMethodPanelLists();

		cobFunctional.setRenderer(new FunctionalListRenderer());

		lblGridsize = new CbLabel(resBTmoleX.getString("LAB_GRIDSIZE"));
		lblDispersion = new CbLabel(resBTmoleX.getString("LAB_DISPERSION"));
		cobDispersion = new CbComboBox(TmolexPanelGenDFT.COMBO_DISPERSION);

		lblSpinScale = new CbLabel(resBTmoleX.getString("LAB_SPIN_SCALE"));
		cobSpinScale = new CbComboBox(TmolexPanelGenDFT.COMBO_SPIN_SCALE);

		// Row count equals the number of levels, so the whole list shows without scrolling.
		cobLevel.setMaximumRowCount(TmoleXRessources.getLEVELS().length);

		cobLevel.addActionListener(this);
		cobLevel.addActionListener(modifyListener);
		cbRi.addActionListener(modifyListener);
		cobFunctional.addActionListener(modifyListener);
		cobGridsize.addActionListener(modifyListener);

		cobDispersion.addActionListener(modifyListener);
		cobSpinScale.addActionListener(modifyListener);

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pMethod.add(new CbLabel(resBTmoleX.getString("LAB_LEVEL")), gbc);
		pMethod.add(cobLevel, gbc);

		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pMethod.add(cbRi, gbc);

		gbc.setNewRow(0.0, 1);
		pMethod.add(lblFunctional, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pMethod.add(cobFunctional, gbc);

		gbc.setNewRow(0.0, 1);
		pMethod.add(lblGridsize, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pMethod.add(cobGridsize, gbc);

		gbc.setNewRow(0.0, 1);
		pMethod.add(lblDispersion, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pMethod.add(cobDispersion, gbc);

		// mp2
		gbc.setNewRow(0.0, 1);
		pMethod.add(lblSpinScale, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pMethod.add(cobSpinScale, gbc);

	}

	private void setMethodPanelFromTemplate() {
		int level = actTemplate.getJobType().getLevel();

		// levels DFT and DFT_DISP are both shown as level DFT
		if (level == JobType.DFT || level == JobType.DFT_DISP) {
			cobLevel.setSelectedItem(JobType.getLevelAsString(2));
		} else {
			cobLevel.setSelectedItem(JobType.getLevelAsString(level));
		}

		// enable the controls matching the level
		enableMethodByLevel(false);

		// A level of 0 skips the switch and leaves the functional, grid, dispersion and spin-scale
		// combos as they were.
		if (level != 0) {
			switch (level) {
				// Levels DFT, DFT_PERIODIC and RI_RPA show their functional and grid. Dispersion
				// shows the entry for 0, since among these only level DFT_DISP carries one.
				case JobType.DFT:
				case JobType.DFT_PERIODIC:
				case JobType.RI_RPA:
					// Functional and grid are lowercased before lookup; the functional goes
					// through getFunctionalLabel, the counterpart of the getFunctionalKeyword used
					// by setMethodToTemplate.
					cobFunctional.setSelectedItem(ControlFieldDFT.getFunctionalLabel(actTemplate.getJobType()
							.getFunctional().toLowerCase()));
					cobGridsize.setSelectedItem(actTemplate.getGridsize().toLowerCase());
					cobDispersion.setSelectedItem(JobType.getDispAsString(0));
					break;

				case JobType.MP2:
				case JobType.CC2:
				case JobType.ADC2:
					// Inverse of the mapping in setMethodToTemplate: spin SOS shows SOS, SCS shows
					// SCS, anything else shows none.
					if (actTemplate.getJobType().getSpin() == JobType.SOS) {
						cobSpinScale.setSelectedItem(resBTmoleX.getString("DEF_SPIN_SOS"));
					} else if (actTemplate.getJobType().getSpin() == JobType.SCS) {
						cobSpinScale.setSelectedItem(resBTmoleX.getString("DEF_SPIN_SCS"));
					} else {
						cobSpinScale.setSelectedItem(resBTmoleX.getString("RB_NONE"));
					}
					break;

				// Level DFT_DISP shares the combo entry with level DFT, so the dispersion combo is
				// enabled here explicitly and shows the stored value.
				case JobType.DFT_DISP:
					cobDispersion.setEnabled(true);
					cobDispersion.setSelectedItem(JobType
							.getDispAsShortString(actTemplate.getJobType().getDisp()));
					cobFunctional.setSelectedItem(ControlFieldDFT.getFunctionalLabel(actTemplate.getJobType()
							.getFunctional().toLowerCase()));
					cobGridsize.setSelectedItem(actTemplate.getGridsize().toLowerCase());
					break;
			}
		}
		// RI is restored for every level after enableMethodByLevel ran, so the stored flag wins
		// over any enabling done there.
		cbRi.setSelected(actTemplate.getJobType().isRi());
	}

	/**
	 * Reads only the level combo text, never actTemplate's level. It sets enabled state and, when
	 * setDefault is true (a user change of level), default values. DFT, DFT_DISP and DFT_PERIODIC
	 * entries enable RI, functional and grid, with dispersion only for plain DFT; RI_RPA forces RI
	 * on and fills pbe, m4 and tighter SCF values; other levels disable the DFT controls. A second
	 * test sets post-HF defaults and blocks COSMO, and a last one swaps the semi-empirical and SCF
	 * convergence panels.
	 */
	private void enableMethodByLevel(final boolean setDefault) {

		// Every call resets the RPA/TDA combo to RPA, loads included; setSpectrumFromTemplate,
		// which runs later in setSettings when the spectrum panel is shown, restores a stored TDA.
		comboRpaTda.setSelectedItem(resBTmoleX.getString("LAB_RPA"));

		// enable correct level by level ( ri, functional, gridsize and dft
		// check
		// only available for DFT of all kind)
		if (cobLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT"))
				|| cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_DFT_DISP"))
				|| cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
			cbRi.setEnabled(true);
			if (setDefault) {
				cbRi.setSelected(true);
			}
			lblFunctional.setEnabled(true);
			cobFunctional.setEnabled(true);
			lblGridsize.setEnabled(true);
			cobGridsize.setEnabled(true);
			// Periodic panels are enabled only for the DEF_LEVEL_DFT_PERIODIC entry;
			// enablePeriodic also re-evaluates the k-point fields against their checkbox.
			enablePeriodic(cobLevel.getSelectedItem().equals(
					resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC")));
			if (cobLevel.getSelectedItem().equals(
					resBTmoleX.getString("DEF_LEVEL_DFT"))) {
				cobDispersion.setEnabled(true);
				if (setDefault) {
					cobDispersion.setSelectedItem(JobType.STR_NONE);
				}
			} else {
				cobDispersion.setEnabled(false);
			}
			// The functional list depends on the level and on the dispersion combo, so it is
			// rebuilt after the dispersion default has been applied.
			resetFuncionals();
			comboRpaTda.setEnabled(true);
			pHF3C.setVisible(false);
		} else if (cobLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_RI_RPA"))) {
			cbRi.setSelected(true);
			lblFunctional.setEnabled(true);
			cobFunctional.setEnabled(true);
			lblGridsize.setEnabled(true);
			cobGridsize.setEnabled(true);
			pHF3C.setVisible(false);

			// These defaults write to the template directly: the job type functional and the "dft"
			// gridsize suboption change here, before setMethodToTemplate runs from
			// actionPerformed.
			if (setDefault) {
				actTemplate.getJobType().setFunctional("pbe");
				dftField.setFunctional("pbe");
				dftField.setGrid("m4");
				cobFunctional.setSelectedItem(ControlFieldDFT.getFunctionalLabel(dftField.getFunctional()));
				actTemplate.getControlData().getControlField("dft").setSubOption("gridsize",
						dftField.getGrid());
				cobGridsize.setSelectedItem(dftField.getGrid());
				tfScfDensity.setText("1d-7");
				tfScfEnergy.setText("7");
			}
			cobDispersion.setEnabled(false);
			// RI stays selected but cannot be turned off for RI_RPA, since it was forced on above.
			cbRi.setEnabled(false);
			comboRpaTda.setEnabled(false);
		} else {
			// The default RI is on for every level in this branch except the semi-empirical and
			// Hartree-Fock entries.
			if (setDefault) {
				if (!cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"))
						&& !cobLevel.getSelectedItem().equals(
								resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"))) {
					cbRi.setSelected(true);
				} else {
					cbRi.setSelected(false);
				}
			}
			if (cobLevel.getSelectedItem().equals(
					resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"))) {
				// Hartree-Fock also rebuilds the functional list, although the combo is disabled
				// below, and it is the only level that shows the HF-3c panel.
				resetFuncionals();
				pHF3C.setVisible(true);
			} else {
				pHF3C.setVisible(false);
			}
			cbRi.setEnabled(false);
			lblFunctional.setEnabled(false);
			cobFunctional.setEnabled(false);
			lblGridsize.setEnabled(false);
			cobGridsize.setEnabled(false);
			cobDispersion.setEnabled(false);
			cbRi.setEnabled(false);
			comboRpaTda.setEnabled(false);
		}

		// enable correct mp2 settings if level like mp2 or cc2
		if (cobLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))
				|| cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_ADC2"))
				|| cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_CC2"))
				|| cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_CCSD_T"))
				|| cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_CCSD"))) {
			// Spin scaling is offered for the MP2 and CC2 entries only; ADC2, CCSD and CCSD_T keep
			// the spin-scale combo disabled.
			if (cobLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))
					|| cobLevel.getSelectedItem().equals(
							resBTmoleX.getString("DEF_LEVEL_CC2"))) {
				lblSpinScale.setEnabled(true);
				cobSpinScale.setEnabled(true);
			} else {
				lblSpinScale.setEnabled(false);
				cobSpinScale.setEnabled(false);
			}
			// Post-HF defaults: SCF energy field "7", density "1d-7", RI on and freezing point
			// "-3".
			if (setDefault) {
				tfScfDensity.setText("1d-7");
				tfScfEnergy.setText("7");
				cbRi.setSelected(true);
				tfFreezingPoint.setText("-3");
			}
			// cosmo is not available for these levels
			cbCosmo.setSelected(false);
			cbCosmo.setEnabled(false);
			enableCosmo(false);
		} else {
			lblSpinScale.setEnabled(false);
			cobSpinScale.setEnabled(false);
			// Defaults for all other levels: energy "6", blank density and freezing point "0",
			// which setMolecularOrbitalsToTemplate stores as -9.99999999E08; RI_RPA keeps the SCF
			// values its own branch just set.
			if (setDefault) {
				if (!cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_RI_RPA"))) {
					tfScfDensity.setText("");
					tfScfEnergy.setText("6");
				}
				tfFreezingPoint.setText("0");
			}
			cbCosmo.setEnabled(true);
		}

		// Semi-empirical levels replace the SCF convergence panel with the semi-empirical one and
		// disable the COSMO detail and DIIS widgets; any other level shows SCF convergence and
		// enables those widgets again.
		if (cobLevel.getSelectedItem().equals(
				resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"))) {
			pSemiempiricSettings.setVisible(true);
			pConvergence.setVisible(false);
			enableCosmo(false);
			enableDIISSettings(false);
		} else {
			pSemiempiricSettings.setVisible(false);
			pConvergence.setVisible(true);
			enableCosmo(true);
			enableDIISSettings(true);
		}
	}

	private void setMethodToTemplate() {
		// Maps the level combo plus dispersion to a stored level. An entry other than DFT keeps
		// its level when dispersion is none. DFT with none stays DFT. Any chosen dispersion gives
		// DFT_DISP, except that a stored level DFT_PERIODIC is kept. Example: DFT with a
		// dispersion selected is saved as DFT_DISP.
		if (actTemplate.getJobType().getLevelFromString(cobLevel.getSelectedItem().toString()) != JobType.DFT
				&& cobDispersion.getSelectedItem().equals(JobType.STR_NONE)) {
			actTemplate.getJobType().setLevel(
					actTemplate.getJobType().getLevelFromString(cobLevel.getSelectedItem().toString()));
		} else if (cobDispersion.getSelectedItem().equals(JobType.STR_NONE)) {
			actTemplate.getJobType().setLevel(JobType.DFT);
		} else {
			if (actTemplate.getJobType().getLevel() != JobType.DFT_PERIODIC) {
				actTemplate.getJobType().setLevel(JobType.DFT_DISP);
			}
		}

		// only levels DFT_DISP and DFT_PERIODIC keep a dispersion
		if (JobType.DFT_DISP == actTemplate.getJobType().getLevel() || JobType.DFT_PERIODIC == actTemplate.getJobType().getLevel()) {
			actTemplate.getJobType().setDisp(
					JobType.getDispFromShortString(cobDispersion.getSelectedItem().toString()));
		} else {
			// Any other level stores dispersion NONE, so a value left over from an earlier level
			// DFT_DISP does not survive.
			actTemplate.getJobType().setDisp(JobType.NONE);
		}

		// Spin scaling is kept only for the MP2 and CC2 entries: SCS, SOS or NONE is stored.
		// Every other level stores NONE.
		if (cobLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))
				|| cobLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CC2"))) {
			if (cobSpinScale.getSelectedItem().equals(
					resBTmoleX.getString("DEF_SPIN_SCS"))) {
				actTemplate.getJobType().setSpin(JobType.SCS, true);
			} else if (cobSpinScale.getSelectedItem().equals(
					resBTmoleX.getString("DEF_SPIN_SOS"))) {
				actTemplate.getJobType().setSpin(JobType.SOS, true);
			} else {
				actTemplate.getJobType().setSpin(JobType.NONE, true);
			}
		} else {
			actTemplate.getJobType().setSpin(JobType.NONE, true);
		}

		// RI, functional and grid are copied for every level, also when their combos are disabled,
		// so a non-DFT template keeps the last shown functional and grid.
		actTemplate.getJobType().setRi(cbRi.isSelected());

		actTemplate.getJobType().setFunctional(
				ControlFieldDFT.getFunctionalKeyword((String) cobFunctional.getSelectedItem()));
		actTemplate.setGridsize((String) cobGridsize.getSelectedItem());
		// scf convergence fields are on the same tab
		setSCFConvergenceToTemplate();
	}


	// tab method -> part scf convergence
	private void initSCFConvergencePanel() {
		// The template stores these values as strings, so the fields are copied as text in both
		// directions without parsing; checkSCFConvergence validates separately.
		tfMaxIterations = new CbTextField(5);
		tfScfEnergy = new CbTextField(2);
		tfScfEnergy.setToolTipText(resBTmoleX.getString("TT_SCF_CONVERGENCE_THRESHOLD"));
		tfScfDensity = new CbTextField(5);

		tfMaxIterations.addActionListener(modifyListener);
		tfScfEnergy.addActionListener(modifyListener);
		tfScfDensity.addActionListener(modifyListener);

		tfMaxIterations.addFocusListener(this);
		tfScfEnergy.addFocusListener(this);
		tfScfDensity.addFocusListener(this);

		gbc.setGBCweightxywf(0.0, 0.0, 2, GridBagConstraints.HORIZONTAL);
		gbc.anchor = GridBagConstraints.WEST;

		pConvergence.add(new CbLabel(resBTmoleX
				.getString("LAB_MAX_NUMBER_OF_SCF_ITERATIONS")), gbc);
		gbc.setNewRow(0.1, 2);
		pConvergence.add(tfMaxIterations, gbc);

		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pConvergence.add(Box.createHorizontalGlue(), gbc);
		gbc.setNewRow(0.0, 1);
		pConvergence.add(new CbLabel(resBTmoleX.getString("LAB_CONV_CRITERIA")), gbc);
		pConvergence.add(new CbLabel(resBTmoleX.getString("LAB_SCF_ENERGY")), gbc);
		pConvergence.add(new CbLabel(resBTmoleX.getString("DEF_VALUE_10") + "-"), gbc);
		gbc.setNewRow(0.1, 1);
		pConvergence.add(tfScfEnergy, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pConvergence.add(new CbLabel(resBTmoleX.getString("UNIT_HARTREE"),
				GridBagConstraints.WEST), gbc);

		gbc.setNewRow(0.0, 2);
		pConvergence.add(new CbLabel(resBTmoleX.getString("LAB_SCF_DENSITY")), gbc);
		pConvergence.add(tfScfDensity, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pConvergence.add(new CbLabel(resBTmoleX.getString("LAB_DENSITY_CONVERGENCE_EXAMPLE_1.0D_8"),
				GridBagConstraints.WEST), gbc);

	}

	private void setSCFConvergenceFromTemplate() {
		tfMaxIterations.setText(actTemplate.getScfiterlimit());
		tfScfEnergy.setText(actTemplate.getScfconv());
		tfScfDensity.setText(actTemplate.getDenconv());
	}

	/**
	 * Also called at the end of setMethodToTemplate, since these fields sit on the method tab.
	 */
	private void setSCFConvergenceToTemplate() {
		actTemplate.setScfiterlimit(tfMaxIterations.getText());
		actTemplate.setScfconv(tfScfEnergy.getText());
		actTemplate.setDenconv(tfScfDensity.getText());
	}

	/**
	 * Density is not validated, as a blank density is a valid default. Both remaining checks use
	 * JHelper.GT_0, and the || chain skips the energy check when the iteration field already
	 * fails.
	 */
	private boolean checkSCFConvergence() {
		boolean checkOk = true;
		if (!JHelper.checkDoubleValueWithParam(tfMaxIterations.getText(), resBTmoleX
				.getString("LAB_MAX_NUMBER_OF_SCF_ITERATIONS"), JHelper.GT_0,
				tfMaxIterations)
				|| !JHelper.checkDoubleValueWithParam(tfScfEnergy.getText(), resBTmoleX
						.getString("LAB_SCF_ENERGY"), JHelper.GT_0, tfScfEnergy)) {
			checkOk = false;
		}
		return checkOk;
	}

	// part DIIS damping
	private void initDIISdampingPanel() {

		pScfdamp = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_DIIS_DAMPING"));
		pScfdamp.setToolTipText(resBTmoleX.getString("TT_DIIS_DAMPING_PARAMETERS"));

		// Each damping field has three listeners: this, whose actionPerformed has no branch for
		// them so only revalidate and repaint run; focus loss, which writes the panel; and
		// modifyListener.
		tfScfdampstart.addActionListener(this);
		tfScfdampstart.addFocusListener(this);
		tfScfdampstart.addActionListener(modifyListener);
		tfScfdampmin.addActionListener(this);
		tfScfdampmin.addFocusListener(this);
		tfScfdampmin.addActionListener(modifyListener);
		tfScfdampstep.addActionListener(this);
		tfScfdampstep.addFocusListener(this);
		tfScfdampstep.addActionListener(modifyListener);

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pScfdamp.add(new CbLabel(resBTmoleX.getString("LAB_START")), gbc);
		gbc.weightx = 0.1;
		pScfdamp.add(tfScfdampstart, gbc);

		gbc.setNewRow(0.0, 1);
		pScfdamp.add(new CbLabel(resBTmoleX.getString("LAB_MIN_LAST")), gbc);
		gbc.weightx = 0.1;
		pScfdamp.add(tfScfdampmin, gbc);

		gbc.setNewRow(0.0, 1);
		pScfdamp.add(new CbLabel(resBTmoleX.getString("LAB_STEP")), gbc);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pScfdamp.add(tfScfdampstep, gbc);

	}

	/**
	 * The else-if chain stops at the first invalid field, in the order start, min, step.
	 */
	private boolean checkDIISSettings() {
		boolean isOkay = true;
		if (!JHelper.checkDoubleValueShowWarning(tfScfdampstart.getText(), resBTmoleX
				.getString("LAB_START"), true, tfScfdampstart)) {
			isOkay = false;
		} else if (!JHelper.checkDoubleValueShowWarning(tfScfdampmin.getText(), resBTmoleX
				.getString("LAB_MIN_LAST"), true, tfScfdampmin)) {
			isOkay = false;
		} else if (!JHelper.checkDoubleValueShowWarning(tfScfdampstep.getText(), resBTmoleX
				.getString("LAB_STEP"), true, tfScfdampstep)) {
			isOkay = false;
		}
		return isOkay;
	}

	/**
	 * Writes the raw text into the "scfdamp" suboptions start, min and step, whether the fields
	 * are enabled or not.
	 */
	private void setDIISSettingstoTemplate() {
		actTemplate.getControlData().getControlField("scfdamp").setSubOption("start",
				tfScfdampstart.getText());
		actTemplate.getControlData().getControlField("scfdamp").setSubOption("min", tfScfdampmin.getText());
		actTemplate.getControlData().getControlField("scfdamp").setSubOption("step", tfScfdampstep.getText());
	}

	/**
	 * Expects the template's "scfdamp" field to carry all three suboptions, as getContent is
	 * called on each result directly.
	 */
	private void setDIISSettingsFromTemplate() {
		tfScfdampstart.setText(actTemplate.getControlData().getControlField("scfdamp").getSubOption("start")
				.getContent());
		tfScfdampmin
				.setText(actTemplate.getControlData().getControlField("scfdamp").getSubOption("min").getContent());
		tfScfdampstep
				.setText(actTemplate.getControlData().getControlField("scfdamp").getSubOption("step").getContent());
	}

	/**
	 * Switched off by enableMethodByLevel for the semi-empirical level and on for all others.
	 */
	private void enableDIISSettings(boolean enable) {
		tfScfdampstart.setEnabled(enable);
		tfScfdampmin.setEnabled(enable);
		tfScfdampstep.setEnabled(enable);
	}

	// part cosmo:
	private void initCosmoPanel() {

		cbCosmo = new CbCheckBox(resBTmoleX.getString("RB_ACTIVATE"));
		lbFileName = new CbLabel(resBTmoleX.getString("LAB_FILENAME"));
		lbFileName.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default base name "out"; setCosmofromTemplate replaces it when the template has COSMO
		// switched on.
		tfFileName = new CbTextField("out");
		cobFileTypes = new CbComboBox(FILETYPES);
		lblCavity = new CbLabel(resBTmoleX.getString("LAB_CAVITY"));
		lblCavity.setHorizontalAlignment(SwingConstants.RIGHT);
		cobCavity = new CbComboBox(TmolexPanelCosmo.COMBO_CAVITY);
		rbInfinity = new CbRadioButton(resBTmoleX.getString("RB_INFINITY"));
		rbInfinity.setSelected(true);
		rbUserEpsilon = new CbRadioButton();
		rbUserEpsilon.setHorizontalAlignment(SwingConstants.RIGHT);
		cbRemoveInnerCavity = new CbCheckBox(resBTmoleX.getString("RB_REMOVE_INNER_CAVITY"));
		cbRemoveInnerCavity.setSelected(false);
		tfUserEpsilon = new CbTextField("", 5);
		tfUserEpsilon.setHorizontalAlignment(SwingConstants.RIGHT);

		// Infinity and user epsilon exclude each other; rbInfinity starts selected, which is also
		// how a blank stored epsilon is shown.
		final ButtonGroup bgEpsilon = new ButtonGroup();
		bgEpsilon.add(rbInfinity);
		bgEpsilon.add(rbUserEpsilon);

		// this handles the side effects: cbCosmo toggles the detail widgets, rbInfinity clears and
		// disables the epsilon field, rbUserEpsilon enables it.
		cbCosmo.addActionListener(this);
		cobCavity.addActionListener(this);
		rbInfinity.addActionListener(this);
		rbUserEpsilon.addActionListener(this);

		cbCosmo.addActionListener(modifyListener);
		tfFileName.addActionListener(modifyListener);
		tfFileName.addFocusListener(this);
		cobFileTypes.addActionListener(modifyListener);
		cobCavity.addActionListener(modifyListener);
		rbInfinity.addActionListener(modifyListener);
		rbUserEpsilon.addActionListener(modifyListener);
		cbRemoveInnerCavity.addActionListener(modifyListener);
		tfUserEpsilon.addActionListener(modifyListener);
		tfUserEpsilon.addFocusListener(this);

		gbc.setGBCweightxywf(0.0, 0.0, 2, GridBagConstraints.HORIZONTAL);
		pCosmo.add(cbCosmo, gbc);
		gbc.gridwidth = 1;
		pCosmo.add(Box.createHorizontalGlue(), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		pCosmo.add(lblCavity, gbc);
		pCosmo.add(cobCavity, gbc);

		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pCosmo.add(cbRemoveInnerCavity, gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		pCosmo.add(lbFileName, gbc);
		gbc.setNewRow(0.1, 4);
		pCosmo.add(tfFileName, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pCosmo.add(cobFileTypes, gbc);

		gbc.setNewRow(0.0, 1);
		pCosmo.add(lbUserEpsilon, gbc);
		pCosmo.add(rbInfinity, gbc);
		pCosmo.add(Box.createHorizontalGlue(), gbc);
		pCosmo.add(rbUserEpsilon, gbc);
		gbc.setNewRow(0.1, 1);
		pCosmo.add(tfUserEpsilon, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pCosmo.add(Box.createHorizontalGlue(), gbc);
		// Detail widgets start disabled until COSMO is activated or a template with COSMO on is
		// loaded.
		enableCosmo(false);
	}

	/**
	 * Toggles only the detail widgets; cbCosmo itself is enabled or disabled by
	 * enableMethodByLevel.
	 */
	private void enableCosmo(boolean enable) {

		lbFileName.setEnabled(enable);
		tfFileName.setEnabled(enable);
		cobFileTypes.setEnabled(enable);

		lblCavity.setEnabled(enable);
		cobCavity.setEnabled(enable);
		rbInfinity.setEnabled(enable);
		rbUserEpsilon.setEnabled(enable);
		lbUserEpsilon.setEnabled(enable);
		tfUserEpsilon.setEnabled(enable);
		cbRemoveInnerCavity.setEnabled(enable);

	}

	/**
	 * Only a template with COSMO on updates the detail widgets; otherwise they keep earlier values
	 * and end disabled.
	 */
	private void setCosmofromTemplate() {
		cbCosmo.setSelected(actTemplate.isCosmo());

		if (actTemplate.isCosmo()) {

			// The extension picks the file-type entry: a name ending in the EXT_COSMO text selects
			// that entry, any other selects EXT_CCF. The base name is everything before the last
			// '.', so the stored name is expected to contain one.
			String fn = actTemplate.getFileCosmo_out();
			if (fn.endsWith(resBCbasics.getString("EXT_COSMO"))) {
				cobFileTypes.setSelectedItem(resBCbasics.getString("EXT_COSMO"));
			} else {
				cobFileTypes.setSelectedItem(resBCbasics.getString("EXT_CCF"));
			}

			// The old default base name and any name containing "job_notRun" are shown as
			// Template.FN_COSMO_DEFAULT. Example: a stored base equal to FN_OLD_COSMO_DEFAULT
			// loads as FN_COSMO_DEFAULT, so the next save writes the new default.
			if (fn.substring(0, fn.lastIndexOf(".")).equals(Template.FN_OLD_COSMO_DEFAULT)) {
				tfFileName.setText(Template.FN_COSMO_DEFAULT);
			} else if (fn.substring(0, fn.lastIndexOf(".")).indexOf("job_notRun") != -1) {
				tfFileName.setText(Template.FN_COSMO_DEFAULT);
			} else {
				tfFileName.setText(fn.substring(0, fn.lastIndexOf(".")));
			}

			if (actTemplate.isCosmo_isorad()) {
				cobCavity.setSelectedItem(resBTmoleX.getString("RB_FINE"));
			} else {
				cobCavity.setSelectedItem(resBTmoleX.getString("RB_DEFAULT"));
			}

			// A null or blank epsilon means infinity, matching setCosmoToTemplate, which stores ""
			// for infinity.
			if (actTemplate.getEpsilon() != null && actTemplate.getEpsilon().length() > 0) {
				rbUserEpsilon.setSelected(true);
				tfUserEpsilon.setText(actTemplate.getEpsilon());
			} else {
				rbUserEpsilon.setSelected(false);
				rbInfinity.setSelected(true);
				tfUserEpsilon.setText("");
			}

			// Remove-inner-cavity is stored only as the presence of the "use_contcav" suboption on
			// the "cosmo" field.
			if (actTemplate.getControlData().getControlField("cosmo")
					.hasSubOption("use_contcav")) {
				cbRemoveInnerCavity.setSelected(true);
			} else {
				cbRemoveInnerCavity.setSelected(false);
			}
		}
		enableCosmo(actTemplate.isCosmo());

	}

	/**
	 * Checks only while COSMO is on: a blank file name shows a message, and a user epsilon is
	 * checked as a number only when non-blank. A blank user epsilon passes and is saved as "", the
	 * same as infinity.
	 */
	private boolean checkCosmo() {
		boolean checkOk = true;
		if (cbCosmo.isSelected()) {

			if (tfFileName.getText().isEmpty()) {
				JOptionPane
						.showMessageDialog(tfFileName, TmoleX.resBTmoleX.getString("PT_COSMO_SETTINGS") + "\n"
								+ TmoleX.resBTmoleX.getString("MESS_PLEASE_SET_A_FILENAME"));
				checkOk = false;
			}

			if (rbUserEpsilon.isSelected()) {
				if (!tfUserEpsilon.getText().isEmpty()
						&& !JHelper.checkDoubleValueShowWarning(tfUserEpsilon.getText(), rbInfinity.getText(), true,
								tfUserEpsilon)) {
					checkOk = false;
				}
			}
		}
		return checkOk;
	}

	// copies the cosmo settings to the template; for infinity the epsilon is
	// saved blank
	private void setCosmoToTemplate() {
		// The four activation flags follow the checkbox on every call; file name, cavity, epsilon
		// and contcav are written only while COSMO is on, so switching it off keeps those values
		// in the template.
		actTemplate.setCosmo(cbCosmo.isSelected());
		actTemplate.setCosmo_out(cbCosmo.isSelected());
		actTemplate.getControlData().getControlField("cosmo").setActive(cbCosmo.isSelected());
		actTemplate.getControlData().getControlField("cosmo_out").setActive(cbCosmo.isSelected());

		if (cbCosmo.isSelected()) {

			// Example: base name "out" with the EXT_COSMO entry gives "out" followed by that
			// extension text, which setCosmofromTemplate splits at the last '.'.
			actTemplate.setFileCosmo_out(tfFileName.getText() + cobFileTypes.getSelectedItem());
			actTemplate.getControlData().getControlField("cosmo_out")
					.setFileName(actTemplate.getFileCosmo_out());

			// checks for cavity setting
			if (cobCavity.getSelectedItem().equals(resBTmoleX.getString("RB_DEFAULT"))) {
				actTemplate.setCosmo_isorad(false);
			} else if (cobCavity.getSelectedItem().equals(resBTmoleX.getString("RB_FINE"))) {
				actTemplate.setCosmo_isorad(true);
			}

			// When neither cavity entry matches, isorad keeps its stored value, and "cosmo_isorad"
			// follows that value.
			actTemplate.getControlData().getControlField("cosmo_isorad")
					.setActive(actTemplate.isCosmo_isorad());

			// set epsilon
			if (rbInfinity.isSelected()) {
				actTemplate.setEpsilon("");
			} else if (!tfUserEpsilon.getText().equals("")) {
				actTemplate.setEpsilon(tfUserEpsilon.getText().trim());
			} else {
				actTemplate.setEpsilon("");
			}
			if (cbRemoveInnerCavity.isSelected()) {
				actTemplate.getControlData().getControlField("cosmo")
						.setSubOption("use_contcav", "");
			} else {
				actTemplate.getControlData().getControlField("cosmo")
						.deleteSubOption("use_contcav");
			}
		}
	}

	// settings for semi-empirical calculations
	private void initSemiEmpiricPanel() {

		pSemiempiricSettings = new CbPanel(new GridBagLayout());
		pSemiempiricSettings.setBorderWithTitle(resBTmoleX.getString("PT_SEMI_EMPIRICAL_SETTINGS"));

		cobFunctionals = new CbComboBox(JobType.SEMI_EMP_FUNCTIONALS);
		tfElecTemperature = new CbTextField(resBTmoleX.getString("DEF_VALUE_300"));
		cbSemiEmpCosmo = new CbCheckBox(resBTmoleX.getString("RB_COSMO"));
		lblElecTemperature = new CbLabel(resBTmoleX.getString("LAB_ELEC_TEMPERATURE"));
		lblK = new CbLabel(resBCbasics.getString("UNIT_KELVIN"));

		cbSemiEmpCosmo.setSelected(false);

		cobFunctionals.addActionListener(modifyListener);
		tfElecTemperature.addActionListener(modifyListener);

		// Local constraints, so this panel's layout leaves the shared gbc untouched.
		final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		
		gbc.gridwidth = 3;
		pSemiempiricSettings.add(cobFunctionals, gbc);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		pSemiempiricSettings.add(Box.createHorizontalGlue(), gbc);
		
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		pSemiempiricSettings.add(lblElecTemperature, gbc);
		
		gbc.weightx = 0.01;
		pSemiempiricSettings.add(tfElecTemperature, gbc);
		
		gbc.weightx = 0.0;
		pSemiempiricSettings.add(lblK, gbc);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		pSemiempiricSettings.add(Box.createHorizontalGlue(), gbc);
		
		gbc.gridwidth = 3;
		gbc.weightx = 0.0;
		pSemiempiricSettings.add(cbSemiEmpCosmo, gbc);
		
		// This selection fires modifyListener during construction, while enableModify is still
		// false and actTemplate is null, so nothing is written; setSemiEmpiricSettingsFromTemplate
		// replaces it on load.
		cobFunctionals.setSelectedItem(resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"));
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		pSemiempiricSettings.add(Box.createHorizontalGlue(), gbc);
	}

	/**
	 * The temperature is checked even when its field is hidden because a functional other than
	 * GFN1 or GFN2 is selected.
	 */
	private boolean checkSemiEmpiricSettings() {
		boolean isOkay = true;
		if (!JHelper.checkDoubleValueShowWarning(tfElecTemperature.getText(),
				resBTmoleX.getString("LAB_ELEC_TEMPERATURE"), true, tfElecTemperature)) {
			isOkay = false;
		}
		return isOkay;
	}

	/**
	 * Stores the functional text and refreshes which widgets are visible. The temperature goes
	 * into "tb" only while that field is active, updating an existing "etemp" suboption or adding
	 * one. The cosmo flag is written only while "turpac" is active.
	 */
	private void setSemiEmpiricSettingstoTemplate() {
		actTemplate.getJobType().setSemiEmpFunctional((String) cobFunctionals.getSelectedItem());
		setVisibilities();
		if (actTemplate.getControlData().getControlField("tb").isActive()
				&& actTemplate.getControlData().getControlField("tb")
						.hasSubOption("etemp")) {
			actTemplate.getControlData().getControlField("tb")
					.getSubOption("etemp").setContent(tfElecTemperature.getText());
		} else if (actTemplate.getControlData().getControlField("tb")
				.isActive()) {
			actTemplate.getControlData().getControlField("tb")
					.setSubOption("etemp", tfElecTemperature.getText());
		}
		if (actTemplate.getControlData() != null
				&& actTemplate.getControlData().getControlField("turpac")
						.isActive()) {
			actTemplate.getJobType().setSemiEmpiricCosmo(cbSemiEmpCosmo.isSelected());
		}

	}

	/**
	 * GFN1 and GFN2 use the electronic temperature; any other entry, or no selection, shows the
	 * COSMO checkbox instead.
	 */
	private void setVisibilities() {
		if (cobFunctionals.getSelectedItem() != null
				&& (cobFunctionals.getSelectedItem().equals(
						resBTmoleX.getString("DEF_FUNCTIONAL_GFN2")) || cobFunctionals
						.getSelectedItem().equals(resBTmoleX.getString("DEF_FUNCTIONAL_GFN1")))) {
			tfElecTemperature.setVisible(true);
			lblElecTemperature.setVisible(true);
			lblK.setVisible(true);
			cbSemiEmpCosmo.setVisible(false);
		} else {
			tfElecTemperature.setVisible(false);
			lblElecTemperature.setVisible(false);
			lblK.setVisible(false);
			cbSemiEmpCosmo.setVisible(true);
		}
	}

	private void setSemiEmpiricSettingsFromTemplate() {
		cobFunctionals.setSelectedItem(actTemplate.getJobType().getSemiEmpFunctional());
		setVisibilities();
		// The branch follows the template's functional. "coswrt" in the "turpac" content turns the
		// cosmo checkbox on.
		if (cobFunctionals.getSelectedItem() != null
				&& (cobFunctionals.getSelectedItem().equals(
						resBTmoleX.getString("DEF_FUNCTIONAL_GFN2"))
				|| cobFunctionals.getSelectedItem().equals(
						resBTmoleX.getString("DEF_FUNCTIONAL_GFN1")))) {
			// The temperature is loaded only from an active "tb" field with an "etemp" suboption;
			// otherwise the field keeps its previous text.
			if (actTemplate.getControlData() != null
					&& actTemplate.getControlData().getControlField("tb").isActive()
					&& actTemplate.getControlData().getControlField("tb")
							.hasSubOption("etemp")) {
				tfElecTemperature.setText(actTemplate.getControlData()
						.getControlField("tb")
						.getSubOption("etemp").getContent());
			}
		} else if (actTemplate.getControlData() != null
				&& actTemplate.getControlData().getControlField("turpac")
						.isActive()) {
			if (actTemplate.getControlData().getControlField("turpac")
					.getContent() != null) {
				if (actTemplate.getControlData().getControlField("turpac")
						.getContent().contains("coswrt")) {
					cbSemiEmpCosmo.setSelected(true);
				} else {
					cbSemiEmpCosmo.setSelected(false);
				}
			} else {
				cbSemiEmpCosmo.setSelected(false);
			}
		}

	}

	private void initHF3CPanel() {

		pHF3C = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_HF3C"));

		cbHf3c = new CbCheckBox(resBTmoleX.getString("RB_ACTIVATE_HF3C"));

		// Only this is registered, not modifyListener, and actionPerformed has no branch for it; a
		// toggle reaches the template on the next modifyTemplate run, triggered by another widget
		// or a focus loss.
		cbHf3c.addActionListener(this);

		CbGbConstraints gbc_hf3c = new CbGbConstraints(CbGbConstraints.STANDARD);
		
		gbc_hf3c.setNewRow(0.1, 1);
		pHF3C.add(cbHf3c, gbc_hf3c);
		pHF3C.add(Box.createHorizontalGlue(), gbc);

	}

	private void setHF3CSettingstoTemplate() {
		// HF-3c lives in the "disp3" field of the job type's control data: active with content
		// "-bj func hf-3c" when checked, inactive and empty otherwise, always alongside the
		// dispHF3c flag.
		if (cbHf3c.isSelected()) {
			actTemplate.getJobType().getControlData().getControlField("disp3")
					.setActive(true);
			actTemplate
					.getJobType()
					.getControlData()
					.getControlField("disp3")
					.setContent("-bj func hf-3c");
			actTemplate.getJobType().setDispHF3c(true);
		} else {
			actTemplate.getJobType().getControlData().getControlField("disp3")
					.setActive(false);
			actTemplate.getJobType().getControlData().getControlField("disp3")
					.setContent("");
			actTemplate.getJobType().setDispHF3c(false);
		}

	}

	private void setHF3CSettingsFromTemplate() {

		// For any level other than HF, an HF-3c "disp3" content and the flag are cleared, so
		// loading changes the template.
		if (actTemplate.getJobType().getLevel() != JobType.HF) {

			if (actTemplate.getJobType().getControlData()
					.getControlField("disp3").isActive()
					&& actTemplate
							.getJobType()
							.getControlData()
							.getControlField("disp3")
							.getContent()
							.equals("-bj func hf-3c")) {

				actTemplate.getJobType().getControlData()
						.getControlField("disp3").setContent("");

			}

			if (actTemplate.getJobType().isDispHF3c()) {
				actTemplate.getJobType().setDispHF3c(false);
			}
			cbHf3c.setSelected(false);
		} else {
			// Level HF accepts either the active "disp3" text, trimmed and ignoring case, or the
			// stored flag.
			if ((actTemplate.getJobType().getControlData()
					.getControlField("disp3").isActive() && actTemplate
					.getJobType().getControlData().getControlField("disp3")
					.getContent().trim().equalsIgnoreCase("-bj func hf-3c"))
					|| actTemplate.getJobType().isDispHF3c()) {

				cbHf3c.setSelected(true);

			} else {
				cbHf3c.setSelected(false);
			}
		}
	}

	// layout the wrapper for the kpoint- and metal panel:
	private void initPeriodicPanels() {

		initKpointPanel();
		initMetalPanel();

		// The k-point and metal panels are stacked in one column of pPeriodicPanels, each ending
		// its row.
		gbc.setGBCweightxywf(0.1, 0.0, 1, GridBagConstraints.HORIZONTAL);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pPeriodicPanels.add(pKpoint, gbc);
		pPeriodicPanels.add(pMetals, gbc);

		// disable panels
		enablePeriodic(false);
	}

	/**
	 * enablePanel changes only direct children, so pkInput, nested in pKpoint, gets its own call;
	 * enableKpoints then disables the three count fields again unless the k-point checkbox is
	 * checked.
	 */
	private void enablePeriodic(final boolean enable) {
		enablePanel(pKpoint, enable);
		enablePanel(pkInput, enable);
		if (enable) {
			enableKpoints();
		}
		enablePanel(pMetals, enable);
	}

	private void initKpointPanel() {

		// pkInput is recreated before any widget is added, and enablePeriodic works on this
		// instance.
		pkInput = new CbPanel(new GridBagLayout());

		// Enter in tfKpoint1 and tfKpoint2 moves focus to the next enabled field via
		// actionPerformed; tfKpoint3 has no such action listener.
		cbKpointEnable.addActionListener(this);
		tfKpoint1.addActionListener(this);
		tfKpoint2.addActionListener(this);
		tfKpoint1.addFocusListener(this);
		tfKpoint2.addFocusListener(this);
		tfKpoint3.addFocusListener(this);

		cbKpointEnable.addActionListener(modifyListener);
		tfKpoint1.addActionListener(modifyListener);
		tfKpoint2.addActionListener(modifyListener);
		tfKpoint3.addActionListener(modifyListener);

		gbc.anchor = GridBagConstraints.WEST;

		// checkbox enable kpoints
		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pKpoint.add(cbKpointEnable, gbc);

		// label only information
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pKpoint.add(labKpointHeader, gbc);

		// panel with the settings
		{
			// number of k points 1st value
			gbc.setNewRow(0.0, 1);
			gbc.anchor = GridBagConstraints.WEST;
			// Labels get left-space insets and fields the standard insets; insets are set again
			// before every add because gbc is shared.
			gbc.insets = CbGbConstraints.INSETS_LEFT_SPACE;
			pkInput.add(labKpoint1, gbc);
			gbc.setNewRow(0.1, 1);
			gbc.insets = CbGbConstraints.GBC_INSETS;
			pkInput.add(tfKpoint1, gbc);

			// number of k points 2nd value
			gbc.setNewRow(0.0, 1);
			gbc.insets = CbGbConstraints.INSETS_LEFT_SPACE;
			pkInput.add(labKpoint2, gbc);
			gbc.setNewRow(0.1, 1);
			gbc.insets = CbGbConstraints.GBC_INSETS;
			pkInput.add(tfKpoint2, gbc);

			// number of k points 3rd value
			gbc.setNewRow(0.0, 1);
			gbc.insets = CbGbConstraints.INSETS_LEFT_SPACE;
			pkInput.add(labKpoint3, gbc);
			gbc.setNewRow(0.1, 1);
			gbc.insets = CbGbConstraints.GBC_INSETS;
			pkInput.add(tfKpoint3, gbc);

			// gbc still carries REMAINDER width after this row, so pkInput fills a full row of
			// pKpoint.
			gbc.setNewRow(0.7, GridBagConstraints.REMAINDER);
			pkInput.add(Box.createHorizontalGlue(), gbc);

			pKpoint.add(pkInput, gbc);
		}

		enableKpoints();
	}

	/**
	 * Disabling all three first and enabling them only for a checked box keeps the fields in step
	 * with the checkbox on every call, the first one at construction included.
	 */
	private void enableKpoints() {

		// default all disabled
		tfKpoint1.setEnabled(false);
		tfKpoint2.setEnabled(false);
		tfKpoint3.setEnabled(false);

		// enable only if first option set
		if (cbKpointEnable.isSelected()) {
			tfKpoint3.setEnabled(true);
			tfKpoint2.setEnabled(true);
			tfKpoint1.setEnabled(true);
		}
	}

	private void initMetalPanel() {

		pMetals = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_PERIODIC_METALS"));

		labMetalInfo.setToolTipText(resBTmoleX.getString("TT_PERIODIC_METAL_KRESSE"));
		labMetalSigmaUnitHint.setToolTipText(resBTmoleX.getString("TT_PERIODIC_METAL_KRESSE"));
		labMetalSigma.setHorizontalAlignment(SwingConstants.RIGHT);
		labMetalMultiple.setHorizontalAlignment(SwingConstants.RIGHT);
		labMetalSigmaUnit.setHorizontalAlignment(SwingConstants.RIGHT);
		cobMetalSigmaUnit = new CbComboBox(arrMetalSigmaUnit);

		cobMetalSigmaUnit.addActionListener(this);
		tfMetalSigma.addActionListener(this);
		tfMetalMultiple.addActionListener(this);

		tfMetalSigma.addFocusListener(this);
		tfMetalMultiple.addFocusListener(this);

		cobMetalSigmaUnit.addActionListener(modifyListener);
		tfMetalSigma.addActionListener(modifyListener);
		tfMetalMultiple.addActionListener(modifyListener);

		tfMetalSigma.addFocusListener(this);
		tfMetalMultiple.addFocusListener(this);

		CbGbConstraints gbc_m = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc_m.anchor = GridBagConstraints.WEST;

		gbc_m.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pMetals.add(labMetalInfo, gbc_m);
		pMetals.add(labMetalGaussianSmearing, gbc_m);

		gbc_m.setNewRow(0.0, 1);
		pMetals.add(labMetalSigma, gbc_m);
		gbc.weightx = 0.1;
		pMetals.add(tfMetalSigma, gbc_m);
		gbc.weightx = 0.0;
		pMetals.add(labMetalSigmaUnit, gbc_m);
		pMetals.add(cobMetalSigmaUnit, gbc_m);
		gbc_m.setNewRow(0.9, GridBagConstraints.REMAINDER);
		pMetals.add(labMetalSigmaUnitHint, gbc_m);

		gbc_m.setNewRow(0.0, 1);
		pMetals.add(labMetalMultiple, gbc_m);
		gbc.weightx = 0.1;
		pMetals.add(tfMetalMultiple, gbc_m);
		gbc_m.setNewRow(0.9, GridBagConstraints.REMAINDER);
		pMetals.add(labMetalMultipleHint, gbc_m);
	}

	/**
	 * Everything is skipped unless cbKpointEnable is enabled, which enablePeriodic allows only for
	 * the DFT_PERIODIC level. K-point counts are checked as integers only while the checkbox is
	 * selected; sigma and multiple are checked only when non-blank.
	 */
	private boolean checkPeriodicSettings() {
		boolean isOkay = true;

		if (cbKpointEnable.isEnabled()) {

			// information kpoints only if enabled (even if values set!)
			if (cbKpointEnable.isSelected()) {
				if (tfKpoint1.isEnabled() && !JHelper.checkIntValue(tfKpoint1.getText())) {
					isOkay = false;
				} else if (tfKpoint2.isEnabled() && !JHelper.checkIntValue(tfKpoint2.getText())) {
					isOkay = false;
				} else if (tfKpoint3.isEnabled() && !JHelper.checkIntValue(tfKpoint3.getText())) {
					isOkay = false;
				}
			}

			// settings for metals - steer with sigma
			if (!tfMetalSigma.getText().trim().isEmpty()) {
				if (!JHelper.checkDoubleValueShowWarning(tfMetalSigma.getText(),
						labMetalSigma.getText(), true, labMetalSigma)) {
					isOkay = false;
				}
			}

			if (!tfMetalMultiple.getText().trim().isEmpty()) {
				if (!JHelper.checkDoubleValueShowWarning(tfMetalMultiple.getText(),
						labMetalMultiple.getText(), true, labMetalMultiple)) {
					isOkay = false;
				}
			}

		}
		return isOkay;
	}

	private void setPeriodicSettingsToTemplate() {
		// The enabled state of cbKpointEnable decides this branch: enabled activates "periodic",
		// disabled deactivates it and leaves "kpoints" and "riper" untouched.
		if (cbKpointEnable.isEnabled()) {
			actTemplate.getControlData().getControlField("periodic").setActive(true);

			if (cbKpointEnable.isSelected()) {
				actTemplate.getControlData().getControlField("kpoints").setActive(true);
				// Example: counts 4, 4 and 1 give "  nkpoints 4 4 1", which setPeriodicSettings
				// parses back into the three fields.
				actTemplate
						.getControlData()
						.getControlField("kpoints")
						.setContent(
								"  nkpoints "
										+ (tfKpoint1.isEnabled() ? JHelper.getIntegerFromString(tfKpoint1
												.getText()) : "")
										+ (tfKpoint2.isEnabled() ? " "
												+ JHelper.getIntegerFromString(tfKpoint2.getText()) : "")
										+ (tfKpoint3.isEnabled() ? " "
												+ JHelper.getIntegerFromString(tfKpoint3.getText()) : ""));
			} else {
				actTemplate.getControlData().getControlField("kpoints").setActive(false);
			}

			// Sigma is stored in a.u., so an eV entry is converted first. A blank or unparsable
			// sigma leaves "riper" as it was. "desnue" is removed when blank or unparsable.
			if (!tfMetalSigma.getText().trim().isEmpty()
					&& JHelper.getDoubleFromString(tfMetalSigma.getText().trim()) != null) {
				Double dValue = JHelper.getDoubleFromString(tfMetalSigma.getText().trim());
				if (cobMetalSigmaUnit.getSelectedItem().equals(resBCbasics.getString("UNIT_EV"))) {
					dValue = JHelper.convertEvToAu(dValue);
				}
				actTemplate.getControlData().getControlField("riper").setActive(true);
				actTemplate.getControlData().getControlField("riper")
						.setSubOption("sigma", Double.toString(dValue));

				if (tfMetalMultiple.getText().trim().isEmpty()) {
					actTemplate.getControlData().getControlField("riper").deleteSubOption("desnue");
				} else {
					dValue = JHelper.getDoubleFromString(tfMetalMultiple.getText().trim());
					if (dValue == null) {
						actTemplate.getControlData().getControlField("riper").deleteSubOption("desnue");
					} else {
						actTemplate.getControlData().getControlField("riper")
								.setSubOption("desnue", Double.toString(dValue));
					}
				}
			}
		} else {
			actTemplate.getControlData().getControlField("periodic").setActive(false);
		}
	}

	/**
	 * Clears every periodic widget and loads values only for level DFT_PERIODIC. The unit is reset
	 * to eV, so the stored a.u. sigma is converted back and shown with 4 decimals.
	 */
	private void setPeriodicSettings(final Template template) {

		Double dValue = null;

		// Widgets are reset first so values of the previously shown template never carry over; the
		// unit goes back to eV on every load.
		cobMetalSigmaUnit.setSelectedItem(resBCbasics.getString("UNIT_EV"));
		cbKpointEnable.setSelected(false);

		tfKpoint1.setText("");
		tfKpoint2.setText("");
		tfKpoint3.setText("");
		tfMetalSigma.setText("");
		tfMetalMultiple.setText("");

		tfMetalMultiple.setEnabled(false);

		// Disabled first for every level and enabled again below only for DFT_PERIODIC.
		enablePeriodic(false);

		if (template.getJobType().getLevel() == JobType.DFT_PERIODIC) {
			// K-points are loaded only when "periodic" is active with non-empty content and
			// "kpoints" is active; otherwise the checkbox stays cleared.
			enablePeriodic(true);

			// settings from definition
			if (template.getControlData().getControlField("periodic").isActive()
					&& !template.getControlData().getControlField("periodic").getContent().isEmpty()
					&& template.getControlData().getControlField("kpoints").isActive()) {

				cbKpointEnable.setSelected(true);
				String tempContent = template.getControlData().getControlField("kpoints").getContent();

				enableKpoints();
				// Example: "  nkpoints 4 4 1" is cut from the "kpoints" inside "nkpoints" to the end
				// of that line, giving tokens "kpoints", "4", "4", "1", so the fields read 4, 4 and
				// 1. Content without "nkpoints" unchecks kpoints.
				if (tempContent.contains("nkpoints")) {
					int start = tempContent.indexOf("nkpoints") + 1;
					tempContent = tempContent.substring(
							start,
							tempContent.indexOf("\n", start) != -1 ? tempContent.indexOf("\n", start) : tempContent
									.length());

					String[] sKpoint = tempContent.trim().split(" +");

					for (int i = 0; i < sKpoint.length; i++) {
						if (!sKpoint[i].equals("nkpoints")) {
							if (i == 1) {
								tfKpoint1.setText(sKpoint[i]);
							}

							if (i == 2) {
								tfKpoint2.setText(sKpoint[i]);
							}

							if (i == 3) {
								tfKpoint3.setText(sKpoint[i]);
							}

							if (i > 3) {
								break;
							}
						}
					}
				} else {
					cbKpointEnable.setSelected(false);
				}
			}

			// Sigma is loaded only from an active "riper" field with a non-empty "sigma"
			// suboption.
			if (template.getControlData().getControlField("riper").isActive()
					&& template.getControlData().getControlField("riper").getSubOption("sigma") != null
					&& !template.getControlData().getControlField("riper").getSubOption("sigma").getContent()
							.isEmpty()) {

				if (cobMetalSigmaUnit.getSelectedItem().equals(resBCbasics.getString("UNIT_EV"))) {
					dValue = JHelper.convertAuToEv(JHelper.getDoubleFromString(template
							.getControlData().getControlField("riper")
							.getSubOption("sigma").getContent()));
					if (dValue != null) {
						tfMetalSigma.setText(JHelper.getDoubleFormated(dValue, 4));
					}
				} else {
					tfMetalSigma.setText(template.getControlData()
							.getControlField("riper")
							.getSubOption("sigma").getContent());
				}

				// The multiple field is filled only when sigma produced text and "desnue" is
				// present and non-empty.
				if (!tfMetalSigma.getText().isEmpty()) {
					tfMetalMultiple.setEnabled(true);
					if (template.getControlData().getControlField("riper")
							.getSubOption("desnue") != null
							&& !template.getControlData()
									.getControlField("riper")
									.getSubOption("desnue").getContent()
									.isEmpty()) {

						tfMetalMultiple.setText(template.getControlData()
								.getControlField("riper")
								.getSubOption("desnue").getContent());
					}
				}
			}
		}
	}

	// tab charge orbitals fermi molorb frozenorb
	private void initTabChargeMo() {
		initMolecularOrbitals();
		initFrozenPanel();
		initFermiPanel();

		// Molecular orbitals sit above frozen orbitals in part1, Fermi settings to its right, then
		// glue pushes both to the top left.
		final CbPanel part1 = new CbPanel(new GridBagLayout());

		gbc.anchor = GridBagConstraints.NORTHWEST;

		gbc.setGBCwgf(0.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		part1.add(pMolecularOrbitals, gbc);
		gbc.setGBCweightxyf(0.0, 0.1, GridBagConstraints.BOTH);
		part1.add(pFrozenOrbitals, gbc);

		gbc.gridwidth = 1;
		pTabChargeMo.add(part1, gbc);

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pTabChargeMo.add(pFermi, gbc);
		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pTabChargeMo.add(Box.createHorizontalGlue(), gbc);
		gbc.setFull();
		pTabChargeMo.add(Box.createHorizontalGlue(), gbc);
	}

	private void initMolecularOrbitals() {

		pMolecularOrbitals = new CbPanel(new GridBagLayout(), resBTmoleX
				.getString("PT_MOLECULAR_ORBITALS"));

		// Nine entries: index 0 takes the charge from input, indices 1 to 7 are charges -3 to 3,
		// index 8 is the free entry. actionPerformed relies on these indices, and
		// setMolecularOrbitalsFromTemplate rebuilds matching text, with a space before
		// non-negative values (" 0" to " 3").
		cobCharge = new JComboBox<String>(new String[] { USE_FROM_INPUT,
				PREFIX_CHARGE + PREFIX_CHARGE_POINT + "-3", PREFIX_CHARGE + PREFIX_CHARGE_POINT + "-2",
				PREFIX_CHARGE + PREFIX_CHARGE_POINT + "-1", PREFIX_CHARGE + PREFIX_CHARGE_POINT + " 0",
				PREFIX_CHARGE + PREFIX_CHARGE_POINT + " 1", PREFIX_CHARGE + PREFIX_CHARGE_POINT + " 2",
				PREFIX_CHARGE + PREFIX_CHARGE_POINT + " 3", OTHER + PREFIX_CHARGE_POINT });

		cbMultiplicity = new CbComboBox(MOPanel.COMBO_MULTIPLICITY);
		cbMultiplicity.removeItemAt(MOPanel.COMBO_MULTIPLICITY.length - 1); // remove
																				// last entry

		cobCharge.addActionListener(this);
		cbMultiplicity.addActionListener(this);

		cobCharge.addActionListener(modifyListener);
		cbMultiplicity.addActionListener(modifyListener);

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		gbc.anchor = GridBagConstraints.WEST;
		pMolecularOrbitals.add(new CbLabel(resBTmoleX.getString("LAB_MOLECULAR_CHARGE")),
				gbc);
		gbc.setNewRow(0.0, 1);
		pMolecularOrbitals.add(cobCharge, gbc);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pMolecularOrbitals.add(Box.createHorizontalGlue(), gbc);

		gbc.setNewRow(0.0, 1);
		pMolecularOrbitals.add(new CbLabel(resBTmoleX.getString("LAB_MULTIPLICITY")), gbc);
		gbc.setNewRow(0.0, 1);
		pMolecularOrbitals.add(cbMultiplicity, gbc);
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pMolecularOrbitals.add(Box.createHorizontalGlue(), gbc);

	}

	private void setMolecularOrbitalsFromTemplate() {

		// A NaN charge selects USE_FROM_INPUT; setMolecularOrbitalsToTemplate stores NaN for that
		// entry, so the two stay symmetric.
		if (!Float.isNaN(actTemplate.getJobType().getCharge())) {
			if (actTemplate.getJobType().getCharge() < -3 || actTemplate.getJobType().getCharge() > 3) {

				// Charges outside -3 to 3 get an extra entry so they can be selected. Example:
				// charge 5.0 adds and selects PREFIX_CHARGE + PREFIX_CHARGE_POINT + "5.0".
				cobCharge.addItem(PREFIX_CHARGE + PREFIX_CHARGE_POINT
						+ Float.toString(actTemplate.getJobType().getCharge()));

			}
			final float charge = actTemplate.getJobType().getCharge();
			// Whole charges in range rebuild the list text: -2 gives "-2", 2 gives " 2". A
			// fractional charge in range is formatted by Float.toString and gets no added entry.
			cobCharge.setSelectedItem(PREFIX_CHARGE + PREFIX_CHARGE_POINT
					+ (charge >= -3 && charge <= 3 && charge == (int) charge
							? (charge < 0 ? "" : " ") + (int) charge
							: Float.toString(charge)));
		} else {
			cobCharge.setSelectedItem(USE_FROM_INPUT);
		}

		tfFreezingPoint.setText(Double.toString(actTemplate.getJobType().getFreezingPoint()));

		// Multiplicity is restored by index, so Template.getMultiplicity() has to follow the order
		// of the combo after its last entry was removed.
		cbMultiplicity.setSelectedIndex(actTemplate.getMultiplicity());

	}

	/**
	 * USE_FROM_INPUT leaves an empty string after getSelectedCharge, Float.parseFloat throws, and
	 * NaN is stored; any other unparsable typed text is stored as NaN as well.
	 */
	private void setMolecularOrbitalsToTemplate() {
		try {
			actTemplate.getJobType().setCharge(Float.parseFloat(getSelectedCharge()));
		} catch (NumberFormatException nfe) {
			actTemplate.getJobType().setCharge(Float.NaN);
		}

		actTemplate.setMultiplicity((String) cbMultiplicity.getSelectedItem());

		// A freezing point of exactly "0" is saved as -9.99999999E08, the value the field starts
		// with in initFrozenPanel; other text is parsed, and unparsable text leaves the stored
		// value unchanged.
		if ("0".equals(tfFreezingPoint.getText().trim())) {
			actTemplate.getJobType().setFreezingPoint(-9.99999999E08);
		} else {
			valueCheckDouble = JHelper.getDoubleFromString(tfFreezingPoint.getText());
			if (valueCheckDouble != null) {
				actTemplate.getJobType().setFreezingPoint(valueCheckDouble);
			}
		}
	}

	private void initFrozenPanel() {

		tfFreezingPoint = new CbTextField(String.valueOf(-9.99999999E08), 10);

		tfFreezingPoint.addActionListener(modifyListener);
		tfFreezingPoint.addFocusListener(this);

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		gbc.anchor = GridBagConstraints.WEST;
		pFrozenOrbitals.add(new CbLabel(resBTmoleX.getString("LAB_FREEZING_POINT")), gbc);
		gbc.setNewRow(0.1, 1);
		pFrozenOrbitals.add(tfFreezingPoint, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pFrozenOrbitals.add(
				new CbLabel(resBTmoleX.getString("LAB_FOR_POST_HF"),
						GridBagConstraints.WEST), gbc);
		gbc.setGBCweightxywf(1.0, 0.5, GridBagConstraints.REMAINDER, GridBagConstraints.BOTH);
		pFrozenOrbitals.add(Box.createHorizontalGlue(), gbc);
	}

	/**
	 * Called by modifyTemplate without using the result; setMolecularOrbitalsToTemplate handles
	 * unparsable text itself by keeping the stored value.
	 */
	private boolean checkFrozenPanel() {
		return JHelper.checkDoubleValueShowWarning(tfFreezingPoint.getText(), resBTmoleX
				.getString("LAB_FREEZING_POINT"), true, tfFreezingPoint);
	}

	private void initFermiPanel() {

		// all panel is GridBagLayout
		final CGridbagConstraints gbc = new CGridbagConstraints(CGridbagConstraints.STANDARD);

		cbFermi.setSelected(false);

		// Action listeners
		cbFermi.addActionListener(this);
		// Enter in each temperature or criterion field moves focus to the next one via
		// actionPerformed; tfStopCrit, the last, has only the focus listener.
		tfInitTemp.addFocusListener(this);
		tfInitTemp.addActionListener(this);
		tfFinalTemp.addFocusListener(this);
		tfFinalTemp.addActionListener(this);
		tfAnnFactor.addFocusListener(this);
		tfAnnFactor.addActionListener(this);
		tfGapCrit.addFocusListener(this);
		tfGapCrit.addActionListener(this);
		tfStopCrit.addFocusListener(this);

		cbFermi.addActionListener(modifyListener);
		tfInitTemp.addActionListener(modifyListener);
		tfFinalTemp.addActionListener(modifyListener);
		tfAnnFactor.addActionListener(modifyListener);
		tfGapCrit.addActionListener(modifyListener);
		tfStopCrit.addActionListener(modifyListener);

		// layout
		gbc.weightx = 0.1;
		pFermi.add(cbFermi, gbc);
		gbc.setNewRow(0.0, 1);
		pFermiSub.add(new CbLabel(resBTmoleX.getString("LAB_INITIAL_TEMP")), gbc);
		gbc.weightx = 0.1;
		pFermiSub.add(tfInitTemp, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pFermiSub.add(new CbLabel(resBCbasics.getString("UNIT_KELVIN")), gbc);

		gbc.setNewRow(0.0, 1);
		pFermiSub.add(new CbLabel(resBTmoleX.getString("LAB_FINAL_TEMP")), gbc);
		gbc.weightx = 0.1;
		pFermiSub.add(tfFinalTemp, gbc);
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pFermiSub.add(new CbLabel(resBCbasics.getString("UNIT_KELVIN")), gbc);

		gbc.setNewRow(0.0, 1);
		pFermiSub.add(new CbLabel(resBTmoleX.getString("LAB_ANNEALING_FACTOR")), gbc);
		gbc.weightx = 0.1;
		pFermiSub.add(tfAnnFactor, gbc);
		tfAnnFactor.setToolTipText(resBTmoleX.getString("LAB_ANNEALING_FACTOR"));

		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pFermiSub.add(Box.createHorizontalGlue(), gbc);
		gbc.setNewRow(0.0, 1);
		pFermiSub.add(new CbLabel(resBTmoleX.getString("LAB_GAP_CRIT")), gbc);
		gbc.weightx = 0.1;
		pFermiSub.add(tfGapCrit, gbc);
		tfGapCrit.setToolTipText(resBTmoleX.getString("TT_CRITERION_FOR_HOMO_LUMO_GAP"));

		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pFermiSub.add(new CbLabel(resBCbasics.getString("UNIT_EV")), gbc);
		gbc.setNewRow(0.0, 1);
		pFermiSub.add(new CbLabel(resBTmoleX.getString("LAB_STOP_CRIT")), gbc);
		pFermiSub.add(tfStopCrit, gbc);
		tfStopCrit.setToolTipText(resBTmoleX.getString("TT_CRITERION_FOR_STOP"));
		gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
		pFermiSub.add(new CbLabel(resBCbasics.getString("UNIT_HARTREE")), gbc);

		gbc.setGBCweightxyf(0.1, 0.1, GridBagConstraints.BOTH);
		pFermi.add(pFermiSub, gbc);
		// The sub-panel starts disabled; cbFermi toggles it in actionPerformed, and
		// setFermiSettings sets it on load.
		enablePanel(pFermiSub, false);
		gbc.weighty = 0.5;
		pFermi.add(Box.createGlue(), gbc);
	}

	/**
	 * Checked only while Fermi smearing is on; the && chain stops at the first failing field. Both
	 * temperatures use JHelper.GT_0, the other three the plain number check.
	 */
	private boolean checkFermiPanel() {
		boolean checkOk = true;

		if (cbFermi.isSelected()) {
			checkOk = JHelper.checkDoubleValueWithParam(tfInitTemp.getText(), resBTmoleX
					.getString("LAB_INITIAL_TEMP"), JHelper.GT_0, tfInitTemp)
					&& JHelper.checkDoubleValueWithParam(tfFinalTemp.getText(), resBTmoleX
							.getString("LAB_FINAL_TEMP"), JHelper.GT_0, tfFinalTemp)
					&& JHelper.checkDoubleValueShowWarning(tfAnnFactor.getText(), resBTmoleX
							.getString("LAB_ANNEALING_FACTOR"), true, tfAnnFactor)
					&& JHelper.checkDoubleValueShowWarning(tfGapCrit.getText(), resBTmoleX
							.getString("LAB_GAP_CRIT"), true, tfGapCrit)
					&& JHelper.checkDoubleValueShowWarning(tfStopCrit.getText(), resBTmoleX
							.getString("LAB_STOP_CRIT"), true, tfStopCrit);
		}
		return checkOk;
	}

	/**
	 * Unchecking changes only the activation flag; the five suboptions stay as last written and
	 * reappear on load if the field is activated again.
	 */
	private void setFermiSettingsToTemplate() {
		if (cbFermi.isSelected()) {
			actTemplate.getControlData().getControlField("fermi").setActive(true);
			actTemplate.getControlData().getControlField("fermi")
					.setSubOption("tmstrt", tfInitTemp.getText());
			actTemplate.getControlData().getControlField("fermi")
					.setSubOption("tmend", tfFinalTemp.getText());
			actTemplate.getControlData().getControlField("fermi")
					.setSubOption("tmfac", tfAnnFactor.getText());
			actTemplate.getControlData().getControlField("fermi")
					.setSubOption("hlcrt", tfGapCrit.getText());
			actTemplate.getControlData().getControlField("fermi")
					.setSubOption("stop", tfStopCrit.getText());
		} else {
			actTemplate.getControlData().getControlField("fermi").setActive(false);
		}
	}

	/**
	 * An active "fermi" field is expected to carry all five suboptions, as getContent is called on
	 * each; an inactive one resets the fields to the same default keys used at construction.
	 */
	private void setFermiSettings(final Template template) {
		if (template.getControlData().getControlField("fermi").isActive()) {
			cbFermi.setSelected(true);
			tfInitTemp.setText(template.getControlData().getControlField("fermi")
					.getSubOption("tmstrt").getContent());
			tfFinalTemp.setText(template.getControlData().getControlField("fermi")
					.getSubOption("tmend").getContent());
			tfAnnFactor.setText(template.getControlData().getControlField("fermi")
					.getSubOption("tmfac").getContent());
			tfGapCrit.setText(template.getControlData().getControlField("fermi")
					.getSubOption("hlcrt").getContent());
			tfStopCrit.setText(template.getControlData().getControlField("fermi")
					.getSubOption("stop").getContent());
		}
		// default is not set
		else {
			cbFermi.setSelected(false);
			tfInitTemp.setText(resBTmoleX.getString("DEF_VALUE_300.0"));
			tfFinalTemp.setText(resBTmoleX.getString("DEF_VALUE_150.0"));
			tfAnnFactor.setText(resBTmoleX.getString("DEF_VALUE_0.98"));
			tfGapCrit.setText(resBTmoleX.getString("DEF_VALUE_0.1"));
			tfStopCrit.setText(resBTmoleX.getString("DEF_VALUE_0.001"));

		}
		enablePanel(pFermiSub, cbFermi.isSelected());
	}

	/**
	 * Only direct children change; children of nested panels keep their state, which is why
	 * enablePeriodic handles pkInput separately.
	 */
	private void enablePanel(final CbPanel panel, final boolean enable) {
		for (Component c : panel.getComponents()) {
			c.setEnabled(enable);
		}
	}

	// job type panel init
	private void initJobTypePanel() {

		initGeoOptOptionsPanel();
		initSpectrumPanel();
		initPolarizabilityPanel();
		initPanelFukui();
		
		// JobMenu gets this panel as its JobMenuInterface, so a job selection calls
		// actionJobTypeSelection.
		jobMenu = new JobMenu(this);

		gbc.setGBCweightxywf(1.0, 0.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		pJobType.add(jobMenu ,gbc);
		
		gbc.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pJobType.add(pJobGeoOptOptions, gbc);
		
		// The option panels are stacked in one column; setJobTypeOptionsVisibleAndDefault shows
		// only those the selected job uses.
		gbc.setGBCweightxywf(0.1, 0.0, GridBagConstraints.REMAINDER, GridBagConstraints.BOTH);
		
		pJobType.add(pSpectrum, gbc);
		pJobType.add(pPolarizability, gbc);
		pJobType.add(pPlotOrbitals, gbc);
		pJobType.add(pFukui, gbc);

		// add glue to align vertical
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 0.1;
		pJobType.add(Box.createHorizontalGlue(), gbc);
	}

	/**
	 * Hides every option panel, then shows those the selected job uses. setDefaults true, from a
	 * user job choice or setSettings with defaults, also resets their values; false only changes
	 * visibility. setJobTypeOptionsFromTemplate and setJobTypeOptionsToTemplate decide mostly by
	 * the visibility set here, so this runs first.
	 */
	private void setJobTypeOptionsVisibleAndDefault(final boolean setDefaults) {

		pJobGeoOptOptions.setVisible(false);
		pSpectrum.setVisible(false);
		pPolarizability.setVisible(false);
		pPlotOrbitals.setVisible(false);
		pFukui.setVisible(false);

		// enable panel geo ex gradient.
		if (jobMenu.selJobTypeIsGeo()) {
			pJobGeoOptOptions.setVisible(true);
			if (setDefaults) {
				cbInternalCoordinates.setSelected(true);
				// Cell-parameter optimization is shown when the template's level is DFT_PERIODIC
				// and hidden otherwise. The defaults always leave it unselected.
				if (actTemplate != null && actTemplate.getJobType().getLevel() == JobType.DFT_PERIODIC) {
					cbOptimizeCellParameters.setVisible(true);
				} else {
					cbOptimizeCellParameters.setVisible(false);
				}
				cbOptimizeCellParameters.setSelected(false);
				cbWeightDerivatives.setSelected(false);
			}
		} else {
			if (setDefaults) {
				cbInternalCoordinates.setSelected(false);
				if (actTemplate != null && actTemplate.getJobType().getLevel() == JobType.DFT_PERIODIC) {
					cbOptimizeCellParameters.setVisible(true);
				} else {
					cbOptimizeCellParameters.setVisible(false);
				}
				cbOptimizeCellParameters.setSelected(false);
				cbWeightDerivatives.setSelected(false);
			}
		}

		// Visibility follows jobMenu's identifier, while the default setters read actTemplate's
		// identifier, which actionJobTypeSelection updates before calling this.
		if (spectrumIsUsedFor(jobMenu.getActJobTypeIdentifier())) {
			if (setDefaults) {
				setSpectrumDefaults();
			}
			pSpectrum.setVisible(true);
		}

		if (polarizabilityIsUsedFor(jobMenu.getActJobTypeIdentifier())) {
			if (setDefaults) {
				setPolarizabilityDefaults();
			}
			pPolarizability.setVisible(true);
		}

		if (fukuiIsUsedFor(jobMenu.getActJobTypeIdentifier())) {
			if (setDefaults) {
				setFukuiDefaults();
			}
			pFukui.setVisible(true);
		}

		// Plot orbitals have no defaults here; their values come from the template or from the
		// reset at the end of setJobTypeMethod.
		if (plotOrbitalsIsUsedFor(jobMenu.getActJobTypeIdentifier())) {
			pPlotOrbitals.revalidate();
			pPlotOrbitals.setVisible(true);
		}

		pJobType.revalidate();
		pJobType.repaint();
	}

	private void setJobTypeOptionsFromTemplate() {

		// visible and defaults set depending on job type already
		if (pJobGeoOptOptions.isVisible()) {
			setGeoOptOptions(actTemplate);
		}
		if (pSpectrum.isVisible()) {
			setSpectrumFromTemplate();
		}
		if (pPolarizability.isVisible()) {
			setPolarizabilityFromTemplate();
		}
		if (pPlotOrbitals.isVisible()) {
			setPlotOrbitalsFromTemplate();
		}
		if (pFukui.isVisible()) {
			setFukuiFromTemplate(actTemplate);
		}
	}

	/**
	 * Geometry options are chosen by the template's geo flag rather than panel visibility, and
	 * their check does not change the returned flag; polarizability has no check.
	 */
	private boolean checkJobSettings() {
		boolean checkOk = true;

		// visible and defaults set depending on job type already
		if (actTemplate.getJobType().isGeo()) {
			checkGeoOptOptions();
		}
		if (pSpectrum.isVisible() && !checkSpectrumPanel()) {
			checkOk = false;
		}
		if (pPlotOrbitals.isVisible() && !pPlotOrbitals.checkValues()) {
			checkOk = false;
		}

		// checking fukui
		if (pFukui.isVisible() && !checkFukuiOptions()) {
			checkOk = false;
		}
		return checkOk;
	}

	/**
	 * Spectrum runs first and sets the method with the excited-state code; polarizability and
	 * Fukui set the method again when shown, so for those jobs their method is the one kept.
	 */
	private void setJobTypeOptionsToTemplate() {

		if (pSpectrum.isVisible()) {
			setSpectrumToTemplate();
		}
		if (pPlotOrbitals.isVisible()) {
			setPlotOrbitalsToTemplate();
		}
		if (actTemplate.getJobType().isGeo()) {
			setGeoOptOptionsToTemplate();
		}
		if (pPolarizability.isVisible()) {
			setPolarizabilityToTemplate();
		}
		if (pFukui.isVisible()) {
			setFukuiOptionsToTemplate();
		}

	}

	private void initGeoOptOptionsPanel() {

		// Defaults come from TmoleXRessources; setGeoOptOptions keeps them whenever the template
		// stores 0.
		tfEnergy = new CbTextField(String.valueOf(TmoleXRessources.getEnergyConvergence()), 10);
		tfEnergy.setHorizontalAlignment(SwingConstants.RIGHT);
		tfGradient = new CbTextField(String.valueOf(TmoleXRessources.getGradientNorm()), 10);
		tfGradient.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMaxNoCycles = new CbLabel(resBTmoleX.getString("LAB_MAX_NO_OF_CYCLES"));
		tfMaxNoCycles = new CbTextField(String.valueOf(TmoleXRessources.getNoOfCycles()), 5);
		tfMaxNoCycles.setHorizontalAlignment(SwingConstants.RIGHT);
		cbInternalCoordinates = new CbCheckBox(resBTmoleX
				.getString("RB_USE_INTERNAL_REDUNDANT_COORDINATES"));

		tfEnergy.addActionListener(modifyListener);
		tfGradient.addActionListener(modifyListener);
		tfMaxNoCycles.addActionListener(modifyListener);
		cbInternalCoordinates.addActionListener(modifyListener);
		cbOptimizeCellParameters.addActionListener(modifyListener);
		cbWeightDerivatives.addActionListener(modifyListener);

		tfEnergy.addFocusListener(this);
		tfGradient.addFocusListener(this);
		tfMaxNoCycles.addFocusListener(this);

		gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pJobGeoOptOptions.add(new CbLabel(resBCbasics.getString("LAB_ENERGY")), gbc);
		gbc.weightx = 0.1;
		pJobGeoOptOptions.add(tfEnergy, gbc);
		gbc.setNewRow(0.0, 1);
		pJobGeoOptOptions.add(new CbLabel(resBTmoleX.getString("LAB_HTML_10_HARTREE")), gbc);
		gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
		pJobGeoOptOptions.add(Box.createHorizontalGlue(), gbc);

		gbc.setNewRow(0.0, 1);
		pJobGeoOptOptions.add(new CbLabel(resBTmoleX.getString("LAB_GRADIENT_NORM")), gbc);
		gbc.weightx = 0.1;
		pJobGeoOptOptions.add(tfGradient, gbc);
		gbc.setNewRow(0.0, 1);
		pJobGeoOptOptions.add(
				new CbLabel(resBTmoleX.getString("LAB_HTML_DE_DXYZ_10_HARTREE_BOHR")), gbc);
		gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
		pJobGeoOptOptions.add(Box.createHorizontalGlue(), gbc);

		gbc.setNewRow(0.0, 1);
		pJobGeoOptOptions.add(lblMaxNoCycles, gbc);
		gbc.weightx = 0.1;
		pJobGeoOptOptions.add(tfMaxNoCycles, gbc);
		gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
		pJobGeoOptOptions.add(Box.createHorizontalGlue(), gbc);

		// add internal coordinates to normal geo-opt settings:
		gbc.setNewRow(0.0, 1);
		pJobGeoOptOptions.add(cbInternalCoordinates, gbc);
		pJobGeoOptOptions.add(cbWeightDerivatives, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pJobGeoOptOptions.add(cbOptimizeCellParameters, gbc);

		// hidden and unselected by default
		cbOptimizeCellParameters.setVisible(false);
		cbOptimizeCellParameters.setSelected(false);
		cbWeightDerivatives.setSelected(false);
		pJobGeoOptOptions.setVisible(false);
	}

	/**
	 * Zero counts as not set: cycles, energy and gradient replace the field text only when
	 * non-zero. The three checkbox flags are copied in every case.
	 */
	private void setGeoOptOptions(final Template template) {

		if (template.getJobType().getParamGeoCycles() != 0) {
			tfMaxNoCycles.setText(String.valueOf(template.getJobType().getParamGeoCycles()));
		}
		if (template.getJobType().getParamGeoEnergy() != 0) {
			tfEnergy.setText(String.valueOf(template.getJobType().getParamGeoEnergy()));
		}
		if (template.getJobType().getParamGeoGradient() != 0) {
			tfGradient.setText(String.valueOf(template.getJobType().getParamGeoGradient()));
		}
		if (template.isCreateInternalCoords()) {
			cbInternalCoordinates.setSelected(true);
		} else {
			cbInternalCoordinates.setSelected(false);
		}

		if (template.getJobType().isIncludeWeightDerivatives()) {
			cbWeightDerivatives.setSelected(true);
		} else {
			cbWeightDerivatives.setSelected(false);
		}

		if (template.getJobType().isOptimizeCell()) {
			cbOptimizeCellParameters.setSelected(true);
		} else {
			cbOptimizeCellParameters.setSelected(false);
		}
	}

	/**
	 * Integer checks with JHelper.NE_0 in the order cycles, energy, gradient; the chain stops at
	 * the first failure.
	 */
	private boolean checkGeoOptOptions() {
		boolean okay = true;
		if (!JHelper.checkIntValueWithParam(tfMaxNoCycles.getText(), lblMaxNoCycles.getText(),
				JHelper.NE_0, tfMaxNoCycles)) {
			okay = false;
		} else if (!JHelper.checkIntValueWithParam(tfEnergy.getText(), resBCbasics
				.getString("LAB_ENERGY"), JHelper.NE_0, tfEnergy)) {
			okay = false;
		} else if (!JHelper.checkIntValueWithParam(tfGradient.getText(),
				resBTmoleX.getString("LAB_GRADIENT_NORM"), JHelper.NE_0, tfGradient)) {
			okay = false;
		}
		return okay;
	}

	/**
	 * Reads trimmed text as integers; also called from setCurrentValuesForGeoParams, which fills
	 * the fields first.
	 */
	private void setGeoOptOptionsToTemplate() {
		actTemplate.getJobType().setParamGeoCycles(
				JHelper.getIntegerFromString(tfMaxNoCycles.getText().trim()));
		actTemplate.getJobType().setParamGeoEnergy(
				JHelper.getIntegerFromString(tfEnergy.getText().trim()));
		actTemplate.getJobType().setParamGeoGradient(
				JHelper.getIntegerFromString(tfGradient.getText().trim()));
		actTemplate.setCreateInternalCoords(cbInternalCoordinates.isSelected());
		actTemplate.getJobType().setIncludeWeightDerivatives(cbWeightDerivatives.isSelected());
		actTemplate.getJobType().setOptimizeCell(cbOptimizeCellParameters.isSelected());
	}

	// panel excited states/ spectrum:
	private void initSpectrumPanel() {
		pSpectrum = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_EXCITED_STATES"));

		rbSinglet = new CbRadioButton(resBTmoleX.getString("RB_SINGLET"));
		rbTriplet = new CbRadioButton(resBTmoleX.getString("RB_TRIPLET"));

		comboRpaTda = new CbComboBox(RPA_COMBO);

		cbUnrestricted = new CbCheckBox(resBTmoleX.getString("RB_UNRESTRICTED"));
		lblNoExcitations = new CbLabel(resBTmoleX.getString("LAB_NO_OF_EXCITATIONS"));
		lblExcitedStateFollow = new CbLabel(resBTmoleX
				.getString("LAB_NO_OF_EXCITED_STATE_TO_FOLLOW"));

		// Starts with the DEF_VALUE_5 text; setSpectrumDefaults switches it to DEF_VALUE_1 for
		// jobs that follow one excited state.
		tfNo = new CbTextField(resBTmoleX.getString("DEF_VALUE_5"), 5);
		tfNo.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUnit = new CbLabel(resBTmoleX.getString("LAB_UNIT"));
		comboUnits = new CbComboBox(JobType.UNITS);
		// The initial unit is the UNIT_1_CM entry, which excitedSelected writes as "rcm".
		comboUnits.setSelectedItem(CbConfiguration.resBCbasics.getString("UNIT_1_CM"));

		// disabled by default
		rbSinglet.setEnabled(false);
		rbTriplet.setEnabled(false);
		// RPA/TDA is enabled later only by enableMethodByLevel for DFT-type levels, the spin
		// radios only by enableRbSingletTriplet when the multiplicity is automatic.
		comboRpaTda.setEnabled(false);
		cbUnrestricted.setEnabled(false);
		lblExcitedStateFollow.setVisible(false);

		rbSinglet.addActionListener(modifyListener);
		rbTriplet.addActionListener(modifyListener);
		comboRpaTda.addActionListener(modifyListener);
		tfNo.addActionListener(modifyListener);
		tfNo.addFocusListener(this);
		comboUnits.addActionListener(modifyListener);

		bgSinTrip.add(rbSinglet);
		bgSinTrip.add(rbTriplet);

		CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		
		gbc.setNewRow(0.0, 1);
		pSpectrum.add(rbSinglet, gbc);
		pSpectrum.add(rbTriplet, gbc);

		gbc.setNewRow(0.0, 2);
		// Indents the RPA/TDA combo by 60 pixels, then restores the standard insets on this local
		// constraints object.
		gbc.insets = new Insets(2, 60, 2, 2);
		pSpectrum.add(comboRpaTda, gbc);
		gbc.insets = CbGbConstraints.GBC_INSETS;

		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pSpectrum.add(Box.createHorizontalGlue(), gbc);

		gbc.setNewRow(0.0, 1);
		pSpectrum.add(cbUnrestricted, gbc);

		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pSpectrum.add(Box.createHorizontalGlue(), gbc);

		gbc.setNewRow(0.0, 1);
		pSpectrum.add(lblNoExcitations, gbc);
		gbc.setNewRow(0.0, 2);
		pSpectrum.add(lblExcitedStateFollow, gbc);

		gbc.setNewRow(0.0, 1);
		pSpectrum.add(tfNo, gbc);

		gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pSpectrum.add(Box.createHorizontalGlue(), gbc);

		gbc.setNewRow(0.0, 1);
		pSpectrum.add(lblUnit, gbc);
		pSpectrum.add(comboUnits, gbc);

		// add glue to align vertical
		gbc.setGBCweightxywf(1.0, 0.2, GridBagConstraints.REMAINDER, GridBagConstraints.BOTH);
		pSpectrum.add(Box.createHorizontalGlue(), gbc);
	}

	/**
	 * Automatic multiplicity enables singlet and triplet, selects singlet and clears unrestricted;
	 * a fixed multiplicity clears both radios, disables them and selects unrestricted. With
	 * neither radio selected, excitedSelected and getExcitedGeoSelected add nothing for spin.
	 */
	private void enableRbSingletTriplet() {
		if (cbMultiplicity.getSelectedItem()
				.equals(resBTmoleX.getString("DEF_MULTIPLICITY_AUTOMATIC"))) {
			rbSinglet.setEnabled(true);
			rbTriplet.setEnabled(true);
			rbSinglet.setSelected(true);
			cbUnrestricted.setSelected(false);
		}

		else {
			bgSinTrip.clearSelection();
			rbSinglet.setEnabled(false);
			rbTriplet.setEnabled(false);
			cbUnrestricted.setSelected(true);
		}
	}

	/**
	 * True for the KEY_JOB_TYPE_UV_VIS, KEY_JOB_TYPE_SP_EX, KEY_JOB_TYPE_GEO_EX and
	 * KEY_JOB_TYPE_SP_EX_GRAD identifiers.
	 */
	private boolean spectrumIsUsedFor(final String identifier) {
		if (TmoleX.getResBString("KEY_JOB_TYPE_UV_VIS").equals(identifier)
				|| TmoleX.getResBString("KEY_JOB_TYPE_SP_EX").equals(identifier)
				|| TmoleX.getResBString("KEY_JOB_TYPE_GEO_EX").equals(identifier)
				|| TmoleX.getResBString("KEY_JOB_TYPE_SP_EX_GRAD").equals(
						identifier)) {
			return true;
		}
		return false;
	}

	/**
	 * Defaults depend on the template's identifier: UV_VIS and SP_EX get DEF_VALUE_5 excitations
	 * with the unit visible and set to nm; GEO_EX and SP_EX_GRAD get DEF_VALUE_1 as the state to
	 * follow and hide the unit. Any other identifier changes nothing.
	 */
	private void setSpectrumDefaults() {
		// set applying job dependent default options (defaults)
		if (actTemplate.getJobType().getIdentifier().equals(
				TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_UV_VIS"))
				|| actTemplate.getJobType().getIdentifier().equals(
						TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_SP_EX"))) {

			tfNo.setText(resBTmoleX.getString("DEF_VALUE_5"));

			comboUnits.setVisible(true);
			comboUnits.setSelectedItem(CbConfiguration.resBCbasics.getString("UNIT_NM"));
			lblUnit.setVisible(true);
			lblNoExcitations.setVisible(true);
			lblExcitedStateFollow.setVisible(false);
		} else if (actTemplate.getJobType().getIdentifier().equals(
				TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_GEO_EX"))
				|| actTemplate.getJobType().getIdentifier().equals(
						TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_SP_EX_GRAD"))) {

			tfNo.setText(resBCbasics.getString("DEF_VALUE_1"));
			comboUnits.setVisible(false);
			lblUnit.setVisible(false);
			lblNoExcitations.setVisible(false);
			lblExcitedStateFollow.setVisible(true);
		}
	}

	/**
	 * Applies the identifier defaults first, then the stored flags; a blank stored count or unit
	 * keeps the default.
	 */
	private void setSpectrumFromTemplate() {

		setSpectrumDefaults();

		// set settings
		cbUnrestricted.setSelected(actTemplate.isUnrestricted());
		if (actTemplate.isTriplet()) {
			rbTriplet.setSelected(true);
		} else {
			rbSinglet.setSelected(true);
		}

		if (actTemplate.isTDA()) {
			comboRpaTda.setSelectedItem(resBTmoleX.getString("LAB_TDA"));
		} else {
			comboRpaTda.setSelectedItem(resBTmoleX.getString("LAB_RPA"));
		}

		if (actTemplate.getNoOfExcitations() != null && actTemplate.getNoOfExcitations().length() > 0) {
			tfNo.setText(actTemplate.getNoOfExcitations());
		}

		if (actTemplate.getUnit() != null && actTemplate.getUnit().length() > 0) {
			comboUnits.setSelectedItem(actTemplate.getUnit());
		}
	}

	/**
	 * The label passed matches whichever label is visible, the count of excitations or the state
	 * to follow.
	 */
	private boolean checkSpectrumPanel() {
		String label = lblNoExcitations.getText();
		if (lblExcitedStateFollow.isVisible()) {
			label = lblExcitedStateFollow.getText();
		}
		return JHelper.checkDoubleValueShowWarning(tfNo.getText(), label, true, tfNo);
	}

	// copies the excited state options to the template
	private void setSpectrumToTemplate() {
		// excitedSelected repeats these writes and also updates the "spectrum" and "cdspectrum"
		// fields.
		actTemplate.setUnrestricted(cbUnrestricted.isSelected());
		actTemplate.setTriplet(rbTriplet.isSelected());
		actTemplate.setTDA(comboRpaTda.getSelectedItem().equals(
				resBTmoleX.getString("LAB_TDA")));
		actTemplate.setNoOfExcitations(tfNo.getText());
		actTemplate.setUnit((String) comboUnits.getSelectedItem());

		// set method for excited states
		if (!actTemplate.getJobType().isGeo()) {
			// Non-geometry jobs keep their method and only update the excited code; geometry jobs
			// switch to EX_STATE with the code from getExcitedGeoSelected.
			actTemplate.getJobType().setMethod(actTemplate.getJobType().getMethod(), false,
					excitedSelected());
		} else {
			actTemplate.getJobType().setMethod(JobType.EX_STATE, false, getExcitedGeoSelected());
		}
	}

	private void initPolarizabilityPanel() {

		pPolarizability = new CbPanel(new GridBagLayout(), resBTmoleX
				.getString("PT_POLARIZABILITY"));
		final CbPanel pFreq = new CbPanel(new GridBagLayout());

		final ButtonGroup bgStatDyn = new ButtonGroup();

		lblOpticalR = new CbLabel(strOpticalR);
		lblRaman = new CbLabel(strRaman);
		rbStatic = new CbRadioButton(resBTmoleX.getString("RB_STATIC"));
		rbStatic.setSelected(true);
		rbDynamic = new CbRadioButton(resBTmoleX.getString("RB_DYNAMIC"));
		taFrequencies = new CbTextArea(5, 2);
		spFrequencies = new JScrollPane(taFrequencies);
		spFrequencies.setBorder(BorderFactory.createTitledBorder(null, resBTmoleX
				.getString("PT_AT_FREQUENCY"), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, CFont.BORDER_BOLD));
		lblFreqUnit = new CbLabel(resBTmoleX.getString("LAB_UNIT"));
		comboUnitsFreq = new CbComboBox(JobType.UNITS);
		comboUnitsFreq.setSelectedItem(CbConfiguration.getResBString("UNIT_NM"));

		// Frequency widgets start disabled, matching rbStatic being selected.
		enableFreqDyn(false);

		rbStatic.addActionListener(modifyListener);
		rbDynamic.addActionListener(modifyListener);
		taFrequencies.addFocusListener(this);

		bgStatDyn.add(rbStatic);
		bgStatDyn.add(rbDynamic);

		rbStatic.addActionListener(this);
		rbDynamic.addActionListener(this);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.setGBCweightxywf(0.1, 0.0, 1, GridBagConstraints.HORIZONTAL);
		pPolarizability.add(lblRaman, gbc);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.setGBCweightxywf(0.0, 0.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
		pFreq.add(lblOpticalR, gbc);

		gbc.gridwidth = 1;
		pFreq.add(rbStatic, gbc);
		pFreq.add(rbDynamic, gbc);
		pFreq.add(lblFreqUnit, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pFreq.add(comboUnitsFreq, gbc);
		gbc.gridwidth = 1;
		pFreq.add(Box.createHorizontalGlue(), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 0.1;
		pFreq.add(spFrequencies, gbc);
		pPolarizability.add(pFreq, gbc);

		pPolarizability.setVisible(false);
	}

	private boolean polarizabilityIsUsedFor(final String identifier) {
		if (TmoleX.getResBString("KEY_JOB_TYPE_RAMAN").equals(identifier)
				|| TmoleX.getResBString("KEY_JOB_TYPE_OR_DYN").equals(identifier)
				|| TmoleX.getResBString("KEY_JOB_TYPE_DYN_HYP_POL").equals(identifier)) {
			return true;
		}
		return false;
	}

	/**
	 * doClick, unlike setSelected, fires the radio's action listeners, so actionPerformed updates
	 * the frequency widgets and modifyListener runs, writing only when enableModify is true. The
	 * Raman job clicks neither radio.
	 */
	private void setPolarizabilityDefaults() {
		// defaults depending on job:
		if (actTemplate.getJobType().getIdentifier().equals(TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_RAMAN"))) {
			lblRaman.setVisible(true);
			lblOpticalR.setVisible(false);
		} else if (actTemplate.getJobType().getIdentifier().equals(
				TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_OR_DYN"))
				|| actTemplate.getJobType().getIdentifier().equals(
						TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_DYN_HYP_POL"))) {

			rbDynamic.doClick();
			lblRaman.setVisible(false);
			lblOpticalR.setVisible(true);

		} else {
			rbStatic.doClick();
		}

		// A frequency list is filled only when empty: the OR_DYN job gets
		// StartJobPanel.NATRIUM_D_LINE, DYN_HYP_POL gets StartJobPanel.FREQUENCIES.
		if (taFrequencies.getText().isEmpty()) {
			if (actTemplate.getJobType().getIdentifier().equals(
					TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_OR_DYN"))) {
				taFrequencies.setText(StartJobPanel.NATRIUM_D_LINE);
			} else if (actTemplate.getJobType().getIdentifier().equals(
					TmoleX.resBTmoleX.getString("KEY_JOB_TYPE_DYN_HYP_POL"))) {
				taFrequencies.setText(StartJobPanel.FREQUENCIES);
			}
		}
	}
	private void enableFreqDyn(final boolean enable) {
		taFrequencies.setEnabled(enable);
		spFrequencies.setEnabled(enable);
		lblFreqUnit.setEnabled(enable);
		comboUnitsFreq.setEnabled(enable);
	}

	/**
	 * Codes: 30 for polarizability, 60 for hyperpolarizability, plus 1 when static is selected.
	 * Example: hyper with dynamic gives 60; non-hyper with static gives 31, the same value
	 * setJobTypeMethod passes for the static polarizability job.
	 */
	private int polarizabilitySelected(final boolean hyper) {
		int excited = 0;

		if (hyper) {
			excited = 60;
		} else {
			excited = 30;
		}

		if (rbStatic.isSelected()) {
			excited++;
		}

		return excited;
	}

	// set settings similar to excited states:
	private void setPolarizabilityFromTemplate() {
		// frequency list set if available
		if (actTemplate.getFrequency() != null && actTemplate.getFrequency().length() > 0) {
			// setSelected fires no action event, so the frequency widgets keep the enabled state
			// they already had.
			taFrequencies.setText(actTemplate.getFrequency());
			rbDynamic.setSelected(true);
		} else {
			rbStatic.setSelected(true);
		}

		// With no stored list, a job name containing "hyper" gets StartJobPanel.FREQUENCIES and
		// any other gets StartJobPanel.NATRIUM_D_LINE.
		if (taFrequencies.getText().isEmpty()) {
			if (jobMenu.getActJobTypeName().contains("hyper")) {
				taFrequencies.setText(StartJobPanel.FREQUENCIES);
			} else {
				taFrequencies.setText(StartJobPanel.NATRIUM_D_LINE);
			}
		}

	}

	/**
	 * Dynamic stores unit and frequency list; static clears both to null, which
	 * setPolarizabilityFromTemplate reads as static on the next load.
	 */
	private void setPolarizabilityToTemplate() {

		if (rbDynamic.isSelected()) {
			actTemplate.setUnit((String) comboUnitsFreq.getSelectedItem());
			actTemplate.setFrequency(taFrequencies.getText());
		} else {
			actTemplate.setUnit(null);
			actTemplate.setFrequency((String) null);
		}

		// set method, this is shown earlier in layout but has to be set later
		// here
		actTemplate.getJobType().setMethod(
				actTemplate.getJobType().getMethod(),
				false,
				polarizabilitySelected(jobMenu.getActJobTypeName().contains("hyper")));
	}

	private void initPanelFukui() {
		pFukui = new CbPanel(new GridBagLayout(), resBTmoleX
				.getString("PT_FUKUI_INDICES_AND_FUNCTION"));
		tfChargeFukui1 = new CbTextField(resBTmoleX.getString("DEF_VALUE_M1"), 5);
		tfMultiplicityFukui1 = new CbTextField(resBTmoleX.getString("DEF_VALUE_2"), 5);
		tfChargeFukui2 = new CbTextField(resBTmoleX.getString("DEF_VALUE_1"), 5);
		tfMultiplicityFukui2 = new CbTextField(resBTmoleX.getString("DEF_VALUE_1"), 5);

		gbc.gridwidth = 1;
		gbc.weightx = 0.01;

		pFukui.add(new CbLabel(resBTmoleX.getString("LAB_CHARGE_FOR_FUKUI1")), gbc);
		pFukui.add(tfChargeFukui1, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.99;
		pFukui.add(Box.createHorizontalGlue(), gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0.01;
		pFukui.add(new CbLabel(resBTmoleX.getString("LAB_MULTIPLICITY_FOR_FUKUI1")),
				gbc);
		pFukui.add(tfMultiplicityFukui1, gbc);
		gbc.weightx = 0.99;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pFukui.add(Box.createHorizontalGlue(), gbc);

		gbc.gridwidth = 1;
		gbc.weightx = 0.01;
		pFukui.add(new CbLabel(resBTmoleX.getString("LAB_CHARGE_FOR_FUKUI2")), gbc);
		pFukui.add(tfChargeFukui2, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.99;
		pFukui.add(Box.createHorizontalGlue(), gbc);
		gbc.gridwidth = 1;

		gbc.weightx = 0.01;
		pFukui.add(new CbLabel(resBTmoleX.getString("LAB_MULTIPLICITY_FOR_FUKUI2")),
				gbc);
		pFukui.add(tfMultiplicityFukui2, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.99;
		pFukui.add(Box.createHorizontalGlue(), gbc);

		// Leaves the shared gbc with weightx 0.01 and REMAINDER width for the next init method.
		gbc.weightx = 0.01;
	}

	private boolean fukuiIsUsedFor(final String identifier) {
		if (TmoleX.getResBString("KEY_JOB_TYPE_FUKUI").equals(identifier)) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same keys that setFukuiFromTemplate falls back to for missing values.
	 */
	private void setFukuiDefaults() {
		// defaults:
		tfChargeFukui1.setText(resBTmoleX.getString("DEF_VALUE_M1"));
		tfMultiplicityFukui1.setText(resBTmoleX.getString("DEF_VALUE_2"));
		tfChargeFukui2.setText(resBTmoleX.getString("DEF_VALUE_1"));
		tfMultiplicityFukui2.setText(resBTmoleX.getString("DEF_VALUE_2"));
	}

	/**
	 * Each of the four values falls back to its default key on its own when the job type returns
	 * null.
	 */
	private void setFukuiFromTemplate(final Template template) {

		if (template.getJobType().getCharge1Fukui() != null) {
			tfChargeFukui1.setText(String.valueOf(template.getJobType().getCharge1Fukui()));
		} else {
			tfChargeFukui1.setText(resBTmoleX.getString("DEF_VALUE_M1"));
		}
		if (template.getJobType().getMultiplicity1Fukui() != null) {
			tfMultiplicityFukui1.setText(String.valueOf(template.getJobType().getMultiplicity1Fukui()));
		} else {
			tfMultiplicityFukui1.setText(resBTmoleX.getString("DEF_VALUE_2"));
		}
		if (template.getJobType().getCharge2Fukui() != null) {
			tfChargeFukui2.setText(String.valueOf(template.getJobType().getCharge2Fukui()));
		} else {
			tfChargeFukui2.setText(resBTmoleX.getString("DEF_VALUE_1"));
		}
		if (template.getJobType().getMultiplicity2Fukui() != null) {
			tfMultiplicityFukui2.setText(String.valueOf(template.getJobType().getMultiplicity2Fukui()));
		} else {
			tfMultiplicityFukui2.setText(resBTmoleX.getString("DEF_VALUE_2"));
		}
	}

	/**
	 * Integer checks with JHelper.NE_0 in field order; the chain stops at the first failure.
	 */
	private boolean checkFukuiOptions() {
		boolean okay = true;
		if (!JHelper.checkIntValueWithParam(tfChargeFukui1.getText(), resBTmoleX
				.getString("LAB_CHARGE_FOR_FUKUI1"), JHelper.NE_0, tfChargeFukui1)) {
			okay = false;
		} else if (!JHelper.checkIntValueWithParam(tfMultiplicityFukui1.getText(), resBTmoleX
				.getString("LAB_MULTIPLICITY_FOR_FUKUI1"), JHelper.NE_0, tfMultiplicityFukui1)) {
			okay = false;
		} else if (!JHelper.checkIntValueWithParam(tfChargeFukui2.getText(), resBTmoleX
				.getString("LAB_CHARGE_FOR_FUKUI2"), JHelper.NE_0, tfChargeFukui2)) {
			okay = false;
		} else if (!JHelper.checkIntValueWithParam(tfMultiplicityFukui2.getText(), resBTmoleX
				.getString("LAB_MULTIPLICITY_FOR_FUKUI2"), JHelper.NE_0, tfMultiplicityFukui2)) {
			okay = false;
		}
		return okay;
	}

	/**
	 * Empty fields keep the stored value. One try block covers all four, so the first unparsable
	 * field skips the rest and is logged at INFO. Method PROPERTY_FUKUI is set in every case.
	 */
	private void setFukuiOptionsToTemplate() {
		try {
			if (!tfChargeFukui1.getText().isEmpty()) {
				actTemplate.getJobType().setCharge1Fukui(Integer.parseInt(tfChargeFukui1.getText()));
			}

			if (!tfMultiplicityFukui1.getText().isEmpty()) {
				actTemplate.getJobType().setMultiplicity1Fukui(
						Integer.parseInt(tfMultiplicityFukui1.getText()));
			}

			if (!tfChargeFukui2.getText().isEmpty()) {
				actTemplate.getJobType().setCharge2Fukui(Integer.parseInt(tfChargeFukui2.getText()));
			}

			if (!tfMultiplicityFukui2.getText().isEmpty()) {
				actTemplate.getJobType().setMultiplicity2Fukui(
						Integer.parseInt(tfMultiplicityFukui2.getText()));
			}

		} catch (NumberFormatException nfe) {
			CbLog.getErrorLogger().log(Level.INFO, nfe.getMessage(), nfe);
		}

		// set method, this is shown earlier in layout but has to be set later
		// here
		actTemplate.getJobType().setMethod(JobType.PROPERTY_FUKUI, false, 0);
	}

	private boolean plotOrbitalsIsUsedFor(final String identifier) {
		if (TmoleX.getResBString("KEY_JOB_TYPE_MO_PLOT").equals(identifier)) {
			return true;
		}
		return false;
	}

	/**
	 * Orbitals are passed as text; setPlotOrbitalsToTemplate hands the panel's getters back
	 * unchanged.
	 */
	private void setPlotOrbitalsFromTemplate() {
		pPlotOrbitals.setPlotHomoFrom(Integer.toString(actTemplate.getJobType().getSelectedOrbitalHomo()));
		pPlotOrbitals.setPlotLumoTo(Integer.toString(actTemplate.getJobType().getSelectedOrbitalLumo()));
	}

	private void setPlotOrbitalsToTemplate() {
		actTemplate.getJobType().setSelectedOrbitalHomo(pPlotOrbitals.getPlotHomoFrom());
		actTemplate.getJobType().setSelectedOrbitalLumo(pPlotOrbitals.getplotLumoTo());
	}

	// sets the method of the job type depending on the selected job
	private void setJobTypeMethod() {
		// job not depending. default not set:
		actTemplate.getJobType().setGradient(false);
		// Gradient is reset and geo copied from the menu before the chain, so only branches that
		// set gradient leave it true. Branches compare the menu's job name with MI_JOB_ITEM_ keys;
		// an unmatched name sets method NONE.
		actTemplate.getJobType().setGeo(jobMenu.selJobTypeIsGeo(), true);
		// depending on method
		if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE"))) {
			actTemplate.getJobType().setMethod(JobType.EX_STATE, true, getExcitedGeoSelected());
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_ENERGY_GRADIENT"))) {
			actTemplate.getJobType().setGradient(true);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_IR"))) {
			actTemplate.getJobType().setMethod(JobType.FREQ, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_VCD"))) {
			actTemplate.getJobType().setMethod(JobType.VCD, true, excitedSelected());
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_UV_VIS"))) {
			actTemplate.getJobType().setMethod(JobType.EX_STATE, true, excitedSelected());
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_NMR"))) {
			actTemplate.getJobType().setMethod(JobType.NMR, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_RAMAN"))) {
			// Raman and optical rotation pass polarizabilitySelected(false), so the static/dynamic
			// radio decides between 30 and 31.
			actTemplate.getJobType().setMethod(JobType.EX_STATE, false, polarizabilitySelected(false));
			actTemplate.getJobType().setRaman(true);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_OPTICAL"))) {
			actTemplate.getJobType().setMethod(JobType.EX_STATE, false, polarizabilitySelected(false));
			actTemplate.getJobType().setRaman(false);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_DYNAMIC_HYPERPOLARIZABILITY"))) {
			actTemplate.getJobType().setMethod(JobType.EX_STATE, false, polarizabilitySelected(true));
			// no raman with dynamic hyperpolarizability
			actTemplate.getJobType().setRaman(false);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_STATIC_POLAR"))) {
			// Fixed codes 31 and 61 equal what polarizabilitySelected returns with static
			// selected, for false and true.
			actTemplate.getJobType().setMethod(JobType.EX_STATE, false, 31);
			actTemplate.getJobType().setRaman(false);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_STATIC_HYPERPOLARIZABILITY"))) {
			actTemplate.getJobType().setMethod(JobType.EX_STATE, false, 61);
			actTemplate.getJobType().setRaman(false);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_VE"))) {
			actTemplate.getJobType().setMethod(JobType.EX_STATE_VE, true, excitedSelected());
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_EXCITED_STATE_GD"))) {
			actTemplate.getJobType().setMethod(JobType.EX_STATE_GD, false, excitedSelected());
			actTemplate.getJobType().setGradient(true);
		}
		// add methods for all properties from group properties
		else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_MULLIKEN"))) {
			// Property jobs also need a gradient when the level is MP2, CC2 or ADC2.
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_MULLIKEN, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_PABOON"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_PABOON, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_WIBERG"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_WIBERG, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_LOEWDIN"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_LOEWDIN, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_NBO"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_NBO, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_MOMENTS"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_MOMENTS, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT_KOLLMAN"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_ESP_FIT_KOLLMAN, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_ESP_FIT"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_ESP_FIT, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_EPN"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_EPN, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_PLOT_ORBITALS"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_PLOT_ORBITALS, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_DENSITY_OF_STATES"))) {
			setGradientForLevel(actTemplate.getJobType().getLevel());
			actTemplate.getJobType().setMethod(JobType.PROPERTY_DOS, false, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_GROUND_STATE"))) {
			actTemplate.getJobType().setMethod(JobType.ONLY_GEO_OPT, true, 0);
		} else if (jobMenu.getActJobTypeName().equals(TmoleX.getResBString("MI_JOB_ITEM_FUKUI"))) {
			actTemplate.getJobType().setMethod(JobType.PROPERTY_FUKUI, false, 0);
		} else {
			actTemplate.getJobType().setMethod(JobType.NONE, false, 0);
		}
		// reset invalid orbital input for plotting orbitals
		if (!pPlotOrbitals.checkValues()) {
			pPlotOrbitals.setPlotHomoFrom("0");
			pPlotOrbitals.setPlotLumoTo("0");
		}
	}

	/**
	 * Selects the menu entry from the template identifier before the option panels are shown,
	 * since their visibility depends on the menu's current job.
	 */
	private void setJobTypeFromTemplate(final boolean defaults) {
		jobMenu.setActJobType(JobTypeItemValue.getItemValueFromJobTypeIdentifier(actTemplate.getJobType().getIdentifier()));
		setJobTypeOptionsVisibleAndDefault(defaults);
		setJobTypeOptionsFromTemplate();
	}

	/**
	 * Returns the excited-state code and writes the excited settings into the template and its
	 * "spectrum" and "cdspectrum" fields. Base 20; for levels other than CC2 and ADC2, an active
	 * "uhf" field adds 100 for TDA only, otherwise singlet adds 1, triplet 3 and TDA 100.
	 * Examples: singlet with RPA gives 21, triplet with TDA 123, uhf with TDA 120, any CC2 run 20.
	 */
	private int excitedSelected() {
		int excited = 0;

		final JobType jobtype = actTemplate.getJobType();
		// transfer everything to the template, visible or not
		actTemplate.setTriplet(rbTriplet.isSelected());
		actTemplate.setNoOfExcitations(tfNo.getText());
		actTemplate.setUnit((String) comboUnits.getSelectedItem());
		actTemplate.setTDA(comboRpaTda.getSelectedItem().equals(
				resBTmoleX.getString("LAB_TDA")));
		actTemplate.setUnrestricted(cbUnrestricted.isSelected());

		jobtype.setExcitedSettings(rbTriplet.isSelected(), null, tfNo.getText(), null,
				(String) comboUnits.getSelectedItem());
		excited = 20;

		// The UNIT_1_CM entry is written as "rcm"; any other unit as its combo text.
		if (comboUnits.getSelectedItem().equals(CbConfiguration.resBCbasics.getString("UNIT_1_CM"))) {
			actTemplate.getControlData().getControlField("spectrum").setContent("rcm");
			actTemplate.getControlData().getControlField("cdspectrum").setContent("rcm");
		} else {
			actTemplate.getControlData().getControlField("spectrum")
					.setContent((String) comboUnits.getSelectedItem());
			actTemplate.getControlData().getControlField("cdspectrum")
					.setContent((String) comboUnits.getSelectedItem());
		}

		// levels CC2 and ADC2 keep the base value
		if (jobtype.getLevel() != JobType.CC2 && jobtype.getLevel() != JobType.ADC2) {

			if (actTemplate.getControlData().getControlField("uhf").isActive()) {
				if (comboRpaTda.getSelectedItem().equals(resBTmoleX.getString("LAB_TDA"))) {
					excited += 100;
				}
			} else { // normal excited states
				if (rbSinglet.isSelected()) {
					excited += 1;
				} else if (rbTriplet.isSelected()) {
					excited += 3;
				}

				if (comboRpaTda.getSelectedItem().equals(resBTmoleX.getString("LAB_TDA"))) {
					excited += 100;
				}
			}
		}
		return excited;
	}

	// excited state settings for geometry optimizations
	private int getExcitedGeoSelected() {

		// Uses the same codes without the base 20: singlet 1, triplet 3, plus 100 for TDA.
		// Example: triplet with TDA gives 103. Levels CC2 and ADC2 give 0.
		int excited = 0;
		final JobType jobtype = actTemplate.getJobType();

		if (jobtype.getLevel() != JobType.CC2 && jobtype.getLevel() != JobType.ADC2) {

			if (rbSinglet.isSelected()) {
				excited = 1;
			} else if (rbTriplet.isSelected()) {
				excited = 3;
			}

			if (comboRpaTda.getSelectedItem().equals(resBTmoleX.getString("LAB_TDA"))) {
				excited += 100;
			}
		}

		return excited;
	}

	/**
	 * Levels 4, 3 and 12 set the gradient flag; other levels keep the false set at the start of
	 * setJobTypeMethod.
	 */
	private void setGradientForLevel(final int level) {

		if (level == 4 || level == 3 || level == 12) {
			actTemplate.getJobType().setGradient(true);
		}
	}

	/**
	 * Loads a template into every widget. The method panel goes first because enableMethodByLevel
	 * toggles periodic, HF-3c and semi-empirical widgets before their own loaders set them. The
	 * job type comes last because its defaults read the template's level and identifier. With
	 * defaults true the job option panels are reset to job defaults before stored values are
	 * applied; selTab picks the tab shown afterwards.
	 */
	public void setSettings(final Template template, final String selTab, final boolean defaults) {

		enableModify = false;

		actTemplate = template;
		setGeometryFromTemplate();
		setAtomicAttrFromTemplate();

		// method
		setMethodPanelFromTemplate();
		setDIISSettingsFromTemplate();
		setCosmofromTemplate();
		setSCFConvergenceFromTemplate();
		setPeriodicSettings(actTemplate);
		setSemiEmpiricSettingsFromTemplate();
		setHF3CSettingsFromTemplate();

		setMolecularOrbitalsFromTemplate();
		setFermiSettings(actTemplate);

		setJobTypeFromTemplate(defaults);
		setSelectedTab(selTab);

		enableModify = true;
	}

	/**
	 * An unknown name leaves the current tab selected.
	 */
	private void setSelectedTab(final String panel) {
		if (panel.equals(TAB_BASIS)) {
			tpDefinitions.setSelectedComponent(pTabBasisSet);
		} else if (panel.equals(TAB_CHARGE)) {
			tpDefinitions.setSelectedComponent(spChargeMo);
		} else if (panel.equals(TAB_GEOMETRY)) {
			tpDefinitions.setSelectedComponent(pTabGeometry);
		} else if (panel.equals(TAB_JOB_TYPE)) {
			tpDefinitions.setSelectedComponent(spJobType);
		} else if (panel.equals(TAB_METHOD)) {
			tpDefinitions.setSelectedComponent(spMethod);
		}
	}

	/**
	 * Copies every tab into actTemplate. The check calls run for each group, but their results are
	 * not used here, so every setter runs whatever the checks return. Semi-empirical and HF-3c
	 * settings follow setMethodToTemplate, and the job options come last.
	 */
	public void modifyTemplate() {
		checkGeometryPanel();
		setGeometryToTemplate();
		setAtomicAttrToTemplate();
		checkCosmo();
		checkFrozenPanel();
		checkFermiPanel();
		setMolecularOrbitalsToTemplate();
		setCosmoToTemplate();

		// copy fermi settings from panel to template data
		setFermiSettingsToTemplate();
		checkDIISSettings();

		checkSCFConvergence();
		checkPeriodicSettings();
		checkSemiEmpiricSettings();
		// Must run before the job settings below. setSpectrumToTemplate reaches excitedSelected,
		// which reads the level stored here (levels CC2 and ADC2 are treated apart).
		setMethodToTemplate();
		setDIISSettingstoTemplate();
		setSCFConvergenceToTemplate();
		setPeriodicSettingsToTemplate();
		setSemiEmpiricSettingstoTemplate();
		setHF3CSettingstoTemplate();

		// copy settings of panel to template
		checkJobSettings();
		setJobTypeOptionsToTemplate();
	}

	// inner classes
	private class ModifyListener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent ae) {

			// Every change that passes enableModify writes the whole panel and notifies the owner;
			// focusLost also writes, but notifies only for the freezing point field.
			if (enableModify) {
				modifyTemplate();
				templateSettingsInterface.actTemplateChanged();
			}
		}
	}

	/**
	 * Strips the known labels from the combo text and returns the number part, trimmed. Examples:
	 * the entry for -2 returns "-2", USE_FROM_INPUT returns "", and text typed after choosing
	 * OTHER comes back as typed.
	 */
	public String getSelectedCharge() {
		String selCharge = (String) cobCharge.getSelectedItem();
		if (selCharge.contains(USE_FROM_INPUT)) {
			selCharge = selCharge.replace(USE_FROM_INPUT, "");
		}

		if (selCharge.contains(OTHER)) {
			selCharge = selCharge.replace(OTHER, "");
		}
		selCharge = selCharge.replace(PREFIX_CHARGE, "");
		selCharge = selCharge.replace(PREFIX_CHARGE_POINT, "");
		return selCharge.trim();
	}

	/**
	 * The first lists use non-periodic functionals and no dispersion; resetFuncionals rebuilds the
	 * functional list for other cases.
	 */
	private void setMethodPanelLists() {
		List<String> functionals = dftField.getFunctionals(false, JobType.STR_NONE, null);
		String grids[] = ControlFieldDFT.getGrids();

		for (int i = 0; i < functionals.size(); i++) {
			cobFunctional.addItem(functionals.get(i));
		}

		for (int i = 0; i < grids.length; i++) {
			cobGridsize.addItem(grids[i]);
		}
	}

	/**
	 * Rebuilds cobFunctional from dftField for the current level and dispersion; the previous
	 * selection is lost, so callers select again afterwards, as setMethodPanelFromTemplate does.
	 */
	private void resetFuncionals() {

		cobFunctionals.removeActionListener(modifyListener);
		cobFunctional.removeAllItems();

		List<String> functionals = dftField.getFunctionals(
				cobLevel.getSelectedItem().equals(
						resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC")),
				(String) cobDispersion.getSelectedItem(), null);

		for (int i = 0; i < functionals.size(); i++) {
			cobFunctional.addItem(functionals.get(i));
		}

		cobFunctionals.addActionListener(modifyListener);

		cobFunctional.revalidate();
		cobFunctional.repaint();
	}

	// ActionListener for JobMenuInterface
	@Override
	public void actionJobTypeSelection() {
		// Stores the new identifier first, because the defaults in
		// setJobTypeOptionsVisibleAndDefault read it from actTemplate. Runs whatever enableModify
		// is, so a job choice is written and reported at once.
		actTemplate.getJobType().setIdentifier(jobMenu.getActJobTypeIdentifier());
		setJobTypeMethod();
		setJobTypeOptionsVisibleAndDefault(true);
		templateSettingsInterface.actTemplateChanged();
	}

	// ActionListener and Focuslistener
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Handles side effects only, with no template writes except for cobLevel; every event ends
		// in revalidate and repaint.
		if (e.getSource() == tfInitTemp) {
			tfFinalTemp.requestFocus();
		} else if (e.getSource() == tfFinalTemp) {
			tfAnnFactor.requestFocus();
		} else if (e.getSource() == tfAnnFactor) {
			tfGapCrit.requestFocus();
		} else if (e.getSource() == tfGapCrit) {
			tfStopCrit.requestFocus();
		} else if (e.getSource() == rbInfinity) {
			tfUserEpsilon.setEnabled(false);
			tfUserEpsilon.setText("");
		} else if (e.getSource() == rbUserEpsilon) {
			if (rbUserEpsilon.isSelected()) {
				tfUserEpsilon.setEnabled(true);
			}
		} else if (e.getSource().equals(cobLevel)) {
			// Level changes apply defaults and write the method only outside setSettings; during a
			// load setMethodPanelFromTemplate handles enabling itself.
			if (enableModify) {
				enableMethodByLevel(true);
				setMethodToTemplate();
			}
		} else if (e.getSource() == cbCosmo) {
			enableCosmo(cbCosmo.isSelected());
		} else if (e.getSource() == cobCavity) {
			// do nothing
		}

		else if (e.getSource() == cbFermi) {
			enablePanel(pFermiSub, cbFermi.isSelected());
		}

		else if (e.getSource() == cobCharge) {
			// Indices 0 to 7 are the fixed entries and lock editing; index 8 opens the box for
			// typing and clears the shown text. Entries added for out-of-range charges, index 9
			// and up, keep the current editable state.
			if (cobCharge.getSelectedIndex() < 8 && cobCharge.getSelectedIndex() > -1) {
				cobCharge.setEditable(false);
			} else if (cobCharge.getSelectedIndex() == 8) {

				cobCharge.setEditable(true);
				cobCharge.setSelectedItem("");
				cobCharge.repaint();
			}
		} else if (e.getSource() == cbMultiplicity) {
			enableRbSingletTriplet();
		} else if (e.getSource() == cbKpointEnable) {
			enableKpoints();
		} else if (e.getSource() == tfKpoint1) {
			if (tfKpoint2.isEnabled()) {
				tfKpoint2.requestFocus();
			}
		} else if (e.getSource() == tfKpoint2) {
			if (tfKpoint3.isEnabled()) {
				tfKpoint3.requestFocus();
			}
		} else if (e.getSource() == rbDynamic) {
			enableFreqDyn(true);
		} else if (e.getSource() == rbStatic) {
			enableFreqDyn(false);
		}
		revalidate();
		repaint();
	}

	@Override
	public void focusLost(final FocusEvent fe) {
		// Writes on every focus loss without checking enableModify, so actTemplate must already be
		// set; only the freezing point also notifies the owner.
		modifyTemplate();
		if (fe.getSource().equals(tfFreezingPoint)) {
			templateSettingsInterface.actTemplateChanged();
		}
	}

	@Override
	public void focusGained(final FocusEvent fe) {
		// do nothing
	}
	
	
	/**
	 * Writes the three values into the geometry fields and then straight into actTemplate, with no
	 * checks and no notification.
	 */
	public void setCurrentValuesForGeoParams(final int energy, final int gradient, final int cycles) {
		tfMaxNoCycles.setText(String.valueOf(cycles));
		tfGradient.setText(String.valueOf(gradient));
		tfEnergy.setText(String.valueOf(energy));
		setGeoOptOptionsToTemplate();
	}
}
