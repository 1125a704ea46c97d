/*
 * Draws one line of text in a GLUT bitmap font; the component's width is the string's pixel length
 * and its height is 12.
 */
package de.zenrinia.cosmovis.y;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmovis.shader.SolidColor;

public class YLabel extends YComponent {
	/**
	 * One GLUT instance shared by all labels; the constructor already uses it to measure the text.
	 */
	private static GLUT m_glut = new GLUT();

	private String m_strLabel;
	private float m_flR;
	private float m_flG;
	private float m_flB;
	private SolidColor m_shader;
	
	public YLabel(String strLabel) {
		super(m_glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_12, strLabel), 12);
		m_strLabel = strLabel;
		m_shader = new SolidColor(1, 1, 1);
	}
	
	public void setColor(float flR, float flG, float flB) {
		m_shader.setColor(flR, flG, flB, 1);
	}
	
	public float[] getColor() {
		return m_shader.getColor();
	}
	
	public void setText(String strText) {
		if(strText == null) {
			m_strLabel = ""; 
		} else {
			m_strLabel = strText; 
		}
	}
	
	public String getText() {
		return m_strLabel;
	}
	
	public void render(GL2 gl) {
		if(!isVisible()) {
			return;
		}
		
		super.render(gl);
		
		// Alpha is recomputed each frame from this label's alpha and its parent factor, overriding
		// the 1 that setColor passes.
		m_shader.setAlpha(getAlpha() * getAlphaFactor());
		m_shader.activate(gl);
		// Dividing by zoom undoes the scale from super.render: width 60 at zoom 2 gives -15,
		// scaled back to -30, the left edge; the bitmap glyphs themselves are not scaled.
		gl.glRasterPos2d(-(getWidth() / 2) / getZoom(), -(getHeight() / 2) / getZoom() + 3);
		m_glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, m_strLabel);
	}
	
	public String toString() {
		return "YPLabel '" + m_strLabel + "' (" + hashCode() + ")";
	}
}
