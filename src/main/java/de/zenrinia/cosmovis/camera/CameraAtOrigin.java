/*
 * Places the camera on a sphere around the origin, with m_flDistance as the radius. move changes
 * only that radius, and rotate changes pitch, yaw and roll. Both recompute m_aflPos from yaw,
 * pitch and the radius, then set m_fChanged so that the base update rebuilds the matrix.
 */
package de.zenrinia.cosmovis.camera;

/**
 * Camera-type which always looks into the origin of the space. Appropriate for
 * viewing objects.
 * 
 * 
 */
public class CameraAtOrigin extends Camera {
	protected float m_flDistance; // Distance to (0, 0); [change through move]

	public CameraAtOrigin() {
		super();
		m_flDistance = 0.0f;
		rotate(0, 0, 0);
	}

	public void move(float x, float y, float z) {
		if(x == 0 && y == 0 && z == 0) {
			return;
		}
		
		// Only z changes the radius; x and y are ignored. The radius is clamped at zero, so moving
		// inward stops at the origin.
		m_flDistance += z;
		if(m_flDistance <= 0)
			m_flDistance = 0;

		m_aflPos[0] =
				(float) Math.sin(m_flYaw) * (float) Math.cos(m_flPitch)
						* m_flDistance;
		m_aflPos[1] = -(float) Math.sin(m_flPitch) * m_flDistance;
		m_aflPos[2] =
				(float) Math.cos(m_flYaw) * (float) Math.cos(m_flPitch)
						* m_flDistance;

		m_fChanged = true;
	}

	public void rotate(float x, float y, float z) {
		if(x == 0 && y == 0 && z == 0) {
			return;
		}
		
		m_flPitch -= x;
		// Pitch wraps within (-2π, 2π). Past ±π/2 the camera is upside down, so yaw is applied in
		// the opposite sense.
		m_flPitch %= (float) (Math.PI * 2);

		if(m_flPitch < -(Math.PI / 2.0) || m_flPitch > (Math.PI / 2.0)) {
			m_flYaw += y;
		} else {
			m_flYaw -= y;
		}

		m_flRoll += z;
		m_flRoll %= (float) (Math.PI * 2);

		m_aflPos[0] =
				(float) Math.sin(m_flYaw) * (float) Math.cos(m_flPitch)
						* m_flDistance;
		m_aflPos[1] = -(float) Math.sin(m_flPitch) * m_flDistance;
		m_aflPos[2] =
				(float) Math.cos(m_flYaw) * (float) Math.cos(m_flPitch)
						* m_flDistance;

		m_fChanged = true;
	}

	@Override
	public void reset() {
		super.reset();
		m_flDistance = 0;
	}
}
