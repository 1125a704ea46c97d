/*
 * Base class for measurement overlays that are drawn and can be selected. Subclasses fill in the
 * label, line vertices, label position and value, usually in update. render then draws the label
 * and a line strip through the vertices with depth testing and lighting turned off, so the overlay
 * stays visible over the molecule. Selection only changes the colour used.
 */
package de.zenrinia.cosmobuild.gui.editor;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.flat.Text2D;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.util.Selectable;

public abstract class Helper implements Renderable, Selectable {

    protected String m_strLabel;
    /**
     * Vertices of the line strip; the empty array set here draws no line until a subclass replaces
     * it.
     */
    protected double[][] m_aflVertices;
    protected float[] m_aflLabelPosition;
    protected float m_flValue;
    private float[] m_aflColor;
    private boolean m_fActive;
    /**
     * Created once and returned as is; nothing in these helpers sets its extent.
     */
    private final BoundingBox m_boundingBox = new BoundingBox();

    public Helper() {
        m_aflVertices = new double[0][];
        m_aflLabelPosition = new float[3];
        m_aflColor = new float[]{1.0f, 1.0f, 1.0f};
    }

    public void init(GL2 gl) {
    }

    public void update(GL2 gl, long lIntervall) {
    }

    public void render(GL2 gl) {
        if (m_fActive) {
            // The selected tint halves red and blue and lifts green; with the default white, the
            // colour becomes (0.5, 1.0, 0.5).
            gl.glColor3f(0.5f * m_aflColor[0], 0.8f * m_aflColor[1] + 0.2f, 0.5f * m_aflColor[2]);
        } else {
            gl.glColor3fv(m_aflColor, 0);
        }

        gl.glDisable(GL2.GL_DEPTH_TEST);
        gl.glDisable(GL2.GL_LIGHTING);

        // m_strLabel has to be set by a subclass before the first render, because this base class
        // never assigns it.
        Text2D.write(gl, m_strLabel, Text2D.TEXT2D_NORMAL, m_aflLabelPosition[0], m_aflLabelPosition[1], m_aflLabelPosition[2]);

        gl.glBegin(GL2.GL_LINE_STRIP);

        for (int i = 0; i < m_aflVertices.length; i++) {
            gl.glVertex3dv(m_aflVertices[i], 0);
        }

        gl.glEnd();

        // Both states are turned back on whether or not they were on before render was called.
        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GL2.GL_DEPTH_TEST);
    }

    public void delete(GL2 gl) {
    }

    public BoundingBox getBoundingBox() {
        return m_boundingBox;
    }

    public void setSelected(boolean fSelected) {
        m_fActive = fSelected;
    }

    public boolean isSelected() {
        return m_fActive;
    }

    public void setColor(float flR, float flG, float flB) {
        m_aflColor = new float[]{flR, flG, flB};
    }

    public float getValue() {
        return m_flValue;
    }

    @Override
    public String toString() {
        return "Measure: " + m_strLabel;
    }
}
