/*
 * Root VRML node, built from a token stream through VRMLNode, holding child nodes.
 */
package de.zenrinia.cosmovis.io;

import java.io.IOException;
import java.io.StreamTokenizer;

class Root extends VRMLNode {
    VRMLNode[] children;
    public Root(StreamTokenizer st) throws IOException {
        super(st);
    }
}
