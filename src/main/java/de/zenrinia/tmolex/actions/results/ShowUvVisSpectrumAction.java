/*
 * Menu action that opens the frequency dialog for the active job with the value 3. enableAction
 * needs an active spectrum field in the job's control data and a file named spectrum in its
 * working directory. setText builds the label from the same active job. Both methods look up the
 * active job again on every call, and enableAction keeps its control data in a field.
 */
package de.zenrinia.tmolex.actions.results;

import de.zenrinia.cosmobasics.model.ProjectListInterface;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.menus.results.ResultPanel;
import de.zenrinia.tmolex.menus.results.frequencies.FrequencyDialog;
import de.zenrinia.tmolex.projects.Job;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JComponent;

public class ShowUvVisSpectrumAction extends BasicAction{

	private final JComponent parentComponent;
	private ControlData controldata;

	public ShowUvVisSpectrumAction(JComponent parentComponent, ProjectListInterface projectList) {
		super(projectList);
		this.parentComponent = parentComponent;
		putValue(Action.NAME, resBTmoleX.getString("BTN_UV_VIS_SPECTRUM"));
	    putValue(Action.SMALL_ICON, ResultPanel.graph_16);
	    putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_UV_VIS_SPECTRUM"));
	}

	public void setText() {
		if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null){
			// MI_SHOW and BTN_UV_VIS_SPECTRUM are joined with no space, and only the directory
			// name gets a leading space.
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_UV_VIS_SPECTRUM") 
					+ " "
					+ projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
		} else {
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_UV_VIS_SPECTRUM"));
		}
	}
	
	public void enableAction(){
		controldata = ((Job)projectList.getActJob()).getControlData();
		// Disabled before any check, so each failed branch leaves the action off without an else.
		this.setEnabled(false);
		if (controldata != null){
			if (controldata.getControlField("spectrum").isActive()){
				// The file test runs only after the field is found active, so a file without the
				// field, or the field without the file, both keep it disabled.
				if (new File(projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getPath()
						+ File.separator + "spectrum").exists())
					this.setEnabled(true);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		FrequencyDialog dialog = new FrequencyDialog(
				(Frame) parentComponent.getTopLevelAncestor());
		// Passes 3; the sibling spectrum handlers differ only in this value.
		dialog.addJob(((Job) projectList.getActJob()),3);
		dialog.toFront();
		dialog.setVisible(true);
	}

}
