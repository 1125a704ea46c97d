package de.zenrinia.tmolex.actions.results;

import de.zenrinia.cosmobasics.model.ProjectListInterface;
import de.zenrinia.tmolex.actions.BasicAction;
import de.zenrinia.tmolex.control.ControlData;
import de.zenrinia.tmolex.menus.results.dos.DosPlotDialog;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JComponent;

public class ShowDOSPlotsAction extends BasicAction{

	private final JComponent parentComponent;
	private ControlData controldata;

    public ShowDOSPlotsAction(JComponent parentComponent, ProjectListInterface projectList) {
		super(projectList);
		this.parentComponent = parentComponent;
		putValue(Action.NAME, resBTmoleX.getString("BTN_DENSITY_OF_STATES"));
	}
    
    public void setText() {
	    if (projectList.getActJob().getWorkingDirectory() != null)
	        putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
	                + resBTmoleX.getString("BTN_DENSITY_OF_STATES")
	                + " "
	                + projectList.getActProject().getJobList().getActJob().getWorkingDirectory().getName());
	    else
	        putValue(Action.NAME, resBTmoleX.getString("MI_SHOW")
                + resBTmoleX.getString("BTN_DENSITY_OF_STATES"));
    }
    
    /**
     * Stays disabled unless a dos or dos_a+b file exists in the working directory. Beyond that,
     * either the method is PROPERTY_DOS or the control data asks for DOS output.
     */
    public void enableAction() {
	    this.setEnabled(false);
	    this.controldata = ((Job) projectList.getActJob()).getControlData();
	    // For method PROPERTY_DOS only the files decide; control data is never consulted on this
	    // branch, so it may be null here.
	    if (((Job) this.projectList.getActJob()).getJobType().getMethod() == JobType.PROPERTY_DOS){
	        if (new File(this.projectList.getActProject().getJobList().getActJob()
	                .getWorkingDirectory().getPath()
	                + File.separator + "dos").exists())
	            this.setEnabled(true);
	        else if (new File(this.projectList.getActProject().getJobList().getActJob()
	                .getWorkingDirectory().getPath()
	                + File.separator + "dos_a+b").exists())
	            this.setEnabled(true);
	    }
	    else if(this.controldata != null && (this.controldata.getControlField("dosper").isActive() 
	    		|| (this.controldata.getControlField("pop").isActive() 
	    		&& this.controldata.getControlField("pop").getContent().contains("dos")))){
	        // Same file test as the PROPERTY_DOS branch; either file name is enough, and dos is
	        // tried first.
	        if (new File(this.projectList.getActProject().getJobList().getActJob()
	                .getWorkingDirectory().getPath()
	                + File.separator + "dos").exists())
	            this.setEnabled(true);
	        else if (new File(this.projectList.getActProject().getJobList().getActJob()
	                .getWorkingDirectory().getPath()
	                + File.separator + "dos_a+b").exists())
	            this.setEnabled(true);
	    }
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // The parent must sit in a Frame; a fresh dialog is created for the active job each time.
        DosPlotDialog dialog = new DosPlotDialog(
		(Frame) parentComponent.getTopLevelAncestor());
        dialog.setJob((Job) projectList.getActJob());
        dialog.setVisible(true); 
    }
}
