/*
 * Represents one critical point as a sphere of fixed radius at a coordinate. It carries scalar
 * properties, eigenvalues and attached path lines, and is drawn through solid-color shaders chosen
 * by selection state. setCoordinate must run before init, update or render, because it creates the
 * bounding box and supplies the coordinate they all read. init flags the geometry as invalid, and
 * the next update deletes any old sphere, refits the box and compiles a new sphere mesh that
 * render then draws at the coordinate. The scalar properties stay NaN until set, and getId/setId
 * and getID/setID share the one id field.
 */
package de.zenrinia.cosmovis.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.CompiledRenderable;
import de.zenrinia.cosmovis.geo.EigVals3Df;
import de.zenrinia.cosmovis.geo.MeshFactory;
import de.zenrinia.cosmovis.geo.PathLine;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.Selectable;

import java.awt.Color;
import java.util.ArrayList;

public class CriticalPoints implements Renderable, Selectable, AIMPointsInterface {

	public static Color COLOR_ACP = new Color(113, 113, 133, 255);
	public static Color COLOR_ACP_SELECTED = new Color(250, 250, 210, 255);
	protected static Color COLOR_BCP = new Color(40, 100, 0, 255);
	protected static Color COLOR_BCP_SELECTED = new Color(0, 255, 0, 255);
	protected static Color COLOR_BCP_LINE = new Color(60, 160, 0, 255);
	protected static Color COLOR_CCP = new Color(220, 220, 0, 255);
	protected static Color COLOR_CCP_SELECTED = new Color(255, 255, 0, 255);
	protected static Color COLOR_CCP_LINE = new Color(245, 245, 0, 255);
	protected static Color COLOR_RCP = new Color(160, 0, 0, 255);
	protected static Color COLOR_RCP_SELECTED = new Color(255, 0, 0, 255);
	protected static Color COLOR_RCP_LINE = new Color(220, 0, 0, 255);
	protected int id = -1;
	protected float genergy = Float.NaN;
	protected float density = Float.NaN;
	protected float laplacian = Float.NaN;
	protected float gd = Float.NaN;
	protected float kd = Float.NaN;
	protected EigVals3Df eigvals;
	protected int no = 0; // number
	protected Point3Df coordinate;
	/**
	 * Evaluates to 0.37; it sets both the sphere mesh scale in update and the half-width of the
	 * bounding box.
	 */
	protected float radius = 0.5f - 0.13f;
	protected float startRadius;

	protected ArrayList<PathLine> arrlPathLines;
	protected Color colorOfPoint;
	protected Color colorOfSelectedPoint;
	protected Color colorOfLine;

	private boolean isSelected = false;
	protected boolean active;

	public SolidColor m_shaderActive;
	public SolidColor m_shaderSelected;
	public SolidColor m_shaderLine;
	private Renderable m_renderable;
	/**
	 * Starts true so that the first update builds the sphere even if init was never called.
	 */
	protected boolean m_fGeoInvalidated = true;
	protected BoundingBox m_boundingBox;

	public CriticalPoints() {
		this.arrlPathLines = new ArrayList<PathLine>();
		m_shaderActive = new SolidColor(0.3f, 0.3f, 0.3f);
		m_shaderSelected = new SolidColor(0.7f, 0.7f, 0.7f);
		m_shaderLine = new SolidColor(1f, 1f, 1f);

	}

	/**
	 * Copies only the RGB parts of each color into its shader and forces alpha to 1. A null color
	 * leaves that shader at the gray or white set in the constructor, so the colors must be
	 * assigned before this is called.
	 */
	protected void initShader() {

		if (colorOfSelectedPoint != null) {
			float[] colorComponentsS = colorOfSelectedPoint
					.getColorComponents(new float[4]);
			m_shaderSelected.setColor(colorComponentsS[0], colorComponentsS[1],
					colorComponentsS[2], 1f);
		}
		if (colorOfPoint != null) {
			float[] colorComponents = colorOfPoint.getColorComponents(new float[4]);
			m_shaderActive.setColor(colorComponents[0], colorComponents[1],
					colorComponents[2], 1f);
		}
		if (colorOfLine != null) {
			float[] colorComponentsLine = colorOfLine.getColorComponents(new float[4]);
			m_shaderLine
					.setColor(colorComponentsLine[0], colorComponentsLine[1], colorComponentsLine[2], 1f);
		}
	}

	@Override
	public EigVals3Df getEigvals() {
		return eigvals;
	}

	@Override
	public void setEigvals(EigVals3Df eigvals) {
		this.eigvals = eigvals;
	}

	public Point3Df getCoordinate() {
		return coordinate;
	}

