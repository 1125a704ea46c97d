/*
 * Shows local or external running jobs in a table, with a right-click menu to remove the job at
 * the clicked row, stop it or show its status. Each constructor fills exactly one of the two job
 * lists and builds the table model from it, then init sets renderers, listeners and layout.
 * PopupListener stores the clicked row in the shared selected field, and the menu actions read the
 * job at that index from whichever list is non-null. Project events make the table revalidate and
 * repaint.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.handler.ProcessHandler;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.menus.administration.JobRenderer;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class RunningJobsTable extends TmolexPanel implements ListSelectionListener {

	private final JTable tableJobs;
	private JScrollPane spJobs;
	private final RunningJobsTableModel tablemodel;
	private RunningJobsPopUpMenu popup;
	
	/**
	 * Row under the last mouse click, written by PopupListener; rowAtPoint gives -1 when the click
	 * falls below the last row.
	 */
	private int selected;
	/**
	 * Only one of the two lists is non-null, depending on which constructor ran; the menu actions
	 * choose their list by that.
	 */
	private List<LocalRunnable> jobList;
	private List<ExternRunnable> externaljobList;

	private boolean external=false;
	public RunningJobsTable(List<LocalRunnable> jobList, ProjectList projectList) {
		super(projectList);
		this.jobList=jobList;
		tablemodel=new RunningJobsTableModel(jobList);
		tableJobs=new JTable(tablemodel);
		init();

	}

	public RunningJobsTable(List<ExternRunnable> externaljobList, ProjectList projectList, boolean external) {
		super(projectList);
		this.externaljobList=externaljobList;

		this.external=true;
		tablemodel=new RunningJobsTableModel(externaljobList, external);
		tableJobs=new JTable(tablemodel);
		init();

	}

	private void init(){
		spJobs=new JScrollPane();
		// All five columns get a JobRenderer; column 0 is narrowed to 30 and column 2 widened to
		// 180, and the rest keep the default width. The model must offer at least five columns, or
		// getColumn throws.
		TableColumn[] columns = new TableColumn[5];


		for(int j=0;j<columns.length;j++){
			columns[j]=tableJobs.getColumnModel().getColumn(j);
			columns[j].setCellRenderer(new JobRenderer());
			if(j==0){
				columns[j].setPreferredWidth(30);	
			}else if(j==2){
				columns[j].setPreferredWidth(180);	
			}

		}

		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();

		// Several rows can be selected, but the menu actions act only on the single row stored in
		// selected by the last click.
		tableJobs.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tableJobs.getSelectionModel().addListSelectionListener(this);
		popup=new RunningJobsPopUpMenu();

		PopupListener popupListener=new PopupListener();
		tableJobs.addMouseListener(popupListener);

		spJobs.setViewportView(tableJobs);

		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=1;
		gbc.weighty=1;
		gbc.fill = GridBagConstraints.BOTH;

		this.add(spJobs, gbc);


	}

	@Override
	public void valueChanged(ListSelectionEvent e) {}

	@Override
	public void projectChanged(CbProjectEvent pe) {
		super.projectChanged(pe);
		// The project event is handled by the superclass first, then the table is refreshed so
		// that changes to the listed jobs show.
		tableJobs.revalidate();
		tableJobs.repaint();
	}


	class RunningJobsPopUpMenu extends JPopupMenu implements ActionListener{
		private final JMenuItem removeJob=new JMenuItem(TmoleX.resBTmoleX.getString("MI_REMOVE_JOB"));
		private final JMenuItem stopJob=new JMenuItem(TmoleX.resBTmoleX.getString("MI_STOP_THIS_JOB"));
		private final JMenuItem statusJob=new JMenuItem(resBCbasics.getString("MI_VIEW_RUN_STATUS"));
		

		public RunningJobsPopUpMenu() {
			removeJob.addActionListener(this);
			stopJob.addActionListener(this);
			statusJob.addActionListener(this);
			
			add(removeJob);
			add(stopJob);
			add(statusJob);

		}

		public void actionPerformed(ActionEvent ae) {

			// The job comes from the local list when present, otherwise from the external list, at
			// the index of the last click.
			if(jobList!=null || externaljobList!=null){
				Job job;
				if(jobList!=null){
					job=(Job) jobList.get(selected);
				}else{
					job=(Job) externaljobList.get(selected);
				}
	           if(ae.getSource()==removeJob){
					
				try {
					ProcessHandler.getInstance().removeJob(job);
				} catch (Exception e) {  }
				
			}else if(ae.getSource()==stopJob){
				
				// Stop order: a non-external parent job is killed as a whole; otherwise a
				// non-external multiple job itself; otherwise a job with a process; otherwise an
				// unfinished job with a timer thread. Only when none applies does the user get a
				// message.
				if ((job.getParentJob() != null) && (!(job.getParentJob() instanceof ExternRunnable))){
					job.getParentJob().killJob();
				}else if((job instanceof MultipleJob) && (!(job instanceof ExternRunnable))){
					job.killJob();
				}else if (job.getProcess() != null){
					job.killJob();
				}else if ((job.getStopTime() == 0)
						&& ((job.getTimerthread() != null) || (job.getTimerthread1() != null))){
					job.killJob();	
				}else{
					// the job cannot be stopped
					JOptionPane.showMessageDialog(this, "TmoleX cannot stop this job.");

				}
					
			}else if(ae.getSource()==statusJob){
					// The status request goes through the project named by the job's project
					// title, firing SHOW_JOB_STATUS with the job as the event source.
					projectList.getProject(job.getProjectTitle()).fireProjectEvent(job, CbProjectEvent.SHOW_JOB_STATUS);
					
				}
			}
			// Refreshes the table after every menu action, even when neither list is present.
			tableJobs.revalidate();
			tableJobs.repaint();
		}

	}

	class PopupListener extends MouseAdapter {
		private Point p;
		private Integer jobId;


		/**
		 * Swing delivers mouseClicked after mouseReleased, so the row is stored after the popup
		 * opens on release but before a menu item can be chosen.
		 */
		public void mouseClicked(MouseEvent me){
			super.mouseClicked(me);

			p=me.getPoint();
			selected=tableJobs.rowAtPoint(p);

		}

		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			revalidate();
		}

		public void mouseReleased(MouseEvent e){
			super.mouseReleased(e);
			maybeShowPopup(e);
		}

		/* Popup-Menu anzeigen */
		private void maybeShowPopup(MouseEvent e) {
			// The isPopupTrigger call plus the button 3 test shows the menu on release even on
			// platforms that raise the popup trigger on press.
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

				popup.show(e.getComponent(), e.getX(), e.getY());

			}
		}

	}

}
