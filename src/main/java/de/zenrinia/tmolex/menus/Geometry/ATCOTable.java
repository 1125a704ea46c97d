package de.zenrinia.tmolex.menus.Geometry;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.chemistry.MoleculeToolkit;
import de.zenrinia.tmolex.chemistry.ORAtom;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Die ATCOTable Klasse verwaltet die ATCO Tabbed Pane
 */
public class ATCOTable extends TmolexPanel implements ListSelectionListener
{
  private final JTable tableAtoms;
  private final JScrollPane spElements;
  private final ATCOTableModel tablemodel;
  private final TableRowSorter<TableModel> sorter;
  private ArrayList<BasicAtom> atomList;
  private final ATCOTabbedPanePopUpMenu popup;
  private static final long serialVersionUID = 1127L;
  /**
   * While true, valueChanged and stateChanged return at once. It is set around a programmatic
   * clearSelection so that clearing the table does not write back to the atoms.
   */
  private boolean DISABLE_EVENTS = false;
  /**
   * Set by valueChanged when the selection starts in the table. The next draw then skips copying
   * the molecule selection into the table, and resets the flag.
   */
  private boolean selectionHere = false;
  
  /**
   * Konstruktor der ATCOTable Klasse.
   * 
   * @param projectList
   *            Liste der geöffneten Projekte
   */
  public ATCOTable(ProjectList projectList) 
  {
    super(projectList);
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    spElements = new JScrollPane();
    
    tablemodel = new ATCOTableModel(projectList);
    tableAtoms = new JTable(tablemodel);
    
    // The sorter is created empty and the model is attached afterwards. setSortsOnUpdates re-sorts
    // rows whenever the model reports updates.
    sorter = new TableRowSorter<>();
    tableAtoms.setRowSorter(sorter);
    sorter.setModel(tableAtoms.getModel());
    sorter.setSortsOnUpdates(true);
   
    // Seven columns, matching ATCOTableModel. Columns 0 to 4 (number, element, x, y, z) use
    // ATCORenderer, columns 5 and 6 (fixed flags) use the boolean renderer. Number and element are
    // narrowed to 30 pixels.
    TableColumn[] columns = new TableColumn[7];
    
    for (int i = 0; i < columns.length; i++) {
        columns[i] = tableAtoms.getColumnModel().getColumn(i);
        if (i < 5) {
            columns[i].setCellRenderer(new ATCORenderer());
        } 
        if (i > 4) {
            columns[i].setCellRenderer(new ATCORendererBoolean());
        }
        if (i == 0 | i == 1) {
            columns[i].setPreferredWidth(30);
        } 
      }
    tableAtoms.setRowSelectionAllowed(true);
    tableAtoms.getSelectionModel().addListSelectionListener(this);

    MyPopupMenuListener popupMenuListener = new MyPopupMenuListener();
    popup = new ATCOTabbedPanePopUpMenu(popupMenuListener);
    PopupListener popupListener = new PopupListener();
    tableAtoms.addMouseListener(popupListener);
 
    
    spElements.setViewportView(tableAtoms);

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    add(spElements, gbc);
  }
  
  
  
  /*
   * Uebernimmt die Atomauswahl des Molekuels in die Tabelle, sofern die
   * Auswahl nicht gerade aus der Tabelle selbst stammt
   */
  @Override
  public void draw()
  {
    super.draw();
    // The row sorter keeps the row count it was last told of: tell it when the atoms changed.
    sorter.allRowsChanged();
    if (!selectionHere) {
    if (tablemodel.getRowCount() > 0) {
    	// The listener is detached while the selection is rebuilt. Otherwise clearSelection and
    	// addRowSelectionInterval would fire valueChanged and write a partial selection back to
    	// the atoms.
    	tableAtoms.getSelectionModel().removeListSelectionListener(this);
    			tableAtoms.clearSelection();
    			atomList = projectList.getActProject().getJobList()
    					.getActJob().getControlData().getMolecule().getAtoms();
    	    	// Rows are mapped to atoms by index only when the counts agree; otherwise the
    	    	// selection stays cleared.
    	    	if (atomList.size() == tableAtoms.getRowCount()) {
    	    		for (int i = 0; i < atomList.size(); i++) {
        			if (atomList.get(i).isSelected()) {
        				tableAtoms.addRowSelectionInterval(tableAtoms.convertRowIndexToView(i), tableAtoms.convertRowIndexToView(i));
        			} else {
        				if (tableAtoms.getSelectedRows().length > 0) {
        					int selIntSize = tableAtoms.getSelectedRows().length - 1;
        					for (int k = selIntSize; k >= 0; k--) {
        						if (tableAtoms.getSelectedRows()[k] == tableAtoms.convertRowIndexToView(i)) {
        							tableAtoms.removeRowSelectionInterval(tableAtoms.convertRowIndexToView(i), tableAtoms.convertRowIndexToView(i));
        							
        						}
        					}
        				}
        			}
        		}
        }
    	tableAtoms.getSelectionModel().addListSelectionListener(this);
    	
    }	
    } else {
    	// This selection came from the table itself, so one resync is skipped and the flag is
    	// cleared.
    	selectionHere = false;
    }
    		tableAtoms.revalidate();
    		tableAtoms.repaint();
    			
    	}
  

    
  public int [] getSelectedRows () {
	  int[] rows = tableAtoms.getSelectedRows();
	  for (int i = 0; i < rows.length; i++) rows[i] = tableAtoms.convertRowIndexToModel(rows[i]);
	  return rows;
  }
  
