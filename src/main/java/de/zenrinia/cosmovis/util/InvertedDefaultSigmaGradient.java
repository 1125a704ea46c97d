/*
 * Maps an RGB triple back to a scalar by choosing a formula from how the red, green and blue
 * components are ordered, testing the orderings in turn so that the first match wins. Any NaN
 * component fails every comparison and yields NaN.
 */
package de.zenrinia.cosmovis.util;

public class InvertedDefaultSigmaGradient extends Function3to1
{
	@Override
	public float function(float flR, float flG, float flB)
	{
		if (flB >= flR && flR >= flG)
			return -1.6f - 1.125f * flR;
		else if (flB >= flG && flG >= flR)
			return -1.6f + flG * 0.8f;
		else if (flG > flB && flB >= flR)
			return -0.8f + ((float)Math.acos(flB) / (float) Math.PI) * 1.6f;
		else if (flG >= flR && flR >= flB)
			return 0.0f + ((float)Math.asin(flR) / (float) Math.PI) * 1.6f;
		else if (flR >= flG && flG >= flB)
			return 1.6f - flG * 0.8f;
		else if (flR >= flB && flB >= flG)
			return 1.6f + 1.125f * flB;
		else
			return Float.NaN;
	}
}
