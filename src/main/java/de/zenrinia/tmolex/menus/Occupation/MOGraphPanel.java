/*
 * Draws an orbital energy diagram: each MO of the active job's molecule becomes a horizontal line
 * at the height of its eigenvalue, with occupation along the x axis, spin arrows, energy labels
 * and a green bar at the freezing point. draw recomputes the energy and occupation range through
 * setDimensions. getScreenPoint and getScreenValue then convert between energies and pixel rows
 * using that range and the current panel size. Left-dragging moves the freezing point and fires
 * MOLIST_CHANGED, and a left release shows the energy under the pointer. A right-drag draws a
 * selection rectangle, and its height on release enlarges the preferred height, up to three times
 * before the zoom resets.
 */
package de.zenrinia.tmolex.menus.Occupation;

import de.zenrinia.tmolex.SCFMO;
import de.zenrinia.tmolex.SCFMOList;
import de.zenrinia.tmolex.control.event.MoleculeEvent;
import de.zenrinia.tmolex.menus.TmolexPanel;
import de.zenrinia.tmolex.projects.ProjectList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;


public class MOGraphPanel extends TmolexPanel implements MouseMotionListener, MouseListener {
    /**
     * Energy range of the diagram, set by setDimensions on each draw; with an empty or null list
     * they hold -999999999 and 999999999.
     */
    private double eMin;
    private double eMax;
    /**
     * One more than the largest occupation, so the last occupied line and label end before the
     * right margin.
     */
    private double occMax;
    /**
     * Pixel position of the last mouse press; after a zoom prevy holds the scaled top of the
     * selection instead, used as the scroll target.
     */
    private int prevx = 0;
    private int prevy = 0;
    /**
     * Zoom selection drawn during a right-drag and reset to empty after release.
     */
    private Rectangle rect = new Rectangle();
    private int xsize = 300;
    private int ysize = 300;
    /**
     * Pixel row of the last left release; 0 means no value label is drawn.
     */
    private double clickPoint = 0;
    private double clickValue = 0;
    /**
     * Left margin in pixels where the energy axis sits; it is also kept free on the right, so
     * occupation spans the width minus 200.
     */
    private double offsetX = 100;
    private double offsetXtext = 10;
    private double offsetYtext = 5;
    private double offsetY = 20;
    /**
     * Panel size recorded on the first axis drawing; iniHeight is the reference for zoom scaling
     * and for the zoom reset.
     */
    private double iniWidth = 0;
    private double iniHeight = 0;
    private SCFMOList moList = new SCFMOList();
    /**
     * Set in paint, or from getGraphics during right-drags; draw paints nothing until it is set.
     */
    private Graphics2D g2d;
    private Rectangle2D.Double freezeBar = new Rectangle2D.Double();

    private Color normalColor = Color.black;
    private Color zeroAxisColor = Color.ORANGE;
    private String toolTipText = resBTmoleX.getString("TT_PULL_GREEN_BAR");

    private static final DecimalFormat format = new DecimalFormat("#######.###");

    /**
     * Zooms applied since the last reset; once it reaches maxZoomCnt the next right release shows
     * a message and restores iniHeight.
     */
    private int zoomCnt = 0;
    private int maxZoomCnt = 3;

    public MOGraphPanel(ProjectList projectList) {
        super(projectList);
        setToolTipText(toolTipText);
        addMouseMotionListener(this);
        addMouseListener(this);
        revalidate();
    }

    public Point getPoint() {
        return new Point(prevx, prevy);
    }

    @Override
    public void paint(Graphics gc) {
        super.paint(gc);
        g2d = (Graphics2D) gc;
        draw();
    }

