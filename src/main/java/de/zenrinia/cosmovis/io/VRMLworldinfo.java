package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLworldinfo node
 *
 */
class VRMLworldinfo extends VRMLNode {
	/**
	 * VRMLReader reads neither field; a worldinfo node only resets the info property.
	 */
	String title;
	String info;
	
	public VRMLworldinfo() throws IOException {
	}
}
