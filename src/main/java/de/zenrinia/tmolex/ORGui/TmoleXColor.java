/*
 * Shared static colour constants for the interface, each a fixed opaque RGB value created once
 * when the class loads.
 */
package de.zenrinia.tmolex.ORGui;

import java.awt.Color;

/**
 *  Color collection for TmoleX
 */

public class TmoleXColor {
    
    public final static Color cyan = new Color(55,198,10);
    public final static Color orange = new Color(255,74,0);
    public final static Color yellow = new Color(255,255,0);
    public final static Color blue_light = new Color(158,185,255);
    
}
