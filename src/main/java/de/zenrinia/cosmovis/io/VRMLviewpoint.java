/*
 * Holds a viewpoint's position and description; the reader checks the description for its
 * original-colors marker.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLviewpoint node
 *
 */
class VRMLviewpoint extends VRMLNode {
	Float[] position;
	String description;
	public VRMLviewpoint() throws IOException {
	}
	
	@Override
	public void reset() {
		position       = new Float[]{0f, 0f, 0f};
		description    = "";
	}	
	
}
