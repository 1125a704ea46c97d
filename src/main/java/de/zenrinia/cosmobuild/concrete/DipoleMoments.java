package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.util.Vector3D;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.shader.SolidColor;

import java.util.ArrayList;

/**
 * DipoleMoments encapsulates all functionality needed to show direction of
 * dipole-moments (only as vectors so far)
 *
 * @see Arrow
 */
public class DipoleMoments implements Renderable {
    /**
     * Scale for steps.
     */
    public static float SCALE_FOR_STEP = 0.2f;

    /**
     * Standard scale for new vector.
     */
    public static float SCALE_FOR_NEW_VALUE = 0.0f;

    /**
     * This field is static and mutable, so changing it affects every instance. When it is false,
     * only the total dipole arrow is drawn.
     */
    public static boolean RENDER_AXIES = true;

    /**
     * render draws this molecule when it is set, and only the two-argument constructor sets it.
     */
    private EditableMolecule m_molecule = null;
    private ArrayList<Arrow> myArrow = new ArrayList<Arrow>();
    private Vector3D vector3D = null;
    private float vectorXCoord;
    private float vectorYCoord;
    private float vectorZCoord;

    /**
     * All arrows start at the origin.
     */
    private float startXCoord = 0.0f;
    private float startYCoord = 0.0f;
    private float startZCoord = 0.0f;

    /**
     * Simple Constructor
     */
    public DipoleMoments() {
    }

    /**
     * Standard constructor with Vector3D, which contains coordinates of
     * dipolemoment-vector.
     *
     * @param vector3D
     *            coords of dipolemoment vector
     */

    public DipoleMoments(Vector3D vector3D) {
        this.vector3D = vector3D;

        initVectorCoords(this.vector3D);
        initArrows();
    }

    /**
     * Constructor with the dipolemoment-vector and the molecule rendered
     * along with it.
     *
     * @param vector3D
     *            coords of dipolemoment vector
     * @param molecule
     *            molecule to be rendered
     */
    public DipoleMoments(Vector3D vector3D, EditableMolecule molecule) {
        this(vector3D);
        m_molecule = molecule;
    }


    /**
     * Updates ArrayList of Arrow-elements.
     */
    public void updateArrowList() {
        // Each component is scaled by 1 + SCALE_FOR_NEW_VALUE. With 0 it stays the same; with 0.2,
        // a component of 2.5 becomes 3.0. This needs vector3D, which the no-argument constructor
        // leaves null.
        vectorXCoord = (float) vector3D.getPoint()[0] +
                       ((float) vector3D.getPoint()[0]) * SCALE_FOR_NEW_VALUE;

        vectorYCoord = (float) vector3D.getPoint()[1] +
                        ((float) vector3D.getPoint()[1]) * SCALE_FOR_NEW_VALUE;

        vectorZCoord = (float) vector3D.getPoint()[2] +
                        ((float) vector3D.getPoint()[2]) * SCALE_FOR_NEW_VALUE;

        // The list is cleared first so it stays at four arrows and index 3 holds the new vector.
        myArrow.clear();
        initArrows();
    }

    @Override
    public void render(GL2 gl) {
        if (m_molecule != null) {
            m_molecule.render(gl);
        }

        for (int i = 0; i < myArrow.size(); i++) {
            if (RENDER_AXIES) {
                myArrow.get(i).render(gl);
            } else {
                // This relies on the order set in initArrows: x, y, z, then the moment vector at
                // index 3.
                if (i == 3) {
                    //index == 3 -> vector-arrow
                    myArrow.get(i).render(gl);
                }
            }
        }
    }

    @Override
    public void update(GL2 gl, long lIntervall) {
    }
    
    @Override
    public BoundingBox getBoundingBox() {
    	// No bounding box is provided, so callers receive null.
    	return null;
    }

    @Override
    public void init(GL2 gl) {
    }
    
    @Override
    public void delete(GL2 gl) {
    }

    /**
     * Fills myArrow (ArrayList) with information
     */
    private void initArrows() {
        // The order here fixes the indices that render depends on.
        Arrow xAxis = getArrowXAxis();
        Arrow yAxis = getArrowYAxis();
        Arrow zAxis = getArrowZAxis();
        Arrow momentVector = getArrowMomentVector();

        myArrow.add(xAxis);
        myArrow.add(yAxis);
        myArrow.add(zAxis);
        myArrow.add(momentVector);
    }

