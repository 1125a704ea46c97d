package de.zenrinia.tmolex.menus.Attribs;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.tmolex.chemistry.MoleculeToolkit;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table with the attributes of the atoms
 *
 * @see de.zenrinia.tmolex.menus.Attribs.BasisTableModel
 */
public class BasisTable extends TmolexPanel implements ListSelectionListener, ActionListener
{
    // Table where atoms and their attributes are shown
    private JTable tableAtoms;
    private JScrollPane spElements;
    private BasisTableModel tablemodel;
    private TableRowSorter<TableModel> sorter;
    private ArrayList<BasicAtom> atomList;

    private BasisTablePopUpMenu popup;

    private static final long serialVersionUID = 1127L;

    /**
     * Set while the table selection is changed from code, so valueChanged does not copy it back
     * into the atoms.
     */
    private boolean DISABLE_EVENTS = false;

    /**
     * True after valueChanged copied a user selection to the atoms. The next draw then skips
     * pushing the molecule's selection back into the table, exactly once.
     */
    private boolean selectionHere = false;

    /**
     * Constructor
     *
     * @param projectList    ProjectList of the project
     */
    public BasisTable(ProjectList projectList)
    {
        super(projectList);

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        spElements = new JScrollPane();

        // Layout for the table with the attribute data of the atoms
        // of the molecule
        // declaration of the scrollPane
        // declaration of the TableModel, where the columns are
        // defined
        tablemodel = new BasisTableModel(projectList);
        tableAtoms = new JTable(tablemodel);
        sorter = new TableRowSorter<TableModel>();
        tableAtoms.setRowSorter(sorter);
        sorter.setModel(tableAtoms.getModel());
        sorter.setSortsOnUpdates(true);

        TableColumn[] columns = new TableColumn[tablemodel.getColumnCount()];
        for (int i = 0; i < columns.length; i++)
        {
            columns[i] = tableAtoms.getColumnModel().getColumn(i);
            columns[i].setCellRenderer(new BasisRenderer());
            // Columns 0 and 1 are capped at 60 px and columns 5 and 6 at 100 px. The rest share
            // the remaining width.
            if (i == 0 || i == 1)
            {
                columns[i].setPreferredWidth(60);
                columns[i].setMaxWidth(60);
            }
            else if (i == 5 || i == 6)
            {
                columns[i].setPreferredWidth(100);
                columns[i].setMaxWidth(100);
            }
        }
        tableAtoms.getSelectionModel().addListSelectionListener(this);

        // popupmenu
        popup = new BasisTablePopUpMenu(this);
        PopupListener popupListener = new PopupListener();
        tableAtoms.addMouseListener(popupListener);

        spElements.setViewportView(tableAtoms);

        // set the layout of the table-panel
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        add(spElements, gbc);
    }

    public void draw()
    {
        // The row sorter keeps the row count it was last told of: tell it when the atoms changed.
        sorter.allRowsChanged();
        if (!selectionHere)
        {
            // The listener is detached while rows follow the atoms. Otherwise every row change
            // would run valueChanged and write the selection back.
            tableAtoms.getSelectionModel().removeListSelectionListener(this);
            atomList = projectList.getActProject().getJobList().getActJob().getControlData()
                    .getMolecule().getAtoms();
            // Model row i is taken to be atom i. Model rows are assumed to match the atom list in
            // count and order.
            for (int i = 0; i < atomList.size(); i++)
            {
                int viewRow = tableAtoms.convertRowIndexToView(i);
                if (atomList.get(i).isSelected())
                {
                    tableAtoms.addRowSelectionInterval(viewRow, viewRow);
                }
                else
                {
                    tableAtoms.removeRowSelectionInterval(viewRow, viewRow);
                }
            }
            tableAtoms.getSelectionModel().addListSelectionListener(this);
        }
        else
        {
            // The draw that follows a user selection is skipped once, because the table already
            // shows that selection.
            selectionHere = false;
        }
        tableAtoms.revalidate();
        tableAtoms.repaint();
    }

    /**
     * Gets the molecule index of the atom in the selected row
     */
    public int getIndex(int atomNumber)
    {
        int row = tableAtoms.getSelectedRow();
        if (row >= 0)
        {
            row = tableAtoms.convertRowIndexToModel(row);
        }
        return molecule.indexOf(molecule.getAtom(row));
    }

    /**
     * Select all atoms that are connected with one or
     * more selected atoms through a bond
     */
    private void markBondPartners()
    {
        // Check if bond informations are available
        if (molecule.getBonds().isEmpty())
        {
            // Without stored bonds no partners can be found, so only a warning is shown and the
            // table is left unchanged.
            JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_NO_BOND_INFORMATION_AVAILABLE"), resBCbasics.getString("DT_WARNING"),
                    JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            MoleculeToolkit.selectBondPartners(molecule);
            draw();
        }
    }

