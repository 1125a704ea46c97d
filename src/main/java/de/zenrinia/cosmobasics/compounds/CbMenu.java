package de.zenrinia.cosmobasics.compounds;

import javax.swing.JMenu;

/**
 * A JMenu that carries an arbitrary object. The menu only stores and returns it and never uses it
 * itself.
 */
public class CbMenu extends JMenu {
    private Object associatedObject;

    /**
     * Default constructor
     */
    public CbMenu() {
    }

    /**
     * Constructor with a text for the menu.
     *
     * @param s The string displaying the menu.
     */
    public CbMenu(String s) {
        super(s);
    }

    /**
     * Same as CbMenu(String) plus the associated object, which may be null.
     */
    public CbMenu(String s, Object obj) {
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
