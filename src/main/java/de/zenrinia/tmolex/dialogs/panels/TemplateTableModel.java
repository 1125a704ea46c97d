/*
 * Supplies the cells of a template table as a transposed grid: each of the eleven rows is one
 * setting, and each column after the first is one template from a TemplateList. Column 0 holds
 * localized row labels, some indented by five spaces as sub-items. The other columns read the
 * matching template on every call and turn flags into localized ON/OFF text. Only job names are
 * editable. setTemplatelist swaps the list and fires a structure change so the view rebuilds its
 * columns.
 */
package de.zenrinia.tmolex.dialogs.panels;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.Template;
import de.zenrinia.tmolex.projects.TemplateList;

import javax.swing.table.AbstractTableModel;

public class TemplateTableModel extends AbstractTableModel {

	/**
	 * Row labels in ROW_ order; getRowCount takes the row count from this length, so a new row
	 * needs both an entry here and a new ROW_ index.
	 */
	private static final String rows[] = {JobType.resBTmoleX.getString("LAB_TH_JOB_NAME"), JobType.resBTmoleX.getString("LAB_TH_JOBTYPE"),
			JobType.resBTmoleX.getString("LAB_TH_METHOD_LEVEL"),

			JobType.resBTmoleX.getString("LAB_TH_COSMO"), JobType.resBTmoleX.getString("LAB_TH_PERIODIC"), JobType.resBTmoleX.getString("LAB_TH_SYMMETRY_CHECK"),

			JobType.resBTmoleX.getString("LAB_TH_BASIS_SET"),
			JobType.resBTmoleX.getString("LAB_TH_CHARGE"),
			JobType.resBTmoleX.getString("LAB_TH_MULTIPLICITY"),
			JobType.resBTmoleX.getString("LAB_TH_FREEZE_ORBITALS"),
			JobType.resBTmoleX.getString("LAB_TH_FERMI_SMEARING")};

	/**
	 * Row indices shared with TemplateTableRenderer, which uses these values to pick out the
	 * indented label rows.
	 */
	final static int ROW_JOBNAME = 0;
	final static int ROW_JOBTYPE = 1;
	final static int ROW_METHOD = 2;

	final static int ROW_COSMO = 3;
	final static int ROW_PERIODIC = 4;
	final static int ROW_SYMMETRY_CHECK = 5;
	final static int ROW_BASIS_SET = 6;
	final static int ROW_CHARGE = 7;
	final static int ROW_MULTIPLICITY = 8;
	final static int ROW_FREEZE_ORBITALS = 9;
	final static int ROW_FERMI_SMEARING = 10;

	
	private TemplateList templateList = new TemplateList();
	public TemplateTableModel(TemplateList templateList) {
		
	}

	public int getRowCount() {
		return rows.length;
	}

	/**
	 * One label column plus one per template: three templates give 4 columns, and a null list
	 * gives only the label column.
	 */
	public int getColumnCount() {
		if(templateList==null) {
			return 1;
		}
		return templateList.size() + 1;
	}

