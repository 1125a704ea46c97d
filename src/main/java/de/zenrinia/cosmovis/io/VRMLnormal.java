package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLnormal node
 *
 */
class VRMLnormal extends VRMLNode {
	/**
	 * Flat list whose length must equal the coordinate point list in VRMLReader.
	 */
	Float[] vector;
	
	public VRMLnormal() throws IOException {
	}
}
