/*
 * Cell renderer for the text columns of PropertyTableModel, created by its setColumnWidth. It
 * aligns cells by the model's column indices, centring the selection and resolution columns and
 * left-aligning the name and file name, and it formats values by their runtime type.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertyTableRenderer extends DefaultTableCellRenderer {

    /**
    *
    * serialversion ID for Serializable class
    *
    */
    private static final long serialVersionUID = 1124L;

    private boolean onlyList = false;
    private boolean isHeader = false;
    private DecimalFormat formatter = new DecimalFormat();
    
    private final PropertyTableModel propertyTableModel;
    
    public PropertyTableRenderer(boolean isHeader, PropertyTableModel propertyTableModel) {
        super();
         this.propertyTableModel=propertyTableModel;
        this.isHeader = isHeader;

    }

    /**
    *
    * Method which Renders the Table-Cells
    *
    */
    public Component getTableCellRendererComponent(JTable table, Object label, boolean isSelected, boolean hasFocus, int row, int column) {

        // The superclass sets colours and the focus border and calls setValue, so alignment is
        // applied afterwards to the returned label.
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);

        if (column == propertyTableModel.getCol_th_selection() || column == propertyTableModel.getCol_th_high_res() || column == propertyTableModel.getCol_th_quick())
            component.setHorizontalAlignment(CENTER);
        else if (column ==  propertyTableModel.getCol_property_name() ) {

            component.setHorizontalAlignment(LEFT);
            
        } else if (column == propertyTableModel.getCol_file_name()) {
            component.setHorizontalAlignment(LEFT);
        } 
        
        return component;
    }

    /**
     * Doubles use the default DecimalFormat pattern. Values of other types, including null, leave
     * the text as it was.
     */
    public void setValue(Object value) {

        if (value instanceof Double) {
            String strValue = formatter.format(value);

            setText(strValue);
        } else if (value instanceof String) {
            setText((String) value);
        } else if (value instanceof Integer) {
            setText(String.valueOf((Integer) value));
        } else if (value instanceof Boolean) {
            setText(String.valueOf((Boolean) value));
        }
    }

}
