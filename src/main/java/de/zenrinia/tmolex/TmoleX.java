/*
 * Starts the application. The static block registers molecule readers at class load, and main
 * reads the optional argument, sets the system look and feel and runs the constructor. The
 * constructor sets the English locale, copies default directories, replaces the look and feel with
 * Synthetica, and creates the error log file. It then checks for test mode, redirects System.err
 * unless testing, and shows the main frame with a splash screen when no project is loaded. Static
 * helpers cover the license check and bundle lookups, and a key listener runs a template test when
 * "test" is typed.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorPrintStream;
import de.zenrinia.cosmobasics.io.ReaderFactory;
import de.zenrinia.cosmobasics.rlm.LicenseHandler;
import de.zenrinia.cosmobuild.COSMObuild;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaSimple2DLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.text.ParseException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;

/*
 * Main Application for running TmoleX.
 */
public class TmoleX
        implements KeyListener {

    /**
     * Set only by checkRlmLicense when the license file exists, so it stays null when the check
     * finds no file.
     */
    public static LicenseHandler licenseHandler;
    
    /**
     * Set to true by main when the first argument is "-t".
     */
    public static boolean TEST = false;
    
    public final static String LOG_FILE_NAME = "TmoleX";
    public final static String ERR_LOG_FILE_NAME = "TmoleXError";
    
    /*
     * Logfile 
     */
    public final static CbLog tmolexLog = 
            CbLog.getCbLogger(
            CbConfiguration.getApplDirectory(LOG_FILE_NAME), 
            LOG_FILE_NAME, ERR_LOG_FILE_NAME);

    /*
     * Integrate yearly adopted version number
     */
    public static final String VERSIONS_JAHR = "14";

    /**
     * Bundle with Informations to localize TmoleX
     */
    public static final ResourceBundle resBTmoleX = TmoleXRessources.resBTmoleX;

    /**
     * color
     */
    public static final Color BG_LIGHT_BLUE = new Color(.75f, .83f, .98f);

    /**
     * Icons used in TmoleX
     */
    public static final Icon ICON_SET_FILENAME = new ImageIcon(TmoleX.class.getResource("pics/set_filename.png"));
    /**
     * Loaded as a resource relative to TxMainFrame, not TmoleX. SelectFirstActionPanel later
     * replaces its image with a scaled copy.
     */
    public static final ImageIcon TMOLEX_SYMBOL =
            new ImageIcon(TxMainFrame.class.getResource("pics/logo_trans_s200.png"));

    
 
    static {
        // Molekül-Reader / Writer hinzufügen
        ReaderFactory.addReader(
                de.zenrinia.tmolex.ORio.TmoleXMoleculeReader.class);
        // Runs once when the class is loaded, so these readers are registered with ReaderFactory
        // before main or any molecule reading starts.
        ReaderFactory.addReader(
                de.zenrinia.cosmobasics.io.MultipleSDFReader.class);
        ReaderFactory.addReader(
                de.zenrinia.cosmobasics.io.MultiplePDBReader.class);
        ReaderFactory.addReader(
                de.zenrinia.cosmobasics.io.MultipleXYZReader.class);
    }

    // anpassung der fesntergroesse an vom Benutzer gewuenschte Groesse
    public static int userWindowWidth = 0;
    
    /**
     * Stays false in the shown code, so the frame below is validated instead of packed.
     */
    boolean packFrame = false;
    /**
     * Holds the characters typed since the last reset. keyTyped compares it with "test".
     */
    String testString = "";
    private ErrorPrintStream errStream;
    private File errFile;
    /**
     * Used to build the log file path CbConfiguration.getApplDirectory() + separator +
     * "TmoleX_SystemError.log".
     */
    protected String errLogFileName = "TmoleX_SystemError";

    /*
     * Constructor for Applicationn setup and start
     */
    public TmoleX() {

        // sprache einstellen
        Locale.setDefault(new Locale("en"));

        // Kopiere default-Files von HD falls notwendig
        if (!CbConfiguration.copyDefaultDirectories("TmoleX")) {
            // A failed copy is only reported to the user, and startup continues.
            CbOptionPane.showMessageDialog(
                    null,
                    COSMObuild.resBCbasics.getString("MESS_ERROR_ON_INIT_USER_DIR"));
        }

        // ------------------ Synthetica ---------------------------------
        String[] li
                = {
                    "Licensee=Example Licensee",
                    "LicenseRegistrationNumber=<LICENSE_REGISTRATION_NUMBER>",
                    "Product=Synthetica",
                    "LicenseType=Enterprise Site License",
                    "ExpireDate=--.--.----",
                    "MaxVersion=2.32.999"
                };
        // The Synthetica license entries are placed in UIManager before the look and feel is
        // installed further down.
        UIManager.put("Synthetica.license.info", li);
        UIManager.put("Synthetica.license.key", "<SYNTHETICA_LICENSE_KEY>");

        // Any failure while setting up Synthetica only sets the English locale, so the system look
        // and feel set by main stays in use.
        try {
            // ext dialog // Synthetica
            UIManager.put("Synthetica.extendedFileChooser.rememberPreferences",
                    false);
            UIManager.put("Synthetica.extendedFileChooser.rememberLastDirectory",
                    false);
            // neues Icon für Neuer Ordner
            UIManager.put("FileChooser.newFolderIcon",
                    Resources.ICON_FOLDER_STAR_16);
            // neues Icon für eine ebene hoch
            UIManager.put("FileChooser.upFolderIcon",
                    Resources.ICON_UP_ONE_LEVEL_16);
            // neues Icon für home Verzeichnis
            UIManager.put("FileChooser.homeFolderIcon",
                    Resources.ICON_HOUSE_16);
            UIManager.put("FileView.directoryIcon",
                    Resources.ICON_OPEN_16);
            UIManager.put("FileView.fileIcon",
                    Resources.ICON_JOB_NEW_16);

            // keine Fensterdekoration durch Synthetica
            SyntheticaLookAndFeel.setWindowsDecorated(false);
            UIManager.put("Synthetica.window.decoration",
                    Boolean.FALSE);
            // Tabellengitter anzeigen
            UIManager.put("Table.disabled", false);
            UIManager.put("Table.showGrid", true);
            UIManager.put("Table.intercellSpacing",
                    new Dimension(1, 1));


            // LAFsetzen
            UIManager.setLookAndFeel(new SyntheticaSimple2DLookAndFeel() {

                @Override
                protected void loadCustomXML() throws ParseException {
                    try {
                        loadXMLConfig("/de/zenrinia/cosmobasics/SyntheticaSimple2DLookAndFeel.xml");
                    } catch (Exception e) {
                        CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            });

            Locale.setDefault(Locale.ENGLISH);
            JComponent.setDefaultLocale(Locale.ENGLISH);
        } catch (Exception e1) {
            Locale.setDefault(Locale.ENGLISH);
            JComponent.setDefaultLocale(Locale.ENGLISH);
        }


        errFile = new File(CbConfiguration.getApplDirectory() + File.separator + errLogFileName + ".log");
        try {
            // The file is created on the first run so that ErrorPrintStream has a file to write
            // to. An IOException here jumps to the catch below and the frame is never built.
            if (!errFile.exists()) {
                errFile.createNewFile();
            }
            errStream = new ErrorPrintStream(errFile);

            // ---------------- test-dir suchen ------------------------------------
            checkForTesting();
            // ---------- Fehler in file umlenken -----------------------------------
            if (!TxMainFrame.istesting) {
                System.setErr(errStream);
            }

            // ----------------- starte TmoleX ------------------------------------

            TxMainFrame frame = TxMainFrame.getInstance(errFile, errStream);
            // The stream is given the frame only after the frame exists.
            errStream.setParent(frame);
            //Validate frames that have preset sizes
            //Pack frames that have useful preferred size info, e.g. from their layout
            if (packFrame) {
                frame.pack();
            } else {
                frame.validate();
            }


            frame.setVisible(true);

            // Selbst key inputs verwalten !!
            frame.addKeyListener(this);

            // check if Splashscreen will be shown
            if (frame.getProjectListe().getSize() == 0) {
                frame.showSplashScreen(true);
            } else {
                frame.showSplashScreen(false);
            }
        } catch (Exception e) {
            // A failure here is logged and reported to the user, since the application may end up
            // without a visible frame.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            CbOptionPane.showMessageDialog(
                    null,
                    "TmoleX could not be started: " + e.getMessage());
        }


    }

    /**
     * Check if license is available and alright
     *
     * @return
     */
    public static boolean checkRlmLicense() {

        // Three outcomes, traced below. If the license file exists, the handler decides. If only
        // its folder exists, demo mode is set and false is returned. If neither exists, demo mode
        // is cleared and true is returned.
        boolean isOkay = false;

        // set license file path
        File licFile = new File(CbConfiguration.getRlmLicenseFilePathTurbomole());

        // only start validation if file exists
        if (licFile.exists()) {
            licenseHandler = new LicenseHandler(CbConfiguration.getRlmLicenseFilePathTurbomole());

            // If the handler is not okay, isOkay stays false and the demo flag is left as it was.
            if (licenseHandler.isHandlerOkay()) {
                isOkay = licenseHandler.isLicenseOkayForApp("turbomole", false);
                // showing demo if license is demo!
                if (licenseHandler.getLastCheckedLicense() != null) {
                    // Demo mode is on when the last checked license has the status demo, wrong
                    // version or newer version. Any other status leaves demo off.
                    TmoleXRessources.setIsDemo(
                            licenseHandler.getLastCheckedLicense().getStatus().
                            equals(LicenseHandler.STATUS_DEMO)
                            || licenseHandler.getLastCheckedLicense().getStatus().
                            equals(LicenseHandler.STATUS_WRONG_VERSION)
                            || licenseHandler.getLastCheckedLicense().getStatus().
                            equals(LicenseHandler.STATUS_NEWER_VERSION));
                } else {
                    // No checked license to read a status from, so demo mode is assumed.
                    TmoleXRessources.setIsDemo(true);
                }
            }

            // if file not exists but directory as well then no valid license installed.
        } else if (licFile.getParentFile().exists()) {
            TmoleXRessources.setIsDemo(true);

            // neither file nor directory available
        } else {
            TmoleXRessources.setIsDemo(false);
            isOkay = true;
        }

        return isOkay;
    }

    /*
     * Main Method.
     */
    public static void main(String[] args) {
        
        CbLog.getLogger().log(Level.INFO, "Start TmoleX Application...");

        // get window width for program
        if (args.length > 0) {
            try {
                userWindowWidth = Integer.parseInt(args[0]);
            } catch (Exception e) {
                userWindowWidth = 0;
            }
            if ("-t".equals(args[0])) {
                TEST = true;
            }
        }

        try {
            // The system look and feel is set first. The constructor later replaces it with
            // Synthetica, and it stays only if that setup fails.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            TmoleX tmolex = new TmoleX();
        } catch (Exception e) {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    // ----------------------------------------------------------------------
    // prüft auf eine Datei "forTestingOn" im Benutzerverzeichnis. Wenn sie
    // vorhanden ist, wird der Testmodus eingeschaltet.
    private void checkForTesting() {
        // The marker file is looked up in the user directory, not in the application directory
        // used for the log.
        File testFile = new File(CbConfiguration.getUserDir()
                + File.separator + "forTestingOn");
        if (testFile.exists()) {
            TxMainFrame.istesting = true;
            CbLog.setTesting();
        }
    }
    // -----------------------------------------------------------

    private static void runTests() {
        // The test runs by being constructed. The instance is not kept.
        LoadTemplateTest tests = new LoadTemplateTest();
    }

    /**
     * Throws MissingResourceException, as ResourceBundle.getString does, when key is not in the
     * bundle.
     */
    public static String getResBString(String key) {

        return resBTmoleX.getString(key);

    }

    @Override
    public void keyPressed(
            KeyEvent ke) {
    }

    @Override
    public void keyReleased(
            KeyEvent ke) {
    }

    @Override
    public void keyTyped(
            KeyEvent ke) {
        // Matches only right after a reset: typing t, e, s, t from "" reaches "test" and runs the
        // tests, and the fifth character makes the length 5 and resets to "". Typing "xtest" gives
        // "xtest" on the fifth character, so the tests do not run before the reset.
        testString += ke.getKeyChar();
        if (testString.equals("test")) {
            runTests();
        }
        if (testString.length() > 4) {
            testString = "";
        }
    }
}
