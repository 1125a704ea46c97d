package de.zenrinia.cosmoview;

import de.zenrinia.cosmobasics.chemistry.BasicMolecule;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.dialogs.OpenFileChooser;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.MultiCOSMOFileReader;
import de.zenrinia.cosmobasics.io.PSESettingsHandler;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.SaveFileChooser;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobasics.util.CbFileFilter;
import de.zenrinia.cosmoview.concrete.Cell;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.CosmoCavityAnimation;
import de.zenrinia.cosmoview.concrete.CosmoCavityOnlyMolecule;
import de.zenrinia.cosmoview.concrete.WeightedSet;
import de.zenrinia.cosmoview.gui.MultiAuxPanel;
import de.zenrinia.cosmoview.io.CCFReader;
import de.zenrinia.cosmoview.io.COSMOReader;
import de.zenrinia.cosmoview.io.CellReader;
import de.zenrinia.cosmoview.io.GradReader;
import de.zenrinia.cosmoview.io.MCOSReader;
import de.zenrinia.cosmoview.io.POVWriter;
import de.zenrinia.cosmoview.io.SMSReader;
import de.zenrinia.cosmoview.io.StructureOnlyReader;
import de.zenrinia.cosmoview.io.VRMLReader;
import de.zenrinia.cosmoview.io.VibReader;
import de.zenrinia.cosmovis.MultiFrame;
import de.zenrinia.cosmovis.MultiFramePanel;
import de.zenrinia.cosmovis.concrete.AIM;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.geo.UnityCell;
import de.zenrinia.cosmovis.io.MultipleSigmaSurfaceReader;
import de.zenrinia.cosmovis.io.VisSettingsHandler;
import de.zenrinia.cosmovis.util.Function1to4;
import de.zenrinia.cosmovis.util.GradientFunction;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaSimple2DLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Multiview of COSMOview for editing {@link CosmoCavity} - instances. In this multiview arbitary numbers of
 * {@link COSMOview} instances can be placed in grid to analyze
 * multiple configurations together.
 */
