/*
 * A transformation that shifts by a fixed offset, either moving a Transformable directly or
 * issuing glTranslatef on the current GL matrix.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

public class Translation implements Transformation {
    float   m_flX;
    float   m_flY;
    float   m_flZ;

    public Translation(float a_flX, float a_flY, float a_flZ) {
        m_flX = a_flX;
        m_flY = a_flY;
        m_flZ = a_flZ;
    }

    public void apply(Transformable a_t) {
        a_t.translate(m_flX, m_flY, m_flZ);
    }

    public void apply(GL2 a_gl) {
        a_gl.glTranslatef(m_flX, m_flY, m_flZ);
    }
}
