package de.zenrinia.cosmovis.particles;

import java.nio.FloatBuffer;

/**
 * Constant acceleration. Each update adds strength times the last interval in milliseconds to
 * every velocity.
 */
public class HomogenousField extends Field {
	private float m_flX, m_flY, m_flZ;
	private long m_lIntervall;
	
	/**
	 * Constructor.
	 * 
	 * @param flX		X component of the strength of the field
	 * @param flY		Y component of the strength of the field
	 * @param flZ		Z component of the strength of the field
	 */
	public HomogenousField(float flX, float flY, float flZ) {
		m_flX = flX;
		m_flY = flY;
		m_flZ = flZ;
	}
	
	@Override
	public void timePassed(long num_milliseconds) {
		// affect uses only the most recent interval. Over 16 ms, (0,-0.00001,0) adds -0.00016 to
		// vy.
		m_lIntervall = num_milliseconds;
	}

	@Override
	public void affect(FloatBuffer positions, float[] velocities) {
		for (int i = 0; i < velocities.length / 3; i++) {
			velocities[3*i + 0] += m_flX * m_lIntervall;
			velocities[3*i + 1] += m_flY * m_lIntervall;
			velocities[3*i + 2] += m_flZ * m_lIntervall;
		}
	}

}