public class COSMOmultiview extends MultiFrame implements WindowListener,
		ComponentListener, ActionListener {

	/** Resource bundle for internationalized and accessible text information */
	private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

	/**
	 * The error log file name is derived from this, giving COSMOviewError.
	 */
	public static final String LOG_FILE_NAME = "COSMOview";
	public static final String ERR_LOG_FILE_NAME = LOG_FILE_NAME + "Error";

	/** CbLog file logging for COSMOview */
	public final static CbLog viewLog = CbLog.getCbLogger(CbConfiguration
			.getApplDirectory(LOG_FILE_NAME), LOG_FILE_NAME, ERR_LOG_FILE_NAME);

	/* maps molecule to viewer to select correct viewer */
	private static HashMap<BasicMolecule, COSMOmultiview> viewerForMolecule = new HashMap<BasicMolecule, COSMOmultiview>();

	/* number of molecules loaded - needed for layout */
	public static int MOLECULES_AMOUNT = 0;

	/* List for images */
	private static final ArrayList<Image> IMAGES;

	/** value for switch atom rendering at that number or more atoms */
	public static final int WIREFRAME_ATOMS = 500;

	static {
		// Register file formats
		ReaderFactory.addReader(COSMOReader.class);
		ReaderFactory.addReader(VRMLReader.class);
		ReaderFactory.addReader(CCFReader.class);
		ReaderFactory.addReader(StructureOnlyReader.class);
		ReaderFactory.addReader(SMSReader.class);
		ReaderFactory.addReader(GradReader.class);
		ReaderFactory.addReader(MultipleSigmaSurfaceReader.class);
		ReaderFactory.addReader(CellReader.class);
		ReaderFactory.addReader(MCOSReader.class);
		ReaderFactory.addReader(VibReader.class);
		WriterFactory.addWriter(POVWriter.class);

		// initialize icons
		IMAGES = new ArrayList<Image>();

		// Several icon sizes are supplied so that setIconImages can let the platform choose the
		// best fit.
		Image icon16 = new ImageIcon(ClassLoader
				.getSystemResource("de/zenrinia/cosmovis/resources/COSMOview16.png"))
				.getImage();
		IMAGES.add(icon16);

		Image icon32 = new ImageIcon(ClassLoader
				.getSystemResource("de/zenrinia/cosmovis/resources/COSMOview32.png"))
				.getImage();

		IMAGES.add(icon32);

		Image icon48 = new ImageIcon(ClassLoader
				.getSystemResource("de/zenrinia/cosmovis/resources/COSMOview48.png"))
				.getImage();
		IMAGES.add(icon48);

		Image icon60 = new ImageIcon(ClassLoader
				.getSystemResource("de/zenrinia/cosmovis/resources/COSMOview64.png"))
				.getImage();
		IMAGES.add(icon60);

		Image icon128 = new ImageIcon(ClassLoader
				.getSystemResource("de/zenrinia/cosmovis/resources/COSMOview128.png"))
				.getImage();
		IMAGES.add(icon128);
	}

	/**
	 * Every panel is a ViewPanel, and all the ViewPanel casts in this class rely on it.
	 */
	@Override
	public MultiFramePanel newMultiFramePanel(MultiFrame parent) {
		return new ViewPanel(parent);
	}

	/**
	 * Indicates that this viewer was created for an AIM object.
	 */
	protected boolean isAim = false;
	
	/**
	 * Reference to aim object.
	 */
	protected AIM aim;
	
	/**
	 * COSMO file chooser for opening
	 */
	protected JFileChooser m_filechooserOpen;

	/**
	 * COSMO file chooser for saving
	 */
	protected JFileChooser m_filechooserSave;

	/**
	 * Check box for save dialog: transparent background
	 */
	private CbCheckBox m_checkboxSaveTransparent;

	/**
	 * Check box for save dialog: include legend
	 */
	private CbCheckBox m_checkboxSaveLegend;

	/**
	 * Check box for saving all opened viewer
	 */
	private CbCheckBox m_checkboxSaveAllOpenedViewer;

	/**
	 * Check box for molecule keeping: keep molecule
	 */
	private CbCheckBox m_checkboxKeepMolecule;

	/**
	 * Auxiliary panel for COSMO view - handle document view
	 */
	private MultiAuxPanel m_multiAuxPanel;

	/**
	 * Show that close all windows
	 */
	private static boolean s_closeAll;

	/**
	 * Ask for close all windows
	 */
	public static boolean s_askForCloseAll;

	/**
	 * Hidden multiview for image generation.
	 */
	private static COSMOmultiview hiddenMultiView = null;
	/**
	 * Last used user directory.
	 */
	private File lastUserDir;
	
	/**
	 * Directory where frag files are stored.
	 */
	private File m_fragDir;
	
	/**
	 * Create new view instance. <br>
	 */
	public COSMOmultiview(AIM aim) {
		// The AIM fields are set before init() runs.
		super(resBCbasics.getString("DT_COSMOVIEW"));
		isAim = true;
		this.aim = aim;
		init();
	}

	/**
	 * Create new view instance. <br>
	 */
	public COSMOmultiview() {
		super(resBCbasics.getString("DT_COSMOVIEW"));
		init();
	}

	public void actionPerformed(ActionEvent e) {
		// The checkbox writes through to the static CbPreferences.KEEP_OLD_MOLECULE, which is
		// shared by every viewer. init() and windowClosed reset it to false.
		if (e.getSource() == m_checkboxKeepMolecule) {
			if (m_checkboxKeepMolecule.isSelected()) {
				CbPreferences.KEEP_OLD_MOLECULE = true;
			} else {
				CbPreferences.KEEP_OLD_MOLECULE = false;
			}

		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Initialize variables
	 */
	private void init() {
		CbPanel panelSaveOptions = new CbPanel();
		CbPanel panelOpenOptions = new CbPanel();

		m_filechooserOpen = new OpenFileChooser(CosmoCavity.class,
				"cosmo file", true);
		((OpenFileChooser) m_filechooserOpen).addFileFilter(
				CosmoCavityOnlyMolecule.class, "3D Geometry");
		((OpenFileChooser) m_filechooserOpen).addFileFilter(
				CosmoCavityAnimation.class, "Turbomole Files");
		((OpenFileChooser) m_filechooserOpen).addFileFilter(Cell.class,
				"unit cell");
		((OpenFileChooser) m_filechooserOpen).addFileFilter(WeightedSet.class,
				"weighted set");
		// Preselects whichever filter the open chooser lists first.
		m_filechooserOpen.setFileFilter(m_filechooserOpen
				.getChoosableFileFilters()[0]);
		m_filechooserSave = new SaveFileChooser();

		m_checkboxSaveTransparent = new CbCheckBox(resBCbasics
				.getString("RB_TRANSPARENT_BACKGROUND"));
		m_checkboxSaveAllOpenedViewer = new CbCheckBox(resBCbasics
				.getString("RB_SAVE_ALL_VIEWER"));
		m_checkboxSaveLegend = new CbCheckBox(resBCbasics
				.getString("RB_INCLUDE_LEGEND"));
		m_checkboxKeepMolecule = new CbCheckBox(resBCbasics
				.getString("RB_KEEP_OLD_MOLECULE"));
		m_checkboxKeepMolecule.addActionListener(this);
		m_checkboxSaveTransparent.setSelected(true);
		m_checkboxSaveLegend.setSelected(false);
		m_checkboxKeepMolecule.setSelected(false);
		// Every new viewer resets the global preference, even when other viewers had it switched
		// on.
		CbPreferences.KEEP_OLD_MOLECULE = false;

		panelSaveOptions.setLayout(new BoxLayout(panelSaveOptions,
				BoxLayout.Y_AXIS));
		panelSaveOptions.add(new CbLabel(resBCbasics
				.getString("LAB_GIF_PNG_TRANSPARENCY")));
		panelSaveOptions.add(m_checkboxSaveTransparent);
		panelSaveOptions.add(m_checkboxSaveAllOpenedViewer);

		panelOpenOptions.setLayout(new BoxLayout(panelOpenOptions,
				BoxLayout.Y_AXIS));
		panelOpenOptions.add(m_checkboxKeepMolecule);

		m_filechooserSave.setAccessory(panelSaveOptions);
		// Each call makes that filter current, so PNG, the last one set, is selected when the save
		// dialog opens.
		m_filechooserSave.setFileFilter(CbFileFilter.PDBFILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.SDFFILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.XYZFILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.ML2FILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.MOL2FILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.MOLFILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.CHEM3FILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.CMLFILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.POVSCENEFILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.ANIGIFFILTER);
		m_filechooserSave.setFileFilter(CbFileFilter.PNGFILTER);

		m_filechooserOpen.setAccessory(panelOpenOptions);

		addWindowListener(this);
		addComponentListener(this);
		setIconImages(IMAGES);

		// Re-arms the close-all prompt for all viewers each time one is built.
		s_closeAll = false;
		s_askForCloseAll = true;

		JPanel panelBottom = new JPanel();
		m_multiAuxPanel = new MultiAuxPanel(this);
		// The status bar is taken off the frame and placed below the aux panel, so the bottom area
		// shows the aux panel above the status bar.
		remove(m_panelStatusbar);

		panelBottom.setLayout(new BorderLayout());
		panelBottom.add(m_multiAuxPanel, BorderLayout.CENTER);
		panelBottom.add(m_panelStatusbar, BorderLayout.SOUTH);
		add(panelBottom, BorderLayout.SOUTH);
	}

	public MultiAuxPanel getMultiAuxPanel() {
		return m_multiAuxPanel;
	}

	/**
	 * Create new view instance for specific file. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 */
	public COSMOmultiview(File file, AIM aim) throws IOException {
		this(file, aim, null, false, null, null);
	}

	/**
	 * Create new view instance for specific file. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 */
	public COSMOmultiview(File file) throws IOException {
		this(file, null, true, null);
	}

	/**
	 * Create new view instance for specific file. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 */
	public COSMOmultiview(File file, boolean printSurface) throws IOException {
		this(file, null, printSurface, null);
	}

	/**
	 * Create new view instance for specific file. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 */
	public COSMOmultiview(File file, String strWeight) throws IOException {
		this(file, null, true, strWeight);
	}

	/**
	 * Create new view instance for specific file. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 */
	public COSMOmultiview(File file, File fileMoleculeOverride)
			throws IOException {
		this(file, fileMoleculeOverride, true, null);
	}

	/**
	 * Create new view instance for specific file. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 */
	public COSMOmultiview(File file, File fileMoleculeOverride,
			boolean printSurface) throws IOException {
		this(file, fileMoleculeOverride, printSurface, null);
	}

	/**
	 * Create new view instance for specific file. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 */
	public COSMOmultiview(File file, File fileMoleculeOverride,
			boolean printSurface, String strWeight) throws IOException {
		this(file, fileMoleculeOverride, printSurface, strWeight, null);
	}

	/**
	 * Create new view instance for specific file. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 */
	public COSMOmultiview(File file, File fileMoleculeOverride,
			boolean printSurface, String strWeight, File fragDir) throws IOException {
		// this() runs init(), and the panel at index 0 must exist afterwards, because every
		// constructor below loads into it.
		this();
		this.m_fragDir = fragDir;
		((ViewPanel) m_panels.get(0)).load(file, fileMoleculeOverride,
				printSurface, strWeight);
		((ViewPanel) m_panels.get(0)).fitCamera();
		// A title set by the loader is kept, and the file name is used only when that title is
		// null or empty.
		if (((ViewPanel) m_panels.get(0)).getTitle() == null
				|| ((ViewPanel) m_panels.get(0)).getTitle().length() == 0) {
			((ViewPanel) m_panels.get(0)).setTitle(file.getName());
		}

		// The window title is replaced only when none has been set yet.
		if (m_strTitle == null || getTitle() == null
				|| getTitle().length() == 0) {
			setTitle(resBCbasics.getString("DT_COSMOVIEW_EXTEND")
					+ file.getName());
		}

	}

	/**
	 * Create new view instance for specific file and AIM. <br>
	 * 
	 * @param file
	 *            input {@link File}
	 * @param aim
	 *            the AIM object
	 */
	public COSMOmultiview(File file, AIM aim,
			File fileMoleculeOverride, boolean printSurface,
			String strWeight, File fragDir) throws IOException {
		this(aim);
		this.m_fragDir = fragDir;
		((ViewPanel) m_panels.get(0)).load(file, fileMoleculeOverride,
				printSurface, strWeight);
		((ViewPanel) m_panels.get(0)).fitCamera();
		if (((ViewPanel) m_panels.get(0)).getTitle() == null
				|| ((ViewPanel) m_panels.get(0)).getTitle().length() == 0) {
			((ViewPanel) m_panels.get(0)).setTitle(file.getName());
		}

		if (m_strTitle == null || getTitle() == null
				|| getTitle().length() == 0) {
			setTitle(resBCbasics.getString("DT_COSMOVIEW_EXTEND")
					+ file.getName());
		}

	}

	/**
	 * Create new view instance. <br>
	 * 
	 * @param molecule
	 *            input {@link Molecule} containing the molecules to be drawn
	 *            and the connectivities that connect them
	 */
	public COSMOmultiview(Molecule molecule) throws IOException {
		this();
		((ViewPanel) m_panels.get(0)).load(molecule);
		((ViewPanel) m_panels.get(0)).fitCamera();
		((ViewPanel) m_panels.get(0)).setTitle(molecule.getName());
		setTitle(resBCbasics.getString("DT_COSMOVIEW_EXTEND")
				+ molecule.getName());

	}

	/**
	 * Create new view instance. <br>
	 * 
	 * @param molecule
	 *            input {@link Molecule} containing the molecules to be drawn
	 *            and the connectivities that connect them
	 */
	private COSMOmultiview(Molecule molecule, String info) throws IOException {
		this();
		((ViewPanel) m_panels.get(0)).load(molecule, info);
		((ViewPanel) m_panels.get(0)).fitCamera();
		((ViewPanel) m_panels.get(0)).setTitle(info);
		setTitle(resBCbasics.getString("DT_COSMOVIEW_EXTEND")
				+ molecule.getName());

	}

	/**
	 * Create new view instance. <br>
	 * 
	 * @param molecule
	 *            input {@link Molecule} containing the molecules to be drawn
	 *            and the connectivities that connect them
	 */
	private COSMOmultiview(Molecule molecule, String info, UnityCell unityCell) {
		this();
		((ViewPanel) m_panels.get(0)).load(molecule, info, unityCell);
		((ViewPanel) m_panels.get(0)).fitCamera();
		((ViewPanel) m_panels.get(0)).setTitle(info);
		setTitle(resBCbasics.getString("DT_COSMOVIEW_EXTEND")
				+ molecule.getName());

	}

	/**
	 * Create new view instance. <br>
	 * 
	 * @param cosmocavity
	 *            input {@link CosmoCavity} to be drawn
	 */
	private COSMOmultiview(CosmoCavity cosmocavity, String info)
			throws IOException {
		this();
		((ViewPanel) m_panels.get(0)).load(cosmocavity, info);
		((ViewPanel) m_panels.get(0)).fitCamera();
		((ViewPanel) m_panels.get(0)).setTitle(info);
		setTitle(resBCbasics.getString("DT_COSMOVIEW_EXTEND") + info);

	}

	/**
	 * Gets most top window.
	 * 
	 * @return the most top window
	 */
	public static COSMOmultiview getVisibleViewer() {
		ArrayList<COSMOmultiview> m_viewerWindows = new ArrayList<COSMOmultiview>();
		/* list of all visible multiview frames */
		Window w[] = JFrame.getOwnerlessWindows();
		Window x = null;
		for (int i = 0; i < w.length; i++) {
			x = w[i];
			// The off-screen viewer used by getImage is excluded, so it never receives user
			// panels. Every matching window is brought to front, and the first in
			// getOwnerlessWindows order is returned. As in windowClosing, only visible viewers
			// are taken.
			if (x instanceof COSMOmultiview && !x.equals(hiddenMultiView)
					&& x.isVisible()) {
				x.toFront();
				m_viewerWindows.add((COSMOmultiview) x);
			}
		}
		if (m_viewerWindows.size() != 0) {
			return m_viewerWindows.get(0);
		} else {
			return null;
		}

	}

	/**
	 * Gets the instance of this viewer. Looks if there are is one visible viewer already.
	 * 
	 * @param cosmocavity
	 *            the cosmocavity
	 * @param name
	 *            the name
	 * @return the instance
	 * @throws IOException 
	 */
	public static COSMOmultiview getInstance(CosmoCavity cosmocavity,
			String name) throws IOException {
		if (VisualSettingsDialog.ONLY_ONE_MULTIFRAME) {
			// get the top window
			COSMOmultiview multiframe = getVisibleViewer();
			// if not null add this molecule to this multiframe
			if (multiframe != null) {
					// A frame that is not iconified is left where it is, because getVisibleViewer
					// has already brought it to front.
					multiframe.addPanel(cosmocavity, name);
					if (multiframe.getState() == JFrame.ICONIFIED) {
						multiframe.setState(JFrame.NORMAL);
						multiframe.toFront();
					}
					return multiframe;
			} else {
				// else create new multiframe
				return new COSMOmultiview(cosmocavity, name);
			}
		}
		// Outside single-multiframe mode every call opens a new frame.
		return new COSMOmultiview(cosmocavity, name);
	}

	/**
	 * Gets the instance of this viewer. Looks if there are is one visible viewer already.
	 * 
	 * @param file
	 *            the file
	 * @param fileMoleculeOverride
	 *            the file molecule override
	 * @param printSurface
	 *            if render surface
	 * @return the instance
	 * @throws IOException 
	 */
	public static COSMOmultiview getInstance(File file,
			File fileMoleculeOverride, boolean printSurface) throws IOException {
		return getInstance(file, fileMoleculeOverride, printSurface, null);
	}

	/**
	 * Gets the instance of this viewer. Looks if there are is one visible viewer already.
	 * 
	 * @param file
	 *            the file
	 * @param fileMoleculeOverride
	 *            the file molecule override
	 * @param printSurface
	 *            if render surface
	 * @param strWeight
	 *            the string weight
	 * @return the instance
	 * @throws IOException 
	 */
	public static COSMOmultiview getInstance(File file,
			File fileMoleculeOverride, boolean printSurface, String strWeight) throws IOException {
		return getInstance(file, fileMoleculeOverride, printSurface, strWeight, null);
	}
	/**
	 * Gets the instance of this viewer. Looks if there are is one visible viewer already.
	 * 
	 * @param file
	 *            the file
	 * @param fileMoleculeOverride
	 *            the file molecule override
	 * @param printSurface
	 *            if render surface
	 * @param strWeight
	 *            the string weight
	 * @return the instance
	 * @throws IOException 
	 */
	public static COSMOmultiview getInstance(File file,
			File fileMoleculeOverride, boolean printSurface, String strWeight, File fragDir) throws IOException {

		// In single-multiframe mode the file goes into the topmost existing viewer instead of a
		// new frame.
		if (VisualSettingsDialog.ONLY_ONE_MULTIFRAME) {
			// get the top window
			COSMOmultiview multiframe = getVisibleViewer();
			// if not null add this molecule to this multiframe
			if (multiframe != null) {
				multiframe.m_fragDir = fragDir;
					multiframe.addPanel(file, fileMoleculeOverride,
								printSurface, strWeight, fragDir);
					if (multiframe.getState() == JFrame.ICONIFIED) {
						multiframe.setState(JFrame.NORMAL);
						multiframe.toFront();
					}
					
					// set size of multiframe bigger for new fresh
					double myW =multiframe.getPreferredSize().getWidth();
					double myH =multiframe.getPreferredSize().getHeight();
					boolean isSmall = false;
					// The frame is only ever enlarged, never shrunk. If the limits were 800 by 600
					// and the preferred size 700 by 650, the width goes to 800 and the height
					// stays 650. The extra 20 then gives 820 by 650. When both sides already meet
					// the limits, the size is left alone.
					if(myW < VisualSettingsDialog.WINDOW_SIZE_X_FOR_MULTIFRAME) {
						myW = VisualSettingsDialog.WINDOW_SIZE_X_FOR_MULTIFRAME;
						isSmall = true;
					}
					if(myH < VisualSettingsDialog.WINDOW_SIZE_Y_FOR_MULTIFRAME) {
						myH = VisualSettingsDialog.WINDOW_SIZE_Y_FOR_MULTIFRAME;
						isSmall = true;
					}
					if(isSmall) {
						myW += 20;
					multiframe.setSize((int) myW, (int)myH);
					}

				return multiframe;
			} else {
				// else create new multiframe
				return new COSMOmultiview(file, fileMoleculeOverride,
						printSurface, strWeight, fragDir);

			}
		}
		return new COSMOmultiview(file, fileMoleculeOverride, printSurface,
				strWeight, fragDir);
	}

	/**
	 * Gets the image of a molecule with the default width.
	 * 
	 * @param molecule
	 *            the molecule
	 * @return the image
	 * @throws Exception
	 */
	public synchronized static BufferedImage getImage(Molecule molecule)
			throws Exception {
		// Default image width is 100.
		return getImage(molecule, 100);
	}

	/**
	 * Gets the image of a molecule, rendered off screen.
	 * 
	 * @param molecule
	 *            the molecule object
	 * @return the image in memory
	 * @throws Exception
	 *             the exception
	 */
	public synchronized static BufferedImage getImage(Molecule molecule,
			int width) throws Exception {

		BufferedImage image = null;
		// All getImage overloads share this one hidden viewer, and it is built only once. Only the
		// getImage(Molecule, int) overload holds the class lock, so the File overloads can reach
		// it concurrently with it.
		if (hiddenMultiView == null) {
			// The constructor already loads the molecule and fits the camera, so only the reuse
			// branch below has to do that itself.
			hiddenMultiView = new COSMOmultiview(molecule);
			((ViewPanel) hiddenMultiView.getPanels().get(0)).setAnimating(true);
		} else {
			((ViewPanel) hiddenMultiView.getPanels().get(0)).setAnimating(true);

			((ViewPanel) hiddenMultiView.getPanels().get(0)).load(molecule,
					null, null, true);
			((ViewPanel) hiddenMultiView.getPanels().get(0)).fitCamera();
		}
		image = ((ViewPanel) hiddenMultiView.getPanels().get(0))
				.writeOffSreenScreenshot(width);
		molecule.clean();
		return image;

	}

	/**
	 * Gets the image as file from molecule. Saves output image to file.
	 * 
	 * @param molecule
	 *            the molecule object
	 * @param file
	 *            the image out file
	 * @return the image file
	 * @throws Exception
	 */
	public static File getImage(Molecule molecule, File file) throws Exception {
		if (hiddenMultiView == null) {
			hiddenMultiView = new COSMOmultiview(molecule);
			((ViewPanel) hiddenMultiView.getPanels().get(0)).setAnimating(true);
			((ViewPanel) hiddenMultiView.getPanels().get(0)).load(molecule);
		} else {
			((ViewPanel) hiddenMultiView.getPanels().get(0)).setAnimating(true);

			((ViewPanel) hiddenMultiView.getPanels().get(0)).load(molecule);
			((ViewPanel) hiddenMultiView.getPanels().get(0)).fitCamera();
		}
		((ViewPanel) hiddenMultiView.getPanels().get(0))
				.writeOffSreenScreenshotFile(file);
		return file;

	}

	/**
	 * Gets the cosmocavity image to file.
	 * 
	 * @param cosmocavity
	 *            the cosmocavity
	 * @param file
	 *            the image out file
	 * @param info
	 *            the name
	 * @param wireframe
	 *            whether to render wireframe or not
	 * @return the cosmocavity image
	 * @throws Exception
	 *             the exception
	 */
	public static File getImage(CosmoCavity cosmocavity, File file,
			String info, boolean wireframe) throws Exception {
		// The wireframe argument is always overwritten by the render style of the first atom,
		// where 3 means wireframe. The cavity's molecule must therefore hold at least one atom.
		if (hiddenMultiView == null) {
			hiddenMultiView = new COSMOmultiview(cosmocavity, info);
			((ViewPanel) hiddenMultiView.getPanels().get(0)).setAnimating(true);
			// render style 3 is wireframe
			if (((Atom) cosmocavity.getMolecule().getAtom(0))
					.getRenderStyle() == 3)
				wireframe = true;
			else
				wireframe = false;
			((ViewPanel) hiddenMultiView.getPanels().get(0)).load(cosmocavity,
					info, true, wireframe);
		} else {
			((ViewPanel) hiddenMultiView.getPanels().get(0)).setAnimating(true);
			if (((Atom) cosmocavity.getMolecule().getAtom(0))
					.getRenderStyle() == 3)
				wireframe = true;
			else
				wireframe = false;
			((ViewPanel) hiddenMultiView.getPanels().get(0)).load(cosmocavity,
					info, true, wireframe);
			((ViewPanel) hiddenMultiView.getPanels().get(0)).fitCamera();
		}
		((ViewPanel) hiddenMultiView.getPanels().get(0))
				.writeOffSreenScreenshotFile(file, true, 700);
		return file;
	}

	/**
	 * Gets the instance of this viewer.
	 * 
	 * @param molecule
	 *            the molecule
	 * @param nameInfo
	 *            the name info
	 * @return the instance
	 */
	public static COSMOmultiview getInstance(Molecule molecule,
			String nameInfo, UnityCell unityCell) {
		// One viewer per molecule, keyed by molecule.getMolecule(). A repeated call for the same
		// molecule returns the cached frame without loading again, whatever nameInfo or unityCell
		// is passed. The entry is dropped only when that frame is closing or closed.
		if (viewerForMolecule.get(molecule.getMolecule()) == null) {
			COSMOmultiview multiframe;
			if (VisualSettingsDialog.ONLY_ONE_MULTIFRAME) {
				multiframe = getVisibleViewer();
				if (multiframe != null) {
					// This path goes through addPanel(molecule, nameInfo, unityCell), which loads
					// with the given unit cell.
					multiframe.addPanel(molecule, nameInfo, unityCell);
					if (multiframe.getState() == JFrame.ICONIFIED) {
						multiframe.setState(JFrame.NORMAL);
						multiframe.toFront();
					}

				} else {
					multiframe = new COSMOmultiview(molecule, nameInfo, unityCell);
				}
			} else {
				multiframe = new COSMOmultiview(molecule, nameInfo, unityCell);
			}
			viewerForMolecule.put(molecule.getMolecule(), multiframe);
			return multiframe;
		} else {
			return viewerForMolecule.get(molecule.getMolecule());
		}
	}

	/**
	 * Gets the instance.
	 * 
	 * @param molecule
	 *            the molecule
	 * @param nameInfo
	 *            the name info
	 * @return the instance
	 * @throws IOException 
	 */
	public static COSMOmultiview getInstance(Molecule molecule, String nameInfo) throws IOException {
		
		return getInstance(molecule, nameInfo, null);
	}

	/**
	 * COSMOmultiview start method
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) throws Throwable {

		// This reader is registered only when started through main, not in the static block used
		// by embedding code.
		ReaderFactory.addReader(MultiCOSMOFileReader.class);

		CbLog.getLogger().log(Level.INFO, "Start COSMOview Application...");

		String[] li = {
				"Licensee=Example Licensee",
				"LicenseRegistrationNumber=<LICENSE_REGISTRATION_NUMBER>",
				"Product=Synthetica",
				"LicenseType=Enterprise Site License",
				"ExpireDate=--.--.----",
				"MaxVersion=2.31.999"
			};
		
		UIManager.put("Synthetica.license.info", li);
		UIManager.put("Synthetica.license.key", "<SYNTHETICA_LICENSE_KEY>");

		try {
			UIManager.put("Synthetica.extendedFileChooser.rememberLastDirectory", Boolean.FALSE);
			UIManager.put("Synthetica.extendedFileChooser.rememberLastDirectory", Boolean.FALSE);
			
			UIManager.put("FileChooser.newFolderIcon",  Resources.ICON_FOLDER_STAR_16);
			UIManager.put("FileChooser.upFolderIcon",   Resources.ICON_UP_ONE_LEVEL_16);
			UIManager.put("FileChooser.homeFolderIcon", Resources.ICON_HOUSE_16);
			UIManager.put("FileView.directoryIcon",     Resources.ICON_OPEN_16);
			UIManager.put("FileView.fileIcon",          Resources.ICON_JOB_NEW_16);

			// Window decoration is disabled both through the API and through UIManager.
			SyntheticaLookAndFeel.setWindowsDecorated(false);
			UIManager.put("Synthetica.window.decoration", Boolean.FALSE);
			UIManager.put("Table.disabled",             false );
			UIManager.put("Table.showGrid",             true  );
			UIManager.put("Table.intercellSpacing",     new Dimension(1, 1));
					// The anonymous subclass loads the bundled XML config. A ParseException is
					// logged instead of thrown, so the look and feel is still installed.
					UIManager.setLookAndFeel(new SyntheticaSimple2DLookAndFeel() {

					@Override
					protected void loadCustomXML() throws ParseException {
						try {
							loadXMLConfig("/de/zenrinia/cosmobasics/SyntheticaSimple2DLookAndFeel.xml");
						} catch (ParseException e) {
							CbLog.getErrorLogger().log(Level.WARNING,
									e.getMessage(), e);
						}
					}
				});
			
			// The English default locale is set in both the normal and the fallback branch.
			Locale.setDefault(Locale.ENGLISH);
			JComponent.setDefaultLocale(Locale.ENGLISH);

		} catch (UnsupportedLookAndFeelException e) {
			// Fallback when Synthetica is unsupported, using the cross-platform look and feel of
			// Swing.
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
			Locale.setDefault(Locale.ENGLISH);
			JComponent.setDefaultLocale(Locale.ENGLISH);

		}

		// Runs after the look and feel is installed and before the user directories and settings
		// are read.
		checkForTesting();

		try {
			// copy userdir if nessessary
			if (!CbConfiguration.copyDefaultDirectories(LOG_FILE_NAME)) {
				CbOptionPane.showMessageDialog(null, resBCbasics
						.getString("MESS_ERROR_ON_INIT_USER_DIR"));
			}
			PSESettingsHandler.WORKING_DIRECTORY = "";
			VisSettingsHandler.WORKING_DIRECTORY = "";
			VisualSettingsDialog.pseSettingsHandler = new PSESettingsHandler();
			VisualSettingsDialog.viewerSettingsHandler = new VisSettingsHandler(
					VisualSettingsDialog.getSettingsXMLPath());

			// read xml file
			VisualSettingsDialog.pseSettingsHandler.readSettingsXML(false);
			VisualSettingsDialog.viewerSettingsHandler.readSettingsXML(false);

		} catch (Exception e) {
			// Settings errors are logged only, and the application still starts.
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}

		// Batch mode with no window. args[1] is the cosmo file, and the .pov file is written next
		// to it with the part after the last dot replaced, so mol.cosmo becomes mol.pov. args[1]
		// must contain a dot.
		if (args.length > 1 && args[0].equals("povray")) {
			ReaderFactory.addReader(COSMOReader.class);
			WriterFactory.addWriter(POVWriter.class);

			File ct09gra = new File(CbConfiguration.getConfigPath()
					+ File.separator + resBCbasics.getString("FN_CT09_GRA"));
			Function1to4 m_sigmaGradient = (GradientFunction) ReaderFactory
					.getReaderFor(ct09gra, GradientFunction.class).read(null)
					.getContents();
			CosmoCavity cosmoCavity = (CosmoCavity) ReaderFactory.getReaderFor(
					new File(args[1]), CosmoCavity.class).set("sigmagradient",
					m_sigmaGradient).set("fileoverridemolecule", null).set(
					"printSurface", true).read(null).getContents();

			// Exactly three arguments with "all" set layer 1 to the range from min to half of max.
			// For example, max 0.8 gives an upper bound of 0.4.
			if (args.length > 2 && args.length < 4 && args[2].equals("all")) {
				cosmoCavity.setTransparency(1,
						cosmoCavity.getTransparencyMin(), cosmoCavity
								.getTransparencyMax()
								/ (float) 2);
			}
			if (args.length > 3) {
				try {
					float transMin;
					float transMax;
					// With five arguments, args[3] and args[4] are percentages of the maximum
					// applied to layer 1. For example, 20 and 80 with a maximum of 0.9 give 0.18
					// to 0.72. With four arguments, args[2] and args[3] are applied the same way
					// to layer 0.
					if (args.length == 5) {
						transMin = Float.parseFloat(args[3]);
						transMax = Float.parseFloat(args[4]);
						cosmoCavity.setTransparency(1,
								(transMin / (float) 100)
										* cosmoCavity.getTransparencyMax(),
								(transMax / (float) 100)
										* cosmoCavity.getTransparencyMax());
					} else if (args.length == 4) {
						transMin = Float.parseFloat(args[2]);
						transMax = Float.parseFloat(args[3]);
						cosmoCavity.setTransparency(0,
								(transMin / (float) 100)
										* cosmoCavity.getTransparencyMax(),
								(transMax / (float) 100)
										* cosmoCavity.getTransparencyMax());
					}
				} catch (NumberFormatException e) {
					// On a bad number the transparency stays unchanged and the .pov file is still
					// written.
					CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

				}

			}
			WriterFactory.getWriterFor(
					new File(args[1].substring(0, args[1].lastIndexOf(".")) + ".pov"),
					CosmoCavity.class).set("molecule",
					false).write(cosmoCavity, null);
		} else {
			try {
				MultiFrame m = new COSMOmultiview();
				for (int i = 0; i < args.length; i++) {
					try {
						// An argument that is not an existing path is resolved under the
						// Cv_filedir environment variable. A separator is added only when missing,
						// so /data and a.cosmo give /data/a.cosmo. The resolved path itself is not
						// checked for existence here.
						if ((new File(args[i])).exists()) {
							m.addPanel(new File(args[i]));
						} else {
							if (System.getenv("Cv_filedir") != null) {
								if (!System.getenv("Cv_filedir").endsWith(
										File.separator)) {
									m.addPanel(new File(System
											.getenv("Cv_filedir")
											+ File.separator + args[i]));
								} else {
									m.addPanel(new File(System
											.getenv("Cv_filedir")
											+ args[i]));
								}
							} else {
								// Thrown only so that the unset-variable case reaches the same
								// file-not-found message as a failed addPanel.
								throw new IOException();
							}
						}
					} catch (IOException e) {
						JOptionPane
								.showMessageDialog(m, resBCbasics
										.getString("MESS_FILE_NOT_FOUND")
										+ ": " + args[i],
										"COSMOview", JOptionPane.ERROR_MESSAGE);
					}
				}
				
				// The frame is shown even with no arguments or when every file failed. Closing it
				// ends the JVM.
				m.setVisible(true);
				m.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			} catch (HeadlessException e) { // headless exception -> no awt
				CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);

			}
		}

		// register for shutdown hooks
		Runtime.getRuntime().addShutdownHook(new ShutDown());
	}

	/**
	 * Gets the frag dir.
	 * 
	 * @return the frag dir
	 */
	public File getFragDir() {
		return m_fragDir;
	}
	
	/**
	 * Add molecule to this multiview.
	 * 
	 * @param molecule
	 *            the molecule
	 * @param nameinfo
	 *            the nameinfo
	 */
	private void addPanel(Molecule molecule, String nameinfo) {
		addPanel(molecule, nameinfo, null);
	}

	/**
	 * add molecule to this multiview.
	 * 
	 * @param molecule
	 *            the molecule
	 * @param nameinfo
	 *            the nameinfo
	 * @param unityCell 
	 */
	private void addPanel(Molecule molecule, String nameinfo, UnityCell unityCell) {
		int iFreePanelIndex = getFreePanelIndex();

		if (nameinfo != null) {
			((ViewPanel) m_panels.get(iFreePanelIndex)).load(molecule,
					nameinfo, unityCell);
		} else {
			((ViewPanel) m_panels.get(iFreePanelIndex)).load(molecule);
		}

		((ViewPanel) m_panels.get(iFreePanelIndex)).fitCamera();
		((ViewPanel) m_panels.get(iFreePanelIndex)).setTitle(molecule
				.getName());

		// The animation of the reused panel is restarted if it was animated.
		if (m_panels.get(iFreePanelIndex).isAnimated()) {
			m_panels.get(iFreePanelIndex)
					.setAnimating(true);
		}
		refreshTitle();

	}

	/**
	 * Add cosmocavity to this multiview.
	 * 
	 * @param cosmocavity
	 *            the cosmocavity
	 * @param nameinfo
	 *            the nameinfo
	 * @throws IOException 
	 */
	public void addPanel(CosmoCavity cosmocavity, String nameinfo) throws IOException {
		int iFreePanelIndex = getFreePanelIndex();

		if (nameinfo != null) {
			((ViewPanel) m_panels.get(iFreePanelIndex)).load(cosmocavity,
					nameinfo);
		} else {
			((ViewPanel) m_panels.get(iFreePanelIndex)).load(cosmocavity);
		}

		((ViewPanel) m_panels.get(iFreePanelIndex)).fitCamera();
		((ViewPanel) m_panels.get(iFreePanelIndex)).setTitle(nameinfo);

		if (m_panels.get(iFreePanelIndex).isAnimated()) {
			m_panels.get(iFreePanelIndex)
					.setAnimating(true);
		}
		refreshTitle();
	}

	/** {@inheritDoc} */
	@Override
	public void addPanel(File file) throws IOException {
		addPanel(file, null, true, null);
	}

	/**
	 * Adds the panel.
	 * 
	 * @param file
	 *            the file
	 * @param printSurface
	 *            if drawing surface
	 */
	public void addPanel(File file, boolean printSurface) throws IOException {
		addPanel(file, null, printSurface, null);
	}

	/**
	 * Adds the panel.
	 * 
	 * @param file
	 *            the file
	 * @param strWeight
	 *            weight name to entry
	 */
	public void addPanel(File file, String strWeight) throws IOException {
		addPanel(file, null, true, strWeight);
	}

	/**
	 * Adds the panel.
	 * 
	 * @param file
	 *            the file
	 * @param fileMoleculeOverride
	 *            the file molecule override
	 */
	public void addPanel(File file, File fileMoleculeOverride)
			throws IOException {
		addPanel(file, fileMoleculeOverride, true, null);
	}

	/**
	 * Adds the panel.
	 * 
	 * @param file
	 *            the file
	 * @param fileMoleculeOverride
	 *            the file molecule override
	 * @param printSurface
	 *            render surface or not
	 */
	public void addPanel(File file, File fileMoleculeOverride,
			boolean printSurface) throws IOException {
		addPanel(file, fileMoleculeOverride, printSurface, null);
	}

	/**
	 * Adds the panel.
	 * 
	 * @param file
	 *            cosmo file
	 * @param fileMoleculeOverride
	 *            the file molecule override
	 * @param printSurface
	 *            render surface or not
	 * @param strWeight
	 *            the weight name to enter
	 */
	public void addPanel(File file, File fileMoleculeOverride,
			boolean printSurface, String strWeight) throws IOException {
		addPanel(file, fileMoleculeOverride, printSurface, strWeight, null);
	}
	
	/**
	 * Adds the panel.
	 * 
	 * @param file
	 *            cosmo file
	 * @param fileMoleculeOverride
	 *            the file molecule override
	 * @param printSurface
	 *            render surface or not
	 * @param strWeight
	 *            the weight name to enter
	 */
	public void addPanel(File file, File fileMoleculeOverride,
			boolean printSurface, String strWeight, File fragDir) throws IOException {
		int iFreePanelIndex = getFreePanelIndex();
		this.m_fragDir = fragDir;

		// m_fragDir has already been replaced even if loading fails. An IOException from load
		// propagates to the caller, while an ArrayIndexOutOfBoundsException leaves the panel as it
		// is without any message.
		try {
			((ViewPanel) m_panels.get(iFreePanelIndex)).load(file,
					fileMoleculeOverride, printSurface, strWeight);

			((ViewPanel) m_panels.get(iFreePanelIndex)).fitCamera();
			if (((ViewPanel) m_panels.get(iFreePanelIndex)).getTitle() == null
					|| ((ViewPanel) m_panels.get(iFreePanelIndex)).getTitle()
							.length() == 0) {
				((ViewPanel) m_panels.get(iFreePanelIndex)).setTitle(file
						.getName());
				// The frame title is refreshed only when the loader set no panel title. The
				// molecule and cavity overloads always refresh it.
				refreshTitle();
			}

			if (m_panels.get(iFreePanelIndex).isAnimated()) {
				m_panels.get(iFreePanelIndex)
						.setAnimating(true);
			}

			((ViewPanel) m_panels.get(iFreePanelIndex)).requestInFocus();
		} catch (ArrayIndexOutOfBoundsException e) {
			// ignored
		}

	}

	/** {@inheritDoc} */
	@Override
	public void setPanels(int iX, int iY) {

		// Cavities are unregistered before the grid changes and registered again afterwards,
		// because super.setPanels may add or drop panels. Each current panel then appears exactly
		// once in the aux panel.
		for (int i = 0; i < m_panels.size(); i++) {
			m_multiAuxPanel.removeObject(((ViewPanel) m_panels.get(i)).m_cosmoCavity);
		}
		super.setPanels(iX, iY);

		for (int i = 0; i < m_panels.size(); i++) {
			m_multiAuxPanel.addObject(((ViewPanel) m_panels.get(i)).m_cosmoCavity);
		}
	}

	/**
	 * Returns opn {@link JFileChooser}.
	 * 
	 * @return open {@link JFileChooser}
	 */
	public JFileChooser getFileChooserOpen() {
		return m_filechooserOpen;
	}

	/**
	 * Returns save {@link JFileChooser}.
	 * 
	 * @return save {@link JFileChooser}
	 */
	public JFileChooser getFileChooserSave() {
		return m_filechooserSave;
	}

	/**
	 * if transparent background
	 * 
	 * @return if transparent background
	 */
	protected boolean isSaveTransparent() {
		return m_checkboxSaveTransparent.isSelected();
	}

	/**
	 * if save all openen viewer
	 * 
	 * @return if save all opened viewer
	 */
	protected boolean isSaveAllOpenedViewer() {
		return m_checkboxSaveAllOpenedViewer.isSelected();
	}

	/**
	 * if keep old molecule
	 * 
	 * @return if keep old molecule
	 */
	protected boolean isKeepMolecule() {
		return m_checkboxKeepMolecule.isSelected();
	}

	/** {@inheritDoc} */
	public void windowClosing(WindowEvent e) {
		// && binds tighter than ||, so this reads (!s_closeAll && s_askForCloseAll) ||
		// ONLY_ONE_MULTIFRAME. In single-multiframe mode the counting branch runs even after the
		// user has declined or accepted close-all.
		if (!s_closeAll && s_askForCloseAll || VisualSettingsDialog.ONLY_ONE_MULTIFRAME) {
			int yes;

			Window windows[] = JFrame.getOwnerlessWindows();

			int visibleViewerCount = 0;
			// count all visible windows of cosmoview
			Window x = null;
			for (int i = 0; i < windows.length; i++) {
				x = windows[i];
				// Counts visible viewers only, so the hidden image viewer never counts.
				if (x instanceof COSMOmultiview && x.isVisible()) {
					visibleViewerCount++;
				}

			}
			// more than one visible window: ask whether to close all of them
			if (visibleViewerCount > 1) {
				// x is the last window left over from the counting loop, so the dialog is parented
				// to that window and not necessarily to this one.
				yes = JOptionPane.showConfirmDialog(x, resBCbasics
						.getString("MESS_CLOSE_ALL_COSMOVIEW_WINDOWS"),
						resBCbasics.getString("DT_CLOSE"),
						JOptionPane.YES_NO_OPTION);
				if (yes == JOptionPane.YES_OPTION) {
					// Static flag shared by all viewers. Once set, later closings skip the prompt
					// until init() of a new viewer clears it again.
					s_closeAll = true;
					for (int i = 0; i < windows.length; i++) {
						x = windows[i];
						if (x instanceof COSMOmultiview) {
							windows[i].dispose();
							((COSMOmultiview) windows[i]).clearTitle();
						}
					}
					setRasterBox(1);

				} else {
					// s_askForCloseAll is static, so answering No stops the prompt for every open
					// viewer. It stays off until init() of a newly built viewer sets it back to
					// true.
					s_askForCloseAll = false;

				}
			} else {
				// other case dispose this window and reset raster
				dispose();
				setRasterBox(1);

			}

		}
		else {
			// delete this
			dispose();

		}
		// remove references to this frame
		removeMoleculeentries(e.getSource());

	}

	/** {@inheritDoc} */
	public void windowOpened(WindowEvent e) {
		// default implementation ignored
	}

	/** {@inheritDoc} */
	public void windowClosed(WindowEvent e) {
		// Also reached after dispose() in windowClosing. By then the map entries are usually gone
		// already, so this pass removes only what is left.
		removeMoleculeentries(e.getSource());
		m_checkboxKeepMolecule.setSelected(false);
		CbPreferences.KEEP_OLD_MOLECULE = false;
	}

	/**
	 * Removes the molecule entries for closed or disposed frames.
	 * 
	 * @param source
	 *            the source
	 */
	private void removeMoleculeentries(Object source) {
		// Keys are collected first and removed afterwards, because removing from the map while
		// iterating its keySet would throw ConcurrentModificationException.
		Iterator<BasicMolecule> iter = viewerForMolecule.keySet().iterator();
		ArrayList<BasicMolecule> keysToRemove = new ArrayList<BasicMolecule>();
		while (iter.hasNext()) {
			BasicMolecule key = iter.next();
			// Values are never null, because only constructed or found frames are put into the
			// map. One frame may own several molecule keys, and all of them are dropped.
			if (viewerForMolecule.get(key).equals(source)) {
				keysToRemove.add(key);

			}
		}
		for (int i = 0; i < keysToRemove.size(); i++) {
			viewerForMolecule.remove(keysToRemove.get(i));
		}

	}

	/** {@inheritDoc} */
	public void windowIconified(WindowEvent e) {
		// default implementation ignored

	}

	/** {@inheritDoc} */
	public void windowDeiconified(WindowEvent e) {

		// The file.separator test is true on Windows only, so the repaint on deiconify happens
		// there alone and covers just the first panel.
		if (!System.getProperty("file.separator").equals("/")) {
			if (m_panels.size() > 0) {
				((ViewPanel) m_panels.get(0)).paintNew();
			}
		}
	}

	/** {@inheritDoc} */
	public void windowActivated(WindowEvent e) {
		// Repaints the first panel on every activation, on all platforms.
		if (m_panels.size() > 0) {
			((ViewPanel) m_panels.get(0)).paintNew();
		}
	}

	/** {@inheritDoc} */
	public void windowDeactivated(WindowEvent e) {
		// default implementation ignored

	}

	/** {@inheritDoc} */
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// MOLECULES_AMOUNT is static, so hiding any one viewer resets the count for all of them.
		if (!visible)
			MOLECULES_AMOUNT = 0;

		if (m_panels.size() > 0) {
			((ViewPanel) m_panels.get(0)).paintNew();
			((ViewPanel) m_panels.get(0)).requestInFocus();
		}
	}

	/** {@inheritDoc} */
	public void componentResized(ComponentEvent ce) {

		// No action is taken on resize on any platform.
		if (!System.getProperty("file.separator").equals("/")) {
			if (m_panels.size() > 0) {
				// no repaint on resize
			}
		}

	}

	/** {@inheritDoc} */
	public void componentHidden(ComponentEvent ce) {
		if (!System.getProperty("file.separator").equals("/")) {
			if (m_panels.size() > 0) {
				// update window
				((ViewPanel) m_panels.get(0)).paintNew();
			}
		}
	}

	/** {@inheritDoc} */
	public void componentShown(ComponentEvent ce) {
		if (!System.getProperty("file.separator").equals("/")) {
			if (m_panels.size() > 0) {
				// update window
				((ViewPanel) m_panels.get(0)).paintNew();
			}
		}
	}

	/** {@inheritDoc} */
	public void componentMoved(ComponentEvent ce) {
		if (!System.getProperty("file.separator").equals("/")) {
			if (m_panels.size() > 0) {
				// update window
				((ViewPanel) m_panels.get(0)).paintNew();
			}
		}
	}

	/**
	 * Sets the frame to front.
	 */
	public void setToFront() {
		// toFront runs later on the event dispatch thread, after already queued events.
		SwingUtilities.invokeLater(new ViewCOSMObuild());
	}

	/**
	 * Runnable: brings this frame to front.
	 */
	class ViewCOSMObuild implements Runnable {

		public ViewCOSMObuild() {
			// default constructor
		}

		public void run() {
			toFront();
		}
	}

	/** Shutdown hook thread for closing all logs. */
	static class ShutDown extends Thread {
		@Override
		public void run() {
			// Runs once at JVM exit in both batch and GUI mode.
			CbLog.closeAll();
		}
	}
	
	private static void checkForTesting() {
		// testing mode is switched on by a marker file in the user directory
		File testFile = new File(CbConfiguration.getUserDir() + File.separator
				+ "forTestingOn");
		// A file named forTestingOn in the user directory switches logging to testing mode.
		if (testFile.exists()) {
			CbLog.setTesting();
		}
	}

}
