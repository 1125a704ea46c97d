package de.zenrinia.cosmobuild.gui.editor;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.concrete.Bond;
import de.zenrinia.cosmovis.concrete.Molecule;

/**
 * Shows the torsion angle, in degrees, of three bonds ordered from left to right.
 */
public class TorsionHelper extends Helper {
    /** The bonds used to define this angle in order from left to right. */
    private Bond[] m_bonds;
    /** The directions of the three bonds to recognise if the current data has already been calculated. */
    private float[] m_directions;
    
    /**
     * Constructor creating a new torsion helper.
     * 
     * @param bond0
     *        The first bond.
     * @param bond1
     *        The center bond.
     * @param bond2
     *        The last bond.
     */
    public TorsionHelper(final Bond bond0, final Bond bond1, final Bond bond2) {
        // Sorting here and in update may reorder this array in place. The getters return the
        // current order, which can differ from the constructor arguments.
        m_bonds = new Bond[] {bond0, bond1, bond2};
        // getTorsion needs the chain order, so the first value is taken from the sorted bonds too.
        Molecule.sortBondsContiguously(m_bonds);
        // The cache starts as zeros, so the first update recalculates unless every bond direction
        // is zero.
        m_directions = new float[9];
        // There are three points in each angle:
        m_aflVertices = new double[3][];
        // Original value is in rad. Display the original value in degrees:
        m_flValue = 180f * Molecule.getTorsion(m_bonds) / (float) Math.PI;
        // Two decimals, formatted with the default locale.
        m_strLabel = String.format("%.2f", m_flValue);
    }
    
    public Bond getBond0() {
        return m_bonds[0];
    }
    
    public Bond getBond1() {
        return m_bonds[1];
    }
    
    public Bond getBond2() {
        return m_bonds[2];
    }
    
    @Override
    public void update(GL2 gl, final long lIntervall) {
        super.update(gl, lIntervall);
        
        // Update vertices (this might be called after one of the bonds has swapped):
        m_aflVertices[0] = new double[] {m_bonds[0].getCenter()[0], m_bonds[0].getCenter()[1], m_bonds[0].getCenter()[2]};
        // Vertices and label position are refreshed on every call, before the cache check, so they
        // follow moving bonds even when the angle is unchanged.
        m_aflVertices[1] = new double[] {m_bonds[1].getCenter()[0], m_bonds[1].getCenter()[1], m_bonds[1].getCenter()[2]};
        m_aflVertices[2] = new double[] {m_bonds[2].getCenter()[0], m_bonds[2].getCenter()[1], m_bonds[2].getCenter()[2]};
        // Place the label at the centre of the three bond centres.
        // k * 0.33 is an approximation here.
        m_aflLabelPosition[0] = 0.33f * (float) (m_aflVertices[0][0] + m_aflVertices[1][0] + m_aflVertices[2][0]);
        // Example: centres whose x values sum to 3 put the label at 0.99 instead of 1.
        m_aflLabelPosition[1] = 0.33f * (float) (m_aflVertices[0][1] + m_aflVertices[1][1] + m_aflVertices[2][1]);
        m_aflLabelPosition[2] = 0.33f * (float) (m_aflVertices[0][2] + m_aflVertices[1][2] + m_aflVertices[2][2]);
        
        // Exact float comparison, so any change in any of the nine components triggers
        // recalculation.
        if (m_bonds[0].getDirection()[0] == m_directions[0] && m_bonds[1].getDirection()[0] == m_directions[3]
                && m_bonds[0].getDirection()[1] == m_directions[1] && m_bonds[1].getDirection()[1] == m_directions[4]
                && m_bonds[0].getDirection()[2] == m_directions[2] && m_bonds[1].getDirection()[2] == m_directions[5]
                && m_bonds[2].getDirection()[0] == m_directions[6] && m_bonds[2].getDirection()[1] == m_directions[7]
                && m_bonds[2].getDirection()[2] == m_directions[8]) {
            // No need to update the value:
            return;
        }
        // To ease calculations, sort bonds so that they are connected contiguously:
        if (!Molecule.sortBondsContiguously(m_bonds)) {
            // The three bonds are not connected anymore.
            // Show this in the label; the value is checked again on the next update.
            m_strLabel =  "not contiguous";
            // The cache is left stale, so the next update tries again.
            return;
        }
        // Cached data:
        m_directions[0] = m_bonds[0].getDirection()[0];
        // The cache is written only after sorting succeeds and in the sorted order, matching the
        // comparison above.
        m_directions[1] = m_bonds[0].getDirection()[1];
        m_directions[2] = m_bonds[0].getDirection()[2];
        m_directions[3] = m_bonds[1].getDirection()[0];
        m_directions[4] = m_bonds[1].getDirection()[1];
        m_directions[5] = m_bonds[1].getDirection()[2];
        m_directions[6] = m_bonds[2].getDirection()[0];
        m_directions[7] = m_bonds[2].getDirection()[1];
        m_directions[8] = m_bonds[2].getDirection()[2];
        // Recalculate values and update label.
        m_flValue = 180f * Molecule.getTorsion(m_bonds) / (float) Math.PI;
        m_strLabel = String.format("%.2f", m_flValue);
    }
}
