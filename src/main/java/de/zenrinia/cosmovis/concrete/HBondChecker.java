/*
 * Keeps, for one molecule, a flat list of atom-index pairs that pass a hydrogen-bond test, and
 * draws each pair as a line. update counts elapsed time down and reruns the search about once per
 * CHECK_INTERVAL. Changes to the shared distance factor or angle threshold rerun it at once for
 * every live checker through invalidateAll. Thresholds, color and the enabled flag are static, so
 * they apply to all checkers together. Both update and render do nothing while disabled or when
 * the molecule has more than BIG_MOLECULE atoms.
 */
package de.zenrinia.cosmovis.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.chemistry.PSE;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Finds hydrogen-bond pairs in a molecule and draws them as stippled lines. Every instance adds
 * itself to s_checkers when constructed, which holds it weakly.
 */
public class HBondChecker implements Renderable {

	public static boolean isEnabled() {
		return s_fEnabled;
	}

	public static void setEnabled(boolean fEnabled) {
		s_fEnabled = fEnabled;
	}

	public static float getDistFactor() {
		return s_flDistFactor;
	}

	/**
	 * Returning early on an equal value avoids a full pair search over every checker.
	 */
	public static void setDistFactor(float flDistFactor) {
		if (flDistFactor == s_flDistFactor)
			return;
		s_flDistFactor = flDistFactor;
		invalidateAll();
	}

	public static Color getColorHBond() {
		return colorHBond;
	}

	public static void setColorHBond(Color colorHBond) {
		// Needs no re-check, because render reads the color again on each frame.
		HBondChecker.colorHBond = colorHBond;
	}

	public static float getCosAng() {
		return s_flCosAng;
	}

	public static void setCosAng(float flCosAng) {
		if (flCosAng == s_flCosAng)
			return;
		s_flCosAng = flCosAng;
		invalidateAll();
	}

	public static void invalidateAll() {
		// Copies the synchronized set into an array first, so checkers constructed or collected
		// during the loop cannot disturb the iteration.
		HBondChecker[] checkers = s_checkers.toArray(new HBondChecker[0]);
		for (int i = 0; i < checkers.length; i++) {
			checkers[i].check();
		}
	}

	public static boolean s_fEnabled = true;
	private static float s_flDistFactor = 10.0f / 13.0f;
	/**
	 * Lower bound that the cosine-like value computed in check must reach for a pair to be kept.
	 */
	private static float s_flCosAng = (float) Math.cos(130.0 - 80.0);
	private static final long BIG_MOLECULE = 2000;
	private static Color colorHBond = Color.white;

	private Molecule m_molecule;
	/**
	 * Milliseconds-style countdown; starting at 0 makes the first update with a positive interval
	 * run check at once.
	 */
	private long m_nextCheck;
	/**
	 * Holds pairs as consecutive entries: hydrogen index at even positions, partner index right
	 * after it.
	 */
	private ArrayList<Integer> m_bonds;

