/*
 * Supplies a Swing table that compares jobs side by side: column 0 holds localized row labels, and
 * each further column shows one job's properties taken from its job type, control data and
 * molecule. Row 0 is blank in every column. When 2D structures are shown, rows 1 to 25 follow the
 * ROW_ constants. When they are off, the 2D row is dropped and every later row moves up by one, so
 * each branch in getValueAt tests both layouts. The job list and the 2D flag are the only state,
 * and each setter fires a structure change so the table re-reads its row and column counts.
 * Missing data mostly yields an empty string, 0, the OFF label or NaN.
 */
package de.zenrinia.tmolex.menus.results.diffJobs;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.CbJob;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.menus.Occupation.MOPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.TemplateJob;
import de.zenrinia.tmolex.util.Patterns;
import de.zenrinia.tmolex.util.Printer2D;

import java.awt.Image;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.table.AbstractTableModel;

/**
 * Table model comparing several jobs side by side, one column per job.
 * Job properties will be shown.
 */
public class JobResultsTableModel extends AbstractTableModel {
	/**
	 * Shared bundle for the row headers and for the ON/OFF and dispersion labels returned as cell
	 * values.
	 */
	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	/**
	 * Jobs shown, one per column after the label column; null gives a table with no rows or
	 * columns, and every entry must be a Job because getValueAt and getColumnName cast it.
	 */
	private List<CbJob> jobList;
	/**
	 * Row indices that apply when 2D structures are drawn; row 0 is the blank top row, so each
	 * constant equals its header's index in rowHeaders plus one. With 2D off, row r from
	 * ROW_2D_STRUCTURE on shows what the constant r + 1 names.
	 */
	private static final int ROW_PROJECTNAME = 1;
	private static final int ROW_BATCH_JOB_NAME = 2;
	private static final int ROW_PARENT_JOB_NAME = 3;
	private static final int ROW_JOB_NAME = 4;
	private static final int ROW_FORMULA = 5;
	private static final int ROW_SMILES = 6;
	static final int ROW_2D_STRUCTURE = 7;
	private static final int ROW_NUMBER_OF_ATOMS = 8;
	private static final int ROW_BASIS_FUNCTIONS = 9;
	private static final int ROW_SYMMETRY = 10;
	private static final int ROW_CHARGE = 11;
	private static final int ROW_MULTIPLICITY = 12;
	private static final int ROW_FREEZE = 13;
	private static final int ROW_LEVEL = 14;
	private static final int ROW_RI = 15;
	private static final int ROW_PNO = 16;
	private static final int ROW_DISPERSION = 17;
	private static final int ROW_COSMO = 18;
	private static final int ROW_FINE = 19;
	private static final int ROW_ENERGY_SH = 20;
	private static final int ROW_HOMO_LUMO = 21;
	private static final int ROW_DIPOLE_MOMENT = 22;
	private static final int ROW_DIPOLE_MOMENT_V = 23;
	private static final int ROW_ZERO_POINT_VIB_H = 24;
	private static final int ROW_SSQUARE = 25;
	
	/**
	 * When false the table has one row fewer and the rows after the 2D row shift up by one.
	 */
	private boolean draw2DStructures = true;

