/*
 * Builds a Swing editor for remote machine entries and lets a user pick, check and save the one an
 * ExternRunnable job will run on. The constructors load a MachineList and fill a tree of groups
 * and machines on the left. On the right, a card panel shows either a detail form or a
 * RemoteTable. Tree selection loads a Machine into the form through setFields, which makes it
 * actMachine, and focus and button handlers copy form values back into that same object.
 * checkFields, setAndCheckMachineData and save validate the form and update the global list and
 * settings file, and the job buttons give the job a copy before disposing the parent window.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.actions.machines.ExportMachineAction;
import de.zenrinia.cosmobasics.actions.machines.ImportMachineAction;
import de.zenrinia.cosmobasics.actions.machines.ImportMachineInterface;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbCheckBox;
import de.zenrinia.cosmobasics.compounds.CbComboBox;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbTextConstants;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.CbPreferencesDialog;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.io.SettingsHandler;
import de.zenrinia.cosmobasics.util.CbTextEditor;
import de.zenrinia.cosmobasics.util.GraphicsHelper;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.ReplacePopupMenu;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineGroup;
import de.zenrinia.cosmobasics.util.runExternal.MachineGroupList;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;
import de.zenrinia.cosmobasics.util.runExternal.PasswordChecker;
import de.zenrinia.cosmobasics.util.runExternal.ProcessControl;
import de.zenrinia.cosmobasics.util.runExternal.ShowWorkloadAction;
import de.zenrinia.cosmobasics.util.runExternal.event.MachineListEvent;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The panel is its own listener for buttons, text fields, focus, keys and tree selection, so
 * actionPerformed, focusLost and the key methods tell events apart by comparing the event source
 * with the fields below. The ImportMachineInterface methods give import actions a way to ask for a
 * repaint and for per-machine CPU use.
 */
public class MachineManagementPanel extends CbPanel implements ImportMachineInterface, ActionListener, FocusListener, KeyListener, TreeSelectionListener {

    /**
     * Each card name is used twice: as the component name set in initMain and as the CardLayout
     * key. getCurrentCard reads the name back, and init shows cards with literal strings that must
     * stay equal to these values.
     */
    private static final String MACHINE_DETAIL = "machine_detail";
    public static final String MACHINE_LIST = "machine_list";
    /**
     * Name of the file in the temp directory that the remote-system check leaves behind;
     * actionPerformed opens it in a CbTextEditor after a successful check.
     */
    private static final String OUT_FILE_CHECK_INSTALLATION = "checkinstall.out";
    /**
     * A single constraints object is shared by every init method and mutated before each add, so
     * the order of the setGBC calls decides the layout. Several methods leave anchor set to
     * NORTHWEST for the next builder.
     */
    private final CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
    /**
     * Window that closeDialog disposes; checkFields also skips its job-related checks when this is
     * a CbPreferencesDialog.
     */
    private Window parent;
    private CbPanel pAll;
    private CbPanel pMain;
    private JScrollPane spMain;

    private JScrollPane spMachineTree;
    private CbPanel pMachineList;
    private CbPanel pMachineDetail;
    private CbPanel pMainButtons;
    private CardLayout mainCardLayout;
    private JSplitPane splitPane;
    private JToolBar toolBar = new JToolBar();
    /**
     * The four toolbar buttons are built with every instance, but listeners, labels and placement
     * are added only when setToolBarVisible is true. tbtnSave is still enabled and disabled
     * together with btnSave.
     */
    private final CbButton tbtnNew = new CbButton(Resources.ICON_SERVER_NEW);
    private final CbButton tbtnSave = new CbButton(Resources.ICON_SAVE_16);
    private final CbButton tbtnImport = new CbButton(Resources.ICON_SERVER_IMPORT);
    private final CbButton tbtnExport = new CbButton(Resources.ICON_SERVER_EXPORT);
    private CbPanel pServerParam, pLogin, pData, pSettingButtons, pServerButtons, pQueue;
    private CbTextField tfGroupName, tfIdentification, tfMachine, tfUser;
    private JPasswordField tfPassword;
    private CbCheckBox cbExpertSettings, cbNoPassword;
    private CbLabel lblAddLoginParams, lblAddLoginParamsScp;
    private CbTextField tfAddLoginParams, tfAddLoginParamsScp, tfPathToRunIn, tfTurbodir;
    private CbLabel lbCosmoConfDir, lbCosmoThermDir;
    private CbTextField tfCosmoConfDir, tfCosmoThermDir;
    private CbLabel lbVotcaDir,
            lbGromaxDir;
    private CbTextField tfVotcaDir, tfGromaxDir;
    private CbLabel lblAmberDir;
    private CbTextField tfAmberDir;
    private CbLabel lblAcpypeDir;
    private CbTextField tfAcpypeDir;
    private CbLabel lblBabelDir;
    private CbTextField tfBabelDir;
    private CbLabel lblNoOfCpusForJobs;
    private CbTextField tfNoOfCPUsForJobs, tfNoOfJobsInUse, tfMaxAvailCPU;
    private CbPanel pScript;
    private CbCheckBox cbUseQueue;
    private CbTextArea taScriptbefor;
    private CbCheckBox cbParaArch, cbParnodes;
    private CbTextArea taScriptafter;
    private Component filler;
    private CbTextField tfSubmit, tfCheck;
    private CbLabel lblCheckTime;
    private CbTextField tfCheckTime;
    private CbLabel lblMin;
    private CbLabel lblNoOfConfThreads;
    private CbCheckBox cbNoOfConfThreads;
    private CbLabel lblCommentNoOfConfThreads;
    private CbComboBox cbTurbomoleVersions;
    private DefaultComboBoxModel cbmTurbomoleVersions;
    /**
     * RemoteCheck reused by the check-remote-system handler for the system check, file listings
     * and version parsing; checkWorkingDirectory builds its own instance instead.
     */
    private RemoteCheck tmRemoteCheck;
    private CbButton btnNew, btnCopy, btnCheckRemoteSystem,
            btnSave, btnDelete, btnCheckPasswordSettings, btnImport, btnExport, btnCheckWorkload;
    private DocumentListener documentListener;
    /**
     * Job being configured, or null when the panel only manages machines. init sets bNoJob from
     * it, and setAndCheckMachineData and setFields dereference it whenever bNoJob is false.
     */
    private ExternRunnable job;
    private boolean isMostophosApp = false;
    /**
     * These three flags decide which directory fields count toward machineDataComplete and which
     * of them checkFields, setAndCheckMachineData and setMachineData check or store.
     */
    private boolean hasTMDir = true;
    private boolean hasConfDir = false;
    private boolean hasThermDir = false;
    /**
     * Set by the Cancel button or by setDialogClosed, cleared by resetDialog; while either is
     * true, getActMachine returns null and drops an unfinished machine.
     */
    private boolean jobCanceled, dialogClosed;
    private ProcessControl processControl;
    private int machineNo = 0;
    private boolean doSettingsForSingleJob;
    /**
     * Recomputed on every enableSettingsButtons call. enableStartButton, checkPasswordSetting and
     * focusLost read the stored values, so they must run after that call to see current form
     * contents.
     */
    private boolean loginDataComplete = false, machineDataComplete = false;
    private ShowWorkloadAction showWorkloadAction;
    private CbLabel lbHasRunningJobs;
    /**
     * Label texts for lbHasRunningJobs; BLANK is also the prefix of the free-CPU text built in
     * changeHasRunningJobs.
     */
    private static final String MESS_HAS_RUNNING_JOBS = CbConfiguration.getResBString("LAB_HAS_RUNNING_JOBS");
    private static final String BLANK = CbConfiguration.getResBString("LAB_FREE");
    /**
     * Named arguments for the first parameter of enableMachineDataChange; every call in this class
     * passes CHANGE_MACHINE_ALLOWED.
     */
    private final boolean CHANGE_MACHINE_ALLOWED = true;
    private final boolean CHANGE_MACHINE_FORBIDDEN = false;
    private CbButton btnStartJob, btnSaveJob, btnCancel;
    private RemoteTable remoteTable;
    private MachineTree machineTree;
    private MachineTreeModel machineTreeModel;
    /**
     * Machine whose values the form shows and edits. setFields, createNewActMachine and save
     * replace it, and most handlers dereference it without a null check, so it should be set
     * before any user event is handled.
     */
    private Machine actMachine;
    /**
     * Machine under the last right-click in the tree; the popup's clone and delete items act on it
     * rather than on actMachine.
     */
    private Machine treeSelMachine;
    private boolean newMachine = false;
    /**
     * True when no job was passed in. It hides the CPU count, check interval and job buttons, and
     * it turns off job updates in setAndCheckMachineData and setFields.
     */
    private boolean bNoJob = false;
    /**
     * The list that the tree model and table are built on, loaded in
     * prepareMachineManagementPanel. save() separately mirrors changes into
     * MachineList.getMachineList().
     */
    private MachineList machineList;
    private MachineGroupList machineGroupList;
    private JPopupMenu machineTreePopup;
    /**
     * Static, so the split divider position saved by closeDialog carries over to the next panel
     * opened in the same run.
     */
    private static int dividerLocation = 150;
    /**
     * Base preferred height, reduced in init to fit the screen.
     */
    private int defaultHeight = 750;

    /**
     * Static running number passed to getCopyForNew on each clone and post-incremented there. It
     * starts at the machine count of the most recently built panel; for example, a list of 3 gives
     * 3 to the first clone and 4 to the next.
     */
    static int lfdNoMachine;
    private ReplacePopupMenu replacePopupMenuBefor, replacePopupMenuAfter;
    /**
     * RUN or SAVE, set by the start-job or save-job button just before validation. An owner can
     * read it with getCloseAction after the parent window closes.
     */
    private int closeAction;
    public static final int RUN = 1;
    public static final int SAVE = 2;
    /**
     * Created lazily by getMachinesSettingsHandler on the first save.
     */
    private SettingsHandler machinesSettingsHandler;
    /**
     * Identification before the last in-form rename, recorded by focusLost when the identification
     * changed but the group did not. save() uses it to find and replace the old entry in the
     * global list.
     */
    private String oldIdentification;
    private boolean setToolBarVisible = false;

    /**
     * Same as the full constructor with the toolbar hidden.
     */
    public MachineManagementPanel(boolean isMostophos, Window parent, ExternRunnable job, boolean confDir, boolean thermDir, ProcessControl processControl, boolean tmDir) {
        this(isMostophos, parent, job, confDir, thermDir, processControl, tmDir, false);
    }

    /**
     * isMostophosApp and setToolBarVisible must be assigned before prepareMachineManagementPanel,
     * because init and the panel builders read them to decide which fields to create.
     */
    public MachineManagementPanel(boolean isMostophos, Window parent, ExternRunnable job, boolean confDir, boolean thermDir, ProcessControl processControl, boolean tmDir, boolean setToolBarVisible) {
        isMostophosApp = isMostophos;
        this.setToolBarVisible = setToolBarVisible;
        prepareMachineManagementPanel(parent, job, confDir, thermDir, processControl, tmDir);
    }

    /**
     * This constructor leaves isMostophosApp false, passes thermDir as false and requires a
     * working-directory and tmDir check; the next one differs only by taking thermDir.
     */
    public MachineManagementPanel(Window parent, ExternRunnable job, boolean confDir, ProcessControl processControl) {
        prepareMachineManagementPanel(parent, job, confDir, false, processControl, true);
    }

    public MachineManagementPanel(Window parent, ExternRunnable job, boolean confDir, boolean thermDir, ProcessControl processControl) {
        prepareMachineManagementPanel(parent, job, confDir, thermDir, processControl, true);
    }

    /**
     * Stores the flags and collaborators before init runs, because the builders read hasConfDir,
     * hasThermDir and hasTMDir to decide which fields exist and get laid out.
     */
    private void prepareMachineManagementPanel(Window parent, ExternRunnable job, boolean confDir, boolean thermDir, ProcessControl processControl, boolean tmDir) {
        this.parent = parent;
        this.job = job;
        dialogClosed = false;
        hasConfDir = confDir;
        hasThermDir = thermDir;
        hasTMDir = tmDir;
        this.processControl = processControl;
        dialogClosed = false;
        setLayout(new GridBagLayout());

        // Every edit, add and delete in this panel goes to this list and its group list; the tree
        // model built in initTree wraps the same object.
        machineList = MachineList.getWorkingCopyMachineList(false, false);
        // Seeds the clone counter with the current machine count.
        lfdNoMachine = machineList.size();
        machineGroupList = machineList.getMachineGroupList();
        tmRemoteCheck = new RemoteCheck();
        init();
    }

    /**
     * Builds the toolbar, tree and cards, then picks the first view. With a job that has a
     * machine, controlMachine links the two and the detail card shows it. With a job and exactly
     * one machine, that machine is shown. Otherwise an empty list gets a fresh placeholder
     * machine, and a non-empty list loads machine 0 into the form but shows the list card.
     */
    private void init() {
        // The toolbar is added to this panel before the split pane, and its REMAINDER width puts
        // it on a row of its own above it.
        if (setToolBarVisible) {
            initToolBar();
        }
        toolBar.setVisible(setToolBarVisible);
        initTree();
        initMain();
        pAll = new CbPanel(new GridBagLayout());
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, spMachineTree, pMain);
        splitPane.setDividerLocation(dividerLocation);
        gbc.setFull();
        pAll.add(splitPane, gbc);
        add(pAll, gbc);

        // bNoJob must be settled in each branch before setFields runs, because setFields reads job
        // values only when bNoJob is false.
        if (job != null && job.getMachine() != null) {
            bNoJob = false;
            controlMachine();
            setFields(job.getMachine());
            mainCardLayout.show(pMain, "machine_detail");
        } else if (job != null && machineList.size() == 1) {
            bNoJob = false;
            setFields(machineList.getMachine(0));
            mainCardLayout.show(pMain, "machine_detail");
        } else {
            if (job != null) {
                bNoJob = false;
            } else {
                bNoJob = true;
            }
            if (machineList.size() == 0) {
                createNewActMachine();
            } else {
                // Always true here, since size 0 was handled just above.
                if (machineList.size() > 0) {
                    setFields(machineList.getMachine(0));
                }
                mainCardLayout.show(pMain, "machine_list");
            }
        }
        // showWorkloadAction was created in initDetailPanel while actMachine was still null, so it
        // is pointed at the chosen machine now.
        machineListHasChanged();
        showWorkloadAction.setMachine(actMachine);
        // The popup menu gets this panel as both action listener and interface, so its item texts
        // come back through actionPerformed, which matches them against resource strings.
        machineTreePopup = new MachinesPopupMenu(this, this, showWorkloadAction);
        machineTree.addMouseListener(new TreePopupListener());

