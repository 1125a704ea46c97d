/*
 * Shows a 3D grid of vectors in one of three display modes: arrows drawn at grid points, field
 * lines built by a Vortex, or particles that drift along the field. The arrow and line renderables
 * are built lazily in update() for the active mode. Setters that change their geometry only set a
 * flag in m_afDelete, and the next update() deletes the old GL objects and rebuilds them. Because
 * render() uses those renderables without a null check, update() must run before render() for the
 * arrow and line modes. A Plot from PlotList, chosen by the field name and the display mode,
 * supplies the arrow colour through the colorChanged flag.
 */
package de.zenrinia.cosmobuild.concrete;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.fixedfunc.GLPointerFunc;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.Vortex;
import de.zenrinia.cosmovis.shader.SolidColor;
import de.zenrinia.cosmovis.util.LinearColorGradient;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * The Class VectorField.
 */
public class VectorField extends Field {
	
	/**
	 * Indexed [x][y][z]. The last dimension holds the vector components at 0..2 and the magnitude
	 * at 3, and every loop here expects the first three dimensions to match m_iResX, m_iResY and
	 * m_iResZ.
	 */
	private float[][][][] m_aflField; // x,y,z,strength
	
	/**
	 * Null until update() builds it in arrow mode, and null again once a pending deletion has been
	 * carried out.
	 */
	private Renderable m_renderableArrows;
	
	private float m_flArrowScale;
	
	/**
	 * The scale factor applies only when a point's magnitude is strictly greater than this. With
	 * scale 2 and threshold 0.5, a vector (0.1,0,0) of magnitude 0.8 is drawn 0.2 long, and one of
	 * magnitude 0.5 is drawn unscaled.
	 */
	private float m_flArrowScaleIfGreater;
	
	private final SolidColor m_shaderArrows;
	
	private Renderable m_renderableLines;
	
	/**
	 * The total segment count handed to the Vortex; a change takes effect only after the line
	 * renderable is rebuilt.
	 */
	private int m_iSegments; // for lines
	
	private int m_iSegmentsPerLine;
	
	/**
	 * The particle step per update is velocity * interval / magnitude, applied to the stored
	 * vector.
	 */
	private float m_flParticleVelocity = 0.001f; // for particles
	
	/**
	 * A direct buffer with three floats per particle, handed to glVertexPointer. Its capacity
	 * defines the particle count.
	 */
	private FloatBuffer m_particleVertices;
	
	/**
	 * Stays zero for a particle until that particle first moves in update().
	 */
	private FloatBuffer m_particleColors;
	
	/**
	 * With the Y and Z extents below, this sets where random particles are placed and maps a
	 * position to a grid index.
	 */
	private float m_flRangeX;
	
	private float m_flRangeY;
	
	private float m_flRangeZ;
	
	/**
	 * The width of the selected magnitude range; it normalizes a particle's magnitude into a
	 * gradient position.
	 */
	private float m_flRangeRange;
	
	/** Pending deletions of the renderables, indexed by display mode. */
	private boolean[] m_afDelete;
	
	/**
	 * Falls through to the default branch of both switch statements, so nothing is updated or
	 * drawn.
	 */
	public static final int DM_HIDE = -1;
	
	/**
	 * The values 0 and 1 also index m_afDelete.
	 */
	public static final int DM_ARROWS = 0;
	
	public static final int DM_LINES = 1;
	
	public static final int DM_PARTICLES = 2;



