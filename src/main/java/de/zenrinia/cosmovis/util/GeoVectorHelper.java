/*
 * Computes rendering helpers for a 3D segment from point 1 to point 2: its length, a copy
 * translated to start at the origin, its direction components, its angles in degrees to each axis,
 * and two angles taken from its projection onto the YZ plane. Each constructor that takes
 * coordinates fills the six endpoint values and then calls init, which derives all the rest.
 * Results are handed out as direct FloatBuffers created through JOGL's Buffers helper.
 */
package de.zenrinia.cosmovis.util;

import com.jogamp.common.nio.Buffers;

import java.nio.FloatBuffer;

/**
*
* class to calculate some more or less handful informations about vector for
* OpenGL rendering
*
*/

public class GeoVectorHelper
{
	/** original coordinates for the vector
	 * (x1, y1, z1, x2, y2, z2)
	 */
	private FloatBuffer vertices;
	
	/** coordinates for the vector moved to the center
	 * (x1, y1, z1, x2, y2, z2)
	 */
	private FloatBuffer movedVertices;
	
	/** angles between vector and X, Y, Z axes
	 * (fi_1, fi_2, fi_3)
	 */
	private FloatBuffer angles;
	
	/** angles
	* (angle between the reflection of the moved vector on the YZ plane and Z axis, 
	*  angle between moved vector and its reflection on the YZ plane)
	*/
	private FloatBuffer anglesForReflectedToMovedVector;

	/** vector coordinates
	 * (x2 - x1, y2 - y1, z2 - z1)
	 */
	private FloatBuffer vectorCoords = Buffers.newDirectFloatBuffer(3);

	/** end point of the shortened vector
	 * (x, y, z)
	 */
	private FloatBuffer shortVectorCoords = Buffers.newDirectFloatBuffer(3);

	/** vector width
	 * 
	 */
	 private float vectorWidth;
	 
	/** original coordinates for the vector
	 * 
	 */
	private float coordX1, coordY1, coordZ1, coordX2, coordY2, coordZ2;
	
	/** new coordinates for the vector moved to the center
	 * 
	 */
	private float newCoordX1, newCoordY1, newCoordZ1, newCoordX2, newCoordY2, newCoordZ2;
	
	/** coordinates for short vector
	 * 
	 */
	private float shortCoordX, shortCoordY, shortCoordZ;
	
	/** angles between vector and X, Y, Z axes
	* 
	*/
	private float angleX, angleY, angleZ;


	

	/**
	 * Stores the endpoints both as fields and as a six-float direct buffer, rewound so later
	 * relative reads start at index 0, then derives everything else through init.
	 */
	public GeoVectorHelper(float x1, float y1, float z1, float x2, float y2, float z2)
	{
		coordX1 = x1;
		coordY1 = y1;
		coordZ1 = z1;
		coordX2 = x2;
		coordY2 = y2;
		coordZ2 = z2;
		
		vertices = Buffers.newDirectFloatBuffer(6);
		vertices.put(x1); vertices.put(y1); vertices.put(z1);
		vertices.put(x2); vertices.put(y2); vertices.put(z2);
		vertices.rewind();
		
		init();
	}


	/**
	 * Copies the array into a new direct buffer; only the first six values are read, as x1, y1,
	 * z1, x2, y2, z2, so an array shorter than six makes setStartCoords throw
	 * IndexOutOfBoundsException.
	 */
	public GeoVectorHelper(float[] arrVertices)
	{
		vertices = Buffers.newDirectFloatBuffer(arrVertices.length);
		vertices.put(arrVertices);
		vertices.rewind();
		
		setStartCoords();
		
		init();
	}



	/**
	 * Keeps the caller's buffer itself rather than a copy and rewinds it, which resets the
	 * caller's position to 0; like the array form it needs at least six floats.
	 */
	public GeoVectorHelper(FloatBuffer fbVertices)
	{
		vertices = fbVertices;
		vertices.rewind();
		
		setStartCoords();
		
		init();
	}


	/**
	 * Runs no calculation: movedVertices, angles and the reflected angles stay null, vectorWidth
	 * stays 0 and vectorCoords stays the zero buffer from its initializer.
	 */
	public GeoVectorHelper()
	{
	}


