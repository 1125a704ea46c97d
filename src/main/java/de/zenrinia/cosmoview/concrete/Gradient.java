/*
 * Plays a molecule along a series of frames, each with atom positions, a gradient vector per atom
 * and an energy, and overlays an energy profile chart. addFrame stores a frame and splits each
 * atom's gradient into a unit direction and a separate magnitude, and it tracks the lowest and
 * highest energy and magnitude seen. displace advances a fractional frame index by the elapsed
 * time and blends positions, directions, magnitudes and energy between the two neighbouring
 * frames. It then moves the atoms and rebuilds the inherited arrow geometry. render draws the
 * chart from the fractional index and the blended energy that displace left behind.
 */
package de.zenrinia.cosmoview.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.flat.Text2D;
import de.zenrinia.cosmovis.geo.Arrow;
import de.zenrinia.cosmovis.shader.SolidColor;

import java.util.ArrayList;

/**
 * A class representing an animation along a surface gradient
 */

public class Gradient extends Animation {
	/**
	 * Parallel lists indexed by frame: each float[] holds x, y, z per atom, so its length is three
	 * times the atom count.
	 */
	private ArrayList<float[]> m_frames;
	private ArrayList<float[]> m_gradients;
	private ArrayList<Double> m_energies;
	private ArrayList<float[]> m_magnitudes;

	/**
	 * The integer part selects the frame and the fraction blends toward the next one, e.g. 2.25 is
	 * a quarter of the way from frame 2 to frame 3.
	 */
	private float m_flFrame;
	private float m_flEnergy;
	/**
	 * The energy extremes over all frames scale the chart, mapping the lowest energy to y 720 and
	 * the highest to y 980.
	 */
	private double m_flEnergyMax;
	private double m_flEnergyMin;
	private float m_flMagnitudeMin;
	private float m_flMagnitudeMax;
	private boolean m_fLoop;
	private boolean m_fDirectionOnly;
	private float m_flArrowSize;

	/**
	 * The remaining milliseconds to hold on the last frame before looping back to frame 0.
	 */
	private long m_lTimeout;

	public Gradient(Molecule molecule) {
		super(molecule);
		m_frames = new ArrayList<float[]>();
		m_gradients = new ArrayList<float[]>();
		m_magnitudes = new ArrayList<float[]>();
		m_energies = new ArrayList<Double>();
		m_shaderArrows = new SolidColor(1.0f, 1.0f, 1.0f); // Arrows need a shader
		m_flEnergyMax = Double.NEGATIVE_INFINITY;
		m_flEnergyMin = Double.POSITIVE_INFINITY;
		m_flMagnitudeMax = Float.NEGATIVE_INFINITY;
		m_flMagnitudeMin = Float.POSITIVE_INFINITY;
		m_fLoop = true;
		m_fDirectionOnly = false;
		m_flArrowSize = 1f;
		m_lTimeout = 0;
	}

	/**
	 * A frame whose arrays do not match the atom count is dropped without notice. The gradient
	 * array is stored and normalised in place, so the caller's array changes: (3, 0, 4) yields
	 * magnitude 5 and becomes (0.6, 0, 0.8).
	 */
	public void addFrame(float[] positions, float[] gradient, double energy) {
		if (positions.length != m_molecule.getAtomCount() * 3
				|| gradient.length != m_molecule.getAtomCount() * 3)
			return;
		m_frames.add(positions);
		m_gradients.add(gradient);
		m_energies.add(energy);
		m_flEnergyMax = Math.max(m_flEnergyMax, energy);
		m_flEnergyMin = Math.min(m_flEnergyMin, energy);
		float[] mag = new float[gradient.length / 3];
		for (int i = 0; i < gradient.length / 3; i++) {
			mag[i] = (float) Math.sqrt(gradient[3 * i + 0] * gradient[3 * i + 0]
					+ gradient[3 * i + 1] * gradient[3 * i + 1] + gradient[3 * i + 2]
					* gradient[3 * i + 2]);
			m_flMagnitudeMax = Math.max(m_flMagnitudeMax, mag[i]);
			m_flMagnitudeMin = Math.min(m_flMagnitudeMin, mag[i]);
			// normalize gradients to provide unit vectors
			gradient[3 * i + 0] /= mag[i];
			gradient[3 * i + 1] /= mag[i];
			gradient[3 * i + 2] /= mag[i];
		}
		m_magnitudes.add(mag);
	}

	public float getEnergy() {
		return m_flEnergy;
	}

	public void setLoop(boolean fLoop) {
		m_fLoop = fLoop;
	}

	public void setDirectionOnly(boolean fDirectionOnly) {
		m_fDirectionOnly = fDirectionOnly;
	}

	public boolean getDirectionOnly() {
		return m_fDirectionOnly;
	}

	public void setArrowSize(float flSize) {
		m_flArrowSize = flSize;
	}

	public float getArrowSize() {
		return m_flArrowSize;
	}

	public boolean isLoop() {
		return m_fLoop;
	}

	public float getFrame() {
		return m_flFrame;
	}

