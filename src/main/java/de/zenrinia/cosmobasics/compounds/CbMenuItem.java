package de.zenrinia.cosmobasics.compounds;

import javax.swing.JMenuItem;

/**
 * A JMenuItem that carries an arbitrary object. The item only stores and returns it and never uses
 * it itself.
 */
public class CbMenuItem extends JMenuItem {
    private Object associatedObject;

    /**
     * Default constructor
     */
    public CbMenuItem() {
    }

    /**
     * Constructor with a text for the menu.
     *
     * @param s The string displaying the menu.
     */
    public CbMenuItem(String s) {
        super(s);
    }

    /**
     * Same as CbMenuItem(String) plus the associated object, which may be null.
     */
    public CbMenuItem(String s, Object obj) {
        super(s);
        associatedObject = obj;
    }

    /**
     * Returns the object associated with this item.
     *
     * @return The associated object.
     */
    public Object getAssociatedObject() {
        return associatedObject;
    }

    /**
     * Sets an object to associate with this item.
     *
     * @param obj The object to associate.
     */
    public void setAssociatedObject(Object obj) {
        this.associatedObject = obj;
    }
}
