package de.zenrinia.cosmovis.camera;

import de.zenrinia.cosmovis.core.Renderable;

/**
 * <p>
 * This class implements a camera suitable for
 * object manipulation.
 * </p>
 *
 */
public class CameraEdit extends Camera {
	/**
	 * The center of the camera in world coordinates, followed by the
	 * distance of the camera to it.
	 */
	float[] m_aflCenter;
	/**
	 * Create a new camera.
	 */
	public CameraEdit() {
		super();
		this.m_aflPos = new float[] { 0.0f, 0.0f, 10.0f };
		this.m_aflCenter = new float[] { 0.0f, 0.0f, 0.0f, 10.0f };
		// A nonzero roll only gets past the guard in rotate, which never applies roll. This call
		// rebuilds the position from center, distance, pitch and yaw without changing the angles.
		rotate(0, 0, 1.0f);
	}
	
	/**
	 * Set the center of the camera to a specific point.
	 * 
	 * @param flX X-position of the center.
	 * @param flY Y-position of the center.
	 * @param flZ Z-position of the center.
	 */
	public void setCenter(float flX, float flY, float flZ) {
		this.m_aflCenter[0] = flX;
		this.m_aflCenter[1] = flY;
		this.m_aflCenter[2] = flZ;
		// The new distance is measured from the current position. For example, a position of
		// (0,0,10) and a center at the origin gives 10.
		this.m_aflCenter[3] = (float)Math.sqrt((flX- getPosition()[0])*(flX-getPosition()[0])+(flY-getPosition()[1])*(flY-getPosition()[1])+(flZ-getPosition()[2])*(flZ-getPosition()[2]));
		// This uses the same nonzero-roll call to place the camera on the sphere around the new
		// center.
		rotate(0, 0, 1.0f);
	}
	
	/**
	 * Move the camera along its local axes.
	 * 
	 * @param flX Local X position.
	 * @param flY Local Y position.
	 * @param flZ Local Z position.
	 */
	@Override
	public void move(float flX, float flY, float flZ) {
		if (flX != 0 || flY !=0 || flZ != 0) {
			this.m_aflPos[0] += flX * this.m_aflRight[0] + flY * this.m_aflUp[0];
			this.m_aflPos[1] += flX * this.m_aflRight[1] + flY * this.m_aflUp[1];
			this.m_aflPos[2] += flX * this.m_aflRight[2] + flY * this.m_aflUp[2];
			// flZ changes only the distance to the center, so positive values move the camera
			// away.
			this.m_aflCenter[3] += flZ; 
			this.m_aflCenter[0] += flX * this.m_aflRight[0] + flY * this.m_aflUp[0];
			this.m_aflCenter[1] += flX * this.m_aflRight[1] + flY * this.m_aflUp[1];
			this.m_aflCenter[2] += flX * this.m_aflRight[2] + flY * this.m_aflUp[2];
			// The position is re-derived on a sphere around the center. With pitch 0, yaw 0 and
			// distance 10 it is center plus (0,0,10).
			this.m_aflPos[0] = this.m_aflCenter[0] + (float)Math.sin(this.m_flYaw)*(float)Math.cos(m_flPitch)*this.m_aflCenter[3];
			this.m_aflPos[1] = this.m_aflCenter[1] - (float)(Math.sin(this.m_flPitch))*this.m_aflCenter[3];
			this.m_aflPos[2] = this.m_aflCenter[2] + (float)Math.cos(this.m_flYaw)*(float)Math.cos(m_flPitch)*this.m_aflCenter[3];
			this.m_fChanged = true;
		}
	}

	/**
	 * Rotate the camera around its center for the given angles.
	 * 
	 * @param flPitch Pitch angle.
	 * @param flYaw Yaw angle.
	 * @param flRoll Roll angle.
	 */
	@Override
	public void rotate(float flPitch, float flYaw, float flRoll) {
		if (flPitch != 0 || flYaw !=0 || flRoll != 0) {
				// The angles are subtracted, so positive arguments decrease the stored pitch and
				// yaw. Roll is ignored.
				this.m_flPitch -= flPitch;
				this.m_flYaw -= flYaw;
			// Pitch is clamped to [-pi/2, pi/2] so the camera cannot pass over a pole. At either
			// bound, cos(pitch) is 0 and the camera sits directly above or below the center.
			if (m_flPitch < -0.5f * Math.PI) {
				this.m_flPitch = -(float)(0.5f * Math.PI);
			} else if (m_flPitch > 0.5f * Math.PI) {
				this.m_flPitch = (float)(0.5f * Math.PI);
			}
			this.m_aflPos[0] = this.m_aflCenter[0] + (float)Math.sin(this.m_flYaw)*(float)Math.cos(m_flPitch)*this.m_aflCenter[3];
			this.m_aflPos[1] = this.m_aflCenter[1] - (float)(Math.sin(this.m_flPitch))*this.m_aflCenter[3];
			this.m_aflPos[2] = this.m_aflCenter[2] + (float)Math.cos(this.m_flYaw)*(float)Math.cos(m_flPitch)*this.m_aflCenter[3];
			this.m_fChanged = true;
		}
	}

	/**
	 * Reset the camera and clear its center.
	 */
	@Override
	public void reset() {
		super.reset();
		// The distance becomes 0, so the camera sits on the center until move adds a distance. fit
		// relies on this.
		this.m_aflCenter = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
	}
	
	/**
	 * Fit the camera to the renderable object provided.
	 * 
	 * @param text the object to fit.
	 * @param flFOV the field of view in the y direction.
	 * @param flAspectRatio the aspect ratio of the viewport.
	 */
	@Override
	public void fit(Renderable text, float flFOV, float flAspectRatio) {
		reset();
		float[] afl = text.getBoundingBox().getVertices();
		// The first six vertex values are taken as two opposite corners, and the camera starts at
		// their midpoint.
		m_aflPos[0] = 0.5f*(afl[0] + afl[3]);
		m_aflPos[1] = 0.5f*(afl[1] + afl[4]);
		m_aflPos[2] = 0.5f*(afl[2] + afl[5]);
		m_aflCenter[0] = m_aflPos[0];
		m_aflCenter[1] = m_aflPos[1];
		m_aflCenter[2] = m_aflPos[2];
		// FOV is in degrees, and the tangent of the horizontal half-angle is tan(flFOV / 2) times
		// the aspect ratio. For example, a half-extent of 5 with a 90-degree angle and aspect 1
		// gives tan(45) = 1 and a distance of 5.
		float flMoveForWidth = Math.abs(0.5f*(text.getBoundingBox().getVertices()[0] - text.getBoundingBox().getVertices()[3]))/((float)(Math.tan(flFOV*0.5/180*Math.PI)*flAspectRatio));
		float flMoveForHeight = Math.abs(0.5f*(text.getBoundingBox().getVertices()[1] - text.getBoundingBox().getVertices()[4]))/((float)Math.tan(flFOV*0.5/180*Math.PI));		
		// The larger distance makes both extents fit. A move with only z set changes only the
		// distance.
		move(0,0,Math.max(flMoveForWidth, flMoveForHeight));
	}

	@Override
	public CameraEdit clone() {
		CameraEdit cameraClone = (CameraEdit)super.clone();
		// The center array is copied so the clone and the original do not share it.
		cameraClone.m_aflCenter = m_aflCenter.clone();
		return cameraClone;
	}

}
