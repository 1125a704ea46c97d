/*
 * Backs the table of a potential-energy scan, with one row per single job of the ScanJob: the scan
 * directory name, a checkbox marking the reference row, one column per scanned coordinate, and the
 * energy last. Coordinate values come from each row's intdef control field, one line per value
 * column, falling back to the ScanJob's fixed or scan values. The energy column is scaled by the
 * factor of the chosen unit and, once a row is ticked, shifted so that row reads zero. setValueAt
 * on column 1 and setUnit set that shared state, and getValueAt reads it through getValueInUnit
 * for every energy cell.
 */
package de.zenrinia.tmolex.menus.results.pes;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.ScanJob;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

/**
 * model for the energy
 */
public class EnergyTableModel extends DefaultTableModel {

    private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    private static final long serialVersionUID = 1128L;
    private ScanJob scanjob;
    /**
     * Compared by equals against UNITS in getValueInUnit; a string not found in UNITS leaves
     * energies unconverted.
     */
    private String unit = UNITS[0];
    /**
     * Index-aligned with UNITS: FACTORS[i] turns an energy in the first unit, whose factor is 1,
     * into UNITS[i].
     */
    private final static double[] FACTORS = {1, 2625.5, 627.509391, 27.2113845, 219474.63137};
    public final static String[] UNITS = {
        resBCbasics.getString("UNIT_HARTREE"),
        resBCbasics.getString("UNIT_KJ_MOL"),
        resBCbasics.getString("UNIT_KCAL_MOL"),
        resBCbasics.getString("UNIT_EV"),
        resBCbasics.getString("UNIT_1_CM")
    };
    /**
     * Row whose energy serves as zero for the energy column, or -1 for none; only setValueAt
     * changes it.
     */
    private int idActive = -1;

    /**
     * constructor
     * @param scanJob
     */
    public EnergyTableModel(ScanJob scanJob) {
        this.scanjob = scanJob;
    }

    @Override
    public int getRowCount() {
        if (this.scanjob == null) {
            return 0;
        }
        return this.scanjob.countJobs();
    }

    @Override
    public int getColumnCount() {
        // Columns are directory, reference flag, one value per scan coordinate and energy, so the
        // count is the number of coordinates plus 3. For example, 2 constraint scans give 5
        // columns, with values in 2 and 3 and energy in 4. Without constraint scans the number of
        // intdef lines of the first job is used, and otherwise a single value column gives 4.
        if (this.scanjob.countJobs() > 0) {
            if (this.scanjob.getNoOfConstraintScans() > 0) {
                return this.scanjob.getNoOfConstraintScans() + 3;
            } else if (this.scanjob.getSingleJob(0).getControlData() != null
                && this.scanjob.getSingleJob(0).getControlData().getControlField("intdef") != null
                && this.scanjob.getSingleJob(0).getControlData().getControlField("intdef").getContent().length() > 1) {
                return this.scanjob.getSingleJob(0).getControlData().getControlField("intdef").getContent().split(System.getProperty("line.separator")).length + 3;
            }
        }
        return 4;
    }

