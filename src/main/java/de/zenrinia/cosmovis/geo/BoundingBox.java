/*
 * Axis-aligned box stored as six floats, one low and one high value per axis, which can be moved,
 * scaled and rotated in place. calculate fits the box to a packed x,y,z vertex buffer. Both rotate
 * methods rotate the box's eight corners and then refit through calculate, so after rotation the
 * box encloses the turned box rather than matching it. render draws the twelve edges as
 * immediate-mode GL lines. The GL lifecycle methods do nothing, since the box holds no GL
 * resources.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;

import java.nio.FloatBuffer;

/**
 * Bounding box (aabb) without transformation properties.
 */
public class BoundingBox implements Transformable, Renderable {

    /**
     * setBounds, the six-value constructor and calculate store minimums in the 0 fields and
     * maximums in the 1 fields.
     */
    protected float             m_flX0, m_flX1, m_flY0, m_flY1, m_flZ0, m_flZ1;
    /**
     * Scratch array that getVertices refills and returns on every call, so callers holding it see
     * later changes.
     */
    private float[]             vertices = new float[2 * 3];


    /**
     * All six bounds keep Java's default of 0, giving a point box at the origin.
     */
    public BoundingBox() {
        super();
    }

    public BoundingBox(float flMinX, float flMinY, float flMinZ, float flMaxX,
            float flMaxY, float flMaxZ) {
        super();
        m_flX0 = flMinX;
        m_flY0 = flMinY;
        m_flZ0 = flMinZ;
        m_flX1 = flMaxX;
        m_flY1 = flMaxY;
        m_flZ1 = flMaxZ;
    }

    /**
     * Each getVertices call refills the source's shared array, and the six floats are copied out,
     * so the new box changes independently of the source.
     */
    public BoundingBox(BoundingBox boundingBox) {
        super();
        m_flX0 = boundingBox.getVertices()[0];
        m_flY0 = boundingBox.getVertices()[1];
        m_flZ0 = boundingBox.getVertices()[2];
        m_flX1 = boundingBox.getVertices()[3];
        m_flY1 = boundingBox.getVertices()[4];
        m_flZ1 = boundingBox.getVertices()[5];
    }

    public void setBounds(float flMinX, float flMinY, float flMinZ,
            float flMaxX, float flMaxY, float flMaxZ) {
        m_flX0 = flMinX;
        m_flY0 = flMinY;
        m_flZ0 = flMinZ;
        m_flX1 = flMaxX;
        m_flY1 = flMaxY;
        m_flZ1 = flMaxZ;
    }

    public void calculate(FloatBuffer vertices) {
        // A zero-capacity buffer collapses the box to the origin instead of leaving the infinite
        // start values below.
        if(vertices.capacity() == 0) {
            m_flX0 = 0.0f;
            m_flY0 = 0.0f;
            m_flZ0 = 0.0f;
            m_flX1 = 0.0f;
            m_flY1 = 0.0f;
            m_flZ1 = 0.0f;
            return;
        }
        // Starting at the opposite infinities lets the first vertex set both bounds on every axis.
        float flX0 = Float.POSITIVE_INFINITY, flX1 = Float.NEGATIVE_INFINITY;
        float flY0 = Float.POSITIVE_INFINITY, flY1 = Float.NEGATIVE_INFINITY;
        float flZ0 = Float.POSITIVE_INFINITY, flZ1 = Float.NEGATIVE_INFINITY;

        // Reads use absolute indexes up to capacity, ignoring position, so the buffer's capacity
        // must be a multiple of three. For example, {1,2,3, -1,5,0} gives minimum (-1,2,0) and
        // maximum (1,5,3).
        for(int i = 0; i < vertices.capacity(); i += 3) {
            if(vertices.get(i + 0) < flX0) flX0 = vertices.get(i + 0);
            if(vertices.get(i + 1) < flY0) flY0 = vertices.get(i + 1);
            if(vertices.get(i + 2) < flZ0) flZ0 = vertices.get(i + 2);
            if(vertices.get(i + 0) > flX1) flX1 = vertices.get(i + 0);
            if(vertices.get(i + 1) > flY1) flY1 = vertices.get(i + 1);
            if(vertices.get(i + 2) > flZ1) flZ1 = vertices.get(i + 2);
        }
        m_flX0 = flX0;
        m_flY0 = flY0;
        m_flZ0 = flZ0;
        m_flX1 = flX1;
        m_flY1 = flY1;
        m_flZ1 = flZ1;

    }

    public void calculate(float[] aflVertices) {
        // Copies the array into a direct buffer of exactly its length, so capacity matches the
        // vertex data.
        FloatBuffer vertices = Buffers.newDirectFloatBuffer(aflVertices.length);
        vertices.put(aflVertices).rewind();
        calculate(vertices);
    }

