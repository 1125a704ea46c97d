/*
 * Serves the atoms of the active job's molecule to a seven-column JTable: number, element symbol,
 * x, y and z coordinates, and the fixed-cartesian and fixed-internal flags. Each call finds the
 * molecule again through the project list (active project, then active job, then control data), so
 * the table follows whichever job is current. Positions are divided by the current display unit
 * when read and multiplied by it when written. Edits to the element, the coordinates and the
 * fixed-cartesian flag go straight into the molecule, and element and coordinate edits notify it
 * so that the views refresh.
 */
package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.chemistry.Element;
import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.TmoleXRessources;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.projects.ProjectList;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/*
 * Die ATCOTableModel Klasse verwaltet das TableModel des JTables fuer das
 * ATCOPanel
 */
public class ATCOTableModel extends AbstractTableModel
{
	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
	ProjectList projectList;
	/**
	 * This field is overwritten by every getRowCount, getValueAt and setValueAt, so it only holds
	 * the result of the latest lookup.
	 */
	TmoleXMolecule molecule;
	// Columns' names
	  private final static String[] cols = { resBTmoleX.getString("LAB_TH_NUMBER"), 
              resBTmoleX.getString("LAB_TH_ELEMENT"), resBTmoleX.getString("LAB_TH_X"), 
                      resBTmoleX.getString("LAB_TH_Y"),
	      resBTmoleX.getString("LAB_TH_Z"), resBTmoleX.getString("LAB_TH_FIXED_CARTESIAN"),
	      resBTmoleX.getString("LAB_TH_FIXED_INTERNAL") };
	private static final long serialVersionUID = 1128L;
	  
	public ATCOTableModel(ProjectList projectList) 
	{
		this.projectList = projectList;
	}
	
	
	
	/**
	 * Setzt die aktuelle Projektliste
	 * 
	 * @param projectList
	 *            Die aktuelle Projektliste
	 */
	public void setProjectList (ProjectList projectList) 
	{
		this.projectList = projectList;
	}

	public int getRowCount() 
	{
		// An empty project list, or a job without control data, gives zero rows and an empty
		// table; getValueAt and setValueAt do not repeat these checks.
		if (projectList.getSize() > 0) {
			if (projectList.getActProject().getJobList().getActJob().getControlData() != null) {
				molecule = projectList.getActProject().getJobList().getActJob()
				.getControlData().getMolecule();
				return molecule.getAtomCount();
			} else return 0;
		} else return 0;
	}

	public int getColumnCount() {
	    return cols.length;
	}

