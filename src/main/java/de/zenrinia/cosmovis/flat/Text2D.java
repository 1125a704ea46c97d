/*
 * Draws text with GLUT bitmap fonts at a raster position in model coordinates. The static write
 * and writeBlank draw directly with a given font id. Instances keep a string, font, position,
 * shader and unit bounding box, and render activates the shader before drawing. init must run with
 * a GL context before render so the shader is prepared, and delete hands both the shader and the
 * box to their own delete. All instances and the static helpers share one GLUT object and one
 * all-ones bitmap; a static mouse-wheel counter is also kept here behind a plain getter and
 * setter.
 */
package de.zenrinia.cosmovis.flat;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.core.Renderable2D;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;

import java.util.logging.Level;

public class Text2D implements Renderable2D, Renderable
{

    public static void write(GL2 gl, String string, int iFont, float flX, float flY, float flZ)
    {
        gl.glRasterPos3f(flX, flY, flZ);
        try
        {
            // Any failure while drawing is logged as a warning and not passed on, so the caller's
            // frame carries on.
            m_glut.glutBitmapString(iFont, string);
        }
        catch (Exception e)
        {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }
    
    public static void writeBlank(GL2 gl, int iWidth, int iFont, float flX, float flY, float flZ)
    {	
    	// Maps the three TEXT2D size ids to a block height in pixels; any other font id gives 0,
    	// and then each glBitmap draws nothing and does not move the raster position.
    	int iSize = (iFont == TEXT2D_SMALL) ? 12 : (iFont == TEXT2D_NORMAL) ? 14 : (iFont == TEXT2D_BIG) ? 21 : 0;
    	
        gl.glRasterPos3f(flX, flY, flZ);
        // Each step draws a solid block iSize/2 wide and iSize high, 2 pixels below the raster
        // position, in the current raster colour, then advances by its width; TEXT2D_BIG gives
        // 21*1/2 = 10, so iWidth 4 covers 40 pixels.
        for(int i=0; i < iWidth; i++)
        gl.glBitmap( iSize*1/2, iSize, 0.0f, 2.0f, iSize*1/2, 0.0f, m_white, 0 );
    }
    
    private static int cntMouseWheel = 0;

    public static void setCntMouseWheel(int i)
    {
        cntMouseWheel = i;
    }

    public static int getCntMouseWheel()
    {
        return cntMouseWheel;
    }

    private static GLUT m_glut = new GLUT();

    /**
     * Every byte is 0xFF, so every bit of the bitmap is set and glBitmap fills the whole block.
     */
    private static byte[] m_white = new byte[294];
    static
    {
        for (int i = 0; i < m_white.length; i++)
        {
            m_white[i] = (byte) 0xFF;
        }
    }
    
    private String m_string;

    private int m_font;

    private float m_flX, m_flY, m_flZ;

    private final Shader m_shader;

    private final BoundingBox m_boundingBox;
    
    /*	-------------------------------- */
  	/*	  TEXT sizes and class constants */
  	/*	-------------------------------- */

    public static int TEXT2D_BIG = GLUT.BITMAP_HELVETICA_18;
    public static int TEXT2D_NORMAL = GLUT.BITMAP_HELVETICA_12;
    public static int TEXT2D_SMALL = GLUT.BITMAP_HELVETICA_10;
    
    public static int TEXT2D_RANK_2 = GLUT.BITMAP_8_BY_13;
    /**
     * The rank aliases copy the size ids when the class initialises, so reassigning TEXT2D_SMALL,
     * NORMAL or BIG later does not change them.
     */
    public static int TEXT2D_RANK_1 = TEXT2D_SMALL;
    public static int TEXT2D_RANK_0 = TEXT2D_NORMAL;
    public static int TEXT2D_RANK_M1= TEXT2D_BIG;
    public static int TEXT2D_RANK_M2= GLUT.BITMAP_TIMES_ROMAN_24;
    
    /*	---------------------------- */
    /*			Constructor			 */
    /*	---------------------------- */

    public Text2D(final Shader shader, final String string, final int font, final float flX, final float flY, final float flZ)
    {
        // The given shader is used as it is and still needs init before render.
        m_shader = shader;
        m_font = font;
        m_string = string;
        m_flX = flX;
        m_flY = flY;
        m_flZ = flZ;
        m_boundingBox = new BoundingBox(0, 0, 0, 1, 1, 1);
    }

    public Text2D(final String string, final int font)
    {
        // Without a shader, the text is drawn in a white solid colour at the origin.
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
        gl.glRasterPos3f(m_flX, m_flY, m_flZ);
        m_glut.glutBitmapString(m_font, m_string);
    }

    @Override
    public void init(GL2 gl)
    {
        m_shader.init(gl);
        m_boundingBox.init(gl);

    }

    @Override
    public void delete(GL2 gl)
    {
        m_shader.delete(gl);
        m_boundingBox.delete(gl);
    }

    public Text2D setPosition(float flX, float flY, float flZ)
    {
        m_boundingBox.translate(flX - m_flX, flY - m_flY, flZ - m_flZ);
        m_flX = flX;
        m_flY = flY;
        m_flZ = flZ;
        return this;
    }

    /**
     * Only the string changes; the bounding box keeps its unit size whatever the length of the
     * text.
     */
    public Text2D setText(final String string)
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
