/*
 * Lays out each IrrepExState as one column. The header is its name, row 0 holds its number of
 * excited states and row 1 what it is needed for. The constructor copies these strings into a
 * two-row cache that getValueAt reads. Edits to row 0 are written both to that cache and back into
 * the IrrepExState, so the caller's list sees them. setColumnWidth styles columns the table
 * already has, so it must run after this model is set on a table.
 */
package de.zenrinia.tmolex.menus.jobAttributes;

import de.zenrinia.tmolex.chemistry.IrrepExState;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial") public class IrrepTableModel extends AbstractTableModel {

    private ArrayList<IrrepExState> irrepExList = new ArrayList<IrrepExState>();
    private final ArrayList<ArrayList<String>> tableData = new ArrayList<ArrayList<String>>();
    private ArrayList<String> header = new ArrayList<String>();

    public IrrepTableModel(final ArrayList<IrrepExState> irrepExList) {
	this.irrepExList = irrepExList;
	header = new ArrayList<String>();
	setHeader();
	setTableData();
    }

    /**
     * Gives every column a fixed width of 70 pixels, with preferred, minimum and maximum all equal
     * so the user can't resize it. Cells and header get separate renderer instances. Columns are
     * fetched by index, so the table must already have as many columns as this model.
     */
    public void setColumnWidth(final JTable table) {
	final TableColumn[] columns = new TableColumn[getColumnCount()];
	for (int i = 0; i < columns.length; i++) {
	    columns[i] = table.getColumnModel().getColumn(i);
	    columns[i].setCellRenderer(new IrrepTableRenderer(false));
	    columns[i].setHeaderRenderer(new IrrepTableRenderer(true));
	    columns[i].setPreferredWidth(70);
	    columns[i].setMinWidth(70);
	    columns[i].setMaxWidth(70);
	}
    }

    private void setHeader() {
	header.clear();
	for (final IrrepExState irrep : irrepExList) {
	    header.add(irrep.getName());
	}
    }

    /**
     * Builds both rows in list order, so column i of each row belongs to irrepExList entry i. An
     * empty list gives two empty rows and zero columns.
     */
    private void setTableData() {
	tableData.clear();
	final ArrayList<String> noOfExStateList = new ArrayList<String>();
	final ArrayList<String> neededList = new ArrayList<String>();
	for (final IrrepExState irrepExState : irrepExList) {
	    noOfExStateList.add(irrepExState.getNoOfExState());
	    neededList.add(irrepExState.getNeededFor());
	}

	tableData.add(noOfExStateList);
	tableData.add(neededList);
    }

    @Override public String getColumnName(final int col) {
	return header.get(col);
    }

    @Override public int getRowCount() {
	return 2;
    }

    @Override public int getColumnCount() {
	return header.size();
    }

    @Override public boolean isCellEditable(final int row, final int column) {
	// Only the row with the number of excited states is editable
	if (row == 0) {
	    return true;
	} else {
	    return false;
	}
    }

    @Override public Object getValueAt(final int row, final int col) {
	return tableData.get(row).get(col);
    }

    /**
     * The cast assumes the editor returns a String. Only row 0 is editable, so the value is the
     * excited-state count and is also stored on the IrrepExState at the same column index.
     */
    @Override public void setValueAt(final Object aValue, final int row,
	    final int col) {
	tableData.get(row).set(col, (String) aValue);
	irrepExList.get(col).setNoOfExState((String) aValue);
    }

    class IrrepCellMouseListener extends MouseAdapter {
	protected JTable table;

	public IrrepCellMouseListener(final JTable table) {
	    this.table = table;
	}

	@Override public void mouseClicked(final MouseEvent me) {
	    final TableColumnModel colModel = table.getColumnModel();

	    // The index of the clicked column
	    final int columnModelIndex = colModel.getColumnIndexAtX(me.getX());
	    // getColumnIndexAtX gives -1 when the click lies past the last column. Otherwise the click
	    // starts editing row 0 of that column.
	    if (columnModelIndex < 0) {
		return;
	    }
	    final int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();

	    if (modelIndex < 0) {
		return;
	    }
	    table.editCellAt(0, modelIndex);
	}

	@Override public void mousePressed(final MouseEvent me) {
	}

	@Override public void mouseReleased(final MouseEvent me) {
	}

	@Override public void mouseEntered(final MouseEvent me) {
	}

	@Override public void mouseExited(final MouseEvent me) {
	}

    }
}
