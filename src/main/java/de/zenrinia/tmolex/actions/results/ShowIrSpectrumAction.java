package de.zenrinia.tmolex.actions.results;

import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.menus.results.ResultPanel;
import de.zenrinia.tmolex.menus.results.frequencies.FrequencyDialog;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

public class ShowIrSpectrumAction extends BasicAction{

	private final JComponent parentComponent;
	private ControlData controldata;

	public ShowIrSpectrumAction(JComponent parentComponent, ProjectList projectList) {
		super(projectList);
		this.parentComponent = parentComponent;
		putValue(Action.NAME, resBTmoleX.getString("BTN_IR_SPECTRUM"));
	    putValue(Action.SMALL_ICON, ResultPanel.graph_16);
	    putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_IR_SPECTRUM"));
	}

	public void setText() {
		if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null){
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_IR_SPECTRUM") 
					+ " "
					+ projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
		} else {
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_IR_SPECTRUM"));
		}
	}
	
	/**
	 * Enabled when control data has an active vibrational spectrum field, the method is not TRANS
	 * and les all is inactive. No output file is checked.
	 */
	public void enableAction(){
		controldata = ((Job)projectList.getActJob()).getControlData();
		this.setEnabled(false);
		if (controldata != null){
			// Method TRANS keeps the action off even with a vibrational spectrum. An active les all
			// field does so as well.
			if (controldata.getControlField("vibrational spectrum").isActive()
					&& ((Job) projectList.getActJob()).getJobType().getMethod() != JobType.TRANS)
				if (!controldata.getControlField("les all").isActive())
					this.setEnabled(true);
				else
					this.setEnabled(false);
			
		}
	}

	public void actionPerformed(ActionEvent e) {
		FrequencyDialog dialog = new FrequencyDialog(
				(Frame) parentComponent.getTopLevelAncestor());
		// 4 is the IR mode for the shared FrequencyDialog; the other spectrum actions pass 1, 2, 3
		// and 5.
		dialog.addJob(((Job) projectList.getActJob()),4);
		dialog.toFront();
		dialog.setVisible(true);
	}

}