    /**
     * Initializes coordinates of the vector.
     *
     * @param vector3D
     *            coords of dipolemoment vector
     */
    private void initVectorCoords(Vector3D vector3D) {
        vectorXCoord = (float) vector3D.getPoint()[0];
        vectorYCoord = (float) vector3D.getPoint()[1];
        vectorZCoord = (float) vector3D.getPoint()[2];
    }

    /**
     * Gets new Arrow, which is set on the x-axis and initialized with correct
     * coordinates of the dipolemoment.
     *
     * @return Arrow on x-axis
     */
    private Arrow getArrowXAxis() {
        ArrayList<Float> coord = new ArrayList<Float>();

        // The list holds six floats: start x, y, z, then end x, y, z. The x arrow ends at the x
        // component and keeps y and z at the start.
        coord.add(startXCoord);
        coord.add(startYCoord);
        coord.add(startZCoord);
        coord.add(vectorXCoord);
        coord.add(startYCoord);
        coord.add(startZCoord);

        Arrow myArrow = new Arrow(new SolidColor(1.0f, 0.0f, 0.0f), coord);

        myArrow.setBDipoleMomentsArrow(true);

        // The value is truncated toward zero to three decimals: 1.23456 becomes 1.234, and
        // -1.23456 becomes -1.234.
        float fCoordForLabel = (float) ((int) (vectorXCoord * 1000) / 1000.0);
        myArrow.setLabel((fCoordForLabel) + ":X");

        return myArrow;
    }

    /**
     * Gets new Arrow, which is set on the y-axis and initialized with correct
     * coordinates of the dipolemoment.
     *
     * @return Arrow on y-axis
     */
    private Arrow getArrowYAxis() {
        ArrayList<Float> coord = new ArrayList<Float>();

        coord.add(startXCoord);
        coord.add(startYCoord);
        coord.add(startZCoord);
        coord.add(startXCoord);
        coord.add(vectorYCoord);
        coord.add(startZCoord);

        Arrow myArrow = new Arrow(new SolidColor(0.0f, 1.0f, 0.0f), coord);

        myArrow.setBDipoleMomentsArrow(true);

        float fCoordForLabel = (float) ((int) (vectorYCoord * 1000) / 1000.0);
        myArrow.setLabel(fCoordForLabel + ":Y");

        return myArrow;
    }

    /**
     * Gets new Arrow, which is set on the z-axis and initialized with correct
     * coordinates of the dipolemoment.
     *
     * @return Arrow on z-axis
     */
    private Arrow getArrowZAxis() {
        ArrayList<Float> coord = new ArrayList<Float>();

        coord.add(startXCoord);
        coord.add(startYCoord);
        coord.add(startZCoord);
        coord.add(startXCoord);
        coord.add(startYCoord);
        coord.add(vectorZCoord);

        Arrow myArrow = new Arrow(new SolidColor(0.0f, 0.0f, 1.0f), coord);

        myArrow.setBDipoleMomentsArrow(true);

        float fCoordForLabel = (float) ((int) (vectorZCoord * 1000) / 1000.0);
        myArrow.setLabel(fCoordForLabel + ":Z");

        return myArrow;
    }

    /**
     * Gets new Arrow, which points from the origin to the dipolemoment
     * vector.
     *
     * @return Arrow of moment-vector
     */
    private Arrow getArrowMomentVector() {
        ArrayList<Float> coord = new ArrayList<Float>();

        coord.add(startXCoord);
        coord.add(startYCoord);
        coord.add(startZCoord);
        coord.add(vectorXCoord);
        coord.add(vectorYCoord);
        coord.add(vectorZCoord);

        // Orange sets the total vector apart from the red, green and blue axis components.
        Arrow myArrow = new Arrow(new SolidColor(1.0f, 0.5f, 0.0f), coord);
        myArrow.setBDipoleMomentsArrow(true);
        myArrow.setLabel("Total Dipole");

        return myArrow;
    }
}
