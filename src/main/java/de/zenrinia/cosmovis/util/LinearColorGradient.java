package de.zenrinia.cosmovis.util;

/**
 * Color gradient from blue (optionally extended by violet) over green to red.
 */
public class LinearColorGradient extends Function1to4 {
	private boolean m_fViolet;

	public LinearColorGradient(boolean fViolet) {
		m_fViolet = fViolet;
	}

	@Override
	public float[] function(float flValue) {
		return gradient(flValue, m_fViolet);
	}
	
	/**
	 * Uses a default alpha of 0.5.
	 */
	public static float[] gradient(float flValue, boolean fViolet) {
		return gradient(flValue, fViolet, 0.5f);
	}

	/**
	 * Interpolation from blue over cyan, green and yellow to red
	 * 
	 * @param flValue
	 *            value between 0 (blue end) and 1 (red end)
	 * @param fViolet
	 *            true to extend the gradient by magenta tones at both ends
	 * @param alpha
	 * 			  Alpha value used for values strictly between 0 and 1.
	 * @return float array r,g,b,a
	 */
	public static float[] gradient(float flValue, boolean fViolet, float alpha) {
		// A new array is returned on every call.
		float[] aflColor = new float[4];
		
		float sq0 = 0;		//violet
		float sq1 = 0.16f; //magenta->blue
		float sq2 = 0.33f; //blue->cyan
		float sq3 = 0.50f; //cyan->green
		float sq4 = 0.66f; //green->yellow
		float sq5 = 0.83f; //yellow->red
		float sq6 = 1; 	   //red->magenta

		// Maps 0..1 onto 0.16..0.83, since 1 - 0.16 - 0.17 = 0.67. For example 0 -> 0.16, 0.5 ->
		// 0.495, 1 -> 0.83. Only inputs outside 0..1 reach the magenta bands.
		if (fViolet) {
			// compress the value range into the inner segments
			flValue = sq1 + flValue * (1 - (sq1 - sq0) - (sq6 - sq5));
		}

		if ((flValue < sq1) && fViolet) {
			// magenta -> blue
			aflColor[0] = Math.min(0.8f, (sq1 - flValue) / (sq1 - sq0));
			aflColor[1] = 0;
			aflColor[2] = 1;
		} else if (flValue < sq2) {
			// blue -> cyan
			aflColor[0] = 0;
			// Without violet, values below 0.16 also land here. Clamping green to 0 keeps them
			// pure blue.
			aflColor[1] = Math.max(0, (flValue - sq1) / (sq2 - sq1));
			aflColor[2] = 1;
		} else if (flValue < sq3) {
			// cyan -> green
			aflColor[0] = 0;
			aflColor[1] = 1;
			// At sq2 this gives cos 0 = 1, and at sq3 cos(-pi/2) = 0, so blue fades smoothly from
			// 1 to 0.
			aflColor[2] = (float) Math.cos((sq2 - flValue)
					/ (sq3 - sq2) * Math.PI * 0.5);
		} else if (flValue < sq4) {
			// green -> yellow
			aflColor[0] = (float) Math.sin((flValue - sq3)
					/ (sq4 - sq3) * Math.PI * 0.5);
			aflColor[1] = 1;
			aflColor[2] = 0;
		} else if ((flValue < sq5) || !fViolet) {
			// yellow -> red
			aflColor[0] = 1;
			aflColor[1] = Math.max(0, (sq5 - flValue) / (sq5 - sq4));
			aflColor[2] = 0;
		} else {
			// red -> magenta
			aflColor[0] = 1;
			aflColor[1] = 0;
			aflColor[2] = Math.min(0.8f, (flValue - sq5) / (sq6 - sq5));
		}

		// The test uses the remapped value. With violet, input 0 becomes 0.16 and therefore gets
		// alpha rather than 0.
		if (flValue > 0 && flValue < 1) {
			aflColor[3] = alpha;
		} else {
			aflColor[3] = 0;
		}

		return aflColor;
	}
}
