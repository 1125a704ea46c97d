/*
 * Plain holder of two float coordinate matrices and an energy value; arrays are stored and
 * returned by reference, not copied.
 */
package de.zenrinia.cosmobuild.concrete;

public class Step {
	private float[][] coords;
	private float[][] cellCoords;
	private float energy;
	
	public float[][] getCoords() {
		return coords;
	}
	
	public void setCoords(float[][] coords) {
		this.coords = coords;
	}
	
	public float getEnergy() {
		return energy;
	}
	
	public void setEnergy(float energy) {
		this.energy = energy;
	}
	
	public float[][] getCellCoords() {
		return cellCoords;
	}
	
	public void setCellCoords(float[][] cellCoords) {
		this.cellCoords = cellCoords;
	}
}
