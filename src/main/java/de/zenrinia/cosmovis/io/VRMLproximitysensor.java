package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLproximitysensor node
 *
 */
class VRMLproximitysensor extends VRMLNode {
	/**
	 * Parsed only; VRMLReader ignores proximity sensors when building geometry.
	 */
	Float[] center;
	Float[] size;
	
	public VRMLproximitysensor() throws IOException {
	}
}
