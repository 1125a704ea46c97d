package de.zenrinia.cosmovis.particles;

import java.nio.FloatBuffer;

/**
 * An abstract base class for sources. A source produces particles in the generator.
 * 
 * 
 */
public abstract class Source {
	/**
	 * Spawn intervall in milliseconds.
	 */
	protected long m_lSpawnIntervall;
	
	/**
	 * Current time passed since last particle was spawned in milliseconds.
	 */
	protected long m_lTime;
	
	/**
	 * Number of particle that can be spawned at once. This is updated on each time update according to SpawnIntervall and TimePassed.
	 */
	protected int m_iWaiting;
	
	/**
	 * List of positions of particles produced by the source.
	 */
	protected FloatBuffer m_positions;
	
	/**
	 * List of colors of particles produced by the source.
	 */
	protected FloatBuffer m_colors;
	
	/**
	 * List of velocities of particles produced by the source.
	 */
	protected float[] m_velocities;
	
	/**
	 * List of time to life of the particles produced by the source. Life expectancies are in milliseconds.
	 */
	protected long[] m_lifeExpectancies; 
	
	/**
	 * Multiple sources can be tied together. To allow the source to access the list, the data references are set from the manager!.
	 * @param positions				List of positions of particles produced by the source.
	 * @param colors				List of colors of particles produced by the source.
	 * @param velocities			List of velocities of particles produced by the source.
	 * @param lifeExpectancies		List of time to life of the particles produced by the source. Life expectancies are in milliseconds.
	 */
	protected void setData(FloatBuffer positions, FloatBuffer colors, float[] velocities, long[] lifeExpectancies) {
		// Only references are stored. spawn fails if it is called before this method.
		m_positions = positions;
		m_colors = colors;
		m_velocities = velocities;
		m_lifeExpectancies = lifeExpectancies;
	}
	
	/**
	 * Function called by the Source to notify the generator of the passage of time.
	 * 
	 * @param num_milliseconds		Number of milliseconds passed since last update
	 */
	public void timePassed(long num_milliseconds) {
		// The remainder is carried over. With interval 5, 12 ms adds 2 waiting particles and keeps
		// 2 ms.
		m_lTime += num_milliseconds;
		
		// The interval must be positive. At zero this loop never ends.
		while (m_lTime >= m_lSpawnIntervall) {
			m_lTime -= m_lSpawnIntervall;
			m_iWaiting++;
		}
	}
	
	/**
	 * @return		True if at least one particle is waiting to be spawned.
	 */
	public boolean canSpawn() {
		// Subclasses decrement m_iWaiting in spawn, so this is the only guard against
		// overspawning.
		return m_iWaiting > 0;
	}
	
	/**
	 * Create a particle fot this source at the given id.
	 * 
	 * @param num_particle			ID of the particle.
	 */
	public abstract void spawn(int num_particle);

	/**
	 * Constructor with initial spawn intervall for a source.
	 * 
	 * @param spawn_intervall		Spawn intervall in milliseconds.
	 */
	public Source(long spawn_intervall) {
		// The counter starts empty, so nothing can spawn before the first full interval has
		// passed.
		m_lSpawnIntervall = spawn_intervall;
		m_lTime = 0;
		m_iWaiting = 0;
	}
	
	/**
	 * Set the spawn intervall of the source.
	 * 
	 * @param intervall		Spawn intervall in milliseconds.
	 */
	public void setSpawnIntervall(long intervall) {
		// Accumulated time is kept. The new interval applies from the next timePassed call.
		m_lSpawnIntervall = intervall;
	}
}
