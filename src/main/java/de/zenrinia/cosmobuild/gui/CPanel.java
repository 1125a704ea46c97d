/*
 * JPanel that can carry a titled border drawn in CFont.BORDER_BOLD.
 */
package de.zenrinia.cosmobuild.gui;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class CPanel extends JPanel {

    public static final int BACKGROUND_LIGHT_BLUE = 1;

    public CPanel() {
        init();
    }

    public CPanel(LayoutManager layout) {
        super(layout);
        init();
    }

    public CPanel(LayoutManager layout, String borderTitle) {
        this(layout);
        setBorderWithTitle(borderTitle);
    }

    /**
     * The design argument is not used; this constructor only applies the layout.
     */
    public CPanel(LayoutManager layout, int design) {
        this(layout);
    }

    private void init()
    {
        
    }

    public void setBorderWithTitle(String borderTitle) {
        // Passing null as the border lets the look and feel supply its default border under the
        // title.
        setBorder(BorderFactory.createTitledBorder(null, borderTitle, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, CFont.BORDER_BOLD));
    }
}
