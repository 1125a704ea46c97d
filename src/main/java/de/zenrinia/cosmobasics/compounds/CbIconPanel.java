package de.zenrinia.cosmobasics.compounds;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * This class is used to display a panel with an icon and an text.
 * It can be used multiple times to create a list of icons for selection.
 *
 */
public class CbIconPanel extends CbPanel implements MouseListener {

    private final CbLabel lbIcon;
    private final CbLabel lbText;
    private CbGbConstraints gbc;
    private final ActionListener actionListener;
    /**
     * Holds either WHITE or SELECTED_COLOR. This field is the selection state that isSelected and
     * the hover handlers read.
     */
    private Color actBackground = WHITE;
    private final Color SELECTED_COLOR = new Color(200, 200, 200);

    /**
     * The constructor for this Panel.
     * It always returns the selectedString if a click with the mouse occures.
     *
     * @param image          The image to be displayed
     * @param text           The text to display
     * @param toolTipp       The text for a given tooltip
     * @param actionListener The actionListener receiving an event.
     */
    public CbIconPanel(ImageIcon image, String text, String toolTipp, ActionListener actionListener) {
        super(new GridBagLayout());
        this.actionListener = actionListener;
        lbIcon = new CbLabel(image);
        lbIcon.setHorizontalAlignment(SwingConstants.CENTER);
        lbIcon.setHorizontalTextPosition(SwingConstants.CENTER);
        lbIcon.setToolTipText(toolTipp);
        // Labels are transparent unless opaque, and without this their background colour would not
        // show the hover or selection.
        lbIcon.setOpaque(true);
        lbIcon.setBackground(WHITE);
        lbText = new CbLabel(text);
        lbText.setHorizontalAlignment(SwingConstants.CENTER);
        lbText.setHorizontalTextPosition(SwingConstants.CENTER);
        lbText.setToolTipText(toolTipp);
        lbText.setOpaque(true);
        lbText.setBackground(WHITE);
        initPanel();
        setPreferredSize(new Dimension(150, 150));
    }

    private void initPanel() {
        // Both labels need the listener too, because Swing delivers a click on a label to that
        // label, not to the panel.
        this.addMouseListener(this);
        this.setBackground(WHITE);
        lbIcon.addMouseListener(this);
        lbText.addMouseListener(this);
        gbc = new CbGbConstraints();
        // One constraints object serves both labels because GridBagLayout copies the constraints
        // on add. Gridwidth 0 (REMAINDER) ends each row, so the text sits below the icon.
        gbc.setGBCwgf(1.0, GridBagConstraints.REMAINDER, GridBagConstraints.HORIZONTAL);
        gbc.anchor = GridBagConstraints.NORTH;
        add(lbIcon, gbc);
        add(lbText, gbc);
    }

    /**
     * Gets the selected text.
     *
     * @return The string selected.
     */
    public String getText() {
        return lbText.getText();
    }

    /**
     * Sets the panel selected.
     * This will be reflected by the appearance of the panel.
     *
     * @param b
     */
    public void setIsSelected(boolean b) {
        if (b) {
            actBackground = SELECTED_COLOR;
        } else {
            actBackground = WHITE;
        }
        setBackground(actBackground);
        lbIcon.setBackground(actBackground);
        lbText.setBackground(actBackground);
    }

    /**
     * Question if the component is selected.
     *
     * @return true if the component is selected, otherwise false.
     */
    public boolean isSelected() {
        return actBackground.equals(SELECTED_COLOR);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The event id is this panel's hash code and the command is the label text. The
        // constructor's listener must be non-null for clicks to work.
        actionListener.actionPerformed(new ActionEvent(this, this.hashCode(), getText()));
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Hover colouring applies only while unselected, so the selection colour stays visible.
        if (actBackground.equals(WHITE)) {
            this.setBackground(Color.LIGHT_GRAY);
            lbIcon.setBackground(Color.LIGHT_GRAY);
            lbText.setBackground(Color.LIGHT_GRAY);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (actBackground.equals(WHITE)) {
            this.setBackground(WHITE);
            lbIcon.setBackground(WHITE);
            lbText.setBackground(WHITE);
        }
    }
}
