/*
 * Table model that shows the molecules of the active project's active job as rows, with columns
 * for id, name, charge, 3D image and periodicity. The row count is asked of the active job on
 * every call. getValueAt stores the job in actJob, and setValueAt later edits through that stored
 * job. The model registers itself as a project listener on construction.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.cosmobasics.model.event.CbProjectListener;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.ExternalMultipleTemplateJob;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the molecules of a multiple template job.
 */
public class MoleculeTableModel extends AbstractTableModel implements
		CbProjectListener
{

	private final ProjectList				projectList;
	private MultipleTemplateJob									actJob;

	private static final ResourceBundle	resBTmoleX	= TmoleX.resBTmoleX;
	/**
	 * Header order must match the COLUMN_ index constants below, since getColumnName indexes this
	 * array directly.
	 */
	private static final String[]				cols							= {
		                                            resBTmoleX.getString("LAB_TH_NUMBER"),
		                                            resBTmoleX.getString("LAB_TH_NAME"),
		                                            resBTmoleX.getString("LAB_TH_CHARGE"),
		                                            resBTmoleX.getString("LAB_TH_IMAGE_CLICK"),
		                                            resBTmoleX.getString("LAB_TH_PERIODIC")	  };

	static final int						COLUMN_NUMBER	= 0;
	static final int						COLUMN_NAME						= 1;
	static final int						COLUMN_CHARGE	= 2;
	static final int						COLUMN_IMAGE_CLICK	= 3;
	static final int						COLUMN_PERIODICITY				= 4;
	private static final long						serialVersionUID				= 1128L;
	private static final String	NOT_AVAILABLE		= "not available";
	private static final String	OFF	= resBTmoleX.getString("LAB_OFF");
	
	public MoleculeTableModel(ProjectList projectList)
	{
		this.projectList = projectList;
		projectList.addProjectListener(this);
	}

	/**
	 * Returns 0 when there is no project or when the active job is neither template job type.
	 */
	public int getRowCount()
	{
		if (projectList.getSize() > 0)
		{
			if (projectList.getActProject().getJobList().getActJob() instanceof ExternalMultipleTemplateJob)
			{
				return ((ExternalMultipleTemplateJob) projectList.getActProject()
				    .getJobList().getActJob()).countMolecules();
			}
			if (projectList.getActProject().getJobList().getActJob() instanceof MultipleTemplateJob)
			{
				return ((MultipleTemplateJob) projectList.getActProject().getJobList().getActJob())
				    .countMolecules();
			}
			return 0;
		}
		return 0;
	}

	public int getColumnCount()
	{
		return cols.length;
	}

	public Object getValueAt(int row, int column)
	{
		// actJob is only replaced when the active job is a MultipleTemplateJob; otherwise the
		// previously stored job is still used.
		if (projectList.getActProject().getJobList().getActJob() instanceof MultipleTemplateJob)
		{
			actJob = (MultipleTemplateJob) projectList.getActProject().getJobList().getActJob();
		}

		if (column == COLUMN_NUMBER)
		{
			return actJob.getIDForMolecule(row);
		}

		if (column == COLUMN_NAME)
		{
			// A molecule name is used only if it has at least two characters. Otherwise the
			// working directory name is tried, then the not-available text.
			if (actJob.getMolecule(row) != null
			    && actJob.getMolecule(row).getName().length() > 1)
				return actJob.getMolecule(row).getName();
			else if (actJob.getSingleJob(row).getWorkingDirectory() != null)
				return actJob.getSingleJob(row).getWorkingDirectory().getName();
			else
				return NOT_AVAILABLE;
		}

		if (column == COLUMN_CHARGE)
		{
			// A row without a molecule shows charge 0.
			if (actJob.getMolecule(row) != null)
				return actJob.getMolecule(row).getCharge();
			else
				return 0;
		}

		if (column == COLUMN_IMAGE_CLICK)
		{
			if (actJob.getMolecule(row) != null
			    && actJob.getMolecule(row).getMolecule3DImage() != null)
			{
				return actJob.getMolecule(row).getMolecule3DImage();
			}
			return NOT_AVAILABLE;
		}

		if (column == COLUMN_PERIODICITY)
		{
			// A molecule with a periodicity shows its short dimension string; otherwise the
			// localized off label is shown.
			if (actJob.getMolecule(row) != null && actJob.getMolecule(row).getPeriodicity() != null)
			{
				return actJob.getMolecule(row).getPeriodicity().getDimensionAsShortString();
			}
			return OFF;
		}

		// Columns outside the five known ones just show the row index.
		return row;
	}

	public void setValueAt(Object value, int row, int col)
	{
		if (col == COLUMN_NAME)
		{
			// Null or empty names are ignored. A rename goes through the project with the row's
			// single job, not through the molecule.
			if (value != null && ((String) value).length() > 0)
			{
				projectList.getActProject().renameJob(actJob.getSingleJob(row), (String) value);
			}
		}
		else if (col == COLUMN_CHARGE)
		{
			// The cast expects a Float, matching the Float class that getColumnClass reports for
			// this column.
			actJob.getMolecule(row).setCharge(((Float) value).floatValue());
		}
	}

	public String getColumnName(int column)
	{
		return cols[column];
	}

	public Class<?> getColumnClass(int columnIndex)
	{
		switch (columnIndex)
		{
		case COLUMN_CHARGE:
			return Float.class;
		case COLUMN_NUMBER:
			return Integer.class;
		case COLUMN_NAME:
			return String.class;
		case COLUMN_IMAGE_CLICK:
			return Image.class;
		case COLUMN_PERIODICITY:
			return String.class;
		default:
			return Object.class;
		}
	}

	/**
	 * Only the name and charge columns, indices 1 and 2, are editable; number, image and
	 * periodicity are read-only.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if (columnIndex > COLUMN_NUMBER && columnIndex < COLUMN_IMAGE_CLICK)
			return true;
		return false;
	}

	public void projectChanged(CbProjectEvent pe)
	{
		// The whole table is refreshed only for CHANGE_JOB while the active job is a template job
		// of either kind.
		if (pe.getType() == CbProjectEvent.CHANGE_JOB
		    && (projectList.getActJob() instanceof MultipleTemplateJob || projectList
		        .getActJob() instanceof ExternalMultipleTemplateJob))
			fireTableDataChanged();

	}

}
