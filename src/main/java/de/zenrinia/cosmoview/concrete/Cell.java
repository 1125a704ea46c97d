/*
 * Builds wireframe outlines of a unit cell and a surface cell, plus three coloured arrows, from
 * one flat array of 24 floats. Floats 0-8 hold three cell vectors and 9-11 an offset. Floats 12-20
 * hold three surface vectors and 21-23 their offset. The constructor precomputes eight corners for
 * each box. render then draws the enabled outlines in one line batch and afterwards the arrows.
 * init and delete pass through to the arrows and the bounding box, and update does nothing, so the
 * geometry never changes after construction.
 */
package de.zenrinia.cosmoview.concrete;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.shader.SolidColor;

public class Cell implements Renderable {
	private boolean m_fUnitCell;
	private boolean m_fSurfaceCell;
	private boolean m_fTranslation;

	/**
	 * Eight corners, three floats each, at offsets 0 O, 3 O+a, 6 O+b, 9 O+c, 12 O+a+b+c, 15 O+a+b,
	 * 18 O+b+c and 21 O+a+c. Here O is inputs 9-11 and a, b, c are inputs 0-2, 3-5 and 6-8.
	 */
	private float[] m_aflUnitCell;
	/**
	 * Eight corners in a different order: 0 O, 3 O+u, 6 O+v, 9 O+u+v, 12 O+w, 15 O+u+w, 18 O+v+w
	 * and 21 O+u+v+w. Here O is inputs 21-23 and u, v, w are inputs 12-14, 15-17 and 18-20.
	 */
	private float[] m_aflSurfaceCell;

	private Arrow[] m_arrows;

	private final SolidColor[] m_arrowShaders;

	private final BoundingBox m_boundingBox;

