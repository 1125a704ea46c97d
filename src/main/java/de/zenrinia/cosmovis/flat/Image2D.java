/*
 * Draws an image as raw pixels at a raster position given in model coordinates, and keeps a unit
 * bounding box that moves with that position. The image comes from a URL or from ready ImageData,
 * and nothing changes per frame.
 */
package de.zenrinia.cosmovis.flat;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.core.Renderable2D;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.io.ImageData;

import java.io.IOException;
import java.net.URL;

public class Image2D implements Renderable2D, Renderable
{
    private float m_flX, m_flY, m_flZ;

    private ImageData m_image;

    private final BoundingBox m_boundingBox = new BoundingBox(0, 0, 0, 1, 1, 1);

    public Image2D(final URL url) throws IOException
    {
        m_image = new ImageData(url);
        m_flX = 0;
        m_flY = 0;
        m_flZ = 0;
    }

    public Image2D(final ImageData image)
    {
        m_image = image;
        m_flX = 0;
        m_flY = 0;
        m_flZ = 0;
    }

    @Override
    public void render(GL2 gl)
    {
        // The current matrices transform the raster position, and glDrawPixels then writes the
        // whole image from there, as RGBA when it has alpha and as RGB otherwise.
        gl.glRasterPos3f(m_flX, m_flY, m_flZ);
        gl.glDrawPixels(m_image.getWidth(), m_image.getHeight(), m_image.hasAlpha() ? GL2.GL_RGBA : GL2.GL_RGB, m_image.getType(), m_image.getData());
    }

    @Override
    public void init(GL2 gl)
    {
        m_boundingBox.init(gl);
    }

    @Override
    public void delete(GL2 gl)
    {
        m_boundingBox.delete(gl);
    }

    public Image2D setPosition(float flX, float flY, float flZ)
    {
        // Shifts the box by the change so it stays with the image: a move from (0,0,0) to (2,1,0)
        // shifts it by (2,1,0), and a later move to (3,1,0) shifts it only by (1,0,0).
        m_boundingBox.translate(flX - m_flX, flY - m_flY, flZ - m_flZ);
        m_flX = flX;
        m_flY = flY;
        m_flZ = flZ;
        return this;
    }

    @Override
    public void update(GL2 gl, long lIntervall)
    {
        // not needed
    }

    public boolean hasAlpha()
    {
        return m_image.hasAlpha();
    }

    @Override
    public BoundingBox getBoundingBox()
    {
        return m_boundingBox;
    }
}
