/*
 * Draws text through a JOGL TextRenderer in 3D space, always in black and scaled by 0.01. This is
 * done either through the static write helper or through instances that hold a string, point size,
 * position, shader and unit bounding box. render uses the shared renderer as it stands, so some
 * init or write must have set it first, and the text takes the size of whichever of them ran last.
 * writeBlank draws solid bitmap blocks the same way Text2D does.
 */
package de.zenrinia.cosmovis.flat;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.awt.TextRenderer;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.core.Renderable2D;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;

import java.awt.Color;
import java.awt.Font;

/**
 * Text is drawn through one TextRenderer shared by all instances. Every init, or write with a new size, replaces it,
 * so all Text3D objects render with the font size of the most recent one.
 */
public class Text3D implements Renderable2D, Renderable
{

    public static void write(GL2 gl, String string, int iFont, float flX, float flY, float flZ)
    {
        gl.glRasterPos3f(flX, flY, flZ);
        // iFont is the font size in points, so the TEXT3D constants act as point sizes. A new
        // renderer is made only when the size changes and becomes the shared one.
        if (textRenderer == null || textRenderer.getFont().getSize() != iFont)
        {
            if (textRenderer != null)
            {
                // Disposes the old renderer before replacing it, so its GL resources are released.
                textRenderer.dispose();
            }
            textRenderer = new TextRenderer(new Font("SansSerif", Font.PLAIN, iFont));
        }
        textRenderer.begin3DRendering();
        textRenderer.setColor(Color.BLACK);
        // A scale of 0.01 maps one font pixel to 0.01 world units, so a 7-point string is roughly
        // 0.07 units tall at the given point.
        textRenderer.draw3D(string, flX, flY, flZ, 0.01f);
        textRenderer.end3DRendering();
    }

    public static void writeBlank(GL2 gl, int iWidth, int iFont, float flX, float flY, float flZ)
    {	
    	// The TEXT3D sizes 6, 7 and 8 select block heights of 12, 14 and 21 pixels; anything else
    	// gives 0 and draws nothing.
    	int iSize = (iFont == TEXT3D_SMALL) ? 12 : (iFont == TEXT3D_NORMAL) ? 14 : (iFont == TEXT3D_BIG) ? 21 : 0;
    	
        gl.glRasterPos3f(flX, flY, flZ);
        for(int i=0; i < iWidth; i++)
        gl.glBitmap( iSize*1/2, iSize, 0.0f, 2.0f, iSize*1/2, 0.0f, m_white, 0 );
    }

    private static GLUT m_glut = new GLUT();

    /**
     * The same all-ones bitmap as in Text2D, held separately for this class.
     */
    private static byte[] m_white = new byte[294];
    static
    {
        for (int i = 0; i < m_white.length; i++)
        {
            m_white[i] = (byte) 0xFF;
        }
    }
    
    /**
     * Null until the first init or write, and render relies on it being set.
     */
    private static TextRenderer textRenderer;

    private String m_string;

    private int m_font;

    private float m_flX, m_flY, m_flZ;

    private final Shader m_shader;

    private final BoundingBox m_boundingBox;
    
    /*	-------------------------------- */
  	/*	  TEXT sizes and class constants */
  	/*	-------------------------------- */

    public static int TEXT3D_BIG = 8;
    /**
     * These values serve as point sizes for the SansSerif font in write and init, and as the keys
     * that writeBlank matches.
     */
    public static int TEXT3D_NORMAL = 7;
    public static int TEXT3D_SMALL = 6;
    
    /*	---------------------------- */
    /*			Constructor			 */
    /*	---------------------------- */

    public Text3D(final Shader shader, final String string, final int font, final float flX, final float flY, final float flZ)
    {
        m_shader = shader;
        // Here the font is a point size, not a GLUT font id as in Text2D.
        m_font = font;
        m_string = string;
        m_flX = flX;
        m_flY = flY;
        m_flZ = flZ;
        m_boundingBox = new BoundingBox(0, 0, 0, 1, 1, 1);
    }

    public Text3D(final String string, final int font)
    {
        m_shader = new SolidColor(1.0f, 1.0f, 1.0f);
        m_font = font;
        m_string = string;
        m_flX = 0;
        m_flY = 0;
        m_flZ = 0;
        m_boundingBox = new BoundingBox(0, 0, 0, 1, 1, 1);
    }

    /*	---------------------------- */
    /*			Methods				 */
    /*	---------------------------- */
    
    @Override
    public void render(GL2 gl)
    {
        m_shader.activate(gl);
        // draw3D takes its own coordinates, so the raster position set here does not place the
        // text.
        gl.glRasterPos3f(m_flX, m_flY, m_flZ);
        textRenderer.begin3DRendering();
        textRenderer.setColor(Color.BLACK);
        textRenderer.draw3D(m_string, m_flX, m_flY, m_flZ, 0.01f);
        textRenderer.end3DRendering();
    }

    @Override
    public void init(GL2 gl)
    {
    	// Unlike write, this builds a new renderer from m_font even when the current one already
    	// has that size.
    	textRenderer = new TextRenderer(new Font("SansSerif", Font.PLAIN, m_font));
        m_shader.init(gl);
        m_boundingBox.init(gl);

    }

    @Override
    public void delete(GL2 gl)
    {
        m_shader.delete(gl);
        m_boundingBox.delete(gl);
    }

    public Text3D setPosition(float flX, float flY, float flZ)
    {    	
        // Only the bounding box follows the move, by the difference; the text itself is drawn at
        // the stored coordinates.
        m_boundingBox.translate(flX - m_flX, flY - m_flY, flZ - m_flZ);
        m_flX = flX;
        m_flY = flY;
        m_flZ = flZ;
        return this;
    }

    /**
     * Only the stored string changes; the shared renderer and the box stay as they are.
     */
    public Text3D setText(final String string)
    {
        m_string = string;
        return this;
    }

    @Override
    public void update(GL2 gl, long lIntervall)
    {
    }

    @Override
    public BoundingBox getBoundingBox()
    {
        return m_boundingBox;
    }

}
