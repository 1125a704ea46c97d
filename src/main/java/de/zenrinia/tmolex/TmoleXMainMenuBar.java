/*
 * Builds the main menu bar, creating each menu from the shared ProjectList and, where needed, the
 * main frame, and adds them left to right: file, edit, templates, results, extras, tools, license,
 * help. The license menu is added only when TURBODIR has a LICENSE folder, and then the user is
 * warned if neither the node-locked file nor the RLM license file exists. A horizontal glue then
 * pushes the error-status button to the right edge, and public setters change its icon and
 * visibility later.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.actions.ErrorStatusDialogAction;
import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.io.File;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class TmoleXMainMenuBar extends JMenuBar {
    
    private final TmoleXMainFileMenu fileMenu;
    private final TmoleXMainEditMenu editMenu;
    private final TmoleXMainTemplatesMenu templatesMenu;
    private final TmoleXMainResultsMenu resultsMenu;
    private final TmoleXMainLicenseMenu licenseMenu;
    private final TmoleXMainExtrasMenu extrasMenu;
    private final TmoleXMainToolsMenu toolsMenu;
    private final TmoleXMainHelpMenu helpMenu;
    private final TmoleXMainTestMenu testMenu;

    private final CbButton btnErrorStatus;

    public TmoleXMainMenuBar(ProjectList projectList, TxMainFrame parent, String errorLogFile) {
        fileMenu = new TmoleXMainFileMenu(parent, projectList);

        // The file menu is registered as a project listener so it is told of project-list changes,
        // and parent receives the file menu's panel-change events.
        projectList.addProjectListener(fileMenu);

        fileMenu.addPanelChangeListener(parent);

         editMenu      = new TmoleXMainEditMenu(projectList);
         templatesMenu = new TmoleXMainTemplatesMenu(projectList);
         licenseMenu   = new TmoleXMainLicenseMenu(parent, projectList);
         resultsMenu   = new TmoleXMainResultsMenu(parent, projectList);
         extrasMenu    = new TmoleXMainExtrasMenu(parent, projectList);
         toolsMenu     = new TmoleXMainToolsMenu(parent, projectList);
         helpMenu      = new TmoleXMainHelpMenu(projectList);
         testMenu      = new TmoleXMainTestMenu(projectList);

         add(fileMenu);
         add(editMenu);
         add(templatesMenu);
         add(resultsMenu);
         add(extrasMenu);
         add(toolsMenu);

         // Display the license menu if the license directory exists:
         File licDir = new File(TmoleXRessources.getTurbodir() +
                                File.separator + "LICENSE");

         // Without a LICENSE folder the license menu is left out of the bar entirely.
         if (licDir.exists()) {

             add(licenseMenu);

             File licFile =
                     new File(licDir.getPath() + File.separator +
                              TmoleX.resBTmoleX.getString("FI_NODELOCK_LICENSE"));

             // The warning appears only when both files are missing; either one present is enough.
             if (!licFile.exists() && !new File(CbConfiguration.getRlmLicenseFilePathTurbomole()).exists()) {

                 JOptionPane.showMessageDialog(this,
                                               TmoleX.resBTmoleX.getString("MESS_MISSING_LICENSE_PLEASE_COPY"));
             }
         }

        add(helpMenu);

        // Construct the error status button to the right hand side of the menu bar
        btnErrorStatus = new CbButton();
        // Clicks run an ErrorStatusDialogAction for the given error log file.
        btnErrorStatus.setAction(new ErrorStatusDialogAction(errorLogFile));
        // Starts with the green-point icon; setErrorStatusIcon replaces it later.
        setErrorStatusIcon(Resources.ICON_GREEN_POINT_LIGHT_16);
        btnErrorStatus.setHorizontalAlignment(SwingConstants.RIGHT);
        // Clears the text taken from the action so only the icon shows.
        btnErrorStatus.setText("");
        btnErrorStatus.setBorderPainted(false);
        btnErrorStatus.setToolTipText(CbConfiguration.resBCbasics.getString("TT_SHOW_SYSTEM_ERROR_LOG"));
        // Visible unless the frame's switch for Java exception warnings is turned off.
        if (!parent.isbSwitchOffJavaExceptionWarning())
            btnErrorStatus.setVisible(true);
        else
            btnErrorStatus.setVisible(false);


        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        // The glue, with weight 1, takes the free width, so the button added after it sits at the
        // far right.
        add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0.0;
        add(btnErrorStatus, gbc);
    }

    public TmoleXMainFileMenu getFileMenu() {
        return fileMenu;
    }

    public TmoleXMainHelpMenu getHelpMenu() {
        return helpMenu;
    }

    public TmoleXMainEditMenu getEditMenu() {
        return editMenu;
    }

    public TmoleXMainExtrasMenu getExtrasMenu() {
        return extrasMenu;
    }

    public void setErrorStatusIcon(ImageIcon icon) {
        btnErrorStatus.setIcon(icon);
    }

    public CbButton getErrorButton() {
        return btnErrorStatus;
    }

    /**
     *  Disables (or enables) some menus on a splash screen.
     *  @param disable true to disable, false to enable
     */
    public void disableOnSplashScreen(boolean disable) {

        // The help and license menus stay enabled, and the file menu decides for itself what to
        // change through its own method.
        editMenu.setEnabled(!disable);
        templatesMenu.setEnabled(!disable);
        resultsMenu.setEnabled(!disable);
        extrasMenu.setEnabled(!disable);
        toolsMenu.setEnabled(!disable);
        fileMenu.disableOnSplashScreen(disable);
    }

    public void setBtnErrorStatusVisible(boolean b) {
        btnErrorStatus.setVisible(b);
    }

    public boolean isBtnErrorStatusVisible() {
        return btnErrorStatus.isVisible();
    }
}
