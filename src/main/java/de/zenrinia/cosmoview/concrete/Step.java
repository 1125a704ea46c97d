/*
 * Plain holder of one coordinate array per frame; coords is null until setCoords runs, so
 * getCoords may return null.
 */
package de.zenrinia.cosmoview.concrete;

/**
 * One frame of a movie: the atom coordinates in double precision ({@code
 * de.zenrinia.cosmobuild.concrete.Step} is the float version). The array is stored by reference.
 */
public class Step {
	private double[][] coords;

	public double[][] getCoords() {
		return coords;
	}

	public void setCoords(double[][] coords) {
		this.coords = coords;
	}
}
