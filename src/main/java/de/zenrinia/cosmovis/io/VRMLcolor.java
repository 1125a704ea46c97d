package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLcolor node
 *
 */
class VRMLcolor extends VRMLNode {
	/**
	 * Flat RGB list; VRMLReader reads it as one triple per vertex.
	 */
	Float[] color;
	
	public VRMLcolor() throws IOException {
	}
}