	/**
	 * aflVectors needs at least 24 floats, and a shorter array throws
	 * ArrayIndexOutOfBoundsException. Example: offset (1,0,0), a=(2,0,0), b=(0,3,0) and c=(0,0,4)
	 * give unit corner 12 = (1+2+0+0, 0+0+3+0, 0+0+0+4) = (3,3,4).
	 */
	public Cell(final float aflVectors[]) {
		// Basis
		m_aflUnitCell = new float[24];

		m_aflUnitCell[0] = aflVectors[9];
		m_aflUnitCell[1] = aflVectors[10];
		m_aflUnitCell[2] = aflVectors[11];

		m_aflUnitCell[3] = aflVectors[9] + aflVectors[0];
		m_aflUnitCell[4] = aflVectors[10] + aflVectors[1];
		m_aflUnitCell[5] = aflVectors[11] + aflVectors[2];

		m_aflUnitCell[6] = aflVectors[9] + aflVectors[3];
		m_aflUnitCell[7] = aflVectors[10] + aflVectors[4];
		m_aflUnitCell[8] = aflVectors[11] + aflVectors[5];

		m_aflUnitCell[9] = aflVectors[9] + aflVectors[6];
		m_aflUnitCell[10] = aflVectors[10] + aflVectors[7];
		m_aflUnitCell[11] = aflVectors[11] + aflVectors[8];

		m_aflUnitCell[12] = aflVectors[9] + aflVectors[0] + aflVectors[3] + aflVectors[6];
		m_aflUnitCell[13] = aflVectors[10] + aflVectors[1] + aflVectors[4] + aflVectors[7];
		m_aflUnitCell[14] = aflVectors[11] + aflVectors[2] + aflVectors[5] + aflVectors[8];

		m_aflUnitCell[15] = aflVectors[9] + aflVectors[0] + aflVectors[3];
		m_aflUnitCell[16] = aflVectors[10] + aflVectors[1] + aflVectors[4];
		m_aflUnitCell[17] = aflVectors[11] + aflVectors[2] + aflVectors[5];

		m_aflUnitCell[18] = aflVectors[9] + aflVectors[3] + aflVectors[6];
		m_aflUnitCell[19] = aflVectors[10] + aflVectors[4] + aflVectors[7];
		m_aflUnitCell[20] = aflVectors[11] + aflVectors[5] + aflVectors[8];

		m_aflUnitCell[21] = aflVectors[9] + aflVectors[0] + aflVectors[6];
		m_aflUnitCell[22] = aflVectors[10] + aflVectors[1] + aflVectors[7];
		m_aflUnitCell[23] = aflVectors[11] + aflVectors[2] + aflVectors[8];

		// Surface Basis
		m_aflSurfaceCell = new float[24];

		m_aflSurfaceCell[0] = aflVectors[21];
		m_aflSurfaceCell[1] = aflVectors[22];
		m_aflSurfaceCell[2] = aflVectors[23];

		m_aflSurfaceCell[3] = aflVectors[21] + aflVectors[12];
		m_aflSurfaceCell[4] = aflVectors[22] + aflVectors[13];
		m_aflSurfaceCell[5] = aflVectors[23] + aflVectors[14];

		m_aflSurfaceCell[6] = aflVectors[21] + aflVectors[15];
		m_aflSurfaceCell[7] = aflVectors[22] + aflVectors[16];
		m_aflSurfaceCell[8] = aflVectors[23] + aflVectors[17];

		m_aflSurfaceCell[9] = aflVectors[21] + aflVectors[12] + aflVectors[15];
		m_aflSurfaceCell[10] = aflVectors[22] + aflVectors[13] + aflVectors[16];
		m_aflSurfaceCell[11] = aflVectors[23] + aflVectors[14] + aflVectors[17];

		m_aflSurfaceCell[12] = aflVectors[21] + aflVectors[18];
		m_aflSurfaceCell[13] = aflVectors[22] + aflVectors[19];
		m_aflSurfaceCell[14] = aflVectors[23] + aflVectors[20];

		m_aflSurfaceCell[15] = aflVectors[21] + aflVectors[12] + aflVectors[18];
		m_aflSurfaceCell[16] = aflVectors[22] + aflVectors[13] + aflVectors[19];
		m_aflSurfaceCell[17] = aflVectors[23] + aflVectors[14] + aflVectors[20];

		m_aflSurfaceCell[18] = aflVectors[21] + aflVectors[15] + aflVectors[18];
		m_aflSurfaceCell[19] = aflVectors[22] + aflVectors[16] + aflVectors[19];
		m_aflSurfaceCell[20] = aflVectors[23] + aflVectors[17] + aflVectors[20];

		m_aflSurfaceCell[21] = aflVectors[21] + aflVectors[12] + aflVectors[15] + aflVectors[18];
		m_aflSurfaceCell[22] = aflVectors[22] + aflVectors[13] + aflVectors[16] + aflVectors[19];
		m_aflSurfaceCell[23] = aflVectors[23] + aflVectors[14] + aflVectors[17] + aflVectors[20];

		// Arrows
		m_arrowShaders = new SolidColor[3];
		m_arrowShaders[0] = new SolidColor(1f, 0f, 0f);
		m_arrowShaders[1] = new SolidColor(0f, 1f, 0f);
		m_arrowShaders[2] = new SolidColor(0f, 0f, 1f);

		m_arrows = new Arrow[3];
		// Arrows start at the coordinate origin, not at the cell offset, so they show the raw a, b
		// and c vectors in red, green and blue.
		m_arrows[0] = new Arrow(m_arrowShaders[0], 0f, 0f, 0f, aflVectors[0], aflVectors[1], aflVectors[2]);
		m_arrows[1] = new Arrow(m_arrowShaders[1], 0f, 0f, 0f, aflVectors[3], aflVectors[4], aflVectors[5]);
		m_arrows[2] = new Arrow(m_arrowShaders[2], 0f, 0f, 0f, aflVectors[6], aflVectors[7], aflVectors[8]);

		// Bounding Box
		m_boundingBox = new BoundingBox();
		// Only the unit cell corners define the bounds, so a surface cell placed elsewhere can
		// extend beyond them.
		m_boundingBox.calculate(m_aflUnitCell);

		// The surface cell stays hidden until setSurfaceCell(true) is called, because its flag
		// keeps Java's default of false.
		m_fUnitCell = true;
		m_fTranslation = true;
	}

	public void setUnitCell(final boolean fUnitCell) {
		m_fUnitCell = fUnitCell;
	}

	public void setTranslation(final boolean fTranslation) {
		m_fTranslation = fTranslation;
	}

	public void setSurfaceCell(final boolean fSurfaceCell) {
		m_fSurfaceCell = fSurfaceCell;
	}

