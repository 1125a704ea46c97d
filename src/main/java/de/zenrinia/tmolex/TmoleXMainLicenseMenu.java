/*
 * Builds the license menu, whose items show the node-lock host id in an RLM dialog, import a
 * license file into TURBODIR's LICENSE folder, and check the license. A check first looks for an
 * RLM license file and takes its status from TmoleX. If there is none, it runs ridft, captures its
 * output in a temporary file, and counts the license as valid when a line contains "license
 * information". A generate action runs get_node_info and shows its output. Results pass between
 * methods through sbLicense, licenseInfo and licenseOk, so each must be stored before the dialog
 * that shows it is opened; each dialog builder reuses the shared con and gbc fields.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbGbConstraints;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.compounds.CbTextArea;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.RlmHostIdDialog;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.tmolex.dialogs.TmoleXFileFilter;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.WriterThread;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 *  <code>TmoleXMainLicenseMenu</code>: the license menu in the
 *  TmoleXMainMenuBar.
 */
public class TmoleXMainLicenseMenu extends JMenu
                                   implements ActionListener {

    private static final long serialVersionUID = 555L;

    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;

    /**
     * Its text is set in the constructor, and a click runs generateLicense through
     * actionPerformed.
     */
    private JMenuItem miGenLicense = new JMenuItem();
    /**
     * Unlike the other items, its label comes from the cosmobasics bundle and its click goes to
     * its own anonymous listener, not to actionPerformed.
     */
    private final JMenuItem   miShowNodelockId = new JMenuItem(CbConfiguration.getResBString("MENU_ITEM_SHOW_NODELOCK_ID"));
            
    private JMenuItem miImportLicense = new JMenuItem();
    private JMenuItem miCheckLicense = new JMenuItem();

    /**
     * Replaced on each generateLicense run with the standard output of get_node_info and read
     * afterwards by openGenerateDialog.
     */
    private StringBuffer sbLicense;
    /**
     * Dialogs are kept in fields so the OK-button listeners and DialogWindowListener can find and
     * dispose the one they belong to; each field is replaced whenever its builder runs.
     */
    private JDialog licenseDialog;
    private JDialog chooseDialog;
    private JDialog infoDialog;

    /**
     * Default name for the file written into TURBODIR/LICENSE when an imported file lacks the
     * EXT_TXT extension.
     */
    private static final String LICENSE = resBTmoleX.getString("FI_NODELOCK_LICENSE");
    /**
     * Name a chosen file must have to be imported; also the target name when the chosen file has
     * the EXT_TXT extension.
     */
    private static final String LICENSE_RLM = resBTmoleX.getString("FI_NODELOCK_LICENSE_RLM");

    /**
     * A single listener instance is attached to all three dialogs.
     */
    private WindowListener dWindowListener = new DialogWindowListener();
        
    /**
     * Text for the info dialog, filled either from the ridft output in checkLicense or from the
     * RLM handler in generalLicenseCheck.
     */
    private StringBuffer licenseInfo;
    /**
     * Selects which label openLicenseInfo shows; reset to false before each ridft-based check.
     */
    private boolean licenseOk;

    private final Frame parentFrame;
    /**
     * Scratch layout state, overwritten by every dialog builder and not meaningful between calls.
     */
    private CbGbConstraints gbc;
    private Container con;
    private ProjectList projectList;

    /**
     *  Constructor: generates the menu and adds the MenuItems.
     */
    public TmoleXMainLicenseMenu(Frame parentFrame, ProjectList projectList) {

        this.parentFrame = parentFrame;
        this.projectList = projectList;

        setText(resBTmoleX.getString("MI_LICENSE"));

        miGenLicense.setText(resBTmoleX.getString("MI_GENERATE_LICENSE"));
        miGenLicense.addActionListener(this);

        miShowNodelockId.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                RlmHostIdDialog rlmHostIdDlg = new RlmHostIdDialog(parentFrame);
                rlmHostIdDlg.setTurbomoleSupport();
                rlmHostIdDlg.setVisible(true);
            }
        }    // ActionListener() {
        );    // addActionListener( new ActionListener()

        miImportLicense.setText(resBTmoleX.getString("MI_IMPORT_LICENSE"));
        miImportLicense.addActionListener(this);

        miCheckLicense.setText(resBTmoleX.getString("MI_CHECK_LICENSE"));
        miCheckLicense.addActionListener(this);

        // The menu shows these three items in this order, with separators between them.
        add(miShowNodelockId);
        addSeparator();
        add(miImportLicense);
        addSeparator();
        add(miCheckLicense);
    }

    /**
     *  Generates the getNodeInfo process and saves the output
     *  in a StringBuffer.
     */
    private void generateLicense() {

        try {

            // The tool runs with the TmoleX temporary directory as its working directory.
            File workingDirectory = new File(TmoleXRessources.getTmpDir());

            // The tool is expected at TURBODIR/<FN_LICENSE resource>/get_node_info; on Windows
            // ".exe" is appended and the whole path is wrapped in double quotes.
            String execString = TmoleXRessources.getTurbodir() + File.separator +
                                resBTmoleX.getString("FN_LICENSE") + File.separator;

            // Linux/Unix:
            if (System.getProperty("file.separator").equals("/")) {

                execString += "get_node_info";
            }
            // Windows:
            else {

                execString = '"' + execString + "get_node_info.exe" + '"';
            }

            ProcessBuilder pb = new ProcessBuilder(execString);
            Map<String, String> envspec = pb.environment();

            // The child inherits this JVM's environment with TURBODIR set, plus TURBOWINDIR on
            // Windows only.
            envspec.put("TURBODIR", TmoleXRessources.getTurbodir());

            // Linux/Unix don't need TURBOWINDIR:
            if (!System.getProperty("file.separator").equals("/")) {

                envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
            }

            pb.directory(workingDirectory);

            Process process = pb.start();

            // Read the output:
            sbLicense = new StringBuffer();
            StringBuffer eb = new StringBuffer();

            char                  [] code = new char[10];

            BufferedReader bin = new BufferedReader(new InputStreamReader(process.getInputStream()));

            int notEnd = -1;

            // Standard output is read in chunks of up to 10 characters until end of stream;
            // appending only notEnd characters keeps a short last chunk, e.g. 3 chars, from adding
            // 7 stale chars left over from the previous read.
            while ((notEnd = bin.read(code, 0, 10)) != -1) {

                sbLicense.append(code, 0, notEnd);
            }

            // Error output is collected line by line into eb, only after standard output has
            // reached its end.
            BufferedReader bine = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String         s;

            while ((s = bine.readLine()) != null) {

                eb.append(s + "\n");
            }

            bin.close();
            bine.close();

            try {

                // Waits for the tool to exit after both streams are drained; an interrupt only
                // shows an error message.
                process.waitFor();
            } catch (InterruptedException e) {

                JOptionPane.showMessageDialog(this,
                                              resBTmoleX.getString("MESS_SCRIPT_HAS_BEEN_INTERRUPTED"),
                                              resBTmoleX.getString("DT_ERROR"), JOptionPane.ERROR_MESSAGE);
            }
        }    // try
        catch (Exception e) {

            // Any failure, such as a missing executable or an I/O error, is only logged, and the
            // dialog below is still opened.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }

        openGenerateDialog();
    }

    /**
     *  Opens the dialog to choose a license file.
     */
    private void importLicense() {

        openChooseLicenseDialog();
    }

    /**
     *  Test the presence of a valid license using the ridft
     *  program.
     */
    private void checkLicense() {

        // Both timers start null so the finally block cancels only those that were actually
        // created.
        Timer timerthread1 = null;
        Timer timerthread2 = null;
        String executable = "ridft";

        // Path is TURBODIR/bin/<system name>/ridft, with ".exe" added on Windows.
        String execString = TmoleXRessources.getTurbodir() + File.separator +
                            "bin" + File.separator + TmoleXRessources.getSysName() +
                            File.separator;

        if (System.getProperty("file.separator").equals("/"))
            execString += executable;
        else
            execString += executable + ".exe";

        File licenseout = new File(TmoleXRessources.getTmpDir() + File.separator + "licensetest.out");

        try {

            // Deleting and recreating leaves an empty result file, so lines from an earlier check
            // cannot be read as this run's output.
            if (licenseout.exists())
                licenseout.delete();

            licenseout.createNewFile();

            ProcessBuilder pb = new ProcessBuilder(execString);
            Map<String, String> envspec = pb.environment();

            envspec.put("TURBODIR", TmoleXRessources.getTurbodir());

            // Linux/Unix doesn't need TURBOWINDIR:
            if (!System.getProperty("file.separator").equals("/")) {

                envspec.put("TURBOWINDIR", TmoleXRessources.getTurbowindir());
            }

            pb.directory(new File(TmoleXRessources.getTmpDir()));

            Process process = pb.start();
            // WriterThread is scheduled as a timer task that feeds licensetest.out from the
            // running process.
            WriterThread writerthread = new WriterThread(licenseout.getPath(), process);

            // A daemon timer cannot keep the JVM alive; the task first runs after 100 ms and then
            // every 100 ms while ridft runs.
            timerthread1 = new Timer(true);
            timerthread1.scheduleAtFixedRate(writerthread, 100, 100);

            // A file where the error output will be saved:
            File errorOut = new File(TmoleXRessources.getTmpDir() + File.separator +
                                     "licensetestError.out");
            // A second task, built with the extra true argument, feeds licensetestError.out on its
            // own daemon timer at the same rate.
            WriterThread writerthread2 = new WriterThread(errorOut.getPath(), process, true);

            timerthread2 = new Timer(true);
            timerthread2.scheduleAtFixedRate(writerthread2, 100, 100);

            // Blocks until ridft exits; the finally block then stops both timers.
            process.waitFor();

        }    // try

        catch (Exception e) {

            // A failure to create the file, start ridft or wait only shows the exception message;
            // the result file is still read below.
            JOptionPane.showMessageDialog(this, e.getMessage());
        } finally {

            // cancel stops further runs, and purge removes the cancelled tasks from the timer's
            // queue.
            if (timerthread1 != null) {

                timerthread1.cancel();
                timerthread1.purge();
            }

            if (timerthread2 != null) {

                timerthread2.cancel();
                timerthread2.purge();
            }
        }

        // Reset here so a result from an earlier check cannot carry over into this one.
        licenseOk = false;
        licenseInfo = new StringBuffer();

        BufferedReader br = null;

        try {

            String s;
            String strOk = "license information";

            br = new BufferedReader(new FileReader(licenseout));

            while ((s = br.readLine()) != null) {

                // Any line containing the marker sets success, e.g. one matching line among fifty
                // is enough; every line, matching or not, is kept for display.
                if (s.indexOf(strOk) != -1) {

                    licenseOk = true;
                }

                licenseInfo.append(s + "\n");
            }

            // Reached only after a full read; on an IOException the file stays and no info dialog
            // opens.
            licenseout.delete();

            openLicenseInfo();

        }    // try
        catch (IOException ioe) {

            JOptionPane.showMessageDialog(this,
                                          resBTmoleX.getString("MESS_ERROR_WHILE_READING_FILE") + licenseout);
        }    // catch (IOException ioe)
        finally {

            // Close failures are logged rather than shown to the user.
            if (br != null) {

                try {

                    br.close();
                } catch (Exception e) {

                    CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }    // finally
    }

    /**
     *  Opens a dialog displaying information about the current
     *  node-locked license
     */
    private void openLicenseInfo() {

        // Non-modal, so the main window stays usable while the result is shown.
        infoDialog = new JDialog(parentFrame, false);
        con = infoDialog.getContentPane();
        gbc = new CbGbConstraints(1);
        // REMAINDER puts each added component on its own row: label, text area, then button.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        con.setLayout(new GridBagLayout());

        CbLabel lblLicense = new CbLabel();

        if (licenseOk) {

            lblLicense.setText(resBTmoleX.getString("LAB_HTML_VALID_LICENSE_FILE_FOUND"));
        } else {

            lblLicense.setText(resBTmoleX.getString("LAB_HTML_LICENSE_FILE_NOT_VALID"));
        }

        con.add(lblLicense, gbc);

        CbTextArea taLicenseInfo = new CbTextArea(15, 40);

        taLicenseInfo.setText(licenseInfo.toString());
        // Caret at 0 scrolls the area to the start of the output rather than its end.
        taLicenseInfo.setCaretPosition(0);

        JScrollPane spLicenseInfo = new JScrollPane(taLicenseInfo);

        // Only the scroll pane takes extra space on resize, growing both ways; the button row
        // below stretches only horizontally.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        con.add(spLicenseInfo, gbc);

        CbButton btnOk = new CbButton(resBCbasics.getString("BTN_OK"));

        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                infoDialog.dispose();
            }
        }    // ActionListener() {
        );    // addActionListener( new ActionListener()

        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        con.add(btnOk, gbc);

        infoDialog.addWindowListener(dWindowListener);
        // pack sizes the dialog to its components' preferred sizes before it is centred on the
        // parent frame.
        infoDialog.pack();
        infoDialog.setLocationRelativeTo(parentFrame);
        infoDialog.setVisible(true);
    }

    /**
     *  Opens a dialog displaying the output of the getNodeInfo process.
     */
    private void openGenerateDialog() {

        // Built like the info dialog, but shows sbLicense in a wider 15x50 area and leaves the
        // caret where setText puts it.
        licenseDialog = new JDialog(parentFrame, false);
        con = licenseDialog.getContentPane();
        con.setLayout(new GridBagLayout());
        gbc = new CbGbConstraints(1);
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        CbLabel lblLicense = new CbLabel();

        lblLicense.setText(resBTmoleX.getString("LAB_HTML_SEND_LINES_TO_LOCAL_RESELLER"));
        con.add(lblLicense, gbc);

        CbTextArea             taLicense  = new CbTextArea(15, 50);
        JScrollPane spLicense = new JScrollPane(taLicense);

        // sbLicense must have been filled by generateLicense before this runs.
        taLicense.setText(sbLicense.toString());
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        con.add(spLicense, gbc);

        CbButton btnOk = new CbButton(resBCbasics.getString("BTN_OK"));

        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                licenseDialog.dispose();
            }
        }    // ActionListener() {
        );    // addActionListener( new ActionListener()

        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        con.add(btnOk, gbc);

        licenseDialog.addWindowListener(dWindowListener);
        licenseDialog.pack();
        licenseDialog.setLocationRelativeTo(parentFrame);
        licenseDialog.setVisible(true);
    }

    /**
     *  Opens a dialog where the user can choose a licence file
     *  to copy it to the right directory.
     */
    private void openChooseLicenseDialog() {

        // Non-modal dialog holding only an instruction label and a browse button; all import work
        // happens in the button's listener.
        chooseDialog = new JDialog(parentFrame, false);
        con = chooseDialog.getContentPane();
        con.setLayout(new GridBagLayout());
        gbc = new CbGbConstraints(1);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        CbLabel lblChoose = new CbLabel();

        lblChoose.setText(resBTmoleX.getString("LAB_HTML_PLEASE_CHOOSE_LICENSE_FILE_TO_COPY"));
        con.add(lblChoose, gbc);

        CbButton btnChoose = new CbButton(resBTmoleX.getString("BTN_BROWSE_X") + " " +
                                        LICENSE_RLM, 1);

        btnChoose.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {

                JFileChooser fc = new JFileChooser();

                fc = new JFileChooser();

                TmoleXFileFilter inputfilterTxt = new TmoleXFileFilter(resBCbasics.getString("EXT_TXT"),
                                                                       resBCbasics.getString("EXT_TXT_LIC_DESC") +
                                                                       "(" + LICENSE_RLM + ")", LICENSE_RLM);

                // The license filter becomes the default, and an all-files filter from the same
                // class stands in for Swing's own accept-all filter, which is switched off.
                fc.addChoosableFileFilter(inputfilterTxt);
                fc.addChoosableFileFilter(new TmoleXFileFilter("*", resBCbasics.getString("EXT_ALL_DESC")));
                fc.setFileFilter(inputfilterTxt);
                fc.setAcceptAllFileFilterUsed(false);
                fc.setDialogTitle(resBTmoleX.getString("DT_CHOOSE") + " " +
                                  LICENSE_RLM + resBTmoleX.getString("DT_FILE_X"));
                // Browsing starts in the user's home directory.
                fc.setCurrentDirectory(new File(CbConfiguration.getUserHome()));

                if (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(TmoleXMainLicenseMenu.this)) {

                    File openedFile = fc.getSelectedFile();
                    String           ext      = JHelper.getExtension(openedFile);

                    // Target defaults to TURBODIR/LICENSE/<LICENSE>; only a file with the EXT_TXT
                    // extension switches it to LICENSE_RLM, while a file with no extension keeps
                    // the default.
                    File licenseFile = new File(TmoleXRessources.getTurbodir() + File.separator +
                                                "LICENSE" + File.separator + LICENSE);

                    if (ext != null) {

                        if (ext.equals(resBCbasics.getString("EXT_TXT")))
                            licenseFile = new File(TmoleXRessources.getTurbodir() + File.separator +
                                                   "LICENSE" + File.separator + LICENSE_RLM);
                    }

                    // The name check runs before any copying; a file with another name is refused
                    // with a message, and the chooser dialog stays open for another try.
                    if (!openedFile.getName().equals(LICENSE_RLM)) {

                        JOptionPane.showMessageDialog(chooseDialog,
                                                      resBTmoleX.getString("MESS_CHOSEN_LICENSE_FILE_HAS_WRONG_NAME"));

                        return;
                    }

                    // Copy failures are only logged; the existence test below decides what the
                    // user sees.
                    try {

                        JHelper.copyFile(openedFile, licenseFile);
                    } catch (Exception ex) {

                        CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
                    }

                    if (!licenseFile.exists())
                        JOptionPane.showMessageDialog(chooseDialog,
                                                      licenseFile.getName() + "\n" +
                                                      resBTmoleX.getString("MESS_CANNOT_COPY_LICENSE_FILE"));
                    else {

                        // On success the chooser closes and the new license is checked at once.
                        // The main frame title is then rebuilt as application name plus version,
                        // with " - " and the project name added when the active project has a
                        // directory.
                        chooseDialog.dispose();
                        generalLicenseCheck();
                        if (projectList.getActProject().getProjectDirectory() == null)
                           ((TxMainFrame)ErrorInformationFrame.getInstance()).setTitle(TmoleXMainLicenseMenu.resBTmoleX.getString("APPLICATION") +
                                                                                      TxMainFrame.version);
                        else
                           ((TxMainFrame)ErrorInformationFrame.getInstance()).setTitle(TmoleXMainLicenseMenu.resBTmoleX.getString("APPLICATION") +
                                                                                      TxMainFrame.version + " - " + projectList.getActProject().getProjectName());
                        
                    }
                }    // if
            }    // actionPerformed(ActionEvent ae)
        }    // ActionListener() {
        );    // addActionListener( new ActionListener()

        con.add(btnChoose, gbc);
        chooseDialog.addWindowListener(dWindowListener);
        chooseDialog.pack();
        chooseDialog.setLocationRelativeTo(parentFrame);
        chooseDialog.setVisible(true);
    }

    /**
     * Picks the check method: if an RLM license file exists at the configured path, it is checked
     * through TmoleX and its handler's info is shown, otherwise the ridft-based checkLicense runs.
     * It is called from the check item and after a successful import.
     */
    private void generalLicenseCheck() {

        // Check whether a RLM license file exists
        if (new File(CbConfiguration.getRlmLicenseFilePathTurbomole()).exists()) {
            // check this RLM license file
            licenseOk = TmoleX.checkRlmLicense();

            licenseInfo = new StringBuffer();
            licenseInfo.append(TmoleX.licenseHandler.getLicenseInfo());

            TxMainFrame.getVersionOnly(licenseOk);

            openLicenseInfo();
        }
        else 
            // check a potential old license library
            checkLicense();
    }

    /**
     *  A mandatory override of the method in <code>ActionListener</code>
     *  to process the selected menu item.
     */
    public void actionPerformed(ActionEvent e) {

        // Dispatches on the event source by identity; the host-id item has its own listener and
        // never reaches here.
        if (e.getSource() == miGenLicense)
            generateLicense();
        else if (e.getSource() == miImportLicense)
            importLicense();
        else if (e.getSource() == miCheckLicense)
            generalLicenseCheck();
    }

    /**
     *  <code>DialogWindowListener</code>: a small
     *  listener class that handles the closing of
     *  the license and the choose dialog: if
     *  the user closes the dialog using the cross in
     *  the corner we dispose() the correct one.
     */
    class DialogWindowListener extends WindowAdapter {

        /**
         * Matches the closing window by identity against licenseDialog and chooseDialog and
         * disposes the matching one.
         */
        public void windowClosing(WindowEvent we) {

            if (we.getWindow() == licenseDialog)
                licenseDialog.dispose();
            else if (we.getWindow() == chooseDialog)
                chooseDialog.dispose();
        }
    }
}
