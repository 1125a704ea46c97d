/*
 * Toolbar action that opens the 3D molecule editor for the active job through COSMObuildBridge. In
 * its periodic variant it also switches on the builder's periodic button. It registers itself as a
 * project listener in the constructor, so job and project events keep its enabled state current.
 * It is disabled when the event source is a MultipleTemplateJob and enabled for any other source.
 * The parent component supplies the top-level window the editor is attached to, and setParent can
 * replace it.
 */
package de.zenrinia.tmolex.actions.edit;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobuild.gui.MainToolbar;
import de.zenrinia.tmolex.COSMObuildBridge;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class Open3DmoleculeBuilderAction extends BasicAction implements CbProjectListener {

    private Component parent;
    /**
     * When true, the action shows the periodic icons and, after the editor opens, presses the
     * periodic toolbar button if that button is not active.
     */
    private boolean setPeriodicActive;

    public Open3DmoleculeBuilderAction(ProjectList projectList, Component parent) {
        this(projectList, parent, false);
    }

    public Open3DmoleculeBuilderAction(ProjectList projectList, Component parent, boolean setPeriodicActive) {
        super(projectList);
        projectList.addProjectListener(this);
        this.parent = parent;
        this.setPeriodicActive = setPeriodicActive;
        putValue(NAME, resBTmoleX.getString("BTN_OPEN_3D_MOLECULAR_BUILDER"));
        if (setPeriodicActive) {
            putValue(SMALL_ICON, Resources.ICON_PERIODIC_16);
            putValue(LARGE_ICON_KEY, Resources.ICON_PERIODIC_24);
        } else {
            putValue(SMALL_ICON, Resources.ICON_OPEN_3D_BUILDER_16);
            putValue(LARGE_ICON_KEY, Resources.ICON_OPEN_3D_BUILDER_24);
        }
        putValue(SHORT_DESCRIPTION, resBTmoleX.getString("TT_OPEN_3D_MOLECULAR_BUILDER"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ((JComponent) parent).getTopLevelAncestor().validate();
        COSMObuildBridge.getTmoleXEditor((Job) projectList.getActProject().getJobList().getActJob(), ((JComponent) parent).getTopLevelAncestor()).showEditor();
        // The button is clicked only when it is inactive, so calling the action again does not
        // press it a second time.
        if (setPeriodicActive && !MainToolbar.getToolbar().getM_buttonPeriodic().isActive()) {
            MainToolbar.getToolbar().getM_buttonPeriodic().doClick();
        }
    }

    public void setParent(JComponent parent) {
        this.parent = parent;
    }

    /**
     * Events of any other type leave the enabled state as it is.
     */
    @Override
    public void projectChanged(CbProjectEvent pe) {
        // only react to job/project related event types
        if (pe.getType() == CbProjectEvent.CHANGE_JOB || pe.getType() == CbProjectEvent.JOB_FINISHED ||
                pe.getType() == CbProjectEvent.PROJECTFILE_OPEN_SUCCESS || pe.getType() == CbProjectEvent.NEW_JOB) {
            if (pe.getSource() instanceof MultipleTemplateJob) {
                setEnabled(false);
            } else if (pe.getSource() instanceof MultipleJob) {
                setEnabled(true);
            } else {
                setEnabled(true);
            }
        }
    }
}
