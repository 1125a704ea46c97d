/*
 * Builds and runs the main molecule builder window, used either as a stand-alone program or
 * embedded in a host program. Loading the class registers the file readers and writers with the
 * shared factories and loads the resource bundles, product strings and window icons. A single
 * frame is created lazily through getCOSMOBuild; the stand-alone and builder-only flags given on
 * that first call decide how settings are located and whether closing the window exits the JVM.
 * Static fields hold the settings handlers and the last used files and paths, shared by the whole
 * program. main configures Swing, prepares the user directories and settings, shows the frame, and
 * then opens a file or starts a new session.
 */
package de.zenrinia.cosmobuild;

import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.PSESettingsHandler;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.io.WriterFactory;
import de.zenrinia.cosmobuild.concrete.Session;
import de.zenrinia.cosmobuild.gui.AnimationToolbar;
import de.zenrinia.cosmobuild.gui.BuildToolbar;
import de.zenrinia.cosmobuild.gui.DidYouKnow;
import de.zenrinia.cosmobuild.gui.MainMenubar;
import de.zenrinia.cosmobuild.gui.MainStatusbar;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.cosmobuild.gui.PropertiesPane;
import de.zenrinia.cosmobuild.gui.WorkingPane;
import de.zenrinia.cosmobuild.gui.event.InternalEventDispatcher;
import de.zenrinia.cosmobuild.gui.event.InternalEventListener;
import de.zenrinia.cosmobuild.io.AnimationWriter;
import de.zenrinia.cosmobuild.io.DtxReader;
import de.zenrinia.cosmobuild.io.MoleculeReader;
import de.zenrinia.cosmobuild.io.MoleculeWriter;
import de.zenrinia.cosmobuild.io.PLVReader;
import de.zenrinia.cosmobuild.io.PlotSettingsHandler;
import de.zenrinia.cosmobuild.io.VibrationReader;
import de.zenrinia.cosmobuild.util.BuildVisualSettingsDialog;
import de.zenrinia.cosmovis.io.GradientReader;
import de.zenrinia.cosmovis.io.GradientWriter;
import de.zenrinia.cosmovis.io.POVWriter;
import de.zenrinia.cosmovis.io.SigmaSurfaceReader;
import de.zenrinia.cosmovis.io.VRMLReader;
import de.zenrinia.cosmovis.io.VisSettingsHandler;
import de.zenrinia.cosmovis.util.BuilderSettings;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaSimple2DLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class COSMObuild extends JFrame implements WindowListener,
        InternalEventListener {

    /** Log file name. */
    public static final String LOG_FILE_NAME = "COSMObuild";
    /**
     * Base name of the error log, derived from the normal log name by prefixing it.
     */
    public static final String ERR_LOG_FILE_NAME = "error" + LOG_FILE_NAME;
    /** The logger. */
    public static final CbLog viewLog = CbLog.getCbLogger(
            CbConfiguration.getApplDirectory(LOG_FILE_NAME),
            LOG_FILE_NAME, ERR_LOG_FILE_NAME);
    public static final ResourceBundle resBCbasics;
    public static final ResourceBundle resBCbuild;
    public static String PRODUCT;
    public static String VERSION;
    public static String COMMENT;
    public static String COPYRIGHT;
    public static String PLOT_SETTINGS_HOME;
    public static String PLOT_SETTINGS_XML;
    public static final int WIREFRAME_ATOMS = 500;
    public static final int MAX_NO_SELECTABLES_ALL_FUNCTIONS = 1500;
    private static COSMObuild m_cosmobuild;
    private static boolean m_fStandAlone;
    private static boolean m_onlyBuilder;
    private static String PROGRAM;
    private static VisSettingsHandler viewerSettingsHandler;
    private static PSESettingsHandler pseSettingsHandler;
    private static PlotSettingsHandler plotSettingsHandler;
    public static BuildVisualSettingsDialog builderSettings;
    private static File lastSavedFile;
    private static File lastOpenedFile;
    private static int lastExtension;
    private static final ArrayList<Image> IMAGES;
    private static boolean FONT_CHANGED;


    static {
        // register readers and writers
        ReaderFactory.addReader(GradientReader.class);
        // Registration happens once, when the class loads, so every factory lookup after any first
        // use of this class can already see these formats.
        WriterFactory.addWriter(GradientWriter.class);
        ReaderFactory.addReader(VRMLReader.class);
        ReaderFactory.addReader(SigmaSurfaceReader.class);

        WriterFactory.addWriter(MoleculeWriter.class);
        ReaderFactory.addReader(MoleculeReader.class);
        ReaderFactory.addReader(PLVReader.class);
        ReaderFactory.addReader(DtxReader.class);
        ReaderFactory.addReader(VibrationReader.class);

        // register povWriter
        WriterFactory.addWriter(POVWriter.class);
        // Two different POVWriter classes are registered: the visualization one imported above and
        // the builder's own, referenced by its full name.
        WriterFactory.addWriter(de.zenrinia.cosmobuild.io.POVWriter.class);
        WriterFactory.addWriter(AnimationWriter.class);

        // Bundles and strings must be set here, before the icons and before any instance exists,
        // because the constructor and main read them.
        resBCbasics = CbConfiguration.resBCbasics;
        resBCbuild = ResourceBundle.getBundle("de/zenrinia/cosmobuild/COSMObuild");
        PRODUCT = resBCbasics.getString("DT_COSMOBUILD_HTML");
        VERSION = resBCbuild.getString("BUILDER_VERSION");
        COMMENT = resBCbasics.getString("LAB_COMMENT");
        COPYRIGHT = resBCbasics.getString("BUILDER_COPYRIGHT");
        PLOT_SETTINGS_HOME = CbConfiguration.getConfigPath();
        // Only the file name with a leading separator; getPlotSettingsXMLPath puts it after a
        // directory.
        PLOT_SETTINGS_XML = File.separator + resBCbasics.getString("FN_PLOT_SETTINGS_XML");

        // Starting as true makes changeFont a no-op until setFONT_CHANGED(false) is called.
        FONT_CHANGED = true;
        IMAGES = new ArrayList<>();
        // Several icon sizes are collected so setIconImages in the constructor can let the
        // platform choose the best fit for each place it shows the icon.
        Image icon16 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobuild/resources/COSMObuild16.png")).getImage();
        IMAGES.add(icon16);
        Image icon32 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobuild/resources/COSMObuild32.png")).getImage();
        IMAGES.add(icon32);
        Image icon48 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobuild/resources/COSMObuild48.png")).getImage();
        IMAGES.add(icon48);
        Image icon60 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobuild/resources/COSMObuild64.png")).getImage();
        IMAGES.add(icon60);
        Image icon128 = new ImageIcon(ClassLoader.getSystemResource("de/zenrinia/cosmobuild/resources/COSMObuild128.png")).getImage();
        IMAGES.add(icon128);
    }
    
    public static COSMObuild getCOSMOBuild() {
        return COSMObuild.getCOSMOBuild(true);
    }
    
    public static COSMObuild getCOSMOBuild(boolean fStandAlone) {
        return COSMObuild.getCOSMOBuild(fStandAlone, false);
    }
    
    public static COSMObuild getCOSMOBuild(boolean fStandAlone, String program) {
        return COSMObuild.getCOSMOBuild(fStandAlone, program, false);
    }
    
    public static COSMObuild getCOSMOBuild(boolean fStandAlone, boolean onlyBuilder) {
        return COSMObuild.getCOSMOBuild(fStandAlone, null, onlyBuilder);
    }
    
    /**
     * The frame is a lazily created singleton: the flags and program name only take effect on the
     * first call, and later calls return the same frame whatever arguments they pass. setSettings
     * runs before the constructor so the settings handlers are ready when the panels are built.
     */
    public static COSMObuild getCOSMOBuild(boolean fStandAlone, String program, boolean onlyBuilder) {
        if (m_cosmobuild == null) {
            m_fStandAlone = fStandAlone;
            m_onlyBuilder = onlyBuilder;
            PROGRAM = program;
            setSettings();
            m_cosmobuild = new COSMObuild();
        }
        
        return m_cosmobuild;
    }
    
    /**
     * Refreshes the look of the whole component tree once after a font change was flagged, then
     * clears the flag. When the constructor calls it, m_cosmobuild is not assigned yet, so a
     * pending change only resets the flag there.
     */
    private void changeFont() {
        if (!FONT_CHANGED) {
            if (m_cosmobuild != null) {
                SwingUtilities.updateComponentTreeUI(m_cosmobuild);
            }
            
            FONT_CHANGED = true;
        }
    }
    
    public static void setSettings() {
    	// When embedded, the PSE settings directory is redirected to PLOT_SETTINGS_HOME, replacing
    	// whatever directory was set before.
    	if (!m_fStandAlone) {
			PSESettingsHandler.WORKING_DIRECTORY = PLOT_SETTINGS_HOME;
        }
    	
        plotSettingsHandler = new PlotSettingsHandler(getPlotSettingsXMLPath());
        plotSettingsHandler.readSettingsXML(false);

        // One viewer settings handler is shared with VisualSettingsDialog: an existing one is
        // reused, otherwise a new one is created, published to the dialog and read from its XML
        // file.
        if (VisualSettingsDialog.viewerSettingsHandler != null) {
			viewerSettingsHandler = VisualSettingsDialog.viewerSettingsHandler;
        } else {
			viewerSettingsHandler = new VisSettingsHandler(VisualSettingsDialog.getSettingsXMLPath());
            VisualSettingsDialog.viewerSettingsHandler = viewerSettingsHandler;
            viewerSettingsHandler.readSettingsXML(false);
        }
    }
    
    /**
     * Embedded mode uses PLOT_SETTINGS_HOME, which is public and can be reassigned, while
     * stand-alone mode asks the configuration for the config path again. Both start out as the
     * same directory.
     */
    public static String getPlotSettingsXMLPath() {
        if (!m_fStandAlone) {
			return PLOT_SETTINGS_HOME + PLOT_SETTINGS_XML;
        } else {
			return CbConfiguration.getConfigPath() + PLOT_SETTINGS_XML;
        }
    }
    
    public static void setStandAlone(boolean standAlone) {
        m_fStandAlone = standAlone;
    }
    
    public static void setOnlyBuilder(boolean onlyBuilder) {
        m_onlyBuilder = onlyBuilder;
    }
    
    public static boolean isStandAlone() {
        return m_fStandAlone;
    }
    
    public static boolean isOnlyBuilder() {
        return m_onlyBuilder;
    }
    
    public static String getPROGRAM() {
        return PROGRAM;
    }
    
    public static void setPROGRAM(String PROGRAM) {
        COSMObuild.PROGRAM = PROGRAM;
    }
    
    /**
     * Falls back to the user home directory when no export path has been stored yet, and stores
     * that default in the shared settings.
     */
    public static File getLastExportPath() {
        if (BuilderSettings.LAST_USED_EXPORT_PATH.isEmpty()) {
			BuilderSettings.LAST_USED_EXPORT_PATH = new File(CbConfiguration.getUserHome()).getPath();
        }
        
        return new File(BuilderSettings.LAST_USED_EXPORT_PATH);
    }
    
    /**
     * Only the parent directory of the exported file is kept, so the next export dialog opens in
     * the same folder.
     */
    public static void setLastExportPath(File lastExportPath) {
        BuilderSettings.LAST_USED_EXPORT_PATH = lastExportPath.getParent();
    }
    
    /**
     * Lazily defaults to the user home directory, so callers never get null unless null was set
     * explicitly.
     */
    public static File getLastSavedFile() {
        if (lastSavedFile == null) {
            lastSavedFile = new File(CbConfiguration.getUserHome());
        }
        return lastSavedFile;
    }
    
    public static void setLastSavedFile(File lastSavedFile) {
        COSMObuild.lastSavedFile = lastSavedFile;
    }
    
    public static int getLastExtension() {
        return lastExtension;
    }
    
    public static void setLastExtension(int lastExtension) {
        COSMObuild.lastExtension = lastExtension;
    }
    
    /**
     * Same lazy default to the user home directory as getLastSavedFile.
     */
    public static File getLastOpenedFile() {
        if (lastOpenedFile == null) {
            lastOpenedFile = new File(CbConfiguration.getUserHome());
        }
        return lastOpenedFile;
    }
    
    public static void setLastOpenedFile(File lastOpenedFile) {
        COSMObuild.lastOpenedFile = lastOpenedFile;
    }
           
    public static PSESettingsHandler getPSESettingsHandler() {
        return pseSettingsHandler;
    }
    
    public static PlotSettingsHandler getPlotSettingsHandler() {
        return plotSettingsHandler;
    }
    
    public static String getResString(String key) {
        return resBCbuild.getString(key);
    }
  
    /**
     * Private, so the frame can only be built through getCOSMOBuild.
     */
    private COSMObuild() {
        CbLog.getLogger().log(Level.INFO, COSMObuild.class.getName() + ": Start Builder...");
        boolean linux;
        if (System.getProperty("file.separator").equals("/")) {
            linux = true;
        } else {
            linux = false;
        }

        CbPanel main = new CbPanel();
        main.setLayout(new BorderLayout());

        // The working pane and animation toolbar share one panel, which becomes the left side of
        // the split pane below.
        main.add(WorkingPane.getWorkingPane(), BorderLayout.CENTER);
        main.add(AnimationToolbar.getAnimationToolbar(), BorderLayout.SOUTH);
        MainToolbar.getToolbar().setFloatable(false);
        BuildToolbar.getToolbar().setFloatable(false);

        // The frame uses a GridBag layout: the main toolbar on its own row, then the build toolbar
        // in a narrow column that stretches vertically next to the split pane, then the status bar
        // stretched horizontally on the last row.
        CbGbConstraints gbc = new CbGbConstraints(CbGbConstraints.STANDARD);
        this.setLayout(new GridBagLayout());

        gbc.anchor = GridBagConstraints.NORTHWEST;

        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        this.add(MainToolbar.getToolbar(), gbc);

        gbc.setGBCweightxyf(0.0, 1.0, GridBagConstraints.BOTH);
        gbc.gridwidth = 1;
        this.add(BuildToolbar.getToolbar(), gbc);

        JSplitPane splPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, main, PropertiesPane.getPropertiesPane());
        // Resize weight 0.9 gives the left side most of any size change; widening the frame by 100
        // pixels adds 90 to the working area and 10 to the properties pane.
        splPane.setDividerLocation(600);
        splPane.setResizeWeight(0.9);

        gbc.setNewRow(1.0, GridBagConstraints.REMAINDER);
        this.add(splPane, gbc);

        gbc.setGBCweightxyf(1.0, 0.0, GridBagConstraints.HORIZONTAL);
        this.add(MainStatusbar.getStatusbar(), gbc);

        this.setJMenuBar(MainMenubar.getMenubar(this));
        this.setIconImages(COSMObuild.IMAGES);
        

        this.setSize(1130, 750);
        // Stand-alone mode shows the builder title; embedded mode shows the host program name, or
        // a visualization title from the bundle when none was given.
        this.setTitle(COSMObuild.isStandAlone() ? resBCbasics.getString("DT_COSMOBUILD") : COSMObuild.getPROGRAM() == null ? resBCbasics.getString("DT_TMOLEX_VISUALIZATION") : COSMObuild.getPROGRAM());
        addWindowListener(this);
        // The window listener already calls closeCOSMObuild on closing, which either exits or
        // disposes; DISPOSE_ON_CLOSE covers the frame itself.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // Fires a working-panel-changed event once the frame is assembled, then subscribes this
        // frame to the last-panel-closed event, which internalEvent handles.
        InternalEventDispatcher.getInternalEventDispatcher().fireEvent(this, InternalEventDispatcher.EVENT_WORKING_PANEL_CHANGED);
        InternalEventDispatcher.getInternalEventDispatcher().subscribe(this, InternalEventDispatcher.EVENT_LAST_WORKING_PANEL_CLOSED);
        
        if (COSMObuild.m_fStandAlone) {
            // In stand-alone mode a shutdown hook closes all logs, so the System.exit in
            // closeCOSMObuild still closes the log files.
            Runtime.getRuntime().addShutdownHook(new ShutDown());
        }
        
        changeFont();
    }
    
    /**
     * Entry point of the stand-alone builder.
     */
    public static void main(String args[]) throws Throwable {
        String[] licenseInfo = {"Licensee=Example Licensee", "LicenseRegistrationNumber=000000", "Product=Synthetica", "LicenseType=Enterprise Site License", "ExpireDate=--.--.----", "MaxVersion=2.31.999"};
        // All UIManager entries, including the look and feel license data, are set before the look
        // and feel is installed and before any component is created, so the first components
        // already use them.
        UIManager.put("Synthetica.license.info", licenseInfo);
        UIManager.put("Synthetica.license.key", "XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX");
   
        try {
            UIManager.put("Synthetica.extendedFileChooser.rememberLastDirectory", Boolean.FALSE);
            UIManager.put("Synthetica.extendedFileChooser.rememberLastDirectory", Boolean.FALSE);
            // set icons
            UIManager.put("FileChooser.newFolderIcon", Resources.ICON_FOLDER_STAR_16);
            UIManager.put("FileChooser.upFolderIcon", Resources.ICON_UP_ONE_LEVEL_16);
            UIManager.put("FileChooser.homeFolderIcon", Resources.ICON_HOUSE_16);
            UIManager.put("FileView.directoryIcon", Resources.ICON_OPEN_16);
            UIManager.put("FileView.fileIcon", Resources.ICON_JOB_NEW_16);
            
            SyntheticaLookAndFeel.setWindowsDecorated(false);
            UIManager.put("Synthetica.window.decoration", Boolean.FALSE);

            //draw grid lines in JTables
            UIManager.put("Table.disabled", false);
            UIManager.put( "Table.showGrid", true);
            UIManager.put("Table.intercellSpacing", new Dimension(1, 1));

            // An anonymous subclass loads the shared XML configuration; a failure there is only
            // printed, so the look and feel is still installed with its defaults.
            UIManager.setLookAndFeel(
                new SyntheticaSimple2DLookAndFeel() {
                    @Override
                    protected void loadCustomXML() throws ParseException {
                        try {
                            this.loadXMLConfig("/de/zenrinia/cosmobasics/SyntheticaSimple2DLookAndFeel.xml");
                        } catch (Exception e) {
                               e.printStackTrace();
                        }
                    }
                 }
              );
            Locale.setDefault(Locale.ENGLISH);
            JComponent.setDefaultLocale(Locale.ENGLISH);
        } catch (UnsupportedLookAndFeelException e) {
            // English is the default locale whether or not the look and feel could be installed.
            Locale.setDefault(Locale.ENGLISH);
            JComponent.setDefaultLocale(Locale.ENGLISH);
        }
        

        checkForTesting();
        // initialize and copy default directories if necessary
        boolean ok = CbConfiguration.copyDefaultDirectories(LOG_FILE_NAME);
        if (!ok) {
            CbOptionPane.showMessageDialog(null, resBCbasics.getString("MESS_ERROR_ON_INIT_USER_DIR"));
        }
        // Both working directories must be set before the handlers below are created and read
        // their XML.
        PSESettingsHandler.WORKING_DIRECTORY = CbConfiguration.getConfigPath();
        VisSettingsHandler.WORKING_DIRECTORY = CbConfiguration.getConfigPath();
        
        pseSettingsHandler = new PSESettingsHandler();
        VisualSettingsDialog.pseSettingsHandler = pseSettingsHandler;
        pseSettingsHandler.readSettingsXML(false);
        // Exactly one argument is treated as a file to open; no argument or more than one start a
        // new empty session instead.
        if (args.length == 1) {
        	
            getCOSMOBuild(true).setVisible(true);
            
            // An existing path is opened as is. Otherwise the name is resolved against the
            // Cv_filedir environment directory, adding a separator only when it lacks one: "/data"
            // with "mol.coord" gives "/data/mol.coord". That combined path is opened without
            // checking that it exists.
            if (new File(args[0]).exists()) {
                Session.getSession().actionOpenEditable(new File(args[0]));
            } else if (System.getenv("Cv_filedir") != null) {
                if (!System.getenv("Cv_filedir").endsWith(File.separator)) {
                    Session.getSession().actionOpenEditable(new File(System.getenv("Cv_filedir") + File.separator + args[0]));
                } else {
                    Session.getSession().actionOpenEditable(new File(System.getenv("Cv_filedir") + args[0]));
                }
            } else {
                // Neither the path nor the environment directory is available: an error dialog is
                // shown and the status bar reports failure, leaving the window empty.
                JOptionPane.showMessageDialog(m_cosmobuild, resBCbasics.getString("MESS_FILE_NOT_FOUND") + ": " + args[0], resBCbasics.getString("DT_OPEN"), JOptionPane.ERROR_MESSAGE);
                MainStatusbar.getStatusbar().progress(resBCbasics.getString("MESS_FAILED"), 0);
            }
            
        } else {
            getCOSMOBuild(true).setVisible(true);
            Session.getSession().actionNew();
        }
        

        // show Did you know?
        if (BuilderSettings.DIDYOUKNOW) {
            // Shown only after the frame is visible so it can be centred on it and brought in
            // front.
            DidYouKnow didYouKnow = new DidYouKnow(COSMObuild.getCOSMOBuild(true));
            didYouKnow.setLocationRelativeTo(COSMObuild.getCOSMOBuild(true));
            didYouKnow.toFront();
            didYouKnow.setVisible(true);
        }
        
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e)   {
        // All closing goes through closeCOSMObuild, which decides between exiting the JVM and
        // disposing the frame.
        closeCOSMObuild();
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Shows or hides the frame; on a change from hidden to shown it also centres the frame on the
     * given parent and shows it again, so the new position applies. An already visible frame is
     * not moved.
     */
    public void setVisible(boolean b, Component parent) {
        boolean visible = isVisible();
        super.setVisible(b);
        
        changeFont();
        
        if (m_cosmobuild != null) {
            if (!visible && b) {
                m_cosmobuild.setLocationRelativeTo(parent);
                m_cosmobuild.setVisible(true);
            }
        }
    }
    
    /**
     * Run as a JVM shutdown hook, added only in stand-alone mode.
     */
    class ShutDown extends Thread {

        @Override
        public void run() {
            CbLog.closeAll();
        }
    }
    
    public void closeCOSMObuild() {
        // Closes panels one by one until none is active. The loop ends only if closing a panel
        // eventually leaves no active panel.
        while (WorkingPane.getWorkingPane().getActivePanel() != null) {
            WorkingPane.getWorkingPane().closeActivePanel();
        }
        
        // The builder settings dialog is disposed and the field cleared, so it is rebuilt when it
        // is next needed.
        if (builderSettings != null) {
            builderSettings.setVisible(false);
            builderSettings.dispose();
            builderSettings = null;
        }

        if (viewerSettingsHandler != null) {
            // Viewer settings are saved on every close, before the JVM may be ended.
            viewerSettingsHandler.writeSettingsXML();
        }
        
        
        // Only the full stand-alone program ends the JVM; embedded or builder-only use just
        // disposes the frame so the host keeps running.
        if (COSMObuild.isStandAlone() && !isOnlyBuilder()) {
            System.exit(0);
        } else {
            dispose();
        }
    }

    @Override
    public void internalEvent(Object source, int iType) {
        if (m_fStandAlone && !m_onlyBuilder) {
            closeCOSMObuild();
        }
    }
    
    /**
     * Setting this to false makes the next changeFont call refresh the component tree.
     */
    public static void setFONT_CHANGED(boolean FONT_CHANGED) {
        COSMObuild.FONT_CHANGED = FONT_CHANGED;
    }
    
    /**
     * Raising and focusing the frame is posted to the Swing event thread, so this is safe to call
     * from any thread.
     */
    public void setToFront() {
        SwingUtilities.invokeLater(new ViewCOSMObuild());
    }
    
    class ViewCOSMObuild implements Runnable {
        public ViewCOSMObuild() {
            // nothing to do
        }
        
        @Override
        public void run() {
            // Passes false, but since the frame already exists the flag is ignored and the
            // singleton is returned.
            COSMObuild.getCOSMOBuild(false).toFront();
            COSMObuild.getCOSMOBuild(false).requestFocus();
        }
    }

	/**
	 * A marker file named forTestingOn in the user directory switches the logger to testing mode;
	 * it is checked before the user directories are prepared.
	 */
	private static void checkForTesting() {
        File testFile = new File(CbConfiguration.getUserDir() + File.separator + "forTestingOn");
        if (testFile.exists()) {
            CbLog.setTesting();
        }
    }
}
