/*
 * Builds a modal preferences dialog whose pages sit in a CardLayout and are chosen by clicking a
 * row of icon panels, with Defaults, Save and Cancel buttons below. The buttons, checkboxes and
 * icon panels wired here all report to actionPerformed, which switches cards, opens file choosers,
 * resets the shown card from defaultPreferences, or saves. setAll fills the widgets from the user
 * preferences that preferencesHandler returns, so the handler must be set before setAll is called.
 * Saving runs the save* methods to copy widget values back, hands the result to the handler,
 * rebuilds the layout and writes the settings. The layout code shares one mutable constraints
 * object, and the chosen font lives in static fields that updateFont applies to the whole look and
 * feel.
 */
package de.zenrinia.cosmobasics.dialogs;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbIconPanel;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.xml.CbPreferencesHandler;
import de.zenrinia.cosmobasics.model.BasicProcessHandler;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.machineManagement.MachineManagementPanel;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static de.zenrinia.cosmobasics.compounds.CbGbConstraints.GBC_INSETS;
import static de.zenrinia.cosmobasics.compounds.CbGbConstraints.INSETS_LEFT_SPACE;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_BOOKLET_COGWHEEL_48;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_COGWHEEL_48;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_DATABASE_48;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_FOLDER_16;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_MONITOR_48;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_REMOTE_SETTINGS_48;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_STAR_FILLED_48;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_TABLE_48;
import static de.zenrinia.cosmobasics.constants.Resources.ICON_WINDOW_COGWHEEL_48;
import static de.zenrinia.cosmobasics.constants.Resources.PHYSICAL_MEMORY_OF_MACHINE_MB;
import static de.zenrinia.cosmobasics.constants.Resources.PROCESSORS_OF_MACHINE;

/**
 * Subclasses must implement updateInvisibleComponents and may override the
 * init/set/setDefault/save hooks for the compound, favorites and result cards, which do nothing
 * here. They must also assign preferencesHandler and defaultPreferences, because the constructor
 * sets neither and setAll and the Defaults button read them.
 */
public abstract class CbPreferencesDialog extends JDialog implements ActionListener {

    /**
     * Codes passed to setUserDirectories to pick which text field a file chooser reads from and
     * writes back to. The values are not consecutive; any code not listed here makes
     * setUserDirectories do nothing.
     */
    public static final int USE_FOR_USER_DIR = 0;
    public static final int USE_FOR_USER_DATA = 1;
    public static final int USE_FOR_BINARY = 2;
    public static final int USE_FOR_TX = 6;
    public static final int USE_FOR_ADOBE_PATH = 11;
    /**
     * One constraints object is reused by every layout method in this class. Each method sets the
     * anchor, weights, insets and gridwidth it needs before adding components, because values left
     * by the previous method would otherwise carry over. GridBagLayout copies the constraints on
     * each add, so changing gbc later does not move components that were already placed.
     */
    protected CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    protected final GridBagLayout gbl = new GridBagLayout();
    protected final CardLayout cardLayout = new CardLayout();
    /**
     * Card names come from the resource bundle, so the localized label is also the CardLayout key.
     * The same strings are given to the icon panels, and showCard and setIconSelected compare
     * against them.
     */
    public static final String CARD_GENERAL = CbConfiguration.resBCbasics.getString("LAB_CARD_GENERAL");
    public static final String CARD_APPEARANCE = CbConfiguration.resBCbasics.getString("LAB_CARD_APPEARANCE");
    public static final String CARD_JOBS = CbConfiguration.resBCbasics.getString("LAB_CARD_JOBS");
    public static final String CARD_PROCESSING = CbConfiguration.resBCbasics.getString("LAB_CARD_PROCESSING");
    public static final String CARD_COMPOUNDS = CbConfiguration.resBCbasics.getString("LAB_CARD_COMPOUNDS");
    public static final String CARD_FAVORITES = CbConfiguration.resBCbasics.getString("LAB_CARD_FAVORITES");
    public static final String CARD_RESULTS = CbConfiguration.resBCbasics.getString("LAB_CARD_RESULTS");
    public static final String CARD_REMOTE_JOBS = CbConfiguration.resBCbasics.getString("LAB_CARD_REMOTE_JOBS");
    protected CbIconPanel ipGeneral, ipAppearance, ipJobs, ipProcessing, ipCompounds, ipFavorites, ipResults, ipRemoteJobs;
    /**
     * Each card's content panel starts with an empty title. Every panel shares the gbl layout
     * instance.
     */
    protected CbPanel pGeneral = new CbPanel(gbl, ""), pAppearance = new CbPanel(gbl, ""), pJobs = new CbPanel(gbl, ""), pProcessing = new CbPanel(gbl, ""),
            pCompounds = new CbPanel(gbl, ""), pFavorites = new CbPanel(gbl, ""), pResults = new CbPanel(gbl, ""), pRemoteMachines = new CbPanel(gbl, "");
    protected MachineManagementPanel machineManagementPanel;
    protected JScrollPane spAll;
    protected CbPanel pAll, pPreferences, pButtons;
    protected CbButton btnCancel = new CbButton(CbConfiguration.resBCbasics.getString("BTN_CANCEL")),
            btnDefault = new CbButton(CbConfiguration.resBCbasics.getString("BTN_DEFAULTS")),
            btnSave = new CbButton(CbConfiguration.resBCbasics.getString("BTN_SAVE"));
    /**
     * pGeneralExtApps is created with a titled border but is not added to any panel in this class.
     */
    protected CbPanel pGeneralExtApps = new CbPanel(gbl, CbConfiguration.resBCbasics.getString("PT_EXTERN_APPLICATIONS"));
    protected final CbCheckBox cbStartWithEmptyProject = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_START_WITH_EMPTY_PROJECT")),
            cbCheckForUpdates = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_CHECK_FOR_UPDATES")),
            cbSwitchOffJavaExceptionWarning = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_SWITCH_OFF_JAVA_EXCEPTION_WARNING")),
            cbUseUserDir = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_USER_DIRECTORY")),
            cbUseDataDir = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_DATA_DIRECTORY")),
            cbUseAdobePath = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_ADOBE_PATH"));
    protected final CbButton btnBrowseUserDir = new CbButton(ICON_FOLDER_16),
            btnBrowseDataDir = new CbButton(ICON_FOLDER_16),
            btnBrowseAdobePath = new CbButton(ICON_FOLDER_16);
    protected CbTextField tfUserDir, tfDataDir, tfAdobeReaderPath;
    protected CbPanel pCheckForUpdates;
    protected final CbComboBox cbbUpdateInterval = new CbComboBox(new String[]{
        CbConfiguration.resBCbasics.getString("KEY_INTERVAL_NEVER"),
        CbConfiguration.resBCbasics.getString("KEY_INTERVAL_MONTHLY"),
        CbConfiguration.resBCbasics.getString("KEY_INTERVAL_WEEKLY"),
        CbConfiguration.resBCbasics.getString("KEY_INTERVAL_ON_EVERY_START")});
    protected final CbLabel lbInterval = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_INTERVAL")),
            lbLastUpdate = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_LAST_UPDATE"));
    /**
     * Holds the last update date shown under the update options. initCheckForUpdates makes it
     * read-only.
     */
    protected final CbTextField tfLastUpdate = new CbTextField(" ");
    protected final CbButton btnReset = new CbButton(CbConfiguration.resBCbasics.getString("BTN_RESET"));
    protected final CbLabel lbLayoutStyle = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_LAYOUT_STYLE"));
    /**
     * Offers the layout styles that CbPreferences lists. Selections are converted between the list
     * text and the stored int by getLayoutStyleFromString and getLayoutStyleFromInt.
     */
    protected final CbComboBox csLayoutStyle = new CbComboBox(CbPreferences.getLayoutStyleList().toArray(new String[0]));
    /**
     * Font choices are stored as indexes. APP_FONT_* indexes both FONTS, for the combo box text,
     * and the switch in updateFont, for the family name.
     */
    public static final int APP_FONT_DEFAULT = 0;
    public static final int APP_FONT_SYSTEM_DIALOG = 1;
    public static final int APP_FONT_SANS_SERIF = 2;
    public static final int APP_FONT_SERIF = 3;
    /**
     * Static and public, so the value is shared by every instance and by the rest of the
     * application. setFONT_TYPE also reapplies the font, while a direct assignment does not.
     */
    public static int FONT_TYPE = APP_FONT_DEFAULT;
    protected static final String[] FONTS = {CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_DEFAULT"),
        CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM"),
        CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM_SANS_SERIF"),
        CbConfiguration.resBCbasics.getString("DEF_VALUE_FONT_SYSTEM_SERIF")};
    /**
     * Sizes in points, as strings, so the combo box can show them directly. FONT_SIZE and
     * FONT_SIZE_DEFAULT index this array: index 3 gives "11", and index 6 gives "15".
     */
    public static final String[] FONT_SIZES = {"8", "9", "10", "11", "12", "13", "15"};
    /**
     * This index into FONT_SIZES is shared application-wide. A value outside 0 to 6 makes
     * updateFont and getFontSizeAsInt throw ArrayIndexOutOfBoundsException.
     */
    public static int FONT_SIZE = 3;
    protected static final int FONT_SIZE_DEFAULT = 3;
    protected final CbLabel lbFontType = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_FONT_TYPE")),
            lbFontSize = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_FONT_SIZE"));
    protected final CbComboBox cbFont = new CbComboBox(FONTS);
    protected final CbComboBox cbFontSize = new CbComboBox(FONT_SIZES);
    protected final CbLabel lblBinary = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_APPLICATION_EXE_PATH"));
    protected final CbButton btnBrowseBinary = new CbButton(ICON_FOLDER_16);
    protected final CbTextField tfBinary = new CbTextField(" ");
    protected final CbLabel lbTmoleXdir = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_TMOLEX_DIR"));
    protected final CbTextField tfTmoleXdir = new CbTextField(" ");
    protected final CbButton btnBrowseTmoleXdir = new CbButton(ICON_FOLDER_16);
    protected final CbCheckBox cbShowMemoryUsage = new CbCheckBox(CbConfiguration.resBCbasics.getString("RB_SHOW_MEMORY_USAGE"));
    /**
     * The CPU and memory value labels are filled once, when the object is created, from the
     * machine figures in Resources. They are never updated afterwards.
     */
    protected final CbLabel lbCpusOfMachine = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_CPUS_OF_MACHINE")),
            lbCpusOfMachineValue = new CbLabel(String.valueOf(PROCESSORS_OF_MACHINE), CbLabel.SHOW_VALUE),
            lbCpusToUse = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_CPUS_TO_USE"));
    protected final CbTextField tfCpuToUse = new CbTextField(CbConfiguration.resBCbasics.getString("DEF_VALUE_1"));
    protected final CbLabel lbCpusToUsePerJob = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_CPUS_TO_USE_PER_JOB"));
    protected final CbTextField tfCpuToUsePerJob = new CbTextField(CbConfiguration.resBCbasics.getString("DEF_VALUE_1"));
    protected final CbLabel lbTotalPhysicalMemorySize = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_TOTAL_PHYSICAL_MEMORY_SIZE")),
            lbTotalPhysicalMemorySizeValue = new CbLabel(PHYSICAL_MEMORY_OF_MACHINE_MB, CbLabel.SHOW_VALUE),
            lbMaxMemorySizeToUse = new CbLabel(CbConfiguration.resBCbasics.getString("LAB_MAX_MEMORY_TO_USE"));
    protected final CbTextField tfMaxMemorySizeToUse = new CbTextField(CbConfiguration.resBCbasics.getString("DEF_VALUE_1024"));
    /**
     * Filled in initBasicDialog in the order the icons are added. setIconSelected walks this list
     * to mark the icon for the current card.
     */
    protected ArrayList<CbIconPanel> cbIconPanelList;
    /**
     * Kept as a Window so the dialog can be centred on it. The reset and Java-warning branches of
     * actionPerformed cast it to ErrorInformationFrame, so the owner must be one for those actions
     * to work.
     */
    protected final Window parent;
    protected boolean netbookModus = false;
    /**
     * Name of the card to show. It defaults to the same bundle key as CARD_GENERAL, so the General
     * card opens unless the constructor receives a non-empty preset.
     */
    protected String preset = CbConfiguration.resBCbasics.getString("LAB_CARD_GENERAL");
    protected CbPreferencesHandler preferencesHandler;
    protected CbPreferences userPreferences, defaultPreferences;
    /**
     * Initial window size. initBasicDialog separately sets a preferred size of 700x600 on the
     * inner panel pAll.
     */
    public final static Dimension DEFAULT_DIMENSION = new Dimension(780, 700);
    /**
     * Placeholder path text. Ticking the user-directory or data-directory checkbox replaces it
     * with the application directory. The comparison is made on trimmed text.
     */
    public final static String SELECT_YOUR_PATH = "select your path";

