/*
 * Holds a cylinder's radius, height and which of its bottom, side and top parts exist; the reader
 * scales a unit cylinder by radius and height.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLcylinder node
 *
 */
class VRMLcylinder extends VRMLgeometry {
	float radius;
	float height;
	boolean bottom;
	boolean side;
	boolean top;
	
	public VRMLcylinder() throws IOException {
	}

	@Override
	public void reset() {
		radius = 1.0f;
		height = 1.0f;
		bottom = true;
		side   = true;
		top    = true;
	}	
}
