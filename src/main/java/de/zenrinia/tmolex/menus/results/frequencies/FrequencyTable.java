/*
 * Wraps a FrequencyTableModel in a scrollable JTable with numeric cell renderers, cell selection,
 * dragging, an ExcelAdapter and a right click Copy menu. As an Observer it refreshes when its
 * FrequencyList calls addedAll, since the model itself fires no table events.
 */
package de.zenrinia.tmolex.menus.results.frequencies;

import de.zenrinia.cosmobasics.util.ExcelAdapter;
import de.zenrinia.tmolex.ORGui.CPanel;
import de.zenrinia.tmolex.ORGui.NumericTableRenderer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class FrequencyTable extends CPanel implements Observer {

    private FrequencyList frequencyList;
    private JTable tblFrequency;
    private JScrollPane spFrequency;
    private JPopupMenu popup;

    public FrequencyTable(FrequencyList pFrequencyList) {
        super(new GridBagLayout());
        this.frequencyList = pFrequencyList;
        // The popup is built before the table exists; that works because its action reads
        // tblFrequency only when Copy is chosen, after init has run.
        popup = new TablePopUpMenu();
        init();
    }

    public JTable getTable() {
        return tblFrequency;
    }

    /**
     * initializing panel components
     */
    private void init() {

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        tblFrequency = new JTable(new FrequencyTableModel(frequencyList));
        // The column count is fixed here from the Raman flag, so each of the two or four columns
        // gets a renderer once.
        for (int i = 0; i < tblFrequency.getColumnCount(); i++) {
            tblFrequency.getColumnModel().getColumn(i).setCellRenderer(new NumericTableRenderer(false));
        }
        tblFrequency.setCellSelectionEnabled(true);
        tblFrequency.setDragEnabled(true);
        tblFrequency.addMouseListener(new TableListener());
        spFrequency = new JScrollPane(tblFrequency);
        
        // The adapter gets the table and is not stored in this class.
        new ExcelAdapter(tblFrequency);

        add(spFrequency, gbc);

    }

    /**
     * The model sends no change events, so layout is recomputed and the panel repainted to make
     * the table read the new row count and values.
     */
    @Override
    public void update(Observable o, Object arg) {
        tblFrequency.revalidate();
        repaint();
    }

    class TableListener extends MouseAdapter {
        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            // Checks both the platform popup trigger and button 3 on release, because some
            // platforms report the trigger on press only.
            if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    class TablePopUpMenu extends JPopupMenu implements ActionListener {

        private JMenuItem miCopy;

        public TablePopUpMenu() {
            miCopy = new JMenuItem("Copy");
            miCopy.addActionListener(this);
            add(miCopy);
        }

        public void actionPerformed(ActionEvent ae) {
            // Uses the table's own transfer handler to copy the current cell selection to the
            // system clipboard.
            tblFrequency.getTransferHandler().exportToClipboard(tblFrequency, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
        }
    }
}
