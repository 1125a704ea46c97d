/*
 * Lets the user pick a directory for a new project, checks its name and location, and then opens a
 * project file already in it, clears the directory, or seeds it with an empty project file
 * registered in the shared CbProjectList. A COSMOthermProject directory is made under the last
 * user directory so the chooser can preselect it; if this call created it, it is deleted once a
 * choice is approved. When the project list is empty, some refusal paths end the JVM or reopen the
 * chooser.
 */
package de.zenrinia.cosmobasics.actions.projects;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.cosmobasics.model.CbProjectList;
import de.zenrinia.cosmobasics.util.JHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class CbNewProjectAction extends AbstractAction {

    private Component parentComp;
    private CbProjectList projectList;

    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    /**
     * The order matters: showOptionDialog returns the index of the pressed button, so index 0
     * (open) is YES_OPTION, 1 (delete old files) is NO_OPTION and 2 is cancel.
     */
    private static final String[] btnText = {resBCbasics.getString("BTN_OPEN"), resBCbasics.getString("BTN_DELETE_OLD_FILES"), resBCbasics.getString("BTN_CANCEL")};

    public CbNewProjectAction(Component parentComp, CbProjectList projectList) {
        this.parentComp = parentComp;
        this.projectList = projectList;
        putValue(AbstractAction.NAME, resBCbasics.getString("MI_NEW_PROJECT"));
    }

    public void actionPerformed(ActionEvent e) {
        Boolean defaultProjectCreated = false;
	File defaultProjectDir = new File(ErrorInformationFrame.getPreferencesHandler().getUserPreferences().getLastUserDir()+File.separator+"COSMOthermProject");
	// The flag records that this call made the directory, so only such a directory is deleted
	// after approval.
	if (!defaultProjectDir.isDirectory()){
	    defaultProjectDir.mkdir();
	    defaultProjectCreated = true;
	}
	JFileChooser fileChooser = new JFileChooser();
	fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	fileChooser.setAcceptAllFileFilterUsed(false);
	fileChooser.setCurrentDirectory(new File(ErrorInformationFrame.getPreferencesHandler().getUserPreferences().getLastUserDir()));
	fileChooser.setSelectedFile(defaultProjectDir);
	fileChooser.setDialogTitle(resBCbasics.getString("DT_CREATE_NEW_PROJECT_DIR"));
	fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
	if (JFileChooser.APPROVE_OPTION == fileChooser.showDialog(parentComp, resBCbasics.getString("MI_SELECT"))) {
	    File newProjectDir = fileChooser.getSelectedFile();
	    if (JHelper.hasForbiddenChars(newProjectDir.getName())) {
		int doRename = JOptionPane.showConfirmDialog(parentComp, resBCbasics.getString("MESS_WARNING_SPACES"), resBCbasics.getString("DT_WARNING"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		// The dialog offers OK and Cancel; OK_OPTION and YES_OPTION share the value 0, so this
		// test matches OK.
		if (doRename == JOptionPane.YES_OPTION) {
		    newProjectDir = new File(newProjectDir.getParent()+File.separator+JHelper.replaceForbiddenChars(newProjectDir.getName()));
		} else {
		    // On Cancel the name is kept unchanged, unless no project exists yet, in which case
		    // the JVM ends.
		    if (projectList.getSize() < 1) {
			JOptionPane.showMessageDialog(parentComp, resBCbasics.getString("MESS_MISSING_PROJECT"));
			System.exit(0);
		    }
		}
	    }
	    // If the user approved the preselected default directory itself, it is deleted here, fails
	    // isDirectory below, and is recreated by initProjectDir.
	    if (defaultProjectCreated) {
		defaultProjectDir.delete();
	    }
	    if (newProjectDir.equals(new File(CbConfiguration.getUserHome()))) {
		JOptionPane.showMessageDialog(parentComp, resBCbasics.getString("MESS_NO_USER_HOME_DIR"));
		if (projectList.getSize() < 1) {
		    JOptionPane.showMessageDialog(parentComp, resBCbasics.getString("MESS_MISSING_PROJECT"));
		    System.exit(0);
		}
	    } else {
		// Duplicates are found by directory name only, so /a/foo is refused when /b/foo is already
		// a project.
		if (projectList.projectExists(newProjectDir.getName())) {
		    JOptionPane.showMessageDialog(parentComp, resBCbasics.getString("MESS_PROJECT_NAME_EXISTS"));
		} else {
		    if (newProjectDir.isDirectory()) {
			// For directory /data/foo this checks /data/foo/foo.xml and /data/foo/foo.cconf.
			if ((new File(newProjectDir.getPath()+File.separator+newProjectDir.getName()+".xml").exists())||((new File(newProjectDir.getPath()+File.separator+newProjectDir.getName()+".cconf").exists()))) {
			    int retValue = JOptionPane.showOptionDialog(parentComp, resBCbasics.getString("MESS_PROJECT_FILE_EXISTS"), resBCbasics.getString("DT_PROJECT_FILE_EXISTS"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, btnText, resBCbasics.getString("BTN_YES"));
			    if (retValue == JOptionPane.YES_OPTION) {
				File openFile = new File(newProjectDir.getPath()+File.separator+newProjectDir.getName()+".xml");
				try {
				    projectList.openProject(openFile);
				} catch (Throwable te) {
				    if (newProjectDir.listFiles().length > 0) {
					int useNotEmptyDir = JOptionPane.showConfirmDialog(parentComp, resBCbasics.getString("MESS_OLD_PROJECT_FILE_FOUND"), resBCbasics.getString("DT_DIR_NOT_EMPTY"), JOptionPane.YES_NO_OPTION);
					if (useNotEmptyDir == JOptionPane.YES_OPTION) {
					    openFile.delete();
					    initProjectDir(newProjectDir);
					}
				    }
				}
			    } else if (retValue == JOptionPane.NO_OPTION) {
				// After clearing, the same directory is seeded again as a new project.
				JHelper.deleteDirRecursive(newProjectDir, false);
				initProjectDir(newProjectDir);
			    }
			} else {
			    if (newProjectDir.listFiles().length > 0) {
				int useNotEmptyDir = JOptionPane.showConfirmDialog(parentComp, resBCbasics.getString("MESS_DIR_IS_NOT_EMPTY"), resBCbasics.getString("DT_DIR_NOT_EMPTY"), JOptionPane.YES_NO_OPTION);
				if (useNotEmptyDir == JOptionPane.YES_OPTION) {
				    initProjectDir(newProjectDir);
				} else {
				    if (projectList.getSize() < 1) {
					// With no project yet, declining reruns the whole action, so the chooser opens
					// again.
					actionPerformed(e);
				    }
				}
			    } else {
				initProjectDir(newProjectDir);
			    }
			}
		    } else {
			initProjectDir(newProjectDir);
		    }
		}
	    }
	} else {
	    if (projectList.getSize() < 1) {
		JOptionPane.showMessageDialog(parentComp, resBCbasics.getString("MESS_MISSING_PROJECT_NEW"));
	    }
	}
    }

    /**
     * Creates the directory if needed, writes an empty project file named after it, registers it,
     * and stores its parent as the next starting directory for the chooser.
     */
    private void initProjectDir(File newProjectDir) {
	try {
	    if (!newProjectDir.exists()){
		newProjectDir.mkdirs();
	    }
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(parentComp, resBCbasics.getString("MESS_ERROR_ON_CREATING_DIR_PERMISSION"));
	    System.exit(0);
	}
	String projectName = newProjectDir.getName();
	// The extension comes from the resource bundle, while actionPerformed checks for the literal
	// ".xml".
	File projectFile = new File(newProjectDir.getPath()+File.separator+projectName+resBCbasics.getString("EXT_XML"));
	try {
	    // createNewFile returns false without throwing when the file already exists, so an
	    // existing file is kept and still registered.
	    projectFile.createNewFile();
	    projectList.addProject(projectName, newProjectDir);
	    ErrorInformationFrame.getPreferencesHandler().getUserPreferences().setLastUserDir(newProjectDir.getParent());
	    // Passes the current active project back through setActProject, unchanged.
	    projectList.setActProject(projectList.getActProject());
	} catch (IOException ioe) {
	    JOptionPane.showMessageDialog(parentComp, resBCbasics.getString("MESS_SOMETHING_WENT_WRONG_WHILE_CREATING_PROJECT_FILE"));
	}
    }

}
