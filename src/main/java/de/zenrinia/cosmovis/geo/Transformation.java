/*
 * A transformation applied either to a Transformable object or to the current GL matrix.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

public interface Transformation {
    public void apply   (Transformable a_t);
    public void apply   (GL2 a_gl);
}
