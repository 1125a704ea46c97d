/*
 * Shows the angle between two bonds as a helper overlay: a line joining the two bond centres,
 * labelled at its midpoint with the angle in degrees. The angle is computed once in the
 * constructor. During update it is computed again only when a component of either bond's direction
 * vector has changed since the last cached copy in m_directions.
 */
package de.zenrinia.cosmobuild.gui.editor;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;

public class BondAngleHelper extends Helper {

    private Bond m_bond0;
    private Bond m_bond1;
    /**
     * Cached direction components: indices 0 to 2 hold bond0's direction and 3 to 5 hold bond1's.
     */
    private float[] m_directions;

    public BondAngleHelper(Bond bond0, Bond bond1) {
        m_bond0 = bond0;
        m_bond1 = bond1;
        // Starts at all zeros, so the first update recomputes unless both directions are exactly
        // zero.
        m_directions = new float[6];
        m_aflVertices = new double[2][];
        // Converts radians to degrees; an angle of PI/2 gives 90.0 and the label "90.00", whose
        // decimal separator follows the default locale.
        m_flValue = 180.0f * Molecule.getBondAngle(m_bond0, m_bond1) / (float) Math.PI;
        m_strLabel = String.format("%.2f", m_flValue);
    }

    public Bond getBond0() {
        return m_bond0;
    }

    public Bond getBond1() {
        return m_bond1;
    }

    public void update(GL2 gl, long lIntervall) {
        super.update(gl, lIntervall);

        // The centres are copied into new arrays on every frame, so the line follows bonds that
        // move.
        m_aflVertices[0] = new double[]{m_bond0.getCenter()[0], m_bond0.getCenter()[1], m_bond0.getCenter()[2]};
        m_aflVertices[1] = new double[]{m_bond1.getCenter()[0], m_bond1.getCenter()[1], m_bond1.getCenter()[2]};
        m_aflLabelPosition[0] = 0.5f * (float) (m_aflVertices[0][0] + m_aflVertices[1][0]);
        m_aflLabelPosition[1] = 0.5f * (float) (m_aflVertices[0][1] + m_aflVertices[1][1]);
        m_aflLabelPosition[2] = 0.5f * (float) (m_aflVertices[0][2] + m_aflVertices[1][2]);

        // The comparison is exact, so any change in a float component, however small, triggers a
        // new angle and label.
        if (m_bond0.getDirection()[0] != m_directions[0] || m_bond1.getDirection()[0] != m_directions[3]
                || m_bond0.getDirection()[1] != m_directions[1] || m_bond1.getDirection()[1] != m_directions[4]
                || m_bond0.getDirection()[2] != m_directions[2] || m_bond1.getDirection()[2] != m_directions[5]) {
            m_directions[0] = m_bond0.getDirection()[0];
            m_directions[1] = m_bond0.getDirection()[1];
            m_directions[2] = m_bond0.getDirection()[2];
            m_directions[3] = m_bond1.getDirection()[0];
            m_directions[4] = m_bond1.getDirection()[1];
            m_directions[5] = m_bond1.getDirection()[2];

            m_flValue = 180.0f * Molecule.getBondAngle(m_bond0, m_bond1) / (float) Math.PI;
            m_strLabel = String.format("%.2f", m_flValue);
        }
    }
}
