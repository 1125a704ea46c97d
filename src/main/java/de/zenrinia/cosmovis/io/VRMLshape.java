/*
 * Pairs an appearance with a geometry; two shapes are equal when their appearances match, which
 * checks only type, and their geometries compare equal.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLshape node
 *
 */
class VRMLshape extends VRMLNode {
	VRMLappearance appearance;
	VRMLgeometry geometry;
	
	public VRMLshape() throws IOException {
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof VRMLshape){
			return this.appearance.equals(((VRMLshape)obj).appearance) && this.geometry.equals(((VRMLshape)obj).geometry);
		}else{
			return false;
		}	
	}
}
