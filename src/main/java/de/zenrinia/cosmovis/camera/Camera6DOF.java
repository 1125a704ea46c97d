package de.zenrinia.cosmovis.camera;

/**
 * 6DOF-camera. Motion vector is always computed with respect to current
 * rotation of the viewer. Rotation of the viewer is around independent axes.
 * 
 */

public class Camera6DOF extends Camera {
	
	public Camera6DOF() {
		super();
	}
	
	public void move(float d1, float d2, float d3) {
		if(d1 == 0 && d2 == 0 && d3 == 0) {
			return;
		}
		
		// Movement follows the current axes. Example: with identity axes, move(0, 0, 2) adds 2 to
		// z.
		m_aflPos[0] += m_aflRight[0] * d1 + m_aflUp[0] * d2 + m_aflDir[0] * d3;
		m_aflPos[1] += m_aflRight[1] * d1 + m_aflUp[1] * d2 + m_aflDir[1] * d3;
		m_aflPos[2] += m_aflRight[2] * d1 + m_aflUp[2] * d2 + m_aflDir[2] * d3;
	
		m_fChanged = true;
	}

	public void rotate(float flPitch, float flYaw, float flRoll) {
		if(flPitch == 0 && flYaw == 0 && flRoll == 0) {
			return;
		}
		
		// Angles are subtracted, so positive input turns the opposite way to the Euler angle. Yaw
		// and roll are not wrapped.
		m_flPitch -= flPitch;
		m_flYaw -= flYaw;
		m_flRoll -= flRoll;

		// Clamp pitch to straight up/down
		if(m_flPitch < -(Math.PI / 2.0)) {
			m_flPitch = (float)-(Math.PI / 2.0);
		} else if(m_flPitch > (Math.PI / 2.0)) {
			m_flPitch = (float)(Math.PI / 2.0);
		}

		m_fChanged = true;
	}
	
	// Automatic rotation is ignored by this camera type.
	@Override
	public void autoRotate(float d1, float d2, float d3) {
	}

}
