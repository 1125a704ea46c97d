package de.zenrinia.cosmovis.camera;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.shape.Plane;
import de.zenrinia.cosmovis.shape.Point;

import java.util.logging.Level;

/**
 * Core camera implementation. Keeps track of view-related data and manages
 * frustrum calculation.
 * 
 * Don't apply changes to the camera while rendering to avoid artifacts.
 * 
 */
public abstract class Camera implements Cloneable {
	protected float m_aflMatrix[];
	private Plane m_frustrumPlanes[];
	private float m_flAutoMoveX, m_flAutoMoveY, m_flAutoMoveZ;
	private float m_flAutoRotateX, m_flAutoRotateY, m_flAutoRotateZ;
	private final int CAM_FRUSTRUM_RIGHT = 0, CAM_FRUSTRUM_LEFT = 1,
			CAM_FRUSTRUM_DOWN = 2, CAM_FRUSTRUM_UP = 3,
			CAM_FRUSTRUM_FAR = 4, CAM_FRUSTRUM_NEAR = 5;
	private boolean m_fAllowAuto;

	protected float m_aflDir[];
	protected float m_aflUp[];
	protected float m_aflRight[];
	protected boolean m_fChanged;
	protected float m_aflPos[];

	/** Rotation angle (radians) around the X-axis. */
	public float m_flPitch;
	/** Rotation angle (radians) around the Y-axis. */
	public float m_flYaw;
	/** Rotation angle (radians) around the Z-axis. */
	public float m_flRoll;

	/**
	 * Starts at the origin with identity orientation (right +X, up +Y, dir +Z) and an identity
	 * view matrix. m_fChanged stays false, so update() builds no matrix or planes until something
	 * moves or rotates the camera.
	 */
	public Camera() {
		m_aflMatrix = new float[16];
		m_aflRight = new float[3];
		m_aflUp = new float[3];
		m_aflDir = new float[3];
		m_aflPos = new float[3];
		
		m_frustrumPlanes = new Plane[] {
				new Plane(), new Plane(), new Plane(),
				new Plane(), new Plane(), new Plane() };

		m_aflMatrix[0] = m_aflMatrix[5] = m_aflMatrix[10] = m_aflMatrix[15] = 1;
		m_aflRight[0] = 1;
		m_aflUp[1] = 1;
		m_aflDir[2] = 1;
		m_fAllowAuto = true;
	}

	/**
	 * Resets the camera parameters.
	 * <p>
	 * Standard-values are:
	 * <ul>
	 * <li>Position: (0, 0, 0)</li>
	 * <li>Rotation: (0, 0, 0) (that's a viewer facing you, y up, x right)</li>
	 * <li>View-Matrix: Identity</li>
	 * </ul>
	 * </p>
	 */
	public void reset() {
		// New arrays are allocated, so arrays returned earlier by getPosition(), getDirection(),
		// getUp() or getRight() no longer follow this camera.
		m_aflMatrix = new float[16];
		m_aflRight = new float[3];
		m_aflUp = new float[3];
		m_aflDir = new float[3];
		m_aflPos = new float[3];
		
		m_aflPos[0] = 0;
		m_aflPos[1] = 0;
		m_aflPos[2] = 0;
		m_flYaw = 0;
		m_flPitch = 0;
		m_flRoll = 0;

		m_aflRight[0] = 1;
		m_aflUp[1] = 1;
		m_aflDir[2] = 1;

		// Don't rebuild the planes, there's nothing to see anyway ;)
		m_aflMatrix[0] = m_aflMatrix[5] = m_aflMatrix[10] = m_aflMatrix[15] =
				1;
		// Makes the next update() rebuild both the matrix and the frustrum planes.
		m_fChanged = true;
	}

	/**
	 * En/Disables automatic movement/rotation of the camera.
	 * 
	 * @param fAllowAuto
	 *            If <i>true</i>, allows automatic movement/rotation, or
	 *            completely disables it.
	 */
	public void setAllowAuto(boolean fAllowAuto) {
		m_fAllowAuto = fAllowAuto;
	}

