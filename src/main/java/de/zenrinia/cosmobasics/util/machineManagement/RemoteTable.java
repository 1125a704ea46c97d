/*
 * Shows the working-copy machine list as a sortable, single-selection table inside a scroll pane,
 * and passes user actions on it to the owning MachineManagementPanel. The constructor wires
 * together the model, the sorter, the column setup and a mouse listener. The mouse listener points
 * the workload action at the selected machine and opens MachinesPopupMenu, whose item clicks come
 * back to actionPerformed. Popup and menu paths look machines up by the server column text of the
 * selected view row, while a double click takes the machine straight from the model's list by
 * converted index.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.compounds.CbPanel;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;
import de.zenrinia.cosmobasics.util.runExternal.ShowWorkloadAction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class RemoteTable extends CbPanel implements ActionListener {

    private final JTable                                tableMachines;
    private final JScrollPane                        spElements;
    private final RemoteTableModel            tablemodel;
    private final TableRowSorter <TableModel>     sorter;
    private final JPopupMenu                            popup;
    private final MachineManagementPanel        parentDialog;
    private final ShowWorkloadAction         showWorkloadAction;

    private static final long serialVersionUID = 1127;

    /**
     * Fetched once at construction and used only to look machines up by identification; the rows
     * themselves come from the model's own list.
     */
    private final MachineList                    machineList;


    public RemoteTable(MachineManagementPanel parentDialog, String selectedMachineGroup) {
        this.parentDialog = parentDialog;
        machineList = MachineList.getWorkingCopyMachineList(false);
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        spElements = new JScrollPane();

        tablemodel = new RemoteTableModel(selectedMachineGroup, parentDialog);
        tableMachines = new JTable(tablemodel);
        // Must run after the JTable exists, because it reads the column model the table built from
        // the model's columns.
        tablemodel.setColumnWidth(tableMachines);

        sorter = new TableRowSorter<>();
        tableMachines.setRowSorter(sorter);
        // With auto-resize off, the preferred widths from setColumnWidth are kept and the scroll
        // pane scrolls sideways instead of squeezing the columns.
        tableMachines.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        sorter.setModel(tableMachines.getModel());
        // Re-sorts when the model reports updates, so under an active sort an edited row moves to
        // its new place.
        sorter.setSortsOnUpdates(true);
	//Set table attributes
        tableMachines.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableMachines.setCellSelectionEnabled(true);
        // This Integer default editor is the same instance setColumnWidth puts on the max CPU and
        // RAM columns, so the table hears when those edits stop or are cancelled.
        tableMachines.getDefaultEditor(Integer.class).addCellEditorListener(tableMachines);
        // Created without a machine; maybeShowPopup sets the selected machine on it before the
        // popup can show.
        showWorkloadAction = new ShowWorkloadAction(null, parentDialog);
        //Popupmenu initialisieren
        popup = new MachinesPopupMenu(this, parentDialog, showWorkloadAction);

        //Listener for popupmenu
        PopupListener popupListener = new PopupListener();
        tableMachines.addMouseListener(popupListener);

        spElements.setViewportView(tableMachines);

        //Set component
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        add(spElements, gbc);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Menu items are told apart by their visible text, so the popup's labels must come from
        // the same resource keys compared here.
        if(e.getSource() instanceof JMenuItem){
            String text = ((JMenuItem) e.getSource()).getText();
            if(CbConfiguration.resBCbasics.getString("MI_ADD_MACHINE").equals(text)){
                parentDialog.createNewActMachine();
            }else if(CbConfiguration.resBCbasics.getString("BTN_COPY_MACHINE").equals(text)){
                // JTable.getValueAt takes view indices, so sorting does not change which machine
                // is found for the selected row.
                Machine m = machineList.getMachineByIdentification((String) tableMachines.getValueAt(tableMachines.getSelectedRow(), RemoteTableModel.INDEX_SERVER));
                if(!m.getIdentification().equals("new machine") && !m.getIdentification().equals("user@machine")){
                    // The panel's counter is post-incremented: this copy gets the current number
                    // and the next copy gets one more.
                    parentDialog.setFields(m.getCopyForNew(MachineManagementPanel.lfdNoMachine++));
                    parentDialog.activateNewActMachine();
                }
            }else if(CbConfiguration.resBCbasics.getString("BTN_DELETE_MACHINE").equals(text)){
                if(tableMachines.getSelectedRow() > -1){
                    parentDialog.deleteMachine(machineList.getMachineByIdentification((String) tableMachines.getValueAt(tableMachines.getSelectedRow(), RemoteTableModel.INDEX_SERVER)));
                    // Tells the sorter that every row changed, so its view mapping is rebuilt
                    // after the row count shrank.
                    sorter.allRowsChanged();
                    repaint();
                }
            }
        }
    }
        
    class PopupListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            //Maus rechts
            if (e.getButton() == MouseEvent.BUTTON3) {
                maybeShowPopup(e);
            } else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1) {
                if (tableMachines.getSelectedRow() > -1) {
                    // Unlike the lookups by name, this converts the view row to a model index and
                    // takes the machine from the model's list directly.
                    parentDialog.treeSelectionChanged(tablemodel.getModelMachineList().getMachine(tableMachines.convertRowIndexToModel(tableMachines.getSelectedRow())));
                }
            }
        }

        /**
         * Popup triggers fire on press on some platforms and on release on others, so press and
         * release are both checked.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (tableMachines.getSelectedRow() > -1) {
                // Runs on every checked mouse event that has a selection, so the workload action
                // follows the selected machine even when no popup opens.
                Machine actMachine = machineList.getMachineByIdentification((String) tableMachines.getValueAt(tableMachines.getSelectedRow(), RemoteTableModel.INDEX_SERVER));
                showWorkloadAction.setMachine(actMachine);
                if (e.isPopupTrigger()) {
                    //immer den CellEditor beenden
                    if(tableMachines.isEditing() && tableMachines.getCellEditor() != null){
                        tableMachines.getCellEditor().stopCellEditing();
                    }
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    public void updateTableModel(String selectedMachineGroup) {
        // The model only stores the new group; the repaint that follows revalidates and redraws
        // the table.
        tablemodel.setSelectedMachineGroup(selectedMachineGroup);
        repaint();
    }

    @Override
    public void repaint() {
        // Calls can arrive before the constructor has assigned the fields, so the table is touched
        // only once the model exists.
        if (tablemodel != null) {
            tableMachines.revalidate();
            tableMachines.repaint();
        }
        super.repaint();
    } 

    public int getSeletedMachinesCount() {
        return tableMachines.getSelectedRowCount();
    }

    /**
     * Each entry is looked up by the server column text of one selected view row; with the single
     * selection set in the constructor, the list holds at most one machine.
     */
    public ArrayList <Machine> getSeletedMachines() {
        ArrayList <Machine> mList = new ArrayList<>();
        if (tableMachines.getSelectedRowCount() > 0) {
            for (int i = 0; i < tableMachines.getSelectedRowCount(); i++) {
                Machine selMachine = machineList.getMachineByIdentification((String) tableMachines.getValueAt(tableMachines.getSelectedRows()[i], RemoteTableModel.INDEX_SERVER));
                mList.add(selMachine);
            }
        }
        return mList;
    }
}
