/*
 * Supplies a read-only Swing table of per-molecule results for the currently active multi-template
 * job, with one row per molecule and seven columns: name, atom count, charge, multiplicity,
 * energy, dipole moment and a value parsed from the energy text. Every call reads straight from
 * projectList.getActJob(), so nothing is cached and the cells follow whichever job is active when
 * they are read. getRowCount gates the rows. getValueAt then looks up the row's job and takes
 * columns 2 to 6 from single job jobNo when the row is a started TemplateJob, or from the row's
 * own job otherwise.
 */
package de.zenrinia.tmolex.menus.results.multiple;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.model.LocalRunnable;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.menus.Occupation.MOPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.JobType;
import de.zenrinia.tmolex.projects.MultipleTemplateJob;
import de.zenrinia.tmolex.projects.ProjectList;
import de.zenrinia.tmolex.projects.TemplateJob;
import de.zenrinia.tmolex.util.Patterns;

import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.table.AbstractTableModel;

/**
 * table model for a multiple template job
 */
public class MultipleResultsTableModel extends AbstractTableModel {

    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    /**
     * Header texts indexed by column. Their count of seven fixes getColumnCount, so getValueAt's
     * default branch serves only column 6, and getColumnClass follows the same order.
     */
    private static final String[] cols = {
        resBTmoleX.getString("LAB_TH_MOLECULENAME"),
        resBTmoleX.getString("LAB_TH_NUMBER_OF_ATOMS"),
        resBTmoleX.getString("LAB_TH_CHARGE"),
        resBTmoleX.getString("LAB_TH_MULTIPLICITY"),
        resBTmoleX.getString("LAB_TH_ENERGY_SH"), resBTmoleX.getString("LAB_TH_DIPOLE_MOMENT_D"),
        resBTmoleX.getString("LAB_TH_ZERO_POINT_VIB_H")
    };
    /**
     * Source of the active job, queried anew on every call rather than stored, so switching the
     * active job changes what the cells return.
     */
    private ProjectList projectList;
    /**
     * Index passed to TemplateJob.getSingleJob, choosing which single job inside each template row
     * supplies columns 2 to 6; rows holding plain jobs never use it.
     */
    private int jobNo;

    /**
     * constructor
     * @param projectList
     * @param jobNo
     */
    public MultipleResultsTableModel(ProjectList projectList, int jobNo) {
        this.projectList = projectList;
        this.jobNo = jobNo;
    }

