/*
 * Inverts a GradientFunction by turning an RGB color back into the gradient position that produces
 * it. The constructor turns each pair of neighbouring steps into a segment record holding the
 * color bounding box, start color, start position and per-channel slopes, and rejects gradients it
 * cannot invert. function then finds the first segment whose box holds the color and solves that
 * segment's linear interpolation for the position.
 */
package de.zenrinia.cosmovis.util;

import java.util.ArrayList;

/**
 * A function <code>f:R^3 -> R</code> implemented from an invertible gradient.
 */
public class InvertedGradientFunction extends Function3to1
{
	/**
	 * One record per gradient segment: the min and max fields bound each channel over the segment,
	 * and position = v0 + (c - c0) / slope for any channel c whose slope is nonzero.
	 */
	private static class InvertedGradientStep
	{
		public float m_minR, m_maxR;
		public float m_minG, m_maxG;
		public float m_minB, m_maxB;
		public float m_r0, m_g0, m_b0;
		public float m_v0;
		public float m_slopeR, m_slopeG, m_slopeB;
	}
	
	private ArrayList<InvertedGradientStep> m_steps = new ArrayList<InvertedGradientStep>();
	
	public InvertedGradientFunction(GradientFunction gradient) throws IllegalArgumentException
	{
		float[] color0 = new float[3];
		float[] color1 = new float[3];

		// A gradient with fewer than two steps yields no segments, so function then returns NaN
		// for every color.
		for (int i = 0; i < gradient.getSteps().size() - 1; ++i)
		{
			// Only RGB is read; the alpha channel plays no part in the inversion.
			gradient.getSteps().get(i).m_color.getRGBColorComponents(color0);
			gradient.getSteps().get(i + 1).m_color.getRGBColorComponents(color1);
			float flLength = gradient.getSteps().get(i + 1).m_flPosition - gradient.getSteps().get(i).m_flPosition;
			
			InvertedGradientStep step = new InvertedGradientStep();
			step.m_minR = Math.min(color0[0], color1[0]);
			step.m_maxR = Math.max(color0[0], color1[0]);
			step.m_minG = Math.min(color0[1], color1[1]);
			step.m_maxG = Math.max(color0[1], color1[1]);
			step.m_minB = Math.min(color0[2], color1[2]);
			step.m_maxB = Math.max(color0[2], color1[2]);
			step.m_slopeR = (color1[0] - color0[0]) / flLength;
			step.m_slopeG = (color1[1] - color0[1]) / flLength;
			step.m_slopeB = (color1[2] - color0[2]) / flLength;
			step.m_r0 = color0[0];
			step.m_g0 = color0[1];
			step.m_b0 = color0[2];
			step.m_v0 = gradient.getSteps().get(i).m_flPosition;
			
			// Equal colors at both ends make every slope 0, so no position can be solved from a
			// color.
			if (step.m_slopeR == 0.0f && step.m_slopeG == 0.0f && step.m_slopeB == 0.0f)	// cannot invert!
				throw new IllegalArgumentException(gradient + ": not invertible");
			
			// check if sets overlap
			for (int j = 0; j < i; ++j)
			{
				// Two boxes count as overlapping only if their ranges overlap strictly on all
				// three channels; neighbouring segments that just touch at their shared step color
				// pass, as R ranges [0, 0.5] and [0.5, 1] do.
				if (!(m_steps.get(j).m_minR >= step.m_maxR) &&
					!(m_steps.get(j).m_maxR <= step.m_minR) &&
					!(m_steps.get(j).m_minG >= step.m_maxG) &&
					!(m_steps.get(j).m_maxG <= step.m_minG) &&
					!(m_steps.get(j).m_minB >= step.m_maxB) &&
					!(m_steps.get(j).m_maxB <= step.m_minB))
					throw new IllegalArgumentException(gradient + ": not invertible");
			}
			
			m_steps.add(step);
		}
	}
	
	@Override
	public float function(float r, float g, float b) throws IllegalArgumentException
	{
		int iStep = -1;
		for (int i = 0; i < m_steps.size(); ++i)
		{
			// Bounds are inclusive, so a color exactly at a shared step matches the earlier
			// segment first.
			if (m_steps.get(i).m_minR <= r && m_steps.get(i).m_maxR >= r && m_steps.get(i).m_minG <= g && m_steps.get(i).m_maxG >= g && m_steps.get(i).m_minB <= b && m_steps.get(i).m_maxB >= b)
			{
				iStep = i;
				break;
			}
		}
		
		if (iStep == -1)
			return Float.NaN;
		
		// Red is used if it changes over the segment, else green, else blue; the constructor
		// ensures at least one slope is nonzero. For a segment from black at 0 to red at 2, slopeR
		// is 0.5, and r = 0.25 gives 0.5.
		if (m_steps.get(iStep).m_slopeR != 0.0f)
			return (r - m_steps.get(iStep).m_r0) / m_steps.get(iStep).m_slopeR + m_steps.get(iStep).m_v0;
		else if (m_steps.get(iStep).m_slopeG != 0.0f)
			return (g - m_steps.get(iStep).m_g0) / m_steps.get(iStep).m_slopeG + m_steps.get(iStep).m_v0;
		else
			return (b - m_steps.get(iStep).m_b0) / m_steps.get(iStep).m_slopeB + m_steps.get(iStep).m_v0;
	}
}
