package de.zenrinia.cosmovis.camera;

import de.zenrinia.cosmovis.core.Renderable;

/**
 * <p>
 * This class implements a camera suitable for
 * object manipulation. In contrast to {@link CameraEdit} this implementation
 * uses a relative rotation approach which has no gimbal lock but also no horizon.
 * As a consequence the user is free to rotate the camera up-side-down but is
 * still able to move the crosshair in a rotated view port. 
 * </p>
 */
public class CameraEditChemist extends Camera {
	/**
	 * The center of the camera in world coordinates, followed by the
	 * distance of the camera to it.
	 */
	private float[] m_aflCenter;
	/**
	 * Create a new camera.
	 */
	public CameraEditChemist() {
		super();
		this.m_aflPos = new float[] { 0.0f, 0.0f, 10.0f };
		this.m_aflCenter = new float[] { 0.0f, 0.0f, 0.0f, 10.0f };
		// This roll is nonzero and is actually applied here, so up and right turn by 0.001 rad
		// around dir. The call also places the camera at center plus dir times distance.
		rotate(0, 0, 0.001f);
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
		// The distance is measured from the current position, as in CameraEdit.
		this.m_aflCenter[3] = (float)Math.sqrt((flX- getPosition()[0])*(flX-getPosition()[0])+(flY-getPosition()[1])*(flY-getPosition()[1])+(flZ-getPosition()[2])*(flZ-getPosition()[2]));
		// Each call turns the up and right axes by another 0.001 rad.
		rotate(0, 0, 0.001f);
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
			// The center moves along the local right and up axes, and the position follows below.
			this.m_aflCenter[0] += flX * this.m_aflRight[0] + flY * this.m_aflUp[0];
			this.m_aflCenter[1] += flX * this.m_aflRight[1] + flY * this.m_aflUp[1];
			this.m_aflCenter[2] += flX * this.m_aflRight[2] + flY * this.m_aflUp[2];
			this.m_aflCenter[3] += flZ;
			// The distance never goes below zero, so zooming in stops at the center instead of
			// passing through it.
			if (this.m_aflCenter[3] <= 0) {
				this.m_aflCenter[3] = 0.0f;
			}
			// The camera always lies on the dir axis through the center, at the stored distance.
			this.m_aflPos[0] = this.m_aflDir[0] * this.m_aflCenter[3] + this.m_aflCenter[0];
			this.m_aflPos[1] = this.m_aflDir[1] * this.m_aflCenter[3] + this.m_aflCenter[1];
			this.m_aflPos[2] = this.m_aflDir[2] * this.m_aflCenter[3] + this.m_aflCenter[2];
			this.m_fChanged = true;
		}
	}

	/**
	 * Rotate the camera around its center for the given angles.
	 * 
	 * @param flAngleRight rotation angle in radian around the local right axis.
	 * @param flAngleUp rotation angle in radian around the local up axis.
	 * @param flAngleDir rotation angle in radian around the local z axis.
	 */
	@Override
	public void rotate(float flAngleRight, float flAngleUp, float flAngleDir) {
		if (flAngleRight != 0 || flAngleUp !=0 || flAngleDir != 0) {
			// Each pair turns two axes around the third, keeping the basis orthonormal. Later
			// steps use axes already changed by earlier ones, so reordering changes the result for
			// combined angles.
			rotateAround(this.m_aflUp, this.m_aflRight, -flAngleRight);
			rotateAround(this.m_aflDir, this.m_aflRight, -flAngleRight);
			rotateAround(this.m_aflRight, this.m_aflUp, -flAngleUp);
			rotateAround(this.m_aflDir, this.m_aflUp, -flAngleUp);
			rotateAround(this.m_aflRight, this.m_aflDir, -flAngleDir);
			rotateAround(this.m_aflUp, this.m_aflDir, -flAngleDir);
			this.m_aflPos[0] = this.m_aflDir[0] * this.m_aflCenter[3] + this.m_aflCenter[0];
			this.m_aflPos[1] = this.m_aflDir[1] * this.m_aflCenter[3] + this.m_aflCenter[1];
			this.m_aflPos[2] = this.m_aflDir[2] * this.m_aflCenter[3] + this.m_aflCenter[2];
			this.m_fChanged = true;
		}
	}

	/**
	 * Rebuild the view matrix. Must be called
	 * before using the matrix
	 */
	@Override
	protected void rebuildMatrix() {
		// The rows are right, up and dir, stored column-major (index = column*4 + row). Only the
		// rotation and translation entries are written here.
		m_aflMatrix[0] = this.m_aflRight[0];
		m_aflMatrix[4] = this.m_aflRight[1];
		m_aflMatrix[8] = this.m_aflRight[2];
		// The translation is minus the dot product of the position with each axis. This places the
		// camera position at the origin of view space.
		m_aflMatrix[12] = -(this.m_aflPos[0] * this.m_aflRight[0] +  this.m_aflPos[1] * this.m_aflRight[1] +  this.m_aflPos[2] * this.m_aflRight[2]);
		m_aflMatrix[1] = this.m_aflUp[0];
		m_aflMatrix[5] = this.m_aflUp[1];
		m_aflMatrix[9] = this.m_aflUp[2];
		m_aflMatrix[13] = -(this.m_aflPos[0] * this.m_aflUp[0] +  this.m_aflPos[1] * this.m_aflUp[1] +  this.m_aflPos[2] * this.m_aflUp[2]);
		m_aflMatrix[2] = this.m_aflDir[0];
		m_aflMatrix[6] = this.m_aflDir[1];
		m_aflMatrix[10] = this.m_aflDir[2];
		m_aflMatrix[14] = -(this.m_aflPos[0] * this.m_aflDir[0] +  this.m_aflPos[1] * this.m_aflDir[1] +  this.m_aflPos[2] * this.m_aflDir[2]);
		// The matrix stays valid until a later move or rotate sets the flag again.
		this.m_fChanged = false;
	}

	
	/**
	 * Reset the camera and clear its center.
	 */
	@Override
	public void reset() {
		super.reset();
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
		// A scale factor of 1 fits the object exactly.
		fit(text, flFOV, flAspectRatio, 1);
	}
	
	/**
	 * Fit the camera to the renderable object provided.
	 * 
	 * @param text the object to fit.
	 * @param flFOV the field of view in the y direction.
	 * @param flAspectRatio the aspect ratio of the viewport.
	 * @param flScaleFactor fit the object with the given enlargement factor.
	 */
	@Override
	public void fit(Renderable text, float flFOV, float flAspectRatio, float flScaleFactor) {
		reset();
		float[] afl = text.getBoundingBox().getVertices();
		m_aflPos[0] = 0.5f*(afl[0] + afl[3]);
		m_aflPos[1] = 0.5f*(afl[1] + afl[4]);
		m_aflPos[2] = 0.5f*(afl[2] + afl[5]);
		m_aflCenter[0] = m_aflPos[0];
		m_aflCenter[1] = m_aflPos[1];
		m_aflCenter[2] = m_aflPos[2];
		float flMoveForWidth = Math.abs(0.5f*(text.getBoundingBox().getVertices()[0] - text.getBoundingBox().getVertices()[3]))/((float)(Math.tan(flFOV*0.5/180*Math.PI)*flAspectRatio));
		float flMoveForHeight = Math.abs(0.5f*(text.getBoundingBox().getVertices()[1] - text.getBoundingBox().getVertices()[4]))/((float)Math.tan(flFOV*0.5/180*Math.PI));		
		// The scale multiplies the fitted distance, so 2 places the camera twice as far away.
		move(0,0,Math.max(flMoveForWidth, flMoveForHeight) * flScaleFactor);
	}

	/**
	 * This applies Rodrigues' rotation of afl around aflAxis, which must be unit length. The
	 * result is renormalized to stop float drift from accumulating. A zero-length result divides
	 * by zero and yields NaN.
	 */
	private void rotateAround(float[] afl, float[] aflAxis, float flAngle) {
		float flX = afl[0];
		float flY = afl[1];
		float flZ = afl[2];
		float flAxisX = aflAxis[0];
		float flAxisY = aflAxis[1];
		float flAxisZ = aflAxis[2];
		float flSin = (float)Math.sin(flAngle);
		float flCos = (float)Math.cos(flAngle);
		afl[0] = flX*(flCos + flAxisX*flAxisX*(1 - flCos)) + flY*(flAxisX*flAxisY*(1 - flCos) - flAxisZ*flSin) + flZ*(flAxisX*flAxisZ*(1 - flCos) + flAxisY*flSin);
		afl[1] = flX*(flAxisY*flAxisX*(1 - flCos) + flAxisZ*flSin) + flY*(flCos + flAxisY*flAxisY*(1 - flCos)) + flZ*(flAxisY*flAxisZ*(1 - flCos) - flAxisX*flSin);
		afl[2] = flX*(flAxisZ*flAxisX*(1 - flCos) - flAxisY*flSin) + flY*(flAxisZ*flAxisY*(1 - flCos) + flAxisX*flSin) + flZ*(flCos + flAxisZ*flAxisZ*(1 - flCos));			
		float flNorm = (float)Math.sqrt(afl[0]*afl[0]+afl[1]*afl[1]+afl[2]*afl[2]);
		afl[0] /= flNorm;
		afl[1] /= flNorm;
		afl[2] /= flNorm;
	}

	@Override
	public CameraEditChemist clone() {
		CameraEditChemist cameraClone = (CameraEditChemist)super.clone();
		// The center array is copied so the clone and the original do not share it.
		cameraClone.m_aflCenter = m_aflCenter.clone();
		return cameraClone;
	}
}