	public VectorField(String strName, String strFile, float[][][][] aflField, int iResX, int iResY, int iResZ, float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ, float flMagnitudeMin, float flMagnitudeMax) {
		init(strName, strFile, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ, flMagnitudeMin, flMagnitudeMax);
		// The initial range covers only the top 0.1 of the magnitudes: with a maximum of 5, points
		// from 4.9 to 5.0 are shown.
		m_flRangeMin = flMagnitudeMax-0.1f;
		m_flRangeMax = flMagnitudeMax;
		m_flRangeRange = m_flRangeMax - m_flRangeMin;
		m_aflField = aflField;
		m_iSegments = 50000;
		m_iSegmentsPerLine = 100;
		// These extents must be set before setParticleCount below, which uses them to place
		// particles at random.
		m_flRangeX = m_flMaxX - m_flMinX;
		m_flRangeY = m_flMaxY - m_flMinY;
		m_flRangeZ = m_flMaxZ - m_flMinZ;
		m_afDelete = new boolean[3];
		setDisplayMode(DM_ARROWS);
		setParticleCount(5000);
		setArrowScale(1.0f, 0.0f);
		// A random start colour; the plot colour replaces it on the first arrow update after
		// colorChanged is set.
		m_shaderArrows = new SolidColor((float) Math.random(), (float) Math.random(), (float) Math.random(), 1);

		// The first matching substring wins, in the order tested. If none matches, property stays
		// null, and string concatenation turns the lookup key into one that begins with "null".
		String property = null;
		if (strName.indexOf("electric field") != -1) {
			property = "electric field";
		} else if (strName.indexOf("current density response") != -1) {
			property = "current density response";
		} else if (strName.indexOf("gradient of") != -1) {
			property = "gradient of";
		} else if (strName.indexOf("second derivative") != -1) {
			property = "second derivative";
		}

		plot = PlotList.getPlot(property + Plot.ARROWS);
		// Called again now that plot is set, so that this field registers as a plot listener and
		// flags a colour refresh.
		setDisplayMode(DM_ARROWS);
	}
	
	/**
	 * Instantiates a new vector field as a copy of another one.
	 *
	 * @param f the field to copy
	 */
	public VectorField(VectorField f) {
		init(f);
		m_afDelete = new boolean[3];
		// The field array is shared with the original, not copied. The arrow colour is new and
		// random, the arrow scale is not taken over, and the particles are placed anew.
		m_aflField = f.getField();
		m_iSegments = f.getSegments();
		m_iSegmentsPerLine = f.getSegmentsPerLine();
		// Computed from the range and bounds fields as init(f) left them.
		m_flRangeRange = m_flRangeMax - m_flRangeMin;
		m_flRangeX = m_flMaxX - m_flMinX;
		m_flRangeY = m_flMaxY - m_flMinY;
		m_flRangeZ = m_flMaxZ - m_flMinZ;
		// Takes over the original's particle count from its buffer capacity; the positions are
		// drawn anew at random.
		setParticleCount(f.getParticleCount());
		m_shaderArrows = new SolidColor((float) Math.random(), (float) Math.random(), (float) Math.random(), 1);
		// Reapplying the mode performs the plot lookup and listener registration for the copy.
		setDisplayMode(f.getDisplayMode());
	}
	
	/**
	 * Gets the field.
	 *
	 * @return the field
	 */
	public float[][][][] getField() {
		return m_aflField;
	}
	
	/**
	 * Gets the segments.
	 *
	 * @return the segments
	 */
	public int getSegments() {
		return m_iSegments;
	}
	
	/**
	 * Sets the segments.
	 *
	 * @param iSegments the new segments
	 */
	public void setSegments(int iSegments) {
		// A negative count is clamped to 0.
		if (iSegments < 0) iSegments = 0;
		m_iSegments = iSegments;
		// Only a renderable that already exists is flagged, so update() never deletes a null one.
		if (m_renderableLines != null) m_afDelete[DM_LINES] = true; // recalc before render()
	}
	
	/**
	 * Gets the segments per line.
	 *
	 * @return the segments per line
	 */
	public int getSegmentsPerLine() {
		return m_iSegmentsPerLine;
	}
	
