package de.zenrinia.cosmovis.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A function <code>f:R -> R^4</code> implemented as a gradient.
 */
public class GradientFunction extends Function1to4
{
	public static class GradientStep implements Comparable
	{
		public float m_flPosition;
		public Color m_color;
		
		public GradientStep(float flPosition, Color color)
		{
			m_flPosition = flPosition;
			m_color = color;
		}

		@Override
		public int compareTo(Object o)
		{
			// Orders steps by position, with equal positions comparing as 0.
			return (m_flPosition < ((GradientStep)o).m_flPosition) ? -1 : ((m_flPosition == ((GradientStep)o).m_flPosition) ? 0 : 1);
		}
	}
	
	private ArrayList<GradientStep> m_steps = new ArrayList<GradientStep>();

	public ArrayList<GradientStep> getSteps() { return m_steps; }
	
	/**
	 * Adds a step to the gradient.
	 * 
	 * @param flPosition the position of the step
	 * @param color the rgb color
	 */
	public GradientStep addStep(float flPosition, Color color)
	{
		// A null color adds nothing and returns null.
		if (color != null)
		{
			GradientStep step = new GradientStep(flPosition, color);
			m_steps.add(step);
			// The search in function relies on the list being sorted by position.
			stepsChanged();
			
			return step;
		}
		
		return null;
	}
	
	/**
	 * Callers that change m_flPosition through getSteps must call this so the list is sorted
	 * again.
	 */
	public void stepsChanged()
	{
		Collections.sort(m_steps);
	}
	
	public boolean removeStep(GradientStep step)
	{
		// The last step is never removed. The result is true whenever more than one step exists,
		// even if the step was absent.
		if (m_steps.size() > 1)
		{
			m_steps.remove(step);
			stepsChanged();
			
			return true;
		}
		
		return false;
	}

	@Override
	public float[] function(float flX) throws Exception
	{
		if (m_steps.size() == 0)
			throw new Exception("No steps defined.");
		// Infinities map to fixed opaque RGBA colors instead of an end step.
		if (flX == Float.POSITIVE_INFINITY)
			return new float[] {1, 1, 1, 1};
		if (flX == Float.NEGATIVE_INFINITY)
			return new float[] {0.4f, 0.4f, 0.4f, 1};
        
		// find the index of the lower step
		int iLeft = 0;
		try
		{
			do
			{
				if (m_steps.get(iLeft).m_flPosition < flX)
					iLeft++;
				else
					break;
	        } while (iLeft != m_steps.size());
		}
		catch (IndexOutOfBoundsException e)
		{
			// can't acually happen
		}

		// iLeft becomes the last step strictly below flX. A value equal to the lowest position, or
		// NaN, gives -1 and therefore the first color.
		--iLeft;
		
		// if the given number is lower than the lowest step return the color of this step
		if (iLeft == -1)
			return m_steps.get(0).m_color.getRGBComponents(new float[4]);
		// if the given number is higher than the highest step return the color of this step
		else if (iLeft == m_steps.size() - 1)
			return m_steps.get(m_steps.size() - 1).m_color.getRGBComponents(new float[4]);
		else
		{
			// find the factor of the higher step
			float flFactor = (flX - m_steps.get(iLeft).m_flPosition) / (m_steps.get(iLeft + 1).m_flPosition - m_steps.get(iLeft).m_flPosition);
			// calculate and return the linear interpolation between the two steps
			float[] colorLeft = m_steps.get(iLeft).m_color.getRGBComponents(new float[4]);
			// Linear blend. With steps at 0 and 10 and flX 2.5, the factor is 0.25.
			float[] colorRight = m_steps.get(iLeft + 1).m_color.getRGBComponents(new float[4]);
			return new float[] {colorLeft[0] * (1.0f - flFactor) + colorRight[0] * flFactor,
								colorLeft[1] * (1.0f - flFactor) + colorRight[1] * flFactor,
								colorLeft[2] * (1.0f - flFactor) + colorRight[2] * flFactor,
								colorLeft[3] * (1.0f - flFactor) + colorRight[3] * flFactor};
		}
	}
}
