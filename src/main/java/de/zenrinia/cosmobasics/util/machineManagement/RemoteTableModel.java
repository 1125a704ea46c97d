/*
 * Supplies the machine table's rows and ten columns from the working-copy machine list, mapping
 * each column index constant to one Machine property. The list is fetched lazily: getRowCount
 * reloads it whenever the working copy's size differs from the held list, and getValueAt and
 * setValueAt fetch it if it is still null. Only the server group, max CPU and total RAM columns
 * accept edits, and setValueAt writes them straight into the Machine. Group changes are also
 * reported to the ImportMachineInterface, which supplies the utilized CPU count as well.
 * setColumnWidth installs renderers, Integer editors and preferred widths after the JTable has
 * built its columns.
 */
package de.zenrinia.cosmobasics.util.machineManagement;

import de.zenrinia.cosmobasics.actions.machines.ImportMachineInterface;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.util.runExternal.Machine;
import de.zenrinia.cosmobasics.util.runExternal.MachineList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class RemoteTableModel extends AbstractTableModel  {

    /**
     * Column positions; cols, getColumnClass, getValueAt and setColumnWidth all rely on this
     * order.
     */
    public static final int INDEX_SERVER                = 0;
    public static final int INDEX_IP                    = 1;
    public static final int INDEX_SERVER_GROUP          = 2;
    public static final int INDEX_USER                  = 3;
    public static final int INDEX_WORK_DIRECTORY        = 4;
    public static final int INDEX_TURBOMOLE_DIR         = 5;
    public static final int INDEX_USE_MAX_CPU           = 6;
    public static final int INDEX_UTILIZED_CPU          = 7;
    public static final int INDEX_TOTAL_AVAILABLE_RAM   = 8;
    public static final int INDEX_QUEUE_USED            = 9;
    /**
     * Header labels are read from the resource bundle once, when the class loads; their order must
     * match the INDEX constants, and the array length fixes the column count at ten.
     */
    public static final String [] cols = {  CbConfiguration.resBCbasics.getString("LAB_TH_MACHINE"),
                                            CbConfiguration.resBCbasics.getString("LAB_TH_IP"),
                                            CbConfiguration.resBCbasics.getString("LAB_TH_SERVER_GROUP"),
                                            CbConfiguration.resBCbasics.getString("LAB_TH_USER"),
                                            CbConfiguration.resBCbasics.getString("LAB_TH_WORK_DIRECTORY"),
                                            CbConfiguration.resBCbasics.getString("LAB_TURBOMOLE_DIR"),
                                            CbConfiguration.resBCbasics.getString("LAB_TH_USE_MAX_CPU_SHORT"),
                                            CbConfiguration.resBCbasics.getString("LAB_TH_UTILIZED_CPU_SHORT"),
                                            CbConfiguration.resBCbasics.getString("LAB_TH_TOTAL_AVAILABLE_RAM_SHORT"),
                                            CbConfiguration.resBCbasics.getString("LAB_TH_QUEUE_USED_SHORT")};
    private static final long serialVersionUID = 1128;

    private String selectedMachineGroup;

    /**
     * Cached list that rows are read from; it is null until the first row count or cell access.
     */
    private MachineList modelMachineList;
    /**
     * Reports utilized CPUs per machine and is told when a machine's group changes.
     */
    private ImportMachineInterface importMachineInterface;

    public RemoteTableModel(String selectedMachineGroup, ImportMachineInterface importMachineInterface) {
        this.selectedMachineGroup = selectedMachineGroup;
        this.importMachineInterface = importMachineInterface;
    }

    public void setSelectedMachineGroup(String selectedMachineGroup) {
        this.selectedMachineGroup = selectedMachineGroup;
    }

    /**
     * Expects the table's column model to hold one column per model column, in model order, as a
     * JTable does when it creates its columns from this model.
     */
    public void setColumnWidth(JTable table) {
        TableColumn[] columns = new TableColumn[getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = table.getColumnModel().getColumn(i);
            // Each column gets its own renderer instance, so state a renderer leaves on its label,
            // such as the queue icon, stays within that column.
            columns[i].setCellRenderer(new RemoteTableRenderer());
            columns[i].setHeaderRenderer(new RemoteHeaderRenderer());
            
            // These two integer columns use the table's Integer editor, which turns the typed text
            // into an Integer so that setValueAt can cast it.
            if(i == INDEX_USE_MAX_CPU || i == INDEX_TOTAL_AVAILABLE_RAM){
               columns[i].setCellEditor(table.getDefaultEditor(Integer.class));
            }
            
            switch (i) {
                case INDEX_SERVER:
                    // Widths are preferred pixel sizes; they hold because the table turns
                    // auto-resize off.
                    columns[i].setPreferredWidth(120);
                    break;
                case INDEX_IP:
                    columns[i].setPreferredWidth(80);
                    break;
                case INDEX_SERVER_GROUP:
                    columns[i].setPreferredWidth(80);
                    break;
                case INDEX_USER:
                    columns[i].setPreferredWidth(80);
                    break;
                case INDEX_WORK_DIRECTORY:
                    columns[i].setPreferredWidth(100);
                    break;
                case INDEX_TURBOMOLE_DIR:
                    columns[i].setPreferredWidth(100);
                    break;
                case INDEX_USE_MAX_CPU:
                    columns[i].setPreferredWidth(60);
                    break;
                case INDEX_UTILIZED_CPU:
                    columns[i].setPreferredWidth(60);
                    break;
                case INDEX_TOTAL_AVAILABLE_RAM:
                    columns[i].setPreferredWidth(60);
                    break;
                case INDEX_QUEUE_USED:
                    columns[i].setPreferredWidth(60);
                    break;
                default:
                    columns[i].setPreferredWidth(20);
            }
        }
    }

    @Override
    public int getRowCount() {
        int size = 0;
        // An empty working copy gives zero rows without touching the cached list.
        if(MachineList.getWorkingCopyMachineList(false).size() > 0){
            // Only a size change triggers a reload; for example, with 5 machines cached and 6 in
            // the working copy, the list is refetched and 6 is returned, while the same count
            // keeps the cached reference.
            if (modelMachineList == null || MachineList.getWorkingCopyMachineList(false).size() != modelMachineList.size()) {
                setModelMachineList();
           }
            size = modelMachineList.size();
        }
        return  size;
    }

    /**
     * Can return null before getRowCount or a cell method has loaded the list.
     */
    public MachineList getModelMachineList() {
        return modelMachineList;
    }

    private void setModelMachineList() {
        modelMachineList = MachineList.getWorkingCopyMachineList(false);
    }

    @Override
    public int getColumnCount() {
        return cols.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (modelMachineList == null) {
            setModelMachineList();
        }
        // An empty list gives an empty string for every cell.
        if(modelMachineList.size() > 0){
           Machine machine = modelMachineList.getMachine(row);
           if(column == INDEX_SERVER){
               // Falls back to the login string when a machine has no identification.
               if(machine.getIdentification() != null){
                   return  String.valueOf(machine.getIdentification());
               }else{
                   return  String.valueOf(machine.getLoginString());
               }
           }else if(column == INDEX_IP){
               return  String.valueOf(machine.getName());
           }else if(column == INDEX_SERVER_GROUP){
               if(machine.getGroupName().trim().isEmpty()){
                   return "Default";
               }else{
                   return String.valueOf(machine.getGroupName());
               }
           }else if(column == INDEX_USER){
               return  String.valueOf(machine.getUser());
           }else if(column == INDEX_WORK_DIRECTORY){
               return  String.valueOf(machine.getWorkingPath());
           }else if(column == INDEX_TURBOMOLE_DIR){
               return String.valueOf(machine.getTurbodir());
           }else if(column == INDEX_USE_MAX_CPU){
               return machine.getMaxAvailCPU();
           }else if(column == INDEX_UTILIZED_CPU){
              // Comes from the interface rather than the Machine, so it shows whatever the owner
              // computes for that machine.
              return importMachineInterface.getUtilizedCpusForMachine(machine);
           }else if(column == INDEX_TOTAL_AVAILABLE_RAM){
              return machine.getTotalRAM();
           }else if(column == INDEX_QUEUE_USED){
              return machine.isQueue();
           }
        }
        // Also reached for a column index beyond the ten known ones.
        return  String.valueOf("");
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        if (modelMachineList == null) {
            setModelMachineList();
        }
        Machine machine = modelMachineList.getMachine(row);
        // Values are cast to the types getColumnClass declares for these columns.
        if(column == INDEX_USE_MAX_CPU){
            machine.setMaxAvailCPU((Integer)aValue);
        }else if(column == INDEX_TOTAL_AVAILABLE_RAM){
            machine.setTotalRAM((Integer)aValue);
        }else if(column == INDEX_SERVER_GROUP){
            machine.setGroupName((String) aValue);
            // Only a group change notifies the owner; CPU and RAM edits change the Machine without
            // a notice here.
            importMachineInterface.machineListHasChanged();
        }
        // AbstractTableModel's setValueAt has an empty body, so this call fires no change event.
        super.setValueAt(aValue, row, column); 
    }
    
    @Override
    public String getColumnName(int column) {
        return cols[column];
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case INDEX_SERVER:                  return String.class;
            case INDEX_IP:                  return String.class;
            case INDEX_SERVER_GROUP:        return String.class;
            case INDEX_USER:                return String.class;
            case INDEX_WORK_DIRECTORY:      return String.class;
            case INDEX_TURBOMOLE_DIR:       return String.class;
            case INDEX_USE_MAX_CPU:         return Integer.class;
            case INDEX_UTILIZED_CPU:        return Integer.class;
            case INDEX_TOTAL_AVAILABLE_RAM: return Integer.class;
            case INDEX_QUEUE_USED:          return Boolean.class;
            default:                        return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        /* Server Group, Max Cpu and Max Ram  should be editable*/
        return !(columnIndex != INDEX_SERVER_GROUP 
              && columnIndex != INDEX_USE_MAX_CPU 
              && columnIndex != INDEX_TOTAL_AVAILABLE_RAM);
    }
}
