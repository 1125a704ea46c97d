/*
 * A stack of transformations that is itself a transformation, applying its entries to objects from
 * bottom to top.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

import java.util.Stack;

public class TransformationStack extends Stack<Transformation> implements Transformation {
    public void apply(Transformable a_t) {
        for (Transformation t : this)
            a_t.transform(t);
    }

    public void apply(GL2 a_gl) {
        // GL post-multiplies each matrix call, so the last call acts first on vertices; issuing
        // the top entry first lets the bottom one act first, as in apply(Transformable).
        for (int i = size() - 1; i >= 0; --i)
            get(i).apply(a_gl);
    }
}