	/**
	 * Updates the view-matrix from the camera rotation and translation values
	 * and rebuilds the camera frustrum.
	 * 
	 * @param gl
	 *            Generic OpenGL context.
	 * @param lTimePassed
	 *            Time passed since the last update (drive velocity/rotation) in
	 *            milliseconds.
	 */
	public void update(GL gl, long lTimePassed) {
		// Auto speeds are per millisecond. Example: autoMove(0, 0, 0.01f) with 16 ms passed moves
		// 0.16 units. Zero speeds reach move/rotate as zeros, which return early and leave
		// m_fChanged alone.
		if (m_fAllowAuto) {
			rotate(m_flAutoRotateX * lTimePassed, m_flAutoRotateY * lTimePassed,
					m_flAutoRotateZ * lTimePassed);
			move(m_flAutoMoveX * lTimePassed, m_flAutoMoveY * lTimePassed,
					m_flAutoMoveZ * lTimePassed);
		}

		if (m_fChanged) {
			// Must come before rebuildFrustrum, which reads m_aflMatrix.
			rebuildMatrix();
			rebuildFrustrum(gl);
		}
	}

	/**
	 * Applies the camera to be used for rendering the current frame. Make sure
	 * that the <code>MODELVIEW</code> matrix of the GL instance is selected
	 * before calling this method (this is just a convenience function which
	 * loads this matrix).
	 * 
	 * @param gl
	 *            GL instance (usually
	 *            {@link de.zenrinia.cosmovis.core.Renderer Renderer}).
	 */
	public void apply(GL2 gl) {
		gl.glLoadMatrixf(m_aflMatrix, 0);
	}

