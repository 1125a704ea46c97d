/*
 * Adds spreadsheet-style copy and paste to one JTable. The constructor binds Ctrl+C and Ctrl+V to
 * this listener, and the action command chooses the path taken. Copy builds tab-separated text
 * from the selection and puts it on the system clipboard. Paste reads the clipboard as a string
 * and writes it cell by cell, starting at the first selected cell.
 */
package de.zenrinia.cosmobasics.util;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import de.zenrinia.cosmobasics.errors.CbLog;

/**
 * Copy (Ctrl+C) and paste (Ctrl+V) of the selected cells of a JTable as tab separated lines, the
 * form spreadsheet programs such as Excel put on and take from the clipboard.
 */
public class ExcelAdapter implements ActionListener {

    private static final String COPY = "Copy";
    private static final String PASTE = "Paste";

    private final JTable table;

    public ExcelAdapter(JTable table) {
        this.table = table;
        // WHEN_FOCUSED: the keys act only while the table itself has focus.
        table.registerKeyboardAction(this, COPY,
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, PASTE,
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (COPY.equals(e.getActionCommand())) {
            StringSelection selection = new StringSelection(copy());
            // The selection is also its own clipboard owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        } else if (PASTE.equals(e.getActionCommand())) {
            try {
                // Clipboard content that is not text throws here. That failure, like any other, is
                // only logged.
                paste((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            } catch (Exception ex) {
                CbLog.getErrorLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
        }
    }

    /**
     * @return the selected cells, columns separated by tabs, each row ended by a line feed
     */
    String copy() {
        StringBuilder sb = new StringBuilder();
        int[] rows = table.getSelectedRows();
        // Every selected row is crossed with every selected column, so a non-rectangular selection
        // copies the full rectangle of its rows and columns.
        int[] columns = table.getSelectedColumns();
        for (int row : rows) {
            for (int c = 0; c < columns.length; c++) {
                Object value = table.getValueAt(row, columns[c]);
                // Null cells become empty fields, so the columns stay aligned.
                sb.append(c > 0 ? "\t" : "").append(value == null ? "" : value);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Puts tab separated lines into the editable cells from the first selected cell on; what
     * reaches beyond the table is dropped.
     */
    void paste(String text) {
        // With no selection, getSelectedRow gives -1, so pasting starts at the top-left cell.
        int startRow = Math.max(table.getSelectedRow(), 0);
        int startColumn = Math.max(table.getSelectedColumn(), 0);
        // split drops trailing empty strings, so the final line feed of copied text adds no empty
        // row.
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length && startRow + i < table.getRowCount(); i++) {
            // The limit -1 keeps trailing empty fields: "a\t\t" gives a, "" and "", and writes
            // empty text into the two cells after a.
            String[] cells = lines[i].split("\t", -1);
            for (int j = 0; j < cells.length && startColumn + j < table.getColumnCount(); j++) {
                if (table.isCellEditable(startRow + i, startColumn + j)) {
                    // Values are passed as strings, so any conversion is left to the table's
                    // model.
                    table.setValueAt(cells[j], startRow + i, startColumn + j);
                }
            }
        }
    }
}
