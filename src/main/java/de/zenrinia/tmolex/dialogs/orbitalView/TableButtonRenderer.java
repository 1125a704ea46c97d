/*
 * Renders the Boolean quick and high-resolution cells as a button. True shows the OK icon with the
 * view tooltip and is always enabled; false shows the cogwheel icon with the calculate tooltip,
 * enabled according to enableButtons. One button and one label are reused for every cell, so each
 * call fully reconfigures the button.
 */
package de.zenrinia.tmolex.dialogs.orbitalView;

import de.zenrinia.cosmobasics.compounds.CbButton;
import de.zenrinia.cosmobasics.compounds.CbLabel;
import de.zenrinia.cosmobasics.constants.Resources;
import de.zenrinia.tmolex.TmoleX;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableButtonRenderer implements TableCellRenderer {


    private CbButton button;
    private CbLabel label;
    private boolean enable;

    public TableButtonRenderer() {

        
        button=new CbButton();
        label=new CbLabel("",17);
        enable=true;

    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

        // Non-Boolean values get the empty label.
        if (value instanceof Boolean) {
            if((Boolean)value)
            {
             button.setIcon(Resources.ICON_OK_16);
             button.setToolTipText(TmoleX.resBTmoleX.getString("TT_VIEW_PLV"));
             button.setEnabled(true);
            }
            else
            {
             button.setIcon(Resources.ICON_COGWHEEL_SPARK_16);
             button.setToolTipText(TmoleX.resBTmoleX.getString("TT_CALCULATE_PLV"));
             button.setEnabled(enable);
           }

          
           return button;
        } else 
        {
          return label;
        }

    }

    public void enableButtons(boolean enable)
    {
      // Takes effect when the false cells are next painted; true cells stay enabled regardless.
      this.enable=enable;
    }

    
}
