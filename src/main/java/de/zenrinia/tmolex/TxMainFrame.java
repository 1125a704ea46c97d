/*
 * Builds the application's one main window, shows a progress dialog while user, machine and viewer
 * settings are read and the projects stored in the user settings are reopened, then lays out the
 * toolbar, the project tree and a card panel that switches between a start screen and the
 * button/tab view. The frame registers as listener on the shared project list and on the button
 * panel and toolbar, so project events update title, status bar and visible card, while panel
 * events select tabs, create projects or open the editor. close(), reached from the window
 * listener or an EXIT panel event, saves settings and projects and removes the shutdown hook
 * before exiting; the ShutDown hook does the same saving when the JVM ends without close().
 * Exceptions escaping the startup steps end the program through a message dialog and System.exit.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.CbPreferences;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.errors.ErrorPrintStream;
import de.zenrinia.cosmobasics.io.PSESettingsHandler;
import de.zenrinia.cosmobasics.io.SettingsHandler;
import de.zenrinia.cosmobasics.model.CbProject;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmovis.io.VisSettingsHandler;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;
import de.zenrinia.tmolex.ORGui.GuiParameter;
import de.zenrinia.tmolex.ORGui.LabelSub;
import de.zenrinia.tmolex.ORio.PositivBasisHandler;
import de.zenrinia.tmolex.dialogs.StartupDialog;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.panels.TmolexButtonPanel;
import de.zenrinia.tmolex.panels.TmolexTabsPanel;
import de.zenrinia.tmolex.panels.TmolexToolBar;
import de.zenrinia.tmolex.panels.event.PanelEvent;
import de.zenrinia.tmolex.panels.event.PanelListener;
import de.zenrinia.tmolex.panels.projects.ProjectTreeModel;
import de.zenrinia.tmolex.panels.projects.TmolexProjectPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Die Klasse TmolexMainFrame beherbergt Menüs, ToolBar, Projektpanel und
 * Actionpanel (Molekülansichten und Buttons)
 *
 */
public class TxMainFrame extends  ErrorInformationFrame implements  CbProjectListener, PanelListener {
    public static boolean
            istesting = false;


    private static final ResourceBundle
            resBTmoleX = TmoleX.resBTmoleX;
    private static final long serialVersionUID = 666L;

    public static final boolean
            TEST_MODUS = false,
            JOBEX_EXE = true,
            SHOW_SPLASH_SCREEN = true;

    public static final String
            SPLASH_SCREEN = "splash_screen",
            BUTTON_TABS = "button_tabs_screen";

    /**
     * One CardLayout instance is shared by cardPanel and showSplashScreen, so card switches must
     * go through this same object and the card names SPLASH_SCREEN and BUTTON_TABS.
     */
    private CardLayout cardLayout = new CardLayout();
    private  JPanel cardPanel = new JPanel(cardLayout);

    private SelectFirstActionPanel firstActionPanel;

    private  TmolexButtonPanel jadeButtonPanel;         //Buttons für alle Panels
    private  TmolexTabsPanel jadeTabsPanel;         //Enthält alle Panels und Molekülanzeigen
    private  TmolexProjectPanel tmolexProjectPanel;        //Projektpanel

    private JPanel contentPane;

    private TmoleXMainMenuBar menuBar;       //Das Menü unserer MainFrame
    private TmolexToolBar toolBar;       //Die Toolbar unserer MainFrame

    private  LabelSub statusBar;//In die Statusleiste werden Meldungen ausgegeben.

    /**
     * Set only when WINDOW_STYLE is 2; it then holds spVertical inside the content pane, and
     * useOptionNetbook swaps it in and out.
     */
    private JScrollPane
            spNetbookScroll;

    /**
     * Left side holds the project panel and right side the card panel; it is added to the content
     * pane either directly or through spNetbookScroll.
     */
    private JSplitPane
            spVertical;

    private  MyWindowListener windowListener;

    //Ein Verweis auf mehrere CbProjects (Ordner, mit Projektdirectories und Subdirectories
    private ProjectList projectList;

    /**
     * Both handlers are created in readViewerDefaults and also stored in static fields of
     * VisualSettingsDialog, so the dialog works on the same instances.
     */
    private VisSettingsHandler viewerSettingsHandler;
    private PSESettingsHandler pseSettingsHandler;

    private StartupDialog startupdialog;

    /**
     * version starts as the default resource text and is overwritten by getVersionOnly during
     * construction; every title set later appends whatever it holds at that moment.
     */
    public static String
            product = resBTmoleX.getString("PRODUCT"),
            version = resBTmoleX.getString("VERSION_DEFAULT"),
            COPYRIGHT = resBTmoleX.getString("COPYRIGHT");

    /**
     * One constraints object is reused for every add to the content pane and to the button/tab
     * panel. Values set for an earlier add stay in effect, so the split pane at row 1 inherits
     * fill BOTH and weighty 1.0 from the tabs panel; useOptionNetbook sets them again because it
     * cannot rely on that history.
     */
    private GridBagConstraints gbc;
    //Shutdown-Hook, der beim Beenden von TmoleX ausgeführt wird.
    private Thread hook;
    /**
     * Es wird mit dieser Variablen erkannt, ob man sich unter Linux oder
     * Windows befindet.
     */
    public static boolean
            IS_LINUX;

    /**
     * Cleared by the first systemErrorEvent on the event dispatch thread and never set back, so
     * the warning dialog appears at most once per run.
     */
    private boolean
            errWarningShow = true;

    /**
     * Created after init(); an error message it reports only produces a warning dialog and startup
     * continues.
     */
    private PositivBasisHandler
            pbh;

