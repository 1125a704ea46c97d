/*
 * Wraps another Renderable, records its render output once into a GL display list during init and
 * replays that list in render, so the wrapped drawing work is not repeated each frame. render
 * draws nothing until init has run, and a repeated init deletes the earlier list before compiling
 * a new one.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;

public class CompiledRenderable implements Renderable {
	private int m_iListID;

	private boolean m_fInit;

	private Renderable m_renderable;

	private BoundingBox m_boundingBox;

	public CompiledRenderable(Renderable renderable) {
		m_renderable = renderable;
		m_boundingBox = new BoundingBox(renderable.getBoundingBox());

		m_fInit = false;
	}

	@Override
	public void init(GL2 gl) {
		m_boundingBox.init(gl);

		if (m_fInit)
			delete(gl);

		m_renderable.init(gl);

		m_iListID = gl.glGenLists(1);
		gl.glNewList(m_iListID, GL2.GL_COMPILE);

		m_renderable.render(gl);

		gl.glEndList();

		m_fInit = true;
	}

	@Override
	public void delete(GL2 gl) {
		if (m_fInit) {
			gl.glDeleteLists(m_iListID, 1);

			m_fInit = false;
		}

		m_boundingBox.delete(gl);
	}

	@Override
	public void render(GL2 gl) {
		if (m_fInit)
			gl.glCallList(m_iListID);
	}

	@Override
	public void update(GL2 gl, long lTimePassed) {
	}

	@Override
	public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}

	public Renderable getSource() {
		return m_renderable;
	}
}