        // Opens the first group so its machines are visible. When there are no groups, a
        // placeholder machine is created and selected.
        if (machineGroupList.getMachineGroupList().size() > 0) {
            TreePath treePath = new TreePath(new Object[]{machineGroupList, machineGroupList.getMachineGroupList().get(0)});
            machineTree.expandPath(treePath);
        } else {
            createNewActMachine();
        }
        // Runs after bNoJob is final, so the CPU and check-time controls are shown only when a job
        // is present.
        enableNumberOfCpu();
        // Fits the height to the screen: a usable height of 700 is below 750, so the result is 700
        // - 70 = 630; a usable height of 1080 keeps the default and gives 750 - 75 = 675. The
        // width stays at 1000.
        int maxHeight = GraphicsHelper.getMaximumBounds().height;
        if (maxHeight < defaultHeight) {
            defaultHeight = maxHeight - (maxHeight / 10);
        } else {
            defaultHeight = defaultHeight - (defaultHeight / 10);
        }
        setPreferredSize(new Dimension(1000, defaultHeight));
        // Without a job, Cancel becomes Close, and the start and save-job buttons are hidden.
        if (bNoJob) {
            btnCancel.setText(resBCbasics.getString("BTN_CLOSE"));
            btnStartJob.setVisible(false);
            btnSaveJob.setVisible(false);
        }
    }

    /**
     * Shows a card by name; callers must pass MACHINE_DETAIL or MACHINE_LIST.
     */
    public void switchCardLayout(String layout) {
        mainCardLayout.show(pMain, layout);
    }

    /**
     * Wires the optional toolbar. The export action receives whatever top-level ancestor exists at
     * construction time, which is before the panel has been added to a window.
     */
    private void initToolBar() {
        tbtnNew.addActionListener(this);
        tbtnNew.setText(CbConfiguration.getResBString("BTN_ADD_NEW_MACHINE"));
        tbtnNew.setToolTipText(CbConfiguration.getResBString("TT_ADD_NEW_MACHINE"));
        tbtnSave.addActionListener(this);
        tbtnSave.setText(CbConfiguration.getResBString("BTN_SAVE_MACHINE"));
        tbtnSave.setToolTipText(CbConfiguration.getResBString("TT_SAVE_MACHINE"));
        tbtnImport.addActionListener(new ImportMachineAction(this));
        tbtnImport.setText(CbConfiguration.resBCbasics.getString("MI_IMPORT_SERVER"));
        tbtnImport.setToolTipText(CbConfiguration.resBCbasics.getString("MI_IMPORT_SERVER"));
        tbtnExport.addActionListener(new ExportMachineAction((Window) getTopLevelAncestor()));
        tbtnExport.setText(CbConfiguration.resBCbasics.getString("MI_EXPORT_SERVER"));
        tbtnExport.setToolTipText(CbConfiguration.resBCbasics.getString("MI_EXPORT_SERVER"));

        final CbLabel lbOnlyLinux = new CbLabel(CbConfiguration.getResBString("PT_SETTING_UNIX"), CbLabel.BOLD_LIGHT_BLUE_BG);
        toolBar.setFloatable(false);
        toolBar.add(tbtnNew);
        toolBar.add(tbtnSave);
        toolBar.add(tbtnImport);
        toolBar.add(tbtnExport);
        toolBar.add(new JToolBar.Separator());
        toolBar.add(lbOnlyLinux);
        gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        add(toolBar, gbc);
    }

    /**
     * Single selection guarantees that getSelectionPath yields the one node treeSelectionChanged
     * acts on. Registering the tree as a model listener lets it react to model events fired by the
     * machine list, and the cell renderer receives processControl.
     */
    private void initTree() {
        machineTreeModel = new MachineTreeModel(machineList);
        machineTree = new MachineTree(machineTreeModel);
        machineTreeModel.addTreeModelListener(machineTree);
        machineTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        TreeCellRenderer treeCellRenderer = new MachineTreeCellRenderer(processControl);
        machineTree.setCellRenderer(treeCellRenderer);
        machineTree.addTreeSelectionListener(this);
        spMachineTree = new JScrollPane(machineTree);
    }

    /**
     * Builds both cards and registers them under their names. initDetailPanel calls
     * initButtonPanel again, so the button fields end up holding the instances from that later
     * call, which are the ones placed on the detail card.
     */
    private void initMain() {
        mainCardLayout = new CardLayout();
        pMain = new CbPanel(mainCardLayout);
        spMain = new JScrollPane(pMain);
        initButtonPanel();
        initDetailPanel();
        initListPanel();
        pMachineDetail.setName(MACHINE_DETAIL);
        pMachineList.setName(MACHINE_LIST);
        pMain.add(pMachineDetail, MACHINE_DETAIL);
        pMain.add(pMachineList, MACHINE_LIST);
        mainCardLayout.addLayoutComponent(pMachineDetail, MACHINE_DETAIL);
        mainCardLayout.addLayoutComponent(pMachineList, MACHINE_LIST);
    }

    /**
     * The order of the builder calls matters. showWorkloadAction must exist before
     * initSettingButtons assigns it to btnCheckWorkload. initLogin creates the document listener
     * that initServerSettings attaches, and initServerSettings creates the fields that
     * changeHasRunningJobs and enableSettingsButtons read later.
     */
    private void initDetailPanel() {
        pMachineDetail = new CbPanel(new GridBagLayout());
        final CbPanel pMachineDetailInline = new CbPanel(new GridBagLayout());
        final JScrollPane spMachineDetailInline = new JScrollPane(pMachineDetailInline);
        gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        pAll = new CbPanel(new GridBagLayout(), CbConfiguration.getResBString("PT_SETTING_UNIX"));
        showWorkloadAction = new ShowWorkloadAction(actMachine, this);
        initLogin();
        initSettingButtons();
        initDataRemoteSystem();
        initServerSettings();
        initQueue();
        initButtonPanel();
        // Wraps the login panel so it gets its own bordered area with a 0.1 horizontal weight
        // beside the setting buttons.
        final CbPanel pLoginData = new CbPanel(new GridBagLayout(), "");
        gbc.setGBCweightxywf(1.0, 0.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        pLoginData.add(pLogin, gbc);
        gbc.setGBCweightxywf(0.1, 0.0, 1, GridBagConstraints.BOTH);
        pMachineDetailInline.add(pLoginData, gbc);

        gbc.setGBCweightxywf(0.0, 0.0, GridBagConstraints.REMAINDER, GridBagConstraints.BOTH);
        pMachineDetailInline.add(pSettingButtons, gbc);
        gbc.setGBCweightxywf(1.0, 0.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        pMachineDetailInline.add(pServerButtons, gbc);
        pMachineDetailInline.add(pServerParam, gbc);
        pMachineDetailInline.add(pData, gbc);
        // The queue panel takes most of the vertical space (weight 0.9), so the script areas grow
        // when queuing is shown.
        gbc.setGBCweightxyf(1.0, 0.9, GridBagConstraints.BOTH);
        pMachineDetailInline.add(pQueue, gbc);
        pMachineDetail.add(spMachineDetailInline, gbc);
        gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
        pMachineDetail.add(pMainButtons, gbc);
    }

    /**
     * The document listener is created here and shared with the server-setting fields. Host, user
     * and password have both document and focus listeners, so button states follow typing and
     * focusLost copies values into actMachine. The expert widgets start hidden until
     * cbExpertSettings is clicked.
     */
    private void initLogin() {
        documentListener = new RunDocumentListener();
        tfGroupName = new CbTextField(15);
        tfGroupName.setToolTipText(CbConfiguration.getResBString("TT_TF_SERVER_GROUP_NAME"));
        tfGroupName.addFocusListener(this);
        tfIdentification = new CbTextField(15);
        tfIdentification.setToolTipText(CbConfiguration.getResBString("TT_TF_SERVER_IDENTIFICATION"));
        tfIdentification.addFocusListener(this);
        tfIdentification.addActionListener(this);
        tfMachine = new CbTextField(15);
        tfMachine.setToolTipText(CbConfiguration.getResBString("TT_TF_MACHINE"));
        tfMachine.getDocument().addDocumentListener(documentListener);
        tfMachine.addActionListener(this);
        tfMachine.addFocusListener(this);
        tfUser = new CbTextField(15);
        tfUser.setToolTipText(CbConfiguration.getResBString("TT_TF_USER"));
        tfUser.getDocument().addDocumentListener(documentListener);
        tfUser.addActionListener(this);
        tfUser.addFocusListener(this);
        tfPassword = new JPasswordField(15);     // JPasswordField disables cut and copy!!!
        tfPassword.setToolTipText(CbConfiguration.getResBString("TT_TF_PASSWORD"));
        tfPassword.addActionListener(this);
        tfPassword.getDocument().addDocumentListener(documentListener);
        tfPassword.addFocusListener(this);
        // The expert checkbox only changes visibility in actionPerformed; whether its extra fields
        // are stored is decided by reading isSelected in setMachineData and focusLost.
        cbExpertSettings = new CbCheckBox(CbConfiguration.getResBString("RB_EXPERT_SETTINGS"));

        lblAddLoginParams = new CbLabel(CbConfiguration.getResBString("LAB_ADD_LOGIN_PARAMETER"));
        lblAddLoginParamsScp = new CbLabel(CbConfiguration.getResBString("LAB_SCP"));
        cbNoPassword = new CbCheckBox(CbConfiguration.getResBString("RB_NO_PASSWORD"));
        cbNoPassword.addActionListener(this);
        tfAddLoginParams = new CbTextField();
        tfAddLoginParamsScp = new CbTextField();
        cbExpertSettings.addActionListener(this);
        cbExpertSettings.setSelected(false);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        pLogin = new CbPanel(new GridBagLayout());

        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        pLogin.add(new CbLabel(CbConfiguration.getResBString("LAB_SERVER_IP")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pLogin.add(tfMachine, gbc);
        gbc.setNewRow(0.0, 1);
        pLogin.add(new CbLabel(CbConfiguration.getResBString("LAB_USER")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pLogin.add(tfUser, gbc);
        gbc.setNewRow(0.0, 1);
        pLogin.add(new CbLabel(CbConfiguration.getResBString("LAB_PASSWORD")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pLogin.add(tfPassword, gbc);
        gbc.setNewRow(0.0, 1);
        pLogin.add(new CbLabel(CbConfiguration.getResBString("LAB_SERVER_GROUP")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pLogin.add(tfGroupName, gbc);
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        pLogin.add(new CbLabel(CbConfiguration.getResBString("LAB_IDENTIFICATION")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pLogin.add(tfIdentification, gbc);
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);

        pLogin.add(cbExpertSettings, gbc);
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.WEST;
        pLogin.add(lblAddLoginParams, gbc);
        gbc.setGBCwgf(1.0, 1, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        pLogin.add(tfAddLoginParams, gbc);
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.WEST;
        pLogin.add(lblAddLoginParamsScp, gbc);
        gbc.setGBCwgf(1.0, 1, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        pLogin.add(tfAddLoginParamsScp, gbc);
        gbc.setNewRow(0.0, GridBagConstraints.REMAINDER);
        pLogin.add(cbNoPassword, gbc);
        lblAddLoginParams.setVisible(false);
        cbNoPassword.setVisible(false);
        tfAddLoginParams.setVisible(false);
        tfAddLoginParamsScp.setVisible(false);
        lblAddLoginParamsScp.setVisible(false);
    }

    /**
     * The CPU total field is editable and triggers button refreshes through the key listener. The
     * in-use field is display only and filled by setFields from processControl.
     */
    private void initDataRemoteSystem() {
        pData = new CbPanel(new GridBagLayout(), "");
        tfMaxAvailCPU = new CbTextField("1");
        tfMaxAvailCPU.addKeyListener(this);
        tfNoOfJobsInUse = new CbTextField("1");
        tfNoOfJobsInUse.setEnabled(false);
        lbHasRunningJobs = new CbLabel(BLANK, CbLabel.BOLD_LIGHT_GREEN_BG);
        gbc.setGBCweightxywf(0.0, 0.0, 1, GridBagConstraints.HORIZONTAL);
        pData.add(new CbLabel(CbConfiguration.getResBString("LAB_DATA_FOR_REMOTE_SYSTEM")), gbc);
        gbc.setGBCweightxywf(1.0, 0.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        pData.add(lbHasRunningJobs, gbc);
        gbc.setNewRow(0.0, 1);
        pData.add(new CbLabel(CbConfiguration.getResBString("LAB_MAX_TOTAL_NUM_OF_CPUS") + "   "), gbc);
        gbc.setNewRow(0.5, 1);
        pData.add(tfMaxAvailCPU, gbc);
        gbc.setNewRow(0.0, 1);
        pData.add(new CbLabel(CbConfiguration.getResBString("LAB_NO_OF_CPUS_IN_USE") + "   "), gbc);
        gbc.setNewRow(0.5, GridBagConstraints.REMAINDER);
        pData.add(tfNoOfJobsInUse, gbc);
    }

    /**
     * Builds the machine buttons and places them in two panels. The closing enableSettingsButtons
     * call works at this point only because the login fields are still empty and actMachine is
     * null: saveOkay and loginDataComplete come out false, machineDataComplete short-circuits
     * before it reads tfPathToRunIn, which does not exist yet, and processControl is not
     * consulted.
     */
    private void initSettingButtons() {
        pSettingButtons = new CbPanel(new GridBagLayout(), "");
        pServerButtons = new CbPanel(new GridBagLayout(), "");
        btnNew = new CbButton(CbConfiguration.getResBString("BTN_NEW"));
        btnNew.addActionListener(this);
        btnCopy = new CbButton(CbConfiguration.getResBString("BTN_CLONE"));
        btnCopy.addActionListener(this);
        // Import and export are built from actions rather than from this panel's listener, so
        // actionPerformed never sees them.
        btnImport = new CbButton(new ImportMachineAction(this));
        btnImport.setText(resBCbasics.getString("MI_IMPORT"));
        btnExport = new CbButton(new ExportMachineAction((Window) getTopLevelAncestor()));
        btnExport.setText(resBCbasics.getString("MI_EXPORT"));
        btnSave = new CbButton(CbConfiguration.getResBString("BTN_SAVE_MACHINE"));
        btnSave.addActionListener(this);
        btnDelete = new CbButton(CbConfiguration.getResBString("BTN_DELETE_MACHINE"));
        btnDelete.addActionListener(this);
        btnCheckPasswordSettings = new CbButton(CbConfiguration.getResBString("BTN_CHECK_PASSWORD_SETTINGS"));
        btnCheckPasswordSettings.addActionListener(this);

        btnCheckWorkload = new CbButton(CbConfiguration.getResBString("BTN_CHECK_WORKLOAD"));
        // setAction configures the button from the action, so the action's own name and enabled
        // state can replace the label set one line above.
        btnCheckWorkload.setAction(showWorkloadAction);
        btnCheckRemoteSystem = new CbButton(CbConfiguration.getResBString("BTN_CHECK_REMOTE_SYSTEM"));
        btnCheckRemoteSystem.addActionListener(this);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pSettingButtons.add(btnNew, gbc); //new
        pSettingButtons.add(btnSave, gbc); //save
        pSettingButtons.add(btnCopy, gbc); // clone
        pSettingButtons.add(btnImport, gbc);
        pSettingButtons.add(btnExport, gbc);
        pSettingButtons.add(btnDelete, gbc); // delete
        gbc.setNewRow(0.3, 1);
        pServerButtons.add(btnCheckPasswordSettings, gbc);// check password
        pServerButtons.add(btnCheckWorkload, gbc);
        gbc.setNewRow(0.3, GridBagConstraints.REMAINDER);
        pServerButtons.add(btnCheckRemoteSystem, gbc);
        enableSettingsButtons();
    }

    /**
     * The identification becomes editable when enable is true and no job runs, or whenever
     * tfMachine holds the text "new machine". For example, (true, true) locks it unless that text
     * is present. The other fields are then locked or unlocked by changeHasRunningJobs.
     */
    private void enableMachineDataChange(boolean enable, boolean hasRunningJobs) {
        tfIdentification.setEditable(enable && !hasRunningJobs || tfMachine.getText().equals("new machine"));
        changeHasRunningJobs(hasRunningJobs);
    }

    /**
     * Reads actMachine for the CPU figures, so it must not be called while actMachine is null. The
     * five extra directory fields are touched only when isMostophosApp is set, because they are
     * created only then.
     */
    private void changeHasRunningJobs(boolean hasRunningJobs) {
        tfMachine.setEditable(!hasRunningJobs);
        tfUser.setEditable(!hasRunningJobs);
        cbTurbomoleVersions.setEnabled(!hasRunningJobs);
        tfCosmoConfDir.setEditable(!hasRunningJobs);
        tfCosmoThermDir.setEditable(!hasRunningJobs);
        cbExpertSettings.setEnabled(!hasRunningJobs);
        tfAddLoginParams.setEditable(!hasRunningJobs);
        tfAddLoginParamsScp.setEditable(!hasRunningJobs);
        cbNoPassword.setEnabled(!hasRunningJobs);
        cbUseQueue.setEnabled(!hasRunningJobs);
        tfSubmit.setEditable(!hasRunningJobs);
        tfCheck.setEditable(!hasRunningJobs);
        if (isMostophosApp) {
            tfVotcaDir.setEditable(!hasRunningJobs);
            tfGromaxDir.setEditable(!hasRunningJobs);
            tfAcpypeDir.setEditable(!hasRunningJobs);
            tfAmberDir.setEditable(!hasRunningJobs);
            tfBabelDir.setEditable(!hasRunningJobs);
        }

        // While jobs run, the label uses BOLD_LIGHT_BLUE_BG, or BOLD_LIGHT_RED_BG once the machine's CPU count reaches its
        // known total. When free, it shows the free CPU count: total minus running processes, so a
        // total of 16 with 4 running gives 12. A total of -1 means unknown and shows no count.
        if (hasRunningJobs) {
            lbHasRunningJobs.setText(MESS_HAS_RUNNING_JOBS);
            lbHasRunningJobs.setDesign(CbLabel.BOLD_LIGHT_BLUE_BG);
            if (actMachine.getNoOfTotalCPUs() > -1 && actMachine.getNoOfCPU() >= actMachine.getNoOfTotalCPUs()) {
                lbHasRunningJobs.setText(MESS_HAS_RUNNING_JOBS);
                lbHasRunningJobs.setDesign(CbLabel.BOLD_LIGHT_RED_BG);
            }
        } else {
            lbHasRunningJobs.setText(BLANK);
            lbHasRunningJobs.setDesign(CbLabel.BOLD_LIGHT_GREEN_BG);
            if (actMachine.getNoOfTotalCPUs() > -1) {
                lbHasRunningJobs.setText(BLANK + ": " + (actMachine.getNoOfTotalCPUs() - getUtilizedCpusForMachine(actMachine)) + " CPU");
                lbHasRunningJobs.setDesign(CbLabel.BOLD_LIGHT_GREEN_BG);
            }
        }
    }

    /**
     * Uses machineDataComplete from the latest enableSettingsButtons call, so callers run that
     * method first; both job buttons stay off without a job or while the host field reads "new
     * machine".
     */
    private void enableStartButton() {
        btnStartJob.setEnabled(machineDataComplete && !bNoJob && !tfMachine.getText().trim().equals("new machine"));
        btnSaveJob.setEnabled(machineDataComplete && !bNoJob && !tfMachine.getText().trim().equals("new machine"));
    }

    /**
     * Recomputes the completeness flags and button states and returns whether actMachine has
     * running processes; setFields passes that result straight into enableMachineDataChange. A
     * null actMachine counts as running, which keeps Delete off.
     */
    public boolean enableSettingsButtons() {
        boolean saveOkay;
        boolean hasRunningJobs;
        hasRunningJobs = true; // if actMachine == null, so enable no actions for machine  
        if (actMachine != null) {
            hasRunningJobs = processControl.hasRunningProcessesForMachineByIdent(actMachine.getIdentification());
        }
        // Saving needs host, user and a real identification; for example, host and user filled but
        // identification still "user@machine" keeps Save disabled.
        saveOkay = !tfMachine.getText(true).isEmpty()
                && !tfUser.getText(true).isEmpty()
                && !tfIdentification.getText().isEmpty()
                && !tfIdentification.getText().equals("new machine")
                && !tfIdentification.getText().equals("user@machine"); // standard identification

        // Login counts as complete with a non-empty password, or with both the expert and
        // no-password boxes ticked.
        loginDataComplete = !tfMachine.getText(true).isEmpty()
                && !tfUser.getText(true).isEmpty()
                && ((tfPassword.getPassword().length > 0)
                || (cbExpertSettings.isSelected() && cbNoPassword.isSelected()));

        // Each directory group counts only when its flag is on; with hasTMDir false, empty
        // working-path and tfTurbodir fields do not block completeness.
        machineDataComplete = loginDataComplete
                && ((hasTMDir && !tfPathToRunIn.getText(true).isEmpty() && !tfTurbodir.getText(true).isEmpty()) || !hasTMDir)
                && ((hasThermDir && !tfCosmoThermDir.getText(true).isEmpty()) || !hasThermDir)
                && ((hasConfDir && !tfCosmoConfDir.getText(true).isEmpty()) || !hasConfDir);
        btnSave.setEnabled(saveOkay);
        tbtnSave.setEnabled(saveOkay);
        // Delete needs at least one machine in the list and no running process on the current one.
        btnDelete.setEnabled(machineList.size() > 0 && !hasRunningJobs);
        btnCheckPasswordSettings.setEnabled(loginDataComplete);
        btnCheckWorkload.setEnabled(loginDataComplete);
        btnCheckRemoteSystem.setEnabled(machineDataComplete);
        return hasRunningJobs;
    }

    /**
     * The glue filler and the script panel are swapped so the queue area does not collapse when
     * scripts are hidden; validate and repaint make the change visible at once.
     */
    private void enableQueuing() {
        filler.setVisible(!cbUseQueue.isSelected());
        pScript.setVisible(cbUseQueue.isSelected());
        validate();
        repaint();
    }

    /**
     * Depends on bNoJob, so init calls it only after that flag is settled.
     */
    private void enableNumberOfCpu() {
        lblNoOfCpusForJobs.setVisible(!bNoJob);
        lblCheckTime.setVisible(!bNoJob);
        lblMin.setVisible(!bNoJob);
        tfNoOfCPUsForJobs.setVisible(!bNoJob);
        tfCheckTime.setVisible(!bNoJob);
        tfNoOfCPUsForJobs.setEditable(!bNoJob);
        tfCheckTime.setEditable(!bNoJob);
    }

    /**
     * Builds the path, CPU and version rows. The two COSMO directory fields are always created,
     * because changeHasRunningJobs and clearFields use them, but they are placed in the layout
     * only when isMostophosApp is false. The five extra directory fields exist only when
     * isMostophosApp is true, so any new code that touches them must check that flag first.
     */
    private void initServerSettings() {
        tfNoOfCPUsForJobs = new CbTextField("1", 2);
        tfNoOfCPUsForJobs.addKeyListener(this);
        lblNoOfCpusForJobs = new CbLabel(CbConfiguration.getResBString("LAB_MAX_JOBS_ON_REMOTE_MACHINE") + "   ");
        tfPathToRunIn = new CbTextField(15);
        tfPathToRunIn.setToolTipText(CbConfiguration.getResBString("TT_TF_WORK_DIR"));
        tfPathToRunIn.getDocument().addDocumentListener(documentListener);
        tfPathToRunIn.addActionListener(this);
        tfCheckTime = new CbTextField("1");
        tfCheckTime.addKeyListener(this);
        lblCheckTime = new CbLabel(CbConfiguration.getResBString("LAB_CHECK_EVERY"));
        lblMin = new CbLabel(CbConfiguration.getResBString("LAB_MINUTES") + "   ");
        tfTurbodir = new CbTextField(15);
        tfTurbodir.setToolTipText(CbConfiguration.getResBString("TT_TF_TURBO_DIR"));
        tfTurbodir.addActionListener(this);
        tfTurbodir.addKeyListener(this);
        tfTurbodir.getDocument().addDocumentListener(documentListener);

        lbCosmoConfDir = new CbLabel(CbConfiguration.getResBString("LAB_COSMOCONF_DIR"));
        tfCosmoConfDir = new CbTextField(15);
        tfCosmoConfDir.addActionListener(this);
        tfCosmoConfDir.addKeyListener(this);
        tfCosmoConfDir.getDocument().addDocumentListener(documentListener);

        lbCosmoThermDir = new CbLabel(CbConfiguration.getResBString("LAB_COSMOTHERM_DIR"));
        tfCosmoThermDir = new CbTextField(15);
        tfCosmoThermDir.addActionListener(this);
        tfCosmoThermDir.addKeyListener(this);
        tfCosmoThermDir.getDocument().addDocumentListener(documentListener);

        if (isMostophosApp) {
            lbVotcaDir = new CbLabel(CbConfiguration.getResBString("LAB_VOTCA_DIR"));
            lbGromaxDir = new CbLabel(CbConfiguration.getResBString("LAB_GROMACS_DIR"));
            lblAmberDir = new CbLabel(CbConfiguration.getResBString("LAB_AMBER_DIR"));
            lblAcpypeDir = new CbLabel(CbConfiguration.getResBString("LAB_ACPYPE_DIR"));
            lblBabelDir = new CbLabel(CbConfiguration.getResBString("LAB_OPEN_BABEL_DIR"));
            tfVotcaDir = new CbTextField(15);
            tfGromaxDir = new CbTextField(15);
            tfAmberDir = new CbTextField(15);
            tfAcpypeDir = new CbTextField(15);
            tfBabelDir = new CbTextField(15);
            tfVotcaDir.addActionListener(this);
            tfVotcaDir.addKeyListener(this);
            tfVotcaDir.getDocument().addDocumentListener(documentListener);
            tfGromaxDir.addActionListener(this);
            tfGromaxDir.addKeyListener(this);
            tfGromaxDir.getDocument().addDocumentListener(documentListener);
            tfAcpypeDir.addActionListener(this);
            tfAcpypeDir.addKeyListener(this);
            tfAcpypeDir.getDocument().addDocumentListener(documentListener);
            tfAmberDir.addActionListener(this);
            tfAmberDir.addKeyListener(this);
            tfAmberDir.getDocument().addDocumentListener(documentListener);
            tfBabelDir.addActionListener(this);
            tfBabelDir.addKeyListener(this);
            tfBabelDir.getDocument().addDocumentListener(documentListener);
        }

        // The combo lists the configured versions; setFields starts from the last entry and
        // switches to the stored version when it can be matched.
        cbmTurbomoleVersions = new DefaultComboBoxModel(CbConfiguration.getTurbomoleVersions().toArray());
        cbTurbomoleVersions = new CbComboBox();
        cbTurbomoleVersions.setModel(cbmTurbomoleVersions);
        cbTurbomoleVersions.setMaximumRowCount(10);

        pServerParam = new CbPanel(new GridBagLayout(), "");
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.WEST;
        pServerParam.add(new CbLabel(CbConfiguration.getResBString("LAB_WORKING_DIR")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pServerParam.add(tfPathToRunIn, gbc);
        gbc.setNewRow(0.0, 1);
        pServerParam.add(new CbLabel(CbConfiguration.getResBString("LAB_TURBOMOLE_DIR")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pServerParam.add(tfTurbodir, gbc);
        if (isMostophosApp) {
            gbc.setNewRow(0.0, 1);
            pServerParam.add(lbVotcaDir, gbc);
            gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
            pServerParam.add(tfVotcaDir, gbc);
            gbc.setNewRow(0.0, 1);
            pServerParam.add(lbGromaxDir, gbc);
            gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
            pServerParam.add(tfGromaxDir, gbc);
            gbc.setNewRow(0.0, 1);
            pServerParam.add(lblAmberDir, gbc);
            gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
            pServerParam.add(tfAmberDir, gbc);
            gbc.setNewRow(0.0, 1);
            pServerParam.add(lblAcpypeDir, gbc);
            gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
            pServerParam.add(tfAcpypeDir, gbc);
            gbc.setNewRow(0.0, 1);
            pServerParam.add(lblBabelDir, gbc);
            gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
            pServerParam.add(tfBabelDir, gbc);
        } else {
            gbc.setNewRow(0.0, 1);
            pServerParam.add(lbCosmoConfDir, gbc);
            gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
            pServerParam.add(tfCosmoConfDir, gbc);
            gbc.setNewRow(0.0, 1);
            pServerParam.add(lbCosmoThermDir, gbc);
            gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
            pServerParam.add(tfCosmoThermDir, gbc);
        }
        // One row holds the per-job CPU count, the check interval and its unit label, with the
        // version combo and glue on the following row.
        gbc.setNewRow(0.0, 1);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        pServerParam.add(lblNoOfCpusForJobs, gbc);
        gbc.weightx = 0.2;
        pServerParam.add(tfNoOfCPUsForJobs, gbc);
        gbc.weightx = 0.0;
        pServerParam.add(lblCheckTime, gbc);
        gbc.weightx = 0.2;
        pServerParam.add(tfCheckTime, gbc);
        gbc.weightx = 0.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pServerParam.add(lblMin, gbc);
        gbc.gridwidth = 1;

        pServerParam.add(new CbLabel(CbConfiguration.getResBString("LAB_TURBOMOLE_VERSION")), gbc);
        pServerParam.add(cbTurbomoleVersions, gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pServerParam.add(Box.createHorizontalGlue(), gbc);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Hides the COSMO directory rows for this panel when the matching flag is off.
        setConfDirVisible();
        setThermDirVisible();
    }

    private void setConfDirVisible() {
        lbCosmoConfDir.setVisible(hasConfDir);
        tfCosmoConfDir.setVisible(hasConfDir);
    }

    private void setThermDirVisible() {
        lbCosmoThermDir.setVisible(hasThermDir);
        tfCosmoThermDir.setVisible(hasThermDir);
    }

    /**
     * Builds the queue options and the before/after script areas, each with a right-click popup of
     * replaceable values. The submit and status commands and both auto options get defaults here
     * that clearFields and setFields restore. The thread-count checkbox and its comment are laid
     * out only when hasConfDir is set, though they are always created.
     */
    private void initQueue() {
        taScriptbefor = new CbTextArea(5, 10);
        taScriptafter = new CbTextArea(5, 10);
        replacePopupMenuBefor = new ReplacePopupMenu(resBCbasics.getString("LAB_ENTER_SCRIPT_BEFOR_START_JOB"), CbTextConstants.REPLACE_VALUES_QUEUE, taScriptbefor);
        replacePopupMenuAfter = new ReplacePopupMenu(resBCbasics.getString("LAB_ENTER_SCRIPT_AFTER_START_JOB"), CbTextConstants.REPLACE_VALUES_QUEUE, taScriptafter);
        taScriptbefor.addMouseListener(new ReplacePopupTrigger(replacePopupMenuBefor));
        taScriptafter.addMouseListener(new ReplacePopupTrigger(replacePopupMenuAfter));
        taScriptbefor.setToolTipText(resBCbasics.getString("TT_REPLACE_POPUP_MENU"));
        taScriptafter.setToolTipText(resBCbasics.getString("TT_REPLACE_POPUP_MENU"));

        cbParaArch = new CbCheckBox(CbConfiguration.getResBString("RB_ADD_PARA_ARCH_AUTO"));
        cbParnodes = new CbCheckBox(CbConfiguration.getResBString("RB_PARNODES"));
        tfSubmit = new CbTextField("qsub");
        tfCheck = new CbTextField("qstat");

        filler = Box.createVerticalGlue();
        lblNoOfConfThreads = new CbLabel(resBCbasics.getString("LAB_COSMOCONF_NO_OF_THREADS"));
        cbNoOfConfThreads = new CbCheckBox(resBCbasics.getString("RB_ADD_NP_NUMBER_OF_CPUS"));
        cbNoOfConfThreads.addActionListener(this);
        lblCommentNoOfConfThreads = new CbLabel(resBCbasics.getString("LAB_COSMOCONF_NO_OF_THREADS_COMMENT"));

        pQueue = new CbPanel(new GridBagLayout(), "");
        pScript = new CbPanel(new GridBagLayout());
        CbPanel pScriptSel = new CbPanel(new GridBagLayout());
        gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        cbUseQueue = new CbCheckBox(CbConfiguration.getResBString("RB_USE_QUEUE"));
        cbUseQueue.addActionListener(this);
        cbUseQueue.setSelected(false);
        pQueue.add(cbUseQueue, gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);

        pScriptSel.add(new CbLabel(" "), gbc);
        gbc.setNewRow(0.0, 1);
        pScriptSel.add(new CbLabel(CbConfiguration.getResBString("LAB_SUBMIT_WITH")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pScriptSel.add(tfSubmit, gbc);
        gbc.setNewRow(0.0, 1);
        pScriptSel.add(new CbLabel(CbConfiguration.getResBString("LAB_CHECK_STATUS")), gbc);
        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        pScriptSel.add(tfCheck, gbc);
        pScriptSel.add(new CbLabel(CbConfiguration.getResBString("LAB_AUTOMATICALLY")), gbc);
        pScriptSel.add(cbParaArch, gbc);
        pScriptSel.add(cbParnodes, gbc);
        if (hasConfDir) {
            pScriptSel.add(lblNoOfConfThreads, gbc);
            pScriptSel.add(cbNoOfConfThreads, gbc);
            pScriptSel.add(lblCommentNoOfConfThreads, gbc);
            lblCommentNoOfConfThreads.setVisible(false);
        }

        // The selection panel spans four rows so the script labels and areas can sit to its right.
        gbc.setNewRow(0.3, 1);
        gbc.gridheight = 4;
        pScript.add(pScriptSel, gbc);
        gbc.gridheight = 1;
        JScrollPane spb, spa;
        gbc.setNewRow(0.7, GridBagConstraints.REMAINDER);
        pScript.add(new CbLabel(CbConfiguration.getResBString("LAB_ENTER_SCRIPT_BEFOR_START_JOB")), gbc);
        gbc.setGBCweightxyf(0.7, 0.5, GridBagConstraints.BOTH);
        spb = new JScrollPane(taScriptbefor);
        pScript.add(spb, gbc);
        gbc.setGBCweightxyf(0.7, 0.0, GridBagConstraints.HORIZONTAL);
        pScript.add(new CbLabel(CbConfiguration.getResBString("LAB_ENTER_SCRIPT_AFTER_START_JOB")), gbc);
        gbc.setGBCweightxyf(0.7, 0.5, GridBagConstraints.BOTH);
        spa = new JScrollPane(taScriptafter);
        pScript.add(spa, gbc);
        // Hidden until enableQueuing sees cbUseQueue selected; the filler takes its place
        // meanwhile.
        pScript.setVisible(false);
        gbc.setGBCweightxyf(1.0, 0.8, GridBagConstraints.BOTH);
        pQueue.add(pScript, gbc);
        pQueue.add(filler, gbc);
        cbParaArch.setSelected(true);
        cbParnodes.setSelected(true);
    }

    /**
     * "All" is the same table filter that treeSelectionChanged uses when the tree root is
     * selected.
     */
    private void initListPanel() {
        remoteTable = new RemoteTable(this, "All");
        pMachineList = new CbPanel(new GridBagLayout());
        gbc.setFull();
        pMachineList.add(remoteTable, gbc);
    }

    /**
     * Builds Start, Save-job and Cancel along the right edge. When CbConfiguration.APPLICATION
     * equals the application name in the condition, btnSaveJob is created but never placed.
     */
    private void initButtonPanel() {
        btnCancel = new CbButton(CbConfiguration.getResBString("BTN_CANCEL"));
        btnCancel.addActionListener(this);
        btnSaveJob = new CbButton(CbConfiguration.getResBString("BTN_SAVE_JOB"));
        btnSaveJob.addActionListener(this);
        btnStartJob = new CbButton(CbConfiguration.getResBString("BTN_START_JOB"));
        btnStartJob.addActionListener(this);

        pMainButtons = new CbPanel(new GridBagLayout());
        gbc.setGBCwgf(1.0, 1, GridBagConstraints.HORIZONTAL);
        pMainButtons.add(Box.createHorizontalGlue(), gbc);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.setGBCwgf(0.0, 1, GridBagConstraints.HORIZONTAL);
        gbc.gridwidth = 1;
        pMainButtons.add(btnStartJob, gbc);
        gbc.gridwidth = 1;

        if (!CbConfiguration.APPLICATION.equals("COSMOthermX")) {
            pMainButtons.add(btnSaveJob, gbc);
        }
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        pMainButtons.add(btnCancel, gbc);
        gbc.anchor = GridBagConstraints.NORTHWEST;
    }

    /**
     * Returns a getCopyForNew(-1) copy of the current machine, so the caller does not share the
     * instance the form edits. After a cancel or close it drops an unfinished machine from the
     * list and returns null, which callers must handle.
     */
    public Machine getActMachine() {
        if (!jobCanceled && !dialogClosed) {
            return actMachine.getCopyForNew(-1);
        } else {
            removeTempMachine();
        }
        return null;
    }

    public void setDoSettingsForSingleJob(boolean doSettingsForSingleJob) {
        this.doSettingsForSingleJob = doSettingsForSingleJob;
    }

    public boolean isJobCanceled() {
        return jobCanceled;
    }

    public void setDialogClosed(boolean dialogClosed) {
        this.dialogClosed = dialogClosed;
    }

    /**
     * Prepares the panel for reuse with another job: refreshes the CPU count, links the job's
     * machine into the list, clears the cancel and close flags and refreshes the tree and buttons.
     * A null job blanks the CPU count.
     */
    public void resetDialog(ExternRunnable job) {
        this.job = job;
        if (job != null) {
            tfNoOfCPUsForJobs.setText(String.valueOf(job.getNoOfCPU()));
            if (job.getMachine() != null) {
                controlMachine();
            }
        } else {
            tfNoOfCPUsForJobs.setText("");
        }
        jobCanceled = false;
        dialogClosed = false;
        machineListHasChanged();
        enableSettingsButtons();
        if (job != null && job.getMachine() != null) {
        }
    }

    /**
     * Looks the job's machine up by its toString value. An unknown machine is added to the list; a
     * known one replaces the job's machine, so the job and the form share the list's instance.
     * Needs a job with a non-null machine.
     */
    private void controlMachine() {
        Machine aMachine = machineList.getMachineByIdentification(job.getMachine().toString());
        if (aMachine == null) {
            aMachine = job.getMachine();
            machineList.addMachine(aMachine, true);
        } else {
            job.setMachine(aMachine);
        }
    }

    /**
     * Resets the form to the defaults of an empty machine without changing actMachine. doClick is
     * used instead of setSelected so the action handler also hides the expert fields.
     */
    protected void clearFields() {
        tfGroupName.setText("Default");
        tfIdentification.setText("user@machine");
        tfMachine.setText("");
        tfUser.setText("");
        tfPassword.setText("");
        if (cbExpertSettings.isSelected()) {
            cbExpertSettings.doClick();
        }
        cbNoPassword.setSelected(false);
        tfAddLoginParams.setText("");
        tfAddLoginParamsScp.setText("");
        tfPathToRunIn.setText("");
        tfTurbodir.setText("");
        if (hasConfDir) {
            tfCosmoConfDir.setText("");
            cbNoOfConfThreads.setSelected(false);
        }
        if (hasThermDir) {
            tfCosmoThermDir.setText("");
        }
        if (isMostophosApp) {
            tfVotcaDir.setText("");
            tfGromaxDir.setText("");
            tfAcpypeDir.setText("");
            tfAmberDir.setText("");
            tfBabelDir.setText("");
        }
        tfNoOfCPUsForJobs.setText("1");
        tfMaxAvailCPU.setText(CbConfiguration.getResBString("UNIT_UNKNOWN"));
        tfNoOfJobsInUse.setText("");
        cbUseQueue.setSelected(false);

        taScriptbefor.setText("");
        taScriptafter.setText("");
        cbParaArch.setSelected(true);
        cbParnodes.setSelected(true);
        tfCheckTime.setText("1");
        tfSubmit.setText("qsub");
        tfCheck.setText("qstat");
        jobCanceled = false;
    }

    /**
     * Validates the form in a fixed order and stops at the first blocking problem, logging it and
     * showing a dialog. Spaces in tfTurbodir only warn. forRun affects only the password rule, and
     * a CbPreferencesDialog parent skips the tfTurbodir, password and COSMO directory rules.
     */
    protected boolean checkFields(boolean forRun) {
        int noOfJobs = -1;

        // check number of used cpus
        try {
            noOfJobs = Integer.parseInt(tfNoOfCPUsForJobs.getText());			// check no of jobs:
            if (actMachine == null) {
                actMachine = new Machine();
            }
            // The maximum is read from the form, the way setMachineData will store it.
            int maxAvailCPU = -1;
            // The total is read the same way setMachineData stores it: the "unknown" text becomes
            // -1 and non-numeric text becomes 1. So a job asking for 8 CPUs fails against a total
            // of "4", fails against "abc", and passes against "unknown".
            if (!tfMaxAvailCPU.getText().equals(CbConfiguration.getResBString("UNIT_UNKNOWN"))) {
                try {
                    maxAvailCPU = Integer.parseInt(tfMaxAvailCPU.getText().trim());
                } catch (NumberFormatException e) {
                    maxAvailCPU = 1;
                }
            }
            if (job != null
                    && maxAvailCPU != -1
                    && noOfJobs > maxAvailCPU) {
                CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                        + ": " + CbConfiguration.getResBString("MESS_NOT_ENOUGH_CPUS"));

                JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                        + CbConfiguration.getResBString("MESS_NOT_ENOUGH_CPUS"));
                return false;
            }
        } catch (NumberFormatException nfe) {
            CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                    + ": " + CbConfiguration.getResBString("MESS_PLEASE_SET_A_NUMBER_FOR_CPUS"), nfe);
            JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                    + CbConfiguration.getResBString("MESS_PLEASE_SET_A_NUMBER_FOR_CPUS"));
            return false;
        }
        //			turboPath
        if (tfTurbodir.getText() != null) {
            if (tfTurbodir.getText().trim().indexOf(" ") != -1) {
                CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                        + ": " + CbConfiguration.getResBString("MESS_SUSPICIOUS_TURBOMOLE_PATH"));
                JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                        + CbConfiguration.getResBString("MESS_SUSPICIOUS_TURBOMOLE_PATH"));
            }
        }
        // With isMostophosApp set, at least one of the tfTurbodir, VOTCA and GROMACS path fields
        // must be filled.
        if (isMostophosApp) {
            if (tfTurbodir.getText().isEmpty()
                    && tfVotcaDir.getText().isEmpty()
                    && tfGromaxDir.getText().isEmpty()) {
                CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                        + ": " + CbConfiguration.getResBString("MESS_ERROR_MACHINE_THREE_PATH"));
                JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                        + CbConfiguration.getResBString("MESS_ERROR_MACHINE_THREE_PATH"));
                return false;
            }
        } else if (tfTurbodir.getText().isEmpty()) {
            if (hasTMDir) {
                if (!(parent instanceof CbPreferencesDialog)) {
                    CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                            + ": " + CbConfiguration.getResBString("MESS_TURBODIR_HAS_TO_BE_SET"));
                    JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                            + CbConfiguration.getResBString("MESS_TURBODIR_HAS_TO_BE_SET"));
                    return false;
                }
            }
        }
        // check working directory local and remote path
        if (((machineList.contains(actMachine) && hasMachineDataChanged()) || (!machineList.contains(actMachine)))
                && !checkWorkingDirectory()) {
            return false;
        }
        if (!(parent instanceof CbPreferencesDialog)) {
            // For a run, an empty password is accepted only when both the expert and no-password
            // boxes are ticked.
            if (tfPassword.getPassword().length < 1 && forRun) {
                if (!cbExpertSettings.isSelected() || !cbNoPassword.isSelected()) {
                    JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                            + CbConfiguration.getResBString("MESS_PASSWORD_HAS_TO_BE_SET"));
                    return false;
                }
            }

            if (hasConfDir) {
                // COSMOconf dir
                if (tfCosmoConfDir.getText().isEmpty()) {
                    CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                            + ": " + CbConfiguration.getResBString("MESS_COSMOCONF_DIR_HAS_TO_BE_SET"));
                    JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                            + CbConfiguration.getResBString("MESS_COSMOCONF_DIR_HAS_TO_BE_SET"));
                    return false;
                }
                if (tfCosmoConfDir.getText() != null) {
                    if (tfCosmoConfDir.getText().trim().indexOf(" ") != -1) {
                        CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                                + ": " + CbConfiguration.getResBString("MESS_SUSPICIOUS_COSMOCONF_PATH"));
                        JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                                + CbConfiguration.getResBString("MESS_SUSPICIOUS_COSMOCONF_PATH"));
                        return false;
                    }
                }
            }
            if (hasThermDir) {
                // COSMOtherm dir
                if (tfCosmoThermDir.getText().isEmpty()) {
                    CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                            + ": " + CbConfiguration.getResBString("MESS_COSMOTHERM_DIR_HAS_TO_BE_SET"));
                    JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                            + CbConfiguration.getResBString("MESS_COSMOTHERM_DIR_HAS_TO_BE_SET"));
                    return false;
                }
                if (tfCosmoThermDir.getText() != null) {
                    if (tfCosmoThermDir.getText().trim().indexOf(" ") != -1) {
                        CbLog.getErrorLogger().log(Level.WARNING, MachineManagementPanel.class.getName()
                                + ": " + CbConfiguration.getResBString("MESS_SUSPICIOUS_COSMOTHERM_PATH"));
                        JOptionPane.showMessageDialog(this, actMachine.getIdentification() + "\n"
                                + CbConfiguration.getResBString("MESS_SUSPICIOUS_COSMOTHERM_PATH"));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Validates the run-time prerequisites and identification, then copies the form into
     * actMachine. With saveSettings false, it asks about the first missing directory only:
     * tfTurbodir first, then the COSMOconf and COSMOtherm directories. Choosing Cancel aborts.
     */
    protected boolean setAndCheckMachineData(boolean saveSettings) {
        boolean hasRunningProcess = false;
        boolean loginChanged = false;
        int result;

        if (!saveSettings && hasTMDir && (tfTurbodir.getText() == null || tfTurbodir.getText().isEmpty())) {
            result = JOptionPane.showConfirmDialog(this,
                    CbConfiguration.getResBString("MESS_TURBODIR_NOT_SET"),
                    CbConfiguration.getResBString("DT_WARNING"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (result == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        } else if (hasConfDir && !saveSettings && (tfCosmoConfDir.getText() == null || tfCosmoConfDir.getText().isEmpty())) {
            result = JOptionPane.showConfirmDialog(this,
                    CbConfiguration.getResBString("MESS_COSMOCONF_DIR_HAS_TO_BE_SET"),
                    CbConfiguration.getResBString("DT_WARNING"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (result == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        } else if (hasThermDir && !saveSettings && (tfCosmoThermDir.getText() == null || tfCosmoThermDir.getText().isEmpty())) {
            result = JOptionPane.showConfirmDialog(this,
                    CbConfiguration.getResBString("MESS_COSMOTHERM_DIR_HAS_TO_BE_SET"),
                    CbConfiguration.getResBString("DT_WARNING"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (result == JOptionPane.CANCEL_OPTION) {
                return false;
            }
        }

        // check identification (which has to be unique!)
        if (tfIdentification.getText().trim().equals("new machine")) {
            tfIdentification.setText(tfUser.getText().trim() + "@" + tfMachine.getText().trim());
            if (machineList.getMachineByIdentification(tfIdentification.getText()) != null) {
                JOptionPane.showMessageDialog(this, CbConfiguration.getResBString("MESS_PLEASE_CHANGE_IDENTIFICATION"),
                        CbConfiguration.getResBString("DT_WARNING"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // check, that a running project will not destroyed
            if (machineList.contains(actMachine) && hasMachineDataChanged()) {
                loginChanged = hasMachineDataChanged(true);
                hasRunningProcess = processControl.hasRunningProcessesForMachineByIdent(actMachine.getIdentification());
                if (hasRunningProcess && loginChanged) {
                    JOptionPane.showMessageDialog(this, CbConfiguration.getResBString("MESS_YOU_CANNOT_CHANGE_MACHINE_SETTINGS_ON_RUN"));
                    return false;
                }
            }
        }

        setMachineData(saveSettings);
        showWorkloadAction.setMachine(actMachine);

        // The check interval in minutes becomes the job period in milliseconds: "5" gives 300000,
        // and an empty or non-numeric entry gives 60000.
        if (!bNoJob) {
            if (tfCheckTime.getText().equals("")) {
                job.setPeriod(Long.valueOf("1") * 60 * 1000);
            } else if (JHelper.checkLongValue(tfCheckTime.getText())) {
                job.setPeriod(Long.valueOf(tfCheckTime.getText()) * 60 * 1000);
            } else {
                job.setPeriod(Long.valueOf("1") * 60 * 1000);
            }
        }
        return true;
    }

    /**
     * Without a job there is nothing to compare, so the check passes. With a job, the typed
     * working path is written into actMachine first, because the remote check reads it from there.
     */
    private boolean checkWorkingDirectory() {
        boolean checkOk = true;
        if (job != null) {
            ErrorInformationFrame.getInstance().setWaitCursor();
            RemoteCheck remoteCheck = new RemoteCheck();
            actMachine.setWorkingPath(tfPathToRunIn.getText());
            if (!remoteCheck.checkWorkingDirectory(actMachine, job.getProjectTitle())) {
                JOptionPane.showMessageDialog(this,
                        CbConfiguration.getResBString("MESS_YOU_CANNOT_CHOOSE_SAME_DIRECTORY_LOCAL_AND_REMOTE"));
                checkOk = false;
            }
            ErrorInformationFrame.getInstance().setDefaultCursor();
        }
        return checkOk;
    }

    /**
     * Copies every form value into actMachine and the CPU count into the job. Paths are normalized
     * by checkPathForWindowsFileSeparator. Expert login parameters are written only when
     * non-empty. tfTurbodir and the selected version are stored only when tfTurbodir is non-empty.
     * Queue details are written only while queuing is selected, so stored scripts survive
     * switching queuing off.
     */
    private void setMachineData(boolean saveSettings) {
        if (saveSettings) {
            actMachine.setInFile(saveSettings);
        }
        actMachine.setGroupName(tfGroupName.getText().trim());
        actMachine.setIdentification(tfIdentification.getText().trim());
        actMachine.setName(tfMachine.getText().trim());
        actMachine.setUser(tfUser.getText().trim());
        actMachine.setPassword(String.valueOf(tfPassword.getPassword()));
        if (cbExpertSettings.isSelected()
                && tfAddLoginParams.getText() != null
                && tfAddLoginParams.getText().trim().length() > 0) {
            actMachine.setAddLoginParamssh(tfAddLoginParams.getText().trim());
        }
        if (cbExpertSettings.isSelected()
                && tfAddLoginParamsScp.getText() != null
                && tfAddLoginParamsScp.getText().trim().length() > 0) {
            actMachine.setAddLoginParamscp(tfAddLoginParamsScp.getText().trim());
        }
        actMachine.setNoPassword(cbExpertSettings.isSelected() && cbNoPassword.isSelected());
        actMachine.setWorkingPath(checkPathForWindowsFileSeparator(tfPathToRunIn.getText().trim()));
        if (tfTurbodir.getText().trim().length() > 0) {
            actMachine.setTurbodir(checkPathForWindowsFileSeparator(tfTurbodir.getText().trim()));
            actMachine.setTurbomoleVersion(((TurbomoleVersion) cbTurbomoleVersions.getSelectedItem()).getValue());
        }
        if (hasConfDir) {
            actMachine.setCosmoconfdir(checkPathForWindowsFileSeparator(tfCosmoConfDir.getText().trim()));
        }
        if (hasThermDir) {
            actMachine.setCosmothermdir(checkPathForWindowsFileSeparator(tfCosmoThermDir.getText().trim()));
        }
        if (isMostophosApp) {
            actMachine.setVotcaDir(checkPathForWindowsFileSeparator(tfVotcaDir.getText().trim()));
            actMachine.setGromacsDir(checkPathForWindowsFileSeparator(tfGromaxDir.getText().trim()));
            actMachine.setAcpypeDir(checkPathForWindowsFileSeparator(tfAcpypeDir.getText().trim()));
            actMachine.setAmberDir(checkPathForWindowsFileSeparator(tfAmberDir.getText().trim()));
            actMachine.setBabelDir(checkPathForWindowsFileSeparator(tfBabelDir.getText().trim()));
        }
        // Example: "12" is stored as 12, "unknown" as -1, and "x" as 1.
        if (!tfMaxAvailCPU.getText().equals(CbConfiguration.getResBString("UNIT_UNKNOWN"))) {
            try {
                actMachine.setMaxAvailCPU(Integer.parseInt(tfMaxAvailCPU.getText().trim()));
            } catch (NumberFormatException e) {
                actMachine.setMaxAvailCPU(1);
            }
        } else {
            actMachine.setMaxAvailCPU(-1);
        }

        // The per-job count falls back to 1 when the field is empty or not a number.
        if (job != null) {
            if (tfNoOfCPUsForJobs.getText().trim().equals("")) {
                job.setNoOfCPU(1);
            } else {
                try {
                    job.setNoOfCPU(Integer.parseInt(tfNoOfCPUsForJobs.getText().trim()));
                } catch (NumberFormatException e) {
                    job.setNoOfCPU(1);
                }
            }
        }
        actMachine.setQueue(cbUseQueue.isSelected());
        if (cbUseQueue.isSelected()) {
            actMachine.setQueueContentbefor(taScriptbefor.getText());
            actMachine.setQueueContentafter(taScriptafter.getText());
            actMachine.setAddParaArchAuto(cbParaArch.isSelected());
            actMachine.setAddParnodesAuto(cbParnodes.isSelected());
            actMachine.setQueueCommand(tfSubmit.getText());
            actMachine.setQueueComStatus(tfCheck.getText());
            if (hasConfDir) {
                actMachine.setRunConfParallel(cbNoOfConfThreads.isSelected());
            }
        }
    }

    /**
     * Full comparison, including paths and queue scripts.
     */
    protected boolean hasMachineDataChanged() {
        return hasMachineDataChanged(false);
    }

    /**
     * Compares actMachine with the form and returns true at the first difference (noDiff stays
     * false, so !noDiff is true). With onlyImportant set, it stops after host, user, expert login
     * data, the version combo, the queue flag and the submit command, which are the values save
     * treats as changing a running login. Group, identification and password are not compared.
     */
    protected boolean hasMachineDataChanged(boolean onlyImportant) {
        boolean noDiff = false;
        if (!actMachine.getName().equals(tfMachine.getText().trim())) {
            return !noDiff;
        }
        if (!actMachine.getUser().equals(tfUser.getText().trim())) {
            return !noDiff;
        }
        if (actMachine.getAddLoginParamscp() != null && actMachine.getAddLoginParamscp().length() > 0 && !cbExpertSettings.isSelected()) {
            return !noDiff;
        }
        if (actMachine.getAddLoginParamssh() != null && actMachine.getAddLoginParamssh().length() > 0 && !cbExpertSettings.isSelected()) {
            return !noDiff;
        }
        if (actMachine.isNoPassword() && !cbExpertSettings.isSelected()) {
            return !noDiff;
        }
        if (actMachine.getAddLoginParamscp() != null) {
            if (!actMachine.getAddLoginParamscp().equals(tfAddLoginParamsScp.getText().trim())) {
                return !noDiff;
            }
        }
        if (actMachine.getAddLoginParamssh() != null) {
            if (!actMachine.getAddLoginParamssh().equals(tfAddLoginParams.getText().trim())) {
                return !noDiff;
            }
        }
        if (actMachine.isNoPassword() && !cbNoPassword.isSelected()) {
            return !noDiff;
        }
        if (cbExpertSettings.isSelected()) {
            if (actMachine.getAddLoginParamssh() == null && tfAddLoginParams.getText().trim().length() > 0) {
                return !noDiff;
            }
            if (actMachine.getAddLoginParamscp() == null && tfAddLoginParamsScp.getText().trim().length() > 0) {
                return !noDiff;
            }
            if (!actMachine.isNoPassword() && cbNoPassword.isSelected()) {
                return !noDiff;
            }
        }
        if (!actMachine.getTurbomoleVersion().equals(((TurbomoleVersion) cbTurbomoleVersions.getSelectedItem()).getValue())) {
            return !noDiff;
        }
        if (actMachine.isQueue() != cbUseQueue.isSelected()) {
            return !noDiff;
        }
        if (actMachine.isQueue()) {
            if (!actMachine.getQueueCommand().trim().equals(tfSubmit.getText().trim())) {
                return !noDiff;
            }
        }
        if (onlyImportant) {
            return noDiff;
        }
        // A stored null path counts as equal to an empty field: null versus "" is no change, null
        // versus "/work" is a change.
        if (actMachine.getWorkingPath() == null) {
            if (actMachine.getWorkingPath() == null && tfPathToRunIn.getText() != null) {
                if (tfPathToRunIn.getText().length() > 0) {
                    return !noDiff;
                }
            }
        } else if (!actMachine.getWorkingPath().equals(tfPathToRunIn.getText().trim())) {
            return !noDiff;
        }
        if (actMachine.getTurbodir() == null) {
            if (hasTMDir && actMachine.getTurbodir() == null && tfTurbodir.getText() != null) {
                if (tfTurbodir.getText().length() > 0) {
                    return !noDiff;
                }
            }
        } else if (!actMachine.getTurbodir().equals(tfTurbodir.getText().trim())) {
            return !noDiff;
        }
        // For the COSMO and extra directories, a stored null counts as a change even when the
        // field is empty.
        if (hasConfDir && (actMachine.getCosmoconfdir() == null || !actMachine.getCosmoconfdir().equals(tfCosmoConfDir.getText().trim()))) {
            return !noDiff;
        }
        if (hasThermDir && (actMachine.getCosmothermdir() == null || !actMachine.getCosmothermdir().equals(tfCosmoThermDir.getText().trim()))) {
            return !noDiff;
        }
        if (isMostophosApp) {
            if (actMachine.getVotcaDir() == null || !actMachine.getVotcaDir().equals(tfVotcaDir.getText().trim())) {
                return !noDiff;
            }
            if (actMachine.getGromacsDir() == null || !actMachine.getGromacsDir().equals(tfGromaxDir.getText().trim())) {
                return !noDiff;
            }
            if (actMachine.getAcpypeDir() == null || !actMachine.getAcpypeDir().equals(tfAcpypeDir.getText().trim())) {
                return !noDiff;
            }
            if (actMachine.getAmberDir() == null || !actMachine.getAmberDir().equals(tfAmberDir.getText().trim())) {
                return !noDiff;
            }
            if (actMachine.getBabelDir() == null || !actMachine.getBabelDir().equals(tfBabelDir.getText().trim())) {
                return !noDiff;
            }
        }
        if (actMachine.isQueue() != cbUseQueue.isSelected()) {
            return !noDiff;
        }
        if (cbUseQueue.isSelected()) {
            if (actMachine.getQueueContentbefor() != null && taScriptbefor.getText() != null) {
                if (!actMachine.getQueueContentbefor().trim().equals(taScriptbefor.getText().trim())) {
                    return !noDiff;
                }
            } else if ((actMachine.getQueueContentbefor() == null || actMachine.getQueueContentbefor().length() == 0)
                    && taScriptbefor.getText() != null) {
                if (taScriptbefor.getText().length() > 0) {
                    return !noDiff;
                }
            }
            if (actMachine.getQueueContentafter() != null && taScriptafter.getText() != null) {
                if (!actMachine.getQueueContentafter().trim().equals(taScriptafter.getText().trim())) {
                    return !noDiff;
                }
            } else if (actMachine.getQueueContentafter() == null && taScriptafter.getText() != null) {
                if (taScriptafter.getText().length() > 0) {
                    return !noDiff;
                }
            }
            if (actMachine.getQueueCommand() != null && tfSubmit.getText() != null) {
                if (!actMachine.getQueueCommand().trim().equals(tfSubmit.getText().trim())) {
                    return !noDiff;
                }
            } else if (actMachine.getQueueCommand() == null && tfSubmit.getText() != null) {
                if (tfSubmit.getText().length() > 0) {
                    return !noDiff;
                }
            }
            if (actMachine.getQueueComStatus() != null && tfCheck.getText() != null) {
                if (!actMachine.getQueueComStatus().trim().equals(tfCheck.getText().trim())) {
                    return !noDiff;
                }
            } else if (actMachine.getQueueComStatus() == null && tfCheck.getText() != null) {
                if (tfCheck.getText().length() > 0) {
                    return !noDiff;
                }
            }
        }

        return noDiff;
    }

    /**
     * Makes the given machine actMachine and loads its values into the form; null clears the form
     * but keeps the previous actMachine. With a job, the period in milliseconds is shown in
     * minutes, for example 300000 as 5. A stored maximum of 0 or less is shown as the "unknown"
     * text.
     */
    public void setFields(Machine machine) {
        if (machine != null) {
            actMachine = machine;
            tfGroupName.setText(actMachine.getGroupName());
            tfIdentification.setText(actMachine.getIdentification());
            tfMachine.setText(actMachine.getName());
            tfUser.setText(actMachine.getUser());
            tfPathToRunIn.setText(actMachine.getWorkingPath());
            if (actMachine.getTurbodir() != null) {
                tfTurbodir.setText(actMachine.getTurbodir());
                // Preselects the last configured version so an unmatched stored value still leaves
                // a valid selection.
                cbTurbomoleVersions.setSelectedIndex(CbConfiguration.getTurbomoleVersions().size() - 1);
                TurbomoleVersion tmV = CbConfiguration.getTurbomoleVersionByValue(actMachine.getTurbomoleVersion());
                if (tmV != null) {
                    cbTurbomoleVersions.setSelectedItem(tmV);
                }
            } else {
                tfTurbodir.setText("");
            }
            if (hasConfDir) {
                tfCosmoConfDir.setText(actMachine.getCosmoconfdir());
            }
            if (hasThermDir) {
                tfCosmoThermDir.setText(actMachine.getCosmothermdir());
            }
            if (isMostophosApp) {
                tfVotcaDir.setText(actMachine.getVotcaDir());
                tfGromaxDir.setText(actMachine.getGromacsDir());
                tfAcpypeDir.setText(actMachine.getAcpypeDir());
                tfAmberDir.setText(actMachine.getAmberDir());
                tfBabelDir.setText(actMachine.getBabelDir());
            }
            if (!bNoJob) {
                tfNoOfCPUsForJobs.setText(String.valueOf(job.getNoOfCPU()));
                tfCheckTime.setText(String.valueOf(job.getPeriod() / 60 / 1000));
            } else {
                tfNoOfCPUsForJobs.setText("1");
                tfCheckTime.setText("1");
            }
            if (processControl != null) {
                tfNoOfJobsInUse.setText(String.valueOf(processControl.getRunningProcessesForMachine(machine.getLoginString())));
            }
            if (actMachine.getMaxAvailCPU() > 0) {
                tfMaxAvailCPU.setText(String.valueOf(actMachine.getMaxAvailCPU()));
            } else {
                tfMaxAvailCPU.setText(CbConfiguration.getResBString("UNIT_UNKNOWN"));
            }

            tfPassword.setText(actMachine.getPassword());

            boolean hasExpertSettings = false;
            if (actMachine.getAddLoginParamssh() != null) {
                if (actMachine.getAddLoginParamssh().length() > 0) {
                    tfAddLoginParams.setText(actMachine.getAddLoginParamssh());
                    hasExpertSettings = true;
                }
            }
            if (actMachine.getAddLoginParamscp() != null) {
                if (actMachine.getAddLoginParamscp().length() > 0) {
                    tfAddLoginParamsScp.setText(actMachine.getAddLoginParamscp());
                    hasExpertSettings = true;
                }
            }
            if (actMachine.isNoPassword()) {
                cbNoPassword.setSelected(true);
                hasExpertSettings = true;
            }
            // doClick is used only when the checkbox state must flip, so the handler runs and the
            // expert fields match the stored data.
            if (hasExpertSettings) {
                if (!cbExpertSettings.isSelected()) {
                    cbExpertSettings.doClick();
                }
            } else {
                if (cbExpertSettings.isSelected()) {
                    cbExpertSettings.doClick();
                }
            }
            // enableQueuing must run after the checkbox is set, so the script panel visibility
            // follows the loaded machine.
            cbUseQueue.setSelected(actMachine.isQueue());
            enableQueuing();
            if (actMachine.isQueue()) {
                taScriptbefor.setText(actMachine.getQueueContentbefor());
                taScriptafter.setText(actMachine.getQueueContentafter());
                cbParaArch.setSelected(actMachine.isAddParaArchAuto());
                cbParnodes.setSelected(actMachine.isAddParnodesAuto());
                if (hasConfDir) {
                    cbNoOfConfThreads.setSelected(actMachine.isRunConfParallel());
                }
                tfSubmit.setText(actMachine.getQueueCommand());
                tfCheck.setText(actMachine.getQueueComStatus());
            } else {
                taScriptbefor.setText("");
                taScriptafter.setText("");
                cbParaArch.setSelected(true);
                cbParnodes.setSelected(true);
                if (hasConfDir) {
                    cbNoOfConfThreads.setSelected(false);
                }
                tfSubmit.setText("qsub");
                tfCheck.setText("qstat");
            }
            // enableSettingsButtons runs first and returns the running-process flag, which then
            // locks or unlocks the fields.
            enableMachineDataChange(CHANGE_MACHINE_ALLOWED,
                    enableSettingsButtons());
            enableStartButton();
        } else {
            clearFields();
        }
    }

    /**
     * Copies the login fields into actMachine and asks PasswordChecker for a home directory, with
     * a wait cursor on the glass pane. A non-empty answer confirms the login. If no job runs on
     * the machine and the working path is empty, the path becomes home + "/" + APPLICATION +
     * "_Jobs", for example "/home/u" gives "/home/u/<APPLICATION>_Jobs". Exceptions are only
     * logged, and the finally block restores the cursor and moves focus.
     */
    private void checkPasswordSetting() {
        ((RootPaneContainer) getTopLevelAncestor()).getGlassPane().setVisible(true);
        ((RootPaneContainer) getTopLevelAncestor()).getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        actMachine.setName(tfMachine.getText().trim());
        actMachine.setUser(tfUser.getText().trim());
        actMachine.setPassword(String.valueOf(tfPassword.getPassword()));
        if (cbExpertSettings.isSelected()
                && tfAddLoginParams.getText() != null
                && tfAddLoginParams.getText().trim().length() > 0) {
            actMachine.setAddLoginParamssh(tfAddLoginParams.getText().trim());
        }
        if (cbExpertSettings.isSelected()
                && tfAddLoginParamsScp.getText() != null
                && tfAddLoginParamsScp.getText().trim().length() > 0) {
            actMachine.setAddLoginParamscp(tfAddLoginParamsScp.getText().trim());
        }
        actMachine.setNoPassword(cbExpertSettings.isSelected() && cbNoPassword.isSelected());
        actMachine.setWorkingPath(tfPathToRunIn.getText().trim());
        actMachine.setTurbodir(tfTurbodir.getText().trim());
        try {
            String homedir = PasswordChecker.checkPassword(actMachine, true, false);
            if (homedir != null && homedir.length() > 0) {
                if (!processControl.hasRunningProcessesForMachineByIdent(actMachine.getIdentification())) {
                    String newWorkingPath = homedir.trim() + "/" + CbConfiguration.APPLICATION + "_Jobs";

                    // The outer test also accepts a path that already equals the generated one,
                    // but only the inner empty-path test leads to an assignment.
                    if (tfPathToRunIn.getText().trim().isEmpty()
                            || newWorkingPath.equals(tfPathToRunIn.getText().trim())) {
                        // set the working path only if none is set yet
                        if (tfPathToRunIn.getText().trim().isEmpty()) {
                            actMachine.setWorkingPath(newWorkingPath);
                            tfPathToRunIn.setText(actMachine.getWorkingPath());
                        }
                    }
                }
            }
            if (homedir != null && homedir.length() > 0) {
                JOptionPane.showMessageDialog(this,
                        resBCbasics.getString("MESS_THE_PASSWORD_WAS_CORRECT"));
                // With tfTurbodir unset, a second check call is made; if its answer contains
                // "TURBODIR", the text after the first "=" becomes tfTurbodir, for example
                // "TURBODIR=/opt/x" gives "/opt/x".
                if (actMachine.getTurbodir() == null || actMachine.getTurbodir().length() == 0) {
                    String turbodir = PasswordChecker.checkPassword(actMachine, true, true);
                    if (turbodir != null && turbodir.indexOf("TURBODIR") != -1) {
                        turbodir = turbodir.substring(turbodir.indexOf("=") + 1);
                        tfTurbodir.setText(turbodir);
                    }
                }
            }
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        } finally {
            ((RootPaneContainer) getTopLevelAncestor()).getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            ((RootPaneContainer) getTopLevelAncestor()).getGlassPane().setVisible(false);
            enableSettingsButtons();
            enableStartButton();
            if (machineDataComplete) {
                btnCheckRemoteSystem.requestFocus();
            } else {
                tfTurbodir.requestFocus();
            }
        }
    }

    /**
     * Reacts to the current tree selection without forcing a machine.
     */
    public void treeSelectionChanged() {
        treeSelectionChanged(null);
    }

    /**
     * With a machine given, selects its path (group found by name), which fires valueChanged and
     * reruns this method with no argument, then loads the machine and shows the detail card. After
     * that, the selected node decides the view: the root shows the table filtered by "All", a
     * group shows its name with an empty name mapped to "Default", and a machine is loaded and
     * locked according to its running jobs.
     */
    public void treeSelectionChanged(Machine newSelectedMachine) {
        MachineGroup mg;
        if (newSelectedMachine != null) {
            if (machineGroupList.getByGroupName(newSelectedMachine.getGroupName()) != null) {

                TreePath treePath = new TreePath(new Object[]{machineGroupList, machineGroupList.getByGroupName(newSelectedMachine.getGroupName()), newSelectedMachine});
                machineTree.expandPath(treePath);
                machineTree.setSelectionPath(treePath);
                machineTree.scrollPathToVisible(treePath);
            }
            setFields(newSelectedMachine);
            mainCardLayout.show(pMain, MACHINE_DETAIL);
        }

        if (machineTree.getSelectionPath() != null) {
            if (machineTree.getSelectionPath().getLastPathComponent() instanceof MachineGroupList) {
                remoteTable.updateTableModel("All");
                mainCardLayout.show(pMain, MACHINE_LIST);
            } else if (machineTree.getSelectionPath().getLastPathComponent() instanceof MachineGroup) {
                mg = (MachineGroup) machineTree.getSelectionPath().getLastPathComponent();
                if (mg.getName().equals("")) {
                    remoteTable.updateTableModel("Default");
                } else {
                    remoteTable.updateTableModel(mg.getName());
                }
                mainCardLayout.show(pMain, MACHINE_LIST);
            } else if (machineTree.getSelectionPath().getLastPathComponent() instanceof Machine) {
                setFields((Machine) machineTree.getSelectionPath().getLastPathComponent());
                enableMachineDataChange(CHANGE_MACHINE_ALLOWED,
                        processControl.hasRunningProcessesForMachineByIdent(actMachine.getIdentification()));
                showWorkloadAction.setMachine(actMachine);
                mainCardLayout.show(pMain, MACHINE_DETAIL);
            }
        }
    }

    /**
     * Only revalidates and repaints; the list and tree model must already hold the change.
     */
    @Override
    public void machineListHasChanged() {
        machineTree.revalidate();
        machineTree.repaint();
        remoteTable.revalidate();
        remoteTable.repaint();
    }

    /**
     * Counts running processes by the machine's login string, which is also the count
     * changeHasRunningJobs subtracts from the total.
     */
    @Override
    public int getUtilizedCpusForMachine(Machine machine) {
        return processControl.getRunningProcessesForMachine(machine.getLoginString());
    }

    /**
     * The placeholder identification "user@machine" is refused by enableSettingsButtons for saving
     * and replaced by focusLost once host and user are filled; "Default" is also the group name
     * that clearFields writes.
     */
    public void createNewActMachine() {
        actMachine = new Machine();
        actMachine.setIdentification("user@machine");
        actMachine.setGroupName("Default");
        setFields(actMachine);
        activateNewActMachine();
    }

    /**
     * Add newly created Machine to MachineList
     */
    public void activateNewActMachine() {
        machineList.addMachine(actMachine, true);
        machineListHasChanged();
        treeSelectionChanged(actMachine);
        enableMachineDataChange(CHANGE_MACHINE_ALLOWED,
                processControl.hasRunningProcessesForMachineByIdent(actMachine.getIdentification()));
        mainCardLayout.show(pMain, MACHINE_DETAIL);
    }

    /**
     * Actualize selected machine
     */
    public void keepSelectedActMachine() {
        machineListHasChanged();
        treeSelectionChanged(actMachine);
        enableMachineDataChange(CHANGE_MACHINE_ALLOWED,
                processControl.hasRunningProcessesForMachineByIdent(actMachine.getIdentification()));
        mainCardLayout.show(pMain, MACHINE_DETAIL);
    }

    /**
     * Drops actMachine from the list when it still has the "new machine" identification or a blank
     * host or user; entries with "user@machine" and filled host and user stay.
     */
    private void removeTempMachine() {
        if (actMachine != null) {
            if (actMachine.getIdentification().equals("new machine")
                    || actMachine.getName().trim().equals("")
                    || actMachine.getUser().trim().equals("")) {
                machineList.removeMachine(actMachine);
            }
        }
    }

    /**
     * Does nothing while the machine has running processes. Otherwise it is removed from the
     * panel's list, a placeholder is created when no machine or group remains, and the entry is
     * also taken out of MachineList.getMachineList() if present. The settings file is not written
     * here.
     */
    public void deleteMachine(Machine delMachine) {
        if (!processControl.hasRunningProcessesForMachineByIdent(delMachine.getIdentification())) {
            machineList.removeMachine(delMachine);
            if (machineGroupList.getMachineGroupList().size() > 0) {
                TreePath treePath = new TreePath(new Object[]{machineGroupList, machineGroupList.getMachineGroupList().get(0)});
                machineTree.expandPath(treePath);
                if (machineList.size() == 0) {
                    createNewActMachine();
                }
            } else {
                createNewActMachine();
            }
            machineListHasChanged();
            treeSelectionChanged();

            if (MachineList.getMachineList().getMachineByIdentification(delMachine.getIdentification()) != null) {
                MachineList.getMachineList().removeMachine(delMachine);
            }

        }
    }

    @Override
    public ArrayList<Machine> getSelectedMachinesForInterface() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Saves the divider position for the next panel before disposing the parent window.
     */
    private void closeDialog() {
        dividerLocation = splitPane.getDividerLocation();
        parent.dispose();
    }

    public int getCloseAction() {
        return closeAction;
    }

    public void setCloseAction(int closeAction) {
        this.closeAction = closeAction;
    }

    /**
     * Returns the name of the first visible child, which under CardLayout is the shown card, or ""
     * if none is visible; every child must be a CbPanel for the cast.
     */
    private String getCurrentCard() {
        String card = "";
        for (Component comp : pMain.getComponents()) {
            if (comp.isVisible()) {
                card = ((CbPanel) comp).getName();
                break;
            }
        }
        return card;
    }

    /**
     * Popup items are identified by their text matched against resource strings, so menu labels
     * must stay equal to those keys. For both job buttons, closeAction is set before validation
     * and so changes even when validation fails. After a successful run check, a machine missing
     * from the global list can be saved first, and the job receives a copy.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        String menuItemText = "";
        if (ae.getSource() instanceof JMenuItem) {
            menuItemText = ((JMenuItem) ae.getSource()).getText();
        }
        if (ae.getSource() == btnStartJob || ae.getSource() == btnSaveJob) {
            if (ae.getSource() == btnSaveJob) {
                closeAction = SAVE;
            } else if (ae.getSource() == btnStartJob) {
                closeAction = RUN;
            }
            if (!tfIdentification.getText().trim().equals("new machine")
                    && checkFields(true) && setAndCheckMachineData(false)) {
                if (MachineList.getMachineList().getMachineByIdentification(actMachine.getIdentification()) == null) {
                    int retValue = JOptionPane.showConfirmDialog(this,
                            resBCbasics.getString("MESS_YOU_WANT_TO_USE_A_MACHINE"),
                            resBCbasics.getString("DT_SAVE_THIS_MACHINE"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (retValue == JOptionPane.YES_OPTION) {
                        saveAndWriteMachineSettings();
                    }
                }
                job.setMachine(actMachine.getCopyForNew(-1));
                closeDialog();
            }
        } else if (ae.getSource() == btnCancel) {
            jobCanceled = true;
            dialogClosed = true;
            removeTempMachine();
            closeDialog();
        } else if (ae.getSource() == btnNew || ae.getSource() == tbtnNew || menuItemText.equals(CbConfiguration.resBCbasics.getString("MI_ADD_MACHINE"))) {
            createNewActMachine();
        } else if (ae.getSource() == btnCopy || menuItemText.equals(CbConfiguration.resBCbasics.getString("BTN_CLONE_MACHINE"))) {
            if (!actMachine.getIdentification().equals("new machine")
                    && !actMachine.getIdentification().equals("user@machine")) {
                if (menuItemText.equals(CbConfiguration.resBCbasics.getString("BTN_CLONE_MACHINE"))) {
                    setFields(treeSelMachine.getCopyForNew(lfdNoMachine++));
                } else {
                    setFields(actMachine.getCopyForNew(lfdNoMachine++));
                }
                activateNewActMachine();
            }
        } else if (ae.getSource() == btnCheckPasswordSettings) {
            checkPasswordSetting();
        } else if (ae.getSource() == btnSave || ae.getSource() == tbtnSave) {
            saveAndWriteMachineSettings();
        } else if (ae.getSource() == btnDelete) {
            deleteMachine(actMachine);
            clearFields();
        } else if (menuItemText.equals(CbConfiguration.resBCbasics.getString("BTN_DELETE_MACHINE"))) {
            deleteMachine(treeSelMachine);
            clearFields();
        } else if (ae.getSource() == cbUseQueue) {
            enableQueuing();
        } else if (ae.getSource() == tfGroupName) {
            tfIdentification.requestFocus();
        } else if (ae.getSource() == tfIdentification) {
            btnSave.requestFocus();
        } else if (ae.getSource() == tfMachine) {
            // Because checkFields(true) is part of this condition, a failed check lets control
            // fall through to the later branches, none of which match this source.
            enableSettingsButtons();
        } else if (ae.getSource() == btnCheckRemoteSystem && checkFields(true)) {
            ((RootPaneContainer) getTopLevelAncestor()).getGlassPane().setVisible(true);
            ((RootPaneContainer) getTopLevelAncestor()).getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Copies the form into actMachine much as setMachineData does, but leaves the job,
            // queue and CPU total untouched, because the remote check needs only login and path
            // data.
            actMachine.setGroupName(tfGroupName.getText().trim());
            actMachine.setIdentification(tfIdentification.getText().trim());
            actMachine.setName(tfMachine.getText().trim());
            actMachine.setUser(tfUser.getText().trim());
            actMachine.setPassword(String.valueOf(tfPassword.getPassword()));
            if (cbExpertSettings.isSelected()
                    && tfAddLoginParams.getText() != null
                    && tfAddLoginParams.getText().trim().length() > 0) {
                actMachine.setAddLoginParamssh(tfAddLoginParams.getText().trim());
            }
            if (cbExpertSettings.isSelected()
                    && tfAddLoginParamsScp.getText() != null
                    && tfAddLoginParamsScp.getText().trim().length() > 0) {
                actMachine.setAddLoginParamscp(tfAddLoginParamsScp.getText().trim());
            }
            actMachine.setNoPassword(cbExpertSettings.isSelected() && cbNoPassword.isSelected());
            actMachine.setWorkingPath(checkPathForWindowsFileSeparator(tfPathToRunIn.getText().trim()));
            if (tfTurbodir.getText().trim().length() > 0) {
                actMachine.setTurbodir(tfTurbodir.getText().trim());
                actMachine.setTurbodir(checkPathForWindowsFileSeparator(tfTurbodir.getText().trim()));
            }
            if (hasConfDir) {
                actMachine.setCosmoconfdir(checkPathForWindowsFileSeparator(tfCosmoConfDir.getText().trim()));
            }
            if (hasThermDir) {
                actMachine.setCosmothermdir(checkPathForWindowsFileSeparator(tfCosmoThermDir.getText().trim()));
            }
            if (isMostophosApp) {
                actMachine.setVotcaDir(checkPathForWindowsFileSeparator(tfVotcaDir.getText().trim()));
                actMachine.setGromacsDir(checkPathForWindowsFileSeparator(tfGromaxDir.getText().trim()));
                actMachine.setAcpypeDir(checkPathForWindowsFileSeparator(tfAcpypeDir.getText().trim()));
                actMachine.setAmberDir(checkPathForWindowsFileSeparator(tfAmberDir.getText().trim()));
                actMachine.setBabelDir(checkPathForWindowsFileSeparator(tfBabelDir.getText().trim()));
            }

            try {
                // With hasTMDir, a failed system check shows the checker's message. On success,
                // the tfTurbodir listing is parsed for a version; a matching entry is stored and
                // the form reloaded. The output file is then shown in an editor excluded from
                // modality so it stays usable next to modal dialogs.
                if (hasTMDir && !tmRemoteCheck.checkRemoteSystem(actMachine)) {
                    JOptionPane.showMessageDialog(this, tmRemoteCheck.getErrorMessage());
                } else if (hasTMDir) {
                    String fileList = tmRemoteCheck.checkResultFileAndGetFileListOfExternDir(actMachine, actMachine.getTurbodir());
                    if (!fileList.equals("")) {
                        int iVersion = tmRemoteCheck.getTurbomoleVersionFromFileList(fileList);
                        TurbomoleVersion tmV = CbConfiguration.getTurbomoleVersionByValue(iVersion);
                        if (tmV != null) {
                            actMachine.setTurbomoleVersion(tmV.getValue());
                            setFields(actMachine);
                        }
                    }
                    CbTextEditor textEditor = new CbTextEditor(new File(CbConfiguration.getTempDir() + File.separator + OUT_FILE_CHECK_INSTALLATION), null, parent);
                    textEditor.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                    textEditor.setLocation(getX() + 50, getY() + 200);
                    textEditor.setVisible(true);
                }
                if (hasConfDir && actMachine.getCosmoconfdir() != null) {
                    String fileList = tmRemoteCheck.checkResultFileAndGetFileListOfExternDir(actMachine, actMachine.getCosmoconfdir());
                    int iVersion = tmRemoteCheck.getCOSMOconfVersionFromFileList(fileList);
                    // Version values from 5 to 42 give the old-version message, and 0 or an empty
                    // listing gives the wrong-path message; for example, 30 triggers only the
                    // first.
                    if (iVersion > 4 && iVersion < 43) {
                        JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_COSMOCONF_VERSION_OLD"));

                    }
                    if (iVersion == 0 || fileList.equals("")) {
                        JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_COSMOCONF_PATH_WRONG"));
                    }
                }
                if (hasThermDir && actMachine.getCosmothermdir() != null) {
                    String fileList = tmRemoteCheck.checkResultFileAndGetFileListOfExternDir(actMachine, actMachine.getCosmothermdir() + File.separator + resBCbasics.getString("COSMOTHERM_CTDATA_DIR"));
                    int iVersion = tmRemoteCheck.getCOSMOthermVersionFromFileList(fileList);
                    // Same pattern for the COSMOtherm listing read from its data subdirectory,
                    // with the old-version range being 5 to 18.
                    if (iVersion > 4 && iVersion < 19) {
                        JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_COSMOTHERM_VERSION_OLD"));
                    }
                    if (iVersion == 0 || fileList.equals("")) {
                        JOptionPane.showMessageDialog(this, CbConfiguration.resBCbasics.getString("MESS_COSMOTHERM_PATH_WRONG"));
                    }
                }
            } catch (HeadlessException | IOException e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(this, e.getMessage());
            } finally {
                ((RootPaneContainer) getTopLevelAncestor()).getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                ((RootPaneContainer) getTopLevelAncestor()).getGlassPane().setVisible(false);
            }
        } else if (ae.getSource() == cbExpertSettings) {
            // Shows or hides the extra login fields and the no-password box; their values stay in
            // place either way.
            if (cbExpertSettings.isSelected()) {
                lblAddLoginParams.setVisible(true);
                cbNoPassword.setVisible(true);
                tfAddLoginParams.setVisible(true);
                tfAddLoginParamsScp.setVisible(true);
                lblAddLoginParamsScp.setVisible(true);
            } else {
                lblAddLoginParams.setVisible(false);
                cbNoPassword.setVisible(false);
                tfAddLoginParams.setVisible(false);
                tfAddLoginParamsScp.setVisible(false);
                lblAddLoginParamsScp.setVisible(false);
            }
        } else if (ae.getSource() == cbNoOfConfThreads) {
            // Ticking the thread option clears and disables both automatic options and shows the
            // comment; unticking re-enables them and selects them again.
            if (cbNoOfConfThreads.isSelected()) {
                lblCommentNoOfConfThreads.setVisible(true);
                cbParaArch.setSelected(false);
                cbParaArch.setEnabled(false);
                cbParnodes.setSelected(false);
                cbParnodes.setEnabled(false);
            } else {
                lblCommentNoOfConfThreads.setVisible(false);
                cbParaArch.setEnabled(true);
                cbParaArch.setSelected(true);
                cbParnodes.setEnabled(true);
                cbParnodes.setSelected(true);
            }
        } else if (ae.getSource() == cbParnodes) {
        } else if (ae.getSource() == cbNoPassword) {
            enableSettingsButtons();
            enableStartButton();
        }
    }

    /**
     * Writes the settings file only when save() succeeded.
     */
    public void saveAndWriteMachineSettings() {
        if (save()) {
            writeMachineSettings();
        }
    }

    /**
     * When a listed machine with running jobs has login-relevant changes, the user must give it a
     * new identification and group. In that case actMachine becomes a getCopyForNew(0) copy, so
     * the running jobs keep the old object, and the copy is validated and added as a new entry.
     * Otherwise the form is validated directly; checkFields(false) does not require a password.
     */
    public boolean save() {
        boolean ok = false;
        if (machineList.contains(actMachine) && hasMachineDataChanged(true)
                && processControl.hasRunningProcessesForMachineByIdent(actMachine.getIdentification())) {
            MachineIdentificationDialog mID = new MachineIdentificationDialog((java.awt.Window) getTopLevelAncestor(), actMachine.getIdentification(),
                    actMachine.getGroupName(), machineList.setNewUniqueMachineName(actMachine.getUser(), actMachine.getName()));
            if (!"".equals(mID.getIdentification())) {
                actMachine = actMachine.getCopyForNew(0);
                actMachine.setGroupName(mID.getServerGroup());
                actMachine.setIdentification(mID.getIdentification());
                tfGroupName.setText(mID.getServerGroup());
                tfIdentification.setText(mID.getIdentification());
                if (checkFields(false) && setAndCheckMachineData(true)) {
                    activateNewActMachine();
                    ok = true;
                }
            }
        } else if (checkFields(false) && setAndCheckMachineData(true)) {
            ok = true;
        }
        // Mirrors the saved machine into the global list: a new identification is appended, a
        // known one is replaced at its index, and an entry found only under oldIdentification is
        // replaced in place, which carries a rename over.
        if (ok) {
            if (MachineList.getMachineList().getMachineByIdentification(actMachine.getIdentification()) == null
                    && MachineList.getMachineList().getMachineByIdentification(oldIdentification) == null) {
                MachineList.getMachineList().addMachine(actMachine, false);
            } else if (MachineList.getMachineList().getMachineByIdentification(actMachine.getIdentification()) != null) {
                int index = MachineList.getMachineList().indexOfMachine(MachineList.getMachineList().getMachineByIdentification(actMachine.getIdentification()));
                MachineList.getMachineList().removeMachine(MachineList.getMachineList().getMachineByIdentification(actMachine.getIdentification()));
                MachineList.getMachineList().addMachine(index, actMachine, false);
            } else if (MachineList.getMachineList().getMachineByIdentification(oldIdentification) != null) {
                int index = MachineList.getMachineList().indexOfMachine(MachineList.getMachineList().getMachineByIdentification(oldIdentification));
                MachineList.getMachineList().removeMachine(MachineList.getMachineList().getMachineByIdentification(oldIdentification));
                MachineList.getMachineList().addMachine(index, actMachine, false);
            }
        }
        return ok;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * Reacts when a text field loses focus. When host or user loses focus with both filled and the
     * identification still "user@machine", a unique identification is generated. The group,
     * identification and login values are then copied straight into actMachine so the tree shows
     * them. A changed group takes precedence over a changed identification, and only the
     * identification case records oldIdentification.
     */
    @Override
    public void focusLost(FocusEvent e) {
        boolean changeTree = false;
        boolean groupChanged = false;
        boolean identificationChanged = false;

        if ((e.getSource().equals(tfMachine) && !"".equals(tfMachine.getText().trim()) && !"".equals(tfUser.getText().trim()))
                || (e.getSource().equals(tfUser) && !"".equals(tfUser.getText().trim()) && !"".equals(tfMachine.getText().trim()))) {
            if (actMachine.getIdentification().equals("user@machine")) {
                tfIdentification.setText(machineList.setNewUniqueMachineName(tfUser.getText().trim(), tfMachine.getText().trim()));
            }
        }
        if (actMachine != null) {
            if (!actMachine.getGroupName().equals(tfGroupName.getText().trim())
                    || !actMachine.getIdentification().equals(tfIdentification.getText().trim())) {
                changeTree = true;
                if (!actMachine.getGroupName().equals(tfGroupName.getText().trim())) {
                    groupChanged = true;
                } else {
                    identificationChanged = true; 
                    oldIdentification = actMachine.getIdentification();
                }
            }
            actMachine.setGroupName(tfGroupName.getText().trim());
            actMachine.setIdentification(tfIdentification.getText().trim());
            actMachine.setName(tfMachine.getText().trim());
            actMachine.setUser(tfUser.getText().trim());
            actMachine.setPassword(String.valueOf(tfPassword.getPassword()));
            if (cbExpertSettings.isSelected()
                    && tfAddLoginParams.getText() != null
                    && tfAddLoginParams.getText().trim().length() > 0) {
                actMachine.setAddLoginParamssh(tfAddLoginParams.getText().trim());
            }
            if (cbExpertSettings.isSelected()
                    && tfAddLoginParamsScp.getText() != null
                    && tfAddLoginParamsScp.getText().trim().length() > 0) {
                actMachine.setAddLoginParamscp(tfAddLoginParamsScp.getText().trim());
            }
            actMachine.setNoPassword(cbExpertSettings.isSelected() && cbNoPassword.isSelected());
            if (changeTree) {
                keepSelectedActMachine();
                if (groupChanged) {
                    // Every group still holding the machine under another name gets a REMOVE event
                    // before the removal, so listeners see the machine while it is still in that
                    // group.
                    for (int i = 0; i < machineGroupList.getMachineGroupList().size(); i++) {
                        if (machineGroupList.getMachineGroupList().get(i).getMachineList().contains(actMachine)) {
                            if (!machineGroupList.getMachineGroupList().get(i).getName().equals(actMachine.getGroupName())) {
                                machineList.fireMachineEvent(actMachine, MachineListEvent.REMOVE_MACHINE, machineGroupList.getMachineGroupList().get(i));
                                machineGroupList.getMachineGroupList().get(i).removeMachine(actMachine);
                            }
                        }
                    }
                    // The machine joins an existing group of the new name, or a new group is
                    // created, which fires CHANGE_ALL instead of ADD_MACHINE.
                    if (machineGroupList.getByGroupName(actMachine.getGroupName()) != null) {
                        if (!machineGroupList.getByGroupName(actMachine.getGroupName()).getMachineList().contains(actMachine)) {
                            machineGroupList.getByGroupName(actMachine.getGroupName()).addMachine(actMachine);
                            machineList.fireMachineEvent(actMachine, MachineListEvent.ADD_MACHINE);
                        }
                    } else {
                        MachineGroup machineGroup = new MachineGroup(actMachine.getGroupName());
                        machineGroup.addMachine(actMachine);
                        machineGroupList.addMachineGroup(machineGroup);
                        machineList.fireMachineEvent(actMachine, MachineListEvent.CHANGE_ALL);
                    }
                }
                if (identificationChanged) {
                    machineList.fireMachineEvent(actMachine, MachineListEvent.IDENTIFICATION_CHANGED);
                }
            }
        }

        enableSettingsButtons();
        // Leaving the password field with complete login data moves focus to the password check
        // button.
        if (e.getSource() == tfPassword) {
            if (loginDataComplete) {
                btnCheckPasswordSettings.requestFocus();
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent ke) {
        // All three key callbacks end in the same refresh.
        keyEventAction(ke);
    }

    @Override
    public void keyPressed(KeyEvent ke) {
        keyEventAction(ke);
    }

    @Override
    public void keyReleased(KeyEvent ke) {
        keyEventAction(ke);
    }

    /**
     * Called on typed, pressed and released events, so it runs about three times per keystroke,
     * each time refreshing the buttons.
     */
    private void keyEventAction(KeyEvent ke) {
        enableSettingsButtons();
        enableStartButton();
    }

    /**
     * On systems whose separator is not "/", every backslash becomes a slash, for example "a\b\c"
     * gives "a/b/c". Where the separator is "/", the path is returned unchanged, backslashes
     * included. The regex "\\\\" matches a single backslash.
     */
    private String checkPathForWindowsFileSeparator(String path) {
        if (!System.getProperty("file.separator").equals("/")) {
            if (path.indexOf("\\") != -1) {
                path = path.replaceAll("\\\\", "/");
            }
        }
        return path;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Any selection change, whether from the user or from setSelectionPath in
        // treeSelectionChanged(Machine), comes through here.
        treeSelectionChanged();
    }

    public CbTextField getTfTurbodir() {
        return tfTurbodir;
    }

    /**
     * Both fields are null unless isMostophosApp was set when the panel was built.
     */
    public CbTextField getTfVotcaDir() {
        return tfVotcaDir;
    }

    public CbTextField getTfGromaxDir() {
        return tfGromaxDir;
    }

    public boolean isHasTMDir() {
        return hasTMDir;
    }

    /**
     * The flag is read again at each enableSettingsButtons, checkFields, setAndCheckMachineData
     * and remote check, so a change applies from the next call.
     */
    public void setHasTMDir(boolean hasTMDir) {
        this.hasTMDir = hasTMDir;
    }

    /**
     * Write errors are only logged; the user gets no message.
     */
    private void writeMachineSettings() {
        try {
            getMachinesSettingsHandler().writeSettings();
        } catch (Exception ex) {
            CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * The file sits in the configuration directory, under a name taken from the resource key
     * FN_SETTINGS_MACHINES.
     */
    public de.zenrinia.cosmobasics.io.SettingsHandler getMachinesSettingsHandler() {
        if (machinesSettingsHandler == null) {
            machinesSettingsHandler = new SettingsHandler(new File(CbConfiguration.getConfigPath() + File.separator + CbConfiguration.resBCbasics.getString("FN_SETTINGS_MACHINES")));
        }
        return machinesSettingsHandler;
    }

    /**
     * Refreshes the buttons on insertions and removals, at most once every 500 ms: a burst of
     * keystrokes refreshes on the first one and ignores the rest until half a second has passed
     * since that refresh. The key listeners on several fields catch the final state.
     */
    class RunDocumentListener implements DocumentListener {

        long lastSecond = 0;

        public RunDocumentListener() {
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            checkButtons();

        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            checkButtons();
        }

        public void checkButtons() {
            if ((System.currentTimeMillis() - lastSecond) > 500) {
                enableSettingsButtons();
                enableStartButton();
                lastSecond = System.currentTimeMillis();
            }
        }
    }

    /**
     * When a watched window closes, it resets the panel for the current job and reloads actMachine
     * into the form.
     */
    class ConfigureListener extends WindowAdapter {

        public ConfigureListener() {
        }

        @Override
        public void windowClosed(WindowEvent we) {
            resetDialog(job);
            setFields(actMachine);
        }
    }

    /**
     * Left clicks select the row under the pointer and refresh the view. Right-button release or
     * the platform popup trigger remembers the machine under the pointer in treeSelMachine and
     * opens the machine popup; group and root rows get no menu.
     */
    class TreePopupListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            int x = 60; // fixed x position, only the row is taken from the event
            int y = e.getY();
            TreePath treePath = machineTree.getPathForLocation(x, y);
            if (treePath != null) {
                machineTree.setSelectionPath(treePath);
                treeSelectionChanged();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                int x = 60; // fixed x position, only the row is taken from the event
                int y = e.getY();
                TreePath path = machineTree.getPathForLocation(x, y);
                if (path != null && path.getLastPathComponent() instanceof Machine) {
                    treeSelMachine = (Machine) path.getLastPathComponent();
                    machineTreePopup.show(machineTree, x, y);
                }
            }
        }
    }

    /**
     * Opens a script area's replace menu on right-button release or the platform popup trigger, at
     * a fixed x and the pointer's y.
     */
    class ReplacePopupTrigger extends MouseAdapter {

        private ReplacePopupMenu popupMenu;

        public ReplacePopupTrigger(ReplacePopupMenu popupMenu) {
            this.popupMenu = popupMenu;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                int x = 60;
                int y = e.getY();
                popupMenu.show(e.getComponent(), x, y);
            }
        }
    }
}
