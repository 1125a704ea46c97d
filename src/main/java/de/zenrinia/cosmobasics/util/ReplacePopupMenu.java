/*
 * Builds a popup menu with one item per replacement string. The menu listens to all of its own
 * items, and when one is chosen it hands that item's text to the callback supplied at
 * construction.
 */
package de.zenrinia.cosmobasics.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * generate JPopupMenu with the items that are used to replace a text of JLabel
 * or JTextField
 */
public class ReplacePopupMenu extends JPopupMenu implements ActionListener {

    private String[] listOfReplaceValue;
    private ReplacePopupMenuInterface replaceInterface;

    /**
     * Items are added in array order, and duplicate strings give duplicate items. A null array
     * makes the loop throw.
     */
    public ReplacePopupMenu(String label, String[] listOfReplaceValue, ReplacePopupMenuInterface replaceInterface) {
        super(label);
        setLabel(label);
        this.listOfReplaceValue = listOfReplaceValue;
        this.replaceInterface = replaceInterface;
        JMenuItem mi;
        for (String value : this.listOfReplaceValue) {
            mi = new JMenuItem(value);
            mi.addActionListener(this);
            this.add(mi);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because this listener is registered only on the JMenuItems created in the
        // constructor.
        this.replaceInterface.setReplaceString(((JMenuItem) e.getSource()).getText());
    }
}
