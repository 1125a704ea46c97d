/*
 * Lists the molecule's orbitals as fixed-column text rows, highest MO index first, and lets the
 * user freeze orbitals by selecting rows and toggle occupations by right-clicking. draw rebuilds
 * the whole list from the current MO list on every call, numbering each orbital within its
 * irreducible representation. It then scrolls back to the last clicked row or to the first
 * occupied one. Screen row i maps to MO index size - 1 - i, and mouseClicked and valueChanged both
 * depend on that mapping. Edits to frozen flags or occupations go back to the molecule through
 * molistSettingsChanged, and molecule or project events redraw the list, or set eventPending while
 * it is hidden.
 */
package de.zenrinia.tmolex.menus.Occupation;

import de.zenrinia.cosmobasics.compounds.CbCellRenderer;
import de.zenrinia.cosmobasics.compounds.CbListItem;
import de.zenrinia.cosmobasics.compounds.CbTextField;
import de.zenrinia.cosmobasics.model.event.CbProjectEvent;
import de.zenrinia.tmolex.ORGraphics.ORColor;
import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.dialogs.TxPreferencesDialog;
import de.zenrinia.tmolex.handler.MOHandler;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.Job;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MOListPanel extends TmolexPanel implements ListSelectionListener, MouseListener {

    private SCFMOList moList;
    private JList moScreenList;
    private DefaultListModel listModel;
    /**
     * Set when a selection change altered frozen flags; the next plain left click then only clears
     * it and notifies, instead of unfreezing a row.
     */
    private boolean valueChanged = false;
    /**
     * When true, draw registers this panel as mouse and selection listener on every rebuilt list,
     * which is what makes the list editable.
     */
    private boolean mouseListener;
    /**
     * Screen row of the last click, kept across redraws; 0 falls back to the first occupied row.
     */
    private int actIndex = 0;
    /**
     * Cleared by the Job constructor; within draw it only suppresses the tooltip.
     */
    private boolean canFreeze = true;
    /**
     * Both subpatterns pad to the same width, so the columns line up whatever the sign.
     */
    private static final DecimalFormat format = new DecimalFormat("   ###.####  ;  -###.####  ");

    public MOListPanel(boolean mouseListener, ProjectList projectList) {
        super(projectList);
        this.mouseListener = mouseListener;
        draw();
    }

    public MOListPanel(boolean mouseListener, Job job) {
        super(job);
        this.mouseListener = mouseListener;
        canFreeze = false;
        draw();
    }

    @Override
    public void draw() {
        String[] spinChar = {
                "b",
                "ab",
                "a"
        };

        int firstUnOcc = 0;
        boolean first = true;
        if (moScreenList != null) {
            // A new JList replaces this one below, so the listener is taken off the old list
            // first.
            moScreenList.removeMouseListener(this);
        }

        moList = controldata.getMolecule().getMOList();
        removeAll();
        // getDecimalFormatSymbols returns a copy, so the symbols must be set back for the '.'
        // separator to take effect on the shared static format.
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        listModel = new DefaultListModel();
        moScreenList = new JList(listModel);

        CbCellRenderer cellRenderer = new CbCellRenderer();
        cellRenderer.setFont(new Font("Monospaced",
                Font.PLAIN, TxPreferencesDialog.getFontSizeAsInt()));
        cellRenderer.setBackground(moScreenList.getBackground());
        cellRenderer.setSelectionBehavior(CbCellRenderer.COLOR,
                Color.red);
        moScreenList.setCellRenderer(cellRenderer);
        DefaultListSelectionModel defaultModel = new DefaultListSelectionModel();

        ArrayList mos = moList.getListOfMOs();
        // With single occupation per orbital, alpha MOs are counted under spin 1 and beta under
        // spin -1; otherwise all are counted under spin 0.
        int spin = 0;
        if (moList.getOccupation() == 1) {
            spin = 1;
        }
        Hashtable symTable = moList.getMOsByRep(spin);
        Hashtable symTableBeta = moList.getMOsByRep(-1);
        Hashtable symIndex = new Hashtable();
        Hashtable symIndexBeta = new Hashtable();
        // Each irrep starts at its MO count and the loop below counts down from the highest index,
        // so three a1 orbitals get 3, 2, 1 from top to bottom, and the lowest index holds 1.
        Enumeration e = symTable.keys();
        while (e.hasMoreElements()) {
            String sym = (String) e.nextElement();
            symIndex.put(sym, new Integer(((ArrayList) symTable.get(sym)).size()));
        }

        if (moList.getOccupation() == 1) {
            Enumeration eBeta = symTableBeta.keys();
            while (eBeta.hasMoreElements()) {
                String sym = (String) eBeta.nextElement();
                symIndexBeta.put(sym, new Integer(((ArrayList) symTableBeta.get(sym)).size()));
            }
        }

        // Rows are added from the highest MO index down, so row i holds MO size - 1 - i.
        int index = mos.size();
        for (int i = 0; i < mos.size(); i++) {
            index--;
            SCFMO scfMO = (SCFMO) mos.get(index);
            int symNumber;
            String sym = scfMO.getSymmetry();
            if (scfMO.getSpin() != -1) {
                symNumber = ((Integer) symIndex.get(sym)).intValue();
                symIndex.put(sym, new Integer(symNumber - 1));
            } else {
                symNumber = ((Integer) symIndexBeta.get(sym)).intValue();
                symIndexBeta.put(sym, new Integer(symNumber - 1));
            }
            scfMO.setSymIndex(symNumber);

            // setLength pads with '\0' up to each column start (8, 16, 24, 38, 48, 58) and cuts
            // off longer text; the padding becomes spaces below.
            StringBuffer entryString = new StringBuffer(" " + (index + 1));
            entryString.setLength(8);
            // getSpin() + 1 indexes spinChar: -1 gives "b", 0 "ab", 1 "a".
            entryString.append(spinChar[scfMO.getSpin() + 1]);
            entryString.setLength(16);
            entryString.append("" + (symNumber) + scfMO.getSymmetry());
            entryString.setLength(24);
            double value = scfMO.getEigenVal();
            // Rounds to four decimals: -0.123456 becomes -1234.56, rounds to -1235, then -0.1235.
            value = value * 10000;
            value = Math.round(value);
            value = value / 10000;
            entryString.append(value);

            entryString.setLength(38);
            entryString.append(format.format(scfMO.getMultiplicity()));
            entryString.setLength(48);
            entryString.append(format.format(scfMO.getOccupation()));
            entryString.setLength(58);

            // firstUnOcc ends as the row of the first occupied MO, which equals the number of
            // empty rows above it, e.g. 4 when the top four orbitals are empty.
            if (first) {
                if (scfMO.getOccupation() > 0) {
                    first = false;
                } else {
                    firstUnOcc++;
                }
            }

            String itemString = entryString.toString();
            itemString = itemString.replace('\0', ' ');
            CbListItem item;
            if (scfMO.getOccupation() > 0) {
                item = new CbListItem(Color.black, itemString);
            } else {
                item = new CbListItem(Color.gray, itemString);
            }

            if (scfMO.getSpin() == -1) {
                item.setBackground(Color.lightGray);
            }
            listModel.addElement(item);

            // Frozen orbitals are preselected on a fresh selection model, which is installed only
            // after the loop.
            if (scfMO.isFrozen()) {
                defaultModel.addSelectionInterval(i, i);
            }
        }

        if (mouseListener) {
            moScreenList.addMouseListener(this);
            moScreenList.addListSelectionListener(this);
        }

        moScreenList.setSelectionModel(defaultModel);
        moScreenList.setVisibleRowCount(24);
        if (canFreeze) {
            moScreenList.setToolTipText(resBTmoleX.getString("TT_MO_SCREEN_LIST"));
        }
        JScrollPane scrollPane = new JScrollPane(moScreenList);
        // Editable panels take the panel's current size, the others a fixed 500 by 300.
        if (mouseListener) {
            scrollPane.setPreferredSize(getSize());
        } else {
            scrollPane.setPreferredSize(new Dimension(500, 300));
        }
        CbTextField header = new CbTextField(resBTmoleX.getString("LAB_MO_GRAPH_HEADER"));
        header.setEnabled(false);

        header.setBackground(ORColor.lightblue);
        header.setDisabledTextColor(Color.black);
        header.setFont(new Font("Monospaced",
                Font.PLAIN, TxPreferencesDialog.getFontSizeAsInt()));
        scrollPane.setColumnHeaderView(header);
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        add(scrollPane, gbc);
        // Because 0 also means no click yet, a click on the top row falls back to the first
        // occupied row.
        if (actIndex != 0) {
            moScreenList.ensureIndexIsVisible(actIndex);
        } else {
            moScreenList.ensureIndexIsVisible(firstUnOcc);
        }

        validate();
    }

    @Override
    public void moleculeChanged(MoleculeEvent me) {
        super.moleculeChanged(me);
        // Every molecule event type redraws here, not only MOLIST_CHANGED.
        if (isShowing()) {
            draw();
        } else {
            eventPending = true;
        }
    }

    @Override
    public void projectChanged(CbProjectEvent pe) {
        super.projectChanged(pe);
        if (isShowing()) {
            draw();
        } else {
            eventPending = true;
        }

    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Re-fetched so the row-to-index mapping uses the molecule's current list.
        moList = controldata.getMolecule().getMOList();
        ArrayList mos = moList.getListOfMOs();
        if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
            // A click that ends a selection change only commits that change; no orbital is
            // unfrozen.
            if (valueChanged) {
                valueChanged = false;
                molecule.molistSettingsChanged(mos);
                return;
            }
            int screenIndex = moScreenList.locationToIndex(e.getPoint());
            // Reverses the row order of draw to find the MO under the pointer.
            int index = mos.size() - screenIndex - 1;
            moScreenList.removeSelectionInterval(screenIndex, screenIndex);
            ((SCFMO) mos.get(index)).setFrozen(false);

            actIndex = screenIndex;
        }

        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            int screenIndex = moScreenList.locationToIndex(e.getPoint());
            int index = mos.size() - screenIndex - 1;
            SCFMO scfMO = ((SCFMO) mos.get(index));
            // Toggles between empty and full: with per-orbital occupation 2 and multiplicity 3,
            // occupation 6 becomes 0, 0 gives -6 and becomes 6, and a partial 4 gives -2 and also
            // becomes 6.
            double occ = scfMO.getOccupation() - moList.getOccupation() * scfMO.getMultiplicity();
            if (occ < 0) {
                occ = moList.getOccupation() * scfMO.getMultiplicity();
            }
            scfMO.setOccupation(occ);
            // The charge is recomputed from the new occupations, taking into account whether the
            // ecp control field is active.
            float charge = molecule.computeCharge(controldata.getControlField("ecp")
                    .isActive());
            molecule.setCharge(charge, false);
            molecule.molistSettingsChanged(this);
            actIndex = screenIndex;
            // Redraw shows the new occupation column and row colour, and keeps the clicked row in
            // view through actIndex.
            draw();
        }

    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Only the final event of a selection gesture is handled.
        if (e.getValueIsAdjusting()) {
            return;
        }

        moList = controldata.getMolecule().getMOList();
        ArrayList mos = moList.getListOfMOs();
        int index0 = e.getFirstIndex();
        int index1 = e.getLastIndex();
        // Each row in the changed range takes its frozen flag from its current selection state,
        // covering rows both selected and deselected.
        for (int i = index1; i >= index0; i--) {
            int index = mos.size() - 1 - i;
            SCFMO scfMO = (SCFMO) mos.get(index);
            boolean freeze = moScreenList.isSelectedIndex(i);
            scfMO.setFrozen(freeze);
            valueChanged = true;
        }
        // Resets the freezing point to the -999999999 unset value, which MOGraphPanel draws at
        // eMin.
        moList.setFreezingPoint(-999999999, false);
        MOHandler.setBetaAsAlpha(moList);
        draw();
        molecule.molistSettingsChanged(this);
    }


    /**
     * Returns the selected CbListItem rows, i.e. the frozen orbitals as displayed, not SCFMO
     * objects.
     */
    public Object[] getSelectedOrbitals() {
        return moScreenList.getSelectedValues();
    }

    /**
     * The model is replaced on every draw, so a reference kept across a redraw no longer matches
     * the displayed list.
     */
    public ListModel getListModel() {
        return listModel;
    }

    public void clearSelection() {
        moScreenList.clearSelection();
    }

}