    @Override
    public int getRowCount() {
        // The table stays empty unless the active job is a MultipleTemplateJob, and also while its
        // status is NOTSTARTED or RUN.
        if (this.projectList.getActJob() instanceof MultipleTemplateJob) {
            // Any status other than these two lets the molecule count through.
            if (this.projectList.getActJob().getStatus() == LocalRunnable.RUN || this.projectList.getActJob().getStatus() == LocalRunnable.NOTSTARTED) {
                return 0;
            } else {
                // getValueAt relies on this gate: it casts the active job without checking, and
                // JTable only requests cells for rows below this count.
                return ((MultipleTemplateJob)this.projectList.getActJob()).countMolecules();
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getColumnCount() {
        // Fixed at the seven headers in cols, whatever the active job holds.
        return cols.length;
    }

    @Override
    public Object getValueAt(int row, int column) {

        // Rows holding a TemplateJob read charge, multiplicity, energy and dipole from its single
        // job number jobNo. Every other Job is read directly. Rows with status NOTSTARTED fall
        // through to the else branch.
        if ((((MultipleTemplateJob)this.projectList.getActJob()).getJobList().getJob(row) instanceof TemplateJob)
                && ((MultipleTemplateJob)this.projectList.getActJob()).getJobList().getJob(row).getStatus() != LocalRunnable.NOTSTARTED) {
            TemplateJob templateJob = (TemplateJob)((MultipleTemplateJob)this.projectList.getActJob()).getJobList().getJob(row);
            if (templateJob != null) {
                switch (column) {
                    case 0:
                        // Name fallback chain: the molecule name if non-empty, else the working
                        // directory's name, else the path's tail from its last separator onward;
                        // for example "runs/mol1" with "/" as separator gives "/mol1".
                        if (templateJob.getControlData() != null && templateJob.getControlData().getMolecule() != null && templateJob.getControlData().getMolecule().getName() != null && templateJob.getControlData().getMolecule().getName().length() > 0) {
                            return templateJob.getControlData().getMolecule().getName();
                        } else if (templateJob.getWorkingDirectory() != null && templateJob.getWorkingDirectory().getName() != null) {
                            return templateJob.getWorkingDirectory().getName();
                        } else if (templateJob.getWorkingDirectoryPath() != null && templateJob.getWorkingDirectoryPath().length() > 0) {
                            return templateJob.getWorkingDirectoryPath().substring(templateJob.getWorkingDirectoryPath().lastIndexOf(File.separator));
                        } else {
                            return "";
                        }
                    case 1:
                        if (templateJob.getControlData() != null && templateJob.getControlData().getMolecule() != null) {
                            return templateJob.getControlData().getMolecule().getAtomCount();
                        } else {
                            return 0;
                        }
                    case 2:
                        // getSingleJob is called again for each test and read. When it is null, a
                        // warning is logged on every cell read, and Float.NaN matches the Float
                        // class declared for this column.
                        if (templateJob.getSingleJob(this.jobNo) == null) {
                            CbLog.getErrorLogger().log(Level.WARNING, "A single job with job no.(" + this.jobNo + ") does not exists. Unable to get a charge!");
                            return Float.NaN;
                        } else {
                            return templateJob.getSingleJob(this.jobNo).getJobType().getCharge();
                        }
                    case 3:
                        // This warning does not return; the null test below then yields an empty
                        // string for the cell.
                        if (templateJob.getSingleJob(this.jobNo) == null) {
                            CbLog.getErrorLogger().log(Level.WARNING, "A single job with job no.(" + this.jobNo + ") does not exists. Unable to get a valid value for column 3!");
                        }
                        if (templateJob.getSingleJob(this.jobNo) != null
                            && templateJob.getSingleJob(this.jobNo).getControlData() != null
                            && templateJob.getSingleJob(this.jobNo).getControlData().getMolecule() != null) {
                            // Multiplicity is taken as unpaired electrons plus one (after an (int)
                            // cast that truncates toward zero) and used as an index into
                            // MOPanel.COMBO_MULTIPLICITY. No MOs, or an index past the array's
                            // end, gives an empty cell. For example, 2 unpaired electrons give
                            // index 3, while 0 gives the localized singlet text instead of entry
                            // 1.
                            if (templateJob.getSingleJob(this.jobNo).getControlData().getMolecule().getMOList().getNrOfMOs() <= 0) {
                                return "";
                            } else if ((int) templateJob.getSingleJob(this.jobNo).getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons() + 1 >= MOPanel.COMBO_MULTIPLICITY.length) {
                                return "";
                            } else if ((int) templateJob.getSingleJob(this.jobNo).getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons() + 1 == 1) {
                                return resBTmoleX.getString("DEF_MULTIPLICITY_ONLY_SINGLET");
                            } else {
                                return MOPanel.COMBO_MULTIPLICITY[(int) templateJob.getSingleJob(this.jobNo).getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons() + 1];
                            }
                        } else {
                            return "";
                        }
                    case 4:
                        if (templateJob.getSingleJob(this.jobNo) == null) {
                            CbLog.getErrorLogger().log(Level.WARNING, "A single job with job no.(" + this.jobNo + ") does not exists. Unable to get a valid value for energy!");
                            // Double.NaN keeps the value type in line with Double.class, which is
                            // declared for columns 4 to 6.
                            return Double.NaN;
                        } else {
                            return templateJob.getSingleJob(this.jobNo).getEnergyValue();
                        }
                    case 5:
                        if (templateJob.getSingleJob(this.jobNo) == null) {
                            CbLog.getErrorLogger().log(Level.WARNING, "A single job with job no.(" + this.jobNo + ") does not exists. Unable to get a valid value for dipole moment!");
                            return Double.NaN;
                        } else {
                            return templateJob.getSingleJob(this.jobNo).getDipoleMoment();
                        }
                    // Column 6 and anything beyond it: only for method FREQ is the first decimal
                    // number found in the energy text parsed. Otherwise, or if no number matches,
                    // the cell shows NaN.
                    default:
                        if (templateJob.getSingleJob(this.jobNo) == null) {
                            CbLog.getErrorLogger().log(Level.WARNING, "A single job with job no.(" + this.jobNo + ") does not exists. Unable to get a valid value for energy substring!");
                            return Double.NaN;
                        } else {
                            if (templateJob.getSingleJob(this.jobNo).getJobType() != null) {
                                if (templateJob.getSingleJob(this.jobNo).getJobType().getMethod() == JobType.FREQ) {
                                    // Only the matched span is handed to Double.parseDouble, so
                                    // words or units around it in the energy text do not matter,
                                    // and a later number in the same text is never read.
                                    Matcher mNumber = Patterns.PDECIMAL.matcher(templateJob.getSingleJob(this.jobNo).getEnergy());
                                    if (mNumber.find()) {
                                        return Double.parseDouble(templateJob.getSingleJob(this.jobNo).getEnergy().substring(mNumber.start(), mNumber.end()));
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
                }
            } else {
                return new Object();
            }
        } else {
            // A null job or one with status NOTSTARTED gets a bare Object instead of values.
            Job job = ((MultipleTemplateJob)this.projectList.getActJob()).getJobList().getJob(row);
            if (job != null && job.getStatus() != LocalRunnable.NOTSTARTED) {
                switch (column) {
                    case 0:
                        if (job.getControlData() != null && job.getControlData().getMolecule() != null && job.getControlData().getMolecule().getName() != null && job.getControlData().getMolecule().getName().length() > 0) {
                            return job.getControlData().getMolecule().getName();
                        } else if (job.getWorkingDirectory() != null && job.getWorkingDirectory().getName() != null) {
                            return job.getWorkingDirectory().getName();
                        } else if (job.getWorkingDirectoryPath() != null && job.getWorkingDirectoryPath().length() > 0) {
                            // Same name fallback as the template branch; the path tail keeps its
                            // leading separator.
                            return job.getWorkingDirectoryPath().substring(job.getWorkingDirectoryPath().lastIndexOf(File.separator));
                        } else {
                            return "";
                        }
                    case 1:
                        if (job.getControlData() != null && job.getControlData().getMolecule() != null) {
                            return job.getControlData().getMolecule().getAtomCount();
                        } else {
                            return 0;
                        }
                    case 2:
                        // Unlike the template branch, charge, energy and dipole come from the
                        // row's own job, with no single-job lookup and no NaN fallback.
                        return job.getJobType().getCharge();
                    case 3:
                        // Same multiplicity rule as the template branch, applied to the row's own
                        // molecule.
                        if (job.getControlData() != null && job.getControlData().getMolecule() != null) {
                            if (job.getControlData().getMolecule().getMOList().getNrOfMOs() <= 0) {
                                return "";
                            } else if ((int) job.getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons() + 1 >= MOPanel.COMBO_MULTIPLICITY.length) {
                                return "";
                            } else if ((int) job.getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons() + 1 == 1) {
                                return resBTmoleX.getString("DEF_MULTIPLICITY_ONLY_SINGLET");
                            } else {
                                return MOPanel.COMBO_MULTIPLICITY[(int) job.getControlData().getMolecule().getMOList().getNrOfUnpairedElectrons() + 1];
                            }
                        } else {
                            return "";
                        }
                    case 4:
                        return job.getEnergyValue();
                    case 5:
                        return job.getDipoleMoment();
                    default:
                        // Same FREQ-only parse as column 6 of the template branch, using this
                        // job's own type and energy text.
                        if (job.getJobType() != null) {
                            if (job.getJobType().getMethod() == JobType.FREQ) {
                                Matcher mNumber = Patterns.PDECIMAL.matcher(job.getEnergy());
                                if (mNumber.find()) {
                                    return Double.parseDouble(job.getEnergy().substring(mNumber.start(), mNumber.end()));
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
            } else {
                return new Object();
            }
        }
    }

    @Override
    public String getColumnName(int column) {
        // The index must lie within the seven headers; anything else throws
        // ArrayIndexOutOfBoundsException.
        return cols[column];
    }

    /**
     * Left empty because isCellEditable returns false for every cell, so JTable does not route
     * edits here.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Classes follow the cols order and the boxed types getValueAt returns: Integer for the
        // atom count with its 0 fallback, Float for the charge with its NaN fallback, and Double
        // for energy, dipole and the parsed value. JTable picks its default renderers from these.
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Integer.class;
            case 2:
                return Float.class;
            case 3:
                return String.class;
            case 4:
                return Double.class;
            case 5:
                return Double.class;
            case 6:
                return Double.class;
            default:
                // Only indexes beyond the seven headers reach this.
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is read-only, whatever the job's status.
        return false;
    }
}
