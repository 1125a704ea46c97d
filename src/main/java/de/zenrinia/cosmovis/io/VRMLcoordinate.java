package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLcoordinate node
 *
 */
class VRMLcoordinate extends VRMLNode {
	/**
	 * Flat list of coordinate floats, copied unchanged into the mesh vertices.
	 */
	Float[] point;
	
	public VRMLcoordinate() throws IOException {
	}
}
