/*
 * Menu action that opens the band structure plot dialog for the active job. enableAction turns it
 * on only when the control data has active periodic and kpoints fields, the kpoints content
 * contains kptlines, and a bands.xyz file exists in the working directory. setText adds that
 * directory's name to the label when the job has one. Both methods read the active job on each
 * call.
 */
package de.zenrinia.tmolex.actions.results;

import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.cosmobasics.model.ProjectListInterface;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.menus.results.bands.BandsPlotDialog;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JComponent;

public class ShowPeriodicBandStructureAction extends BasicAction{

	private final JComponent parentComponent;
	private ControlData controldata;

	public ShowPeriodicBandStructureAction(JComponent parentComponent, ProjectListInterface projectList) {
		super(projectList);
		this.parentComponent = parentComponent;
		putValue(Action.NAME, resBTmoleX.getString("BTN_PERIODIC"));
	    putValue(Action.SMALL_ICON, Resources.ICON_PERIODIC_16);
	    putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_RESULT_PERIODIC_BANDS_STRUCTURE"));
	}

	public void setText() {
		if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null){
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_PERIODIC") 
					+ " "
					+ projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
		} else {
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_PERIODIC"));
		}
	}
	
	public void enableAction(){
		this.controldata = ((Job)projectList.getActJob()).getControlData();
		// Disabled first, so the action stays off on null control data or on the first check that
		// fails.
		this.setEnabled(false);
		if (this.controldata != null){
			// Both fields must be active before the kpoints content is read.
			if (this.controldata.getControlField("periodic").isActive()
					&& this.controldata.getControlField("kpoints").isActive())
				if (this.controldata.getControlField("kpoints").getContent().contains("kptlines"))
					if (new File(projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getPath()
							+ File.separator
							+ "bands.xyz").exists())
						this.setEnabled(true);
		}
	}

	public void actionPerformed(ActionEvent e) {
		BandsPlotDialog dialog = new BandsPlotDialog(
				(Frame) parentComponent.getTopLevelAncestor());
		// The dialog receives whichever job is active at click time.
		dialog.setJob((Job)this.projectList.getActJob());
		dialog.setVisible(true);
	}	

}
