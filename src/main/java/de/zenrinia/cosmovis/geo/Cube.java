/*
 * The constructor fills vertex, normal, texture and index arrays from the FACES table and hands
 * them to Mesh through setGeo: six faces of four vertices and two triangles each, 24 vertices and
 * 36 indices in all.
 */
package de.zenrinia.cosmovis.geo;

import de.zenrinia.cosmovis.shader.Shader;

/**
 * Axis-aligned box between the corners (flX1, flY1, flZ1) and (flX2, flY2, flZ2). Each face has
 * its own four vertices so that it gets a flat normal; triangles wind counter-clockwise seen from
 * outside.
 */
public class Cube extends Mesh {

	// Per face: the normal, then the four corners in counter-clockwise order, each corner
	// as 0 (first coordinate) or 1 (second coordinate) per axis.
	private static final int[][] FACES = {
		{ 1, 0, 0,   1, 0, 0,  1, 1, 0,  1, 1, 1,  1, 0, 1 },
		{ -1, 0, 0,  0, 0, 0,  0, 0, 1,  0, 1, 1,  0, 1, 0 },
		{ 0, 1, 0,   0, 1, 0,  0, 1, 1,  1, 1, 1,  1, 1, 0 },
		{ 0, -1, 0,  0, 0, 0,  1, 0, 0,  1, 0, 1,  0, 0, 1 },
		{ 0, 0, 1,   0, 0, 1,  1, 0, 1,  1, 1, 1,  0, 1, 1 },
		{ 0, 0, -1,  0, 0, 0,  0, 1, 0,  1, 1, 0,  1, 0, 0 } };

	public Cube(Shader shader, float flX1, float flY1, float flZ1, float flX2, float flY2, float flZ2) {
		super(shader);
		float[][] corner = { { flX1, flY1, flZ1 }, { flX2, flY2, flZ2 } };
		float[] vertices = new float[6 * 4 * 3];
		float[] normals = new float[6 * 4 * 3];
		float[] texcoords = new float[6 * 4 * 2];
		int[] indices = new int[6 * 6];
		int iV = 0, iT = 0, iI = 0;
		for (int f = 0; f < 6; f++) {
			int[] face = FACES[f];
			for (int c = 0; c < 4; c++) {
				for (int axis = 0; axis < 3; axis++) {
					// The 0/1 entry picks corner[0] or corner[1] for this axis; the face normal is
					// copied to all four vertices.
					vertices[iV] = corner[face[3 + c * 3 + axis]][axis];
					normals[iV++] = face[axis];
				}
				// Texture coordinates follow corner order: c=0..3 give (0,0), (1,0), (1,1), (0,1).
				texcoords[iT++] = (c == 1 || c == 2) ? 1 : 0;
				texcoords[iT++] = (c >= 2) ? 1 : 0;
			}
			int base = f * 4;
			// Triangles (0,1,2) and (0,2,3) offset by base; face 2, for instance, uses vertices 8
			// to 11.
			indices[iI++] = base;
			indices[iI++] = base + 1;
			indices[iI++] = base + 2;
			indices[iI++] = base;
			indices[iI++] = base + 2;
			indices[iI++] = base + 3;
		}
		setGeo(vertices, normals, texcoords, indices);
	}
}
