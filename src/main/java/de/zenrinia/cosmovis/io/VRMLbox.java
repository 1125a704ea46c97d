package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLbox node
 *
 */
class VRMLbox extends VRMLgeometry {
	/**
	 * Size is parsed, but VRMLReader creates no geometry for boxes.
	 */
	Float[] size;
	
	public VRMLbox() throws IOException {
	}
}
