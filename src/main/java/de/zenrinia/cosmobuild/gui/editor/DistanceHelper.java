/*
 * Measures the straight-line distance between two atoms as a helper overlay: a line joining them,
 * labelled at its midpoint with the distance and an "A" suffix. Unlike the angle helper, update
 * recomputes the distance and label on every frame from the atoms' current positions.
 */
package de.zenrinia.cosmobuild.gui.editor;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.concrete.Atom;

public class DistanceHelper extends Helper {

    private Atom m_atom0;
    private Atom m_atom1;

    public DistanceHelper(Atom atom0, Atom atom1) {
        m_atom0 = atom0;
        m_atom1 = atom1;
        m_aflVertices = new double[2][];
        // Euclidean distance; atoms at (0,0,0) and (1,2,2) give sqrt(1+4+4) = 3, labelled "3.00A".
        m_flValue = (float) Math.sqrt(
                (m_atom1.getPosition()[0] - m_atom0.getPosition()[0]) * (m_atom1.getPosition()[0] - m_atom0.getPosition()[0])
                + (m_atom1.getPosition()[1] - m_atom0.getPosition()[1]) * (m_atom1.getPosition()[1] - m_atom0.getPosition()[1])
                + (m_atom1.getPosition()[2] - m_atom0.getPosition()[2]) * (m_atom1.getPosition()[2] - m_atom0.getPosition()[2]));
        m_strLabel = String.format("%.2fA", m_flValue);
    }

    public Atom getAtom0() {
        return m_atom0;
    }

    public Atom getAtom1() {
        return m_atom1;
    }

    public void update(GL2 gl, long lIntervall) {
        super.update(gl, lIntervall);

        // Stores the arrays returned by getPosition as the line's two end points.
        m_aflVertices[0] = m_atom0.getPosition();
        m_aflVertices[1] = m_atom1.getPosition();
        m_aflLabelPosition[0] = 0.5f * (float) (m_aflVertices[0][0] + m_aflVertices[1][0]);
        m_aflLabelPosition[1] = 0.5f * (float) (m_aflVertices[0][1] + m_aflVertices[1][1]);
        m_aflLabelPosition[2] = 0.5f * (float) (m_aflVertices[0][2] + m_aflVertices[1][2]);
        m_flValue = (float) Math.sqrt(
                (m_atom1.getPosition()[0] - m_atom0.getPosition()[0]) * (m_atom1.getPosition()[0] - m_atom0.getPosition()[0])
                + (m_atom1.getPosition()[1] - m_atom0.getPosition()[1]) * (m_atom1.getPosition()[1] - m_atom0.getPosition()[1])
                + (m_atom1.getPosition()[2] - m_atom0.getPosition()[2]) * (m_atom1.getPosition()[2] - m_atom0.getPosition()[2]));
        m_strLabel = String.format("%.2fA", m_flValue);
    }
}
