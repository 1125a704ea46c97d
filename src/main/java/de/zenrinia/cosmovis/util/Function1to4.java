package de.zenrinia.cosmovis.util;

/**
 * Maps one value to a color. Implementations may throw any exception.
 */
public abstract class Function1to4 {

    /**
     * Returns an array of RGBA color components
     *
     * @param x the input value
     * @return returns float[]{R, G, B, A}
     */
    public abstract float[] function(float x) throws Exception;

}
