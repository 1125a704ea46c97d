/*
 * Records per-axis scale factors, or one uniform factor, and applies them to a Transformable's
 * geometry or to the current OpenGL matrix via glScalef.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

public class Scale implements Transformation {
	
	float m_flX; 
	float m_flY; 
	float m_flZ;
	
	public Scale(float flX, float flY, float flZ) {
		m_flX = flX;
		m_flY = flY;
		m_flZ = flZ;
	}
	
	public Scale(float flFactor) {
		m_flX = flFactor;
		m_flY = flFactor;
		m_flZ = flFactor;
	}
	
	@Override
	public void apply(Transformable transformable) {
		transformable.scale(m_flX, m_flY, m_flZ);
	}
	
	@Override
	public void apply(GL2 gl) {
		gl.glScalef(m_flX, m_flY, m_flZ);
	}
}