	/**
	 * The box is a cube of side 2*radius around the point; for example, (1, 2, 3) gives corners
	 * (0.63, 1.63, 2.63) and (1.37, 2.37, 3.37).
	 */
	public void setCoordinate(Point3Df coordinate) {
		this.coordinate = coordinate;
		m_boundingBox = new BoundingBox(coordinate.getX() - radius, coordinate.getY() - radius,
				coordinate.getZ() - radius, coordinate.getX() + radius, coordinate.getY() + radius,
				coordinate.getZ() + radius);
	}

	public void addPathLine(PathLine pathLine) {
		arrlPathLines.add(pathLine);
	}

	public ArrayList<PathLine> getArrlPathLines() {
		return arrlPathLines;
	}

	public PathLine getPathLine(int index) {
		return arrlPathLines.get(index);
	}

	public Color getColorOfPoint() {
		return colorOfPoint;
	}

	public Color getColorOfSelectedPoint() {
		return colorOfSelectedPoint;
	}

	public float[] getColorOfPointAsFloat() {
		return JHelper.getColorAsFloat(colorOfPoint);
	}

	public Color getColorOfLine() {
		return colorOfLine;
	}

	public float[] getColorOfLineAsFloat() {
		return JHelper.getColorAsFloat(colorOfLine);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void render(GL2 gl) {

		// The shader is picked again on every frame, so a setSelected call shows on the next
		// render without any rebuild.
		if (isSelected())
			m_shaderSelected.activate(gl);
		else
			m_shaderActive.activate(gl);


		gl.glEnable(GL2.GL_CULL_FACE);
		gl.glTranslatef(getCoordinate().getX(), getCoordinate().getY(), getCoordinate().getZ());
		// First pass draws the sphere's color without writing depth.
		gl.glDepthMask(false);
		if (m_renderable != null) m_renderable.render(gl);

		gl.glDepthMask(true);
		gl.glEnable(GL2.GL_LIGHTING);
		// Second pass writes only depth, with lighting now on, so geometry drawn later is hidden
		// behind the sphere.
		gl.glColorMask(false, false, false, false);
		if (m_renderable != null) m_renderable.render(gl);
		gl.glColorMask(true, true, true, true);
		// Undoes the translation by hand rather than popping the matrix, which returns the
		// modelview matrix to its state before the call.
		gl.glTranslatef(-getCoordinate().getX(), -getCoordinate().getY(), -getCoordinate().getZ());

	}

	@Override
	public void update(GL2 gl, long lIntervall) {

		if (m_fGeoInvalidated) {
			if (m_renderable != null)
				m_renderable.delete(gl);
			m_boundingBox.setBounds(getCoordinate().getX() - radius, getCoordinate().getY() - radius,
					getCoordinate().getZ() - radius, getCoordinate().getX() + radius, getCoordinate().getY() + radius,
					getCoordinate().getZ() + radius);
			// The mesh is built at unit size and then scaled by radius, so a new radius only shows
			// after m_fGeoInvalidated is set again.
			m_renderable = new CompiledRenderable(MeshFactory.newSphere(null).scale(radius));
			m_renderable.init(gl);
			m_fGeoInvalidated = false;
		}
		if (m_renderable != null) m_renderable.update(gl, lIntervall);

	}

	@Override
	public void init(GL2 gl) {
		if (m_renderable != null) m_renderable.init(gl);
		m_shaderActive.init(gl);
		m_shaderSelected.init(gl);
		m_boundingBox.init(gl);
		// Forces the next update to rebuild the sphere, even when a sphere already existed and was
		// just re-initialised above.
		m_fGeoInvalidated = true;

	}

	@Override
	public void delete(GL2 gl) {

		if (m_renderable != null) m_renderable.delete(gl);
		m_shaderActive.delete(gl);
		m_shaderSelected.delete(gl);
		m_boundingBox.delete(gl);
		// Cleared so that a later init does not touch the freed mesh; update builds a new one
		// after init.
		m_renderable = null;
	}

	public SolidColor getM_shaderLine() {
		return m_shaderLine;
	}

	@Override
	public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}

	@Override
	public void setSelected(boolean fSelected) {
		isSelected = fSelected;

	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}


	@Override
	public int getID() {
		return id;
	}

	@Override
	public void setID(int id) {
		this.id = id;
	}

	@Override
	public float getDensity() {
		return density;
	}

	@Override
	public void setDensity(float density) {
		this.density = density;
	}

	@Override
	public float getLaplacian() {

		return laplacian;
	}

	@Override
	public void setLaplacian(float laplacian) {
		this.laplacian = laplacian;
	}

	@Override
	public float getGD() {
		return gd;
	}

	@Override
	public void setGD(float gd) {
		this.gd = gd;
	}

	@Override
	public float getKD() {
		return kd;
	}

	@Override
	public void setKD(float kd) {
		this.kd = kd;
	}

	@Override
	public float getGenergy() {
		return genergy;
	}

	@Override
	public void setGenergy(float genergy) {
		this.genergy = genergy;
	}


}
