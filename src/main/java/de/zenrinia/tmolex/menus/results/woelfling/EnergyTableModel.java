/*
 * Supplies a table of step number and energy for each step of a ScanMovie, converting energies
 * from Hartree into the unit chosen with setUnit. When a reference step is stored in idActive,
 * every energy is shown relative to that step's energy.
 */
package de.zenrinia.tmolex.menus.results.woelfling;

import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobuild.concrete.ScanMovie;
import de.zenrinia.tmolex.TmoleX;

import java.util.ResourceBundle;

import javax.swing.table.DefaultTableModel;

/**
 * Table model listing the energy of each step of a scan movie in the selected unit.
 */

public class EnergyTableModel extends DefaultTableModel {
  private static final ResourceBundle resBCbasics = CbConfiguration.resBCbasics;
  private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

  private static final long serialVersionUID = 1128;
  private ScanMovie scanMovie;
  private String unit = EnergyTableModel.UNITS[0];

  // conversion factors from Hartree, in the order of UNITS
  private static final double[] FACTORS = new double[] {1.0, 2625.5, 627.509391, 27.2113845,
      219474.63137};

  /**
   * The unit string is matched against these entries by equals, so setUnit must receive one of
   * these exact strings; any other leaves values in Hartree.
   */
  static final String[] UNITS = {resBCbasics.getString("UNIT_HARTREE"),
      resBCbasics.getString("UNIT_KJ_MOL"), resBCbasics.getString("UNIT_KCAL_MOL"),
      resBCbasics.getString("UNIT_EV"), resBCbasics.getString("UNIT_1_CM")};

  /**
   * Index of the reference step; -1 means energies are absolute.
   */
  private int idActive = -1;

  public EnergyTableModel(ScanMovie scanMovie) {
    this.scanMovie = scanMovie;
  }

  /**
   * Returns one row per step of the scan movie.
   */
  public int getRowCount() {
    if (scanMovie != null && scanMovie.getSteps() != null) {

      return scanMovie.getSteps().length;
    } else {
      return 0;
    }
  }

  public int getColumnCount() {
    return 2;
  }

  /**
   * Column 0 and any column beyond 1 return the row index; column 1 returns the converted energy.
   */
  public Object getValueAt(int row, int column) {
    // show row numbers
    if (column == 0) {
      return row;
    } else if (scanMovie != null && column == 1) {
      return getValueInUnit(scanMovie.getSteps()[row].getEnergy());
    } else {
      return row;
    }
  }

  public String getColumnName(int column) {
    if (column == 0) {
      return resBTmoleX.getString("LAB_PATH_NO");
    } else if (column == 1) {
      return resBTmoleX.getString("LAB_TH_ENERGY");
    } else {
      return "";
    }
  }

  public Class getColumnClass(int columnIndex) {
    if (columnIndex == 0) {
      return Integer.class;
    } else if (columnIndex == 1) {
      return Double.class;
    } else {
      return Object.class;
    }
  }

  /**
   * Only column 1 reacts: true makes that row the reference and false clears it, and an event
   * fires only when the reference actually changes.
   */
  public void setValueAt(Object value, int row, int col) {
    if (col == 1) {
      Boolean b = (Boolean) value;
      if (b) {
        if (idActive != row) {
          idActive = row;
          this.fireTableDataChanged();
        }
      } else {
        if (idActive != -1) {
          idActive = -1;
          this.fireTableDataChanged();
        }
      }
    }
  }

  /**
   * With unit eV and a reference step at -1.01 Hartree, a step at -1.00 Hartree gives 27.2113845 ×
   * (-1.00) − 27.2113845 × (-1.01) ≈ 0.272 eV.
   */
  private double getValueInUnit(double value) {
    double result = value;
    for (int i = 0; i < UNITS.length; i++) {
      if (unit.equals(UNITS[i])) {
        if (this.idActive > -1) {
          result =
              FACTORS[i] * value - FACTORS[i] * scanMovie.getSteps()[idActive].getEnergy();
        } else {
          result = FACTORS[i] * value;
        }
        break;
      }
    }
    return result;
  }

  public void setUnit(String unit) {
    this.unit = unit;
  }
}
