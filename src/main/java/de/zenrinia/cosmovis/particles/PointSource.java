package de.zenrinia.cosmovis.particles;

/**
 * Spawns particles at a single point with random direction, speed, color and lifetime.
 */
public class PointSource extends Source {
	protected float m_flX, m_flY, m_flZ;
	private float m_flRMin, m_flRMax;
	private float m_flGMin, m_flGMax;
	private float m_flBMin, m_flBMax;
	private float m_flVMin, m_flVMax;
	private long m_lLifeMin, m_lLifeMax;
	
	/**
	 * Create a new point source with properties of particles that will be produced.
	 * 
	 * @param spawn_intervall	Spawn interval of particles
	 * @param flX				X-Coordinate of the source
	 * @param flY				Y-Coordinate of the source
	 * @param flZ				Z-Coordinate of the source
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
	public PointSource(long spawn_intervall, float flX, float flY, float flZ, float flRMin, float flRMax,
			float flGMin, float flGMax, float flBMin, float flBMax, float flVMin, float flVMax, long lLifeMin, long lLifeMax) {
		super(spawn_intervall);
		
		m_flX = flX;
		m_flY = flY;
		m_flZ = flZ;
		
		m_flRMin = flRMin;
		m_flRMax = flRMax;
		
		m_flGMin = flGMin;
		m_flGMax = flGMax;
		
		m_flBMin = flBMin;
		m_flBMax = flBMax;
		
		m_flVMin = flVMin;
		m_flVMax = flVMax;
		
		m_lLifeMin = lLifeMin;
		m_lLifeMax = lLifeMax;
	}

	@Override
	public void spawn(int num_particle) {
		float flVX = 2 * (float)Math.random() - 1;
		float flVY = 2 * (float)Math.random() - 1;
		float flVZ = 2 * (float)Math.random() - 1;
		
		// Scale random direction to a random speed between min and max
		float flVInv = (float)((Math.random() * (m_flVMax - m_flVMin) + m_flVMin) / Math.sqrt(flVX * flVX + flVY * flVY + flVZ * flVZ));
		flVX *= flVInv;
		flVY *= flVInv;
		flVZ *= flVInv;
		
		// Each channel is drawn independently and uniformly in [min, max).
		float flR = (float) Math.random() * (m_flRMax - m_flRMin) + m_flRMin;
		float flG = (float) Math.random() * (m_flGMax - m_flGMin) + m_flGMin;
		float flB = (float) Math.random() * (m_flBMax - m_flBMin) + m_flBMin;
		
		// Truncated toward zero. Min 1000, max 2000 and random 0.5 give 1500 ms.
		long l  = (long) (Math.random() * (m_lLifeMax - m_lLifeMin) + m_lLifeMin);
		
		// New particle
		m_positions.put(3*num_particle + 0, m_flX);
		m_positions.put(3*num_particle + 1, m_flY);
		m_positions.put(3*num_particle + 2, m_flZ);
		
		m_colors.put(4*num_particle + 0, flR);
		m_colors.put(4*num_particle + 1, flG);
		m_colors.put(4*num_particle + 2, flB);
		// Alpha starts at 1. ParticleZoo recomputes it from age on every update.
		m_colors.put(4*num_particle + 3, 1);

		m_velocities[3*num_particle + 0] = flVX;
		m_velocities[3*num_particle + 1] = flVY;
		m_velocities[3*num_particle + 2] = flVZ;
		
		m_lifeExpectancies[num_particle] = l;
		
		// Uses one waiting particle. Callers check canSpawn first, because a negative count would
		// delay later spawns.
		m_iWaiting--;
	}

}
