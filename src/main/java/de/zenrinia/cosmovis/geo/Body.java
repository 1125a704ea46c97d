/*
 * Abstract base for renderable bodies that owns one shader and one bounding box and handles their
 * GL setup and teardown together. init and delete pass the GL context to the box and, when one is
 * set, to the shader. Uniform scaling and Transformation objects route back into the Transformable
 * methods that subclasses implement.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;

/**
 * Basic renderable abstract construct representing a body (e.g. moon, planet)
 * and allowing general manipulations
 */
public abstract class Body implements Renderable, Transformable {

    // shader
    protected Shader         m_shader;
    // bounding box
    protected final BoundingBox m_boundingBox;

    protected Body() {
        // With no shader given, a body gets a SolidColor shader built from (1.0f, 1.0f, 1.0f).
        this(new SolidColor(1.0f, 1.0f, 1.0f));
    }

    protected Body(Shader shader) {
        m_shader = shader;
        m_boundingBox = new BoundingBox();
    }
    
    public void setShader(Shader shader) {
        m_shader = shader;
    }
    
    public Shader getShader() {
        return m_shader;
    }
    
    @Override
    public BoundingBox getBoundingBox() {
        return m_boundingBox;
    }
    
    @Override
    public Body transform(Transformation transformation) {
        transformation.apply(this);
        return this;
    }
    
    @Override
    public Body scale(float flFactor) {
        // Relies on the three-axis scale that each subclass supplies.
        scale(flFactor, flFactor, flFactor);
        return this;
    }

    @Override
    public void update(GL2 gl, long lTime) {
    }

    @Override
    public void init(GL2 gl) {
        m_boundingBox.init(gl);
        // The shader can be cleared through setShader(null), so each GL step checks for it first.
        if(m_shader != null)
            m_shader.init(gl);
    }

    @Override
    public void delete(GL2 gl) {
        m_boundingBox.delete(gl);
        if(m_shader != null)
            m_shader.delete(gl);
    }

}
