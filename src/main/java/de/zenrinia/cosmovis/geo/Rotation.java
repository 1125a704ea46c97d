/*
 * Records either pitch, yaw and roll or an axis and angle, all in radians, and replays it on a
 * Transformable's geometry or on the current OpenGL matrix.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

public class Rotation implements Transformation {
	
	float m_flX;
	float m_flY;
	float m_flZ;
	float m_flAngle;
	boolean m_fCustomAxis;
	
	public Rotation(float flPitch, float flYaw, float flRoll) {
		m_fCustomAxis = false;
		m_flX = flPitch;
		m_flY = flYaw;
		m_flZ = flRoll;
	}
	
	public Rotation(float flX, float flY, float flZ, float flAngle) {
		m_fCustomAxis = true;
		m_flX = flX;
		m_flY = flY;
		m_flZ = flZ;
		m_flAngle = flAngle;
	}
	
	@Override
	public void apply(Transformable transformable) {
		if(m_fCustomAxis)
			transformable.rotate(m_flX, m_flY, m_flZ, m_flAngle);
		else 
			transformable.rotate(m_flX, m_flY, m_flZ);
	}
	
	@Override
	public void apply(GL2 gl) {
		// glRotatef takes degrees, so radians are converted: π/2 becomes 90.
		if(m_fCustomAxis)
			gl.glRotatef(m_flAngle * 180.0f / (float) Math.PI, m_flX, m_flY, m_flZ);
		else {
			// Each call post-multiplies the current matrix, so the Z rotation, issued last, acts
			// on vertices first.
			gl.glRotatef(m_flX * 180.0f / (float) Math.PI, 1.0f, 0.0f, 0.0f);
			gl.glRotatef(m_flY * 180.0f / (float) Math.PI, 0.0f, 1.0f, 0.0f);
			gl.glRotatef(m_flZ * 180.0f / (float) Math.PI, 0.0f, 0.0f, 1.0f);
		}
	}
}
