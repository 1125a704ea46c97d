package de.zenrinia.cosmovis.particles;

import java.nio.FloatBuffer;

/**
 * Abstract base class for force fields to influence the particle behaviour.
 * 
 * 
 */
public abstract class Field {
	/**
	 * Function called by the Source to notify the generator of the passage of
	 * time.
	 * 
	 * @param num_milliseconds		Number of milliseconds passed since last update
	 */
	public abstract void timePassed(long num_milliseconds);
	
	/**
	 * Affect the list of particles with the force field from this field over the last time interval.
	 * 
	 * @param positions		The position buffer. Float x/y/z tuples.
	 * @param velocities	The velocities array. Float x/y/z tuples.
	 */
	public abstract void affect(FloatBuffer positions, float[] velocities);
}
