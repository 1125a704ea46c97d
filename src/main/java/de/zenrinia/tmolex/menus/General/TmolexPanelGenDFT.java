/*
 * Builds and runs the level-of-theory tab. A scrollable left column holds the method, PNO, DFT,
 * freezing, dispersion, periodic, k-point, metal, HF-3c, COSMO, two-component and semi-empirical
 * panels, and a right column holds one auxiliary-basis combo per element and basis. Widget
 * handlers write straight into the shared controldata fields and the active job's JobType, and
 * draw() reads those values back into the widgets after molecule or control events. While draw()
 * syncs widgets, doChanges is false so that handlers fired by those selections skip their guarded
 * writes. Periodic cell data is exchanged with the builder through internal events in both
 * directions.
 */
package de.zenrinia.tmolex.menus.General;

import de.zenrinia.cosmobasics.chemistry.Periodicity;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbScrollPane;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.CbPreferencesDialog;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmobuild.gui.interfaces.PeriodicBoundaryInterface;
import de.zenrinia.cosmobuild.gui.properties.PeriodicBoundaryConditionPanel;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORGui.TmoleXColor;
import de.zenrinia.tmolex.ORio.BasisReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.actions.extras.OpenPreferences;
import de.zenrinia.tmolex.chemistry.TmolexBasis;
import de.zenrinia.tmolex.components.TxButton;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.control.event.ControlEvent;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.ContinuePanel;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Serves as its own ActionListener, FocusListener and MouseListener for nearly every widget, and
 * as DocumentListener for the dispersion user-option text. The fields controldata, molecule,
 * projectList and eventPending are not declared here, so they come from the superclass chain.
 */
public class TmolexPanelGenDFT extends TmolexPanel implements ActionListener, DocumentListener, FocusListener, PeriodicBoundaryInterface, MouseListener, InternalEventListener {

	private static final long serialVersionUID = 1119L;

	private CbPanel levelPanel;

	private CbPanel rightPanel;

	private CbPanel p2ct;
	private CbCheckBox cb2ctActivate;
	/**
	 * Holds the user's last choice on the two-component box: 0 means no manual choice since the
	 * last molecule change, 1 means switched on and -1 means switched off. enable2ctPanel reads it
	 * to decide which of soghf, gdiis, kramers and rx2c default to active.
	 */
	private int b2ctManuallySetTo = 0;
	private CbCheckBox cbKramers;
	/**
	 * Same 0/1/-1 scheme for the Kramers box. It is only recorded while the two-component box is
	 * selected, and enable2ctPanel turns kramers on when the value is 0 or 1.
	 */
	private int bKramersManuallySetTo = 0;
	private CbCheckBox cbDIIS;
	/**
	 * Same 0/1/-1 scheme for the complex DIIS box. gdiis becomes active when this is not -1 and
	 * the two-component value is 1.
	 */
	private int bDIISManuallySetTo = 0;
	/**
	 * Display only: the box is disabled at creation, and enable2ctPanel sets it from the rx2c
	 * field.
	 */
	private CbCheckBox cbX2C;

	private CbComboBox cbLevel;
	private CbCheckBox cbRi;
	
	private CbLabel labMessage;

	/**
	 * Working copy of the selected functional and grid. It is used whenever the control data has
	 * no functional or gridsize content, and its functional decides which grids and dispersion
	 * corrections the combos offer.
	 */
	private ControlFieldDFT dftField = new ControlFieldDFT();

	private CbPanel basisPanel;
	/**
	 * Its first four children are the three header labels and the separator added by
	 * initBasisPanel, and draw keeps exactly those four when it rebuilds the rows.
	 */
	private CbPanel innerBasisPanel = new CbPanel(new GridBagLayout());
	private JScrollPane spBasis;

	private CbPanel cBasisPanel;
	private CbPanel innerCBasisPanel = new CbPanel(new GridBagLayout());
	private JScrollPane spCBasis;

	private CbPanel pFreeze;
	private CbLabel lblSpinScale;
	private CbComboBox cbSpinScale;
	private TxButton btnFreeze;
	private CbLabel lblFrozen;

	private CbPanel dftPanel;
	private SemiEmpiricalSettingsPanel semiEmpiricalSettingsPanel;
	private CbComboBox cobGridList = new CbComboBox();
	private CbComboBox cobFunctionalList = new CbComboBox();
	private CbLabel lblFunctionalInfo;
	private CbButton btnConfigureFunctionals;
	private CbLabel lblDispersion;
	private CbComboBox cobDispersion;
	private CbLabel lblDispersionInfo;

	private CosmoFilePanel cosmoPanel;

	private ContinuePanel cpContinue;

	/**
	 * One combo per element and basis pair of the RI-J table, rebuilt by draw. cComboBoxList holds
	 * the ones of the MP2/CC2 table.
	 */
	private ArrayList jcomboBoxList = new ArrayList();
	private ArrayList cComboBoxList = new ArrayList();
	/**
	 * Shared by every auxiliary combo of one table. The listener reads the element and the basis
	 * from the combo's name, so it needs no per-row state.
	 */
	private final ActionListener comboBoxListenerJ;
	private final ActionListener comboBoxListenerC;

	private CbGbConstraints gbc;

	/**
	 * Kept false while draw() copies control data into widgets. Handlers then pass false to
	 * setLevel and setSpin, and the PNO writers skip their writes, so programmatic selections do
	 * not rewrite the job.
	 */
	private boolean doChanges = true;
	private boolean changesHere = false;

	/**
	 * Index 0 must stay STR_NONE: resetDispersionList always adds it and only tests the entries
	 * from index 1 against the functional.
	 */
	public static final String[] COMBO_DISPERSION = { JobType.STR_NONE, JobType.STR_D2, JobType.STR_D3, JobType.STR_D3_BJ, JobType.STR_D4 };
	public final static String[] COMBO_SPIN_SCALE = { TmolexPanelGenDFT.resBTmoleX.getString("RB_NONE"), TmolexPanelGenDFT.resBTmoleX.getString("DEF_SPIN_SCS"), TmolexPanelGenDFT.resBTmoleX.getString("DEF_SPIN_SOS") };
	private final static String[] COMBO_LOCALIZATION = { TmolexPanelGenDFT.resBTmoleX.getString("DEF_LOCALIZATION_IBO"), TmolexPanelGenDFT.resBTmoleX.getString("DEF_LOCALIZATION_BOYS"), TmolexPanelGenDFT.resBTmoleX.getString("DEF_LOCALIZATION_PM") };
	/**
	 * The text of an entry up to its first space is what setPnoTolpnoDataToControl writes as the
	 * tolpno value.
	 */
	private final static String[] COMBO_TOLPNO = { TmolexPanelGenDFT.resBTmoleX.getString("DEF_TOLPNO_10D6_LOOSE_PNO"), TmolexPanelGenDFT.resBTmoleX.getString("DEF_TOLPNO_333D7_MEDIUM_PNO"), TmolexPanelGenDFT.resBTmoleX.getString("DEF_TOLPNO_10D7_NORMAL_PNO"), TmolexPanelGenDFT.resBTmoleX.getString("DEF_TOLPNO_10D8_TIGHT_PNO") };
	private CbPanel pLevelOfTheory = new CbPanel(new GridBagLayout());
	private CbScrollPane spLevelOfTheory;
	
	private CbPanel pDispersionOption;
	private final CbCheckBox cbThreeBodyTerm = new CbCheckBox(TmoleX.getResBString("LAB_THREE_BODY_TERM"));
	private final CbTextField tfDisp3UserOptions = new CbTextField("", 10);

	//PNO-CCSD(T)
	private CbPanel pnoPanel;
	private CbCheckBox cbPno;
	private CbComboBox cobLocalization;
	private CbRadioButton rbTolpnoDefaults;
	private CbComboBox cobTolpnoDefaults;
	private CbRadioButton rbTolpnoOther;
	private CbTextField tfTolpnoOther;
	private CbCheckBox cbAdvancedSettings;
	private CbLabel lblTolpair, lblConv, lblOconv, lblLaplaceConv;
	private CbTextField tfTolpair, tfConv, tfOconv, tfLaplaceConv;
	private CbRadioButton rbCCSDT,rbCCSDT0;
	
	private final PeriodicBoundaryConditionPanel pPeriodicity;
	
	/**
	 * Names stamped on the k-line text fields so that checkKpointLines can choose double
	 * validation in [0, 1] for coordinates or positive-int validation for the point count.
	 */
	private static String NAME_K_POINT_DOUBLE = "k_point_double";
	private static String NAME_K_POINT_INT = "k_point_int";

