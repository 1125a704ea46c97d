/*
 * Builds a point cloud from a regular 3D grid of density samples. One randomly jittered point is
 * kept for each cell whose density lies strictly between two bounds, and it is coloured by the
 * normalised density. Points and RGBA colours sit in direct float buffers of exactly the kept
 * size, which render draws as GL points. Translate and scale edit the coordinates in place and
 * move the bounding box directly, while both rotations rewrite every point and then recompute the
 * box from the result.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.util.Function1to4;

import java.nio.FloatBuffer;

public class Cloud extends Body {
	private FloatBuffer m_vertices;

	private FloatBuffer m_colors;

	public Cloud(Function1to4 function, float[] aflDensity, float flMinDensity,
			float flMaxDensity, int iResX, int iResY, int iResZ, float flMinX,
			float flMinY, float flMinZ, float flMaxX, float flMaxY,
			float flMaxZ) {
		super(null);

		m_boundingBox.setBounds(flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ);

		// Each step spreads the resolution over the range with both ends included, e.g. min 0, max
		// 1, resolution 5 gives 0.25, so samples fall at 0, 0.25, ..., 1; a resolution of at least
		// 2 keeps the divisor nonzero.
		float flStepX = (flMaxX - flMinX) / (iResX - 1);
		float flStepY = (flMaxY - flMinY) / (iResY - 1);
		float flStepZ = (flMaxZ - flMinZ) / (iResZ - 1);
		float flDensityRange = flMaxDensity - flMinDensity;

		int x, y, z, iCurrentOffset = 0;
		float flCurrentX, flCurrentY;

		// Sized for every grid cell, because how many cells pass the density test is only known
		// after the loop; exact-sized copies are made below.
		FloatBuffer vertices = Buffers
				.newDirectFloatBuffer(iResX * iResY * iResZ * 3);
		FloatBuffer colors = Buffers.newDirectFloatBuffer(iResX * iResY * iResZ
				* 4);

		for (x = 0; x < iResX; x++) {
			flCurrentX = flMinX + x * flStepX;
			for (y = 0; y < iResY; y++) {
				flCurrentY = flMinY + y * flStepY;
				// The sample array is read with z varying fastest, then y, then x, so it must hold
				// at least iResX*iResY*iResZ values.
				for (z = 0; z < iResZ; z++, iCurrentOffset++) {

					// Both bounds are exclusive, so the value passed to the colour function lies
					// strictly between 0 and 1; e.g. bounds 0 and 10 with density 4 give 0.4.
					if ((aflDensity[iCurrentOffset] > flMinDensity)
							&& (aflDensity[iCurrentOffset] < flMaxDensity)) {

						try {
							colors
									.put(function
											.function((aflDensity[iCurrentOffset] - flMinDensity)
													/ flDensityRange));
						} catch (Exception e) {
							// If the colour function throws, transparent black is stored so the
							// point still gets four colour floats.
							colors.put(new float[] { 0, 0, 0, 0 });
						}

						// Jitter the point randomly within its grid cell
						vertices
								.put(flCurrentX
										+ flStepX
										* ((float) Math.random() - .5f));
						vertices
								.put(flCurrentY
										+ flStepY
										* ((float) Math.random() - .5f));
						// Math.random lies in [0,1), so every coordinate lands within half a step
						// of its grid position, e.g. step 0.25 around 0.5 gives a value in [0.375,
						// 0.625).
						vertices.put(flMinZ + z * flStepZ + flStepZ
								* ((float) Math.random() - .5f));
					}
				}
			}
		}

		/* Copy buffers. */

		m_vertices = Buffers.newDirectFloatBuffer(vertices.position());

		// position() after the loop counts the floats written, so only kept points are copied;
		// absolute get(i) leaves the source position as it is.
		for (int i = 0; i < vertices.position(); i++) {
			m_vertices.put(vertices.get(i));
		}

		m_vertices.rewind();
		vertices = null;

		m_colors = Buffers.newDirectFloatBuffer(colors.position());

		for (int i = 0; i < colors.position(); i++) {
			m_colors.put(colors.get(i));
		}

		m_colors.rewind();
		colors = null;

		// Only a request to the JVM to reclaim the oversized temporary buffers dropped above.
		System.gc();
	}

	public Cloud setColors(FloatBuffer colors)
			throws IllegalArgumentException {
		// With colours removed, render draws the points without a colour array.
		if (colors == null) {
			m_colors = null;

			return this;
		}

		// Needs four colour floats for every three vertex floats, e.g. 100 points have 300 vertex
		// floats and need 400 colour floats, since 400*3 equals 300*4.
		if ((colors.capacity() * 3) != (m_vertices.capacity() * 4)) {
			throw new IllegalArgumentException("Wrong length of color array.");
		}

		m_colors = colors;

		m_colors.rewind();

		return this;
	}

	@Override
	public void render(GL2 gl) {
		if ((m_vertices == null) || (m_vertices.capacity() == 0))
			return;

		gl.glPushAttrib(GL2.GL_ENABLE_BIT);
		gl.glPushClientAttrib(GL2.GL_ENABLE_BIT);

		gl.glDisable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_BLEND);

		// Points carry no normals; afterwards the normal array is enabled and the colour array
		// disabled whatever their earlier state was.
		gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
		if (m_colors != null)
			gl.glEnableClientState(GL2.GL_COLOR_ARRAY);

		gl.glVertexPointer(3, GL2.GL_FLOAT, 0, m_vertices);
		if (m_colors != null)
			gl.glColorPointer(4, GL2.GL_FLOAT, 0, m_colors);

		gl.glDrawArrays(GL2.GL_POINTS, 0, m_vertices.capacity() / 3);

		gl.glDisableClientState(GL2.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);

		gl.glPopClientAttrib();
		gl.glPopAttrib();
	}

	@Override
	public Cloud translate(float flX, float flY, float flZ) {
		// Absolute get/put leave the buffer position untouched, and an axis-aligned box stays
		// axis-aligned under translation, so it is moved rather than recomputed.
		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			m_vertices.put(i, m_vertices.get(i) + flX);
			m_vertices.put(i + 1, m_vertices.get(i + 1) + flY);
			m_vertices.put(i + 2, m_vertices.get(i + 2) + flZ);
		}

		m_boundingBox.translate(flX, flY, flZ);

		return this;
	}

	@Override
	public Cloud scale(float flX, float flY, float flZ) {
		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			m_vertices.put(i + 0, m_vertices.get(i + 0) * flX);
			m_vertices.put(i + 1, m_vertices.get(i + 1) * flY);
			m_vertices.put(i + 2, m_vertices.get(i + 2) * flZ);
		}

		m_boundingBox.scale(flX, flY, flZ);

		return this;
	}

	@Override
	public Cloud rotate(float flPitch, float flYaw, float flRoll) {
		float x, y, z;
		float flPitchSin = (float) Math.sin(flPitch);
		float flPitchCos = (float) Math.cos(flPitch);
		float flYawSin = (float) Math.sin(flYaw);
		float flYawCos = (float) Math.cos(flYaw);
		float flRollSin = (float) Math.sin(flRoll);
		float flRollCos = (float) Math.cos(flRoll);

		// Rotates about x by pitch, then about y by yaw, then about z by roll; with all angles
		// zero the terms reduce to x, y, z. The box is recomputed afterwards because a rotated box
		// is no longer axis-aligned.
		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			x = m_vertices.get(i);
			y = m_vertices.get(i + 1);
			z = m_vertices.get(i + 2);

			m_vertices.put(i, flRollSin * (y * flPitchCos + z * flPitchSin)
					- flRollCos
					* (flYawSin * (z * flPitchCos - y * flPitchSin) - x
							* flYawCos));
			m_vertices.put(i + 1, flRollCos * (y * flPitchCos + z * flPitchSin)
					+ flRollSin
					* (flYawSin * (z * flPitchCos - y * flPitchSin) - x
							* flYawCos));
			m_vertices.put(i + 2, flYawCos * (z * flPitchCos - y * flPitchSin)
					+ x * flYawSin);
		}

		m_boundingBox.calculate(m_vertices);

		return this;
	}

	@Override
	public Cloud rotate(float flAX, float flAY, float flAZ, float flAngle) {
		float flSin = (float) Math.sin(flAngle);
		float flCos = (float) Math.cos(flAngle);
		float x, y, z;

		// The axis is normalised, so only its direction matters; e.g. axis (0,0,2) at angle π/2
		// maps (1,0,0) to about (0,1,0).
		float flMagnitudeInv = 1 / (float) Math.sqrt(flAX * flAX + flAY * flAY
				+ flAZ * flAZ);
		flAX *= flMagnitudeInv;
		flAY *= flMagnitudeInv;
		flAZ *= flMagnitudeInv;

		for (int i = 0; i < m_vertices.capacity(); i += 3) {
			x = m_vertices.get(i);
			y = m_vertices.get(i + 1);
			z = m_vertices.get(i + 2);

			m_vertices.put(i, x * (flCos + flAX * flAX * (1 - flCos)) + y
					* (flAX * flAY * (1 - flCos) - flAZ * flSin) + z
					* (flAX * flAZ * (1 - flCos) + flAY * flSin));

			m_vertices.put(i + 1, x * (flAY * flAX * (1 - flCos) + flAZ * flSin)
					+ y * (flCos + flAY * flAY * (1 - flCos)) + z
					* (flAY * flAZ * (1 - flCos) - flAX * flSin));

			m_vertices.put(i + 2, x * (flAZ * flAX * (1 - flCos) - flAY * flSin)
					+ y * (flAZ * flAY * (1 - flCos) + flAX * flSin) + z
					* (flCos + flAZ * flAZ * (1 - flCos)));
		}

		m_boundingBox.calculate(m_vertices);

		return this;
	}
}