    /**
     * Midpoint per axis. For x from -2 to 4, the center x is -2 + 6/2 = 1. Unlike getVertices,
     * this returns a new array each call.
     */
    public float[] getCenter() {
        float[] v = new float[3];
        v[0] = m_flX0 + (m_flX1 - m_flX0) / 2.0f;
        v[1] = m_flY0 + (m_flY1 - m_flY0) / 2.0f;
        v[2] = m_flZ0 + (m_flZ1 - m_flZ0) / 2.0f;
        return v;
    }

    /**
     * Order is x0, y0, z0, then x1, y1, z1, which the copy constructor relies on.
     */
    public float[] getVertices() {
        vertices[0] = m_flX0;
        vertices[1] = m_flY0;
        vertices[2] = m_flZ0;
        vertices[3] = m_flX1;
        vertices[4] = m_flY1;
        vertices[5] = m_flZ1;
        return vertices;
    }
    
    @Override
    public BoundingBox transform(Transformation transformation) {
        transformation.apply(this);
        return this;
    }
    
    @Override
    public BoundingBox scale(float flFactor) {
        scale(flFactor, flFactor, flFactor);
        return this;
    }

    /**
     * Both corners shift by the same amount, so the box's size is unchanged.
     */
    @Override
    public BoundingBox translate(float flX, float flY, float flZ) {
        m_flX0 += flX;
        m_flY0 += flY;
        m_flZ0 += flZ;
        m_flX1 += flX;
        m_flY1 += flY;
        m_flZ1 += flZ;
        return this;
    }

    /**
     * Scales about the origin, not the box's center. For example, x from 1 to 3 scaled by 2
     * becomes 2 to 6. A negative factor leaves the 0 field above the 1 field.
     */
    @Override
    public BoundingBox scale(float flX, float flY, float flZ) {
        m_flX0 *= flX;
        m_flY0 *= flY;
        m_flZ0 *= flZ;
        m_flX1 *= flX;
        m_flY1 *= flY;
        m_flZ1 *= flZ;
        return this;
    }
    
    @Override
    public BoundingBox rotate(float flPitch, float flYaw, float flRoll) {
        // The eight corners, with the four at the low y bound first and then the four at the high
        // y bound.
        FloatBuffer vertices = Buffers.newDirectFloatBuffer(8 * 3);
        vertices.put(new float[] { m_flX0, m_flY0, m_flZ0,
                                   m_flX0, m_flY0, m_flZ1,
                                   m_flX1, m_flY0, m_flZ1,
                                   m_flX1, m_flY0, m_flZ0 });
        vertices.put(new float[] { m_flX0, m_flY1, m_flZ0,
                                   m_flX0, m_flY1, m_flZ1,
                                   m_flX1, m_flY1, m_flZ1,
                                   m_flX1, m_flY1, m_flZ0 });

        // The six sines and cosines are computed once and used for all eight corners.
        float cosPitch = (float)Math.cos(flPitch);
        float sinPitch = (float)Math.sin(flPitch);
        float cosYaw = (float)Math.cos(flYaw);
        float sinYaw = (float)Math.sin(flYaw);
        float cosRoll = (float)Math.cos(flRoll);
        float sinRoll = (float)Math.sin(flRoll);

        for(int i = 0; i < vertices.capacity(); i+=3) {
            // x, y and z are read before any put, so all three new coordinates come from the
            // unrotated corner.
            float x = vertices.get(i);
            float y = vertices.get(i+1);
            float z = vertices.get(i+2);
            vertices.put(i, sinRoll * (y * cosPitch + z * sinPitch) - cosRoll * ((sinYaw * (z * cosPitch - y * sinPitch)) - x * cosYaw));
            vertices.put(i+1, cosRoll * (y * cosPitch + z * sinPitch) + sinRoll * ((sinYaw * (z * cosPitch - y * sinPitch)) - x * cosYaw));
            // With pitch and roll at zero this reduces to x' = x·cos(yaw) − z·sin(yaw), y' = y, z'
            // = x·sin(yaw) + z·cos(yaw), a turn in the x-z plane.
            vertices.put(i+2, cosYaw * (z * cosPitch - y * sinPitch) + x * sinYaw);
        }

        // Refitting encloses the rotated corners, so the box can grow. A box from -1 to 1 on x and
        // z, rotated π/4 by yaw, spans about -1.414 to 1.414 on both axes, and repeated rotations
        // keep widening it.
        calculate(vertices.rewind());

        return this;
    }

