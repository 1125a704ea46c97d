package de.zenrinia.tmolex.menus.administration;

import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.cosmobasics.util.runExternal.ExternRunnable;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.TemplateJob;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>
 * Table model for the job table.
 * </p>
 */
public class JobTableModel extends AbstractTableModel implements
		CbProjectListener {

	/** default version number. */
	private static final long serialVersionUID = 1128L;
	/** index of the ID column. */
	protected static final int INDEX_ID = 0;
	/** the index of the name column. */
	protected static final int INDEX_NAME = 1;
	/** the index of the type column. */
	protected static final int INDEX_TYPE = 2;
	/** the index of the start column. */
	protected static final int INDEX_START = 3;
	/** the index of the stop column. */
	protected static final int INDEX_STOP = 4;
	/** the index of the machine column. */
	protected static final int INDEX_MACHINE = 5;
	/** list of the table headers. */
	private final ArrayList<String> header = new ArrayList<String>();
	/** the parental project list. */
	private final ProjectList projectList;
	/** the list of the shown jobs. */
	private ArrayList<CbJob> jobList;
	/** the actual time formatter. */
	private final static DateFormat dftime = DateFormat
			.getTimeInstance(DateFormat.MEDIUM);
	/** the actual day formatter. */
	private final static DateFormat dfday = DateFormat
			.getDateInstance(DateFormat.MEDIUM);
	/** the sorting column. */
	private int sortCol = 0;
	/** <b>true</b> if sorted ascending, <b>false</b> otherwise. */
	private boolean isSortAsc = true;
	/** do actions triggered by updates of the job status. */
	private boolean doActions = true;

	public final static String NOT_STARTED = "Not Started";
	public final static String WILL_RUN = "Will run";
	public final static String STOPPED = "Stopped";
	public final static String ERROR = "Error";
	public final static String RUNNING = "Running";
	public final static String UNKNOWN = "Unknown";
	public final static String LOCAL = "Local";

	/**
	 * Initialize the table model: load the header and set up the listener.
	 * 
	 * @param projectlist
	 *            the semi parental project list.
	 */
	public JobTableModel(ProjectList projectlist) {
		// The listener is registered before the job list is read. getActProject must return a
		// project here, because the list is taken from it without a null check.
		this.projectList = projectlist;

		// add the project listener for job sensitivities
		projectList.addProjectListener(this);
		this.jobList = projectlist.getActProject().getJobList()
				.getListOfJobsAsArray();

		// This fixes the column count, since getColumnCount returns the header size.
		setHeader();
	}

	/**
	 * Load the header of the table model, must be executed if the locale was
	 * changed and not just a refresh was done.
	 */
	public void setHeader() {
		// Clearing first keeps six columns when the header is reloaded after a locale change. The
		// adding order must follow the INDEX_ constants.
		header.clear();
		header.add(TmoleX.getResBString("TH_ID"));
		header.add(TmoleX.getResBString("TH_NAME"));
		header.add(TmoleX.getResBString("TH_TYPE"));
		header.add(TmoleX.getResBString("TH_START"));
		header.add(TmoleX.getResBString("TH_STOP"));
		header.add(TmoleX.getResBString("TH_MACHINE"));
	}

	/**
	 * Number of jobs in the job list.
	 * 
	 * @return the number of rows of the table.
	 */
	public int getRowCount() {
		// A null list shows as an empty table.
		if (jobList == null)
			return 0;
		return jobList.size();
	}

	/**
	 * Must be defined.
	 * 
	 * @return the column count.
	 */
	public int getColumnCount() {
		return header.size();
	}

	/**
	 * Derive the value for the table cell.
	 * 
	 * @param row
	 *            - the row the job is on.
	 * @param column
	 *            - the column for the job.
	 * @return the value of the table cell.
	 */
	public Object getValueAt(int row, int column) {

		// Columns are tested in index order, so any column after INDEX_STOP gets the machine text,
		// not only INDEX_MACHINE.
		if (column == INDEX_ID)
			return new Integer(jobList.get(row).getJobID());

		if (column == INDEX_NAME)
			return getNameOfJob(jobList.get(row));

		if (column == INDEX_TYPE)
			return getTypeOfJob(jobList.get(row));

		if (column == INDEX_START)
			return getStartOfJob(jobList.get(row));

		if (column == INDEX_STOP)
			return getStopOfJob(jobList.get(row));

		return getMachineOfJob(jobList.get(row));

	}

	/**
	 * @return the name of the job it's working directory.
	 */
	protected static String getNameOfJob(CbJob job) {

		if (job.getWorkingDirectory() == null)
			return "No directory";

		return job.getWorkingDirectory().getName();
	}

	/**
	 * @return the type of the job.
	 */
	protected static String getTypeOfJob(CbJob job) {
		// This is tested before TemplateJob, so a MultipleTemplateJob that is also a TemplateJob
		// keeps this branch. Only the part after the last File.separator is shown: with "/" as
		// separator, "a/b/x" gives "x". Every CbJob that is neither kind must be a Job, or the
		// final cast throws ClassCastException.
		if (job instanceof MultipleTemplateJob) {
			if (((MultipleTemplateJob) job).getTemplateFile() != null)
				if (((MultipleTemplateJob) job).getTemplateFile().indexOf(
						File.separator) != -1)
					return ((MultipleTemplateJob) job)
							.getTemplateFile()
							.substring(
									((MultipleTemplateJob) job)
											.getTemplateFile().lastIndexOf(
													File.separator) + 1);
				else
					return ((MultipleTemplateJob) job).getTemplateFile();
			else
				return "";
		} else if (job instanceof TemplateJob) {
			if (((TemplateJob) job).getTemplateFile() != null)
				if (((TemplateJob) job).getTemplateFile().indexOf(
						File.separator) != -1)
					return ((TemplateJob) job).getTemplateFileName();
				else
					return ((TemplateJob) job).getTemplateFile();
			else
				return "";
		} else
			return ((Job) job).getJobType().toString();
	}

	/**
	 * Derive the start of the job.
	 * 
	 * @return the start of the job.
	 */
	protected static String getStartOfJob(CbJob job) {
		// A start time of 0 counts as not started, and the start-run flag then chooses between
		// WILL_RUN and NOT_STARTED. Otherwise the date and time are joined by two spaces in the
		// default locale's medium style.
		if (job.getStartTime() != 0) {
			Date d = new Date(job.getStartTime());
			return dfday.format(d) + "  " + dftime.format(d);
		}

		else if (job.isStartRun())
			return WILL_RUN;
		else
			return NOT_STARTED;

	}

	/**
	 * Derive the stop of the job.
	 * 
	 * @return the stop of the job.
	 */
	protected static String getStopOfJob(CbJob job) {
		// Equal non-zero start and stop times show STOPPED instead of a date. Without a stop time,
		// an unstarted job gives an empty cell and a started one shows ERROR or RUNNING by its
		// run-error flag.
		if (job.getStopTime() != 0) {
			if (job.getStartTime() == job.getStopTime())
				return STOPPED;
			else {
				Date d = new Date(job.getStopTime());
				return dfday.format(d) + "  " + dftime.format(d);
			}

		} else if (job.getStopTime() == 0) {

			if (job.getStartTime() == 0)
				return "";
			else {
				if (job.isRunError())
					return ERROR;
				return RUNNING;
			}

		}

		return "";
	}

	/**
	 * Derive the machine of the job.
	 * 
	 * @return the machine where the job was done.
	 */
	protected static String getMachineOfJob(CbJob job) {
		// An ExternRunnable without a machine shows an empty cell.
		if (job instanceof ExternRunnable) {
			if (((ExternRunnable) job).getMachine() != null)
				return ((ExternRunnable) job).getMachine().getName();
			return "";
		}
		// Only jobs that are not ExternRunnable get here. A start time of exactly 1 shows UNKNOWN
		// and every other value shows LOCAL.
		if (job.getStartTime() == 1)
			return UNKNOWN;
		return LOCAL;

	}

	/**
	 * Load the column names for the jobList table.
	 * 
	 * @param column
	 *            - the column to derive info from.
	 * @return the table header of the job table.
	 */
	public String getColumnName(int column) {
		return header.get(column);
	}

	/**
	 * Derive the column class for a given column.
	 * 
	 * @param columnIndex
	 *            - the column to derive info from.
	 * @return the column class for the given column.
	 */
	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case INDEX_ID:
			return Integer.class;
		case INDEX_NAME:
			return String.class;
		case INDEX_TYPE:
			return String.class;
		case INDEX_START:
			return String.class;
		case INDEX_STOP:
			return String.class;
		case INDEX_MACHINE:
			return String.class;
		default:
			return Object.class;
		}
	}

	/**
	 * Find the row of a given job.
	 * 
	 * @param jobId
	 * @return the row of the job in the job table.
	 */
	public int getRowOfJob(int jobId) {
		for (int i = 0; i < jobList.size(); i++) {
			if (jobList.get(i).getJobID() == jobId)
				return i;
		}

		// An id with no match yields 0, the first row, not -1.
		return 0;

	}

	/**
	 * React on events from the project class, update the table or the data.
	 * 
	 * @param pe
	 *            - the project event that appeared.
	 */
	public void projectChanged(CbProjectEvent pe) {

		// SHOW_JOB_STATUS arms a one-shot skip: the next CHANGE_PROJECT or PROJECT_ACTIVATED event
		// only resets doActions instead of reloading, and the one after that reloads again.
		if (pe.getType() == CbProjectEvent.SHOW_JOB_STATUS)
			doActions = false; // skip the next full reload
		else if (pe.getType() == CbProjectEvent.CHANGE_PROJECT
				|| pe.getType() == CbProjectEvent.PROJECT_ACTIVATED) {
			// reload the whole table
			if (doActions) {
				jobList = projectList.getActProject().getJobList()
						.getListOfJobsAsArray();
				fireTableDataChanged();
			} else
				doActions = true; // reload again on the next event

		} else if (pe.getSource() instanceof Job
				&& ((Job) pe.getSource()).getParentJob() == null) {

			// Row events come only from Jobs without a parent job. The new row is reported as the
			// last index of the list held now, without reloading it.
			if (pe.getType() == CbProjectEvent.NEW_JOB) {
				fireTableRowsInserted(jobList.size() - 1, jobList.size() - 1);
			} else if (pe.getType() == CbProjectEvent.JOB_REMOVED) {
				// The row index is taken from the old list, before the list is reloaded.
				int row = jobList.indexOf(pe.getSource());
				jobList = projectList.getActProject().getJobList()
						.getListOfJobsAsArray();

				fireTableRowsDeleted(row, row);

			} else if (pe.getType() == CbProjectEvent.JOB_START) {
				jobList = projectList.getActProject().getJobList()
						.getListOfJobsAsArray();

				fireTableRowsUpdated(jobList.indexOf(pe.getSource()), jobList
						.indexOf(pe.getSource()));

			}
		}

	}

	/**
	 * Mouse listener for table header.
	 */
	public class ColumnListener extends MouseAdapter {

		/** The table whose header is listened to. */
		protected JTable table;

		/**
		 * Construct a column listener for a given table.
		 * 
		 * @param t
		 *            the table to use.
		 */
		public ColumnListener(JTable t) {
			this.table = t;
		}

		/**
		 * Sorts the job table by the clicked column, toggling the order if the
		 * column was already used for sorting.
		 * 
		 */
		public void mouseClicked(MouseEvent e) {
			TableColumnModel colModel = table.getColumnModel();
			int columnModelIndex = colModel.getColumnIndexAtX(e.getX());

			int modelIndex = colModel.getColumn(columnModelIndex)
					.getModelIndex();
			if (modelIndex < 0)
				return;
			// Clicking the sorted column flips the order. A new column keeps the current
			// direction.
			if (sortCol == modelIndex)
				isSortAsc = !isSortAsc;
			else
				sortCol = modelIndex;

			// Titles are reloaded through each column's model index, so reordered columns keep
			// their own titles. The loop expects the column model to hold as many columns as the
			// header.
			for (int i = 0; i < getColumnCount(); i++) {
				TableColumn column = colModel.getColumn(i);
				column.setHeaderValue(getColumnName(column.getModelIndex()));
			}

			table.getTableHeader().repaint();

			// This sorts jobList in place. modelIndex equals sortCol at this point.
			Collections.sort(jobList, new JobListComparator(isSortAsc,
					modelIndex));

			// The event goes straight to this JTable instead of through fireTableDataChanged, so
			// other listeners of the model are not told of the new order.
			table.tableChanged(new TableModelEvent(JobTableModel.this));
			table.repaint();
		}
	}
}
