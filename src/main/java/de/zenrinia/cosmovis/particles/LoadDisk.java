/*
 * Draws a loading wheel whose filled arc grows with a percentage, and sprays particles from the
 * wheel centre toward the tip of the arc. The constructor builds a particle pool with one line
 * source, a downward homogeneous field and a reflecting floor at y = 0. Each render redraws the
 * arc and moves the line source's end to the current tip, while update advances the particles.
 */
package de.zenrinia.cosmovis.particles;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.shader.Texture2D;

import java.io.File;
import java.util.logging.Level;

public class LoadDisk implements Renderable {
	private int m_iPercent;
	private ParticleZoo m_zoo;
	private LineSource m_lineSource;
	private BoundingBox m_boundingBox;
	
	public LoadDisk() {
		try {
			m_zoo =	new ParticleZoo(1000, 1, new Texture2D(new File("c:/flare.png").toURL()));
		}
		catch (Exception e) {
			CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
		}
		
		m_lineSource = new LineSource(5, 0, 1, 0, 1, 2, 0, 1f, 1f, 1f, 1f, 1f, 1f, 0.001f, 0.001f, 1000, 2000);
		
		HomogenousField field1 = new HomogenousField(0, -0.00001f, 0);
		
		HardPlaneField field2 = new HardPlaneField(0, 1, 0, 0, 0.5f);
		
		m_zoo.addSource(m_lineSource);
		m_zoo.addField(field1);
		m_zoo.addField(field2);
	
		m_boundingBox = new BoundingBox(-1, -1, 0, 1, 1, 0);
	}

	public void setPercent(int percent) {
		// Clamped to 0..100; each percent is one hundredth of a full turn of the wheel.
		m_iPercent = Math.min(100, Math.max(0, percent));
	}

	@Override
	public void render(GL2 gl) {	
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glColor4f(0.7f, 0.7f, 0.7f, 1);
		
		// Knob
		gl.glBegin(GL2.GL_TRIANGLE_FAN);
		gl.glVertex3f(0, 2, 0);
		gl.glVertex3f(0, 3, 0);
		// The fan starts at the centre (0, 2), then the top of the unit circle, then one percent
		// step toward negative x, so even at 0 or 1 percent one thin wedge is drawn.
		gl.glVertex3f(-(float)Math.sin(2*Math.PI/100), 2 + (float)Math.cos(2*Math.PI/100), 0);
		
		// Wheel
		for (int i = 2; i <= m_iPercent; i++) {	
			gl.glColor4f(0.7f + (float)i/m_iPercent, 0.7f + (float)i/m_iPercent, 0.7f + (float)i/m_iPercent, 1);
			gl.glVertex3f(-(float)Math.sin(2*Math.PI/100*i), 2 +(float)Math.cos(2*Math.PI/100*i), 0);
		}
		
		// Spawn line runs from the centre to the arc tip; at 25 percent the angle is a quarter
		// turn, so the end is (-1, 2).
		m_lineSource.setLine(0f, 2f, 0.1f, -(float)Math.sin(2*Math.PI/100*m_iPercent), 2 +(float)Math.cos(2*Math.PI/100*m_iPercent), 0.1f);
		
		gl.glEnd();
		
		gl.glEnable(GL2.GL_LIGHTING);
		
		m_zoo.render(gl);
	}

	@Override
	public void update(GL2 gl, long time_delta) {
		m_zoo.update(gl, time_delta);
		
		m_boundingBox.update(gl, time_delta);
	}

	@Override
	public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}

	@Override
	public void init(GL2 gl) {
		m_zoo.init(gl);
		m_boundingBox.init(gl);
	}

	@Override
	public void delete(GL2 gl) {
		m_boundingBox.delete(gl);
		m_zoo.delete(gl);
	}

}
