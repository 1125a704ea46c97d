/*
 * Holds pixel bytes for OpenGL use in a rewound direct buffer, together with width, height, an
 * alpha flag and a GL component type. Raw bytes are checked against the dimensions and copied.
 * Images loaded from a URL are unpacked from ARGB ints into RGB or RGBA bytes, with rows flipped
 * so the bottom row comes first.
 */
package de.zenrinia.cosmovis.io;

import com.jogamp.common.nio.Buffers;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.logging.Level;

import javax.imageio.ImageIO;

/**
 * This data class encapsulates access to native (pixel) data.
 * Data is held in RGB with (possible) alpha value of GL_UNSIGNED_BYTE and GL_BYTE format.
 * Data can be given directly or read from a URL, the image types read by the respective ImageIO system.
 */
public class ImageData
{
    // Attributes ------------------------------------------------------------
    private int          m_iWidth;
    private int          m_iHeight;
    private int          m_type;
    /**
     * Sets the layout of m_data: four bytes per pixel (R, G, B, A) when true, three (R, G, B) when
     * false.
     */
    private boolean      m_fAlpha;
    private ByteBuffer   m_data;


    // Constructors ----------------------------------------------------------

    public ImageData(int iWidth, int iHeight, boolean fAlpha, byte[] abData) throws IOException
    {
        // A 2x2 image with alpha needs 2*2*4 = 16 bytes; any other length is rejected before any
        // field is set.
        if (iWidth*iHeight*(fAlpha ? 4 : 3) != abData.length)
        {
            throw new IOException("dimension / data length mismatch");
        }

        m_iWidth    = iWidth;
        m_iHeight   = iHeight;
        m_fAlpha    = fAlpha;
        m_type      = 5120; // GL_BYTE
        m_data      = Buffers.newDirectByteBuffer(abData.length).put(abData).rewind();
    }

    public ImageData(URL url) throws IOException
    {
        BufferedImage   img = ImageIO.read(url);
        m_iWidth            = img.getWidth();
        m_iHeight           = img.getHeight();
        m_type              = 5121; // GL_UNSIGNED_BYTE

        int[]           aiPixels = new int[m_iWidth*m_iHeight];

        try
        {
            // PixelGrabber fills aiPixels in the default ARGB model, one int per pixel, row by row
            // with scansize m_iWidth.
            new PixelGrabber(img, 0, 0, m_iWidth, m_iHeight, aiPixels, 0, m_iWidth).grabPixels();
        }
        catch (InterruptedException e)
        {
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw new IOException("timed out");
        }
        
        m_fAlpha            = false;

        ByteBuffer      rgba = Buffers.newDirectByteBuffer(m_iWidth * m_iHeight * 4);
        ByteBuffer      rgb = Buffers.newDirectByteBuffer(m_iWidth * m_iHeight * 3);

        // rows are stored bottom-up
        for (int i = img.getHeight() - 1; i >= 0; i--)
        {
            for (int j = 0; j < img.getWidth(); j++)
            {
                // Bytes go out as R, G, B, A. For example, pixel 0x80FF0000 yields FF 00 00 80,
                // and because its alpha is not 255 it switches the image to RGBA.
                rgba.put((byte) ((aiPixels[i*img.getWidth()+j] >> 16) & 0xFF));
                rgba.put((byte) ((aiPixels[i*img.getWidth()+j] >>  8) & 0xFF));
                rgba.put((byte) ((aiPixels[i*img.getWidth()+j] >>  0) & 0xFF));
                rgba.put((byte) ((aiPixels[i*img.getWidth()+j] >> 24) & 0xFF));

                if (((aiPixels[i*img.getWidth()+j] >> 24) & 0xFF) != 255)
                {
                    m_fAlpha = true;
                }

                // Both buffers fill while the image still looks opaque. Once any pixel has alpha
                // below 255, the RGB buffer stops growing and is then discarded in favour of the
                // complete RGBA buffer.
                if (!m_fAlpha)
                {
                     rgb.put((byte) ((aiPixels[i*img.getWidth()+j] >> 16) & 0xFF));
                     rgb.put((byte) ((aiPixels[i*img.getWidth()+j] >>  8) & 0xFF));
                     rgb.put((byte) ((aiPixels[i*img.getWidth()+j] >>  0) & 0xFF));
                }
            }
        }

        // The chosen buffer is copied into a fresh direct buffer of exactly its capacity and
        // rewound, so reading starts at the first byte.
        m_data = m_fAlpha ? Buffers.newDirectByteBuffer(rgba.capacity()).put(rgba.rewind()).rewind() :
                            Buffers.newDirectByteBuffer(rgb.capacity()).put(rgb.rewind()).rewind();
    }


    // Methods ---------------------------------------------------------------

    public ByteBuffer getData()
    {
        return m_data;
    }

    public int getWidth()
    {
        return m_iWidth;
    }

    public int getHeight()
    {
        return m_iHeight;
    }

    public boolean hasAlpha()
    {
        return m_fAlpha;
    }

    public int getType()
    {
        return m_type;
    }
}
