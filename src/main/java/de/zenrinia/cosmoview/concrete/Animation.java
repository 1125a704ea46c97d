/*
 * Base for molecule animations that plug into the Renderable lifecycle: update passes the frame
 * interval to the subclass's displace only while playing, and zero when paused. render can draw an
 * arrow overlay above the scene, and the bounding box is the molecule's own.
 */
package de.zenrinia.cosmoview.concrete;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;

public abstract class Animation implements Renderable {
	protected Molecule	m_molecule;

	protected long	m_lSpeed;
	protected boolean m_fPlaying;

	protected Arrow	m_arrows;
	/**
	 * Arrows are on by default, but nothing is drawn until a subclass assigns m_arrows.
	 */
	protected boolean m_fArrows;
	protected Shader	m_shaderArrows;

	public Animation(final Molecule molecule) {
		m_molecule = molecule;
		m_lSpeed = 500L;
		m_shaderArrows = new SolidColor(1f, 1f, 1f);
		m_fPlaying = false;
		m_fArrows = true;
	}

	public Molecule getMolecule() {
		return m_molecule;
	}

	public void setPlaying(final boolean fPlaying) {
		m_fPlaying = fPlaying;
	}

	public boolean isPlaying() {
		return m_fPlaying;
	}

	public void setSpeed(final long lSpeed) {
		m_lSpeed = lSpeed;
	}

	public long getSpeed() {
		return m_lSpeed;
	}

	public void setArrows(final boolean fArrows) {
		m_fArrows = fArrows;
	}

	public boolean isArrows() {
		return m_fArrows;
	}

	@Override
	public void render(final GL2 gl) {
		if(m_fArrows) {
			// glPopAttrib restores depth testing and line smoothing from the pushed enable state.
			// Depth testing is off so arrows stay visible through the molecule.
			gl.glPushAttrib(GL2.GL_ENABLE_BIT);
			gl.glDisable(GL.GL_DEPTH_TEST);
			gl.glLineWidth(1.5f);
			gl.glEnable(GL2.GL_LINE_SMOOTH);
			if(m_arrows != null) {
				m_arrows.render(gl);
			}
			gl.glPopAttrib();
		}
	}

	@Override
	public void init(final GL2 gl) {
	}

	@Override
	public void update(final GL2 gl, final long lIntervall) {
		// Paused animations still get a displace call each update, with a delta of zero.
		displace(m_fPlaying ? lIntervall : 0L);
	}

	protected abstract void displace(long lDelta);

	@Override
	public void delete(final GL2 gl) {
	}

	@Override
	public BoundingBox getBoundingBox() {
		return m_molecule.getBoundingBox();
	}
}
