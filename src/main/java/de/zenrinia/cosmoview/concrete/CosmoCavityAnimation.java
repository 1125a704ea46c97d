/*
 * A CosmoCavity subclass with no behaviour of its own: both constructors pass their arguments to
 * the matching superclass constructor, and the four-argument one leaves the animation null, so
 * isAnimated is false.
 */
package de.zenrinia.cosmoview.concrete;

import de.zenrinia.cosmovis.concrete.SigmaSurface;
import de.zenrinia.cosmovis.core.Renderable;

public class CosmoCavityAnimation extends CosmoCavity {
    public CosmoCavityAnimation(Renderable molecule,
                                SigmaSurface sigma,
                                String strInfo,
                                float[] offset) {
        super(molecule,sigma,strInfo,offset);
    }

    public CosmoCavityAnimation(Renderable molecule,
                                SigmaSurface sigma,
                                String strInfo,
                                float[] offset,
                                Animation animation) {
        super(molecule,sigma,strInfo,offset,animation);
    }
}
