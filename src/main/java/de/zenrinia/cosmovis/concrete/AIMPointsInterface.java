/*
 * Declares paired getters and setters for a point's ID, density, Genergy, Laplacian, GD, KD and
 * eigenvalues; implementations decide how these values are stored.
 */
package de.zenrinia.cosmovis.concrete;

import de.zenrinia.cosmovis.geo.EigVals3Df;

/*
 * Interface for the points that form an AIM
 */
public interface AIMPointsInterface {
	public int getID();
	public void setID(int ID);
	public float getDensity();
	public void setDensity(float density);
	public float getGenergy();
	public void setGenergy(float genergy);
	public float getLaplacian();
	public void setLaplacian(float laplacian);
	public float getGD();
	public void setGD(float gD);
	public float getKD();
	public void setKD(float kD);
	/**
	 * The eigenvalues are passed as one EigVals3Df object, not as separate floats.
	 */
	public EigVals3Df getEigvals();
	public void setEigvals(EigVals3Df eigvals);
}