    @Override
    public BoundingBox rotate(float flAx, float flAy, float flAz, float flAngle) {
        // A zero axis would make the length inverse below infinite and the coordinates NaN, so
        // that case and a zero angle return unchanged.
        if((flAx == 0.0f && flAy == 0.0f && flAz == 0.0f) || flAngle == 0.0f)
            return this;

        FloatBuffer vertices = Buffers.newDirectFloatBuffer(8 * 3);
        vertices.put(new float[] { m_flX0, m_flY0, m_flZ0,
                                   m_flX0, m_flY0, m_flZ1,
                                   m_flX1, m_flY0, m_flZ1,
                                   m_flX1, m_flY0, m_flZ0 });
        vertices.put(new float[] { m_flX0, m_flY1, m_flZ0,
                                   m_flX0, m_flY1, m_flZ1,
                                   m_flX1, m_flY1, m_flZ1,
                                   m_flX1, m_flY1, m_flZ0 });

        // cos & sin
        float s = (float)Math.sin(flAngle);
        float c = (float)Math.cos(flAngle);

        // normalize vector
        float lenInv = 1.0f / (float) Math.sqrt(flAx * flAx + flAy * flAy + flAz * flAz);
        // Scales the axis to unit length, so (0,2,0) becomes (0,1,0), as the rotation matrix below
        // requires.
        flAx *= lenInv;
        flAy *= lenInv;
        flAz *= lenInv;

        for(int i = 0; i < vertices.capacity(); i+=3) {
            float x = vertices.get(i);
            float y = vertices.get(i+1);
            float z = vertices.get(i+2);
            // Axis-angle (Rodrigues) rotation matrix applied to each corner, again using the
            // coordinates read before writing.
            vertices.put(i,   x * (c + flAx * flAx * (1.0f - c))   + y * (flAx * flAy * (1.0f - c) - flAz * s) + z * (flAx * flAz * (1.0f - c) + flAy * s));
            vertices.put(i+1, x * (flAy * flAx * (1.0f - c) + flAz * s) + y * (c + flAy * flAy * (1.0f - c))       + z * (flAy * flAz * (1.0f - c) - flAx * s));
            vertices.put(i+2, x * (flAz * flAx * (1.0f - c) - flAy * s) + y * (flAz * flAy * (1.0f - c) + flAx * s) + z * (c + flAz * flAz * (1.0f - c)));
        }

        // Refitting makes this rotation enlarge the box in the same way as the pitch/yaw/roll
        // form.
        calculate(vertices.rewind());

        return this;
    }

    @Override
    public void render(GL2 gl) {
        // 24 vertices form 12 line pairs: four edges along y, then four along x, then four along
        // z. A zero normal is set once for all of them.
        gl.glBegin(GL.GL_LINES);
        gl.glNormal3f(0.0f, 0.0f, 0.0f);
        
        gl.glVertex3f(m_flX0, m_flY0, m_flZ0);
        gl.glVertex3f(m_flX0, m_flY1, m_flZ0);
        gl.glVertex3f(m_flX1, m_flY0, m_flZ0);
        gl.glVertex3f(m_flX1, m_flY1, m_flZ0);
        gl.glVertex3f(m_flX1, m_flY0, m_flZ1);
        gl.glVertex3f(m_flX1, m_flY1, m_flZ1);
        gl.glVertex3f(m_flX0, m_flY0, m_flZ1);
        gl.glVertex3f(m_flX0, m_flY1, m_flZ1);
        
        gl.glVertex3f(m_flX0, m_flY0, m_flZ0);
        gl.glVertex3f(m_flX1, m_flY0, m_flZ0);
        gl.glVertex3f(m_flX0, m_flY0, m_flZ1);
        gl.glVertex3f(m_flX1, m_flY0, m_flZ1);
        gl.glVertex3f(m_flX0, m_flY1, m_flZ1);
        gl.glVertex3f(m_flX1, m_flY1, m_flZ1);
        gl.glVertex3f(m_flX0, m_flY1, m_flZ0);
        gl.glVertex3f(m_flX1, m_flY1, m_flZ0);
        
        gl.glVertex3f(m_flX0, m_flY0, m_flZ0);
        gl.glVertex3f(m_flX0, m_flY0, m_flZ1);
        gl.glVertex3f(m_flX0, m_flY1, m_flZ0);
        gl.glVertex3f(m_flX0, m_flY1, m_flZ1);
        gl.glVertex3f(m_flX1, m_flY1, m_flZ0);
        gl.glVertex3f(m_flX1, m_flY1, m_flZ1);
        gl.glVertex3f(m_flX1, m_flY0, m_flZ0);
        gl.glVertex3f(m_flX1, m_flY0, m_flZ1);
        gl.glEnd();
    }
    
    @Override
    public String toString() {
        // Appends the two stored corners to Object's default text.
        return super.toString()
                + " [" + m_flX0 + "," + m_flY0 + "," + m_flZ0 + "]-["
                + m_flX1 + "," + m_flY1 + "," + m_flZ1 + "]";
    }

    @Override
    public void init(GL2 gl) {
    }

    @Override
    public void update(GL2 gl, long lIntervall) {
    }

    @Override
    public void delete(GL2 gl) {
    }

    @Override
    public BoundingBox getBoundingBox() {
        // A box is its own bounding box.
        return this;
    }

}
