/*
 * Stand-in for the commercial look-and-feel library's scroll bar painter
 * (de.javasoft.plaf.synthetica.simple2D), which no registry serves. Written from its caller
 * de.zenrinia.cosmobasics.compounds.synthetica.CustomSimple2DScrollBarPainter: the thumb painter
 * and the drawing helpers that subclass uses. The look and feel paints every scroll bar thumb
 * through the painter whose class name is set under "Synthetica.ScrollBarPainter", else this one.
 */
package de.javasoft.plaf.synthetica.simple2D;

import de.javasoft.plaf.synthetica.SyntheticaSimple2DLookAndFeel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

public class ScrollBarPainter extends SynthPainter {

    /** Fills the thumb as a rounded bar in the thumb colour, with the hover colour over it. */
    @Override
    public void paintScrollBarThumbBackground(SynthContext sc, Graphics g, int x, int y, int w, int h, int orientation) {
        Graphics2D g2 = prepareGraphics2D(sc, g, x, y, true);
        Shape shape = new RoundRectangle2D.Float(0, 0, calcRelativeLength(g2, w, 0), calcRelativeLength(g2, h, 0),
                scaleArc(4), scaleArc(4));
        Color thumb = UIManager.getColor("ScrollBar.thumb");
        g2.setPaint(thumb != null ? thumb : Color.LIGHT_GRAY);
        g2.fill(subtractStroke(g2, shape));
        if ((sc.getComponentState() & SynthConstants.MOUSE_OVER) > 0) {
            g2.setPaint(SyntheticaSimple2DLookAndFeel.getHoverColor());
            g2.fill(subtractStroke(g2, shape));
        }
        restoreGraphics2D(g2);
    }

    /** Scale factor of the drawing (1 at the normal screen resolution). */
    protected int getScale() {
        return 1;
    }

    /** Copy of g moved to x, y, with antialiasing when asked. Give it back to restoreGraphics2D. */
    protected Graphics2D prepareGraphics2D(SynthContext sc, Graphics g, int x, int y, boolean antialias) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate(x, y);
        if (antialias) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        return g2;
    }

    protected void restoreGraphics2D(Graphics2D g2) {
        g2.dispose();
    }

    /** Length in the prepared graphics of a pixel length, plus offset. */
    protected float calcRelativeLength(Graphics2D g2, int length, int offset) {
        return length + offset;
    }

    /** Position in the prepared graphics for a gradient stop at pixel pos moved by offset. */
    protected float calcRelativeGradientPos(Graphics2D g2, int pos, int offset) {
        return pos + offset + 0.5f;
    }

    protected float scaleArc(int arc) {
        return arc * getScale();
    }

    protected Paint createLinearGradientPaint(float x1, float y1, float x2, float y2, float[] fractions, Color[] colors) {
        if (x1 == x2 && y1 == y2) {
            return colors[colors.length - 1];
        }
        return new LinearGradientPaint(x1, y1, x2, y2, fractions, colors);
    }

    /** The shape less the outline that the current stroke would draw, so a fill stays inside it. */
    protected Shape subtractStroke(Graphics2D g2, Shape shape) {
        Area area = new Area(shape);
        area.subtract(new Area(new BasicStroke(getScale()).createStrokedShape(shape)));
        return area;
    }
}
