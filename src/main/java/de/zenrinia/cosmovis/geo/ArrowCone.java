/*
 * Draws a single line with a GLUT wire cone at its far end and an optional text label. The placing
 * constructor turns the unit segment along Y onto the given start and end with the inherited
 * translate, rotate and scale calls. render then reads the two stored vertices, draws the line,
 * moves to the second vertex and turns the cone from +Z onto the line direction.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmovis.shader.Shader;

import java.nio.FloatBuffer;

public class ArrowCone extends LineGroup
{

    /**
     * Drawn beside the cone when not null; only the placing constructor sets it.
     */
    private String label;

    /**
     * Builds a segment from (0,-flL/2,0) to (0,flL/2,0); the buffer holds exactly these six
     * floats.
     */
    public ArrowCone(Shader shader, float flL)
    {
        super(shader);

        FloatBuffer vertices = Buffers.newDirectFloatBuffer(6);
        vertices.put(0);
        vertices.put(-flL * 0.5f);
        vertices.put(0);
        vertices.put(0);
        vertices.put(flL * 0.5f);
        vertices.put(0);
        vertices.rewind();
        setGeo(vertices, null);
    }

    /**
     * Same placement as Arrow's start/end constructor: the segment is lifted to start at the
     * origin, turned about (dz,0,-dx) by acos(dy/|d|), scaled to |d| and moved to the start. Start
     * and end must differ.
     */
    public ArrowCone(Shader shader, float flX0, float flY0, float flZ0, float flX1, float flY1, float flZ1, String label)
    {
        this(shader, 1f);
        this.label = label;
        float flMag = (float) Math.sqrt(Math.pow(flX1 - flX0, 2) + Math.pow(flY1 - flY0, 2) + Math.pow(flZ1 - flZ0, 2));
        translate(0f, 0.5f, 0f);
        rotate((flZ1 - flZ0) / flMag, 0, -(flX1 - flX0) / flMag, (float) Math.acos(Math.min(1f, Math.max(-1f, (flY1 - flY0) / flMag))));
        scale(flMag);
        translate(flX0, flY0, flZ0);
    }

    @Override
    public void render(GL2 gl)
    {

        if (m_vertices == null || m_vertices.capacity() == 0)
        {
            return;
        }  
        

        gl.glPushMatrix();
        gl.glPushAttrib(GL2.GL_ENABLE_BIT);

        gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glEnable(GL.GL_BLEND);

        if (m_shader != null)
        {
            m_shader.activate(gl);
        }

        if (m_colors != null)
        {
            gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL.GL_FLOAT, 0, m_colors);
        }

        GLUT glut = new GLUT();
        
            gl.glLineWidth(3.0f);
            gl.glVertexPointer(3, GL.GL_FLOAT, 0, m_vertices);
            gl.glDrawArrays(GL.GL_LINES, 0, m_vertices.capacity() / 3);

            // Kegel an den Endpunkt der Linie setzen
            gl.glTranslated(m_vertices.get(3), m_vertices.get(4), m_vertices.get(5));
            
            // glutWireCone points along +Z. It is turned from +Z to the line's direction (end minus
            // start) about the axis Z x d. Example: end (1,0,0) from the origin turns the cone to +X.
            float flDx = m_vertices.get(3) - m_vertices.get(0);
            float flDy = m_vertices.get(4) - m_vertices.get(1);
            float flDz = m_vertices.get(5) - m_vertices.get(2);
            float flLen = (float) Math.sqrt(flDx * flDx + flDy * flDy + flDz * flDz);
            // Z x d is zero when d lies on the Z axis. +Z then needs no turn, -Z is turned 180
            // degrees about X, and a zero-length line gets no turn at all.
            if (flLen > 0 && (flDx != 0 || flDy != 0))
            {
                gl.glRotatef((float) Math.toDegrees(Math.acos(Math.min(1f, Math.max(-1f, flDz / flLen)))), -flDy, flDx, 0f);
            }
            else if (flDz < 0)
            {
                gl.glRotatef(180, 1f, 0f, 0f);
            }
           
            

            // Radius 0.05 and height 0.25, with the base at the line's end, so the head reaches
            // 0.25 beyond it along the line.
            glut.glutWireCone(0.05, 0.25, 10, 5);
            if (m_colors != null)
            {                    
                gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
            }
            if (label != null)
            {
                gl.glRasterPos3f(-0.1f, 0.1f, 0.4f);
                drawText(label);  
            }
        // Client arrays are outside GL_ENABLE_BIT, so the normal array is switched back on by hand
        // before glPopAttrib.
        gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
        gl.glPopAttrib();
        gl.glPopMatrix();
    }

     /**
      * Multiplies both stored vertices in place, axis by axis, and scales the bounding box to
      * match.
      */
     @Override
    public LineGroup scale(float flX, float flY, float flZ)
    {
        for (int i = 0; i < m_vertices.capacity(); i += 3)
        {
            m_vertices.put(i + 0, m_vertices.get(i + 0) * flX);
            m_vertices.put(i + 1, m_vertices.get(i + 1) * flY);
            m_vertices.put(i + 2, m_vertices.get(i + 2) * flZ);
        }

        m_boundingBox.scale(flX, flY, flZ);
        return this;
    }
    
     private void drawText(String text)
    {
        GLUT glut = new GLUT();
        for (int i = 0; i < text.length(); i++)
        {
            glut.glutBitmapCharacter(GLUT.BITMAP_9_BY_15, text.charAt(i));
        }
    }
}
