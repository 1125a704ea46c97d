/*
 * Samples an abstract three-component vector function over a regular box grid into a nested array
 * indexed [x][y][z]. getField hands the instance to the static newField, which advances each
 * coordinate by adding its step and resets y and z to their minimum at the start of each outer
 * pass.
 */
package de.zenrinia.cosmovis.util;

/**
 * A function <code>f:R^3 -> R^3</code>.
 */
public abstract class Function3to3
{
	public abstract float[] function(float flX, float flY, float flZ);
	public float[][][][] getField(int iResX, int iResY, int iResZ, float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ)
	{
		return newField(this, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ);
	}
	public static float[][][][] newField(Function3to3 fo, int iResX, int iResY, int iResZ, float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ)
	{
		// The length-3 inner arrays allocated here are replaced by the arrays that function
		// returns, so each cell holds whatever length those have.
		float[][][][] aflField = new float[iResX][iResY][iResZ][3];

		float flStepX = (flMaxX - flMinX) / iResX;
		float flStepY = (flMaxY - flMinY) / iResY;
		float flStepZ = (flMaxZ - flMinZ) / iResZ;

		float x = flMinX;
		for (int iX = 0; iX < iResX; ++iX)
		{
			float y = flMinY;
			for (int iY = 0; iY < iResY; ++iY)
			{
				float z = flMinZ;
				for (int iZ = 0; iZ < iResZ; ++iZ)
				{
					aflField[iX][iY][iZ] = fo.function(x, y, z);
					// Repeated addition can drift slightly from min + i * step in float
					// arithmetic.
					z += flStepZ;
				}
				y += flStepY;
			}
			x += flStepX;
		}

		return aflField;
	}
}
