/*
 * Common contract for render states that are set up, applied to a GL2 context and released.
 */
package de.zenrinia.cosmovis.shader;

import com.jogamp.opengl.GL2;

public interface Shader {
    public void activate(GL2 gl);
    public void init(GL2 gl);
    public void delete(GL2 gl);
}
