/*
 * Renders each entry with the default label and adds a tooltip only for functionals that
 * FunctionalList knows. The cell text is turned into a keyword by ControlFieldDFT. That keyword is
 * looked up in the FunctionalList singleton, and ControlFieldDFT supplies the tooltip text for it.
 */
package de.zenrinia.tmolex.menus.General;

import de.zenrinia.tmolex.control.ControlFieldDFT;
import de.zenrinia.tmolex.projects.FunctionalList;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ToolTipManager;

/**
 * Renders the functional labels of a functional combo box; each known functional gets its type,
 * exchange and correlation as tooltip.
 */
public class FunctionalListRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null value maps to the empty keyword, so toString is never called on null.
        String keyword = value == null ? "" : ControlFieldDFT.getFunctionalKeyword(value.toString());
        if (FunctionalList.getInstance().get(keyword) != null) {
            setToolTipText(ControlFieldDFT.getFuntionalTooltipForKeyword(keyword));
            // a JList shows its cells' tooltips only once it is registered
            ToolTipManager.sharedInstance().registerComponent(list);
        } else {
            // The same renderer component draws every cell, so an unknown entry must clear the
            // tooltip left over from the previous cell.
            setToolTipText(null);
        }
        return this;
    }
}
