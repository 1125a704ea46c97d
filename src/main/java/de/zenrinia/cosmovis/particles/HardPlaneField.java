package de.zenrinia.cosmovis.particles;

import java.nio.FloatBuffer;

/**
 * Reflecting plane.
 * 
 * 
 */
public class HardPlaneField extends Field {
	/**
	 * Euclidean plane representation
	 */
	private float m_flX, m_flY, m_flZ, m_flD;
	
	/**
	 * Damping parameter. Damping of 1 means that no energy is lost while reflecting on the plane.
	 */
	private float m_flDamp;
	
	/**
	 * Constructor with normal vector (normalized here) and point coordinate.
	 * 
	 * @param flX		Component of the normal vector
	 * @param flY		Component of the normal vector
	 * @param flZ		Component of the normal vector
	 * @param flD		Point parameter, normlized_n.x * x + normlized_n.y * y + normlized_n.z * z = d
	 * @param flDamp	Damping parameter
	 */
	public HardPlaneField(float flX, float flY, float flZ, float flD, float flDamp) {
		// Normalize normal vector
		float flMagInv = 1 / (float)Math.sqrt(flX * flX + flY * flY + flZ * flZ);
		
		// Normalizing lets n·p - d be the signed distance, used for both the test and the mirror
		// step. A zero normal vector gives an infinite factor and NaN components.
		m_flX = flX * flMagInv;
		m_flY = flY * flMagInv;
		m_flZ = flZ * flMagInv;
		
		// flD is stored as given and is not scaled by the normal's magnitude.
		m_flD = flD;
		m_flDamp = flDamp;
	}

	@Override
	public void timePassed(long num_milliseconds) {}

	@Override
	public void affect(FloatBuffer positions, float[] velocities) {
		// Only particles on the negative side (n·p < d) are changed. The velocity is reflected
		// whenever the position is behind the plane, whatever direction the particle is moving.
		for (int i = 0; i < velocities.length / 3; i++) {
			// Negative distance to plane -> reflect!
			if (m_flX * positions.get(3*i + 0) + m_flY * positions.get(3*i + 1) + m_flZ * positions.get(3*i + 2) < m_flD) {
				// Mirroring p - 2(n·p - d)n puts the particle as far in front of the plane as it
				// was behind it.
				float x = positions.get(3*i + 0);
				float y = positions.get(3*i + 1);
				float z = positions.get(3*i + 2);
				
				float vx = velocities[3*i + 0];
				float vy = velocities[3*i + 1];
				float vz = velocities[3*i + 2];
				
				// Reflect position:
				positions.put(3*i + 0,
					x - 2 * (x * m_flX + y * m_flY + z * m_flZ - m_flD) * m_flX);
				positions.put(3*i + 1,
					y - 2 * (x * m_flX + y * m_flY + z * m_flZ - m_flD) * m_flY);
				positions.put(3*i + 2,
					z - 2 * (x * m_flX + y * m_flY + z * m_flZ - m_flD) * m_flZ);
				
				// Reflect velocity:
				velocities[3*i + 0] = vx - (1 + m_flDamp) * (vx * m_flX + vy * m_flY + vz * m_flZ) * m_flX;
				// The normal part of the velocity is scaled by -damp and the tangential part is
				// kept. With damp 0.5 and v = (0,-2,0), n = (0,1,0), v becomes (0,1,0).
				velocities[3*i + 1] = vy - (1 + m_flDamp) * (vx * m_flX + vy * m_flY + vz * m_flZ) * m_flY;
				velocities[3*i + 2] = vz - (1 + m_flDamp) * (vx * m_flX + vy * m_flY + vz * m_flZ) * m_flZ;
			}
		}
	}
}