	private CbPanel pKpoint;
	private CbPanel pKpointStructurePlot = new CbPanel(new GridBagLayout());
	private CbPanel pKpointLines = new CbPanel(new GridBagLayout());
	private CbCheckBox cbKpointEnable = new CbCheckBox(TmolexPanelGenDFT.resBTmoleX.getString("RB_KPOINT_ENABLE"));
	private CbLabel labKpointInfo = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_INFO"));
	private Component boxKpointInfo = Box.createHorizontalGlue();
	private CbLabel labKpointHeader = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_HEADER"));
	private CbLabel labKpoint1 = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_1"));
	private CbLabel labKpoint2 = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_2"));
	private CbLabel labKpoint3 = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_3"));
	private CbTextField tfKpoint1 = new CbTextField("", 6);
	private CbTextField tfKpoint2 = new CbTextField("", 6);
	private CbTextField tfKpoint3 = new CbTextField("", 6);
	private CbCheckBox cbKpointPlot = new CbCheckBox(TmolexPanelGenDFT.resBTmoleX.getString("BTN_KPOINT_STRUCTURE_PLOT"));
	/**
	 * One entry per band-structure line. The minus label never removes the last remaining entry.
	 */
	private ArrayList<KpointListValues> arrlKPoints = new ArrayList<KpointListValues>();
	/**
	 * All k-line fields in row-major order, refilled by refreshKpointLinePanel. focusLost steps
	 * through it to move focus to the next field.
	 */
	private ArrayList<CbTextField> arrlKPointsFieldFocus = new ArrayList<CbTextField>();
	private CbLabel labKpointStart = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_START"));
	private CbLabel labKpointEnd = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_END"));
	/**
	 * Seven header labels, one per field of a KpointListValues line: six coordinates followed by
	 * the number of points.
	 */
	private CbLabel kPointsHeaderList[] = { new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_1")), new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_2")), new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_3")), 
			new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_1")), new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_2")), new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_3")),
			new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_KPOINT_NO_OF_POINTS"))};
	private CbLabel labKpointsPlus = new CbLabel(Resources.ICON_PLUS_16);
	private CbLabel labKpointsMinus = new CbLabel(Resources.ICON_MINUS_16);
	
	private CbPanel pHF3C;
	private CbCheckBox cbHf3c;
	
	private CbPanel pMetals;
	private CbLabel labMetalInfo = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_PERIODIC_METAL_INFO"));
	private CbLabel labMetalGaussianSmearing = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_METAL_GAUSSIAN_SMEARING"));
	private CbLabel labMetalSigma = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_METAL_SIGMA"));
	private CbTextField tfMetalSigma = new CbTextField("", 10);
	private CbLabel labMetalSigmaUnit = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_UNIT"));
	private CbLabel labMetalSigmaUnitHint = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_METAL_SIGMA_UNIT_HINT"));
	private CbComboBox cobMetalSigmaUnit;
	private String arrMetalSigmaUnit[] = { TmolexPanelGenDFT.resBCbasics.getString("UNIT_EV"), TmolexPanelGenDFT.resBCbasics.getString("UNIT_AU") };
	private CbLabel labMetalMultiple = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_METAL_MULTIPLE"));
	private CbTextField tfMetalMultiple = new CbTextField("", 10);
	private CbLabel labMetalMultipleHint = new CbLabel(TmolexPanelGenDFT.resBTmoleX.getString("LAB_METAL_MULTIPLE_HINT"));
	
	private Matcher mNumber;
	/**
	 * Scratch value shared by the metal sigma and multiple handlers and by setMetalFromControl. It
	 * is never read across calls.
	 */
	private Double dValue = null;
	/**
	 * True only while actionPerformed runs. controlChanged uses it to skip refilling the
	 * functionals, and the sigma focus and mouse handlers use it to avoid applying the same text
	 * twice.
	 */
	private boolean actionEvent = false;
	/**
	 * Limits the "only numbers" dialog to one per focus change. The metal handlers clear it after
	 * showing the dialog, and focusLost sets it back to true at its end.
	 */
	private boolean showMessageOnlyNr = true;
	
	/**
	 * Marker used in draw to keep an x2c auxiliary basis from being matched to a non-x2c basis
	 * name, and the reverse.
	 */
	private static final String X2C = "x2c-";

	/**
	 * The periodicity panel is created before init() because init's k-point setup reads its
	 * dimension. A failure inside init() is only logged, so the panel still gets constructed.
	 */
	public TmolexPanelGenDFT(ProjectList projectlist) {
		super(projectlist);
		setName(GuiParameter.TAB_LEVEL_OF_THEORY);
		pPeriodicity = new PeriodicBoundaryConditionPanel(false, this);
		try {
			init();
			// Only EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER is handled (see internalEvent).
			// changePeriodicData(true) fires EVENT_PERIODIC_BOUNDARY_CHANGED_DFT in the other
			// direction.
			InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER);
		} catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		comboBoxListenerJ = new MyComboBoxListener1();
		comboBoxListenerC = new MyComboBoxListener2();
	}

	/**
	 * The order matters: setLists fills the functional and grid combos before the DFT panel uses
	 * the selection, and the two-component panel comes after the level panel because
	 * enable2ctPanel reads cbLevel and cbRi. The final draw() loads the current job into the
	 * widgets.
	 */
	private void init() {
		setLists();
		
		spLevelOfTheory = new CbScrollPane(pLevelOfTheory);
		cpContinue = new ContinuePanel(projectList, 4);

		gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
		setLayout(new GridBagLayout());

		initDispersionOptionPanel();
		initLevelPanel();
		initBasisPanel();
		initKpointPanel();
		initMetalPanel();
		initHF3CPanel();
		
		cosmoPanel = new CosmoFilePanel(projectList);
		
		// enable2ctPanel runs inside this call, so cbLevel, cbRi and the molecule must already
		// exist.
		initTwoComponentTreatmentPanel();

		gbc.setGBCxy(0, 0);
		gbc.weightx = 0.6;
		pLevelOfTheory.add(levelPanel, gbc);
		gbc.gridy = 1;
		pLevelOfTheory.add(pnoPanel, gbc);
		gbc.gridy = 2;
		pLevelOfTheory.add(dftPanel, gbc);
		// Shares row 2 with dftPanel. No call of setPanelSettings in this class shows both, since
		// none passes isDft and useRicc2 as true together.
		pLevelOfTheory.add(pFreeze, gbc);
		gbc.gridy = 3;
		pLevelOfTheory.add(pDispersionOption, gbc);
		gbc.gridy = 4;
		gbc.setGBCweightxyf(0.5, 0, GridBagConstraints.BOTH);
		// Rows 4 to 6 (periodicity, k-points, metals) are shown or hidden together by
		// setPeriodicVisible.
		pLevelOfTheory.add(pPeriodicity, gbc);
		gbc.gridy = 5;
		gbc.setGBCweightxyf(0.5, 0.9, GridBagConstraints.BOTH);
		pLevelOfTheory.add(pKpoint, gbc);
		gbc.gridy = 6;
		gbc.setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
		pLevelOfTheory.add(pMetals, gbc);
		gbc.gridy = 7;
		gbc.setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
		pLevelOfTheory.add(pHF3C, gbc);
		gbc.gridy = 8;
		gbc.setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
		pLevelOfTheory.add(cosmoPanel, gbc);
		gbc.gridy = 9;
		pLevelOfTheory.add(p2ct, gbc);
		gbc.gridy = 10;
		pLevelOfTheory.add(semiEmpiricalSettingsPanel, gbc);
		gbc.gridy = 11;
		gbc.setGBCweightxyf(0.1, 0.1, GridBagConstraints.BOTH);
		pLevelOfTheory.add(Box.createGlue(), gbc);

		gbc.setGBCxy(1, 0);
		gbc.gridheight = 8;
		gbc.setGBCweightxyf(0.4, 1.0, GridBagConstraints.BOTH);
		rightPanel = new CbPanel(new GridBagLayout());
		CbGbConstraints gc = new CbGbConstraints(CbGbConstraints.STANDARD);
		gc.insets = new Insets(0, 0, 0, 0);
		gc.setGBCweightxyf(1, 1, GridBagConstraints.BOTH);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		rightPanel.add(basisPanel, gc);
		rightPanel.add(cBasisPanel, gc);
		CbGbConstraints gc1 = new CbGbConstraints(CbGbConstraints.STANDARD);

		gc1.setGBCweightxywf(0.8, 1.0, 1, GridBagConstraints.BOTH);
		add(spLevelOfTheory, gc1);
		gc1.setNewRow(0.2, GridBagConstraints.REMAINDER);
		add(rightPanel, gc1);
		gc1.setGBCweightxyf(1, 0, GridBagConstraints.HORIZONTAL);
		add(cpContinue, gc1);
		draw();
	}

	/**
	 * RI starts selected. The DFT, semi-empirical, freeze and PNO panels are built here as well,
	 * because init places them in the same column.
	 */
	public void initLevelPanel() {
		levelPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_LEVEL"));
		CbGbConstraints gbcLevel = new CbGbConstraints(CbGbConstraints.STANDARD);
		labMessage = new CbLabel("");
		cbLevel = new CbComboBox(TmoleXRessources.getLEVELS());
		cbLevel.addActionListener(this);
		// Showing every level at once keeps the drop-down without a scrollbar.
		cbLevel.setMaximumRowCount(TmoleXRessources.getLEVELS().length);
		gbcLevel.weightx = 0.2;
		levelPanel.add(cbLevel, gbcLevel);
		cbRi = new CbCheckBox(resBTmoleX.getString("RB_USE_RI"));
		cbRi.addActionListener(this);
		cbRi.setSelected(true);
		levelPanel.add(cbRi, gbcLevel);
		gbcLevel.weightx = 0.5;
		levelPanel.add(labMessage, gbcLevel);

		initDFTPanel();
		semiEmpiricalSettingsPanel = new SemiEmpiricalSettingsPanel(projectList);
		initFreezePanel();
		initPNOPanel();
	}

	/**
	 * Warns when the molecule has a periodicity of nonzero dimension but the selected level is not
	 * periodic DFT. The label is cleared otherwise, including when the molecule has no periodicity
	 * at all.
	 */
	private void setMessageLabel() {
		if (controldata.getMolecule().getPeriodicity() != null && controldata.getMolecule().getPeriodicity().getDimension() != 0 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
			labMessage.setText(resBTmoleX.getString("LAB_MOLECULE_HAS_PERIODIC"));
		} else {
			labMessage.setText("");
		}
	}

	/**
	 * The functional combo is editable and uses its own renderer. Its info label starts from the
	 * tooltip text of the first functional that setLists added, and the configure button opens the
	 * preferences on the favourites card.
	 */
	private void initDFTPanel() {
		dftPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_DFT_SETTINGS"));
		CbGbConstraints gbcDFT = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbcDFT.fill = GridBagConstraints.NONE;
		// grids and functionals
		dftPanel.add(new CbLabel(resBTmoleX.getString("LAB_FUNCTIONAL")), gbcDFT);
		cobFunctionalList.setRenderer(new FunctionalListRenderer());
		cobFunctionalList.addActionListener(this);
		cobFunctionalList.setEditable(true);
		gbcDFT.setNewRow(0.0, 1);
		dftPanel.add(cobFunctionalList, gbcDFT);
		lblFunctionalInfo = new CbLabel(ControlFieldDFT.getFuntionalTooltipForLabel((String) cobFunctionalList.getSelectedItem()));
		dftPanel.add(lblFunctionalInfo, gbcDFT);

		btnConfigureFunctionals = new CbButton();
		btnConfigureFunctionals.setAction(new OpenPreferences(projectList.getActJob(), projectList, CbPreferencesDialog.CARD_FAVORITES, this));
		gbcDFT.anchor = GridBagConstraints.NORTHEAST;
		gbcDFT.setNewRow(0.0, GridBagConstraints.NONE);
		dftPanel.add(btnConfigureFunctionals, gbcDFT);
		gbcDFT.anchor = GridBagConstraints.NORTHWEST;

		gbcDFT.setNewRow(0.0, 1);
		dftPanel.add(new CbLabel(resBTmoleX.getString("LAB_GRIDSIZE")), gbcDFT);
		gbcDFT.setNewRow(0.0, 1);
		gbcDFT.fill = GridBagConstraints.HORIZONTAL;
		dftPanel.add(cobGridList, gbcDFT);
		gbcDFT.setNewRow(0.5, GridBagConstraints.REMAINDER);
		dftPanel.add(Box.createGlue(), gbcDFT);
		cobGridList.addActionListener(this);
		
		//Dispersion
		gbcDFT.setNewRow(0.0, 1);
		lblDispersion = new CbLabel(resBTmoleX.getString("LAB_DISPERSION"));
		dftPanel.add(lblDispersion, gbcDFT);
		gbcDFT.fill = GridBagConstraints.HORIZONTAL;
		cobDispersion = new CbComboBox(COMBO_DISPERSION);
		cobDispersion.addActionListener(this);
		dftPanel.add(cobDispersion, gbcDFT);
		gbcDFT.fill = GridBagConstraints.NONE;
		lblDispersionInfo = new CbLabel(JobType.getDispAsLongString((String) cobDispersion.getSelectedItem()));
		dftPanel.add(lblDispersionInfo, gbcDFT);
		// The listener is already attached at this point, so if this selection changes the combo,
		// it runs the dispersion branch of actionPerformed.
		cobDispersion.setSelectedItem(resBTmoleX.getString("RB_DFT_NONE"));
	}
	
	/**
	 * The molecule may still be null during construction. The frozen label then starts empty, and
	 * draw fills in the count later.
	 */
	private void initFreezePanel() {
		pFreeze = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_MP2CC2_SETTINGS"));
		CbGbConstraints gbcFreeze = new CbGbConstraints(CbGbConstraints.STANDARD);
		lblSpinScale = new CbLabel(resBTmoleX.getString("LAB_SPIN_SCALE"));
		pFreeze.add(lblSpinScale, gbcFreeze);
		cbSpinScale = new CbComboBox(COMBO_SPIN_SCALE);
		cbSpinScale.addActionListener(this);
		gbcFreeze.setNewRow(0.1, 1);
		pFreeze.add(cbSpinScale, gbcFreeze);
		gbcFreeze.setNewRow(0.9, GridBagConstraints.NONE);
		pFreeze.add(Box.createHorizontalGlue(), gbcFreeze);
		gbcFreeze.setNewRow(0.0, 1);
		gbcFreeze.ipady = 2;
		pFreeze.add(new CbLabel(resBTmoleX.getString("LAB_FROZEN_ORBITALS")), gbcFreeze);
		btnFreeze = new TxButton(resBTmoleX.getString("BTN_FREEZE"));
		btnFreeze.addActionListener(this);
		if (molecule != null) {
			lblFrozen = new CbLabel(String.valueOf(molecule.getMOList().getNrOfFrozenMOs()), 22);
		} else {
			lblFrozen = new CbLabel("");
		}
		gbcFreeze.weightx = 0.1;
		pFreeze.add(lblFrozen, gbcFreeze);

		gbcFreeze.ipady = 0;
		pFreeze.add(btnFreeze, gbcFreeze);
		gbcFreeze.setNewRow(0.9, GridBagConstraints.NONE);
		pFreeze.add(Box.createHorizontalGlue(), gbcFreeze);
	}

	/**
	 * Starts in this state: no PNO, the default tolpno radio with the "normal" entry, CCSD(T)
	 * chosen, and the four advanced fields hidden. Three of those fields are preloaded with
	 * resource defaults, and tolpair starts empty.
	 */
	private void initPNOPanel() {
		pnoPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_PNO"));
		cbPno = new CbCheckBox(resBTmoleX.getString("RB_ACTIVATE_PNO"));
		cbPno.addActionListener(this);
		CbGbConstraints gbcPno = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbcPno.gridwidth = 3;
		gbcPno.fill = GridBagConstraints.NONE;
		pnoPanel.add(cbPno, gbcPno);
		gbcPno.setNewRow(0.9, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);
		
		cobLocalization = new CbComboBox(COMBO_LOCALIZATION);
		cobLocalization.addActionListener(this);
		gbcPno.insets = CbGbConstraints.INSETS_LEFT_SPACE;
		gbcPno.weightx = 0.01;
		gbcPno.gridwidth = 1;
		pnoPanel.add(new CbLabel(resBTmoleX.getString("LAB_LOCALIATION")), gbcPno);
		gbcPno.gridwidth = 2;
		pnoPanel.add(cobLocalization, gbcPno);
		gbcPno.setNewRow(0.9, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);
		
		gbcPno.weightx = 0.01;
		gbcPno.gridwidth = 1;
		pnoPanel.add(new CbLabel(resBTmoleX.getString("LAB_TOLPNO")), gbcPno);
		rbTolpnoDefaults = new CbRadioButton(resBTmoleX.getString("RB_DEFAULT"));
		rbTolpnoDefaults.addActionListener(this);
		ButtonGroup bgTolpno = new ButtonGroup();
		bgTolpno.add(rbTolpnoDefaults);
		pnoPanel.add(rbTolpnoDefaults, gbcPno);
		cobTolpnoDefaults = new CbComboBox(COMBO_TOLPNO);
		// Chosen before the listener is attached, so this start value writes nothing to the
		// control data.
		cobTolpnoDefaults.setSelectedItem(resBTmoleX.getString("DEF_TOLPNO_10D7_NORMAL_PNO"));
		cobTolpnoDefaults.addActionListener(this);
		pnoPanel.add(cobTolpnoDefaults, gbcPno);
		rbTolpnoOther = new CbRadioButton(resBTmoleX.getString("RB_OTHER"));
		rbTolpnoOther.addActionListener(this);
		bgTolpno.add(rbTolpnoOther);
		pnoPanel.add(rbTolpnoOther, gbcPno);
		tfTolpnoOther = new CbTextField("", 10);
		tfTolpnoOther.addActionListener(this);
		tfTolpnoOther.addFocusListener(this);
		pnoPanel.add(tfTolpnoOther, gbcPno);
		gbcPno.setNewRow(0.9, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);
		
		gbcPno.weightx = 0.01;
		rbTolpnoDefaults.setSelected(true);
		gbcPno.gridwidth = 1;
		ButtonGroup bgCCDST= new ButtonGroup();
		rbCCSDT = new CbRadioButton(resBTmoleX.getString("RB_CCSDT"));
		bgCCDST.add(rbCCSDT);
		rbCCSDT.addActionListener(this);
		pnoPanel.add(rbCCSDT, gbcPno);
		rbCCSDT.setSelected(true);
		rbCCSDT0 = new CbRadioButton(resBTmoleX.getString("RB_CCSDT0"));
		bgCCDST.add(rbCCSDT0);
		rbCCSDT0.addActionListener(this);
		pnoPanel.add(rbCCSDT0, gbcPno);
		gbcPno.setNewRow(0.9, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);
		
		gbcPno.weightx = 0.01;
		cbAdvancedSettings = new CbCheckBox(resBTmoleX.getString("RB_ADVANCED_SETTINGS"));
		cbAdvancedSettings.addActionListener(this);
		gbcPno.gridwidth = 2;
		pnoPanel.add(cbAdvancedSettings, gbcPno);
		gbcPno.setNewRow(0.99, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);
		
		gbcPno.weightx = 0.01;
		gbcPno.gridwidth = 1;
		lblTolpair = new CbLabel(resBTmoleX.getString("LAB_TOLPNO_TOLPAIR"));
		lblConv = new CbLabel(resBTmoleX.getString("LAB_TOLPNO_CONV"));
		lblOconv = new CbLabel(resBTmoleX.getString("LAB_TOLPNO_OCONV"));
		lblLaplaceConv = new CbLabel(resBTmoleX.getString("LAB_TOLPNO_LAPLACE_CONV"));
		tfTolpair = new CbTextField("", 10);
		tfTolpair.setToolTipText(resBTmoleX.getString("TT_TOLPNO_TOLPAIR"));
		tfTolpair.addActionListener(this);
		tfTolpair.addFocusListener(this);
		tfConv = new CbTextField(resBTmoleX.getString("DEF_VALUE_7"), 10);
		tfConv.setToolTipText(resBTmoleX.getString("TT_TOLPNO_CONV"));
		tfConv.addActionListener(this);
		tfConv.addFocusListener(this);
		tfOconv = new CbTextField(resBTmoleX.getString("DEF_VALUE_6"), 10);
		tfOconv.setToolTipText(resBTmoleX.getString("TT_TOLPNO_OCONV"));
		tfOconv.addActionListener(this);
		tfOconv.addFocusListener(this);
		tfLaplaceConv = new CbTextField(resBTmoleX.getString("DEF_VALUE_2"), 10);
		tfLaplaceConv.setToolTipText(resBTmoleX.getString("TT_TOLPNO_LAPLACE_CONV"));
		tfLaplaceConv.addActionListener(this);
		tfLaplaceConv.addFocusListener(this);
		gbcPno.insets=CbGbConstraints.INSETS_LEFT_SPACE_SMALL_DOUBLE;
		gbcPno.gridwidth = 1;
		pnoPanel.add(lblTolpair, gbcPno);
		gbcPno.insets=CbGbConstraints.GBC_INSETS;
		pnoPanel.add(tfTolpair, gbcPno);
		gbcPno.setNewRow(0.99, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);
	
		gbcPno.weightx = 0.01;
		gbcPno.gridwidth = 1;
		gbcPno.insets=CbGbConstraints.INSETS_LEFT_SPACE_SMALL_DOUBLE;
		pnoPanel.add(lblConv, gbcPno);
		gbcPno.insets=CbGbConstraints.GBC_INSETS;
		pnoPanel.add(tfConv, gbcPno);
		gbcPno.setNewRow(0.99, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);

		gbcPno.weightx = 0.01;
		gbcPno.gridwidth = 1;
		gbcPno.insets=CbGbConstraints.INSETS_LEFT_SPACE_SMALL_DOUBLE;
		pnoPanel.add(lblOconv, gbcPno);
		gbcPno.insets=CbGbConstraints.GBC_INSETS;
		pnoPanel.add(tfOconv, gbcPno);
		gbcPno.setNewRow(0.99, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);
		
		gbcPno.weightx = 0.01;
		gbcPno.gridwidth = 1;
		gbcPno.insets=CbGbConstraints.INSETS_LEFT_SPACE_SMALL_DOUBLE;
		pnoPanel.add(lblLaplaceConv, gbcPno);
		gbcPno.insets=CbGbConstraints.GBC_INSETS;
		pnoPanel.add(tfLaplaceConv, gbcPno);
		gbcPno.setNewRow(0.99, GridBagConstraints.NONE);
		pnoPanel.add(Box.createHorizontalGlue(), gbcPno);
		
		setVisibilityOfAdvancedSettingsForPNO(false);
	}
	
	/**
	 * Each table gets a header row of three labels plus a separator, four components in all. draw
	 * removes everything after index 3 and adds one row per element and basis.
	 */
	private void initBasisPanel() {
		basisPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_AUXILIAY_BASIS_SETS_FOR_RI_J"));
		CbGbConstraints gbcBasis = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbcBasis.insets = new Insets(2, 2, 0, 2);
		// add a header
		innerBasisPanel.add(new CbLabel(resBTmoleX.getString("LAB_TH_ELEMENT") + " |"), gbcBasis);
		innerBasisPanel.add(new CbLabel(resBTmoleX.getString("LAB_TH_BASIS_SET")), gbcBasis);
		gbcBasis.setNewRow(0.9, GridBagConstraints.NONE);
		innerBasisPanel.add(new CbLabel("| " + resBTmoleX.getString("LAB_TH_AUXILIARY_BASIS_SET")), gbcBasis);
		gbcBasis.insets = new Insets(0, 2, 2, 2);
		innerBasisPanel.add(new JSeparator(SwingConstants.HORIZONTAL), gbcBasis);
		spBasis = new JScrollPane(innerBasisPanel);
		spBasis.setBorder(null);
		spBasis.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		gbcBasis.weighty = 0.9;
		gbcBasis.weightx = 1.0;
		gbcBasis.fill = GridBagConstraints.BOTH;
		basisPanel.add(spBasis, gbcBasis);

		// add a panel for the CBasis

		gbcBasis.setNewRow(0, 1);
		gbcBasis.weighty = 0.0;
		cBasisPanel = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_AUXILIAY_BASIS_SETS_FOR_MP2_CC2"));
		gbcBasis.insets = new Insets(2, 2, 0, 2);
		// add a header
		innerCBasisPanel.add(new CbLabel(resBTmoleX.getString("LAB_TH_ELEMENT") + " |"), gbcBasis);
		innerCBasisPanel.add(new CbLabel(resBTmoleX.getString("LAB_TH_BASIS_SET")), gbcBasis);
		gbcBasis.setNewRow(0.9, GridBagConstraints.NONE);

		innerCBasisPanel.add(new CbLabel("| " + resBTmoleX.getString("LAB_TH_AUXILIARY_BASIS_SET")), gbcBasis);
		gbcBasis.insets = new Insets(0, 2, 2, 2);
		innerCBasisPanel.add(new JSeparator(SwingConstants.HORIZONTAL), gbcBasis);
		spCBasis = new JScrollPane(innerCBasisPanel);
		spCBasis.setBorder(null);
		spCBasis.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		gbcBasis.weighty = 0.9;
		gbcBasis.insets = CbGbConstraints.GBC_INSETS;
		gbcBasis.weightx = 1.0;
		gbcBasis.fill = GridBagConstraints.BOTH;
		cBasisPanel.add(spCBasis, gbcBasis);
	}

	/**
	 * Builds the activate, Kramers and complex DIIS boxes plus the disabled X2C indicator, then
	 * lets enable2ctPanel set their enabled and selected states from the molecule and the control
	 * data.
	 */
	private void initTwoComponentTreatmentPanel() {
		CbGbConstraints gbc2ct = new CbGbConstraints(CbGbConstraints.STANDARD);
		p2ct = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_TWO_COMPONENT_TREATMENT"));
		cb2ctActivate = new CbCheckBox(resBTmoleX.getString("RB_ACTIVATE"));
		cb2ctActivate.addActionListener(this);
		cbKramers = new CbCheckBox(resBTmoleX.getString("RB_KRAMERS"));
		cbKramers.addActionListener(this);
		cbDIIS = new CbCheckBox(resBTmoleX.getString("RB_COMPLEX_DIIS"));
		cbDIIS.addActionListener(this);
		gbc2ct.setNewRow(0.1, 1);
		p2ct.add(cb2ctActivate, gbc2ct);
		p2ct.add(cbKramers, gbc2ct);
		p2ct.add(cbDIIS, gbc2ct);
		cbX2C = new CbCheckBox(resBTmoleX.getString("RB_X2C"));
		cbX2C.setEnabled(false);
		gbc2ct.setNewRow(0.9, GridBagConstraints.NONE);
		p2ct.add(cbX2C, gbc2ct);
		enable2ctPanel();
	}
	
	/**
	 * The document listener means each keystroke in the user-option field rebuilds the disp3 or
	 * disp4 content through setDisp3Content.
	 */
	private void initDispersionOptionPanel() {
		CbGbConstraints gbcDo = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbcDo.anchor = CbGbConstraints.WEST;
		pDispersionOption = new CbPanel(new GridBagLayout(), TmoleX.getResBString("PT_DISPERSION_OPTIONS"));
		cbThreeBodyTerm.setToolTipText(resBTmoleX.getString("TT_SET_OPTION_ABC"));
		tfDisp3UserOptions.setToolTipText(resBTmoleX.getString("TT_SET_OPTION_USER_DEFINED"));
		cbThreeBodyTerm.addActionListener(this);
		tfDisp3UserOptions.getDocument().addDocumentListener(this);
		pDispersionOption.add(cbThreeBodyTerm, gbcDo);
		pDispersionOption.add(new CbLabel(resBTmoleX.getString("LAB_ADD_DISP3_OPTIONS")), gbcDo);
		gbcDo.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pDispersionOption.add(tfDisp3UserOptions, gbcDo);
	}
	
	/**
	 * Lays out the enable box, the three mesh-size fields and the plot box, then starts the line
	 * list with one default line. enableKpoints and enableKpointLines set the initial enabled and
	 * visible states from the boxes.
	 */
	private void initKpointPanel() {
		CbGbConstraints gbc_kp = new CbGbConstraints(CbGbConstraints.STANDARD);
		CbPanel pkInput = new CbPanel(new GridBagLayout());
		pKpoint = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_KPOINT"));
		cbKpointEnable.addActionListener(this);
		cbKpointPlot.addActionListener(this);
		tfKpoint1.addActionListener(this);
		tfKpoint2.addActionListener(this);
		tfKpoint3.addActionListener(this);
		tfKpoint1.addFocusListener(this);
		tfKpoint2.addFocusListener(this);
		tfKpoint3.addFocusListener(this);
		labKpointsMinus.addMouseListener(this);
		labKpointsPlus.addMouseListener(this);
		labKpointStart.setHorizontalAlignment(SwingConstants.CENTER);
		labKpointEnd.setHorizontalAlignment(SwingConstants.CENTER);
		labKpointStart.setBackground(Color.WHITE);
		labKpointEnd.setBackground(Color.WHITE);
		labKpointStart.setOpaque(true);
		labKpointEnd.setOpaque(true);
		gbc_kp.anchor = CbGbConstraints.NORTHWEST;
		gbc_kp.setGBCwgf(0, 1, GridBagConstraints.HORIZONTAL);
		pKpoint.add(this.cbKpointEnable, gbc_kp);
		gbc_kp.insets = CbGbConstraints.INSETS_LEFT_SPACE;
		gbc_kp.setNewRow(0, GridBagConstraints.REMAINDER);
		pKpoint.add(labKpointHeader, gbc_kp);
		gbc_kp.setNewRow(0, 1);
		gbc_kp.anchor = CbGbConstraints.WEST;
		pkInput.add(labKpoint1, gbc_kp);
		gbc_kp.setNewRow(0.1, 1);
		gbc_kp.insets = CbGbConstraints.GBC_INSETS;
		pkInput.add(tfKpoint1, gbc_kp);
		gbc_kp.setNewRow(0, 1);
		gbc_kp.insets = CbGbConstraints.INSETS_LEFT_SPACE;
		pkInput.add(labKpoint2, gbc_kp);
		gbc_kp.setNewRow(0.1, 1);
		gbc_kp.insets = CbGbConstraints.GBC_INSETS;
		pkInput.add(tfKpoint2, gbc_kp);
		gbc_kp.setNewRow(0, 1);
		gbc_kp.insets = CbGbConstraints.INSETS_LEFT_SPACE;
		pkInput.add(labKpoint3, gbc_kp);
		gbc_kp.setNewRow(0.1, 1);
		gbc_kp.insets = CbGbConstraints.GBC_INSETS;
		pkInput.add(tfKpoint3, gbc_kp);
		gbc_kp.setNewRow(0.7, CbGbConstraints.NONE);
		pkInput.add(Box.createHorizontalGlue(), gbc_kp);
		pKpoint.add(pkInput, gbc_kp);
		gbc_kp.insets = CbGbConstraints.GBC_INSETS;
		gbc_kp.setNewRow(0, 1);
		gbc_kp.anchor = CbGbConstraints.NORTHWEST;
		pKpoint.add(cbKpointPlot, gbc_kp);
		gbc_kp.setNewRow(1.0, CbGbConstraints.NONE);
		gbc_kp.insets = CbGbConstraints.INSETS_LEFT_SPACE;
		pKpoint.add(labKpointInfo, gbc_kp);
		labKpointInfo.setVisible(false);
		gbc_kp.setGBCweightxyf(0.0, 1, GridBagConstraints.BOTH);
		pKpoint.add(boxKpointInfo, gbc_kp);
		gbc_kp.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
		gbc_kp.insets = CbGbConstraints.GBC_INSETS;
		enableKpoints();
		arrlKPoints = new ArrayList<KpointListValues>();
		// The list is empty when this line is built, so it takes the DEF_KPTLINE2 defaults (see
		// KpointListValues).
		arrlKPoints.add(new KpointListValues(0));
		pKpoint.add(this.pKpointStructurePlot, gbc_kp);
		gbc_kp.setNewRow(0, 1);
		pKpointStructurePlot.add(labKpointStart, gbc_kp);
		pKpointStructurePlot.add(labKpointEnd, gbc_kp);
		gbc_kp.setNewRow(0.2, CbGbConstraints.NONE);
		pKpointStructurePlot.add(Box.createHorizontalGlue(), gbc_kp);
		gbc_kp.setFull();
		pKpointStructurePlot.add(pKpointLines, gbc_kp);
		refreshKpointLinePanel();
		enableKpointLines();
	}

	/**
	 * rebuilds the panel with the k-point lines of the band structure plot
	 */
	private void refreshKpointLinePanel() {
		// Rebuilds the panel in this order: the start and end labels, the seven header labels, one
		// row per entry of arrlKPoints, then the minus and plus labels. arrlKPointsFieldFocus is
		// refilled in the same row-major order, so its positions match what the user sees.
		pKpointLines.removeAll();
		arrlKPointsFieldFocus.clear();
		CbGbConstraints gbc_kpl = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc_kpl.setNewRow(0, 3);
		pKpointLines.add(labKpointStart, gbc_kpl);
		pKpointLines.add(labKpointEnd, gbc_kpl);
		gbc_kpl.setNewRow(0.1, GridBagConstraints.REMAINDER);
		pKpointLines.add(Box.createHorizontalGlue(), gbc_kpl);
		gbc_kpl.setNewRow(0, 1);
		// The same label objects are added again on every rebuild. removeAll above detached them
		// first.
		for (CbLabel lab : kPointsHeaderList) {
			lab.setHorizontalAlignment(SwingConstants.CENTER);
			lab.setBackground(Color.WHITE);
			lab.setOpaque(true);
			pKpointLines.add(lab, gbc_kpl);
		}
		gbc_kpl.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pKpointLines.add(Box.createHorizontalGlue(), gbc_kpl);
		for (KpointListValues kplv : arrlKPoints) {
			gbc_kpl.setNewRow(0, 1);
			for (CbTextField tf : kplv.getKpointTfs()) {
				pKpointLines.add(tf, gbc_kpl);
				tf.addFocusListener(this);
				arrlKPointsFieldFocus.add(tf);
			}
			gbc_kpl.setNewRow(1.0, CbGbConstraints.NONE);
			pKpointLines.add(Box.createHorizontalGlue(), gbc_kpl);
		}
		gbc_kpl.setNewRow(0, 1);
		pKpointLines.add(labKpointsMinus, gbc_kpl);
		pKpointLines.add(labKpointsPlus, gbc_kpl);
		gbc_kpl.setNewRow(1.0, CbGbConstraints.NONE);
		pKpointLines.add(Box.createHorizontalGlue(), gbc_kpl);
		pKpointLines.repaint();
	}

	/**
	 * All three fields are disabled first. The switch then falls through on purpose: dimension 3
	 * enables k3, k2 and k1, dimension 2 enables k2 and k1, and dimension 1 enables only k1. Any
	 * other dimension leaves all three disabled.
	 */
	private void enableKpoints() {
		tfKpoint1.setEnabled(false);
		tfKpoint2.setEnabled(false);
		tfKpoint3.setEnabled(false);
		if (cbKpointEnable.isSelected() && pPeriodicity != null) {
			switch (pPeriodicity.getPeriodicity().getDimension()) {
			case 3:
				tfKpoint3.setEnabled(true);
			case 2:
				tfKpoint2.setEnabled(true);
			case 1:
				tfKpoint1.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}
	
	private void enableKpointLines() {
		// The info label is shown with the line editor, and the glue takes its place when the
		// editor is hidden, so the row keeps its height.
		pKpointStructurePlot.setVisible(cbKpointPlot.isSelected());
		labKpointInfo.setVisible(cbKpointPlot.isSelected());
		boxKpointInfo.setVisible(!cbKpointPlot.isSelected());
	}
	
	/**
	 * validates a k-point line field and writes the periodic data on success
	 */
	private void checkKpointLines(CbTextField tf) {
		// Coordinate fields must hold a double from 0 to 1, and the count field a positive int.
		// The periodic data is written and the events are fired only when the check passes.
		if (tf.getName().equals(NAME_K_POINT_DOUBLE)) {
			if (JHelper.checkDoubleValueWithParam(tf.getText(), resBTmoleX.getString("MESS_START_END_VALUES"), JHelper.GE_0_LE_1, tf)) {
				changePeriodicData(true);
			}
		} else if (tf.getName().equals(NAME_K_POINT_INT)) {
			if (JHelper.checkIntValueWithParam(tf.getText(), resBTmoleX.getString("LAB_KPOINT_NO_OF_POINTS"), JHelper.GT_0, tf)) {
				changePeriodicData(true);
			}
		}
	}
	
	/**
	 * The sigma field and the unit combo drive the riper sigma sub-option, and the multiple field
	 * drives desnue. The mouse listener on the multiple field lets mouseEntered apply pending
	 * sigma text.
	 */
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
		tfMetalMultiple.addMouseListener(this);
		CbGbConstraints gbc_m = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc_m.anchor = CbGbConstraints.WEST;
		gbc_m.setNewRow(1, GridBagConstraints.REMAINDER);
		pMetals.add(labMetalInfo, gbc_m);
		pMetals.add(labMetalGaussianSmearing, gbc_m);
		gbc_m.setNewRow(0, 1);
		pMetals.add(labMetalSigma, gbc_m);
		gbc.weightx = 0.1;
		pMetals.add(tfMetalSigma, gbc_m);
		gbc.weightx = 0;
		pMetals.add(labMetalSigmaUnit, gbc_m);
		pMetals.add(cobMetalSigmaUnit, gbc_m);
		gbc_m.setNewRow(0.9, CbGbConstraints.NONE);
		pMetals.add(labMetalSigmaUnitHint, gbc_m);
		gbc_m.setNewRow(0, 1);
		pMetals.add(labMetalMultiple, gbc_m);
		gbc.weightx = 0.1;
		pMetals.add(tfMetalMultiple, gbc_m);
		gbc_m.setNewRow(0.9, CbGbConstraints.NONE);
		pMetals.add(labMetalMultipleHint, gbc_m);
	}
	
	
	/**
	 * A single box writes or clears the HF-3c disp3 content in actionPerformed. The panel is shown
	 * only through setPanelSettings with isHF true.
	 */
	private void initHF3CPanel() {
		pHF3C = new CbPanel(new GridBagLayout(), resBTmoleX.getString("PT_HF3C"));
		cbHf3c = new CbCheckBox(resBTmoleX.getString("RB_ACTIVATE_HF3C"));
		cbHf3c.addActionListener(this);
		CbGbConstraints gbc_hf3c = new CbGbConstraints(CbGbConstraints.STANDARD);
		gbc_hf3c.setNewRow(0.1, 1);
		pHF3C.add(cbHf3c, gbc_hf3c);
		pHF3C.add(Box.createHorizontalGlue(), gbc);
	}
			
	/**
	 * Redraws the content of the panel
	 */
	@Override
	public void draw() {
		super.draw();
		cosmoPanel.draw();
		CbGbConstraints gbcDraw = new CbGbConstraints(CbGbConstraints.STANDARD);
		// The job's numeric level decides which entry cbLevel must show. Each branch below
		// compares it with one literal level number.
		int level = projectList.getActJob().getJobType().getLevel();

		// A level of 0 skips the sync block, so the method, periodic, PNO and RI widgets keep
		// their current state.
		if (level != 0) {
			doChanges = false;
			// Set method
			if (level == 14 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"))) {				
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"));
			} else if (level == 1 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"));
			} else if (level == 11 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
				// Level DFT_PERIODIC is periodic DFT. Levels DFT and DFT_DISP both map to DFT
				// (without and with dispersion), RI_RPA maps to RI-RPA, SEMI_EMP to semi-empirical
				// and HF to Hartree-Fock.
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"));
				// Necessary for initial settings to select the right
				// functionals, grids etc.
				resetFuncionals();
			} else if (level == 2 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_DFT"));
				// Necessary for initial settings to select the right
				// functionals, grids etc.
				resetFuncionals();
			} else if (level == 5 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_DFT"));
				// Necessary for initial settings to select the right
				// functionals, grids etc.
				resetFuncionals();
			} else if (level == 13 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_RI_RPA"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_RI_RPA"));
				// Necessary for initial settings to select the right
				// functionals, grids etc.
				resetFuncionals();
			} else if (level == 3 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_MP2"));
			} else if (level == 4 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CC2"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_CC2"));
			} else if (level == 12 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_ADC2"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_ADC2"));
			} else if (level == 8 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_CCSD"));
			} else if (level == 9 && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD_T"))) {
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_CCSD_T"));
			}
			
			//periodic panel
			setPeriodicPanelFromControl();
			// The periodic panels are shown only for level 11, the same level that selects the
			// periodic DFT entry above.
			setPeriodicVisible(level == 11);
			
			//pnoccsd
			setPnoccsdFromControl();
			
			// Set RI
			if (projectList.getActJob().getJobType().isRi()) {
				cbRi.setSelected(true);
			} else {
				cbRi.setSelected(false);
			}
			// Everything below runs with doChanges true, whatever the level.
			doChanges = true;
		}
		setActualGrid();
		setMessageLabel();
		// For levels other than HF, a disp3 holding exactly the HF-3c content written by cbHf3c is
		// cleared before the dispersion widgets are read. For level HF the HF-3c box just mirrors
		// whether disp3 is active.
		if (level != 1){
			//Removes the old tmx3c, dft and dispersion = none if HF-3c is set to periodic
			if(controldata.getControlField("disp3").isActive() && controldata.getControlField("disp3").getContent().equals("-bj func hf-3c")){
				controldata.getControlField("disp3").setContent("");
			}
			// The dispersion list is that of this job's functional, where it holds a listed one.
			String functional = controldata.getControlField("dft").getSubOption("functional").getContent();
			if (functional != null && ControlFieldDFT.getFunctionalList().get(functional.trim()) != null) {
				dftField.setFunctional(functional.trim());
			}
			// The list is rebuilt for the current functional before the control's dispersion is
			// selected, so the entry to select is present in the combo.
			resetDispersionList();
			setDispersionFromControl();
		} else {
			if(controldata.getControlField("disp3").isActive()){
				cbHf3c.setSelected(true);
			} else {
				cbHf3c.setSelected(false);
			}
		}

		//Dispersion option panel
		checkVisibleOfDispersionOption();
		
		/** functionals and grids **/
		if (controldata.getControlField("dft").getSubOption("functional").getContent() != null) {
			if (ControlFieldDFT.getFunctionalLabel(controldata.getControlField("dft").getSubOption("functional").getContent().trim()) != null && !(ControlFieldDFT.getFunctionalLabel(controldata.getControlField("dft").getSubOption("functional").getContent().trim())).equalsIgnoreCase((String) cobFunctionalList.getSelectedItem())) {
				if (ControlFieldDFT.getFunctionalLabel(controldata.getControlField("dft").getSubOption("functional").getContent().trim()) != null) {
					cobFunctionalList.setSelectedItem(ControlFieldDFT.getFunctionalLabel(controldata.getControlField("dft").getSubOption("functional").getContent().trim()));
				}
			} 
		} else {
			if (!(ControlFieldDFT.getFunctionalLabel(dftField.getFunctional())).equalsIgnoreCase((String) cobFunctionalList.getSelectedItem())) {
				if (ControlFieldDFT.getFunctionalLabel(dftField.getFunctional()) != null) {
					cobFunctionalList.setSelectedItem(ControlFieldDFT.getFunctionalLabel(dftField.getFunctional()));
				}
			} 
		}
		lblFunctionalInfo.setText(ControlFieldDFT.getFuntionalTooltipForLabel((String) cobFunctionalList.getSelectedItem()));

		// Runs outside the level check, so the molecule must be set by the time draw runs.
		lblFrozen.setText(String.valueOf(molecule.getMOList().getNrOfFrozenMOs()));
		// set button color
		if (molecule.getMOList().getNrOfFrozenMOs() < 0) {
			btnFreeze.setEndColor(TmoleXColor.orange);
		} else if (molecule.getMOList().getNrOfFrozenMOs() == 0) {
			btnFreeze.setEndColor(TmoleXColor.yellow);
		} else {
			btnFreeze.setEndColor(TmoleXColor.cyan);
		}

		// Maps each element symbol to a map of basis name to basis. Every pair yields one row in
		// each of the two tables.
		HashMap allBasises = molecule.getBasisTable();
		Set keySet = allBasises.keySet();
		// calls for each element
		Iterator iter = keySet.iterator();
		String elementSymbol;
		int selIndex = 0;
		jcomboBoxList.clear();
		// remove all old components first
		int numbercomp = innerBasisPanel.getComponentCount();
		// Walks down from the last child to index 4, which leaves the header labels and separator
		// at indices 0 to 3 in place.
		for (int u = numbercomp - 1; u > 3; u--) {
			innerBasisPanel.remove(u);
		}
		numbercomp = innerCBasisPanel.getComponentCount();
		for (int u = numbercomp - 1; u > 3; u--) {
			innerCBasisPanel.remove(u);
		}
		TmolexBasis auxbasis = null;
		TmolexBasis cAuxBasis = null;
		while (iter.hasNext()) {
			elementSymbol = (String) iter.next();
			// get the formerBasisTable for this element
			HashMap basisesForElement = ((HashMap) allBasises.get(elementSymbol));
			Set keySet2 = basisesForElement.keySet();
			Iterator iter2 = keySet2.iterator();
			// for each elementbasis
			while (iter2.hasNext()) {
				String basisName = (String) iter2.next();
				// An auxiliary basis already stored on the molecule wins. Otherwise a default one
				// is set, but only when RI is selected and the level is not MP2, CC2, ADC2, CCSD
				// or CCSD(T).
				if ((molecule.getAuxBasis(elementSymbol) != null) && (molecule.getAuxBasis(elementSymbol).get(basisName) != null)) {
					// if there's an auxbasis set to this molecule (set from
					// batchlist eg)
					auxbasis = (TmolexBasis) (molecule.getAuxBasis(elementSymbol).get(basisName));
				} else if (cbRi.isSelected() && !resBTmoleX.getString("DEF_LEVEL_MP2").equals(cbLevel.getSelectedItem()) && !resBTmoleX.getString("DEF_LEVEL_CC2").equals(cbLevel.getSelectedItem())
						&& !resBTmoleX.getString("DEF_LEVEL_ADC2").equals(cbLevel.getSelectedItem()) && !resBTmoleX.getString("DEF_LEVEL_CCSD").equals(cbLevel.getSelectedItem())
						&& !resBTmoleX.getString("DEF_LEVEL_CCSD_T").equals(cbLevel.getSelectedItem())) {
					// jobtype is ri (else no aux basis is needed)
					try {
						molecule.setDefaultAuxBasis(elementSymbol);
						auxbasis = (TmolexBasis) (molecule.getAuxBasis(elementSymbol).get(basisName));
					} catch (Exception e) {
						CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
				String auxBasisName;
				if (auxbasis != null) {
					auxBasisName = auxbasis.getName();
				} else {
					auxBasisName = "";
				}
				// build a combo box that allows to select a RI-J auxiliary basis
				CbComboBox auxbasisListBox = new CbComboBox();
				auxbasisListBox.setName(elementSymbol + " " + basisName);
				jcomboBoxList.add(auxbasisListBox);
				File basFile = new File(TmoleXRessources.getjBasis() + elementSymbol.toLowerCase());
				BasisReader reader = new BasisReader();
				selIndex = 0;
				// "None" sits at index 0, so list entry j ends up at combo index j + 1.
				auxbasisListBox.addItem("None");
				try {
					//q is not part of the reader
					if (!"q".equalsIgnoreCase(elementSymbol)){
						ArrayList basises = reader.getAuxBasisNames(basFile, elementSymbol, "jbas");
						for (int j = 0; j < basises.size(); j++) {
							String name = (String) basises.get(j);
							auxbasisListBox.addItem(name);
							if (name.equals(auxBasisName)) {
								// An exact name match wins. Otherwise the last
								// entry that contains the current name is remembered, provided
								// both names carry the x2c marker or neither does.
								auxbasisListBox.setSelectedIndex(j + 1);
							} else if (auxBasisName.length() > 0 && name.indexOf(auxBasisName) != -1) {
								// if selected basis name is contained in name
								if (name.indexOf(X2C) != -1 && auxBasisName.indexOf(X2C) != -1) {
									// both are x2c-basis
									selIndex = j + 1;
								} else if (name.indexOf(X2C) == -1 && auxBasisName.indexOf(X2C) == -1) {
									// both are normal basis
									selIndex = j + 1;
								}
							}
						}
						// The listener is attached after the fill and the exact-match selection,
						// so these do not reach it. The fallback selection below comes after it.
						auxbasisListBox.addActionListener(comboBoxListenerJ);
						// The fallback applies only when no exact match was found. For example,
						// with the current name "svp" and entries [x2c-svp, svp-big], x2c-svp is
						// skipped because only one name has the marker, svp-big gives selIndex 2,
						// and the box ends on svp-big.
						if (auxbasisListBox.getSelectedIndex() == 0 && selIndex != 0){
							auxbasisListBox.setSelectedIndex(selIndex);
						}
					}
				} catch (Exception e) {
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}
				// For an RI level, a box holding only "None" means no RI-J basis exists for this
				// element. The user is told and RI is unchecked, except for q. A box left on
				// "None" although the stored name is not "none" only triggers a warning.
				if (cbRi.isSelected() & 
						(!resBTmoleX.getString("DEF_LEVEL_MP2").equals(cbLevel.getSelectedItem()) 
								&& !resBTmoleX.getString("DEF_LEVEL_CC2").equals(cbLevel.getSelectedItem())
								&& !resBTmoleX.getString("DEF_LEVEL_ADC2").equals(cbLevel.getSelectedItem()) 
								&& !resBTmoleX.getString("DEF_LEVEL_CCSD").equals(cbLevel.getSelectedItem())
								&& !resBTmoleX.getString("DEF_LEVEL_CCSD_T").equals(cbLevel.getSelectedItem()))){
					if (auxbasisListBox.getItemCount()<2){
						if (!"q".equalsIgnoreCase(elementSymbol)){
							JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_ERROR_FOR_ONE_ELEMENT_NO_AUX_BASIS_RI"));
							cbRi.setSelected(false);
						}
					} else if (auxbasisListBox.getSelectedIndex()==0 && !"none".equalsIgnoreCase(auxBasisName)){
						JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_WARNING_NO_OPTIMIZED_AUXILIARY_BASIS_AVAILABLE"));
					}
				}
				gbcDraw.setNewRow(0, 1);
				innerBasisPanel.add(new CbLabel("  " + elementSymbol, 22), gbcDraw);
				innerBasisPanel.add(new CbLabel(basisName, 22), gbcDraw);
				gbcDraw.setNewRow(0, GridBagConstraints.NONE);
				innerBasisPanel.add(auxbasisListBox, gbcDraw);
				
				//cBASIS
				if ((molecule.getCAuxBasis(elementSymbol) != null) && (molecule.getCAuxBasis(elementSymbol).get(basisName) != null)) {
					// if there's an c auxbasis set to this molecule (set from
					// batchlist eg)
					cAuxBasis = (TmolexBasis) (molecule.getCAuxBasis(elementSymbol).get(basisName));
				} else if (controldata.getControlField("ricc2").isActive()) {
					// if a control step uses the cBasises
					// we take the default as options here
					// default in tmolexRessources
					try {
						molecule.setDefaultCAuxBasis(elementSymbol);
						cAuxBasis = (TmolexBasis) (molecule.getCAuxBasis(elementSymbol).get(basisName));
					} catch (Exception e) {
						CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
				String cAuxBasisName;
				if (cAuxBasis != null) {
					cAuxBasisName = cAuxBasis.getName();
				} else {
					cAuxBasisName = "";
				}
				// combo box that allows to select a C auxiliary basis
				auxbasisListBox = new CbComboBox();
				auxbasisListBox.setName(elementSymbol + " " + basisName);
				cComboBoxList.add(auxbasisListBox);
				basFile = new File(TmoleXRessources.getcBasis() + elementSymbol.toLowerCase());
				reader = new BasisReader();
				selIndex = 0;
				auxbasisListBox.addItem("None");
				try {
					if (!"q".equalsIgnoreCase(elementSymbol)){
						ArrayList basises = reader.getAuxBasisNames(basFile, elementSymbol, "cbas");
						// Unlike the RI-J table there is no x2c check here. The last entry
						// containing the current name is the fallback.
						for (int j = 0; j < basises.size(); j++) {
							String name = (String) basises.get(j);
							auxbasisListBox.addItem(name);
							if (name.equals(cAuxBasisName)) {
								auxbasisListBox.setSelectedIndex(j + 1);
							} else if (cAuxBasisName.length() > 0 && name.indexOf(cAuxBasisName) != -1) {
								// if selected basis name is contained in name
								selIndex = j + 1;
							}
						}
					}
				} catch (Exception e) {
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
				}

				// Attached for every element, q included, before the fallback selection.
				auxbasisListBox.addActionListener(comboBoxListenerC);
				if (auxbasisListBox.getSelectedIndex() == 0 && selIndex != 0) {
					auxbasisListBox.setSelectedIndex(selIndex);
				} 
				// With ricc2 active and no C basis for an element other than q, the level is
				// switched back to Hartree-Fock through cbLevel, which runs the level handler.
				if (controldata.getControlField("ricc2").isActive()){
					if (auxbasisListBox.getItemCount()<2){
						if (!"q".equalsIgnoreCase(elementSymbol)){
							JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_ERROR_FOR_ONE_ELEMENT_NO_AUX_BASIS_POST_HF"));
							cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"));
						} 
					} else if (auxbasisListBox.getSelectedIndex()==0 && !"none".equalsIgnoreCase(cAuxBasisName)){
						JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_WARNING_NO_OPTIMIZED_AUXILIARY_BASIS_AVAILABLE"));
					}
				}
				gbcDraw.setNewRow(0, 1);
				gbcDraw.weighty = 0;
				innerCBasisPanel.add(new CbLabel("  " + elementSymbol, 22), gbcDraw);
				innerCBasisPanel.add(new CbLabel(basisName, 22), gbcDraw);
				gbcDraw.setNewRow(0, GridBagConstraints.NONE);
				innerCBasisPanel.add(auxbasisListBox, gbcDraw);
			}
		}

		// The glue row soaks up the remaining height, so the rows stay packed at the top of both
		// tables.
		gbcDraw.weighty = 0.9;
		innerBasisPanel.add(Box.createGlue(), gbcDraw);
		innerCBasisPanel.add(Box.createGlue(), gbcDraw);
		// Runs after the table rebuild because the level may have changed during it (RI unchecked,
		// or level forced to Hartree-Fock).
		enable2ctPanel();
		cosmoPanel.draw();
		revalidate();
		repaint();
	}

	/**
	 * selects the grid from the control data or the default grid
	 */
	private void setActualGrid() {
		// A gridsize in the control data takes precedence over dftField's grid. The combo is only
		// set when it differs, which avoids a needless grid event.
		if (controldata.getControlField("dft").getSubOption("gridsize").getContent() != null) {
			if (!controldata.getControlField("dft").getSubOption("gridsize").getContent().trim().equals(cobGridList.getSelectedItem())) {
				cobGridList.setSelectedItem(controldata.getControlField("dft").getSubOption("gridsize").getContent().trim());
			}
		} else {
			if (!dftField.getGrid().equals(cobGridList.getSelectedItem())){
				cobGridList.setSelectedItem(dftField.getGrid());
			}
		}		
	}

	/**
	 * enables or disables the 2 component Treatment panel depending on the molecule and the method
	 */
	private void enable2ctPanel() {
		// ableToActivate records that the method branch was reached. enablePanel is first about
		// molecule and method, and later also requires the activate box to be selected before the
		// sub-options are enabled.
		boolean enablePanel = false;
		boolean ableToActivate = false;
		// The panel is unavailable and all four fields are cleared when an ECP is used without a
		// two-component ECP, or when the point-group symbol differs from the DEF_POINT_GROUP
		// resource.
		if ((!molecule.isTwoComponentEcpUsed() && molecule.isEcpUsed())||(!molecule.getPointGroup().getSfSymbol().toLowerCase().equals(TmoleX.resBTmoleX.getString("DEF_POINT_GROUP")))) {
			enablePanel = false;
			controldata.getControlField("soghf").setActive(false);
			controldata.getControlField("gdiis").setActive(false);
			controldata.getControlField("kramers").setActive(false);
			controldata.getControlField("rx2c").setActive(false);
		
		} else {
			/* Enabling */
			enablePanel = true;
			// Only plain DFT, or RI-RPA with RI selected, allows the treatment, and periodic DFT
			// never does. Every other level clears the four fields.
			if ((!cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT")) && !(cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_RI_RPA")) && cbRi.isSelected())) || cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
				enablePanel = false;
				controldata.getControlField("soghf").setActive(false);
				controldata.getControlField("gdiis").setActive(false);
				controldata.getControlField("kramers").setActive(false);
				controldata.getControlField("rx2c").setActive(false);
			} else {
				ableToActivate = true;
				// Since && binds tighter than ||, soghf is switched on when no ECP is used and the
				// user turned the box on, or when a two-component ECP is used and the user has not
				// turned it off. This branch never switches it off.
				if (!molecule.isEcpUsed() && (b2ctManuallySetTo > 0)|| (molecule.isTwoComponentEcpUsed() && (b2ctManuallySetTo >= 0))) {
					controldata.getControlField("soghf").setActive(true);
				}
				if ((bDIISManuallySetTo >= 0) && (b2ctManuallySetTo > 0)) {
					controldata.getControlField("gdiis").setActive(true);
				} else {
					controldata.getControlField("gdiis").setActive(false);
				}
				// Kramers requires uhf to be inactive and the treatment switched on. A user's -1
				// leaves the field as the Kramers handler set it.
				if (!controldata.getControlField("uhf").isActive() && b2ctManuallySetTo > 0) {
					if ((bKramersManuallySetTo >= 0) && (b2ctManuallySetTo > 0)) {
						controldata.getControlField("kramers").setActive(true);
					} // else is user defined and does not need to be set for default
				} else {
					controldata.getControlField("kramers").setActive(false);
				}
				// X2C follows the treatment only when no ECP is used, and is cleared otherwise.
				if (!molecule.isEcpUsed() && b2ctManuallySetTo > 0) {
					controldata.getControlField("rx2c").setActive(true);
				}
				else {
					controldata.getControlField("rx2c").setActive(false);
				}
			}
		}
		cb2ctActivate.setEnabled(enablePanel);
		// The boxes are derived from the control fields, not from the counters, so a field set
		// elsewhere also shows here.
		cb2ctActivate.setSelected(controldata.getControlField("soghf").isActive() && ableToActivate && enablePanel);
		if (!molecule.isEcpUsed()){
			cbX2C.setSelected(controldata.getControlField("rx2c").isActive() && ableToActivate && enablePanel);
		} else {
			cbX2C.setSelected(false);
		}

		// The sub-options can only be edited once the treatment itself is selected.
		enablePanel = enablePanel && cb2ctActivate.isSelected();
		cbDIIS.setEnabled(enablePanel);
		cbDIIS.setSelected(controldata.getControlField("gdiis").isActive() && ableToActivate);
		cbKramers.setEnabled(enablePanel && !(controldata.getControlField("uhf").isActive()));
		cbKramers.setSelected(controldata.getControlField("kramers").isActive() && ableToActivate);
		
		
	}

	/**
	 * sets the lists with the right functionals grids etc.
	 */
	private void setLists() {
		// Starts with the full non-periodic functional list without dispersion. resetFuncionals
		// later narrows it by level and dispersion.
		List<String> functionals = dftField.getFunctionals(false, JobType.STR_NONE, null);
		String[] grids = ControlFieldDFT.getGrids();

		for (int i = 0; i < functionals.size(); i++) {
			cobFunctionalList.addItem(functionals.get(i));
		}
		for (int i = 0; i < grids.length; i++) {
			cobGridList.addItem(grids[i]);
		}
	}

	/**
	 * removes the old entries of the gridlist box and adds the actual ones
	 */
	private void resetGridList() {
		// The handler is detached during the rebuild so that clearing and refilling the combo does
		// not write a gridsize to the control data.
		boolean noMGrids = false;
		cobGridList.removeActionListener(this);
		cobGridList.removeAllItems();

		// A functional with the NOMGRID feature drops every grid whose name starts with "m". For
		// example, grids [3, m4] would leave only 3.
		if (ControlFieldDFT.getFunctionalList().get(dftField.getFunctional()).isFeaturePossible("NOMGRID")) {
			noMGrids = true;
		}

		String[] grids = ControlFieldDFT.getGrids();
		for (int i = 0; i < grids.length; i++) {
			if (!noMGrids) {
				cobGridList.addItem(grids[i]);
			} else if (!grids[i].startsWith("m")) {
				cobGridList.addItem(grids[i]);
			}
		}
		cobGridList.addActionListener(this);

	}
	
	/**
	 * Keeps STR_NONE and adds each further entry only when the current functional allows it. For
	 * example, a functional allowing only D3 gives [none, D3]. The previous choice is selected
	 * again with the handler detached, so no control write happens.
	 */
	private void resetDispersionList(){
		String actItem = (String) cobDispersion.getSelectedItem();
		cobDispersion.removeActionListener(this);
		cobDispersion.removeAllItems();

		cobDispersion.addItem(JobType.STR_NONE);

		for (int i = 1; i < COMBO_DISPERSION.length; i++) {
			if (ControlFieldDFT.getFunctionalList().get(dftField.getFunctional()).isDispersionPossible(COMBO_DISPERSION[i])) {
				cobDispersion.addItem(COMBO_DISPERSION[i]);
			}
		}
		// If the old dispersion is no longer offered, the selection stays on the first item,
		// STR_NONE. Selecting it again writes nothing.
		cobDispersion.setSelectedItem(actItem);
		cobDispersion.addActionListener(this);
	}

	/**
	 * fills the functional list corresponding to the actual dispersion value. If it is a periodic a different set is provided.
	 */
	private void resetFuncionals() {
		// The handler is detached while refilling so that the rebuild does not write a functional.
		// The list depends on whether the periodic level is chosen and on the selected dispersion.
		cobFunctionalList.removeActionListener(this);
		cobFunctionalList.removeAllItems();
		List<String> functionals = dftField.getFunctionals(cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC")), (String) cobDispersion.getSelectedItem(), null);
		for (int i = 0; i < functionals.size(); i++) {
			cobFunctionalList.addItem(functionals.get(i));
		}
		// set the functional from control field
		if (controldata != null && controldata.getControlField("dft").isActive() && controldata.getControlField("dft").getSubOption("functional").getContent() != null) {
			if (ControlFieldDFT.getFunctionalLabel(controldata.getControlField("dft").getSubOption("functional").getContent().trim()) != null && !(ControlFieldDFT.getFunctionalLabel(controldata.getControlField("dft").getSubOption("functional").getContent().trim())).equalsIgnoreCase((String) cobFunctionalList.getSelectedItem())) {
				if (ControlFieldDFT.getFunctionalLabel(controldata.getControlField("dft").getSubOption("functional").getContent().trim()) != null) {
					cobFunctionalList.setSelectedItem(ControlFieldDFT.getFunctionalLabel(controldata.getControlField("dft").getSubOption("functional").getContent().trim()));
				}
			}
		} else {
			if (!(ControlFieldDFT.getFunctionalLabel(dftField.getFunctional())).equalsIgnoreCase((String) cobFunctionalList.getSelectedItem())) {
				if (ControlFieldDFT.getFunctionalLabel(dftField.getFunctional()) != null) {
					cobFunctionalList.setSelectedItem(ControlFieldDFT.getFunctionalLabel(dftField.getFunctional()));
				}
			}
		}
		lblFunctionalInfo.setText(ControlFieldDFT.getFuntionalTooltipForLabel((String) cobFunctionalList.getSelectedItem()));

		cobFunctionalList.addActionListener(this);
	}

	/**
	 * @return Returns the controldata.
	 */
	public ControlData getControldata() {
		return controldata;
	}

	@Override
	public void moleculeChanged(MoleculeEvent me) {
		// These event types reset the manual two-component choices, so defaults apply again for
		// the new molecule. The redraw is deferred by setting eventPending when the panel is not
		// visible.
		super.moleculeChanged(me);

		if (me.getType() == MoleculeEvent.MOLIST_CHANGED || me.getType() == MoleculeEvent.MOLECULECHANGED || me.getType() == MoleculeEvent.BASIS_CHANGED || me.getType() == MoleculeEvent.AUXBASIS_CHANGED) {
			// reset settings
			b2ctManuallySetTo = 0;
			bKramersManuallySetTo = 0;
			bDIISManuallySetTo = 0;
			if (isShowing()){
				draw();
			} else {
				eventPending = true;
			}
		} 
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Stays true until the end of the handler, so control events raised by the writes below do
		// not refill the functional list.
		actionEvent = true;
		// changed the method
		if (e.getSource() == cbLevel) {
			// Leaving periodic DFT turns periodic off, and leaving semi-empirical turns off tb and
			// turpac. Both happen before the level check, so they also apply on the fallback path.
			if (!cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))){
				controldata.getControlField("periodic").setActive(false);
			}
			if (!(cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL")))) {
				controldata.getControlField("tb").setActive(false);
				controldata.getControlField("turpac").setActive(false);
			}
			// CCSD CCSD(T)
			if (!(cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD")) || cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD_T"))) || controldata.getControlKeywords().checkSymForCCSD()) {
				// hide the additional fields
				lblDispersion.setVisible(false);
				cobDispersion.setVisible(false);
				lblDispersionInfo.setVisible(false);
				// Reaching here means the level is not CCSD or CCSD(T), or checkSymForCCSD()
				// returned true. The dispersion row is hidden first and shown again only for DFT
				// and periodic DFT.
				if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT"))) {
					// sets the jobtype level
					if (cobDispersion.getSelectedItem().equals(JobType.STR_NONE)) {
						// DFT without dispersion is level DFT, with dispersion level DFT_DISP,
						// matching the mapping in draw().
						projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.DFT, doChanges);
					} else {
						projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.DFT_DISP, doChanges);
					}
					// DFT shows the DFT panel and enables RI. The dispersion row is then filled
					// from the control data.
					setPanelSettings(true, true, false, false, false);
					lblDispersion.setVisible(true);
					cobDispersion.setVisible(true);
					lblDispersionInfo.setVisible(true);
					setDispersionFromControl();
				} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_HARTREE_FOCK"))) {
					// sets the jobtype level
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.HF, doChanges);
					// Hartree-Fock shows only the HF-3c panel, and RI is unchecked and disabled.
					setPanelSettings(false, false, false, false, true);
				}else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_SEMI_EMPIRICAL"))) {
					// sets the jobtype level
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.SEMI_EMP, doChanges);
					setPanelSettings(false, false, false, false, false, true);
				} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.DFT_PERIODIC, doChanges);
					setPanelSettings(true, true, false, false, false);
					controldata.getControlField("periodic").setActive(true);
					// Periodic DFT keeps RI selected but disabled, switches the periodic field on,
					// and loads the cell and k-point widgets from the control data.
					cbRi.setEnabled(false);
					lblDispersion.setVisible(true);
					cobDispersion.setVisible(true);
					lblDispersionInfo.setVisible(true);
					setDispersionFromControl();
					setPeriodicVisible(true);
					setPeriodicPanelFromControl();
				}else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_RI_RPA"))) {
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.RI_RPA, doChanges);
					// RI-RPA fixes the functional to pbe and the grid to m4 in both the job and
					// the control data.
					projectList.getActProject().getJobList().getActJob().getJobType().setFunctional("pbe");
					dftField.setGrid("m4");
					controldata.getControlField("dft").setSubOption("gridsize", dftField.getGrid());
					setPanelSettings(true, true, false, false, false);
				} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))) {
					// sets the jobtype level
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.MP2, doChanges);
					// MP2, CC2 and ADC2 show the C-basis table and the freeze panel with spin
					// scaling. CCSD and CCSD(T) show the same panels without spin scaling.
					setPanelSettings(false, true, true, true, false);
				} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CC2"))) {
					// sets the jobtype level
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.CC2, doChanges);
					setPanelSettings(false, true, true, true, false);
				} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_ADC2"))) {
					// sets the jobtype level
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.ADC2, doChanges);
					setPanelSettings(false, true, true, true, false);
				} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD"))) {
					// sets the jobtype level
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.CCSD, doChanges);
					setPanelSettings(false, true, true, false, false);
				} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD_T"))) {
					// sets the jobtype level
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.CCSDT, doChanges);
					setPanelSettings(false, true, true, false, false);
				}
				if (doChanges) {
					// setLevel reset ricc2 without the spin scaling: it is written again.
					projectList.getActJob().getJobType().setSpin(projectList.getActJob().getJobType().getSpin(), true);
					controldata.methodChanged();
					if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT")) || cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
						// After methodChanged the current combo functional is written back for
						// both DFT levels, so the job and the control data agree with the
						// displayed label.
						dftField.setFunctional(ControlFieldDFT.getFunctionalKeyword((String) cobFunctionalList.getSelectedItem()));
						controldata.getControlField("dft").setSubOption("functional", dftField.getFunctional());
						projectList.getActJob().getJobType().setFunctional(dftField.getFunctional());
					}
				}

				revalidate();
			} else {
				// The fallback selection re-enters this handler for the DFT entry before the
				// symmetry dialog opens.
				cbLevel.setSelectedItem(resBTmoleX.getString("DEF_LEVEL_DFT"));
				JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_SYMMETRY_IS_NOT_SUPPORTED_SET_POINT_GROUP_TO_C1"));
			}
			checkVisibleOfDispersionOption();
			cosmoPanel.draw();
			if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
				setPeriodicVisible(true);
			} else {
				setPeriodicVisible(false);
			}

		} else if (e.getSource() == cobFunctionalList) {
			// The combo shows labels, and getFunctionalKeyword turns the label into the keyword
			// stored in dftField, the dft field and the job.
			dftField.setFunctional(ControlFieldDFT.getFunctionalKeyword((String) cobFunctionalList.getSelectedItem()));
			controldata.getControlField("dft").setSubOption("functional", dftField.getFunctional());
			projectList.getActJob().getJobType().setFunctional(dftField.getFunctional());
			// if the new functional is SCAN, give special settings
			if (controldata.getControlField("dft").getSubOption("functional").getContent().trim().equalsIgnoreCase("scan")) {
				if (controldata.getControlField("dft").getSubOption("radsize") == null) {
					controldata.getControlField("dft").setSubOption("radsize", "50");
				} else {
					controldata.getControlField("dft").getSubOption("radsize").setContent("50");
				}
				dftField.setGrid("3");
				controldata.getControlField("dft").setSubOption("gridsize", dftField.getGrid());
			} else {
				// if there was a SCAN functional and another was selected afterwards remove the additional options
				if (controldata.getControlField("dft").getSubOption("radsize") != null) {
					controldata.getControlField("dft").deleteSubOption("radsize");
				}
				dftField.setGrid(ControlFieldDFT.getDefaultGrid());
				controldata.getControlField("dft").setSubOption("gridsize", dftField.getGrid());
			}
			controldata.dftSettingsChanged();
			// Passing true resets the dispersion to none for functionals other than pbeh-3c and
			// b97-3c. Those two select D3-BJ. Either selection runs the dispersion branch of this
			// handler.
			checkSelectedFunctional(dftField.getFunctional(), true);
			lblFunctionalInfo.setText(ControlFieldDFT.getFuntionalTooltipForLabel((String) cobFunctionalList.getSelectedItem()));
			// The grids are refilled for the new functional before the grid is selected, and the
			// dispersion list is rebuilt last because it depends on the functional too.
			resetGridList();
			setActualGrid();
			resetDispersionList();
		} else if (e.getSource() == cobGridList) {
			dftField.setGrid((String) cobGridList.getSelectedItem());
			controldata.getControlField("dft").setSubOption("gridsize", dftField.getGrid());
			controldata.dftSettingsChanged();
		} else if (e.getSource() == cbRi) {
			// Turning RI on sets default auxiliary bases on the molecule. An error is only shown
			// to the user when its message mentions jbas.
			if (cbRi.isSelected()) {
				projectList.getActProject().getJobList().getActJob().getJobType().setRi(true);
				try {
					molecule.setDefaultAuxBasises();
				} catch (Exception ee) {
					if (ee.getMessage().indexOf("jbas") != -1) {
						JOptionPane.showMessageDialog(this, ee.getMessage());
					}
				}
				basisPanel.setVisible(true);
			} else {
				projectList.getActProject().getJobList().getActJob().getJobType().setRi(false);
				basisPanel.setVisible(false);
			}
		}
		// freezing button
		else if (e.getSource() == btnFreeze) {
			// Frozen orbitals are set only when the freezing point is exactly -9.99999999E08. It
			// then becomes -3.0, the panel is redrawn and molecule listeners are told.
			if (controldata.getMolecule().getMOList().getFreezingPoint() == -9.99999999E08) {
				controldata.getMolecule().getMOList().setFreezingPoint(-3.0, true);
				draw();
				molecule.molistSettingsChanged(this);
			}
		} else if (e.getSource() == cobDispersion){
			//Dispersion
			if(!(cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT"))) && !(cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC")))){
				controldata.getControlField("disp3").setActive(false);
				controldata.getControlField("disp").setActive(false);
				projectList.getActJob().getJobType().setDisp(JobType.NONE);
				if (cobDispersion.getSelectedItem() != null)
					lblDispersionInfo.setText(JobType.getDispAsLongString((String) cobDispersion.getSelectedItem()));
			} else {
				// All three fields are cleared first, so exactly one is active after the choice
				// below.
				controldata.getControlField("disp").setActive(false); 
				controldata.getControlField("disp3").setActive(false); 
				controldata.getControlField("disp4").setActive(false); 
				if(cobDispersion.getSelectedItem().equals(JobType.STR_NONE)){
					// Periodic DFT keeps level DFT_PERIODIC whatever the dispersion is.
					if(!cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))){
						projectList.getActJob().getJobType().setLevel(JobType.DFT);
					}
				} else {
					if(!cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))){
						projectList.getActJob().getJobType().setLevel(JobType.DFT_DISP);
					}
				}
				if(cobDispersion.getSelectedItem().equals(JobType.STR_D2)){
					controldata.getControlField("disp").setActive(true);
					projectList.getActJob().getJobType().setDisp(JobType.DISP2);
				}
				else if(cobDispersion.getSelectedItem().equals(JobType.STR_D3)){
					controldata.getControlField("disp3").setActive(true);
					controldata.getControlField("disp3").setContent("");
					projectList.getActJob().getJobType().setDisp(JobType.DISP3);
				}
				else if(cobDispersion.getSelectedItem().equals(JobType.STR_D3_BJ)){
					// D3-BJ and D4 share setDisp3Content, which builds the option line from the
					// three-body box and the user text.
					setDisp3Content();
				}
				else if(cobDispersion.getSelectedItem().equals(JobType.STR_D4)){
					setDisp3Content();
				}
				else if(cobDispersion.getSelectedItem().equals(JobType.STR_NONE)){
					projectList.getActJob().getJobType().setDisp(JobType.NONE);
				}
				lblDispersionInfo.setText(JobType.getDispAsLongString((String) cobDispersion.getSelectedItem()));
			}
			checkVisibleOfDispersionOption();
			// The functional list depends on the dispersion, so it is refilled after every change.
			resetFuncionals();
		} else if (e.getSource() == cbSpinScale) {
			// The level is set again for MP2, CC2 and ADC2 before the spin is set. Any entry other
			// than SCS or SOS becomes NONE.
			if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))) {
				// sets the jobtype level
				projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.MP2, doChanges);
				setPanelSettings(false, true, true, true, false);
			} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CC2"))) {
				// sets the jobtype level
				projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.CC2, doChanges);
				setPanelSettings(false, true, true, true, false);
			} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_ADC2"))) {
				// sets the jobtype level
				projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.ADC2, doChanges);
				setPanelSettings(false, true, true, true, false);
			}
			// Spin codes passed to setSpin: SCS, SOS, or NONE for anything else.
			if (cbSpinScale.getSelectedItem().equals(resBTmoleX.getString("DEF_SPIN_SCS"))) {
				projectList.getActProject().getJobList().getActJob().getJobType().setSpin(JobType.SCS, doChanges);
			} else if (cbSpinScale.getSelectedItem().equals(resBTmoleX.getString("DEF_SPIN_SOS"))) {
				projectList.getActProject().getJobList().getActJob().getJobType().setSpin(JobType.SOS, doChanges);
			} else {
				projectList.getActProject().getJobList().getActJob().getJobType().setSpin(JobType.NONE, doChanges);
			}
			controldata.methodChanged();
		} else if (e.getSource() == cb2ctActivate) {
			controldata.getControlField("soghf").setActive(cb2ctActivate.isSelected());
			// Records the manual choice before enable2ctPanel runs, so the recomputed defaults
			// respect it.
			b2ctManuallySetTo = cb2ctActivate.isSelected() ? 1 : -1;
			enable2ctPanel();
			controldata.fireControlChangedEvent();
		} else if (e.getSource() == cbKramers) {
			// Kramers changes count only while the two-component treatment is selected.
			if (cb2ctActivate.isSelected()) {
				controldata.getControlField("kramers").setActive(cbKramers.isSelected());
				bKramersManuallySetTo = cbKramers.isSelected() ? 1 : -1;
			}
		} else if (e.getSource() == cbDIIS) {
			controldata.getControlField("gdiis").setActive(cbDIIS.isSelected());
			bDIISManuallySetTo = cbDIIS.isSelected() ? 1 : -1;
		} else if (e.getSource() == cbX2C) {
			// display only, nothing to do
		} else if (e.getSource() == this.cbKpointEnable) {
			// Both k-point boxes push all periodic data and fire the change events right away.
			enableKpoints();
			changePeriodicData(true);
		} else if (e.getSource() == this.cbKpointPlot) {
			enableKpointLines();
			changePeriodicData(true);
		} else if (e.getSource() == tfKpoint1 || e.getSource() == tfKpoint2 || e.getSource() == tfKpoint3) {
			changePeriodicData(true);
		} else if (e.getSource() == cobMetalSigmaUnit) {
			// Converts the shown sigma in place when the unit changes: it is taken as au when
			// switching to eV and as eV when switching to au, and shown with 4 decimals. The
			// control value, kept in au, is untouched.
			if (!tfMetalSigma.getText().trim().isEmpty()) {
				dValue = JHelper.getDoubleFromString(tfMetalSigma.getText().trim());
				if (dValue != null) {
					if (cobMetalSigmaUnit.getSelectedItem().equals(resBCbasics.getString("UNIT_EV"))) {
						dValue = JHelper.convertAuToEv(dValue);
					} else {
						dValue = JHelper.convertEvToAu(dValue);
					}
					tfMetalSigma.setText(JHelper.getDoubleFormated(dValue, 4));
				}
			}
		} else if (e.getSource() == tfMetalSigma) {
			// Pressing Enter in sigma applies it and moves to the multiple field when that field
			// is enabled.
			actionTfMetalSigma();
			if (tfMetalMultiple.isEnabled()) {
				tfMetalMultiple.requestFocus();
			}
		} else if (e.getSource() == tfMetalMultiple) {
			actionTfMetalMultiple();
		} else if (e.getSource() == cbThreeBodyTerm){
			// Toggling the three-body term rebuilds the disp3 or disp4 line.
			setDisp3Content();
		} else if(e.getSource() == cbAdvancedSettings) {
			if (cbAdvancedSettings.isSelected()) {
				setVisibilityOfAdvancedSettingsForPNO(true);
			} else {
				setVisibilityOfAdvancedSettingsForPNO(false);
			}
			// Hiding the advanced fields also removes their sub-options, because
			// setPnoAdvancedDataToControl clears them while the box is unselected.
			setPnoDataToControl();
		} else if (e.getSource() == cbPno){
			setPnoDataToControl();
		} else if (e.getSource() == cobLocalization){
			setPnoLocalizeDataToControl();
		} else if (e.getSource() == rbTolpnoDefaults || e.getSource() == rbTolpnoOther || e.getSource() == cobTolpnoDefaults || e.getSource() == tfTolpnoOther) {
			if (rbTolpnoDefaults.isSelected()) {
				cobTolpnoDefaults.setEnabled(true);
				tfTolpnoOther.setEnabled(false);
			} else if (rbTolpnoOther.isSelected()) {
				cobTolpnoDefaults.setEnabled(false);
				tfTolpnoOther.setEnabled(true);
			}
			setPnoTolpnoDataToControl();
		} else if (e.getSource() == tfLaplaceConv || e.getSource() == tfConv || e.getSource() == tfOconv || e.getSource() == tfTolpair ) {
			setPnoAdvancedDataToControl();
		} else if (e.getSource() == rbCCSDT0 || e.getSource() == rbCCSDT) {
			setPnoDataToControl();
		} else if (e.getSource() == cbHf3c) {
			// HF-3c is stored as this fixed disp3 content. draw clears exactly this content again
			// for levels other than HF.
			if(cbHf3c.isSelected()){
				controldata.getControlField("disp3").setActive(true);
				controldata.getControlField("disp3").setContent("-bj func hf-3c");
			}else{
				controldata.getControlField("disp3").setActive(false);
				controldata.getControlField("disp3").setContent("");
			}
		}
		// Reset here, so that focus and mouse events after the handler apply their text normally.
		actionEvent = false;
	}

	private void setVisibilityOfAdvancedSettingsForPNO(boolean visibility) {
		lblTolpair.setVisible(visibility);
		lblConv.setVisible(visibility);
		lblOconv.setVisible(visibility);
		lblLaplaceConv.setVisible(visibility);
		tfTolpair.setVisible(visibility);
		tfConv.setVisible(visibility);
		tfOconv.setVisible(visibility);
		tfLaplaceConv.setVisible(visibility);
	}

	/**
	 * Empty text removes sigma and desnue, empties and disables the multiple field, and turns
	 * riper off once it has no sub-options and no content left.
	 */
	private void actionTfMetalSigma() {
		if (tfMetalSigma.getText().trim().isEmpty()) {
			// deleting old content
			controldata.getControlField("riper").deleteSubOption("sigma");
			controldata.getControlField("riper").deleteSubOption("desnue");
			tfMetalMultiple.setEnabled(false);
			tfMetalMultiple.setText("");
			if (!controldata.getControlField("riper").hasSuboptions() && controldata.getControlField("riper").getContent().isEmpty()) {
				controldata.getControlField("riper").setActive(false);
			}
		} else {
			//setting new content
			dValue = JHelper.getDoubleFromString(tfMetalSigma.getText().trim());
			// Text that is not a number drops desnue and disables the multiple field, but leaves
			// any stored sigma in place.
			if (dValue == null) {
				if (showMessageOnlyNr) {
					JOptionPane.showMessageDialog(this, resBCbasics.getString("MESS_ONLY_DOUBLE_VALUES_ALLOWED_IN") + " sigma");
				}
				tfMetalMultiple.setEnabled(false);
				controldata.getControlField("riper").deleteSubOption("desnue");
				showMessageOnlyNr = false;
			} else {
				// The control always gets sigma in au. For example, text entered with eV chosen is
				// converted before it is written.
				if (cobMetalSigmaUnit.getSelectedItem().equals(resBCbasics.getString("UNIT_EV"))) {
					dValue = JHelper.convertEvToAu(dValue);
				}
				controldata.getControlField("riper").setActive(true);
				controldata.getControlField("riper").setSubOption("sigma", Double.toString(dValue)); 
				tfMetalMultiple.setEnabled(true);
			}
		}
		repaint();
	}
	
	/**
	 * Empty text removes desnue and turns riper off when nothing is left. Non-numeric text only
	 * removes desnue, and numeric text is written as given, without unit conversion.
	 */
	private void actionTfMetalMultiple() {
		if (tfMetalMultiple.getText().trim().isEmpty()) {
			controldata.getControlField("riper").deleteSubOption("desnue");
			if (!controldata.getControlField("riper").hasSuboptions() && controldata.getControlField("riper").getContent().isEmpty()) {
				controldata.getControlField("riper").setActive(false);
			}
		} else {
			dValue = JHelper.getDoubleFromString(tfMetalMultiple.getText().trim());
			if (dValue == null) {
				if (showMessageOnlyNr) {
					JOptionPane.showMessageDialog(this, resBCbasics.getString("MESS_ONLY_DOUBLE_VALUES_ALLOWED_IN") + labMetalMultiple.getText());
				}
				showMessageOnlyNr = false;
				controldata.getControlField("riper").deleteSubOption("desnue");
			} else {
				controldata.getControlField("riper").setSubOption("desnue", Double.toString(dValue));
			}
		}
	}		
	/**
	 * disables the three-bodyTerm option with the checked functional
	 * @param func the functional
	 */
	private void checkSelectedFunctional(String func, boolean setDispersionNone) {
		// For pbeh-3c the three-body term is forced on and locked, and D3-BJ is chosen. b97-3c
		// only chooses D3-BJ. Other functionals unlock the box and reset the dispersion to none
		// only when the flag is true.
		if ("pbeh-3c".equalsIgnoreCase(func)) {
			cbThreeBodyTerm.setSelected(true);
			cbThreeBodyTerm.setEnabled(false);
			cobDispersion.setSelectedItem(JobType.STR_D3_BJ);
		} else if("b97-3c".equalsIgnoreCase(func)){
			cobDispersion.setSelectedItem(JobType.STR_D3_BJ);
		} else {
			if(setDispersionNone){
				cobDispersion.setSelectedItem(JobType.STR_NONE);
			}
			cbThreeBodyTerm.setEnabled(true);
		}		
	}

	/**
	 * The box starts unselected and disabled, and becomes usable only for D3-BJ or D4. It is
	 * preselected from the PBEh-3c label or from an abc / -abc token in the matching field.
	 */
	private void enableCbThreeBodyTherm() {
		cbThreeBodyTerm.setSelected(false);
		cbThreeBodyTerm.setEnabled(false);
		if(((String)cobDispersion.getSelectedItem()).equals(JobType.STR_D3_BJ) || ((String)cobDispersion.getSelectedItem()).equals(JobType.STR_D4)){
			//For the PBEh-3c-functional "abc" is already included
			if("PBEh-3c".equals((String) cobFunctionalList.getSelectedItem())){
				cbThreeBodyTerm.setSelected(true);
			}else if(((String)cobDispersion.getSelectedItem()).equals(JobType.STR_D3_BJ)
					&& JHelper.keyExistsInLine("abc", controldata.getControlField("disp3").getContent()) != -1){
				cbThreeBodyTerm.setSelected(true);
				cbThreeBodyTerm.setEnabled(true);
			}else if(((String)cobDispersion.getSelectedItem()).equals(JobType.STR_D4)
					&& JHelper.keyExistsInLine("-abc", controldata.getControlField("disp4").getContent()) != -1){
				cbThreeBodyTerm.setSelected(true);
				cbThreeBodyTerm.setEnabled(true);
			} else {
				cbThreeBodyTerm.setEnabled(true);
			}
		}
	}
	
	/**
	 * sets the right dispersion options active
	 */
	private void setDispersionFromControl() {
		// Priority: disp3, then disp4, then disp, then the default dispersion for a temporary job,
		// otherwise none. The combo is only set when it differs, which limits dispersion events.
		if (controldata.getControlField("disp3").isActive()) {
			//Dispersion 3BJ or no Damping
			String userDefined = "";
			// For example, "-bj -abc foo" sets disp3Bj, ticks the three-body box and leaves "foo"
			// as the user text, so the combo shows D3-BJ. A riper token is dropped without being
			// shown.
			String[] options = controldata.getControlField("disp3").getContent().split(" +");
			//deactivate all possible active options
			cbThreeBodyTerm.setSelected(false);
			boolean disp3Bj = false;
			//check active options
			for (String opt : options) {
				//strip a leading dash
				if (opt.startsWith("-")) {
					opt = opt.substring(1);
				}
				if ("bj".equalsIgnoreCase(opt)) {
					disp3Bj = true;
				} else if ("abc".equalsIgnoreCase(opt)) {
					cbThreeBodyTerm.setSelected(true);
				} else if ("riper".equalsIgnoreCase(opt)) {
				} else {									
					userDefined += " " + opt;
				}
			}
			if (disp3Bj) {
				if(!cobDispersion.getSelectedItem().equals(JobType.STR_D3_BJ)){
					cobDispersion.setSelectedItem(JobType.STR_D3_BJ);
				}
			} else {
				if(!cobDispersion.getSelectedItem().equals(JobType.STR_D3)){
					cobDispersion.setSelectedItem(JobType.STR_D3);
				}
			}

			// setText goes through the document listener, so setDisp3Content rebuilds the control
			// line from the widgets right after this.
			tfDisp3UserOptions.setText(userDefined.trim());
		} else if(controldata.getControlField("disp4").isActive()) {
			String userDefined = "";
			String[] options = controldata.getControlField("disp4").getContent().split(" +");
			//deactivate all possible active options
			cbThreeBodyTerm.setSelected(false);
			//check active options
			for (String opt : options) {
				//strip a leading dash
				if (opt.startsWith("-")) {
					opt = opt.substring(1);
				}					
				if ("abc".equalsIgnoreCase(opt)) {
					cbThreeBodyTerm.setSelected(true);
				} else {									
					userDefined += " " + opt;
				}
			}
			if(!cobDispersion.getSelectedItem().equals(JobType.STR_D4)){
				cobDispersion.setSelectedItem(JobType.STR_D4);
			}
			
			tfDisp3UserOptions.setText(userDefined.trim());
		} else if (controldata.getControlField("disp").isActive()) {
			//Dispersion 2
			if(!cobDispersion.getSelectedItem().equals(JobType.STR_D2)){
				cobDispersion.setSelectedItem(JobType.STR_D2);
			}
		} else if(projectList.getActJob().isTemporarily()){
			if(!cobDispersion.getSelectedItem().equals(ControlFieldDFT.getDefaultDispersion())){
				cobDispersion.setSelectedItem(ControlFieldDFT.getDefaultDispersion());
			}
		} else {
			//Dispersion None
			if(!cobDispersion.getSelectedItem().equals(JobType.STR_NONE)){
				cobDispersion.setSelectedItem(JobType.STR_NONE);
			}
		}
		// Runs last, so the three-body box reflects the dispersion selected above.
		enableCbThreeBodyTherm();		
	}
	/**
	 * sets the PNO settings from control
	 */
	private void setPnoccsdFromControl(){
		// Loads the PNO widgets from the pnoccsd field and the laplace conv sub-option. With
		// pnoccsd inactive, only the box, the CCSD(T) radio and the normal tolpno entry are reset.
		if (controldata.getControlField("pnoccsd").isActive()){
			cbPno.setSelected(true);
			// The advanced box is ticked when any of tolpair, conv, oconv or laplace conv has
			// non-empty content, and only those non-empty values are copied into the fields.
			if (controldata.getControlField("pnoccsd").hasSubOption("tolpair") && controldata.getControlField("pnoccsd").getSubOption("tolpair").getContent().length() > 0 
					|| controldata.getControlField("pnoccsd").hasSubOption("conv") && controldata.getControlField("pnoccsd").getSubOption("conv").getContent().length() > 0
					|| controldata.getControlField("pnoccsd").hasSubOption("oconv") && controldata.getControlField("pnoccsd").getSubOption("oconv").getContent().length() > 0
					|| controldata.getControlField("laplace").isActive() && controldata.getControlField("laplace").hasSubOption("conv") && controldata.getControlField("laplace").getSubOption("conv").getContent().length() > 0){
				cbAdvancedSettings.setSelected(true);
				if (controldata.getControlField("pnoccsd").hasSubOption("tolpair") && controldata.getControlField("pnoccsd").getSubOption("tolpair").getContent().length() > 0) {
					tfTolpair.setText(controldata.getControlField("pnoccsd").getSubOption("tolpair").getContent());
				}
				if (controldata.getControlField("pnoccsd").hasSubOption("conv") && controldata.getControlField("pnoccsd").getSubOption("conv").getContent().length() > 0) {
					tfConv.setText(controldata.getControlField("pnoccsd").getSubOption("conv").getContent());
				}
				if (controldata.getControlField("pnoccsd").hasSubOption("oconv") && controldata.getControlField("pnoccsd").getSubOption("oconv").getContent().length() > 0) {
					tfOconv.setText(controldata.getControlField("pnoccsd").getSubOption("oconv").getContent());
				}
				if (controldata.getControlField("laplace").isActive() && controldata.getControlField("laplace").hasSubOption("conv") && controldata.getControlField("laplace").getSubOption("conv").getContent().length() > 0) {
					tfLaplaceConv.setText(controldata.getControlField("laplace").getSubOption("conv").getContent());
				}
			} else {
				cbAdvancedSettings.setSelected(false);
			}
			// A localize value is matched without case against the three resource names. An
			// unknown value leaves the combo as it was, and a missing value selects index 0.
			if (controldata.getControlField("pnoccsd").hasSubOption("localize")){
				String content = controldata.getControlField("pnoccsd").getSubOption("localize").getContent().trim();
				if (content.equalsIgnoreCase(resBTmoleX.getString("DEF_LOCALIZATION_IBO"))) {
					cobLocalization.setSelectedItem(resBTmoleX.getString("DEF_LOCALIZATION_IBO"));
				} else if (content.equalsIgnoreCase(resBTmoleX.getString("DEF_LOCALIZATION_BOYS"))) {
					cobLocalization.setSelectedItem(resBTmoleX.getString("DEF_LOCALIZATION_BOYS"));
				} else if (content.equalsIgnoreCase(resBTmoleX.getString("DEF_LOCALIZATION_PM"))) {
					cobLocalization.setSelectedItem(resBTmoleX.getString("DEF_LOCALIZATION_PM"));
				}
			} else {
				cobLocalization.setSelectedIndex(0);
			}
			// The (T0) choice is read only for levels CCSD and CCSDT. Other levels always show
			// CCSD(T).
			if (projectList.getActJob().getJobType().getLevel() != JobType.CCSD && projectList.getActJob().getJobType().getLevel() != JobType.CCSDT){
				rbCCSDT.setSelected(true);
			} else {
				if (controldata.getControlField("pnoccsd").getContent().indexOf("ccsd(t0)") != -1) {
					rbCCSDT0.setSelected(true);
				} else {
					rbCCSDT.setSelected(true);
				}
			}
			// Only the first token counts, with Fortran D exponents turned into E. For example,
			// "1.0D-07" parses to 1.0E-07 and selects the normal entry. Any other value selects
			// "other" with the full text.
			if (controldata.getControlField("pnoccsd").hasSubOption("tolpno")) {
				String content = controldata.getControlField("pnoccsd").getSubOption("tolpno").getContent().trim();
				String[] values = content.split(" +");
				if (values.length > 0) {
					String corrValue = values[0].replace('D', 'E');
					// An unparsable value stays NaN, which equals none of the presets, so it lands
					// in the "other" branch.
					double value = Double.NaN;
					try {
						value = Double.parseDouble(corrValue);
					} catch (NumberFormatException nfe) {
						CbLog.getErrorLogger().log(Level.WARNING, nfe.getMessage(), nfe);
					}
					if (value == 1e-06) {
						cobTolpnoDefaults.setSelectedItem(resBTmoleX.getString("DEF_TOLPNO_10D6_LOOSE_PNO"));
						rbTolpnoDefaults.setSelected(true);
					} else if (value == 3.33e-07) {
						cobTolpnoDefaults.setSelectedItem(resBTmoleX.getString("DEF_TOLPNO_333D7_MEDIUM_PNO"));
						rbTolpnoDefaults.setSelected(true);
					} else if (value == 1e-07) {
						cobTolpnoDefaults.setSelectedItem(resBTmoleX.getString("DEF_TOLPNO_10D7_NORMAL_PNO"));
						rbTolpnoDefaults.setSelected(true);
					} else if (value == 1e-08) {
						cobTolpnoDefaults.setSelectedItem(resBTmoleX.getString("DEF_TOLPNO_10D8_TIGHT_PNO"));
						rbTolpnoDefaults.setSelected(true);
					} else {
						rbTolpnoOther.setSelected(true);
						tfTolpnoOther.setText(content);
					}
				} else {
					rbTolpnoOther.setSelected(true);
					tfTolpnoOther.setText(content);
				}
			}
		} else {
			cbPno.setSelected(false);
			rbCCSDT.setSelected(true);
			cobTolpnoDefaults.setSelectedItem(resBTmoleX.getString("DEF_TOLPNO_10D7_NORMAL_PNO"));
		}
	}

	/**
	 * Checks the selected Level and Disspersion and adjust visible of dispersion option panel
	 */
	private void checkVisibleOfDispersionOption() {
		// The option panel is shown only for DFT or periodic DFT with D3-BJ or D4, compared
		// against the resource labels.
		pDispersionOption.setVisible(false);
		if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT")) || cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
			pDispersionOption.setVisible(cobDispersion.getSelectedItem().equals(resBTmoleX.getString("RB_DFT_D3_BJ")) || cobDispersion.getSelectedItem().equals(resBTmoleX.getString("RB_DFT_D4")));
		}
	}

	/**
	 * Periodic mode swaps the cell, k-point and metal panels in for the COSMO and two-component
	 * panels.
	 */
	private void setPeriodicVisible(boolean visible) {
		pPeriodicity.setVisible(visible);
		pKpoint.setVisible(visible);
		pMetals.setVisible(visible);
		cosmoPanel.setVisible(!visible);
		p2ct.setVisible(!visible);
	}

	/**
	 * With periodic active, the panel gets the molecule's periodicity together with a default
	 * computed from a copy of the molecule. The panel's result is written back only when the
	 * molecule has atoms. Otherwise the panel is reset.
	 */
	private void setPeriodicPanelFromControl() {
		if (controldata.getControlField("periodic").isActive()) {
			Periodicity p = null;
			EditableMolecule e = new EditableMolecule(controldata.getMolecule());		
			p = pPeriodicity.getDefaultPeriodicityForMolecule(e);
			pPeriodicity.setPeriodicity(controldata.getMolecule().getPeriodicity(), p);
			if (molecule.getAtomCount() != 0) {
				controldata.getMolecule().setPeriodicity(pPeriodicity.getPeriodicity());
			}
		} else {
			pPeriodicity.reset();
		}
		setKpointsFromControl();
		setMetalFromControl();
	}

	/**
	 * fills the k-point fields and the k-point lines from the control data
	 */
	private void setKpointsFromControl() {
		// Each mesh field starts from the DEF_VALUE_1 text, so dimensions the content does not
		// cover keep that default.
		tfKpoint1.setText(resBTmoleX.getString("DEF_VALUE_1"));
		tfKpoint2.setText(resBTmoleX.getString("DEF_VALUE_1"));
		tfKpoint3.setText(resBTmoleX.getString("DEF_VALUE_1"));
		if (controldata.getControlField("kpoints").isActive()) {
			cbKpointEnable.setSelected(true);
			String tempContent = controldata.getControlField("kpoints").getContent();
			enableKpoints();
			// Content without an nkpoints line unticks the enable box, even though the kpoints
			// field is active.
			if (tempContent.contains("nkpoints")) {
				// The text is cut from "kpoints" inside "nkpoints" to the end of that line, so token 0
				// is "kpoints" and tokens 1..3 are the counts. For example, "  nkpoints 4 4 2" with
				// dimension 3 gives k1 = 4, k2 = 4, k3 = 2.
				int start = tempContent.indexOf("nkpoints") + 1;
				tempContent = tempContent.substring(start, tempContent.indexOf("\n", start)!=-1? tempContent.indexOf("\n", start): tempContent.length());
				String[] sKpoint = tempContent.trim().split(" +");//sKpoint[0] = "kpoints"
				for (int i=0;i<=pPeriodicity.getPeriodicity().getDimension();i++) {
					if (i < sKpoint.length && !sKpoint[i].equals("nkpoints")) {
						if (i==1 && i <= pPeriodicity.getPeriodicity().getDimension()){
							tfKpoint1.setText(sKpoint[i]);
						}
						if (i == 2 && i <= pPeriodicity.getPeriodicity().getDimension()){
							tfKpoint2.setText(sKpoint[i]);
						}
						if (i == 3 && i <= pPeriodicity.getPeriodicity().getDimension()){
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
			// Rebuilds the line list from the kptlines block. Tokens before the first "recipr"
			// (the keyword and the line count) are ignored, and each "recipr" starts a new line
			// that is stored once its count token, field 6, arrives.
			if (controldata.getControlField("kpoints").getContent().contains("kptlines")) {
				arrlKPoints.clear();
				cbKpointPlot.setSelected(true);
				enableKpointLines();
				tempContent = controldata.getControlField("kpoints").getContent().substring(controldata.getControlField("kpoints").getContent().indexOf("kptlines"));
				String[] arrLines = tempContent.split("\\s+");//arrLines[0] = "kptlines"
				boolean newRecipr = false;
				int iReciprField = -1;
				KpointListValues kplv = null;
				for (String s: arrLines) {
					if (s.equals("recipr")) {
						newRecipr = true;
						kplv = new KpointListValues(arrlKPoints.size());
					} else if (newRecipr) {
						iReciprField++;
						switch (pPeriodicity.getPeriodicity().getDimension()) {
						// Dimension 1 reads three tokens per line into fields 0, 3 and 6 (start,
						// end, count), because the index jumps by 2 after fields 0 and 3. For
						// example, "recipr 0.0 0.5 20" sets fields 0, 3 and 6.
						case 1:
							if (iReciprField == 6) {
								kplv.getKpointTfs().get(6).setText(s);
								arrlKPoints.add(kplv);
								iReciprField = -1;
								newRecipr = false;
								break;
							}else if (iReciprField < 6){
								kplv.getKpointTfs().get(iReciprField).setText(s);
								if (iReciprField == 0 || iReciprField == 3) {
									iReciprField += 2;								
								}
							}
							break;
						// Dimension 2 reads five tokens into fields 0, 1, 3, 4 and 6, skipping 2
						// and 5, which mirrors what setKpointsPlotToControlData writes for two
						// dimensions.
						case 2:

							if (iReciprField == 6) {
								kplv.getKpointTfs().get(6).setText(s);
								arrlKPoints.add(kplv);
								iReciprField = -1;
								newRecipr = false;
								break;
							}
							if (iReciprField < 6) {
								kplv.getKpointTfs().get(iReciprField).setText(s);
								if (iReciprField == 1 || iReciprField == 4) {
									iReciprField += 1;
								}
							}
							break;
						// Dimension 3 reads all seven tokens into fields 0 to 6 in order.
						case 3:
							if (iReciprField == 6) {
								kplv.getKpointTfs().get(iReciprField).setText(s);
								arrlKPoints.add(kplv);
								iReciprField = -1;
								newRecipr = false;
								break;
							}
							if (iReciprField < 6) {
								kplv.getKpointTfs().get(iReciprField).setText(s);
							}
							break;

						default:
							if (iReciprField == 6) {
								kplv.getKpointTfs().get(iReciprField).setText(s);
								arrlKPoints.add(kplv);
								iReciprField = -1;
								newRecipr = false;
								break;
							}
							if (iReciprField < 6) {
								kplv.getKpointTfs().get(iReciprField).setText(s);
							}
							break;
						}
					}
				}
				// Fields that a lower dimension does not read keep the defaults given by
				// KpointListValues for that line position.
				refreshKpointLinePanel();
			} else {
				cbKpointPlot.setSelected(false);
			}
		} else {
			cbKpointEnable.setSelected(false);
			cbKpointPlot.setSelected(false);
			arrlKPoints.clear();
			refreshKpointLinePanel();
		}
	}

	/**
	 * fills the metal smearing fields from the control data
	 */
	private void setMetalFromControl() {
		// Clears both fields first, so an inactive riper or empty sigma leaves them empty with the
		// multiple field disabled. Sigma is stored in au and is converted for display only when eV
		// is chosen.
		tfMetalSigma.setText("");
		tfMetalMultiple.setText("");
		tfMetalMultiple.setEnabled(false);
		if (controldata.getControlField("riper").isActive() && controldata.getControlField("riper").getSubOption("sigma") != null && !controldata.getControlField("riper").getSubOption("sigma").getContent().isEmpty()) {
			if (cobMetalSigmaUnit.getSelectedItem().equals(resBCbasics.getString("UNIT_EV"))) {
				dValue = JHelper.convertAuToEv(JHelper.getDoubleFromString(controldata.getControlField("riper").getSubOption("sigma").getContent()));
				if (dValue != null) {
					tfMetalSigma.setText(JHelper.getDoubleFormated(dValue, 4));
				}
			} else {
				tfMetalSigma.setText(controldata.getControlField("riper").getSubOption("sigma").getContent());
			}
			if (!tfMetalSigma.getText().isEmpty()) {
				tfMetalMultiple.setEnabled(true);
				if (controldata.getControlField("riper").getSubOption("desnue") != null && !controldata.getControlField("riper").getSubOption("desnue").getContent().isEmpty()) {
					tfMetalMultiple.setText(controldata.getControlField("riper").getSubOption("desnue").getContent());
				}
			}
		}
	}
	
	/**
	 * For D3-BJ the line is rebuilt as "bj", then " abc" when the three-body box is ticked, then
	 * the lowercased user text. For example, ticked with user text "Foo" gives "bj abc foo". D4
	 * builds " -abc foo" the same way into disp4.
	 */
	private void setDisp3Content(){
		if(cobDispersion.getSelectedItem().equals(JobType.STR_D3_BJ)) {
			controldata.getControlField("disp3").setContent("");
			controldata.getControlField("disp3").setActive(true);
			controldata.getControlField("disp3").setContent("bj");
			// Runs before the three-body box is read, so pbeh-3c has already forced the box on
			// when abc is appended.
			checkSelectedFunctional((String) cobFunctionalList.getSelectedItem(), false);
			if(cbThreeBodyTerm.isSelected()){
				controldata.getControlField("disp3").setContent(controldata.getControlField("disp3").getContent() + " abc");
			}
			if(!"".equals(tfDisp3UserOptions.getText().trim())){
				controldata.getControlField("disp3").setContent(controldata.getControlField("disp3").getContent() + " " + tfDisp3UserOptions.getText().toLowerCase().trim());
			}
			controldata.getControlField("disp").setActive(false);
			projectList.getActJob().getJobType().setDisp(JobType.DISP3_BJ);
		} else if(cobDispersion.getSelectedItem().equals(JobType.STR_D4)){
			controldata.getControlField("disp4").setContent("");
			controldata.getControlField("disp3").setActive(false);
			controldata.getControlField("disp4").setActive(true);
			checkSelectedFunctional((String) cobFunctionalList.getSelectedItem(), false);
			if(cbThreeBodyTerm.isSelected()){
				controldata.getControlField("disp4").setContent(controldata.getControlField("disp4").getContent() + " -abc");
			}
			if(!"".equals(tfDisp3UserOptions.getText().trim())){
				controldata.getControlField("disp4").setContent(controldata.getControlField("disp4").getContent() + " " + tfDisp3UserOptions.getText().toLowerCase().trim());
			}
			controldata.getControlField("disp").setActive(false);
			projectList.getActJob().getJobType().setDisp(JobType.DISP4);
		}
	}

	/**
	 * shows and hides the panels for the selected method
	 */
	private void setPanelSettings(boolean isDft, boolean isRi, boolean useRicc2, boolean isMp2CC2, boolean isHF) {
		setPanelSettings(isDft, isRi, useRicc2, isMp2CC2, isHF, false);
	}
	
	/**
	 * shows and hides the panels for the selected method
	 */
	private void setPanelSettings(boolean isDft, boolean isRi, boolean useRicc2, boolean isMp2CC2, boolean isHF, boolean isSemiEmp) {
		if (isHF){
			resetFuncionals();
			pHF3C.setVisible(true);
		} else {
			pHF3C.setVisible(false);
		}
		if (isDft) {
			resetFuncionals();
			dftPanel.setVisible(true);
		} else {
			dftPanel.setVisible(false);
		}
		// RI is disabled and unchecked when isRi is false. When isRi is true it is checked but can
		// only be toggled for DFT.
		if (isRi) {
			cbRi.setSelected(true);
			if (isDft) {
				cbRi.setEnabled(true);
			} else {
				cbRi.setEnabled(false);
			}
		} else {
			cbRi.setSelected(false);
			cbRi.setEnabled(false);
		}
		// PNO is offered only for MP2, CCSD and CCSD(T) without uhf and with symmetry c1. The
		// (T)/(T0) radios appear only for CCSD(T).
		if (!cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD")) && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD_T")) && !cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))) {
			pnoPanel.setVisible(false);
		} else if (!(controldata.getControlField("uhf").isActive()) && "c1".equalsIgnoreCase(controldata.getControlField("symmetry").getContent()) ) {
			if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD_T"))) {
				rbCCSDT.setVisible(true);
				rbCCSDT0.setVisible(true);
			} else {
				rbCCSDT.setVisible(false);
				rbCCSDT0.setVisible(false);
			}
			pnoPanel.setVisible(true);
		} else {
			pnoPanel.setVisible(false);
		}
		// Post-HF methods swap the RI-J table for the C-basis table and show the freeze panel,
		// whose title and spin-scaling row depend on isMp2CC2.
		if (useRicc2) {
			basisPanel.setVisible(false);
			cBasisPanel.setVisible(true);
			pFreeze.setVisible(true);
			if (isMp2CC2) {
				pFreeze.setBorderWithTitle(resBTmoleX.getString("PT_MP2CC2_SETTINGS"));
				lblSpinScale.setVisible(true);
				cbSpinScale.setVisible(true);
			} else {
				pFreeze.setBorderWithTitle(resBTmoleX.getString("PT_CCSD_SETTINGS"));
				lblSpinScale.setVisible(false);
				cbSpinScale.setVisible(false);
			}
		} else {
			basisPanel.setVisible(true);
			cBasisPanel.setVisible(false);
			pFreeze.setVisible(false);
		}
		if (isSemiEmp) {
			semiEmpiricalSettingsPanel.setVisible(true);
			cosmoPanel.setVisible(false);
			p2ct.setVisible(false);
		} else {
			semiEmpiricalSettingsPanel.setVisible(false);
			cosmoPanel.setVisible(true);
			p2ct.setVisible(true);
		}
		revalidate();
		repaint();
	}

	@Override
	public void controlChanged(ControlEvent ce) {
		super.controlChanged(ce);
		// DFT settings changed outside this panel (e.g. the favourite functionals in the
		// preferences): the functional list is filled again.
		if (ce.getType() == ControlEvent.DFT_SETTINGS_CHANGED && !actionEvent) {
			resetFuncionals();
		}
		// ACTIVATE_COSMO_CHANGED is the only type handled differently. All other types redraw
		// right away when the panel is showing, or mark it for a later redraw.
		if (ce.getType() != ControlEvent.ACTIVATE_COSMO_CHANGED) {
			if (isShowing()){
				draw();
			} else {
				eventPending = true;
			}
		} else if (ce.getType() != ControlEvent.CONTROLDATA_CHANGED && !changesHere) {
			// Draws the panel when no change in the dft field was made
			if (isShowing()){
				draw();
			} else {
				eventPending = true;
			}
		} else {
			draw();
		}
	}
	
	@Override
	public void insertUpdate(DocumentEvent de) {
		setDisp3Content();
	}

	@Override
	public void removeUpdate(DocumentEvent de) {
		setDisp3Content();	
	}

	@Override
	public void changedUpdate(DocumentEvent de) {
		setDisp3Content();
	}
	
	/**
	 * writes the PNO settings to the control data
	 */
	private void setPnoDataToControl() {
		if (cbPno.isSelected() && doChanges) {
			controldata.getControlField("pnoccsd").setActive(true);
			if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))) {
				controldata.getControlField("pnoccsd").setContent("mp2" + System.getProperty("line.separator"));
				projectList.getActJob().getJobType().setGeo(false, true);
			} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD"))) {
				controldata.getControlField("pnoccsd").setContent("ccsd" + System.getProperty("line.separator"));
			} else if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_CCSD_T"))) {
				if (rbCCSDT.isSelected()) {
					controldata.getControlField("pnoccsd").setContent("ccsd(t)" + System.getProperty("line.separator"));
				} else {
					controldata.getControlField("pnoccsd").setContent("ccsd(t0)" + System.getProperty("line.separator"));
				}
			}
			setPnoLocalizeDataToControl();
			setPnoTolpnoDataToControl();
			setPnoAdvancedDataToControl();
		} else {
			controldata.getControlField("pnoccsd").setActive(false);
			controldata.getControlField("laplace").setActive(false);
			if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_MP2"))) {
				projectList.getActJob().getJobType().setGeo(true, true);
			}
		}
	}
	
	private void setPnoTolpnoDataToControl() {
		if (cbPno.isSelected() && doChanges) {
			if (rbTolpnoDefaults.isSelected()) {
				// Writes the chosen entry's text up to its first space. For example, an entry "X
				// Y" writes "X". The free text is written unchecked.
				controldata.getControlField("pnoccsd").setSubOption("tolpno", ((String) cobTolpnoDefaults.getSelectedItem()).substring(0, ((String) cobTolpnoDefaults.getSelectedItem()).indexOf(" ")));
			} else {
				controldata.getControlField("pnoccsd").setSubOption("tolpno", tfTolpnoOther.getText());
			}
		}
	}
	
	/**
	 * Index 0 means no localize sub-option, and it is deleted.
	 */
	private void setPnoLocalizeDataToControl() {
		if (cbPno.isSelected() && doChanges) {
			if (cobLocalization.getSelectedIndex() != 0) {
				controldata.getControlField("pnoccsd").setSubOption("localize", (String) cobLocalization.getSelectedItem());
			} else {
				controldata.getControlField("pnoccsd").deleteSubOption("localize");
			}
		}
	}

	/**
	 * Empty fields delete their sub-option. The laplace field is active only while its conv text
	 * is non-empty, and clearing the advanced box deletes all four values.
	 */
	private void setPnoAdvancedDataToControl(){
		if (cbPno.isSelected() && doChanges){
			if (cbAdvancedSettings.isSelected()){
				if (tfTolpair.getText().trim().length()>0){
					controldata.getControlField("pnoccsd").setSubOption("tolpair", tfTolpair.getText().trim());
				} else {
					controldata.getControlField("pnoccsd").deleteSubOption("tolpair");
				}
				if (tfConv.getText().trim().length()>0){
					controldata.getControlField("pnoccsd").setSubOption("conv", tfConv.getText().trim());
				} else {
					controldata.getControlField("pnoccsd").deleteSubOption("conv");
				}
				if (tfOconv.getText().trim().length()>0){
					controldata.getControlField("pnoccsd").setSubOption("oconv", tfOconv.getText().trim());
				} else {
					controldata.getControlField("pnoccsd").deleteSubOption("oconv");
				}
				if (tfLaplaceConv.getText().trim().length()>0){
					controldata.getControlField("laplace").setActive(true);
					controldata.getControlField("laplace").setSubOption("conv", tfLaplaceConv.getText().trim());
				} else {
					controldata.getControlField("laplace").setActive(false);
					controldata.getControlField("laplace").deleteSubOption("conv");
				}
			} else {
				controldata.getControlField("pnoccsd").deleteSubOption("tolpair");
				controldata.getControlField("pnoccsd").deleteSubOption("conv");
				controldata.getControlField("pnoccsd").deleteSubOption("oconv");
				controldata.getControlField("laplace").setActive(false);
				controldata.getControlField("laplace").deleteSubOption("conv");
			}
		}
	}
	
	/**
	 * true: push the panel's periodic settings into the control data and notify listeners. false:
	 * pull the periodicity from the molecule, for EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER, and
	 * force level DFT_PERIODIC for any dimension other than 0.
	 */
	public void changePeriodicData(boolean fireEvent) {
		if (fireEvent) {
			// The periodic control data is written before either event fires, so listeners read
			// the new values.
			setPeriodicToControl();
			controldata.fireControlChangedEvent(ControlEvent.CONTROLDATA_CHANGED);
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_DFT);
		} else {
			Periodicity moleculePeroidicity = controldata.getMolecule().getPeriodicity();
			if (moleculePeroidicity == null) {
				// A molecule without periodicity is treated as dimension 0, which turns periodic,
				// cell and kpoints off.
				moleculePeroidicity = new Periodicity();
			}
			if (moleculePeroidicity.getDimension() != 0) {
				if (projectList.getActProject().getJobList().getActJob().getJobType().getLevel() != JobType.DFT_PERIODIC) {
					projectList.getActProject().getJobList().getActJob().getJobType().setLevel(JobType.DFT_PERIODIC);
				}
				controldata.getControlField("periodic").setActive(true);
				controldata.getControlKeywords().setCellToControl(moleculePeroidicity);
			} else {
				controldata.getControlField("periodic").setActive(false);
				controldata.getControlField("cell").setActive(false);
				controldata.getControlField("kpoints").setActive(false);
			}
			// After pulling the cell, the widgets are refreshed from the control data and the
			// k-point content is rewritten from them.
			setPeriodicPanelFromControl();
			setKpointsToControlData();
			setKpointsPlotToControlData();
		}		
	}

	private void setPeriodicToControl() {
		// Periodic data is written only while periodic DFT is selected. Any other level switches
		// periodic, cell and kpoints off.
		if (cbLevel.getSelectedItem().equals(resBTmoleX.getString("DEF_LEVEL_DFT_PERIODIC"))) {
			controldata.getMolecule().setPeriodicity(pPeriodicity.getPeriodicity());
			controldata.getControlField("periodic").setActive(true);
			String sLength = "";
			String sAngle = "";
			if (pPeriodicity.getPeriodicity() != null) {
				controldata.getControlKeywords().setCellToControl(pPeriodicity.getPeriodicity());
			} else {
				// Without a periodicity in the panel, the periodic content becomes "0" and the
				// cell is switched off.
				controldata.getControlField("periodic").setContent(Integer.toString(0));
				controldata.getControlField("cell").setActive(false);
			}
			// Must run in this order: the mesh line is written first, and the plot block is
			// appended to it.
			setKpointsToControlData();
			setKpointsPlotToControlData();
		} else {
			controldata.getControlField("periodic").setActive(false);
			controldata.getControlField("cell").setActive(false);
			controldata.getControlField("kpoints").setActive(false);
		}
	}

	/**
	 * writes the number of k-points to the control data
	 */
	private void setKpointsToControlData() {
		// The field is switched off first and on again only when enabled with a nonzero dimension.
		// The switch builds the counts from k3 down to k1 by falling through. For example, 4, 4, 2
		// in three dimensions gives "  nkpoints 4 4 2".
		controldata.getControlField("kpoints").setActive(false);
		if (cbKpointEnable.isSelected() && pPeriodicity.getPeriodicity().getDimension() != 0) {
			controldata.getControlField("kpoints").setActive(true);
			String sKpoint = "";
			int intMessage = 0;
			switch (pPeriodicity.getPeriodicity().getDimension()) {
			case 3:
				if (JHelper.checkIntValue(tfKpoint3.getText())) {
					sKpoint = tfKpoint3.getText();
				} else {
					intMessage = 3;
				}
			case 2:
				if (intMessage == 0 && JHelper.checkIntValue(tfKpoint2.getText())) {
					sKpoint = tfKpoint2.getText() + " " + sKpoint;
				} else {
					intMessage = 2;
				}
			case 1:
				if (intMessage == 0 && JHelper.checkIntValue(tfKpoint1.getText())) {
					sKpoint = tfKpoint1.getText() + " " + sKpoint;
				} else {
					intMessage = 1;
				}
				controldata.getControlField("kpoints").setContent("  nkpoints " + sKpoint);
				break;
			default:
				break;
			}
			if (intMessage > 0) {
				JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_ONLY_INT_VALUES_ALLOWED") + labKpointHeader.getText() + " k" + intMessage);
			}
		} 
	}

	/**
	 * writes the k-point lines of the band structure plot to the control data
	 */
	private void setKpointsPlotToControlData() {
		// When the mesh is also enabled, the block is appended after a line break. Otherwise the
		// content is cleared first. For example, one line in dimension 1 with fields 0.0, 0.5 and
		// 10 gives "  kptlines 1", then "  recipr  0.0  0.5  10".
		String sKpointPlot;
		if (cbKpointPlot.isSelected()) {
			controldata.getControlField("kpoints").setActive(true);
			sKpointPlot = "";
			if (cbKpointEnable.isSelected()) {
				sKpointPlot = ControlData.lineBreak;
			} else {
				controldata.getControlField("kpoints").setContent("");
			}
			sKpointPlot += "  kptlines " + arrlKPoints.size() + ControlData.lineBreak;
			for (KpointListValues kplv : arrlKPoints) {
				sKpointPlot += "  recipr";
				int index = 0;
				for (CbTextField tf : kplv.getKpointTfs()) {
					switch (pPeriodicity.getPeriodicity().getDimension()) {
					case 1:
						// Dimension 1 writes fields 0, 3 and 6, and dimension 2 writes all but 2
						// and 5. Skipped fields are disabled as a side effect, which matches the
						// token layout read back by setKpointsFromControl.
						if (index == 0 || index == 3 || index == 6) {
							sKpointPlot += "  " + tf.getText().trim();
						} else {
							tf.setEnabled(false);
						}
						break;
					case 2:
						if (index == 2 || index == 5) {
							tf.setEnabled(false);
						} else {
							sKpointPlot += "  " + tf.getText().trim();
						}
						break;
					case 3:
						sKpointPlot += "  " + tf.getText().trim();
						break;
					default:
						sKpointPlot += "  " + tf.getText().trim();
						break;
					}
					index++;
				}
				sKpointPlot += ControlData.lineBreak;
			}
			controldata.getControlField("kpoints").setContent(controldata.getControlField("kpoints").getContent() + sKpointPlot);
		}
	}

	@Override
	public void focusGained(FocusEvent fe) {
	}

	@Override
	public void focusLost(FocusEvent fe) {
		// Mesh fields push all periodic data on every focus loss. The sigma field is skipped while
		// a handler runs, so Enter does not apply it twice.
		if (fe.getSource().equals(tfKpoint1) || fe.getSource().equals(tfKpoint2)|| fe.getSource().equals(tfKpoint3)) {
			changePeriodicData(true);
		} else {
			if (fe.getSource().equals(tfMetalSigma) ) {
				if (!actionEvent) {
					actionTfMetalSigma();
				}
			} else if (fe.getSource().equals(tfMetalMultiple)) {
				actionTfMetalMultiple();
			} else if (fe.getSource() == tfTolpnoOther) {
				setPnoTolpnoDataToControl();
			} else if (fe.getSource() == tfLaplaceConv || fe.getSource() == tfConv || fe.getSource() == tfOconv || fe.getSource() == tfTolpair) {
				setPnoAdvancedDataToControl();
			} else if (fe.getSource() instanceof CbTextField) {
				//K-point values
				checkKpointLines((CbTextField) fe.getSource());
				// Validates the k-line field. When focus goes to a text field with a non-negative
				// index, it is moved to the next field in row-major order, wrapping from the last
				// field to the first.
				if (fe.getOppositeComponent() instanceof CbTextField && ((CbTextField) fe.getOppositeComponent()).getIndex() >= 0) {
					int index = getNextFocusOfKpoint((CbTextField) fe.getSource())+ 1; 
					if (index >= arrlKPointsFieldFocus.size()) {
						index = 0;
					}
					arrlKPointsFieldFocus.get(index).requestFocus();
				}
			}
		}
		// Re-arms the "only numbers" dialog for the next edit.
		showMessageOnlyNr = true;
	}
	
	
	/**
	 * returns the position of the given field in the k-point focus list or -1
	 */
	private int getNextFocusOfKpoint(CbTextField tf) {
		// Matches by the stored index, not by identity, and returns the list position or -1.
		// Indices are line * 10 + field, so they stay unique per line.
		for (int i=0; i< arrlKPointsFieldFocus.size(); i++) {
			if (tf.getIndex() == arrlKPointsFieldFocus.get(i).getIndex()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Loads the chosen RI-J basis from the element's jbas file and stores it on the molecule for
	 * that element and basis. An error is shown only when its message mentions jbas and the job
	 * uses RI.
	 */
	class MyComboBoxListener1 implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ae) {
			int sep = ((CbComboBox) ae.getSource()).getName().indexOf(" ");
			String element = ((CbComboBox) ae.getSource()).getName().substring(0, sep).trim();
			String basisName = ((CbComboBox) ae.getSource()).getName().substring(sep).trim();
			String auxbasisName = (String) ((CbComboBox) ae.getSource()).getSelectedItem();
			
			if (!"none".equalsIgnoreCase(auxbasisName)) {
				File basFile = new File(TmoleXRessources.getjBasis() + element.toLowerCase());
				BasisReader reader = new BasisReader();
				try {
					TmolexBasis selectedBasis = reader.getBasis(basFile, element, auxbasisName);
					molecule.setAuxBasis(element, basisName, selectedBasis);
				} catch (Exception e) {
					if (e.getMessage().indexOf("jbas") != -1 && projectList.getActProject().getJobList().getActJob().getJobType().isRi()) {
						JOptionPane.showMessageDialog(TmolexPanelGenDFT.this, e.getMessage());
					}
				}
			} else {
				// "None" stores a placeholder basis named "none", which draw then reads back as a
				// name no list entry equals.
				TmolexBasis selectedBasis = new TmolexBasis();
				selectedBasis.setName("none");
				molecule.setAuxBasis(element, basisName, selectedBasis);
			}
		}
	}

	/**
	 * Same pattern for the C-basis table, reading the cbas file and storing through setCAuxBasis.
	 * An error is shown whenever its message mentions cbas.
	 */
	class MyComboBoxListener2 implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent ae) {
			int sep = ((CbComboBox) ae.getSource()).getName().indexOf(" ");
			String element = ((CbComboBox) ae.getSource()).getName().substring(0, sep).trim();
			String basisName = ((CbComboBox) ae.getSource()).getName().substring(sep).trim();
			String auxbasisName = (String) ((CbComboBox) ae.getSource()).getSelectedItem();
			if (!"none".equalsIgnoreCase(auxbasisName)) {
				File basFile = new File(TmoleXRessources.getcBasis() + element.toLowerCase());
				BasisReader reader = new BasisReader();
				try {
					TmolexBasis selectedBasis = reader.getBasis(basFile, element, auxbasisName);
					molecule.setCAuxBasis(element, basisName, selectedBasis);
				} catch (Exception e) {
					if (e.getMessage().indexOf("cbas") != -1) {
						JOptionPane.showMessageDialog(TmolexPanelGenDFT.this, e.getMessage());
					}
				}
			} else {
				TmolexBasis selectedBasis = new TmolexBasis();
				selectedBasis.setName("none");
				molecule.setCAuxBasis(element, basisName, selectedBasis);
			}

		}
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		// The minus label never removes the last line. The plus label appends a line whose
		// defaults depend on its position. Both rebuild the panel and push the periodic data.
		if (me.getSource().equals(this.labKpointsMinus)) {
			if (arrlKPoints.size() > 1) {
				arrlKPoints.remove(arrlKPoints.size()-1);
				refreshKpointLinePanel();
				changePeriodicData(true);
			}
		} else if (me.getSource().equals(this.labKpointsPlus)) {
			arrlKPoints.add(new KpointListValues(arrlKPoints.size()));
			refreshKpointLinePanel();
			changePeriodicData(true);
		}
	}

	@Override
	public void mousePressed(MouseEvent me) {
	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		// The cursor is set on the whole panel, not on the label under the mouse. Entering the
		// multiple field applies pending sigma text first, unless a handler is running.
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (me.getSource().equals(tfMetalMultiple) && !actionEvent) {
			actionTfMetalSigma();
		}
	}

	@Override
	public void mouseExited(MouseEvent me) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * One band-structure line: six coordinate fields (start x, y, z and end x, y, z, as written by
	 * the plot writer) and one point-count field, all with fixed 20×20 sizes.
	 */
	class KpointListValues {
		private ArrayList<CbTextField> arrlTfKpoints;
		private String content = "";
		public KpointListValues(int lineNo) {
			arrlTfKpoints = new ArrayList<CbTextField>();
			Dimension dimTf = new Dimension(20,20);
			for(int i=0; i<6; i++) {
				CbTextField tf = new CbTextField(TmolexPanel.resBTmoleX.getString("DEF_VALUE_0.0"), 7);
				tf.setPreferredSize(dimTf);
				tf.setSize(dimTf);
				tf.setMaximumSize(dimTf);
				tf.setName(NAME_K_POINT_DOUBLE);
				tf.setIndex(lineNo*10 + i);
				arrlTfKpoints.add(tf);
				if (arrlKPoints.size() == 0) {
					tf.setText(String.valueOf(Periodicity.DEF_KPTLINE2[i]));
				} else if (arrlKPoints.size() == 1) {
					tf.setText(String.valueOf(Periodicity.DEF_KPTLINE3[i]));
				} else if (arrlKPoints.size() == 2) {
					tf.setText(String.valueOf(Periodicity.DEF_KPTLINE4[i]));
				} else if (arrlKPoints.size() == 3) {
					tf.setText(String.valueOf(Periodicity.DEF_KPTLINE5[i]));
				} else if (arrlKPoints.size() == 4) {
					tf.setText(String.valueOf(Periodicity.DEF_KPTLINE1[i]));
				}
			}
			// The count field starts from the DEF_VALUE_10 text and is validated as a positive int
			// by checkKpointLines.
			CbTextField tf = new CbTextField(TmolexPanel.resBTmoleX.getString("DEF_VALUE_10"), 5);
			tf.setPreferredSize(dimTf);
			tf.setSize(dimTf);
			tf.setMaximumSize(dimTf);
			tf.setName(NAME_K_POINT_INT);
			tf.setIndex(lineNo*10+7);
			arrlTfKpoints.add(tf);
		}
		
		/**
		 * creates the file content
		 */
		public String getContent() {
			// Always emits all seven fields, whatever the dimension. For example, "  recipr  0.0
			// 0.0  0.0  0.5  0.0  0.0  10".
			content = "  recipr";
			for (int i=0; i<7; i++) {
				content +=  "  " + arrlTfKpoints.get(i).getText().trim();
			}
			return content;
		}
		
		/**
		 * splits the content of the control field to the text fields
		 * @param content
		 */
		public void setContent(String content) {
			//  recipr 0.125 0.0 0.0 0.125 0.0 2
			String[] valueList = content.trim().split(" +");
			// Token 0 is the keyword, so token i fills field i - 1. More than eight tokens would
			// run past the seven fields.
			for (int i=1; i<valueList.length; i++) {
				arrlTfKpoints.get(i-1).setText(valueList[i]);
			}
		}
		
		public ArrayList<CbTextField> getKpointTfs() {
			return this.arrlTfKpoints;
		}
	}
	
	@Override
	public void internalEvent(Object source, int iType) {
		// Only EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER is handled: it pulls the periodicity from
		// the molecule without firing further events.
		if (iType == InternalEventDispatcher.EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER) {
			changePeriodicData(false);
		}
	}
}