	/**
	 * Job columns are numbered from 1, so column 2 is headed "Job 2" and shows the template at
	 * list index 1.
	 */
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return " ";
		} else if (columnIndex <= templateList.size()) {
			return "Job " + columnIndex;
		}
		return "";
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Five spaces indent the labels of rows shown as sub-items of another setting.
		String offSet = "     ";

		Object retValue = null;
		if (columnIndex == 0) {
			switch (rowIndex) {
			case ROW_JOBNAME:
				retValue = JobType.resBTmoleX.getString("LAB_TH_JOB_NAME");
				break;
			case ROW_JOBTYPE:
				retValue = JobType.resBTmoleX.getString("LAB_TH_JOBTYPE");
				break;
			case ROW_METHOD:
				retValue = JobType.resBTmoleX.getString("LAB_TH_METHOD_LEVEL");
				break;
			case ROW_COSMO:
				retValue = offSet + JobType.resBTmoleX.getString("LAB_TH_COSMO");
				break;
			case ROW_FREEZE_ORBITALS:
				retValue = offSet + JobType.resBTmoleX.getString("LAB_TH_FREEZE_ORBITALS");
				break;
			case ROW_FERMI_SMEARING:
				retValue = offSet + JobType.resBTmoleX.getString("LAB_TH_FERMI_SMEARING");
				break;
			case ROW_PERIODIC:
				retValue = offSet + JobType.resBTmoleX.getString("LAB_TH_PERIODIC");
				break;
			case ROW_SYMMETRY_CHECK:
				retValue = JobType.resBTmoleX.getString("LAB_TH_SYMMETRY_CHECK");
				break;
			case ROW_BASIS_SET:
				retValue = JobType.resBTmoleX.getString("LAB_TH_BASIS_SET");
				break;
			case ROW_CHARGE:
				retValue = JobType.resBTmoleX.getString("LAB_TH_CHARGE");
				break;
			case ROW_MULTIPLICITY:
				retValue = offSet + JobType.resBTmoleX.getString("LAB_TH_MULTIPLICITY");

			default:
				break;
			}
		} else if (columnIndex != 0) {

			switch (rowIndex) {
			case ROW_JOBNAME:
				// A template with no name falls back to JOB_ plus the column index, e.g. JOB_3 for
				// column 3.
				if (((Template) templateList.getJobTemplate(columnIndex - 1)).getName() == null) {
					retValue = "JOB_" + columnIndex;
				} else {
					retValue = ((Template) templateList.getJobTemplate(columnIndex - 1)).getName();
				}
				break;
			case ROW_JOBTYPE:
				retValue = ((Template) templateList.getJobTemplate(columnIndex - 1)).getJobType().getIdentifier();
				break;
			case ROW_METHOD:
				retValue = ((Template) templateList.getJobTemplate(columnIndex - 1)).getJobType().getLevelInfos();
				break;
			case ROW_COSMO:
				if (((Template) templateList.getJobTemplate(columnIndex - 1)).isCosmo()) {
					retValue = TmoleX.resBTmoleX.getString("LAB_ON_UPPER");
				} else {
					retValue = TmoleX.resBTmoleX.getString("LAB_OFF_UPPER");
				}
				break;
			case ROW_PERIODIC:
				if (((Template) templateList.getJobTemplate(columnIndex - 1)).getControlData().getControlField("periodic").isActive()) {
					retValue = TmoleX.resBTmoleX.getString("LAB_ON_UPPER");
				} else {
					retValue = TmoleX.resBTmoleX.getString("LAB_OFF_UPPER");
				}
				break;
			case ROW_SYMMETRY_CHECK:
				if (((Template) templateList.getJobTemplate(columnIndex - 1)).isCheckSymmetry()) {
					retValue = TmoleX.resBTmoleX.getString("LAB_ON_UPPER");
				} else {
					retValue = TmoleX.resBTmoleX.getString("LAB_OFF_UPPER");
				}
				break;
			case ROW_BASIS_SET:
				retValue = ((Template) templateList.getJobTemplate(columnIndex - 1)).getJobType().getBasis();
				break;
			case ROW_CHARGE:
				// A NaN charge means none is set, so the cell shows the use-from-input label.
				// Otherwise the charge label is followed by Float.toString, so a charge of -1
				// shows as the label then ":  -1.0".
				if (!Float.isNaN(((Template) templateList.getJobTemplate(columnIndex - 1)).getJobType().getCharge())) {
					retValue = TmoleXRessources.resBCbasics.getString("LAB_CHARGE") + ":  "
							+ Float.toString(((Template) templateList.getJobTemplate(columnIndex - 1)).getJobType().getCharge());
				} else {
					retValue = TmoleXRessources.resBCbasics.getString("LAB_USE_FROM_INPUT");
				}
				break;
			case ROW_MULTIPLICITY:
				retValue = ((Template) templateList.getJobTemplate(columnIndex - 1)).getMultiplicityAsString();
				break;
			case ROW_FREEZE_ORBITALS:
				retValue = ((Template) templateList.getJobTemplate(columnIndex - 1)).getJobType().getFreezingPoint();
				break;
			case ROW_FERMI_SMEARING:
				if (((Template) templateList.getJobTemplate(columnIndex - 1)).getControlData().getControlField("fermi").isActive()) {
					retValue = TmoleX.resBTmoleX.getString("LAB_ON_UPPER");
				} else {
					retValue = TmoleX.resBTmoleX.getString("LAB_OFF_UPPER");
				}
				break;

			default:
				break;
			}
		}

		// Row indices that match no case leave the value null, which the renderer shows as empty
		// text.
		return retValue;
	}

	/**
	 * isCellEditable allows edits only in the job-name row of job columns, so the row is not
	 * checked here, and the edited text becomes the name of the template at col - 1.
	 */
	public void setValueAt(Object value, int row, int col) {
		((Template) templateList.getJobTemplate(col - 1)).setName((String) value);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		boolean retValue = false;
		if (columnIndex != 0 && rowIndex == ROW_JOBNAME) {
			retValue = true;
		}

		return retValue;
	}

	void setTemplatelist(TemplateList templateList) {
		this.templateList = templateList;
		// This is a structure change rather than a data change because the column count follows
		// the list size.
		this.fireTableStructureChanged();
	}
}
