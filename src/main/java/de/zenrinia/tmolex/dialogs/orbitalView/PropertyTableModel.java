/*
 * Table model over a list of viewer properties with five columns: a selection checkbox, the label,
 * the file name, and two booleans for quick and high resolution derived from each property's
 * resolution flag. The constructor builds the localized header and assigns column indices in the
 * order the headers are added; getColumnClass, isCellEditable and the renderers rely on those
 * indices. Checked rows are kept in selectedPropertyList, which setValueAt updates and which
 * getValueAt, isSelected and getSelectedProperties read.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ViewerProperty;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class PropertyTableModel extends AbstractTableModel {

    /**
     * Held by reference, so row i of the table is element i of the caller's list.
     */
    private final ArrayList<ViewerProperty> propertyList;
    protected final ArrayList<String> header;
    protected final int col_th_selection;
    protected final int col_property_name;

    protected final int col_file_name;
    protected final int col_th_quick;
    protected final int col_th_high_res;

    /**
     * Checked properties in the order they were checked; membership is tested with contains and
     * remove, that is, through equals.
     */
    private final ArrayList<ViewerProperty> selectedPropertyList=new ArrayList<ViewerProperty>();

    public PropertyTableModel(Job job, ArrayList<ViewerProperty> propertyList) {

        this.propertyList=propertyList;
        // Each column index is the running counter at the moment its header is added, giving 0 to
        // 4 in this order.
        int no=0;
        header=new ArrayList<String>();
        header.add(TmoleX.resBTmoleX.getString("LAB_TH_SELECTION"));
        col_th_selection=no++;
        header.add(TmoleX.resBTmoleX.getString("LAB_TH_PLOT_PROPERTY_NAME"));
        col_property_name=no++;
        header.add(TmoleX.resBTmoleX.getString("LAB_TH_PROPERTY_FILE_NAME"));
        col_file_name=no++;
        header.add(TmoleX.resBTmoleX.getString("LAB_TH_QUICK"));
        col_th_quick=no++;
        header.add(TmoleX.resBTmoleX.getString("LAB_TH_HIGH_RESOLUTION"));
        col_th_high_res=no++;
     }

    /**
     * A null list gives an empty table.
     */
    public int getRowCount() {
        if (propertyList != null)
            return propertyList.size();
        else
            return 0;
    }

    public int getColumnCount() {
        return header.size();
    }

        /**
         * The quick and high-res columns are found by header text and get the shared button
         * renderer. Other non-Boolean columns get a PropertyTableRenderer, while the Boolean
         * selection column keeps the table's default renderer. Preferred widths are then set per
         * column index.
         */
        public void setColumnWidth(JTable jTable, TableButtonRenderer tableButtonRenderer) {

        TableColumn[] columns = new TableColumn[getColumnCount()];

        for (int i = 0; i < columns.length; i++) {
            columns[i] = jTable.getColumnModel().getColumn(i);

            if (columns[i].getHeaderValue().equals(TmoleX.resBTmoleX.getString("LAB_TH_QUICK")) || columns[i].getHeaderValue().equals(TmoleX.resBTmoleX.getString("LAB_TH_HIGH_RESOLUTION")))
            {
                columns[i].setCellRenderer(tableButtonRenderer);
            } else
            if(getColumnClass(i)!=Boolean.class) 
            columns[i].setCellRenderer(new
                    PropertyTableRenderer(false, this));

            if (i == col_th_selection)
                columns[i].setPreferredWidth(50);
	     else
             if (i == col_property_name)
                columns[i].setPreferredWidth(200);
             else
             if (i == col_file_name)
                columns[i].setPreferredWidth(100);
             else
             if (i == col_th_high_res)
                columns[i].setPreferredWidth(50);
             else
             if (i == col_th_quick)
                columns[i].setPreferredWidth(50);

        }
        
    }

    public boolean isSelected(int i)
    {
       // The row must be a valid index into propertyList, or get throws.
       if(selectedPropertyList.contains(propertyList.get(i)))
         return true;

       return false;
    }

    public int getCol_th_selection() {
        return col_th_selection;
    }

    public int getCol_property_name() {
        return col_property_name;
    }

    public int getCol_file_name() {
        return col_file_name;
    }

    public int getCol_th_quick() {
        return col_th_quick;
    }

    public int getCol_th_high_res() {
        return col_th_high_res;
    }



    public Object getValueAt(int row, int column) {

        // Quick is true for RED_RESOLUTION or RED_AND_NORMAL_RESOLUTION, high-res for
        // NORMAL_RESOLUTION or RED_AND_NORMAL_RESOLUTION, so a RED_AND_NORMAL_RESOLUTION property
        // shows true in both. Unknown columns get a new placeholder Object.
        if (column==col_th_selection)
            return (selectedPropertyList.contains(propertyList.get(row)));
         else
        if (column==col_property_name)
            return (propertyList.get(row).getLabelText());
        else
        if (column==col_file_name)
            return (propertyList.get(row).getFilename());
        else 
        if (column==col_th_quick)
            return (propertyList.get(row).getResolution()==ViewerProperty.RED_RESOLUTION || propertyList.get(row).getResolution()==ViewerProperty.RED_AND_NORMAL_RESOLUTION);
        else
        if (column==col_th_high_res)
            return (propertyList.get(row).getResolution()==ViewerProperty.NORMAL_RESOLUTION || propertyList.get(row).getResolution()==ViewerProperty.RED_AND_NORMAL_RESOLUTION);
        else
            return (new Object());
    }

  

    public void setValueAt(Object value, int row, int col) {

        if (col == col_th_selection)
        {
            // Only the selection column changes state. Adding checks contains first, so a property
            // is stored at most once; the value is unboxed, so a null value throws.
            if ((Boolean) value == true && !selectedPropertyList.contains(propertyList.get(row)))
            {
                selectedPropertyList.add(propertyList.get(row));
            } else if ((Boolean) value == false && selectedPropertyList.contains(propertyList.get(row))) 
            {
                selectedPropertyList.remove(propertyList.get(row));
            }
        } 

        // AbstractTableModel's setValueAt does nothing; the data-changed event makes listening
        // tables refresh every row.
        super.setValueAt(value, row, col);
        fireTableDataChanged();
    }

    public String getColumnName(int column) {
        return header.get(column);
    }

    public Class getColumnClass(int columnIndex) {
        // The hard-coded indices match the header order set up in the constructor; Boolean columns
        // get checkbox rendering and editing from JTable by default.
        switch (columnIndex) {
            case 0:
                return (Boolean.class);
            case 1:
                return (String.class);
            case 2:
                return (String.class);

            case 3:
                return (Boolean.class);

            case 4:
                return (Boolean.class);

            default:
                return Object.class;
        }
    }

   
    /**
     * Clears only the checked list and fires no table event, so the checkboxes update on the next
     * repaint.
     */
    public void clearSelection()
    {
     selectedPropertyList.clear();
    }
    
    /**
     * Returns the live list, so callers see and can change the model's selection.
     */
    public ArrayList<ViewerProperty> getSelectedProperties()
    {
      return selectedPropertyList;
    }

 public boolean hasSelectedProperties()
 {
   return selectedPropertyList.size()>0;
 }



    /**
     * Only the selection checkbox is editable; the button columns are display only.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
         if(columnIndex == col_th_selection)
        return true;

        return false;

  } 

   
}
