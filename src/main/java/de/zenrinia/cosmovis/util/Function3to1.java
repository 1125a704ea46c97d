/*
 * Defines an abstract scalar function of three floats and samples it over a regular box grid into
 * one flat array. getField passes the instance to the static newField, which runs x outermost and
 * z innermost, so the value for (ix, iy, iz) lands at index (ix * iResY + iy) * iResZ + iz.
 */
package de.zenrinia.cosmovis.util;

/**
 * A function <code>f:R^3 -> R</code>.
 */
public abstract class Function3to1
{
	public abstract float function(float flX, float flY, float flZ) throws Exception;
	public float[] getField(int iResX, int iResY, int iResZ, float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ) throws Exception
	{
		return newField(this, iResX, iResY, iResZ, flMinX, flMinY, flMinZ, flMaxX, flMaxY, flMaxZ);
	}
	public static float[] newField(Function3to1 fo, int iResX, int iResY, int iResZ, float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ) throws Exception
	{
		float[] aflField = new float[iResX * iResY * iResZ];
		
		// Each step is the box extent divided by the resolution; a resolution of 0 makes the array
		// empty and the loops run zero times.
		float flStepX = (flMaxX - flMinX) / iResX;
		float flStepY = (flMaxY - flMinY) / iResY;
		float flStepZ = (flMaxZ - flMinZ) / iResZ;
		
		int i = 0;
		// Samples start at the minimum and stop one step short of the maximum.
		// With min 0, max 1 and res 4: 0, 0.25, 0.5, 0.75.
		for (int ix = 0; ix < iResX; ++ix)
		for (int iy = 0; iy < iResY; ++iy)
		for (int iz = 0; iz < iResZ; ++iz)
		{
			float x = flMinX + ix * flStepX;
			float y = flMinY + iy * flStepY;
			float z = flMinZ + iz * flStepZ;
			// Any exception from function propagates out, and the partly filled array is dropped.
			aflField[i] = fo.function(x, y, z);
			++i;
		}
		
		return aflField;
	}
}
