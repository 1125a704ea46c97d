/*
 * Holds one 3×3 double array and applies it as a linear transform to vectors and matrices.
 * setUnit, setInversion, setMirror and set overwrite that array. rotate(angles) and mirror
 * left-multiply a new rotation or reflection onto it, while rotate around an axis replaces it.
 * Products and invert return new results and leave it unchanged. Angles are radians.
 */
package de.zenrinia.tmolex.ORMath;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.util.logging.Level;

public class ORMatrix3D implements Cloneable {

	/**
	 * Indexed [row][column]; every method assumes exactly three rows of three.
	 */
	double[][] matrix = new double [ 3 ][ 3 ];

	// creates a unit matrix
	public ORMatrix3D () {
		setUnit ();
	}

	public ORMatrix3D ( double[][] input ) {
		set ( input );
	}

	// sets this to a unit matrix
	public void setUnit () {
		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 3; j++ ) {
				matrix[ i ][ j ] = 0.0;
			}
			matrix[ i ][ i ] = 1.0;
		}
	}

	// sets this to an inversion matrix
	public void setInversion () {

		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 3; j++ ) {
				matrix[ i ][ j ] = 0.0;
			}
			matrix[ i ][ i ] = -1.0;
		}

	}

	// sets this to a matrix which mirrors the given direction
	public void setMirror ( int direction ) {

		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 3; j++ ) {
				matrix[ i ][ j ] = 0.0;
			}
			matrix[ i ][ i ] = 1.0;
			// Only 0, 1 or 2 hits the diagonal: setMirror(1) gives diag(1, -1, 1), and any other
			// value leaves the unit matrix.
			if ( i == direction )
				matrix[ i ][ i ] = -1.0;
		}

	}

	// sets a matrix
	public void set ( double[][] input ) {
		// copying the matrix
		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 3; j++ ) {
				matrix[ i ][ j ] = input[ i ][ j ];
			}
		}
	}

	// returns the inverted matrix
	public ORMatrix3D invert () {
		double[][] outMat = new double[ 3 ][ 3 ];
		double determinant = 0;

		// Builds the adjugate: remainder maps i = 1, 2, 3 to the row pairs (1,2), (2,0), (0,1),
		// and this cyclic order supplies each cofactor's sign.
		for ( int i = 1; i <= 3; i++ ) {
			int i1 = ORFunctions.remainder ( i, 3 );
			int i2 = ORFunctions.remainder ( i + 1, 3 );

			for ( int j = 1; j <= 3; j++ ) {
				int j1 = ORFunctions.remainder ( j, 3 );
				int j2 = ORFunctions.remainder ( j + 1, 3 );
				// Cofactor of element (i-1, j-1), stored at the transposed position so outMat
				// becomes the adjugate.
				outMat[ j - 1 ][ i - 1 ] = matrix[ i1 ][ j1 ] * matrix[ i2 ][ j2 ] - matrix[ i1 ][ j2 ] * matrix[ i2 ][ j1 ];
			}

			// Expands along row 0; outMat[i-1][0] was filled in the first outer pass, so it is
			// ready in every pass.
			determinant = determinant + matrix[ 0 ][ i - 1 ] * outMat[ i - 1 ][ 0 ];
		}

		// A singular matrix only prints a message, and the division below then yields infinite or
		// NaN entries.
		if ( determinant == 0 )
			System.err.println ( "Fehler in ORMatrix3D.invert" );

		// Example: diag(2, 2, 2) has diagonal cofactors 4 and determinant 8, giving 0.5 on the
		// diagonal.
		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 3; j++ ) {
				outMat[ i ][ j ] = outMat[ i ][ j ] / determinant;
			}
		}


		return new ORMatrix3D ( outMat );
	}

	// multiplies a Vector[3] with the matrix
	public double[] mult ( double[] vector ) {

		double[] outVector = new double[ 3 ];

		for ( int i = 0; i < 3; i++ ) {
			outVector[ i ] = 0.0;
			for ( int j = 0; j < 3; j++ ) {
				outVector[ i ] = outVector[ i ] + matrix[ i ][ j ] * vector[ j ];
			}
		}

		return outVector;
	}

	// multiplies a Vector[3] with the matrix
	public int[] mult ( int[] vector ) {

		double[] DVector = new double[ 3 ];
		int[] outVector = new int[ 3 ];

		for ( int i = 0; i < 3; i++ ) {
			DVector[ i ] = 0.0;
			for ( int j = 0; j < 3; j++ ) {
				DVector[ i ] = DVector[ i ] + matrix[ i ][ j ] * vector[ j ];
			}
			// The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
			outVector[ i ] = (int) DVector[ i ];
		}

		return outVector;
	}

	// multiplies a Vector[3] with the matrix
	public ORVector3D mult ( ORVector3D vector ) {

		double[] outVector = new double[ 3 ];
		double[] coord = new double[ 3 ];
		coord = vector.getPoint ();

		for ( int i = 0; i < 3; i++ ) {
			outVector[ i ] = 0.0;
			for ( int j = 0; j < 3; j++ ) {
				outVector[ i ] = outVector[ i ] + matrix[ i ][ j ] * coord[ j ];
			}
		}

		return new ORVector3D ( outVector );
	}

	// multiplies a double[3][3] with the matrix
	public double[][] mult ( double[][] matrix ) {

		double[][] outMat = new double[ 3 ][ 3 ];

		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 3; j++ ) {
				outMat[ i ][ j ] = 0.0;
				for ( int k = 0; k < 3; k++ ) {
					outMat[ i ][ j ] = outMat[ i ][ j ] + this.matrix[ i ][ k ] * matrix[ k ][ j ];
				}
			}
		}

		return outMat;
	}

	// multiplies with another matrix, returns a new ORMatrix3D object
	public ORMatrix3D mult ( ORMatrix3D matrix ) {
		ORMatrix3D outMat = new ORMatrix3D ();

		for ( int i = 0; i < 3; i++ ) {
			for ( int j = 0; j < 3; j++ ) {
				outMat.matrix[ i ][ j ] = 0.0;
				for ( int k = 0; k < 3; k++ ) {
					outMat.matrix[ i ][ j ] = outMat.matrix[ i ][ j ] + this.matrix[ i ][ k ] * matrix.getValue ( k, j );
				}
			}
		}

		return outMat;
	}

	// rotates the matrix
	public void rotate ( double phix, double phiy, double phiz ) {

		double[][] xData = {
				{ 1, 0, 0 },
				{ 0, Math.cos ( phix ), Math.sin ( phix ) },
				{ 0, -Math.sin ( phix ), Math.cos ( phix ) } };
		double[][] yData = {
				{ Math.cos ( phiy ), 0, -Math.sin ( phiy ) },
				{ 0, 1, 0 },
				{ Math.sin ( phiy ), 0, Math.cos ( phiy ) } };
		double[][] zData = {
				{ Math.cos ( phiz ), -Math.sin ( phiz ), 0 },
				{ Math.sin ( phiz ), Math.cos ( phiz ), 0 },
				{ 0, 0, 1 } };
		ORMatrix3D xRotMat = new ORMatrix3D ( xData );
		ORMatrix3D yRotMat = new ORMatrix3D ( yData );
		ORMatrix3D zRotMat = new ORMatrix3D ( zData );

		// The product is Rx·Ry·Rz·old, so the z rotation acts first.
		matrix = xRotMat.mult ( yRotMat.mult ( zRotMat.mult ( matrix ) ) );

	}

	// rotates the matrix around a given vector
	public void rotate ( ORVector3D vector, double alpha ) {

		ORMatrix3D transformMat = new ORMatrix3D ();
		ORMatrix3D rotMat = new ORMatrix3D ();
		ORMatrix3D outMat = new ORMatrix3D ();
		double theta;
		double phi;

		double mod = vector.length ();
		// theta is the angle from the z axis; if its sine is exactly zero, as for (0, 0, 5), phi
		// is set to 0.
		if ( Math.sin ( Math.acos ( vector.getPoint ()[ 2 ] / mod ) ) == 0.0 ) {
			theta = Math.acos ( vector.getPoint ()[ 2 ] / mod );
			phi = 0;
		} else {
			theta = Math.acos ( vector.getPoint ()[ 2 ] / mod );
			double dist = ( vector.getPoint ()[ 0 ] ) / ( mod * Math.sin ( theta ) );
			// Rounding can push the ratio above 1, which would make asin return NaN. Example: (1,
			// 0, 1) gives theta = π/4, dist = 1 and phi = π/2.
			dist = ( dist > 1.0 ) ? 1.0 : dist;
			phi = Math.asin ( dist );
			// A negative y moves phi to its supplement, beyond the range asin covers.
			if ( vector.getPoint ()[ 1 ] < 0 ) phi = Math.PI - phi;
		}

		// Each call left-multiplies onto the unit matrix, so transformMat ends as
		// Rz(-phi)·Rx(theta)·Rz(phi).
		transformMat.rotate ( 0.0, 0.0, phi );
		transformMat.rotate ( theta, 0.0, 0.0 );
		transformMat.rotate ( 0.0, 0.0, -phi );

		outMat = transformMat.invert ();

		rotMat.rotate ( 0.0, 0.0, alpha );

		outMat = rotMat.mult ( outMat );
		// The result is transformMat · Rz(alpha) · transformMat⁻¹.
		outMat = transformMat.mult ( outMat );

		// Earlier contents of this matrix are discarded, not composed.
		matrix = outMat.getMatrix ();

	}

	// mirror at | to x, y, z Ebene
	public void mirror ( int dir ) {

		ORMatrix3D mirror = new ORMatrix3D ();
		mirror.setMirror ( dir );
		// Left-multiplying negates row dir of the stored matrix.
		matrix = mirror.mult ( matrix );

	}

	// prints the matrix on the console
	public void out () {
		for ( int i = 0; i < 3; i++ )
			System.out.println ( matrix[ i ][ 0 ] + "  " + matrix[ i ][ 1 ] + "  " + matrix[ i ][ 2 ] );
	}

	// creates a copy of the matrix
	public ORMatrix3D copy () {
		ORMatrix3D newMat = new ORMatrix3D ();
		newMat.set ( matrix );
		return newMat;
	}

	// Getter

	public double[][] getMatrix () {
		// Returns the live array, so writes by the caller change this matrix.
		return matrix;
	}

	public double getValue ( int i, int j ) {
		return matrix[ i ][ j ];
	}

	@Override
	public ORMatrix3D clone () {
		try {
			ORMatrix3D clonedMatrix = (ORMatrix3D) super.clone ();
			clonedMatrix.matrix = matrix.clone ();
			// copy the rows as well so the clone does not share them
			for ( int i = 0; i < clonedMatrix.matrix.length; i++ ) {
				clonedMatrix.matrix[ i ] = matrix[ i ].clone ();
			}
			return clonedMatrix;
		} catch ( CloneNotSupportedException ce ) {
			// Cloneable is implemented, so Object.clone does not throw; the checked exception is
			// only logged and rethrown unchecked.
			CbLog.getErrorLogger ().log ( Level.WARNING, ce.getMessage (), ce );
			throw new InternalError ();
		}
	}
}
