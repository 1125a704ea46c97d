/*
 * Collects critical points while a file is read: ACPs go into one list, all other kinds into a
 * second, and getNextIDFor keeps one counter per kind. The getters return the lists themselves, so
 * callers adding or clearing through them change this AIM.
 */
package de.zenrinia.cosmovis.concrete;

import java.util.ArrayList;

/**
 * Result of an AIM (atoms in molecules) analysis: the atom critical points, and the bond, ring and
 * cage critical points with their path lines. Filled by the molgraph reader and drawn by
 * {@link AIMRenderer}.
 */
public class AIM {

	private final ArrayList<ACP> arrlACP = new ArrayList<ACP>();
	private final ArrayList<CriticalPoints> arrlCriticalPoints = new ArrayList<CriticalPoints>();
	/** Last ID handed out per kind of critical point; the kind is the index. */
	private final int[] lastIDs = new int[5];

	/**
	 * IDs count from 1 separately for each kind (1 ACP, 2 BCP, 3 RCP, 4 CCP).
	 */
	public int getNextIDFor(int kind) {
		// Pre-increment returns the new count; kind must lie in 0..4 or the array access throws.
		return ++lastIDs[kind];
	}

	public void addACP(ACP acp) {
		arrlACP.add(acp);
	}

	/**
	 * Bond, ring and cage critical points; only these carry path lines.
	 */
	public void addCriticalPoint(CriticalPoints cp) {
		arrlCriticalPoints.add(cp);
	}

	public ArrayList<ACP> getArrlACP() {
		return arrlACP;
	}

	public ArrayList<CriticalPoints> getArrlCriticalPoints() {
		return arrlCriticalPoints;
	}
}
