/*
 * Builds the single main toolbar of the molecule builder and keeps its buttons in step with the
 * active working panel. The private constructor creates each button and stores the value of its
 * hashCode() in a public static ID field. It then places only the buttons that the run mode calls
 * for: standalone, builder-only, or hosted by another program. Clicks reach actionPerformed, which
 * compares the source's hash code with those IDs and either acts through Session or WorkingPane or
 * passes the code on to the active panel. Toggle changes go through itemStateChanged to the active
 * panel, and internalEvent, fed by the event dispatcher, works out each button's enabled and
 * active state again from the active panel.
 */
package de.zenrinia.cosmobuild.gui;

import de.zenrinia.cosmobasics.compounds.CbButtonTT;
import de.zenrinia.cosmobasics.compounds.CbToggleButton;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobuild.COSMObuild;
import de.zenrinia.cosmobuild.concrete.Restorable;
import de.zenrinia.cosmobuild.concrete.Session;
import de.zenrinia.cosmobuild.gui.animator.Animator3D;
import de.zenrinia.cosmobuild.gui.editor.MoleculeEditor;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmobuild.gui.event.ViewerEvent;
import de.zenrinia.cosmobuild.gui.plot.Plotter;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * COSMObuild Main-Toolbar
 */
public class MainToolbar extends JToolBar implements ActionListener, ItemListener, InternalEventListener {
    //Resources
    private final static ResourceBundle resBCbuild = COSMObuild.resBCbuild;

    // instance
    private static MainToolbar m_toolbar;
    
    // IDs
    public static int ID_GENERAL_NEW;
    /**
     * Each ID is the hashCode() of the matching button and is stored by the constructor, so every
     * one reads 0 until getToolbar() has built the instance. actionPerformed, triggerButton and
     * toggleButton compare against these values. The codes passed to the active panel are these
     * same values, which is why they are public.
     */
    public static int ID_GENERAL_OPEN;
    public static int ID_GENERAL_SAVE;
    public static int ID_GENERAL_SAVE_AS;
    public static int ID_GENERAL_SAVETMOLEX; 
    public static int ID_GENERAL_SAVEALL;
    public static int ID_GENERAL_UNDO;
    public static int ID_GENERAL_REDO;
    
    /**
     * Camera, screenshot and pre-optimize clicks have no branch of their own in actionPerformed;
     * they reach the active panel through toolbarButtonPressed with these IDs.
     */
    public static int ID_VIEWER3D_CAMERA;
    public static int ID_VIEWER3D_SCREENSHOT;
    public static int ID_VIEWER3D_GRID;
    public static int ID_MOLECULEEDITOR_OPTIMIZE;
    /**
     * triggerButton returns at once when this ID matches, clicking nothing.
     */
    public static int ID_MOLECULEEDITOR_OPTIMIZE_MOPAC;

    /**
     * actionPerformed turns each of these panel-mode IDs into a ViewerEvent on the active panel.
     * The exceptions are ID_PERIODIC, which also flips its own active state, and ID_GIF, which
     * calls saveAs.
     */
    public static int ID_GRADIENTS;
    public static int ID_GIF;
    public static int ID_VIBRATIONS;
    public static int ID_EDITOR;
    public static int ID_INTERNCOORDS;
    public static int ID_ORBITALVIEW;
    public static int ID_SCANMOVIE;
	public static int ID_AIM;
    /**
     * ID_VIEW_ROTATE and the translate and zoom IDs below belong to toggles in one ButtonGroup;
     * their changes arrive through itemStateChanged, not actionPerformed.
     */
    public static int ID_VIEW_ROTATE;

    public static int ID_VIEW_TRANSLATE;
    public static int ID_VIEW_ZOOM;
    public static int ID_PERIODIC;
    
    /**
     * The R,S toggle has both an item and an action listener, so one click passes through
     * itemStateChanged and then actionPerformed.
     */
    public static int ID_STEREO_RS;
    public static int ID_GUESS_BONDS;
    
    // Toolbar-Items
    private CbButtonTT m_buttonGeneral_new = new CbButtonTT();
    /**
     * Some buttons are created here at declaration and the rest at the top of the constructor;
     * either way, all of them exist before the constructor configures them.
     */
    private CbButtonTT m_buttonGeneral_open = new CbButtonTT();
    private CbButtonTT m_buttonGeneral_save = new CbButtonTT();
    private CbButtonTT m_buttonGeneral_saveAs;
    private CbButtonTT m_buttonGeneral_saveTmolex = new CbButtonTT();
    private CbButtonTT m_buttonGeneral_saveAll = new CbButtonTT();
    private CbButtonTT m_buttonGeneral_undo;
    private CbButtonTT m_buttonGeneral_redo;
    
    private CbButtonTT m_buttonViewer3D_camera;
    private CbButtonTT m_buttonViewer3D_screenshot;

    private CbButtonTT m_buttonMoleculeEditor_optimize;

    private CbButtonTT m_buttonGradients;
    private CbButtonTT m_buttonGif;
    private CbButtonTT m_buttonVibrations;
    private CbButtonTT m_buttonEditor;
    private CbButtonTT m_buttonInternCoords;
	private CbButtonTT m_buttonOrbitalView;
    private CbButtonTT m_buttonScanMovie;
    private CbButtonTT m_buttonPeriodic;
    private CbButtonTT m_buttonAIM;
    private CbButtonTT m_buttonGuessBonds;

    /**
     * For these view-mode toggles, selection marks the current camera mode, and itemStateChanged
     * copies it into the active look.
     */
    private CbToggleButton m_togglebuttonView_rotate;
    private CbToggleButton m_togglebuttonView_translate;
    private CbToggleButton m_togglebuttonView_zoom;

    private CbToggleButton m_togglebuttonStereoRS_info;
    
    // Button group of the view modes
    private ButtonGroup m_buttonGroupMode;

    /**
     * Returns the instance.
     * @return MainToolbar
     */
    public static MainToolbar getToolbar() {
		// Creates the one instance on first call. The static IDs are filled in only by this
		// construction, so getToolbar() must run before any ID is read or compared.
		if (m_toolbar == null) {
			m_toolbar = new MainToolbar();
		}

		return m_toolbar;
    }
    