	/**
	 * Reads by absolute index, so the buffer's current position does not matter here.
	 */
	private void setStartCoords()
	{
		coordX1 = vertices.get(0);
		coordY1 = vertices.get(1);
		coordZ1 = vertices.get(2);
		coordX2 = vertices.get(3);
		coordY2 = vertices.get(4);
		coordZ2 = vertices.get(5);
	}


	/**
	 * The order matters: setVectorCoords must run before calcAnglesVectorAxes, and
	 * movedVectorToCenter before calcAnglesMovedVectorAxesReflected, because each later step reads
	 * the buffer the earlier one builds.
	 */
	private void init()
	{
		calcVectorWidth();
		movedVectorToCenter();
		setVectorCoords();
		calcAnglesVectorAxes();
		calcAnglesMovedVectorAxesReflected();
	}


	/**
	 * Euclidean length of the segment; from (0,0,0) to (3,4,0) it is 5. Identical endpoints give
	 * 0, and the shortened-point methods then yield NaN coordinates.
	 */
	private void calcVectorWidth()
	{
		float ab;
		float vX = coordX2 - coordX1;
		float vY = coordY2 - coordY1;
		float vZ = coordZ2 - coordZ1;
		
		ab = (float) Math.sqrt(Math.pow((double) vX, 2.0) + Math.pow((double) vY, 2.0) + Math.pow((double) vZ, 2.0));
		vectorWidth = ab;
	}

	
	/**
	 * Shortens by zero, so for a nonzero length it returns point 2 itself, up to rounding.
	 */
	public FloatBuffer getBasisArrowCoords()
	{
		return getBasisArrowCoords(0.0f);
	}

	
	/**
	 * Returns the point that lies width units back from point 2 towards point 1, at the fraction
	 * (length - width) / length of the way from point 1. For (0,0,0) to (3,4,0) with width 1 the
	 * fraction is 0.8, giving (2.4, 3.2, 0); a width above the length lands beyond point 1.
	 */
	public FloatBuffer getBasisArrowCoords(float width)
	{
		float divHelper = (vectorWidth - width) / vectorWidth;
		shortCoordX = coordX1 + divHelper * (coordX2 - coordX1);
		shortCoordY = coordY1 + divHelper * (coordY2 - coordY1);
		shortCoordZ = coordZ1 + divHelper * (coordZ2 - coordZ1);
		
		// The same three-float buffer is overwritten and returned on every call, and
		// getBasisBondCoords shares it, so a caller holding an earlier result sees it change.
		shortVectorCoords.put(shortCoordX);
		shortVectorCoords.put(shortCoordY);
		shortVectorCoords.put(shortCoordZ);
		shortVectorCoords.rewind();
		return shortVectorCoords;
	}
	

	/**
	 * Translates the segment so it starts at the origin; its end point then equals the direction
	 * vector, and calcAnglesMovedVectorAxesReflected reads indices 3 to 5 of this buffer.
	 */
	private void movedVectorToCenter()
	{
		newCoordX1 = 0.0f;
		newCoordY1 = 0.0f;
		newCoordZ1 = 0.0f;
		newCoordX2 = coordX2 - coordX1;
		newCoordY2 = coordY2 - coordY1;
		newCoordZ2 = coordZ2 - coordZ1;
		
		movedVertices = Buffers.newDirectFloatBuffer(6);
		movedVertices.put(newCoordX1);
		movedVertices.put(newCoordY1);
		movedVertices.put(newCoordZ1);
		movedVertices.put(newCoordX2);
		movedVertices.put(newCoordY2);
		movedVertices.put(newCoordZ2);
		movedVertices.rewind();
	}


	/**
	 * Builds a fresh direction buffer for two arbitrary points without touching any field; the
	 * reflection step calls it with the origin as the start.
	 */
	private FloatBuffer getVectorCoordsManual(float x1, float y1, float z1, float x2, float y2, float z2)
	{
		FloatBuffer fbv = Buffers.newDirectFloatBuffer(3);
		fbv.put(x2 - x1);
		fbv.put(y2 - y1);
		fbv.put(z2 - z1);
		fbv.rewind();
		return fbv;
	}


	private void setVectorCoords(float x1, float y1, float z1, float x2, float y2, float z2)
	{
		FloatBuffer fbv = Buffers.newDirectFloatBuffer(3);
		fbv.put(x2 - x1);
		fbv.put(y2 - y1);
		fbv.put(z2 - z1);
		fbv.rewind();
		vectorCoords = fbv;
	}


