/*
 * Holds the vibration table's rows as lists of strings and exposes six fixed columns whose
 * localized titles come from the header list. The panel passes the row list at construction and
 * later through setVibList, which fires a full data change so the JTable reloads. getValueAt reads
 * cells straight from the row lists, so every row must hold at least as many entries as there are
 * columns. setColumnWidth installs renderers and preferred widths on a table built on this model.
 */
package de.zenrinia.cosmobuild.gui.properties;

import de.zenrinia.cosmobasics.constants.CbConfiguration;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

class VibrationTableModel extends AbstractTableModel {

    /**
     * Column positions matching the order of the header entries.
     */
    public static final int INDEX_NO = 0;
    public static final int INDEX_SYMMETRY = 1;
    public static final int INDEX_FREQUENCY = 2;
    public static final int INDEX_IR_INTENSITY = 3;
    public static final int INDEX_IR = 4;
    public static final int INDEX_RAMAN = 5;


    /**
     * Its size sets getColumnCount, which is six after setHeader.
     */
    private final ArrayList<String> header = new ArrayList<>();
    private ArrayList<ArrayList<String>> vibrationList;
    
    /*
     * Default constructor
     */
    public VibrationTableModel(ArrayList<ArrayList<String>> vibrationList) {
        this.vibrationList = vibrationList;
        setHeader();
    }
    
    /*
     * The matrix header
     */
    protected void setHeader() {
        this.header.clear();
        // Each title is prefixed with a space.
        this.header.add(" "+CbConfiguration.resBCbasics.getString("LAB_TH_NO"));
        this.header.add(" "+CbConfiguration.resBCbasics.getString("LAB_TH_SYMMETRY"));
        this.header.add(" "+CbConfiguration.resBCbasics.getString("LAB_TH_FREQUENCY"));
        this.header.add(" "+CbConfiguration.resBCbasics.getString("LAB_TH_IR_INTENSITY"));
        this.header.add(" "+CbConfiguration.resBCbasics.getString("LAB_TH_IR"));
        this.header.add(" "+CbConfiguration.resBCbasics.getString("LAB_TH_RAMAN"));
    }
    
    /*
     * Sets size of tablecolumns
     * 
     * @param 	table   the table to set the column sizes
     */
    public void setColumnWidth(JTable table) {
        // set column width
        TableColumn[] columns = new TableColumn[this.getColumnCount()];
        
        // Each column gets its own header renderer and its own cell renderer instance.
        for(int i=0; i < columns.length; i++) {
            columns[i] = table.getColumnModel().getColumn(i);
            columns[i].setHeaderRenderer(new VibrationTableRenderer(true));
            columns[i].setCellRenderer(new VibrationTableRenderer(false));
            //set preferred width of each column
            switch(i) {
                case 0:
                    columns[i].setPreferredWidth(35);
                    break;
                case 1:
                    columns[i].setPreferredWidth(35);
                    break;
                case 2:
                    columns[i].setPreferredWidth(65);
                    break;
                case 3:
                    columns[i].setPreferredWidth(65);
                    break;
                case 4:
                    columns[i].setPreferredWidth(35);
                    break;
                case 5:
                    columns[i].setPreferredWidth(35);
                    break;
                // Reached only if the header grows beyond six columns.
                default:
                    columns[i].setPreferredWidth(30);
                    break;
            }
        }
    }

    /*
     * @see AbstractTableModel #getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        return header.get(column);
    }
        
    /*
     * Sets the given vibration list
     * 
     * @param	list
     */
    public void setVibList(ArrayList<ArrayList<String>> vibrationList) {
        this.vibrationList = vibrationList;
        // A full data change makes the JTable reread the row count and every cell.
        fireTableDataChanged();
    }
    
    /*
     * @see AbstractTableModel #getRowCount()
     */
    @Override
    public int getRowCount() {
        return this.vibrationList.size();
    }

    /*
     * @see AbstractTableModel #getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return this.header.size();
    }

    /*
     * @see AbstractTableModel #getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ArrayList<String> vib = vibrationList.get(rowIndex);
        // Throws if a row has fewer entries than the requested column index.
        return vib.get(columnIndex);
    }
}
