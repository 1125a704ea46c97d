/*
 * Orbits a movable center point. Orientation is kept as the three axis vectors, which rotate turns
 * about one another with rotateAround. The position is always the center plus m_aflDir times
 * m_flDistance. move shifts the center within the view's right/up plane and changes the distance.
 * rebuildMatrix is overridden to build the view matrix from these vectors, so the pitch, yaw and
 * roll angles the base class uses are not read here.
 */
package de.zenrinia.cosmovis.camera;

/**
 * Fully rotateable camera type. Freely looks into the 3-dimensional space.
 * <p>
 * Rotates around the viewer's current axes.
 * </p>
 * <p>
 * Movements are relative to the viewer's space.
 * </p>
 * 
 */
public class CameraChemist extends Camera {
	protected float m_flDistance;
	/**
	 * Orbit center. It has three components and is shifted only along the right and up axes.
	 */
	private float m_aflCenterXY[] = { 0, 0, 0 };

	public CameraChemist() {
		super();
		m_flDistance = 0.0f;
		rotate(0, 0, 0);
	}

	public void move(float d1, float d2, float d3) {
		if(d1 == 0 && d2 == 0 && d3 == 0) {
			return;
		}

		m_aflCenterXY[0] += m_aflRight[0] * d1 + m_aflUp[0] * d2;
		m_aflCenterXY[1] += m_aflRight[1] * d1 + m_aflUp[1] * d2;
		m_aflCenterXY[2] += m_aflRight[2] * d1 + m_aflUp[2] * d2;

		// d3 changes the orbit distance, which is clamped at zero, so the camera cannot pass
		// through the center.
		m_flDistance += d3;
		if(m_flDistance <= 0) {
			m_flDistance = 0;
		}

		m_aflPos[0] = m_aflDir[0] * m_flDistance + m_aflCenterXY[0];
		m_aflPos[1] = m_aflDir[1] * m_flDistance + m_aflCenterXY[1];
		m_aflPos[2] = m_aflDir[2] * m_flDistance + m_aflCenterXY[2];

		m_fChanged = true;
	}

	public void rotate(float angleRight, float angleUp, float angleDir) {
		if(angleRight == 0 && angleUp == 0 && angleDir == 0) {
			return;
		}

		// Each pair turns the other two axes about one axis, which keeps the three vectors
		// mutually orthogonal. Order matters, because later pairs use axes already turned by
		// earlier ones.
		rotateAround(m_aflUp, m_aflRight, -angleRight);
		rotateAround(m_aflDir, m_aflRight, -angleRight);

		rotateAround(m_aflRight, m_aflUp, -angleUp);
		rotateAround(m_aflDir, m_aflUp, -angleUp);

		rotateAround(m_aflRight, m_aflDir, -angleDir);
		rotateAround(m_aflUp, m_aflDir, -angleDir);

		// Dir has changed, so the position on the orbit must be recomputed.
		m_aflPos[0] = m_aflDir[0] * m_flDistance + m_aflCenterXY[0];
		m_aflPos[1] = m_aflDir[1] * m_flDistance + m_aflCenterXY[1];
		m_aflPos[2] = m_aflDir[2] * m_flDistance + m_aflCenterXY[2];

		m_fChanged = true;
	}

	/**
	 * The matrix rows are right, up and dir, and entries 12 to 14 are the negated dot products of
	 * the position with each axis. For example, position (0,0,5) with dir (0,0,1) gives entry 14 =
	 * -5.
	 */
	protected void rebuildMatrix() {
		m_aflMatrix[0] = m_aflRight[0];
		m_aflMatrix[4] = m_aflRight[1];
		m_aflMatrix[8] = m_aflRight[2];
		m_aflMatrix[12] =
				-(m_aflPos[0] * m_aflRight[0] + m_aflPos[1] * m_aflRight[1] + m_aflPos[2]
						* m_aflRight[2]);
		m_aflMatrix[1] = m_aflUp[0];
		m_aflMatrix[5] = m_aflUp[1];
		m_aflMatrix[9] = m_aflUp[2];
		m_aflMatrix[13] =
				-(m_aflPos[0] * m_aflUp[0] + m_aflPos[1] * m_aflUp[1] + m_aflPos[2]
						* m_aflUp[2]);
		m_aflMatrix[2] = m_aflDir[0];
		m_aflMatrix[6] = m_aflDir[1];
		m_aflMatrix[10] = m_aflDir[2];
		m_aflMatrix[14] =
				-(m_aflPos[0] * m_aflDir[0] + m_aflPos[1] * m_aflDir[1] + m_aflPos[2]
						* m_aflDir[2]);

		m_fChanged = false;
	}

	@Override
	public void reset() {
		super.reset();
		m_flDistance = 0;
		m_aflCenterXY[0] = 0;
		m_aflCenterXY[1] = 0;
		m_aflCenterXY[2] = 0;
	}

	/**
	 * Rotates a vector around an axis (Rodrigues rotation matrix) and
	 * normalizes the result.
	 */
	private void rotateAround(float[] toRotate, float[] rotAround,
			float flAngle) {
		float flX = toRotate[0];
		float flY = toRotate[1];
		float flZ = toRotate[2];
		float flAX = rotAround[0];
		float flAY = rotAround[1];
		float flAZ = rotAround[2];

		float s = (float) Math.sin(flAngle);
		float c = (float) Math.cos(flAngle);

		toRotate[0] =
				flX * (c + (flAX * flAX * (1 - c)))
						+ flY * ((flAX * flAY * (1 - c)) - (flAZ * s))
						+ flZ * ((flAX * flAZ * (1 - c)) + (flAY * s));
		toRotate[1] =
				flX * ((flAY * flAX * (1 - c)) + (flAZ * s))
						+ flY * (c + (flAY * flAY * (1 - c)))
						+ flZ * ((flAY * flAZ * (1 - c)) - (flAX * s));
		toRotate[2] =
				flX * ((flAZ * flAX * (1 - c)) - (flAY * s))
						+ flY * ((flAZ * flAY * (1 - c)) + (flAX * s))
						+ flZ * (c + (flAZ * flAZ * (1 - c)));

		// Renormalizing stops float error from slowly changing the axis lengths over many
		// rotations.
		float fLn = (float) Math.sqrt(toRotate[0] * toRotate[0]
				+ toRotate[1] * toRotate[1] + toRotate[2] * toRotate[2]);
		toRotate[0] /= fLn;
		toRotate[1] /= fLn;
		toRotate[2] /= fLn;
	}
	
	@Override
	public CameraChemist clone() {
		// super.clone deep-copies the base arrays; the center array is copied here so that the two
		// cameras do not share it.
		CameraChemist cam = (CameraChemist)super.clone();
		
		cam.m_flDistance = m_flDistance;
		cam.m_aflCenterXY = m_aflCenterXY.clone();
		
		return cam;
	}
}