	public Object getValueAt(int row, int column) {
		
		molecule = projectList.getActProject().getJobList().getActJob()
		.getControlData().getMolecule();
		// When the row has no atom, every column returns a placeholder (0, "no atom", NaN or
		// false) instead of reading an atom.
		if (molecule.getAtom(row) != null) {
			double unit = TmoleXRessources.getCurrentUnit();
			double[] pos = molecule.getAtom(row).getPosition();
			
			if (column == 0) {
	    	  return Integer.valueOf(row + 1);
	      } else if (column == 1) {
	    	  return molecule.getAtom(row).getElement().getSymbol();
	      } else if (column == 2) {
	    	  // Converts to the display unit and rounds to four decimals: with pos[0] = 1.23456789
	    	  // and unit 1.0, 12345.6789 rounds to 12346, which gives 1.2346.
	    	  double value = pos[0] / unit * 10000.0;
	    	  value = Math.round(value);
	    	  value = value / 10000.0;
	    	  return Double.valueOf(value);
	      } else if (column == 3) {
	    	  double value = pos[1] / unit * 10000.0;
	    	  value = Math.round(value);
	    	  value = value / 10000.0;
	    	  return Double.valueOf(value);
	      } else if (column == 4) {
	    	  double value = pos[2] / unit * 10000.0;
	    	  value = Math.round(value);
	    	  value = value / 10000.0;
	    	  return Double.valueOf(value);
	      } else if (column == 5) {
	    	  return Boolean.valueOf(molecule.getORAtom(row).isFixCartesian()); 
	      } else {
	    	  return Boolean.valueOf(molecule.getORAtom(row).isFixInternalCoord());
	      }
		} else {
			if (column == 0) {
		    	  return 0;
		      } else if (column == 1) {
		    	  return "no atom";
		      } else if (column == 2) {
		    	  return Double.NaN;
		      } else if (column == 3) {
		    	  return Double.NaN;
		      } else if (column == 4) {
		    	  return Double.NaN;
		      } else if (column == 5) {
		    	  return Boolean.valueOf(false); 
		      } else {
		    	  return Boolean.valueOf(false);
		      }	
		}
	}
	  public void setValueAt(Object value, int row, int col) {
		  molecule = projectList.getActProject().getJobList().getActJob()
		  .getControlData().getMolecule();
		  double unit = TmoleXRessources.getCurrentUnit();
		  // A checkbox edit in column 5 sets the atom's fixed-cartesian flag directly; no molecule
		  // event is fired for it.
		  if (col == 5) {
			  Boolean fix = (Boolean)value;
			  if (fix.booleanValue()) {
				  molecule.getORAtom(row).setFixCartesian(true);
			  } else {
				  molecule.getORAtom(row).setFixCartesian(false);
			  }
		  } else if (col == 1) {
			  String strElement = ((String) value);
			  // The typed symbol is resolved to an Element, and the new element is compared with
			  // the atom's current one below.
			  Element newElement = PSE.getElement(strElement);
			  ORAtom orAtom;
			  molecule.getAtom(row);
			  // The update below needs an ORAtom. If the stored atom is not one, getORAtom
			  // supplies it; otherwise the atom is cast.
			  if (!(molecule.getAtom(row) instanceof ORAtom)) {
				  orAtom = molecule.getORAtom(row);
			  } else {
				  orAtom = (ORAtom) molecule.getAtom(row);  
			  }
			  // The update runs only when the element really changes: the element is replaced, the
			  // MOs may be cleared, the bonds are rebuilt and listeners are notified.
			  if (orAtom.getElement() != newElement) {
				  try {
		   				molecule.setNewElement(newElement, 
		   						orAtom, null);
		   				molecule.getAtom(row).setElement(newElement);
		   				} catch (Exception e) {
		  				// A failure is shown only when its message contains cbas and the job level
		  				// is above 2, or contains jbas and the job is RI. Other exceptions pass
		  				// silently, and the steps below still run.
		  				if ((e.getMessage().indexOf("cbas") != -1) && 
		  						(projectList.getActProject().getJobList().getActJob().
		 			  				getJobType().getLevel() > 2)) {
		 					JOptionPane.showMessageDialog(
		 			 			ErrorInformationFrame.getMainAppWindow(), e.getMessage());
		   				} else if ((e.getMessage().indexOf("jbas") != -1) && 
			  					(projectList.getActProject().getJobList().getActJob().
			  							getJobType().isRi())) {
					  JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(), e.getMessage());
		   				}
					}
					
					// If the molecule has molecular orbitals, they are replaced by an empty
					// SCFMOList, with the ecp field's active state passed along, and a message
					// tells the user.
					if (molecule.getMOList().getNrOfMOs() > 0) {
				molecule.setMOList(new SCFMOList(),
						projectList.getActProject().getJobList().getActJob().getControlData().getControlField("ecp").isActive());
						JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
								resBTmoleX.getString("MESS_ELEMENT_CHANGED_MOPAC"));
					}
					
					// Bonds are rebuilt for the new element before coordsChanged tells listeners
					// about the change.
					molecule.setBonds();
					molecule.coordsChanged(this);
					
					
			  }
		  } else if (col == 2) {
			  // This is the inverse of the division in getValueAt: an entry of 1.5 with unit 0.5
			  // stores 0.75.
			  molecule.getORAtom(row).setCoordX(((Double)value).doubleValue() * unit);
			  // MOLECULECHANGED makes ATCOTable cancel any running cell edit.
			  molecule.fireMoleculeChangedEvent(MoleculeEvent.MOLECULECHANGED);
		  } else if (col == 3 ) {
			  molecule.getORAtom(row).setCoordY(((Double)value).doubleValue() * unit);
			  molecule.fireMoleculeChangedEvent(MoleculeEvent.MOLECULECHANGED);
		  } else if (col == 4 ) {
			  molecule.getORAtom(row).setCoordZ(((Double)value).doubleValue() * unit);
			  molecule.fireMoleculeChangedEvent(MoleculeEvent.MOLECULECHANGED);
		  }
		  
		  super.setValueAt(value, row, col);
	  }
	 
	  
	  
	  
	  
	  @Override
	public String getColumnName(int column) {
		  return cols[column];
	  }

	  /**
	   * The class given for each column lets JTable choose matching renderers and editors, for
	   * example a checkbox for the Boolean columns.
	   */
	  public Class getColumnClass(int columnIndex)
	  {
		  switch (columnIndex) {
		        case 0: return Integer.class;
		        case 1: return String.class;
		        case 2: return Double.class;
		        case 3: return Double.class;
		        case 4: return Double.class;
		        case 5: return Boolean.class;
		        case 6: return Boolean.class;
		        default: return Object.class;
	        }
	  }
	  
	  @Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	    {
	    
	    	// Only columns 1 to 5 can be edited: element, x, y, z and fixed-cartesian. The row
	    	// number and the fixed-internal flag are read-only.
	    	if (columnIndex > 0 && columnIndex < 6) return true;
	    	return false;
	    }

}