    /**
     * Static list appended to on each run of init() with six icon sizes and then handed to
     * setIconImages.
     */
    public static ArrayList<Image> images = new ArrayList<>();

    /**
     * Created lazily by getMachineSettingsHandler, so the path list read at startup and the
     * settings written in save() belong to the same object.
     */
    private SettingsHandler machineSettingsHandler;



    /**
     * Liefert die einzige Instanz des Hauptfensters und legt sie bei Bedarf an.
     * @return TxMainFrame
     */
    public static TxMainFrame getInstance( File errFile, ErrorPrintStream errStream) {
        // errorInformationFrame is the inherited static slot; once it holds a frame, later calls
        // return it and ignore both arguments.
        if (errorInformationFrame == null)
            errorInformationFrame = new TxMainFrame(errFile, errStream);

        return (TxMainFrame) errorInformationFrame;
    }

    private TxMainFrame(File errFile, ErrorPrintStream errStream) {// ** Konstruktor **

        // The error file and stream are stored first because every exit path, including the
        // catches at the end of this constructor, goes through closeErrorFile, which uses them.
        this.errFile = errFile;
        this.errStream = errStream;
        this.errLogFileName = errFile.getName();

        CbPreferences.setLayoutStyleList(TmoleXRessources.resBCbasics.getString("APPLICATION_NAME_TMOLEX"));
        preferencesHandler = TxPreferencesHandler.getInstance();

        // Any OutOfMemoryError or Exception escaping this block, including from init(), ends the
        // program through systemExitWithDialog below.
        try {

            // The license result must exist before getVersion, which uses it together with license
            // files to decide whether the demo version applies.
            boolean
                    hasValidLicense = TmoleX.checkRlmLicense();
            getVersion( hasValidLicense );  //setzt isDemo und die Version

            startupdialog = new StartupDialog();
            startupdialog.setLocationRelativeTo(this);
            startupdialog.setVisible(true);
            startupdialog.setText(resBTmoleX.getString("LAB_READ_TMOLEX_RESOURCES"));
            // The progress value goes 5, 10, 15 and 20 here, then 25, 50 up to 90 and 95 inside
            // init(), then 85, 90 and 100 back in this constructor.
            startupdialog.setProgressValue(5);

            long timeS = System.currentTimeMillis();

            startupdialog.setText(resBTmoleX.getString("DT_READ_SETTINGS"));
            startupdialog.setProgressValue(10);
            // Failures while reading settings or refreshing the component tree are shown but not
            // fatal; the inner catch lets startup continue with whatever preferences were applied
            // before the failure.
            try {
                readUserSettings();
                activateFont();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this,
                        resBTmoleX.getString("MESS_SOMETHING_WENT_WRONT_WHILE_READING_SETTINGS") + e.getMessage() );
            }

            startupdialog.setText(resBTmoleX.getString("DT_READ_VIEWER_DEFAULTS"));
            startupdialog.setProgressValue(15);
            readViewerDefaults();

            startupdialog.setText(resBTmoleX.getString("DT_READ_PSE"));
            startupdialog.setProgressValue(20);

            //Setzt auch JComponentDefaultLocale richtig.
            Locale.setDefault(Locale.ENGLISH);
            // Both defaults are set before init(), so the components created there start with the
            // English locale; components created earlier, such as the startup dialog, keep theirs.
            JComponent.setDefaultLocale(Locale.ENGLISH);

            // Wenn der file.separator "/" ist, dann ist das ein Linux-System
            IS_LINUX = System.getProperty("file.separator").equals("/");

            init();

            startupdialog.setProgressValue(85);

            pbh = new PositivBasisHandler();
            if( pbh.hasErrorMessage() )
                JOptionPane.showMessageDialog(this, pbh.getErrorMessage() + "\n" +
                        resBTmoleX.getString("MESS_TURBOMOLE_MIGHT_NO_RUN_PROPERLY"),
                        TmoleXRessources.resBCbasics.getString("DT_WARNING"), JOptionPane.ERROR_MESSAGE);


            //Der Shutdown-Hook sichert Einstellungen und Projekte, falls close() nicht ausgeführt wird
            hook = new ShutDown();
            // The hook is registered only after init() has created menuBar and projectList, which
            // ShutDown.run dereferences; close() removes it again before exiting.
            Runtime.getRuntime().addShutdownHook(hook);

            long timeE = System.currentTimeMillis();

            //Der Startdialog wird mindestens 5 Sekunden lang angezeigt.
            if( timeE - timeS < 5000){
                startupdialog.setProgressValue(90);
                try {
                    // Sleeps only the remainder: if loading took 1200 ms, it sleeps 3800 ms; at
                    // 5000 ms or more there is no wait.
                    Thread.sleep( 5000 -(timeE - timeS) );        //Wartet die restliche Zeit
                } catch ( Exception e ) {
                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }

            startupdialog.setProgressValue(100);
            startupdialog.dispose();

            // Requesting a collection first brings the used-memory figure below closer to live
            // data; System gc is only a request to the JVM.
            Runtime.getRuntime().gc();    //Freizugebenen Speicher freigeben

            // Used memory is total minus free, divided by 1,000,000 with integer division:
            // 250,400,000 bytes give 250 and show the message, while 200,999,999 bytes give 200
            // and do not.
            if ( ( ( Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory() ) / 1000000 )  > 200 )
                JOptionPane.showMessageDialog(this,
                        ( (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() ) / 1000000) +
                                resBTmoleX.getString("MESS_MEMORY_USE_BY_TMOLEX")                     );

            // Runs last in the try, so it is skipped whenever an earlier step threw.
            COSMObuildBridge.setProgram( CbConfiguration.resBCbasics.getString("APPLICATION_NAME_TMOLEX"));

            }catch (OutOfMemoryError oome) {    //Exception Handling

                CbLog.getErrorLogger().log(Level.WARNING,
                        resBTmoleX.getString("MESS_YOUR_SYSTEM_RUNS_OUT_OF_MEMORY"), oome);
                // Logs first, then shows the modal dialog, then exits with status 0; the general
                // Exception branch below takes the same path with the exception message appended.
                systemExitWithDialog( resBTmoleX.getString("MESS_YOUR_SYSTEM_RUNS_OUT_OF_MEMORY") );
                
            }catch (Exception e) {    //Exception Handling
                CbLog.getErrorLogger().log(Level.WARNING, resBTmoleX.getString("MESS_SYSTEM_EXIT_ERROR_MESSAGE"), e);
                systemExitWithDialog( resBTmoleX.getString("MESS_SYSTEM_EXIT_ERROR_MESSAGE") + e.getMessage() );
                
            }
        }

