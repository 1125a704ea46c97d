/*
 * Presents jobs as rows of a Swing table with nine columns. The data comes from either a list of
 * local runnables or a list of external runnables, and the constructor used decides which one is
 * set. The list is stored by reference, so each call reads its current contents. getValueAt casts
 * the row's element to Job and turns the column index into a display value. Timestamps are
 * formatted with shared medium date and time formats.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class RunningJobsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1128L;
	private List<LocalRunnable> jobList;
	private List<ExternRunnable> externalJobList;
	/**
	 * Header order matches the column indices handled in getValueAt and getColumnClass.
	 */
	private static final String cols[] = new String[] { "ID", "Project",
			"Name", "Type", "Start", "Stop", "No of CPU", "Memory", "Machine" };
	private static final DateFormat dftime = DateFormat
			.getTimeInstance(DateFormat.MEDIUM);
	private static final DateFormat dfday = DateFormat
			.getDateInstance(DateFormat.MEDIUM);
	private boolean external = false;

	/**
	 * Leaves externalJobList null, so getRowCount and getValueAt read from jobList.
	 */
	public RunningJobsTableModel(List<LocalRunnable> jobList) {
		super();
		this.jobList = jobList;
	}

	/**
	 * Leaves jobList null, so getValueAt reads rows from externalJobList.
	 */
	public RunningJobsTableModel(List<ExternRunnable> externalJobList,
			boolean external) {
		super();
		this.externalJobList = externalJobList;
		this.external = external;
	}

	@Override
	public int getRowCount() {
		// If a null list was passed in, both are null and the table shows no rows.
		if (jobList == null && externalJobList == null)
			return 0;
		if (externalJobList != null)
			return externalJobList.size();

		return jobList.size();
	}

	@Override
	public int getColumnCount() {
		return cols.length;
	}

	@Override
	public Object getValueAt(int row, int column) {

		Job job;
		// Every element must be a Job, or this cast throws ClassCastException.
		if (jobList != null)
			job = (Job) jobList.get(row);
		else
			job = (Job) externalJobList.get(row);

		if (column == 0) {
			return new Integer(job.getJobID());
		} else if (column == 1) {
			if (job.getProjectTitle() == null)
				return "No project";
			else
				return job.getProjectTitle();
		} else if (column == 2) {
			if (job.getWorkingDirectory() == null)
				return "No directory";
			else
				return job.getWorkingDirectory().getName();
		} else if (column == 3) {
			if (job instanceof MultipleTemplateJob) {

				if (((MultipleTemplateJob) job).getTemplateFile() != null) {

					// With '/' as separator, "a/b.tpl" yields "/b.tpl", the text from the first
					// separator on.
					if (((MultipleTemplateJob) job).getTemplateFile().indexOf(
							File.separator) != -1)
						return ((MultipleTemplateJob) job)
								.getTemplateFile()
								.substring(
										((MultipleTemplateJob) job)
												.getTemplateFile().indexOf(
														File.separator));
					else
						return ((MultipleTemplateJob) job).getTemplateFile();
				} else
					return "Not known";
			} else if (job instanceof TemplateJob) {
				if (((TemplateJob) job).getTemplateFile() != null) {

					if (((TemplateJob) job).getTemplateFile().indexOf(
							File.separator) != -1)
						return ((TemplateJob) job).getTemplateFileName();
					else
						return ((TemplateJob) job).getTemplateFile();
				} else
					return "Not known";
			} else
				return job.getJobType().toString();

		} else if (column == 4) {

			// A start time of 0 means the job has not started, and isStartRun separates queued
			// jobs from idle ones.
			if (job.getStartTime() != 0) {
				Date d = new Date(job.getStartTime());
				return dfday.format(d) + "  " + dftime.format(d);
			} else {
				if (job.isStartRun())
					return "Will run";
				else
					return "Not Started";
			}

		} else if (column == 5) {
			if (job.getStopTime() != 0) {
				// When stop equals start, the integer 4 is returned instead of a date.
				if (job.getStartTime() == job.getStopTime())
					return 4;
				else {
					Date d = new Date(job.getStopTime());
					return dfday.format(d) + "  " + dftime.format(d);
				}
			} else if (job.getStopTime() == 0) {
				if (job.getStartTime() == 0)
					return "";
				else if (job.isRunError())
					return "Error";
				else
					return "Running";
			} else
				return "";
		} else if (column == 6) {
			return job.getNoOfCPU();
		} else if (column == 7) {
			// Without control data, memory is shown as NaN.
			if (job.getControlData() != null)
				return job.getControlData().getUsedMemory();
			else
				return Double.NaN;

		} else {
			// External jobs show their machine name, or blank if there is none; other jobs show
			// "Unknown" when the start time is exactly 1, else "Local".
			if (job instanceof ExternRunnable)
				if (((ExternRunnable) job).getMachine() != null)
					return ((ExternRunnable) job).getMachine().getName();
				else
					return "";
			else if (job.getStartTime() == 1)
				return "Unknown";
			else
				return "Local";
		}
	}

	@Override
	public String getColumnName(int column) {

		// An index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
		return cols[column];
	}

	@Override
	public Class getColumnClass(int columnIndex) {

		// Column 8 and any other index fall through to Object.class.
		switch (columnIndex) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Integer.class;
		case 6:
			return Double.class;
		case 7:
			return String.class;
		}
		return Object.class;
	}
}
