/*
 * Builds the application's single menu bar and routes each menu command to the active working
 * panel, the session, the toolbar or the global render settings. getMenubar creates the one
 * instance. Its constructor builds the items from the resource bundle, lays out a File menu that
 * differs between standalone and embedded mode, and subscribes to panel, selection and settings
 * events. internalEvent keeps enabled states, check marks and the Window menu's panel list in step
 * with WorkingPane and the static settings. actionPerformed dispatches each click by comparing the
 * event source with the stored items. Style and label commands change static Atom and Bond
 * defaults, then reset the per-object custom style flags in the active molecule.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.chemistry.BasicBond;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.OpenFileChooser;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.EditableMolecule;
import de.zenrinia.cosmobuild.concrete.Session;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmobuild.gui.event.ViewerEvent;
import de.zenrinia.cosmobuild.util.AboutDialog;
import de.zenrinia.cosmobuild.util.BuildVisualSettingsDialog;
import de.zenrinia.cosmovis.concrete.Atom;
import de.zenrinia.cosmovis.concrete.AtomLabelStyle;
import de.zenrinia.cosmovis.concrete.AtomRenderStyle;
import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.BondLabelStyle;
import de.zenrinia.cosmovis.concrete.BondRenderStyle;
import de.zenrinia.cosmovis.concrete.HBondChecker;
import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.Selectable;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This class represents the menubar menu of the application.
 * 
 */
public class MainMenubar extends JMenuBar implements ActionListener, InternalEventListener {

	// instance
	private static MainMenubar m_menubar=null;
	
	// filechooser
	private final JFileChooser m_filechooserOpenEditable;

	// parent
	private final JFrame parent;
	
	// menubar
	private final JMenuItem m_menuitemFile_new;
	/**
	 * File items used when the application runs standalone; the constructor adds them to the File
	 * menu only in that mode, except the fragment item, which both modes show.
	 */
	private final JMenuItem m_menuitemFile_openEdit;
	private final JMenuItem m_menuitemFile_openPlot;
	private final JMenuItem m_menuitemFile_openGradient;
	private final JMenuItem m_menuitemFile_openVibration;
	private final JMenuItem m_menuitemFile_save;
	private final JMenuItem m_menuitemFile_saveAs;
	private final JMenuItem m_menuitemFile_saveToFragment;
	private final JMenuItem m_menuitemFile_saveAll;
	private final JMenuItem m_menuitemFile_exportScanStructures;
	private final JMenuItem m_menuitemFile_close;
	private final JMenuItem m_menuitemFile_quit;
	
	// menubar
	private final JMenuItem miOpen;
	/**
	 * Items for the embedded File menu: importing into the current editor, exporting coordinates,
	 * and committing the edits back to the host program.
	 */
	private final JMenuItem miExport;
	private final JMenuItem miSave;
	private final JMenuItem miSaveAndClose;
	
	/**
	 * View items; the style entries overwrite static Atom and Bond defaults, while the check boxes
	 * mirror static flags and are re-synced from them on EVENT_SETTINGS_CHANGED.
	 */
	private final JMenuItem m_menuitemView_resetCamera;
	private final JMenuItem m_menuitemView_BallStick;
	private final JMenuItem m_menuitemView_Liquorice;
	private final JMenuItem m_menuitemView_WireFrame;
	private final JMenuItem m_menuitemView_Own;
	private final JMenuItem m_menuitemView_Periodic;
	/**
	 * Check box state is written into BuilderSettings, HBondChecker or the label defaults when
	 * clicked, and read back from them in internalEvent, so the static settings, not these boxes,
	 * hold the real value.
	 */
	private final JCheckBoxMenuItem m_menuitemView_CoM;
	private final JCheckBoxMenuItem m_menuitemView_CoC;
	private final JCheckBoxMenuItem m_menuitemView_DipoleMoment;
	private final JCheckBoxMenuItem m_menuitemView_Axes;
	private final JCheckBoxMenuItem m_menuitemView_Grid;
	private final JCheckBoxMenuItem m_menuitemView_HBonds;
	private final JCheckBoxMenuItem m_menuitemView_Number;
	private final JCheckBoxMenuItem m_menuitemView_Symbol;
	private final JCheckBoxMenuItem m_menuitemView_Charge;
	private final JCheckBoxMenuItem m_menuitemView_Length;
	private final JCheckBoxMenuItem m_menuitemView_UserDefined;

	/**
	 * Edit items are enabled only while the active panel is an EditablePanel that reports it can
	 * perform the operation, rechecked on every panel or selection change.
	 */
	private final JMenuItem m_menuitemEdit_selectAll;
	private final JMenuItem m_menuitemEdit_paste;
	private final JMenuItem m_menuitemEdit_copy;
	private final JMenuItem m_menuitemEdit_cut;
	private final JMenuItem m_menuitemEdit_delete;
	private final JMenuItem m_menuitemView_Colors;
	private final JMenuItem m_menuitemTools_screenShot;
	private final JMenuItem m_menuitemTools_visualSettings;	
	
	/**
	 * Arrange and close stay at the bottom of the Window menu; internalEvent re-adds them after
	 * the rebuilt list of panel entries.
	 */
	private final JMenuItem m_menuitemWindow_arrange;
	private final JMenuItem m_menuitemWindow_close;
	
	/**
	 * Help items; each About or tip dialog is created anew on every click rather than reused.
	 */
	private final JMenuItem m_menuitemHelp_contents;
	private final JMenuItem m_menuitemHelp_didYouKnow;
	private final JMenuItem m_menuitemHelp_about;
	
	// window menu items
	private ArrayList<JMenuItem> m_menuitemWindow_windows;
	
	
	// about dialog
	private AboutDialog aboutDialog;
	
	//*** the menues
	private final JMenu m_menuWindow;
	/**
	 * Kept as a field because it is added to the bar only when the application is neither
	 * builder-only nor standalone.
	 */
	private final JMenu menuProperty;
	