    /**
     * preset must not be null, because isEmpty is called on it. An empty string keeps the General
     * card. The application name decides which remote-path flags the machine management panel
     * receives: COSMOthermX turns on both, COSMOconfX only the conf path, and every other
     * application neither.
     */
    public CbPreferencesDialog(Window owner, String preset, BasicProcessHandler processHandler) {
        super(owner, JDialog.ModalityType.APPLICATION_MODAL);
        parent = owner;
        if (!preset.isEmpty()) {
            this.preset = preset;
        }
        boolean hasCosmothermPath = false, hasCosmoconfPath = false;
        if (CbConfiguration.APPLICATION.equals("COSMOthermX")) {
            hasCosmothermPath = true;
            hasCosmoconfPath = true;
        } else if (CbConfiguration.APPLICATION.equals("COSMOconfX")) {
            hasCosmoconfPath = true;
        }
        // TmateX uses a different MachineManagementPanel constructor. COSMOquick gets no panel at
        // all, which leaves the remote-jobs card empty and also keeps its icon out of the layout.
        if (CbConfiguration.APPLICATION.equals("TmateX")) {
            machineManagementPanel = new MachineManagementPanel(true, this, null, hasCosmoconfPath, hasCosmothermPath, processHandler, false);
        } else if (CbConfiguration.APPLICATION.equals("COSMOquick")) {
            machineManagementPanel = null;
        } else {
            machineManagementPanel = new MachineManagementPanel(this, null, hasCosmoconfPath, hasCosmothermPath, processHandler);
        }
        this.setTitle(CbConfiguration.resBCbasics.getString("DT_PREFERENCES"));
        this.setLayout(gbl);
        // initBasicDialog must run before showCard, because showCard needs pPreferences and the
        // icon list that it creates. It must also run before setDefaultButton, because initButtons
        // replaces btnCancel and the default button has to be the instance that is actually shown.
        initBasicDialog();
        showCard(this.preset);
        this.setSize(DEFAULT_DIMENSION);
        this.setLocationRelativeTo(parent);
        this.getRootPane().setDefaultButton(btnCancel);
        // Closing the window with the title-bar control goes through closeDialog, the same path as
        // Cancel, so subclasses that override closeDialog see both.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                CbPreferencesDialog.this.closeDialog();
            }
        });
    }

    public abstract void updateInvisibleComponents();

    /**
     * Switches the visible card and records it in preset. On the remote-jobs card the Defaults,
     * Save and Cancel buttons are hidden, so that card has no save path here. The icon highlight
     * is then updated to match.
     */
    public final void showCard(String preset) {
        this.preset = preset;
        cardLayout.show(pPreferences, preset);
        if (preset.equals(CARD_REMOTE_JOBS)) {
            btnDefault.setVisible(false);
            btnSave.setVisible(false);
            btnCancel.setVisible(false);
        } else {
            btnDefault.setVisible(true);
            btnSave.setVisible(true);
            btnCancel.setVisible(true);
        }
        setIconSelected();
    }

    /**
     * Hides the dialog and then disposes it. Subclasses can override this method to add work to
     * every close path, including Save, Cancel, the window close button and reset.
     */
    protected void closeDialog() {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Builds the dialog frame: icon row, card panel and button row, all inside pAll. pAll is not
     * added to the dialog here; setAll does that later. The init* calls fill the card panels
     * before they are registered with the CardLayout under the card names.
     */
    private void initBasicDialog() {
        pAll = new CbPanel(gbl);
        pPreferences = new CbPanel(cardLayout);
        pButtons = new CbPanel(gbl);
        ipGeneral = new CbIconPanel(ICON_WINDOW_COGWHEEL_48, CARD_GENERAL, CARD_GENERAL, this);
        // General is marked selected at construction time. showCard, called from the constructor,
        // then recomputes every highlight from preset.
        ipGeneral.setIsSelected(true);
        ipAppearance = new CbIconPanel(ICON_MONITOR_48, CARD_APPEARANCE, CARD_APPEARANCE, this);
        ipJobs = new CbIconPanel(ICON_BOOKLET_COGWHEEL_48, CARD_JOBS, CARD_JOBS, this);
        ipProcessing = new CbIconPanel(ICON_COGWHEEL_48, CARD_PROCESSING, CARD_PROCESSING, this);
        ipCompounds = new CbIconPanel(ICON_DATABASE_48, CARD_COMPOUNDS, CARD_COMPOUNDS, this);
        ipFavorites = new CbIconPanel(ICON_STAR_FILLED_48, CARD_FAVORITES, CARD_FAVORITES, this);
        ipResults = new CbIconPanel(ICON_TABLE_48, CARD_RESULTS, CARD_RESULTS, this);
        ipRemoteJobs = new CbIconPanel(ICON_REMOTE_SETTINGS_48, CARD_REMOTE_JOBS, CARD_REMOTE_JOBS, this);
        cbIconPanelList = new ArrayList<>();
        cbIconPanelList.add(ipGeneral);
        cbIconPanelList.add(ipAppearance);
        cbIconPanelList.add(ipJobs);
        cbIconPanelList.add(ipProcessing);
        cbIconPanelList.add(ipCompounds);
        cbIconPanelList.add(ipFavorites);
        cbIconPanelList.add(ipResults);
        cbIconPanelList.add(ipRemoteJobs);
        // The icons share one row. The last icon added sets gridwidth to REMAINDER, which ends the
        // row so pPreferences starts on the next line.
        gbc.setNewRow(0.15, GridBagConstraints.BOTH);
        pAll.add(ipGeneral, gbc);
        pAll.add(ipAppearance, gbc);
        pAll.add(ipJobs, gbc);
        // COSMOquick shows only General, Appearance, Jobs and Processing. Its other four cards are
        // still built and registered, but they have no icon that leads to them.
        if (CbConfiguration.APPLICATION.equals("COSMOquick")) {
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            pAll.add(ipProcessing, gbc);
        } else {
            pAll.add(ipProcessing, gbc);
            pAll.add(ipCompounds, gbc);
            pAll.add(ipFavorites, gbc);
            pAll.add(ipResults, gbc);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            pAll.add(ipRemoteJobs, gbc);
        }
        // With weights 1.0 and 1.0, the card panel takes all extra space. The icon row above keeps
        // its 0.15 weight.
        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        pAll.add(pPreferences, gbc);
        //set panels
        initGeneral();
        initAppearance();
        initJobSettings();
        initProcessingSettings();
        initCompoundSettings();
        initFavoritesSettings();
        initResultSettings();
        initRemoteSettings();
        initButtons();
        //add panels
        pPreferences.add(pGeneral, CARD_GENERAL);
        pPreferences.add(pAppearance, CARD_APPEARANCE);
        pPreferences.add(pJobs, CARD_JOBS);
        pPreferences.add(pProcessing, CARD_PROCESSING);
        pPreferences.add(pCompounds, CARD_COMPOUNDS);
        pPreferences.add(pFavorites, CARD_FAVORITES);
        pPreferences.add(pResults, CARD_RESULTS);
        pPreferences.add(pRemoteMachines, CARD_REMOTE_JOBS);
        // The button row stretches horizontally but gets no vertical weight, so it stays at its
        // preferred height under the cards.
        gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
        pAll.add(pButtons, gbc);
        pAll.setPreferredSize(new Dimension(700, 600));
        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
    }

    /**
     * Reloads userPreferences from preferencesHandler, which must already be set, and copies the
     * values into the General, Appearance, Jobs, Processing and Result widgets. It then puts pAll
     * back into the dialog. The constructor does not call this method; it runs again after every
     * successful save.
     */
    public void setAll() {
        userPreferences = preferencesHandler.getUserPreferences();
        setGeneralSettings();
        setAppearanceSettings();
        setJobSettings();
        setProcessingSettings();
        setResultSettings();
        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        // Removes whatever was added by an earlier setAll, either the scroll pane or pAll itself,
        // so that repeated calls do not leave two copies of the panels in the content pane.
        for (int i = 0; i < getContentPane().getComponentCount(); i++) {
            if (getContentPane().getComponent(i) instanceof JScrollPane) {
                this.getContentPane().remove(getContentPane().getComponent(i));
                break;
            }
            if (getContentPane().getComponent(i).equals(pAll)) {
                this.getContentPane().remove(pAll);
            }
        }
        // LAYOUT_STYLE_LAPTOP wraps all panels in a scroll pane. Any other style adds pAll directly.
        if (userPreferences.getLayoutStyle() == CbPreferences.LAYOUT_STYLE_LAPTOP) {
            spAll = new JScrollPane(pAll);
            add(spAll, gbc);
        } else {
            add(pAll, gbc);
        }
    }

    /**
     * Appends a glue component to every card panel except the remote one, using the constraints
     * produced by setFull. It only affects rows that are already in the panels, so it only makes
     * sense after they have been filled.
     */
    protected void fillAllPanelsToMoveUp() {
        gbc.setFull();
        pGeneral.add(Box.createHorizontalGlue(), gbc);
        pAppearance.add(Box.createHorizontalGlue(), gbc);
        pCompounds.add(Box.createHorizontalGlue(), gbc);
        pFavorites.add(Box.createHorizontalGlue(), gbc);
        pJobs.add(Box.createHorizontalGlue(), gbc);
        pProcessing.add(Box.createHorizontalGlue(), gbc);
        pResults.add(Box.createHorizontalGlue(), gbc);
    }

    /**
     * Hides or shows only the icon, not the card. A hidden card can still be reached through
     * showCard. Unknown panel names are ignored.
     */
    protected void switchVisibilityIconPanel(String panel, boolean visible) {
        if (panel.equals(CARD_COMPOUNDS)) {
            ipCompounds.setVisible(visible);
        } else if (panel.equals(CARD_FAVORITES)) {
            ipFavorites.setVisible(visible);
        } else if (panel.equals(CARD_RESULTS)) {
            ipResults.setVisible(visible);
        } else if (panel.equals(CARD_PROCESSING)) {
            ipProcessing.setVisible(visible);
        } else if (panel.equals(CARD_JOBS)) {
            ipJobs.setVisible(visible);
        } else if (panel.equals(CARD_APPEARANCE)) {
            ipAppearance.setVisible(visible);
        } else if (panel.equals(CARD_GENERAL)) {
            ipGeneral.setVisible(visible);
        } else if (panel.equals(CARD_REMOTE_JOBS)) {
            ipRemoteJobs.setVisible(visible);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(ipGeneral) || e.getSource().equals(ipAppearance) || e.getSource().equals(ipJobs)
                || e.getSource().equals(ipProcessing) || e.getSource().equals(ipCompounds) || e.getSource().equals(ipFavorites)
                || e.getSource().equals(ipResults) || e.getSource().equals(ipRemoteJobs)) {
            showCard(e.getActionCommand());
        } else if (e.getSource().equals(cbUseUserDir)) {
            if (tfUserDir.getText().trim().equals(SELECT_YOUR_PATH)) {
                tfUserDir.setText(CbConfiguration.getApplDirectory());
            }
        } else if (e.getSource().equals(cbUseDataDir)) {
            if (tfDataDir.getText().trim().equals(SELECT_YOUR_PATH)) {
                tfDataDir.setText(CbConfiguration.getApplDirectory());
            }
        } else if (e.getSource().equals(cbUseAdobePath)) {
            if (cbUseAdobePath.isSelected()) {
                btnBrowseAdobePath.setEnabled(true);
            } else {
                btnBrowseAdobePath.setEnabled(false);
            }
        } else if (e.getSource().equals(cbCheckForUpdates)) {
            setPanelCheckForUpdatesVisible();
        } else if (e.getSource().equals(btnBrowseUserDir)) {
            setUserDirectories(USE_FOR_USER_DIR);
        } else if (e.getSource().equals(btnBrowseDataDir)) {
            setUserDirectories(USE_FOR_USER_DATA);
        } else if (e.getSource().equals(btnBrowseAdobePath)) {
            setUserDirectories(USE_FOR_ADOBE_PATH);
        } else if (e.getSource().equals(btnBrowseBinary)) {
            setUserDirectories(USE_FOR_BINARY);
        } else if (e.getSource().equals(btnBrowseTmoleXdir)) {
            setUserDirectories(USE_FOR_TX);
        } else if (e.getSource().equals(cbShowMemoryUsage)) {
            userPreferences.setbShowMemoryUsage(cbShowMemoryUsage.isSelected());
        } else if (e.getSource().equals(tfCpuToUse)) {
            if (JHelper.checkIntValue(tfCpuToUse.getText())) {
                userPreferences.setNumberOfCpuUsage(Integer.parseInt(tfCpuToUse.getText()));
            }
        } else if (e.getSource().equals(tfCpuToUsePerJob)) {
            if (JHelper.checkIntValue(tfCpuToUsePerJob.getText())) {
                userPreferences.setNumberOfCpuUsagePerJob(Integer.parseInt(tfCpuToUsePerJob.getText()));
            }
        } else if (e.getSource().equals(btnReset)) {
            if (JOptionPane.showConfirmDialog(this, CbConfiguration.resBCbasics.getString("MESS_RESET_APP_DATA"),
                    CbConfiguration.resBCbasics.getString("MESS_WARNING"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Sets a static flag on ErrorInformationFrame, closes this dialog and then closes
                // the owner frame. Only a Yes answer in the confirmation dialog reaches this step.
                ErrorInformationFrame.DELETE_ZENRINIA_APP_DATA = true;
                closeDialog();
                ((ErrorInformationFrame) parent).close();
            }
        } else if (e.getSource().equals(btnDefault)) {
            // Defaults reset only the card whose icon is highlighted, reading from
            // defaultPreferences. Nothing is saved until Save is pressed.
            if (ipGeneral.isSelected()) {
                setDefaultGeneralSettings();
            } else if (ipAppearance.isSelected()) {
                setDefaultAppearanceSettings();
            } else if (ipJobs.isSelected()) {
                setDefaultJobSettings();
            } else if (ipProcessing.isSelected()) {
                setDefaultProcessingSettings();
            } else if (ipCompounds.isSelected()) {
                setDefaultCompoundSettings();
            } else if (ipFavorites.isSelected()) {
                setDefaultFavoritesSettings();
            } else if (ipResults.isSelected()) {
                setDefaultResultSettings();
            } else if (ipRemoteJobs.isSelected()) {
                setDefaultRemoteSettings();
            }
        } else if (e.getSource().equals(cbSwitchOffJavaExceptionWarning)) {
            ((ErrorInformationFrame) parent).setBtnErrorStatusVisible(!cbSwitchOffJavaExceptionWarning.isSelected());
        } else if (e.getSource().equals(btnSave)) {
            // The save order is: saveSettings copies widget values into userPreferences,
            // setPathListValues hands them to the handler, setAll reloads the widgets and rebuilds
            // the layout, and writeSettings writes the file. The dialog closes only if ok is still
            // true after this block.
            boolean ok = false;
            try {
                // The glass pane shows a wait cursor during the save and blocks mouse input to the
                // dialog. The finally block removes it again on every path.
                getGlassPane().setVisible(true);
                getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ok = saveSettings();
                if (ok) {
                    setPathListValues();
                    setAll();
                    preferencesHandler.writeSettings();
                }
            } catch (NumberFormatException nfe) {
                ok = false;
                JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_SAVING_FILE") + "\n" + preferencesHandler.getUserPreferencesFile().getPath());
                CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_SAVING_FILE") + "\n" + preferencesHandler.getUserPreferencesFile().getPath(), nfe);
            } catch (Exception ep) {
                JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_SAVING_FILE") + "\n" + preferencesHandler.getUserPreferencesFile().getPath());
                CbLog.getErrorLogger().log(Level.WARNING, CbConfiguration.resBCbasics.getString("MESS_ERROR_ON_SAVING_FILE") + "\n" + preferencesHandler.getUserPreferencesFile().getPath(), ep);
            } finally {
                getGlassPane().setCursor(Cursor.getDefaultCursor());
                getGlassPane().setVisible(false);
            }
            if (ok) {
                closeDialog();
            }
        } else if (e.getSource().equals(btnCancel)) {
            closeDialog();
        }
    }

    /**
     * Wires and lays out the General card. The start-with-empty-project row is added only outside
     * COSMOthermX, TmoleX and COSMOquick. TmoleX also loses the update row and the data-directory
     * row, and its user directory gets a plain label instead of a checkbox. initCheckForUpdates
     * has to run before pCheckForUpdates is added below.
     */
    protected void initGeneral() {
        //init components
        cbUseUserDir.addActionListener(this);
        cbUseDataDir.addActionListener(this);
        cbUseAdobePath.addActionListener(this);
        cbCheckForUpdates.addActionListener(this);
        initCheckForUpdates();
        tfUserDir = new CbTextField("");
        tfUserDir.setPreferredSize(new Dimension(200, 25));
        btnBrowseUserDir.addActionListener(this);
        btnBrowseUserDir.setToolTipText(CbConfiguration.resBCbasics.getString("RB_USER_DIRECTORY"));
        tfDataDir = new CbTextField("");
        tfDataDir.setPreferredSize(new Dimension(200, 25));
        btnBrowseDataDir.addActionListener(this);
        btnBrowseDataDir.setToolTipText(CbConfiguration.resBCbasics.getString("RB_DATA_DIRECTORY"));
        tfAdobeReaderPath = new CbTextField("");
        tfAdobeReaderPath.setPreferredSize(new Dimension(200, 25));
        btnBrowseAdobePath.addActionListener(this);
        btnBrowseAdobePath.setEnabled(false);
        btnBrowseAdobePath.setToolTipText(CbConfiguration.resBCbasics.getString("RB_ADOBE_PATH"));

        //add components to panels    
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weighty = 0.0;
        // The rows above the path rows span the full width. Each path row that follows is built as
        // label or checkbox, then a stretching text field with weight 1.0, then a browse button
        // that ends the row with REMAINDER.
        gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        if (!"COSMOthermX".equals(CbConfiguration.APPLICATION) && !CbConfiguration.APPLICATION.equals("TmoleX")
                && !CbConfiguration.APPLICATION.equals("COSMOquick")) {
            pGeneral.add(cbStartWithEmptyProject, gbc);
        }
        if (!CbConfiguration.APPLICATION.equals("TmoleX")) {
            pGeneral.add(cbCheckForUpdates, gbc);
            pGeneral.add(pCheckForUpdates, gbc);
        }
        cbSwitchOffJavaExceptionWarning.addActionListener(this);
        pGeneral.add(cbSwitchOffJavaExceptionWarning, gbc);
        gbc.setNewRow(0.0, 1);
        if (!CbConfiguration.APPLICATION.equals("TmoleX")) {
            pGeneral.add(cbUseUserDir, gbc);
        } else {
            // Under TmoleX the label is indented with a left inset of 24, while keeping the old
            // bottom and right insets. The previous insets are restored right after, so later rows
            // keep the standard spacing.
            Insets oldInsets = gbc.insets;
            gbc.insets = new Insets(6, 24, oldInsets.bottom, oldInsets.right);
            pGeneral.add(new CbLabel(cbUseUserDir.getText()), gbc);
            gbc.insets = oldInsets;
        }
        gbc.weightx = 1.0;
        pGeneral.add(tfUserDir, gbc);
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        pGeneral.add(btnBrowseUserDir, gbc);
        if (!CbConfiguration.APPLICATION.equals("TmoleX")) {
            gbc.setNewRow(0.0, 1);
            pGeneral.add(cbUseDataDir, gbc);
            gbc.weightx = 1.0;
            pGeneral.add(tfDataDir, gbc);
            gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
            pGeneral.add(btnBrowseDataDir, gbc);
        }
        gbc.setNewRow(0.0, 1);
        pGeneral.add(cbUseAdobePath, gbc);
        gbc.weightx = 1.0;
        pGeneral.add(tfAdobeReaderPath, gbc);
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        pGeneral.add(btnBrowseAdobePath, gbc);
        // Resets the insets left over from the layout above, so the next init method starts from
        // GBC_INSETS.
        gbc.insets = GBC_INSETS;
    }

    /**
     * Builds the small row with the update interval and the last update date. Its visibility
     * starts out matching the check-for-updates checkbox, and setPanelCheckForUpdatesVisible keeps
     * it matching after every click.
     */
    protected void initCheckForUpdates() {
        pCheckForUpdates = new CbPanel(gbl);
        tfLastUpdate.setEditable(false);
        tfLastUpdate.setHorizontalAlignment(JTextField.RIGHT);
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = INSETS_LEFT_SPACE;
        pCheckForUpdates.add(lbInterval, gbc);
        gbc.weightx = 0.2;
        gbc.insets = GBC_INSETS;
        pCheckForUpdates.add(cbbUpdateInterval, gbc);
        gbc.weightx = 0.0;
        pCheckForUpdates.add(lbLastUpdate, gbc);
        gbc.setNewRow(0.2, 1);
        pCheckForUpdates.add(tfLastUpdate, gbc);
        gbc.setNewRow(0.4, GridBagConstraints.REMAINDER);
        pCheckForUpdates.add(Box.createHorizontalGlue(), gbc);
        pGeneral.add(pCheckForUpdates, gbc);
        setPanelCheckForUpdatesVisible();
    }

    protected void setPanelCheckForUpdatesVisible() {
        pCheckForUpdates.setVisible(cbCheckForUpdates.isSelected());
    }

    /**
     * Opens a chooser that starts in the folder named by the related text field and writes the
     * chosen path back into that field only if the user approves. Binary selection is limited to
     * directories only under COSMOconfX; elsewhere it uses the chooser's default mode. An unknown
     * code creates no chooser and returns without doing anything.
     */
    protected void setUserDirectories(int useFor) {
        JFileChooser fdlog;
        switch (useFor) {
            case USE_FOR_USER_DIR:
                fdlog = new JFileChooser(tfUserDir.getText().trim());
                fdlog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                break;
            case USE_FOR_BINARY:
                fdlog = new JFileChooser(tfBinary.getText().trim());
                if (CbConfiguration.APPLICATION.equals("COSMOconfX")) {
                    fdlog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }
                break;
            case USE_FOR_TX:
                fdlog = new JFileChooser(tfTmoleXdir.getText().trim());
                fdlog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                break;
            case USE_FOR_USER_DATA:
                fdlog = new JFileChooser(tfDataDir.getText().trim());
                fdlog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                break;
            case USE_FOR_ADOBE_PATH:
                // The Adobe chooser starts at the current field value only if that path exists on
                // disk; otherwise it opens in the user directory. It accepts files only.
                if (tfAdobeReaderPath.getText() != null && tfAdobeReaderPath.getText().length() > 0
                        && new File(tfAdobeReaderPath.getText()).exists()) {
                    fdlog = new JFileChooser(tfAdobeReaderPath.getText().trim());
                } else {
                    fdlog = new JFileChooser(CbConfiguration.getUserDir());
                }
                fdlog.setFileSelectionMode(JFileChooser.FILES_ONLY);
                break;
            default:
                fdlog = null;
                break;
        }
        if (fdlog != null) {
            // The title ends with the folder the chooser actually opened in. That can differ from
            // the field text when the text is not a valid directory.
            fdlog.setDialogTitle(CbConfiguration.resBCbasics.getString("DT_SELECT_USER_DEFAULT_DIRECTORIES") + " " + fdlog.getCurrentDirectory().getAbsolutePath());
            fdlog.setLocation(ErrorInformationFrame.getLocationToDisplayDialog(fdlog.getSize()));
            int result = fdlog.showDialog(this, CbConfiguration.resBCbasics.getString("BTN_SELECT"));
            if (result == JFileChooser.APPROVE_OPTION) {
                // An approved dialog with no selected file shows an error message and leaves the
                // field unchanged.
                if (fdlog.getSelectedFile() != null) {
                    switch (useFor) {
                        case USE_FOR_USER_DIR:
                            tfUserDir.setText(fdlog.getSelectedFile().getPath());
                            break;
                        case USE_FOR_BINARY:
                            tfBinary.setText(fdlog.getSelectedFile().getPath());
                            break;
                        case USE_FOR_TX:
                            tfTmoleXdir.setText(fdlog.getSelectedFile().getPath());
                            break;
                        case USE_FOR_USER_DATA:
                            tfDataDir.setText(fdlog.getSelectedFile().getPath());
                            break;
                        case USE_FOR_ADOBE_PATH:
                            tfAdobeReaderPath.setText(fdlog.getSelectedFile().getPath());
                            break;
                    }
                } else {
                    JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_SELECTED_DIRECTORY_NOT_EXISTS_TRY_AGAIN"));
                }
            }
        }
    }

    /**
     * Resets the General widgets from defaultPreferences, which must not be null. The Adobe path
     * is not stored in the preferences object; it is read from CbConfiguration, the same source
     * setGeneralSettings uses.
     */
    protected void setDefaultGeneralSettings() {
        cbStartWithEmptyProject.setSelected(defaultPreferences.isbStartWithEmptyProject());
        cbCheckForUpdates.setSelected(defaultPreferences.isbCheckForUpdates());
        cbSwitchOffJavaExceptionWarning.setSelected(defaultPreferences.isSwitchOffJavaExceptionWarning());
        cbbUpdateInterval.setSelectedItem(defaultPreferences.getCheckForUpdatesInterval());
        tfLastUpdate.setText(defaultPreferences.getLastUpdate());
        setPanelCheckForUpdatesVisible();
        tfUserDir.setText(defaultPreferences.getUserDirPath());
        tfDataDir.setText(defaultPreferences.getDataDirPath());
        tfAdobeReaderPath.setText(CbConfiguration.getADOBE_PATH());
        cbUseUserDir.setSelected(defaultPreferences.isbUseUserDir());
        cbUseDataDir.setSelected(defaultPreferences.isbUseDataDir());
        // The Adobe checkbox is switched with doClick only when its state must change, so that
        // actionPerformed enables or disables the browse button to match. It ends up ticked only
        // when the configured path is non-blank and exists on disk.
        if (CbConfiguration.getADOBE_PATH() != null && (CbConfiguration.getADOBE_PATH().trim().length() > 0)
                && (new File(CbConfiguration.getADOBE_PATH()).exists())) {
            if (!cbUseAdobePath.isSelected()) {
                cbUseAdobePath.doClick();
            }
        } else {
            if (cbUseAdobePath.isSelected()) {
                cbUseAdobePath.doClick();
            }
        }
    }

    /**
     * Copies the General values from userPreferences into the widgets in the same order as the
     * defaults method, and updates the update row and the Adobe checkbox in the same way.
     */
    protected void setGeneralSettings() {
        cbStartWithEmptyProject.setSelected(userPreferences.isbStartWithEmptyProject());
        cbCheckForUpdates.setSelected(userPreferences.isbCheckForUpdates());
        cbSwitchOffJavaExceptionWarning.setSelected(userPreferences.isSwitchOffJavaExceptionWarning());
        cbbUpdateInterval.setSelectedItem(userPreferences.getCheckForUpdatesInterval());
        tfLastUpdate.setText(userPreferences.getLastUpdate());
        setPanelCheckForUpdatesVisible();
        tfUserDir.setText(userPreferences.getUserDirPath());
        tfDataDir.setText(userPreferences.getDataDirPath());
        tfAdobeReaderPath.setText(CbConfiguration.getADOBE_PATH());
        cbUseUserDir.setSelected(userPreferences.isbUseUserDir());
        cbUseDataDir.setSelected(userPreferences.isbUseDataDir());
        if (CbConfiguration.getADOBE_PATH() != null && (CbConfiguration.getADOBE_PATH().trim().length() > 0)
                && (new File(CbConfiguration.getADOBE_PATH()).exists())) {
            if (!cbUseAdobePath.isSelected()) {
                cbUseAdobePath.doClick();
            }
        } else {
            if (cbUseAdobePath.isSelected()) {
                cbUseAdobePath.doClick();
            }
        }
    }

    /**
     * Copies the General widgets into userPreferences and always returns true. If the Adobe box is
     * ticked but the field is blank, the configured path is left unchanged. If the box is
     * unticked, the path is cleared to an empty string.
     */
    public boolean saveGeneralSettings() {
        userPreferences.setbStartWithEmptyProject(cbStartWithEmptyProject.isSelected());
        userPreferences.setbCheckForUpdates(cbCheckForUpdates.isSelected());
        userPreferences.setSwitchOffJavaExceptionWarning(cbSwitchOffJavaExceptionWarning.isSelected());
        userPreferences.setCheckForUpdatesInterval((String) cbbUpdateInterval.getSelectedItem());
        userPreferences.setUserDirPath(tfUserDir.getText().trim());
        userPreferences.setDataDirPath(tfDataDir.getText().trim());
        userPreferences.setbUseUserDir(cbUseUserDir.isSelected());
        userPreferences.setbUseDataDir(cbUseDataDir.isSelected());
        if (cbUseAdobePath.isSelected()) {
            if (tfAdobeReaderPath.getText().trim().length() > 0) {
                CbConfiguration.setADOBE_PATH(tfAdobeReaderPath.getText().trim());
            }
        } else {
            CbConfiguration.setADOBE_PATH("");
        }
        return true;
    }

    /**
     * Lays out two rows: layout style, then font type and size. Each row ends with glue given
     * weight 0.8 and gridwidth REMAINDER, so the combo boxes keep their width and the glue takes
     * the extra space.
     */
    protected void initAppearance() {
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weighty = 0.0;
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        pAppearance.add(lbLayoutStyle, gbc);
        gbc.setNewRow(0.2, 1);
        pAppearance.add(csLayoutStyle, gbc);
        gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
        pAppearance.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.0, 1);
        pAppearance.add(lbFontType, gbc);
        gbc.weightx = 0;
        gbc.gridwidth = 2;
        pAppearance.add(cbFont, gbc);
        gbc.weightx = 0;
        gbc.gridwidth = 1;
        gbc.insets = INSETS_LEFT_SPACE;
        pAppearance.add(lbFontSize, gbc);
        gbc.insets = GBC_INSETS;
        gbc.setNewRow(0.2, 1);
        pAppearance.add(cbFontSize, gbc);
        gbc.setNewRow(0.8, GridBagConstraints.REMAINDER);
        pAppearance.add(Box.createHorizontalGlue(), gbc);
    }

    /**
     * Layout style comes from defaultPreferences, but font and size are fixed constants here:
     * index 0 and index 3, which is "11". The look-and-feel font does not change until Save.
     */
    public void setDefaultAppearanceSettings() {
        csLayoutStyle.setSelectedItem(CbPreferences.getLayoutStyleFromInt(defaultPreferences.getLayoutStyle()));
        cbFont.setSelectedIndex(APP_FONT_DEFAULT);
        cbFontSize.setSelectedIndex(FONT_SIZE_DEFAULT);
    }

    /**
     * Loads the stored indexes into the static FONT_TYPE and FONT_SIZE without calling updateFont,
     * so the font on screen is unchanged. JComboBox.setSelectedIndex throws
     * IllegalArgumentException if a stored index is outside the lists.
     */
    protected void setAppearanceSettings() {
        csLayoutStyle.setSelectedItem(CbPreferences.getLayoutStyleFromInt(userPreferences.getLayoutStyle()));
        FONT_TYPE = userPreferences.getFontType();
        FONT_SIZE = userPreferences.getFontSize();
        cbFont.setSelectedIndex(FONT_TYPE);
        cbFontSize.setSelectedIndex(FONT_SIZE);
    }

    /**
     * Stores the layout style and the two font indexes, and also updates the statics. Applying the
     * font happens later in saveSettings through setFontType and setFontSize.
     */
    public boolean saveAppearanceSettings() {
        userPreferences.setLayoutStyle(CbPreferences.getLayoutStyleFromString((String) csLayoutStyle.getSelectedItem()));
        FONT_TYPE = cbFont.getSelectedIndex();
        userPreferences.setFontType(FONT_TYPE);
        FONT_SIZE = cbFontSize.getSelectedIndex();
        userPreferences.setFontSize(FONT_SIZE);
        return true;
    }

    /**
     * The Jobs card gets the binary path row only outside TmoleX and COSMOquick. The TmoleX
     * directory button is given a listener here but is not placed on this card.
     */
    protected void initJobSettings() {
        if (!CbConfiguration.APPLICATION.equals("TmoleX") && !CbConfiguration.APPLICATION.equals("COSMOquick")) {
            btnBrowseBinary.addActionListener(this);
            btnBrowseTmoleXdir.addActionListener(this);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weighty = 0.0;
            gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
            pJobs.add(lblBinary, gbc);
            gbc.weightx = 1.0;
            pJobs.add(tfBinary, gbc);
            gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
            pJobs.add(btnBrowseBinary, gbc);
        }
    }

    protected void setDefaultJobSettings() {
        tfBinary.setText(defaultPreferences.getBinaryPath());
        tfTmoleXdir.setText(defaultPreferences.getPathToTxDir());
    }

    protected void setJobSettings() {
        tfBinary.setText(userPreferences.getBinaryPath());
        tfTmoleXdir.setText(userPreferences.getPathToTxDir());
    }

    /**
     * Stores the binary and TmoleX directory paths only in the applications whose Jobs card has
     * them. It always returns true.
     */
    public boolean saveJobSettings() {
        boolean allOk = true;
        if (!CbConfiguration.APPLICATION.equals("TmoleX") && !CbConfiguration.APPLICATION.equals("COSMOquick")) {
            userPreferences.setBinaryPath(tfBinary.getText().trim());
            userPreferences.setPathToTxDir(tfTmoleXdir.getText().trim(), true);
        }
        return allOk;
    }

    /**
     * Builds a titled System panel that shows the machine's CPU count and memory next to editable
     * limits, and puts it on the Processing card. The restart note is shown because the memory
     * limit only takes effect on the next start.
     */
    protected void initProcessingSettings() {
        CbPanel pCpu = new CbPanel(gbl, CbConfiguration.resBCbasics.getString("PT_SYSTEM"));
        lbCpusOfMachineValue.setToolTipText(CbConfiguration.resBCbasics.getString("TT_CPU_OF_MACHINE"));
        lbCpusOfMachineValue.setFont(lbCpusToUse.getFont());
        lbCpusToUse.setToolTipText(CbConfiguration.resBCbasics.getString("TT_CPU_TO_USE"));
        lbTotalPhysicalMemorySizeValue.setToolTipText(CbConfiguration.resBCbasics.getString("TT_TOTAL_PHYSICAL_MEMORY_SIZE"));
        lbTotalPhysicalMemorySizeValue.setFont(lbCpusToUse.getFont());
        // The tooltip is built with 64 as its parameter, the same threshold saveProcessingSettings
        // uses to turn small memory values into 0.
        lbMaxMemorySizeToUse.setToolTipText(MessageFormat.format(CbConfiguration.resBCbasics.getString("TT_MAX_MEMORY_TO_USE"), 64));
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.setNewRow(0.0, 1);
        pCpu.add(lbCpusOfMachine, gbc);
        gbc.setNewRow(0.1, 1);
        pCpu.add(lbCpusOfMachineValue, gbc);
        gbc.setNewRow(0.0, 1);
        pCpu.add(Box.createHorizontalGlue(), gbc);
        pCpu.add(lbCpusToUse, gbc);
        gbc.setNewRow(0.2, 1);
        pCpu.add(tfCpuToUse, gbc);
        gbc.setNewRow(0.0, 1);
        gbc.setNewRow(0.5, GridBagConstraints.REMAINDER);
        pCpu.add(Box.createHorizontalGlue(), gbc);
        gbc.setNewRow(0.0, 1);
        pCpu.add(lbTotalPhysicalMemorySize, gbc);
        gbc.setNewRow(0.1, 1);
        pCpu.add(lbTotalPhysicalMemorySizeValue, gbc);
        gbc.setNewRow(0.0, 1);
        pCpu.add(new CbLabel(CbConfiguration.resBCbasics.getString("LAB_MB")), gbc);
        pCpu.add(lbMaxMemorySizeToUse, gbc);
        gbc.setNewRow(0.1, 1);
        pCpu.add(tfMaxMemorySizeToUse, gbc);
        gbc.setNewRow(0.0, 1);
        pCpu.add(new CbLabel(CbConfiguration.resBCbasics.getString("LAB_MB")), gbc);
        gbc.setNewRow(0.5, GridBagConstraints.REMAINDER);
        pCpu.add(Box.createHorizontalGlue(), gbc);
        pCpu.add(new CbLabel(CbConfiguration.resBCbasics.getString("LAB_RESTART_NOTE_FOR_MEMORY")), gbc);
        pProcessing.add(pCpu, gbc);
        pProcessing.add(cbShowMemoryUsage, gbc);
    }

    protected void setDefaultProcessingSettings() {
        tfCpuToUse.setText(String.valueOf(defaultPreferences.getNumberOfCpuUsage()));
        cbShowMemoryUsage.setSelected(defaultPreferences.isbShowMemoryUsage());
        tfCpuToUsePerJob.setText(String.valueOf(defaultPreferences.getNumberOfCpuUsagePerJob()));
        tfMaxMemorySizeToUse.setText(String.valueOf(defaultPreferences.getMaxMemory()));
    }

    protected void setProcessingSettings() {
        tfCpuToUse.setText(String.valueOf(userPreferences.getNumberOfCpuUsage()));
        cbShowMemoryUsage.setSelected(userPreferences.isbShowMemoryUsage());
        tfCpuToUsePerJob.setText(String.valueOf(userPreferences.getNumberOfCpuUsagePerJob()));
        tfMaxMemorySizeToUse.setText(String.valueOf(userPreferences.getMaxMemory()));
    }

    /**
     * Checks all three number fields even after one of them fails, so each bad field can be
     * reported. Only valid values are written. CPU counts must be greater than 0, and memory must
     * be 0 or more.
     */
    public boolean saveProcessingSettings() {
        boolean allOk = true;
        if (JHelper.checkIntValueWithParam(tfCpuToUse.getText(), lbCpusToUse.getText(), JHelper.GT_0, tfCpuToUse)) {
            userPreferences.setNumberOfCpuUsage(Integer.parseInt(tfCpuToUse.getText()));
        } else {
            allOk = false;
        }
        userPreferences.setbShowMemoryUsage(cbShowMemoryUsage.isSelected());
        if (JHelper.checkIntValueWithParam(tfCpuToUsePerJob.getText(), lbCpusToUsePerJob.getText(), JHelper.GT_0, tfCpuToUsePerJob)) {
            userPreferences.setNumberOfCpuUsagePerJob(Integer.parseInt(tfCpuToUsePerJob.getText()));
        } else {
            allOk = false;
        }
        if (JHelper.checkIntValueWithParam(tfMaxMemorySizeToUse.getText(), lbMaxMemorySizeToUse.getText(), JHelper.GE_0, tfMaxMemorySizeToUse)) {
            int parseInt = Integer.parseInt(tfMaxMemorySizeToUse.getText());
            // values up to 64 MB are treated as "no limit"
            if (parseInt <= 64) {
                parseInt = 0;
                tfMaxMemorySizeToUse.setText("" + parseInt);
            }
            userPreferences.setMaxMemory(parseInt);
        } else {
            allOk = false;
        }
        return allOk;
    }

    /**
     * The compound, favorites and result hooks below do nothing in this class. Their save methods
     * return true, so they never stop a save unless a subclass overrides them.
     */
    protected void initCompoundSettings() {
        //do nothing
    }

    protected void setDefaultCompoundSettings() {
        //do nothing
    }

    @SuppressWarnings("unused")
    protected void setCompoundSettings(boolean getUserData) {
        //do nothing
    }

    public boolean saveCompoundSettings() {
        //do nothing
        return true;
    }

    protected void initFavoritesSettings() {
        //do nothing
    }

    protected void setDefaultFavoritesSettings() {
        //do nothing
    }

    protected void setFavoritesSettings() {
        //do nothing
    }

    public boolean saveFavoritesSettings() {
        //do nothing
        return true;
    }

    protected void initResultSettings() {
        //do nothing
    }

    protected void setDefaultResultSettings() {
        //do nothing
    }

    protected void setResultSettings() {
        //do nothing
    }

    public boolean saveResultSettings() {
        //do nothing
        return true;
    }

    /**
     * Makes the path fields read-only, so only the browse buttons and the set and default methods
     * can change them. This class never calls it itself.
     */
    protected void setTfNonEditable() {
        tfBinary.setEditable(false);
        tfDataDir.setEditable(false);
        tfTmoleXdir.setEditable(false);
        tfUserDir.setEditable(false);
        tfAdobeReaderPath.setEditable(false);
    }

    /**
     * Fills the remote card only when a machine management panel exists, which rules out
     * COSMOquick.
     */
    protected void initRemoteSettings() {
        gbc.setGBCweightxyf(1.0, 1.0, GridBagConstraints.BOTH);
        if (machineManagementPanel != null) {
            pRemoteMachines.add(machineManagementPanel, gbc);
        }
    }

    /**
     * machineManagementPanel must not be null here. This branch is reached only when the remote
     * icon is highlighted, and that icon is never added under COSMOquick.
     */
    protected void setDefaultRemoteSettings() {
        machineManagementPanel.resetDialog(null);
    }

    public boolean saveRemoteSettings() {
        //do nothing
        return true;
    }

    /**
     * Replaces the three button fields with new instances before adding listeners. Code that needs
     * the buttons shown on screen must use the fields after this runs. The row is Defaults,
     * stretching glue, Save, then Cancel, which ends the row.
     */
    protected void initButtons() {
        pButtons = new CbPanel(gbl);
        btnCancel = new CbButton(CbConfiguration.resBCbasics.getString("BTN_CANCEL"));
        btnDefault = new CbButton(CbConfiguration.resBCbasics.getString("BTN_DEFAULTS"));
        btnSave = new CbButton(CbConfiguration.resBCbasics.getString("BTN_SAVE"));
        btnCancel.addActionListener(this);
        btnDefault.addActionListener(this);
        btnSave.addActionListener(this);
        btnCancel.requestFocus();
        setTooltipOfDefault();
        setTooltipOfReset();
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        pButtons.add(btnDefault, gbc);
        gbc.weightx = 1.0;
        pButtons.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0.0;
        pButtons.add(btnSave, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pButtons.add(btnCancel, gbc);
    }

    private void setTooltipOfDefault() {
        btnDefault.setToolTipText(CbConfiguration.resBCbasics.getString("TT_PREF_DEFAULT"));
    }

    private void setTooltipOfReset() {
        btnReset.setToolTipText(CbConfiguration.resBCbasics.getString("TT_PREF_RESET"));
    }

    /**
     * Highlights the icon whose text equals preset and clears every other icon. This relies on
     * each icon's text being its card name.
     */
    protected void setIconSelected() {
        for (CbIconPanel ip : cbIconPanelList) {
            if (ip.getText().equals(preset)) {
                ip.setIsSelected(true);
            } else {
                ip.setIsSelected(false);
            }
        }
    }

    public boolean isNetbookModus() {
        return netbookModus;
    }

    public void setNetbookModus(boolean netbookModus) {
        this.netbookModus = netbookModus;
    }

    public static int getFONT_TYPE() {
        return FONT_TYPE;
    }

    /**
     * Changing the font type through this setter reapplies the look-and-feel font at once, using
     * the current FONT_SIZE.
     */
    public static void setFONT_TYPE(int FONT_TYPE) {
        CbPreferencesDialog.FONT_TYPE = FONT_TYPE;
        updateFont();
    }

    protected void setFontType() {
        setFONT_TYPE(cbFont.getSelectedIndex());
    }

    /**
     * Maps FONT_TYPE to a family name and FONT_SIZES[FONT_SIZE] to a point size, then sets them on
     * Synthetica. For example, a type of 0 with a size index of 3 gives Tahoma at 11 points. A
     * type outside 0 to 3 changes nothing, and each case asks the graphics environment to prefer
     * locale fonts.
     */
    public static void updateFont() {
        switch (FONT_TYPE) {
            case APP_FONT_DEFAULT:
                SyntheticaLookAndFeel.setFont("Tahoma", Integer.parseInt(FONT_SIZES[FONT_SIZE]));
                GraphicsEnvironment.getLocalGraphicsEnvironment().preferLocaleFonts();
                break;
            case APP_FONT_SYSTEM_DIALOG:
                SyntheticaLookAndFeel.setFont("Dialog", Integer.parseInt(FONT_SIZES[FONT_SIZE]));
                GraphicsEnvironment.getLocalGraphicsEnvironment().preferLocaleFonts();
                break;
            case APP_FONT_SANS_SERIF:
                SyntheticaLookAndFeel.setFont("SansSerif", Integer.parseInt(FONT_SIZES[FONT_SIZE]));
                GraphicsEnvironment.getLocalGraphicsEnvironment().preferLocaleFonts();
                break;
            case APP_FONT_SERIF: {
                SyntheticaLookAndFeel.setFont("Serif", Integer.parseInt(FONT_SIZES[FONT_SIZE]));
                GraphicsEnvironment.getLocalGraphicsEnvironment().preferLocaleFonts();
                break;
            }
        }
    }

    protected void setFontSize() {
        setFONT_SIZE(cbFontSize.getSelectedIndex());
    }

    /**
     * Returns the actual point size, not the index: an index of 3 returns 11.
     */
    public static int getFontSizeAsInt() {
        return Integer.parseInt(FONT_SIZES[getFONT_SIZE()]);
    }

    public static float getFontSizeAsFloat() {
        return Float.parseFloat(FONT_SIZES[getFONT_SIZE()]);
    }

    public static int getFONT_SIZE() {
        return FONT_SIZE;
    }

    /**
     * Like setFONT_TYPE, this setter reapplies the font straight away.
     */
    public static void setFONT_SIZE(int FONT_SIZE) {
        CbPreferencesDialog.FONT_SIZE = FONT_SIZE;
        updateFont();
    }

    /**
     * Hands the edited userPreferences to the handler so that writeSettings writes them out.
     */
    protected void setPathListValues() {
        preferencesHandler.setPreferencesFrom(userPreferences);
    }

    /**
     * The && chain stops calling later save methods once one of them returns false.
     * saveJobSettings is called even after a failure. The font, the UI tree of the owner's root
     * and invisible components are updated every time, even when allOk ends up false.
     */
    protected boolean saveSettings() {
        boolean allOk = true;
        allOk = allOk && saveGeneralSettings();
        allOk = allOk && saveAppearanceSettings();
        if (!saveJobSettings()) {
            allOk = false;
        }
        allOk = allOk && saveProcessingSettings();
        allOk = allOk && saveCompoundSettings();
        allOk = allOk && saveFavoritesSettings();
        allOk = allOk && saveResultSettings();
        allOk = allOk && saveRemoteSettings();
        userPreferences.setFontType(cbFont.getSelectedIndex());
        userPreferences.setFontSize(cbFontSize.getSelectedIndex());
        // Each setter calls updateFont, so the font is applied twice, and the second call uses
        // both new indexes. The tree update that follows redraws the owner's whole window, and
        // JHelper.setFonts then applies fonts to this dialog's components.
        setFontType();
        setFontSize();
        SwingUtilities.updateComponentTreeUI(SwingUtilities.getRoot(parent));
        updateInvisibleComponents();
        JHelper.setFonts(this.getComponents());
        return allOk;
    }
}