	/**
	 * Sets the segments per line.
	 *
	 * @param iSegmentsPerLine the new segments per line
	 */
	public void setSegmentsPerLine(int iSegmentsPerLine) {
		// Each line keeps at least one segment.
		if (iSegmentsPerLine < 1) iSegmentsPerLine = 1;
		m_iSegmentsPerLine = iSegmentsPerLine;
		if (m_renderableLines != null) m_afDelete[DM_LINES] = true; // recalc before render()
	}
	
	@Override
    public void setRangeMax(float flRangeMax) {
		// An unchanged value returns early, so the renderables are not rebuilt for nothing.
		if (flRangeMax == getRangeMax()) return;
		
		super.setRangeMax(flRangeMax);
		// Keeps the width in step with the bounds for the particle colouring.
		m_flRangeRange = m_flRangeMax - m_flRangeMin;

		if (m_renderableLines != null) m_afDelete[DM_LINES] = true; // recalc before render()
		if (m_renderableArrows != null) m_afDelete[DM_ARROWS] = true; // recalc before render()
	}

	@Override
    public void setRangeMin(float flRangeMin) {
		if (flRangeMin == getRangeMin()) return;
		
		super.setRangeMin(flRangeMin);
		m_flRangeRange = m_flRangeMax - m_flRangeMin;

		if (m_renderableLines != null) m_afDelete[DM_LINES] = true; // recalc before render()
		if (m_renderableArrows != null) m_afDelete[DM_ARROWS] = true; // recalc before render()
	}
	
	@Override
    public float getRange(int iPercent) {
		// Percent is in hundredths, so 0..10000 maps linearly onto the field's minimum..maximum:
		// with min 0 and max 2, 2500 gives 0.5.
		return (float) iPercent / 10000.0f * (m_flFieldMax - m_flFieldMin) + m_flFieldMin;
	}
	
	@Override
    public int getRangePercent(float flRangeMax) {
		// The inverse of getRange, truncated toward zero: 0.5 on a 0..2 field gives 2500.
		return (int) ((flRangeMax - m_flFieldMin) / (m_flFieldMax - m_flFieldMin) * 10000);
	}
	
	/**
	 * Gets the particle count.
	 *
	 * @return the particle count
	 */
	public int getParticleCount() {
		return m_particleVertices.capacity() / 3;
	}
	
	/**
	 * Sets the particle count.
	 *
	 * @param iParticleCount the new particle count
	 */
	public void setParticleCount(int iParticleCount) {
		// New buffers replace the old ones, so all particle colours restart at zero.
		m_particleVertices = Buffers.newDirectFloatBuffer(iParticleCount * 3);
		m_particleColors = Buffers.newDirectFloatBuffer(iParticleCount * 3);
		// set random vectors
		for (int i = 0; i < iParticleCount; i++) {
			m_particleVertices.put((float) Math.random() * m_flRangeZ + m_flMinZ);
			m_particleVertices.put((float) Math.random() * m_flRangeY + m_flMinY);
			m_particleVertices.put((float) Math.random() * m_flRangeX + m_flMinX);
		}
		// Resets the position to 0, because glVertexPointer reads from the buffer's current
		// position.
		m_particleVertices.rewind();
	}
	
	/**
	 * Gets the particle velocity.
	 *
	 * @return the particle velocity
	 */
	public float getParticleVelocity() {
		return m_flParticleVelocity;
	}
	
	/**
	 * Sets the particle velocity.
	 *
	 * @param flVelocity the new particle velocity
	 */
	public void setParticleVelocity(float flVelocity) {
		m_flParticleVelocity = flVelocity;
	}
	
	/**
	 * Gets the arrow scale.
	 *
	 * @return the scale and the magnitude above which it applies
	 */
	public float[] getArrowScale () {
		// A new array on each call: index 0 is the scale, index 1 the threshold.
		return new float[]{m_flArrowScale, m_flArrowScaleIfGreater};
	}
	
