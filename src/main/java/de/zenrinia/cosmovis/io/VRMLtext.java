package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLtext node
 *
 */
class VRMLtext extends VRMLgeometry {
	/**
	 * Text is parsed, but VRMLReader builds no renderable for it.
	 */
	String string;
	VRMLfontstyle fontstyle;
	
	public VRMLtext() throws IOException {
	}
}
