/*
 * Paints the scroll bar thumb as a rounded rectangle filled with a translucent gray gradient that
 * runs across the bar's thickness, and fills it again with the look and feel's hover color while
 * the mouse is over the thumb.
 */
package de.zenrinia.cosmobasics.compounds.synthetica;

import de.javasoft.plaf.synthetica.SyntheticaSimple2DLookAndFeel;
import de.javasoft.plaf.synthetica.simple2D.ScrollBarPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.SwingConstants;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;

public class CustomSimple2DScrollBarPainter extends ScrollBarPainter {

    @Override
    public void paintScrollBarThumbBackground(SynthContext sc, Graphics g, int x, int y, int w, int h, int orientation) {
        // Thumbs too small for the arc are skipped: with a scale of 1, a width or height of 3
        // pixels or less draws nothing.
        if ((h <= ((getScale() * 2) + 1)) || (w <= ((getScale() * 2) + 1))) {
            // don't draw if too small

        } else {
            Graphics2D g2 = prepareGraphics2D(sc, g, x, y, true);

            Shape shape = createThumbShape(0, 0, calcRelativeLength(g2, w, 0), calcRelativeLength(g2, h, 0),
                    scaleArc(4));

            int borderWidth = 1;
            // The gradient runs across the thumb, inset by one border pixel at each end. For a
            // horizontal bar x stays 0 and y goes from about 1 to about h - 2, and for a vertical
            // bar x and y swap roles.
            float x1 = (orientation == SwingConstants.HORIZONTAL) ? 0 : calcRelativeGradientPos(g2, 0, borderWidth);
            float y1 = (orientation == SwingConstants.HORIZONTAL) ? calcRelativeGradientPos(g2, 0, borderWidth) : 0;
            float x2 = (orientation == SwingConstants.HORIZONTAL) ? 0 : calcRelativeGradientPos(g2, w - 1, -borderWidth);
            float y2 = (orientation == SwingConstants.HORIZONTAL) ? calcRelativeGradientPos(g2, h - 1, -borderWidth) : 0;

            g2.setPaint(createLinearGradientPaint(x1, y1, x2, y2, new float[] { 0f, 1f },
                    new Color[] { new Color(0x1FC0C0C0, true), new Color(0x3F808080, true) }));
            g2.fill(subtractStroke(g2, shape));

            // The hover fill goes over the same stroke-reduced shape after the gradient, so it
            // only shows in the MOUSE_OVER state.
            if ((sc.getComponentState() & SynthConstants.MOUSE_OVER) > 0) {
                g2.setPaint(SyntheticaSimple2DLookAndFeel.getHoverColor());
                g2.fill(subtractStroke(g2, shape));
            }

            restoreGraphics2D(g2);

        }
    }

    private Shape createThumbShape(float x, float y, float w, float h, float arc) {
        return new RoundRectangle2D.Float(x, y, w, h, arc, arc);
    }
}