	/**
	 * Sets the arrow scale.
	 *
	 * @param flScale the scale factor
	 * @param flIfGreater the magnitude above which the scale factor applies
	 */
	public void setArrowScale(float flScale, float flIfGreater) {
		m_flArrowScale = flScale;
		m_flArrowScaleIfGreater = flIfGreater;
		// The scale is built into the arrow geometry, so the arrows must be rebuilt.
		if (m_renderableArrows != null) m_afDelete[DM_ARROWS] = true; // recalc before render()
	}
	
	/**
	 * Gets the arrow color.
	 *
	 * @return the arrow color
	 */
	public float[] getArrowColor() {
		return m_shaderArrows.getColor();
	}
	
	/**
	 * Sets the arrow color.
	 */
	public void setArrowColor(float flR, float flG, float flB, float flA) {
		// The colour lives in the shader, so it takes effect without a rebuild; a later
		// colorChanged update overwrites it with the plot colour.
		m_shaderArrows.setColor(flR, flG, flB, flA);
	}

	@Override
    public void render(GL2 gl) {
		switch (m_iDisplayMode) {
		case DM_ARROWS:
			m_shaderArrows.activate(gl);
			m_renderableArrows.render(gl);
			if (m_fSelected) m_renderableArrows.getBoundingBox().render(gl);
			break;
		case DM_LINES:
			m_renderableLines.render(gl);
			if (m_fSelected) m_renderableLines.getBoundingBox().render(gl);
			break;
		case DM_PARTICLES:
			// The pushes restore lighting and the client array states after the points are drawn
			// with their per-particle colours and no normals.
			gl.glPushAttrib(GL2.GL_ENABLE_BIT);
				gl.glPushClientAttrib(GL2.GL_ENABLE_BIT);
					gl.glDisable(GL2.GL_LIGHTING);
					gl.glDisableClientState(GLPointerFunc.GL_NORMAL_ARRAY);
					gl.glEnableClientState(GLPointerFunc.GL_COLOR_ARRAY);
						gl.glVertexPointer(3, GL.GL_FLOAT, 0, m_particleVertices);
						gl.glColorPointer(3, GL.GL_FLOAT, 0, m_particleColors);
						gl.glDrawArrays(GL.GL_POINTS, 0, m_particleVertices.capacity() / 3);
					gl.glDisableClientState(GLPointerFunc.GL_COLOR_ARRAY);
					gl.glEnableClientState(GLPointerFunc.GL_NORMAL_ARRAY);
				gl.glPopClientAttrib();
			gl.glPopAttrib();

			// Particles have no renderable of their own, so the field's bounding box marks the
			// selection.
			if (m_fSelected) m_boundingBox.render(gl);
			
			break;
		default:
			break;
		}
	}

