/*
 * Opens the shared TemplateDialog for the active project's active job, either to edit templates or
 * to save the job as a job template.
 */
package de.zenrinia.tmolex.actions;

import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.dialogs.TemplateDialog;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

public class EditTemplateAction extends BasicAction {

	private ProjectList projectListImpl;

	/**
	 * The flag only selects the menu label, and actionPerformed later recovers that choice by
	 * comparing the label.
	 */
	public EditTemplateAction(final ProjectList projectList, final JComponent parent, final boolean createAtemplateForJob) {
		super(projectList);
		if (!createAtemplateForJob) {
			putValue(Action.NAME, resBTmoleX.getString("MI_EDIT_TEMPLATE"));
		} else {
			putValue(Action.NAME, resBTmoleX.getString("BTN_SAVE_AS_JOB_TEMPLATE"));
		}
		putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_EDIT_TEMPLATE"));
		// Kept as the concrete ProjectList, since the inherited field has the interface type and
		// TemplateDialog.getInstance takes a ProjectList.
		this.projectListImpl = projectList;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The second argument is true only when the active job's molecule has at least one atom.
		final TemplateDialog dlgTemplate = TemplateDialog.getInstance(projectListImpl,
                        ((Job) projectList.getActProject().getJobList().getActJob()).getControlData().getMolecule().getAtoms().size() > 0, null);
		if (((Job) projectList.getActProject().getJobList().getActJob()).isTemporarily()) {
			// For temporary jobs, the dialog is preset with the energy convergence, gradient norm
			// and cycle count from TmoleXRessources.
			dlgTemplate.setCurrentValuesForGeoParams(TmoleXRessources.getEnergyConvergence(), TmoleXRessources.getGradientNorm(), TmoleXRessources.getNoOfCycles());
		}
		// Passes true only when the current name equals the save-as-job-template label.
		dlgTemplate.showDialog((getValue(Action.NAME)).equals(resBTmoleX.getString("BTN_SAVE_AS_JOB_TEMPLATE")));
	}
}
