package de.zenrinia.cosmobasics.compounds;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * This renderer handles line breaks in CbTable cells for an read-only appearance.
 *
 */
public class CbLineBreakCellRenderer extends JTextArea implements TableCellRenderer {

    boolean automaticLineWrap = false;
    /**
     * Matches only the platform line separator. On Windows, text broken by a bare "\n" therefore
     * counts as a single line.
     */
    final static Pattern P_LINEBREAK = Pattern.compile(System.getProperty("line.separator"));

    public CbLineBreakCellRenderer(boolean automaticLineWrap) {
        this.automaticLineWrap = automaticLineWrap;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The cell value must be a String; a null value renders as an empty cell.
        setText((String) value);
        FontMetrics fm = getFontMetrics(getFont());
        int fontHeight = fm.getHeight();

        int height = 0;
        int lines = 1;
        if (automaticLineWrap) {
            setWrapStyleWord(true);
            setLineWrap(true);
            int textLength = getText().length();        // should return the amount of letters in the cell
            // Characters fitting in the table column, rounded up: 45 characters at 9 per line gives
            // 5 lines, 46 gives 6, and empty text is raised to 1.
            int charsPerLine = Math.max(1, table.getColumnModel().getColumn(column).getWidth() / getColumnWidth());
            lines = (textLength + charsPerLine - 1) / charsPerLine;
            if (lines == 0) {
                lines = 1;
            }
        } else {
            // determine the amount of line breaks (default)
            Matcher m = P_LINEBREAK.matcher(getText());
            // One line plus one per separator, so "a\nb\nc" counts as 3.
            while (m.find()) {
                lines++;
            }

        }
        height = fontHeight * lines;

        // Every rendered cell resets its row's height, so the last column rendered in a row
        // decides.
        table.setRowHeight(row, height);
        return this;
    }
}
