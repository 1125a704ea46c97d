package de.zenrinia.cosmobasics.events;

/**
 * This is an interface to handle with mouseevents
 */
public interface MouseEventListener {

    /**
     * invoked, if an doubleklick with the left mousebutton on the active JComponent has taken place
     * this method have to handle what will be done in this situation
     */
    public void doubleClick();

}
