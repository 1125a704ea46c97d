/*
 * Holds three float values, each NaN until a constructor or setter assigns it; the double-array
 * constructor narrows its input to float.
 */
package de.zenrinia.cosmovis.geo;

public class EigVals3Df {

	private float ev1 = Float.NaN;
	private float ev2 = Float.NaN;
	private float ev3 = Float.NaN;

	public EigVals3Df() {
	}

	public EigVals3Df(float ev1, float ev2, float ev3) {
		super();
		this.ev1 = ev1;
		this.ev2 = ev2;
		this.ev3 = ev3;
	}

	/**
	 * Only the first three elements are read, so a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public EigVals3Df(float [] fArr) {
		this.ev1 = fArr[0];
		this.ev2 = fArr[1];
		this.ev3 = fArr[2];
	}

	public EigVals3Df(double[] fArr) {
		this.ev1 = (float) fArr[0];
		this.ev2 = (float) fArr[1];
		this.ev3 = (float) fArr[2];
	}

	public float getEv1() {
		return ev1;
	}

	public void setEv1(float ev1) {
		this.ev1 = ev1;
	}

	public float getEv2() {
		return ev2;
	}

	public void setEv2(float ev2) {
		this.ev2 = ev2;
	}

	public float getEv3() {
		return ev3;
	}

	public void setEv3(float ev3) {
		this.ev3 = ev3;
	}

}
