/*
 * Holds indexed triangle geometry in direct NIO buffers and draws it with immediate-mode OpenGL,
 * one vertex per index. Positions and normals use three floats per vertex, texture coordinates two
 * and optional colours four, all addressed by the same vertex index taken from m_indices. setGeo
 * must run before render or any transform. translate, scale and both rotate methods rewrite the
 * vertex buffer in place and keep the inherited bounding box in step, and the rotations and smooth
 * also rewrite normals. When per-vertex colours are set, render uses them instead of activating
 * the shader.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Mesh class offers functionality to store geometry data (vertex positions,
 * vertex normals, texture coordinates, indices) and to render this data or to
 * manipulate it.
 */
public class Mesh extends Body {

	/**
	 * Three floats per vertex, so vertex k occupies entries 3k to 3k+2; m_normals uses the same
	 * layout.
	 */
	protected FloatBuffer m_vertices;
	protected FloatBuffer m_normals;
	/**
	 * Two floats per vertex, or null when no texture coordinates were given, in which case render
	 * skips glTexCoord2f.
	 */
	protected FloatBuffer m_texcoords;
	/**
	 * RGBA, four floats per vertex; null unless setColors accepted a buffer of matching size.
	 */
	protected FloatBuffer m_colors;
	/**
	 * Each entry is a vertex number, not a float offset; every three consecutive entries form one
	 * triangle.
	 */
	protected IntBuffer m_indices;

	/**
	 * When true, render also draws each normal as a line segment.
	 */
	protected boolean m_fNormals;

	/**
	 * Last value written by setAlpha; render does not read it, only the colour buffer it was
	 * written into.
	 */
	protected float alpha;
	

	/**
	 * Leaves all buffers unset; a subclass must call a setGeo overload before rendering or
	 * transforming, since those methods read the buffers directly.
	 */
	protected Mesh(Shader shader) {
		super(shader);
	}

	public Mesh(Shader shader, float[] aflVertices, float[] aflNormals,
			float[] aflTexCoords, int[] aiIndices) {
		super(shader);
		setGeo(aflVertices, aflNormals, aflTexCoords, aiIndices);
	}

	public Mesh(float[] aflVertices, float[] aflNormals, float[] aflTexCoords,
			int[] aiIndices) {
		// Defaults to a SolidColor shader with all three components at 1.0f.
		this(new SolidColor(1.0f, 1.0f, 1.0f), aflVertices, aflNormals,
				aflTexCoords, aiIndices);
	}

	/**
	 * Allocate direct buffers from given float [] / int []
	 */
	protected void setGeo(float[] aflVertices, float[] aflNormals,
			float[] aflTexCoords, int[] aiIndices) {
		// put leaves each buffer's position at its end; rewind returns it to 0 so later relative
		// reads start at the first element.
		m_vertices = Buffers.newDirectFloatBuffer(aflVertices.length);
		m_vertices.put(aflVertices);
		m_vertices.rewind();
		// The normal buffer takes its size from aflVertices, so aflNormals needs one normal per
		// vertex; a longer array makes put throw BufferOverflowException.
		m_normals = Buffers.newDirectFloatBuffer(aflVertices.length);
		m_normals.put(aflNormals);
		m_normals.rewind();
		m_indices = Buffers.newDirectIntBuffer(aiIndices.length);
		m_indices.put(aiIndices);
		m_indices.rewind();

		// A null array leaves m_texcoords as it was, which is null on a fresh mesh.
		if(aflTexCoords != null) {
			m_texcoords = Buffers.newDirectFloatBuffer(aflTexCoords.length);
			m_texcoords.put(aflTexCoords);
			m_texcoords.rewind();
		}
		 
		m_boundingBox.calculate(m_vertices);
	}

	/**
	 * Use the given FloatBuffer/IntBuffer objects as geometry data
	 */
	protected void setGeo(FloatBuffer vertices, FloatBuffer normals,
			FloatBuffer texcoords, IntBuffer indices) {
		// The buffers are used as given, not copied, so transforms on this mesh write into the
		// caller's buffers; texcoords may be null.
		m_vertices = vertices;
		m_normals = normals;
		m_texcoords = texcoords;
		m_indices = indices;
		m_boundingBox.calculate(m_vertices);
	}

