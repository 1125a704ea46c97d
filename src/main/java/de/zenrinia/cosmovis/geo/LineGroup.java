/*
 * Holds line segments as a flat xyz vertex buffer with an optional RGBA colour buffer, and draws
 * every two consecutive vertices as one segment with lighting off. The setGeo variants and the
 * transforms change the vertices and keep m_boundingBox in step. The transforms rewrite the vertex
 * buffer in place, so setGeo must run before any of them.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.shader.Shader;

import java.nio.FloatBuffer;

public class LineGroup extends Body {
	protected FloatBuffer m_vertices;
	/**
	 * Four floats per vertex; may be null, in which case no colour array is bound.
	 */
	protected FloatBuffer m_colors;

	public LineGroup(Shader shader) {
		super(shader);
	}

	/**
	 * Stores the caller's buffers without copying, so later transforms also change the caller's
	 * data.
	 */
	protected void setGeo(FloatBuffer vertices, FloatBuffer colors) {
		m_vertices = vertices;
		m_colors = colors;

		m_boundingBox.calculate(vertices);
	}

	protected void setGeo(float aflVertices[], float aflColors[]) {
		m_vertices = Buffers.newDirectFloatBuffer(aflVertices.length);
		m_vertices.put(aflVertices);
		m_vertices.rewind();

		// A null aflColors leaves m_colors as it was.
		if (aflColors != null) {
			m_colors = Buffers.newDirectFloatBuffer(aflColors.length);
			m_colors.put(aflColors);
			m_colors.rewind();
		}

		m_boundingBox.calculate(aflVertices);
	}

	@Override
	public void render(GL2 gl) {
		if (m_vertices == null || m_vertices.capacity() == 0)
			return;

		// GL_ENABLE_BIT restores the lighting and blending state on pop. Client array states are
		// outside it, so the normal array is re-enabled by hand before the pop.
		gl.glPushAttrib(GL2.GL_ENABLE_BIT);
		gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_BLEND);

		if (m_shader != null)
			m_shader.activate(gl);

		if (m_colors != null) {
			gl.glEnableClientState(GL2.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL2.GL_FLOAT, 0, m_colors);
		}

		gl.glVertexPointer(3, GL2.GL_FLOAT, 0, m_vertices);
		// The vertex count is capacity/3; for example, 12 floats give 4 vertices and so 2
		// segments.
		gl.glDrawArrays(GL2.GL_LINES, 0, m_vertices.capacity() / 3);

		if (m_colors != null) {
			gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
		}

		gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
		gl.glPopAttrib();
	}

	@Override
	public LineGroup translate(float flX, float flY, float flZ) {
		// Indexed get and put leave the buffer position unchanged.
		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			m_vertices.put(i, m_vertices.get(i) + flX);
			m_vertices.put(i + 1, m_vertices.get(i + 1) + flY);
			m_vertices.put(i + 2, m_vertices.get(i + 2) + flZ);
		}

		m_boundingBox.translate(flX, flY, flZ);
		return this;
	}

	@Override
	public LineGroup scale(float flX, float flY, float flZ) {
		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			m_vertices.put(i + 0, m_vertices.get(i + 0) * flX);
			m_vertices.put(i + 1, m_vertices.get(i + 1) * flY);
			m_vertices.put(i + 2, m_vertices.get(i + 2) * flZ);
		}

		m_boundingBox.scale(flX, flY, flZ);
		return this;
	}

	@Override
	public LineGroup rotate(float flPitch, float flYaw, float flRoll) {
		float flPitchSin = (float) Math.sin(flPitch);
		float flPitchCos = (float) Math.cos(flPitch);

		float flYawSin = (float) Math.sin(flYaw);
		float flYawCos = (float) Math.cos(flYaw);

		float flRollSin = (float) Math.sin(flRoll);
		float flRollCos = (float) Math.cos(flRoll);

		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			float flX = m_vertices.get(i);
			float flY = m_vertices.get(i + 1);
			float flZ = m_vertices.get(i + 2);

			// With all three angles zero this gives back x, y and z unchanged.
			m_vertices.put(i, flRollSin * (flY * flPitchCos + flZ * flPitchSin)
					- flRollCos * (flYawSin * (flZ * flPitchCos - flY * flPitchSin) - flX * flYawCos));
			m_vertices.put(i + 1, flRollCos * (flY * flPitchCos + flZ * flPitchSin)
					+ flRollSin * (flYawSin * (flZ * flPitchCos - flY * flPitchSin) - flX * flYawCos));
			m_vertices.put(i + 2, flYawCos * (flZ * flPitchCos - flY * flPitchSin) + flX * flYawSin);
		}

		// A rotated axis-aligned box no longer fits the points, so the box is recomputed from the
		// vertices.
		m_boundingBox.calculate(m_vertices);
		return this;
	}

	@Override
	public LineGroup rotate(float flAX, float flAY, float flAZ, float flAngle) {
		// A zero axis would make the normalisation below divide by zero, and a zero angle changes
		// nothing.
		if (((flAX == 0) && (flAY == 0) && (flAZ == 0)) || flAngle == 0)
			return this;

		float flSin = (float) Math.sin(flAngle);
		float flCos = (float) Math.cos(flAngle);
		float flMagnitudeInv = 1 / (float) Math.sqrt(flAX * flAX + flAY * flAY + flAZ * flAZ);

		flAX *= flMagnitudeInv;
		flAY *= flMagnitudeInv;
		flAZ *= flMagnitudeInv;

		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			float flX = m_vertices.get(i);
			float flY = m_vertices.get(i + 1);
			float flZ = m_vertices.get(i + 2);

			// Rotation matrix about a unit axis: with axis (0,0,2), normalised to (0,0,1), and
			// angle pi/2, the point (1,0,0) maps to (0,1,0).
			m_vertices.put(i, flX * (flCos + flAX * flAX * (1 - flCos)) + flY * (flAX * flAY * (1 - flCos) - flAZ * flSin)
					+ flZ * (flAX * flAZ * (1 - flCos) + flAY * flSin));

			m_vertices.put(i + 1, flX * (flAY * flAX * (1 - flCos) + flAZ * flSin) + flY * (flCos + flAY * flAY * (1 - flCos))
					+ flZ * (flAY * flAZ * (1 - flCos) - flAX * flSin));

			m_vertices.put(i + 2,
					flX * (flAZ * flAX * (1 - flCos) - flAY * flSin) + flY * (flAZ * flAY * (1 - flCos) + flAX * flSin)
							+ flZ * (flCos + flAZ * flAZ * (1 - flCos)));

		}

		m_boundingBox.calculate(m_vertices);
		return this;
	}
}
