/*
 * Steps a molecule through precomputed coordinate sets, one Step per frame. setFrame jumps to a
 * frame directly. Turning playback on starts a daemon Timer whose task steps the frame forward, or
 * backward in reverse mode, wrapping at both ends. It then copies that frame's coordinates onto
 * the atoms and asks the parent ViewPanel to repaint, so setParent must be called before playing.
 * The time-based displace(long) does nothing here, because the Timer alone drives the frames.
 */
package de.zenrinia.cosmoview.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmoview.ViewPanel;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.util.Timer;
import java.util.TimerTask;

public class MDMovie extends Animation {

	protected Step m_steps[];
	protected int m_iFrame;
	/**
	 * Starts as the number of steps; setFrames can change it, and it bounds both setFrame and the
	 * playback wraparound.
	 */
	protected int m_iFrames;
	protected int m_iInterval;
	protected int m_iLastTime;
	protected boolean m_fReverse;
	private boolean m_fLoop;
	private long m_lTimeout;

	private ViewPanel parent;

	private Timer timer;

	private TimerTask moviePlayer;
	
	public MDMovie(Molecule molecule, Step[] scans) {
		super(molecule);
		m_steps = scans;

		m_iInterval = 1000;

		m_iFrames = m_steps.length;
	}
	
	public void setCalculateBonds(boolean calculateBonds) {
		// The int frame widens to long, so this resolves to the empty displace(long) override.
		displace(m_iFrame);
	}
	
	/**
	 * Copies the coordinates of step iFrame onto each atom; with revalidate set it also repaints
	 * through parent, which must then be non-null.
	 */
	protected void displace(int iFrame, boolean revalidate) {
		for (int i = 0; i < this.m_molecule.getAtomCount(); ++i) {

			this.m_molecule.getAtom(i).setPosition(m_steps[iFrame].getCoords()[i][0], m_steps[iFrame]
					.getCoords()[i][1], m_steps[iFrame].getCoords()[i][2]);

		}

		if (revalidate) {
			parent.paintNew();
			parent.revalidate();
			parent.repaint();
		}

	}
	
	public void setFrame(int iFrame) {
		// Out-of-range frames are ignored, leaving the current frame unchanged.
		if ((iFrame < 0) || (iFrame >= m_iFrames)) {
			return;
		}

		m_iFrame = iFrame;

		displace(m_iFrame, false);
	}

	public boolean isLoop() {
		return m_fLoop;
	}

	public void setLoop(boolean fLoop) {
		this.m_fLoop = fLoop;
	}

	public Step[] getSteps() {
		return m_steps;
	}

	public void setParent(ViewPanel parent) {
		this.parent = parent;
	}

	public int getFrame() {
		return m_iFrame;
	}

	public int getFrames() {
		return m_iFrames;
	}
	
	public void setFrames(int iFrames) {
		m_iFrames = iFrames;
	}
	
	public void render(GL2 gl) {
		super.render(gl);
	}
	
	public void update(GL2 gl, long lIntervall) {

	}
	
	@Override
	public void displace(long lIntervall) {
		
	}
	
	public void setPlaying(boolean fPlaying) {
		if (isPlaying() != fPlaying) {
			super.setPlaying(fPlaying);
			if (fPlaying) {
				moviePlayer = new MyMoviePlayer();
				// The daemon Timer runs the task after 100 ms and then every 300 ms, on its own
				// thread rather than the rendering thread.
				timer = new Timer(true);
				timer.schedule(moviePlayer, 100, 300);
			} else if (timer != null) {
				timer.cancel();
			}
		} else { // state unchanged: stop the running timer
			if (timer != null)
				timer.cancel();
		}
	}
	
	class MyMoviePlayer extends TimerTask {
		public void run() {
			// Ticks that arrive after playing is switched off change nothing.
			if (m_fPlaying) {
				if (m_fReverse) {
					if (m_iFrame > 0) // nahtlos zurückspulen
					{
						m_iFrame--;
					} else {
						m_iFrame = m_iFrames - 1;
					}
				} else {
					if (m_iFrame < (m_iFrames - 1)) {
						m_iFrame++;
					} // nahtlos loopen
					else {
						m_iFrame = 0;
					}
				}
				displace(m_iFrame, true);
			}
		}
	}

}
