package de.zenrinia.cosmovis.particles;

/**
 * Spawns each particle at a random point on the segment between the two end points.
 */
public class LineSource extends PointSource {
	float m_flX0, m_flX1, m_flY0, m_flY1, m_flZ0, m_flZ1;
	
	/**
	 * Create a new line source with properties of particles that will be produced.
	 * 
	 * @param spawn_intervall	Spawn interval of particles
	 * @param flX0				X-Coordinate of the start of the line
	 * @param flY0				Y-Coordinate of the start of the line
	 * @param flZ0				Z-Coordinate of the start of the line
	 * @param flX1				X-Coordinate of the end of the line
	 * @param flY1				Y-Coordinate of the end of the line
	 * @param flZ1				Z-Coordinate of the end of the line
	 * @param flRMin			Min red component of new particles
	 * @param flRMax			Max red component of new particles
	 * @param flGMin			Min green component of new particles
	 * @param flGMax			Max green component of new particles
	 * @param flBMin			Min blue component of new particles
	 * @param flBMax			Max blue component of new particles
	 * @param flVMin			Min start velocity of new particles
	 * @param flVMax			Max start velocity of new particles
	 * @param lLifeMin			Min life expectancy of new particles
	 * @param lLifeMax			Max life expectancy of new particles
	 */
	public LineSource(long spawn_intervall,
			float flX0, float flY0, float flZ0, float flX1, float flY1, float flZ1,
			float flRMin, float flRMax, float flGMin,
			float flGMax, float flBMin, float flBMax, float flVMin, float flVMax,
			long lLifeMin, long lLifeMax) {
		
		// The start point is given as the initial position, but spawn overwrites it before every
		// particle.
		super(spawn_intervall,
				flX0, flY0, flZ0,
				flRMin, flRMax, flGMin, flGMax, flBMin, flBMax,
				flVMin, flVMax, lLifeMin, lLifeMax);
		
		m_flX0 = flX0;
		m_flY0 = flY0;
		m_flZ0 = flZ0;
		
		m_flX1 = flX1;
		m_flY1 = flY1;
		m_flZ1 = flZ1;
	}
	
	/**
	 * This takes effect at the next spawn. Particles that already exist are not moved.
	 */
	public void setLine(float flX0, float flY0, float flZ0, float flX1, float flY1, float flZ1) {
		m_flX0 = flX0;
		m_flY0 = flY0;
		m_flZ0 = flZ0;
		
		m_flX1 = flX1;
		m_flY1 = flY1;
		m_flZ1 = flZ1;
	}
	
	@Override
	public void spawn(int num_particle) {
		// One fraction in [0,1) is shared by all axes, so the point stays on the line. With 0.25
		// on (0,1,0)-(1,2,0) the point is (0.25,1.25,0).
		float flFract = (float)Math.random();
		m_flX = m_flX0 + (m_flX1 - m_flX0) * flFract;
		m_flY = m_flY0 + (m_flY1 - m_flY0) * flFract;
		m_flZ = m_flZ0 + (m_flZ1 - m_flZ0) * flFract;
			
		// The parent's spawn reads m_flX/Y/Z, so they must be set before this call.
		super.spawn(num_particle);
	}
}
