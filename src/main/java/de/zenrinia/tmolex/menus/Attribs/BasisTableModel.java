/*
 * Supplies a Swing table with one row per atom of the active job's molecule. The columns are the
 * atom number, element symbol, basis set name, ECP, mass, nuclear charge and the count of
 * Cartesian basis functions. Each call reaches the molecule again, through the project list,
 * active project, job list, active job and control data, so the table follows whichever job is
 * currently active. getRowCount returns 0 when the job has no control data, and getValueAt assumes
 * it has some.
 */
package de.zenrinia.tmolex.menus.Attribs;

import de.zenrinia.tmolex.ORio.BasisReader;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.projects.ProjectList;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class BasisTableModel
  extends AbstractTableModel
{
  private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
  private TmoleXMolecule molecule;
  private ProjectList projectList;
  /**
   * Reloaded from the molecule on every getRowCount and getValueAt call; only its size is read
   * here.
   */
  private ArrayList atomList;
  private static final String[] cols = { resBTmoleX.getString("LAB_TH_NUMBER"), resBTmoleX.getString("LAB_TH_ELEMENT"), resBTmoleX.getString("LAB_TH_BASIS_SET"), resBTmoleX.getString("LAB_TH_BASIS_SET_ECP"), resBTmoleX.getString("LAB_TH_MASS"), resBTmoleX.getString("LAB_TH_NUCLEAR_CHARGE"), resBTmoleX.getString("LAB_TH_BASIS_FUNCTIONS") };
  private static final long serialVersionUID = 1128L;
  public static final int COL_NUM = 0;
  public static final int COL_ELEMENT = 1;
  public static final int COL_BASIS_SET = 2;
  public static final int COL_ECP = 3;
  public static final int COL_MASS = 4;
  public static final int COL_NUC_CHARGE = 5;
  public static final int COL_BASIS_FUNC = 6;
  
  public BasisTableModel(ProjectList projectList)
  {
    this.projectList = projectList;
  }
  
  public int getRowCount()
  {
    // Without control data there is no molecule, so the table is shown empty rather than failing.
    if (projectList.getActProject().getJobList().getActJob().getControlData() != null)
    {
      this.molecule = projectList.getActProject().getJobList().getActJob().getControlData().getMolecule();
      this.atomList = this.molecule.getAtoms();
      return this.atomList.size();
    }
    return 0;
  }
  
  public int getColumnCount()
  {
    return cols.length;
  }
  
  public Object getValueAt(int row, int column)
  {
    // This has no control-data check, because JTable only asks for rows below getRowCount, which
    // is 0 in that case.
    this.molecule = projectList.getActProject().getJobList().getActJob().getControlData().getMolecule();
    this.atomList = this.molecule.getAtoms();
    if (column == 0) {
      // Numbering is 1-based, so row 0 shows 1.
      return new Integer(row + 1);
    }
    if (column == 1) {
      return this.molecule.getAtom(row).getElement().getSymbol();
    }
    if (column == 2) {
      // Element columns read getAtom(row), while basis columns read getORAtom(row); both lists are
      // indexed by the same row.
      return this.molecule.getORAtom(row).getBasis().getName();
    }
    if (column == 3) {
      return BasisReader.convertEcp(this.molecule.getORAtom(row).getBasis().getECP());
    }
    if (column == 4) {
      return new Double(this.molecule.getAtom(row).getElement().getMass());
    }
    if (column == 5) {
      return new Integer(this.molecule.getAtom(row).getElement().getNumber());
    }
    // Every column past 5 lands here, not only column 6.
    return new Integer(this.molecule.getORAtom(row).getBasis().getNumberOfCartesianBF());
  }
  
  public String getColumnName(int column)
  {
    return cols[column];
  }
  
  /**
   * The classes match what getValueAt returns for each column, so JTable picks number renderers
   * for columns 0, 4, 5 and 6; unknown indices get Object.
   */
  public Class getColumnClass(int columnIndex)
  {
    switch (columnIndex)
    {
    case 0: 
      return Integer.class;
    case 1: 
      return String.class;
    case 2: 
      return String.class;
    case 3: 
      return String.class;
    case 4: 
      return Double.class;
    case 5: 
      return Integer.class;
    case 6: 
      return Integer.class;
    }
    return Object.class;
  }
}
