/*
 * Builds the Tools menu with three items: a viewer window, a launcher for an external builder
 * program, and a unit converter window. The constructor stores the parent window and project list,
 * and init creates the items with labels from the basics resource bundle. It also registers this
 * menu as their shared listener. actionPerformed dispatches on the event source. The builder
 * launch adapts the executable name and launch command to the operating system.
 */
package de.zenrinia.tmolex;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.util.UnitConverter;
import de.zenrinia.cosmoview.COSMOmultiview;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.util.WorkingDirectoryListener;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class TmoleXMainToolsMenu extends JMenu implements ActionListener {

	private static final long serialVersionUID = 444L;

	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	/**
	 * These initial instances are replaced in init; only the replacements are added, listened to
	 * and compared in actionPerformed.
	 */
	private JMenuItem miVrmlViewer = new JMenuItem();
    private JMenuItem miBuilder = new JMenuItem();
    private JMenuItem miUnitConverter = new JMenuItem();
    
    private final Window parentWindow;
    private final ProjectList projectList;

    public TmoleXMainToolsMenu(java.awt.Window parent, ProjectList projectList) {
    	this.parentWindow = parent;
    	this.projectList = projectList;
    	init();
    }
    
    private void init() {
        setText(TmoleXRessources.resBCbasics.getString("MI_TOOLS"));
        
        miVrmlViewer = new JMenuItem(TmoleXRessources.resBCbasics
                .getString("MI_VMRL_VIEWER"));
        miVrmlViewer.addActionListener(this);
        
        miBuilder = new JMenuItem(TmoleXRessources.resBCbasics
                .getString("MI_BUILDER"));
        miBuilder.addActionListener(this);

        miUnitConverter = new JMenuItem(TmoleXRessources.resBCbasics
                .getString("MI_UNIT_CONVERTER"));
        miUnitConverter.addActionListener(this);

        
        add(miVrmlViewer);        
        add(miBuilder);
        add(miUnitConverter);
    }
    
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == miVrmlViewer) {

            // The flag is static, so it affects every VisualSettingsDialog in the process from
            // this point on, not just the one opened here.
            VisualSettingsDialog.allowFontChange = false;

            COSMOmultiview cosmoview = new COSMOmultiview();
            // The viewer starts in the current open directory, and the attached
            // WorkingDirectoryListener receives its window events.
            cosmoview.setWorkingDirectory(new File(TmoleXRessources
                    .getOpenDirectory()));
            cosmoview.addWindowListener(new WorkingDirectoryListener());
            cosmoview.setLocationRelativeTo(parentWindow);
            cosmoview.setVisible(true);

        } else if (ae.getSource().equals(miUnitConverter)) {

            UnitConverter uc = new UnitConverter();
            uc.setVisible(true);
        } else if (ae.getSource() == miBuilder) {
            try {
                String execBuilderFile = "";

                // The configured path gets platform suffixes: ".exe" when the file separator is
                // not "/", and ".app" on Mac OS X.
                execBuilderFile = CbConfiguration.getProgCosmoBuildExec();

                if (!System.getProperty("file.separator").equals("/")) {
                    // win
                    execBuilderFile += ".exe";
                }

                String osName = System.getProperty("os.name");
                // "Mac OS X" is tested before the plain "Mac OS" prefix, because the shorter
                // prefix also matches Mac OS X names.
                if (osName.startsWith("Mac OS X")) {
                    execBuilderFile += ".app";
                    // Blocks the calling thread until "open" exits, then reads everything the
                    // launcher wrote to its error stream.
                    Process p = Runtime.getRuntime().exec(
                            new String[] { "open", execBuilderFile });
                    p.waitFor();
                    // collect what the launcher wrote to its error stream
                    BufferedReader bine = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                    StringBuilder sbError = null;
                    try {
                        sbError = new StringBuilder();
                        String s;
                        while ((s = bine.readLine()) != null)
                            sbError.append(s + "\n");
                    } catch (IOException ioe) {
                        throw ioe;
                    } finally {
                        bine.close();
                    }
                    // Any non-empty error output is logged as a warning and shown in a message
                    // dialog parented to the ErrorInformationFrame instance.
                    if (sbError != null && sbError.toString().length() > 0) {                        
                        CbLog.getErrorLogger().log(Level.WARNING,
                                sbError.toString());
                        JOptionPane.showMessageDialog(ErrorInformationFrame
                                .getInstance(), sbError.toString());
                    }
                } else if (osName.startsWith("Mac OS")) {
                	// On other Mac OS versions the builder is opened without the ".app" suffix,
                	// without waiting and without reading its output.
                	Runtime.getRuntime().exec(new String[] { "open", execBuilderFile });
                } else {
                    // The command is passed as an array, so the executable path stays a single
                    // argument even if it contains spaces. The same applies to the "open" commands
                    // above.
                    Runtime.getRuntime().exec(new String[] { execBuilderFile });
                }
            } catch (Exception e) {
                 // Every failure in the builder launch, including a missing executable or an
                 // interrupted wait, is only logged as a warning; the user sees no dialog.
                 CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            }

        }

    }
}
