/*
 * Menu action that opens the frequency dialog for the active job with the value 1. enableAction
 * looks only at the raman spectrum field of the control data and checks no output file, so the
 * action can be on whether or not any result file exists. setText names the active job's working
 * directory in the label when there is one.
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

public class ShowRamanSpectrumAction extends BasicAction{

	/**
	 * Unlike the other actions here this field is not final, but the constructor is still the only
	 * place that assigns it.
	 */
	private JComponent parentComponent;
	private ControlData controldata;

	public ShowRamanSpectrumAction(JComponent parentComponent, ProjectList projectList) {
		super(projectList);
		this.parentComponent = parentComponent;
		putValue(Action.NAME, resBTmoleX.getString("BTN_RAMAN_SPECTRUM"));
	    putValue(Action.SMALL_ICON, ResultPanel.graph_16);
	    putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_RAMAN_SPECTRUM"));
	}

	public void setText() {
		if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null){
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_RAMAN_SPECTRUM") 
					+ " "
					+ projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
		} else {
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_RAMAN_SPECTRUM"));
		}
	}
	
	public void enableAction(){
		controldata = ((Job)projectList.getActJob()).getControlData();
		// Disabled first, so null control data or an inactive raman spectrum field leaves the
		// action off.
		this.setEnabled(false);
		if (controldata != null)
			if (controldata.getControlField("raman spectrum").isActive())
				this.setEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {
		FrequencyDialog dialog = new FrequencyDialog(
				(Frame) parentComponent.getTopLevelAncestor());
		// The value 1 is what sets this handler apart from the CD, UV-Vis, IR and VCD handlers,
		// which pass 2, 3, 4 and 5.
		dialog.addJob(((Job) projectList.getActJob()),1);
		dialog.toFront();
		dialog.setVisible(true);
	}

}
