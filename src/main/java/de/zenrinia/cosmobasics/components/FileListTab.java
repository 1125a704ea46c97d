/*
 * Shows a list of files as a scrollable table. The constructor turns each element of the given
 * list into a File from its toString value and wraps them in a FileListTableModel, shown by a
 * JTable with three rendered columns. changeData replaces the model's data and notifies the table.
 * getSelectedFiles reads column 0 of each selected row back as strings. Every RightMousable method
 * throws UnsupportedOperationException, and listeners passed to addMouseEventListener are only
 * stored here.
 */
package de.zenrinia.cosmobasics.components;

import de.zenrinia.cosmobasics.events.MouseEventListener;
import de.zenrinia.cosmobasics.events.RightMousable;
import de.zenrinia.cosmobasics.model.FileListTableModel;
import de.zenrinia.cosmobasics.render.CTRenderer;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class FileListTab extends JScrollPane implements RightMousable {

    private static final long serialVersionUID = 1L;
    public JTable table;
    public FileListTableModel dm;
    private final JTableHeader header;
    /**
     * Kept without duplicates; nothing in this class reads the listeners back.
     */
    private final ArrayList<MouseEventListener> mouseEventlistener = new ArrayList();

    public FileListTab(List myFileList) {
        ArrayList<File> files = new ArrayList();
        for (int r = 0; r < myFileList.size(); r++) {
            // Only each element's toString value is used as a path, so any element type works but
            // a null element throws.
            String fPath = myFileList.get(r).toString();
            files.add(new File(fPath));
        }
        dm = new FileListTableModel(files);

        table = new JTable(dm);

        // Requires the model to have at least three columns, since getColumn throws for a missing
        // index.
        TableColumn[] columns = new TableColumn[3];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = table.getColumnModel().getColumn(i);
            if (i < columns.length) {
                columns[i].setCellRenderer(new CTRenderer());
            }
            // Preferred widths are 180, 100 and 80 pixels for columns 0, 1 and 2.
            if (i == 0) {
                columns[i].setPreferredWidth(180);
            } else if (i == 1) {
                columns[i].setPreferredWidth(100);
            } else if (i == 2) {
                columns[i].setPreferredWidth(80);
            }
        }

        header = table.getTableHeader();
        // With reordering off, view column 0 stays the model's first column, which
        // getSelectedFiles reads.
        header.setReorderingAllowed(false);
        // Enabling cell selection turns on both row and column selection; switching columns off
        // afterwards leaves whole-row selection.
        table.setCellSelectionEnabled(true);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setShowGrid(false);
        this.setViewportView(table);
    }

    @Override
    public String saveFile(boolean b, String ext, int limitWindows) {
        // Unsupported here: this method and the other RightMousable methods below always throw.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String saveFile(boolean b) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean getMultiSelected() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getSelectedFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean selectTheFocus(Point p) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public JComponent getParentComponent() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * to add a event-listener to the panel
     *
     * @param mel
     */
    public void addMouseEventListener(MouseEventListener mel) {
        if (mouseEventlistener != null) {
            // Duplicates are detected by equals, so the same listener added twice is stored once.
            if (!mouseEventlistener.contains(mel)) {
                mouseEventlistener.add(mel);
            }
        }
    }

    /**
     * set the multi-selection mode for the table-list
     *
     * @param enable
     */
    public void setMultiSelectionEnabled(boolean enable) {
        if (enable) {
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
    }

    /**
     * change the data in the filelist-tabel
     *
     * @param files
     */
    public void changeData(ArrayList<File> files) {
        this.dm.setData(files);
        // Makes the JTable re-query all rows; JTable also clears its selection on this full-data
        // event.
        this.dm.fireTableDataChanged();
    }

    /**
     * get the selected rows in the table
     *
     * @return List with all selected filenames
     */
    public List getSelectedFiles() {
        List<String> fileList = new ArrayList();
        String filename;
        // Empty when nothing is selected, so the method then returns an empty list.
        int[] selectedRows = table.getSelectedRows();
        for (int a = 0; a < table.getSelectedRowCount(); a++) {
            // Takes the toString of the first column's value, so the strings are whatever the
            // model shows there.
            filename = table.getValueAt(selectedRows[a], 0).toString();
            fileList.add(filename);
        }
        return fileList;
    }
}
