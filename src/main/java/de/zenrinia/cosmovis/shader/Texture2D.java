/*
 * Loads an image from a URL into an OpenGL 2D texture with linear, mipmapped filtering and edge
 * clamping, then binds it with a tint color when activated. init must run on a current GL2 context
 * before activate does anything. It frees any texture from an earlier init, reads the image
 * through ImageData and uploads RGBA or RGB mipmap levels depending on whether the image has
 * alpha. The tint starts as opaque white, so under GL's default modulate texture mode texels
 * appear as uploaded. delete frees the texture name and clears the init flag.
 */
package de.zenrinia.cosmovis.shader;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.gl2.GLUgl2;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmovis.io.ImageData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

public class Texture2D implements Shader {
    private int m_iTexID;
    private boolean m_fTransparency;
    private URL m_url;
    private boolean m_fInit;
    private float m_flR;
    private float m_flG;
    private float m_flB;
    private float m_flA;

    public Texture2D(final String strURL) throws MalformedURLException {
        this(new URL(strURL));
    }

    public Texture2D(final URL url) {
        m_url = url;
        m_flR = 1;
        m_flG = 1;
        m_flB = 1;
        m_flA = 1;
    }


    @Override
    public void init(GL2 gl) {
        // Re-running init first frees the previous texture name, so repeated calls do not pile up
        // GL textures.
        if (m_fInit) delete(gl);
        // -1 marks that no name was generated yet, which the catch block checks before deleting.
        int[] aiID = new int[]{-1};
        GLUgl2 glu = new GLUgl2();
        try {
            ImageData img = new ImageData(m_url);
            gl.glGenTextures(1, aiID, 0);
            gl.glBindTexture(GL2.GL_TEXTURE_2D, aiID[0]);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_LINEAR);
            // The minifying filter samples mipmaps, which is why the upload below builds every
            // level with gluBuild2DMipmaps rather than one image.
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR_MIPMAP_NEAREST);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_EDGE);
            // The internal component count, 4 or 3, is chosen to match the RGBA or RGB source
            // format.
            glu.gluBuild2DMipmaps(GL2.GL_TEXTURE_2D, img.hasAlpha()?4:3, img.getWidth(), img.getHeight(), img.hasAlpha()? GL.GL_RGBA:GL.GL_RGB, img.getType(), img.getData());
            m_iTexID = aiID[0];
            m_fTransparency = img.hasAlpha();
        } catch (IOException e) {
            // A failed image read is logged as a warning and not rethrown, so the caller carries
            // on.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            if (aiID[0] != -1)
                gl.glDeleteTextures(1, aiID, 1);
        }
        m_fInit = true;
    }

    @Override
    public void delete(GL2 gl) {
        if (m_fInit){
            gl.glDeleteTextures(1, new int[]{m_iTexID}, 0);
            m_fInit = false;
        }
    }

    @Override
    public void activate(GL2 gl) {
        // Before init, activate leaves GL state untouched.
        if(!m_fInit) return;
        gl.glEnable(GL2.GL_TEXTURE_2D);
        gl.glBindTexture(GL2.GL_TEXTURE_2D, m_iTexID);
        // The tint multiplies the texture under modulate mode; (1,0,0,1) would show only the red
        // channel.
        gl.glColor4f(m_flR, m_flG, m_flB, m_flA);
    }


    /**
     * With this method you can colorize a texture. Every float must have a value between 0 and 1
     * @param flR
     * @param flG
     * @param flB
     * @param flA
     */
    public void colorize(float flR, float flG, float flB, float flA) {
        m_flR = flR;
        m_flG = flG;
        m_flB = flB;
        m_flA = flA;
    }

    public float[] getColor() {
        return new float[]{m_flR, m_flG, m_flB, m_flA};
    }
}
