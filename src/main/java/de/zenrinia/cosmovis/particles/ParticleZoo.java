/*
 * Keeps a fixed pool of particle slots in parallel arrays: 3 position floats, 4 color floats and 3
 * velocity floats per slot, plus an age and a life expectancy. addSource hands each source
 * references to these same arrays, so spawning writes straight into a slot. Each update advances
 * source timers, respawns expired slots, moves every slot by velocity times delta, fades alpha
 * with age, then lets the fields adjust positions and velocities. render draws each live slot as a
 * textured quad plus a mirror copy below y = 0.
 */
package de.zenrinia.cosmovis.particles;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.shader.Texture2D;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class ParticleZoo implements Renderable {
	private FloatBuffer			m_positions;
	private FloatBuffer			m_colors;
	private float[]				m_velocities;
	private long[]				m_ages;
	private long[]				m_lifeExpectancies;
	private BoundingBox			m_boundingBox;
	private ArrayList<Source>	m_sources;
	private ArrayList<Field>	m_fields;
	private float				m_size;
	private Texture2D			m_texture;
	
	public ParticleZoo(int num_particles, float size, Texture2D texture) {
		m_positions = Buffers.newDirectFloatBuffer(3 * num_particles);
		m_colors = Buffers.newDirectFloatBuffer(4 * num_particles);
		
		m_velocities = new float[3 * num_particles];
		
		m_ages = new long[num_particles];
		
		m_lifeExpectancies = new long[num_particles];
		
		m_boundingBox = new BoundingBox();
		
		m_sources = new ArrayList<Source>();
		m_fields = new ArrayList<Field>();
		
		m_size = size;
		m_texture = texture;
	}
	
	public void addSource(Source source) {
		// The source must get the shared arrays before it spawns, or it has nothing to write into.
		source.setData(m_positions, m_colors, m_velocities, m_lifeExpectancies);
		m_sources.add(source);
	}
	
	public void addField(Field field) {
		m_fields.add(field);
	}

	public void render(GL2 gl) {
		// An empty pool (num_particles 0) draws nothing.
		if (m_positions == null || m_positions.capacity() == 0) {
			return;
		}
		
		gl.glPushAttrib(GL2.GL_ENABLE_BIT);
		gl.glPushClientAttrib(GL2.GL_ENABLE_BIT);
		
		gl.glDisable(GL2.GL_LIGHTING);
		
		gl.glEnable(GL2.GL_BLEND);
		// Depth writes are off so overlapping blended quads don't hide each other; GL_ENABLE_BIT
		// does not cover the depth mask, so it is reset by hand below.
		gl.glDepthMask(false);
		
		if (m_texture != null) {
			m_texture.activate(gl);
		}
		
		gl.glDisable(GL2.GL_CULL_FACE);
		
		gl.glBegin(GL2.GL_QUADS);
		
		for (int i = 0; i < m_positions.capacity() / 3; i++) {
			// Live means age below life expectancy; new slots start with both at 0, so they stay
			// hidden until a source first fills them.
			if (m_ages[i] < m_lifeExpectancies[i]) {
				gl.glColor4f(m_colors.get(4*i + 0), m_colors.get(4*i + 1), m_colors.get(4*i + 2), m_colors.get(4*i + 3));
				
				gl.glTexCoord2f(0, 0);
				// Each quad is axis-aligned in x/y, 0.1 * size from the centre on each side, at
				// the particle's own z.
				gl.glVertex3f(m_positions.get(3*i + 0) - 0.1f * m_size, m_positions.get(3*i + 1) - 0.1f * m_size, m_positions.get(3*i + 2));
				gl.glTexCoord2f(1, 0);
				gl.glVertex3f(m_positions.get(3*i + 0) + 0.1f * m_size, m_positions.get(3*i + 1) - 0.1f * m_size, m_positions.get(3*i + 2));
				gl.glTexCoord2f(1, 1);
				gl.glVertex3f(m_positions.get(3*i + 0) + 0.1f * m_size, m_positions.get(3*i + 1) + 0.1f * m_size, m_positions.get(3*i + 2));
				gl.glTexCoord2f(0, 1);
				gl.glVertex3f(m_positions.get(3*i + 0) - 0.1f * m_size, m_positions.get(3*i + 1) + 0.1f * m_size, m_positions.get(3*i + 2));
				
				// Mirror image below the floor, fading out with height
				gl.glColor4f(m_colors.get(4*i + 0), m_colors.get(4*i + 1), m_colors.get(4*i + 2), m_colors.get(4*i + 3) * Math.max(0, Math.min(0.5f, 1 - m_positions.get(3*i + 1))));
				gl.glTexCoord2f(0, 0);
				gl.glVertex3f(m_positions.get(3*i + 0) - 0.1f * m_size, -m_positions.get(3*i + 1) - 0.1f * m_size, m_positions.get(3*i + 2));
				gl.glTexCoord2f(1, 0);
				gl.glVertex3f(m_positions.get(3*i + 0) + 0.1f * m_size, -m_positions.get(3*i + 1) - 0.1f * m_size, m_positions.get(3*i + 2));
				gl.glTexCoord2f(1, 1);
				gl.glVertex3f(m_positions.get(3*i + 0) + 0.1f * m_size, -m_positions.get(3*i + 1) + 0.1f * m_size, m_positions.get(3*i + 2));
				gl.glTexCoord2f(0, 1);
				gl.glVertex3f(m_positions.get(3*i + 0) - 0.1f * m_size, -m_positions.get(3*i + 1) + 0.1f * m_size, m_positions.get(3*i + 2));
			}
		}
		
		gl.glEnd();
		
		gl.glDepthMask(true);
		
		gl.glPopClientAttrib();
		gl.glPopAttrib();
	}

	public void update(GL2 gl, long time_delta) {
		for (int i = 0; i < m_sources.size(); i++) {
			m_sources.get(i).timePassed(time_delta);
		}
		
		for (int i = 0; i < m_positions.capacity() / 3; i++) {
			// Every source with a waiting particle spawns into slot i in list order, so a later
			// one overwrites an earlier one.
			if (m_ages[i] > m_lifeExpectancies[i]) {
				for (int j = 0; j < m_sources.size(); j++) {
					if (m_sources.get(j).canSpawn()) {
						m_sources.get(j).spawn(i);
						m_ages[i] = 0;
					}
				}
			}
			
			// Update position
			m_positions.put(3*i + 0, m_positions.get(3*i + 0) + m_velocities[3*i + 0] * time_delta);
			m_positions.put(3*i + 1, m_positions.get(3*i + 1) + m_velocities[3*i + 1] * time_delta);
			m_positions.put(3*i + 2, m_positions.get(3*i + 2) + m_velocities[3*i + 2] * time_delta);

			m_ages[i] += time_delta;
			
			// Alpha fades linearly with age: life 2000 and age 500 give 0.75.
			m_colors.put(4*i + 3, Math.min(1, Math.max(0, 1 - (float)m_ages[i] / (float)m_lifeExpectancies[i])));
		}
		
		// Fields run after the positions have moved, with the same delta; HomogenousField
		// multiplies its strength by it.
		for (int i = 0; i < m_fields.size(); i++) {
			m_fields.get(i).timePassed(time_delta);
			
			m_fields.get(i).affect(m_positions, m_velocities);
		}
		
		// The box is computed from every slot, including dead ones.
		m_boundingBox.calculate(m_positions);
		m_boundingBox.update(gl, time_delta);
	}

	public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}
	
	public void init(GL2 gl) {
		if (m_boundingBox != null) {
			m_boundingBox.init(gl);
		}
		if (m_texture != null) {
			m_texture.init(gl);
		}
	}
	
	public void delete(GL2 gl) {
		if (m_boundingBox != null) {
			m_boundingBox.delete(gl);
		}
		if (m_texture != null) {
			m_texture.delete(gl);
		}
	}
}