    class PopupListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e)
        {
            // Depending on the platform, the popup trigger comes on press or on release, so both
            // handlers check it.
            if (e.isPopupTrigger())
            {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    public void valueChanged(ListSelectionEvent ke)
    {
        // Only the final event of a selection gesture is handled.
        if (ke.getValueIsAdjusting())
        {
            return;
        }
        if (DISABLE_EVENTS)
        {
            return;
        }
        atomList = molecule.getAtoms();
        boolean change = false;

        // Set before any atom changes, so the draw triggered by selectionChanged does not
        // overwrite the table selection.
        selectionHere = true;

        // Model rows and atoms are matched by index. selectionChanged fires only if at least one
        // atom's state actually changed.
        for (int i = 0; i < atomList.size(); i++)
        {
            BasicAtom atom = atomList.get(i);
            if (tableAtoms.isRowSelected(tableAtoms.convertRowIndexToView(i)))
            {
                if (!atom.isSelected())
                {
                    atom.setSelected(true);
                    change = true;
                }
            }
            else
            {
                if (atom.isSelected())
                {
                    atom.setSelected(false);
                    change = true;
                }
            }
        }
        if (change)
        {
            molecule.selectionChanged(this);
        }
    }

    public void stateChanged(ChangeEvent ce)
    {
        if (DISABLE_EVENTS)
        {
            return;
        }

    }

    // PopUpMenu

    public void actionPerformed(ActionEvent ae)
    {
        String sourceString = ((JMenuItem) ae.getSource()).getText();
        if (resBTmoleX.getString("MI_SELECT_ATOMS_WITH_SAME_SYMBOLS").equals(sourceString))
        {
            atomList = molecule.getAtoms();
            int[] selRows = tableAtoms.getSelectedRows();
            if (selRows.length == 0)
            {
                return;
            }
            // An empty selection is ignored, because selRows[0] needs at least one selected row.
            // Comparing neighbours is enough: if every adjacent pair matches, all match.
            // Afterwards oldsymbol holds the shared symbol.
            String oldsymbol = atomList.get(tableAtoms.convertRowIndexToModel(selRows[0])).getElement().getSymbol();
            String newSymbol = "";
            boolean allEqual = true;

            for (int i = 1; i < selRows.length; i++)
            {
                newSymbol = atomList.get(tableAtoms.convertRowIndexToModel(selRows[i])).getElement().getSymbol();
                if (!oldsymbol.equals(newSymbol))
                {
                    allEqual = false;
                }
                oldsymbol = newSymbol;
            }
            if (!allEqual)
            {
                JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_ALL_ATOMS_MUST_HAVE_SAME_SYMBOL"));
            }
            else
            {
                for (int i = 0; i < atomList.size(); i++)
                {
                    BasicAtom atom = atomList.get(i);
                    if (atom.getElement().getSymbol().equals(oldsymbol))
                    {
                        // The selection listener is attached here, so each added row also runs
                        // valueChanged, which marks the atoms as well.
                        int viewRow = tableAtoms.convertRowIndexToView(i);
                        tableAtoms.addRowSelectionInterval(viewRow, viewRow);
                        atom.setSelected(true);
                    }
                }
            }
        }
        else if (resBTmoleX.getString("MI_SELECT_BOND_PARTNERS").equals(sourceString))
        {
            markBondPartners();
        }
        else if (resBTmoleX.getString("MI_DESELECT_ALL").equals(sourceString))
        {
            molecule.setAllSelected(false);
            // The molecule is cleared directly. The flag then stops valueChanged from reacting to
            // the cleared table.
            DISABLE_EVENTS = true;
            tableAtoms.clearSelection();
            DISABLE_EVENTS = false;
        }
    }

    /**
     * Collects the distinct element symbols of the selected rows
     * (duplicates are eliminated by the set).
     */
    public Object[] getSelectedElements()
    {
        int[] choosenRows = tableAtoms.getSelectedRows();
        HashSet elements = new HashSet();

        for (int i = 0; i < choosenRows.length; i++)
        {
            // Column 1 is read as the element symbol and must be a String. Duplicates collapse in
            // the set, and the order of the result is not defined.
            String symbol = (String) tableAtoms.getValueAt(choosenRows[i], 1);
            elements.add(symbol);
        }
        return elements.toArray();
    }

    /**
     * Collects the first-column values of the selected rows
     * whose element symbol equals the given element.
     */
    public Object[] getIndizesOneElement(String element)
    {
        int[] choosenRows = tableAtoms.getSelectedRows();
        ArrayList choosenIndizes = new ArrayList();

        // collects the indizes of the selected elements
        for (int i = 0; i < choosenRows.length; i++)
        {
            String symbol = (String) tableAtoms.getValueAt(choosenRows[i], 1);
            if (symbol.equals(element))
            {
                // Column 0 values are returned unchanged, in the order of the selected rows.
                choosenIndizes.add(tableAtoms.getValueAt(choosenRows[i], 0));
            }
        }

        return choosenIndizes.toArray();
    }
}
