/*
 * Wraps an editable molecule together with a set of internal-coordinate arrows for display. Each
 * InternalCoord flattens its rows of six floats into one list and builds an arrow flagged for
 * internal coordinates. Rendering draws the molecule first and then the active arrows in red on
 * top of it. update, init and delete pass on to the molecule and to every arrow, active or not.
 * The bounding box is the molecule's alone.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.util.Selectable;

import java.util.ArrayList;

public class InternalCoords implements Renderable, Selectable {


    /**
     * active decides whether render draws this entry.
     */
    public static class InternalCoord {

        public Arrow myArrow;
        public Renderable renderable;
        public boolean active;
        public int status;
        public ArrayList commentList;

        private ArrayList<Float> myCoord = new ArrayList<Float>();

        /**
         * Takes the first six values of each row in order, so every row needs at least six
         * entries; three rows give an 18-value list.
         */
        public InternalCoord(float[][] arrows) {
            ArrayList<Float> coord = new ArrayList<Float>();
            int ii = 0;
            int jj = 0;
            for (int i = 0; i < arrows.length; i++) {
                ii++;
                for (int j = 0; j < 6; j++) {
                    jj++;
                    coord.add(Float.valueOf(arrows[i][j]));
                }
                jj = 0;
            }
            myArrow = new Arrow(null, coord);
            // The arrow is flagged as an internal-coordinate arrow before its coordinate list is
            // read back into myCoord.
            myArrow.setIntCoordsArrow(true);
            this.myCoord = myArrow.getMyIntCoords();
            this.renderable = myArrow;
        }

    }
    private EditableMolecule m_molecule;
    private InternalCoords.InternalCoord[] m_intCoords;

    public InternalCoords(EditableMolecule molecule, InternalCoords.InternalCoord[] intCoords) {
        m_molecule = molecule;
        m_intCoords = intCoords;
    }

    public InternalCoords.InternalCoord[] getInternalCoords() {
        return m_intCoords;
    }

    public void setInternalCoords(InternalCoords.InternalCoord[] coords) {
        m_intCoords = coords;
    }

    public EditableMolecule getMolecule() {
        return m_molecule;
    }

    public void setMolecule(EditableMolecule molecule) {
        m_molecule = molecule;
    }

    @Override
    public void render(final GL2 gl) {
        m_molecule.render(gl);
        // Depth testing is off while the arrows draw, so they show through atoms; at the end it is
        // turned back on and colour and line width are reset.
        gl.glDisable(GL2.GL_DEPTH_TEST);
        GLUT glut = new GLUT();

        for (int i = 0; i < m_intCoords.length; i++) {
            if (m_intCoords[i].active) {

                gl.glColor3f(1.0f, 0.0f, 0.0f);
                gl.glLineWidth(3.0f);
                m_intCoords[i].renderable.render(gl);


            }
        }
        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(1.0f);
    }

    /**
     * Writes each character with GLUT's 9 by 15 bitmap font at the current raster position.
     */
    private void drawText(String text) {
        GLUT glut = new GLUT();
        for (int i = 0; i < text.length(); i++) {
            glut.glutBitmapCharacter(GLUT.BITMAP_9_BY_15, text.charAt(i));
        }
    }

    @Override
    public void update(final GL2 gl, long lIntervall) {
        m_molecule.update(gl, lIntervall);
        // Every coordinate is updated, active or not.
        for (int i = 0; i < m_intCoords.length; i++) {
            m_intCoords[i].renderable.update(gl, lIntervall);
        }
    }

    @Override
    public BoundingBox getBoundingBox() {
        return m_molecule.getBoundingBox();
    }

    @Override
    public void init(GL2 gl) {
        m_molecule.init(gl);
        for (int i = 0; i < m_intCoords.length; i++) {
            m_intCoords[i].renderable.init(gl);
        }
    }

    @Override
    public void delete(GL2 gl) {
        m_molecule.delete(gl);
        for (int i = 0; i < m_intCoords.length; i++) {
            m_intCoords[i].renderable.delete(gl);
        }
    }

    @Override
    public void setSelected(boolean fSelected) {
    }

    public boolean isSelected() {
        return false;
    }
}