	public static Set<HBondChecker> s_checkers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<HBondChecker, Boolean>()));


	public static final long CHECK_INTERVAL = 1000;


	public HBondChecker(Molecule molecule) {
		this.m_molecule = molecule;
		this.m_nextCheck = 0;
		this.m_bonds = new ArrayList<Integer>();
		s_checkers.add(this);
	}

	@Override
	public void finalize() throws Throwable {
		s_checkers.remove(this);
		super.finalize();
	}

	/**
	 * Nested loop over all atoms, so the cost grows with the square of the atom count. Earlier
	 * results are cleared first, so a failed test simply drops the pair.
	 */
	private void check() {
		m_bonds.clear();

		for (int i = 0; i < m_molecule.getAtomCount(); i++) {
			m_molecule.getRenderableAtom(i);

			// - check all H atoms
			if (m_molecule.getAtom(i).getElement().getNumber() != 1)
				continue;

			// Only hydrogens with exactly one bond qualify, which also makes getBond(0) and
			// getBoundAtom(0) below well defined.
			if (((Atom) m_molecule.getAtom(i)).getBondCount() != 1)
				continue;

			// Together with the next two tests, the hydrogen's partner must have atomic number 5
			// to 9, 15 to 17, or 53. For example, oxygen (8) passes, sodium (11) is skipped and
			// bromine (35) is skipped.
			if (((Atom) m_molecule.getAtom(i)).getBoundAtom(0).getElement().getNumber() < 5) // B
				continue;

			if (((Atom) m_molecule.getAtom(i)).getBoundAtom(0).getElement().getNumber() > 9 &&
					((Atom) m_molecule.getAtom(i)).getBoundAtom(0).getElement().getNumber() < 15) // P
				continue;

			if (((Atom) m_molecule.getAtom(i)).getBoundAtom(0).getElement().getNumber() > 17 &&
					((Atom) m_molecule.getAtom(i)).getBoundAtom(0).getElement().getNumber() != 53) // I
				continue;

			// Partner atoms j must have atomic number 7 to 9, 15 to 17, 35 or 53, must differ from
			// i and must not already be bonded to it.
			for (int j = 0; j < m_molecule.getAtomCount(); j++) {
				// - check all N, O, and halogen atoms
				if (m_molecule.getAtom(j).getElement().getNumber() < 7)
					continue;

				if (m_molecule.getAtom(j).getElement().getNumber() > 9 &&
						m_molecule.getAtom(j).getElement().getNumber() < 15) // P
					continue;

				if (m_molecule.getAtom(j).getElement().getNumber() > 17 &&
						m_molecule.getAtom(j).getElement().getNumber() != 35 &&
						m_molecule.getAtom(j).getElement().getNumber() != 53) // Br, I
					continue;
				if (i == j)
					continue;

				if (((Atom) m_molecule.getAtom(i)).hasBondTo((Atom) m_molecule.getAtom(j)))
					continue;

				float d = (float) Math.sqrt((m_molecule.getAtom(i).getPosition()[0] - m_molecule.getAtom(j).getPosition()[0]) *
						(m_molecule.getAtom(i).getPosition()[0] -
								m_molecule.getAtom(j).getPosition()[0]) +
						(m_molecule.getAtom(i).getPosition()[1] -
								m_molecule.getAtom(j).getPosition()[1]) *
								(m_molecule.getAtom(i).getPosition()[1] -
										m_molecule.getAtom(j).getPosition()[1]) +
						(m_molecule.getAtom(i).getPosition()[2] -
								m_molecule.getAtom(j).getPosition()[2]) *
								(m_molecule.getAtom(i).getPosition()[2] -
										m_molecule.getAtom(j).getPosition()[2]));

				// Cutoff is the sum of the j atom's radius and the hydrogen radius, scaled by
				// s_flDistFactor.
				if (d > (m_molecule.getAtom(j).getElement().getCosmoRadius() + PSE.getElement(1).getCosmoRadius()) *
						s_flDistFactor) // r_N, r_O + r_H
					continue;

				// Dot product of the vector from j to the hydrogen with the bond direction,
				// divided by d. The sign is flipped when the hydrogen is the bond's atom0, so the
				// result does not depend on which end of the bond the hydrogen is stored at.
				float angle = (float) ((m_molecule.getAtom(i).getPosition()[0] -
						m_molecule.getAtom(j).getPosition()[0]) *
						((Atom) m_molecule.getAtom(i)).getBond(0).getDirection()[0] +
						(m_molecule.getAtom(i).getPosition()[1] -
								m_molecule.getAtom(j).getPosition()[1]) *
								((Atom) m_molecule.getAtom(i)).getBond(0).getDirection()[1] +
						(m_molecule.getAtom(i).getPosition()[2] -
								m_molecule.getAtom(j).getPosition()[2]) *
								((Atom) m_molecule.getAtom(i)).getBond(0).getDirection()[2]) / d *
						(((((Atom) m_molecule.getAtom(i)).getBond(0).getAtom0() ==
								m_molecule.getAtom(i)) ? (-1) : (1)));

				if (angle < s_flCosAng)
					continue;

				m_bonds.add(i);
				m_bonds.add(j);
			}
		}
	}

	@Override
	public void render(GL2 gl) {



		if (!s_fEnabled || m_molecule.getAtomCount() > BIG_MOLECULE)
			return;
		// Saves the enable state, so line stipple and lighting are restored after drawing. The
		// stipple pattern itself is not set here.
		gl.glPushAttrib(GL2.GL_ENABLE_BIT);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glColor3f(colorHBond.getRGBColorComponents(null)[0], colorHBond.getRGBColorComponents(null)[1], colorHBond.getRGBColorComponents(null)[2]);
		gl.glBegin(GL2.GL_LINES);
		for (int i = 0; i < m_bonds.size(); i += 2) {
			// Stored indices can outlive atoms removed since the last check, so pairs past the
			// current atom count are skipped.
			if (m_bonds.get(i + 0) >= m_molecule.getAtomCount() ||
					m_bonds.get(i + 1) >= m_molecule.getAtomCount())
				continue;
			gl.glVertex3dv(m_molecule.getAtom(m_bonds.get(i + 0)).getPosition(), 0);
			gl.glVertex3dv(m_molecule.getAtom(m_bonds.get(i + 1)).getPosition(), 0);
		}
		gl.glEnd();
		gl.glPopAttrib();
	}

	@Override
	public void update(GL2 gl, long lIntervall) {



		if (!s_fEnabled || m_molecule.getAtomCount() > BIG_MOLECULE)
			return;

		// Subtracts the elapsed interval and checks only once the countdown drops below zero. With
		// 16 per frame, a check runs about every 63 frames.
		if ((m_nextCheck -= lIntervall) < 0) {
			this.check();
			m_nextCheck = CHECK_INTERVAL;
		}
	}

	@Override
	public void init(GL2 gl) {


	}

	@Override
	public BoundingBox getBoundingBox() {

		// Delegates to the molecule, since the lines only join atoms that lie inside it.
		return m_molecule.getBoundingBox();
	}

	@Override
	public void delete(GL2 gl) {

	}

}
