/*
 * Holds a material; reset loads light gray diffuse, black specular and 0.2 ambient intensity, and
 * the reader uses diffuse color, transparency as 1 minus alpha, and whether shininess is nonzero.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Representation of a VRMLmaterial node
 *
 */
class VRMLmaterial extends VRMLNode {
	Float[] diffusecolor;
	Float[] specularcolor;
	float shininess;
	float transparency;
	float ambientintensity;
	
	public VRMLmaterial() throws IOException {
	}
	
	@Override
	public void reset(){
		diffusecolor     = new Float[]{0.80f, 0.80f, 0.80f };
		specularcolor    = new Float[]{0.00f, 0.00f, 0.00f };
		shininess        = 0.0f;
		transparency     = 0.0f;
		ambientintensity = 0.2f;
	}
}
