/*
 * Builds a capped cylinder mesh around the y axis, centred at the origin, from a radius, a length
 * and a segment count, with side, bottom cap and top cap each optional. Vertex, normal and
 * texture-coordinate arrays are filled first, then triangle indices are made only for the enabled
 * parts and handed to setGeo. Other constructors supply a white or grey default shader, or take
 * two end points and rotate and translate the mesh to span them.
 */
package de.zenrinia.cosmovis.geo;

import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;

public class Cylinder extends Mesh {

	public Cylinder(Shader shader, float flR, float flL, int iLODu,
			boolean fTop, boolean fBottom, boolean fSide) {
		super(shader);

		int iV = 0, iN = 0, iT = 0, iI = 0;

		// Fewer than three segments would enclose no area, so the count is raised to 3.
		if (iLODu < 3)
			iLODu = 3;

		// Each of iLODu+1 ring positions adds four vertices of three floats (12), plus two more
		// vertices (6); the last position repeats the first at angle 2π with texture s = 1, so the
		// seam has its own coordinates.
		float[] vertices = new float[(iLODu + 1) * 12 + 6];
		float[] normals = new float[(iLODu + 1) * 12 + 6];
		float[] texcoords = new float[(iLODu + 1) * 8 + 4];
		int[] indices = new int[(iLODu + 1)
				* ((fTop ? 3 : 0) + (fBottom ? 3 : 0) + (fSide ? 6 : 0))];

		for (int u = 0; u < iLODu + 1; u++) {
			// Bottom side
			vertices[iV++] = (float) Math.sin(2 * Math.PI * u / iLODu) * flR;
			vertices[iV++] = -flL * .5f;
			vertices[iV++] = (float) Math.cos(2 * Math.PI * u / iLODu) * flR;

			normals[iN++] = (float) Math.sin(2 * Math.PI * u / iLODu);
			normals[iN++] = 0;
			normals[iN++] = (float) Math.cos(2 * Math.PI * u / iLODu);

			texcoords[iT++] = (float) u / (float) iLODu;
			texcoords[iT++] = 0;

			// Top side
			vertices[iV++] = (float) Math.sin(2 * Math.PI * u / iLODu) * flR;
			vertices[iV++] = flL * .5f;
			vertices[iV++] = (float) Math.cos(2 * Math.PI * u / iLODu) * flR;

			normals[iN++] = (float) Math.sin(2 * Math.PI * u / iLODu);
			normals[iN++] = 0;
			normals[iN++] = (float) Math.cos(2 * Math.PI * u / iLODu);

			texcoords[iT++] = (float) u / (float) iLODu;
			texcoords[iT++] = 1;

			// Bottom cap rim
			vertices[iV++] = (float) Math.sin(2 * Math.PI * u / iLODu) * flR;
			vertices[iV++] = -flL * .5f;
			vertices[iV++] = (float) Math.cos(2 * Math.PI * u / iLODu) * flR;

			normals[iN++] = 0;
			normals[iN++] = -1f;
			normals[iN++] = 0;

			texcoords[iT++] = (float) u / (float) iLODu;
			texcoords[iT++] = 0;

			// Top cap rim
			vertices[iV++] = (float) Math.sin(2 * Math.PI * u / iLODu) * flR;
			vertices[iV++] = flL * .5f;
			vertices[iV++] = (float) Math.cos(2 * Math.PI * u / iLODu) * flR;

			normals[iN++] = 0;
			normals[iN++] = 1f;
			normals[iN++] = 0;

			texcoords[iT++] = (float) u / (float) iLODu;
			texcoords[iT++] = 1;
		}

		// Cap centers
		vertices[iV++] = 0;
		vertices[iV++] = -flL * .5f;
		vertices[iV++] = 0;

		normals[iN++] = 0;
		normals[iN++] = -1f;
		normals[iN++] = 0;

		texcoords[iT++] = 0;
		texcoords[iT++] = 1;

		vertices[iV++] = 0;
		vertices[iV++] = flL * .5f;
		vertices[iV++] = 0;

		normals[iN++] = 0;
		normals[iN++] = 1f;
		normals[iN++] = 0;

		texcoords[iT++] = 0;
		texcoords[iT++] = 0;

		// Indices address vertices as u*4 + k, where k is 0 for bottom side, 1 for top side, 2 for
		// bottom cap rim and 3 for top cap rim.
		for (int u = 0; u < iLODu; u++) {
			if (fSide) {
				// Base quad
				indices[iI++] = u * 4;
				indices[iI++] = (u + 1) * 4;
				indices[iI++] = u * 4 + 1;

				indices[iI++] = u * 4 + 1;
				indices[iI++] = (u + 1) * 4;
				indices[iI++] = (u + 1) * 4 + 1;
			}

			if (fBottom) {
				// Bottom triangle
				indices[iI++] = u * 4 + 2;
				indices[iI++] = (iLODu + 1) * 4 - 2;
				indices[iI++] = (u + 1) * 4 + 2;
			}

			if (fTop) {
				// Top triangle
				indices[iI++] = u * 4 + 3;
				indices[iI++] = (u + 1) * 4 + 3;
				indices[iI++] = (iLODu + 1) * 4 - 1;
			}
		}

		setGeo(vertices, normals, texcoords, indices);
	}