	/**
	 * Checks if an object is inside the camera's frustrum. Only available, if
	 * the <code>Camera</code> instance has already been
	 * {@link #update(GL, long) updated}.
	 * 
	 * @param ri
	 *            object implementing the
	 *            {@link de.zenrinia.cosmovis.core.Renderable Renderable}
	 *            interface.
	 * @return <i>true</i> if any corner of the bounding box is inside the
	 *         frustrum, false otherwise
	 */
	public boolean checkFrustrum(Renderable ri) {
		float aflVertices[] = ri.getBoundingBox().getVertices();

		// Vertex layout is {x0, y0, z0, x1, y1, z1}. Each test takes x from index 0 or 3, y from 1
		// or 4 and z from 2 or 5, which gives the eight box corners. The first corner inside ends
		// the search.
		if (checkFrustrum(new Point(aflVertices[0], aflVertices[1],
				aflVertices[2]))) {
			return true;
		}
		if (checkFrustrum(new Point(aflVertices[3], aflVertices[1],
				aflVertices[2]))) {
			return true;
		}
		if (checkFrustrum(new Point(aflVertices[3], aflVertices[1],
				aflVertices[5]))) {
			return true;
		}
		if (checkFrustrum(new Point(aflVertices[0], aflVertices[1],
				aflVertices[5]))) {
			return true;
		}
		if (checkFrustrum(new Point(aflVertices[0], aflVertices[4],
				aflVertices[2]))) {
			return true;
		}
		if (checkFrustrum(new Point(aflVertices[3], aflVertices[4],
				aflVertices[2]))) {
			return true;
		}
		if (checkFrustrum(new Point(aflVertices[3], aflVertices[4],
				aflVertices[5]))) {
			return true;
		}
		if (checkFrustrum(new Point(aflVertices[0], aflVertices[4],
				aflVertices[5]))) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if a point is inside the camera's frustrum. Only available, if the
	 * <code>Camera</code> instance has already been {@link #update(GL, long)
	 * updated}.
	 * 
	 * @param p
	 *            point to be checked.
	 * @return <i>false</i> if point is outside the frustrum, true otherwise
	 */
	public boolean checkFrustrum(Point p) {
		// A point counts as inside only if it is on the non-negative side of all six planes. The
		// planes are not normalized, so only the sign of getDistance is meaningful, not its size.
		for (int i = 0; i < 6; i++) {
			if (m_frustrumPlanes[i].getDistance(p) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Updates the camera matrix from pos, roll, yaw and pitch values.
	 */
	protected void rebuildMatrix() {
		float flSrY = (float) Math.sin(m_flYaw);
		float flCrY = (float) Math.cos(m_flYaw);
		float flSrP = (float) Math.sin(m_flPitch);
		float flCrP = (float) Math.cos(m_flPitch);
		float flSrR = (float) Math.sin(m_flRoll);
		float flCrR = (float) Math.cos(m_flRoll);

		m_aflRight[0] = flCrY * flCrR + flSrY * flSrP * flSrR;
		m_aflRight[1] = flSrR * flCrP;
		m_aflRight[2] = flCrY * flSrP * flSrR - flSrY * flCrR;

		m_aflUp[0] = flSrY * flSrP * flCrR - flCrY * flSrR;
		m_aflUp[1] = flCrR * flCrP;
		m_aflUp[2] = flSrR * flSrY + flCrR * flCrY * flSrP;

		m_aflDir[0] = flCrP * flSrY;
		m_aflDir[1] = -flSrP;
		m_aflDir[2] = flCrP * flCrY;

		// The matrix is column-major as OpenGL expects, so indices 0/4/8 form the first row
		// (right), 1/5/9 the second (up) and 2/6/10 the third (dir).
		m_aflMatrix[0] = m_aflRight[0];
		m_aflMatrix[4] = m_aflRight[1];
		m_aflMatrix[8] = m_aflRight[2];
		// Translation is minus the dot product of the position with each axis. Example: pos
		// (0,0,5) with identity axes gives m[12]=0, m[13]=0, m[14]=-5.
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

	/**
	 * Rebuilds frustrum planes from the given view matrix. Works by
	 * multiplication of the model-view-matrix with the projection matrix to get
	 * the clip matrix. Each plane is then calculated from this clip matrix.
	 * 
	 * @param gl
	 *            OpenGL context for retrieving the projection matrix.
	 */
	private void rebuildFrustrum(GL gl) {
		// The accumulation below relies on Java zero-initializing this array.
		float aflProjectionMatrix[] = new float[16];
		float aflModelViewProjectionMatrix[] = new float[16];

		// Reads whatever projection matrix the GL context holds now, so it has to be set up before
		// update() runs.
		gl.glGetFloatv(GL2.GL_PROJECTION_MATRIX, aflProjectionMatrix, 0);

		// Both arrays are column-major. This flat row-major product therefore yields projection *
		// modelview in column-major form, which is the clip matrix.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					aflModelViewProjectionMatrix[4 * i + j] +=
							m_aflMatrix[4 * i + k]
									* aflProjectionMatrix[4 * k + j];
				}
			}
		}

		// Each plane is row 3 of the clip matrix plus or minus another row. Rows are read at
		// stride 4 (row 0 is 0/4/8/12, row 3 is 3/7/11/15). Right, up and far subtract; left, down
		// and near add.
		m_frustrumPlanes[CAM_FRUSTRUM_RIGHT].normal.x =
				aflModelViewProjectionMatrix[3]
						- aflModelViewProjectionMatrix[0];
		m_frustrumPlanes[CAM_FRUSTRUM_RIGHT].normal.y =
				aflModelViewProjectionMatrix[7]
						- aflModelViewProjectionMatrix[4];
		m_frustrumPlanes[CAM_FRUSTRUM_RIGHT].normal.z =
				aflModelViewProjectionMatrix[11]
						- aflModelViewProjectionMatrix[8];
		m_frustrumPlanes[CAM_FRUSTRUM_RIGHT].d =
				aflModelViewProjectionMatrix[15]
						- aflModelViewProjectionMatrix[12];

		m_frustrumPlanes[CAM_FRUSTRUM_LEFT].normal.x =
				aflModelViewProjectionMatrix[3]
						+ aflModelViewProjectionMatrix[0];
		m_frustrumPlanes[CAM_FRUSTRUM_LEFT].normal.y =
				aflModelViewProjectionMatrix[7]
						+ aflModelViewProjectionMatrix[4];
		m_frustrumPlanes[CAM_FRUSTRUM_LEFT].normal.z =
				aflModelViewProjectionMatrix[11]
						+ aflModelViewProjectionMatrix[8];
		m_frustrumPlanes[CAM_FRUSTRUM_LEFT].d =
				aflModelViewProjectionMatrix[15]
						+ aflModelViewProjectionMatrix[12];

		m_frustrumPlanes[CAM_FRUSTRUM_DOWN].normal.x =
				aflModelViewProjectionMatrix[3]
						+ aflModelViewProjectionMatrix[1];
		m_frustrumPlanes[CAM_FRUSTRUM_DOWN].normal.y =
				aflModelViewProjectionMatrix[7]
						+ aflModelViewProjectionMatrix[5];
		m_frustrumPlanes[CAM_FRUSTRUM_DOWN].normal.z =
				aflModelViewProjectionMatrix[11]
						+ aflModelViewProjectionMatrix[9];
		m_frustrumPlanes[CAM_FRUSTRUM_DOWN].d =
				aflModelViewProjectionMatrix[15]
						+ aflModelViewProjectionMatrix[13];

		m_frustrumPlanes[CAM_FRUSTRUM_UP].normal.x =
				aflModelViewProjectionMatrix[3]
						- aflModelViewProjectionMatrix[1];
		m_frustrumPlanes[CAM_FRUSTRUM_UP].normal.y =
				aflModelViewProjectionMatrix[7]
						- aflModelViewProjectionMatrix[5];
		m_frustrumPlanes[CAM_FRUSTRUM_UP].normal.z =
				aflModelViewProjectionMatrix[11]
						- aflModelViewProjectionMatrix[9];
		m_frustrumPlanes[CAM_FRUSTRUM_UP].d =
				aflModelViewProjectionMatrix[15]
						- aflModelViewProjectionMatrix[13];

		m_frustrumPlanes[CAM_FRUSTRUM_FAR].normal.x =
				aflModelViewProjectionMatrix[3]
						- aflModelViewProjectionMatrix[2];
		m_frustrumPlanes[CAM_FRUSTRUM_FAR].normal.y =
				aflModelViewProjectionMatrix[7]
						- aflModelViewProjectionMatrix[6];
		m_frustrumPlanes[CAM_FRUSTRUM_FAR].normal.z =
				aflModelViewProjectionMatrix[11]
						- aflModelViewProjectionMatrix[10];
		m_frustrumPlanes[CAM_FRUSTRUM_FAR].d =
				aflModelViewProjectionMatrix[15]
						- aflModelViewProjectionMatrix[14];

		m_frustrumPlanes[CAM_FRUSTRUM_NEAR].normal.x =
				aflModelViewProjectionMatrix[3]
						+ aflModelViewProjectionMatrix[2];
		m_frustrumPlanes[CAM_FRUSTRUM_NEAR].normal.y =
				aflModelViewProjectionMatrix[7]
						+ aflModelViewProjectionMatrix[6];
		m_frustrumPlanes[CAM_FRUSTRUM_NEAR].normal.z =
				aflModelViewProjectionMatrix[11]
						+ aflModelViewProjectionMatrix[10];
		m_frustrumPlanes[CAM_FRUSTRUM_NEAR].d =
				aflModelViewProjectionMatrix[15]
						+ aflModelViewProjectionMatrix[14];
	}

	/**
	 * Gets the current camera position in space.
	 * 
	 * @return 3-element <code>float</code> array representing the camera's
	 *         position (0: x, 1: y, 2: z).
	 */
	public float[] getPosition() {
		// Returns the live array rather than a copy, so writes to it move the camera without
		// setting m_fChanged.
		return m_aflPos;
	}

	/**
	 * Gets the direction the camera is currently looking at.
	 * 
	 * @return 3-element <code>float</code> array representing the camera's
	 *         direction (0: x, 1: y, 2: z).
	 */
	public float[] getDirection() {
		return m_aflDir;
	}

	/**
	 * Gets the camera's 'up'-direction.
	 * 
	 * @return 3-element <code>float</code> array representing the camera's 'up'
	 *         direction (0: x, 1: y, 2: z).
	 */
	public float[] getUp() {
		return m_aflUp;
	}

	/**
	 * Gets the camera's 'right'-direction.
	 * 
	 * @return 3-element <code>float</code> array representing the camera's
	 *         'right' direction (0: x, 1: y, 2: z).
	 */
	public float[] getRight() {
		return m_aflRight;
	}

	/**
	 * Moves the camera continuously.
	 * 
	 * @param flX
	 *            movement speed in X direction
	 * @param flY
	 *            movement speed in Y direction
	 * @param flZ
	 *            movement speed in Z direction
	 */
	public void autoMove(float flX, float flY, float flZ) {
		m_flAutoMoveX = flX;
		m_flAutoMoveY = flY;
		m_flAutoMoveZ = flZ;
	}

	/**
	 * Rotates the camera continuously.
	 * 
	 * @param flPitch
	 *            rotation speed around X-axis
	 * @param flYaw
	 *            rotation speed around Y-axis
	 * @param flRoll
	 *            rotation speed around Z-axis
	 */
	public void autoRotate(float flPitch, float flYaw, float flRoll) {
		m_flAutoRotateX = flPitch;
		m_flAutoRotateY = flYaw;
		m_flAutoRotateZ = flRoll;
	}

	/**
	 * Fits a renderable object into view.
	 * <p>Notes:
	 * <ul>
	 * <li>- Doesnt take translations into account</li>
	 * <li>- doesnt set X/Y values</li>
	 * </ul>
	 * </p>
	 * @param r
	 *            object to fit into view.
	 * @param flFOV
	 *            vertical Field-Of-View (degree).
	 * @param flAspectRatio
	 *            the corresponding screen/window aspect ratio.
	 */
	public void fit(Renderable r, float flFOV, float flAspectRatio) {
		fit(r, flFOV, flAspectRatio, 1.0f);
	}

	/**
	 * Fits a renderable object into view.
	 * 
	 * <p>Notes:
	 * <ul>
	 * <li>- Doesnt take translations into account</li>
	 * <li>- doesnt set X/Y values</li>
	 * </ul>
	 * </p>
	 * @param r
	 *            object to fit into view.
	 * @param flFOV
	 *            vertical Field-Of-View (degree).
	 * @param flAspectRatio
	 *            the corresponding screen/window aspect ratio.
	 * @param flAdditional
	 *            additional multiplier (makes view more distant).
	 */
	public void fit(Renderable r, float flFOV, float flAspectRatio,
			float flAdditional) {
		// The tangent of the horizontal half-angle is tan(FOV / 2) * aspect. Adding
		// vertices[5] (max z) measures the distance from the box's far z face. Example: max |x| =
		// 1, FOV 90, aspect 1 gives 1 / tan(45°) = 1, plus max z.
		float flMoveForX =
				Math.max(Math.abs(r.getBoundingBox().getVertices()[0]),
						Math.abs(r.getBoundingBox().getVertices()[3]))
						/ ((float) Math.tan(flFOV * 0.5 / 180.0
								* Math.PI) * flAspectRatio)
						+ r.getBoundingBox().getVertices()[5];

		float flMoveForY =
				Math.max(Math.abs(r.getBoundingBox().getVertices()[1]),
						Math.abs(r.getBoundingBox().getVertices()[4]))
						/ (float) Math.tan(flFOV * 0.5 / 180.0 * Math.PI)
						+ r.getBoundingBox().getVertices()[5];

		// reset() comes before the move so the distance is applied from the origin along +Z.
		// Subclasses also clear their distance and center here.
		reset();
		move(0, 0, Math.max(flMoveForX, flMoveForY) * flAdditional);
	}

	@Override
	public Camera clone() {
		Camera cam;
		try {
			// Camera implements Cloneable, so this exception cannot occur in practice. It is
			// turned into an InternalError.
			cam = (Camera)super.clone();
		} catch (CloneNotSupportedException e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
			throw new InternalError(e.getMessage());
		}
		
		// Arrays are copied so that moving or rotating the clone does not change this camera.
		cam.m_aflMatrix = m_aflMatrix.clone();
		cam.m_frustrumPlanes = new Plane[m_frustrumPlanes.length];
		for (int i = 0; i < m_frustrumPlanes.length; i++) {
			cam.m_frustrumPlanes[i] = new Plane();
			cam.m_frustrumPlanes[i].normal.x = m_frustrumPlanes[i].normal.x;
			cam.m_frustrumPlanes[i].normal.y = m_frustrumPlanes[i].normal.y;
			cam.m_frustrumPlanes[i].normal.z = m_frustrumPlanes[i].normal.z;
			cam.m_frustrumPlanes[i].d = m_frustrumPlanes[i].d;
		}
		cam.m_aflDir = m_aflDir.clone();
		cam.m_aflUp = m_aflUp.clone();
		cam.m_aflRight = m_aflRight.clone();
		cam.m_aflPos = m_aflPos.clone();
		
		return cam;
	}
	
	/**
	 * Moves the camera relative to its view.
	 * 
	 * @param flX
	 *            movement in right-direction.
	 * @param flY
	 *            movement in up-direction.
	 * @param flZ
	 *            movement in look-direction.
	 */
	public abstract void move(float flX, float flY, float flZ);

	/**
	 * Rotates the camera.
	 * 
	 * @param flRight
	 *            rotation around right-axis.
	 * @param flUp
	 *            rotation around up-axis.
	 * @param flDir
	 *            rotation around look-axis.
	 */
	public abstract void rotate(float flRight, float flUp, float flDir);
}