	/**
	 * Takes the difference of the stored endpoints from the vertices buffer, replacing the zero
	 * buffer set by the field initializer.
	 */
	private void setVectorCoords()
	{
		FloatBuffer fbv = Buffers.newDirectFloatBuffer(3);
		fbv.put(vertices.get(3) - vertices.get(0));
		fbv.put(vertices.get(4) - vertices.get(1));
		fbv.put(vertices.get(5) - vertices.get(2));
		fbv.rewind();
		vectorCoords = fbv;
	}


	private void setVectorCoordsForMovedVector()
	{
		FloatBuffer fbv = Buffers.newDirectFloatBuffer(3);
		fbv.put(vertices.get(3) - vertices.get(0));
		fbv.put(vertices.get(4) - vertices.get(1));
		fbv.put(vertices.get(5) - vertices.get(2));
		fbv.rewind();
		vectorCoords = fbv;
	}


	/**
	 * Each axis angle is the dot product with that unit axis divided by the vector's length,
	 * passed through acos and converted to degrees; direction (1,1,0) gives 45, 45 and 90. A
	 * zero-length vector gives 0/0, so all three angles become NaN.
	 */
	private void calcAnglesVectorAxes()
	{
		float ab;
		float abSqrt;
		
		// angle between vector and X axe
		ab = (vectorCoords.get(0) * 1.0f) + (vectorCoords.get(1) * 0.0f) + (vectorCoords.get(2) * 0.0f);
		abSqrt = (float) (Math.sqrt(Math.pow((double) vectorCoords.get(0), 2.0) + Math.pow((double) vectorCoords.get(1), 2.0) + Math.pow((double) vectorCoords.get(2), 2.0)) * Math.sqrt(1.0));
		double cosFi = Math.acos(ab / abSqrt);
		// Multiplying by 360 / (2π) turns radians into degrees, so results lie between 0 and 180.
		angleX = (float) (cosFi * 360.0 / (2 * Math.PI));

		// angle between vector and Y axis
		ab = (vectorCoords.get(0) * 0.0f) + (vectorCoords.get(1) * 1.0f) + (vectorCoords.get(2) * 0.0f);
		abSqrt = (float) (Math.sqrt(Math.pow((double) vectorCoords.get(0), 2.0) + Math.pow((double) vectorCoords.get(1), 2.0) + Math.pow((double) vectorCoords.get(2), 2.0)) * Math.sqrt(1.0));
		cosFi = Math.acos(ab / abSqrt);
		angleY = (float) (cosFi * 360.0 / (2 * Math.PI));

		// angle between vector and Z axis
		ab = (vectorCoords.get(0) * 0.0f) + (vectorCoords.get(1) * 0.0f) + (vectorCoords.get(2) * 1.0f);
		abSqrt = (float) (Math.sqrt(Math.pow((double) vectorCoords.get(0), 2.0) + Math.pow((double) vectorCoords.get(1), 2.0) + Math.pow((double) vectorCoords.get(2), 2.0)) * Math.sqrt(1.0));
		cosFi = Math.acos(ab / abSqrt);
		angleZ = (float) (cosFi * 360.0 / (2 * Math.PI));
		
		// Stored in X, Y, Z order and rewound so a reader starts at the first angle.
		angles = Buffers.newDirectFloatBuffer(3);
		angles.put(angleX);
		angles.put(angleY);
		angles.put(angleZ);
		angles.rewind();
	}


