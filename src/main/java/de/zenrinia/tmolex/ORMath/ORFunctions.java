/*
 * Integer remainder via truncating division, and a double's sign.
 */
package de.zenrinia.tmolex.ORMath;

public class ORFunctions {
	public static int remainder ( int a, int b ) {
		return a - ( a / b ) * b;
	}

	public static double sign ( double x ) {
		return x / Math.abs ( x );
	}
}
