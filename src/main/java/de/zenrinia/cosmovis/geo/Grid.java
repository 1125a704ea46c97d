/*
 * Builds a line group of iResX segments from the (y0, z0) edge to the (y1, z1) edge at evenly
 * spaced x, and iResZ segments from x0 to x1 at evenly spaced z, two vertices per segment.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;

import de.zenrinia.cosmovis.shader.Shader;

import java.nio.FloatBuffer;

public class Grid extends LineGroup {
	public Grid(Shader shader, float flX0, float flY0, float flZ0, float flX1,
			float flY1, float flZ1, int iResX, int iResZ) {
		super(shader);

		FloatBuffer vertices = Buffers
				.newDirectFloatBuffer((iResX + iResZ) * 6);

		// Each resolution needs at least 2 for a nonzero divisor; e.g. x0 0, x1 10, iResX 3 gives
		// x 0, 5, 10.
		for (int x = 0; x < iResX; x++) {
			vertices.put(new float[] {flX0 + x * (flX1 - flX0) / (iResX - 1),
					flY0, flZ0 });
			vertices.put(new float[] {flX0 + x * (flX1 - flX0) / (iResX - 1),
					flY1, flZ1 });
		}

		for (int z = 0; z < iResZ; z++) {
			vertices.put(new float[] {flX0, flY0, flZ0 + z * (flZ1 - flZ0)
					/ (iResZ - 1) });
			vertices.put(new float[] {flX1, flY1, flZ0 + z * (flZ1 - flZ0)
					/ (iResZ - 1) });
		}

		vertices.rewind();

		setGeo(vertices, null);
	}
}
