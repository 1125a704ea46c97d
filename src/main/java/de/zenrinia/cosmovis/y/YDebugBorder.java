/*
 * Border of zero size that outlines its parent: a point at the origin and a rectangle of the
 * parent's outer width and height centred on it.
 */
package de.zenrinia.cosmovis.y;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

public class YDebugBorder extends YBorder {
	public YDebugBorder(YComponent parent) {
		super(parent, 0, 0);
	}
	
	void render(GL2 gl) {
		gl.glBegin(GL.GL_POINTS);
		gl.glVertex2f(0, 0);
		gl.glEnd();
		
		// GL_LINES takes vertices in pairs, so each edge repeats its corner; the half sizes use
		// integer division, so a width of 101 gives ±50.
		gl.glBegin(GL.GL_LINES);
		gl.glVertex2f(-m_parent.getWidth() / 2, -m_parent.getHeight() / 2);
		gl.glVertex2f(m_parent.getWidth() / 2, -m_parent.getHeight() / 2);
		
		gl.glVertex2f(m_parent.getWidth() / 2, -m_parent.getHeight() / 2);
		gl.glVertex2f(m_parent.getWidth() / 2, m_parent.getHeight() / 2);
		
		gl.glVertex2f(m_parent.getWidth() / 2, m_parent.getHeight() / 2);
		gl.glVertex2f(-m_parent.getWidth() / 2, m_parent.getHeight() / 2);
		
		gl.glVertex2f(-m_parent.getWidth() / 2, m_parent.getHeight() / 2);
		gl.glVertex2f(-m_parent.getWidth() / 2, -m_parent.getHeight() / 2);
		gl.glEnd();
	}
}
