/*
 * Builds a tabbed Swing dialog for the viewer's rendering options: general display, atoms, bonds
 * and AIM lines, labels, and sigma surfaces. It moves values between its controls and static
 * settings held on this class and on Atom, Bond, Molecule, HBondChecker, MeshFactory, SigmaSurface
 * and SigmaSurfaceReader. Each init method seeds its controls from those statics, actionPerformed
 * keeps the enabled states consistent while the user edits, and applyAction writes every control
 * back, invalidates atoms and bonds and redraws open viewer windows. Save applies and then writes
 * both settings handlers, while Load defaults makes the handlers re-read their settings and then
 * refreshes the controls through defaultSettings. Save, Load defaults, and Apply with font changes
 * allowed all dereference the static viewerSettingsHandler and pseSettingsHandler, so those must
 * be assigned before the buttons are used.
 */
package de.zenrinia.cosmovis.util;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbRadioButton;
import de.zenrinia.cosmobasics.compounds.CbSpinner;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.PSESettingsHandler;
import de.zenrinia.cosmovis.MultiFrame;
import de.zenrinia.cosmovis.MultiFramePanel;
import de.zenrinia.cosmovis.NavigatableFrame;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.AtomLabelStyle;
import de.zenrinia.cosmovis.concrete.AtomRenderStyle;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.BondLabelStyle;
import de.zenrinia.cosmovis.concrete.BondRenderStyle;
import de.zenrinia.cosmovis.concrete.HBondChecker;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.gui.PSEWindow;
import de.zenrinia.cosmovis.io.SigmaSurfaceReader;
import de.zenrinia.cosmovis.io.VisSettingsHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Acts as its own ActionListener: the single actionPerformed dispatches on the event source for
 * every button, checkbox, radio button and the scheme combo box registered in the init methods.
 */
public class VisualSettingsDialog extends JDialog implements ActionListener {

	//needed for building the gui
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
	/**
	 * When true, the window size spinners are disabled, and applyAction leaves WINDOW_SIZE_X and
	 * WINDOW_SIZE_Y unchanged because it only copies values from enabled spinners.
	 */
	public static boolean ONLY_ONE_MULTIFRAME = false;//default is false
	public static boolean HIDE_HYDROGENS = false;
	/**
	 * Viewer window size in pixels; initGeneral clamps it into
	 * SPINNER_MIN_VALUE..SPINNER_MAX_VALUE before building its spinner, so a stored 5 becomes 10
	 * and a stored 3000 becomes 2000.
	 */
	public static int WINDOW_SIZE_X = 500;
	public static int WINDOW_SIZE_Y = 500;
	/**
	 * Sizes forced into the window size spinners when the single-window checkbox is ticked; they
	 * are only shown there, since those spinners are then disabled and not read back.
	 */
	public static int WINDOW_SIZE_X_FOR_MULTIFRAME = 440;
	public static int WINDOW_SIZE_Y_FOR_MULTIFRAME = 440;
	/**
	 * Bounds and step shared by both window size spinners; SpinnerNumberModel throws
	 * IllegalArgumentException when its start value lies outside min..max, which is why
	 * initGeneral clamps first.
	 */
	public static int SPINNER_MIN_VALUE = 10;
	public static int SPINNER_MAX_VALUE = 2000;
	public static int SPINNER_STEP_VALUE = 25;
	/**
	 * Filled from the parent's preferred size by initParentSize during construction.
	 */
	public Double windowRealSizeX; // the preferred width of the parent frame
	public Double windowRealSizeY; // the preferred height of the parent frame
	/**
	 * Disc tesselation that defaultSettings puts back into its spinner, which accepts 1 to 64.
	 */
	public static int DISC_TESSELATION = 16;
	/**
	 * Anti-aliasing level. Values 2, 4 and 8 select the matching radio button, and any other
	 * value, including this starting 0, leaves the off button selected; applyAction stores 1 for
	 * off.
	 */
	public static int FSAA = 0;
	
	/**
	 * Background colour of viewer windows, copied from the preview label by applyAction;
	 * getBackgroundColorFloatArray turns it into float components.
	 */
	public static Color WINDOW_BACKGROUND = Color.gray;

