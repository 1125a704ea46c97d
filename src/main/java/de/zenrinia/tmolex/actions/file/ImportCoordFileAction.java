package de.zenrinia.tmolex.actions.file;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.handler.ProjectHandler;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ImportCoordFileAction extends BasicAction {

    private ProjectHandler projectHandler;

    public ImportCoordFileAction(ProjectList projectList, ProjectHandler projectHandler) {
        super(projectList);
        this.projectHandler = projectHandler;
        putValue(NAME, resBTmoleX.getString("MI_IMPORT_COORDINATES_FILE"));
        putValue(SMALL_ICON, Resources.ICON_IMPORT_COORDINATES_16);
        putValue(LARGE_ICON_KEY, Resources.ICON_IMPORT_COORDINATES_24);
        putValue(SHORT_DESCRIPTION, resBTmoleX.getString("TT_IMPORT_COORDINATES_FILE"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // For template batch jobs the command is skipped silently, with no message to the user.
        if (!(projectList.getActJob() instanceof MultipleTemplateJob)) {
            projectHandler.openCoordinates();
        }
    }
}
