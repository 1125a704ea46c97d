/*
 * Draws arrows with OpenGL fixed-function calls on top of a LineGroup, using a line shaft and a
 * GLUT wire cone as the head. The single-arrow constructors build one unit segment along Y and
 * place it with the inherited translate, rotate and scale calls. The list constructors take six
 * floats per arrow and keep that list for the per-arrow render paths. render picks one path from
 * the flags, checked in the order int-coords, gradient, dipole moments, vector field, then
 * default; the first three read allArrows, so it must be set. Each cone path asks a
 * GeoVectorHelper for the head's base point and angles, translates there and rotates according to
 * the signs of the direction's x and y.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.util.GeoVectorHelper;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Arrow extends LineGroup
{

    /**
     * Selects renderBasicArrow, but only when neither the int-coords nor the gradient flag is set,
     * since render tests those first.
     */
    private boolean bDipoleMomentsArrow = false;
    /**
     * Created empty by the list constructor and left null by the other constructors.
     */
    private ArrayList<Float> myIntCoords;
    /**
     * Six floats per arrow: start x, y, z, then end x, y, z. It is held by reference, so later
     * changes to the caller's list show up at the next render.
     */
    private ArrayList<Float> allArrows;
    private boolean intCoordsArrow = false;
    private boolean gradientArrow = false;
    private boolean vectorFieldArrow = false;
    private String label;
    private GeoVectorHelper geoVectorHelper;
    /**
     * These scratch buffers are replaced by the helper's buffers at every cone render, so the
     * constructors' allocations only last until the first draw.
     */
    private FloatBuffer movedVertices;   
    private FloatBuffer angles;     
    private FloatBuffer anglesForReflectedMoved;
    private FloatBuffer directionVectorCoords;
    private FloatBuffer basisArrowCoords;

    /**
     * Builds a segment of length flL on the Y axis, centred on the origin, from (0,-flL/2,0) to
     * (0,flL/2,0). The buffer holds 18 floats and only the first six are written, so the remaining
     * twelve stay zero.
     */
    public Arrow(Shader shader, float flL)
    {
        super(shader);
        movedVertices = Buffers.newDirectFloatBuffer(6);
        angles = Buffers.newDirectFloatBuffer(3);
        anglesForReflectedMoved = Buffers.newDirectFloatBuffer(2);
        directionVectorCoords = Buffers.newDirectFloatBuffer(3);
        basisArrowCoords = Buffers.newDirectFloatBuffer(3);
 
        FloatBuffer vertices = Buffers.newDirectFloatBuffer(6 * 3);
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
     * Height and base radius of the wire cone head; arrowLength is also passed to
     * getBasisArrowCoords.
     */
    private final float arrowLength = 0.2f;
    private final float arrowRadius = 0.05f;
    
    /**
     * The unit segment is lifted to run from the origin to (0,1,0), turned about Y x d =
     * (dz,0,-dx) by acos(dy/|d|), stretched to |d| and moved to the start. Example: start (1,2,3)
     * and end (1,2,5) give d=(0,0,2), axis (1,0,0) and angle pi/2, which turns +Y to +Z; scale 2
     * and the translation then give (1,2,3) to (1,2,5). Start and end must differ, because |d| is
     * a divisor.
     */
    public Arrow(Shader shader, float flX0, float flY0, float flZ0, float flX1, float flY1, float flZ1)
    {
        this(shader, 1f);
        float flMag = (float) Math.sqrt(Math.pow(flX1 - flX0, 2) + Math.pow(flY1 - flY0, 2) + Math.pow(flZ1 - flZ0, 2));
        translate(0f, 0.5f, 0f);
        // The cosine is clamped to [-1,1] so rounding just past 1 cannot make acos return NaN. The
        // axis is divided by |d| rather than by its own length, so it is generally not of unit
        // length. For d pointing along -Y the axis is zero; the next constructor handles that
        // case.
        rotate((flZ1 - flZ0) / flMag, 0, -(flX1 - flX0) / flMag, (float) Math.acos(Math.min(1f, Math.max(-1f, (flY1 - flY0) / flMag))));
        scale(flMag);
        translate(flX0, flY0, flZ0); 
    }
    
     /**
      * Same placement as the previous constructor, but the end is pushed aRadius further along the
      * direction, so d' = d*(1 + aRadius/|d|) and the start stays fixed. Example: start (0,0,0),
      * end (0,3,0) and aRadius 0.5 give d'=(0,3.5,0) and length 3.5.
      */
     public Arrow(Shader shader, float flX0, float flY0, float flZ0, float flX1, float flY1, float flZ1, float aRadius)
    {
        this(shader, 1f);
        float flMag = (float) Math.sqrt(Math.pow(flX1 - flX0, 2) + Math.pow(flY1 - flY0, 2) + Math.pow(flZ1 - flZ0, 2));
        // Pfeil um aRadius in seiner Richtung verlaengern
        float dxNew = flX1 - flX0 + aRadius * (flX1 - flX0)/ flMag;
        float dyNew = flY1 - flY0 + aRadius * (flY1 - flY0)/ flMag;
        float dzNew = flZ1 - flZ0 + aRadius * (flZ1 - flZ0)/ flMag;
        float flMagNew = (float) Math.sqrt(Math.pow(dxNew, 2) + Math.pow(dyNew, 2) + Math.pow(dzNew, 2));
        
        
        // The branch below catches d' pointing straight down -Y: dx' and dz' are zero and the
        // angle is pi, so the axis gets an x component of 1e-19 (10e-20f). Straight up gives angle
        // 0 and falls to the else branch, which passes a zero axis with a zero angle.
        translate(0f, 0.5f, 0f);
        // die Rotationsachse darf nicht der Nullvektor sein
        if(dzNew==0 && (-dxNew)==0 && (float) Math.acos(Math.min(1f, Math.max(-1f, dyNew / flMagNew))) != 0)
            rotate(10e-20f, 0, -dxNew / flMagNew, (float) Math.acos(Math.min(1f, Math.max(-1f, dyNew / flMagNew))));
        else
            rotate(dzNew
            / flMagNew, 0, -dxNew / flMagNew, (float) Math.acos(Math.min(1f, Math.max(-1f, dyNew / flMagNew))));
        scale(flMagNew);
        translate(flX0, flY0, flZ0);
    }
 
    /**
     * Delegates with the gradient flag off.
     */
    public Arrow(Shader shader, ArrayList<Float> arrows)
    {
        this(shader, arrows, false); 
    }
    
    

    /**
     * Per arrow, writes a shaft from start to end and two barbs from the end back to a point 90%
     * along the shaft, shifted up and down in Y by 0.075 times the sum of the absolute coordinate
     * differences. Example: (0,0,0) to (1,0,0) gives barbs ending at (0.9,0.075,0) and
     * (0.9,-0.075,0). arrows.size()*3 gives exactly 18 floats, six vertices, per arrow; floats
     * past the last full group of six are not read by the loop.
     */
    public Arrow(Shader shader, ArrayList<Float> arrows, boolean isGradientArrow)
    {
        super(shader);
        setGradientArrow(isGradientArrow);
        setAllArrows(arrows);
        movedVertices = Buffers.newDirectFloatBuffer(6);
        angles = Buffers.newDirectFloatBuffer(3);
        anglesForReflectedMoved = Buffers.newDirectFloatBuffer(2);
        directionVectorCoords = Buffers.newDirectFloatBuffer(3);
        basisArrowCoords = Buffers.newDirectFloatBuffer(3);
        myIntCoords = new ArrayList<>((arrows.size()) * 3);
        
        
        FloatBuffer vertices = Buffers.newDirectFloatBuffer(arrows.size() * 3);
       
        // i counts whole arrows, and i*6 is the offset of that arrow's six floats.
        for (int i = 0; i < arrows.size()/6; i++)
        {
            float flX0 = arrows.get(i * 6 + 0);
            float flY0 = arrows.get(i * 6 + 1);
            float flZ0 = arrows.get(i * 6 + 2);
            float flX1 = arrows.get(i * 6 + 3);
            float flY1 = arrows.get(i * 6 + 4);
            float flZ1 = arrows.get(i * 6 + 5);
            
            float flX2 = (flX1 - flX0) * 0.9f + flX0;
            float flY2 = (flY1 - flY0) * 0.9f + flY0;
            float flZ2 = (flZ1 - flZ0) * 0.9f + flZ0;
            float flSize =(Math.abs(flX0 - flX1) + Math.abs(flY0 - flY1) + Math.abs(flZ0 - flZ1))  * 0.075f;
            vertices.put(flX0);
            vertices.put(flY0);
            vertices.put(flZ0);
            // LINIE
            vertices.put(flX1);
            vertices.put(flY1);
            vertices.put(flZ1);
            // Oberer Strich
            vertices.put(flX1);
            vertices.put(flY1);
            vertices.put(flZ1);
            vertices.put(flX2);
            vertices.put(flY2 + flSize);
            vertices.put(flZ2);
            // Unterer Strich
            vertices.put(flX1);
            vertices.put(flY1);
            vertices.put(flZ1);
            vertices.put(flX2);
            vertices.put(flY2 - flSize);
            vertices.put(flZ2);
        }

        vertices.rewind();
        setGeo(vertices, null);
    }

    /**
     * Nothing is drawn for a missing or empty vertex buffer. The flags are not exclusive and the
     * first one set wins; for example, an arrow flagged both gradient and dipole is drawn as a
     * gradient arrow.
     */
    @Override
    public void render(GL2 gl)
    {
        if (m_vertices == null || m_vertices.capacity() == 0)
        {
            return;
        }

        if (isIntCoordsArrow())
        {
            renderIntCoordsArrow(gl);
        }
        else if (isGradientArrow())
        {
            renderGradientArrow(gl);
        }
        else if(isBDipoleMomentsArrow())
        {
            renderDipoleMomentsArrow(gl);
        }
        else if(isVectorFieldArrow())
        {
            // Vector-field arrows are drawn as plain LineGroup lines, without a cone.
            super.render(gl);
        }
        else
        {   
            gl.glPushMatrix();
            // GL_ENABLE_BIT covers lighting and blending, which glPopAttrib restores. Client
            // arrays are not part of it, so the normal array is switched back on by hand at the
            // end, whatever its state on entry.
            gl.glPushAttrib(GL2.GL_ENABLE_BIT);
                gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
                gl.glDisable(GL2.GL_LIGHTING);
                gl.glEnable(GL.GL_BLEND);

                if (m_shader != null) {
                    m_shader.activate(gl);
                }

                if (m_colors != null) {
                    gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
                    gl.glColorPointer(4, GL.GL_FLOAT, 0, m_colors);
                }

                GLUT glut = new GLUT();
                
                gl.glLineWidth(3.0f);
                
                    gl.glVertexPointer(3, GL.GL_FLOAT, 0, m_vertices);
                    // GL_LINES pairs consecutive vertices, so every two stored vertices form one
                    // segment, barbs included.
                    gl.glDrawArrays(GL.GL_LINES, 0, m_vertices.capacity() / 3);
                    
                    // The helper is built from the whole vertex buffer and supplies the direction,
                    // the turning angles and, given arrowLength, the cone's base point.
                    geoVectorHelper = new GeoVectorHelper(m_vertices);
                    movedVertices = geoVectorHelper.getMovedVertices();
                    movedVertices.rewind();
                    angles = geoVectorHelper.getAngles();
                    angles.rewind();
                    anglesForReflectedMoved = geoVectorHelper.getAnglesForReflectedToMovedVector();
                    anglesForReflectedMoved.rewind();
                    directionVectorCoords = geoVectorHelper.getVectorCoords();
                    basisArrowCoords = geoVectorHelper.getBasisArrowCoords(arrowLength);
                    basisArrowCoords.rewind();

                    // Translating before rotating makes the rotations act in the cone's own frame,
                    // so the cone turns about its base point. In the quadrant tests below, strict
                    // comparisons send any direction with a zero x or y to the last branch.
                    gl.glTranslatef(basisArrowCoords.get(0),basisArrowCoords.get(1),basisArrowCoords.get(2));

                    // Pfeilspitze je nach Quadrant der Richtung ausrichten
                     if(directionVectorCoords.get(0) > 0 && directionVectorCoords.get(1) > 0)
                     {
                         gl.glRotatef(anglesForReflectedMoved.get(0), -1, 0, 0);
                         gl.glRotatef(anglesForReflectedMoved.get(1), 0, 1, 0);
                     }
                     else if(directionVectorCoords.get(0) > 0 && directionVectorCoords.get(1) < 0)
                     {
                         gl.glRotatef(anglesForReflectedMoved.get(0), 1, 0, 0);
                         gl.glRotatef(anglesForReflectedMoved.get(1), 0, 1, 0);
                     }
                     else if(directionVectorCoords.get(0) < 0 && directionVectorCoords.get(1) > 0)
                     {
                         gl.glRotatef(anglesForReflectedMoved.get(0), -1, 0, 0);
                         gl.glRotatef(anglesForReflectedMoved.get(1), 0, -1, 0);
                     }
                     else
                     {
                         gl.glRotatef(anglesForReflectedMoved.get(0), 1, 0, 0);
                         gl.glRotatef(anglesForReflectedMoved.get(1), 0, -1, 0);
                         // Reached for a direction whose x and z are both zero; two further turns
                         // about -X by the first angle are added.
                         if(directionVectorCoords.get(0) == 0 && directionVectorCoords.get(2) == 0)
                         {
                             gl.glRotatef(anglesForReflectedMoved.get(0), -1, 0, 0);
                             gl.glRotatef(anglesForReflectedMoved.get(0), -1, 0, 0);
                         }
                     }

                    label = "";
                    // glutWireCone draws along +Z with its base at the local origin, using 10
                    // slices around and 5 stacks along the axis.
                    glut.glutWireCone(arrowRadius,arrowLength,10,5);
                    if (m_colors != null)
                    {                    
                        gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
                    }
                    if (label != null)
                    {
                        // The raster position is set in the cone's rotated frame, so any text sits
                        // at a fixed offset from the head.
                        gl.glRasterPos3f(-0.1f, 0.1f, 0.4f);
                        drawText(label);  
                    }
                gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
            gl.glPopAttrib();
            gl.glPopMatrix();
        }
    }

    /**
     * Int-coords and gradient arrows share renderPlusAddition and look the same.
     */
    public void renderIntCoordsArrow(GL2 gl)
    {               
        renderPlusAddition(gl);
    }
    
    public void renderGradientArrow(GL2 gl)
    {     
        renderPlusAddition(gl);
    }
    
    /**
     * Draws each arrow of allArrows separately: clear() rewinds oneVertices so every arrow
     * overwrites its first six floats, and one GeoVectorHelper per arrow places that arrow's cone.
     * The matrix push and pop around each arrow keep one cone's translate and rotate from carrying
     * over to the next, while the enable bits are saved once for the whole loop. A null allArrows
     * throws a NullPointerException at the first line.
     */
    public void renderPlusAddition(GL2 gl)
    {
        FloatBuffer oneVertices = Buffers.newDirectFloatBuffer(allArrows.size() * 3);
        gl.glPushAttrib(GL2.GL_ENABLE_BIT);
           for(int i=0; i < allArrows.size()/6; i++)
            {
                gl.glPushMatrix();
                oneVertices.clear();

                float clX0 = allArrows.get(i * 6 + 0);
                float clY0 = allArrows.get(i * 6 + 1);
                float clZ0 = allArrows.get(i * 6 + 2);
                float clX1 = allArrows.get(i * 6 + 3);
                float clY1 = allArrows.get(i * 6 + 4);
                float clZ1 = allArrows.get(i * 6 + 5);
                float clX2 = (clX1 - clX0) * 0.9f + clX0;
                float clY2 = (clY1 - clY0) * 0.9f + clY0;
                float clZ2 = (clZ1 - clZ0) * 0.9f + clZ0;
                float clSize =(Math.abs(clX0 - clX1) + Math.abs(clY0 - clY1) + Math.abs(clZ0 - clZ1))  * 0.075f;
                oneVertices.put(clX0);
                oneVertices.put(clY0);
                oneVertices.put(clZ0);
                // LINIE
                oneVertices.put(clX1);
                oneVertices.put(clY1);
                oneVertices.put(clZ1);
                oneVertices.rewind();
                
                
                
                gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
                gl.glDisable(GL2.GL_LIGHTING);
                gl.glEnable(GL.GL_BLEND);

                if (m_shader != null) {
                    m_shader.activate(gl);
                }

                if (m_colors != null) {
                    gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
                    gl.glColorPointer(4, GL.GL_FLOAT, 0, m_colors);
                }

                GLUT glut = new GLUT();
                gl.glLineWidth(3.0f);
                
                gl.glVertexPointer(3, GL.GL_FLOAT, 0, oneVertices);
                gl.glDrawArrays(GL.GL_LINES, 0, oneVertices.capacity() / 3);

                geoVectorHelper = new GeoVectorHelper(oneVertices);
                movedVertices = geoVectorHelper.getMovedVertices();
                movedVertices.rewind();
                angles = geoVectorHelper.getAngles();
                angles.rewind();
                anglesForReflectedMoved = geoVectorHelper.getAnglesForReflectedToMovedVector();
                anglesForReflectedMoved.rewind();
                directionVectorCoords = geoVectorHelper.getVectorCoords();
                basisArrowCoords = geoVectorHelper.getBasisArrowCoords(arrowLength);
                basisArrowCoords.rewind();

                // The quadrant choice below matches the default path but adds no extra turns for a
                // direction along Y.
                gl.glTranslatef(basisArrowCoords.get(0),basisArrowCoords.get(1),basisArrowCoords.get(2));
                
                // Pfeilspitze je nach Quadrant der Richtung ausrichten
                 if(directionVectorCoords.get(0) > 0 && directionVectorCoords.get(1) > 0)
                 {
                     gl.glRotatef(anglesForReflectedMoved.get(0), -1, 0, 0);
                     gl.glRotatef(anglesForReflectedMoved.get(1), 0, 1, 0);
                 }
                 else if(directionVectorCoords.get(0) > 0 && directionVectorCoords.get(1) < 0)
                 {
                     gl.glRotatef(anglesForReflectedMoved.get(0), 1, 0, 0);
                     gl.glRotatef(anglesForReflectedMoved.get(1), 0, 1, 0);
                 }
                 else if(directionVectorCoords.get(0) < 0 && directionVectorCoords.get(1) > 0)
                 {
                     gl.glRotatef(anglesForReflectedMoved.get(0), -1, 0, 0);
                     gl.glRotatef(anglesForReflectedMoved.get(1), 0, -1, 0);
                 }
                 else
                 {
                     gl.glRotatef(anglesForReflectedMoved.get(0), 1, 0, 0);
                     gl.glRotatef(anglesForReflectedMoved.get(1), 0, -1, 0);
                 }
                 label = "";
                glut.glutWireCone(arrowRadius,arrowLength,10,5);
                if (m_colors != null)
                {                    
                    gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
                }
                if (label != null)
                {
                    gl.glRasterPos3f(-0.1f, 0.1f, 0.4f);
                    drawText(label);  
                }
                // The normal array is re-enabled for every arrow because glPopAttrib does not
                // restore client state.
                gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
                gl.glPopMatrix();
            }
        gl.glPopAttrib();
    }
    
    /**
     * Dipole-moment arrows are drawn by renderBasicArrow.
     */
    private void renderDipoleMomentsArrow(GL2 gl)
    {
        renderBasicArrow(gl);
    }
    
    /**
     * Works like renderPlusAddition with two differences: the quadrant tests include zero, and
     * label is not reset, so any text from setLabel is drawn next to every head.
     */
    private void renderBasicArrow(GL2 gl)
    {
        FloatBuffer oneVertices = Buffers.newDirectFloatBuffer(allArrows.size() * 3);
        gl.glPushAttrib(GL2.GL_ENABLE_BIT);
           for(int i=0; i < allArrows.size()/6; i++)
            {
                gl.glPushMatrix();
                oneVertices.clear();

                float clX0 = allArrows.get(i * 6 + 0);
                float clY0 = allArrows.get(i * 6 + 1);
                float clZ0 = allArrows.get(i * 6 + 2);
                float clX1 = allArrows.get(i * 6 + 3);
                float clY1 = allArrows.get(i * 6 + 4);
                float clZ1 = allArrows.get(i * 6 + 5);
                float clX2 = (clX1 - clX0) * 0.9f + clX0;
                float clY2 = (clY1 - clY0) * 0.9f + clY0;
                float clZ2 = (clZ1 - clZ0) * 0.9f + clZ0;
                float clSize =(Math.abs(clX0 - clX1) + Math.abs(clY0 - clY1) + Math.abs(clZ0 - clZ1))  * 0.075f;
                oneVertices.put(clX0);
                oneVertices.put(clY0);
                oneVertices.put(clZ0);
                // LINIE
                oneVertices.put(clX1);
                oneVertices.put(clY1);
                oneVertices.put(clZ1);
                oneVertices.rewind();
                
                gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
                gl.glDisable(GL2.GL_LIGHTING);
                gl.glEnable(GL.GL_BLEND);

                if (m_shader != null) {
                    m_shader.activate(gl);
                }

                if (m_colors != null) {
                    gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
                    gl.glColorPointer(4, GL.GL_FLOAT, 0, m_colors);
                }

                GLUT glut = new GLUT();
                gl.glLineWidth(3.0f);
                
                gl.glVertexPointer(3, GL.GL_FLOAT, 0, oneVertices);
                gl.glDrawArrays(GL.GL_LINES, 0, oneVertices.capacity() / 3);

                geoVectorHelper = new GeoVectorHelper(oneVertices);
                movedVertices = geoVectorHelper.getMovedVertices();
                movedVertices.rewind();
                angles = geoVectorHelper.getAngles();
                angles.rewind();
                anglesForReflectedMoved = geoVectorHelper.getAnglesForReflectedToMovedVector();
                anglesForReflectedMoved.rewind();
                directionVectorCoords = geoVectorHelper.getVectorCoords();
                basisArrowCoords = geoVectorHelper.getBasisArrowCoords(arrowLength);
                basisArrowCoords.rewind();

                // With >= and <=, a zero component takes the first matching branch below. For
                // example, x=0 and y=-1 fails the first test and takes the second.
                gl.glTranslatef(basisArrowCoords.get(0),basisArrowCoords.get(1),basisArrowCoords.get(2));
                
                // Pfeilspitze je nach Quadrant der Richtung ausrichten
                 if(directionVectorCoords.get(0) >= 0 && directionVectorCoords.get(1) >= 0)
                 {
                     gl.glRotatef(anglesForReflectedMoved.get(0), -1, 0, 0);
                     gl.glRotatef(anglesForReflectedMoved.get(1), 0, 1, 0);
                 }
                 else if(directionVectorCoords.get(0) >= 0 && directionVectorCoords.get(1) <= 0)
                 {
                     gl.glRotatef(anglesForReflectedMoved.get(0), 1, 0, 0);
                     gl.glRotatef(anglesForReflectedMoved.get(1), 0, 1, 0);
                 }
                 else if(directionVectorCoords.get(0) <= 0 && directionVectorCoords.get(1) >= 0)
                 {
                     gl.glRotatef(anglesForReflectedMoved.get(0), -1, 0, 0);
                     gl.glRotatef(anglesForReflectedMoved.get(1), 0, -1, 0);
                 }
                 else
                 {
                     gl.glRotatef(anglesForReflectedMoved.get(0), 1, 0, 0);
                     gl.glRotatef(anglesForReflectedMoved.get(1), 0, -1, 0);
                 }

                glut.glutWireCone(arrowRadius,arrowLength,10,5);
                if (m_colors != null)
                {                    
                    gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
                }
                if (label != null)
                {
                    gl.glRasterPos3f(-0.1f, 0.1f, 0.4f);
                    drawText(label);  
                }
                gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
                gl.glPopMatrix();
            }
        gl.glPopAttrib();
    }

    /**
     * Multiplies every stored coordinate in place, axis by axis, and scales the bounding box to
     * match; absolute get and put leave the buffer position alone. Example: factors (2,1,1) turn
     * (1,0.5,0) into (2,0.5,0). The capacity must be a multiple of three.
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

    /**
     * Writes the characters in the 9x15 bitmap font; each glyph advances the raster position, so
     * the text runs on from the point glRasterPos3f set.
     */
    private void drawText(String text)
    {
        GLUT glut = new GLUT();
        for (int i = 0; i < text.length(); i++)
        {
            glut.glutBitmapCharacter(GLUT.BITMAP_9_BY_15, text.charAt(i));
        }
    }

    public boolean isBDipoleMomentsArrow()
    {
        return bDipoleMomentsArrow;
    }

    public void setBDipoleMomentsArrow(boolean bDipoleMomentsArrow)
    {
        this.bDipoleMomentsArrow = bDipoleMomentsArrow;
    }

    
  
    /**
     * Null unless a list constructor was used.
     */
    public ArrayList<Float> getMyIntCoords()
    {
        return myIntCoords;
    }

    public boolean isIntCoordsArrow()
    {
        return intCoordsArrow;
    }

    /**
     * Takes precedence over every other flag in render.
     */
    public void setIntCoordsArrow(boolean intCoordsArrow)
    {
        this.intCoordsArrow = intCoordsArrow;
    }

    /**
     * Returns the stored list itself, which is the one the caller passed in.
     */
    public ArrayList<Float> getAllArrows()
    {
        return allArrows;
    }

    public final void setAllArrows(ArrayList<Float> allArrows)
    {
        this.allArrows = allArrows;
    }

    public boolean isGradientArrow()
    {
        return gradientArrow;
    }

    public final void setGradientArrow(boolean gradientArrow)
    {
        this.gradientArrow = gradientArrow;
    }

    public boolean isVectorFieldArrow()
    {
        return vectorFieldArrow;
    }

    /**
     * Draws through LineGroup.render, without a cone, unless an earlier flag in render is set.
     */
    public void setVectorFieldArrow(boolean vectorFieldArrow)
    {
        this.vectorFieldArrow = vectorFieldArrow;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Drawn only by the dipole-moment path; the other cone paths set label to an empty string
     * before drawing.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }
    
    
}
