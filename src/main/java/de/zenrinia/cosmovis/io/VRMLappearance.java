package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLappearance node
 *
 */
class VRMLappearance extends VRMLNode {
	/**
	 * VRMLappearance.material is damn important!
	 */
	VRMLmaterial material;

	/**
	 * Material starts null. A shape with this appearance then realizes no material and keeps the
	 * previous shader.
	 */
	public VRMLappearance() throws IOException {
	}

	@Override
	public boolean equals(Object obj) {
		if( obj instanceof VRMLappearance ){
			// only the type is compared, not the material
			return true;
		}else{
			return false;
		}
	}
}
