/*
 * Mutable point: setters and movePoint change it in place, so everyone holding the same instance
 * sees the change.
 */
package de.zenrinia.cosmovis.geo;

/**
 * A point in float precision: corners of the unit cell, critical points and path lines of an AIM
 * result. Doubles are narrowed to float.
 */
public class Point3Df {

	/**
	 * All coordinates stay 0 when the no-argument constructor is used.
	 */
	private float x = 0f;
	private float y = 0f;
	private float z = 0f;

	public Point3Df() {
	}

	public Point3Df(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Reads the first three elements. A shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public Point3Df(float[] fArr) {
		this(fArr[0], fArr[1], fArr[2]);
	}

	public Point3Df(double[] fArr) {
		// Same three-element rule as the float constructor, each value cast to float.
		this((float) fArr[0], (float) fArr[1], (float) fArr[2]);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	/**
	 * Moves the point by the first three elements of the array.
	 */
	public void movePoint(double[] fArr) {
		// Compound assignment adds in double and casts back to float on storing, so small moves
		// can vanish on large coordinates.
		x += fArr[0];
		y += fArr[1];
		z += fArr[2];
	}

	/**
	 * Each array value is narrowed to float before the comparison, which is exact.
	 */
	public boolean isSamePoint(double[] fArr) {
		return x == (float) fArr[0] && y == (float) fArr[1] && z == (float) fArr[2];
	}
}
