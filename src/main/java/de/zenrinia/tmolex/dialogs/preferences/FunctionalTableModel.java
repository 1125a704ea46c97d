/*
 * Shows the shared FunctionalList singleton as a read-only Swing table with six columns and one
 * row per functional. Column headers come from the TmoleX resource bundle. Every getValueAt call
 * reads the list again, so the table reflects whatever the list holds when it repaints; no row
 * data is cached here.
 */
package de.zenrinia.tmolex.dialogs.preferences;

import de.zenrinia.tmolex.TmoleX;
import de.zenrinia.tmolex.projects.FunctionalList;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class FunctionalTableModel extends AbstractTableModel
{
    private static final ResourceBundle resBTmoleX = TmoleX.resBTmoleX;
    /**
     * Header order must match the column index constants below and the cases in getColumnClass,
     * because getColumnName indexes this array directly.
     */
    private static final String cols[] =
        {resBTmoleX.getString("LAB_TH_FUNCTIONAL"),
         resBTmoleX.getString("LAB_TH_FAMILY"),
         resBTmoleX.getString("LAB_TH_PERIODIC"),
         resBTmoleX.getString("LAB_TH_EXCHANGE"),
         resBTmoleX.getString("LAB_TH_CORRELATION"),
         resBTmoleX.getString("LAB_TH_CITATION")};
    public final static int FUNCTIONAL = 0;
    final static int FAMILY = 1;
    final static int PERIODIC = 2;
    final static int EXCHANGE = 3;
    final static int CORRELATION = 4;
    final static int CITATION = 5;
    final static long serialVersionUID = 1128;

    public FunctionalTableModel()
    {
        super();
    }

    public int getRowCount()
    {
        // Calls size() twice; a size of zero or less is reported as zero rows.
        if (FunctionalList.getInstance().size() > 0)
			return FunctionalList.getInstance().size();
	        else
				return 0;
    }

    public int getColumnCount()
    {
        return cols.length;
    }

    /**
     * Each branch fetches the functional at this row from the singleton list and returns one
     * attribute of it; a column outside 0 to 5 yields an empty string instead of an exception.
     */
    public Object getValueAt(int row, int column)
    {
        if (column == FUNCTIONAL)
            return FunctionalList.getInstance().getFunctional(row).getName();
        if (column == FAMILY)
            return FunctionalList.getInstance().getFunctional(row).
                             getTypeAsString();
        // getColumnClass reports Boolean for this column, which lets JTable's default renderer
        // draw a checkbox.
        if (column == PERIODIC)
            return FunctionalList.getInstance().getFunctional(row).isPeriodic();
		if (column == EXCHANGE)
			return FunctionalList.getInstance().getFunctional(row).getExchangename();
		if (column == CORRELATION)
			return FunctionalList.getInstance().getFunctional(row).getCorrelationname();
		if (column == CITATION)
			return FunctionalList.getInstance().getFunctional(row).getCitation();
		return "";
    }

    /**
     * Empty on purpose in effect: isCellEditable always returns false, so JTable never routes user
     * edits here.
     */
    public void setValueAt(Object value, int row, int col)
    {

    }

    public String getColumnName(int column)
    {
        // No bounds check; a column outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return cols[column];
    }

    public Class getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0: return String.class;      // FUNCTIONAL is a string
            case 1: return String.class;      // FAMILY is a string
            case 2: return Boolean.class;     // PERIODIC is a boolean
			case 3: return String.class;      // EXCHANGE
			case 4: return String.class;      // CORRELATION
			case 5: return String.class;      // CITATION
            default: return Object.class;
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
       return false;
    }


}
