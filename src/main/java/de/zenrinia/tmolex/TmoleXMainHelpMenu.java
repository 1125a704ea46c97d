/*
 * Builds the Help menu of the main window. It holds actions for the TmoleX documentation and
 * videos, items that open Turbomole PDF documents, an about box, an update check and a
 * used-licenses entry. Clicks on the menu's own items are dispatched in actionPerformed by
 * comparing the event source. The licenses item has its own listener. PDF paths are resolved
 * against the parent of the TmoleX executable directory.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.dialogs.CbOptionPane;
import de.zenrinia.cosmobasics.util.OpenHelper;
import de.zenrinia.tmolex.actions.help.CheckForUpdate;
import de.zenrinia.tmolex.actions.help.OpenTmolexDocuAction;
import de.zenrinia.tmolex.actions.help.OpenUsedLicencesAction;
import de.zenrinia.tmolex.actions.help.ShowTmolexVideosAction;
import de.zenrinia.tmolex.dialogs.AboutDialog;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 *  The help menu of the main window.
 */
public class TmoleXMainHelpMenu extends JMenu implements ActionListener {

    private static final long serialVersionUID = 555L;
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    private final JMenuItem turboDoku = new JMenuItem();
    private final JMenuItem turboDokuBrowser = new JMenuItem();
    private final JMenuItem turboTutorial = new JMenuItem();
    private final JMenuItem tmolexInfo = new JMenuItem();
    private final JMenuItem tmoleXDoku = new JMenuItem(new OpenTmolexDocuAction(null));
    private final JMenuItem tmoleXVideo = new JMenuItem(new ShowTmolexVideosAction(null));
    private final JMenuItem aboutTmoleX = new JMenuItem();
    private final JMenuItem usedLisences = new JMenuItem();

    /** Creates a new instance of TmoleXMainHelpMenu. */
    public TmoleXMainHelpMenu(ProjectList projectList) {

        setText(resBTmoleX.getString("MI_HELP"));

        // The documentation submenus
        turboDoku.setText(resBTmoleX.getString("MI_TURBOMOLE_DOCUMENTATION"));
        turboDoku.addActionListener(this);

        turboDokuBrowser.setText(resBTmoleX.getString("MI_TURBOMOLE_DOCUMENTATION_HTML"));
        turboDokuBrowser.addActionListener(this);

        turboTutorial.setText(resBTmoleX.getString("MI_TURBOMOLE_TUTORIAL"));
        turboTutorial.addActionListener(this);

        // About submenu
        aboutTmoleX.setText(resBTmoleX.getString("MI_ABOUT"));
        aboutTmoleX.addActionListener(this);
        
        usedLisences.setText(CbConfiguration.getResBString("MI_USED_LICENSES"));
        // This item uses its own listener instead of this menu, so actionPerformed never receives
        // its events.
        usedLisences.addActionListener(new OpenUsedLicencesAction(projectList));
        
        // query informations about the system
        tmolexInfo.setText(resBTmoleX.getString("MI_INFO"));
        tmolexInfo.addActionListener(this);

        add(tmoleXDoku);
        add(tmoleXVideo);
        addSeparator();
        add(turboDoku);
        add(turboTutorial);
        addSeparator();
        add(aboutTmoleX);
        add(new CheckForUpdate(projectList));
        add(usedLisences);
    }

    public void showAboutBox() {

        // The top-level ancestor is cast to JFrame, so the menu must sit inside a frame's
        // component hierarchy when this is called.
        AboutDialog dlg = new AboutDialog((JFrame) getTopLevelAncestor());
        dlg.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String htmlStart =
                TmoleXRessources.getTurbodir()
                + File.separator + "DOC"
                + File.separator;
        // Both paths are built on every click, whichever item was chosen. For example, an
        // executable directory of /opt/tx/bin has the parent /opt/tx, which gives /opt/tx, the
        // DOCU_DIR value and a trailing separator. A root directory has no parent, and the string
        // "null" is used instead.
        String pdfStart = new File(TmoleXRessources.getTmoleXExecutableDirectory()).getParent()
                + File.separator + CbConfiguration.resBCbasics.getString("DOCU_DIR")
                + File.separator;

        // Each branch compares the source by reference with one of the item fields.
        if (e.getSource() == aboutTmoleX) {

            showAboutBox();

        } else if (e.getSource() == turboDoku) {

            try {
                // The file name comes from the bundle and is appended to pdfStart. Any exception
                // while opening is caught and ignored, so a missing file produces no message here.
                OpenHelper.openPdf(new File(pdfStart + resBTmoleX.getString("FI_DOC_PDF")));

            } catch (Exception e1) {
            }

        } else if (e.getSource() == turboDokuBrowser) {

            // The documentation URL is read from the bundle instead of being built from a local
            // path.
            OpenHelper.openBrowserWithUrl(resBTmoleX.getString("URL_HTML_DOCUMENTATION_TURBOMOLE"));

        } else if (e.getSource() == turboTutorial) {

            try {
                // Uses the same base directory and error handling as the documentation PDF, with a
                // different file name from the bundle.
                OpenHelper.openPdf(new File(pdfStart + resBTmoleX.getString("FI_TUTORIAL_PDF")));
            } catch (Exception e1) {
            }

        } else if (e.getSource() == tmolexInfo) {

            // Most lines are JVM and operating-system properties. The working and home directories
            // come from CbConfiguration instead of System.getProperty.
            CbOptionPane.showMessageDialog(this,
                    "Java-Version: "
                    + System.getProperty("java.version")
                    + "\nJava-Home: "
                    + System.getProperty("java.home")
                    + "\nJava-Home: "
                    + System.getProperty("java.home")
                    + "\nJava Virtual Machine specification version: "
                    + System.getProperty("java.vm.specification.version")
                    + "\nJava Runtime Environment specification version: "
                    + System.getProperty("java.specification.version")
                    + "\nJava class format version number: "
                    + System.getProperty("java.class.version")
                    + "\nOperating system name: "
                    + System.getProperty("os.name")
                    + "\nOperating system architecture: "
                    + System.getProperty("os.arch")
                    + "\nOperating system version: "
                    + System.getProperty("os.version")
                    + "\nUser's current working directory: "
                    + CbConfiguration.getUserDir()
                    + "\nUser's home directory: "
                    + CbConfiguration.getUserHome());
        }
    }
}
