/*
 * Exposes a FrequencyList as a read-only table: column 0 is the frequency, followed by either one
 * value column named by the list header or three Raman columns. Rows are read live from the list
 * on each call, and listeners are not stored, so views learn of changes only by refreshing
 * themselves.
 */
package de.zenrinia.tmolex.menus.results.frequencies;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class FrequencyTableModel implements TableModel {

    private FrequencyList frequencyList;
    /**
     * Filled on the first getColumnName call and kept, so later header or Raman flag changes do
     * not rename the columns.
     */
    private String[] columns;

    public FrequencyTableModel(FrequencyList pFrequencyList) {
        this.frequencyList = pFrequencyList;
    }

    public void addTableModelListener(TableModelListener l) {
    }

    public Class getColumnClass(int columnIndex) {
        return Double.class;
    }

    public int getColumnCount() {
        // Four columns are the frequency plus the three RAMAN_HEADER intensities.
        if (frequencyList.isRaman()) {
            return 4;
        }
        return 2;
    }

    public String getColumnName(int columnIndex) {
        if (columns == null) {
            if (frequencyList.isRaman()) {
                columns = new String[]{"Frequency", FrequencyList.RAMAN_HEADER[0], FrequencyList.RAMAN_HEADER[1], FrequencyList.RAMAN_HEADER[2]};
            } else {
                columns = new String[]{"Frequency", frequencyList.getHeader()};
            }
        }
        return columns[columnIndex];
    }

    public int getRowCount() {
        // Only the row count guards against a missing list; the other methods read it without a
        // null check.
        if (frequencyList == null) {
            return 0;
        }
        return frequencyList.size();
    }

    /**
     * Out of range rows give NaN instead of throwing; for a list of 3 entries, row 5 returns NaN.
     * Raman columns cast each entry to RamanFrequency, and in the two column case any index other
     * than 0 returns the value.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Double value = Double.NaN;
        if (frequencyList.size() > 0 && rowIndex >= 0 && rowIndex < frequencyList.size()) {
            if (frequencyList.isRaman()) {
                if (columnIndex == 0) {
                    value = frequencyList.getFrequency(rowIndex).getFrequency();
                } else if (columnIndex == 1) {
                    value = ((RamanFrequency) frequencyList.getFrequency(rowIndex)).getValue();
                } else if (columnIndex == 2) {
                    value = ((RamanFrequency) frequencyList.getFrequency(rowIndex)).getValueOrtOrt();
                } else {
                    value = ((RamanFrequency) frequencyList.getFrequency(rowIndex)).getValueOrtUnpol();
                }
            } else {
                if (columnIndex == 0) {
                    value = frequencyList.getFrequency(rowIndex).getFrequency();
                } else {
                    value = frequencyList.getFrequency(rowIndex).getValue();
                }
            }
        }
        return value;
    }

    /**
     * Every cell is read-only, which is why setValueAt ignores its input.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public void removeTableModelListener(TableModelListener l) {
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }
}
