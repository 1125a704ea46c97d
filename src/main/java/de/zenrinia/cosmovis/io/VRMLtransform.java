/*
 * Holds a transform's translation, scale, rotation and children; reset gives identity values, with
 * the rotation as z axis and zero angle.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLtransform node
 *
 */
class VRMLtransform extends VRMLNode {
	Float[] translation;
	Float[] scale;
	Float[] rotation;
	VRMLNode[] children;

	
	public VRMLtransform() throws IOException {
	}
	
	@Override
	public void reset(){
		translation = new Float[]{0f, 0f, 0f};
		scale       = new Float[]{1.0f, 1.0f, 1.0f};
		rotation    = new Float[]{0f, 0f, 1f, 0f};
	}	
}
