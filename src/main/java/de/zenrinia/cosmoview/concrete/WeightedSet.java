/*
 * A holder of public arrays of sigma surfaces, molecules, info strings and file names, plus a
 * string-to-string weight map; it has no behaviour.
 */
package de.zenrinia.cosmoview.concrete;

import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.concrete.SigmaSurface;

import java.util.TreeMap;

public class WeightedSet {
	public SigmaSurface[] sigmaSurfaces;
	public Molecule[] molecules;
	public String[] infostrings = null;
	public TreeMap<String, String> weights;
	public String[] fileNames = null;
}
