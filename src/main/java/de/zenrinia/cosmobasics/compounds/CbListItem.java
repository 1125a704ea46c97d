package de.zenrinia.cosmobasics.compounds;

import java.awt.Color;

/**
 * This class can be used to fill a CbList.
 * It contains the elements that can be set to a CbList.
 */
public class CbListItem {

    /**
     * Carried for the caller only; this class never reads it.
     */
    private Object associatedObject;
    private Color color;
    private String content;
    private Color background;
    private boolean selectable;

    /**
     * Contructor to create a new CbListItem for a CbList.
     *
     * @param c Color of the Item (mostly black).
     * @param s Text of the Item to be displayed.
     */
    public CbListItem(Color c, String s) {
        // Items start selectable, while background and associatedObject start as null, so any code
        // reading them must accept null.
        selectable = true;
        this.color = c;
        this.content = s;
    }

    /**
     * Gets the color of the object.
     *
     * @return The color set for this object.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the color of the object.
     *
     * @param c The color for this object.
     */
    public void setColor(Color c) {
        this.color = c;
    }

    /**
     * Returns the background color of this object.
     *
     * @return The background color for this object.
     */
    public Color getBackground() {
        return background;
    }

    /**
     * Sets the background of this object.
     *
     * @param c The background color.
     */
    public void setBackground(Color c) {
        // Null is allowed and is also the initial value.
        this.background = c;
    }

    /**
     * This method returns the displayed text.
     *
     * @return The displayed text.
     */
    public String getContent() {
        return content;
    }

    /**
     * Sets the text to display for this object.
     *
     * @param s The text to display.
     */
    public void setContent(String s) {
        this.content = s;
    }

    /**
     * Sets if the object can be selected (default) or not be selected.
     *
     * @param sel <code>true</code> if object can be selected, otherwise <code>false</code>.
     */
    public void setSelectable(boolean sel) {
        // This only records the flag; enforcing it is left to whatever displays the item.
        selectable = sel;
    }

    /**
     * Question for the attribute <code>selectable</code>
     *
     * @return The attribute <code>selectable</code>
     */
    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Sets an associated object to this element.
     *
     * @param obj The object to be associated.
     */
    public void setAssociatedObject(Object obj) {
        associatedObject = obj;
    }

    /**
     * Gets the associated object.
     *
     * @return The associated object.
     */
    public Object getAssociatedObject() {
        return associatedObject;
    }
}
