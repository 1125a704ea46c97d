/*
 * Builds a custom cursor from an image on the classpath, with its hotspot placed at the centre of
 * the platform's preferred cursor size.
 */
package de.zenrinia.cosmobasics.compounds;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * Provides custom cursors.
 */
public class CosmoCursor {
    private String CURSOR_ORANGE_STRING =
            "/de/zenrinia/cosmobasics/images/cursor_orange.png";

    public CosmoCursor() {
    }

    public Cursor getOrangeCursor() {
        // The leading slash makes the path absolute from the classpath root rather than relative
        // to this package.
        ImageIcon ii = new ImageIcon(getClass().getResource(CURSOR_ORANGE_STRING));
        // Hotspot is half the best cursor size for the icon's dimensions; if the platform reports
        // 32x32, the hotspot is (16,16). Each call creates a new Cursor.
        return Toolkit.getDefaultToolkit().createCustomCursor(
                ii.getImage(),
                new Point(
                    Toolkit.getDefaultToolkit().getBestCursorSize(ii.getIconWidth(),
                                                                  ii.getIconHeight()).width /
                    2,
                    Toolkit.getDefaultToolkit().getBestCursorSize(ii.getIconWidth(),
                                                                  ii.getIconHeight()).height /
                    2), "MyCursor");
    }
}
