/*
 * Applies a flat RGBA color and a specular on/off flag to a GL2 context, turning off 2D texturing
 * so the color draws untextured. Two direct float buffers hold white and black specular material
 * colors. activate picks one by the flag and uses the stored alpha, while activateAIM takes alpha
 * from its argument instead. init and delete do nothing, so no GL setup is needed; clean hands
 * both buffers to JTools.destroyBuffer.
 */
package de.zenrinia.cosmovis.shader;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.util.JTools;

import java.nio.FloatBuffer;

public class SolidColor implements Shader {
    private float m_flR;
    private float m_flG;
    private float m_flB;
    private float m_flA;
    boolean m_fSpecular;

    //Specular-Arrays
    float[] specular = {1.0f, 1.0f, 1.0f};
    float[] noneSpecular = {0.0f, 0.0f, 0.0f};
    FloatBuffer specularBuffer = Buffers.newDirectFloatBuffer(specular);
    FloatBuffer noneSpecularBuffer = Buffers.newDirectFloatBuffer(noneSpecular);

    /**
     * The shorter constructors chain here, defaulting alpha to 1 and specular to false.
     */
    public SolidColor(float flR, float flG, float flB, float flA, boolean fSpecular) {
        m_flR = flR;
        m_flG = flG;
        m_flB = flB;
        m_flA = flA;
        m_fSpecular = fSpecular;
        specularBuffer.flip();
        noneSpecularBuffer.flip();
    }

    public SolidColor(float flR, float flG, float flB, float flA) {
        this(flR, flG, flB, flA, false);
    }

    public SolidColor(float flR, float flG, float flB) {
        this(flR, flG, flB, 1, false);
    }

    public SolidColor(float flR, float flG, float flB, boolean fSpecular) {
        this(flR, flG, flB, 1, fSpecular);
    }

    @Override
    public void activate(GL2 gl) {
        gl.glDisable(GL2.GL_TEXTURE_2D);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, m_fSpecular?specularBuffer:noneSpecularBuffer);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, FloatBuffer.wrap(new float[] {m_fSpecular?1.0f:0.0f, m_fSpecular?1.0f:0.0f, m_fSpecular?1.0f:0.0f}));
        // glColor4f sets the current color, which later vertices pick up until another shader
        // activates.
        gl.glColor4f(m_flR, m_flG, m_flB, m_flA);
    }

    /**
     * Sets only RGB through glColor3f, which per GL makes alpha 1; texturing and the specular
     * material are left as they are.
     */
    public void activateS(GL2 gl) {
        gl.glColor3f(m_flR, m_flG, m_flB);
    }

    public void activateAIM(GL2 gl, float alphaChannel){
        gl.glDisable(GL2.GL_TEXTURE_2D);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, m_fSpecular?specularBuffer:noneSpecularBuffer);
        // The stored alpha is ignored here, so a fade can vary alpha without calling setAlpha.
        gl.glColor4f(m_flR, m_flG, m_flB, alphaChannel);
    }


    @Override
    public void delete(GL2 gl) {

    }

    @Override
    public void init(GL2 gl) {

    }

    /*clean specular buffers*/
    public void clean(){
        JTools.destroyBuffer(specularBuffer);
        JTools.destroyBuffer(noneSpecularBuffer);
    }


    public void setColor(float flR, float flG, float flB, float flA) {
        m_flR = flR;
        m_flG = flG;
        m_flB = flB;
        m_flA = flA;
    }

    public void setSpecular(boolean fSpecular){
        m_fSpecular = fSpecular;
    }

    public boolean isSpecular(){
        return m_fSpecular;
    }

    /**
     * Affects activate only; activateAIM always uses its own alpha argument.
     */
    public void setAlpha(float flA) {m_flA = flA;}

    public float[] getColor() {
        // A new array each call, so writing into it does not change this color.
        return new float[]{m_flR, m_flG, m_flB, m_flA};
    }
}