	/**
	 * Settings file name from the resource bundle, prefixed with the platform separator so
	 * getSettingsXMLPath can append it directly to a directory.
	 */
	public static String VIEWER_SETTINGS_XML = File.separator+resBCbasics.getString("FN_VIEWER_SETTINGS_XML");
	//font settings
	private static final String[] FONT_TYPES = {CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_DEFAULT"),
			CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM"),
			CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM_SANS_SERIF"),
			CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM_SERIF")};
	/**
	 * Choices of the font size combo; FONT_SIZE must equal one of these strings for
	 * setSelectedItem to show it.
	 */
	private static final String[] FONT_SIZES = {"9","11","13"};
	/**
	 * Font type and size picked in the combo boxes; applyAction stores the selected strings, and
	 * after Apply the viewer settings handler's activateFontType is called.
	 */
	public static String FONT_TYPE = CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_DEFAULT");
	public static String FONT_SIZE = "11";
	/**
	 * Settings handlers shared by all dialog instances; Save writes both of them and Load defaults
	 * makes both re-read before the controls are refreshed.
	 */
	public static VisSettingsHandler viewerSettingsHandler;
	public static PSESettingsHandler pseSettingsHandler;
	/**
	 * Decides whether the font combos are enabled and their panel shown; only the constructor
	 * taking fontConfigVisible sets it, so the other constructors keep whatever value was last
	 * stored here.
	 */
	public static boolean allowFontChange = true;
	/** The VisualSettingsDialog instance */
	private static VisualSettingsDialog v;
	public static final float DEFAULT_AIM_LINE_SIZE = 0.2f;
	/**
	 * Current AIM line width, read by initAim as the spinner's start value and written by
	 * applyAction through setAimLineSize.
	 */
	private static float aimLineSize = DEFAULT_AIM_LINE_SIZE;
	private CbLabel lbAIM_lineSize;
	private CbSpinner spinAIM_lineSize;
	protected CbPanel pAIM;
	
	/**
	 * Classpath resource loaded with getClass().getResource as the icon of every colour chooser
	 * button in the dialog.
	 */
	private static String COLOR_PALETTE_PIC = "/de/zenrinia/cosmovis/resources/color_palette.png";
	private CbPanel pDisplay;
	private CbComboBox cbFontType;
	private CbComboBox cbFontSize;
	private CbLabel lbGeneral_discTesselation;
	private CbLabel lbWindowBgColorShow;
	private CbLabel lblRotationStepsize;
	private CbLabel lblSurfaceResolution;
	private CbButton btnColBackground;
	private CbSpinner spinGeneral_discTesselation;
	private CbSpinner spinWindowSizeX;
	private CbSpinner spinWindowSizeY;
	private CbRadioButton rbGeneral_fsaa1;
	private CbRadioButton rbGeneral_fsaa2;
	private CbRadioButton rbGeneral_fsaa4;
	private CbRadioButton rbGeneral_fsaa8;
	private CbCheckBox cbOneWindow;
	private CbCheckBox cbHideHydrogens;
	private CbTextField tfRotationStepsize;
	private CbTextField surfaceResolution;
	//gui elements general tab
	private CbCheckBox cbIsRetina;
	//gui elements molecule tab
	private JComboBox cbMolecule_scheme;

	/**
	 * Constraints for the atom panel, kept in a field and reused across all rows that initAtoms
	 * builds.
	 */
	protected CbGbConstraints ca;
	private CbLabel lbAtom_fixedSize;
	private CbLabel lbAtom_relativeSize;
	private CbLabel lbAtom_sphereTesselation;
	private CbSpinner spinAtom_sphereTesselationU;
	private CbSpinner spinAtom_sphereTesselationV;
	private CbSpinner spinAtom_fixedSize;
	private CbSpinner spinAtom_relativeSize;
	private CbRadioButton rbAtom_fixedSize;
	private CbRadioButton rbAtom_covalentSize;
	private CbRadioButton rbAtom_vdwSize;
	private CbRadioButton rbAtom_invisible;
	protected CbCheckBox cbAtom_specular;
	private CbLabel lbBond_cylinderTesselation;
	private CbLabel lbBond_lineSize;
	private CbLabel lbBond_solidSize;
	private CbLabel lblHBondColorShow;
	private CbLabel lbBond_DistanceFactor;
	private CbRadioButton rbBond_line;
	private CbRadioButton rbBond_solid;
	private CbRadioButton rbBond_invisible;
	private CbRadioButton rbBond_relativeSize;
	private CbRadioButton rbBond_fixedSize;
	private CbRadioButton rbSigmaSurface_colorAtom;
	private CbRadioButton rbSigmaSurface_colorCharge;
	private CbRadioButton rbWireframe;
	private CbRadioButton rbSegments;
	private JSlider slSigmaSurface_alpha;
	private CbCheckBox cbBond_specular;
	private CbCheckBox cbBond_Color;
	private CbCheckBox cbBond_hBonds;
	private CbSpinner spinBond_lineSize;
	private CbSpinner spinBond_solidSize;
	private CbSpinner spinBond_DistanceFactor;
	private CbSpinner spinBond_cylinderTesselation;
	private CbSpinner spinBond_hbdist;
	private CbSpinner spinBond_hbang;
	private CbButton btnColHBond;
	private CbButton btnColor;
	private CbLabel lbAtomForeground;
	private CbLabel lbBondForeground;
	private CbButton btnAtomForeground;
	private CbButton btnAtomBackground;
	private CbButton btnBondForeground;
	private CbButton btnBondBackground;
	protected CbCheckBox cbAtom_ShowLabel;
	protected CbCheckBox cbAtom_ShowBg;
	protected CbCheckBox cbAtom_labelsSymbol;
	protected CbCheckBox cbAtom_labelsNumber;
	protected CbCheckBox cbAtom_labelsCharge;
	protected CbCheckBox cbAtom_labelsCustom;
	protected CbCheckBox cbBond_ShowLabel;
	protected CbCheckBox cbBond_ShowBg;
	protected CbCheckBox cbBond_labelsLength;
	protected CbCheckBox cbBond_labelsCustom;
	protected CbCheckBox cbSigmaSurface_segmentsAtom;
	protected CbCheckBox cbSigmaSurface_segmentsRing;
	
	/**
	 * Bottom row buttons. Apply writes the settings and keeps the dialog open, Save writes,
	 * persists and closes only when applyAction succeeds, and Close drops edits not yet applied.
	 */
	protected CbButton btnClose,btnLoadDefault,btnApply,btnSave;
	protected CbGbConstraints c;  
    protected JTabbedPane tabbedpane;
    /**
     * One panel per tab, the atom and bond panels that initMolecule nests in the molecule tab, and
     * the button row.
     */
    protected CbPanel pGeneral, pMolecule, pAtoms, pLabels, pBonds, pSigmaSurfaces, pButtons;
    private ButtonGroup btnGrpAtom;
    private ButtonGroup btnGrpBond0;
    private ButtonGroup btnGrpBond1;
    private ButtonGroup btnGrpSigmaSurface;
    private ButtonGroup btnGrpSegments;
    private ButtonGroup btnGrpFsaa;
	/** parent frame*/
	protected JFrame parent;
	/** Decides in {@link #initLabels()} whether the additional label options are shown. */
	protected String instanceOfClass = "";
	/**
	 * Turned false after the bond distance factor notice has been shown once, and back to true by
	 * close and Save, so the notice appears at most once until the dialog is closed or saved.
	 */
	private boolean showMessBondGuess = true;//show messageDialog after first change bond guess

	/**
	 * Builds a fresh dialog on every call, so its controls show the statics as they are at that
	 * moment, keeps it in v and centres it on the parent.
	 */
	public static void show(JFrame parent) {
		v = new VisualSettingsDialog(parent);
		v.setLocationRelativeTo(parent);
		v.setVisible(true);
	}
	
	/**
	 * Same as show(JFrame), but also sets allowFontChange, which disables and hides the font panel
	 * when false.
	 */
	public static void show(JFrame parent, boolean fontConfigVisible) {
		v = new VisualSettingsDialog(parent,fontConfigVisible);
		v.setLocationRelativeTo(parent);
		v.setVisible(true);
	}
	
	/** 
	 * Creates a new VisualSettingsDialog object
	 * @param parent The frame it should belong to
	 */
	protected VisualSettingsDialog(JFrame parent, boolean fontConfigVisible) {
		// Stores the flag before init runs, because initGeneral reads allowFontChange to enable or
		// hide the font controls.
		super(parent);
		allowFontChange = fontConfigVisible;
		this.parent = parent;
		// parent must be non-null here because its preferred size is read; init then builds the
		// tabs, and pack sizes the dialog to them.
		initParentSize();
		// Routes a title bar close through close(), so it re-arms the bond notice and disposes the
		// dialog just like the Close button.
		addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent e){close();}});
		init();
		pack();
	}
	
	/** 
	 * Creates a new VisualSettingsDialog object
	 * @param parent The frame it should belong to
	 */
	protected VisualSettingsDialog(JFrame parent){
		super(parent);
		this.parent = parent;
		initParentSize();
		addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent e){close();}});
		init();
		pack();
	}
	
	/** 
	 * Creates a new VisualSettingsDialog object
	 * @param parent The frame it should belong to
	 */
	protected VisualSettingsDialog(JFrame parent, String instanceOfClass ){
		super(parent);
		this.parent = parent;
		// instanceOfClass must be set before init, because initLabels compares it with the
		// bundle's builder marker to decide whether the custom label checkboxes are visible.
		this.instanceOfClass = instanceOfClass;
		initParentSize();
		addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent e){close();}});
		init();
		pack();
	}


	/**
	 * Records the parent's preferred width and height as boxed Doubles.
	 */
	private void initParentSize() {
		windowRealSizeX = parent.getPreferredSize().getWidth();
		windowRealSizeY = parent.getPreferredSize().getHeight();
	}
	
	/** closes the frame */
	private void close() {
		// Re-arms the one-time bond distance notice, then hides the dialog and releases its native
		// resources.
		showMessBondGuess = true;
		setVisible(false);
		dispose();
	}
	
	/** initializes the gui */
	private void init() {
		// Constraints used only for the bottom button row; each button gets weightx 0.2, so the
		// four share the width.
		c = new CbGbConstraints(CbGbConstraints.STANDARD);
		//build panels
		initGeneral();
		// Each init method builds one tab's panel. initMolecule must run before the tabs are added
		// because it assembles pMolecule from the atom, bond and AIM panels.
		initMolecule();
		initLabels();
		initSigmaSurfaces();
		tabbedpane = new JTabbedPane();
		pButtons = new CbPanel(new GridBagLayout());
		
		btnLoadDefault = new CbButton(resBCbasics.getString("BTN_LOAD_DEFAULTS"));
		btnClose       = new CbButton(resBCbasics.getString("BTN_CLOSE"));
		btnApply       = new CbButton(resBCbasics.getString("BTN_APPLY"));
		btnSave        = new CbButton(resBCbasics.getString("BTN_SAVE"));
		
		btnLoadDefault.addActionListener(this);
		btnClose.      addActionListener(this);
		btnApply.      addActionListener(this);
		btnSave.       addActionListener(this);
		
		tabbedpane.addTab(resBCbasics.getString("LAB_TAB_GENERAL"),pGeneral);
		tabbedpane.addTab(resBCbasics.getString("LAB_TAB_MOLECULE"),pMolecule);
		tabbedpane.addTab(resBCbasics.getString("LAB_TAB_LABELS"),pLabels);
		tabbedpane.addTab(resBCbasics.getString("LAB_TAB_COSMO_CAVITIES"),pSigmaSurfaces);
		
		c.weightx = 0.2;
		pButtons.add(btnLoadDefault,c);
		pButtons.add(btnClose,c);
		pButtons.add(btnApply,c);
		pButtons.add(btnSave,c);
		
		setMinimumSize(new Dimension(100,100));
		setLocationRelativeTo(parent);
		setTitle(resBCbasics.getString("DT_VIEWER_OPTIONS"));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabbedpane , BorderLayout.CENTER);
		getContentPane().add(pButtons, BorderLayout.SOUTH);
	}



	/** initializes the first panel */
	private void initGeneral() {
		// Lays out the general tab from top to bottom: font panel, single-window checkbox, window
		// sizes, disc smoothness, background colour, anti-aliasing, rotation step, then the hide
		// hydrogens and retina checkboxes. Horizontal glue closes most rows, and a final vertical
		// glue keeps them at the top.
		pGeneral = new CbPanel(new GridBagLayout());
		CbGbConstraints cg = new CbGbConstraints(CbGbConstraints.STANDARD);
		cg.setGBCwgf(0.0,1,GridBagConstraints.HORIZONTAL);
		
		pDisplay = new CbPanel(new GridBagLayout(),CbConfiguration.resBCbasics.getString("PT_DISPLAY_SETTINGS"));
		
		CbLabel lbFontType = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_FONT_TYPE"));
		cbFontType = new CbComboBox(FONT_TYPES);
		cbFontType.setSelectedItem(FONT_TYPE);
		CbLabel lbFontSize = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_FONT_SIZE"));
		cbFontSize = new CbComboBox(FONT_SIZES);
		cbFontSize.setSelectedItem(FONT_SIZE);
		// With font changes disallowed, the combos are disabled and their whole panel hidden, but
		// applyAction still reads them, so FONT_TYPE and FONT_SIZE keep their current selections.
		cbFontType.setEnabled(allowFontChange);
		cbFontSize.setEnabled(allowFontChange);
		if(!allowFontChange){
			pDisplay.setVisible(false);
		}
		
		cbOneWindow = new CbCheckBox(resBCbasics.getString("RB_ONE_WINDOW"));
		cbOneWindow.setSelected(ONLY_ONE_MULTIFRAME);
		cbHideHydrogens = new CbCheckBox(resBCbasics.getString("RB_HIDE_HYDROGENS"));
		// The checkbox is the inverse of Molecule.RENDER_HIDROGENS; applyAction negates it back.
		cbHideHydrogens.setSelected(! Molecule.RENDER_HIDROGENS);
		cbIsRetina = new CbCheckBox(resBCbasics.getString("RB_RETINA"));
		cbIsRetina.setSelected(BuilderSettings.IS_RETINA);
		CbLabel lbWindowSizeX = new CbLabel(resBCbasics.getString("LAB_WINDOW_SIZE_X"));
		CbLabel lbWindowSizeY = new CbLabel(resBCbasics.getString("LAB_WINDOW_SIZE_Y"));
		CbLabel lbWindowBgColor = new CbLabel(resBCbasics.getString("LAB_BACKGROUND_COLOR"));
		lbGeneral_discTesselation = new CbLabel(resBCbasics.getString("LAB_DISC_SMOOTHNESS"));
		
		// Clamps the stored sizes into the spinner range, because SpinnerNumberModel rejects a
		// start value outside min..max with IllegalArgumentException.
		if (WINDOW_SIZE_X < SPINNER_MIN_VALUE) WINDOW_SIZE_X = SPINNER_MIN_VALUE;
		if (WINDOW_SIZE_X > SPINNER_MAX_VALUE) WINDOW_SIZE_X = SPINNER_MAX_VALUE;
		if (WINDOW_SIZE_Y < SPINNER_MIN_VALUE) WINDOW_SIZE_Y = SPINNER_MIN_VALUE;
		if (WINDOW_SIZE_Y > SPINNER_MAX_VALUE) WINDOW_SIZE_Y = SPINNER_MAX_VALUE;
		
		spinWindowSizeX = new CbSpinner(new SpinnerNumberModel(WINDOW_SIZE_X, SPINNER_MIN_VALUE, SPINNER_MAX_VALUE, SPINNER_STEP_VALUE));
		spinWindowSizeY = new CbSpinner(new SpinnerNumberModel(WINDOW_SIZE_Y, SPINNER_MIN_VALUE, SPINNER_MAX_VALUE, SPINNER_STEP_VALUE));
		
		// In multi-window mode the spinners get the clamped sizes. In single-window mode they are
		// disabled instead, which also makes applyAction and its window resize loop skip them.
		if(!ONLY_ONE_MULTIFRAME){
			int winX = WINDOW_SIZE_X, winY = WINDOW_SIZE_Y;
			if (winX < SPINNER_MIN_VALUE) winX = SPINNER_MIN_VALUE;
			if (winX > SPINNER_MAX_VALUE) winX = SPINNER_MAX_VALUE;
			if (winY < SPINNER_MIN_VALUE) winY = SPINNER_MIN_VALUE;
			if (winY > SPINNER_MAX_VALUE) winY = SPINNER_MAX_VALUE;
			spinWindowSizeX.setValue(winX);
			spinWindowSizeY.setValue(winY);
		}else{
			spinWindowSizeX.setEnabled(false);
			spinWindowSizeY.setEnabled(false);
		}
		// Disc tesselation starts from MeshFactory's current value and is limited to 1..64; a
		// current value outside that range would make the model constructor throw.
		spinGeneral_discTesselation = new CbSpinner(new SpinnerNumberModel(MeshFactory.getTesselationDisk(), 1, 64, 1));
		rbGeneral_fsaa1 = new CbRadioButton(resBCbasics.getString("RB_OFF"));
		rbGeneral_fsaa2 = new CbRadioButton(resBCbasics.getString("RB_2X"));
		rbGeneral_fsaa4 = new CbRadioButton(resBCbasics.getString("RB_4X"));
		rbGeneral_fsaa8 = new CbRadioButton(resBCbasics.getString("RB_8X"));
		// Three spaces give the colour preview label some content, and setOpaque lets its
		// background, which carries the chosen colour, be painted.
		lbWindowBgColorShow = new CbLabel("   ");
		btnGrpFsaa = new ButtonGroup();
		
		lbWindowBgColorShow.setPreferredSize(new Dimension(100, 25));
		lbWindowBgColorShow.setOpaque(true);
		lbWindowBgColorShow.setBackground(WINDOW_BACKGROUND);
		lbWindowBgColorShow.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		// The palette button opens RGBAChooser in actionPerformed and writes the picked colour
		// into lbWindowBgColorShow; only applyAction copies it on to WINDOW_BACKGROUND.
		btnColBackground = new CbButton("",new ImageIcon(getClass().getResource(COLOR_PALETTE_PIC)));
		btnColBackground.addActionListener(this);
		lblRotationStepsize = new CbLabel(resBCbasics.getString("LAB_ROTATION_STEPSIZE"));
		// Free text field five columns wide; applyAction parses it with Integer.parseInt and
		// reports any input that is not an integer.
		tfRotationStepsize = new CbTextField(Integer.toString(MultiFramePanel.AXIS_ROTATION_STEPSIZE),5);

		btnGrpFsaa.add(rbGeneral_fsaa1);
		btnGrpFsaa.add(rbGeneral_fsaa2);
		btnGrpFsaa.add(rbGeneral_fsaa4);
		btnGrpFsaa.add(rbGeneral_fsaa8);
		
		// Selects off first, then lets a matching FSAA value take over. ButtonGroup ignores
		// setSelected(false), so off stays selected for FSAA 0 or 1; for example FSAA 4 selects
		// the 4x button, which deselects off.
		rbGeneral_fsaa1.setSelected(true);
		rbGeneral_fsaa2.setSelected(FSAA == 2);
		rbGeneral_fsaa4.setSelected(FSAA == 4);
		rbGeneral_fsaa8.setSelected(FSAA == 8);
		
		//display settings
		cg.anchor=GridBagConstraints.WEST;
		// Font panel row: type label, type combo with weight 0.6, size label, and size combo with
		// weight 0.4 ending the row; the whole panel then fills the first row of the general tab.
		cg.setGBCwgf(0.0,1,GridBagConstraints.HORIZONTAL);
		pDisplay.add(lbFontType,cg);
		cg.weightx=0.6;
		pDisplay.add(cbFontType,cg);
		cg.weightx=0.0;
		pDisplay.add(lbFontSize,cg);
		cg.setNewRow(0.4,GridBagConstraints.REMAINDER);
		pDisplay.add(cbFontSize,cg);
		pGeneral.add(pDisplay,cg);
        //one multiframe or many multipreview windows
        cbOneWindow.addActionListener(this);
		cg.insets=CbGbConstraints.INSETS_BIG_BORDER_TOP_LEFT;
		pGeneral.add(cbOneWindow,cg);
		// Glue with weight 1.0 takes the rest of each row, which keeps the label and control to
		// its left at their preferred widths.
		cg.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pGeneral.add(Box.createHorizontalGlue(), cg);
		//window size x
		cg.setNewRow(0.0, 1);
		cg.insets=CbGbConstraints.INSETS_BIG_BORDER_TOP_LEFT;
		pGeneral.add(lbWindowSizeX, cg);
		cg.insets=CbGbConstraints.INSETS_BIG_BORDER_TOP_MIDDLE;
		pGeneral.add(spinWindowSizeX, cg);
		cg.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pGeneral.add(Box.createHorizontalGlue(), cg);
		//window size y
		cg.setNewRow(0.0, 1);
		cg.insets=CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
		pGeneral.add(lbWindowSizeY, cg);
		cg.insets=CbGbConstraints.GBC_INSETS;
		pGeneral.add(spinWindowSizeY, cg);
		cg.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pGeneral.add(Box.createHorizontalGlue(), cg);
		//disc smoothness
		cg.setNewRow(0.0, 1);
		cg.insets=CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
		pGeneral.add(lbGeneral_discTesselation, cg);
		cg.insets=CbGbConstraints.GBC_INSETS;
		pGeneral.add(spinGeneral_discTesselation, cg);
		cg.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pGeneral.add(Box.createHorizontalGlue(), cg);
		//background
		cg.setNewRow(0.0, 1);
		cg.insets=CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
		pGeneral.add(lbWindowBgColor, cg);
		cg.insets=CbGbConstraints.GBC_INSETS;
		pGeneral.add(lbWindowBgColorShow, cg);
		pGeneral.add(btnColBackground, cg);
		cg.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pGeneral.add(Box.createHorizontalGlue(), cg);
		//antialiasing
		CbPanel pAnti = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_ANTI_ALIASING"));
		// The four anti-aliasing buttons share one titled row with weight 0.2 each; the last uses
		// REMAINDER to end the row.
		cg.setNewRow(0.2,1);
		cg.insets=CbGbConstraints.GBC_INSETS;
		pAnti.add(rbGeneral_fsaa1, cg);
		pAnti.add(rbGeneral_fsaa2, cg);
		pAnti.add(rbGeneral_fsaa4, cg);
		cg.gridwidth=GridBagConstraints.REMAINDER;
		pAnti.add(rbGeneral_fsaa8, cg);
		cg.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pGeneral.add(pAnti,cg);
		//rotation stepsize
		cg.setNewRow(0.0, 1);
		cg.insets=CbGbConstraints.GBC_INSETS;
		pGeneral.add(lblRotationStepsize, cg);
		cg.gridwidth=GridBagConstraints.REMAINDER;
		pGeneral.add(tfRotationStepsize, cg);
		//hide hydrogens
		cbHideHydrogens.addActionListener(this);
		// gridwidth is still REMAINDER from the rotation field, so hide hydrogens and retina each
		// take a full row of their own.
		cg.insets=CbGbConstraints.INSETS_BIG_BORDER_TOP_LEFT;
		pGeneral.add(cbHideHydrogens, cg);
		//retina
		pGeneral.add(cbIsRetina, cg);
		cg.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pGeneral.add(Box.createHorizontalGlue(), cg);
		
		// Final glue with both weights 1.0 absorbs any extra space so the rows stay at the top of
		// the tab.
		cg.setGBCweightxyf(1.0,1.0,GridBagConstraints.BOTH);
		pGeneral.add(Box.createVerticalGlue(),cg);
	}

	/**
	 * Initialize the panel for molecule-settings.
	 */
	private void initMolecule() {
		CbGbConstraints cm = new CbGbConstraints(CbGbConstraints.STANDARD);
		pMolecule = new CbPanel(new GridBagLayout());
		// Index 0 of the scheme combo leaves the controls unchanged, while indexes 1 to 3 load
		// preset values in actionPerformed; a hand edit of a related atom or bond control resets
		// the combo to index 0.
		cbMolecule_scheme = new JComboBox(new String[]{resBCbasics.getString("KEY_LAB_CURRENT"), resBCbasics.getString("KEY_LAB_BALLS_STICKS"),   resBCbasics.getString("KEY_LAB_LIQUORICE"),    resBCbasics.getString("KEY_LAB_WIREFRAME")});
		
		// These calls create pAtoms, pBonds and pAIM, which are added below, so they must run
		// before the layout code.
		initAtoms();
		initBonds();
		initAim();
		cbMolecule_scheme.addActionListener(this);
		
		pMolecule.add(new CbLabel(resBCbasics.getString("LAB_SCHEME")), cm);
		// The combo takes the rest of the first row; the atom, bond and AIM panels then each fill
		// a full row, with the bond and AIM panels stretched horizontally.
		cm.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pMolecule.add(cbMolecule_scheme,cm);
		pMolecule.add(pAtoms, cm);
		cm.fill = GridBagConstraints.HORIZONTAL;
		cm.weightx = 1.0;
		pMolecule.add(pBonds, cm);
		pMolecule.add(pAIM, cm);
		// Bottom box with both weights 1.0 keeps the panels at the top of the tab.
		cm.setGBCweightxyf(1.0,1.0,GridBagConstraints.BOTH);
		pMolecule.add(Box.createVerticalBox(), cm);
	}
	
	/** initializes the panel for the AIM settings*/
	private void initAim() {
		// Label and spinner keep their preferred width, since fill is NONE, and sit on the west
		// side.
		CbGbConstraints cAim = new CbGbConstraints(CbGbConstraints.STANDARD);
		cAim.setGBCwgf(0.0,1,GridBagConstraints.NONE);
        cAim.anchor=GridBagConstraints.WEST;
        
		pAIM = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_AIM"));
		lbAIM_lineSize = new CbLabel(resBCbasics.getString("LAB_LINE_WIDTH"));
		// Line width from 0.1 to 10 in steps of 0.1. The float aimLineSize widens to double, so
		// the double model constructor applies, and the value must lie in that range.
		spinAIM_lineSize = new CbSpinner(new SpinnerNumberModel(aimLineSize, 0.1d, 10.0d, 0.1d));
		pAIM.add(lbAIM_lineSize, cAim);
		pAIM.add(spinAIM_lineSize, cAim);
		cAim.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pAIM.add(Box.createHorizontalGlue(), cAim);
	}

	/**
	 * Initialize the panel for atom-settings.
	 */
	private void initAtoms() {
		// Rows: fixed size radio with its radius, covalent radius with the scaling factor, vdw,
		// invisible and specular, then the two sphere tesselation spinners, and finally the colour
		// button.
		pAtoms    = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_ATOMS"));
		ca        = new CbGbConstraints(CbGbConstraints.STANDARD);
		ca.setGBCwgf(0.0,1,GridBagConstraints.HORIZONTAL);
		lbAtom_sphereTesselation = new CbLabel(resBCbasics.getString("LAB_SPHERE SMOOTHNESS"));
		// Sphere tesselation uses MeshFactory's two values, index 0 for U and index 1 for V, each
		// limited to 1..64.
		spinAtom_sphereTesselationU = new CbSpinner(new SpinnerNumberModel(MeshFactory.getTesselationSphere()[0], 1, 64, 1));
		spinAtom_sphereTesselationV = new CbSpinner(new SpinnerNumberModel(MeshFactory.getTesselationSphere()[1], 1, 64, 1));
		rbAtom_fixedSize     = new CbRadioButton(resBCbasics.getString("RB_FIXED_SIZE"));
		rbAtom_fixedSize.addActionListener(this);
		// Only the radio button matching Atom's current render style is selected; grouping them
		// below makes later selections exclusive.
		rbAtom_fixedSize.    setSelected( Atom.getRenderStyleDefault() == AtomRenderStyle.RENDER_FIXED_SIZE );
		rbAtom_covalentSize  = new CbRadioButton(resBCbasics.getString("RB_COVALENT_RADIUS"));
		rbAtom_covalentSize. addActionListener(this); 
		rbAtom_covalentSize. setSelected( Atom.getRenderStyleDefault() == AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE );
		rbAtom_vdwSize       = new CbRadioButton(resBCbasics.getString("RB_VDW_RADIUS"));
		rbAtom_vdwSize.      addActionListener(this); 
		rbAtom_vdwSize.      setSelected( Atom.getRenderStyleDefault() == AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE );
		rbAtom_invisible     = new CbRadioButton(resBCbasics.getString("RB_INVISIBLE"));
		rbAtom_invisible.    addActionListener(this); 
		rbAtom_invisible.    setSelected( Atom.getRenderStyleDefault() == AtomRenderStyle.RENDER_INVISIBLE );
		btnGrpAtom = new ButtonGroup();
		btnGrpAtom.add(rbAtom_fixedSize);
		btnGrpAtom.add(rbAtom_covalentSize);
		btnGrpAtom.add(rbAtom_vdwSize);
		btnGrpAtom.add(rbAtom_invisible);

		lbAtom_fixedSize    = new CbLabel(resBCbasics.getString("LAB_RADIUS_IN_A"));
		// Radius and scale factor run from about 0.01 to 10 in steps of about 0.01, the float
		// 0.01f widened to double; the stored defaults must fall inside this range or the model
		// throws.
		spinAtom_fixedSize = new CbSpinner(new SpinnerNumberModel((double)Atom.getFixedSizeDefault(), (double) 0.01f, 10.0d, (double) 0.01f));
		spinAtom_fixedSize.setEnabled( rbAtom_fixedSize.isSelected() );
		lbAtom_relativeSize = new CbLabel(resBCbasics.getString("LAB_SCALING_FACTOR"));
		spinAtom_relativeSize = new CbSpinner(new SpinnerNumberModel((double) Atom.getRelativeSizeDefault(), (double) 0.01f,10.0d, (double) 0.01f));
		// The radius spinner follows the fixed size button, the scaling spinner follows the
		// covalent or vdw buttons, and specular is off for invisible atoms; actionPerformed
		// repeats these rules after each change.
		spinAtom_relativeSize.setEnabled( rbAtom_covalentSize.isSelected()||rbAtom_vdwSize.isSelected() );
		cbAtom_specular = new CbCheckBox(resBCbasics.getString("RB_SPECULAR"));
		cbAtom_specular.     setSelected( Atom.getSpecularDefault() );
		cbAtom_specular.     setEnabled( ! rbAtom_invisible.isSelected() );
		
		//atoms
		pAtoms.add(rbAtom_fixedSize,    ca);
		pAtoms.add(lbAtom_fixedSize,    ca);
		pAtoms.add(spinAtom_fixedSize, ca);
		ca.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pAtoms.add(Box.createHorizontalGlue(), ca);
		
		ca.setNewRow(0.0, 1);
		pAtoms.add(rbAtom_covalentSize, ca);
		pAtoms.add(lbAtom_relativeSize,    ca);
		pAtoms.add(spinAtom_relativeSize, ca);
		ca.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pAtoms.add(Box.createHorizontalGlue(), ca);
	
		pAtoms.add(rbAtom_vdwSize, ca);
		pAtoms.add(rbAtom_invisible,ca);
		pAtoms.add(cbAtom_specular,ca);
		
		ca.setNewRow(0.0, 1);
		pAtoms.add(lbAtom_sphereTesselation, ca);
		pAtoms.add(spinAtom_sphereTesselationU, ca);
		pAtoms.add(spinAtom_sphereTesselationV, ca);
		ca.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pAtoms.add(Box.createHorizontalGlue(), ca);
		btnColor = new CbButton(resBCbasics.getString("BTN_CHOOSE_COLORS"));
		btnColor.addActionListener(this);
		ca.setNewRow(0.0,1);
		pAtoms.add(btnColor,ca);
		ca.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pAtoms.add(Box.createHorizontalGlue(), ca);
		
		ca.setGBCweightxyf(1.0,1.0,GridBagConstraints.BOTH);
		pAtoms.add(Box.createVerticalGlue(),ca);
		
	}
	
	/**
	 * Initialize the panel for bond-settings.
	 */
	private void initBonds() {
		// Bond panel: line, cylinder and invisible rows with the line width, radius and bond
		// distance factor, cylinder smoothness, a colour subpanel, then the hydrogen bond row and
		// its colour row.
		pBonds = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_BONDS"));
		CbGbConstraints cb = new CbGbConstraints(CbGbConstraints.STANDARD);
		cb.anchor=GridBagConstraints.WEST;
		cb.setGBCwgf(0.0,1,GridBagConstraints.HORIZONTAL);
		rbBond_line		   = new CbRadioButton(resBCbasics.getString("RB_LINES"));
		rbBond_line.  addActionListener(this);
		// The bond render style packs three choices into one value: shape (line, solid or
		// invisible), atom colouring, and relative sizing. These selections unpack it, so
		// RENDER_SOLID_ATOMCOLOR_RELATIVE ticks the cylinder button, the atom colours checkbox and
		// the atom radius button; applyAction rebuilds the value from the same three.
		rbBond_line.  setSelected( (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE) );
		rbBond_solid	   = new CbRadioButton(resBCbasics.getString("RB_CYLINDERS"));
		rbBond_solid. addActionListener(this);
		rbBond_solid. setSelected( (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE) );
		rbBond_invisible   = new CbRadioButton(resBCbasics.getString("RB_INVISIBLE"));
		rbBond_invisible.addActionListener(this);
		rbBond_invisible.setSelected( Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_INVISIBLE  );
		rbBond_relativeSize= new CbRadioButton(resBCbasics.getString("RB_ATOM_RADIUS"));
		rbBond_relativeSize.	     setSelected( (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE) );
		rbBond_fixedSize   = new CbRadioButton(resBCbasics.getString("RB_EQUAL"));
		// The two sizing buttons start out opposite: equal size is selected unless a relative
		// style is current.
		rbBond_fixedSize.            setSelected( ! rbBond_relativeSize.isSelected() );
		lbBond_lineSize  = new CbLabel(resBCbasics.getString("LAB_LINE_WIDTH"));
		lbBond_solidSize  = new CbLabel(resBCbasics.getString("LAB_RADIUS_IN_A"));
		lbBond_DistanceFactor  = new CbLabel(resBCbasics.getString("LAB_DISTANCE_FACTOR"));
		lbBond_cylinderTesselation  = new CbLabel(resBCbasics.getString("LAB_CYLINDER_SMOOTHNESS"));
		cbBond_Color     = new CbCheckBox(resBCbasics.getString("RB_USE_ATOM_COLORS"));
		cbBond_Color.        addActionListener(this);
		cbBond_Color.        setSelected( (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE) );
		cbBond_hBonds    = new CbCheckBox(resBCbasics.getString("RB_SHOW_HBONDS"));
		cbBond_hBonds.       setSelected( HBondChecker.isEnabled() );
		// Line width is an integer 1..10, cylinder radius about 0.005..10 Å, distance factor 0..4
		// and cylinder smoothness 1..64, each starting from the current static value.
		spinBond_lineSize        = new CbSpinner(new SpinnerNumberModel(Bond.getLineSizeDefault(), 1, 10, 1));
		spinBond_solidSize        = new CbSpinner(new SpinnerNumberModel((double)Bond.getFixedSizeDefault(), (double) 0.005f, 10.0d, (double) 0.01f));
		// applyAction later compares this value with Molecule.BOND_DISTANCE_FACTOR to decide
		// whether to store it and show the bond guess notice.
		spinBond_DistanceFactor        = new CbSpinner(new SpinnerNumberModel((double)Molecule.getBondDistanceFactor(), 0.0d, 4.0d, (double) 0.01f));
		spinBond_cylinderTesselation    = new CbSpinner(new SpinnerNumberModel(MeshFactory.getTesselationCylinder(), 1, 64, 1));
		// Hydrogen bond distance factor from 0 to 2 in steps of 0.05.
		spinBond_hbdist  = new CbSpinner(new SpinnerNumberModel(HBondChecker.getDistFactor(), 0.0, 2.0, 0.05));
		// HBondChecker stores the cosine of the maximum angle, and the spinner shows it in degrees
		// through acos, so a stored cosine of 0.5 shows as 60 and -1 as 180; applyAction converts
		// back with cos.
		spinBond_hbang    = new CbSpinner(new SpinnerNumberModel(Math.acos(HBondChecker.getCosAng())/Math.PI*180.0, 0.0, 180.0, 1.0));
		lblHBondColorShow = new CbLabel("   ");
		lblHBondColorShow.setPreferredSize(new Dimension(100, 25));
		lblHBondColorShow.setOpaque(true);
		lblHBondColorShow.setBackground(HBondChecker.getColorHBond());
		lblHBondColorShow.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		// The palette button lets the user pick the hydrogen bond colour into lblHBondColorShow;
		// HBondChecker receives it in applyAction.
		btnColHBond = new CbButton("",new ImageIcon(getClass().getResource(COLOR_PALETTE_PIC)));
		btnColHBond.addActionListener(this);
		
		// Group 0 holds the shape buttons and group 1 the atom radius and equal size buttons, so
		// each choice is exclusive within its own group.
		btnGrpBond0	= new ButtonGroup();
		btnGrpBond1	= new ButtonGroup();
		
		btnGrpBond0.   add(rbBond_line);
		btnGrpBond0.   add(rbBond_solid);
		btnGrpBond0. add(rbBond_invisible);
		btnGrpBond1.   add(rbBond_relativeSize);
		btnGrpBond1.   add(rbBond_fixedSize);
		cbBond_specular = new CbCheckBox(resBCbasics.getString("RB_SPECULAR"));
		cbBond_specular.     setSelected( Bond.getSpecularDefault() );
		
		// Size spinners follow their shape, colouring and specular are off for invisible bonds,
		// and the sizing buttons are enabled only when atom colours are used.
		spinBond_lineSize.   setEnabled( rbBond_line.            isSelected() );
		spinBond_solidSize.   setEnabled( rbBond_solid.            isSelected() );
		cbBond_Color.      setEnabled( ! rbBond_invisible.isSelected() );
		rbBond_relativeSize. setEnabled( cbBond_Color.           isSelected() );
		rbBond_fixedSize.    setEnabled( cbBond_Color.           isSelected() );
		cbBond_specular.       setEnabled( ! rbBond_invisible.    isSelected() );
		//bonds
		pBonds.add(rbBond_line,		cb);
		pBonds.add(lbBond_lineSize, cb);
		pBonds.add(spinBond_lineSize,	cb);
		cb.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pBonds.add(Box.createHorizontalGlue(), cb);
		
		cb.setNewRow(0.0, 1);
		pBonds.add(rbBond_solid,    cb);
		pBonds.add(lbBond_solidSize,  cb);
		pBonds.add(spinBond_solidSize,    cb);
		cb.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pBonds.add(Box.createHorizontalGlue(), cb);
		
		cb.setNewRow(0.0, 1);
		pBonds.add(rbBond_invisible, cb);
		pBonds.add(lbBond_DistanceFactor,  cb);
		pBonds.add(spinBond_DistanceFactor,    cb);
		cb.setNewRow(1.0, GridBagConstraints.REMAINDER);
		pBonds.add(Box.createHorizontalGlue(), cb);
		
		// The cylinder smoothness label spans two columns, so its spinner sits in the same column
		// as the other size spinners.
		cb.setNewRow(0.0, 2);
		pBonds.add(lbBond_cylinderTesselation, cb);
		cb.gridwidth = 1;
		pBonds.add(spinBond_cylinderTesselation, cb);
		cb.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pBonds.add(Box.createHorizontalGlue(), cb);
		
		// Colour options sit in a titled subpanel: the atom colour checkbox and atom radius button
		// in the first row, the equal size button after an indent, and specular on its own row.
		CbPanel pBondColors = new CbPanel(new GridBagLayout(),resBCbasics.getString("PT_BOND_COLORS"));
		cb.setNewRow(0.0,1);
		pBondColors.add(cbBond_Color, cb);
		cb.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pBondColors.add(rbBond_relativeSize,cb);
		cb.setNewRow(0.5,1);
		pBondColors.add(Box.createHorizontalGlue(), cb);
		cb.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pBondColors.add(rbBond_fixedSize, cb);
		pBondColors.add(cbBond_specular, cb);
		pBonds.add(pBondColors, cb);
		cb.setGBCweightxyf(1.0,1.0,GridBagConstraints.BOTH);
		pBonds.add(Box.createVerticalGlue(),cb);
		
		//hBonds
		cb.weightx = 0.0;cb.weighty = 0.0;
		// Hydrogen bond row: checkbox, relative distance spinner and max angle spinner, with the
		// spinners taking the extra width; the colour label, preview and palette button follow on
		// the next row.
		cb.fill = GridBagConstraints.HORIZONTAL;
		cb.gridwidth=1;
		pBonds.add(cbBond_hBonds,cb);
		pBonds.add(new JLabel("  rel. distance"),cb);
		cb.weightx = 1.0;
		pBonds.add(spinBond_hbdist,cb);
		cb.weightx = 0.0;
		pBonds.add(new JLabel("  max. angle"),cb);
		cb.gridwidth=GridBagConstraints.REMAINDER;
		cb.weightx = 1.0;
		pBonds.add(spinBond_hbang,cb);
		cb.setNewRow(0.0,1);
		cb.insets=CbGbConstraints.INSETS_BIG_BORDER_MIDDLE_LEFT;
		pBonds.add(new JLabel(resBCbasics.getString("LAB_HBOND_COLOR")),cb);
		cb.insets=CbGbConstraints.GBC_INSETS;
		pBonds.add(lblHBondColorShow,cb);
		pBonds.add(btnColHBond,cb);
		cb.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pBonds.add(Box.createHorizontalGlue(),cb);
	}

	/** initializes the panel for the labels*/
	private void initLabels() {
		// Labels tab with an atom section and a bond section. Each has a show checkbox, inline
		// content checkboxes, an example label previewing text and colours, and text and
		// background colour buttons.
		pLabels = new CbPanel(new GridBagLayout());
		CbGbConstraints cl = new CbGbConstraints(CbGbConstraints.STANDARD);
		CbPanel pAtomLabels;
		CbPanel pAtomStyle;
		CbPanel pBondsLabels;
		CbPanel pBondsStyle;

		cbAtom_ShowLabel  = new CbCheckBox(resBCbasics.getString("RB_SHOW_LABEL"));
		cbAtom_ShowLabel.   addActionListener(this);
		cbAtom_ShowBg     = new CbCheckBox(resBCbasics.getString("RB_SHOW_BACKGROUND"));
		cbAtom_ShowBg.		addActionListener(this);
		cbAtom_labelsSymbol   = new CbCheckBox(resBCbasics.getString("RB_SYMBOL"));
		cbAtom_labelsNumber   = new CbCheckBox(resBCbasics.getString("RB_NUMBER"));
		cbAtom_labelsCharge   = new CbCheckBox(resBCbasics.getString("RB_CHARGE"));
		cbAtom_labelsCustom   = new CbCheckBox(resBCbasics.getString("RB_ADDITIONAL"));
		
		// The atom label style is a bit mask: each content checkbox is ticked when its flag is
		// set, and the show checkbox is ticked when the mask differs from LABEL_NONE.
		cbAtom_ShowLabel.   setSelected( Atom.getLabelDefault() != AtomLabelStyle.LABEL_NONE );
		cbAtom_ShowBg.		setSelected( Atom.getLabelBackgroundDefault() );
		cbAtom_labelsSymbol.  setSelected( (Atom.getLabelDefault() & AtomLabelStyle.LABEL_SYMBOL) != 0);
		cbAtom_labelsSymbol.  addActionListener(this);
		cbAtom_labelsNumber.  setSelected( (Atom.getLabelDefault() & AtomLabelStyle.LABEL_NUMBER) != 0);
		cbAtom_labelsNumber.  addActionListener(this);
		cbAtom_labelsCharge.  setSelected( (Atom.getLabelDefault() & AtomLabelStyle.LABEL_CHARGE) != 0);
		cbAtom_labelsCharge.  addActionListener(this);
		cbAtom_labelsCustom.  setSelected( (Atom.getLabelDefault() & AtomLabelStyle.LABEL_CUSTOM) != 0);
		cbAtom_labelsCustom.  addActionListener(this);
		// With no label stored, number and symbol are ticked in advance, so turning labels on
		// shows content right away.
		if(Atom.getLabelDefault()==AtomLabelStyle.LABEL_NONE){
			cbAtom_labelsNumber.setSelected(true);
			cbAtom_labelsSymbol.setSelected(true);
		}
		
		lbAtomForeground = new CbLabel(resBCbasics.getString("LAB_EXAMPLE"));
		lbAtomForeground.    setOpaque( true );
		// Preview colours come from the stored RGBA float arrays, indexes 0 to 3 being red, green,
		// blue and alpha; the float Color constructor needs each of them in 0..1.
		lbAtomForeground.    setForeground( new Color( Atom.getLabelColorFGDefault()[0], Atom.getLabelColorFGDefault()[1], Atom.getLabelColorFGDefault()[2], Atom.getLabelColorFGDefault()[3] ) );
		lbAtomForeground.    setBackground( new Color( Atom.getLabelColorBGDefault()[0], Atom.getLabelColorBGDefault()[1], Atom.getLabelColorBGDefault()[2], Atom.getLabelColorBGDefault()[3] ) );
		lbAtomForeground.    setBorder(new EtchedBorder(EtchedBorder.RAISED));
		btnAtomForeground = new CbButton(resBCbasics.getString("BTN_TEXT"),new ImageIcon(getClass().getResource(COLOR_PALETTE_PIC)));
		btnAtomForeground.   addActionListener(this);
		btnAtomBackground = new CbButton(resBCbasics.getString("BTN_BACKGROUND"),new ImageIcon(getClass().getResource(COLOR_PALETTE_PIC)));
		btnAtomBackground.    addActionListener(this);
		
		// Disables the content, background and colour controls when labels are off, then writes
		// the preview text.
		enableAtomLabel(cbAtom_ShowLabel.isSelected());
		setAtomLabelText();
		
		cbBond_ShowLabel = new CbCheckBox(resBCbasics.getString("RB_SHOW_LABEL"));
		// Bond labels follow the same bit mask pattern with LABEL_LENGTH and LABEL_CUSTOM.
		cbBond_ShowLabel.   setSelected( Bond.getLabelDefault() != BondLabelStyle.LABEL_NONE );
		cbBond_ShowLabel.   addActionListener(this);
		
		cbBond_labelsLength   = new CbCheckBox(resBCbasics.getString("RB_LENGTH"));
		cbBond_labelsLength.  setSelected( (Bond.getLabelDefault() & BondLabelStyle.LABEL_LENGTH) != 0);
		cbBond_labelsLength.  addActionListener(this);
		cbBond_labelsCustom   = new CbCheckBox(resBCbasics.getString("RB_ADDITIONAL"));
		cbBond_labelsCustom.  setSelected( (Bond.getLabelDefault() & BondLabelStyle.LABEL_CUSTOM) != 0);
		cbBond_labelsCustom.  addActionListener(this);
		
		cbBond_ShowBg    = new CbCheckBox(resBCbasics.getString("RB_SHOW_BACKGROUND"));
		cbBond_ShowBg.      setSelected( Bond.getLabelBackgroundDefault() );
		cbBond_ShowBg.      addActionListener(this);
		
		lbBondForeground = new CbLabel(resBCbasics.getString("LAB_EXAMPLE"));
		lbBondForeground.    setOpaque( true );
		lbBondForeground.    setForeground( new Color( Bond.getLabelColorFGDefault()[0], Bond.getLabelColorFGDefault()[1], Bond.getLabelColorFGDefault()[2], Bond.getLabelColorFGDefault()[3] ) );
		lbBondForeground.    setBackground( new Color( Bond.getLabelColorBGDefault()[0], Bond.getLabelColorBGDefault()[1], Bond.getLabelColorBGDefault()[2], Bond.getLabelColorBGDefault()[3] ) );
		lbBondForeground.    setBorder(new EtchedBorder(EtchedBorder.RAISED));
		btnBondForeground = new CbButton(resBCbasics.getString("BTN_TEXT"),new ImageIcon(getClass().getResource(COLOR_PALETTE_PIC)));
		btnBondForeground.   addActionListener(this);
		btnBondBackground = new CbButton(resBCbasics.getString("BTN_BACKGROUND"),new ImageIcon(getClass().getResource(COLOR_PALETTE_PIC)));
		btnBondBackground.   addActionListener(this);

		enableBondLabel(cbBond_ShowLabel.isSelected());
		setBondLabelText();
		if (Bond.getLabelDefault()==BondLabelStyle.LABEL_NONE) cbBond_labelsLength.setSelected(true);
		
		// Custom label checkboxes are hidden unless instanceOfClass equals the bundle's builder
		// marker; a hidden box keeps its selected state, and applyAction still reads it into the
		// mask.
		if(!instanceOfClass.equals(resBCbasics.getString("INSTANCE_OF_CLASS_BUILDER"))){
			cbAtom_labelsCustom.setVisible(false);
			cbBond_labelsCustom.setVisible(false);
		}
		/** ATOM LABEL */
		pAtomLabels = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_ATOMS"));
		// A nested panel keeps the content checkboxes on one line beneath the show checkbox.
		pAtomStyle = new CbPanel(new GridBagLayout()); // for displaying the other cb's inline
		// gridwidth REMAINDER puts the show checkbox on a row of its own.
		cl.setGBCwgf(0.0,GridBagConstraints.REMAINDER,GridBagConstraints.HORIZONTAL);
		pAtomLabels.add(cbAtom_ShowLabel,cl);
		cl.setNewRow(0.0,1);
		pAtomStyle.add(cbAtom_labelsNumber, cl);
		pAtomStyle.add(cbAtom_labelsSymbol,cl);
		pAtomStyle.add(cbAtom_labelsCharge,cl);
		pAtomStyle.add(cbAtom_labelsCustom,cl);
		cl.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pAtomStyle.add(Box.createHorizontalGlue(),cl);
		pAtomLabels.add(pAtomStyle,cl);
		pAtomLabels.add(lbAtomForeground,cl);
		cl.setNewRow(0.0,1);
		pAtomLabels.add(btnAtomForeground,cl);
		pAtomLabels.add(cbAtom_ShowBg,cl);
		cl.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pAtomLabels.add(btnAtomBackground,cl);
		pLabels.add(pAtomLabels,cl);
		/** BONDS LABELS */
		pBondsLabels = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_BONDS"));
		pBondsStyle = new CbPanel(new GridBagLayout()); // for displaying the other cb's inline
		cl.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pBondsLabels.add(cbBond_ShowLabel, cl);
		cl.setNewRow(0.0,1);
		pBondsStyle.add(cbBond_labelsLength,cl);
		pBondsStyle.add(cbBond_labelsCustom,cl);
		cl.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pBondsStyle.add(Box.createHorizontalGlue(),cl);
		pBondsLabels.add(pBondsStyle,cl);
		pBondsLabels.add(lbBondForeground,cl);
		cl.setNewRow(0.0,1);
		pBondsLabels.add(btnBondForeground,cl);
		pBondsLabels.add(cbBond_ShowBg,cl);
		cl.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pBondsLabels.add(btnBondBackground,cl);
		pLabels.add(pBondsLabels,cl);

		enableBondLabel(cbBond_ShowLabel.isSelected());
		// Final glue with both weights 1.0 keeps the two label sections at the top.
		cl.setGBCweightxyf(1.0,1.0,GridBagConstraints.BOTH);
		pLabels.add(Box.createVerticalGlue(),cl);
	}
	
	/**
	 * initializes the panel for sigma surface
	 */
	private void initSigmaSurfaces() {
		// Sigma surface tab: a display panel choosing wireframe or segments with atom and ring
		// segment options, a colour panel choosing charge density or associated atom, an opacity
		// slider, and a resolution field with its warning.
		pSigmaSurfaces = new CbPanel(new GridBagLayout());
		CbGbConstraints cl = new CbGbConstraints(CbGbConstraints.STANDARD);
		cl.setGBCwgf(0.5,1,GridBagConstraints.HORIZONTAL);
		
		rbWireframe  = new CbRadioButton(resBCbasics.getString("RB_WIREFRAME"));
		rbSegments = new CbRadioButton(resBCbasics.getString("RB_SEGMENTS"));
		// Wireframe and segments form one exclusive group; charge and atom colouring form another.
		btnGrpSegments = new ButtonGroup();
		btnGrpSegments.add(rbWireframe);
		btnGrpSegments.add(rbSegments);
		cbSigmaSurface_segmentsAtom = new CbCheckBox(resBCbasics.getString("RB_ATOM_SEGMENTS"));
		cbSigmaSurface_segmentsRing   = new CbCheckBox(resBCbasics.getString("RB_RING_SEGMENTS"));
		rbSigmaSurface_colorCharge	= new CbRadioButton(resBCbasics.getString("RB_BY_CHARGE_DENSITY"));
		rbSigmaSurface_colorAtom	= new CbRadioButton(resBCbasics.getString("RB_BY_ASSOCIATED_ATOM"));
		btnGrpSigmaSurface = new ButtonGroup();
		btnGrpSigmaSurface.add(rbSigmaSurface_colorCharge);
		btnGrpSigmaSurface.add(rbSigmaSurface_colorAtom);
		slSigmaSurface_alpha = new JSlider();
		// The segment and colour options are enabled only while segments are displayed; rbSegments
		// and rbWireframe re-run this rule through enableComponentsIfRbSegmentsIsSelected.
		cbSigmaSurface_segmentsAtom.setSelected(SigmaSurface.isDisplayAtomSegments());
		cbSigmaSurface_segmentsAtom.setEnabled(SigmaSurface.isDisplaySegments());
		cbSigmaSurface_segmentsRing.setSelected(SigmaSurface.isDisplayRingSegments());
		cbSigmaSurface_segmentsRing.setEnabled(SigmaSurface.isDisplaySegments());
		rbSigmaSurface_colorCharge.setSelected(!SigmaSurface.isDisplayAtomColors());
		rbSigmaSurface_colorCharge.setEnabled(SigmaSurface.isDisplaySegments());
		rbSigmaSurface_colorAtom.setSelected(SigmaSurface.isDisplayAtomColors());
		rbSigmaSurface_colorAtom.setEnabled(SigmaSurface.isDisplaySegments());
		rbSegments.setSelected(SigmaSurface.isDisplaySegments());
		rbSegments.addActionListener(this);
		rbWireframe.setSelected(!SigmaSurface.isDisplaySegments());
		rbWireframe.addActionListener(this);
		// Turns alpha in 0.0 to 1.0 into the nearest whole percentage, so 0.6 shows as 60.
		slSigmaSurface_alpha.setValue(Math.round(SigmaSurface.getAlpha()*100f));

		//display
		CbPanel pSegments = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_DISPLAY"));

		// Wireframe and segments share the first row, and the two segment checkboxes follow in the
		// next.
		pSegments.add(rbWireframe,cl);
		cl.gridwidth=GridBagConstraints.REMAINDER;
		pSegments.add(rbSegments,cl);
		cl.gridwidth=1;
		pSegments.add(cbSigmaSurface_segmentsAtom,cl);
		pSegments.add(cbSigmaSurface_segmentsRing,cl);

		//color
		CbPanel pColor = new CbPanel(new GridBagLayout(), resBCbasics.getString("PT_COLOR"));
		pColor.add(rbSigmaSurface_colorCharge,cl);
		pColor.add(rbSigmaSurface_colorAtom,cl);
		
		// The display panel, colour panel, opacity label and slider each take a full row.
		cl.setNewRow(1.0,GridBagConstraints.REMAINDER);
		pSigmaSurfaces.add(pSegments,cl);
		pSigmaSurfaces.add(pColor,cl);
		pSigmaSurfaces.add(new JLabel("Opacity"),cl);
		pSigmaSurfaces.add(slSigmaSurface_alpha,cl);
		
		// Resolution is edited as text; applyAction parses it as a float and restores this text on
		// bad input.
		surfaceResolution = new CbTextField(String.valueOf(SigmaSurfaceReader.getRESOLUTION()));
		lblSurfaceResolution = new CbLabel(resBCbasics.getString("LAB_RESOLUTION"));
		cl.setNewRow(0.0,1);
		pSigmaSurfaces.add(lblSurfaceResolution,cl);
		cl.setNewRow(1.0,1);
		pSigmaSurfaces.add(surfaceResolution,cl);
		
		cl.setNewRow(0.0,GridBagConstraints.REMAINDER);
		pSigmaSurfaces.add(new JLabel(resBCbasics.getString("LAB_RESOLUTION_WARNING")),cl);
		
		cl.setGBCweightxyf(1.0,1.0,GridBagConstraints.BOTH);
		pSigmaSurfaces.add(Box.createVerticalGlue(),cl);
	}

	/**
	 * The ActionListener
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		//listen to the buttons
		//apply button
		if ( e.getSource() == btnApply ) {
			// Apply ignores applyAction's result, so the dialog stays open even after a parse
			// error. With font changes allowed, the handler activates the font and the component
			// tree under the parent's root is refreshed to pick it up.
			applyAction();
			if(allowFontChange){
				viewerSettingsHandler.activateFontType();
				// With no parent, the dialog's own root is refreshed instead.
				if(parent==null)SwingUtilities.updateComponentTreeUI(SwingUtilities.getRoot(this));
				else SwingUtilities.updateComponentTreeUI(SwingUtilities.getRoot(parent));
			}
		}else if (e.getSource() == btnSave){
			// Save writes both settings files and closes only when applyAction returns true, that
			// is when the resolution and rotation step fields both parsed; otherwise the dialog
			// stays open with those fields reset.
			if(applyAction()){
				viewerSettingsHandler.writeSettingsXML();
				pseSettingsHandler.writeSettingsXML();
				// Re-arms the bond distance notice as close does, before hiding and disposing the
				// dialog.
				showMessBondGuess = true;
				if(allowFontChange) SwingUtilities.updateComponentTreeUI(SwingUtilities.getRoot(parent));
				setVisible(false);
				dispose();
			}
		}else if ( e.getSource() == btnClose ) {
			// Drops edits not yet applied; the statics keep their last applied values.
			close();
		}else if ( e.getSource() == btnColor ) {
			// Opens a PSEWindow owned by this dialog when the atom colour button is pressed.
			PSEWindow window = new PSEWindow(this);
			window.setVisible(true);
		}else if ( e.getSource() == cbAtom_ShowLabel ) {
			// Toggling the show checkbox with no content ticked first ticks number and symbol, so
			// labels never turn on empty; the other controls then follow the show state.
			if (!(cbAtom_labelsCharge.isSelected() || cbAtom_labelsCustom.isSelected() || cbAtom_labelsNumber.isSelected() || cbAtom_labelsSymbol.isSelected())){
				cbAtom_labelsNumber.setSelected(true);
				cbAtom_labelsSymbol.setSelected(true);
			}
			enableAtomLabel(cbAtom_ShowLabel.isSelected());
			setAtomLabelText();
		}else if( e.getSource() == cbAtom_ShowBg ){
			// Ticking background resets the preview background to the stored default; unticking it
			// leaves the preview colour as it is.
			if(cbAtom_ShowBg.isSelected()) lbAtomForeground.setBackground( new Color( Atom.getLabelColorBGDefault()[0], Atom.getLabelColorBGDefault()[1], Atom.getLabelColorBGDefault()[2], Atom.getLabelColorBGDefault()[3] ) );
		}else if( e.getSource() == cbAtom_labelsCharge || e.getSource() == cbAtom_labelsCustom || e.getSource() == cbAtom_labelsNumber || e.getSource() == cbAtom_labelsSymbol ){
			// Unticking the last content box also unticks show and disables the section, but
			// ticking one box never turns show back on. For example, with only charge ticked,
			// unticking charge unticks the show checkbox.
			boolean showAtomLabel = (cbAtom_labelsCharge.isSelected() || cbAtom_labelsCustom.isSelected() || cbAtom_labelsNumber.isSelected() || cbAtom_labelsSymbol.isSelected());
			if (!showAtomLabel){
				cbAtom_ShowLabel.setSelected(showAtomLabel);
				enableAtomLabel(showAtomLabel);
			}
			setAtomLabelText();
		}
		else if ( e.getSource() == cbBond_ShowLabel ) {
			// Bond version of the same rule: length is ticked when neither length nor custom is.
			if (!(cbBond_labelsLength.isSelected() || cbBond_labelsCustom.isSelected())) {
				cbBond_labelsLength.setSelected(true);
			}
			enableBondLabel(cbBond_ShowLabel.isSelected());
			setBondLabelText();
		}else if( e.getSource() == cbBond_ShowBg ){
			if(cbBond_ShowBg.isSelected()) lbBondForeground.setBackground( new Color( Bond.getLabelColorBGDefault()[0], Bond.getLabelColorBGDefault()[1], Bond.getLabelColorBGDefault()[2], Bond.getLabelColorBGDefault()[3] ) );
		}
		else if ( e.getSource() == cbBond_labelsLength || e.getSource() == cbBond_labelsCustom ) {
			// As for atoms, unticking both length and custom unticks the show checkbox and
			// disables the bond label controls.
			boolean showBondLabel = cbBond_labelsLength.isSelected() || cbBond_labelsCustom.isSelected();
			if (!showBondLabel) {
				cbBond_ShowLabel.setSelected(showBondLabel);
				enableBondLabel(showBondLabel);
			}
			setBondLabelText();
		}else if( e.getSource() == cbOneWindow ){
			// Ticking single-window puts the multiframe sizes (440 by 440 unless changed) into the
			// spinners and disables them; unticking re-enables the spinners but keeps those values
			// until the user edits them.
			if(cbOneWindow.isSelected()){
				spinWindowSizeX.setEnabled(false);
				spinWindowSizeY.setEnabled(false);
				spinWindowSizeX.setValue(WINDOW_SIZE_X_FOR_MULTIFRAME);
				spinWindowSizeY.setValue(WINDOW_SIZE_Y_FOR_MULTIFRAME);
			}else{
				spinWindowSizeX.setEnabled(true);
				spinWindowSizeY.setEnabled(true);
			}
		}else if (e.getSource()==cbHideHydrogens){
			// taken over when the settings are applied
		}else if (e.getSource() == rbSegments || e.getSource() == rbWireframe){
			// The segment and colour options follow the segments button.
			enableComponentsIfRbSegmentsIsSelected();
		}else {
			// The remaining sources share the enable refresh at the end of this branch.
			if ( e.getSource() == btnLoadDefault) {
				// Both handlers re-read with the flag true, then defaultSettings copies the
				// refreshed statics into the controls; nothing is applied until Apply or Save.
				viewerSettingsHandler.readSettingsXML(true);
				pseSettingsHandler.readSettingsXML(true);
				defaultSettings();
			} else if (e.getSource() == btnColBackground){
				// Each palette button opens RGBAChooser seeded with the preview's current colour
				// and puts the result on the preview; the statics change only in applyAction.
				lbWindowBgColorShow.setBackground(RGBAChooser.showDialog(null, lbWindowBgColorShow.getBackground(), true));
			} else if (e.getSource() == btnAtomForeground) {
				lbAtomForeground.setForeground(RGBAChooser.showDialog(null, lbAtomForeground.getForeground(), true));
			} else if (e.getSource() == btnAtomBackground) {
				lbAtomForeground.setBackground(RGBAChooser.showDialog(null, lbAtomForeground.getBackground(), true));
			} else if (e.getSource() == btnBondForeground) {
				lbBondForeground.setForeground(RGBAChooser.showDialog(null, lbBondForeground.getForeground(), true));
			} else if (e.getSource() == btnBondBackground) {
				lbBondForeground.setBackground(RGBAChooser.showDialog(null, lbBondForeground.getBackground(), true));
			} else if (e.getSource() == btnColHBond) {
				lblHBondColorShow.setBackground(RGBAChooser.showDialog(null, lblHBondColorShow.getBackground(), true));
			} else if (e.getSource() == cbMolecule_scheme) {
				// Index 1 selects vdw spheres with plain cylinders, index 2 fixed 0.1 Å atoms with
				// atom-coloured cylinders, and index 3 invisible atoms with atom-coloured lines;
				// index 0 changes nothing. setSelected fires no ActionEvent, so these changes do
				// not reset the combo.
				switch (cbMolecule_scheme.getSelectedIndex()) {
				case 1: //balls and sticks
					rbAtom_vdwSize.setSelected(true);
					cbAtom_specular.setSelected(true);
					spinAtom_sphereTesselationU.setValue(16);
					spinAtom_sphereTesselationV.setValue(16);
					spinAtom_relativeSize.setValue(0.2d);
					spinAtom_fixedSize.setValue(0.5d);
					rbBond_solid.setSelected(true);
					spinBond_cylinderTesselation.setValue(16);
					spinBond_lineSize.setValue(1);
					spinBond_solidSize.setValue(0.1d);
					cbBond_Color.setSelected(false);
					rbBond_relativeSize.setSelected(false);
					cbBond_specular.setSelected(true);
					break;
				case 2: //liquorice
					rbAtom_fixedSize.setSelected(true);
					cbAtom_specular.setSelected(true);
					spinAtom_sphereTesselationU.setValue(16);
					spinAtom_sphereTesselationV.setValue(16);
					spinAtom_relativeSize.setValue(0.2d);
					spinAtom_fixedSize.setValue(0.1d);
					rbBond_solid.setSelected(true);
					spinBond_cylinderTesselation.setValue(16);
					spinBond_lineSize.setValue(1);
					spinBond_solidSize.setValue(0.1d);
					cbBond_Color.setSelected(true);
					rbBond_relativeSize.setSelected(true);
					cbBond_specular.setSelected(true);
					break;
				case 3: //wireframe
					rbAtom_invisible.setSelected(true);
					cbAtom_specular.setSelected(true);
					spinAtom_sphereTesselationU.setValue(16);
					spinAtom_sphereTesselationV.setValue(16);
					spinAtom_relativeSize.setValue(0.2d);
					spinAtom_fixedSize.setValue(0.5d);
					rbBond_line.setSelected(true);
					spinBond_cylinderTesselation.setValue(16);
					spinBond_lineSize.setValue(1);
					spinBond_solidSize.setValue(0.1d);
					cbBond_Color.setSelected(true);
					rbBond_relativeSize.setSelected(true);
					cbBond_specular.setSelected(true);
					break;

				default:
				}
			} else {
				// Any other source, such as an atom or bond radio button or the atom colour
				// checkbox, sets the scheme back to index 0, since the controls may no longer
				// match a preset.
				cbMolecule_scheme.setSelectedIndex(0);
			}
			// Re-derives every dependent enabled state from the current selections, so presets,
			// reloaded defaults and hand edits all end in a consistent state.
			rbBond_relativeSize. setEnabled( cbBond_Color.isSelected () );
			rbBond_fixedSize.   setEnabled( cbBond_Color.isSelected () );
			spinAtom_fixedSize.   setEnabled( rbAtom_fixedSize. isSelected() );
			spinAtom_relativeSize.setEnabled( rbAtom_covalentSize.isSelected() || rbAtom_vdwSize.isSelected() );
			cbAtom_specular.      setEnabled( ! rbAtom_invisible.isSelected () );
			spinBond_lineSize.   setEnabled( rbBond_line.      isSelected () );
			spinBond_solidSize.   setEnabled( rbBond_solid.      isSelected () );
			cbBond_Color.      setEnabled( ! rbBond_invisible.isSelected () );
			// Bond label content boxes also need visible bonds here, unlike in enableBondLabel,
			// which only looks at the show checkbox.
			cbBond_labelsLength.  setEnabled(  cbBond_ShowLabel.isSelected() && ! rbBond_invisible.isSelected() );
			cbBond_labelsCustom.  setEnabled(  cbBond_ShowLabel.isSelected() && ! rbBond_invisible.isSelected() );
			cbBond_specular.      setEnabled( ! rbBond_invisible.isSelected () );
		}
	}
	
	/**
	 * The atom and ring segment boxes and both colouring buttons only matter for segment display,
	 * so their enabled state follows rbSegments.
	 */
	private void enableComponentsIfRbSegmentsIsSelected() {
		cbSigmaSurface_segmentsAtom.setEnabled(rbSegments.isSelected());
		cbSigmaSurface_segmentsRing.setEnabled(rbSegments.isSelected());
		rbSigmaSurface_colorCharge.setEnabled(rbSegments.isSelected());
		rbSigmaSurface_colorAtom.setEnabled(rbSegments.isSelected());
	}

	/** sets all values to their default*/
	protected void defaultSettings() {
		// Reloads every control from the current statics; actionPerformed calls it after the
		// handlers re-read their settings, so the controls show those values. The only static it
		// changes is the rotation step.
		cbOneWindow.setSelected(ONLY_ONE_MULTIFRAME);
		cbHideHydrogens.setSelected(!Molecule.RENDER_HIDROGENS);
		cbIsRetina.setSelected(BuilderSettings.IS_RETINA);

		spinWindowSizeX.setValue(WINDOW_SIZE_X);
		spinWindowSizeY.setValue(WINDOW_SIZE_Y);
		lbWindowBgColorShow.setBackground(WINDOW_BACKGROUND);
		spinGeneral_discTesselation.setValue(DISC_TESSELATION);
		// Unlike the other settings, the rotation step is written to MultiFramePanel at once, as
		// 10, before any Apply.
		MultiFramePanel.AXIS_ROTATION_STEPSIZE=10;
		tfRotationStepsize.setText(String.valueOf(MultiFramePanel.AXIS_ROTATION_STEPSIZE));
		spinAtom_sphereTesselationU.setValue(MeshFactory.getTesselationSphere()[0]);
		spinAtom_sphereTesselationV.setValue(MeshFactory.getTesselationSphere()[1]);
		lbAtomForeground.    setForeground( new Color( Atom.getLabelColorFGDefault()[0], Atom.getLabelColorFGDefault()[1], Atom.getLabelColorFGDefault()[2], Atom.getLabelColorFGDefault()[3] ) );
		lbAtomForeground.    setBackground( new Color( Atom.getLabelColorBGDefault()[0], Atom.getLabelColorBGDefault()[1], Atom.getLabelColorBGDefault()[2], Atom.getLabelColorBGDefault()[3] ) );
		
		rbAtom_fixedSize.    setSelected( Atom.getRenderStyleDefault() == AtomRenderStyle.RENDER_FIXED_SIZE );
		rbAtom_covalentSize. setSelected( Atom.getRenderStyleDefault() == AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE );
		rbAtom_vdwSize.      setSelected( Atom.getRenderStyleDefault() == AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE );
		rbAtom_invisible.    setSelected( Atom.getRenderStyleDefault() == AtomRenderStyle.RENDER_INVISIBLE );
		spinAtom_fixedSize.   setValue( Atom.getFixedSizeDefault() );
		spinAtom_relativeSize.setValue( Atom.getRelativeSizeDefault() );
		cbAtom_specular.     setSelected( Atom.getSpecularDefault() );
		cbAtom_ShowLabel.    setSelected( Atom.getLabelDefault() != AtomLabelStyle.LABEL_NONE );
		cbAtom_ShowBg.		 setSelected( Atom.getLabelBackgroundDefault() );
		// Symbol and number are always ticked here, whatever the stored mask says.
		cbAtom_labelsSymbol.setSelected( true );
		cbAtom_labelsNumber.setSelected( true );
		cbAtom_labelsCharge. setSelected( (Atom.getLabelDefault() & AtomLabelStyle.LABEL_CHARGE) != 0);
		cbAtom_labelsCustom. setSelected( (Atom.getLabelDefault() & AtomLabelStyle.LABEL_CUSTOM) != 0);
		enableAtomLabel(cbAtom_ShowLabel.isSelected());
		
		spinBond_cylinderTesselation. setValue( MeshFactory.getTesselationCylinder() );
		lbBondForeground.    setForeground( new Color( Bond.getLabelColorFGDefault()[0], Bond.getLabelColorFGDefault()[1], Bond.getLabelColorFGDefault()[2], Bond.getLabelColorFGDefault()[3] ) );
		lbBondForeground.    setBackground( new Color( Bond.getLabelColorBGDefault()[0], Bond.getLabelColorBGDefault()[1], Bond.getLabelColorBGDefault()[2], Bond.getLabelColorBGDefault()[3] ) );
		// Same unpacking of the bond render style as in initBonds.
		rbBond_line.  setSelected( (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE) );
		rbBond_solid. setSelected( (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE) );
		rbBond_invisible.setSelected( Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_INVISIBLE );
		rbBond_relativeSize.  setSelected( (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE) );
		rbBond_fixedSize.     setSelected( !((Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE)) );
		spinBond_lineSize.        setValue( Bond.getLineSizeDefault() );
		spinBond_solidSize.        setValue( Bond.getFixedSizeDefault() );
		spinBond_DistanceFactor.        setValue( Molecule.getBondDistanceFactor() );
		cbBond_Color.     setSelected( (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR) || (Bond.getRenderStyleDefault() == BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE) );
		cbBond_specular.    setSelected( Bond.getSpecularDefault() );
		cbBond_hBonds.      setSelected( HBondChecker.isEnabled() );
		spinBond_hbdist.    setValue( HBondChecker.getDistFactor() );
		// The angle is converted from the stored cosine to degrees, as in initBonds.
		spinBond_hbang.     setValue( Math.acos(HBondChecker.getCosAng())/Math.PI*180.0 );
		lblHBondColorShow.  setBackground( HBondChecker.getColorHBond() );
		cbBond_ShowLabel.    setSelected( Bond.getLabelDefault() != BondLabelStyle.LABEL_NONE );
		cbBond_ShowBg.		 setSelected( Bond.getLabelBackgroundDefault() );
		cbBond_labelsLength.  setSelected( (Bond.getLabelDefault() & BondLabelStyle.LABEL_LENGTH) != 0);
		cbBond_labelsCustom.setSelected( (Bond.getLabelDefault() & BondLabelStyle.LABEL_CUSTOM) != 0);
		enableBondLabel(cbBond_ShowLabel.isSelected());
		
		// The AIM width goes back to the constant 0.2, not to the current aimLineSize.
		spinAIM_lineSize.setValue(DEFAULT_AIM_LINE_SIZE);
		
		rbSegments.setSelected(SigmaSurface.isDisplaySegments());
		rbWireframe.setSelected(!SigmaSurface.isDisplaySegments());
		enableComponentsIfRbSegmentsIsSelected();
		cbSigmaSurface_segmentsAtom.setSelected(SigmaSurface.isDisplayAtomSegments());
		cbSigmaSurface_segmentsRing.setSelected(SigmaSurface.isDisplayRingSegments());
		rbSigmaSurface_colorCharge.setSelected(!SigmaSurface.isDisplayAtomColors());
		rbSigmaSurface_colorAtom.setSelected(SigmaSurface.isDisplayAtomColors());
		
		// The slider value is alpha times 100 truncated by the int cast, so an alpha of 0.5 gives
		// 50.
		slSigmaSurface_alpha.setValue((int)(SigmaSurface.getAlpha()*100f));
		surfaceResolution.setText(String.valueOf(SigmaSurfaceReader.getRESOLUTION()));
		
		// Same off-then-match selection as in initGeneral.
		rbGeneral_fsaa1.    setSelected( true );
        rbGeneral_fsaa2.    setSelected( FSAA == 2 );
		rbGeneral_fsaa4.    setSelected( FSAA == 4 );
		rbGeneral_fsaa8.    setSelected( FSAA == 8 );
		
		// setSelectedItem only changes the combo when the string is one of its items.
		cbFontSize.setSelectedItem(FONT_SIZE);
		cbFontType.setSelectedItem(FONT_TYPE);
	}

	/**
	 * Enables or disables every atom label control except the show checkbox itself.
	 */
	private void enableAtomLabel(boolean bool) {
		cbAtom_labelsCharge.  setEnabled( bool );
		cbAtom_labelsCustom.  setEnabled( bool );
		cbAtom_labelsNumber.  setEnabled( bool );
		cbAtom_labelsSymbol.  setEnabled( bool );
		cbAtom_ShowBg.setEnabled( bool );
		lbAtomForeground.    setEnabled( bool );
		btnAtomForeground.       setEnabled( bool );
		btnAtomBackground.       setEnabled( bool );
	}
	
	private void setAtomLabelText() {
		// Builds the preview text from the ticked parts in a fixed order: symbol and number give
		// "C1", adding charge gives "C1 chg: 0.0", and adding custom appends " xxx". With nothing
		// ticked, the bundle's example text is used.
		String lbText = "";
		if (cbAtom_labelsSymbol.isSelected()) lbText = "C";
		if (cbAtom_labelsNumber.isSelected()) lbText += "1";
		if (cbAtom_labelsCharge.isSelected()) lbText += " chg: 0.0";
		if (cbAtom_labelsCustom.isSelected()) lbText += " xxx";
		if ("".equals(lbText)) lbText = resBCbasics.getString("LAB_EXAMPLE");
		lbAtomForeground.setText(lbText);
	}
	
	/**
	 * Bond counterpart of enableAtomLabel, covering background, content boxes, preview and both
	 * colour buttons.
	 */
	private void enableBondLabel(boolean bool) {
		cbBond_ShowBg.setEnabled( bool );
		cbBond_labelsCustom.  setEnabled( bool );
		cbBond_labelsLength.  setEnabled( bool );
		lbBondForeground.    setEnabled( bool );
		btnBondBackground.       setEnabled( bool );
		btnBondForeground.       setEnabled( bool );
	}
	/**
	 * Length plus custom gives "1.101A xxx", custom alone gives " xxx", and with nothing ticked
	 * the example text is used.
	 */
	private void setBondLabelText() {
		String lbText = "";
		if (cbBond_labelsLength.isSelected()) lbText = "1.101A";
		if (cbBond_labelsCustom.isSelected()) lbText += " xxx";
		if ("".equals(lbText)) lbText = resBCbasics.getString("LAB_EXAMPLE");
		lbBondForeground.setText(lbText);
	}
	
	/** accepts the settings */
	protected boolean applyAction(){
		// Turns false when the resolution or rotation step text fails to parse; every other value
		// is still applied, and Save checks the result.
		boolean allOk = true;
		
		// Spinner values are read through Number because the models hold either Double or Integer.
		setAimLineSize(((Number)spinAIM_lineSize.getValue()).floatValue());
		// Hydrogen rendering is the inverse of the hide checkbox.
		Molecule.RENDER_HIDROGENS = ! cbHideHydrogens.isSelected();
		BuilderSettings.IS_RETINA = cbIsRetina.isSelected();
		
		// The first selected atom radio button wins, and invisible is the fallback when none of
		// the first three is selected.
		if(rbAtom_fixedSize.isSelected()) Atom.setRenderStyleDefault(AtomRenderStyle.RENDER_FIXED_SIZE);
		else if(rbAtom_covalentSize.isSelected()) Atom.setRenderStyleDefault(AtomRenderStyle.RENDER_RELATIVE_COVALENT_SIZE);
		else if(rbAtom_vdwSize.isSelected()) Atom.setRenderStyleDefault(AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE);
		else Atom.setRenderStyleDefault(AtomRenderStyle.RENDER_INVISIBLE);
		
		// Packs the shape, atom colour and relative size choices into one bond style. For example,
		// cylinders with atom colours and equal size give RENDER_SOLID_ATOMCOLOR; the atom radius
		// button is only read when atom colours is ticked.
		if (rbBond_line.isSelected()){
			if (cbBond_Color.isSelected()) {
				if (rbBond_relativeSize.isSelected()) { Bond.setRenderStyleDefault(BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE); }
				else { Bond.setRenderStyleDefault(BondRenderStyle.RENDER_LINE_ATOMCOLOR); }
			} else Bond.setRenderStyleDefault(BondRenderStyle.RENDER_LINE);
		} else if (rbBond_solid.isSelected()){
			if (cbBond_Color.isSelected()){
				if (rbBond_relativeSize.isSelected()) { Bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE); }
				else { Bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR); }
			} else Bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID);
		} else {//invisible
			Bond.setRenderStyleDefault(BondRenderStyle.RENDER_INVISIBLE);
		}
		
		// Hydrogen bond switch, distance factor, angle and colour are taken from their controls in
		// turn.
		HBondChecker.setEnabled( cbBond_hBonds.           isSelected() );
		HBondChecker.setDistFactor( ((Number)spinBond_hbdist.getValue()).floatValue() );
		// Degrees are turned back into a cosine: 60 gives cos(π/3) = 0.5, stored as a float.
		HBondChecker.setCosAng( (float)(Math.cos(((Number)spinBond_hbang.getValue()).doubleValue()/180.0*Math.PI)) );
		HBondChecker.setColorHBond( lblHBondColorShow. getBackground() );

		Atom.setSpecularDefault( cbAtom_specular. isSelected() );
		Atom.setLabelBackgroundDefault( cbAtom_ShowBg.isSelected() );
		// getRGBComponents fills the given array with red, green, blue and alpha in 0..1, so the
		// preview colours land in the arrays returned by the getters; those arrays need at least
		// four elements.
		lbAtomForeground. getForeground(). getRGBComponents( Atom.getLabelColorFGDefault() );
		lbAtomForeground. getBackground(). getRGBComponents( Atom.getLabelColorBGDefault() );
		// The mask is built from the ticked boxes; if show is ticked but the mask equals
		// LABEL_NONE, LABEL_NUMBER is stored instead. For example, symbol and charge ticked give
		// LABEL_SYMBOL | LABEL_CHARGE.
		if (cbAtom_ShowLabel.isSelected()) {
			if (AtomLabelStyle.LABEL_NONE == ((cbAtom_labelsSymbol.isSelected()?AtomLabelStyle.LABEL_SYMBOL:0) | (cbAtom_labelsNumber.isSelected()?AtomLabelStyle.LABEL_NUMBER:0) | (cbAtom_labelsCharge.isSelected()?AtomLabelStyle.LABEL_CHARGE:0) | (cbAtom_labelsCustom.isSelected()?AtomLabelStyle.LABEL_CUSTOM:0) )){
				Atom.setLabelDefault( AtomLabelStyle.LABEL_NUMBER );
			} else {
				Atom.setLabelDefault( (cbAtom_labelsSymbol.isSelected()?AtomLabelStyle.LABEL_SYMBOL:0) | (cbAtom_labelsNumber.isSelected()?AtomLabelStyle.LABEL_NUMBER:0) | (cbAtom_labelsCharge.isSelected()?AtomLabelStyle.LABEL_CHARGE:0) | (cbAtom_labelsCustom.isSelected()?AtomLabelStyle.LABEL_CUSTOM:0) );
			}
		} else {
			Atom.setLabelDefault( AtomLabelStyle.LABEL_NONE );
		}
		// Both atom sizes are stored whichever size mode is selected.
		Atom.setFixedSizeDefault( ((Number)spinAtom_fixedSize.getValue()).floatValue() );
		Atom.setRelativeSizeDefault( ((Number)spinAtom_relativeSize.getValue()).floatValue() );
		Bond.setLabelBackgroundDefault( cbBond_ShowBg.isSelected() );
		lbBondForeground. getForeground(). getRGBComponents( Bond.getLabelColorFGDefault() );
		lbBondForeground. getBackground(). getRGBComponents( Bond.getLabelColorBGDefault() );
		Bond.setSpecularDefault( cbBond_specular.         isSelected() );
		
		// Same rule for bonds, with LABEL_LENGTH as the fallback.
		if (cbBond_ShowLabel.isSelected()) {
			if (BondLabelStyle.LABEL_NONE == ((cbBond_labelsLength.isSelected()?BondLabelStyle.LABEL_LENGTH:0) | (cbBond_labelsCustom.isSelected()?BondLabelStyle.LABEL_CUSTOM:0) )){
				Bond.setLabelDefault( BondLabelStyle.LABEL_LENGTH );
			} else {
				Bond.setLabelDefault( (cbBond_labelsLength.isSelected()?BondLabelStyle.LABEL_LENGTH:0) | (cbBond_labelsCustom.isSelected()?BondLabelStyle.LABEL_CUSTOM:0) );
			}
		} else {
			Bond.setLabelDefault( BondLabelStyle.LABEL_NONE );
		}
		// Line width is stored as an int and the cylinder radius as a float.
		Bond.setLineSizeDefault(((Number)spinBond_lineSize.getValue()).intValue());
		Bond.setSolidSizeDefault(((Number)spinBond_solidSize.getValue()).floatValue());
		
		//CHEMIC FRAME (COSMO)////////////////////////////////
		SigmaSurface.setDisplayAtomSegments(cbSigmaSurface_segmentsAtom.isSelected());
		SigmaSurface.setDisplayRingSegments(cbSigmaSurface_segmentsRing.isSelected());
		SigmaSurface.setDisplayAtomColors(rbSigmaSurface_colorAtom.isSelected());
		SigmaSurface.setDisplaySegments(rbSegments.isSelected());


		// The slider uses the default JSlider range of 0 to 100 and holds the alpha as a
		// percentage, so slider 40 stores 0.4. The value and the reload notice only come into play
		// when the slider differs from the alpha's whole percentage.
		if(Math.round(SigmaSurface.getAlpha() * 100) != slSigmaSurface_alpha.getValue()){
			JOptionPane.showMessageDialog(this, "Please reload .cosmo-files for the changes in transparency to take effect.");
			SigmaSurface.setAlpha(slSigmaSurface_alpha.getValue() / 100f);
		}
		try{
			// An exact float comparison: only a changed value shows the reload notice and is
			// stored. Text such as "abc" throws NumberFormatException, which restores the field
			// and makes applyAction return false.
			if(Float.valueOf(surfaceResolution.getText()).floatValue() != SigmaSurfaceReader.getRESOLUTION()){
				JOptionPane.showMessageDialog(this,"Please reload .cosmo-files for the changes in resolutuion to take effect.");
				SigmaSurfaceReader.setRESOLUTION(Float.valueOf(surfaceResolution.getText()).floatValue());
			}
		} catch (java.lang.NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this,resBCbasics.getString("MESS_ONLY_NUMMERIC_VALUES_ALLOWED_IN")+lblSurfaceResolution.getText());
			allOk = false;
			surfaceResolution.setText(String.valueOf(SigmaSurfaceReader.getRESOLUTION()));
		} catch (Exception exc) {
			// Any other exception is logged as a warning and leaves allOk unchanged.
			CbLog.getErrorLogger().log(Level.WARNING,exc.getMessage(),exc);
		}
		
		// The new tesselations are stored before the atoms are invalidated, so the invalidation
		// comes after the updated mesh settings.
		MeshFactory.setTesselationSphere(((Number)spinAtom_sphereTesselationU.getValue()).intValue(),((Number)spinAtom_sphereTesselationV.getValue()).intValue());
		MeshFactory.setTesselationCylinder( ((Number)spinBond_cylinderTesselation.getValue()).intValue() );
		MeshFactory.setTesselationDisk( ((Number)spinGeneral_discTesselation.getValue()).intValue() );
		Atom.invalidateAll( true, true );
		
		// Only a changed distance factor is stored; the notice appears the first time per dialog
		// until it is closed or saved.
		if (Molecule.BOND_DISTANCE_FACTOR != ((Number)spinBond_DistanceFactor.getValue()).floatValue() ) {
			Molecule.BOND_DISTANCE_FACTOR = ((Number)spinBond_DistanceFactor.getValue()).floatValue();
			if (showMessBondGuess) JOptionPane.showMessageDialog(this,resBCbasics.getString("MESS_SEE_BONDS_AFTER_GUESS"));
			showMessBondGuess = false;// don't show after one time
		}
		
		Bond.invalidateAll( true, true );

		// ONLY_ONE_MULTIFRAME and the background are always copied, but the sizes only from
		// enabled spinners, whose values are Integers from the integer models built in
		// initGeneral.
		ONLY_ONE_MULTIFRAME = cbOneWindow.isSelected();
		WINDOW_BACKGROUND = lbWindowBgColorShow.getBackground();
		if(spinWindowSizeX.isEnabled())WINDOW_SIZE_X = ((Integer) spinWindowSizeX.getValue()).intValue();
		if(spinWindowSizeY.isEnabled())WINDOW_SIZE_Y = ((Integer) spinWindowSizeY.getValue()).intValue();
		FONT_TYPE = ((String) cbFontType.getSelectedItem());
		FONT_SIZE = ((String) cbFontSize.getSelectedItem());

		// Off maps to 1; otherwise 2, 4 or 8.
		if (rbGeneral_fsaa2.isSelected()) FSAA = 2;
		else if (rbGeneral_fsaa4.isSelected()) FSAA = 4;
		else if (rbGeneral_fsaa8.isSelected()) FSAA = 8;
		else FSAA = 1;
		
		// Text that is not an integer, such as "7.5", makes applyAction return false and restores
		// the last stored step.
		try {
			MultiFramePanel.AXIS_ROTATION_STEPSIZE=Integer.parseInt(tfRotationStepsize.getText());
		} catch (java.lang.NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this,resBCbasics.getString("MESS_ONLY_INTEGER_VALUES_ALLOWED_IN")+lblRotationStepsize.getText());
			allOk = false;
			tfRotationStepsize.setText(String.valueOf(MultiFramePanel.AXIS_ROTATION_STEPSIZE));
		}
		
		// Walks all windows of the application. Viewer frames are resized from the new settings
		// only when both size spinners are enabled, and every NavigatableFrame or MultiFrame is
		// redrawn.
		Window[] w = JFrame.getWindows();
		for(int i=0; i<w.length; i++){
			if(w[i] instanceof NavigatableFrame){
				if(spinWindowSizeX.isEnabled() && spinWindowSizeY.isEnabled()){
					((NavigatableFrame)w[i]).setWindowSizeFromSettings();
				}
				((NavigatableFrame)w[i]).redrawGL();
			} else if (w[i] instanceof MultiFrame){
				// A MultiFrame is resized only when it holds a single frame and both size spinners
				// are enabled.
				if(((MultiFrame)w[i]).hasOnlyOneFrame() && spinWindowSizeX.isEnabled() && spinWindowSizeY.isEnabled()){
					((MultiFrame)w[i]).setWindowSizeFromSettings();
				}
				((MultiFrame)w[i]).redrawGL();
			}
		}
		// True unless the resolution or rotation step text failed to parse.
		return allOk;
	}
	
	/**
	 * Uses the working directory when it is set and is not the user home, otherwise the
	 * configuration path. For example, a working directory /data/run gives /data/run followed by
	 * the separator and the file name.
	 */
	public static String getSettingsXMLPath() {
		String path = "";
		if(!VisSettingsHandler.WORKING_DIRECTORY.equals("")&&!VisSettingsHandler.WORKING_DIRECTORY.equals(CbConfiguration.getUserHome())){
			path = VisSettingsHandler.WORKING_DIRECTORY+VIEWER_SETTINGS_XML;
		}else{
			path = CbConfiguration.getConfigPath() + VIEWER_SETTINGS_XML;
		}
		return path;
	}
	
	/**
	 * @return The WINDOW_BACKGROUND color as float array <code>float[]{red,green,blue}</code> values from 0.0 to 1.0.
	 */
	public static float[] getBackgroundColorFloatArray() {
		// Scales the 0..255 channels to 0..1 and drops alpha; Color.gray, which is 128,128,128,
		// gives about 0.502 for each component.
		float[] bgColor = new float[3];
		bgColor[0] =  WINDOW_BACKGROUND.getRed()  /255f;
		bgColor[1] =  WINDOW_BACKGROUND.getGreen()/255f;
		bgColor[2] =  WINDOW_BACKGROUND.getBlue() /255f;

		return bgColor;
	}
	
	/**
	 * Static and shared by all instances; it returns the last applied AIM width, or
	 * DEFAULT_AIM_LINE_SIZE if none was applied.
	 */
	public static float getAimLineSize() {
		return aimLineSize;
	}
	
	/**
	 * Stores the value without a range check; in this dialog the spinner already limits input to
	 * 0.1..10.
	 */
	public static void setAimLineSize(float aimLineSize) {
		VisualSettingsDialog.aimLineSize = aimLineSize;
	}
}