    private void readUserSettings() throws Exception {
        // User preferences are applied only when readSettings reports success; the machine path
        // list is read in either case, unless readSettings threw, and then the exception reaches
        // the caller's catch.
        if ( preferencesHandler.readSettings("parse_user"))              //Eigene User Settings einlesen
            preferencesHandler.setPreferencesFrom(preferencesHandler.getUserPreferences());
        getMachineSettingsHandler().readPathList();
    }

    private SettingsHandler getMachineSettingsHandler() {
        if(machineSettingsHandler == null) {
            // The file is the configuration directory joined with the machine settings file name
            // taken from the resources.
            machineSettingsHandler = new SettingsHandler( new File(CbConfiguration.getConfigPath() + File.separator +
                    CbConfiguration.resBCbasics.getString("FN_SETTINGS_MACHINES")) );
        }
        return machineSettingsHandler;
    }

    protected void setMainAppWindow() {
        // Marks this frame as entry 0 of the inherited main-window index; close() reads its size
        // back through getMainAppWindow().
        mainAppWindowIndex = 0;    // this = TmoleX
    }

    private void init() throws Exception {

        startupdialog.setText(resBTmoleX.getString("LAB_CREATE_GUI"));
        startupdialog.setProgressValue(25);

        // This frame and every panel that shows project data register on the same ProjectList
        // instance, so one project event reaches the title and status handling here, the tree
        // model, the project panel and the toolbar.
        projectList = ProjectList.getInstance();
        projectList.addProjectListener(this);

        jadeTabsPanel = new TmolexTabsPanel( projectList );
        jadeButtonPanel = new TmolexButtonPanel( projectList );
        jadeButtonPanel.addPanelChangeListener( this );

        // The tree model is registered as a listener in its own right, besides being handed to the
        // project panel.
        ProjectTreeModel projectTreeModel = new ProjectTreeModel( projectList );
        projectList.addProjectListener(projectTreeModel);

        tmolexProjectPanel = new TmolexProjectPanel(projectList, projectTreeModel);
        projectList.addProjectListener(tmolexProjectPanel);

        // All six sizes are collected so that setIconImages can let the platform choose the best
        // fitting image for each place an icon is shown.
        Image icon16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/TmoleX16.png")).getImage();
        images.add(icon16);
        Image icon24 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/TmoleX24.png")).getImage();
        images.add(icon24);
        Image icon32 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/TmoleX32.png")).getImage();
        images.add(icon32);
        Image icon48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/TmoleX48.png")).getImage();
        images.add(icon48);
        Image icon60 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/TmoleX64.png")).getImage();
        images.add(icon60);
        Image icon128 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/tmolex/pics/TmoleX128.png")).getImage();
        images.add(icon128);
        setIconImages(images);

        contentPane = (JPanel)getContentPane();
        GridBagLayout gridbag = new GridBagLayout();
        gbc = new GridBagConstraints();

        //Für die Größe dieses Fensters muss der User den Wert mitgegeben haben,
        //sonst beginnt das Fenster mit default-settings
        if ( TmoleX.userWindowWidth > 0) {
            // With a user width set, defaults are 80% of the screen width and 90% of its height,
            // replaced by the user width and a 4:3 height when the width fits the screen. On
            // 1920x1080 with width 1200 the height is 900 and the bounds become (150, 100, 1200,
            // 900); with width 1900 the 4:3 height 1425 exceeds 1080, so the height falls back to
            // 972.
            Dimension screenSize = getToolkit().getScreenSize();
            int width   = screenSize.width  * 8 / 10;
            int height  = screenSize.height * 9 / 10;
            if( TmoleX.userWindowWidth > 0 && TmoleX.userWindowWidth < screenSize.width) {
                width   = TmoleX.userWindowWidth;
                height  = TmoleX.userWindowWidth * 3 / 4;
                if (height > screenSize.height)
                    height = screenSize.height * 9 / 10;
            }
            // The offsets width/8 and height/9 follow the window's own size; a user width of 2500
            // on a 1920x1080 screen keeps the defaults 1536x972 and places the window at (192,
            // 108).
            setBounds(width / 8, height / 9, width, height);
        }else{
            // Without a user width the position is left to the inherited setPosition.
            setPosition();
        }

        // The title uses the version computed in the constructor; projectChanged later appends the
        // active project name.
        setTitle( resBTmoleX.getString("APPLICATION") + version );

        statusBar = new LabelSub(" ", 3 );// Die Status-Leiste wird angelegt
        JPanel
                pMainToolBar = new JPanel(new BorderLayout() );

        // The toolbar also listens to project events and reports panel changes back to this frame,
        // the same route the button panel uses.
        toolBar = new TmolexToolBar( projectList );
        projectList.addProjectListener(toolBar);

        toolBar.addPanelChangeListener(this);
        pMainToolBar.add(toolBar, BorderLayout.NORTH);

        // The menu bar receives the project list, this frame and the absolute error file path, so
        // it is built once all three exist.
        menuBar = new TmoleXMainMenuBar( projectList, this, errFile.getAbsolutePath() );
        setJMenuBar(menuBar);

        startupdialog.setText( TmoleXRessources.resBCbasics.getString("LAB_LOAD_PROJECTS") );
        startupdialog.setProgressValue(50);

        // Paths of the projects stored in the user preferences; an empty list skips both the
        // loading loop and the last-project selection.
        ArrayList<String> projectsFromSettingFile = TxPreferencesHandler.getInstance().getUserPreferences().getProjectsFromSettingFile();
        //Projektliste des letzten Benutzers
        int
                actProjectNo = 1,
                projectsNo = projectsFromSettingFile.size();

        //Projektliste im Setting-file
        if( projectsNo > 0 ) {

            // Each path is handled on its own: a failure on one project asks about its backup and
            // then continues with the next path.
            for( String s : projectsFromSettingFile) {

                //Nach dem Öffnen wird eine Kopie mit der Endung .backup angelegt
                try {

                        File
                            oldProject = new File( s );

                        // A path whose file no longer exists is skipped silently but still
                        // advances the counter, so the progress bar keeps moving.
                        if( oldProject.exists()) {
                            Project
                                    oldActProject = projectList.getActProject();
                            projectList.openProject(oldProject);
                            startupdialog.setText(TmoleXRessources.resBCbasics.getString("LAB_LOAD_PROJECT_X") + oldProject.getName());
                            // Progress runs from 50 to 90 in integer steps: with three projects
                            // the values are 63, 76 and 90 after the first, second and third.
                            startupdialog.setProgressValue(50 + 40 * actProjectNo / projectsNo);
                            // The .backup copy is written only when the active project after
                            // openProject differs from the one before the call; the name replaces
                            // everything from the last dot, so a file p.xml is copied to p.backup
                            // in the same folder.
                            if (!projectList.getActProject().equals(oldActProject)) {
                                String
                                        backupFileName = s.substring(0, s.lastIndexOf(".")) + ".backup";
                                JHelper.copyFile(oldProject, new File(backupFileName));
                            }
                        }
                        actProjectNo++;

                } catch (Exception e) {  //Exception handling

                    String
                            text = s + "\n" + resBTmoleX.getString("MESS_ERROR_IN_READING_PROJECT");

                    // Only a yes answer tries the backup named as above, and it is opened only if
                    // that file exists.
                    int
                            retValue = JOptionPane.showConfirmDialog(
                            this,
                            text,
                            TmoleXRessources.resBCbasics.getString("DT_WARNING"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                    String
                            backupFileName = "";
                    // The original failure is logged with the project path as message before any
                    // backup attempt.
                    CbLog.getErrorLogger().log(Level.WARNING, s, e);

                    try {
                        //Auf Wunsch wird das Backup-File geöffnet, falls es vorhanden ist
                        if (retValue == JOptionPane.YES_OPTION) {

                            backupFileName = s.substring(0, s.lastIndexOf(".")) + ".backup";
                            File
                                    oldProject = new File(backupFileName);

                            if (oldProject.exists()) {
                                projectList.openProject(oldProject);
                                startupdialog.setText(TmoleXRessources.resBCbasics.getString("LAB_LOAD_PROJECT_X") + oldProject.getName());
                                startupdialog.setProgressValue(50 + 40 * actProjectNo / projectsNo);
                                // The counter advances here only when the backup was opened, so
                                // after a declined or missing backup the following progress values
                                // stay one step lower.
                                actProjectNo++;
                            }
                        }

                    } catch (Exception u){
                        String
                                text2 = backupFileName + "\n" + resBTmoleX.getString("MESS_ERROR_IN_READING_PROJECT");

                        // A failing backup is logged and shown, and the loop goes on with the next
                        // path.
                        CbLog.getErrorLogger().log(Level.WARNING, text2, e);
                        JOptionPane.showMessageDialog(this,
                                text2,
                                TmoleXRessources.resBCbasics.getString("DT_WARNING"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                }

            }
            // Runs after every stored path was tried, so the last-used project can be matched
            // among all projects that did open.
            setLastSelectedProjectAsActive();
        }

        //Schaltet das CANCELLSTUFF AUS! WICHTIG
        Machine.setCancelForAll( false );
        // Both machine-wide settings are reset after the projects have been loaded and before IDs
        // are reassigned.
        Machine.setPasswordForAll(null);

        // reorganizeIDs is skipped for an empty list.
        if( projectList.getSize() != 0 )
            projectList.reorganizeIDs();    //Alle Jobs und Machines erhalten neue IDs

        startupdialog.setText(resBTmoleX.getString("LAB_CREATE_GUI"));
        startupdialog.setProgressValue(95);

        contentPane.setLayout(gridbag);

        // Row 0 of the content pane holds the toolbar panel, stretched horizontally but not
        // vertically.
        gbc.weightx = 1.0;            //für xDimension, ob es sich den vorhandenen Platz entlang der
        //x-Achse aus dem vorhandenen Platz holen darf.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;                //Die maximalen oberen linken ecken.
        gbc.gridwidth = 1;            //Wieviele Spalten werden kombiniert
        gbc.gridheight = 1;            //Wieviele Spalten werden kombiniert
        gbc.anchor = GridBagConstraints.NORTHWEST;

        contentPane.add( pMainToolBar, gbc );

        JPanel
                pButtonAndTabs = new JPanel( new GridBagLayout() );
        gbc.gridheight = 1;     //default
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;      //Eine Komponente kann nur einen weightx und einen weighty Wert besitzen!.
        gbc.weighty = 0.0;       //0.0 ist default
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Inside the button/tab panel the buttons take row 0 at their preferred height, and the
        // tabs in row 1 get weighty 1.0 and fill BOTH, so all extra height goes to the tabs.
        pButtonAndTabs.add(jadeButtonPanel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0f;
        gbc.weighty = 1.0f;
        gbc.fill = GridBagConstraints.BOTH;
        pButtonAndTabs.add(jadeTabsPanel, gbc);

        firstActionPanel = new SelectFirstActionPanel(this);
        cardPanel.add(firstActionPanel, SPLASH_SCREEN );
        cardPanel.add(pButtonAndTabs, BUTTON_TABS);

        spVertical = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, false, tmolexProjectPanel, cardPanel);
        // With resize weight 0.2, extra width gained on resizing goes 20% to the project panel and
        // 80% to the card panel; the divider starts 250 pixels from the left.
        spVertical.setResizeWeight(0.20D); //Es werden 20 / 80
        spVertical.setDividerLocation(250);
        spVertical.setDividerSize(8);

        gbc.gridx = 0;
        gbc.gridy = 1;


        // With WINDOW_STYLE 2 the split pane is wrapped in a scroll pane, and the card panel's
        // preferred size of 600x400 feeds into the size the scroll pane scrolls over.
        if( WINDOW_STYLE == 2 ) {
            cardPanel.setPreferredSize(new Dimension(600, 400));
            spNetbookScroll = new JScrollPane(spVertical );
            contentPane.add(spNetbookScroll, gbc);
        }else
            contentPane.add( spVertical, gbc);



        // Closing the window does nothing by itself; the listener calls close(), which keeps the
        // window open when the user declines to stop running jobs.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        windowListener =  new MyWindowListener();
        addWindowListener(windowListener);

        }

    private void setLastSelectedProjectAsActive() {
        // Does nothing when no project is loaded or no last project is stored; otherwise the first
        // project whose directory, converted to text, equals the stored string becomes active.
        if( projectList != null && projectList.getSize() > 0) {
            String
                        lastTimeWorkedInThisProject = TxPreferencesHandler.getInstance().getUserPreferences().getLastProject();
            if( lastTimeWorkedInThisProject != null && !lastTimeWorkedInThisProject.trim().isEmpty()) {
                for( int i = 0; i < projectList.getSize(); i++ ) {
                    CbProject
                            proj = projectList.getProject(i);
                    // The "" + form matches how setLastActiveProjectInUserPreferences stores the
                    // directory, so both sides of the comparison are built the same way.
                    if( proj != null && lastTimeWorkedInThisProject.equals( "" + proj.getProjectDirectory()) ) {
                        projectList.setActProject(proj);
                        return;
                    }
                }
            }
        }
    }

    public void systemErrorEvent(){
        menuBar.setErrorStatusIcon( Resources.ICON_RED_POINT_16 );

        // The error icon is set on every call. The dialog appears only on the event dispatch
        // thread and only once, because errWarningShow is never set back to true here. It is
        // opened after the current event, so a warning logged while a table is painted does not
        // block the painting (and every thread waiting for it) behind a modal dialog.
        if( SwingUtilities.isEventDispatchThread() && errWarningShow){
            errWarningShow = false;
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, TmoleX.resBTmoleX.getString("MESS_JAVA_EXCEPTION_OCCURED"),
                    CbConfiguration.resBCbasics.getString("DT_WARNING") , JOptionPane.WARNING_MESSAGE));
        }
    }

    public void systemErrorCopyFile(){
        // Only a non-empty error file is copied; the copy goes next to it, named by the inherited
        // date format applied to the current time, an underscore and the original file name. Copy
        // failures are only logged.
        if (errFile.exists() && errFile.length()>0) {
            try{
                JHelper.copyFile(errFile,
                        new File(errFile.getParentFile(),
                                df.format(System.currentTimeMillis()) + "_" + errLogFileName));
            }catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * System.exit runs any shutdown hook still registered, so ShutDown runs here unless close()
     * removed it first.
     */
    private void systemExit(int x){
        closeErrorFile();
        System.exit(x);
    }

    private void closeErrorFile(){
        // Flush and close failures are ignored so that the file checks below still run.
        try{
            errStream.flush();
            errStream.close();
        }catch (Exception ee) {
        }
        if (errFile.exists()) {
            if(errFile.length()>0) {
                // These system details are written only when the error file holds output.
                System.err.print("System:" + System.getProperty("os.arch")+"\n");
                System.err.print("System:" + System.getProperty("os.name")+  "\n" );
                System.err.print("System:" + System.getProperty("os.version") + "\n");
                System.err.print("Java  :" + System.getProperty("java.home") + "\n");
                System.err.print("Java.d:" + CbConfiguration.getUserDir() + "\n");
                System.err.print("Java.h:" + CbConfiguration.getUserHome() + "\n");
                if( TmoleXRessources.isIsDemo() )
                    System.err.print("Java.a:" + resBTmoleX.getString("VERSION_DEMO"));
                else
                    System.err.print("Java.a:" + resBTmoleX.getString("VERSION_FULL"));

                systemErrorCopyFile();
            }
            // deleteOnExit applies whether or not the file was empty, so the file itself is
            // removed at JVM exit and only the timestamped copy keeps its content.
            errFile.deleteOnExit();
        }
    }

    /**
     * Switches the content pane between the plain split pane and its scroll-pane wrapper according
     * to the current WINDOW_STYLE, so the style must be set before calling; errors are logged, not
     * thrown.
     */
    public void useOptionNetbook(){
        try{
            // The constraints are set again because gbc is shared with init() and still holds
            // whatever values were last assigned.
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 1.0f;
            gbc.weighty = 1.0f;
            gbc.fill = GridBagConstraints.BOTH;

            if( WINDOW_STYLE == 2 ){
                cardPanel.setPreferredSize(new Dimension(600, 400));
                // A new scroll pane is created on each switch to style 2.
                getContentPane().remove( spVertical );
                spNetbookScroll = new JScrollPane(spVertical);
                getContentPane().add(spNetbookScroll, gbc);
            }else{
                getContentPane().remove( spNetbookScroll );
                getContentPane().add( spVertical, gbc);
            }

            // validate and repaint make the changed children appear at once after adding and
            // removing them at runtime.
            validate();
            repaint();

        }catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }

    }

    /**
     * Returns the cached value without reading resources or license files.
     */
    public static String getVersion() throws Exception{
        return version;
    }

    public static String getVersion(boolean hasValidLicense) throws Exception{

        // Resources are read before the version is derived from them.
        TmoleXRessources.readRessources();
        return getVersionOnly(hasValidLicense);
    }

    public static String getVersionOnly(boolean hasValidLicense) {
        String
                nodeLock = "";
        
        // Without a LICENSE entry under getTurbodir() the demo flag is cleared and no suffix is
        // added. With it the suffix is "N", and the demo flag stays off only when
        // turbo_license.ctd lies inside it, or when the RLM license file exists and
        // hasValidLicense is true.
        if (new File(TmoleXRessources.getTurbodir() + File.separator + "LICENSE").exists()) {
            nodeLock = "N";
            if (new File(TmoleXRessources.getTurbodir() + File.separator + "LICENSE" + File.separator + "turbo_license.ctd").exists()) {
                TmoleXRessources.setIsDemo( false );
            } else if (new File(CbConfiguration.getRlmLicenseFilePathTurbomole()).exists() && hasValidLicense) {
                TmoleXRessources.setIsDemo( false );
            } else {
                TmoleXRessources.setIsDemo( true );
            }
        } else {
            TmoleXRessources.setIsDemo( false );
        }

        // Demo wins over everything; otherwise VERSION_FULL with the suffix is used only when
        // Job.binariesDetected is true, else VERSION_CLIENT, which never carries the suffix.
        // Example: LICENSE with turbo_license.ctd and detected binaries give VERSION_FULL + "N".
        if (TmoleXRessources.isIsDemo())
            version = resBTmoleX.getString("VERSION_DEMO");

        else if( Job.binariesDetected)
            version = resBTmoleX.getString("VERSION_FULL") + nodeLock;

        else
            version = resBTmoleX.getString("VERSION_CLIENT");

        return version;
    }

    public TmolexButtonPanel getTmoleXButtonPanel() {
        return jadeButtonPanel;
    }

    public ProjectList getProjectListe() {
        return projectList;
    }

    public TmoleXMainMenuBar getMainMenuBar() {
        return menuBar;
    }

    private void readViewerDefaults(){
        // The working directory is cleared before the handlers are built, and both handlers are
        // placed into VisualSettingsDialog's static fields before reading, so the dialog and this
        // frame share the same settings objects.
        PSESettingsHandler.WORKING_DIRECTORY = "";
        viewerSettingsHandler = new VisSettingsHandler( VisualSettingsDialog.getSettingsXMLPath() );
        VisualSettingsDialog.viewerSettingsHandler = viewerSettingsHandler;
        // Font changes through the visual settings dialog are switched off.
        VisualSettingsDialog.allowFontChange  = false;
        viewerSettingsHandler.readSettingsXML( false );

        pseSettingsHandler = new PSESettingsHandler();
        VisualSettingsDialog.pseSettingsHandler = pseSettingsHandler;
        pseSettingsHandler.readSettingsXML( false );
    }

    //Wechselt zwischen Startbildschirm und Button-/Tab-Ansicht
    public void showSplashScreen(boolean showSplashScreen) {
        // On the start screen the toolbar is hidden and the menu bar is told to switch into its
        // start-screen state; the other branch reverses both.
        if (showSplashScreen) {
            cardLayout.show(cardPanel, SPLASH_SCREEN);
            toolBar.setVisible(false);
            getMainMenuBar().disableOnSplashScreen(true);
        } else {
            cardLayout.show(cardPanel, BUTTON_TABS);
            toolBar.setVisible(true);
            getMainMenuBar().disableOnSplashScreen(false);
        }
    }

    @Override
    public void setBtnErrorStatusVisible(boolean errorStatusVisible) {
        // menuBar is null until init() has built it, so calls arriving earlier are ignored.
        if (getMainMenuBar() != null) {
            getMainMenuBar().setBtnErrorStatusVisible(errorStatusVisible);
        }
    }

    boolean isbSwitchOffJavaExceptionWarning() {
        // Read from the current user preferences on each call, so a changed setting applies at
        // once.
        return preferencesHandler.getUserPreferences().isSwitchOffJavaExceptionWarning();
    }

    /**
     * Innere Klasse, die auf das Schliessen des Fensters reagiert und
     * dann close() aufruft.
     */
    class MyWindowListener extends WindowAdapter {

        public MyWindowListener() {}

        public void windowClosing(WindowEvent we) {

            // Forwards to close(); the window stays open if close() returns without exiting.
            TxMainFrame.this.close();
        }
    }

    /***********************************************************************************
     * Methode, um PanelChanged-events weiterzuverarbeiten
     * Die events werden von den JLabels / JButtons (meistens) den Panels oder bei selektion von JCheckboxes 
     * abgeschickt
     */
    public void panelChanged(PanelEvent pae) {
        //setzt falls die Quelle vom BtnPanel kam das aktive Panel um.
        if (pae.getSource() == jadeButtonPanel) {

                // Events from the button panel are recognized by their source before the type is
                // checked, so they only switch the active tab, whatever their type.
                jadeTabsPanel.setActive(jadeButtonPanel.getPressedButton(), "");

        } else if (pae.getEventType() == PanelEvent.DISPLAY_NEW_DIALOG) {

            jadeTabsPanel.reset();

            try {
                // After a new project is created, DISPLAY_GEO_PANEL opens the geometry tab. The
                // splash screen stays up only when the list is still empty, for example after a
                // cancelled creation.
                menuBar.getFileMenu().getProjectHandler().createNewProject();
                PanelEvent
                        e = new PanelEvent(this, PanelEvent.DISPLAY_GEO_PANEL);
                // The recursive call reaches the DISPLAY_GEO_PANEL branch because this frame, not
                // the button panel, is the source.
                panelChanged(e);

                //Ohne Projekt wird der Startbildschirm angezeigt
                if(projectList.getSize() == 0)
                    showSplashScreen( true );
                else
                    showSplashScreen(false);

            } catch (Exception e) {

                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }



        } else if (pae.getEventType() == PanelEvent.DISPLAY_HELP_MENU) {

            menuBar.getHelpMenu().showAboutBox();

        } else if (pae.getEventType() == PanelEvent.DISPLAY_MOLVIEW) {

            try {
                // Multiple template jobs get no editor; any exception while opening it is logged
                // and the event is otherwise ignored.
                if( !(projectList.getActJob() instanceof MultipleTemplateJob) )
                    COSMObuildBridge.getTmoleXEditor( projectList.getActProject().getJobList().getActJob(), getMainMenuBar() ).showEditor();
            } catch (Exception e1) {    //Exception-Handling

                CbLog.getErrorLogger().log(Level.WARNING, e1.getMessage(), e1);
            }

        } else if (pae.getEventType() == PanelEvent.DISPLAY_GEO_PANEL) {

            jadeTabsPanel.setActive(GuiParameter.GEOMETRY, GuiParameter.TAB_COORDINATES_AND_SYMMETRY);

        } else if (pae.getEventType() == PanelEvent.EXIT) {

                // Same shutdown path as closing the window.
                close();
        }
    }

    public final void activateFont( ) {
        // Reapplies the current UI defaults to the whole component tree under this frame's root,
        // so settings changed after components were created reach them too.
        SwingUtilities.updateComponentTreeUI(SwingUtilities.getRoot(this));

    }


    //boolean doIt: Für den Fall, dass das Prog noch rechnet, erscheint eine YES - NO Abfrage
    //0       : YES
    //1       : NO

    public void close() {

        // The temporary work directory is deleted before the running-jobs question, so it is gone
        // even when the user then keeps the program open.
        File tmpTmolexDir = new File(CbConfiguration.getWorkDirTmolex() + File.separator + "tmp");
        JHelper.deleteDirRecursive(tmpTmolexDir, false);

        boolean doIt = true;

        TmoleXRessources.setMainFrameWidth( getMainAppWindow().getWidth() );
        TmoleXRessources.setMainFrameHeight( getMainAppWindow().getHeight() );

        // With running jobs, yes stops every job that is not external and closing continues; no
        // cancels closing, with nothing saved.
        if (ProcessHandler.getInstance().hasRunningJobs()) {
            int retValue = JOptionPane.showConfirmDialog(this,
                    resBTmoleX.getString("MESS_YOU_HAVE_RUNNING_JOBS"), resBTmoleX.getString("MESS_WARNING"),
                    JOptionPane.YES_NO_OPTION);

            if( retValue == JOptionPane.YES_OPTION)
                ProcessHandler.getInstance().stopAllNotExternalJobs(true);
            else
                doIt = false;

        }


        if( doIt ) {

            //Der ShutDownHook wird nun gelöscht
            Runtime.getRuntime().removeShutdownHook(hook);

            // The hook was removed just before, so System.exit below does not run ShutDown and
            // repeat this saving. The last project, the removal of temporary jobs and the move of
            // open projects into the settings array all come before save(), which writes the
            // preferences.
            setLastActiveProjectInUserPreferences();
            menuBar.getFileMenu().getProjectHandler().removeAllTemporarilyJobs();
            menuBar.getFileMenu().getProjectHandler().moveActProjectsToSettingsFileArray();

            save();

            // A project that fails to save is reported and stays locked, because unLock follows
            // save in the same try; the loop continues with the next project.
            for (int i = 0; i < projectList.getSize(); i++) {

                try {
                    projectList.getProject(i).save();
                    projectList.getProject(i).unLock();
                } catch (IOException ioe) {                //Exception-Handling

                    JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_CANNOT_SAVE_THE_PROJECT")  + projectList.getProject(i).getProjectName()                         );
                }
            }

            // Loggers are closed only after all saving, so failures above can still be logged.
            CbLog.closeAll();  //Alle Logger werden geschlossen.

            this.dispose();  //Löscht dieses Hauptframe
            systemExit(0);    //TmoleX wird beendet

        }
    }


    private void setLastActiveProjectInUserPreferences(){
        // An empty string is stored when no project is active, which
        // setLastSelectedProjectAsActive treats as no stored project.
        if(projectList != null && projectList.getSize() > 0 && projectList.getActProject() != null)
            preferencesHandler.getUserPreferences().setLastProject(projectList.getActProject().getProjectDirectory() + "");
        else preferencesHandler.getUserPreferences().setLastProject("");
    }

    public void projectChanged(CbProjectEvent pe) {
        // COORDFILE_OPEN_SUCCESS, CHANGE_JOB, CHANGE_PROJECT and NEW_PROJECT read the active
        // project, so they expect one to exist.
        if (pe.getType() == CbProjectEvent.CONTROLFILE_OPEN_SUCCESS) {

            // The event source is expected to be the opened file's path as a String; any other
            // source type fails the cast.
            statusBar.setText(resBTmoleX.getString("LAB_OPENED") + (String) pe.getSource());

        } else if (pe.getType() == CbProjectEvent.COORDFILE_OPEN_SUCCESS) {

            statusBar.setText(resBTmoleX.getString("LAB_OPENED") + (String) pe.getSource());
            setTitle(resBTmoleX.getString("APPLICATION") + version + " - " + projectList.getActProject().getProjectName());

        } else if (pe.getType() == CbProjectEvent.CHANGE_JOB) {

            setTitle(resBTmoleX.getString("APPLICATION") + version + " - " + projectList.getActProject().getProjectName());
            statusBar.setText(resBTmoleX.getString("LAB_ACTUAL_JOB") + projectList.getActProject().getJobList().getActJob().getWorkingDirectoryPath());
        } else if (pe.getType() == CbProjectEvent.CHANGE_PROJECT) {

            setTitle(resBTmoleX.getString("APPLICATION") + version + " - " + projectList.getActProject().getProjectName());

        } else if( pe.getType() == CbProjectEvent.NEW_PROJECT) {

            setTitle(resBTmoleX.getString("APPLICATION") + version + " - " + projectList.getActProject().getProjectName());

        } else if( pe.getType() == CbProjectEvent.JOB_FINISHED) {

            // After a job finishes the menu text and tabs are refreshed and the active project is
            // saved; a save failure is logged and shown, not thrown.
            menuBar.getFileMenu().changeMenuItemText();        //Weil das Projekt geändert wurde
            jadeTabsPanel.reset();
            try {
                projectList.getActProject().save();
            } catch (IOException ioe) {
                CbLog.getErrorLogger().log(Level.WARNING, ioe.getMessage(), ioe);
                JOptionPane.showMessageDialog(this,
                        resBTmoleX.getString("MESS_CANNOT_WRITE_THE_PROJECT_FILE"));            }

        } else if( pe.getType() == CbProjectEvent.ALL_PROJECTS_REMOVED) {

            jadeTabsPanel.reset();

            try {
                // The start screen is shown before the geometry event, and the final check below
                // leaves it up for this type.
                showSplashScreen(true);
                PanelEvent
                        e = new PanelEvent(this, PanelEvent.DISPLAY_GEO_PANEL);
                panelChanged(e);
            } catch (Exception e) {
                CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        // Every type except ALL_PROJECTS_REMOVED switches to the button and tab view, including
        // types not handled above.
        if(pe.getType() != CbProjectEvent.ALL_PROJECTS_REMOVED)
            showSplashScreen(false);
    }

    private void systemExitWithDialog( String message) {
        // Even error messages end with exit status 0.
        JOptionPane.showMessageDialog(this, message );
        systemExit(0);
    }



    /****************************************************************************************
     * Speichert die Benutzer- und Rechnereinstellungen.
     */
    private void save() {
        // The steps run in order inside one try: a failure in any of them skips the rest, so
        // machine settings are not written when the user settings fail.
        try {
            preferencesHandler.setPreferencesFromAppl();
            preferencesHandler.setWindowSettingsForSave();
            preferencesHandler.writeSettings();
            getMachineSettingsHandler().writeSettings();

        } catch (Exception e) {    //Exception-handling

            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    /*************************************************************************************************
     * Shutdown-Hook: sichert Einstellungen und Projekte beim Beenden der JVM.
     */
    class ShutDown extends Thread {

        /**
         * Runs when the JVM shuts down while the hook is still registered; jobs are stopped
         * without asking, then the same state as in close() is saved.
         */
        public void run() {

            TxMainFrame.this.setLastActiveProjectInUserPreferences();
            ProcessHandler.getInstance().stopAllNotExternalJobs(true);
            menuBar.getFileMenu().getProjectHandler().removeAllTemporarilyJobs();
            menuBar.getFileMenu().getProjectHandler().moveActProjectsToSettingsFileArray();
            TxMainFrame.this.save();

            for( int i = 0; i < projectList.getSize(); i++ ) {

                try {
                    projectList.getProject(i).save();
                    projectList.getProject(i).unLock();
                } catch ( IOException ioe ) {                //Exception-Handling

                    JOptionPane.showMessageDialog(
                            TxMainFrame.this,
                            resBTmoleX.getString("MESS_CANNOT_SAVE_THE_PROJECT") +
                                    ": " +projectList.getProject(i).getProjectName() );
                }
            }

            // This path has no systemExit call, so the error file is closed here explicitly.
            TxMainFrame.this.closeErrorFile();  //Wichtig
            CbLog.closeAll();
        }
    }

}