  public int getIndex (int index) {
	  
	    ORAtom atom = molecule.getORAtom(tableAtoms.getSelectedRow());
      return molecule.indexOf(atom);
  }
  
  /**
   * Markierte Atome aus der Tabelle und dem aktuellen Molekuel loeschen
   */
  private void deleteAtoms()
  {
    // Iterates from the end so that removing an atom does not shift the indexes of atoms not yet
    // visited.
    for (int i = molecule.getAtoms().size() - 1; i >= 0; i--) {
      BasicAtom atom = molecule.getAtoms().get(i);
      if (atom.isSelected()) molecule.removeAtom(atom, false);
    }
    molecule.resetMolecule(true);

    tableAtoms.clearSelection();
    draw();
  }
  
  
  /**
   * Freeze or unfreeze selected atoms
   * 
   * @param freeze
   * 		flag if atoms should be frozen or unfrozen
   */
  private void freezeUnfreezeAtoms(boolean freeze) {
	  // Selected row numbers are converted to model indexes before indexing into getORAtoms.
	  int[] indexiesOfSelectedAtoms = tableAtoms.getSelectedRows();
	  for (int i = 0; i < tableAtoms.getSelectedRowCount(); i++) {
			(molecule.getORAtoms().get(tableAtoms.convertRowIndexToModel(indexiesOfSelectedAtoms[i])))
			.setFixCartesian(freeze);
	  }
	  draw();
  }
  /**
   * Verbundene Atome markieren
   */
  private void markBondPartners() 
  {
    // Without bond data there are no partners to select, so warn and leave the selection as it is.
    if (molecule.getBonds().isEmpty())  {
      String text = resBTmoleX.getString("MESS_NO_BOND_INFORMATION_AVAILABLE");
      JOptionPane.showMessageDialog(this, text, resBCbasics.getString("DT_WARNING"),
              JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    MoleculeToolkit.selectBondPartners(molecule);
    draw();
  }
  
    /**
     * Innere Klasse, die das PopupMenue fuer die Atome setzt
     *
     *
     */
    class PopupListener extends MouseAdapter 
    {
    	
        /**
         * The popup trigger is checked on both press and release, because platforms differ in
         * which event carries it.
         */
        @Override
        public void mousePressed (MouseEvent e) 
        {
          maybeShowPopup(e);
        }
	  
        @Override
        public void mouseReleased(MouseEvent e) 
        {
          maybeShowPopup(e);
        }
	  
        /**
         * Popup Menue anzeigen; Einfrieren/Auftauen wird je nach Zustand der
         * selektierten Atome aktiviert
         *
         * @param e Event des klickens
         */
        private void maybeShowPopup(MouseEvent e) 
        {
          if (e.isPopupTrigger()) {
        	int[] indexiesOfSelectedAtoms = tableAtoms.getSelectedRows();
        	// Both items start disabled. Each selected atom enables the item that would change it:
        	// a fixed atom enables unfreeze, a free one enables freeze. A mixed selection enables
        	// both; an empty selection leaves both disabled.
        	ATCOTable.this.popup.setEnabledFreezeCartesianAllSelectedAtoms(false);
        	ATCOTable.this.popup.setEnabledUnfreezeCartesianAllSelectedAtoms(false);
        	
        	for (int i = 0; i < tableAtoms.getSelectedRowCount(); i++) {
    			
        		boolean isSelectedAtomCartesian = 
      				(molecule.getORAtoms().get(tableAtoms.convertRowIndexToModel(indexiesOfSelectedAtoms[i]))).isFixCartesian();
        		
      		  if (isSelectedAtomCartesian) {
      				ATCOTable.this.popup.setEnabledUnfreezeCartesianAllSelectedAtoms(true);
      			} else {
      				ATCOTable.this.popup.setEnabledFreezeCartesianAllSelectedAtoms(true);
      			}
      		}
        	
        	popup.show(e.getComponent(), e.getX(), e.getY());
          }
	    }
    }
    
    /* 
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
    	// Intermediate events during a drag are ignored; only the final selection is copied.
    	if (e.getValueIsAdjusting()) return;
      if (DISABLE_EVENTS) return;
      // Atom i is matched with the table row that shows it; an atom beyond the rows the table
      // knows counts as not selected. Each atom's selected flag is set to match its row, and the
      // molecule is notified only when at least one flag actually changed.
      atomList = molecule.getAtoms();
      boolean change = false;
      // Marks the selection as coming from the table so that the following draw does not rebuild
      // it.
      selectionHere = true;
      for (int i = 0; i < atomList.size(); i++) {
        BasicAtom atom = atomList.get(i);
   
        if (i < tableAtoms.getRowCount() && tableAtoms.isRowSelected(tableAtoms.convertRowIndexToView(i))) {
          if (!atom.isSelected()) {
            atom.setSelected(true);
            change = true;
          }
        } else {
          if (atom.isSelected()) {
            atom.setSelected(false);
            change = true;
          }
        }
      }
      if (change) molecule.selectionChanged(this);
    }
    
    
    public void stateChanged(ChangeEvent e) 
    {
      if (DISABLE_EVENTS) return;
    }
    
    
    @Override
    public void projectChanged(CbProjectEvent pe)
    {
      super.projectChanged(pe);
    }
    
    
    @Override
    public void moleculeChanged(MoleculeEvent me)
    {
      super.moleculeChanged(me);
      // bei Ereignistyp MOLECULECHANGED eine laufende Zellbearbeitung abbrechen
      if (me.getType() == MoleculeEvent.MOLECULECHANGED 
              && tableAtoms.getCellEditor() != null) {
          // MOLECULECHANGED is the event setValueAt fires after a coordinate edit. Cancelling
          // discards any running edit so the editor does not write an old value over the new
          // data.
          tableAtoms.getCellEditor().cancelCellEditing();
      }        
      // A hidden panel does not redraw; it records the pending change in eventPending instead.
      if (isShowing()) {
        draw();
      } else {
        eventPending = true;
      }
    }
    
    /**
     * Innere Klasse, die die Aktionen fuer das PopUpMenue vollzieht
     *
     *
     */
    class MyPopupMenuListener implements ActionListener 
    {
        public void actionPerformed(ActionEvent ae) 
        {
          // Actions are dispatched by comparing the item text with bundle labels. If two items
          // shared a label, both would reach the first matching branch.
          String text = ((JMenuItem) ae.getSource()).getText();
	  
          if (resBTmoleX.getString("MI_DELETE_SELECTED_ATOMS").equals(text)) {
            deleteAtoms();
          }
          else if (resBTmoleX.getString("MI_SELECT_BOND_PARTNERS").equals(text)) {
            markBondPartners();
          }
          else if (resBTmoleX.getString("MI_DESELECT_ALL").equals(text)) {
            // The molecule is already deselected, so the table is cleared with events suppressed
            // and valueChanged does nothing.
            molecule.setAllSelected(false);
            DISABLE_EVENTS = true;
            tableAtoms.clearSelection();
            DISABLE_EVENTS = false;
          } else if (resBTmoleX.getString("MI_SELECT_ALL").equals(text)) {
        	molecule.setAllSelected(true);
          } else if (resBTmoleX.getString("MI_SELECT_ALL_CARTESIAN_FIXED").equals(text)) {
            molecule.setAllFixedCartesianSelected();
          } else if (resBTmoleX.getString("MI_FREEZE_CARTESIAN_ALL_SELECTED").equals(text)) {
            freezeUnfreezeAtoms(true);
          } else if (resBTmoleX.getString("MI_UNFREEZE_CARTESIAN_ALL_SELECTED").equals(text)) {
        	freezeUnfreezeAtoms(false);
          }
	} 
    }    
    
}
