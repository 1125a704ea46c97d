/*
 * Draws a tinted textured quad centred on a fixed point that grows and fades; update advances it
 * by the elapsed interval, and isDead tells the owner when to drop it.
 */
package de.zenrinia.cosmovis.y;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable2D;
import de.zenrinia.cosmovis.shader.Texture2D;

/**
 * Ripple-Icon in case of mouse interaction.
 */
public class YSignal implements Renderable2D {
    private final static Texture2D m_texture = new Texture2D(YSignal.class.getResource("resources/signal.png"));
    /**
     * Alpha falls by 0.0013333333 per interval unit, so from 1.0 it reaches zero after about 750
     * units, when the radius is roughly 75.
     */
    private final static float m_flAlphaDiff = -0.0013333333f;
    private final static float m_flRadiusDiff = 0.1f;

    private final int m_iX;
    private final int m_iY;
    private float m_flAlpha;
    private float m_flRadius;

    public YSignal(int iX, int iY) {
        m_iX = iX;
        m_iY = iY;
        m_flAlpha = 1.0f;
        m_flRadius = 0.0f;
    }

    @Override
    public void render(GL2 gl) {
        if (m_flAlpha <= 0.0f)
            return;

        gl.glTranslated(m_iX, m_iY, 0.0);
        m_texture.colorize(0.75f, 0.75f, 1.0f, m_flAlpha);
        m_texture.activate(gl);
        gl.glBegin(GL2.GL_QUADS);
        gl.glTexCoord2f(0.0f, 0.0f);
        gl.glVertex2f(-m_flRadius, -m_flRadius);
        gl.glTexCoord2f(1.0f, 0.0f);
        gl.glVertex2f(+m_flRadius, -m_flRadius);
        gl.glTexCoord2f(1.0f, 1.0f);
        gl.glVertex2f(+m_flRadius, +m_flRadius);
        gl.glTexCoord2f(0.0f, 1.0f);
        gl.glVertex2f(-m_flRadius, +m_flRadius);
        gl.glEnd();
        // Undoes the translation so the shared matrix is as it was for whatever renders next.
        gl.glTranslated(-m_iX, -m_iY, 0.0);
    }

    @Override
    public void init(GL2 gl) {
    }

    @Override
    public void update(GL2 gl, long lIntervall) {
        if (m_flAlpha > 0.0f) {
            // The last step may push alpha slightly below zero; render and isDead treat any value
            // at or under zero as finished.
            m_flAlpha += m_flAlphaDiff * lIntervall;
            m_flRadius += m_flRadiusDiff * lIntervall;
        }
    }

    @Override
    public void delete(GL2 gl) {
    }

    public boolean isDead() {
        return (m_flAlpha <= 0.0f);
    }
}
