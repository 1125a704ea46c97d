/*
 * Holds a face set's vertices, normals, colors and flat index list, in which the reader expects
 * each triangle closed by -1.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLindexedfaceset node
 *
 */
class VRMLindexedfaceset extends VRMLgeometry {
	VRMLcoordinate coord;
	VRMLnormal normal;
	VRMLcolor color;
	Float[] coordindex;
	boolean normalpervertex;
	boolean colorpervertex;
	
	public VRMLindexedfaceset() throws IOException {
	}
}