	public void setColors(FloatBuffer colors) {
		// Colours hold four floats per vertex against three for positions, so a matching buffer
		// satisfies capacity * 3 / 4 == vertex capacity: for 8 vertices, 32 * 3 / 4 = 24. Any
		// mismatch clears m_colors, which makes render use the shader again.
		if (colors.capacity() * 3 / 4 == m_vertices.capacity())
			m_colors = colors;
		else
			m_colors = null;
	}

	public FloatBuffer getColors() {
		return m_colors;
	}

	public void setAlpha(Color color)	{
		// Converts the 0 to 255 AWT alpha to 0..1, e.g. 128 becomes about 0.502.
		alpha = color.getAlpha() / 255f;
		// Only the fourth float of each referenced vertex changes, and a vertex shared by several
		// triangles is written once per reference; m_colors must be set first.
		for (int i = 0; i < m_indices.capacity(); i++) {
			int iIndex = m_indices.get(i);
			m_colors.put(iIndex * 4 + 3, alpha);
		}
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		for (int i = 0; i < m_indices.capacity(); i++) {
			int iIndex = m_indices.get(i);
			m_colors.put(iIndex * 4 + 3, alpha);
		}
		
	}

	public float getAlpha(){
		return alpha;
	}
	
	@Override
	public void render(GL2 gl) {
		
		 // An empty mesh draws nothing and leaves the shader inactive.
		 if(m_vertices.capacity() == 0) return;
		 // With per-vertex colours the shader is skipped so the glColor4f values below decide the
		 // colour.
		 if (m_shader != null && m_colors == null)
		 m_shader.activate(gl);

		gl.glBegin(GL2.GL_TRIANGLES);

		// Indices are emitted in order, so entries 0, 1, 2 form the first triangle and 3, 4, 5 the
		// second; index k reads floats 3k..3k+2 of positions and normals, 2k..2k+1 of texture
		// coordinates and 4k..4k+3 of colours.
		for (int i = 0; i < m_indices.capacity(); i++) {
			int iIndex = m_indices.get(i);
			// Colour, texture coordinate and normal must be set before glVertex3f, which emits the
			// vertex with the current attribute state.
			if (m_colors != null)
				gl.glColor4f(m_colors.get(iIndex * 4 + 0),
						m_colors.get(iIndex * 4 + 1),
						m_colors.get(iIndex * 4 + 2),
						m_colors.get(iIndex * 4 + 3));

			if(m_texcoords != null) {
				gl.glTexCoord2f(m_texcoords.get(iIndex * 2 + 0),
						m_texcoords.get(iIndex * 2 + 1));
			}
			
			gl.glNormal3f(m_normals.get(iIndex * 3),
					m_normals.get(iIndex * 3 + 1), m_normals.get(iIndex * 3 + 2));
			gl.glVertex3f(m_vertices.get(iIndex * 3),
					m_vertices.get(iIndex * 3 + 1),
					m_vertices.get(iIndex * 3 + 2));
		}
		gl.glEnd();

		// Draws a line from each stored position p to p + n, for every stored vertex whether
		// indexed or not, so each line is as long as the stored normal.
		if (m_fNormals) {
			gl.glBegin(GL2.GL_LINES);
			for (int i = 0; i < m_vertices.capacity(); i += 3) {
				gl.glVertex3f(m_vertices.get(i), m_vertices.get(i + 1),
						m_vertices.get(i + 2));
				gl.glVertex3f(m_vertices.get(i) + m_normals.get(i),
						m_vertices.get(i + 1) + m_normals.get(i + 1),
						m_vertices.get(i + 2) + m_normals.get(i + 2));
			}
			gl.glEnd();
		}
	}