	@Override
	public void render(final GL2 gl) {
		gl.glPushAttrib(GL2.GL_ENABLE_BIT);
		gl.glLineWidth(2f);
		// Lighting is disabled so that glColor3f directly sets the line colour. Popping
		// GL_ENABLE_BIT at the end turns it back on if it was enabled.
		gl.glDisable(GL2.GL_LIGHTING);

		// Both outlines share a single GL_LINES batch, in which each pair of glVertex3fv calls
		// forms one edge.
		gl.glBegin(GL.GL_LINES);
		if(m_fUnitCell) {
			gl.glColor3f(1f, 1f, 0f);

			// Twelve edges: three leave O, six join the single-vector corners to the two-vector
			// corners, and three meet at the far corner 12. Together they close the full
			// parallelepiped.
			gl.glVertex3fv(m_aflUnitCell, 0);
			gl.glVertex3fv(m_aflUnitCell, 3);

			gl.glVertex3fv(m_aflUnitCell, 0);
			gl.glVertex3fv(m_aflUnitCell, 6);

			gl.glVertex3fv(m_aflUnitCell, 0);
			gl.glVertex3fv(m_aflUnitCell, 9);

			gl.glVertex3fv(m_aflUnitCell, 3);
			gl.glVertex3fv(m_aflUnitCell, 15);

			gl.glVertex3fv(m_aflUnitCell, 3);
			gl.glVertex3fv(m_aflUnitCell, 21);

			gl.glVertex3fv(m_aflUnitCell, 6);
			gl.glVertex3fv(m_aflUnitCell, 15);

			gl.glVertex3fv(m_aflUnitCell, 6);
			gl.glVertex3fv(m_aflUnitCell, 18);

			gl.glVertex3fv(m_aflUnitCell, 9);
			gl.glVertex3fv(m_aflUnitCell, 18);

			gl.glVertex3fv(m_aflUnitCell, 9);
			gl.glVertex3fv(m_aflUnitCell, 21);

			gl.glVertex3fv(m_aflUnitCell, 12);
			gl.glVertex3fv(m_aflUnitCell, 15);

			gl.glVertex3fv(m_aflUnitCell, 12);
			gl.glVertex3fv(m_aflUnitCell, 18);

			gl.glVertex3fv(m_aflUnitCell, 12);
			gl.glVertex3fv(m_aflUnitCell, 21);
		}

		if(m_fSurfaceCell) {
			gl.glColor3f(0f, 1f, 1f);

			// The first four edges trace the parallelogram O, O+u, O+u+v, O+v. The next four run
			// along w from each of those corners, and the face opposite O gets no edges.
			gl.glVertex3fv(m_aflSurfaceCell, 0);
			gl.glVertex3fv(m_aflSurfaceCell, 3);

			gl.glVertex3fv(m_aflSurfaceCell, 3);
			gl.glVertex3fv(m_aflSurfaceCell, 9);

			gl.glVertex3fv(m_aflSurfaceCell, 9);
			gl.glVertex3fv(m_aflSurfaceCell, 6);

			gl.glVertex3fv(m_aflSurfaceCell, 6);
			gl.glVertex3fv(m_aflSurfaceCell, 0);

			gl.glVertex3fv(m_aflSurfaceCell, 0);
			gl.glVertex3fv(m_aflSurfaceCell, 12);

			gl.glVertex3fv(m_aflSurfaceCell, 3);
			gl.glVertex3fv(m_aflSurfaceCell, 15);

			gl.glVertex3fv(m_aflSurfaceCell, 6);
			gl.glVertex3fv(m_aflSurfaceCell, 18);

			gl.glVertex3fv(m_aflSurfaceCell, 9);
			gl.glVertex3fv(m_aflSurfaceCell, 21);
		}
		gl.glEnd();

		// Arrows
		if(m_fTranslation) {
			// Arrows are drawn after glEnd, outside the line batch, and only while translation
			// display is on.
			for(final Arrow a : m_arrows) {
				a.render(gl);
			}
		}

		gl.glPopAttrib();
	}

	@Override
	public void update(final GL2 gl, final long intervall) {
		/* EMPTY */
	}

	@Override
	public void init(final GL2 gl) {
		// The arrows and the bounding box get init here and delete below. The outlines are sent
		// vertex by vertex in render and need neither.
		for(final Arrow a : m_arrows) {
			a.init(gl);
		}

		m_boundingBox.init(gl);
	}

	@Override
	public void delete(final GL2 gl) {
		for(final Arrow a : m_arrows) {
			a.delete(gl);
		}

		m_boundingBox.delete(gl);
	}

	@Override
	public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}
}
