/*
 * Wraps a source renderable with its own 4×4 transformation matrix, an optional shader and a
 * private copy of the source's bounding box, so one geometry can be drawn at several placements.
 * Each transform call builds a matrix, multiplies it into the accumulated matrix and applies the
 * same change to the box. render brackets the source's drawing with a matrix push and pop so the
 * clone's transform stays local. init sets up the shader, box and source. delete releases only the
 * shader and box and leaves the source untouched.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.shader.Shader;

/**
 * A renderable clone used to spawn multiple instances of single renderables.
 * Allows transforming the sole instances using a transformation matrix but 
 * shares the geometrical, material and rendering properties of the
 * source renderable.
 * <p>
 * Note that, depending on the renderable's content re-sharing the source
 * renderable could result in rendering issues.
 */
public class ClonedRenderable implements Renderable, Transformable {

    // renderable
    private final Renderable          m_renderable;
    // shader
    private Shader              m_shader;
    // transformation matrix
    private float[]             m_aflMatrix;
    // bounding box
    private final BoundingBox         m_boundingBox;

    public ClonedRenderable(Renderable renderable) {
        // Without a shader, render activates none and the source draws with whatever shader state
        // is already current.
        this(null, renderable);
    }

    public ClonedRenderable(Shader shader, Renderable renderable) {
        super();
        m_renderable = renderable;
        m_shader = shader;
        // The identity matrix has ones on indexes 0, 5, 10 and 15 of the 16-float array.
        m_aflMatrix = new float[16];
        m_aflMatrix[0] = 1.0f; // Identity
        m_aflMatrix[5] = 1.0f;
        m_aflMatrix[10] = 1.0f;
        m_aflMatrix[15] = 1.0f;
        // The box is copied once here, so later changes to the source's box are not reflected in
        // the clone.
        m_boundingBox = new BoundingBox(renderable.getBoundingBox());
    }
    
    public void setShader(Shader shader) {
        m_shader = shader;
    }
    
    public Shader getShader() {
        return m_shader;
    }
    
    public Renderable getRenderable() {
        return m_renderable;
    }

    @Override
    public void render(GL2 gl) {
        gl.glPushMatrix();
        // glMultMatrixf reads the 16 floats column-major, so the translation belongs in indexes 12
        // to 14.
        gl.glMultMatrixf(m_aflMatrix, 0);
        if(m_shader != null)
            m_shader.activate(gl);
        m_renderable.render(gl);
        // The pop undoes this clone's matrix before the next renderable draws.
        gl.glPopMatrix();
    }

    @Override
    public void update(GL2 gl, long lIntervall) {
        // The source is updated with an interval of 0 rather than lIntervall. Every clone of a
        // shared source calls this once per update.
        m_renderable.update(gl, 0);
    }

