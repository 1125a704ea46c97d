package de.zenrinia.cosmobasics.compounds;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * This extension of GridBagConstraints offers a bunch of predefined constraint files for different
 * look and feels.
 */
public class CbGbConstraints extends GridBagConstraints {

    /**
     * Design codes for the int constructor. Any other value leaves every field at its
     * GridBagConstraints default.
     */
    public static final int STANDARD = 1;
    public static final int ONLY_INSETS = 2;

    /**
     * Insets is mutable, and these instances are assigned to constraints by reference. Changing a
     * field of one in place changes every layout that uses it.
     */
    public static final Insets GBC_INSETS = new Insets(2, 2, 2, 2); // default insets
    public static final Insets GBC_INSETS_ROW_HEIGHT = new Insets(4, 2, 4, 2); // default insets with a higher row
    public static final Insets GBC_NULL = new Insets(0, 0, 0, 0); // for nearly no space between two components
    public static final Insets INSETS_MIDDLE_BORDER = new Insets(5, 5, 5, 5);
    public static final Insets INSETS_TOP_PIC = new Insets(2, 0, 2, 0);
    public static final Insets INSETS_TOP_PIC_MIX = new Insets(4, 0, 6, 0);

    // Insets for different text fields
    public static final Insets INSETS_LEFT_SPACE = new Insets(2, 20, 2, 2); // left space
    public static final Insets GBC_INSETS_LEFT_SPACE_VERY_SMALL = new Insets(2, 6, 2, 6); // left, right space very small
    public static final Insets INSETS_LEFT_SPACE_SMALL = new Insets(0, 20, 0, 2); // left space
    public static final Insets INSETS_LEFT_SPACE_SPEC_DOUBLE = new Insets(2, 40, 2, 2);
    public static final Insets INSETS_LEFT_SPACE_SMALL_DOUBLE = new Insets(0, 40, 0, 2); // left space
    public static final Insets INSETS_LEFT_SPACE_DOUBLE = new Insets(0, 80, 0, 2);       // left space very big
    public static final Insets INSETS_LIST_CHECKBOXES = new Insets(0, 2, 0, 2);            // insets zw JCheckBoxen in JList
    public static final Insets INSETS_FIRST_ROW = new Insets(0, 2, 2, 2);                // for the first row

    public static final Insets INSETS_BIG_BORDER = new Insets(10, 10, 10, 10); // full border
    public static final Insets INSETS_BIG_BORDER_TOP = new Insets(10, 10, 2, 10); // top border
    public static final Insets INSETS_BIG_BORDER_TOP_LEFT = new Insets(10, 10, 2, 2); // top left border
    public static final Insets INSETS_BIG_BORDER_TOP_MIDDLE = new Insets(10, 0, 2, 0); // top middle border
    public static final Insets INSETS_BIG_BORDER_TOP_RIGHT = new Insets(10, 0, 2, 0); // top right border
    public static final Insets INSETS_BIG_BORDER_MIDDLE = new Insets(2, 10, 2, 10); // left and right border
    public static final Insets INSETS_BIG_BORDER_MIDDLE_LEFT = new Insets(2, 10, 2, 2); // left border
    public static final Insets INSETS_BIG_BORDER_MIDDLE_RIGHT = new Insets(2, 2, 2, 10); // right border
    public static final Insets INSETS_BIG_BORDER_BOTTOM = new Insets(2, 10, 10, 10); // bottom border
    public static final Insets INSETS_BIG_BORDER_ONLY_BOTTOM = new Insets(2, 2, 10, 2); // bottom border
    public static final Insets INSETS_BIG_BORDER_BOTTOM_LEFT = new Insets(2, 10, 10, 2); // bottom left border
    public static final Insets INSETS_BIG_BORDER_BOTTOM_RIGHT = new Insets(2, 2, 10, 10); // bottom right border

    /**
     * Creates a new instance of CbGbConstraints
     */
    public CbGbConstraints() {
    }

    /**
     * STANDARD anchors north-west, fills horizontally with zero weights and uses 2-pixel insets.
     * ONLY_INSETS sets just the insets.
     */
    public CbGbConstraints(int design) {
        switch (design) {
            case STANDARD:
                this.anchor = NORTHWEST;
                setGBCweightxyf(0, 0, GridBagConstraints.HORIZONTAL);
                this.insets = GBC_INSETS;
                break;
            case ONLY_INSETS:
                this.insets = GBC_INSETS;
                break;
        }

    }

    /**
     * set the index
     *
     * @param x
     * @param y
     */
    public void setGBCxy(int x, int y) {
        this.gridx = x;
        this.gridy = y;
    }

    /**
     * sets the index and the width.
     *
     * @param x
     * @param y
     * @param w
     */
    public void setGBCxyw(int x, int y, int w) {
        this.gridwidth = w;
        setGBCxy(x, y);
    }

    /**
     * Sets gridx, gridy, gridwidth, gridheight.
     *
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void setGBCxywh(int x, int y, int w, int h) {
        // Each wider setter sets its own field and delegates the rest, so this one ends up setting
        // gridheight, gridwidth, gridx and gridy.
        this.gridheight = h;
        setGBCxyw(x, y, w);
    }

    /**
     * sets the index, the width and the weightx
     *
     * @param x
     * @param y
     * @param w
     * @param xw
     */
    public void setGBCxywWeightx(int x, int y, int w, double xw) {
        setGBCxyw(x, y, w);
        this.weightx = xw;
    }

    /**
     * sets the weightx and the weighty
     *
     * @param x
     * @param y
     */
    public void setGBCweightxy(double x, double y) {
        this.weightx = x;
        this.weighty = y;

    }

    /**
     * sets the weightx, weighty, the width and the fill option
     *
     * @param x
     * @param y
     * @param w
     */
    public void setGBCweightxywf(double x, double y, int w, int f) {
        this.gridwidth = w;
        setGBCweightxyf(x, y, f);
    }

    /**
     * Set all weights to 1.0 and fill to BOTH.
     */
    public void setFull() {
        // A gridwidth of REMAINDER makes the component take all the space and also end its row.
        this.setGBCweightxywf(1.0, 1.0, GridBagConstraints.REMAINDER, GridBagConstraints.BOTH);
    }

    /**
     * sets the weightx, the weighty ands the fill option.
     *
     * @param x
     * @param y
     */
    public void setGBCweightxyf(double x, double y, int f) {
        this.fill = f;
        setGBCweightxy(x, y);
    }

    /**
     * Sets the weightx and the gridwidth.
     *
     * @param x the weightx
     * @param w the width
     */
    public void setNewRow(double x, int w) {
        // With w = 0 (REMAINDER) and gridx/gridy left RELATIVE, the next component added starts a
        // new row.
        this.weightx = x;
        this.gridwidth = w;
    }


    /**
     * Sets the weightx, the gridwidth and the fill option
     *
     * @param x
     * @param w
     * @param f
     */
    public void setGBCwgf(double x, int w, int f) {
        // Unlike setGBCweightxywf, this leaves weighty unchanged.
        this.weightx = x;
        this.gridwidth = w;
        this.fill = f;
    }

}
