/*
 * Stores density-of-states data as named columns of doubles, keyed by the names in orbitalChar,
 * and DosPlotGraphics plots each non-energy column against the energy column.
 */
package de.zenrinia.tmolex.menus.results.dos;

import java.util.HashMap;

public class DOS {

	/**
	 * @uml.property  name="dosValues"
	 */
	private HashMap<String, double[]> dosValues = new HashMap<String, double[]>();

	public static final String ENERGY = "energy";
	public static final String TOTAL = "total";
	public static final String S = "s";
	public static final String P = "p";
	public static final String D = "d";
	public static final String F = "f";
	public static final String G = "g";
	public static final String H = "h";

	/**
	 * Entry 0 is the x column. DosPlotGraphics pairs it with entries 1 to getSize()-1, so stored
	 * keys must follow this order without gaps.
	 */
	public static final String[] orbitalChar = { ENERGY, TOTAL, S, P, D, F, G, H };

	public void addColumn(String key, double[] values) {
		dosValues.put(key, values);
	}

	public double[] getColumn(String key) {
		return dosValues.get(key);
	}

	public int getSize() {
		return dosValues.size();
	}

}
