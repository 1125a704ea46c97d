/*
 * Carries one band from the reader to the chart: paired x (k) and y (energy) arrays, occupation
 * and beta-shell flags, a name, a Fermi energy that stays 0.0 unless set, and ranges giving the
 * point count of each consecutive path segment in xVal.
 */
package de.zenrinia.tmolex.menus.results.bands;

public class OrbitalPlot  {
	
	private double[] xVal;
	private double[] yVal;
	private boolean betaShell;
	private boolean occupied;
	private String orbitalName;
	private double fermi = 0.0;
	/**
	 * The entries must not add up to more than xVal.length, because addOrbitalGraph indexes xVal
	 * by their running total minus one.
	 */
	private int[] ranges;
	
    public double[] getxVal() {
		return xVal;
	}
	public void setxVal(double[] xVal) {
		this.xVal = xVal;
	}
	public double[] getyVal() {
		return yVal;
	}
	public void setyVal(double[] yVal) {
		this.yVal = yVal;
	}

	public boolean isOccupied() {
		return occupied;
	}
	public void setOccupied(boolean occupied) {
		this.occupied = occupied;
	}
	public String getOrbitalName() {
		return orbitalName;
	}
	public void setOrbitalName(String orbitalName) {
		this.orbitalName = orbitalName;
	}
	public boolean isBetaShell() {
		return betaShell;
	}
	public void setBetaShell(boolean betaShell) {
		this.betaShell = betaShell;
	}
	public double getFermi() {
		return fermi;
	}
	public void setFermi(double fermi) {
		this.fermi = fermi;
	}
	public int[] getRanges() {
		return ranges;
	}
	public void setRanges(int[] ranges) {
		this.ranges = ranges;
	}
}