    @Override
    public ClonedRenderable translate(float flX, float flY, float flZ) {
        float[] aflMatrix = { 1, 0, 0, 0,
                             0, 1, 0, 0,
                             0, 0, 1, 0,
                             flX, flY, flZ, 1 };
        // multiply matrices
        float[] aflNewMatrix = new float[16];
        // Computes new = old × M over the row-major indexes. Read column-major by GL, the new step
        // acts after all earlier ones. For example, translate(5,0,0) then scale(2,2,2) gives index
        // 12 = 5·2 = 10, so a vertex v maps to 2v + 10, matching what the box undergoes.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    aflNewMatrix[4 * x + y] += m_aflMatrix[4 * x + z] * aflMatrix[4 * z + y];
                }
            }
        }
        m_aflMatrix = aflNewMatrix;

        // The box gets the same translation, keeping it aligned with the matrix.
        m_boundingBox.translate(flX, flY, flZ);
        return this;
    }

    @Override
    public ClonedRenderable scale(float flX, float flY, float flZ) {
        float[] aflMatrix = { flX, 0, 0, 0,
                0, flY, 0, 0,
                0, 0, flZ, 0,
                0, 0, 0, 1 };
        // multiply matrices
        float[] aflNewMatrix = new float[16];
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    aflNewMatrix[4 * x + y] += m_aflMatrix[4 * x + z] * aflMatrix[4 * z + y];
                }
            }
        }
        m_aflMatrix = aflNewMatrix;

        // The box also scales about the origin, so earlier translations are scaled along with it,
        // as in the matrix.
        m_boundingBox.scale(flX, flY, flZ);
        return this;
    }

    @Override
    public ClonedRenderable rotate(float flPitch, float flYaw, float flRoll) {
        // Zero angles skip their step. Pitch turns about x, yaw about y and roll about z, composed
        // in that order, so a vertex is pitched first.
        if(flPitch != 0.0f) {
            float[] aflMatrix = { 1, 0, 0, 0,
                    0, (float) Math.cos(flPitch), (float) Math.sin(flPitch), 0,
                    0, -(float) Math.sin(flPitch), (float) Math.cos(flPitch), 0,
                    0, 0, 0, 1 };
            // multiply matrices
            float[] aflNewMatrix = new float[16];
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    for (int z = 0; z < 4; z++) {
                        aflNewMatrix[4 * x + y] += m_aflMatrix[4 * x + z] * aflMatrix[4 * z + y];
                    }
                }
            }
            m_aflMatrix = aflNewMatrix;
        }

        if(flYaw != 0.0f) {
            float[] aflMatrix = { (float) Math.cos(flYaw), 0, -(float) Math.sin(flYaw), 0,
                    0, 1, 0, 0,
                    (float) Math.sin(flYaw), 0, (float) Math.cos(flYaw), 0,
                    0, 0, 0, 1 };
            // multiply matrices
            float[] aflNewMatrix = new float[16];
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    for (int z = 0; z < 4; z++) {
                        aflNewMatrix[4 * x + y] += m_aflMatrix[4 * x + z] * aflMatrix[4 * z + y];
                    }
                }
            }
            m_aflMatrix = aflNewMatrix;
        }

        if(flRoll != 0.0f) {
            float[] aflMatrix = { (float) Math.cos(flRoll), (float) Math.sin(flRoll), 0, 0,
                    -(float) Math.sin(flRoll), (float) Math.cos(flRoll), 0, 0,
                    0, 0, 1, 0,
                    0, 0, 0, 1 };
            // multiply matrices
            float[] aflNewMatrix = new float[16];
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    for (int z = 0; z < 4; z++) {
                        aflNewMatrix[4 * x + y] += m_aflMatrix[4 * x + z] * aflMatrix[4 * z + y];
                    }
                }
            }
            m_aflMatrix = aflNewMatrix;
        }
        // The box is refitted around its rotated corners, so it can grow rather than rotate
        // exactly. BoundingBox.rotate turns the other way than the matrices above, hence the
        // negated angles.
        m_boundingBox.rotate(-flPitch, -flYaw, -flRoll);
        return this;
    }

    @Override
    public ClonedRenderable rotate(float flX, float flY, float flZ, float flAngle) {
        if ((flX == 0.0f && flY == 0.0f && flZ == 0.0f) || flAngle == 0.0f) {
            return this; // nothing to do
        }

        // normalize vector
        float flNormalize = 1.0f / (float) Math.sqrt(flX * flX + flY * flY + flZ * flZ);
        flX *= flNormalize;
        flY *= flNormalize;
        flZ *= flNormalize;

        // Axis-angle rotation laid out column-major. Its first column (indexes 0 to 2) is where
        // the x axis ends up after the rotation.
        float[] aflMatrix = {
                (float) Math.cos(flAngle) + flX * flX * (1 - (float) Math.cos(flAngle)),
                flY * flX * (1 - (float) Math.cos(flAngle)) + flZ * (float) Math.sin(flAngle),
                flZ * flX * (1 - (float) Math.cos(flAngle)) - flY * (float) Math.sin(flAngle),
                0,

                flX * flY * (1 - (float) Math.cos(flAngle)) - flZ * (float) Math.sin(flAngle),
                (float) Math.cos(flAngle) + flY * flY * (1 - (float) Math.cos(flAngle)),
                flZ * flY * (1 - (float) Math.cos(flAngle)) + flX * (float) Math.sin(flAngle),
                0,

                flX * flZ * (1 - (float) Math.cos(flAngle)) + flY * (float) Math.sin(flAngle),
                flY * flZ * (1 - (float) Math.cos(flAngle)) - flX * (float) Math.sin(flAngle),
                (float) Math.cos(flAngle) + flZ * flZ * (1 - (float) Math.cos(flAngle)),
                0,

                0, 0, 0, 1 };

        // multiply matrices
        float[] aflNewMatrix = new float[16];
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    aflNewMatrix[4 * x + y] += m_aflMatrix[4 * x + z] * aflMatrix[4 * z + y];
                }
            }
        }
        m_aflMatrix = aflNewMatrix;
        // The axis passed here is already unit length, so the box's own normalizing leaves it
        // unchanged.
        m_boundingBox.rotate(flX, flY, flZ, flAngle);
        return this;
    }
    
    @Override
    public BoundingBox getBoundingBox() {
        return m_boundingBox;
    }

    @Override
    public ClonedRenderable transform(Transformation transformation) {
        transformation.apply(this);
        return this;
    }
    
    @Override
    public ClonedRenderable scale(float flFactor) {
        scale(flFactor, flFactor, flFactor);
        return this;
    }

    @Override
    public void delete(GL2 gl) {
        if(m_shader != null)
            m_shader.delete(gl);
        m_boundingBox.delete(gl);
    }

    @Override
    public void init(GL2 gl) {
        if(m_shader != null)
            m_shader.init(gl);
        m_boundingBox.init(gl);
        m_renderable.init(gl);
    }
    
    public Renderable getSource() {
        return m_renderable;
    }

    public float[] getTransformationMatrix() {
        // Returns the live array, but each transform call replaces it, so a held reference stops
        // tracking after the next transform.
        return m_aflMatrix;
    }

    public ClonedRenderable setTransformationMatrix(float[] aflMatrix) {
        // Stores the array reference as is and leaves the bounding box unchanged, so the box no
        // longer follows this matrix.
        m_aflMatrix = aflMatrix;
        return this;
    }

}