	public Cylinder(float flR, float flL, int iLODu) {
		this(new SolidColor(1, 1, 1), flR, flL, iLODu, true, true, true);
	}

	public Cylinder(float flR, float flL, int iLODu, boolean fTop,
			boolean fBottom, boolean fSide) {
		this(new SolidColor(1, 1, 1), flR, flL, iLODu, fTop, fBottom, fSide);
	}

	public Cylinder(Shader shader, float flR, float flL, int iLODu) {
		this(shader, flR, flL, iLODu, true, true, true);
	}

	public Cylinder(Shader shader, float flR, float flX0, float flY0,
			float flZ0, float flX1, float flY1, float flZ1, int iLODu) {
		// Length is the distance between the two points; the mesh is built along y first and then
		// oriented.
		this(shader, flR, (float) Math.sqrt(Math.pow(flX1 - flX0, 2)
				+ Math.pow(flY1 - flY0, 2) + Math.pow(flZ1 - flZ0, 2)), iLODu);

		// The cosine is clamped to [-1, 1] so rounding cannot push acos out of its domain; e.g.
		// (0,0,0) to (0,2,0) gives -1, acos π, and since x0 is not below x1 the roll is -π.
		if (flX0 < flX1)
			rotate(
					0,
					0,
					(float) Math
							.acos(Math.min(
									1,
									Math.max(
											-1,
											(flY0 - flY1)
													/ Math.sqrt(Math.pow(flX1
															- flX0, 2)
															+ Math.pow(flY1
																	- flY0, 2)
															+ Math.pow(flZ1
																	- flZ0, 2))))));
		else
			rotate(
					0,
					0,
					-(float) Math
							.acos(Math.min(
									1,
									Math.max(
											-1,
											(flY0 - flY1)
													/ Math.sqrt(Math.pow(flX1
															- flX0, 2)
															+ Math.pow(flY1
																	- flY0, 2)
															+ Math.pow(flZ1
																	- flZ0, 2))))));

		// Skipped when the points differ only in y; when dx is 0 but dz is not, float division
		// gives an infinity and atan returns ±π/2.
		if (flZ0 - flZ1 != 0 || flX0 - flX1 != 0)
			rotate(0, -(float) Math.atan((flZ0 - flZ1) / (flX0 - flX1)), 0);

		// Moves the origin-centred mesh to the midpoint of the two points.
		translate((flX1 + flX0) * .5f, (flY1 + flY0) * .5f, (flZ1 + flZ0) * .5f);
	}

	public Cylinder(float flR, float flX0, float flY0, float flZ0, float flX1,
			float flY1, float flZ1, int iLODu) {
		this(new SolidColor(.5f, .5f, .5f), flR, flX0, flY0, flZ0, flX1, flY1,
				flZ1, iLODu);
	}
}