	/**
	 * Twenty-five labels in row order, read from the bundle once when the class loads; the index
	 * is the row minus one in 2D mode.
	 */
	private static final String[] rowHeaders = {
			resBTmoleX.getString("LAB_TH_PROJECTNAME"),
			resBTmoleX.getString("LAB_TH_BATCH_JOB_NAME"),
			resBTmoleX.getString("LAB_TH_PARENT_JOB_NAME"),
			resBTmoleX.getString("LAB_TH_JOB_NAME"),
			resBTmoleX.getString("LAB_TH_FORMULA"),
			resBTmoleX.getString("LAB_TH_SMILES"),
			resBTmoleX.getString("LAB_TH_2D_STRUCTURE"),
			resBTmoleX.getString("LAB_TH_NUMBER_OF_ATOMS"),
			resBTmoleX.getString("LAB_TH_BASIS_SET"),
			resBTmoleX.getString("LAB_TH_SYMMETRY"),
			resBTmoleX.getString("LAB_TH_CHARGE"),
			resBTmoleX.getString("LAB_TH_MULTIPLICITY"),
			resBTmoleX.getString("LAB_TH_FREEZE"),
			resBTmoleX.getString("LAB_TH_LEVEL"),
			resBTmoleX.getString("LAB_TH_RI"),
			resBTmoleX.getString("LAB_TH_PNO"),
			resBTmoleX.getString("LAB_TH_DISPERSION"),
			resBTmoleX.getString("LAB_TH_COSMO"),
			resBTmoleX.getString("LAB_TH_FINE"),
			resBTmoleX.getString("LAB_TH_ENERGY_SH"),
			resBTmoleX.getString("LAB_TH_HOMO_LUMO_EV"),
			resBTmoleX.getString("LAB_TH_DIPOLE_MOMENT"),
			resBTmoleX.getString("LAB_TH_DIPOLE_MOMENT_D"),
			resBTmoleX.getString("LAB_TH_ZERO_POINT_VIB_H"),
			resBTmoleX.getString("LAB_TH_SSQUARE")};

	public JobResultsTableModel(List<CbJob> jobList) {
		// Keeps the given list itself; later changes to it appear only after a table event, for
		// example from setJobList.
		this.jobList = jobList;
	}

	/**
	 * Counts the blank top row plus the headers: 26 rows with 2D structures, 25 without.
	 */
	public int getRowCount() {
		if (jobList == null) {
			return 0;
		}
		if (draw2DStructures) {
			return rowHeaders.length + 1;
		} else {
			return rowHeaders.length;
		}
	}

	public int getColumnCount() {
		if (jobList == null) {
			return 0;
		}
		// One column per job plus the label column, so three jobs give four columns.
		return jobList.size() + 1;
	}