	/**
	 * The reflected vector is the moved vector with its x component set to 0, that is its
	 * projection onto the YZ plane. The first angle lies between that projection and the Z axis,
	 * the second between the full vector and the projection; direction (1,0,1) gives 0 and 45
	 * degrees.
	 */
	private void calcAnglesMovedVectorAxesReflected()
	{
		float ab;
		float abSqrt;
		double cosFi;
		FloatBuffer reflectedVector = Buffers.newDirectFloatBuffer(3);
		FloatBuffer movVector = Buffers.newDirectFloatBuffer(3);
		float angleReflectedZ;
		float angleReflectedMoved;
		
		// angle between moved vector reflected on the YZ plane and Z axis
		reflectedVector = getVectorCoordsManual(0.0f, 0.0f, 0.0f, 0.0f, movedVertices.get(4), movedVertices.get(5));
		ab = (reflectedVector.get(0) * 0.0f) + (reflectedVector.get(1) * 0.0f) + (reflectedVector.get(2) * 1.0f);
		// A zero dot product means the projection is perpendicular to Z or has zero length; both
		// take 90 degrees, which also avoids dividing 0 by a zero norm.
		if (ab != 0)
		{
			abSqrt = (float) (Math.sqrt(Math.pow((double) reflectedVector.get(0), 2.0) + Math.pow((double) reflectedVector.get(1), 2.0) + Math.pow((double) reflectedVector.get(2), 2.0)) * Math.sqrt(1.0));
			// Clamping to [-1, 1] keeps float rounding from pushing acos outside its domain, where
			// it would return NaN.
			cosFi = Math.acos(Math.max(-1.0, Math.min(1.0, ab / abSqrt)));
			angleReflectedZ = (float) (cosFi * 360.0 / (2 * Math.PI));
		}
		else
		{
			angleReflectedZ = 90.0f;
		}

		// angle between moved vector and its reflected vector
		movVector = getVectorCoordsManual(0.0f, 0.0f, 0.0f, movedVertices.get(3), movedVertices.get(4), movedVertices.get(5));
		// Since the projection's x is 0, this dot product reduces to y² + z², which is 0 when the
		// vector lies along the X axis or is zero; that case is set to 90 degrees.
		ab = (reflectedVector.get(0) * movVector.get(0)) + (reflectedVector.get(1) * movVector.get(1)) + (reflectedVector.get(2) * movVector.get(2));
		if (ab != 0)
		{
			// The denominator is the product of both norms, since neither vector here is a unit
			// vector.
			abSqrt = (float) (Math.sqrt(Math.pow((double) reflectedVector.get(0), 2.0) + Math.pow((double) reflectedVector.get(1), 2.0) + Math.pow((double) reflectedVector.get(2), 2.0)) * Math.sqrt(Math.pow((double) movVector.get(0), 2.0) + Math.pow((double) movVector.get(1), 2.0) + Math.pow((double) movVector.get(2), 2.0)));

			cosFi = Math.acos(Math.max(-1.0, Math.min(1.0, ab / abSqrt)));
			angleReflectedMoved = (float) (cosFi * 360.0 / (2 * Math.PI));
		}
		else
		{
			angleReflectedMoved = 90.0f;
		}
		
		// Holds the Z angle first and the projection angle second.
		anglesForReflectedToMovedVector = Buffers.newDirectFloatBuffer(2);
		anglesForReflectedToMovedVector.put(angleReflectedZ);
		anglesForReflectedToMovedVector.put(angleReflectedMoved);
		anglesForReflectedToMovedVector.rewind();
	}


	/**
	 * This getter and the buffer getters below return the internal buffers themselves, so a caller
	 * that moves a position or writes into one changes what later callers see.
	 */
	public FloatBuffer getMovedVertices()
	{
		return movedVertices;
	}


	public FloatBuffer getAngles()
	{
		return angles;
	}


	public FloatBuffer getVectorCoords()
	{
		return vectorCoords;
	}


	public FloatBuffer getAnglesForReflectedToMovedVector()
	{
		return anglesForReflectedToMovedVector;
	}

	
	/**
	 * Returns the segment length computed by calcVectorWidth.
	 */
	public float getVectorWidth()
	{
		return vectorWidth;
	}


	/**
	 * Computes the same shortened point as getBasisArrowCoords(width) and writes it into the same
	 * shared buffer.
	 */
	public FloatBuffer getBasisBondCoords(float width)
	{
		float divHelper = (vectorWidth - width) / vectorWidth;
		shortCoordX = coordX1 + divHelper * (coordX2 - coordX1);
		shortCoordY = coordY1 + divHelper * (coordY2 - coordY1);
		shortCoordZ = coordZ1 + divHelper * (coordZ2 - coordZ1);
		
		shortVectorCoords.put(shortCoordX);
		shortVectorCoords.put(shortCoordY);
		shortVectorCoords.put(shortCoordZ);
		shortVectorCoords.rewind();
		return shortVectorCoords;
	}
	

}