    @Override
    public void draw() {
        // Fetched anew on each draw, so a change of active project or job shows on the next draw.
        moList = projectList.getActProject().getJobList().getActJob().getControlData().getMolecule().getMOList();
        // Bounds are updated before the graphics check, so getScreenPoint and getScreenValue match
        // the current list even before the first paint.
        setDimensions();
        if (g2d == null) {
            return;
        }
        drawAxises(g2d);
        for (int i = 0; i < moList.getListOfMOs().size(); i++) {
            SCFMO mo = moList.getListOfMOs().get(i);
            double[] point1 = getScreenPoint(0, mo.getEigenVal());
            // The line runs from occupation 0 to occupation + 0.2, so an empty orbital still shows
            // a short stub.
            double[] point2 = getScreenPoint(mo.getOccupation() + 0.2, mo.getEigenVal());
            Line2D.Double line = new Line2D.Double(point1[0], point1[1], point2[0], point2[1]);
            g2d.setColor(normalColor);
            if (mo.isFrozen()) {
                g2d.setColor(Color.red);
            }
            g2d.draw(line);
            if (mo.getOccupation() > 0) {
                drawArrows(mo, point1);
            }
        }
        if (clickPoint > 0) {
            g2d.drawString(resBTmoleX.getString("LAB_VALUE") + format.format(clickValue), 370, (int) clickPoint);
        }
        revalidate();
    }

    @Override
    public void moleculeChanged(MoleculeEvent me) {
        super.moleculeChanged(me);
        // Only MOLIST_CHANGED triggers a redraw. mouseDragged fires this same type after moving the
        // freezing point.
        if (me.getType() == MoleculeEvent.MOLIST_CHANGED) {
            if (isShowing()) {
                draw();
            } else {
                eventPending = true;
            }
        }
    }

    private void drawAxises(Graphics2D g2d) {
        xsize = (int) this.getSize().getWidth();
        ysize = (int) this.getSize().getHeight();

        if (iniWidth == 0) {
            iniWidth = xsize;
        }
        if (iniHeight == 0) {
            iniHeight = ysize;
        }

        // One energy label per 100 pixels of height: a 600 pixel panel gives marker 6, markerRange
        // a sixth of the span, and labels for i = 1 to 5 between the two end labels.
        int marker = ysize / 100;
        double markerRange = (eMax - eMin) / marker;

        Line2D.Double y1Axis = new Line2D.Double(offsetX, ysize - offsetY, offsetX, offsetY);
        double[] point;
        g2d.setColor(normalColor);
        g2d.draw(y1Axis);

        // Occupation ticks 1 to occMax - 1 are written just below the lowest energy.
        for (int i = 1; i < occMax; i++) {
            point = getScreenPoint(i, eMin);
            g2d.drawString(format.format(i), (float) point[0], (float) (point[1] + offsetYtext * 2));
        }

        point = getScreenPoint(0, 0);
        // The orange zero line is drawn only when the range spans zero, from occupation -0.2 to
        // occMax + 0.5.
        if (eMin < 0 && eMax > 0) {
            g2d.setColor(zeroAxisColor);
            g2d.drawString(format.format(0), (float) (point[0] - 20), (float) (point[1] + offsetYtext));

            point = getScreenPoint(-0.2, 0);
            double[] point0 = getScreenPoint(occMax + 0.5, 0);
            Line2D.Double line = new Line2D.Double(point[0], point[1], point0[0], point0[1]);
            g2d.draw(line);
        }

        g2d.setColor(normalColor);

        point = getScreenPoint(0, eMin);
        // getScreenPoint(0, ...) returns x = offsetX, so every energy label starts offsetXtext =
        // 10 pixels from the left edge.
        g2d.drawString(format.format(eMin), (float) (point[0] - offsetX + offsetXtext), (float) (point[1] + offsetYtext));
        point = getScreenPoint(0, eMax);
        g2d.drawString(format.format(eMax), (float) (point[0] - offsetX + offsetXtext), (float) (point[1] + offsetYtext));
        double valueY = 0;
        for (int i = 1; i < marker; i++) {
            valueY = eMin + markerRange * i;
            // Cuts off the second decimal and beyond, keeping the sign because Java's % keeps the
            // dividend's sign: 3.456 gives 345.6 % 10 = 5.6, so 3.456 - 0.056 = 3.4, and -3.456
            // likewise gives -3.4.
            valueY = valueY - (valueY * 100 % 10) / 100;
            point = getScreenPoint(0, valueY);
            g2d.drawString(format.format(valueY), (float) (point[0] - offsetX + offsetXtext), (float) (point[1] + offsetYtext));
        }
        drawFreezeBar();
    }

