/*
 * Base of a small OpenGL widget set: each component holds an inset size, an optional border that
 * adds to its outer size, three animated values (alpha, highlight, zoom) and a capped list of
 * signals. A caller drives it per frame with update, which advances the animations by the elapsed
 * milliseconds, runs init lazily and ages signals. It then calls render, which draws the signals,
 * applies the zoom scale and colour, and draws the border. Resize and action events go to
 * registered listeners; a containing YContainer is one such listener and re-arranges on resize.
 */
package de.zenrinia.cosmovis.y;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;

public abstract class YComponent {
	private int m_iWidth;
	private int m_iHeight;
	
	/**
	 * Upper bound on live signals; signal() adds nothing once it is reached.
	 */
	private int m_iMaxSignals;
	
	/**
	 * Each animated value keeps a per-millisecond step (Diff), a current value and a target; a
	 * step of zero means no fade is running.
	 */
	private float m_flHighlightDiff;
	/**
	 * Stored inverted as 1 minus the requested highlight and used as the red and green channel, so
	 * a highlight of 0 gives white and 1 gives pure blue.
	 */
	private float m_flHighlight;
	private float m_flHighlightTarget;
	
	private float m_flAlphaDiff;
	private float m_flAlpha;
	private float m_flAlphaTarget;
	/**
	 * Multiplier that a parent container sets to its own combined alpha, so fading a container
	 * fades its descendants too.
	 */
	private float m_flAlphaFactor;
	
	private float m_flZoomDiff;
	private float m_flZoom;
	private float m_flZoomInv;
	private float m_flZoomTarget;
	
	private boolean m_fEnabled;
	
	private YBorder m_border;
	private ArrayList<YSignal> m_signals;
	private ArrayList<YListener> m_listeners;
	
	/**
	 * False until init runs; update calls init on its first pass and again after delete resets
	 * this.
	 */
	private boolean m_fInit;
	
	public YComponent(int iWidth, int iHeight) {		
		m_iWidth = iWidth;
		m_iHeight = iHeight;
		
		m_flHighlightDiff = 0;
		m_flHighlight = 1;
		m_flHighlightTarget = 1;
		m_flAlphaDiff = 0;
		m_flAlpha = 1;
		m_flAlphaTarget = 1;
		m_flAlphaFactor = 1;
		m_flZoomDiff = 0;
		m_flZoom = 1;
		m_flZoomInv = 1;
		m_flZoomTarget = 1;
		m_iMaxSignals = 5;
		m_fEnabled = true;
		m_signals = new ArrayList<YSignal>();
		m_listeners = new ArrayList<YListener>();
		m_fInit = false;
	}
	
	public void setBorder(YBorder border) {
		m_border = border;
	}
	
	public YBorder getBorder() {
		return m_border;
	}
	
	public void addListener(YListener listener) {
		m_listeners.add(listener);
	}
	
	public void removeListener(YListener listener) {
		m_listeners.remove(listener);
	}
	
	public int getInsetWidth() {
		return m_iWidth;
	}

	public int getInsetHeight() {
		return m_iHeight;
	}
	
	public int getWidth() {
		// Outer width adds the border on both sides, e.g. an inset of 100 with a horizontal border
		// size of 5 gives 110.
		return m_border == null ? m_iWidth : m_iWidth + 2 * m_border.getHSize();
	}
	
	public int getHeight() {
		return m_border == null ? m_iHeight : m_iHeight + 2 * m_border.getVSize();
	}
	
	public void fadeAlpha(float flTarget, int iMillis) {
		if(iMillis <= 0) {
			setAlpha(flTarget);
		} else {
			// Step per millisecond: fading from 1 to 0 over 500 ms gives -0.002, so an update with
			// a 100 ms interval lowers alpha to 0.8.
			m_flAlphaDiff = (flTarget - m_flAlpha) / iMillis;
			m_flAlphaTarget = flTarget;
		}
	}
	
	public void fadeHighlight(float flTarget, int iMillis) {
		if(iMillis <= 0) {
			setHighlight(flTarget);
		} else {
			// The target is inverted the same way as in setHighlight, so the stored value keeps
			// one meaning.
			flTarget = 1 - flTarget;
			m_flHighlightDiff = (flTarget - m_flHighlight) / iMillis;
			m_flHighlightTarget = flTarget;
		}
	}
	
	public void fadeZoom(float flTarget, int iMillis) {
		if(iMillis <= 0) {
			setZoom(flTarget);
		} else {
			m_flZoomDiff = (flTarget - m_flZoom) / iMillis;
			m_flZoomTarget = flTarget;
		}
	}
	
	public void setAlpha(float flAlpha) {
		m_flAlphaDiff = 0;
		m_flAlpha = flAlpha;
	}
	
	public void setHighlight(float flHighlight) {
		m_flHighlightDiff = 0;
		m_flHighlight = 1 - flHighlight;
	}
	
	public void setZoom(float flZoom) {
		m_flZoomDiff = 0;
		m_flZoom = flZoom;
	}
	
	public float getAlpha() {
		return m_flAlpha;
	}
	
