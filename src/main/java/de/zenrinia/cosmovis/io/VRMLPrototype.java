package de.zenrinia.cosmovis.io;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Representation of a VRML prototype
 */
class VRMLPrototype {
	/**
	 * The contained node
	 */
	VRMLNode m_node;
	/**
	 * A HashMap which maps VRMLField Aliases to Fields inside the node.
	 */
	HashMap<String,Field> m_aliasField = new HashMap<String,Field>();
	/**
	 * A HashMap which maps VRMLNode Aliases to nodes.
	 */
	HashMap<String,VRMLNode> m_aliasNode = new HashMap<String,VRMLNode>();
	
	/**
	 * Starts with no node and empty alias maps; entries are added only after construction.
	 */
	public VRMLPrototype() {
	}
}
