/*
 * Provides a "Test" menu whose five items print the internal state of projects and jobs to
 * standard output. All items share one listener. It fetches the active project and its active job
 * first, then dispatches on the event source by reference. The items cover the job lists of all
 * projects, the fields and MO list of the active job, re-reading the active job's control file,
 * the working directories, and the project list stored in the user preferences.
 */
package de.zenrinia.tmolex;

import de.zenrinia.tmolex.io.xml.TxPreferencesHandler;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobListe;
import de.zenrinia.tmolex.projects.Project;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.ScanJob;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class TmoleXMainTestMenu extends JMenu implements ActionListener {

	private static final long serialVersionUID = 555L;

	private JMenuItem jobList = new JMenuItem();
	private JMenuItem jobVars = new JMenuItem();
	private JMenuItem readControl = new JMenuItem();
	private JMenuItem actDirs = new JMenuItem();
	private JMenuItem setting = new JMenuItem();

	private ProjectList projectList;
	

	public TmoleXMainTestMenu(ProjectList projectList) {
		this.projectList = projectList;
		
		setText("Test");
		
		jobList.setText("JobList");
		jobList.addActionListener(this);
		jobVars.setText("Job var");
		jobVars.addActionListener(this);
		readControl.setText("read control");
		readControl.addActionListener(this);
		actDirs.setText("Act Dir");
		actDirs.addActionListener(this);
		setting.setText("Setting");
		setting.addActionListener(this);

		add(jobList);
		add(jobVars);
		add(readControl);
		add(actDirs);
		addSeparator();
		add(setting);
	}
	
	public void actionPerformed(ActionEvent e) {
		// These lookups run before dispatch for every item, so even the branches that never use
		// the project or job depend on these calls succeeding.
		Project actProject = projectList.getActProject();
		Job actJob = actProject.getJobList().getActJob();
		// Sources are compared by reference against the item fields; an event from any other
		// source falls through without output.
		if ( e.getSource() == jobList) {
			System.out.println("ProjectListe ");
			System.out.println("-----------------------------------------------------");
			// Walks each project and then each of its jobs by index, printing the job index in
			// parentheses with its working directory and job ID.
			for(int i=0; i<projectList.getSize();i++) {
				Project p = (Project) projectList.getProject(i);
				System.out.println("Project: "+p.getProjectName()); 
				for(int j=0; j<p.getJobList().size();j++) {
					System.out.println("- Job: ("+j+")"+p.getJobList().getJob(j).getWorkingDirectoryPath()+" JobId: " +p.getJobList().getJob(j).getJobID());
				}
			}
		} else if ( e.getSource() == jobVars) {
			System.out.println("Project: "+actProject.toString());
			System.out.println("(JobNr): "+actProject.getJobnumber());
			System.out.println("-actJob: "+actJob.toString());
			System.out.println("-killed: "+actJob.isKilled());
			System.out.println("-tempor: "+actJob.isTemporarily());
			System.out.println("-JobID.: "+actJob.getJobID());
			System.out.println("-JobTyp: "+actJob.getJobType().toString());
			System.out.println("-JobTyp(level): "+actJob.getJobType().getLevel());
			System.out.println("-WkDir: "+actJob.getWorkingDirectory().getPath());
			System.out.println("-Start: "+actJob.getStartTime() +" Ende: "+actJob.getStopTime());
			System.out.println("-Scan_: "+actJob.getParentJob());
			System.out.println("-MosConv: "+actJob.getMosConverged()+" GeoConv: "+actJob.getConverged());
			System.out.println("-Error: "+actJob.isRunError());
			System.out.println("---------------------------");
			System.out.println("-NrOfMos: "+actJob.getControlData().getMolecule().getMOList().getNrOfMOs());
			TmoleXMolecule mol = actJob.getControlData().getMolecule();
			System.out.println("-Occ: "+mol.getMOList().getOccupation()+" freezePoint: "+mol.getMOList().getFreezingPoint());
			// Modal confirm dialog with no parent; only YES prints the MO list, while NO, cancel
			// or closing the dialog skip it.
			int showScf = JOptionPane.showConfirmDialog(null, "Show SCFMO Mo-List?");
			if (showScf == JOptionPane.YES_OPTION) {
				for(int i=0; i<mol.getMOList().getListOfMOs().size();i++) {
					SCFMO scfMo = mol.getMOList().getListOfMOs().get(i);
					System.out.println(" -> Sym"+scfMo.getSymmetry()+" EigenVal: "+scfMo.getEigenVal()+" spin: "+scfMo.getSpin());
				}
			}

			// For a scan job, the working directory of each sub-job is also listed with its index.
			if(actJob instanceof ScanJob) {
				JobListe sJobs = ((ScanJob)actJob).getJobList();
				for (int i=0; i<sJobs.size();i++) {
					System.out.println("("+i+") "+sJobs.getJob(i).getWorkingDirectoryPath());
				}
			}
		} else if ( e.getSource() == readControl ) {
			try {
			// The control file path is the job's working directory plus the separator and
			// "control"; any exception only prints its message, so a failed read leaves no other
			// trace.
			actJob.getControlData().readControl(new File(actJob.getWorkingDirectoryPath()+File.separator+"control"));
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		} else if ( e.getSource() == actDirs ) {
			System.out.println("WorkingDir: "+TmoleXRessources.getWorkingDirectoryPath());
			System.out.println("--  JobDir: "+actJob.getWorkingDirectoryPath());
		} else if ( e.getSource() == setting ) {
			// The preferences singleton and its project list are looked up again on every
			// iteration and for every printed entry.
			for (int i=0;i<TxPreferencesHandler.getInstance().getUserPreferences().getProjectsFromSettingFile().size();i++){
				System.out.println("SettingsList: "+TxPreferencesHandler.getInstance().getUserPreferences().getProjectsFromSettingFile().get(i));
			}
		}
	}
	
}