	public float getZoom() {
		return m_flZoom;
	}
	
	public void setMaxSignals(int iSignals) {
		m_iMaxSignals = iSignals;
	}
	
	public void setEnabled(boolean fEnabled) {
		m_fEnabled = fEnabled;
	}
	
	public boolean isEnabled() {
		return m_fEnabled;
	}

	/**
	 * Adds a signal at the origin unless the cap is reached; update removes signals once they are
	 * dead.
	 */
	public void signal() {
		if(m_signals.size() < m_iMaxSignals) {
			m_signals.add(new YSignal(0, 0));
		}
	}
	
	public void render(GL2 gl) {
		// Signals are drawn before the zoom scale is applied, so this component's zoom does not
		// scale them.
		for(YSignal s : m_signals) {
			s.render(gl);
		}
		
		// The scale is not popped here: whatever a subclass draws after super.render, including a
		// container's children, is scaled by it as well.
		gl.glScalef(m_flZoom, m_flZoom, m_flZoom);
		// Blue is fixed at 1; the final alpha is this component's alpha times the factor set by
		// its parent.
		gl.glColor4f(m_flHighlight, m_flHighlight, 1, m_flAlpha * m_flAlphaFactor);

		if(m_border != null) {
			m_border.render(gl);	
		}
	}
	
	public void update(GL2 gl, long lIntervall) {
		if(m_flAlphaDiff != 0) {
			m_flAlpha += m_flAlphaDiff * lIntervall;
			// When a step overshoots the target, the value snaps to it and the fade stops, so a
			// long frame cannot carry it past the target.
			if((m_flAlphaDiff > 0 && m_flAlpha > m_flAlphaTarget) ||
					(m_flAlphaDiff < 0 && m_flAlpha < m_flAlphaTarget)) {
				m_flAlpha = m_flAlphaTarget;
				m_flAlphaDiff = 0;
			}
		}
		
		if(m_flHighlightDiff != 0) {
			m_flHighlight += m_flHighlightDiff * lIntervall;
			if((m_flHighlightDiff > 0 && m_flHighlight > m_flHighlightTarget) ||
					(m_flHighlightDiff < 0 && m_flHighlight < m_flHighlightTarget)) {
				m_flHighlight = m_flHighlightTarget;
				m_flHighlightDiff = 0;
			}
		}
		
		if(m_flZoomDiff != 0) {
			m_flZoom += m_flZoomDiff * lIntervall;
			if((m_flZoomDiff > 0 && m_flZoom > m_flZoomTarget) ||
					(m_flZoomDiff < 0 && m_flZoom < m_flZoomTarget)) {
				m_flZoom = m_flZoomTarget;
				m_flZoomDiff = 0;
			}
			m_flZoomInv = 1 / m_flZoom;
		}
		
		// Dead signals are deleted and removed; i-- makes the loop revisit slot i, into which the
		// next signal has shifted, so none is skipped.
		for(int i = 0; i < m_signals.size(); i++) {
			m_signals.get(i).update(gl, lIntervall);
			if(m_signals.get(i).isDead()) {
				m_signals.get(i).delete(gl);
				m_signals.remove(i);
				i--;
			}
		}
		
		// On the first frame init runs after the animations and signals are advanced and before
		// the border update.
		if(!m_fInit) {
			init(gl);
		}
		
		if(m_border != null) {
			m_border.update(gl, lIntervall);	
		}
	}
	
	public void delete(GL2 gl) {
		if(m_border != null) {
			m_border.delete(gl);
		}
		
		m_fInit = false;
	}
	
	public void init(GL2 gl) {
		if(m_border != null) {
			m_border.init(gl);
		}
		
		m_fInit = true;
	}
	
	public void mouseClicked(int iX, int iY) {
		
	}
	
	public void mouseReleased(int iX, int iY) {
		
	}
	
	public void mouseEntered(int iX, int iY) {
		
	}
	
	public void mouseLeft(int iX, int iY) {
		
	}
	
	public void mouseMoved(int iX, int iY) {
		
	}
	
	protected void setDimension(int iWidth, int iHeight) {
		m_iWidth = iWidth;
		m_iHeight = iHeight;
		
		// Listeners such as a parent YContainer re-arrange in response, which can resize that
		// parent and pass the event further up.
		fireResizeEvent(m_iWidth, m_iHeight);
	}
	
	protected boolean isVisible() {
		// Only an alpha of exactly zero counts as hidden; containers skip hidden children when hit
		// testing.
		return m_flAlpha != 0;
	}
	
	protected float getAlphaFactor() {
		return m_flAlphaFactor;
	}
	
	protected void setAlphaFactor(float flFactor) {
		m_flAlphaFactor = flFactor;
	}

	protected void fireResizeEvent(int iWidth, int iHeight) {
		for(int i = 0; i < m_listeners.size(); i++) {
			m_listeners.get(i).resized(this, iWidth, iHeight);
		}
	}
	
	protected void fireActionEvent() {
		for(int i = 0; i < m_listeners.size(); i++) {
			m_listeners.get(i).action(this);
		}
	}
}