	public void setFrame(float flFrame) {
		// The upper bound keeps floor(frame) below the last index, so a following frame always
		// exists; with 5 frames the largest value is 3.99, and with one frame it clamps to 0.
		// displace(0) then applies the new position without advancing time.
		m_flFrame = Math.max(0f, Math.min(m_frames.size() - 1.01f, flFrame));
		displace(0l);
	}

	public void render(GL2 gl) {
		super.render(gl);
		// Karte = 1000 * 1000
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// All overlay drawing uses a 1000 by 1000 screen space, with the chart in the upper left
		// corner.
		gl.glOrtho(0, 1000, 0, 1000, 0, 1);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glDepthMask(false);
		gl.glPushAttrib(GL2.GL_ENABLE_BIT);
		gl.glEnable(GL2.GL_BLEND);
		gl.glDisable(GL2.GL_LIGHTING);
		final int WIDTH = 300, HEIGHT = 300, BORDER = 10;
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glLineWidth(1.5f);
		gl.glColor3f(1.0f, 1.0f, 1.0f);
		Text2D.write(gl, String.format("%.8f", m_flEnergyMax), Text2D.TEXT2D_SMALL, 300f, 960f,
				0);
		Text2D.write(gl, String.format("%.8f", m_flEnergyMin), Text2D.TEXT2D_SMALL, 300f, 700f,
				0);
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex2f(20f, 990f);
		gl.glVertex2f(20f, 710f);
		gl.glVertex2f(10f, 710f);
		gl.glVertex2f(300f, 710f);
		// Draws the white baseline profile: frame i sits at x = 30 + 260*i/(n-1), so with 5 frames
		// frame 2 is at x 160.
		for (int i = 0; i < m_frames.size() - 1; i++) {
			gl.glVertex2f(30f + 260f * ((float) i) / (float) (m_frames.size() - 1), 700f);
			gl.glVertex2f(30f + 260f * ((float) i) / (float) (m_frames.size() - 1), 710f);
			gl.glVertex2f(30f + 260f * ((float) i) / (float) (m_frames.size() - 1), 720f + 260f
					* (float) ((m_energies.get(i) - m_flEnergyMin) / (m_flEnergyMax - m_flEnergyMin)));
			gl.glVertex2f(30f + 260 * (float) (i + 1) / (m_frames.size() - 1), 720f + 260f
					* (float) ((m_energies.get(i + 1) - m_flEnergyMin) / (m_flEnergyMax - m_flEnergyMin)));
		}
		// paint the frames seen before in light red
		for (int i = 0; i < Math.floor(m_flFrame); i++) {
			// The colour fades from white toward red along the trail, with green and blue at 1 -
			// i/(frame+1); at frame 3.5, point 3 gets about 0.33.
			gl.glColor3f(1f, 1f - (float) i / (m_flFrame + 1f), 1f - (float) i
					/ (m_flFrame + 1f));
			gl.glVertex2f(30f + 260 * (float) i / (m_frames.size() - 1), 720f
					+ 260f
					* (float) ((m_energies.get(i) - m_flEnergyMin) / (m_flEnergyMax - m_flEnergyMin)));
			gl.glColor3f(1f, 1f - (float) (i + 1) / (m_flFrame + 1f), 1f - (float) (i + 1)
					/ (m_flFrame + 1f));
			gl.glVertex2f(30f + 260 * (float) (i + 1) / (m_frames.size() - 1), 720f
					+ 260f
					* (float) ((m_energies.get(i + 1) - m_flEnergyMin) / (m_flEnergyMax - m_flEnergyMin)));
		}
		// paint the partial segment up to the current frame position
		gl.glColor3f(1f, 1f - (float) Math.floor(m_flFrame) / (m_flFrame + 1f), 1f
				- (float) Math.floor(m_flFrame) / (m_flFrame + 1f));
		// This closing segment runs from the last whole frame to the current fractional position.
		// Its height is the energy blended linearly between the two frames, and Math.min keeps the
		// index in range on the final frame.
		gl.glVertex2f(30f + 260 * (float) Math.floor(m_flFrame) / (m_frames.size() - 1), 720f
				+ 260f
				* (float) ((m_energies.get((int) Math.floor(m_flFrame)) - m_flEnergyMin) / (m_flEnergyMax - m_flEnergyMin)));
		gl.glColor3f(1f, 1f - m_flFrame / (m_flFrame + 1f), 1f - m_flFrame / (m_flFrame + 1f));
		gl.glVertex2f(30f + 260 * m_flFrame / (m_frames.size() - 1), 720f
				+ 260f
				* (float) ((m_energies.get((int) Math.floor(m_flFrame))
						* (1 - (m_flFrame - (float) Math.floor(m_flFrame))) + m_energies
						.get(Math.min((int) Math.floor(m_flFrame) + 1, m_energies.size() - 1)) * (m_flFrame - (float) Math.floor(m_flFrame)) - m_flEnergyMin) / (m_flEnergyMax - m_flEnergyMin)));
		gl.glEnd();
		// The label's alpha fades in over the first segment and out over the last; e.g. frame 0.3
		// gives 0.3, and with 5 frames, frame 3.7 gives 0.3. Otherwise it is 1.
		gl.glColor4f(1f, 1f - m_flFrame / (m_flFrame + 1f), 1f - m_flFrame / (m_flFrame + 1f),
				Math.floor(m_flFrame) == 0 ? m_flFrame - (float) Math.floor(m_flFrame) : (Math
						.floor(m_flFrame) == m_frames.size() - 2 ? 1f - m_flFrame
						+ (float) Math.floor(m_flFrame) : 1f));
		Text2D.write(
				gl,
				String.format("%.8f", m_flEnergy),
				Text2D.TEXT2D_SMALL,
				40f + m_flFrame / m_frames.size() * 260f,
				730f
						+ (float) ((m_energies.get((int) Math.floor(m_flFrame))
								* (1 - (m_flFrame - (float) Math.floor(m_flFrame))) + m_energies
								.get((int) Math.floor(m_flFrame) + 1 < m_energies.size() ? (int) Math
										.floor(m_flFrame) + 1
										: (int) Math.floor(m_flFrame))
								* (m_flFrame - (float) Math.floor(m_flFrame)) - m_flEnergyMin) / (m_flEnergyMax - m_flEnergyMin))
						* 260f, 0);
		// The attributes and both matrices are popped in reverse order of their pushes, returning
		// to modelview for later drawing.
		gl.glPopAttrib();
		gl.glDepthMask(true);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL2.GL_MODELVIEW);
	}

	/**
	 * Does nothing until at least one frame exists, since every later step indexes into the frame
	 * lists.
	 */
	public void displace(long lIntervall) {
		if (m_frames.isEmpty())
			return;
		if (m_lTimeout > 0) { // Stay in the last frame for some time
			m_lTimeout -= lIntervall;
			if (m_lTimeout <= 0 && m_fLoop) {
				m_flFrame = 0.0f;
			}
		} else {
			// An interval equal to m_lSpeed advances one whole frame; e.g. 500 ms at a speed of
			// 1000 adds 0.5.
			m_flFrame += (float) lIntervall / m_lSpeed;
			// Past the end, the index clamps just below the last frame. When looping, a 3 s hold
			// starts, and its expiry resets the index to 0; without looping, each call re-clamps
			// at the end.
			if (m_flFrame > m_frames.size() - 1) {
				if (m_fLoop)
					m_lTimeout = 3000; // wait 3 seconds before looping
				m_flFrame = Math.max(0f, m_frames.size() - 1.01f);
			}
		}
		int frame0 = (int) Math.floor(m_flFrame);
		// At the last position frame0 and frame1 can coincide, so the blend reduces to that single
		// frame.
		int frame1 = (int) Math.min(Math.ceil(m_flFrame), m_frames.size() - 1);
		float frac = m_flFrame - frame0;
		float[] positions = new float[m_molecule.getAtomCount() * 3];
		float[] gradient = new float[m_molecule.getAtomCount() * 3];
		float[] magnitude = new float[m_molecule.getAtomCount()];
		for (int i = 0; i < m_molecule.getAtomCount() * 3; i++) {
			positions[i] = m_frames.get(frame0)[i] * (1 - frac) + m_frames.get(frame1)[i] * frac;
			gradient[i] = m_gradients.get(frame0)[i] * (1 - frac) + m_gradients.get(frame1)[i]
					* frac;
			if (i % 3 == 0)
				magnitude[i / 3] = m_magnitudes.get(frame0)[i / 3] * (1 - frac)
						+ m_magnitudes.get(frame1)[i / 3] * frac;
		}
		ArrayList<Float> arrows = new ArrayList<Float>();
		for (int i = 0; i < m_molecule.getAtomCount(); i++) {
			m_molecule.getAtom(i).setPosition(positions[3 * i + 0], positions[3 * i + 1],
					positions[3 * i + 2]);
			arrows.add(positions[3 * i + 0]);
			arrows.add(positions[3 * i + 1]);
			arrows.add(positions[3 * i + 2]);
			// Each arrow runs from the atom against the gradient, i.e. downhill. Its length is
			// m_flArrowSize, multiplied by the blended magnitude unless only the direction is
			// shown.
			arrows.add(positions[3 * i + 0] - gradient[3 * i + 0] * m_flArrowSize
					* (m_fDirectionOnly ? 1.0f : magnitude[i]));
			arrows.add(positions[3 * i + 1] - gradient[3 * i + 1] * m_flArrowSize
					* (m_fDirectionOnly ? 1.0f : magnitude[i]));
			arrows.add(positions[3 * i + 2] - gradient[3 * i + 2] * m_flArrowSize
					* (m_fDirectionOnly ? 1.0f : magnitude[i]));
		}
		// The arrow geometry is rebuilt on every call from the newly blended values.
		m_arrows = new Arrow(m_shaderArrows, arrows, true);
		// This blended energy is what getEnergy returns and what render prints beside the moving
		// point.
		m_flEnergy = (float) (m_energies.get(frame0) * (1 - frac) + m_energies.get(frame1) * frac);
	}
}
