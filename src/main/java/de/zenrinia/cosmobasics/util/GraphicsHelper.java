/*
 * Asks the local graphics environment for the screen area that windows may use, for sizing and
 * placing windows.
 */
package de.zenrinia.cosmobasics.util;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * Screen geometry helpers for placing windows.
 */
public class GraphicsHelper {

    /**
     * Static use only.
     */
    private GraphicsHelper() {
    }

    /**
     * @return the screen area that windows may use (the screen without task bars and docks)
     */
    public static Rectangle getMaximumBounds() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }
}
