/*
 * Animates a molecule along one of several vibrational modes around the atom positions captured at
 * construction. addMode scales each mode's displacement vectors by an amplitude derived from its
 * wavenumber and records its wavenumber, symmetry and id. setMode selects a mode and draws two
 * arrows per atom, half the displacement each way. displace advances time and places each atom at
 * its start position plus a sinusoidal multiple of the mode. m_iMode starts at 0, so a mode must
 * be added before displace runs.
 */
package de.zenrinia.cosmoview.concrete;

import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.geo.Arrow;

import java.util.ArrayList;

/**
 * A class representing an animation along a vibrational mode
 */

public class Vibration extends Animation {
	private ArrayList<float[]> m_modes;
	private ArrayList<float[]> m_magnitudes;
	private ArrayList<Float> m_wavenos;
	private ArrayList<String> m_syms;
	private ArrayList<String> m_ids;
	private long m_lTime;
	/**
	 * Captured once at construction; later atom moves do not change this reference geometry.
	 */
	private float[] m_startpos;
	private int m_iMode;
	private float m_flAmplitude;
	
	public Vibration(Molecule molecule) {
		super(molecule);
		m_modes = new ArrayList<float[]>();
		m_magnitudes = new ArrayList<float[]>();
		m_wavenos = new ArrayList<Float>();
		m_lTime = 0l;
		m_startpos = new float[3*molecule.getAtomCount()];
		m_syms = new ArrayList<String>();
		m_ids = new ArrayList<String>();
		for (int i=0; i<molecule.getAtomCount(); i++) {
			m_startpos[3*i+0] = (float) molecule.getAtom(i).getPosition()[0];
			m_startpos[3*i+1] = (float) molecule.getAtom(i).getPosition()[1];
			m_startpos[3*i+2] = (float) molecule.getAtom(i).getPosition()[2];
		}
		m_flAmplitude = 1.0f;
	}
	
	public void addMode(float[] directions, float waveno, String sym, String id) {
		// Modes whose length does not match three values per atom are ignored.
		if (directions.length != 3*m_molecule.getAtomCount()) return;
		final float[] magnitude = new float[directions.length/3];
		// The list stores the caller's array itself, so the scaling below also changes the
		// caller's data.
		m_modes.add(directions);
			// thermal amplitude estimate at 298 K
			float temperature = 298f;
			for (int i=0; i<magnitude.length; i++) {
				if (waveno == 0) continue;
				// amp = 13.84*sqrt(298)/waveno. A waveno of 1000 gives about 0.239, scaling every
				// component. A zero wavenumber is skipped.
				float amp = 13.84f * (float) Math.sqrt(temperature / (waveno*waveno));
				directions[3*i+0] *= amp;
				directions[3*i+1] *= amp;
				directions[3*i+2] *= amp;
			}
			m_magnitudes.add(magnitude);
		
		// These lists stay index-aligned with m_modes, which getModeList and the getters rely on.
		m_wavenos.add(waveno);
		m_syms.add(sym);
		m_ids.add(id);
		
	}
	
	public void setMode(int iMode) {
		if (iMode < 0 || iMode >= m_modes.size()) return;
		m_iMode = iMode;
		final ArrayList<Float> arrows = new ArrayList<Float>();
		for (int i=0; i<m_molecule.getAtomCount(); i++) {
			arrows.add(m_startpos[3*i+0]);
			arrows.add(m_startpos[3*i+1]);
			arrows.add(m_startpos[3*i+2]);
			// Each atom gets a double-headed display: one arrow to +0.5 of the mode and one to
			// -0.5, both from the start position.
			arrows.add(m_startpos[3*i+0] + 0.5f*m_modes.get(m_iMode)[3*i+0]);
			arrows.add(m_startpos[3*i+1] + 0.5f*m_modes.get(m_iMode)[3*i+1]);
			arrows.add(m_startpos[3*i+2] + 0.5f*m_modes.get(m_iMode)[3*i+2]);
			arrows.add(m_startpos[3*i+0]);
			arrows.add(m_startpos[3*i+1]);
			arrows.add(m_startpos[3*i+2]);
			arrows.add(m_startpos[3*i+0] - 0.5f*m_modes.get(m_iMode)[3*i+0]);
			arrows.add(m_startpos[3*i+1] - 0.5f*m_modes.get(m_iMode)[3*i+1]);
			arrows.add(m_startpos[3*i+2] - 0.5f*m_modes.get(m_iMode)[3*i+2]);
		}
		m_arrows = new Arrow(m_shaderArrows, arrows);
	}
		
	public int getMode() {
		return m_iMode;
	}
	
	public int getModeCount() {
		return m_modes.size();
	}
	
	public float getWaveNo(int i) {
		return m_wavenos.get(i);
	}

	public String getSym(int i) {
		return m_syms.get(i);
	}
	
	public String getID(int i) {
		return m_ids.get(i);
	}
	
	public void setAmplitude(float flAmplitude) {
		m_flAmplitude = flAmplitude;
	}
	
	public float getAmplitude() {
		return m_flAmplitude;
	}
	
	public String[] getModeList() {
		String[] res = new String[m_modes.size()];
		for (int i=0; i<res.length; i++) {
			// Formats as id, symmetry, then wavenumber to two decimals; e.g. "7", "A1", 1234.5
			// gives "7 (A1) at 1234.50/cm" in a locale using a decimal point.
			res[i] = String.format("%s (%s) at %.2f/cm", m_ids.get(i), m_syms.get(i), m_wavenos.get(i));
		}
		return res;
	}
	
	protected void displace(long lInterval) {
		m_lTime += lInterval;
		// One full oscillation takes m_lSpeed ms; e.g. at 1000 ms, time 250 gives sin(π/2), so x
		// equals the amplitude. When not playing, x is 0 and the atoms return to their start
		// positions.
		final double x = m_fPlaying ? (m_flAmplitude * Math.sin((double) m_lTime / (double) m_lSpeed * 2.0*Math.PI)) : 0.0;
		for (int i=0; i<m_molecule.getAtomCount(); i++) {
			m_molecule.getAtom(i).setPosition(m_startpos[3*i+0] + x*m_modes.get(m_iMode)[3*i+0],
											  m_startpos[3*i+1] + x*m_modes.get(m_iMode)[3*i+1],
											  m_startpos[3*i+2] + x*m_modes.get(m_iMode)[3*i+2]);
		}
	}
}
