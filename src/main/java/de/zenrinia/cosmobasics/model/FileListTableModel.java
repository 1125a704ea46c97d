/*
 * Shows a list of files in a Swing table, one row per file, with its name, its length in bytes and
 * the local date and time of its last change. The list is held by reference, so a new list given
 * to setData, or a change to the list's contents, shows only after the caller fires a table change
 * event.
 */
package de.zenrinia.cosmobasics.model;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a file list: name, size and date of last change of each file.
 */
public class FileListTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    private static final String[] COLUMNS = {"Name", "Size", "Modified"};

    private ArrayList<File> files;

    public FileListTableModel(ArrayList<File> files) {
        this.files = files;
    }

    /** Replaces the shown files; the caller fires the change. */
    public void setData(ArrayList<File> files) {
        this.files = files;
    }

    @Override
    public int getRowCount() {
        // A null list gives an empty table instead of an exception.
        return files == null ? 0 : files.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        File file = files.get(row);
        switch (column) {
            case 0:
                return file.getName();
            case 1:
                // Returned as a boxed long in bytes; File.length gives 0 for a missing file.
                return file.length();
            default:
                // A missing file gets an empty date, because lastModified would give 0 and so show
                // the epoch.
                return file.exists() ? DateFormat.getDateTimeInstance().format(new Date(file.lastModified())) : "";
        }
    }
}
