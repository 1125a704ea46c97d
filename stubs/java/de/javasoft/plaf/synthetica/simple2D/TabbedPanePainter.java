/*
 * Stand-in for the commercial look-and-feel library's tabbed pane painter
 * (de.javasoft.plaf.synthetica.simple2D), which no registry serves. Written from its caller
 * CustomTabPanePainterTest. The look and feel paints the content border of every tabbed pane
 * through the painter whose class name is set under "Synthetica.TabbedPanePainter", else this one.
 */
package de.javasoft.plaf.synthetica.simple2D;

import de.javasoft.plaf.synthetica.SyntheticaState;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class TabbedPanePainter {

    /** Draws a one-pixel frame around the content area x, y, w, h. */
    public void paintTabbedPaneContentBorder(JComponent c, SyntheticaState state, int placement,
            boolean gap4SelectedTab, int selectionAngle, Graphics g, int x, int y, int w, int h) {
        Color color = UIManager.getColor("TabbedPane.darkShadow");
        g.setColor(color != null ? color : Color.GRAY);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
