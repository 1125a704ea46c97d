/*
 * Supplies a Swing table of SCF molecular orbitals, listed from the last orbital in the list to
 * the first, so row 0 shows the highest-numbered orbital. The constructor fixes the column layout
 * from onlyList. In that mode the table reads a fixed SCFMOList and offers a selection checkbox
 * plus quick and high-resolution columns. Otherwise it re-reads the orbitals from the job, or from
 * the active job of the project list, on every access, and lets the occupancy be edited. Selected
 * orbitals are kept in this model and turned into orbital-file maps for viewing.
 */
package de.zenrinia.tmolex.menus.Occupation;

import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.dialogs.orbitalView.TableButtonRenderer;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class MOTableModel extends AbstractTableModel{

	/**
	 * Header labels and the quick/high-resolution header texts matched in setColumnWidth come from
	 * this shared bundle.
	 */
	private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;

	protected ProjectList projectList;
	protected Job job;
	protected TmoleXMolecule molecule;
	protected SCFMOList moList;
	protected boolean onlyList = false;
	protected ArrayList<ORAtom> atomList;
	protected ArrayList<String> homoLumoList;
	final protected ArrayList<String> header = new ArrayList<String>();
	
	
	/**
	 * Indexed by getSpin()+1, so a spin of -1, 0 or 1 selects "b", "ab" or "a" respectively.
	 */
	private static final String[] spinChar = {"b","ab","a"};
	
	
	private static final long serialVersionUID = 1128L;

	/**
	 * Column indices are assigned in order by the constructor and are -1 for columns absent in the
	 * current mode. With onlyList the layout is selection 0 through high_res 9, ten columns in
	 * all. Without it the layout is no 0, spin 1, sym 2, energy_h 3, energy_ev 4, degeneracy 5,
	 * occupancy 6 and homo_lumo 7, eight columns in all.
	 */
	protected final int col_th_selection;
	protected final int col_th_no;
	protected final int col_th_spin;
	protected final int col_th_symmetry;
	protected final int col_th_energy_h;
	protected final int col_th_energy_ev;
	protected final int col_th_degeneracy;
	protected final int col_th_occupancy;
	protected final int col_th_homo_lumo;
	protected final int col_th_quick;
	protected final int col_th_high_res;
	
	/**
	 * Selection state lives only here and is tested with contains, so toggling a row depends on
	 * how SCFMO compares for equality.
	 */
	private final ArrayList<SCFMO> selectedOrbitals = new ArrayList<SCFMO>();
	/**
	 * The same list instance is cleared and refilled by every getSelectedOrbitalsNo call, so
	 * callers holding an earlier result see it change.
	 */
	private final ArrayList allSelectedOrbitalsNo = new ArrayList();
	/**
	 * Refreshed at the start of getValueAt and setValueAt, and afterwards read by
	 * getSelectedOrbitalsForView.
	 */
	private ArrayList <SCFMO> actMos;
	/**
	 * Keys with the same first file name count as equal under MyFileComparator, so a later put
	 * with such a key replaces the earlier label array.
	 */
	private final TreeMap<File[],String[]> allSelectedOrbitalsForView = new TreeMap<File[],String[]>(new MyFileComparator());

	 /*
	 * Constructor
	 */
	public MOTableModel(Job job, boolean onlyList) {
		// The delegated constructor runs while job is still null; the orbital list it stores is
		// only the starting value, because non-list mode reloads it from the job.
		this(job.getControlData().getMolecule().getMOList(), onlyList);
		this.job = job;
	}

	/*
	 * Constructor
	 */
	public MOTableModel(Job job) {
		this(job.getControlData().getMolecule().getMOList(), false);
		this.job = job;
	}
	
	/*
	 * Constructor
	 */
	public MOTableModel(SCFMOList moList, boolean onlyList) {
		int colNo;
		this.moList = moList;

		this.onlyList = onlyList;
		// colNo counts the columns added so far, and each present column takes its current value
		// as its index.
		header.clear();
		colNo = 0;
		if (onlyList) {
			header.add(resBTmoleX.getString("LAB_TH_SELECTION")); //$NON-NLS-1$
			col_th_selection = colNo++;
		} else
			col_th_selection = -1;

		header.add(resBTmoleX.getString("LAB_TH_NO")); //$NON-NLS-1$
		col_th_no = colNo++;			
		
		header.add(resBTmoleX.getString("LAB_TH_SPIN")); //$NON-NLS-1$
		col_th_spin = colNo++;

		header.add(resBTmoleX.getString("LAB_TH_SYM")); //$NON-NLS-1$
		col_th_symmetry = colNo++;
		
		header.add(resBTmoleX.getString("LAB_TH_ENERGY_H")); //$NON-NLS-1$
		col_th_energy_h = colNo++;
		
		if (!onlyList) {
			header.add(resBTmoleX.getString("LAB_TH_ENERGY_EV")); //$NON-NLS-1$
			col_th_energy_ev = colNo++;
		} else 
			col_th_energy_ev = -1;
		
		header.add(resBTmoleX.getString("LAB_TH_DEGENERACY")); //$NON-NLS-1$
		col_th_degeneracy = colNo++;
		
		header.add(resBTmoleX.getString("LAB_TH_OCCUPANCY")); //$NON-NLS-1$
		col_th_occupancy = colNo++;
		
		header.add(resBTmoleX.getString("LAB_TH_HOMO_LUMO")); //$NON-NLS-1$
		col_th_homo_lumo = colNo++;
		
		if (onlyList) {
			header.add(resBTmoleX.getString("LAB_TH_QUICK")); //$NON-NLS-1$
			col_th_quick = colNo++;
			
			header.add(resBTmoleX.getString("LAB_TH_HIGH_RESOLUTION")); //$NON-NLS-1$
			col_th_high_res = colNo++;
		}
		else {
			col_th_quick = -1;
			col_th_high_res = -1;
		}

	}
	
	/*
	 * Constructor
	 */
	public MOTableModel(ProjectList projectList) {
		// Seeds the list from projectList.getActJob(), while row and value lookups later go
		// through getActProject().getJobList().getActJob().
		this(projectList.getActJob().getControlData().getMolecule().getMOList(), false);
		this.projectList = projectList;
	}
	
	/*
	 * updateTable
	 */
	public void updateTable(SCFMOList scfMoList) {
		// Only swaps the list reference and fires no table event. In non-list mode the next
		// getValueAt replaces it with the job's list again.
		this.moList = scfMoList;
	}

	/*
	 * rowCount
	 */
	public int getRowCount() {
		// List mode counts the stored list, with a null list giving 0 rows. Otherwise the job is
		// refreshed from the project list first.
		if (onlyList) {
		  if (moList.getListOfMOs() != null)
			  return moList.getListOfMOs().size();
		  else
			  return 0;
		}
		else if (projectList != null)
		  job = projectList.getActProject().getJobList().getActJob();

		// Each null link in job, control data, molecule and MO list yields 0 rows. On success the
		// molecule field is cached, and setValueAt later relies on it for occupancy edits.
		if (job.getControlData() != null)
			if (job.getControlData().getMolecule() != null)
				if (job.getControlData().getMolecule().getMOList() != null) {
					 this.molecule = job.getControlData().getMolecule();
					 return this.molecule.getMOList().getNrOfMOs();
				}
		return 0;
	}

	/*
	 * columnCount
	 */
	public int getColumnCount() {
		return header.size();
	}
	
	/*
	 * setColumnWidth
	 */
	public void setColumnWidth(JTable jTable, TableButtonRenderer tableButtonRenderer) 
	{	
		// Assumes the table's column model still has the model's columns in model order, since
		// column i is matched against the col_th_ indices.
		TableColumn[] columns = new TableColumn[getColumnCount()];
		
		for (int i = 0; i < columns.length; i++) {
			columns[i] = jTable.getColumnModel().getColumn(i);
			if (onlyList) {
				columns[i].setHeaderRenderer(new MORenderer(moList, true, this));
				// Columns are recognised by their header text. Boolean columns, in this layout
				// only the selection column, keep the table's default checkbox renderer.
				if (columns[i].getHeaderValue().equals(resBTmoleX.getString("LAB_TH_QUICK")) ||
				    columns[i].getHeaderValue().equals(resBTmoleX.getString("LAB_TH_HIGH_RESOLUTION")))
					columns[i].setCellRenderer(tableButtonRenderer);
				else if ((jTable.getModel().getColumnClass(i)) != Boolean.class)
					columns[i].setCellRenderer(new MORenderer(moList, false, this));
			}
			else {		
				if (projectList == null) {
					columns[i].setHeaderRenderer(new MORenderer(job, true, this));
					columns[i].setCellRenderer(new MORenderer(job, false, this));
				} 
				else {
					columns[i].setHeaderRenderer(new MORenderer(projectList, true, this));
					columns[i].setCellRenderer(new MORenderer(projectList, false, this));
				}
			}
		
			
			// Absent columns hold -1 and never equal i, so the chain only sets widths for columns
			// that exist.
			if (i == col_th_selection) {
				columns[i].setPreferredWidth(40);
			}   
			else if (i == col_th_no) {
				columns[i].setPreferredWidth(40);
			}    
			else if (i == col_th_spin) {
				columns[i].setPreferredWidth(50);
			}    
			else if (i == col_th_symmetry) {
				columns[i].setPreferredWidth(80);
			}    
			else if (i == col_th_energy_h) {
				columns[i].setPreferredWidth(100);
			}    
			else if (i == col_th_energy_ev) {
				columns[i].setPreferredWidth(100);
			}    
			else if (i == col_th_degeneracy) {
				columns[i].setPreferredWidth(40);
			}
			else if (i == col_th_occupancy) {
				columns[i].setPreferredWidth(40);
			}
			else if (i == col_th_homo_lumo) {
				columns[i].setPreferredWidth(100);
			}
			else if (i == col_th_high_res) {
				columns[i].setPreferredWidth(40);
			}
			else if (i == col_th_quick) {
				columns[i].setPreferredWidth(40);
			}
		}
	}
	
	
	public int getCol_th_selection() {
		return col_th_selection;
	}
	public int getCol_th_no() {
		return col_th_no;
	}
	public int getCol_th_symmetry() {
		return col_th_symmetry;
	}
	public int getCol_th_energy_h() {
		return col_th_energy_h;
	}
	public int getCol_th_energy_ev() {
		return col_th_energy_ev;
	}
	public int getCol_th_degeneracy() {
		return col_th_degeneracy;
	}
	public int getCol_th_occupancy() {
		return col_th_occupancy;
	}
	public int getCol_th_homo_lumo() {
		return col_th_homo_lumo;
	}
	public int getCol_th_quick() {
		return col_th_quick;
	}
	public int getCol_th_high_res() {
		return col_th_high_res;
	}
	public int getCol_th_spin() {
		return col_th_spin;
	}
	/*
	 * getValueAt
	 */
	public Object getValueAt(int row, int column) {
		// Non-list mode reloads job, molecule and orbital list on every cell read, so the table
		// always follows the currently active job.
		if (!onlyList) {
			if (projectList != null) 
				job = projectList.getActProject().getJobList().getActJob();
			molecule = job.getControlData().getMolecule();
			moList = molecule.getMOList();
			actMos = moList.getListOfMOs();
		}
		else 
			actMos = moList.getListOfMOs();
			
		if (column == col_th_selection) {
			// Rows are reversed with index = rowCount - (row + 1). With 5 orbitals, row 0 reads
			// element 4 and row 4 reads element 0.
			return selectedOrbitals.contains(actMos.get(getRowCount() - (row + 1)));
		} 
		else if (column == col_th_no) {
			// The displayed number is 1-based from the bottom. With 5 orbitals, row 0 shows 5 and
			// row 4 shows 1.
			return getRowCount() - row;
		} 
		else if (column == col_th_spin) {
			return spinChar[actMos.get(getRowCount() - (row + 1)).getSpin()+1];
		} 
		else if (column == col_th_symmetry) {
			return actMos.get(getRowCount() - (row + 1)).getSymIndex() + 
					actMos.get(getRowCount() - (row + 1)).getSymmetry();
		} 
		else if (column == col_th_energy_h) {
			return actMos.get(getRowCount() - (row + 1)).getEigenVal();
		} 
		else if (column == col_th_energy_ev) {
			return actMos.get(getRowCount() - (row + 1)).getEigenVal_eV();
		} 
		else if (column == col_th_degeneracy) {
			return actMos.get(getRowCount() - (row + 1)).getMultiplicity();	
		} 
		else if (column == col_th_occupancy) {
			return actMos.get(getRowCount() - (row + 1)).getOccupation();
		} 
		else if (column == col_th_homo_lumo) {
			return actMos.get(getRowCount() - (row + 1)).getHomoLumoIndex();
		} 
		else if (column == col_th_quick) {
			return actMos.get(getRowCount() - (row + 1)).isHasQuickPlot();
		} 
		else if (column == col_th_high_res) {
			return actMos.get(getRowCount() - (row + 1)).isHasFinePlot();
		} 

		// Column indices outside the layout, including -1, fall through to a fresh placeholder
		// object.
		return new Object();
	}
	
	/**
	 * Returns a clone, so changes to the result do not reach the orbital list.
	 */
	public SCFMO getSCFMo(int row) {
		return (moList.getListOfMOs().get(getRowCount() - (row + 1))).clone();
	}

	
	/*
	 * setValueAt
	 */
	public void setValueAt(Object value, int row, int col) {
		// Only a project-list model reloads here. A job-based model uses the list and molecule
		// cached by the last getRowCount or getValueAt.
		if (projectList != null) {
			job = projectList.getActProject().getJobList().getActJob();
			molecule = job.getControlData().getMolecule();
			moList = molecule.getMOList();
			actMos = moList.getListOfMOs();
		}
		else 
			actMos = moList.getListOfMOs();
		// The value must be a Double because of the cast. The molecule is then told that its
		// orbital settings changed, with this model passed in.
		if (col == col_th_occupancy && !onlyList) {
			ArrayList<SCFMO> mos = molecule.getMOList().getListOfMOs();
			SCFMO mo = mos.get(getRowCount() - (row + 1)); 
			mo.setOccupation((Double)value);
			molecule.molistSettingsChanged(this);
		} else if (col == col_th_selection && onlyList) {
			// Adds only when not already present and removes only when present, so repeated clicks
			// never duplicate an entry.
			if ((Boolean)value == true && 
				!selectedOrbitals.contains(actMos.get(getRowCount() - (row + 1))))
					selectedOrbitals.add(actMos.get(getRowCount() - (row + 1)));
			else if ((Boolean)value==false && 
					selectedOrbitals.contains(actMos.get(getRowCount() - (row + 1))))
					selectedOrbitals.remove(actMos.get(getRowCount() - (row + 1)));
		}
		// AbstractTableModel's setValueAt does nothing; the full data-changed event repaints every
		// row, including the recomputed selection.
		super.setValueAt(value, row, col);

		fireTableDataChanged();
	}
	


	/*
	 * getColumnName
	 */
	public String getColumnName(int column) {
		return header.get(column);
	}
	
	/*
	 * getColumnClass
	 */
    public Class getColumnClass(int columnIndex) {
        // The class switch is hard-coded to the two layouts the constructor builds; adding or
        // moving a column means changing both places.
        switch(columnIndex){
        	case 0: {if (onlyList) return Boolean.class; else return Integer.class;}
            case 1: {if (onlyList) return Integer.class; else return String.class;}
            case 2: {if (onlyList) return String.class; else return String.class;}
            case 3: {if (onlyList) return String.class; else return Double.class;}
            case 4: {if (onlyList) return Double.class; else return Double.class;}
            case 5: {if (onlyList) return Integer.class; else return Integer.class;}
            case 6: {if (onlyList) return Double.class; else return Double.class;}
            case 7: {if (onlyList) return String.class; else return String.class;}
            case 8: {if (onlyList) return Boolean.class; else return Object.class;}
            case 9: {if (onlyList) return Boolean.class; else return Object.class;}
            case 10: {if (onlyList) return Object.class; else return Object.class;}
        }
        return Object.class;
    }

    public void clearSelection() {
        selectedOrbitals.clear();
    }

    public boolean hasSelectedOrbitals() {
        return (selectedOrbitals.size() > 0);
    }

    /**
     * Collects the displayed 1-based numbers of checked rows from top to bottom. Without a
     * selection column the result stays empty.
     */
    public ArrayList getSelectedOrbitalsNo() {
        allSelectedOrbitalsNo.clear(); //clean list before start
        for (int i = 0; i < getRowCount(); i++) {
            if (col_th_selection!=-1)
                if ((Boolean)getValueAt(i, col_th_selection))
                    allSelectedOrbitalsNo.add(getValueAt(i, col_th_no));
        }
        return allSelectedOrbitalsNo;
    }

    /**
     * label[0] is the fixed-width row text and is also passed to job.getOrbitalFiles to locate the
     * files. This needs job set, which happens only in the Job constructors.
     */
    public TreeMap<File[],String[]> getSelectedOrbitalsForView() {
        allSelectedOrbitalsForView.clear(); //clean list before start
        for (int i = 0; i < getRowCount(); i++) {
            String[] label = new String[2];
            if (col_th_selection!=-1)
                if ((Boolean)getValueAt(i, col_th_selection)) {
                    label[0] = getRowAsString(i);
                    label[1] = " " + getValueAt(i, col_th_symmetry) + " " +getValueAt(i,col_th_homo_lumo) + (
                                getSCFMo(i).isHasFinePlot() ? "(High Resolution)" : "");
                    // The fine plot is preferred over the quick plot, and selected rows with
                    // neither flag are left out of the map.
                    if (actMos.get(getRowCount() - (i + 1)).isHasFinePlot()) {
                        allSelectedOrbitalsForView.put(job.getOrbitalFiles(label[0], false, true), label);
                    } else if (actMos.get(getRowCount() - (i + 1)).isHasQuickPlot()) {
                        allSelectedOrbitalsForView.put(job.getOrbitalFiles(label[0], false, false), label);
                    }
                }
        }
        return allSelectedOrbitalsForView;
    }

    /**
     * Unlike getSelectedOrbitalsForView, this ignores the rows' plot flags and requests files of
     * the chosen quality for every checked row.
     */
    public TreeMap<File[],String[]> getSelectedOrbitalsForViewinQuality(boolean highQuality) {
        allSelectedOrbitalsForView.clear(); //clean list before start
        for (int i = 0; i < getRowCount(); i++) {
            String[] label = new String[2];
            if (col_th_selection!=-1)
                if ((Boolean)getValueAt(i, col_th_selection)) {
                    label[0] = getRowAsString(i);
                    label[1] = " " + getValueAt(i, col_th_symmetry) + " " +getValueAt(i,col_th_homo_lumo) + (
                                highQuality? "(high-res)" : "(quick)");
                    if (highQuality) {
                        allSelectedOrbitalsForView.put(job.getOrbitalFiles(label[0], false, true), label);
                    } else {
                        allSelectedOrbitalsForView.put(job.getOrbitalFiles(label[0], false, false), label);
                    }
                }
        }
        return allSelectedOrbitalsForView; }

	/*
	 * isCellEditable
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Occupancy is editable only outside list mode and the checkbox only inside it, and no
        // other cell can be edited.
        if (columnIndex == col_th_occupancy && !onlyList)
            return true;
        else if (columnIndex == col_th_selection && onlyList)
            return true;
        else
            return false;
    }

    /**
     * The formats require a Double energy and occupancy and an Integer degeneracy, matching
     * getColumnClass. For example, an energy of -0.5 becomes "-0.5000" right-aligned in 14
     * characters.
     */
    public String getRowAsString(int row) {
        String s = "";

        s += String.format("%8s",getValueAt(row, col_th_spin ).toString());
        s += String.format("%10s",getValueAt(row, col_th_symmetry ).toString());
        s += String.format("%14.4f",getValueAt(row, col_th_energy_h ));
        s += String.format("%8d",getValueAt(row, col_th_degeneracy ));
        s += "  " + String.format("%8.0f",getValueAt(row, col_th_occupancy ));
        s += "  " + String.format("%10s",getValueAt(row, col_th_homo_lumo ));

        return s;
    }



    /*
     * Orders file arrays by the name of their first file; null or empty arrays compare as equal
     */
    class MyFileComparator implements Comparator<File[]> {

		/**
		 * The comparison is by the name of the first file only, so arrays whose first names match
		 * count as equal even if their other files differ.
		 */
		public int compare(File[] fileXarray, File[] fileYarray){
			if(fileXarray == fileYarray) return 0;
			if(fileXarray == null && fileYarray == null) return 0;
			// A single null or empty array compares as equal to any key, so a put with it can
			// overwrite an existing entry.
			if(fileXarray == null || fileYarray == null) return 0;
			if (fileXarray.length <= 0 || fileYarray.length <= 0) return 0;
				
			final String fileXName = fileXarray[0].getName();
			final String fileYName = fileYarray[0].getName();

			return fileXName.compareTo(fileYName);
		}
	}
  }