    @Override
    public Object getValueAt(int row, int column) {

        if (column == 0) {
            if (this.scanjob.getSingleJob(row).getWorkingDirectory() != null) {
                return this.scanjob.getSingleJob(row).getWorkingDirectory().getName();
            } else if (this.scanjob.getSingleJob(row).getWorkingDirectoryPath() != null) {
                return new File(this.scanjob.getSingleJob(row).getWorkingDirectoryPath()).getName();
            } else {
                return row;
            }
        } else if (column == 1) {
            // Only the row stored in idActive shows a tick, so the column acts as one radio group.
            if (row == this.idActive) {
                return true;
            } else {
                return false;
            }
        } else if (column < (this.getColumnCount() - 1)) {
            // Value column c reads intdef line c - 2, split on the platform line separator, and
            // takes its last space-separated token; for example, column 2 reads the first line.
            if (this.scanjob.getSingleJob(row).getControlData() != null
                && this.scanjob.getSingleJob(row).getControlData().getControlField("intdef") != null
                && this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent().trim().length() > 1) {

                // An empty line yields an empty last token, and the cell then shows 0.0.
                if (this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent()
                    .split(System.getProperty("line.separator"))[column - 2]
                    .split(" +")[this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent().split(System.getProperty("line.separator"))[column - 2].split(" +").length - 1].length() > 0) {
                    double trude = Double.NaN;
                    // Lines without "str" are used as read. Those containing "tor" are wrapped
                    // toward the range 0 to 360; for example, -30 becomes 330 and 400 becomes 40.
                    if (this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent().split(System.getProperty("line.separator"))[column - 2].indexOf("str") == -1) {
                        trude = Double.parseDouble(this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent()
                            .split(System.getProperty("line.separator"))[column - 2]
                            .split(" +")[this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent()
                            .split(System.getProperty("line.separator"))[column - 2].split(" +").length - 1]);

                        if (this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent().split(System.getProperty("line.separator"))[column - 2].indexOf("tor") != -1) {
                            if (trude < 0) {
                                trude = (360 + trude) % 360;
                            } else if (trude > 360) {
                                trude = trude % 360;
                            }
                        }
                    } else {
                        // Lines containing "str" are scaled by 0.5291772083; for example, 2.0
                        // becomes 1.0583544166.
                        trude = Double.parseDouble(this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent()
                                .split(System.getProperty("line.separator"))[column - 2]
                                .split(" +")[this.scanjob.getSingleJob(row).getControlData().getControlField("intdef").getContent()
                                .split(System.getProperty("line.separator"))[column - 2].split(" +").length - 1])
                                * 0.5291772083;
                    }
                    return trude;
                } else {
                    return 0.0;
                }
            } else if (this.scanjob.getNoOfConstraintScans() == (this.getColumnCount() - 3)) {
                return this.scanjob.getFixedValue(row, column - 2);
            } else {
                return this.scanjob.getValue(row);
            }
        } else {
            // Last column: the energy converted to the chosen unit and made relative to the ticked
            // row, if any.
            return this.getValueInUnit(this.scanjob.getSingleJob(row).getEnergyValue());
        }
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return resBTmoleX.getString("LAB_TH_SCAN_DIRECTORY");
        } else if (column == 1) {
            return resBTmoleX.getString("LAB_TH_ZERO");
        } else if (column < (this.getColumnCount() - 1)) {
            // The header of value column c names the (c - 1)-th constraint flagged isScan, counted
            // in constraint order; for example, column 3 names the second scan constraint. If
            // fewer scan constraints exist, the name part stays empty.
            if (this.scanjob.getControlData() != null
                && this.scanjob.getControlData().getMolecule() != null
                && this.scanjob.getControlData().getMolecule().getConstraintCount() >= column - 1) {
                int counter = 0;
                String internalCoord = "";
                for (int i = 0; i < this.scanjob.getControlData().getMolecule().getConstraintCount(); i++) {
                    if (this.scanjob.getControlData().getMolecule().getConstraint(i).isScan()) {
                        counter++;
                        if (column - 1 == counter) {
                            internalCoord = this.scanjob.getControlData().getMolecule().getConstraint(i).toShortString();
                            break;
                        }
                    }
                }
                // The html wrapper with a break lets the header render on two lines.
                return "<html> " + resBTmoleX.getString("LAB_TH_VALUE") + " <br>" + internalCoord + "</html>";
            } else {
                return resBTmoleX.getString("LAB_TH_VALUE");
            }
        } else {
            return resBTmoleX.getString("LAB_TH_ENERGY");
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return String.class;
        } else if (columnIndex == 1) {
            return Boolean.class;
        } else if (columnIndex < (this.getColumnCount() - 1)) {
            return Double.class;
        } else {
            return Double.class;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Ticking a row makes it the reference and unticking clears it. fireTableDataChanged runs
        // only on a real change and repaints every row, so the old tick disappears and all
        // energies are recomputed against the new reference. Edits to other columns are ignored.
        if (col == 1) {
            Boolean b = (Boolean) value;
            if (b) {
                if (this.idActive != row) {
                    this.idActive = row;
                    this.fireTableDataChanged();
                }
            } else {
                if (this.idActive != -1) {
                    this.idActive = -1;
                    this.fireTableDataChanged();
                }
            }
        }
    }

    /**
     * sets the unit used for the energy column
     * @param unit one of UNITS
     */
    public void setUnit(String unit) {
        // No change event is fired here, so the new unit appears when the cells are next read.
        this.unit = unit;
    }

    private double getValueInUnit(double value) {
        double result = value;
        // A linear search matches the unit by equals. With no match, the raw value is returned
        // without any reference shift.
        for (int i = 0; i < UNITS.length; i++) {
            if (this.unit.equals(UNITS[i])) {
                if (this.idActive > -1) {
                    // Example in kJ/mol: a value of -1.002 with a reference of -1.000 gives 2625.5
                    // × -1.002 - 2625.5 × -1.000 = -5.251, and the reference row itself gives 0.
                    result = FACTORS[i] * value - FACTORS[i] * this.scanjob.getSingleJob(this.idActive).getEnergyValue();
                } else {
                    result = FACTORS[i] * value;
                }
                break;
            }
        }
        return result;
    }
}