	@Override
	public Mesh translate(float flX, float flY, float flZ) {
		// Moves every stored vertex; normals only give directions and are untouched, and the
		// bounding box is shifted by the same offset instead of being recalculated.
		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			m_vertices.put(i, m_vertices.get(i) + flX);
			m_vertices.put(i + 1, m_vertices.get(i + 1) + flY);
			m_vertices.put(i + 2, m_vertices.get(i + 2) + flZ);
		}
		m_boundingBox.translate(flX, flY, flZ);
		return this;
	}

	@Override
	public Mesh scale(float flX, float flY, float flZ) {
		// Multiplies coordinates about the origin, so a mesh away from the origin also moves; the
		// bounding box is scaled the same way.
		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			m_vertices.put(i + 0, m_vertices.get(i + 0) * flX);
			m_vertices.put(i + 1, m_vertices.get(i + 1) * flY);
			m_vertices.put(i + 2, m_vertices.get(i + 2) * flZ);
		}
		m_boundingBox.scale(flX, flY, flZ);
		return this;
	}

	@Override
	public Mesh rotate(float flPitch, float flYaw, float flRoll) {
		// Sines and cosines are computed once for all vertices; angles are in radians.
		float flPitchSin = (float) Math.sin(flPitch);
		float flPitchCos = (float) Math.cos(flPitch);
		float flYawSin = (float) Math.sin(flYaw);
		float flYawCos = (float) Math.cos(flYaw);
		float flRollSin = (float) Math.sin(flRoll);
		float flRollCos = (float) Math.cos(flRoll);

		float flX, flY, flZ, flNX, flNY, flNZ;
		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			flX = m_vertices.get(i);
			flY = m_vertices.get(i + 1);
			flZ = m_vertices.get(i + 2);
			flNX = m_normals.get(i);
			flNY = m_normals.get(i + 1);
			flNZ = m_normals.get(i + 2);

			// Rotates about X by pitch, then about Y by yaw, then about Z by roll, expanded into
			// one expression per component. With pitch = yaw = 0 and roll = π/2, (1, 0, 0) becomes
			// (0, -1, 0).
			m_vertices
					.put(i,
							+flRollSin * (flY * flPitchCos + flZ * flPitchSin)
									- flRollCos
									* (flYawSin
											* (flZ * flPitchCos - flY
													* flPitchSin) - flX
											* flYawCos));
			m_vertices
					.put(i + 1,
							+flRollCos * (flY * flPitchCos + flZ * flPitchSin)
									+ flRollSin
									* (flYawSin
											* (flZ * flPitchCos - flY
													* flPitchSin) - flX
											* flYawCos));
			m_vertices
					.put(i + 2,
							+flYawCos * (flZ * flPitchCos - flY * flPitchSin)
									+ flX * flYawSin);

			// Normals get the same rotation, which keeps their length, so they need no
			// renormalising.
			m_normals
					.put(i,
							+flRollSin * (flNY * flPitchCos + flNZ * flPitchSin)
									- flRollCos
									* (flYawSin
											* (flNZ * flPitchCos - flNY
													* flPitchSin) - flNX
											* flYawCos));
			m_normals
					.put(i + 1,
							+flRollCos * (flNY * flPitchCos + flNZ * flPitchSin)
									+ flRollSin
									* (flYawSin
											* (flNZ * flPitchCos - flNY
													* flPitchSin) - flNX
											* flYawCos));
			m_normals
					.put(i + 2,
							+flYawCos * (flNZ * flPitchCos - flNY * flPitchSin)
									+ flNX * flYawSin);
		}
		// The box is rebuilt from the rotated positions rather than rotated itself.
		m_boundingBox.calculate(m_vertices);
		return this;
	}

	@Override
	public Mesh rotate(float flAX, float flAY, float flAZ, float flAngle) {
		float flSin = (float) Math.sin(flAngle);
		float flCos = (float) Math.cos(flAngle);
		float flX, flY, flZ, flNX, flNY, flNZ;

		// The axis is normalised first, so any non-zero length works; a zero axis gives an
		// infinite factor and NaN coordinates.
		float flMagnitudeInv = 1.0f / (float) Math.sqrt(flAX * flAX + flAY
				* flAY + flAZ * flAZ);

		flAX *= flMagnitudeInv;
		flAY *= flMagnitudeInv;
		flAZ *= flMagnitudeInv;

		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			flX = m_vertices.get(i);
			flY = m_vertices.get(i + 1);
			flZ = m_vertices.get(i + 2);
			flNX = m_normals.get(i);
			flNY = m_normals.get(i + 1);
			flNZ = m_normals.get(i + 2);
			// Rodrigues rotation matrix for a unit axis, applied to each vertex and below to each
			// normal; with axis (0, 0, 1) and angle π/2, (1, 0, 0) becomes (0, 1, 0).
			m_vertices
					.put(i,
							flX
									* (flCos + flAX * flAX
											* (1.0f - flCos))
									+ flY
									* (flAX * flAY * (1.0f - flCos) - flAZ
											* flSin)
									+ flZ
									* (flAX * flAZ * (1.0f - flCos) + flAY
											* flSin));

			m_vertices
					.put(i + 1,
							flX
									* (flAY * flAX * (1.0f - flCos) + flAZ
											* flSin)
									+ flY
									* (flCos + flAY * flAY
											* (1.0f - flCos))
									+ flZ
									* (flAY * flAZ * (1.0f - flCos) - flAX
											* flSin));
			m_vertices
					.put(i + 2,
							flX
									* (flAZ * flAX * (1.0f - flCos) - flAY
											* flSin)
									+ flY
									* (flAZ * flAY * (1.0f - flCos) + flAX
											* flSin)
									+ flZ
									* (flCos + flAZ * flAZ
											* (1.0f - flCos)));

			m_normals
					.put(i,
							flNX
									* (flCos + flAX * flAX
											* (1.0f - flCos))
									+ flNY
									* (flAX * flAY * (1.0f - flCos) - flAZ
											* flSin)
									+ flNZ
									* (flAX * flAZ * (1.0f - flCos) + flAY
											* flSin));
			m_normals
					.put(i + 1,
							flNX
									* (flAY * flAX * (1.0f - flCos) + flAZ
											* flSin)
									+ flNY
									* (flCos + flAY * flAY
											* (1.0f - flCos))
									+ flNZ
									* (flAY * flAZ * (1.0f - flCos) - flAX
											* flSin));
			m_normals
					.put(i + 2,
							flNX
									* (flAZ * flAX * (1.0f - flCos) - flAY
											* flSin)
									+ flNY
									* (flAZ * flAY * (1.0f - flCos) + flAX
											* flSin)
									+ flNZ
									* (flCos + flAZ * flAZ
											* (1.0f - flCos)));

		}

		m_boundingBox.calculate(m_vertices);
		return this;
	}

	/**
	 * Smooths (softens) normals (only useful for objects with round shapes).
	 */
	public Mesh smooth() {
		float flX, flY, flZ;
		float flScMagnitudeInv;
		// Per-vertex marker: 0 not yet grouped, 2 in the group being built, 1 finished with a
		// smoothed normal.
		byte state[] = new byte[m_vertices.capacity() / 3];
		int n;

		for (int i = 0; i < m_vertices.capacity() / 3; i++) {
			if (state[i] == 0) {
				flX = flY = flZ = 0.0f;
				n = 0;
				// Gathers every vertex from i onward whose position equals vertex i exactly under
				// float ==, summing their normals; vertices before i were already handled.
				// Comparing all pairs makes the cost quadratic in the vertex count.
				for (int j = i; j < m_vertices.capacity() / 3; j++) {
					if (m_vertices.get(i * 3 + 0) == m_vertices.get(j * 3 + 0)
							&& m_vertices.get(i * 3 + 1) == m_vertices
									.get(j * 3 + 1)
							&& m_vertices.get(i * 3 + 2) == m_vertices
									.get(j * 3 + 2)) {
						state[j] = 2;
						flX += m_normals.get(j * 3 + 0);
						flY += m_normals.get(j * 3 + 1);
						flZ += m_normals.get(j * 3 + 2);
						n++;
					}
				}
				// The sum is scaled to unit length: two coincident vertices with normals (1, 0, 0)
				// and (0, 1, 0) both get about (0.707, 0.707, 0). Opposite normals sum to zero and
				// yield NaN.
				flScMagnitudeInv = 1.0f / ((float) Math.sqrt(Math.pow(flX, 2)
						+ Math.pow(flY, 2) + Math.pow(flZ, 2)));
				flX *= flScMagnitudeInv;
				flY *= flScMagnitudeInv;
				flZ *= flScMagnitudeInv;
				// Only the current group carries state 2; setting it to 1 keeps the outer loop
				// from handling those vertices again.
				for (int j = i; j < m_vertices.capacity() / 3; j++) {
					if (state[j] == 2) {
						m_normals.put(j * 3 + 0, flX);
						m_normals.put(j * 3 + 1, flY);
						m_normals.put(j * 3 + 2, flZ);
						state[j] = 1;
					}
				}
			}
		}
		return this;
	}

	/**
	 * Flag, that indicates, whether normals will be rendered.
	 * 
	 * @param fNormals
	 *            (TRUE --> draw normals, FALSE --> don't draw normals)
	 * @return Reference to Mesh object
	 */
	public Mesh setRenderNormals(boolean fNormals) {
		m_fNormals = fNormals;
		return this;
	}
	
	public FloatBuffer getVertices()
	{
		// Returns the live buffer, so writes through it change this mesh without updating its
		// bounding box.
		return m_vertices;
	}
	
	public FloatBuffer getNormals()
	{
		return m_normals;
	}
	
	public IntBuffer getIndices()
	{
		return m_indices;
	}

}