    /**
     * Constructor
     **/
    private MainToolbar() {
        // create the remaining buttons
        m_buttonGeneral_saveAs = new CbButtonTT();
        m_buttonGeneral_undo = new CbButtonTT();
        m_buttonGeneral_redo = new CbButtonTT();
        m_buttonGif  = new CbButtonTT();
        m_togglebuttonView_rotate = new CbToggleButton();
        m_togglebuttonView_translate = new CbToggleButton();
        m_togglebuttonView_zoom = new CbToggleButton();
        m_buttonViewer3D_camera = new CbButtonTT();
        m_buttonViewer3D_screenshot = new CbButtonTT();
        m_togglebuttonStereoRS_info  = new CbToggleButton();
        m_buttonGuessBonds = new CbButtonTT();
        // Both stay visible in every mode; their enabled state is decided later by internalEvent.
        m_togglebuttonStereoRS_info.setVisible(true);
        m_buttonGuessBonds.setVisible(true);
        m_buttonMoleculeEditor_optimize = new CbButtonTT();
        m_buttonGradients = new CbButtonTT();
        m_buttonVibrations = new CbButtonTT();
        m_buttonAIM = new CbButtonTT();
        m_buttonEditor = new CbButtonTT();
        m_buttonInternCoords = new CbButtonTT();
	    m_buttonOrbitalView = new CbButtonTT();
        m_buttonScanMovie = new CbButtonTT();
        m_buttonPeriodic = new CbButtonTT();

        // GENERAL
        //------------
        // 1. new
        m_buttonGeneral_new.setIcon(Resources.ICON_JOB_NEW_24);
        // Only the file buttons get a fixed 32 by 32 size; the rest keep a preferred size taken
        // from their icon and text.
        m_buttonGeneral_new.setPreferredSize(new Dimension(32,32));
        m_buttonGeneral_new.setMargin(new Insets(0,0,1,1));
        m_buttonGeneral_new.addActionListener(this);
        m_buttonGeneral_new.setToolTipText(COSMObuild.resBCbasics.getString("TT_NEW"));
        // The button object's hash code becomes its ID. actionPerformed later matches
        // e.getSource().hashCode() against it, so the ID must come from this same instance.
        ID_GENERAL_NEW = m_buttonGeneral_new.hashCode();
        
        // 2. open
        m_buttonGeneral_open.setIcon(Resources.ICON_OPEN_24);
        m_buttonGeneral_open.setPreferredSize(new Dimension(32,32));
        m_buttonGeneral_open.setMargin(new Insets(0,0,1,1));
        m_buttonGeneral_open.addActionListener(this);
        m_buttonGeneral_open.setToolTipText(COSMObuild.resBCbasics.getString("TT_OPEN"));
        ID_GENERAL_OPEN = m_buttonGeneral_open.hashCode();
        
        // 3. save
        m_buttonGeneral_save.setIcon(Resources.ICON_SAVE_COORDINATES_24);
        m_buttonGeneral_save.setPreferredSize(new Dimension(32,32));
        m_buttonGeneral_save.setMargin(new Insets(0,0,1,1));
        m_buttonGeneral_save.addActionListener(this);
        m_buttonGeneral_save.setToolTipText(COSMObuild.resBCbasics.getString("TT_SAVE_EXPORT"));
        ID_GENERAL_SAVE = m_buttonGeneral_save.hashCode();
        
        // 4. save and return to TmoleX/COSMOconfX
        if(COSMObuild.getPROGRAM() != null && COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("APPLICATION_NAME_COSMOCONFX"))) {
        	// This icon is used only when getPROGRAM() is non-null and equals the
        	// APPLICATION_NAME_COSMOCONFX string. Any other program name, or null, takes the icon
        	// in the else branch. The null check keeps equals from being called on null.
        	m_buttonGeneral_saveTmolex.setIcon(new javax.swing.ImageIcon(COSMObuild.class.getResource("resources/COSMOconfX24.png")));
        }
        else {
        	m_buttonGeneral_saveTmolex.setIcon(new javax.swing.ImageIcon(COSMObuild.class.getResource("resources/TmoleX24.png")));
        }
        m_buttonGeneral_saveTmolex.setPreferredSize(new Dimension(32,32));
        m_buttonGeneral_saveTmolex.setMargin(new Insets(0,0,1,1));
        m_buttonGeneral_saveTmolex.addActionListener(this);
        