    private void drawFreezeBar() {
        double fpoint = moList.getFreezingPoint();
        // -999999999 marks an unset freezing point, and the bar is then drawn at eMin.
        if (fpoint == -999999999) {
            fpoint = eMin;
        }
        double[] p1 = getScreenPoint(occMax - 0.5, fpoint);
        double[] p2 = getScreenPoint(0, fpoint);
        // The bar is 2 pixels high and runs from one pixel left of the axis to occupation occMax -
        // 0.5.
        freezeBar.setRect(p2[0] - 1, p2[1], p1[0] - p2[0], 2);
        g2d.setColor(Color.green);
        g2d.fill(freezeBar);
    }

    public void drawArrows(SCFMO mo, double[] point) {
        double x = point[0];
        double y = point[1];
        // A fractional first decimal, e.g. occupation 1.5 gives 15 % 10 = 5, draws a 6 pixel
        // square instead of arrows; whole occupations give 0 and take the arrows.
        if ((mo.getOccupation() * 10 % 10) > 0) {
            Rectangle2D.Double rect = new Rectangle2D.Double(x + 50, y - 3, 6, 6);
            g2d.draw(rect);
        } else {
            // Spin -1 draws arrows with tips below the line, spin 1 with tips above, and spin 0
            // draws occupation / 2 pairs; for occupation 2 that is a tip-up arrow at x + 10 and a
            // tip-down one at x + 20. Other spin values draw nothing.
            switch (mo.getSpin()) {

            case -1:
                for (int i = 0; i < mo.getOccupation(); i++) {
                    drawArrow(x + 40 + i * 5, y, true);
                }
                break;

            case 0:
                for (int i = 0; i < mo.getOccupation() / 2; i++) {
                    drawArrow(x + 10 + i * 5, y, false);
                    drawArrow(x + 10 * mo.getOccupation() + i * 5, y, true);
                }
                break;

            case 1:
                for (int i = 0; i < mo.getOccupation(); i++) {
                    drawArrow(x + 10 + i * 5, y, false);
                }
                break;
            }
        }
    }

    /**
     * With upDirection true, up is +5, and since screen y grows downward the tip lands 5 pixels
     * below y; false puts it above. The shaft always spans y - 5 to y + 5.
     */
    public void drawArrow(double x, double y, boolean upDirection) {
        g2d.setColor(Color.BLUE);
        int up = -5;
        if (upDirection) {
            up = 5;
        }
        Line2D.Double leftLine = new Line2D.Double(x, y, x + 3, y + up);
        Line2D.Double midLine = new Line2D.Double(x + 3, y - up, x + 3, y + up);
        Line2D.Double rightLine = new Line2D.Double(x + 6, y, x + 3, y + up);
        g2d.draw(leftLine);
        g2d.draw(midLine);
        g2d.draw(rightLine);
    }

    private void setDimensions() {
        eMin = 999999999;
        eMax = -999999999;
        occMax = 0;
        if (moList != null) {
            for (int i = 0; i < moList.getListOfMOs().size(); i++) {
                SCFMO mo = moList.getListOfMOs().get(i);
                if (eMin > mo.getEigenVal()) {
                    eMin = mo.getEigenVal();
                }
                if (eMax < mo.getEigenVal()) {
                    eMax = mo.getEigenVal();
                }
                if (occMax < mo.getOccupation()) {
                    occMax = mo.getOccupation();
                }
            }
            if (moList.getListOfMOs().isEmpty()) {
                eMin = -999999999;
                eMax = 999999999;
            }
            // For example, a largest occupation of 2 gives occMax 3, placing occupation 2 two
            // thirds across the drawing width.
            occMax = occMax + 1;
        } else {
            eMin = -999999999;
            eMax = 999999999;
        }
    }

