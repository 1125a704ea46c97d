/*
 * Holds font settings for text nodes; reset sets size, spacing and horizontal, leaving family and
 * style null.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLfontstyle node
 *
 */
class VRMLfontstyle extends VRMLNode {
	String family;
	String style;
	float size;
	float spacing;
	boolean horizontal;
	
	public VRMLfontstyle() throws IOException {
	}
	
	@Override
	public void reset(){
		size=1.0f;
		spacing=1.0f;
		horizontal=true;
	}	
}
