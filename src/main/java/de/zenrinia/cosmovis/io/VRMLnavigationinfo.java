package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLnavigationinfo node
 *
 */
class VRMLnavigationinfo extends VRMLNode {
	/**
	 * Parsed only; VRMLReader builds nothing from navigation info.
	 */
	String type;
	
	public VRMLnavigationinfo() throws IOException {
	}
}