        // Same test as for the icon. For the matching host the tooltip is TT_SAVE_TO, a space, and
        // that program's name; for any other value or null it is the fixed TT_SAVE_TO_TMOLEX text.
        if(COSMObuild.getPROGRAM() != null && COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("APPLICATION_NAME_COSMOCONFX"))) {
            m_buttonGeneral_saveTmolex.setToolTipText(COSMObuild.resBCbasics.getString("TT_SAVE_TO") + " " + COSMObuild.getPROGRAM());
        }
        else 
        	m_buttonGeneral_saveTmolex.setToolTipText(COSMObuild.resBCbasics.getString("TT_SAVE_TO_TMOLEX"));
        
        ID_GENERAL_SAVETMOLEX = m_buttonGeneral_saveTmolex.hashCode();
        
        
        // 5. save as...
        m_buttonGeneral_saveAs.setIcon(Resources.ICON_SAVE_24);
        m_buttonGeneral_saveAs.setPreferredSize(new Dimension(32,32));
        m_buttonGeneral_saveAs.setMargin(new Insets(0,0,1,1));
        m_buttonGeneral_saveAs.addActionListener(this);
        m_buttonGeneral_saveAs.setToolTipText(COSMObuild.resBCbasics.getString("TT_SAVE_AS"));
        ID_GENERAL_SAVE_AS = m_buttonGeneral_saveAs.hashCode();
        
        // 6. save all
        m_buttonGeneral_saveAll.setIcon(Resources.ICON_SAVE_ALL_24);
        m_buttonGeneral_saveAll.setPreferredSize(new Dimension(32,32));
        m_buttonGeneral_saveAll.setMargin(new Insets(0,0,1,1));
        m_buttonGeneral_saveAll.addActionListener(this);
        m_buttonGeneral_saveAll.setToolTipText(COSMObuild.resBCbasics.getString("TT_SAVE_ALL"));
        ID_GENERAL_SAVEALL = m_buttonGeneral_saveAll.hashCode();

        // 7. undo
        m_buttonGeneral_undo.setIcon(Resources.ICON_UNDO_24);
        m_buttonGeneral_undo.setPreferredSize(new Dimension(32,32));
        m_buttonGeneral_undo.setMargin(new Insets(0,0,1,1));
        m_buttonGeneral_undo.addActionListener(this);
        m_buttonGeneral_undo.setToolTipText(COSMObuild.resBCbasics.getString("TT_UNDO"));
        // Undo and redo start disabled. internalEvent enables them only when the active panel is
        // Restorable and reports something to restore or to unrestore.
        m_buttonGeneral_undo.setEnabled(false);
        ID_GENERAL_UNDO = m_buttonGeneral_undo.hashCode();
        
        // 8. redo
        m_buttonGeneral_redo.setIcon(Resources.ICON_REDO_24);
        m_buttonGeneral_redo.setPreferredSize(new Dimension(32,32));
        m_buttonGeneral_redo.setMargin(new Insets(0,0,1,1));
        m_buttonGeneral_redo.addActionListener(this);
        m_buttonGeneral_redo.setToolTipText(COSMObuild.resBCbasics.getString("TT_REDO"));
        m_buttonGeneral_redo.setEnabled(false);
        ID_GENERAL_REDO = m_buttonGeneral_redo.hashCode();

        // VIEW
        //------------
        // 1. rotate view
        m_togglebuttonView_rotate.setIcon(Resources.ICON_ROTATE_CAMERA_24);
        m_togglebuttonView_rotate.setMargin(new Insets(0,0,1,1));
        m_togglebuttonView_rotate.addItemListener(this);
        // The three view-mode tooltips are literal English text, not read from the resource
        // bundle.
        m_togglebuttonView_rotate.setToolTipText("Rotate view");
        // Not selected and not active at start, so no view mode is chosen until the user picks
        // one.
        m_togglebuttonView_rotate.setSelected(false);
        m_togglebuttonView_rotate.setActive(false);
        ID_VIEW_ROTATE = m_togglebuttonView_rotate.hashCode();
        
        // 2. translate view
        m_togglebuttonView_translate.setIcon(Resources.ICON_TRANSLATE_CAMERA_24);
        m_togglebuttonView_translate.setMargin(new Insets(0,0,1,1));
        m_togglebuttonView_translate.addItemListener(this);
        m_togglebuttonView_translate.setToolTipText("Translate view");
        m_togglebuttonView_translate.setSelected(false);
        m_togglebuttonView_translate.setActive(false);
        ID_VIEW_TRANSLATE = m_togglebuttonView_translate.hashCode();
        
        // 3. zoom view
        m_togglebuttonView_zoom.setIcon(Resources.ICON_ZOOM_CAMERA_24);
        m_togglebuttonView_zoom.setMargin(new Insets(0,0,1,1));
        m_togglebuttonView_zoom.addItemListener(this);
        m_togglebuttonView_zoom.setToolTipText("Zoom view");
        m_togglebuttonView_zoom.setSelected(false);
        m_togglebuttonView_zoom.setActive(false);
        ID_VIEW_ZOOM = m_togglebuttonView_zoom.hashCode();
               
        // Grouping makes the three modes exclusive: selecting one deselects the previous one,
        // which fires an item event for each of the two buttons.
        m_buttonGroupMode = new ButtonGroup();
        m_buttonGroupMode.add(m_togglebuttonView_rotate);
        m_buttonGroupMode.add(m_togglebuttonView_translate);
        m_buttonGroupMode.add(m_togglebuttonView_zoom);
        
        // VIEW Viewer3D
        //-------------------
        // 1. set camera home
        m_buttonViewer3D_camera.setIcon(Resources.ICON_SET_CAMERA_HOME_24);
        m_buttonViewer3D_camera.setMargin(new Insets(0,0,1,1));
        m_buttonViewer3D_camera.addActionListener(this);
        m_buttonViewer3D_camera.setToolTipText(COSMObuild.resBCbasics.getString("TT_RESET_CAM"));
        // Disabled until internalEvent sees a Viewer3D as the active panel.
        m_buttonViewer3D_camera.setEnabled(false);
        ID_VIEWER3D_CAMERA = m_buttonViewer3D_camera.hashCode();
        
        // 2. screenshot
        m_buttonViewer3D_screenshot.setIcon(Resources.ICON_CAMERA_COLOR_24);
        m_buttonViewer3D_screenshot.setMargin(new Insets(0,0,1,1));
        m_buttonViewer3D_screenshot.addActionListener(this);
        m_buttonViewer3D_screenshot.setToolTipText(COSMObuild.resBCbasics.getString("TT_TAKE_SCREENSHOT"));
        m_buttonViewer3D_screenshot.setEnabled(false);
        ID_VIEWER3D_SCREENSHOT = m_buttonViewer3D_screenshot.hashCode();

        // VIEW MoleculeEditor
        //-------------------
        // 1. show/hide <i>R,S</i>-Info
        m_togglebuttonStereoRS_info.setIcon(Resources.ICON_RS_24);
        m_togglebuttonStereoRS_info.setMargin(new Insets(0,0,1,1));
        m_togglebuttonStereoRS_info.addItemListener(this);
        // Item events update the toggle's active look and inform the panel. Action events run
        // actionStereoRS, which computes or hides the R,S information.
        m_togglebuttonStereoRS_info.addActionListener(this);
        m_togglebuttonStereoRS_info.setToolTipText(COSMObuild.resBCbasics.getString("TT_STEREO_RS_INFO"));
        m_togglebuttonStereoRS_info.setSelected(false);
        m_togglebuttonStereoRS_info.setActive(false);
        ID_STEREO_RS = m_togglebuttonStereoRS_info.hashCode();

        m_buttonGuessBonds.setIcon(Resources.ICON_GUESS_BOND_ORDER_24);
        m_buttonGuessBonds.setMargin(new Insets(0,0,1,1));
        m_buttonGuessBonds.addActionListener(this);
        m_buttonGuessBonds.setToolTipText(COSMObuild.resBCbasics.getString("TT_GUESS_BONDS"));
        // Guess bonds starts enabled; a working-panel change later narrows it to MoleculeEditor
        // panels.
        m_buttonGuessBonds.setEnabled(true);
        ID_GUESS_BONDS = m_buttonGuessBonds.hashCode();
        
        // OPTIMIZE
        //----------
        // 1. run geometry pre-optimization
        m_buttonMoleculeEditor_optimize.setIcon(Resources.ICON_RUN_ORANGE_24);
        // Panel-mode buttons carry a text label, padded with two spaces, next to the icon.
        m_buttonMoleculeEditor_optimize.setText(COSMObuild.resBCbasics.getString("BTN_PRE_OPTIMIZE")+"  ");
        m_buttonMoleculeEditor_optimize.setMargin(new Insets(0,0,1,1));
        m_buttonMoleculeEditor_optimize.addActionListener(this);
        m_buttonMoleculeEditor_optimize.setToolTipText(COSMObuild.resBCbasics.getString("TT_PREOPTIMIZE"));
        // For the mode buttons, active marks the mode currently shown and enabled marks whether
        // the panel offers it. Both start false, and internalEvent sets them from hasPossibility
        // and getType.
        m_buttonMoleculeEditor_optimize.setActive(false);
        m_buttonMoleculeEditor_optimize.setEnabled(false);
        ID_MOLECULEEDITOR_OPTIMIZE = m_buttonMoleculeEditor_optimize.hashCode();

        // 1. display gradients and unconstrained geometry optimization menu
        m_buttonGradients.setIcon(Resources.ICON_GRADIENTS_24);
        m_buttonGradients.setText(COSMObuild.resBCbasics.getString("BTN_GRADIENTS")+"  ");
        m_buttonGradients.setMargin(new Insets(0,0,1,1));
        m_buttonGradients.addActionListener(this);
        m_buttonGradients.setToolTipText(COSMObuild.resBCbasics.getString("TT_DISPLAY_GRADIENTS"));
        m_buttonGradients.setActive(false);
        m_buttonGradients.setEnabled(false);
        ID_GRADIENTS = m_buttonGradients.hashCode();

        // 1. display vibrational modes menu
        m_buttonVibrations.setIcon(Resources.ICON_VIBRATIONAL_MODES_24);
        m_buttonVibrations.setText(COSMObuild.resBCbasics.getString("BTN_VIBRATION_MODES")+"  ");
        m_buttonVibrations.setMargin(new Insets(0,0,1,1));
        m_buttonVibrations.addActionListener(this);
        m_buttonVibrations.setToolTipText(COSMObuild.resBCbasics.getString("TT_DISPLAY_VIBRATION_MODES"));
        m_buttonVibrations.setActive(false);
        m_buttonVibrations.setEnabled(false);
        ID_VIBRATIONS = m_buttonVibrations.hashCode();

        // 1. display atoms in molecules menu
        m_buttonAIM.setIcon(Resources.ICON_ATOMS_IN_MOLECULES_24);
        m_buttonAIM.setText(COSMObuild.resBCbasics.getString("BTN_AIM_MODES")+"  ");
        m_buttonAIM.setMargin(new Insets(0,0,1,1));
        m_buttonAIM.addActionListener(this);
        m_buttonAIM.setToolTipText(COSMObuild.resBCbasics.getString("TT_DISPLAY_AIM_MODES"));
        m_buttonAIM.setActive(false);
        m_buttonAIM.setEnabled(false);
        ID_AIM = m_buttonAIM.hashCode();

        // 1. display structure editor menu
        m_buttonEditor.setIcon(Resources.ICON_OPEN_3D_BUILDER_24);
        m_buttonEditor.setText(COSMObuild.resBCbasics.getString("BTN_BUILDER")+"  ");
        m_buttonEditor.setMargin(new Insets(0,0,1,1));
        m_buttonEditor.addActionListener(this);
        m_buttonEditor.setToolTipText(COSMObuild.resBCbasics.getString("TT_DISPLAY_BUILDER"));
        m_buttonEditor.setActive(false);
        m_buttonEditor.setEnabled(false);
        ID_EDITOR = m_buttonEditor.hashCode();

        // 1. display internal coordinates edit menu
        m_buttonInternCoords.setIcon(Resources.ICON_INTERNAL_COORDINATES_24);
        m_buttonInternCoords.setText(COSMObuild.resBCbasics.getString("BTN_INTERNAL_COORD")+"  ");
        m_buttonInternCoords.setMargin(new Insets(0,0,1,1));
        m_buttonInternCoords.addActionListener(this);
        m_buttonInternCoords.setToolTipText(COSMObuild.resBCbasics.getString("TT_DISPLAY_INTERNAL_COORD"));
        m_buttonInternCoords.setActive(false);
        m_buttonInternCoords.setEnabled(false);
        ID_INTERNCOORDS = m_buttonInternCoords.hashCode();

        // 1. display orbitals menu
        m_buttonOrbitalView.setIcon(Resources.ICON_OPEN_PLOTTER_24);
        m_buttonOrbitalView.setText(COSMObuild.resBCbasics.getString("BTN_ORBITAL_VIEWER")+"  ");
        m_buttonOrbitalView.setMargin(new Insets(0,0,1,1));
        m_buttonOrbitalView.addActionListener(this);
        m_buttonOrbitalView.setToolTipText(COSMObuild.resBCbasics.getString("TT_DISPLAY_ORBITALS"));
        m_buttonOrbitalView.setActive(false);
        m_buttonOrbitalView.setEnabled(false);
        ID_ORBITALVIEW  = m_buttonOrbitalView.hashCode();

        // 1. display scan movie menu
        m_buttonScanMovie.setIcon(Resources.ICON_CLAPPER_BOARD_24);
        m_buttonScanMovie.setText(COSMObuild.resBCbasics.getString("BTN_SCAN")+"  ");
        m_buttonScanMovie.setMargin(new Insets(0,0,1,1));
        m_buttonScanMovie.addActionListener(this);
        m_buttonScanMovie.setToolTipText(COSMObuild.resBCbasics.getString("TT_DISPLAY_SCAN"));
        m_buttonScanMovie.setActive(false);
        m_buttonScanMovie.setEnabled(false);
        ID_SCANMOVIE = m_buttonScanMovie.hashCode();

        // display periodic settings menu
        m_buttonPeriodic.setIcon(Resources.ICON_PERIODIC_24);
        m_buttonPeriodic.setText(COSMObuild.resBCbasics.getString("BTN_PERIODIC")+"  ");
        m_buttonPeriodic.setMargin(new Insets(0,0,1,1));
        m_buttonPeriodic.addActionListener(this);
        m_buttonPeriodic.setToolTipText(COSMObuild.resBCbasics.getString("TT_PERIODIC_SETTINGS"));
        // Unlike the other mode buttons, the periodic button is not disabled here. internalEvent
        // sets only its active state, except on the atoms-in-molecules path, which also disables
        // it.
        m_buttonPeriodic.setActive(false);
        ID_PERIODIC = m_buttonPeriodic.hashCode();
        
        // export GIF button
        m_buttonGif.setIcon(Resources.ICON_PHOTO_24);
        m_buttonGif.setText(COSMObuild.resBCbasics.getString("BTN_GIF")+"  ");
        m_buttonGif.setMargin(new Insets(0,0,1,1));
        m_buttonGif.addActionListener(this);
        m_buttonGif.setToolTipText(COSMObuild.resBCbasics.getString("TT_DISPLAY_GIF"));
        m_buttonGif.setActive(false);
        // The GIF button starts enabled; a click calls saveAs on the active panel.
        m_buttonGif.setEnabled(true);
        ID_GIF = m_buttonGif.hashCode();
        
        // add controls to toolbar
        if(COSMObuild.isStandAlone()){
        	// Only a standalone run gets New and Open.
        	add(m_buttonGeneral_new);        		
        	add(m_buttonGeneral_open);
        }
        
        if(!COSMObuild.isStandAlone() && COSMObuild.getPROGRAM() != null && COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("APPLICATION_NAME_COSMOCONFX"))) {
        	// Save-and-return is added only in a hosted run whose program equals the
        	// APPLICATION_NAME_COSMOCONFX string.
        	add(m_buttonGeneral_saveTmolex);
        }
        add(m_buttonGeneral_save);
        if(COSMObuild.isStandAlone()) {
        	add(m_buttonGeneral_saveAll);
        }
        // Builder-only mode takes Save all back out. If it was never added, as in a hosted run,
        // Container.remove does nothing.
        if (COSMObuild.isOnlyBuilder()){
        	remove(m_buttonGeneral_saveAll);
        }
        addSeparator();
    	add(m_buttonGeneral_undo);
        add(m_buttonGeneral_redo);
        addSeparator();
    	// Translate is placed before rotate on the toolbar, even though rotate was configured
    	// first.
    	add(m_togglebuttonView_translate);
    	add(m_togglebuttonView_rotate);
    	add(m_togglebuttonView_zoom);
        addSeparator();
        add(m_buttonViewer3D_camera);                   
        add(m_buttonViewer3D_screenshot);                   
        addSeparator();
        // The pre-optimize button and its separator are added only in a hosted run whose program
        // is null or differs from the COSMOCONFX resource string.
        if(!COSMObuild.isStandAlone() && (COSMObuild.getPROGRAM() == null || !COSMObuild.getPROGRAM().equals(COSMObuild.resBCbasics.getString("COSMOCONFX")))) {
	        add(m_buttonMoleculeEditor_optimize);
	        addSeparator();
        }
        add(m_togglebuttonStereoRS_info);
        add(m_buttonGuessBonds);
        addSeparator(); 
        // The panel-mode buttons are added only in a hosted run that is not builder-only. In other
        // modes they stay off the toolbar, though internalEvent still updates their state.
        if (!COSMObuild.isOnlyBuilder() && !COSMObuild.isStandAlone()){
        	add(m_buttonAIM);         
	        add(m_buttonGradients);         
	        add(m_buttonVibrations);
	        add(m_buttonInternCoords);
	        add(m_buttonEditor);
	        add(m_buttonOrbitalView);
	        add(m_buttonScanMovie);
	        add(m_buttonPeriodic);
        }

        // These three event types decide when internalEvent runs: a panel switch, an undo-stack
        // change, or a periodic selection.
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_UNDO_CHANGED);
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_PERIODIC_SELECTED);
    }

    /**
     * Receives InternalEvents from subscription to  InternalEventAgents
     * @param source Object
     * @param iType int
     **/
    public void internalEvent(Object source, int iType) {
        // activate/deactivate the toggle-buttons
        m_togglebuttonView_rotate.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
        m_togglebuttonView_translate.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
        m_togglebuttonView_zoom.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);

        // update undo/redo buttons
        if(iType == InternalEventDispatcher.EVENT_UNDO_CHANGED) {
	        // In fragment mode both stay off whatever the panel is. Otherwise each needs a
	        // Restorable panel whose isRestorable or isUnRestorable returns true.
	        if (!CbConfiguration.isFragmentModi) {
		        m_buttonGeneral_undo.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Restorable&& (((Restorable)WorkingPane.getWorkingPane().getActivePanel()).isRestorable()));
		        m_buttonGeneral_redo.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Restorable&& (((Restorable)WorkingPane.getWorkingPane().getActivePanel()).isUnRestorable()));
		    } else {
		        m_buttonGeneral_undo.setEnabled(false);
		        m_buttonGeneral_redo.setEnabled(false);
		    }	        
        	return;
        } 
         
        // A panel switch works out every button again from the new active panel.
        // EVENT_PERIODIC_SELECTED matches neither branch, so it only updates the view toggles and
        // goes through the fragment check.
        if (iType == InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED) {
        	// In standalone builder-only mode the panel-mode buttons are never added, so they are
        	// just hidden. Guess bonds here needs a MoleculeEditor, as in the other
        	// modes.
        	if(COSMObuild.isOnlyBuilder() && COSMObuild.isStandAlone()) {
	        	// Save and Save as are allowed for a MoleculeEditor or an Animator3D panel; any
	        	// other panel, or none, turns them off.
	        	m_buttonGeneral_save.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor || WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
	            m_buttonGeneral_saveAs.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor || WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
	            // Save all needs at least one open panel: a count of 0 disables it, and 1 or more
	            // enables it.
	            m_buttonGeneral_saveAll.setEnabled(WorkingPane.getWorkingPane().getPanelCount() > 0);
	            m_buttonGeneral_undo.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Restorable&& (((Restorable)WorkingPane.getWorkingPane().getActivePanel()).isRestorable()));
	            m_buttonGeneral_redo.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Restorable&& (((Restorable)WorkingPane.getWorkingPane().getActivePanel()).isUnRestorable()));
	            m_buttonViewer3D_camera.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
	            // The R,S toggle and the screenshot and camera buttons follow Viewer3D, while
	            // guess bonds follows MoleculeEditor.
	            m_togglebuttonStereoRS_info.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
	            m_buttonGuessBonds.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor);  
	            m_buttonViewer3D_screenshot.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
	            // In this mode pre-optimize is hidden rather than disabled.
	            m_buttonMoleculeEditor_optimize.setVisible(false);
	            // With no active panel the mode buttons are left as they were; with one, they are
	            // hidden.
	            if (WorkingPane.getWorkingPane().getActivePanel() != null) {
		
					m_buttonAIM.setVisible(false);
		            m_buttonGradients.setVisible(false);
		
		            m_buttonVibrations.setVisible(false);
		
		            m_buttonInternCoords.setVisible(false);
		
		            m_buttonEditor.setVisible(false);
		
		            m_buttonOrbitalView.setVisible(false);
		
		            m_buttonScanMovie.setVisible(false);
		        }	
        	}
        	else {
	        	// In every other run mode the save buttons, including save-and-return, use the
	        	// same MoleculeEditor or Animator3D test.
	        	m_buttonGeneral_save.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor || WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
	            m_buttonGeneral_saveAll.setEnabled(WorkingPane.getWorkingPane().getPanelCount() > 0);
	            m_buttonGeneral_saveTmolex.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor || WorkingPane.getWorkingPane().getActivePanel() instanceof Animator3D);
	            m_buttonGeneral_undo.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Restorable&& (((Restorable)WorkingPane.getWorkingPane().getActivePanel()).isRestorable()));
	            m_buttonGeneral_redo.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Restorable&& (((Restorable)WorkingPane.getWorkingPane().getActivePanel()).isUnRestorable()));
	            m_buttonViewer3D_camera.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
	            m_togglebuttonStereoRS_info.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
	            m_buttonGuessBonds.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor);  
	            m_buttonViewer3D_screenshot.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof Viewer3D);
	            // Pre-optimize is enabled only for a MoleculeEditor; its active mark is cleared
	            // further down.
	            m_buttonMoleculeEditor_optimize.setEnabled(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor);
	
	            // Each mode button is enabled when the panel's hasPossibility reports that mode.
	            // It is set active, only while enabled, when getType() equals that mode, so a
	            // disabled button keeps its earlier active state.
	            if (WorkingPane.getWorkingPane().getActivePanel() != null) {
	
	                m_buttonGradients.setEnabled(WorkingPane.getWorkingPane().getActivePanel().hasPossibility(WorkingPanel.GRADIENT_VIEW));
	                if (m_buttonGradients.isEnabled())
	                    m_buttonGradients.setActive(WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.GRADIENT_VIEW&& WorkingPane.getWorkingPane().getActivePanel().hasPossibility(WorkingPanel.GRADIENT_VIEW));
	
	                m_buttonVibrations.setEnabled(WorkingPane.getWorkingPane().getActivePanel().hasPossibility(WorkingPanel.VIBRATIONAL_MODES));
	                if (m_buttonVibrations.isEnabled())
	                    m_buttonVibrations.setActive(WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.VIBRATIONAL_MODES);
	
	                m_buttonInternCoords.setEnabled(WorkingPane.getWorkingPane().getActivePanel().hasPossibility(WorkingPanel.INTERNAL_COORDS));
	                if (m_buttonInternCoords.isEnabled())
	                    m_buttonInternCoords.setActive(WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.INTERNAL_COORDS);
	
	                m_buttonEditor.setEnabled(WorkingPane.getWorkingPane().getActivePanel().hasPossibility(WorkingPanel.BUILDER));
	                if (m_buttonEditor.isEnabled())
	                    m_buttonEditor.setActive(WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.BUILDER);
	
	                m_buttonOrbitalView.setEnabled(WorkingPane.getWorkingPane().getActivePanel().hasPossibility(WorkingPanel.MOLECULEAR_ORBITALS));
	                if(m_buttonOrbitalView.isEnabled())
	                    m_buttonOrbitalView.setActive(WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.MOLECULEAR_ORBITALS);
	
	                m_buttonScanMovie.setEnabled(WorkingPane.getWorkingPane().getActivePanel().hasPossibility(WorkingPanel.SCAN_MOVIE));
	                if(m_buttonScanMovie.isEnabled())
	                    m_buttonScanMovie.setActive(WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.SCAN_MOVIE);
	                // set active periodic settings button?
	                if(WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor && WorkingPane.getWorkingPane().getActivePanel().getMolecule().getPeriodicity() != null && !m_buttonPeriodic.isActive()) {
	                    m_buttonPeriodic.doClick();
	                }
	                // After a panel change, pre-optimize never stays marked active.
	                if(m_buttonMoleculeEditor_optimize.isEnabled()) {
	                    m_buttonMoleculeEditor_optimize.setActive(false);
	                }            		
	               
	                // The periodic active state is read from the panel type as it stands after any
	                // click above: a PERIODIC_VIEWER panel shows it active, and any other type
	                // clears it.
	                m_buttonPeriodic.setActive(WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.PERIODIC_VIEWER);
	                // For an atoms-in-molecules molecule in a MoleculeEditor, the AIM button
	                // reflects the AIM_MODES type. disableAllButtonsForUseAIM then switches off
	                // most other tools, both here and on BuildToolbar.
	                if (WorkingPane.getWorkingPane().getActivePanel() instanceof MoleculeEditor && WorkingPane.getWorkingPane().getActivePanel().getMolecule().isAim()) {
	                    m_buttonAIM.setActive(WorkingPane.getWorkingPane().getActivePanel().getType() == WorkingPanel.AIM_MODES);
	                    disableAllButtonsForUseAIM();
	                }
	            } else {
	                // With no active panel, every mode button except periodic is disabled and made
	                // inactive.
	                m_buttonAIM.setEnabled(false);
	                m_buttonAIM.setActive(false);
	                m_buttonGradients.setEnabled(false);
	                m_buttonGradients.setActive(false);
	                m_buttonVibrations.setEnabled(false);
	                m_buttonVibrations.setActive(false);
	                m_buttonInternCoords.setEnabled(false);
	                m_buttonInternCoords.setActive(false);
	                m_buttonEditor.setEnabled(false);
	                m_buttonEditor.setActive(false);
	                m_buttonOrbitalView.setEnabled(false);
	                m_buttonOrbitalView.setActive(false);
	                m_buttonScanMovie.setEnabled(false);
	                m_buttonScanMovie.setActive(false);
	            }
	        }
        }
        
        // Reached after a panel change or a periodic selection: fragment mode overrides whatever
        // the branches above set for undo and redo.
        if(CbConfiguration.isFragmentModi) {
            m_buttonGeneral_undo.setEnabled(false);
            m_buttonGeneral_redo.setEnabled(false);
        }
    }

    /**
     * Disables the buttons which cannot be used for an atoms-in-molecules molecule.
     */
    private void disableAllButtonsForUseAIM(){

        // disable the buttons
        m_buttonGradients.setEnabled(false);
        m_buttonGradients.setActive(false);
        m_buttonVibrations.setEnabled(false);
        m_buttonVibrations.setActive(false);
        m_buttonInternCoords.setEnabled(false);
        m_buttonInternCoords.setActive(false);
        m_buttonEditor.setEnabled(false);
        m_buttonEditor.setActive(false);
        m_buttonOrbitalView.setEnabled(false);
        m_buttonOrbitalView.setActive(false);
        m_buttonScanMovie.setEnabled(false);
        m_buttonScanMovie.setActive(false);
        m_buttonPeriodic.setEnabled(false);
        m_buttonPeriodic.setActive(false);
        m_buttonMoleculeEditor_optimize.setEnabled(false);
        m_buttonMoleculeEditor_optimize.setActive(false);
        m_buttonGeneral_undo.setEnabled(false);
        m_buttonGeneral_undo.setActive(false);
        m_buttonGeneral_redo.setEnabled(false);
        m_buttonGeneral_redo.setActive(false);
        m_buttonGuessBonds.setEnabled(false);
        m_buttonGuessBonds.setActive(false);
        m_togglebuttonStereoRS_info .setEnabled(false);
        m_togglebuttonStereoRS_info .setActive(false);

        // disable the tools of the build toolbar
        BuildToolbar.getToolbar().m_togglebuttonTool_bondAngle.setEnabled(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_bondAngle.setActive(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_fragment.setEnabled(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_fragment.setActive(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_mutation.setEnabled(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_mutation.setActive(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_paint.setEnabled(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_paint.setActive(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_rotate.setEnabled(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_rotate.setActive(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_scale.setEnabled(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_scale.setActive(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_torsion.setEnabled(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_torsion.setActive(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_translate.setEnabled(false);
        BuildToolbar.getToolbar().m_togglebuttonTool_translate.setActive(false);
        BuildToolbar.getToolbar().m_createBond.setEnabled(false);
        BuildToolbar.getToolbar().m_createBond.setActive(false);
        BuildToolbar.getToolbar().m_removeBond.setEnabled(false);
        BuildToolbar.getToolbar().m_removeBond.setActive(false);
        // The AIM button itself also ends disabled, after internalEvent has set its active state
        // from the panel type.
        m_buttonAIM.setEnabled(false);

    }


    /**
     * Triggers the Button with the given ID
     * @param iID int
     **/
    public void triggerButton(int iID) {
        // Lets other code press a button by its ID. doClick fires the same listeners as a real
        // click, so the effect is whatever actionPerformed (and, for the R,S toggle,
        // itemStateChanged) does for that source. IDs that match no branch, including undo, redo,
        // save-and-return, GIF and the view-mode IDs, are ignored.
        if (iID == ID_GENERAL_NEW) m_buttonGeneral_new.doClick();
        else if (iID == ID_GENERAL_OPEN) m_buttonGeneral_open.doClick();
        else if (iID == ID_GENERAL_SAVE) m_buttonGeneral_save.doClick();
        else if (iID == ID_GENERAL_SAVEALL) m_buttonGeneral_saveAll.doClick();
        else if (iID == ID_GENERAL_SAVE_AS) m_buttonGeneral_saveAs.doClick();
        else if (iID == ID_VIEWER3D_CAMERA) m_buttonViewer3D_camera.doClick();
        else if (iID == ID_VIEWER3D_SCREENSHOT) m_buttonViewer3D_screenshot.doClick();
        else if (iID == ID_STEREO_RS) m_togglebuttonStereoRS_info.doClick();
        else if (iID == ID_GUESS_BONDS) m_buttonGuessBonds.doClick();
        else if (iID == ID_MOLECULEEDITOR_OPTIMIZE) m_buttonMoleculeEditor_optimize.doClick();
        else if (iID == ID_MOLECULEEDITOR_OPTIMIZE_MOPAC) {return;}
        else if (iID == ID_VIBRATIONS) m_buttonVibrations.doClick();
        else if (iID == ID_AIM) m_buttonAIM.doClick();
        else if (iID == ID_GRADIENTS) m_buttonGradients.doClick();
        else if (iID == ID_EDITOR) m_buttonEditor.doClick();
        else if (iID == ID_INTERNCOORDS) m_buttonInternCoords.doClick();
        else if (iID == ID_ORBITALVIEW) m_buttonOrbitalView.doClick();
        else if (iID == ID_SCANMOVIE) m_buttonScanMovie.doClick();
        else if (iID == ID_PERIODIC) m_buttonPeriodic.doClick();
    }

    /**
     * Called, if a ActionEvent was fired
     * @param e ActionEvent
     **/
    public void actionPerformed(ActionEvent e) {
        
    	// Every action, including the AIM button's own, first clears the space-pressed flag and
    	// disables and deactivates the AIM button, before the source is dispatched.
    	CbConfiguration.isSPACEPressed = false;
        m_buttonAIM.setEnabled(false);
        m_buttonAIM.setActive(false);
        
        // Sources are dispatched by hash code. New, Open and save-and-return work with or without
        // an active panel; all other sources are handled only while a panel is active.
        if (e.getSource().hashCode() == ID_GENERAL_NEW)
            Session.getSession().actionNew();
        else if (e.getSource().hashCode() == ID_GENERAL_OPEN) {
            // Open loads a plot when a Plotter is active and an editable structure otherwise,
            // including when no panel is active.
            if (WorkingPane.getWorkingPane().getActivePanel() instanceof Plotter)
                Session.getSession().actionOpenPlot();
            else 
                Session.getSession().actionOpenEditable();
        } else if (e.getSource().hashCode() == ID_GENERAL_SAVETMOLEX){ 
        	WorkingPane.getWorkingPane().commitAndExit(false);        	
        } else if (WorkingPane.getWorkingPane().getActivePanel() != null) {
            // From here on the active panel is non-null. The mode-button branches below cast it to
            // Viewer3D, so they require that panel type, and any other type throws
            // ClassCastException.
            if (e.getSource().hashCode() == ID_GENERAL_SAVE) WorkingPane.getWorkingPane().getActivePanel().save();
            else if (e.getSource().hashCode() == ID_GENERAL_SAVE_AS) WorkingPane.getWorkingPane().getActivePanel().saveAs();
            else if (e.getSource().hashCode() == ID_GENERAL_SAVEALL) WorkingPane.getWorkingPane().saveAllPanels();
            else if (e.getSource().hashCode() == ID_GENERAL_UNDO) {
                // Undo and redo do nothing on a panel that is not Restorable.
                if (WorkingPane.getWorkingPane().getActivePanel() instanceof Restorable)
                    ((Restorable)WorkingPane.getWorkingPane().getActivePanel()).restore();}
            else if (e.getSource().hashCode() == ID_GENERAL_REDO) {
                if (WorkingPane.getWorkingPane().getActivePanel() instanceof Restorable)
                    ((Restorable)WorkingPane.getWorkingPane().getActivePanel()).unRestore();}
            else if (e.getSource().hashCode() == ID_GRADIENTS) ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),
                    ViewerEvent.GRADIENTS);
            else if (e.getSource().hashCode() == ID_SCANMOVIE)  ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),
                    ViewerEvent.SCAN_MOVIE);
            else if (e.getSource().hashCode() == ID_VIBRATIONS)  ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),
                    ViewerEvent.VIBRATIONS);
            else if (e.getSource().hashCode() == ID_AIM)  ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),
                    ViewerEvent.AIM);
            else if (e.getSource().hashCode() == ID_EDITOR) ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),
                    ViewerEvent.EDITOR);
            else if (e.getSource().hashCode() == ID_INTERNCOORDS) ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),
                    ViewerEvent.INTERCOORDS);
            else if (e.getSource().hashCode() == ID_ORBITALVIEW) ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),
                    ViewerEvent.MOLECULAR_ORBITALS);
            else if (e.getSource().hashCode() == ID_PERIODIC) {
                // Flips the periodic active mark. When this is reached through the click in
                // internalEvent, it goes from inactive to active, so the editor button is marked
                // active too.
                m_buttonPeriodic.setActive(!m_buttonPeriodic.isActive());
                BuildToolbar.getToolbar().m_togglebuttonTool_select.doClick();
                ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).fireViewerEvent(WorkingPane.getWorkingPane().getActivePanel(),
                        ViewerEvent.PERIODIC);
                if(m_buttonPeriodic.isActive()) m_buttonEditor.setActive(true);
            } else if (e.getSource().hashCode() == ID_STEREO_RS) { // check for molecule and stereo information
                // The toggle's selection has already changed when the action fires, so
                // actionStereoRS reads the new state.
                actionStereoRS();
            } else if (e.getSource().hashCode() == ID_GUESS_BONDS) {
                // Records whether the R,S display was on. If it was, stereo information is
                // recomputed after the bond orders are guessed, and the toggle is set selected
                // again.
                boolean bRSButton = false;
                if(m_togglebuttonStereoRS_info.isSelected()) {
                    bRSButton = true;
                }
                else {
                    bRSButton = false;
                }
                // Nothing is guessed for a molecule of more than 222 atoms;
                // checkMoleculeForCOSMOfrag then shows a message and returns false.
                if(checkMoleculeForCOSMOfrag()){
                    ((MoleculeEditor)WorkingPane.getWorkingPane().getActivePanel()).actionGuessBondsOrder();
                    if(bRSButton) {
                        // The temp path is the application directory, the file separator, and the
                        // FN_DEF_TEMP_MOLECULE resource name, the same path that actionStereoRS
                        // builds.
                        String tmpFilename = CbConfiguration.getApplDirectory() + File.separator + CbConfiguration.resBCbasics.getString("FN_DEF_TEMP_MOLECULE");
                        ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).guessStereoInformation(true, tmpFilename);
                        m_togglebuttonStereoRS_info.setSelected(bRSButton);
                    }
                }
            }  else if (e.getSource().hashCode() == ID_GIF) {
            	// The GIF button uses the panel's saveAs.
            	WorkingPane.getWorkingPane().getActivePanel().saveAs();
            } else if (WorkingPane.getWorkingPane().getActivePanel() != null) {
                // Any other source, such as camera, screenshot or pre-optimize, is handed to the
                // active panel as its hash code, which the panel can compare with the public IDs.
                WorkingPane.getWorkingPane().getActivePanel().toolbarButtonPressed(e.getSource().hashCode());
            }
        }
    }

    /**
     * Shows or hides the stereo (R,S) information of the active molecule.
     */
    public void actionStereoRS() {
        // The path is built from the application directory and the FN_DEF_TEMP_MOLECULE resource,
        // and is shared with the guess-bonds path in actionPerformed.
        String tmpFilename = CbConfiguration.getApplDirectory() + File.separator + CbConfiguration.resBCbasics.getString("FN_DEF_TEMP_MOLECULE");
        // The size limit is checked first; a molecule that is too large gets a message and nothing
        // else happens.
        if(checkMoleculeForCOSMOfrag()) {// before run for using in COSMOfrag
            // Only when the display is turned on is the molecule written to the temp XYZ file
            // before guessStereoInformation is called. Turning it off passes the same path without
            // writing anything.
            if (m_togglebuttonStereoRS_info.isSelected())
                WorkingPane.getWorkingPane().getActivePanel().saveTempXYZ(tmpFilename);

            ((Viewer3D)WorkingPane.getWorkingPane().getActivePanel()).guessStereoInformation(m_togglebuttonStereoRS_info.isSelected(), tmpFilename);
        }
    }

    /**
     * check molecule for use in COSMOfrag
     * @return boolean (true: it could be used in, false: more than 222 atoms)
     */
    public boolean checkMoleculeForCOSMOfrag() {
        // Requires an active panel that has a molecule. For example, 222 atoms returns true, while
        // 223 atoms shows the MESS_MOLECULE_TOO_LARGE dialog over the main window and returns
        // false.
        if (WorkingPane.getWorkingPane().getActivePanel().getMolecule().getAtomCount() <= 222)
            return true;
        else {
            JOptionPane.showMessageDialog(COSMObuild.getCOSMOBuild(), CbConfiguration.resBCbasics.getString("MESS_MOLECULE_TOO_LARGE") );
            return false;
        }
    }

    /**
     * Itemlistener
     * @param e ItemEvent
     */
    public void itemStateChanged(ItemEvent e) {

        // Item events fire on both select and deselect, and each view toggle's active look copies
        // its selected state. Inside the ButtonGroup, switching modes produces one deselect and
        // one select event.
        if (e.getSource().equals(m_togglebuttonView_rotate))
            m_togglebuttonView_rotate.setActive(m_togglebuttonView_rotate.isSelected());
        else if (e.getSource().equals(m_togglebuttonView_translate))
            m_togglebuttonView_translate.setActive(m_togglebuttonView_translate.isSelected());
        else if (e.getSource().equals(m_togglebuttonView_zoom))
            m_togglebuttonView_zoom.setActive(m_togglebuttonView_zoom.isSelected());
        // The R,S toggle's look is updated the same way; its action listener does the computing.
        if (e.getSource().equals(m_togglebuttonStereoRS_info))
            m_togglebuttonStereoRS_info.setActive(m_togglebuttonStereoRS_info.isSelected());

        // Every item change of the four toggles is passed to the active panel as the source's hash
        // code and its new selected state. With no panel, only the button's look is updated.
        if (WorkingPane.getWorkingPane().getActivePanel() != null)
            WorkingPane.getWorkingPane().getActivePanel().toolbarButtonToggled(e.getSource().hashCode(), ((JToggleButton)e.getSource()).isSelected());
    }

    /**
     * Toggles the button with the given ID
     * @param iID int
     * @param fToggled boolean
     **/
    public void toggleButton(int iID, boolean fToggled) {
        // Only the rotate ID is honoured, and only while that button is enabled. setSelected
        // raises an item event when the selection really changes, so the panel also hears of it
        // through itemStateChanged.
        if (iID == ID_VIEW_ROTATE && m_togglebuttonView_rotate.isEnabled()) {
            m_togglebuttonView_rotate.setSelected(fToggled);
            m_togglebuttonView_rotate.setActive(fToggled);
        }
    }

    /**
     * Notifies the active panel that the rotate view button is toggled on.
     */
    public void setToggleButtonViewRotate() {
        // Tells the active panel that rotate is on without changing the button's selection or
        // active look; an active panel is required.
        WorkingPane.getWorkingPane().getActivePanel().toolbarButtonToggled(m_togglebuttonView_rotate.hashCode() , true);
    }


    /* ToolbarButtons */
    /**
     * @return Returns the m_togglebuttonView_rotate.
     */
    public CbToggleButton getM_togglebuttonView_rotate() {
        // These getters return the live button objects, so callers can change their state
        // directly.
        return m_togglebuttonView_rotate;
    }
    
    /**
     * @return Returns the m_togglebuttonView_translate.
     */
    public CbToggleButton getM_togglebuttonView_translate() {
        return m_togglebuttonView_translate;
    }
    
    /**
     * @return Returns the m_togglebuttonView_zoom.
     */
    public CbToggleButton getM_togglebuttonView_zoom() {
        return m_togglebuttonView_zoom;
    }
    
    /**
     * @return Returns the m_buttonGradients.
     */
    public CbButtonTT getM_buttonGradients() {
        return m_buttonGradients;
    }
    /**
     * @return Returns the m_buttonVibrations.
     */
    public CbButtonTT getM_buttonVibrations() {
        return m_buttonVibrations;
    }

    /**
     * @return Returns the m_buttonAIM.
     */
    public CbButtonTT getM_buttonAIM() {
        return m_buttonAIM;
    }

    /**
     * @return Returns the m_buttonEditor.
     */
    public CbButtonTT getM_buttonEditor() {
        return m_buttonEditor;
    }
    /**
     * @return Returns the m_buttonInternCoords.
     */
    public CbButtonTT getM_buttonInternCoords() {
        return m_buttonInternCoords;
    }
    /**
     * @return Returns the m_buttonOrbitalView.
     */
    public CbButtonTT getM_buttonOrbitalView() {
        return m_buttonOrbitalView;
    }
    /**
     * @return Returns the m_buttonScanMovie.
     */
    public CbButtonTT getM_buttonScanMovie() {
        return m_buttonScanMovie;
    }
    /**
     * @return Returns the m_buttonPeriodic.
     */
    public CbButtonTT getM_buttonPeriodic() {
        return m_buttonPeriodic;
    }

    /**
     * @return Returns the m_buttonGuessBonds.
     */
    public CbButtonTT getM_buttonGuessBonds() {
        return m_buttonGuessBonds;
    }
    /**
     * @return Returns the m_togglebuttonStereoRS_info.
     */
    public CbToggleButton getM_togglebuttonStereoRS_info() {
        return m_togglebuttonStereoRS_info;
    }

}
