package de.zenrinia.cosmovis.util;

/**This is a module to use sigma color maps made by thermo visio.
 */
public class SigmaDecoderFunction extends Function3to1
{
	/*
	Piecewise color curve:

	  p2(x) = 0.6*x 
	  p3(x) = -0.8*x + 1.5 
	  p4(x) = -0.8666666666666667*x - 1.3 
	  p5(x) = 0.7*x 
	  p6(x) = -0.7*x 
	  p7(x) = 0.6*x - 1.3 
	  p8(x) = 1.5 + 1.5/x 
	  p9(x) = 1.5*x + 1.5 
	  p10(x) = -0.9/x - 1.3 
   */
	
	private static SigmaDecoderFunction s_decoder;
	
	/**
	 * One decoder is created on first use and shared by all later calls.
	 */
	public static float decode(float r, float g, float b) throws IllegalArgumentException
	{
		if (s_decoder == null)
			s_decoder = new SigmaDecoderFunction();
		return s_decoder.function(r, g, b);
	}
	
	@Override
	public float function(float r, float g, float b) throws IllegalArgumentException
	{
		// Pure white and pure black are checked first because white would otherwise match the r >=
		// g >= b branch and give 1.5 - 0.8 = 0.7.
		if (r == 1 && g == 1 && b == 1)
			return Float.POSITIVE_INFINITY;
		else if (r == 0 && g == 0 && b == 0)
			return Float.NEGATIVE_INFINITY;
		else
		{
			// The ordering tests overlap when channels are equal, so the first match wins. For
			// example, (0.5, 0, 1) gives 1.5 + 1.5/0.5 = 4.5, and r = 0 here gives positive
			// infinity. The six orderings cover every triple of non-NaN values, so the final throw
			// is reached only for a NaN argument.
			if (b >= r && r >= g && g < 0.003f)
				return 1.5f+1.5f/r;
			else if (r >= b && b >= g && g < 0.003f)
				return 1.5f + 1.5f*b;
			
			else if (r >= g && g >= b)
				return 1.5f-g*0.8f;
			else if (g >= r && r >= b)
				return 0.7f*r;
			else if (g >= b && b >= r)
				return -0.7f*b;
			else if (b >= g && g >= r)
				return -1.3f + g*0.6f;
			else if (b >= r && r >= g)
				return -1.3f - 0.8666666f*r;
			else if (r >= b && b >= g)
				return -1.3f - 0.9f/b;
			else
				throw new IllegalArgumentException("Out of range.");
		}
	}

}