	public Object getValueAt(int row, int column) {
		// Get job labels, which are displayed in first column
		if (column == 0) {
			if (row != 0) {
				// Without 2D the header at index 6 is skipped, so row 7 shows rowHeaders[7], the
				// atom-count label, instead of rowHeaders[6].
				if (!draw2DStructures && row >= ROW_2D_STRUCTURE) {
					// skip 2D structure
					return rowHeaders[row];
				} else {
					return rowHeaders[row - 1];
				}
			} else {
				return "";
			}
		} 
		
		// Columns 1 to n hold one job each
		else if (column > 0) {
			// A column past the end of the list shows an empty cell instead of failing on get.
			if (jobList.size() > column - 1) {
				// The cast needs every list entry to be a Job, because the accessors below exist
				// only there.
				Job job = (Job) jobList.get(column - 1);
				// ROW 1 = name of project
				if (row == ROW_PROJECTNAME) {
					if (job.getProjectTitle() != null) {
						return job.getProjectTitle();
					} else { 
						return "";
					}
				}

				// ROW 2 = batch job
				else if (row == ROW_BATCH_JOB_NAME) {
					// The batch job is the grandparent, so both links must exist before the name
					// is read.
					if (job.getParentJob() != null
							&& job.getParentJob().getParentJob() != null) {
						return job.getParentJob().getParentJob().getName();
					}  else {
						return "";
					}
				}

				// ROW 3 = parent job
				else if (row == ROW_PARENT_JOB_NAME) {
					if (job.getParentJob() != null) {
						return job.getParentJob().getName();
					}  else {
						return "";
					} 
				}

				// ROW 4 = job name
				else if (row == ROW_JOB_NAME) {
					// Prefers the name of the parent template list's entry at this column's
					// position (column minus one), then the working directory's name, then the
					// last part of the working directory path.
					if (job.getParentJob() != null
							&& job.getParentJob() instanceof TemplateJob
							&& ((TemplateJob) job.getParentJob())
									.getTemplateList() != null
							&& ((TemplateJob) job.getParentJob())
									.getTemplateList().getJobTemplate(
											column - 1) != null
							&& ((TemplateJob) job.getParentJob())
									.getTemplateList().getJobTemplate(
											column - 1).getName() != null) {
						return ((TemplateJob) job.getParentJob())
								.getTemplateList().getJobTemplate(column - 1)
								.getName();
					} else if (job.getWorkingDirectory() != null) {
						return job.getWorkingDirectory().getName();
					} else if (job.getWorkingDirectoryPath() != null) {
						return new File(job.getWorkingDirectoryPath()).getName();
					} else {
						return "";
					}
				} 

				// ROW 5 = molecular formula
				else if (row == ROW_FORMULA) {
					if (job.getControlData() != null
							&& job.getControlData().getMolecule() != null) {
						return job.getControlData().getMolecule().getFormula();
					}  else {
						return "";
					}
				} 

				// ROW 6 = SMILES
				else if (row == ROW_SMILES) {
					// A SMILES string that is empty or contains ERROR is shown as an empty cell.
					if (job.getControlData() != null
							&& job.getControlData().getMolecule() != null
							&& job.getControlData().getMolecule().getSMILES()
									.length() > 0
							&& !job.getControlData().getMolecule().getSMILES()
									.contains("ERROR")) {
						return job.getControlData().getMolecule().getSMILES();
					}  else {
						return "";
					} 
				} 

				// ROW 7 = 2D structure image
				else if (draw2DStructures && row == ROW_2D_STRUCTURE) {
					Image physicalImage = null;
					try {
						// Molecules with more than 40 atoms are not drawn and end as the text not
						// available.
						if (job.getControlData() != null
								&& job.getControlData().getMolecule() != null
								&& job.getControlData().getMolecule()
										.getAtomCount() > 40) {
							physicalImage = null;
						}

						else if (job.getControlData() != null
								&& job.getControlData().getMolecule() != null
								&& job.getControlData().getMolecule()
										.getMolecule2DImage() == null) {
							// The first request renders the image and stores it on the molecule,
							// so later repaints reuse it through the next branch instead of
							// rendering again.
							physicalImage = Printer2D.print(job
									.getControlData().getMolecule());
							job.getControlData().getMolecule()
									.setMolecule2DImage(physicalImage);
						} else if (job.getControlData() != null
								&& job.getControlData().getMolecule() != null
								&& job.getControlData().getMolecule()
										.getMolecule2DImage() != null) {
							physicalImage = job.getControlData().getMolecule()
									.getMolecule2DImage();
						}
					} catch (Exception e) {
						// Any rendering failure is logged as a warning; the image stays null and
						// the cell shows not available.
						CbLog.getErrorLogger().log(
								Level.WARNING, e.getMessage(), e);
					}
					if (physicalImage != null) {
						return physicalImage;
					} else {
						return "not available";
					}
				} 

				// ROW 8 = number of atoms
				else if (draw2DStructures && row == ROW_NUMBER_OF_ATOMS || !draw2DStructures && row == ROW_2D_STRUCTURE) {
					// Each branch from here on matches two rows: this one is row 8 with 2D drawn
					// or row 7 without.
					if (job.getControlData() != null
							&& job.getControlData().getMolecule() != null) {
						return job.getControlData().getMolecule().getAtomCount();
					} else { 
						// A job without control data or molecule shows 0 atoms.
						return 0;
					}
				} 

				// ROW 9 = basis set
				else if (draw2DStructures && row == ROW_BASIS_FUNCTIONS || !draw2DStructures && row == ROW_NUMBER_OF_ATOMS) {
					if (job.getJobType() != null
							&& job.getJobType().getBasis() != null) {
						return job.getJobType().getBasis();
					} else { 
						return "";
					}	
				} 

				// ROW 10 = symmetry
				else if (draw2DStructures && row == ROW_SYMMETRY || !draw2DStructures && row == ROW_BASIS_FUNCTIONS) {
					// The job type's symmetry takes precedence; otherwise the molecule's point
					// group symbol is used.
					if (job.getJobType() != null
							&& job.getJobType().getSymmetrie() != null) {
						return job.getJobType().getSymmetrie();
					} else if (job.getControlData() != null
							&& job.getControlData().getMolecule() != null
							&& job.getControlData().getMolecule()
									.getPointGroup() != null) {
						return job.getControlData().getMolecule()
								.getPointGroup().getSfSymbol();
					} else { 
						return "";
					} 
				} 

				// ROW 11 = molecule charge
				else if (draw2DStructures && row == ROW_CHARGE || !draw2DStructures && row == ROW_SYMMETRY) {
					if (job.getJobType() != null) {
						// The charge comes only from the job type; without one the cell shows 0.
						return job.getJobType().getCharge();
					} else { 
						return 0;
					} 
				}

				// ROW 12 = molecule multiplicity
				else if (draw2DStructures && row == ROW_MULTIPLICITY || !draw2DStructures && row == ROW_CHARGE) {
					if (job.getControlData() != null
							&& job.getControlData().getMolecule() != null) {
						// No molecular orbitals means no multiplicity can be given, so the cell is
						// empty.
						if (job.getControlData().getMolecule().getMOList()
								.getNrOfMOs() > 0) {
							// Unpaired electrons plus one, truncated to int, indexes the
							// multiplicity table; an index at or past its end gives an empty cell.
							if ((int) job.getControlData().getMolecule()
									.getMOList().getNrOfUnpairedElectrons() + 1 < MOPanel.COMBO_MULTIPLICITY.length) {
								// Index 1 (no unpaired electrons) shows the singlet-only label;
								// for example two unpaired electrons give index 3 into the table.
								if ((int) job.getControlData().getMolecule()
										.getMOList().getNrOfUnpairedElectrons() + 1 != 1) {
									return MOPanel.COMBO_MULTIPLICITY[(int) job
											.getControlData().getMolecule()
											.getMOList()
											.getNrOfUnpairedElectrons() + 1];
								} else {
									return resBTmoleX
											.getString("DEF_MULTIPLICITY_ONLY_SINGLET");
								}
							} else {
								return "";
							}
						} else {
							return "";
						}
					} else {
						return "";
					}
				} 

				// ROW 13 = fixed atoms enabled?
				else if (draw2DStructures && row == ROW_FREEZE || !draw2DStructures && row == ROW_MULTIPLICITY) {
					if (job.getControlData() != null) {
						// Shows ON only when the freeze control field is active.
						if (job.getControlData().getControlField("freeze")
								.isActive()) {
							return resBTmoleX.getString("LAB_ON");
						} else {
							return resBTmoleX.getString("LAB_OFF");
						}
					} else {
						return resBTmoleX.getString("LAB_OFF");
					}
				} 

				// ROW 14 = level of theory
				else if (draw2DStructures && row == ROW_LEVEL || !draw2DStructures && row == ROW_FREEZE) {
					if (job.getJobType() != null) {
						return job.getJobType().getLevelInfos(false);
					} else { 
						return "";
					} 
				} 

				// ROW 15 = RI settings
				else if (draw2DStructures && row == ROW_RI || !draw2DStructures && row == ROW_LEVEL) {
					// RI counts as ON when the job type says so, or when the ricc2, ridft and rij
					// fields all exist and at least one of them is active.
					if (job.getJobType() != null && job.getJobType().isRi()) {
						return resBTmoleX.getString("LAB_ON");
					} else if (job.getControlData() != null
							&& job.getControlData().getControlField("ricc2") != null
							&& job.getControlData().getControlField("ridft") != null
							&& job.getControlData().getControlField("rij") != null) {
						if (job.getControlData().getControlField("ridft")
								.isActive()
								|| job.getControlData().getControlField("ricc2")
										.isActive()
								|| job.getControlData().getControlField("rij")
										.isActive()) {
							return resBTmoleX.getString("LAB_ON");
						} else {
							return resBTmoleX.getString("LAB_OFF");
						}
					} else {
						return resBTmoleX.getString("LAB_OFF");
					}
				} 

				// ROW 16 = PNO settings
				else if (draw2DStructures && row == ROW_PNO || !draw2DStructures && row == ROW_RI) {
					if (job.getControlData() != null
							&& job.getControlData().getControlField("pnoccsd") != null
							&& job.getControlData().getControlField("pnoccsd")
									.isActive()) {
						return resBTmoleX.getString("LAB_ON");
					} else {
						return resBTmoleX.getString("LAB_OFF");
					}
				} 

				// ROW 17 = dispersion settings
				else if (draw2DStructures && row == ROW_DISPERSION || !draw2DStructures && row == ROW_PNO) {
					// Precedence: a job type dispersion other than NONE, then the disp4 field's
					// content, then disp3 (bj content picks the D3-BJ label, anything else D3),
					// then disp as D2, else empty.
					if (job.getJobType() != null
							&& job.getJobType().getDisp() != JobType.NONE) {
						return job.getJobType().getDispAsShortString();
					} else if (job.getControlData() != null
							&& job.getControlData().getControlField("disp4")
									.isActive()) {
						return job.getControlData().getControlField("disp4")
								.getContent();
					} else if (job.getControlData() != null
							&& job.getControlData().getControlField("disp3")
									.isActive()) {
						if ("bj".equals(job.getControlData().getControlField(
								"disp3").getContent())) {
							return resBTmoleX.getString("DEF_DFT_D3_BJ");
						} else {
							return resBTmoleX.getString("DEF_DFT_D3");
						}
					} else if (job.getControlData() != null
							&& job.getControlData().getControlField("disp")
									.isActive()) {
						return resBTmoleX.getString("DEF_DFT_D2");
					} else {
						return "";
					}
				} 

				// ROW 18 = COSMO enabled?
				else if (draw2DStructures && row == ROW_COSMO || !draw2DStructures && row == ROW_DISPERSION) {
					if (job.getControlData() != null) {
						if (job.getControlData().getControlField("cosmo")
								.isActive()) {
							return resBTmoleX.getString("LAB_ON");
						} else {
							return resBTmoleX.getString("LAB_OFF");
						}
					} else {
						return resBTmoleX.getString("LAB_OFF");
					}
				} 

				// ROW 19 = COSMO with isorad (fine cavity) enabled?
				else if (draw2DStructures && row == ROW_FINE || !draw2DStructures && row == ROW_COSMO) {
					if (job.getControlData() != null) {
						// The fine cavity counts as ON only when both cosmo and cosmo_isorad are
						// active.
						if (job.getControlData().getControlField("cosmo")
								.isActive()
								&& job.getControlData().getControlField(
										"cosmo_isorad").isActive()) {
							return resBTmoleX.getString("LAB_ON");
						} else {
							return resBTmoleX.getString("LAB_OFF");
						}
					} else {
						return resBTmoleX.getString("LAB_OFF");
					}
				} 

				// ROW 20 = energy of the job
				else if (draw2DStructures && row == ROW_ENERGY_SH || !draw2DStructures && row == ROW_FINE) {
					// The energy value is returned as the job supplies it, with no formatting or
					// null check here.
					return job.getEnergyValue();
				} 

				// ROW 21 = homo-lumo gap in eV
				else if (draw2DStructures && row == ROW_HOMO_LUMO || !draw2DStructures && row == ROW_ENERGY_SH) {
					if (job.getControlData() != null
							&& job.getControlData().getMolecule() != null
							&& job.getControlData().getMolecule().getMOList() != null) {
						// The HOMO-LUMO gap needs control data, molecule and MO list; if any is
						// missing the cell is empty.
						return job.getControlData().getMolecule().getMOList().getHomoLumogap();
					} else {
						return "";
					}
				} 

				// ROW 22 = dipole moment
				else if (draw2DStructures && row == ROW_DIPOLE_MOMENT || !draw2DStructures && row == ROW_HOMO_LUMO) {
					String dipoleMoment = job.getShortFromDipoleMoment();
					// If the short dipole text contains the word from, everything before its first
					// occurrence is cut off, so the cell starts at from.
					if (dipoleMoment.length() > 0
							&& dipoleMoment.contains("from")) {
						dipoleMoment = dipoleMoment.substring(dipoleMoment
								.indexOf("from"));
					}
					return dipoleMoment;
				} 

				// ROW 23 = dipole moment vector
				else if (draw2DStructures && row == ROW_DIPOLE_MOMENT_V || !draw2DStructures && row == ROW_DIPOLE_MOMENT) {
					// The dipole vector is returned unchanged from the job.
					return job.getDipoleMoment();
				} 

				// ROW 24 = zero point vibrational energy, taken from the energy text of method FREQ
				else if (draw2DStructures && row == ROW_ZERO_POINT_VIB_H || !draw2DStructures && row == ROW_DIPOLE_MOMENT_V) {
					if (job.getJobType() != null) {
						// Only method FREQ has a zero-point energy. It is the first decimal number
						// found in the energy text. Any other method, a missing job type, or no
						// number gives NaN.
						if (job.getJobType().getMethod() == JobType.FREQ) {
							Matcher mNumber = Patterns.PDECIMAL.matcher(job
									.getEnergy());
							if (mNumber.find()) {
								// Only the span of the first match is parsed, so text before or
								// after the number does not affect the result.
								return Double.parseDouble(job.getEnergy()
										.substring(mNumber.start(),
												mNumber.end()));
							} else {
								return Double.NaN;
							}
						} else {
							return Double.NaN;
						}
					} else {
						return Double.NaN;
					}
				}
				
				// ROW 25 = ssquare
				else if (draw2DStructures && row == ROW_SSQUARE || !draw2DStructures && row == ROW_ZERO_POINT_VIB_H) {
					if (job.getControlData() != null
							&& job.getControlData().getControlField("ssquare").isActive()) {
						// Keeps the text before the first space followed by an opening
						// parenthesis; content without that pair is returned whole.
						String[] content = job.getControlData().getControlField("ssquare").getContent().split(" \\(");
						return content[0];
					} else {
						return "";
					}
				} 
			} else {
				// Reached only for columns beyond the list, which the guard above excludes.
				return "";
			}
		}
		// Row 0 of job columns and rows that no branch matches end here as empty cells.
		return "";
	}

