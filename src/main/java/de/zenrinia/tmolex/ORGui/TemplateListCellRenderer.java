/*
 * Renders the entries of the template chooser. Folder headers get a light grey background, the
 * "empty" placeholder is italic, the "Choose Job Template" title is a translucent blue-grey, and
 * template names are white. One label instance is returned for every cell, so each call resets
 * colours and font before returning itself.
 */
package de.zenrinia.tmolex.ORGui;

import de.zenrinia.cosmobasics.constants.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TemplateListCellRenderer extends JLabel implements ListCellRenderer {

    /**
     * JLabel is transparent by default, and without this the background colours would not be
     * painted.
     */
    public TemplateListCellRenderer() {
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // Cell colours
        Color background;
        Color foreground;

        // Folder titles get a grey background
        // TODO still uses hardcoded values
        if ("Default Job Templates".equals(value)) {
            background = Resources.COSMO_LIGHT_GREY;
            foreground = Color.BLACK;
            // Each branch sets the font anew because the shared label still carries the style of
            // the previous cell, such as italic from the placeholder.
            setFont(new Font(getFont().getFamily(), Font.PLAIN, getFont().getSize()));
        } else if ("User Job Templates".equals(value)) {
            background = Resources.COSMO_LIGHT_GREY;
            foreground = Color.BLACK;
            setFont(new Font(getFont().getFamily(), Font.PLAIN, getFont().getSize()));

            //when empty, cell is italics and not selectable
        } else if ("empty".equals(value)) {
            background = Color.WHITE;
            foreground = Color.BLACK;
            setFont(new Font(getFont().getFamily(), Font.ITALIC, getFont().getSize()));
        } else if ("Choose Job Template".equals(value)) {
            // An alpha of 100 out of 255 lets the list background show through.
            background = new Color(232, 232, 253,100);
            foreground = Color.BLACK;
            setFont(new Font(getFont().getFamily(), Font.PLAIN, getFont().getSize()));

        } else {
            background = Color.WHITE;
            foreground = Color.BLACK;
            setFont(new Font(getFont().getFamily(), Font.PLAIN, getFont().getSize()));
        }

        // If Item is selected
        if (isSelected && !(String.valueOf(value).equals("empty")) && !(String.valueOf(value).equals("User Job Templates")) && !(String.valueOf(value).equals("Default Job Templates"))) {
            // Only template entries and the title get the selection colour, so the folder headers
            // and the placeholder never look selected.
            background = new Color(170, 180, 200);
            

        }

        setBackground(background);
        setForeground(foreground);
        if (value != null) {
            setText(value.toString());
        }
        return this;

    }
}
