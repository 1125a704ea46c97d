/*
 * Menu action that opens the frequency dialog for the active job with the value 5. enableAction
 * needs both the vcd and vibrational spectrum fields active in the job's control data and checks
 * no output file. setText puts the working directory name into the label when the job has one.
 */
package de.zenrinia.tmolex.actions.results;

import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.menus.results.ResultPanel;
import de.zenrinia.tmolex.menus.results.frequencies.FrequencyDialog;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

public class ShowVcdSpectrumAction extends BasicAction{

	private final JComponent parentComponent;
	private ControlData controldata;

	public ShowVcdSpectrumAction(JComponent parentComponent, ProjectList projectList) {
		super(projectList);
		this.parentComponent = parentComponent;
		putValue(Action.NAME, resBTmoleX.getString("BTN_VCD_SPECTRUM"));
	    putValue(Action.SMALL_ICON, ResultPanel.graph_16);
	    putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_VCD_SPECTRUM"));
	}

	public void setText() {
		if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null){
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_VCD_SPECTRUM") 
					+ " "
					+ projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
		} else {
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_VCD_SPECTRUM"));
		}
	}
	
	public void enableAction(){
		controldata = ((Job)projectList.getActJob()).getControlData();
		// Disabled first, so null control data also leaves the action off.
		this.setEnabled(false);
		if (controldata != null){
			// Both fields must be active; vcd alone does not enable the action.
			if (controldata.getControlField("vcd").isActive()
					&& controldata.getControlField("vibrational spectrum").isActive()){
				this.setEnabled(true);
			} else {
				// This repeats the disable done above, so the outcome is the same either way.
				this.setEnabled(false);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		FrequencyDialog dialog = new FrequencyDialog(
				(Frame) parentComponent.getTopLevelAncestor());
		// The value 5 is the only difference from the Raman, CD, UV-Vis and IR handlers, which
		// pass 1, 2, 3 and 4.
		dialog.addJob(((Job) projectList.getActJob()),5);
		dialog.toFront();
		dialog.setVisible(true);
	}

}