	@Override
	public String getColumnName(int column) {
		// The label column has no heading.
		if (column == 0) {
			return "";
		}
		// Headings follow the same directory fallback as the job-name row, but without the
		// template lookup.
		Job job = (Job) jobList.get(column - 1);
		if (job.getWorkingDirectory() != null) {
			return job.getWorkingDirectory().getName();
		} else if (job.getWorkingDirectoryPath() != null) {
			return new File(job.getWorkingDirectoryPath()).getName();
		}
		// Uses the 1-based column number, so the first job column becomes job 1.
		return "job " + column;
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		// Every column reports Object, so the table picks its renderer from the declared class and
		// not from the value's type.
		return Object.class;
	}

	/**
	 * Does nothing, so the model keeps no edits; with AbstractTableModel's default isCellEditable
	 * returning false, the table does not start edits.
	 */
	public void setValueAt(Object value, int row, int col) {
	}

	public void setDraw2DStructures(boolean draw2DStructures) {
		this.draw2DStructures = draw2DStructures;
		// A structure change is needed because the row count and the mapping from row to property
		// both depend on this flag.
		this.fireTableStructureChanged();
	}
	
	public void setJobList(List<CbJob> jobList) {
		this.jobList = jobList;
		// A structure change is needed because the column count and the column names depend on the
		// list.
		this.fireTableStructureChanged();
	}
}
