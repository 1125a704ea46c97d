/*
 * Builds a triangle mesh of the surface where a scalar grid field equals a threshold, by marching
 * tetrahedra. The constructor shifts every sample by the threshold, estimates a gradient per grid
 * point by finite differences, then splits each grid cube into six tetrahedra. For each
 * tetrahedron edge whose end values differ in sign, it calls addVertexBetween, which appends an
 * interpolated position and normal to the shared lists. Triangles get a winding that agrees with
 * their summed normals. The lists are then copied into direct NIO buffers for setGeo, and all
 * scratch state is dropped when the constructor ends.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;

import de.zenrinia.cosmovis.shader.Shader;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class Isosurface extends Mesh {
	/**
	 * Samples minus the threshold, so the surface lies at zero and the sign of a value tells which
	 * side of it a point is on.
	 */
	private float m_aflField[];
	/**
	 * One gradient per grid point, interpolated in addVertexBetween to give the vertex normals.
	 */
	private float m_aflGradient[][];
	/**
	 * Flat xyz triples, so vertex n occupies entries 3n to 3n+2; m_normallist is kept parallel,
	 * one triple per vertex.
	 */
	private ArrayList<Float> m_vertexlist;
	private ArrayList<Float> m_normallist;

	/**
	 * Grid spacing per axis in world units.
	 */
	private float flStepX;
	private float flStepY;
	private float flStepZ;

	private float flMinX;
	private float flMinY;
	private float flMinZ;

	private int iResX;
	private int iResY;
	private int iResZ;

	/**
	 * Scratch values for addVertexBetween, overwritten on every call.
	 */
	private float flWeight;
	private int iIndex;

	float coordax;
	float coorday;
	float coordaz;
	float coordbx;
	float coordby;
	float coordbz;

	/**
	 * aflField must hold iResX*iResY*iResZ samples with z varying fastest. Each resolution must be
	 * at least 2, because the steps divide by res-1 and the gradient pass reads the following
	 * neighbour on the first row of each axis.
	 */
	public Isosurface(Shader shader, float aflField[], float flThreshold, int iResX, int iResY, int iResZ, float flMinX,
			float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ) {
		super(shader);

		this.flMinX = flMinX;
		this.flMinY = flMinY;
		this.flMinZ = flMinZ;

		this.iResX = iResX;
		this.iResY = iResY;
		this.iResZ = iResZ;

		// Example: flMinX 0, flMaxX 10 and iResX 11 give a step of 1.
		flStepX = (flMaxX - flMinX) / (iResX - 1);
		flStepY = (flMaxY - flMinY) / (iResY - 1);
		flStepZ = (flMaxZ - flMinZ) / (iResZ - 1);

		// A point (x,y,z) sits at flat index x*iResY*iResZ + y*iResZ + z; with iResY 4 and iResZ
		// 5, point (2,1,2) is index 47.
		int iSpacingX = iResY * iResZ;
		int iSpacingY = iResZ;
		int iSpacingZ = 1;

		int aiCurrentCorners[] = new int[4];
		int aiCurrentIndices[];
		int iCurrentIndices;
		ArrayList<Integer> indexlist;

		// For a positive threshold every gradient is negated, which flips the direction of all
		// normals.
		boolean fInvert = flThreshold > 0;

		// Ueber Indices nachdenken
		if (iResX * iResY * iResZ > 100000) {
			indexlist = new ArrayList<Integer>(1000);
		} else if (iResX * iResY * iResZ > 1000000) {
			indexlist = new ArrayList<Integer>(10000);
		} else if (iResX * iResY * iResZ > 5000000) {
			indexlist = new ArrayList<Integer>(100000);
		} else {
			indexlist = new ArrayList<Integer>(100);
		}

		m_aflField = new float[iResX * iResY * iResZ];
		m_aflGradient = new float[iResX * iResY * iResZ][3];

		// Ueber Vertices nachdenken
		if (iResX * iResY * iResZ > 100000) {
			m_vertexlist = new ArrayList<Float>(1000);
		} else if (iResX * iResY * iResZ > 1000000) {
			m_vertexlist = new ArrayList<Float>(10000);
		} else if (iResX * iResY * iResZ > 5000000) {
			m_vertexlist = new ArrayList<Float>(100000);
		} else {
			m_vertexlist = new ArrayList<Float>(100);
		}

		// Ueber Normalen nachdenken
		if (iResX * iResY * iResZ > 100000) {
			m_normallist = new ArrayList<Float>(1000);
		} else if (iResX * iResY * iResZ > 1000000) {
			m_normallist = new ArrayList<Float>(10000);
		} else if (iResX * iResY * iResZ > 5000000) {
			m_normallist = new ArrayList<Float>(100000);
		} else {
			m_normallist = new ArrayList<Float>(100);
		}

		iCurrentIndices = 0;
		aiCurrentIndices = new int[4];

		int i = 0;

		for (int x = 0; x < iResX; ++x) {
			for (int y = 0; y < iResY; ++y) {
				for (int z = 0; z < iResZ; ++z, ++i) {
					// Shifting each sample by the same amount leaves the differences below
					// unchanged, which is why shifted and unshifted neighbours can be mixed.
					m_aflField[i] = aflField[i] - flThreshold;
					// Points below iSpacingX lie in the x = 0 plane, where stepping back by
					// iSpacingX would go negative, so they take differences toward the following
					// neighbours instead. Points with y = 0 or z = 0 do the same along that axis.
					// Following neighbours are not shifted yet, so they are read from aflField.
					if (i >= iSpacingX) {
						m_aflGradient[i][0] = (fInvert ? -1.0f : 1.0f) * (m_aflField[i] - m_aflField[i - iSpacingX])
								/ flStepX;
						m_aflGradient[i][1] = (fInvert ? -1.0f : 1.0f) * (y > 0 ? m_aflField[i] - m_aflField[i - iSpacingY]
								: aflField[i + iSpacingY] - aflField[i]) / flStepY;
						m_aflGradient[i][2] = (fInvert ? -1.0f : 1.0f) * (z > 0 ? m_aflField[i] - m_aflField[i - iSpacingZ]
								: aflField[i + iSpacingZ] - aflField[i]) / flStepZ;
					} else {
						m_aflGradient[i][0] = (fInvert ? -1.0f : 1.0f) * (aflField[i + iSpacingX] - aflField[i])
								/ flStepX;
						m_aflGradient[i][1] = (fInvert ? -1.0f : 1.0f) * (y > 0 ? m_aflField[i] - m_aflField[i - iSpacingY]
								: aflField[i + iSpacingY] - aflField[i]) / flStepY;
						m_aflGradient[i][2] = (fInvert ? -1.0f : 1.0f) * (z > 0 ? m_aflField[i] - m_aflField[i - iSpacingZ]
								: aflField[i + iSpacingZ] - aflField[i]) / flStepZ;
					}
				}
			}

		}

		i = 0;
		aflField = null;

		// Only cubes whose lower corner is i are visited. The z loop stops one short of the last
		// z, the y increment skips that last z point, and the x increment skips the whole last y
		// row, so i stays equal to the flat index of (x,y,z).
		for (int x = 0; x < iResX - 1; ++x, i += iSpacingY) {
			for (int y = 0; y < iResY - 1; ++y, i += iSpacingZ) {
				for (int z = 0; z < iResZ - 1; ++z, ++i) {
					// Each of the six tetrahedra contains corners i+iSpacingZ and
					// i+iSpacingX+iSpacingY, so together they fill the cube around that shared
					// diagonal.
					for (int iTetrahedron = 0; iTetrahedron < 6; ++iTetrahedron) {
						switch (iTetrahedron) {
						case 0:
							aiCurrentCorners[0] = i;
							aiCurrentCorners[1] = i + iSpacingZ;
							aiCurrentCorners[2] = i + iSpacingX;
							aiCurrentCorners[3] = i + iSpacingX + iSpacingY;
							break;
						case 1:
							aiCurrentCorners[0] = i + iSpacingZ;
							aiCurrentCorners[1] = i + iSpacingX;
							aiCurrentCorners[2] = i + iSpacingX + iSpacingZ;
							aiCurrentCorners[3] = i + iSpacingX + iSpacingY;
							break;
						case 2:
							aiCurrentCorners[0] = i + iSpacingZ;
							aiCurrentCorners[1] = i + iSpacingX + iSpacingZ;
							aiCurrentCorners[2] = i + iSpacingX + iSpacingY;
							aiCurrentCorners[3] = i + iSpacingX + iSpacingY + iSpacingZ;
							break;

						case 3:
							aiCurrentCorners[0] = i + iSpacingZ;
							aiCurrentCorners[1] = i + iSpacingY + iSpacingZ;
							aiCurrentCorners[2] = i + iSpacingX + iSpacingY;
							aiCurrentCorners[3] = i + iSpacingX + iSpacingY + iSpacingZ;
							break;

						case 4:
							aiCurrentCorners[0] = i + iSpacingZ;
							aiCurrentCorners[1] = i + iSpacingY;
							aiCurrentCorners[2] = i + iSpacingY + iSpacingZ;
							aiCurrentCorners[3] = i + iSpacingX + iSpacingY;
							break;

						case 5:
							aiCurrentCorners[0] = i;
							aiCurrentCorners[1] = i + iSpacingZ;
							aiCurrentCorners[2] = i + iSpacingY;
							aiCurrentCorners[3] = i + iSpacingX + iSpacingY;
							break;
						}

						// iCurrentIndices counts the edge crossings found for this tetrahedron.
						iCurrentIndices = 0;

						// Indices: 0=A0A1, 1=A0A2, 2=A0A3, 3=A1A2, 4=A1A3,
						// 5=A2A3

						if ((m_aflField[aiCurrentCorners[0]] < 0) != (m_aflField[aiCurrentCorners[1]] < 0)) {
							aiCurrentIndices[iCurrentIndices++] = addVertexBetween(aiCurrentCorners[0],
									aiCurrentCorners[1]);
						}
						if ((m_aflField[aiCurrentCorners[0]] < 0) != (m_aflField[aiCurrentCorners[2]] < 0)) {
							aiCurrentIndices[iCurrentIndices++] = addVertexBetween(aiCurrentCorners[0],
									aiCurrentCorners[2]);
						}
						if ((m_aflField[aiCurrentCorners[0]] < 0) != (m_aflField[aiCurrentCorners[3]] < 0)) {
							aiCurrentIndices[iCurrentIndices++] = addVertexBetween(aiCurrentCorners[0],
									aiCurrentCorners[3]);
						}
						if ((m_aflField[aiCurrentCorners[1]] < 0) != (m_aflField[aiCurrentCorners[2]] < 0)) {
							aiCurrentIndices[iCurrentIndices++] = addVertexBetween(aiCurrentCorners[1],
									aiCurrentCorners[2]);
						}
						if ((m_aflField[aiCurrentCorners[1]] < 0) != (m_aflField[aiCurrentCorners[3]] < 0)) {
							aiCurrentIndices[iCurrentIndices++] = addVertexBetween(aiCurrentCorners[1],
									aiCurrentCorners[3]);
						}

						if ((m_aflField[aiCurrentCorners[2]] < 0) != (m_aflField[aiCurrentCorners[3]] < 0)) {
							aiCurrentIndices[iCurrentIndices++] = addVertexBetween(aiCurrentCorners[2],
									aiCurrentCorners[3]);
						}

						// The expression below is (v1-v0) cross (v2-v0) dotted with the sum of the
						// three normals. A positive result keeps the order 0,1,2, and any other
						// result swaps the last two so the face turns toward the normals.
						if (iCurrentIndices == 3) {
							float x12 = (m_vertexlist.get(3 * aiCurrentIndices[1] + 0)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 0));
							float y12 = (m_vertexlist.get(3 * aiCurrentIndices[1] + 1)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 1));
							float z12 = (m_vertexlist.get(3 * aiCurrentIndices[1] + 2)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 2));

							float x13 = (m_vertexlist.get(3 * aiCurrentIndices[2] + 0)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 0));
							float y13 = (m_vertexlist.get(3 * aiCurrentIndices[2] + 1)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 1));
							float z13 = (m_vertexlist.get(3 * aiCurrentIndices[2] + 2)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 2));

							float gnx = (m_normallist.get(3 * aiCurrentIndices[0] + 0)
									+ m_normallist.get(3 * aiCurrentIndices[1] + 0)
									+ m_normallist.get(3 * aiCurrentIndices[2] + 0));
							float gny = (m_normallist.get(3 * aiCurrentIndices[0] + 1)
									+ m_normallist.get(3 * aiCurrentIndices[1] + 1)
									+ m_normallist.get(3 * aiCurrentIndices[2] + 1));
							float gnz = (m_normallist.get(3 * aiCurrentIndices[0] + 2)
									+ m_normallist.get(3 * aiCurrentIndices[1] + 2)
									+ m_normallist.get(3 * aiCurrentIndices[2] + 2));

							// The sum of the three normals is not normalised, because only the
							// sign of this product is used.
							if ((x12 * y13 * gnz + y12 * z13 * gnx + z12 * x13 * gny - z12 * y13 * gnx - y12 * x13 * gnz
									- x12 * z13 * gny) > 0.0) {
								indexlist.add(aiCurrentIndices[0]);
								indexlist.add(aiCurrentIndices[1]);
								indexlist.add(aiCurrentIndices[2]);
							} else {
								indexlist.add(aiCurrentIndices[0]);
								indexlist.add(aiCurrentIndices[2]);
								indexlist.add(aiCurrentIndices[1]);

							}
						} else if (iCurrentIndices == 4) {

							float x12 = (m_vertexlist.get(3 * aiCurrentIndices[1] + 0)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 0));
							float y12 = (m_vertexlist.get(3 * aiCurrentIndices[1] + 1)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 1));
							float z12 = (m_vertexlist.get(3 * aiCurrentIndices[1] + 2)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 2));

							float x13 = (m_vertexlist.get(3 * aiCurrentIndices[2] + 0)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 0));
							float y13 = (m_vertexlist.get(3 * aiCurrentIndices[2] + 1)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 1));
							float z13 = (m_vertexlist.get(3 * aiCurrentIndices[2] + 2)
									- m_vertexlist.get(3 * aiCurrentIndices[0] + 2));

							float gnx = (m_normallist.get(3 * aiCurrentIndices[0] + 0)
									+ m_normallist.get(3 * aiCurrentIndices[1] + 0)
									+ m_normallist.get(3 * aiCurrentIndices[2] + 0));
							float gny = (m_normallist.get(3 * aiCurrentIndices[0] + 1)
									+ m_normallist.get(3 * aiCurrentIndices[1] + 1)
									+ m_normallist.get(3 * aiCurrentIndices[2] + 1));
							float gnz = (m_normallist.get(3 * aiCurrentIndices[0] + 2)
									+ m_normallist.get(3 * aiCurrentIndices[1] + 2)
									+ m_normallist.get(3 * aiCurrentIndices[2] + 2));

							if ((x12 * y13 * gnz + y12 * z13 * gnx + z12 * x13 * gny - z12 * y13 * gnx - y12 * x13 * gnz
									- x12 * z13 * gny) > 0.0) {
								indexlist.add(aiCurrentIndices[0]);
								indexlist.add(aiCurrentIndices[1]);
								indexlist.add(aiCurrentIndices[2]);

								indexlist.add(aiCurrentIndices[1]);
								indexlist.add(aiCurrentIndices[3]);
								indexlist.add(aiCurrentIndices[2]);
							} else {
								indexlist.add(aiCurrentIndices[0]);
								indexlist.add(aiCurrentIndices[2]);
								indexlist.add(aiCurrentIndices[1]);

								indexlist.add(aiCurrentIndices[1]);
								indexlist.add(aiCurrentIndices[2]);
								indexlist.add(aiCurrentIndices[3]);
							}
						}
					}
				}
			}
		}

		// Each buffer is sized to its list, so capacity equals the number of elements put.
		FloatBuffer vertices = Buffers.newDirectFloatBuffer(m_vertexlist.size());
		FloatBuffer normals = Buffers.newDirectFloatBuffer(m_normallist.size());
		IntBuffer indices = Buffers.newDirectIntBuffer(indexlist.size());

		for (i = 0; i < m_vertexlist.size(); ++i) {
			vertices.put(m_vertexlist.get(i));
		}

		for (i = 0; i < m_normallist.size(); ++i) {
			normals.put(m_normallist.get(i));
		}

		for (i = 0; i < indexlist.size(); ++i) {
			indices.put(indexlist.get(i));
		}

		// The puts advanced each position to the end; rewinding sets it back to 0 so the buffers
		// are read from the start.
		vertices.rewind();
		normals.rewind();
		indices.rewind();

		// After this point the instance keeps no reference to the scratch lists or arrays, so
		// addVertexBetween cannot be used again.
		m_vertexlist = null;
		m_normallist = null;
		m_aflField = null;
		m_aflGradient = null;
		indexlist = null;

		setGeo(vertices, normals, null, indices);

		vertices = null;
		normals = null;
		indices = null;
	}

	/**
	 * Appends one new vertex on the edge from grid point a to grid point b, with its normal, and
	 * returns that vertex's number. Every call appends a new vertex, so an edge shared by several
	 * tetrahedra gets one vertex per tetrahedron.
	 */
	private int addVertexBetween(int a, int b) {
		// Linear zero crossing: for values -1 at a and 3 at b the weight is 1/(1+3) = 0.25.
		// Because the signs differ, the denominator is never zero and the weight lies in [0,1].
		flWeight = (m_aflField[a] / (m_aflField[a] - m_aflField[b]));
		// The vertex number is taken before appending, so it addresses the triple written next.
		iIndex = m_vertexlist.size() / 3;

		// Decodes the flat index with integer division before scaling: with iResY 4 and iResZ 5,
		// index 47 gives x = 47/20 = 2, remainder 7, y = 7/5 = 1 and z = 7%5 = 2.
		coordax = flMinX + a / (iResY * iResZ) * flStepX;
		coorday = flMinY + (a - (iResY * iResZ * (a / (iResY * iResZ)))) / iResZ * flStepY;
		coordaz = flMinZ + (a - (iResY * iResZ * (a / (iResY * iResZ)))) % iResZ * flStepZ;

		coordbx = flMinX + b / (iResY * iResZ) * flStepX;
		coordby = flMinY + (b - (iResY * iResZ * (b / (iResY * iResZ)))) / iResZ * flStepY;
		coordbz = flMinZ + (b - (iResY * iResZ * (b / (iResY * iResZ)))) % iResZ * flStepZ;

		m_vertexlist.add((coordbx - coordax) * flWeight + coordax);
		m_vertexlist.add((coordby - coorday) * flWeight + coorday);
		m_vertexlist.add((coordbz - coordaz) * flWeight + coordaz);

		// The normal uses the same weight as the position and is left unnormalised.
		m_normallist.add((m_aflGradient[b][0] - m_aflGradient[a][0]) * flWeight + m_aflGradient[a][0]);
		m_normallist.add((m_aflGradient[b][1] - m_aflGradient[a][1]) * flWeight + m_aflGradient[a][1]);
		m_normallist.add((m_aflGradient[b][2] - m_aflGradient[a][2]) * flWeight + m_aflGradient[a][2]);

		return iIndex;
	}

}