	@Override
    public void update(GL2 gl, long lIntervall) {
		// Pending deletions run before the switch, so a flagged renderable for the active mode is
		// rebuilt in the same call.
		if (m_afDelete[DM_ARROWS]) {
			m_renderableArrows.delete(gl);
			m_renderableArrows = null;
			m_afDelete[DM_ARROWS] = false;
		}

		if (m_afDelete[DM_LINES]) {
			m_renderableLines.delete(gl);
			m_renderableLines = null;
			m_afDelete[DM_LINES] = false;
		}

		switch (m_iDisplayMode) {
		case DM_ARROWS:
			if (m_renderableArrows == null) { // first update
				ArrayList<Float> arrows = new ArrayList<Float>();
				// Dividing by res-1 puts the first and last grid points exactly on the min and max
				// bounds: an extent of 10 with 11 points gives a step of 1.
				float flStepX = m_flRangeX / (m_iResX - 1);
				float flStepY = m_flRangeY / (m_iResY - 1);
				float flStepZ = m_flRangeZ / (m_iResZ - 1);
				float flX1, flY1, flZ1;
				float flX0 = m_flMinX;
				for (int x = 0; x < m_iResX; x++, flX0 += flStepX) {
					float flY0 = m_flMinY;
					for (int y = 0; y < m_iResY; y++, flY0 += flStepY) {
						float flZ0 = m_flMinZ;
						for (int z = 0; z < m_iResZ; z++, flZ0 += flStepZ) {
							
							// skip values outside the selected range
							if (m_aflField[x][y][z][3] < m_flRangeMin || m_aflField[x][y][z][3] > m_flRangeMax) {
								// Only points whose magnitude lies within [rangeMin, rangeMax],
								// inclusive, get an arrow.
								continue;
							}
							
							// absolute coordinates
							flX1 = flX0 + m_aflField[x][y][z][0] * (m_aflField[x][y][z][3] > m_flArrowScaleIfGreater ? m_flArrowScale : 1.0f);
							flY1 = flY0 + m_aflField[x][y][z][1] * (m_aflField[x][y][z][3] > m_flArrowScaleIfGreater ? m_flArrowScale : 1.0f);
							flZ1 = flZ0 + m_aflField[x][y][z][2] * (m_aflField[x][y][z][3] > m_flArrowScaleIfGreater ? m_flArrowScale : 1.0f);
							
							// Six floats per arrow, start point followed by end point, form the
							// flat list the Arrow is built from.
							arrows.add(flX0);
							arrows.add(flY0);
							arrows.add(flZ0);
							arrows.add(flX1);
							arrows.add(flY1);
							arrows.add(flZ1);
						}
					}
				}
				m_renderableArrows = new Arrow(null, arrows);
				((Arrow) m_renderableArrows).setVectorFieldArrow(true);
				m_renderableArrows.init(gl);
			}

			// Copies the plot's RGBA colour into the arrow shader once, then clears the flag.
			if(this.colorChanged) {
				setArrowColor(plot.getColorAsArray()[0], plot.getColorAsArray()[1], plot.getColorAsArray()[2], plot.getColorAsArray()[3]);
				this.colorChanged = false;
			}

			m_renderableArrows.update(gl, lIntervall);
			break;
		case DM_LINES:
			if (m_renderableLines == null) { // first update
				// The Vortex receives the whole field and the current range and segment settings;
				// it is rebuilt only after a deletion flag.
				m_renderableLines = new Vortex(new LinearColorGradient(false), m_aflField, m_flRangeMin, m_flRangeMax, m_iResX, m_iResY, m_iResZ, m_iSegments, m_iSegmentsPerLine, m_flMinX, m_flMinY, m_flMinZ, m_flMaxX, m_flMaxY, m_flMaxZ);
				m_renderableLines.init(gl);
			}
			m_renderableLines.update(gl, lIntervall);
			break;
		case DM_PARTICLES:
			float flMove;
			int x, y, z;
			float px, py, pz;
			float[] aflColor;
			for (int i = 0; i < m_particleVertices.capacity() / 3; i++) {
				px = m_particleVertices.get(i * 3 + 0);
				py = m_particleVertices.get(i * 3 + 1);
				pz = m_particleVertices.get(i * 3 + 2);
				
				// reset particle position
				if (px >= m_flMaxX || px <= m_flMinX ||
				    py >= m_flMaxY || py <= m_flMinY ||
				    pz >= m_flMaxZ || pz <= m_flMinZ
				) {
					m_particleVertices.put(i * 3 + 0, (float) Math.random() * m_flRangeX + m_flMinX);
					m_particleVertices.put(i * 3 + 1, (float) Math.random() * m_flRangeY + m_flMinY);
					m_particleVertices.put(i * 3 + 2, (float) Math.random() * m_flRangeZ + m_flMinZ);
				}
				
				// index in array
				else {
					// Maps the position to the lower grid index and clamps it into range: with a
					// min of 0, an extent of 10 and 11 points, px 3.7 gives index 3.
					x = Math.max(0, Math.min(m_iResX-1, (int) ((px - m_flMinX) / m_flRangeX * (m_iResX-1))));
					y = Math.max(0, Math.min(m_iResY-1, (int) ((py - m_flMinY) / m_flRangeY * (m_iResY-1))));
					z = Math.max(0, Math.min(m_iResZ-1, (int) ((pz - m_flMinZ) / m_flRangeZ * (m_iResZ-1))));
					
					// magnitude = 0
					if (m_aflField[x][y][z][3] == 0.0f) {
						m_particleVertices.put(i * 3 + 0, (float) Math.random() * m_flRangeX + m_flMinX);
						m_particleVertices.put(i * 3 + 1, (float) Math.random() * m_flRangeY + m_flMinY);
						m_particleVertices.put(i * 3 + 2, (float) Math.random() * m_flRangeZ + m_flMinZ);
					}
					
					// move
					else {
						// The gradient position is 0 at rangeMin and 1 at rangeMax.
						aflColor = LinearColorGradient.gradient((m_aflField[x][y][z][3] - m_flRangeMin) / m_flRangeRange, false);
						// With velocity 0.001, an interval of 16, magnitude 2 and vector (2,0,0),
						// flMove is 0.008 and the particle moves 0.016 in x.
						flMove = m_flParticleVelocity * (float) lIntervall / m_aflField[x][y][z][3];
						m_particleVertices.put(i * 3 + 0, px + m_aflField[x][y][z][0] * flMove);
						m_particleVertices.put(i * 3 + 1, py + m_aflField[x][y][z][1] * flMove);
						m_particleVertices.put(i * 3 + 2, pz + m_aflField[x][y][z][2] * flMove);
						m_particleColors.put(i * 3 + 0, aflColor[0]);
						m_particleColors.put(i * 3 + 1, aflColor[1]);
						m_particleColors.put(i * 3 + 2, aflColor[2]);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}
	
	@Override
    public void init(GL2 gl) {
		// Only renderables that already exist are initialized here; the others are created and
		// initialized in update().
		if (m_renderableArrows != null) m_renderableArrows.init(gl);
		if (m_renderableLines != null) m_renderableLines.init(gl);
		m_boundingBox.init(gl);
	}
	
	@Override
    public void delete(GL2 gl) {
		// After this, every renderable is null and both flags are cleared, so the next update()
		// rebuilds without trying a second delete.
		if (m_renderableArrows != null) m_renderableArrows.delete(gl);
		if (m_renderableLines != null) m_renderableLines.delete(gl);
		m_boundingBox.delete(gl);
		m_renderableArrows = null;
		m_renderableLines = null;
		m_afDelete[DM_ARROWS] = false;
		m_afDelete[DM_LINES] = false;
	}
	
	@Override
    public void setDisplayMode(int iDisplayMode) {
		// An out-of-range mode falls back to arrows: 5 becomes DM_ARROWS, while DM_HIDE is kept.
		if (iDisplayMode > DM_PARTICLES || iDisplayMode < DM_HIDE) iDisplayMode = DM_ARROWS;
		m_iDisplayMode = iDisplayMode;

		if(plot != null) {
			if(iDisplayMode == DM_ARROWS) {
				// The next plot is looked up from the current plot's property and the suffix for
				// the mode. If the lookup returns null, plot stays null and later calls skip this
				// whole block.
				plot = PlotList.getPlot(plot.getPropertyAsString()+Plot.ARROWS);
			} else if(iDisplayMode == DM_LINES) {
				plot = PlotList.getPlot(plot.getPropertyAsString()+Plot.LINES);
			} else if(iDisplayMode == DM_PARTICLES) {
				plot = PlotList.getPlot(plot.getPropertyAsString()+Plot.PARTICLES);
			}
			
			if(plot != null) {
				plot.addPlotListener(this);
				// Makes the next arrow update copy the new plot's colour into the shader.
				colorChanged = true;
			}
		}
	}
}
