/*
 * Draws a GLUT bitmap string at a 3D anchor point, using the given SolidColor with lighting
 * switched off for the draw. Every Transformable operation moves only that anchor, so the glyphs
 * keep their screen size and facing. Scaling and rotating act about the origin, not about the
 * anchor. init and delete forward to the bounding box and the shader, and update does nothing.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.shader.SolidColor;

public class Text implements Renderable, Transformable {
    /**
     * One GLUT instance is shared by every Text.
     */
    private static GLUT m_glut = new GLUT();

    private String  m_string;
    private int     m_font;
    private float   m_flX;
    private float   m_flY;
    private float   m_flZ;
    private final BoundingBox m_boundingBox;
    private final SolidColor m_shader;

    /**
     * Font ids for a_font; they are plain mutable statics.
     */
    public static int TEXT_NORMAL = GLUT.BITMAP_HELVETICA_12;
    public static int TEXT_BIG    = GLUT.BITMAP_HELVETICA_18;
    public static int TEXT_SMALL  = GLUT.BITMAP_HELVETICA_10;

    public Text (SolidColor shader, String a_string, int a_font, float a_flX, float a_flY, float a_flZ) {
        m_shader      = shader;
        m_string      = a_string;
        m_font        = a_font;
        m_flX         = a_flX;
        m_flY         = a_flY;
        m_flZ         = a_flZ;
        m_boundingBox = new BoundingBox();
    }

    public void render(GL2 a_gl) {
        // Lighting state is saved and lighting disabled so the shader's colour, not a lit
        // material, reaches the raster position; glPopAttrib restores the previous lighting state.
        a_gl.glPushAttrib(GL2.GL_LIGHTING_BIT);
        a_gl.glDisable(GL2.GL_LIGHTING);

        if (null != m_shader)
            m_shader.activate(a_gl);

        // The raster colour is latched from the current colour here, so the shader has to be
        // activated before this call.
        a_gl.glRasterPos3f(m_flX, m_flY, m_flZ);

        m_glut.glutBitmapString(m_font, m_string);

        a_gl.glPopAttrib();
    }

    @Override
    public Transformable translate(float a_flX, float a_flY, float a_flZ) {
        m_flX += a_flX; m_flY += a_flY; m_flZ += a_flZ;
        return this;
    }

    @Override
    public Transformable scale(float a_flX, float a_flY, float a_flZ) {
        // Scales the anchor's coordinates about the origin; e.g. (2,0,1) scaled by 0.5 in each
        // axis becomes (1,0,0.5).
        m_flX *= a_flX; m_flY *= a_flY; m_flZ *= a_flZ;
        return this;
    }

    @Override
    public Transformable rotate(float a_flPitch, float a_flYaw, float a_flRoll) {
        // Angles are in radians; the old coordinates are copied first because each new coordinate
        // is built from all three.
        float   flPitchSin = (float) Math.sin(a_flPitch);
        float   flPitchCos = (float) Math.cos(a_flPitch);
        float   flYawSin   = (float) Math.sin(a_flYaw);
        float   flYawCos   = (float) Math.cos(a_flYaw);
        float   flRollSin  = (float) Math.sin(a_flRoll);
        float   flRollCos  = (float) Math.cos(a_flRoll);
        float   flX        = m_flX;
        float   flY        = m_flY;
        float   flZ        = m_flZ;

        m_flX = flRollSin *  (flY                 * flPitchCos + flZ * flPitchSin)
              - flRollCos * (flYawSin * (flZ * flPitchCos - flY * flPitchSin) - flX * flYawCos);
        m_flY =   flRollCos *  (flY                 * flPitchCos + flZ * flPitchSin)
            + flRollSin * (flYawSin * (flZ * flPitchCos - flY * flPitchSin) - flX * flYawCos);
        m_flZ =   flYawCos * (flZ * flPitchCos - flY * flPitchSin) + flX * flYawSin;

        return this;
    }

    @Override
    public Transformable rotate(float a_flAX, float a_flAY, float a_flAZ, float a_flAngle) {
        // A zero axis would make the normalisation below divide by zero, and a zero angle changes
        // nothing, so both return early.
        if ((0 == a_flAX && 0 == a_flAY && 0 == a_flAZ) || 0 == a_flAngle)
            return this;

        float   flSin = (float) Math.sin(a_flAngle);
        float   flCos = (float) Math.cos(a_flAngle);
        float   flMagnitudeInv = 1/(float) Math.sqrt(a_flAX * a_flAX + a_flAY * a_flAY + a_flAZ * a_flAZ);

        a_flAX *= flMagnitudeInv; a_flAY *= flMagnitudeInv; a_flAZ *= flMagnitudeInv;

        float flX = m_flX;
        float flY = m_flY;
        float flZ = m_flZ;

        // Rodrigues rotation matrix about the unit axis, applied to the saved anchor; e.g. axis
        // (0,0,1) and angle pi/2 take (1,0,0) to (0,1,0).
        m_flX = flX * (flCos + a_flAX * a_flAX * (1 - flCos)) + flY * (a_flAX * a_flAY * (1 - flCos) - a_flAZ * flSin) + flZ * (a_flAX * a_flAZ * (1 - flCos) + a_flAY * flSin);
        m_flY = flX * (a_flAY * a_flAX * (1 - flCos) + a_flAZ * flSin) + flY * (flCos + a_flAY * a_flAY * (1 - flCos)) + flZ * (a_flAY * a_flAZ * (1 - flCos) - a_flAX * flSin);
        m_flZ = flX * (a_flAZ * a_flAX * (1 - flCos) - a_flAY * flSin) + flY * (a_flAZ * a_flAY * (1 - flCos) + a_flAX * flSin) + flZ * (flCos + a_flAZ * a_flAZ * (1 - flCos));

        return this;
    }

    public void init(GL2 a_gl) { m_boundingBox.init(a_gl); m_shader.init(a_gl); }

    public void delete(GL2 a_gl) { m_boundingBox.delete(a_gl); m_shader.delete(a_gl); }

    public void update(GL2 a_gl, long a_lIntervall) {}

    public BoundingBox getBoundingBox() { return m_boundingBox; }

    /**
     * The transformation calls back into this object's translate, scale or rotate.
     */
    public Transformable transform(Transformation a_transformation) {
        a_transformation.apply(this);
        return this;
    }

    public Transformable scale(float a_flFactor) {
        return scale(a_flFactor, a_flFactor, a_flFactor);
    }
}
