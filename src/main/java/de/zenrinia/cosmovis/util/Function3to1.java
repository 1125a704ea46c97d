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
		
		float flStepX = (flMaxX - flMinX) / iResX;
		float flStepY = (flMaxY - flMinY) / iResY;
		float flStepZ = (flMaxZ - flMinZ) / iResZ;
		
		int i = 0;
		// Samples start at the minimum and stop one step short of the maximum; the half-step
		// margin sets that bound. With min 0, max 1 and res 4: 0, 0.25, 0.5, 0.75.
		for (float x = flMinX; x < flMaxX - flStepX * 0.5f; x += flStepX)
		for (float y = flMinY; y < flMaxY - flStepY * 0.5f; y += flStepY)
		for (float z = flMinZ; z < flMaxZ - flStepZ * 0.5f; z += flStepZ)
		{
			// Flat layout with z varying fastest: index = (ix * iResY + iy) * iResZ + iz.
			aflField[i] = fo.function(x, y, z);
			++i;
		}
		
		return aflField;
	}
}
