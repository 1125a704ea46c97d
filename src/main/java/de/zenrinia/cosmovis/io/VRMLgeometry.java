/*
 * Base type for geometry nodes that gives two concrete kinds equality by content.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;

/**
 * Abstract geometry
 *
 */
abstract class VRMLgeometry extends VRMLNode {
	public VRMLgeometry() throws IOException { }
	
	@Override
	public boolean equals(Object obj) {
		// Spheres compare by radius and cylinders by all five fields with exact float ==; any
		// other pairing, including two indexed face sets or a sphere against a cylinder, is
		// unequal.
		if(obj instanceof VRMLgeometry){
			if(obj instanceof VRMLsphere && this instanceof VRMLsphere)
		      	return ((VRMLsphere)obj).radius == ((VRMLsphere)this).radius;
			if(obj instanceof VRMLcylinder && this instanceof VRMLcylinder){
		      	return ((VRMLcylinder)obj).bottom == ((VRMLcylinder)this).bottom
		      	&&((VRMLcylinder)obj).top == ((VRMLcylinder)this).top
		      	&&((VRMLcylinder)obj).side == ((VRMLcylinder)this).side
		      	&&((VRMLcylinder)obj).height == ((VRMLcylinder)this).height
		      	&&((VRMLcylinder)obj).radius == ((VRMLcylinder)this).radius;
			}
	      }
	      return false;
	}
}
