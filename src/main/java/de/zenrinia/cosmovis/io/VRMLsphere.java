/*
 * Holds a sphere radius, which reset sets to 1.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

class VRMLsphere extends VRMLgeometry {
	float radius;

	public VRMLsphere() throws IOException {
	}
	
	@Override
	public void reset(){
		radius = 1.0f;
	}	
}
