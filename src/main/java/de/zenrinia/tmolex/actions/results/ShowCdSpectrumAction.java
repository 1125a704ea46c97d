/*
 * Menu action that opens the frequency dialog for the active job. enableAction turns it on only
 * when the job's control data has an active cdspectrum field and a cdspectrum file exists in the
 * job's working directory. setText refreshes the label from the same active job. Both methods read
 * the active job anew on each call, and enableAction caches that job's control data in a field.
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

public class ShowCdSpectrumAction extends BasicAction{

	private final JComponent parentComponent;
	private ControlData controldata;

	public ShowCdSpectrumAction(JComponent parentComponent, ProjectListInterface projectList) {
		super(projectList);
		this.parentComponent = parentComponent;
		putValue(Action.NAME, resBTmoleX.getString("BTN_CD_SPECTRUM"));
	    putValue(Action.SMALL_ICON, ResultPanel.graph_16);
	    putValue(Action.SHORT_DESCRIPTION, resBTmoleX.getString("TT_CD_SPECTRUM"));
	}

	public void setText() {
		if (projectList.getActProject().getJobList().getActJob().getWorkingDirectory() != null){
			// The label is the MI_SHOW and BTN_CD_SPECTRUM texts joined with no space, then a
			// space and the directory name; a directory named job1 ends the label with " job1".
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_CD_SPECTRUM") 
					+ " "
					+ projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
		} else {
			putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
					+ resBTmoleX.getString("BTN_CD_SPECTRUM"));
		}
	}
	
	public void enableAction(){
		controldata = ((Job)projectList.getActJob()).getControlData();
		// Disabled before the nested checks, so null control data, an inactive field or a missing
		// file all leave the action off.
		this.setEnabled(false);
		if (controldata != null){
			if (controldata.getControlField("cdspectrum").isActive()){
				if (new File(projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getPath()
						+ File.separator + "cdspectrum").exists())
					this.setEnabled(true);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		FrequencyDialog dialog = new FrequencyDialog(
				(Frame) parentComponent.getTopLevelAncestor());
		// The job is passed with the value 2; the other spectrum actions here differ from this
		// handler only in that value.
		dialog.addJob(((Job) projectList.getActJob()),2);
		dialog.toFront();
		dialog.setVisible(true);
	}

}
