/*
 * A CosmoCavity subclass that adds nothing: its constructors forward to the superclass unchanged.
 * A surface or animation passed in is still kept and rendered, since no member here filters them
 * out.
 */
package de.zenrinia.cosmoview.concrete;

import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.core.Renderable;

public class CosmoCavityOnlyMolecule extends CosmoCavity {
    public CosmoCavityOnlyMolecule(Renderable molecule,
                                   SigmaSurface sigma,
                                   String strInfo,
                                   float[] offset) {
        super(molecule,sigma,strInfo,offset);
    }

    public CosmoCavityOnlyMolecule(Renderable molecule,
                                   SigmaSurface sigma,
                                   String strInfo,
                                   float[] offset,
                                   Animation animation) {
        super(molecule,sigma,strInfo,offset,animation);
    }
}
