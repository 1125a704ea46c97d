/*
 * Color gradient for sigma values that rescales the range −1.5 to 1.5 onto 0 to 1 of
 * LinearColorGradient. Infinite inputs bypass the gradient as fixed opaque white or black.
 */
package de.zenrinia.cosmovis.util;

public class DefaultSigmaGradient extends LinearColorGradient {
    public static float[] gradient(float x){
        if(x == Float.POSITIVE_INFINITY){
            return new float[]{1,1,1,1};
        }else if(x == Float.NEGATIVE_INFINITY){
            return new float[]{0,0,0,1};
        }
            // The rescale (x + 1.5) / 3 maps −1.5 to 0, 0 to 0.5 and 1.5 to 1.
            return LinearColorGradient.gradient((x + 1.5f) / 3f, true);
    }

    public DefaultSigmaGradient() {
        super(true);
    }

    public float[] function(float x){
        //scales the values (-1.5,1.5) -> (0,1)
        if(x == Float.POSITIVE_INFINITY){
            return new float[]{1,1,1,1};
        }else if(x == Float.NEGATIVE_INFINITY){
            return new float[]{0,0,0,1};
        }
        // Same mapping as the static gradient, through the instance built with true.
        return super.function((x + 1.5f) / 3f);
    }
}