    /**
     * Maps occupation to x linearly over width - 2 * offsetX, and energy to y with eMax at row
     * offsetY and eMin at height - offsetY.
     */
    private double[] getScreenPoint(double xpoint, double ypoint) {
        double[] retval = new double[2];
        double width = this.getSize().getWidth();
        double height = this.getSize().getHeight();
        double yPoints = (height - 2 * offsetY);
        double yValues = eMax - eMin;
        retval[0] = offsetX + ((xpoint * (width - (2 * offsetX))) / occMax);
        // With eMin negative both branches reduce to eMax - ypoint: eMin -10, eMax 2, ypoint -4
        // gives 12 - (10 - 4) = 6, and at height 340 the row is 6 / 12 * 300 + 20 = 170.
        if (ypoint > 0) {
            ypoint = eMax - ypoint;
        } else {
            ypoint = yValues - (Math.abs(eMin) - Math.abs(ypoint));
        }
        retval[1] = (ypoint / yValues) * yPoints + offsetY;

        return retval;
    }

    /**
     * Inverts the y mapping of getScreenPoint: row 170 with the same range gives 2 - 150 * 12 /
     * 300 = -4.
     */
    private double getScreenValue(double yp) {
        double height = this.getSize().getHeight();
        return eMax - (yp - offsetY) * (eMax - eMin) / (height - 2 * offsetY);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The modifiers must equal BUTTON1_MASK exactly, so a drag with Shift or Ctrl held is
        // ignored; the same holds for the right-button checks here and in mouseReleased.
        if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
            double y = e.getPoint().getY();
            double fp = getScreenValue(y);
            // Firing MOLIST_CHANGED makes this panel and other listeners redraw with the new
            // freezing point.
            moList.setFreezingPoint(fp, true);
            molecule.fireMoleculeChangedEvent(MoleculeEvent.MOLIST_CHANGED);
            repaint();
        }
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            int x = (int) e.getPoint().getX();
            int y = (int) e.getPoint().getY();
            // Erases the previous rectangle by redrawing it in the background colour before its
            // bounds move to span from the press point to the pointer.
            g2d.setColor(this.getBackground());
            g2d.draw(rect);
            rect.setBounds(prevx, prevy, x - prevx, y - prevy);
            // Fresh graphics let the rectangle show without a repaint; g2d keeps this object until
            // the next paint replaces it.
            g2d = (Graphics2D) this.getGraphics();
            g2d.setColor(Color.red);
            g2d.draw(rect);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Anchor of the zoom rectangle drawn in mouseDragged and starting point of the scroll
        // target computed in mouseReleased.
        prevx = e.getX();
        prevy = e.getY();
        e.consume();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            clickPoint = 0;
            if (zoomCnt >= maxZoomCnt) {
                JOptionPane.showMessageDialog(this, resBTmoleX.getString("MESS_MAX_ZOOM_CNT"));
                zoomCnt = 0;
                // Back to the height recorded on the first draw, undoing all zooms.
                setPreferredSize(new Dimension(xsize, (int) iniHeight));
                repaint();
            } else {
                zoomCnt++;
                repaint();
                double newHeight = Math.abs(rect.getHeight());
                double heightY = getHeight();
                // A selection under 3 pixels high counts as the whole current height.
                if (newHeight < 3) {
                    newHeight = heightY;
                }
                // For example, current and initial height 600 with a 150 pixel selection gives 600
                // * 600 / 150 = 2400.
                int newSize = (int) ((heightY * iniHeight) / newHeight);
                setPreferredSize(new Dimension(xsize, newSize));
                // The selection top is scaled by the same factor, so a top at row 200 becomes 200
                // * 600 / 150 = 800; min covers rectangles dragged upward, whose height is
                // negative.
                prevy = (int) ((Math.min(prevy, prevy + rect.getHeight()) * iniHeight) / newHeight);
                // Requires this panel to be the view inside a JScrollPane's viewport, otherwise
                // the cast fails.
                final JScrollPane sp = (JScrollPane) getParent().getParent();
                // Deferred to the event queue so the scroll runs after the revalidate below has
                // laid out the new preferred size.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        sp.getViewport().setViewPosition(new Point(0, prevy));
                    }

                });

            }
            rect.setBounds(0, 0, 0, 0);
            revalidate();
        } else if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
            // Stores the row and its energy so the next paint shows the value label there.
            clickPoint = e.getPoint().getY();
            clickValue = getScreenValue(clickPoint);
            repaint();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Scaled top of the last zoom selection, or the raw press row if no zoom followed that press.
     */
    public int getPrevy() {
        return prevy;
    }

}