	//*** property menuitems
	private final JMenuItem mi_gradiants;
	/**
	 * Property items duplicate toolbar buttons: enablePropertyMenuItems copies each button's
	 * enabled state, and a click fires the matching ViewerEvent on the active panel, which is cast
	 * to Viewer3D.
	 */
	private final JMenuItem mi_vibMode;
	private final JMenuItem mi_intCoords;
	private final JMenuItem mi_builder;
	private final JMenuItem mi_orbitalViewer;
	private final JMenuItem mi_scanMovie;
	

	/**
	 * Create singleton instance of menubar.
	 * 
	 * @param parent parent of type JFrame
	 */
	public static MainMenubar getMenubar(JFrame parent) {
		// Lazy singleton: only the parent passed on the first call is stored, and later calls
		// return the same bar whatever frame they pass.
		if(m_menubar == null)
			m_menubar = new MainMenubar(parent);
		return m_menubar;
	}
		
	/**
	 * Private constructor.
	 * 
	 * @param parent parent of type JFrame
	 */
	private MainMenubar(JFrame parent) {
		// The parent serves as owner for the settings, About and tip dialogs; the close and tip
		// commands cast it to COSMObuild, so a parent of another JFrame type would throw
		// ClassCastException there.
		this.parent = parent;

		// ************************************** create file menu items
		m_menuitemFile_new = new JMenuItem(COSMObuild.resBCbasics.getString("MI_NEW"));
		// Every visible label comes from the COSMObuild.resBCbasics resource bundle, so a missing
		// key fails here during construction.
		m_menuitemFile_openEdit = new JMenuItem(COSMObuild.resBCbasics.getString("MI_IN_EDITOR"));
		m_menuitemFile_openPlot = new JMenuItem(COSMObuild.resBCbasics.getString("MI_IN_PLOT_VIEWER"));
		m_menuitemFile_openGradient = new JMenuItem(COSMObuild.resBCbasics.getString("MI_IN_GRADIENT_VIEWER"));
		m_menuitemFile_openVibration = new JMenuItem(COSMObuild.resBCbasics.getString("MI_IN_VIBRATION_VIEWER"));
		m_menuitemFile_save = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE"));
		m_menuitemFile_saveAs = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_AS"));
		m_menuitemFile_saveToFragment = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_TO_FRAGMENT_DIR"));
		// The fragment item starts hidden; the shown code later toggles only its enabled state,
		// never its visibility.
		m_menuitemFile_saveToFragment.setVisible(false);
		m_menuitemFile_saveAll = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_ALL"));
		m_menuitemFile_exportScanStructures = new JMenuItem(COSMObuild.resBCbasics.getString("MI_EXPORT_SCAN_STRUCTURES"));
		m_menuitemFile_close = new JMenuItem(COSMObuild.resBCbasics.getString("MI_CLOSE"));
		m_menuitemFile_quit = new JMenuItem(COSMObuild.resBCbasics.getString("MI_QUIT"));

		// The import and export items carry 16-pixel icons because they appear in the embedded
		// File menu next to the commit item.
		miOpen = new JMenuItem(COSMObuild.resBCbasics.getString("MI_OPEN_IMPORT_MOLECULE"), Resources.ICON_IMPORT_COORDINATES_16);
		miExport = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_EXPORT_COORDINATES"), Resources.ICON_SAVE_COORDINATES_16);
		// The commit label names the host program when getPROGRAM() equals the first
		// application-name resource, and uses a fixed text otherwise; the null check sends an
		// unset program name to the fixed text.
		if (COSMObuild.getPROGRAM() != null && COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("APPLICATION_NAME_COSMOCONFX"))) {
			miSave = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_CHANGES_TO") + " " + COSMObuild.getPROGRAM());
		} else {
			miSave = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_CHANGES_TO_TMOLEX"));
		}
		if (COSMObuild.getPROGRAM() != null && COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("APPLICATION_NAME_COSMOCONFX"))) {
			// The icon is chosen by which application-name resource getPROGRAM() matches; when
			// neither matches, or the name is null, the item is built without an icon.
			miSaveAndClose = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_CHANGES_AND_CLOSE"), new ImageIcon(COSMObuild.class.getResource("resources/COSMOconfX24.png")));
		} else if (COSMObuild.getPROGRAM() != null && COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("APPLICATION_NAME_TMOLEX"))) {
			miSaveAndClose = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_CHANGES_AND_CLOSE"), new ImageIcon(COSMObuild.class.getResource("resources/TmoleX24.png")));
		} else {
			miSaveAndClose = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SAVE_CHANGES_AND_CLOSE"));
		}

		// ************************************** create view menu items
		m_menuitemView_resetCamera = new JMenuItem(COSMObuild.resBCbasics.getString("MI_RESET_CAMERA"), Resources.ICON_SET_CAMERA_HOME_24);
		// The style and label submenus are locals because only their items need handling later.
		JMenu menuView_Style = new JMenu(COSMObuild.resBCbasics.getString("MI_STYLE"));
		m_menuitemView_BallStick = new JMenuItem(COSMObuild.resBCbasics.getString("MI_BALLS_AND_STICKS"));
		m_menuitemView_Liquorice = new JMenuItem(COSMObuild.resBCbasics.getString("MI_LIQUORICE"));
		m_menuitemView_WireFrame = new JMenuItem(COSMObuild.resBCbasics.getString("MI_WIREFRAME"));
		m_menuitemView_Own = new JMenuItem(COSMObuild.resBCbasics.getString("MI_OWN"));
		m_menuitemView_CoM = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_CENTER_OF_MASS"));
		m_menuitemView_CoC = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_CENTER_OF_CHARGE"));
		m_menuitemView_DipoleMoment = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_DIPOLE_MOMENT"));
		m_menuitemView_Axes = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_AXES"));
		m_menuitemView_Grid = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_GRID"));
		m_menuitemView_HBonds = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_HBONDS"));
		m_menuitemView_Periodic = new JMenuItem(COSMObuild.resBCbasics.getString("MI_PERIODIC"));
		// Label submenu; its check boxes are combined into bit flags by checkLabel.
		JMenu menuView_Label = new JMenu(COSMObuild.resBCbasics.getString("MI_LABEL"));
		m_menuitemView_Number = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_NUMBER"));
		m_menuitemView_Symbol = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_SYMBOL"));
		m_menuitemView_Charge = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_CHARGE"));
		// The Colors item is placed in the Label submenu; clicking it opens the settings dialog on
		// its labels tab.
		m_menuitemView_Colors = new JMenuItem(COSMObuild.resBCbasics.getString("MI_COLORS"));
		m_menuitemView_Length = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_LENGTH"));
		m_menuitemView_UserDefined = new JCheckBoxMenuItem(COSMObuild.resBCbasics.getString("MI_USER_DEFINED"));

		// ************************************** create edit, tools, window and help menu items
		m_menuitemEdit_selectAll = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SELECTALL"));
		m_menuitemEdit_paste = new JMenuItem(COSMObuild.resBCbasics.getString("MI_PASTE"));
		m_menuitemEdit_copy = new JMenuItem(COSMObuild.resBCbasics.getString("MI_COPY"));
		m_menuitemEdit_cut = new JMenuItem(COSMObuild.resBCbasics.getString("MI_CUT"));
		m_menuitemEdit_delete = new JMenuItem(COSMObuild.resBCbasics.getString("MI_DELETE"));
		m_menuitemTools_screenShot = new JMenuItem(COSMObuild.resBCbasics.getString("MI_EXPORT_IMAGE"));
		m_menuitemTools_visualSettings = new JMenuItem(COSMObuild.resBCbasics.getString("MI_SETTINGS"));
		m_menuitemWindow_arrange = new JMenuItem(COSMObuild.resBCbasics.getString("MI_ARRANGE"));
		m_menuitemWindow_close = new JMenuItem(COSMObuild.resBCbasics.getString("MI_CLOSE"));
		// Starts empty; the first EVENT_WORKING_PANEL_CHANGED fills it with one item per open
		// panel.
		m_menuitemWindow_windows = new ArrayList<JMenuItem>();
		m_menuitemHelp_contents = new JMenuItem(COSMObuild.resBCbasics.getString("MI_HELP_CONTENTS"));
		m_menuitemHelp_didYouKnow = new JMenuItem(COSMObuild.resBCbasics.getString("MI_DID_YOU_KNOW"));
		m_menuitemHelp_about = new JMenuItem(COSMObuild.resBCbasics.getString("MI_ABOUT"));

		// ************************************** create property menu items
		mi_gradiants = new JMenuItem(COSMObuild.resBCbasics.getString("BTN_GRADIENTS"));
		mi_vibMode = new JMenuItem(COSMObuild.resBCbasics.getString("BTN_VIBRATION_MODES"));
		mi_builder = new JMenuItem(COSMObuild.resBCbasics.getString("BTN_BUILDER"));
		mi_intCoords = new JMenuItem(COSMObuild.resBCbasics.getString("BTN_INTERNAL_COORD"));
		mi_orbitalViewer = new JMenuItem(COSMObuild.resBCbasics.getString("BTN_ORBITAL_VIEWER"));
		mi_scanMovie = new JMenuItem(COSMObuild.resBCbasics.getString("BTN_SCAN"));

		// ************************************** create menus
		JMenu menuFile = new JMenu(COSMObuild.resBCbasics.getString("MI_FILE"));
		JMenu menuView = new JMenu(COSMObuild.resBCbasics.getString("MI_VIEW"));
		JMenu menuEdit = new JMenu(COSMObuild.resBCbasics.getString("MI_EDIT"));
		JMenu menuTools = new JMenu(COSMObuild.resBCbasics.getString("MI_TOOLS"));
		JMenu menuHelp = new JMenu(COSMObuild.resBCbasics.getString("MI_HELP"));
		menuProperty = new JMenu(COSMObuild.resBCbasics.getString("MI_DISPLAY_TYPE"));
		JMenu menuOpen = new JMenu(COSMObuild.resBCbasics.getString("MI_OPEN"));
		m_menuWindow = new JMenu(COSMObuild.resBCbasics.getString("MI_WINDOW"));

		// ************************************** register listeners
		m_menuitemFile_new.addActionListener(this);
		// Every item shares this one listener; actionPerformed tells them apart by reference
		// equality of the event source.
		m_menuitemFile_openEdit.addActionListener(this);
		m_menuitemFile_openPlot.addActionListener(this);
		m_menuitemFile_openGradient.addActionListener(this);
		m_menuitemFile_openVibration.addActionListener(this);
		m_menuitemFile_save.addActionListener(this);
		m_menuitemFile_saveAs.addActionListener(this);
		m_menuitemFile_saveToFragment.addActionListener(this);
		m_menuitemFile_saveAll.addActionListener(this);
		m_menuitemFile_exportScanStructures.addActionListener(this);
		m_menuitemFile_close.addActionListener(this);
		m_menuitemFile_quit.addActionListener(this);
		miOpen.addActionListener(this);
		miExport.addActionListener(this);
		miSave.addActionListener(this);
		miSaveAndClose.addActionListener(this);
		m_menuitemView_resetCamera.addActionListener(this);
		m_menuitemView_BallStick.addActionListener(this);
		m_menuitemView_Liquorice.addActionListener(this);
		m_menuitemView_WireFrame.addActionListener(this);
		m_menuitemView_Own.addActionListener(this);
		m_menuitemView_CoM.addActionListener(this);
		m_menuitemView_CoC.addActionListener(this);
		m_menuitemView_DipoleMoment.addActionListener(this);
		m_menuitemView_Axes.addActionListener(this);
		m_menuitemView_Grid.addActionListener(this);
		m_menuitemView_HBonds.addActionListener(this);
		m_menuitemView_Number.addActionListener(this);
		m_menuitemView_Symbol.addActionListener(this);
		m_menuitemView_Charge.addActionListener(this);
		m_menuitemView_Colors.addActionListener(this);
		m_menuitemView_Length.addActionListener(this);
		m_menuitemView_UserDefined.addActionListener(this);
		m_menuitemView_Periodic.addActionListener(this);
		m_menuitemEdit_selectAll.addActionListener(this);
		m_menuitemEdit_paste.addActionListener(this);
		m_menuitemEdit_copy.addActionListener(this);
		m_menuitemEdit_cut.addActionListener(this);
		m_menuitemEdit_delete.addActionListener(this);
		m_menuitemTools_screenShot.addActionListener(this);
		m_menuitemTools_visualSettings.addActionListener(this);
		m_menuitemWindow_arrange.addActionListener(this);
		m_menuitemWindow_close.addActionListener(this);
		m_menuitemHelp_contents.addActionListener(this);
		m_menuitemHelp_didYouKnow.addActionListener(this);
		m_menuitemHelp_about.addActionListener(this);
		mi_gradiants.addActionListener(this);
		mi_vibMode.addActionListener(this);
		mi_builder.addActionListener(this);
		mi_intCoords.addActionListener(this);
		mi_orbitalViewer.addActionListener(this);
		mi_scanMovie.addActionListener(this);

		// ************************************** build file menu
		menuOpen.add(m_menuitemFile_openEdit);
		menuOpen.add(m_menuitemFile_openPlot);
		menuOpen.add(m_menuitemFile_openGradient);
		menuOpen.add(m_menuitemFile_openVibration);
		// Standalone mode gets new, open, save, save-all, export and quit; embedded mode gets
		// import, export, commit and close. The close item is common to both layouts.
		if (COSMObuild.isStandAlone()) {
			menuFile.add(m_menuitemFile_new);
			menuFile.add(menuOpen);
			menuFile.addSeparator();
			menuFile.add(m_menuitemFile_save);
			menuFile.add(m_menuitemFile_saveAs);
			menuFile.add(m_menuitemFile_saveToFragment);
			menuFile.add(m_menuitemFile_saveAll);
			menuFile.add(m_menuitemFile_exportScanStructures);
			menuFile.addSeparator();
			menuFile.add(m_menuitemFile_close);
			menuFile.add(m_menuitemFile_quit);
		} else {
			menuFile.add(miOpen);
			menuFile.addSeparator();
			menuFile.add(miExport);
			menuFile.add(m_menuitemFile_saveToFragment);
			menuFile.add(miSaveAndClose);
			menuFile.addSeparator();
			menuFile.add(m_menuitemFile_close);
		}

		// ************************************** build edit and tools menu
		menuEdit.add(m_menuitemEdit_selectAll);
		menuEdit.add(m_menuitemEdit_paste);
		menuEdit.add(m_menuitemEdit_copy);
		menuEdit.add(m_menuitemEdit_cut);
		menuEdit.add(m_menuitemEdit_delete);
		menuTools.add(m_menuitemTools_screenShot);
		menuTools.add(m_menuitemTools_visualSettings);

		// ************************************** build view menu
		menuView.add(m_menuitemView_resetCamera);
		menuView.add(menuView_Style);
		menuView_Style.add(m_menuitemView_BallStick);
		menuView_Style.add(m_menuitemView_Liquorice);
		menuView_Style.add(m_menuitemView_WireFrame);
		menuView_Style.add(m_menuitemView_Own);
		if (!COSMObuild.isStandAlone()) {}
		menuView.add(m_menuitemView_Axes);
		menuView.add(m_menuitemView_Grid);
		menuView.add(m_menuitemView_HBonds);
		menuView.add(m_menuitemView_Periodic);
		menuView.add(menuView_Label);
		menuView_Label.add(m_menuitemView_Number);
		menuView_Label.add(m_menuitemView_Symbol);
		menuView_Label.add(m_menuitemView_Charge);
		menuView_Label.add(m_menuitemView_Length);
		menuView_Label.add(m_menuitemView_UserDefined);
		menuView_Label.add(m_menuitemView_Colors);

		// ************************************** build window, help and property menu
		m_menuWindow.addSeparator();
		m_menuWindow.add(m_menuitemWindow_arrange);
		m_menuWindow.add(m_menuitemWindow_close);
		// Help shows the tip and About items.
		menuHelp.add(m_menuitemHelp_didYouKnow);
		menuHelp.add(m_menuitemHelp_about);
		// Property items are all added here, but the menu itself is attached to the bar only under
		// the condition below.
		menuProperty.add(mi_gradiants);
		menuProperty.add(mi_vibMode);
		menuProperty.add(mi_builder);
		menuProperty.add(mi_intCoords);
		menuProperty.add(mi_orbitalViewer);
		menuProperty.add(mi_scanMovie);

		// ************************************** add menus to the menubar
		add(menuFile);
		add(menuView);
		add(menuEdit);
		add(menuTools);
		// enablePropertyMenuItems reads MainToolbar's buttons, so it runs only when the property
		// menu is actually shown.
		if (!COSMObuild.isOnlyBuilder() && !COSMObuild.isStandAlone()) {
			add(menuProperty);
			enablePropertyMenuItems();
		}
		add(m_menuWindow);
		add(menuHelp);
		if (!COSMObuild.resBCbasics.getString("APPLICATION_NAME_MOSTOPHOS").equals(COSMObuild.getPROGRAM())) {}

		// nothing to act on until a panel is opened
		m_menuitemView_resetCamera.setEnabled(false);
		m_menuitemFile_close.setEnabled(false);
		m_menuitemWindow_close.setEnabled(false);

		// These three subscriptions are the event types internalEvent handles; any other type only
		// refreshes the property items.
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_SELECTION_CHANGED);
		InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);

		// The chooser is limited to files readable as EditableMolecule and is reused by every
		// import so it keeps its last directory.
		m_filechooserOpenEditable = new OpenFileChooser(EditableMolecule.class, COSMObuild.resBCbasics.getString("EXT_DESC_MOLECULES"));
	}
	
	/**
	 * Enables or disables the menuitems in the property menu.
	 * 
	 *
	 */
	public void enablePropertyMenuItems(){
		// Menuitems are enabled if a button with the same function is enabled
		mi_gradiants.setEnabled(MainToolbar.getToolbar().getM_buttonGradients().isEnabled());
		// Each property item copies its toolbar button's enabled state at the time of the call;
		// nothing binds them afterwards, so internalEvent calls this again after each event.
		mi_vibMode.setEnabled(MainToolbar.getToolbar().getM_buttonVibrations().isEnabled());
		mi_builder.setEnabled(MainToolbar.getToolbar().getM_buttonEditor().isEnabled());
		mi_intCoords.setEnabled(MainToolbar.getToolbar().getM_buttonInternCoords().isEnabled());
		mi_orbitalViewer.setEnabled(MainToolbar.getToolbar().getM_buttonOrbitalView().isEnabled());
		mi_scanMovie.setEnabled(MainToolbar.getToolbar().getM_buttonScanMovie().isEnabled());
	}
	
	/**
	 * Handle InternalEvent.
	 * 
	 * @param source source
	 * @param iType type
	 */
	@Override
	public void internalEvent(Object source, int iType) {
		// On a panel change the Window menu is rebuilt and every enabled state is recomputed from
		// the active panel. A selection change rechecks only the clipboard items, and a settings
		// change re-syncs the check boxes. After any event the property items are refreshed when
		// that menu exists.
		if(iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED) {
			 		
			// Removing everything and re-adding avoids stale entries for closed panels; the new
			// list replaces the old one, so old items are dropped.
			m_menuWindow.removeAll();

			m_menuitemWindow_windows = new ArrayList<JMenuItem>();
			// Item index i matches panel index i in WorkingPane, which actionPerformed relies on
			// when it calls setActivePanel with the item's list index.
			for(int i = 0; i < WorkingPane.getWorkingPane().getPanelCount();++i) {
				JMenuItem item = new JMenuItem(WorkingPane.getWorkingPane().getTitleAt(i));
				item.addActionListener(this);
				m_menuitemWindow_windows.add(item);
				m_menuWindow.add(item);
			}

			m_menuWindow.addSeparator();
			m_menuWindow.add(m_menuitemWindow_arrange);
			m_menuWindow.add(m_menuitemWindow_close);
		
			// Import needs a MoleculeEditor because actionPerformed casts the active panel to it
			// before adding the molecule.
			miOpen.setEnabled(WorkingPane.getWorkingPane().getActivePanel() != null && WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor);
			// Camera reset and screenshot work through Viewer3D toolbar buttons, so they follow
			// whether the active panel is a Viewer3D; with no panel instanceof is false.
			m_menuitemView_resetCamera.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
			m_menuitemFile_save.setEnabled(WorkingPane.getWorkingPane().getActivePanel() != null && WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor);
			m_menuitemFile_saveAs.setEnabled(WorkingPane.getWorkingPane().getActivePanel() != null && WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor);
			m_menuitemFile_saveToFragment.setEnabled(WorkingPane.getWorkingPane().getActivePanel() != null && WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor);
			// Close needs any active panel; with none open it stays disabled, as in the
			// constructor.
			m_menuitemFile_close.setEnabled(WorkingPane.getWorkingPane().getActivePanel() != null);
			// Each clipboard item asks the EditablePanel what it can do now, for example copy only
			// when something is selected, if canCopy reports that.
			m_menuitemEdit_paste.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel && ((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).canPaste());
			m_menuitemEdit_copy.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel && ((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).canCopy());
			m_menuitemEdit_cut.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel && ((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).canCut());
			m_menuitemEdit_delete.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel && ((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).canDelete());
			m_menuitemTools_screenShot.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);

			m_menuitemWindow_close.setEnabled(WorkingPane.getWorkingPane().getActivePanel() != null);
		} else if(iType == InternalEventDispatcher.EVENT_SELECTION_CHANGED) {
			// A selection change can alter what can be copied, cut or deleted without changing the
			// panel, so only these four are rechecked.
			m_menuitemEdit_paste.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel && ((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).canPaste());
			m_menuitemEdit_copy.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel && ((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).canCopy());
			m_menuitemEdit_cut.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel && ((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).canCut());
			m_menuitemEdit_delete.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel && ((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).canDelete());
		} else if(iType == InternalEventDispatcher.EVENT_SETTINGS_CHANGED) {
			// Check marks are read back from the static settings so changes made elsewhere, such
			// as in the settings dialog, show up here.
			m_menuitemView_Axes.setSelected(BuilderSettings.AXES_ENABLED);
			m_menuitemView_Grid.setSelected(BuilderSettings.GRID_ENABLED);
			m_menuitemView_CoM.setSelected(BuilderSettings.CENTER_OF_MASS_ENABLED);
			m_menuitemView_HBonds.setSelected(HBondChecker.isEnabled());
			// Atom label bits map as 0x1 symbol, 0x2 number, 0x4 charge and 0x8 user defined; for
			// example a default of 0x3 ticks Symbol and Number.
			m_menuitemView_Symbol.setSelected((Atom.getLabelDefault() & 0x1) != 0);
			m_menuitemView_Number.setSelected((Atom.getLabelDefault() & 0x2) != 0);
			m_menuitemView_Charge.setSelected((Atom.getLabelDefault() & 0x4) != 0);
			m_menuitemView_UserDefined.setSelected((Atom.getLabelDefault() & 0x8) != 0);
			m_menuitemView_UserDefined.setSelected((Atom.getLabelDefault() & 0x8) != 0);
			// Bond label bit 0x1 drives the Length check box.
			m_menuitemView_Length.setSelected((Bond.getLabelDefault() & 0x1) != 0);
		}	
		// Menuitems are enabled if a button with the same function is enabled
		if (!COSMObuild.isOnlyBuilder() && !COSMObuild.isStandAlone()) enablePropertyMenuItems();
	}


	/**
	 * Handle action event.
	 * 
	 * @param e ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// **************************************** file new
		if (e.getSource() == m_menuitemFile_new) {
			// Creating a new document is left entirely to the Session.
			Session.getSession().actionNew();
			
		// *************************************** file open
		} else if (e.getSource() == miOpen) {
			// The chooser opens in the last used location. Only on approval is the file read into
			// an EditableMolecule, with progress reported to the status bar, and added to the
			// active editor.
			try {
				 m_filechooserOpenEditable.setCurrentDirectory(COSMObuild.getLastOpenedFile());
				 if(m_filechooserOpenEditable.showOpenDialog(getTopLevelAncestor())==JFileChooser.APPROVE_OPTION)
				 {
					((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionAddMolecule((EditableMolecule)ReaderFactory.getReaderFor(m_filechooserOpenEditable.getSelectedFile(),EditableMolecule.class).read(MainStatusbar.getStatusbar()).getContents(),false);
					// The last opened file is updated only after a successful read, so a failed
					// load leaves the remembered directory unchanged.
					COSMObuild.setLastOpenedFile(m_filechooserOpenEditable.getSelectedFile());
				 }
			} catch(IOException x) {
				// A read failure shows the exception message and resets the status bar progress to
				// 0 with the failure text.
				JOptionPane.showMessageDialog(this,x.getMessage(), "Load", JOptionPane.ERROR_MESSAGE);
				MainStatusbar.getStatusbar().progress(COSMObuild.resBCbasics.getString("MESS_FAILED"),0);
			}
		} else if (e.getSource() == miExport) {
			// Export uses the active panel's saveAs, the same call as Save As in standalone mode.
			WorkingPane.getWorkingPane().getActivePanel().saveAs();
		} else if (e.getSource() == miSave) {
			// Both commit items run the same commit helper.
			saveChangesToTmoleX();
		} else if (e.getSource() == miSaveAndClose) {
			saveChangesToTmoleX();
		} else if (e.getSource() == m_menuitemFile_openEdit) {
			// The open commands hand off to the Session, which chooses the file and the kind of
			// panel.
			Session.getSession().actionOpenEditable();

		} else if (e.getSource() == m_menuitemFile_openPlot) {
			Session.getSession().actionOpenPlot();

		} else if (e.getSource() == m_menuitemFile_openGradient) {
			Session.getSession().actionOpenGradient();

		} else if (e.getSource() == m_menuitemFile_openVibration) {
			Session.getSession().actionOpenVibration();
			
		// ******************************************* file save
		} else if (e.getSource() == m_menuitemFile_save) {
			// Save and Save As go straight to the active panel; they are enabled only while a
			// MoleculeEditor is active.
			WorkingPane.getWorkingPane().getActivePanel().save();

		// *********************************************** file save as ...
		} else if (e.getSource() == m_menuitemFile_saveAs) {
			WorkingPane.getWorkingPane().getActivePanel().saveAs();

		// ******************************************* file save as fragment
		} else if (e.getSource() == m_menuitemFile_saveToFragment) {
			// The editor check keeps the cast safe even if the item was enabled for another panel.
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).saveAsFragment();
			}

		// **************************************** file save all
		} else if (e.getSource() == m_menuitemFile_saveAll) {
			// Save all is delegated to WorkingPane, which handles every open panel.
			WorkingPane.getWorkingPane().saveAllPanels();

			
		// *************************************** export scan structures
		} else if (e.getSource() == m_menuitemFile_exportScanStructures) {
			// Scan structures can be exported only from a MoleculeEditor; for other panels the
			// click does nothing.
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor) {
				((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionSaveScanStructures();
			}
	
		// ***************************************** file quit
		} else if (e.getSource() == m_menuitemFile_quit) {
		    // Yes saves all panels and then exits, No exits without saving, while Cancel or
		    // closing the dialog keeps the application running.
		    int iResult = JOptionPane.showConfirmDialog(this,COSMObuild.resBCbasics.getString("MESS_SAVE_BEFORE_QUIT"),COSMObuild.resBCbasics.getString("DT_QUIT"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		    if(iResult == JOptionPane.YES_OPTION) { 
		    	WorkingPane.getWorkingPane().saveAllPanels();
		    }
		    if(iResult == JOptionPane.YES_OPTION || iResult == JOptionPane.NO_OPTION) {
				System.exit(0);
			}
	
		// ******************************************* view
        } else if (e.getSource() == m_menuitemView_resetCamera) {
        	// Triggering the toolbar button keeps the menu and toolbar behaviour identical.
        	MainToolbar.getToolbar().triggerButton(MainToolbar.ID_VIEWER3D_CAMERA);
	
		// ************************************** edit
		} else if (e.getSource() == m_menuitemEdit_selectAll) {
			if(WorkingPane.getWorkingPane().getActivePanel() != null) {
				// Select all works on any panel type, but only when one is active.
				WorkingPane.getWorkingPane().getActivePanel().selectAll();
			}
		} else if (e.getSource() == m_menuitemEdit_paste) {
			// Each clipboard action runs only for an EditablePanel, matching the enabled rules in
			// internalEvent.
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel) {
				((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).paste();
			}
		} else if (e.getSource() == m_menuitemEdit_copy) {
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel) {
				((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).copy();
			}
		} else if (e.getSource() == m_menuitemEdit_cut) {
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel) {
				((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).cut();
			}
		} else if (e.getSource() == m_menuitemEdit_delete) {
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof EditablePanel) {
				((EditablePanel)WorkingPane.getWorkingPane().getActivePanel()).delete();
			}
	
		// ************************************* tools
		} else if (e.getSource() == m_menuitemTools_screenShot) {
        	// The screenshot also goes through the toolbar button, so both take the same path.
        	MainToolbar.getToolbar().triggerButton(MainToolbar.ID_VIEWER3D_SCREENSHOT);
		} else if ((e.getSource() == m_menuitemTools_visualSettings) | (e.getSource() == m_menuitemView_Colors)) {
			// The settings dialog is created once and stored in COSMObuild.builderSettings; the
			// font-change flag must be set before construction, which happens only on the first
			// open.
			if(COSMObuild.builderSettings==null){
				if (!COSMObuild.isStandAlone())	BuildVisualSettingsDialog.allowFontChange=false;
				COSMObuild.builderSettings = new BuildVisualSettingsDialog(parent);
			}
			// The Colors entry opens the same dialog but preselects the labels tab by its
			// localised title.
			if (e.getSource() == m_menuitemView_Colors)	COSMObuild.builderSettings.setTabWithThisTitleAsSelected(COSMObuild.resBCbasics.getString("LAB_TAB_LABELS"));
 			COSMObuild.builderSettings.setVisible(true);
	
		// ************************************** window
		} else if ((e.getSource() == m_menuitemWindow_close) | (e.getSource() == m_menuitemFile_close)) {
			// Simulate closing of the main window
			((COSMObuild)parent).windowClosing(new WindowEvent(parent, WindowEvent.WINDOW_CLOSING));
		} else if (e.getSource() == m_menuitemWindow_arrange) {
			// Arranging panels is delegated to WorkingPane.
			WorkingPane.getWorkingPane().arrangePanels();
		} else if ((e.getSource() instanceof JMenuItem) && m_menuitemWindow_windows.contains((JMenuItem)e.getSource())) {
			WorkingPane.getWorkingPane().setActivePanel(m_menuitemWindow_windows.indexOf(e.getSource()));
	   
		// ************************************** help
    	} else if (e.getSource() == m_menuitemHelp_contents) {
        	// The help address comes from the resource bundle and opens in the system browser.
        	OpenHelper.openBrowserWithUrl(COSMObuild.resBCbasics.getString("URL_COSMOBUILD"));
		} else if (e.getSource() == m_menuitemHelp_didYouKnow) {
			// A new tip dialog is built per click and centred on the main frame.
			DidYouKnow didYouKnow = new DidYouKnow((COSMObuild) parent);
			didYouKnow.setLocationRelativeTo(COSMObuild.getCOSMOBuild(true));
			didYouKnow.setVisible(true);
		} else if (e.getSource() == m_menuitemHelp_about) {
			// The About dialog is replaced by a fresh instance each time it is opened.
			aboutDialog = new AboutDialog(parent);
			aboutDialog.setVisible(true);
		
		// ************************************** direct visualisation options
		} else if (e.getSource() == m_menuitemView_BallStick) {
			// Ball and stick sizes atoms relative to van der Waals radius at 0.2 with solid grey
			// bonds of 0.1; the helper then clears per-object custom styles so the new defaults
			// show.
			Atom.setRenderStyleDefault(AtomRenderStyle.RENDER_RELATIVE_VDW_SIZE);
			Atom.setRelativeSizeDefault(0.2f);
			Bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID);
			Bond.setSolidSizeDefault(0.1f);
			Bond.setColorDefault(new float[] { 0.6f, 0.6f, 0.6f });
			setStyleDefaultsForAllAtoms();
		} else if (e.getSource() == m_menuitemView_Liquorice) {
			// Liquorice gives atoms a fixed 0.1 size and colours bonds from their atoms; the bond
			// colour default is left as it was.
			Atom.setRenderStyleDefault(AtomRenderStyle.RENDER_FIXED_SIZE);
			Atom.setFixedSizeDefault(0.1f);
			Bond.setRenderStyleDefault(BondRenderStyle.RENDER_SOLID_ATOMCOLOR_RELATIVE);
			Bond.setSolidSizeDefault(0.1f);
			setStyleDefaultsForAllAtoms();
		} else if (e.getSource() == m_menuitemView_WireFrame) {
			// Wireframe hides atoms and draws bonds as one-pixel lines coloured by their atoms.
			Atom.setRenderStyleDefault(AtomRenderStyle.RENDER_INVISIBLE);
			Bond.setRenderStyleDefault(BondRenderStyle.RENDER_LINE_ATOMCOLOR_RELATIVE);
			Bond.setLineSizeDefault(1);
			setStyleDefaultsForAllAtoms();
		} else if (e.getSource() == m_menuitemView_Own) {
			// The own style is the atom and bond style kept in the user's visual settings file.
			VisualSettingsDialog.viewerSettingsHandler.readStyle();
			// Reading the saved style replaces the defaults, and the helper resets the active
			// molecule's objects to use them.
			setStyleDefaultsForAllAtoms();
		
		// ************************************** direct visualisation display options
			
		} else if (e.getSource() == m_menuitemView_CoM){
			// Centre of mass also fires EVENT_OBJECTS_CHANGED, unlike the other display flags,
			// since the change affects displayed objects as well as settings.
			BuilderSettings.CENTER_OF_MASS_ENABLED=m_menuitemView_CoM.isSelected();
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_OBJECTS_CHANGED);
		} else if (e.getSource() == m_menuitemView_Axes){
			// Each display toggle writes the static flag, then fires EVENT_SETTINGS_CHANGED, which
			// this menubar also subscribes to.
			BuilderSettings.AXES_ENABLED=m_menuitemView_Axes.isSelected();
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
		} else if (e.getSource() == m_menuitemView_Grid){
			BuilderSettings.GRID_ENABLED=m_menuitemView_Grid.isSelected();
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,InternalEventDispatcher.EVENT_SETTINGS_CHANGED);
		} else if (e.getSource() == m_menuitemView_HBonds){
			// H-bond display is held by HBondChecker rather than BuilderSettings.
			HBondChecker.setEnabled(m_menuitemView_HBonds.isSelected());
			InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this,InternalEventDispatcher.EVENT_SETTINGS_CHANGED);

		// ************************************** labels menu
		} else if ((e.getSource() == m_menuitemView_Number) | (e.getSource() == m_menuitemView_Symbol) | (e.getSource() == m_menuitemView_Charge) |
				   (e.getSource() == m_menuitemView_UserDefined) | (e.getSource() == m_menuitemView_Length)) {
			// All five label boxes share one handler that recomputes atom and bond label defaults
			// from every box at once.
			checkLabel();


		// *************************************************************************** Menuitems of property menu
		} else if (e.getSource() == mi_gradiants){
			// choose gradients (same function as the appropriate button)
			((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),ViewerEvent.GRADIENTS);
		}else if (e.getSource() == mi_vibMode){
			// choose frequency analysis (same function as the appropriate button)
			((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),ViewerEvent.VIBRATIONS);
		}else if (e.getSource() == mi_builder){
			// choose builder
			((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),ViewerEvent.EDITOR);
		}else if (e.getSource() == mi_intCoords){
			// choose internal coordinates
			((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),ViewerEvent.INTERCOORDS);
		}else if (e.getSource() == mi_orbitalViewer){
			// choose orbital viewer
			((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),ViewerEvent.MOLECULAR_ORBITALS);
		}else if (e.getSource() == mi_scanMovie){
			// choose scan movie
			((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),ViewerEvent.SCAN_MOVIE);
		}else if(e.getSource() == m_menuitemView_Periodic){
			// Periodic display applies only to a Viewer3D; the panels are rearranged afterwards.
			if(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D) {
				((Viewer3D)(WorkingPane.getWorkingPane().getActivePanel())).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),ViewerEvent.PERIODIC);
				WorkingPane.getWorkingPane().arrangePanels();
			}
		}
   		
	}
	
	/**
	 * Label defaults are global and are set before the panel check, so they change even with no
	 * panel open. Only the per-object style flags depend on the active panel.
	 */
	private void checkLabel() {
		// ************************************************** label number, charge and symbol
		if(!(m_menuitemView_Number.isSelected()) & !(m_menuitemView_Symbol.isSelected()) & !(m_menuitemView_Charge.isSelected()) &!(m_menuitemView_UserDefined.isSelected())) {
			// With no atom box ticked, atom labels are switched off.
			Atom.setLabelDefault(AtomLabelStyle.LABEL_NONE);
		} else if (0==((m_menuitemView_Symbol.isSelected()?AtomLabelStyle.LABEL_SYMBOL:0) | (m_menuitemView_Number.isSelected()?AtomLabelStyle.LABEL_NUMBER:0) | (m_menuitemView_Charge.isSelected()?AtomLabelStyle.LABEL_CHARGE:0) | (m_menuitemView_UserDefined.isSelected()?AtomLabelStyle.LABEL_CUSTOM:0))) {
			// If the combined flags come to zero, the number label is used instead of an empty
			// mask.
			Atom.setLabelDefault(AtomLabelStyle.LABEL_NUMBER);
		} else {
			// Ticked boxes are ORed together; for example Symbol and Charge give LABEL_SYMBOL |
			// LABEL_CHARGE.
			Atom.setLabelDefault(((m_menuitemView_Symbol.isSelected()?AtomLabelStyle.LABEL_SYMBOL:0) | (m_menuitemView_Number.isSelected()?AtomLabelStyle.LABEL_NUMBER:0) | (m_menuitemView_Charge.isSelected()?AtomLabelStyle.LABEL_CHARGE:0) | (m_menuitemView_UserDefined.isSelected()?AtomLabelStyle.LABEL_CUSTOM:0)));
		}
		// ****************************************************** label length
		if(!(m_menuitemView_Length.isSelected()) & !(m_menuitemView_UserDefined.isSelected())) {
			// User defined counts for bonds as well, so bond labels go off only when neither
			// Length nor User defined is ticked.
			Bond.setLabelDefault(BondLabelStyle.LABEL_NONE);
		} else if (0==((m_menuitemView_Length.isSelected()?BondLabelStyle.LABEL_LENGTH:0) | (m_menuitemView_UserDefined.isSelected()?BondLabelStyle.LABEL_CUSTOM:0)))  {
			// A zero bond mask falls back to the length label.
			Bond.setLabelDefault(BondLabelStyle.LABEL_LENGTH);
		} else {
			// Length and User defined combine as LABEL_LENGTH | LABEL_CUSTOM when both are ticked.
			Bond.setLabelDefault((m_menuitemView_Length.isSelected()?BondLabelStyle.LABEL_LENGTH:0) | (m_menuitemView_UserDefined.isSelected()?BondLabelStyle.LABEL_CUSTOM:0));
		}
		
		// *********************************** remove old and set new customRenderstyle
		WorkingPanel wp=WorkingPane.getWorkingPane().getActivePanel();
		// Without an active panel there are no objects whose style flags could be updated.
		if (wp==null) return;
		// A panel may have no molecule; then only the selected objects are processed below.
		Molecule molecule=wp.getMolecule();
		// atoms
		if (molecule!=null)  for (BasicAtom a:molecule.getAtoms()) ((Atom)a).setUseCustomRenderStyle(false);
		if (molecule!=null)  for (BasicBond b:molecule.getBonds()) ((Bond)b).setUseCustomRenderStyle(false);
		// Selection entries that are neither Atom nor Bond are skipped.
		for (Selectable selectable:wp.getSelected()){
			if (selectable instanceof Atom) ((Atom)selectable).setUseCustomRenderStyle(true);
			if (selectable instanceof Bond) ((Bond)selectable).setUseCustomRenderStyle(true);
		}
		
	}

	/**
	 * Setzt die Style Defaults aller Atome.
	 *
	 */
	private void setStyleDefaultsForAllAtoms() {
		// Does nothing without an active panel or molecule; otherwise it clears the custom style
		// flag on every atom and bond so the defaults set just before take effect.
		WorkingPanel wp=WorkingPane.getWorkingPane().getActivePanel();
		if (wp==null) return;
		Molecule molecule=wp.getMolecule();
		if (molecule==null) return;
		// atoms
		for (BasicAtom a:molecule.getAtoms()) ((Atom)a).setUseCustomRenderStyle(false);
		for (BasicBond b:molecule.getBonds()) ((Bond)b).setUseCustomRenderStyle(false);
	}

	/**
	 * Commit changes and exit builder.
	 */
	private void saveChangesToTmoleX() {
		// Both commit items end here; commitAndExit is always called with false.
		WorkingPane.getWorkingPane().commitAndExit(false);
	}


}
